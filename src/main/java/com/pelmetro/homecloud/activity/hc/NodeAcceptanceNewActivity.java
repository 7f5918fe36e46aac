/*
 * Lets a user record the site acceptance of one construction stage for an order. onCreate binds
 * the views, starts location updates, reads the minimum text and photo counts, and fetches the
 * order's stages into a selectable grid. Photos from the camera or the picker are uploaded by
 * UploadPicUtils, and its UpFinish callback appends them to two lists that stay index-aligned:
 * potoAllList holds the local images and allPic the uploaded URLs. On submit, the stage choice,
 * remark length, photo count and any acceptance form stored locally for the order and stage are
 * checked before NewConstructAuditLogAdd is posted and the screen closes.
 */
package com.pelmetro.homecloud.activity.hc;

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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.db.Acceptance;
import com.pelmetro.homecloud.entity.ConstructAuditStagesInfo;
import com.pelmetro.homecloud.entity.Geocoder;
import com.pelmetro.homecloud.entity.PictureImageInfo;
import com.pelmetro.homecloud.entity.RequestResult;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.Stages;
import com.pelmetro.homecloud.entity.UploadSitePicture;
import com.pelmetro.homecloud.entity.zxb.LocationInfo;
import com.pelmetro.homecloud.manager.AcceptanceDBManager;
import com.pelmetro.homecloud.manager.AuthDBManager;
import com.pelmetro.homecloud.manager.XmlParserManager;
import com.pelmetro.homecloud.nethome.AgentApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UploadPicUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.PickWindow;
import com.pelmetro.homecloud.view.SolvivoDialog;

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
 * 入户节点验收
 */
