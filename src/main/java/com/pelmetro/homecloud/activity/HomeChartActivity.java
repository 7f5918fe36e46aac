/*
 * Shows an animated line chart of per-day totalCount values fetched from the server for a chosen
 * look-back range of 30, 7 or 15 days ending yesterday. A radio button or the refresh action calls
 * showlayout, which restyles the buttons and starts a GetProjectStatisticsDataTask. That task
 * shows a progress dialog, stops any running animation, sends the city with a begin and end date,
 * and on code "200" hands the response to initLineChart. initLineChart copies the day entries into
 * ClueList, turns their dates into X labels, derives maxValue, and starts a Timer that adds one
 * point every 100 ms on the UI thread. The Y axis is not linear: 0 to 5 takes the same height as
 * each of four equal larger steps above it, and get5ChartNumber, the Y labels and initViewPort all
 * share that mapping through maxValue.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.HomeDataDetailInfo;
import com.pelmetro.homecloud.entity.HomeLineInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.usertrack.FUTAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class HomeChartActivity extends MainActivity {
    private RadioGroup radiogroup;
    private RadioButton radiobt1;
    private RadioButton radiobt2;
    private RadioButton radiobt3;
    private LineChartView lcv_home;
    private LineChartData lineData;// 折线图的数据
    private Map<String, String> fmap;

    // 图表的每个点的显示
    private List<PointValue> mClueValues = new CopyOnWriteArrayList<PointValue>();
    /**
     * Day entries of the latest successful response, in server order; an entry's index is the X
     * coordinate of its point and of its axis label, and its date string is rewritten in place
     * into that label.
     */
    private List<HomeDataDetailInfo> ClueList = new ArrayList<HomeDataDetailInfo>();
    // 图表的X坐标集合
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
    /**
     * Progress dialog shown while a request runs; dismissing it cancels the task that created it,
     * and onDestroy dismisses it if it is still showing.
     */
    private Dialog mProcessDialog;
    private String startStr = null;
    /**
     * At least 45 after getMaxValue, and always set so that maxValue - 5 is a multiple of 8, which
     * keeps the four upper Y steps of (maxValue - 5) / 4 whole numbers.
     */
    private int maxValue = 0;// 图表Y轴的上限值
    /**
     * -1 means the next tick only arms the animation; from 0 it indexes the next ClueList entry to
     * plot, and a value past the last index stops the timer.
     */
    private int linePosition = -1;// 当前绘制到的点的下标
    private TextView color_1;
    private TextView color_2;
    private TextView color_3;
    private TextView color_0;
    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private LinearLayout ll_0;
    private Timer timer;
    /**
     * Set once a run has plotted every point; it stays true into the next run, whose first tick
     * clears it while linePosition is still -1.
     */
    private boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.home_h_line_layout);
        initView();
        registerLisener();
        // Loads the 30-day range at start; it must come after initView because showlayout restyles
        // the radio buttons.
        showlayout(1);
        fmap = new HashMap<String, String>();
        FUTAnalytics.onEvent("新页面", fmap);
    }

    @Override
    public String getPageName() {
        return "xsqs^qt_jiajuapp";
    }

    private GetProjectStatisticsDataTask mGetProjectStatisticsDataTask;

    private void initView() {
        lcv_home = (LineChartView) findViewById(R.id.lcv_home);
        radiogroup = (RadioGroup) findViewById(R.id.radio_group);
        radiobt1 = (RadioButton) findViewById(R.id.radiobt1);
        radiobt2 = (RadioButton) findViewById(R.id.radiobt2);
        radiobt3 = (RadioButton) findViewById(R.id.radiobt3);
        color_1 = (TextView) findViewById(R.id.color_1);
        color_2 = (TextView) findViewById(R.id.color_2);
        color_3 = (TextView) findViewById(R.id.color_3);
        color_0 = (TextView) findViewById(R.id.color_0);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_0 = (LinearLayout) findViewById(R.id.ll_0);
    }

    /**
     * Resets all four markers to their normal drawable first, so only the one for position 0 to 3
     * shows its selected drawable; any other position leaves none selected.
     */
    private void setDotsColor(int position) {
        color_1.setBackgroundResource(R.drawable.ic_clue);
        color_2.setBackgroundResource(R.drawable.ic_getcall);
        color_3.setBackgroundResource(R.drawable.ic_visit);
        color_0.setBackgroundResource(R.drawable.ic_total);
        switch (position) {
            case 0:
                color_0.setBackgroundResource(R.drawable.ic_total_select);
                break;
            case 1:
                color_1.setBackgroundResource(R.drawable.ic_clue_select);
                break;
            case 2:
                color_2.setBackgroundResource(R.drawable.ic_getcall_select);
                break;
            case 3:
                color_3.setBackgroundResource(R.drawable.ic_visit_select);
                break;
            default:
                break;
        }
    }

    private void registerLisener() {
        // Buttons 1, 2 and 3 map to showlayout 1, 2 and 3; only the first two log an analytics
        // event, each with a fresh empty map.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobt1:
                        fmap = new HashMap<String, String>();
                        FUTAnalytics.onEvent("线索趋势-点击30天-", fmap);
                        showlayout(1);
                        break;
                    case R.id.radiobt2:
                        fmap = new HashMap<String, String>();
                        FUTAnalytics.onEvent("线索趋势-点击7天-", fmap);
                        showlayout(2);
                        break;
                    case R.id.radiobt3:
                        showlayout(3);
                        break;
                    default:
                        break;
                }
            }
        });
        // Refresh repeats the request for whichever button is checked, treating anything other
        // than radiobt2 or radiobt3 as the 30-day range.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radiogroup.getCheckedRadioButtonId() == R.id.radiobt3) {
                    showlayout(3);
                } else if (radiogroup.getCheckedRadioButtonId() == R.id.radiobt2) {
                    showlayout(2);
                } else {
                    showlayout(1);
                }
            }
        });
    }

    /**
     * Clears all three buttons to their unselected background and grey text, then highlights the
     * one for nub and starts a fetch: 1 asks for 30 days back, 2 for 7 and 3 for 15, passed as a
     * negative day offset string for getOldDate. Any other nub leaves every button unselected and
     * starts nothing.
     */
    private void showlayout(int nub) {
        radiobt1.setBackgroundResource(R.drawable.alertdialog_btn_left_blue_n);
        radiobt2.setBackgroundResource(R.drawable.alertdialog_btn_right_blue_n);
        radiobt3.setBackgroundResource(R.drawable.alertdialog_btn_middle_blue_n);
        radiobt1.setTextColor(Color.parseColor("#939A9B"));
        radiobt2.setTextColor(Color.parseColor("#939A9B"));
        radiobt3.setTextColor(Color.parseColor("#939A9B"));
        switch (nub) {
            case 1:
                radiobt1.setTextColor(getResources().getColor(R.color.header_cloud_bg));
                // If this button was not already checked, setChecked fires the group listener,
                // which calls showlayout again with the same nub before this call goes on; the
                // check below then finds that nested task running and replaces it.
                radiobt1.setChecked(true);
                radiobt1.setBackgroundResource(R.drawable.alertdialog_btn_left_blue_y);

                // A running task is cancelled so its result cannot overwrite the newly chosen
                // range; a cancelled task goes to onCancelled instead of onPostExecute.
                if (mGetProjectStatisticsDataTask != null
                        && mGetProjectStatisticsDataTask.getStatus() == GetProjectStatisticsDataTask.Status.RUNNING) {
                    mGetProjectStatisticsDataTask.cancel(true);
                }
                mGetProjectStatisticsDataTask = new GetProjectStatisticsDataTask("-30");
                mGetProjectStatisticsDataTask.execute();

                break;
            case 2:
                radiobt2.setTextColor(getResources().getColor(R.color.header_cloud_bg));
                radiobt2.setChecked(true);
                radiobt2.setBackgroundResource(R.drawable.alertdialog_btn_right_blue_y);
                if (mGetProjectStatisticsDataTask != null
                        && mGetProjectStatisticsDataTask.getStatus() == GetProjectStatisticsDataTask.Status.RUNNING) {
                    mGetProjectStatisticsDataTask.cancel(true);
                }

                mGetProjectStatisticsDataTask = new GetProjectStatisticsDataTask("-7");
                mGetProjectStatisticsDataTask.execute();
                break;
            case 3:
                radiobt3.setTextColor(getResources().getColor(R.color.header_cloud_bg));
                radiobt3.setChecked(true);
                radiobt3.setBackgroundResource(R.drawable.alertdialog_btn_middle_blue_y);
                if (mGetProjectStatisticsDataTask != null
                        && mGetProjectStatisticsDataTask.getStatus() == GetProjectStatisticsDataTask.Status.RUNNING) {
                    mGetProjectStatisticsDataTask.cancel(true);
                }

                mGetProjectStatisticsDataTask = new GetProjectStatisticsDataTask("-15");
                mGetProjectStatisticsDataTask.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Needs info.data to be non-null; a null dataDetail leaves ClueList empty, so the animation
     * ends on its second tick without drawing. Labels and maxValue must be ready before
     * showChangeLineChart because every tick reads both.
     */
    private void initLineChart(HomeLineInfo info) {
        lcv_home = (LineChartView) findViewById(R.id.lcv_home);
        mClueValues.clear();
        ClueList.clear();
        if (info.data.dataDetail != null) {
            ClueList.addAll(info.data.dataDetail);
        }
        getAxisXLables();// 获取x轴的标注
        getMaxValue();// 获取数组中峰值

        showChangeLineChart();
    }

    /**
     * Returns the day distanceDay days from today as yyyyMMdd; Calendar is lenient by default, so
     * a DATE below 1 rolls back into the previous month or year. For example -1 gives yesterday
     * and -30 the day thirty days earlier.
     */
    public static String getOldDate(int distanceDay) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * 获取x轴上的标注
     */
    private void getAxisXLables() {
        mAxisXValues.clear();
        for (int i = 0; i < ClueList.size(); i++) {
            // An 8-character yyyyMMdd value keeps characters 4-5 and 6-7 joined by a dot, giving
            // MM.dd; any other value longer than 4 loses its first 4 characters, and null or short
            // values stay unchanged.
            if (ClueList.get(i).date != null && ClueList.get(i).date.length() > 4) {
                if (ClueList.get(i).date.length() == 8) {
                    ClueList.get(i).date = ClueList.get(i).date.substring(4, 6) + "."
                            + ClueList.get(i).date.substring(6, 8);
                } else {
                    ClueList.get(i).date = ClueList.get(i).date.substring(4, ClueList.get(i).date.length());
                }

            }
        }
        for (int i = 0; i < ClueList.size(); i++) {
            // Axis value i matches the X coordinate used for the point of ClueList index i, so
            // each label sits under its own day.
            mAxisXValues.add(new AxisValue(i).setLabel(ClueList.get(i).date));
        }

    }

    /**
     * 获取数组中的最大值，并据此计算Y轴上限
     */
    private void getMaxValue() {
        maxValue = 0;
        for (int i = 0; i < ClueList.size(); i++) {
            // Each totalCount must be a decimal integer string, as Integer.parseInt reads it.
            int value = Integer.parseInt(ClueList.get(i).totalCount);
            if (value > maxValue) {
                maxValue = value;
            }
        }
        // Peaks under 45 use 45, giving steps of 10; otherwise maxValue - 5 becomes the next
        // multiple of 8 strictly above peak - 5, so a peak of 50 gives (45 / 8) * 8 + 8 + 5 = 53
        // and steps of 12, keeping the peak below the top.
        if (maxValue < 45) {
            maxValue = 45;
        } else {
            maxValue = (maxValue - 5) / 8 * 8 + 8 + 5;
        }

    }

    private void showChangeLineChart() {
        // Ticks fire every 100 ms from now on the Timer thread and post their work to the UI
        // thread, so all chart and list changes happen there. A tick with linePosition -1 only
        // arms the run; later ticks append one point, rebuild the chart and advance, until
        // linePosition passes the last index and the timer is cancelled. A list of n entries thus
        // finishes after n + 2 ticks.
        timer = new Timer();
        linePosition = -1;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinish) {
                    if (linePosition > ClueList.size() - 1) {
                        isFinish = true;
                        if (timer != null) {
                            timer.cancel();
                        }
                    } else {
                        if (linePosition == -1) {
                            isFinish = false;
                        } else {
                            // The Y value is the mapped height from get5ChartNumber, not the raw
                            // count, so the point lines up with the uneven Y labels.
                            mClueValues.add(new PointValue(linePosition, get5ChartNumber(Integer
                                    .parseInt(ClueList.get(linePosition).totalCount))));
                            Line line = new Line(mClueValues).setColor(Color.parseColor("#56A2F4"));
                            List<Line> lines = new ArrayList<Line>();
                            line.setShape(ValueShape.CIRCLE);// 折线的点的样式
                            line.setCubic(false);// 曲线是否平滑，即是曲线还是折线
                            line.setFilled(false);// 是否填充曲线的面积
                            line.setHasLabels(false);// 曲线的数据坐标是否加上备注
                            line.setHasLines(true);// 是否用线显示。如果为false则没有曲线只有点显示
                            line.setHasPoints(false);// 是否显示圆点
                            line.setPointRadius(4);
                            lines.add(line);
                            // A new LineChartData holding every point so far is set on each tick,
                            // which makes the line grow one day at a time, while the X axis shows
                            // all labels from the first drawn point.
                            lineData = new LineChartData();
                            lineData.setLines(lines);

                            /**
                             * 坐标轴
                             */
                            Axis axisX = new Axis();

                            axisX.setHasTiltedLabels(false);// X坐标轴字体是斜的显示还是直着显示(true:斜的,false:直的)
                            axisX.setTextColor(Color.parseColor("#8D9496"));// 设置字体颜色
                            axisX.setTextSize(10);// 设置字体大小
                            axisX.setValues(mAxisXValues); // 填充X轴的坐标名称
                            lineData.setAxisXBottom(axisX); // x 轴在底部
                            axisX.setHasLines(false);
                            /**
                             * y坐标轴
                             */
                            Axis axisY = new Axis();
                            axisY.setHasLines(true);// Y轴外层的坐标上是否有实线
                            axisY.setHasSeparationLine(false);// 是否有分隔线
                            axisY.setTextSize(10);// 设置数字的大小
                            axisY.setTextColor(Color.parseColor("#8D9496"));// 设置Y轴上数字的颜色
                            axisY.setLineColor(Color.parseColor("#BDC3C4"));// 设置图标座位四边形的边框的颜色

                            // Y轴的数据：第一段为0~5，其余每段为(maxValue-5)/4

                            List<AxisValue> axisYValues = new ArrayList<AxisValue>();
                            // Six ticks follow the mapping of get5ChartNumber: with maxValue 45
                            // the step is 10, so positions 0, 10, 20, 30, 40 and 50 carry labels
                            // 0, 5, 15, 25, 35 and 45.
                            for (int i = 0; i < 6; i++) {// 根据不同的样式来添加Y轴的左边的数据
                                if (i == 0) {
                                    AxisValue mAxisValue = new AxisValue(0);
                                    String label = "0";
                                    mAxisValue.setLabel(label);
                                    axisYValues.add(mAxisValue);
                                } else if (i == 1) {
                                    int nub = maxValue - 5;
                                    AxisValue mAxisValue = new AxisValue(nub / 4);

                                    String label = "5";
                                    mAxisValue.setLabel(label);
                                    axisYValues.add(mAxisValue);
                                } else {
                                    int nub = maxValue - 5;
                                    AxisValue mAxisValue = new AxisValue(nub / 4 * i);// 设置y轴坐标点
                                    String label = ((maxValue - 5) / 4 * (i - 1) + 5) + "";// 设置y轴坐标名称
                                    mAxisValue.setLabel(label);
                                    axisYValues.add(mAxisValue);
                                }
                            }
                            axisY.setValues(axisYValues);
                            lineData.setAxisYLeft(axisY);

                            lcv_home.setLineChartData(lineData);
                            lcv_home.setVisibility(View.VISIBLE);
                            lcv_home.setZoomType(null);// 关闭缩放
                            lcv_home.setClickable(false);

                            // Both viewports are set to the same fixed box, so the chart is not
                            // rescaled as points are added.
                            Viewport viewport = initViewPort();
                            lcv_home.setMaximumViewport(viewport);
                            lcv_home.setCurrentViewport(viewport);
                        }
                        linePosition++;
                    }
                } else {
                    // Reached on the first tick of a run that follows a finished one, since
                    // showChangeLineChart resets linePosition but not isFinish.
                    if (linePosition == -1) {
                        isFinish = false;
                        linePosition++;
                    }
                }
            }
                });
            }
        }, 0, 100);
    }

    /**
     * 初始化Line的范围 （ViewPort）
     */
    private Viewport initViewPort() {
        // 设置当前的可视高度(setCurrentViewport())
        Viewport mViewPort = new Viewport();
        // The top is five steps of (maxValue - 5) / 4, the position of the highest Y label; with
        // maxValue 53 it is 12 * 5 = 60.
        mViewPort.top = (maxValue - 5) / 4 * 5;
        mViewPort.bottom = 0;
        mViewPort.left = 0;
        // right is the last index, so the X range spans exactly the plotted entries.
        mViewPort.right = ClueList.size() - 1;
        return mViewPort;
    }

    /**
     * 转换为迪卡尔坐标，5位标尺时的值
     */
    public int get5ChartNumber(int num) {
        // Counts 0 to 5 spread linearly over the first step of (maxValue - 5) / 4, and each count
        // above 5 adds one unit, matching the Y labels. With maxValue 45, 3 gives 40 * 3 / 20 = 6,
        // 5 gives 10, and 20 gives 10 + 15 = 25; integer division truncates, so with 53 a count of
        // 3 gives 7.
        if (num <= 5) {
            return (maxValue - 5) * num / 20;
        } else {
            return (maxValue - 5) / 4 + num - 5;
        }
    }

    @Override
    public void onDestroy() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
        // Stops the animation timer so no further ticks post chart updates after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private class GetProjectStatisticsDataTask extends AsyncTask<Void, Void, HomeLineInfo> {
        /**
         * The signed day offset string from showlayout, parsed in doInBackground to build the
         * begin date.
         */
        protected String type;

        protected GetProjectStatisticsDataTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a network it returns before showing the dialog, stopping the timer or
            // clearing the lists, yet doInBackground still runs.
            if (!Utils.isNetworkAvailable(HomeChartActivity.this)) {
                return;
            }

            // Reuses a dialog already on screen; a new one is made only while the activity is not
            // finishing, and dismissing it cancels this task with interruption.
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                if (!isFinishing()) {
                    mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
                    mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                }
            }
            // Stopping the old animation and clearing its points before the request keeps a
            // half-drawn line from mixing with the next data set.
            if (timer != null) {
                timer.cancel();
            }
            mClueValues.clear();
            mAxisXValues.clear();
            linePosition = -1;
        }

        @Override
        protected HomeLineInfo doInBackground(Void[] params) {
            HomeLineInfo result = null;
            // Both catch blocks turn any failure, including an offset string that does not parse
            // or a failed request, into a null result.
            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                // The city comes from the signed-in user's BCity when present, else from a fixed
                // default.
                if (mApp.getUserInfo() != null && mApp.getUserInfo().BCity != null) {
                    pairs.put("city", mApp.getUserInfo().BCity);
                } else {
                    pairs.put("city", "北京");
                }
                // beginTime is type days before today and endTime is yesterday, both yyyyMMdd; for
                // "-7" the range runs from seven days ago to yesterday.
                pairs.put("beginTime", getOldDate(Integer.parseInt(type)));
                pairs.put("endTime", getOldDate(-1));
                String url = "/interface/home/queryHomeTrackCount";
                try {

                    result = HttpApi.HttpGet(url, pairs, HomeLineInfo.class);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After cancel this runs instead of onPostExecute and calls the inherited
            // getAllErrorGone.
            getAllErrorGone();
        }

        @Override
        protected void onPostExecute(HomeLineInfo result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                if (mProcessDialog != null && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                }
                // Only code "200" builds the chart; any other code shows the server's msg, or a
                // generic connection-failure toast when msg is empty, and a null result shows that
                // same toast.
                if (result != null) {
                    if (result.code.equals("200")) {
                        initLineChart(result);
                    } else {
                        if (!StringUtils.isNullOrEmpty(result.msg)) {
                            Utils.toast(mContext, result.msg);
                        } else {
                            Utils.toast(mContext, "网络连接失败,请稍后再试");
                        }
                    }
                } else {
                    Utils.toast(mContext, "网络连接失败,请稍后再试");
                }
            }
        }

    }

}
