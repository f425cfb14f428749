package com.product.yiqianzhuang.activity.productchoose;

import android.os.Bundle;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.Customer2;

/**
 * Shows the products carried in the "productdata" extra and marks the one given by "choicedId".
 */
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
		// Defaults to 0 when the extra is absent.
		choicedId = getIntent().getIntExtra("choicedId", 0); // 已选择
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		inflateContent(R.layout.listview);

		// Must run before bindProductList, which reads productData.
		readIntentExtras();

		// Must run before bindProductList, because setupAdapter sets the adapter on listView.
		initListView();

		bindProductList();

		initViews();
	}
}
