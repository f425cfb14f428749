/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize; a share service with its platforms' sign-in
 * can't be had here): a platform's single-sign-on handler, which takes the result of the
 * platform's authorization screen. The stand-in config hands out none.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
