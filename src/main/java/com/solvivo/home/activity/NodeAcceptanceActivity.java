/*
 * Records an acceptance check for one construction order. It loads the order's audit stages, keeps
 * only those the locally stored permissions allow, and shows them as single-choice buttons. The
 * user then picks an open stage, types a remark and attaches up to nine photos, which
 * PictureUploader sends before the record is posted. stages, stageNames and stageIds are filled in
 * parallel, so one position means the same stage in all three; netPictures and displayedPictures
 * are appended together, so a photo's position matches in both. The location reaches
 * onLocationSuccess through the app's cache helper and fills the locationString and businessArea
 * fields that submitAudit sends.
 */
package com.solvivo.home.activity;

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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.Stages;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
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
 * 工地验收
 */

public class NodeAcceptanceActivity extends BaseActivity implements PictureUploader.UploadCallback, LocationHelper.LocationCallback {

	/**
	 * Stage buttons backed by StageAdapter; the single-choice logic lives in the item click
	 * listener, not in the grid itself.
	 */
	private MyGridView stagesGrid;
	/** 用于显示上传的照片 **/
	private GridView photoGrid;
	/**
	 * Tapping this row clears the address text and starts a new location lookup.
	 */
	private LinearLayout stationLayout;
	/**
	 * inputCountText shows a "typed/150" counter; stationText shows the resolved address or the
	 * red failure text.
	 */
	private TextView dateText,inputCountText, stationText;
	private EditText remarkEdit;
	private ScrollView contentScroll;
	private ImageView cameraButton, photoButton;
	private Button submitButton;
	/**
	 * Parallel to stageIds and to stages: index i in each list describes the same stage, and
	 * StageAdapter and the click listener both rely on that.
	 */
	private List<String> stageNames;
	private List<Integer> stageIds;
	private LocationHelper locationHelper;
	/**
	 * Each option's name is compared with a stage's ConstructAuditName to decide whether the stage
	 * is listed.
	 */
	private List<AuthDBManager.AuthOption> checkAuths;//验收环节权限列表
	private StageAdapter stageAdapter;
	private PhotoAdapter photoAdapter;
	/**
	 * Holds only the permitted stages, in server order; StageAdapter reads Status from it by grid
	 * position.
	 */
	private List<Stages> stages = new ArrayList<Stages>();
	/** 选中的环节，默认值是没有选中 **/
	private int selectedStageIndex = -1;
	/** 服务器返回的验收照片 **/
	private List<UploadSitePicture> netPictures = new ArrayList<UploadSitePicture>();
	/** 已经显示在GridView上的图片 **/
	private List<PictureImageInfo> displayedPictures = new ArrayList<PictureImageInfo>();
	/** 选择好了，准备上传的图片 **/
	private List<PictureImageInfo> pendingPictures = new ArrayList<PictureImageInfo>();
	/** 保存已经上传了的图片 **/
	private List<String> uploadedUrls = new ArrayList<String>();
	/** 当前选中环节的ID，默认值是没有选中 **/
	private int selectedStageId = -1;
	/**
	 * A value of 0 lets an empty remark pass the submit check; any other value is compared with
	 * the encoded remark length.
	 */
	private int minRemarkLength;
	/**
	 * Compared with the count of uploaded pictures (netPictures), not with the pictures waiting to
	 * upload.
	 */
	private int minPhotoCount;
	/**
	 * Replaced by a new uploader for each camera or gallery result; its result arrives in
	 * onUploadFinished.
	 */
	private PictureUploader photoUploader;
	/**
	 * Target file handed to the camera intent and read back when request 101 returns.
	 */
	private File cameraFile;
	private String remarkText;
	/**
	 * Set by GeocodeTask to the trimmed address, URL-encoded as gb2312.
	 */
	private String encodedLocation;
	/**
	 * Built as "longitude|latitude" in onLocationSuccess; it stays null until a fix with a
	 * description arrives, and submitAudit sends it in either case.
	 */
	private String locationString;
	private String businessArea;
	/**
	 * Failure text whose span from index 4 to 5 turns only the "！" red.
	 */
	private SpannableString locationFailText;
	/**
	 * Comma-joined picture URLs; submitAudit rebuilds it from netPictures just before posting.
	 */
	private String imageUrls;
	/**
	 * Copied from LocationHelper's static fields in requestLocation and read by GeocodeTask to
	 * build its query.
	 */
	double latitude, longitude;

