/*
 * Part of the stand-in backend (see StubServer): personal pages, settings, help, feedback and the order process.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class PersonalPaths {

    static void register(StubServer server) {
        // 退出登录：结束请求所带的会话；没有会话时也算已退出
        server.put("/do/salesman/personal/logout", call -> {
            server.endSession(call);
            return "";
        });

        // 意见反馈：内容不能为空；记下反馈人（已登录时）和订单号（从订单反馈时）
        server.put("/do/salesman/personal/feedback", call -> {
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new StubServer.Refused(1, "反馈内容不能为空");
            }
            JSONObject feedback = new JSONObject()
                    .put("id", server.newId())
                    .put("salesmanId", call.user == null ? "" : call.user.opt("id"))
                    .put("content", content)
                    .put("orderId", call.param("orderId"))
                    .put("createTime", System.currentTimeMillis());
            server.table("feedback").put(feedback);
            return feedback;
        });

        // 广告位查询："advertise" 表里位置为position的广告，按表中顺序，最多max条
        server.put("/do/advertise/position-query", call -> {
            long position = call.number("position");
            long max = call.params.containsKey("max") ? call.number("max") : Long.MAX_VALUE;
            JSONArray rows = server.table("advertise");
            JSONArray found = new JSONArray();
            for (int i = 0; i < rows.length() && found.length() < max; i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.optLong("position") == position) {
                    found.put(row);
                }
            }
            return found;
        });

        // 说明页（新手指引的 /help/app/*.html 和功能介绍页）：页面的标题和正文在 "webPages" 表里
        com.sun.net.httpserver.HttpHandler pages = exchange -> {
            JSONObject page;
            synchronized (server) {
                page = server.find("webPages", "path", exchange.getRequestURI().getPath());
            }
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String title = page.optString("title");
            byte[] body = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + page.optString("body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
        server.putRaw("/help/app/", pages);
        server.putRaw("/salesman/wapPay/function.html", pages);
    }
}
