/*
 * Collects a problem report for an order and posts it to the server, either as a new report (extra
 * "from" is "0") or as an update. The user picks problem types in ProblemTypeActivity, whose
 * selection is copied into the static typeNamelist, and writes an explanation. The user also
 * toggles five recipient buttons, picks one of three statuses, and attaches up to six photos from
 * the camera (request 101) or the picture picker (request 102). On submit, release() checks the
 * input and either commits at once or runs UploadingImageAsyncTask first, which then starts
 * CommitAsyncTask with the joined image urls. Coordinates come from GPSInfoProvider's static
 * fields, and GetBusinessAsyncTask turns them into the address sent as BusinessArea. The isable
 * flag blocks a second submit until validation fails, no upload succeeds, or the commit returns.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.entity.SupervisorProblemtype;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.GridViewNOItem;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.home.widget.SolvivoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the click and item-click listeners itself, so onClick dispatches on view id and
 * onItemClick handles the photo grid.
 */
public class ReleaseNewProblemActivityNew extends BaseActivity implements OnClickListener, OnItemClickListener {
	private ImageButton img_shuaxin;
	private GridViewNOItem type_grid;
	private LinearLayout ll_dade;
	private TextView tv_state;
	private TextView tv_location;
	private LinearLayout ll_stateshow;
	private RelativeLayout ll_state;
	private EditText et_explain;
	private MyGridView gv_problemphoto;
	private PopupWindow menu;
	private View popView;
	private RelativeLayout rl_grid;
	private RelativeLayout rl_releasenewproblem;
	private ScrollView sv_releasenewproblem;
	private Dialog improveRegistrationDialog;
	private ImageView iv_site_select_close;;
	private LinearLayout ll_site_photograph;
	private LinearLayout ll_site_picture;
	private Button btn_savechange;
	/**
	 * orderid, problemid and from are read from intent extras in onCreate. picurls stays empty
	 * unless photos are uploaded; it is sent as the imageurls parameter.
	 */
	private String from,orderid, problemid, picurls = "";// 从哪跳到的，页面
	private String location;
	/**
	 * Holds "1" to "5" for the recipient button pressed last; selectPeople uses it to choose which
	 * button to restyle and which flag to set.
	 */
	private String peopletype = "1";// 最近点击的发送对象按钮
	/**
	 * Each recipient flag is "1" or "0" and is posted as is. toforeman starts at "1" to match the
	 * left button starting selected. status is "0", "1" or "2", set by the three state buttons.
	 */
	private String toforeman = "1", ToDesigner = "0", ToCustomer = "0",
			ToConsultant = "0", ToSupervisor = "0", status = "0";// 发送给各角色
	private int type;
	/**
	 * Kept in a field because onActivityResult for request 101 passes it to
	 * AlbumAndComera.ImagePathResult and builds the photo uri from it.
	 */
	private File tempFile;
	private double latitude;// 纬度
	private double longitude;// 经度
	/**
	 * Stays "0" when updating, because release() recomputes it only when publishing.
	 */
	private String typeidStr = "0";
	/**
	 * Replaced by each server load of problem types; getId indexes into it using a position found
	 * in typeNameList.
	 */
	private ArrayList<SupervisorProblemtype> typelist = new ArrayList<SupervisorProblemtype>();
	private List<String> typeNameList = new ArrayList<String>();
	private List<String> typeIdList = new ArrayList<String>();
	/**
	 * Static, so it outlives this activity. onCreate clears it, a request-1 result rewrites it,
	 * and GridTypeAdapter and getIdStr read it.
	 */
	public static List<String> typeNamelist = new ArrayList<String>();
	/**
	 * Pictures in grid order: Type 1 is a camera shot with a file uri, Type 2 is a picked image
	 * identified by its path. onItemClick caps adding at six.
	 */
	private List<PictureImageInfo> photoAllList = new ArrayList<PictureImageInfo>();
	/**
	 * Cleared and refilled on each upload run with only the pictures whose upload returned a url.
	 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	private changeProblemAdapter picAdapter;
	private String explain = "";
	private boolean isable = true;// 定义标志，防止重复点击
	private Button btn_people_left, btn_people_middle_left, btn_people_middle,
			btn_people_middle_right, btn_people_right, btn_state_left,
			btn_state_middle, btn_state_right;
	RelativeLayout pageloadingContainer;
	ProgressBar loadingProgress;
	LinearLayout clickReloadLayer;
	private Cursor cursor1;
	/**
	 * Starts true and is never set false in this class, so the loading overlay is shown before
	 * every type load.
	 */
	private boolean isfirst = true;
	/**
	 * Selection state of the five recipient buttons. onClick keeps at least one of them selected,
	 * and the left one starts selected.
	 */
	private boolean isclick_btn_people_left = true;
	private boolean isclick_btn_people_middle_left = false;
	private boolean isclick_btn_people_middle = false;
	private boolean isclick_btn_people_middle_right = false;
	private boolean isclick_btn_people_right = false;

