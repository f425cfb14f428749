/*
 * Part of the stand-in backend (see StubServer): the message centre, push message status and the
 * push registration id.
 *
 * The store's "pushMessages" table holds the messages pushed to a salesman: title, content, the
 * source the app opens (type 1 order detail, 2 check number, 3 order material), its id (sid), and
 * status (0 sent, 1 delivered to the phone).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class MessagePaths {

    static void register(StubServer server) {
        // 消息中心分页：发给本人的推送消息，新的在前，每页15条，第curPage页
        server.put("/do/msgCenter/controller/messagePaginated", call -> {
            JSONObject user = call.requireUser();
            int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
            if (curPage < 1) {
                throw new StubServer.Refused(1, "参数错误：curPage");
            }
            int size = 15;
            java.util.List<JSONObject> mine = new java.util.ArrayList<JSONObject>();
            JSONArray messages = server.table("pushMessages");
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).optLong("salesmanId") == user.optLong("id")) {
                    mine.add(messages.getJSONObject(i));
                }
            }
            mine.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            JSONArray list = new JSONArray();
            for (int i = (curPage - 1) * size; i < Math.min(mine.size(), curPage * size); i++) {
                list.put(mine.get(i));
            }
            return new JSONObject()
                    .put("curPage", curPage)
                    .put("totalPage", (mine.size() + size - 1) / size)
                    .put("list", list);
        });

        // 推送消息送达：把消息标为已送达，记下收到它的设备注册id
        server.put("/do/pushservice/renew-msg-status", call -> {
            JSONObject message = call.param("msgId").isEmpty() ? null
                    : server.find("pushMessages", "id", call.number("msgId"));
            if (message == null) {
                throw new StubServer.Refused(1, "消息不存在");
            }
            message.put("status", 1).put("registrationId", call.param("registrationId"));
            return "";
        });

        // 记下本人手机的推送注册id（推送发往这个id）
        server.put("/do/salesman/personal/modify-registrationId", call -> {
            JSONObject user = call.requireUser();
            if (call.param("registrationId").isEmpty()) {
                throw new StubServer.Refused(1, "注册id不能为空");
            }
            user.put("registrationId", call.param("registrationId"));
            return "";
        });
    }
}
