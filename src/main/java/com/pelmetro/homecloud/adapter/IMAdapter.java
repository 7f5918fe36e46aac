/*
 * Renders instant-message summary rows, filling a time, a count and a person field from each
 * ImMsgValue. The constructor passes the list to BaseListAdapter and also keeps its own reference
 * to it. getItemView indexes that list by position, so the caller's list is the one the rows read.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ImMsgValue;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IMAdapter extends BaseListAdapter<ImMsgValue>{
    private Context mContext;
    /**
     * The empty default is replaced by the constructor argument before any row is drawn.
     */
    List<ImMsgValue> list = new ArrayList<ImMsgValue>();
    public IMAdapter(Context _context, List<ImMsgValue> values) {
        super(_context, values);
        list = values;
        mContext = _context;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        // view starts as null and convertView is not read, so every call inflates and fills a new
        // row.
        View view = null;
        ViewHolder holder = null;
        ImMsgValue value = list.get(position);
        if (view==null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_im, null);
            holder.adapter_bg = (LinearLayout) view.findViewById(R.id.adapter_bg);
            holder.imItemTime =(TextView) view.findViewById(R.id.im_item_time);
            holder.imItemCount =(TextView) view.findViewById(R.id.im_item_chatcount);
            holder.imItemPerson =(TextView) view.findViewById(R.id.im_item_person);
            // Even positions (0, 2, 4…) get the fixed stripe color. Odd positions keep the
            // layout's default background, which gives alternating stripes.
            if (position%2==0){
                holder.adapter_bg.setBackgroundColor(Color.parseColor("#041B4B"));
            }

            // Any exception while reading or setting the time is swallowed, and the time field
            // keeps its inflated text.
            try {
                if (!StringUtils.isNullOrEmpty(value.getTime())){
                    holder.imItemTime.setText(value.getTime());
                }
            }catch (Exception e){
            }
            if (!StringUtils.isNullOrEmpty(value.getCount())){
                holder.imItemCount.setText(value.getCount());
            }
            if (!StringUtils.isNullOrEmpty(value.getPerson())){
                holder.imItemPerson.setText(value.getPerson());
            }
            // The holder is stored as the view's tag so its child views can be read back from it.
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        return view;
    }

    /**
     * Caches the four child views found in list_item_im.
     */
    public class ViewHolder {
        private TextView imItemTime;
        private TextView imItemCount;
        private TextView imItemPerson;
        private LinearLayout adapter_bg;
    }
}
