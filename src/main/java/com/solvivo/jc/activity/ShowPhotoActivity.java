/*
 * Lets the user pick up to a caller-given count of JPEG and PNG images from the device's media
 * store, or take a new photo, and returns the chosen paths under the "paths" extra with result
 * code 102. onCreate builds the folder popup, whose constructor starts a background scan grouping
 * images by parent folder name, then starts a second scan that fills photoPaths. Each scan posts a
 * message to the handler, which rebuilds the grid or folder list on the main thread. Choosing a
 * folder replaces photoPaths and reposts the grid message. Selections live in the static
 * selectedPaths list, and grid thumbnails are decoded only for visible cells.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ImageBean;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.widget.MyImageView;
import com.solvivo.jc.widget.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 显示照片界面
 *
 */
public class ShowPhotoActivity extends BaseActivity {
	private GridView gridView;
	// 实际用来显示图片的list
	private List<String> imagePaths = new ArrayList<String>();
	private PhotoGridAdapter gridAdapter;
	private TextView titleView, backView, okView;
	private LinearLayout selectLayout;
	private ImageView arrowView;
	private ImageDirAdapter dirAdapter;
	private DirPopupWindow dirPopup;
	private ListView dirListView;
	/**
	 * Last size reported by a measured grid image view, passed to the loader as the target size;
	 * stays (0,0) until some cell has been measured.
	 */
	private Point imageSize = new Point(0, 0);
	private static final int MSG_PHOTOS_LOADED = 1;
	private static final int MSG_FOLDERS_LOADED = 2;
	/**
	 * True until the first onScroll with visible items loads the first screen; set again when a
	 * folder is chosen so the rebuilt grid fills without a scroll.
	 */
	private boolean needLoad = true;
	/**
	 * Static, so it is shared by every instance; onCreate clears it so each launch starts empty.
	 * Its order is selection order, which is the order returned to the caller.
	 */
	public static List<String> selectedPaths = new ArrayList<String>();
	/**
	 * Written on the scan thread in ascending DATE_MODIFIED order and read by the handler on the
	 * main thread after MSG_PHOTOS_LOADED arrives.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	/**
	 * Folder name to image paths, written on the folder-scan thread and read on the main thread;
	 * the extra key "全部" maps to every path not containing "pic_cache".
	 */
	private ConcurrentHashMap<String, List<String>> groupMap = new ConcurrentHashMap<String, List<String>>();
	// 文件夹list数据
	private List<ImageBean> dirBeans = new ArrayList<ImageBean>();
	/**
	 * The scroll fields hold the last visible window for the idle-time load. maxCount comes from
	 * the "count" extra and defaults to 0, in which case no photo can be selected and every tap
	 * shows the limit toast.
	 */
	private int firstVisibleItem, visibleItemCount, maxCount;
	private ProgressDialog progressDialog;
	/**
	 * Target file for a camera capture; kept in the saved instance state so onActivityResult can
	 * still find it if the activity is recreated while the camera app runs.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto);
		// Cleared before initViews so the counter starts at 0/maxCount.
		selectedPaths.clear();
		maxCount = getIntent().getIntExtra("count", 0);
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}
		// The popup constructor clears groupMap and starts the folder scan. Its dismiss listener
		// touches arrowView, which initViews assigns, but it only runs after the popup has been
		// shown.
		dirPopup = new DirPopupWindow(this);
		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowView.setBackgroundResource(R.drawable.arrow_down);
			}
		});
		initViews();
		setListeners();
		// Runs after initViews because the handler fills gridView once the scan finishes.
		loadPhotos();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code used for the camera intent. The single new photo is returned as
		// a one-element list with code 102, the same shape the OK button produces.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String imagePath = ImageFileUtils.getImagePath(cameraFile);
			ArrayList<String> path = new ArrayList<String>();
			path.add(imagePath);
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", path);
			setResult(102, intent);
			finish();
		}
	}

	private void setListeners() {
		backView.setOnClickListener(this);
		okView.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
	}

	/**
	 * Built during activity construction on the main thread, so both scan threads' messages are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PHOTOS_LOADED:
				progressDialog.dismiss();
				imagePaths.clear();
				// The placeholder takes index 0 for the camera tile, so grid position p shows
				// imagePaths.get(p). The reverse copy puts newest first: photoPaths [a(old), b,
				// c(new)] becomes [camera, c, b, a].
				imagePaths.add("thefirstpicture");
				for (int i = photoPaths.size() - 1; i >= 0; i--) {
					imagePaths.add(photoPaths.get(i));
				}
				// A new adapter is created for each load, so its checkedStates map starts empty.
				gridAdapter = new PhotoGridAdapter(ShowPhotoActivity.this, imagePaths, gridView);
				gridView.setAdapter(gridAdapter);
				break;

			case MSG_FOLDERS_LOADED:
				// buildFolderList returns null when no folder has images; the list view then keeps
				// whatever adapter it had, or none.
				dirBeans = buildFolderList(groupMap);
				if (dirBeans != null) {
					dirAdapter = new ImageDirAdapter(mContext, dirBeans, dirListView);
					dirListView.setAdapter(dirAdapter);
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.ll_select:
			if (!dirPopup.isShowing()) {
				dirPopup.showAsDropDown(titleView, 0, 0);
				arrowView.setBackgroundResource(R.drawable.arrow_up);
			} else {
				dirPopup.dismiss();
			}
			break;
		case R.id.tv_ok:
			Intent intent = new Intent();
			// The cast holds because selectedPaths is created as an ArrayList; the shared static
			// list itself goes into the intent.
			intent.putStringArrayListExtra("paths", (ArrayList<String>) selectedPaths);
			setResult(102, intent);
			finish();
			break;

		default:
			break;
		}
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.child_grid);
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		okView = (TextView) findViewById(R.id.tv_ok);
		selectLayout = (LinearLayout) findViewById(R.id.ll_select);
		arrowView = (ImageView) findViewById(R.id.iv_arrow_down);
		okView.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
	}

	/**
	 * 利用ContentProvider扫描手机中的图片此方法在运行在子线程中
	 */
	private void loadPhotos() {
		// With no mounted storage no dialog is shown and no message is sent, so the grid stays
		// without an adapter.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils2.showToast(mContext, "暂无检测到相册文件");
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// Rows arrive in ascending DATE_MODIFIED order, which the handler relies on when
				// reversing to put newest first.
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					LogUtils.i("打印", "路径" + path);
					if (StringUtils.isEmpty(path))
						continue;
					if (!path.contains("pic_cache")) {
						photoPaths.add(path);
					}
				}
				mCursor.close();
				// Sent after the cursor is closed; by then photoPaths is complete and only the
				// main thread touches it until the next folder choice.
				handler.sendEmptyMessage(MSG_PHOTOS_LOADED);
			}
		}).start();
	}

	/**
	 * Adapter over the activity's imagePaths field, with position 0 as the camera tile. It also
	 * acts as the grid's scroll listener, so thumbnail loading follows scrolling. checkedStates
	 * records per position whether the cell is currently shown as selected, which decides what a
	 * tap does.
	 */
	public class PhotoGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private GridView gridView;
		private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>(); // 保存CheckBox状态

		protected LayoutInflater inflater;

		public PhotoGridAdapter(Context context, List<String> list, GridView mGridView) {
			gridView = mGridView;
			mGridView.setOnScrollListener(this);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final String path = imagePaths.get(position);
			final PhotoViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.showphoto_item, null);
				viewHolder = new PhotoViewHolder();
				viewHolder.imageView = (MyImageView) convertView.findViewById(R.id.iv_child);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PhotoViewHolder) convertView.getTag();
				// A recycled cell is reset to the default picture so it never briefly shows the
				// previous path's bitmap.
				viewHolder.imageView.setImageResource(R.drawable.default_pic);
			}
			if (position == 0) {
				viewHolder.imageView.setImageResource(R.drawable.camera);
				viewHolder.selectIcon.setVisibility(View.GONE);
				viewHolder.imageView.setTag(path);
			} else {
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
				viewHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_unselected);
				viewHolder.imageView.setColorFilter(null);
				// Reset to unselected here; the selectedPaths scan below sets it back to true if
				// this path was chosen.
				checkedStates.put(position, false);
				viewHolder.imageView.setTag(path);
				viewHolder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
					@Override
					public void onMeasure(int width, int height) {
						imageSize.set(width, height);
					}
				});
				// Only the cache is checked while binding; decoding is started from
				// loadVisibleImages when scrolling settles.
				final Bitmap bitmap = ImageLoader2.getInstance().getCachedBitmap(path);
				if (bitmap != null) {
					viewHolder.imageView.setImageBitmap(bitmap);
				} else {
					viewHolder.imageView.setImageResource(R.drawable.default_pic);
				}
			}
			// Selection is matched by path rather than position, so it survives cell recycling and
			// switching folders, which renumbers positions.
			if (selectedPaths != null) {
				for (int i = 0; i < selectedPaths.size(); i++) {
					if (selectedPaths.get(i).equals(imagePaths.get(position))) {
						LogUtils.d("----------selectlist", selectedPaths.toString());
						viewHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_selected);
						viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
						checkedStates.put(position, true);
					}
				}
			}
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == 0) {// 照相
						// If createImageFile returns null a toast is shown and the camera is not
						// launched.
						cameraFile = ImageFileUtils.createImageFile();
						if (cameraFile == null) {
							ToastUtils2.showToast(mContext, "sd卡不可用");
						} else {
							startActivityForResult(CameraIntentUtils.getCameraIntent(cameraFile), 101);
						}
					} else {
						// A selected cell is deselected: its overlay is removed and the matching
						// entry is removed from selectedPaths by index, updating the counter.
						if (checkedStates.containsKey(position) && checkedStates.get(position)) {
							viewHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_unselected);
							viewHolder.imageView.setColorFilter(null);
							checkedStates.put(position, false);
							if (selectedPaths != null) {
								for (int i = 0; i < selectedPaths.size(); i++) {
									if (selectedPaths.get(i).equals(imagePaths.get(position))) {
										if (selectedPaths.contains(imagePaths.get(position))) {
											selectedPaths.remove(i);
											okView.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
										}
									}
								}
							}
						} else {
							// A new selection is allowed only below the limit; with maxCount 3 and
							// three paths chosen, the fourth tap shows the limit toast and changes
							// nothing.
							if (selectedPaths.size() < maxCount) {
								viewHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_selected);
								viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
								checkedStates.put(position, true);
								if (!selectedPaths.contains(imagePaths.get(position))) {
									selectedPaths.add(imagePaths.get(position));
									okView.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
								}
							} else {
								ToastUtils2.showToast(mContext, "您最多只能选择" + maxCount + "张照片");
							}
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			ShowPhotoActivity.this.firstVisibleItem = firstVisibleItem;
			ShowPhotoActivity.this.visibleItemCount = visibleItemCount;

			// No idle event arrives before the user scrolls, so the first scroll callback with
			// visible items loads the first screen once.
			if (needLoad && visibleItemCount > 0) {
				loadVisibleImages(ShowPhotoActivity.this.firstVisibleItem, ShowPhotoActivity.this.visibleItemCount);
				needLoad = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Decoding resumes when scrolling stops and is halted while the grid is moving, so
			// work is not spent on cells that are passing by.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadVisibleImages(ShowPhotoActivity.this.firstVisibleItem, ShowPhotoActivity.this.visibleItemCount);
			} else {
				ImageLoader2.getInstance().stopLoading();
			}
		}

		public class PhotoViewHolder {
			public MyImageView imageView;
			public ImageView selectIcon;
			public CheckBox checkBox;
		}
	}

	/**
	 * Requests thumbnails for the visible window, skipping position 0. With firstVisibleItem 0 and
	 * visibleItemCount 12, positions 1 to 11 are requested with the current imageSize.
	 */
	private void loadVisibleImages(int firstVisibleItem, int visibleItemCount) {
		for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
			final String path = imagePaths.get(i);
			// 第一个为拍照按钮
			if (i != 0) {
				ImageLoader2.getInstance().loadImage(path, imageSize, new ImageLoader2.ImageLoadCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String path) {
						// The view is found by its path tag; if the cell was rebound to another
						// path meanwhile, no view matches and the bitmap is not shown.
						ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，按文件夹分组
	 */
	private void loadFolders() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils2.showToast(mContext, "暂无检测到相册文件");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// Flat list of every non-"pic_cache" path, stored under "全部" alongside the
				// per-folder groups.
				List<String> all = new ArrayList<String>();
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (StringUtils.isEmpty(path))
						continue;
					// 用于展示相册初始化界面
					if (!path.contains("pic_cache")) {
						all.add(path);
					}
					// 获取该图片的父路径名
					// getParentFile can return null for a path without a directory part, which
					// would throw on getName here.
					File parentfile = new File(path).getParentFile();
					// Only the last component of the parent directory is used, so folders with the
					// same name in different locations share one group.
					String dirName = parentfile.getName();
					if (!StringUtils.isEmpty(dirName)) {
						if (!groupMap.containsKey(dirName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							groupMap.put(dirName, chileList);
						} else {
							groupMap.get(dirName).add(path);
						}
					}
					// The same list object is put on every row, so after the loop "全部" holds all
					// collected paths; with no rows the key is never added.
					groupMap.put("全部", all);

				}
				// groupMap is already filled when the message is sent, so closing the cursor
				// afterwards does not affect the handler.
				handler.sendEmptyMessage(MSG_FOLDERS_LOADED);
				mCursor.close();
			}
		}).start();
	}

	/**
	 * 组装文件夹对象
	 */
	private List<ImageBean> buildFolderList(ConcurrentHashMap<String, List<String>> mGruopMap) {
		// Builds one ImageBean per non-empty group, with the count and the last path as cover,
		// which is the newest given the ascending scan order. Entries follow ConcurrentHashMap key
		// iteration, so folder order, including where "全部" appears, is not sorted. Returns null
		// for an empty map or when every group is empty.
		List<ImageBean> list = null;
		if (mGruopMap.size() == 0) {
			return null;
		} else {
			list = new ArrayList<ImageBean>();
			ImageBean mImageBean;
			List<String> value;
			Set<String> myMap = mGruopMap.keySet();
			Iterator<String> it = myMap.iterator();
			while (it.hasNext()) {
				String key = it.next();
				value = mGruopMap.get(key);
				mImageBean = new ImageBean();
				if (null != value && value.size() > 0) {
					mImageBean.setFolderName(key);
					mImageBean.setImageCounts(value.size());
					mImageBean.setTopImagePath(value.get(value.size() - 1));
					list.add(mImageBean);
				}
			}
			if (list.size() == 0)
				return null;
		}
		return list;
	}

	/**
	 * Adapter for the folder list in the popup, showing each folder's name, image count and cover
	 * thumbnail.
	 */
	public class ImageDirAdapter extends BaseAdapter {
		private List<ImageBean> folders;
		private ListView listView;
		protected LayoutInflater inflater;
		private Point size = new Point(0, 0);

		public ImageDirAdapter(Context context, List<ImageBean> list, ListView mListView) {
			folders = list;
			listView = mListView;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageBean mImageBean = folders.get(position);
			final String path = mImageBean.getTopImagePath();
			DirViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new DirViewHolder();
				convertView = inflater.inflate(R.layout.photodir_item, null);
				viewHolder.imageView = (MyImageView) convertView.findViewById(R.id.iv_dir);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				// The measure listener is attached only when a row is first inflated, and every
				// row writes to the same size point.
				viewHolder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

					@Override
					public void onMeasure(int width, int height) {
						size.set(width, height);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DirViewHolder) convertView.getTag();
				viewHolder.imageView.setImageResource(R.drawable.default_pic);
			}
			// Folders whose name contains "pic_cache" are hidden with GONE but still occupy a
			// position in the adapter.
			if (!mImageBean.getFolderName().contains("pic_cache")) {
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
				viewHolder.nameView.setText(mImageBean.getFolderName());
				viewHolder.countView.setText(Integer.toString(mImageBean.getImageCounts()));
				viewHolder.imageView.setTag(path);
			} else {
				viewHolder.itemLayout.setVisibility(View.GONE);
			}
			// A non-null return is shown at once; otherwise the default picture stays until the
			// callback finds the row's view by its path tag.
			Bitmap bitmap = ImageLoader2.getInstance().loadImage(path, size, new ImageLoader2.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String path) {
					ImageView mImageView = (ImageView) listView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				viewHolder.imageView.setImageBitmap(bitmap);
			} else {
				viewHolder.imageView.setImageResource(R.drawable.default_pic);
			}
			return convertView;
		}

		public class DirViewHolder {
			public MyImageView imageView;
			public TextView nameView;
			public TextView countView;
			public RelativeLayout itemLayout;
		}
	}

	/**
	 * Popup listing image folders. Construction clears groupMap and starts loadFolders, so each
	 * new popup rescans the media store.
	 */
	public class DirPopupWindow extends PopupWindow {
		public DirPopupWindow(Activity context) {
			super(context);
			groupMap.clear();
			final View view = LayoutInflater.from(mContext).inflate(R.layout.photodir, null);
			dirListView = (ListView) view.findViewById(R.id.lv_dir);
			dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageLoader2.getInstance().stopLoading();
					// position indexes dirBeans, the same list the folder adapter displays, and
					// its folder name is the groupMap key.
					List<String> child = groupMap.get(dirBeans.get(position).getFolderName());
					ImageBean mImageBean = dirBeans.get(position);
					photoPaths.clear();
					photoPaths.addAll(child);
					needLoad = true;
					// The 200 ms delay posts the same message as the first load, so the grid is
					// rebuilt from the folder's list with the camera tile prepended again.
					handler.sendEmptyMessageDelayed(MSG_PHOTOS_LOADED, 200);
					titleView.setText(mImageBean.getFolderName());
					dismiss();
					arrowView.setBackgroundResource(R.drawable.arrow_down);
				}
			});
			// Translucent dark background over the whole screen; the popup is focusable and spans
			// the full window.
			ColorDrawable cd = new ColorDrawable(0xb0000000);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setAnimationStyle(R.style.AnimSpinerInSearchProducts);
			setBackgroundDrawable(cd);

			setFocusable(true);
			loadFolders();
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An ACTION_UP below the list's bottom edge dismisses the popup; returning
					// true consumes every touch on the root view.
					int height = view.findViewById(R.id.lv_dir).getBottom();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y > height) {
							dismiss();
							arrowView.setBackgroundResource(R.drawable.arrow_down);
						}
					}
					return true;
				}
			});
		}
	}
}
