/*
 * Collects a foreman's registration details, checks them, sends them to the server, and then logs
 * the user in automatically. Avatar selection goes camera or gallery, then crop, then upload, and
 * the returned URL is stored in avatarUrl; the submit check requires that URL. The service area
 * and native place come back as results from city and province pickers. The work start year comes
 * from a popup list. After validateAndSubmit passes, submitRegistration posts the form. A server
 * result of "1" makes the handler call login two seconds later, and login opens either the
 * identity-selection screen or the main screen.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.CategoryAdapter;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;
import com.solvivo.jc.db.SolvivoHomeProvinceDBOpenHelper;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.ResultMessage;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PasswordUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.jc.widget.YearPickerPopup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 完善工长注册信息
 *
 */
public class ImproveRegistrationForemanActivity extends BaseActivity implements
		CategoryAdapter.ItemSelectListener {

	private static final String TAG = "ImproveRegistrationForemanActivity";
	private LinearLayout backLayout;
	private TextView backText;
	private LinearLayout designerInfoLayout;
	private RelativeLayout faceUploadLayout;
	private ImageView faceImage;
	private TextView phoneText;
	private TextView companyNameText;
	private TextView errorPrompt;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText designerNameEdit;
	private EditText teamEdit;
	private EditText abilityEdit;
	private EditText worksEdit;

	private TextView workYearText;
	private TextView inputCountText;

	private LinearLayout startTimeLayout;
	private TextView cityText;
	private TextView homeCityText;
	private TextView districtText;
	private TextView homeDistrictText;
	private ImageView protocolIndicator;
	private TextView protocolText;
	private LinearLayout commitLayout;
	private LinearLayout selectAreaLayout;// 服务区域
	private LinearLayout selectAreaHomeLayout;// 籍贯
	/**
	 * phoneNumber, solvivoName and solvivoId are read from the launching intent's "phonenumber",
	 * "soufunname" and "soufunid" extras in onCreate. The first two are sent as Mobile and
	 * SolvivoName, and solvivoId is sent as SolvivoId.
	 */
	private String phoneNumber;
	private String solvivoName;
	private String solvivoId;
	public static final int MODE_CAMERA = 1;
	public static final int MODE_GALLERY = 2;
	/**
	 * Shared by submitRegistration's callbacks: onStart assigns the loading dialog here, and
	 * onSuccess and onFailure dismiss whatever this field holds at that moment.
	 */
	private Dialog progressDialog;
	/**
	 * Set only after the avatar upload succeeds. validateAndSubmit requires it to be non-empty,
	 * and isFormEmpty counts it as form content.
	 */
	private String avatarUrl;
	/**
	 * Target file for the camera capture, created anew on each chooser tap. It is recreated again
	 * when the crop result arrives, and that new file supplies pictureInfo.uri.
	 */
	private File photoFile;
	private String photoPath;
	private CityDao cityDao;
	private DistrictDao districtDao;
	private ProvinceDao provinceDao;
	private LinearLayout popupAnchor;
	private NightMaskViewInSearchProducts maskView;
	private int pictureType;// 1：拍照 2：从手机相册获取
	/**
	 * Request codes for the two area pickers. onActivityResult matches them to fill the
	 * service-area fields (400) or the native-place fields (401).
	 */
	private int REQUEST_CHANGE_CITY = 400;
	private int REQUEST_SELECT_PROVINCE = 401;
	private YearPickerPopup yearPopup;
	/**
	 * Filled in initViews with years from the current year down to 1990 inclusive, newest first. A
	 * popup position indexes straight into this list in onItemSelected.
	 */
	private List<String> yearList = new ArrayList<>();

	/**
	 * Built from the crop result in onActivityResult. UploadAvatarTask reads its ImagePath in the
	 * background.
	 */
	private PictureImageInfo pictureInfo;
	/**
	 * Because it starts as true, the agreement box begins checked; validateAndSubmit checks this
	 * flag last, after every field check has passed.
	 */
	private boolean protocolAgreed = true;// 是否同意网络服务协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improve_registration_foreman_layout);
		initViews();
		phoneNumber = getIntent().getStringExtra("phonenumber");
		solvivoName = getIntent().getStringExtra("soufunname");
		solvivoId = getIntent().getStringExtra("soufunid");
		// The province table is seeded off the main thread because it may parse an asset file and
		// insert every row into the database.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadProvinceData();
			}
		}).start();
		bindListeners();
		// Prefills the service-area city with the stored user's city name. Because of this,
		// isFormEmpty treats the form as non-empty whenever that stored name is non-empty.
		cityText.setText(mApp.getUserInfo2().cityname);
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageSection
				+ "-个人中心页");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void handleHeaderEventlift() {
		super.handleHeaderEventlift();

	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_improve_regist_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_back);
		designerInfoLayout = (LinearLayout) findViewById(R.id.ll_designer_info);
		faceUploadLayout = (RelativeLayout) findViewById(R.id.rl_designer_face_upload);
		faceImage = (ImageView) findViewById(R.id.iv_designer_face);
		phoneText = (TextView) findViewById(R.id.tv_phonenumber_improve_regist);
		companyNameText = (TextView) findViewById(R.id.tv_companyname_improve_regist);
		errorPrompt = (TextView) findViewById(R.id.tv_null_username_prompt);
		usernameEdit = (EditText) findViewById(R.id.et_improve_username);
		passwordEdit = (EditText) findViewById(R.id.et_improve_password);
		designerNameEdit = (EditText) findViewById(R.id.et_improve_designername);
		workYearText = (TextView) findViewById(R.id.et_work_year);
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_select_start_time);
		teamEdit = (EditText) findViewById(R.id.et_team);
		abilityEdit = (EditText) findViewById(R.id.et_work_ability);
		worksEdit = (EditText) findViewById(R.id.et_works);
		inputCountText = (TextView) findViewById(R.id.inputNum);
		cityText = (TextView) findViewById(R.id.tv_improve_city);
		districtText = (TextView) findViewById(R.id.tv_improve_district);
		homeCityText = (TextView) findViewById(R.id.tv_improve_city_home);
		homeDistrictText = (TextView) findViewById(R.id.tv_improve_district_home);
		protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator);
		protocolText = (TextView) findViewById(R.id.tv_protocal);
		commitLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_commit);
		selectAreaLayout = (LinearLayout) findViewById(R.id.ll_select_area);
		selectAreaHomeLayout = (LinearLayout) findViewById(R.id.ll_select_area_home);
		maskView = (NightMaskViewInSearchProducts) findViewById(R.id.nmv_background);
		// The popup is given yearList while it is still empty; the loop below then fills that same
		// list object.
		yearPopup = new YearPickerPopup(this, yearList);
		yearPopup.setData(yearList, 0);
		yearPopup.setOnItemSelectListener(this);
		popupAnchor = (LinearLayout) findViewById(R.id.ll_biaozhi);

		// The number of entries is the current year minus 1990 plus one, so index 0 is always the
		// current year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = year; i >= 1990; i--) {
			yearList.add(i + "");
		}
	}

	private void showYearPopup() {
		// Width is two thirds of the info layout's width (a 1080-pixel layout gives 720) and
		// height is half the screen height. The popup is centered over popupAnchor.
		yearPopup.setWidth(designerInfoLayout.getWidth() * 2 / 3);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		yearPopup.setHeight(dm.heightPixels * 1 / 2);
		yearPopup.showAtLocation(popupAnchor, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onItemSelected(int pos) {
		// Returns early for negative positions or positions above the list size. Otherwise it
		// writes the chosen year into workYearText.
		if (pos < 0 || pos > yearList.size())
			return;
		String value = yearList.get(pos);
		workYearText.setText(value);
		// "选择" is the placeholder text. A real year clears the placeholder background and switches
		// the text to black.
		if (!"选择".equals(workYearText.getText().toString().trim())) {
			workYearText.setBackgroundDrawable(null);
			workYearText.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		faceUploadLayout.setOnClickListener(this);
		protocolIndicator.setOnClickListener(this);
		commitLayout.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		selectAreaLayout.setOnClickListener(this);
		selectAreaHomeLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);

		designerNameEdit.addTextChangedListener(new TextWatcher() {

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

				if (s.length() > 0) {
					int pos = s.length() - 1;
					char c;
					for (int i = 0; i < pos + 1; i++) {
						c = s.charAt(i);
						if (!Character.toString(c).matches("^[\u4e00-\u9fa5]+$")
								&& !Character.toString(c).matches(
										"^[a-zA-Z]+$")
								&& !Character.toString(c).matches("^[0-9]+$")
								&& !Character.toString(c).matches("^[']+$")
								) {
							// Deletes from the bad character to the end, not just that one
							// character. For example, "张a b" has a space at index 2, so it becomes
							// "张a". Editing the Editable runs this watcher again, and the shorter
							// text then passes.
							s.delete(i, pos + 1);
							ToastUtils2.showToast(ImproveRegistrationForemanActivity.this.mContext, "姓名不能含有空格和特殊字符!");
							return;
						}
					}
				}
			}
		});
		// The mask shown behind the popup when it opens is hidden here, however the popup is
		// dismissed.
		yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		worksEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入框内输入内容个数
				String content = s.toString();
				int contentlen = content.length();
				// Shows the current length against the 100-character limit; validateAndSubmit
				// enforces that limit on the trimmed text.
				inputCountText.setText(contentlen + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		worksEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking the touch so the multi-line field can scroll inside
				// a scrolling parent. The parent is allowed to intercept again when the finger
				// lifts.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning false leaves the event to the EditText, so the caret and text
				// selection still work.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_improve_regist_back:
			// Leaves at once when nothing has been entered; otherwise asks the user to confirm
			// discarding the changes.
			if (isFormEmpty()) {
				finish();
			} else {
				showDiscardDialog();
			}
			break;
		case R.id.iv_protocal_indicator:
			toggleProtocol();
			break;
		case R.id.tv_protocal:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-注册", "点击", "建材帮网络服务协议");
			Intent intent = new Intent(ImproveRegistrationForemanActivity.this,
					ProtocalActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_designer_face_upload:
			showPhotoChooser();
			break;
		case R.id.ll_select_area:
			openChangeCity();
			break;
		case R.id.ll_select_area_home:
			openSelectProvince();
			break;
		case R.id.ll_select_start_time:
			// The mask is shown and the keyboard hidden before the year popup opens; the popup's
			// dismiss listener hides the mask again.
			maskView.setVisibility(View.VISIBLE);
			ToastUtils2.hideSoftKeyboard(ImproveRegistrationForemanActivity.this);
			showYearPopup();
			break;
		case R.id.ll_improve_regist_commit:

			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-注册", "点击", "确认");
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString();
			String designerName = designerNameEdit.getText().toString().trim();
			// Here "company" holds the service-area city from cityText, and "city" holds the
			// native-place city from homeCityText; validateAndSubmit receives them in that order.
			String company = cityText.getText().toString().trim();
			String district = districtText.getText().toString().trim();
			String city = homeCityText.getText().toString().trim();
			String mdistrict = homeDistrictText.getText().toString().trim();
			String year = workYearText.getText().toString().trim();
			String team = teamEdit.getText().toString().trim();
			String ability = abilityEdit.getText().toString().trim();
			String works = worksEdit.getText().toString().trim();
			// Along with the form fields, the phone number and name from the launching intent are
			// passed through, so they reach the request unchanged.
			validateAndSubmit(avatarUrl, designerName, company, city, year,
					team, ability, works, phoneNumber, solvivoName);

			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isFormEmpty()) {
				finish();
			} else {
				showDiscardDialog();
			}
			// Returning true consumes the back key, so the activity closes only through finish()
			// here or through the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDiscardDialog() {
		new CustomDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次修改")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						ImproveRegistrationForemanActivity.this.finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * The form counts as empty only if every field is blank, the year still shows the "选择"
	 * placeholder and no avatar has been uploaded. A single entry anywhere makes leaving ask for
	 * confirmation.
	 */
	private boolean isFormEmpty() {
		String designerName = designerNameEdit.getText().toString().trim();
		String company = cityText.getText().toString().trim();
		String city = homeCityText.getText().toString().trim();
		String district = homeDistrictText.getText().toString().trim();
		String year = workYearText.getText().toString().trim();
		String team = teamEdit.getText().toString().trim();
		String ability = abilityEdit.getText().toString().trim();
		String works = worksEdit.getText().toString().trim();
		return (StringUtils.isNullOrEmpty(designerName)
				&& StringUtils.isNullOrEmpty(company) && StringUtils.isNullOrEmpty(city)
				&& StringUtils.isNullOrEmpty(district) && year.equals("选择")
				&& StringUtils.isNullOrEmpty(team) && StringUtils.isNullOrEmpty(ability)
				&& StringUtils.isNullOrEmpty(works) && StringUtils.isNullOrEmpty(avatarUrl));
	}

	/**
	 * Seeds the province table only when its row count is zero or less. Later launches therefore
	 * skip the parse.
	 */
	private void loadProvinceData() {
		provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
		// Province.xml from assets is parsed by JsonParser2 into Province objects using the
		// "province" element name. Each object is then inserted as its own row.
		if (provinceDao.queryCount() <= 0) {
			InputStream insProvince;
			try {
				insProvince = getResources().getAssets().open("Province.xml");
				try {
					ArrayList<Province> provinceList = JsonParser2.parseList(
							insProvince, "province", Province.class);
					SolvivoHomeProvinceDBOpenHelper
							.getInstance(getApplicationContext()).openDB();
					// The database is closed in a finally block, so a failed insert still releases
					// it. The asset stream is closed in the outer finally whether parsing
					// succeeded or not.
					try {
						for (Province item : provinceList) {
							provinceDao.insert(item);
						}
					} finally {
						SolvivoHomeProvinceDBOpenHelper
								.getInstance(getApplicationContext()).closeDB();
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

	/**
	 * 弹出选择相片上传方式
	 * 
	 * */
	private void showPhotoChooser() {
		String[] items = new String[] { "拍照上传", "手机相册", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new image file is created on every tap, including gallery and cancel.
						// Only the camera branch needs it and rejects a null file.
						photoFile = ImageFileUtils.createImageFile();
						switch (which) {
						case 0:
							// createImageFile returns null when no file can be made on storage,
							// and the camera is then not started.
							if (photoFile == null) {
								ToastUtils2.showToast(mContext, "sd卡不可用");
								return;
							}
							pictureType = MODE_CAMERA;
							// Request code 101 is matched in onActivityResult, which crops
							// photoFile when the camera returns RESULT_OK.
							startActivityForResult(
									CameraIntentUtils.getCameraIntent(photoFile), 101);
							break;
						case 1:
							pictureType = MODE_GALLERY;
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							// Request code 102 is matched in onActivityResult, which crops the
							// picked image URI whenever data is non-null. Index 2 ("取消") matches
							// no case, so the dialog simply closes.
							startActivityForResult(intent, 102);
							break;
						}
					}
				});
		AlertDialog choosePhotoDialog = builder.create();
		choosePhotoDialog.show();
	}

	private void toggleProtocol() {
		// Flips the agreement flag and swaps the indicator icon to match.
		if (protocolAgreed) {
			protocolIndicator.setImageResource(R.drawable.indicator_unselected);
			protocolAgreed = false;
		} else {
			protocolIndicator.setImageResource(R.drawable.indicator_selected);
			protocolAgreed = true;
		}
	}

	private void validateAndSubmit(String userLogoUrl, String designerName,
			String company, String city, String year, String team,
			String ability, String works, String phoneNumber, String soufuname) {
		// Checks run in a fixed order: avatar, name, service area, native place, start year, team
		// size, name length, ability length, works length, agreement. The first failure writes its
		// message to errorPrompt and stops.
		if (!checkNotEmpty(userLogoUrl, "头像"))
			return;
		// 验证设计师姓名
		if (!checkNotEmpty(designerName, "姓名"))
		{
			return;
		}
		// 验证服务区
		if (!checkNotEmpty(company, "服务区域"))
			return;

		// 验证籍贯
		if (!checkNotEmpty(city, "籍贯"))
			return;

		// 验证时间
		String years;
		// The placeholder "选择" is turned into an empty string so that an unchosen year fails as
		// "请选择从业起始年".
		if ("选择".equals(year)) {
			year = "";
		}

		years = year;
		if (!checkNotEmpty(years, "从业起始年"))
			return;

		// Both an empty team size and exactly "0" are rejected with the same message.
		if (StringUtils.isNullOrEmpty(team) || "0".equals(team)) {
			errorPrompt.setVisibility(View.VISIBLE);
			errorPrompt.setText("请输入施工团队人数");
			return;
		}
		// The name must pass the character check and fall within 4 to 12 by
		// StringUtils.getCharLength. Ability is then limited to 25 characters.
		if (checkTextLength(designerName, "姓名", 4, 12)) {
			if (!checkTextLength(ability, "施工能力", 0, 25)) {
				return;
			}
		} else {
			return;
		}

		if (!checkTextLength(works, "代表作品", 0, 100))
			return;

		// Filtering happens after the length checks, so the limits apply to the text as typed, not
		// to the filtered text.
		ability = TextUtil.filterText(ability);
		works = TextUtil.filterText(works);

		if (!protocolAgreed) {
			errorPrompt.setVisibility(View.VISIBLE);
			errorPrompt.setText("请勾选《建材帮网络服务使用协议》");
			return;
		}
		errorPrompt.setVisibility(View.GONE);
		// submitRegistration reads this array by position, so indices 0 to 9 must stay in this
		// exact order.
		submitRegistration(new String[] { userLogoUrl, designerName, company,
				city, years, team, ability, works, phoneNumber, soufuname });
	}

	/**
	 * 判断文本是否为空或者Null，若是，则设置验证提示文本
	 * 
	 * @param input
	 *            要判断的文本
	 * @param textCase
	 *            要判断的文本种类名称
	 * @return 如果为空或Null，则返回false，否则返回true
	 */
	private boolean checkNotEmpty(String input, String textCase) {
		// The message wording depends on the field. The avatar gets "请上传头像", fields chosen from a
		// picker get "请选择" plus the field name, and typed fields get "请输入" plus the field name.
		if (StringUtils.isNullOrEmpty(input)) {
			if ("头像".equals(textCase)) {
				errorPrompt.setText("请上传头像");
			} else if ("服务区域".equals(textCase)
					|| "籍贯".equals(textCase) || "从业起始年".equals(textCase)) {
				errorPrompt.setText("请选择" + textCase);
			} else {
				errorPrompt.setText("请输入" + textCase);
			}
			errorPrompt.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	/**
	 * 判断文本内容长度是否符合要求，若不符合则设置提示文本
	 * 
	 * @param input
	 *            要检测的文本
	 * @param min
	 *            最小长度
	 * @param max
	 *            最大长度
	 * @return 若长度不符合要求，返回false，否则返回true
	 */
	private boolean checkTextLength(String input, String textCase, int min,
			int max) {
		// A name must first be normal text with no spaces; only then is its length checked, using
		// StringUtils.getCharLength.
		if ("姓名".equals(textCase)) {
			if (!StringUtils.isNormalText(input) ||
					input.contains(" ")) {
				errorPrompt.setVisibility(View.VISIBLE);
				errorPrompt.setText("姓名不能含有空格和特殊字符");
				return false;
			}
		}
		if ("姓名".equals(textCase)) {

			errorPrompt.setVisibility(View.VISIBLE);
			if (StringUtils.getCharLength(input) < min
					|| StringUtils.getCharLength(input) > max) {
				if (StringUtils.isNormalText(input) &&	!input.contains(" ")) {		
					errorPrompt.setText(textCase + "字数不符合要求");
					return false;
				}
				
				errorPrompt.setText("姓名不能含有空格和特殊字符");
				return false;
			}

		} else {
			// Other fields are measured with String.length(). For example, 26 characters of
			// ability text fails with the message "施工能力不超过25个字".
			if (input.length() < min || input.length() > max) {
				errorPrompt.setVisibility(View.VISIBLE);
				errorPrompt.setText(textCase + "不超过" + max + "个字");
				return false;
			}
		}
		return true;
	}

	/**
	 * Bounds the text by StringUtils.getCharLength. On failure, showLengthHint chooses the message
	 * from prompt: 1 gives the password rule and 2 gives the username rule.
	 */
	private boolean checkByteLength(String input, int prompt, int min, int max) {
		if (StringUtils.getCharLength(input) < min) {
			showLengthHint(prompt);
			errorPrompt.setVisibility(View.VISIBLE);
			return false;
		}
		if (StringUtils.getCharLength(input) > max) {
			showLengthHint(prompt);
			errorPrompt.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	/**
	 * Any prompt code other than 1 or 2 leaves the existing errorPrompt text unchanged.
	 */
	private void showLengthHint(int prompt) {
		switch (prompt) {
		case 1:
			errorPrompt.setText("密码需要6-16位字符");
			break;

		case 2:
			errorPrompt.setText("用户名需要4-20位字符");
			break;
		}
	}

	/**
	 * Checks for special characters before spaces, so text with both shows the special-character
	 * message.
	 */
	private boolean checkNoSpaces(String username, String typeText) {
		if (!StringUtils.isNormalText(username)) {
			errorPrompt.setText(typeText + "不包含特殊字符和空格");
			errorPrompt.setVisibility(View.VISIBLE);
			return false;
		}
		if (username.contains(" ")) {
			errorPrompt.setText(typeText + "不能有空格");
			errorPrompt.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	/**
	 * Mode 1 checks a password; mode 2 checks a username. Any other mode returns true without
	 * checking.
	 */
	private boolean checkPasswordOrUsername(String text, int mode) {
		switch (mode) {
		case 1:
			if (!StringUtils.isNormalText(text) ||
					text.contains(" ")) {
				errorPrompt.setText("密码不含特殊字符或空格");
				errorPrompt.setVisibility(View.VISIBLE);
				return false;
			}
			break;
		case 2:
			// A username made only of digits is rejected before the character check runs.
			if (text.matches("[0-9]+")) {
				errorPrompt.setText("用户名不能全是数字");
				errorPrompt.setVisibility(View.VISIBLE);
				return false;
			}else if(!StringUtils.isNormalText(text) ||
					text.contains(" ")){
				errorPrompt.setText("用户名为中英文、数字、下划线");
				errorPrompt.setVisibility(View.VISIBLE);
				return false;
			}
			break;
		}
		return true;
	}

	private boolean checkCompanyName(String name) {
		if (!StringUtils.isNormalText(name)) {
			errorPrompt.setText("公司名格式错误");
			errorPrompt.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/**
	 * StringUtils.isEmail decides the format; on failure the prompt is shown and false is
	 * returned.
	 */
	private boolean checkEmailFormat(String email) {
		if (!StringUtils.isEmail(email)) {
			errorPrompt.setText("邮箱格式错误");
			errorPrompt.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	private void uploadAvatar() {
		new UploadAvatarTask().execute();
	}

	/**
	 * Uploads the cropped avatar off the main thread, stores the returned URL in avatarUrl, and
	 * then shows the uploaded image in faceImage.
	 */
	public class UploadAvatarTask extends AsyncTask<Void, Void, String> {

		/**
		 * The loading dialog is created when the task is constructed, on the thread that
		 * constructs it. It is shown in onPreExecute.
		 */
		Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在上传头像...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uploads the file at the crop result path; an empty or null URL means the upload
			// failed.
			String url = ImageUploader
					.upload(pictureInfo.ImagePath);
			LogUtils.info("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.info("message", "图片url：" + url);
			// avatarUrl is written here on the background thread and again in showUploadResult on
			// the main thread, both times with the same value.
			avatarUrl = url;
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			showUploadResult(result);
		}

		protected void showUploadResult(String result) {
			progressDialog.dismiss();
			// On failure avatarUrl keeps the empty or null result, so validateAndSubmit will still
			// ask for an avatar.
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils2.showToast(mContext, "上传失败");
			} else {
				// A second dialog covers the download of the uploaded image. Both onResourceReady
				// and onLoadFailed dismiss it.
				final Dialog mDialog = ToastUtils2.showLoadingDialog(mContext, "上传成功，正在处理...");
				avatarUrl = result;
				ImageLoader2.getInstance().loadBitmap(mContext, result, new SimpleTarget<Bitmap>() {

					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
					}

					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						faceImage.setImageBitmap(resource);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

				});


			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getWindow().getDecorView().invalidate();
		// Code 101 is the camera result, which is cropped only when the camera returns RESULT_OK;
		// code 102 is the gallery pick, which is cropped whenever data is present.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			ImageFileUtils.startCrop(Uri.fromFile(photoFile),
					ImproveRegistrationForemanActivity.this);
		} else if (requestCode == 102 && data != null) {
			ImageFileUtils.startCrop(data.getData(),
					ImproveRegistrationForemanActivity.this);
		} else if (requestCode == 106) {
			if (resultCode == RESULT_CANCELED) {
				ToastUtils2.showToast(mContext, "取消上传");
			} else {
				// The path of the cropped image is taken from the result data together with a
				// freshly created file. That file's URI goes into pictureInfo, and the path is
				// checked with isValidImage before upload.
				photoFile = ImageFileUtils.createImageFile();
				photoPath = ImageFileUtils.getCropResultPath(data, photoFile);
				pictureInfo = new PictureImageInfo();
				pictureInfo.ImagePath = photoPath;
				pictureInfo.Type = pictureType;
				pictureInfo.uri = Uri.fromFile(photoFile);
				// When the image is not valid, the path string itself is shown as the toast text
				// and nothing is uploaded.
				if (ImageFileUtils.isValidImage(photoPath)) {
					new UploadAvatarTask().execute();
				} else {
					ToastUtils2.showToast(mContext, photoPath);
				}
			}
		} else if (requestCode == REQUEST_CHANGE_CITY) {
			// The service-area picker returns "cityname" and "districtname" extras, which fill
			// cityText and districtText.
			if (resultCode == RESULT_CANCELED) {
				return;
			}

			String company = data.getStringExtra("cityname");

			String district = data.getStringExtra("districtname");

			cityText.setText(company);
			districtText.setText(district);

		} else if (requestCode == REQUEST_SELECT_PROVINCE) {
			// The province picker returns the same two extras, which fill the native-place fields
			// instead.
			if (resultCode == RESULT_CANCELED) {
				return;
			}

			String city = data.getStringExtra("cityname");

			String district = data.getStringExtra("districtname");
			homeCityText.setText(city);
			homeDistrictText.setText(district);

		}
	}

	/**
	 * 跳转至城市选择界面
	 * 
	 */
	private void openChangeCity() {
		Intent intent = new Intent(ImproveRegistrationForemanActivity.this,
				ChangeCityActivity.class);
		startActivityForResult(intent, REQUEST_CHANGE_CITY);

	}

	private void openSelectProvince() {
		Intent intent = new Intent(ImproveRegistrationForemanActivity.this,
				SelectProvinceActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_PROVINCE);
	}

	/**
	 * Maps the positional params from validateAndSubmit onto the RegisterGZ request fields and
	 * posts them. On success it schedules the automatic login.
	 */
	private void submitRegistration(String[] params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// WorkYear is sent as the chosen year plus "-1-1", so 2010 becomes "2010-1-1". SourceType
		// is fixed at "12". SolvivoId comes from the launching intent rather than from params.
		map.put("messagename", "RegisterGZ");
		map.put("Logo", params[0]);
		map.put("RealName", params[1]);
		map.put("CityName", params[2]);
		map.put("BornCity", params[3]);
		map.put("WorkYear", params[4] + "-1-1");
		map.put("TeamNum", params[5]);
		map.put("TeamDesc", params[6]);
		map.put("RepWorks", params[7]);
		map.put("Mobile", params[8]);
		map.put("SolvivoName", params[9]);
		map.put("SolvivoId", solvivoId);
		map.put("SourceType", "12");
		AfinalHttpApi.getInstance().post(
				map,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The dialog is dismissed only while the activity is not finishing.
						if (!isFinishing())
							progressDialog.dismiss();
						if (t != null) {
							try {
								ResultMessage message = JsonParser2.parse(t,
										ResultMessage.class);
								if (message != null) {
									// Result "1" means the registration succeeded: login runs
									// through the handler after a 2000 ms delay. A null result
									// field throws, the exception is caught, and the generic
									// "请求失败" toast is shown.
									if (message.result.equals("1")) {
										handler.sendEmptyMessageDelayed(1, 2000);
										return;
									}
									ToastUtils2.showToast(mContext,
											StringUtils.isNullOrEmpty(message.message) ? "请求失败"
													: message.message);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reached when the body is null, cannot be parsed, or parsing throws.
						ToastUtils2.showToast(mContext, "请求失败");
					}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isFinishing())
						progressDialog.dismiss();
					ToastUtils2.showToast(mContext, "请求失败");
				}

				@Override
				public void onStart() {
					super.onStart();
					// Assigns the shared progressDialog field, which onSuccess and onFailure later
					// dismiss; those callbacks depend on this running first.
					progressDialog = ToastUtils2.showLoadingDialog(mContext,
							"正在提交...");
				}
			}, true);
}


/**
 * Sends the same RegisterGZ fields through ImageUploader.requestQueryResult on a background
 * thread. It expects a QueryResult of UserInfo back.
 */
public class SubmitRegisterTask extends AsyncTask<String, Void, Object> {

	Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");

	@Override
	protected Object doInBackground(String... params) {
		return sendRegister(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	/**
	 * params follows the same ten-position order as submitRegistration; a shorter array throws
	 * ArrayIndexOutOfBoundsException before the request is sent.
	 */
	protected Object sendRegister(String[] params) {
		Object result = null;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("messagename", "RegisterGZ");
		map.put("Logo",params[0]);
		map.put("RealName", params[1]);
		map.put("CityName", params[2]);
		map.put("BornCity", params[3]);
		map.put("WorkYear", params[4] + "-1-1");
		map.put("TeamNum", params[5]);
		map.put("TeamDesc", params[6]);
		map.put("RepWorks", params[7]);
		map.put("Mobile", params[8]);
		map.put("SolvivoName", params[9]);

		map.put("SolvivoId", solvivoId);
		map.put("SourceType", "12");
		LogUtils.info("cj", "传参logo=" + params[0]);
		LogUtils.info("cj",
				params[4] + "-1-1 =" + params[5]);
		LogUtils.info(
				"cj",
				params[6] +"..."+ params[7]);
		try {
			// Any exception during the request is caught, and the method then returns null;
			// onPostExecute shows the timeout toast for null.
			result = ImageUploader.requestQueryResult(map,
					"loginmsg",UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();

		if (result != null) {
			// The result is cast unchecked to QueryResult<UserInfo>, matching the UserInfo.class
			// passed to requestQueryResult.
			QueryResult<UserInfo> qr = (QueryResult<UserInfo>) result;
			if (!StringUtils.isNullOrEmpty(qr.result)
					&& "1".equals(qr.result)) {
				// Uses the first returned user. The login is scheduled only if that user has a
				// soufunid that is neither empty nor "0".
				UserInfo info = qr.getList().get(0);
				LogUtils.info("cj", "result === " + info.toString());
				if (info != null
						&& !StringUtils.isNullOrEmpty(info.soufunid)
						&& !"0".equals(info.soufunid)) {

					CityHolder.cityName = info.cityname;
					
					// As in submitRegistration, the login is scheduled 2000 ms later through the
					// handler instead of being called directly.
					handler.sendEmptyMessageDelayed(1, 2000);
				}

			} else {
				ToastUtils2.showToast(mContext, qr.msg);
			}
		} else {
			ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
		}
	}

}

/**
 * The handler is created while the activity is constructed, so message 1 runs login on that
 * thread; any other message is passed to the superclass.
 */
final Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			login();
		}
		super.handleMessage(msg);
	}
};

/**
 * Logs in with the name and password of the stored user info, using login type "2". PasswordUtils
 * encodes the password together with the user name before it is sent.
 */
private void login() {
	HashMap<String, String> login = new HashMap<String, String>();
	login.put("logintype", "2");
	login.put("username", mApp.getUserInfo2().soufunname);
	login.put("userpwd", PasswordUtils.encodePassword(
			mApp.getUserInfo2().soufunname,
			mApp.getUserInfo2().password));
	// the password field is left out of the log
	LogUtils.debug("str", "登陆" + login.get("username"));
	final Dialog mProcessDialog = ToastUtils2.showLoadingDialog(mContext,
			"正在登录...");
	// Sent as an EBSLogin request, with version "v4.5" passed to paramFactory. The loading dialog
	// is dismissed in both onSuccess and onFailure.
	mHttpApi.post(
			paramFactory("v4.5", true, "EBSLogin",
					login, false), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				mProcessDialog.dismiss();
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils2.showToast(mContext,
							"网络连接超时，请稍后再试！");
				} else {
					try {
						UserInfo info = JsonParser2.parse(t,
								UserInfo.class);
						// When issuccess is "0", only the dialog is dismissed, and the user stays
						// on this screen.
						if (!info.issuccess
								.equals("0")) {
							// A non-empty, negative ebs_type sends the user to identity selection
							// with knowcurrent set to -1; any other ebs_type goes to the main
							// screen. A non-numeric ebs_type makes parseInt throw, which the catch
							// below turns into a toast.
							if (!StringUtils
									.isNullOrEmpty(info.ebs_type)
									&& Integer.parseInt(
											info.ebs_type) < 0) {
								// The locally stored password is copied into the new info before
								// setUserInfo replaces the stored user, so it survives the
								// replacement.
								info.knowcurrent = -1;
								info.password = mApp
										.getUserInfo2().password;
								mApp.setUserInfo(info);
								Intent mIntent = new Intent(
										mContext,
										SelectIdentityActivity.class);
								mIntent.putExtra(
										"soufunid",
										info.soufunid);
								mIntent.putExtra(
										"soufunname",
										info.soufunname);
								mIntent.putExtra(
										"phonenumber",
										info.soufunmobile);
								mIntent.putExtra(
										"ishas4s", "-1");
								startActivity(mIntent);
								finish();
							} else {
								// For a regular account, the EBS real name and city replace the
								// plain ones, and the login is saved. CityHolder gets the city
								// before MainActivity starts.
								info.knowcurrent = 0;
								info.realname = info.ebs_realname;
								info.cityname = info.ebs_cityname;
								info.password = mApp.getUserInfo2().password;
								mApp.getAccountManager().saveLoginInfo(info.soufunname, info.password, true);
								mApp.setUserInfo(info);
								CityHolder.cityName = info.cityname;
								startActivity(new Intent(mContext,MainActivity.class));
								finish();
							}
						}
					} catch (Exception e) {
						// Parse failures, a null issuccess and a bad ebs_type all end here with a
						// request to log in again.
						ToastUtils2.showToast(mContext, "网络出现问题！请重新登录");
					}
				}
			}

			@Override
			public void onFailure(Throwable t,
					int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mProcessDialog.dismiss();
				// On a transport failure this screen stays open, so the user can return to it
				// after the toast.
				ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
			}
		}, true);

}


}
