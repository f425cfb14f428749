/*
 * Lets the user pick a photo from the gallery or the camera, shows it on photoButton, and uploads
 * it as a multipart POST on a background thread; the main-looper handler then returns the server's
 * image address to the calling screen. The chosen photo is marked by two pieces of shared state,
 * the field path and photoButton's tag. The camera, gallery, download and delete paths all set or
 * clear both. Upload runs only when both are non-null. When not opened from withdrawal and given a
 * "url" extra, PhotoDownloadTask fetches the existing photo into a local file so it can be sent
 * again unchanged.
 */
package com.product.yiqianzhuang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UploadPhotoActivity
 * @Description: 图片上传界面 
 *
 */

public class UploadPhotoActivity extends BaseActivity {

	private Button uploadButton; // 上传按钮
	Button photoButton; // 点击拍摄照片按钮
	ImageView deletePhotoView;
	String photoUrl;
	
	ActionSheet actionSheet;
	boolean isFromEnchashment; // 是否来自提现
	
	private Bitmap photoBitmap;
	/**
	 * Passed to AppConfig2.scaleBitmap for every camera photo and for gallery files larger than
	 * 1,500,000 bytes.
	 */
	private float compressRatio = 0.3f;
	
	/**
	 * Receives what 1 (success, image address) or 0 (failure text) from
	 * UploadClickListener.upload.
	 */
	Handler handler=new UploadPhotoHandler(this);

	/**
	 * Local file of the chosen photo. It is read by upload together with photoButton's tag and set
	 * to null by DeletePhotoListener.
	 */
	String path = null;

	private void initViews() {
		uploadButton = (Button) findViewById(R.id.upload_btn);
		photoButton = (Button) findViewById(R.id.photo_btn);
		deletePhotoView= (ImageView) findViewById(R.id.delete_photo_iv);

		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new BackClickListener(this));

