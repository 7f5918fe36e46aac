/*
 * Shows the user's advertising orders in a list and lets them pick one as the current order.
 * onCreate finds the list view and then starts GetADListTask. That task fetches the first page of
 * orders in the background while a progress dialog is shown; dismissing the dialog cancels the
 * task. On success it binds an OrderAdapter and a row click listener. Each row's icon and status
 * text come from comparing the order with the static ADHomeActivity.currentOrder and from isOnAD's
 * date check. Tapping a row overwrites that static field and finishes the activity, so the caller
 * reads the choice from ADHomeActivity.currentOrder.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.ADNewOrderListEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 广告订单列表
 *
 */
public class ADOrderListActivity extends MainActivity {
    /**
     * Progress dialog for the running request; onPreExecute only creates a new one when this is
     * null or not showing, so dialogs are not stacked.
     */
    private Dialog mProcessDialog;

    private ListView lv_ad_order_list;
    /**
     * Last successful response; the click listener indexes its data by row position, so it must
     * hold the same list the adapter was built from.
     */
    private ADNewOrderListEntity mlistEntity;
    private OrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_ad_order_list);

        // initView must run before initData, because the task's onPostExecute sets the adapter on
        // lv_ad_order_list.
        this.initView();
        this.initData();
    }

    private void initData() {

        new GetADListTask().execute();
    }

    private void initView() {
        lv_ad_order_list = (ListView) findViewById(R.id.lv_ad_order_list);

        initError("暂无数据", "", "", "");
        setTitle("选择");
    }

    /**
     * # 判断当前时间是否在订单的服务期内
     *
     * @param entity
     * @return
     */
    public boolean isOnAD(ADNewOrderListEntity.OrderListBean entity) {
        if (entity == null) {
            return false;
        }
        Date today = new Date();

        // An order with either date missing or unparseable counts as not in service.
        Date from = Utils.StringToDate(entity.getServiceDateStart());
        Date to = Utils.StringToDate(entity.getServiceDateEnd());

        if (from == null || to == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        // Calendar.setTime does not accept null, so a date that Utils.StringToDate cannot parse
        // returns false above.
        c.setTime(to);
        // 结束日期加1天，方便判断
        c.add(Calendar.DATE, 1);
        // The upper bound is the day after the end date. If the end date parses to the start of
        // its day, the whole end day still counts as in service; without the extra day that day
        // would fall outside the range.
        Date tomorrow = c.getTime();

        return Utils.belongCalendar(today, from, tomorrow);
    }

    /**
     * 订单适配器
     *
     */
    private class OrderAdapter extends BaseListAdapter {
        /**
         * getItemView reads rows from this field; the constructor and upDates both replace it with
         * the list passed in.
         */
        private List<ADNewOrderListEntity.OrderListBean> mFolList = new ArrayList<ADNewOrderListEntity.OrderListBean>();

        public OrderAdapter(Context context, List<?> values) {
            super(context, values);
            // Unchecked cast: the caller must pass OrderListBean items, or getItemView fails when
            // it reads a row.
            mFolList = (List<ADNewOrderListEntity.OrderListBean>) values;
        }

        /**
         * Swaps in a new list and asks the list view to redraw from it.
         */
        public void upDates(List<?> values) {
            mFolList = (List<ADNewOrderListEntity.OrderListBean>) values;
            notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder holder;

            // A new row is inflated and its views are cached in a ViewHolder tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ad_orderlist_item, null);
                holder.rl_picture_location_1 = (RelativeLayout) convertView.findViewById(R.id.rl_picture_location_1);
                holder.rl_picture_location_2 = (RelativeLayout) convertView.findViewById(R.id.rl_picture_location_2);
                holder.rl_picture_location_3 = (RelativeLayout) convertView.findViewById(R.id.rl_picture_location_3);
                holder.iv_round_1 = (ImageView) convertView.findViewById(R.id.iv_round_1);
                holder.iv_round_2 = (ImageView) convertView.findViewById(R.id.iv_round_2);
                holder.iv_round_3 = (ImageView) convertView.findViewById(R.id.iv_round_3);
                holder.tv_cd_genjin = (TextView) convertView.findViewById(R.id.tv_cd_genjin);
                holder.tv_cd_genjin_time = (TextView) convertView.findViewById(R.id.tv_cd_genjin_time);
                holder.view = convertView.findViewById(R.id.view);
                holder.view_line1 = convertView.findViewById(R.id.view_line1);
                holder.rl_picture_location_1.setVisibility(View.GONE);
                holder.rl_picture_location_2.setVisibility(View.GONE);
                holder.rl_picture_location_3.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Recycled rows are reset to all three layouts hidden so they keep nothing from
                // the position they last showed; exactly one layout is made visible below.
                holder.rl_picture_location_1.setVisibility(View.GONE);
                holder.rl_picture_location_2.setVisibility(View.GONE);
                holder.rl_picture_location_3.setVisibility(View.GONE);
            }

            ADNewOrderListEntity.OrderListBean info = mFolList.get(position);

            if (position == 0) {
                holder.rl_picture_location_1.setVisibility(View.VISIBLE);
                holder.rl_picture_location_2.setVisibility(View.GONE);
                holder.rl_picture_location_3.setVisibility(View.GONE);
                // Icon precedence: the currently selected order, then in service, then ended (the
                // end date's day distance is negative), else not started.
                // ADHomeActivity.currentOrder is dereferenced for every row, so it must be
                // non-null before this list is shown.
                if (info.getOrderID().equals(ADHomeActivity.currentOrder.getOrderID())) {
                    holder.iv_round_1.setImageResource(R.drawable.ad_select);
                } else if (isOnAD(info)) {
                    // 合作中
                    holder.iv_round_1.setImageResource(R.drawable.ad_on);
                } else if (Utils.getDistanceDays(info.getServiceDateEnd()) < 0) {
                    //已结束
                    holder.iv_round_1.setImageResource(R.drawable.ad_over);
                } else {
                    //未开始
                    holder.iv_round_1.setImageResource(R.drawable.ad_unstart);
                }
                if (mFolList.size() == 1) {
                    holder.view_line1.setVisibility(View.GONE);
                }
            } else if (position == mFolList.size() - 1) {
                holder.rl_picture_location_1.setVisibility(View.GONE);
                holder.rl_picture_location_2.setVisibility(View.GONE);
                holder.rl_picture_location_3.setVisibility(View.VISIBLE);
                if (info.getOrderID().equals(ADHomeActivity.currentOrder.getOrderID())) {
                    holder.iv_round_3.setImageResource(R.drawable.ad_select);
                } else if (isOnAD(info)) {
                    // 合作中
                    holder.iv_round_3.setImageResource(R.drawable.ad_on);
                } else if (Utils.getDistanceDays(info.getServiceDateEnd()) < 0) {
                    //已结束
                    holder.iv_round_3.setImageResource(R.drawable.ad_over);
                } else {
                    //未开始
                    holder.iv_round_3.setImageResource(R.drawable.ad_unstart);
                }
            } else {
                holder.rl_picture_location_1.setVisibility(View.GONE);
                holder.rl_picture_location_2.setVisibility(View.VISIBLE);
                holder.rl_picture_location_3.setVisibility(View.GONE);
                if (info.getOrderID().equals(ADHomeActivity.currentOrder.getOrderID())) {
                    holder.iv_round_2.setImageResource(R.drawable.ad_select);
                } else if (isOnAD(info)) {
                    // 合作中
                    holder.iv_round_2.setImageResource(R.drawable.ad_on);
                } else if (Utils.getDistanceDays(info.getServiceDateEnd()) < 0) {
                    //已结束
                    holder.iv_round_2.setImageResource(R.drawable.ad_over);
                } else {
                    //未开始
                    holder.iv_round_2.setImageResource(R.drawable.ad_unstart);
                }

            }
            // If either date is missing, the status is unknown and no period is shown. Otherwise
            // the status follows the same checks as the icon, without the selected case.
            if (StringUtils.isNullOrEmpty(info.getServiceDateStart()) || StringUtils.isNullOrEmpty(info.getServiceDateEnd())) {
                holder.tv_cd_genjin.setText("未知");
                holder.tv_cd_genjin_time.setText("");
            } else {
                if (isOnAD(info)) {
                    // 合作中
                    holder.tv_cd_genjin.setText("合作中");
                } else if (Utils.getDistanceDays(info.getServiceDateEnd()) < 0) {
                    //已结束
                    holder.tv_cd_genjin.setText("已结束");
                } else {
                    //未开始
                    holder.tv_cd_genjin.setText("未开始");
                }
                // The period is the two stored date strings joined by a hyphen, shown as received.
                holder.tv_cd_genjin_time.setText(info.getServiceDateStart() + "-" + info.getServiceDateEnd());
            }

            return convertView;

        }

        /**
         * Views of one row, looked up once when the row is inflated and reused on recycling.
         */
        class ViewHolder {
            private RelativeLayout rl_picture_location_1;
            private RelativeLayout rl_picture_location_2;
            private RelativeLayout rl_picture_location_3;
            private ImageView iv_round_1;
            private ImageView iv_round_2;
            private ImageView iv_round_3;
            private TextView tv_cd_genjin;
            private TextView tv_cd_genjin_time;
            private View view;
            private View view_line1;
        }

    }

    /**
     * 请求订单列表的异步任务
     *
     */
    private class GetADListTask extends AsyncTask<Void, Void, ADNewOrderListEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and the error-view reset happen only when the network is available. The
            // request itself runs either way.
            if (Utils.isNetworkAvailable(ADOrderListActivity.this)) {
                if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                    // No dialog is shown on an activity that is already finishing.
                    if (!isFinishing()) {
                        mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
                        mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the dialog, including by the back key, cancels the
                                // request with interruption. A cancelled AsyncTask gets
                                // onCancelled instead of onPostExecute.
                                cancel(true);
                            }
                        });
                    }
                }

                getAllErrorGone();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected ADNewOrderListEntity doInBackground(Void... params) {
            // Any exception, including one from a missing user, leaves this null, which
            // onPostExecute reports as a network failure.
            ADNewOrderListEntity entity = null;
            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("bcID", mApp.getUserInfo().customerId);
                pairs.put("productID", "55");
                pairs.put("bizState", "6");
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                // The start date is today in yyyy-MM-dd form. Only page 1 with at most 10 orders
                // is requested.
                pairs.put("startDate", simpleDate.format(new Date()));
                pairs.put("page", "1");
                pairs.put("pageSize", "10");

                entity = HttpApi.HttpGet("/api/display/pagedList", pairs, ADNewOrderListEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;

        }

        @Override
        protected void onPostExecute(ADNewOrderListEntity result) {
            super.onPostExecute(result);

            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                // This dismissal fires the listener's cancel(true), but the task has already
                // finished by now, so that cancel has no effect.
                mProcessDialog.dismiss();
            }
            getAllErrorGone();
            if (isCancelled()) {
                return;
            }
            if (result != null) {
                // "1" marks success. A successful but empty list leaves the list view without an
                // adapter, and this branch shows no empty-data view.
                if ("1".equals(result.getCode())) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        mlistEntity = result;
                        mAdapter = new OrderAdapter(mContext, mlistEntity.getData());
                        lv_ad_order_list.setAdapter(mAdapter);
                        lv_ad_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Stores the tapped order as the current one and closes the
                                // screen; the caller picks it up from the static field.
                                ADHomeActivity.currentOrder = mlistEntity.getData().get(i);
                                finish();
                            }
                        });
                    }
                } else {
                    // The empty-data view and toast appear only when the server sent a non-empty
                    // message.
                    if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                        getDataNullVisible();
                        Utils.toast(mContext, result.getMessage());
                    }
                }
            } else {
                // A null result covers both network errors and any exception thrown in
                // doInBackground.
                getNetErrorVisible();
                Utils.toast(mContext, "网络连接失败,请稍后再试");
            }
        }
    }
}
