/*
 * Part of the stand-in backend (see StubServer): the agent's account — log-in, SMS codes and the
 * password reset.
 */
package stubserver;

import org.json.JSONObject;

class AccountPaths {

    static void register(StubServer server) {
        // 登录：手机号和密码对上才开始会话
        server.put("/do/salesman/personal/login", call -> {
            JSONObject user = server.find("users", "mobile", call.param("mobile"));
            if (user == null || !user.optString("password").equals(call.param("password"))) {
                throw new StubServer.Refused(1, "用户名或密码错误");
            }
            StubServer.startSession(call, user);
            return StubServer.without(user, "password");
        });

        // 短信验证码：no SMS can be sent here, so the code is kept in the "sms" table and printed.
        // A code for "register" needs a new number, any other needs a registered one.
        server.put("/do/common/send-sms-code", call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                throw new StubServer.Refused(1, "手机号格式有错");
            }
            boolean registered = server.find("users", "mobile", mobile) != null;
            if ("register".equals(call.param("type")) == registered) {
                throw new StubServer.Refused(1, registered ? "该手机号已注册" : "该手机号未注册");
            }
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            JSONObject sms = server.find("sms", "mobile", mobile);
            if (sms == null) {
                server.table("sms").put(sms = new JSONObject().put("mobile", mobile));
            }
            sms.put("code", code);
            System.out.println("[server] 短信验证码 " + mobile + ": " + code);
            return "";
        });

        // 重设密码：验证码对上才改
        server.put("/do/salesman/personal/reset-password", call -> {
            JSONObject user = server.find("users", "mobile", call.param("mobile"));
            if (user == null) {
                throw new StubServer.Refused(1, "该手机号未注册");
            }
            checkSmsCode(server, call.param("mobile"), call.param("smsSecurityCodes"));
            user.put("password", call.param("passwords"));
            return "";
        });
    }

    /** Refuses unless the code is the last one sent to the number; a code is used once. */
    static void checkSmsCode(StubServer server, String mobile, String code) {
        JSONObject sms = server.find("sms", "mobile", mobile);
        if (sms == null || code.isEmpty() || !code.equals(sms.optString("code"))) {
            throw new StubServer.Refused(1, "验证码错误");
        }
        sms.remove("code");
    }
}
