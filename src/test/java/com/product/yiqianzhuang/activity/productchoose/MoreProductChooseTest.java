/*
 * Browses the institution list and narrows it twice, once by a pinyin fragment and once by a term
 * with no match. It then opens the lender side list for two institutions and picks one lender from
 * each. The picks gather in the screen's selectedMap, and the choose button passes them on as
 * applyInfo to the customer-submission screen.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreProductChooseTest extends AppTest {

    @Test
    public void browsesSignedInstitutionsAndPicksLendersOfSeveral() throws Exception {
        MoreProductChooseActivity screen = Robolectric.buildActivity(MoreProductChooseActivity.class).setup().get();
        ListView companies = (ListView) screen.findViewById(R.id.lv_company);
        waitFor(() -> companies.getAdapter() != null);
        assertEquals(3, companies.getCount());
        assertEquals("恒信小额贷款", name(companies, 0));

        type(screen, R.id.filter_edit, "anta");
        waitFor(() -> companies.getCount() == 1);
        assertEquals("安泰普惠金融", name(companies, 0));
        type(screen, R.id.filter_edit, "火星");
        // A term with no match hides the list and shows the no-data background instead of an empty
        // list.
        waitFor(() -> companies.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_bg).getVisibility());
        type(screen, R.id.filter_edit, "");
        // Clearing the term brings back all 3 institutions.
        waitFor(() -> companies.getCount() == 3);

        ListView lenders = (ListView) screen.findViewById(R.id.lv_sideproduct);
        companies.performItemClick(null, 0, 0);
        waitFor(() -> lenders.getAdapter() != null && lenders.getCount() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_sidelv).getVisibility());
        // Picking a lender shows the choose button, and closing the side list hides it again. The
        // pick is kept, as the later count of 2 shows.
        lenders.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, screen.chooseButton.getVisibility());
        click(screen, R.id.btn_sidelv_back);
        assertEquals(View.GONE, screen.chooseButton.getVisibility());

        companies.performItemClick(null, 1, 1);
        waitFor(() -> lenders.getCount() == 1);
        lenders.performItemClick(null, 0, 0);
        // The two picks are the first institution's second lender and the second institution's
        // only lender. Key 404 holds the one from company 302.
        assertEquals(2, screen.selectedMap.size());
        assertEquals(302, ((ProductItem) screen.selectedMap.get(404)).getCompanyId());
        click(screen, R.id.btn_choose);
        android.content.Intent apply = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubmitCustomerInfoActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(2, apply.getParcelableArrayListExtra("applyInfo").size());
    }

    private static String name(ListView list, int position) {
        // Reads the text1 view of a fresh row built from the adapter.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }
}
