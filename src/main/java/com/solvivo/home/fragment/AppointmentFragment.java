/*
 * Fetches the signed-in user's customer appointments from the server one page at a time and shows
 * them in a pull-to-refresh list whose rows offer a phone call or an in-app chat. Opening,
 * resuming, pulling down, scrolling to the end or tapping the reload layer all end in
 * loadAppointments, which posts the current page number and page size. MyCallBack then parses the
 * reply, replaces or extends appointmentList and pushes it to the adapter. The fields page and
 * canLoadMore, and the static appointmentList, carry state between these calls and the callback,
 * so each request must finish before the next page is counted on.
 */
package com.solvivo.home.fragment;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.Appointment;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.PreferenceHelper;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 预约
 */
public class AppointmentFragment extends Fragment implements View.OnClickListener,
        XListView.OnXListViewListener {
    RelativeLayout pageLoadingContainer;
    private XListView listView;
    /**
     * Static, so a single list is shared by every instance of this fragment; initList swaps in a
     * new empty list each time a view is created, before the adapter is built on it.
     */
    private static ArrayList<Appointment> appointmentList;
    private AppointmentAdapter adapter;
    LinearLayout reloadLayout, contentLayout;
    ProgressBar progressBar;
    private Chat chat;
    /**
     * Cleared in MyCallBack.onStart and set back to true only after a reply has been parsed
     * without an exception, so onLoadMore asks for no further page while a request is running.
     */
    public static boolean canLoadMore = true;
    /** 当前页数 */
    private int page = 1;
    private int pageSize = 20;
    private boolean isRefreshing = true;
    private ArrayList<Appointment> appointments;
    RelativeLayout tipLayout;
    private TextView tipText;
    private ImageView tipBackground;
    private PreferenceHelper preferences;

    /**
     * The list must exist before the adapter is built, so initList runs before the adapter is
     * created, and findViews runs before initListeners so the views are not null when listeners
     * are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointment, container,
                false);
        preferences = new PreferenceHelper(getActivity().getApplication());
        findViews(view);
        initList();
        initListeners();
        adapter = new AppointmentAdapter(getActivity(), appointmentList);
        listView.setAdapter(adapter);
        Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-客户预约");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1, which clears the list, so items loaded
        // from later pages are dropped.
        page = 1;
        loadAppointments();
    }

    void findViews(View view) {
        listView = (XListView) view.findViewById(R.id.xlv_appointment);
        tipLayout = (RelativeLayout) view.findViewById(R.id.rl_tip);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        tipBackground = (ImageView) view.findViewById(R.id.im_tip_bg);
        pageLoadingContainer = (RelativeLayout) view
                .findViewById(R.id.pageloadingContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        reloadLayout = (LinearLayout) view.findViewById(R.id.clickReloadLayer);
    }

    void initList() {
        appointmentList = new ArrayList<Appointment>();
    }

    void initListeners() {
        reloadLayout.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clickReloadLayer:
            reload();
            showLoadingState();
            break;
        default:
            break;
        }
    }

    /**
     * Builds the request parameters from the current page field, so callers must set page before
     * calling. The user's soufunid is read fresh from the application on each call.
     */
    private void loadAppointments() {
        UserInfo user = AgentApp.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<String, String>();
        map.put("messagename", "ReservationListForDealer");
        map.put("soufunid", user.soufunid);
        map.put("page", String.valueOf(page));
        map.put("pagesize", String.valueOf(pageSize));

        AfinalHttpApi mHttpApi = AfinalHttpApi.getInstance();

        mHttpApi.request(map, new MyCallBack(), true);
    }

    /**
     * Used by the reload layer after a failed first page; it always restarts from page 1.
     */
    protected void reload() {
        isRefreshing = true;
        page = 1;
        loadAppointments();
    }

    private void showLoadingState() {
        try {
            reloadLayout.setVisibility(View.GONE);
            pageLoadingContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        try {
            reloadLayout.setVisibility(View.GONE);
            pageLoadingContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * The callback runs onStart, then either onFailure, which only shows the reload layer, or
     * onSuccess, which passes the body to handleResult.
     */
    class MyCallBack extends AjaxCallBack<String>{
    	@Override
    	public void onFailure(Throwable t, int errorNo, String strMsg) {
    		super.onFailure(t, errorNo, strMsg);
    		showReloadLayer();
    	}
    	@Override
    	public void onStart(){
    		canLoadMore = false;
    		super.onStart();
    	}
    	@Override
    	public void onSuccess(String t) {
   		 handleResult(t);
   	 }
        public void handleResult(String t) {
            // Lets the base AjaxCallBack do its own success handling before this class parses the
            // body.
            super.onSuccess(t);
            if (null != t) {
                hideLoading();
                String res = t;
                try {
                    // The "common" section is parsed as a list and its first element holds the
                    // total count and the server time; if that list is empty, get(0) throws and
                    // control goes to the catch block below.
                    Result mResult = JsonParser2.parseList(res, "common", Result.class).get(0);
                    String mCount = mResult.totalnum;
                    // Stores the server's currenttime under the "solvivo_home" file with the
                    // "appointment" key. This happens on every parsed response, including empty
                    // ones.
                    preferences.put("solvivo_home", "appointment", mResult.currenttime);
                    // Page rows come from the "list" section; a null result is handled by the
                    // branches below.
                    appointments = JsonParser2.parseList(res, "list", Appointment.class);
                    if (null != appointments) {
                        if (!StringUtils.isNullOrEmpty(mCount)) {
                            if (Integer.parseInt(mCount) > 0) {
                                // With totalnum "45" and a page size of 20: page 1 replaces the
                                // list with 20 rows; page 2 finds 20 < 45 and appends, giving 40;
                                // page 3 finds 40 < 45 and appends, giving 45; page 4 finds 45 is
                                // not < 45 and appends nothing.
                                if (page == 1) {
                                    appointmentList.clear();
                                    appointmentList.addAll(appointments);
                                } else if (page > 1) {
                                    if (!StringUtils.isNullOrEmpty(mCount)
                                            && appointmentList.size() < Integer
                                                    .parseInt(mCount)) {
                                        appointmentList.addAll(appointments);
                                    }
                                    adapter.update(appointmentList);
                                }
                            }
                        } else {
                            tipLayout.setVisibility(View.VISIBLE);
                            tipText.setText("暂时没有客户预约");
                        }
                    } else if (page == 1 && Integer.parseInt(mCount) == 0) {
                        tipLayout.setVisibility(View.VISIBLE);
                        int typeID = Integer.parseInt(AgentApp.getInstance()
                                .getUserInfo().is4s_type);
                        LogUtils.log("dbg", "dbg=====" + typeID);
                        if (typeID == 4) {
                            tipText.setText("暂时没有客户预约");
                        } else {
                            tipText.setText("暂时没有预约，您可以刷新案例获得更多展示机会");
                        }
                    } else if (page > 1) {
                        ToastUtils.showToast(getActivity(), "已加载完");
                    }
                    // Runs only when parsing got this far, so a reply that throws leaves both
                    // canLoadMore false and the list's refresh and load-more indicators running.
                    canLoadMore = true;
                    onLoadComplete();
                } catch (Exception e) {
                    tipLayout.setVisibility(View.VISIBLE);
                    tipText.setText("暂时没有客户预约");
                    e.printStackTrace();
                }
            } else {
                // A null body only shows the reload layer on the first page; on later pages the
                // current list stays in place.
                if (page == 1) {
                    showReloadLayer();
                }
            }
            // Always pushes the shared list to the adapter, whichever branch ran above.
            adapter.update(appointmentList);
        }
    }

    
    /**
     * Pull-down refresh restarts from page 1 without showing the full-page loading overlay.
     */
    @Override
    public void onRefresh() {
        page = 1;
        isRefreshing = false;
        loadAppointments();
    }

    
    @Override
    public void onLoadMore() {
    	// Ignored while a request is in flight, so a second scroll to the end during loading does
    	// not skip a page number.
    	if (canLoadMore) {
    		isRefreshing = false;
    		// The page is advanced before the request, so the callback sees the new page number,
    		// greater than 1, and appends instead of replacing.
    		page++;
    		loadAppointments();
    	}
    }
    /**
     * Each overlay helper sets the same three views: showLoading shows the spinner, hideLoading
     * hides the whole overlay, and showReloadLayer shows the tap-to-retry layer without the
     * spinner.
     */
    protected void showLoading() {
        try {
            reloadLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            pageLoadingContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    protected void hideLoading() {
        try {
            reloadLayout.setVisibility(View.GONE);
            pageLoadingContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    protected void showReloadLayer() {
        try {
            pageLoadingContainer.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    // 停止刷新和加载更多
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Binds one appointment to a row and wires its call and chat buttons; values is the list
     * passed in at construction.
     */
    class AppointmentAdapter extends BaseListAdapter2<Appointment> {

        public AppointmentAdapter(Context context, List<Appointment> values) {
            super(context, values);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder holder;
            // Row views are recycled: a new row has its child views looked up once and stored in a
            // ViewHolder tag, and a reused row takes them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.appointment_item, null);
                holder.callChatLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_call_chat);
                holder.callButton = (RadioButton) convertView
                        .findViewById(R.id.rbtn_call);
                holder.chatButton = (RadioButton) convertView
                        .findViewById(R.id.rbtn_chat);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.telText = (TextView) convertView.findViewById(R.id.tv_tel);
                holder.monthText = (TextView) convertView
                        .findViewById(R.id.tv_time_month);
                holder.hourText = (TextView) convertView
                        .findViewById(R.id.tv_time_hour);
                holder.cityText = (TextView) convertView.findViewById(R.id.tv_city);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry leaves the recycled row's old text in place, but its buttons are still
            // rebound to that null entry.
            final Appointment detail = values.get(position);
            if (null != detail) {
                holder.nameText.setText("" + detail.realname);
                holder.telText.setText("" + detail.exttel);
                // The city is drawn in one color when it matches the signed-in user's city, and in
                // another color otherwise; cityname must not be null here.
                if (detail.cityname.equals(AgentApp.getInstance()
                        .getUserInfo().cityname)) {
                    holder.cityText.setTextColor(0xFF218DE2);
                } else {
                    holder.cityText.setTextColor(0xFF888888);
                }
                holder.cityText.setText("" + detail.cityname);
                // Skipped when createtime is empty, which leaves a recycled row's previous date
                // and time in place.
                if (!StringUtils.isNullOrEmpty(detail.createtime)) {
                    holder.monthText.setText(StringUtils.formatMonthDay(detail.createtime)
                            .substring(
                                    0,
                                    StringUtils.formatMonthDay(detail.createtime).length()));
                    // The hour shown is the part after the first space of the formatted date-time,
                    // so that text must contain a space.
                    holder.hourText.setText(StringUtils.formatDateTime(detail.createtime)
                            .split(" ")[1]);
                }
            }
            // Listeners are set again on every bind so that they point at this position's
            // appointment and not at the one a recycled row showed before.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.rbtn_call:
                        Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
                + "-预约列表页", "点击", "打电话");
                        // Dialing happens only when the trimmed phone number is non-empty.
                        String str = detail.exttel.toString().trim();
                        if (!StringUtils.isNullOrEmpty(str)) {
                            IntentUtils2.dial(context, str);
                        }
                        break;
                    }
                }
            });
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.rbtn_chat:
                        Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
                     + "-咨询详情页", "点击", "在线聊天");
                        Intent intent = new Intent(context,
                                ChatActivity.class);
                        UserInfo info = AgentApp.getInstance().getUserInfo();
                        // The chat sender label depends on source: "11" gives a "dl:" prefix, "1"
                        // gives an "l:" prefix, and any other value keeps the bare trimmed
                        // soufunname.
                        String formname = "";
                        if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
                            if ("11".equals(detail.source)) {
                                formname = "dl:" + detail.soufunname.trim();
                            } else if ("1".equals(detail.source)) {
                                formname = "l:" + detail.soufunname.trim();
                            } else {
                                formname = detail.soufunname.trim();
                            }
                        } else {
                            // Used when the appointment has no soufunname.
                            formname = "***";
                        }
                        intent.putExtra("nickname", detail.realname);
                        intent.putExtra("form", formname);
                        // The chat is addressed to the signed-in user's soufunname with an "h:"
                        // prefix.
                        intent.putExtra("sendtowhere", "h:" + info.soufunname);
                        intent.putExtra("onLine", "1");
                        startActivity(intent);
                        break;
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the child views of one row so that a recycled row needs no second lookup.
         */
        public class ViewHolder {
            LinearLayout callChatLayout;
            TextView nameText;
            TextView telText;
            TextView cityText;
            TextView monthText;
            TextView hourText;
            RadioButton chatButton;
            RadioButton callButton;
        }
    }
}
