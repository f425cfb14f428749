/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize; a share service with its platforms' sign-in
 * can't be had here): the share settings. No platform is signed in, so there is no SSO handler to
 * hand an authorization result to.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
