/*
 * Lets a foreman edit their profile. onCreate builds the views and starts LoadDetailTask, which
 * sends the GetGongZhangInfo message for the logged-in user; on success fillData fills the fields
 * and snapshotOriginal records them as the baseline. The hardware back key and the header's left
 * button compare the fields with that baseline through isUnchanged, then either finish or ask
 * whether to discard the edits. A new avatar goes from camera or gallery to the crop screen
 * (request 106) and then to UploadImageTask, whose returned URL becomes memberLogo. The commit
 * button validates the fields in submitForm and sends them with memberLogo through
 * SubmitDetailTask as SetGongZhangInfo.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.CategoryAdapter;
import com.solvivo.jc.entity.Introduction;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.jc.entity.SetDetalInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.activity.ProtocalActivity;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.jc.widget.YearPickerPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改工长资料
 */
public class ChangeDetailActivity extends BaseActivity implements
		CategoryAdapter.ItemSelectListener {
	/**
	 * Inline validation message written by checkNotEmpty and checkLength; submitForm hides it
	 * again just before sending.
	 */
	private TextView promptView;
	private LinearLayout designerInfoLayout, badgeLayout;
	private ImageView designerFaceView;
	private EditText teamView, workAbilityView, worksView;
	private TextView designerNameView, cityView, workYearView, homeCityView, inputNumView;

	private LinearLayout selectAreaLayout, selectStartTimeLayout, selectHomeAreaLayout;
	private TextView protocolView;
	private Button commitButton;
	private ImageView protocolIndicator;
	PictureImageInfo pictureInfo;

	/**
	 * Request codes for the city and province pickers; onActivityResult also routes the fixed
	 * codes 101 (camera), 102 (gallery) and 106 (crop).
	 */
	private int cityRequestCode = 400;
	private int provinceRequestCode = 401;
	/**
	 * Set to 1 for camera and 2 for gallery in showPhotoChooser, then copied into pictureInfo
	 * after cropping.
	 */
	private int pictureType;

	/**
	 * Avatar URL: first the loaded memberlogo, then any uploaded URL; it is sent as the first
	 * submit parameter and compared with originalLogo by isUnchanged.
	 */
	private String memberLogo = "";
	private String imagePath;

	private ImageLoader imageLoader;

	private UserInfo userInfo;
	private String solvivoId;
	/**
	 * File the camera writes into; it is recreated on every chooser tap and again after cropping.
	 */
	private File cameraFile;

	private YearPickerPopup yearPopup;
	// 加载蒙版
	private NightMaskViewInSearchProducts maskView;

	/**
	 * Toggled by showLoading, showContent and showEmpty; errorLayout also acts as the retry
	 * button.
	 */
	private RelativeLayout contentLayout;
	private LinearLayout emptyLayout;
	private RelativeLayout errorLayout,onceLayout;
	private ProgressBar progressBar;
	
	
	// 初始化值
	private String originalLogo = "";
	/**
	 * Baseline values for isUnchanged, written first in initViews and again in fillData once data
	 * arrives.
	 */
	private String originalName = "";
	private String originalCity = "";
	private String originalBornCity = "";
	private String originalWorkYear = "";
	private String originalTeam = "";
	private String originalAbility = "";
	private String originalWorks = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed at start and resizes the window when it opens, so the lower
		// fields stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Window features have to be requested before the content view is set, so this comes
		// before setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.changedetal_gong);
		setTitle("修改资料");
		setLeft1("返回");
		userInfo = mApp.getUserInfo();
		imageLoader = ImageLoader.getInstance();
		initViews();
		bindListeners();
		// Used by SubmitDetailTask, while LoadDetailTask reads userInfo.soufunid directly.
		solvivoId = userInfo.soufunid;

		// Started after initViews because onPreExecute calls showLoading, which touches the
		// layouts found there.
		new LoadDetailTask().execute();
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName
				+ "-" + LogUtils.versionName + "-修改资料页");

	}

	private void initViews() {
		promptView = (TextView) findViewById(R.id.tv_null_username_prompt_change);
		designerInfoLayout = (LinearLayout) findViewById(R.id.ll_designer_info_change);
		badgeLayout = (LinearLayout) findViewById(R.id.ll_biaozhi_change);

		designerFaceView = (ImageView) findViewById(R.id.iv_designer_face_change);
		designerNameView = (TextView) findViewById(R.id.et_improve_designername_change);
		selectAreaLayout = (LinearLayout) findViewById(R.id.ll_select_area_change);
		cityView = (TextView) findViewById(R.id.tv_improve_city_change);
		TextView districtView = (TextView) findViewById(R.id.tv_improve_district_change);
		inputNumView = (TextView) findViewById(R.id.inputNum);
		selectHomeAreaLayout = (LinearLayout) findViewById(R.id.ll_select_area_home_change);
		homeCityView = (TextView) findViewById(R.id.tv_improve_city_home_change);
		TextView districtView2 = (TextView) findViewById(R.id.tv_improve_district_home_change);
		selectStartTimeLayout = (LinearLayout) findViewById(R.id.ll_select_start_time_change);
		workYearView = (TextView) findViewById(R.id.et_work_year_change);
		teamView = (EditText) findViewById(R.id.et_team_change);
		workAbilityView = (EditText) findViewById(R.id.et_work_ability_change);
		worksView = (EditText) findViewById(R.id.et_works_change);

		protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator_change);
		protocolView = (TextView) findViewById(R.id.tv_protocal_change);
		commitButton = (Button) findViewById(R.id.tv_ll_regist_commit_change);

		maskView = (NightMaskViewInSearchProducts) findViewById(R.id.nmv_background_change);
		// 界面全部显示隐藏部分
		contentLayout = (RelativeLayout) findViewById(R.id.Rl_changeGG);
		errorLayout = (RelativeLayout) findViewById(R.id.rl_changeG);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_changeG);
		progressBar = (ProgressBar) findViewById(R.id.order_progress_changeG);
		onceLayout = (RelativeLayout) findViewById(R.id.rl_changeOnce);

		// The loop below adds years from the current one down to 1990, so position 0 is the newest
		// year and position n is n years earlier.
		yearPopup = new YearPickerPopup(ChangeDetailActivity.this, yearList);
		yearPopup.setData(yearList, 0);
		yearPopup.setOnItemSelectListener(this);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		while (year >= 1990) {
			yearList.add(String.valueOf(year));
			year--;
		}

		// 获取对应的初始值
		snapshotOriginal();

	}

	void bindListeners() {
		// Each of these is dispatched by view id in onClick.
		designerFaceView.setOnClickListener(this);
		selectHomeAreaLayout.setOnClickListener(this);
		selectAreaLayout.setOnClickListener(this);
		selectStartTimeLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		protocolIndicator.setOnClickListener(this);
		teamView.setOnClickListener(this);
		workAbilityView.setOnClickListener(this);
		worksView.setOnClickListener(this);

		// These come after the setOnClickListener calls because setting a click listener makes a
		// view clickable again.
		selectAreaLayout.setClickable(false);
		designerNameView.setClickable(false);
		protocolView.setOnClickListener(this);
		errorLayout.setOnClickListener(this);

		// The mask shown when the year picker opens is hidden on any dismissal, whether a year was
		// picked or not.
		yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		// Same unchanged check as the hardware back key, so both exits behave alike.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUnchanged()) {
					finish();
				} else {
					showDiscardDialog();
				}
			}
		});

		// Only counts characters, e.g. 37 characters shows "37/100"; it does not stop longer
		// input, which checkLength rejects at submit.
		worksView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				int len = text.length();
				inputNumView.setText(len + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// While a finger is down the parent is asked not to intercept, so the field can scroll its
		// own text; ACTION_UP releases this, and returning false lets the EditText still handle
		// the event.
		worksView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
	 * Fetches the profile; it is also rerun when the error layout is tapped.
	 */
	class LoadDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			String getType = "GetGongZhangInfo";
			map.put("messagename", getType);
			map.put("soufunid", userInfo.soufunid);
			String result = null;
			try {
				// Exceptions are swallowed so the result stays null, and onPostExecute turns that
				// into the error view.
				result = ApiClient.request((Map) map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// The same response is parsed twice, once as the top-level RankGZInfo and once
					// for its nested Introduction object; both must be non-null to fill the form.
					RankGZInfo userinfo = JsonParser2.parse(result,
							RankGZInfo.class);
					Introduction in = JsonParser2.getBean(result, "Introduction", Introduction.class);
					if (userinfo != null && in != null) {
						userinfo.introduc = in;
						fillData(userinfo);
					} else {
						showEmpty();
					}

				} catch (Exception e) {
					e.printStackTrace();
					showEmpty();
				}
			} else {
				// A null result means the request threw or returned nothing, and the empty/error
				// view is shown. Parse failures show the same view.
				showEmpty();
			}
		}
	}

	private void fillData(RankGZInfo userinfo) {
		showContent();
		memberLogo = userinfo.memberlogo;
		designerNameView.setText(userinfo.name);
		// Removing the key listener makes the name view read-only.
		designerNameView.setKeyListener(null);
		if (!TextUtils.isEmpty(userinfo.city)) {
			cityView.setText(userinfo.city);
		} else {
			// The placeholder becomes part of the baseline, because snapshotOriginal reads view
			// text after this.
			cityView.setText("城市");
		}
		homeCityView.setText(userinfo.borncity);
		String work_y = userinfo.introduc.WorkYear;
		if (!StringUtils.isEmpty(work_y)) {
			// Keeps only the first four characters, so a "YYYY-MM-DD" value shows "YYYY";
			// SubmitDetailTask appends "-01-01" when sending it back.
			workYearView.setText(work_y.subSequence(0, 4));
		} else {
			// onClick maps this placeholder to an empty string, so checkNotEmpty asks the user to
			// pick a year.
			workYearView.setText("选择");
		}
		if (StringUtils.isEmpty(userinfo.introduc.Team)) {
			// Hints instead of text keep empty fields as empty strings, so the baseline records ""
			// for them.
			teamView.setHint("大于0的整数");
		} else {
			teamView.setText(userinfo.introduc.Team);
		}
		if (StringUtils.isEmpty(userinfo.introduc.Ability)) {
			workAbilityView.setHint("不超过25个字");
		} else {
			workAbilityView.setText(userinfo.introduc.Ability);
		}
		if (StringUtils.isEmpty(userinfo.representativeworks)) {
			worksView.setHint("不超过100个字");
		} else {
			worksView.setText(userinfo.representativeworks);
		}
		// The avatar loads asynchronously from the returned memberlogo URL.
		imageLoader.displayImage(userinfo.memberlogo, designerFaceView);

		// 加载完成后重新记录初始值
		snapshotOriginal();

	}

	/**
	 * 作用：初始化值
	 */
	private void snapshotOriginal() {
		// Reads what the views currently show rather than the response, so placeholders such as
		// "城市" and "选择" count as unchanged.
		originalLogo = memberLogo;
		originalName = designerNameView.getText().toString();
		originalCity = cityView.getText().toString();
		originalBornCity = homeCityView.getText().toString();
		originalWorkYear = workYearView.getText().toString();
		originalTeam = teamView.getText().toString();
		originalAbility = workAbilityView.getText().toString();
		originalWorks = worksView.getText().toString();
	}

	/*
	 * 默认按钮返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity finishes only through finish or
		// the discard dialog; other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isUnchanged()) {
				finish();
			} else {
				showDiscardDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 对于不同控件 更改的值进行不同的判断
	 * 
	 * @return TRUE 为 没修改 FALSE为修改
	 */
	private boolean isUnchanged() {
		boolean jiefuo = false;
		// Exact string equality, with no trimming, across all eight values; one difference, even
		// an added trailing space in the team field, makes this return false and the exit asks for
		// confirmation.
		if (originalLogo.equals(memberLogo)
				&& originalName.equals(designerNameView.getText().toString())
				&& originalCity.equals(cityView.getText().toString())
				&& originalBornCity.equals(homeCityView.getText().toString())
				&& originalWorkYear.equals(workYearView.getText().toString())
				&& originalTeam.equals(teamView.getText().toString())
				&& originalAbility.equals(workAbilityView.getText().toString())
				&& originalWorks.equals(worksView.getText().toString())) {

			jiefuo = true;
			LogUtils.debug("MainActivity", "1"
					+ originalName.equals(designerNameView.toString()));
			LogUtils.debug("MainActivity", "2"
					+ originalCity.equals(cityView.getText().toString()));
			LogUtils.debug("MainActivity", "3"
					+ originalBornCity
							.equals(homeCityView.getText().toString()));
			LogUtils.debug("MainActivity", "4"
					+ originalWorkYear.equals(workYearView.getText()
							.toString()));
			LogUtils.debug("MainActivity", "5"
					+ originalTeam.equals(teamView.getText().toString()));
			LogUtils.debug("MainActivity", "6"
					+ originalAbility.equals(workAbilityView.getText()
							.toString()));
			LogUtils.debug("MainActivity", "7"
					+ originalWorks.equals(worksView.getText().toString()));
		}
		LogUtils.debug("MainActivity", "jiefuo" + jiefuo);
		return jiefuo;
	}

	private void showDiscardDialog() {
		// "是" dismisses and finishes without saving; "否" only dismisses, keeping the edits on
		// screen.
		new CustomDialog.CustomDialogBuilder(this).setTitle("提示")
				.setMessage("是否放弃本次修改")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_designer_face_change:// 头像控件
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "头像");
			showPhotoChooser();
			break;
		case R.id.ll_select_area_change:
			// 所属区域 设置为不可用状态，所以不能触发点击事件
			openCitySelect();
			break;
		case R.id.ll_select_area_home_change:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "籍贯");
			openProvinceSelect();
			break;
		case R.id.ll_select_start_time_change:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "从业年限");
			// The mask is shown and the keyboard hidden before the popup opens; the dismiss
			// listener hides the mask again.
			maskView.setVisibility(View.VISIBLE);
			ToastUtils.hideInput(this);
			showYearPicker();
			break;
		case R.id.et_team_change:// 施工团队
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "施工团队");
			break;
		case R.id.et_work_ability_change:// 施工能力
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "施工能力");
			break;
		case R.id.et_works_change:// 代表作品
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "代表作品");
			break;
		case R.id.iv_protocal_indicator_change:
			toggleProtocol();
			break;
		case R.id.tv_protocal_change:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "服务使用协议");
			Intent intent = new Intent(this, ProtocalActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_ll_regist_commit_change:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName 
					+ "-" + LogUtils.versionName + "-修改个人资料", "点击", "确定");
			// Values are trimmed here before validation, unlike the untrimmed comparison in
			// isUnchanged.
			String name = designerNameView.getText().toString().trim();
			String city = homeCityView.getText().toString().trim();
			String bornCity = homeCityView.getText().toString().trim();
			String year = workYearView.getText().toString().trim();
			// The placeholder turns into an empty year so submitForm stops with "请选择从业起始年".
			if ("选择".equals(year)) {
				year = "";
			}
			String team = teamView.getText().toString().trim();
			String ability = workAbilityView.getText().toString().trim();
			String works = worksView.getText().toString().trim();
			submitForm(name, city, bornCity, year, team, ability, works);
			break;
		case R.id.rl_changeG:
			// Tapping the error layout retries the load.
			new LoadDetailTask().execute();
			break;
		}
	}

	/**
	 * Runs the checks in a fixed order (birthplace, start year, team size, ability length, works
	 * length, agreement) and stops at the first failure, so only one message shows at a time.
	 */
	private void submitForm(String name, String city, String bornCity,
			String year, String team, String ability, String works) {
		if (!checkNotEmpty(bornCity, "籍贯")) {
			return;
		}
		
		if (!checkNotEmpty(year, "从业起始年")) {
			return;
		}
		// 施工团队人数必须大于0
		if (StringUtils.isEmpty(team) || "0".equals(team) || Integer.parseInt(team) == 0) {
			ToastUtils.showToast(this, "请输入施工团队人数");
			return;
		}
		// 限制施工能力和代表作品

		if (!checkLength(ability, "施工能力", 0, 25)) {
			return;
		}
		if (!checkLength(works, "代表作品", 0, 100)) {
			return;
		}

		// protocolAccepted starts true, so this check fails only after the user unticks the
		// indicator.
		if (!protocolAccepted) {
			ToastUtils.showToast(this, "请勾选《装修帮网络服务使用协议》");
			return;
		}
		promptView.setVisibility(View.GONE);
		// The order matters: SubmitDetailTask reads param[0] to param[6] by position as logo,
		// name, birthplace, year, team size, ability and works.
		new SubmitDetailTask().execute(memberLogo, name, bornCity, year, team,
				ability, works);
	}

	/**
	 * 检查是否为空
	 * 
	 * @param reference
	 *            字符串
	 * @param textCase
	 *            类型
	 * @return FALSE为空 TRUE为不为空
	 */
	private boolean checkNotEmpty(String reference, String textCase) {
		// The three picker fields get "请选择" and the rest "请输入", e.g. an empty year shows
		// "请选择从业起始年".
		boolean isNotEmpty = false;
		if (StringUtils.isEmpty(reference)) {

			if ("服务区域".equals(textCase) || "籍贯".equals(textCase) || "从业起始年".equals(textCase)) {
				promptView.setText("请选择" + textCase);
			} else {
				promptView.setText("请输入" + textCase);
			}
			promptView.setVisibility(View.VISIBLE);
		} else {
			isNotEmpty = true;
		}
		return isNotEmpty;
	}

	/**
	 * 检查字数范度.
	 * 
	 * @param reference
	 *            字符串
	 * @param textCase
	 *            类型
	 * @param mincases
	 *            最小的字数
	 * @param maxcases
	 *            最多的字数
	 * @return FALSE 检查不通过 true检查通过
	 */
	private boolean checkLength(String reference, String textCase,
			int mincases, int maxcases) {
		boolean isLegal = false;
		// For fields other than 姓名 only the length test applies, and a violation shows a toast
		// built from maxcases, e.g. 120 characters of works gives "代表作品不超过100个字"; name failures go
		// to promptView instead.
		if ("姓名".equals(textCase) && ((!TextUtil.isValidName(reference)) || reference.contains(" "))) {
			promptView.setText("姓名不能含有空格和特殊字符");
		} else if (reference.length() < mincases || reference.length() > maxcases) {
			if ("姓名".equals(textCase)) {
				if ((!TextUtil.isValidName(reference)) || reference.contains(" "))
					promptView.setText("姓名不能含有空格和特殊字符");
				else {
					promptView.setText("字数不符合要求");
				}
			} else {
				ToastUtils.showToast(this, textCase + "不超过" + maxcases + "个字");
			}
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	/**
	 * Flips the agreement flag and swaps the indicator image to match.
	 */
	void toggleProtocol() {
		if (protocolAccepted) {
			protocolIndicator.setImageResource(R.drawable.indicator_unselected);
			protocolAccepted = false;
		} else {
			protocolIndicator.setImageResource(R.drawable.indicator_selected);
			protocolAccepted = true;
		}
	}

	/**
	 * Defaults to accepted.
	 */
	boolean protocolAccepted = true;

	private void showPhotoChooser() {

		// Item indexes are 0 for camera, 1 for gallery and 2 for cancel; cancel matches no case
		// and only closes the dialog.
		String strs[] = { "拍照上传", "手机相册", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Created for every choice; a null file means no storage is available, which
				// blocks only the camera path.
				cameraFile = ImageFileUtils.createImageFile();
				switch (which) {
				case 0:
					if (cameraFile == null) {
						ToastUtils.showToast(context, "sd卡不可用");
					} else {
						pictureType = 1;
						// The camera writes into cameraFile, so its result under 101 carries no
						// image data.
						startActivityForResult(
								CameraIntentUtils.getCameraIntent(cameraFile),
								101);
					}
					break;
				case 1:
					pictureType = 2;
					// The gallery result under 102 returns a content URI in data.
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, 102);
					break;
				}
			}

		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (resultCode == RESULT_CANCELED) {
				ToastUtils.showToast(context, "取消上传");
			} else {
				// The captured image is read back from cameraFile, not from the result intent.
				ImageFileUtils.startCrop(Uri.fromFile(cameraFile), this);
			}
		} else if (requestCode == 102 && data != null) {
			ImageFileUtils.startCrop(data.getData(), this);
		} else if (requestCode == 106) {
			if (resultCode == RESULT_CANCELED) {
				ToastUtils.showToast(context, "取消上传");
			} else {
				// A fresh file is created and handed to getCropResultPath; pictureInfo's uri
				// points at it.
				cameraFile = ImageFileUtils.createImageFile();
				imagePath = ImageFileUtils.getCropResultPath(data, cameraFile);
				pictureInfo = new PictureImageInfo();
				pictureInfo.ImagePath = imagePath;
				pictureInfo.Type = pictureType;
				pictureInfo.uri = Uri.fromFile(cameraFile);
				// Only a path that passes isValidImage is uploaded; otherwise the returned string
				// itself is shown as the toast.
				if (ImageFileUtils.isValidImage(imagePath)) {
					new UploadImageTask().execute();
				} else {
					ToastUtils.showToast(context, imagePath);
				}
			}
		} else if (requestCode == cityRequestCode) {
			// 选择城市的结果不做处理
		} else if (requestCode == provinceRequestCode) {
			// Only the city name from the province picker is written, as the birthplace.
			if (resultCode != RESULT_CANCELED) {
				String cityName = data.getStringExtra("cityname");
				String districtName = data.getStringExtra("districtname");
				homeCityView.setText(cityName);// 籍贯
			}
		}
	}

	// 更新头像
	Handler avatarHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Bitmap bitmap = (Bitmap) message.obj;
			if (bitmap != null) {
				if ("5".equals(userInfo.ebs_type)) {
					designerFaceView.setImageBitmap(bitmap);
				} else {
					designerFaceView.setImageBitmap(bitmap);
				}
			}
		}
	};

	/**
	 * 提交资料
	 * */
	public class SubmitDetailTask extends AsyncTask<String, Void, Object> {

		/**
		 * Created in the constructor so it already exists when onPreExecute shows it.
		 */
		Dialog progressDialog;

		public SubmitDetailTask() {
			progressDialog = ToastUtils.createProgressDialog(context, "正在提交...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(String... param) {
			HashMap<String, String> map = new HashMap<String, String>();
			String messagename = "SetGongZhangInfo";
			map.put("messagename", messagename);
			map.put("soufunid", solvivoId);
			map.put("memberlogo", param[0]);
			map.put("realname", param[1]);
			map.put("borncity", param[2]);
			// submitForm has made sure the year is not empty, so "YYYY" is sent as "YYYY-01-01".
			map.put("workyear", param[3] + "-01-01");
			
			map.put("teamnum", param[4]);
			map.put("teamdesc", param[5]);
			map.put("repworks", param[6]);
			String result = null;
			try {
				result = ApiClient.request((Map) map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null result means the request failed, shown as a timeout; a parsed result "0"
			// shows the server message, copies memberLogo into the app's user info and closes the
			// page; any other result shows the server message; a parse failure or null info shows
			// a generic failure.
			if (result != null) {
				String test = result.toString();
				SetDetalInfo info = null;
				try {
					info = JsonParser2.parse(test, SetDetalInfo.class);
					if (info != null) {
						if (info.result.equals("0")) {
							ToastUtils.showToast(ChangeDetailActivity.this,
									info.msg);
							// 提交成功后头像立即生效
							mApp.getUserInfo().logo = memberLogo;
							finish();
						} else {
							ToastUtils.showToast(ChangeDetailActivity.this,
									info.msg);
						}
					} else {
						ToastUtils.showToast(ChangeDetailActivity.this, "提交失败，请稍后再试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(ChangeDetailActivity.this, "提交失败，请稍后再试！");
				}
			}else
				ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
		}
	}

	/**
	 * 上传图片
	 * */
	class UploadImageTask extends AsyncTask<Void, Void, String> {

		Dialog progressDialog;

		public UploadImageTask() {
			progressDialog = ToastUtils.createProgressDialog(context,
					"正在上传头像...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String imageUrl = null;
			// Uploads the cropped file off the main thread; a null URL means the upload failed.
			String url = ImageUploader.upload(pictureInfo.ImagePath);
			imageUrl = url;
			LogUtils.info("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.info("message", "图片url：" + imageUrl);
			// memberLogo is set in onPostExecute, and only when the upload returned a URL.
			return imageUrl;
		}

		private String buildUploadUrl(Context context, PictureImageInfo info) {
			return ImageUploader.upload(imagePath);
		}

		@Override
		protected void onPostExecute(String url) {
			super.onPostExecute(url);
			progressDialog.dismiss();
			// Storing the URL marks the avatar as changed for isUnchanged and makes the next
			// submit send it.
			if (url != null) {
				memberLogo = url;
				final Dialog mDialog  = ToastUtils.createProgressDialog(context,
						"上传成功，正在处理...");
				imageLoader.displayImage(url, designerFaceView,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Each loading callback sets FIT_XY on the avatar; the finishing
								// ones also dismiss mDialog.
								designerFaceView.setScaleType(ImageView.ScaleType.FIT_XY);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								designerFaceView.setScaleType(ImageView.ScaleType.FIT_XY);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								designerFaceView.setScaleType(ImageView.ScaleType.FIT_XY);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								designerFaceView.setScaleType(ImageView.ScaleType.FIT_XY);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}
						});
			} else {
				ToastUtils.showToast(ChangeDetailActivity.this,
						"网络不稳定，上传图片失败！");
			}
		}
	}

	private void openCitySelect() {
		Intent intent = new Intent(this, SelectCityActivity.class);
		startActivityForResult(intent, cityRequestCode);
	}

	private void openProvinceSelect() {
		Intent intent = new Intent(this, SelectProvinceActivity.class);
		startActivityForResult(intent, provinceRequestCode);
	}

	private List<String> yearList = new ArrayList<String>();

	private void showYearPicker() {
		// Width is two thirds of the info layout and height half the screen, e.g. 900 and 1920
		// pixels give a 600 by 960 popup centred in the window.
		yearPopup.setWidth(designerInfoLayout.getWidth() * 2 / 3);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		yearPopup.setHeight(screenHeight * 1 / 2);
		yearPopup.showAtLocation(badgeLayout, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onItemSelected(int position) {
		// Maps the picked position to its year string; once a real year is shown, the background
		// is cleared and the text turns black.
		if (position >= 0 && position <= yearList.size()) {
			workYearView.setText(yearList.get(position));
			if (!"选择".equals(workYearView.getText().toString().trim())) {
				workYearView.setBackgroundDrawable(null);
				workYearView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
		}
	}

	/**
	 * 显示正在加载，待请求成功后展示正文，如有错误出现错误页面
	 * **/
	private void showLoading() {
		try {
			// errorLayout holds both the spinner and the empty message, so it is shown while
			// loading too.
			contentLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 展示正文
	 * **/
	private void showContent() {
		try {
			// Hides the loading and error container once data has arrived.
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 展示错误页面
	 * **/
	private void showEmpty() {
		try {
			// Hides the spinner and shows the empty message inside errorLayout, which is clickable
			// for a retry.
			contentLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

}
