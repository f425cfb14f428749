/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize; a share service with its platforms' sign-in
 * can't be had here): the factory hands out the one share controller, which is signed in to no
 * platform and shares nothing.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    private static final UMSocialService SERVICE = new UMSocialService();

    public static UMSocialService getUMSocialService(String descriptor) {
        return SERVICE;
    }
}
