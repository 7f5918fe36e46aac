/*
 * Screen for adding a follow-up record to an order: the user picks a follow-up stage, types
 * content, optionally attaches photos, and submits these along with the current location. Camera
 * (request 101) and gallery (request 102) results are queued in potoAllListdefault and uploaded by
 * UploadPicTask. Each upload that succeeds lands at the same index in allPic (server URL) and
 * potoAllList (local picture shown in the grid). Location comes from GPSInfoProvider's static
 * coordinates, which GetBusinesAsyncTask reverse-geocodes into tv_location. Submitting needs
 * isNETWORK, set only by the connectivity receiver, then validates the input, joins the URLs
 * through getpics and posts everything in submitTask.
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.AddClientConfirm;
import com.solvivo.home.entity.GenjinStateInfo;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.entity.UserInfo;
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
import com.solvivo.home.widget.PickerPopWindow;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.home.widget.SolvivoDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增跟进设计师工长
 * 
 */
public class FollowAddGZorDesActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Index of the trailing add cell in the grid. getView sets it to potoAllList.size(), so it
	 * also equals the number of photos shown; the grid click listener compares against it to open
	 * the picture menu.
	 */
	private int addPosition;
	private TextView tv_stateselect;
	private EditText tv_flgsnewcontent;
	private MyGridView gv_flgsnew;
	private Button btn_addgenjin;
	/**
	 * Server URLs of uploaded pictures, kept index-aligned with potoAllList so that the delete
	 * button can remove the same position from both lists.
	 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	private GridAdapter adapter;
	private int picSize;
	/**
	 * Pictures drawn in the grid; only those whose upload returned an http URL are added here.
	 */
	private List<PictureImageInfo> potoAllList = new ArrayList<PictureImageInfo>();
	/**
	 * Pending queue filled by onActivityResult and cleared in UploadPicTask.onPostExecute after
	 * each upload run, whether or not each picture succeeded.
	 */
	private List<PictureImageInfo> potoAllListdefault = new ArrayList<PictureImageInfo>();
	/**
	 * Holds a single drawable, so only one add cell follows the photos.
	 */
	private int[] pictureManagerID = { R.drawable.site_add };
	/**
	 * Passed to PickerPopWindow as the current selection; this class never reassigns it.
	 */
	private String DDState = "";
	private String orderid;
	/**
	 * Stage names from gjlist in the same order, so a name's index in list_name is also its index
	 * in gjlist.
	 */
	private List<ItemInfo> listInfo = new ArrayList<ItemInfo>();
	private List<String> list_name = new ArrayList<String>();
	private String isintentuser;
	private List<String> photolist = new ArrayList<String>();
	private List<GenjinStateInfo> gjlist = new ArrayList<GenjinStateInfo>();
	private String toastString = "";
	private String changeAfter;
	/**
	 * stageid of the chosen stage, sent as followStageId; stays null until a stage is picked.
	 */
	private String updateInfo;
	private TextView tv_location;
	private TextView tv_jieduan;
	private ImageButton img_shuaxin;
	private UserInfo userInfo;
	private String optype;
	/**
	 * Comma-joined picture URLs built by getpics just before submitting; null when no picture is
	 * attached.
	 */
	private String picurls;
	/**
	 * Starts false and changes only when mReceiver handles a connectivity broadcast; the add
	 * button refuses to submit while it is false.
	 */
	private boolean isNETWORK;
	/**
	 * Location failure text with its exclamation mark coloured red, shown whenever geocoding
	 * fails.
	 */
	private SpannableString sp;
	private String locationnew;
	/**
	 * Copied from GPSInfoProvider's static fields in getLacation and sent as PosX and PosY.
	 */
	double longitude;
	double latitude;
	private String content;
	/**
	 * 选图方式的弹出框
	 */
	private PopupWindow menu;
	private View popView;
	private ImageView iv_site_select_close;
	private LinearLayout ll_site_picture;
	private LinearLayout ll_site_photograph;
	/**
	 * Target obtained from AlbumAndComera before the camera starts; read back in onActivityResult
	 * to resolve the captured image and build its file URI.
	 */
	private File tempFile;
	private int type;
	/**
	 * Closed in onDestroy if it was ever opened.
	 */
	Cursor cursor1; // android中的数据库查询

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.followadd_gongzhang_designer);
		setTitle("添加客户跟进");
		setLeft1("返回");
		initView();
		userInfo = mApp.getUserInfo();

		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		isintentuser = intent.getStringExtra("isintentuser");
		// May be null when the extra is absent; list_name then stays empty and the picker shows no
		// stages.
		gjlist = intent.getParcelableArrayListExtra("gjlist");
		if (gjlist != null) {
			for (int j = 0; j < gjlist.size(); j++) {
				list_name.add(gjlist.get(j).stagename);
				UtilsLog.i("info", "for for  :" + gjlist.get(j).stagename);
			}
		}

		// Both values set the same prompt and label; any other value leaves them unchanged.
		if ("1".equals(isintentuser)) {
			toastString = "请选跟进状态！";
			tv_jieduan.setText("跟进状态");
		} else if ("0".equals(isintentuser)) {
			toastString = "请选跟进状态！";
			tv_jieduan.setText("跟进状态");
		}
		initPopupWindow();
		adapter = new GridAdapter();
		gv_flgsnew.setAdapter(adapter);

		// 动态注册广播 监听网络状态
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver keeps isNETWORK current while
		// the screen lives.
		registerReceiver(mReceiver, mFilter);
		
		// Starts the first location lookup; the refresh button repeats it.
		getLacation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registerReceiver from onCreate; without it the receiver would leak past the
		// activity.
		unregisterReceiver(mReceiver);
		ChatService.CurrentChatListActivity = null;
		if (cursor1 != null) {
			cursor1.close();
		}
	}

	private void initView() {
		sp = new SpannableString("定位失败！ ");
		// Characters 4 to 5 of the text cover only the full-width exclamation mark, which is
		// coloured red.
		sp.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_stateselect = (TextView) findViewById(R.id.tv_gzsstateselect);
		tv_flgsnewcontent = (EditText) findViewById(R.id.tv_gzsflgsnewcontent);
		gv_flgsnew = (MyGridView) findViewById(R.id.gv_gzsflgsnew);
		btn_addgenjin = (Button) findViewById(R.id.btn_addgenjin);
		tv_location = (TextView) findViewById(R.id.tv_gzslocation);
		tv_jieduan = (TextView) findViewById(R.id.tv_gzsjieduan);
		gv_flgsnew.setOnItemClickListener(gridPhotoViewListener);
		img_shuaxin = (ImageButton) findViewById(R.id.img_shuaxin);

		tv_stateselect.setOnClickListener(this);
		btn_addgenjin.setOnClickListener(this);
		tv_flgsnewcontent.setOnClickListener(this);

		// Both the header back button and the hardware back key go through the same confirmation
		// dialog.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmReturn();
			}
		});
		img_shuaxin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_location.setText("正在定位...");
				getLacation();
			}
		});
	}

	private void initPopupWindow() {
		popView = LayoutInflater.from(FollowAddGZorDesActivity.this).inflate(
				R.layout.change_sitephoto_select, null);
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
		ll_site_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-" + "添加客户跟进",
						"点击", "添加图片");
				Intent intent = new Intent(FollowAddGZorDesActivity.this,
						ShowPhotoActivity.class);
				// Passes the add-cell index, which equals the number of photos already shown, to
				// the picker screen.
				intent.putExtra("count", addPosition);
				intent.putExtra("type", 2);
				intent.putExtra("from", "FollowAddGZorDesActivity");
				startActivityForResult(intent, 102);
				menu.dismiss();
			}
		});
		ll_site_photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-" + "添加客户跟进",
						"点击", "添加图片");
				type = 1;
				// 相机
				tempFile = AlbumAndComera.getTempPath();
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// No output extra is set on the intent; onActivityResult hands the returned data
				// and tempFile to AlbumAndComera.ImagePathResult to get the path.
				startActivityForResult(getImageByCamera, 101);
				menu.dismiss();
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_gzsstateselect:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-" + "添加客户跟进",
					"点击", "选择阶段");
			PickerPopWindow stateselectPop = new PickerPopWindow(
					FollowAddGZorDesActivity.this, list_name, 0, DDState) {
				@Override
				public void typeSeleted(String type) {
					changeAfter = type;
					if (gjlist != null) {
						// 根据阶段名称取对应的stageid
						updateInfo = getId(gjlist, list_name, type);
						// 将取到的值 赋给TV
						tv_stateselect.setText(type);
					}
				}

			};
			stateselectPop.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.btn_addgenjin:
			// A disconnected or not yet reported network blocks the submit before any validation
			// runs.
			if (!isNETWORK) {
				Utils.toast(FollowAddGZorDesActivity.this, "网络异常，请检查网络！");
			} else {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-" + "添加客户跟进",
						"点击", "添加");
				// Rebuilds picurls from allPic before sending. With no pictures it is null.
				getpics(allPic);

				String tv_state = tv_stateselect.getText().toString().trim();
				content = tv_flgsnewcontent.getText().toString();

				// "请选择" is the untouched stage text; it changes only when a picker selection is
				// made.
				if (tv_state.equals("请选择")) {
					Utils.toast(FollowAddGZorDesActivity.this, "请选择跟进状态");
				} else if (StringUtils.isNullOrEmpty(content)) {
					Utils.toast(FollowAddGZorDesActivity.this, "请填写跟进内容！");
				} else {
					// Runs only when a stage is chosen and the content is non-empty.
					new submitTask().execute();
				}

			}

			break;
		case R.id.tv_gzsflgsnewcontent:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-" + "添加客户跟进",
					"点击", "输入跟进内容");
			break;

		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results arrive with null data and are ignored, so nothing is queued.
		if (null != data) {
			if (requestCode == 101) {
				// 调用相机返回图片
				String imagePath = AlbumAndComera.ImagePathResult(data, tempFile);
				Bundle bundle = data.getExtras();
				// A camera result is queued only when it carries extras and the resolved path is
				// non-empty; a single upload then starts for it.
				if (bundle != null && !StringUtils.isNullOrEmpty(imagePath)) {
					UtilsLog.e("message", imagePath);
					PictureImageInfo pic = new PictureImageInfo();
					pic.ImagePath = imagePath;
					pic.Type = 1;
					pic.uri=Uri.fromFile(tempFile);
					potoAllListdefault.add(pic);
					new UploadPicTask().execute();
				}

			}

			// Gallery paths are all queued first and then one UploadPicTask uploads the whole
			// batch.
			if (requestCode == 102) {
				ArrayList<String> imgs = data.getStringArrayListExtra("paths");
				Log.e("paths", imgs.toString());
				if (imgs != null) {
					for (int i = 0; i < imgs.size(); i++) {
						String imagePath = imgs.get(i);
						PictureImageInfo pic=new PictureImageInfo();
						pic.ImagePath = imagePath;
						pic.Type = 2;
						pic.uri=Uri.parse(imagePath);
						potoAllListdefault.add(pic);
					}
					new UploadPicTask().execute();
				}

			}

		}
	}

	/**
	 * 根据阶段名称取对应的stageid
	 */
	private String getId(List<GenjinStateInfo> mList, List<String> list,
			String str) {
		String id = "";
		// The stage name must be present in list: indexOf would return -1 and get(-1) would throw.
		// The picker only offers names from list_name, which keeps the two lists aligned.
		int i = list.indexOf(str);
		id = mList.get(i).stageid;
		return id;
	}

	private String getUploadImgUrl(Context context, PictureImageInfo pictureInfo) {
		Uri mImageUri = null;
		if (pictureInfo.Type == 2) {
			Uri mUri = Uri.parse("content://media/external/images/media");

			cursor1 = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			cursor1.moveToFirst();
			// 遍历查询
			while (!cursor1.isAfterLast()) {
				// 根据图片的路径查询对应图片的ID获取图片对应的ID
				String image_path = cursor1.getString(cursor1
						.getColumnIndex(MediaStore.Images.Media.DATA));
				if (pictureInfo.ImagePath.equals(image_path)) {
					int ringtoneID = cursor1.getInt(cursor1
							.getColumnIndex(MediaStore.Images.Media._ID));
					// 获取到图片的URI
					mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
					break;
				}
				cursor1.moveToNext();
			}
		} else {
			mImageUri = pictureInfo.uri;
		}
		Intent data_q = new Intent();
		data_q.setData(mImageUri);
		AlbumAndComera.getTempPath();
		String path = AlbumAndComera.getAlbumPath(context, data_q);
		return AgentApi.uploadCompressImage(path);
	}

	// 把已上传图片的地址拼成逗号分隔的字符串
	private void getpics(List<UploadSitePicture> allPic) {
		// Resetting to null first means an empty allPic sends no pics value. For example, URLs "a"
		// and "b" build "a,b," and the last comma is cut, leaving "a,b".
		picurls = null;
		if (allPic.size() > 0) {
			picurls = "";
			for (UploadSitePicture usp : allPic) {
				picurls = picurls + usp.picurl + ",";
			}
			picurls = picurls.substring(0, picurls.length() - 1);
		}
	}

	private void getLacation() {
		// The static latitude and longitude are read right after construction, and geocoding
		// starts with whatever values they hold then.
		new GPSInfoProvider(this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		new GetBusinesAsyncTask().execute();
	}

	// 添加跟进
	private class submitTask extends AsyncTask<String[], Void, String> {

		/**
		 * The progress dialog is built when the task is constructed and shown in onPreExecute.
		 */
		Dialog showDialog = ToastUtils.showProgressDialog(mContext, "正在添加跟进...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		protected String doInBackground(String[]... params) {

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("messagename", "DesGzAddFollow");
			param.put("httptype", "1");
			param.put("orderId", orderid);
			param.put("followStageId", updateInfo);
			param.put("content", content);
			param.put("pics", picurls);
			param.put("opuserid", userInfo.soufunid);
			param.put("opusername", userInfo.realname.trim());
			// optype comes from is4s_type ("4" gives "3", "2" gives "2"). The ebs_type checks run
			// after it and override it ("1" or "6" gives "2", "2" or "7" gives "3"), so is4s_type
			// "4" with ebs_type "1" sends "2". If neither matches, the previous value is kept,
			// which is null on first use.
			if (mApp.getUserInfo().is4s_type.equals("4")) {
				optype = "3";
			} else if (mApp.getUserInfo().is4s_type.equals("2")) {
				optype = "2";
			}
			if (mApp.getUserInfo().ebs_type.equals("1")
					|| mApp.getUserInfo().ebs_type.equals("6")) {
				optype = "2";
			} else if (mApp.getUserInfo().ebs_type.equals("2")
					|| mApp.getUserInfo().ebs_type.equals("7")) {
				optype = "3";
			}
			param.put("optype", optype);
			// Sends the displayed location text, which may be the failure message when geocoding
			// failed.
			param.put("Postion", tv_location.getText().toString());
			param.put("PosX", longitude + "");
			param.put("PosY", latitude + "");

			String result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a network
				// error.
				result = AgentApi.getStringPost(param, true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showDialog.dismiss();
			if (result != null) {
				UtilsLog.i("info", "onPostExecute result :" + result);
				try {
					AddClientConfirm addConfirm = XmlParserManager.getBean(
							result, AddClientConfirm.class);
					// Only issuccess "1" closes the screen; otherwise the server's errormessage is
					// shown and the input stays in place.
					if ("1".equals(addConfirm.issuccess)) {
						Utils.toast(FollowAddGZorDesActivity.this, "提交成功！");
						FollowAddGZorDesActivity.this.finish();
					} else {
						Utils.toast(FollowAddGZorDesActivity.this,
								addConfirm.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Utils.toast(FollowAddGZorDesActivity.this, "网络异常！");
			}

		};

	}

	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter() {
			inflater = LayoutInflater.from(FollowAddGZorDesActivity.this);
		}

		@Override
		public int getCount() {
			// One extra cell beyond the photos holds the add button.
			return potoAllList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sitephoto_gridview_item,
						null);
				holder.iv_sitephoto = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto);
				holder.iv_sitephoto_delete = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views are reset to the add state first, so a reused cell never keeps a
			// stale photo or delete button.
			holder.iv_sitephoto_delete.setVisibility(View.GONE);
			holder.iv_sitephoto.setImageResource(R.drawable.site_add);

			if (potoAllList != null) {

				if (position < potoAllList.size()) {
					PictureImageInfo pictureInfo = potoAllList
							.get(position);
					// Camera pictures (Type 1) are shown from their file URI; gallery pictures
					// (Type 2) are decoded from the path into a 100 by 100 thumbnail.
					if (pictureInfo != null && pictureInfo.Type == 1) {// 拍照
						holder.iv_sitephoto.setImageURI(pictureInfo.uri);
						holder.iv_sitephoto
								.setScaleType(ScaleType.FIT_XY);
						holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
					if (pictureInfo.Type == 2) {// 读取本地
						holder.iv_sitephoto.setImageBitmap(ImageUtils
								.extractThumbnail(ImageUtils
										.fitSizeImg(pictureInfo.ImagePath), 100, 100));
						holder.iv_sitephoto
								.setScaleType(ScaleType.FIT_XY);
						holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}

				} else if (position - potoAllList.size() < pictureManagerID.length) {
					holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
					holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
					addPosition = position;
				}
			} else if (position < pictureManagerID.length) {
				holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
				holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
				addPosition = position;
			}

			holder.iv_sitephoto_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removing the same position from potoAllList and allPic keeps the two
							// lists aligned for getpics.
							potoAllList.remove(position);
							adapter.notifyDataSetChanged();
							allPic.remove(position);
						}
					});

			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_sitephoto;
			private ImageView iv_sitephoto_delete;

		}

	}

	/**
	 * gridView图片的监听
	 */
	private OnItemClickListener gridPhotoViewListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 添加的图片的点击事件
			if (addPosition == 9 && position == 9) {
				ToastUtils.showToast(FollowAddGZorDesActivity.this, "最多添加9张图片", Toast.LENGTH_SHORT);
			} else {
				if (position == addPosition) {
					menu.showAtLocation(view, Gravity.CENTER, 0, 0);
				} else if (position < 9 && potoAllList != null) {
					potoAllList.size();
				}
			}

		}
	};

	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ToastUtils.showProgressDialog(mContext, "正在获取定位...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// The smaller coordinate goes first: latitude 39.9 with longitude 116.4 sends
			// "39.9,116.4". With latitude larger than longitude the order is swapped.
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
			} else {
				map.put("location", longitude + "," + latitude);
			}

			String result = null;
			try {
				result = AgentApi.getString(map);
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
					Geocoder bean = XmlParserManager.getBean(result,
							"result", Geocoder.class);
					String location = "";
					// An empty formatted_address is treated as a failure and shown as the red
					// failure text.
					if (StringUtils.isNullOrEmpty(bean.formatted_address)) {
						location = "定位失败！";
					} else {
						location = bean.formatted_address;
					}
					if (location.equals("定位失败！")) {
						tv_location.setText(sp);
						dialog.dismiss();
					} else {
						tv_location.setText(location);
						dialog.dismiss();
					}
					locationnew = URLEncoder.encode(location.trim(), "gb2312");
				} catch (Exception e) {
					e.printStackTrace();
					tv_location.setText(sp);
					dialog.dismiss();
				}
			} else {
				tv_location.setText(sp);
				dialog.dismiss();
			}
		}
	}

	private class UploadPicTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {
		Dialog showDialog = ToastUtils.showProgressDialog(mContext, "正在上传图片...");
		/**
		 * Successes are collected here during the background run and merged into the shared lists
		 * on the UI thread in onPostExecute.
		 */
		List<UploadSitePicture> uploaded = new ArrayList<UploadSitePicture>();
		List<PictureImageInfo> uploadedInfo = new ArrayList<PictureImageInfo>();
		boolean failed;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {

			try {
				for (int i = 0; i < potoAllListdefault.size(); i++) {
					PictureImageInfo pictureInfo = potoAllListdefault.get(i) ;
					UtilsLog.i("----图片的路径--", pictureInfo.ImagePath);
					// 大于500KB压缩上传
					long size = getSize(pictureInfo.ImagePath);
					UtilsLog.i("----图片的大小--", String.valueOf(size));
					String photourl = "";
					// getSize returns kilobytes, so an 800 KB file goes through
					// uploadCompressImage and a 300 KB file is uploaded as is.
					if (size > 500) {
						photourl = AgentApi.uploadCompressImage(pictureInfo.ImagePath);
					} else {
						photourl = AgentApi.uploadFilen(pictureInfo.ImagePath);
					}
					if (!StringUtils.isNullOrEmpty(photourl)) {
						// Only a returned URL starting with "http" counts as a success; any other
						// text is reported as a failed picture with its 1-based number.
						if (photourl.startsWith("http")) {
							UploadSitePicture usite = new UploadSitePicture();
							usite.picurl = photourl;
							uploaded.add(usite);
							uploadedInfo.add(pictureInfo);
							photolist.add(photourl);

						} else {
							Utils.toast(FollowAddGZorDesActivity.this, "第" +(i + 1) + "张上传失败！");
						}
					} else {
						Utils.toast(FollowAddGZorDesActivity.this, "添加图片失败，检查网络！");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// An exception stops the loop, but pictures uploaded before it are still merged in
				// onPostExecute.
				failed = true;
			}

			// Returns allPic rather than this run's results; onPostExecute merges the new uploads
			// into it before checking its size.
			return allPic;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> pic) {
			super.onPostExecute(pic);
			showDialog.dismiss();
			// The queue is cleared even for failed pictures, so they must be picked again.
			potoAllListdefault.clear();
			allPic.addAll(uploaded);
			potoAllList.addAll(uploadedInfo);
			if (failed) {
				Utils.toast(FollowAddGZorDesActivity.this, "网络有问题，请重新上传！");
			}
			if (pic != null) {

				if (pic.size() > 0 && pic != null) {

					// The grid refreshes only when at least one picture has been uploaded.
					if (adapter == null) {
						adapter = new GridAdapter();
						gv_flgsnew.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

			} else {
				Utils.toast(FollowAddGZorDesActivity.this, "网络有问题，请重新上传！");
			}
		}

	}

	private long getSize(String path) {
		File file = new File(path);
		long size = file.length();
		// Integer division by 1024 rounds down: 1500 bytes gives 1. A missing file has length 0
		// and so counts as small.
		return size / 1024;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed and goes to the confirmation dialog instead of closing the
		// screen.
		case KeyEvent.KEYCODE_BACK:
			confirmReturn();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private boolean isSame() {
		boolean fl = false;
		if (allPic.size() == 0
				&& StringUtils
						.isNullOrEmpty(tv_flgsnewcontent.getText().toString())
				&& 
						tv_stateselect.getText().toString().trim().equals("请选择")
				) {
			fl = true;
		}

		return fl;
	}

	private void confirmReturn() {

		// The dialog appears on every back action, even when nothing has been entered.
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次添加")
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
	}

	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// Connectivity counts only when there is an active network that reports itself as
				// available; otherwise submitting is blocked.
				if (info != null && info.isAvailable()) {
					isNETWORK = true;
				} else {
					isNETWORK = false;
				}

			}
		}

	};

}
