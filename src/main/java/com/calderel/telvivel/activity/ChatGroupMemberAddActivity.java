/*
 * Lets the user pick contacts either to start a new group chat or to add them to an existing
 * group. initData loads contacts from the local database. It also collects the names already in
 * the conversation (the one-on-one partner and any current group members); those rows show as
 * selected and cannot be toggled. Tapping a row adds it to or removes it from listFriendChecked.
 * That one list backs the bottom strip adapter, the row checkmarks and the header count. The
 * header confirm sends a batchInviteCreate or batchInvite socket command under a fresh message
 * key. The reply methods dismiss the progress dialog, parse the result, and then open the chat,
 * close the screen or show a dialog through ShowDialogHandler.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.GroupMemberAddAdapter;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.calderel.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_FriendList_SideBar_V2;
import com.solvivo.telvivel.widget.SolvivoDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// 群聊天之添加成员界面
public class ChatGroupMemberAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Alphabetical contact list, indexed by the side bar through
     * MyFriendListAdapter.getPositionForSection.
     */
    private ListView lv_groupmembers;

    /**
     * Contacts the user has picked. The bottom strip adapter, the checkmarks in getView, the
     * header count and both invite commands all read this same list.
     */
    private List<ImContact> listFriendChecked;

    /**
     * Horizontal strip of picked contacts. It is only made visible and given an adapter when the
     * database returned at least one contact.
     */
    private RecyclerView hlv_selectData;
    // 群聊已选中的成员信息
    private GroupMemberAddAdapter selectAdapter;
    // 所有的联系人
    private List<ImContact> listMyFriend;
    private List<ImContactGroup> listGroup;
    /**
     * Picked contacts keyed by name. Rows are added here on selection, and nothing in this class
     * removes them on deselection.
     */
    private HashMap<String, ImContact> hashMap;
    private MyFriendListAdapter myFriendAdapter;
    private ImDbManager imDbManager;
    private ImChatGroup groupinfo;
    /**
     * Server id of the existing group. When it is empty the confirm button creates a new group
     * instead of inviting into one.
     */
    private String serverid;
    /**
     * Partner of the current one-on-one chat, read from the intent and possibly null. It is
     * counted against the selection limit and added to a new group's invitee list.
     */
    private String username = "";
    private String online;
    private String tishiyu;
    private List<Character> pinyin_list = new ArrayList<Character>();
    private MM_FriendList_SideBar_V2 sideBar;
    private ImageView iv_no_data;
    /**
     * Names that are already in the chat. Their rows show as selected, and a tap on them is
     * ignored.
     */
    private List<String> list_names;
    /**
     * Whatever dialog is currently shown, either a progress dialog or a prompt. onDestroy
     * dismisses it if it is still showing.
     */
    private Dialog dialog;
    /**
     * Created in initData on the main thread, so every dialog it posts runs on that thread.
     */
    private ShowDialogHandler handler;

    private int create_group_successful;

    /**
     * Remembers which confirm path was taken, so createResult can choose the matching limit
     * message for state 2.
     */
    private boolean iscreate = false;

    /**
     * The what codes for ShowDialogHandler: a plain prompt, or a prompt that closes the activity
     * when confirmed.
     */
    private static final int MSG_SHOW_DIALOG_MESSAGE = 1;
    private static final int MSG_SHOW_DIALOG_ONE_BTN_FINISH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initView must run first, because initData binds the side bar and list views it looks up.
        // registerListeners comes last and uses the adapters that initData creates.
        initView();
        initData();
        registerListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        // Nothing is sent when no contact has been picked; the header text is also blank in that
        // case.
        if (listFriendChecked.size() == 0) {
            return;
        }
        // An empty serverid means the screen was opened without group info, for example from a
        // one-on-one chat.
        if (TelviVelStringUtils.isNullOrEmpty(serverid)) {
            iscreate = true;
            batchInviteCreateGroup();
        } else {
            iscreate = false;
            batchInviteGroup();
        }

    }

    // 到服务器创建并邀请新的群成员
    private void batchInviteCreateGroup() {
        // The progress dialog is skipped while finishing, so it is not attached to a closing
        // window. dialog then keeps its previous value.
        if (!isFinishing()) {
            dialog = TelviVelUtils.showProcessDialog(mContext, "准备开始群聊");
        }
        String names = "";
        // The partner of the current one-on-one chat is appended to a copy of the invite list, so
        // the new group contains them too. listFriendChecked itself is left as the user chose it,
        // so a repeated confirm does not append the partner again.
        List<ImContact> invitees = new ArrayList<ImContact>(listFriendChecked);
        if (!TelviVelStringUtils.isNullOrEmpty(username)) {
            ImContact im = new ImContact();
            im.name = username;
            invitees.add(im);
        }
        // Joins the invitee names with commas. For example, picks "a" and "b" plus partner "p"
        // produce "a,b,p".
        for (int i = 0; i < invitees.size(); i++) {
            if (i == 0)
                names = invitees.get(i).name;
            else
                names = names + "," + invitees.get(i).name;
        }
        HashMap<String, String> map = new HashMap<String, String>();

        // A random key per request, so the reply can be matched to this particular send.
        String messagekey = UUID.randomUUID().toString();
        map.put("command", "batchInviteCreate");
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("type", "agent");//消息类型imduserType
        map.put("clienttype", "phone");
        map.put("msgContent", names);
        // Proposes a group name made of the current user's nickname, a space, and the first pick's
        // nickname (or its name after deleteMH). The result is cut to 10 characters, so
        // "Alexander" plus "Bob" becomes "Alexander ".
        String qunName = ChatInit.getNickname();
        if (listFriendChecked != null && listFriendChecked.size() > 0) {
            ImContact ic = listFriendChecked.get(0);
            String n = ic.nickname;
            if (TelviVelStringUtils.isNullOrEmpty(n)) {
                n = TelviVelStringUtils.deleteMH(ic.name);
            }
            qunName = qunName + " " + n;
            if (qunName.length() > 10) {
                qunName = qunName.substring(0, 10);
            }
        }
        map.put("message", qunName);
        map.put("agentname", ChatInit.getNickname());
        // The bus registration is made before the message is sent, so it already exists when any
        // reply keyed by messagekey comes back.
        ChatManager.getInstance().geteBus().register(this, "batchInviteCreate", messagekey);
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), "batchInviteCreate");
    }

    /**
     * Reply handler for batchInviteCreate. It closes the progress dialog and passes the raw reply
     * to createResult.
     */
    public void batchInviteCreateStart(String message) {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        createResult(message);
    }

    /**
     * Failure handler. The network toast is shown only if the progress dialog was still up, so it
     * appears at most once per request and not after a successful reply has already cleared
     * dialog.
     */
    public void batchInviteCreateEnd(String message) {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
            TelviVelUtils.showToast(mContext,"创建群聊失败，请检查你的网络设置");
        }
    }

    // 到服务器添加进新的群组
    private void batchInviteGroup() {
        if (!isFinishing()) {
            dialog = TelviVelUtils.showProcessDialog(mContext, "准备开始群聊");
        }
        String names = "";
        // Unlike the create path, only the picked contacts are sent; the partner is not appended.
        for (int i = 0; i < listFriendChecked.size(); i++) {
            if (i == 0)
                names = listFriendChecked.get(i).name;
            else
                names = names + "," + listFriendChecked.get(i).name;
        }
        HashMap<String, String> map = new HashMap<String, String>();

        String messagekey = UUID.randomUUID().toString();
        map.put("command", "batchInvite");
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("type", "agent");//消息类型imduserType
        map.put("clienttype", "phone");
        map.put("msgContent", names);
        // The target group's server id goes in the message field, where the create path puts the
        // proposed group name.
        map.put("message", serverid);
        map.put("agentname", ChatInit.getNickname());
        ChatManager.getInstance().geteBus().register(this, "batchInvite", messagekey);
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), "batchInvite");
    }

    /**
     * Reply handler for batchInvite. On a type 1 result the screen simply closes; other result
     * types are handled by inviteResult's dialogs.
     */
    public void batchInviteStart(String message) {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        inviteResult(message,new DealSuccess() {
            @Override
            public void dealWith() {
                finish();
            }
        });
    }

    /**
     * Shows the invite failure toast only if the progress dialog was still showing when the
     * failure arrived.
     */
    public void batchInviteEnd(String message) {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
            TelviVelUtils.showToast(mContext,"邀请失败，请检查你的网络设置");
        }
    }

    protected void registerListeners() {

        lv_groupmembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Contacts already in the chat are skipped entirely, so they cannot be unchecked
                // or counted.
                if (!list_names.contains(listMyFriend.get(position).name)) {

                    // Toggles the pick. Adding goes through increaseChecked, which may refuse at
                    // the limit, yet the contact is still stored in hashMap.
                    if (myFriendAdapter.getAllChecked().contains(listMyFriend.get(position))) {
                        myFriendAdapter.decreaseChecked(listMyFriend.get(position));
                    } else {
                        myFriendAdapter.increaseChecked(listMyFriend.get(position));
                        hashMap.put(listMyFriend.get(position).name, listMyFriend.get(position));
                    }
                    // Redraws only the tapped row in place instead of the whole list, then
                    // refreshes the bottom strip and the header count.
                    myFriendAdapter.updatePositionView(parent, view, position, listMyFriend.get(position));
                    selectAdapter.notifyDataSetChanged();
                    changeHeaderText();
                }
            }
        });
    }
    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a destroyed
     * activity alive. Once the activity has been collected, the message is dropped.
     */
    private static class ShowDialogHandler extends Handler {
        WeakReference<ChatGroupMemberAddActivity> reference;
        ShowDialogHandler(ChatGroupMemberAddActivity activity) {
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatGroupMemberAddActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            // msg.obj is always the prompt text in the messages this class posts.
            String message = (String) msg.obj;
            switch (msg.what) {
                case MSG_SHOW_DIALOG_MESSAGE:
                    activity.showDialog(message);
                    break;
                case MSG_SHOW_DIALOG_ONE_BTN_FINISH:
                    activity.showDialogAndFinish(message);
                    break;
                default:
                    break;
            }
        }
    }
    private void initData() {
        handler = new ShowDialogHandler(this);
        if (imDbManager == null) {

            imDbManager = new ImDbManager(mContext);
        }

        Intent intent = getIntent();
        if (intent != null) {
            hashMap = new HashMap<String, ImContact>();
            // groupinfo is present only when adding members to an existing group; otherwise
            // serverid stays null.
            groupinfo = (ImChatGroup) intent.getSerializableExtra("groupinfo");
            username = intent.getStringExtra("username");
            online = intent.getStringExtra("onLine");
        }
        if (list_names == null) {
            list_names = new ArrayList<String>();
        }
        if (!TelviVelStringUtils.isNullOrEmpty(username)) {
            list_names.add(username);
        }
        if (listGroup == null) {
            listGroup = new ArrayList<ImContactGroup>();
        }

        if (listMyFriend == null) {
            listMyFriend = new ArrayList<ImContact>();
        }
        if (groupinfo != null) {
            serverid = groupinfo.serverid;

            // Every member name already stored for this group is added to list_names, so those
            // contacts show as selected and locked.
            HashMap<String, ImChatGroupMember> maps = imDbManager.getMapChatgroupMember(serverid);
            Iterator<String> iterator = maps.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                list_names.add(name);
            }
        }

        List<ImContactGroup> imcgs = imDbManager.getListContactGroup();

        // Only contact groups named "我的好友" are kept in listGroup.
        for (ImContactGroup imcg : imcgs) {
            if ("我的好友".equals(imcg.name)) {
                listGroup.add(imcg);
            }
        }
        if (listFriendChecked == null) {
            listFriendChecked = new ArrayList<ImContact>();
        }

        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = myFriendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_groupmembers.setSelection(position);
                }
            }
        });

        // The adapter starts with empty lists and is refilled by updateData below once contacts
        // are loaded.
        myFriendAdapter = new MyFriendListAdapter(mContext, listMyFriend, pinyin_list);
        lv_groupmembers.setAdapter(myFriendAdapter);

        // The field is replaced with the database list. The click listener and the strip callback
        // read the field, so they see this new list.
        listMyFriend = imDbManager.getListContact();
        // Letter per contact, used as the section header in getView and for side bar lookups. It
        // must hold an entry for each index of listMyFriend.
        pinyin_list = TelviVelUtils.sortGroupItem(listMyFriend);

        if (listMyFriend != null && listMyFriend.size() > 0) {

            iv_no_data.setVisibility(View.GONE);

            sideBar.setVisibility(View.VISIBLE);
            hlv_selectData.setVisibility(View.VISIBLE);
            lv_groupmembers.setVisibility(View.VISIBLE);

            myFriendAdapter.updateData(listMyFriend, pinyin_list);

            selectAdapter = new GroupMemberAddAdapter(listFriendChecked, new GroupMemberAddAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(int position) {
                    // Removing from the strip drops the contact by position first. decreaseChecked
                    // is then called for the matching row, and its notifyDataSetChanged redraws
                    // the list so the row's checkmark clears.
                    ImContact icm = listFriendChecked.get(position);
                    listFriendChecked.remove(position);
                    selectAdapter.notifyDataSetChanged();

                    for (int i = 0; i < listMyFriend.size(); i++) {
                        if (listMyFriend.get(i).equals(icm)) {
                            myFriendAdapter.decreaseChecked(icm);
                        }
                    }

                    changeHeaderText();
                }
            });
            hlv_selectData.setAdapter(selectAdapter);
        } else {
            // With no contacts the confirm button stays blank, and every list view is hidden
            // behind the no-data image.
            setRight1("");
            iv_no_data.setVisibility(View.VISIBLE);

            sideBar.setVisibility(View.INVISIBLE);
            hlv_selectData.setVisibility(View.INVISIBLE);
            lv_groupmembers.setVisibility(View.INVISIBLE);
        }

    }

    private void changeHeaderText() {
        if (listFriendChecked != null && listFriendChecked.size() > 0) {
            // Shows the pick count on the confirm button, e.g. "确定(3)" for three picks. An empty
            // selection blanks it.
            setRight1("确定(" + listFriendChecked.size() + ")");
        } else {
            setRight1("");
        }
    }

    private void initView() {

        setView(R.layout.telvivel_groupmemberadd_layout);
        setLeft("");
        setRight1("");
        setTitle("选择联系人");

        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        lv_groupmembers = (ListView) findViewById(R.id.elv_groupmembers);

        hlv_selectData = (RecyclerView) findViewById(R.id.hlv_bottom);
        TextView midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
        sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        // The side bar offers A to Z plus "#". A letter with no contacts is ignored by the touch
        // listener.
        sideBar.setRightCharacter(new String[]{"A",
                "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});
        sideBar.setTextView(midLetterTextView); // 字母提示控制
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // 获取屏幕尺寸
        wm.getDefaultDisplay().getHeight(); // 屏幕高度

    }

    /**
     * tagIC records which contact the row view was last bound to, so updatePositionView can find
     * that view again.
     */
    public class ChildViewHolder {
        TextView tv_head;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        ImageView iv_added;
        View line;

        ImContact tagIC;
    }


    private class MyFriendListAdapter extends BaseAdapter implements SectionIndexer {
        private List<ImContact> list;
        private List<Character> en_list;
        /**
         * Every view returned by getView, keyed by the view's toString. Rebinding a view
         * overwrites its own entry.
         */
        private HashMap<String, View> mapViews = new HashMap();


        public MyFriendListAdapter(Context context, List<ImContact> lst, List<Character> en_list) {
            list = lst;
            this.en_list = en_list;
        }

        /**
         * Swaps in the loaded contacts and their letters, then redraws the list.
         */
        public void updateData(List<ImContact> lst, List<Character> en_list) {
            list = lst;
            this.en_list = en_list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * With a view in hand, the row is rebound directly. Otherwise the cached view tagged with
         * the same contact is looked up, its entry removed, and the view rebound; getView then
         * stores it again.
         */
        public void updatePositionView(ViewGroup parent, View v, int position, ImContact imc) {
            if (v != null) {
                getView(position, v, parent);
            } else {
                String keyValue = null;
                View view = null;
                for (Map.Entry<String, View> entry : mapViews.entrySet()) {
                    ChildViewHolder cvh = (ChildViewHolder) entry.getValue().getTag();
                    if (imc.equals(cvh.tagIC)) {
                        keyValue = entry.getKey();
                        view = entry.getValue();

                    }
                }

                if (!TelviVelStringUtils.isNullOrEmpty(keyValue)) {
                    mapViews.remove(keyValue);
                    getView(position, view, parent);
                }

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImContact imCantact = list.get(position);
            // A fresh holder is created on every call, but it is replaced by the stored tag
            // whenever a view is reused.
            ChildViewHolder childViewHolder = new ChildViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.telvivel_groupmemberadd_item_layout, null);
                childViewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
                childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                childViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                childViewHolder.line = convertView.findViewById(R.id.line);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // A letter header is shown on the first row, and wherever the letter differs from the
            // row above. For letters A, A, B: row 0 shows "A", row 1 shows none, row 2 shows "B".
            if (position == 0) {
                childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
                childViewHolder.tv_head.setVisibility(View.VISIBLE);
            } else {
                if (en_list.get(position).equals(en_list.get(position - 1))) {
                    childViewHolder.tv_head.setVisibility(View.GONE);
                } else {
                    childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
                    childViewHolder.tv_head.setVisibility(View.VISIBLE);
                }

            }

            // The divider is drawn only when the next contact shares the same FirstLetter, so the
            // last row of each letter group and the last row of the list have none.
            if (position != list.size() - 1) {
                if (list.get(position).FirstLetter == list.get(position + 1).FirstLetter) {
                    childViewHolder.line.setVisibility(View.VISIBLE);
                } else {
                    childViewHolder.line.setVisibility(View.GONE);
                }

            } else {
                childViewHolder.line.setVisibility(View.GONE);
            }

            // The display name falls back in order: remarks name, true name, nickname, the SolviVo
            // name field, then name. If all are empty, the view keeps whatever text it had before.
            if (!TelviVelStringUtils.isNullOrEmpty(imCantact.RemarksName)) {
                childViewHolder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imCantact.RemarksName));
            } else if (!TelviVelStringUtils.isNullOrEmpty(imCantact.TrueName)) {
                childViewHolder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imCantact.TrueName));
            } else if (!TelviVelStringUtils.isNullOrEmpty(imCantact.nickname)) {
                childViewHolder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imCantact.nickname));
            } else if (!TelviVelStringUtils.isNullOrEmpty(imCantact.SolvivoName)) {
                childViewHolder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imCantact.SolvivoName));
            } else if (!TelviVelStringUtils.isNullOrEmpty(imCantact.name)) {
                childViewHolder.tv_menu_child.setText(TelviVelStringUtils.deleteMH(imCantact.name));
            }

            // The avatar falls back in order: portrait, photo url, logo url, then the default
            // image. The default drawable also serves as the placeholder while a url loads.
            if (!TelviVelStringUtils.isNullOrEmpty(imCantact.potrait)) {
                ImageUtils.setImage(imCantact.potrait, R.drawable.telvivel_newicon_avatar_default, childViewHolder.iv_left_icon);
            } else if (!TelviVelStringUtils.isNullOrEmpty(imCantact.photourl)) {
                ImageUtils.setImage(imCantact.photourl, R.drawable.telvivel_newicon_avatar_default, childViewHolder.iv_left_icon);
            } else if (!TelviVelStringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
                ImageUtils.setImage(imCantact.LogoUrl, R.drawable.telvivel_newicon_avatar_default, childViewHolder.iv_left_icon);
            } else {
                childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_newicon_avatar_default));
            }
            // Rows are marked selected either because the user picked them or because the name is
            // already in the chat.
            if (listFriendChecked.contains(imCantact) || list_names.contains(imCantact.name)) {
                childViewHolder.iv_added.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_newicon_selected));
            } else {
                childViewHolder.iv_added.setImageDrawable(getResources().getDrawable(R.drawable.telvivel_newicon_unselect));

            }
            childViewHolder.tagIC = imCantact;
            convertView.setTag(childViewHolder);

            // Cached so updatePositionView can later find this view by its bound contact.
            mapViews.put(convertView.toString(), convertView);
            return convertView;
        }

        public void increaseChecked(ImContact id) {

            // Caps the picks at 20, or at 19 whenever username is non-null (even if empty),
            // leaving room for the partner. For example, with a partner set, the 20th pick is
            // refused and a limit prompt is posted instead.
            int limit_20 = 20;
            if (username != null) {
                limit_20 = 19;
            }
            if (listFriendChecked.size() < (limit_20 - 0)) {
                listFriendChecked.add(id);
            } else {

                String text = getResources().getString(R.string.telvivel_group_add_20_limit);
                Message msg = handler.obtainMessage(MSG_SHOW_DIALOG_MESSAGE, text);
                handler.sendMessage(msg);
            }


        }

        /**
         * Removes the pick by equals and redraws every row.
         */
        public void decreaseChecked(ImContact id) {
            listFriendChecked.remove(id);
            notifyDataSetChanged();
        }

        public List<ImContact> getAllChecked() {
            return listFriendChecked;
        }

        @Override
        public int getSectionForPosition(int section) {
            return 0;
        }

        @Override
        public int getPositionForSection(int section) {
            // The side bar passes a character as an int; casting back gives, for example, 66 →
            // 'B'. The index of the first contact with that letter is returned, or -1 if none has
            // it.
            if (en_list.contains((char) section)) {
                return en_list.indexOf((char) section);
            } else {
                return -1;
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Action to run when an invite result reports success. Each caller supplies its own next step.
     */
    private abstract class DealSuccess{
        public abstract void dealWith();
    }

    // 解析邀请结果：成功时执行回调，否则弹窗提示
    public void inviteResult(String msg, DealSuccess success) {
        try {
            TelviVel chat = new TelviVel(msg);
            String members = "";
            // msgContent holds entries separated by ";". Each entry is name,displayName,type. Only
            // the first three entries are read, and the result type comes from the first one.
            String[] member = chat.msgContent.split(";");
            int type = 1;
            for (int i = 0; i < member.length; i++) {
                if (i < 3) {
                    String[] mInfo = member[i].split(",");
                    String name;
                    // Uses the display name when present; otherwise the raw name passed through
                    // deleteMH.
                    if (TelviVelStringUtils.isNullOrEmpty(mInfo[1])) {
                        name = TelviVelStringUtils.deleteMH(mInfo[0]);
                    } else {
                        name = mInfo[1];
                    }
                    if (i == 0) {
                        type = Integer.valueOf(mInfo[2]);
                        members = name;
                    } else {
                        members = members + "," + name;
                    }
                } else {
                    break;
                }
            }

            if (!TelviVelStringUtils.isNullOrEmpty(members)) {
                // Type 1 runs the success action. Type 2 shows the group size limit and closes on
                // confirm. Type 5 lists the blocked users and closes on confirm. Any other type
                // does nothing. For example, four type 5 entries whose display names are Ann, Bob,
                // Cat and Dan produce "用户Ann,Bob,Cat等4人已被群主拉黑，无法加入".
                switch (type) {
                    case 1:
                        success.dealWith();
                        break;
                    case 2:
                        String text = getResources().getString(R.string.telvivel_group_add_300_limit);
                        Message msg2 = handler.obtainMessage(MSG_SHOW_DIALOG_ONE_BTN_FINISH, text);
                        handler.sendMessage(msg2);
                        break;
                    case 5:

                        String text3 = "用户" + members + ((member.length > 3) ? ("等" + member.length + "人") : "") + "已被群主拉黑，无法加入";
                        Message msg3 = handler.obtainMessage(MSG_SHOW_DIALOG_ONE_BTN_FINISH, text3);
                        handler.sendMessage(msg3);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createResult(String msg) {
        try {
            TelviVel chat = new TelviVel(msg);
            // The reply's message field is groupName,state,groupId. For example, "Team,1,g42"
            // gives state 1 and opens the chat for group g42 named Team.
            final String[] info = chat.message.split(",");
            int state = Integer.valueOf(info[1]);
            switch (state) {
                case 1:
                    // On success, the per-member result is still checked. The new chat is opened
                    // and this screen closed only if that check reports type 1.
                    inviteResult(msg, new DealSuccess() {
                        @Override
                        public void dealWith() {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("group_id", info[2]);
                            intent.putExtra("group_name", info[0]);

                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
                case 2:
                    String text;
                    // Both limit prompts for state 2 leave the screen open, so the user can change
                    // the selection and confirm again. Other states show nothing.
                    if (iscreate) {
                        text = getResources().getString(R.string.telvivel_group_create_4_limit);
                    } else {
                        text = getResources().getString(R.string.telvivel_group_add_300_limit);
                    }

                    Message msg2 = handler.obtainMessage(MSG_SHOW_DIALOG_MESSAGE, text);
                    handler.sendMessage(msg2);
                    break;
                case 3:
                    String text3 = getResources().getString(R.string.telvivel_group_create_20_limit);
                    Message msg3 = handler.obtainMessage(MSG_SHOW_DIALOG_MESSAGE, text3);
                    handler.sendMessage(msg3);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Plain prompt titled "提示" that only dismisses itself.
     */
    public void showDialog(String message){
        showDialog_1btn("提示",message);
    }
    public void showDialog_1btn(String title, String message) {
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
        // The prompt is stored in dialog, so onDestroy can dismiss it if it is still open.
        dialog = builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        dialog.show();
    }
    /**
     * Prompt whose only button dismisses it and then closes the activity. Used for results after
     * which the selection cannot be retried.
     */
    public void showDialogAndFinish(String message){
        dialog = new SolvivoDialog.Builder(this).setTitle("提示")
                .setMessage(message)
                .setNegativeButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .create();
        dialog.show();

    }

}
