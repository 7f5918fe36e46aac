/*
 * Runs a form where the user writes a reason for cancelling a decoration guarantee, attaches up to
 * nine pictures, and submits both to the server. Pictures come from the camera or a gallery
 * picker, chosen in a full-screen popup. Each batch goes to PictureUploader, whose callback
 * appends the uploaded server pictures to netPictures. netPictures is the shared state behind the
 * grid adapter, the image viewer, the gallery limit and the submission, so every change to it is
 * followed by notifyDataSetChanged. The hasInput flag, kept by the text watcher, gates both
 * submitting and the discard confirmation on leaving.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.home.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 申请装修保作废
 */
public class ApplyZXBInvalidActivity extends BaseActivity implements
		OnClickListener, PictureUploader.UploadCallback {

	@ViewInject(id = R.id.tv_wordcount_tip)
	private TextView tipWordCount;
	@ViewInject(id = R.id.et_rejectreason)
	private EditText rejectReason;
	@ViewInject(id = R.id.gv_img_ar)
	private GridView imageGrid;
	@ViewInject(id = R.id.btn_commitaudit)
	private Button commitButton;
	/**
	 * Chooser popup built once in initPopupWindow; onBackPressed and the grid's add tile both use
	 * it, so initPopupWindow must run during onCreate before either can fire.
	 */
	private PopupWindow popupWindow;
	/**
	 * Holds only the latest batch of local picks handed to PictureUploader; it is cleared before
	 * each new batch, so earlier pictures live only in netPictures.
	 */
	private List<PictureImageInfo> pictureInfoList;
	/**
	 * Camera output file, created just before the camera is launched and read back in
	 * onActivityResult for request code 101.
	 */
	private File tempPhotoFile;
	private Dialog loadingDialog;
	private String decorationId;
	private String orderId;
	private ConfirmDialog confirmDialog;
	/**
	 * Pictures already uploaded, in display order; its size decides the add-tile position, the
	 * remaining gallery quota and the joined images parameter.
	 */
	private ArrayList<UploadSitePicture> netPictures = new ArrayList<UploadSitePicture>();
	private PictureGridAdapter picAdapter = null;
	/**
	 * True while the trimmed reason is non-blank; only reasonWatcher sets it.
	 */
	private boolean hasInput = false;
	/**
	 * Grid item views keyed by position; getView reuses these instead of the convertView it is
	 * given, so each position keeps the same view for the activity's lifetime.
	 */
	private HashMap<Integer, View> itemViewCache = new HashMap<Integer, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_layout_applyreject);
		setHeaderTitle("申请装修保作废");
		setLeft1("返回");
		showBackButton(true);
		initListeners();
		// Both ids come from the launching intent and are sent unchanged in the submit request; a
		// missing extra yields null.
		decorationId = getIntent().getStringExtra("ZhuangXiuBaoId");
		orderId = getIntent().getStringExtra("orderId");
		pictureInfoList = new ArrayList<PictureImageInfo>();
		// The adapter reads netPictures directly, so it can be created before any picture exists;
		// at first it shows a single add tile.
		picAdapter = new PictureGridAdapter(this);
		imageGrid.setAdapter(picAdapter);
		initPopupWindow();
	}

	// 剩余字数不超过50时将数字标红
	private void showWordCountTip(String text) {
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// The span starts after the six-character prefix 您还可以输入 and stops before the trailing 字,
		// so only the number turns red; for 30 the text has 9 characters and the span covers
		// indices 6 to 8, which is "30".
		spanString.setSpan(span, 6, text.length() - 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tipWordCount.setText(spanString);
	}

	/**
	 * 点击物理返回键
	 */
	public void onBackPressed() {
		// With the chooser popup open, back only closes the popup.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		// Only a non-blank reason triggers the discard prompt; an empty form closes at once.
		if (hasInput) {
			handleBackOrExit();
		} else {
			super.onBackPressed();
		}
	}

	// 初始化各种监听
	private void initListeners() {
		commitButton.setOnClickListener(this);
		imageGrid.setOnItemClickListener(itemClickListener);
		// Lets the multi-line reason box scroll inside a scrolling parent. The parent is told not
		// to intercept touches until the finger lifts, and returning false keeps the EditText's
		// own touch handling.
		rejectReason.setOnTouchListener(new OnTouchListener() {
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
		rejectReason.addTextChangedListener(reasonWatcher);
		// The header back button goes through the same discard check as the hardware back key,
		// without the popup check that onBackPressed does first.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackOrExit();
			}
		});
	}

	/**
	 * With text entered, shows a confirmation whose left button closes the activity and whose
	 * right button only dismisses the dialog; without text it finishes immediately.
	 */
	private void handleBackOrExit() {
		if (hasInput) {
			confirmDialog = new ConfirmDialog(mContext, "", "放弃作废申请？", -1, "确定",
					"取消", new ConfirmDialog.ConfirmDialogListener() {

						@Override
						public void rightClick() {
							confirmDialog.dismiss();
						}

						@Override
						public void leftClick(String content) {
							confirmDialog.dismiss();
							finish();
						}
					});
			confirmDialog.show();
		} else {
			finish();
		}
	}

	private void initPopupWindow() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ImageView iv_site_select_close = (ImageView) popView
				.findViewById(R.id.iv_site_select_close);
		LinearLayout ll_site_picture = (LinearLayout) popView
				.findViewById(R.id.ll_site_picture);
		LinearLayout ll_site_photograph = (LinearLayout) popView
				.findViewById(R.id.ll_site_photograph);

		iv_site_select_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ll_site_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyZXBInvalidActivity.this,
						ShowPhotoActivity.class);
				// The gallery picker is told how many more pictures fit under the nine-picture
				// cap; with 4 uploaded it may return up to 5.
				int count = 9 - netPictures.size();
				intent.putExtra("count", count);
				startActivityForResult(intent, 102);
				popupWindow.dismiss();
			}
		});
		ll_site_photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is created before the camera starts so its path can go into the camera
				// intent; onActivityResult later checks that it exists.
				tempPhotoFile = ImageFileUtils.createImageFile();
				startActivityForResult(IntentUtils2.getCameraIntent(tempPhotoFile),
						101);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commitaudit:
			// Submitting needs a non-blank reason; pictures alone are not enough.
			if (!hasInput) {
				ToastUtils.showToast(this, "为了更好的解决问题，请您填写问题描述");
			} else {
				submitAbolition();
			}
			break;
		}
	}

	/**
	 * 获取拍照或相册选图的返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results need RESULT_OK and an existing temp file; the photo is marked Type 1 and
		// uploaded on its own.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			if (tempPhotoFile != null && tempPhotoFile.exists()) {
				String ImagePath = tempPhotoFile.getAbsolutePath();
				PictureImageInfo image = new PictureImageInfo();
				image.ImagePath = ImagePath;
				image.Type = 1;
				image.uri = Uri.fromFile(tempPhotoFile);
				pictureInfoList.clear();
				pictureInfoList.add(image);
				PictureUploader uploadPicUtils = new PictureUploader(mContext,
						pictureInfoList);
				uploadPicUtils.upload();
			} else {
				ToastUtils.showToast(mContext, "tempFile bu");
			}
		}
		// Gallery results are accepted whenever data is present, whatever the resultCode; each
		// returned path becomes a Type 2 entry, and the batch is uploaded together.
		if (requestCode == 102 && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			LogUtils.debug("paths", String.valueOf(paths));
			if (paths != null && paths.size() > 0) {
				pictureInfoList.clear();
				for (String string : paths) {
					PictureImageInfo image = new PictureImageInfo();
					image.ImagePath = string;
					image.Type = 2;
					image.uri = Uri.parse(string);
					pictureInfoList.add(image);
				}
				PictureUploader uploadPicUtils = new PictureUploader(mContext,
						pictureInfoList);
				uploadPicUtils.upload();
			}
		}
	}

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// A null or empty upload result leaves netPictures and the grid untouched.
		if (mNetPic == null || mNetPic.size() == 0) {
			ToastUtils.showToast(mContext, "网络连接异常，请稍后重试");
			return;
		}
		// New pictures are appended after existing ones, so earlier uploads keep their grid
		// positions.
		for (UploadSitePicture uploadSitePicture : mNetPic) {
			netPictures.add(uploadSitePicture);
		}
		picAdapter.notifyDataSetChanged();
	}

	// 图片点击事件
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int size = netPictures.size();
			// A position equal to the picture count is the add tile; with 9 pictures the grid has
			// no such cell, so every tap opens the viewer.
			if (position == size) {
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
						+ "-申请作废", "点击", "添加");
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			} else {
				Intent intent = new Intent(ApplyZXBInvalidActivity.this,
						ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();
				// The viewer gets every uploaded URL plus the tapped index, so it can page through
				// all of them starting at that picture.
				for (int i = 0; i < size; i++) {
					urlList.add(netPictures.get(i).picurl);
				}
				intent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
	};
	/**
	 * 作废字数限制
	 */
	private TextWatcher reasonWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Both the blank check and the count use trimmed text, so leading and trailing spaces
			// count neither toward hasInput nor toward the 500-character budget.
			if (StringUtils.isNullOrEmpty(s.toString().trim())) {
				hasInput = false;
				tipWordCount.setText("您还可以输入500字");
			} else {
				hasInput = true;
				int wordCount = s.toString().trim().length();
				int canInput = 500 - wordCount;
				// Example: 460 trimmed characters leave 40, which is at most 50, so the number
				// shows in red; 400 characters leave 100 and show in plain text.
				if (canInput <= 50) {
					showWordCountTip("您还可以输入" + String.valueOf(canInput) + "字");
				} else {
					tipWordCount.setText("您还可以输入"
							+ String.valueOf(canInput) + "字");
				}
			}
		}
	};

	/**
	 * 提交作废
	 */
	private void submitAbolition() {
		loadingDialog = ToastUtils.showLoadingDialog(mContext, "正在提交...");
		HashMap<String, String> map = new HashMap<String, String>();
		// Request parameters are the two ids, the untrimmed reason as Desc and, when pictures
		// exist, their URLs joined by semicolons as images.
		map.put("zhuangxiubaoid", decorationId);
		map.put("orderid", orderId);
		String content = rejectReason.getText().toString();
		if (StringUtils.isNullOrEmpty(content)) {
			content = "";
		}
		map.put("Desc", content);
		// joinPictureUrls is only called with a non-empty list, because it strips the last
		// character of the joined string.
		if (netPictures.size() != 0) {
			String picUris = joinPictureUrls(netPictures);
			if (!StringUtils.isNullOrEmpty(picUris)) {
				map.put("images", picUris);
			}
		}
		// A response whose issuccess is "1" counts as success: a confirmation toast shows and the
		// activity finishes. Otherwise the server's errormessage, or a network message when
		// parsing gave null, is shown and the form stays open for another try.
		httpClient.get(buildRequestUrl("4.4.0", false, "AbolishSubmit", map, true),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (StringUtils.isNullOrEmpty(t)) {
							loadingDialog.dismiss();
							ToastUtils.showToast(mContext, "网络异常，请稍后重试");
						} else {
							RequestResult result = JsonParser.fromJson(t,
									RequestResult.class);
							if (result != null
									&& "1".equals(result.issuccess)) {
								ToastUtils.showToast(mContext,
										"您的申请已成功提交，可通过查看装修保按钮查看处理结果！");
								loadingDialog.dismiss();
								finish();
							} else {
								loadingDialog.dismiss();
								ToastUtils.showToast(mContext, result != null
										? result.errormessage : "网络异常，请稍后重试");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "提交失败，请再次尝试！");
					}
				}, true);
	}

	/**
	 * 拼接图片网址，多个图片用分号隔开
	 */
	private String joinPictureUrls(List<UploadSitePicture> allPics) {
		String allUrls = "";
		for (int i = 0; i < allPics.size(); i++) {
			allUrls += allPics.get(i).picurl + ";";
		}
		// Each URL is followed by a semicolon and the final one is cut off here; for URLs a and b
		// the loop builds "a;b;" and the result is "a;b".
		allUrls = allUrls.substring(0, allUrls.length() - 1);
		return allUrls;
	}

	/**
	 * 图片加载
	 */
	private class PictureGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		class ViewHolder {
			private ImageView thumbView;
			private ImageView deleteView;
		}

		public PictureGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Fewer than nine pictures add one trailing add tile, so 3 pictures give 4 cells; at
			// nine the grid shows exactly the nine pictures.
			return netPictures.size() < 9 ? netPictures.size() + 1 : 9;
		}

		@Override
		public Object getItem(int position) {
			// Only valid for picture positions; the add tile's position equals the list size.
			return netPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are cached by position, so each position inflates its layout only the first
			// time it is drawn.
			if (itemViewCache.containsKey(position)
					&& itemViewCache.get(position) != null) {
				convertView = itemViewCache.get(position);
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.issuecommit_image_item,
						null);
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.iv_issuedetails_picture);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.iv_issuedetails_picture_delete);

				convertView.setTag(holder);
				itemViewCache.put(position, convertView);
			}
			holder.thumbView.setScaleType(ScaleType.FIT_XY);
			if (netPictures.isEmpty() || netPictures == null) {
				holder.thumbView.destroyDrawingCache();
				holder.thumbView.setImageResource(R.drawable.add_evidence);
				holder.deleteView.setVisibility(View.GONE);
			} else {
				// The cell just past the last picture is the add tile, drawn with the add icon and
				// no delete button.
				if (position == netPictures.size()) {
					holder.thumbView.destroyDrawingCache();
					holder.thumbView.setImageResource(R.drawable.add_evidence);
					holder.deleteView.setVisibility(View.GONE);
				} else {
					holder.thumbView.destroyDrawingCache();
					UploadSitePicture info = netPictures.get(position);
					holder.deleteView.setVisibility(View.VISIBLE);
					// Thumbnails request a 100 by 100 version of the picture URL before
					// ImageLoader loads it into the cell.
					String url = StringUtils.getImageUrl(
							info.picurl, 100, 100,
							true);

					ImageLoader.getInstance().displayImage(
							url,
							holder.thumbView);
				}
			}
			// The listener captures this call's position; removing a picture shifts later pictures
			// down one slot, and the refresh rebinds every cell to its new picture.
			holder.deleteView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							netPictures.remove(position);
							picAdapter.notifyDataSetChanged();
						}
					});
			return convertView;
		}
	}
}
