/*
 * Shows a paged list of account in/out records for the account id passed in the launching intent,
 * filtered by record type from a drop-down panel and by month from a wheel dialog. Every filter
 * choice, month confirmation and error-view tap goes through getData, which cancels any running
 * request, resets to page 1 and starts GetOperationDetailAsy. That task reads the shared filter
 * fields (inouttype, starttime, endtime, pageIndex) on a background thread and, back on the UI
 * thread, fills list and hands it to DateAdapter. Scrolling to the bottom starts the same task for
 * the next page only while page is true. The month dialog keeps its day range in step with month
 * and leap year.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.BillingDetailsParamEntity;
import com.pelmetro.homecloud.entity.OperationDetailEntity;
import com.pelmetro.homecloud.entity.OperationRootEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.FixedPopWindow;
import com.pelmetro.homecloud.view.PullToRefreshListView;
import com.pelmetro.homecloud.view.wheelview.ArrayWheelAdapter;
import com.pelmetro.homecloud.view.wheelview.NumericWheelAdapter;
import com.pelmetro.homecloud.view.wheelview.OnWheelChangedListener;
import com.pelmetro.homecloud.view.wheelview.OnWheelScrollListener;
import com.pelmetro.homecloud.view.wheelview.WheelView;
import com.google.gson.Gson;
import com.calderel.telvivel.comment.manage.ChatManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the base activity for setView, the header buttons, mContext, mApp and the click
 * dispatch that onClick extends; the views register this activity as their click listener.
 */
public class BillingDetailsActivity extends BaseActivity {

    /**
     * Loading dialog shared by all request tasks; it is created only when null, so a cancelled
     * task's dialog is reused by the next one.
     */
    private Dialog mDialog;
    /**
     * Filter panel popup, rebuilt on each open in showPop and dismissed by every filter choice.
     */
    private FixedPopWindow mPopWindow;
    private View view_operation,popView;
    private LinearLayout ll_operation_net_error,ll_operation_screen_time;
    private TextView tv_operation_empty, tv_operation_screen_time,tv_screen_all,tv_screen_distribution,
            tv_screen_recovery,tv_screen_frozen,tv_screen_unfreeze;
    private PullToRefreshListView lvDate;
    private View more;
    private LinearLayout llMessageLoading;
    private TextView loadMoreButton, tvLastItem;
    private DateAdapter dateAdapter;
    /**
     * Backing list handed to DateAdapter; its contents are replaced through updateDatas and the
     * reference is never reassigned.
     */
    private List<OperationDetailEntity> mList = new ArrayList<OperationDetailEntity>();
    /**
     * isScroll is true while the last row is visible; isLoading is cleared after each response and
     * checked before loading another page.
     */
    private boolean isScroll = false, isLoading;
    /**
     * Set after a response returns exactly pageSize rows, or after a next-page request fails,
     * meaning another page may be asked for; cleared while a next-page request runs so the scroll
     * callback cannot start it twice.
     */
    private boolean page = false;
    /**
     * starttime and endtime stay null until a month is confirmed in the date dialog, so the first
     * load carries no time range.
     */
    private String fangCoinId,starttime,endtime;
    /**
     * The current request task, kept so getData can cancel it before starting a new one.
     */
    private GetOperationDetailAsy detailAsy;


