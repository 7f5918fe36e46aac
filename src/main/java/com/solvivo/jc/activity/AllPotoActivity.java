/*
 * Lets the user pick images from the device's MediaStore, grouped by folder and capped in number,
 * and returns the chosen file paths to the calling screen. loadAlbums reads every image row in
 * onCreate and groups the rows into PhotoAibum objects by bucket id, and the main grid shows all
 * albums' images as one flat list. A tap maps the flat grid position back to an album and item,
 * toggles its select flag and keeps selectedPaths, selectedIds and selectedItems in step;
 * updateSelection then refreshes the confirm count and sizes the bottom strip. The confirm button
 * sends selectedPaths back with result code 0x66.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.PhotoGridAdapter;
import com.solvivo.jc.entity.PhotoAibum;
import com.solvivo.jc.entity.PhotoItem;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册胶卷
 */
public class AllPotoActivity extends BaseActivity {
	private GridView photoGrid;
	private GridView bottomGrid;
	private List<PhotoAibum> albumList;
	private PhotoGridAdapter photoAdapter;
	private TextView countText;
	private Button confirmButton;
	/** The inflater. */
	private LayoutInflater inflater;
	private String fromSource;
	/**
	 * Result code sent with the chosen paths; the caller matches on it.
	 */
	protected static final int RESULT_CODE_PHOTOS = 0x66;

	/** 已选个数 */
	private int selectedCount = 0;
	/** 选中标识 */
	private ArrayList<PhotoItem> selectedItems = new ArrayList<PhotoItem>();
	/**
	 * Images the caller already has, read from the "count" extra and added to the selection size
	 * when checking the limit.
	 */
	private int existingCount = 0;// 相册中已存在的图片数量
	/**
	 * Read from the "type" extra; 1 names AddConstructionSiteActivity in the result intent, any
	 * other value names ChangeSiteActivity.
	 */
	private int pickType = 1;

