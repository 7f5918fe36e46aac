/*
 * Searches local contacts and chat history as the user types, and shows both groups of matches in
 * one list with a header row above each group. Each text change calls doSearch, which runs a
 * contact query and a chat-record query on a two-thread pool and waits for both. The combined list
 * then goes through SearchHandler to the shared list field, which the adapter displays. The two
 * queries also fill imContactMap and recordMap, and onItemClick later reads those maps to open a
 * contact's details, a single chat, or a multi-message view.
 */
package com.calderel.telvivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.SearchLocalAdapter;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.SearchLocalResult;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ChatSearchLocalActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {
    private SearchHandler handler;
    private EditText et_keyword;
    private ListView lv_result;
    /**
     * Backing list given to the adapter in initView, so SearchHandler changes it in place and then
     * calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<SearchLocalResult> list = new ArrayList<SearchLocalResult>();
    private SearchLocalAdapter adapter;
    private ExecutorService executorService;
    private ChatDbManager chatDbManager;
    private ImDbManager imDbManager;
    /**
     * Maps each conversation key (the other user's name for one-to-one chats, houseid for group
     * chats) to its matching records. searchRecord rebuilds it on every search and onItemClick
     * reads it.
     */
    private Map<String, ArrayList<TelviVel>> recordMap = new HashMap<String, ArrayList<TelviVel>>();
    /**
     * Maps a contact result's username to its full ImContact. searchContect fills it and
     * onItemClick's contact case reads it.
     */
    private Map<String, ImContact> imContactMap = new HashMap<String, ImContact>();
    private RelativeLayout rl_cancel;
    private ImageView iv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_search_local);
        setTitle("搜索");
        setLeft("");
        initView();
        // doSearch always posts through this handler in its finally block, so it must exist before
        // the first text change.
        handler = new SearchHandler(this);
    }

    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(keywordWatcher);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        // The click reaches onClick, where clearing the text fires onTextChanged with an empty
        // string; that clears the results and hides this button again.
        rl_cancel.setOnClickListener(this);
        rl_cancel.setVisibility(View.GONE);

        lv_result = (ListView) findViewById(R.id.lv_result);
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        iv_no_data.setVisibility(View.GONE);
        adapter = new SearchLocalAdapter(list, this);
        lv_result.setAdapter(adapter);
        lv_result.setOnItemClickListener(this);
        // Touches on the result list go to onTouch, which hides the soft keyboard on ACTION_DOWN.
        lv_result.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_cancel) {
            et_keyword.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database managers are created here, not in onCreate, and both search tasks need them
        // to be non-null when they run.
        imDbManager = new ImDbManager(this);
        chatDbManager = new ChatDbManager(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any search pool that is still running so no task keeps using the database managers
        // while the activity is paused.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.lv_result) {
            int action = event.getAction();
            switch (action) {
                // A press on the list hides the keyboard; every other action, such as MOVE or UP,
                // calls performClick on the list.
                case MotionEvent.ACTION_DOWN:
                    updateKeyboardState(true);
                    break;
                default:
                    lv_result.performClick();
                    break;
            }
        }
        // If this returns false, the list still handles the event itself, so scrolling and item
        // clicks keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Focuses the field first in both cases. With hide false it also moves the cursor to the end,
     * for example to 3 for "abc", and then shows the keyboard. This file only calls it with true.
     */
    private void updateKeyboardState(boolean hide) {
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (hide) {
                imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
            } else {
                String s = et_keyword.getText().toString();
                et_keyword.setSelection(s.length());
                imm.showSoftInput(et_keyword, 0);
            }
        }
    }

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every non-empty change starts a new search. An empty field instead clears the
            // results at once, without going through the handler.
            if (!TelviVelStringUtils.isNullOrEmpty(s.toString())) {
                rl_cancel.setVisibility(View.VISIBLE);
                doSearch(s.toString());
            } else {
                list.clear();
                adapter.notifyDataSetChanged();
                rl_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs on the UI thread, and invokeAll blocks until both tasks finish. Contact results go in
     * front of li with a header row of type 0 named "通讯录", and record results go after it with a
     * header named "聊天记录". Because of this, contacts come first whichever future is read first.
     * For example, 2 contacts and 1 conversation give: header, contact, contact, header,
     * conversation.
     */
    private void doSearch(String keyword) {
        List<SearchLocalResult> li = new ArrayList<SearchLocalResult>();
        adapter.setKeyword(keyword);
        // A fresh pool is made for each keystroke; any earlier pool that is still open is stopped
        // first.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        executorService = Executors.newFixedThreadPool(2);
        List<Callable<List<SearchLocalResult>>> tasks = new ArrayList<Callable<List<SearchLocalResult>>>();
        tasks.add(searchContect(keyword));
        tasks.add(searchRecord(keyword));
        try {
            List<Future<List<SearchLocalResult>>> results = executorService.invokeAll(tasks);
            for (Future<List<SearchLocalResult>> future : results) {
                if (future.isDone()) {
                    List<SearchLocalResult> resultList = future.get();
                    if (resultList != null && resultList.size() > 0) {
                        SearchLocalResult header = new SearchLocalResult();
                        header.type = 0;
                        // The type of the first item tells which task produced this list: 1 means
                        // contacts, and anything else means chat records.
                        if (resultList.get(0).type == 1) {
                            header.name = "通讯录";
                            resultList.add(0, header);
                            li.addAll(0, resultList);
                        } else {
                            header.name = "聊天记录";
                            resultList.add(0, header);
                            li.addAll(resultList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executorService.shutdown();
            // Posts li with what 1, so the list and adapter are only changed on the handler's
            // thread.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = li;
            handler.sendMessage(message);
        }
    }

    private Callable<List<SearchLocalResult>> searchContect(final String keyword) {
        return new Callable<List<SearchLocalResult>>() {
            public List<SearchLocalResult> call() {
                List<ImContact> imContacts = imDbManager.searchImcontact(keyword);
                List<SearchLocalResult> results = new ArrayList<SearchLocalResult>();
                // Each map is written by only one task, so the two pool threads never share a map.
                // Clearing it here drops the entries from the previous search.
                imContactMap.clear();
                for (ImContact imContact : imContacts) {
                    SearchLocalResult result = new SearchLocalResult();
                    result.username = imContact.name;
                    result.type = 1;
                    // Picks the avatar from the first non-empty field in the order potrait,
                    // LogoUrl, photourl, and falls back to an empty string. For example, with
                    // potrait empty and LogoUrl "a.png", the avatar is "a.png".
                    result.avatar = TelviVelStringUtils.isNullOrEmpty(imContact.potrait) ?
                            (TelviVelStringUtils.isNullOrEmpty(imContact.LogoUrl) ? (TelviVelStringUtils.isNullOrEmpty(imContact.photourl) ? "" : imContact.photourl) : imContact.LogoUrl) : imContact.potrait;

                    // The display name is the first field that actually contains the keyword,
                    // checked in this order: RemarksName, nickname, SolvivoName, TrueName. If none
                    // of them contains it, name is used. This lets the highlighted text show where
                    // the match was.
                    result.name = !TelviVelStringUtils.isNullOrEmpty(imContact.RemarksName) && imContact.RemarksName.contains(keyword) ? imContact.RemarksName : (!TelviVelStringUtils.isNullOrEmpty(imContact.nickname) && imContact.nickname.contains(keyword) ? imContact.nickname : (!TelviVelStringUtils.isNullOrEmpty(imContact.SolvivoName) && imContact.SolvivoName.contains(keyword) ? imContact.SolvivoName : (!TelviVelStringUtils.isNullOrEmpty(imContact.TrueName) && imContact.TrueName.contains(keyword) ? imContact.TrueName : imContact.name)));

                    results.add(result);
                    // Keyed by the contact's name, so a later contact with the same name replaces
                    // the earlier entry.
                    imContactMap.put(result.username, imContact);
                }
                return results;
            }
        };
    }

    private Callable<List<SearchLocalResult>> searchRecord(final String keyword) {
        return new Callable<List<SearchLocalResult>>() {
            public List<SearchLocalResult> call() {
                List<SearchLocalResult> results = new ArrayList<SearchLocalResult>();
                recordMap.clear();
                List<TelviVel> chats = chatDbManager.searchLocalChatRecord(keyword);
                for (TelviVel chat : chats) {
                    // For a one-to-one chat the key is the party who is not the current user:
                    // tousername if that is not the current user, otherwise form, otherwise
                    // sendto. For example, with the current user "u1", tousername "u1" and form
                    // "u2", the key is "u2".
                    if ("chat".equals(chat.command)) {
                        String key = "";
                        if (!chat.tousername.equals(ChatInit.getImusername())) {
                            key = chat.tousername;
                        } else if (!chat.form.equals(ChatInit.getImusername())) {
                            key = chat.form;
                        } else {
                            key = chat.sendto;
                        }
                        if (recordMap.get(key) == null) {
                            ArrayList<TelviVel> a = new ArrayList<TelviVel>();
                            a.add(chat);
                            recordMap.put(key, a);
                        } else {
                            ArrayList<TelviVel> a = recordMap.get(key);
                            a.add(chat);
                        }
                    } else if ("group_chat".equals(chat.command) && !TelviVelStringUtils.isNullOrEmpty(chat.houseid)) {
                        if (recordMap.get(chat.houseid) == null) {
                            ArrayList<TelviVel> a = new ArrayList<TelviVel>();
                            a.add(chat);
                            recordMap.put(chat.houseid, a);
                        } else {
                            ArrayList<TelviVel> a = recordMap.get(chat.houseid);
                            a.add(chat);
                        }
                    }
                }
                // Builds one result for each conversation. Because recordMap is a HashMap, the
                // order of these results is not fixed.
                Iterator iterator = recordMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    List<TelviVel> li = recordMap.get(key);
                    SearchLocalResult result = new SearchLocalResult();
                    TelviVel chat = li.get(0);
                    // The first record's command decides whether the key is treated as a user or
                    // as a group.
                    if ("chat".equals(chat.command)) {
                        ImContact imContact = imDbManager.getAllContact(key);
                        if (imContact != null) {
                            result.username = key;
                            // Unlike searchContect, the name here does not depend on the keyword:
                            // it is the first non-empty of RemarksName, nickname, SolvivoName and
                            // TrueName, and falls back to name.
                            result.name = !TelviVelStringUtils.isNullOrEmpty(imContact.RemarksName) ? imContact.RemarksName : (!TelviVelStringUtils.isNullOrEmpty(imContact.nickname) ? imContact.nickname : (!TelviVelStringUtils.isNullOrEmpty(imContact.SolvivoName) ? imContact.SolvivoName : (!TelviVelStringUtils.isNullOrEmpty(imContact.TrueName) ? imContact.TrueName : imContact.name)));
                            result.avatar = TelviVelStringUtils.isNullOrEmpty(imContact.potrait) ?
                                    (TelviVelStringUtils.isNullOrEmpty(imContact.LogoUrl) ? (TelviVelStringUtils.isNullOrEmpty(imContact.photourl) ? "" : imContact.photourl) : imContact.LogoUrl) : imContact.potrait;
                        } else {
                            // For an unknown contact the key is used as the name and no avatar is
                            // set.
                            result.username = key;
                            result.name = key;
                        }
                    } else {
                        ImChatGroup imChatGroup = imDbManager.getChatGroupByID(key);
                        if (imChatGroup != null) {
                            if (!TelviVelStringUtils.isNullOrEmpty(imChatGroup.name)) {
                                result.name = imChatGroup.name;
                            } else {
                                result.name = key;
                            }
                            result.avatar = imChatGroup.potrait;
                        } else {
                            // If the group is unknown and housetitle is empty, name stays unset.
                            if (!TelviVelStringUtils.isNullOrEmpty(chat.housetitle)) {
                                result.name = chat.housetitle;
                            }
                        }
                        // onItemClick tells a group result from a one-to-one result by whether
                        // groupid is empty.
                        result.groupid = key;
                    }
                    // Type 2 means one match and shows that message. Type 3 means several matches
                    // and shows a count instead; for example, 4 records give "4条相关聊天内容".
                    result.type = li.size() == 1 ? 2 : 3;
                    result.message = li.size() == 1 ? chat.message : li.size() + "条相关聊天内容";
                    results.add(result);
                }
                return results;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the header rows too. Headers have type 0 and fall to the default case,
        // so clicking one does nothing.
        SearchLocalResult result = list.get(position);
        if (result != null) {
            Intent intent;
            switch (result.type) {
                // Opens the detail screen class supplied by ChatManager's chat configs, passing
                // fields from the ImContact stored during the search.
                case 1://通讯录
                    ImContact imContact = imContactMap.get(result.username);
                    if (imContact != null) {
                        intent = new Intent();
                        intent.setClass(this, ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity());
                        intent.putExtra("agentName", imContact.imusername);
                        intent.putExtra("onLine", imContact.online);
                        intent.putExtra("form", imContact.name);
                        intent.putExtra("group_name", imContact.contact_group_id);
                        startActivity(intent);
                    }
                    break;
                // Opens ChatActivity with the first matched record of the conversation. It is
                // looked up by username for one-to-one chats and by groupid for groups.
                case 2://单条记录
                    if (TelviVelStringUtils.isNullOrEmpty(result.groupid)) {
                        List<TelviVel> li = recordMap.get(result.username);
                        intent = new Intent();
                        intent.setClass(this, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("chat", li.get(0));
                        bundle.putString("fromwhere", "searchLocal");
                        bundle.putString("nickname", result.name);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        List<TelviVel> li = recordMap.get(result.groupid);
                        intent = new Intent();
                        intent.setClass(this, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("chat", li.get(0));
                        bundle.putString("fromwhere", "searchLocal");
                        bundle.putString("group_id", result.groupid);
                        bundle.putString("group_name", result.name);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                // Opens ChatSearchMultiShowActivity with every matched record of the conversation
                // and the current keyword, read back from the adapter.
                case 3://多条记录
                    if (TelviVelStringUtils.isNullOrEmpty(result.groupid)) {
                        ArrayList<TelviVel> li = recordMap.get(result.username);
                        intent = new Intent();
                        intent.setClass(this, ChatSearchMultiShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", li);
                        bundle.putString("avatar", result.avatar);
                        bundle.putString("name", result.name);
                        bundle.putString("keyword", adapter.getKeyword());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ArrayList<TelviVel> li = recordMap.get(result.groupid);
                        intent = new Intent();
                        intent.setClass(this, ChatSearchMultiShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", li);
                        bundle.putString("groupid", result.groupid);
                        bundle.putString("name", result.name);
                        bundle.putString("avatar", result.avatar);
                        bundle.putString("keyword", adapter.getKeyword());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity in memory. Messages that arrive after the activity is gone or finishing are
     * dropped.
     */
    private static class SearchHandler extends Handler {
        WeakReference<ChatSearchLocalActivity> reference;

        SearchHandler(ChatSearchLocalActivity activity) {
            reference = new WeakReference<ChatSearchLocalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSearchLocalActivity activity = reference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    List<SearchLocalResult> results = (List<SearchLocalResult>) msg.obj;
                    // Replaces the old results completely, then shows either the list or the
                    // no-data image depending on whether anything was found.
                    activity.list.clear();
                    activity.list.addAll(results);
                    activity.adapter.notifyDataSetChanged();
                    if (activity.list.size() > 0) {
                        activity.lv_result.setVisibility(View.VISIBLE);
                        activity.iv_no_data.setVisibility(View.GONE);
                    } else {
                        activity.lv_result.setVisibility(View.GONE);
                        activity.iv_no_data.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
