/*
 * Covers the two certification forms a signed-in user fills in: personal details and agency
 * details. Each test signs in, starts the screen with prefilled extras, and submits once to get
 * the validation toast. It then corrects the input, submits again and waits for the server's
 * reply. Finally it checks the result code handed back and the user record stored on the test
 * server.
 */
package com.product.yiqianzhuang.activity.login;

import android.content.Intent;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.CityModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CertificationTest extends AppTest {

    @Test
    public void personalMessageIsCheckedStoredAndHandedBack() throws Exception {
        signIn();
        // The form refuses the prefilled number; the one typed below differs only in its last
        // character, X, and is accepted.
        Intent start = new Intent().putExtra("realName", "张三").putExtra("identityCard", "110105194912310021");
        PersonalMsgActivity screen = Robolectric.buildActivity(PersonalMsgActivity.class, start).setup().get();
        click(screen, R.id.complete_btn);
        assertEquals("身份证号格式不对", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.identityCard_et, "11010519491231002X");
        click(screen, R.id.complete_btn);
        // Submission is asynchronous, so the test waits for the success toast before reading the
        // result.
        waitForToast("提交成功，请等待审核");
        // 111 is the personal form's result code; the agency form below returns 112.
        assertEquals(111, shadowOf(screen).getResultCode());
        assertEquals("11010519491231002X", shadowOf(screen).getResultIntent().getStringExtra("idcardNumber"));
        JSONObject info = server.find("users", "mobile", "13800000000");
        assertEquals("张三", info.getString("realName"));
        // auditStatus 1 is what the server stores after this submission.
        assertEquals(1, info.getInt("auditStatus"));
    }

    @Test
    public void agencyCertificationStoresTheChosenCity() throws Exception {
        signIn();
        Intent start = new Intent().putExtra("name", "张三").putExtra("agency", "平安银行");
        AgenciesCertifiedActivity screen = Robolectric.buildActivity(AgenciesCertifiedActivity.class, start).setup().get();
        click(screen, R.id.complete_btn);
        assertEquals("城市不能为空", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.distrinct_layout);
        // Tapping the district row starts a picker for a result; its reply is faked below instead
        // of running the picker.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        CityModel city = new CityModel();
        city.setId("2");
        city.setName("上海");
        // The reply carries a CityModel under cityModel with code 101; the form shows its name and
        // later submits its id.
        shadowOf(screen).receiveResult(pick, 101, new Intent().putExtra("cityModel", city));
        assertEquals("上海", ((android.widget.TextView) screen.findViewById(R.id.distrinct_et)).getText().toString());

        click(screen, R.id.complete_btn);
        waitForToast("提交成功，请等待审核");
        assertEquals(112, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        JSONObject info = server.find("users", "mobile", "13800000000");
        assertEquals("平安银行", info.getString("agency"));
        // The stored cityId is the model's id "2", not its name.
        assertEquals("2", info.getString("cityId"));
        assertEquals(1, info.getInt("authorizedStatus"));
    }
}
