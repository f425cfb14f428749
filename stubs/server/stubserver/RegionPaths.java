/*
 * Part of the stand-in backend (see StubServer): the province, city and district lists.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class RegionPaths {

    static void register(StubServer server) {
        // 省市区列表：没有parentId（或为空）时是各省，否则是该id下一级的城市或区县。
        // The "cities" table holds all three levels; a province's parentId is 0.
        server.put("/do/common/query-cities", call -> {
            String parentId = call.param("parentId").trim();
            if (parentId.isEmpty()) {
                parentId = "0";
            }
            JSONArray rows = server.table("cities");
            JSONArray datas = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (parentId.equals(String.valueOf(row.opt("parentId")))) {
                    datas.put(row);
                }
            }
            return datas;
        });
    }
}
