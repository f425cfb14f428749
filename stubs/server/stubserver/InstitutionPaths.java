/*
 * Part of the stand-in backend (see StubServer): institutions, lenders, products, company news and templates.
 * Tables: "institutions" (lending institutions; signed 1 for those the agents may send orders to),
 * "lenders" (an institution's loan products in one city; the app calls a product a lender: class 1
 * 信用贷, 2 房贷, 3 车贷; clientType 0 个人/企业, 1 个人, 2 企业; rates in % a month, amounts in 万元,
 * terms in months; labels: the ids of the first-level "labels" rows, the materials the customer must bring), "companyNews" (an institution's news),
 * "templates" (application templates of a lender) and "sentMails" (templates "sent" to an e-mail
 * address: no mail can be sent here, so each sending is recorded).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class InstitutionPaths {

    static void register(StubServer server) {
        // 签约机构：已签约、在该城市（cityId给出时）有产品的机构，带产品数；按curPage、perPageSize分页
        server.put("/do/salesman/company/signed-company", call -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            JSONArray institutions = server.table("institutions");
            for (int i = 0; i < institutions.length(); i++) {
                JSONObject company = institutions.getJSONObject(i);
                int count = lenders(server, call, company.optInt("id")).size();
                if (company.optInt("signed") == 1 && count > 0) {
                    rows.add(new JSONObject().put("companyId", company.optInt("id"))
                            .put("companyName", company.optString("name")).put("productCount", count));
                }
            }
            return page(call, rows, 10);
        });

        // 签约机构的产品：companyId机构在该城市（cityId给出时）的产品，按curPage、perPageSize分页
        server.put("/do/salesman/lender/signed-lender", call -> {
            JSONObject company = company(server, call);
            if (company.optInt("signed") != 1) {
                throw new StubServer.Refused(1, "该机构未签约");
            }
            return page(call, lenders(server, call, company.optInt("id")), 10);
        });

        // 机构详情：机构的介绍、产品数、动态数，全部产品（products）和按curPage、perPageSize分页的产品（list）
        server.put("/do/salesman/company/partner/company-detail", call -> {
            JSONObject company = company(server, call);
            List<JSONObject> products = lenders(server, call, company.optInt("id"));
            JSONObject detail = page(call, products, 10);
            for (String field : new String[]{"name", "cooperationCount", "companyAdvantage", "productAdvantage",
                    "comment", "creditCost", "selfCredit", "tips"}) {
                detail.put(field, company.opt(field));
            }
            return detail.put("companyId", company.optInt("id"))
                    .put("logoUrl", company.optString("logoUrl"))
                    .put("productCount", products.size())
                    .put("newsCount", news(server, company.optInt("id")).size())
                    .put("products", new JSONArray(products));
        });

        // 机构动态：companyId机构的动态，新的在前，按curPage分页（每页10条）
        server.put("/do/salesman/companyDynamics/dynamics-paginated",
                call -> page(call, news(server, company(server, call).optInt("id")), 10));

        // 把产品的申请模板发到邮箱：没有邮件可发，记在sentMails里；isReplace为1时把这个邮箱记为经纪人的邮箱
        server.put("/do/salesman/lender/send-template-email", call -> {
            JSONObject user = call.requireUser();
            String email = call.param("email").trim();
            if (!Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email)) {
                throw new StubServer.Refused(1, "邮箱格式不正确");
            }
            JSONObject lender = server.find("lenders", "id", call.number("lenderId"));
            if (lender == null) {
                throw new StubServer.Refused(1, "没有这个产品");
            }
            JSONArray names = new JSONArray();
            JSONArray templates = server.table("templates");
            for (int i = 0; i < templates.length(); i++) {
                if (templates.getJSONObject(i).optInt("lenderId") == lender.optInt("id")) {
                    names.put(templates.getJSONObject(i).optString("name"));
                }
            }
            if (names.length() == 0) {
                throw new StubServer.Refused(1, "该产品暂无申请模板");
            }
            if ("1".equals(call.param("isReplace"))) {
                user.put("email", email);
            }
            server.table("sentMails").put(new JSONObject().put("id", server.newId())
                    .put("salesmanId", user.optLong("id")).put("lenderId", lender.optInt("id"))
                    .put("email", email).put("templates", names).put("sendTime", System.currentTimeMillis()));
            return "";
        });

        // 产品的材料清单页：GET ?lenderId=，列出该产品要客户准备的材料
        server.putRaw("/salesman/wapPay/billOfmaterial.html", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            JSONObject lender;
            List<String> materials;
            synchronized (server) {
                lender = server.find("lenders", "id", query == null ? "" : query.replaceFirst("^.*lenderId=([^&]*).*$", "$1"));
                materials = lender == null ? null : SmartPaths.materialNames(server, lender);
            }
            if (lender == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>材料清单</title></head><body><h3>")
                    .append(lender.optString("name")).append("所需材料</h3><ol>");
            for (String material : materials) {
                html.append("<li>").append(material).append("</li>");
            }
            byte[] body = html.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The institution the call's companyId names, or a refusal. */
    private static JSONObject company(StubServer server, StubServer.Call call) {
        JSONObject company = server.find("institutions", "id", call.number("companyId"));
        if (company == null) {
            throw new StubServer.Refused(1, "没有这个机构");
        }
        return company;
    }

    /** The institution's products in the call's city (any city when it sends none), each with its lenderId. */
    private static List<JSONObject> lenders(StubServer server, StubServer.Call call, int companyId) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray lenders = server.table("lenders");
        for (int i = 0; i < lenders.length(); i++) {
            JSONObject lender = lenders.getJSONObject(i);
            if (lender.optInt("companyId") == companyId
                    && (call.param("cityId").isEmpty() || call.param("cityId").equals(lender.optString("cityId")))) {
                rows.add(StubServer.without(lender, "labels").put("lenderId", lender.optInt("id")));
            }
        }
        return rows;
    }

    /** The institution's news, newest first. */
    private static List<JSONObject> news(StubServer server, int companyId) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray news = server.table("companyNews");
        for (int i = 0; i < news.length(); i++) {
            if (news.getJSONObject(i).optInt("companyId") == companyId) {
                rows.add(news.getJSONObject(i));
            }
        }
        rows.sort((a, b) -> b.optString("publishTime").compareTo(a.optString("publishTime")));
        return rows;
    }

    /** Page curPage (from 1) of the rows, perPageSize (or the given size) to a page. */
    private static JSONObject page(StubServer.Call call, List<JSONObject> rows, int defaultSize) throws Exception {
        int curPage = call.param("curPage").isEmpty() ? 1 : (int) call.number("curPage");
        int size = call.param("perPageSize").isEmpty() ? defaultSize : (int) call.number("perPageSize");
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
