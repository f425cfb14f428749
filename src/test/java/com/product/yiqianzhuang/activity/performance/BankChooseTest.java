/*
 * Drives the bank-choosing screen from start to finish. After signing in, it waits for the bank
 * list to load and checks the order of the entries. It then narrows the list with a search term,
 * picks the only match and reads the result the screen returns. Last, it feeds the screen a reply
 * with no bank data. The name helper reads the bank name from a row built straight from the
 * adapter, so the checks do not depend on which rows are on screen.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankChooseTest extends AppTest {

    private static String name(ListView list, int position) {
        // Measure specs of 0 are UNSPECIFIED with zero size. Passing null as the convert view
        // makes the adapter build a fresh row on each call instead of reusing one.
        list.measure(0, 0);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_bank_name)).getText().toString();
    }

    @Test
    public void banksAreSortedByPinyinAndFoundBySearch() throws Exception {
        signIn();
        BankChooseActivity screen = Robolectric.buildActivity(BankChooseActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_bankchooselist_list);
        waitFor(() -> list.getAdapter() != null);
        // five hot banks first, then all twelve by pinyin
        assertEquals(17, list.getAdapter().getCount());
        // Index 5 is the first entry after the five hot banks, so it is the first bank in pinyin
        // order. Index 16 is the last of the 17 entries.
        assertEquals("工商银行", name(list, 5));
        assertEquals("光大银行", name(list, 6));
        assertEquals("中国银行", name(list, 16));

        // The pinyin fragment "jiao" leaves one match. Clicking it closes the screen and returns
        // the bank's name, its id 5 and its logo path in the result intent.
        type(screen, R.id.filter_edit, "jiao");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("交通银行", name(list, 0));
        shadowOf(list).performItemClick(0);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("交通银行", result.getStringExtra("bankname"));
        assertEquals(5, result.getIntExtra("bankid", -1));
        assertTrue(result.getStringExtra("logourl").endsWith("/static/image/bank/bocom.png"));

        // a reply that brings no bank list leaves the list empty
        screen.loadBanks("{\"resultCode\":0,\"message\":\"成功\",\"datas\":\"\"}");
        assertEquals(0, list.getAdapter().getCount());
    }
}
