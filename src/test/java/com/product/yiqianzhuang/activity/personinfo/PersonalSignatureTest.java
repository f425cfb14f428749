/*
 * Edits the self-introduction twice through the signature screen, each time opened from an intent
 * carrying the current text, and checks the server's user record after each save. The first save
 * replaces the text and closes with result code 112. The second save clears the field and stores
 * an empty string.
 */
package com.product.yiqianzhuang.activity.personinfo;

import android.content.Intent;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonalSignatureTest extends AppTest {

    /** The self-introduction is stored as typed, and once emptied; the caller is told to read the info again. */
    @Test
    public void signatureIsStoredAndCanBeEmptied() throws Exception {
        signIn();
        PersonalSignatureActivity screen = open("做了五年房贷");
        assertEquals("做了五年房贷", ((TextView) screen.findViewById(R.id.signature_info_et)).getText().toString());
        type(screen, R.id.signature_info_et, "专注房贷和经营贷");
        click(screen, R.id.base_title_btn_right); // 发表
        waitForToast("发表成功");
        waitFor(screen::isFinishing);
        assertEquals(112, shadowOf(screen).getResultCode());
        assertEquals("专注房贷和经营贷", server.find("users", "mobile", "13800000000").getString("myself"));

        screen = open("专注房贷和经营贷");
        type(screen, R.id.signature_info_et, "");
        click(screen, R.id.base_title_btn_right);
        waitFor(screen::isFinishing);
        assertEquals("", server.find("users", "mobile", "13800000000").getString("myself"));
    }

    private static PersonalSignatureActivity open(String signature) {
        // The signature extra fills the edit field in advance, as the first assertion in the test
        // shows.
        Intent start = new Intent().putExtra("signature", signature);
        return Robolectric.buildActivity(PersonalSignatureActivity.class, start).setup().get();
    }
}
