/*
 * Builds a screen for adding a follow-up to an order: the user picks one follow-up stage, types
 * text, attaches up to nine photos, may pick a measuring time and a reminder time, and some users
 * also choose companies before the record is posted. onCreate reads the user, intent extras and
 * minimum limits, binds views and listeners, then fetches the stage list asynchronously into lists
 * that the stage adapter shares by reference. Photos come from the camera or picker through
 * onActivityResult into pendingPictures and are handed to a PictureUploader. Its results arrive
 * through the UploadCallback method onUploadFinished into localPictures and uploadedPictures,
 * which are kept index-aligned. Location results arrive through the listener callbacks, and the
 * submit click validates input before choosing one of three submit paths by userInfo.knowcurrent
 * and user type.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CompanyListInfo;
import com.solvivo.jc.entity.GenjinstageInfo;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.OrderInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.AcceptanceUtils;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加跟进 Activity
 */
public class AddFollowUpActivity extends BaseActivity implements PictureUploader.UploadCallback, LocationHelper.LocationListener {

	/**
	 * 选择跟进状态Grid
	 */
	private MyGridView typeGrid;
	/**
	 * 上传图片Grid
	 */
	private GridView photoGrid;
	/**
	 * 跟进内容输入框
	 */
	private EditText contentEdit;
	/**
	 * 统计输入的文字个数
	 */
	private TextView countText;
	/**
	 * 地理位置标签
	 */
	private TextView locationText;
	/**
	 * 打开系统相机
	 */
	private ImageView cameraButton;
	/**
	 * 手机相册
	 */
	private ImageView photoButton;
	/**
	 * 定位相关布局
	 */
	private LinearLayout locationLayout;
	/**
	 * 确认按钮
	 */
	private Button submitButton;

	/**
	 * 跟进的状态名,据此可以提交stageId
	 * 
	 * @see #stageIds
	 */
	private List<String> stageNames;
	/**
	 * 跟进状态的ID
	 * 
	 * @see #stageNames
	 */
	private List<Integer> stageIds;

	/**
	 * 跟进状态的ifAdd标记，"1"时显示量房信息
	 * 
	 * @see #stageNames
	 */
	private List<String> stageIfAdd;

	/**
	 * 跟进状态GridView的适配器
	 */
	private StageAdapter stageAdapter;

	/**
	 * 照片GridView的适配器
	 */
	private PhotoAdapter photoAdapter;
	/**
	 * 拍照保存的文件
	 */
	private File photoFile;

	/**
	 * 地址信息提示，使用SpannableString为其中的一些字符添加颜色
	 */
	private SpannableString locationHint;
	/**
	 * 地址信息
	 */
	private String encodedLocation;

	/**
	 * Reused for the discard confirmation shown when the header back button is tapped with unsaved
	 * input.
	 */
	private CustomDialog.Builder dialogBuilder;

	/**
	 * 用户填写的跟进回复内容
	 */
	private String contentText;

	/**
	 * 跟进状态已选择项
	 */
	private int selectedStageIndex = -1;

	/**
	 * 至少需要的图片数量
	 */
	private int minPicCount;
	/**
	 * 至少需要的文字描述长度
	 */
	private int minTextLength;

	/**
	 * 已上传到服务器的图片
	 */
	private List<UploadSitePicture> uploadedPictures = new ArrayList<UploadSitePicture>();
	/**
	 * 已上传图片对应的本地图片
	 */
	private List<PictureImageInfo> localPictures = new ArrayList<PictureImageInfo>();
	/**
	 * 等待上传的本地图片
	 */
	private List<PictureImageInfo> pendingPictures = new ArrayList<PictureImageInfo>();
	/**
	 * 已上传图片的地址
	 */
	private List<String> uploadedUrls = new ArrayList<String>();

	/**
	 * 图片地址拼接
	 */
	private String picUrls;

	/**
	 * Set only in onLocationReceived when a non-empty description arrives, then sent as PosX and
	 * PosY; both stay 0.0 if no location was received.
	 */
	private double locatedLatitude; // 定位得到的纬度
	private double locatedLongitude; // 定位得到的经度
	/**
	 * 地址的信息
	 */
	private String locationDesc;
	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 选中的跟进状态ID
	 */
	private int selectedStageId = -1;

