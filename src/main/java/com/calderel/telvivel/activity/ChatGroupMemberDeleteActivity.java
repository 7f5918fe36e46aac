/*
 * Shows the members of one chat group, loaded from the local database, and lets the user tick
 * members in a full list or a keyword search list, then removes them from the group. Both lists
 * hold the same Member objects, so a tick in one shows in the other, while deleteMembers gathers
 * the ticked ImChatGroupMember entries. Confirming sends a batchkickV2 socket command listing the
 * ticked names. The reply arrives through batchkickV2Start or batchkickV2End. These post to
 * UIHandler, which either reloads the list or reports failure. The "groupinfo" intent extra must
 * be present before onCreate runs, and initView must run before the first GetMemberTask delivers
 * data.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.ChatGroupMembersAdapter;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatCustomDialog;
import com.calderel.telvivel.widget.MM_FriendList_SideBar_V2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Serves as its own click, list-item, text-change and touch listener; the base class forwards view
 * clicks to onClick and the right header button to handleHeaderEventRight1.
 */
public class ChatGroupMemberDeleteActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher, View.OnTouchListener {
    /**
     * Message codes for UIHandler; batchkickV2Start and batchkickV2End post them so the result is
     * handled on the thread that created the handler.
     */
    private static final int HANDLER_KICKMEMBERSFAILED = 0;
    private static final int HANDLER_KICKMEMBERSSUCCEED = 1;
    private String groupid;
    private Dialog mProcessDialog;
    private EditText et_keyword;

    private View rl_cancel;

    private TextView tv_back;
    private View rl_search;
    private View rl_showsearch;
    private View ll_showall;
    private View iv_no_data;

    private LinearLayout headerHost;
    private ImChatGroup groupinfo;
    private ImChatGroupMember host;
    private ImChatGroupMember manager;
    private ListView lv_groupmembers;
    private ListView lv_searchmembers;

    /**
     * Backs the full list; the search results below reuse these same Member objects rather than
     * copies, so selectState changes are visible in both adapters.
     */
    private ArrayList<ChatGroupMembersAdapter.Member> list = new ArrayList<ChatGroupMembersAdapter.Member>();
    private ArrayList<ChatGroupMembersAdapter.Member> searchList = new ArrayList<ChatGroupMembersAdapter.Member>();
    /**
     * Section letters for the full-list adapter, refilled in initData; the search adapter gets
     * none.
     */
    private List<Character> pinyin = new ArrayList<>();

