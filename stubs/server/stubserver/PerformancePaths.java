/*
 * Part of the stand-in backend (see StubServer): performance, income and bank cards.
 * Tables: "orders" (an agent's orders; state 6 is a loan paid out, whose commission is the agent's
 * income), "banks" (the banks a card can be of; logo is a path under the static image route) and
 * "bankCards" (one card per agent).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

class PerformancePaths {

    /** An order whose loan has been paid out: it counts as a success and its commission as income. */
    static final int PAID_OUT = 6;

    static void register(StubServer server) {
        // 银行图标：GET 静态地址的/image + logo（如/bank/icbc.png），图片在stubs/server/banklogos下
        server.putRaw("/static/image/bank/", exchange -> {
            File file = new File("stubs/server/banklogos", new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });

        // 我的业绩：成功放款的订单数、累计返佣；bank为0表示已绑定银行卡（1为未绑定）
        server.put("/do/salesman/personal/performance", call -> {
            JSONObject user = call.requireUser();
            JSONArray orders = server.table("orders");
            int successCount = 0;
            double totalIncome = 0;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.optLong("salesmanId") == user.optLong("id") && order.optInt("state") == PAID_OUT) {
                    successCount++;
                    totalIncome += order.optDouble("commission", 0);
                }
            }
            return new JSONObject()
                    .put("successCount", successCount)
                    .put("totalIncome", Math.round(totalIncome * 100) / 100.0)
                    .put("bank", server.find("bankCards", "salesmanId", user.optLong("id")) != null ? 0 : 1);
        });

        // 订单分页：本人的订单（state给出时只要该状态的，customerId给出时只要该客户的），新的在前，每页perPageSize条（默认15），第curPage页
        server.put("/do/salesman/order/paginated", call -> {
            JSONObject user = call.requireUser();
            int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
            int size = call.param("perPageSize").isEmpty() ? 15 : (int) call.number("perPageSize");
            if (curPage < 1 || size < 1) {
                throw new StubServer.Refused(1, "参数错误：curPage");
            }
            java.util.List<JSONObject> mine = new java.util.ArrayList<JSONObject>();
            JSONArray orders = server.table("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.optLong("salesmanId") == user.optLong("id")
                        && (call.param("state").isEmpty() || order.optString("state").equals(call.param("state")))
                        && (call.param("customerId").isEmpty() || order.optString("customerId").equals(call.param("customerId")))
                        // 交单管理的两个标签：status 1 未放款，2 已放款
                        && (call.param("status").isEmpty() || (order.optInt("state") == PAID_OUT) == call.param("status").equals("2"))) {
                    mine.add(order);
                }
            }
            mine.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")) != 0
                    ? b.optString("createTime").compareTo(a.optString("createTime"))
                    : Long.compare(b.optLong("id"), a.optLong("id")));
            JSONArray list = new JSONArray();
            for (int i = (curPage - 1) * size; i < Math.min(mine.size(), curPage * size); i++) {
                list.put(mine.get(i));
            }
            return new JSONObject()
                    .put("curPage", curPage)
                    .put("totalPage", (mine.size() + size - 1) / size)
                    .put("totalCount", mine.size())
                    .put("list", list);
        });

        // 可选的银行：id、name、logo、hot（1为热门）
        server.put("/do/salesman/personal/get-bank-list", call -> {
            call.requireUser();
            return server.table("banks");
        });

        // 我的银行卡：本人绑定的卡（带上银行名称和图标），没有时datas为空
        server.put("/do/salesman/personal/get-my-bank", call -> {
            JSONObject card = server.find("bankCards", "salesmanId", call.requireUser().optLong("id"));
            return card == null ? null : withBank(server, card);
        });

        // 绑定银行卡：每人一张
        server.put("/do/salesman/personal/add-my-bank", call -> {
            JSONObject user = call.requireUser();
            if (server.find("bankCards", "salesmanId", user.optLong("id")) != null) {
                throw new StubServer.Refused(1, "已绑定银行卡，请修改");
            }
            if (call.param("cardName").trim().isEmpty()) {
                throw new StubServer.Refused(1, "请输入持卡人姓名");
            }
            JSONObject card = new JSONObject()
                    .put("id", server.newId())
                    .put("salesmanId", user.optLong("id"))
                    .put("cardName", call.param("cardName").trim());
            fill(server, call, card);
            server.table("bankCards").put(card);
            return withBank(server, card);
        });

        // 修改银行卡：bId为卡的记录id，只能改本人的
        server.put("/do/salesman/personal/edit-my-bank", call -> {
            JSONObject card = ownCard(server, call, call.param("bId"));
            fill(server, call, card);
            return withBank(server, card);
        });

        // 删除银行卡：id为卡的记录id，只能删本人的
        server.put("/do/salesman/personal/delete-my-bank", call -> {
            JSONObject card = ownCard(server, call, call.param("id"));
            JSONArray cards = server.table("bankCards");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.get(i) == card) {
                    cards.remove(i);
                    break;
                }
            }
            return withBank(server, card);
        });
    }

    /** The signed-in agent's card with this record id, or a refusal. */
    private static JSONObject ownCard(StubServer server, StubServer.Call call, String id) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject card = server.find("bankCards", "id", id);
        if (card == null || card.optLong("salesmanId") != user.optLong("id")) {
            throw new StubServer.Refused(1, "银行卡不存在");
        }
        return card;
    }

    /**
     * Checks and stores the fields a card is added or edited with: a listed bank, a card number of
     * 16 to 19 digits (spaces ignored), a city and the branch.
     */
    private static void fill(StubServer server, StubServer.Call call, JSONObject card) throws Exception {
        JSONObject bank = server.find("banks", "id", call.param("bankId"));
        if (bank == null) {
            throw new StubServer.Refused(1, "请选择发卡银行");
        }
        String cardNo = call.param("cardNo").replace(" ", "");
        if (!cardNo.matches("\\d{16,19}")) {
            throw new StubServer.Refused(1, "银行卡号有误，应为16到19位数字");
        }
        if (call.param("subbranch").trim().isEmpty()) {
            throw new StubServer.Refused(1, "请输入支行信息");
        }
        card.put("bankId", bank.optLong("id"))
                .put("cardNo", cardNo)
                .put("cityId", call.param("cityId"))
                .put("cityName", call.param("cityName"))
                .put("subbranch", call.param("subbranch").trim());
    }

    /** The card as the app reads it: with its bank's name and logo. */
    private static JSONObject withBank(StubServer server, JSONObject card) throws Exception {
        JSONObject bank = server.find("banks", "id", card.optLong("bankId"));
        return StubServer.without(card, "salesmanId")
                .put("bankName", bank == null ? "" : bank.optString("name"))
                .put("logo", bank == null ? "" : bank.optString("logo"));
    }
}
