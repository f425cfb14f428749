/*
 * Part of the stand-in backend (see StubServer): a customer's materials and orders (file lists by group and type, files attached to orders, submitted and waiting orders).
 * Tables: "customerFile" (a customer's files; fileType is the file's kind, one of "customerFileTypes"),
 * "orderFiles" (customer files attached to an agent's orders), "orders", "elecApplies" (products
 * added for a customer; state 0 is still waiting to be submitted) and "customerLabels" (the
 * materials a customer can provide).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MaterialPaths {

    private static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        // 客户的文件分页：该客户(customerId)的文件，给了fileType（不为-1）时只要该种类的，新的在前，
        // 每页perPageSize条（默认10），第curPage页
        server.put("/do/customer/file/customerFile-paginated", call -> {
            call.requireUser();
            String fileType = call.param("fileType").trim();
            List<JSONObject> files = new ArrayList<JSONObject>();
            for (JSONObject file : rows(server, "customerFile", "customerId", call.param("customerId"))) {
                if (fileType.isEmpty() || fileType.equals("-1") || fileType.equals(file.optString("fileType"))) {
                    files.add(0, StubServer.without(file, "path"));
                }
            }
            int size = call.param("perPageSize").isEmpty() ? PAGE_SIZE : (int) call.number("perPageSize");
            // The screens read this page as a bare list (a short page is the last one).
            return page(call, files, size).getJSONArray("list");
        });

        // 客户的文件按分组：每个文件种类(fileTypes)一组{groupId, groupName, files}，组里为该客户这一种类的文件。
        // 从客户详情进来时带source=2，文件都是客户的，不另区分
        server.put("/do/customer/file/customerFile-list", call -> {
            call.requireUser();
            List<JSONObject> files = rows(server, "customerFile", "customerId", call.param("customerId"));
            JSONArray groups = new JSONArray();
            JSONArray types = server.table("customerFileTypes");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                JSONArray inGroup = new JSONArray();
                for (JSONObject file : files) {
                    if (file.optString("fileType").equals(type.optString("id"))) {
                        inGroup.put(StubServer.without(file, "path"));
                    }
                }
                groups.put(new JSONObject().put("groupId", type.get("id")).put("groupName", type.get("name")).put("files", inGroup));
            }
            return groups;
        });

        // 把客户的文件加到本人的订单：customerFileIds为文件id的JSON数组，orderFileTypeId为订单的材料种类；
        // 已加过的文件不再加。给回这次加上的记录
        server.put("/do/salesman/orderFile/orderFile-add-customer", call -> {
            JSONObject user = call.requireUser();
            JSONObject order = server.find("orders", "id", call.param("orderId"));
            if (order == null || order.optLong("salesmanId") != user.optLong("id")) {
                throw new StubServer.Refused(1, "订单不存在");
            }
            JSONArray ids = new JSONArray(call.param("customerFileIds").isEmpty() ? "[]" : call.param("customerFileIds"));
            if (ids.length() == 0) {
                throw new StubServer.Refused(1, "请选择材料");
            }
            List<JSONObject> files = new ArrayList<JSONObject>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject file = server.find("customerFile", "id", ids.get(i));
                if (file == null) {
                    throw new StubServer.Refused(1, "材料不存在");
                }
                files.add(file);
            }
            JSONArray added = new JSONArray();
            for (JSONObject file : files) {
                boolean attached = false;
                for (JSONObject row : rows(server, "orderFiles", "orderId", order.get("id"))) {
                    attached |= row.optString("customerFileId").equals(file.optString("id"));
                }
                if (!attached) {
                    JSONObject row = new JSONObject()
                            .put("id", server.newId())
                            .put("orderId", order.get("id"))
                            .put("orderFileTypeId", call.number("orderFileTypeId"))
                            .put("customerFileId", file.get("id"))
                            .put("fileName", file.optString("fileName"))
                            .put("createTime", System.currentTimeMillis());
                    server.table("orderFiles").put(row);
                    added.put(row);
                }
            }
            return added;
        });

        // 客户的订单分页：带qType时为该客户待提交的产品（elecApplies里state为0的），否则（aType，0为全部）
        // 为该客户已交的订单；都只看本人的，新的在前，每页10条，第curPage页
        server.put("/do/salesman/orderRecord/orderList-customerid", call -> {
            JSONObject user = call.requireUser();
            boolean waiting = call.params.containsKey("qType");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject row : rows(server, waiting ? "elecApplies" : "orders", "customerId", call.param("customerId"))) {
                if (row.optLong("salesmanId") == user.optLong("id") && (!waiting || row.optInt("state") == 0)) {
                    found.add(StubServer.without(row, "salesmanId"));
                }
            }
            found.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
            return page(call, found, PAGE_SIZE);
        });

        // 客户可提供的材料：{labelId, labelName, property}
        server.put("/do/salesman/order/cusLabelList", call -> {
            call.requireUser();
            JSONArray labels = new JSONArray();
            for (JSONObject row : rows(server, "customerLabels", "customerId", call.param("customerId"))) {
                labels.put(StubServer.without(row, "customerId"));
            }
            return labels;
        });
    }

    /** The rows of the table whose field equals the value (compared as text), in table order. */
    private static List<JSONObject> rows(StubServer server, String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = server.table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.optString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Page curPage (from 1) of the rows, size rows a page: {curPage, totalPage, totalCount, list}. */
    private static JSONObject page(StubServer.Call call, List<JSONObject> rows, int size) throws Exception {
        int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
        if (curPage < 1 || size < 1) {
            throw new StubServer.Refused(1, "参数错误：curPage");
        }
        JSONArray list = new JSONArray();
        for (int i = (curPage - 1) * size; i < Math.min(rows.size(), curPage * size); i++) {
            list.put(rows.get(i));
        }
        return new JSONObject().put("curPage", curPage).put("totalPage", (rows.size() + size - 1) / size)
                .put("totalCount", rows.size()).put("list", list);
    }
}
