/*
 * Lets the user pick three product filters (product type, monthly fee rate, handling fee) from
 * list dialogs and stores them in the private SharedPreferences file "client_filter". Each
 * dialog's confirm listener only writes the chosen label into a TextView. Those labels are the
 * working state: saveFilter reads them back and turns them into an int code and min/max floats,
 * and restoreSelections turns the stored values back into labels when the screen is created. The
 * value -1 means "no limit" throughout. Reset writes -1 to every key at once, while the title-bar
 * confirm saves the current labels and closes the screen.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.widget.dialog.ListDialog;

public class FilterActivity extends BaseActivity{

	private RelativeLayout producttypeLayout, monthlyFeeLayout, handlingFeeLayout;
	/**
	 * Each view shows the current label for its filter; OptionConfirmListener writes into it and
	 * saveFilter parses it back, so no other field holds the selection.
	 */
	TextView producttypeText, monthlyFeeText, handlingFeeText;
	/**
	 * Index 0 is always "不限"; the dialog shows these strings, and productTypeToCode turns the
	 * picked one into 1 to 3, or -1 for "不限".
	 */
	private String[] productTypeOptions = new String[]{"不限", "信用贷", "房贷", "车贷"};

	/**
	 * saveFilter tells the cases apart by position: the first entry means no limit, and the last
	 * entry (the only "高于" option) is stored as a lower bound.
	 */
	private String[] monthlyFeeOptions = new String[] { "不限", "1.0%及以下",
			"1.5%及以下", "2.0%及以下", "高于2.0%" };
	/**
	 * Index 1, "无手续费", is stored as a lower bound of 0; saveFilter checks it by position, so keep
	 * it second if the list changes.
	 */
	private String[] handlingFeeOptions = new String[] { "不限", "无手续费",
			"1.0%及以下", "1.5%及以下", "2.0%及以下", "高于2.0%" };

	/**
	 * Nothing is saved here; the confirm listener copies the checked row into producttypeText, and
	 * only saveFilter persists it.
	 */
	final void showProductTypeDialog() {
		ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		listDialog.setItems(productTypeOptions);
		listDialog.setConfirmButton("确定", new FilterTypeConfirmListener(
				this, listDialog));
	}

	final void showMonthlyFeeDialog() {
		ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		listDialog.setItems(monthlyFeeOptions);
		listDialog.setConfirmButton("确定", new FilterMonthlyConfirmListener(
				this, listDialog));
	}

	final void showHandlingFeeDialog() {
		ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		listDialog.setItems(handlingFeeOptions);
		listDialog.setConfirmButton("确定", new FilterHandlingConfirmListener(
				this, listDialog));
	}

	/**
	 * Inverse of monthlyFeeFromLabel; check says the value came from the MIN key. For example, (2,
	 * true) gives "高于2.0%", (2, false) gives "2.0%及以下", and (-1, false) or any value not listed
	 * gives "不限".
	 */
	private String monthlyFeeToLabel(float min, boolean check) {
		return min == 1.0 ? "1.0%及以下" : min == 1.5 ? "1.5%及以下"
				: min == 2.0 && !check ? "2.0%及以下" : min == 2.0 && check ? "高于2.0%"
						: "不限";
	}

	/**
	 * Codes 1 to 3 map to labels; -1 (Unlimited) and any other code fall back to "不限".
	 */
	private String productTypeToLabel(int productType) {
		return productType == 1 ? "信用贷" : productType == 2 ? "房贷"
				: productType == 3 ? "车贷" : "不限";
	}
	
	/**
	 * "不限" and any label not listed give -1, the same value as Unlimited, so an unlimited type is
	 * stored as the sentinel.
	 */
	private int productTypeToCode(String productType) {
		return productType.equals("信用贷") ? 1 : productType.equals("房贷") ? 2
				: productType.equals("车贷") ? 3 : -1;
	}

	/**
	 * A value of 0 gives "无手续费" whatever check is; it can only come from the MIN key, because
	 * saveFilter stores it there.
	 */
	private String handlingFeeToLabel(float min, boolean check) {
		return min == 0 ? "无手续费" : min == 1.0 ? "1.0%及以下" : min == 1.5 ? "1.5%及以下"
				: min == 2.0 && !check ? "2.0%及以下" : min == 2.0 && check ? "高于2.0%"
						: "不限";
	}

	/**
	 * Both 2.0% labels map to 2. The bound kind is kept by which key saveFilter writes it to, not
	 * by the value. "不限" or an unknown label gives -1.
	 */
	private float monthlyFeeFromLabel(String monthlyFee) {
		return monthlyFee.equals("1.0%及以下") ? 1 : monthlyFee.equals("1.5%及以下") ? 1.5F
				: (monthlyFee.equals("2.0%及以下") || monthlyFee.equals("高于2.0%")) ? 2 : -1;
	}

	/**
	 * Same mapping as the monthly fee plus "无手续费" to 0, so 0 is a real bound and not the sentinel.
	 */
	private float handlingFeeFromLabel(String handlingFee) {
		return handlingFee.equals("无手续费") ? 0 : handlingFee.equals("1.0%及以下") ? 1
				: handlingFee.equals("1.5%及以下") ? 1.5F
						: (handlingFee.equals("2.0%及以下") || handlingFee
								.equals("高于2.0%")) ? 2 : -1;
	}

	/**
	 * Set by loadPreferences; restoreSelections, clearPreferences and saveFilter all need it to be
	 * set first.
	 */
	private SharedPreferences prefs;

	/**
	 * Preference keys. Each fee uses a MIN/MAX pair, and at most one of the pair holds a value
	 * other than -1 after saveFilter.
	 */
	public static final String PRODUCTTYPE = "productType";
	
	public static final String HANDLINGFEEMIN = "handlingFeeMin";
	public static final String HANDLINGFEEMAX = "handlingFeeMax";
	public static final String MONTHLYFEEMIN = "monthlyFeeMin";
	public static final String MONTHLYFEEMAX = "monthlyFeeMax";
	
	/**
	 * Sentinel for "no limit". It is both what gets stored and the default when a key is missing,
	 * so a first launch shows "不限" everywhere.
	 */
	public static final int Unlimited = -1;
	public static final float RateUnlimited = -1;

	private void initViews() {
	}

	/**
	 * The right button is the confirm and the second right button is reset; only the second one is
	 * made visible here.
	 */
	private void initTitleBar() {
		initBackButton();
		setTitleText("筛选");
		getRightButton().setText("确定");
		getRightButton2().setText("重置");
		getRightButton2().setVisibility(View.VISIBLE);
	}

	private void bindViews() {
		producttypeLayout = (RelativeLayout) findViewById(R.id.layout_filter_producttype);
		monthlyFeeLayout = (RelativeLayout) findViewById(R.id.layout_filter_monthlyfee);
		handlingFeeLayout = (RelativeLayout) findViewById(R.id.layout_filter_amountfee);
		producttypeText = (TextView) findViewById(R.id.tv_filter_producttype);
		monthlyFeeText = (TextView) findViewById(R.id.tv_filter_monthlyfee);
		handlingFeeText = (TextView) findViewById(R.id.tv_filter_amountfee);
	}

	/**
	 * MODE_PRIVATE keeps the file local to this app; other screens can read the same file through
	 * the public key constants.
	 */
	private void loadPreferences() {
		// Restore preferences
		prefs = getSharedPreferences("client_filter", Context.MODE_PRIVATE);
	}

	/**
	 * If MIN is set, the stored value is a "高于" bound (or 0 for no handling fee) and is converted
	 * with check=true; otherwise MAX is converted with check=false. For example, MIN=-1 and
	 * MAX=1.5 show "1.5%及以下", and MIN=2 shows "高于2.0%".
	 */
	private void restoreSelections() {
		producttypeText.setText(productTypeToLabel(prefs.getInt(PRODUCTTYPE, Unlimited)));
		if (prefs.getFloat(MONTHLYFEEMIN, RateUnlimited) != RateUnlimited) {
			monthlyFeeText.setText(monthlyFeeToLabel(
					prefs.getFloat(MONTHLYFEEMIN, RateUnlimited), true));
		} else {
			monthlyFeeText.setText(monthlyFeeToLabel(
					prefs.getFloat(MONTHLYFEEMAX, RateUnlimited), false));
		}
		if (prefs.getFloat(HANDLINGFEEMIN, RateUnlimited) != RateUnlimited) {
			handlingFeeText.setText(handlingFeeToLabel(
					prefs.getFloat(HANDLINGFEEMIN, RateUnlimited), true));
		}else {
			handlingFeeText.setText(handlingFeeToLabel(
					prefs.getFloat(HANDLINGFEEMAX, RateUnlimited), false));
		}
	}

	/**
	 * Must run after bindViews, because the layouts it wires are found there.
	 */
	private void bindListeners() {
		getRightButton().setOnClickListener(
				new FilterConfirmClickListener(this));
		getRightButton2().setOnClickListener(
				new FilterResetClickListener(this));
		producttypeLayout.setOnClickListener(new ProductTypeClickListener(this));
		monthlyFeeLayout.setOnClickListener(new MonthlyFeeClickListener(this));
		handlingFeeLayout
				.setOnClickListener(new HandlingFeeClickListener(this));
	}

	/**
	 * The cleared values are committed right away, so a reset persists even if the user then
	 * leaves without pressing confirm.
	 */
	final void resetFilter() {
		producttypeText.setText("不限");
		monthlyFeeText.setText("不限");
		handlingFeeText.setText("不限");

		clearPreferences();
	}

	/**
	 * commit writes synchronously, so a later read sees -1 for all five keys.
	 */
	private void clearPreferences() {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(PRODUCTTYPE, Unlimited);
		prefsEditor.putFloat(MONTHLYFEEMIN, RateUnlimited);
		prefsEditor.putFloat(MONTHLYFEEMAX, RateUnlimited);
		prefsEditor.putFloat(HANDLINGFEEMIN, RateUnlimited);
		prefsEditor.putFloat(HANDLINGFEEMAX, RateUnlimited);
		
		prefsEditor.commit();
	}

	final void saveFilter() {
		// Save preferences
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// The label is trimmed before lookup; "不限" becomes -1.
		prefsEditor.putInt(PRODUCTTYPE, productTypeToCode(producttypeText.getText().toString().trim()));
		
		// "高于" options are stored as a lower bound, the others as an upper bound
		if (monthlyFeeText.getText()
				.equals(monthlyFeeOptions[monthlyFeeOptions.length - 1])) {
			prefsEditor.putFloat(MONTHLYFEEMIN, 
					monthlyFeeFromLabel(monthlyFeeText.getText().toString().trim()));
			prefsEditor.putFloat(MONTHLYFEEMAX, RateUnlimited);
		} else if (monthlyFeeText.getText().equals(monthlyFeeOptions[0])) {
			prefsEditor.putFloat(MONTHLYFEEMIN, RateUnlimited);
			prefsEditor.putFloat(MONTHLYFEEMAX, RateUnlimited);
		} else {
			prefsEditor.putFloat(MONTHLYFEEMIN, RateUnlimited);
			prefsEditor.putFloat(MONTHLYFEEMAX,  monthlyFeeFromLabel(monthlyFeeText.getText().toString().trim()));
		}

		// Four cases: the last option stores MIN=2 and MAX=-1; the first stores both as -1; "无手续费"
		// stores MIN=0 and MAX=-1; every other option stores MIN=-1 and MAX set to the value. For
		// example, "1.5%及以下" gives MIN=-1 and MAX=1.5.
		if (handlingFeeText.getText().equals(
				handlingFeeOptions[handlingFeeOptions.length - 1])) {
			prefsEditor.putFloat(HANDLINGFEEMIN, handlingFeeFromLabel(handlingFeeText.getText().toString().trim()));
			prefsEditor.putFloat(HANDLINGFEEMAX, RateUnlimited);
		} else if (handlingFeeText.getText().equals(handlingFeeOptions[0])) {
			prefsEditor.putFloat(HANDLINGFEEMIN, RateUnlimited);
			prefsEditor.putFloat(HANDLINGFEEMAX, RateUnlimited);
		} else if (handlingFeeText.getText().equals(handlingFeeOptions[1])){
			prefsEditor.putFloat(HANDLINGFEEMIN, handlingFeeFromLabel(handlingFeeText.getText().toString().trim()));
			prefsEditor.putFloat(HANDLINGFEEMAX, RateUnlimited);
		} else {
			prefsEditor.putFloat(HANDLINGFEEMIN, RateUnlimited);
			prefsEditor.putFloat(HANDLINGFEEMAX, handlingFeeFromLabel(handlingFeeText.getText().toString().trim()));
		}

		// Synchronous commit, so the values are on disk before the confirm listener finishes the
		// activity.
		prefsEditor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: views are bound before preferences are loaded, both before
		// restoreSelections fills the labels, and listeners are attached last.
		inflateContent(R.layout.activity_filter);

		initViews();
		initTitleBar();
		bindViews();
		loadPreferences();
		restoreSelections();
		bindListeners();
	}

	/** 确定：保存筛选条件并关闭 */
	private static class FilterConfirmClickListener implements View.OnClickListener {
		private final FilterActivity activity;

		FilterConfirmClickListener(FilterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The filter is saved before finish so whoever resumes next reads the new values.
			activity.saveFilter();
			activity.finish();
		}
	}

	/** 重置：全部恢复为不限 */
	private static class FilterResetClickListener implements View.OnClickListener {
		private final FilterActivity activity;

		FilterResetClickListener(FilterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.resetFilter();
		}
	}

	private static class ProductTypeClickListener implements View.OnClickListener {
		private final FilterActivity activity;

		ProductTypeClickListener(FilterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showProductTypeDialog();
		}
	}

	private static class MonthlyFeeClickListener implements View.OnClickListener {
		private final FilterActivity activity;

		MonthlyFeeClickListener(FilterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showMonthlyFeeDialog();
		}
	}

	private static class HandlingFeeClickListener implements View.OnClickListener {
		private final FilterActivity activity;

		HandlingFeeClickListener(FilterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHandlingFeeDialog();
		}
	}

	/** 选项对话框的确定：把点选的一项显示在对应的条件上（没有点选时不变），关闭对话框 */
	private static class OptionConfirmListener implements View.OnClickListener {
		private final ListDialog listDialog;
		private final TextView target;

		OptionConfirmListener(ListDialog listDialog, TextView target) {
			this.listDialog = listDialog;
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			// The dialog's list is found by the platform id android.R.id.list; the checked
			// position is INVALID_POSITION when the user pressed confirm without picking a row.
			ListView list = (ListView) listDialog.findViewById(android.R.id.list);
			int position = list.getCheckedItemPosition();
			if (position != ListView.INVALID_POSITION) {
				// The row item is the option string itself, so the cast to String holds for the
				// arrays passed to setItems.
				target.setText((String) list.getItemAtPosition(position));
			}
			listDialog.dismiss();
		}
	}

	private static class FilterTypeConfirmListener extends OptionConfirmListener {
		FilterTypeConfirmListener(FilterActivity activity, ListDialog listDialog) {
			// The target view is read when the listener is built, which happens only on a click,
			// after bindViews has set the field.
			super(listDialog, activity.producttypeText);
		}
	}

	private static class FilterMonthlyConfirmListener extends OptionConfirmListener {
		FilterMonthlyConfirmListener(FilterActivity activity, ListDialog listDialog) {
			super(listDialog, activity.monthlyFeeText);
		}
	}

	private static class FilterHandlingConfirmListener extends OptionConfirmListener {
		FilterHandlingConfirmListener(FilterActivity activity, ListDialog listDialog) {
			super(listDialog, activity.handlingFeeText);
		}
	}
}
