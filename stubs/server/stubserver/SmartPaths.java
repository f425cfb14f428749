/*
 * Part of the stand-in backend (see StubServer): smart matching (labels, qualifications, matched and recommended lenders, submitting orders).
 * Tables: "labels" (materials: first-level rows have a category 0 申请单、1 身份、2 工作、3 房产/地址、4 收入、5 其他 and
 * parentId 0; second-level rows name their first-level parentId and a type), "lenders" (a lender's product; labels are the
 * first-level label ids it needs, qualifications what the customer must be: 有房、有车、个人、企业), "customerLabels" (the
 * labels a customer can provide, stored by setLabelable), "sentMails" (material lists mailed), and the shared
 * "customers" and "orders". Check-number requests for recommended lenders go to CheckNumberPaths.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class SmartPaths {

    static void register(StubServer server) {
        // 全部材料（一级标签）：id、name、category
        server.put("/do/salesman/fileType/listAll", call -> {
            call.requireUser();
            JSONArray all = new JSONArray();
            for (JSONObject label : rows(server, "labels")) {
                if (label.optLong("parentId") == 0) {
                    all.put(new JSONObject().put("id", label.get("id")).put("name", label.optString("name"))
                            .put("category", label.optInt("category")));
                }
            }
            return all;
        });

        // 可提供材料：所选放款方(lenderIds，逗号分隔；为空时全部)要的材料（category 1到5），带明细(items)，
        // 客户已保存的标为selected
        server.put("/do/salesman/fileType/listLabels", call -> {
            call.requireUser();
            Set<Long> stored = storedLabels(server, call.param("customerId"));
            List<Long> lenderIds = ids(call.param("lenderIds"));
            Set<Long> wanted = new LinkedHashSet<Long>();
            for (long lenderId : lenderIds) {
                JSONObject lender = lender(server, lenderId);
                JSONArray labels = lender.optJSONArray("labels");
                for (int i = 0; labels != null && i < labels.length(); i++) {
                    wanted.add(labels.getLong(i));
                }
            }
            JSONArray sections = new JSONArray();
            for (JSONObject label : rows(server, "labels")) {
                long id = label.getLong("id");
                if (label.optLong("parentId") != 0 || label.optInt("category") < 1
                        || !lenderIds.isEmpty() && !wanted.contains(id)) {
                    continue;
                }
                JSONArray items = new JSONArray();
                for (JSONObject child : rows(server, "labels")) {
                    if (child.optLong("parentId") == id) {
                        items.put(new JSONObject().put("id", child.get("id")).put("name", child.optString("name"))
                                .put("type", child.optInt("type")));
                    }
                }
                sections.put(new JSONObject().put("id", id).put("name", label.optString("name"))
                        .put("category", label.optInt("category")).put("selected", stored.contains(id)).put("items", items));
            }
            return sections;
        });

        // 保存客户可提供的材料：orderSmarts为[{labelId, property}]的JSON，替换客户原来的
        server.put("/do/salesman/order/setLabelable", call -> {
            JSONObject customer = ownCustomer(server, call.requireUser(), call.param("customerId"));
            JSONArray smarts;
            try {
                smarts = new JSONArray(call.param("orderSmarts"));
            } catch (org.json.JSONException e) {
                throw new StubServer.Refused(1, "参数错误：orderSmarts");
            }
            JSONArray table = server.table("customerLabels");
            for (int i = table.length() - 1; i >= 0; i--) {
                if (table.getJSONObject(i).optLong("customerId") == customer.getLong("id")) {
                    table.remove(i);
                }
            }
            JSONArray saved = new JSONArray();
            for (int i = 0; i < smarts.length(); i++) {
                JSONObject smart = smarts.getJSONObject(i);
                JSONObject label = server.find("labels", "id", smart.getLong("labelId"));
                JSONObject row = new JSONObject().put("id", server.newId()).put("customerId", customer.get("id"))
                        .put("labelId", smart.getLong("labelId")).put("labelName", label == null ? "" : label.optString("name"))
                        .put("property", smart.optString("property"));
                table.put(row);
                saved.put(row);
            }
            return saved;
        });

        // 智能推荐：把申请人资质存到客户（本人名下同一身份证号的客户，没有时新建），按资质、期望金额和城市
        // 推荐产品，利率低的在前；datas为{customerId, list}
        server.put("/do/intelligentrecommendation/customer/toCalculation", call -> {
            JSONObject user = call.requireUser();
            String idCard = call.param("idCard").trim();
            if (call.param("customerName").trim().isEmpty() || idCard.isEmpty()) {
                throw new StubServer.Refused(1, "请填写客户姓名和身份证号");
            }
            JSONObject customer = null;
            for (JSONObject row : rows(server, "customers")) {
                if (row.optLong("salesmanId") == user.optLong("id") && idCard.equalsIgnoreCase(row.optString("idCard"))) {
                    customer = row;
                }
            }
            if (customer == null) {
                customer = new JSONObject().put("id", server.newId()).put("salesmanId", user.get("id")).put("idCard", idCard)
                        .put("groupId", 1);
                server.table("customers").put(customer);
            }
            customer.put("name", call.param("customerName").trim());
            copy(call, customer, "cityId", "cityId");
            copy(call, customer, "maritalStatus", "maritalStatus");
            copy(call, customer, "expectedLoanAmount", "exceptAmount");
            copy(call, customer, "customerType", "clientType");
            copy(call, customer, "houseProperty", "ownHousing");
            copy(call, customer, "carProperty", "ownCar");
            copy(call, customer, "occupation", "occupation");
            copy(call, customer, "income", "wage");
            copy(call, customer, "serviceTrade", "industryType");
            copy(call, customer, "businessLicenseRegistration", "regLicenseAge");
            copy(call, customer, "flowingWater", "monthSalary");
            double amount = customer.optDouble("exceptAmount", 0);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject lender : rows(server, "lenders")) {
                if (qualifies(lender, customer) && amount >= lender.optDouble("amountMin", 0)
                        && amount <= lender.optDouble("amountMax", Double.MAX_VALUE)
                        && (call.param("cityId").isEmpty() || call.param("cityId").equals(lender.optString("cityId")))) {
                    found.add(lender);
                }
            }
            found.sort((a, b) -> Double.compare(a.optDouble("rateMin"), b.optDouble("rateMin")));
            JSONArray list = new JSONArray();
            for (JSONObject lender : found) {
                list.put(lenderJson(lender));
            }
            return new JSONObject().put("customerId", customer.get("id")).put("list", list);
        });

        // 智能匹配：所选放款方(lenderIds，如"[3, 7]"；为空时全部)里，客户的资质合要求、它要的材料客户都能提供的
        server.put("/do/salesman/order/cusMatchLenders", call -> {
            JSONObject customer = ownCustomer(server, call.requireUser(), call.param("customerId"));
            Set<Long> stored = storedLabels(server, call.param("customerId"));
            List<Long> lenderIds = ids(call.param("lenderIds"));
            JSONArray matched = new JSONArray();
            for (JSONObject lender : rows(server, "lenders")) {
                if (!lenderIds.isEmpty() && !lenderIds.contains(lender.getLong("id")) || !qualifies(lender, customer)) {
                    continue;
                }
                boolean provided = true;
                JSONArray labels = lender.optJSONArray("labels");
                for (int i = 0; labels != null && i < labels.length(); i++) {
                    provided &= stored.contains(labels.getLong(i));
                }
                if (provided) {
                    matched.put(lenderJson(lender));
                }
            }
            return matched;
        });

        // 交单：为客户(按身份证号找本人名下的)向每个放款方(lenderIds，JSON数组)各下一单，金额按万元记
        server.put("/do/salesman/order/submitOrder", call -> {
            JSONObject user = call.requireUser();
            List<Long> lenderIds = ids(call.param("lenderIds"));
            if (lenderIds.isEmpty()) {
                throw new StubServer.Refused(1, "请选择产品");
            }
            JSONObject customer = null;
            for (JSONObject row : rows(server, "customers")) {
                if (row.optLong("salesmanId") == user.optLong("id")
                        && call.param("identityCard").trim().equalsIgnoreCase(row.optString("idCard"))) {
                    customer = row;
                }
            }
            if (customer == null) {
                throw new StubServer.Refused(1, "客户不存在");
            }
            double amount = call.param("amount").isEmpty() ? 0 : Double.parseDouble(call.param("amount"));
            JSONArray orders = new JSONArray();
            for (long lenderId : lenderIds) {
                JSONObject lender = lender(server, lenderId);
                JSONObject order = new JSONObject().put("id", server.newId()).put("salesmanId", user.get("id"))
                        .put("customerId", customer.get("id")).put("customerName", call.param("customer"))
                        .put("mobile", call.param("mobile")).put("clientType", call.param("clientType"))
                        .put("cityId", call.param("cityId")).put("isShowAgency", call.param("isShowAgency"))
                        .put("lenderId", lenderId).put("lenderName", lender.optString("name"))
                        .put("companyName", lender.optString("companyName")).put("productName", lender.optString("productName"))
                        .put("loanAmount", Math.round(amount / 100) / 100.0).put("commission", 0)
                        .put("state", call.param("status").isEmpty() ? 1 : call.number("status"))
                        .put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                server.table("orders").put(order);
                orders.put(order);
            }
            return orders;
        });

        // 发送材料清单到邮箱：客户已交单的放款方要的材料；邮箱格式不对时拒绝；isChgMail为1时改为本人的邮箱
        server.put("/do/salesman/orderRecord/sendmail", call -> {
            JSONObject user = call.requireUser();
            String address = call.param("mailAddr").trim();
            if (!address.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                throw new StubServer.Refused(1, "邮箱格式不正确");
            }
            JSONObject customer = ownCustomer(server, user, call.param("customerId"));
            Set<String> materials = new LinkedHashSet<String>();
            for (JSONObject order : rows(server, "orders")) {
                if (order.optLong("customerId") == customer.getLong("id") && order.has("lenderId")) {
                    materials.addAll(materialNames(server, lender(server, order.getLong("lenderId"))));
                }
            }
            if (materials.isEmpty()) {
                throw new StubServer.Refused(1, "该客户还没有交单");
            }
            if ("1".equals(call.param("isChgMail"))) {
                user.put("email", address);
            }
            JSONObject mail = new JSONObject().put("id", server.newId()).put("salesmanId", user.get("id"))
                    .put("customerId", customer.get("id")).put("mailAddr", address).put("materials", new JSONArray(materials))
                    .put("createTime", System.currentTimeMillis());
            server.table("sentMails").put(mail);
            return mail;
        });

        // 产品详情页：放款方的产品、额度、利率、期限和要的材料
        server.putRaw("/lender/lender01.html", exchange -> {
            String body;
            synchronized (server) {
                String id = query(exchange.getRequestURI().getRawQuery(), "lenderId");
                JSONObject lender = id.matches("\\d+") ? server.find("lenders", "id", Long.parseLong(id)) : null;
                body = lender == null ? null : "<h3>" + lender.optString("name") + " " + lender.optString("productName") + "</h3><p>"
                        + lender.optString("companyName") + "</p><p>额度" + lender.opt("amountMin") + "-" + lender.opt("amountMax")
                        + "元，月息" + lender.opt("rateMin") + "%-" + lender.opt("rateMax") + "%，期限" + lender.opt("termMin")
                        + "-" + lender.opt("termMax") + "个月</p><p>所需材料：" + String.join("、", materialNames(server, lender)) + "</p>";
            }
            page(exchange, "产品详情", body);
        });

        // 材料清单页：c为客户id，l为Base64的[{lenderId, lenderName}]；每个放款方要的材料，客户已能提供的标出
        server.putRaw("/salesman/wapPay/materialList.html", exchange -> {
            StringBuilder body = new StringBuilder();
            synchronized (server) {
                try {
                    String query = exchange.getRequestURI().getRawQuery();
                    Set<Long> stored = storedLabels(server, query(query, "c"));
                    JSONArray lenders = new JSONArray(new String(Base64.getMimeDecoder().decode(query(query, "l")), StandardCharsets.UTF_8));
                    for (int i = 0; i < lenders.length(); i++) {
                        JSONObject lender = lender(server, lenders.getJSONObject(i).getLong("lenderId"));
                        body.append("<h3>").append(lender.optString("name")).append(" ").append(lender.optString("productName")).append("</h3><ul>");
                        JSONArray labels = lender.optJSONArray("labels");
                        for (int j = 0; labels != null && j < labels.length(); j++) {
                            JSONObject label = server.find("labels", "id", labels.getLong(j));
                            body.append("<li>").append(label == null ? "" : label.optString("name"))
                                    .append(stored.contains(labels.getLong(j)) ? "（已提供）" : "").append("</li>");
                        }
                        body.append("</ul>");
                    }
                } catch (Exception e) {
                    body = null;
                }
            }
            page(exchange, "材料清单", body == null ? null : body.toString());
        });
    }

    private static List<JSONObject> rows(StubServer server, String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = server.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i) != null) {
                rows.add(all.optJSONObject(i));
            }
        }
        return rows;
    }

    /** Ids in "[3, 7]", "3,7" or JSON array form. */
    private static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<Long>();
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                try {
                    ids.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    throw new StubServer.Refused(1, "参数错误：" + text);
                }
            }
        }
        return ids;
    }

    private static JSONObject lender(StubServer server, long id) {
        JSONObject lender = server.find("lenders", "id", id);
        if (lender == null) {
            throw new StubServer.Refused(1, "产品不存在");
        }
        return lender;
    }

    /** The signed-in agent's customer with this id, or a refusal. */
    private static JSONObject ownCustomer(StubServer server, JSONObject user, String id) {
        JSONObject row = id.trim().matches("\\d+") ? server.find("customers", "id", Long.parseLong(id.trim())) : null;
        if (row == null || row.optLong("salesmanId") != user.optLong("id")) {
            throw new StubServer.Refused(1, "客户不存在");
        }
        return row;
    }

    private static Set<Long> storedLabels(StubServer server, String customerId) {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (JSONObject row : rows(server, "customerLabels")) {
            if (row.optString("customerId").equals(customerId.trim())) {
                ids.add(row.optLong("labelId"));
            }
        }
        return ids;
    }

    /** Whether the customer is what the lender asks for (有房、有车、个人、企业; other words ask nothing). */
    private static boolean qualifies(JSONObject lender, JSONObject customer) {
        JSONArray asked = lender.optJSONArray("qualifications");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            String need = asked.optString(i);
            if ("有房".equals(need) && customer.optInt("ownHousing") != 1 || "有车".equals(need) && customer.optInt("ownCar") != 1
                    || "个人".equals(need) && customer.optInt("clientType") != 1 || "企业".equals(need) && customer.optInt("clientType") != 2) {
                return false;
            }
        }
        return true;
    }

    /** The names of the labels the lender asks for. */
    static List<String> materialNames(StubServer server, JSONObject lender) {
        List<String> names = new ArrayList<String>();
        JSONArray labels = lender.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            JSONObject label = server.find("labels", "id", labels.optLong(i));
            if (label != null) {
                names.add(label.optString("name"));
            }
        }
        return names;
    }

    private static JSONObject lenderJson(JSONObject lender) throws Exception {
        JSONObject json = new JSONObject().put("lenderId", lender.get("id")).put("lenderName", lender.optString("name"))
                .put("companyId", lender.optLong("companyId", lender.optLong("id"))).put("status", 0);
        for (String field : new String[] {"companyName", "productName", "rateMin", "rateMax", "amountMin", "amountMax",
                "termMin", "termMax", "approveDays"}) {
            json.put(field, lender.opt(field));
        }
        return json;
    }

    /** Copies a form field to the row when it was sent: whole numbers as numbers, other text as is. */
    private static void copy(StubServer.Call call, JSONObject row, String param, String field) throws Exception {
        String value = call.param(param).trim();
        if (value.isEmpty()) {
            return;
        }
        try {
            double number = Double.parseDouble(value);
            row.put(field, number == Math.rint(number) ? (Object) (long) number : (Object) number);
        } catch (NumberFormatException e) {
            row.put(field, value);
        }
    }

    /** One field of a raw query string; '+' stays '+' (a Base64 value is put in the address as it is). */
    private static String query(String rawQuery, String name) {
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void page(com.sun.net.httpserver.HttpExchange exchange, String title, String body) throws java.io.IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
