/*
 * Collects a designer registration form (avatar, name, service city and district, design fee band,
 * company, email and agreement checkbox), checks it, and posts it in the background; after a
 * successful registration it logs in and opens the next screen according to the account type. The
 * avatar is taken with the camera or picked from the gallery, then cropped, then uploaded, and the
 * uploaded URL becomes logoUrl. Submitting runs onClick, then validateAndSubmit, then
 * RegisterTask; a MSG_LOGIN message delayed by 2000 ms then triggers login. Every check writes its
 * error into the single promptText line.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.home.R;
import com.solvivo.jc.activity.ProtocalActivity;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.CipherUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class ImproveRegistrationActivity extends BaseActivity {
	public static final int MSG_LOGIN = 1;
	public static final int MSG_RETRY = 2;
	private static final String TAG = "ImproveRegistrationActivity";

	/**
	 * All views are bound in initViews, which onCreate runs before setListeners and before any
	 * setText call, so none of these fields is read while still null.
	 */
	private LinearLayout backLayout, areaLayout, commitLayout, designerInfoLayout, feeLayout;
	private RelativeLayout designerFaceUploadLayout;
	private ImageView designerFaceView;
	/**
	 * promptText is the one shared error line: each failing check overwrites its text and makes it
	 * visible, and only a fully passing submit hides it again.
	 */
	private TextView backText, phoneNumberText, companyNameText, promptText, protocolText, cityText, districtText,feeText;
	private EditText designerNameEdit, companyNameEdit, emailEdit,usernameEdit,passwordEdit;
	

	private ImageView protocolIndicator;
	/**
	 * Starts as agreed, so the first tap on the indicator switches it to unselected;
	 * validateAndSubmit refuses to register while this is false.
	 */
	private boolean protocolAgreed = true;

	private CityDao cityDao;
	private DistrictDao districtDao;
	/**
	 * Stays null unless the "phonenumber" extra is non-empty; it is sent as the Mobile field of
	 * the registration request.
	 */
	private String phoneNumber;

	/**
	 * Read from the "soufunname" extra and forwarded as-is in the registration request.
	 */
	private String solvivoName;

	/**
	 * Read from the "soufunid" extra and forwarded as SolvivoId in the registration request.
	 */
	private String solvivoId;

	// 上传成功后的头像地址
	private String logoUrl;

	/**
	 * The shared image loader instance, used to show the uploaded avatar from its URL.
	 */
	private ImageLoader imageLoader;

	/**
	 * Built in onActivityResult from the crop result just before the upload; UploadImageTask reads
	 * its ImagePath on the background thread.
	 */
	private PictureImageInfo pictureInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.improve_registration_layout);
		initViews();
		// The phone number is taken only when the extra holds text, so an empty extra leaves
		// phoneNumber null.
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("phonenumber"))) {
			phoneNumber = getIntent().getStringExtra("phonenumber");
		}
		solvivoName = getIntent().getStringExtra("soufunname");
		solvivoId = getIntent().getStringExtra("soufunid");
		initData();
		// Pre-fills the city from the current user, so isFormEmpty treats the form as changed
		// whenever that city name is not empty.
		cityText.setText(mApp.getUserInfo().cityname);
		setListeners();
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-个人中心页");
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_improve_regist_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_back);
		designerInfoLayout = (LinearLayout) findViewById(R.id.ll_designer_info);
		designerFaceUploadLayout = (RelativeLayout) findViewById(R.id.rl_designer_face_upload);
		designerFaceView = (ImageView) findViewById(R.id.iv_designer_face);
		phoneNumberText = (TextView) findViewById(R.id.tv_phonenumber_improve_regist);
		companyNameText = (TextView) findViewById(R.id.tv_companyname_improve_regist);
		promptText =(TextView) findViewById(R.id.tv_null_username_prompt);
		usernameEdit=(EditText) findViewById(R.id.et_improve_username);
		passwordEdit=(EditText) findViewById(R.id.et_improve_password);
		designerNameEdit = (EditText) findViewById(R.id.et_improve_designername);
		cityText = (TextView) findViewById(R.id.tv_improve_city);
		districtText = (TextView) findViewById(R.id.tv_improve_district);
		companyNameEdit = (EditText) findViewById(R.id.et_improve_companyname);
		emailEdit = (EditText) findViewById(R.id.et_improve_email);
		protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator);
		protocolText = (TextView) findViewById(R.id.tv_protocal);
		commitLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_commit);
		areaLayout = (LinearLayout) findViewById(R.id.ll_select_area);
		feeLayout = (LinearLayout) findViewById(R.id.ll_select_getmoney);
		feeText = (TextView) findViewById(R.id.tv_improve_getmoney);
		imageLoader = ImageLoader.getInstance();
	}

	private void initData() {
	}

	/**
	 * 设置点击等事件
	 */
	private void setListeners() {
		backLayout.setOnClickListener(this);
		designerFaceUploadLayout.setOnClickListener(this);
		protocolIndicator.setOnClickListener(this);
		commitLayout.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		feeLayout.setOnClickListener(this);
		// Filters the name as the user types; see afterTextChanged for which characters survive.
		designerNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each character must be a CJK ideograph in the range U+4E00 to U+9FA5, an ASCII
				// letter, a digit or an apostrophe. At the first character that fails, everything
				// from it to the end is deleted, not just that character. For example, "ab c"
				// becomes "ab" and shows the prompt. The delete fires this watcher again, and that
				// pass finds only allowed characters. The prompt is never hidden here.
				if(s.length()>0){
					int length = s.length();
					int end=length-1;
					// end + 1 equals length, so the loop visits every character once.
					for(int i=0;i<end+1;i++){
						char temp=s.charAt(i);
						if(Character.toString(temp).matches("^[\u4e00-\u9fa5]+$")||Character.toString(temp).matches("^[a-zA-Z]+$")||Character.toString(temp).matches("^[0-9]+$")||Character.toString(temp).matches("^[']+$")){
							continue;
						}else{
							s.delete(i,end+1);
							promptText.setText("姓名不能含有空格和特殊字符");
							promptText.setVisibility(View.VISIBLE);
							return;
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch below only adds this screen's own
		// actions.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_improve_regist_back:
			// Leaves at once when every tracked field is empty; otherwise asks before throwing
			// away the input.
			if (isFormEmpty())
				finish();
			else
				showDiscardDialog();
			break;

		case R.id.iv_protocal_indicator:
			toggleProtocol();
			break;

		case R.id.tv_protocal:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击", "装修帮网络服务协议");
			Intent intent = new Intent(ImproveRegistrationActivity.this,
					ProtocalActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_designer_face_upload:
			showPhotoDialog();
			break;

		case R.id.ll_select_area:
			selectCity();
			break;
			
		case R.id.ll_improve_regist_commit:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击", "确认");
	
			String usernamee = usernameEdit.getText().toString().trim();
			String passwordd = passwordEdit.getText().toString();
			String designerName = designerNameEdit.getText().toString().trim();
			String city = cityText.getText().toString().trim();
			String district = districtText.getText().toString().trim();
			String companyName = companyNameEdit.getText().toString().trim();
			String email = emailEdit.getText().toString().trim();
			String shejishoufei = feeText.getText().toString().trim();
			// logoUrl is passed even when no upload has succeeded, so a null value is reported by
			// the avatar check. Only these six values reach the request.
			validateAndSubmit(logoUrl, designerName, city,shejishoufei, companyName, email);
			break;
		case R.id.ll_select_getmoney:
			// These labels must match, character for character, the strings that validateAndSubmit
			// maps to fee codes 1 to 5; a label changed here alone would be sent unmapped.
			String[] choice=new String[] {  
	                "0-50元/平米",  
	                "51-100元/平米",  
	                "101-200元/平米",  
	                "201-300元/平米",  
	                "300元/平米以上",  
	            };  
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(choice,  
	              new DialogInterface.OnClickListener() {  
	                  public void onClick(DialogInterface dialog, int which) {  
	                      photoFile = ImageFileUtils.createImageFile();
	                      // which is the tapped row index into choice, so row 0 writes the first
	                      // label.
	                      switch (which) {  
	                      case 0:  
	                          feeText.setText("0-50元/平米");  
	                          break;  
	                      case 1:  
	                    	  feeText.setText("51-100元/平米");
	                          break;  
	                      case 2:  
	                    	  feeText.setText("101-200元/平米");  
	                          break;  
	                      case 3: 
	                    	  feeText.setText("201-300元/平米");  
	                          break;  
	                      case 4: 
	                    	  feeText.setText("300元/平米以上");  
	                          break;  
	                      default:  
	                          break;  
	                      }  
	                         
	                  }  
	              });  
			AlertDialog alert = builder.create();
			alert.show();
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is always consumed (true) so that it follows the same empty-or-ask rule as
		// the on-screen back button and never reaches the default back handling.
		case KeyEvent.KEYCODE_BACK:
			if (isFormEmpty())
				finish();
			else
				showDiscardDialog();
			return true;

		default:
			break;
		}
		// Other key events are passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "Yes" dismisses the dialog and finishes the activity; "No" only dismisses it and keeps the
	 * form as it is.
	 */
	private void showDiscardDialog() {
		new CustomDialog.CustomDialogBuilder(this).setTitle("提示").setMessage("是否放弃本次修改")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 检测表单是否为空，除了协议以外
	 */
	private boolean isFormEmpty() {
		// True only when all six values are empty, so a single filled field is enough to trigger
		// the discard dialog. The agreement state, username, password and district are not part of
		// the test.
		String designerName = designerNameEdit.getText().toString().trim();
		 String city = cityText.getText().toString().trim();
		 String companyName = companyNameEdit.getText().toString().trim();
		 String email = emailEdit.getText().toString().trim();
		 String shejishoufei = feeText.getText().toString().trim();

		boolean isEmpty = StringUtils.isNullOrEmpty(designerName)
				&& StringUtils.isNullOrEmpty(city) 
				&& StringUtils.isNullOrEmpty(companyName)
				&& StringUtils.isNullOrEmpty(email)
				&& StringUtils.isNullOrEmpty(shejishoufei)
				&& StringUtils.isNullOrEmpty(logoUrl);
		return isEmpty;
	}

	private void showPhotoDialog() {
		// Row 0 launches the camera with request code 101 and row 1 launches the gallery with
		// request code 102; onActivityResult matches on these two codes. Row 2 falls to default
		// and does nothing.
		String[] choice=new String[] { "拍照上传", "手机相册", "取消" };  
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(choice,  
              new DialogInterface.OnClickListener() {  
                  public void onClick(DialogInterface dialog, int which) {  
                      // A new target file is made on every tap, including the gallery and cancel
                      // rows. A null file means external storage cannot be used, and the camera is
                      // then not launched.
                      photoFile = ImageFileUtils.createImageFile();
                      switch (which) {  
                      case 0:  
                          if (photoFile == null) {  
                              ToastUtils.showToast(mContext, "sd卡不可用");  
                          } else {  
                              // The camera writes into photoFile, and onActivityResult later reads
                              // that same field, so it must not be replaced before the result
                              // comes back.
                              Intent intent = CameraIntentUtils.getCameraIntent(photoFile);  
                              startActivityForResult(intent, 101);  
                          }  
                          // 照相
                          break;  
                      case 1:  
                          Intent i = new Intent(Intent.ACTION_PICK,  
                                  android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
                          i.setType("image/*");  
                          startActivityForResult(i, 102);  
                          // 从相册
                          break;  
                      default:  
                          break;  
                      }  
                         
                  }  
              });  
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void toggleProtocol() {
		// Flips the flag and swaps the indicator image, so the picture always shows the current
		// agreement state.
		if (protocolAgreed) {
			protocolIndicator
					.setImageResource(R.drawable.indicator_unselected);
			protocolAgreed = false;
		} else {
			protocolIndicator.setImageResource(R.drawable.indicator_selected);
			protocolAgreed = true;
		}
	}

	private void validateAndSubmit(String userLogoUrl,
			String designerName, String city, String shejishoufei, String companyName, String email) {
			// The checks run in a fixed order, and the first failure writes promptText and stops.
			// The order is avatar, name and service area present; fee chosen; fee label mapped;
			// name 4 to 12 and company up to 30 by getCharLength; company present; email up to 30,
			// present and well-formed; agreement ticked. Only when all of them pass is the prompt
			// hidden and RegisterTask started.
			if ( checkRequired(userLogoUrl,"头像")
			&&  checkRequired(designerName,"姓名")
			&&  checkRequired(city,"服务区域" ) ){
			if(shejishoufei.equals("")){
				promptText.setText("请选择设计收费标准 ");
				promptText.setVisibility(View.VISIBLE);
			}else{
				// Maps the label shown in the dialog to the code the server gets. For example,
				// "101-200元/平米" becomes "3". Text that matches no label is sent unchanged.
				if(shejishoufei.equals("0-50元/平米")){
					shejishoufei="1";
				}else if(shejishoufei.equals("51-100元/平米")){
					shejishoufei="2";
				}else if(shejishoufei.equals("101-200元/平米")){
					shejishoufei="3";
				}else if(shejishoufei.equals("201-300元/平米")){
					shejishoufei="4";
				}else if(shejishoufei.equals("300元/平米以上")){
					shejishoufei="5";
				}
				// A min of 0 means only the maximum can fail here, so the emptiness of company and
				// email is reported by the separate checks that follow.
				if(checkLength(designerName,"姓名",4,12)
						&& checkLength(companyName, "公司名称", 0, 30)){
					if(StringUtils.isNullOrEmpty(companyName)){
						promptText.setText("请输入公司名称");
						promptText.setVisibility(View.VISIBLE);
					}else{
						if(checkLength(email, "邮箱", 0, 30)){
							if(StringUtils.isNullOrEmpty(email)){
								promptText.setText("邮箱不能为空");
								promptText.setVisibility(View.VISIBLE);
							}else{
								if(checkEmail(email)){
									if(! protocolAgreed) {
										promptText.setVisibility(View.VISIBLE);
										promptText.setText("请勾选《装修帮网络服务使用协议》");
									}
									 else{
										 promptText.setVisibility(View.GONE);
										// The argument order (logo, name, city, fee code, company,
										// email) is the order in which postRegister reads
										// params[0] to params[5].
										new RegisterTask().execute(userLogoUrl,designerName,city,shejishoufei,companyName,email);
									 }
								}
							}
						}
					}
				}
			}
			}
	}


	/**
	 * Returns false and writes a prompt when the input is null or empty. The verb depends on the
	 * field: "upload" for the avatar, "select" for the service area, "input" for everything else.
	 * The literal placeholder "每平米的收费标准" is also rejected as if it were empty.
	 */
	private boolean checkRequired(String input,String textCase) {
		boolean callFlag=false;
		if (StringUtils.isNullOrEmpty(input)) {
			if ("头像".equals(textCase)) {
				promptText.setText("请上传" + textCase);
			} else if("服务区域".equals(textCase)){
				promptText.setText("请选择" + textCase);
			}else{
				promptText.setText("请输入" + textCase);
			}
			promptText.setVisibility(View.VISIBLE);
			return callFlag;
		}else if(!StringUtils.isNullOrEmpty(input) && "每平米的收费标准".equals(input)) {
			promptText.setText("请输入" +"   "+ textCase);
			promptText.setVisibility(View.VISIBLE);
			return callFlag;
		}else {
			callFlag = true;
			return callFlag;
		}
	}

	/**
	 * 验证昵称和公司名等
	 */
	private boolean checkLength(String input, String textCase, int min, int max) {
		boolean callFlag = false;
		// 如果是昵称，注意匹配方式
		if ("姓名".equals(textCase) && (!StringUtils.isNormalText(input) || input.contains(" "))) {
			promptText.setVisibility(View.VISIBLE);
			promptText.setText("姓名不能含有空格和特殊字符");
		} else {
			if (StringUtils.getCharLength(input) < min) {
			} else if (StringUtils.getCharLength(input) > max) {
			} else {
				callFlag = true;
				return callFlag;
			}

			promptText.setVisibility(View.VISIBLE);
			if ("姓名".equals(textCase)) {
				if (!StringUtils.isNormalText(input)|| input.contains(" ")) {
					promptText.setText("姓名不能含有空格和特殊字符");
				} else {
					promptText.setText("姓名请输入2-6字");
				}
			} else {
				promptText.setText(textCase + "不超过" + max + "个字符");
			}
		}
		return callFlag;
	}

	/**
	 * Same inclusive [min, max] test as checkLength, but the message comes from a numeric type
	 * through showLengthError. The prompt is made visible even when the type has no message.
	 */
	private boolean checkLengthByType(String input, int textCaseType, int min,
			int max) {
		boolean callFlag = false;
		if (StringUtils.getCharLength(input) < min) {
			showLengthError(textCaseType);
			promptText.setVisibility(View.VISIBLE);
		} else if (StringUtils.getCharLength(input) > max) {
			showLengthError(textCaseType);
			promptText.setVisibility(View.VISIBLE);
		} else {
			callFlag = true;
			return callFlag;
		}

		return callFlag;
	}

	/**
	 * Type 1 sets the password length message and type 2 the username message; any other type
	 * leaves the current prompt text in place.
	 */
	private void showLengthError(int textCaseType) {
		switch (textCaseType) {
		case 1:
			promptText.setText("密码需要6-16位字符");
			break;
		case 2:
			promptText.setText("用户名需要4-20位字符");
			break;
		default:
			break;
		}
	}

	/**
	 * 验证名称格式，不能含特殊字符和空格
	 */
	private boolean checkNameFormat(String username, String typeText) {
		boolean callFlag = false;
		if (!StringUtils.isNormalText(username)) {
			promptText.setText(typeText + "不包含特殊字符和空格");
			promptText.setVisibility(View.VISIBLE);
		} else if(username.contains(" ")){
			promptText.setText(typeText + "不能有空格");
			promptText.setVisibility(View.VISIBLE);
		}else{
			callFlag = true;
		}
		return callFlag;
	}

	/**
	 * 按类型验证密码或用户名的格式
	 */
	private boolean checkFormatByType(String text, int textCaseInt) {
		boolean callFlag = true;
		switch (textCaseInt) {
		case 1:// 密码
			if (!StringUtils.isNormalText(text) || text.contains(" ")) {
				promptText.setText("密码不含特殊字符或空格");
				promptText.setVisibility(View.VISIBLE);
				callFlag = false;
			}
			break;

		case 2:// 用户名
			if (text.matches("[0-9]+")) {
				promptText.setText("用户名不能全是数字");
				promptText.setVisibility(View.VISIBLE);
				callFlag = false;
			} else if (!StringUtils.isNormalText(text)|| text.contains(" ")) {
				promptText.setText("用户名为中英文、数字、下划线");
				promptText.setVisibility(View.VISIBLE);
				callFlag = false;
			}
			break;
		}

		return callFlag;

	}



	/**
	 * 验证公司名称
	 */
	private boolean checkCompanyName(String companyName) {
		boolean callFlag = true;
		// Writes the format prompt when StringUtils.isNormalText rejects the company name.
		if (!StringUtils.isNormalText(companyName)) {
			promptText.setText("公司名格式错误");
			promptText.setVisibility(View.VISIBLE);
		}
		return callFlag;
	}

	/**
	 * 校验邮箱格式
	 */
	private boolean checkEmail(String email) {
		boolean callFlag = false;
		if (!StringUtils.isEmail(email)) {
			promptText.setText("邮箱格式错误");
			promptText.setVisibility(View.VISIBLE);
		} else {
			callFlag = true;
		}
		return callFlag;
	}

	/**
	 * A fresh task is made for each upload, because an AsyncTask instance can be executed only
	 * once.
	 */
	private void uploadLogo() {
		new UploadImageTask().execute();
	}

	/**
	 * 上传图片
	 */
	private class UploadImageTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog = ToastUtils
				.createProgressDialog(mContext, "正在上传头像...");

		@Override
		protected String doInBackground(Void... params) {
			/** 图片上传 */
			String url = com.solvivo.jc.net.ImageUploader.upload(pictureInfo.ImagePath);
			LogUtils.info("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.info("message", "图片url：" + url);
			// logoUrl is set on the main thread in showUploadResult, only after a success.
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			showUploadResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		/**
		 * Runs on the main thread through onPostExecute. On failure it only shows a toast, so
		 * logoUrl keeps any earlier uploaded URL. On success logoUrl is set before the image
		 * loads, so the form counts the avatar as present even if showing the image fails.
		 */
		protected void showUploadResult(String result) {
			progressDialog.dismiss();
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils.showToast(mContext, "上传失败");
			} else {
				// A second progress dialog covers the image download. Each of the failed, complete
				// and cancelled callbacks dismisses it, so it closes on every outcome.
				final Dialog mDialog = ToastUtils.createProgressDialog(
						mContext, "上传成功，正在处理...");
				mDialog.show();
				logoUrl = result;
				imageLoader.displayImage(result, designerFaceView,
						new ImageLoadingListener() {
							public void onLoadingStarted(String imageUri,
									View view) {
								designerFaceView
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}

							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								designerFaceView
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
								if (mDialog != null)
									mDialog.dismiss();
							}

							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								designerFaceView
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
								if (mDialog != null)
									mDialog.dismiss();
							}

							public void onLoadingCancelled(String imageUri,
									View view) {
								designerFaceView
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
								if (mDialog != null)
									mDialog.dismiss();
							}
						});
			}
		}
	}

	// 裁剪后的图片路径
	private String photoPath;
	// 图片类型
	private int pictureType;
	// 用来存放拍照后的图片文件地址
	private File photoFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws the window first, whichever request is being answered.
		getWindow().getDecorView().invalidate();

		// The camera returns no data here; the photo is the file that was handed to it, so the
		// crop starts from photoFile.
		if (requestCode == 101 && resultCode == RESULT_OK) {// 拍照上传的图片数据
			 Uri photoUri = Uri.fromFile(photoFile);
			ImageFileUtils.startCrop(photoUri, this);
		} else if (requestCode == 102 && data != null) {// 本地上传的图片数据
			final Uri resultUri = data.getData();
			ImageFileUtils.startCrop(resultUri, this);
		} else if (requestCode == 106) {
			if (resultCode == RESULT_CANCELED) {
				ToastUtils.showToast(mContext, "取消上传");
			} else {
				photoFile = ImageFileUtils.createImageFile();
				photoPath = ImageFileUtils.getCropResultPath(data, photoFile);
				pictureInfo = new PictureImageInfo();
				pictureInfo.ImagePath = photoPath;
				pictureInfo.Type = pictureType;
				pictureInfo.uri = Uri.fromFile(photoFile);

				// 调用上传图片方法
				if(ImageFileUtils.isValidImage(photoPath)){
					uploadLogo();	
				}else{
					ToastUtils.showToast(mContext, photoPath);	
				}
			}
		} else if (requestCode == REQUEST_CHANGE_CITY
				&& resultCode != RESULT_CANCELED) {
			String cityname = data.getStringExtra("cityname");
			String districtname =data.getStringExtra("districtname");
			cityText.setText(cityname);
			districtText.setText(districtname);
		}
	}

	/**
	 * Request code for the city picker, matched in onActivityResult.
	 */
	private int REQUEST_CHANGE_CITY = 400;


	private void selectCity() {
		Intent i = new Intent(ImproveRegistrationActivity.this,
				ChangeCityActivity.class);
		startActivityForResult(i, REQUEST_CHANGE_CITY);
	}

	/**
	 * Created while the activity is constructed on the main thread, so login runs on the main
	 * thread. Only MSG_LOGIN triggers an action; every message is then passed to the base handler.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN:
				login();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 登陆
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("logintype", "2");
		params.put("username", mApp.getUserInfo().soufunname);
		// The password is sent only in encrypted form, built from both the username and the
		// password.
		params.put("userpwd", CipherUtils.encryptCredentials(mApp.getUserInfo().soufunname, mApp.getUserInfo().password));
		// The debug log uses a copy without "userpwd", so the encrypted password never appears in
		// the log output.
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("userpwd");
		LogUtils.debug("str", "登陆" + StringUtils.mapToString(logParams));
		final Dialog mProcessDialog = ToastUtils.createProgressDialog(mContext, "正在登录...");
		// The progress dialog is shown in onStart and dismissed in both onSuccess and onFailure.
		httpClient.request(buildRequestUrl("3.7.0", true, "RetLoginEncrypt", params, false),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);
						mProcessDialog.dismiss();
						String str = (String) response;
						if (StringUtils.isNullOrEmpty(str)) {
							ToastUtils.showToast(mContext,
									"网络连接超时，请稍后再试！");
						} else {
							try {
								UserInfo info = JsonParser2.parse(str,
										UserInfo.class);
								// When issuccess is "0", none of the branches below runs and no
								// message is shown. A null issuccess, a parse failure or a
								// non-numeric type ends in the catch block below and its toast.
								if (!info.issuccess.equals("0")) {
									// The account kind comes from the signs of the two type
									// fields: both negative gives 0, both zero or more gives 3,
									// only ebs_type zero or more gives 1, and only is4s_type zero
									// or more gives 2. For example, ebs_type "-1" with is4s_type
									// "2" gives 2.
									int mySelected;
									if ((Integer.parseInt(info.ebs_type) < 0)
											&& (Integer.parseInt(info.is4s_type) < 0)) {
										mySelected = 0;
									} else if ((Integer.parseInt(info.ebs_type) >= 0)
											&& (Integer.parseInt(info.is4s_type) >= 0)) {
										mySelected = 3;
									} else if ((Integer.parseInt(info.ebs_type) >= 0)
											&& (Integer.parseInt(info.is4s_type) < 0)) {
										mySelected = 1;
									} else {
										mySelected = 2;
									}
									switch (mySelected) {
										// No role is set up yet. The response is stored with
										// knowcurrent -1 and the current password, and the user is
										// sent to SelectIdentityActivity with the ids, the mobile
										// number and "ishas4s" set to "-1".
										case 0:
											info.knowcurrent = -1;
											info.username = info.soufunname;
											info.password = mApp.getUserInfo().password;
											mApp.setUserInfo(info);
											Intent mIntent = new Intent(mContext,
													SelectIdentityActivity.class);
											mIntent.putExtra("soufunid",
													info.soufunid);
											mIntent.putExtra("soufunname",
													info.soufunname);
											mIntent.putExtra("phonenumber",
													info.soufunmobile);
											mIntent.putExtra("ishas4s", "-1");
											startActivity(mIntent);
											finish();
											break;
										// Cases 1 and 3 both use the ebs profile fields for logo,
										// real name and city, with knowcurrent 0.
										case 1:
										case 3:
											info.knowcurrent = 0;
											info.logo = info.ebs_logo;
											info.realname = info.ebs_realname;
											info.cityname = info.ebs_cityname;
											// Saves the response's username before the next line
											// overwrites it with soufunname. The password is read
											// from the app's user info before setUserInfo replaces
											// that object.
											mApp.getSettingManager().saveLoginInfo(info.username, mApp.getUserInfo().password,
													true);
											info.username = info.soufunname;
											info.password = mApp.getUserInfo().password;
											mApp.setUserInfo(info);
											AppSettings.cityName = info.cityname;
											startActivity(new Intent(mContext,
													MainActivity.class));
											// The chat service is started every time, while the
											// sync service is started only when it is not already
											// running.
											startService(new Intent(mContext,
													TelviVel_ChatService.class));
											if (!Utils.isServiceRunning(mContext,
													SynchImService.class.getName())) {
												startService(new Intent(mContext,
														SynchImService.class));
											}
											finish();
											break;
										// knowcurrent takes the numeric is4s_type, and the is4s
										// profile fields fill logo, real name and city. The rest
										// follows the same save, overwrite and start order as
										// cases 1 and 3.
										case 2:
											info.knowcurrent = Integer
													.parseInt(info.is4s_type);
											info.logo = info.is4s_logo;
											info.realname = info.is4s_realname;
											info.cityname = info.is4s_cityname;
											mApp.getSettingManager().saveLoginInfo(info.username, mApp.getUserInfo().password,
													true);
											info.username = info.soufunname;
											info.password = mApp.getUserInfo().password;
											mApp.setUserInfo(info);
											AppSettings.cityName = info.cityname;
											startActivity(new Intent(mContext,
													MainActivity.class));
											startService(new Intent(mContext,
													TelviVel_ChatService.class));
											if (!Utils.isServiceRunning(mContext,
													SynchImService.class.getName())) {
												startService(new Intent(mContext,
														SynchImService.class));
											}
											finish();
											break;
									}
								}
							} catch (Exception e) {
								ToastUtils
										.showToast(mContext,
												"网络出现问题！请重新登录");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mProcessDialog.dismiss();
						ToastUtils
								.showToast(mContext, "网络不稳定，请稍后再试！");
					}

					@Override
					public void onStart() {
						super.onStart();
						mProcessDialog.show();
					}
				}, true);
	}

	/**
	 * 注册
	 */
	private class RegisterTask extends AsyncTask<String, Void, Object> {
		Dialog progressDialog = ToastUtils.createProgressDialog(mContext,
				"正在提交...");

		@Override
		protected Object doInBackground(String... params) {
			return postRegister(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null result means postRegister threw or returned nothing, and it is reported as a
			// timeout.
			if (result != null) {
				QueryResult<UserInfo> qr = (QueryResult) result;
				// Success requires result "1" and a first user whose soufunid is neither empty nor
				// "0". The city is then stored and login is scheduled 2000 ms later through the
				// handler. Otherwise the server's message is shown in a toast.
				if (!StringUtils.isNullOrEmpty(qr.result) && "1".equals(qr.result)) {
					UserInfo info = qr.getList().get(0);
					if (info != null
							&& !StringUtils.isNullOrEmpty(info.soufunid)
							&& !"0".equals(info.soufunid)) {
						AppSettings.cityName = info.cityname;
						handler.sendEmptyMessageDelayed(MSG_LOGIN, 2000);
					}
				} else {
					ToastUtils.showToast(mContext, qr.mesage);
				}
			} else {
				ToastUtils
						.showToast(mContext, "网络连接超时，请稍后再试！");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		/**
		 * Mobile, solvivoName and SolvivoId come from the intent extras, and SourceType is fixed
		 * at "12". Any exception is printed and leaves the result null, which onPostExecute then
		 * reports as a timeout.
		 */
		protected Object postRegister(String[] params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "RegisterDesignerNew");
			map.put("logo", params[0]);
			map.put("RealName", params[1]);
			map.put("CityName", params[2]);
			map.put("chargeType", params[3]);
			map.put("CompanyName", params[4]);
			map.put("Email", params[5]);
			map.put("Mobile", phoneNumber);
			map.put("solvivoName", solvivoName);
			map.put("SolvivoId", solvivoId);
			map.put("SourceType", "12");
			QueryResult result = null;
			try {
				result = ApiClient.getQueryResult(map, "loginmsg", UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

}