	/**
	 * These views switch between the loading, retry, empty and content states through loadStart,
	 * showError, loadDataEmpty and showContent.
	 */
	private RelativeLayout constructionOrderLayout, orderContainerLayout;
	private LinearLayout orderClickLayout;
	private TextView constructionOrderText;
	private ProgressBar progressBar;
	/**
	 * Read from the "orderId" intent extra and sent both when loading stages and when submitting.
	 */
	private String orderId;
	/**
	 * Rebuilt on every updatePhotoGrid call; the back-button confirm uses the latest instance.
	 */
	private CustomDialog.CustomDialogBuilder alertBuilder;
	private Dialog submitDialog;
	/**
	 * Used only as the denominator of the counter; the watcher does not cut off longer text.
	 */
	private int maxRemarkLength = 150;
	
	/** 显示Toast 消息 **/
	private static final int MSG_TOAST = 0x41;
	
	/**
	 * Created while the activity is built, so it is bound to the main thread's looper; it shows
	 * the server's ToastString once stages load.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_TOAST:
					// A missing or empty message shows nothing.
					if (!StringUtils.isNullOrEmpty((String)msg.obj))
						ToastUtils.showToast(mContext, (String)msg.obj);
					break;
				default:
					break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 输入框向上移动
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// A window feature must be requested before content is added, so this line stays above
		// setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setView(R.layout.nodeacceptance);
		setLeft1("返回");
		setTitle("工地验收");
		
		// initViews must run first: it reads orderId and creates the list views, and loadStages
		// uses both. loadAuthConfig fills checkAuths, which the stage response is filtered
		// against.
		initViews();
		setListeners();
		loadAuthConfig();
		loadStages();

		// The adapter shares the stageNames and stageIds lists, so names added in the load
		// callback appear after notifyDataSetChanged. It has to exist before that callback is
		// handled, because the callback notifies it.
		stageAdapter = new StageAdapter(mContext, stageNames, stageIds, -1);
		stagesGrid.setAdapter(stageAdapter);
		// 禁止默认选中项
		stagesGrid.setSelector(new ColorDrawable(0));
		// Sizes the empty photo grid (width 0, no columns) and creates alertBuilder, which the
		// back button needs.
		updatePhotoGrid();
		photoAdapter = new PhotoAdapter(mContext);
		photoGrid.setAdapter(photoAdapter);
		// 禁止默认选中项
		photoGrid.setSelector(new ColorDrawable(0));

	}

	private void initViews() {
		// Sends one analytics event with app name, version and page title each time the page is
		// built.
		Analytics.AnalyticsTracker.track(LogUtils.appName + "-" + LogUtils.versionName + "-" + "工地验收");
		locationFailText = new SpannableString("定位失败！ ");
		locationFailText.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// The result comes back through onLocationSuccess or onLocationFailed; onDestroy removes
		// this callback.
		mApp.getCacheHelper().setLocationCallback(this);
		mApp.getCacheHelper().startLocation();

		orderId = getIntent().getStringExtra("orderId");
		stagesGrid = (MyGridView) findViewById(R.id.nodeacceptance_gv);
		photoGrid = (GridView) findViewById(R.id.nodeacceptance_photo_gv);
		stationLayout = (LinearLayout) findViewById(R.id.ll_station);
		dateText = (TextView) findViewById(R.id.nodeacceptance_date);
		inputCountText=(TextView) findViewById(R.id.nodeacceptance_inputNum);
		stationText = (TextView) findViewById(R.id.nodeacceptance_station);
		remarkEdit = (EditText) findViewById(R.id.nodeacceptance_edit);
		cameraButton = (ImageView) findViewById(R.id.nodeacceptance_camera);
		photoButton = (ImageView) findViewById(R.id.nodeacceptance_phote);
		submitButton = (Button) findViewById(R.id.nodeacceptance_sure);
		contentScroll = (ScrollView) findViewById(R.id.sv);
		stageNames = new ArrayList<String>();
		stageIds = new ArrayList<Integer>();

		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainerLayout = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		constructionOrderText = (TextView) findViewById(R.id.rank_tv_constructionorder);
		// When the layout supplies no date, the field is filled with the current time in
		// "yyyy-MM-dd HH:mm" form.
		String time = dateText.getText().toString();
		if (time == null || time.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
			String format = df.format(new Date());
			dateText.setText(format);
		}
	}

	/**
	 * 刷新已经选择/拍摄的图片GridView
	 */
	private void updatePhotoGrid() {
		// Lays the photos out in one row: each column is 100 dp, and the grid width allows 104 dp
		// per picture. Example: 3 pictures at density 2 give 3*104*2 = 624 px of width and 200 px
		// columns.
		int linecount = displayedPictures.size();
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (linecount * (length + 4) * density);
		int itemWidth = (int) (length * density);
		// 创建提示对话框
		alertBuilder = new CustomDialog.CustomDialogBuilder(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		photoGrid.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		photoGrid.setColumnWidth(itemWidth); // 设置列表项宽
		photoGrid.setHorizontalSpacing(5); // 设置列表项水平间距
		photoGrid.setStretchMode(GridView.NO_STRETCH);
		photoGrid.setNumColumns(linecount); // 设置列数量=列表集合数
	}

	private void setListeners() {
		addRemarkWatcher();
		cameraButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		orderClickLayout.setOnClickListener(this);
		stationLayout.setOnClickListener(this);
		// Leaving asks for confirmation only when hasUnsavedInput finds a remark, a chosen stage
		// or an uploaded picture; otherwise the page closes at once.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 控制返回确认框
				if (hasUnsavedInput()) {
					alertBuilder.setTitle("提示").setMessage("是否放弃本次添加").setPositiveButton("是", new DialogInterface.OnClickListener() {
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

		// 只允许单选来更新界面
		stagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A stage with Status 1 cannot be chosen. Tapping it clears any current choice, so
				// selectedStageId drops back to -1.
				if ( //
				(stages != null) && (stages.size() > 0) && //
						(stages.get(position).Status == 1)) {
					// The grid is redrawn so that the old highlight is cleared at once.
					stageAdapter.selectedPosition = -1;
					stageAdapter.notifyDataSetChanged();
				} else if (stageAdapter.selectedPosition != position) {// 单选
					stageAdapter.selectedPosition = position;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				} else {
					stageAdapter.selectedPosition = -1;
					stageAdapter.notifyDataSetChanged();
					stageAdapter.notifyDataSetInvalidated();
				}
				// Mirrors the adapter position, so hasUnsavedInput can tell whether a stage is
				// chosen.
				selectedStageIndex = stageAdapter.selectedPosition;
				// 选中某个环节
				if (stageAdapter.selectedPosition != -1) {
					// The position is turned into the server's stage id through the parallel
					// stageIds list; -1 means nothing is chosen.
					selectedStageId = stageIds.get(stageAdapter.selectedPosition);
				} else
					selectedStageId = stageAdapter.selectedPosition;
			}
		});
		// While a finger is down, the ancestors are asked not to intercept, so the remark box can
		// scroll its own text. Interception is allowed again on ACTION_UP. Returning false lets
		// the EditText still handle the touch as usual.
		remarkEdit.setOnTouchListener(new View.OnTouchListener() {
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
	 * The date and location are not counted, so changing only those closes the page without a
	 * prompt.
	 */
	public boolean hasUnsavedInput() {
		if (!StringUtils.isNullOrEmpty(remarkText) || selectedStageIndex!=-1 || netPictures.size() > 0)
			return true;
		return false;
	}
	
	private void loadAuthConfig() {
		AuthDBManager auth = new AuthDBManager(mContext);
		// Index 0 is the minimum photo count and index 1 the minimum remark length for the Check
		// page.
		int[] imgAndTextAuthMap = auth.getImageAndTextLimits(AuthDBManager.PageAuth.Check.value());
		minPhotoCount = imgAndTextAuthMap[0];
		minRemarkLength = imgAndTextAuthMap[1];
		
		checkAuths = auth.getAuthOptions(AuthDBManager.PageAuth.Check.value());
	}

	private void addRemarkWatcher() {
		remarkEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String trim = s.toString();
				// The text is kept exactly as typed, spaces included, and the counter shows its
				// raw character count.
				remarkText = trim;
				int length = trim.length();// 字符长度
				inputCountText.setText(length + "/" + maxRemarkLength);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 获取所有验收环节
	 */
	public void loadStages() {
		// Hides the content and shows the spinner until one of the callback branches picks a final
		// state.
		loadStart();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		mHttp.get(buildUrl("3.7.0", true, "ConstructAuditStages", paris, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The retry view makes orderClickLayout visible, and tapping it calls loadStages
				// again.
				showError();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				if (!StringUtils.isNullOrEmpty(t)) {

					ConstructAuditStagesInfo AuditStagesInfo = JsonParser.parse(t, ConstructAuditStagesInfo.class);
					// isSuccess 1 with at least one permitted stage shows the form. 0 with a
					// message is handled below, and any other value or an unparsable body shows
					// the retry view.
					if (AuditStagesInfo != null && AuditStagesInfo.isSuccess == 1) {

						List<Stages> stages_list = AuditStagesInfo.Stages;
						
						// 按权限过滤验收环节列表
						if(stages_list!=null && stages_list.size()>0) {
							// A stage is added once for each permission option with the same name,
							// so two options sharing a name would list it twice.
							for(int i=0;i<stages_list.size();i++){
								for(int j=0;j<checkAuths.size();j++){
									if(checkAuths.get(j).name.equals(stages_list.get(i).ConstructAuditName)){
										stages.add(stages_list.get(i));
									}
								}
							}
						}
						
						if (stages != null && stages.size() > 0) {
							for (int i = 0; i < stages.size(); i++) {
								// Ids and names are appended in the same order as stages, which
								// keeps the three lists aligned for the adapters.
								stageIds.add(stages.get(i).ConstructAuditID);
								stageNames.add(stages.get(i).ConstructAuditName);
							}
							
							stageAdapter.notifyDataSetChanged();
							showContent();
							//Toast消息
							Message msg = Message.obtain();
							msg.what = MSG_TOAST;
							msg.obj = AuditStagesInfo.ToastString;
							messageHandler.sendMessage(msg);
						} else {
							// The server answered, but no stage passed the permission filter, so
							// the empty-state layout is shown.
							loadDataEmpty();
						}
					} else if(AuditStagesInfo != null && AuditStagesInfo.isSuccess == 0)  {
						// When isSuccess is 0 and there is no message, the retry view is shown.
						if (!StringUtils.isNullOrEmpty(AuditStagesInfo.ErrorMessage)) {
							ToastUtils.showToast(mContext, AuditStagesInfo.ErrorMessage);

							// A message mentioning completion ("竣工") is shown in the empty-state
							// layout, which has no retry, while any other message leads to the
							// retry view.
							if (AuditStagesInfo.ErrorMessage.contains("竣工")) {
								ToastUtils.showToast(mContext, AuditStagesInfo.ErrorMessage);
								constructionOrderText.setText(AuditStagesInfo.ErrorMessage);
								loadDataEmpty();
							} else {
								ToastUtils.showToast(mContext, AuditStagesInfo.ErrorMessage);
								showError();
							}
						} else {
							// An isSuccess of 0 with no message leads to the retry view.
							showError();
						}

					} else {
						showError();
					}
				} else {
					showError();
				}
			}
		}, true);
	}

	/**
	 * 提交验收记录
	 */
	public void submitAudit() {
		submitDialog = ToastUtils.createProgressDialog(mContext, "正在提交...");
		submitDialog.show();
		
		// Rebuilds imageUrls from netPictures, so photos deleted since the last upload are not
		// sent; with none left it becomes null.
		joinPictureUrls(netPictures);		
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("Constructauditid", "" + selectedStageId);
		paris.put("Orderid", orderId);
		paris.put("imageurls", imageUrls);
		paris.put("locationstring",locationString);
		paris.put("BusinessArea",businessArea);
		paris.put("OperSoufunid", mApp.getUserInfo().soufunid);
		// The remark is sent through EncodeUtils.encodeText, the same encoding the submit check
		// measures.
		paris.put("Constructauditremark", EncodeUtils.encodeText(remarkText));

		mHttp.post(buildUrl("3.7.0", false,"ConstructAuditLogAdd", paris,true),
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A network failure closes the progress dialog and keeps the page open, so
						// the user can submit again.
						submitDialog.dismiss();
						ToastUtils.showToast(mContext, "网络连接失败请检查网络设置后重试");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// An empty body or a missing issuccess closes the progress dialog, and
						// nothing else is shown.
						submitDialog.dismiss();
						if (!StringUtils.isNullOrEmpty(t)) {
							RequestResult result = JsonParser.parse(t,RequestResult.class);
							if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
								// issuccess "1" shows the server message if one is present,
								// otherwise the success text, and then closes the page. Any other
								// value shows the server message and keeps the page open.
								if(result.issuccess.equals("1"))							
								{
									if (!StringUtils.isNullOrEmpty(result.errormessage)) {
										submitDialog.dismiss();
										ToastUtils.showToast(mContext,result.errormessage);
									} else {
										submitDialog.dismiss();
										ToastUtils.showToast(mContext,"验收成功");
									}
									// Only stage id 16 sets result code 133 for the caller; other
									// stages finish with the default RESULT_CANCELED.
									if(selectedStageId==16) setResult(133);
									finish();
								}else{
									submitDialog.dismiss();
									ToastUtils.showToast(mContext,result.errormessage);
		
								}
							} 
						}
					}
				}, true);
	}

	
	/**
	 * 定位
	 */
	private void requestLocation() {
		// Builds a LocationHelper and reads its static coordinates immediately, then resolves them
		// into an address in the background.
		new LocationHelper(this);
		latitude = LocationHelper.latitude;
		longitude = LocationHelper.longitude;

		// 将经纬度解析为地址
		new GeocodeTask().execute();
	}

	// 解析经纬度
	class GeocodeTask extends AsyncTask<Void, Void, String> {
		/**
		 * Shown in onPreExecute and dismissed on every branch of onPostExecute, including the
		 * catch.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ToastUtils.createProgressDialog(mContext, "正在获取定位...");
			progressDialog.show();
		}

		protected String doInBackground(Void... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");

			// The smaller coordinate goes first. Example: latitude 31.2 and longitude 121.5 give
			// "31.2,121.5"; if latitude is not smaller the two are swapped. A failed query leaves
			// the result null, which onPostExecute shows as a failure.
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
				try {
					result = ApiClient.query(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				map.put("location", longitude + "," + latitude);
				try {
					result = ApiClient.query(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Reads the "result" node into a Geocoder; an empty formatted_address is
					// turned into the failure text.
					Geocoder geocoder = JsonParser2.parse(result, "result", Geocoder.class);
					String location;
					if (StringUtils.isNullOrEmpty(geocoder.formatted_address))
						location = "定位失败！";
					else
						location = geocoder.formatted_address;
					if (location.equals("定位失败！")) {
						stationText.setText(locationFailText);

						progressDialog.dismiss();
					} else {
						stationText.setText(location);

						progressDialog.dismiss();
					}
					// The failure text is encoded too, so encodedLocation is set whenever parsing
					// succeeds.
					encodedLocation = URLEncoder.encode(location.trim(), "gb2312");
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			} else {
				stationText.setText(locationFailText);

				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_station://定位地址
				// Shows a waiting message and registers again, so the new fix arrives through
				// onLocationSuccess or onLocationFailed.
				stationText.setText("正在获取位置信息...");
				mApp.getCacheHelper().setLocationCallback(this);
				mApp.getCacheHelper().startLocation();
				break;
			// 加载界面
			case R.id.rank_ll_orderclick:
				// Retry from the error view: runs the whole stage load again.
				loadStages();
				break;
			case R.id.nodeacceptance_date:// 日期
				// The popup opens at the date currently shown, and confirming writes the picked
				// value back into dateText.
				DatePickerPopup dia = new DatePickerPopup(mContext, dateText.getText().toString(),
						new DatePickerPopup.DateSelectListener() {
							@Override
							public void confirmClick(String date) {
								dateText.setText(date);
							}
						});
				dia.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.nodeacceptance_camera:// 现场拍照
				// The limit of nine counts only the pictures already shown in the grid.
				if (displayedPictures != null && displayedPictures.size() < 9) {
					// A null file means no image file could be created, so the camera is not
					// started.
					cameraFile = ImageFileUtils.createImageFile();
					if (cameraFile == null) {
						ToastUtils.showToast(mContext, "sd卡不可用");
						break;
					}
					startActivityForResult(IntentUtils2.getCameraIntent(cameraFile), 101);
				} else {
					ToastUtils.showToast(mContext, "图片不能超过9张");

				}
				break;
			case R.id.nodeacceptance_phote:// 现场照片
				// The picker may add only the remaining slots: with 4 pictures shown, "count" is 9
				// - 4 = 5.
				if (displayedPictures != null && displayedPictures.size() < 9) {
					Intent intent = new Intent(mContext, ShowPhotoActivity.class);
					int leastNum = 0;
					if (displayedPictures != null && displayedPictures.size() > 0) {
						leastNum = displayedPictures.size();
					}
					intent.putExtra("count", (9 - leastNum));
					startActivityForResult(intent, 102);
				} else {
					ToastUtils.showToast(mContext, "图片不能超过9张");

				}
				break;
			case R.id.nodeacceptance_sure:// 提交
				// Checks run in order: stage, remark, photos. The first failure shows a toast and
				// stops the submit.
				if (selectedStageId==-1){
					ToastUtils.showToast(mContext, "请选择跟进状态");
					break;
				}
					
				// The length is taken after EncodeUtils.encodeText, so the encoded form, not the
				// typed text, must reach minRemarkLength.
				if (StringUtils.isNullOrEmpty(remarkText) && minRemarkLength != 0) {
					ToastUtils.showToast(mContext, "内容不得少于" + minRemarkLength + "个字");
					break;
				}else if (!StringUtils.isNullOrEmpty(remarkText) && EncodeUtils.encodeText(remarkText).length() < minRemarkLength) {
					ToastUtils.showToast(mContext, "内容不得少于" + minRemarkLength + "个字");
					break;
				}
				
				if (netPictures != null && netPictures.size() < minPhotoCount) {
					ToastUtils.showToast(mContext, "图片不得少于" + minPhotoCount + "张");
					break;
				}
									
				submitAudit();
				
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相机返回的图片
			case 101:
				// A camera result replaces the pending list with a single Type 1 entry pointing at
				// cameraFile.
				if (resultCode == RESULT_OK) {
					pendingPictures.clear();
					String imagePath = ImageFileUtils.getImagePath(cameraFile);
					PictureImageInfo info = new PictureImageInfo();
					info.ImagePath = imagePath;
					info.Type = 1; // 1:照相机 2:gallery

					info.uri = Uri.fromFile(cameraFile);
					if (info != null) {
						pendingPictures.add(info);
					}
					photoUploader = new PictureUploader(mContext, pendingPictures);
					photoUploader.upload();
				}
				break;
			case 102: // 相册返回的图片
				// A gallery result is read whenever data is present; each path becomes a Type 2
				// entry and the whole batch is uploaded together.
				if (data != null) {
					ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("paths");

					if (stringArrayListExtra != null) {
						pendingPictures.clear();
						for (int i = 0; i < stringArrayListExtra.size(); i++) {
							String string = stringArrayListExtra.get(i);
							PictureImageInfo info = new PictureImageInfo();
							info.ImagePath = string;
							info.Type = 2; // 1:照相机 2:gallery

							info.uri = Uri.parse(string);
							pendingPictures.add(info);
						}
						photoUploader = new PictureUploader(mContext, pendingPictures);
						photoUploader.upload();
					}
				}
				break;
		}
	}

	/**
	 * Integer division rounds down: 1,536,000 bytes gives 1500 KB, and a missing file gives 0.
	 */
	private long fileSizeKb(String path) {
		File picfile = new File(path);
		return picfile.length() / 1024;
	}

	/**
	 * Example: pictures "a" and "b" give "a,b"; an empty list sets imageUrls to null instead of an
	 * empty string.
	 */
	private void joinPictureUrls(List<UploadSitePicture> allPic) {
		if (allPic.size() > 0) {
			imageUrls = "";
			for (UploadSitePicture usp : allPic) {
				imageUrls += usp.picurl + ",";
			}
			imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
		} else {
			// 图片已全部删除时不再提交旧的地址
			imageUrls = null;
		}
	}

	/**
	 * 异步上传选中的图片
	 */
	private class UploadPicturesTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {

		/**
		 * The dialog is created along with the task, so the task must be built on the main thread.
		 */
		Dialog progressDialog = ToastUtils.createProgressDialog(mContext, "正在提交...");

		public UploadPicturesTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {

			PictureImageInfo info;
			try {
				for (int i = 0; i < pendingPictures.size(); i++) {
					info = pendingPictures.get(i);
					LogUtils.debug("----图片的路径--", info.ImagePath);
					long size = fileSizeKb(info.ImagePath);
					LogUtils.debug("----图片的大小--", size + "");

					String url;
					// Files over 500 KB use the large-image upload; exactly 500 KB still uses the
					// normal one.
					if (size > 500) {
						url = ApiClient.uploadLargeImage(info.ImagePath);

					} else {
						url = ApiClient.uploadImage(info.ImagePath);
					}

					if (!StringUtils.isNullOrEmpty(url)) {

						// Only a reply starting with "http" counts as uploaded. A reply shorter
						// than four characters throws, and the empty catch below ends the loop.
						if ("http".equals(url.substring(0, 4))) {
							UploadSitePicture usp = new UploadSitePicture();
							usp.picurl = url;
							// The URL and the local picture are appended together, which keeps
							// netPictures and displayedPictures aligned by position.
							netPictures.add(usp);
							displayedPictures.add(info);
							uploadedUrls.add(url);

						} else {
							ToastUtils.showToast(NodeAcceptanceActivity.this, "第" + (i + 1) + "张上传失败！");

						}

					} else {
						ToastUtils.showToast(NodeAcceptanceActivity.this, "添加图片失败，检查网络！");
					}
				}
			} catch (Exception e) {
			}
			// Returns the activity's whole netPictures list, not just this batch.
			return netPictures;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			// The dialog is closed only while the activity is not finishing.
			if (NodeAcceptanceActivity.this != null && !NodeAcceptanceActivity.this.isFinishing()) {
				progressDialog.dismiss();
			}
			pendingPictures.clear();
			if (result != null) {
				updatePhotoGrid();
				photoAdapter.notifyDataSetChanged();

			} else {
				ToastUtils.showToast(NodeAcceptanceActivity.this, "网络有问题，请重新上传！");
			}
		}
	}


	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationSuccess(LocationInfo locationInfo) {
		// An empty description is treated as a failure. Otherwise the description becomes
		// businessArea, and the coordinates are joined as "longitude|latitude", e.g. "121.5|31.2".
		if (!StringUtils.isNullOrEmpty(locationInfo.getLocationDesc())) {
			stationText.setText(locationInfo.getLocationDesc());
			locationInfo.getLatitude();
			locationInfo.getLongitude();
			
			businessArea = locationInfo.getLocationDesc();
			locationString = locationInfo.getLongitude() + "|" + locationInfo.getLatitude(); 
			
		} else {
			stationText.setText(locationFailText);

		}
	}

	/**
	 * 定位失败回调
	 */
	@Override
	public void onLocationFailed() {
		// Only the address text changes here, and locationString and businessArea keep their
		// earlier values.
		stationText.setText(locationFailText);
		// showContent is called only once stages have loaded, so that a failed fix does not hide
		// the loading, retry or empty view.
		if (stages != null && stages.size() > 0) {
			showContent();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the callback registered in initViews and in the station click handler.
		mApp.getCacheHelper().setLocationCallback(null);
		super.onDestroy();
	}

	/**
	 * Reads displayedPictures directly, so it shows changes as soon as it is notified.
	 */
	class PhotoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return displayedPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return displayedPictures.get(position);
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
				convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}

			PictureImageInfo info = displayedPictures.get(position);
			// Camera pictures load from their file URI stretched to fit, and gallery pictures are
			// decoded and scaled to 100×100.
			if (info != null && info.Type == 1) {
				holder.imageView.setImageURI(info.uri);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if (info.Type == 2) {
				holder.imageView.setImageBitmap(BitmapUtils.zoom(BitmapUtils.decodeFile(info.ImagePath), 100, 100));
			}
			// The listener is set again on each bind, so the position it captures matches the row
			// being drawn. Deleting removes that index from both lists, which relies on them being
			// appended in the same order.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除列表中指定position的图片
					displayedPictures.remove(position);
					netPictures.remove(position);
					updatePhotoGrid();
					photoAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class PhotoHolder {
			private ImageView imageView;
			private ImageView deleteButton;
		}
	}


	/**
	 * 加载中提示
	 */
	protected void loadStart() {
		// Loading state: only the spinner inside the order container is visible.
		contentScroll.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 验收项列表
	 */
	protected void showContent() {
		// Form state: only the scroll view is visible.
		contentScroll.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		orderContainerLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 加载环节列表失败显示
	 */
	protected void showError() {
		// Retry state: the order container shows the clickable retry row and no spinner.
		contentScroll.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainerLayout.setVisibility(View.VISIBLE);
		orderClickLayout.setVisibility(View.VISIBLE);
		
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 无可验收环节时显示
	 */
	protected void loadDataEmpty() {
		// Empty state: only constructionOrderLayout is visible; it carries the server message when
		// one was set.
		contentScroll.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainerLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 上传图片代理方法
	 */
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		// An empty batch shows a toast and leaves the lists as they were. Otherwise both lists
		// grow by the batch, and imageUrls holds only this batch, e.g. "u1,u2"; submitAudit
		// rebuilds it from every picture.
		if (mNetPic == null || mNetPic.size() == 0) {
			showContent();
			ToastUtils.showToast(mContext, "网络连接异常，请稍后重试");
		} else {
			netPictures.addAll(mNetPic);
			displayedPictures.addAll(mLocalPic);

			StringBuffer result = new StringBuffer();

			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else {
					result.append("," + mNetPic.get(i).picurl);
				}
			}
			imageUrls = result.toString();
		}
		updatePhotoGrid();
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * The stage click listener in the activity reads and writes selectedPosition directly; -1
	 * means no stage is chosen.
	 */
	class StageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<String> stageNameList;
		private List<Integer> stageIdList;
		private int selectedPosition;

		public StageAdapter(Context context, List<String> mlist, List<Integer> mlist_id,
				int select) {
			this.context = context;
			this.stageNameList = mlist;
			this.stageIdList = mlist_id;
			this.selectedPosition = select;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return stageNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return stageNameList.get(position);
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
				holder.textView = (TextView) convertView.findViewById(R.id.screen_btn);
				convertView.setTag(holder);
			} else {
				holder = (StageHolder) convertView.getTag();
			}
			holder.textView.setText(stageNameList.get(position));

			// Only Status 0 stages can be chosen and show the on/off backgrounds. Any other status
			// is greyed out and its text view made unclickable, whatever selectedPosition is.
			if ( //
			(stages != null) && (stages.size() > 0) && //
					(stages.get(position).Status == 0)) {
				if (selectedPosition == position) {
					holder.textView.setTextColor(Color.parseColor("#4b95f2"));
					holder.textView.setBackgroundResource(R.drawable.followup_on);
				} else {
					holder.textView.setTextColor(Color.parseColor("#000000"));
					holder.textView.setBackgroundResource(R.drawable.followup_off);
				}
			} else {
				holder.textView.setClickable(false);
				holder.textView.setTextColor(Color.parseColor("#888888"));
				holder.textView.setBackgroundResource(R.drawable.secretarydate);
			}

			return convertView;
		}

		class StageHolder {
			TextView textView;
		}
	}
}
