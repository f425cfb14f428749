/*
 * Part of the stand-in backend (see StubServer): uploading an order's and a customer's materials, order materials by status, customer info and follow-ups.
 * Tables: "fileTypes" (the kinds of material an order takes: id, tag of its group, name, required 1/0),
 * "orderFiles" (an order's files: id, orderId, customerFileId (0 when uploaded for the order itself),
 * fileName, fileType (a fileTypes id), fileTag, status 1 uploaded / 2 waiting for review / 3 usable /
 * 4 used, createTime), "tracks" (follow-ups of a customer) and "contacts" (a customer's contacts).
 * An order's material state is its fileStatus: 0 not submitted, 1 submitted for review, 2
 * supplementary material submitted, 3 sent back for more (replenishReason says why). A customer's
 * uploaded files ("customerFile") count as new until submitted.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class UploadPaths {

    /** The material groups of an order in the order the submit screen shows them, and their names. */
    private static final int[] TAGS = {6, 1, 2, 3, 4, 5};
    private static final String[] TAG_NAMES = {"授权书", "身份证明", "工作证明", "收入证明", "住址证明", "其他"};

    static void register(StubServer server) throws Exception {
        File stored = Files.createTempDirectory("stub-order-files").toFile();

        // 订单的材料分类：订单和客户、材料状态、金额，以及各分类的材料类型（hasNewFile：该分类有上传了还没提交的材料）
        server.put("/do/salesman/orderFile/list-fileType", call -> {
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            JSONObject customer = server.find("customers", "id", order.opt("customerId"));
            JSONArray groups = new JSONArray();
            List<String> required = new ArrayList<String>();
            for (int i = 0; i < TAGS.length; i++) {
                JSONArray items = new JSONArray();
                for (JSONObject type : rows(server, "fileTypes", "tag", TAGS[i])) {
                    items.put(type);
                    if (type.optInt("required") == 1) {
                        required.add(type.optString("name"));
                    }
                }
                boolean hasNew = false;
                for (JSONObject file : rows(server, "orderFiles", "orderId", order.get("id"))) {
                    hasNew |= file.optInt("fileTag") == TAGS[i] && file.optInt("status") == 1;
                }
                groups.put(new JSONObject().put("tag", TAGS[i]).put("name", TAG_NAMES[i])
                        .put("hasNewFile", hasNew ? 1 : 0).put("items", items));
            }
            return new JSONObject()
                    .put("orderId", order.get("id"))
                    .put("companyName", order.optString("companyName"))
                    .put("productName", order.optString("productName"))
                    .put("description", order.optString("productName") + "，" + order.optString("companyName"))
                    .put("logoUrl", "")
                    .put("shareUrl", "")
                    .put("customerName", order.optString("customerName"))
                    .put("identityCard", customer == null ? "" : customer.optString("idCard"))
                    .put("status", order.optInt("fileStatus"))
                    .put("replenishReason", order.optString("replenishReason"))
                    .put("amount", order.optDouble("loanAmount", 0))
                    .put("materialTips", "请按分类上传客户材料，<font color='#FF8A00'>必传：" + String.join("、", required) + "</font>")
                    .put("groups", groups);
        });

        // 订单的一页材料：一个分类(tag)的，给出status时只要该状态的；新的在前，每页perPageSize个（默认9）
        server.put("/do/salesman/orderFile/select-order-file", call -> {
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            List<JSONObject> matched = new ArrayList<JSONObject>();
            for (JSONObject file : rows(server, "orderFiles", "orderId", order.get("id"))) {
                if ((call.param("tag").isEmpty() || call.param("tag").equals("-1") || call.param("tag").equals(file.optString("fileTag")))
                        && (call.param("status").isEmpty() || call.param("status").equals(file.optString("status")))) {
                    matched.add(0, file);
                }
            }
            return page(call, matched, 9);
        });

        // 给订单上传一个材料（multipart：Filedata和orderId、orderFileTypeId、tag、fileName、fileSize），状态为已上传
        server.put("/do/salesman/orderFile/order-file-add", call -> {
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            JSONObject type = server.find("fileTypes", "id", call.param("orderFileTypeId"));
            if (type == null) {
                throw new StubServer.Refused(1, "请选择材料类型");
            }
            byte[] data = call.files.get("Filedata");
            if (data == null || data.length != call.number("fileSize")) {
                throw new StubServer.Refused(1, "文件不完整");
            }
            String name = call.param("fileName").trim();
            if (name.isEmpty()) {
                throw new StubServer.Refused(1, "名称不能为空");
            }
            long id = server.newId();
            Files.write(new File(stored, id + "_" + new File(name).getName()).toPath(), data);
            JSONObject file = new JSONObject()
                    .put("id", id)
                    .put("orderId", order.get("id"))
                    .put("customerFileId", 0)
                    .put("fileName", name)
                    .put("fileSize", data.length)
                    .put("fileType", type.get("id"))
                    .put("fileTag", type.get("tag"))
                    .put("status", 1)
                    .put("createTime", now());
            server.table("orderFiles").put(file);
            return file;
        });

        // 提交审核：id为订单，amount为贷款金额；订单的材料状态变为已提交，已上传的材料变为待审核
        server.put("/do/salesman/order/update-check", call -> {
            JSONObject order = ownOrder(server, call, call.param("id"));
            int count = submitOrder(server, order, 1);
            try {
                order.put("loanAmount", Double.parseDouble(call.param("amount")));
            } catch (NumberFormatException e) {
                throw new StubServer.Refused(1, "参数错误：amount");
            }
            if (order.optInt("state") == 0) {
                order.put("state", 1);
            }
            return new JSONObject().put("fileCount", count);
        });

        // 提交补充材料（orderId、fileStatus）；或提交客户的材料（customerId、fileStatus，递交给申请时带applyIds，逗号分隔）
        server.put("/do/salesman/orderRecord/update-fileStatus", call -> {
            int fileStatus = (int) call.number("fileStatus");
            if (call.param("orderId").isEmpty()) {
                JSONObject customer = ownCustomer(server, call, call.param("customerId"));
                int count = 0;
                for (JSONObject file : rows(server, "customerFile", "customerId", customer.get("id"))) {
                    file.put("submitted", true);
                    count++;
                }
                customer.put("fileStatus", fileStatus).put("replenishReason", "");
                for (String applyId : call.param("applyIds").split(",")) {
                    if (!applyId.trim().isEmpty()) {
                        ownOrder(server, call, applyId.trim()).put("fileStatus", fileStatus);
                    }
                }
                return new JSONObject().put("fileCount", count);
            }
            JSONObject order = ownOrder(server, call, call.param("orderId"));
            return new JSONObject().put("fileCount", submitOrder(server, order, fileStatus));
        });

        // 客户有没有上传了还没提交的材料
        server.put("/do/salesman/order/hasNewFile", call -> {
            JSONObject customer = ownCustomer(server, call, call.param("customerId"));
            int hasNew = 0;
            for (JSONObject file : rows(server, "customerFile", "customerId", customer.get("id"))) {
                if (!file.optBoolean("submitted")) {
                    hasNew = 1;
                }
            }
            return new JSONObject().put("hasNewFile", hasNew);
        });

        // 客户的姓名、身份证号和材料状态
        server.put("/do/salesman/customer/customer-info", call -> info(ownCustomer(server, call, call.param("customerId"))));

        // 客户详情：基本信息、借款和单位，以及联系人；给了申请(applyIds)时是补充这些申请的客户信息
        server.put("/do/salesman/elecapply/customer-info", call -> {
            if (call.params.containsKey("applyIds")) {
                return ApplyPaths.customerInfo(server, call);
            }
            JSONObject customer = ownCustomer(server, call, call.param("customerId"));
            JSONArray contacts = new JSONArray();
            for (JSONObject contact : rows(server, "contacts", "customerId", customer.get("id"))) {
                contacts.put(StubServer.without(contact, "id", "customerId"));
            }
            return info(customer).put("contacts", contacts);
        });

        // 修改客户详情：只改传来的字段；身份证号必填
        server.put("/do/customer/manager/present-customer-modify", call -> {
            JSONObject customer = ownCustomer(server, call, call.param("customerId"));
            if (call.param("idCard").trim().isEmpty()) {
                throw new StubServer.Refused(1, "请填写客户身份证号码");
            }
            for (String field : new String[]{"idCard", "name", "mobile", "companyPhone", "companyAdd"}) {
                if (call.params.containsKey(field)) {
                    customer.put(field, call.param(field).trim());
                }
            }
            try {
                for (String field : new String[]{"maritalStatus", "periods", "userOf"}) {
                    if (call.params.containsKey(field)) {
                        customer.put(field, Integer.parseInt(call.param(field).trim()));
                    }
                }
                if (call.params.containsKey("amount")) {
                    customer.put("amount", Double.parseDouble(call.param("amount").trim()));
                }
            } catch (NumberFormatException e) {
                throw new StubServer.Refused(1, "参数错误");
            }
            return info(customer);
        });

        // 客户的一页回访记录：新的在前，每页10条
        server.put("/do/salesman/customer/track-paginated", call -> {
            JSONObject customer = ownCustomer(server, call, call.param("customerId"));
            List<JSONObject> tracks = rows(server, "tracks", "customerId", customer.get("id"));
            java.util.Collections.reverse(tracks);
            return new JSONObject()
                    .put("curPage", call.param("curPage").isEmpty() ? 1 : call.number("curPage"))
                    .put("totalPage", (tracks.size() + 9) / 10)
                    .put("list", page(call, tracks, 10));
        });

        // 写回访
        server.put("/do/salesman/customer/track-add", call -> {
            JSONObject customer = ownCustomer(server, call, call.param("customerId"));
            if (call.param("remark").trim().isEmpty()) {
                throw new StubServer.Refused(1, "请输入您的反馈意见");
            }
            JSONObject track = new JSONObject()
                    .put("id", server.newId())
                    .put("customerId", customer.get("id"))
                    .put("salesmanId", call.requireUser().get("id"))
                    .put("remark", call.param("remark").trim())
                    .put("createTime", now());
            server.table("tracks").put(track);
            return track;
        });
    }

    /**
     * Submits an order's material: refused when files were uploaded but a required kind is
     * missing; otherwise the order takes the material state and its uploaded files wait for review.
     * Returns how many files the order has.
     */
    private static int submitOrder(StubServer server, JSONObject order, int fileStatus) throws Exception {
        List<JSONObject> files = rows(server, "orderFiles", "orderId", order.get("id"));
        if (!files.isEmpty()) {
            JSONArray types = server.table("fileTypes");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                boolean present = false;
                for (JSONObject file : files) {
                    present |= file.optString("fileType").equals(type.optString("id"));
                }
                if (type.optInt("required") == 1 && !present) {
                    throw new StubServer.Refused(1, "请上传" + type.optString("name"));
                }
            }
        }
        for (JSONObject file : files) {
            if (file.optInt("status") == 1) {
                file.put("status", 2);
            }
        }
        order.put("fileStatus", fileStatus).put("replenishReason", "");
        return files.size();
    }

    /** The customer's info as the material and detail screens read it. */
    private static JSONObject info(JSONObject customer) throws Exception {
        return new JSONObject()
                .put("id", customer.get("id"))
                .put("name", customer.optString("name"))
                .put("idCard", customer.optString("idCard"))
                .put("mobile", customer.optString("mobile"))
                .put("fileStatus", customer.optInt("fileStatus"))
                .put("replenishReason", customer.optString("replenishReason"))
                .put("maritalStatus", customer.optInt("maritalStatus", -1))
                .put("amount", customer.optDouble("amount", 0))
                .put("periods", customer.optInt("periods", -1))
                .put("userOf", customer.optInt("userOf", -1))
                .put("companyPhone", customer.optString("companyPhone"))
                .put("companyAdd", customer.optString("companyAdd"));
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

    /** The signed-in agent's customer with this id, or a refusal. */
    private static JSONObject ownCustomer(StubServer server, StubServer.Call call, String id) {
        JSONObject user = call.requireUser();
        JSONObject customer = id.trim().isEmpty() ? null : server.find("customers", "id", id.trim());
        if (customer == null || customer.optLong("salesmanId") != user.optLong("id")) {
            throw new StubServer.Refused(1, "客户不存在");
        }
        return customer;
    }

    /** The rows of a table whose field equals the value (compared as text), oldest first. */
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

    /** Page curPage (from 1) of the rows: perPageSize rows a page (or the size given). */
    private static JSONArray page(StubServer.Call call, List<JSONObject> rows, int defaultSize) throws Exception {
        int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
        int size = call.param("perPageSize").isEmpty() ? defaultSize : (int) call.number("perPageSize");
        if (curPage < 1 || size < 1) {
            throw new StubServer.Refused(1, "参数错误：curPage");
        }
        JSONArray list = new JSONArray();
        for (int i = (curPage - 1) * size; i < Math.min(rows.size(), curPage * size); i++) {
            list.put(rows.get(i));
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
