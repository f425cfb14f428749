/*
 * Part of the stand-in backend (see StubServer): upload history, files by review status and lenders' templates.
 * The history screen names a kind of file by a customer file's type (0 身份证明, 1 工作证明, 2 住址证明,
 * 3 收入证明, 4 其他, 5 申请表); an order file of that kind is in the group ORDER_TAG[type].
 * "orderLenders" gives the lender of a seeded order that has no lenderId of its own.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

class HistoryPaths {

    private static final int[] ORDER_TAG = {1, 2, 4, 3, 5, 6};
    /** The periods of dateType 1 (a week), 2 (a month) and 3 (a year), in days. */
    private static final int[] PERIOD_DAYS = {0, 7, 31, 365};

    static void register(StubServer server) {
        // 历史上传：经纪人为这个客户（customer姓名，给了identityCard时还要身份证号相同）上传过的一类(tag)文件，
        // 只要dateType所选时间内的、不在本订单(orderId)里的；新的在前，每页10个
        server.put("/do/salesman/orderFile/list-history", call -> {
            JSONObject user = call.requireUser();
            int type = (int) call.number("tag");
            int dateType = (int) call.number("dateType");
            if (type < 0 || type >= ORDER_TAG.length || dateType < 1 || dateType >= PERIOD_DAYS.length) {
                throw new StubServer.Refused(1, "参数错误");
            }
            long since = System.currentTimeMillis() - PERIOD_DAYS[dateType] * 86400000L;
            String name = call.param("customer").trim();
            String idCard = call.param("identityCard").trim();
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray customers = server.table("customers");
            for (int i = 0; i < customers.length(); i++) {
                JSONObject customer = customers.getJSONObject(i);
                if (customer.optLong("salesmanId") != user.optLong("id") || !customer.optString("name").equals(name)
                        || !idCard.isEmpty() && !idCard.equals(customer.optString("idCard"))) {
                    continue;
                }
                for (JSONObject file : rows(server, "customerFile", "customerId", customer.get("id"))) {
                    if (file.optInt("fileType") == type && time(file) >= since) {
                        found.add(entry(file));
                    }
                }
                for (JSONObject order : rows(server, "orders", "customerId", customer.get("id"))) {
                    if (order.optLong("salesmanId") != user.optLong("id") || order.optString("id").equals(call.param("orderId"))) {
                        continue;
                    }
                    for (JSONObject file : rows(server, "orderFiles", "orderId", order.get("id"))) {
                        if (file.optInt("fileTag") == ORDER_TAG[type] && time(file) >= since) {
                            found.add(entry(file));
                        }
                    }
                }
            }
            found.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
            int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, (curPage - 1) * 10); i < Math.min(found.size(), curPage * 10); i++) {
                list.put(found.get(i));
            }
            return new JSONObject().put("totalPage", (found.size() + 9) / 10).put("list", list);
        });

        // 把历史文件(orderFileIds，JSON数组)加入订单(orderId)的一种材料(orderFileTypeId)：各成订单的一个新上传的文件
        server.put("/do/salesman/orderFile/orderFile-add-history", call -> {
            JSONObject user = call.requireUser();
            JSONObject order = server.find("orders", "id", call.param("orderId"));
            if (order == null || order.optLong("salesmanId") != user.optLong("id")) {
                throw new StubServer.Refused(1, "订单不存在");
            }
            JSONObject type = server.find("fileTypes", "id", call.param("orderFileTypeId"));
            if (type == null) {
                throw new StubServer.Refused(1, "请选择材料类型");
            }
            JSONArray ids = new JSONArray(call.param("orderFileIds").isEmpty() ? "[]" : call.param("orderFileIds"));
            if (ids.length() == 0) {
                throw new StubServer.Refused(1, "请选择文件");
            }
            JSONArray added = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject source = server.find("orderFiles", "id", ids.get(i));
                long customerFileId = source == null ? 0 : source.optLong("customerFileId");
                if (source == null) {
                    source = server.find("customerFile", "id", ids.get(i));
                    customerFileId = ids.getLong(i);
                }
                if (source == null) {
                    throw new StubServer.Refused(1, "文件不存在");
                }
                JSONObject file = new JSONObject()
                        .put("id", server.newId())
                        .put("orderId", order.get("id"))
                        .put("customerFileId", customerFileId)
                        .put("fileName", source.optString("fileName"))
                        .put("fileSize", source.optLong("fileSize"))
                        .put("fileType", type.get("id"))
                        .put("fileTag", type.get("tag"))
                        .put("status", 1)
                        .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                server.table("orderFiles").put(file);
                added.put(file);
            }
            return added;
        });

        // 订单一个分类(tag)的文件，旧的在前
        server.put("/do/salesman/orderFile/listByFileTag", call -> {
            JSONObject user = call.requireUser();
            JSONObject order = server.find("orders", "id", call.param("orderId"));
            if (order == null || order.optLong("salesmanId") != user.optLong("id")) {
                throw new StubServer.Refused(1, "订单不存在");
            }
            JSONArray list = new JSONArray();
            for (JSONObject file : rows(server, "orderFiles", "orderId", order.get("id"))) {
                if (file.optString("fileTag").equals(call.param("tag"))) {
                    list.put(file);
                }
            }
            return list;
        });

        // 订单所申请产品的模板，以及经纪人的邮箱
        server.put("/do/salesman/template/lender-template", call -> {
            JSONObject user = call.requireUser();
            JSONObject order = server.find("orders", "id", call.param("orderId"));
            if (order == null || order.optLong("salesmanId") != user.optLong("id")) {
                throw new StubServer.Refused(1, "订单不存在");
            }
            JSONArray list = new JSONArray();
            for (JSONObject template : rows(server, "templates", "lenderId", lenderOf(server, order))) {
                list.put(template);
            }
            return new JSONObject().put("email", user.optString("email")).put("templates", list);
        });

        // 把选中的模板(templateTypes，名称以逗号分隔)发到邮箱(toEmails)：记在sentMails里
        server.put("/do/salesman/template/template-file-send", call -> {
            JSONObject user = call.requireUser();
            String email = call.param("toEmails").trim();
            if (!Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email)) {
                throw new StubServer.Refused(1, "邮箱格式不正确");
            }
            JSONObject order = server.find("orders", "id", call.param("orderId"));
            if (order == null || order.optLong("salesmanId") != user.optLong("id")) {
                throw new StubServer.Refused(1, "订单不存在");
            }
            List<String> own = new ArrayList<String>();
            for (JSONObject template : rows(server, "templates", "lenderId", lenderOf(server, order))) {
                own.add(template.optString("name"));
            }
            JSONArray names = new JSONArray();
            for (String name : call.param("templateTypes").split(",")) {
                if (!own.contains(name.trim())) {
                    throw new StubServer.Refused(1, "请选择模板");
                }
                names.put(name.trim());
            }
            server.table("sentMails").put(new JSONObject().put("id", server.newId())
                    .put("salesmanId", user.optLong("id")).put("lenderId", lenderOf(server, order))
                    .put("orderId", order.get("id")).put("email", email).put("templates", names)
                    .put("sendTime", System.currentTimeMillis()));
            return "";
        });
    }

    private static Object lenderOf(StubServer server, JSONObject order) throws Exception {
        if (order.has("lenderId")) {
            return order.opt("lenderId");
        }
        JSONObject link = server.find("orderLenders", "orderId", order.get("id"));
        return link == null ? "" : link.opt("lenderId");
    }

    /** A history row: the file's id, name, upload time (milliseconds) and size, as the row adapter reads them. */
    private static JSONObject entry(JSONObject file) throws Exception {
        return new JSONObject().put("id", file.get("id")).put("fileName", file.optString("fileName"))
                .put("createTime", time(file)).put("fileSize", file.optLong("fileSize"));
    }

    /** createTime as milliseconds (customer files) or as "yyyy-MM-dd HH:mm" (order files). */
    private static long time(JSONObject file) {
        Object value = file.opt("createTime");
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(String.valueOf(value)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static List<JSONObject> rows(StubServer server, String table, String field, Object value) {
        List<JSONObject> matched = new ArrayList<JSONObject>();
        JSONArray all = server.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.optString(field))) {
                matched.add(row);
            }
        }
        return matched;
    }
}
