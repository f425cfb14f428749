/*
 * Shows a fixed six-step processing flow in a list and marks the step given by the "curProcess"
 * extra, which defaults to 0. The order of calls in onCreate matters: currentProcess is read
 * before the adapter is built, the list view is found before it receives the adapter, and the
 * popup menu is created before listeners are attached to it. The title bar's right button drops
 * the popup below itself, and its two entries open the customer service centre or return to the
 * main screen.
 */
package com.product.yiqianzhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customerservice.CustomerServiceCenterActivity;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.adapter.ProcessAdapter;
import com.product.yiqianzhuang.adapter.ProcessMenuAdapter;
import com.product.yiqianzhuang.model.ProcessStep;
import com.product.yiqianzhuang.model.ServiceMenuItem;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.popup.ChooserPopupWindow;

import java.util.ArrayList;

public class DisposeProcessActivity extends BaseActivity {

	private ListView listView;

	/**
	 * Raw list of ProcessStep objects in flow order, from submission at index 0 to commission
	 * payment at index 5; currentProcess lines up with a step through this index.
	 */
	private ArrayList processItems;
	private ProcessAdapter processAdapter;

	/**
	 * Index into processItems, 0 when the extra is absent; values outside 0 to 5 reach the adapter
	 * unchanged.
	 */
	private int currentProcess = 0;

	ChooserPopupWindow popupMenu;

	private void initViews() {
		Intent intent = getIntent();
		currentProcess = intent.getIntExtra("curProcess", 0);
	}

	private void setupListeners() {
		getRightButton().setOnClickListener(new ProcessTitleClickListener(this));
		popupMenu.setOnItemClickListener(new MenuItemClickListener(this));
	}

	private void setupViews() {
		initBackButton();
		setTitleText("处理流程");
		initPopupMenu();
	}

	private void findListView() {
		listView = (ListView) findViewById(R.id.lv_disposeprocess);
	}

	private void initPopupMenu() {
		popupMenu = new ChooserPopupWindow(this);
		popupMenu.setBackgroundColor(this.getResources().getColor(R.color.white));
		// The 120 by 100 dp size is converted to pixels for the current screen density.
		popupMenu.setSize(AppConfig.dipToPx(this, 120.0F), AppConfig.dipToPx(this, 100.0F));
		ArrayList<ServiceMenuItem> items = new ArrayList<ServiceMenuItem>();

		ServiceMenuItem serviceItem = new ServiceMenuItem();
		serviceItem.setIcon(R.drawable.call);
		serviceItem.setName("客服");
		ServiceMenuItem homeItem = new ServiceMenuItem();
		homeItem.setIcon(R.drawable.home);
		homeItem.setName("首页");
		// The order of adding fixes the positions that MenuItemClickListener checks: 0 is customer
		// service and 1 is home.
		items.add(serviceItem);
		items.add(homeItem);
		ProcessMenuAdapter adapter = new ProcessMenuAdapter(items, this);
		popupMenu.setAdapter(adapter);
	}

	private void initProcessItems() {
		processItems = new ArrayList();

		ProcessStep step = new ProcessStep();
		step.setTitle("提交申请材料");
		step.setDescription("客户可向该机构申请！请上传完整的申请材料，会由相关的机构审核人员进行初审");
		processItems.add(step);

		step = new ProcessStep();
		step.setTitle("机构审核");
		step.setDescription("机构审核人员正在对申请材料进行初审，请耐心等待");
		processItems.add(step);

		step = new ProcessStep();
		step.setTitle("机构批款");
		step.setDescription("申请材料通过初审后，进行正式申请，机构将进行放款审批，请耐心等待");
		processItems.add(step);

		step = new ProcessStep();
		step.setTitle("客户签约");
		step.setDescription("机构批款后，需要客户上门签约");
		processItems.add(step);

		step = new ProcessStep();
		step.setTitle("客户领款");
		step.setDescription("客户领取贷款后，您将收到佣金");
		processItems.add(step);

		step = new ProcessStep();
		step.setTitle("支付佣金");
		step.setDescription("客户已领取贷款，根据放款的金额和返点，向您支付佣金");
		processItems.add(step);

		processAdapter = new ProcessAdapter(this, processItems);
		// currentProcess is read here, so initViews must run before this method.
		processAdapter.setCurrentProcess(currentProcess);
		listView.setAdapter(processAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_disposeprocess);
		initViews();
		findListView();
		setupViews();
		initProcessItems();
		setupListeners();
	}

	/**
	 * 标题栏右侧按钮：在它下面弹出客服/首页菜单
	 */
	private static class ProcessTitleClickListener implements View.OnClickListener {
		private final DisposeProcessActivity activity;

		ProcessTitleClickListener(DisposeProcessActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// popupMenu is built in setupViews, which runs before setupListeners, so it exists
			// before any click arrives.
			activity.popupMenu.showAsDropDown(v);
		}
	}

	/**
	 * 菜单：客服打开客服中心，首页回到主界面
	 */
	private static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		private final DisposeProcessActivity activity;

		MenuItemClickListener(DisposeProcessActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.popupMenu.dismiss();
			// Position 0 is the service entry; any other position, here only the home entry, goes
			// to the main screen.
			if (position == 0) {
				activity.startActivity(new Intent(activity, CustomerServiceCenterActivity.class));
			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and removes the activities
				// above it; finish closes this page as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}
}
