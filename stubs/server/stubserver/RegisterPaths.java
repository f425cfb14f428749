/*
 * Part of the stand-in backend (see StubServer): registering an agent, and locating the caller's
 * city for the registration form.
 */
package stubserver;

import org.json.JSONObject;

class RegisterPaths {

    static void register(StubServer server) {
        // 注册：新手机号、验证码对上才建账号，并直接登录
        server.put("/do/salesman/personal/register-for-new", call -> {
            String mobile = call.param("mobile");
            if (server.find("users", "mobile", mobile) != null) {
                throw new StubServer.Refused(1, "该手机号已注册");
            }
            if (call.param("name").isEmpty() || call.param("passwords").length() < 6 || call.param("agency").isEmpty()) {
                throw new StubServer.Refused(1, "注册信息不完整");
            }
            AccountPaths.checkSmsCode(server, mobile, call.param("smsSecurityCodes"));
            JSONObject user = new JSONObject()
                    .put("id", server.newId())
                    .put("mobile", mobile)
                    .put("password", call.param("passwords"))
                    .put("name", call.param("name"))
                    .put("gender", call.param("gender"))
                    .put("agency", call.param("agency"))
                    .put("cityId", call.param("cityId"))
                    .put("email", call.param("email"))
                    .put("introducer", call.param("introducer"));
            JSONObject city = server.find("cities", "id", call.param("cityId"));
            if (city != null) {
                user.put("cityName", city.optString("name"));
            }
            server.table("users").put(user);
            StubServer.startSession(call, user);
            return StubServer.without(user, "password");
        });

        // 定位：按请求来自的地址在 "positions" 表里查城市
        server.put("/do/common/query-position", call -> {
            JSONObject position = server.find("positions", "ip", call.remoteAddress);
            if (position == null) {
                throw new StubServer.Refused(1, "定位失败");
            }
            return StubServer.without(position, "ip");
        });
    }
}