		uploadButton.setOnClickListener(new UploadClickListener(this));
		// 页面点击之后弹出拍照还是选择照片选项框
		actionSheet = new ActionSheet(this);
		// Item order sets the request code: position 0 opens the gallery (code 0), position 1 the
		// camera (code 1), as decided in PhotoChooseListener.
		String[] stringItems = { "相册上传", "拍照上传"};
		final StringListAdapter adapter = new StringListAdapter(stringItems, this);
		actionSheet.setAdapter(adapter);
		photoButton.setOnClickListener(new PhotoClickListener(this));
		actionSheet.setOnItemClickListener(new PhotoChooseListener(this));
		deletePhotoView.setOnClickListener(new DeletePhotoListener(this));

	}

	/**
	 * Builds a timestamped target file in photoDir, for example photoDir + "1234.jpg" when
	 * currentTimeMillis returns 1234. The camera writes the full image there through EXTRA_OUTPUT.
	 */
	protected void openCamera() {
		String sdStatus = Environment.getExternalStorageState();

		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd卡是否存在
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File path = new File(AppConfig2.photoDir);
		if (!path.exists()) {
			path.mkdirs();
		}
		
		// Stored in the field before launching because onActivityResult with code 1 decodes the
		// photo from this.path and does not use the returned intent.
		this.path = AppConfig2.photoDir + System.currentTimeMillis() + ".jpg";
		File file = new File(this.path);
		Uri uri = Uri.fromFile(file);

		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		this.startActivityForResult(intentFromCapture, 1);
	}

	/**
	 * 处理拍照或相册选择的结果
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked before either result is handled; when storage is not mounted no preview or path
		// change happens.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请检查SD卡有没有插入！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 相机返回更新图片预览
				photoBitmap = null;
				photoBitmap = BitmapFactory.decodeFile(path);

				Bitmap compressImageIcon = AppConfig2.scaleBitmap(photoBitmap,compressRatio);

				try {
					// Replaces the camera's full-size file with the scaled version at the same
					// path, so the later upload sends the smaller image.
					File file = new File(path);
					if(file.exists()){
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(path);

					compressImageIcon.compress(Bitmap.CompressFormat.JPEG, 100, fos);			
				} catch (Exception e) {
					e.printStackTrace();
				}

				@SuppressWarnings("deprecation")
				BitmapDrawable bd = new BitmapDrawable(getResources(),compressImageIcon);
				photoButton.setBackground(bd);

				// A non-null tag is what UploadClickListener treats as "photo chosen".
				photoButton.setTag(compressImageIcon);

				photoButton.setText("");
				
				deletePhotoView.setVisibility(View.VISIBLE);
			} else if(requestCode == 0){
				//相册
				try {
					// Resolves the picked content Uri to a file path through the media store's
					// DATA column. Any exception in this branch is printed, and the preview is not
					// updated.
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };  
	
	                // 查询所选图片在媒体库中的记录
	                Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);   
	                // 图片路径所在列的索引
	                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);   
	                // 将光标移至开头
	                cursor.moveToFirst();   
	                // 最后根据索引值获取图片路径   
	                path = cursor.getString(column_index);
	                
	                String fileDir = AppConfig2.photoDir;
                    File file = new File(fileDir);
                    // Created here because large gallery images are rewritten into photoDir below.
                    if (!file.exists()) {
                            file.mkdirs();
                    }
	                cursor.close();

	                photoBitmap = BitmapFactory.decodeFile(path);

					File file1 = new File(path);
					long fileSize = file1.length();
					Bitmap result = null;
					// Example: a 2,000,000-byte pick is scaled and written to a new timestamped
					// file in photoDir, and path is redirected there so the gallery original stays
					// untouched. A 1,000,000-byte pick is previewed and uploaded as is.
					if (fileSize > 1500000)
					{
						Bitmap compressImageIcon = AppConfig2.scaleBitmap(photoBitmap, compressRatio);
						path = AppConfig2.photoDir + System.currentTimeMillis() + ".jpg";
						FileOutputStream fos = new FileOutputStream(path);
						compressImageIcon.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						result = compressImageIcon;
					}
					else
					{
						result = photoBitmap;
					}
					
	                
					@SuppressWarnings("deprecation")
					BitmapDrawable bd = new BitmapDrawable(getResources(),result);

					photoButton.setBackground(bd);
					photoButton.setTag(result);		
					photoButton.setText("");
					
					deletePhotoView.setVisibility(View.VISIBLE);				
				} catch (Exception e) {
					e.printStackTrace();
				}							
	            
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_upload_photo);
		
		hideTitle();
		
		// When true the screen starts empty and no earlier photo is loaded.
		isFromEnchashment = getIntent().getBooleanExtra("isFromEnchashment", false); // 是否来自提现

		initViews();
		
		if (!isFromEnchashment) {
			
			String photoString = getIntent().getStringExtra("url");
			// The "url" extra is a path that is appended to the static image host, which is chosen
			// by AppConfig.isDebug.
			if(photoString != null && !"".equals(photoString)){
				String uploadAddress = "";
				
				if(AppConfig.isDebug){
					uploadAddress = AppConfig2.getStaticUrl()+"/image";
				}else{
					uploadAddress = "http://static.loanapp.example";
				}
				
				// The download runs off the main thread; onPostExecute fills the preview, tag and
				// path the same way a fresh pick does.
				PhotoDownloadTask downloadTask=new PhotoDownloadTask(this, this, new HashMap<>());
				downloadTask.execute(uploadAddress + photoString);	
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		try {
			Camera camera = Camera.open();
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
		} catch (RuntimeException e) {
			// 相机正被占用或没有权限：本页没有打开过相机，不用释放
		}
			
		// Frees the pixel memory of the last photo decoded in onActivityResult.
		if(photoBitmap!=null){
			photoBitmap.recycle();
		}
	}

	/**
	 * 返回：不上传
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final UploadPhotoActivity activity;

		BackClickListener(UploadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 删除已选的照片，恢复为待选择
	 */
	private static class DeletePhotoListener implements View.OnClickListener {
		private final UploadPhotoActivity activity;

		DeletePhotoListener(UploadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.photoButton.setBackgroundResource(R.color.upload_photo_bg);
			activity.photoButton.setTag(null);
			activity.photoButton.setText(activity.getString(R.string.upload_photo_hint));
			activity.deletePhotoView.setVisibility(View.GONE);
			// Clearing path together with the tag makes upload refuse until a new photo is chosen.
			activity.path = null;
		}
	}

	/**
	 * 选择照片来源：0相册，1拍照
	 */
	private static class PhotoChooseListener implements AdapterView.OnItemClickListener {
		private final UploadPhotoActivity activity;

		PhotoChooseListener(UploadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.actionSheet.dismiss();
			if (position == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, 0);
			} else {
				activity.openCamera();
			}
		}
	}

	/**
	 * 点击照片区：弹出相册/拍照选项
	 */
	private static class PhotoClickListener implements View.OnClickListener {
		private final UploadPhotoActivity activity;

		PhotoClickListener(UploadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.actionSheet.show();
		}
	}

	/**
	 * 上传：把选好的照片文件传到服务器，结果交给handler
	 */
	private static class UploadClickListener implements View.OnClickListener {
		private final UploadPhotoActivity activity;

		UploadClickListener(UploadPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Both checks are needed: the tag is set only after a successful preview, and path
			// names the file that is actually sent.
			if (activity.photoButton.getTag() == null || activity.path == null) {
				Toast.makeText(activity, "请先选择照片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stays disabled until UploadPhotoHandler re-enables it on either outcome, so repeated
			// taps cannot start parallel uploads.
			activity.uploadButton.setEnabled(false);
			final File file = new File(activity.path);
			final String cookie = UserSession.getInstance(activity).getCookie();
			// The file name is appended URL-encoded inside upload.
			final String url = AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/portraitUpload?FileData=";
			// The network call runs on its own thread; the result comes back only through the
			// handler.
			new Thread(() -> upload(activity.handler, file, url, cookie)).start();
		}

		/** 以multipart上传文件（字段FileData），成功时消息1带图片地址，失败时消息0带原因 */
		private static void upload(Handler handler, File file, String url, String cookie) {
			// Defaults to a failure message and is replaced only after a response body is parsed,
			// so any exception still reports this text.
			Message message = handler.obtainMessage(0, "网络连接失败，请稍后重试");
			HttpURLConnection conn = null;
			try {
				// The boundary is derived from the current time; the same value must appear in the
				// header and in the body delimiters.
				String boundary = "----photo" + System.currentTimeMillis();
				conn = (HttpURLConnection) new URL(url + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}
				OutputStream out = conn.getOutputStream();
				// Body layout: an opening boundary, part headers naming field FileData, a blank
				// line, the raw file bytes, then a closing boundary ending in "--".
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"FileData\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(file.toPath()));
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				in.close();
				JSONObject result = new JSONObject(body.toString("UTF-8"));
				// Only resultCode 0 counts as success; a missing code defaults to -1 and is
				// treated as a failure. "datas" carries the image address.
				if (result.optInt("resultCode", -1) == 0) {
					message = handler.obtainMessage(1, result.optString("datas"));
				} else {
					message = handler.obtainMessage(0, result.optString("message", "上传失败"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Sent after the finally block, so each call that returns normally posts one message,
			// whether it succeeded or failed.
			handler.sendMessage(message);
		}
	}

	/**
	 * 上传结果：成功时把图片地址以"path"返回给打开本页的界面
	 */
	private static class UploadPhotoHandler extends Handler {
		private final UploadPhotoActivity activity;

		UploadPhotoHandler(UploadPhotoActivity activity) {
			// The main looper lets handleMessage touch views and finish the activity even though
			// messages come from the upload thread.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.uploadButton.setEnabled(true);
			if (msg.what == 1) {
				activity.photoUrl = (String) msg.obj;
				Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("path", activity.photoUrl);
				// The caller reads the uploaded image address from the "path" extra.
				activity.setResult(RESULT_OK, data);
				activity.finish();
			} else {
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 取回已上传的照片显示出来，并存为本地文件（再次上传时用）
	 */
	private static class PhotoDownloadTask extends AsyncTask<String, Void, File> {
		private final Context context;
		private final UploadPhotoActivity activity;

		PhotoDownloadTask(Context context, UploadPhotoActivity activity, Map<String, Object> params) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected File doInBackground(String... urls) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				// A non-200 response yields null, which onPostExecute reports as a load failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				File dir = new File(AppConfig2.photoDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(AppConfig2.photoDir + System.currentTimeMillis() + ".jpg");
				InputStream in = conn.getInputStream();
				// Streams the response into a new timestamped file, so a later upload reads a
				// local path like the other sources do.
				Files.copy(in, file.toPath());
				in.close();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(File file) {
			// A null file or an undecodable image shows a toast and leaves path and the preview
			// unchanged.
			Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				Toast.makeText(context, "照片加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Setting path and the tag here allows the downloaded photo to be uploaded again
			// without picking a new one.
			activity.path = file.getPath();
			activity.photoButton.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			activity.photoButton.setTag(bitmap);
			activity.photoButton.setText("");
			activity.deletePhotoView.setVisibility(View.VISIBLE);
		}
	}
}
