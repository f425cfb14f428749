/*
 * Checks that the guide activity uses the "resid" extra as the background of its layout and
 * finishes when that layout is tapped.
 */
package com.product.yiqianzhuang.widget;

import android.content.Intent;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

public class GuideViewTest extends AppTest {

    @Test
    public void guidePageShowsItsPictureAndClosesOnATap() {
        GuideView guide = Robolectric.buildActivity(GuideView.class,
                new Intent().putExtra("resid", R.drawable.icon_close)).setup().get();
        // getCreatedFromResId reports which resource the background was built from, so it must
        // equal the id that was passed in.
        assertEquals(R.drawable.icon_close,
                shadowOf(guide.findViewById(R.id.layout_guide).getBackground()).getCreatedFromResId());
        click(guide, R.id.layout_guide);
        assertTrue(guide.isFinishing());
    }
}
