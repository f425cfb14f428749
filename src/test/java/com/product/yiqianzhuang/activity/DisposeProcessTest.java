/*
 * Opens the process screen with curProcess 2 and checks that the six-step list colors each step
 * title by its position relative to that index. Steps before the current one use process_done, the
 * current one uses orange and the next uses process_todo. The test then opens the right title
 * button's menu, a popup whose content is a two-entry list starting with 客服.
 */
package com.product.yiqianzhuang.activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DisposeProcessTest extends AppTest {

    /** The six steps are listed with the order's current one (handed in by the caller) marked; the title menu offers 客服 and 首页. */
    @Test
    public void stepsMarkTheOrdersCurrentStep() throws Exception {
        Intent start = new Intent().putExtra("curProcess", 2);
        DisposeProcessActivity screen = Robolectric.buildActivity(DisposeProcessActivity.class, start).setup().get();
        ListView list = screen.findViewById(R.id.lv_disposeprocess);
        ListAdapter steps = list.getAdapter();
        assertEquals(6, steps.getCount());
        // With curProcess 2, indices 0 and 1 are done, index 2 is current and index 3 is the first
        // step still to do; only the first four of the six rows are checked.
        int[] colors = {R.color.process_done, R.color.process_done, R.color.orange, R.color.process_todo};
        for (int i = 0; i < colors.length; i++) {
            TextView title = steps.getView(i, null, list).findViewById(R.id.process_step_title);
            // Colors are compared as resolved color values, not as resource ids.
            assertEquals(screen.getResources().getColor(colors[i]), title.getCurrentTextColor());
        }
        TextView current = steps.getView(2, null, list).findViewById(R.id.process_step_title);
        assertEquals("机构批款", current.getText().toString());

        click(screen, R.id.base_title_btn_right);
        // The most recent popup window shown in the app is taken to be the menu that the click
        // opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = (ListView) menu.getContentView();
        assertEquals("客服", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.process_menu_name)).getText().toString());
        assertEquals(2, items.getAdapter().getCount());
    }
}
