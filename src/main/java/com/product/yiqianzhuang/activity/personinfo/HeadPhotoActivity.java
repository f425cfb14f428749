/*
 * Previews the user's head photo and lets the user replace it and upload it. Tapping the image
 * opens an ActionSheet: a gallery pick returns as request 1, and a camera capture written to the
 * fixed head file returns as request 2. Both open CropActivity as request 3, and a crop that is
 * not cancelled reloads the head file into the ImageView. The upload button sends that file with
 * PortraitUploadTask, whose result arrives on HeadPhotoHandler; success sets hasNewHead and stores
 * the returned URL in UserSession. Leaving by the back key or the left button sets result 123 only
 * after a successful upload.
 */
package com.product.yiqianzhuang.activity.personinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.task.PortraitUploadTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;

import java.io.File;

public class HeadPhotoActivity extends BaseActivity {

	ImageView headImage;

	ActionSheet pickerDialog;

	private DisplayImageOptions imageOptions;

	/**
	 * Set only by HeadPhotoHandler on a successful upload, and read when leaving to decide whether
	 * to set result 123.
	 */
	boolean hasNewHead = false;

	private Handler uploadHandler = new HeadPhotoHandler(this);

	/**
	 * data is ignored; the bitmap is read from the fixed head file that CropActivity overwrote.
	 */
	private void showCroppedHead(Intent data){

		Bitmap bitmap = BitmapFactory.decodeFile(AppConfig2.photoDir + "eqianzhuanghead.jpg");

		headImage.setImageBitmap(bitmap);

	}

	private void initViews() {
		setTitleText("头像预览");
		pickerDialog = new ActionSheet(this);
		String[] items = new String[2];
		items[0] = "相册上传";
		items[1] = "拍照上传";

		StringListAdapter adapter = new StringListAdapter(items, this);
		pickerDialog.setAdapter(adapter);
		getRightButton().setText("上传");

		// One placeholder drawable covers loading, an empty URI and failure, so a missing head URL
		// still shows a default image. Results are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logined_head).showImageForEmptyUri(R.drawable.logined_head)
				.showImageOnFail(R.drawable.logined_head).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
		getLeftButton().setOnClickListener(new HeadBackClickListener(this));
	}



	private void findViews() {
		headImage = (ImageView) findViewById(R.id.headphoto_imv);

	}

	/**
	 * Uses imageOptions built in initViews and headImage found in findViews, so it must run after
	 * both.
	 */
	private void loadHeadImage() {
		UserSession session = UserSession.getInstance(this);
		String headImageUrl = session.getHeadImageUrl();
		ImageLoader.getInstance().displayImage(headImageUrl, headImage, imageOptions);
	}

	private void bindListeners() {
		headImage.setOnClickListener(new HeadImageClickListener(this));
		pickerDialog.setOnItemClickListener(new PickerItemListener(this));
		getRightButton().setOnClickListener(new UploadClickListener(this));
	}

	/**
	 * Always uploads the fixed head file, whether or not a new crop was made. An exception while
	 * creating or starting the task shows a toast instead of a result; the normal outcome arrives
	 * on uploadHandler.
	 */
	final void uploadHead(){

		try {
			File headPhoto = new File (AppConfig2.photoDir + "eqianzhuanghead.jpg");

			PortraitUploadTask uploadTask = new PortraitUploadTask(this, AppConfig2.uploadParam, headPhoto, uploadHandler, "");
			uploadTask.execute(AppConfig2.getBaseUrl(this)+"/do/salesman/personal/portraitUpload?FileData=eqianzhuanghead.jpg");
		}catch (Exception ex) {
			Toast.makeText(HeadPhotoActivity.this, "您未重新选择上传的图片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request code 3 routes the crop result to the case 3 branch of onActivityResult, and the
	 * fromCamera extra tells CropActivity which loader to use.
	 */
	public void startCropActivity(Uri data, boolean fromCamera) {
		Intent intent = new Intent(HeadPhotoActivity.this, CropActivity.class);
		intent.setDataAndType(data, "image/*");
		intent.putExtra("fromCamera", fromCamera);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			//相册上传
			if (data != null && resultCode!=RESULT_CANCELED) {
				startCropActivity(data.getData(), false);
			}
			break;
		case 2:
			//拍照上传
			if(resultCode!=RESULT_CANCELED){
				startCropActivity(Uri.fromFile(new File(AppConfig2.photoDir + "eqianzhuanghead.jpg")), true);
			}
			break;
		case 3:
			// Any result other than RESULT_CANCELED, including CropActivity's RESULT_OK, reloads
			// the preview.
			if(resultCode!=RESULT_CANCELED){
				//显示裁剪后的头像
				showCroppedHead(data);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_headphoto);
		initViews();
		findViews();
		loadHeadImage();
		bindListeners();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; it sets 123 after a successful upload and always
		// finishes. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (hasNewHead){
				setResult(123);
			}
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回：上传过新头像时以123结束，让打开本页的界面知道头像换了
	 */
	private static class HeadBackClickListener implements View.OnClickListener {
		private final HeadPhotoActivity activity;

		HeadBackClickListener(HeadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.hasNewHead) {
				activity.setResult(123);
			}
			activity.finish();
		}
	}

	/**
	 * 点击头像：弹出相册/拍照选项
	 */
	private static class HeadImageClickListener implements View.OnClickListener {
		private final HeadPhotoActivity activity;

		HeadImageClickListener(HeadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.pickerDialog.show();
		}
	}

	/**
	 * 选项：相册上传从相册选图片(请求1)，拍照上传拍到头像文件(请求2)
	 */
	private static class PickerItemListener implements AdapterView.OnItemClickListener {
		private final HeadPhotoActivity activity;

		PickerItemListener(HeadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.pickerDialog.dismiss();
			// Position 0 is the first ActionSheet item and opens the gallery; every other position
			// opens the camera.
			if (position == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, 1);
			} else {
				// Creates photoDir first so the camera has a folder to write the head file into.
				new File(AppConfig2.photoDir).mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig2.photoDir + "eqianzhuanghead.jpg")));
				activity.startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * 上传：把裁剪好的头像传到服务器
	 */
	private static class UploadClickListener implements View.OnClickListener {
		private final HeadPhotoActivity activity;

		UploadClickListener(HeadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.uploadHead();
		}
	}

	/**
	 * 上传结果：成功时记下新头像的地址，失败时提示原因
	 */
	private static class HeadPhotoHandler extends Handler {
		private final HeadPhotoActivity activity;

		HeadPhotoHandler(HeadPhotoActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// On success msg.obj is the new head URL; otherwise it is the text shown as the error
			// toast.
			if (msg.what == PortraitUploadTask.UPLOAD_SUCCESS) {
				activity.hasNewHead = true;
				UserSession.getInstance(activity).setHeadImageUrl((String) msg.obj);
				Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