    private ChatGroupMembersAdapter adapter;
    private ChatGroupMembersAdapter searchAdapter;
    /**
     * Members ticked for removal, in tick order; the right header button shows their count and
     * initData empties it on every reload.
     */
    private ArrayList<ImChatGroupMember> deleteMembers = new ArrayList<>();
    private UIHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_groupmember_delete);
        setLeft("");
        setTitle("删除群成员");
        setRight1("");
        // The activity needs the group passed in as a serializable extra; its serverid becomes the
        // group id used in database queries and the kick command.
        groupinfo = (ImChatGroup) getIntent().getSerializableExtra("groupinfo");
        groupid = groupinfo.serverid;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads members from the database, and
        // initData then drops any ticks made so far.
        new GetMemberTask(this).execute();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.lv_groupmembers) {
            // the first row is the header view
            if (position <= 0) {
                return;
            }

            // Toggles the row: an unchecked row is ticked and its member appended to
            // deleteMembers; a checked row is unticked and its member removed.
            switch (list.get(position - 1).selectState) {
                case ChatGroupMembersAdapter.Member.SELECTSTATE_UNCHECKED:
                    list.get(position - 1).selectState = ChatGroupMembersAdapter.Member.SELECTSTATE_CHECKED;
                    deleteMembers.add(list.get(position - 1).imChatGroupMember);

                    // With three members ticked the right button reads 删除(3); an empty label hides
                    // the count once nothing is ticked.
                    setRight1("删除(" + deleteMembers.size() + ")");
                    break;
                case ChatGroupMembersAdapter.Member.SELECTSTATE_CHECKED:
                    list.get(position - 1).selectState = ChatGroupMembersAdapter.Member.SELECTSTATE_UNCHECKED;
                    deleteMembers.remove(list.get(position - 1).imChatGroupMember);
                    if (deleteMembers.size() == 0) {
                        setRight1("");
                    } else {
                        setRight1("删除(" + deleteMembers.size() + ")");
                    }
                    break;
            }
            // Only the full list's adapter is refreshed here, since this branch changes no search
            // row.
            adapter.notifyDataSetChanged();
        } else if (adapterView.getId() == R.id.lv_searchmembers) {
            // The search list has no header view, so the position indexes searchList directly.
            switch (searchList.get(position).selectState) {
                case ChatGroupMembersAdapter.Member.SELECTSTATE_UNCHECKED:
                    searchList.get(position).selectState = ChatGroupMembersAdapter.Member.SELECTSTATE_CHECKED;
                    deleteMembers.add(searchList.get(position).imChatGroupMember);

                    setRight1("删除(" + deleteMembers.size() + ")");
                    // While any search result is ticked, the back button reads 确定 instead of 取消.
                    tv_back.setText("确定");
                    break;
                case ChatGroupMembersAdapter.Member.SELECTSTATE_CHECKED:
                    searchList.get(position).selectState = ChatGroupMembersAdapter.Member.SELECTSTATE_UNCHECKED;
                    deleteMembers.remove(searchList.get(position).imChatGroupMember);
                    tv_back.setText("取消");

                    // After an untick the label returns to 确定 if any other result in the current
                    // search is still ticked.
                    Iterator<ChatGroupMembersAdapter.Member> iterator = searchList.iterator();
                    while (iterator.hasNext()) {
                        ChatGroupMembersAdapter.Member m = iterator.next();
                        if (m.selectState == ChatGroupMembersAdapter.Member.SELECTSTATE_CHECKED) {
                            tv_back.setText("确定");
                            break;
                        }
                    }

                    if (deleteMembers.size() == 0) {
                        setRight1("");
                    } else {
                        setRight1("删除(" + deleteMembers.size() + ")");
                    }
                    break;
            }
            searchAdapter.notifyDataSetChanged();
            // Both adapters are refreshed because the toggled Member object also sits in the full
            // list.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        // Nothing happens when no member is ticked, so the name list built below is never empty.
        if (deleteMembers.size() > 0) {
            final ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "确定删除？", "取消", "确认");
            dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    StringBuilder content = new StringBuilder();
                    for (ImChatGroupMember m : deleteMembers) {
                        content.append(m.name).append(",");
                    }
                    // Drops the trailing comma: members named a and b give "a,b," and then "a,b".
                    content.deleteCharAt(content.length() - 1);

                    doDeleteMembers(content.toString());
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_search) // 搜索
        {
            showSearchMember();
        } else if (v.getId() == R.id.tv_back) { // 返回
            // Clearing the keyword also fires onTextChanged with empty text, which hides the clear
            // button. The results are cleared here too, before switching back to the full list.
            et_keyword.setText("");
            searchList.clear();
            searchAdapter.notifyDataSetChanged();
            showAllMember();
        } else if (v.getId() == R.id.rl_cancel) {
            // Empties the search box only; onTextChanged then clears the results and hides this
            // button.
            et_keyword.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (R.id.lv_searchmembers == v.getId()) {
            // A press on the search results hides the keyboard. Every other touch action calls
            // performClick on the list.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateKeyboardState(true);
                    break;
                default:
                    lv_searchmembers.performClick();
                    break;
            }
        }

        // The return value comes from the activity's own onTouchEvent, so whether the list still
        // handles the touch depends on that result.
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each non-empty edit starts a new SearchTask over the loaded members; an empty box clears
        // the results at once.
        if (!TelviVelStringUtils.isNullOrEmpty(s.toString())) {
            rl_cancel.setVisibility(View.VISIBLE);
            new SearchTask(this).execute(s.toString());
        } else {
            searchList.clear();
            searchAdapter.notifyDataSetChanged();
            rl_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void doDeleteMembers(String content) {
        showDialog("正在删除");
        // A fresh random key per request is registered with the listener below so the matching
        // reply can be routed back.
        String messagekey = UUID.randomUUID().toString();

        HashMap<String, String> sendMessage = new HashMap<>();
        sendMessage.put("command", "batchkickV2");
        sendMessage.put("form", ChatInit.getImusername());
        sendMessage.put("sendto", "");
        sendMessage.put("clienttype", "phone");
        sendMessage.put("type", ChatInit.getUserType());
        // The group id travels in the message field and the comma-separated member names in
        // msgContent.
        sendMessage.put("message", groupid);
        sendMessage.put("agentname", ChatInit.getNickname());
        sendMessage.put("messagekey", messagekey);
        sendMessage.put("msgContent", content);

        // 注册监听
        ChatManager.getInstance().geteBus().register(mContext, "batchkickV2", messagekey);
        // 发送踢人请求
        String message = Tools.getJsonForMap(sendMessage);
        // Sent only after the listener is registered above, so a quick reply is not missed.
        ChatManager.getInstance().sendSocketMessage(message, "batchkickV2");
    }

    public void batchkickV2Start(String message) {
        try {
            // Only replies whose command is batchkickV2_ret are handled; other commands post
            // nothing, and the progress dialog stays up.
            TelviVel json = new TelviVel(message);
            if (json.command != null && !TelviVelStringUtils.isNullOrEmpty(json.command)) {
                if ("batchkickV2_ret".equals(json.command)) {
                    String[] st = json.message.split(",");
                    // The reply message is split on commas: for "g1,1" with group id g1, the first
                    // field matches the group and "1" marks success; anything else counts as
                    // failure.
                    if (st != null && st.length >= 2 && st[0].equals(groupid) && "1".equals(st[1])) {
                        if (deleteMembers.size() > 0) {
                            ImDbManager manager = new ImDbManager(mContext);
                            for (ImChatGroupMember m : deleteMembers) {
                                // Each removed member's row is deleted from this group's local
                                // member table by account name.
                                manager.deleteMemeberFromChatGroup(groupid, m.name);
                            }

                            // The stored count is a string: "10" with three members removed
                            // becomes "7". A count that does not parse throws, which the catch
                            // below reports as failure even though the rows were already deleted.
                            groupinfo.count = Integer.parseInt(groupinfo.count) - deleteMembers.size() + "";
                            manager.updateChatGroupCount(groupinfo.count, groupid);
                        }
                        // On success UIHandler reloads the members and dismisses the progress
                        // dialog.
                        handler.sendEmptyMessage(HANDLER_KICKMEMBERSSUCCEED);
                    } else {
                        handler.sendEmptyMessage(HANDLER_KICKMEMBERSFAILED);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or database error also ends the progress dialog with a failure toast.
            handler.sendEmptyMessage(HANDLER_KICKMEMBERSFAILED);
        }
    }

    public void batchkickV2End(String message) {
        // Always reported as a failed removal, whatever the message holds.
        handler.sendEmptyMessage(HANDLER_KICKMEMBERSFAILED);
    }

    private static class GetMemberTask extends AsyncTask<String, Void, ArrayList<ChatGroupMembersAdapter.Member>> {
        /**
         * Held weakly so a finished activity is not kept alive by a running load.
         */
        WeakReference<ChatGroupMemberDeleteActivity> reference;

        GetMemberTask(ChatGroupMemberDeleteActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<ChatGroupMembersAdapter.Member> doInBackground(String... strings) {
            ArrayList<ChatGroupMembersAdapter.Member> list = null;
            ChatGroupMemberDeleteActivity activity = reference.get();
            if (activity != null) {
                ImDbManager manager = new ImDbManager(activity);
                // Passes null as the second argument to searchChatGroupMembers and reads this
                // group's members off the main thread; host and manager are assigned from this
                // background thread.
                List<ImChatGroupMember> members = manager.searchChatGroupMembers(activity.groupid, null);

                list = new ArrayList<>();
                for (ImChatGroupMember m : members) {
                    // The member whose name equals the group host's id becomes the host and is
                    // shown only in the header, never in the selectable list.
                    if (m.name.equals(activity.groupinfo.grouphost_agentid)) {
                        activity.host = m;
                    } else if (!TelviVelStringUtils.isNullOrEmpty(m.role) && "2".equals(m.role)) {
                        if (m.name.equals(ChatInit.getImusername())) {
                            activity.manager = m;
                        }
                    } else {
                        // Every remaining member starts unticked, which is why a reload resets the
                        // selection state.
                        list.add(new ChatGroupMembersAdapter.Member(m, ChatGroupMembersAdapter.Member.SELECTSTATE_UNCHECKED));
                    }
                }
            }
            // Null only when the activity was already gone, and onPostExecute then skips it.
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatGroupMembersAdapter.Member> members) {
            super.onPostExecute(members);
            ChatGroupMemberDeleteActivity activity = reference.get();
            // Results are dropped if the activity is gone or finishing, so initData never touches
            // a closing screen.
            if (activity != null && !activity.isFinishing()) {
                if (members != null) {
                    activity.initData(members);
                }
            }
        }
    }

    private void initView() {
        // Created here, on the main thread, so its messages are handled on the main looper.
        handler = new UIHandler(this);

        ll_showall = findViewById(R.id.ll_showall);
        rl_search = findViewById(R.id.rl_search);
        rl_showsearch = findViewById(R.id.rl_showsearch);
        rl_cancel = findViewById(R.id.rl_cancel);
        tv_back = (TextView) findViewById(R.id.tv_back);
        iv_no_data = findViewById(R.id.iv_no_data);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        lv_searchmembers = (ListView) findViewById(R.id.lv_searchmembers);
        // The search adapter is given no section letters and hides its head, matching the plain
        // result list.
        searchAdapter = new ChatGroupMembersAdapter(mContext, searchList, null);
        searchAdapter.setShowHead(false);
        lv_searchmembers.setAdapter(searchAdapter);

        rl_search.setOnClickListener(this);
        rl_cancel.setVisibility(View.GONE);
        et_keyword.addTextChangedListener(this);
        lv_searchmembers.setOnTouchListener(this);
        lv_searchmembers.setOnItemClickListener(this);
        rl_cancel.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        headerHost = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.telvivel_groupmemberdelete_header, null);
        lv_groupmembers = (ListView) findViewById(R.id.lv_groupmembers);
        // The header holds the host and manager rows, so list positions are shifted by one;
        // onItemClick subtracts it.
        lv_groupmembers.addHeaderView(headerHost);
        adapter = new ChatGroupMembersAdapter(mContext, list, pinyin);
        lv_groupmembers.setAdapter(adapter);
        lv_groupmembers.setOnItemClickListener(this);

        TextView tv_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        MM_FriendList_SideBar_V2 sidebar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        String letter[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        sidebar.setRightCharacter(letter);
        sidebar.setTextView(tv_mid_letter);
        sidebar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String section) {
                // getPositionForSection gives an index into list or -1 when no member has that
                // letter. The header count is added because ListView positions include the header,
                // so index 0 becomes selection 1.
                int position = adapter.getPositionForSection(section.charAt(0));
                if (position != -1) {
                    lv_groupmembers.setSelection(position + lv_groupmembers.getHeaderViewsCount());
                }
            }
        });


    }

    private void initData(ArrayList<ChatGroupMembersAdapter.Member> members) {
        list.clear();
        pinyin.clear();
        // Clearing ticks here keeps deleteMembers in step with the fresh Member objects, which all
        // start unticked.
        deleteMembers.clear();

        // The section letters come from TelviVelUtils.sortGroupMemberItem before the members are
        // handed to the adapter.
        pinyin.addAll(TelviVelUtils.sortGroupMemberItem(members));
        list.addAll(members);
        adapter.notifyDataSetChanged();

        // deleteMembers was just emptied, so this always hides the count label.
        if (deleteMembers.size() == 0) {
            setRight1("");
        } else {
            setRight1("删除(" + deleteMembers.size() + ")");
        }
        // The title count covers only the selectable members, not the host or the manager shown in
        // the header.
        setTitle("删除群成员(" + list.size() + ")");

        View ll_manager = headerHost.findViewById(R.id.ll_manager);
        View line = headerHost.findViewById(R.id.line);
        ImageView iv_host = (ImageView) headerHost.findViewById(R.id.host_icon);
        ImageView iv_manager = (ImageView) headerHost.findViewById(R.id.manager_icon);
        TextView tv_host = (TextView) headerHost.findViewById(R.id.host_name);
        TextView tv_manager = (TextView) headerHost.findViewById(R.id.manager_name);
        TextView tv_mark_host = (TextView) headerHost.findViewById(R.id.host_mark);
        TextView tv_mark_manager = (TextView) headerHost.findViewById(R.id.manager_mark);

        // Without a manager the manager row and divider are hidden and the host row carries the 我
        // mark. Otherwise the host row is marked 群主 and the manager row 我.
        if (manager == null) {
            ll_manager.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tv_mark_host.setText("我");
            showname(tv_host, host);
            ImageUtils.setImage(host.LogoUrl, R.drawable.telvivel_newicon_avatar_default, iv_host);
        } else {
            ll_manager.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

            tv_mark_host.setText("群主");
            tv_mark_manager.setText("我");
            showname(tv_host, host);
            showname(tv_manager, manager);
            ImageUtils.setImage(host.LogoUrl, R.drawable.telvivel_newicon_avatar_default, iv_host);
            ImageUtils.setImage(manager.LogoUrl, R.drawable.telvivel_newicon_avatar_default, iv_manager);
        }
    }

    /**
     * Picks the first non-empty name in this order: remark name, group name card, real name,
     * nickname, SolvivoName, then the account name passed through deleteMH. If all are empty, the
     * text is left unchanged.
     */
    private void showname(TextView tv, ImChatGroupMember member) {
        if (!TelviVelStringUtils.isNullOrEmpty(member.RemarksName)) {
            tv.setText(member.RemarksName);
        } else if (!TelviVelStringUtils.isNullOrEmpty(member.chat_group_name_card)) {
            tv.setText(member.chat_group_name_card);
        } else if (!TelviVelStringUtils.isNullOrEmpty(member.TrueName)) {
            tv.setText(member.TrueName);
        } else if (!TelviVelStringUtils.isNullOrEmpty(member.nickname)) {
            tv.setText(member.nickname);
        } else if (!TelviVelStringUtils.isNullOrEmpty(member.SolvivoName)) {
            tv.setText(member.SolvivoName);
        } else if (!TelviVelStringUtils.isNullOrEmpty(member.name)) {
            tv.setText(TelviVelStringUtils.deleteMH(member.name));
        }
    }

    /**
     * Filters the already loaded members by substring on the name card, remark name, nickname or
     * deleteMH(name). The real name and SolvivoName are not searched. The match is case-sensitive.
     */
    private static class SearchTask extends AsyncTask<String, Void, ArrayList<ChatGroupMembersAdapter.Member>> {
        WeakReference<ChatGroupMemberDeleteActivity> reference;

        /**
         * Copied on the main thread in the constructor, so the background filter never walks list
         * while initData may be refilling it.
         */
        ArrayList<ChatGroupMembersAdapter.Member> snapshot;

        SearchTask(ChatGroupMemberDeleteActivity activity) {
            reference = new WeakReference<>(activity);
            snapshot = new ArrayList<>(activity.list);
        }

        @Override
        protected ArrayList<ChatGroupMembersAdapter.Member> doInBackground(String... strings) {
            ChatGroupMemberDeleteActivity activity = reference.get();
            // Only the first argument is used as the keyword; onTextChanged always passes one.
            String keyword = strings[0];

            ArrayList<ChatGroupMembersAdapter.Member> list = null;
            if (activity != null) {
                list = new ArrayList<>();
                // Reads a copy of activity.list taken on the main thread.
                for (ChatGroupMembersAdapter.Member member : snapshot) {
                    ImChatGroupMember m = member.imChatGroupMember;
                    if ((!TelviVelStringUtils.isNullOrEmpty(m.chat_group_name_card) && m.chat_group_name_card.contains(keyword))
                            || (!TelviVelStringUtils.isNullOrEmpty(m.RemarksName) && m.RemarksName.contains(keyword))
                            || (!TelviVelStringUtils.isNullOrEmpty(m.nickname) && m.nickname.contains(keyword))
                            || (!TelviVelStringUtils.isNullOrEmpty(m.name) && TelviVelStringUtils.deleteMH(m.name).contains(keyword))) {
                        list.add(member);
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatGroupMembersAdapter.Member> members) {
            super.onPostExecute(members);
            ChatGroupMemberDeleteActivity activity = reference.get();
            // A search still running when the words were erased shows nothing.
            if (activity != null && !activity.isFinishing()
                    && !TelviVelStringUtils.isNullOrEmpty(activity.et_keyword.getText().toString())) {
                // Null means the activity was gone when the filter ran, so the screen is left
                // untouched.
                if (members != null) {
                    if (members.size() > 0) {
                        // 显示
                        activity.iv_no_data.setVisibility(View.GONE);
                        // 数据
                        activity.searchList.clear();
                        // The results replace the previous search; the Member objects are the same
                        // ones the full list shows, so ticks carry over.
                        activity.searchList.addAll(members);

                        activity.searchAdapter.notifyDataSetChanged();

                        // Sets 确定 when a result was ticked earlier. The label is not reset to 取消
                        // when none of the results is ticked.
                        Iterator<ChatGroupMembersAdapter.Member> iterator = members.iterator();
                        while (iterator.hasNext()) {
                            ChatGroupMembersAdapter.Member m = iterator.next();
                            if (m.selectState == ChatGroupMembersAdapter.Member.SELECTSTATE_CHECKED) {
                                activity.tv_back.setText("确定");
                                break;
                            }
                        }
                    } else {
                        // No match clears the old results and shows the empty-state image instead.
                        activity.searchList.clear();
                        activity.searchAdapter.notifyDataSetChanged();
                        // 显示
                        activity.iv_no_data.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Weak reference again, so a pending message does not keep a destroyed activity alive;
     * messages for a collected activity are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatGroupMemberDeleteActivity> reference;

        UIHandler(ChatGroupMemberDeleteActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatGroupMemberDeleteActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_KICKMEMBERSSUCCEED:
                        // The reload is started first; the dialog closes and the toast shows while
                        // members load, and the reload clears every tick.
                        new GetMemberTask(activity).execute();
                        activity.cancelDialog();
                        activity.toast("删除成功");
                        break;
                    case HANDLER_KICKMEMBERSFAILED:
                        activity.cancelDialog();
                        activity.toast("删除失败");
                        break;
                }
            }
        }
    }

    private void showAllMember() {
        // Leaving search hides the keyboard and restores the header bar and full list.
        updateKeyboardState(true);

        baseLayout.header_bar.setVisibility(View.VISIBLE);
        ll_showall.setVisibility(View.VISIBLE);
        rl_showsearch.setVisibility(View.GONE);
    }

    private void showSearchMember() {
        baseLayout.header_bar.setVisibility(View.GONE);
        ll_showall.setVisibility(View.GONE);
        rl_showsearch.setVisibility(View.VISIBLE);
        // Entering search always starts with the 取消 label; ticks in the results switch it to 确定.
        tv_back.setText("取消");

        updateKeyboardState(false);
    }

    private void updateKeyboardState(boolean isHide) {
        // Focus is forced on the search box in both cases so the input method has a target view
        // and window token.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (isHide) {
                imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0); // 隐藏
            } else {
                // Before showing the keyboard the cursor moves to the end of any existing text.
                et_keyword.setSelection((et_keyword.getText().toString()).length());
                imm.showSoftInput(et_keyword, 0); // 显示
            }
        }
    }

    private void toast(String content) {
        TelviVelUtils.showToast(mContext, content);
    }

    private void showDialog(String msg) {
        // A dialog already showing is reused, so repeated calls do not stack dialogs. No new
        // dialog is made while the activity is finishing.
        if (!(mProcessDialog != null && mProcessDialog.isShowing())) {
            if (!TelviVelStringUtils.isNullOrEmpty(msg)) {
                if (!isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext, msg);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
                }
            }

            mProcessDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing by any route also cancels the dialog.
                            mProcessDialog.cancel();
                        }
                    });
        }
    }

    private void cancelDialog() {
        // Only a showing dialog is cancelled, so this is harmless when no request is in progress.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }
}
