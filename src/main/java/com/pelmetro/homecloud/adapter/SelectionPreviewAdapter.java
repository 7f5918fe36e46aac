/*
 * Binds a list of picked photos and videos into thumbnail cells for an AdapterView, and frames the
 * one item equal to the current preview with padding. Each cell decodes its thumbnail from a file
 * path on the calling thread and shows a duration tip only for videos. Taps on the thumbnail or
 * the delete icon go to an optional EventListener. Callers set the preview item and the listener,
 * then push replacement lists through update, which signals both invalidation and change.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.view.camera.Pic;
import com.pelmetro.homecloud.view.camera.Video;

import java.util.List;

public class SelectionPreviewAdapter extends BaseAdapter{
	
	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Items may mix Pic and Video; an item of any other type gets no new thumbnail and keeps
	 * whatever the recycled cell last showed.
	 */
	protected List mValues;
	
	private EventListener mEventListener;
	/**
	 * Compared with equals in getView; while this is null, no cell gets the padded frame.
	 */
	private Object mPreviewData = null;
	
	public void setEventListener(EventListener eventListener) {
		mEventListener = eventListener;
	}
	
	public void setPreviewData(Object obj) {
		mPreviewData = obj;
	}
	
	public SelectionPreviewAdapter(Context context, List values) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mValues = values;
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.camera_selected_item_layout, null, false);
		}
		
		ImageView iv_thumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
		ImageView iv_delete = (ImageView)convertView.findViewById(R.id.iv_delete);
		LinearLayout ll_video_tip = (LinearLayout)convertView.findViewById(R.id.ll_video_tip);
		ImageView iv_video = (ImageView)convertView.findViewById(R.id.iv_video);
		TextView tv_video_length = (TextView)convertView.findViewById(R.id.tv_video_length);
		
		final Object model = getItem(position);
		// The frame is 4 pixels of padding. It is set or cleared on every bind because the cell
		// may be recycled from another position.
		if(model.equals(mPreviewData)){
			iv_thumbnail.setPadding(4, 4, 4, 4);
		}else{
			iv_thumbnail.setPadding(0, 0, 0, 0);
		}
		if(model instanceof Pic){
			Pic pic = (Pic)getItem(position);
			iv_thumbnail.setImageBitmap(BitmapFactory.decodeFile(pic.path));
			ll_video_tip.setVisibility(View.GONE);
		}
		if(model instanceof Video){
			Video video = (Video)getItem(position);
			iv_thumbnail.setImageBitmap(BitmapFactory.decodeFile(video.thumbnailPath));
			// The duration is the number followed by s, so a length of 12 shows as 12s.
			tv_video_length.setText(video.length+"s");
			iv_video.setVisibility(View.VISIBLE);
			ll_video_tip.setVisibility(View.VISIBLE);
		}
		// Listeners capture the final model, so each one reports the item this cell was bound to;
		// rebinding the cell replaces both listeners.
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEventListener != null){
					mEventListener.delete(model);
				}
			}
		});
		iv_thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEventListener != null){
					mEventListener.show(model);
				}
			}
		});
		return convertView;
	}

	public void update(List values) {
		mValues = values;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}
	
	public static interface EventListener{
		void show(Object obj);
		void delete(Object obj);
	}
}
