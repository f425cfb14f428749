package com.product.yiqianzhuang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.product.yiqianzhuang.activity.login.LoginActivity;

/**
 * Every saved state is marked in onSaveInstanceState(), so a later onActivityCreated() given
 * that bundle sends the user to LoginActivity and finishes the host activity.
 */
public class BaseFragment extends Fragment {

	// 从保存的状态恢复时，回到登录页重新开始
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null){
			boolean isrestart = savedInstanceState.getBoolean("needRestart");
			if(isrestart){
				savedInstanceState.putBoolean("needRestart",false);
				Intent it = new Intent(getActivity(),LoginActivity.class);
				startActivity(it);
				getActivity().finish();
			}			
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("needRestart", true);
	}
}
