/*
 * Shows an order's materials in five paged grids, one per status tab (submitted, pending review,
 * usable, used, all), held in a ViewPager and kept in step with a row of tab labels. Selecting a
 * tab, by label click or swipe, recolors the labels, moves the pager and opens a dialog of
 * material types. Picking a type sets the type id and file name prefix used for uploads, creates
 * the five grid adapters the first time, and reloads the current tab from page 1. Each tab keeps
 * its own page counter, max page and exhausted flag, and loadPage requests 9 items at a time for a
 * per-tab callback that replaces or appends grid data. The add menu leads through a file chooser
 * or the camera, then a naming dialog, to UploadListActivity, and a return with request code 101
 * reselects the current tab.
 */
package com.product.yiqianzhuang.activity.upload;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.internal.MaterialGroup;
import com.product.yiqianzhuang.activity.upload.state.UploadMaterialState;
import com.product.yiqianzhuang.activity.upload.task.FileListTask;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.activity.uploadmaterial.CommitHistoryActivity;
import com.product.yiqianzhuang.dialog.InputDialog;
import com.product.yiqianzhuang.filechoose.FileChooseUtil;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.utility.StringUtil;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;
import com.product.yiqianzhuang.widget.dialog.ListDialog;
import com.product.yiqianzhuang.vo.FileInfoVO;
import com.product.yiqianzhuang.widget.popup.OnItemSelectListener;
import com.product.yiqianzhuang.widget.pullrefresh.PullRefreshEvent;
import com.product.yiqianzhuang.widget.pullrefresh.PullRefreshListener;
import com.product.yiqianzhuang.widget.pullrefresh.PullToRefreshGridView;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资料列表
 */
public class MaterialListActivity extends BaseActivity implements SlideMenuListener,PullRefreshListener {
	/**
	 * One pull-to-refresh grid per tab, found in initPageViews inside five inflations of the same
	 * layout; their order matches the tab constants below.
	 */
	PullToRefreshGridView uploadedGrid;
	PullToRefreshGridView examineGrid;
	PullToRefreshGridView unusedGrid;
	PullToRefreshGridView usedGrid;
	PullToRefreshGridView allGrid;
	
	private TextView uploadedTab;//已提交
	private TextView examineTab;//待审核
	private TextView unusedTab;//可使用
	private TextView usedTab;//已使用
	private TextView allTab;//全部
	/**
	 * Underline views kept parallel to tabTexts; selectTab walks both lists by the same index, so
	 * bindTabs must add to them in tab-constant order 0..4.
	 */
	private ArrayList tabViews;
	private ArrayList tabTexts;
	/**
	 * All five stay null until the first material type is picked in GroupSelectListener, which
	 * binds them to their grids together.
	 */
	MaterialGridAdapter uploadedAdapter;
	MaterialGridAdapter examineAdapter;
	MaterialGridAdapter unusedAdapter;
	MaterialGridAdapter usedAdapter;
	MaterialGridAdapter allAdapter;
	ActionSheet addPopupMenu;
	

	/**
	 * MaterialGroup.Item list from the "groupItems" extra; GroupDialog shows their names in list
	 * order and GroupSelectListener indexes this list by the clicked row, so both must keep the
	 * same order.
	 */
	ArrayList groupItems;
	
	RelativeLayout uploadRightLayout;
	
	
	private ViewPager viewPager;//分类
	/**
	 * Empty until a type is picked, then that type's name; both naming dialogs put it in front of
	 * the default name.
	 */
	String fileNamePrefix="";
	int orderId;//订单id
	/**
	 * Set only by GroupSelectListener, so it holds the int default 0 until a type is picked;
	 * passed to the upload and history screens.
	 */
	int orderFileTypeId;
	
	/**
	 * From the "tag" extra, -1 when absent; sent with every list request and carried into uploads.
	 */
	int tag;
	private String title;//标题
	GroupDialog groupDialog;
	
	private UploadMaterialState uploadManager;
	
	/**
	 * Each value is also a ViewPager page position and an index into tabTexts and tabViews.
	 */
	private final int tabUploaded=0;//已上传tab
	private final int tabExamine=1;//待审核tab
	private final int tabUnused=2;//可使用tab
	private final int tabUsed=3;//已使用tab
	private final int tabAll=4;//全部tab

	int currentTab=0;//当前显示第几个tab
	
