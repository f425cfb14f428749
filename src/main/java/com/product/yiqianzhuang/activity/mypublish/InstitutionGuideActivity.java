package com.product.yiqianzhuang.activity.mypublish;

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
		
		// Both views must exist in institution_guide, since their listeners are set without a null
		// check.
		cancelView.setOnClickListener( new InstitutionCancelClickListener(this));
		
		experienceView.setOnClickListener( new InstitutionExperienceClickListener(this));
		
		
	}
	
	
}
