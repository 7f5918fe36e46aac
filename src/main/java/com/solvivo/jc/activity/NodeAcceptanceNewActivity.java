/*
 * Drives a site acceptance screen in which the user picks one not-yet-accepted construction stage
 * of an order, writes a remark, attaches up to nine photos and records a location, then submits
 * the whole record to the server. onCreate builds the views, starts locating, reads the minimum
 * photo and text rules from the intent options and requests the stage list, which fills stageNames
 * and stageIds; StageGridAdapter shares those two lists by reference. Tapping a stage sets
 * constructAuditId and the voucher fields that the submit button later checks against the voucher
 * record stored by AcceptanceManager. Each photo batch from the camera or album goes through
 * PictureUploader, and onUploadFinished appends to netPictures and localPictures together, so the
 * two lists must stay the same length and order. The submit button runs the validations in a fixed
 * order before submitAcceptance posts the form.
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
import com.solvivo.jc.db.Acceptance;
import com.solvivo.jc.entity.ConstructAuditStagesInfo;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.OrderInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.Stages;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.manager.AcceptanceManager;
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

public class NodeAcceptanceNewActivity extends BaseActivity implements
		PictureUploader.UploadCallback, LocationHelper.LocationListener {
	/**
	 * Message code handled by handler, which shows msg.obj as a toast when it is a non-empty
	 * string.
	 */
	private static final int MSG_SHOW_TOAST = 65;
	/**
	 * Replaced by the server list when stages load; its positions match the stage grid positions
	 * and the entries of stageNames and stageIds.
	 */
	private List<Stages> stages = new ArrayList<Stages>();
	private MyGridView stageGrid;
	private GridView photoGrid;
	private LinearLayout stationLayout;
	private TextView dateText, inputCountText, stationText,
			recordOrderText;
	private RelativeLayout recordOrderLayout;
	private EditText contentEdit;
	private ImageView cameraButton, photoButton;
	/**
	 * lastSelectedIndex is -1 while no stage is selected; ifChecked, noCount and notSelectCount
	 * are overwritten from the voucher record each time the submit button is pressed.
	 */
	private int lastSelectedIndex = -1, ifChecked = 0, noCount = 100,
			notSelectCount = 0;
	/**
	 * emptyStage stands in for currentStage after a selected stage is tapped again, so
	 * currentStage does not become null after a deselect.
	 */
	private Stages currentStage, emptyStage = new Stages();
	private Button sureButton;
	private File tempPhotoFile;
	private LocationHelper locationHelper;
	private String locationString;
	private SpannableString spannableString;
	private String orderId;
	private ScrollView scrollView;
	private String version = "v4.8";
	private LinearLayout orderClickLayout;
	private TextView constructionOrderText;
	private RelativeLayout constructionOrderLayout;
	/**
	 * Copied from the LocationHelper statics in startLocating and read by GeocodeTask to build the
	 * geocoder query.
	 */
	double latitude, longitude;
	private String businessArea, encodedLocation;
	AcceptanceManager acceptanceManager;
	// 验收单描述，判断是否填写验收单
	private String voucherDesc;
	// 已上传到网络的图片
	private List<UploadSitePicture> netPictures = new ArrayList<UploadSitePicture>();
	// 获取本地图本地图片
	private List<PictureImageInfo> localPictures = new ArrayList<PictureImageInfo>();
	// 用于存放未上传到网络的图片
	private List<PictureImageInfo> pendingPictures = new ArrayList<PictureImageInfo>();
	private PhotoGridAdapter photoAdapter;
	private PictureUploader pictureUploader;
	private RelativeLayout orderContainer;
	private ProgressBar progressBar;
	private List<String> uploadedUrls = new ArrayList<String>();
	private List<String> stageNames;
	private List<Integer> stageIds;
	private StageGridAdapter stageAdapter;
	// 验收说明内容
	private String content;
	private String imageUrls;
	// 施工验收跟进状态id
	private int constructAuditId = -1, minPhotoCount, minContentLength,
			maxContentLength = 150;
	private List<AcceptanceUtils.AcceptanceItem> authItems;

	OrderInfo.Options acceptOptions;
	private Dialog submitDialog;

	// 验收单模板id
	private String voucherId;
	// 记录验收单模板名称
	private String voucherName;
	// 验收单网址
	private String templateUrl;
	// 合格个数
	private int qualifiedNum;

	private CustomDialog.Builder dialogBuilder;
	/**
	 * Toasts posted through this handler run on the main thread; used after the stage list loads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if (!StringUtils.isEmpty((String) msg.obj))
					ToastUtils2.showToast(mContext, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.new_nodeacceptance);
		setLeft1("返回");
		setTitle("工地验收");
		initViews();
		bindListeners();
		// The auth rules and the stage request come before stageAdapter is created, but
		// handleStagesResponse calls stageAdapter.notifyDataSetChanged, so the adapter must exist
		// by the time the response is handled.
		loadAuthRules();
		loadAuditStages();
		stageAdapter = new StageGridAdapter(mContext, stageNames, stageIds, -1);
		stageGrid.setAdapter(stageAdapter);
		stageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Besides sizing the photo grid, this first call creates dialogBuilder, which the header
		// back button needs.
		updateGridLayout();
		photoAdapter = new PhotoGridAdapter(mContext);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initViews() {
		// A non-empty "version" extra replaces the default API version passed to every
		// paramFactory call.
		if(!StringUtils.isEmpty(getIntent().getStringExtra("version"))){
		version=getIntent().getStringExtra("version");
		}
		Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
				+ LogUtils.appVersion + "-" + "工地验收");
		// The trailing space keeps the text one character longer; the span covers index 4 to 5, so
		// only the fifth character is drawn red.
		spannableString = new SpannableString("定位失败！ ");
		spannableString.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 单独设置
		// Registers this activity so the shared locator reports back through onLocationReceived or
		// onLocationFailed.
		mApp.getCommonUtils().addLocationListener(this);
		mApp.getCommonUtils().startLocating();
		orderId = getIntent().getStringExtra("orderId");
		acceptOptions = (OrderInfo.Options) getIntent().getSerializableExtra("nodeaccept");
		acceptanceManager = new AcceptanceManager(mContext);

		stageGrid = (MyGridView) findViewById(R.id.nodeacceptance_gv);
		photoGrid = (GridView) findViewById(R.id.nodeacceptance_photo_gv);
		stationLayout = (LinearLayout) findViewById(R.id.ll_station);
		dateText = (TextView) findViewById(R.id.nodeacceptance_date);
		inputCountText = (TextView) findViewById(R.id.nodeacceptance_inputNum);
		stationText = (TextView) findViewById(R.id.nodeacceptance_station);
		recordOrderText = (TextView) findViewById(R.id.recordorder);
		recordOrderLayout = (RelativeLayout) findViewById(R.id.nodeacceptance_recordorder);
		contentEdit = (EditText) findViewById(R.id.nodeacceptance_edit);
		cameraButton = (ImageView) findViewById(R.id.nodeacceptance_camera);
		photoButton = (ImageView) findViewById(R.id.nodeacceptance_phote);
		sureButton = (Button) findViewById(R.id.nodeacceptance_sure);
		scrollView = (ScrollView) findViewById(R.id.sv);
		// 存放阶段的名称
		stageNames = new ArrayList<String>();
		// 存放阶段的id
		stageIds = new ArrayList<Integer>();
		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		constructionOrderText = (TextView) findViewById(R.id.rank_tv_constructionorder);
		// The date field is pre-filled with the current time at minute precision only when the
		// layout leaves it empty.
		String time = dateText.getText().toString();
		// 时间日期的显示格式
		if (time == null || time.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			String format = df.format(new Date());// new Date()为获取当前系统时间
			dateText.setText(format);
		}
	}

	/**
	 * 遍历网络图片设置图片的个数，以及图片的大小
	 */
	private void updateGridLayout() {
		// The grid is one row wide enough for every photo: with 3 photos at density 2.0 the width
		// is 3 × 104 × 2 = 624 px and each column is 200 px; with no photos the width and column
		// count are 0.
		int count = localPictures.size();
		int imgWidth = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int mWidth = (int) (count * (imgWidth + 4) * density);
		int verticalSpacing = (int) (imgWidth * density);
		// A fresh builder is created on every layout update, so the back-button dialog always uses
		// the most recent one.
		dialogBuilder = new CustomDialog.Builder(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		photoGrid.setLayoutParams(params);
		photoGrid.setColumnWidth(verticalSpacing);
		photoGrid.setHorizontalSpacing(5);
		photoGrid.setStretchMode(GridView.NO_STRETCH);
		photoGrid.setNumColumns(count);

	}

	/**
	 * Every click target except the back button and the stage grid routes to this activity's
	 * onClick.
	 */
	private void bindListeners() {

		setupTextWatcher();
		cameraButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		orderClickLayout.setOnClickListener(this);
		recordOrderLayout.setOnClickListener(this);
		stationLayout.setOnClickListener(this);

		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaving is confirmed only when hasUnsavedInput reports typed text, a chosen
				// stage or uploaded photos; otherwise the screen closes at once.
				if (hasUnsavedInput()) {
					dialogBuilder.setTitle("提示").setMessage("是否放弃本次添加")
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
				} else {
					finish();
				}
			}
		});
		// 选择跟进列表事件
		stageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 已验收的阶段不可选择
				if (stages != null && stages.size() > 0
						&& stages.get(position).Status == 1) {
					stageAdapter.selectedIndex = -1;
				} else if (stageAdapter.selectedIndex != position) {
					// Selecting a new stage also fixes currentStage, which the voucher block below
					// and the submit button read.
					stageAdapter.selectedIndex = position;
					currentStage = stages.get(position);
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();

				} else {// 如果选择的跟进状态和要选的当前状态相同时候，将跟进和记录验收单清空
					// Tapping the selected stage again toggles it off; the submit handler returns
					// on constructAuditId == -1 before reading currentStage.
					stageAdapter.selectedIndex = -1;
					currentStage = emptyStage;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				}
				// 在验收单模板名称不为空的时候才改变;
				if (currentStage != null) {
					if (!StringUtils.isEmpty(currentStage.VoucherName)
							&& !StringUtils.isEmpty(currentStage.VoucherID)) {
						recordOrderLayout.setVisibility(View.VISIBLE);
						recordOrderText.setText(currentStage.VoucherName);
						voucherId = currentStage.VoucherID;
						voucherName = currentStage.VoucherName;
					    templateUrl=currentStage.TemplateUrl;
					    qualifiedNum=currentStage.QualifiedNum;
					} else {
						voucherId = "";
						voucherName = "";
						templateUrl ="";
						qualifiedNum=0;
						recordOrderLayout.setVisibility(View.GONE);
					}
				}
				// constructAuditId comes from stageIds at the selected position; for example, if
				// the stages carry ids 3, 5 and 8, tapping the second one gives 5.
				lastSelectedIndex = stageAdapter.selectedIndex;
				if (stageAdapter.selectedIndex != -1) {
					constructAuditId = stageIds.get(
							stageAdapter.selectedIndex).intValue();
				} else {
					constructAuditId = stageAdapter.selectedIndex;
				}
			}
		});
		// 防止EditText与外层ScrollView的滑动冲突，将事件交给EditText处理
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				// The parent is kept from intercepting the gesture until the finger lifts;
				// returning false still lets the EditText handle the event itself.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
	}

	public boolean hasUnsavedInput() {
		// Drives the discard prompt on the back button; photos count only once uploaded into
		// netPictures.
		return !StringUtils.isEmpty(content) || lastSelectedIndex != -1
				|| netPictures.size() > 0;
	}

	private void loadAuthRules() {
		// Index 0 of the returned array is the minimum photo count and index 1 the minimum remark
		// length.
		int[] imgAndTextAuthMap = AcceptanceUtils.getMinCounts(acceptOptions);
		minPhotoCount = imgAndTextAuthMap[0];
		minContentLength = imgAndTextAuthMap[1];
		authItems = AcceptanceUtils.getAcceptanceItems(acceptOptions);
	}

	private void setupTextWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// content keeps the text exactly as typed, and the counter shows its raw length,
				// e.g. 12 characters gives "12/150"; normalization is applied only during
				// validation and submit.
				String trim = s.toString();
				content = trim;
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

	/*
	 * 加载施工阶段
	 */
	public void loadAuditStages() {
		// Shows the spinner while waiting; the response then chooses one of the content, empty or
		// error states.
		showLoadingState();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		mHttpApi.get(paramFactory(version,true, "NewConstructAuditStages", paris,
				true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleStagesResponse((String) t);
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showErrorState();
			}

			public void handleStagesResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isEmpty(t)) {
					ConstructAuditStagesInfo AuditStagesInfo = JsonParser
							.parse(t, ConstructAuditStagesInfo.class);
					if (AuditStagesInfo != null
							&& AuditStagesInfo.isSuccess == 1) {
						// 成功加载阶段数据后
						stages = AuditStagesInfo.Stages;
						// Ids and names are appended in the same loop, so position i of both lists
						// describes stages.get(i).
						if (stages != null && stages.size() > 0) {
							for (int i = 0; i < stages.size(); i++) {
								stageIds
										.add(stages.get(i).ConstructAuditID);

								stageNames.add(stages.get(i).ConstructAuditName);
							}
							stageAdapter.notifyDataSetChanged();
							showContentState();
							// The server toast text is shown through handler; an empty ToastString
							// shows nothing.
							Message msg = Message.obtain();
							msg.what = MSG_SHOW_TOAST;
							msg.obj = AuditStagesInfo.ToastString;
							handler.sendMessage(msg);

						} else {
							// A successful reply with no stages shows the server text and the
							// empty state.
							ToastUtils2.showToast(NodeAcceptanceNewActivity.this,
									AuditStagesInfo.ToastString);
							showEmptyState();
						}

					} else if (AuditStagesInfo != null
							&& AuditStagesInfo.isSuccess == 0) {
						if (!StringUtils.isEmpty(AuditStagesInfo.ErrorMessage)) {
							
							ToastUtils2.showToast(mContext,
									AuditStagesInfo.ErrorMessage);
							// A message containing the completion word is also written into
							// constructionOrderText and shown as the empty state; any other
							// message leads to the error state, where the retry row reloads the
							// stages.
							if (AuditStagesInfo.ErrorMessage.contains("竣工")) {
								ToastUtils2.showToast(mContext,
										AuditStagesInfo.ErrorMessage);
								constructionOrderText
										.setText(AuditStagesInfo.ErrorMessage);
								showEmptyState();
							} else {
								ToastUtils2.showToast(mContext,
										AuditStagesInfo.ErrorMessage);
								showErrorState();
							}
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
	 * 提交验收到网络
	 */
	public void submitAcceptance() {
		// The loading dialog stays open until one of the response branches dismisses it.
		submitDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		// imageUrls is rebuilt from netPictures here, so the value written by onUploadFinished is
		// replaced by the full list of uploaded photos.
		buildImageUrls(netPictures);
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("Constructauditid", "" + constructAuditId);
		paris.put("Orderid", orderId);
		paris.put("imageurls", imageUrls);
		paris.put("locationstring", locationString);
		paris.put("BusinessArea", businessArea);
		paris.put("OperSoufunid", mApp.getUserInfo2().soufunid);
		paris.put("Constructauditremark",
				TextUtil.normalize(content));
		// Voucher id and description are sent only for stages that carry a voucher, matching the
		// check in the submit button handler.
		if (!StringUtils.isEmpty(currentStage.VoucherName)
				&& !StringUtils.isEmpty(currentStage.VoucherID)) {
			paris.put("VoucherID", voucherId);
			paris.put("VoucherDesc", voucherDesc);
		}
		paris.put("IfChecked", ""+ ifChecked);
		mHttpApi.post(paramFactory(version,false, "NewConstructAuditLogAdd", paris,
				true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleSubmitResponse((String) t);
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				submitDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
			}

			public void handleSubmitResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isEmpty(t)) {
					RequestResult result = JsonParser
							.parse(t, RequestResult.class);
					if (result != null
							&& !StringUtils.isEmpty(result.issuccess)) {
						// Only issuccess "1" counts as success; the server message, when present,
						// is shown in place of the default success text.
						if (result.issuccess.equals("1")) {
							if (!StringUtils.isEmpty(result.errormessage)) {
								ToastUtils2.showToast(mContext,
										result.errormessage);
							} else {
								ToastUtils2.showToast(mContext, "验收成功");
							}
							submitDialog.dismiss();
							// Records locally that this order and stage have been accepted before
							// the screen closes.
							acceptanceManager.markCompleted(orderId,
									constructAuditId);
							// Only a stage id of 16 sets result code 133 for the calling screen.
							if (constructAuditId == 16) {
								setResult(133);
							}
							finish();
						} else {
							submitDialog.dismiss();
							ToastUtils2
									.showToast(mContext, result.errormessage);
						}
					} else {
						submitDialog.dismiss();
						ToastUtils2.showToast(mContext,
								"网络连接失败请检查网络设置后重试");
					}
				} else {
					submitDialog.dismiss();
					ToastUtils2.showToast(mContext,
							"网络连接失败请检查网络设置后重试");
				}
			}
		}, true);
	}

	/*
	 * 开始定位
	 */
	private void startLocating() {
		// Reads the coordinates from LocationHelper's static fields right after construction and
		// starts the reverse geocoding task.
		new LocationHelper(this);
		latitude = LocationHelper.latitude;
		longitude = LocationHelper.longitude;
		new GeocodeTask().execute();
	}

	/**
	 * 检索当前位置
	 */
	class GeocodeTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在获取定位...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key",
					"YOUR_GEOCODER_KEY");
			// The smaller of the two values is put first, e.g. latitude 39.9 and longitude 116.4
			// give "39.9,116.4".
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
			} else {
				map.put("location", longitude + "," + latitude);
			}
			String responseString = null;
			try {
				responseString = ImageUploader.requestGeocode(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (result != null) {
				try {
					// A missing or empty formatted_address is treated as a failed lookup and shown
					// with the red failure text.
					Geocoder geocoder = JsonParser2.parseBean(result, "result",
							Geocoder.class);
					String location = "";
					if (StringUtils.isEmpty(geocoder.formatted_address)) {
						location = "定位失败！";
					} else {
						location = geocoder.formatted_address;
					}

					if (location.equals("定位失败！")) {
						stationText.setText(spannableString);
						progressDialog.dismiss();
					} else {
						stationText.setText(location);
						progressDialog.dismiss();
					}
					// The trimmed address, or the failure text, is URL-encoded with the gb2312
					// charset.
					encodedLocation = URLEncoder.encode(location.trim(), "gb2312");
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			} else {
				stationText.setText(spannableString);
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Renders localPictures and reads the activity's lists directly, so every change to them must
	 * be followed by notifyDataSetChanged.
	 */
	class PhotoGridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PhotoViewHolder holder = null;
			if (convertView == null) {
				holder = new PhotoViewHolder();
				convertView = inflater.inflate(R.layout.nodeacceptance_item,
						null);
				holder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto);
				holder.ivDelete = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}
			PictureImageInfo info = localPictures.get(position);
			if (info != null) {
				// Type 1 comes from the camera and is shown by URI; Type 2 comes from the album
				// and is decoded from its path and scaled to 100 × 100.
				if (info.Type == 1) {
					holder.ivPhoto.setImageURI(info.uri);
					holder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
			if (info.Type == 2) {
				holder.ivPhoto.setImageBitmap(BitmapUtils2.zoomBitmap(
						BitmapUtils2.loadBitmap(info.ImagePath), 100, 100));
			}

			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same position is removed from both lists, which is why uploads must
					// append to them in step; the grid width is then recomputed.
					localPictures.remove(position);
					netPictures.remove(position);
					updateGridLayout();
					photoAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class PhotoViewHolder {
			private ImageView ivPhoto;
			private ImageView ivDelete;// 删除的X标记
		}
	}

	@Override
	public void onClick(View view) {
		// Each button's case below either starts a request, opens another screen or validates and
		// submits.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.ll_station:
			// Retries locating through the shared locator; the result arrives in
			// onLocationReceived or onLocationFailed.
			stationText.setText("正在获取位置信息...");
			mApp.getCommonUtils().addLocationListener(this);
			mApp.getCommonUtils().startLocating();
			break;
		case R.id.rank_ll_orderclick:
			loadAuditStages();
			break;
		case R.id.nodeacceptance_date:
			DatePickerPopup datePopWindow = new DatePickerPopup(mContext,
					dateText.getText().toString(),
					new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							dateText.setText(date);
						}
					});
			datePopWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.nodeacceptance_recordorder:
			// Opens the voucher screen for the selected stage with its voucher fields and order
			// id.
			Intent NodeOrderIntent = new Intent(this, CheckTempletActivity.class);
			NodeOrderIntent.putExtra("orderId", orderId);
			NodeOrderIntent.putExtra("type", 1);
			NodeOrderIntent.putExtra("Constructauditid", constructAuditId);
			NodeOrderIntent.putExtra("VoucherID", voucherId);
			NodeOrderIntent.putExtra("VoucherName", voucherName);
			NodeOrderIntent.putExtra("TemplateUrl", templateUrl);
			NodeOrderIntent.putExtra("QualifiedNum", qualifiedNum);
			startActivity(NodeOrderIntent);
			break;

		case R.id.nodeacceptance_camera:
			// The nine-photo limit counts localPictures; the captured photo is written to
			// tempPhotoFile, which request code 101 reads back.
			if (localPictures != null && localPictures.size() < 9) {
				tempPhotoFile = ImageFileUtils.createImageFile();
				if (tempPhotoFile == null) {
					ToastUtils2.showToast(mContext, "sd卡不可用");
					return;
				}
				Intent intent = CameraIntentUtils.getCameraIntent(tempPhotoFile);
				startActivityForResult(intent, 101);
			} else {
				ToastUtils2.showToast(mContext, "图片不能超过9张");
			}
			break;
		case R.id.nodeacceptance_phote:
			if (localPictures != null && localPictures.size() < 9) {
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				int leastNum = 0;
				if (localPictures != null && localPictures.size() > 0) {
					leastNum = localPictures.size();
				}
				// The album screen gets the number of photos still allowed, e.g. with 4 already
				// attached it may return up to 5.
				intent.putExtra("count", 9 - leastNum);
				startActivityForResult(intent, 102);
			} else {
				ToastUtils2.showToast(mContext, "图片不能超过9张");
			}

			break;
		case R.id.nodeacceptance_sure:

			// Checks run in order: a stage is chosen, the remark is long enough, enough photos are
			// uploaded, then the voucher record is complete.
			if (constructAuditId == -1) {
				ToastUtils2.showToast(mContext, "请选择跟进状态");
				return;
			}
			// An empty remark passes only when minContentLength is 0; otherwise the normalized
			// text must reach the minimum, e.g. with a minimum of 10 a normalized length of 8 is
			// refused.
			if (StringUtils.isEmpty(content) && minContentLength != 0) {

				ToastUtils2.showToast(mContext, "内容不得少于" + minContentLength
						+ "个字");
				return;
			}
			if (!StringUtils.isEmpty(content)
					&& TextUtil.normalize(content)
							.length() < minContentLength) {
				ToastUtils2.showToast(mContext, "内容不得少于" + minContentLength
						+ "个字");
				return;
			}
			// The photo minimum is checked against uploaded photos in netPictures, not against
			// selected ones.
			if (netPictures != null && netPictures.size() < minPhotoCount) {
				ToastUtils2.showToast(mContext, "图片不得少于" + minPhotoCount + "张");
				return;
			}
			// A null record for this order and stage is treated as no voucher filled in.
			Acceptance ac = acceptanceManager.query(orderId,
					constructAuditId);
			//有验收单模板的字段名称是不为空的
			if (!StringUtils.isEmpty(currentStage.VoucherID)
					&& !StringUtils.isEmpty(currentStage.VoucherName)) {
				if (ac == null) {
					voucherDesc = "";
					noCount = 0;
					ifChecked = 0;
					notSelectCount = 0;
					ToastUtils2.showToast(mContext, "您没有填写验收单不能进行验收哦~");
					return;
				} else {
					voucherDesc = ac.getContent();
					noCount = ac.getIsNoCount();
					notSelectCount = ac.getIsNotSelectCount();
					// qualifiedNum -1 always passes; otherwise the record passes only when its
					// noCount is not above qualifiedNum, e.g. with qualifiedNum 2, noCount 3 sends
					// IfChecked 0 and noCount 2 sends 1.
					if(qualifiedNum ==-1){
						ifChecked = 1;
					}else if (noCount > qualifiedNum) {
						ifChecked = 0;
					} else {
						ifChecked = 1;
					}

				}

				// Any unanswered voucher item blocks submission after ifChecked has been set.
				if (notSelectCount > 0) {
					ToastUtils2.showToast(mContext,
							"您的验收单还有未填写的内容，请填写完全后发布验收");
					return;
				}
			} else {
				// Stages without a voucher always submit with IfChecked 1 and an empty
				// description.
				ifChecked=1;
				voucherDesc = "";
			}
			// isFastClick filters rapid repeated taps so one press submits once.
			if (!ToastUtils2.isFastClick()) {
				submitAcceptance();
			}
			break;
		}

	}

	/**
	 * 新申请接收结果的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes replace pendingPictures with the new batch and hand it to a new
		// PictureUploader, whose result arrives in onUploadFinished.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				// The camera result is used only for RESULT_OK, since tempPhotoFile holds the
				// picture just taken.
				pendingPictures.clear();
				String path = ImageFileUtils.getImagePath(tempPhotoFile);
				PictureImageInfo info = new PictureImageInfo();
				info.ImagePath = path;
				info.Type = 1;
				info.uri = Uri.fromFile(tempPhotoFile);
				if (info != null) {
					pendingPictures.add(info);
				}
				pictureUploader = new PictureUploader(mContext, pendingPictures);
				pictureUploader.upload();
			}

			break;
		case 102:
			// The album result is read whenever data and its "paths" list are present, without
			// checking resultCode.
			if (data != null) {
				ArrayList<String> localimages = data
						.getStringArrayListExtra("paths");
				if (localimages != null) {
					pendingPictures.clear();
					for (int i = 0; i < localimages.size(); i++) {
						String localimgPath = localimages.get(i);
						PictureImageInfo info = new PictureImageInfo();
						info.ImagePath = localimgPath;
						info.Type = 2;
						info.uri = Uri.parse(localimgPath);
						pendingPictures.add(info);
					}
					pictureUploader = new PictureUploader(mContext,
							pendingPictures);
					pictureUploader.upload();
				}
			}
			break;
		}
	}

	/**
	 * 获取图片大小
	 * 
	 */
	private long getFileSizeKb(String path) {
		// Integer division rounds down, e.g. 1536 bytes gives 1 KB.
		File picfile = new File(path);
		long kb = picfile.length() / 1024;
		return kb;
	}

	/**
	 * 遍历网络图片的地址拼接字符串
	 * 
	 * @param allPic
	 */
	private void buildImageUrls(List<UploadSitePicture> allPic) {
		// When there are no pictures, imageUrls is cleared.
		// Otherwise the trailing comma is cut off, for example "a,b," becomes "a,b".
		if (allPic.size() > 0) {
			imageUrls = "";
			for (UploadSitePicture usp : allPic) {
				imageUrls += usp.picurl + ",";
			}
			imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
		} else {
			imageUrls = null;
		}
	}

	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		// An empty description counts as failure and shows the red text, leaving businessArea and
		// locationString unchanged.
		if (!StringUtils.isEmpty(locationInfo.getLocationDesc())) {
			stationText.setText(locationInfo.getLocationDesc());
			locationInfo.getLatitude();
			locationInfo.getLongitude();
			businessArea = locationInfo.getLocationDesc();

			// The server receives longitude before latitude, joined by a pipe, e.g. "116.4|39.9".
			locationString = locationInfo.getLongitude() + "|"
					+ locationInfo.getLatitude();
		} else {
			stationText.setText(spannableString);
		}
	}

	@Override
	public void onLocationFailed() {
		// A location error switches to the content view only once stages have been loaded.
		stationText.setText(spannableString);
		if (!stageNames.isEmpty()) {
			showContentState();
		}
	}

	/**
	 * The four state methods switch between the loading spinner, the form in scrollView, the retry
	 * row and the empty message.
	 */
	protected void showLoadingState() {
		scrollView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.VISIBLE);
	}

	protected void showContentState() {
		scrollView.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Only this state shows the retry row, whose click reloads the stages.
	 */
	protected void showErrorState() {
		scrollView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.VISIBLE);
		orderClickLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	protected void showEmptyState() {
		scrollView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 处理网络图片上传类的请求结果
	 */
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// A batch counts only when at least one photo uploaded; both lists are appended together
		// so positions stay aligned for the delete button.
		if (mNetPic != null && mNetPic.size() != 0) {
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
			// Holds only this batch's URLs, comma-joined; submitAcceptance rebuilds it from every
			// uploaded photo.
			imageUrls = result.toString();
		} else {
			// On failure nothing is appended, but the grid is still re-laid out below.
			showContentState();
			ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
		}
		updateGridLayout();
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * 网络多张图片上传的类
	 */
	private class PictureUploadTask extends
			AsyncTask<Void, Void, List<UploadSitePicture>> {

		/**
		 * Uploads every photo in pendingPictures one by one and appends each success to
		 * netPictures, localPictures and uploadedUrls.
		 */
		Dialog progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");

		public PictureUploadTask() {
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
					PictureImageInfo info = pendingPictures.get(i);
					LogUtils.debug("----图片的路径--", info.ImagePath);
					long size = getFileSizeKb(info.ImagePath);
					LogUtils.debug("----图片的大小--", "" + size);
					String url = "";
					// Files above 500 KB go through uploadLarge, smaller ones through upload.
					if (size > 500) {
						url = ImageUploader.uploadLarge(info.ImagePath);
					} else {
						url = ImageUploader.upload(info.ImagePath);
					}
					if (!StringUtils.isEmpty(url)) {
						// An upload counts only when the returned string starts with "http"; other
						// replies name the failing photo by its 1-based position.
						if ("http".equals(url.substring(0, 4))) {
							UploadSitePicture usp = new UploadSitePicture();
							usp.picurl = url;
							netPictures.add(usp);
							localPictures.add(info);
							uploadedUrls.add(url);
						} else {
							ToastUtils2.showToast(NodeAcceptanceNewActivity.this,
									"第" + (i + 1) + "张上传失败！");
						}
					} else {
						ToastUtils2.showToast(NodeAcceptanceNewActivity.this,
								"添加图片失败，检查网络！");
					}
				}
			} catch (Exception ex) {
			}

			return netPictures;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			if (NodeAcceptanceNewActivity.this != null
					&& !NodeAcceptanceNewActivity.this.isFinishing())
				progressDialog.dismiss();

			// The pending batch is cleared after every run so the next selection starts empty.
			pendingPictures.clear();
			if (result != null) {
				updateGridLayout();
				photoAdapter.notifyDataSetChanged();
			} else {
				ToastUtils2.showToast(NodeAcceptanceNewActivity.this,
						"网络有问题，请重新上传！");
				return;
			}
		}

	}

	/**
	 * Holds the same list objects as the activity, so stages appended by the stage response appear
	 * after notifyDataSetChanged.
	 */
	class StageGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Written directly by the activity's stage click listener; -1 means nothing is
		 * highlighted.
		 */
		private int selectedIndex;
		//定义存储阶段名称的
		private List<String> stageNames;
		//定义存储阶段ID的
		private List<Integer> stageIds;

		 public StageGridAdapter(Context context, List<String> mlist,
		 List<Integer> mlist_id, int select) {
		 this.context = context;
		 this.stageNames = mlist;
		 this.stageIds = mlist_id;
		 this.selectedIndex = select;
		 this.inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			StageViewHolder holder = null;
			if (convertView == null) {
				holder = new StageViewHolder();
				convertView = inflater.inflate(R.layout.acceptance_item, null);
				holder.tvStage = (TextView) convertView
						.findViewById(R.id.screen_btn);
				convertView.setTag(holder);
			} else {
				holder = (StageViewHolder) convertView.getTag();
			}
			holder.tvStage.setText(stageNames.get(position));

			// Only stages with Status 0 get the selectable look, highlighted when selected; every
			// other stage is drawn grey.
			if (stages != null&&stages.size()>0&&stages.get(position).Status == 0) {
				if (selectedIndex == position) {
					holder.tvStage.setTextColor(Color.parseColor("#4b95f2"));
					holder.tvStage.setBackgroundResource(R.drawable.followup_on);
				} else {
					holder.tvStage.setTextColor(Color.parseColor("#000000"));
					holder.tvStage.setBackgroundResource(R.drawable.followup_off);
				}
			} else {
				// 禁止点击
				holder.tvStage.setClickable(false);
				holder.tvStage.setTextColor(Color.parseColor("#888888"));
				holder.tvStage.setBackgroundResource(R.drawable.secretarydate);
			}
			return convertView;
		}

		class StageViewHolder {
			TextView tvStage;
		}
	}

}
