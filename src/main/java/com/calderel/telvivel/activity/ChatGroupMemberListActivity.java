/*
 * Shows the members of one chat group, read from the local database, as a list whose header row
 * holds the group host, with a letter sidebar and a keyword search box. onCreate reads the group
 * from the intent and builds the views. onResume and every edit of the search box run
 * GetMemberTask, which queries ImDbManager off the main thread, then refills the list and letter
 * index that the adapter shares and calls initData to switch the visible views. When the current
 * user is the host, a long press on a member row confirms a role change, and SetManagerTask sends
 * it to the server, then updates the row and the database.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.ChatGroupMembersAdapter;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.ChatGroupUpdateInfo;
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
import java.util.List;
import java.util.Map;

/**
 * 群成员列表页
 */
public class ChatGroupMemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher, View.OnTouchListener, AdapterView.OnItemLongClickListener {
    private EditText et_keyword;
    private View ll_header_right;
    private RelativeLayout rl_cancel;
    private RelativeLayout rl_data;
    private View ll_host;
    private ListView lv_groupmembers;
    private ChatGroupMembersAdapter adapter;
    /**
     * Member rows handed to the adapter in initView; they are cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current data.
     */
    private ArrayList<ChatGroupMembersAdapter.Member> list = new ArrayList();
    private ImageView iv_no_data;
    private Dialog mProcessDialog;
    /**
     * Section letters that the adapter also holds; GetMemberTask rebuilds them from
     * sortGroupMemberItem on every load.
     */
    private List<Character> pinyin = new ArrayList();
    private ImChatGroup groupinfo;
    /**
     * The member whose name equals the group's grouphost_agentid, set only by a full, non-search
     * load; a search leaves the previous value in place.
     */
    private ImChatGroupMember host;
    private String groupid;
    private TextView tv_menu_child;
    private ImageView iv_left_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_groupmember);
        setLeft("");
        setTitle("群成员");
        // The caller must pass the group as the Serializable extra "groupinfo"; its serverid
        // becomes groupid for every database query and server call here.
        groupinfo = (ImChatGroup) getIntent().getSerializableExtra("groupinfo");
        groupid = groupinfo.serverid;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen, for example after adding members, reloads the full list, but
        // not while a search is active, so the search results stay on screen.
        if (!searchflag)
            new GetMemberTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.rl_cancel == v.getId()) {
            // Clearing the text fires onTextChanged with an empty string, which leaves search mode
            // and reloads the full list.
            et_keyword.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the host header view, so member rows are offset by one: position 3 maps to
        // list.get(2). Both branches open the configured user detail screen with the same extras
        // and differ only in whose name they pass.
        if (position > 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity());
            intent.putExtra("agentName", list.get(position - 1).imChatGroupMember.name);
            intent.putExtra("form", list.get(position - 1).imChatGroupMember.name);
            intent.putExtra("group_name", "我的好友");
            intent.putExtra("fromActivity", "群聊天信息");
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity());
            intent.putExtra("agentName", host.name);
            intent.putExtra("form", host.name);
            intent.putExtra("group_name", "我的好友");
            intent.putExtra("fromActivity", "群聊天信息");
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Only the host, as matched against the logged-in username, can change roles, and only on
        // member rows. Role "3" offers promotion and role "2" offers demotion. Any other role gets
        // no dialog, but the press is still consumed by returning true, so no item click follows.
        if (position > 0 && host.name.equals(ChatInit.getImusername())) {//0是群主
            if (list.get(position - 1).imChatGroupMember.role.equals("3")) {
                final ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "设为管理员？", "取消", "确认");
                dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        // The position travels as a string because the task's parameters are
                        // String varargs; doInBackground parses it back.
                        new SetManagerTask(ChatGroupMemberListActivity.this).execute("add", list.get(position - 1).imChatGroupMember.name, String.valueOf(position));
                    }
                });
                dialog.show();
            } else if (list.get(position - 1).imChatGroupMember.role.equals("2")) {
                ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "取消设置管理员？", "取消", "确认");
                dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        new SetManagerTask(ChatGroupMemberListActivity.this).execute("cancel", list.get(position - 1).imChatGroupMember.name, String.valueOf(position));
                    }
                });
                dialog.show();
            }
