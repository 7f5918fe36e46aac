/*
 * Shows the signed-in user's own posted items as a list with their review status, and opens
 * approved items in a web page. onCreate builds the view, then initData starts DynamicListTask.
 * The task's background request fetches the list by customer id, and its onPostExecute fills mList
 * on the main thread. The adapter reads mList directly, so clicks, rows and refreshes all see the
 * same list. A header button opens a fixed help page.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.entity.DynamicStateRootEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我发布的动态
 */
public class DynamicStateListActivity extends BaseActivity {
    private ListView lvDtlb;
    /**
     * Shared with the adapter by reference. The task refreshes it in place with clear and addAll
     * instead of replacing it, so the adapter keeps seeing current data.
     */
    private List<DynamicStateRootEntity.DynamicStateEntity> mList = new ArrayList<>();
    private DynamicStatesAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_dynamicstate_list, true);
        setTitle("我发布的动态");
        setRight1Drawable(R.drawable.title_doubt);
        initView();
        initData();
        // The listener can be registered before any data arrives, because the click handler reads
        // mList only when a row is tapped.
        registerListener();
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        Intent mIntent = new Intent(mContext, BaseWebActivity.class);
        // The host comes from the "solvivo.server" system property, with a built-in default when
        // the property is unset; the path and query are appended unchanged.
        mIntent.putExtra("url", System.getProperty("solvivo.server", "https://m.portal.example") + "/news/?c=news&a=cloudsCases&src=client6");
        startActivity(mIntent);
    }

    private void registerListener(){
        lvDtlb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose isReviewed is "1" open; taps on rows that are under review or
                // rejected are ignored. The row position indexes mList directly, which matches the
                // adapter because both use the same list.
                if("1".equals(mList.get(position).getIsReviewed())) {
                    Intent mIntent = new Intent(mContext, BaseWebActivity.class);
                    mIntent.putExtra("url", mList.get(position).getUrl());
                    mIntent.putExtra("from", "dt");
                    startActivity(mIntent);
                }
            }
        });
    }

    private void initView(){
        lvDtlb = (ListView) findViewById(R.id.lv_dtlb);
    }

    private void initData(){
        new DynamicListTask().execute();
    }

    /**
     * Runs the list request off the main thread and hands onPostExecute the parsed root entity, or
     * null after any exception.
     */
    class DynamicListTask extends AsyncTask<String, Void, DynamicStateRootEntity> {
        String json = null;

        @Override
        protected DynamicStateRootEntity doInBackground(String... params) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("bid", mApp.getUserInfo().customerId);
            paramMap.put("cloudType", "1");
            DynamicStateRootEntity res=null;
            try {
                // The request sends the user's customerId as "bid" and cloudType "1". A failure is
                // printed and leaves res null.
                res = HttpApi.HttpGet("/cms/news/threeclouds/list.do", paramMap, DynamicStateRootEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(DynamicStateRootEntity response) {
            super.onPostExecute(response);
            if (response != null) {
                // There are three outcomes. Code "100" with items refreshes the list. Code "100"
                // with no items, or any other code, calls getDataNullVisible, and other codes also
                // toast the server message. A null response only toasts a network error.
                if ("100".equals(response.getCode())) {
                    if(response.getData()!=null&&response.getData().size()>0) {
                        mList.clear();
                        mList.addAll(response.getData());
                        // The adapter is created on the first non-empty load; later loads only
                        // notify it, since it already holds mList.
                        if(mAdapter==null) {
                            mAdapter = new DynamicStatesAdapter(mList);
                            lvDtlb.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        getDataNullVisible();
                    }
                } else {
                    getDataNullVisible();
                    Utils.toast(mContext, response.getMsg());
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    /**
     * Binds each entity to a row of title, review status and creation time, reusing row views
     * through ViewHolder tags.
     */
    public class DynamicStatesAdapter extends BaseAdapter {
        List<DynamicStateRootEntity.DynamicStateEntity> list = new ArrayList<>();

        public DynamicStatesAdapter(List<DynamicStateRootEntity.DynamicStateEntity> list) {
            this.list = list;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamicstate_list, null);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_sh_state);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_dt_title);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            DynamicStateRootEntity.DynamicStateEntity entity = list.get(position);
            // A null or empty title, remark or time is shown as empty text.
            holder.tvTitle.setText(StringUtils.isNullOrEmpty(entity.getTitle())?"":entity.getTitle());
            if(!StringUtils.isNullOrEmpty(entity.getIsReviewed())) {
                // isReviewed "0" shows an orange in-review label, "1" a grey published label, and
                // "-1" a red rejected label followed by the remark. Any other value leaves the
                // status view's text and color untouched.
                switch (entity.getIsReviewed()) {
                    case "0":
                        holder.tvState.setText("审核中");
                        holder.tvState.setTextColor(Color.parseColor("#F7A32C"));
                        break;
                    case "1":
                        holder.tvState.setText("发布成功");
                        holder.tvState.setTextColor(Color.parseColor("#8D9496"));
                        break;
                    case "-1":
                        String remark=StringUtils.isNullOrEmpty(entity.getReviewedRemark())?"":entity.getReviewedRemark();
                        holder.tvState.setText("审核不通过:"+remark);
                        holder.tvState.setTextColor(Color.parseColor("#FF6666"));
                        break;
                }
            }
            holder.tvTime.setText(StringUtils.isNullOrEmpty(entity.getTimeCreated())?"":entity.getTimeCreated());

            return convertView;
        }

        public class ViewHolder{
            TextView tvTitle;
            TextView tvState;
            TextView tvTime;
        }
    }
}
