/*
 * Opens the institution detail screen from a CompanyProduct that carries only company and city
 * ids. It waits for the server's details to fill the header, then follows each way out: the
 * cautions screen, the news list and the second product's material list. Each follow-on screen is
 * built from the intent the detail screen started. The material page is also fetched over HTTP to
 * prove it serves the expected items.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.CompanyProduct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyDetailTest extends AppTest {

    @Test
    public void showsAnInstitutionWithItsCautionsNewsAndMaterialList() throws Exception {
        CompanyProduct product = new CompanyProduct();
        product.setCompanyId(301);
        product.setCityId(11901);
        CompanyDetailActivity detail = Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent().putExtra("productchoose", product)).setup().get();
        waitFor(() -> "恒信小额贷款".equals(text(detail, R.id.tv_comapnyname)));
        assertEquals("128", text(detail, R.id.tv_coopercationnum));
        assertEquals("2款产品", text(detail, R.id.tv_productnum));
        assertEquals("征信费用30元", text(detail, R.id.company_credit_cost));
        ListView list = (ListView) detail.findViewById(R.id.pull_down_list);
        // getCount includes header and footer views, so both are subtracted to leave the 2
        // products.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        click(detail, R.id.layout_tips);
        CompanyAttentionActivity cautions = Robolectric.buildActivity(CompanyAttentionActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(text(cautions, R.id.tv_general).contains("近半年征信查询不超过6次"));

        click(detail, R.id.layout_companynews);
        CompanyNewsActivity news = Robolectric.buildActivity(CompanyNewsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView newsList = (ListView) news.findViewById(R.id.pull_down_list);
        // The test reads the news screen's newsList field directly and waits for both items to
        // load.
        waitFor(() -> news.newsList.size() == 2);
        assertEquals("恒信薪易贷额度上调至30万", ((TextView) newsList.getAdapter().getView(0, null, newsList)
                .findViewById(android.R.id.text1)).getText().toString());

        // performClick returns true only when a click listener ran, so this proves the material
        // button on the second product row is wired.
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_product_material).performClick());
        MaterialWebListActivity materials = Robolectric.buildActivity(MaterialWebListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(materials.findViewById(R.id.material_webview).isShown());
        assertFalse(materials.findViewById(R.id.btn_add).isShown());
        // The web view is checked by the last URL it was asked to load. The same URL is then
        // fetched to check the listed materials.
        String url = shadowOf((WebView) materials.findViewById(R.id.material_webview)).getLastLoadedUrl();
        assertEquals(server.url() + "/salesman/wapPay/billOfmaterial.html?lenderId=401", url);
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("<li>银行流水</li><li>工作证明</li>"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