	/**
	 * Written by openCamera before the camera starts and read back in onActivityResult to rebuild
	 * the photo path.
	 */
	private String pendingPhotoName;
	private final int requestCodeCamera=109;//打开照相的请求码
	private final int requestCodeFile=110;//打开文件选择的请求码
	
	
	/**
	 * Page each tab last asked for: pull-down sets it to 1, pull-up adds 1, and an empty later
	 * page takes 1 back off.
	 */
	int uploadedPage=1;
	int examinePage=1;
	int unusedPage=1;
	int usedPage=1;
	int allPage=1;
	
	/**
	 * These start at 1. A full page (9 items) that comes back sets its tab's to the page after it, a
	 * shorter one to its own page, and a later page that comes back empty lowers it to 0.
	 */
	int uploadedMaxPage=1;
	int examineMaxPage=1;
	int unusedMaxPage=1;
	int usedMaxPage=1;
	int allMaxPage=1;
	
	/**
	 * Set by a tab's callback when a later page comes back empty and cleared only by pull-down;
	 * while set, a pull-up makes onLoadFinished show a toast.
	 */
	private boolean uploadedNoData=false;
	private boolean examineNoData=false;
	private boolean unusedNoData=false;
	private boolean usedNoData=false;
	private boolean allNoData=false;
	/**
	 * Only forwarded to the history screen in buildAddMenu.
	 */
	String customerName;
	String identityCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initTitleBar needs title from readIntentExtras, selectTab needs viewPager
		// from findViews, and bindClickListeners needs the tab fields that bindTabs sets inside
		// initContent.
		inflateContent(R.layout.activity_materiallist);
		readIntentExtras();
		findViews();
		initContent();
		setupMenu();
		bindClickListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addListener in initContent so the shared state stops calling back this
		// activity once it is destroyed.
		uploadManager.removeListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//更新数据
		if (requestCode==101) {
			refreshCurrentTab();
			return;
		}
		// File and camera results are only handled while external storage is mounted.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "请检查SD卡有没有插入！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (resultCode==RESULT_OK) {
			//打开到相册或文件之后回来
			if (requestCode==requestCodeFile) {
				if (data!=null) {
					Uri uri = data.getData();
					// Turns the chooser's content URI into a file system path so a File can be
					// built and checked.
					String file = FilePathResolver.getPath(this, uri);
					File srcFile=new File(file);
					//判断是否是.符号,校验格式必须为xxx.xxx或者xxx.点xxx格式
			        if (srcFile.getName().lastIndexOf(".")<0 ||  FileTypeUtil.isExecutableFile(file) || FileTypeUtil.isForbiddenType(file)) 
			        {//如果不是问文件名，toast提示,并且不执行上传操作   
			        	Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
			        }  
					else
					{
						// Only a name with a dot that FileTypeUtil accepts reaches here, e.g.
						// "scan.pdf"; "README" has no dot and is refused.
						showFileNameDialog(srcFile);
					}
				}
			}
			//打开照相之后回来
			else if (requestCode==requestCodeCamera) {
				// openCamera wrote to PHOTO_DIR plus the plain name; a name like "123.jpg" holds
				// only digits and a dot, which Uri.encode leaves as they are, so both paths match.
				String originFilePath=AppConfig.PHOTO_DIR+Uri.encode(pendingPhotoName);
				File srcFile = new File(originFilePath);
	        	//判断是否是.符号
		        if (originFilePath.lastIndexOf(".")<0 ) {//如果不是文件名，toast提示,并且不执行上传操作   
		        	Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
		        }  
				else{
					showPhotoNameDialog(srcFile);
				}
			}
		}
	}	
	/**
	 * 读取传递过来的数据
	 */
	private void readIntentExtras() {
		// Missing int extras become -1; a missing "groupItems" leaves the list null, which
		// GroupDialog shows as no rows.
		orderId = getIntent().getIntExtra("orderid", -1);
		tag = getIntent().getIntExtra("tag", -1);
		title = getIntent().getStringExtra("title");
		groupItems = getIntent().getParcelableArrayListExtra("groupItems");
		customerName = getIntent().getStringExtra("customerName");
		identityCard = getIntent().getStringExtra("identityCard");
	}
	
	/**
	 * 找出控件
	 */
	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.examine_material_viewpager);
		uploadRightLayout=(RelativeLayout)findViewById(R.id.layout_upload_right);
	}
	
	/**
	 * 初始化内容
	 */
	private void initContent() {
		// Registers with the shared state object that UploadListActivity also uses; its callbacks
		// arrive through onStateChanged.
		uploadManager=UploadMaterialState.getInstance();
		uploadManager.setContext(this);
		uploadManager.addListener(this);
		// Both lists must exist before bindTabs fills them.
		tabTexts=new ArrayList<TextView>();
		tabViews=new ArrayList<View>();
		initTitleBar();
		bindTabs();
		initPageViews();
		// Shows tab 0 and its type dialog at once; nothing loads until a type is picked.
		selectTab(currentTab);
	}
	
	/**
	 * 设定弹出菜单内容
	 */
	private void setupMenu() {
		buildAddMenu();
	}
	
	/**
	 * 绑定事件响应
	 */
	private void bindClickListeners() {
		// Each label selects its own tab index; swipes reach the same selectTab through
		// onPageSelected.
		uploadedTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(tabUploaded);
			}
		});
		examineTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(tabExamine);
			}
		});
		unusedTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(tabUnused);
			}
		});
		usedTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(tabUsed);
			}
		});
		allTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(tabAll);
			}
		});
		findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPopupMenu.show();
			}
		});
		
	}
	
	/**
	 * 创建添加菜单
	 */
	private void buildAddMenu() {
		addPopupMenu=new ActionSheet(this);
		// Positions 0-3 of this array are the switch cases below, so they change together.
		String[] addMenuItems=new String[]{"文件","拍照","客户管理","历史上传"};
		StringListAdapter adapter=new StringListAdapter(addMenuItems, this);
		addPopupMenu.setAdapter(adapter);
		addPopupMenu.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0://文件

					openFileChooser();
					break;
					
				case 1://拍照

					openCamera();
					break;
					
				case 2://客户管理
					break;
				case 3://历史上传
					Intent historyIntent = new Intent(MaterialListActivity.this, CommitHistoryActivity.class);
					historyIntent.putExtra("orderId",orderId);
					historyIntent.putExtra("orderFileTypeId",orderFileTypeId);
					historyIntent.putExtra("customerName",customerName);
					historyIntent.putExtra("identityCard",identityCard);
					// Request code 101 makes onActivityResult reload the current tab on return.
					startActivityForResult(historyIntent, 101);
					break;
				}
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		hideTitle();
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.btn_middle_title);
		titleText.setText(title);
		findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Shows the side layout at 16% of the screen width and full height, e.g. 1080
					// px wide gives (int)172.8 = 172 px; the params type assumes a LinearLayout
					// parent.
					uploadRightLayout.setVisibility(View.VISIBLE);
					
					DisplayMetrics dm = new DisplayMetrics();
				    getWindowManager().getDefaultDisplay().getMetrics(dm);
				    uploadRightLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dm.widthPixels*0.16), dm.heightPixels));
			}
		});
	}
	
	/**
	 * 找出tab控件，并记录tab文字和下划线
	 */
	private void bindTabs() {
		// Label order added here must match tabUploaded..tabAll.
		uploadedTab=(TextView)findViewById(R.id.tv_uploaded);
		examineTab=(TextView)findViewById(R.id.tv_examine);
		unusedTab=(TextView)findViewById(R.id.tv_unuse);
		usedTab=(TextView)findViewById(R.id.tv_used);
		allTab=(TextView)findViewById(R.id.tv_all);
		tabTexts.add(uploadedTab);
		tabTexts.add(examineTab);
		tabTexts.add(unusedTab);
		tabTexts.add(usedTab);
		tabTexts.add(allTab);
		View uploadedLine=findViewById(R.id.viewtab_uploaded);
		tabViews.add(uploadedLine);
		View examineLine=findViewById(R.id.viewtab_examine);
		tabViews.add(examineLine);
		View unusedLine=findViewById(R.id.viewtab_unused);
		tabViews.add(unusedLine);
		View usedLine=findViewById(R.id.viewtab_used);
		tabViews.add(usedLine);
		View allLine=findViewById(R.id.viewtab_all);
		tabViews.add(allLine);
	}
	
	/**
	 * PullRefreshGridView监听器的下拉刷新事件，从第一页重新加载
	 */
	@Override
	public void onPullDownToRefresh(PullRefreshEvent pullRefreshEvent) {
		// Only the visible tab is reset and reloaded; page 1 replaces its grid data in updateGrid,
		// and the callback recomputes its max page.
		switch (currentTab) {
		case tabUploaded:
			uploadedNoData=false;
			uploadedPage=1;
			loadUploaded();
			break;
		case tabExamine:
			examineNoData=false;
			examinePage=1;
			loadExamine();
			break;
		case tabUnused:
			unusedNoData=false;
			unusedPage=1;
			loadUnused();
			break;
		case tabUsed:
			usedNoData=false;
			usedPage=1;
			loadUsed();
			break;
		case tabAll:
			allNoData=false;
			allPage=1;
			loadAll();
			break;
		}
	}
	
	/**
	 * 监听器回调，将收到的id交给handler处理
	 */

	@Override
	public void onStateChanged(Object object) {
		// The state object's payload is cast to Integer, so anything else throws here; the value
		// goes on to uiHandler as arg1 with what=101.
		Message msg=Message.obtain();
		msg.arg1=(Integer)object;
		msg.what=101;
		uiHandler.sendMessage(msg);
	}

	

	/**
	 * Reselecting reopens the type dialog; the reload itself happens once a type is picked there.
	 */
	public void refreshCurrentTab() {
		selectTab(currentTab);
	}
	
	/**
	 * PullRefreshGridView监听器的上拉加载事件
	 */
	@Override
	public void onPullUpToRefresh(PullRefreshEvent pullRefreshEvent) {
		// Page goes up before the check, e.g. page 1 returned 9 items so max is 2: page 2 passes
		// quietly and loads. Had page 1 returned 5 items, max is 1: page 2 toasts, the load still
		// runs, and an empty reply steps the page back to 1 and sets the flag.
		switch (currentTab) {
		case tabUploaded:
			uploadedPage++;
			onLoadFinished(uploadedPage, uploadedMaxPage,uploadedNoData,uploadedGrid);
			loadUploaded();
			break;
		case tabExamine:
			examinePage++;
			onLoadFinished(examinePage, examineMaxPage,examineNoData,examineGrid);
			loadExamine();
			break;
		case tabUnused:
			unusedPage++;
			onLoadFinished(unusedPage, unusedMaxPage,unusedNoData,unusedGrid);
			loadUnused();
			break;
		case tabUsed:
			usedPage++;
			onLoadFinished(usedPage, usedMaxPage,usedNoData,usedGrid);
			loadUsed();
			break;
		case tabAll:
			allPage++;
			onLoadFinished(allPage, allMaxPage,allNoData,allGrid);
			loadAll();
			break;
		}
	}

	/**
	 * 当前页码到达最大页码,没有更多数据了,UI显示处理
	 * @param currentPage 当前页码
	 * @param maxPage 最大页码
	 * @param noData 是否已无更多数据
	 * @param gridView 对应显示的列表控件
	 */
	private void onLoadFinished(int currentPage,int maxPage,boolean noData,PullToRefreshGridView gridView){
		// Only toasts and ends the grid's refresh; it returns nothing, so the caller's load call
		// after it runs either way.
		if (noData) {//如果已无更多数据，则不刷新
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        	gridView.onRefreshComplete();
        	return;
        }
        if (currentPage>maxPage) {//如果当前页码大于最大页码，则表示已加载到了最后一页
        	gridView.onRefreshComplete();
        	Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            return;
        }
        
        
	}
	
	/**
	 * 批量获取资料列表
	 * @param curPage 请求的页码
	 * @param callback 请求结果回调
	 * @param status 资料状态，-1表示全部
	 */
	private void loadPage(int curPage,ResultCallback callback, int status) {
		// perPageSize 9 must match the 9 the callbacks use to decide whether another page may
		// exist.
		HashMap parametersMap=new HashMap();
		parametersMap.put("orderId", orderId);
		parametersMap.put("curPage", curPage);
		parametersMap.put("perPageSize", 9);
		parametersMap.put("tag", tag);
		// For the "all" tab no status key is sent at all.
		if (-1!=status) {//-1表示加载全部
			parametersMap.put("status", status);
		}
		// The callback passed in gets the reply; each tab has its own so replies update the right
		// grid and counters.
		FileListTask loadPageTask=new FileListTask(this, parametersMap, true, callback);
		loadPageTask.execute(AppConfig.getServerUrl()+"/do/salesman/orderFile/select-order-file");
	}
	
	/**
	 * 既然网络请求成功，就判断data是否为空，为空说明没有更多数据，maxPage变为0
	 */
	private ResultCallback uploadedCallback=new ResultCallback() {
		@Override
		public void onSuccess(Object object) {
			// The reply is cast to JSONArray, so the task must hand over a JSONArray or null.
			JSONArray data=(JSONArray)object;
			// An empty first page clears the grid. An empty later page steps the counter back to
			// the last page that had data and marks the tab exhausted. Either way the grid's
			// refresh ends.
			if (null==data || data.length()==0) {
				if (uploadedPage==1) {//第一页没数据
					uploadedAdapter.setData(new ArrayList<FileInfoVO>(),true);
				}else{
					uploadedMaxPage=0;
					uploadedPage--;
					uploadedNoData=true;
				}
				uploadedGrid.onRefreshComplete();
			}else{
				//更新数据
				uploadedMaxPage=data.length()<9?uploadedPage:uploadedPage+1;
				// fastjson maps the raw JSON array onto FileInfoVO objects.
				ArrayList<FileInfoVO> list=(ArrayList<FileInfoVO>)JSON.parseArray(data.toString(), FileInfoVO.class);
				updateGrid(uploadedAdapter, list, uploadedGrid,uploadedPage);
			}
		}
	};
	
	/**
	 * Same rules as uploadedCallback, applied to the pending-review tab's page, max page, flag and
	 * grid.
	 */
	private ResultCallback examineCallback=new ResultCallback() {
		
		@Override
		public void onSuccess(Object object) {
			JSONArray data=(JSONArray)object;
			if (null==data || data.length()==0) {
				if (examinePage==1) {//第一页没数据
					examineAdapter.setData(new ArrayList<FileInfoVO>(),true);
				}else{
					examineMaxPage=0;
					examinePage--;
					examineNoData=true;
				}
				examineGrid.onRefreshComplete();
			}else{
				//更新数据
				examineMaxPage=data.length()<9?examinePage:examinePage+1;
				ArrayList<FileInfoVO> list=(ArrayList<FileInfoVO>)JSON.parseArray(data.toString(), FileInfoVO.class);
				updateGrid(examineAdapter, list, examineGrid,examinePage);
			}
		}
	};
	/**
	 * Same rules as uploadedCallback for the usable tab.
	 */
	private ResultCallback unusedCallback=new ResultCallback() {
		
		@Override
		public void onSuccess(Object object) {
			JSONArray data=(JSONArray)object;
			if (null==data || data.length()==0) {
				if (unusedPage==1) {//第一页没数据
					unusedAdapter.setData(new ArrayList<FileInfoVO>(),true);
				}else{
					unusedMaxPage=0;
					unusedPage--;
					unusedNoData=true;
				}
				unusedGrid.onRefreshComplete();
			}else{
				//更新数据
				unusedMaxPage=data.length()<9?unusedPage:unusedPage+1;
				ArrayList<FileInfoVO> list=(ArrayList<FileInfoVO>)JSON.parseArray(data.toString(), FileInfoVO.class);
				updateGrid(unusedAdapter, list, unusedGrid,unusedPage);
			}
		}
	};
	/**
	 * Same rules as uploadedCallback for the used tab.
	 */
	private ResultCallback usedCallback=new ResultCallback() {
		
		@Override
		public void onSuccess(Object object) {
			JSONArray data=(JSONArray)object;
			if (null==data || data.length()==0) {
				if (usedPage==1) {//第一页没数据
					usedAdapter.setData(new ArrayList<FileInfoVO>(),true);
				}else{
					usedMaxPage=0;
					usedPage--;
					usedNoData=true;
				}
				usedGrid.onRefreshComplete();
			}else{
				//更新数据
				usedMaxPage=data.length()<9?usedPage:usedPage+1;
				ArrayList<FileInfoVO> list=(ArrayList<FileInfoVO>)JSON.parseArray(data.toString(), FileInfoVO.class);
				updateGrid(usedAdapter, list, usedGrid,usedPage);
			}
		}
	};
	/**
	 * Same rules as uploadedCallback for the tab that lists every status.
	 */
	private ResultCallback allCallback=new ResultCallback() {
		
		@Override
		public void onSuccess(Object object) {
			JSONArray data=(JSONArray)object;
			if (null==data || data.length()==0) {
				if (allPage==1) {//第一页没数据
					allAdapter.setData(new ArrayList<FileInfoVO>(),true);
				}else{
					allMaxPage=0;
					allPage--;
					allNoData=true;
				}
				allGrid.onRefreshComplete();
			}else{
				//更新数据
				allMaxPage=data.length()<9?allPage:allPage+1;
				ArrayList<FileInfoVO> list=(ArrayList<FileInfoVO>)JSON.parseArray(data.toString(), FileInfoVO.class);
				updateGrid(allAdapter, list, allGrid,allPage);
			}
		}
	};
	
	/**
	 * 第一页，则刷新列表；非第一页，则添加到最后,并刷新显示全部
	 * @param adapter GridView的adapter
	 * @param newDataList 新的数据源
	 * @param gridView GridView
	 * @param pageCount 当前的页码
	 */
	private void updateGrid(MaterialGridAdapter adapter,ArrayList<FileInfoVO> newDataList,PullToRefreshGridView gridView,int pageCount){
		// Page 1 means a fresh list, so a pull-down drops old rows; any later page is added after
		// them.
		if (1==pageCount) {
			adapter.setData(newDataList,true);
		}else{
			adapter.setData(newDataList,false);
		}
		gridView.onRefreshComplete();//不管是否刷新，都关闭
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载已上传的文件列表
	 */
	private void loadUploaded(){
		// Status sent per tab: 1 submitted, 2 pending review, 3 usable, 4 used; loadAll passes -1
		// so no status is sent.
		loadPage(uploadedPage, uploadedCallback, 1);
	}
	
	/**
	 * 加载待审核文件列表
	 */
	private void loadExamine(){
		loadPage(examinePage, examineCallback, 2);
	}
	/**
	 * 加载未使用文件列表
	 */
	private void loadUnused(){
		loadPage(unusedPage, unusedCallback, 3);
	}
	/**
	 * 加载使用中文件列表
	 */
	private void loadUsed(){
		loadPage(usedPage, usedCallback, 4);
	}
	/**
	 * 加载全部文件列表
	 */
	private void loadAll(){
		loadPage(allPage, allCallback, -1);
	}
	
	
	final void openFileChooser() {
   	 // The pick comes back to onActivityResult under requestCodeFile; with no app to handle it,
   	 // the exception is only printed.
   	 Intent intent = Intent.createChooser(FileChooseUtil.createGetContentIntent(),"文件选择");
        try 
        {
            startActivityForResult(intent, requestCodeFile);
        } 
        catch (ActivityNotFoundException ex) 
        {
            ex.printStackTrace();
        } 
   }
   
   // 打开相机进行拍照  
   final void openCamera() {
       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
           // The photo directory is created if missing so the camera has somewhere to write.
           String MY_PATH=AppConfig.PHOTO_DIR;//生成文件路径
           File dirFile=new File(MY_PATH);
	   		 if(!dirFile.exists()){
	   			 dirFile.mkdirs();
	   		 }
           // The name is millisecond based and kept in a field because onActivityResult rebuilds
           // the path from it.
           pendingPhotoName=System.currentTimeMillis()+".jpg";//生成文件名
           String itemPath=MY_PATH+pendingPhotoName;
           File fileItem=new File(itemPath);
           if (fileItem.exists()) {//该文件存在，先删除
        	   fileItem.delete();
			}
           // EXTRA_OUTPUT has the camera write the full image to this file.
           intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(itemPath)));
           startActivityForResult(intent, requestCodeCamera);
		} 
       else {
		   Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
	   }
   }
   
	/**
	 * Label clicks, swipes, pull-up-free reloads and returns from other screens all end up here.
	 */
	private void selectTab(int tabIndex){
		currentTab=tabIndex;
		for(int i=0;i<tabTexts.size();i++){
			if (i==tabIndex) {
				((TextView)tabTexts.get(i)).setTextColor(getResources().getColor(R.color.orange));
				((View)tabViews.get(i)).setVisibility(View.VISIBLE);
			}else{
				((TextView)tabTexts.get(i)).setTextColor(Color.BLACK);
				((View)tabViews.get(i)).setVisibility(View.GONE);
			}
		}
		//将点击“tab”的整个页面跳转到之前标记好的位置
        viewPager.setCurrentItem(tabIndex); 

		// Every selection opens the type dialog, bound to the grid of the selected tab.
		switch(tabIndex){
		case tabUploaded:
			showGroupDialog(uploadedGrid);
			break;
		case tabExamine:
			showGroupDialog(examineGrid);
			break;
		case tabUnused:
			showGroupDialog(unusedGrid);
			break;
		case tabUsed:
			showGroupDialog(usedGrid);
			break;
		case tabAll:
			showGroupDialog(allGrid);
			break;
		}
	}
	
	private void showGroupDialog(View grid){
		// One dialog is built once and reused; its rows and listener are set again on each call so
		// they follow the latest grid.
		if(groupDialog ==null){
			groupDialog = new GroupDialog(MaterialListActivity.this);
		}
		groupDialog.show();
		groupDialog.setGroupItems(this.groupItems);
		groupDialog.setOnGroupSelectListener(new GroupSelectListener(this,grid));
	}

	/**
	 * 初始化页面
	 */
	 private void initPageViews() { 
	        // The same layout is inflated five times; each grid is found inside its own view, so
	        // the shared id does not clash, and list order becomes page order.
	        final ArrayList<View> views = new ArrayList<View>();  
	        View view1=LayoutInflater.from(this).inflate(R.layout.viewpager_pullgridview, null);
	        View view2=LayoutInflater.from(this).inflate(R.layout.viewpager_pullgridview, null);
	        View view3=LayoutInflater.from(this).inflate(R.layout.viewpager_pullgridview, null);
	        View view4=LayoutInflater.from(this).inflate(R.layout.viewpager_pullgridview, null);
	        View view5=LayoutInflater.from(this).inflate(R.layout.viewpager_pullgridview, null);
	        
	        views.add(view1);  
	        views.add(view2);  
	        views.add(view3);  
	        views.add(view4);  
	        views.add(view5);  
	        
	        uploadedGrid=(PullToRefreshGridView)view1.findViewById(R.id.pull_refresh_grid);
	        examineGrid=(PullToRefreshGridView)view2.findViewById(R.id.pull_refresh_grid);
	        unusedGrid=(PullToRefreshGridView)view3.findViewById(R.id.pull_refresh_grid);
	        usedGrid=(PullToRefreshGridView)view4.findViewById(R.id.pull_refresh_grid);
	        allGrid=(PullToRefreshGridView)view5.findViewById(R.id.pull_refresh_grid);
	        
	        // The activity handles refresh events for all five grids and picks the tab from
	        // currentTab, not from the event.
	        uploadedGrid.setOnRefreshListener(this);
	        examineGrid.setOnRefreshListener(this);
	        unusedGrid.setOnRefreshListener(this);
	        usedGrid.setOnRefreshListener(this);
	        allGrid.setOnRefreshListener(this);
	  
	        ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(views);  
	        viewPager.setAdapter(mPagerAdapter);  
	        //绑定监听器
	        viewPager.setOnPageChangeListener(new OnPageChangeListener(){

				@Override
				public void onPageSelected(int position) {

					// Page position equals tab index, so a swipe selects the same tab a label
					// click would.
					switch (position) {
					case 0:

						selectTab(0);
						break;
					case 1:

						selectTab(1);
						break;
					case 2:

						selectTab(2);
						break;
					case 3:

						selectTab(3);
						break;

					case 4:

						selectTab(4);
						break;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
					
				}  });
	        

	    } 
	
	
	/**
	 * A what=101 message from onStateChanged stores its arg1 in fileId; 100 does nothing.
	 */
	private Handler uiHandler=new Handler(){
		int fileId;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				
				break;
			case 101:
				fileId=msg.arg1;
				break;
			}
		}
	};
	
	private void showFileNameDialog(final File srcFile){
       	final InputDialog dialog=new InputDialog(this);
       	dialog.show();
		// The suffix is everything after the last dot, e.g. "report.final.pdf" gives "pdf"; the
		// default name is the prefix plus the current milliseconds.
		final String fileName=srcFile.getName();
		//取最后一个.之后的内容作为后缀
		final String suffix=fileName.substring(fileName.lastIndexOf(".")+1);
		dialog.getEditText().setText(fileNamePrefix+System.currentTimeMillis());
	    dialog.initInput();
	    dialog.setTitleText("提示");
	    dialog.setSuffix("."+suffix);
	    dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that isFastDoubleClick reports as too close together are ignored.
				if (!isFastDoubleClick()) { 
					//检查有没有特殊字符
					if (StringUtil.isEmpty(dialog.getEditText().getText().toString().trim())) {//空字符串
						Toast.makeText(MaterialListActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
					} 
					else if (hasSpecialChars(dialog.getEditText().getText().toString().trim())){//有特殊字符
						Toast.makeText(MaterialListActivity.this, "不能包含非法字符", Toast.LENGTH_SHORT).show();
					} 
					else {
						// The final name is the trimmed input plus the kept suffix, e.g. "ID card"
						// becomes "ID card.pdf".
						openUploadList(srcFile, dialog.getEditText().getText().toString().trim()+"."+suffix);
						// The confirm button is swapped for an empty listener so further taps on
						// this open dialog do nothing.
						dialog.setOnConfirmListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
			}
		});
		}
	
	
	private void openUploadList(final File file,String materialName){
		// These extra keys must match what UploadListActivity.initTask reads; without "fromRight"
		// it builds a new upload task.
		Intent intent=new Intent(this,UploadListActivity.class);
		intent.putExtra("fileSize",file.length());
		intent.putExtra("filePath",file.getPath());
		intent.putExtra("materialName",materialName);
		intent.putExtra("orderFileTypeId",orderFileTypeId);
		intent.putExtra("orderId",orderId);
		intent.putExtra("tag",tag);
		intent.putExtra("tagName",title);
		startActivityForResult(intent, 101);
	}
	
	
	
	/**
	 * 有数据时隐藏空数据提示，第一页无数据时显示空数据提示
	 * @param pagerList
	 */
	private void toggleEmptyView(final ArrayList pagerList,final int currentPager){
		// With no rows on a later page the hint keeps whatever state it had.
		if(pagerList.size()>0){
			findViewById(R.id.tv_nodata).setVisibility(View.GONE);
		}else if(currentPager==1){
			findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
		}
	}
	
	//只适用于分散文件名的情况
	private void showPhotoNameDialog(final File srcFile){
       	final InputDialog dialog=new InputDialog(this);
		dialog.show();
		// Splitting on dots uses part 0 as the name and part 1 as the suffix, e.g. "123.jpg" gives
		// "123" and "jpg"; text after a second dot is not used.
		String file[]=srcFile.getName().split("\\.");
		final String suffix=file[1];
		// Decoding here mirrors the Uri.encode in onActivityResult.
		String contextFile = Uri.decode(file[0]);
		
		
	    dialog.getEditText().setText(fileNamePrefix+contextFile);
	    dialog.initInput();
	    dialog.setTitleText("提示");
		dialog.setSuffix("."+suffix);
		dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFastDoubleClick()) { 
					//检查有没有特殊字符
					if (StringUtil.isEmpty(dialog.getEditText().getText().toString().trim())) {//空字符串
						Toast.makeText(MaterialListActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
					} 
					else if (hasSpecialChars(dialog.getEditText().getText().toString().trim())){//有特殊字符
						Toast.makeText(MaterialListActivity.this, "不能包含非法字符", Toast.LENGTH_SHORT).show();
					} 
					else {
						openUploadList(srcFile, dialog.getEditText().getText().toString().trim()+"."+suffix);
						dialog.setOnConfirmListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
				
			}
		});
	}
	
	
	private boolean hasSpecialChars(String value){
    	// find() is true if any one listed character appears anywhere, e.g. "a.b" fails on the
    	// dot; spaces are not listed, so "ID card" passes.
    	String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(value);
		return m.find();
	}
	
	

	/**
	 * 选材料类型的对话框：列出该分类下的材料类型（MaterialGroup.Item）
	 */
	private static class GroupDialog extends ListDialog {

		GroupDialog(Context context) {
			super(context);
		}

		/**
		 * A null list gives zero rows; each element is cast to MaterialGroup.Item, so any other
		 * type throws.
		 */
		void setGroupItems(ArrayList items) {
			String[] names = new String[items == null ? 0 : items.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((MaterialGroup.Item) items.get(i)).getName();
			}
			setItems(names);
		}

		/**
		 * Just passes the listener on to ListDialog's item listener.
		 */
		void setOnGroupSelectListener(GroupSelectListener listener) {
			setOnItemSelectedListener(listener);
		}
	}

	/**
	 * 选中一种材料类型：之后上传的文件归这一类型，以类型名作为文件名的前缀；关闭对话框，从第一页加载这个标签页的资料
	 */
	private static class GroupSelectListener implements AdapterView.OnItemClickListener {
		/**
		 * Holds the activity and the selected grid; being static, it reaches the activity only
		 * through this field.
		 */
		private final MaterialListActivity activity;
		private final PullToRefreshGridView grid;

		GroupSelectListener(MaterialListActivity activity, View grid) {
			this.activity = activity;
			this.grid = (PullToRefreshGridView) grid;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row indexes groupItems directly, relying on the dialog's rows having the
			// same order.
			MaterialGroup.Item item = (MaterialGroup.Item) activity.groupItems.get(position);
			activity.orderFileTypeId = item.getId();
			activity.fileNamePrefix = item.getName();
			activity.groupDialog.dismiss();
			// Adapters are created once, all five together, keyed on uploadedAdapter still being
			// null.
			if (activity.uploadedAdapter == null) {
				activity.uploadedAdapter = bind(activity.uploadedGrid);
				activity.examineAdapter = bind(activity.examineGrid);
				activity.unusedAdapter = bind(activity.unusedGrid);
				activity.usedAdapter = bind(activity.usedGrid);
				activity.allAdapter = bind(activity.allGrid);
			}
			// The event wraps this grid, but onPullDownToRefresh reloads the tab named by
			// currentTab.
			activity.onPullDownToRefresh(new PullRefreshEvent(grid));
		}

		/**
		 * Creates an adapter and attaches it to the grid so later setData calls show up there.
		 */
		private MaterialGridAdapter bind(PullToRefreshGridView gridView) {
			MaterialGridAdapter adapter = new MaterialGridAdapter(activity);
			gridView.setAdapter(adapter);
			return adapter;
		}
	}
}
