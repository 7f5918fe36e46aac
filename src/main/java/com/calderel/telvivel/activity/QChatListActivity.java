/*
 * Shows the user's group chats from the local database as an alphabetised list with a letter
 * sidebar for jumping, and falls back to server-recommended groups that can be opened or joined
 * when there are none. Each resume, and each sync broadcast, runs LocalTask off the UI thread; its
 * result goes to showLocalData, which either binds the list or starts RecommendTask, whose result
 * goes to showRecommendData. Joining sends a socket message tagged with a fresh UUID.
 * joingroupStart and joingroupEnd turn a reply into messages for UIHandler, which closes the
 * dialog, shows a toast and reloads. State shared across these steps is data, recommendGroups,
 * joinPositon and mProcessDialog.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.QChatListAdapter;
import com.calderel.telvivel.adapter.SearchGroupAdapter;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.RecommendGroups;
import com.calderel.telvivel.entity.SearchGroupInfo;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchSingleGroupManager;
import com.calderel.telvivel.service.SynchImService;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_FriendList_SideBar_V2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 我的群聊列表
 * <br>
 * 无群显示推荐
 */
@SuppressWarnings("all")
public class QChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lv_list;
    private TextView tv_nodata, tv_recommend;
    private RelativeLayout ll_data;
    private TextView tv_header_right;
    private View ll_header_right;
    private QChatListAdapter adapter;
    private MM_FriendList_SideBar_V2 temporary_sideBar;
    /**
     * Backs QChatListAdapter and is sent whole to the search screen; LocalTask clears and refills
     * this same instance rather than replacing it.
     */
    private ArrayList<ImChatGroup> data = new ArrayList<ImChatGroup>();
    private Dialog mProcessDialog;
    /**
     * Index into recommendGroups of the group being joined; set by doJoinGroup and reset to -1 on
     * failure, which makes joingroupStart ignore later replies until a new join starts.
     */
    private int joinPositon;

    /**
     * Message codes for UIHandler; both are posted from joingroupStart or joingroupEnd.
     */
    private static final int HANDLER_JOINGROUPFAILED = 0;
    private static final int HANDLER_JOINGROUPSUCCEED = 1;
    private UIHandler handler;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    BroadcastReceiver synchUsersBroadCast;

    /**
     * Filled by RecommendTask; positions reported by SearchGroupAdapter clicks and joinPositon
     * index into this list.
     */
    ArrayList<SearchGroupInfo> recommendGroups = new ArrayList<SearchGroupInfo>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(synchUsersBroadCast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_qun_chat_list);
        setLeft("");
        setRight1("");
        setTitle("群聊列表");
        registerBroadCastReceiver();
        initView();
        addListener();
    }

    private void registerBroadCastReceiver() {
        synchUsersBroadCast = new SynchUsersBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solvivo.agent.activity.synchusers");
        registerReceiver(synchUsersBroadCast, intentFilter);

    }

    public class SynchUsersBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true lets an empty result leave the screen as it is instead of switching to
            // recommendations and starting a network request.
            new LocalTask(QChatListActivity.this, true).execute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure the sync service is running before reading the local groups it maintains.
        if (!TelviVelUtils.isServiceRunning(mContext, SynchImService.class.getName())) {
            startService(new Intent(this, SynchImService.class));
        }
        // Reloads on every return to the screen, so groups joined from chat or other screens
        // appear.
        new LocalTask(this, false).execute();
    }

    private void initView() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        ll_data = (RelativeLayout) findViewById(R.id.ll_data);

        ll_header_right = findViewById(R.id.ll_header_right);
        ll_header_right.setVisibility(View.VISIBLE);
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_header_right.setVisibility(View.VISIBLE);
        TextView tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        temporary_sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.temporary_sideBar);
        temporary_sideBar.setTextView(tv_list_mid_letter);
        Drawable tv_header_right_add = getResources().getDrawable(R.drawable.telvivel_add_tab);
        // setCompoundDrawables draws a drawable using its own bounds, so they must be set first or
        // the icon would not show at its size.
        tv_header_right_add.setBounds(0, 0, tv_header_right_add.getMinimumWidth(), tv_header_right_add.getMinimumHeight());
        tv_header_right.setPadding(0, 10, 22, 10);
        tv_header_right.setCompoundDrawables(null, null, tv_header_right_add, null);

        // Created on the main thread during onCreate, so its messages are handled on the UI thread
        // even when posted from another thread.
        handler = new UIHandler(this);
    }

    private void addListener() {
        // A tap on the search bar (not focusable, in its layout) opens the search over the groups listed.
        findViewById(R.id.et_keyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QChatListActivity.this, QSearchResultActivity.class).putExtra("data", data));
            }
        });
        ll_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QChatListActivity.this, ChatGroupMemberAddActivity.class);
                startActivity(intent);
            }
        });
        temporary_sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // adapter stays null until the first non-empty local load, and recommendation mode
                // does not replace it.
                if (null != adapter) {
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    // -1 means no group falls under the touched letter, so the list is left where
                    // it is.
                    if (position != -1) {
                        lv_list.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Holds the activity only weakly so a running query does not keep a destroyed activity alive;
     * if it is gone, the task returns null and does nothing.
     */
    private static class LocalTask extends AsyncTask<Void, Void, List<ImChatGroup>> {
        WeakReference<QChatListActivity> reference;
        Boolean fromBroadcast;

        LocalTask(QChatListActivity activity, Boolean fromBroadcast) {
            reference = new WeakReference<>(activity);
            this.fromBroadcast = fromBroadcast;
        }

        @Override
        protected List<ImChatGroup> doInBackground(Void... params) {
            QChatListActivity activity = reference.get();
            List<ImChatGroup> lists = null;
            if (activity != null) {
                lists = new ArrayList<>();
                // 取出群聊列表数据
                List<ImChatGroup> queryList = new ImDbManager(activity).getListChatGroup();
                if (queryList != null) {
                    for (ImChatGroup item : queryList) {
                        // Keeps only rows with a non-empty server id that is not the literal
                        // "%20"; other rows never reach the list.
                        if (!TelviVelStringUtils.isNullOrEmpty(item.serverid) && !item.serverid.equals("%20")) {
                            lists.add(item);
                        }
                    }
                }
            }
            return lists;
        }

        @Override
        protected void onPostExecute(List<ImChatGroup> imChatGroups) {
            super.onPostExecute(imChatGroups);
            QChatListActivity activity = reference.get();
            if (activity != null) {
                activity.data.clear();
                if (imChatGroups != null) {
                    activity.data.addAll(imChatGroups);
                }
                // A broadcast-triggered empty result stops here, after data has been cleared,
                // without refreshing views.
                if (fromBroadcast && imChatGroups.size() == 0) {
                    return;
                }
                activity.showLocalData();
            }
        }
    }

    //无群聊列表  显示推荐列表
    private void showLocalData() {
        // Reset on each load; only showRecommendData makes the recommendation header visible
        // again.
        tv_recommend.setVisibility(View.GONE);
        if (data.size() == 0) {
            ll_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            // The network request for recommendations is made only when there are no local groups.
            new RecommendTask(this).execute();
        } else {
            ll_data.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
            temporary_sideBar.setVisibility(View.VISIBLE);
            // The letters returned here are handed to the adapter with data and back
            // getPositionForSection for the sidebar.
            List<Character> pinyin_list = TelviVelUtils.sortGroupChatItem(data);
            adapter = new QChatListAdapter(this, data, pinyin_list);
            lv_list.setAdapter(adapter);
            // Re-attached on each load because showRecommendData removes the listener when it
            // swaps in the recommendation adapter.
            lv_list.setOnItemClickListener(this);
        }
    }

    private static class RecommendTask extends AsyncTask<Void, Void, ArrayList<SearchGroupInfo>> {
        WeakReference<QChatListActivity> reference;

        RecommendTask(QChatListActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<SearchGroupInfo> doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("command", "recommendGroup");
            map.put("city", ChatInit.getUserInfo().cityname);
            map.put("userType", ChatManager.getInstance().getChatConfigs().getImUserType());
            map.put("imusername", ChatInit.getImusername());
            RecommendGroups result = ChatHttpApi.recommendGroups(ChatManager.getInstance().getChatInterFaces().getRecommendGroupsParam(map));
            // Only ret_code "1" counts as success; any other reply or a null result yields null,
            // which leaves recommendGroups empty so showRecommendData changes nothing and the
            // no-data text stays.
            return result != null && "1".equals(result.ret_code) ? result.data : null;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchGroupInfo> groupInfos) {
            super.onPostExecute(groupInfos);
            QChatListActivity activity = reference.get();
            if (activity != null) {
                activity.recommendGroups.clear();
                if (groupInfos != null) {
                    activity.recommendGroups.addAll(groupInfos);
                }
                activity.showRecommendData();
            }
        }
    }

    private void showRecommendData() {
        // With no recommendations the view set up by showLocalData is kept as it is.
        if (recommendGroups.size() > 0) {
            // 当有推荐群聊时,列表项不可点击
            lv_list.setOnItemClickListener(null);
            tv_recommend.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.VISIBLE);
            // The sidebar is hidden because recommended groups have no letter sections; tv_nodata
            // stays visible above the recommendations.
            temporary_sideBar.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            SearchGroupAdapter recommendAdapter = new SearchGroupAdapter(this, recommendGroups, new SearchGroupAdapter.SearchGroupItemButtonListener() {
                @Override
                public void onClicked(View view, int position) {
                    // isjoin "1" means the user is already a member, so the chat opens directly
                    // instead of sending a join request.
                    if ("1".equals(recommendGroups.get(position).isjoin)) {
                        startChat(recommendGroups.get(position));
                    } else {
                        //未加入该群聊
                        doJoinGroup(position);
                    }
                }
            });
            lv_list.setAdapter(recommendAdapter);
        }
    }

    /**
     * Starts a join for recommendGroups[position] over the socket; the outcome arrives later
     * through joingroupStart or joingroupEnd, while the progress dialog stays up.
     */
    private void doJoinGroup(int position) {
        showDialog("正在加入群聊");
        joinPositon = position;
        // A new key per request; it is registered with the bus together with the "joingroup"
        // command just before sending.
        String messagekey = UUID.randomUUID().toString();
        HashMap<String, String> sendMap = new HashMap<String, String>();
        sendMap.put("command", "joingroup");
        sendMap.put("form", ChatInit.getImusername());
        sendMap.put("sendto", "");
        sendMap.put("clienttype", "phone");
        sendMap.put("type", ChatInit.getUserType());
        // The target group id travels in the generic "message" field.
        sendMap.put("message", recommendGroups.get(position).groupid);
        sendMap.put("agentname", ChatInit.getNickname());
        sendMap.put("messagekey", messagekey);
        ChatManager.getInstance().geteBus().register(mContext, "joingroup", messagekey);
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(sendMap), "joingroup");
    }

    /**
     * Turns join outcomes into UI work on the main thread, holding the activity weakly so a late
     * reply after destruction does nothing.
     */
    private static class UIHandler extends Handler {
        WeakReference<QChatListActivity> reference;

        UIHandler(QChatListActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QChatListActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_JOINGROUPFAILED:
                        activity.cancelDialog();
                        activity.toast("加入失败");
                        activity.joinPositon = -1;
                        break;
                    case HANDLER_JOINGROUPSUCCEED:
                        activity.cancelDialog();
                        activity.toast("加入成功");
                        // Reloads local groups; the joined group was already saved, so the normal
                        // list replaces the recommendations.
                        new LocalTask(activity, false).execute();
                        break;
                }
            }

        }
    }

    /**
     * Parses a join reply and reports the result through handler. Only command "joingroup_ret" is
     * acted on; other commands are ignored without a message. Its message is "groupid,status": for
     * example "g42,5" while joining group g42 splits into ["g42","5"], matches the pending group
     * and counts as joined, while "g42,2" or a different id counts as failed. Any exception while
     * parsing also reports failure.
     */
    public void joingroupStart(String content) {
        if (joinPositon >= 0) {
            try {
                TelviVel result = new TelviVel(content);
                if (null != result.command && !TelviVelStringUtils.isNullOrEmpty(result.command) &&
                        "joingroup_ret".equals(result.command)) {
                    // groupid,状态  1或5:加入成功
                    String message = result.message;
                    String[] msgs = message.split(",");
                    if (msgs.length >= 2 && msgs[0].equals(recommendGroups.get(joinPositon).groupid) && ("1".equals(msgs[1]) || "5".equals(msgs[1]))) {
                        //保存到数据库
                        insertGroup(recommendGroups.get(joinPositon));
                        startChat(recommendGroups.get(joinPositon));
                        // Posted after startChat, so the success toast and list reload follow the
                        // chat launch.
                        handler.sendEmptyMessage(HANDLER_JOINGROUPSUCCEED);
                    } else {
                        handler.sendEmptyMessage(HANDLER_JOINGROUPFAILED);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(HANDLER_JOINGROUPFAILED);
            }
        }
    }

    /**
     * Every call reports failure, whatever content holds.
     */
    public void joingroupEnd(String content) {
        handler.sendEmptyMessage(HANDLER_JOINGROUPFAILED);
    }

    /**
     * Opens ChatActivity for a group; if the group is not in the local database yet, it is saved
     * and its details are synced first, and the chat opens only when that sync succeeds.
     */
    private void startChat(final SearchGroupInfo info) {
        //本地无该群时先保存并同步群信息
        ImChatGroup cg = new ImDbManager(mContext).getChatGroupByID(info.groupid);
        if (cg == null) {
            showDialog("正在获取群信息");
            insertGroup(info);
            synchGroupInfo(info.groupid, new SynchSingleGroupManager.SynchListener() {
                @Override
                public void succeed(String groupid) {
                    cancelDialog();
                    // Reuses the intent that launched this activity and only changes its target
                    // class, so its extras are passed on to ChatActivity as well.
                    Intent intent = getIntent();
                    intent.setClass(mContext, ChatActivity.class);
                    intent.putExtra("group_id", info.groupid);
                    intent.putExtra("group_name", info.groupname);
                    startActivity(intent);
                }

                @Override
                public void failed(String groupid) {
                    cancelDialog();
                    toast("获取群信息失败，请稍后重试");
                }
            });
        } else {
            Intent intent = getIntent();
            intent.setClass(mContext, ChatActivity.class);
            intent.putExtra("group_id", info.groupid);
            intent.putExtra("group_name", info.groupname);
            startActivity(intent);
        }
    }

    private void synchGroupInfo(String groupid, SynchSingleGroupManager.SynchListener listener) {
        new SynchSingleGroupManager(mContext, groupid, listener).execute();
    }

    /**
     * Builds a local row from a search result; groupusercount fills both num_member and count, and
     * notifyState always starts as "1".
     */
    private void insertGroup(SearchGroupInfo groupinfo) {
        ImChatGroup group = new ImChatGroup();
        group.serverid = groupinfo.groupid;
        group.notifyState = "1";
        group.name = groupinfo.groupname;
        group.num_member = groupinfo.groupusercount;
        group.grouphost_agentid = groupinfo.groupowner_imusername;
        group.count = groupinfo.groupusercount;
        new ImDbManager(QChatListActivity.this).insertChatGroup(group);
    }

    private void showDialog(String content) {
        // At most one dialog is shown at a time: while one is visible, a new request and its text
        // are ignored, and nothing is shown once the activity is finishing.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!TelviVelStringUtils.isNullOrEmpty(content)) {
                if (!this.isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext, content);
                    mProcessDialog.setCanceledOnTouchOutside(false);
                }
            } else {
                if (!this.isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
                    mProcessDialog.setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    private void cancelDialog() {
        if (mProcessDialog != null) {
            if (mProcessDialog.isShowing()) {
                mProcessDialog.cancel();
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void toast(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelviVelUtils.showToast(mContext, content);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getIntent();
        intent.setClass(mContext, ChatActivity.class);
        // Only the local-group adapter is cast here; in recommendation mode this listener is
        // removed.
        ImChatGroup chatGroup = (ImChatGroup) adapter.getItem(position);
        intent.putExtra("group_id", chatGroup.serverid);
        // startChat puts group_name on this same launch intent, so it is removed to keep an
        // earlier recommended group's name from reaching this chat.
        intent.removeExtra("group_name");
        startActivity(intent);
    }
}