    //日历对话框
    TextView tv_client_history;
    TextView tv_see_time_begain;
    TextView tv_see_time_end;
    TextView tv_see_time_year;
    /**
     * Year wheel range; wheel index i means year START_YEAR + i, so index 0 is 1990.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    String[] items;
    TextView tv_title = null;
    TextView tv_set_time_pop = null;
    WheelView wheel_year = null;
    WheelView wheel_month = null;
    WheelView wheel_day = null;
    WheelView wheel_hour = null;
    WheelView wheel_minute = null;
    /**
     * Months with 31 and with 30 days, kept as strings so they match String.valueOf(month); any
     * other month is February.
     */
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };
    /**
     * Hour labels, each two digits plus a comma, so entry n starts at character 3*n.
     */
    String item = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00";
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);
    /**
     * Chooses the label format in updatePopText; 0 gives a year-month-day date.
     */
    int kind = 0;
    String parten = "00";
    /**
     * Zero-pads to two digits, so month 3 prints as "03", matching the yyyy-MM form the dates are
     * built from.
     */
    DecimalFormat decimal = new DecimalFormat(parten);
    PopupWindow popupWindow = null;

    //列表请求参数
    private String inouttype = "9";
    /**
     * Page to request next; reset to 1 by getData and advanced only after a full page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Rows gathered so far across pages; replaced by the first page's data and extended by later
     * pages, then copied into the adapter.
     */
    private List<OperationDetailEntity> list = new ArrayList<OperationDetailEntity>();
    
    /**
     * initData runs first because the request started by getData needs fangCoinId, and initView
     * must come before registListener, which attaches listeners to the views initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_billing_details, true);
        setTitle("明细");
        setRight1("筛选");
        initData();
        initView();
        registListener();
        getData();
    }


    /**
     * The right header button labelled 筛选 toggles the type filter panel.
     */
    @Override
    protected void handleHeaderEventRight1(View headerView) {

        super.handleHeaderEventRight1(headerView);
        showPop();
    }

    private void initData() {

        fangCoinId = getIntent().getStringExtra("FangCoinId");
    }

    /**
     * Finds the screen views and inflates two detached layouts: the filter panel shown later in a
     * popup, and the list footer that is added only when more pages may follow.
     */
    private void initView() {

        view_operation = findViewById(R.id.view_operation);
        ll_operation_net_error = (LinearLayout) findViewById(R.id.ll_operation_net_error);
        tv_operation_empty = (TextView) findViewById(R.id.tv_operation_empty);
        tv_operation_screen_time = (TextView) findViewById(R.id.tv_operation_screen_time);
        ll_operation_screen_time = (LinearLayout) findViewById(R.id.ll_operation_screen_time);

        popView = LayoutInflater.from(this).inflate(R.layout.pop_billing_detail_filter, null);
        tv_screen_all = (TextView) popView.findViewById(R.id.tv_screen_all);
        tv_screen_distribution = (TextView) popView.findViewById(R.id.tv_screen_distribution);
        tv_screen_recovery = (TextView) popView.findViewById(R.id.tv_screen_recovery);
        tv_screen_frozen = (TextView) popView.findViewById(R.id.tv_screen_frozen);
        tv_screen_unfreeze = (TextView) popView.findViewById(R.id.tv_screen_unfreeze);


        lvDate = (PullToRefreshListView) findViewById(R.id.lv_date);
        more = LayoutInflater.from(this).inflate(R.layout.xft_message_bottom, null);
        llMessageLoading = (LinearLayout) more.findViewById(R.id.ll_message_loading);
        loadMoreButton = (TextView) more.findViewById(R.id.loadMoreButton);
        tvLastItem = (TextView) more.findViewById(R.id.tv_last_item);

        // The adapter gets mList, not list; data reaches it only through updateDatas.
        dateAdapter = new DateAdapter(this, mList);
        lvDate.setAdapter(dateAdapter);
    }

    private void registListener() {

        tv_screen_all.setOnClickListener(this);
        tv_screen_distribution.setOnClickListener(this);
        tv_screen_recovery.setOnClickListener(this);
        tv_screen_frozen.setOnClickListener(this);
        tv_screen_unfreeze.setOnClickListener(this);



        ll_operation_net_error.setOnClickListener(this);
        ll_operation_screen_time.setOnClickListener(this);
        // The list reports two events: upDateAction on each scroll and upDateRefresh when it asks
        // for more rows.
        lvDate.setUpDate(new PullToRefreshListView.UpDate() {

            @Override
            public void upDateRefresh() {

                // The next page loads only when the last row is visible, the previous response
                // allowed paging, and no load is marked running; page is cleared before the task
                // starts so a second callback in the meantime is ignored.
                if (isScroll && page && !isLoading) {
                    llMessageLoading.setVisibility(View.VISIBLE);
                    loadMoreButton.setText("正在努力加载中······");
                    tvLastItem.setVisibility(View.GONE);
                    page = false;
                    detailAsy = new GetOperationDetailAsy();
                    detailAsy.execute();
                }
            }

            @Override
            public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                isScroll = false;
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isScroll = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        // Each filter option dismisses the panel, highlights itself by its position in the
        // argument list, sets the type code and reloads from page 1; the index passed must match
        // the order of the views that follow it.
        switch (v.getId()) {
            // The network error view doubles as a retry button.
            case R.id.ll_operation_net_error:
                getData();
                break;

            case R.id.ll_operation_screen_time:
                showDialog();
                break;

            case R.id.tv_screen_all:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                setBackgroundChange(0,tv_screen_all, tv_screen_distribution,tv_screen_recovery,tv_screen_frozen,tv_screen_unfreeze);
                inouttype = "9";
                getData();
                break;

            case R.id.tv_screen_distribution:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                setBackgroundChange(1,tv_screen_all, tv_screen_distribution,tv_screen_recovery,tv_screen_frozen,tv_screen_unfreeze);
                inouttype = "7";
                getData();
                break;

            case R.id.tv_screen_recovery:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                setBackgroundChange(2,tv_screen_all, tv_screen_distribution,tv_screen_recovery,tv_screen_frozen,tv_screen_unfreeze);
                inouttype = "8";
                getData();
                break;

            case R.id.tv_screen_frozen:

                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                setBackgroundChange(3,tv_screen_all, tv_screen_distribution,tv_screen_recovery,tv_screen_frozen,tv_screen_unfreeze);
                inouttype = "1";
                getData();
                break;

            case R.id.tv_screen_unfreeze:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                setBackgroundChange(4,tv_screen_all, tv_screen_distribution,tv_screen_recovery,tv_screen_frozen,tv_screen_unfreeze);
                inouttype = "3";
                getData();
                break;
        }

    }

    /**
     * Toggles the filter panel: a showing panel is dismissed and dropped, otherwise a new popup is
     * built around the same popView and shown below view_operation.
     */
    private void showPop() {

        if (mPopWindow == null) {
            mPopWindow = new FixedPopWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // Integer.MIN_VALUE has only the top bit set, which as an ARGB color is black at about
            // half opacity, giving a dimmed backdrop behind the options.
            mPopWindow.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
            mPopWindow.getBackground().setAlpha(200); // 设置背景透明度
            mPopWindow.setOutsideTouchable(true);

            mPopWindow.showAsDropDown(view_operation);
            mPopWindow.update();
        } else {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
                mPopWindow = null;
            } else {
                mPopWindow = null;
                mPopWindow = new FixedPopWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                mPopWindow.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
                mPopWindow.getBackground().setAlpha(200); // 设置背景透明度
                mPopWindow.setOutsideTouchable(true);

                mPopWindow.showAsDropDown(view_operation);
                mPopWindow.update();
            }
        }
    }

    /**
     * Highlights tvs[index] and greys the rest. A null or empty array, or an index past the end,
     * returns without touching any view, so the previous highlight stays. Example: index 2 with
     * the five filter views highlights tv_screen_recovery.
     */
    private void setBackgroundChange(int index,TextView... tvs) {

        if(tvs == null || tvs.length == 0|| index >= tvs.length){
            return ;
        }else{
            for (int i = 0; i < tvs.length;i++){
                if(i == index){
                    tvs[i].setTextColor(mContext.getResources().getColor(R.color.shape_gradient_background1));
                    tvs[i].setBackgroundResource(R.drawable.shape_screen_lan_bg);
                }else{
                    tvs[i].setTextColor(mContext.getResources().getColor(R.color.black_text_cloud));
                    tvs[i].setBackgroundResource(R.drawable.shape_screen_hui_bg);
                }
            }
        }

    }

    /**
     * Starts a fresh load from page 1 with the current filters. A running task is cancelled with
     * interruption; a cancelled AsyncTask skips onPostExecute, so its result cannot overwrite the
     * new one, and its loading dialog stays in mDialog for the new task to reuse.
     */
    private void getData() {

        if (detailAsy != null && !detailAsy.isCancelled()) {
            detailAsy.cancel(true);
        }
        // page is cleared so scrolling cannot request page 2 until this first page comes back
        // full.
        pageIndex = 1;
        page = false;
        detailAsy = new GetOperationDetailAsy();
        detailAsy.execute();
    }

    /**
     * Fetches one page: builds query parameters from the activity's filter fields and pageIndex,
     * adds session headers, and parses the reply into OperationRootEntity; any exception yields
     * null, which onPostExecute treats as a network failure.
     */
    private class GetOperationDetailAsy extends AsyncTask<Void, Void, OperationRootEntity> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Skips the dialog when the activity is closing, and reuses one already present.
            if (!isFinishing() && mDialog == null) {
                mDialog = Utils.showProcessDialog(BillingDetailsActivity.this, "正在加载...");
            }
        }

        @Override
        protected OperationRootEntity doInBackground(Void... voids) {

            try {

                HashMap<String, String> map = new HashMap<>();
                map.put("inouttype",inouttype);//明细类型  1：冻结   3：解冻   7：发放   8：回收   9：所有
                map.put("starttime",starttime);//开始时间
                map.put("endtime",endtime);//结束时间
                map.put("fangcoinid",fangCoinId);//账户ID
                map.put("pageindex",pageIndex+"");//页码
                map.put("pagesize",pageSize+"");//每页条数
                // Freeze and unfreeze records are asked for only with type 1, 3 or 9; for 7 and 8
                // the flag is sent empty.
                if("1".equals(inouttype) || "3".equals(inouttype) || "9".equals(inouttype)){
                    map.put("isincludefrozeninfo","1");
                }else{
                    map.put("isincludefrozeninfo","");//列表是否返回冻结和解冻记录  1：返回   空：不返回
                }


                //设置请求头
                Map<String, String> head = Apn.getHeads();
                // Session values come from the logged-in user; if getUserInfo() returned null, the
                // resulting exception is caught below and the load is reported as failed.
                head.put("sfut", mApp.getUserInfo().SfutCookie);
                head.put("sfyt",mApp.getUserInfo().sfyt);


                // The body is the JSON of a newly built, unfilled parameter entity; the filters
                // travel in map.
                Gson gson = new Gson();
                BillingDetailsParamEntity entity = new BillingDetailsParamEntity();
                String json = gson.toJson(entity);

                OperationRootEntity mResidenceRootEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "fangcoin/getfangcoininout",true, map,  head, json, OperationRootEntity.class);
                return mResidenceRootEntity;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(OperationRootEntity result) {

            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            // A failed next-page request keeps the loaded list and allows another try by scrolling.
            if (pageIndex > 1 && (result == null || !"1".equals(result.code))) {
                // A server reply whose code is not "1" on a later page gives no toast; only a null
                // result means the connection failed.
                if (result == null) {
                    Utils.toast(mContext, "网络连接失败，请稍后再试！");
                }
                // pageIndex was not advanced, so setting page back to true retries the same page
                // on the next scroll to the end.
                page = true;
                lvDate.onRefreshComplete();
                isLoading = false;
                return;
            }
            // Captured before pageIndex may be advanced below, so it still tells whether this
            // response was page 1.
            final boolean firstPage = pageIndex == 1;
            // All three content views are hidden first so that exactly one of list, empty text or
            // error view ends up visible.
            lvDate.setVisibility(View.GONE);
            ll_operation_net_error.setVisibility(View.GONE);
            tv_operation_empty.setVisibility(View.GONE);

            if (result != null) {
                UtilsLog.d("url", result.toString() );
                // Success needs code "1" and a positive total; total must be numeric text for
                // parseInt.
                if ("1".equals(result.code) && Integer.parseInt(result.total) > 0) {
                    lvDate.setVisibility(View.VISIBLE);
                    // On page 1 the old rows are cleared and list is replaced by the new data, so
                    // a filter change never mixes old and new rows; later pages append.
                    if (pageIndex == 1) {
                        if (list != null) {
                            list.clear();
                        }
                        list = result.getData();
                    } else {
                        list.addAll(result.getData());
                    }
                    // Copies list into the adapter's own list and redraws.
                    dateAdapter.updateDatas(list);
                    // A full page with no footer yet adds the loading footer; a short page removes
                    // it since no more rows follow; a further full page keeps the footer showing
                    // the loading text. Example with pageSize 20: 20 rows on page 1 add the
                    // footer, then 7 rows on page 2 remove it.
                    if (lvDate.getFooterViewsCount() == 0 && result.getData().size() == pageSize) {
                        lvDate.addFooterView(more);
                        llMessageLoading.setVisibility(View.VISIBLE);
                        loadMoreButton.setText("正在努力加载中······");
                        tvLastItem.setVisibility(View.GONE);
                    } else if (result.getData().size() < pageSize) {
                        lvDate.removeFooterView(more);
                    } else {
                        llMessageLoading.setVisibility(View.VISIBLE);
                        loadMoreButton.setText("正在努力加载中······");
                        tvLastItem.setVisibility(View.GONE);
                    }

                    // Only an exactly full page advances pageIndex and re-enables paging. With 20
                    // rows per page and 45 rows in all, pages 1 and 2 advance, page 3 returns 5
                    // rows and loading stops.
                    if (result.getData().size() == pageSize) {
                        pageIndex++;
                        page = true;
                    }
                } else {
                    // A code other than "1" or a zero total shows the empty text; list and the
                    // adapter are left as they were.
                    tv_operation_empty.setVisibility(View.VISIBLE);
                }
                // After a first-page load the list scrolls back to the top, so a new filter does
                // not open mid-list.
                if (firstPage && list.size() > 0) {
                    lvDate.setSelection(0);
                }


            } else {
                // A null result on page 1 shows the tap-to-retry error view.
                Utils.toast(mContext, "网络连接失败，请稍后再试！");
                ll_operation_net_error.setVisibility(View.VISIBLE);
            }
            lvDate.onRefreshComplete();
            isLoading = false;
        }
    }

    /**
     * Adapter that draws one record per row from the list passed to its constructor, which
     * replaces the list created at the field.
     */
    private class DateAdapter extends BaseListAdapter {
        private List<OperationDetailEntity> list = new ArrayList<OperationDetailEntity>();
        private LayoutInflater inflater;

        public DateAdapter(Context context, List<OperationDetailEntity> values) {
            super(context, values);
            this.list = values;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the contents in place rather than the reference, so the list given to the
         * constructor keeps holding the shown rows; a null argument only redraws.
         */
        public void updateDatas(List<OperationDetailEntity> list) {
            if (list != null) {
                this.list.clear();
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int position) {

            final ViewHolder holder;
            // View recycling: a new row inflates the layout and stores its child views in a
            // ViewHolder tag, and a recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_billing_details, null);
                holder.iv_item_operation_icon = (ImageView) convertView.findViewById(R.id.iv_item_operation_icon);
                holder.tv_item_operation_context = (TextView) convertView.findViewById(R.id.tv_item_operation_context);
                holder.tv_item_operation_pirce = (TextView) convertView.findViewById(R.id.tv_item_operation_pirce);
                holder.tv_item_operation_time = (TextView) convertView.findViewById(R.id.tv_item_operation_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OperationDetailEntity entity = list.get(position);
            // An empty time is written as "" so a recycled row does not keep the previous record's
            // time.
            if (!StringUtils.isNullOrEmpty(entity.createtime)) {
                holder.tv_item_operation_time.setText(entity.createtime);
            }else {
                holder.tv_item_operation_time.setText("");
            }
            if (!StringUtils.isNullOrEmpty(entity.status)) {
                // Status decides sign, icon and label: 2, 7, 10 and 5 show as expense with a minus
                // sign; 4, 8 and 6 as income with a plus; 3 as unfreeze with a plus and the income
                // icon; 1 as freeze with a minus and the expense icon.
                switch (entity.status){
                    case "2":
                    case "7":
                    case "10":
                    case "5":

                        holder.tv_item_operation_pirce.setText("-"+entity.fangcoinQuantity);
                        holder.iv_item_operation_icon.setImageResource(R.drawable.house_currency_zhichu);
                        holder.tv_item_operation_context.setText("支出");

                        break;

                    case "4":
                    case "8":
                    case "6":
                        holder.tv_item_operation_pirce.setText("+"+entity.fangcoinQuantity);
                        holder.iv_item_operation_icon.setImageResource(R.drawable.house_currency_shouru);
                        holder.tv_item_operation_context.setText("收入");
                        break;

                    case "3":

                        holder.tv_item_operation_pirce.setText("+"+entity.fangcoinQuantity);
                        holder.iv_item_operation_icon.setImageResource(R.drawable.house_currency_shouru);
                        holder.tv_item_operation_context.setText("解冻");
                        break;

                    case "1":
                        holder.tv_item_operation_pirce.setText("-"+entity.fangcoinQuantity);
                        holder.iv_item_operation_icon.setImageResource(R.drawable.house_currency_zhichu);
                        holder.tv_item_operation_context.setText("冻结");
                        break;
                }
            }


            return convertView;
        }

        class ViewHolder {
            ImageView iv_item_operation_icon ;
            TextView tv_item_operation_context, tv_item_operation_time, tv_item_operation_pirce;
        }
    }



    /**
     * Opens the month picker. Only the year and month wheels are visible, but the day wheel still
     * gets a range and position because the change listeners and updatePopText read it. Confirming
     * writes the month into the header label and into starttime and endtime, then reloads from
     * page 1.
     */
    private void showDialog(){
        Utils.hideSoftKeyBoard(this);
        final Dialog dialog = new Dialog(mContext,
                R.style.Theme_Light_Dialog);
        View popView = LayoutInflater.from(mContext).inflate(
                R.layout.calendar_type_picker, null);

        Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);

        Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

        tv_title = (TextView)popView.findViewById(R.id.tv_title);
        wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
        wheel_month = (WheelView) popView.findViewById(R.id.wheel_month);
        wheel_day = (WheelView) popView.findViewById(R.id.wheel_day);
        wheel_hour = (WheelView) popView.findViewById(R.id.wheel_hour);
        wheel_minute = (WheelView) popView.findViewById(R.id.wheel_minute);
        tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);

        tv_title.setText("设置日期");
        wheel_year.setVisibility(View.VISIBLE);
        wheel_month.setVisibility(View.VISIBLE);
        wheel_day.setVisibility(View.GONE);
        wheel_hour.setVisibility(View.GONE);
        wheel_minute.setVisibility(View.GONE);

        // The current time is formatted, then reparsed by getDateTime and getDateTime2 with a
        // pattern that stops at minutes; parse reads the leading part and ignores the trailing
        // seconds.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = f.format(new Date());
        tv_set_time_pop.setText(getDateTime(format));

        String yearMonthDay = getDateTime2(format).toString();
        // Splits yyyy-MM-dd into its parts; the month becomes a 0-based wheel index.
        String year1 = yearMonthDay.split("-")[0];
        String month1 = yearMonthDay.split("-")[1];
        String day1 = yearMonthDay.split("-")[2];

        int year = Integer.valueOf(year1);
        int month = Integer.valueOf(month1) - 1;
        int day = Integer.valueOf(day1);


        wheel_year.setViewAdapter(new NumericWheelAdapter<Integer>(mContext,
                START_YEAR, END_YEAR));
        wheel_year.setCyclic(true);
        // The current year must lie within START_YEAR..END_YEAR for this offset to name a wheel
        // item.
        wheel_year.setCurrentItem(year - START_YEAR);
        wheel_year.addChangingListener(wheelListener_year);
        wheel_year.addScrollingListener(scrolledListener);

        wheel_month.setViewAdapter(new NumericWheelAdapter<Integer>(mContext, 1,
                12));
        wheel_month.setCyclic(true);
        wheel_month.setCurrentItem(month);
        wheel_month.addChangingListener(wheelListener_month);
        wheel_month.addScrollingListener(scrolledListener);

        wheel_day.setCyclic(true);
        // Day count for the starting month is 31 or 30 from the month lists. Otherwise the month
        // is February, with 29 days in leap years (divisible by 4 but not by 100, or divisible by
        // 400) and 28 in other years.
        if (list_big.contains(String.valueOf(month + 1))) {
            wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(mContext,
                    1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(mContext,
                    1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(mContext,
                        1, 29));
            else
                wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(mContext,
                        1, 28));
        }

        // Days are 1-based while wheel items are 0-based.
        wheel_day.setCurrentItem(day - 1);
        wheel_day.addChangingListener(changedListener);
        wheel_day.addScrollingListener(scrolledListener);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is the wheel year plus the zero-padded month, so month index 2 gives a
                // label ending in "-03".
                tv_operation_screen_time.setText((wheel_year.getCurrentItem() + START_YEAR) + "-"
						+ (decimal.format(wheel_month.getCurrentItem() + 1)));
                // starttime is the first second of the chosen month and endtime the last second of
                // its last day; for a leap-year February, endtime ends in "-02-29 23:59:59".
                starttime = tv_operation_screen_time.getText().toString() + "-01 00:00:00";
                endtime = getLastDayOfMonth(""+(wheel_year.getCurrentItem() + START_YEAR), ""+(decimal.format(wheel_month.getCurrentItem() + 1))) + " 23:59:59";
                UtilsLog.d("url","开始时间 = "+starttime);
                UtilsLog.d("url","结束时间 = "+endtime);
                getData();
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog width is 300 density-independent pixels: the display density times 300. The
        // density is also stored in a static field of an imported class, which is read back on the
        // next line.
        ChatManager.density = getResources().getDisplayMetrics().density;
        lp.width = (int) (300 * ChatManager.density); // 宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
    /**
     * Day wheel changes only refresh the preview text.
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updatePopText(wheel);
        }
    };
    /**
     * Only February depends on the year, so the day range is recomputed from the current month and
     * the new year; scrolling between a leap year and a common year switches February between 29
     * and 28 days.
     */
    OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int year_num = newValue + START_YEAR;
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (list_big.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
                wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                        mContext, 1, 31));
            } else if (list_little.contains(String.valueOf(wheel_month.getCurrentItem() + 1))) {
                wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                        mContext, 1, 30));
            } else {
                if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                    wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                            mContext, 1, 29));
                else
                    wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                            mContext, 1, 28));
            }
            updatePopText(wheel);
        }
    };

    /**
     * Month changes recompute the day range from the new 1-based month and the current year.
     */
    OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int month_num = newValue + 1;
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (list_big
                    .contains(String.valueOf(month_num))) {
                wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                        mContext, 1, 31));
            } else if (list_little
                    .contains(String.valueOf(month_num))) {
                wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                        mContext, 1, 30));
            } else {
                if (((wheel_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wheel_year
                        .getCurrentItem() + START_YEAR) % 100 != 0)
                        || (wheel_year.getCurrentItem() + START_YEAR) % 400 == 0)
                    wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                            mContext, 1, 29));
                else
                    wheel_day.setViewAdapter(new NumericWheelAdapter<Integer>(
                            mContext, 1, 28));
            }
            updatePopText(wheel);
        }
    };

    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // When the hour wheel stops, the minute wheel gets the hour labels from entry h onward:
        // substring(3*h) skips h two-digit entries and their commas, so h = 5 starts at "06". The
        // preview is then refreshed.
        public void onScrollingFinished(WheelView wheel) {

            if (wheel == wheel_hour) {
                items = item
                        .substring(3 * wheel_hour.getCurrentItem())
                        .split(",");
                wheel_minute
                        .setViewAdapter(new ArrayWheelAdapter<String>(
                                mContext, items));
                wheel_minute.setCurrentItem(0);
            }
            updatePopText(wheel);
        }
    };

    /**
     * Rewrites the preview label from the wheels. With kind 0 it shows a zero-padded
     * year-month-day; otherwise it shows an hour range built from wheel_hour and items. The popup
     * is updated only if one is showing.
     */
    private void updatePopText(WheelView wheel) {
        if (kind == 0)
            tv_set_time_pop.setText(wheel_year.getCurrentItem()+START_YEAR+"-"+decimal.format(wheel_month.getCurrentItem()+1)+"-"+decimal.format(wheel_day.getCurrentItem()+1));
        else
            tv_set_time_pop.setText(decimal.format(wheel_hour.getCurrentItem()) + ":00 - "+ decimal.format(Integer.parseInt(items[wheel_minute.getCurrentItem()]))+":00");
        if(popupWindow!=null && popupWindow.isShowing())
            popupWindow.update();
    }


    /**
     * Reduces a "yyyy-MM-dd HH:mm..." string to yyyy-MM. Null or empty input gives "", and input
     * that cannot be parsed falls back to the current month.
     */
    private String getDateTime(String time) {
        if(StringUtils.isNullOrEmpty(time)){
            return "";
        }
        String sim = "yyyy-MM-dd HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(sim);
        SimpleDateFormat f =  new SimpleDateFormat("yyyy-MM");
        Date d = new Date();
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f.format(d);
    }

    /**
     * Works like getDateTime but keeps the day, giving yyyy-MM-dd; showDialog relies on this exact
     * shape when splitting on '-'.
     */
    public String getDateTime2(String time) {
        if(StringUtils.isNullOrEmpty(time)){
            return "";
        }
        String sim = "yyyy-MM-dd HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(sim);
        SimpleDateFormat f =  new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f.format(d);
    }





    /**
     * Returns the last date of a month as yyyy-MM-dd, with month 1-based. The day is set to 1
     * before year and month so that today's day, say 31, cannot roll the lenient calendar into the
     * next month when a shorter month is set. getActualMaximum then gives 28 to 31. Non-numeric
     * input throws NumberFormatException.
     */
    private String getLastDayOfMonth(String year1,String month1) {
        int year = Integer.parseInt(year1);
        int month = Integer.parseInt(month1);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        //设置年份
        cal.set(Calendar.YEAR,year);
        //设置月份
        cal.set(Calendar.MONTH, month-1);
        //获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        //设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay);
        //格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String lastDayOfMonth = sdf.format(cal.getTime());

        return lastDayOfMonth;
    }


    /**
     * Dismisses the loading dialog and the filter popup so that neither window stays attached to
     * the finished activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }
}
