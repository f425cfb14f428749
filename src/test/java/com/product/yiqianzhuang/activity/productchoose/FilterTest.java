/*
 * Checks that the filter screen saves its choices to the client_filter preferences and shows them
 * again on a new screen, until the reset button clears them. The pick helper opens a condition's
 * option dialog, picks an item by position and confirms it. The test then reads the stored values
 * straight from the preferences.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FilterTest extends AppTest {

    @Test
    public void keepsTheChosenFilterUntilReset() throws Exception {
        FilterActivity screen = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // Product type option 2 is stored as 2 and shown as 房贷. Monthly fee option 4 stores a
        // minimum of 2 and a maximum of -1, shown as 高于2.0%. Handling fee option 3 stores a
        // maximum of 1.5, shown as 1.5%及以下.
        pick(screen, R.id.layout_filter_producttype, 2);
        pick(screen, R.id.layout_filter_monthlyfee, 4);
        pick(screen, R.id.layout_filter_amountfee, 3);
        click(screen, R.id.base_title_btn_right);
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = screen.getSharedPreferences("client_filter", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt(FilterActivity.PRODUCTTYPE, 0));
        assertEquals(2f, prefs.getFloat(FilterActivity.MONTHLYFEEMIN, 0), 0);
        assertEquals(-1f, prefs.getFloat(FilterActivity.MONTHLYFEEMAX, 0), 0);
        assertEquals(1.5f, prefs.getFloat(FilterActivity.HANDLINGFEEMAX, 0), 0);

        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("房贷", again.producttypeText.getText().toString());
        assertEquals("高于2.0%", again.monthlyFeeText.getText().toString());
        assertEquals("1.5%及以下", again.handlingFeeText.getText().toString());

        click(again, R.id.base_title_btn_right2);
        assertEquals("不限", again.monthlyFeeText.getText().toString());
        // Reset writes -1 back as the monthly minimum, and the label turns to 不限.
        assertEquals(-1f, prefs.getFloat(FilterActivity.MONTHLYFEEMIN, 0), 0);
    }

    /** Opens the condition's option dialog, picks the option and confirms it. */
    private static void pick(FilterActivity screen, int layoutId, int option) {
        click(screen, layoutId);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        options.performItemClick(null, option, option);
        // Asserting the result of performClick makes the helper fail if the confirm button has no
        // listener.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick());
    }
}
