/*
 * Lists work reminders fetched page by page from the server and lets the user switch between the
 * pending list (deal 0, method MsgSequeueList) and the handled list (deal 1, OverSequeueList) with
 * the header's right button. onResume schedules a fetch one second later through the handler.
 * getDate1 then fills untreatedList, which MyAdapter renders, while pagebefore, netError, noDate
 * and pagesuccess swap between the loading, retry, empty and list layouts. Pull-to-refresh,
 * load-more, reload and the list toggle all reuse getDate1 through the shared page, isEnd, flag
 * and deal fields. When the activity is opened with the workremind action, going back reopens
 * MainTabActivity before this screen closes.
 */
package com.telvivel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.zxbxlist.XListView;
import com.solvivo.home.R;
import com.telvivel.entity.WorkRemindInfo;
import com.telvivel.manager.ChatNotificationDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class WorkRemindActivity extends ZXBBaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * Recreated in each onResume and set on xList; it reads untreatedList directly.
     */
    private MyAdapter adapter;
    @ViewInject(id = R.id.clickReloadLayer)
    private LinearLayout clickReloadLayer;
    /**
     * 缺省页面无数据
     */
    @ViewInject(id = R.id.rl_none)
    private RelativeLayout rl_none;
    @ViewInject(id = R.id.rl_false)
    private RelativeLayout rl_false;
    @ViewInject(id = R.id.progress)
    private ProgressBar progress;
    @ViewInject(id = R.id.xList)
    private XListView xList;
    /**
     * Rows of every page loaded so far for the current list; cleared when page 1 comes back and
     * appended to for later pages.
     */
    private ArrayList<WorkRemindInfo.MsgSequeueList> untreatedList = new ArrayList<WorkRemindInfo.MsgSequeueList>();
    /**
     * 1-based page number sent as "Page"; reset to 1 by resume, refresh, reload and the list
     * toggle, and raised only by onLoadMore.
     */
    private int page = 1;
    private int pagesize = 20;
    /**
     * Set true while the server's count exceeds the rows held, which is what lets onLoadMore ask
     * for another page.
     */
    private boolean isEnd = false;
    /**
     * Row most recently bound by getView.
     */
    private WorkRemindInfo.MsgSequeueList bean;
    /**
     * Detail-screen intent kept between item clicks; the click listener decides when it is built.
     */
    private Intent intent;
    /**
     * True when the activity was started or re-delivered with the workremind action; goBack reads
     * and clears it.
     */
    private boolean isFromNotifc;
    /**
     * While true, fetches first show the full-page loading layout; cleared after a successful
     * non-empty page so later refreshes keep the list on screen.
     */
    private boolean flag = true;
    /**
     * Which list is shown: 0 for pending, 1 for handled; flipped by the header's right button.
     */
    private int deal = 0;


    /**
     * Handles a new intent delivered to a running instance and repeats onCreate's notification
     * bookkeeping, so a fresh notification tap also makes goBack reopen the main tab.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("com.solvivo.intent.workremind".equals(intent.getAction())) {
            isFromNotifc = true;
        }
        // Updates the stored zxb_workAlert notification entry for the logged-in passport with 1,
        // the same call onCreate makes.
        ChatNotificationDbData cndd = new ChatNotificationDbData(this);
        cndd.update(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert, mApp.getUserInfo().PassportID,
                1);
        setListener();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the translucent flag is cleared and bar-background drawing is
        // enabled, so the fixed opaque color set next is painted behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff0875e7);
        }
        setView(R.layout.hc_work_remind);
        setTitle("工作提醒");
        setLeft1("返回");
        // The right header text names the list the button switches to: 已处理 while pending rows are
        // shown.
        setRight1("已处理");
        if ("com.solvivo.intent.workremind".equals(getIntent().getAction())) {
            isFromNotifc = true;
        }
        ChatNotificationDbData cndd = new ChatNotificationDbData(this);
        cndd.update(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert, mApp.getUserInfo().PassportID,
                1);
        setListener();
    }

    /**
     * The list load is not started here directly; the delayed message below triggers it.
     */
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, LoginNewActivity.class);
        // Without auto-login the login screen is opened and this activity is finished.
        if (!mApp.getSettingManager().isAutoLogin()) {
            startActivity(intent);
            finish();
        }

        // The loading layout is shown only while flag is still true, so returning after data was
        // shown does not blank the list.
        if (flag)
            pagebefore();
        page = 1;
        // Fetches page 1 of the current list one second later through the handler; page is reset
        // first so the reply replaces the rows instead of appending.
        handler.sendEmptyMessageDelayed(1, 1000);
        adapter = new MyAdapter();
        xList.setAdapter(adapter);
    }

    /**
     * Main-thread handler whose only handled message, what 1, loads the current list.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                getDate1(deal);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Requests one page of the list selected by deal, using page and pagesize; the callback
     * captures deal so a late reply can be matched against the list now on screen.
     */
    private void getDate1(final int deal) {
        HashMap<String, String> map_par = new HashMap<String, String>();
        map_par.put("Page", String.valueOf(page));
        map_par.put("pageSize", String.valueOf(pagesize));
        String method;
        Map<String, String> map = new HashMap<String, String>();
        map.put("messagename", "GetHandler");
        map.put("parameter", StringUtils.getJsonStr(map_par));

        // deal 0 asks for pending reminders with MsgSequeueList, and any other value asks for
        // handled ones with OverSequeueList.
        if(deal==0){
            method="MsgSequeueList";
        }else{
            method="OverSequeueList";
        }

        // Sends version v3.7, the method name and the paging parameters; the reply arrives in the
        // callback below.
        mHttpApi.get(paramFactory("v3.7", method, map_par),
                new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A transport failure switches to the retry layout.
                        netError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the loading layout at request start only for first, reloaded or
                        // toggled loads.
                        if (flag)
                            pagebefore();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Drops the reply if the user switched lists after this request was sent,
                        // so pending and handled rows never mix.
                        if (deal != WorkRemindActivity.this.deal)
                            return;
                        if (!StringUtils.isNullOrEmpty(t)) {
                            try {
                                WorkRemindInfo beaninfo = JsonUtils.getJson(t, WorkRemindInfo.class);
                                // issuccess must be the string "1". Any other value, an empty
                                // body, a non-numeric count or a missing list for the chosen deal
                                // all end in netError, the last two through the catch block.
                                if ("1".equals(beaninfo.issuccess)) {
                                    // count is the server's total for the whole list, not the size
                                    // of this page.
                                    int count = Integer.parseInt(beaninfo.count);
                                    if (count > 0) {
                                        List<WorkRemindInfo.MsgSequeueList> list;
                                        if(deal==0){
                                            list=beaninfo.msgsequeuelists;
                                        }else{
                                            list=beaninfo.OverSequeueLists;
                                        }

                                        // Page 1 replaces the held rows; later pages append to
                                        // them.
                                        if (page == 1) {
                                            untreatedList.clear();
                                        }
                                        untreatedList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        pagesuccess();
                                        onLoad();
                                        // Example with pagesize 20 and count 45: after page 1
                                        // there are 20 rows and isEnd is true, page 2 brings 40
                                        // and it stays true, page 3 brings 45, 45 > 45 fails, and
                                        // load-more then only shows the no-more-data toast.
                                        if (count > untreatedList.size())
                                            isEnd = true;
                                        else
                                            isEnd = false;
                                        // After the first non-empty page, later fetches keep the
                                        // list visible instead of showing the loading layout.
                                        flag = false;
                                    } else {
                                        // A total of zero shows the empty layout.
                                        isEnd = false;
                                        noDate();
                                    }
                                } else
                                    netError();
                            } catch (Exception e) {
                                netError();
                            }
                        } else
                            netError();
                    }
                }, true);
    }

    /**
     * Wires pull-to-refresh, load-more, the reload area, both header buttons and item taps; called
     * from onCreate and again from onNewIntent.
     */
    private void setListener() {
        xList.setXListViewListener(this);
        xList.setPullRefreshEnable(true);
        xList.setPullLoadEnable(true);
        xList.setPullLoadEnable(true);
        clickReloadLayer.setOnClickListener(this);
        baseLayout.ll_header_right.setOnClickListener(this);
        xList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position is reduced by one before it indexes untreatedList.
                WorkRemindInfo.MsgSequeueList jump_bean = untreatedList.get(position - 1);
                // The intent is only created for WarnType "1"; for any other type the intent from
                // an earlier click is reused, and with none yet the tap is ignored.
                if("1".equals(jump_bean.WarnType)){
                    intent=new Intent(WorkRemindActivity.this,WorkRemindDetailsActivity.class);
                }
                if (intent == null)
                    return;
                // The row's SourceId is passed under the key sourceid, which the detail screen
                // reads.
                intent.putExtra("sourceid", jump_bean.SourceId);
                startActivity(intent);
            }
        });
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so a notification launch reopens the main tab before
        // this screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 跳转
    private void goBack() {
        if (isFromNotifc) {
            // The flag is cleared first, so this reopening happens once per notification launch.
            isFromNotifc = false;
            Intent openintent = new Intent(this, MainTabActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainTabActivity to the front
            // instead of stacking another, and NEW_TASK lets it start from this context.
            openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openintent);
        }
        finish();
    }


    @Override
    public void onRefresh() {
        // Pull-down reloads page 1 of the current list; once flag is false the list stays visible
        // during the request.
        page = 1;
        getDate1(deal);
    }

    @Override
    public void onLoadMore() {
        // Another page is fetched only while isEnd says the server holds more rows than are
        // listed. Otherwise the pull indicator is stopped and a no-more-data toast is shown.
        if (isEnd) {
            flag = false;
            page++;
            getDate1(deal);
        } else {
            onLoad();
            Utils.toast(this, "暂无更多数据");
        }
    }

    /**
     * Retry from the error layout: flag is set again so the loading layout shows, and page 1 is
     * fetched.
     */
    protected void onPageReload() {
        flag = true;
        page = 1;
        getDate1(deal);
    }

    /**
     * Ends both pull animations of xList.
     */
    private void onLoad() {
        xList.stopRefresh();
        xList.stopLoadMore();
    }

    /**
     * Loading layout: the rl_false container shows only the progress bar.
     */
    protected void pagebefore() {
        xList.setVisibility(View.GONE);
        rl_false.setVisibility(View.VISIBLE);
        clickReloadLayer.setVisibility(View.GONE);
        rl_none.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Error layout: the same rl_false container shows the tap-to-reload area instead of the
     * progress bar.
     */
    protected void netError() {
        xList.setVisibility(View.GONE);
        rl_false.setVisibility(View.VISIBLE);
        clickReloadLayer.setVisibility(View.VISIBLE);
        rl_none.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Empty layout: only rl_none is shown.
     */
    protected void noDate() {
        xList.setVisibility(View.GONE);
        rl_false.setVisibility(View.GONE);
        rl_none.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        clickReloadLayer.setVisibility(View.GONE);
    }

    /**
     * Content layout: only the list is shown.
     */
    protected void pagesuccess() {
        xList.setVisibility(View.VISIBLE);
        rl_false.setVisibility(View.GONE);
        rl_none.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        clickReloadLayer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_header_right:
                // Flips between the two lists; page 1 and flag true make the next fetch show the
                // loading layout and replace the rows.
                deal=deal==0?1:0;
                flag=true;
                page=1;
                // The label again names the other list.
                if (deal==0)
                    setRight1("已处理");
                else
                    setRight1("未处理");

                getDate1(deal);
                break;
            case R.id.clickReloadLayer:
                onPageReload();
                break;
            default:
                break;
        }
    }

    /**
     * Binds untreatedList rows to work_remind_item views; a row's position doubles as its item ID.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(WorkRemindActivity.this);
        }

        @Override
        public int getCount() {
            return untreatedList.size();
        }

        @Override
        public Object getItem(int position) {
            return untreatedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout once and cache their child views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.work_remind_item, null);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_gongdi_name = (TextView) convertView.findViewById(R.id.tv_gongdi_name);
                holder.tv_jiedian_name = (TextView) convertView.findViewById(R.id.tv_jiedian_name);
                holder.tv_add_action = (TextView) convertView.findViewById(R.id.tv_add_action);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (untreatedList != null) {
                bean = untreatedList.get(position);
                // WarnType 1 and 2 each get their own icon and label; any other type leaves what a
                // recycled row showed before.
                if("1".equals(bean.WarnType)){
                    holder.iv_img.setImageResource(R.drawable.work_daiban);
                    holder.tv_remind.setText("待办提醒");
                }else if("2".equals(bean.WarnType)){
                    holder.iv_img.setImageResource(R.drawable.work_genjin);
                    holder.tv_remind.setText("跟进提醒");
                }
                holder.tv_time.setText(StringUtils.getStringForDate(bean.PlanSendTime));
                holder.tv_gongdi_name.setText(bean.ConstructionName);
                holder.tv_jiedian_name.setText(bean.StateName);
                // On the handled list the action text follows WorkStatus: 1 gives 已完成 and 0 gives
                // 已取消, while other values keep the recycled text. The pending list shows 添加操作 on
                // every row.
                if(deal==1){
                    if ("1".equals(bean.WorkStatus)) {
                        holder.tv_add_action.setText("已完成");
                    } else if ("0".equals(bean.WorkStatus)) {
                        holder.tv_add_action.setText("已取消");
                    }
                }else{
                    holder.tv_add_action.setText("添加操作");
                }
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_img;
            private TextView tv_remind;
            private TextView tv_time;
            private TextView tv_gongdi_name;
            private TextView tv_jiedian_name;
            private TextView tv_add_action;
        }
    }
}
