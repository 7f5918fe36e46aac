/*
 * Runs the screen where a newly registered designer completes a profile (avatar, name, service
 * city, fee bracket, company and email), then submits it and logs in. An avatar flows from the
 * picker through the camera (101) or album (102), then cropping (106), then AvatarUploadTask,
 * which stores the returned URL in avatarUrl. submitForm checks the fields in a fixed order,
 * writing the first failure into the shared tvErrorPrompt, and hands six values to
 * submitRegistration. A server result of "1" posts message 1 to mHandler after 2000 ms, and
 * login() then opens MainActivity or SelectIdentityActivity.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvivo.home.R;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.DistrictDao;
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
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 完善注册信息页面
 */
public class ImproveRegistrationActivity extends BaseActivity {
	private LinearLayout llBack, llCommit;
	private RelativeLayout rlFaceUpload;
	private LinearLayout llDesignerInfo,llSelectArea,llSelectMoney;
	private TextView tvBack, tvPhone, tvCompanyNameHint;
	private EditText etUsername, etPassword, etDesignerName, etCompanyName,
			etEmail;
	private TextView tvCity;
	private TextView tvDistrict;
	private TextView tvMoney;
	private TextView tvProtocol;
	/**
	 * Single error line shared by every validator and the name watcher; each writes its message
	 * here and makes it visible, and only a fully passing submitForm hides it again.
	 */
	private TextView tvErrorPrompt;
	private ImageView ivAgreement, ivFace;

	/**
	 * Built in onActivityResult after a crop and read by AvatarUploadTask on its background
	 * thread.
	 */
	private PictureImageInfo pictureInfo;

	/**
	 * Request code for ChangeCityActivity; it stays apart from 101, 102 and 106, which
	 * onActivityResult uses for camera, album and crop.
	 */
	private int REQUEST_CODE_CITY = 400;

	/**
	 * phoneNumber, solvivoName and solvivoId come from the launching intent and go into the
	 * request unchanged; avatarUrl stays null until an upload returns a non-empty URL, so the 头像
	 * check fails until then.
	 */
	private String phoneNumber, solvivoName, solvivoId, avatarUrl;
	private int pictureType;
	/**
	 * Recreated on each avatar-picker choice and again after cropping; the camera intent writes
	 * its photo to the file held here.
	 */
	private File imageFile;
	private String imagePath;
	private CityDao cityDao;
	private DistrictDao districtDao;

	public static final int TYPE_TAKE_PHOTO = 1;

	public static final int TYPE_PICK_ALBUM = 2;

	/**
	 * Assigned in the request's onStart and dismissed in onSuccess or onFailure.
	 */
	Dialog mProgressDialog;

	private static final String TAG = "ImproveRegistrationActivity";

