/*
 * Shows a web page in a WebView and handles links from the page that ask for an image upload.
 * WebPageClient reads imageType and ocrType from such a link into fields and opens the
 * camera/gallery action sheet. The result from CameraActivity (code 111) or the gallery (code 0)
 * goes to uploadFile, which converts the types to server parameter values and hands the file to
 * the shared Uploader with this activity as callback. The callbacks post what 2, 4 or 5 to a
 * main-looper handler that updates the progress dialog and shows toasts. onCreate must run
 * initData before setupWebView and parseCustomerId, because both read url.
 */
package com.product.yiqianzhuang.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.network.Uploader;
import com.product.yiqianzhuang.network.UploadCallback;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.uploadidcard.CameraActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements UploadCallback {

	WebView webView;
	String title, url;
	/**
	 * The default true is overwritten in initData by the "share" extra, which itself defaults to
	 * false.
	 */
	boolean shareEnabled = true;
	private ProgressDialog progressDialog;
	private String fileName;
	ActionSheet actionSheet;

	/**
	 * -1 means the page has not requested a type. Both fields are set by WebPageClient before each
	 * action sheet is shown.
	 */
	int imageType = -1, ocrType = -1; // 上传图片种类初始化
	/**
	 * Stays 0 when the url lacks the "c=…&city" pattern. It is sent with every upload.
	 */
	private long customerId;

	private Handler handler = new WebViewHandler(this);

    /**
     * Converts page types to server values: ocrType 1→0 and 2→1, any other value omits the
     * parameter; imageType 1→0 and anything else, including -1, →1. Example: a link with
     * imageType=1&ocrType=2 sends imageType 0 and ocrType 1.
     */
    private void uploadFile(String filePath, int imageType, int ocrType){
    	// ProgressDialog
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setMessage("图片正在上传......");
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	// 用当前时间加原扩展名作为上传文件名
    	if(!filePath.equals("")){
    		long millis = System.currentTimeMillis();
    		fileName = "" + millis + filePath.substring(filePath.lastIndexOf("."));
    	}
    	// 上传
    	Uploader uploader = Uploader.getInstance();
    	uploader.setCallback(this);
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("customerId", customerId);
    	params.put("fileName", fileName);
    	params.put("fileType", 0);
    	if(ocrType == 1){
    		params.put("ocrType", 0);
    	}else if(ocrType == 2){
    		params.put("ocrType", 1);
    	}
    	if(imageType > 0){
    		if(imageType == 1){
    			params.put("imageType", 0);
    		}else{
    			params.put("imageType", 1);
    		}
    	}else{
    		params.put("imageType", 1);
    	}
		// The file is sent in the multipart field "Filedata" together with the params map.
		uploader.upload(filePath, "Filedata", AppConfig2.getBaseUrl(this) + "/do/customer/fileAll/file-upload-web", params);
    }

	// 从url中解析上传文件所需要的id
	private void parseCustomerId(){
		String id = "-1";
		if(url.contains("c=") && url.contains("&city")){
			String temp[] = url.split("c=");
			String temp2[] = temp[1].split("&city");
			id = temp2[0];
			customerId = Long.parseLong(id);
		}
	}
	
	private void initData() {
		title = getIntent().getStringExtra("title");
		// Every loaded url gets "&isInApp=1" appended. Sharing uses the raw extra without it.
		url = getIntent().getStringExtra("url") + "&isInApp=1";
		shareEnabled = getIntent().getBooleanExtra("share", false);
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.wb);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		setTitleText(title);
		getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
		getLeftButton().setOnClickListener(new WebBackListener(this));
		if (shareEnabled) {
			setRightBackground(R.drawable.icon_share);
		}
		webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url); // 加载需要显示的网页
		webView.setWebViewClient(new WebPageClient(this));
		webView.setWebChromeClient(new WebChromeClientImpl(this));

	}

	private void setupRightButton() {
		getRightButton().setOnClickListener(new WebRightClickListener(this));
	}

	@Override
	public void onUploadProgress(int progress) {
		Message msg = Message.obtain();
		msg.what = 5; // 更新进度条代码
		msg.arg1 = progress; // 当前进度
		handler.sendMessage(msg);
	}
	
	@Override
	public void onUploadSuccess(int errcode, String message) {
		// The dialog is closed here on success; on failure it is closed in the handler's case 4.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = errcode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadFailed(int errCode) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = errCode;
		handler.sendMessage(msg);
	}
	
    protected void initViews() {
		// 页面点击之后弹出拍照还是选择照片选项框
		actionSheet = new ActionSheet(this);
		// The order is the reverse of the photo upload screen: position 0 is the camera, position
		// 1 the gallery.
		String[] stringItems = { "拍照上传", "相册上传"};
		final StringListAdapter adapter = new StringListAdapter(stringItems, this);
		actionSheet.setAdapter(adapter);
		actionSheet.setOnItemClickListener(new WebChooseListener(this));
	}
	
    protected void openCamera() {
		//判断SD卡是否已挂载
		String storageState= Environment.getExternalStorageState();
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			// Code 111 is matched in onActivityResult, which reads the photo path from the
			// "return_path" extra.
			startActivityForResult(new Intent(this, CameraActivity.class), 111);
		}else{
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
    }
    
	/**
	 * 处理分享授权、拍照或相册选择的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The sharing SSO handler sees every result first, whatever the request code.
		UMSsoHandler ssoHandler=ShareHelper.getInstance(this).getSocialService().getConfig().getSsoHandler(resultCode);
		if(ssoHandler!=null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);

		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请检查SD卡有没有插入！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (resultCode == RESULT_OK) {
			if(requestCode == 0){
				//相册
				if(data != null){
	                String filePath = FilePathResolver.getPath(this, data.getData());
	                
	                File file = new File(filePath);
	        		// Gallery files must have an extension in their name and must not be
	        		// compressed or executable according to FileTypeUtil; otherwise a toast is
	        		// shown and nothing is uploaded.
	        		if(file.getName().lastIndexOf(".") >= 0){
	        			if (FileTypeUtil.isCompressedFile(filePath)) {
	        				Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
						} else {
							if (FileTypeUtil.isExecutableFile(filePath)) {
								Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
							} else {
								uploadFile(filePath, imageType, ocrType);
							}
						}
	        		}else{
	        			Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
	        		}
				}
			} else if(requestCode == 111) {
				//拍照
				if(data != null){
					uploadFile("" + data.getExtras().get("return_path"), imageType, ocrType);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_web);
		initData();
		bindViews();
		setupWebView();
		setupRightButton();
		initViews();
		// Must follow initData, which sets url.
		parseCustomerId();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key steps back through web history first. On the first page it finishes and
			// still falls through to super.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回：网页能后退时后退，否则关闭本页
	 */
	private static class WebBackListener implements View.OnClickListener {
		private final WebViewActivity activity;

		WebBackListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * 右上角分享：分享本页的标题和地址
	 */
	private static class WebRightClickListener implements View.OnClickListener {
		private final WebViewActivity activity;

		WebRightClickListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.shareEnabled) {
				ShareHelper shareHelper = ShareHelper.getInstance(activity);
				shareHelper.setTitle(activity.title);
				// Shares the original url extra, so the appended "&isInApp=1" is not included.
				shareHelper.setUrl(activity.getIntent().getStringExtra("url"));
				shareHelper.share();
			}
		}
	}

	/**
	 * 拍照上传或相册上传
	 */
	private static class WebChooseListener implements AdapterView.OnItemClickListener {
		private final WebViewActivity activity;

		WebChooseListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.actionSheet.dismiss();
			if (position == 0) {
				activity.openCamera();
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * 网页中的链接：带imageType参数(1或2，还可带ocrType 1或2)的链接是网页要上传图片，记下种类并弹出拍照/相册选项；
	 * 其他链接照常在本页打开
	 */
	private static class WebPageClient extends WebViewClient {
		/**
		 * Matches the parameter only after ? or &. For example, "page?imageType=2&ocrType=1"
		 * captures 2 and 1, which uploadFile sends as imageType 1 and ocrType 0.
		 */
		private static final Pattern IMAGE_TYPE = Pattern.compile("[?&]imageType=(\\d+)");
		private static final Pattern OCR_TYPE = Pattern.compile("[?&]ocrType=(\\d+)");

		private final WebViewActivity activity;

		WebPageClient(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Matcher imageType = IMAGE_TYPE.matcher(url);
			if (!imageType.find()) {
				// Returning false lets the WebView load ordinary links in place.
				return false;
			}
			activity.imageType = Integer.parseInt(imageType.group(1));
			Matcher ocrType = OCR_TYPE.matcher(url);
			// Reset to -1 when absent so that an ocrType from an earlier link is not reused.
			activity.ocrType = ocrType.find() ? Integer.parseInt(ocrType.group(1)) : -1;
			activity.actionSheet.show();
			return true;
		}
	}

	/**
	 * 网页加载进度：加载中标题栏显示进度圈
	 */
	private static class WebChromeClientImpl extends WebChromeClient {
		private final WebViewActivity activity;

		WebChromeClientImpl(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The title bar spinner stays visible until the page reports 100.
			activity.getProgressBar().setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 上传的进度和结果（从上传线程发来）：2 服务器的回答，4 上传失败，5 进度
	 */
	private static class WebViewHandler extends Handler {
		private final WebViewActivity activity;

		WebViewHandler(WebViewActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// arg1 is the server's error code: 0 means success; otherwise the server message
				// is shown.
				if (msg.arg1 == 0) {
					Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				activity.progressDialog.dismiss();
				Toast.makeText(activity, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				activity.progressDialog.setMessage("图片正在上传......" + msg.arg1 + "%");
				break;
			default:
				break;
			}
		}
	}
}
