/*
 * Shows a customer's material files grouped in an expandable list and lets the user add files, by
 * camera or file picker, that are queued for upload. loadMaterials posts the customer id to the
 * file-list URL. MaterialListCallback builds MaterialGroup objects, carries over this page's files
 * in state 8, and hands them to setGroups, which adds placeholder rows and a new adapter. The add
 * row leads through an ActionSheet, a started activity whose request code encodes the group,
 * onActivityResult and a name dialog to uploadFile. uploadFile stores a state-8 MaterialFile and
 * gives an UploadTask to the UploadCustomerState singleton. That singleton calls back
 * onStateChanged until onDestroy unregisters this activity.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.db.MaterialFileDb;
import com.product.yiqianzhuang.activity.customermanager.model.MaterialFile;
import com.product.yiqianzhuang.activity.customermanager.model.MaterialGroup;
import com.product.yiqianzhuang.activity.customermanager.task.CustomerFileListTask;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.activity.upload.state.UploadCustomerState;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.dialog.InputDialog;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateMaterialActivity extends BaseActivity implements SlideMenuListener{

	ExpandableListView expandableListView;
	MaterialExpandableAdapter adapter;
	private String customerId;
	private boolean fromCustomerDetail;
	/**
	 * The name the camera photo is saved under. It is set before the capture intent starts and
	 * read back in the odd-request-code branch of onActivityResult.
	 */
	private String pendingFileName;
	/**
	 * The group name with everything except ASCII letters, underscore and CJK characters stripped.
	 * It prefixes suggested photo and file names.
	 */
	private String folderName;
	/**
	 * Replaced as a whole after every list load. It is null until the first load succeeds.
	 */
	private ArrayList groups;
	private ResultCallback listCallback = new MaterialListCallback(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_customermaterial);
		readIntentExtras();
		initViews();
		initData();
		initTitle();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the upload singleton so it stops calling back into this finished
		// activity.
		UploadCustomerState.getInstance().removeListener(this);
	}

	/**
	 * Runs after the add placeholder has been appended, so that placeholder counts. With more than
	 * 8 entries, only the first 8 are kept, followed by a "more" placeholder (type 1, carrying the
	 * group and customer ids) and a new add placeholder (type 2). For example, 11 entries: 3 are
	 * removed at index 8, leaving 8, then 2 are added for 10 rows. Groups with 8 or fewer entries
	 * are left as they are.
	 */
	private void limitGroupItems(int index){
		ArrayList list = ((MaterialGroup)groups.get(index)).getFiles();
		MaterialFile mf;
		if(list.size()>8 ){
			int num = list.size() - 8;

			for (int i = 0; i < num; i++) {

				list.remove(8);
			}
			mf = new MaterialFile(0);
			mf.setFileType(1);
			mf.setState(-1);
			mf.setGroupId(((MaterialGroup)groups.get(index)).getGroupId());
			mf.setCustomerId(customerId);
			list.add(mf);

			mf = new MaterialFile(0);
			mf.setState(-1);
			mf.setFileType(2);
			list.add(mf);
		}
	}

	/**
	 * Refuses a name already present in the group. Otherwise it picks a file type from the suffix:
	 * images 0, Word 3, PDF 4, archives 5, anything else 6. It then records the file locally,
	 * shows it in the group and queues its upload. A file name without a dot only produces a
	 * toast.
	 */
	private void uploadFile(int groupPosition, File file, String inputName) {
		// Files listed from the server have originalName set to their fileName, so a file that is
		// already on the server is refused as well as one that is still queued.
		boolean uploaded = isFileUploaded(groupPosition,file.getName());
		if(uploaded){
			Toast.makeText(this, "该文件已上传或正在上传", Toast.LENGTH_SHORT).show();
		}else{

			MaterialFile mf = new MaterialFile(5);
			mf.setFromCustomerDetail(fromCustomerDetail);
			mf.setFile(file);
			mf.setFileName(file.getName());
			mf.setGroupId(((MaterialGroup)groups.get(groupPosition)).getGroupId());
			mf.setOriginalName(file.getName());
			mf.setInputName(inputName);
			mf.setCustomerId(customerId);

			mf.setUrl("file:///"+file.getPath());
			mf.setLocalUrl("file:///"+file.getPath());
			mf.setState(8);
			mf.setCreateTime(System.currentTimeMillis());


			int index = file.getName().lastIndexOf(".");
			if(index < 0){
				Toast.makeText(this, "暂不支持该类型文件", Toast.LENGTH_SHORT).show();
			}else{
				// The suffix keeps its dot and is lowercased; for example, "Scan.JPG" gives ".jpg"
				// and file type 0.
				String suffix = file.getName().substring(index, file.getName().length()).toLowerCase();
				if(suffix.equalsIgnoreCase(".gif") || suffix.equalsIgnoreCase(".bmp") || suffix.equalsIgnoreCase(".jpeg") || suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".png")){
					mf.setFileType(0);
				}else{
					if(suffix.equalsIgnoreCase(".doc") || suffix.equalsIgnoreCase(".docx")){
						mf.setFileType(3);
					}else{
						if(suffix.equalsIgnoreCase(".pdf")){
							mf.setFileType(4);
						}else{
							if(suffix.equalsIgnoreCase(".tar") || suffix.equalsIgnoreCase(".zip") || suffix.equalsIgnoreCase(".gtar") || suffix.equalsIgnoreCase(".gz") || suffix.equalsIgnoreCase(".rar")){
								mf.setFileType(5);
							}else{
								mf.setFileType(6);
							}
						}
					}

				}
				MaterialFileDb.getInstance(this).insert(mf);

				((MaterialGroup)groups.get(groupPosition)).getFiles().add(mf);
				// The add placeholder is moved back behind the new file so it stays the group's
				// last row.
				moveAddButtonToEnd(((MaterialGroup)groups.get(groupPosition)).getFiles());
				refreshAdapter();
				// The waiting file goes to the customer files' upload queue as a file of the group's kind.
				UploadTask task = new UploadTask();
				task.setFileSize(file.length());
				task.setFilePath(file.getPath());
				task.setMaterialName(inputName);
				task.setCustomerId(customerId);
				task.setFileType(mf.getGroupId());
				task.setTagName(((MaterialGroup)groups.get(groupPosition)).getName());
				task.setMaxRetries(5);
				task.setUploadUrl(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-upload");
				// The file keeps its task so that onStateChanged and the row view can read the
				// upload status.
				mf.setTask(task);
				UploadCustomerState uploadManager = UploadCustomerState.getInstance();
				uploadManager.setContext(this);
				uploadManager.addListener(this);
				uploadManager.addTask(task);
				// A queue that is already running picks up the new task by itself; only an idle
				// one needs starting.
				if (!uploadManager.isRunning())
					uploadManager.start();
			}
		}
	}



	/**
	 * Suggests folderName followed by the current milliseconds as the name, and shows the suffix
	 * separately. Confirming goes to RenameDialogCallback, which joins the name and suffix again.
	 */
	private void showRenameDialog(final File file, final int  position){
		final InputDialog dialog = new InputDialog(this);
		dialog.show();
		// The suffix is the text after the last dot. For example, "scan.v2.jpg" gives "jpg".
		final String exName = file.getName().substring(file.getName().lastIndexOf(".") + 1);
		dialog.getEditText().setText(folderName + System.currentTimeMillis());
		dialog.initInput();
		dialog.setTitleText("提示");
		dialog.setSuffix("."+exName);

		dialog.setOnConfirmListener(new RenameDialogCallback(this,position,file,dialog,exName));
	}

	private void setGroupsFromList(ArrayList list) {
		setGroups(list);
	}

	/**
	 * Entries whose originalName is null are skipped, so only real files are compared.
	 */
	private boolean isFileUploaded(int groupPosition, String fileName){
		ArrayList list = ((MaterialGroup)groups.get(groupPosition)).getFiles();

		boolean isUploaded = false;

		for (int i = 0; i < list.size(); i++) {
			if(((MaterialFile)list.get(i)).getOriginalName() == null){
				continue;
			}
			if(((MaterialFile)list.get(i)).getOriginalName().equals(fileName)){
				isUploaded = true;
			}
		}
		return isUploaded;
	}

	/**
	 * Splits the saved photo's name at dots and shows the URL-decoded first part. It is decoded
	 * because AddChoiceListener saved the file under Uri.encode of its name. For example,
	 * "Income123.jpg" gives the name "Income123" and the suffix "jpg".
	 */
	private void showNewFileDialog(final File file, final int position){

		final InputDialog dialog = new InputDialog(this);
		dialog.show();
		String name = file.getName();
		String[] names = name.split("\\.");
		final String exName = names[1];
		name = Uri.decode(names[0]);
		dialog.getEditText().setText(name);
		dialog.initInput();
		dialog.setTitleText("提示");
		dialog.setSuffix("."+exName);
		dialog.setOnConfirmListener(new FileNameDialogCallback(this,file,dialog,exName,position));
	}


	/**
	 * Each group gets an add placeholder and is then trimmed by limitGroupItems. A new adapter is
	 * built every time. Only when there is at least one group does the first one open, with a
	 * 1-pixel divider and no indicator.
	 */
	private void setGroups(ArrayList mGroups){
		groups = mGroups;
		for (int i = 0; i < groups.size(); i++) {
			MaterialFile mf = new MaterialFile(0);
			mf.setFileType(2);
			mf.setState(-1);
			((MaterialGroup)groups.get(i)).getFiles().add(mf);
			limitGroupItems(i);
		}
		empty();
		adapter = new MaterialExpandableAdapter(this, groups, customerId);
		expandableListView.setAdapter(adapter);
		if(groups.size()>0){
			expandableListView.setDividerHeight(1);
			expandableListView.expandGroup(0);
			expandableListView.setGroupIndicator(null);
		}

	}


	/**
	 * Takes the group's existing type-2 entry out and appends it at the end. If the group has
	 * none, a new one is appended.
	 */
	private void moveAddButtonToEnd(ArrayList list) {
		MaterialFile mf = new MaterialFile(0);

		mf.setState(-1);
		mf.setFileType(2);

		for (int i = 0; i < list.size(); i++) {
			if(((MaterialFile)list.get(i)).getFileType() == 2){
				mf = ((MaterialFile)list.get(i));
				list.remove(i);
			}

		}
		list.add(mf);

	}

	private void readIntentExtras() {
		customerId = getIntent().getStringExtra("customerId");
		fromCustomerDetail = getIntent().getBooleanExtra("customerDetail", false);
	}

	private void initViews() {
		View topView = View.inflate(this, R.layout.customermaterial_topview, null);
		expandableListView = (ExpandableListView)findViewById(R.id.elv_material);
		expandableListView.addHeaderView(topView);
	}

	private void initData() {
		loadMaterials();
	}

	private void initTitle(){
		setTitle();
	}

	private void setListeners() {

		expandableListView.setOnGroupExpandListener(new GroupExpandListener(this));
	}
	private void setTitle() {
		initBackButton();
		setTitleText("客户材料");
	}

	private void empty() {
	}



	/**
	 * Positions refer to the current groups list, which is replaced after every reload.
	 */
	public void removeItem(int groupPosition, int childPosition) {
		MaterialGroup  group = (MaterialGroup)groups.get(groupPosition);
		ArrayList list = group.getFiles();
		list.remove(childPosition);
	}

	public void setPendingFileName(String pendingFileName) {
		this.pendingFileName = pendingFileName;
	}

	/**
	 * For example, "ID card-2" becomes "IDcard": the space, hyphen and digit are removed.
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
		this.folderName = this.folderName.replaceAll("[^a-zA-Z_\u4E00-\u9FA5]", "");
	}

	/**
	 * "source" 2 is sent only when the page was opened from customer details.
	 */
	public void loadMaterials() {
		HashMap param = new HashMap();
		param.put("customerId", customerId);
		if(fromCustomerDetail){
			param.put("source", 2);
		}
		CustomerFileListTask task = new CustomerFileListTask(this, param,true,listCallback);	
		task.execute(AppConfig2.getBaseUrl()+"/do/customer/file/customerFile-list");
	}

	public void refreshAdapter() {
		adapter.refresh();
	}

	/**
	 * The page is read again from the server once a waiting file of it has been uploaded; until
	 * then its rows show how the upload stands.
	 */
	@Override
	public void onStateChanged(Object extra) {
		// A file still in state 8 whose task status is 2 goes back to state 0, and the whole page
		// is reloaded. Otherwise only the rows are redrawn, so that upload status texts update.
		boolean uploaded = false;
		for (int i = 0; i < groups.size(); i++) {
			for (Object file : ((MaterialGroup)groups.get(i)).getFiles()) {
				if (((MaterialFile)file).getState() == 8 && ((MaterialFile)file).getTask().getStatus() == 2) {
					((MaterialFile)file).setState(0);
					uploaded = true;
				}
			}
		}
		if (uploaded) {
			loadMaterials();
		} else {
			refreshAdapter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请检查SD卡有没有插入！", Toast.LENGTH_SHORT).show();
		} else {
			// Result code 118 reloads the list, whatever the request code was.
			if (resultCode == 118) {
				loadMaterials();
			}
			else
				if (resultCode == RESULT_OK) {
					// the request code carries the group position; even codes return a picked file,
					// odd codes a file saved under pendingFileName
					int position;
					// Codes are built as group*10+1 for the camera and group*10+2 for the picker.
					// For example, group 3 gives 32, which is even, and (32-2)/10 is 3. The camera
					// code 31 is odd, and (31-1)/10 is also 3.
					if (requestCode % 2 == 0) {
						position = (requestCode - 2) / 10;
						if (data != null) {
							String path = FilePathResolver.getPath(this, data.getData());
							File file = new File(path);
							int index = file.getName().lastIndexOf(".");
							// A picked file needs a dot in its name, and must be neither a
							// compressed nor an executable file, before it can be named.
							if ((index>=0)&&(!FileTypeUtil.isCompressedFile(path))&&(!FileTypeUtil.isExecutableFile(path))) {
								showRenameDialog(file, position);
							}else{
								Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						position = (requestCode - 1) / 10;
						// Rebuilds the path the same way AddChoiceListener built the capture
						// target.
						String path = AppConfig2.fileDir + Uri.encode(pendingFileName);
						File file = new File(path);
						int index = path.lastIndexOf(".");
						if (index < 0) {
							Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
						} else {
							showNewFileDialog(file, position);
						}
					}
				}
		}
	}

	/**
	 * 客户的文件按分组读回：每组一个MaterialGroup，其中的文件为服务器上的（state 0），之后是本页还在等待或上传失败的文件
	 */
	private static class MaterialListCallback implements ResultCallback {
		private final UpdateMaterialActivity activity;

		MaterialListCallback(UpdateMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object datas) {
			// Response group i is paired with the previous groups.get(i) by position. This relies
			// on the server returning the same groups in the same order on each reload.
			JSONArray rows = (JSONArray) datas;
			ArrayList groups = new ArrayList();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				MaterialGroup group = new MaterialGroup(row.optInt("groupId"), row.optString("groupName"));
				JSONArray files = row.optJSONArray("files");
				for (int j = 0; j < files.length(); j++) {
					MaterialFile mf = new MaterialFile(0);
					mf.setGroupId(group.getGroupId());
					mf.setCustomerId(activity.customerId);
					mf.setFileName(files.optJSONObject(j).optString("fileName"));
					mf.setOriginalName(mf.getFileName());
					mf.setCreateTime(files.optJSONObject(j).optLong("createTime"));
					group.getFiles().add(mf);
				}
				// files of this page still waiting, or whose upload failed, stay in their group
				if (activity.groups != null) {
					for (Object file : ((MaterialGroup) activity.groups.get(i)).getFiles()) {
						if (((MaterialFile) file).getState() == 8) {
							group.getFiles().add(file);
						}
					}
				}
				groups.add(group);
			}
			activity.setGroupsFromList(groups);
		}
	}

	/**
	 * 展开一组时收起其他组
	 */
	private static class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		private final UpdateMaterialActivity activity;

		GroupExpandListener(UpdateMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			// Collapsing every other group keeps at most one group open.
			for (int i = 0; i < activity.groups.size(); i++) {
				if (i != groupPosition) {
					activity.expandableListView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * 分组和其中的文件：文件行显示名字和时间（等待上传的显示上传的状态，如“等待上传”“上传失败”），占位项为“查看更多”和“添加材料”
	 */
	private static class MaterialExpandableAdapter extends BaseExpandableListAdapter {
		private final UpdateMaterialActivity activity;
		private final ArrayList groups;

		MaterialExpandableAdapter(UpdateMaterialActivity activity, ArrayList groups, String customerId) {
			this.activity = activity;
			this.groups = groups;
		}

		void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((MaterialGroup) groups.get(groupPosition)).getFiles().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((MaterialGroup) groups.get(groupPosition)).getFiles().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(R.layout.item_material, parent, false);
			((TextView) view.findViewById(R.id.item_title)).setText(((MaterialGroup) groups.get(groupPosition)).getName());
			view.findViewById(R.id.item_info).setVisibility(View.GONE);
			ImageView arrow = (ImageView) view.findViewById(R.id.item_icon);
			arrow.setImageResource(isExpanded ? R.drawable.upload_material_expand : R.drawable.upload_material_noexpand);
			arrow.setVisibility(View.VISIBLE);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(R.layout.item_material, parent, false);
			MaterialFile mf = (MaterialFile) getChild(groupPosition, childPosition);
			TextView title = (TextView) view.findViewById(R.id.item_title);
			TextView info = (TextView) view.findViewById(R.id.item_info);
			// Only the "more" (type 1) and "add" (type 2) placeholders get a click listener; file
			// rows stay plain.
			if (mf.getFileType() == 1 || mf.getFileType() == 2) {
				title.setText(mf.getFileType() == 1 ? "查看更多" : "＋ 添加材料");
				title.setTextColor(activity.getResources().getColor(R.color.main_color));
				info.setVisibility(View.GONE);
				view.setOnClickListener(new ChildClickListener(activity, groupPosition, mf));
			} else {
				title.setText(mf.getInputName() != null ? mf.getInputName() : mf.getFileName());
				// A file still in state 8 shows its upload task's status text; any other file
				// shows its creation time.
				info.setText(mf.getState() == 8 ? mf.getTask().getStatusText() : DateFormat.format("yyyy-MM-dd HH:mm", mf.getCreateTime()));
			}
			return view;
		}
	}

	/**
	 * 点“查看更多”：分页查看该组的全部文件；点“添加材料”：选拍照或文件
	 */
	private static class ChildClickListener implements View.OnClickListener {
		private final UpdateMaterialActivity activity;
		private final int groupPosition;
		private final MaterialFile mf;

		ChildClickListener(UpdateMaterialActivity activity, int groupPosition, MaterialFile mf) {
			this.activity = activity;
			this.groupPosition = groupPosition;
			this.mf = mf;
		}

		@Override
		public void onClick(View v) {
			// "More" opens the examine page with the customer id and the group id as "fileType".
			// "Add" first sets folderName from the group, because the sheet's choices and the name
			// dialogs use it.
			if (mf.getFileType() == 1) {
				Intent intent = new Intent(activity, CustomerExamineMaterialActivity.class);
				intent.putExtra("customerId", mf.getCustomerId());
				intent.putExtra("fileType", mf.getGroupId());
				activity.startActivity(intent);
			} else {
				activity.setFolderName(((MaterialGroup) activity.groups.get(groupPosition)).getName());
				ActionSheet sheet = new ActionSheet(activity);
				sheet.setAdapter(new StringListAdapter(new String[] {"拍照", "文件"}, activity));
				sheet.setOnItemClickListener(new AddChoiceListener(activity, groupPosition, sheet));
				sheet.show();
			}
		}
	}

	/**
	 * 拍照：照片存到文件目录下以组名和时间命名的文件（请求码为组的位置乘10加1）；
	 * 文件：从别的应用选一个文件（请求码为组的位置乘10加2）
	 */
	private static class AddChoiceListener implements AdapterView.OnItemClickListener {
		private final UpdateMaterialActivity activity;
		private final int groupPosition;
		private final ActionSheet sheet;

		AddChoiceListener(UpdateMaterialActivity activity, int groupPosition, ActionSheet sheet) {
			this.activity = activity;
			this.groupPosition = groupPosition;
			this.sheet = sheet;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sheet.dismiss();
			if (position == 0) {
				// The unencoded name is kept in pendingFileName, and the file on disk uses its
				// encoded form. onActivityResult encodes it the same way to find the photo.
				String name = activity.folderName + System.currentTimeMillis() + ".jpg";
				activity.setPendingFileName(name);
				File file = new File(AppConfig2.fileDir + Uri.encode(name));
				// The parent folder is created here so the camera app can write the photo into it.
				file.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, groupPosition * 10 + 1);
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				activity.startActivityForResult(intent, groupPosition * 10 + 2);
			}
		}
	}

	/**
	 * 给选来的文件起名后确定：文件以“名字.扩展名”加入该组，等待上传
	 */
	private static class RenameDialogCallback implements View.OnClickListener {
		private final UpdateMaterialActivity activity;
		private final int position;
		private final File file;
		private final InputDialog dialog;
		private final String exName;

		RenameDialogCallback(UpdateMaterialActivity activity, int position, File file, InputDialog dialog, String exName) {
			this.activity = activity;
			this.position = position;
			this.file = file;
			this.dialog = dialog;
			this.exName = exName;
		}

		@Override
		public void onClick(View v) {
			String name = dialog.getEditText().getText().toString().trim();
			// An empty name keeps the dialog open and only shows a toast.
			if (name.length() == 0) {
				Toast.makeText(activity, "请输入文件名", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.dismiss();
			// The typed name plus the suffix becomes inputName. The duplicate check and
			// originalName still use the file's own name.
			activity.uploadFile(position, file, name + "." + exName);
		}
	}

	/**
	 * 给拍的照片起名后确定：与选来的文件一样
	 */
	private static class FileNameDialogCallback extends RenameDialogCallback {
		/**
		 * Only the argument order differs; confirming works the same as RenameDialogCallback.
		 */
		FileNameDialogCallback(UpdateMaterialActivity activity, File file, InputDialog dialog, String exName, int position) {
			super(activity, position, file, dialog, exName);
		}
	}
}
