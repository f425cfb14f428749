/*
 * Shows the HTML cautions text passed in the "cautions" extra, rendered in gray through
 * Html.fromHtml, under a 注意事项 title bar that is hidden when the caller sets "showtitle" to false.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

public class CompanyAttentionActivity extends BaseActivity {
	private boolean showTitle;
	/**根据参数决定是否显示标题栏*/
	private void initViews() 
	{
		showTitle = getIntent().getBooleanExtra("showtitle", true);
		if(!showTitle) 
		{
			hideTitle();
		}
    }
	/**设置标题与正文*/
	private void initContent()
	{
		initBackButton();
		setTitleText("注意事项");
		//获取由上一个页面传来的数据
		String cautions = getIntent().getStringExtra("cautions");
		
		//设置正文文字
		TextView contentView = (TextView) findViewById(R.id.tv_general);
		contentView.setTextColor(getResources().getColor(R.color.gray));
		contentView.setText(Html.fromHtml(cautions));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//设置布局
		inflateContent(R.layout.general_activity_textview);
		// initViews may hide the title bar before initContent sets up the back button and the
		// title text.
		initViews();
		initContent();
	}

	
}
