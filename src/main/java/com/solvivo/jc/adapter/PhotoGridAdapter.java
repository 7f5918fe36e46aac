package com.solvivo.jc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvivo.jc.entity.PhotoAibum;
import com.solvivo.jc.entity.PhotoItem;
import com.solvivo.jc.widget.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片格子: selected 为 null 时是全部相册的图片(按相册顺序排开), 否则只是已选的图片; 选中的图片半透明显示。
 */
public class PhotoGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<PhotoAibum> albums;
	private final List<PhotoItem> selected;

	public PhotoGridAdapter(Context context, List<PhotoAibum> albums, List<PhotoItem> selected) {
		this.context = context;
		this.albums = albums;
		this.selected = selected;
	}

	/** The pictures of one album (none while album is null). */
	public PhotoGridAdapter(Context context, PhotoAibum album, List<PhotoItem> selected) {
		this(context, album == null ? null : java.util.Collections.singletonList(album), selected);
	}

	private List<PhotoItem> items() {
		if (selected != null) {
			return selected;
		}
		List<PhotoItem> all = new ArrayList<PhotoItem>();
		if (albums != null) {
			for (PhotoAibum album : albums) {
				if (album.getBitList() != null) {
					all.addAll(album.getBitList());
				}
			}
		}
		return all;
	}

	@Override
	public int getCount() {
		return items().size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return items().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = (int) (100 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		PhotoItem item = getItem(position);
		image.setTag(item.getPath());
		image.setAlpha(selected == null && item.isSelect() ? 0.5f : 1f);
		Bitmap bitmap = ImageLoader2.getInstance().loadImage(item.getPath(), new Point(size, size),
				new ImageLoader2.ImageLoadCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String path) {
						if (bitmap != null && path.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				});
		image.setImageBitmap(bitmap);
		return image;
	}
}
