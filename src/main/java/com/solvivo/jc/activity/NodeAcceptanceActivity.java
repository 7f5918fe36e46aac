/*
 * Records a site acceptance for one order: it loads the order's acceptance stages from the server,
 * keeps only those allowed by the intent's node options, and lets the user pick one open stage,
 * write a remark and attach up to nine photos before posting. onCreate runs initViews, which reads
 * the intent and starts locating, then initListeners, then initAuthConfig, which needs nodeOptions
 * from initViews, then the asynchronous stage load that fills the lists shared with StageAdapter.
 * Photos from the camera or picker go through PictureUploader into onUploadFinished, which appends
 * to localPictures and uploadPictures; PhotoAdapter and submitAcceptance both read these lists.
 * Location callbacks fill businessArea and locationString for the submit request, and four show
 * methods switch between loading, retry, empty and content views.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ConstructAuditStagesInfo;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.OrderInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.Stages;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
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
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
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

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Besides the two listener interfaces, the class overrides BaseActivity's onClick, which handles
 * every view registered with setOnClickListener(this) in initListeners.
 */
public class NodeAcceptanceActivity extends BaseActivity implements PictureUploader.UploadCallback, LocationHelper.LocationListener {

	/**
	 * 接口列表
	 * 获取验收阶段:ConstructAuditStages
	 * 验收：ConstructAuditLogAdd
	 */

	private MyGridView stageGrid;// 验收阶段列表
	private TextView dateText;// 日期
	private TextView inputCountText;// 输入字数显示
	private TextView stationText;// 站点
	private EditText contentEdit;// 内容

	private ImageView cameraView;// 拍照
	private ImageView photoView;// 从相册选择

	private GridView photoGrid;

	private ScrollView scrollView;

	private LinearLayout stationLayout;
	/**
	 * 验收阶段
	 */
	private List<String> stageNames;
	/**
	 * Index-parallel to stageNames and stages: loadAuditStages fills all three in the same order,
	 * so a grid position indexes each of them.
	 */
	private List<Integer> stageIds;
	private StageAdapter stageAdapter;
	private PhotoAdapter photoAdapter;
	private Button sureButton;

	private File cameraFile;
	/**
	 * The what code that messageHandler turns into a toast of msg.obj.
	 */
	private static final int MSG_SHOW_TOAST = 65;
	/**
	 * Recreated on every updatePhotoGrid call; onCreate calls that method, so the builder exists
	 * before the back button can show the discard prompt.
	 */
	private CustomDialog.Builder dialogBuilder;

	/**
	 * Copied from LocationHelper's static fields in requestGeocode and read by GeocodeTask to
	 * build the reverse-geocode query.
	 */
	double locationX,locationY;
	/**
	 * Shown in stationText whenever a location or address lookup fails; only the exclamation mark
	 * at index 4 is coloured red.
	 */
	private SpannableString locationFailText;
	private LocationHelper locationHelper;
	/**
	 * 订单ID
	 */
	private String orderId;
	/**
	 * Both minimums come from AcceptanceUtils.getMinCounts (index 0 for photos, index 1 for text)
	 * and are checked when the confirm button is pressed.
	 */
	private int minPhotoCount;// 现场照片最小数量
	private int minContentLength;

	/**
	 * Set by GeocodeTask to the resolved address, URL-encoded in gb2312.
	 */
	private String encodedAddress;
	private String businessArea;// 商圈
	/**
	 * Holds "longitude|latitude" from the last successful location callback; it is null and sent
	 * as such if no fix has arrived before submit.
	 */
	private String locationString;// 经纬度
	// 备注
	private String remarkText;

	private RelativeLayout constructionOrderLayout;// 无可验收阶段布局
	private LinearLayout orderClickLayout;// 重新请求页面布局
	private TextView constructionOrderText;// 获取阶段出错返回描述

	private ProgressBar progressBar;
	private RelativeLayout orderContainer;

