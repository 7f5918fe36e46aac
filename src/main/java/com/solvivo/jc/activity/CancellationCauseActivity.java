/*
 * Shows the reason and photos of a void request, and in edit mode lets the user change them and
 * submit again. onCreate picks edit or view mode from the user's role and the "state" extra, then
 * loadDetail fills the reason field and the photo grid from the server. In edit mode, the last
 * entry of picList is an empty Pics that acts as the "add" tile; item clicks, the adapter and the
 * album slot count all rely on that. Photos from the camera or the album come back through
 * onActivityResult and are handed to PictureUploader. The uploaded URLs arrive in onUploadFinished
 * and are appended through addPicsFromString. submitReason posts the reason with the photo URLs
 * joined by ";", and on success sets result 222 and finishes.
 */
package com.solvivo.jc.activity;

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

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.AbolishDetailInfo;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.Pics;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class CancellationCauseActivity extends BaseActivity implements PictureUploader.UploadCallback {
	private EditText reasonEdit;
	private MyGridView photoGrid;
	private Button confirmButton;
	private PhotoAdapter photoAdapter;
	private String abolishId; // 作废申请id
	/**
	 * State code from the intent; together with userRole it picks edit mode ("1" or "-1") or view
	 * mode ("2").
	 */
	private String state;
	private String decorationId;
	private String orderId;

	private View popupView;
	private PopupWindow popupWindow;
	private ImageView closeView;
	private LinearLayout albumLayout, cameraLayout;
	/**
	 * File the camera app writes into; its path is kept in the saved state so a recreated activity
	 * can still find the shot.
	 */
	private File cameraFile;

	private Dialog loadingDialog;
	/**
	 * Scratch list of indexes for addPicsFromString, cleared on each use.
	 */
	private List<Integer> removeIndexes = new ArrayList<Integer>();
	/**
	 * Backs the grid one entry per cell; in edit mode the last entry has an empty picurl and is
	 * drawn as the add tile.
	 */
	private List<Pics> picList = new ArrayList<Pics>();
	/**
	 * The batch handed to the next PictureUploader; it is cleared before each camera or album
	 * batch.
	 */
	private List<PictureImageInfo> localPictures = new ArrayList<PictureImageInfo>();

	/**
	 * True in view mode, where the grid has no add tile and no delete buttons.
	 */
	private boolean readOnly = false;
	/**
	 * Number of real photos, used to work out how many more the album may return.
	 */
	private int photoCount = 0;
	private String userRole = ""; // 用户角色

	/**
	 * 缓存返回的view,避免每次notifyDataSetChanged的时候都重新加载一次图片，只有在viewCache
	 * !containsKey(position)
	 * )的时候才重新加载，手动刷新View的时候，只需要viewCache.remove(postion)
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cancellationcause_layout);
		// Restores the pending camera file after recreation, so the result for request 101 can
		// still be read.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		setLeft1("返回");
		initViews();
		initPopup();
		// 提交...
		loadingDialog = ToastUtils2.createProgressDialog(mContext, "提交...");
		Intent intent = getIntent();
		state = intent.getStringExtra("state");
		abolishId = intent.getStringExtra("abolishid");
		decorationId = intent.getStringExtra("zhuangxiubaoid");
		orderId = intent.getStringExtra("orderid");
		// 用户角色,5对应"0"，其他对应"1"
		if (AgentApp.getInstance().getUserInfo2().knowcurrent == 5) {
			userRole = "0";
		} else {
			userRole = "1";
		}
		// Role "0" edits when state is "1" or "-1". Role "0" with state "2", or role "1" in any
		// state, only views. Any other pair leaves the title unset and readOnly at false.
		if ("0".equals(userRole) && "1".equals(state)) {
			setTitle("修改申请作废原因");
			readOnly = false;
			confirmButton.setVisibility(View.VISIBLE);
			reasonEdit.setEnabled(true);
			reasonEdit.setFocusable(true);
		} else if (("0".equals(userRole) && "2".equals(state)) || "1".equals(userRole)) {
			setTitle("查看申请作废原因");
			readOnly = true;
			confirmButton.setVisibility(View.GONE);
			reasonEdit.setEnabled(false);
			reasonEdit.setFocusable(false);
		}else if("0".equals(userRole)&&"-1".equals(state)){
			setTitle("修改申请作废原因");
			readOnly = false;
			confirmButton.setVisibility(View.VISIBLE);
			reasonEdit.setEnabled(true);
			reasonEdit.setFocusable(true);
		}
		// Listeners are set after the mode is chosen, and loadDetail runs last so the grid is
		// filled in the chosen mode.
		setListeners();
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
		boolean handled = false;
		// With the picker popup open, the back key only closes the popup and is not passed to
		// super, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initViews() {
		reasonEdit = (EditText) findViewById(R.id.tv_bohui);
		photoGrid = (MyGridView) findViewById(R.id.gv_photo);
		confirmButton = (Button) findViewById(R.id.btn_confirm);

		photoAdapter = new PhotoAdapter();
		photoGrid.setAdapter(photoAdapter);
	}

	private void setListeners() {
		photoGrid.setOnItemClickListener(itemClickListener);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty reason stops the submit with a toast; nothing is sent.
				if (StringUtils.isNullOrEmpty(reasonEdit.getText().toString())) {
					ToastUtils2.showToast(mContext, "请填写作废原因!");
					return;
				}
				submitReason();
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int size = picList.size();
			// In edit mode the last cell is the add tile and opens the picker. For example, two
			// photos plus the tile give size 3, so position 2 opens the popup.
			if (!readOnly && position == size - 1) {
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageName + "-合同照片", "点击", "添加");
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			} else {
				Intent intent = new Intent(CancellationCauseActivity.this, ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();
				// The preview list skips empty URLs, so the add tile is left out; since the tile
				// is last, the other positions still match the filtered list.
				for (int i = 0; i < size; i++) {
					if (!StringUtils.isNullOrEmpty(picList.get(i).picurl)) {
						urlList.add(picList.get(i).picurl);
					}
				}
				intent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
	};

	// 加载 作废详情
	private void loadDetail() {
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("AbolishIdId", abolishId);
		paris.put("OrderID", orderId);

		// onStart shows the loading state, and a failure shows a retry that calls loadDetail
		// again.
		mHttpApi.get(paramFactory("v4.4", true, "AbolishDetail", paris, true), new AjaxCallBack<String>() {

			public void onStart() {
				super.onStart();
				loadStart();
			};

			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty response body is ignored with no message.
				if (!StringUtils.isNullOrEmpty(t)) {
					AbolishDetailInfo bean = JsonParser.fromJson(t, AbolishDetailInfo.class);
					if ("1".equals(bean.issuccess)) {
						loadSuccess();
						reasonEdit.setText(bean.abolishdesc);
						// Role "1" with no images hides the grid. With no images,
						// addPicsFromString is never called, so in edit mode the add tile is appended here.
						if (StringUtils.isNullOrEmpty(bean.imagesurl) && "1".equals(userRole)) {
							photoGrid.setVisibility(View.GONE);
						} else if (!StringUtils.isNullOrEmpty(bean.imagesurl)){
							addPicsFromString(bean.imagesurl);
						} else if (!readOnly) {
							picList.add(new Pics());
							photoAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils2.showToast(mContext, bean.errormessage);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadDetail();
					}
				});
			}
		}, true);
	}

	private void submitReason(){
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("ZhuangXiuBaoId", decorationId);
		paris.put("OrderId", orderId);
		// An abolish id of zero or less is left out, so the request is sent without AbolishId.
		if (Integer.parseInt(abolishId)>0) {
			paris.put("AbolishId",abolishId);
		}
		paris.put("Desc", reasonEdit.getText().toString());//作废原因
		// The add tile has no URL, so only real photos are joined.
		String picUritoString = joinPicUrls(picList);
		paris.put("Images", picUritoString);//合同照片

		mHttpApi.post(paramFactory("v4.4", false, "AbolishSubmit", paris, true), new AjaxCallBack<String>() {

			public void onStart() {
				super.onStart();
				loadingDialog.show();
			};

			public void onSuccess(String t) {
				super.onSuccess(t);
				loadingDialog.dismiss();
				if (!StringUtils.isNullOrEmpty(t)) {
					AllResultInfo bean = JsonParser.fromJson(t, AllResultInfo.class);
					// A null bean, or an issuccess other than "0" or "1", closes the dialog with
					// no message.
					if(bean!=null&&"1".equals(bean.issuccess)){
						ToastUtils2.showToast(mContext, "您已重新提交，可通过查看装修保按钮查看处理结果！");
						Intent intent = new Intent();
						// Result code 222 is passed back to the calling activity as the signal of
						// a successful resubmit.
						setResult(222, intent);
						finish();
					}else if(bean!=null&&"0".equals(bean.issuccess)){
						ToastUtils2.showToast(mContext, bean.errormessage);
					}
				}else{
					ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadingDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
			}
		}, true);
	}

	private void addPicsFromString(String picStr) {
		String[] url = null;
		// ";" takes precedence over ",": "a;b,c" splits into "a" and "b,c". Empty pieces are
		// skipped, so "a;;b" adds two entries. A string with neither separator is added whole as
		// one entry.
		if (picStr.contains(";") || picStr.contains(",")) {
			if (picStr.contains(";")) {
				url = picStr.split(";");
			} else if (picStr.contains(",")) {
				url = picStr.split(",");
			}
			for (int i = 0; i < url.length; i++) {
				Pics pics = new Pics();
				if (!StringUtils.isNullOrEmpty(url[i])) {
					pics.picurl = url[i];
					picList.add(pics);
				}
			}
		} else {
			Pics pics = new Pics();
			pics.picurl = picStr;
			picList.add(pics);
		}
		// Drops entries with empty URLs, among them the earlier add tile, then appends a fresh
		// tile so it stays last after the new photos.
		if (!readOnly) {
			// 去掉空的占位项，再在末尾补一个“添加”项
			removeIndexes.clear();
			for (int j = 0; j < picList.size(); j++) {
				if (StringUtils.isNullOrEmpty(picList.get(j).picurl)) {
					removeIndexes.add(Integer.valueOf(j));
				}
			}
			for (int n : removeIndexes) {
				picList.remove(n);
			}

			picList.add(new Pics());
		}
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Joins non-empty URLs and strips the trailing ";". For example, ["a", "b", tile] gives "a;b;"
	 * and then "a;b". An empty list gives "".
	 */
	private String joinPicUrls(List<Pics> allPics) {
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

	private void removePic(int position) {
		// Grid positions are picList indexes, so this removes the photo shown in that cell.
		picList.remove(position);
		photoAdapter.notifyDataSetChanged();
	}

	private void initPopup() {
		popupView = LayoutInflater.from(CancellationCauseActivity.this).inflate(R.layout.change_sitephoto_select, null);
		// The picker popup fills the screen; its close icon, album row and camera row each dismiss
		// it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		closeView = (ImageView) popupView.findViewById(R.id.iv_site_select_close);
		albumLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_picture);
		cameraLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_photograph);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		albumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancellationCauseActivity.this, ShowPhotoActivity.class);
				// In state "2" every entry counts; otherwise the add tile is subtracted. For
				// example, three photos plus the tile give 9 - 3 = 6 more allowed from the album.
				if ("2".equals(state)) {
					photoCount = picList.size();
				} else {
					photoCount = picList.size() - 1;
				}
				intent.putExtra("count", (9 - photoCount));
				startActivityForResult(intent, 102);
				popupWindow.dismiss();
			}
		});
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new file is made for each shot and passed to the camera intent under request
				// 101.
				cameraFile = ImageFileUtils.createImageFile();
				startActivityForResult(CameraIntentUtils.getCameraIntent(cameraFile), 101);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			// The shot must be confirmed and the file must exist. An upload then runs
			// with exactly this one picture.
			if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
				String imagePath = cameraFile.getAbsolutePath();

				PictureImageInfo info = new PictureImageInfo();
				info.ImagePath = imagePath;
				info.Type = 1;
				info.uri = Uri.fromFile(cameraFile);

				// Only this one shot is uploaded, because the list is cleared before it is added;
				// Type is 1 for camera shots and 2 for album picks.
				localPictures.clear();
				localPictures.add(info);

				PictureUploader uploadPicUtils = new PictureUploader(mContext, localPictures);
				uploadPicUtils.upload();
			}
		}
		if (requestCode == 102) {
			// The album result is read from the "paths" extra whatever the resultCode is, and an
			// upload starts only when at least one path came back.
			if (data != null) {
				ArrayList<String> result = data.getStringArrayListExtra("paths");
				LogUtils.log("paths", String.valueOf(result));
				if (null != result && result.size() > 0) {
					localPictures.clear();
					for (String string : result) {
						PictureImageInfo info = new PictureImageInfo();
						info.ImagePath = string;
						info.Type = 2;
						info.uri = Uri.parse(string);
						localPictures.add(info);
					}
					PictureUploader uploadPicUtils = new PictureUploader(mContext, localPictures);
					uploadPicUtils.upload();
				}
			}
		}
	}

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		// Uploaded URLs are joined with ";", for example "u1;u2", and addPicsFromString splits
		// them again and appends them. A null or empty result only shows a failure toast.
		if (mNetPic != null && mNetPic.size() != 0) {
			StringBuffer result=new StringBuffer();
			for (int i=0;i<mNetPic.size();i++) {
				if (i==0) {
					result.append(mNetPic.get(i).picurl);
				}else{
					result.append(";"+mNetPic.get(i).picurl);
				}
			}
			addPicsFromString(result.toString());
		} else {
			ToastUtils2.showToast(mContext, "上传失败!");
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		public int getCount() {
			// The grid shows at most nine cells; entries past the ninth are not drawn.
			return picList.size() <= 9 ? picList.size() : 9;
		}

		public Object getItem(int position) {
			return picList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are cached by position and reused from viewCache instead of convertView, so a
			// loaded image is not fetched again on every notifyDataSetChanged.
			if (viewCache.containsKey(position) && viewCache.get(position) != null) {
				convertView = viewCache.get(position);
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CancellationCauseActivity.this).inflate(R.layout.contractdetail_gridview_item, null);
				holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
				viewCache.put(position, convertView);
			}
			// The placeholder is set first so a reused cell does not show the old image while the
			// new one loads.
			holder.photoView.setImageResource(R.drawable.site_photobackground);

			Pics pics = picList.get(position);
			// In view mode every entry is drawn as an image. In edit mode the last cell gets the
			// add icon with the delete button hidden, and other cells get their image and a delete
			// button that removes that index.
			if (readOnly) {
				ImageLoader2.getInstance().displayImage(mContext, pics.picurl, holder.photoView);
			} else {
				if (!picList.isEmpty() && picList != null) {
					if (position == picList.size() - 1) {
						holder.photoView.destroyDrawingCache();
						holder.photoView.setImageResource(R.drawable.add_evidence);
						holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.deleteView.setVisibility(View.GONE);
					} else {
						holder.deleteView.setVisibility(View.VISIBLE);
						ImageLoader2.getInstance().displayImage(mContext, pics.picurl, holder.photoView);
						holder.deleteView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removePic(position);
							}
						});
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView photoView;
			private ImageView deleteView;
		}
	}
}
