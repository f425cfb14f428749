/*
 * Covers the help centre. One test taps its two entries and checks which screen each one starts.
 * It then builds the novice guide from the started intent, taps its fourth row and follows the
 * page URL that row hands on to the test server. The other test loads the events list and reads
 * the first event's title. Each follow-on screen is built from the intent the previous screen
 * started, so the chain follows the app's own navigation.
 */
package com.product.yiqianzhuang.activity.personalcenter;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.HelpCenterActivity;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.NoviceGuidanceActivity;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.WonderfulEventsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HelpCenterTest extends AppTest {

    @Test
    public void helpCentreOpensTheNoviceGuideWhosePagesOpenTheirHelpPage() throws Exception {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        click(help, R.id.layout_helpcenter_wonderfulevents);
        // getNextStartedActivity takes the queued intent off the queue, so the next read returns
        // the intent from the following click.
        assertEquals(WonderfulEventsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        click(help, R.id.layout_helpcenter_newguidelines);
        Intent guide = shadowOf(help).getNextStartedActivity();
        assertEquals(NoviceGuidanceActivity.class.getName(), guide.getComponent().getClassName());

        NoviceGuidanceActivity screen = Robolectric.buildActivity(NoviceGuidanceActivity.class, guide).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_noviceguidance);
        // Position 3 is the fourth guide row. Its page must carry the title 金币 and a URL under the
        // server's /help/app path.
        list.performItemClick(null, 3, 3);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("金币", page.getStringExtra("title"));
        assertEquals(server.url() + "/help/app/gold.html", page.getStringExtra("url"));
        // Opening the URL shows that the server really serves the page with status 200, not only
        // that the string looks right.
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(page.getStringExtra("url")).openConnection();
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void wonderfulEventsListTheServersEvents() throws Exception {
        WonderfulEventsActivity screen = Robolectric.buildActivity(WonderfulEventsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.wonderfulevents_pulldownview);
        // The events arrive from the server, so the test polls until an adapter is set before it
        // counts rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("新用户注册送金币", ((TextView) row.findViewById(R.id.event_title_tv)).getText().toString());
    }
}