	PhotoGridAdapter bottomAdapter = new PhotoGridAdapter(this, albumList, selectedItems);
	/**
	 * 返回图片列表
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Photo ids kept as strings, so removal matches by string equality on the same "" + id form.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * Column order matters: loadAlbums reads path at 1, id at 3, bucket id at 4 and bucket name at
	 * 5.
	 */
	private static final String[] PROJECTION = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_photoalbum_gridview);
		baseLayout.setTitle("相机胶卷");
		baseLayout.setLeft1("返回");
		confirmButton = (Button) findViewById(R.id.btn_sure);

		albumList = loadAlbums();

		// Counts items whose select flag is already set across all albums.
		for (int i = 0; i < albumList.size(); i++) {
			for (int j = 0; j < albumList.get(i).getBitList().size(); j++) {
				if (albumList.get(i).getBitList().get(j).isSelect()) {
					selectedCount += 1;
				}
			}
		}
		Intent intent = getIntent();
		existingCount = intent.getIntExtra("count", 0);
		pickType = intent.getIntExtra("type", 1);
		fromSource = intent.getStringExtra("from");
		photoGrid = (GridView) findViewById(R.id.photo_gridview);
		bottomGrid = (GridView) findViewById(R.id.gl_bottom);
		photoAdapter = new PhotoGridAdapter(this, albumList, null);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(itemClickListener);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// setClass only names a component in the result intent; setResult delivers it to
				// whichever screen started this one.
				if (pickType == 1) {
					intent.setClass(AllPotoActivity.this, AddConstructionSiteActivity.class);
				} else {
					intent.setClass(AllPotoActivity.this, ChangeSiteActivity.class);
				}
				intent.putStringArrayListExtra("paths", selectedPaths);
				setResult(RESULT_CODE_PHOTOS, intent);
				finish();
			}
		});
		bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-图库页");
	}

	/** 同步被点击图片状态 */
	private void updateSelection(PhotoItem photoItem, boolean isSelected) {
		// Limit is 9 when "from" names one of the two follow-up screens and 6 otherwise; past it,
		// a toast is shown and the button and strip are left as they were.
		if ("FollowAddGandSActivityNew".equals(fromSource) || "FollowAddGZorDesActivity".equals(fromSource)) {
			if ((selectedItems.size() + existingCount) > 9) {
				ToastUtils2.showToast(this, "最多添加9张图片");
				return;
			}
		} else {
			if ((selectedItems.size() + existingCount) > 6) {
				ToastUtils2.showToast(this, "最多添加6张图片");
				return;
			}
		}
		if (isSelected) {

			confirmButton.setText("确定" + "(" + selectedItems.size() + ")");

		} else {

			confirmButton.setText("确定" + "(" + selectedItems.size() + ")");
		}
		// The strip is rebuilt on every change, and its width grows with the number of selected
		// images.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bottomGrid.setAdapter(bottomAdapter);

		int size = selectedItems.size();

		DisplayMetrics dm = new DisplayMetrics();
		AllPotoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		// Example: 3 selected at density 2 gives a strip 110 * 3 * 2 = 660 px wide with 75 * 2 =
		// 150 px columns.
		int allWidth = (int) (110 * size * density);
		int itemWidth = (int) (75 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		bottomGrid.setLayoutParams(params);
		bottomGrid.setColumnWidth(itemWidth);
		bottomGrid.setHorizontalSpacing(10);
		bottomGrid.setStretchMode(GridView.NO_STRETCH);
		// One column per selected image keeps the strip in a single horizontal row.
		bottomGrid.setNumColumns(size);
	}

	/** 批量选择图片 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Walks the albums in order, counting images, until the count reaches the tapped
			// position; index is then the album and index2 the image within it. Example: albums of
			// 3 and 2 images, position 4 gives index 1, index2 1.
			int index = 0;
			int index2 = 0;
			int i = 0;
			Boolean flag = false;
			out: for (int i1 = 0; i1 < albumList.size(); i1++) {
				index2 = 0;
				for (int j1 = 0; j1 < albumList.get(i1).getBitList().size(); j1++) {
					if (i == position) {
						flag = true;
					}
					if (flag) {
						break out;
					}
					index2++;
					i++;
				}

				index++;
			}
			// A selected image is deselected and removed from all three lists; otherwise it is
			// added after the limit check.
			if (albumList.get(index).getBitList().get(index2).isSelect()) {
				albumList.get(index).getBitList().get(index2).setSelect(false);
				selectedPaths.remove(albumList.get(index).getBitList().get(index2).getPath());
				selectedIds.remove("" + albumList.get(index).getBitList().get(index2).getPhotoID());
				selectedItems.remove(albumList.get(index).getBitList().get(index2));
				selectedCount--;
				updateSelection(albumList.get(index).getBitList().get(index2), albumList.get(index).getBitList().get(index2).isSelect());
			} else {
				// Uses >= so that adding this image cannot push the total past the limit.
				if ("FollowAddGandSActivityNew".equals(fromSource) || "FollowAddGZorDesActivity".equals(fromSource)) {
					if ((selectedItems.size() + existingCount) >= 9) {
						ToastUtils2.showToast(AllPotoActivity.this, "最多添加9张图片");
						return;
					}
				} else {
					if ((selectedItems.size() + existingCount) >= 6) {
						ToastUtils2.showToast(AllPotoActivity.this, "最多添加6张图片");
						return;
					}
				}

				albumList.get(index).getBitList().get(index2).setSelect(true);

				selectedIds.add("" + albumList.get(index).getBitList().get(index2).getPhotoID());
				selectedPaths.add(albumList.get(index).getBitList().get(index2).getPath());
				selectedItems.add(albumList.get(index).getBitList().get(index2));
				selectedCount++;
				updateSelection(albumList.get(index).getBitList().get(index2), albumList.get(index).getBitList().get(index2).isSelect());
			}
			photoAdapter.notifyDataSetChanged();
		}
	};

	/** 从本地与相机等获取图片和图片合集信息 */
	private List<PhotoAibum> loadAlbums() {
		List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
		// Queries all images on external storage with the PROJECTION columns.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION);
		// 构建键值对
		Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			String id = cursor.getString(3);
			String dir_id = cursor.getString(4);// 获取所在文件夹的id
			String dir = cursor.getString(5);// 获取所在文件夹的名子
			LogUtils.debug("info", "id===" + id + "==dir_id==" + dir_id + "==dir==" + dir + "==path=" + path);
			// The first image of each bucket creates its album and becomes its cover id; later
			// ones raise the count string by one and join the list.
			if (!countMap.containsKey(dir_id)) {
				PhotoAibum pa = new PhotoAibum();
				pa.setName(dir);
				pa.setBitmap(Integer.parseInt(id));
				pa.setCount("1");
				pa.getBitList().add(new PhotoItem(Integer.valueOf(id).intValue(), path));
				countMap.put(dir_id, pa);
			} else {
				PhotoAibum pa = countMap.get(dir_id);
				pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
				pa.getBitList().add(new PhotoItem(Integer.valueOf(id).intValue(), path));
			}
		}

		// Closed after the loop, once every row has been copied into the albums.
		cursor.close();

		// HashMap iteration order is unspecified, so album order in the grid is not fixed.
		Iterable<String> it = countMap.keySet();
		for (String key : it) {
			aibumList.add(countMap.get(key));
		}

		return aibumList;
	}
}
