/*
 * Only an alias: getInstance forwards to UserSession.getInstance, which also records the
 * application context.
 */
package com.product.yiqianzhuang.model;

import android.content.Context;

/**
 * 登录用户的信息：就是登录会话UserSession
 */
public class UserInfoManager {

    public static UserSession getInstance(Context context) {
        return UserSession.getInstance(context);
    }
}
