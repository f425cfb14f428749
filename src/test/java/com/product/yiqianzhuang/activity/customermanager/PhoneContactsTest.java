/*
 * Drives the contact picker against a faked contacts provider. A RoboCursor is registered for the
 * phone data URI. The add-customer screen starts the picker for a result, and the picked row is
 * handed back through receiveResult to fill the name and phone fields. A second test checks the
 * section letter the picker gives each contact. Each test calls contacts before building the
 * picker, because the list is checked right after setup.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.provider.ContactsContract;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.product.yiqianzhuang.activity.customermanager.CustomerEditTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhoneContactsTest extends AppTest {

    /** The phone's contacts, in the order the phone sorts them. */
    private static void contacts(Object[][] rows) {
        // The column names are the Phone display-name and number keys, so each row is a {name,
        // number} pair in that order.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        contacts.setResults(rows);
        // Registered on the application's resolver for the Phone content URI, so queries of that
        // URI during the test get these rows.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
    }

    @Test
    public void fillsTheNewCustomerFromAPickedContact() throws Exception {
        // Three rows, one with an empty number; the list then holds two, so a contact without a
        // number is left out.
        contacts(new Object[][] {{"陈奕", "13611112222"}, {"周杰", "138 0013-8000"}, {"无号码", ""}});
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
        click(add, R.id.add_customer);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        PhoneAddressListAcitivity screen = Robolectric.buildActivity(PhoneAddressListAcitivity.class, pick.intent).setup().get();
        ListView list = screen.findViewById(R.id.phone_address_list);
        assertEquals(2, list.getAdapter().getCount());

        // A single typed character narrows the list to the one matching name.
        type(screen, R.id.tv_phone_address_list_serach, "周");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        // 110 is the result code the picker sets when a row is clicked; the same code is passed
        // back to the caller below.
        assertEquals(110, shadowOf(screen).getResultCode());

        // Delivers the picker's result intent to the add screen as if the picker had returned,
        // using the same request intent.
        shadowOf(add).receiveResult(pick.intent, 110, shadowOf(screen).getResultIntent());
        assertEquals("周杰", text(add, R.id.et_customer_input_name_new));
        // The number had a space and a dash; the field holds only its digits.
        assertEquals("13800138000", text(add, R.id.et_customer_input_phone_new));
    }

    /** Each contact is listed under its pinyin's initial (a name read several ways under its first reading's). */
    @Test
    public void groupsContactsUnderTheirPinyinInitial() throws Exception {
        contacts(new Object[][] {{"陈奕", "13611112222"}, {"单明", "13611113333"}, {"贾玲", "13611114444"}});
        PhoneAddressListAcitivity screen = Robolectric.buildActivity(PhoneAddressListAcitivity.class).setup().get();
        StringBuilder letters = new StringBuilder();
        // Each listed item is cast to CustomerInfo, so every entry in screen.contacts must be one.
        for (Object contact : screen.contacts) {
            letters.append(((CustomerInfo) contact).getSectionLetter());
        }
        assertEquals("CDJ", letters.toString());
    }
}
