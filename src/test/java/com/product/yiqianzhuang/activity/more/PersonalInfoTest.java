/*
 * Checks the personal info screen. It loads the signed-in agent's phone and name, and takes edits
 * to QQ and email through its input dialog. Those edits are written to the server's users row with
 * id 1. A freshly built screen then shows the stored values, so they come back from the server and
 * are not held in the first screen.
 */
package com.product.yiqianzhuang.activity.more;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class PersonalInfoTest extends AppTest {

    @Test
    public void personalInfoIsShownAndEditedQqAndEmailAreStoredAndReadBack() throws Exception {
        signIn();
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The phone text appears only after an asynchronous load, so the test polls for it before
        // reading the name beside it.
        waitFor(() -> text(screen, R.id.phone_tv).equals("13800000000"));
        assertEquals("演示经纪人", text(screen, R.id.name_tv));

        edit(screen, R.id.qq_tv, "12345678");
        waitForToast("修改成功");
        edit(screen, R.id.email_tv, "demo@example.com");
        // The email edit gets no toast check. Waiting for its shown text ensures the save has
        // finished before the server row is read.
        waitFor(() -> text(screen, R.id.email_tv).equals("demo@example.com"));
        assertEquals("12345678", server.find("users", "id", 1).getString("qq"));
        assertEquals("demo@example.com", server.find("users", "id", 1).getString("email"));

        PersonalInfoActivity reopened = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        waitFor(() -> text(reopened, R.id.qq_tv).equals("12345678"));
        assertEquals("demo@example.com", text(reopened, R.id.email_tv));
    }

    private static String text(PersonalInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row and confirms the value in the edit dialog. */
    private static void edit(PersonalInfoActivity screen, int id, String value) throws Exception {
        click(screen, id);
        // Clicking the row opens the dialog. android.R.id.edit and android.R.id.button1 are the
        // framework's edit field and positive button, so setting the text and clicking button1
        // confirms the value as a tap on OK would.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        dialog.findViewById(android.R.id.button1).performClick();
    }
}
