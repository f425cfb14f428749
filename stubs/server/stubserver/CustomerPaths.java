/*
 * Part of the stand-in backend (see StubServer): customers.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class CustomerPaths {

    /** Whole-number fields of a customer, sent back as 0 when never set. */
    private static final String[] NUMBERS = {"clientType", "groupId", "maritalStatus", "ownHousing", "ownCar",
            "unitNature", "industryType", "regLicenseAge"};
    /** Amounts of a customer, sent back as 0 when never set. */
    private static final String[] AMOUNTS = {"exceptAmount", "wage", "monthSalary"};

    static void register(StubServer server) {
        // 客户列表：登录经纪人的客户；按分组(groupid，0为全部)、客户类型(clientType)、城市(cityId)和关键字
        // (qString，姓名或手机号里有)筛选；带curPage时按页给(pageSize条一页，默认20)，不带时全部给。
        server.put("/do/customer/manager/customerList-2", call -> {
            JSONObject user = call.requireUser();
            long group = call.param("groupid").trim().isEmpty() ? 0 : call.number("groupid");
            String keyword = call.param("qString").trim();
            JSONArray matched = new JSONArray();
            for (JSONObject row : customersOf(server, user)) {
                if (group != 0 && row.optLong("groupId") != group
                        || !call.param("clientType").isEmpty() && !call.param("clientType").equals(String.valueOf(row.opt("clientType")))
                        || !call.param("cityId").isEmpty() && !call.param("cityId").equals(row.optString("cityId"))
                        || !keyword.isEmpty() && !row.optString("name").contains(keyword) && !row.optString("mobile").contains(keyword)) {
                    continue;
                }
                matched.put(new JSONObject()
                        .put("id", row.get("id"))
                        .put("name", row.optString("name"))
                        .put("mobile", row.optString("mobile"))
                        .put("idCard", row.optString("idCard"))
                        .put("clientType", row.optInt("clientType"))
                        .put("groupid", row.optInt("groupId")));
            }
            if (call.param("curPage").trim().isEmpty()) {
                return matched;
            }
            long page = Math.max(1, call.number("curPage"));
            long size = call.param("pageSize").trim().isEmpty() ? 20 : Math.max(1, call.number("pageSize"));
            JSONArray datas = new JSONArray();
            for (long i = (page - 1) * size; i < Math.min(matched.length(), page * size); i++) {
                datas.put(matched.get((int) i));
            }
            return datas;
        });

        // 添加或编辑客户（添加客户页、编辑客户页）：没有id（或为0）时添加，否则改该客户。只改传来的字段。
        // 两个页面给同一字段用的名字不同，这里都收：exceptAmount/expectAmount、
        // regLicenseAge/businessLicenseRegistration、monthSalary/flowingWater；单位性质和行业类型是
        // unitNatureNew、industryTypeNew（选项的下标）。
        server.put("/do/customer/manager/customer-info-submit-2", call -> {
            JSONObject row = customerToSave(server, call);
            copy(call, row, "name", "name");
            copy(call, row, "mobile", "mobile");
            copy(call, row, "idCard", "idCard");
            copyNumber(call, row, "clientType", "clientType");
            copyNumber(call, row, "groupId", "groupId");
            copyNumber(call, row, "maritalStatus", "maritalStatus");
            copyNumber(call, row, "expectAmount", "exceptAmount");
            copyNumber(call, row, "exceptAmount", "exceptAmount");
            copyNumber(call, row, "ownHousing", "ownHousing");
            copyNumber(call, row, "ownCar", "ownCar");
            copyNumber(call, row, "unitNatureNew", "unitNature");
            copyNumber(call, row, "wage", "wage");
            copyNumber(call, row, "businessLicenseRegistration", "regLicenseAge");
            copyNumber(call, row, "regLicenseAge", "regLicenseAge");
            copyNumber(call, row, "industryTypeNew", "industryType");
            copyNumber(call, row, "flowingWater", "monthSalary");
            copyNumber(call, row, "monthSalary", "monthSalary");
            return detail(row);
        });

        // 编辑客户资质（旧的编辑页）：基本信息和分组(followStatus)，add为新加或改的自定义资质(JSON数组，
        // 带rid的是改)，delete为要删的自定义资质的rid(逗号分隔)。自定义资质存在customerField表。
        server.put("/do/customer/manager/customer-info-submit", call -> {
            JSONObject row = customerToSave(server, call);
            copy(call, row, "name", "name");
            copy(call, row, "mobile", "mobile");
            copy(call, row, "idCard", "idCard");
            copyNumber(call, row, "clientType", "clientType");
            copyNumber(call, row, "followStatus", "groupId");
            JSONArray fields = server.table("customerField");
            for (String rid : call.param("delete").split(",")) {
                if (!rid.trim().isEmpty()) {
                    remove(fields, server.find("customerField", "rid", rid.trim()));
                }
            }
            if (!call.param("add").trim().isEmpty()) {
                JSONArray added = new JSONArray(call.param("add"));
                for (int i = 0; i < added.length(); i++) {
                    JSONObject item = added.getJSONObject(i);
                    JSONObject field = item.has("rid") ? server.find("customerField", "rid", item.get("rid")) : null;
                    if (field == null) {
                        fields.put(field = new JSONObject().put("rid", server.newId()).put("customerId", row.get("id")));
                    }
                    field.put("title", item.optString("title")).put("mappingValue", item.optString("mappingValue"))
                            .put("crType", item.optString("crType")).put("clientType", item.optString("clientType"));
                }
            }
            return detail(row);
        });

        // 删除客户（连同它的自定义资质）
        server.put("/do/customer/manager/customer-delete", call -> {
            JSONObject row = ownCustomer(server, call.requireUser(), call.param("id"));
            remove(server.table("customers"), row);
            JSONArray fields = server.table("customerField");
            for (int i = fields.length() - 1; i >= 0; i--) {
                if (String.valueOf(row.get("id")).equals(String.valueOf(fields.getJSONObject(i).opt("customerId")))) {
                    fields.remove(i);
                }
            }
            return "";
        });

        // 客户备注
        server.put("/do/customer/controller/remark", call -> {
            JSONObject row = ownCustomer(server, call.requireUser(), call.param("customerId"));
            row.put("remark", call.param("remark"));
            return "";
        });

        // 客户详情
        server.put("/do/customer/manager/customer-select-id-2", call ->
                detail(ownCustomer(server, call.requireUser(), call.param("customerId"))));
    }

    private static java.util.List<JSONObject> customersOf(StubServer server, JSONObject user) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
        JSONArray all = server.table("customers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && String.valueOf(user.opt("id")).equals(String.valueOf(row.opt("salesmanId")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The signed-in agent's customer with this id, or a refusal. */
    private static JSONObject ownCustomer(StubServer server, JSONObject user, String id) {
        JSONObject row = id.trim().isEmpty() ? null : server.find("customers", "id", id.trim());
        if (row == null || !String.valueOf(user.opt("id")).equals(String.valueOf(row.opt("salesmanId")))) {
            throw new StubServer.Refused(1, "客户不存在");
        }
        return row;
    }

    /** The customer an add-or-edit call changes: a new row when it names no id, else the agent's own one. */
    private static JSONObject customerToSave(StubServer server, StubServer.Call call) throws Exception {
        JSONObject user = call.requireUser();
        String id = call.param("id").trim();
        JSONObject row;
        if (id.isEmpty() || id.equals("0")) {
            if (call.param("name").trim().isEmpty()) {
                throw new StubServer.Refused(1, "请输入客户姓名");
            }
            row = new JSONObject().put("id", server.newId()).put("salesmanId", user.get("id"));
            server.table("customers").put(row);
        } else {
            row = ownCustomer(server, user, id);
        }
        return row;
    }

    private static void copy(StubServer.Call call, JSONObject row, String param, String field) throws Exception {
        if (call.params.containsKey(param)) {
            row.put(field, call.param(param).trim());
        }
    }

    private static void copyNumber(StubServer.Call call, JSONObject row, String param, String field) throws Exception {
        if (call.params.containsKey(param) && !call.param(param).trim().isEmpty()) {
            try {
                double value = Double.parseDouble(call.param(param).trim());
                if (value == Math.rint(value)) {
                    row.put(field, (long) value);
                } else {
                    row.put(field, value);
                }
            } catch (NumberFormatException e) {
                throw new StubServer.Refused(1, "参数错误：" + param);
            }
        }
    }

    private static void remove(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    /** A customer as the detail and edit screens read it: every field present, numbers 0 when unset. */
    private static JSONObject detail(JSONObject row) throws Exception {
        JSONObject detail = new JSONObject()
                .put("id", row.get("id"))
                .put("name", row.optString("name"))
                .put("mobile", row.optString("mobile"))
                .put("idCard", row.optString("idCard"))
                .put("remark", row.optString("remark"));
        for (String field : NUMBERS) {
            detail.put(field, (int) row.optDouble(field, 0));
        }
        for (String field : AMOUNTS) {
            detail.put(field, row.optDouble(field, 0));
        }
        return detail;
    }
}
