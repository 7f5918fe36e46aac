/*
 * Records a follow-up on an order: the user picks a stage, types content, attaches photos from
 * camera or gallery, and submits them with a reverse-geocoded position. onCreate reads the order
 * id and stage list from the launching intent, wires the photo grid, registers a connectivity
 * receiver and starts a location lookup. Photos returned to onActivityResult are queued in
 * potoAllListdefault and uploaded by UploadPicTask, whose successful URLs fill allPic and
 * potoAllList for GridAdapter to draw. On submit, picurls is built from allPic, stage and content
 * are checked, and submitTask posts the record and hands the new stage name back through
 * setResult.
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

public class FollowAddGandSActivityNew extends BaseActivity implements OnClickListener{

	private MyGridView gv_flgsnew;
	private EditText tv_flgsnewcontent;
	private EditText tv_statecelect;
	private Button btn_addgenjin;
	private GridAdapter adapter;
	private LinearLayout ll_site_picture;// 相册
	private LinearLayout ll_site_photograph;// 拍照
	private ImageView iv_site_select_close;// 关闭popWindow
	private PopupWindow menu;
	private View popView;
	/**
	 * Grid index of the add-photo cell, rewritten by GridAdapter.getView whenever it draws that
	 * cell; gridViewListener compares taps against it and the gallery picker receives it as
	 * "count".
	 */
	private int addPosition;
	/** 显示图片的集合 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	/**
	 * Successfully uploaded pictures, kept index-aligned with allPic so grid cell N and its URL
	 * share index N; the delete button removes the same index from both.
	 */
	private List<PictureImageInfo> potoAllList = new ArrayList<PictureImageInfo>();
	/**
	 * Pictures from the latest camera or gallery result waiting to upload; UploadPicTask walks
	 * this list and clears it when it finishes.
	 */
	private List<PictureImageInfo> potoAllListdefault = new ArrayList<PictureImageInfo>();
	private int picSize;
	private String content, changeAfter;
	private String isintentuser;
	private String locationnew;
	private ImageButton img_shuaxin;
	private TextView tv_location;
	private TextView tv_jieduan;
	Cursor cursor1;
	/**
	 * orderid comes from the launching intent; updateInfo is the stage id found by getId and sent
	 * as followstageid.
	 */
	private String orderid,updateInfo;
	/**
	 * Filled from GPSInfoProvider in getLacation and sent as posx and posy on submit.
	 */
	double longitude, latitude;
	/**
	 * Camera output file chosen before the capture intent starts, read back when request 101
	 * returns.
	 */
	private File tempFile;
	private int type;
	/**
	 * One-element array, so only the single cell right after the last photo can become the add
	 * cell.
	 */
	private int[] pictureManagerID = {
			R.drawable.site_add
	};
	/**
	 * Failure text with one character (index 4 to 5) coloured red, shown in tv_location when
	 * geocoding yields no address.
	 */
	private SpannableString sp;
	private String DDState = "";
	private List<ItemInfo> listInfo = new ArrayList<ItemInfo>();
	/**列表*/
	private List<String> list_name = new ArrayList<String>();
	private List<String> photolist = new ArrayList<String>();
	/**
	 * Stage list from the intent; list_name holds each stagename in the same order, so a name's
	 * index in list_name is also its index here.
	 */
	private List<GenjinStateInfo> gjlist = new ArrayList<GenjinStateInfo>();
	private UserInfo userInfo;
	/**
	 * Shown when submit finds no stage; onCreate sets it only when isintentuser is "1" or "0".
	 */
	private String toastString ="";
	/**
	 * Comma-joined uploaded URLs built by getpics just before submit, or null with no pictures;
	 * sent as "pics".
	 */
	private String picurls;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.followaddgandsnew_layout);
		setTitle("添加跟进");
		setLeft1("返回");
		initView();
		userInfo = mApp.getUserInfo();
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		isintentuser = intent.getStringExtra("isintentuser");
		// getParcelableArrayListExtra returns null when the extra is absent, which the null check
		// below covers.
		gjlist = intent.getParcelableArrayListExtra("gjlist");
		if (gjlist != null){
			for (int i = 0; i < gjlist.size(); i ++){
				list_name.add(gjlist.get(i).stagename);
			}
		}
		
		if("1".equals(isintentuser)){
			toastString = "请选跟进状态！";
			tv_jieduan.setText("跟进状态");
		}else if("0".equals(isintentuser)){
			toastString = "请选跟进状态！";
			tv_jieduan.setText("跟进状态");
		}
		
		
		// The popup must exist before the grid's add cell can show it.
		initPopupWindow();
		adapter = new GridAdapter();
		gv_flgsnew.setAdapter(adapter);
		
		/** 网络状态问题 **/
		 IntentFilter mFilter = new IntentFilter();
			 mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			 // mReceiver maintains isNETWORK; onDestroy unregisters it, pairing each registration
			 // with one removal.
			 registerReceiver(mReceiver, mFilter);
		// First location lookup; the refresh button repeats it.
		getLacation();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clears the static ChatService.CurrentChatListActivity reference as the screen goes away.
		ChatService.CurrentChatListActivity = null;
		// cursor1 is only opened by getUploadImgUrl, so it may still be null here.
		if (cursor1 != null)
			cursor1.close();
	}
	private void initView() {
		sp = new SpannableString("定位失败！ ");  
		sp.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		
		tv_statecelect = (EditText) findViewById(R.id.tv_statecelect);
		tv_flgsnewcontent = (EditText) findViewById(R.id.tv_flgsnewcontent);
		gv_flgsnew = (MyGridView) findViewById(R.id.gv_flgsnew);
		btn_addgenjin = (Button) findViewById(R.id.btn_addgenjin);
		tv_location = (TextView)findViewById(R.id.tv_location);
		tv_jieduan = (TextView)findViewById(R.id.tv_jieduan);
		img_shuaxin = (ImageButton)findViewById(R.id.img_shuaxin);
		
		gv_flgsnew.setOnItemClickListener(gridViewListener);
		tv_statecelect.setOnClickListener(this);
		btn_addgenjin.setOnClickListener(this);
		tv_flgsnewcontent.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same leave rule as the hardware back key in onKeyDown: leave at once when
				// nothing was entered, otherwise ask first.
				if (isSame())
					FollowAddGandSActivityNew.this.finish();
				else
					confirmReturn();
			}
		});
		img_shuaxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows progress text, then reruns the GPS read and geocode.
				tv_location.setText("正在定位...");
				getLacation();
			}
		});
	}

	/** 初始化popupWindow */
	private void initPopupWindow() {
		// Full-screen popup offering gallery, camera, or close; each choice dismisses it.
		popView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		menu = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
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
						+ "-" + "添加客户跟进", "点击", "添加图片");
				Intent intent = new Intent(FollowAddGandSActivityNew.this,
						ShowPhotoActivity.class);
				// The add cell sits right after the photos, so addPosition equals the photo count;
				// with 3 photos the picker gets 3.
				intent.putExtra("count", addPosition);
				intent.putExtra("type", 2);
				intent.putExtra("from", "FollowAddGandSActivityNew");
				// Request 102 is handled in onActivityResult as a "paths" string list.
				startActivityForResult(intent, 102);
				menu.dismiss();

			}
		});

		ll_site_photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-" + "添加客户跟进", "点击", "添加图片");
				type = 1;
				// tempFile must be set before the camera starts so request 101 can resolve the
				// captured image path.
				tempFile = AlbumAndComera.getTempPath();
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(getImageByCamera, 101);
				menu.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_addgenjin:
			// isNETWORK holds the last state reported by mReceiver; while false, nothing is
			// validated or sent.
			if (!isNETWORK) {
				Utils.toast(FollowAddGandSActivityNew.this, "网络异常，请检查网络！");
			} else {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-" + "添加客户跟进", "点击", "添加");
				// picurls is rebuilt from allPic before validation so submitTask reads the current
				// picture set.
				getpics(allPic);
				String tv_state = tv_statecelect.getText().toString();
				content = tv_flgsnewcontent.getText().toString();
				// Stage is checked before content, so only the first missing field is reported.
				if (StringUtils.isNullOrEmpty(tv_state)) {
					Utils.toast(FollowAddGandSActivityNew.this, toastString);
				} else if (StringUtils.isNullOrEmpty(content)) {
					Utils.toast(FollowAddGandSActivityNew.this, "请填写跟进内容！");
				} else {
					new submitTask().execute();
				}
			}
			break;
		case R.id.tv_statecelect:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-" + "添加客户跟进", "点击", "选择阶段");

			// 跟进阶段列表
			int selectItem = 0;
			// The picker opens on the first stage name.
			PickerPopWindow popWindow = new PickerPopWindow(this, list_name,
					selectItem, DDState) {

				@Override
				public void typeSeleted(String str) {
					changeAfter = str;
					if (gjlist != null){
						// The stage id and the visible text are set together, keeping the shown
						// name and the id sent as followstageid in step.
						updateInfo = getId(gjlist, list_name, str);
						tv_statecelect.setText(str);
					}
				}
			};
			popWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_flgsnewcontent:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-" + "添加客户跟进", "点击", "输入跟进内容");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 相机/图库选择图片回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data intent, such as a cancelled picker, are ignored.
		if (null != data) {
			if (requestCode == 101) {
				String imagePath = AlbumAndComera.ImagePathResult(data, tempFile);
				Bundle bundle = data.getExtras();
				// A camera picture is kept only when a path resolved and the intent carries
				// extras.
				if (null != bundle && !StringUtils.isNullOrEmpty(imagePath)) {
					UtilsLog.e("message", imagePath);
					PictureImageInfo image = new PictureImageInfo();
					image.ImagePath = imagePath;
					// Type 1 marks a camera picture drawn from its uri; Type 2 marks a gallery
					// path drawn as a thumbnail by GridAdapter.
					image.Type = 1;
					image.uri = Uri.fromFile(tempFile);

					potoAllListdefault.add(image);
					new UploadPicTask().execute();
				}
			}
			if (requestCode == 102) {
				ArrayList<String> buffer = data.getStringArrayListExtra("paths");
				Log.e("paths", String.valueOf(buffer));
				if (null != buffer) {
					for (int i = 0; i < buffer.size(); i++) {
						String imagePath = buffer.get(i);
						PictureImageInfo image = new PictureImageInfo();
						image.ImagePath = imagePath;
						image.Type = 2;
						image.uri = Uri.parse(imagePath);

						potoAllListdefault.add(image);
					}
					// One upload task covers the whole gallery batch.
					new UploadPicTask().execute();
				}
			}
		}
	}

	// 根据阶段名称获取ID
	private String getId(List<GenjinStateInfo> mList,List<String> list,String str) {
		// str must be one of list's entries, and list and mList must share order, because the
		// index found here is used directly on mList.
		int index = list.indexOf(str);
		String Str_ID = mList.get(index).stageid;
		return Str_ID;
	}
	
	/** 获取上传图片的url地址 */
	private String getUploadImgUrl(Context context, PictureImageInfo picInfo) {
		Uri imageUri = null;
		// For gallery pictures it scans the media store for a row whose _data equals the stored
		// path and builds a content URI from that row's id; other types use the stored uri
		// directly.
		if (picInfo.Type == 2) {
			Uri uri = Uri.parse("content://media/external/images/media");
			// The managed cursor is kept in cursor1 so onDestroy can close it.
			cursor1 = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			cursor1.moveToFirst();
			while (!cursor1.isAfterLast()) {
				String path = cursor1.getString(cursor1
						.getColumnIndex("_data"));
				if (picInfo.ImagePath.equals(path)) {
					int id = cursor1.getInt(cursor1
							.getColumnIndex(MediaStore.Images.Media._ID));
					imageUri = Uri.withAppendedPath(uri, "" + id);
					// Stops at the first matching path; with no match imageUri stays null.
					break;
				}
				cursor1.moveToNext();
			}
		} else
			imageUri = picInfo.uri;
		Intent data = new Intent();
		data.setData(imageUri);
		AlbumAndComera.getTempPath();
		String imagePath = AlbumAndComera.getAlbumPath(context, data);
		// The resolved file path is uploaded compressed and the returned address is the method's
		// result.
		String url = AgentApi.uploadCompressImage(imagePath);
		return url;
	}
	
	/** 图片集合转换成String */
	private void getpics(List<UploadSitePicture> allPic) {
		// Joins the uploaded picture addresses with commas and drops the trailing comma. For
		// example, "a,b," becomes "a,b". With no pictures, picurls is cleared to null.
		if (allPic.size() > 0) {
			picurls = "";
			for (UploadSitePicture usp : allPic) {
				picurls += usp.picurl + ",";
			}
			
			picurls = picurls.substring(0, picurls.length() - 1);
		} else {
			picurls = null;
		}
	}
	
	private class UploadPicTask extends
	AsyncTask<Void, Void, List<UploadSitePicture>> {
		/**
		 * The dialog is built when the task object is created, on the UI thread that constructs
		 * it.
		 */
		Dialog showDialog = ToastUtils.showProgressDialog(FollowAddGandSActivityNew.this.mContext, "正在提交...");
		private boolean uploadFailed;
		public UploadPicTask() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			// Each picture is tried on its own; an exception marks uploadFailed and the loop goes
			// on to the next picture.
			for (int i = 0; i < potoAllListdefault.size(); i++) {
				try {
					PictureImageInfo picture = potoAllListdefault.get(i);
					UtilsLog.i("----图片的路径--", picture.ImagePath);
					// getSize reports kilobytes; an 800 KB photo goes through uploadCompressImage,
					// a 300 KB one through uploadFilen.
					long picSize = getSize(picture.ImagePath);
					UtilsLog.i("----图片的大小--", picSize + "");
					String url = "";
					if (picSize > 500) {
						url = AgentApi.uploadCompressImage(picture.ImagePath);
					} else {
						url = AgentApi.uploadFilen(picture.ImagePath);
					}
					if (StringUtils.isNullOrEmpty(url) == false) {
						// Only a reply starting with "http" counts as success. A non-empty reply
						// shorter than four characters makes substring throw, which the catch
						// turns into uploadFailed.
						if ("http".equals(url.substring(0, 4))) {
							UploadSitePicture sitePicture = new UploadSitePicture();
							sitePicture.picurl = url;
							// allPic, potoAllList and photolist are appended together, keeping
							// allPic and potoAllList index-aligned.
							allPic.add(sitePicture);
							potoAllList.add(picture);
							photolist.add(url);
						} else {
							Utils.toast(FollowAddGandSActivityNew.this, "第" + (i + 1)
									+ "张上传失败！");
						}
					} else {
						Utils.toast(FollowAddGandSActivityNew.this, "添加图片失败，检查网络！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					uploadFailed = true;
				}
			}
			// Returns the shared allPic, so the result also includes earlier batches.
			return allPic;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			showDialog.dismiss();
			// Clearing the queue stops the next batch from resending these pictures.
			potoAllListdefault.clear();
			if (uploadFailed) {
				Utils.toast(FollowAddGandSActivityNew.this, "添加图片失败，检查网络！");
			}
			if (result != null) {
				// The grid is refreshed only when at least one picture has uploaded so far.
				if (result.size() > 0 && result != null) {
					if (adapter == null) {
						adapter = new GridAdapter();
						gv_flgsnew.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				Utils.toast(FollowAddGandSActivityNew.this, "网络有问题，请重新上传！");
			}
		}

	}
	private class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public GridAdapter() {
			inflater = LayoutInflater.from(FollowAddGandSActivityNew.this);
		}

		@Override
		public int getCount() {
			// One extra cell beyond the photos holds the add icon.
			return potoAllList.size() + 1;// + 1是为了在添加图片的位置加上一个+图标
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.sitephoto_gridview_item, null);
				holder.iv_sitephoto = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto);
				holder.iv_sitephoto_delete = (ImageView) convertView
						.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells keep old state, so the delete badge and icon are reset before each
			// bind.
			holder.iv_sitephoto_delete.setVisibility(View.GONE);
			holder.iv_sitephoto.setImageResource(R.drawable.site_add);
			// 此处对添加图片的图标以及之前添加的每一张图片的图标进行显示
			if (potoAllList != null) {
				// Positions below the photo count show a photo with its delete badge; Type 1 draws
				// from uri, Type 2 from a 100x100 thumbnail of the file.
				if (position < potoAllList.size()) {
					PictureImageInfo picInfo = potoAllList.get(position);
					if (picInfo != null && picInfo.Type == 1) {
						holder.iv_sitephoto.setImageURI(picInfo.uri);
						holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
					if (picInfo.Type == 2) {
						holder.iv_sitephoto.setImageBitmap(ImageUtils
								.extractThumbnail(
										ImageUtils.fitSizeImg(picInfo.ImagePath),
										100, 100));
						holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
						holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
					}
				} else if (position - potoAllList.size() < pictureManagerID.length) {
					holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
					holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
					addPosition = position;
				}

			} else {
				if (position < pictureManagerID.length) {
					holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
					holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
					addPosition = position;
				}
			}
			holder.iv_sitephoto_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes the same index from potoAllList and allPic so the two lists
							// stay aligned.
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
	private OnItemClickListener gridViewListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				final int position, long id) {
			// With nine photos the add cell sits at index 9, so tapping it shows the limit toast
			// instead of the popup.
			if (addPosition == 9 && position == 9) {
				ToastUtils.showToast(FollowAddGandSActivityNew.this, "最多添加9张图片", Toast.LENGTH_SHORT);
			} else if (position == addPosition) {// 添加图片
				// Any other tap on the add cell opens the camera or gallery popup.
				menu.showAtLocation(v, Gravity.CENTER, 0, 0);// 显示拍照或者相册选择图片的popWindow
			} else if (position < 9 && potoAllList != null) {
				int len = potoAllList.size();
			}
		}
	};
	
	/**
	 * 定位
	 */
	private void getLacation() {
		// Coordinates are read once from the provider's fields at construction; the geocode then
		// runs in the background.
		GPSInfoProvider GPS = new GPSInfoProvider(FollowAddGandSActivityNew.this);
		latitude = GPS.latitude;
		longitude = GPS.longitude;
		new GetBusinesAsyncTask().execute();
	}
	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ToastUtils.showProgressDialog(
					FollowAddGandSActivityNew.this.mContext, "正在获取定位...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// The smaller of the two values is sent first; latitude 30.5 and longitude 114.3 give
			// "30.5,114.3".
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
			} else {
				map.put("location", longitude + "," + latitude);
			}
			try {
				// A thrown request leaves result null, which onPostExecute shows as a location
				// failure.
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
					// Reads the "result" element into a Geocoder; an empty formatted_address is
					// treated as failure.
					Geocoder geocoder = XmlParserManager.getBean(result,
							"result", Geocoder.class);
					String location;
					if(StringUtils.isNullOrEmpty(geocoder.formatted_address)){
						location = "定位失败！";
					}else{
						location = geocoder.formatted_address;
					}
					if (location.equals("定位失败！")) {
						tv_location.setText(sp);
						dialog.dismiss();
					} else {
						tv_location.setText(location);
						dialog.dismiss();
					}
					
					// locationnew keeps the trimmed address URL-encoded as GB2312.
					locationnew = URLEncoder.encode(location.trim(),"gb2312");
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			} else {
				tv_location.setText(sp);
				dialog.dismiss();
			}
		}
	}
	/**
	 * 网络状态
	 */
	private boolean isNETWORK;
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// True only when an active network exists and reports itself available.
				if (info != null && info.isAvailable()) {
					isNETWORK = true;
				} else {
					isNETWORK = false;
				}
			}
		}
	};
	private long getSize(String path) {
		File file = new File(path);
		// Integer kilobytes: 1536 bytes gives 1; a missing file gives 0, since File.length returns
		// 0 for it.
		return file.length() / 1024;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isSame()) {
				this.finish();
			} else {
				confirmReturn();
			}
			// The back key is consumed here, so the default finish does not run.
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private boolean isSame() {
		boolean flag = false;
		// Counts as unchanged only when stage text, content and uploaded pictures are all empty.
		if (StringUtils.isNullOrEmpty(tv_statecelect.getText().toString())
				&& StringUtils.isNullOrEmpty(tv_flgsnewcontent.getText().toString())
				&& allPic.size() == 0)
			flag = true;
		return flag;
	}
	private void confirmReturn() {
		// Confirming finishes the screen; declining only closes the dialog.
		new SolvivoDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否放弃本次添加")
		.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FollowAddGandSActivityNew.this.finish();
					
					}
				})
				.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}
	private class submitTask extends AsyncTask<String[], Void, String> {
		Dialog showDialog = ToastUtils.showProgressDialog(FollowAddGandSActivityNew.this.mContext, "正在添加跟进...");
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}
		@Override
		protected String doInBackground(String[]... params) {
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			// Sends the order, the stage id, content, the joined picture URLs, the user, and the
			// displayed location text with its coordinates.
			mHashMap.put("messagename", "AddFollow2");
			mHashMap.put("orderid", orderid);
			mHashMap.put("followstageid", updateInfo);
			mHashMap.put("content", content);
			mHashMap.put("pics", picurls);
			mHashMap.put("opuserid", userInfo.soufunid);
			mHashMap.put("opusername", userInfo.realname.trim());
			mHashMap.put("optype", "0");
			mHashMap.put("postion", tv_location.getText().toString());
			// posx carries longitude and posy carries latitude.
			mHashMap.put("posx", longitude + "");
			mHashMap.put("posy", latitude + "");
			mHashMap.put("httptype", "1");
			String getString = null;
			try {
				// Any exception leaves the result null, which onPostExecute reports as a network
				// error.
				getString = AgentApi.getStringPost(mHashMap, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showDialog.dismiss();
			if (null != result) {
				try {
					AddClientConfirm bean = XmlParserManager.getBean(result,
							AddClientConfirm.class);
					// On issuccess "1", the new stage name goes back to the caller with result
					// code 1 and the screen closes; otherwise the server's errormessage is shown
					// and the screen stays open.
					if ("1".equals(bean.issuccess)) {
						Utils.toast(FollowAddGandSActivityNew.this, "提交成功！");
						Intent intent = new Intent();
						intent.putExtra("ordergenstatename", bean.ordergenstatename);
						setResult(1,intent);
						FollowAddGandSActivityNew.this.finish();
					} else {
						Utils.toast(FollowAddGandSActivityNew.this, bean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(FollowAddGandSActivityNew.this, "网络异常！");
			}
		}
	}
}
