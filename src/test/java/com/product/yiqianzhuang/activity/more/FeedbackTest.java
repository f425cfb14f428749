/*
 * Drives the feedback screen in a signed-in session. A whitespace-only message is refused with a
 * toast and nothing reaches the server's feedback table. A real message is then sent, the screen
 * finishes, and the stored row holds the text and the agent's id.
 */
package com.product.yiqianzhuang.activity.more;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTest {

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        signIn();
        FeedbackAcitivity screen = Robolectric.buildActivity(FeedbackAcitivity.class).setup().get();
        // The input is only spaces, so the refusal shows the emptiness check ignores whitespace
        // and does not just test for an empty field.
        type(screen, R.id.feedback_messege_et, "  ");
        click(screen, R.id.base_title_btn_right);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.table("feedback").length());

        type(screen, R.id.feedback_messege_et, "希望增加夜间模式");
        click(screen, R.id.base_title_btn_right);
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(screen.isFinishing());
        JSONObject stored = server.table("feedback").getJSONObject(0);
        assertEquals("希望增加夜间模式", stored.getString("content"));
        // Salesman id 1 is the same users row that PersonalInfoTest reads as the signed-in agent.
        assertEquals(1, stored.getInt("salesmanId"));
    }
}
