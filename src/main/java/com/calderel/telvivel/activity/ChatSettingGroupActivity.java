/*
 * Shows and edits the settings of one group chat, whose id arrives as the "groupid" intent extra.
 * On each resume, GetDataAsyncTask reads the group, the user's own name card and the member grid
 * from the local database; it runs again after a server sync of that group succeeds. Edits to the
 * name card, group name, notice and notify flag go to ChatHttpApi in AsyncTasks. These tasks hold
 * the activity weakly, share one progress dialog, and on success write to groupinfo, the database
 * and the views. Leaving or dissolving the group goes out as a socket message, and the reply is
 * parsed in dealquitResult and handed to UIHandler.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.ChatSettingGroupAdapter;
import com.calderel.telvivel.adapter.ChatSettingGroupAdapter.ChatSettingGroupMember;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.ChatGroupUpdateInfo;
import com.calderel.telvivel.entity.GroupFlag;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchSingleGroupManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatCustomDialog;
import com.calderel.telvivel.widget.ChatCustomEditDialog;
import com.calderel.telvivel.widget.ChatCustomSingleButtonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 群聊天信息
 */
public class ChatSettingGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Handler code for a failed group name change; its case restores groupname from
     * groupinfo.name.
     */
    private static final int HANDLER_CHANGENAMEFAILED = 0;
    /**
     * 群名称更改成功
     */
    private static final int HANDLER_CHANGENAMESUCCEED = 1;
    /**
     * 退群失败
     */
    private static final int HANDLER_QUITGROUPFAILED = 2;
    /**
     * 退群成功
     */
    private static final int HANDLER_QUITGROUPSUCCEED = 3;

    /**
     * Read from the intent in onCreate and sent with every server request and database lookup of
     * this screen.
     */
    private String groupid;
    /**
     * The next three fields are filled by GetDataAsyncTask and replaced by the edit tasks only
     * after the server reports success.
     */
    private String groupname;
    private String namecard;
    private String notice;

    /**
     * The same instance backs the adapter, so clearing and refilling it and then calling
     * notifyDataSetChanged redraws the grid. Its order is the host, then the other members, then
     * the add tile, then the delete tile if the user may delete.
     */
    private ArrayList<ChatSettingGroupMember> list = new ArrayList<>();
    private ChatSettingGroupAdapter adapter;

    /**
     * True when the group's notifyState is "0"; it picks the on or off image of iv_ignore.
     */
    private boolean ignore = false;
    /**
     * The current user's own member record, whose chat_group_name_card is shown as namecard and
     * rewritten after a card change.
     */
    private ImChatGroupMember self;
    /**
     * isHost is true when the group's host id equals the current IM user name, and isManager when
     * the group role is "2". Either one allows name and notice edits, adds the delete tile and
     * changes the member query.
     */
    private boolean isHost = false;
    private boolean isManager = false;

    /**
     * One progress dialog shared by all tasks; showDialog creates no second one while it is
     * showing.
     */
    private Dialog mProcessDialog;

    private TextView tv_groupname;
    private TextView tv_namecard;
    private TextView tv_notice;
    private ImageView iv_groupavatar;
    private ImageView iv_ignore;
    private TextView tv_quitgroup;

    /**
     * Loaded by GetDataAsyncTask and passed as an extra to the member, add, delete and avatar
     * screens; the update tasks change it in place and save it.
     */
    private ImChatGroup groupinfo;

    /**
     * Created in onCreate on the main thread, so the quit results posted to it are handled on that
     * thread.
     */
    private UIHandler handler;

    /**
     * Only the views are set up here; data loading waits for onResume, so returning from a child
     * screen also reloads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_settinggroup);

        setTitle("聊天设置");
        setLeft("");

        // Must be set before any task runs, because every task reads it.
        groupid = getIntent().getStringExtra("groupid");

        handler = new UIHandler(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows local data at once; the sync below reloads only on success, and a failed sync
        // keeps the local data.
        new GetDataAsyncTask(this).execute();

        new SynchSingleGroupManager(mContext, groupid, new SynchSingleGroupManager.SynchListener() {
            @Override
            public void succeed(String groupid) {
                new GetDataAsyncTask(ChatSettingGroupActivity.this).execute();
            }

            @Override
            public void failed(String groupid) {

            }
        }).execute();
    }
    /**
     * Dispatches on the id of the clicked row or view; each branch handles one setting.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(R.id.rl_groupmember == v.getId()){

            Intent intent = new Intent();
            intent.setClass(mContext, ChatGroupMemberListActivity.class);
            intent.putExtra("groupinfo", groupinfo);
            mContext.startActivity(intent);

        } else if(R.id.rl_namecard == v.getId()){

            // The name card is limited to 10 characters. An empty card is accepted and clears the
            // card; a non-empty one must be only letters, digits or Chinese.
            showEditDialog(namecard,10, new ChatCustomEditDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomEditDialog dialog, String editMessage) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(ChatCustomEditDialog dialog, String editMessage) {
                    if(!TelviVelStringUtils.isNullOrEmpty(editMessage) && !TelviVelStringUtils.isLetterDigitOrChinese(editMessage)){
                        toast("群名片不合法");
                    }else{

                        if(!TelviVelUtils.isNetConn(mContext)){
                            toast("无网络连接");
                        }else{
                            // An unchanged card sends no request; the task receives the new card
                            // and the group id in that order.
                            if(!editMessage.equals(namecard))
                                new UpdateAsyncTask(ChatSettingGroupActivity.this).execute(editMessage,groupid);
                        }

                    }

                    dialog.dismiss();
                }
            });

        } else if(R.id.rl_groupname == v.getId()){

            // Only the host or a manager may rename; anyone else gets a one-button notice and the
            // method returns.
            if(!isHost && !isManager){
                //显示通知dialog
                ChatCustomSingleButtonDialog dialog = new ChatCustomSingleButtonDialog(mContext, "只有群主或管理员才可修改群名称","确定");
                dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {
                    @Override
                    public void onRightClick(ChatCustomSingleButtonDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }

            //显示editdialog
            showEditDialog(groupname,10, new ChatCustomEditDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomEditDialog dialog, String editMessage) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(ChatCustomEditDialog dialog, String editMessage) {
                    // A name must not be empty. The check after it rejects a comma, backslash,
                    // slash or semicolon; the literal "\\t" is a backslash followed by t, not a
                    // tab character.
                    if(TelviVelStringUtils.isNullOrEmpty(editMessage)){
                        toast("群名称不能为空");
                    }else if(contains(editMessage,",","\\t","\\","/",";")){
                        toast("群名称不合法");
                    }else{

                        if(!TelviVelUtils.isNetConn(mContext)){
                            toast("无网络连接");
                        }else{
                            if(!editMessage.equals(groupname))
                                new UpdateGroupInfoTask(ChatSettingGroupActivity.this,UpdateGroupInfoTask.TYPE_NAME).execute(editMessage);
                        }

                    }
                    dialog.dismiss();
                }
            });

        } else if(R.id.rl_recorder == v.getId()){

            Intent intent = new Intent(this,ChatMessagesActivity.class);
            intent.putExtra("groupid",groupid);
            intent.putExtra("chat_type","chat_group");
            startActivity(intent);

        } else if(R.id.rl_groupavatar == v.getId()){

            Intent intent = new Intent(this, ChatAvatarShowActivity.class);
            intent.putExtra("groupinfo",groupinfo);
            // The avatar screen gets true for the host or a manager, the same roles allowed to
            // edit the name and notice.
            intent.putExtra("ishost",(isHost || isManager) ? true : false);
            startActivity(intent);

        } else if(R.id.rl_notice == v.getId()){

            // Same role check as the group name: only the host or a manager reaches the edit
            // dialog.
            if(!isHost && !isManager){
                //显示通知dialog
                ChatCustomSingleButtonDialog dialog = new ChatCustomSingleButtonDialog(mContext, "只有群主或管理员才可修改群公告","确定");
                dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {
                    @Override
                    public void onRightClick(ChatCustomSingleButtonDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }

            //显示editdialog
            showEditDialog(notice,120, new ChatCustomEditDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomEditDialog dialog, String editMessage) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(ChatCustomEditDialog dialog, String editMessage) {
                    if(!editMessage.equals(notice)){
                        new UpdateGroupInfoTask(ChatSettingGroupActivity.this,UpdateGroupInfoTask.TYPE_NOTICE).execute(editMessage);
                    }
                    dialog.dismiss();
                }
            });
        } else if(R.id.iv_ignore == v.getId()){

            // Toggles whether group messages are ignored; the toggle happens only after the server
            // confirms.
            if(TelviVelUtils.isNetworkAvailable(this))
                new SetGroupFlag(this).execute();
            else
                toast("无网络连接，请检查网络设置");

        } else if(R.id.tv_quitgroup == v.getId()){

            // quitGroup runs only after the user confirms, and the dialog is dismissed first.
            final ChatCustomDialog dialog = new ChatCustomDialog(mContext,"", "确定退出该群？", "取消","确认");
            dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    quitGroup();
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, and the control value of that entry
        // picks the action.
        int control = list.get(position).control;
        switch (control){
            case ChatSettingGroupMember.ADDMEMBER:

                Intent intent = new Intent();
                intent.setClass(mContext, ChatGroupMemberAddActivity.class);
                intent.putExtra("groupinfo", groupinfo);
                mContext.startActivity(intent);

                break;
            case ChatSettingGroupMember.DELETEMEMBER:

                Intent intent1 = new Intent();
                intent1.setClass(mContext, ChatGroupMemberDeleteActivity.class);
                intent1.putExtra("groupinfo", groupinfo);
                mContext.startActivity(intent1);

                break;
            // The host entry and normal member entries both open the user detail screen configured
            // in ChatManager, passing the member name as both "agentName" and "form".
            case ChatSettingGroupMember.NORMALMEMBER:
            case ChatSettingGroupMember.HOSTCONTROL:

                Intent intent2 = new Intent();
                intent2.setClass(mContext, ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity());
                intent2.putExtra("agentName",list.get(position).member.name);
                intent2.putExtra("form",list.get(position).member.name);
                intent2.putExtra("group_name","我的好友");
                intent2.putExtra("fromActivity","群聊天信息");
                mContext.startActivity(intent2);

                break;
            default:
                break;
        }
    }

    /**
     * Wires every settings row, the ignore switch and the quit text to onClick, and the member
     * grid to onItemClick.
     */
    private void initView(){
        RelativeLayout rl_groupmember = (RelativeLayout)findViewById(R.id.rl_groupmember);
        RelativeLayout rl_namecard = (RelativeLayout)findViewById(R.id.rl_namecard);
        RelativeLayout rl_groupname = (RelativeLayout)findViewById(R.id.rl_groupname);
        RelativeLayout rl_recorder = (RelativeLayout)findViewById(R.id.rl_recorder);
        RelativeLayout rl_notice = (RelativeLayout)findViewById(R.id.rl_notice);
        RelativeLayout rl_groupavatar = (RelativeLayout)findViewById(R.id.rl_groupavatar);

        iv_ignore = (ImageView)findViewById(R.id.iv_ignore);
        iv_groupavatar = (ImageView)findViewById(R.id.iv_groupavatar);
        tv_quitgroup = (TextView)findViewById(R.id.tv_quitgroup);
        tv_namecard = (TextView)findViewById(R.id.tv_namecard);
        tv_groupname = (TextView)findViewById(R.id.tv_groupname);
        tv_notice = (TextView)findViewById(R.id.tv_notice);

        GridView gv_member = (GridView)findViewById(R.id.gv_member);
        adapter = new ChatSettingGroupAdapter(this,list);
        gv_member.setAdapter(adapter);
        gv_member.setOnItemClickListener(this);

        rl_groupmember.setOnClickListener(this);
        rl_namecard.setOnClickListener(this);
        rl_groupname.setOnClickListener(this);
        rl_recorder.setOnClickListener(this);
        rl_notice.setOnClickListener(this);
        rl_groupavatar.setOnClickListener(this);
        iv_ignore.setOnClickListener(this);
        tv_quitgroup.setOnClickListener(this);
    }

    /**
     * Runs on the main thread after GetDataAsyncTask has refilled list and set the fields; it
     * redraws the grid and the text rows.
     */
    private void initData(){
        adapter.notifyDataSetChanged();

        // Only the host gets the dissolve wording, matching quitGroup, which sends "deletegroup"
        // for the host alone.
        tv_quitgroup.setText(isHost ? "退出并解散群聊" : "退出群聊");

        // Long names are cut to 10 characters plus "...": a 12-character name shows its first 10
        // and "...". A name saved by UpdateGroupInfoTask is shown in full until the next reload.
        if(TelviVelStringUtils.isNullOrEmpty(groupname))
            tv_groupname.setText("");
        else if(groupname.length() > 10)
            tv_groupname.setText(groupname.substring(0,10) + "...");
        else
            tv_groupname.setText(groupname);
        tv_namecard.setText(TelviVelStringUtils.isNullOrEmpty(namecard) ? "" : namecard);
        tv_notice.setText(TelviVelStringUtils.isNullOrEmpty(notice) ? "暂无内容" : notice);
        iv_ignore.setImageResource(ignore ? R.drawable.qchat_message_on : R.drawable.qchat_message_off);

        // groupinfo is never null here, because initData is only called after GetDataAsyncTask has
        // set it.
        TelviVelUtils.showAvatar(this,groupinfo.potrait,R.drawable.telvivel_newicon_group_default,iv_groupavatar);
    }

    /**
     * Reads the group, the user's name card and the members from the database off the main thread.
     * It holds the activity weakly so an unfinished task does not keep a closed screen alive.
     */
    private static class GetDataAsyncTask extends AsyncTask<Void,Void,ArrayList<ChatSettingGroupMember>>{

        WeakReference<ChatSettingGroupActivity> reference;

        private GetDataAsyncTask(ChatSettingGroupActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<ChatSettingGroupMember> doInBackground(Void... voids) {
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){

                ImDbManager db = new ImDbManager(activity);
                ImChatGroup groupinfo = db.getChatGroupByID(activity.groupid);
                activity.groupinfo = groupinfo;
                activity.groupname = groupinfo.name;
                activity.notice = groupinfo.description;
                // Role and flag fields are set here in the background, before onPostExecute calls
                // initData to show them.
                activity.isHost = groupinfo.grouphost_agentid.equals(ChatInit.getImusername());
                activity.isManager = "2".equals(groupinfo.role);

                activity.ignore = "0".equals(groupinfo.notifyState);

                activity.self = db.getChatGroupNameCard(activity.groupid);
                activity.namecard = activity.self.chat_group_name_card;

                // The member query takes 13 for the host or a manager and 14 for anyone else.
                int control = activity.isHost || activity.isManager ? 13 :  14;
                List<ImChatGroupMember> members = db.getListChatGroupMember(activity.groupid,control);
                ArrayList<ChatSettingGroupMember> list = new ArrayList<>();
                for(ImChatGroupMember member : members){
                    if(null != member){
                        // The host's entry is inserted at index 0 wherever it appears in the query
                        // result, so it always leads the grid; null members are skipped.
                        if(member.name.equals(groupinfo.grouphost_agentid)){
                            list.add(0,new ChatSettingGroupMember(member,ChatSettingGroupMember.HOSTCONTROL));
                        }else{
                            list.add(new ChatSettingGroupMember(member,ChatSettingGroupMember.NORMALMEMBER));
                        }
                    }
                }
                // The add tile is always present and the delete tile follows it only for the host
                // or a manager, both after every real member.
                list.add(new ChatSettingGroupMember(null,ChatSettingGroupMember.ADDMEMBER));
                if(activity.isHost || activity.isManager)
                    list.add(new ChatSettingGroupMember(null,ChatSettingGroupMember.DELETEMEMBER));
                return list;
            }
            // A null result makes onPostExecute leave the list unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatSettingGroupMember> chatSettingGroupMembers) {
            super.onPostExecute(chatSettingGroupMembers);

            ChatSettingGroupActivity activity = reference.get();
            // Nothing is updated if the activity is gone, finishing, or the background step
            // returned null.
            if(activity != null && !activity.isFinishing() && chatSettingGroupMembers != null){

                activity.list.clear();
                activity.list.addAll(chatSettingGroupMembers);

                activity.initData();
            }
        }
    }

    /**
     * limit is the character limit passed to the dialog. After the dialog shows, a one-shot Timer
     * waits 100 ms, cancels itself and calls updateKeyboardState(false) on the timer thread.
     */
    private void showEditDialog(String message,int limit, ChatCustomEditDialog.OnCustomDialogClickListener listener){
        final ChatCustomEditDialog chatCustomEditDialog = new ChatCustomEditDialog(mContext, message, "取消", "确认",limit).setDialogClickListener(listener);
        chatCustomEditDialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                chatCustomEditDialog.updateKeyboardState(false);
            }
        }, 100);
    }

    /**
     * Returns true at the first argument found anywhere in msg, and false for a null msg or no
     * match.
     */
    private boolean contains(String msg,String... args){
        boolean result = false;
        if(msg != null){
            for(String str : args){
                if(msg.contains(str))
                    return true;
            }
        }
        return result;
    }

    /**
     * Posts to the UI thread, so the tasks, the handler and background callbacks may all call it.
     */
    private void toast(final String content){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelviVelUtils.showToast(mContext,content);
            }
        });
    }

    /**
     * An empty content uses the default progress dialog. The dismiss listener cancels the dialog
     * so it ends the same way as cancelDialog.
     */
    private void showDialog(String content){
        if(mProcessDialog == null || !mProcessDialog.isShowing()) {
            if(!TelviVelStringUtils.isNullOrEmpty(content)) {
                if(!ChatSettingGroupActivity.this.isFinishing())
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext, content);
            } else {
                if(!ChatSettingGroupActivity.this.isFinishing())
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
            }
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }

    private void cancelDialog(){
        if(mProcessDialog != null && mProcessDialog.isShowing())
            mProcessDialog.cancel();
    }

    /**
     * Sends a group name or notice change. The type string is also the server command:
     * "modifyGroup" for the name, "setGroupNotice" for the notice.
     */
    private static class UpdateGroupInfoTask extends AsyncTask<String,Void,ChatGroupUpdateInfo>{

        private WeakReference<ChatSettingGroupActivity> reference;
        private String content;
        private String type;

        public static final String TYPE_NAME = "modifyGroup";
        public static final String TYPE_NOTICE = "setGroupNotice";

        UpdateGroupInfoTask(ChatSettingGroupActivity activity,String type){
            this.reference = new WeakReference<>(activity);
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                activity.showDialog("正在加载…");
            }
        }

        @Override
        protected ChatGroupUpdateInfo doInBackground(String... params) {
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                // content is kept in the task so onPostExecute can apply it if the server accepts
                // it.
                content = params[0];
                HashMap<String, String> map = new HashMap<>();
                //修改公告或群名称
                int id = 0;
                // The type maps to an id: 1 for the name and 0 for the notice. Any other type gets
                // -1, which adds neither field but still sends the command, group id and user
                // name.
                switch (type){
                    case TYPE_NAME:
                        id = 1;
                        break;
                    case TYPE_NOTICE:
                        id = 0;
                        break;
                    default:
                        id = -1;
                        break;
                }
                switch (id){
                    case 1:
                        map.put("groupname",content);
                        break;
                    case 0:
                        // An empty notice is sent as the literal string "NULL", and locally the
                        // notice becomes the empty content.
                        if(TelviVelStringUtils.isNullOrEmpty(content))
                            map.put("notice","NULL");
                        else
                            map.put("notice",content);
                        break;
                }
                map.put("command",type);
                map.put("groupid",activity.groupid);
                map.put("username", ChatInit.getImusername());
                return ChatHttpApi.getGroupUpdate(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ChatGroupUpdateInfo result) {
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){

                activity.cancelDialog();

                // Only ret_code 1 counts as success. A null result or any other code toasts a
                // failure and leaves the fields, database and views as they were.
                if(result != null && result.ret_code == 1){
                    switch (type){
                        // The notice is written to the field, to groupinfo and the database, then
                        // shown, with "暂无内容" for an empty notice as in initData.
                        case TYPE_NOTICE:
                            activity.notice = content;
                            activity.groupinfo.description = content;
                            new ImDbManager(activity).updateChatGroup(activity.groupinfo);
                            if(TelviVelStringUtils.isNullOrEmpty(content))
                                activity.tv_notice.setText("暂无内容");
                            else
                                activity.tv_notice.setText(content);
                            break;
                        case TYPE_NAME:
                            activity.groupname = content;
                            activity.groupinfo.name = activity.groupname;
                            new ImDbManager(activity).updateChatGroup(activity.groupinfo);
                            activity.tv_groupname.setText(activity.groupname);
                            break;
                    }

                    activity.toast("修改成功");

                }else{
                    activity.toast("修改失败");
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Toggles the ignore flag on the server. The local field, database row, preferences entry and
     * image change only after the server returns value "1".
     */
    private static class SetGroupFlag extends AsyncTask<Void,Void,GroupFlag>{

        WeakReference<ChatSettingGroupActivity> reference;

        boolean ignore = false;

        SetGroupFlag(ChatSettingGroupActivity activity){
            this.reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                activity.showDialog("正在加载…");
            }
        }

        @Override
        protected GroupFlag doInBackground(Void... strings) {
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                // The new state is computed here but kept in the task until the server confirms.
                ignore = !activity.ignore;
                HashMap<String, String> map = new HashMap<>();
                map.put("command", "setGroupFlag");
                map.put("groupid",activity.groupid);
                map.put("username", ChatInit.getImusername());
                // The flag sent equals the notifyState that success will store. If the group is
                // ignored now (notifyState "0"), "1" is sent, ignore becomes false and notifyState
                // becomes "1".
                map.put("flag",(activity.ignore) ? "1" : "0");
                // A failed request is caught and returns null, which onPostExecute reports as
                // "设置失败".
                try {
                    return ChatHttpApi.setGroupFlag(map);
                }catch (Exception e){
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(GroupFlag result) {
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                activity.cancelDialog();
                if(result != null && "1".equals(result.value)){
                    //设置首选项
                    activity.ignore = ignore;
                    activity.groupinfo.notifyState = (activity.ignore) ? "0" : "1";
                    new ImDbManager(activity).updateChatGroup(activity.groupinfo);
                    // Preferences are kept per user in a file named by the user name plus
                    // "_msgignore", keyed by the group's serverid and holding notifyState. commit
                    // writes them at once.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(ChatInit.getImusername()+"_msgignore",Context.MODE_PRIVATE);
                    SharedPreferences.Editor msgIgnoreSpEditor = sharedPreferences.edit();
                    msgIgnoreSpEditor.putString(activity.groupinfo.serverid,activity.groupinfo.notifyState);
                    msgIgnoreSpEditor.commit();
                    activity.iv_ignore.setImageResource(activity.ignore ? R.drawable.qchat_message_on : R.drawable.qchat_message_off);
                }else{
                    activity.toast("设置失败");
                }
            }
        }
    }

    /**
     * Sets the current user's name card in this group. params[0] is the new card and params[1] the
     * group id; doInBackground does not touch the activity.
     */
    private static class UpdateAsyncTask extends AsyncTask<String,Void,ChatGroupUpdateInfo>{

        WeakReference<ChatSettingGroupActivity> reference;
        String newNamecard;

        UpdateAsyncTask(ChatSettingGroupActivity activity){
            this.reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                activity.showDialog("正在加载…");
            }
        }

        @Override
        protected ChatGroupUpdateInfo doInBackground(String... params) {
            newNamecard = params[0];
            HashMap<String, String> map = new HashMap<>();
            map.put("command", "updategroupcard");
            map.put("im_username", ChatInit.getImusername());
            // An empty card is sent as the literal "NULL" but is stored and shown locally as the
            // empty text entered.
            if(TelviVelStringUtils.isNullOrEmpty(params[0]))
                map.put("cardname", "NULL");
            else
                map.put("cardname", params[0]);
            map.put("groupid", params[1]);
            return ChatHttpApi.getGroupUpdate(map);
        }

        @Override
        protected void onPostExecute(ChatGroupUpdateInfo result) {
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                activity.cancelDialog();
                // On success the card is saved to the field, the self record, the database and the
                // text view, then to the matching grid entry.
                if(result != null && result.ret_code == 1){
                    activity.namecard = newNamecard;
                    activity.self.chat_group_name_card = newNamecard;
                    ImDbManager db1 = new ImDbManager(activity);
                    db1.updateGroupNameCard(activity.self);
                    activity.tv_namecard.setText(newNamecard);
                    // The add and delete tiles hold a null member, so they are skipped. The
                    // list puts real members before the tiles, so a match, if there is one, comes
                    // first.
                    for(ChatSettingGroupMember member : activity.list){
                        if(member.member != null && member.member.name.equals(activity.self.name)){
                            member.member.chat_group_name_card = newNamecard;
                            activity.adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    activity.toast("修改成功");

                }else{
                    // On failure the server's own msg is shown when a result exists, otherwise a
                    // generic failure text.
                    activity.toast(result != null ? result.msg : "修改失败");
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Runs the quit results and the name change codes on the main thread. It holds the activity
     * weakly, so messages that arrive after the activity is collected are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatSettingGroupActivity> reference;
        UIHandler(ChatSettingGroupActivity activity){
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSettingGroupActivity activity = reference.get();
            if(activity != null){
                switch (msg.what) {
                    case HANDLER_CHANGENAMEFAILED:
                        // A failed rename puts the stored name back into groupname.
                        activity.groupname = activity.groupinfo.name;
                        activity.cancelDialog();
                        activity.toast("群名称修改失败");
                        break;
                    case HANDLER_CHANGENAMESUCCEED:
                        // groupname already holds the new name here; it is copied into groupinfo
                        // and saved with updateGroupName.
                        activity.groupinfo.name = activity.groupname;
                        new ImDbManager(activity).updateGroupName(activity.groupinfo);
                        activity.tv_groupname.setText(activity.groupname);
                        activity.cancelDialog();
                        activity.toast("群名称修改成功");
                        break;
                    case HANDLER_QUITGROUPFAILED:
                        activity.cancelDialog();
                        // msg.obj holds the failure text chosen by dealquitResult or by one of the
                        // End callbacks.
                        activity.toast(msg.obj.toString());
                        break;
                    case HANDLER_QUITGROUPSUCCEED:
                        activity.cancelDialog();
                        // The local group and the user's own group row are deleted on a separate
                        // thread, while goBackAnother closes the screen at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImDbManager db = new ImDbManager(activity);
                                db.deleteChatGroup(activity.groupid);
                                db.deleteChatGroupMy(activity.groupid);
                            }
                        }).start();
                        activity.goBackAnother();
                        break;
                }
            }
        }
    }

    /**
     * When the static isFromHome flag of ChatTabCoustomerListActivity is set, ChatManager jumps to
     * the chat or tab screen before this activity finishes.
     */
    private void goBackAnother() {
        if(ChatTabCoustomerListActivity.isFromHome){
            ChatManager.getInstance().getChatInterFaces().jumpChatOrTabActivity(mContext);
        }
        finish();
    }

    //------------------------------------------------------------------退群
    protected void quitGroup() {
        // The progress dialog stays up until the handler gets a quit result.
        showDialog("正在修改...");

        // A fresh random key for each request; the bus registration uses the same command name and
        // key as the socket message sent.
        String messagekey = UUID.randomUUID().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "exitgroup");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", ChatInit.getUserType());
        // The group id travels in the "message" field, and "sendto" is left empty.
        map.put("message", groupid);
        map.put("agentname", ChatInit.getNickname());
        map.put("messagekey", messagekey);
        // The host dissolves the group with "deletegroup"; anyone else leaves with "exitgroup".
        if (isHost) {
            ChatManager.getInstance().geteBus().register(mContext, "deletegroup", messagekey);
            ChatManager.getInstance().sendSocketMessage(map, "deletegroup");
        } else {
            ChatManager.getInstance().geteBus().register(mContext, "exitgroup", messagekey);
            ChatManager.getInstance().sendSocketMessage(map, "exitgroup");
        }
    }

    /** 注册退群方法 */
    public void exitgroupStart(String message) {
        dealquitResult("exitgroup_ret", message);
    }

    /**
     * Always reports failure; the message argument is not read.
     */
    public void exitgroupEnd(String message) {
        Message msg = new Message();
        msg.what = HANDLER_QUITGROUPFAILED;
        msg.obj = "操作失败，请稍后再试";
        handler.sendMessage(msg);
    }

    /** 注册解散群组的方法 */
    public void deletegroupStart(String message) {
        dealquitResult("deletegroup_ret", message);
    }

    /**
     * Like exitgroupEnd, it always reports failure and ignores its argument.
     */
    public void deletegroupEnd(String message) {
        Message msg = new Message();
        msg.what = HANDLER_QUITGROUPFAILED;
        msg.obj = "操作失败，请稍后再试";
        handler.sendMessage(msg);
    }

    /** 处理退群或解散群组的结果 */
    private void dealquitResult(String text, String content) {
        try {
            TelviVel im = new TelviVel(content);
            // Only a reply whose command matches the expected "exitgroup_ret" or "deletegroup_ret"
            // is handled. A parse error from TelviVel becomes the generic failure message.
            if (im.command != null && !TelviVelStringUtils.isNullOrEmpty(im.command)) {
                if (text.equals(im.command)) {
                    // The reply message is "groupid,status". For this group, "g1,1" (left) and
                    // "g1,2" (already left) both count as success, "g1,0" is a failure, and any
                    // other status is an error.
                    String[] messages = im.message.split(",");
                    // A reply for another group, or with fewer than two fields, sends nothing to
                    // the handler.
                    if (messages.length >= 2 && messages[0].equals(groupid)) {
                        if ("1".equals(messages[1])) {
                            // 退群成功
                            Message msg = new Message();
                            msg.what = HANDLER_QUITGROUPSUCCEED;
                            msg.obj = "退群成功";
                            handler.sendMessage(msg);
                        } else if ("2".equals(messages[1])) {
                            // 已退出群
                            Message msg = new Message();
                            msg.what = HANDLER_QUITGROUPSUCCEED;
                            msg.obj = "已退出群";
                            handler.sendMessage(msg);
                        } else if ("0".equals(messages[1])) {
                            // 退群失败
                            Message msg = new Message();
                            msg.what = HANDLER_QUITGROUPFAILED;
                            msg.obj = "操作失败，请稍后再试";
                            handler.sendMessage(msg);
                        } else {
                            // 其余错误
                            Message msg = new Message();
                            msg.what = HANDLER_QUITGROUPFAILED;
                            msg.obj = "操作异常，请稍后再试";
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or matching the reply is reported as the generic
            // failure.
            Message msg = new Message();
            msg.what = HANDLER_QUITGROUPFAILED;
            msg.obj = "操作失败，请稍后再试";
            handler.sendMessage(msg);
        }
    }
}
