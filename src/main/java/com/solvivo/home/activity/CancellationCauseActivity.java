/*
 * Shows and edits the reason for voiding an application, with attached photos, and submits it to
 * the server. onCreate reads the intent extras and picks read-only or editable mode from the
 * user's role and the application state. loadDetail then fetches the saved text and image URLs
 * into the shared pics list, which backs the grid adapter; in editable mode an empty Pics entry is
 * kept at the end of that list as the add tile. Tapping the add tile opens a popup that leads to
 * the camera (request 101) or the gallery picker (request 102). onActivityResult passes the local
 * files to PictureUploader, whose onUploadFinished callback feeds the returned URLs back through
 * loadPictures, and submitCancellation posts the text with the URLs joined by ";".
 */
package com.solvivo.home.activity;

import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.jc.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.AbolishDetailInfo;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.Pics;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 作废原因页面
 */
public class CancellationCauseActivity extends BaseActivity implements PictureUploader.UploadCallback {
	private EditText etDesc; // 作废原因
	private MyGridView photoGrid; // 图片
	private Button confirmButton; // 提交按钮
	private PhotoGridAdapter photoAdapter; // 适配器
	private String state; // 申请单的状态 1:待处理 2:已确认 -1:已驳回
	/**
	 * Parsed as an integer in submitCancellation, and sent as AbolishId only when it is above
	 * zero.
	 */
	private String abolishId; // 申请单id, 有值是重新提交
	private String zhuangxiuBaoId; // 装修保id
	private String orderId; // 意向单id
	private View popupView; // 上传图片的弹出框
	private PopupWindow popupWindow; // 弹出框
	private ImageView closeButton; // 关闭窗口
	private LinearLayout pictureLayout, photographLayout; // 图库，拍照
	private ImageLoader imageLoader;
	/**
	 * File the camera writes into; saved in onSaveInstanceState so that the request 101 result can
	 * still find it after the activity is recreated.
	 */
	private File cameraFile;
	private Dialog loadingDialog;
	/**
	 * Scratch list that loadPictures refills on every call.
	 */
	private List<Integer> removeIndexes = new ArrayList<Integer>();// 要移除图片的下标集合
	/**
	 * Backs the grid one entry per cell; in editable mode the last entry has no URL and stands for
	 * the add tile.
	 */
	private List<Pics> pics = new ArrayList<Pics>(); // 解析的图片
	/**
	 * Cleared and refilled before each upload, so each PictureUploader receives only the current
	 * batch.
	 */
	private List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>(); // 上传的本地图片
	private boolean readOnly = false; // 只读 ，不可修改
	/**
	 * Count of photos already present, used to work out how many more the gallery picker may
	 * return out of 9.
	 */
	private int selectedCount = 0; // 已经有的图片
	/**
	 * Stays "" when neither role condition in onCreate matches; then no mode branch runs and
	 * readOnly keeps its default of false.
	 */
	private String userRole = ""; // 0业务经理，1普通经理
	/**
	 * Grid cell views keyed by position; getView reuses these instead of convertView.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cancellationcause_layout);
		// Restores the camera target path when the activity was recreated while the camera app was
		// in front.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		setLeft1("返回");
		initViews();
		initPopupWindow();
		imageLoader = ImageLoader.getInstance();
		// Shown only while submitCancellation is running.
		loadingDialog = ToastUtils.createProgressDialog(context, "提交...");

		Intent intent = getIntent();
		state = intent.getStringExtra("state");
		abolishId = intent.getStringExtra("abolishid");
		zhuangxiuBaoId = intent.getStringExtra("zhuangxiubaoid");
		orderId = intent.getStringExtra("orderid");

		// Role derivation: knowcurrent 5 gives "0"; knowcurrent 0 with usertype "1" gives "1";
		// anything else leaves it "".
		if (AgentApp.getInstance().getUserInfo2().knowcurrent == 5) {
			userRole = "0";
		} else if (AgentApp.getInstance().getUserInfo2().knowcurrent == 0 && AgentApp.getInstance().getUserInfo2().usertype.equals("1")) {
			userRole = "1";
		}

		if ("0".equals(userRole) && "1".equals(state)) { // 业务经理-待处理
			setHeaderTitle("修改申请作废原因");
			readOnly = false;
			confirmButton.setVisibility(View.VISIBLE);
			etDesc.setEnabled(true);
			etDesc.setFocusable(true);
		} else if ("0".equals(userRole) && "2".equals(state) || "1".equals(userRole)) { // 业务经理-已确认    普通经理
			setHeaderTitle("查看申请作废原因");
			readOnly = true;
			confirmButton.setVisibility(View.GONE);
			etDesc.setEnabled(false);
			etDesc.setFocusable(false);
		} else if ("0".equals(userRole) && "-1".equals(state)) { // 业务经理-已驳回
			setHeaderTitle("修改申请作废原因");
			readOnly = false;
			confirmButton.setVisibility(View.VISIBLE);
			etDesc.setEnabled(true);
			etDesc.setFocusable(true);
		}
		// Listeners are attached after readOnly is set, and loadDetail runs last so the grid is
		// drawn in the chosen mode.
		initListeners();
		loadDetail();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is showing, Back only dismisses it and skips the base class handling, so
		// the activity stays open.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initViews() {
		etDesc = (EditText) findViewById(R.id.tv_bohui);
		photoGrid = (MyGridView) findViewById(R.id.gv_photo);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		photoAdapter = new PhotoGridAdapter();
		photoGrid.setAdapter(photoAdapter);
	}

	private void initListeners() {
		photoGrid.setOnItemClickListener(itemClickListener);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty reason blocks the request and only shows a toast.
				if (StringUtils.isNullOrEmpty(etDesc.getText().toString())) {
					ToastUtils.showToast(context, "请填写作废原因!");
				} else {
					submitCancellation();
				}
			}
		});
	}

	/**
	 * 加载
	 */
	private void loadDetail() {
		// Request keys are sent exactly as written; the server reply is parsed into
		// AbolishDetailInfo.
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("AbolishIdId", abolishId);
		paris.put("OrderID", orderId);

		httpClient.get(buildRequestUrl("4.4.0", true, "AbolishDetail", paris, true),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						loadStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// An empty response body leaves the page unchanged, with no message.
						if (!StringUtils.isNullOrEmpty(t)) {
							AbolishDetailInfo bean = JsonParser.parse(t,
									AbolishDetailInfo.class);
							if ("1".equals(bean.issuccess)) {
								loadSuccess();
								etDesc.setText(bean.abolishdesc);// 作废原因
								// The grid is hidden only for role "1" when there are no images;
								// in every other case the string goes to loadPictures.
								if ((StringUtils.isNullOrEmpty(bean.imagesurl) && "1"
										.equals(userRole))) { // 当没有照片，并且是普通经理时
									photoGrid.setVisibility(View.GONE);
								} else {
									loadPictures(bean.imagesurl);
								}
							} else {
								ToastUtils.showToast(context, bean.errormessage);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Shows the base class failure view; its click handler simply runs
						// loadDetail again.
						loadFailure(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadDetail(); // 重新加载
							}

						});
					}

				}, true);
	}

	/**
	 * 提交
	 */
	private void submitCancellation() {
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("ZhuangXiuBaoId", zhuangxiuBaoId);
		paris.put("OrderId", orderId);
		// For example "0" submits a new application, while "15" resubmits application 15 by
		// including AbolishId.
		if (Integer.parseInt(abolishId) > 0) {
			paris.put("AbolishId", abolishId);
		} 
		paris.put("Desc", etDesc.getText().toString());
		// Empty URLs, including the add tile, are skipped; for example photos a and b plus the
		// tile become "a;b".
		String picUritoString = joinPicUrls(pics);
		paris.put("Images", picUritoString);
		httpClient.post(buildRequestUrl("4.4.0", false, "AbolishSubmit", paris, true),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						loadingDialog.dismiss();
						if (!StringUtils.isNullOrEmpty(t)) {
							AllResultInfo bean = JsonParser.parse(t,
									AllResultInfo.class);
							if (bean != null && "1".equals(bean.issuccess)) {
								ToastUtils.showToast(context, "您已重新提交，可通过查看装修保按钮查看处理结果！");
								Intent intent = new Intent();
								// Result code 222 with an empty intent tells the caller that the
								// submission succeeded before the page closes.
								CancellationCauseActivity.this.setResult(222, intent);
								finish();
							} else if (bean != null && "0".equals(bean.issuccess)) {
								ToastUtils.showToast(context, bean.errormessage);
							}
						} else {
							ToastUtils.showToast(context, "网络异常，请稍后重试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						ToastUtils.showToast(context, "网络异常，请稍后重试");
					}

				}, true);
	}

	/**
	 * 加载图片
	 */
	private void loadPictures(String picStr) {
		// ";" wins over ","; "a;b" and "a,b" both give a and b, with empty pieces skipped, while a
		// string with neither separator becomes a single entry.
		if (picStr.contains(";") || picStr.contains(",")) {
			String[] url = null;
			if (picStr.contains(";")) {
				url = picStr.split(";");
			} else if (picStr.contains(",")) {
				url = picStr.split(",");
			}

			for (int i = 0; i < url.length; i++) {
				Pics pics = new Pics();
				if (!StringUtils.isNullOrEmpty(url[i])) {
					pics.picurl = url[i];
					this.pics.add(pics);
				}
			}

		} else {
			Pics pics = new Pics();
			pics.picurl = picStr;
			this.pics.add(pics);
		}

		// In editable mode, the entries with empty URLs are collected and removed, and these
		// include the previous add tile. One fresh empty Pics is then appended so the add tile
		// stays last.
		if (readOnly == false) {
			removeIndexes.clear();
			// 待加入的图片不能是null
			for (int j = 0; j < this.pics.size(); j++) {
				if (StringUtils.isNullOrEmpty(this.pics.get(j).picurl)) {
					removeIndexes.add(j);
				}
			}

			for (int n : removeIndexes) {
				this.pics.remove(n);
			}

			this.pics.add(new Pics());
		}
		// Redraws the grid from the updated pics list.
		photoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 拼接所有图片路径
	 */
	private String joinPicUrls(List<Pics> allPics) {

		// Appends each non-empty URL followed by ";" and then trims the final separator; ["x", "",
		// "y"] gives "x;y;", which becomes "x;y". A list with no URLs returns "".
		String allUrls = "";
		for (int i = 0; i < allPics.size(); i++) {
			if (!StringUtils.isNullOrEmpty(allPics.get(i).picurl)) {
				allUrls += allPics.get(i).picurl + ";";
			}
		}
		if (!StringUtils.isNullOrEmpty(allUrls)) {
			allUrls = allUrls.substring(0, allUrls.length() - 1);
		}
		return allUrls;
	}


	/**
	 * 移除图片
	 */
	private void removePicture(int position) {
		// The grid position is used directly as the index into pics, because each cell maps to the
		// pics entry at the same position.
		this.pics.remove(position);
		photoAdapter.notifyDataSetChanged();
	}
	
	// 图片
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		/**
		 * 使用规则，用户点击，添加图片，或预览图片
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In editable mode the last cell is the add tile; any other cell, or any cell in
			// read-only mode, opens the pager with the non-empty URLs and the tapped position.
			int size = pics.size();
			if (readOnly == true || position != size - 1) {
				Intent intent = new Intent(CancellationCauseActivity.this,
						ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					if (StringUtils.isNullOrEmpty(pics.get(i).picurl)) {
						continue;
					}
					urlList.add(pics.get(i).picurl);
				}
				intent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				intent.putExtra("position", position);
				startActivity(intent);
			} else {
				// Records an analytics event before the add-photo popup appears.
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
						+ "-合同照片", "点击", "添加");
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}

		}

	};

	/**
	 * 初始化弹出框
	 */
	private void initPopupWindow() {
		// The popup fills the screen and offers close, gallery and camera actions.
		popupView = LayoutInflater.from(this).inflate(R.layout.change_sitephoto_select, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		closeButton = (ImageView) popupView.findViewById(R.id.iv_site_select_close);
		pictureLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_picture);
		photographLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_photograph);

		// 关闭弹出框
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 从相册中选图
		pictureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancellationCauseActivity.this,ShowPhotoActivity.class);
				// When state is "2" there is no add tile to subtract; otherwise the tile is
				// excluded. For example 3 photos plus the tile give selectedCount 3, so the picker
				// may return 6.
				if ("2".equals(state)) { //已确认 不减1
					selectedCount = pics.size();
				} else {// 有确认按钮的情况
					selectedCount = pics.size() - 1;
				}
				intent.putExtra("count", 9 - selectedCount);
				startActivityForResult(intent, 102);
				popupWindow.dismiss();
			}
		});

		// 拍照
		photographLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is created before the camera launches so that its path is known when
				// the result comes back.
				cameraFile = ImageFileUtils.createImageFile();
				startActivityForResult(CameraIntentUtils.getCameraIntent(cameraFile), 101);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照
		if (requestCode == 101 && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
			String imagePath = cameraFile.getAbsolutePath();
			PictureImageInfo info = new PictureImageInfo();
			info.ImagePath = imagePath;
			info.Type = 1;
			info.uri = Uri.fromFile(cameraFile);// 先把拍照的本地路径放进去
			// Only this one photo is uploaded; the resulting URLs arrive later in
			// onUploadFinished.
			localPics.clear();
			localPics.add(info);
			PictureUploader uploadPicUtils = new PictureUploader(context, localPics);
			uploadPicUtils.upload();

		}
		// 选择图片
		if (requestCode == 102 && data != null) {
			ArrayList<String> result = data.getStringArrayListExtra("paths");
			LogUtils.debug("paths", String.valueOf(result));

			if (result != null && result.size() > 0) {
				localPics.clear();
				for (String string : result) {
					PictureImageInfo info = new PictureImageInfo();
					info.ImagePath = string;
					info.Type = 2;
					info.uri = Uri.parse(string);// 先把从图库选择的本地路径放进去
					localPics.add(info);
				}

				PictureUploader uploadPicUtils = new PictureUploader(context, localPics);
				uploadPicUtils.upload();
			}
		}

	}

	/**
	 * 图片回调 ,是提交图片到服务器端的回调
	 */
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		// A null or empty result only shows a toast and leaves pics untouched.
		if (mNetPic == null || mNetPic.size() == 0) {
			ToastUtils.showToast(context, "上传失败!");
		} else {
			// URLs are joined with ";" so that loadPictures splits them back into separate
			// entries.
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else {
					result.append(";" + mNetPic.get(i).picurl);
				}
			}
			loadPictures(result.toString());
		}
	}

	/**
	 * 作废申请表Adapter
	 */
	private class PhotoGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Caps the grid at 9 cells; with 10 entries, the entry at index 9 is never shown.
			return pics.size() <= 9 ? pics.size() : 9;
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PhotoViewHolder holder;
			View view;
			// Reuses the view stored for this position, together with its holder, or inflates a
			// new one and caches it.
			if (viewCache.containsKey(position) && viewCache.get(position) != null) {
				view = viewCache.get(position);
				holder = (PhotoViewHolder) view.getTag();
			} else {
				holder = new PhotoViewHolder();
				view = LayoutInflater.from(CancellationCauseActivity.this).inflate(R.layout.contractdetail_gridview_item, null);
				holder.photo = (ImageView) view.findViewById(R.id.iv_photo);
				holder.deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
				view.setTag(holder);
				viewCache.put(position, view);
			}
			// Resets the cell to the placeholder before loading or showing the add icon.
			holder.photo.setImageResource(R.drawable.site_photobackground);
			final Pics pics = (Pics) getItem(position);

			// In read-only mode every cell loads a 100×100 resized image and shows no add tile.
			if (readOnly == true) {
				imageLoader.displayImage(StringUtils.getResizedImageUrl(pics.picurl, 100, 100, true), holder.photo);
			} else if (!CancellationCauseActivity.this.pics.isEmpty() && CancellationCauseActivity.this.pics != null) {
				// In editable mode the last position is drawn as the add tile with its delete icon
				// hidden.
				if (position == CancellationCauseActivity.this.pics.size() - 1) {// 状态添加多余，但不可删除
					holder.photo.destroyDrawingCache();
					holder.photo.setImageResource(R.drawable.add_evidence);
					holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.deleteButton.setVisibility(View.GONE);
				} else {
					holder.deleteButton.setVisibility(View.VISIBLE);
					imageLoader.displayImage(StringUtils.getResizedImageUrl(pics.picurl, 100, 100, true), holder.photo);
					// The listener captures this cell's position and removes the matching pics
					// entry when tapped.
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removePicture(position);// 移除
						}
					});
				}
			}
			return view;
		}

		private class PhotoViewHolder {
			private ImageView photo;
			private ImageView deleteButton;
		}
	}
}
