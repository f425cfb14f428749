/*
 * Part of the stand-in backend (see StubServer): orders (paged by status, detail, tracks, credit check, signing).
 * The paged list is served in PerformancePaths (its "status" filter: 1 not yet paid out, 2 paid out).
 * An order may carry creditFee (the institution's credit check fee), creditConfirmed (1 once the agent
 * has confirmed the credit check: payType 1 paid, 2 the customer brings his own report), signTime and
 * signAddress (once approved, state 4). Table "tracks": an order's follow-ups have an orderId.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class OrderPaths {

    static void register(StubServer server) {
        // 订单详情：订单和它的客户（身份证号、手机号、客户类型）
        server.put("/do/salesman/order/order-detail", call -> {
            JSONObject order = new JSONObject(ownOrder(server, call, call.param("orderId")).toString());
            JSONObject customer = server.find("customers", "id", order.opt("customerId"));
            if (customer != null) {
                order.put("idCard", customer.optString("idCard"))
                        .put("mobile", customer.optString("mobile"))
                        .put("clientType", customer.optInt("clientType"));
            }
            return order;
        });

        // 订单的一页跟进记录：新的在前，每页10条
        server.put("/do/salesman/order/track-paginated", call -> {
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            List<JSONObject> tracks = new ArrayList<JSONObject>();
            JSONArray rows = server.table("tracks");
            for (int i = rows.length() - 1; i >= 0; i--) {
                if (rows.getJSONObject(i).optLong("orderId") == order.getLong("id")) {
                    tracks.add(rows.getJSONObject(i));
                }
            }
            int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
            JSONArray list = new JSONArray();
            for (int i = (curPage - 1) * 10; i >= 0 && i < Math.min(tracks.size(), curPage * 10); i++) {
                list.put(tracks.get(i));
            }
            return new JSONObject().put("curPage", curPage).put("totalPage", (tracks.size() + 9) / 10).put("list", list);
        });

        // 写订单的跟进记录
        server.put("/do/salesman/order/add-track", call -> {
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            if (call.param("remark").trim().isEmpty()) {
                throw new StubServer.Refused(1, "请输入您的反馈意见");
            }
            JSONObject track = new JSONObject().put("id", server.newId()).put("orderId", order.get("id"))
                    .put("salesmanId", order.get("salesmanId")).put("status", call.param("status"))
                    .put("remark", call.param("remark").trim())
                    .put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            server.table("tracks").put(track);
            return track;
        });

        // 确认征信：payType 1 已付征信费（creditFee、serialNum），2 自带征信
        server.put("/do/salesman/order/creditInvestigationConfirm", call -> {
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            if (order.optInt("creditConfirmed") == 1) {
                throw new StubServer.Refused(1, "征信已确认");
            }
            if (!call.param("payType").equals("1") && !call.param("payType").equals("2")) {
                throw new StubServer.Refused(1, "参数错误：payType");
            }
            order.put("creditConfirmed", 1).put("payType", Integer.parseInt(call.param("payType")));
            for (String field : new String[]{"creditFee", "serialNum"}) {
                if (call.params.containsKey(field)) {
                    order.put(field, call.param(field));
                }
            }
            return null;
        });

        // 签约事项：按id取订单（签约时间、签约地点）
        server.put("/do/salesman/order/order-getById", call -> ownOrder(server, call, call.param("id")));
    }

    /** The signed-in agent's order with this id, or a refusal. */
    private static JSONObject ownOrder(StubServer server, StubServer.Call call, String id) {
        JSONObject user = call.requireUser();
        JSONObject order = id.trim().isEmpty() ? null : server.find("orders", "id", id.trim());
        if (order == null || order.optLong("salesmanId") != user.optLong("id")) {
            throw new StubServer.Refused(1, "订单不存在");
        }
        return order;
    }
}
