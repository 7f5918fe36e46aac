/*
 * Runs a feedback form where the user writes a description, picks a type and an urgency from
 * bottom popups, and attaches up to nine pictures from the camera or the album. Each camera shot
 * or album batch is put in localPictures and handed to a PictureUploader along with the activity
 * as its UploadCallback; onUploadFinished appends the returned entries to netPictures, which backs
 * the photo grid and the submission. Submitting checks the description length, maps the chosen
 * type to a server code, joins the picture URLs with "|" and posts SubmitFeedback. The response
 * closes the loading dialog and finishes the activity on success. cameraImagePath and netPictures
 * are kept across recreation through the saved instance state.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.PictureUploader.UploadCallback;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.DatePickerPopup.DateSelectListener;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class IssueCommitActivity extends BaseActivity implements OnClickListener,UploadCallback{
	/*最大字数*/
	private int maxDetailsLength=500;
	/*最小字数要求*/
	private static final int minContentLength = 20;
	/*最大图片数量*/
	private static final int maxPictureCount = 9;
	/*问题描述*/
	private String details;
	/*相机文件*/
	private File cameraFile;
	@ViewInject(id = R.id.rl_issuetype)
	private RelativeLayout issueTypeLayout;
	@ViewInject(id = R.id.rl_issuelevel)
	private RelativeLayout issueLevelLayout;
	@ViewInject(id = R.id.tv_issuedescription)
	private TextView issueTypeText;
	@ViewInject(id = R.id.tv_issuelevel_content)
	private TextView issueLevelText;
	@ViewInject(id = R.id.tv_number)
	private TextView numberText;
	@ViewInject(id = R.id.et_issuedetails)
	private EditText detailsEdit;
	@ViewInject(id = R.id.gv_issuecommit_photo)
	private GridView photoGridView;
	@ViewInject(id = R.id.iv_issuecommit_usecamera)
	private ImageView useCameraView;
	@ViewInject(id = R.id.iv_issuecommit_usealbum)
	private ImageView useAlbumView;
	@ViewInject(id = R.id.btn_issue_commit)
	private Button commitButton;
	/**
	 * Holds only the current batch and is cleared before each camera or album result, so each
	 * uploader gets just the new pictures.
	 */
	private List<PictureImageInfo> localPictures; // 选取的本地图片
	/**
	 * Grows across batches; the adapter, the picture limit and the submitted questionimgs all read
	 * it.
	 */
	private ArrayList<UploadSitePicture> netPictures = new ArrayList<UploadSitePicture>(); // 已经处理好的上传文件
	private PictureAdapter pictureAdapter;
	/**
	 * Order matters: submitFeedback turns the index of the chosen text into the server's question
	 * type.
	 */
	private List<String> issueTypes=new ArrayList<String>();
	/**
	 * The index plus one is sent as urgentlevelid.
	 */
	private List<String> issueLevels=new ArrayList<String>();
	private Dialog progressDialog;
	/***
	 * 相机拍照保存的图片路径
	 */
	String cameraImagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_issue_commit);
		setLeft1("返回");
		setTitle("问题反馈");
		initListeners();
		localPictures = new ArrayList<PictureImageInfo>();
		Intent intent = getIntent();
		// getExtras() is null when the intent carries no extras, so this activity must be started
		// with a "name" extra.
		String issueType= intent.getExtras().getString("name");
		issueTypeText.setText(issueType);
		pictureAdapter = new PictureAdapter(mContext);
		photoGridView.setAdapter(pictureAdapter);
		initIssueTypes();
		initIssueLevels();
	}


	private void initListeners() {
		setupDetailsWatcher();
		issueTypeLayout.setOnClickListener(this);
		issueLevelLayout.setOnClickListener(this);
		useCameraView.setOnClickListener(this);
		useAlbumView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	
	private void setupDetailsWatcher() {
		detailsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter counts raw characters, including spaces, while the submit check
				// measures the normalized text, so the two lengths can differ.
				String _details = s.toString();
				details = _details;
				int countI=_details.length();
				numberText.setText(countI+"/"+maxDetailsLength);			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 
			}
		});
	}
	
	private List<String> initIssueTypes(){
		// Explicit indices 0 to 3 fix the order that the type mapping in submitFeedback depends
		// on.
		issueTypes.add(0, "其他");
		issueTypes.add(1, "账号问题");
		issueTypes.add(2, "产品建议");
		issueTypes.add(3, "申诉问题");
		return issueTypes;
	}
	private List<String> initIssueLevels(){
		issueLevels.add("普通");
		issueLevels.add("紧急");
		return issueLevels;
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_issuetype:
			EventTracker.trackEvent(LogUtils.appName + "-"+LogUtils.appVersion+"-问题反馈提交页","点击", "修改反馈类型");
			String issueType=issueTypeText.getText().toString();
			// The placeholder text means nothing is chosen yet, so the popup gets null as its
			// preselected value.
			if (issueType.equals("请选择")) {
				issueType=null;
			}
			// The cast holds because the field is created as an ArrayList.
			DatePickerPopup change=new DatePickerPopup(IssueCommitActivity.this, issueType, (ArrayList<String>) issueTypes, new DateSelectListener() {
				@Override
				public void confirmClick(String value) {
					issueTypeText.setText(value);
				}
			});
			change.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_issuelevel:
			EventTracker.trackEvent(LogUtils.appName + "-"+LogUtils.appVersion+"-问题反馈提交页","点击", "修改紧急程度");
			String issueLevel=issueLevelText.getText().toString();
			if (issueLevel.equals("请选择")) {
				issueLevel=null;
			}
			DatePickerPopup change1=new DatePickerPopup(IssueCommitActivity.this, issueLevel, (ArrayList<String>) issueLevels, new DateSelectListener() {
				@Override
				public void confirmClick(String value) {
					issueLevelText.setText(value);
				}
			});
			change1.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_issuecommit_usecamera:// 拍照
			// The limit counts uploaded pictures only, not uploads still running.
			if (netPictures != null && netPictures.size() < maxPictureCount) {
				// A null file is reported as unusable storage and nothing is launched.
				cameraFile = ImageFileUtils.createImageFile();
				if (null == cameraFile) {
					ToastUtils2.showToast(mContext, "sd卡不可用");
					return;
				}
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// kk is the 24-hour clock, so shots twelve hours apart on one day get different
				// names.
				CharSequence mPictureFile = DateFormat.format("yyyyMMdd_kkmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				// The camera is told to write to this path through EXTRA_OUTPUT, and request code
				// 101 is matched in onActivityResult.
				cameraImagePath = ImageFileUtils.getImageDir() + "/"
						+ mPictureFile;
				Uri uri = Uri.fromFile(new File(cameraImagePath));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(cameraIntent, 101);
			} else {
				ToastUtils2.showToast(mContext, "图片不能超过"+maxPictureCount+"张");
			}
			break;
			case R.id.iv_issuecommit_usealbum:// 从相册选取
				if (netPictures != null && netPictures.size() < maxPictureCount) {
					Intent intent = new Intent(mContext, ShowPhotoActivity.class);
					// Example: with 3 pictures uploaded, the album is asked for at most 9 - 3 = 6.
					int leastNum = 0;
					if (netPictures != null && netPictures.size() > 0) {
						leastNum = netPictures.size();
					}
					intent.putExtra("count", maxPictureCount-leastNum);
					startActivityForResult(intent, 102);
				} else {
					ToastUtils2.showToast(mContext, "图片不能超过"+maxPictureCount+"张");
				}
				break;
			case R.id.btn_issue_commit:
				EventTracker.trackEvent(LogUtils.appName + "-"+LogUtils.appVersion+"-问题反馈提交页","点击", "提交");
				// Rejects a null or empty description first, then one whose normalized length is
				// under 20.
				if(StringUtils.isEmpty(details)){
					ToastUtils2.showToast(mContext,"内容不得少于"+minContentLength+"字");
					break;
				}else if(!StringUtils.isEmpty(details) && TextUtil.normalize(details).length()<minContentLength){
					ToastUtils2.showToast(mContext,"内容不得少于"+minContentLength+"个字");
					break;
				}
				submitFeedback();
				break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101://相机拍摄
			if (resultCode == Activity.RESULT_OK) {
				// With EXTRA_OUTPUT set, a camera app may return no data, so the picture is taken
				// from the saved cameraImagePath with Type 2; when data is present, its URI is
				// used with Type 1.
				if (null == data) {
					localPictures.clear();
					PictureImageInfo imageInfo = new PictureImageInfo();
					imageInfo.ImagePath = cameraImagePath;
					imageInfo.Type = 2;
					imageInfo.uri = Uri.parse(cameraImagePath);
					localPictures.add(imageInfo);
					PictureUploader uploadPicUtils = new PictureUploader(
							IssueCommitActivity.this, localPictures);
					uploadPicUtils.upload();
				} else {
					String path = cameraImagePath;
					// 将本地图片保存至localPictures对象集合中，其中imagePath为图片本地地址
					localPictures.clear();
					PictureImageInfo imageInfo = new PictureImageInfo();
					imageInfo.ImagePath = path;
					imageInfo.Type = 1;
					imageInfo.uri = data.getData();
					if (null != imageInfo) {
						localPictures.add(imageInfo);
					}
					PictureUploader uploadPicUtils = new PictureUploader(IssueCommitActivity.this, localPictures);
					uploadPicUtils.upload();
					pictureAdapter.notifyDataSetChanged();
					pictureAdapter.notifyDataSetInvalidated();
				}
			}
			break;
		case 102://s手机相册
			// The album screen returns its picks as the "paths" string list; any result code is
			// accepted as long as that list is present.
			if (data != null) {
				final ArrayList<String> paths = data.getStringArrayListExtra("paths");
				if (paths != null) {
					localPictures.clear();
					for (int i = 0; i < paths.size(); i++) {
						String path = paths.get(i);
						// 将本地图片保存至localPictures对象集合中，其中imagePath为图片本地地址
						PictureImageInfo imageInfo = new PictureImageInfo();
						imageInfo.ImagePath = path;
						imageInfo.Type = 2;
						imageInfo.uri = Uri.parse(path);
						localPictures.add(imageInfo);
					}
					PictureUploader uploadPicUtils = new PictureUploader(
							IssueCommitActivity.this, localPictures);
					uploadPicUtils.upload();
									 
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press starts the check; the event is still passed to super, so the touch also
		// reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否触键点落在输入框以外
	 * 
	 * @param v
	 * @param event
	 * @return true 点在输入框以外，false 点在输入框以内
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		// Bounds come from getLocationInWindow, and the checks are strict, so a touch exactly on
		// an edge counts as outside. A focused view that is not an EditText returns false and
		// keeps the keyboard.
		if ((null != v) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (((event.getX() > left) && (event.getX() < right))
					&& ((event.getY() > top) && (event.getY() < bottom))) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param token
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Lays the grid out as one horizontal row with a column per picture. Example: 3 pictures at
	 * density 2.0 give a width of 3 * 104 * 2 = 624 px and columns 200 px wide.
	 */
	private void updatePhotoGridLayout() {
		int size = netPictures.size();
		int length = 100;
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		photoGridView.setLayoutParams(params);
		photoGridView.setColumnWidth(itemWidth);
		photoGridView.setHorizontalSpacing(5);
		photoGridView.setStretchMode(GridView.NO_STRETCH);
		photoGridView.setNumColumns(size);
	}

	// 提交反馈
	private void submitFeedback(){
		// The dialog is shown before validation, so every early exit below has to dismiss it.
		progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		// 规格参数
		String version = "v3.9";
		HashMap<String, String> params = new HashMap<String, String>();
		// Maps list positions to server codes: 0 to 1, 1 to 2, 2 to 8 and 3 to 9. For example,
		// "产品建议" at index 2 sends 8.
		int te = issueTypes.indexOf(issueTypeText.getText().toString());//选中的问题类型
		int type = 0;
		switch (te) {
		case 0:
		case 1:
			type = te + 1;
			break;

		case 2:
		case 3:
			type = te + 6;
			break;
		// Reached when the text matches no entry, for example "请选择" or any text not in issueTypes;
		// the dialog shown above is closed on this path.
		default:
			progressDialog.dismiss();
			ToastUtils2.showToast(mContext, "类型有误");
			return;
		}
		LogUtils.debug("数据", "选中的问题类型：" + type);
		// When the level text is still the placeholder, indexOf gives -1 and "0" is sent; "普通"
		// sends 1 and "紧急" sends 2.
		int ur = issueLevels.indexOf(issueLevelText.getText().toString());
		params.put("questiontype",""+type);
		params.put("urgentlevelid", ""+(ur+1));
		// Sends the EditText text as typed, not the normalized form used in the length check.
		params.put("questiondescription", detailsEdit.getText().toString());
		// questionimg格式："xxxxxx.jpg|ssssssss.jpg"
		if(netPictures.size()!=0){
			// The size check is required, because joinPictureUrls cuts off a last character and
			// fails on an empty list.
			String allPics=joinPictureUrls(netPictures);
			if(!StringUtils.isEmpty(allPics)){
				params.put("questionimgs", allPics);
			}
		}
		// onSuccess hands the body to handleResponse as a String.
		mHttpApi.post(paramFactory(version, false, "SubmitFeedback", params, true), new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					ToastUtils2.showToast(mContext, "提交失败，请再次尝试！");
				}
				@Override
				public void onSuccess(Object t) {
					handleResponse((String )t);
				}
				// Every branch that ends the request here closes the progress dialog.
				public void handleResponse(String t) {
					super.onSuccess(t);
					if(!StringUtils.isEmpty(t)){
						RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
						// A body that cannot be parsed, or that has no issuccess flag, is shown as
						// a network error.
						if(requestResult==null || StringUtils.isEmpty(requestResult.issuccess)){
							progressDialog.dismiss();
							ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
							return ;
						}
						// "1" finishes the activity only when errormessage is empty; a "1" with a
						// message shows that message and keeps the form open.
						if(requestResult.issuccess.equals("1")){
							if(!StringUtils.isEmpty(requestResult.errormessage)){
								progressDialog.dismiss();
								ToastUtils2.showToast(mContext, requestResult.errormessage);
							}else{
								progressDialog.dismiss();
								ToastUtils2.showToast(mContext, "提交成功！");
								finish();
							}
						}else{
							progressDialog.dismiss();
							ToastUtils2.showToast(mContext, requestResult.errormessage);
						}
					}else{
						progressDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
					}
				}
					
				},true);
	}

	// 将列表型picture用|拼接成字符串
	private String joinPictureUrls(List<UploadSitePicture> allPics) {
		// Example: picurls "a.jpg" and "b.jpg" build "a.jpg|b.jpg|", and the substring drops the
		// trailing bar to give "a.jpg|b.jpg".
		String allUrls = "";
		for (int i = 0; i < allPics.size(); i++) {
			allUrls = allUrls + allPics.get(i).picurl + "|";
		}
		allUrls = allUrls.substring(0, allUrls.length() - 1);
		return allUrls;
	}

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// Appends rather than replaces, so earlier batches stay; mLocalPic is not read here.
		for (UploadSitePicture uploadSitePicture : mNetPic) {
			netPictures.add(uploadSitePicture);
		}
		// The grid is resized for the new count before the adapter redraws its items.
		updatePhotoGridLayout();
		pictureAdapter.notifyDataSetChanged();
		pictureAdapter.notifyDataSetInvalidated();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存具体的路径地址
		outState.putString("filePath", cameraImagePath);
		Bundle b = new Bundle();
		// netPictures goes into a nested bundle under "b" as a Parcelable list, and
		// onRestoreInstanceState reads it back from there.
		b.putParcelableArrayList("list", netPictures);
		outState.putBundle("b", b);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Fills each field only if it is still empty, which is the case after recreation, because
		// onCreate does not set either one.
		if (TextUtils.isEmpty(cameraImagePath)) {
			cameraImagePath = savedInstanceState.getString("filePath");
		}
		if (netPictures == null || netPictures.size() == 0) {
			// Reassigning the field works because the adapter reads netPictures on each call
			// instead of keeping its own reference.
			netPictures = savedInstanceState.getBundle("b").getParcelableArrayList("list");
		}
	}


	/**
	 * Shows netPictures, one cell per uploaded picture, and lets each cell remove its own entry.
	 */
	private class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public PictureAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return netPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return netPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.issuecommit_image_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_issuedetails_picture);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_issuedetails_picture_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UploadSitePicture info = netPictures.get(position);
			holder.imageView.setScaleType(ScaleType.FIT_XY);
			ImageLoader2.getInstance().displayImage(mContext,info.picurl, holder.imageView);
			// The listener is set again on every bind so that it captures the position this
			// recycled view now shows; removal resizes the grid before the redraw.
			holder.deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					netPictures.remove(position);
					updatePhotoGridLayout();
					pictureAdapter.notifyDataSetChanged();
					pictureAdapter.notifyDataSetInvalidated();
				}
			});
			return convertView;
		}

		/**
		 * Kept in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private ImageView imageView;
			private ImageView deleteView;
		}
	}
	
}
