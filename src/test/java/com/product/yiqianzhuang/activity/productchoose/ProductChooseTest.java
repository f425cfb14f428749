/*
 * Checks the product-choice screen. It lists the products passed in a Customer2 extra, checks the
 * row whose type equals the "choicedId" extra, and finishes on a single click with that row's type
 * and name as its result.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.Customer2;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductChooseTest extends AppTest {

    @Test
    public void marksTheChosenProductAndReturnsTheOnePicked() throws Exception {
        Customer2 data = new Customer2();
        // The three arrays are read in parallel by index: entry 1 is 恒信车主贷, type 402, count 24.
        data.setProductNames(new String[] {"恒信薪易贷", "恒信车主贷"});
        data.setProductTypes(new int[] {401, 402});
        data.setProductCounts(new int[] {36, 24});
        ProductChooseActivity screen = Robolectric.buildActivity(ProductChooseActivity.class,
                new Intent().putExtra("productdata", data).putExtra("choicedId", 402)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        CheckedTextView first = (CheckedTextView) list.getAdapter().getView(0, null, list);
        CheckedTextView second = (CheckedTextView) list.getAdapter().getView(1, null, list);
        // Each row joins the name, two spaces, then 期限, the count and 个月; 24 comes from
        // productCounts[1].
        assertEquals("恒信车主贷  期限24个月", second.getText().toString());
        // Only the row whose type matches choicedId 402 starts checked.
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());

        // One click both chooses and closes the screen; there is no confirm step.
        assertTrue(first.performClick());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // lenderid carries the type of the clicked row, 401 from productTypes[0], and lendername
        // carries its name.
        assertEquals(401, shadowOf(screen).getResultIntent().getIntExtra("lenderid", -1));
        assertEquals("恒信薪易贷", shadowOf(screen).getResultIntent().getStringExtra("lendername"));
    }
}
