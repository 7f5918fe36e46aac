/*
 * RecyclerView adapter that lists reported customers, one new_customer_list_item per
 * NewCustomerListEntity list bean. onCreateViewHolder inflates the row, and MyViewHolder caches
 * its views once. onBindViewHolder fills phone, follow-up status, name, revisit name and report
 * time, clearing each to an empty string when missing so recycled rows show no stale text. Both
 * buttons and the row container forward clicks to one OnItemClickListener with the bound position
 * and the clicked view, so the listener tells them apart by the view. setOnItemClickListener must
 * be called before any click, since the listener is invoked without a null check.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.NewCustomerListEntity;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.ArrayList;

public class NewCustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, not copied. getItemCount reads its size, so it must be non-null before
     * the RecyclerView asks for items.
     */
    public ArrayList<NewCustomerListEntity.DataBean.ListBean> list;
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public NewCustomerListAdapter(ArrayList<NewCustomerListEntity.DataBean.ListBean> customer_list, Context context) {
        this.list = customer_list;
        this.context = context;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in the caller's list and redraws every row.
     */
    public void setData(ArrayList<NewCustomerListEntity.DataBean.ListBean> customer_list) {
        this.list = customer_list;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take the parent's layout params
        // without being added to it here.
        View view = LayoutInflater.from(context).inflate(R.layout.new_customer_list_item,
                parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only ever creates MyViewHolder, so this check passes for every
        // holder.
        if (holder instanceof MyViewHolder) {
            // Every field below is set or cleared on each bind. The name prefers truename, then
            // soufunname, then an empty string.
            NewCustomerListEntity.DataBean.ListBean listBean = list.get(position);
            //电话
            if (!StringUtils.isNullOrEmpty(listBean.getPhone())) {
                ((MyViewHolder) holder).tv_customer_phone.setText(listBean.getPhone());
            } else {
                ((MyViewHolder) holder).tv_customer_phone.setText("");
            }
            //跟进状态
            if (!StringUtils.isNullOrEmpty(listBean.getStatusname())) {
                ((MyViewHolder) holder).tv_follow.setText(listBean.getStatusname());
            } else {
                ((MyViewHolder) holder).tv_follow.setText("");
            }
            //姓名
            if (!StringUtils.isNullOrEmpty(listBean.getTruename())) {
                ((MyViewHolder) holder).tv_customer_name.setText(listBean.getTruename());
            } else if (!StringUtils.isNullOrEmpty(listBean.getSoufunname())) {
                ((MyViewHolder) holder).tv_customer_name.setText(listBean.getSoufunname());
            } else {
                ((MyViewHolder) holder).tv_customer_name.setText("");
            }
            //复访名称
            if (!StringUtils.isNullOrEmpty(listBean.getRevisitname())) {
                ((MyViewHolder) holder).tv_revisit.setText(listBean.getRevisitname());
            } else {
                ((MyViewHolder) holder).tv_revisit.setText("");
            }
            //报备时间
            if (!StringUtils.isNullOrEmpty(listBean.getCreatetime())) {
                ((MyViewHolder) holder).tv_customer_time.setText(listBean.getCreatetime());
            } else {
                ((MyViewHolder) holder).tv_customer_time.setText("");
            }

            ((MyViewHolder) holder).bt_draw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. If items shift without a
                    // rebind, it can differ from the holder's current adapter position.
                    onItemClickListener.OnItemClickListener(position, v);
                }
            });
            ((MyViewHolder) holder).bt_revisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnItemClickListener(position, v);
                }
            });
            ((MyViewHolder) holder).rl_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnItemClickListener(position, v);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Throws if list is null, because the constructor and setData store whatever they are
        // given.
        return list.size();
    }


    /**
     * Looks up every child view once at creation so binding does no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_customer_phone, tv_revisit, tv_follow, tv_customer_name, tv_customer_time;
        private Button bt_revisit, bt_draw;
        private RelativeLayout rl_customer;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_customer_phone = (TextView) itemView.findViewById(R.id.tv_customer_phone);
            tv_revisit = (TextView) itemView.findViewById(R.id.tv_revisit);
            tv_follow = (TextView) itemView.findViewById(R.id.tv_follow);
            tv_customer_name = (TextView) itemView.findViewById(R.id.tv_customer_name);
            tv_customer_time = (TextView) itemView.findViewById(R.id.tv_customer_time);
            bt_revisit = (Button) itemView.findViewById(R.id.bt_revisit);
            bt_draw = (Button) itemView.findViewById(R.id.bt_draw);
            rl_customer = (RelativeLayout) itemView.findViewById(R.id.rl_customer);
        }
    }

    /**
     * Single callback for all three clickable parts of a row; the view argument identifies which
     * part was clicked.
     */
    public interface OnItemClickListener {
        void OnItemClickListener(int position, View view);
    }
}
