/*
 * Screen for composing an ad schedule. The user picks a platform, page, ad slot and city from
 * server-supplied lists, then taps days in a multi-month calendar to choose run dates. A server
 * date request sets sDate and opens the first month row. Choosing a slot loads a config that ends
 * the range (eDate) after a number of months or days, and then the chosen city's booked days are
 * fetched into one blocked-day list per month row. Each row's grid adapter reads and writes the
 * static mapBoolean and mapDate selection directly, so every refresh goes through upCalenderData
 * with the current lists. Saving checks the choices and hands them to AdOrderEditActivity, either
 * as a result for the caller or by starting it while a static copy of the selection is kept for
 * the return.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.AdOrderEditActivity;
import com.pelmetro.homecloud.entity.AdSelectCityEntity;
import com.pelmetro.homecloud.entity.PageEntity;
import com.pelmetro.homecloud.entity.PageInfoEntity;
import com.pelmetro.homecloud.entity.PlatformEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 撰写订单
 */
public class WriteOrderActivity extends BaseActivity {
    /**
     * Request code for the city picker opened from GetCityListAsy; onActivityResult matches on it
     * and reads webid and webname from the returned intent.
     */
    private static final int CITYCODE = 11111;
    private TextView tv_sure;
    private TextView tv_save;
    private TextView title_tv_left;
    private TextView tvPlatform;
    private TextView tvPage;
    private TextView tvPosition;
    private TextView tvCity;
    private TextView tv_content_show;
    private RelativeLayout rl_next_month;

    private RelativeLayout rlPlatform;
    private RelativeLayout rlPage;
    private RelativeLayout rlAds;
    private RelativeLayout rlCity;

    /**
     * Chosen platform, page name and slot name. They are re-read from their TextViews before each
     * check or save, so the view text decides, and the placeholder "请选择" counts as not chosen.
     */
    private String platfrom = "APP";
    private String adspage;
    private String postion;
    /**
     * Server ids of the chosen slot and page. Each is cleared whenever a choice above it changes,
     * and that is what locks the later selectors in onClick.
     */
    private String adsId;
    private String pageId;
    /**
     * City id sent as cityids when booked days are queried, and set from the city picker's result;
     * empty means no city with bidding rights is set.
     */
    private String city = "";
    private MyCalenderAdapter calenderAdapter;
    private MyListView listview_calender;

    private String cityName;
    /**
     * Launch mode from the caller. "edit" restores saved dates and returns result 11000, any other
     * non-empty value returns 10000, and null or empty means a new order that starts
     * AdOrderEditActivity instead.
     */
    String intentmark;
    /**
     * Config type sent to getConfig.do. It also picks how the response is handled: "9" gives the
     * platform list, "4" a month count and "7" a day count. Later, getDataActionTask uses it to
     * decide whether days past eDate get blocked.
     */
    private String type;
    /**
     * sDate is the server's current date as yyyy-MM-dd and the first day of the calendar; eDate is
     * the last day of the range, derived from the slot's config.
     */
    private String sDate;
    private String eDate;
    /**
     * Config values kept as strings. The month-count config sets maxMonth and zeroes maxDays, and
     * the day-count config does the reverse. A maxMonth of "0" keeps the next-month button from
     * adding rows.
     */
    private String maxMonth = "0";
    private String maxDays = "0";
    /**
     * In edit mode, the saved dates from the intent, split on commas and then slashes;
     * GetCityListAsy later overwrites it with the current selection.
     */
    private String time;

    /**
     * Only the size is read: each entry is one month row in the calendar list, starting at sDate's
     * month.
     */
    private ArrayList<Integer> cList = new ArrayList<>();
    /**
     * Blocked days per month row. list1 belongs to row 0 (sDate's month), list2 to the next month,
     * and so on up to list12. getDataActionTask replaces these with new objects, so the adapter
     * sees them only after upCalenderData.
     */
    private ArrayList<Integer> list1 = new ArrayList<>();
    private ArrayList<Integer> list2 = new ArrayList<>();
    private ArrayList<Integer> list3 = new ArrayList<>();
    private ArrayList<Integer> list4 = new ArrayList<>();
    private ArrayList<Integer> list5 = new ArrayList<>();
    private ArrayList<Integer> list6 = new ArrayList<>();
    private ArrayList<Integer> list7 = new ArrayList<>();
    private ArrayList<Integer> list8 = new ArrayList<>();
    private ArrayList<Integer> list9 = new ArrayList<>();
    private ArrayList<Integer> list10 = new ArrayList<>();
    private ArrayList<Integer> list11 = new ArrayList<>();
    private ArrayList<Integer> list12 = new ArrayList<>();

    /**
     * Last option lists fetched for pages and slots; an index picked in the dialog maps straight
     * into them to read the id.
     */
    private List<PageInfoEntity> infos;
    private List<PageInfoEntity> adsinfos;
    private List<AdSelectCityEntity.CityBean> allCityList;

    /**
     * Lets showEnableClick open the second month row only once; the day-count config sets it back
     * to true.
     */
    boolean first = true;
    private String[] items;
    SimpleDateFormat sdf;
    /**
     * Loading dialog shared by the three picker tasks. Each creates one only if none is showing,
     * and dismissing it cancels the task that created it.
     */
    private Dialog mProcessDialog;
    private boolean isHasBidCity = false;
    /**
     * Chosen run dates as year/month/day strings, toggled by MyCalenderGridAdapter.setPosition.
     * Static, so the grid adapters and the saved copy work on the same list.
     */
    private static List<String> mapDate;
    /**
     * Selection flags. The outer key is the month row index and the inner key is the grid cell
     * index, with the leading blank cells counted. Grid adapters keep a reference to the inner map
     * they read.
     */
    private static HashMap<Integer, HashMap<Integer, Boolean>> mapBoolean;
    /**
     * Copies of the selection kept while AdOrderEditActivity is open for a new order. Being
     * static, they outlive this instance until onResume clears them.
     */
    private static HashMap<Integer, HashMap<Integer, Boolean>> fristmapBoolean;
    private static List<String> fristmapDate;
    /**
     * Working values for the edit-mode restore in getDateTask; getTime writes monthNum and weekNum
     * as a side effect.
     */
    List<Integer> days;
    int monthNum;
    int weekNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is set. platfrom replaces the "APP" default and is
        // null when the caller sends no such extra.
        intentmark = getIntent().getStringExtra("intent");
        platfrom = getIntent().getStringExtra("platfrom");
        adspage = getIntent().getStringExtra("adspage");
        postion = getIntent().getStringExtra("adsPostion");
        cityName = getIntent().getStringExtra("cityname");
        time = getIntent().getStringExtra("time");
        adsId = getIntent().getStringExtra("adGroupID");
        pageId = getIntent().getStringExtra("pageid");
        city = getIntent().getStringExtra("city");