public class NodeAcceptanceNewActivity extends ZXBBaseActivity implements GPSInfoProvider.BLocationListener,
		UploadPicUtils.UpLoaderLisenter {
	/**
	 * Grid of stage buttons; the index a user selects is held in adapter.select and maps to listId
	 * and stagesList by position.
	 */
	private MyGridView nodeacceptance_gv;
	private GridView nodeacceptance_photo_gv;
	private LinearLayout ll_station;//工地地址
	private TextView nodeacceptance_date;//工地时间
	private TextView nodeacceptance_inputNum;//文字字数
	private TextView nodeacceptance_station;//工地地址
	private EditText nodeacceptance_edit;//意见内容
	private ImageView nodeacceptance_camera;//照相
	private ImageView nodeacceptance_phote;//本地图片摄像
	private Button nodeacceptance_sure;//确认按钮

	private RelativeLayout nodeacceptance_recordorder;//查看验收单

	/**
	 * listName and listId are filled together in stagesList order, so one index picks the same
	 * stage in all three lists. The stage adapter holds these same list objects, so appending to
	 * them and notifying the adapter refreshes the grid.
	 */
	private List<String> listName;
	private List<Integer> listId;

	private NodeAcceptanceAdapter adapter;

	private SpannableString sp;
	private List<Stages> stagesList = new ArrayList<Stages>();
	/**
	 * Minimum photo count for submission; initPermissions may replace it with the configured
	 * value.
	 */
	private int imageNum = 6;//图片张数
	/**
	 * Minimum remark length, counted after SFRegexes.delSpan; a value of 0 lets an empty remark
	 * through.
	 */
	private int textNum = 20;//文字字数
	/**
	 * Copy of adapter.select after each stage click; isSame treats any value other than -1 as
	 * unsaved input.
	 */
	private int isClick=-1;//默认-1，不为-1时做出相应操作

	private Stages stages;
	private RelativeLayout rank_rl_constructionorder;//失败重新加载
	private LinearLayout rank_ll_orderclick;//加载失败按钮
	private RelativeLayout rank_rl_orderContainer;//加载进度条
	private ProgressBar rank_progress;//加载进度框
	private TextView rank_tv_constructionorder;//加载为空时文字显示
	private GPSInfoProvider gpsProvider;
	double longitude, latitude;
	/**
	 * Set by locationSuccess as "longitude|latitude", for example "116.4|39.9", and sent as
	 * locationstring on submit.
	 */
	private String locationstring;//经纬度
	/**
	 * Location description from the last successful location fix, sent as BusinessArea on submit.
	 */
	private String BusinessArea;
	private String locationnew;//定位到的地址
	private ScrollView sv;//整个页面
	/*记录单*/
	private TextView recordorder;//验收记录单
	private String VoucherID ;//验收记录单ID
	private String VoucherName ;//验收记录单名称
	private String TemplateUrl ;//验收记录单植入信息
	/**
	 * Copied from the selected stage; -1 makes the acceptance pass without comparing it to
	 * IsNoCount.
	 */
	private int QualifiedNum;//合格项录入个数
	private String VoucherDesc;

	private List<AuthDBManager.AssignOrder> permissions_list ;

	private SolvivoDialog.Builder builder;
	/**
	 * Sent as "IfChecked" on submit: 1 when the acceptance passes and 0 when the form's count
	 * exceeds QualifiedNum.
	 */
	private int IfChecked=0;
	private int IsNoCount = 100;//是否可提交（和合格项录入个数对比，小于这个值才能提交）
	private int isNotSelectCount = 0;//不合格项个数为0时才能提交

	/**
	 * Id of the selected stage taken from listId; -1 means no stage is chosen, and submit refuses
	 * to proceed until one is.
	 */
	private int Constructauditid = -1;
	private String Constructauditremark;
	private String picurls;

	/**
	 * Empty Stages assigned to stages on deselect, so the voucher checks in onClick read empty
	 * fields instead of a null reference.
	 */
	private Stages stage = new Stages();
	/**
	 * allPic (uploaded URLs) and potoAllList (local previews) are appended in the same order, so
	 * one index names the same photo in both lists; the delete button depends on this.
	 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> potoAllList = new ArrayList<PictureImageInfo>();
	/**
	 * The batch waiting to be uploaded; it is cleared before each new camera or picker result is
	 * added.
	 */
	private List<PictureImageInfo> potoAllListdefault = new ArrayList<PictureImageInfo>();

	private getImageAdapter imageAdapter;
	private List<String> photolist = new ArrayList<String>();

	private File tempFile;//拍照临时文件

	private static final int REMINDSTART = 65;
	/**
	 * Shows the server's ToastString on the main thread after the stages load, skipping null or
	 * empty text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REMINDSTART:
					if (!StringUtils.isNullOrEmpty((String) msg.obj)) {
						Utils.toast(mContext, (String) msg.obj);
					}
					break;
			}
		}
	};

	private String orderid;

	AcceptanceDBManager manager;

	/**
	 * Passed to every paramFactory call; the "version" intent extra replaces it when that extra is
	 * non-empty.
	 */
	private String version = "4.3.0";//版本号，影响网络请求

	private Dialog showDialogTJ;//提交对话框

	/**
	 * Current look of the submit button (0 grey, 1 blue), kept so its background is only reset
	 * when the state actually flips.
	 */
	private int status= 0;//提交按钮状态

	/**
	 * Used only in the "n/150" counter text; the EditText length itself is not limited here.
	 */
	private int MAX_LENGTH = 150;//文字限制150
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(R.layout.new_nodeacceptance);
		setLeft1("返回");
		setTitle("工地验收");
		// initData binds the views and creates listName/listId before initListener attaches
		// handlers and the adapter wraps the lists. The stages request is asynchronous, and its
		// callback runs later on the main thread, after the adapter assigned below exists.
		initData();
		initListener();
		initPermissions();
		getNodeAcceptanceInfo();

		adapter = new NodeAcceptanceAdapter(mContext, listName, listId, -1);
		nodeacceptance_gv.setAdapter(adapter);
		nodeacceptance_gv.setSelector(new ColorDrawable(0));

		// Besides sizing the empty photo row, setGridView creates the dialog builder that the
		// back-button handler needs.
		setGridView();
		imageAdapter = new getImageAdapter(mContext);
		nodeacceptance_photo_gv.setAdapter(imageAdapter);
		nodeacceptance_photo_gv.setSelector(new ColorDrawable(0));

	}

	/**
	 * 提交按钮的状态的改变
	 * @param txtNum 文字长度
	 * @param imagNum 照片张数
	 * @param btn 提交按钮
	 */
	private void checkBtnStatus(int txtNum, int imagNum, TextView btn) {
		// Only changes the button's look; the real checks run again in onClick. Example with
		// textNum 20 and imageNum 6: 25 characters and 5 photos stays grey, and the sixth photo
		// turns the button blue.
		if (txtNum >= textNum && imagNum >= imageNum) {
			//此时应变蓝
			if (status != 1) {
				status = 1;
				btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			}
		} else {
			//此时是灰色
			if (status != 0) {
				status = 0;
				btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
			}
		}
	}
	/**
	 * 初始化定位
	 */
	private void initData()
	{
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("version"))){
			version = getIntent().getStringExtra("version");
		}

		// Placeholder text shown whenever location fails; the span colours only the fifth
		// character red.
		sp = new SpannableString("定位失败！ ");
		sp.setSpan(new ForegroundColorSpan(
						android.graphics.Color.RED), 4, 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// Stopping before starting restarts the location request, so this screen receives a fresh
		// callback through locationSuccess or locationError.
		mApp.getLocation().stopLocation();
		mApp.getLocation().setLocationListener(this);
		mApp.getLocation().startLocation();
		// The order id keys the stages request, the submit request and the local acceptance-form
		// records.
		orderid=getIntent().getStringExtra("orderId");
		manager=new AcceptanceDBManager(mContext);

		nodeacceptance_gv = (MyGridView) findViewById(R.id.nodeacceptance_gv);
		nodeacceptance_photo_gv = (GridView) findViewById(R.id.nodeacceptance_photo_gv);
		ll_station=(LinearLayout) findViewById(R.id.ll_station);
		nodeacceptance_date = (TextView) findViewById(R.id.nodeacceptance_date);
		nodeacceptance_inputNum = (TextView) findViewById(R.id.nodeacceptance_inputNum);
		nodeacceptance_station = (TextView) findViewById(R.id.nodeacceptance_station);
		recordorder=(TextView) findViewById(R.id.recordorder);
		nodeacceptance_recordorder=(RelativeLayout) findViewById(R.id.nodeacceptance_recordorder);
		nodeacceptance_edit = (EditText) findViewById(R.id.nodeacceptance_edit);
		nodeacceptance_camera = (ImageView) findViewById(R.id.nodeacceptance_camera);
		nodeacceptance_phote = (ImageView) findViewById(R.id.nodeacceptance_phote);
		nodeacceptance_sure = (Button) findViewById(R.id.nodeacceptance_sure);
		sv=(ScrollView) findViewById(R.id.sv);

		listName =new ArrayList<String>();
		listId = new ArrayList<Integer>();

		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
		rank_tv_constructionorder = (TextView) findViewById(R.id.rank_tv_constructionorder);

		// Fills in the current time only when the layout leaves the date empty; the date picker
		// can change it afterwards.
		String time=nodeacceptance_date.getText().toString();
		if(time==null||time.equals("")){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			String format = df.format(new Date());// new Date()为获取当前系统时间
			nodeacceptance_date.setText(format);
		}
	}

	/**
	 * Lays the photos out as one horizontal row with one column per photo. The width is size × 104
	 * dp converted to pixels; for example, 3 photos at density 2 give 624 px, with 200 px columns.
	 */
	private void setGridView() {
		int size=potoAllList.size();
		int length=100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (100+4) * density);
		int itemWidth = (int) (length * density);
		builder=new SolvivoDialog.Builder(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		nodeacceptance_photo_gv.setLayoutParams(params);
		nodeacceptance_photo_gv.setColumnWidth(itemWidth);
		nodeacceptance_photo_gv.setHorizontalSpacing(5);
		nodeacceptance_photo_gv.setStretchMode(GridView.NO_STRETCH);
		nodeacceptance_photo_gv
				.setNumColumns(size);
	}

	private void initListener()
	{
		addEDLisenter();
		nodeacceptance_camera.setOnClickListener(this);
		nodeacceptance_phote.setOnClickListener(this);
		nodeacceptance_sure.setOnClickListener(this);
		nodeacceptance_date.setOnClickListener(this);
		rank_ll_orderclick.setOnClickListener(this);
		nodeacceptance_recordorder.setOnClickListener(this);
		ll_station.setOnClickListener(this);

		// Leaving asks for confirmation only when isSame reports a remark, a selected stage or an
		// uploaded photo; otherwise the screen closes at once.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {//返回按钮
			@Override
			public void onClick(View v) {
				//如果已填写信息就会弹窗提示
				if(isSame()){
					builder
							.setTitle("提示")
							.setMessage("是否放弃本次添加")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
											finish();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();

										}
									}).show();
				}else{
					finish();

				}
			}
		});

		nodeacceptance_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {//大节点
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//不可改状态不进行操作
				if (stagesList != null && stagesList.size() > 0) {
					// Stages with Status 1 cannot be accepted, so tapping one clears any selection
					// instead of selecting it.
					if (NodeAcceptanceNewActivity.this.stagesList.get(position).Status==1){
						adapter.select=-1;
						adapter.notifyDataSetChanged();
					}else {
						// Tapping the selected stage again deselects it and falls back to the
						// empty stage object.
						if (adapter.select != position) {
							adapter.select = position;
							stages = NodeAcceptanceNewActivity.this.stagesList.get(position);
							adapter.notifyDataSetChanged();
							adapter.notifyDataSetInvalidated();
						} else {
							adapter.select = -1;
							stages = stage;
							adapter.notifyDataSetChanged();
							adapter.notifyDataSetInvalidated();
						}
					}

				} else {
					if (adapter.select != position) {
						adapter.select = position;
						stages = NodeAcceptanceNewActivity.this.stagesList.get(position);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					} else {
						adapter.select = -1;
						stages = stage;
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					}
				}
				// A stage counts as having an acceptance form only when both VoucherName and
				// VoucherID are non-empty; the form row is shown and its fields are copied only in
				// that case.
				if (stages!=null){
					if (StringUtils.isNullOrEmpty(stages.VoucherName) || StringUtils.isNullOrEmpty(stages.VoucherID)){
						VoucherID="";VoucherName="";TemplateUrl="";QualifiedNum=0;
						nodeacceptance_recordorder.setVisibility(View.GONE);
					}else {
						nodeacceptance_recordorder.setVisibility(View.VISIBLE);
						recordorder.setText(stages.VoucherName);
						VoucherID = stages.VoucherID;
						VoucherName = stages.VoucherName;
						TemplateUrl = stages.TemplateUrl;
						QualifiedNum = stages.QualifiedNum;
					}
				}
				// Constructauditid follows the selection: the listId entry at the selected index,
				// or -1 once nothing is selected.
				isClick = adapter.select;
				if(adapter.select!=-1){
					Constructauditid=listId.get(adapter.select);

				}else{
					Constructauditid=adapter.select;

				}
			}
		});
		/***************************解决EditText里面嵌套滚动View************************/
		nodeacceptance_edit.setOnTouchListener(new View.OnTouchListener() {//禁止edit的滚动事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing ScrollView from taking the gesture while the remark box is
				// touched, so the box scrolls its own text. The lock is released on ACTION_UP, and
				// returning false lets the EditText still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});
		/***************************解决EditText里面嵌套滚动View************************/
	}

	/**
	 * 判断之前是否已填写信息
	 * @return true 为已填写信息，返回时弹窗
	 */
	public boolean isSame(){
		//如果文本有信息(不为空) 或者有选中项目进度 或者图片有添加
		return !StringUtils.isNullOrEmpty(Constructauditremark) || isClick != -1 || allPic.size() > 0;
	}

	/**
	 * 权限配置（数据库）
	 */
	private void initPermissions() {
		AuthDBManager mAuthDBManager = new AuthDBManager(mContext);
		//读取本地存的配置数据
		RoleAuthInfo.RoleInfo ri=RoleAuthInfoUtils.getRoleInfo("CHECKACCEPT");
		// With no stored CHECKACCEPT role the defaults of 6 photos and 20 characters stay; if
		// either stored value fails to parse, both return to those defaults.
		if(ri!=null){
			try{
				imageNum=Integer.valueOf(ri.MinImageCount);
				textNum=Integer.valueOf(ri.MinTextLength);
			} catch (Exception e){
				imageNum=6;
				textNum=20;
			}
		}
		permissions_list = mAuthDBManager.getAssignOrder(AuthDBManager.PageAuth.Check.value());

	}
	/**
	 * 输入框的字数显示
	 */
	private void addEDLisenter(){
		nodeacceptance_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Despite its name, the text is not trimmed. The counter shows the raw length,
				// while the button state uses the length after SFRegexes.delSpan.
				String trim = s.toString();
				Constructauditremark = trim;
				int length = trim.length();
				//显示已输入字数
				nodeacceptance_inputNum.setText(length+"/"+MAX_LENGTH);
				//设置提交按钮
				checkBtnStatus(StringUtils.isNullOrEmpty(Constructauditremark) ? 0
						: SFRegexes.delSpan(Constructauditremark).length(), allPic != null ? allPic
						.size() : 0, nodeacceptance_sure);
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

	/**
	 * 获取入户验收的网络请求
	 */
	public void getNodeAcceptanceInfo() {
		// Shows the progress state, then requests the stages for the order. A successful response
		// with stages appends ids and names to the adapter's lists and shows the page. A
		// successful response with no stages shows the empty view. A failure whose message
		// contains "竣工" shows that message in the empty view; any other failure shows the retry
		// view.
		onPageLoadBefore();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderid);
		mHttpApi.get(paramFactory(version, true, "NewConstructAuditStages", paris, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//服务器请求失败
				super.onFailure(t, errorNo, strMsg);
				onPageLoadError();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					ConstructAuditStagesInfo AuditStagesInfo = JsonUtils.getJson(t, ConstructAuditStagesInfo.class);
					if (AuditStagesInfo != null && AuditStagesInfo.isSuccess == 1) {
						stagesList = AuditStagesInfo.Stages;
						if (stagesList != null && stagesList.size() > 0) {
							for (int i = 0; i < stagesList.size(); i++) {
								// ConstructAuditID is parsed as an integer here, so a non-numeric
								// id would make Integer.valueOf throw inside this callback.
								listId.add(Integer.valueOf(stagesList.get(i).ConstructAuditID));
								listName.add(stagesList.get(i).ConstructAuditName);
							}
							adapter.notifyDataSetChanged();
							onPageLoadSuccess();
							Message msg = Message.obtain();
							msg.what = REMINDSTART;
							msg.obj = AuditStagesInfo.ToastString;
							mHandler.sendMessage(msg);
						} else {
							Utils.toast(NodeAcceptanceNewActivity.this, AuditStagesInfo.ToastString);
							onPageLoadNull();
						}
					} else if (AuditStagesInfo != null && AuditStagesInfo.isSuccess == 0) {//失败
						if (!StringUtils.isNullOrEmpty(AuditStagesInfo.ErrorMessage)) {
							Utils.toast(mContext, AuditStagesInfo.ErrorMessage);
							if (AuditStagesInfo.ErrorMessage.contains("竣工")){
								Utils.toast(mContext, AuditStagesInfo.ErrorMessage);
								rank_tv_constructionorder.setText(AuditStagesInfo.ErrorMessage);

								onPageLoadNull();
							}else {
								Utils.toast(mContext, AuditStagesInfo.ErrorMessage);
								onPageLoadError();
							}

						} else {
							onPageLoadError();
						}
					} else {
						onPageLoadError();
					}
				} else {
					onPageLoadError();
				}
			}
		}, 0);
	}

	/**
	 * 提交按钮的网络请求
	 */
	public void ConstructAuditSubmit() {
		// getpics rebuilds picurls from allPic just before the request, so any value UpFinish left
		// there is replaced; with no photos, imageurls is sent as null.
		showDialogTJ = Utils.showProcessDialog(mContext, "正在提交...");
		getpics(allPic);
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("Constructauditid", Constructauditid + "");
		paris.put("Orderid", orderid);
		paris.put("imageurls", picurls);
		paris.put("locationstring", locationstring);
		paris.put("BusinessArea", BusinessArea);
		paris.put("OperSoufunid", mApp.getUserInfo().getPassportID());
		paris.put("Constructauditremark", SFRegexes.delSpan(Constructauditremark));
		// The form id and its saved description are sent only when the selected stage has an
		// acceptance form, matching the check in onClick.
		if (!StringUtils.isNullOrEmpty(stages.VoucherName) && !StringUtils.isNullOrEmpty(stages.VoucherID)){
			paris.put("VoucherID", VoucherID);
			paris.put("VoucherDesc", VoucherDesc);
		}
		paris.put("IfChecked", IfChecked + "");

		mHttpApi.post(paramFactory(version, false, "NewConstructAuditLogAdd", paris, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showDialogTJ.dismiss();
				Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult result = JsonUtils.getJson(t, RequestResult.class);
					// Only issuccess "1" counts as success. Any other value shows the server's
					// message, and an unparseable or empty body shows the network error.
					if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
						if (result.issuccess.equals("1")){//成功
							if (!StringUtils.isNullOrEmpty(result.errormessage)) {
								Utils.toast(mContext,result.errormessage);
							} else {
								Utils.toast(mContext, "验收成功");
							}
							showDialogTJ.dismiss();
							// After a successful submit, the acceptance form saved locally for
							// this order and stage is removed.
							manager.delete(orderid, Constructauditid);
							/*节点16提交成功时设置返回结果*/
							if (Constructauditid==16) {
								setResult(0x85);
							}
							finish();
						}else {//失败
							showDialogTJ.dismiss();
							Utils.toast(mContext, result.errormessage);
						}
					} else {
						showDialogTJ.dismiss();
						Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
					}
				} else {
					showDialogTJ.dismiss();
					Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
				}
			}
		}, 0);
	}

	private void getLacation(){
		GPSInfoProvider gpsProvider = new GPSInfoProvider(this);
		latitude = gpsProvider.latitude;
		longitude=gpsProvider.longitude;
		new NodeAcceptanceNewActivity.GetBusinesAsyncTask().execute();

	}

	@Override
	public void onClick (View v)
	{
		final Intent intent;
		// The base class handles its own views first; the switch below covers only this screen's
		// ids.
		super.onClick(v);
		switch (v.getId()) {
			// Tapping the address restarts location updates; the text is replaced when
			// locationSuccess or locationError arrives.
			case R.id.ll_station://工地地址
				nodeacceptance_station.setText("正在获取位置信息...");
				mApp.getLocation().stopLocation();
				mApp.getLocation().setLocationListener(this);
				mApp.getLocation().startLocation();
				break;
			case R.id.rank_ll_orderclick://加载状态失败的重新加载点击
				getNodeAcceptanceInfo();
				break;
			case R.id.nodeacceptance_date://点击获得工地时间
				PickWindow datePopWindow = new PickWindow(mContext, nodeacceptance_date.getText().toString(),new PickWindow.PickListener() {

					@Override
					public void confirmClick(String time) {
						nodeacceptance_date.setText(time);
					}
				});
				datePopWindow.showAtLocation (getWindow ().getDecorView (), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.nodeacceptance_camera://点击摄像
				// The 9-photo cap counts potoAllList. tempFile is kept in a field because the
				// camera result for request 101 is read from that file.
				if(potoAllList!=null&&potoAllList.size()<9){
					tempFile = AlbumAndComera.getTempPath();
					if (tempFile == null)
					{
						Utils.toast(mContext, "sd卡不可用");
						return;
					}
					startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
				}else{
					Utils.toast(mContext, "图片不能超过9张");
				}
				break;
			case R.id.nodeacceptance_phote://本地图片
				if(potoAllList!=null&&potoAllList.size()<9){
					 intent = new Intent(mContext,com.solvivo.jc.activity.ShowPhotoActivity.class);
					// Asks the picker for only the remaining slots; for example, with 4 photos
					// already added, count is 9 - 4 = 5.
					intent.putExtra("count", 9 - (potoAllList!=null&&potoAllList.size()>0?potoAllList.size():0));
					startActivityForResult(intent, 102);
				}else{
					Utils.toast(mContext, "图片不能超过9张");
				}
				break;
			case R.id.nodeacceptance_sure://最终提交
				// Checks run in this order and stop at the first failure: stage chosen, remark
				// long enough, enough photos, then the acceptance form.
				if (Constructauditid == -1) {
					Utils.toast(mContext,"请选择跟进状态");
					return;
				}
				// An empty remark is rejected only when textNum is non-zero; a non-empty remark
				// must reach textNum characters after delSpan.
				if (StringUtils.isNullOrEmpty(Constructauditremark) && textNum != 0){
					Utils.toast(mContext,"内容不得少于"+textNum+"个字");
					return;
				}
				if (!StringUtils.isNullOrEmpty(Constructauditremark) && SFRegexes.delSpan(Constructauditremark).length() < textNum){
					Utils.toast(mContext,"内容不得少于"+textNum+"个字");
					return;
				}
				if (allPic != null && allPic.size() < imageNum) {
					Utils.toast(mContext,"图片不得少于"+imageNum+"张");
					return;
				}
				// Reads the acceptance form the user filled for this order and stage; stages with
				// a form cannot be submitted without one.
				Acceptance query = manager.query(orderid, Constructauditid);
				if ((!StringUtils.isNullOrEmpty(stages.VoucherID) && !StringUtils.isNullOrEmpty(stages.VoucherName))){
					if (query == null){
						IfChecked = 0;
						VoucherDesc = "";
						IsNoCount = 0;
						isNotSelectCount = 0;
						Utils.toast(mContext, "您没有填写验收单不能进行验收哦~");
						return;
					}
					VoucherDesc = query.getContent();
					IsNoCount = query.getIsNoCount();
					isNotSelectCount = query.getIsNotSelectCount();
					// Example: with QualifiedNum 3, an IsNoCount of 4 sets IfChecked 0 and an
					// IsNoCount of 3 sets 1. The submission still goes ahead in both cases; only
					// unfilled items (isNotSelectCount > 0) block it.
					if (QualifiedNum==-1){//不做验收单验收且可以通过
						IfChecked = 1;
					}else if (IsNoCount > QualifiedNum){
						IfChecked = 0;
					}else {
						IfChecked = 1;
					}
					if (isNotSelectCount > 0){//判断有无未填项
						Utils.toast(mContext,"您的验收单还有未填写的内容，请填写完全后发布验收");
						return;
					}
				}else {//无验收单板块验收
					IfChecked = 1;
					VoucherDesc = "";
				}

				// Utils.isFastDoubleClick guards against starting two submissions from a quick
				// double tap.
				if (!Utils.isFastDoubleClick())
					ConstructAuditSubmit();//提交按钮网络请求
				break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult (int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 101://拍照
				if (resultCode == RESULT_OK) {
					// Each camera result is uploaded as a batch of one photo. Type 1 marks a
					// camera photo whose preview is loaded from its file Uri.
					potoAllListdefault.clear();
					String imagePath = AlbumAndComera.compressBitmap(tempFile);
					PictureImageInfo info=new PictureImageInfo();
					info.ImagePath=imagePath;
					info.Type=1;
					info.uri=Uri.fromFile(tempFile);
					if(info!=null){
						potoAllListdefault.add(info);
					}

					Uploand=new UploadPicUtils(mContext, potoAllListdefault);
					Uploand.UpStart();

				}
				break;

			case 102://本地图片

				if(data!=null){
					// The picker returns its choices in the "paths" string list. Each becomes a
					// Type 2 entry, and its preview is decoded from the path later.
					List<String> mPath = data.getStringArrayListExtra("paths");
					if (mPath != null) {
						potoAllListdefault.clear();
						for (int i = 0; i < mPath.size(); i++) {
							String stringPath = mPath.get(i);
							PictureImageInfo info=new PictureImageInfo();
							info.ImagePath=stringPath;
							info.Type=2;
							info.uri=Uri.parse(stringPath);
							potoAllListdefault.add(info);
						}
						Uploand=new UploadPicUtils(mContext, potoAllListdefault);
						Uploand.UpStart();
					}
				}

				break;

			default:
				break;
		}
	}
	/*
	 * 上传图片工具类
	 */
	private UploadPicUtils Uploand;
	//图片大小
	private long getSize(String path)
	{
		File picfile = new File(path);
		return picfile.length() / 1024;
	}

	//拼接图片地址，以逗号分隔
	private void getpics(List<UploadSitePicture> allPic)
	{
		// With no pictures, picurls is cleared to null. The trailing
		// comma is cut, so "a,b," becomes "a,b".
		if (allPic.size() > 0) {
			picurls = "";
			for (UploadSitePicture usp : allPic) {
				picurls = picurls + usp.picurl + ",";
			}
			picurls = picurls.substring(0, picurls.length() - 1);
		} else {
			picurls = null;
		}
	}

	/*
	 * 图片上传完成接口实现后接收到的数据
	 */
	@Override
	public void UpFinish(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		// Only a non-empty list of uploaded URLs adds photos. The local images for the batch are
		// appended in the same order, which keeps allPic and potoAllList index-aligned.
		if (mNetPic != null && mNetPic.size() != 0) {
				//网络请求的数据
				allPic.addAll(mNetPic);

				//本地数据用来刷新本地gv
				potoAllList.addAll(mLocalPic);

				StringBuffer result = new StringBuffer();
				for (int i = 0; i < mNetPic.size();i++){
					if(i ==0 ){
						result.append(mNetPic.get(i).picurl);
					}else {
						result.append("," + mNetPic.get(i).picurl);
					}
				}
				// Holds only this batch's URLs joined by commas, for example "u1,u2"; submit
				// rebuilds the value from every entry in allPic.
				picurls = result.toString();
		}else {
			// An empty or null upload result adds no photos; the page is shown again along with a
			// network error toast.
			onPageLoadSuccess();
			Utils.toast(mContext, "网络连接异常，请稍后重试");
		}
		// The grid is resized and the button rechecked in both branches, so the photo count and
		// button colour always reflect allPic after an upload ends.
		setGridView();
		imageAdapter.notifyDataSetChanged();

		//图片改变
		checkBtnStatus(StringUtils.isNullOrEmpty(Constructauditremark) ? 0
				: SFRegexes.delSpan(Constructauditremark).length(), allPic != null ? allPic.size()
				: 0, nodeacceptance_sure);
	}

	/*
	 * 异步上传图片
	 */
	private class UploadPicTask extends AsyncTask<Void, Void, List<UploadSitePicture>>{
		Dialog showDialog = Utils.showProcessDialog(mContext, "正在提交...");
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			try{
				for(int i = 0;i < potoAllListdefault.size();i++){
					PictureImageInfo info=potoAllListdefault.get(i);
					UtilsLog.i("----图片的路径--", info.ImagePath);
					long size = getSize(info.ImagePath);
					UtilsLog.i("----图片的大小--", ""+size);
					String url;
					if(size > 500){
						url = AgentApi.uploadCompressImage(info.ImagePath);
					}else{
						url = AgentApi.uploadFilen(info.ImagePath);
					}
					if(!StringUtils.isNullOrEmpty(url)){
						if("http".equals(url.substring(0, 4))){
							UploadSitePicture usp = new UploadSitePicture();
							usp.picurl = url;
							allPic.add(usp);
							potoAllList.add(info);

							photolist.add(url);
						}else{
							Utils.toast(NodeAcceptanceNewActivity.this, "第" + (i + 1) + "张上传失败！");
						}
					}else{
						Utils.toast(NodeAcceptanceNewActivity.this, "添加图片失败，检查网络！");
					}
				}
			}catch(Exception ex){

			}
			return allPic;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			if (NodeAcceptanceNewActivity.this != null && !NodeAcceptanceNewActivity.this.isFinishing()) {
				showDialog.dismiss();
			}

			//清空待上传列表
			potoAllListdefault.clear();

			if (result != null){
				setGridView();
				imageAdapter.notifyDataSetChanged();
			}else {
				Utils.toast(NodeAcceptanceNewActivity.this,"网络有问题，请重新上传！");

			}
		}
	}

	/*
	 * 地理定位
	 */
	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String>
	{
		Dialog dialog;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取定位...");
			dialog.show();
		}

		@Override
		protected String doInBackground (Void... params)
		{
			Map<String, String> map = new HashMap<String, String> ();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
			} else {
				map.put("location", longitude + "," + latitude);
			}
			String xml = null;
			try
			{
				xml = AgentApi.getString (map);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			return xml;
		}

		@Override
		protected void onPostExecute (String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				try
				{
					Geocoder gc = XmlParserManager.getBean(result,
							"result", Geocoder.class);
					String location = "定位失败！";
					if (!StringUtils.isNullOrEmpty(gc.formatted_address)) {
						location = gc.formatted_address;
					}
					if (location.equals("定位失败！")) {
						nodeacceptance_station.setText(sp);
						dialog.dismiss();
					}
					else {
						nodeacceptance_station.setText(location);
						dialog.dismiss();
					}
					locationnew = URLEncoder.encode(location.trim(), "gb2312");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					dialog.dismiss();
				}
			} else {
				nodeacceptance_station.setText(sp);
				dialog.dismiss();
			}
		}

	}
	/*
	 * 定位改变状态
	 */
	@Override
	public void locationSuccess (LocationInfo gpsInfo)
	{
		// An empty location description is treated as failure and shows the red placeholder.
		// Otherwise the description becomes BusinessArea and the coordinates are stored as
		// "longitude|latitude".
		if(!StringUtils.isNullOrEmpty(gpsInfo.getLocationDesc())){//定位服务打开
			nodeacceptance_station.setText(gpsInfo.getLocationDesc());

			// These locals shadow the latitude and longitude fields, so those fields are not
			// updated here.
			double latitude = gpsInfo.getLatitude();
			double longitude = gpsInfo.getLongitude();
			this.BusinessArea = gpsInfo.getLocationDesc();
			locationstring = longitude+"|"+latitude;
		}else{//定位服务关闭
			nodeacceptance_station.setText(sp);
		}
	}

	@Override
	public void locationError ()
	{
		// The red placeholder replaces any address shown earlier.
		nodeacceptance_station.setText(sp);
		// A location failure also shows the page content once the stages have loaded.
		if (!listName.isEmpty()) {
			onPageLoadSuccess();
		}
	}
	/*
	 * 加载界面
	 */
	protected void onPageLoadBefore() {
		// The four page states switch the same views: the scroll content, the empty view, the
		// retry button and the progress area.
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}

	protected void onPageLoadSuccess() {
		sv.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);

	}

	protected void onPageLoadError() {
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);

	}

	protected void onPageLoadNull() {
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);

	}

	/**
	 * Shows the stage names. select holds the highlighted index, or -1 for none, and the item
	 * click handler in this activity sets it directly.
	 */
	class NodeAcceptanceAdapter extends BaseAdapter{
		private Context context;
		private List<String> mlist;
		private List<Integer> mlist_id;
		private LayoutInflater inflater;
		private int select;

		public NodeAcceptanceAdapter(Context context,List<String> mlist,List<Integer> mlist_id,int select){
			this.context=context;
			this.mlist=mlist;
			this.mlist_id=mlist_id;
			this.select=select;
			this.inflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.acceptance_item, null);
				holder.screen_btn = (TextView) convertView.findViewById(R.id.screen_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.screen_btn.setText(mlist.get(position));
			// Only stages with Status 0 get the selected or unselected look; any other status, or
			// an empty stagesList, is drawn grey.
			if (stagesList != null && stagesList.size() > 0 && stagesList.get(position).Status==0){
				if(select==position){
					holder.screen_btn.setTextColor(Color.parseColor("#4b95f2"));
					holder.screen_btn.setBackgroundResource(R.drawable.followup_on);
				}else{
					holder.screen_btn.setTextColor(Color.parseColor("#000000"));
					holder.screen_btn.setBackgroundResource(R.drawable.followup_off);
				}
			}else{
				// Grey items are marked not clickable, but the grid's item click handler still
				// receives the tap and ignores stages with Status 1 itself.
				holder.screen_btn.setClickable(false);
				holder.screen_btn.setTextColor(Color.parseColor("#888888"));
				holder.screen_btn.setBackgroundResource(R.drawable.secretarydate);
			}
			return convertView;
		}

		class ViewHolder{
			TextView screen_btn;
		}
	}
	/**
	 * Draws potoAllList as the horizontal photo row, each item with its own delete button.
	 */
	class getImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public getImageAdapter (Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount ()
		{
			return potoAllList.size();
		}

		@Override
		public Object getItem (int position)
		{

			return potoAllList.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return position;
		}

		@Override
		public View getView (final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
				holder.iv_sitephoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				holder.iv_sitephoto_delete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PictureImageInfo info = potoAllList.get(position);
			// Camera photos (Type 1) load from their file Uri and stretch to fit; picked photos
			// (Type 2) are decoded from their path into a 100×100 thumbnail.
			if (info != null && info.Type==1) {
				holder.iv_sitephoto.setImageURI(info.uri);
				holder.iv_sitephoto.setScaleType(ImageView.ScaleType.FIT_XY);

			}
			if (info.Type==2){
				holder.iv_sitephoto.setImageBitmap(ImageUtils.extractThumbnail(ImageUtils.fitSizeImg(info.ImagePath), 100, 100));
			}
			

			View.OnClickListener listener = new View.OnClickListener() {

				// Removes the same index from potoAllList and allPic, relying on the two lists
				// staying aligned, then resizes the row and rechecks the submit button.
				@Override
				public void onClick(View v) {
					//URI 删除这条数据
					potoAllList.remove(position);
					//网络数据的allPic
					allPic.remove(position);

					//刷新提交按钮状态
					checkBtnStatus(StringUtils.isNullOrEmpty(Constructauditremark) ? 0
							: SFRegexes.delSpan(Constructauditremark).length(), allPic != null ? allPic
							.size() : 0, nodeacceptance_sure);

					//刷新图片界面
					setGridView();
					imageAdapter.notifyDataSetChanged();

				}
			};
			holder.iv_sitephoto_delete.setOnClickListener(listener);
			return convertView;
		}

		class ViewHolder {
			private  ImageView iv_sitephoto;
			private ImageView iv_sitephoto_delete;
		}
	}

}
