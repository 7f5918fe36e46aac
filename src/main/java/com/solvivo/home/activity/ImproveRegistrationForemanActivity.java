/*
 * Drives a foreman's profile-completion form. It collects name, service city and district, home
 * city and district, first working year, team size, ability text, representative works and an
 * avatar, then registers and logs the user in. The avatar goes from a camera or album pick through
 * cropping into UploadAvatarTask, whose result URL lands in logoUrl. Submitting runs
 * submitRegistration's checks, which report each problem through the single promptText line, then
 * RegisterTask posts the form. On success a Handler message sent two seconds later calls login,
 * which routes to identity selection or the main screen.
 */
package com.solvivo.home.activity;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.home.R;
import com.solvivo.jc.activity.ProtocalActivity;
import com.solvivo.jc.adapter.CategoryAdapter;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;
import com.solvivo.jc.db.SolvivoHomeProvinceDBOpenHelper;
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
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.jc.widget.YearPickerPopup;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 完善信息页面（工长）
 */
public class ImproveRegistrationForemanActivity extends BaseActivity implements CategoryAdapter.ItemSelectListener {

	/**
	 * Values stored in pictureSourceType and later copied into PictureImageInfo.Type;
	 * showPhotoChoice sets CAMERA_TYPE for the camera choice and ALBUM_TYPE for the album choice.
	 */
	public final static int CAMERA_TYPE = 1;
	public final static int ALBUM_TYPE = 2;

	private static final String TAG = "ImproveRegistrationForemanActivity";

	private TextView backText;// 返回
	private LinearLayout backLayout;
	private LinearLayout designerInfoLayout;
	private RelativeLayout faceUploadLayout;
	private ImageView faceImage;
	private TextView phoneNumberText;
	private TextView companyNameText;
	private TextView promptText;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText designerNameEdit;// 姓名
	private ImageLoader imageLoader;
	private LinearLayout anchorLayout;// 锚点，停放pop
	private NightMaskViewInSearchProducts nightMask;
	private int pictureSourceType;// 选择照片的来源类型：1拍照，2相册
	private YearPickerPopup yearPicker;// 年份选择器
	private PictureImageInfo pictureInfo;
	private EditText teamEdit;// 施工团队人数
	private EditText abilityEdit;// 施工能力
	private EditText worksEdit;// 代表作品
	private TextView workYearText;// 从业起始年
	private TextView wordCountText;// 字数计算
	private LinearLayout startTimeLayout;
	private TextView cityText;// 服务城市
	private TextView homeCityText;// 籍贯地址
	private TextView districtText;// 所属地区
	private TextView homeDistrictText;// 籍贯所属地区
	private ImageView protocolIndicator;
	private TextView protocolText;
	private LinearLayout commitLayout;
	private LinearLayout areaLayout,homeAreaLayout;
	private String phoneNumber;
	private String solvivoName;
	private String solvivoId;
	/**
	 * Set from the upload result in UploadAvatarTask; while it is empty, submission stops at the
	 * avatar prompt, and isFormEmpty counts it as input once set.
	 */
	private String logoUrl; // 头像URL
	/**
	 * A new file is created on each photo-choice click and again when the crop result arrives. The
	 * camera branch of onActivityResult reads this field as the capture target, so it must still
	 * hold the same file when request code 101 returns.
	 */
	private File photoFile; // 照片文件
	private String photoPath; // 照片路径
	private CityDao cityDao;
	private DistrictDao districtDao;
	private ProvinceDao provinceDao;

	/**
	 * Request codes for the two chooser activities; onActivityResult uses them to decide whether
	 * the returned cityname and districtname extras fill the service fields or the home fields.
	 */
	private int REQUEST_CITY = 400;
	private int REQUEST_HOME_CITY = 401;
	/**
	 * initViews fills this list from the current year down to 1990 inclusive, so index 0 is the
	 * current year and a current year of Y gives Y-1990+1 entries; onItemSelected indexes it with
	 * the picker position.
	 */
	private List<String> yearList = new ArrayList<String>();// 年份集合
	/**
	 * Starts true; toggleProtocol flips it together with the indicator image, and
	 * submitRegistration stops with a prompt while it is false.
	 */
	private boolean protocolAgreed = true;// 是否同意协议
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resize keeps the focused field visible above the keyboard, and the hidden state keeps
		// the keyboard closed when the page opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.improve_registration_foreman_layout);
		initViews();

		imageLoader = ImageLoader.getInstance();