	/**
	 * Starts true; toggleAgreement flips it, and submitForm stops with a prompt while it is false.
	 */
	private boolean agreementChecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improve_registration_layout);
		tvBack = (TextView) findViewById(R.id.tv_improve_regist_back);
		llBack = (LinearLayout) findViewById(R.id.ll_improve_regist_back);
		llDesignerInfo = (LinearLayout) findViewById(R.id.ll_designer_info);
		rlFaceUpload = (RelativeLayout) findViewById(R.id.rl_designer_face_upload);
		ivFace = (ImageView) findViewById(R.id.iv_designer_face);
		tvPhone = (TextView) findViewById(R.id.tv_phonenumber_improve_regist);
		tvCompanyNameHint = (TextView) findViewById(R.id.tv_companyname_improve_regist);
		tvErrorPrompt = (TextView) findViewById(R.id.tv_null_username_prompt);
		etUsername = (EditText) findViewById(R.id.et_improve_username);
		etPassword = (EditText) findViewById(R.id.et_improve_password);
		etDesignerName = (EditText) findViewById(R.id.et_improve_designername);
		tvCity = (TextView) findViewById(R.id.tv_improve_city);
		tvDistrict = (TextView) findViewById(R.id.tv_improve_district);
		etCompanyName = (EditText) findViewById(R.id.et_improve_companyname);
		etEmail = (EditText) findViewById(R.id.et_improve_email);
		ivAgreement = (ImageView) findViewById(R.id.iv_protocal_indicator);
		tvProtocol = (TextView) findViewById(R.id.tv_protocal);
		llCommit = (LinearLayout) findViewById(R.id.ll_improve_regist_commit);
		llSelectArea = (LinearLayout) findViewById(R.id.ll_select_area);
		llSelectMoney = (LinearLayout) findViewById(R.id.ll_select_getmoney);
		tvMoney = (TextView) findViewById(R.id.tv_improve_getmoney);

		// The extra is taken only when non-empty; otherwise phoneNumber stays null and the Mobile
		// entry is put as null.
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("phonenumber"))) {
			phoneNumber = getIntent().getStringExtra("phonenumber");
		}
		solvivoName = getIntent().getStringExtra("soufunname");
		solvivoId = getIntent().getStringExtra("soufunid");
		initData();

		// Prefills the city from the app's current user, so isFormEmpty treats the form as edited
		// whenever that city name is non-empty.
		tvCity.setText(mApp.getUserInfo2().cityname);
		setListeners();
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-个人中心页");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
	}

	private void setListeners() {
		llBack.setOnClickListener(this);
		rlFaceUpload.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
		llCommit.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		llSelectArea.setOnClickListener(this);
		llSelectMoney.setOnClickListener(this);

		etDesignerName.addTextChangedListener(new TextWatcher() {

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
				// The allowed characters are CJK ideographs in U+4E00 to U+9FA5, ASCII letters,
				// digits and the apostrophe. Example: "张三 abc" hits the space at index 2 and
				// becomes "张三".
				if (s.length() > 0) {
					// 从第一个非法字符起删除到末尾
					for (int i = 0; i < s.length(); i++) {
						char temp = s.charAt(i);
						if (!Character.toString(temp).matches("^[\u4E00-\u9FA5]+$")
								&& !Character.toString(temp).matches(
										"^[a-zA-Z]+$")
								&& !Character.toString(temp).matches(
										"^[0-9]+$")
								&& !Character.toString(temp).matches(
										"^[']+$")) {
							// Deleting from an Editable inside afterTextChanged runs this watcher
							// again on the shortened text, and returning here stops the loop from
							// reading past the new length.
							s.delete(i, s.length());
							tvErrorPrompt.setText("姓名不能含有空格和特殊字符");
							tvErrorPrompt.setVisibility(View.VISIBLE);
							return;
						}
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first, then the view id picks the action.
		switch (v.getId()) {
		case R.id.ll_improve_regist_back:
			// Same path as the hardware back key in onKeyDown: finish at once only when nothing
			// has been entered.
			if (isFormEmpty()) {
				finish();
			} else {
				showDiscardDialog();
			}
			break;
		case R.id.iv_protocal_indicator:
			toggleAgreement();
			break;
		case R.id.tv_protocal:

			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击",
					"建材帮网络服务协议");
			Intent intent = new Intent(this, ProtocalActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_designer_face_upload:
			showAvatarPicker();
			break;
		case R.id.ll_select_area:
			openCityPicker();
			break;
		case R.id.ll_improve_regist_commit:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击",
					"确认");
			String username = etUsername.getText().toString().trim();
			String pwd = etPassword.getText().toString();
			String name = etDesignerName.getText().toString().trim();
			String city = tvCity.getText().toString().trim();
			String fuwuqu = tvDistrict.getText().toString().trim();
			String company = etCompanyName.getText().toString().trim();
			String email = etEmail.getText().toString().trim();

			String shejishoufei = tvMoney.getText().toString().trim();
			// The avatar comes from avatarUrl, not from a view, and the district text is read but
			// not handed on to submitForm.
			submitForm(avatarUrl, name, city, shejishoufei, company, email);
			break;
		case R.id.ll_select_getmoney:
			// These labels must match, character for character, the strings that submitForm maps
			// to codes 1 to 5; editing one list without the other changes what is sent.
			String[] source = new String[] { "0-50元/平米", "51-100元/平米", "101-200元/平米",
					"201-300元/平米", "300元/平米以上" };

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setItems(source, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							imageFile = ImageFileUtils.createImageFile();
							switch (which) {
							case 0:
								tvMoney.setText("0-50元/平米");
								break;
							case 1:
								tvMoney.setText("51-100元/平米");
								break;
							case 2:
								tvMoney.setText("101-200元/平米");
								break;
							case 3:
								tvMoney.setText("201-300元/平米");
								break;
							case 4:
								tvMoney.setText("300元/平米以上");
								break;
							default:
								break;
							}
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) in both branches, so the default back handling never
		// finishes the activity without the check.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isFormEmpty()) {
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
	 * 是 dismisses the dialog and finishes; 否 only dismisses it, leaving the form as it was.
	 */
	private void showDiscardDialog() {
		new CustomDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次修改")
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

	/**
	 * True only when the name, city, company, email, fee text and avatarUrl are all empty; the
	 * username, password and district fields play no part.
	 */
	private boolean isFormEmpty() {
		String name = etDesignerName.getText().toString().trim();
		String city = tvCity.getText().toString().trim();
		String company = etCompanyName.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String shejishoufei = tvMoney.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(name) && StringUtils.isNullOrEmpty(city)
				&& StringUtils.isNullOrEmpty(company) && StringUtils.isNullOrEmpty(email)
				&& StringUtils.isNullOrEmpty(shejishoufei)
				&& StringUtils.isNullOrEmpty(avatarUrl)) {
			return true;
		}
		return false;
	}

	/**
	 * Choice 0 needs the file from createImageFile for the camera output, and null leads to the
	 * storage toast; choice 1 opens the gallery; choice 2 (取消) falls to default.
	 */
	private void showAvatarPicker() {
		final String[] avatarSource = new String[] { "拍照上传", "手机相册", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setItems(avatarSource, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageFile = ImageFileUtils.createImageFile();
						switch (which) {
						case 0:
							if (imageFile == null) {
								ToastUtils2.showToast(mContext, "sd卡不可用");
							} else {
								Intent intentCamera = CameraIntentUtils
										.getCameraIntent(imageFile);
								startActivityForResult(intentCamera, 101);
							}
							break;
						case 1:
							Intent intentAlbum = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intentAlbum.setType("image/*");
							startActivityForResult(intentAlbum, 102);
							break;
						default:
							break;
						}
					}
				});

		builder.create().show();
	}

	/**
	 * The flag and the indicator image change together, so the icon always shows what submitForm
	 * will check.
	 */
	private void toggleAgreement() {
		if (agreementChecked) {
			ivAgreement.setImageResource(R.drawable.indicator_unselected);
			agreementChecked = false;
		} else {
			ivAgreement.setImageResource(R.drawable.indicator_selected);
			agreementChecked = true;
		}
	}

	/**
	 * 进行表单校验
	 */
	private void submitForm(String userLogoUrl, String designerName, String city,
			String shejishoufei, String companyName, String email) {

		// Each check returns on failure, so only the first failing field's message is shown.
		// Example: with no avatar and no name, only 请上传头像 appears.
		if (!checkNotEmpty(userLogoUrl, "头像")) {
			return;
		}
		
		if (!checkNotEmpty(designerName, "姓名")) {
			return;
		}
		
		if (!checkNotEmpty(city, "服务区域")) {
			return;
		}
		
		
		// =================判断获取金额有没有被选择=================
		
		if(shejishoufei.equals("")){
			tvErrorPrompt.setText("请选择设计收费标准 ");
			tvErrorPrompt.setVisibility(View.VISIBLE);
			return;
		}else{
			if(shejishoufei.equals("0-50元/平米")){
				shejishoufei = "1";
			}else if(shejishoufei.equals("51-100元/平米")){
				shejishoufei = "2";
			}else if(shejishoufei.equals("101-200元/平米")){
				shejishoufei = "3";
			}else if(shejishoufei.equals("201-300元/平米")){
				shejishoufei = "4";
			}else if(shejishoufei.equals("300元/平米以上")){
				shejishoufei = "5";
			}
		}
		
		// =================判断获取金额有没有被选择end=================
		

		if (!checkLength(designerName, "姓名", 4, 12)) {
			return;
		}
		// Length runs before the empty check with a minimum of 0, so an empty company passes this
		// step and is caught by the next one; email below follows the same order.
		if (!checkLength(companyName, "公司名称", 0, 30)) {
			return;
		}
		if (StringUtils.isNullOrEmpty(companyName)) {
			tvErrorPrompt.setText("请输入公司名称");
			tvErrorPrompt.setVisibility(View.VISIBLE);
			return;
		}
		if (!checkLength(email, "邮箱", 0, 30)) {
			return;
		}
		if (StringUtils.isNullOrEmpty(email)) {
			tvErrorPrompt.setText("邮箱不能为空");
			tvErrorPrompt.setVisibility(View.VISIBLE);
			return;
		}
		if (!checkEmail(email)) {
			return;
		}
		if (!agreementChecked) {
			tvErrorPrompt.setVisibility(View.VISIBLE);
			tvErrorPrompt.setText("请勾选《装修帮网络服务使用协议》");
			return;
		}

		// The array order (avatar, name, city, fee code, company, email) must match the indexes 0
		// to 5 that submitRegistration reads.
		tvErrorPrompt.setVisibility(View.GONE);
		submitRegistration(new String[] { userLogoUrl, designerName, city,
				shejishoufei, companyName, email });
	}

	/**
	 * An empty value sets 请上传头像 for 头像, 请选择 plus the label for 服务区域, and 请输入 plus the label
	 * otherwise; the literal text 每平米的收费标准 is rejected as if unfilled.
	 */
	private boolean checkNotEmpty(String str, String typeText) {
		// 头像 姓名 服务区域
		boolean noFillin = true;
		if (StringUtils.isNullOrEmpty(str)) {
			if ("头像".equals(typeText)) {
				tvErrorPrompt.setText("请上传头像");
			} else if ("服务区域".equals(typeText)) {
				tvErrorPrompt.setText("请选择" + typeText);
			} else {
				tvErrorPrompt.setText("请输入" + typeText);
			}

			tvErrorPrompt.setVisibility(View.VISIBLE);
			noFillin = false;
		} else if (!StringUtils.isNullOrEmpty(str)) {
			// 不为空
			if("每平米的收费标准".equals(str)){
				
				tvErrorPrompt.setText("请输入   " + typeText);
				tvErrorPrompt.setVisibility(View.VISIBLE);
				noFillin = false;
			}
		}
		return noFillin;
	}

	/**
	 * 长度校验（姓名另校验特殊字符和空格）
	 * 
	 * @param str
	 *            要校验的字符串
	 * @param typeText
	 *            EditeText的hint
	 * @param minLength
	 *            允许的最小长度
	 * @param maxLength
	 *            允许的最大长度
	 * @return
	 */
	private boolean checkLength(String str, String typeText, int minLength, int maxLength) {
		boolean isMatch = false;
		if ("姓名".equals(typeText)) {
			if (StringUtils.isNormalText(str) && !str.contains(" ")) {
				// 不含有特殊字符
			} else {
				tvErrorPrompt.setVisibility(View.VISIBLE);
				tvErrorPrompt.setText("姓名不能含有空格和特殊字符");
				return isMatch;
			}
		}

		if (StringUtils.getCharLength(str) >= minLength
				&& StringUtils.getCharLength(str) <= maxLength) {
			isMatch = true;
		} else {
			tvErrorPrompt.setVisibility(View.VISIBLE);
			if ("姓名".equals(typeText)) {
				if (StringUtils.isNormalText(str) && !str.contains(" ")) {
					tvErrorPrompt.setText("姓名请输入2-6字");
				} else {
					tvErrorPrompt.setText("姓名不能含有空格和特殊字符");
				}
			} else
				tvErrorPrompt.setText(typeText + "不超过" + maxLength + "个字符");
		}
		return isMatch;
	}

	/**
	 * str1 picks the prompt text (1 password, 2 username); both bounds are inclusive, so a length
	 * equal to minLength or maxLength passes.
	 */
	private boolean checkLengthByType(String str, int str1,  int minLength,
			int maxLength) {
		boolean isMatch = false;
		if (StringUtils.getCharLength(str) < minLength) {
			showLengthPrompt(str1);
			tvErrorPrompt.setVisibility(View.VISIBLE);
		} else if (StringUtils.getCharLength(str) > maxLength) {
			showLengthPrompt(str1);
			tvErrorPrompt.setVisibility(View.VISIBLE);
		} else {
			isMatch = true;
		}
		return isMatch;
	}

	/**
	 * Codes other than 1 and 2 leave the earlier prompt text in place, while the caller still
	 * makes it visible.
	 */
	private void showLengthPrompt(int str1) {
		switch (str1) {
		case 1:// 密码
			tvErrorPrompt.setText("密码需要6-16位字符");
			break;
		case 2:// 用户名
			tvErrorPrompt.setText("用户名需要4-20位字符");
			break;
		default:
			break;
		}
	}

	/**
	 * 特殊字符和空格的校验
	 * 
	 * @param str
	 *            要校验的字符串
	 * @param typeText
	 *            提示中使用的字段名
	 * @return
	 */
	private boolean checkNoSpecialChars(String str, String typeText) {
		boolean noSpecial = false;// true-不包含特殊字符和空格

		if (!StringUtils.isNormalText(str)) {
			tvErrorPrompt.setText(typeText + "不包含特殊字符和空格");
			tvErrorPrompt.setVisibility(View.VISIBLE);
		} else if (str.contains(" ")) {
			tvErrorPrompt.setText(typeText + "不能有空格");
			tvErrorPrompt.setVisibility(View.VISIBLE);
		} else {
			noSpecial = true;
		}
		return noSpecial;
	}

	/**
	 * For usernames, the all-digits test comes first. Example: "12345" gets 用户名不能全是数字 even though
	 * it also passes isNormalText.
	 */
	private boolean checkTextByType(String str, int textCase) {
		boolean noSpecial = true;// true-不包含特殊字符和空格
		switch (textCase) {
		case 1:// 密码
			if (!StringUtils.isNormalText(str) || str.contains(" ")) {

				tvErrorPrompt.setText("密码不含特殊字符或空格");
				tvErrorPrompt.setVisibility(View.VISIBLE);
				noSpecial = false;
			}
			break;
		case 2:// 用户名
			if (str.matches("[0-9]+")) {

				tvErrorPrompt.setText("用户名不能全是数字");
				tvErrorPrompt.setVisibility(View.VISIBLE);
				noSpecial = false;
			} else if (!StringUtils.isNormalText(str) || str.contains(" ")) {
				tvErrorPrompt.setText("用户名为中英文、数字、下划线");
				tvErrorPrompt.setVisibility(View.VISIBLE);
				noSpecial = false;
			}
			break;
		default:
			break;
		}
		return noSpecial;
	}

	/**
	 * 进行公司名合法性校验(中文和英文)
	 * 
	 * @param str
	 */
	private boolean checkCompanyName(String str) {
		if (!StringUtils.isNormalText(str)) {
			tvErrorPrompt.setText("公司名格式错误");
			tvErrorPrompt.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/**
	 * 邮箱合法性校验
	 * 
	 * @param str
	 */
	private boolean checkEmail(String str) {
		boolean isLegal = false;
		if (!StringUtils.isEmail(str)) {
			tvErrorPrompt.setText("邮箱格式错误");
			tvErrorPrompt.setVisibility(View.VISIBLE);
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	/**
	 * A new task is made on every call, since an AsyncTask instance can be executed only once.
	 */
	private void uploadAvatar() {
		AvatarUploadTask task = new AvatarUploadTask();
		task.execute(new Void[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getWindow().getDecorView().invalidate();
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			Uri uri = Uri.fromFile(imageFile);
			ImageFileUtils.startCrop(uri, this);
		} else if (requestCode == 102
				&& data != null) {
			ImageFileUtils.startCrop(data.getData(), this);
		} else if (requestCode == 106) {
			if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils2.showToast(mContext, "取消上传");
			} else {
				// A fresh file is passed with the crop result to getCropResultPath, and its Uri is
				// stored in pictureInfo alongside the returned path.
				imageFile = ImageFileUtils.createImageFile();
				imagePath = ImageFileUtils.getCropResultPath(data, imageFile);
				pictureInfo = new PictureImageInfo();
				pictureInfo.ImagePath = imagePath;
				pictureInfo.Type = pictureType;
				pictureInfo.uri = Uri.fromFile(imageFile);
				// Only a path that isValidImage accepts starts the upload; otherwise the returned
				// string itself is shown as the toast.
				if (ImageFileUtils.isValidImage(imagePath)) {
					uploadAvatar();
				} else {
					ToastUtils2.showToast(mContext, imagePath);
				}
			}
		} else if (requestCode == REQUEST_CODE_CITY
				&& resultCode != Activity.RESULT_CANCELED) {
			String name = data.getStringExtra("cityname");
			String districtName = data.getStringExtra("districtname");
			tvCity.setText(name);
			tvDistrict.setText(districtName);
		}
	}

	private void openCityPicker() {
		Intent intent = new Intent(this, ChangeCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CITY);
	}

	/**
	 * The six form values go in by index alongside the intent-supplied identifiers and a fixed
	 * SourceType of "12"; messagename names the request.
	 */
	private void submitRegistration(String[] strings) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "RegisterDesignerNew");
		map.put("logo", strings[0]); // 头像
		map.put("RealName", strings[1]); // 姓名
		map.put("CityName", strings[2]); // 服务区域
		map.put("chargeType", strings[3]);
		map.put("CompanyName", strings[4]); // 公司名称
		map.put("Email", strings[5]); // 邮箱
		map.put("Mobile", phoneNumber);
		map.put("solvivoName", solvivoName);
		map.put("SolvivoId", solvivoId);
		map.put("SourceType", "12");
		AfinalHttpApi.getInstance().sendRequestWithInterface(map,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
					}

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						// The dialog is dismissed only while the activity is not finishing.
						if (!isFinishing()) {
							mProgressDialog.dismiss();
						}
						if (s != null) {
							try {
								ResultMessage bean = JsonParser2.fromJson(s,
										ResultMessage.class);
								if (bean != null) {
									// Result "1" schedules login through mHandler after 2000 ms;
									// any other result shows the server message, or 请求失败 when that
									// is empty.
									if (bean.result.equals("1")) {
										mHandler.sendEmptyMessageDelayed(1, 2000);
										return;
									}
									ToastUtils2.showToast(mContext,
											!StringUtils.isNullOrEmpty(bean.message) ? bean.message : "请求失败");
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reached on a null body, a null parse result or a parse exception, all
						// ending in the same toast.
						ToastUtils2.showToast(mContext, "请求失败");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (!isFinishing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "请求失败");
					}
				}, true);
	}

	/**
	 * Builds the same request map as submitRegistration but sends it through
	 * ImageUploader.requestQueryResult with "loginmsg" and UserInfo. Any exception yields null,
	 * which onPostExecute reports as a timeout.
	 */
	private class SubmitRegistrationTask extends
			AsyncTask<String, Void, Object> {
		Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			return requestRegistration(params);
		}

		protected Object requestRegistration(String... param) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "RegisterDesignerNew");
			map.put("logo", param[0]); // 头像
			map.put("RealName", param[1]); // 姓名
			map.put("CityName", param[2]); // 服务区域
			map.put("chargeType", param[3]);
			map.put("CompanyName", param[4]); // 公司名称
			map.put("Email", param[5]); // 邮箱
			map.put("Mobile", phoneNumber);
			map.put("solvivoName", solvivoName);
			map.put("SolvivoId", solvivoId);
			map.put("SourceType", "12");

			QueryResult<UserInfo> result = null;
			try {
				result = ImageUploader.requestQueryResult(map,
						"loginmsg", UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (null != result) {
				@SuppressWarnings("unchecked")
				QueryResult<UserInfo> qr = (QueryResult<UserInfo>) result;
				// Login is scheduled only when the result is "1" and the first UserInfo has a
				// soufunid that is neither empty nor "0"; in that case the city name is stored in
				// CityHolder first.
				if ((!StringUtils.isNullOrEmpty(qr.result) && "1".equals(qr.result))) {
					UserInfo u = qr.getList().get(0);
					if (null != u) {
						if (!StringUtils.isNullOrEmpty(u.soufunid)
								&& !"0".equals(u.soufunid)) {
							CityHolder.cityName = u.cityname;
							mHandler.sendEmptyMessageDelayed(1, 2000);
						}
					}
				} else {
					ToastUtils2.showToast(mContext, qr.mesage);
				}
			} else {
				ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * Message 1 triggers login; every message, including 1, is then passed to the superclass.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				login();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Logs in with the app's stored user name and the password encoded by PasswordUtils. The log
	 * copy drops userpwd, so the debug line shows every parameter except the password.
	 */
	private void login() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("logintype", "2");
		map.put("username", mApp.getUserInfo2().soufunname);
		map.put("userpwd", PasswordUtils.encodePassword(mApp.getUserInfo2().soufunname, mApp.getUserInfo2().password));
		// 日志中不输出密码
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("userpwd");
		LogUtils.debug("str", "登陆" + StringUtils.mapToString(logMap));
		final Dialog mProcessDialog = ToastUtils2.showLoadingDialog(mContext, "正在登录...");
		mHttpApi.sendRequestWithInterface(
				paramFactory("v4.5", true, "EBSLogin", map, false),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						mProcessDialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						mProcessDialog.dismiss();
						if (StringUtils.isNullOrEmpty(t)) {
							ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
						} else {
							try {
								UserInfo u = JsonParser2.parse(t,
										UserInfo.class);
								// When issuccess is "0" nothing follows except closing the dialog.
								// Otherwise an empty or non-negative ebs_type saves the login and
								// opens MainActivity, and a negative one opens
								// SelectIdentityActivity with ishas4s set to "-1".
								if (!u.issuccess.equals("0")) {
									if (StringUtils.isNullOrEmpty(u.ebs_type)
											|| Integer.parseInt(u.ebs_type) >= 0) {// 登陆成功
										u.knowcurrent = 0;
										u.realname = u.ebs_realname;
										u.cityname = u.ebs_cityname;
										// The response carries no password, so the stored one is
										// copied onto the new user object before it is saved and
										// set as current.
										u.password = mApp.getUserInfo2().password;
										mApp.getAccountManager().saveLoginInfo(u.soufunname,
												u.password, true);
										mApp.setUserInfo(u);
										CityHolder.cityName = u.cityname;
										startActivity(new Intent(mContext,
												MainActivity.class));
										finish();
									} else {
										u.knowcurrent = -1;
										u.password = mApp.getUserInfo2().password;
										mApp.setUserInfo(u);
										Intent mIntent = new Intent(mContext,
												SelectIdentityActivity.class);
										mIntent.putExtra("soufunid",
												u.soufunid);
										mIntent.putExtra("soufunname",
												u.soufunname);
										mIntent.putExtra("phonenumber",
												u.soufunmobile);
										mIntent.putExtra("ishas4s", "-1");
										startActivity(mIntent);
										finish();
									}
								}
							} catch (Exception e) {
								ToastUtils2.showToast(mContext,
										"网络出现问题！请重新登录");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mProcessDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
					}
				}, true);
	}

	/**
	 * Uploads the cropped image off the main thread, then on the main thread stores the URL and
	 * shows the image in ivFace.
	 */
	private class AvatarUploadTask extends AsyncTask {

		Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在上传头像...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		protected String uploadImage(Void... params) {

			String url = ImageUploader
					.upload(pictureInfo.ImagePath);
			LogUtils.info("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.info("message", "图片url：" + url);
			// avatarUrl is set on the main thread in onUploadResult, only after a success.
			return url;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// uploadAvatar passes a Void[] array, so this cast holds at run time.
			return uploadImage((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((String) result);
		}

		protected void onUploadResult(String result) {
			progressDialog.dismiss();
			// A null or empty URL counts as failure and leaves avatarUrl unchanged, so an earlier
			// successful upload stays in effect.
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils2.showToast(mContext, "上传失败");
			} else {
				final Dialog mDialog = ToastUtils2.showLoadingDialog(mContext, "上传成功，正在处理...");
				// avatarUrl is set before the image loads, so it stays set even if loading the
				// preview fails.
				avatarUrl = result;
				ImageLoader2.getInstance().loadBitmap(mContext, result,
						new SimpleTarget<Bitmap>() {

							@Override
							public void onLoadStarted(Drawable placeholder) {
								super.onLoadStarted(placeholder);
							}

							@Override
							public void onResourceReady(
									Bitmap resource,
									GlideAnimation<? super Bitmap> glideAnimation) {
								// The second dialog closes on either ready or failure, so it never
								// outlives the load.
								if (mDialog != null) {
									mDialog.dismiss();
								}
								ivFace.setImageBitmap(resource);
							}

							@Override
							public void onLoadFailed(Exception e,
									Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}
						});
			}
		}
	}

}