	/**
	 * initView must run before the extras are handled, because controlLength and the title logic
	 * use the bound views. updateXY starts the first location fetch and reverse geocode. Clearing
	 * the static typeNamelist drops any selection left by an earlier instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.releasenewproblem_activity_new);
		setLeft1("返回");
		initView();
		orderid = getIntent().getStringExtra("orderid");
		problemid = getIntent().getStringExtra("problemid");
		from = getIntent().getStringExtra("from");// 0 表示发布，其他值表示更新
		// Caps the explanation at 400 characters.
		StringUtils.controlLength(et_explain, 400);
		// Only publishing shows the state section; an update hides ll_stateshow.
		if ("0".equals(from)) {
			setTitle("发布");
		} else {
			setTitle("更新");
			ll_stateshow.setVisibility(View.GONE);
		}
		initPopupWindow();
		setListener();
		updateXY();
		new GPSInfoProvider(ReleaseNewProblemActivityNew.this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		typeNamelist.clear();
	}

	/**
	 * Runs after onActivityResult when returning from the type picker, camera or gallery. It
	 * re-enables submit and, through initData, rebuilds the photo adapter and reloads the type
	 * list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isable = true;
		initData();
	}

	/**
	 * Binds the layout views and builds sp, the failure text with the single character at index 4
	 * coloured red, which GetBusinessAsyncTask shows when no address is found.
	 */
	private void initView() {
		rl_releasenewproblem = (RelativeLayout) findViewById(R.id.rl_releasenewproblem);
		sv_releasenewproblem = (ScrollView) findViewById(R.id.sv_releasenewproblem);
		ll_stateshow = (LinearLayout) findViewById(R.id.ll_stateshow);
		ll_state = (RelativeLayout) findViewById(R.id.ll_state);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_location = (TextView) findViewById(R.id.tv_location);
		et_explain = (EditText) findViewById(R.id.et_explain);
		gv_problemphoto = (MyGridView) findViewById(R.id.gv_problemphoto);
		gv_problemphoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btn_people_left = (Button) findViewById(R.id.btn_people_left);
		btn_people_middle_left = (Button) findViewById(R.id.btn_people_middle_left);
		btn_people_middle = (Button) findViewById(R.id.btn_people_middle);
		btn_people_middle_right = (Button) findViewById(R.id.btn_people_middle_right);
		btn_people_right = (Button) findViewById(R.id.btn_people_right);
		btn_state_left = (Button) findViewById(R.id.btn_state_left);
		btn_state_middle = (Button) findViewById(R.id.btn_state_middle);
		btn_state_right = (Button) findViewById(R.id.btn_state_right);
		btn_savechange = (Button) findViewById(R.id.btn_savechange);
		pageloadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		loadingProgress = (ProgressBar) findViewById(R.id.progress);
		clickReloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		type_grid = (GridViewNOItem) findViewById(R.id.type_grid);
		rl_grid = (RelativeLayout) findViewById(R.id.rl_grid);
		ll_dade = (LinearLayout) findViewById(R.id.ll_dade);
		img_shuaxin = (ImageButton) findViewById(R.id.img_shuaxin);
		sp = new SpannableString("定位失败！ ");
					sp.setSpan(new ForegroundColorSpan(Color.RED), 4,5,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The header back button acts like the hardware back key: it finishes at once if nothing
		// was entered, otherwise it asks for confirmation.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isSame())
					finish();
				else
					confirmReturn();	//放弃发布
			}
		});
		// The refresh button shows a locating message, then re-reads the GPS fields and starts a
		// new geocode.
		img_shuaxin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_location.setText("正在定位...");
				updateXY();
			}
		});
	}

	/**
	 * 初始化弹出选择图片控件
	 */
	private void initPopupWindow() {
		// Builds a full-screen popup (-1 is MATCH_PARENT for width and height) offering the
		// picture picker or the camera. Each choice launches its activity and then dismisses the
		// popup; the results arrive in onActivityResult.
		popView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		menu = new PopupWindow(popView, -1, -1);
		iv_site_select_close = (ImageView) popView
				.findViewById(R.id.iv_site_select_close);
		ll_site_picture = (LinearLayout) popView
				.findViewById(R.id.ll_site_picture);
		ll_site_photograph = (LinearLayout) popView
				.findViewById(R.id.ll_site_photograph);
		iv_site_select_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
		ll_site_picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReleaseNewProblemActivityNew.this,
						ShowPhotoActivity.class);
				// addPosition is the index of the add cell, which equals the number of photos
				// already in the grid once it has been drawn; for example, with two photos it
				// passes 2.
				intent.putExtra("count", addPosition);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 102);
				menu.dismiss();
			}
		});
		ll_site_photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				tempFile = AlbumAndComera.getTempPath();
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(getImageByCamera, 101);
				menu.dismiss();
			}
		});
	}

	/**
	 * Routes the buttons, the state row and the photo grid to this class's onClick and
	 * onItemClick. The type grid, visible once types are chosen, reopens ProblemTypeActivity with
	 * request code 1, so its result replaces the current selection.
	 */
	private void setListener() {
		ll_state.setOnClickListener(this);
		btn_people_left.setOnClickListener(this);
		btn_people_middle_left.setOnClickListener(this);
		btn_people_middle.setOnClickListener(this);
		btn_people_middle_right.setOnClickListener(this);
		btn_people_right.setOnClickListener(this);
		btn_state_middle.setOnClickListener(this);
		btn_state_left.setOnClickListener(this);
		btn_state_right.setOnClickListener(this);
		btn_savechange.setOnClickListener(this);
		gv_problemphoto.setOnItemClickListener(this);
		et_explain.setOnClickListener(this);
		rl_grid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReleaseNewProblemActivityNew.this,
						ProblemTypeActivity.class);
				intent.putExtra("flag", "change");
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Attaches a fresh adapter so the grid redraws from photoAllList and sets addPosition again,
	 * then loads the problem types.
	 */
	private void initData() {
		picAdapter = new changeProblemAdapter();
		gv_problemphoto.setAdapter(picAdapter);
		new GetProblemTypeAsyncTask().execute();
	}

	/**
	 * Returns true only while the state text is still the placeholder, the trimmed explanation is
	 * empty, no photo is attached, the last recipient pressed is "1" and status is "0".
	 */
	private boolean isChange() {
		// 判断是否要提示是否放弃修改的
		return "请选择".equals(tv_state.getText().toString())
				&& StringUtils.isNullOrEmpty(et_explain.getText().toString()
						.trim()) && photoAllList.size() <= 0
				&& "1".equals(peopletype) && "0".equals(status);

	}
	/**
	 * Set as a side effect of changeProblemAdapter.getView, so it is valid only after the grid has
	 * drawn.
	 */
	private int addPosition;
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With six photos the add cell sits at index 6, the seventh and last cell. Tapping it
		// shows the six-picture limit instead of opening the popup.
		if (addPosition == 6 && position == 6) {
			Utils.toast(ReleaseNewProblemActivityNew.this, "最多添加6张图片", Toast.LENGTH_SHORT);
		} else {
			if (position == addPosition) {
				Utils.hideSoftKeyBoard(ReleaseNewProblemActivityNew.this);
				menu.showAtLocation(view, Gravity.CENTER, 0, 0);
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-更新问题", "点击", "添加图片");
			} else {
				// Tapping a photo cell removes that photo and rebuilds the adapter, which moves
				// the add cell back by one. For example, with three photos, tapping index 1 leaves
				// two photos and puts the add cell at index 2. Blank cells after the add cell fail
				// the size check and do nothing.
				if (position < 6) {
					if (photoAllList != null && position < photoAllList.size()) {
						photoAllList.remove(position);
						picAdapter = new changeProblemAdapter();
						gv_problemphoto.setAdapter(picAdapter);
					}
				}
			}
		}

	}

	/**
	 * Calls BaseActivity's handler first, then acts on the view id. Each branch also logs an
	 * analytics event.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_savechange:
			// isable is cleared before release() so a second tap is ignored until release or its
			// tasks set it back.
			if (isable) {
				isable = false;
				release();
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-发起新问题", "点击", "立即发布");
			}
			break;
		case R.id.ll_state:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "选择问题类型");
			Intent intent = new Intent(ReleaseNewProblemActivityNew.this,
					ProblemTypeActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_explain:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "输入问题说明");
			break;
		// A selected recipient is deselected only when some other recipient is still selected, so
		// the last selected one cannot be turned off. For example, if only the left button is
		// selected, tapping it changes nothing. An unselected button is always turned on.
		case R.id.btn_people_left:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "发送至");
			peopletype = "1";
			if (isclick_btn_people_left) {
				if (isclick_btn_people_middle_left || isclick_btn_people_middle
						|| isclick_btn_people_middle_right
						|| isclick_btn_people_right) {
					selectPeople(peopletype, false);
					isclick_btn_people_left = false;
				}
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_left = true;
			}
			break;
		case R.id.btn_people_middle_left:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "发送至");
			// Same toggle rule as the left button, for recipient code "2".
			peopletype = "2";
			if (isclick_btn_people_middle_left) {
				if (isclick_btn_people_left || isclick_btn_people_middle
						|| isclick_btn_people_middle_right
						|| isclick_btn_people_right) {
					selectPeople(peopletype, false);
					isclick_btn_people_middle_left = false;
				}
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_middle_left = true;
			}

			break;
		case R.id.btn_people_middle:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "发送至");
			// Same toggle rule, for recipient code "3".
			peopletype = "3";
			if (isclick_btn_people_middle) {
				if (isclick_btn_people_left || isclick_btn_people_middle_left
						|| isclick_btn_people_middle_right
						|| isclick_btn_people_right) {
					selectPeople(peopletype, false);
					isclick_btn_people_middle = false;
				}
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_middle = true;
			}
			break;
		case R.id.btn_people_middle_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "发送至");
			// Same toggle rule, for recipient code "4".
			peopletype = "4";
			if (isclick_btn_people_middle_right) {
				if (isclick_btn_people_left || isclick_btn_people_middle_left
						|| isclick_btn_people_middle || isclick_btn_people_right) {
					selectPeople(peopletype, false);
					isclick_btn_people_middle_right = false;
				}
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_middle_right = true;
			}
			break;
		case R.id.btn_people_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "发送至");
			// Same toggle rule, for recipient code "5".
			peopletype = "5";
			if (isclick_btn_people_right) {
				if (isclick_btn_people_left || isclick_btn_people_middle_left
						|| isclick_btn_people_middle
						|| isclick_btn_people_middle_right) {
					selectPeople(peopletype, false);
					isclick_btn_people_right = false;
				}
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_right = true;
			}
			break;
		// The three state buttons are exclusive: each one sets status and lets selectState repaint
		// all three.
		case R.id.btn_state_left:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "选择状态");
			status = "0";
			selectState(status);
			break;
		case R.id.btn_state_middle:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "选择状态");
			status = "1";
			selectState(status);
			break;
		case R.id.btn_state_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-发起新问题", "点击", "选择状态");
			status = "2";
			selectState(status);
			break;
		}
	}

	/**
	 * Maps the recipient code to a button and flag: "1" toforeman, "2" ToConsultant, "3"
	 * ToCustomer, "4" ToSupervisor, "5" ToDesigner. The button is painted blue and white and its
	 * flag set to "1" when selected, or painted white and black with the flag set to "0". At most
	 * one branch matches.
	 */
	private void selectPeople(String progress, boolean isclick) {
		if ("1".equals(progress)) {
			if (isclick) {
				btn_people_left.setBackgroundResource(R.drawable.site_progress_left_blue);
				btn_people_left.setTextColor(Color.WHITE);
				toforeman = "1";
			} else {
				btn_people_left.setBackgroundResource(R.drawable.site_progress_left_white);
				btn_people_left.setTextColor(Color.BLACK);
				toforeman = "0";
			}
		}
		if ("2".equals(progress)) {
			if (isclick) {
				btn_people_middle_left.setBackgroundResource(R.drawable.site_progress_middle_blue);
				btn_people_middle_left.setTextColor(Color.WHITE);
				ToConsultant = "1";
			} else {
				btn_people_middle_left.setBackgroundResource(R.drawable.site_progress_middle_left_white);
				btn_people_middle_left.setTextColor(Color.BLACK);
				ToConsultant = "0";
			}
		}
		if ("3".equals(progress)) {
			if (isclick) {
				btn_people_middle.setBackgroundResource(R.drawable.site_progress_middle_blue);
				btn_people_middle.setTextColor(Color.WHITE);
				ToCustomer = "1";
			} else {
				btn_people_middle.setBackgroundResource(R.drawable.site_progress_middle_left_white);
				btn_people_middle.setTextColor(Color.BLACK);
				ToCustomer = "0";
			}
		}
		if ("4".equals(progress)) {
			if (isclick) {
				btn_people_middle_right.setBackgroundResource(R.drawable.site_progress_middle_blue);
				btn_people_middle_right.setTextColor(Color.WHITE);
				ToSupervisor = "1";
			} else {
				btn_people_middle_right.setBackgroundResource(R.drawable.site_progress_middle_white);
				btn_people_middle_right.setTextColor(Color.BLACK);
				ToSupervisor = "0";
			}
		}
		if ("5".equals(progress)) {
			if (isclick) {
				btn_people_right.setBackgroundResource(R.drawable.site_progress_right_blue);
				btn_people_right.setTextColor(Color.WHITE);
				ToDesigner = "1";
			} else {
				btn_people_right.setBackgroundResource(R.drawable.site_progress_right_white);
				btn_people_right.setTextColor(Color.BLACK);
				ToDesigner = "0";
			}
		}
	}

	/**
	 * Turns all three text colours black first, so the branch that follows only needs to whiten
	 * the chosen button. Every branch sets all three backgrounds.
	 */
	private void selectState(String type) {
		btn_state_left.setTextColor(Color.BLACK);
		btn_state_middle.setTextColor(Color.BLACK);
		btn_state_right.setTextColor(Color.BLACK);
		if ("0".equals(type)) {
			btn_state_left
					.setBackgroundResource(R.drawable.site_progress_left_blue);
			btn_state_left.setTextColor(Color.WHITE);
			btn_state_middle
					.setBackgroundResource(R.drawable.site_progress_middle_white);
			btn_state_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("1".equals(type)) {
			btn_state_left
					.setBackgroundResource(R.drawable.site_progress_left_white);

			btn_state_middle
					.setBackgroundResource(R.drawable.site_progress_middle_blue);
			btn_state_middle.setTextColor(Color.WHITE);
			btn_state_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(type)) {
			btn_state_left
					.setBackgroundResource(R.drawable.site_progress_left_white);
			btn_state_middle
					.setBackgroundResource(R.drawable.site_progress_middle_white);
			btn_state_right
					.setBackgroundResource(R.drawable.site_progress_right_blue);
			btn_state_right.setTextColor(Color.WHITE);
		}

	}

	/**
	 * Always shows seven cells: photos first, then the add cell right after the last photo, then
	 * blank cells.
	 */
	private class changeProblemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each reused cell is first reset to the blank background with its delete mark hidden, so
		 * a recycled view does not keep an old photo.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hv;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ReleaseNewProblemActivityNew.this).inflate(
						R.layout.sitephoto_gridview_item, null);
				hv = new HolderView(convertView);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			hv.iv_sitephoto_delete.setVisibility(View.GONE);
			hv.iv_sitephoto.setImageResource(R.drawable.site_photobackground);// 背景
			if (photoAllList != null) {
				if (position < photoAllList.size()) {
					PictureImageInfo info = photoAllList.get(position);
					if (info != null) {
						// Camera shots load from their file uri; picked images are decoded from
						// their path into a 100 by 100 thumbnail.
						if (info.Type == 1) {
							hv.iv_sitephoto.setImageURI(info.uri);
							hv.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
							hv.iv_sitephoto_delete.setVisibility(View.VISIBLE);
						}
					}
					if (info.Type == 2) {
						hv.iv_sitephoto.setImageBitmap(ImageUtils
								.extractThumbnail(
										ImageUtils.fitSizeImg(info.ImagePath),
										100, 100));
						hv.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						hv.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}

				} else if (position - photoAllList.size() < 1) {// 紧跟在图片后面的一格显示添加按钮
					hv.iv_sitephoto.setImageResource(R.drawable.site_add);
					hv.iv_sitephoto.setScaleType(ScaleType.CENTER);
					addPosition = position;
				}
			} else {
				if (position == 0) {
					hv.iv_sitephoto.setImageResource(R.drawable.site_add);
					hv.iv_sitephoto.setScaleType(ScaleType.CENTER);
					addPosition = position;
				}
			}
			return convertView;
		}

		/**
		 * Caches the two image views in the cell's tag so findViewById runs only when a cell is
		 * first inflated.
		 */
		private class HolderView {
			ImageView iv_sitephoto;
			ImageView iv_sitephoto_delete;

			public HolderView(View convertView) {
				iv_sitephoto = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto);
				iv_sitephoto_delete = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto_delete);
			}
		}

	}

	/**
	 * Turns the selected type names into the comma-joined id list posted as typeid.
	 */
	private String getIdStr() {
		String typeid = "";
		for (int i = 0; i < typeNamelist.size(); i++) {
			// Relies on typelist and typeNameList being parallel, with index i in one matching
			// index i in the other. An unknown name gives a null id, which is skipped.
			String id = getId(typelist, typeNameList, typeNamelist.get(i));
			if (id != null)
				typeid += id + ",";
		}
		// Drops the trailing comma from the joined ids: for selected ids 5 and 7 the result is
		// "5,7". With no id it is "0".
		return typeid.length() > 0 ? typeid.substring(0, typeid.length() - 1) : "0";
	}

	/**
	 * An unknown name makes indexOf return -1. mList.get(-1) then throws, the exception is caught,
	 * and null is returned; an index past the end of mList gives null the same way.
	 */
	private String getId(List<SupervisorProblemtype> mList,
			List<String> list, String str) {
		String s = null;
		try {
			int indexOf = list.indexOf(str);
			s = mList.get(indexOf).typeid;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Only publishing requires at least one problem type. Both modes require a non-blank trimmed
	 * explanation.
	 */
	private void release() {
		if ("0".equals(from)) {
			if (typeNamelist.size()<=0) {
				Utils.toast(ReleaseNewProblemActivityNew.this, "请选择问题类型");
				isable = true;
				return;
			}
			typeidStr = getIdStr();
		}
		explain = et_explain.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(explain)) {
			Utils.toast(ReleaseNewProblemActivityNew.this, "请输入说明");
			// The button is re-enabled on this validation failure, as on the type check above.
			isable = true;
		} else {
			// Without photos, the progress dialog is created here because CommitAsyncTask
			// dismisses it when it finishes. With photos, UploadingImageAsyncTask creates the
			// dialog itself and starts the commit afterwards.
			if (photoAllList.size() <= 0) {
				improveRegistrationDialog = Utils.showProcessDialog(mContext,
						"正在提交...");
				new CommitAsyncTask().execute();
			} else {
				new UploadingImageAsyncTask().execute();
			}
		}
	}

	/**
	 * Builds a GPSInfoProvider, then copies whatever coordinates its static fields hold at that
	 * moment, and starts the reverse geocode with them.
	 */
	private void updateXY() {
		new GPSInfoProvider(this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		new GetBusinessAsyncTask().execute();
	}

	/**
	 * 根据坐标获取所在的商圈
	 */
	class GetBusinessAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Progress dialog shown while geocoding; every branch of onPostExecute dismisses it.
		 */
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取定位...");
			dialog.show();
		}

		/**
		 * Requests an XML geocode result. A request failure returns null, which onPostExecute
		 * shows as the failure text.
		 */
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// Sends the smaller of the two numbers first: with latitude 31.2 and longitude 121.5
			// the value is "31.2,121.5".
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
			} else {
				map.put("location", longitude + "," + latitude);
			}
			String str = null;
			try {
				str = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		/**
		 * A blank formatted_address becomes the failure text, which is shown as the red span. A
		 * parse exception only dismisses the dialog and leaves location and the label as they
		 * were.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					Geocoder single = XmlParserManager.getBean(result, "result",
							Geocoder.class);
					location = StringUtils.isNullOrEmpty(single.formatted_address) ? "定位失败！"
							: single.formatted_address;
					if(location.equals("定位失败！")){
						tv_location.setText(sp);
						dialog.dismiss();
					}else{
						tv_location.setText(location);
						dialog.dismiss();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					dialog.dismiss();
				}
			} else{
				tv_location.setText(sp);
				dialog.dismiss();
			}
		}

	}
	/**
	 * Created in initView and reused for each failed location attempt.
	 */
	private SpannableString sp;
	/**
	 * Posts the whole form in one request. It relies on improveRegistrationDialog having been
	 * created by release() or the upload task.
	 */
	private class CommitAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the logged-in user's id from the application object.
			UserInfo userinfo = mApp.getUserInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SupervisorLogAdd");
			map.put("soufunid", userinfo.soufunid);
			map.put("orderid", orderid);
			map.put("description", explain);
			map.put("imageurls", picurls);
			map.put("toforeman", toforeman);
			map.put("ToDesigner", ToDesigner);
			map.put("ToCustomer", ToCustomer);
			map.put("ToConsultant", ToConsultant);
			map.put("ToSupervisor", ToSupervisor);
			// location holds the geocoded address or the failure text, and stays null if no
			// geocode result has parsed yet.
			map.put("BusinessArea", location);
			// Longitude comes first, joined by a pipe: for example "121.5|31.2".
			map.put("LocationString", longitude + "|" + latitude);
			map.put("problemid", problemid);
			// Comma-joined type ids when publishing, "0" when updating.
			map.put("typeid", typeidStr);
			map.put("status", status);
			map.put("httptype","1");
			String str = null;
			try {
				str = AgentApi.getStringPost(map, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		/**
		 * A null or unparsable response leaves the result null and gives a network error toast.
		 * The dialog is dismissed and submit re-enabled before the outcome is checked. A success
		 * finishes the activity; otherwise the server's errormessage is shown.
		 */
		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			RequestResult usersInfoList = null;
			try {
				usersInfoList = XmlParserManager.getBean(results,
						RequestResult.class);
			} catch (Exception e) {

			}
			improveRegistrationDialog.dismiss();
			isable = true;
			RequestResult result = usersInfoList;
			if (result != null) {
				if ("1".equals(result.issuccess)) {
					finish();
				} else {
					Utils.toast(ReleaseNewProblemActivityNew.this,
							result.errormessage);
				}
			} else {
				Utils.toast(ReleaseNewProblemActivityNew.this, "网络连接异常，请重试");
			}
		}
	}

	/**
	 * Uploads the attached pictures one by one in list order, then starts CommitAsyncTask.
	 */
	private class UploadingImageAsyncTask extends
			AsyncTask<Void, Void, List<UploadSitePicture>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			improveRegistrationDialog = Utils.showProcessDialog(mContext,
					"正在提交...");

		}

		/**
		 * Pictures whose upload returns an empty url are skipped, so allPic can be shorter than
		 * photoAllList. Each added entry has picid "0".
		 */
		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			allPic.clear();
			for (int i = 0; i < photoAllList.size(); i++) {
				UploadSitePicture usp = new UploadSitePicture();
				String originalPath = photoAllList.get(i).ImagePath;
				UtilsLog.e("message", "原图片地址" + originalPath);
				String imgUrl = getUploadImgUrl(
						ReleaseNewProblemActivityNew.this, photoAllList.get(i));
				UtilsLog.e("message", "图片地址" + imgUrl);
				if (!StringUtils.isNullOrEmpty(imgUrl)) {
					usp.picid = "0";
					usp.picurl = imgUrl;
					allPic.add(usp);
				}
			}
			return allPic;
		}

		/**
		 * For a picked image (Type 2), it scans MediaStore images for the row whose DATA path
		 * equals the picture's path and builds a content uri from that row's _ID; if no row
		 * matches, the uri stays null. A camera shot uses its stored file uri. The uri is then
		 * resolved to a file path by AlbumAndComera.getAlbumPath and uploaded, and the returned
		 * url is passed back.
		 */
		private String getUploadImgUrl(Context context, PictureImageInfo pic) {
			Uri mImageUri = null;
			if (pic.Type == 2) {
				Uri mUri = Uri.parse("content://media/external/images/media");
				// The cursor is stored in a field so onDestroy can close the last one opened.
				cursor1 = managedQuery(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null,
						null,
						null,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				cursor1.moveToFirst();
				while (!cursor1.isAfterLast()) {
					String data = cursor1.getString(cursor1
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (pic.ImagePath.equals(data)) {
						int ringtoneID = cursor1.getInt(cursor1
								.getColumnIndex(MediaStore.Images.Media._ID));
						mImageUri = Uri.withAppendedPath(mUri, ""
								+ ringtoneID);
						break;
					} else {
						cursor1.moveToNext();
					}
				}
			} else {
				mImageUri = pic.uri;
			}
			Intent intent = new Intent();
			intent.setData(mImageUri);
			AlbumAndComera.getTempPath();
			String selectedImg = AlbumAndComera.getAlbumPath(context, intent);
			return AgentApi.uploadFilen(selectedImg);
		}

		/**
		 * If no upload succeeds, the dialog is dismissed, submit re-enabled, and the user asked to
		 * retry. If only some succeed, the count is shown and the commit still runs.
		 */
		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// A commit goes ahead even when only some uploads succeeded.
				if (result.size() > 0 && result.size() < photoAllList.size()) {
					Utils.toast(ReleaseNewProblemActivityNew.this, "上传图片时网络出现问题，上传了"
							+ result.size() + "张图片！");
				}
				// Joins the urls with "|" and drops the trailing pipe: urls a and b give "a|b".
				if (allPic.size() > 0) {
					picurls = "";
					for (UploadSitePicture usp : allPic) {
						picurls += usp.picurl + "|";
					}
					picurls = picurls.substring(0, picurls.length() - 1);
				}
				new CommitAsyncTask().execute();
			} else {
				improveRegistrationDialog.dismiss();
				isable = true;
				Utils.toast(ReleaseNewProblemActivityNew.this, "网络有问题，请重新上传！");
			}
		}

	}

	/**
	 * Closes the last MediaStore cursor opened by the upload task, if any.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor1 != null) {
			cursor1.close();
		}
	}

	// 返回键的监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the header button and returns true, which consumes the key so super
		// never sees it.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isSame())
				finish();
			else
				confirmReturn();
			return true;
		default:
			break;
		}
		// Keys other than back are passed to super.
		return super.onKeyDown(keyCode, event);
	}
	// 判断是否什么内容都没有变
		private boolean isSame() {

			// True only when the explanation is empty (whitespace counts as content here),
			// toforeman is the only recipient flag set, the type placeholder row is still visible,
			// status is "0", and no photo is attached.
			boolean bool = false;
			if (StringUtils.isNullOrEmpty(et_explain.getText().toString())
					&& "1".equals(toforeman)
					&& ll_state.getVisibility()==View.VISIBLE
					&& "0".equals(status) && "0".equals(ToDesigner)
					&& "0".equals(ToCustomer) && "0".equals(ToConsultant)
					&& "0".equals(ToSupervisor)
					&& photoAllList.size() <= 0) {
				bool = true;
			}
			return bool;
		}

		// 弹出是否放弃修改
		private void confirmReturn() {
			// "Yes" dismisses the dialog and finishes the activity; "No" only dismisses it.
			new SolvivoDialog.Builder(ReleaseNewProblemActivityNew.this)
					.setTitle("提示").setMessage("是否放弃本次发布！")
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
		 * Loads the problem type list used to map selected names to ids.
		 */
		private class GetProblemTypeAsyncTask extends
				AsyncTask<String, Void, ArrayList<SupervisorProblemtype>> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isfirst)
					onPageLoadBefore();
			}

			@Override
			protected ArrayList<SupervisorProblemtype> doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "SupervisorProblemTypes");
				ArrayList<SupervisorProblemtype> list = null;
				try {
					list = AgentApi.getListByPullXml(map, "supervisorproblemtype",
							SupervisorProblemtype.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			/**
			 * The overlay is hidden whether or not the load worked. On success typelist is
			 * replaced and each type's id and name are appended to the two lists; on failure a
			 * network toast is shown.
			 */
			@Override
			protected void onPostExecute(ArrayList<SupervisorProblemtype> result) {
				super.onPostExecute(result);
				onPageLoadSuccess();
				if (result != null) {
					typelist = result;
					for (SupervisorProblemtype type : typelist) {
						typeIdList.add(type.typeid);
						typeNameList.add(type.typename);
					}
					if (!isfirst) {
						isfirst = true;
					}
				} else
					Utils.toast(ReleaseNewProblemActivityNew.this, "网络连接异常");
			}

		}
	/**
	 * A null data intent, as from a cancelled picker or camera, is ignored for all three request
	 * codes.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (photoAllList == null) {
			photoAllList = new ArrayList<PictureImageInfo>();
		}
		if (data != null) {
			// The camera shot is added only when the result carries extras; its path is resolved
			// with tempFile and its uri built from that file.
			if (requestCode == 101) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String str = AlbumAndComera.ImagePathResult(data, tempFile);
					UtilsLog.e("message", str);
					PictureImageInfo info = new PictureImageInfo();
					info.ImagePath = str;
					info.Type = 1;
					info.uri = Uri.fromFile(tempFile);
					photoAllList.add(info);
					if (picAdapter == null) {
						picAdapter = new changeProblemAdapter();
						gv_problemphoto.setAdapter(picAdapter);
					} else {
						picAdapter.notifyDataSetChanged();
					}
				}
			}
			// Each returned path becomes a Type 2 picture whose uri is parsed from the path.
			if (requestCode == 102) {
				ArrayList<String> paths = data
						.getStringArrayListExtra("paths");
				if (paths != null) {
					for (String str : paths) {
						PictureImageInfo info = new PictureImageInfo();
						info.ImagePath = str;
						info.Type = 2;
						info.uri = Uri.parse(str);
						photoAllList.add(info);
					}
					if (picAdapter == null) {
						picAdapter = new changeProblemAdapter();
						gv_problemphoto.setAdapter(picAdapter);
					} else {
						picAdapter.notifyDataSetChanged();
					}
				}
			}
			// Copies ProblemTypeActivity's static selection. With names it hides the placeholder
			// row and shows them in the type grid; with none it restores the placeholder, which
			// isSame checks.
			if (requestCode == 1) {
				typeNamelist.clear();
				typeNamelist.addAll(ProblemTypeActivity.typeNameListSelect);
				if (typeNamelist.size()>0) {
					ll_state.setVisibility(View.GONE);
					rl_grid.setVisibility(View.VISIBLE);
					GridTypeAdapter adapter = new GridTypeAdapter();
					type_grid.setAdapter(adapter);
				}else {
					ll_state.setVisibility(View.VISIBLE);
					rl_grid.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Shows each selected type name as a plain TextView.
	 */
	private class GridTypeAdapter extends BaseAdapter{
		private LayoutInflater inflater;  
		public GridTypeAdapter() {
			inflater = LayoutInflater.from(ReleaseNewProblemActivityNew.this);
		}  
		@Override
		public int getCount() {
			return typeNamelist.size();
		}

		@Override
		public Object getItem(int position) {
			return typeNamelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Builds a new TextView on every call and ignores convertView.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView tv_type = new TextView(ReleaseNewProblemActivityNew.this);
			tv_type.setText(typeNamelist.get(position));
			return tv_type;
		}
		
	}
	   //以下是加载数据动画
		protected void onPageLoadBefore() {
			// Shows the loading overlay and hides the reload layer; any exception from the views
			// is swallowed.
			try {
				clickReloadLayer.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				pageloadingContainer.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		/**
		 * Hides the overlay, the progress bar and the reload layer; any exception from the views
		 * is swallowed.
		 */
		protected void onPageLoadSuccess() {
			try {
				clickReloadLayer.setVisibility(View.GONE);
				pageloadingContainer.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			
		}
}
