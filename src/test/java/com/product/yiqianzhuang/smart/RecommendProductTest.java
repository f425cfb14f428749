/*
 * Runs the recommendation screen from a map of qualification values and checks what happens when
 * products are chosen and confirmed. The map and the separate customer extras mirror what the
 * qualification screen hands on. The list loads asynchronously, and a first confirm with nothing
 * chosen is refused. Confirming after two rows are picked writes a check-number request that lists
 * the chosen companies, then starts the tag screen with the chosen lender ids and the customer id.
 */
package com.product.yiqianzhuang.smart;

import android.content.Intent;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecommendProductTest extends AppTest {

    /** Products recommended for the qualifications; the chosen ones get a check-number request each, then their materials are asked for. */
    @Test
    public void requestsCheckNumbersForTheChosenProducts() throws Exception {
        signIn();
        // A raw HashMap is used because the extra only needs to be Serializable. Its values mix
        // String and Integer; expectedLoanAmount is a string here, while the amount extra is a
        // double.
        HashMap params = new HashMap();
        params.put("customerName", "张三");
        params.put("idCard", "11010519491231002X");
        params.put("expectedLoanAmount", "200000");
        params.put("customerType", 1);
        params.put("houseProperty", 1);
        params.put("carProperty", 2);
        Intent start = new Intent().putExtra("params", params).putExtra("customerName", "张三")
                .putExtra("idCard", "11010519491231002X").putExtra("amount", 200000.0).putExtra("clientType", 1);
        RecommendProductActivity screen = Robolectric.buildActivity(RecommendProductActivity.class, start).setup().get();
        waitFor(() -> screen.adapter != null);
        ListView list = screen.findViewById(R.id.pull_down_list);
        // Three products come back for these values. Rows 0 and 2 are the ones picked below.
        assertEquals(3, screen.productList.size());

        click(screen, R.id.recommend);
        waitForToast("请选择产品");
        // getView with a null convertView builds a fresh row, and clicking it toggles that
        // product's choice. Rows 0 and 2 lead to companies 204 and 206 and to lender ids 3 and 4.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        click(screen, R.id.recommend);
        // peek waits without consuming the start, so getNextStartedActivity below still finds it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        JSONArray requests = server.table("checkNumbers");
        // The newest request is the last entry in the table, and its companies follow the order of
        // the picked rows.
        JSONArray companies = requests.getJSONObject(requests.length() - 1).getJSONArray("companies");
        assertEquals("张三", requests.getJSONObject(requests.length() - 1).getString("customerName"));
        assertEquals(204, companies.getJSONObject(0).getInt("companyId"));
        assertEquals(206, companies.getJSONObject(1).getInt("companyId"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewSetTagActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(3, 4), next.getIntegerArrayListExtra("choiceIds"));
        // The start intent carried no customerId, so the value 501 has to come from what the
        // screen got back for this customer.
        assertEquals(501, next.getLongExtra("customerId", 0));
    }
}
