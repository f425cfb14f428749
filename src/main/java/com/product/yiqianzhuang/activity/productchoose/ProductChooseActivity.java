/*
 * Lists the products held in a Customer2 passed by the caller, ticks the one whose id equals the
 * caller's choicedId, and returns the tapped product's id and name as the result before closing.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.Customer2;

public class ProductChooseActivity extends BaseActivity {

	private ListView listView;
	private int choicedId; // 已选择
	private Customer2 productData;

	/** 绑定数据 */
	private void setupAdapter(String[] names, int[] ids, int[] deadLines) {
		final ProductChooseAdapter productChooseAdapter = new ProductChooseAdapter(
				this, names, ids, deadLines);
		productChooseAdapter.setChoicedId(choicedId);
		listView.setAdapter(productChooseAdapter);
	}

	private void initViews() {
		initBackButton();
		setTitleText("选择产品");
	}

	/** 绑定产品数据 */
	private void bindProductList() {
		setupAdapter(productData.getProductNames(),
				productData.getProductTypes(), productData.getProductCounts());
	}

	/** 初始化 listview */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		listView.setDividerHeight(0);
	}

	private void readIntentExtras() {
		// 获取上个页面传过来的数据
		productData = ((Customer2) getIntent().getSerializableExtra(
				"productdata")); // 获取产品数据
		// The default 0 ticks no row unless some product id is 0.
		choicedId = getIntent().getIntExtra("choicedId", 0); // 已选择
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		inflateContent(R.layout.listview);

		readIntentExtras();

		initListView();

		// Without product data (a form opened with no customer) the list stays empty.
		if (productData != null)
			bindProductList();

		initViews();
	}

	/**
	 * 产品列表：每行是产品名称和期限，已选的一项打勾；点一行即把该产品（lenderid、lendername）交回上个页面
	 */
	private static class ProductChooseAdapter extends BaseAdapter implements View.OnClickListener {
		private final ProductChooseActivity activity;
		private final String[] names;
		private final int[] ids;
		private final int[] deadLines;
		private int choicedId;

		ProductChooseAdapter(ProductChooseActivity activity, String[] names, int[] ids, int[] deadLines) {
			this.activity = activity;
			this.names = names;
			this.ids = ids;
			this.deadLines = deadLines;
		}

		void setChoicedId(int choicedId) {
			this.choicedId = choicedId;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return ids[position];
		}

		/**
		 * Each row shows name and term, so name "X" with term 12 gives "X  期限12个月". The position
		 * is kept in the row's tag for onClick, and the listener is set on the row itself, so the
		 * ListView's own item click is not used.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
					: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_checked, parent, false));
			row.setText(names[position] + "  期限" + deadLines[position] + "个月");
			row.setChecked(ids[position] == choicedId);
			row.setTag(position);
			row.setOnClickListener(this);
			return row;
		}

		/**
		 * ids holds ints, so lenderid is an int extra, matching SubmitCustomerInfoActivity's
		 * getIntExtra under request code 100.
		 */
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent data = new Intent();
			data.putExtra("lenderid", ids[position]);
			data.putExtra("lendername", names[position]);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
