/*
 * Runs a form screen that publishes a new problem entry for an order, or updates an existing one
 * when the "from" extra is not "0". The user picks a problem type, writes a description, attaches
 * up to six photos from the camera or the album, toggles recipients and a status, and the screen
 * adds a place name geocoded from the GPS position. On each resume the type list is fetched and
 * the position is geocoded. The save button runs release(), which validates and then either
 * submits at once through CommitAsyncTask or first runs UploadingImageAsyncTask, which joins the
 * returned photo URLs into picurls and then starts CommitAsyncTask. photoAllList is shared by the
 * grid adapter, the grid click handler, onActivityResult and the upload task, and isable blocks a
 * second submit until the commit finishes or validation fails.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.home.widget.PickerPopWindow;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布/更新问题
 */
public class ReleaseNewProblemActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private Button btn_people_left, btn_people_middle, btn_people_right,
			btn_people_middle_left, btn_people_middle_right;
	private Button btn_state_left, btn_state_middle, btn_state_right,
			btn_savechange;
	private EditText et_explain;
	/**
	 * Holds the code of the recipient button tapped last, "1" to "5". isChange() treats any value
	 * other than "1" as an edit.
	 */
	private String peopletype = "1";
	/**
	 * Starts at "1" to match isclick_btn_people_left being true, so the first recipient starts
	 * selected and the others start off.
	 */
	private String toforeman = "1";// 工长 1是 0否
	private String ToDesigner = "0";// 设计师1是0否
	private String ToCustomer = "0";// 业主1是0否
	private String ToConsultant = "0";// 顾问1是0否
	private String ToSupervisor = "0";// 监理1是0否
	private LinearLayout ll_stateshow, ll_state;
	private TextView tv_state,tv_location;
	private ArrayList<SupervisorProblemtype> typelist = new ArrayList<SupervisorProblemtype>();
	private MyGridView gv_problemphoto;
	private changeProblemAdapter picAdapter;
	private PopupWindow menu;
	private View popView;
	private ImageView iv_site_select_close;
	private LinearLayout ll_site_picture, ll_site_photograph;
	private int type;// 1照相 2相册
	/**
	 * Output file for a camera shot. Its path is saved in onSaveInstanceState and restored in
	 * onCreate, so a camera result can still be matched to it if the activity is recreated.
	 */
	private File tempFile;
	/**
	 * "0", "1" or "2" for the left, middle or right state button. It is sent as status on commit.
	 */
	private String status = "0";// 状态
	/**
	 * Uploaded image URLs joined with "|". It stays "" when nothing was uploaded.
	 */
	private String picurls = "";
	private List<String> typeNameList = new ArrayList<String>();
	private List<String> typeIdList = new ArrayList<String>();
	/**
	 * Chosen photos in grid order. Type 1 entries come from the camera and carry a file uri, and
	 * Type 2 entries come from the album and carry a file path.
	 */
	private List<PictureImageInfo> photoAllList = new ArrayList<PictureImageInfo>();
	private ScrollView sv_releasenewproblem;
	private RelativeLayout rl_releasenewproblem;
	private Dialog improveRegistrationDialog;
	/**
	 * Filled by the upload task with one entry per photo that uploaded successfully.
	 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	/**
	 * Grid index of the "add" tile. The adapter's getView sets it as a side effect, so it equals
	 * the photo count after the grid is drawn.
	 */
	private int addPosition;
	private String explain = "";
	/**
	 * Submit guard. It is cleared when the save button is tapped and set again on a validation
	 * failure, when a commit finishes, and on every resume.
	 */
	private boolean isable = true;
	private String from;
	private String orderid;
	private String problemid;
	private String typeid;
	private String location;
	private double latitude;
	private double longitude;
	RelativeLayout pageloadingContainer;
	ProgressBar loadingProgress;
	LinearLayout clickReloadLayer;
	/**
	 * When true, the type fetch shows the loading overlay. When false, the fetch was started by
	 * tapping the type row, so the picker opens once the data arrives.
	 */
	private boolean isfirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output file so a pending camera result can still use it.
		if (savedInstanceState != null
				&& savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		setView(R.layout.releasenewproblem_activity);
		setLeft1("返回");
		initView();
		initPopupWindow();
		setListener();
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isChange() returns true only while the form is still untouched, so an edited
				// form asks for confirmation and an untouched one closes at once. In the dialog,
				// "取消" only closes the dialog and "确定" finishes the activity.
				if (!isChange()) {
					new AlertDialog.Builder(ReleaseNewProblemActivity.this)
							.setTitle("是否放弃本次发布")
							.setPositiveButton("取消", null)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											ReleaseNewProblemActivity.this
													.finish();
										}
									}).show();
				} else {
					ReleaseNewProblemActivity.this.finish();
				}

			}
		});
		orderid = getIntent().getStringExtra("orderid");
		problemid = getIntent().getStringExtra("problemid");
		from = getIntent().getStringExtra("from");
		// Limits the description field to 100 characters.
		StringUtils.controlLength(et_explain, 100);
		// 发布0 更新1
		if ("0".equals(from)) {
			setTitle("发布");
		} else {
			setTitle("更新");
			// Update mode hides the type row. Because the row is then not shown, release() skips
			// the type check.
			ll_stateshow.setVisibility(View.GONE);
		}
		// Coordinates are read from static fields of GPSInfoProvider after constructing it.
		// updateXY() reads them again on every resume.
		new GPSInfoProvider(ReleaseNewProblemActivity.this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables submitting whenever the screen comes back, for example after the camera or
		// the album picker returns.
		isable = true;
		// Rebuilds the photo adapter and refetches problem types on every resume, not only on
		// first launch.
		initData();
		updateXY();
	}

	private void initView() {
		rl_releasenewproblem = (RelativeLayout) findViewById(R.id.rl_releasenewproblem);
		sv_releasenewproblem = (ScrollView) findViewById(R.id.sv_releasenewproblem);
		ll_stateshow = (LinearLayout) findViewById(R.id.ll_stateshow);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_location = (TextView) findViewById(R.id.tv_location);
		et_explain = (EditText) findViewById(R.id.et_explain);
		gv_problemphoto = (MyGridView) findViewById(R.id.gv_problemphoto);
		// A transparent selector, so tapping a grid cell shows no highlight.
		gv_problemphoto.setSelector(new ColorDrawable(0));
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
	}

	private void initPopupWindow() {
		popView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		// A full-screen popup for choosing the photo source.
		menu = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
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
		ll_site_picture.setOnClickListener(new OnClickListener() {// 本地相册

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ReleaseNewProblemActivity.this,
								ShowPhotoActivity.class);
						// Passes the current photo count, which is the add tile index, to the
						// picker. Type 2 marks an album pick.
						intent.putExtra("count", addPosition);
						intent.putExtra("type", 2);
						// Request code 102 is read in onActivityResult as a list of album paths.
						startActivityForResult(intent,
								102);
						menu.dismiss();
					}
				});
		ll_site_photograph.setOnClickListener(new OnClickListener() {// 照相

			@Override
			public void onClick(View v) {
				type = 1;
				// tempFile must be set before the camera starts, because the request 101 result
				// builds the photo's uri from it.
				tempFile = AlbumAndComera.getTempPath();
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(getImageByCamera, 101);
				menu.dismiss();
			}
		});

	}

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
	}

	private void initData() {
		picAdapter = new changeProblemAdapter();
		gv_problemphoto.setAdapter(picAdapter);
		new GetProblemTypeAsyncTask().execute();
	}

	/**
	 * Returns true only when all five fields hold their defaults: the type text is still the "请选择"
	 * placeholder, the trimmed description is empty, there are no photos, peopletype is "1" and
	 * status is "0".
	 */
	private boolean isChange() {
		if ("请选择".equals(tv_state.getText().toString())
				&& StringUtils.isNullOrEmpty(et_explain.getText().toString()
						.trim()) && photoAllList.size() <= 0
				&& "1".equals(peopletype) && "0".equals(status)) {
			return true;
		} else
			return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// With six photos the adapter puts the add tile at index 6, so tapping it shows the
		// six-photo limit instead of opening the source menu.
		if (addPosition == 6 && position == 6) {
			Utils.toast(this, "最多添加6张图片", Toast.LENGTH_SHORT);
		} else {
			// Tapping the add tile hides the keyboard and opens the camera/album chooser.
			if (position == addPosition) {
				Utils.hideSoftKeyBoard(this);
				menu.showAtLocation(view, Gravity.CENTER, 0, 0);
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
						+ UtilsLog.version + "-更新问题", "点击", "添加图片");

			} else {
				// Tapping a photo cell removes that photo at once. The adapter is recreated so the
				// grid redraws and addPosition is recomputed.
				if (position < 6 && photoAllList != null
						&& position < photoAllList.size()) {
					photoAllList.remove(position);
					picAdapter = new changeProblemAdapter();
					gv_problemphoto.setAdapter(picAdapter);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_savechange:
			// Ignores repeat taps while a submit is running. release() or CommitAsyncTask sets
			// isable back to true.
			if (isable) {
				isable = false;
				release();
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-更新问题", "点击", "立即发布");
			}
			break;
		case R.id.ll_state:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "类型");
			// If the types are already loaded, the picker opens now. Otherwise they are fetched
			// with isfirst false, and that task's onPostExecute opens the picker.
			if (typelist.size() > 0) {
				popupWindow();
			} else {
				isfirst=false;
				new GetProblemTypeAsyncTask().execute();
			}
			break;
		case R.id.et_explain:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "输入问题说明");

			break;
		case R.id.btn_people_left:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "发送至");
			// Each recipient button toggles only its own flag. For example, the left button starts
			// selected, so the first tap deselects it and sets toforeman to "0", and a second tap
			// selects it again.
			peopletype = "1";
			if (isclick_btn_people_left) {
				selectPeople(peopletype, false);
				isclick_btn_people_left = false;
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_left = true;
			}
			break;
		case R.id.btn_people_middle_left:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "发送至");
			peopletype = "2";
			if (isclick_btn_people_middle_left) {
				selectPeople(peopletype, false);
				isclick_btn_people_middle_left = false;
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_middle_left = true;
			}
			break;
		case R.id.btn_people_middle:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "发送至");
			peopletype = "3";
			if (isclick_btn_people_middle) {
				selectPeople(peopletype, false);
				isclick_btn_people_middle = false;
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_middle = true;
			}
			break;
		case R.id.btn_people_middle_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "发送至");
			peopletype = "4";
			if (isclick_btn_people_middle_right) {
				selectPeople(peopletype, false);
				isclick_btn_people_middle_right = false;
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_middle_right = true;
			}
			break;
		case R.id.btn_people_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "发送至");
			peopletype = "5";
			if (isclick_btn_people_right) {
				selectPeople(peopletype, false);
				isclick_btn_people_right = false;
			} else {
				selectPeople(peopletype, true);
				isclick_btn_people_right = true;
			}
			break;
		case R.id.btn_state_left:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "选择状态");
			// The state buttons are mutually exclusive, and selectState repaints all three.
			status = "0";
			selectState(status);
			break;
		case R.id.btn_state_middle:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "选择状态");
			status = "1";
			selectState(status);
			break;
		case R.id.btn_state_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-更新问题", "点击", "选择状态");
			status = "2";
			selectState(status);
			break;

		default:
			break;
		}
	}

	// 类型选择弹窗
	private void popupWindow() {

		// The picker preselects index 0 for the placeholder or for a name no longer in the list.
		// Otherwise it preselects the index of the current type name.
		int position = -1;

		String state = tv_state.getText().toString().trim();
		if ("请选择".equals(state)) {
			position = 0;
		} else {
			position = typeNameList.indexOf(state);
			if (position == -1) {
				position = 0;
			}
		}

		PickerPopWindow popWindow = new PickerPopWindow(this, typeNameList,
				position, "收款类型") {
			@Override
			public void typeSeleted(String item) {
				tv_state.setText(item);
				// The chosen name is turned into typeid by its position in the name list.
				typeid = getId(typelist, typeNameList, item);
			}
		};
		Utils.hideSoftKeyBoard(this);
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,
				0);

	}

	/**
	 * Toggle state of each recipient button. Only the left one starts true, matching the initial
	 * toforeman of "1".
	 */
	private boolean isclick_btn_people_left = true;
	private boolean isclick_btn_people_middle_left = false;
	private boolean isclick_btn_people_middle = false;
	private boolean isclick_btn_people_middle_right = false;
	private boolean isclick_btn_people_right = false;

	// 发送至
	private void selectPeople(String type, boolean isclick) {
		// Maps button codes to flags: 1 toforeman, 2 ToConsultant, 3 ToCustomer, 4 ToSupervisor, 5
		// ToDesigner. Selected means a blue background, white text and flag "1". Deselected means
		// a white background, black text and flag "0".
		if ("1".equals(type)) {
			if (isclick) {
				btn_people_left
						.setBackgroundResource(R.drawable.site_progress_left_blue);
				btn_people_left.setTextColor(Color.WHITE);
				toforeman = "1";
			} else {
				btn_people_left
						.setBackgroundResource(R.drawable.site_progress_middle_left_white);
				btn_people_left.setTextColor(Color.BLACK);
				toforeman = "0";
			}
		}
		if ("2".equals(type)) {
			if (isclick) {
				btn_people_middle_left
						.setBackgroundResource(R.drawable.site_progress_middle_blue);
				btn_people_middle_left.setTextColor(Color.WHITE);
				ToConsultant = "1";
			} else {
				btn_people_middle_left
						.setBackgroundResource(R.drawable.site_progress_middle_white);
				btn_people_middle_left.setTextColor(Color.BLACK);
				ToConsultant = "0";
			}
		}
		if ("3".equals(type)) {
			if (isclick) {
				btn_people_middle
						.setBackgroundResource(R.drawable.site_progress_middle_blue);
				btn_people_middle.setTextColor(Color.WHITE);
				ToCustomer = "1";
			} else {
				btn_people_middle
						.setBackgroundResource(R.drawable.site_progress_middle_white);
				btn_people_middle.setTextColor(Color.BLACK);
				ToCustomer = "0";
			}
		}
		if ("4".equals(type)) {
			if (isclick) {
				btn_people_middle_right
						.setBackgroundResource(R.drawable.site_progress_middle_blue);
				btn_people_middle_right.setTextColor(Color.WHITE);
				ToSupervisor = "1";
			} else {
				btn_people_middle_right
						.setBackgroundResource(R.drawable.site_progress_middle_white);
				btn_people_middle_right.setTextColor(Color.BLACK);
				ToSupervisor = "0";
			}
		}
		if ("5".equals(type)) {
			if (isclick) {
				btn_people_right
						.setBackgroundResource(R.drawable.site_progress_right_blue);
				btn_people_right.setTextColor(Color.WHITE);
				ToDesigner = "1";
			} else {
				btn_people_right
						.setBackgroundResource(R.drawable.site_progress_right_white);
				btn_people_right.setTextColor(Color.BLACK);
				ToDesigner = "0";
			}
		}
	}

	// 状态
	private void selectState(String state) {
		// All text turns black first, and then only the chosen button is turned blue with white
		// text. Any value other than "0", "1" or "2" leaves every button with black text and its
		// current background.
		btn_state_left.setTextColor(Color.BLACK);
		btn_state_middle.setTextColor(Color.BLACK);
		btn_state_right.setTextColor(Color.BLACK);
		if ("0".equals(state)) {
			btn_state_left
					.setBackgroundResource(R.drawable.site_progress_left_blue);
			btn_state_left.setTextColor(Color.WHITE);
			btn_state_middle
					.setBackgroundResource(R.drawable.site_progress_middle_white);
			btn_state_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("1".equals(state)) {
			btn_state_left
					.setBackgroundResource(R.drawable.site_progress_left_white);
			btn_state_middle
					.setBackgroundResource(R.drawable.site_progress_middle_blue);
			btn_state_middle.setTextColor(Color.WHITE);
			btn_state_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(state)) {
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
	 * Uses the name's index in the name list to index the type list, which relies on both lists
	 * being built in the same order. If the name is missing, indexOf gives -1, get throws, the
	 * exception is caught, and the method returns null.
	 */
	private String getId(List<SupervisorProblemtype> mList, List<String> list,
			String name) {
		String nameId = null;
		try {
			int index = list.indexOf(name);
			SupervisorProblemtype citypropertyName = mList.get(index);
			nameId = citypropertyName.typeid;
		} catch (Exception e) {

		}
		return nameId;
	}

	// 获取name
	private String getName(List<SupervisorProblemtype> mlist,
			List<String> nameList, String id) {
		// Returns "" for an empty id or one not found in nameList, the matching typename when
		// found, and null if an exception is thrown.
		String name = null;
		try {
			name = "";
			if (!StringUtils.isNullOrEmpty(id)) {
				int index = nameList.indexOf(id);
				if (index >= 0) {
					SupervisorProblemtype citypropertyName = mlist.get(index);
					name = citypropertyName.typename;// 获取name
				}
			}
		} catch (Exception e) {
			name = null;
		}
		return name;
	}

	private void release() {
		// Validation runs in this order: the type (only while the type row is visible), then a
		// non-empty description. The photo count then chooses the submit path, and each failure
		// re-enables isable.
		if ("请选择".equals(tv_state.getText().toString().trim())
				&& ll_stateshow.isShown()) {
			Utils.toast(this, "请选择类型");
			isable = true;
		} else {
			explain = et_explain.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(explain)) {
				Utils.toast(this, "请输入说明");
				isable = true;
			} else {
				// Without photos, the progress dialog is shown here and the commit starts
				// directly. With photos, the upload task shows the dialog itself and starts the
				// commit afterwards.
				if (photoAllList.size() <= 0) {
					improveRegistrationDialog = Utils.showProcessDialog(
							mContext, "正在提交...");
					new CommitAsyncTask().execute();
				} else {
					new UploadingImageAsyncTask().execute();
				}
			}
		}

	}

	// 获取定位坐标对应的位置。
	private void updateXY() {
		new GPSInfoProvider(ReleaseNewProblemActivity.this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		// Geocodes the freshly read coordinates so the place name shown matches the current
		// position.
		new GetBusinessAsyncTask().execute();
	}

	class GetBusinessAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			Map<String, String> value = new HashMap<String, String>();
			value.put("messagename", "geocoder");
			value.put("output", "xml");
			value.put("key", "YOUR_GEOCODER_KEY");

			// The smaller of the two values goes first. For example, latitude 30.2 and longitude
			// 120.1 give "30.2,120.1".
			if (latitude < longitude) {
				value.put("location", latitude + "," + longitude);
			} else {
				value.put("location", longitude + "," + latitude);// 经度，维度
			}

			String result = null;
			try {
				// On failure result stays null, so onPostExecute leaves location and the label
				// unchanged.
				result = AgentApi.getString(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					Geocoder geocoder = XmlParserManager.getBean(result,
							"result", Geocoder.class);

					// The business-area name is later sent as BusinessArea. An empty value shows
					// "未定位到地点" (location not found).
					location = geocoder.business;// 获取商圈信息
					if (StringUtils.isNullOrEmpty(location)) {
						tv_location.setText("未定位到地点");
					} else {
						tv_location.setText(location);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 获取问题类型
	 */
	private class GetProblemTypeAsyncTask extends
			AsyncTask<String, Void, ArrayList<SupervisorProblemtype>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading overlay is shown only for the automatic fetch from onResume, not for one
			// started from the type row.
			if(isfirst){
				onPageLoadBefore();
			}
			
		}

		@Override
		protected ArrayList<SupervisorProblemtype> doInBackground(
				String... params) {
			Map<String, String> value = new HashMap<String, String>();
			value.put("messagename", "SupervisorProblemTypes");
			ArrayList<SupervisorProblemtype> list = null;
			try {
				list = AgentApi.getListByPullXml(value,
						"supervisorproblemtype", SupervisorProblemtype.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<SupervisorProblemtype> result) {
			super.onPostExecute(result);
			// The overlay is hidden whether or not the fetch succeeded.
			onPageLoadSuccess();
			if (result != null) {
				// Both lists are rebuilt in parallel, so index i in typeIdList, typeNameList and
				// typelist always refers to the same type. getId depends on this.
				typelist = result;
				typeIdList.clear();
				typeNameList.clear();
				for (SupervisorProblemtype str : typelist) {
					typeIdList.add(str.typeid);
					typeNameList.add(str.typename);
				}
				// The fetch was started by a tap on the type row, so the picker opens now and
				// isfirst returns to its default.
				if(!isfirst){
					popupWindow();
					isfirst=true;
				}
			} else {
				Utils.toast(ReleaseNewProblemActivity.this, "网络连接异常");
			}
		}
	}

	private class CommitAsyncTask extends AsyncTask<String, Void, RequestResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RequestResult doInBackground(String... params) {

			// The user id of the logged-in account identifies who is submitting.
			UserInfo info = mApp.getUserInfo();
			Map<String, String> value = new HashMap<String, String>();
			value.put("messagename", "SupervisorLogAdd");
			value.put("soufunid", info.soufunid);
			value.put("orderid", orderid);
			value.put("description", explain);
			value.put("imageurls", picurls);// 图片的url
			value.put("toforeman", toforeman);// 是否发送给工长
			value.put("ToDesigner", ToDesigner);// 是否发送给设计师
			value.put("ToCustomer", ToCustomer);// 是否发送给业主
			value.put("ToConsultant", ToConsultant);// 是否发送给顾问
			value.put("ToSupervisor", ToSupervisor);// 是否发送给监理
			value.put("BusinessArea", location);// 地点
			// The longitude comes first, separated by "|", for example "120.1|30.2".
			value.put("LocationString", longitude + "|" + latitude);
			value.put("problemid", problemid);
			value.put("typeid", typeid);
			value.put("status", status);

			try {
				return AgentApi.getBeanByPullXml(value, RequestResult.class);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			// Both submit paths create the progress dialog before this task starts, so it is set
			// by the time it is dismissed here.
			improveRegistrationDialog.dismiss();
			isable = true;
			if (result != null) {
				// Only issuccess "1" closes the screen. Any other answer keeps the form open with
				// no message, and the user can submit again.
				if ("1".equals(result.issuccess)) {
					ReleaseNewProblemActivity.this.finish();
				}
			} else {
				Utils.toast(ReleaseNewProblemActivity.this, "网络连接异常，请重试");
			}
		}
	}

	private class changeProblemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always seven cells: up to six photos, then the add tile, then blank cells.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hv = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ReleaseNewProblemActivity.this).inflate(
						R.layout.sitephoto_gridview_item, null);
				hv = new HolderView(convertView);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			// A recycled cell is reset to the blank background with no delete mark before it is
			// filled.
			hv.iv_sitephoto_delete.setVisibility(View.GONE);
			hv.iv_sitephoto.setImageResource(R.drawable.site_photobackground);
			if (photoAllList != null) {
				if (position < photoAllList.size()) {
					PictureImageInfo solvivoImageInfo = photoAllList
							.get(position);
					// Camera photos load from their uri. Album photos are decoded from their path
					// and shrunk to a 100x100 thumbnail.
					if (solvivoImageInfo != null && solvivoImageInfo.Type == 1) {
						hv.iv_sitephoto.setImageURI(solvivoImageInfo.uri);
						hv.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						hv.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
					if (solvivoImageInfo.Type == 2) {
						hv.iv_sitephoto.setImageBitmap(ImageUtils
								.extractThumbnail(ImageUtils
										.fitSizeImg(solvivoImageInfo.ImagePath),
										100, 100));
						hv.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						hv.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
				} else {
					// Only the first cell after the photos becomes the add tile. With two photos,
					// cells 0–1 show photos, cell 2 is the add tile and addPosition becomes 2, and
					// cells 3–6 stay blank.
					if (position - photoAllList.size() < 1) {
						hv.iv_sitephoto.setImageResource(R.drawable.site_add);
						hv.iv_sitephoto.setScaleType(ScaleType.CENTER);
						addPosition = position;
					}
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

	// 上传图片
	private class UploadingImageAsyncTask extends
			AsyncTask<Void, Void, List<UploadSitePicture>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			improveRegistrationDialog = Utils.showProcessDialog(mContext,
					"正在提交...");

		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			// Cleared first, so a second submit does not keep URLs from an earlier run.
			allPic.clear();
			for (int i = 0; i < photoAllList.size(); i++) {
				UploadSitePicture usp = new UploadSitePicture();
				String strs = photoAllList.get(i).ImagePath;
				UtilsLog.e("message", "原图片地址"+strs);
				String url = getUploadImgUrl(
						ReleaseNewProblemActivity.this, photoAllList.get(i));
				UtilsLog.e("message", "图片地址"+url);
				// Photos whose upload returned no URL are skipped, so allPic can be shorter than
				// photoAllList.
				if (!StringUtils.isNullOrEmpty(url)) {
					usp.picid = "0";
					usp.picurl = url;
					allPic.add(usp);
				}
			}
			return allPic;
		}

		/**
		 * @param context
		 * @param pic
		 *            Type 1 照相，2 本地图片
		 */
		private String getUploadImgUrl(Context context, PictureImageInfo pic) {
			Uri _mUri = null;
			Uri mImageUri = null;
			// 本地图片
			if (pic.Type == 2) {
				_mUri = Uri.parse("content://media/external/images/media");
				Cursor c1 = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				c1.moveToFirst();
				while (c1.isAfterLast() == false) {
					String name = c1.getString(c1
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (pic.ImagePath.equals(name)) {
						int id = c1.getInt(c1
								.getColumnIndex(MediaStore.Images.Media._ID));
						mImageUri = Uri.withAppendedPath(_mUri, "" + id);
						break;
					}
					c1.moveToNext();
				}
				c1.close();

			} else {// 照相
				// A camera photo already carries its file uri.
				mImageUri = pic.uri;
			}
			Intent intent = new Intent();
			intent.setData(mImageUri);

			AlbumAndComera.getTempPath();
			// The uri is turned back into a file path, and that file is uploaded. The server's URL
			// is returned.
			String albumPath = AlbumAndComera.getAlbumPath(context, intent);

			String url = AgentApi.uploadFilen(albumPath);

			return url;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			if (result != null) {
				// A partial upload only shows a warning with the number of photos uploaded, and
				// the commit still goes ahead with those photos.
				if (result.size() < photoAllList.size()) {
					Utils.toast(ReleaseNewProblemActivity.this, "上传图片时网络出现问题，上传了"
							+ result.size() + "张图片！");
				}
				if (allPic.size() > 0) {
					picurls = "";
					for (UploadSitePicture str : allPic) {
						picurls = picurls + str.picurl + "|";
					}
					// Drops the trailing separator. For example, "a|b|" becomes "a|b".
					picurls = picurls.substring(0,picurls.length() - 1);
				}
				// 提交
				new CommitAsyncTask().execute();

			} else {
				Utils.toast(ReleaseNewProblemActivity.this, "网络有问题，请重新上传！");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the photo-source popup if it is open. Otherwise it closes the screen without
		// the discard prompt that the header back button shows.
		if (menu.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
			menu.dismiss();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
			}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path across recreation, and onCreate reads it back.
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (photoAllList == null) {
			photoAllList = new ArrayList<PictureImageInfo>();
		}
		if (data != null) {
			// A camera result is added as Type 1 with its uri taken from tempFile. It is only
			// added when the returned intent has extras.
			if (requestCode == 101) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String imagePath = AlbumAndComera.ImagePathResult(data,
							tempFile);
					UtilsLog.e("message", imagePath);
					PictureImageInfo solvivoImageInfo = new PictureImageInfo();
					solvivoImageInfo.ImagePath = imagePath;
					solvivoImageInfo.Type = 1;
					solvivoImageInfo.uri = Uri.fromFile(tempFile);
					photoAllList.add(solvivoImageInfo);
					if (picAdapter == null) {
						picAdapter = new changeProblemAdapter();
						gv_problemphoto.setAdapter(picAdapter);
					} else {
						picAdapter.notifyDataSetChanged();
					}

				}
			}
			// Each path returned by the album picker becomes a Type 2 entry appended after the
			// existing photos.
			if (requestCode == 102) {
				// 获取选择的图片
				ArrayList<String> imageList = data
						.getStringArrayListExtra("paths");
				if (imageList != null) {
					for (String path : imageList) {
						PictureImageInfo solvivoImageInfo = new PictureImageInfo();
						solvivoImageInfo.ImagePath = path;
						solvivoImageInfo.Type = 2;
						solvivoImageInfo.uri = Uri.parse(path);
						photoAllList.add(solvivoImageInfo);
					}
					if (picAdapter == null) {
						picAdapter = new changeProblemAdapter();
						gv_problemphoto.setAdapter(picAdapter);
					} else {
						picAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Shows the loading overlay and spinner and hides the reload layer. Any exception is
	 * swallowed.
	 */
	protected void onPageLoadBefore() {// 页面加载中
		try {
			clickReloadLayer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	/**
	 * Hides the whole loading overlay, including the spinner and the reload layer.
	 */
	protected void onPageLoadSuccess() {// 页面加载成功
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}
}