	/**
	 * Server stages are kept only when their ConstructAuditName equals the name of one of these
	 * items.
	 */
	private List<AcceptanceUtils.AcceptanceItem> constructAuditItems;// 当前权限可显示的验收阶段

	/**
	 * Used only to render the counter as length/150 under the remark field.
	 */
	private int maxContentLength=150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initAuthConfig because it sets nodeOptions. The adapter wraps
		// the same stageNames and stageIds lists, so the stage response can fill them and call
		// notifyDataSetChanged.
		super.onCreate(savedInstanceState);
		setView(R.layout.nodeacceptance);
		setLeft1("返回");
		setTitle("工地验收");
		initViews();
		initListeners();
		initAuthConfig();
		loadAuditStages();
		stageAdapter = new StageAdapter(mContext, stageNames, stageIds, -1);
		stageGrid.setAdapter(stageAdapter);
		// A transparent selector, so the selected stage shows only through the backgrounds
		// StageAdapter sets.
		stageGrid.setSelector(new ColorDrawable(0));

		// With no photos yet the grid gets width 0 and zero columns; the adapter is attached
		// afterwards over the same localPictures list.
		updatePhotoGrid();
		photoAdapter = new PhotoAdapter(mContext);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setSelector(new ColorDrawable(0));
	}

	private void initViews() {
		// Records a page view under the app name and version.
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-工地验收");
		locationFailText = new SpannableString("定位失败！ ");
		locationFailText.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Locating starts at once so that businessArea and locationString are usually set by
		// submit time; results arrive at onLocationReceived or onLocationFailed.
		mApp.getCommonUtils().addLocationListener(this);
		mApp.getCommonUtils().startLocating();
		Intent i = getIntent();
		orderId = i.getStringExtra("orderId");
		// The Serializable options feed initAuthConfig, which derives the minimum counts and the
		// allowed stages from them.
		nodeOptions = (OrderInfo.Options) i.getSerializableExtra("nodeaccept");

		stageGrid = (MyGridView) findViewById(R.id.nodeacceptance_gv);
		photoGrid = (GridView) findViewById(R.id.nodeacceptance_photo_gv);
		stationLayout = (LinearLayout) findViewById(R.id.ll_station);

		dateText = (TextView) findViewById(R.id.nodeacceptance_date);
		inputCountText = (TextView) findViewById(R.id.nodeacceptance_inputNum);
		stationText = (TextView) findViewById(R.id.nodeacceptance_station);
		contentEdit = (EditText) findViewById(R.id.nodeacceptance_edit);
		cameraView = (ImageView) findViewById(R.id.nodeacceptance_camera);
		photoView = (ImageView) findViewById(R.id.nodeacceptance_phote);
		sureButton = (Button) findViewById(R.id.nodeacceptance_sure);
		scrollView = (ScrollView) findViewById(R.id.sv);


		stageNames = new ArrayList<String>();
		stageIds = new ArrayList<Integer>();

		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout)findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		constructionOrderText = (TextView) findViewById(R.id.rank_tv_constructionorder);
		// If the layout leaves the date empty, it is filled with the current time in yyyy-MM-dd
		// HH:mm format.
		String time=dateText.getText().toString();
		if(time==null||time.equals("")){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
			String d =df.format(new Date());
			dateText.setText(d);
		}
	}

	/**
	 * Sizes the photo grid as one horizontal row: each photo reserves 104 dp of width, and each
	 * column is 100 dp wide. For example, 3 photos at density 2.0 give a grid width of 104*3*2 =
	 * 624 px and columns of 200 px. It must be called after every change to localPictures and
	 * before notifyDataSetChanged, or the column count no longer matches the adapter.
	 */
	private void updatePhotoGrid() {
		int count = localPictures.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth= (int)(104*count*density);
		int itemWidth= (int)(100*density);
		dialogBuilder=new CustomDialog.Builder(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		photoGrid.setLayoutParams(params);
		photoGrid.setColumnWidth(itemWidth);
		photoGrid.setHorizontalSpacing(5);
		photoGrid.setStretchMode(GridView.NO_STRETCH);
		photoGrid.setNumColumns(count);
	}

	private void initListeners() {
		initTextWatcher();
		cameraView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		orderClickLayout.setOnClickListener(this);
		stationLayout.setOnClickListener(this);

		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation only when hasUnsavedContent finds a remark, a chosen stage
				// or an uploaded photo; otherwise it closes at once.
				if(hasUnsavedContent()){
					dialogBuilder.setTitle("提示").setMessage("是否放弃本次添加").setPositiveButton("是",new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}else{
					finish();
				}
			}
		});

		stageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on a stage whose Status is 1 always clears the selection. Any other tap
				// selects the stage, or deselects it when it was already selected.
				if ((stages != null && stages.size() > 0) && (stages.get(position).Status == 1)) {
					stageAdapter.selectedPosition = -1;
					stageAdapter.notifyDataSetChanged();
				}else if (stageAdapter.selectedPosition != position) {
					stageAdapter.selectedPosition = position;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				} else {
					stageAdapter.selectedPosition = -1;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				}
				// constructAuditId stays -1 while nothing is selected, and the confirm handler
				// rejects -1; otherwise it is the server ID at the same position.
				selectedIndex = stageAdapter.selectedPosition;
				if (stageAdapter.selectedPosition != -1) {
					constructAuditId = stageIds.get(stageAdapter.selectedPosition);
				} else {
					constructAuditId = stageAdapter.selectedPosition;
				}
			}
		});

		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Inside the ScrollView the parent is told not to steal touches while a finger is
				// down, so the EditText can scroll its own text; ACTION_UP hands control back.
				// Returning false still lets the EditText handle the event.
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
	 * Server stages after filtering by constructAuditItems; StageAdapter and the click listener
	 * read Status from it by grid position.
	 */
	private List<Stages> stages = new ArrayList<Stages>();

	//请求-响应模式获取现有的验收阶段状态
	/**
	 * 获取验收阶段状态
	 */
	public void loadAuditStages() {
		// Called from onCreate and from the retry layout; it sends a GET for ConstructAuditStages
		// with the order ID and switches to the loading view until a callback picks another view.
		showLoading();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		mHttpApi.get(paramFactory("v3.7",true,"ConstructAuditStages", paris, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			};
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError();
			}
			protected void handleResponse(String t) {
				super.onSuccess(t);
				if (StringUtils.isNullOrEmpty(t)) {
					showError();
					return;
				}
				// isSuccess 1 with matching stages shows the content; isSuccess 1 with no match
				// shows the empty view; other results go to the error branches below.
				ConstructAuditStagesInfo AuditStagesInfo = JsonParser.parse(t, ConstructAuditStagesInfo.class);
				if (AuditStagesInfo != null
						&& AuditStagesInfo.isSuccess == 1) {
					List<Stages> stages_list=AuditStagesInfo.Stages;
					if(stages_list!=null&&stages_list.size()>0){
						// Keeps the server's stage order and tests each stage against every
						// allowed item by name, so a stage is added once for each item with an
						// equal name.
						for(int i=0;i<stages_list.size();i++){
							for(int j=0;j<constructAuditItems.size();j++){//把可能出现的验收节点加入到验收节点集合中
								if(constructAuditItems.get(j).name.equals(stages_list.get(i).ConstructAuditName)){
									stages.add(stages_list.get(i));
								}
							}
						}
					}
					if (stages != null && stages.size() > 0) {
						// 验收阶段
						for (int i = 0; i < stages.size(); i++) {
							stageIds.add(stages.get(i).ConstructAuditID);
							stageNames.add(stages.get(i).ConstructAuditName);
						}
						stageAdapter.notifyDataSetChanged();
						showContent();
						// The server's ToastString is shown through messageHandler, which skips it
						// when it is null or empty.
						Message msg = Message.obtain();
						msg.what = MSG_SHOW_TOAST;
						msg.obj = AuditStagesInfo.ToastString;
						messageHandler.sendMessage(msg);
					} else {
						showEmpty();
					}
				} else if(AuditStagesInfo != null && AuditStagesInfo.isSuccess == 0){
					// An error mentioning "竣工" means the order is completed. It shows the empty
					// layout with the message instead of the retry layout. An empty ErrorMessage
					// shows the retry layout.
					if (!StringUtils.isNullOrEmpty(AuditStagesInfo.ErrorMessage)) {
						ToastUtils2.showToast(mContext,
								AuditStagesInfo.ErrorMessage);
						if(AuditStagesInfo.ErrorMessage.contains("竣工")){
							ToastUtils2.showToast(mContext,
									AuditStagesInfo.ErrorMessage);
							constructionOrderText.setText(AuditStagesInfo.ErrorMessage);
							showEmpty();
						}else{
							ToastUtils2.showToast(mContext,
									AuditStagesInfo.ErrorMessage);
							showError();
						}
					} else {
						showError();
					}
				}else{
					showError();
				}
			}
		}, true);
	}

	private OrderInfo.Options nodeOptions;

	private void initAuthConfig() {
		// The returned array is read at index 0 as the minimum photo count and at index 1 as the
		// minimum remark length.
		int[] imgAndTextAuthMap = AcceptanceUtils.getMinCounts(nodeOptions);
		minPhotoCount = imgAndTextAuthMap[0];
		minContentLength = imgAndTextAuthMap[1];
		constructAuditItems = AcceptanceUtils.getAcceptanceItems(nodeOptions);//本权限用户可以显示的验收阶段
	}

	private void initTextWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// remarkText keeps the raw text; TextUtil.filterText is applied only in the length
				// check and in the submit request.
				String trim = s.toString();
				remarkText = trim;
				int length = trim.length();
				inputCountText.setText(length + "/" + maxContentLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private Dialog submitDialog;
	/**
	 * -1 means no stage is chosen; the value is otherwise a ConstructAuditID from stageIds.
	 */
	private int constructAuditId = -1;
	/**
	 * Mirrors the adapter's selected position; hasUnsavedContent reads it.
	 */
	private int selectedIndex = -1;

	/**
	 * 提交验收
	 */
	public void submitAcceptance() {
		// imageUrls is rebuilt from every uploaded picture just before posting, replacing the
		// batch-only value set in onUploadFinished. businessArea and locationString are whatever
		// the last location callback left, possibly null.
		submitDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		buildPictureUrls(uploadPictures);
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("Constructauditid", "" + constructAuditId);
		paris.put("Orderid", orderId);
		paris.put("imageurls", imageUrls);
		paris.put("locationstring", locationString);
		paris.put("BusinessArea", businessArea);
		// The operator ID is taken from the current user info held by mApp.
		paris.put("OperSoufunid", mApp.getUserInfo2().soufunid);
		paris.put("Constructauditremark", TextUtil.filterText(remarkText));
		mHttpApi.post(paramFactory("v3.7",false,"ConstructAuditLogAdd", paris, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				submitDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
			}

			protected void handleResponse(String t) {
				super.onSuccess(t);

				// An empty response dismisses submitDialog and returns.
				if (StringUtils.isNullOrEmpty(t)) {
					submitDialog.dismiss();
					return;
				}
				RequestResult result = JsonParser.parse(t,RequestResult.class);
				// A missing or empty issuccess only dismisses the progress dialog.
				if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
					// An issuccess of "1" always finishes the activity, showing the server's
					// errormessage if one is present and the success text otherwise.
					if (result.issuccess.equals("1")) {
						if (!StringUtils.isNullOrEmpty(result.errormessage)) {
							submitDialog.dismiss();
							ToastUtils2.showToast(mContext, result.errormessage);
						}else{
							submitDialog.dismiss();
							ToastUtils2.showToast(mContext, "验收成功");
						}
						// Only for stage ID 16 the result code 133 is set for the caller before
						// finishing.
						if(constructAuditId==16){
							setResult(133);
						}
						finish();
					} else {
						submitDialog.dismiss();
						ToastUtils2.showToast(mContext, result.errormessage);
					}
				} else {
					submitDialog.dismiss();
				}
			}

		}, true);
	}

	private void requestGeocode() {
		// The coordinates come from LocationHelper's static longitude and latitude; the address
		// lookup then runs off the main thread in GeocodeTask.
		new LocationHelper(this);
		locationX = LocationHelper.longitude;
		locationY = LocationHelper.latitude;
		new GeocodeTask().execute();
	}

	/**
	 * A loading dialog is shown before the background request and dismissed on every path of
	 * onGeocodeResult.
	 */
	class GeocodeTask extends AsyncTask<Void, Void, String> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ToastUtils2.showLoadingDialog(mContext, "正在获取定位...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return geocodeInBackground();
		}

		@Override
		protected void onPostExecute(String result) {
			onGeocodeResult(result);
		}

		protected String geocodeInBackground() {
			String resultJson = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// The smaller coordinate is always written first. For example, locationX 116.4 and
			// locationY 39.9 give "39.9,116.4".
			if (locationX < locationY) {
				map.put("location", locationX + "," + locationY);
			} else {
				map.put("location", locationY + "," + locationX);
			}
			try {
				// On any exception resultJson stays null, and onGeocodeResult then shows the
				// failure text.
				resultJson = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultJson;
		}

		protected void onGeocodeResult(String result) {
			super.onPostExecute(result);
			if (result == null) {
				stationText.setText(locationFailText);
				dialog.dismiss();
				return;
			}
			try {
				Geocoder geocoder = JsonParser2.parseBean(result, "result",
						Geocoder.class);
				String location_result;
				// An empty formatted_address becomes the failure string, which the next check
				// turns into the red failure text. A parse exception only dismisses the dialog and
				// leaves stationText unchanged.
				if (StringUtils.isNullOrEmpty(geocoder.formatted_address)) {
					location_result = "定位失败！";
				} else {
					location_result = geocoder.formatted_address;
				}
				if (location_result.equals("定位失败！")) {
					stationText.setText(locationFailText);
					dialog.dismiss();
				} else {
					stationText.setText(location_result);
					dialog.dismiss();
				}
				encodedAddress = URLEncoder.encode(location_result.trim(),
						"gb2312");
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the location row shows a progress text, registers the listener again and
		// restarts locating; the result arrives through the LocationListener callbacks.
		case R.id.ll_station:
			stationText.setText("正在获取位置信息...");
			mApp.getCommonUtils().addLocationListener(this);
			mApp.getCommonUtils().startLocating();
			break;
		case R.id.rank_ll_orderclick:
			loadAuditStages();
			break;
		case R.id.nodeacceptance_date:
			DatePickerPopup datePopWindow = new DatePickerPopup(
					mContext,dateText.getText().toString(), new DatePickerPopup.DateSelectListener() {

						@Override
						public void confirmClick(String date) {
							dateText.setText(date);
						}
					});
			datePopWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.nodeacceptance_camera:
			// The camera writes into cameraFile, which onActivityResult reads back; a null file
			// means no image file could be created.
			if(localPictures!=null&&localPictures.size()<9){
				cameraFile = ImageFileUtils.createImageFile();
				if (cameraFile == null) {
					ToastUtils2.showToast(mContext, "sd卡不可用");
					return;
				}
				final Intent intent = CameraIntentUtils.getCameraIntent(cameraFile);
				startActivityForResult(intent, REQUEST_CAMERA);
			}else {
				ToastUtils2.showToast(mContext, "图片不能超过9张");
			}

			break;
		case R.id.nodeacceptance_phote:
			if(localPictures!=null&&localPictures.size()<9){
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				int count = 0;
				if (localPictures != null && localPictures.size()>0) {
					count = localPictures.size();
				}
				// The picker is told how many slots remain; for example, 7 photos already attached
				// give 9 - 7 = 2.
				intent.putExtra("count", 9 - count);
				startActivityForResult(intent, REQUEST_PHOTO);
			}else {
				ToastUtils2.showToast(mContext, "图片不能超过9张");
			}
			break;
		case R.id.nodeacceptance_sure:
			// Checks run in this order: a stage is chosen, then the remark length, then the photo
			// count. An empty remark passes only when minContentLength is 0. For example, with a
			// minimum of 10, a remark that filters down to 8 characters is rejected.
			if (constructAuditId == -1) {
				ToastUtils2.showToast(mContext, "请选择跟进状态");
				return;
			}
			if(StringUtils.isNullOrEmpty(remarkText)&&minContentLength!=0){
				ToastUtils2.showToast(mContext, "内容不得少于"+minContentLength+"个字");
				return;
			}else if(!StringUtils.isNullOrEmpty(remarkText)&&TextUtil.filterText(remarkText).length()<minContentLength){
				ToastUtils2.showToast(mContext, "内容不得少于"+minContentLength+"个字");
				return;
			}else if(uploadPictures!=null&&uploadPictures.size()<minPhotoCount){
				ToastUtils2.showToast(mContext, "图片不得少于"+minPhotoCount+"张");
				return;
			}
			submitAcceptance();
			break;
		}
	}

	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_PHOTO = 102;

	/**
	 * Reads localPictures directly, so its count matches the column count only after
	 * updatePhotoGrid has run.
	 */
	class PhotoAdapter extends BaseAdapter {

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
			PhotoHolder holder;
			if (convertView == null) {
				holder = new PhotoHolder();
				convertView = inflater.inflate(R.layout.nodeacceptance_item,
						null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}
			PictureImageInfo pIinfo = localPictures.get(position);
			// Type 1 (camera) is shown from its file URI. Type 2 (picker) is decoded from its path
			// and scaled to 100x100 before display.
			if(pIinfo!=null&&pIinfo.Type==1){
				holder.image.setImageURI(pIinfo.uri);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if(pIinfo.Type==2){
				holder.image.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(pIinfo.ImagePath), 100, 100));
			}
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The same index is removed from localPictures and uploadPictures, which this
					// code treats as matching entry for entry; the grid is then resized and
					// redrawn.
					localPictures.remove(position);
					uploadPictures.remove(position);
					updatePhotoGrid();
					photoAdapter.notifyDataSetChanged();
				}
			});
			

			return convertView;
		}

		class PhotoHolder {
			private ImageView image;
			private ImageView deleteButton;
		}
	}

	/**
	 * Holds references to the activity's stageNames and stageIds lists, so additions there show
	 * after notifyDataSetChanged.
	 */
	class StageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<String> stageNames;
		private List<Integer> stageIds;
		private int selectedPosition;// 选中的位置

		public StageAdapter(Context context, List<String> gradeNames,
				List<Integer> gradeTypes, int position) {
			this.context = context;
			this.stageNames = gradeNames;
			this.stageIds = gradeTypes;
			selectedPosition = position;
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
			StageHolder holder;
			if (convertView == null) {
				holder = new StageHolder();
				convertView = inflater.inflate(R.layout.acceptance_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.screen_btn);
				convertView.setTag(holder);
			} else {
				holder = (StageHolder) convertView.getTag();
			}
			holder.text.setText(stageNames.get(position));
			// Only a stage with Status 0 can appear selected, in blue with the "on" background.
			// Every other stage is drawn grey whether or not it is selected.
			if((stages != null && stages.size() > 0)&&(stages.get(position).Status == 0)){
				if (selectedPosition == position) {
					holder.text.setTextColor(Color.parseColor("#4b95f2"));
					holder.text.setBackgroundResource(R.drawable.followup_on);
				} else {
					holder.text.setTextColor(Color.parseColor("#000000"));
					holder.text.setBackgroundResource(R.drawable.followup_off);
				}
			}else {
				// 不可选
				holder.text.setClickable(false);
				holder.text.setTextColor(Color.parseColor("#888888"));
				holder.text.setBackgroundResource(R.drawable.secretarydate);
			}

			return convertView;
		}

		class StageHolder {
			TextView text;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The camera result builds a single Type 1 entry from cameraFile. The picker result builds
		// Type 2 entries and returns early when data or its paths list is null. In both cases
		// pendingPictures is replaced and handed to PictureUploader, which reports back through
		// onUploadFinished.
		case REQUEST_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				pendingPictures.clear();
				String imagePath = ImageFileUtils.getImagePath(cameraFile);
				PictureImageInfo pImageInfo = new PictureImageInfo();
				pImageInfo.ImagePath = imagePath;
				pImageInfo.Type = 1;
				pImageInfo.uri = Uri.fromFile(cameraFile);
				if(pImageInfo != null) {
					pendingPictures.add(pImageInfo);
				}
				pictureLoader = new PictureUploader(mContext, pendingPictures);
				pictureLoader.upload();

			}
			break;
		case REQUEST_PHOTO:
			if(null == data) return;
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if(paths == null)
				return;
			pendingPictures.clear();
			for (int i = 0; i < paths.size(); i++) {
				String bigUrl = paths.get(i);
				PictureImageInfo pImageInfo = new PictureImageInfo();
				pImageInfo.ImagePath = bigUrl;
				pImageInfo.Type = 2;
				pImageInfo.uri = Uri.parse(bigUrl);
				pendingPictures.add(pImageInfo);
			}
			pictureLoader = new PictureUploader(mContext, pendingPictures);
			pictureLoader.upload();
			break;
		}

	}

	private PictureUploader pictureLoader;

	/**
	 * Integer division rounds down, so 1,536,000 bytes give 1500 KB and a file smaller than 1024
	 * bytes gives 0.
	 */
	private long getFileSizeKb(String filePath) {
		File picfile = new File(filePath);
		long picfilekb = picfile.length() / 1024;
		return picfilekb;
	}

	/**
	 * Uploads each pending picture in turn; an upload counts only when the returned string starts
	 * with "http", and only then is the picture added to uploadPictures, localPictures and
	 * uploadedUrls. An exception ends the loop, and the pictures added so far are kept.
	 */
	private class UploadPicturesTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {

		Dialog dialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			try {
				String imageUrl;
				for (int i = 0; i < pendingPictures.size(); i++) {
					PictureImageInfo imagePath = pendingPictures.get(i);
					LogUtils.debug("----图片的路径--", imagePath.ImagePath);
					long filesize = getFileSizeKb(imagePath.ImagePath);
					LogUtils.debug("----图片的大小--", filesize + "");
					// Files over 500 KB use uploadLarge; for example, 1500 KB goes through
					// uploadLarge and 300 KB through upload.
					if (filesize > 500) {
						imageUrl = ImageUploader.uploadLarge(imagePath.ImagePath);
					} else {
						imageUrl = ImageUploader.upload(imagePath.ImagePath);
					}
					if (!StringUtils.isNullOrEmpty(imageUrl)) {
						if(("http").equals(imageUrl.substring(0, 4))){
							UploadSitePicture usp=new UploadSitePicture();
							usp.picurl=imageUrl;
							uploadPictures.add(usp);
							localPictures.add(imagePath);
							uploadedUrls.add(imageUrl);
						}else {
							ToastUtils2.showToast(NodeAcceptanceActivity.this, "第"+(i+1)+"张上传失败！");
						}
					} else {
						ToastUtils2.showToast(NodeAcceptanceActivity.this, "添加图片失败，检查网络！");
					}
				}
			} catch (Exception e) {

			}
			return uploadPictures;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			onUploadFinished(result);
		}

		protected void onUploadFinished(List<UploadSitePicture> all) {
			super.onPostExecute(all);
			// The dialog is dismissed only while the activity is not finishing. pendingPictures is
			// then cleared so the next batch starts empty.
			if (NodeAcceptanceActivity.this != null&& !NodeAcceptanceActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			pendingPictures.clear();
			if(all != null) {
				updatePhotoGrid();
				photoAdapter.notifyDataSetChanged();
			}else {
				ToastUtils2.showToast(NodeAcceptanceActivity.this, "网络有问题，请重新上传！");
			}
		}
	}

	/**
	 * This builds a comma-joined list without a trailing comma, for example "a,b". With an empty
	 * list, imageUrls is null.
	 */
	private void buildPictureUrls(List<UploadSitePicture> all) {
		imageUrls = null;
		if(all.size() > 0) {
			imageUrls = "";
			for (UploadSitePicture usp :all) {
				imageUrls += usp.picurl + ",";
			}
			// Drops the trailing comma; for example, "a,b," of length 4 becomes substring(0, 3) =
			// "a,b".
			imageUrls = imageUrls.substring(0, imageUrls.length()-1);
		}
	}

	@Override
	public void onLocationReceived(LocationInfo info) {
		// Only a non-empty description updates the fields; businessArea gets the same description
		// text. For example, longitude 116.4 and latitude 39.9 give locationString "116.4|39.9".
		// An empty description only shows the failure text and keeps the earlier values.
		if (!StringUtils.isNullOrEmpty(info.getLocationDesc())) {
			stationText.setText(info.getLocationDesc());
			info.getLatitude();
			info.getLongitude();
			businessArea = info.getLocationDesc();
			locationString = info.getLongitude() + "|"
					+ info.getLatitude();
		} else {
			stationText.setText(locationFailText);
		}
	}

	@Override
	public void onLocationFailed() {
		stationText.setText(locationFailText);
		// Only once stages have loaded, so a failed fix does not hide the loading, retry or empty view.
		if (stages != null && stages.size() > 0) {
			showContent();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the listener registered in initViews and onClick, so later location results no
		// longer reach this activity.
		mApp.getCommonUtils().removeLocationListener(this);
		super.onDestroy();
	}

	/**
	 * Created with the activity on the main thread, so the stage-load toast is shown on that
	 * thread's looper.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if (!StringUtils.isNullOrEmpty((String) msg.obj)) {
					ToastUtils2.showToast(mContext, (String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each of the four state methods sets the same five views. Loading shows orderContainer with
	 * the progress bar, error shows orderContainer with the retry layout, empty shows
	 * constructionOrderLayout, and content shows only the scroll view.
	 */
	protected void showLoading() {
		scrollView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.VISIBLE);
	}

	protected void showContent() {
		scrollView.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	protected void showError() {
		scrollView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.VISIBLE);
		orderClickLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	protected void showEmpty() {
		scrollView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Server records of uploaded photos; they are sent as imageurls and counted against
	 * minPhotoCount.
	 */
	private List<UploadSitePicture> uploadPictures = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> localPictures = new ArrayList<PictureImageInfo>();// 本地图片路径
	/**
	 * The batch currently being uploaded; it is replaced in onActivityResult before each upload.
	 */
	private List<PictureImageInfo> pendingPictures = new ArrayList<PictureImageInfo>();
	/**
	 * Appended only by UploadPicturesTask.
	 */
	private List<String> uploadedUrls = new ArrayList<String>();// 上传后的图片地址
	private String imageUrls;// 上传后的图片地址

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// A non-empty result appends both lists and sets imageUrls to this batch's URLs joined by
		// commas. An empty or null result shows the content view and a network toast. The grid is
		// resized and redrawn in both cases.
		if(mNetPic!=null&&mNetPic.size()!=0){
			uploadPictures.addAll(mNetPic);
			localPictures.addAll(mLocalPic);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if(i==0){
					sb.append(mNetPic.get(i).picurl).toString();
				} else {
					sb.append("," + mNetPic.get(i).picurl).toString();
				}
			}
			imageUrls=sb.toString();
		}else {
			showContent();
			ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
		}
		updatePhotoGrid();
		photoAdapter.notifyDataSetChanged();
	}

	public boolean hasUnsavedContent(){
		// The chosen stage is read from selectedIndex, and photos from uploadPictures rather than
		// localPictures.
		return !StringUtils.isNullOrEmpty(remarkText)||selectedIndex!=-1||uploadPictures.size()>0;
	}
}
