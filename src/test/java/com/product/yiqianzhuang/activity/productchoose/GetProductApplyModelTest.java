/*
 * Checks the template-mail screen. An address such as agent@example is refused with a toast, and a
 * well-formed one with the checkbox ticked sends the product's two templates in a single mail. The
 * address is then also saved on user 1's record.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Intent;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class GetProductApplyModelTest extends AppTest {

    @Test
    public void sendsTheTemplateToAWellFormedAddressOnly() throws Exception {
        signIn();
        GetProductApplyModelActivity screen = Robolectric.buildActivity(GetProductApplyModelActivity.class,
                new Intent().putExtra("salesmanId", "1").putExtra("lenderId", 401)).setup().get();
        type(screen, R.id.email_et, "agent@example");
        click(screen, R.id.base_title_btn_right);
        assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.email_et, "agent@example.com");
        screen.findViewById(R.id.cb_email).performClick();
        click(screen, R.id.base_title_btn_right);
        waitFor(screen::isFinishing);
        // The sentMails table must hold exactly one row, which shows the refused address sent
        // nothing.
        assertEquals(1, server.table("sentMails").length());
        JSONObject sent = server.table("sentMails").getJSONObject(0);
        assertEquals("agent@example.com", sent.getString("email"));
        assertEquals("[\"恒信薪易贷借款申请表.doc\",\"收入证明.doc\"]", sent.getJSONArray("templates").toString());
        assertEquals("agent@example.com", server.find("users", "id", 1).getString("email"));
    }
}
