/*
 * Searches remote users by keyword and lets the signed-in user add one as a friend. Each text
 * change or footer tap goes through requestSearch, which starts a KeyTask that fetches one page of
 * hits off the UI thread. In onPostExecute the task merges that page into friendList, the list
 * shared with the adapter, and switches between the list, empty and error views. The keyword and
 * searchIndex fields are shared state: a task whose keyword no longer matches is ignored, and the
 * page index advances only after a non-empty page. Adding a friend goes through addBuddy, and the
 * result arrives through an Observer registered in onResume and removed in onStop, then reaches
 * the UI thread via the handler or runOnUiThread.
 */
package com.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.PromptDialog;
import com.pelmetro.homecloud.view.PullToRefreshListView;
import com.solvivo.home.R;
import com.telvivel.adapter.AddfListAdapter;
import com.telvivel.manager.ChatInterfacesManager;
import com.calderel.telvivel.comment.ChatInit;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChatAddFriendActivity extends ZXBBaseActivity {
    private EditText et_keyword;
    private ImageView iv_delete;
    private Button tv_cancel;
    private PullToRefreshListView lv_friend;
    private TextView tv_nodata;
    private LinearLayout ll_friend;
    private LinearLayout ll_error;

    private View footmore;
    private TextView tv_more;
    private ProgressBar pb_loading;
    /**
     * Backing list handed to every AddfListAdapter created here, so clearing or filling it and
     * then calling notifyDataSetChanged is how the visible results change.
     */
    private List<ImContact> friendList = new ArrayList<ImContact>();
    private AddfListAdapter fadapter;
    private String keyword;
    /**
     * Keyword passed in the launching Intent; when non-empty it prefills the field and runs a
     * first search.
     */
    private String defaultKeyWord;

    /**
     * Page size sent to the search call and compared with the size of each returned page to decide
     * whether another page may exist.
     */
    private int pagesize = 20;
    /**
     * One-based page number; the request offset is (searchIndex - 1) * pagesize, so page 3 asks
     * for offset 40 with limit 20. Every text change resets it to 1.
     */
    private int searchIndex = 1;
    /**
     * Hit count of the last page, parsed in onPostExecute; it starts at -1 and keeps its previous
     * value if parsing fails.
     */
    public int count = -1;
    private LinearLayout ll_friend_searh;
    /**
     * List scroll state saved in onPause and restored in onResume.
     */
    private Parcelable lv_friend_state;
    /**
     * Contacts already stored locally; the adapter receives them through its constructor or
     * setMyFriends, and a successful add appends the new contact.
     */
    private List<ImContact> listMyFriend;
    public static String TAG = "ChatAddFriendActivity";
    private Dialog dialog;
    private Handler handler;
    private Observer observer;
    /**
     * Contact currently being added; set in addBuddy so the success branch of the handler can
     * append it to listMyFriend.
     */
    private ImContact imContact;
    private PromptDialog promptDialog;
    public ImChatGroupMember member;
    private ImDbManager imDbManager;
    /**
     * Most recently started search task; the footer click checks its status so a page load is not
     * started while one is still running.
     */
    private KeyTask keyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hc_im_chat_add_friend_by_search);
        setLeft1("返回");
        setTitle("添加好友");
        isShouldHideInput(true);
        defaultKeyWord = getIntent().getStringExtra("keyword");
        initView();
        initData();
        registerLister();

        // Created on the UI thread, so messages posted by the observer are handled there. It first
        // dismisses the progress dialog, then maps each what code to a toast or prompt, with 0
        // meaning the add succeeded and the local friend list is extended.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (msg.what == 0) {
                    if (fadapter != null && listMyFriend != null) {
                        // Appending before setMyFriends lets the adapter see the new contact among
                        // existing friends without reloading from the database.
                        listMyFriend.add(imContact);
                        fadapter.setMyFriends(listMyFriend);
                        fadapter.notifyDataSetChanged();
                    }
                    Utils.toast(mContext, "添加成功");
                } else if (2 == msg.what) {
                    Utils.toast(mContext, "添加失败，请稍后再试");
                } else if (3 == msg.what) {
                    showPromptDialog("添加好友人数已经达到300人上限，不能继续添加");
                } else if (5 == msg.what) {
                    Utils.toast(mContext, "您不能重复添加好友");
                } else if (6 == msg.what) {
                    Utils.toast(mContext, "添加失败");
                }
            }
        };

        // Receives add-friend results as a map with command, result and resultMsg entries. Only
        // the addbuddy command is handled, and a missing command just shows resultMsg as a toast.
        observer = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Map<String, String> result = (Map<String, String>) data;
                final String command = result.get("command");
                final String reslutCode = result.get("result");
                final String resultMsg = result.get("resultMsg");
                if (command != null) {
                    if ("addbuddy".equals(command)) {// 添加联系人
                        // Success is detected by comparing the result text with the same literal
                        // that the handler later toasts, and is forwarded to the handler as what
                        // 0.
                        if ("添加成功".equals(reslutCode)) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else if ("添加失败".equals(reslutCode)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!StringUtils.isNullOrEmpty(resultMsg)) {
                                        showPromptDialog(resultMsg);
                                    } else {
                                        Utils.toast(mContext, reslutCode);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.toast(mContext, reslutCode);
                                }
                            });
                        }
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.toast(mContext, resultMsg);
                        }
                    });
                }
            }
        };

    }


    private void showPromptDialog(String content) {
        // Empty content falls back to a default prompt text so the dialog is never blank; the
        // single left button only dismisses it, and the right callback does nothing.
        promptDialog = new PromptDialog(mContext, "", StringUtils.isNullOrEmpty(content) ? "提示" : content, "确定", "", new PromptDialog.ButtonClickListener() {
            @Override
            public void leftClick(String resultdesc) {
                promptDialog.dismiss();
            }

            @Override
            public void rightClick() {
            }
        });
        promptDialog.show();
    }


    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_cancel = (Button) findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(View.GONE);
        lv_friend = (PullToRefreshListView) findViewById(R.id.lv_friend);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
        ll_error = (LinearLayout) findViewById(R.id.my_ll_error);

        // Footer row holding the load-more text and spinner. It is inflated once and then added to
        // or removed from the list as paging state changes, and item clicks compare against this
        // instance.
        footmore = LayoutInflater.from(mContext).inflate(
                R.layout.im_zf_more, null);
        tv_more = (TextView) footmore.findViewById(R.id.tv_more);
        pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
        ll_friend_searh = (LinearLayout) findViewById(R.id.ll_friend_searh);
        ll_friend_searh.setVisibility(View.GONE);
    }

    private void initData() {
        if (imDbManager == null) {
            imDbManager = new ImDbManager(mContext);
        }
        // Reads the local contacts once the database manager exists; onResume reloads them.
        listMyFriend = imDbManager.getListContact();
        if (!StringUtils.isNullOrEmpty(defaultKeyWord)) {
            et_keyword.setText(defaultKeyWord.trim());
            requestSearch(defaultKeyWord.trim());
            ll_friend_searh.setVisibility(View.VISIBLE);
        }
    }

    private void registerLister() {
        et_keyword.addTextChangedListener(new TextListener());
        iv_delete.setOnClickListener(clickListener);
        tv_cancel.setOnClickListener(clickListener);
        ll_error.setOnClickListener(clickListener);
        lv_friend.setOnItemClickListener(listener);
    }

    /**
     * Shared click handler for the clear icon, the cancel button and the error layout; tapping the
     * error layout retries the current keyword, but only when the field is not empty.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_delete:
                    et_keyword.setText("");
                    break;
                case R.id.tv_cancel:
                    et_keyword.setText("");
                    ll_friend_searh.setVisibility(View.GONE);
                    break;
                case R.id.my_ll_error:
                    ll_error.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
                        requestSearch(et_keyword.getText().toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class TextListener implements TextWatcher {
        /**
         * Text before the change, so onTextChanged can skip searching when only surrounding
         * whitespace changed, e.g. "abc" becoming "abc ".
         */
        private String s_before;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            s_before = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit restarts from the first page, so requestSearch clears the old results and
            // installs a new adapter.
            searchIndex = 1;
            if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
                if (!s.toString().trim().equals(s_before.trim())) {
                    requestSearch(s.toString());
                }
                iv_delete.setVisibility(View.VISIBLE);
                ll_friend_searh.setVisibility(View.VISIBLE);
            } else {
                // An empty or blank field resets the screen: a new adapter over the cleared list,
                // the footer removed, and the empty text, clear icon and cancel button hidden.
                ll_friend_searh.setVisibility(View.GONE);
                fadapter = new AddfListAdapter(ChatAddFriendActivity.this, friendList);
                friendList.clear();
                lv_friend.setAdapter(fadapter);// 加载adapter

                if (lv_friend.getFooterViewsCount() > 0) { // remove掉footview
                    lv_friend.removeFooterView(footmore);
                }
                lv_friend.invalidate();
                fadapter.notifyDataSetChanged();
                tv_nodata.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Prepares the list for a search and starts a KeyTask for key. On page 1 the results are
     * cleared and a fresh adapter is installed; on later pages the existing list is kept so the
     * new page is appended.
     */
    private void requestSearch(String key) {
        UtilsLog.e(TAG, "requestSearch.searchIndex:" + searchIndex);
        if (1 == searchIndex) {
            friendList.clear();
            UtilsLog.e(TAG, "requestSearch.searchList.clear1");
            fadapter = new AddfListAdapter(this, friendList, listMyFriend);
            lv_friend.setAdapter(fadapter);
        }
        // A different keyword would otherwise mix two result sets, so the list is cleared again
        // before the task runs.
        if (!key.equals(keyword)) {
            friendList.clear();
            UtilsLog.e(TAG, "requestSearch.searchList.clear2.keyword:" + keyword + " s:" + key);
            fadapter.notifyDataSetChanged();
        }
        // keyword is updated before the task is built, so results from older tasks whose
        // searchKeyword no longer equals it are dropped in onPostExecute.
        this.keyword = key;
        keyTask = new KeyTask(keyword);
        keyTask.execute();
    }

    private class KeyTask extends AsyncTask<Void, Void, QueryResult<ImContact>> {
        /**
         * Keyword captured when the task is created; compared with the activity's keyword when the
         * result arrives.
         */
        private String searchKeyword = "";

        public KeyTask(String keyword) {
            searchKeyword = keyword;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
            // A cancelled first-page search shows the error layout; later pages keep whatever is
            // already listed.
            if (1 == searchIndex) {
                ll_error.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
                ll_friend.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer shows the loading state while the request runs; it is added only when
            // absent so it never appears twice.
            if (lv_friend.getFooterViewsCount() < 1) {
                lv_friend.addFooterView(footmore);
            }
            pb_loading.setVisibility(View.VISIBLE);
            tv_more.setText("正在加载...");
        }

        @Override
        protected QueryResult<ImContact> doInBackground(Void... params) {
            try {
                // Returns null when there is no network or the call throws; onPostExecute treats
                // null as a failed search.
                if (Utils.isNetworkAvailable(mContext)) {


                    // Offset and limit are sent as strings; with searchIndex 2 and pagesize 20
                    // this passes "20" and "20".
                    ChatSearchInfo panelInfo = ChatInterfacesManager.SearchFriend(searchKeyword, "" + ((searchIndex - 1) * pagesize), "" + pagesize);

                    QueryResult queryResult = new QueryResult();
                    // count is the size of this page's hits, not a total, so it never exceeds what
                    // one page returned.
                    queryResult.count = String.valueOf(panelInfo.getHits().size());
                    ArrayList<ImContact> list = new ArrayList<ImContact>();
                    for (int i = 0; i < panelInfo.getHits().size(); i++) {
                        com.calderel.telvivel.entity.ImContact imContact = new com.calderel.telvivel.entity.ImContact();
                        ChatSearchInfo.ChatSearchInfoUser chatSearchInfoUser = panelInfo.getHits().get(i);
                        imContact.username = chatSearchInfoUser.username;
                        imContact.nickname = chatSearchInfoUser.nickname;
                        imContact.imusername = chatSearchInfoUser.imusername;
                        imContact.usertype = chatSearchInfoUser.usertype;
                        // managername is filled with the username; the item click compares it with
                        // the signed-in user to block adding oneself.
                        imContact.managername = chatSearchInfoUser.username;
                        imContact.photourl = chatSearchInfoUser.logourl;
                        list.add(imContact);
                    }
                    queryResult.setList(list);
                    return queryResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryResult<ImContact> queryResult) {
            super.onPostExecute(queryResult);
            if (isCancelled()) {
                if (1 == searchIndex) {
                    ll_error.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    ll_friend.setVisibility(View.GONE);
                }
            } else {
                // Results are applied only if the keyword has not changed since this task started,
                // e.g. a slow task for "ab" is ignored once the user has typed "abc".
                if (searchKeyword.equals(keyword)) {
                    if (queryResult != null) {
                        try {
                            // Parse failures are swallowed, leaving count at its previous value.
                            count = Integer.valueOf(queryResult.count);
                        } catch (Exception e) {

                        }
                        if (1 == searchIndex && friendList != null) {
                            friendList.clear();
                            UtilsLog.e(TAG, "onPostExecute.searchList.clear");
                        }

                        // A short page means no more results, so the footer is removed. A full
                        // page keeps or adds the footer with the tap-to-load text only while count
                        // is at least 20; with pagesize 20, a page of 20 hits keeps the footer and
                        // a page of 7 removes it.
                        if (queryResult.getList().size() < pagesize) {
                            lv_friend.removeFooterView(footmore);
                        } else {
                            if (lv_friend.getFooterViewsCount() < 1 && count >= 20) {
                                lv_friend.addFooterView(footmore);
                            } else if (count < 20) {
                                lv_friend.removeFooterView(footmore);
                            }
                            tv_more.setText("点击加载");
                            pb_loading.setVisibility(View.GONE);
                        }
                        friendList.addAll(queryResult.getList());
                        // If the field was emptied while the request was in flight, the fetched
                        // rows are discarded and the footer removed, so a late reply does not
                        // refill a cleared screen.
                        if ("".equals(et_keyword.getText().toString().trim())) {
                            friendList.clear();
                            UtilsLog.e(TAG, "网络延迟.searchList.clear");
                            if (lv_friend.getFooterViewsCount() > 0) {
                                lv_friend.removeFooterView(footmore);
                            }
                        }
                        // No hits at all shows the "no result" text instead of the list.
                        if (count == 0 && friendList.isEmpty()) {
                            tv_nodata.setText("无结果");
                            ll_error.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            ll_friend.setVisibility(View.GONE);
                        } else {
                            ll_error.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.GONE);
                            ll_friend.setVisibility(View.VISIBLE);
                        }
                        fadapter.notifyDataSetChanged();
                        lv_friend.onRefreshComplete();
                        // The page index advances only after a non-empty page, so a retry or
                        // footer tap after an empty page asks for the same offset again.
                        if (queryResult.getList().size() > 0) {
                            searchIndex++;
                        }
                    } else {
                        // A null result after the network dropped changes the empty text. The
                        // error layout is shown only when nothing is listed; otherwise the earlier
                        // pages stay visible.
                        if (!Utils.isNetworkAvailable(mContext)) {
                            tv_nodata.setText("请连接网络后查询");
                        }
                        UtilsLog.e(TAG, "lv_friend.getCount()" + lv_friend.getCount());
                        if (friendList.size() == 0) {
                            ll_error.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            ll_friend.setVisibility(View.GONE);
                        } else {
                            ll_error.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.GONE);
                            ll_friend.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles taps on both the footer and result rows.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Tapping the footer loads the next page with the same keyword, using the
            // searchIndex that the last successful page advanced.
            if (footmore.equals(view)) {
                // Ignores the tap while the previous search task has not finished, avoiding two
                // requests for the same page.
                if (keyTask != null && keyTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                pb_loading.setVisibility(View.VISIBLE);
                tv_more.setText("正在加载更多...");
                // Same keyword and searchIndex above 1, so requestSearch keeps the list and the
                // new page is appended.
                requestSearch(keyword);
            } else {
                if (!Utils.isNetworkAvailable(mContext)) {
                    Utils.toast(mContext, "网络链接失败，请联网后查看经纪人详情");
                } else {
                    // List positions run one ahead of friendList indices, so position 1 maps to
                    // friendList.get(0). Tapping one's own entry shows a toast instead of opening
                    // the details.
                    if (ChatInit.getImusername().equals(friendList.get(position - 1).managername)) {
                        Utils.toast(mContext, getResources().getString(R.string.telvivel_add_self));
                        return;
                    }
                    // Opens the detail screen with the chosen contact and a fromActivity tag
                    // naming the caller.
                    Intent intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
                    com.calderel.telvivel.entity.ImContact imContact = friendList.get(position - 1);

                    intent.putExtra("agentName", imContact.imusername);
                    intent.putExtra("onLine", imContact.online);
                    intent.putExtra("imContact", imContact);
                    intent.putExtra("fromActivity", "ChatAddFriendBySearchActivity");
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onStop, so add results are received only while the screen
        // is started.
        ChatManager.getInstance().getChatSendCallBackManager().addObserver(observer);
        // Reloads local contacts so friends added elsewhere are marked; when both an adapter and a
        // saved scroll state exist, the list is rebound and its position restored.
        listMyFriend = imDbManager.getListContact();

        if (fadapter != null && lv_friend_state != null) {
            lv_friend.setAdapter(fadapter);
            fadapter.setMyFriends(listMyFriend);
            fadapter.notifyDataSetChanged();
            lv_friend.onRestoreInstanceState(lv_friend_state);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Saving the state may throw a RuntimeException, which is ignored so pausing never
            // fails; the previously saved state then stays in place.
            lv_friend_state=lv_friend.onSaveInstanceState();
        } catch (RuntimeException e){
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field runs TextListener's empty branch, which resets the list and the
        // adapter.
        et_keyword.setText("");
        friendList.clear();
        // With the keyword emptied, a task still running for a non-empty keyword no longer
        // matches, so its results are ignored in onPostExecute.
        keyword = "";
    }

    /**
     * Rejects the add with a toast when there is no connection or the contact is the signed-in
     * user. Otherwise it shows a progress dialog and sends the request, whose result arrives
     * through the observer. Exceptions are printed and swallowed.
     */
    private void addConmact(ImContact imContact) {
        try {
            if (!Utils.isNetConn(this)) {
                Utils.toast(this, "网络连接失败，请检查网络设置后重试");
                return;
            } else if (imContact.imusername.equals(ChatInit.getImusername())) {
                Utils.toast(this, "不能添加自己为好友");
                return;
            }
            // The dialog is created only while the activity is not finishing; the observer and
            // handler dismiss it when a result arrives.
            if (!this.isFinishing()) {
                dialog = Utils.showProcessDialog(this, "正在添加好友...");
            }
            ChatManager.getInstance().getChatSendCallBackManager().addbuddy( null,imContact.imusername, imContact.online, imContact);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a request map from the signed-in user's fields and the member's imusername, which
     * fills both msgContent and sendto. imChatGroupMember must be non-null because its fields are
     * read directly.
     */
    private HashMap<String, String> getMap(String command, String message,
                                           String messagekey, ImChatGroupMember imChatGroupMember) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", command);
        map.put("form", ChatInit.getImusername());
        map.put("clienttype", "phone");
        map.put("type", ChatInit.getUserType());
        map.put("message", message);
        map.put("agentname", ChatInit.getNickname());
        map.put("messagekey", messagekey);
        map.put("msgContent", imChatGroupMember.imusername);
        map.put("sendto", imChatGroupMember.imusername);
        UtilsLog.e("member=========>", imChatGroupMember.toString());
        return map;
    }

    /**
     * Public entry for adding a contact; it stores the contact first so that a later success can
     * append it to listMyFriend, then starts the request.
     */
    public void addBuddy(ImContact imContact) {
        this.imContact = imContact;
        addConmact(imContact);
    }

}