	/**
	 * 跟进类型，默认为"0"
	 */
	private String followType = "0";
	/**
	 * The fields below are filled through the ViewInject annotation instead of findViewById.
	 */
	@ViewInject(id = R.id.ll_liangfang_information)
	private LinearLayout measureInfoLayout; // 量房信息布局
	@ViewInject(id = R.id.rl_time_measure)
	private RelativeLayout measureTimeLayout; // 约定量房时间选项
	@ViewInject(id = R.id.rl_time_remind)
	private RelativeLayout remindTimeLayout; // 设置提醒时间选项
	@ViewInject(id = R.id.tv_time_measure)
	private TextView measureTimeText; // 约定量房日期
	@ViewInject(id = R.id.tv_time_remind)
	private TextView remindTimeText; // 提醒时间日期
	@ViewInject(id = R.id.ll_company_list)
	private LinearLayout companyListLayout; // 装饰公司列表布局
	@ViewInject(id = R.id.tv_company_name)
	private TextView companyNameText; // 装饰公司名称
	@ViewInject(id = R.id.lv_company_list)
	private ListViewInScrollView companyListView; // 装饰公司列表
	private CompanyListAdapter companyAdapter;
	/**
	 * Copied from LocationHelper's static fields in loadLocation and read by GeocodeTask; they are
	 * separate from locatedLatitude and locatedLongitude, which are what gets submitted.
	 */
	double latitude; // 纬度
	double longitude; // 经度
	/**
	 * Both hold the picker's string only after it passes the time checks; an empty string means
	 * not chosen, which the submit checks test with isNullOrEmpty.
	 */
	private String measureTimeStr = ""; // 量房时间
	private String remindTimeStr = ""; // 提醒时间
	/**
	 * Written before each picker is opened, 1 for the measuring time and 2 for the reminder time.
	 */
	private int timePickerType = 0; // 1 量房时间 2 提醒时间
	/**
	 * Starts as an empty string so the equals("0") checks in onCreate and applyRoleVisibility are
	 * false for users whose knowcurrent is not 5.
	 */
	private String zxbSignState = ""; // 众销宝的签约状态
	private String companyId;
	/**
	 * Replaced by the server list in loadCompanyList; each item's isSelected flag is toggled by
	 * its checkbox and read on submit.
	 */
	private List<CompanyListInfo.CompanyItem> companyItems = new ArrayList<CompanyListInfo.CompanyItem>();
	/**
	 * Comma-joined ids built on submit from the selected items whose CompanyType is "0";
	 * companyIds4S collects those whose type is "1".
	 */
	private String companyIds = ""; // 被选中的装饰公司ids
	private String companyIds4S = ""; // 被选择的4S公司ids
	private UserInfo userInfo; // 用户信息类
	/**
	 * Set to 1 when the chosen stage has ifAdd "1" and the user type is not "0", otherwise 2.
	 */
	private int followAddMode = 0;
	private DatePickerPopup datePicker;
	private OrderInfo.Options followOptions;
	private LocationHelper locationHelper;
	private int mainchaneltype;
	/**
	 * Shared by both submit paths; every callback branch dismisses it before showing its toast.
	 */
	private Dialog submitDialog;
	private PictureUploader pictureUploader;
	// 内容 ScrollView
	private ScrollView scrollView;
	// 做一个加载的遮罩
	private RelativeLayout emptyLayout, loadingContainer;
	private ProgressBar loadingProgress;
	private LinearLayout retryLayout;

	/**
	 * Used only in the character counter text; the input length itself is not limited here.
	 */
	private int maxInputLength = 150;

	/**
	 * The order matters: userInfo must be read before initViews, which branches on knowcurrent,
	 * and initViews creates the stage lists before loadFollowStages and the adapter use them. The
	 * stage request is asynchronous, so its callback runs after stageAdapter is assigned below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addfollowup);
		setLeft1("返回");
		setTitle("添加跟进");
		userInfo = mApp.getUserInfo2();
		initViews();
		loadAuthRules();
		bindListeners();
		applyRoleVisibility();
		loadFollowStages();
		// 设定跟进状态GridView的样式
		stageAdapter = new StageAdapter(mContext, stageNames, stageIds, -1);
		// The adapter holds the same stageNames and stageIds list objects, so the response handler
		// only needs to append to them and notify; -1 means no stage is selected.
		typeGrid.setAdapter(stageAdapter);
		typeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 动态设置上传图片的GridView的样式
		updatePhotoGrid();
		// With no pictures yet, updatePhotoGrid sets the grid's width and column count to zero.
		photoAdapter = new PhotoAdapter(mContext);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The company list is loaded only for knowcurrent 5 when the order's signing state is "0".
		if (userInfo.knowcurrent == 5 && zxbSignState.equals("0")) { // 未签约时加载公司列表
			companyAdapter = new CompanyListAdapter(mContext);
			companyListView.setAdapter(companyAdapter);
			loadCompanyList();
		}
	}

	/**
	 * Lays the photo grid out as a single row with one column per local picture, sized from the
	 * screen density. For example, 3 pictures at density 2.0 give a width of (int)(3 * 104 * 2.0)
	 * = 624 px and columns of 200 px, with 5 px horizontal spacing.
	 */
	private void updatePhotoGrid() {
		int photoCount = localPictures.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float scale = dm.density;
		int imageWidth = 100;
		// 控制GridView item的间隔
		int hspacing = 5;

		int photoGridWidth = (int) (photoCount * (imageWidth + 4) * scale);
		int columnWidth = (int) (imageWidth * scale);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoGridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		photoGrid.setLayoutParams(params);
		photoGrid.setColumnWidth(columnWidth);
		photoGrid.setHorizontalSpacing(hspacing);
		photoGrid.setStretchMode(GridView.NO_STRETCH);
		photoGrid.setNumColumns(photoCount);
	}

