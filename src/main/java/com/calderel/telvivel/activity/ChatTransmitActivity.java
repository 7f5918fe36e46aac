/*
 * Lets the user pick groups, address-book contacts and recent contacts, then forwards the chat
 * message passed in the intent extra "chat" to each of them. initData fills three collapsible
 * section lists from the local database and a recent-contacts HTTP call. doSearch fills a fourth
 * list by scanning those three lists for the typed keyword. Every adapter and every list click
 * handler shares the destination map, keyed by group id or IM user name. Confirming from the
 * header starts TransmitTask, which builds, stores and socket-sends one message per selected
 * recipient, then closes the screen.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.TransmitContactAdapter;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.SolviVoIMTempContact;
import com.calderel.telvivel.entity.TemCustomerInfos;
import com.calderel.telvivel.entity.TransmitContact;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatCustomDialog;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Serves as the text watcher and touch listener of its own search box, so typing and tapping in it
 * come back to the methods below.
 */
public class ChatTransmitActivity extends BaseActivity implements TextWatcher, View.OnTouchListener {
    private EditText et_keyword;
    private RelativeLayout rl_cancel;
    /**
     * The three arrow views point up only while their section list is open; recover resets them
     * all to down.
     */
    private TextView tv_ok, tv_group_arrow, tv_contact_arrow, tv_recent_arrow;
    private RelativeLayout rl_group_title, rl_contact_title, rl_recent_title;
    private ScrollView sv_choose;
    private ListView ulv_group, ulv_contact, ulv_recent, lv_search;
    /**
     * Only doSearch and onDestroy use this pool; initData creates and shuts down a local pool of
     * its own.
     */
    private ExecutorService executorService;
    /**
     * Records which section was opened last, so leaving search mode through tv_ok refreshes that
     * section's adapter.
     */
    public static final int CURRENT_GROUP = 1;
    public static final int CURRENT_CONTECT = 2;
    public static final int CURRENT_RECENT = 3;
    private int current = CURRENT_GROUP;


