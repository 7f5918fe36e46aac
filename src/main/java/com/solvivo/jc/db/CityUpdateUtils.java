/*
 * Keeps the local city table filled. updataCity fetches the city list from the server, and on a
 * successful, non-empty reply it wipes the table and refills it through CityDao. A failed,
 * unsuccessful or unparsable reply goes to getcityfrom, which sends the request again until three
 * requests have started. After that, getcityfrom loads the bundled City.xml asset on a background
 * thread if the table holds at most one row. upDateCityOnNiggt schedules updataCity every day
 * starting at 23:00. mTimes is shared by all these paths and only ever increases, so once three
 * requests have started, each later failure goes straight to the asset fallback.
 */
package com.solvivo.jc.db;

import android.content.Context;

import com.solvivo.jc.entity.CityInfoByXML;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxCallBack;

public class CityUpdateUtils {
    /**
     * Created on the first call to getCityUpdateUtils; the context from that call is kept for the
     * life of the instance.
     */
    private static CityUpdateUtils mCityUpdateUtils;
    private String TAG = "CityUpdateUtils";

    private Context mContext;
    private CityDao cityDao;
    /**
     * Counts request starts across every call, including scheduled and retried ones.
     */
    private int mTimes;

    //用于获取服务器最新城市数据
    protected AfinalHttpApi mHttpApi;
    protected RequestBuilder mVersionUtil;

    public static CityUpdateUtils getCityUpdateUtils(Context context) {
        if (mCityUpdateUtils == null) {
            mCityUpdateUtils = new CityUpdateUtils(context);
        }
        return mCityUpdateUtils;
    }

    private CityUpdateUtils(Context context) {
        mContext = context;
        mHttpApi = AfinalHttpApi.getInstance();
        mVersionUtil = RequestBuilder.getInstance();
    }

    /**
     * 开始在网络获取城市更新
     */
    public void updataCity() {
        LogUtils.log(TAG, "进入网请求");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        mHttpApi.sendRequestWithInterface(mVersionUtil.build("v4.1", true, "CityInfoByXML", hashMap, true),
                new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {
                        // Counted when each request starts, so a retry issued from getcityfrom
                        // raises the count before its outcome is known.
                        mTimes += 1;
                        LogUtils.log(TAG, "开始网络请求：" + mTimes);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            // An empty or null body is dropped silently: the table is not touched
                            // and no retry is made.
                            if (!StringUtils.isNullOrEmpty(t)) {
                                LogUtils.log(TAG, "网络请求成功");
                                CityInfoByXML json = JsonParser.parseObject(t, CityInfoByXML.class);
                                // A reply is stored only if it parses, IsSuccess is "1" and the
                                // city list has at least one entry. Anything else falls back, so
                                // an empty list never wipes the table.
                                if (json != null && json.IsSuccess.equals("1") && json.CitiesList.size() > 0) {
                                    cityDao = CityDao.getCityDao(mContext);
                                    // The old rows are deleted first so the new list replaces them
                                    // rather than adding to them.
                                    cityDao.deleteCityTableAll();
                                    for (City item : json.CitiesList) {
                                        cityDao.insert(item);
                                    }

                                    LogUtils.log(TAG, "网络请求写入数据库成功:" + cityDao.queryCount());
                                } else {
                                    getcityfrom();//没有更新数据，重试或读取本地City.xml文件数据
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getcityfrom();//解析或写入失败，重试或读取本地City.xml文件数据
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        getcityfrom();//联网失败，重试或读取本地City.xml文件数据
                    }
                }, true);
    }

    /**
     * 请求次数不足3次时重新联网，否则从xml解析城市
     */
    public void getcityfrom() {
        // Example: the first request fails with mTimes at 1 and retries; the second fails at 2 and
        // retries; the third fails at 3 and switches to the asset, so three network attempts are
        // made in all.
        if (mTimes < 3) {
            updataCity();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtils.log(TAG, "开始从xml数据");
                    cityDao = CityDao.getCityDao(mContext);
                    // The asset is loaded only into a table that is empty or nearly empty, so
                    // server data already stored is not mixed with it. The -1 returned for a
                    // closed database also passes this test.
                    if (cityDao.queryCount() <= 1) {
                        InputStream is = null;
                        try {
                            is = mContext.getResources().getAssets()
                                    .open("City.xml");
                            // Parses the asset's "city" entries into City objects, which are then
                            // inserted one by one without clearing the table.
                            ArrayList<City> InputModuleArrayList = JsonParser2
                                    .parseList(is,
                                            "city", City.class);
                            for (City item : InputModuleArrayList) {
                                cityDao.insert(item);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closed in finally so the asset stream is released whether parsing
                            // succeeds or throws.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }).start();
        }
    }

    //每晚11点更新一次
    public void upDateCityOnNiggt() {
        // 24 × 3600 × 1000 = 86,400,000 ms, the repeat period.
        final long oneDay = 24 * 3600 * 1000;
        long initDelay = getTimeMillis("23:00:00") - System.currentTimeMillis();
        // Example: at 22:00 the delay is one hour; at 23:30 it is minus 30 minutes, which becomes
        // 23.5 hours, so the first run is the next 23:00.
        initDelay = initDelay > 0 ? initDelay : oneDay + initDelay;
        // Each call creates a new executor, so calling this twice schedules two daily updates.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updataCity();
            }
        }, initDelay, oneDay, TimeUnit.MILLISECONDS);
    }

    private static long getTimeMillis(String time) {
        long timeM = 0;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");
            // Builds today's date in the default time zone and appends the given time, then parses
            // both back into milliseconds. On a parse error the method returns 0.
            Date curDate = dateFormat.parse(dayFormat.format(new Date()) + " " + time);
            timeM = curDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeM;
    }
}
