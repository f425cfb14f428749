/*
 * Exercises both ways the city picker returns a city: the letter bar beside the list, and the
 * search box with its drop-down. Each test ends in chosen, which requires the activity to have
 * finished with result code 101 and reads the CityModel from the "cityModel" extra. The first test
 * hands in a located city and a chosen city and checks that the located one appears in the list's
 * local_city view. The second test starts with no extras at all.
 */
package com.product.yiqianzhuang.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.mypublish.CityChoiceActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.widget.CityNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityChoiceTest extends AppTest {

    /**
     * Builds the minimal CityModel the screen reads from its extras; only id and name are set.
     */
    private static CityModel city(String id, String name) {
        CityModel city = new CityModel();
        city.setId(id);
        city.setName(name);
        return city;
    }

    /**
     * Shared ending of both tests: it fails unless the screen has finished with code 101, then
     * returns the serialized city from the result intent.
     */
    private static CityModel chosen(CityChoiceActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
        return (CityModel) shadowOf(activity).getResultIntent().getSerializableExtra("cityModel");
    }

    /** Touching "S" on the letter bar scrolls the list to the S cities; a row there is the answer. */
    @Test
    public void cityChosenFromLetterListComesBack() throws Exception {
        Intent intent = new Intent().putExtra("locaCity", city("11801", "长沙市"))
                .putExtra("choiceCity", city("11901", "广州市")).putExtra("isFromRegister", true);
        CityChoiceActivity activity = Robolectric.buildActivity(CityChoiceActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView_city);
        assertEquals("长沙市", ((TextView) list.findViewById(R.id.local_city)).getText().toString());

        CityNavigation letters = activity.findViewById(R.id.letter_navigation);
        // The bar is treated as 27 equal rows, and 19.5/27 of its height aims at the middle of row
        // 19, away from both of its edges.
        float y = letters.getHeight() * 19.5f / 27; // row 19 of "#", "A".."Z" is "S"
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // This move reaches y equal to the bar's full height, just past the last row, so the touch
        // handling sees an out-of-range position before the lift back at y.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, letters.getHeight(), 0)); // its bottom edge
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // The scroll lands after the touch events, so the test polls until the first visible
        // position leaves 0 before reading it.
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        int first = list.getFirstVisiblePosition();
        assertEquals("上海市", ((CityModel) list.getItemAtPosition(first)).getName());

        // performItemClick takes a list position, and the view passed is null. first + 2 is two
        // rows below the first S city, which with this data is 深圳市 with id 11903.
        list.performItemClick(null, first + 2, 0);
        CityModel city = chosen(activity);
        assertEquals("深圳市", city.getName());
        assertEquals("11903", city.getId());
    }

    /** Typing part of a name lists the matching cities; picking one is the answer. */
    @Test
    public void searchedCityComesBack() throws Exception {
        CityChoiceActivity activity = Robolectric.buildActivity(CityChoiceActivity.class).setup()
                .windowFocusChanged(true).get();
        AutoCompleteTextView search = activity.findViewById(R.id.item_city_product_search);
        search.requestFocus();
        // The single character 州 is enough to match, and the clear button turning visible shows
        // that the text change was handled.
        search.setText("州");
        waitFor(() -> search.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_city_search_clean).getVisibility());
        // Robolectric's window reports itself GONE, so the view doesn't open its own drop-down.
        search.showDropDown();
        // Seven cities contain 州, and 郑州市 is the last of them at index 6, the row tapped below.
        assertEquals(7, search.getAdapter().getCount());
        assertEquals("郑州市", search.getAdapter().getItem(6));

        // Nor is the drop-down laid out: lay its rows out as the screen would, then tap the last.
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        ListView rows = dropDown.getListView();
        // The width is fixed at 1080 and the height capped at 2000, giving the list a bounded size
        // to lay its rows out in; layout then uses the measured size as its bounds.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());
        // performItemClick returns true only when the click was handled, and the picked city comes
        // back through the same result path as the letter list.
        assertTrue(dropDown.performItemClick(6));
        CityModel city = chosen(activity);
        assertEquals("郑州市", city.getName());
        assertEquals("11601", city.getId());
    }
}
