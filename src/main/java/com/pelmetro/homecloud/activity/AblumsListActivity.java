/*
 * Lists the device's photo albums in a grid and opens SelectPicturesActivity for the album the
 * user taps. It passes on the caller's picture count, limit and already picked list. When the
 * picker answers with result code 101, it forwards the chosen images to its own caller with code 2
 * or 10 and closes. onCreate calls initViews before initdata, because initdata uses gridview and
 * tv_no.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.GetAblumAdapter;
import com.pelmetro.homecloud.entity.AblumInfo;
import com.pelmetro.homecloud.entity.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AblumsListActivity extends BaseActivity {
	List<AblumInfo> dataList = new ArrayList<AblumInfo>();
	/**
	 * The number of pictures the caller already has, read from "picnum" and passed on to the
	 * picker.
	 */
	private int havePicNum = 0;
	private int maxpic;
	private ArrayList<ImageInfo> picturelists = new ArrayList<ImageInfo>();
	private GridView gridview;
	private TextView tv_no;
	private getAblumListHelper helper;
	private int isReselect = 0;
	private int from;
	private int speech = 0;
	private int max_pic = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_ablums_list);
		initViews();
		initdata();
	}

	/*
	 * 接收从SelectPicturesActivity返回的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 101 from the picker is handled; any other result leaves this screen open.
		if (resultCode == 101) {
			// Picks the result code: isreselect 1 gives 2; isreselect 0 with from 2 gives 2;
			// isreselect 0 with any other from gives 10. For example, isreselect 0 and from 0
			// return 10, while other isreselect values do nothing.
			if (isReselect == 0) {
				if (from == 2) {
					Intent intent = new Intent();
					intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
					setResult(2, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
					setResult(10, intent);
					finish();
				}
			} else if (isReselect == 1) {
				Intent intent = new Intent();
				intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
				setResult(2, intent);
				finish();
			}
		}
	}

	/*
	 * 初始化数据源
	 */
	private void initdata() {
		isReselect = getIntent().getIntExtra("isreselect", 0);
		from = getIntent().getIntExtra("from", 0);
		havePicNum = getIntent().getIntExtra("picnum", 0);
		// Defaults to 4 when the caller gives no limit.
		maxpic = getIntent().getIntExtra("maxpic", 4);
		speech = getIntent().getIntExtra("speech", 0);
		// This is null when the caller passed no list, and it is forwarded unchanged to the
		// picker.
		picturelists = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("picturelist");
		helper = new getAblumListHelper();
		// The helper must be initialised with a context before it can return album buckets.
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList(false);

		// An empty or null album list hides the grid and shows the empty text instead.
		if (dataList != null && dataList.size() != 0) {
			gridview.setVisibility(View.VISIBLE);
			tv_no.setVisibility(View.GONE);
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			GetAblumAdapter getAblumAdapter = new GetAblumAdapter(AblumsListActivity.this, dataList,
					getApplicationContext());
			gridview.setAdapter(getAblumAdapter);
		} else {
			gridview.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AblumsListActivity.this, SelectPicturesActivity.class);
				// The tapped album's images and name are sent along with the caller's values; the
				// picker's answer arrives in onActivityResult.
				intent.putExtra("imagelist", (Serializable) dataList.get(position).imageList);
				intent.putExtra("ablumname", dataList.get(position).bucketName);
				intent.putExtra("picnum", havePicNum);
				intent.putExtra("picturelist", picturelists);
				intent.putExtra("maxpic", maxpic);
				intent.putExtra("speech", speech);
				startActivityForResult(intent, 100);
			}
		});

	}

	/*
	 * 实例化控件
	 */
	private void initViews() {
		gridview = (GridView) findViewById(R.id.gridview);
		tv_no = (TextView) findViewById(R.id.tv_no);
		LinearLayout ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		// The header's right area closes the screen without setting a result.
		ll_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
