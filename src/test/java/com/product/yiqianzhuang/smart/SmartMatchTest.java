/*
 * Follows a customer's stored labels through the matching screen to the list of matched products
 * and its back-key guard. Two labels are stored for customer 501, and the match screen is started
 * for lenders 3 and 7. Once it reports done, the test advances the main looper two seconds so the
 * delayed steps can run and start the list. The list built from that intent must hold only lender
 * 7 and keep customer 501. Back there opens a dialog, and its positive button is what finishes the
 * screen.
 */
package com.product.yiqianzhuang.smart;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.LenderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmartMatchTest extends AppTest {

    /** Of the chosen lenders, those whose materials the customer can provide are matched, after the animation, and listed; back there asks before giving them up. */
    @Test
    public void matchesTheLendersWhoseMaterialsTheCustomerHas() throws Exception {
        signIn();
        for (int label : new int[] {111, 112}) {
            server.table("customerLabels").put(new JSONObject().put("customerId", 501).put("labelId", label));
        }
        // TagsTest.customer builds the extras the earlier screens hand on; only lender 7 of the
        // two chosen lenders is expected to survive the match.
        SmartMatchActivity screen = Robolectric.buildActivity(SmartMatchActivity.class, TagsTest.customer(3, 7)).setup().get();
        waitFor(() -> screen.doneFlag);
        // A set doneFlag is not enough on its own: nothing has been started until the delay has
        // passed.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // Advancing the paused main looper by two seconds runs the delayed callbacks that show
        // match_done and start the list screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.match_done).getVisibility());

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The matched lenders arrive as a serializable ArrayList under "data".
        ArrayList matched = (ArrayList) next.getSerializableExtra("data");
        assertEquals(1, matched.size());
        assertEquals(7, ((LenderInfo) matched.get(0)).getLenderId());
        ProductSmartListActivity list = Robolectric.buildActivity(ProductSmartListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.pull_down_list);
        assertEquals("保单贷", ((LenderInfo) rows.getAdapter().getItem(0)).getProductName());
        assertEquals(501, list.getCustomerId());
        // Both the down and the up event are sent, so the activity sees a complete back press.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing()); // back asks first
        // button1 is the dialog's positive button; pressing it is what makes the list finish.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(list.isFinishing());
    }
}