    private TransmitContactAdapter searchAdapter, contactAdapter, tempoaryAdapter, groupsAdapter;
    /**
     * Selected recipients, keyed by houseid for groups and by imusername otherwise; the same map
     * is passed to all four adapters and read by TransmitTask.
     */
    Map<String, TransmitContact> destination = new HashMap<String, TransmitContact>();
    /**
     * TransmitTask reuses and overwrites this message object once for each recipient.
     */
    TelviVel chat;
    /**
     * The loaders and the search clear and refill these same list objects, which initView hands to
     * the adapters, rather than replacing them.
     */
    private ArrayList<TransmitContact> contacts = new ArrayList<TransmitContact>();
    private ArrayList<TransmitContact> tempoaryContacts = new ArrayList<TransmitContact>();
    private ArrayList<TransmitContact> groups = new ArrayList<TransmitContact>();
    private ArrayList<TransmitContact> search = new ArrayList<TransmitContact>();


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // initView must run before recover and initData, because both touch the views, and the
        // loader tasks return the adapters created there.
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_transmit);
        setTitle("选择联系人");
        // The right header label stays empty until OnItemClick records at least one selection.
        setRight1("");
        chat = (TelviVel) getIntent().getSerializableExtra("chat");
        initView();
        recover();
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the header of an open section collapses everything through recover; tapping a
        // closed one opens that section alone.
        if (v.getId() == R.id.rl_group_title) {
            if (ulv_group.getVisibility() == View.VISIBLE) {
                recover();
            } else {
                showGroup();
            }
        } else if (v.getId() == R.id.rl_contact_title) {// 联系人
            if (ulv_contact.getVisibility() == View.VISIBLE) {
                recover();
            } else {
                showFriends();
            }
        } else if (v.getId() == R.id.rl_recent_title) {// 最近联系人
            if (ulv_recent.getVisibility() == View.VISIBLE) {
                recover();
            } else {
                showRecent();
            }
        } else if (v.getId() == R.id.tv_ok) {
            // tv_ok leaves search mode: the header and section list come back, and the last opened
            // section is refreshed so picks made in search show there.
            baseLayout.header_bar.setVisibility(View.VISIBLE);
            updateKeyboardState(true);
            tv_ok.setVisibility(View.GONE);
            sv_choose.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
            // Clearing the text fires onTextChanged with an empty string, which empties the search
            // results and hides rl_cancel.
            et_keyword.setText("");
            switch (current) {
                case CURRENT_GROUP:
                    groupsAdapter.notifyDataSetChanged();
                    break;
                case CURRENT_CONTECT:
                    contactAdapter.notifyDataSetChanged();
                    break;
                case CURRENT_RECENT:
                    tempoaryAdapter.notifyDataSetChanged();
                    break;
            }
        } else if (v.getId() == R.id.rl_cancel) { //x按钮
            // Empties the keyword; the search list stays visible, and onTextChanged clears its
            // results.
            et_keyword.setText("");
        }
    }


    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        // Confirming does nothing with no recipient chosen; the label is blank in that state
        // anyway.
        if (destination.size() > 0) {
            showConfirmDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every non-empty edit runs a fresh search on the calling thread; an empty box clears the
        // results without scanning.
        if (!TelviVelStringUtils.isNullOrEmpty(s.toString())) {
            rl_cancel.setVisibility(View.VISIBLE);
            doSearch(s.toString());
        } else {
            search.clear();
            searchAdapter.notifyDataSetChanged();
            rl_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the keyword box switches into search mode. Returning false lets the
        // EditText still handle the touch for focus and cursor.
        if (v.getId() == R.id.et_keyword) {
            showSearch();
        }
        return false;
    }

    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setOnTouchListener(this);
        et_keyword.addTextChangedListener(this);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_group_title = (RelativeLayout) findViewById(R.id.rl_group_title);
        rl_contact_title = (RelativeLayout) findViewById(R.id.rl_contact_title);
        rl_recent_title = (RelativeLayout) findViewById(R.id.rl_recent_title);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_group_arrow = (TextView) findViewById(R.id.tv_group_arrow);
        tv_contact_arrow = (TextView) findViewById(R.id.tv_contact_arrow);
        tv_recent_arrow = (TextView) findViewById(R.id.tv_recent_arrow);
        sv_choose = (ScrollView) findViewById(R.id.sv_choose);
        ulv_group = (ListView) findViewById(R.id.ulv_group);
        ulv_contact = (ListView) findViewById(R.id.ulv_contact);
        ulv_recent = (ListView) findViewById(R.id.ulv_recent);
        lv_search = (ListView) findViewById(R.id.lv_search);
        rl_group_title.setOnClickListener(this);
        rl_contact_title.setOnClickListener(this);
        rl_recent_title.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // Each adapter gets its own backing list plus the shared destination map; the type
        // constant sets which section the adapter serves.
        searchAdapter = new TransmitContactAdapter(this, TransmitContactAdapter.TYPE_SEARCH, search, destination);
        contactAdapter = new TransmitContactAdapter(this, TransmitContactAdapter.TYPE_CONTECT, contacts, destination);
        tempoaryAdapter = new TransmitContactAdapter(this, TransmitContactAdapter.TYPE_RECENT, tempoaryContacts, destination);
        groupsAdapter = new TransmitContactAdapter(this, TransmitContactAdapter.TYPE_GROUP, groups, destination);
        lv_search.setAdapter(searchAdapter);
        ulv_group.setAdapter(groupsAdapter);
        ulv_contact.setAdapter(contactAdapter);
        ulv_recent.setAdapter(tempoaryAdapter);


        // Each click handler is bound to the same list its ListView shows, so the clicked position
        // indexes the right contact.
        lv_search.setOnItemClickListener(new OnItemClick(search, searchAdapter));
        ulv_contact.setOnItemClickListener(new OnItemClick(contacts, contactAdapter));
        ulv_recent.setOnItemClickListener(new OnItemClick(tempoaryContacts, tempoaryAdapter));
        ulv_group.setOnItemClickListener(new OnItemClick(groups, groupsAdapter));
    }

    private void initData() {
        // The three loaders run in parallel, each clearing and refilling only its own list.
        // invokeAll blocks the calling thread, here onCreate, until all three finish.
        ExecutorService executorService = Executors.newFixedThreadPool(3);
        List<Callable<TransmitContactAdapter>> tasks = new ArrayList<Callable<TransmitContactAdapter>>();
        tasks.add(getGroups());
        tasks.add(getFriends());
        tasks.add(getRecents());
        try {
            List<Future<TransmitContactAdapter>> futures = executorService.invokeAll(tasks);
            // invokeAll returns only after every task has completed. If one get throws, the catch
            // ends the loop and the later adapters are not notified; the finally still shuts the
            // pool down.
            for (Future future : futures) {
                if (future.isDone()) {
                    ((TransmitContactAdapter) future.get()).notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executorService.shutdown();
        }
    }

    private void showGroup() {
        // current is set before recover, which collapses every section and leaves current alone;
        // then only this section is reopened.
        current = CURRENT_GROUP;
        recover();
        ulv_group.setVisibility(View.VISIBLE);
        tv_group_arrow.setBackgroundResource(R.drawable.telvivel_arrow_up);
    }

    private void showFriends() {
        current = CURRENT_CONTECT;
        recover();
        ulv_contact.setVisibility(View.VISIBLE);
        tv_contact_arrow.setBackgroundResource(R.drawable.telvivel_arrow_up);
    }

    private void showRecent() {
        current = CURRENT_RECENT;
        recover();
        ulv_recent.setVisibility(View.VISIBLE);
        tv_recent_arrow.setBackgroundResource(R.drawable.telvivel_arrow_up);
    }

    private void showSearch() {
        // Hides the header bar and the sections and shows the search list with its done button;
        // results come from onTextChanged as the user types.
        baseLayout.header_bar.setVisibility(View.GONE);
        sv_choose.setVisibility(View.GONE);
        tv_ok.setVisibility(View.VISIBLE);
        lv_search.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the screen to its collapsed state: empty keyword, hidden keyboard, all sections
     * closed with down arrows. The selections in destination are kept.
     */
    private void recover() {
        et_keyword.setText("");
        updateKeyboardState(true);
        tv_ok.setVisibility(View.GONE);
        rl_cancel.setVisibility(View.GONE);
        lv_search.setVisibility(View.GONE);
        sv_choose.setVisibility(View.VISIBLE);
        ulv_contact.setVisibility(View.GONE);
        ulv_recent.setVisibility(View.GONE);
        ulv_group.setVisibility(View.GONE);
        tv_group_arrow.setBackgroundResource(R.drawable.telvivel_arrow_down);
        tv_contact_arrow.setBackgroundResource(R.drawable.telvivel_arrow_down);
        tv_recent_arrow.setBackgroundResource(R.drawable.telvivel_arrow_down);
    }

    /**
     * Holds the currently shown progress dialog so cancelProgressDialog can close it.
     */
    private Dialog mProcessDialog;

    private void showProgressDialog(String content) {
        // A new dialog is created only when none is showing; an empty content string uses the
        // helper's variant without text.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!TelviVelStringUtils.isNullOrEmpty(content)) {
                if (!isFinishing()) mProcessDialog = TelviVelUtils.showProcessDialog(mContext, content);
            } else {
                if (!isFinishing()) mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
            }
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });

        }
    }

    private void cancelProgressDialog() {
        // Safe to call when no dialog was ever shown, because of the null and isShowing checks.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    private void showConfirmDialog() {
        // Only the right button starts sending, each time with a fresh TransmitTask; the left
        // button just closes the dialog.
        final ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "确定发送给所选联系人？", "取消", "确认");
        dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                new TransmitTask(ChatTransmitActivity.this).execute();
            }
        });
        dialog.show();
    }

    private void toast(String content) {
        TelviVelUtils.showToast(mContext, content);
    }

    /**
     * Holds the activity through a weak reference so the running task does not keep a closed
     * screen alive; each phase checks that the activity is still there.
     */
    private static class TransmitTask extends AsyncTask<Void, Void, Boolean> {


        WeakReference<ChatTransmitActivity> reference;

        TransmitTask(ChatTransmitActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatTransmitActivity activity = reference.get();
            if (activity != null) {
                activity.showProgressDialog("正在发送…");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns false only when the activity has already been collected; otherwise every
            // entry of destination is sent and true is returned.
            ChatTransmitActivity activity = reference.get();
            if (activity != null) {
                TelviVel chat = activity.chat;
                Command command = CommandControl.getCommandEntityByCommand(chat);
                // For each recipient the message is addressed, inserted into the local IM tables,
                // then sent as JSON built from the map. The same chat variable carries its fields
                // from one recipient to the next unless they are overwritten.
                for (String key : activity.destination.keySet()) {
                    TransmitContact contact = activity.destination.get(key);
                    HashMap<String, String> map;
                    // Only group entries built by getGroups have a houseid, so contacts and
                    // recents take this one-to-one branch with type "0"; groups take the branch
                    // below with type "1".
                    if (TelviVelStringUtils.isNullOrEmpty(contact.houseid)) {
                        chat.sendto = contact.imusername;
                        chat.form = ChatInit.getImusername();
                        // houseid and housetitle are blanked because a group recipient handled
                        // earlier in the loop may have set them on the shared object.
                        chat.houseid = "";
                        chat.housetitle = "";
                        chat.tousername = chat.sendto;
                        // getChatTransmit may return a different object, so user_key is computed
                        // from the returned one.
                        chat = command.getChatTransmit(chat, "0");
                        chat.user_key = command.getUserkey(chat);
                        map = chat.getMapFromChat();
                    } else {
                        chat.sendto = contact.houseid;
                        chat.houseid = contact.houseid;
                        // For a group, the group's display name travels as housetitle and its id
                        // serves as both sendto and houseid.
                        chat.housetitle = contact.nickname;
                        chat.form = ChatInit.getImusername();
                        chat.tousername = chat.sendto;
                        chat = command.getChatTransmit(chat, "1");
                        chat.user_key = command.getUserkey(chat);
                        map = chat.getGroupMapFromChat();
                    }
                    // 插入数据库
                    new ChatDbManager(activity).insertToIM(chat, command.isInsertChatListTable(chat), command.isInsert());
                    // 发送
                    ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), chat.command);
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Only a true result closes the dialog, shows a success toast and finishes the screen;
            // false means the activity is already gone.
            if (aBoolean) {
                ChatTransmitActivity activity = reference.get();
                if (activity != null) {
                    activity.cancelProgressDialog();
                    activity.toast("发送成功");
                    activity.finish();
                }
            }
        }
    }

    /**
     * 控制键盘显示和隐藏的方法
     *
     * @param Visibility true 隐藏键盘 false显示键盘
     */
    private void updateKeyboardState(boolean Visibility) {
        // The field is focused in both cases, so showSoftInput has a focused view to attach to.
        // Every caller in this class passes true.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
        if (Visibility) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            // Moves the caret to the end of the typed text before the keyboard opens.
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
        }
    }

    private void doSearch(String key) {
        // Any earlier search pool is shut down with interrupts before a new three-thread pool
        // scans groups, contacts and recents for the key.
        if (executorService != null)
            if (!executorService.isShutdown())
                executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(3);
        List<Callable<List<TransmitContact>>> tasks = new ArrayList<>();
        tasks.add(searchGroups(key));
        tasks.add(searchFriends(key));
        tasks.add(searchRecent(key));
        // Results are rebuilt from scratch for each keyword.
        search.clear();
        try {
            // invokeAll blocks until all three scans finish, and results are appended in task
            // order. For example, the key "an" matching group "Planning" and a contact remarked
            // "Dan" lists the group first. A person present in both contacts and recents appears
            // twice.
            List<Future<List<TransmitContact>>> futures = executorService.invokeAll(tasks);
            for (Future future : futures) {
                if (future.isDone()) {
                    List<TransmitContact> result = (List<TransmitContact>) future.get();
                    // Each non-empty batch is appended and the adapter refreshed; if a get throws,
                    // the batches appended before it stay in search.
                    if (result.size() > 0) {
                        search.addAll(result);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any search pool still alive when the screen closes.
        if (executorService != null) executorService.shutdownNow();
        super.onDestroy();
    }

    private Callable<List<TransmitContact>> searchGroups(final String key) {
        // Matches groups by name only; the test is a case-sensitive substring match.
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                // A group whose name is null is skipped.
                for (TransmitContact contact : groups) {
                    if (contact.nickname != null && contact.nickname.contains(key)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    private Callable<List<TransmitContact>> searchFriends(final String key) {
        // A contact matches when its nickname, its remark name or its IM user name contains the
        // key, case-sensitively; empty names are skipped.
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                for (TransmitContact contact : contacts) {
                    if ((!TelviVelStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(key)) ||
                            (!TelviVelStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(key))
                            || contact.imusername.contains(key)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    private Callable<List<TransmitContact>> searchRecent(final String key) {
        // Applies the same three-field matching as searchFriends, this time to the recent contacts
        // list.
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                for (TransmitContact contact : tempoaryContacts) {
                    if ((!TelviVelStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(key)) ||
                            (!TelviVelStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(key))
                            || contact.imusername.contains(key)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    /**
     * 获取群列表
     */

    private Callable<TransmitContactAdapter> getGroups() {
        // Turns each stored group into a TransmitContact whose houseid is the group's server id.
        // That houseid makes OnItemClick key it by id and makes TransmitTask send it as a group
        // message.
        return new Callable<TransmitContactAdapter>() {
            @Override
            public TransmitContactAdapter call() throws Exception {
                List<ImChatGroup> queryGroups = new ImDbManager(ChatTransmitActivity.this).getListChatGroup();
                groups.clear();
                for (ImChatGroup group : queryGroups) {
                    TransmitContact transmitContact = new TransmitContact();
                    transmitContact.houseid = group.serverid;
                    transmitContact.nickname = group.name;
                    transmitContact.logourl = group.potrait;
                    transmitContact.searchType = "群聊";
                    groups.add(transmitContact);
                }
                return groupsAdapter;
            }
        };
    }

    /**
     * 获取通讯录
     */

    private Callable<TransmitContactAdapter> getFriends() {
        return new Callable<TransmitContactAdapter>() {
            @Override
            public TransmitContactAdapter call() throws Exception {
                // sortGroupItem orders the stored contacts before copying, so the address-book
                // section follows that order.
                List<ImContact> friends = new ImDbManager(ChatTransmitActivity.this).getListContact();
                TelviVelUtils.sortGroupItem(friends);
                contacts.clear();
                for (ImContact imContact : friends) {
                    TransmitContact transmitContact = new TransmitContact();
                    // The contact's name field becomes imusername, the selection key and the
                    // one-to-one send target; houseid stays unset.
                    transmitContact.imusername = imContact.name;
                    transmitContact.nickname = imContact.nickname;
                    transmitContact.remarkname = imContact.RemarksName;
                    transmitContact.logourl = imContact.LogoUrl;
                    transmitContact.searchType = "通讯录";
                    contacts.add(transmitContact);
                }
                return contactAdapter;
            }
        };
    }

    /**
     * 获取最近联系人
     */

    private Callable<TransmitContactAdapter> getRecents() {
        return new Callable<TransmitContactAdapter>() {
            // Asks the server for recent contacts with the command "getRecentContacts". When
            // ret_code is "1", it deletes the stored recent contacts and inserts each non-null
            // server entry that no stored record matches by trimmed user name.
            @Override
            public TransmitContactAdapter call() throws Exception {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("command", "getRecentContacts");
                ImDbManager imDbManager = new ImDbManager(ChatTransmitActivity.this);
                try {
                    TemCustomerInfos result = ChatHttpApi.getTemCustomer(map);
                    if (result != null && "1".equals(result.ret_code)) {
                        imDbManager.deleteAllRecentContact();
                        List<TemCustomerInfos.dataBeam> datas = result.data;
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i) != null) {
                                SolviVoIMTempContact recentContact = imDbManager
                                        .getImRecentContact(datas.get(i).imusername.trim());
                                if (recentContact == null) {
                                    SolviVoIMTempContact recentContact1 = new SolviVoIMTempContact();
                                    recentContact1.userName = datas.get(i).imusername;
                                    recentContact1.nickName = datas.get(i).nickname;
                                    recentContact1.timestamp = String.valueOf(datas.get(i).timestamp);
                                    // Each inserted record is tagged with the logged-in user's IM
                                    // name.
                                    recentContact1.imuserName = ChatInit.getImusername();
                                    imDbManager.insertSolviVoIMTempContact(recentContact1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally runs after either outcome, so the section is always rebuilt from
                    // what the database now holds, even when the request throws.
                    List<SolviVoIMTempContact> recents = imDbManager.getAllImRecentContact();
                    // The stored order is reversed, so the last record returned by the database is
                    // listed first.
                    Collections.reverse(recents);
                    tempoaryContacts.clear();
                    for (SolviVoIMTempContact recent : recents) {
                        TransmitContact transmitContact = new TransmitContact();
                        transmitContact.imusername = recent.userName;
                        transmitContact.nickname = recent.nickName;
                        transmitContact.remarkname = recent.remark;
                        transmitContact.logourl = recent.logoUrl;
                        transmitContact.searchType = "最近联系人";
                        tempoaryContacts.add(transmitContact);
                    }
                }
                return tempoaryAdapter;
            }
        };
    }

    /**
     * Toggles the clicked contact in destination and updates the confirm label with the selection
     * count.
     */
    private class OnItemClick implements AdapterView.OnItemClickListener {
        ArrayList<TransmitContact> list;
        TransmitContactAdapter adapter;

        OnItemClick(ArrayList<TransmitContact> li, TransmitContactAdapter adap) {
            list = li;
            adapter = adap;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String key;
            // The key rule matches TransmitTask's branch test: houseid for groups, imusername
            // otherwise. A contact picked in search and in its section shares one key, so both
            // toggle the same entry.
            if (TelviVelStringUtils.isNullOrEmpty(list.get(position).houseid)) {
                key = list.get(position).imusername;
            } else key = list.get(position).houseid;

            if (destination.containsKey(key)) {
                destination.remove(key);
            } else {
                destination.put(key, list.get(position));
            }
            adapter.notifyDataSetChanged();
            // The label shows the count in parentheses. For example, picking two contacts and a
            // group gives (3), and tapping one again gives (2); removing the last pick blanks the
            // label.
            if (destination.size() > 0) {
                setRight1("确定(" + destination.size() + ")");
            } else {
                setRight1("");
            }
        }
    }


}
