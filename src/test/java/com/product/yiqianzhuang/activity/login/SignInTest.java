/*
 * Tests signing in, resetting a forgotten password with an SMS code, and what restored screens do.
 * Sign-in runs against the test server: a missing password is refused with a toast, a wrong one is
 * refused by the server, and the right one stores a session cookie and the account name. The reset
 * test reads the code the server stored for the phone, so it can first send one that is surely
 * wrong. The restore test expects a restored reset screen, and a restored host of a base fragment,
 * to start sign-in and finish.
 */
package com.product.yiqianzhuang.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.fragment.BaseFragment;
import com.product.yiqianzhuang.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Test
    public void signInRefusesEmptyFieldAndWrongPasswordThenSucceeds() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userName_et, "13800000000");
        click(login, R.id.login_btn);
        // An empty password is refused with a toast, and no session cookie is set.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.getInstance(login).getCookie());

        type(login, R.id.password_et, "wrong1");
        click(login, R.id.login_btn);
        // The wrong password goes to the server, so the test waits for the toast; the screen stays
        // open.
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // The session is kept as the server's JSESSIONID cookie value.
        assertTrue(UserSession.getInstance(login).getCookie().startsWith("JSESSIONID="));
        android.content.SharedPreferences prefs = login.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        assertEquals("13800000000", prefs.getString("userName", ""));
        // the account is remembered, the password is neither kept nor read back (one kept earlier is dropped)
        assertFalse(prefs.contains("password"));
        // A password written by hand into the same preferences is not shown by the next login
        // screen and is removed.
        prefs.edit().putString("password", "123456").commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", again.userNameEdit.getText().toString());
        assertEquals("", again.passwordEdit.getText().toString());
        assertFalse(prefs.contains("password"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.userName_et, "13800000000");
        click(forget, R.id.get_check_code_btn);
        waitForToast("验证码已发送");
        Button getCode = (Button) forget.findViewById(R.id.get_check_code_btn);
        assertFalse(getCode.isEnabled());
        // Once the code is sent, the button is disabled and shows a countdown label.
        assertEquals("59秒后重新获取", getCode.getText().toString());

        // Picks whichever of two six-digit values differs from the real code, so this attempt is
        // always wrong.
        type(forget, R.id.check_code_et, "000000".equals(code()) ? "111111" : "000000");
        type(forget, R.id.password_et, "newpass1");
        type(forget, R.id.comfirm_password_et, "newpass1");
        // Submit is the title bar's right button, not a view in the form.
        forget.getRightButton().performClick();
        waitForToast("验证码错误");

        type(forget, R.id.check_code_et, code());
        forget.getRightButton().performClick();
        waitForToast("密码修改成功，请重新登录");
        assertTrue(forget.isFinishing());
        // The server's user record now holds the new password.
        assertEquals("newpass1", server.find("users", "mobile", "13800000000").getString("password"));
    }

    @Test
    public void restoredScreensSendTheUserToSignIn() {
        Bundle saved = new Bundle();
        ActivityController<ForgetPasswordActivity> first = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        // State is saved from a live screen, and a fresh screen is then built from that bundle.
        first.saveInstanceState(saved);
        ForgetPasswordActivity restored = Robolectric.buildActivity(ForgetPasswordActivity.class).setup(saved).get();
        assertEquals(LoginActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restored.isFinishing());

        Bundle fragmentSaved = new Bundle();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A bare BaseFragment in a plain FragmentActivity, so the redirect to sign-in comes from
        // the fragment itself.
        host.get().getSupportFragmentManager().beginTransaction().add(new BaseFragment(), "base").commit();
        // Runs the commit at once so the fragment is included in the saved state.
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.saveInstanceState(fragmentSaved);
        FragmentActivity restoredHost = Robolectric.buildActivity(FragmentActivity.class).setup(fragmentSaved).get();
        assertEquals(LoginActivity.class.getName(), shadowOf(restoredHost).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restoredHost.isFinishing());
    }

    private String code() throws Exception {
        // Reads the code the server stored in its sms table for the test phone number.
        return server.find("sms", "mobile", "13800000000").optString("code");
    }
}
