/*
 * Adapter for a row of picture thumbnails, each built from a DFImageItem's file path. Each item
 * view is inflated once and its child views are cached in a PicViewHolder tag, so recycled rows
 * skip the lookups. Each row's delete area reports its item through the owning PicPreView's
 * delListener.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.BaseListAdapter2;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.utils.ImageLoader2;

import java.util.List;

public class PicPreAdapter extends BaseListAdapter2<DFImageItem> {
	
	final PicPreView picPreView;

	public PicPreAdapter(PicPreView picPreView, Context context, List data) {
		super(context, data);
		this.picPreView = picPreView;
	}

	@Override
	protected View createItemView(View convertView, final int position) {
		String path = data.get(position).path;
		PicViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new PicViewHolder(this);
			convertView = inflater.inflate(R.layout.df_select_pic_small_pre, null);
			viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.iv_pic_small);
			viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
			viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PicViewHolder) convertView.getTag();
		}
		// 删除按钮的事件
		viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is read from data at click time, not bind time, and
				// picPreView.delListener must be set before any click.
				picPreView.delListener.onImageDeleted(data.get(position));
			}
		});
		ImageLoader2.loadImageWithError(context, "file://" + path,
				viewHolder.thumbView, R.drawable.df_image_loding);
		return convertView;
	}

}
