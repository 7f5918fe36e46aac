/*
 * Feeds a photo grid from one of two sources. When gl_arr is null, it uses every photo of every
 * album in aibumList, flattened in album order. Otherwise it uses gl_arr alone. Each cell is a
 * PhotoGridItem showing a MICRO_KIND thumbnail fetched from MediaStore by photo ID during getView.
 * The checked state is applied only in album mode.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.solvivo.jc.entity.PhotoAibum;
import com.solvivo.jc.entity.PhotoItem;
import com.solvivo.home.widget.PhotoGridItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdappter extends BaseAdapter {
	private Context context;
	private List<PhotoAibum> aibumList;
	private ArrayList<PhotoItem> gl_arr;

	public PhotoListAdappter(Context context, List<PhotoAibum> aibumList,ArrayList<PhotoItem> gl_arr ) {
		this.context = context;
		this.aibumList = aibumList;
		this.gl_arr = gl_arr;
	}

	@Override
	public int getCount() {
		// In album mode the count is the sum of the album sizes. Example: albums of 3 and 2 photos
		// give 5.
		int count = 0;
		if (gl_arr == null) {
			for (int i = 0; i < aibumList.size(); i++) {
				count += aibumList.get(i).getBitList().size();
			}
		}else{
			count= gl_arr.size();
		}
		return count;
	}

	@Override
	public PhotoItem getItem(int position) {
		if (gl_arr == null) {
			// Walks the albums in order while counting. With album sizes 3 and 2, position 3 is
			// the first photo of the second album. A position past the end returns null.
			int num = 0;
			for (int i = 0; i < aibumList.size(); i++) {
				for (int j = 0; j < aibumList.get(i).getBitList().size(); j++) {
					if (num == position) {
						return aibumList.get(i).getBitList().get(j);
					} else {
						num++;
					}
				}
			}
			return null;
		}else{
			return gl_arr.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoGridItem view = null;
		Bitmap bitmap = null;
		if (convertView == null) {
			view = new PhotoGridItem(context);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		} else {
			view = (PhotoGridItem) convertView;
		}
		if (gl_arr == null) {
			// 由整体位置找出所在相册及其在相册中的序号
			int num = 0;
			int aibumIndex = 0;
			int bitIndex = 0;
			Boolean isfind = false;
			for (int i = 0; i < aibumList.size(); i++) {
				for (int j = 0; j < aibumList.get(i).getBitList().size(); j++) {
					if (num == position) {
						isfind = true;
					}
					if (isfind) {
						break;
					}
					num++;
					bitIndex++;
				}
				if (isfind) {
					break;
				}
				aibumIndex++;
				bitIndex = 0;

			}
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), aibumList.get(aibumIndex).getBitList().get(bitIndex)
					.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
			view.SetBitmap(bitmap);
			boolean ischeck = aibumList.get(aibumIndex).getBitList().get(bitIndex).isSelect();
			view.setChecked(ischeck);
		}else{
			// List mode sets only the bitmap and leaves the checked state as the view already has
			// it.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),gl_arr.get(position).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
			view.SetBitmap(bitmap);
		}
		return view;
	}
}
