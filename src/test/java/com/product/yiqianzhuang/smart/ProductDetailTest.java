/*
 * Checks the product-detail screen in two modes, chosen by the "flag" extra: 1 shows a single
 * lender's product and 4 shows the combined material list for a customer. Each mode loads an
 * address into its web view; page fetches that address itself, and the test searches the returned
 * HTML. In list mode the lenders arrive as Base64-encoded JSON in "str". A label stored for the
 * customer decides which material is marked as already provided, and the copy button puts a link
 * on the clipboard.
 */
package com.product.yiqianzhuang.smart;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailTest extends AppTest {

    /** The page the screen loads, fetched as the web view would (it drops line breaks from an address). */
    private static String page(ProductDetailActivity screen) throws Exception {
        // getLastLoadedUrl returns the last address passed to the web view. Every whitespace
        // character is stripped before the stream opens, not only line breaks, and the bytes are
        // decoded as UTF-8.
        String url = shadowOf((WebView) screen.findViewById(R.id.wv_productdetail)).getLastLoadedUrl();
        return new String(new URL(url.replaceAll("\\s", "")).openStream().readAllBytes(), "UTF-8");
    }

    /** A lender's page shows its product and materials; the material list of an order's lenders marks what the customer has and can be copied. */
    @Test
    public void showsALendersProductAndAMaterialList() throws Exception {
        // flag 1 with lenderId 3 selects the single-product view. Its title and the hidden rebate
        // line are checked before the page itself.
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("flag", 1).putExtra("lenderId", 3)).setup().get();
        assertEquals("产品详情", ((Button) product.findViewById(R.id.base_title_btn_mid)).getText().toString());
        assertEquals(View.GONE, product.findViewById(R.id.tv_rebate).getVisibility());
        String detail = page(product);
        assertTrue(detail, detail.contains("房屋抵押贷") && detail.contains("所需材料：身份证、户口本、房产证"));

        // Storing label 111 for customer 501 is what makes 身份证 show as 已提供 in the list below,
        // while 户口本 stays unmarked.
        server.table("customerLabels").put(new JSONObject().put("customerId", 501).put("labelId", 111));
        // Base64.DEFAULT ends its output with a line break, which is one reason page strips
        // whitespace from the address.
        String lenders = Base64.encodeToString("[{\"lenderId\":7,\"lenderName\":\"平安普惠\"}]".getBytes(), Base64.DEFAULT);
        ProductDetailActivity list = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("flag", 4)
                .putExtra("str", lenders).putExtra("customerId", 501L)).setup().get();
        // List mode changes the title and hides the bottom bar.
        assertEquals("全部材料清单", ((Button) list.findViewById(R.id.base_title_btn_mid)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.layout_bottombar).getVisibility());
        String materials = page(list);
        assertTrue(materials, materials.contains("<li>身份证（已提供）</li><li>户口本</li>"));
        // Only the path and the c=501 parameter of the copied link are checked; whatever follows
        // l= is left unchecked.
        click(list, R.id.layout_copy);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/salesman/wapPay/materialList.html?c=501&l="));
    }
}
