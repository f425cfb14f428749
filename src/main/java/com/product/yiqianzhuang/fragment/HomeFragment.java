/*
 * Builds a home screen of a four-item menu grid and two image shortcuts, and starts the screen
 * that each one leads to. onCreateView inflates the layout, then initViews looks up the child
 * views, then initAdapterAndListeners fills the grid and attaches the click handlers, so that
 * order must hold. Grid taps go through handleItemClick by position, while the two images open
 * their screens with request code 0. The host can call updateNewMsgBadges to show or hide the two
 * new-message marks, and openPushTarget to open a screen chosen by a push message's source and id.
 * Both need the view created and the fragment attached.
 */
package com.product.yiqianzhuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.NineGridAdapter;
import com.product.yiqianzhuang.activity.checknumber.CheckNumberActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.customerservice.CustomerServiceCenterActivity;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.activity.mypublish.InstitutionGuideActivity;
import com.product.yiqianzhuang.activity.mypublish.InstitutionOrderActivity;
import com.product.yiqianzhuang.activity.mypublish.OrderManagerActivity;
import com.product.yiqianzhuang.bean.HomeMenuItem;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.AutoTextView;
import com.product.yiqianzhuang.widget.ScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

	private View rootView; 
	private ScrollGridView gridView;
	/**
	 * Static, so one adapter is shared by all instances, and each onCreateView replaces it with
	 * one built over that instance's items.
	 */
	private static NineGridAdapter gridAdapter;
	/**
	 * Holds the HomeMenuItem objects from buildMenuItems, in grid position order.
	 */
	private ArrayList items;
	
	private AutoTextView autoTextView;
	private ImageView companyImage;
	private ImageView customerImage;
	private ImageView companyNewMsgImage;
	private ImageView customerNewMsgImage;
	
	/**
	 * These fields stay null until this runs inside onCreateView, and getAutoTextView and
	 * updateNewMsgBadges depend on them.
	 */
	private void initViews(){
		gridView = (ScrollGridView) rootView.findViewById(R.id.fragment_home_nine_gv);
		autoTextView = (AutoTextView) rootView.findViewById(R.id.fragment_home_nine_tv_cut);
		companyImage = (ImageView) rootView.findViewById(R.id.layout_home_company);
		customerImage = (ImageView) rootView.findViewById(R.id.layout_home_customer);
		companyNewMsgImage = (ImageView) rootView.findViewById(R.id.imv_company_newmsg);
		customerNewMsgImage = (ImageView) rootView.findViewById(R.id.imv_customer_newmsg);
	}
	
	/**
	 * Needs initViews to have run first, since it dereferences gridView, companyImage and
	 * customerImage.
	 */
	private void initAdapterAndListeners(){
		items = buildMenuItems();
		gridAdapter = new NineGridAdapter(items,rootView.getContext());
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new GridItemClickListener());
		companyImage.setOnClickListener(new OrderManagerClickListener());
		customerImage.setOnClickListener(new CheckNumberClickListener());
	}
	
	private ArrayList buildMenuItems(){

		ArrayList list = new ArrayList();
		// Icons and titles are parallel arrays paired by index, so they must keep the same length.
		// Each item's position is its index, 0 to 3, which is the value handleItemClick switches
		// on.
		int[] iconids = new int[]{R.drawable.icon_productlist,R.drawable.icon_mycustomer,R.drawable.my_achievement,R.drawable.trade_interflow};
		String[] titles = new String[]{"产品列表","我的客户","我的业绩","同行交流"};
		for(int i = 0 ;i<iconids.length;i++){
			HomeMenuItem item = new HomeMenuItem();
			item.setIconRes(iconids[i]);
			item.setTitle(titles[i]);
			item.setPosition(i);
			list.add(item);
		}
		
		return list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_home_nineimage, null);
		initViews();
		initAdapterAndListeners();
		
		return rootView;
	}
	
	public AutoTextView getAutoTextView() {
		return autoTextView;
	}

	/**
	 * A count above zero shows a mark, and zero or less hides it with INVISIBLE, which keeps its
	 * layout space. For example, (3, 0) shows only the company mark.
	 */
	public void updateNewMsgBadges(int companyMsgNum,int customerMsgNum){
		if(companyMsgNum>0){
			companyNewMsgImage.setVisibility(View.VISIBLE);
		}else{
			companyNewMsgImage.setVisibility(View.INVISIBLE);
		}
		if(customerMsgNum>0){
			customerNewMsgImage.setVisibility(View.VISIBLE);
		}else{
			customerNewMsgImage.setVisibility(View.INVISIBLE);
		}
	}
	
	private void handleItemClick(int position){

		Intent it = new Intent();
		switch(position){
		case 0:
			MobclickAgent.onEvent(getActivity(), "ReleaseBill_ChooseProduct");
			// The guide page is shown unless the "guide" preferences hold isShowGuide as false,
			// because a missing key reads as true.
			SharedPreferences pref = getActivity().getSharedPreferences("guide", Context.MODE_PRIVATE);
			boolean isShowGuidePage = pref.getBoolean("isShowGuide", true);
			// Without a known city it shows a toast and returns before any activity is started.
			if(AppConfig2.cityId!=null){
				if(isShowGuidePage){
					it.setClass(getActivity(), InstitutionGuideActivity.class);
				}else{
					it.setClass(getActivity(), InstitutionOrderActivity.class);
				}
			}else{
				Toast.makeText(getActivity(), "未获取到当期城市，请稍后操作", Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case 1:
			// The customer list is started without a result, and the return skips the shared
			// startActivityForResult below.
			it.setClass(getActivity(), CustomerManagerActivity.class);
			startActivity(it);
			return;
		case 2: 
			it.putExtra("title", "我的业绩");
			it.setClass(getActivity(), MainActivity.class);
			break;
		case 3:
			it.setClass(getActivity(), CustomerServiceCenterActivity.class);
			it.putExtra("title", "同行交流");
			break;
		default:
			break;
		}
		// The other grid items share request code 103, so their results cannot be told apart by
		// code alone.
		startActivityForResult(it,103);
	}
	
	private class GridItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(position);
		}
	
	}
	
	private class OrderManagerClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Uses request code 0, the same code as the check-number shortcut.
			Intent intent = new Intent();
			intent.setClass(getActivity(), OrderManagerActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
	private class CheckNumberClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), CheckNumberActivity.class);
			startActivityForResult(intent,0);
		}
	}
	
	/**
	 * source must parse as an int and id as a long, or the parse calls throw NumberFormatException
	 * before any screen opens. Sources 1 and 3 both open OrderManagerActivity and differ only in
	 * which boolean extra is set, while source 2 opens CheckNumberActivity.
	 */
	public void openPushTarget(String source,String id){
		int sourceInt = Integer.parseInt(source);
		long idlong = Long.parseLong(id);
		Intent intent = new Intent();
		switch(sourceInt){
		case 1:
			intent.setClass(getActivity(), OrderManagerActivity.class);
			intent.putExtra("frompushToDetail", true);
			break;
		case 2:
			intent.setClass(getActivity(), CheckNumberActivity.class);
			intent.putExtra("frompush", true);
			break;
		case 3:
			intent.setClass(getActivity(), OrderManagerActivity.class);
			intent.putExtra("frompushToMaterial", true);
			break;
		}
		// The id goes in as a long extra whatever the source.
		intent.putExtra("id", idlong);
		startActivity(intent);
	}
}
