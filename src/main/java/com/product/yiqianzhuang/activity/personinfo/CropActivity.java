/*
 * Shows a picked or captured photo scaled to fit the screen inside a CropCircleCanvas, then saves
 * the selected circle as the head photo JPEG under AppConfig2.photoDir. The "fromCamera" extra
 * chooses the source: the camera path reads the shared head file and rewrites it scaled, while the
 * gallery path resolves the intent's content URI to a file path through MediaStore. Confirming
 * writes the crop on a worker thread and posts 1 or 0 to CropHandler on the main looper, which
 * either returns RESULT_OK or shows an error. The back key and the left button return
 * RESULT_CANCELED.
 */
package com.product.yiqianzhuang.activity.personinfo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.CropCircleCanvas;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends BaseActivity {

	CropCircleCanvas cropView;
	ResultCallback callback = new FinishCallback(this);
	private final int firstRequestCode = 100;
	private final int secondRequestCode = 101;
	private final int thirdRequestCode = 102;

	LoadingDialog loadingDialog;

	/**
	 * Receives the save outcome from the worker thread started in CropConfirmListener; what is 1
	 * on success and 0 on failure.
	 */
	Handler handler = new CropHandler(this);


	private void initViews() {
		initBackButton();
		setTitleText("头像裁剪");
		getRightButton().setText("确定");
		// Must exist before the confirm button can be pressed, because CropConfirmListener shows
		// this dialog.
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
	}


	private void loadImage() {

		// cropView is looked up here, so both loaders and the confirm listener depend on loadImage
		// having run.
		cropView = (CropCircleCanvas)this.findViewById(R.id.cropcircle_view);
		boolean fromCamera = getIntent().getBooleanExtra("fromCamera", false);
		if (fromCamera) {
			cropCameraImage();
		} else {
			cropGalleryImage();
		}

	}

	/**
	 * Reads the file the camera wrote and scales it by the smaller of the width and height ratios,
	 * so the whole image fits the screen. For example, on a 1080x1920 screen with a 3000x4000
	 * photo, wScale = 0.36 and hScale = 0.48; since wScale > hScale is false, the factor used is
	 * 0.36.
	 */
	private void cropCameraImage() {
		Bitmap myBitmap= BitmapFactory.decodeFile(AppConfig2.photoDir + "eqianzhuanghead.jpg");

		Bitmap bitmap;

		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		float width = dm.widthPixels;
		float height = dm.heightPixels;	   
		float wScale = width/myBitmap.getWidth();
		float hScale = height/myBitmap.getHeight();
		if(wScale > hScale){
			bitmap = AppConfig2.scaleBitmap(myBitmap, hScale);
		}else{
			bitmap = AppConfig2.scaleBitmap(myBitmap, wScale);
		}

		// The head file is replaced by the scaled bitmap at JPEG quality 100. If writing fails,
		// the error is printed and the scaled bitmap is still shown.
		try{
			File file = new File(AppConfig2.photoDir + "eqianzhuanghead.jpg");
			if(file.exists()){
				file.delete();
			}
			FileOutputStream outputStream = new FileOutputStream(AppConfig2.photoDir + "eqianzhuanghead.jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		cropView.setBitmap(bitmap);
	}

	/**
	 * Asks MediaStore for the DATA column of the picked URI to get a file path, and creates
	 * photoDir ahead of the later save.
	 */
	private void cropGalleryImage() {
		Uri uri = getIntent().getData();

		String[] projection = {MediaStore.Images.Media.DATA};

		Cursor cursor =getContentResolver().query(uri, projection, null, null,null);
		cursor.moveToFirst();
		String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
		Bitmap bitmap;
		String path = AppConfig2.photoDir;
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		cursor.close();

		Bitmap myBitmap= BitmapFactory.decodeFile(imagePath);

		File testFile = new File(imagePath);
		// When the file at that path no longer exists, only a toast is shown and no bitmap is
		// given to the canvas.
		if(testFile.exists()){
			DisplayMetrics dm = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);    
			float width = dm.widthPixels;
			float height = dm.heightPixels;	   
			float wScale = width/myBitmap.getWidth();
			float hScale = height/myBitmap.getHeight();
			if(wScale > hScale){
				bitmap = AppConfig2.scaleBitmap(myBitmap, hScale);
			}else{
				bitmap = AppConfig2.scaleBitmap(myBitmap, wScale);
			}
			cropView.setBitmap(bitmap);
		}else{
			Toast.makeText(this, "该图片已不存在，请检查更新图库", Toast.LENGTH_SHORT).show();
		}

	}


	private void bindListeners() {

		getLeftButton().setOnClickListener(new CropCancelListener(this));
		getRightButton().setOnClickListener(new CropConfirmListener(this));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_crop);
		initViews();
		loadImage();
		bindListeners();
	}



	/**
	 * Only a back key-down sets RESULT_CANCELED and closes the screen. Because true is returned
	 * for every key, all key events stop here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.setResult(RESULT_CANCELED);
			finish();
		}
		return true;
	}

	/**
	 * 请求的回调：结束裁剪页
	 */
	private static class FinishCallback implements ResultCallback {
		private final CropActivity activity;

		FinishCallback(CropActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.finish();
		}
	}

	/**
	 * 返回：不裁剪，结果为RESULT_CANCELED
	 */
	private static class CropCancelListener implements View.OnClickListener {
		private final CropActivity activity;

		CropCancelListener(CropActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	/**
	 * 确定：取出圆圈内的图片，在后台存为头像文件，存好后由handler结束本页
	 */
	private static class CropConfirmListener implements View.OnClickListener {
		private final CropActivity activity;

		CropConfirmListener(CropActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A null subset leaves the screen open with a hint, and no save is started.
			final Bitmap cropped = activity.cropView.getSubsetBitmap();
			if (cropped == null) {
				Toast.makeText(activity, "请调整裁剪区域", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.loadingDialog.show();
			final Handler handler = activity.handler;
			// The JPEG is written off the main thread. The outcome goes back through the handler
			// because dismissing dialogs and finishing must happen on the main looper.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean saved = false;
					try {
						// Recreates photoDir in case it was removed after the image was loaded.
						new File(AppConfig2.photoDir).mkdirs();
						FileOutputStream outputStream = new FileOutputStream(AppConfig2.photoDir + "eqianzhuanghead.jpg");
						saved = cropped.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sends 1 only when compress reported success; any exception thrown before
					// that point leaves saved false, so 0 is sent.
					handler.sendEmptyMessage(saved ? 1 : 0);
				}
			}).start();
		}
	}

	/**
	 * 裁剪结果存好后：成功时以RESULT_OK结束本页，失败时提示
	 */
	private static class CropHandler extends Handler {
		private final CropActivity activity;

		CropHandler(CropActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.loadingDialog.dismiss();
			if (msg.what == 1) {
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				Toast.makeText(activity, "头像保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
