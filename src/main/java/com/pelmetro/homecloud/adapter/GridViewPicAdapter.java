/*
 * Fills a picture grid with up to four thumbnails from an array of image URLs, each requested at
 * 100 by 100 through GlideUtils. When the array holds more than four URLs, the fourth cell also
 * shows a button carrying the total count.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.GlideUtils;
import com.pelmetro.homecloud.utils.StringUtils;

public class GridViewPicAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read directly by getCount and getView, so it has to be non-null.
     */
    String[] values = null;
    private LayoutInflater inflater;

    public GridViewPicAdapter(Context context, String[] values) {
        this.context = context;
        this.values = values;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Caps the grid at four cells; for 7 URLs the count is 4, for 2 it is 2.
        return values.length <= 4 ? values.length : 4;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed; per-position data comes straight from the values array.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (null == convertView) {
            holder = new viewHolder();
            convertView = inflater
                    .inflate(R.layout.img_item, null);
            holder.gv_img = (ImageView) convertView.findViewById(R.id.gv_img);
            holder.btn_more = (Button) convertView.findViewById(R.id.btn_more);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        String string = values[position];
        if (!StringUtils.isNullOrEmpty(string)) {
             // With an empty URL the image is cleared below, so a recycled cell does not keep the
             // previous picture.
             GlideUtils.getInstance().displayImage(context, StringUtils.zoomImageView(string, 100, 100, true), holder.gv_img);
        } else {
            holder.gv_img.setImageDrawable(null);
        }
        // Only position 3, the last possible cell, can show the count button: with 7 URLs it reads
        // 7, with exactly 4 it stays hidden.
        if (position < 3) {
            holder.btn_more.setVisibility(View.GONE);
        } else {
            if (values.length > 4) {
                holder.btn_more.setVisibility(View.VISIBLE);
                holder.btn_more.setText("" + values.length);
            } else {
                holder.btn_more.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class viewHolder {
        ImageView gv_img;

        Button btn_more;
    }

}
