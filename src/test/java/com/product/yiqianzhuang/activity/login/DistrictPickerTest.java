/*
 * Walks the district picker through its province, city and district pages. Each page is a fragment
 * pushed on the back stack and lists its rows in one ListView. tapRow polls until the wanted row
 * appears, because each page's list fills after the tap that opens it. The first test toggles
 * districts and checks the joined names and ids handed back. The second starts from the rules flow
 * with a parent city preset in a static field and checks that back closes the picker.
 */
package com.product.yiqianzhuang.activity.login;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 区域选择：省 -> 市 -> 区县，选择结果交回调用方 */
public class DistrictPickerTest extends AppTest {

	@Test
	public void chooseProvinceCityAndDistricts() throws Exception {
		// The controller is kept so the activity can be recreated between taps.
		ActivityController<DistrinctActivity> controller = Robolectric.buildActivity(DistrinctActivity.class).setup();
		tapRow(controller.get(), "广东省");
		// turning the phone keeps each page's list and the chosen city
		tapRow(controller.recreate().get(), "广州市");
		DistrinctActivity activity = controller.recreate().get();
		// After two recreations all three pages are still stacked, and the chosen city id 11901 is
		// kept.
		assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(11901, activity.cityId);
		tapRow(activity, "越秀区");
		tapRow(activity, "海珠区");
		tapRow(activity, "天河区");
		tapRow(activity, "海珠区"); // 再点一次取消
		click(activity, R.id.ok_btn);

		assertTrue(activity.isFinishing());
		assertEquals(200, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// Names are joined by a newline and ids by a comma; only the two districts still selected
		// remain.
		assertEquals("越秀区\n天河区", result.getStringExtra("distrinct"));
		assertEquals(11901, result.getIntExtra("cityId", 0));
		assertEquals("1190102,1190104", result.getStringExtra("contryIds"));
	}

	@Test
	public void backLeavesTheDistrictsOpenedFromTheRules() throws Exception {
		// Preset static parent city the rules flow starts from; it is cleared in finally so it
		// does not carry into other tests.
		AppConfig2.parentId = "11901";
		try {
			DistrinctActivity activity = Robolectric.buildActivity(DistrinctActivity.class,
					new Intent().putExtra("isFromForwardRule", true)).setup().get();
			tapRow(activity, "越秀区");
			// A single back press finishes the activity rather than returning to a city page.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
		} finally {
			AppConfig2.parentId = null;
		}
	}

	/** Waits until the list on screen has the row, then taps it. */
	private static void tapRow(DistrinctActivity activity, String name) throws Exception {
		// A one-element array lets the lambda write the found position out.
		int[] position = {-1};
		waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.province_lv);
			ListAdapter adapter = list.getAdapter();
			// The adapter can be null before the page's list is set; that counts as not found yet.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (name.equals(((CityModel) adapter.getItem(i)).getName())) {
					position[0] = i;
					return true;
				}
			}
			return false;
		});
		ListView list = (ListView) activity.findViewById(R.id.province_lv);
		// performItemClick with a null view still calls the list's item click listener with the
		// position and id.
		list.performItemClick(null, position[0], position[0]);
	}
}
