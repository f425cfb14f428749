/*
 * Shows a screen whose shutter button writes a 640x480 grey JPEG to a new file named by the
 * current time and hands the file's path back to the calling activity. RESULT_OK is set only after
 * the file has been written and closed; if writing fails a toast appears and the screen stays
 * open.
 */
package com.product.yiqianzhuang.uploadidcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照（证件照）。Its shutter button saves a blank grey frame as a JPEG under AppConfig2.photoDir
 * and returns the file's path as the "return_path" extra (RESULT_OK); going back returns
 * nothing.
 */
public class CameraActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_camera);
		initBackButton();
		setTitleText("拍照");
		findViewById(R.id.take_photo_btn).setOnClickListener(new ShutterClickListener(this));
	}

	/**
	 * 拍照：存下一张照片，把路径交回
	 */
	private static class ShutterClickListener implements View.OnClickListener {
		private final CameraActivity activity;

		ShutterClickListener(CameraActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.GRAY);
			// photoDir ends with "/", so the path is that directory followed by the current
			// milliseconds and ".jpg".
			String path = AppConfig2.photoDir + System.currentTimeMillis() + ".jpg";
			try {
				// The result of mkdirs is ignored; if the directory still does not exist, opening
				// the stream throws and the toast path runs.
				new File(AppConfig2.photoDir).mkdirs();
				FileOutputStream out = new FileOutputStream(path);
				// JPEG quality 90 of 100.
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				Toast.makeText(activity, "照片保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.setResult(RESULT_OK, new Intent().putExtra("return_path", path));
			activity.finish();
		}
	}
}
