package com.product.yiqianzhuang.smart;

import android.os.Looper;

import com.product.yiqianzhuang.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WheelViewTest extends AppTest {

    /** A wheel at its first item, dragged more than half an item toward the next and let go, settles on the next item. */
    @Test
    public void dragPastHalfAnItemSettlesOnTheNext() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new WheelView.WheelAdapter() {
            public int getItemsCount() { return 3; }
            public String getItem(int index) { return "第" + index + "项"; }
            public int getMaximumLength() { return 0; }
        });
        wheel.layout(0, 0, 200, 250);
        wheel.scrollOffset = -wheel.getItemHeight() * 2 / 3; // where the drag left it
        wheel.finishScrolling(); // as the finger lifts
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wheel.getCurrentItem());
    }
}