        // initView must run before initData, which attaches the calendar adapter to the list view
        // found there.
        setContentView(R.layout.activity_order_write);
        initView();
        initData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new order coming back from AdOrderEditActivity gets back the selection saved when it
        // was saved; the refresh rebuilds the grid adapters, which then read the restored
        // mapBoolean.
        if (StringUtils.isNullOrEmpty(intentmark)) {//不是修改；是第一次新建
            if (fristmapDate != null) {
                mapDate = fristmapDate;//投放日期
                mapBoolean = fristmapBoolean;//日期选中状态
                calenderAdapter.upCalenderData(
                        cList, sDate, list1, list2, list3, list4, list5
                        , list6, list7, list8, list9, list10, list11, list12
                );
            }
        }
        // Clearing the static copies right away means the restore happens once. On every resume of
        // a new-order screen, the calendar is redrawn with the current lists.
        if (StringUtils.isNullOrEmpty(intentmark)) {//不是修改；是第一次新建
            fristmapDate = null;
            fristmapBoolean = null;
            calenderAdapter.upCalenderData(
                    cList, sDate, list1, list2, list3, list4, list5
                    , list6, list7, list8, list9, list10, list11, list12
            );

        }

    }

    /**
     * Length of the month containing date (28 to 31), from Calendar's actual maximum for
     * DAY_OF_MONTH.
     */
    private int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(calendar.DAY_OF_MONTH);
    }


    /**
     * Builds the cell list for the month of time (yyyy-MM-dd): weekNum zeros for the blank cells
     * before day 1, then 1 to monthNum. If the first falls on a Wednesday, DAY_OF_WEEK is 4 and
     * weekNum is 3, so a 30-day month gives 33 entries. The counts go into the shared fields, and
     * a parse failure reuses their previous values.
     */
    private List getTime(String time) {
        List<Integer> list = new ArrayList<>();
        String[] ss = time.split("-");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            monthNum = getDaysOfMonth(sdf.parse(time));
            weekNum = getDaysOfWeek(sdf.parse(ss[0] + "-" + ss[1] + "-01"));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (list != null) {
            list.clear();
        }

        for (int i = 0; i < weekNum; i++) {
            list.add(i, 0);
        }
        for (int i = 1; i <= monthNum; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * 计算当前日期是星期几
     *
     * @param date 日期
     */
    private int getDaysOfWeek(Date date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result is 0 to 6, the count
        // of blank cells getTime places before day 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(calendar.DAY_OF_WEEK) - 1;
    }

    private void initView() {
        tvPlatform = (TextView) findViewById(R.id.tv_platform);
        tvPage = (TextView) findViewById(R.id.tv_page);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvCity = (TextView) findViewById(R.id.tv_city);

        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_save = (TextView) findViewById(R.id.tv_save);
        title_tv_left = (TextView) findViewById(R.id.title_tv_left);
        tv_content_show = (TextView) findViewById(R.id.tv_content_show);

        rlPlatform = (RelativeLayout) findViewById(R.id.rl_platform);
        rlPage = (RelativeLayout) findViewById(R.id.rl_page);
        rlAds = (RelativeLayout) findViewById(R.id.rl_ads);
        rlCity = (RelativeLayout) findViewById(R.id.rl_city);
        rl_next_month = (RelativeLayout) findViewById(R.id.rl_next_month);
        listview_calender = (MyListView) findViewById(R.id.listview_calender);


        // Hidden until a month-count config arrives; the day-count config hides it again.
        rl_next_month.setVisibility(View.GONE);

        // Every click goes to onClick below, which calls the base handler first.
        rlPlatform.setOnClickListener(this);
        rlPage.setOnClickListener(this);
        rlAds.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        title_tv_left.setOnClickListener(this);
        rl_next_month.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_tv_left:
                // Read the current texts. Leave without asking only when nothing differs from the
                // starting state: platform still "APP", page and slot still the placeholder, and
                // no date picked.
                postion = tvPosition.getText().toString();
                adspage = tvPage.getText().toString();
                platfrom = tvPlatform.getText().toString();
                if ("APP".equals(platfrom)
                        && "请选择".equals(adspage)
                        && "请选择".equals(postion)
                        && (mapDate == null || mapDate.size()<=0)) {
                  finish();
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(WriteOrderActivity.this);
                    builder.setTitle("提示")
                            .setMessage("排期信息尚未保存,确定离开吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();

                }

                break;
            case R.id.tv_save:
            case R.id.tv_sure:
                // finalyData shows its own toast and returns false at the first missing field.
                if (finalyData()) {
                    Intent intent = new Intent(this, AdOrderEditActivity.class);

                    intent.putExtra("pageid", pageId);
                    intent.putExtra("adGroupID", adsId);
                    intent.putExtra("platfrom", platfrom);
                    intent.putExtra("adspage", adspage);
                    intent.putExtra("adsPostion", postion);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("city", city);
                    // Dates are passed in the List's toString form, in brackets and separated by a
                    // comma and a space.
                    intent.putExtra("time", mapDate.toString());
                    if (!StringUtils.isNullOrEmpty(intentmark)) {//修改信息的保存
                        if ("edit".equals(intentmark)) {
                            setResult(11000, intent);
                            finish();
                        } else {//新建信息的保存
                            setResult(10000, intent);
                            finish();
                        }
                    } else {//第一次新建
                        // Keep the selection in the statics. This screen stays open under
                        // AdOrderEditActivity, and onResume puts the selection back on return.
                        fristmapDate = mapDate;
                        fristmapBoolean = mapBoolean;
                        startActivity(intent);
                    }

                }
                break;
            case R.id.rl_platform:
                // Config type "9" answers with the comma-separated platform names shown by
                // GetPlatformTypeTask.
                type = "9";
                new GetPlatformTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.rl_page:
                // Each selector needs the one before it: page needs a platform, slot needs pageId,
                // city needs adsId. Clearing an id in showDialog therefore locks the later
                // selectors again.
                platfrom = tvPlatform.getText().toString();
                if (StringUtils.isNullOrEmpty(platfrom) || "请选择".equals(platfrom)) {
                    Utils.toast(mContext, "请选择投放平台");
                } else {
                    new GetPageTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;
            case R.id.rl_ads:
                adspage = tvPage.getText().toString();
                if (StringUtils.isNullOrEmpty(pageId) || "请选择".equals(adspage)) {
                    Utils.toast(mContext, "请选择投放页面");
                } else {
                    new GetAdsTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;
            case R.id.rl_city:
                postion = tvPosition.getText().toString();
                if (StringUtils.isNullOrEmpty(adsId) || "请选择".equals(postion)) {
                    Utils.toast(mContext, "请选择投放广告位");
                } else {
                    // Runs on AsyncTask's default serial executor, unlike the other tasks here,
                    // which use the thread pool.
                    new GetCityListAsy().execute();
                }
                break;
            case R.id.rl_next_month:
                // maxMonth stays "0" until a month-count config is loaded, so taps add nothing
                // before then. With maxMonth "3" and one row, two taps give three rows and hide
                // the tip text.
                if (cList != null && cList.size() < Integer.valueOf(maxMonth)) {//设置最大的月份显示数
                    cList.add(0);
                    if (cList.size() == Integer.valueOf(maxMonth)) {
                        tv_content_show.setVisibility(View.GONE);
                    }
                }
                // The refresh runs even when no row was added, so the list is redrawn with the
                // current blocked-day lists.
                calenderAdapter.upCalenderData(
                        cList, sDate, list1, list2, list3, list4, list5
                        , list6, list7, list8, list9, list10, list11, list12
                );
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same leave check as the title back button. Returning true consumes the key while the
        // confirm dialog is up; a direct finish still falls through to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postion = tvPosition.getText().toString();
            adspage = tvPage.getText().toString();
            platfrom = tvPlatform.getText().toString();
            if ("APP".equals(platfrom)
                    && "请选择".equals(adspage)
                    && "请选择".equals(postion)
                    && (mapDate == null || mapDate.size()<=0)) {
                finish();
            }else{
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("排期信息尚未保存,确定离开吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks page, slot, dates and city in that order, toasting the first gap. The page and slot
     * texts are re-read, so a placeholder counts as missing.
     */
    private Boolean finalyData() {
        adspage = tvPage.getText().toString();
        postion = tvPosition.getText().toString();


        if (StringUtils.isNullOrEmpty(adspage) || (!StringUtils.isNullOrEmpty(adspage) && "请选择".equals(adspage))) {
            Utils.toast(mContext, "请选择投放页面");
            return false;
        } else if (StringUtils.isNullOrEmpty(postion) || (!StringUtils.isNullOrEmpty(postion) && "请选择".equals(postion))) {
            Utils.toast(mContext, "请选择投放广告位");
            return false;
        } else if (mapDate.size() == 0) {
            Utils.toast(mContext, "请选择投放时间");
            return false;
        } else if (StringUtils.isNullOrEmpty(cityName)) {
            Utils.toast(mContext, "请选择投放城市");
            return false;
        }


        return true;
    }

    private void initData() {
        // Fresh selection state for this screen; the statics could still hold values from an
        // earlier instance until they are set here.
        mapDate = new ArrayList<>();
        mapBoolean = new HashMap<Integer, HashMap<Integer, Boolean>>();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // cList is empty until the server date arrives, so the adapter has no rows and getView
        // never parses a null sDate.
        calenderAdapter = new MyCalenderAdapter(cList, sDate);
        listview_calender.setAdapter(calenderAdapter);
        setListViewHeightBasedOnChildren(listview_calender);
        //1、获取系统时间
        new getDateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * 将结束日期之后的天数加入不可选列表，并刷新日历
     */
    private void showEnableClick() {
        // Blocks every day of eDate's month from eDate's day to the month end, end day included,
        // so nothing past the range can be picked. With eDate on the 10th of a 30-day month, days
        // 10 to 30 are added. If sDate or eDate is missing, it only refreshes.
        if (!StringUtils.isNullOrEmpty(sDate) && !StringUtils.isNullOrEmpty(eDate)) {//开始日期和结束日期
            String[] sdates = sDate.split("-");
            String[] edates = eDate.split("-");

            int maxDays1 = getMaxDays(eDate);
            int sdateDay;
            if (edates[2].startsWith("0")) {
                sdateDay = Integer.valueOf(edates[2].substring(1));
            } else {
                sdateDay = Integer.valueOf(edates[2]);
            }

            // Only the month parts are compared. If they match, the days go into list1 for row 0;
            // otherwise they go into list2, the row after sDate's month.
            if (sdates[1].equals(edates[1])) {//然后判断初始日期和结束日期月份是否相同
                for (int i = 1; i <= maxDays1; i++) {
                    if (sdateDay <= i) {
                        list1.add(i);
                    }
                }

            } else {
                // Open the second month row once, so the days blocked in list2 can be seen.
                if (first) {
                    cList.add(0);
                    first = false;
                }
                for (int i = 1; i <= maxDays1; i++) {
                    if (sdateDay <= i) {
                        list2.add(i);
                    }
                }
            }
        }
        calenderAdapter.upCalenderData(
                cList, sDate, list1, list2, list3, list4, list5
                , list6, list7, list8, list9, list10, list11, list12
        );
    }


    /**
     * 查询出当月最大天数
     */
    public int getMaxDays(String date) {
        // The day is set to 1 before the year and month, so a current day such as the 31st cannot
        // push a shorter target month into the next one when the calendar recomputes.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);

        String year = date.split("-")[0];
        String month = date.split("-")[1];
        // 设置年份
        cal.set(Calendar.YEAR, Integer.valueOf(year));
        // 设置月份
        cal.set(Calendar.MONTH, Integer.valueOf(month) - 1);
        // 获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        return lastDay;
    }

    /**
     * Returns date moved by day days (negative goes back) as yyyy-MM-dd, with Calendar carrying
     * over month and year ends. A null, empty or unparsable date starts from the current time
     * instead. With day 7 the result is one week later.
     */
    public static String beforeOrAfterNumberDay(String date, int day) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        if (date != null && !("").equals(date))
            try {
                calendar.setTime(dft.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        calendar.add(Calendar.DAY_OF_YEAR, day);// 增加几天

        return dft.format(calendar.getTime());
    }

    /**
     * 返回postion个月之后那个月的最后一天
     */
    public String nextMonth(String date, int postion) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        if (date != null && !("").equals(date))
            try {
                calendar.setTime(dft.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        // Adding months first clamps the day to the target month's length, and then the day is set
        // to that month's last day, so the result is a month end. An unparsable date starts from
        // now.
        calendar.add(Calendar.MONTH, postion);// 增加几月
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dft.format(calendar.getTime());
    }

    /**
     * Last day of the month maxMonth-1 months after sDate, the end of a range of maxMonth months
     * counting sDate's month. With maxMonth "3", it is the end of the month two after sDate's.
     * nextMonth already returns that month end, and the lines after it rebuild the same date from
     * its year and month.
     */
    public String daysofmonthyear(String maxMonth) {
        Calendar cal = Calendar.getInstance();
        String date = nextMonth(sDate, Integer.valueOf(maxMonth) - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        String year = date.split("-")[0];
        String month = date.split("-")[1];
        // 设置年份
        cal.set(Calendar.YEAR, Integer.valueOf(year));
        // 设置月份
        cal.set(Calendar.MONTH, Integer.valueOf(month) - 1);
        // 获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String eDate = sdf.format(cal.getTime());
        return eDate;
    }

    /**
     * Fetches the server's date and time and starts the calendar from the date part. It is the
     * only place sDate is set and the first month row is added.
     */
    class getDateTask extends AsyncTask<String, String, QueryResult> {
        @Override
        protected QueryResult doInBackground(String... params) {
            QueryResult entity = null;
            try {
                Map<String, String> map = new HashMap<>();
                map.put("test", "0");//接口参数，自定义
                entity = HttpApi.getQueryResultByPullXml("/System/GetDateTime", map, "sdd",
                        QueryResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }
            return entity;
        }

        @Override
        protected void onPostExecute(QueryResult entity) {
            super.onPostExecute(entity);
            // A null entity means the request threw. Result "100" counts as success for this
            // endpoint; anything else shows the server message.
            if (entity != null) {
                if ("100".equals(entity.result)) {
                    // message is read as a date, a space and a time; the date token becomes sDate.
                    String[] dates = entity.message.split(" ");
                    if (dates != null && dates.length > 0) {
                        sDate = dates[0];
                        // First month row; the value itself is never read.
                        cList.add(2);
                        // Edit mode shows the saved choices and rebuilds the date selection from
                        // time.
                        if (!StringUtils.isNullOrEmpty(intentmark) && "edit".equals(intentmark) && !StringUtils.isNullOrEmpty(sDate)) {
                            tvPlatform.setText(platfrom);
                            tvPage.setText(adspage);
                            tvPosition.setText(postion);
                            tvCity.setText(cityName);
                            String[] times = time.split(",");
                            String[] strings = sDate.split("-");
                            String curMonth;
                            // sDate's month number without its leading zero, used to find each
                            // saved date's row.
                            if (!StringUtils.isNullOrEmpty(strings[1]) && strings[1].startsWith("0")) {
                                curMonth = strings[1].substring(1);
                            } else {
                                curMonth = strings[1];
                            }
                            for (int i = 0; i < times.length; i++) {
                                HashMap<Integer, Boolean> map = new HashMap<>();
                                String year = times[i].split("/")[0].trim();
                                String month = times[i].split("/")[1].trim();
                                Integer day = Integer.valueOf(times[i].split("/")[2].trim());
                                try {
                                    weekNum = getDaysOfWeek(sdf.parse(year + "-" + month + "-01"));
                                    days = getTime(year + "-" + month + "-01");

                                    String inmonth;
                                    if (!StringUtils.isNullOrEmpty(month) && month.startsWith("0")) {
                                        inmonth = month.substring(1);
                                    } else {
                                        inmonth = month;
                                    }

                                    // Row index of the saved month, counted from sDate's month and
                                    // wrapping over the year end. With sDate in November and a
                                    // saved date in February, 2 - 11 = -9, plus 12 gives 3, the
                                    // fourth row.
                                    int mon = Integer.valueOf(inmonth) - Integer.valueOf(curMonth);
                                    if (mon<0){
                                        mon = 12+mon;
                                    }

                                    // Marks the cell holding the saved day and keeps cells already
                                    // marked by an earlier saved date in the same month, because
                                    // each pass rebuilds that month's whole map.
                                    for (int j = 0; j < days.size(); j++) {
                                        if (days.get(j) == day) {
                                            map.put(j, true);
                                        } else if (mapBoolean != null && mapBoolean.get(mon)!= null &&mapBoolean.get(mon).get(j)){
                                            map.put(j, true);
                                        }else{
                                            map.put(j, false);
                                        }
                                    }
                                    mapBoolean.put(mon, map);

                                    // Stored as year/month/day, with Integer dropping the day's
                                    // leading zero. That matches the form setPosition builds from
                                    // a tapped cell when the month has two digits.
                                    String temp = year + '/' + month + '/' + day;
                                    mapDate.add(temp);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //获取用户定位城市
                            cityName = mApp.getUserInfo().BCity;
                            // The default city is the user's located city; GetPlatformTypeTask
                            // checks it for bidding rights before its booked days are used.
                            tvCity.setText(cityName);
                        }
                        calenderAdapter.upCalenderData(
                                cList, sDate, list1, list2, list3, list4, list5
                                , list6, list7, list8, list9, list10, list11, list12
                        );

                    }
                } else {
                    Utils.toast(mContext, entity.message);
                }
            } else {
                Utils.toast(mContext, "系统时间请求失败，请稍后重试");
            }
        }
    }

    /**
     * 查询广告位在所选城市已被占用的日期
     */
    class getDataActionTask extends AsyncTask<String, String, PageEntity> {
        /**
         * Queries booked days for the slot, the sDate to eDate range and the city. Any exception
         * leaves a null result, which becomes the network-failure toast.
         */
        @Override
        protected PageEntity doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("adGroupID", adsId);
            map.put("sDate", sDate);
            map.put("eDate", eDate);
            map.put("cityids", city);
            map.put("groupname", "JJ");
            PageEntity entity = null;
            try {
                entity = HttpApi.HttpGet("/KFYAPI/OrderService/getPlans.do", map,
                        PageEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }

            return entity;
        }

        @Override
        protected void onPostExecute(PageEntity entity) {
            super.onPostExecute(entity);
            // status "1" means success for these order-service endpoints; otherwise the server's
            // msg is shown.
            if (entity != null) {
                if ("1".equals(entity.status)) {
                    // New list objects are made rather than clearing the old ones, so the adapter
                    // keeps drawing the old lists until the refresh below hands it these.
                    list1 = new ArrayList<>();
                    list2 = new ArrayList<>();
                    list3 = new ArrayList<>();
                    list4 = new ArrayList<>();
                    list5 = new ArrayList<>();
                    list6 = new ArrayList<>();
                    list7 = new ArrayList<>();
                    list8 = new ArrayList<>();
                    list9 = new ArrayList<>();
                    list10 = new ArrayList<>();
                    list11 = new ArrayList<>();
                    list12 = new ArrayList<>();

                    //获取当前月份，按每个日期相对当前月份的偏移放入对应月份的列表
                    Integer dateMonth;
                    Integer cuerMonth = 0;
                    Integer days;
                    Integer mon;
                    String select;
                    if (!StringUtils.isNullOrEmpty(sDate)) {
                        if (sDate.split("-")[1].startsWith("0")) {
                            cuerMonth = Integer.valueOf(sDate.split("-")[1].substring(1));
                        } else {
                            cuerMonth = Integer.valueOf(sDate.split("-")[1]);
                        }
                    }
                    for (PageInfoEntity pageInfoEntity : entity.obj) {
                        if (pageInfoEntity != null && !StringUtils.isNullOrEmpty(pageInfoEntity.date)) {

                            // Only days where either state is "1" are blocked; other entries are
                            // skipped.
                            if ("1".equals(pageInfoEntity.selfState) || "1".equals(pageInfoEntity.otherState)) {
                                String[] date = pageInfoEntity.date.split("-");
                                if (date[1].startsWith("0")) {
                                    dateMonth = Integer.valueOf(date[1].substring(1));
                                } else {
                                    dateMonth = Integer.valueOf(date[1]);
                                }
                                days = getDaysOf(pageInfoEntity.date);
                                // Turns the month gap into a 1-based list number, wrapping across
                                // the year. The same month gives 1 (list1). With sDate in
                                // November, a February date gives 2 - 11 = -9, plus 13 gives 4
                                // (list4, the fourth row).
                                mon = dateMonth - cuerMonth;

                                if (mon < 0) {
                                    mon = mon + 13;
                                } else {
                                    mon = mon + 1;
                                }
                                // Zero-padded to match the switch labels; a month gap can only
                                // give 1 to 12, so every value has a case.
                                if (mon >= 10) {
                                    select = "" + mon;
                                } else {
                                    select = "0" + mon;
                                }
                                switch (select) {
                                    case "01":
                                        list1.add(days);
                                        break;
                                    case "02":
                                        list2.add(days);
                                        break;
                                    case "03":
                                        list3.add(days);
                                        break;
                                    case "04":
                                        list4.add(days);
                                        break;
                                    case "05":
                                        list5.add(days);
                                        break;
                                    case "06":
                                        list6.add(days);
                                        break;
                                    case "07":
                                        list7.add(days);
                                        break;
                                    case "08":
                                        list8.add(days);
                                        break;
                                    case "09":
                                        list9.add(days);
                                        break;
                                    case "10":
                                        list10.add(days);
                                        break;
                                    case "11":
                                        list11.add(days);
                                        break;
                                    case "12":
                                        list12.add(days);
                                        break;
                                }
                            }
                        }
                    }
                    // Month-count configs only refresh. Other configs also block days past eDate
                    // through showEnableClick, which adds to the lists just built.
                    if (type.equals("4")) {
                        calenderAdapter.upCalenderData(
                                cList, sDate, list1, list2, list3, list4, list5
                                , list6, list7, list8, list9, list10, list11, list12
                        );
                    } else {
                        showEnableClick();
                    }
                } else {
                    Utils.toast(mContext, entity.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }
        }


    }

    /**
     * Asks which cities the slot can be bid in over the current range; here it is used only to
     * check the default located city.
     */
    class GetCityTypeTask extends AsyncTask<String, String, PageEntity> {
        @Override
        protected PageEntity doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("adGroupID", adsId);
            map.put("sDate", sDate);
            map.put("eDate", eDate);
            map.put("groupname", "JJ");
            PageEntity entity = null;
            try {
                entity = HttpApi.HttpGet("/KFYAPI/OrderService/getCities.do",
                        map, PageEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }

            return entity;
        }

        @Override
        protected void onPostExecute(PageEntity entity) {
            super.onPostExecute(entity);
            if (entity != null) {
                if ("1".equals(entity.status)) {
                    if (entity.obj != null) {
                        for (PageInfoEntity pageInfoEntity : entity.obj) {
                            if (cityName.equals(pageInfoEntity.webname)) {//判断默认定位城市是否有竞价权限
                                isHasBidCity = true;
                                // Take the matching city's id and fetch its booked days; each
                                // matching entry with an id starts its own fetch.
                                city = pageInfoEntity.webid;
                                if (!StringUtils.isNullOrEmpty(city)) {
                                    //请求默认城市的排期
                                    new getDataActionTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                        if (StringUtils.isNullOrEmpty(city) || !isHasBidCity) {//定位城市无权限
                            tvCity.setText("请选择");
                            // An empty cityName makes finalyData refuse the save until a city is
                            // picked.
                            cityName = "";
                        }
                    }
                } else {
                    Utils.toast(mContext, entity.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }
        }
    }

    /**
     * Loads the slots of the chosen page and shows them in the slot picker.
     */
    class GetAdsTypeTask extends AsyncTask<String, String, PageEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuse a dialog that is already showing; otherwise show one whose dismissal cancels
            // this task, so onPostExecute no longer runs for it.
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(WriteOrderActivity.this, "正在加载...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected PageEntity doInBackground(String... params) {
            // Slots are listed by the chosen page id.
            Map<String, String> map = new HashMap<>();
            map.put("channelid", pageId);
            map.put("groupname", "JJ");
            PageEntity entity = null;
            try {
                entity = HttpApi.HttpGet("/KFYAPI/OrderService/getByChannelGroupID.do", map,
                        PageEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }

            return entity;
        }

        @Override
        protected void onPostExecute(PageEntity entity) {
            super.onPostExecute(entity);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }

            if (entity != null) {
                if ("1".equals(entity.status)) {
                    adsinfos = entity.obj;
                    if (adsinfos != null) {
                        // Item order matches adsinfos, so the index picked in showDialog selects
                        // the slot id and its showDays value.
                        String[] items = new String[adsinfos.size()];
                        for (int i = 0; i < adsinfos.size(); i++) {
                            items[i] = adsinfos.get(i).name;
                        }
                        showDialog("请选择投放广告位", items, tvPosition);
                    } else {
                        Utils.toast(mContext, "没有可以选择的投放广告位");
                    }
                } else {
                    Utils.toast(mContext, entity.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }
        }
    }

    /**
     * Loads the pages of the current platform and shows them in the page picker.
     */
    class GetPageTypeTask extends AsyncTask<String, String, PageEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(WriteOrderActivity.this, "正在加载...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected PageEntity doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            // platfrom was refreshed from the platform text just before this task was started.
            map.put("platform", platfrom);
            map.put("groupname", "JJ");
            PageEntity entity = null;
            try {
                entity = HttpApi.HttpGet("/KFYAPI/OrderService/getChannel.do", map,
                        PageEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }

            return entity;
        }

        @Override
        protected void onPostExecute(PageEntity entity) {
            super.onPostExecute(entity);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }

            if (entity != null) {
                if ("1".equals(entity.status)) {
                    infos = entity.obj;
                    if (infos != null) {
                        String[] items = new String[infos.size()];
                        for (int i = 0; i < infos.size(); i++) {
                            // Page names come from channel; the index maps back into infos when
                            // showDialog reads the id.
                            items[i] = infos.get(i).channel;
                        }
                        showDialog("请选择投放页面", items, tvPage);
                    } else {
                        Utils.toast(mContext, "没有可以选择的投放页面");
                    }
                } else {
                    Utils.toast(mContext, entity.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }
        }
    }

    /**
     * Requests the config for type and applies it: a platform list for "9", or a range end for "4"
     * and "7" followed by the booked-day fetch.
     */
    class GetPlatformTypeTask extends AsyncTask<String, String, PlatformEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(WriteOrderActivity.this, "正在加载...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected PlatformEntity doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            // type decides both the config requested and the branch taken in onPostExecute.
            map.put("configType", type);

            PlatformEntity entity = null;
            try {
                entity = HttpApi.HttpGet("/KFYAPI/OrderService/getConfig.do", map,
                        PlatformEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }

            return entity;
        }

        @Override
        protected void onPostExecute(PlatformEntity entity) {
            super.onPostExecute(entity);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }

            if (entity != null) {
                UtilsLog.d("url", entity.toString());
                if ("1".equals(entity.status)) {
                    String obj = entity.obj;
                    // "9" gives comma-separated platform names for the platform picker.
                    if ("9".equals(type)) {
                        if (!StringUtils.isNullOrEmpty(obj)) {
                            items = obj.split(",");
                            if (items != null) {
                                showDialog("请选择投放平台", items, tvPlatform);
                            } else {
                                Utils.toast(mContext, "没有可以选择的投放平台");
                            }
                        }
                    } else if ("4".equals(type)) {
                        // "4" gives the number of months that can be booked. The next-month button
                        // and its tip are shown, and the range ends at the last day of the final
                        // month.
                        eDate = "";
                        tv_content_show.setVisibility(View.VISIBLE);
                        rl_next_month.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(obj)) {
                            maxMonth = obj;
                            maxDays = "0";
                        }else{
                            // Without a value, one month is allowed, so eDate becomes the end of
                            // sDate's month.
                            maxMonth = "1";
                        }
                        eDate = daysofmonthyear(maxMonth);

                        if (!StringUtils.isNullOrEmpty(cityName) && cityName.equals(mApp.getUserInfo().BCity)) {//默认定位城市，先查询是否有竞价权限
                            new GetCityTypeTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                        }else if(!StringUtils.isNullOrEmpty(intentmark)&&"edit".equals(intentmark)){
                            new getDataActionTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                        }else{
                            if (!StringUtils.isNullOrEmpty(city)) {//修改订单或者选择竞价城市直接获取日期和价格
                                new getDataActionTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                            }
                        }


                    } else if ("7".equals(type)) {//查询推广上线天数
                        // Day-count config: back to a single month row, with first reset so
                        // showEnableClick can open the second row again if eDate falls in the next
                        // month.
                        cList.clear();
                        cList.add(2);
                        first = true;
                        eDate = "";
                        rl_next_month.setVisibility(View.GONE);
                        // obj is the day count; maxMonth is zeroed so the next-month button adds
                        // nothing.
                        if (!StringUtils.isNullOrEmpty(obj)) {
                            maxMonth = "0";
                            maxDays = obj;
                        }else{
                            maxDays = "0";
                        }

                        // eDate is maxDays days after sDate. With "7" it is one week later. With
                        // no value it equals sDate, and every day in row 0 ends up blocked: days
                        // before it by the grid and days from it by showEnableClick.
                        eDate = beforeOrAfterNumberDay(sDate, Integer.valueOf(maxDays));

                        if (!StringUtils.isNullOrEmpty(cityName) && cityName.equals(mApp.getUserInfo().BCity)) {//默认定位城市，先查询是否有竞价权限
                            new GetCityTypeTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                        }else{
                            if (!StringUtils.isNullOrEmpty(city)) {//修改订单或者选择竞价城市直接获取日期和价格
                                new getDataActionTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                            }
                        }

                    }
                } else {
                    Utils.toast(mContext, entity.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city picker is handled, and any returned data is applied whatever the
        // resultCode.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CITYCODE:
                if (data != null) {
                    city = data.getStringExtra("webid");
                    cityName = data.getStringExtra("webname");
                    tvCity.setText(cityName);
                    // A new city voids the picked dates, so the selection starts over before the
                    // city's booked days are fetched.
                    mapBoolean = new HashMap<Integer, HashMap<Integer, Boolean>>();
                    mapDate = new ArrayList<>();
                    if (!StringUtils.isNullOrEmpty(city)) {
                        new getDataActionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        //选择未设置城市情况下，界面恢复至初始状态，避免数据冗余
                        tvCity.setText("请选择");
                        mapDate = new ArrayList<>();
                        mapBoolean = new HashMap<Integer, HashMap<Integer, Boolean>>();
                        list1 = new ArrayList<>();
                        list2 = new ArrayList<>();
                        list3 = new ArrayList<>();
                        list4 = new ArrayList<>();
                        list5 = new ArrayList<>();
                        list6 = new ArrayList<>();
                        list7 = new ArrayList<>();
                        list8 = new ArrayList<>();
                        list9 = new ArrayList<>();
                        list10 = new ArrayList<>();
                        list11 = new ArrayList<>();
                        list12 = new ArrayList<>();
                        // Blocks days past eDate again if a range is set, and redraws the calendar
                        // with the emptied lists.
                        showEnableClick();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens a single-choice picker with the entry equal to the view's current text preselected; -1
     * from getItemPosition leaves nothing checked.
     */
    private void showDialog(final String title, final String[] arr, final TextView tv) {
        Utils.hideSoftKeyBoard(this);

        String s = tv.getText().toString();
        int position = getItemPosition(arr, s);

        showDialog(title, arr, tv, position);
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so all rows are laid out at full height.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * The title string tells which selector is open, so each branch below must match exactly the
     * title passed by its task.
     */
    private void showDialog(final String title, final String[] arr, final TextView tv, final int which) {
        new AlertDialog.Builder(mContext).setTitle(title)
                .setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index; the guard skips a negative value.
                        if (which > -1) {
                            tv.setText(arr[which]);
                            if ("请选择投放平台".equals(title)) {//选择投放平台
                                // Compared with the last stored platform value. Only a real change
                                // clears page and slot, which locks those selectors again.
                                if (!arr[which].equals(platfrom)) {
                                    //投放平台改变时，重置投放页面和广告位
                                    pageId = "";
                                    adspage = "";
                                    tvPage.setText("请选择");

                                    adsId = "";
                                    postion = "";
                                    tvPosition.setText("请选择");
                                }
                            }
                            if ("请选择投放页面".equals(title)) {//选择投放页面
                                // infos is the list this dialog's items were built from, so which
                                // points at the same entry.
                                pageId = infos.get(which).id;
                                //投放页面改变时，重置广告位
                                adsId = "";
                                postion = "";
                                tvPosition.setText("请选择");
                            }
                            if ("请选择投放广告位".equals(title)) {//选择投放位置
                                // A new slot clears the picked dates and loads its config.
                                // showDays "7" asks for the day-count config and anything else the
                                // month-count config; either path then fetches booked days.
                                adsId = adsinfos.get(which).id;

                                mapDate = new ArrayList<>();
                                mapBoolean = new HashMap<Integer, HashMap<Integer, Boolean>>();

                                if ("7".equals(adsinfos.get(which).showDays)) {//查询当前广告位的推广上线天数
                                    type = "7";
                                    new GetPlatformTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    type = "4";
                                    new GetPlatformTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Linear search for s in arr. Returns the first matching index, or -1 when there is no match
     * or either argument is null.
     */
    public static int getItemPosition(String[] arr, String s) {
        int position = -1;
        if ((arr == null) || (s == null))
            return position;
        for (int i = 0; i < arr.length; i++) {
            if (s.equals(arr[i])) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 获取日期的天，除0
     */
    private int getDaysOf(String date) {
        String[] ss = date.split("-");
        String days;//某天
        // Drops one leading zero before parsing, so "05" gives 5; expects yyyy-MM-dd with at least
        // three parts.
        if (ss[2].startsWith("0")) {
            days = ss[2].substring(1);
        } else {
            days = ss[2];
        }
        return Integer.valueOf(days);
    }

    /**
     * Checks that the slot has some city for the picked dates before opening SelectCityActivity,
     * passing the range, the current city and the selection.
     */
    class GetCityListAsy extends AsyncTask<Void, Void, AdSelectCityEntity> {
        /**
         * Separate from the activity's shared dialog and not tied to cancelling this task.
         */
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected AdSelectCityEntity doInBackground(Void... strings) {
            HashMap<String, String> map = new HashMap<>();
            map.put("adGroupID", adsId);
            map.put("sDate", sDate);
            map.put("eDate", eDate);
            map.put("groupname", "JJ");
            // Turns the selection into the dates parameter. toString gives "[a, b]", which is
            // trimmed, joined again as "a,b" and stripped of its brackets, then slashes become
            // dashes. The joined text is also left in the time field.
            String[] strs = mapDate.toString().split(",");
            time = "";
            for (int i = 0; i < strs.length; i++) {
                if (i == 0) {
                    time = strs[0].trim();
                } else {
                    time = time.trim() + "," + strs[i].trim();
                }
            }
            if (time.startsWith("[") && time.endsWith("]")) {
                String temp = time.substring(1, time.length() - 1);
                time = temp.trim();
            } else {
                time = time.trim();
            }
            String time1 = time.replace("/", "-");
            map.put("dates", time1);
            map.put("orderId", " ");

            AdSelectCityEntity entity = null;
            // Any exception leaves entity null, which onPostExecute reports as a network failure.
            try {
                entity = HttpApi.HttpGet("/KFYAPI/OrderService/getCities.do",
                        map, AdSelectCityEntity.class);
            } catch (Exception e) {
            }
            return entity;
        }

        @Override
        protected void onPostExecute(AdSelectCityEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (result != null) {
                if ("1".equals(result.getStatus())) {
                    // Only a non-empty city list opens the picker, which reports back through
                    // onActivityResult with CITYCODE.
                    if (result.getObj() != null && result.getObj().size() > 0) {
                        Intent intent = new Intent(WriteOrderActivity.this,
                                com.pelmetro.homecloud.activity.hc.SelectCityActivity.class);
                        intent.putExtra("adGroupID", adsId);
                        intent.putExtra("sDate", sDate);
                        intent.putExtra("eDate", eDate);
                        intent.putExtra("webid", city);
                        intent.putExtra("time", mapDate.toString());
                        intent.putExtra("webname", cityName);
                        startActivityForResult(intent, CITYCODE);
                    } else {
                        Utils.toast(mContext, "无可选择投放城市");
                    }

                } else {
                    Utils.toast(mContext, result.getMsg());
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }

        }
    }

    /**
     * Outer list adapter: one row per cList entry, each a month header and a grid. Row 0 is
     * sDate's month and row n is the month n later. It holds its own references to cList, sDate
     * and the twelve blocked-day lists, which upCalenderData replaces together.
     */
    private class MyCalenderAdapter extends BaseAdapter {
        /**
         * Set by getTime for the row being built and read right after, so they hold the values of
         * the last row drawn.
         */
        private int monthNum = 0;
        private int weekNum = 0;
        private List<Integer> list;
        private LayoutInflater inflater;
        private String sDate;

        private List<Integer> list1 = new ArrayList<>();
        private List<Integer> list2 = new ArrayList<>();
        private List<Integer> list3 = new ArrayList<>();
        private List<Integer> list4 = new ArrayList<>();
        private List<Integer> list5 = new ArrayList<>();
        private List<Integer> list6 = new ArrayList<>();
        private List<Integer> list7 = new ArrayList<>();
        private List<Integer> list8 = new ArrayList<>();
        private List<Integer> list9 = new ArrayList<>();
        private List<Integer> list10 = new ArrayList<>();
        private List<Integer> list11 = new ArrayList<>();
        private List<Integer> list12 = new ArrayList<>();


        public MyCalenderAdapter(List<Integer> list, String sDate) {
            this.list = list;
            this.sDate = sDate;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Every caller passes the activity's current lists, because getDataActionTask swaps in new
         * list objects the adapter would otherwise never see.
         */
        public void upCalenderData(List<Integer> list, String sDate, List<Integer> list1,
                                   List<Integer> list2, List<Integer> list3, List<Integer> list4, List<Integer> list5,
                                   List<Integer> list6, List<Integer> list7, List<Integer> list8, List<Integer> list9,
                                   List<Integer> list10, List<Integer> list11, List<Integer> list12) {
            this.list = list;
            this.list1 = list1;
            this.list2 = list2;
            this.list3 = list3;
            this.list4 = list4;
            this.list5 = list5;
            this.list6 = list6;
            this.list7 = list7;
            this.list8 = list8;
            this.list9 = list9;
            this.list10 = list10;
            this.list11 = list11;
            this.list12 = list12;
            this.sDate = sDate;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Row count is cList's size, the number of months shown.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ad_calender, null);
                holder.tv_ad_calender = (TextView) convertView.findViewById(R.id.tv_ad_calender);
                holder.cal_week = (LinearLayout) convertView.findViewById(R.id.cal_week);
                holder.gridview_calender = (MyGridView) convertView.findViewById(R.id.gridview_calender);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int days;
            MyCalenderGridAdapter gridAdapter;
            switch (position) {
                case 0:
                    // Java evaluates arguments left to right, so getTime writes this row's header
                    // before getText reads it, and the grid never gets a recycled row's header.
                    // That header becomes the year and month part of each tapped date.
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(sDate, holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 0);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    // Only row 0 greys out days before sDate's day; the other rows pass 0.
                    days = getDaysOf(sDate);
                    gridAdapter.upClanderItemData(days, list1, weekNum);
                    break;
                case 1:
                    // nextMonth gives the last day of the month position months ahead; getTime
                    // takes its length and the weekday of its first day from it.
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 1);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list2, weekNum);
                    break;
                case 2:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 2);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list3, weekNum);
                    break;
                case 3:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 3);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list4, weekNum);
                    break;
                case 4:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 4);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list5, weekNum);
                    break;
                case 5:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 5);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list6, weekNum);
                    break;
                case 6:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 6);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list7, weekNum);
                    break;
                case 7:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 7);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list8, weekNum);
                    break;
                case 8:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 8);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list9, weekNum);
                    break;
                case 9:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 9);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list10, weekNum);
                    break;
                case 10:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 10);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list11, weekNum);
                    break;
                case 11:
                    gridAdapter = new MyCalenderGridAdapter(mContext, getTime(nextMonth(sDate, position), holder.tv_ad_calender), holder.tv_ad_calender.getText().toString(), 11);
                    holder.gridview_calender.setAdapter(gridAdapter);
                    gridAdapter.upClanderItemData(0, list12, weekNum);
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            private TextView tv_ad_calender;
            private LinearLayout cal_week;
            private MyGridView gridview_calender;
        }

        /**
         * Like the activity's getTime, but it also writes the row header as year年month月 and keeps
         * the counts in this adapter's fields.
         */
        private List getTime(String time, TextView textview) {
            List<Integer> list = new ArrayList<>();
            String[] ss = time.split("-");
            textview.setText(ss[0] + "年" + ss[1] + "月");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                monthNum = getDaysOfMonth(sdf.parse(time));
                weekNum = getDaysOfWeek(sdf.parse(ss[0] + "-" + ss[1] + "-01"));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (list != null) {
                list.clear();
            }

            for (int i = 0; i < weekNum; i++) {
                list.add(i, 0);
            }
            for (int i = 1; i <= monthNum; i++) {
                list.add(i);
            }
            return list;
        }

        /**
         * 获取日期的天，除0
         */
        private int getDaysOf(String date) {
            String[] ss = date.split("-");
            String days;//某天
            if (ss[2].startsWith("0")) {
                days = ss[2].substring(1);
            } else {
                days = ss[2];
            }
            return Integer.valueOf(days);
        }

        /**
         * 返回postion个月之后那个月的最后一天
         */
        public String nextMonth(String date, int postion) {
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();
            if (date != null && !("").equals(date))
                try {
                    calendar.setTime(dft.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            calendar.add(Calendar.MONTH, postion);// 增加几月
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            return dft.format(calendar.getTime());
        }


        private int getDaysOfMonth(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.getActualMaximum(calendar.DAY_OF_MONTH);
        }

        /**
         * 计算当前日期是星期几
         *
         * @param date 日期
         */
        private int getDaysOfWeek(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(calendar.DAY_OF_WEEK) - 1;
        }
    }

    /**
     * Grid of one month's cells. list holds blanks (0) and then day numbers, temp is the row
     * header used to build date strings, and month is the row index that keys mapBoolean.
     */
    private class MyCalenderGridAdapter extends BaseAdapter {
        private int mPosition = -1;
        private Context context;
        private List<Integer> list;
        private String temp;
        private Integer month;
        private String tempClick;
        private int days = 0;//某天
        private List<Integer> integerList;
        private int weekNum = 0;

        /**
         * This month's selection flags by cell index, shared through mapBoolean so later adapters
         * for the same row see the changes.
         */
        HashMap<Integer, Boolean> map = new HashMap<>();

        public MyCalenderGridAdapter(Context context, List<Integer> list, String temp, Integer month) {
            this.context = context;
            this.list = list;
            this.temp = temp;
            this.month = month;
            // The first adapter for a row seeds an all-false map sized to the cell list, blanks
            // included; later adapters reuse it, which is how selections survive the grids being
            // rebuilt on each refresh.
            if (mapBoolean.get(month) == null) {
                for (int i = 0; i < list.size(); i++) {
                    map.put(i, false);
                }
                mapBoolean.put(month, map);
            } else {
                map = mapBoolean.get(month);
            }


        }

        /**
         * days is the lowest day number that may be picked, where 0 means no lower limit, and
         * integerList holds this month's blocked days.
         */
        public void upClanderItemData(int days, List<Integer> integerList, int weekNum) {
            this.days = days;
            this.integerList = integerList;
            this.weekNum = weekNum;
            this.notifyDataSetChanged();

        }

        /**
         * Toggles the tapped cell's flag and its date string in mapDate together, keeping the two
         * in step. The header "yyyy年MM月" plus the day and "日" becomes yyyy/MM/d, so a tap on day 5
         * under a header with month 07 gives year/07/5.
         */
        private void setPosition(int position) {
            mPosition = position;
            if (map.get(mPosition)) {
                map.put(mPosition, false);
            } else {
                map.put(mPosition, true);
            }
            mapBoolean.put(month, map);
            //增加当前点击的日期
            String temp = tempClick.replace("年", "/").trim().replace("月", "/").trim().replace("日", "").trim();
            if (!mapDate.contains(temp)) {
                mapDate.add(temp);
            } else {
                mapDate.remove(temp);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Cell count includes the leading blanks.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_calender_gridview, null);
                holder.rl_calender_square = (RelativeLayout) convertView.findViewById(R.id.rl_calender_square);
                holder.tv_calender_num = (TextView) convertView.findViewById(R.id.tv_calender_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_calender_num.setText("" + String.valueOf(list.get(position)));

            // Blank padding cells are hidden but still take their place in the grid.
            if (list.get(position) == 0) {
                holder.rl_calender_square.setVisibility(View.INVISIBLE);
            } else {
                holder.rl_calender_square.setVisibility(View.VISIBLE);
            }
            if (list.size() > 0) {
                holder.rl_calender_square.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping needs a chosen slot; without one it only shows a prompt.
                        String tvposition = tvPosition.getText().toString();
                        if (!StringUtils.isNullOrEmpty(tvposition) && "请选择".equals(tvposition)) {
                            Utils.toast(mContext, "请选择投放广告位");
                        } else {
                            // Builds the date from the number shown in the cell, then toggles it.
                            String data = holder.tv_calender_num.getText().toString();
                            tempClick = temp + data + "日";
                            setPosition(position);
                        }
                    }
                });
                //设置初始化背景
                if (mapBoolean.get(month).size() > 0 && mapBoolean.get(month).get(position)) {
                    holder.rl_calender_square.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_calender_lan));
                    holder.tv_calender_num.setTextColor(Color.parseColor("#ffffff"));
                } else if (Integer.valueOf(holder.tv_calender_num.getText().toString()) < days) {
                    holder.rl_calender_square.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_calender_bai));
                    holder.tv_calender_num.setTextColor(Color.parseColor("#8D9496"));
                    holder.rl_calender_square.setEnabled(false);
                } else {
                    holder.rl_calender_square.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_calender_bai));
                    holder.tv_calender_num.setTextColor(Color.parseColor("#333333"));
                }

                // Runs after the selection styling, so a booked or out-of-range day is drawn grey
                // and disabled even if it is marked selected.
                for (Integer integer : integerList) {
                    if (integer == Integer.valueOf(holder.tv_calender_num.getText().toString())) {
                        holder.rl_calender_square.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_calender_bai));
                        holder.tv_calender_num.setTextColor(Color.parseColor("#8D9496"));
                        holder.rl_calender_square.setEnabled(false);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            private RelativeLayout rl_calender_square;
            private TextView tv_calender_num;
        }
    }
}
