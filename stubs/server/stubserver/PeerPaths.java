/*
 * Part of the stand-in backend (see StubServer): peer exchange (cooperation and recruitment messages).
 * The store's "messages" table holds every message: type 0 a system notice, 1 a cooperation, 2 a
 * recruitment; userId is the agent who published it, status 0 under review, 1 published, 2 refused.
 * The app publishes through the count-today paths: a call that carries the form stores the message first.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PeerPaths {

    private static final int PAGE_SIZE = 10;

    /** Days a published message stays up (its endDate). */
    private static final long DAYS_UP = 30;

    static void register(StubServer server) {
        // 今日已发布的求合作条数；带着表单时先发布这条求合作
        server.put("/do/message/countTodayCooperation", call -> countToday(server, call, 1));
        // 今日已发布的招聘条数；带着表单时先发布这条招聘
        server.put("/do/message/countTodayJob", call -> countToday(server, call, 2));

        // 消息列表：已发布的，可按类型和城市筛选，新的在前，按curPage分页；每行是摘要
        server.put("/do/message/paginated", call -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject row : newestFirst(server)) {
                if (row.optInt("status") != 1
                        || (!call.param("type").isEmpty() && row.optInt("type") != call.number("type"))
                        || (!call.param("cityId").isEmpty() && row.has("cityId") && !call.param("cityId").equals(row.optString("cityId")))) {
                    continue;
                }
                rows.add(summary(row));
            }
            return page(call, rows);
        });

        // 我发布的求合作、招聘：登录经纪人自己的，新的在前，按curPage分页
        server.put("/do/message/cooperation-paginated", call -> page(call, own(server, call, 1)));
        server.put("/do/message/job-paginated", call -> page(call, own(server, call, 2)));

        // 详情：按id取该类型的一条
        server.put("/do/message/systemDetail", call -> detail(server, call, 0));
        server.put("/do/message/cooperationDetail", call -> detail(server, call, 1));
        server.put("/do/message/jobDetail", call -> detail(server, call, 2));
    }

    private static Object countToday(StubServer server, StubServer.Call call, int type) throws Exception {
        JSONObject user = call.requireUser();
        JSONObject reply = new JSONObject();
        if (!call.params.isEmpty()) {
            reply.put("id", publish(server, call, user, type));
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int count = 0;
        for (JSONObject row : rows(server)) {
            if (row.optInt("type") == type && user.optString("id").equals(row.optString("userId"))
                    && row.optString("createDate").startsWith(today)) {
                count++;
            }
        }
        return reply.put("count", count);
    }

    /** Checks the form and stores the message as published; returns its id. */
    private static long publish(StubServer server, StubServer.Call call, JSONObject user, int type) throws Exception {
        String[] required = type == 1
                ? new String[]{"rebateDesc", "require", "cityId", "contact", "mobile", "companyName"}
                : new String[]{"title", "count", "cityId", "require", "salary", "contact", "mobile", "companyName"};
        for (String field : required) {
            if (call.param(field).trim().isEmpty()) {
                throw new StubServer.Refused(1, "信息不完整");
            }
        }
        if (!call.param("mobile").matches("\\d{11}")) {
            throw new StubServer.Refused(1, "手机号位数有误");
        }
        JSONObject city = server.find("cities", "id", call.param("cityId"));
        String cityName = city != null ? city.optString("name") : call.param("cityName");
        if (cityName.isEmpty()) {
            throw new StubServer.Refused(1, "请选择工作地点");
        }
        long id = server.newId();
        Date now = new Date();
        JSONObject row = new JSONObject()
                .put("id", id)
                .put("type", type)
                .put("userId", user.opt("id"))
                .put("require", call.param("require"))
                .put("cityId", call.param("cityId"))
                .put("cityName", cityName)
                .put("contact", call.param("contact"))
                .put("mobile", call.param("mobile"))
                .put("companyName", call.param("companyName"))
                .put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
                .put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now.getTime() + DAYS_UP * 24 * 3600 * 1000)))
                .put("status", 1)
                .put("errorMessage", "");
        if (type == 1) {
            long loanType = call.number("cooperationType");
            if (loanType < 0) {
                throw new StubServer.Refused(1, "参数错误：cooperationType");
            }
            row.put("cooperationType", loanType)
                    .put("rebateDesc", call.param("rebateDesc"))
                    .put("remark", call.param("remark"));
        } else {
            long count = call.number("count");
            if (count <= 0) {
                throw new StubServer.Refused(1, "招聘人数有误");
            }
            row.put("title", call.param("title"))
                    .put("count", count)
                    .put("salary", call.param("salary"));
        }
        server.table("messages").put(row);
        return id;
    }

    private static List<JSONObject> rows(StubServer server) {
        JSONArray table = server.table("messages");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < table.length(); i++) {
            rows.add(table.optJSONObject(i));
        }
        return rows;
    }

    private static List<JSONObject> newestFirst(StubServer server) {
        List<JSONObject> rows = rows(server);
        rows.sort((a, b) -> {
            int byDate = b.optString("createDate").compareTo(a.optString("createDate"));
            return byDate != 0 ? byDate : Long.compare(b.optLong("id"), a.optLong("id"));
        });
        return rows;
    }

    private static List<JSONObject> own(StubServer server, StubServer.Call call, int type) throws Exception {
        String userId = call.requireUser().optString("id");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : newestFirst(server)) {
            if (row.optInt("type") == type && userId.equals(row.optString("userId"))) {
                rows.add(StubServer.without(row, "userId"));
            }
        }
        return rows;
    }

    /** A list row: cooperations show their company and rebate, recruitments their title and salary. */
    private static JSONObject summary(JSONObject row) throws Exception {
        int type = row.optInt("type");
        return new JSONObject()
                .put("id", row.opt("id"))
                .put("type", type)
                .put("title", row.optString(type == 1 ? "companyName" : "title"))
                .put("content", row.optString(type == 1 ? "rebateDesc" : type == 2 ? "salary" : "content"))
                .put("cityName", row.optString("cityName"))
                .put("createDate", row.optString("createDate"));
    }

    private static JSONObject page(StubServer.Call call, List<JSONObject> rows) throws Exception {
        long curPage = call.param("curPage").isEmpty() ? 1 : call.number("curPage");
        int totalPages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray list = new JSONArray();
        for (long i = (curPage - 1) * PAGE_SIZE; i >= 0 && i < rows.size() && i < curPage * PAGE_SIZE; i++) {
            list.put(rows.get((int) i));
        }
        return new JSONObject().put("curPage", curPage).put("totalPages", totalPages).put("list", list);
    }

    private static Object detail(StubServer server, StubServer.Call call, int type) throws Exception {
        JSONObject row = server.find("messages", "id", call.number("id"));
        if (row == null || row.optInt("type") != type) {
            throw new StubServer.Refused(1, "信息不存在");
        }
        return StubServer.without(row, "userId");
    }
}
