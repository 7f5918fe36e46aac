/*
 * Collects a worker's certification details (name, native place, ID number, entry date, sex,
 * phone, work type, remark and one authentication photo) and posts them as a "WorkerAdd" request.
 * onCreate binds the views, builds the work-type list from the local "membertype" table, prepares
 * the photo popup and wires the listeners. Each input is kept in a field such as nativePlace,
 * workTime, workTypeCode, sex or authImageUrl as the user works through the form. A photo goes
 * from the popup through onActivityResult to a PictureUploader, and onUploadFinished fills
 * authImageUrl and the thumbnail. The Save header runs its checks in a fixed order and calls
 * submit only when every check passes.
 */
package com.solvivo.jc.activity;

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

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.GongZhangStatus;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.CardNumberValidator;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * onUploadFinished is the UploadCallback method that receives the result of each photo upload.
 */
public class WorkerCertificationActivity extends BaseActivity implements PictureUploader.UploadCallback {

	private EditText nameEdit, documentEdit, phoneEdit, remarkEdit;
	private TextView nativePlaceText, workTimeText, remarkCountText;
	private LinearLayout nativePlaceLayout, workTimeLayout;
	private MyGridView statusGridView;
	private ImageView addView, deleteView, exampleView;
	private RadioButton manRadio, womanRadio;

	/**
	 * Filled from itemList one entry per item; each entry's isSelect flag drives the grid's
	 * highlighting and the single-choice logic.
	 */
	private ArrayList<GongZhangStatus> statusList = new ArrayList<GongZhangStatus>();
	private ArrayList<ItemInfo> itemList = new ArrayList<ItemInfo>();
	private WorkerStatusAdapter statusAdapter;

	/**
	 * sex starts as "1", which matches rb_man and the default that hasUnsavedInput ignores.
	 * authImageUrl starts null, holds the comma-joined uploaded URLs after an upload and is reset
	 * to "" by the delete button.
	 */
	private String workTime = "", nativePlace = "", sex = "1",
			workTypeCode = "", authImageUrl;
	protected ConfirmDialog exitDialog;

