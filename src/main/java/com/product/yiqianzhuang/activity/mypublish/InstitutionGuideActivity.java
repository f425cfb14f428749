/*
 * Shows a guide screen with two actions. Cancel closes the guide. The other action opens
 * InstitutionOrderActivity and then closes the guide.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

/**
 * 机构直投引导页
 */
public class InstitutionGuideActivity extends BaseActivity {
	private View experienceView;
	private View cancelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.institution_guide );
		setTitleText("机构直投");
		initBackButton();
		
		cancelView = findViewById(R.id.institution_guide_cancel);
		experienceView = findViewById(R.id.institution_guide_experience);
		
		cancelView.setOnClickListener( new InstitutionCancelClickListener(this));
		
		experienceView.setOnClickListener( new InstitutionExperienceClickListener(this));
		
		
	}
	
	
	/** 取消：关掉引导 */
	private static class InstitutionCancelClickListener implements View.OnClickListener {
		private final InstitutionGuideActivity activity;

		InstitutionCancelClickListener(InstitutionGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 马上体验：打开机构列表，引导页关掉 */
	private static class InstitutionExperienceClickListener implements View.OnClickListener {
		private final InstitutionGuideActivity activity;

		InstitutionExperienceClickListener(InstitutionGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, InstitutionOrderActivity.class));
			// Finishing right after startActivity takes the guide off the back stack, so going
			// back from the order list does not return to it.
			activity.finish();
		}
	}
}