//            设置管理员，取消设置
            return true;
        }
        // Returning false lets the normal item click run for the header row and for users who are
        // not the host.
        return false;
    }

    /**
     * Holds the activity only weakly so the running request does not keep a closed screen alive.
     * action, name and position are written in doInBackground and read again in onPostExecute to
     * update the right row.
     */
    private static class SetManagerTask extends AsyncTask<String, Void, ChatGroupUpdateInfo> {
        WeakReference<ChatGroupMemberListActivity> reference;
        String action;
        String name;
        int position;
        SetManagerTask(ChatGroupMemberListActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatGroupMemberListActivity activity = reference.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.showDialog("正在加载…");
            }
        }

        @Override
        protected ChatGroupUpdateInfo doInBackground(String... strings) {
            ChatGroupMemberListActivity activity = reference.get();
            ChatGroupUpdateInfo updateInfo = null;
            // If the activity is already gone, no request is made and null is returned.
            if (activity != null) {
                action = strings[0];
                name = strings[1];
                position = Integer.valueOf(strings[2]);
                Map<String, String> map = new HashMap<>();
                map.put("command", "setGroupManager");
                map.put("owner", ChatInit.getImusername());
                map.put("groupid", activity.groupid);
                map.put("im_username", name);
                map.put("action", action);
                // Asks the server to apply the role change, with the current user as owner, in
                // this group, for the named member, with action "add" or "cancel".
                updateInfo = ChatHttpApi.getGroupUpdate(map);
            }
            return updateInfo;
        }

        @Override
        protected void onPostExecute(ChatGroupUpdateInfo groupUpdateInfo) {
            super.onPostExecute(groupUpdateInfo);
            ChatGroupMemberListActivity activity = reference.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // A null result, including one caused by the activity being gone in
                // doInBackground, closes the loading dialog and shows no toast.
                activity.cancelDialog();
                if (groupUpdateInfo != null) {
                    // ret_code 1 means success; any other code shows the server's msg instead.
                    if (groupUpdateInfo.ret_code == 1) {
                        if (action.equals("add")) {
                            // The local role is changed to match the server, the list is redrawn,
                            // and the member is saved through ImDbManager, so the next
                            // GetMemberTask reads the new role.
                            activity.list.get(position - 1).imChatGroupMember.role = "2";
                            activity.adapter.notifyDataSetChanged();
                            new ImDbManager(activity).updateGroupMember(activity.list.get(position - 1).imChatGroupMember);
                        } else {
                            activity.list.get(position - 1).imChatGroupMember.role = "3";
                            activity.adapter.notifyDataSetChanged();
                            new ImDbManager(activity).updateGroupMember(activity.list.get(position - 1).imChatGroupMember);
                        }
                        TelviVelUtils.showToast(activity, "设置成功");
                    } else {
                        TelviVelUtils.showToast(activity, groupUpdateInfo.msg);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch down on the list hides the soft keyboard. Every other action calls performClick.
        // The method returns the activity's own onTouchEvent result rather than a fixed value.
        if (R.id.lv_groupmembers == v.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateKeyboardState(true);
                    break;
                default:
                    this.lv_groupmembers.performClick();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke starts a new GetMemberTask. Plain execute() runs these tasks one after
        // another, so the result of the last keystroke is shown last.
        if (!TelviVelStringUtils.isNullOrEmpty(s.toString())) {
            rl_cancel.setVisibility(View.VISIBLE);
            ll_header_right.setVisibility(View.GONE);
            // The flag is set before the task starts because initData reads it when the task ends,
            // to decide whether to show the host row and the empty image.
            searchflag = true;
            new GetMemberTask(this).execute(s.toString());
        } else {
            //取消搜索
            searchflag = false;
            new GetMemberTask(this).execute();
            ll_header_right.setVisibility(View.VISIBLE);
            rl_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The add button in the header opens the add-member screen with the same group object.
     */
    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        Intent intent = new Intent();
        intent.setClass(mContext, ChatGroupMemberAddActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        mContext.startActivity(intent);
    }

    //初始化控件
    private void initView() {
        ll_header_right = findViewById(R.id.ll_header_right);
        //头部栏右侧显示
        ll_header_right.setVisibility(View.VISIBLE);
        TextView tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_header_right.setText("");
        tv_header_right.setVisibility(View.VISIBLE);
        //添加添加按钮
        Drawable tv_header_right_add = getResources().getDrawable(R.drawable.telvivel_add_tab);
        // setCompoundDrawables draws a drawable only within the bounds already set on it, so the
        // bounds are set to the drawable's minimum size first.
        tv_header_right_add.setBounds(0, 0, tv_header_right_add.getMinimumWidth(),
                tv_header_right_add.getMinimumHeight());
        tv_header_right.setPadding(0, 10, 22, 10);
        tv_header_right.setCompoundDrawables(null, null, tv_header_right_add, null);
        //查询输入框
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        //添加监听事件，当输入框内容改变时调用onTextChanged()
        et_keyword.addTextChangedListener(this);
        // The header reuses the add-member row layout with no parent; its divider and "added" mark
        // are hidden, and it is labelled as the host.
        View headerHost = LayoutInflater.from(mContext).inflate(R.layout.telvivel_groupmemberadd_item_layout, null);
        ll_host = headerHost.findViewById(R.id.ll_host);
        tv_menu_child = (TextView) headerHost.findViewById(R.id.tv_menu_child);
        iv_left_icon = (ImageView) headerHost.findViewById(R.id.iv_left_icon);
        headerHost.findViewById(R.id.line).setVisibility(View.GONE);
        ((TextView) headerHost.findViewById(R.id.tv_head)).setText("群主");
        headerHost.findViewById(R.id.iv_added).setVisibility(View.GONE);
        //搜索结果内容布局
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);
        //搜索结果取消按钮
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(this);
        rl_cancel.setVisibility(View.GONE);
        rl_data.setVisibility(View.VISIBLE);
        //数据列表
        lv_groupmembers = (ListView) findViewById(R.id.lv_groupmembers);
        // The header is added before setAdapter, which older Android versions require. It shifts
        // every adapter position by one, which the click handlers and the sidebar offset account
        // for.
        lv_groupmembers.addHeaderView(headerHost);
        adapter = new ChatGroupMembersAdapter(mContext, list, pinyin);
        lv_groupmembers.setAdapter(adapter);
        lv_groupmembers.setOnItemClickListener(this);
        lv_groupmembers.setOnItemLongClickListener(this);
        lv_groupmembers.setOnTouchListener(this);
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        iv_no_data.setVisibility(View.GONE);
        //列表显示分类。点击分类，显示所选值
        TextView midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
        MM_FriendList_SideBar_V2 sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        sideBar.setRightCharacter(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});
        sideBar.setTextView(midLetterTextView);
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {//s=点击列表位置对应A-Z并返回
                // getPositionForSection gives the first adapter position for the letter, or -1 if
                // no member has that letter. Adding the header count turns it into a list row:
                // letter C at adapter position 4 selects row 5.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_groupmembers.setSelection(position + lv_groupmembers.getHeaderViewsCount());
                }
            }
        });
    }

    /**
     * Loads members on a background thread. Called with a non-empty keyword it searches; with no
     * argument it loads the whole group.
     */
    private static class GetMemberTask extends AsyncTask<String, Void, ArrayList<ChatGroupMembersAdapter.Member>> {
        WeakReference<ChatGroupMemberListActivity> reference;
        GetMemberTask(ChatGroupMemberListActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<ChatGroupMembersAdapter.Member> doInBackground(String... params) {
            ArrayList<ChatGroupMembersAdapter.Member> list = null;
            ChatGroupMemberListActivity activity = reference.get();
            if (activity != null) {
                boolean issearch = false;
                // A null array, no argument or an empty first argument all mean a full load.
                if (params != null && params.length > 0 && !TelviVelStringUtils.isNullOrEmpty(params[0])) {
                    issearch = true;
                }
                List<ImChatGroupMember> members;
                if (issearch) {
                    ImDbManager db = new ImDbManager(activity);
                    members = db.searchChatGroupMembers(activity.groupid, params[0]);
                } else {
                    ImDbManager db = new ImDbManager(activity);
                    // A null keyword asks searchChatGroupMembers for every member of the group.
                    members = db.searchChatGroupMembers(activity.groupid, null);
                }

                list = new ArrayList<>();
                for (ImChatGroupMember m : members) {
                    // In a full load the host is taken out of the rows and stored in activity.host
                    // for the header. In a search the host stays in the results as an ordinary
                    // row, and activity.host keeps its old value.
                    if (!(m.name.equals(activity.groupinfo.grouphost_agentid)) || issearch) {
                        list.add(new ChatGroupMembersAdapter.Member(m, ChatGroupMembersAdapter.Member.SELECTSTATE_GONE));
                    } else {
                        activity.host = m;
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatGroupMembersAdapter.Member> members) {
            super.onPostExecute(members);
            ChatGroupMemberListActivity activity = reference.get();
            // A null result means the activity was gone during the query, so nothing is changed.
            if (activity != null && members != null) {
                activity.list.clear();
                activity.pinyin.clear();
                // The letter index is rebuilt from sortGroupMemberItem before the rows are added
                // back.
                activity.pinyin.addAll(TelviVelUtils.sortGroupMemberItem(members));
                activity.list.addAll(members);
                activity.initData();
            }
        }
    }

    //为ListView填充数据
    private void initData() {
        // In search mode an empty result swaps the list for the no-data image, and the host header
        // is always hidden. In full mode the list is always shown, and the header appears only if
        // a host was found.
        if (searchflag) {
            if (list.size() > 0) {
                rl_data.setVisibility(View.VISIBLE);
                iv_no_data.setVisibility(View.GONE);
            } else {
                rl_data.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.VISIBLE);
            }
            ll_host.setVisibility(View.GONE);
        } else {
            rl_data.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            if (host == null) {
                ll_host.setVisibility(View.GONE);
            } else {
                ll_host.setVisibility(View.VISIBLE);
                // The display name is taken from the first non-empty field in this order: remark,
                // group name card, true name, nickname, SolvivoName, name. The last four go through
                // deleteMH first.
                if (!TelviVelStringUtils.isNullOrEmpty(host.RemarksName)) {
                    tv_menu_child.setText(host.RemarksName);
                } else if (!TelviVelStringUtils.isNullOrEmpty(host.chat_group_name_card)) {
                    tv_menu_child.setText(host.chat_group_name_card);
                } else if (!TelviVelStringUtils.isNullOrEmpty(host.TrueName)) {
                    tv_menu_child.setText(TelviVelStringUtils.deleteMH(host.TrueName));
                } else if (!TelviVelStringUtils.isNullOrEmpty(host.nickname)) {
                    tv_menu_child.setText(TelviVelStringUtils.deleteMH(host.nickname));
                } else if (!TelviVelStringUtils.isNullOrEmpty(host.SolvivoName)) {
                    tv_menu_child.setText(TelviVelStringUtils.deleteMH(host.SolvivoName));
                } else if (!TelviVelStringUtils.isNullOrEmpty(host.name)) {
                    tv_menu_child.setText(TelviVelStringUtils.deleteMH(host.name));
                }
                // The host's avatar loads from LogoUrl, with the default avatar drawable passed in
                // as the fallback.
                ImageUtils.setImage(host.LogoUrl, R.drawable.telvivel_newicon_avatar_default, iv_left_icon);
            }
        }
        // The adapter is refreshed in both modes because GetMemberTask has already replaced the
        // contents of list and pinyin.
        adapter.notifyDataSetChanged();
    }

    /**
     * 键盘输出状态更新通知方法
     *
     * @param fouse true 隐藏软键盘，false 显示软键盘
     */
    private void updateKeyboardState(boolean fouse) {
        // The search box takes focus in both cases. The only call in this class passes true, which
        // hides the keyboard.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (fouse) {
                /**
                 * 隐藏软键盘
                 */
                inputMethodManager.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
            } else {
                /**
                 * 显示软键盘
                 */
                et_keyword.setSelection(et_keyword.getText().toString().length());
                inputMethodManager.showSoftInput(et_keyword, 0);
            }
        }
    }

    private void showDialog(String text) {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        // Non-empty text chooses the overload that shows a message.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!TelviVelStringUtils.isNullOrEmpty(text)) {
                if (!isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext, text);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
                }
            }
            // Dismissing the dialog by any route also cancels it.
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }

    private void cancelDialog() {
        // Does nothing when no dialog exists or it is already closed, so it can be called after
        // any request outcome.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    /**
     * True while the search box holds text. onResume reads it to skip its reload, and initData
     * reads it to pick the search layout.
     */
    private boolean searchflag = false;
}
