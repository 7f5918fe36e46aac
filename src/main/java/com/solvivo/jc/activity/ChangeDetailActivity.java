/*
 * Loads the signed-in user's profile with a GetGongZhangInfo request and fills the edit form from
 * it. It keeps a snapshot of the loaded values so that leaving the screen can ask whether to
 * discard changes. On submit it checks the fields and posts them back as SetGongZhangInfo. A new
 * avatar comes from the camera or the gallery, goes through a crop screen, and is uploaded in a
 * background task. The URL that upload returns is stored in avatarUrl, which the submit request
 * sends and the change check compares. Shared state that must stay consistent across these steps:
 * avatarUrl, the original* snapshot, agreeProtocol, and the photo fields pickSource, photoFile and
 * cropPath.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.CategoryAdapter;
import com.solvivo.jc.entity.Introduction;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.jc.entity.SetDetalInfo;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.jc.widget.YearPickerPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 修改匠人详情
 *
 */
public class ChangeDetailActivity extends BaseActivity implements CategoryAdapter.ItemSelectListener {
	/**
	 * These constants match the item indices in showPhotoChooser's list: 0 is camera and 1 is
	 * gallery. The third item, index 2, falls through to the default case and does nothing.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Created in the submit callback's onStart, then dismissed in both onSuccess and onFailure. It
	 * therefore exists only while a submit request is in flight.
	 */
	Dialog submitDialog;
	private UserInfo userInfo;
	private ImageView faceImageView;
	private TextView designerNameView;
	private TextView cityView;
	private TextView bornCityView;
	private TextView workYearView;
	private EditText teamEdit;
	private EditText abilityEdit;
	private EditText worksEdit;
	private TextView inputNumView;
	/**
	 * Copied from userInfo.soufunid in onCreate and sent as the soufunid parameter in submitInfo.
	 */
	private String solvivoId;
	private LinearLayout areaLayout;
	private LinearLayout homeAreaLayout;
	private LinearLayout startTimeLayout;
	private NightMaskViewInSearchProducts maskView;
	private YearPickerPopup yearPickerPopup;
	private LinearLayout designerInfoLayout;
	private LinearLayout biaozhiLayout;
	private Button commitButton;
	private ImageView protocolIndicator;
	private TextView promptView;
	private RelativeLayout loadingLayout;
	private RelativeLayout contentLayout;
	private ProgressBar progressBar;
	private TextView protocolView;
	/**
	 * Set to 1 for a camera pick and 2 for a gallery pick, then copied into pictureInfo.Type once
	 * the crop result arrives.
	 */
	private int pickSource;
	PictureImageInfo pictureInfo;
	private RelativeLayout onceLayout;
	private LinearLayout errorLayout;
	/**
	 * Request codes for the city and province picker activities; onActivityResult uses them to
	 * tell the picker results apart.
	 */
	private int cityRequestCode = 400;
	private int provinceRequestCode = 401;
	/**
	 * Starts empty. fillInfo sets it to the loaded memberlogo and a successful upload replaces it.
	 * It is sent as memberlogo and compared with originalAvatar in hasNoChanges.
	 */
	private String avatarUrl = "";
	/**
	 * These snapshot fields are written only by saveOriginals and read only by hasNoChanges.
	 */
	private String originalName = "";
	private String originalCity = "";
	private String originalBornCity = "";
	private String originalWorkYear = "";
	private String originalTeam = "";
	private String originalAbility = "";
	private String originalWorks = "";
	private String originalAvatar = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. userInfo must be read before solvivoId and loadUserInfo, because
		// both use its soufunid. initViews must run before bindListeners, which attaches listeners
		// to the views it finds.
		super.onCreate(savedInstanceState);
		setView(R.layout.changedetal_gong);
		setTitle("修改资料");
		setLeft1("返回");
		userInfo = mApp.getUserInfo2();
		initViews();
		bindListeners();
		solvivoId = userInfo.soufunid;
		loadUserInfo();
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-修改资料页");

	}

	/**
	 * Looks up every form view and builds the year list from the current year down to 1990
	 * inclusive, newest first. For a current year Y the list has Y-1990+1 entries and index 0 is
	 * Y.
	 */
	private void initViews() {
		promptView = (TextView) findViewById(R.id.tv_null_username_prompt_change);
		designerInfoLayout = (LinearLayout) findViewById(R.id.ll_designer_info_change);
		biaozhiLayout = (LinearLayout) findViewById(R.id.ll_biaozhi_change);
		faceImageView = (ImageView) findViewById(R.id.iv_designer_face_change);
		designerNameView = (TextView) findViewById(R.id.et_improve_designername_change);
		areaLayout = (LinearLayout) findViewById(R.id.ll_select_area_change);
		cityView = (TextView) findViewById(R.id.tv_improve_city_change);
		TextView districtTextView = (TextView) findViewById(R.id.tv_improve_district_change);
		inputNumView = (TextView) findViewById(R.id.inputNum);
		homeAreaLayout = (LinearLayout) findViewById(R.id.ll_select_area_home_change);
		bornCityView = (TextView) findViewById(R.id.tv_improve_city_home_change);
		TextView districtTextView2 = (TextView) findViewById(R.id.tv_improve_district_home_change);
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_select_start_time_change);
		workYearView = (TextView) findViewById(R.id.et_work_year_change);
		teamEdit = (EditText) findViewById(R.id.et_team_change);
		abilityEdit = (EditText) findViewById(R.id.et_work_ability_change);
		worksEdit = (EditText) findViewById(R.id.et_works_change);
		protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator_change);
		protocolView = (TextView) findViewById(R.id.tv_protocal_change);
		commitButton = (Button) findViewById(R.id.tv_ll_regist_commit_change);
		maskView = (NightMaskViewInSearchProducts) findViewById(R.id.nmv_background_change);
		loadingLayout = (RelativeLayout) findViewById(R.id.Rl_changeGG);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_changeG);
		errorLayout = (LinearLayout) findViewById(R.id.ll_changeG);
		progressBar = (ProgressBar) findViewById(R.id.order_progress_changeG);
		onceLayout = (RelativeLayout) findViewById(R.id.rl_changeOnce);
		// The popup gets the yearList object itself. onItemSelected later indexes that same list
		// with the position the popup reports.
		yearPickerPopup = new YearPickerPopup(this, yearList);
		yearPickerPopup.setData(yearList, 0);
		yearPickerPopup.setOnItemSelectListener(this);
		for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 1990; i--) {
			yearList.add("" + i);
		}
		// Takes a first snapshot of the form's initial text so the back checks work before the
		// load finishes. fillInfo takes the snapshot again once server data arrives.
		saveOriginals();
	}

	// ----------------时间选择部分----------
	private List<String> yearList = new ArrayList<String>();

	/**
	 * Almost every clickable view is routed to this activity's onClick. The header back button,
	 * the year popup dismissal and worksEdit's text and touch events get their own listeners.
	 */
	void bindListeners() {
		faceImageView.setOnClickListener(this);
		homeAreaLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		protocolIndicator.setOnClickListener(this);
		teamEdit.setOnClickListener(this);
		abilityEdit.setOnClickListener(this);
		worksEdit.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call has to come after it to leave
		// the service-area row unclickable.
		areaLayout.setClickable(false);
		designerNameView.setClickable(false);
		protocolView.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		// Hides the dim mask that onClick shows just before opening the year picker, however the
		// popup is closed.
		yearPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});
		// The header back button uses the same discard check as the hardware back key in
		// onKeyDown.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasNoChanges()) {
					finish();
				} else {
					showDiscardDialog();
				}
			}
		});
		worksEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				int length = text.length();
				// The watcher only updates the counter, for example "37/100". The 100-character
				// limit for 代表作品 is enforced in validateAndSubmit, not while typing.
				inputNumView.setText(length + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// worksEdit滑动监听
		worksEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent containers from taking the gesture while a finger is down, so the
				// multi-line field can scroll its own text. The block is lifted on ACTION_UP.
				// Returning false lets the EditText still handle the event normally.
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
	 * Switches to the form view and copies server values into it. Empty optional fields get a hint
	 * instead of text, so their snapshot text stays "". The fallback texts "城市" and "选择" become
	 * real text and therefore part of the snapshot.
	 */
	private void fillInfo(RankGZInfo userinfo) {
		showContent();
		avatarUrl = userinfo.memberlogo;
		designerNameView.setText(userinfo.name);
		// A null key listener makes the name view non-editable, so its text can only come from the
		// server.
		designerNameView.setKeyListener(null);
		if (!TextUtils.isEmpty(userinfo.city)) {
			cityView.setText(userinfo.city);
		} else {
			cityView.setText("城市");
		}
		bornCityView.setText(userinfo.borncity);
		String workYear = userinfo.introduc.WorkYear;
		if (!StringUtils.isNullOrEmpty(workYear)) {
			// Assumes WorkYear has at least four characters and keeps only the first four. A value
			// shaped YYYY-MM-DD shows as YYYY, and submitInfo appends "-01-01" again when sending.
			workYearView.setText(workYear.subSequence(0, 4));
		} else {
			workYearView.setText("选择");
		}
		if (StringUtils.isNullOrEmpty(userinfo.introduc.Team)) {
			teamEdit.setHint("大于0的整数");
		} else {
			teamEdit.setText(userinfo.introduc.Team);
		}
		if (StringUtils.isNullOrEmpty(userinfo.introduc.Ability)) {
			abilityEdit.setHint("不超过25个字");
		} else {
			abilityEdit.setText(userinfo.introduc.Ability);
		}
		if (StringUtils.isNullOrEmpty(userinfo.representativeworks)) {
			worksEdit.setHint("不超过100个字");
		} else {
			worksEdit.setText(userinfo.representativeworks);
		}
		ImageLoader2.getInstance().displayImage(mContext, userinfo.memberlogo, faceImageView);
		// Taken after filling, so hasNoChanges compares against the loaded values. Fields that
		// show only a hint contribute "".
		saveOriginals();
	}

	/**
	 * Captures the views' text, not their hints, together with the current avatarUrl.
	 */
	private void saveOriginals() {
		// 保存基本的信息值
		originalAvatar = avatarUrl;
		originalName = designerNameView.getText().toString();
		originalCity = cityView.getText().toString();
		originalBornCity = bornCityView.getText().toString();
		originalWorkYear = workYearView.getText().toString();
		originalTeam = teamEdit.getText().toString();
		originalAbility = abilityEdit.getText().toString();
		originalWorks = worksEdit.getText().toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the default finish runs only through
		// hasNoChanges or the dialog's confirm button. All other keys go to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (hasNoChanges()) {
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
	 * 检查当前基本信息是否与原来一致
	 *
	 * @return
	 */
	private boolean hasNoChanges() {
		// Returns true only when all eight current values equal their snapshots. The log lines
		// inside the branch only record per-field equality and do not affect the result.
		boolean hasNoChanges = false;
		if (originalAvatar.equals(avatarUrl)
				&& originalName.equals(designerNameView.getText().toString())
				&& originalCity.equals(cityView.getText().toString())
				&& originalBornCity.equals(bornCityView.getText().toString())
				&& originalWorkYear.equals(workYearView.getText().toString())
				&& originalTeam.equals(teamEdit.getText().toString())
				&& originalAbility.equals(abilityEdit.getText().toString())
				&& originalWorks.equals(worksEdit.getText().toString())) {
			LogUtils.d("MainActivity", "1" + originalName.equals(designerNameView.toString()));
			LogUtils.d("MainActivity", "2" + originalCity.equals(cityView.getText().toString()));
			LogUtils.d("MainActivity", "3" + originalBornCity.equals(bornCityView.getText().toString()));
			LogUtils.d("MainActivity", "4" + originalWorkYear.equals(workYearView.getText().toString()));
			LogUtils.d("MainActivity", "5" + originalTeam.equals(teamEdit.getText().toString()));
			LogUtils.d("MainActivity", "6" + originalAbility.equals(abilityEdit.getText().toString()));
			LogUtils.d("MainActivity", "7" + originalWorks.equals(worksEdit.getText().toString()));
			hasNoChanges = true;
		}
		LogUtils.d("MainActivity", "jiefuo" + hasNoChanges);
		return hasNoChanges;
	}

	/**
	 * 询问退出
	 */
	private void showDiscardDialog() {
		// "是" dismisses the dialog and finishes, dropping unsaved edits. "否" only dismisses, and
		// the user stays on the form.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示").setMessage("是否放弃本次修改").setPositiveButton("是", new DialogInterface.OnClickListener() {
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
		// The base class handles its own views first. The switch then matches this screen's view
		// ids; team, ability and works clicks only send an analytics event.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_designer_face_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "头像");
			showPhotoChooser();
			break;
		case R.id.ll_select_area_change:
			startSelectCity();
			break;
		case R.id.ll_select_area_home_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "籍贯");
			startSelectProvince();
			break;
		case R.id.ll_select_start_time_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "从业年限");
			// The mask is made visible before the popup opens, and the popup's dismiss listener
			// hides it again. The keyboard is closed so it does not cover the picker.
			maskView.setVisibility(View.VISIBLE);
			ToastUtils2.hideSoftKeyboard(this);
			showYearPicker();
			break;
		case R.id.et_team_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "施工团队");
			break;
		case R.id.et_work_ability_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "施工能力");
			break;
		case R.id.et_works_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "代表作品");
			break;
		case R.id.iv_protocal_indicator_change:
			toggleProtocol();
			break;
		case R.id.tv_protocal_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "服务使用协议");
			Intent intent2 = new Intent(this, ProtocalActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_ll_regist_commit_change:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-修改个人资料", "点击", "确定");
			String designername = designerNameView.getText().toString().trim();
			String cityName = bornCityView.getText().toString().trim();
			String jiguaan = bornCityView.getText().toString().trim();
			String workTime = workYearView.getText().toString().trim();
			// The placeholder "选择" is turned into "" so validateRequired rejects an unchosen work
			// year.
			if ("选择".equals(workTime)) {
				workTime = "";
			}
			String workTeam = teamEdit.getText().toString().trim();
			String workAbility = abilityEdit.getText().toString().trim();
			String workDaiBiao = worksEdit.getText().toString().trim();
			validateAndSubmit(designername, cityName, jiguaan, workTime, workTeam, workAbility, workDaiBiao);
			break;
		case R.id.rl_changeG:
			// contentLayout is the view showLoadError leaves visible, so tapping it retries the
			// profile load.
			loadUserInfo();
			break;
		}

	}

	/**
	 * Checks run in order and stop at the first failure through && short-circuiting: born city,
	 * work year, team size, then the two length limits. The protocol flag is checked last. The
	 * team check rejects an empty value or one that parses to zero, for example "0" or "00".
	 */
	private void validateAndSubmit(String designername, String cityName, String jiguaan, String workTime,
			String workTeam, String workAbility, String workDaiBiao) {
		boolean validate = validateRequired(jiguaan, "籍贯") && validateRequired(workTime, "从业起始年");
		if (validate) {
			if (StringUtils.isNullOrEmpty(workTeam) || "0".equals(workTeam) || Integer.parseInt(workTeam) == 0) {
				ToastUtils2.showToast(this, "请输入施工团队人数");
				validate = false;
			} else {
				validate = validateLength(workAbility, "施工能力", 0, 25)
						&& validateLength(workDaiBiao, "代表作品", 0, 100);
			}
		}
		if (validate) {
			if (!agreeProtocol) {
				ToastUtils2.showToast(this, "请勾选《好家居网络服务使用协议》");
				return;
			}
			promptView.setVisibility(View.GONE);
			// The array order must match the indices submitInfo reads: 0 avatar, 1 name, 2 born
			// city, 3 year, 4 team size, 5 ability, 6 works.
			String[] param = { avatarUrl, designername, jiguaan, workTime, workTeam, workAbility, workDaiBiao };
			submitInfo(param);
		}
	}

	/**
	 * 提交用户信息
	 */
	private void submitInfo(String[] param) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "SetGongZhangInfo");
		params.put("soufunid", solvivoId);
		params.put("memberlogo", param[0]);
		params.put("realname", param[1]);
		params.put("borncity", param[2]);
		// The year picker yields only a year, so a fixed day is appended: "YYYY" is sent as
		// "YYYY-01-01".
		params.put("workyear", param[3] + "-01-01");
		params.put("teamnum", param[4]);
		params.put("teamdesc", param[5]);
		params.put("repworks", param[6]);
		// onSuccess hands the raw string to handleResult. There, a parsed result of "0" counts as
		// success: the server message is shown, the cached logo is updated and the screen closes.
		// Any other result only shows the server message and keeps the form. Parse errors or a
		// null body show a retry toast.
		mHttpApi.post(params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				submitDialog.dismiss();
				if (t != null) {
					String result = t.toString();
					try {
						SetDetalInfo setDetalInfo = JsonParser2.parse(result, SetDetalInfo.class);
						if (setDetalInfo != null) {
							if (setDetalInfo.result.equals("0")) {
								ToastUtils2.showToast(ChangeDetailActivity.this, setDetalInfo.msg);
								// Writes the new avatar URL into the app-wide user object returned
								// by mApp.getUserInfo2(), before finishing.
								mApp.getUserInfo2().ebs_logo = avatarUrl;
								finish();
							} else {
								ToastUtils2.showToast(ChangeDetailActivity.this, setDetalInfo.msg);
							}
						} else {
							ToastUtils2.showToast(ChangeDetailActivity.this, "提交失败，请稍后再试！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils2.showToast(ChangeDetailActivity.this, "提交失败，请稍后再试！");
					}
				} else {
					ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				submitDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				submitDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
			};
		}, true);
	}

	/**
	 * 验证必填信息是否为空
	 *
	 * @param input
	 *            验证的信息
	 * @param textCase
	 *            为那种信息
	 * @return
	 */
	private boolean validateRequired(String input, String textCase) {
		// Returns false for null or empty input and puts the reason in promptView instead of a
		// toast. Fields filled from pickers (服务区域, 籍贯, 从业起始年) get "请选择" and typed fields get
		// "请输入".
		boolean result = false;
		if (StringUtils.isNullOrEmpty(input)) {
			if ("服务区域".equals(textCase) || "籍贯".equals(textCase) || "从业起始年".equals(textCase)) {
				promptView.setText("请选择" + textCase);
			} else {
				promptView.setText("请输入" + textCase);
			}
			promptView.setVisibility(View.VISIBLE);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 验证字符长度
	 *
	 * @param input
	 * @param textCase
	 * @param minLength
	 * @param maxLength
	 * @return
	 */
	private boolean validateLength(String input, String textCase, int minLength, int maxLength) {
		// Both bounds are inclusive. With max 25, a 25-character ability passes and 26 characters
		// fails with the toast "施工能力不超过25个字". The 姓名 case is checked for spaces and invalid
		// characters before length and reports into promptView.
		boolean result = false;

		if ("姓名".equals(textCase) && (!TextUtil.isValidName(input) || input.contains(" "))) {
			promptView.setText("姓名不能含有空格和特殊字符");
		} else if (input.length() >= minLength && input.length() <= maxLength) {
			result = true;
		} else {
			if ("姓名".equals(textCase)) {
				if (!TextUtil.isValidName(input) || input.contains(" ")) {
					promptView.setText("姓名不能含有空格和特殊字符");
				} else {
					promptView.setText("字数不符合要求");
				}
			} else {
				ToastUtils2.showToast(this, textCase + "不超过" + maxLength + "个字");
			}
		}

		return result;
	}

	/**
	 * Starts as true, so a submit goes through unless the user unticks the box. toggleProtocol
	 * flips it and swaps the indicator icon to match.
	 */
	boolean agreeProtocol = true;

	void toggleProtocol() {
		if (agreeProtocol) {
			protocolIndicator.setImageResource(R.drawable.indicator_unselected);
			agreeProtocol = false;
		} else {
			protocolIndicator.setImageResource(R.drawable.indicator_selected);
			agreeProtocol = true;
		}
	}

	/**
	 * Target file for camera output. It is recreated on every chooser pick and again when a crop
	 * result arrives.
	 */
	private File photoFile;
	private String cropPath;

	/**
	 * A fresh image file is created for every dialog choice, including gallery and cancel. Only
	 * the camera path needs it to be non-null; a null file shows "sd卡不可用". Camera results come
	 * back as 101 and gallery results as 102.
	 */
	private void showPhotoChooser() {
		String[] items = { "拍照上传", "手机相册", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						photoFile = ImageFileUtils.createImageFile();
						switch (which) {
						case TAKE_PICTURE:
							if (photoFile == null) {
								ToastUtils2.showToast(mContext, "sd卡不可用");
								break;
							}
							pickSource = 1;
							startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile), 101);
							break;
						case CHOOSE_PICTURE:
							pickSource = 2;
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 102);
							break;

						default:
							break;
						}
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The 101 and 102 branches both hand the image URI to the crop screen. Camera uses the
		// photoFile the camera wrote into; gallery uses the returned URI and needs non-null data.
		// The 106 branch builds pictureInfo from the crop result and starts the upload only if the
		// image check passes; otherwise it shows cropPath as a toast. Cancelling in 101 or 106
		// shows "取消上传".
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {// 拍照
			if (resultCode == RESULT_CANCELED) {
				ToastUtils2.showToast(mContext, "取消上传");
				return;
			}
			ImageFileUtils.startCrop(Uri.fromFile(photoFile), this);
		} else if (requestCode == 102 && data != null) {// 相册
			ImageFileUtils.startCrop(data.getData(), this);
		} else if (requestCode == 106) {// 裁剪
			if (resultCode == RESULT_CANCELED) {
				ToastUtils2.showToast(mContext, "取消上传");
				return;
			}
			photoFile = ImageFileUtils.createImageFile();
			cropPath = ImageFileUtils.getCropResultPath(data, photoFile);
			pictureInfo = new PictureImageInfo();
			pictureInfo.ImagePath = cropPath;
			pictureInfo.Type = pickSource;
			pictureInfo.uri = Uri.fromFile(photoFile);
			if (ImageFileUtils.isValidImage(cropPath)) {
				new AvatarUploadTask().execute();
			} else {
				ToastUtils2.showToast(mContext, cropPath);
			}
		} else if (requestCode == cityRequestCode) {
			// the selected service city is not applied
		} else if (requestCode == provinceRequestCode) {
			// Only the "cityname" extra is shown. The district extra is read but not kept.
			if (resultCode != RESULT_CANCELED) {
				String cityName = data.getStringExtra("cityname");
				data.getStringExtra("districtname");
				bornCityView.setText(cityName);
			}
		}
	}

	private void startSelectCity() {
		Intent intent = new Intent(this, SelectCityActivity.class);
		startActivityForResult(intent, cityRequestCode);
	}

	private void startSelectProvince() {
		Intent intent = new Intent(this, SelectProvinceActivity.class);
		startActivityForResult(intent, provinceRequestCode);
	}

	private void showYearPicker() {
		// The width is two thirds of the form row and the height half the screen. For example, a
		// 900px-wide row and a 1920px-high screen give 600 by 960. The popup is centered over
		// biaozhiLayout's window.
		yearPickerPopup.setWidth(designerInfoLayout.getWidth() * 2 / 3);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		yearPickerPopup.setHeight(dm.heightPixels * 1 / 2);
		yearPickerPopup.showAtLocation(biaozhiLayout, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onItemSelected(int pos) {
		// After a real year is set, the placeholder background is removed and the text turns
		// black.
		if (pos >= 0 && pos <= yearList.size()) {
			String pickedYear = yearList.get(pos);
			workYearView.setText(pickedYear);
			if (!"选择".equals(workYearView.getText().toString().trim())) {
				workYearView.setBackgroundDrawable(null);
				workYearView.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * 获取匠人信息
	 */
	private void loadUserInfo() {
		// Called from onCreate and from the retry tap. The response is parsed twice: once as
		// RankGZInfo and once for its nested Introduction bean. Both must be non-null because
		// fillInfo reads introduc fields; otherwise the error state is shown.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetGongZhangInfo");
		map.put("soufunid", userInfo.soufunid);
		mHttpApi.get(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				if (t != null) {
					try {
						RankGZInfo userinfo = JsonParser2.parse(t, RankGZInfo.class);
						Introduction introduce = JsonParser2.parseBean(t, "Introduction", Introduction.class);
						if (userinfo != null && introduce != null) {
							userinfo.introduc = introduce;
							fillInfo(userinfo);
						} else {
							showLoadError();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showLoadError();
					}
				} else {
					showLoadError();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showLoadError();
			}

			;
		}, true);
	}

	/**
	 * Hides loadingLayout and shows contentLayout with the spinner. showContent does the reverse,
	 * and showLoadError shows errorLayout and stops the spinner. Any exception while switching
	 * views is swallowed.
	 */
	private void showLoading() {
		try {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private void showContent() {
		try {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void showLoadError() {
		try {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * The progress dialog is created when the task is constructed, on the UI thread inside
	 * onActivityResult, and shown in onPreExecute. doInBackground uploads pictureInfo.ImagePath.
	 * On a non-null URL, onPostExecute loads the bitmap from that URL into faceImageView, with a
	 * second dialog kept open until loading succeeds or fails. A null result shows a toast and
	 * leaves avatarUrl as it was.
	 */
	class AvatarUploadTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在上传头像...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = ImageUploader.upload(pictureInfo.ImagePath);
			LogUtils.log("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.log("message", "图片url：" + url);
			// avatarUrl is set in onPostExecute, and only when the upload returned a URL.
			return url;
		}

		private String uploadFromPath(Context context, PictureImageInfo pii) {
			return ImageUploader.upload(cropPath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				avatarUrl = result;
				final Dialog mDialog = ToastUtils2.showLoadingDialog(mContext, "上传成功，正在处理...");
				ImageLoader2.getInstance().loadBitmap(mContext, result, new SimpleTarget<Bitmap>() {

					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
					}

					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						faceImageView.setImageBitmap(resource);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});

			} else {
				ToastUtils2.showToast(ChangeDetailActivity.this, "网络不稳定，上传图片失败！");
			}
		}

	}

	/**
	 * Shows the Bitmap carried in msg.obj in faceImageView and ignores messages whose obj is null.
	 */
	Handler avatarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap b = (Bitmap) msg.obj;
			if (b != null) {
				if ("5".equals(userInfo.ebs_type)) {
					faceImageView.setImageBitmap(b);
				} else {
					faceImageView.setImageBitmap(b);
				}
			}
		}
	};

}
