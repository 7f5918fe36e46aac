/*
 * Lets a steward register a profile, or edit an existing one, with an avatar, real name, city,
 * career start date and self-introduction, and sends it to the server. The intent extra isEdit
 * picks the mode: 0 submits through submitRegister, which then logs in again through autoLogin
 * after a delayed handler message; 1 submits through submitUpdate and finishes. Existing data is
 * loaded once, on first window focus, by loadAdminInfo, which fills the form and then snapshots it
 * so that back navigation can ask before discarding edits. An avatar goes camera or gallery, then
 * crop, then ImageUploadTask, which sets logoUrl only when the upload returns a URL.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.chat.comment.manage.InitNotfyChat;
import com.solvivo.home.R;
import com.pelmetro.homecloud.db.AuthDBInfo;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;
import com.solvivo.jc.db.SolvivoHomeProvinceDBOpenHelper;
import com.solvivo.jc.entity.AdminUserInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.StewardExperienceInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.CipherUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.activity.ProtocalActivity;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 装修管家-注册 即 完善当前管家信息 或 改为新增管家
 */
public class AddGuanjia extends BaseActivity {
	private EditText nameInput;
	private EditText introInput;
	private TextView cityText;
	private TextView protocolText;
	private TextView workDateText;
	private TextView introCountText;
	private TextView companyText;
	private ImageView faceImage;
	private ImageView protocolIndicator;
	private LinearLayout selectCityLayout;
	private LinearLayout commitLayout;
	private LinearLayout backLayout;
	/**
	 * File for a camera shot or crop output; a new one is created for each avatar choice and again
	 * when the crop result arrives.
	 */
	private File photoFile;
	private String picturePath;
	/**
	 * Where the current avatar came from, 1 for camera and 2 for gallery; it is copied into
	 * pictureInfo.Type when the crop returns.
	 */
	private int pictureSource;
	/**
	 * Describes the cropped image that ImageUploadTask uploads; it is rebuilt on each crop result
	 * before the task starts.
	 */
	private PictureImageInfo pictureInfo;
	/**
	 * 管家头像地址
	 */
	private String logoUrl;
	private ImageLoader imageLoader;
	private CityDao cityDao;
	private DistrictDao districtDao;
	private ProvinceDao provinceDao;
	/**
	 * Taken from the phonenumber, soufunname and soufunid intent extras in onCreate, and sent with
	 * registration or update.
	 */
	private String phoneNumber;
	private String solvivoName;
	private String solvivoId;
	/**
	 * Career start date in yyyy-MM-dd or the picker's format; it is submitted and checked by
	 * isDateValid, which falls back to workStartDate while this is empty.
	 */
	private String industryDate;
	/**
	 * Start date taken from the server record, with the time part removed, or the default
	 * 2010-01-01; it backs the picker and isDateValid when industryDate is empty.
	 */
	private String workStartDate;
	/**
	 * Made visible and filled only for users whose ebs_type is "4"; see checkExperience.
	 */
	@ViewInject(id = R.id.tv_GcenterExperiencePoint)
	private TextView experiencePointText;
	private UserInfo userInfo;
	/**
	 * 选择城市返回请求值
	 */
	private int cityRequestCode = 400;
	/**
	 * Avatar uploads do not use this code: camera, gallery and crop results arrive as 101, 102 and
	 * 106.
	 */
	private int cropRequestCode = 401;
	/**
	 * 装修帮网络服务协议 选中状态
	 */
	private boolean protocolAccepted = true;
	/**
	 * 该变量为0时，是黄页注册模式；为1时，是黄页修改模式
	 */
	private int editMode = 0;
	/**
	 * 姓名
	 */
	private String originalName = "";
	/**
	 * 原来的管家头像
	 */
	private String originalLogo = "";
	/**
	 * 从业时间
	 */
	private String originalDate = "";
	/**
	 * 自我介绍
	 */
	private String originalIntro = "";
	/**
	 * 首次获得焦点时加载管家信息
	 */
	private boolean firstFocus = true;