	/**
	 * Set to 1 before the camera is launched and to 2 before the gallery picker.
	 */
	private int pictureSource;
	/**
	 * The target file for a camera capture. Only the camera option assigns it, and
	 * onActivityResult checks that it exists before uploading.
	 */
	private File photoFile;
	private LinearLayout sitePictureLayout;
	private LinearLayout sitePhotographLayout;
	private PopupWindow sitePopup;
	private View sitePopupView;
	private ImageView siteCloseView;
	private Dialog loadingDialog;
	/**
	 * An empty list is what allows a new photo to be picked. It is filled by onUploadFinished and
	 * emptied by the delete button.
	 */
	private List<PictureImageInfo> localPictures;
	private String photoPath;
	private PictureImageInfo tempPicture;
	/**
	 * A non-empty list means a photo is already uploaded, so tapping the add button opens the
	 * viewer instead of the picker.
	 */
	private List<UploadSitePicture> netPictures;
	private int addImageHeight;
	private int addImageWidth;
	/**
	 * The list handed to PictureUploader. It is cleared before each upload so only the newest
	 * picture is sent.
	 */
	private List<PictureImageInfo> pendingPictures;
	/**
	 * onUploadFinished loads its ImagePath as the thumbnail. The camera branch replaces this
	 * object, while the gallery branch writes into the existing one.
	 */
	private PictureImageInfo currentPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPicture = new PictureImageInfo();
		netPictures = new ArrayList<UploadSitePicture>();
		localPictures = new ArrayList<PictureImageInfo>();
		pendingPictures = new ArrayList<PictureImageInfo>();
		setView(R.layout.activity_workercertification);
		setLeft1("返回");
		setTitle("工人认证");
		setRight1("保存");
		isShouldHideInput(true);
		// Must come before setAdapter and setListeners, which both use the bound views.
		bindViews();
		loadStatusList();
		initSitePopup();
		statusAdapter = new WorkerStatusAdapter();
		statusGridView.setAdapter(statusAdapter);
		setListeners();
	}

	private void bindViews() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		nativePlaceLayout = (LinearLayout) findViewById(R.id.ll_native_place);
		nativePlaceText = (TextView) findViewById(R.id.tv_native_place);
		documentEdit = (EditText) findViewById(R.id.et_document);
		workTimeLayout = (LinearLayout) findViewById(R.id.ll_worktime);
		workTimeText = (TextView) findViewById(R.id.tv_worktime);
		statusGridView = (MyGridView) findViewById(R.id.gv_status);
		exampleView = (ImageView) findViewById(R.id.iv_example);
		addView = (ImageView) findViewById(R.id.iv_add);
		deleteView = (ImageView) findViewById(R.id.iv_delete);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		remarkCountText = (TextView) findViewById(R.id.tv_inputnumber);
		manRadio = (RadioButton) findViewById(R.id.rb_man);
		womanRadio = (RadioButton) findViewById(R.id.rb_woman);
		phoneEdit = (EditText) findViewById(R.id.et_phonenumber);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void loadStatusList() {
		ToolsDatabaseManager tb = new ToolsDatabaseManager(this, "membertype");
		// The cast assumes getItems returns an ArrayList. Each row's name becomes the button
		// label, and isSelect keeps its default.
		itemList = (ArrayList<ItemInfo>) tb.getItems();
		LogUtils.log("ID", itemList.size() + "");
		for (ItemInfo item : itemList) {
			GongZhangStatus gzs = new GongZhangStatus();
			gzs.id = item.id;
			gzs.code = item.code;
			gzs.status = item.name;
			statusList.add(gzs);
		}
	}

	static private long lastClickTime = 0;

	/**
	 * Returns true when less than 1000 ms have passed since the last accepted click. Only accepted
	 * clicks move the timestamp, so a burst of taps does not stretch the window: accepted at 0 ms,
	 * ignored at 600 ms, accepted at 1000 ms. The timestamp is static and shared by every
	 * instance.
	 */
	public static boolean isRapidClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	private void setListeners() {
		// Seeds nativePlace from the label, so any preset text counts as a chosen place.
		nativePlace = nativePlaceText.getText().toString();
		nativePlaceLayout.setOnClickListener(this);
		workTimeLayout.setOnClickListener(this);
		addView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		manRadio.setOnClickListener(this);
		womanRadio.setOnClickListener(this);
		// 触摸监听
		remarkEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 父容器禁止拦截触摸事件
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// The parent may not intercept touches until ACTION_UP, so the surrounding scroll
				// view does not take over scrolling inside the remark box. Returning false leaves
				// normal EditText handling in place.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// 抬起时恢复父容器对触摸事件的拦截
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		remarkEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(
						LogUtils.pagePrefix
								+ "-"
								+ LogUtils.appVersion
								+ "-"
								+ "工人认证",
						"点击", "备注输入框");
			}
		});
		// 通过afterTextChanged实现字数统计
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
				// Counts the trimmed text against the "/150" label. The length limit itself is not
				// enforced here.
				description = remarkEdit.getText().toString().trim();
				remarkCountText.setText(description.length() + "/150");
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When anything has been entered, the left button "确定" closes the screen and the
				// right button only closes the dialog.
				if (hasUnsavedInput()) {
					Log.d("haha", hasUnsavedInput() + "");
					exitDialog = new ConfirmDialog(mContext, "",
							"确定是否放弃本次保存？", -1, "确定", "取消",
							new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void rightClick() {
									exitDialog.dismiss();
								}

								@Override
								public void leftClick(String content) {
									finish();
								}
							});
					exitDialog.show();
				} else {
					finish();
				}
			}

		});
		// Each tap of Save checks the shared timestamp, so repeated taps within the window are
		// ignored.
			baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isRapidClick()) {// 快速点击判断
						return;
					}
					EventTracker.trackEvent(
							LogUtils.pagePrefix
									+ "-"
									+ LogUtils.appVersion
									+ "-"
									+ "工人认证",
							"点击", "保存");
					// Checks run in this order: the name is present and Chinese only, a native
					// place is set, the ID is present and valid, then the entry date, phone
					// number, work type and image. The first failure shows its toast and stops the
					// chain.
					if (nameEdit.getText().toString().trim().length() < 1) {
						ToastUtils2.showToast(mContext, "请输入姓名", 2000);

					} else if (!TextUtil.isChinese(nameEdit.getText()
							.toString().trim())) {
						ToastUtils2.showToast(mContext, "姓名只能输入汉字",
								2000);

					} else if (StringUtils.isNullOrEmpty(nativePlace)) {
						ToastUtils2.showToast(mContext, "请选择籍贯", 2000);

					} else {
						// The returns inside the try end the click handler. If the validator
						// throws, the exception is only printed and the flow continues.
						try {
							if (StringUtils.isNullOrEmpty(documentEdit
									.getText().toString())) {
								ToastUtils2.showToast(mContext,
										"请输入证件号码", 2000);
								return;
							}
							// The number is lower-cased before the check, so an upper-case
							// trailing letter is accepted the same way as a lower-case one.
							if (!CardNumberValidator
									.isValidIdCard(documentEdit
											.getText().toString().trim()
											.toLowerCase())) {
								ToastUtils2.showToast(mContext,
										"请输入正确的证件号码", 2000);
								return;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						String document = documentEdit.getText().toString().trim();
						// Builds a yyyy-MM-dd birth date from characters 6 to 13 of the ID. For
						// example, digits "19900115" in those positions give "1990-01-15". The ID
						// must be at least 14 characters long.
						String JCHOMETime = document.substring(6, 10) + "-"
								+ document.substring(10, 12) + "-" + document.substring(12, 14);
						System.out.println("-----------------" + JCHOMETime);
						if (StringUtils.isNullOrEmpty(workTime)) {
							ToastUtils2.showToast(mContext, "请选择从业时间", 2000);

						} else if (!StringUtils.isNullOrEmpty(workTime)
								&& StringUtils.isLaterThan(workTime,
										String.valueOf(System
												.currentTimeMillis()))) {// 所选时间不能超过当前时间
							ToastUtils2.showMessage(mContext,
									"所选时间不能超过当前时间");
						} else if (!StringUtils.isNullOrEmpty(workTime)
								&& StringUtils.isLaterThan(JCHOMETime, workTime)) {

							// Shown when the birth date taken from the ID is later than the chosen
							// entry date.
							ToastUtils2.showMessage(mContext,
									"从业时间不能早于证件号中的出生日期哦");
						} else if (StringUtils.isNullOrEmpty(phoneEdit.getText()
								.toString())) {
							ToastUtils2.showToast(mContext, "请输入手机号码",
									2000);
						} else if (!StringUtils.isMobileNumber(phoneEdit
								.getText().toString())) {
							ToastUtils2.showToast(mContext,
									"请输入正确的手机号码", 2000);
						} else if (StringUtils.isNullOrEmpty(workTypeCode)) {
							ToastUtils2.showToast(mContext, "请选择工种类型",
									2000);
						} else if (StringUtils.isNullOrEmpty(authImageUrl)) {
							ToastUtils2.showToast(mContext, "请上传图片", 2000);

						} else {
							submit();
						}
					}
				}
			});

	}

	// 和当前年月比较，不晚于当前年月就返回true，否则返回false
	private boolean isNotAfterNow(String year, String month) {
		// Calendar.MONTH counts from zero, hence the +1. Since && binds tighter than ||, the test
		// reads "earlier year, or same year and month not after now": with the current month 6,
		// month 6 of this year gives true and month 7 gives false.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		Log.d("haha", "mYear+" + mYear + "mMonth+" + mMonth);
		if (Integer.valueOf(year) < mYear
				|| Integer.valueOf(year) == mYear
				&& Integer.valueOf(month) <= mMonth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The TextWatcher updates this with the trimmed remark, and submit overwrites it with the
	 * untrimmed text.
	 */
	private String description = "";

	/**
	 * 提交信息string WorkerTrueName, string WorkerMobile, string WorkerTypeCode,
	 * string OriginPlace, string EntryTime, string IdentityNumber
	 */
	private void submit() {
		description = remarkEdit.getText().toString();
		// Name and phone are trimmed before sending, while IdentityNumber is sent as typed and
		// Description is passed through TextUtil.encodeParam.
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("WorkerTrueName", nameEdit.getText().toString().trim());
		paris.put("WorkerMobile", phoneEdit.getText().toString().trim());
		paris.put("WorkerTypeCode", workTypeCode);
		paris.put("OriginPlace", nativePlace);
		paris.put("EntryTime", workTime);
		paris.put("IdentityNumber", documentEdit.getText().toString());
		paris.put("Sex", sex);
		paris.put("AuthenticationImgUrl", authImageUrl);
		paris.put("Description", TextUtil.encodeParam(description));

		// onStart shows the loading dialog, and both the success path and the failure path dismiss
		// it.
		mHttpApi.post(paramFactory("v4.1", false, "WorkerAdd", paris,
						true), new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleResult((String) t);
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络连接异常", 2000);
					};

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交，请稍等...");
					}

					// A RequestResult whose issuccess is "1" closes the screen. Any other value
					// shows the server's errormessage. If parsing returns null, nothing is shown
					// and the screen stays open.
					public void handleResult(String t) {
						super.onSuccess(t);
						loadingDialog.dismiss();
						RequestResult rr = JsonParser.parse(t, RequestResult.class);
						if (rr != null) {
							if (rr.issuccess.equals("1")) {
								ToastUtils2.showToast(mContext, "添加成功", 2000);
								finish();
							} else {
								ToastUtils2.showToast(mContext, rr.errormessage, 2000);
							}
						}
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_native_place:
			Intent intent = new Intent(this, SelectProvinceActivity.class);
			// Request code 402 is matched in onActivityResult to read the chosen city.
			startActivityForResult(intent, 402);
			break;
		case R.id.ll_worktime:
			// The popup starts from the current label text. Confirming a date stores it in
			// workTime and on the label.
			DatePickerPopup dateDalog = new DatePickerPopup(mContext,
					2, workTimeText.getText().toString(),
					new DatePickerPopup.DateSelectListener() {

						@Override
						public void confirmClick(String date) {
							workTime = date;
							workTimeText.setText(workTime);
						}
					});
			dateDalog.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_add:
			// With no uploaded picture, this opens the camera/gallery popup. Otherwise it opens
			// the viewer on the first uploaded URL.
			if (netPictures.size() == 0) {
				sitePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				// 已经传图，进入查看图片
				Intent lintent = new Intent(this, ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();
				urlList.add(netPictures.get(0).picurl);
				lintent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				lintent.putExtra("position", 0);
				startActivity(lintent);
			}
			break;
		case R.id.iv_delete:
			// Resets all photo state, so Save's image check fails again and the add button returns
			// to the picker.
			netPictures.clear();
			localPictures.clear();
			authImageUrl = "";
			addView.setImageResource(R.drawable.more);
			deleteView.setVisibility(View.GONE);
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

	private class WorkerStatusAdapter extends BaseAdapter {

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
			View view = LayoutInflater.from(WorkerCertificationActivity.this)
					.inflate(R.layout.select_status_item, null);
			Button btn_status = (Button) view.findViewById(R.id.btn_status);
			btn_status.setText(statusList.get(position).status);
			// Selected items get the blue background with white text, and the rest get the plain
			// grey style.
			if (statusList.get(position).isSelect == false) {
				btn_status.setBackgroundResource((R.drawable.shape_bg));
				btn_status.setTextColor(Color.parseColor("#999999"));
			} else {
				btn_status.setBackgroundResource((R.drawable.shape_bg_blue));
				btn_status.setTextColor(Color.WHITE);
			}
			btn_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the item that is already selected does nothing, so there is always
					// at most one selection and it cannot be cleared. Tapping another item clears
					// every flag, marks this one, stores its code and redraws the grid.
					if (statusList.get(position).isSelect == false) {
						for (int i = 0; i < statusList.size(); i++) {
							statusList.get(i).isSelect = false;
						}
						statusList.get(position).isSelect = true;
						workTypeCode = statusList.get(position).code;
						WorkerStatusAdapter.this.notifyDataSetChanged();
					}
				}
			});

			return view;

		}
	}

	/**
	 * 添加图片弹出框设置
	 */

	private void initSitePopup() {
		// 弹出框布局
		sitePopupView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		// sitePopup 创建
		sitePopup = new PopupWindow(sitePopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup fills the screen. Its close icon, gallery row and camera row are wired below.
		siteCloseView = (ImageView) sitePopupView
				.findViewById(R.id.iv_site_select_close);
		sitePictureLayout = (LinearLayout) sitePopupView
				.findViewById(R.id.ll_site_picture);
		sitePhotographLayout = (LinearLayout) sitePopupView
				.findViewById(R.id.ll_site_photograph);
		siteCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sitePopup.dismiss();
			}
		});
		sitePictureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new pick is allowed only while no picture is held, which limits the form to
				// one photo. The picker is asked for at most one image (count 1, request 102).
				if (localPictures != null && localPictures.size() == 0) {
					pictureSource = 2;
					Intent intent = new Intent(WorkerCertificationActivity.this,
							ShowPhotoActivity.class);
					intent.putExtra("count", 1);
					startActivityForResult(intent, 102); // 从相册选择
					sitePopup.dismiss();

				} else {
					ToastUtils2.showToast(mContext, "只能传一张", 2000);
				}

			}
		});

		// 拍照选项的响应事件
		sitePhotographLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureSource = 1;
				if (localPictures != null && localPictures.size() == 0) {
					// If no file can be created, a toast is shown and the popup stays open.
					// Otherwise the camera is launched with request code 101.
					photoFile = ImageFileUtils.createImageFile();
					if (photoFile == null) {
						ToastUtils2.showToast(mContext, "sd卡不可用", 2000);

					} else {
						startActivityForResult(
								CameraIntentUtils.getCameraIntent(photoFile), 101); // 拍照
						sitePopup.dismiss();
					}

				} else {
					ToastUtils2.showMessage(mContext, "只能传一张");
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 402) {
			// A result code of 0 is RESULT_CANCELED. Returning here is fine because each call
			// carries a single request code.
			if (resultCode == 0) {
				return;
			}
			nativePlace = data.getStringExtra("cityname");
			nativePlaceText.setText(nativePlace);
		}
		// photoFile is only assigned when the camera option is chosen; it is null when the
		// activity was recreated while the camera was open. A cancelled capture is skipped.
		if (requestCode == 101 && resultCode == RESULT_OK && photoFile != null
				&& photoFile.exists()) { // 拍照
			// Wraps the captured file as a Type 1 picture with a file URI and uploads it on its
			// own.
			String imagePath = photoFile.getAbsolutePath();
			currentPicture = new PictureImageInfo();
			currentPicture.ImagePath = imagePath;
			currentPicture.Type = 1;
			currentPicture.uri = Uri.fromFile(photoFile);
			pendingPictures.clear();
			pendingPictures.add(currentPicture);
			PictureUploader uploadPicUtils = new PictureUploader(
					mContext, pendingPictures);
			uploadPicUtils.upload();
		}
		if (requestCode == 102 && data != null) { // 从相册选择
			ArrayList<String> result = data.getStringArrayListExtra("paths");
			LogUtils.log("paths", result.toString());
			if (result != null && result.size() > 0) {
				pendingPictures.clear();
				for (String string : result) {
					// With count 1 the list holds a single path. Each pass of the loop writes into
					// the same currentPicture object and adds it.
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

	// 测量添加图片按钮并记录其宽高
	private void measureAddImage() {
		// Measures with UNSPECIFIED specs and then takes the view's laid-out width and height as
		// the thumbnail target size.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		addView.measure(w, h);
		addImageHeight = addView.getHeight();
		addImageWidth = addView.getWidth();
	}

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// A null or empty network list leaves all photo state unchanged and shows an error.
		// Otherwise the lists are appended and the URLs joined with commas, so "a" and "b" give
		// "a,b".
		if (mNetPic == null || mNetPic.size() == 0) {
			ToastUtils2.showMessage(mContext, "网络连接异常，请稍后重试");
		} else {
			netPictures.addAll(mNetPic);
			localPictures.addAll(mLocalPic);
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else {
					result.append("," + mNetPic.get(i).picurl);
				}
			}
			authImageUrl = result.toString();
			measureAddImage();
			// Loads the local file of currentPicture and scales it to the add button's size before
			// showing it.
			addView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(currentPicture.ImagePath),
					addImageWidth, addImageHeight));
			deleteView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// An open photo popup is dismissed first. A second back press then leaves the screen.
		if (sitePopup != null && sitePopup.isShowing()) {
			sitePopup.dismiss();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	private boolean hasUnsavedInput() {
		// True when any field differs from its initial value, including a sex other than "1". The
		// remark text is not checked.
		return !StringUtils.isNullOrEmpty(nameEdit.getText().toString().trim())
				|| !StringUtils.isNullOrEmpty(nativePlace)
				|| !StringUtils.isNullOrEmpty(workTypeCode)
				|| !StringUtils.isNullOrEmpty(documentEdit.getText().toString())
				|| !"1".equals(sex)
				|| !StringUtils.isNullOrEmpty(phoneEdit
						.getText().toString().trim())
				|| !StringUtils.isNullOrEmpty(workTime)
				|| !StringUtils.isNullOrEmpty(authImageUrl);
	}
}