		// These two extras are passed unchanged to RegisterTask as Mobile and SolvivoName;
		// solvivoId is read there directly from the field.
		phoneNumber = getIntent().getStringExtra("phonenumber"); // 获取绑定手机号
		solvivoName = getIntent().getStringExtra("soufunname"); // 获取绑定用户名
		solvivoId = getIntent().getStringExtra("soufunid");
		// The province table is seeded off the main thread, because loadProvinces may parse an
		// asset and insert every row.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadProvinces();// 省会信息
			}
		}).start();
		
		// Listeners are bound after initViews because they attach to the views and the year picker
		// created there.
		bindListeners();
		// Pre-fills the service city from the stored user info; the district text is left
		// untouched until a city is chosen in the chooser.
		cityText.setText(mApp.getUserInfo().cityname);//当前选择的城市
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" +LogUtils.versionName +"-个人中心页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onHeaderLeftClick() {
		super.onHeaderLeftClick();
		
	}
	
	/**
	 * Looks up every view once and builds the year picker with this activity as its selection
	 * listener, so onItemSelected receives the chosen position.
	 */
	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_improve_regist_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_back);
		designerInfoLayout = (LinearLayout) findViewById(R.id.ll_designer_info);
		faceUploadLayout = (RelativeLayout) findViewById(R.id.rl_designer_face_upload);
		faceImage = (ImageView) findViewById(R.id.iv_designer_face);

		phoneNumberText = (TextView) findViewById(R.id.tv_phonenumber_improve_regist);
		companyNameText = (TextView) findViewById(R.id.tv_companyname_improve_regist);
		promptText = (TextView) findViewById(R.id.tv_null_username_prompt);// 错误提示
		usernameEdit = (EditText) findViewById(R.id.et_improve_username);
		passwordEdit = (EditText) findViewById(R.id.et_improve_password);
		designerNameEdit = (EditText) findViewById(R.id.et_improve_designername);// 姓名
		workYearText = (TextView) findViewById(R.id.et_work_year);// 从业起始年
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_select_start_time);// 从业时间选择
		teamEdit = (EditText) findViewById(R.id.et_team);// 施工团队人数
		abilityEdit = (EditText) findViewById(R.id.et_work_ability);// 施工能力
		worksEdit = (EditText) findViewById(R.id.et_works);// 代表作品
		wordCountText=(TextView)findViewById(R.id.inputNum);
		cityText = (TextView) findViewById(R.id.tv_improve_city);// 服务城市
		districtText = (TextView) findViewById(R.id.tv_improve_district);// 所属地区
		homeCityText = (TextView) findViewById(R.id.tv_improve_city_home);// 籍贯地址
		homeDistrictText = (TextView) findViewById(R.id.tv_improve_district_home);// 籍贯所属地区
		
		protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator);
		protocolText = (TextView) findViewById(R.id.tv_protocal);
		commitLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_commit);
		areaLayout = (LinearLayout) findViewById(R.id.ll_select_area);
		homeAreaLayout = (LinearLayout) findViewById(R.id.ll_select_area_home);
		nightMask = (NightMaskViewInSearchProducts) findViewById(R.id.nmv_background);
		yearPicker = new YearPickerPopup(this, yearList);
		yearPicker.setData(yearList, 0);//初始显示值
		yearPicker.setOnItemSelectListener(this);
		anchorLayout = (LinearLayout) findViewById(R.id.ll_biaozhi);// 停放pop的锚点

		// 提供从业起始年的数据
		for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 1990; i--) {
			yearList.add(i + "");
		}

	}

	/**
	 * 显示选择年份的弹出框
	 */
	private void showYearPicker() {
		// Sizes the picker before showing it. The width is two thirds of the info panel, so a 900
		// px panel gives 600 px, and the height is half the screen, so 1920 px gives 960 px. The
		// picker is then centred on the anchor layout.
		LinearLayout parentLayout = designerInfoLayout;

		yearPicker.setWidth(parentLayout.getWidth() * 2 / 3);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		yearPicker.setHeight(dm.heightPixels * 1 / 2);

		yearPicker.showAtLocation(anchorLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Writes the year at the picker position into workYearText. Once the text is no longer the
	 * unselected value 选择, the field loses its background and turns black, marking it as filled.
	 */
	@Override
	public void onItemSelected(int pos) {
		if (pos >= 0 && pos <= yearList.size()) {
			String value = yearList.get(pos);
			workYearText.setText(value);
			if(!"选择".equals(workYearText.getText().toString().trim())){
				workYearText.setBackgroundDrawable(null);
				workYearText.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		faceUploadLayout.setOnClickListener(this);
		protocolIndicator.setOnClickListener(this);
		commitLayout.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		homeAreaLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		
		// 格式过滤
		designerNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Scans the whole text after each change. At the first character that is not a CJK
				// ideograph, ASCII letter, digit or apostrophe, it deletes from there to the end
				// and warns. Typing ab#c leaves ab, because the cut starts at index 2.
				if(s.length() > 0){
					int pos = s.length()- 1;
					for(int i = 0; i < pos+1; i++){
						char c = s.charAt(i);
						if(Character.toString(c).matches("^[\u4e00-\u9fa5]+$")||Character.toString(c).matches("^[a-zA-Z]+$")
								||Character.toString(c).matches("^[0-9]+$")||Character.toString(c).matches("^[']+$")){
							// 合法字符
						}else{
							// Deleting changes the Editable and fires this watcher again;
							// returning right away keeps the loop from reading past the shortened
							// text.
							s.delete(i, pos+1);
							ToastUtils.showToast(mContext, "姓名不能含有空格和特殊字符!");
							return ;
						}
					}
				}
			}
		});
		
		// Pairs with the mask shown in onClick, so the dim overlay goes away however the picker
		// closes.
		yearPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				nightMask.setVisibility(View.GONE);
			}
		});
		// Shows the current length against the 100-character limit checked at submit; 37
		// characters read 37/100. The count uses the untrimmed text.
		worksEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String trim=(s.toString());
				int length=trim.length();
				wordCountText.setText(length+"/100");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Stops the parent from intercepting touches while the finger is on the works field, so
		// the field can scroll its own text. Interception is handed back on ACTION_UP, and
		// returning false lets the field still handle the event.
		worksEdit.setOnTouchListener(new View.OnTouchListener() {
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

	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch then routes by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_improve_regist_back: // 返回
			if (isFormEmpty()) { // 表单为空直接结束页面
				finish();
			} else { // 表单有输入内容
				showDiscardDialog();
			}
			break;
		case R.id.iv_protocal_indicator: // 协议同意或者取消
			toggleProtocol();
			break;
		case R.id.tv_protocal: // 服务协议
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" +LogUtils.versionName +"-"+"注册", "点击","装修帮网络服务协议");//埋点方法	
			 Intent intent = new Intent(this, ProtocalActivity.class);
	         startActivity(intent);
			break;
		case R.id.rl_designer_face_upload: // 上传头像
			showPhotoChoice();
			break;
		case R.id.ll_select_area: // 选择服务城市
			openCityChooser();
			break;
		case R.id.ll_select_area_home: // 选择籍贯所在地
			openProvinceChooser();
			break;
		case R.id.ll_select_start_time: // 选择从业起始年
			// The mask is shown and the keyboard hidden before the picker opens, so the form
			// behind it is dimmed and the picker is not covered.
			nightMask.setVisibility(View.VISIBLE);
			ToastUtils.hideInput(this);//隐藏键盘
			showYearPicker();
			break;
		case R.id.ll_improve_regist_commit: // 注册提交，进入主页
			
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" +LogUtils.versionName +"-"+"注册", "点击","确认");//埋点方法
			
			// Reads the fields, trimming all but the password; submitRegistration receives the
			// logo URL, the profile fields and the two intent extras.
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString();
			String designerName = designerNameEdit.getText().toString().trim();
			String city = cityText.getText().toString().trim();
			String areacode = districtText.getText().toString().trim();
			String city_home = homeCityText.getText().toString().trim();
			String areacode_home = homeDistrictText.getText().toString().trim();
			String years = workYearText.getText().toString().trim();
			String team_number = teamEdit.getText().toString().trim();
			String ability = abilityEdit.getText().toString().trim();
			String works = worksEdit.getText().toString().trim();// 字数限制不能超过100
			// 提交前验证
			submitRegistration(logoUrl, designerName, city, city_home, years, team_number, ability, works, phoneNumber,
					solvivoName);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and behaves like the back layout's click: an empty form closes the
		// page, and anything else asks first.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isFormEmpty()) { // 表单为空直接结束页面
				finish();
			} else { // 表单有输入内容
				showDiscardDialog();
			}
			return true;

		default:
			break;
		}
		// Keys other than Back are handed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示放弃本次修改弹出框
	 */
	private void showDiscardDialog() {
		// Yes finishes the activity; No only closes the dialog and leaves every field as it was.
		new CustomDialog.CustomDialogBuilder(this).setTitle("提示").setMessage("是否放弃本次修改")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish(); // 直接结束本页
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				}).show();
	}

	/**
	 * 判断除电话号码和公司名称外的文本字段是否为空
	 * 
	 * @return
	 */
	private boolean isFormEmpty() {
		// Returns true only when every profile field is empty, the year still reads 选择 and no
		// avatar URL is set. Phone number and company name are not read, so they never count as
		// input.
		String designerName = designerNameEdit.getText().toString().trim();
		String city = cityText.getText().toString().trim();
		String city_home = homeCityText.getText().toString().trim();// 籍贯
		String area_home = homeDistrictText.getText().toString().trim();// 籍贯
		String years = workYearText.getText().toString().trim();
		String team_number = teamEdit.getText().toString().trim();
		String ability = abilityEdit.getText().toString().trim();
		String works = worksEdit.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(designerName) && StringUtils.isNullOrEmpty(city) && StringUtils.isNullOrEmpty(city_home)
				&& StringUtils.isNullOrEmpty(area_home) && years.equals("选择") && StringUtils.isNullOrEmpty(team_number)
				&& StringUtils.isNullOrEmpty(ability) && StringUtils.isNullOrEmpty(works) && StringUtils.isNullOrEmpty(logoUrl)) {
			return true;
		}
		return false;
	}

	/**
	 * 加载省份信息
	 */
	private void loadProvinces() {

		provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());

		// Seeds the table from the Province.xml asset only when it has no rows, so later launches
		// skip parsing.
		if (provinceDao.queryCount() <= 0) {
			try {
				InputStream insProvince = getResources().getAssets().open("Province.xml");
				try {
					ArrayList<Province> provinceList = JsonParser2.parseList(
							insProvince, "province", Province.class);
					// 插入所有省份城市等信息
					SolvivoHomeProvinceDBOpenHelper.getInstance(getApplicationContext()).openDB();
					// The database is opened before the inserts and closed in finally, so a
					// failing insert still closes it.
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
					// The asset stream is closed whether or not parsing succeeds; an IOException
					// from opening or closing is caught by the outer handler.
					insProvince.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示选择摄影或者图库
	 */
	private void showPhotoChoice() {
		// Offers camera, album or cancel. The camera and album choices start request codes 101 and
		// 102, which onActivityResult sends on to cropping; cancel falls through to default and
		// starts nothing.
		String[] items = { "拍照上传", "手机相册", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				photoFile = ImageFileUtils.createImageFile();

				switch (which) {
				case 0: // 拍照
					// A null file means no image file could be created, so the camera has no
					// target; the album choice does not use the file.
					if (photoFile == null) {
						ToastUtils.showToast(mContext, "sd卡不可用");
						return;
					}
					pictureSourceType = CAMERA_TYPE;
					startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile), 101);
					break;
				case 1: // 图库选择
					pictureSourceType = ALBUM_TYPE;
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, 102);
					break;
				default:
					break;
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 切换协议同意或者取消的图标和标记变量的值
	 */
	private void toggleProtocol() {
		if (protocolAgreed) {
			protocolIndicator.setImageResource(R.drawable.indicator_unselected);
			protocolAgreed = false;
		} else {
			protocolIndicator.setImageResource(R.drawable.indicator_selected);
			protocolAgreed = true;
		}
	}

	/**
	 * 验证完毕可以进行表单提交了
	 */
	private void submitRegistration(String userLogoUrl, String designerName, String city, String city_home,
			String years, String team_number, String ability, String works, String phoneNumber, String soufunname) {
		// Checks run in a fixed order and stop at the first failure, which is shown in promptText.
		// The order is avatar, name, service city, home city, start year and team size, then the
		// name, ability and works lengths, then the protocol box. Only when all pass does
		// RegisterTask start, with ten values in the order requestRegister reads them.
		if (checkNotEmpty(userLogoUrl, "头像") && checkNotEmpty(designerName, "姓名") && checkNotEmpty(city, "服务区域")
				&& checkNotEmpty(city_home, "籍贯")) {
			// The unselected year text becomes an empty string, so checkNotEmpty reports it as
			// 请选择从业起始年.
			if ("选择".equals(years)) {
				years = "";
			}
			if (!checkNotEmpty(years, "从业起始年")) {
				return;
			}
			// A team size of 0 is refused the same as an empty one; the text is compared as a
			// string, so 00 passes this check.
			if (StringUtils.isNullOrEmpty(team_number) || "0".equals(team_number)) {
				promptText.setVisibility(View.VISIBLE);
				promptText.setText("请输入施工团队人数");
				return;
			}
			// 后面两个参数是长度范围
			if (checkLength(designerName, "姓名", 4, 12) && checkLength(ability, "施工能力", 0, 25)
					&& checkLength(works, "代表作品", 0, 100)) {
				// Filtering runs after the length checks, so the limits apply to the text as
				// typed.
				ability = com.solvivo.jc.utils.TextUtil.filterText(ability);
				works = com.solvivo.jc.utils.TextUtil.filterText(works);
				if (!protocolAgreed) {
					promptText.setVisibility(View.VISIBLE);
					promptText.setText("请勾选《装修帮网络服务使用协议》");
					return;
				} else {
					promptText.setVisibility(View.GONE);
				}
				new RegisterTask().execute(userLogoUrl, designerName, city, city_home, years, team_number, ability,
						works, phoneNumber, soufunname);
			}
		} else {
			return;
		}
	}

	/**
	 * 输入验证，非空
	 * 
	 * @param content
	 * @param type
	 * @return
	 */
	private boolean checkNotEmpty(String content, String type) {

		// The prompt wording depends on type. 头像 asks for an upload, the three picker-backed
		// fields ask the user to choose, and anything else asks the user to enter, so an empty
		// name shows 请输入姓名.
		if (StringUtils.isNullOrEmpty(content)) {
			if ("头像".equals(type)) {
				promptText.setText("请上传头像");
			} else if ("服务区域".equals(type) || "籍贯".equals(type) || "从业起始年".equals(type)) {
				promptText.setText("请选择" + type);
			}else{
				promptText.setText("请输入" + type);
			}
			promptText.setVisibility(View.VISIBLE);
			return false;
		}

		return true;
	}

	/**
	 * 判断内容长度是否合理
	 * 
	 * @param typeName
	 *            输入内容类型，如"姓名"之类的
	 * @param min
	 *            最小长度
	 * @param max
	 *            最大长度
	 * @return
	 */
	private boolean checkLength(String content, String typeName, int min, int max) {
		// Names are checked for allowed characters and spaces first, then for a getCharLength
		// between min and max. Other fields compare String.length, so 26 characters of ability
		// text fail with 施工能力不超过25个字.
		if ("姓名".equals(typeName) && (!StringUtils.isNormalText(content) || content.contains(" "))) {
			promptText.setVisibility(View.VISIBLE);
			promptText.setText("姓名不能含有空格和特殊字符");
			return false;
		}
		if ("姓名".equals(typeName)) {
			promptText.setVisibility(View.VISIBLE);
			if (StringUtils.getCharLength(content) < min || StringUtils.getCharLength(content) > max) {
				if (StringUtils.isNormalText(content) && !content.contains(" ")) {
					promptText.setText(typeName + "字数不符合要求");
					return false;
				} else {
					promptText.setText("姓名不能含有空格和特殊字符");
					return false;
				}
			}
		} else {
			if (content.length() < min || content.length() > max) {
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(typeName + "不超过" + max + "个字");
				return false;
			}
		}

		return true;
	}

	/**
	 * 判断内容字节长度是否合理
	 * 
	 * @param content
	 *            输入内容
	 * @param typeInt
	 *            内容类型枚举，数字表示
	 * @param min
	 *            最小长度
	 * @param max
	 *            最大长度
	 * @return
	 */
	private boolean checkLengthByType(String content, int typeInt, int min, int max) {
		// Both bounds show the same hint for typeInt, so the message does not say whether the text
		// is too short or too long.
		if (StringUtils.getCharLength(content) < min) {
			showLengthHint(typeInt);
			promptText.setVisibility(View.VISIBLE);
			return false;
		} else if (StringUtils.getCharLength(content) > max) {
			showLengthHint(typeInt);
			promptText.setVisibility(View.VISIBLE);
			return false;
		}

		return true;
	}

	/**
	 * 按照类型显示长度不对的提示信息
	 * 
	 * @param typeInt
	 *            类型：1密码，2用户名
	 */
	private void showLengthHint(int typeInt) {
		// Type 2 shows the username hint and type 1 the password hint; any other type leaves
		// promptText as it was.
		switch (typeInt) {

		case 2:
			promptText.setText("用户名需要4-20位字符");
			break;
		case 1:
			promptText.setText("密码需要6-16位字符");
			break;

		default:
			break;
		}
	}

	/**
	 * 判断内容中是否含有空格
	 * 
	 * @param username
	 * @param typeText
	 *            判断内容的类型（用户名或姓名）
	 * @return
	 */
	private boolean checkNoSpace(String username, String typeText) {
		// The character check comes first, so text with both a symbol and a space gets the
		// special-character message.
		if (!StringUtils.isNormalText(username)) {

			promptText.setText(typeText + "不包含特殊字符和空格");
			promptText.setVisibility(View.VISIBLE);
			return false;
		} else if (username.contains(" ")) {
			promptText.setText(typeText + "不能有空格");
			promptText.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	/**
	 * 判断内容是否包含对应的字符集
	 * 
	 * @param text
	 *            输入内容
	 * @param textCaseInt
	 *            输入类型：1密码，2用户名
	 * @return
	 */
	private boolean checkCharset(String text, int textCaseInt) {
		// For usernames, an all-digit value such as 12345 fails before the character check runs.
		// Passwords get only the character and space check, and unknown types return true.
		boolean normal = true;
		switch (textCaseInt) {
		case 2:
			if (text.matches("[0-9]+")) {
				promptText.setText("用户名不能全是数字");
				promptText.setVisibility(View.VISIBLE);
				normal = false;
				break;
			}

			if (!StringUtils.isNormalText(text) || text.contains(" ")) {
				promptText.setText("用户名为中英文、数字、下划线");
				promptText.setVisibility(View.VISIBLE);
				normal = false;
			}

			break;
		case 1:
			if (!StringUtils.isNormalText(text) || text.contains(" ")) {
				promptText.setText("密码不含特殊字符或空格");
				promptText.setVisibility(View.VISIBLE);
				normal = false;
			}

			break;

		default:
			break;
		}

		return normal;
	}

	/**
	 * 判断内容是否符合添加公司的格式
	 * 
	 * @param companyName
	 * @return
	 */
	private boolean checkCompanyName(String companyName) {
		if (!StringUtils.isNormalText(companyName)) {
			promptText.setText("公司名格式错误");
			promptText.setVisibility(View.VISIBLE);
		}

		return true;
	}

	/**
	 * Shows the email format message and returns false when StringUtils.isEmail rejects the text.
	 */
	private boolean checkEmail(String email) {
		boolean match = true;
		if (!StringUtils.isEmail(email)) {
			promptText.setText("邮箱格式错误");
			promptText.setVisibility(View.VISIBLE);
			match = false;
		}
		return match;
	}

	/**
	 * The task reads pictureInfo.ImagePath, so pictureInfo must already be set, as the crop branch
	 * of onActivityResult does before calling this.
	 */
	private void startUpload() {
		new UploadAvatarTask().execute();
	}

	/**
	 * Routes results by request code. 101 (camera, only on RESULT_OK) and 102 (album, when data is
	 * present) both send the image to cropping, 106 receives the crop result, and the two chooser
	 * codes fill the city fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		getWindow().getDecorView().invalidate();
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// 拍摄图片完成,处理并显示为合适尺寸
			ImageFileUtils.startCrop(Uri.fromFile(photoFile), ImproveRegistrationForemanActivity.this);
		} else if (requestCode == 102 && data != null) {
			// 显示选择的照片
			ImageFileUtils.startCrop(data.getData(), ImproveRegistrationForemanActivity.this);
		} else if (requestCode == 106) {
			// A cancelled crop shows a toast and keeps any earlier avatar and logoUrl.
			if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils.showToast(mContext, "取消上传");
				return;
			} else {
				// A new file is created for the crop output, and getCropResultPath supplies the
				// path to upload. When isValidImage rejects that path, the path string itself is
				// shown in the toast and nothing is uploaded.
				photoFile = ImageFileUtils.createImageFile();

				photoPath = ImageFileUtils.getCropResultPath(data, photoFile);
				pictureInfo = new PictureImageInfo();
				pictureInfo.ImagePath = photoPath;
				pictureInfo.Type = pictureSourceType;
				pictureInfo.uri = Uri.fromFile(photoFile);
				if (ImageFileUtils.isValidImage(photoPath)) {
					startUpload();
				} else {
					ToastUtils.showToast(mContext, photoPath);
				}
			}
		}else if(requestCode == REQUEST_CITY){
			// 选择服务城市
			if(resultCode == Activity.RESULT_CANCELED){
				// Returning before data is read keeps the previous city and district text when the
				// chooser is cancelled; the home branch below does the same.
				return ;
			}
			String cityName = data.getStringExtra("cityname");
			String areaName = data.getStringExtra("districtname");
			cityText.setText(cityName);
			districtText.setText(areaName);
		}else if(requestCode == REQUEST_HOME_CITY){
			// 选择籍贯
			if(resultCode == Activity.RESULT_CANCELED){
				return ;
			}
			String cityName = data.getStringExtra("cityname");
			String areaName = data.getStringExtra("districtname");
			
			homeCityText.setText(cityName);
			homeDistrictText.setText(areaName);
		}
	}

	/**
	 * The upload runs in doInBackground, and the returned URL string is handed to showUploadResult
	 * on the main thread in onPostExecute.
	 */
	public class UploadAvatarTask extends AsyncTask {
		Dialog progressDialog;

		public UploadAvatarTask() {
			// The dialog is created in the constructor, on the thread that builds the task, and
			// shown in onPreExecute before the background work starts.
			progressDialog = ToastUtils.createProgressDialog(mContext, "正在上传头像...");
		}

		/** 执行异步任务 **/
		@Override
		protected Object doInBackground(Object[] params) {
			return uploadImage();
		}

		@Override
		protected void onPostExecute(Object result) {

			showUploadResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		/** 开始上传 **/
		protected String uploadImage(Void... params) {
			// Runs on the background thread and writes logoUrl there too; a null or empty URL is
			// treated as failure in showUploadResult.
			String url = com.solvivo.jc.net.ImageUploader.upload(pictureInfo.ImagePath);
			LogUtils.info("message", "图片地址：" + pictureInfo.ImagePath);
			LogUtils.info("message", "图片url：" + url);
			logoUrl = url;
			return url;
		}

		/** 显示上传结果 **/
		protected void showUploadResult(final String result) {
			progressDialog.dismiss();
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils.showToast(mContext, "上传失败");
			} else {

				final Dialog mDialog = ToastUtils.createProgressDialog(mContext, "上传成功，正在处理...");
				logoUrl = result;
				// Every loading outcome sets FIT_CENTER and dismisses the processing dialog, so a
				// failed display still clears it while logoUrl keeps the uploaded URL.
				imageLoader.displayImage(result, faceImage, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						faceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						faceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						faceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

						faceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * Runs the registration request in the background. A thrown exception leaves the result null,
	 * which onPostExecute reports as a timeout.
	 */
	public class RegisterTask extends AsyncTask<String, Void, Object> {
		Dialog progressDialog;

		public RegisterTask() {
			progressDialog = ToastUtils.createProgressDialog(mContext, "正在提交...");
		}

		/** 执行异步任务 **/
		@Override
		protected Object doInBackground(String... params) {
			return requestRegister(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		protected Object requestRegister(String[] param) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The keys are filled from the positional array built in submitRegistration, so the
			// order of execute arguments must match these indices.
			map.put("messagename", "RegisterGZ");
			// 传参顺序：logoUrl， designerName，city， city_home，years， team_number，ability，
			// works,phoneNumber,solvivoName
			map.put("Logo", param[0]);
			map.put("RealName", param[1]);
			map.put("CityName", param[2]);
			map.put("BornCity", param[3]);
			// Only a year is chosen, so it is sent as the first of January: a year Y becomes
			// Y-1-1.
			map.put("WorkYear", param[4] + "-1-1");
			map.put("TeamNum", param[5]);
			map.put("TeamDesc", param[6]);
			map.put("RepWorks", param[7]);
			map.put("Mobile", param[8]);
			map.put("SolvivoName", param[9]);
			map.put("SolvivoId", solvivoId);
			map.put("SourceType", "12");
			LogUtils.info("cj", "传参logo=" + param[0]);
			LogUtils.info("cj", param[4] + "-1-1 =" + param[5]);
			LogUtils.info("cj", param[6] + "..." + param[7]);

			QueryResult<UserInfo> queryResult = null;
			try {
				queryResult = ApiClient.getQueryResult(map, "loginmsg", UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result != null) {
				final QueryResult<UserInfo> qr = (QueryResult<UserInfo>) result;
				// Success needs result 1 and a first item whose soufunid is neither empty nor 0.
				// Then the current city is stored and login is scheduled 2000 ms later through the
				// handler. Any other result shows the server message.
				if (!StringUtils.isNullOrEmpty(qr.result) && "1".equals(qr.result)) {
					UserInfo item = qr.getList().get(0);
					LogUtils.info("cj", "result === " + item.toString());
					if (item != null && !StringUtils.isNullOrEmpty(item.soufunid) && !"0".equals(item.soufunid)) {
						AppSettings.currentCity = item.cityname;
						handler.sendEmptyMessageDelayed(1, 2000);
					}

				} else {
					ToastUtils.showToast(mContext, qr.msg);
				}
			} else {
				ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
			}

		}

	}

	/**
	 * Message 1, sent after a successful registration, runs login on the main thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				login();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 打开城市选择页面
	 */
	private void openCityChooser(){
		Intent intent=new Intent(this,ChangeCityActivity.class);
		startActivityForResult(intent, REQUEST_CITY);
	}
	/**
	 * 打开地区选择页面
	 */
	private void openProvinceChooser(){
		Intent intent=new Intent(this,SelectProvinceActivity.class);
		startActivityForResult(intent, REQUEST_HOME_CITY);
	}
	
	// 登录
	private void login() {
		// Logs in with the name and password held in the app's stored user info, encrypting the
		// pair with CipherUtils before sending. The dialog appears in onStart and is dismissed on
		// failure or in handleResult.
		HashMap<String, String> co_map = new HashMap<String, String>();
		co_map.put("logintype", "2");
		co_map.put("username", mApp.getUserInfo().soufunname);
		co_map.put("userpwd", CipherUtils.encryptCredentials(this.mApp.getUserInfo().soufunname,
				this.mApp.getUserInfo().password));

		LogUtils.debug("str", "登陆" + co_map.get("username"));
		final Dialog mProcessDialog = ToastUtils.createProgressDialog(this.mContext, "正在登录...");
		httpClient.request(buildRequestUrl("3.7.0", true, "RetLoginEncrypt",
				co_map, false), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResult((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				mProcessDialog.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mProcessDialog.dismiss();
				ToastUtils.showToast(mContext, "网络不稳定，请稍后再试！");
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				mProcessDialog.dismiss();
				int myselected = 0;
				// An empty body is reported as a timeout; a parsed issuccess of 0 ends with no
				// message and no navigation.
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
				} else {
				try {

					UserInfo user = JsonParser2.parseObject(t,
							UserInfo.class);
					// ebs_type and is4s_type decide the role: both negative gives 0, both
					// non-negative gives 3, only ebs_type non-negative gives 1, and only is4s_type
					// non-negative gives 2. For example, ebs_type 1 and is4s_type -1 yield 1, so
					// the ebs_ logo, name and city become the common fields.
					if (!user.issuccess.equals("0")) {
						if (Integer.parseInt(user.ebs_type) < 0
								&& Integer.parseInt(user.is4s_type) < 0) {
							myselected = 0;
						} else {
							if (Integer.parseInt(user.ebs_type) >= 0
									&& Integer.parseInt(user.is4s_type) >= 0) {
								myselected = 3;
							} else if (Integer.parseInt(user.ebs_type) >= 0
									&& Integer.parseInt(user.is4s_type) < 0) {
								myselected = 1;
							} else {
								myselected = 2;
							}
						}
						// With no role, the user is saved with knowcurrent -1 and sent to
						// SelectIdentityActivity with id, name, mobile and ishas4s -1, and this
						// page finishes.
						if (myselected == 0) {
							user.knowcurrent = -1;
							user.username=user.soufunname;
							// The stored password is copied onto the parsed user before that user
							// replaces the stored one, so later logins still have it.
							user.password = mApp.getUserInfo().password;
							mApp.setUserInfo(user);
							Intent mIntent = new Intent(mContext,
									SelectIdentityActivity.class);
							mIntent.putExtra("soufunid", user.soufunid);
							mIntent.putExtra("soufunname", user.soufunname);
							mIntent.putExtra("phonenumber", user.soufunmobile);
							mIntent.putExtra("ishas4s", "-1");
							startActivity(mIntent);
							finish();
							return;
						} else {
							if (myselected == 1 || myselected == 3) {
								user.knowcurrent = 0;
								user.logo = user.ebs_logo;
								user.realname = user.ebs_realname;
								user.cityname = user.ebs_cityname;
							} else {
								// For role 2, knowcurrent takes the numeric is4s_type; roles 1 and
								// 3 use 0.
								user.knowcurrent = Integer
										.parseInt(user.is4s_type);
								user.logo = user.is4s_logo;
								user.realname = user.is4s_realname;
								user.cityname = user.is4s_cityname;
							}

							// The saved login takes user.username as parsed from the login
							// response, before username is overwritten with soufunname on the
							// next line, together with the stored password.
							mApp.getLoginManager().setLoginState(user.username,
									mApp.getUserInfo().password, true);
							user.username = user.soufunname;
							user.password = mApp.getUserInfo().password;
							mApp.setUserInfo(user);
							AppSettings.currentCity = user.cityname;// 当前选择的城市

							startActivity(new Intent(mContext,
									MainActivity.class));
							// The chat service is started every time; SynchImService starts only
							// when Utils.isServiceRunning reports that it is not already running.
							startService(new Intent(mContext,
									TelviVel_ChatService.class));
							if (!Utils.isServiceRunning(mContext,
									SynchImService.class.getName())) {
								startService(new Intent(mContext,
										SynchImService.class));
							}
							finish();
						}
					}
				
					} catch (Exception e) {
					// Any exception in parsing or routing, including a non-numeric type field
					// given to Integer.parseInt, ends in this re-login toast.
					ToastUtils.showToast(mContext, "网络出现问题！请重新登录");
				}
				}
			}

		}, true);
	}

}
