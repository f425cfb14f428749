/*
 * Part of the stand-in backend (see StubServer): electronic applications and pending orders.
 * An application ("elecApplies" row) is one customer's request for one lender's product, made by
 * the signed-in agent: state 0 waiting to be submitted (a pending order), 1 submitted. Lenders and
 * institutions are read from the "lenders" and "institutions" tables when they are there.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ApplyPaths {

    private static final int PAGE_SIZE = 10;
    /** The details the customer-info form adds to an application. */
    private static final String[] INFO = {"mobile", "maritalStatus", "amount", "periods", "userOf", "companyPhone", "companyAdd"};

    static void register(StubServer server) {
        // 某机构在某城市的产品（lenders表里companyId相同的，有cityId的还要城市相同）
        server.put("/do/salesman/lender/lender-list", call -> {
            JSONArray lenders = server.table("lenders");
            JSONArray found = new JSONArray();
            for (int i = 0; i < lenders.length(); i++) {
                JSONObject lender = lenders.getJSONObject(i);
                if (lender.optString("companyId").equals(call.param("companyId"))
                        && (!lender.has("cityId") || lender.optString("cityId").equals(call.param("cityId")))) {
                    found.put(new JSONObject()
                            .put("lenderId", lender.opt("id"))
                            .put("lenderName", lenderName(lender))
                            .put("clientType", lender.optInt("clientType"))
                            .put("deadline", lender.optInt("deadline")));
                }
            }
            return found;
        });

        // 加入待提交订单：客户（姓名、身份证号，选填手机号、客户类型、贷款金额）申请applyInfo里的每个
        // {companyId, lenderId}，各成一个申请。客户按姓名和身份证号找经纪人自己的，没有就新建。
        server.put("/do/salesman/elecApply/elecApply-add", call -> {
            JSONObject user = call.requireUser();
            String name = call.param("name").trim();
            String idCard = call.param("idCard").trim();
            if (name.isEmpty()) {
                throw new StubServer.Refused(1, "请填写客户姓名");
            }
            if (idCard.isEmpty()) {
                throw new StubServer.Refused(1, "请填写客户身份证号");
            }
            JSONArray applyInfo = call.param("applyInfo").trim().isEmpty() ? new JSONArray() : new JSONArray(call.param("applyInfo"));
            if (applyInfo.length() == 0) {
                throw new StubServer.Refused(1, "请选择申请的产品");
            }
            JSONObject customer = customerOf(server, user, name, idCard, call);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < applyInfo.length(); i++) {
                JSONObject info = applyInfo.getJSONObject(i);
                JSONObject lender = server.find("lenders", "id", info.opt("lenderId"));
                JSONObject company = server.find("institutions", "id", info.opt("companyId"));
                JSONObject row = new JSONObject()
                        .put("id", server.newId())
                        .put("salesmanId", user.get("id"))
                        .put("customerId", customer.get("id"))
                        .put("customerName", name)
                        .put("idCard", idCard)
                        .put("cityId", call.param("cityId"))
                        .put("qualId", call.param("qualId"))
                        .put("companyId", info.opt("companyId"))
                        .put("companyName", company == null ? "" : company.optString("companyName", company.optString("name")))
                        .put("lenderId", info.opt("lenderId"))
                        .put("lenderName", lender == null ? "" : lenderName(lender))
                        .put("productName", lender == null ? "" : lender.optString("productName"))
                        .put("mobile", call.param("mobile").trim())
                        .put("loanAmount", call.param("loanAmount").trim())
                        .put("clientType", call.param("clientType"))
                        .put("state", 0)
                        .put("createTime", now);
                server.table("elecApplies").put(row);
                ids.append(ids.length() == 0 ? "" : ",").append(row.get("id"));
            }
            return new JSONObject().put("applyIds", ids.toString()).put("customerId", customer.get("id"));
        });

        // 待提交订单：经纪人自己的、还没提交的申请，新的在前，按curPage分页
        server.put("/do/salesman/elecApply/elecApply-paginated", call -> {
            JSONObject user = call.requireUser();
            long curPage = call.param("curPage").isEmpty() ? 1 : call.number("curPage");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray rows = server.table("elecApplies");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.optString("salesmanId").equals(user.optString("id")) && row.optInt("state") == 0) {
                    mine.add(row);
                }
            }
            mine.sort((a, b) -> a.optString("createTime").equals(b.optString("createTime"))
                    ? Long.compare(b.optLong("id"), a.optLong("id"))
                    : b.optString("createTime").compareTo(a.optString("createTime")));
            JSONArray list = new JSONArray();
            for (long i = (curPage - 1) * PAGE_SIZE; i >= 0 && i < mine.size() && i < curPage * PAGE_SIZE; i++) {
                list.put(mine.get((int) i));
            }
            return new JSONObject().put("curPage", curPage)
                    .put("totalPages", Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE)).put("list", list);
        });

        // 一起提交几个待提交订单（applyIds逗号分隔，须是同一客户的）：改为已提交，回复补充客户信息页的地址
        server.put("/do/salesman/elecapply/submit", call -> {
            JSONObject user = call.requireUser();
            List<JSONObject> rows = ownApplies(server, user, call.param("applyIds"));
            if (rows.isEmpty()) {
                throw new StubServer.Refused(1, "请选择要提交的订单");
            }
            for (JSONObject row : rows) {
                if (row.optInt("state") != 0) {
                    throw new StubServer.Refused(1, "订单已提交");
                }
                if (!row.optString("customerId").equals(rows.get(0).optString("customerId"))) {
                    throw new StubServer.Refused(1, "一次只能提交同一客户的订单");
                }
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            StringBuilder ids = new StringBuilder();
            for (JSONObject row : rows) {
                row.put("state", 1).put("submitTime", now)
                        .put("supplementType", call.param("supplementType")).put("source", call.param("source"));
                ids.append(ids.length() == 0 ? "" : ",").append(row.get("id"));
            }
            JSONObject first = rows.get(0);
            return new JSONObject()
                    .put("applyIds", ids.toString())
                    .put("customerId", first.get("customerId"))
                    .put("customerName", first.optString("customerName"))
                    .put("idCard", first.optString("idCard"))
                    .put("title", "补充客户信息")
                    .put("url", server.url() + "/salesman/elecapply/customer-info.html?applyIds=" + ids);
        });


        // 补充客户信息的网页表单：提交（GET）到 /do/salesman/elecapply/customer-info
        server.putRaw("/salesman/elecapply/customer-info.html", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String applyIds = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("applyIds=")) {
                    applyIds = URLDecoder.decode(pair.substring("applyIds=".length()), StandardCharsets.UTF_8);
                }
            }
            JSONObject row;
            synchronized (server) {
                row = server.find("elecApplies", "id", applyIds.split(",")[0]);
            }
            String who = row == null ? "" : row.optString("customerName") + " " + row.optString("idCard");
            byte[] body = ("<html><head><meta charset=\"utf-8\"><title>补充客户信息</title></head><body>"
                    + "<p>" + who.replace("<", "&lt;") + "</p>"
                    + "<form method=\"get\" action=\"/do/salesman/elecapply/customer-info\">"
                    + "<input type=\"hidden\" name=\"applyIds\" value=\"" + applyIds.replaceAll("[^0-9,]", "") + "\">"
                    + "<p>手机号 <input name=\"mobile\"></p><p>借款金额(万) <input name=\"amount\"></p>"
                    + "<p>单位地址 <input name=\"companyAdd\"></p><p><button type=\"submit\">保存</button></p>"
                    + "</form></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static String lenderName(JSONObject lender) {
        return lender.optString("lenderName", lender.optString("name"));
    }

    /** The agent's customer with this name and ID card number, else a new one (with the mobile and type given). */
    private static JSONObject customerOf(StubServer server, JSONObject user, String name, String idCard,
                                         StubServer.Call call) throws Exception {
        JSONArray customers = server.table("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject row = customers.getJSONObject(i);
            if (row.optString("salesmanId").equals(user.optString("id")) && row.optString("idCard").equalsIgnoreCase(idCard)
                    && row.optString("name").equals(name)) {
                return row;
            }
        }
        JSONObject row = new JSONObject().put("id", server.newId()).put("salesmanId", user.get("id"))
                .put("name", name).put("idCard", idCard).put("mobile", call.param("mobile").trim());
        if (!call.param("clientType").trim().isEmpty()) {
            row.put("clientType", call.number("clientType"));
        }
        customers.put(row);
        return row;
    }

    /** The agent's applications named by the comma-separated ids; a refusal when one is not the agent's. */
    private static List<JSONObject> ownApplies(StubServer server, JSONObject user, String applyIds) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String id : applyIds.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JSONObject row = server.find("elecApplies", "id", id.trim());
            if (row == null || !row.optString("salesmanId").equals(user.optString("id"))) {
                throw new StubServer.Refused(1, "订单不存在");
            }
            rows.add(row);
        }
        return rows;
    }

    /** All the agent's applications for the customer. */
    private static List<JSONObject> customerApplies(StubServer server, JSONObject user, String customerId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = server.table("elecApplies");
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row.optString("salesmanId").equals(user.optString("id")) && row.optString("customerId").equals(customerId.trim())) {
                rows.add(row);
            }
        }
        return rows;
    }

    // 申请的客户信息：给了表单的字段（手机号、婚姻状况、金额、期限、贷款人、单位电话和地址）时记在这些申请上；
    // 回复客户和记下的信息。申请由applyIds指定，没有时为该客户（customerId）的全部申请。
    // UploadPaths serves the path and hands calls that name applications (applyIds) here.
    static Object customerInfo(StubServer server, StubServer.Call call) throws Exception {
        JSONObject user = call.requireUser();
        List<JSONObject> rows = call.param("applyIds").trim().isEmpty()
                ? customerApplies(server, user, call.param("customerId")) : ownApplies(server, user, call.param("applyIds"));
        if (rows.isEmpty()) {
            throw new StubServer.Refused(1, "申请不存在");
        }
        for (JSONObject row : rows) {
            if (!call.param("customerId").isEmpty() && !row.optString("customerId").equals(call.param("customerId"))) {
                throw new StubServer.Refused(1, "客户信息不符");
            }
        }
        for (JSONObject row : rows) {
            JSONObject info = row.optJSONObject("customerInfo");
            if (info == null) {
                row.put("customerInfo", info = new JSONObject());
            }
            for (String field : INFO) {
                if (!call.param(field).trim().isEmpty()) {
                    info.put(field, call.param(field).trim());
                }
            }
        }
        JSONObject last = rows.get(rows.size() - 1);
        return new JSONObject(last.getJSONObject("customerInfo").toString())
                .put("customerId", last.get("customerId"))
                .put("name", last.optString("customerName"))
                .put("idCard", last.optString("idCard"));
    }
}
