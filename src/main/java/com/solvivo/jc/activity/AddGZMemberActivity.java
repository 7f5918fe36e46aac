/*
 * Screen for adding a worker to a group or editing an existing one, then sending the form to the
 * remote API. onCreate reads the intent extras first, which fill the fields and the preset worker
 * type, then builds the worker-type grid from the local "membertype" table and binds the
 * listeners. The pickers for avatar, sex, origin place, entry time and worker type each write one
 * string field (logoUrl, sexCode, originPlace, entryTime, workerTypeCode), and submitWorker reads
 * those fields. The avatar goes from camera or gallery to a crop screen, then to a background
 * upload whose returned URL becomes logoUrl. Leaving through the header button or the back key
 * asks for confirmation only when hasUnsavedChanges reports an edit.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.GongZhangStatus;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class AddGZMemberActivity extends BaseActivity implements OnClickListener{

	@ViewInject(id = R.id.civ_head)
	ImageView avatarView;// 头像
	@ViewInject(id = R.id.et_name)
	EditText nameEdit;//姓名
	@ViewInject(id = R.id.tv_sex)
	TextView sexText;//性别
	@ViewInject(id = R.id.et_phone)
	EditText phoneEdit;//电话
	@ViewInject(id = R.id.tv_native_place)
	TextView nativePlaceText;//籍贯
	@ViewInject(id = R.id.tv_worktime)
	TextView workTimeText;//进场时间
	@ViewInject(id = R.id.gv_status)
	MyGridView statusGrid;// 状态
	@ViewInject(id = R.id.ll_head)
	LinearLayout headLayout;
	@ViewInject(id = R.id.ll_sex)
	LinearLayout sexLayout;
	@ViewInject(id = R.id.ll_native_place)
	LinearLayout nativePlaceLayout;
	@ViewInject(id = R.id.ll_worktime)
	LinearLayout workTimeLayout;
	/**
	 * Target file for the camera, recreated on each avatar menu choice and again when a crop
	 * result arrives.
	 */
	private File photoFile;
	private String photoPath;
	private PictureImageInfo pictureInfo;
	/**
	 * Avatar source for the upload: 1 after choosing the camera, 2 after choosing the gallery;
	 * copied into pictureInfo.Type.
	 */
	private int pictureType;
	/**
	 * Created in the request's onStart and dismissed on failure or when the response is handled.
	 */
	private Dialog loadingDialog;
	private OrderWorker worker;
	private StatusAdapter statusAdapter;
	private ArrayList<GongZhangStatus> statusList = new ArrayList<GongZhangStatus>();//工种
	private ArrayList<ItemInfo> itemInfoList = new ArrayList<ItemInfo>();//工种
	
	/**
	 * An empty string in these fields means "not set"; submitWorker leaves out the optional ones
	 * that are empty.
	 */
	private String logoUrl = "";
	private String entryTime = "";
	private String originPlace = "";
	/**
	 * "-1" means no sex chosen yet; the sex dialog sets "1" for male and "0" for female.
	 */
	private String sexCode = "-1";
	private String workerTypeCode = "";
	private String groupCode = "";
	private int fromMode = 0;//0为添加，1为编辑
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_add_member);
		setLeft1("返回");
		setRight1("保存");
		setTitle("添加成员");
		isShouldHideInput(true);
		// Must run before loadStatusList, which reads fromMode and workerTypeCode to preselect the
		// worker's type in the grid.
		loadIntentData();
		loadStatusList();
		// The adapter reads statusList directly, so it is attached only after the list has been
		// filled.
		statusAdapter = new StatusAdapter();
		statusGrid.setAdapter(statusAdapter);
		bindListeners();
	}

	private void loadIntentData(){
		fromMode = getIntent().getIntExtra("from", 0);
		groupCode = getIntent().getStringExtra("GroupCode");
		if (fromMode == 1) {
			setTitle("编辑成员");
			// Only in edit mode is a worker read; fields are copied from it only when non-empty,
			// so the defaults remain for missing values.
			worker = (OrderWorker) getIntent().getSerializableExtra("OderWorker");
			if(worker != null) {
				workerTypeCode = worker.WorkerTypeCode;
				if(!StringUtils.isNullOrEmpty(worker.LogoUrl)) {
					logoUrl = worker.LogoUrl;
					ImageLoader2.getInstance().displayImage(mContext, worker.LogoUrl, avatarView);
				}
				if(!StringUtils.isNullOrEmpty(worker.WorkerTrueName)) nameEdit.setText(worker.WorkerTrueName);
				if(!StringUtils.isNullOrEmpty(worker.Sex)) {
					sexCode = worker.Sex;
					if("0".equals(worker.Sex))
						sexText.setText("女");
					else if("1".equals(worker.Sex))
						sexText.setText("男");
				}
				// An existing phone number is shown read-only and cannot be changed while editing.
				if(!StringUtils.isNullOrEmpty(worker.WorkerMobile)) {phoneEdit.setText(worker.WorkerMobile); phoneEdit.setEnabled(false);}
				if(!StringUtils.isNullOrEmpty(worker.OriginPlace)){
					originPlace = worker.OriginPlace;
					nativePlaceText.setText(worker.OriginPlace);
				}
				// An entry time whose year part is "1900" is treated as unset, so entryTime
				// remains "" and the label stays blank.
				if(!StringUtils.isNullOrEmpty(worker.EntryTime) && !"1900".equals(StringUtils.getDatePart(worker.EntryTime, 1))) {
					entryTime = worker.EntryTime;
					workTimeText.setText(StringUtils.formatDate(worker.EntryTime));
				}
			}
		}
	}
	private boolean hasUnsavedChanges() {
		// In add mode, any filled field counts as a change; the name and phone are trimmed, so
		// whitespace alone does not count.
		if (fromMode == 0) {
			return !(StringUtils.isNullOrEmpty(logoUrl) 
					&& StringUtils.isNullOrEmpty(nameEdit.getText().toString().trim())
					&& "-1".equals(sexCode)
					&& StringUtils.isNullOrEmpty(phoneEdit.getText().toString().trim())
					&& StringUtils.isNullOrEmpty(originPlace) 
					&& StringUtils.isNullOrEmpty(entryTime));
		}
		// 进场年份为1900表示原本未设置进场时间
		return !(logoUrl.equals(worker.LogoUrl) 
				&& nameEdit.getText().toString().equals(worker.WorkerTrueName)
				&& sexCode.equals(worker.Sex)
				&& phoneEdit.getText().toString().equals(worker.WorkerMobile)
				&& originPlace.equals(worker.OriginPlace == null ? "" : worker.OriginPlace.trim()) 
				&& (("1900".equals(StringUtils.getDatePart(worker.EntryTime, 1)) || entryTime.equals(worker.EntryTime)) && (!"1900".equals(StringUtils.getDatePart(worker.EntryTime, 1)) || StringUtils.isNullOrEmpty(entryTime))));

	}
	/**
	 * Builds the request from the form fields and calls AddWorker when from is 0 and EditWorker
	 * otherwise; WorkerCode is sent only for edits.
	 */
	private void submitWorker(final int from){
		HashMap<String, String> parameter = new HashMap<String, String>();
		if(from == 1)
			parameter.put("WorkerCode", worker.WorkerCode);
		if(!StringUtils.isNullOrEmpty(logoUrl))
			parameter.put("logoUrl", logoUrl);
		parameter.put("WorkerTrueName", nameEdit.getText().toString());
		// sexCode is never empty, so Sex is always sent, as "-1" when no sex was chosen.
		if(!StringUtils.isNullOrEmpty(sexCode))
			parameter.put("Sex", sexCode);
		parameter.put("Mobile", phoneEdit.getText().toString().trim());
		if(!StringUtils.isNullOrEmpty(originPlace))
			parameter.put("OriginPlace", originPlace);
		if(!StringUtils.isNullOrEmpty(entryTime))
			parameter.put("EntryTime", entryTime);
		parameter.put("WorkerTypeCode", workerTypeCode);
		parameter.put("GroupCode", groupCode);
		String method = from == 0 ? "AddWorker" : "EditWorker";
		mHttpApi.get(paramFactory("v3.7",method,parameter),new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResult((String) t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadingDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接异常");
			}
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交，请稍等...");
			}
			// Runs from onSuccess. It closes the loading dialog and finishes the screen only when
			// issuccess is "1"; otherwise it shows the server's error message, and an unparsable
			// reply shows nothing.
			public void handleResult(String t) {
				super.onSuccess(t);
				loadingDialog.dismiss();
				RequestResult rr = JsonParser.parse(t, RequestResult.class);
				if(rr != null) {
					if(rr.issuccess.equals("1")){
						if (from == 0) {
							ToastUtils2.showToast(mContext, "添加成功" );
						} else {
							ToastUtils2.showToast(mContext, "修改成功" );
						}
						finish();
					}else{
						ToastUtils2.showToast(mContext, rr.errormessage);
					}
				}
			}
		},true);
	}
	
	private void bindListeners(){
		// The checks run in order and only the first failing one is reported; the request is sent
		// only when all of them pass.
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {//保存
			
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				if (StringUtils.isNullOrEmpty(name)) {
					ToastUtils2.showToast(mContext, "请输入姓名" );
				} else if (StringUtils.getCharLength(name) > 10) {
					ToastUtils2.showToast(mContext, "姓名最多5个汉字" );
				} else if (StringUtils.isNullOrEmpty(phoneEdit.getText().toString())) {
					ToastUtils2.showToast(mContext, "请输入手机号码" );
				} else if (!StringUtils.isMobileNumber(phoneEdit.getText().toString().trim())) {
					ToastUtils2.showToast(mContext, "请输入正确的手机号码" );
				} else if (!StringUtils.isNullOrEmpty(entryTime) && StringUtils.isLaterThan(entryTime, String.valueOf(System.currentTimeMillis()))) {
					ToastUtils2.showToast(mContext, "所选时间不能超过当前时间" );
				} else if (StringUtils.isNullOrEmpty(workerTypeCode)) {
					ToastUtils2.showToast(mContext, "请选择工种类型" );
				} else {
					submitWorker(fromMode);
					Analytics.EventTracker.trackEvent(LogUtils.appName+ "-"+ LogUtils.appVersion+"-添加成员", "点击", "保存");
				}
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {//返回
			
			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-添加成员", "点击", "返回");
				// Same confirmation flow as onKeyDown, so the header back button and the hardware
				// back key behave the same way.
				if(hasUnsavedChanges()){
					final CustomDialog.Builder customBuilder = new CustomDialog.Builder(AddGZMemberActivity.this);
					customBuilder.setTitle("提示").setMessage("是否放弃本次操作");
					customBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}else{
					finish();
				}
			}
		});
		// These four rows are handled by the activity's own onClick switch.
		headLayout.setOnClickListener(this);
		nativePlaceLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		workTimeLayout.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there are unsaved changes, finishing waits for the user's answer in the confirm
		// dialog. The back key is consumed here; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedChanges()) {
				final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle("提示").setMessage("是否放弃本次修改");
				customBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).show();
			} else {
				finish();
			}
			return true;
		}
		// Only keys other than back reach the base class.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the switch below covers only this form's
		// rows.
		super.onClick(v);
		switch(v.getId()){
		case R.id.ll_head:
			showAvatarPickDialog();
			break;
		case R.id.ll_sex:
			showSexDialog();
			break;
		case R.id.ll_native_place:
			openOriginPlacePicker();
			break;
		case R.id.ll_worktime:
			// The picker opens with the date currently shown on the label; a confirmed date is
			// stored and displayed exactly as the popup returns it.
			DatePickerPopup dp = new DatePickerPopup(this, 2, workTimeText.getText().toString(), new DatePickerPopup.DateSelectListener() {
				@Override
				public void confirmClick(String date) {
					entryTime = date;
					workTimeText.setText(entryTime);
				}
			});
			dp.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}
	/**
	 * 打开籍贯搜索页面
	 */
	private void openOriginPlacePicker() {
		Intent intent = new Intent(this,SelectOriginPlaceActivity.class);
		// The result arrives in onActivityResult under code 401, carrying the place in the
		// "cityname" extra.
		startActivityForResult(intent, 401);
	}
	private void loadStatusList() {
		ToolsDatabaseManager tb = new ToolsDatabaseManager(this,"membertype");
		// The cast assumes getItems returns an ArrayList, and it replaces the list created at the
		// field declaration.
		itemInfoList = (ArrayList<ItemInfo>) tb.getItems();
		LogUtils.debug("ID",itemInfoList.size()+"");
		for (ItemInfo item : itemInfoList) {
			GongZhangStatus gzs = new GongZhangStatus();
			// In edit mode, an item is marked selected when its code matches the code the table
			// returns for workerTypeCode, so the worker's current type starts highlighted.
			if(fromMode == 1 && !StringUtils.isNullOrEmpty(workerTypeCode) && item.code.equals(tb.getItemByCode(workerTypeCode).code)) gzs.isSelect=true;
			gzs.id = item.id;
			gzs.code = item.code;
			gzs.status = item.name;
			statusList.add(gzs);
		}
	}
	/**
	 * 显示头像选择对话框
	 */
	private void showAvatarPickDialog() {
		String[] items = { "拍照上传", "手机相册", "取消"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The file is created before the switch, so it is created even for "取消" (which 2),
				// which has no case and just closes the menu.
				photoFile = ImageFileUtils.createImageFile();
				switch (which) {
					case 0:// 拍照上传
						// Only the camera needs a file to write into; the gallery branch does not
						// check it.
						if (photoFile == null) {
							ToastUtils2.showToast(mContext, "sd卡不可用");
							return;
						}
						pictureType = 1;
						startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile),101);
						break;
					case 1:// 手机相册
						pictureType = 2;
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, 102);
						break;
				}
			}
		});
		builder.create().show();
	}
	private void showSexDialog() {
		String[] items = { "男", "女"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:// 男
						sexCode = "1";
						sexText.setText("男");
						break;
					case 1:// 女
						sexCode = "0";
						sexText.setText("女");
						break;
				}
			}
		});
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code starts the next step: 101 and 102 send the image to crop, 106 handles
		// the crop result, and 401 handles the origin place.
		this.getWindow().getDecorView().invalidate();
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// Only a photo actually taken goes on to the next step.
			ImageFileUtils.startCrop(Uri.fromFile(photoFile), this);
		} else if (requestCode == 102 && data != null) {
			ImageFileUtils.startCrop(data.getData(), this);
		} else if (requestCode == 106) {
			if (resultCode == RESULT_CANCELED) {
				ToastUtils2.showToast(mContext, "取消上传");
				return;
			}
			// A fresh file receives the cropped image, and pictureInfo.uri points to it.
			photoFile = ImageFileUtils.createImageFile();
			if (photoFile == null) {
				ToastUtils2.showToast(mContext, "sd卡不可用");
				return;
			}
			// getCropResultPath returns either a path or an error text; isValidImage tells the two
			// apart, and an error text is shown as the toast.
			photoPath = ImageFileUtils.getCropResultPath(data,photoFile);
			pictureInfo = new PictureImageInfo();
			pictureInfo.ImagePath = photoPath;
			pictureInfo.Type = pictureType;
			pictureInfo.uri = Uri.fromFile(photoFile);
			if (ImageFileUtils.isValidImage(photoPath)) {// 不是有效路径时返回值为错误提示
				new UploadAvatarTask().execute();
			} else {
				ToastUtils2.showToast(mContext, photoPath);
			}
		}else if(requestCode == 401 && resultCode!=0){
			originPlace = data.getStringExtra("cityname");
			nativePlaceText.setText(originPlace);
		}
	}
	/**
	 * Uploads the cropped avatar off the main thread, then sets logoUrl and loads the image back
	 * from the returned URL into avatarView.
	 */
	public class UploadAvatarTask extends AsyncTask<Void, Void, String> {

		/**
		 * Created when the task object is built, which happens on the main thread inside
		 * onActivityResult.
		 */
		Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在上传头像...");
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null or empty url is treated as an upload failure in onPostExecute.
			String url = ImageUploader.upload(pictureInfo.ImagePath);
			LogUtils.debug("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.debug("message", "图片url：" + url);
			// logoUrl is set only in onPostExecute, on the main thread.
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils2.showToast(mContext, "上传失败");
			} else {
				// This second dialog stays up until the image loaded from the new URL either
				// arrives or fails, whichever callback runs.
				final Dialog mDialog = ToastUtils2.showLoadingDialog(mContext, "上传成功，正在处理...");
				// logoUrl is set before the image loads, so a failed image load still keeps the
				// uploaded URL for submitting.
				logoUrl = result;
				LogUtils.debug("ID", result);
				ImageLoader2.getInstance().loadBitmap(mContext,result, new SimpleTarget<Bitmap>() {
					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
						avatarView.setImageResource(R.drawable.default_circle);
					}
					@Override
					public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						avatarView.setImageBitmap(resource);
					}
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						avatarView.setImageResource(R.drawable.default_circle);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
			}
		}
	}
	/**
	 * Shows each worker type as a button in the grid and allows exactly one selection at a time,
	 * stored in workerTypeCode.
	 */
	private class StatusAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return statusList.size();
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView reads statusList by position
			// instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the button state
			// always comes fresh from isSelect.
			View view = LayoutInflater.from(AddGZMemberActivity.this).inflate(R.layout.select_status_item, null);
			Button btn_status = (Button) view.findViewById(R.id.btn_status);
			btn_status.setText(statusList.get(position).status);
			if (!statusList.get(position).isSelect) {
				btn_status.setBackgroundResource(R.drawable.shape_bg);
				btn_status.setTextColor(Color.parseColor("#999999"));
			} else {
				btn_status.setBackgroundResource(R.drawable.shape_bg_blue);
				btn_status.setTextColor(Color.WHITE);
			}
			btn_status.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the type that is already selected does nothing, so a chosen type can
					// be switched but never cleared.
					if (!statusList.get(position).isSelect) {
						for (int i = 0; i < statusList.size(); i++) {
							statusList.get(i).isSelect = false;
						}
						statusList.get(position).isSelect = true;
						workerTypeCode = statusList.get(position).code;
						StatusAdapter.this.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
}
