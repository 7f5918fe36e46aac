package com.pelmetro.homecloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetro.homecloud.entity.AblumInfo;

import java.util.List;

/**
 * 相册列表(AblumsListActivity)的网格: 每格一个相册, 显示相册名和图片数。
 */
public class GetAblumAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<AblumInfo> dataList;

	public GetAblumAdapter(Activity activity, List<AblumInfo> dataList, Context context) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public AblumInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		AblumInfo info = getItem(position);
		tv.setText(info.bucketName + "(" + info.count + ")");
		return tv;
	}
}
