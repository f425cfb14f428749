/*
 * Checks the about screen's three actions. The call row dials whatever number the screen shows.
 * The function row opens a web page screen that loads its page from the test server. The help row
 * opens the help centre.
 */
package com.product.yiqianzhuang.activity.more;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.HelpCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTest {

    @Test
    public void aboutDialsTheShownNumberAndOpensFunctionAndHelp() throws Exception {
        AboutAcitivity about = Robolectric.buildActivity(AboutAcitivity.class).setup().get();
        // The number is read from the screen, so the check follows whatever number the layout
        // holds.
        String phone = ((TextView) about.findViewById(R.id.about_tv_phone)).getText().toString();
        click(about, R.id.about_tv_call);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());

        click(about, R.id.about_tv_function);
        Intent function = shadowOf(about).getNextStartedActivity();
        assertEquals(FunctionActivity.class.getName(), function.getComponent().getClassName());
        // Building the page from the started intent checks the title and page it receives.
        FunctionActivity page = Robolectric.buildActivity(FunctionActivity.class, function).setup().get();
        assertEquals("功能介绍", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The page address is built on the server's base URL, so it points at the test server.
        assertEquals(server.url() + "/salesman/wapPay/function.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        click(about, R.id.about_tv_help);
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
