/*
 * Runs registration end to end against the test server. The city field is filled from the server's
 * lookup of the client's location. The first page checks the password mix before it moves on. The
 * SMS code is read from the server's records, and submitting shows a message dialog. That dialog's
 * positive button opens agency certification with the entered agency and city, and finishes
 * registration.
 */
package com.product.yiqianzhuang.activity.login.register;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.login.AgenciesCertifiedActivity;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    @Test
    public void registersAnAgentWithTheSmsCodeAndOffersCertification() throws Exception {
        RegisterActivitys register = Robolectric.buildActivity(RegisterActivitys.class).setup().get();
        TextView city = (TextView) register.findViewById(R.id.register_city_et);
        // The city is filled asynchronously at start; the form is filled only after it appears.
        waitFor(() -> city.getText().length() > 0);

        type(register, R.id.register_phone_et, "13912345678");
        type(register, R.id.register_password_et, "abcdef");
        type(register, R.id.register_password_second_et, "abcdef");
        click(register, R.id.next_btn);
        // A password of letters only is refused; it needs both digits and letters.
        assertEquals("密码必须为数字和字母组合", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_password_et, "abc123");
        type(register, R.id.register_password_second_et, "abc123");
        click(register, R.id.next_btn);
        // Valid input shows the second page in the same activity.
        assertTrue(register.findViewById(R.id.layout_second).isShown());

        click(register, R.id.sendSMS_btn);
        waitForToast("验证码已发送");
        // The code is read from the server's sms table for this number.
        type(register, R.id.register_passcode_et, server.find("sms", "mobile", "13912345678").getString("code"));
        type(register, R.id.register_username_et, "李四");
        type(register, R.id.register_company_et, "平安银行");
        click(register, R.id.commit_btn);
        // The request's progress dialog shows first; wait for the registration's own dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());

        JSONObject user = server.find("users", "mobile", "13912345678");
        assertEquals("李四", user.getString("name"));
        assertEquals("abc123", user.getString("password"));
        // The stored city is the one the server resolved for the local address 127.0.0.1.
        assertEquals(server.find("positions", "ip", "127.0.0.1").getString("cityId"), user.getString("cityId"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Positive button of the registration's dialog.
        dialog.findViewById(android.R.id.button1).performClick();
        Intent certify = shadowOf(register).getNextStartedActivity();
        assertEquals(AgenciesCertifiedActivity.class.getName(), certify.getComponent().getClassName());
        assertEquals("平安银行", certify.getStringExtra("agency"));
        // The city handed on is the text the field showed, not an id.
        assertEquals(city.getText().toString(), certify.getStringExtra("city"));
        assertTrue(register.isFinishing());
    }
}
