/*
 * Binds visit orders to RecyclerView rows showing the customer name, follow-up state, creation
 * time, rank and an estate, room and area summary. Each row offers up to four actions: open the
 * order details, open the client page for a result under request code 233, start a follow-up
 * entry, and a long press reported by position when a listener is set. The user profile read once
 * at construction decides whether follow-ups go out in the eop form or with the user's company id.
 */
package com.pelmetro.homecloud.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.AddFollowUpActivity;
import com.pelmetro.homecloud.activity.hc.ClientDetailActivity;
import com.pelmetro.homecloud.activity.hc.EopCustomerDetailsActivity;
import com.pelmetro.homecloud.entity.CustomersListBean;
import com.pelmetro.homecloud.entity.OrderLogicInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.manager.AuthDBManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.recycleView.RecyclerAdapter;
import com.pelmetro.homecloud.view.recycleView.RecyclerHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 到访客户列表 Adapter
 */

public class HosCustomerlistAdapter extends RecyclerAdapter<CustomersListBean.Orderlist> {
    private List<CustomersListBean.Orderlist> list;
    private boolean isTel = false;
    private boolean isCalloutTwo = false;
    private boolean isCalloutOne = false;
    private boolean iscalloutOld = false;
    private String sphone;
    private OrderLogicInfo orderLogicInfo;
    private AuthDBManager authDbManager;
    private View root;
    private Userinfo userInfo;
    private int type = 0;
    public boolean isClickCall = false;

    private SolviVoApplication mApp;
    private ItemLongClickListener itemLongClickListener;

    /**
     * The list is used directly and its size is the item count; phone is kept in sphone.
     */
    public HosCustomerlistAdapter(Activity context, List<CustomersListBean.Orderlist> list, String phone) {
        super(context);
        this.list = list;
        this.sphone = phone;
        init();
    }

    private boolean iseop = false;//判断是否是eop

