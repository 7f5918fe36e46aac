/*
 * Loads the signed-in user's company organisation as department groups and flattens them into one
 * member list, without the current user. The user picks a member, and the orders passed in are
 * then assigned to that member. onCreate starts GetMemberListTask, which fills userinfoList and
 * attaches MemberAdapter. MemberAdapter copies the picked member's department and identity into
 * the activity's target fields while drawing that row. The commit click runs CommitAsy, which
 * sends those fields with the order IDs and closes the screen on success.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.DeparmentMemberInfo;
import com.pelmetro.homecloud.entity.DepartmentDistributeInfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentMemberActivity extends BaseActivity implements View.OnClickListener {
    private TextView commit_tv, nodata_tv;
    private ListView dlistview;

    private MemberAdapter memberAdapter;
    /**
     * Order IDs passed in through the intent under "orderidList"; sent unchanged as the orders to
     * distribute.
     */
    private List<String> orderidList;
    /**
     * Raw department groups from the last member-list response; each group carries its department
     * ID, name and member list.
     */
    private List<DeparmentMemberInfo.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Flattened members of all departments, minus the signed-in user; backs the adapter and gates
     * the commit click.
     */
    private List<DeparmentMemberInfo.DataBean.UserInfoManagerVOsBean> userinfoList = new ArrayList<>();
    /**
     * Position of the picked row in userinfoList, or -1 while nothing is picked.
     */
    private int mSelect = -1;
    /**
     * The target fields are filled from the picked member when its row is bound in getView. They
     * keep their -1 or null defaults until then, and a null targetsfname blocks the commit.
     */
    private int deptID = -1;
    private String deptName = null;
    private int targetsfid = -1;
    private String targetsfname = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_department_member);
        setTitle("选择");
        init();
        onClickerListener();
        // The fetch runs once per creation; the list is filled and the adapter attached only when
        // it returns.
        new GetMemberListTask().execute();
    }

    private void init() {
        orderidList = getIntent().getStringArrayListExtra("orderidList");
        dlistview = (ListView) findViewById(R.id.department_member_listview);
        commit_tv = (TextView) findViewById(R.id.department_member_commit_tv);
        nodata_tv = (TextView) findViewById(R.id.department_member_nodata_tv);
    }

    private void onClickerListener() {
        commit_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.department_member_commit_tv:
                // With no members loaded the click does nothing; with members but no pick yet, a
                // toast asks the user to choose.
                if (userinfoList != null && userinfoList.size() > 0) {
                    if (!StringUtils.isNullOrEmpty(targetsfname)) {
                        new CommitAsy().execute();
                    } else {
                        Utils.toast(mContext, "请选择人员");
                    }
                }
                break;
        }
    }

    /**
     * Adapter over the member list that draws a check mark on the picked row. While binding that
     * row, it also copies that member's details into the activity's target fields.
     */
    class MemberAdapter extends BaseAdapter {
        private List<DeparmentMemberInfo.DataBean.UserInfoManagerVOsBean> mlist = new ArrayList<>();

        public MemberAdapter(List<DeparmentMemberInfo.DataBean.UserInfoManagerVOsBean> list) {
            this.mlist = list;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps the backing list without refreshing; notifyDataSetChanged must follow for the
         * ListView to redraw.
         */
        public void updateDatas(List<DeparmentMemberInfo.DataBean.UserInfoManagerVOsBean> list) {
            mlist = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its cached child views, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_department_member_listview_item, null);
                holder.all_rl = (RelativeLayout) convertView.findViewById(R.id.distribute_order_listview_item_rl);
                holder.name_tv = (TextView) convertView.findViewById(R.id.distribute_order_listview_item_name_tv);
                holder.select_img = (ImageView) convertView.findViewById(R.id.distribute_order_listview_item_selected_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name_tv.setText(mlist.get(position).realName);

            // The target fields are captured here, not in the click handler, so they are set only
            // once the picked row is redrawn after setSelect. deptID and targetsfid stay unchanged
            // when the member's string is null.
            if (mSelect == position) {
                holder.select_img.setVisibility(View.VISIBLE);
                if (mlist.get(position).deptID != null) {
                    deptID = Integer.valueOf(mlist.get(position).deptID);
                }
                deptName = !StringUtils.isNullOrEmpty(mlist.get(position).deptName) ? mlist.get(position).deptName : "";
                if (mlist.get(position).passportID != null) {
                    targetsfid = Integer.valueOf(mlist.get(position).passportID);
                }
                // Falls back to passportName when realName is null or empty.
                targetsfname = !StringUtils.isNullOrEmpty(mlist.get(position).realName) ? mlist.get(position).realName : mlist.get(position).passportName;
            } else {
                holder.select_img.setVisibility(View.GONE);
            }

            // A fresh listener is attached on every bind, so a recycled row reports its current
            // position.
            holder.all_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(position);
                }
            });
            return convertView;
        }

        /**
         * Stores the pick and redraws all rows through the activity's adapter, which is this
         * instance once the list loads. The redraw moves the check mark and triggers the capture
         * in getView.
         */
        private void setSelect(int position) {
            mSelect = position;
            memberAdapter.notifyDataSetChanged();
        }

        class ViewHolder {
            private RelativeLayout all_rl;
            private TextView name_tv;
            private ImageView select_img;
        }
    }

    /**
     * Posts the distribution of the passed orders to the picked member and closes the screen on
     * success.
     */
    private class CommitAsy extends AsyncTask<String, Void, DepartmentDistributeInfo> {
        private boolean isCancel = false;
        private Dialog mProcessDialog;
        private String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog that stays up until onPostExecute dismisses it and clears
            // the reference.
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected DepartmentDistributeInfo doInBackground(String... strings) {
            // The only query parameter; the order data travel as the JSON body built below.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("test", "0");

            Map<String, Object> map = new HashMap<>();
            map.put("opsfid", Integer.valueOf(mApp.getUserInfo().PassportID));//操作人id
            map.put("opsfname", mApp.getUserInfo().PassportUserName);
            map.put("orderids", orderidList);//订单ID列表
            map.put("targetcmpbid", deptID);//公司 ID(分单目标)
            map.put("targetcmpname", deptName);//公司名称(分单目标)
            map.put("targetsfid", targetsfid);//B 端目标人员 ID
            map.put("targetsfname", targetsfname);//B 端目标人员名称
            // Gson writes orderidList as a JSON array and the IDs as numbers, so an unset
            // department or member ID goes out as -1.
            json = new Gson().toJson(map);

            Map<String, String> head = Apn.getHeads();
            // Session cookies are added only when user info exists; otherwise only the default
            // heads from Apn are sent.
            if (mApp.getUserInfo() != null) {
                head.put("sfut", mApp.getUserInfo().getSfutCookie());
                head.put("sfyt", mApp.getUserInfo().getSfyt());
            }

            DepartmentDistributeInfo info = null;
            // Any exception is swallowed and leaves info null, which onPostExecute reports as a
            // network error.
            try {
                info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "homeforb/app/order/distribute", true, maps, head, json, DepartmentDistributeInfo.class);
            } catch (Exception e) {
            }
            return info;
        }


        @Override
        protected void onPostExecute(DepartmentDistributeInfo result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            // Nothing is shown after cancellation. A result of 1 means success and closes the
            // activity; any other value shows the server message.
            if (!isCancel) {
                if (result != null) {
                    if (1 == result.result) {
                        Utils.toast(mContext, "分单成功");
                        finish();
                    } else {
                        Utils.toast(mContext, result.message);
                    }
                } else {
                    Utils.toast(mContext, "网络连接异常，请稍后重试！");
                }
            }
        }

        @Override
        protected void onCancelled(DepartmentDistributeInfo departmentDistributeInfo) {
            super.onCancelled(departmentDistributeInfo);
            // Records cancellation so that a late result is ignored by onPostExecute.
            isCancel = true;
        }
    }

    /**
     * Loads the company's organisation by customerId as department groups, then flattens them into
     * userinfoList for the picker.
     */
    private class GetMemberListTask extends AsyncTask<Void, Void, DeparmentMemberInfo> {
        private boolean isCancel = false;
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected DeparmentMemberInfo doInBackground(Void... voids) {
            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("companyBid", mApp.getUserInfo().customerId);

            Map<String, String> head = Apn.getHeads();
            // Unlike the commit task, this sets the session headers without a null check on user
            // info.
            head.put("sfut", mApp.getUserInfo().getSfutCookie());
            head.put("sfyt", mApp.getUserInfo().getSfyt());

            DeparmentMemberInfo info = null;
            // Exceptions are swallowed; a null result leads to the network-error state.
            try {
                info = HttpApi.HttpGet("b-org-service/orgExternal/getOrgManagerInfo", maps, head, DeparmentMemberInfo.class);
            } catch (Exception e) {
            }
            return info;
        }


        @Override
        protected void onPostExecute(DeparmentMemberInfo result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (!isCancel) {
                if (result != null) {
                    // Only code "100" counts as success; any other code shows the empty state plus
                    // the server message.
                    if ("100".equals(result.code)) {
                        if (result.data != null) {
                            // dataBeanList is reset, but userinfoList is only appended to, so it
                            // keeps members from every run of this task.
                            dataBeanList.clear();
                            dataBeanList.addAll(result.data);
                            if (dataBeanList != null && dataBeanList.size() > 0) {
                                //将部门信息写入每个成员
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    if (dataBeanList.get(i).userInfoManagerVOs != null && dataBeanList.get(i).userInfoManagerVOs.size() > 0) {
                                        for (int j = 0; j < dataBeanList.get(i).userInfoManagerVOs.size(); j++) {
                                            // Each member is stamped with its group's deptID and
                                            // deptName, so the flat list still knows which
                                            // department a picked member belongs to.
                                            dataBeanList.get(i).userInfoManagerVOs.get(j).deptID = dataBeanList.get(i).deptID;
                                            dataBeanList.get(i).userInfoManagerVOs.get(j).deptName = dataBeanList.get(i).deptName;
                                        }
                                        userinfoList.addAll(dataBeanList.get(i).userInfoManagerVOs);
                                    }
                                }
                                //从公司通信录中去除当前登录的人
                                for (int i = 0; i < userinfoList.size(); i++) {
                                    // Stepping i back after remove keeps the element that slides
                                    // into slot i from being skipped. For [A, me, me], removing at
                                    // 1 gives [A, me], and i returns to 1 to catch the second me.
                                    if(mApp.getUserInfo().PassportID.equals(userinfoList.get(i).passportID)){
                                        userinfoList.remove(i);
                                        i--;
                                    }
                                }

                                // Shows the list and a blue commit button when anyone is left;
                                // every empty or failed path below shows the gray button and the
                                // no-data text instead.
                                if (userinfoList.size() > 0) {
                                    dlistview.setVisibility(View.VISIBLE);
                                    commit_tv.setBackgroundResource(R.drawable.btn_blue_radius4);
                                    nodata_tv.setVisibility(View.GONE);

                                    // The adapter is built over userinfoList itself, so later
                                    // changes to that list reach the adapter directly.
                                    memberAdapter = new MemberAdapter(userinfoList);
                                    dlistview.setAdapter(memberAdapter);
                                } else {
                                    dlistview.setVisibility(View.GONE);
                                    commit_tv.setBackgroundResource(R.drawable.btn_gray_radius4);
                                    nodata_tv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                dlistview.setVisibility(View.GONE);
                                commit_tv.setBackgroundResource(R.drawable.btn_gray_radius4);
                                nodata_tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            dlistview.setVisibility(View.GONE);
                            commit_tv.setBackgroundResource(R.drawable.btn_gray_radius4);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dlistview.setVisibility(View.GONE);
                        commit_tv.setBackgroundResource(R.drawable.btn_gray_radius4);
                        nodata_tv.setVisibility(View.VISIBLE);
                        Utils.toast(mContext, result.message);
                    }
                } else {
                    dlistview.setVisibility(View.GONE);
                    commit_tv.setBackgroundResource(R.drawable.btn_gray_radius4);
                    nodata_tv.setVisibility(View.VISIBLE);
                    Utils.toast(mContext, "网络连接异常，请稍后重试！");
                }
            }
        }

        @Override
        protected void onCancelled(DeparmentMemberInfo deparmentMemberInfo) {
            super.onCancelled(deparmentMemberInfo);
            isCancel = true;
        }
    }

}
