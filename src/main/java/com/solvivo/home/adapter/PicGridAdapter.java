package com.solvivo.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A grid of pictures by their addresses (a list's picture row): each cell loads its picture with
 * the image loader.
 */
public class PicGridAdapter extends BaseAdapter {
	private final Context context;
	private final String[] urls;

	public PicGridAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls == null ? new String[0] : urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public String getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(urls[position].trim(), image);
		return image;
	}
}