    /**
     * Needs a logged-in user, since userInfo is dereferenced at once; knowcurrent 5 marks the eop
     * role for every row of this adapter.
     */
    private void init() {
        mApp = SolviVoApplication.getSelf();
        authDbManager = new AuthDBManager(getActivity());
        userInfo = mApp.getUserInfo();
        iseop = userInfo.knowcurrent == 5;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.hos_item_customerlist, parent, false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void convert(RecyclerHolder holder, final CustomersListBean.Orderlist item, final int position) {
        // The row is read from list by position instead of from item.
        final CustomersListBean.Orderlist detail = list.get(position);
        // Channel 2 orders always get an active phone button; others follow isTel and are grayed
        // and disabled while it is false.
        if (detail.mainchanneltype == 2) {
            holder.setImageResource(R.id.iv_phone, R.drawable.xphone);
            holder.setEnabled(R.id.ll_phone, true);
        } else {
            if (isTel) {
                holder.setImageResource(R.id.iv_phone, R.drawable.xphone);
                holder.setEnabled(R.id.ll_phone, true);
            } else {
                holder.setImageResource(R.id.iv_phone, R.drawable.grayphone);
                holder.setEnabled(R.id.ll_phone, false);
            }
        }
        holder.setText(R.id.tv_name, !StringUtils.isNullOrEmpty(detail.yzownername) ? detail.yzownername : detail.yzsoufunname); // 流转人的姓名
        if (!StringUtils.isNullOrEmpty(detail.orderstatename)) {
            holder.setText(R.id.tv_genjin, detail.orderstatename);
            holder.showView(R.id.tv_genjin);
        } else {
            // INVISIBLE keeps the label's space, so the row layout does not shift.
            holder.hideViewInvisible(R.id.tv_genjin);
        }


        // Time and rank are cleared when empty, so a recycled holder does not keep the previous
        // row's text.
        if (!StringUtils.isNullOrEmpty(detail.createtime)) {
            holder.setText(R.id.tv_time, StringUtils.getStringDate(detail.createtime));
        } else {
            holder.setText(R.id.tv_time, "");
        }
        if (!StringUtils.isNullOrEmpty(detail.userrankname)) {
            holder.setText(R.id.customerlist_item_rank, detail.userrankname);
        } else {
            holder.setText(R.id.customerlist_item_rank, "");
        }

        String estatename = detail.estatename;
        String roomNo = detail.roomno;
        if (!StringUtils.isNullOrEmpty(estatename)) {// 楼盘相关操作(楼盘名字、面积、房间无限制)
            // The area counts only when positive: estate A, room 301 and area 89.5 give A301 |
            // 89.5㎡, while area 0 gives A301 | 面积暂无. The room number appears only with an estate
            // name.
            if (StringUtils.isNullOrEmpty(String.valueOf(detail.area)) || !(detail.area > 0)) {
                holder.setText(R.id.tv_site, estatename + (StringUtils.isNullOrEmpty(roomNo) ? "" : roomNo) + " | 面积暂无");
            } else {
                holder.setText(R.id.tv_site, estatename + (StringUtils.isNullOrEmpty(roomNo) ? "" : roomNo) + " | " + detail.area + "㎡");
            }
        } else {
            if (StringUtils.isNullOrEmpty(String.valueOf(detail.area)) || !(detail.area > 0)) {
                holder.setText(R.id.tv_site, "暂无楼盘 | 面积暂无");
            } else {
                holder.setText(R.id.tv_site, "暂无楼盘 | " + detail.area + "㎡");
            }
        }

        holder.setClickListener(R.id.rl_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when Utils.isFastDoubleClick reports a rapid repeat tap, so one tap
                // opens one details screen.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(getActivity(), EopCustomerDetailsActivity.class);
                    intent.putExtra("orderId", detail.orderid);
                    intent.putExtra("mainchanneltype", detail.mainchanneltype);
                    getActivity().startActivity(intent);
                }
            }
        });
        holder.setClickListener(R.id.ll_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cf = new Intent(getActivity(), ClientDetailActivity.class);
                cf.putExtra("mainchanneltype", detail.mainchanneltype);
                // When present, yzsoufunid must be a numeric string, otherwise parseInt throws when
                // the row is tapped; an empty id is not passed.
                if (!StringUtils.isNullOrEmpty(detail.yzsoufunid)) {
                    cf.putExtra("ownersoufunid", Integer.parseInt(detail.yzsoufunid));
                }
                cf.putExtra("orderId", detail.orderid);
                // The result returns to the host Activity under request code 233.
                getActivity().startActivityForResult(cf, 233);
            }
        });

        holder.setClickListener(R.id.customerlist_item_ll, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mainchanneltype is sent as a String here, while the details and client screens
                // receive it as an int.
                OrderLogic(detail.orderid, "" + detail.mainchanneltype);
            }
        });

        // The listener is attached only if it was set before this row is bound, and the position
        // reported is the one captured at bind time.
        if (itemLongClickListener != null) {
            holder.setLongClickListener(R.id.rl_item, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.longClick(position);
                    return true;
                }
            });
        }
    }

    private void OrderLogic(String orderId, String mainchanneltype) {
        Map<String, String> orderLogicMap = new HashMap<String, String>();
        orderLogicMap.put("orderid", orderId);

        Intent fa = new Intent();
        fa.setClass(getActivity(), AddFollowUpActivity.class);
        fa.putExtra("orderId", orderId);
        fa.putExtra("mainchanneltype", mainchanneltype);
        // eop users send zxbsign 0 and an empty companyid; other users send only their company id,
        // read again from the application.
        if (iseop) {
            fa.putExtra("zxbsign", "0");
            fa.putExtra("companyid", "");
        } else {
            fa.putExtra("companyid", mApp.getUserInfo().companyid);//经纪人所在公司id
        }
        getActivity().startActivity(fa);
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface ItemLongClickListener {
        void longClick(int position);
    }
}
