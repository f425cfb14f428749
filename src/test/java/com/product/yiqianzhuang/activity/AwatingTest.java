/*
 * Starts the waiting screen with a title extra, checks that the middle title button shows that
 * title, and checks that the left title button finishes the activity.
 */
package com.product.yiqianzhuang.activity;

import android.content.Intent;
import android.widget.Button;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AwatingTest extends AppTest {

    /** The waiting screen shows the caller's title and goes back. */
    @Test
    public void waitingScreenShowsTheTitleAndGoesBack() throws Exception {
        Intent start = new Intent().putExtra("title", "我的业绩");
        AwatingActivity screen = Robolectric.buildActivity(AwatingActivity.class, start).setup().get();
        assertEquals("我的业绩", ((Button) screen.findViewById(R.id.base_title_btn_mid)).getText().toString());
        // Tapping the left button only begins finishing the activity, so the check is isFinishing
        // rather than the activity being destroyed.
        click(screen, R.id.base_title_btn_left);
        assertTrue(screen.isFinishing());
    }
}
