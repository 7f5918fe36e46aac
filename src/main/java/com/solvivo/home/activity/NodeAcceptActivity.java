/*
 * Collects an acceptance record for one stage and posts it to the server: a written remark, photos
 * uploaded per step, and a reverse-geocoded address. Four step buttons set JDtype to "1" to "4"
 * and swap the grid's shown lists for that step's stored lists. Photos from the camera or album
 * are queued in potoAllListdefault and uploaded by UploadPicTask, and the returned urls are
 * appended to both the shown lists and the current step's store. GetBusinesAsyncTask turns the
 * coordinates into the text in tv_location. subtask then sends the remark, the joined urls, the
 * coordinates and that text, and on success either closes or shows a payment choice dialog. A
 * connectivity receiver keeps isNETWORK current, and back navigation asks for confirmation once
 * anything has been entered.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.entity.AddClientConfirm;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.NodeInfo;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.home.widget.SolvivoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DialogSelectOnClick so the payment dialog shown after a successful submit can report
 * the user's choice back through dialogChoice.
 */
public class NodeAcceptActivity extends BaseActivity implements
		OnClickListener, DialogSelectOnClick {
	private Button btn_progress_left;
	private Button btn_progress_middle_left;
	private Button btn_progress_middle;
	private Button btn_progress_right;
	private Button btn_addgenjin;
	private TextView tv_yanshoujiedian;
	private View popView;
	private PopupWindow menu;
	private GridAdapter adapter;
	private MyGridView gv_nodenew;
	private EditText tv_nodenewcontent;
	private Dialog dialogsub;
	/**
	 * currentstageid identifies the stage and is sent as constructauditid; currentstagename is
	 * only displayed and used to build the dialog title.
	 */
	private String currentstageid;
	private String currentstagename;
	private String orderid;
	/**
	 * Comma-joined urls built by getpics when submit is pressed; subtask reads this field, so it
	 * has to be set before that task starts.
	 */
	private String getpics;
	/**
	 * Current step, "1" to "4"; it decides which per-step lists receive new uploads and which
	 * lists the grid shows.
	 */
	private String JDtype;
	private TextView tv_location;
	private NodeInfo nodeInfo;
	private ImageButton img_shuaxin;
	private int type;
	private File tempFile;
	private String picurls;
	/**
	 * Written only by mReceiver; it stays false until a connectivity broadcast arrives, and while
	 * it is false the submit button refuses to send.
	 */
	private boolean isNETWORK;// 是否有网络
	/**
	 * Coordinates copied from GPSInfoProvider by getLacation; used both for the geocoding request
	 * and for the submitted locationstring.
	 */
	double latitude;
	double longitude;
	/** 添加图片缩略图 */
	private int[] pictureManagerID = new int[] { R.drawable.site_add };
	/** 全部的图片 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	/**
	 * potoAllList (pictures) and allPic (server urls) hold the shown step's uploads at matching
	 * indices; the grid and its delete button rely on index i being the same item in both lists.
	 */
	private List<PictureImageInfo> potoAllList = new ArrayList<PictureImageInfo>();
	/**
	 * Pending queue: pictures returned by the camera or album wait here until UploadPicTask
	 * processes them and clears it.
	 */
	private List<PictureImageInfo> potoAllListdefault = new ArrayList<PictureImageInfo>();
	/**
	 * Per-step stores: the SHUI, TU, NI and YOU lists receive uploads made while JDtype is "1",
	 * "2", "3" and "4" respectively, and are copied back into the shown lists when that step's
	 * button is pressed.
	 */
	private List<UploadSitePicture> allPicSHUI = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> potoAllListSHUI = new ArrayList<PictureImageInfo>();
	private List<PictureImageInfo> potoAllListdefaultSHUI = new ArrayList<PictureImageInfo>();
	private List<UploadSitePicture> allPicTU = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> potoAllListTU = new ArrayList<PictureImageInfo>();
	private List<PictureImageInfo> potoAllListdefaultTU = new ArrayList<PictureImageInfo>();
	private List<UploadSitePicture> allPicNI = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> potoAllListNI = new ArrayList<PictureImageInfo>();
	private List<PictureImageInfo> potoAllListdefaultNI = new ArrayList<PictureImageInfo>();
	private List<UploadSitePicture> allPicYOU = new ArrayList<UploadSitePicture>();
	private List<PictureImageInfo> potoAllListYOU = new ArrayList<PictureImageInfo>();
	private List<PictureImageInfo> potoAllListdefaultYOU = new ArrayList<PictureImageInfo>();
	// 添加图片的位置
	private int addPosition;
	/**
	 * Last MediaStore cursor from getUploadImgUrl; each call replaces it, and onDestroy closes
	 * whichever one is left.
	 */
	Cursor cursor1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.nodeaccept_layout);
		setTitle("节点验收");
		setLeft1("返回");
		// iniView has to run before getLacation, because the geocoding result writes tv_location
		// and may use sp, and both are set up there.
		iniView();
		initPopupWindow();
		adapter = new GridAdapter();
		gv_nodenew.setAdapter(adapter);
		getLacation();
		// Extras are read after the geocoding task starts, which does not use them; getExtras()
		// must not be null here, so callers have to supply the NodeInfo extra.
		Intent intent = getIntent();
		currentstageid = intent.getStringExtra("currentstageid");
		currentstagename = intent.getStringExtra("currentstagename");
		orderid = intent.getStringExtra("orderid");
		nodeInfo = (NodeInfo) intent.getExtras().getSerializable("NodeInfo");
		tv_yanshoujiedian.setText(currentstagename);
		// 广播监听网络变化
		IntentFilter mFilter = new IntentFilter();
		// Filters on cm, the connectivity action; this registration is paired with
		// unregisterReceiver in onDestroy.
		mFilter.addAction(cm);
		// 注册广播
		registerReceiver(mReceiver, mFilter);
		JDtype = "1";
		// 图片表格初始设为不可点击
		gv_nodenew.setClickable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/*
	 * 事件注册
	 */
	private void iniView() {
		btn_progress_left = (Button) findViewById(R.id.btn_progress_leftnew);
		btn_progress_middle_left = (Button) findViewById(R.id.btn_progress_middle_leftnew);
		btn_progress_middle = (Button) findViewById(R.id.btn_progress_middlenew);
		btn_progress_right = (Button) findViewById(R.id.btn_progress_rightnew);
		btn_addgenjin = (Button) findViewById(R.id.btn_addgenjin);
		gv_nodenew = (MyGridView) findViewById(R.id.gv_nodenew);
		tv_yanshoujiedian = (TextView) findViewById(R.id.tv_yanshoujiedian);
		tv_nodenewcontent = (EditText) findViewById(R.id.tv_nodenewcontent);
		tv_location = (TextView) findViewById(R.id.tv_location);
		btn_progress_left.setOnClickListener(this);
		btn_progress_middle_left.setOnClickListener(this);
		btn_progress_middle.setOnClickListener(this);
		btn_progress_right.setOnClickListener(this);
		gv_nodenew.setOnItemClickListener(gridViewListener);
		btn_addgenjin.setOnClickListener(this);
		img_shuaxin = (ImageButton) findViewById(R.id.img_shuaxin);
		// Failure text shown when geocoding fails; the red span covers index 4 up to 5, the fifth
		// of its six characters.
		sp = new SpannableString("定位失败！ ");
		sp.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// 拦截左上角返回点击事件
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSame()) {
					finish();
				} else {
					confirmReturn();
				}
			}
		});

		img_shuaxin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a progress text at once; the geocoding task later replaces it with an
				// address or with the red failure text.
				tv_location.setText("正在定位...");
				getLacation();
			}
		});
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 点击添加跟进按钮
		case R.id.btn_addgenjin:
			// Checks run in the order network, remark, pictures, and the first one that fails
			// shows its toast and stops the submit.
			if (!isNETWORK) {
				Utils.toast(NodeAcceptActivity.this, "网络异常，请检查网络！");
			} else {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-节点验收详情", "点击", "立即验收");
				if (StringUtils
						.isNullOrEmpty(tv_nodenewcontent.getText().toString())) {
					Utils.toast(NodeAcceptActivity.this, "请填写说明！");
				} else {
					// Only allPic is checked, which holds the urls of the step currently shown;
					// getpics returns null when it is empty.
					getpics = getpics(allPic);
					if (StringUtils.isNullOrEmpty(getpics)) {
						Utils.toast(NodeAcceptActivity.this, "请上传图片！");
					} else {
						// dialogsub is dismissed in subtask.onPostExecute once the server answers.
						dialogsub = Utils.showProcessDialog(
								NodeAcceptActivity.this, "请稍等...");
						new subtask().execute();
					}
				}
			}
			break;
		// 实际进度在此时所点击的地方就要显示什么进度
		case R.id.btn_progress_leftnew:
			JDtype = "1";
			setSiteProgress(JDtype);
			// The shown lists are replaced by copies of the step's stores, so the grid shows only
			// that step's uploads; a later delete in the grid changes only these copies.
			potoAllList.clear();
			potoAllList.addAll(potoAllListSHUI);
			allPic.clear();
			allPic.addAll(allPicSHUI);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_progress_middle_leftnew:
			JDtype = "2";
			setSiteProgress(JDtype);
			potoAllList.clear();
			potoAllList.addAll(potoAllListTU);
			allPic.clear();
			allPic.addAll(allPicTU);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_progress_middlenew:
			JDtype = "3";
			setSiteProgress(JDtype);
			potoAllList.clear();
			potoAllList.addAll(potoAllListNI);
			allPic.clear();
			allPic.addAll(allPicNI);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_progress_rightnew:
			JDtype = "4";
			setSiteProgress(JDtype);
			potoAllList.clear();
			potoAllList.addAll(potoAllListYOU);
			allPic.clear();
			allPic.addAll(allPicYOU);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 设置实际进度
	 * 
	 * @param progress
	 */
	private void setSiteProgress(String progress) {
		// Every button first gets black text, then at most one branch gives the selected button a
		// blue background and white text and the other three white backgrounds; a value outside
		// "1" to "4" only resets the text colours.
		btn_progress_left.setTextColor(0xff000000);
		btn_progress_middle_left.setTextColor(0xff000000);
		btn_progress_middle.setTextColor(0xff000000);
		btn_progress_right.setTextColor(0xff000000);
		if ("1".equals(progress)) {
			btn_progress_left
					.setBackgroundResource(R.drawable.site_progress_left_blue);
			btn_progress_left.setTextColor(0xffffffff);
			btn_progress_middle_left
					.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			btn_progress_middle
					.setBackgroundResource(R.drawable.site_progress_middle_white);
			btn_progress_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(progress)) {
			btn_progress_left
					.setBackgroundResource(R.drawable.site_progress_left_white);
			btn_progress_middle_left
					.setBackgroundResource(R.drawable.site_progress_middle_blue);
			btn_progress_middle_left.setTextColor(0xffffffff);
			btn_progress_middle
					.setBackgroundResource(R.drawable.site_progress_middle_white);
			btn_progress_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("3".equals(progress)) {
			btn_progress_left
					.setBackgroundResource(R.drawable.site_progress_left_white);
			btn_progress_middle_left
					.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			btn_progress_middle
					.setBackgroundResource(R.drawable.site_progress_middle_blue);
			btn_progress_middle.setTextColor(0xffffffff);
			btn_progress_right
					.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("4".equals(progress)) {
			btn_progress_left
					.setBackgroundResource(R.drawable.site_progress_left_white);
			btn_progress_middle_left
					.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			btn_progress_middle
					.setBackgroundResource(R.drawable.site_progress_middle_white);
			btn_progress_right
					.setBackgroundResource(R.drawable.site_progress_right_blue);
			btn_progress_right.setTextColor(0xffffffff);
		}

	}

	/**
	 * Builds the full-screen picker once; its two options start the album (request 102) or the
	 * camera (request 101), and onActivityResult routes the results by those codes.
	 */
	private void initPopupWindow() {
		popView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		menu = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		ImageView iv_site_select_close = (ImageView) popView
				.findViewById(R.id.iv_site_select_close);
		LinearLayout ll_site_picture = (LinearLayout) popView
				.findViewById(R.id.ll_site_picture);
		LinearLayout ll_site_photograph = (LinearLayout) popView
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
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-节点验收详情", "点击", "添加图片");
				Intent intent = new Intent(NodeAcceptActivity.this, ShowPhotoActivity.class);
				// Passes the add tile's index, which equals the number of pictures already shown.
				intent.putExtra("count", addPosition);
				intent.putExtra("type", 2);// 相册
				startActivityForResult(intent, 102);
				menu.dismiss();
			}
		});

		ll_site_photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-节点验收详情", "点击", "添加图片");
				// tempFile is kept so onActivityResult can hand it to
				// AlbumAndComera.ImagePathResult and build the file uri of the shot.
				type = 1;
				tempFile = AlbumAndComera.getTempPath();
				final Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(getImageByCamera, 101);
				menu.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries no Intent is dropped before requestCode is looked at, whatever its
		// resultCode.
		if (data == null) {
			return;
		}
		if (requestCode == 101) {
			String imagePath = null;
			imagePath = AlbumAndComera.ImagePathResult(data, tempFile);
			Bundle bundle = data.getExtras();
			// A camera result is kept only when it carries extras and a path could be resolved; it
			// is queued as Type 1 with the file uri of tempFile and uploaded on its own.
			if (bundle != null && !StringUtils.isNullOrEmpty(imagePath)) {
				// 本地图片路径
				UtilsLog.e("message", imagePath);
				PictureImageInfo pic = new PictureImageInfo();
				pic.ImagePath = imagePath;
				pic.Type = 1;
				pic.uri = Uri.fromFile(tempFile);
				potoAllListdefault.add(pic);
				new UploadPicTask().execute();
			}
		}

		if (requestCode == 102) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			Log.e("paths", String.valueOf(paths));
			if (paths != null) {
				// All album paths are queued as Type 2 before one UploadPicTask uploads the whole
				// batch; a null list starts no upload.
				for (int i = 0; i < paths.size(); i++) {
					String path = paths.get(i);
					PictureImageInfo pic = new PictureImageInfo();
					pic.ImagePath = path;
					pic.Type = 2;
					pic.uri = Uri.parse(path);
					potoAllListdefault.add(pic);
				}
				new UploadPicTask().execute();
				return;
			}
		}
	}

	/**
	 * Shows one tile per picture in potoAllList plus a trailing add tile: 3 pictures give 4 tiles,
	 * positions 0 to 2 for pictures and 3 for the add tile.
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private class ViewHolder {
			private ImageView iv_sitephoto;
			private ImageView iv_sitephoto_delete;
		}

		public GridAdapter() { // 构造函数
			inflater = LayoutInflater.from(NodeAcceptActivity.this);
		}

		@Override
		public int getCount() {
			return potoAllList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and getItemId always 0; nothing in this class looks
			// items up by id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.sitephoto_gridview_item, null);
				holder.iv_sitephoto = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto);
				holder.iv_sitephoto_delete = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views are reset to the blank background with delete hidden, so a view
			// reused from a picture tile does not keep showing that picture.
			holder.iv_sitephoto_delete.setVisibility(View.GONE);
			holder.iv_sitephoto.setImageResource(R.drawable.site_photobackground);
			if (potoAllList != null) {
				if (position < potoAllList.size()) {
					PictureImageInfo pic = potoAllList.get(position);
					// Camera pictures load from their uri; album pictures (Type 2) are decoded
					// from their path and reduced to a 100 by 100 thumbnail.
					if (pic != null && pic.Type == 1) {
						holder.iv_sitephoto.setImageURI(pic.uri);
						holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
					if (pic.Type == 2) {
						holder.iv_sitephoto
								.setImageBitmap(ImageUtils.extractThumbnail(
										ImageUtils.fitSizeImg(pic.ImagePath), 100,
										100));
						holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
				} else {
					// pictureManagerID has one entry, so this holds only for position ==
					// potoAllList.size(), the add tile.
					if (position - potoAllList.size() < pictureManagerID.length) {
						holder.iv_sitephoto
								.setImageResource(pictureManagerID[0]);
						holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
						// Records the add tile's index as a side effect of drawing; the item click
						// listener and the album request read it later.
						addPosition = position;
					}
				}
			} else {
				if (position < pictureManagerID.length) {
					holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
					holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
					addPosition = position;
				}
			}
			// The listener captures this tile's position and removes that index from both shown
			// lists, which stay aligned because uploads append to both in the same order.
			holder.iv_sitephoto_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					potoAllList.remove(position);
					adapter.notifyDataSetChanged();
					allPic.remove(position);
				}
			});
			return convertView;
		}
	}

	/**
	 * Uploads every queued picture off the main thread and appends the successful ones to the
	 * shown lists and to the current step's store.
	 */
	private class UploadPicTask extends
			AsyncTask<Void, Void, List<UploadSitePicture>> {
		Dialog showDialog;
		private List<UploadSitePicture> uploadedPic = new ArrayList<UploadSitePicture>();
		private List<PictureImageInfo> uploadedPoto = new ArrayList<PictureImageInfo>();

		public UploadPicTask() {
			// The dialog is created in the constructor, so the task must be constructed on the
			// main thread, as onActivityResult does.
			showDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			try {
				for (int i = 0; i < potoAllListdefault.size(); i++) {
					PictureImageInfo picpath = potoAllListdefault
							.get(i);
					// Pictures are uploaded one after another; a result starting with http counts
					// as success, any other non-empty result is reported with its 1-based
					// position, and an empty one as a network failure.
					String onePicPath = getUploadImgUrl(NodeAcceptActivity.this, picpath);
					if (!StringUtils.isNullOrEmpty(onePicPath)) {
						// A non-empty result shorter than four characters makes substring throw;
						// the catch below then returns null and the whole batch is reported as a
						// network problem.
						if ("http".equals(onePicPath.substring(0, 4))) {
							UploadSitePicture oneUploadPic = new UploadSitePicture();
							oneUploadPic.picurl = onePicPath;
							// The url and its picture are collected together, one entry each, so
							// that an index in the grid can also remove the matching url.
							uploadedPic.add(oneUploadPic);
							uploadedPoto.add(picpath);
						} else {
							Utils.toast(NodeAcceptActivity.this, "第"
									+ (i + 1) + "张上传失败！");
						}
					} else {
						Utils.toast(NodeAcceptActivity.this, "添加图片失败，检查网络！");
					}
				}
				// The queue is cleared here and again in onPostExecute, so pictures that failed
				// are not retried by the next upload.
				potoAllListdefault.clear();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return uploadedPic;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			showDialog.dismiss();
			// On null, the successes gathered earlier in this batch are dropped as well, because
			// uploadedPic is only returned on the normal path.
			if (result != null) {
				allPic.addAll(result);
				potoAllList.addAll(uploadedPoto);
			}
			adapter.notifyDataSetChanged();
			potoAllListdefault.clear();
			if (result != null) {
				// With JDtype "2" and two successes, both urls go to allPicTU and both pictures to
				// potoAllListTU, matching what was just added to the shown lists.
				if (result.size() > 0 && result != null) {
					if ("1".equals(JDtype)) {
						allPicSHUI.addAll(result);
						potoAllListSHUI.addAll(uploadedPoto);
					} else if ("2".equals(JDtype)) {
						allPicTU.addAll(result);
						potoAllListTU.addAll(uploadedPoto);
					} else if ("3".equals(JDtype)) {
						allPicNI.addAll(result);
						potoAllListNI.addAll(uploadedPoto);
					} else if ("4".equals(JDtype)) {
						allPicYOU.addAll(result);
						potoAllListYOU.addAll(uploadedPoto);
					}
				}
			} else {
				Utils.toast(NodeAcceptActivity.this, "网络有问题，请重新上传！");
			}
		}
	}

	/**
	 * Joins urls with commas and drops the trailing one: urls a and b build "a,b," and then "a,b".
	 * An empty list returns null, which the submit check treats as no pictures.
	 */
	private String getpics(List<UploadSitePicture> allPic) {
		if (allPic.size() > 0) {
			picurls = "";
			for (UploadSitePicture usp : allPic) {
				picurls = picurls + usp.picurl + ",";
			}
			picurls = picurls.substring(0, picurls.length() - 1);
			return picurls;
		}
		return null;
	}

	// 获取上传图片路径的方法
	private String getUploadImgUrl(Context context, PictureImageInfo pic) {
		// Album pictures are turned into a media content uri by scanning the external image rows
		// for one whose DATA column equals the stored path and appending its _ID; camera pictures
		// use their file uri directly. The uri is then resolved to a path by
		// AlbumAndComera.getAlbumPath, and the value returned by the upload is this method's
		// result.
		Uri imageFilePath = null;
		if (pic.Type == 2) {
			Uri uri;
			uri = Uri.parse("content://media/external/images/media");
			// managedQuery ties the cursor to the activity; the scan is linear in the number of
			// images on the device and runs once per album picture.
			cursor1 = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			cursor1.moveToFirst();
			while (cursor1.isAfterLast() == false) {
				String str = cursor1.getString(cursor1
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// If no row matches, imageFilePath stays null and the Intent passed on carries no
				// data.
				if (pic.ImagePath.equals(str)) {
					int ringtoneID = cursor1.getInt(cursor1
							.getColumnIndex(MediaStore.Images.Media._ID));
					imageFilePath = Uri.withAppendedPath(uri, ""+ ringtoneID);
					break;
				}
				cursor1.moveToNext();
			}
		} else {
			imageFilePath = pic.uri;
		}
		Intent data = new Intent();
		data.setData(imageFilePath);
		AlbumAndComera.getTempPath();
		String newPath = AlbumAndComera.getAlbumPath(context, data);
		return AgentApi.uploadCompressImage(newPath);

	}

	/**
	 * Sends the current coordinates in a geocoder request built from the map below and shows the
	 * returned formatted address in tv_location.
	 */
	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取定位...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");// 常量
			map.put("output", "xml");// 输出格式
			map.put("key", "YOUR_GEOCODER_KEY");
			// The smaller of the two values is sent first: latitude 31.2 and longitude 121.5 give
			// "31.2,121.5", while latitude 50 and longitude 10 give "10,50".
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);// 位置
			} else {
				map.put("location", longitude + "," + latitude);// 位置
			}
			try {
				// Any exception becomes null, which onPostExecute shows as the red failure text.
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				try {
					Geocoder geocoder = XmlParserManager.getBean(result,
							"result", Geocoder.class);
					String address = "";
					// An empty address and a parse failure both fall back to the red sp text; only
					// a non-empty formatted_address is shown as it is.
					if (StringUtils.isNullOrEmpty(geocoder.formatted_address)) {
						address = "定位失败！";
					} else {
						address = geocoder.formatted_address;
					}
					if (address.equals("定位失败！")) {
						tv_location.setText(sp);

					} else {
						tv_location.setText(address);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_location.setText(sp);
				}
			} else {
				tv_location.setText(sp);
			}
		}
	}

	private void getLacation() {
		// Reads GPSInfoProvider's static coordinates right after constructing it and starts a
		// geocoding task, so each refresh tap issues a new request.
		new GPSInfoProvider(NodeAcceptActivity.this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		new GetBusinesAsyncTask().execute();
	}

	/**
	 * Posts the acceptance record for the current stage and, on success, either closes the screen
	 * or offers the payment dialog.
	 */
	private class subtask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "ConstructAuditLogAdd");
			map.put("httptype", "1");
			map.put("constructauditid", currentstageid);
			map.put("constructauditremark", tv_nodenewcontent.getText()
					.toString());
			// getpics was computed by the submit click just before this task started.
			map.put("imageurls", getpics);
			// Sent as longitude/latitude in that fixed order, e.g. "121.5/31.2"; businessarea is
			// whatever tv_location shows at this moment, which may be the progress or the failure
			// text.
			map.put("locationstring", longitude + "/" + latitude);
			map.put("businessarea", tv_location.getText().toString());
			map.put("orderid", orderid);
			map.put("soufunid", mApp.getUserInfo().soufunid);
			try {
				result = AgentApi.getStringPost(map, true);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialogsub != null) {
				dialogsub.dismiss();
			}
			if (result != null) {
				try {
					AddClientConfirm bean = XmlParserManager.getBean(result,
							AddClientConfirm.class);
					// Only issuccess "1" counts as success; any other value shows the server's
					// errormessage.
					if ("1".equals(bean.issuccess)) {
						// The payment dialog appears only when the user's ebs_type is "3" and the
						// node's isneedpay is "1"; otherwise the screen reports success and
						// closes. Submit is made unclickable while the dialog is open.
						if (mApp.getUserInfo().ebs_type.equals("3")&&nodeInfo.isneedpay.equals("1")) {
							btn_addgenjin.setClickable(false);
							ToDingJinDialog nodeDialog = new ToDingJinDialog(
									mContext, R.style.node_check_dialog);
							nodeDialog
									.setOnKeyListener(new DialogInterface.OnKeyListener() {

										@Override
										public boolean onKey(
												DialogInterface dialog,
												int keyCode, KeyEvent event) {
											// Back on the dialog re-enables submit and closes the
											// screen; returning false lets the dialog handle the
											// key as well.
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												btn_addgenjin.setClickable(true);
												finish();
											}
											return false;
										}
									});
							// The title gets 验收 appended unless the trimmed name is longer than
							// two characters and already ends with it: "水电" becomes "水电验收", while
							// "水电验收" stays as it is.
							String strNode = currentstagename.trim();
							if (strNode.length() > 2) {
								if (strNode.substring(strNode.length() - 2,
										strNode.length()).equals("验收")) {
									nodeDialog.setTitle1(strNode);
								} else {
									nodeDialog.setTitle1(strNode + "验收");
								}
							} else {
								nodeDialog.setTitle1(strNode + "验收");
							}
							nodeDialog.show();
							// The choice listener is set after show(); the user's pick arrives in
							// dialogChoice.
							nodeDialog.onChoiceListener(NodeAcceptActivity.this);
							nodeDialog.setCanceledOnTouchOutside(false);
						} else {
							Utils.toast(NodeAcceptActivity.this, "提交成功！");
							finish();
						}
					} else {
						Utils.toast(NodeAcceptActivity.this, bean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(NodeAcceptActivity.this, "网络异常！");
				}

			} else {
				Utils.toast(NodeAcceptActivity.this, "网络异常！");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clears the static ChatService.CurrentChatListActivity reference when this screen is
		// destroyed, then closes the last MediaStore cursor.
		ChatService.CurrentChatListActivity = null;
		if (cursor1 != null) {
			cursor1.close();
		}
	}

	private OnItemClickListener gridViewListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// When the add tile is at position 6, that is with six pictures shown, tapping it
			// shows the toast instead of the picker; otherwise only a tap on the add tile opens
			// the popup, and taps on pictures do nothing.
			if (addPosition==6&&position==6) {
				Utils.toast(NodeAcceptActivity.this, "最多添加6张图片",
						Toast.LENGTH_SHORT);
					} else {
						if (position == addPosition ) {
							menu.showAtLocation(view, Gravity.CENTER, 0, 0);
						}
					}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isSame()) {
				finish();
			} else {
				confirmReturn();
			}
			// The back key is always consumed here, so the default finish never runs; other keys
			// go to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 文字与图片内容都为空 return true 否则 return false false弹出框提示 true直接关闭页面 */
	private boolean isSame() {
		// allPic holds only the step currently shown, so pictures uploaded under another step do
		// not count here.
		boolean tag = false;
		if (StringUtils.isNullOrEmpty(tv_nodenewcontent.getText().toString())
				&& allPic.size() == 0) {
			tag = true;
		}
		return tag;
	}

	/**
	 * Choosing yes closes the screen; choosing no only dismisses the prompt and stays.
	 */
	private void confirmReturn() {
		new SolvivoDialog.Builder(this).setTitle("提示")
				.setMessage("是否放弃本次添加")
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

	// 验收后弹出的对话框
	@Override
	public void dialogChoice(int choice) {
		// 1 closes the screen; 2 opens GWPayDetailActivity with the same NodeInfo and orderid and
		// then closes this one; other values do nothing.
		switch (choice) {
		case 1:
			finish();
			break;
		case 2:
			Intent intent = new Intent(this, GWPayDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NodeInfo", nodeInfo);
			intent.putExtras(bundle);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Field initializers run before onCreate, so cm is set when onCreate builds the filter and
	 * mReceiver already exists when it is registered.
	 */
	private String cm = ConnectivityManager.CONNECTIVITY_ACTION;
	private SpannableString sp;
	// 广播接收网络状态的变化
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(cm)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				// isNETWORK follows the active network: no active network and an unavailable one
				// both count as offline.
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					isNETWORK = true;
				} else {
					isNETWORK = false;
				}
			}
		}
	};
}