	/**
	 * 根据用户的类型显示相关的选项
	 */
	private void applyRoleVisibility() {
		// User type "0" never sees the measuring fields or the company list; for other users the
		// company list is shown only in the knowcurrent 5 unsigned case.
		if (userInfo.getUsertype().equals("0")) {
			measureInfoLayout.setVisibility(View.GONE);
			companyListLayout.setVisibility(View.GONE);
		} else {
			if (userInfo.knowcurrent == 5 && zxbSignState.equals("0")) {
				companyListLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Tracks the page, prepares the failure hint, starts locating, reads the intent extras and
	 * binds views. It must run before loadAuthRules, which reads followOptions, and before
	 * bindListeners, which uses the views.
	 */
	private void initViews() {
		Analytics.EventTracker.trackPage(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-添加跟进");
		locationHint = new SpannableString("定位失败！ ");
		// Colors only the character at index 4, the exclamation mark, red.
		locationHint.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mApp.getCommonUtils().addLocationListener(this); // 加载定位器
		mApp.getCommonUtils().startLocating(); // 定位查询

		orderId = getIntent().getStringExtra("orderId");
		// Defaults to 1; a value of 2 only changes which toast is shown when no company is
		// selected.
		mainchaneltype = getIntent().getIntExtra("mainchanneltype", 1);
		followOptions = (OrderInfo.Options) getIntent().getSerializableExtra("follow");
		LogUtils.debug("数据", "mainchanneltype：" + mainchaneltype);
		// knowcurrent 5 reads both the signing state and the signed company id, while knowcurrent
		// 0 users whose type is not "0" read only the company id.
		if (userInfo.knowcurrent == 5) {
			zxbSignState = getIntent().getStringExtra("zxbsign"); // 是否签约的状态
			companyId = getIntent().getStringExtra("companyid"); // 被签约装饰公司ID
		} else if (userInfo.knowcurrent == 0 && !userInfo.getUsertype().equals("0")) { // 装饰公司
			companyId = getIntent().getStringExtra("companyid");
		}
		dialogBuilder = new CustomDialog.Builder(this);
		// 各种View的初始化
		typeGrid = (MyGridView) findViewById(R.id.addfollow_gv);
		photoGrid = (GridView) findViewById(R.id.addfollow_photo_gv);
		contentEdit = (EditText) findViewById(R.id.addfollow_edit);
		countText = (TextView) findViewById(R.id.addfollow_inputNum);
		locationText = (TextView) findViewById(R.id.addfollow_station);
		cameraButton = (ImageView) findViewById(R.id.addfollow_camera);
		photoButton = (ImageView) findViewById(R.id.addfollow_phote);
		locationLayout = (LinearLayout) findViewById(R.id.ll_station);
		submitButton = (Button) findViewById(R.id.addfollow_sure);
		// 初始化跟进状态GridView数据的StageNames
		stageNames = new ArrayList<String>();
		// These three lists are filled together by the stage response, so the same index refers to
		// one stage's name, id and ifAdd flag.
		stageIds = new ArrayList<Integer>();
		stageIfAdd = new ArrayList<String>();
		scrollView = (ScrollView) findViewById(R.id.sv);
		emptyLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		loadingContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		retryLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		loadingProgress = (ProgressBar) findViewById(R.id.rank_progress);
	}

	/**
	 * 获取权限控制规则，主要是图片数量和文字描述长度的限制
	 */
	private void loadAuthRules() {
		// Index 0 of the returned array is the minimum picture count and index 1 is the minimum
		// text length; submit enforces both.
		int[] result = AcceptanceUtils.getMinCounts(followOptions);
		minPicCount = result[0];
		minTextLength = result[1];
	}

	/**
	 * 绑定各种事件侦听器
	 */
	private void bindListeners() {
		// All of these clicks are dispatched by id in onClick below.
		measureTimeLayout.setOnClickListener(this);
		remindTimeLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		bindTextWatcher();
		// Going back asks for confirmation only when hasUnsavedInput reports text, a selected
		// stage or an uploaded picture; otherwise the activity finishes directly.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasUnsavedInput()) {
					dialogBuilder.setTitle("提示").setMessage("是否放弃本次添加")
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
				} else {
					finish();
				}
			}
		});

		// Tapping an unselected stage selects it, and tapping the selected stage clears the
		// selection. For example, with item 2 selected, tapping 2 sets selectedIndex to -1 and
		// selectedStageId to -1, while tapping 3 selects 3 and takes its id from stageIds.
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (stageAdapter.selectedIndex != position) {

					// Stages whose ifAdd flag is "1" reveal the measuring time fields, but never
					// for user type "0".
					if (stageIfAdd.get(position).equals("1") && !userInfo.getUsertype().equals("0")) {
						measureInfoLayout.setVisibility(View.VISIBLE);
						followAddMode = 1;
					} else {
						followAddMode = 2;
						measureInfoLayout.setVisibility(View.GONE);
					}
					stageAdapter.selectedIndex = position;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				} else {
					stageAdapter.selectedIndex = -1;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				}
				// Mirrors the adapter's selection so that hasUnsavedInput can see it.
				selectedStageIndex = stageAdapter.selectedIndex;

				if (selectedStageIndex != -1) {
					// Here position always equals the new selectedIndex, because the index is
					// non-negative only when this tap selected the item.
					selectedStageId = stageIds.get(position);
				} else {
					selectedStageId = -1;
				}

			}
		});

	}

	/**
	 * 判断用户是否有输入了，但是未提交的内容
	 * 
	 * @return true 有
	 */
	public boolean hasUnsavedInput() {
		// Measuring and reminder times and company checkbox changes are not counted as unsaved
		// input.
		if (!StringUtils.isNullOrEmpty(contentText) || selectedStageIndex != -1 || uploadedPictures.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 绑定跟进内容输入框的文字侦听器，主要是统计字数
	 */
	private void bindTextWatcher() {
		// The watcher is the only place contentText is set, so submit always uses the latest text.
		// The counter shows the current length over maxInputLength, for example "12/150" after
		// twelve characters.
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				contentText = text;
				int left = text.length();
				countText.setText(left + "/" + maxInputLength);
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
	 * 获取可执行的跟进状态名列表
	 */
	public void loadFollowStages() {

		// Hides the form and shows the progress bar until the response decides between content and
		// error states.
		showLoadingState();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);

		mHttpApi.get(paramFactory("v3.7", true, "FollowStateList", paris, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showErrorState();
			}

			// A non-empty response that parses and contains genjinstagelist appends every stage
			// and shows the form. Any other outcome shows the error state, whose retry row calls
			// this method again.
			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("数据", "跟进列表" + t.toString());
					GenjinstageInfo Info = JsonParser.parse(t, GenjinstageInfo.class);
					if (Info != null) {
						if (Info.genjinstagelist != null) {
							List<GenjinstageInfo.Genjinstage> list = Info.genjinstagelist;
							// Items are appended rather than replacing the lists. A retry is
							// reachable only from the error state, where nothing was appended.
							for (int i = 0; i < list.size(); i++) {
								stageNames.add(list.get(i).stagename);
								stageIds.add(list.get(i).stageid);
								stageIfAdd.add(list.get(i).ifAdd);
							}
							stageAdapter.notifyDataSetChanged();
							showContentState();
						} else {
							showErrorState();
						}
					} else {
						showErrorState();
					}
				} else {
					showErrorState();
				}

			}

		}, true);
	}

	/**
	 * Handles the time pickers, photo sources, location retry, submit and stage reload, all by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_time_measure: // 约定量房日期选择
			Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-添加跟进", "点击", "约定量房时间");
			timePickerType = 1;
			datePicker = new DatePickerPopup(this, new DatePickerPopup.DateSelectListener() {

				@Override
				public void confirmClick(String date) {
					// The picked time is compared with the current time formatted to the minute;
					// it is accepted only when compareTime returns 1, otherwise the picker stays
					// open and a toast is shown.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String dateString = formatter.format(new Date(System.currentTimeMillis()));
					if (StringUtils.compareTime(date, dateString) == 1) {
						measureTimeText.setText(date);
						measureTimeStr = date;
						datePicker.dismiss();
					} else {
						ToastUtils2.showToast(AddFollowUpActivity.this, "选择时间不能小于当前时间");
					}
				}
			});
			datePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_time_remind: // 设置到期提醒日期
			Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-添加跟进", "点击", "设置到期提醒时间");
			timePickerType = 2;
			// The reminder picker opens only after a measuring time has been chosen, because the
			// reminder is checked against it.
			if (StringUtils.isNullOrEmpty(measureTimeText.getText().toString().trim())) {
				ToastUtils2.showToast(this, "请先选择量房时间");
				return;
			}
			datePicker = new DatePickerPopup(this, new DatePickerPopup.DateSelectListener() {

				@Override
				public void confirmClick(String date) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String dateString = formatter.format(new Date(System.currentTimeMillis()));
					int result = StringUtils.compareTime(date, dateString);
					// result requires the reminder to be later than now, and res requires the
					// measuring time to be later than the reminder; both must be 1 before the
					// reminder is stored.
					int res = StringUtils.compareTime(measureTimeText.getText().toString().trim(), date);

					if (result == 1) {
						if (res == 1) {
							remindTimeText.setText(date);
							remindTimeStr = date;
							datePicker.dismiss();
						} else {
							ToastUtils2.showToast(AddFollowUpActivity.this, "提醒时间不能大于或等于量房时间");
						}
					} else {
						ToastUtils2.showToast(AddFollowUpActivity.this, "提醒时间不能小于当前时间");
					}
				}
			});
			datePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.addfollow_camera:
			// 拍照
			if (localPictures != null && localPictures.size() < 9) {
				// The nine-picture limit counts localPictures, which holds only pictures that
				// finished uploading. If no image file can be created, a toast is shown and the
				// camera is not started; request code 101 is matched in onActivityResult.
				photoFile = ImageFileUtils.createImageFile();
				if (photoFile == null) {
					ToastUtils2.showToast(mContext, "sd卡不可用");
					return;
				}
				startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile), 101);
			} else {
				ToastUtils2.showToast(mContext, "图片不能超过9张");
			}
			break;
		case R.id.addfollow_phote:
			// 挑选图片
			if (localPictures != null && localPictures.size() < 9) {
				// The picker is told how many slots remain, for example 9 - 4 = 5 when four
				// pictures are already uploaded.
				Intent mIntent = new Intent(mContext, ShowPhotoActivity.class);
				int count = 0;
				if (localPictures != null && localPictures.size() > 0) {
					count = localPictures.size();
				}
				mIntent.putExtra("count", 9 - count);
				startActivityForResult(mIntent, 102);
			} else {
				ToastUtils2.showToast(mContext, "图片不能超过9张");
			}
			break;
		// Tapping the location row shows a progress text and requests a new location; the listener
		// callbacks then overwrite the text.
		case R.id.ll_station:
			locationText.setText("正在获取位置信息...");
			mApp.getCommonUtils().addLocationListener(this); // 加载定位器
			mApp.getCommonUtils().startLocating(); // 定位查询
			break;
		case R.id.addfollow_sure:
			Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-添加跟进", "点击", "确认");
			// The checks run in order: a stage is selected, the text length, the uploaded picture
			// count, the measure-before-reminder order, and finally company selection for
			// knowcurrent 5; the first failure shows a toast and returns.
			if (selectedStageId == -1) {
				ToastUtils2.showToast(mContext, "请选择跟进状态");
				return;
			}
			// Empty text passes only when minTextLength is 0.
			if (StringUtils.isNullOrEmpty(contentText)) {
				if (minTextLength != 0) {
					ToastUtils2.showToast(mContext, "内容不得少于" + minTextLength + "个字");
					return;
				}
			} else {
				// The length is measured after TextUtil.filterText, so characters it removes do
				// not count toward the minimum; the same filtered text is what gets submitted.
				String destText = TextUtil.filterText(contentText);
				if (destText.length() < minTextLength) {
					ToastUtils2.showToast(mContext, "内容不得少于" + minTextLength + "个字");
					return;
				}
			}

			// Counts only pictures already returned by the server, so uploads still in progress do
			// not count.
			if (uploadedPictures != null && uploadedPictures.size() < minPicCount) {
				ToastUtils2.showToast(mContext, "图片不得少于" + minPicCount + "张");
				return;
			}

			// 保存提交的时候需要判断量房时间和提醒时间的大小关系
			if (!StringUtils.isNullOrEmpty(measureTimeStr) && !StringUtils.isNullOrEmpty(remindTimeStr)) {
				// The order is checked again here because the measuring time can be changed after
				// a reminder was picked.
				int result = StringUtils.compareTime(measureTimeStr, remindTimeStr);
				if (result != 1) {
					ToastUtils2.showToast(mContext, "提醒时间不能大于或等于量房时间");
					return;
				}

			}

			if ((userInfo.knowcurrent == 5)) { // 众销宝
				if (zxbSignState.equals("0")) { // 未签约
					if (companyItems != null && companyItems.size() > 0) {
						// Both id strings are reset before being rebuilt, so repeated submit taps
						// do not accumulate ids. For example, selected items 12 of type "0" and 30
						// and 31 of type "1" build "12," and "30,31,", and the trailing commas are
						// cut below.
						companyIds = "";
						companyIds4S = "";
						for (int i = 0; i < companyItems.size(); i++) {
							if (companyItems.get(i).isSelected) {
								if (companyItems.get(i).CompanyType.equals("0")) { // 装饰公司
									companyIds = companyIds + companyItems.get(i).companyId + ",";
								} else if (companyItems.get(i).CompanyType.equals("1")) { // 4s公司
									companyIds4S = companyIds4S + companyItems.get(i).companyId + ",";
								}
							}
						}
					}
					// At least one selected company of either type is required; the toast wording
					// depends on mainchaneltype.
					if (StringUtils.isNullOrEmpty(companyIds) && StringUtils.isNullOrEmpty(companyIds4S)) {
						if (mainchaneltype == 2) {
							ToastUtils2.showToast(mContext, "请选择跟进的4S公司", 2000);
						} else {
							ToastUtils2.showToast(mContext, "请选择跟进的装饰公司", 2000);
						}

						return;
					}
					if (!StringUtils.isNullOrEmpty(companyIds)) {
						companyIds = companyIds.substring(0, companyIds.length() - 1);
						LogUtils.debug("数据", "外部商家公司id字符串:" + companyIds);
					}
					if (!StringUtils.isNullOrEmpty(companyIds4S)) {
						companyIds4S = companyIds4S.substring(0, companyIds4S.length() - 1);
						LogUtils.debug("数据", "4s公司id字符串:" + companyIds4S);
					}
					submitFollow("v4.4");
				} else if (zxbSignState.equals("1")) { // 已签约
					// In the signed state, the single company id from the intent is sent. A
					// signing state other than "0" or "1" submits nothing.
					companyIds = companyId;
					LogUtils.debug("数据", "已签约的公司id:" + companyIds);
					submitFollow("v4.4");
				}
			} else if (userInfo.knowcurrent == 0 && !userInfo.getUsertype().equals("0")) {
				// Users whose knowcurrent is 0 and whose type is not "0" use the seller endpoint;
				// every other non-5 user posts through submitFollow with "v3.7".
				submitSellerFollow();
			} else {
				submitFollow("v3.7");
			}
			break;
		case R.id.rank_ll_orderclick:
			// The retry row reloads the stage list.
			loadFollowStages();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 101:
			// 选择系统照相机成功，获得图片以后。在放到上传队列中去
			if (resultCode == RESULT_OK) {
				// Only the new batch is kept in pendingPictures, so the uploader sees just this
				// photo. It relies on photoFile still holding the file created when the camera was
				// launched; Type 1 marks a camera photo, which PhotoAdapter shows by URI.
				pendingPictures.clear();
				String path = ImageFileUtils.getImagePath(photoFile);
				PictureImageInfo info = new PictureImageInfo();
				info.ImagePath = path;
				info.Type = 1;
				info.uri = Uri.fromFile(photoFile);
				if (info != null)
					pendingPictures.add(info);
				pictureUploader = new PictureUploader(mContext, pendingPictures);
				pictureUploader.upload();
			}
			break;
		// The picker returns a "paths" string list. Each path becomes a Type 2 entry, which
		// PhotoAdapter decodes and scales rather than loading by URI.
		case 102:
			if (data != null) {
				ArrayList<String> pathList = data.getStringArrayListExtra("paths");
				if (pathList != null) {
					if (pathList.size() > 0) {
						PictureImageInfo info;
						pendingPictures.clear();
						for (int i = 0; i < pathList.size(); i++) {
							String path = pathList.get(i);
							info = new PictureImageInfo();
							info.ImagePath = path;
							info.Type = 2;
							// The URI is parsed straight from the path string.
							info.uri = Uri.parse(path);
							pendingPictures.add(info);
						}

						pictureUploader = new PictureUploader(mContext, pendingPictures);
						pictureUploader.upload();
					}
				}
			}
			break;
		default:
			break;
		}

	}

	// 获得定位时的经纬度
	private void loadLocation() {
		// Constructs a LocationHelper, copies its static latitude and longitude fields, then
		// starts a GeocodeTask that reads those copies.
		new LocationHelper(this);
		latitude = LocationHelper.latitude;
		longitude = LocationHelper.longitude;
		new GeocodeTask().execute();
	}

	// 获取文件大小，以便选择不同的上传方法和参数
	private long getFileSizeKb(String path) {
		// Uses integer division, so 614400 bytes gives 600 and anything under 1024 bytes gives 0;
		// File.length also returns 0 for a missing file.
		File picfile = new File(path);

		return picfile.length() / 1024;
	}

	/**
	 * Joins every picurl with commas and drops the trailing comma, so two pictures "a" and "b"
	 * give "a,b". An empty list sets picUrls to null. Both submit paths call this, overwriting the
	 * batch-only value set in onUploadFinished.
	 */
	private void buildPicUrls(List<UploadSitePicture> allPic) {
		if (allPic.size() > 0) {
			picUrls = "";
			for (UploadSitePicture usp : allPic) {
				picUrls = picUrls + usp.picurl + ",";
			}
			picUrls = picUrls.substring(0, picUrls.length() - 1);
		} else {
			picUrls = null;
		}
	}

	/**
	 * 定位成功后的回调方法
	 */
	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		// Coordinates and the description are stored only when a description is present; otherwise
		// the red failure hint is shown and earlier coordinates are kept.
		if (!StringUtils.isNullOrEmpty(locationInfo.getLocationDesc())) {
			locatedLatitude = locationInfo.getLatitude();
			locatedLongitude = locationInfo.getLongitude();
			locationDesc = locationInfo.getLocationDesc();
			locationText.setText(locationInfo.getLocationDesc());
		} else {
			locationText.setText(locationHint);
		}

	}

	/**
	 * 定位失败后的回调方法
	 */
	@Override
	public void onLocationFailed() {
		// Shows the same red failure hint without clearing previously stored coordinates.
		locationText.setText(locationHint);
	}

	// 获取地理位置信息
	class GeocodeTask extends AsyncTask<Void, Void, String> {
		/**
		 * Shows a loading dialog, asks the geocoding service for an XML address in the background,
		 * then writes the address or the failure hint to locationText. Every branch of
		 * onPostExecute dismisses the dialog.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在获取定位...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> innerParams = new HashMap<String, String>();
			innerParams.put("messagename", "geocoder");
			innerParams.put("output", "xml");
			innerParams.put("key", "YOUR_GEOCODER_KEY");
			// The smaller of the two values is put first; for example, latitude 39.9 and longitude
			// 116.4 give "39.9,116.4".
			if (latitude < longitude)
				innerParams.put("location", latitude + "," + longitude);
			else
				innerParams.put("location", longitude + "," + latitude);
			String innerResult = null;
			try {
				// Any request exception is swallowed and leaves null, which onPostExecute treats
				// as a failure.
				innerResult = ImageUploader.requestGeocode(innerParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return innerResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Geocoder geo;
				String fmtAddress;
				try {
					// The failure text doubles as a marker: an empty formatted_address becomes
					// that text, and the next check maps it back to the red hint.
					geo = JsonParser2.parseBean(result, "result", Geocoder.class);
					if (StringUtils.isNullOrEmpty(geo.formatted_address)) {
						fmtAddress = "定位失败！";
					} else {
						fmtAddress = geo.formatted_address;
					}
					if (fmtAddress.equals("定位失败！")) {
						locationText.setText(locationHint);
						progressDialog.dismiss();
					} else {
						locationText.setText(fmtAddress);
						progressDialog.dismiss();
					}

					// Stores the GB2312 URL-encoded address, which is the failure text itself when
					// no address was found. A parse or encoding exception only dismisses the
					// dialog.
					encodedLocation = URLEncoder.encode(fmtAddress.trim(), "gb2312");
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			} else {
				locationText.setText(locationHint);
				progressDialog.dismiss();
			}
		}
	}

	// 把跟进提交到服务器
	public void submitFollow(String version) {
		// Posts the follow-up to AddOrderFollow with the given API version. picUrls is rebuilt
		// from uploadedPictures first, FollowType and SourceId are always "0", and Postion is
		// whatever description the last location callback stored.
		submitDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		buildPicUrls(uploadedPictures);
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		paris.put("followStageId", selectedStageId + "");
		paris.put("Content", TextUtil.filterText(contentText));
		paris.put("pics", picUrls);
		paris.put("opusername", mApp.getUserInfo2().soufunname);
		paris.put("Postion", locationDesc);
		paris.put("PosX", locatedLatitude + "");
		paris.put("PosY", locatedLongitude + "");
		paris.put("FollowType", "0");
		paris.put("SourceId", "0");
		// Company id fields are added only for knowcurrent 5, and only when non-empty, so an
		// unsigned order may send just one of the two.
		if (userInfo.knowcurrent == 5) { // 添加众销宝的企业ID
			if (!StringUtils.isNullOrEmpty(companyIds)) {
				paris.put("CompanyIDs", companyIds);
			}
			if (!StringUtils.isNullOrEmpty(companyIds4S)) {
				paris.put("CompanyIDsFor4S", companyIds4S);
			}
		}
		mHttpApi.post(paramFactory(version, false, "AddOrderFollow", paris, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						submitDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}

					public void handleResponse(String t) {
						super.onSuccess(t);
						if (!StringUtils.isNullOrEmpty(t)) {
							RequestResult rr = JsonParser.parse(t, RequestResult.class);
							if (rr != null && !StringUtils.isNullOrEmpty(rr.issuccess)) {
								// On issuccess "1" the activity always finishes, showing the
								// server's errormessage instead of the success toast when one is
								// present. Any other value shows errormessage and keeps the form
								// open.
								if (rr.issuccess.equals("1")) {
									if (!StringUtils.isNullOrEmpty(rr.errormessage)) {
										submitDialog.dismiss();
										ToastUtils2.showToast(mContext, rr.errormessage);
									} else {
										submitDialog.dismiss();
										ToastUtils2.showToast(mContext, "添加成功");
									}
									finish();
								} else {
									submitDialog.dismiss();
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							} else {
								submitDialog.dismiss();
								ToastUtils2.showToast(mContext, "网络连接异常！");
							}
						} else {
							submitDialog.dismiss();
							ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
						}

					}

				}, true);
	}

	// 报名跟进提交到服务器方法
	public void submitSellerFollow() {
		// 显示提示框
		submitDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		// 拼接图片地址
		buildPicUrls(uploadedPictures);

		// Posts to AddSellerFollow with "v4.4". Unlike submitFollow, it sends the measuring and
		// reminder times both as separate fields and appended to the content text.
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		paris.put("followStageId", selectedStageId + "");
		// FollowStr carries the measuring time and SetTime carries the reminder time; each is sent
		// only when chosen.
		if (!StringUtils.isNullOrEmpty(measureTimeStr))
			paris.put("FollowStr", measureTimeStr);
		if (!StringUtils.isNullOrEmpty(remindTimeStr))
			paris.put("SetTime", remindTimeStr);
		// With both times, text "ok" becomes "ok", a newline, "量房时间：" plus the measuring time, a
		// newline, then "提醒时间：" plus the reminder time. With one time, only that line is appended,
		// and with none the filtered text is sent alone.
		if (!StringUtils.isNullOrEmpty(measureTimeStr) && !StringUtils.isNullOrEmpty(remindTimeStr))
			paris.put("Content", TextUtil.filterText(contentText) + "\n" + "量房时间：" + measureTimeStr + "\n" + "提醒时间：" + remindTimeStr);
		else if (!StringUtils.isNullOrEmpty(measureTimeStr) && StringUtils.isNullOrEmpty(remindTimeStr))
			paris.put("Content", TextUtil.filterText(contentText) + "\n" + "量房时间：" + measureTimeStr);
		else if (StringUtils.isNullOrEmpty(measureTimeStr) && !StringUtils.isNullOrEmpty(remindTimeStr))
			paris.put("Content", TextUtil.filterText(contentText) + "\n" + "提醒时间：" + remindTimeStr);
		else
			paris.put("Content", TextUtil.filterText(contentText));
		paris.put("pics", picUrls);
		paris.put("opusername", mApp.getUserInfo2().soufunname);
		paris.put("Postion", locationDesc);
		paris.put("PosX", locatedLatitude + "");
		paris.put("PosY", locatedLongitude + "");
		paris.put("FollowType", "0");
		paris.put("SourceId", "0");
		// From onClick this method is reached only for knowcurrent 0, so on that path CompanyType
		// "0" is always added, and ServiceCompanyID is added when the user has a company id.
		if (userInfo.knowcurrent == 0) {// 加个公司类别字段
			paris.put("CompanyType", "0");
			if (!StringUtils.isNullOrEmpty(userInfo.companyid)) {
				paris.put("ServiceCompanyID", userInfo.companyid);
				LogUtils.debug("数据", "公司id" + userInfo.companyid);
			}
		}
		mHttpApi.post(paramFactory("v4.4", false, "AddSellerFollow", paris, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						submitDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}

					public void handleResponse(String t) {
						super.onSuccess(t);
						if (!StringUtils.isNullOrEmpty(t)) {
							LogUtils.debug("数据", t.toString());
							RequestResult rr = JsonParser.parse(t, RequestResult.class);
							if (rr != null && !StringUtils.isNullOrEmpty(rr.issuccess)) {
								// On success this always shows the fixed success toast and
								// finishes, whether or not errormessage is set.
								if (rr.issuccess.equals("1")) {
									submitDialog.dismiss();
									ToastUtils2.showToast(mContext, "添加成功");
									finish();
								} else {
									submitDialog.dismiss();
									if (!StringUtils.isNullOrEmpty(rr.errormessage)) {
										ToastUtils2.showToast(mContext, rr.errormessage);
									} else {
										ToastUtils2.showToast(mContext, "接口返回的errormessage为null或空");
									}
								}
							} else {
								submitDialog.dismiss();
								ToastUtils2.showToast(mContext, "网络连接异常！");
							}
						} else {
							submitDialog.dismiss();
							ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
						}

					}

				}, true);
	}

	// 获取装饰公司列表
	public void loadCompanyList() {
		// Fetches the companies for the order; on success every company starts selected, and an
		// empty list hides the company section.
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);

		mHttpApi.get(paramFactory("v4.4", true, "CompanyList", paris, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("数据", "装饰公司列表：" + t.toString());
					CompanyListInfo cl = JsonParser.parse(t, CompanyListInfo.class);
					if (cl != null) {
						// A non-"1" result shows the server's errormessage and leaves companyItems
						// unchanged.
						if (cl.issuccess.equals("1")) {
							// The field is replaced rather than appended to; the adapter reads
							// companyItems on every call, so notifying it is enough to show the
							// new list.
							companyItems = cl.companyList;
							if (companyItems.size() > 0) {
								for (int i = 0; i < companyItems.size(); i++) {
									companyItems.get(i).isSelected = true; // 默认全部选中
								}
							} else // 没有装饰公司的话就隐藏列表
								companyListLayout.setVisibility(View.GONE);
							companyAdapter.notifyDataSetChanged();
						} else {
							ToastUtils2.showToast(mContext, cl.errormessage);
						}
					}

				} else {
					ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
				}
			}

		}, true);
	}

	/**
	 * 加载装饰公司列表的Adapter
	 */
	public class CompanyListAdapter extends BaseAdapter {
		/**
		 * Reads the outer companyItems field directly instead of keeping its own copy.
		 */
		private Context context;
		private LayoutInflater inflater;

		public CompanyListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Returns the list size in both branches.
			return companyItems.size() == 0 ? 0 : companyItems.size();
		}

		@Override
		public Object getItem(int position) {
			return companyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CompanyViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new CompanyViewHolder();
				convertView = inflater.inflate(R.layout.item_company_list, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_company_name);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_company_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CompanyViewHolder) convertView.getTag();
			}

			viewHolder.nameText.setText(companyItems.get(position).companyName);

			// The checked state is restored from the item before the listener is attached. Because
			// a click listener is used rather than a change listener, this setChecked during view
			// recycling does not write back to the item.
			viewHolder.checkBox.setChecked(companyItems.get(position).isSelected);
			final int pos = position;
			// Writes the box's new state to the item at this row, which submit later reads.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						companyItems.get(pos).isSelected = true;
						companyAdapter.notifyDataSetChanged();
						companyAdapter.notifyDataSetInvalidated();
					} else {
						companyItems.get(pos).isSelected = false;
						companyAdapter.notifyDataSetChanged();
						companyAdapter.notifyDataSetInvalidated();
					}
				}
			});

			return convertView;
		}

		class CompanyViewHolder {
			TextView nameText;
			CheckBox checkBox;
		}
	}

	/**
	 * 跟进状态GridView的Adapter
	 * 
	 */
	class StageAdapter extends BaseAdapter {
		/**
		 * Holds the same list objects as the activity, so stages appended by the response appear
		 * after notifyDataSetChanged. selectedIndex is written directly by the grid's item
		 * listener in the outer class.
		 */
		private Context context;
		private List<String> stageNames;
		private List<Integer> stageIds;

		private int selectedIndex;
		private LayoutInflater inflater;

		public StageAdapter(Context context, List<String> mlist, List<Integer> mlist_id, int select) {
			this.context = context;
			stageNames = mlist;
			stageIds = mlist_id;
			selectedIndex = select;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return stageNames.size();
		}

		@Override
		public Object getItem(int position) {
			return stageNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StageViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new StageViewHolder();
				convertView = inflater.inflate(R.layout.acceptance_item, null);
				viewHolder.stageText = (TextView) convertView.findViewById(R.id.screen_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StageViewHolder) convertView.getTag();
			}
			viewHolder.stageText.setText(stageNames.get(position));

			// Only the row at selectedIndex gets the highlighted colors and background; a value of
			// -1 leaves every row plain.
			if (selectedIndex == position) {
				viewHolder.stageText.setTextColor(Color.parseColor("#4b95f2"));
				viewHolder.stageText.setBackgroundResource(R.drawable.followup_on);
			} else {
				viewHolder.stageText.setTextColor(Color.parseColor("#000000"));
				viewHolder.stageText.setBackgroundResource(R.drawable.followup_off);
			}

			return convertView;
		}

		class StageViewHolder {
			TextView stageText;
		}
	}

	/**
	 * 上传图片GridView的Adapter
	 * 
	 */
	class PhotoAdapter extends BaseAdapter {
		/**
		 * Shows localPictures in the order they were added, each with a delete button.
		 */
		private Context context;
		private LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return localPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return localPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhotoViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new PhotoViewHolder();
				convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
				viewHolder.photoView = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PhotoViewHolder) convertView.getTag();
			}

			PictureImageInfo info = localPictures.get(position);
			// Type 1 (camera) images are shown by URI stretched to fit. Type 2 (picker) images are
			// decoded from the path and scaled to 100 by 100.
			if (info != null && info.Type == 1) {
				viewHolder.photoView.setImageURI(info.uri);
				viewHolder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if (info.Type == 2) {
				viewHolder.photoView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(info.ImagePath), 100, 100));
			}

			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the same index from both localPictures and uploadedPictures. This
					// relies on every successful upload appending to both lists together, so each
					// index names one picture.
					localPictures.remove(position);
					uploadedPictures.remove(position);
					updatePhotoGrid();
					photoAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class PhotoViewHolder {
			private ImageView photoView;
			private ImageView deleteView;
		}
	}

	/**
	 * 上传待处理的图片，根据文件大小选择上传接口
	 */
	private class UploadPicturesTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {

		/**
		 * Uploads each entry of pendingPictures in turn and appends each accepted URL to
		 * uploadedPictures, localPictures and uploadedUrls together; the dialog is created in the
		 * constructor and shown in onPreExecute.
		 */
		private Dialog progressDialog;
		public UploadPicturesTask() {
			progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			try {
				for (int i = 0; i < pendingPictures.size(); i++) {
					// 获取要上传的图片的路径
					PictureImageInfo info = pendingPictures.get(i);
					LogUtils.debug("----图片的路径--", info.ImagePath);
					// The size in KB chooses the upload call; for example, 600 KB uses uploadLarge
					// and exactly 500 KB uses upload.
					long imageSize = getFileSizeKb(info.ImagePath);
					LogUtils.debug("----图片的大小--", imageSize + "");
					String pictureUrl;
					// 图片大于500kb时使用另一种上传方式
					if (imageSize > 500) {

						pictureUrl = ImageUploader.uploadLarge(info.ImagePath);
					} else {

						pictureUrl = ImageUploader.upload(info.ImagePath);

					}

					if (!StringUtils.isNullOrEmpty(pictureUrl)) {
						// Only results starting with "http" count as uploaded; anything else
						// produces a per-picture failure toast numbered from 1.
						if ("http".equals(pictureUrl.substring(0, 4))) {
							// 把返回的服务器地址存到uploadedPictures
							UploadSitePicture usp = new UploadSitePicture();
							usp.picurl = pictureUrl;
							uploadedPictures.add(usp);
							// The local entry is added only together with its server URL, which
							// keeps the two lists index-aligned for deletion.
							localPictures.add(info);
							uploadedUrls.add(pictureUrl);
						} else {
							ToastUtils2.showToast(AddFollowUpActivity.this, "第" + (i + 1) + "张上传失败！");
						}
					} else {
						ToastUtils2.showToast(AddFollowUpActivity.this, "添加图片失败，检查网络！");
					}
				}
			} catch (Exception e) {

			}
			// An exception stops the loop silently, and the pictures uploaded up to that point are
			// still returned.
			return uploadedPictures;
		}

		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			if (AddFollowUpActivity.this != null && !AddFollowUpActivity.this.isFinishing()) {
				progressDialog.dismiss();
			}
			// The pending batch is cleared in every case, so the next camera or picker result
			// starts from an empty list.
			pendingPictures.clear();
			if (result != null) {
				updatePhotoGrid();
				photoAdapter.notifyDataSetChanged();
			} else
				ToastUtils2.showToast(AddFollowUpActivity.this, "网络有问题，请重新上传！");
		};
	}

	/**
	 * 显示加载样式
	 */
	protected void showLoadingState() {
		// Hides the form and shows only the progress bar inside the loading container.
		scrollView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示内容样式
	 */
	protected void showContentState() {
		// Shows the form and hides every overlay.
		scrollView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * 显示异常样式
	 */
	protected void showErrorState() {
		// Keeps the loading container visible but swaps its progress bar for the retry row, which
		// calls loadFollowStages.
		scrollView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * 显示空数据状态
	 */
	protected void showEmptyState() {
		// Shows only the empty layout, hiding the form and the loading overlay.
		scrollView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * Appends a non-empty batch to uploadedPictures and localPictures in matching order, and sets
	 * picUrls to just this batch's URLs, for example "a,b" for two pictures. A null or empty batch
	 * shows a network toast instead. The grid is resized and refreshed in both cases.
	 */
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		if (mNetPic != null && mNetPic.size() != 0) {
			uploadedPictures.addAll(mNetPic);
			localPictures.addAll(mLocalPic);
			StringBuffer url = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					url.append(mNetPic.get(i).picurl);
				} else {
					url.append("," + mNetPic.get(i).picurl);
				}
			}
			picUrls = url.toString();
		} else {
			// Makes sure the form is visible before the failure toast is shown.
			showContentState();
			ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
		}
		updatePhotoGrid();
		photoAdapter.notifyDataSetChanged();
	}
}
