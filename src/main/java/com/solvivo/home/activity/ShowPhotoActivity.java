/*
 * Lets the user pick up to a caller-given number of local JPEG or PNG images from the media store,
 * or take a new photo, and returns the chosen paths in a "paths" string-list extra with result
 * code 102. Two worker threads query MediaStore: one fills allPaths for the grid, and the other
 * groups paths by parent folder name into groupMap for the folder popup. Each thread then messages
 * the main-thread handler, which builds the matching adapter. The grid shows a camera tile first
 * and then images, most recently modified first, with thumbnails fetched through ImageLoader2 only
 * for the visible cells. Choosing a folder in the popup replaces allPaths and rebuilds the grid,
 * and the selection lives in the static selectedPaths list.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ImageBean;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.ImageLoader2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.widget.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 从本地选择照片 */
public class ShowPhotoActivity extends BaseActivity {
	private static final int MSG_LOAD_PHOTOS = 1;
	private static final int MSG_LOAD_FOLDERS = 2;
	private GridView gridView;
	private TextView backView;
	private TextView titleView;
	private TextView okView;
	private LinearLayout selectLayout;
	private ImageView arrowView;

	/**
	 * Updated by each grid thumbnail's measure callback and passed to every ImageLoader2 request,
	 * so loads use the last measured cell size, or (0, 0) before any measure.
	 */
	private Point thumbnailSize = new Point(0, 0);// 缓存图片的宽高

	/** 是否是首次加载图片 */
	private boolean firstLoad = true;
	/**
	 * Static, so it outlives one activity instance, which is why onCreate clears it. Selection is
	 * matched by path string, not by grid position.
	 */
	public static List<String> selectedPaths = new ArrayList<String>();// 选中图片的路径列表
	private List<String> imagePaths = new ArrayList<String>();// 图片路径列表
	private List<String> allPaths = new ArrayList<String>(); // 所有图片
	private ProgressDialog progressDialog; // 加载图片加载框
	private File cameraFile; //照相图片

	/**
	 * Last visible window reported by onScroll, kept so that onScrollStateChanged can load
	 * thumbnails for it once scrolling stops.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	/**
	 * Comes from the "count" extra and defaults to 0, in which case every tap on an image only
	 * shows the limit toast.
	 */
	private int maxCount;// 可选择图片的最大张数

	//文件夹列表
	private ListView folderListView; // 展示文件夹列表的ListView
	private FolderPopupWindow folderPopup; // 弹出框
	/**
	 * Written by the loadFolders worker thread and read on the main thread by the handler and the
	 * popup's item click. Keys are parent folder names plus "全部".
	 */
	private ConcurrentHashMap<String, List<String>> groupMap = new ConcurrentHashMap<String, List<String>>();
	private List<ImageBean> folderList = new ArrayList<ImageBean>(); // 文件夹列表集合
	private FolderAdapter folderAdapter;// 文件夹适配器
	private PhotoGridAdapter gridAdapter;//照片GridView适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto);
		
		// Clears picks left over from an earlier use of this screen.
		selectedPaths.clear();
		maxCount = getIntent().getIntExtra("count", 0);
		if (savedInstanceState != null) {
			// Restores the pending camera output file in case the activity was recreated while the
			// camera app was open.
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}

