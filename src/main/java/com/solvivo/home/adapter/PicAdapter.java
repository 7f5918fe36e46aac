/*
 * Shows image URLs from mValues with captions from the details array, matched by position, so
 * details needs at least as many entries as there are values. Rows are recycled through ViewHolder
 * tags, and a RemoteImageManager loads each image with R.drawable.pic_default passed along.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.manager.RemoteImageManager;
import com.solvivo.home.manager.SettingManager;
import com.solvivo.home.widget.RemoteImageView;

import java.util.List;

public class PicAdapter extends BaseListAdapter<String> {
	String[] details;
	RemoteImageManager manager;

	public PicAdapter(Context context, String[] details, List<String> values) {
		super(context, values);
		this.details = details;
		manager = new RemoteImageManager(context);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		// Any exception while binding is swallowed, and convertView is returned as far as it was
		// built. A failed inflate returns convertView unchanged.
		try {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				try {
					convertView = mInflater.inflate(R.layout.xq_pic_item, null);
					viewHolder.iv_room = (RemoteImageView) convertView.findViewById(R.id.iv_room);
					viewHolder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
					convertView.setTag(viewHolder);
				} catch (Exception e) {
					return convertView;
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String image = mValues.get(position);

			// With a known screen width the image is sized from it. Example: 720 gives 700 wide by
			// 570 high.
			if (SettingManager.screenWidth != 0) {
				@SuppressWarnings("deprecation")
				int screenWidth = SettingManager.screenWidth;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - 20, screenWidth - 150);
				viewHolder.iv_room.setLayoutParams(params);
			}

			manager.download(image, viewHolder.iv_room, R.drawable.pic_default, null);

			// The caption is taken from the same position as the image URL.
			viewHolder.tv_describe.setText(details[position]);
		} catch (Exception e) {
		}
		return convertView;
	}

	public class ViewHolder {
		public RemoteImageView iv_room;
		public TextView tv_describe;
	}
}
