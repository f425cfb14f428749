/*
 * Tests the two label-setting flows that end in matching: NewSetTagActivity followed by
 * SecondLableActivity, and SetTagActivity with its confirm dialog. Each test starts from the
 * shared customer intent and ticks rows by name, searching the whole view tree. It then submits,
 * waits until the next screen has been started, and compares the customerLabels rows read back
 * from the server, in order. The order in which rows are ticked and unticked decides which labels
 * get stored.
 */
package com.product.yiqianzhuang.smart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.TagItem;
import com.product.yiqianzhuang.model.TagSection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagsTest extends AppTest {

    /** The customer and chosen lenders, as the screens before hand them on. */
    static Intent customer(Integer... lenderIds) {
        // customerId is put as a long and choiceIds as an Integer list. Readers using getLongExtra
        // and getIntegerArrayListExtra get their defaults if these types differ.
        return new Intent().putExtra("customerId", 501L).putExtra("customerName", "张三").putExtra("idCard", "11010519491231002X")
                .putExtra("mobile", "13812345678").putExtra("amount", 200000.0).putExtra("clientType", 1)
                .putIntegerArrayListExtra("choiceIds", new ArrayList<Integer>(Arrays.asList(lenderIds)));
    }

    /** Clicks the row showing this label or detail, on whichever page of the screen it is. */
    public static void tick(View root, String name) {
        // Adapter views are searched through their items rather than their children, because the
        // rows may not be attached; a row built by getView is clicked instead.
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            // A list without an adapter is skipped. Every item must be a TagSection or a TagItem,
            // since any other type throws ClassCastException.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (name.equals(item instanceof TagSection ? ((TagSection) item).getTitle() : ((TagItem) item).getName())) {
                    list.getAdapter().getView(i, null, list).performClick();
                    // Idling runs whatever the click posts, so the next tick sees the updated
                    // choices.
                    shadowOf(Looper.getMainLooper()).idle();
                    // return ends the search in this list only. The caller's loop goes on to the
                    // sibling views, so a name shown on several pages is clicked on each of them.
                    return;
                }
            }
        } else if (root instanceof ViewGroup) {
            // Other groups are searched child by child, which reaches every page the pager holds
            // as a child.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tick(((ViewGroup) root).getChildAt(i), name);
            }
        }
    }

    /** The labels stored for customer 501, as "labelId property". */
    private ArrayList<String> storedLabels() throws Exception {
        ArrayList<String> labels = new ArrayList<String>();
        JSONArray rows = server.table("customerLabels");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Every row must belong to customer 501; a row for any other customer fails here.
            assertEquals(501, row.getInt("customerId"));
            // getString throws when a row has no property. trim lets a row whose property adds no
            // text read as the bare label id, as in "131".
            labels.add((row.getInt("labelId") + " " + row.getString("property")).trim());
        }
        return labels;
    }

    /** The chosen lender's materials are offered by kind; the ones ticked and their ticked details are stored for the customer before matching. */
    @Test
    public void choosesMaterialsAndTheirDetails() throws Exception {
        signIn();
        NewSetTagActivity screen = Robolectric.buildActivity(NewSetTagActivity.class, customer(3)).setup().get();
        // The choices load asynchronously. Lender 3's materials give two personal choices and one
        // address choice.
        waitFor(() -> screen.personalTagChoices.size() == 2);
        assertEquals(1, screen.addressTagChoices.size());
        // the second page, the 工作 tab's, lists the work materials: lender 3 asks for none
        ViewGroup pages = screen.findViewById(R.id.set_tag_viewpager);
        // The pager's children are its pages, and index 1 is the second tab.
        assertEquals(0, ((AdapterView<?>) pages.getChildAt(1).findViewById(R.id.set_tag_listview)).getAdapter().getCount());
        View root = screen.getWindow().getDecorView();
        // 身份证 is one the customer can provide already (seed), so it comes ticked
        tick(root, "户口本");
        tick(root, "房产证");
        tick(root, "户口本");
        click(screen, R.id.settag_submit);

        // The chosen materials go to the detail screen as a serializable list under "data".
        Intent second = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, ((ArrayList) second.getSerializableExtra("data")).size());
        SecondLableActivity details = Robolectric.buildActivity(SecondLableActivity.class, second).setup().get();
        // The detail 全款房 is stored as a row of its own, with its name as the property.
        tick(details.getWindow().getDecorView(), "全款房");
        click(details, R.id.settag_submit);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The expected rows and their order are: 111, 131, then 1311 全款房.
        assertEquals(Arrays.asList("111", "131", "1311 全款房"), storedLabels());
        Intent match = shadowOf(details).getNextStartedActivity();
        assertEquals(SmartMatchActivity.class.getName(), match.getComponent().getClassName());
        // choiceIds passes through both screens unchanged.
        assertEquals(Arrays.asList(3), match.getIntegerArrayListExtra("choiceIds"));
    }

    /** The material list by kind: each material's forms are ticked, confirmed and stored before matching. */
    @Test
    public void confirmsTheMaterialList() throws Exception {
        signIn();
        // An empty lenderIds list is passed alongside lender 7 in choiceIds.
        Intent start = customer(7).putExtra("lenderIds", new ArrayList<Integer>());
        SetTagActivity screen = Robolectric.buildActivity(SetTagActivity.class, start).setup().get();
        waitFor(() -> screen.applicationFormItems.size() == 1);
        assertEquals(3, screen.idItems.size());
        ExpandableListView form = screen.findViewById(R.id.set_tag_expandable_listview);
        // Group 0, child 1 on the first tab is the choice that becomes the stored row "101 复印件".
        form.getExpandableListAdapter().getChildView(0, 1, false, null, form).performClick();
        // Tapping the id tab sets currentTab to 1 and brings up the second page.
        click(screen, R.id.tv_id);
        assertEquals(1, screen.currentTab);
        ExpandableListView ids = (ExpandableListView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.set_tag_viewpager))
                .getChildAt(1)).findViewById(R.id.set_tag_expandable_listview);
        // Ticking both children of group 0 stores two rows for label 111, 原件 and then 复印件.
        ids.getExpandableListAdapter().getChildView(0, 0, false, null, ids).performClick();
        ids.getExpandableListAdapter().getChildView(0, 1, false, null, ids).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.settag_submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Submit brings up a confirm dialog, and its positive button carries the submission on.
        confirm.findViewById(android.R.id.button1).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(Arrays.asList("101 复印件", "111 原件", "111 复印件"), storedLabels());
        // The dialog must be dismissed once the matching screen has been started.
        assertTrue(!confirm.isShowing());
        assertEquals(SmartMatchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
