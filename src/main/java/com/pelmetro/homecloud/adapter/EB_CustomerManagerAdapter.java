/*
 * Binds a list of new-house customers to rows that show call state, follow-up state, masked phone,
 * name and creation time, and lets the agent tick rows for transfer. Selection is held in two
 * structures keyed by CustomerID: isCheck drives the checkbox on each bind, and
 * hasCheckedCustomerId is the set reported to the CallbackListener after every checkbox click. The
 * set is capped at five ids. Tapping elsewhere on a row opens the customer details screen with
 * that row's keyID.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.xsjl.eb.EB_CustomerDetailsActivity;
import com.pelmetro.homecloud.activity.xsjl.eb.EB_CustomerManagerActivity;
import com.pelmetro.homecloud.entity.EB_CustomerListInfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新房经纪人 -> 客户管理 -> 列表 adapter
 */

public class EB_CustomerManagerAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list object itself rather than a copy, so changes the caller
     * makes to it show up on the next bind.
     */
    private List<EB_CustomerListInfo> list = new ArrayList<>();
    private EB_CustomerManagerActivity mContext;
    // 记录每一个item是否选中
    private Map<String, Boolean> isCheck = new HashMap<>();
    // 勾选变化时的回调
    private CallbackListener callback = null;
    // 记录每一个被勾选CustomerID
    private Set<String> hasCheckedCustomerId = new HashSet<>();
    public EB_CustomerManagerAdapter(EB_CustomerManagerActivity context, List<EB_CustomerListInfo> listInfo) {
        this.mContext = context;
        this.list = listInfo;
        initCheck();
    }

    /**
     * Both structures are cleared together to stay consistent; until this runs, ids from an
     * earlier list still count toward the five-item cap.
     */
    public void initCheck() {
        isCheck.clear();
        hasCheckedCustomerId.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.eb_activity_cm_main_item, null);
            holder.cb_item_check = (CheckBox) convertView.findViewById(R.id.cb_item_check);
            holder.iv_item_yixiang = (ImageView) convertView.findViewById(R.id.iv_item_yixiang);
            holder.tv_item_callstate = (TextView) convertView.findViewById(R.id.tv_item_callstate);
            holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.tv_cm_item_phone = (TextView) convertView.findViewById(R.id.tv_cm_item_phone);
            holder.tv_cm_item_time = (TextView) convertView.findViewById(R.id.tv_cm_item_time);
            holder.tv_genjin_state = (TextView) convertView.findViewById(R.id.tv_genjin_state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final EB_CustomerListInfo info = list.get(position);
        // The intent icon is hidden on every bind, whatever the data holds.
        holder.iv_item_yixiang.setVisibility(View.GONE);
        // Only the exact text 通话成功 gets the blue style; any other non-empty call state is yellow,
        // and an empty one hides the label and clears its text.
        if (!StringUtils.isNullOrEmpty(info.getCallState())
                ) {
            holder.tv_item_callstate.setVisibility(View.VISIBLE);
            holder.tv_item_callstate.setText(info.getCallState());
            if ("通话成功".equals(info.getCallState())) {
                holder.tv_item_callstate.setBackgroundResource(R.drawable.blue3_corner_bg);
                holder.tv_item_callstate.setTextColor(Color.parseColor("#5FC8C9"));
            } else {
                holder.tv_item_callstate.setBackgroundResource(R.drawable.yellow_corner_bg);
                holder.tv_item_callstate.setTextColor(Color.parseColor("#F5886E"));
            }
        } else {
            holder.tv_item_callstate.setVisibility(View.GONE);
            holder.tv_item_callstate.setText("");
        }
        
        if(!StringUtils.isNullOrEmpty(info.getOrderStateNew())){
        	 holder.tv_genjin_state.setVisibility(View.VISIBLE);
             holder.tv_genjin_state.setText(info.getOrderStateNew());
             // Visited, subscribed and signed share the blue style; every other non-empty
             // follow-up state is gray.
             if("已到访".equals(info.getOrderStateNew()) || "已认购".equals(info.getOrderStateNew()) ||"已签约".equals(info.getOrderStateNew())){
            	 holder.tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
                 holder.tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
             }else{
            	 holder.tv_genjin_state.setBackgroundResource(R.drawable.gray_corner_bg);
                 holder.tv_genjin_state.setTextColor(Color.parseColor("#EEEEEE"));
             }
        }else{
        	holder.tv_genjin_state.setVisibility(View.GONE);
        }
       
        // Phone and time fall back to empty strings so a recycled row does not keep the previous
        // customer's values.
        if (!StringUtils.isNullOrEmpty(info.getEncryptPhone())) {
            holder.tv_cm_item_phone.setText(info.getEncryptPhone());
        } else {
            holder.tv_cm_item_phone.setText("");
        }
        holder.tv_item_name.setText(info.getSellerName());

        if (!StringUtils.isNullOrEmpty(info.getCreateTime())) {
            holder.tv_cm_item_time.setText(info.getCreateTime());
        } else {
            holder.tv_cm_item_time.setText("");
        }

        // The tick comes from isCheck, not from the recycled view, so rows scrolled back into view
        // show the right state; ids never clicked default to unchecked, and rows sharing a
        // CustomerID share one state.
        boolean isChoose = false;
        if (isCheck.containsKey(info.getCustomerID())) {
            isChoose = isCheck.get(info.getCustomerID());
        }
        if (isChoose) {
            holder.cb_item_check.setChecked(true);
        } else {
            holder.cb_item_check.setChecked(false);
        }

        // A new listener is set on each bind so it captures this row's info; it updates isCheck
        // and the id set together.
        holder.cb_item_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChoose = false;
                if (isCheck.containsKey(info.getCustomerID())) {
                    isChoose = isCheck.get(info.getCustomerID());
                }

                if (!isChoose) {
                    // The id is added before the size check: with five ids ticked, a sixth makes
                    // the size 6, fails the <= 5 test and is removed again, so the box stays
                    // unchecked, the toast shows and the same five ids are reported.
                    hasCheckedCustomerId.add(info.getCustomerID());
                    if (hasCheckedCustomerId.size() <= 5) {
                        isCheck.put(info.getCustomerID(), true);
                        holder.cb_item_check.setChecked(true);
                    } else {
                        hasCheckedCustomerId.remove(info.getCustomerID());
                        isCheck.put(info.getCustomerID(), false);
                        holder.cb_item_check.setChecked(false);
                        Utils.toast(mContext, "最多流转5条，请重新勾选");
                    }
                } else {
                    hasCheckedCustomerId.remove(info.getCustomerID());
                    isCheck.put(info.getCustomerID(), false);
                    holder.cb_item_check.setChecked(false);
                }
                // Runs after every checkbox click, including a rejected one, and passes the
                // adapter's own set object; callback is not null-checked, so setCallbackListener
                // has to run before the first click.
                callback.updateData(hasCheckedCustomerId);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EB_CustomerDetailsActivity.class);
                intent.putExtra("keyID", info.getKeyID());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Swaps the list reference only; it neither clears the selection nor refreshes the view,
     * leaving initCheck and notifyDataSetChanged to the caller.
     */
    public void updateDatas(List<EB_CustomerListInfo> dates) {
        this.list = dates;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callback = callbackListener;
    }

    /**
     * Receives the set of ticked CustomerIDs, never more than five entries.
     */
    public interface CallbackListener {
        void updateData(Set<String> setId);
    }

    public class Holder {
        private CheckBox cb_item_check;// 列表item是否选中的CheckBox
        private ImageView iv_item_yixiang; // 意向标识的图标
        private TextView tv_item_callstate;// 通话状态
        private TextView tv_item_name; // 客户昵称
        private TextView tv_cm_item_phone;// 客户手机号
        private TextView tv_cm_item_time;// 客户来电时间
        private TextView tv_genjin_state;//跟进状态
    }
}