		// Built before initViews. Its constructor clears groupMap and already starts loadFolders,
		// so folder loading runs alongside loadPhotos.
		folderPopup = new FolderPopupWindow(this);//文件夹列表弹出框
		folderPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowView.setBackgroundResource(R.drawable.arrow_down);
			}
		});

		initViews();
		bindClickListeners();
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

		// A camera result skips the grid selection and maxCount: it returns just the captured
		// file's path, with the same extra and result code as the OK button.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {//拍照
			String imagePath = ImageFileUtils.getImagePath(cameraFile);
			ArrayList<String> path = new ArrayList<String>();
			path.add(imagePath);
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", path);
			setResult(102, intent);
			finish();
		}
	}

	private void bindClickListeners() {
		backView.setOnClickListener(this);
		okView.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.child_grid);
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		okView = (TextView) findViewById(R.id.tv_ok);
		selectLayout = (LinearLayout) findViewById(R.id.ll_select);
		arrowView = (ImageView) findViewById(R.id.iv_arrow_down);

		// Label reads picked/limit, for example 确定(0/9) when count is 9.
		okView.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
	}

	/** 读取所有图片路径 */
	private void loadPhotos() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(mContext, "暂无检测到相册文件");
			return;
		} else {
			// Dismissed by the handler when MSG_LOAD_PHOTOS arrives.
			progressDialog = ProgressDialog.show(this, null, "正在加载...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ShowPhotoActivity.this.getContentResolver();
					// The sort clause has no direction, so SQL sorts ascending and the oldest
					// modified image comes first. The handler reverses this order.
					Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						LogUtils.info("打印", "路径" + path);
						if (StringUtils.isNullOrEmpty(path))
							continue;
						// Paths containing pic_cache are left out of the grid list.
						if(!path.contains("pic_cache"))
							allPaths.add(path);
					}
					mCursor.close();
					// allPaths is filled off the main thread; the handler reads it only after this
					// message.
					handler.sendEmptyMessage(MSG_LOAD_PHOTOS);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_select:
			if (!folderPopup.isShowing()) {
				folderPopup.showAsDropDown(titleView, 0, 0);
				arrowView.setBackgroundResource(R.drawable.arrow_up);
			} else {
				folderPopup.dismiss();
			}
			break;
		case R.id.tv_ok:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", (ArrayList<String>) selectedPaths);
			setResult(102, intent);
			finish();
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_PHOTOS:
				// Rebuilds the grid data. For example, allPaths [a(old), b, c(new)] becomes
				// [thefirstpicture, c, b, a].
				progressDialog.dismiss();
				imagePaths.clear();
				// Placeholder at position 0. The adapter draws it as the camera tile, and
				// thumbnail loading skips it.
				imagePaths.add("thefirstpicture");
				for (int i = allPaths.size() - 1; i >= 0; i--) {
					imagePaths.add(allPaths.get(i));
				}

				gridAdapter = new PhotoGridAdapter(ShowPhotoActivity.this, imagePaths, gridView);
				gridView.setAdapter(gridAdapter);
				break;
			case MSG_LOAD_FOLDERS:
				// A null result, meaning there are no non-empty groups, leaves the folder list
				// without an adapter.
				folderList = buildFolderList(groupMap);
				if (folderList != null) {
					folderAdapter = new FolderAdapter(mContext, folderList, folderListView);
					folderListView.setAdapter(folderAdapter);
				}
				break;
			}
		};
	};

	/** 加载当前可见Item的缩略图 */
	private void loadVisibleThumbnails(int firstVisibleItem, int visibleItemCount) {
		// Covers the positions onScroll reported. For example, first=4 and count=12 loads
		// positions 4 to 15.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			final String path = imagePaths.get(i);
			if (i != 0) {
				ImageLoader2.getInstance().loadImage(path, thumbnailSize, new ImageLoader2.ImageLoadCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String path) {
						// Finds the cell by its path tag when the bitmap arrives. A null means the
						// cell has scrolled away or was reused for another path.
						ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	/** 加载文件夹 */
	private void loadFolders() {

		// 判断SdCard是否存在
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(mContext, "暂无检测到相册文件");
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ShowPhotoActivity.this.getContentResolver();
					Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
					List<String> all=new ArrayList<String>();
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						if (StringUtils.isNullOrEmpty(path))
							continue;
						if(!path.contains("pic_cache")){
							all.add(path);
						}
						// Groups every path by its parent directory name. Unlike the all list,
						// paths containing pic_cache are still grouped under their folder here.
						String parentName = new File(path).getParentFile().getName(); // 获取图片路径的上一级路径的文件名
						if (!StringUtils.isNullOrEmpty(parentName)) {
							// 根据父路径名将图片放入到groupMap中
							if (!groupMap.containsKey(parentName)) {
								List<String> chileList = new ArrayList<String>();
								chileList.add(path);
								groupMap.put(parentName, chileList);
							} else {
								groupMap.get(parentName).add(path);
							}
						}
						// Maps the "全部" entry to the list of all non-pic_cache paths. The same
						// list object is put again on every row.
						groupMap.put("全部",all);
					}
					handler.sendEmptyMessage(MSG_LOAD_FOLDERS);
					mCursor.close();
				}
			}).start();
		}
	}

	/**
	 * 配置文件夹列表
	 */
	private List<ImageBean> buildFolderList(ConcurrentHashMap<String, List<String>> mGruopMap) {
		// Returns null when groupMap is empty or no group has any paths.
		if (mGruopMap.size() == 0)
			return null;
		List<ImageBean> list = new ArrayList<ImageBean>();
		// 遍历所有所有的键值
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			List<String> value = mGruopMap.get(entry.getKey());
			ImageBean mImageBean = new ImageBean();
			if (value != null && value.size() > 0) {
				mImageBean.setFolderName(entry.getKey());
				mImageBean.setImageCounts(value.size());
				// Given the ascending date sort, the last path in a group is its most recently
				// modified image.
				mImageBean.setTopImagePath(value.get(value.size() - 1)); // 默认选取图片集合的最后一张图片的作为缩略图
				list.add(mImageBean);
			}
		}
		if (list.size() == 0)
			return null;
		return list;
	}

	/** 文件夹列表适配器 */
	public class FolderAdapter extends BaseAdapter {

		private List<ImageBean> folders;
		protected LayoutInflater inflater;
		/**
		 * Separate from the activity's thumbnailSize. It is set from the folder thumbnail's
		 * measure callback.
		 */
		private Point thumbnailSize = new Point(0, 0);// 缓存图片的宽高
		private ListView listView;

		public FolderAdapter(Context context, List<ImageBean> list, ListView mListView) {
			this.folders = list;
			this.listView = mListView;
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
			String path = mImageBean.getTopImagePath();

			FolderViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new FolderViewHolder();
				convertView = inflater.inflate(R.layout.photodir_item, null);
				viewHolder.thumbnail = (MyImageView) convertView.findViewById(R.id.iv_dir);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
				viewHolder.itemLayout=(RelativeLayout) convertView.findViewById(R.id.rl_item);
				viewHolder.thumbnail.setOnMeasureListener(new MyImageView.OnMeasureListener() {
					@Override
					public void onMeasure(int w, int h) {
						thumbnailSize.set(w, h);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FolderViewHolder) convertView.getTag();
				// Resets a reused row's thumbnail so the previous folder's bitmap is not shown
				// while the new one loads.
				viewHolder.thumbnail.setImageResource(R.drawable.pictures_no);
			}
			// Folders whose name contains pic_cache are collapsed with GONE, but their thumbnail
			// is still requested below.
			if(!mImageBean.getFolderName().contains("pic_cache")){
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
				viewHolder.nameView.setText(mImageBean.getFolderName());
				viewHolder.countView.setText(Integer.toString(mImageBean.getImageCounts()));
				viewHolder.thumbnail.setTag(path);
			}else{
				viewHolder.itemLayout.setVisibility(View.GONE);
			}
			
			// Shows a returned bitmap at once. Otherwise the placeholder stays until the callback
			// finds the row by its path tag.
			Bitmap bitmap = ImageLoader2.getInstance().loadImage(path, thumbnailSize, new ImageLoader2.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String path) {
					ImageView mImageView = (ImageView) listView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				viewHolder.thumbnail.setImageBitmap(bitmap);
			} else {
				viewHolder.thumbnail.setImageResource(R.drawable.pictures_no);
			}

			return convertView;
		}

		public class FolderViewHolder {
			public MyImageView thumbnail;
			public TextView nameView;
			public TextView countView;
			public RelativeLayout itemLayout;
		}

	}

	/** 文件夹列表弹出框设置 */
	public class FolderPopupWindow extends PopupWindow {

		public FolderPopupWindow(Activity context) {
			super(context);
			// Empties groupMap before loadFolders refills it, so paths from an earlier fill are
			// not appended twice.
			groupMap.clear();//先清空
			View view = LayoutInflater.from(mContext).inflate(R.layout.photodir, null);
			folderListView = (ListView) view.findViewById(R.id.lv_dir);
			folderListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stops pending thumbnail loads for the folder being left.
					ImageLoader2.getInstance().stopLoading();
					List<String> child = groupMap.get(folderList.get(position).getFolderName());
					ImageBean mImageBean = folderList.get(position);
					allPaths.clear();
					// Replaces the grid source with the chosen folder's paths; the handler then
					// reverses them and adds the camera tile.
					allPaths.addAll(child);
					// Re-arms onScroll so the new grid loads its first visible thumbnails without
					// needing a scroll.
					firstLoad = true;
					handler.sendEmptyMessageDelayed(MSG_LOAD_PHOTOS, 200);
					titleView.setText(mImageBean.getFolderName());
					dismiss();
					arrowView.setBackgroundResource(R.drawable.arrow_down);
				}
			});
			
			ColorDrawable backgroundDrawable= new ColorDrawable(0xb0000000);

			setContentView(view);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setAnimationStyle(R.style.AnimSpinerInSearchProducts);
			setBackgroundDrawable(backgroundDrawable);
			setFocusable(true);


			loadFolders();
			
			// 点击列表下方的空白区域时关闭弹出框
			view.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// A release below the list's bottom edge counts as a tap on the empty area and
					// closes the popup.
					int height = view.findViewById(R.id.lv_dir).getBottom();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y>height){
							 dismiss();
							 arrowView.setBackgroundResource(R.drawable.arrow_down);
						}
					}
					// Consumes every touch on the popup's root view.
					return true;
				}
			});
			
		}
	}

	/**文件夹的照片GridView适配器*/
	public class PhotoGridAdapter extends BaseAdapter implements OnScrollListener {
		protected LayoutInflater inflater;
		private GridView gridView;
		/**
		 * Position to checked flag for the current grid. getView rewrites it from selectedPaths
		 * and clicks toggle it.
		 */
		private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

		public PhotoGridAdapter(Context context, List<String> paths, GridView gridView) {
			this.gridView = gridView;
			// Registering here makes each new adapter the grid's scroll listener.
			gridView.setOnScrollListener(this);// 注册对gridView滑动监听
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's imagePaths directly, so any change to that list changes what
			// the grid shows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String path = imagePaths.get(position);
			PhotoViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.showphoto_item, null);
				viewHolder = new PhotoViewHolder();
				viewHolder.thumbnail = (MyImageView) convertView.findViewById(R.id.iv_child);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PhotoViewHolder) convertView.getTag();
				// Reused cells start from the placeholder so they don't show a stale thumbnail.
				viewHolder.thumbnail.setImageResource(R.drawable.pictures_no);
			}
			// Position 0 is the camera tile, with no selection icon.
			if (position == 0) {
				viewHolder.thumbnail.setImageResource(R.drawable.camera);
				viewHolder.selectIcon.setVisibility(View.GONE);
				viewHolder.thumbnail.setTag(path);
			}else{
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
				viewHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_unselected);
				viewHolder.thumbnail.setColorFilter(null);
				// Marked unchecked first; the loop below sets true if the path is in
				// selectedPaths.
				checkedStates.put(position, false);
				viewHolder.thumbnail.setTag(path);
				viewHolder.thumbnail.setOnMeasureListener(new MyImageView.OnMeasureListener() {
					@Override
					public void onMeasure(int w, int h) {
						thumbnailSize.set(w, h);
					}
				});
				
				// Uses only an already cached bitmap here. Loading from disk happens in
				// loadVisibleThumbnails when the grid scrolls or goes idle.
				Bitmap bitmap = ImageLoader2.getInstance().getCachedBitmap(path);
				if (bitmap != null) {
					viewHolder.thumbnail.setImageBitmap(bitmap);
				} else {
					viewHolder.thumbnail.setImageResource(R.drawable.pictures_no);
				}
				
			}

			if(selectedPaths!=null){
				for (int i = 0; i < selectedPaths.size(); i++) {
					if(selectedPaths.get(i).equals(imagePaths.get(position))){
						LogUtils.debug("----------selectlist", selectedPaths.toString());
						viewHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_selected);
						viewHolder.thumbnail.setColorFilter(Color.parseColor("#77000000"));
						checkedStates.put(position, true);
					}
				}
			}
			
			
			final PhotoViewHolder clickHolder=viewHolder;
			clickHolder.thumbnail.setOnClickListener(new OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	if (position == 0) {
						// createImageFile returns null when no file can be made, and the user is
						// then told the SD card is unavailable.
						cameraFile = ImageFileUtils.createImageFile();
						if (cameraFile == null) {
							ToastUtils.showToast(mContext, "sd卡不可用");
							return;
						}
						// The result comes back with request code 101 in onActivityResult.
						startActivityForResult(CameraIntentUtils.getCameraIntent(cameraFile), 101);
					}else{
						// A cell counts as checked only if it has an entry set to true. Tapping a
						// checked cell unchecks it and removes the path from selectedPaths.
						if (checkedStates.containsKey(position)&&checkedStates.get(position)) {
							clickHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_unselected);
							clickHolder.thumbnail.setColorFilter(null);
							checkedStates.put(position, false);
							
							if(selectedPaths!=null){
								for (int i = 0; i < selectedPaths.size(); i++) {
									if(selectedPaths.get(i).equals(imagePaths.get(position))){
										if(selectedPaths.contains(imagePaths.get(position))){
											selectedPaths.remove(i);
											okView.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
										}
									}
								}
							}
							
							
						}else{
							// Adds only while below the limit. For example, with maxCount 3 and 3
							// picked, a fourth tap shows the toast and changes nothing.
							if (selectedPaths.size() < maxCount) {
								clickHolder.selectIcon.setImageResource(R.drawable.pictures_select_icon_selected);
								clickHolder.thumbnail.setColorFilter(Color.parseColor("#77000000"));
								checkedStates.put(position, true);
								if(!selectedPaths.contains(imagePaths.get(position))){
									selectedPaths.add(imagePaths.get(position));
									okView.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
								}
							}else{
								ToastUtils.showToast(mContext, "您最多只能选择"+maxCount+"张照片");
							}
						}
					}
                }  
            });
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int first, int count, int total) {
			firstVisibleItem = first;
			visibleItemCount = count;
			// 只有当前第一次加载时才去调用加载缓存
			if (firstLoad && count > 0) {
				loadVisibleThumbnails(firstVisibleItem, visibleItemCount);
				firstLoad = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads thumbnails only when the grid is idle, and halts loading while it moves, so
			// frames passed in a fling are not decoded.
			if (scrollState == SCROLL_STATE_IDLE)
				loadVisibleThumbnails(firstVisibleItem, visibleItemCount);
			else
				ImageLoader2.getInstance().stopLoading();
		}	

		public class PhotoViewHolder {
			public MyImageView thumbnail;
			public ImageView selectIcon;
			public CheckBox checkBox;
		}
	}
}
