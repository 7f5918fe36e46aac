/*
 * Shows one customer's portrait screen. A single request fetches a profile, and its name, avatar
 * address, trace log and ranked interest lists are copied into fields, which bindData then draws.
 * bindData starts a background thread to fetch the avatar and hands the bitmap back through
 * uiHandler. It also splits the log string into rows for TraceAdapter and turns the first three
 * names of each interest list into up to eight bubble tags, each sized and placed by its text
 * length. loadStart, loadSuccess, loadDataEmpty and showReloadView switch the loading, empty and
 * reload views as the request moves on, and a tap on the error image starts the request again.
 */
package com.solvivo.jc.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ZXBUserGJInfo;
import com.solvivo.jc.entity.ZXBUserHXInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @Title 用户画像
 */
public class ZXBUserHuaxiangActivity extends BaseActivity {

    /**
     * loadSuccess hides only loadingLayout. loadStart, showReloadView and loadDataEmpty choose
     * which of the spinner, tip layout and reload layout is visible, so a new loading state has to
     * set all of them.
     */
    private RelativeLayout loadingLayout;		// 初始状态布局
    private LinearLayout tipLayout;				// 提示布局
    private LinearLayout reloadLayout;			// 加载失败布局
    private ImageView tipImg;					// 没有数据时的提示图片
    private TextView tipTv;						// 没有数据时提示文字
    private ProgressBar loadingProgressBar;		// 进度条
    private ImageView errorImg;					// 加载失败提示图片

    /**
     * Shows the split trace log through TraceAdapter. Both bindData and the trace state methods
     * below switch its visibility.
     */
    private ListView traceListView;				// 跟进记录列表
    private ScrollView noDataScrollView;		// 跟进记录没有数据时显示
    private TextView backTv;					// 返回按钮
    /**
     * bindData writes the trace count here. The follow-up response writes the server's record
     * count here. hideTraceList and showTraceEmpty hide it.
     */
    private TextView traceRecordTv;				// 跟进记录文本(显示条数)
    /**
     * Replaced by a new adapter on each bindData call that finds log entries, so it is null until
     * the first such call.
     */
    private TraceAdapter traceAdapter;
    private ImageView photoImg;					// 个人头像
    private TextView nameTv;					// 头像旁边的名字 "--" / 用户姓名
    private TextView noTraceTv;					// 用户轨迹没有数据时显示

    /**
     * Cleared and refilled on each successful follow-up response, so it holds only the entries of
     * the latest one.
     */
    private List<ZXBUserGJInfo.CalldetailList> traceList = new ArrayList<>();
    /**
     * Parsed follow-up response. IsSuccess, RecordCount, Data and Message drive the branches in
     * handleTraceResponse.
     */
    private ZXBUserGJInfo traceInfo;			// 跟进记录相关信息

    /**
     * Parsed portrait response. Its code field picks the branch, and trueName and portraitUrl are
     * read from it before that check.
     */
    private ZXBUserHXInfo portraitInfo;			// 用户画像相关信息
    /**
     * These holders start as empty objects. A successful response replaces them with its parsed
     * parts, which may be null, so every reader checks for null first.
     */
    private ZXBUserHXInfo.DataInfo dataInfo = new ZXBUserHXInfo.DataInfo();			// 数据源
    private ZXBUserHXInfo.DataInfo.FocusInfo focusInfo = new ZXBUserHXInfo.DataInfo.FocusInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo cityInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo houseTypeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo houseAreaInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo designTypeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo searchWordInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo materialBrandInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo roomTypeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo budgetInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo decorationTimeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo decorationTypeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo districtInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo();
    /**
     * Filled by addAll in handlePortraitResponse and read by bindData, which shows at most the
     * first three names of each list.
     */
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo.OrderByPVList> cityList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo.OrderByPVList> houseTypeList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo.OrderByPVList> houseAreaList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo.OrderByPVList> designTypeList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo.OrderByPVList> searchWordList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo.OrderByPVList> materialBrandList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo.OrderByPVList> roomTypeList = new ArrayList<>();
    /**
     * A non-empty call time counts as data on its own. It keeps the empty tip away and becomes its
     * own tag.
     */
    private String proposedCallTime = null;		// 推荐致电时间

    private List<ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo.OrderByPVList> budgetList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo.OrderByPVList> decorationTimeList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo.OrderByPVList> decorationTypeList = new ArrayList<>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo.OrderByPVList> districtList = new ArrayList<>();

    // UI
    private TextView tagOneTv;			// 标签1
    /**
     * The eight tag views are filled in order from tagTexts. Any tag whose index is past the end
     * of tagTexts is hidden, and entries past the eighth are never shown.
     */
    private TextView tagTwoTv;			// 标签2
    private TextView tagThreeTv;		// 标签3
    private TextView tagFourTv;			// 标签4
    private TextView tagFiveTv;			// 标签5
    private TextView tagSixTv;			// 标签6
    private TextView tagSevenTv;		// 标签7
    private TextView tagEightTv;		// 标签8

    /**
     * Read from the intent in onCreate and sent as the id parameter of both requests. It is null
     * if the extra is absent and is passed on as it is.
     */
    private String solvivoId = null;
    /**
     * Written by the download thread and read by uiHandler on the main thread. The message carries
     * the same bitmap in msg.obj.
     */
    private Bitmap photoBitmap = null;		// 用户头像图片
    /**
     * Set from every parsed response before its code is checked, so it can be non-empty even when
     * the code is not "1".
     */
    private String portraitUrl = null;		// 用户头像图片地址
    /**
     * The raw log string. bindData strips its first and last characters and splits the rest into
     * traceItems.
     */
    private String homeTrace = null;		// 客户留痕日志
    private String trueName = null;			// 用户名
    /**
     * Rebuilt on each bindData call, with one entry per non-empty category in the order bindData
     * checks them.
     */
    private String[] tagTexts;
    private Bitmap defaultBitmap = null;
    /**
     * Starts as ten nulls but is replaced by the split result before any adapter reads it.
     * TraceAdapter receives this same array.
     */
    private String[] traceItems = new String[10];	// 用户轨迹条目
    private ArrayList<String> tempList = new ArrayList<>();		// 临时列表

