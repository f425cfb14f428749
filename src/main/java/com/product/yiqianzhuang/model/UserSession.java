/*
 * Persists the login cookie, the user JSON and the push registration id in the private
 * "user_session" preferences, and parses the stored user JSON again on every getter call. Each
 * getInstance call creates a new lightweight wrapper; the state lives only in the preferences and
 * in the static appContext, which the context overload sets and the no-argument overload reuses.
 * setUser and clear also update the broker name, mobile and company kept in AppConfig, AppConfig2
 * and the shared CurrentUser.
 */
package com.product.yiqianzhuang.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录会话：服务器的cookie和登录用户的信息，保存在SharedPreferences中
 */
public class UserSession {

    private final SharedPreferences preferences;

    /** The application the last session was opened for, for callers that have no context at hand. */
    private static Context appContext;

    private UserSession(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /** The preferences hold the state, so every instance of one app sees the same session. */
    public static UserSession getInstance(Context context) {
        appContext = context.getApplicationContext();
        return new UserSession(context);
    }

    /**
     * Depends on an earlier getInstance(Context) call having stored appContext.
     */
    public static UserSession getInstance() {
        return new UserSession(appContext);
    }

    /** 已登录：有会话cookie和用户信息 */
    public boolean isLoggedIn() {
        // Both checks are needed: a stored cookie without user JSON, or user JSON without a
        // cookie, counts as logged out.
        return getCookie() != null && preferences.contains("user");
    }

    public String getUserId() {
        return user().optString("id", "");
    }

    /** 业务员id，即登录用户的id */
    public String getSalesmanId() {
        return getUserId();
    }

    public String getAccount() {
        return user().optString("mobile", "");
    }

    public String getCookie() {
        return preferences.getString("cookie", null);
    }

    public void setCookie(String cookie) {
        // commit writes synchronously, so a read right after this call sees the new cookie.
        preferences.edit().putString("cookie", cookie).commit();
    }

    /** 登录成功后保存服务器返回的用户信息；经纪人的姓名、手机号和所在机构也记到各发布页读的地方 */
    public void setUser(JSONObject user) {
        preferences.edit().putString("user", user.toString()).commit();
        // The chained assignments give both fields the same string; optString yields "" when the
        // key is missing.
        AppConfig.userName = AppConfig2.contactName = user.optString("name");
        AppConfig.mobile = AppConfig2.mobile = user.optString("mobile");
        CurrentUser.getInstance().setCompanyName(user.optString("agency"));
    }

    private JSONObject user() {
        try {
            // A missing entry parses as "{}", and an unparsable one is replaced by an empty
            // object, so every getter falls back to its default.
            return new JSONObject(preferences.getString("user", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public String getRegistrationId() {
        // Kept outside the user JSON, so clear leaves it in place across a logout.
        return preferences.getString("registrationId", "");
    }

    public String getProvinceId() {
        return user().optString("provinceId", "");
    }

    public String getProvinceName() {
        return user().optString("provinceName", "");
    }

    /** 退出登录：清除会话cookie和用户信息，以及经纪人的姓名、手机号和所在机构 */
    public void clear() {
        preferences.edit().remove("cookie").remove("user").commit();
        // The chained assignment sets all four fields to null.
        AppConfig.userName = AppConfig2.contactName = AppConfig.mobile = AppConfig2.mobile = null;
        CurrentUser.getInstance().setCompanyName(null);
    }

    /** 登录用户的姓名 */
    public String getName() {
        return user().optString("name", "");
    }

    /** 头像的完整地址（静态地址下），没有头像时为空字符串 */
    public String getHeadImageUrl() {
        String path = user().optString("headpicUrl", "");
        // Example: headpicUrl "/a.jpg" gives getStaticUrl() + "/image/a.jpg"; an empty or missing
        // path gives "" instead of a bare prefix.
        return path.equals("") ? "" : AppConfig2.getStaticUrl() + "/image" + path;
    }

    /** 上传新头像后记下服务器回答的图片地址 */
    public void setHeadImageUrl(String headpicUrl) {
        // Read, change and rewrite of the stored JSON: the other user fields are kept, and setUser
        // saves it again and refreshes the copies in AppConfig, AppConfig2 and CurrentUser; on a
        // JSONException nothing is saved.
        JSONObject user = user();
        try {
            user.put("headpicUrl", headpicUrl);
        } catch (JSONException e) {
            return;
        }
        setUser(user);
    }

    /** 登录用户所在城市的id，没有时为空字符串 */
    public String getCityId() {
        return user().optString("cityId", "");
    }

    /** 登录用户的邮箱，没有时为空字符串 */
    public String getEmail() {
        return user().optString("email", "");
    }

    /** 极光推送的注册id（收到注册广播时记下） */
    public void setRegistrationId(String registrationId) {
        preferences.edit().putString("registrationId", registrationId).commit();
    }
}
