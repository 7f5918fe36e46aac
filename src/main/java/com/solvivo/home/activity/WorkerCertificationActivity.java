/*
 * Collects a worker's certification form and posts it to the server as a WorkerAdd request. The
 * form holds name, native place, ID number, sex, phone, start-of-work date, work type, remark and
 * one photo. The work-type grid is built from the local membertype table. Native place comes back
 * from a province picker (request 402), and the photo comes from the camera (101) or the gallery
 * (102). A picked photo goes to PictureUploader, and onUploadFinished stores the returned URL in
 * authImageUrl, which the save button requires before submit() runs. Leaving through the header
 * back button with any field filled asks for confirmation first.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.GongZhangStatus;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.IdCardUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WorkerCertificationActivity extends BaseActivity implements
		PictureUploader.UploadCallback {

	private MyGridView statusGrid;
	private ImageView exampleImage, addImage, deleteImage, closeButton;
	private EditText nameEdit, documentEdit, remarkEdit, phoneEdit;
	private RadioButton manRadio, womanRadio;
	private PopupWindow photoPopup;
	private View popupView;
	private LinearLayout nativePlaceLayout, workTimeLayout;
	private LinearLayout sitePictureLayout, sitePhotographLayout;
	/**
	 * One row per work type, copied from memberTypeList; each row's isSelect flag marks the single
	 * chosen type in the grid.
	 */
	private ArrayList<GongZhangStatus> statusList = new ArrayList<GongZhangStatus>();
	private ArrayList<ItemInfo> memberTypeList = new ArrayList<ItemInfo>();
	private ImageLoader imageLoader;
	private StatusAdapter statusAdapter;
	private TextView nativePlaceText, workTimeText, remarkCountText;
	/**
	 * Form values kept outside the views. sex is "1" for the man button and "0" for the woman
	 * button, and hasUnsavedInput counts anything other than "1" as a change.
	 */
	private String nativePlace = "", entryTime = "", sex = "1", workTypeCode = "",
			description = "";
	/**
	 * Target file for a camera capture, created just before the camera is launched and checked
	 * again when the result returns.
	 */
	private File cameraFile;
	/**
	 * Results of the last successful upload. While netPictures is non-empty the add button opens a
	 * preview instead of the picker, and a non-empty localPictures blocks a second pick.
	 */
	private List<UploadSitePicture> netPictures = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> localPictures = new ArrayList<PictureImageInfo>();
	private Dialog submitDialog;
	/**
	 * Comma-joined URLs from the upload; set back to "" by the delete button, and both the save
	 * check and hasUnsavedInput treat that as no image.
	 */
	private String authImageUrl;
	/**
	 * 1 when the camera was chosen, 2 for the gallery.
	 */
	private int photoSource;
	private int addImageHeight, addImageWidth;
	private String photoPath;
	private PictureImageInfo pictureInfo;
	/**
	 * Static, so the one-second save throttle is shared by every instance of this screen.
	 */
	private static long lastClickTime = 0;
	/**
	 * List handed to PictureUploader; it is cleared before each upload so only the newest picture
	 * is sent.
	 */
	private List<PictureImageInfo> pendingPictures = new ArrayList<PictureImageInfo>();
	/**
	 * Most recently picked picture; its ImagePath is used for the thumbnail after the upload
	 * finishes.
	 */
	private PictureImageInfo currentPicture = new PictureImageInfo();
	protected ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_workercertification);
		setLeft1("返回");
		setTitle("工人认证");
		setRight1("保存");
		setRightVisible(true);
		// initViews must run before setListeners and before the adapter is attached, because both
		// use the views it looks up.
		initViews();
		loadStatusList();
		initPhotoPopup();
		imageLoader = ImageLoader.getInstance();
		statusAdapter = new StatusAdapter();
		statusGrid.setAdapter(statusAdapter);
		setListeners();
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		nativePlaceLayout = (LinearLayout) findViewById(R.id.ll_native_place);
		nativePlaceText = (TextView) findViewById(R.id.tv_native_place);
		documentEdit = (EditText) findViewById(R.id.et_document);
		workTimeLayout = (LinearLayout) findViewById(R.id.ll_worktime);
		workTimeText = (TextView) findViewById(R.id.tv_worktime);
		statusGrid = (MyGridView) findViewById(R.id.gv_status);
		exampleImage = (ImageView) findViewById(R.id.iv_example);
		addImage = (ImageView) findViewById(R.id.iv_add);
		deleteImage = (ImageView) findViewById(R.id.iv_delete);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		remarkCountText = (TextView) findViewById(R.id.tv_inputnumber);
		manRadio = (RadioButton) findViewById(R.id.rb_man);
		womanRadio = (RadioButton) findViewById(R.id.rb_woman);
		phoneEdit = (EditText) findViewById(R.id.et_phonenumber);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * Copies each membertype ItemInfo into a GongZhangStatus, mapping id and code directly and
	 * name to status, with nothing selected at first.
	 */
	private void loadStatusList() {
		ToolsDatabaseManager tb = new ToolsDatabaseManager(this, "membertype");
		memberTypeList = (ArrayList<ItemInfo>) tb.getItems();
		LogUtils.log("ID", memberTypeList.size() + "");
		for (ItemInfo item : memberTypeList) {
			GongZhangStatus gzs = new GongZhangStatus();
			gzs.id = item.id;
			gzs.code =item.code;
			gzs.status = item.name;
			statusList.add(gzs);
		}
	}

	// Returns true when called again within one second of the last accepted call
	public static boolean isFastClick() {
		// The first call always passes because lastClickTime starts at 0. With calls at 5000 ms
		// and 5600 ms the second returns true, and because a rejected call leaves lastClickTime
		// unchanged, repeated taps do not extend the window.
		boolean flag = true;
		long currentClickTime = System.currentTimeMillis();
		if ((currentClickTime - lastClickTime) >= 1000) {
			flag = false;
			lastClickTime = currentClickTime;
		}
		return flag;
	}

	private void setListeners() {
		// Starts nativePlace from whatever the label shows, so hasUnsavedInput and the save check
		// see any preset text.
		nativePlace = nativePlaceText.getText().toString();
		nativePlaceLayout.setOnClickListener(this);
		workTimeLayout.setOnClickListener(this);
		addImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		manRadio.setOnClickListener(this);
		womanRadio.setOnClickListener(this);
		remarkEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking the gesture so the remark box can scroll
				// its own text, then releases it on ACTION_UP; returning false lets the EditText
				// still handle the touch.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		remarkEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the trimmed length, so "  ab " displays "2/150"; the 150 limit
				// is only shown here, not checked.
				description = remarkEdit.getText().toString().trim();
				remarkCountText.setText(description.length() + "/150");
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing entered the screen closes at once; otherwise the dialog's left
				// button finishes the screen and the right one just closes the dialog.
				if (hasUnsavedInput()==false) {
					finish();
				}else {
					Log.d("haha", ""+hasUnsavedInput());
					confirmDialog = new ConfirmDialog(mContext, "", "确定是否放弃本次保存？", -1, "确定", "取消", new ConfirmDialog.ConfirmDialogListener(){

						@Override
						public void rightClick() {
							confirmDialog.dismiss();
						}

						@Override
						public void leftClick(String content) {
							finish();
						}});
					confirmDialog.show();
				}
			}
		});
		// The save listener is attached every time listeners are set up in onCreate; taps on the
		// save button within a second of the last accepted one are ignored.
		{
			baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isFastClick()) {
						return;
					}
					// Checks run in a fixed order: name, Chinese-only name, native place, ID
					// number, start date, phone, work type, image. The first failure shows its
					// message and nothing after it runs, because every branch sits in one else-if
					// chain.
					if (nameEdit.getText().toString().trim().length() < 1) {
						ToastUtils.showToast(mContext, "请输入姓名", 2000);
					} else if (EncodeUtils.isChinese(nameEdit.getText().toString()
							.trim()) == false) {
						ToastUtils.showToast(mContext, "姓名只能输入汉字", 2000);
						return;
					} else if (StringUtils.isNullOrEmpty(nativePlace)) {
						ToastUtils.showToast(mContext, "请选择籍贯", 2000);
					} else {
						// The ID is trimmed and lowercased before IdCardUtils.isValidIdCard. An
						// exception thrown by these checks is only printed, and validation carries
						// on with the next step.
						try {
							if (StringUtils.isNullOrEmpty(documentEdit.getText().toString())) {
								ToastUtils.showToast(mContext, "请输入证件号码", 2000);
								return;
							} else if (IdCardUtils
									.isValidIdCard(documentEdit
											.getText()
											.toString()
											.trim()
											.toLowerCase()) == false) {
								ToastUtils.showToast(mContext, "请输入正确的证件号码", 2000);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String document = documentEdit.getText().toString()
								.trim();
						// The birth date is taken from the ID number (yyyy-MM-dd)
						String birthday = document.substring(6, 10) + "-"
								+ document.substring(10, 12) + "-"
								+ document.substring(12, 14);
						System.out.println("-----------------" + birthday);
						// The start date must not be later than now and must not be before the
						// birth date taken from the ID. For example, an ID whose characters 6 to
						// 13 are 19850312 gives 1985-03-12, and a start date earlier than that is
						// rejected.
						if (StringUtils.isNullOrEmpty(entryTime)) {
							ToastUtils.showToast(mContext, "请选择从业时间", 2000);
							return;
						} else if (!StringUtils.isNullOrEmpty(entryTime)
								&& (StringUtils.isLater(entryTime,
										System.currentTimeMillis() + ""))) {
							ToastUtils.showMessage(mContext, "所选时间不能超过当前时间");
							return;
						} else if (!StringUtils.isNullOrEmpty(entryTime)
								&& (StringUtils.isLater(birthday, entryTime))) {
							ToastUtils.showMessage(mContext, "从业时间不能早于证件号中的出生日期哦");
							return;
						} else if (StringUtils.isNullOrEmpty(phoneEdit.getText().toString())) {
							ToastUtils.showToast(mContext, "请输入手机号码", 2000);
							return;
						} else if (!EncodeUtils.isMobileNumber(phoneEdit.getText()
								.toString())) {
							ToastUtils.showToast(mContext, "请输入正确的手机号码", 2000);
							return;
						} else if (StringUtils.isNullOrEmpty(workTypeCode)) {
							ToastUtils.showToast(mContext, "请选择工种类型", 2000);
							return;
						} else if (StringUtils.isNullOrEmpty(authImageUrl)) {
							ToastUtils.showToast(mContext, "请上传图片", 2000);
							return;
						} else {
							submit();
						}
					}
				}
			});
		}
	}
	
	private boolean isNotAfterCurrentMonth(String year,String month){
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		Log.d("haha", "mYear+"+mYear+"mMonth+"+mMonth);
		if (Integer.valueOf(year)<mYear) {
			return true;
		}else if (Integer.valueOf(year)==mYear &&  Integer.valueOf(month)<=mMonth) {
			return true;
		}
		return false;		
	}

	private void submit() {
		// The description is read again here without trimming, unlike the counter value, and
		// passed through EncodeUtils.encode before sending.
		description = remarkEdit.getText().toString();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("WorkerTrueName", nameEdit.getText().toString().trim());
		paris.put("WorkerMobile", phoneEdit.getText().toString().trim());
		paris.put("WorkerTypeCode", workTypeCode);
		paris.put("OriginPlace", nativePlace);
		paris.put("EntryTime", entryTime);
		paris.put("IdentityNumber", documentEdit.getText().toString());
		paris.put("Sex", sex);
		paris.put("AuthenticationImgUrl", authImageUrl);
		paris.put("Description", EncodeUtils.encode(description));
		// The identity number is sent as typed, without the trimming and lowercasing used for
		// validation.
		httpClient.request(buildRequest("4.0.0", false, "WorkerAdd", paris, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object result) {
						handleResponse((String) result);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// submitDialog is created in onStart, so this dismissal and the one in
						// handleResponse rely on onStart having run first.
						submitDialog.dismiss();
						ToastUtils.showToast(mContext, "网络连接异常", 2000);
					}

					@Override
					public void onStart() {
						super.onStart();
						submitDialog = ToastUtils.showProgressDialog(mContext, "正在提交，请稍等...");
					}

					// An issuccess of "1" shows a success toast and closes the screen. Any other
					// value shows the server's errormessage, and if the reply cannot be parsed the
					// progress dialog is simply dismissed.
					public void handleResponse(String t) {
						super.onSuccess(t);
						submitDialog.dismiss();
						RequestResult rr = JsonParser.parse(t,
								RequestResult.class);
						if (rr != null) {
							if (rr.issuccess.equals("1")) {
								ToastUtils.showToast(mContext, "添加成功", 2000);
								finish();
							} else {
								ToastUtils.showToast(mContext, rr.errormessage, 2000);
							}
						}
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The picked city comes back through onActivityResult under request code 402.
		case R.id.ll_native_place:
			Intent intent = new Intent(WorkerCertificationActivity.this,
					SelectProvinceActivity.class);
			startActivityForResult(intent, 402);
			break;
		case R.id.ll_worktime:
			// The picker opens with the current label text, and a confirmed date updates both
			// entryTime and the label.
			DatePickerPopup dateDalog = new DatePickerPopup(mContext, 2,
					workTimeText.getText().toString(),
					new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							entryTime = date;
							workTimeText.setText(entryTime);
						}
					});
			dateDalog.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_add:
			// With no uploaded picture the source popup opens; otherwise the first uploaded URL is
			// shown full screen at position 0.
			if (netPictures.size() == 0) {
				photoPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				Intent lintent = new Intent(this, ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();	
				urlList.add(netPictures.get(0).picurl);
				lintent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				lintent.putExtra("position", 0);
				startActivity(lintent);
			}
			break;
		case R.id.iv_delete:
			// Resets all picture state together so that both the save check and hasUnsavedInput
			// see no image, and puts the plus icon back on the add button.
			netPictures.clear();
			localPictures.clear();
			authImageUrl = "";
			addImage.setImageResource(R.drawable.more);
			deleteImage.setVisibility(View.GONE);
			break;
		case R.id.rb_man:
			sex = "1";
			break;
		case R.id.rb_woman:
			sex = "0";
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup with three targets: close, gallery (request 102, limited to one
	 * picture) and camera (request 101).
	 */
	private void initPhotoPopup() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		photoPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		closeButton = (ImageView) popupView
				.findViewById(R.id.iv_site_select_close);
		sitePictureLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_site_picture);
		sitePhotographLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_site_photograph);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}
		});
		sitePictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one picture is allowed, so both choices are refused while localPictures
				// holds an upload.
				if (localPictures != null && localPictures.size() == 0) {
					photoSource = 2;
					Intent intent = new Intent(WorkerCertificationActivity.this,
							ShowPhotoActivity.class);
					intent.putExtra("count", 1);
					startActivityForResult(intent, 102);
					photoPopup.dismiss();
				} else {
					ToastUtils.showToast(mContext, "只能传一张", 2000);
				}
			}
		});
		sitePhotographLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoSource = 1;
				if (localPictures != null && localPictures.size() == 0) {
					// A null file means no image file could be created, so the camera is not
					// started and the popup stays open.
					cameraFile = ImageFileUtils.createImageFile();
					if (cameraFile == null) {
						ToastUtils.showToast(mContext, "sd卡不可用", 2000);
					} else {
						startActivityForResult(
								IntentUtils2.getCameraIntent(cameraFile), 101);
						photoPopup.dismiss();
					}
				} else {
					ToastUtils.showMessage(mContext, "只能传一张");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 402) {
			// A cancelled pick leaves data null, so returning here avoids reading extras from it.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			nativePlace = data.getStringExtra("cityname");
			nativePlaceText.setText(nativePlace);
		}
		// cameraFile is set only when the camera was launched from the popup; a cancelled capture
		// is skipped by its result code.
		if (requestCode == 101 && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
			String imagePath = cameraFile.getAbsolutePath();
			currentPicture = new PictureImageInfo();
			currentPicture.ImagePath = imagePath;
			currentPicture.Type = 1;
			currentPicture.uri = Uri.fromFile(cameraFile);
			// A camera capture is marked Type 1 with a file URI, and it replaces anything pending
			// before the upload starts.
			pendingPictures.clear();
			pendingPictures.add(currentPicture);
			PictureUploader uploadPicUtils = new PictureUploader(mContext,
					pendingPictures);
			uploadPicUtils.upload();
		}
		if (requestCode == 102 && data != null) {
			// The gallery returns its picks in the "paths" extra. Each pick is marked Type 2, with
			// a URI parsed from the path string, and an empty or missing list starts no upload.
			ArrayList<String> result = data.getStringArrayListExtra("paths");
			LogUtils.log("paths", String.valueOf(result));
			if (result != null && result.size() > 0) {
				pendingPictures.clear();
				for (String string : result) {
					currentPicture.ImagePath = string;
					currentPicture.Type = 2;
					currentPicture.uri = Uri.parse(string);
					pendingPictures.add(currentPicture);
				}
				PictureUploader uploadPicUtils = new PictureUploader(mContext,
						pendingPictures);
				uploadPicUtils.upload();
			}
		}
	}

	/**
	 * Reads the add button's current width and height, which are used as the target size when
	 * scaling the thumbnail.
	 */
	private void measureAddButton() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		addImage.measure(w, h);
		addImageHeight = addImage.getHeight();
		addImageWidth = addImage.getWidth();
	}

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// A null or empty server list means the upload failed; the previous picture state is left
		// untouched.
		if (mNetPic == null || mNetPic.size() == 0) {
			ToastUtils.showMessage(mContext, "网络连接异常，请稍后重试");
		} else {
			netPictures.addAll(mNetPic);
			localPictures.addAll(mLocalPic);
			StringBuffer result = new StringBuffer();
			// Joins the URLs with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg", and a
			// single picture gives a plain URL.
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else
					result.append(","
							+ mNetPic.get(i).picurl);
			}
			authImageUrl = result.toString();
			measureAddButton();
			// The thumbnail is loaded from currentPicture's local path and scaled to the button's
			// measured size.
			addImage.setImageBitmap(BitmapUtils.scaleBitmap(BitmapUtils
					.loadBitmap(currentPicture.ImagePath), addImageWidth,
					addImageHeight));
			deleteImage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back button first closes an open photo popup. Unlike the header back
		// button, it closes the screen without asking about unsaved input.
		if (photoPopup != null && photoPopup.isShowing()) {
			photoPopup.dismiss();
		} else {
			finish();
			super.onBackPressed();
		}
	}
	
	private boolean hasUnsavedInput(){
		// True when any field differs from its starting value: name, native place, work type, ID,
		// sex, phone, start date or uploaded image. The remark is not part of this check.
		return StringUtils.isNullOrEmpty(nameEdit.getText().toString().trim())==false
				||StringUtils.isNullOrEmpty(nativePlace)==false
				||StringUtils.isNullOrEmpty(workTypeCode)==false
				||StringUtils.isNullOrEmpty(documentEdit.getText().toString())==false
				||!"1".equals(sex)
				||StringUtils.isNullOrEmpty(phoneEdit.getText().toString().trim())==false
				||StringUtils.isNullOrEmpty(entryTime)==false
				||StringUtils.isNullOrEmpty(authImageUrl)==false;
	}

	/**
	 * Shows one button per work type, inflating a new row for every position.
	 */
	private class StatusAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return statusList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(WorkerCertificationActivity.this).inflate(
					R.layout.select_status_item, null);
			Button btn_status = (Button) view.findViewById(R.id.btn_status);
			btn_status.setText(statusList.get(position).status);
			// Unselected types are drawn grey on the plain background, and the selected one white
			// on the blue background.
			if (!(statusList.get(position).isSelect)) {
				btn_status.setBackgroundResource(R.drawable.shape_bg);
				btn_status.setTextColor(Color.parseColor("#999999"));
			} else {
				btn_status.setBackgroundResource(R.drawable.shape_bg_blue);
				btn_status.setTextColor(Color.WHITE);
			}

			btn_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an unselected type clears every flag, selects this one, stores its
					// code and redraws the grid. Tapping the selected type does nothing, so a
					// choice can be changed but never cleared.
					if (!(statusList.get(position).isSelect)) {
						for (int i = 0; i < statusList.size(); i++) {
							statusList.get(i).isSelect = false;
						}
						statusList.get(position).isSelect = true;
						workTypeCode = statusList.get(position).code;
						notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
}
