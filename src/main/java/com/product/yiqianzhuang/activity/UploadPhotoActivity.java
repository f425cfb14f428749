package com.product.yiqianzhuang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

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
	private float compressRatio = 0.3f;
	
	Handler handler=new UploadPhotoHandler(this);

	String path = null;

	private void initViews2() {
		uploadButton = (Button) findViewById(R.id.upload_btn);
		photoButton = (Button) findViewById(R.id.photo_btn);
		deletePhotoView= (ImageView) findViewById(R.id.delete_photo_iv);

		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new BackClickListener(this));

		uploadButton.setOnClickListener(new UploadClickListener(this));
		// 页面点击之后弹出拍照还是选择照片选项框
		actionSheet = new ActionSheet(this);
		String[] stringItems = { "相册上传", "拍照上传"};
		final StringListAdapter adapter = new StringListAdapter(stringItems, this);
		actionSheet.setAdapter(adapter);
		photoButton.setOnClickListener(new PhotoClickListener(this));
		actionSheet.setOnItemClickListener(new PhotoChooseListener(this));
		deletePhotoView.setOnClickListener(new DeletePhotoListener(this));

	}

	protected void initViews() {
		String sdStatus = Environment.getExternalStorageState();

		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd卡是否存在
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		String action = MediaStore.ACTION_IMAGE_CAPTURE;
		Intent intentFromCapture = new Intent(action);

		File path = new File(AppConfig2.photoDir);
		if (!path.exists()) {
			path.mkdirs();
		}
		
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

				Bitmap compressImageIcon = AppConfig2.compressBitmap2(photoBitmap,compressRatio);

				try {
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

				photoButton.setTag(compressImageIcon);

				photoButton.setText("");
				
				deletePhotoView.setVisibility(View.VISIBLE);
			} else if(requestCode == 0){
				//相册
				try {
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
                    if (!file.exists()) {
                            file.mkdirs();
                    }
	                cursor.close();

	                photoBitmap = BitmapFactory.decodeFile(path);

					File file1 = new File(path);
					long fileSize = file1.length();
					Bitmap result = null;
					if (fileSize > 1500000)
					{
						Bitmap compressImageIcon = AppConfig2.compressBitmap2(photoBitmap, compressRatio);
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
		
		isFromEnchashment = getIntent().getBooleanExtra("isFromEnchashment", false); // 是否来自提现

		initViews2();
		
		if (!isFromEnchashment) {
			
			String photoString = getIntent().getStringExtra("url");
			if(photoString != null && !"".equals(photoString)){
				String uploadAddress = "";
				
				if(AppConfig.isDebug){
					uploadAddress = AppConfig2.getStaticUrl()+"/image";
				}else{
					uploadAddress = "http://static.loanapp.example";
				}
				
				UploadPhotoTask uploadPhotoTask=new UploadPhotoTask(this, this, new HashMap<>());
				uploadPhotoTask.execute(uploadAddress + photoString);	
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		Camera camera = Camera.open();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
			
		if(photoBitmap!=null){
			photoBitmap.recycle();
		}
	}

}
