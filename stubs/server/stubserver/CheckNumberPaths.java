/*
 * Part of the stand-in backend (see StubServer): check-number requests, institution classes and signed companies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CheckNumberPaths {

    /** The three groups of institution classes, in the order of the app's filters. */
    private static final String[] CLASSES = {"lenderType", "isPBC", "creditRatingCategory"};
    /** The filter each group of classes answers, and the company's field it is matched on. */
    private static final String[][] FILTERS = {{"lenderTypeId", "lenderTypeId"}, {"isPBCId", "isPBCId"},
            {"creditRatingCategoryId", "creditRatingCategoryId"}};
    private static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        // 机构分类：agencyClasses表按type分成三组（机构类型、人行征信、征信要求），每组第一项“不限”的id为0
        server.put("/do/salesman/company/getAgencyClassData", call -> {
            JSONObject datas = new JSONObject();
            for (String type : CLASSES) {
                datas.put(type, new JSONArray());
            }
            JSONArray rows = server.table("agencyClasses");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                datas.getJSONArray(row.getString("type")).put(StubServer.without(row, "type"));
            }
            return datas;
        });

        // 签约机构（选择机构页）：companies表里本城市的（机构的cityId为空时各城市都有），按名称（companyName，
        // 名称里有）和三个分类筛选（给出且大于0时），每页PAGE_SIZE家，第curPage页
        server.put("/do/salesman/qualifications/signed-company", call -> {
            call.requireUser();
            List<JSONObject> matched = new ArrayList<JSONObject>();
            for (JSONObject company : companies(server, call)) {
                boolean fits = true;
                for (String[] filter : FILTERS) {
                    long wanted = call.param(filter[0]).trim().isEmpty() ? 0 : call.number(filter[0]);
                    fits &= wanted <= 0 || company.optLong(filter[1]) == wanted;
                }
                if (fits) {
                    matched.add(company);
                }
            }
            return page(call, matched);
        });

        // 合作机构（查号搜索页按名称搜机构）：同上，只按城市和名称
        server.put("/do/salesman/company/partner/company-partner", call -> {
            call.requireUser();
            return page(call, companies(server, call));
        });

        // 提交查号：客户姓名、身份证号、城市和所选机构的id（companyIds，逗号分隔）。每家机构的结果：这个身份证
        // 号此前（任何经纪人）没在这家机构查过为1可申请，查过为2不可申请；有一家可申请，这次查号就是可申请(1)。
        server.put("/do/customer/validate-qualifications/add", call -> {
            JSONObject user = call.requireUser();
            String name = call.param("customerName").trim();
            String idCard = call.param("idCard").trim().toUpperCase();
            if (name.isEmpty() || idCard.isEmpty()) {
                throw new StubServer.Refused(1, "请填写客户姓名和身份证号");
            }
            JSONArray checks = server.table("checkNumbers");
            JSONArray companies = new JSONArray();
            int result = 2;
            for (String id : call.param("companyIds").split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                JSONObject company = server.find("companies", "id", id.trim());
                if (company == null) {
                    throw new StubServer.Refused(1, "机构不存在");
                }
                int companyResult = checkedBefore(checks, idCard, company.getLong("id")) ? 2 : 1;
                result = Math.min(result, companyResult);
                companies.put(new JSONObject().put("companyId", company.getLong("id"))
                        .put("companyName", company.getString("name")).put("result", companyResult));
            }
            if (companies.length() == 0) {
                throw new StubServer.Refused(1, "请选择要查询的机构");
            }
            JSONObject row = new JSONObject()
                    .put("id", server.newId())
                    .put("salesmanId", user.get("id"))
                    .put("customerName", name)
                    .put("idCard", idCard)
                    .put("cityId", call.param("cityId"))
                    .put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()))
                    .put("result", result)
                    .put("companies", companies);
            checks.put(row);
            return StubServer.without(row, "salesmanId");
        });

        // 查号列表：本人的查号，新的在前；result给出时只要该结果的（1为可申请），searchKey给出时只要客户姓名或
        // 身份证号里有它的；每页PAGE_SIZE条，第curPage页
        server.put("/do/customer/validate-qualifications/paginatedQuery", call -> {
            JSONObject user = call.requireUser();
            String key = call.param("searchKey").trim().toUpperCase();
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray checks = server.table("checkNumbers");
            for (int i = 0; i < checks.length(); i++) {
                JSONObject row = checks.getJSONObject(i);
                if (row.optLong("salesmanId") == user.optLong("id")
                        && (call.param("result").isEmpty() || row.optString("result").equals(call.param("result")))
                        && (key.isEmpty() || row.optString("customerName").contains(key) || row.optString("idCard").contains(key))) {
                    mine.add(StubServer.without(row, "salesmanId"));
                }
            }
            mine.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
            return page(call, mine);
        });

        // 现有客户：本人的客户里姓名有name的，每页PAGE_SIZE位，第curPage页
        server.put("/do/customer/manager/present-customer-list", call -> {
            JSONObject user = call.requireUser();
            List<JSONObject> matched = new ArrayList<JSONObject>();
            JSONArray customers = server.table("customers");
            for (int i = 0; i < customers.length(); i++) {
                JSONObject row = customers.getJSONObject(i);
                if (row.optLong("salesmanId") == user.optLong("id") && row.optString("name").contains(call.param("name").trim())) {
                    matched.add(new JSONObject().put("id", row.get("id")).put("name", row.optString("name"))
                            .put("mobile", row.optString("mobile")).put("idCard", row.optString("idCard")));
                }
            }
            return page(call, matched);
        });
    }

    /** The companies of the call's city (cityId) whose name holds its companyName, each with its class name. */
    private static List<JSONObject> companies(StubServer server, StubServer.Call call) throws Exception {
        List<JSONObject> matched = new ArrayList<JSONObject>();
        JSONArray rows = server.table("companies");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if ((call.param("cityId").isEmpty() || row.optString("cityId").isEmpty() || row.optString("cityId").equals(call.param("cityId")))
                    && row.optString("name").contains(call.param("companyName").trim())) {
                JSONObject type = null;
                JSONArray classes = server.table("agencyClasses");
                for (int j = 0; j < classes.length() && type == null; j++) {
                    JSONObject item = classes.getJSONObject(j);
                    if (item.optString("type").equals("lenderType") && item.optLong("id") == row.optLong("lenderTypeId")) {
                        type = item;
                    }
                }
                matched.add(new JSONObject(row.toString()).put("lenderTypeName", type == null ? "" : type.optString("name")));
            }
        }
        return matched;
    }

    /** Whether an earlier check of this ID card number asked this company. */
    private static boolean checkedBefore(JSONArray checks, String idCard, long companyId) {
        for (int i = 0; i < checks.length(); i++) {
            JSONObject check = checks.optJSONObject(i);
            JSONArray companies = check.optJSONArray("companies");
            for (int j = 0; idCard.equals(check.optString("idCard")) && companies != null && j < companies.length(); j++) {
                if (companies.optJSONObject(j).optLong("companyId") == companyId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Page curPage (from 1) of the rows: {curPage, totalPage, totalCount, list}. */
    private static JSONObject page(StubServer.Call call, List<JSONObject> rows) throws Exception {
        int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
        if (curPage < 1) {
            throw new StubServer.Refused(1, "参数错误：curPage");
        }
        JSONArray list = new JSONArray();
        for (int i = (curPage - 1) * PAGE_SIZE; i < Math.min(rows.size(), curPage * PAGE_SIZE); i++) {
            list.put(rows.get(i));
        }
        return new JSONObject()
                .put("curPage", curPage)
                .put("totalPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)
                .put("totalCount", rows.size())
                .put("list", list);
    }
}
