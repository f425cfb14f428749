/*
 * Tests adding, showing, editing and deleting a bank card. The add form fills the card holder from
 * the agent, takes the bank from the bank chooser's result, and checks the card number. It stores
 * the card in the server's bankCards table and sets result code 1001 on success. The shown-card
 * screen reads a seeded card and opens the same form in edit mode for a result. It reloads when
 * 1001 comes back and deletes the card after a confirm dialog.
 */
package com.product.yiqianzhuang.activity.performance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankCardTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void addingChecksTheFormAndStoresTheCard() throws Exception {
        signIn();
        Intent start = new Intent().putExtra("title", "添加银行卡");
        AddBankCardActivity screen = Robolectric.buildActivity(AddBankCardActivity.class, start).setup().get();
        assertEquals("演示经纪人", text(screen, R.id.tv_bankcarduser));
        click(screen, R.id.tv_bankcard_address);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BankChooseActivity.class.getName(), pick.getComponent().getClassName());
        // The chooser itself is not built; its answer is fed back as RESULT_OK with the bank id,
        // name and logo path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("bankid", 6).putExtra("bankname", "招商银行").putExtra("logourl", "/bank/cmb.png"));
        type(screen, R.id.et_bankcard_branch_address, "广州天河支行");

        click(screen, R.id.btn_bankcard_action);
        // With the number left empty the toast shows at once, while the length check below has to
        // be awaited.
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.tv_bankcardnum_rightfour, "622588");
        click(screen, R.id.btn_bankcard_action);
        // Six digits fall short of 16, so nothing is stored.
        waitForToast("银行卡号有误，应为16到19位数字");
        assertEquals(0, server.table("bankCards").length());

        type(screen, R.id.tv_bankcardnum_rightfour, "6225880212345678");
        // The field groups digits in fours as they are typed, but the stored cardNo has no spaces.
        assertEquals("6225 8802 1234 5678", text(screen, R.id.tv_bankcardnum_rightfour));
        click(screen, R.id.btn_bankcard_action);
        waitForToast("添加成功");
        assertEquals(1001, shadowOf(screen).getResultCode());
        JSONObject card = server.table("bankCards").getJSONObject(0);
        assertEquals("6225880212345678", card.getString("cardNo"));
        assertEquals(6, card.getInt("bankId"));
        assertEquals("演示经纪人", card.getString("cardName"));
        assertEquals("广州天河支行", card.getString("subbranch"));
    }

    @Test
    public void boundCardIsShownEditedAndDeleted() throws Exception {
        signIn();
        // A card is seeded as row 77 with bankId 1, and the screen shows it under that bank's
        // name.
        server.table("bankCards").put(new JSONObject().put("id", 77).put("salesmanId", 1).put("bankId", 1)
                .put("cardName", "演示经纪人").put("cardNo", "6222021234567890123").put("cityId", "11901")
                .put("cityName", "广州市").put("subbranch", "广州天河支行"));
        BankCardActivity screen = Robolectric.buildActivity(BankCardActivity.class,
                new Intent().putExtra("isbind", true)).setup().get();
        waitFor(() -> text(screen, R.id.tv_bankcard_address).equals("工商银行"));
        assertEquals("6222021234567890123", text(screen, R.id.tv_bankcardnum_rightfour));
        assertEquals("广州市", text(screen, R.id.tv_bankcard_city));

        // The right title button opens the add form for a result, carrying the edit title.
        screen.getRightButton().performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddBankCardActivity form = Robolectric.buildActivity(AddBankCardActivity.class, edit).setup().get();
        assertEquals("修改银行卡", text(form, R.id.base_title_btn_mid));
        waitFor(() -> text(form, R.id.et_bankcard_branch_address).equals("广州天河支行"));
        // Nineteen digits group as four blocks of four and a trailing block of three.
        assertEquals("6222 0212 3456 7890 123", text(form, R.id.tv_bankcardnum_rightfour));
        type(form, R.id.et_bankcard_branch_address, "广州越秀支行");
        click(form, R.id.btn_bankcard_action);
        waitFor(form::isFinishing);
        assertEquals(1001, shadowOf(form).getResultCode());
        assertEquals("广州越秀支行", server.find("bankCards", "id", 77).getString("subbranch"));
        // Editing updates row 77 in place rather than adding a second card.
        assertEquals(1, server.table("bankCards").length());

        // The result intent is null, so on code 1001 the screen reloads the card from the server
        // rather than reading data from the result.
        shadowOf(screen).receiveResult(edit, 1001, null);
        waitFor(() -> text(screen, R.id.tv_bankcard_branch_info).equals("广州越秀支行"));

        click(screen, R.id.btn_bankcard_action);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After the confirmed delete, the screen switches to its add-card layout.
        waitFor(() -> screen.findViewById(R.id.layou_mycard_add).getVisibility() == View.VISIBLE);
        assertEquals(0, server.table("bankCards").length());
    }
}