    /**
     * Reads the target id, then issues the portrait request before initViews and initListeners
     * run. The request callbacks use the views looked up in initViews, so they rely on those
     * lookups having happened by the time a callback fires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(R.layout.zxb_user_huaxiang_layout);
        setBaseTitle("用户画像");

        solvivoId = getIntent().getStringExtra("ownersoufunid");

        loadPortrait();
        initViews();
        initListeners();
    }

    /**
     * Looks up every view once. All later methods use these fields and would hit a null reference
     * if they ran before this.
     */
    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.zxb_call_loading_rl);
        tipLayout = (LinearLayout) findViewById(R.id.zxb_call_loading_tip_ll);
        reloadLayout = (LinearLayout) findViewById(R.id.zxb_call_loading_clickreload_ll);
        tipImg = (ImageView) findViewById(R.id.zxb_call_loading_tip_img);
        tipTv = (TextView) findViewById(R.id.zxb_call_loading_tip_tv);
        loadingProgressBar = (ProgressBar) findViewById(R.id.zxb_call_loading_pb);
        errorImg = (ImageView) findViewById(R.id.zxb_call_loading_error_img);
        traceListView = (ListView) findViewById(R.id.user_huaxiang_genjin_lv);
        noTraceTv = (TextView) findViewById(R.id.user_huaxiang_trace_nodata);
        noDataScrollView = (ScrollView) findViewById(R.id.user_huaxiang_nodata_scrollview);
        backTv = (TextView) findViewById(R.id.user_huaxiang_genjin_tv);
        traceRecordTv = (TextView) findViewById(R.id.user_huaxiang_genjin_record_tv);
        photoImg = (ImageView) findViewById(R.id.user_huaxiang_photo_img);
        nameTv = (TextView) findViewById(R.id.user_huaxiang_name_tv);
        tagOneTv = (TextView) findViewById(R.id.user_huaxiang_one_tv);
        tagTwoTv = (TextView) findViewById(R.id.user_huaxiang_two_tv);
        tagThreeTv = (TextView) findViewById(R.id.user_huaxiang_three_tv);
        tagFourTv = (TextView) findViewById(R.id.user_huaxiang_four_tv);
        tagFiveTv = (TextView) findViewById(R.id.user_huaxiang_five_tv);
        tagSixTv = (TextView) findViewById(R.id.user_huaxiang_six_tv);
        tagSevenTv = (TextView) findViewById(R.id.user_huaxiang_seven_tv);
        tagEightTv = (TextView) findViewById(R.id.user_huaxiang_eight_tv);
    }

    /**
     * 从网上下载图片
     */
    public Bitmap downloadBitmap(final String url){
        // Opens an HTTP connection and decodes the response body straight into a Bitmap. The call
        // blocks, so bindData calls it only from a background thread. It returns null when the URL
        // is malformed, when connecting or reading throws, or when BitmapFactory cannot decode the
        // bytes, and the caller then falls back to the default picture.
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection conn=(HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is=conn.getInputStream();
            // decodeStream reads the whole body before the stream is closed on the next line.
            bitmap=BitmapFactory.decodeStream(is);
            is.close();//关闭流
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Pushes the parsed portrait fields into the views. It starts the avatar download, fills the
     * trace list, sets the name, then joins each interest list into one tag text and sizes and
     * places the eight tag views. It runs at the end of every handled response, error ones
     * included, so it has to cope with fields still holding their initial values. An empty log
     * gives a count of 0, and a missing name shows "--".
     */
    private void bindData() {
        /**
         * 头像下载与绑定
         */
        if (focusInfo != null || !StringUtils.isNullOrEmpty(proposedCallTime)) {
            // The thread starts when focusInfo is non-null or a call time exists. focusInfo begins
            // as an empty object and is reassigned only on a successful response that has data.
            // After an error response it is still that initial object, so the avatar thread still
            // runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each path sends exactly one message. what 0 carries a downloaded bitmap, and
                    // what 1 carries the default drawable, which uiHandler sets directly on the
                    // image view.
                    Message msg = Message.obtain();
                    if (!StringUtils.isNullOrEmpty(portraitUrl)) {
                        photoBitmap = downloadBitmap(portraitUrl);
                        if (photoBitmap != null) {
                            // what 0 tells uiHandler the bitmap came from the network and should
                            // go through ToastUtils2.showBitmap.
                            msg.what = 0;
                            msg.obj = photoBitmap;
                        } else {
                            // 否则使用默认图片
                            photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jcb_details_photo);
                            msg.what = 1;
                            msg.obj = photoBitmap;
                        }
                        uiHandler.sendMessage(msg);
                    } else {
                        // With no avatar address, the default drawable is decoded here on the
                        // background thread. The image view itself is still touched only by
                        // uiHandler on the main thread.
                        photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jcb_details_photo);
                        msg.what = 1;
                        msg.obj = photoBitmap;
                        uiHandler.sendMessage(msg);
                    }
                }
            }).start();
        }

        // 个人跟进记录轨迹展示
        if (!StringUtils.isNullOrEmpty(homeTrace)) {
            // A two-character log such as [] leaves an empty string once its outer characters are
            // cut, and takes the count-0 branch below.
            if (!StringUtils.isNullOrEmpty(homeTrace.substring(1, homeTrace.length() - 1))) {		// 去掉首尾字符
                traceListView.setVisibility(View.VISIBLE);
                noTraceTv.setVisibility(View.GONE);
                // The split is on a comma between two quotes, so a comma inside an entry does not
                // split it. The count shown is the number of pieces after the split.
                traceItems = homeTrace.substring(1, homeTrace.length() - 1).split("(?<=\"),(?=\")");	// format conversion
                traceRecordTv.setText("用户轨迹(" + traceItems.length + ")");
                // A new adapter is built each time, so the list always shows the latest split
                // rather than refreshing an older array.
                traceAdapter = new TraceAdapter(traceItems);
                traceListView.setAdapter(traceAdapter);
            } else {
                traceRecordTv.setText("用户轨迹(0)");
                traceListView.setVisibility(View.GONE);
                noTraceTv.setVisibility(View.VISIBLE);
            }
        } else {
            traceRecordTv.setText("用户轨迹(0)");
            traceListView.setVisibility(View.GONE);
            noTraceTv.setVisibility(View.VISIBLE);
        }

        // 用户名
        if (!StringUtils.isNullOrEmpty(trueName)) {
            // trueName is copied from any parsed response, so the name can show even when the
            // response code is not "1".
            nameTv.setText(trueName);
        } else {
            nameTv.setText("--");
        }
        // 将得到的列表换算成可用的String数组形式, 每类最多显示前3个
        ArrayList<String> resultList = new ArrayList<>();

        // 意向城市
        if (cityList != null && cityList.size() > 0) {
            // Each category becomes one string made of at most its first three names, joined by
            // "\n". With names A, B, C and D the result is "A\nB\nC", and D is dropped. An empty
            // leading name is replaced by the next one instead of being joined, because s still
            // counts as empty: names "", "A" and "B" give "A\nB". The same pattern repeats for
            // every list below.
            String s = null;
            int num;
            if (cityList.size() <=3) {
                num= cityList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = cityList.get(i).name;
                } else {
                    s = s +"\n"+ cityList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // 推荐致电时间
        if (!StringUtils.isNullOrEmpty(proposedCallTime)) {
            // The label is six characters plus a line break, and proposedCallTime is non-empty
            // here, so this text is at least eight characters long. It therefore always gets the
            // 63dp or 75dp bubble, never the 50dp one.
            resultList.add("推荐致电时间" + "\n" + proposedCallTime);
        }
        // materialBrandList
        if (materialBrandList != null && materialBrandList.size() > 0) {
            // Tags are added in a fixed order: city, call time, material brand, house area, house
            // type, search word, room type, design type, budget, decoration time, decoration type,
            // district. An empty category adds nothing, so later ones move up; with no city list,
            // the call time becomes tag one.
            String s = null;
            int num;
            if (materialBrandList.size() <=3) {
                num= materialBrandList.size();
            } else {
                num = 3;
            }
            for (int i=0; i< num; i++ ) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = materialBrandList.get(i).name;
                } else {
                    s = s +"\n"+ materialBrandList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // houseAreaList
        if (houseAreaList != null && houseAreaList.size() > 0) {
            String s = null;
            int num;
            if (houseAreaList.size() <=3) {
                num= houseAreaList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = houseAreaList.get(i).name;
                } else {
                    s = s +"\n"+ houseAreaList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // houseTypeList
        if (houseTypeList != null && houseTypeList.size() > 0) {
            String s = null;
            int num;
            if (houseTypeList.size() <=3) {
                num= houseTypeList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = houseTypeList.get(i).name;
                } else {
                    s = s +"\n"+ houseTypeList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // searchWordList
        if (searchWordList != null && searchWordList.size() > 0) {
            String s = null;
            int num;
            if (searchWordList.size() <=3) {
                num= searchWordList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = searchWordList.get(i).name;
                } else {
                    s = s +"\n"+ searchWordList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // roomTypeList
        if (roomTypeList != null && roomTypeList.size() > 0) {
            String s = null;
            int num;
            if (roomTypeList.size() <=3) {
                num= roomTypeList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = roomTypeList.get(i).name;
                } else {
                    s = s +"\n"+ roomTypeList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // designTypeList
        if (designTypeList != null && designTypeList.size() > 0) {
            String s = null;
            int num;
            if (designTypeList.size() <=3) {
                num= designTypeList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = designTypeList.get(i).name;
                } else {
                    s = s +"\n"+ designTypeList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // budgetList
        if (budgetList != null && budgetList.size() > 0) {
            String s = null;
            int num;
            if (budgetList.size() <=3) {
                num= budgetList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = budgetList.get(i).name;
                } else {
                    s = s +"\n"+ budgetList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // decorationTimeList
        if (decorationTimeList != null && decorationTimeList.size() > 0) {
            String s = null;
            int num;
            if (decorationTimeList.size() <=3) {
                num= decorationTimeList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = decorationTimeList.get(i).name;
                } else {
                    s = s +"\n"+ decorationTimeList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // decorationTypeList
        if (decorationTypeList != null && decorationTypeList.size() > 0) {
            String s = null;
            int num;
            if (decorationTypeList.size() <=3) {
                num= decorationTypeList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = decorationTypeList.get(i).name;
                } else {
                    s = s +"\n"+ decorationTypeList.get(i).name;
                }
            }
            resultList.add(s);
        }
        // districtList
        if (districtList != null && districtList.size() > 0) {
            // The district list is the last of the eleven lists. Together with the call time,
            // resultList can hold up to twelve entries, more than the eight tag views available.
            String s = null;
            int num;
            if (districtList.size() <=3) {
                num= districtList.size();
            } else {
                num = 3;
            }
            for (int i=0; i < num; i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = districtList.get(i).name;
                } else {
                    s = s +"\n"+ districtList.get(i).name;
                }
            }
            resultList.add(s);
        }


        // The array length fixes the count read by the visibility chain below. That chain shows
        // the first n tags for n from 1 to 8, hides all for 0, and shows all eight for any larger
        // count. For example, ten entries make all eight tags visible and leave the last two texts
        // unused.
        tagTexts = resultList.toArray(new String[0]);
        // 标签显隐处理
        if (tagTexts.length == 1) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.GONE);
            tagThreeTv.setVisibility(View.GONE);
            tagFourTv.setVisibility(View.GONE);
            tagFiveTv.setVisibility(View.GONE);
            tagSixTv.setVisibility(View.GONE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 2) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.GONE);
            tagFourTv.setVisibility(View.GONE);
            tagFiveTv.setVisibility(View.GONE);
            tagSixTv.setVisibility(View.GONE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 3) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.GONE);
            tagFiveTv.setVisibility(View.GONE);
            tagSixTv.setVisibility(View.GONE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 4) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.VISIBLE);
            tagFiveTv.setVisibility(View.GONE);
            tagSixTv.setVisibility(View.GONE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 5) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.VISIBLE);
            tagFiveTv.setVisibility(View.VISIBLE);
            tagSixTv.setVisibility(View.GONE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 6) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.VISIBLE);
            tagFiveTv.setVisibility(View.VISIBLE);
            tagSixTv.setVisibility(View.VISIBLE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 7) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.VISIBLE);
            tagFiveTv.setVisibility(View.VISIBLE);
            tagSixTv.setVisibility(View.VISIBLE);
            tagSevenTv.setVisibility(View.VISIBLE);
            tagEightTv.setVisibility(View.GONE);
        } else if (tagTexts.length == 8) {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.VISIBLE);
            tagFiveTv.setVisibility(View.VISIBLE);
            tagSixTv.setVisibility(View.VISIBLE);
            tagSevenTv.setVisibility(View.VISIBLE);
            tagEightTv.setVisibility(View.VISIBLE);
        } else if (tagTexts.length == 0) {
            tagOneTv.setVisibility(View.GONE);
            tagTwoTv.setVisibility(View.GONE);
            tagThreeTv.setVisibility(View.GONE);
            tagFourTv.setVisibility(View.GONE);
            tagFiveTv.setVisibility(View.GONE);
            tagSixTv.setVisibility(View.GONE);
            tagSevenTv.setVisibility(View.GONE);
            tagEightTv.setVisibility(View.GONE);
        } else {
            tagOneTv.setVisibility(View.VISIBLE);
            tagTwoTv.setVisibility(View.VISIBLE);
            tagThreeTv.setVisibility(View.VISIBLE);
            tagFourTv.setVisibility(View.VISIBLE);
            tagFiveTv.setVisibility(View.VISIBLE);
            tagSixTv.setVisibility(View.VISIBLE);
            tagSevenTv.setVisibility(View.VISIBLE);
            tagEightTv.setVisibility(View.VISIBLE);
        }

        // 贴标签: 按文字长度决定标签大小与位置
        // tag1
        if (tagOneTv.getVisibility() == View.VISIBLE) {
            // Each tag's text length, newlines included, picks one of three square sizes: up to 6
            // characters gives 50dp, 7 to 12 gives 63dp, and more gives 75dp. "北京\n上海" is 5
            // characters and gets 50dp, while three four-character names joined make 4+1+4+1+4 =
            // 14 and get 75dp. For every tag, a bigger square takes the same or smaller margins.
            if (tagTexts != null && tagTexts.length > 0) {
                if (tagTexts[0].length() <= 6) {
                    // A new LayoutParams replaces whatever the layout file gave this view, so only
                    // the size, margins and rules set here apply. For tags without
                    // ALIGN_PARENT_RIGHT the margins count from the parent's left and top edges.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    lp.setMargins(dpToPx(60), dpToPx(60), 0, 0);
                    tagOneTv.setLayoutParams(lp);
                    tagOneTv.setText(tagTexts[0]);
                } else if (tagTexts[0].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(dpToPx(50), dpToPx(50), 0, 0);
                    tagOneTv.setLayoutParams(lp);
                    tagOneTv.setText(tagTexts[0]);
                } else if (tagTexts[0].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(dpToPx(40), dpToPx(35), 0, 0);
                    tagOneTv.setLayoutParams(lp);
                    tagOneTv.setText(tagTexts[0]);
                }
            }
        }
        // tag2
        if (tagTwoTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 1) {
                if (tagTexts[1].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    // Tags two, four and six are aligned to the parent's right edge, so their
                    // third margin is a right margin and they sit on the right side. The other
                    // tags are placed from the left.
                    lp.setMargins(0, dpToPx(240), dpToPx(80), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagTwoTv.setLayoutParams(lp);
                    tagTwoTv.setText(tagTexts[1]);
                } else if (tagTexts[1].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(0, dpToPx(230), dpToPx(75), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagTwoTv.setLayoutParams(lp);
                    tagTwoTv.setText(tagTexts[1]);
                } else if (tagTexts[1].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(0, dpToPx(230), dpToPx(65), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagTwoTv.setLayoutParams(lp);
                    tagTwoTv.setText(tagTexts[1]);
                }
            }
        }
        // tag3
        if (tagThreeTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 2) {
                if (tagTexts[2].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    lp.setMargins(dpToPx(40), dpToPx(200), 0, 0);
                    tagThreeTv.setLayoutParams(lp);
                    tagThreeTv.setText(tagTexts[2]);
                } else if (tagTexts[2].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(dpToPx(40), dpToPx(200), 0, 0);
                    tagThreeTv.setLayoutParams(lp);
                    tagThreeTv.setText(tagTexts[2]);
                } else if (tagTexts[2].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(dpToPx(30), dpToPx(200), 0, 0);
                    tagThreeTv.setLayoutParams(lp);
                    tagThreeTv.setText(tagTexts[2]);
                }
            }
        }
        // tag4
        if (tagFourTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 3) {
                if (tagTexts[3].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    lp.setMargins(0, dpToPx(150), dpToPx(30), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagFourTv.setLayoutParams(lp);
                    tagFourTv.setText(tagTexts[3]);
                } else if (tagTexts[3].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(0, dpToPx(150), dpToPx(25), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagFourTv.setLayoutParams(lp);
                    tagFourTv.setText(tagTexts[3]);
                } else if (tagTexts[3].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(0, dpToPx(150), dpToPx(20), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagFourTv.setLayoutParams(lp);
                    tagFourTv.setText(tagTexts[3]);
                }
            }
        }
        // tag5
        if (tagFiveTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 4) {
                if (tagTexts[4].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    lp.setMargins(dpToPx(30), dpToPx(125), 0, 0);
                    tagFiveTv.setLayoutParams(lp);
                    tagFiveTv.setText(tagTexts[4]);
                } else if (tagTexts[4].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(dpToPx(25), dpToPx(115), 0, 0);
                    tagFiveTv.setLayoutParams(lp);
                    tagFiveTv.setText(tagTexts[4]);
                } else if (tagTexts[4].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(dpToPx(20), dpToPx(110), 0, 0);
                    tagFiveTv.setLayoutParams(lp);
                    tagFiveTv.setText(tagTexts[4]);
                }
            }
        }
        // tag6
        if (tagSixTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 5) {
                if (tagTexts[5].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    lp.setMargins(0, dpToPx(75), dpToPx(55), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagSixTv.setLayoutParams(lp);
                    tagSixTv.setText(tagTexts[5]);
                } else if (tagTexts[5].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(0, dpToPx(65), dpToPx(45), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagSixTv.setLayoutParams(lp);
                    tagSixTv.setText(tagTexts[5]);
                } else if (tagTexts[5].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(0, dpToPx(65), dpToPx(35), 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tagSixTv.setLayoutParams(lp);
                    tagSixTv.setText(tagTexts[5]);
                }
            }
        }
        // tag7
        if (tagSevenTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 6) {
                if (tagTexts[6].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    lp.setMargins(dpToPx(120), dpToPx(260), 0, 0);
                    tagSevenTv.setLayoutParams(lp);
                    tagSevenTv.setText(tagTexts[6]);
                } else if (tagTexts[6].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(dpToPx(120), dpToPx(250), 0, 0);
                    tagSevenTv.setLayoutParams(lp);
                    tagSevenTv.setText(tagTexts[6]);
                } else if (tagTexts[6].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(dpToPx(110), dpToPx(240), 0, 0);
                    tagSevenTv.setLayoutParams(lp);
                    tagSevenTv.setText(tagTexts[6]);
                }
            }
        }
        // tag8
        if (tagEightTv.getVisibility() == View.VISIBLE) {
            if (tagTexts != null && tagTexts.length > 7) {
                if (tagTexts[7].length() <= 6) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
                    // Tag eight sits near the top, with a top margin of 20dp, or 10dp for the
                    // larger sizes.
                    lp.setMargins(dpToPx(140), dpToPx(20), 0, 0);
                    tagEightTv.setLayoutParams(lp);
                    tagEightTv.setText(tagTexts[7]);
                } else if (tagTexts[7].length() <= 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(63), dpToPx(63));
                    lp.setMargins(dpToPx(130), dpToPx(10), 0, 0);
                    tagEightTv.setLayoutParams(lp);
                    tagEightTv.setText(tagTexts[7]);
                } else if (tagTexts[7].length() > 12) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(75), dpToPx(75));
                    lp.setMargins(dpToPx(130), dpToPx(10), 0, 0);
                    tagEightTv.setLayoutParams(lp);
                    tagEightTv.setText(tagTexts[7]);
                }
            }
        }
    }

    /**
     * Created with the default constructor during activity construction, so it uses the main
     * thread's looper and is where the avatar thread's result reaches photoImg. It reads
     * photoBitmap from the field rather than msg.obj; both hold the same bitmap.
     */
    Handler uiHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils2.showBitmap(photoBitmap, photoImg, 4);
                    break;
                case 1:
                    photoImg.setImageBitmap(photoBitmap);
                    break;
            }
        }
    };

    /**
     * Has to run after initViews, because it attaches listeners to the views looked up there.
     */
    private void initListeners() {
        // 返回
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back text closes the screen.
                finish();
            }
        });

        // 加载错误视图点击重新加载
        errorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the portrait request. Its onStart callback puts the spinner back through
                // loadStart.
                loadPortrait();
            }
        });

        // 标签按下时缩放
        tagOneTv.setOnTouchListener(scaleTouchListener);
        // All eight tags share scaleTouchListener. It returns true for every event, so each tag
        // consumes the whole gesture itself and the view's own touch handling, click included,
        // does not run.
        tagTwoTv.setOnTouchListener(scaleTouchListener);
        tagThreeTv.setOnTouchListener(scaleTouchListener);
        tagFourTv.setOnTouchListener(scaleTouchListener);
        tagFiveTv.setOnTouchListener(scaleTouchListener);
        tagSixTv.setOnTouchListener(scaleTouchListener);
        tagSevenTv.setOnTouchListener(scaleTouchListener);
        tagEightTv.setOnTouchListener(scaleTouchListener);
    }

    /**
     * A single listener instance is shared by all eight tags, so drawingRect and outOfBounds are
     * shared as well. drawingRect is cleared on each press and filled from the pressed view when
     * it first reports a move.
     */
    View.OnTouchListener scaleTouchListener = new View.OnTouchListener(){
        Rect drawingRect = new Rect();
        boolean outOfBounds;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN://按下
                    // Pressing draws the tag 1.3 times larger, so a 50dp tag appears at 65dp.
                    setViewScale(v, 1.3f);//放大1.3倍
                    drawingRect.setEmpty();
                    break;
                case MotionEvent.ACTION_UP://松开
                    setViewScale(v, 1);//还原大小
                    // Releasing always restores the scale and clears the flag, so the next gesture
                    // starts as inside bounds.
                    outOfBounds = false;
                    break;
                case MotionEvent.ACTION_MOVE://移动
                    // The rectangle is read once per press and then reused. getDrawingRect gives local
                    // coordinates, which match event.getX/getY since those are also relative to
                    // the view.
                    if (drawingRect.isEmpty())
                        v.getDrawingRect(drawingRect);
                    // Once the finger leaves the rectangle the tag shrinks back. No branch
                    // enlarges it again if the finger returns, so it stays at normal size until
                    // the next press.
                    if (!drawingRect.contains((int)event.getX(), (int)event.getY())) {
                        setViewScale(v, 1);//还原大小
                        outOfBounds = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // On cancel, a tag already restored by an out-of-bounds move only has its flag
                    // cleared; otherwise it is restored here.
                    if (!outOfBounds) setViewScale(v, 1);//还原大小
                    else outOfBounds=false;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * From API 11 on, it sets the view's scale properties. Below that, it resizes the view's
     * LayoutParams, first dividing by the previous scale stored under the tag key
     * Integer.MIN_VALUE so factors do not pile up. A 50-pixel width goes to 50/1*1.3 = 65 and back
     * to 65/1.3*1 = 50.
     */
    public static void setViewScale(View v,float scale){//设置view的缩放
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){//如果sdk版本大于等于11
            v.setScaleX(scale);
            v.setScaleY(scale);
        }else{
            float oldScale=1;//默认原始大小
            // No stored tag means the view has never been scaled here, so its current size is
            // taken as scale 1.
            if(v.getTag(Integer.MIN_VALUE)!=null){//如果不为null，则说明scale已经被改变
                oldScale=(Float)v.getTag(Integer.MIN_VALUE);//则oldScale等于现在view的scale
            }
            ViewGroup.LayoutParams params=v.getLayoutParams();//使用LayoutParams来更改view的大小
            params.width=(int) (params.width/oldScale*scale);
            params.height=(int) (params.height/oldScale*scale);
            v.setTag(Integer.MIN_VALUE, scale);//将新的scale传到view中
        }
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    private int dpToPx(float dpValue) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel. 63dp at density 1.5 gives 94.5 + 0.5 = 95 px, and 50dp at
        // density 2 gives 100.5, truncated to 100.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    private int pxToDp(float pxValue) {
        // The inverse of dpToPx: divides by the density and rounds the same way, so 95 px at
        // density 1.5 gives 63.33 + 0.5, truncated to 63.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 加载跟进记录列表数据
     */
    private void loadTraceList() {
        // Sends the id under its own key to a different method, built by paramFactoryNew rather
        // than paramFactory. Success hands the raw string to handleTraceResponse, and failure
        // hides the whole follow-up area.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("soufunid", solvivoId);
        mHttpApi.request(paramFactoryNew("GetListBySolvivoID", paramsMap), new AjaxCallBack() {

            @Override
            public void onSuccess(Object o) {
                handleTraceResponse((String)o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                hideTraceList();
            }

            // The follow-up views are shown as soon as the body is non-empty, before parsing. A
            // body that parses to null, or has no IsSuccess, leaves them shown with their previous
            // content. When IsSuccess is "1", traceList is replaced by Data and the header shows
            // RecordCount, while an empty Data switches to the no-data view. For any other
            // IsSuccess, a RecordCount of "0" also means no data, and anything else hides the area
            // and shows the server's message.
            public void handleTraceResponse(String s) {
                super.onSuccess(s);

                if (!StringUtils.isNullOrEmpty(s)) {
                    showTraceList();
                    traceInfo = JsonParser.parse(s, ZXBUserGJInfo.class);
                    if (traceInfo != null && !StringUtils.isNullOrEmpty(traceInfo.IsSuccess)) {
                        if (traceInfo.IsSuccess.equals("1")) {		// 成功
                            traceList.clear();
                            // Data is the full list from this response. clear() first means
                            // entries never accumulate across responses.
                            traceList.addAll(traceInfo.Data);
                            // 也有可能没有数据
                            if (traceList != null && traceList.size() > 0) {
                                traceRecordTv.setText("跟进记录("+ traceInfo.RecordCount +")");
                                traceAdapter.notifyDataSetChanged();
                            } else {
                                showTraceEmpty();
                            }
                        } else {		// 失败
                            // Calling equals on the literal keeps a null RecordCount from throwing
                            // and sends it to the message branch.
                            if ("0".equals(traceInfo.RecordCount)) {
                                // 呈现没有数据的样式
                                showTraceEmpty();
                            } else {
                                hideTraceList();
                                // 信息提示
                                ToastUtils2.showToast(mContext, traceInfo.Message);
                            }
                        }
                    }
                } else {
                    hideTraceList();
                    ToastUtils2.showToast(mContext, "网络请求失败");
                }
            }
        }, true);
    }

    /**
     * 加载用户画像数据
     */
    private void loadPortrait() {
        // Posts the target id as "value" to the CustomerPortrait method. onStart shows the spinner
        // before any response arrives. onFailure shows the reload view and does not call bindData,
        // so the views keep what they had. A received body always goes through
        // handlePortraitResponse, which ends by calling bindData.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("value", solvivoId);
        mHttpApi.request(paramFactory("v4.8", "CustomerPortrait", paramsMap), new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                handlePortraitResponse((String)o);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showReloadView();
            }

            // An empty body shows the reload view with a network toast, and an unparseable body or
            // missing code shows the reload view with "请求错误". A code other than "1" shows the
            // reload view with the server message, and code "1" with no data shows the empty tip
            // and the message. With data, the fields are copied; the empty tip appears only when
            // there is no call time and either no focus or a focus whose eleven parts are all
            // null. Every path then runs bindData.
            public void handlePortraitResponse(String s) {
                super.onSuccess(s);

                if (!StringUtils.isNullOrEmpty(s)) {
                    // The loading layout is hidden before parsing. Later branches may show it
                    // again in the reload or empty state.
                    loadSuccess();
                    portraitInfo = JsonParser.parse(s, ZXBUserHXInfo.class);
                    if (portraitInfo != null && !StringUtils.isNullOrEmpty(portraitInfo.code)) {
                        trueName = portraitInfo.trueName;
                        portraitUrl = portraitInfo.portraitUrl;
                        if (portraitInfo.code.equals("1")) {	// 信息返回成功
                            // dataInfo is replaced by the parsed value, which may be null, in
                            // place of its initial empty object.
                            dataInfo = portraitInfo.data;

                            if (dataInfo != null ) {
                                // 客户留痕日志获取
                                homeTrace = dataInfo.homeTrace;
                                proposedCallTime = dataInfo.proposedCallTime;
                                // The call time is read before focus is examined, so it can decide
                                // the empty check both with and without a focus.
                                focusInfo = dataInfo.focus;

                                if (focusInfo != null) {
                                    cityInfo = focusInfo.city;
                                    houseTypeInfo = focusInfo.houseType;
                                    houseAreaInfo = focusInfo.houseArea;
                                    designTypeInfo = focusInfo.designType;
                                    searchWordInfo = focusInfo.searchWord;
                                    materialBrandInfo = focusInfo.materialBrand;
                                    roomTypeInfo = focusInfo.roomType;
                                    budgetInfo = focusInfo.budget;
                                    decorationTimeInfo = focusInfo.decorationTime;
                                    decorationTypeInfo = focusInfo.decorationType;
                                    districtInfo = focusInfo.district;

                                    // The screen counts as empty only when all eleven focus parts
                                    // are null and there is no call time. One non-null part is
                                    // enough to skip the tip, and bindData then adds a tag only
                                    // for the lists that end up non-empty.
                                    if (cityInfo == null && houseTypeInfo == null && houseAreaInfo == null
                                            && designTypeInfo == null && searchWordInfo == null && materialBrandInfo == null
                                            && roomTypeInfo == null && budgetInfo == null && decorationTimeInfo == null
                                            && decorationTypeInfo == null && districtInfo == null
                                            && StringUtils.isNullOrEmpty(proposedCallTime)) {
                                        loadDataEmpty("暂无数据", 0);

                                    } else {
                                        // Each non-null part adds its ranked list in the order the
                                        // response gives, and bindData later takes the first three
                                        // names of each.
                                        if (cityInfo != null) {
                                            cityList.addAll(cityInfo.orderByPV);
                                        }
                                        if (houseTypeInfo != null) {
                                            houseTypeList.addAll(houseTypeInfo.orderByPV);
                                        }
                                        if (houseAreaInfo != null) {
                                            houseAreaList.addAll(houseAreaInfo.orderByPV);
                                        }
                                        if (designTypeInfo != null) {
                                            designTypeList.addAll(designTypeInfo.orderByPV);
                                        }
                                        if (searchWordInfo != null) {
                                            searchWordList.addAll(searchWordInfo.orderByPV);
                                        }
                                        if (materialBrandInfo != null) {
                                            materialBrandList.addAll(materialBrandInfo.orderByPV);
                                        }
                                        if (roomTypeInfo != null) {
                                            roomTypeList.addAll(roomTypeInfo.orderByPV);
                                        }
                                        if (budgetInfo != null) {
                                            budgetList.addAll(budgetInfo.orderByPV);
                                        }
                                        if (decorationTimeInfo != null) {
                                            decorationTimeList.addAll(decorationTimeInfo.orderByPV);
                                        }
                                        if (decorationTypeInfo != null) {
                                            decorationTypeList.addAll(decorationTypeInfo.orderByPV);
                                        }
                                        if (districtInfo != null) {
                                            districtList.addAll(districtInfo.orderByPV);
                                        }
                                    }
                                } else if (StringUtils.isNullOrEmpty(proposedCallTime)) {
                                    loadDataEmpty("暂无数据", 0);
                                }

                            } else {
                                loadDataEmpty("暂无数据", 0);
                                // Here the code was "1" but there was no data, so the tip says
                                // there is no data and the server's message is shown as well.
                                ToastUtils2.showToast(mContext, portraitInfo.message);
                            }

                        } else {
                            // 信息返回失败
                            showReloadView();
                            // A code other than "1" is treated like a failed load, so the reload
                            // view lets the user try again.
                            ToastUtils2.showToast(mContext, portraitInfo.message);
                        }
                    } else {
                        // 请求错误
                        showReloadView();
                        ToastUtils2.showToast(mContext, "请求错误");
                    }
                } else {
                    showReloadView();
                    ToastUtils2.showToast(mContext, "网络请求失败");
                }
                // bindData runs after every branch, so the trace list, name and tags are refreshed
                // even when the reload or empty state was chosen.
                bindData();
            }
        }, true);
    }

    /**
     * 加载初始布局
     */
    @Override
    public void loadStart() {
        // Shows the spinner and hides the tip, reload, no-data and trace views, so a reload starts
        // from a blank area. bindData sets the trace list visible again if the log has entries.
        loadingLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        noDataScrollView.setVisibility(View.GONE);
        traceListView.setVisibility(View.GONE);
    }

    /**
     * 加载失败视图
     */
    public void showReloadView() {
        // Switches only the loading layout's spinner, tip and reload parts. The no-data and trace
        // views stay as they are.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadSuccess() {
        // Hides the loading layout as a whole. The spinner, tip and reload visibilities inside it
        // stay as they were until the next state method resets them.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadDataEmpty(String message, int drawable) {
        // A drawable of 0 keeps the current tip image. Every call in this file passes 0, so only
        // the text changes.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        if (drawable != 0) {
            tipImg.setBackgroundResource(drawable);
        }
        tipTv.setText(message);
    }

    /**
     * 隐藏跟进记录列表
     */
    public void hideTraceList() {
        // This method and the two below set the same three views: the header, the list and the
        // no-data scroll view. After hideTraceList none of them is visible.
        traceRecordTv.setVisibility(View.GONE);
        traceListView.setVisibility(View.GONE);
        noDataScrollView.setVisibility(View.GONE);
    }

    /**
     * 显示跟进记录列表
     */
    public void showTraceList() {
        // Shows the header and list and hides the no-data view, so only one of the list and the
        // no-data view is visible.
        traceRecordTv.setVisibility(View.VISIBLE);
        traceListView.setVisibility(View.VISIBLE);
        noDataScrollView.setVisibility(View.GONE);
    }

    /**
     * 显示没有数据时的跟进记录
     */
    public void showTraceEmpty() {
        // Hides the header and list and shows the no-data scroll view in their place.
        traceRecordTv.setVisibility(View.GONE);
        traceListView.setVisibility(View.GONE);
        noDataScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Only calls super. Data is loaded once in onCreate, and again only when the error image is
     * tapped.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    // 用户轨迹列表适配器
    public class TraceAdapter extends BaseAdapter {
        /**
         * The ten-slot default is replaced in the constructor with the array passed in. getCount
         * is that array's length, so each split piece becomes one row.
         */
        private String[] items = new String[10];
        private ViewHolder holder;

        public TraceAdapter(String[] traces) {
            items = traces;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items.length - 1;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated with a null parent, so the root's layout_ attributes from the
            // layout file are not applied. The holder caches the three looked-up views on the
            // row's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.user_huaxiang_listview_item, null);
                holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.user_huaxiang_genjin_item_right_ll);
                holder.pointImg = (ImageView) convertView.findViewById(R.id.user_huaxiang_genjin_item_left_point_img);
                holder.titleTv = (TextView) convertView.findViewById(R.id.user_huaxiang_genjin_item_title_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first row gets a 15dp blue dot and later rows an 8dp gray one, with left margins
            // that put both centres on nearly the same line: 16 + 15/2 = 23.5dp and 19 + 8/2 =
            // 23dp. The params are set on every call, not only at inflation, because a recycled
            // first row would otherwise carry the blue style into a later position.
            if (position == 0) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(dpToPx(10), dpToPx(15), 0, 0);
                holder.rightLayout.setLayoutParams(llp);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
                lp.setMargins(dpToPx(16), 0, 0, 0);
                holder.pointImg.setLayoutParams(lp);
                holder.pointImg.setBackgroundResource(R.drawable.user_huaxiang_blue_point);
            } else {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(dpToPx(15), dpToPx(15), 0, 0);
                holder.rightLayout.setLayoutParams(llp);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(8), dpToPx(8));
                lp.setMargins(dpToPx(19), 0, 0, 0);
                holder.pointImg.setLayoutParams(lp);
                holder.pointImg.setBackgroundResource(R.drawable.user_huaxiang_gray_point);
            }
            // A null or one-character piece leaves amendStr null, so setText shows an empty row.
            String tempStr = items[position];
            String amendStr = null;
            if (!(StringUtils.isNullOrEmpty(tempStr)) && tempStr.length() > 1) {
                // Each entry is assumed to be quoted: the first and last characters are removed,
                // so "\"visit\"" shows as visit. A one-character piece, such as the lone quote the
                // split leaves after a step ending in a quoted word and a comma, shows empty. The
                // replace matches the two characters backslash and t, not a tab, and puts two
                // spaces in their place.
                amendStr = tempStr.substring(1, tempStr.length()-1).replace("\\t", "  ");	// 截掉首尾字符，并把"\t"替换为空格
            }
            holder.titleTv.setText(amendStr);

            return convertView;
        }

        /**
         * Stored on each row view's tag, so getView skips findViewById when a row is recycled.
         */
        private class ViewHolder {
            public RelativeLayout rightLayout;		// 右边布局
            public TextView titleTv;				// 轨迹内容
            public ImageView pointImg;				// 圆点图标
        }
    }
}
