/*
 * Part of the stand-in backend (see StubServer): the agent's account — log-in, SMS codes, the
 * password reset, and the agent's personal information and certification.
 */
package stubserver;

import org.json.JSONObject;

class AccountPaths {

    static void register(StubServer server) {
        registerPersonal(server);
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

    /** Fields of the personal information an agent may change; identity or agency changes go to review. */
    private static final String[] PERSONAL = {"myself", "realName", "idcardNumber", "sex", "idcardPhotoUrl", "agency", "cityId", "workImg", "qq", "email"};

    static void registerPersonal(StubServer server) {
        // 修改个人信息：只改传来的字段；身份资料待审核(auditStatus 1)，机构资料待审核(authorizedStatus 1)
        server.put("/do/salesman/personal/modify-personal-myself", call -> {
            JSONObject user = call.requireUser();
            for (String field : PERSONAL) {
                if (call.params.containsKey(field)) {
                    user.put(field, call.param(field));
                }
            }
            if (call.params.containsKey("idcardNumber")) {
                user.put("auditStatus", 1);
            }
            if (call.params.containsKey("agency")) {
                user.put("authorizedStatus", 1);
            }
            return StubServer.without(user, "password");
        });

        // 个人信息；cityFlag为true时带上所在城市的名字(cityName)
        server.put("/do/salesman/personal/query-personal-info2", call -> {
            JSONObject info = StubServer.without(call.requireUser(), "password");
            JSONObject city = server.find("cities", "id", info.optString("cityId"));
            if ("true".equals(call.param("cityFlag")) && city != null) {
                info.put("cityName", city.optString("name"));
            }
            return info;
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
