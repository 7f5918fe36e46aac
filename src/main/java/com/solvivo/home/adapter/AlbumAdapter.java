/*
 * Binds Photo entries to album rows that hold a remote image and a description, recycling rows
 * through ViewHolder tags. A single RemoteImageManager, created with the adapter, loads every
 * row's image.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.Photo;
import com.solvivo.home.manager.RemoteImageManager;
import com.solvivo.home.manager.SettingManager;
import com.solvivo.home.widget.RemoteImageView;

import java.util.List;

public class AlbumAdapter extends BaseListAdapter<Photo> {
	RemoteImageManager manager;

	public AlbumAdapter(Context context, List<Photo> values) {
		super(context, values);
		manager = new RemoteImageManager(context);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xq_album_item, null);
			viewHolder.iv_room = (RemoteImageView) convertView.findViewById(R.id.iv_room);
			viewHolder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Photo photo = mValues.get(position);

		// When the screen width is known, the image is set to full width and a third of that
		// height. Example: 1080 gives a height of 360. When the width is 0, the layout's own size
		// is kept.
		if (SettingManager.screenWidth != 0) {
			@SuppressWarnings("deprecation")
			int screenWidth = SettingManager.screenWidth;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					screenWidth / 3);
			viewHolder.iv_room.setLayoutParams(params);
		}

		// Only the first URL of each photo is loaded, with R.drawable.xq_default passed along to
		// the download call.
		manager.download(photo.urls[0], viewHolder.iv_room, R.drawable.xq_default, null);
		viewHolder.tv_describe.setText(photo.describe);
		return convertView;
	}

	public class ViewHolder {
		public RemoteImageView iv_room;
		public TextView tv_describe;
	}
}