	/**
	 * Waits for the first focus gain rather than loading in onCreate, and clears firstFocus so
	 * that later focus changes, such as returning from the city picker, do not reload the record
	 * and overwrite edits.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && firstFocus) {
			loadAdminInfo();
			firstFocus = false;
		}
	}

	/**
	 * 备份原始值
	 */
	private void saveOriginalValues() {
		originalName = nameInput.getText().toString();
		originalDate = workDateText.getText().toString();
		originalIntro = introInput.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = mApp.getUserInfo();
		// Keeps the keyboard hidden on entry and resizes the layout when it opens, so the form
		// stays reachable above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.add_steward);
		closeTitle();
		bindViews();
		checkExperience();
		// Shows the cached city without the 市 suffix, for example 北京市 becomes 北京; loadAdminInfo
		// may replace it later.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().cityname)) {
			cityText.setText(mApp.getUserInfo().cityname.replace("市", ""));
		}
		setListeners();
		addIntroWatcher();
		phoneNumber = getIntent().getStringExtra("phonenumber");
		solvivoName = getIntent().getStringExtra("soufunname");
		solvivoId = getIntent().getStringExtra("soufunid");
		// The mode must be read before the edit-only setup below and before any submit or back
		// handling that branches on it.
		editMode = getIntent().getIntExtra("isEdit", 0); // 0 为注册新增用户，1 为修改管家信息
		// 显示角色名称
		companyText.setText(getRoleTitle());
		// The role label turns blue only when a real role name came back, not for the placeholder
		// from getRoleTitle.
		if (!getRoleTitle().equals("提交您的资料，审核后可获得相应权限")) {
			companyText.setTextColor(getResources().getColor(R.color.blue123));
		}
		// Edit mode prefills the avatar from the cached user, and records it as originalLogo so an
		// unchanged avatar does not count as an edit.
		if (editMode == 1) {
			UserInfo info = mApp.getUserInfo();
			logoUrl = info.logo;
			if (!StringUtils.isNullOrEmpty(logoUrl)) {
				originalLogo = logoUrl;
			}
			cityText.setText(info.cityname);
			// The progress dialog is closed in the failed, completed and cancelled callbacks, so
			// each way the load can end removes it.
			final Dialog mDialog = ToastUtils.createProgressDialog(context, "图片正在加载中...");
			imageLoader.displayImage(logoUrl, faceImage, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			});
		}
		// Seeds the province table off the UI thread, because copyProvinceData reads an asset and
		// writes rows to the database.
		new Thread(new Runnable() {

			@Override
			public void run() {
				copyProvinceData();
			}
		}).start();
	}

	/**
	 * Only users whose ebs_type is exactly "4" see the experience line; for everyone else it stays
	 * as the layout set it, and no request is sent.
	 */
	private void checkExperience() {
		UserInfo user = mApp.getUserInfo();
		if (user != null && "4".equals(user.ebs_type)) {
			experiencePointText.setVisibility(View.VISIBLE);
			requestExperience();
		}
	}

	/**
	 * Asks the server for exptop for this user's soufunid. On success with issuccess "1" it shows
	 * text such as 经验值120,打败了35%的同行; otherwise it shows the server's error message. Parse errors
	 * are only printed.
	 */
	private void requestExperience() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "exptop");
		map.put("soufunid", userInfo.soufunid);
		AfinalHttpApi.getInstance().get(map, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				handleResult(t);
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(context, "网络异常，经验值获取失败");
			}

			public void handleResult(String t) {
				StewardExperienceInfo stedwardExpInfo = new StewardExperienceInfo();
				try {
					stedwardExpInfo = JsonParser2.parseObject(t, StewardExperienceInfo.class);
					if ("1".equals(stedwardExpInfo.issuccess)) {
						experiencePointText.setText("经验值" + stedwardExpInfo.experiencevalue + ",打败了"
								+ stedwardExpInfo.topproportion + "%的同行");
					} else {
						ToastUtils.showToast(context, stedwardExpInfo.errormessage);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		}, true);
	}

	/**
	 * Returns the cached role name, or a fixed placeholder prompt when it is null or empty;
	 * onCreate compares against that same literal to choose the text colour.
	 */
	private String getRoleTitle() {
		UserInfo info = mApp.getUserInfo();
		if (!StringUtils.isNullOrEmpty(info.rolename))
			return info.rolename;
		else
			return "提交您的资料，审核后可获得相应权限";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 装修管家信息查询
	 */
	private void loadAdminInfo() {
		httpClient.get(buildRequestUrl("3.7.0", "AdminUserInfo", null), new AjaxCallBack<String>() {
			private Dialog loadingDialog;
			// Default label of 2010年1月 - 至今, used when the record has no usable date or the
			// request fails.
			Spanned workDateHtml = Html.fromHtml("<font color=\"#4b95f2\">" + "2010" + "</font>" + "年"
					+ "<font color=\"#4b95f2\">" + "1" + "</font>" + "月" + "  - 至今");

			public void onSuccess(String t) {
				handleResult(t);
			}

			// Calls super.onSuccess itself, because onSuccess above forwards here without calling
			// the superclass.
			public void handleResult(String t) {
				super.onSuccess(t);
				boolean isEmpty = StringUtils.isNullOrEmpty(t);
				try {
					if (!isEmpty) {
						String industrydate;
						AdminUserInfo info = JsonParser.parse(t, AdminUserInfo.class);
						if (info != null) {
							// A missing date becomes 2010-01-01. A value like 2015-03-20 00:00:00
							// keeps only 2015-03-20, and the sentinel 1900-01-01 is also mapped to
							// 2010-01-01. The year and month then give the label 2015年03月 - 至今.
							if (!StringUtils.isNullOrEmpty(info.industrydate))
								industrydate = info.industrydate;
							else
								industrydate = "2010-01-01";
							if (!StringUtils.isNullOrEmpty(industrydate)) {
								if (industrydate.contains(" ")) {
									workStartDate = industrydate.split(" ")[0];
								} else {
									workStartDate = industrydate;
								}
								if (workStartDate.equals("1900-01-01")) {
									workStartDate = "2010-01-01";
								}
								if (!StringUtils.isNullOrEmpty(workStartDate) && workStartDate.contains("-")) {
									String[] split = workStartDate.split("-");
									workDateHtml = Html.fromHtml("<font color=\"#4b95f2\">" + split[0] + "</font>" + "年"
											+ "<font color=\"#4b95f2\">" + split[1] + "</font>" + "月" + "  - 至今");
								}
							}

							introInput.setText(info.introduction);
							nameInput.setText(info.truename);

						} else {
							workStartDate = "2010-01-01";
							introInput.setText("");
						}
						// Uses the record's city when it has one, otherwise the cached user's city
						// without its 市 suffix.
						if (info != null && !StringUtils.isNullOrEmpty(info.cityname))
							cityText.setText(info.cityname);
						else
							cityText.setText(mApp.getUserInfo().cityname.replace("市", ""));

						workDateText.setText(workDateHtml);
						// Seeds industryDate from the loaded start date, so a submit made without
						// touching the picker still sends a date.
						industryDate = workStartDate;
						// loadingDialog is created in onStart, so this relies on onStart having
						// run before any result arrives.
						loadingDialog.dismiss();
						saveOriginalValues();
					} else {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					saveOriginalValues();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				nameInput.setText("");
				// On failure the form is reset to empty name and intro and the default 2010 label;
				// industryDate stays unset, so isDateValid falls back to workStartDate.
				workStartDate = "2010-01-01";
				introInput.setText("");
				workDateText.setText(workDateHtml);
				loadingDialog.dismiss();
				saveOriginalValues();
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = ToastUtils.createProgressDialog(context, "加载中...");
			}
		}, true);
	}

	/**
	 * 打开城市选择界面
	 */
	private void openChangeCity() {
		Intent intent = new Intent(this, ChangeCityActivity.class);
		startActivityForResult(intent, cityRequestCode);
	}

	private void bindViews() {
		imageLoader = ImageLoader.getInstance();
		nameInput = (EditText) findViewById(R.id.et_improve_gjnername);
		workDateText = (TextView) findViewById(R.id.wokeDate);
		introInput = (EditText) findViewById(R.id.et_stedward_introduce);
		introCountText = (TextView) findViewById(R.id.inputNum);
		companyText = (TextView) findViewById(R.id.tv_companyname_improve_regist);
		cityText = (TextView) findViewById(R.id.tv_improve_city);
		faceImage = (ImageView) findViewById(R.id.iv_gj_face);
		protocolText = (TextView) findViewById(R.id.tv_protocal);
		selectCityLayout = (LinearLayout) findViewById(R.id.ll_select_city);
		commitLayout = (LinearLayout) findViewById(R.id.ll_gz_regist_commit);
		backLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_back);
		protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator);
	}

	/**
	 * Every clickable view routes to onClick; the name and intro fields are registered only so
	 * their taps can be tracked or ignored there.
	 */
	private void setListeners() {
		faceImage.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		AuthDBManager dbm = new AuthDBManager(this);
		List<AuthDBInfo> list = dbm.getAuthList();
		// The city row gets no click listener while any auth record exists, so the city cannot be
		// changed during verification.
		if (list != null && list.size() > 0) {
			// 在认证过程中不能换城市
		} else {
			selectCityLayout.setOnClickListener(this);
		}
		workDateText.setOnClickListener(this);
		introInput.setOnClickListener(this);
		commitLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		protocolIndicator.setOnClickListener(this);
		nameInput.setOnClickListener(this);

		// While a finger is on the intro box, the parent is told not to intercept touches, so the
		// box can scroll its own text; on ACTION_UP the parent may intercept again. Returning
		// false lets the EditText handle the event as usual.
		introInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 通知父控件不要拦截
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 为自我介绍输入框添加监听
	 */
	private void addIntroWatcher() {
		// Shows the current character count against 200, for example 57/200; the watcher only
		// displays the count and does not trim input.
		introInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String trim = s.toString();
				int length = trim.length();
				introCountText.setText(length + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 拷贝省数据
	 */
	private void copyProvinceData() {
		provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
		if (provinceDao.queryCount() <= 0) {
			try {
				InputStream insProvince = getResources().getAssets().open("Province.xml");
				try {
					ArrayList<Province> provinceList = JsonParser2.parseList(insProvince, "province", Province.class);
					SolvivoHomeProvinceDBOpenHelper.getInstance(getApplicationContext()).openDB();
					try {
						for (Province item : provinceList) {
							provinceDao.insert(item);
						}
					} finally {
						SolvivoHomeProvinceDBOpenHelper.getInstance(getApplicationContext()).closeDB();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					insProvince.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_improve_regist_back:// 返回
			// Back is immediate only when isUnchanged reports nothing to lose; otherwise the user
			// confirms through showDiscardDialog.
			if (isUnchanged()) {
				finish();
			} else {
				showDiscardDialog();
			}
			break;
		case R.id.iv_gj_face:// 修改头像
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", "上传头像");
			String[] items = new String[] { "拍照上传", "手机相册", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new target file is made for every pick; only the camera option
							// needs it at once, and a null result means no writable external
							// storage.
							photoFile = ImageFileUtils.createImageFile();
							switch (which) {
							case 0:// 拍照上传
								if (photoFile == null) {
									ToastUtils.showToast(context, "sd卡不可用");
									return;
								} else {
									pictureSource = 1;
									startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile), 101);
								}
								break;
							case 1:// 手机相册
								pictureSource = 2;
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(intent, 102);
								break;
							}
						}
					});
			builder.create().show();
			break;
		case R.id.et_improve_gjnername:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", "输入姓名");
			break;
		case R.id.ll_select_city:// 选择城市
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", "选择城市");
			Intent intentr = new Intent(this, ChangeCityActivity.class);
			startActivityForResult(intentr, cityRequestCode);
			break;
		case R.id.wokeDate:// 从业时间
			// The popup gets mode 2 and the current label text. On confirm, industryDate takes the
			// chosen value, and the label is rebuilt from it: for example 2018-06 gives 2018年06月 -
			// 至今. If the value is empty, the label is rebuilt from workStartDate instead.
			DatePickerPopup da = new DatePickerPopup(this, 2, this.workDateText.getText()
					.toString(), new DatePickerPopup.DateSelectListener() {
				@Override
				public void confirmClick(String date) {

					AddGuanjia.this.industryDate = date;
					String year;
					String month;
					String[] split;
					if (!StringUtils.isNullOrEmpty(date))
						split = date.split("-");
					else
						split = workStartDate.split("-");
					year = split[0];
					month = split[1];
					workDateText.setText(Html.fromHtml("<font color=\"#4b95f2\">" + year + "</font>" + "年"
							+ "<font color=\"#4b95f2\">" + month + "</font>" + "月" + "  - 至今"));
				}
			});
			da.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_protocal_indicator:// 选择订阅协议
			toggleProtocol();
			break;
		case R.id.tv_protocal:// 装修帮网络服务协议
			Intent intent = new Intent(this, ProtocalActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_gz_regist_commit:// 提交
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", "提交");
			// Both modes check the same fields in the same order (avatar URL, name, city, protocol
			// box, allowed name characters, date not after today) and show only the first failure;
			// they differ only in which submit they call.
			if (editMode == 0) {
				if (StringUtils.isNullOrEmpty(logoUrl)) {
					ToastUtils.showToast(this, "请上传头像");
				} else if (StringUtils.isNullOrEmpty(nameInput.getText().toString())) {
					ToastUtils.showToast(this, "请填写姓名");
				} else if (StringUtils.isNullOrEmpty(cityText.getText().toString())) {
					ToastUtils.showToast(this, "请选择城市");
				} else if (!protocolAccepted) {
					ToastUtils.showToast(this, "请勾选《装修帮网络服务使用协议》");
				} else if (!TextUtil.isValidName(nameInput.getText().toString())) {
					ToastUtils.showToast(this, "姓名只能使用数字、字母、汉字或下划线字符");
				} else if (!isDateValid()) {
					ToastUtils.showToast(this, "不能晚于今天");
				} else {
					submitRegister();
				}
			} else {
				if (StringUtils.isNullOrEmpty(logoUrl)) {
					ToastUtils.showToast(this, "请上传头像");
				} else if (StringUtils.isNullOrEmpty(nameInput.getText().toString())) {
					ToastUtils.showToast(this, "请填写姓名");
				} else if (StringUtils.isNullOrEmpty(cityText.getText().toString())) {
					ToastUtils.showToast(this, "请选择城市");
				} else if (!protocolAccepted) {
					ToastUtils.showToast(this, "请勾选《装修帮网络服务使用协议》");
				} else if (!TextUtil.isValidName(nameInput.getText().toString())) {
					ToastUtils.showToast(this, "姓名只能使用数字、字母、汉字或下划线字符");
				} else if (!isDateValid()) {
					ToastUtils.showToast(this, "不能晚于今天");
				} else {
					submitUpdate();
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			if (isUnchanged()) {
				finish();
			} else {
				showDiscardDialog();
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查数据是否未更改
	 */
	private boolean isUnchanged() {
		boolean flag = false;
		if (editMode == 0) {
			flag = (StringUtils.isNullOrEmpty(nameInput.getText().toString()) && StringUtils.isNullOrEmpty(logoUrl) && StringUtils.isNullOrEmpty(cityText
					.getText().toString()));
		} else if (editMode == 1) {
			flag = (TextUtil.normalize(nameInput.getText().toString()).equals(TextUtil.normalize(originalName))
					&& (logoUrl == null ? "" : logoUrl).equals(originalLogo)
					&& workDateText.getText().toString().equals(originalDate))
					&& TextUtil.normalize(introInput.getText().toString()).equals(TextUtil.normalize(originalIntro));
		}
		return flag;
	}

	/**
	 * 提示放弃修改对话框
	 */
	private void showDiscardDialog() {
		new CustomDialog.CustomDialogBuilder(this).setTitle("提示").setMessage("是否放弃本次修改").setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 切换订阅协议的选中状态
	 */
	private void toggleProtocol() {
		if (protocolAccepted) {
			protocolIndicator.setImageResource(R.drawable.indicator_unselected);
			protocolAccepted = false;
		} else {
			protocolIndicator.setImageResource(R.drawable.indicator_selected);
			protocolAccepted = true;
		}
	}

	@Override
	protected void refreshView() {
		super.refreshView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The decor view is invalidated first, so the screen is redrawn after returning from the
		// camera, gallery, crop or city screens.
		getWindow().getDecorView().invalidate();
		if (requestCode == 101) {// 拍照上传
			if (resultCode == RESULT_CANCELED)// 用户取消上传
			{
				ToastUtils.showToast(context, "取消上传");
			} else {
				// Camera results carry no data; the image is read from photoFile, which was set
				// when the camera was launched.
				ImageFileUtils.startCrop(Uri.fromFile(photoFile), this);
			}
		} else if (requestCode == 102 && data != null) {// 手机相册
			ImageFileUtils.startCrop(data.getData(), this);
		} else if (requestCode == 106) {
			if (resultCode == RESULT_CANCELED)// 用户取消上传
			{
				ToastUtils.showToast(context, "取消上传");
			} else {
				photoFile = ImageFileUtils.createImageFile();
				picturePath = ImageFileUtils.getCropResultPath(data, photoFile);
				pictureInfo = new PictureImageInfo();
				pictureInfo.ImagePath = picturePath;
				pictureInfo.Type = pictureSource;
				pictureInfo.uri = Uri.fromFile(photoFile);

				if (ImageFileUtils.isValidImage(picturePath)) {
					new ImageUploadTask().execute();
				} else {
					ToastUtils.showToast(context, picturePath);
				}
			}
		} else if (requestCode == cityRequestCode) {
			// The picker returns its choice in the cityname extra; a cancelled pick leaves the
			// city unchanged.
			if (resultCode != RESULT_CANCELED) {
				String cityName = data.getStringExtra("cityname");
				cityText.setText(cityName);
			}

		}
	}

	/**
	 * 注册
	 */
	private void submitRegister() {
		final Dialog showDialog = ToastUtils.createProgressDialog(context, "正在提交请稍等...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("GjLogoUrl", logoUrl);
		map.put("SolvivoName", solvivoName);
		map.put("Mobile", phoneNumber);
		map.put("TrueName", nameInput.getText().toString());
		map.put("City", cityText.getText().toString());
		map.put("IndustryDate", industryDate);
		map.put("Introduction", introInput.getText().toString());

		httpClient.post(buildRequestUrl("3.7.0", false, "RegisterGJ", map, true), new AjaxCallBack<String>() {

			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showDialog.dismiss();
				ToastUtils.showToast(AddGuanjia.this, "网络连接异常，请检查网络连接");
			}

			@Override
			public void onStart() {
				super.onStart();
				showDialog.show();
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				showDialog.dismiss();
				RequestResult rr = JsonParser.parse(t, RequestResult.class);
				if (rr != null) {
					if (rr.issuccess.equals("1")) {
						UserInfo info = mApp.getUserInfo();
						info.knowcurrent = 0;
						info.soufunname = solvivoName;
						info.soufunid = solvivoId;
						info.soufunmobile = phoneNumber;
						info.cityname = cityText.getText().toString();
						info.logo = logoUrl;
						info.username = solvivoName;
						info.realname = nameInput.getText().toString();

						if (!StringUtils.isNullOrEmpty(info.soufunname) && !StringUtils.isNullOrEmpty(info.password))
							mApp.getLoginManager().setLoginState(info.soufunname, info.password, true);
						// The delay keeps the progress dialog closed and the screen in place for
						// two seconds before the login request starts.
						handler.sendEmptyMessageDelayed(1, 2000);
					} else {
						ToastUtils.showToast(AddGuanjia.this, rr.errormessage);
					}
				}
			}
		}, true);
	}

	/**
	 * Message 1 is the only one acted on; submitRegister sends it to start autoLogin.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				autoLogin();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("loginstyle", "2");
		login.put("username", mApp.getUserInfo().soufunname);
		login.put("userpwd", CipherUtils.encryptCredentials(mApp.getUserInfo().soufunname, mApp.getUserInfo().password));
		final Dialog mProcessDialog = ToastUtils.createProgressDialog(context, "正在登录...");
		httpClient.get(buildRequestUrl("3.7.0", true, "RetLoginEncrypt", login, false), new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				mProcessDialog.show();
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				mProcessDialog.dismiss();
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
				} else {
					try {
						UserInfo info = JsonParser2.parseObject(t, UserInfo.class);
						if (info.issuccess.equals("0")) {
							ToastUtils.showToast(context, info.errormessage);
						} else {
							// Derives the user style from the signs of ebs_type and is4s_type:
							// both negative gives 0, both non-negative gives 3, only ebs
							// non-negative gives 1, and only is4s non-negative gives 2. For
							// example, ebs_type 4 and is4s_type -1 give 1, so the ebs logo and
							// real name are used and knowcurrent is 0.
							int userstyle = 0;
							if (Integer.parseInt(info.ebs_type) < 0 && Integer.parseInt(info.is4s_type) < 0) {
								userstyle = 0;
							} else if (Integer.parseInt(info.ebs_type) >= 0 && Integer.parseInt(info.is4s_type) >= 0) {
								userstyle = 3;
							} else if (Integer.parseInt(info.ebs_type) >= 0 && Integer.parseInt(info.is4s_type) < 0) {
								userstyle = 1;
							} else {
								userstyle = 2;
							}
							if (userstyle == 1 || userstyle == 3) {
								info.knowcurrent = 0;
								info.logo = info.ebs_logo;
								info.realname = info.ebs_realname;
							} else {
								info.knowcurrent = Integer.parseInt(info.is4s_type);
								info.logo = info.is4s_logo;
								info.realname = info.is4s_realname;
							}

							info.username = info.soufunname;
							mApp.setUserInfo(info);
							AppSettings.cityName = info.cityname;
							startActivity(new Intent(context, MainActivity.class));
							// 启动后台聊天服务
							startService(new Intent(context, TelviVel_ChatService.class));

							// 注册通知
							new InitNotfyChat(AddGuanjia.this);

							if (!Utils.isServiceRunning(context, SynchImService.class.getName())) {
								startService(new Intent(context, SynchImService.class));
							}
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, "网络出现问题！请重新登录");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mProcessDialog.dismiss();
				ToastUtils.showToast(context, "网络不稳定，请稍后再试！");
			}
		}, true);
	}

	/**
	 * Posts the edited profile for solvivoId. On issuccess "1" it mirrors logo, city and name into
	 * the cached UserInfo, including the ebs_ copies, then closes the screen. A null parse result
	 * is reported as a network error.
	 */
	public void submitUpdate() {
		final Dialog showDialog = ToastUtils.createProgressDialog(context, "正在提交修改...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Logo", logoUrl);
		map.put("cursoufunid", solvivoId);
		map.put("Realname", nameInput.getText().toString());
		map.put("CityName", cityText.getText().toString());
		map.put("Industrydate", industryDate);
		map.put("Introduction", introInput.getText().toString());

		httpClient.post(buildRequestUrl("3.7.0", false, "UpdateAdminUserInfo", map, true), new AjaxCallBack<String>() {

			public void onSuccess(String t) {
				handleResult(t);
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showDialog.dismiss();
				ToastUtils.showToast(AddGuanjia.this, "网络连接异常，请检查网络连接");
			}

			@Override
			public void onStart() {
				super.onStart();
				showDialog.show();
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				showDialog.dismiss();
				RequestResult rr = JsonParser.parse(t, RequestResult.class);
				if (rr != null) {
					if (rr.issuccess.equals("1")) {
						mApp.getUserInfo().logo = logoUrl;
						mApp.getUserInfo().cityname = cityText.getText().toString();
						mApp.getUserInfo().realname = nameInput.getText().toString();
						mApp.getUserInfo().ebs_logo = logoUrl;
						mApp.getUserInfo().ebs_realname = nameInput.getText().toString();
						finish();
					} else {
						ToastUtils.showToast(AddGuanjia.this, rr.errormessage);
					}
				} else {
					ToastUtils.showToast(AddGuanjia.this, "网络连接异常，请检查网络连接");
				}
			}
		}, true);
	}
	
	/**
	 * Compares today, formatted yyyy-MM-dd, with industryDate, or with workStartDate when
	 * industryDate is empty. Only a compareDate result of 1 marks the date invalid, and the caller
	 * then reports that it cannot be later than today. With both dates empty the result stays 0,
	 * so the check passes.
	 */
	public boolean isDateValid() {
		boolean flag = true;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		int compare_date = 0;
		if (!StringUtils.isNullOrEmpty(industryDate)) {
			compare_date = StringUtils.compareDate(df.format(curDate), industryDate);
		} else if (StringUtils.isNullOrEmpty(industryDate) && (!StringUtils.isNullOrEmpty(workStartDate))) {
			compare_date = StringUtils.compareDate(df.format(curDate), workStartDate);
		}
		if (compare_date == 1) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The dialog is built when the task is constructed, which happens in onActivityResult on the
	 * UI thread. The upload runs in the background and returns the server URL, or an empty or null
	 * result on failure.
	 */
	public class ImageUploadTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog = ToastUtils.createProgressDialog(context, "正在上传头像...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = ImageUploader.upload(pictureInfo.ImagePath);
			LogUtils.debug("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.debug("message", "图片url：" + url);
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			showUploadResult(result);
		}

		/**
		 * Only a non-empty URL replaces logoUrl and the shown avatar; a failed upload keeps the
		 * previous avatar and value.
		 */
		protected void showUploadResult(String result) {
			progressDialog.dismiss();
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils.showToast(context, "上传失败");
			} else {
				final Dialog mDialog = ToastUtils.createProgressDialog(context, "上传成功，正在处理...");
				// logoUrl is set on the UI thread only after an upload that succeeds.
				logoUrl = result;
				imageLoader.displayImage(result, faceImage, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						faceImage.setScaleType(ImageView.ScaleType.FIT_XY);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
			}
		}
	}
}
