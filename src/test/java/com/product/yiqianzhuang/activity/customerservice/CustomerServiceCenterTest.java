/*
 * Builds the customer service centre and checks that its grid offers four entries. It then taps
 * the call row, confirms the dialog, and expects a dial intent for the service number.
 */
package com.product.yiqianzhuang.activity.customerservice;

import android.content.Intent;
import android.widget.GridView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomerServiceCenterTest extends AppTest {

    @Test
    public void entriesAndTheCallDialogDialsTheServiceNumber() throws Exception {
        CustomerServiceCenterActivity screen = Robolectric.buildActivity(CustomerServiceCenterActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview_customerservicecenter);
        assertEquals(4, grid.getAdapter().getCount());

        click(screen, R.id.layout_customerservicecenter_call);
        // android.R.id.button1 is the latest dialog's positive button; the dial intent is looked
        // for only after this press.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000-000-000", dial.getDataString());
    }
}
