/*
 * Shows the user's recent contacts and, when opened with the "zhuanfa" tag, lets the user pick one
 * to forward a message to. On creation an AsyncTask fetches recent contacts from the server,
 * empties the local recent-contact table, refills it and reloads the list; every resume also
 * reloads from the database on a plain thread. Both reload paths go through getAndShowData, which
 * posts the list to myHandler so the list view and empty-state text change on the main thread. The
 * scroll position saved by the scroll listener is restored after each adapter reset. Forwarding
 * builds a TelviVel from the "map" extra, stores it and opens ChatActivity.
 */
package com.calderel.telvivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.TemporaryCustomersListAdapter;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.SolviVoIMTempContact;
import com.calderel.telvivel.entity.TemCustomerInfos;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.zxchatz.command.CommandControl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ChatAdressTemporaryCustomersActivity extends BaseActivity {
    private Dialog dialog; // 加载进度条
    private ImDbManager imDbManager;
    /**
     * Replaced by every handler message; item clicks index into it by position, so it must be the
     * same list the adapter shows.
     */
    private List<SolviVoIMTempContact> tempoaryContact;// 存储数据库读回来的数据
    private TemporaryCustomersListAdapter tempoaryListAdapter;
    private ListView lv_TemporaryCustomers;
    private TextView tv_nodata;
    private View ll_header_right;
    private TextView tv_header_right;// header_rightbutton
    private static final int MESSAGE_OK = 0;
    /**
     * Read from the "fromWhere" extra; the value "zhuanfa" turns item clicks into the
     * forward-confirm dialog instead of opening user details.
     */
    private String getIntentTag;
    private ChatDbManager chatManager;
    /**
     * scrollPos is the index of the first visible row and scrollTop the pixel offset of that row's
     * top; both start at 0, so the first load shows the top of the list.
     */
    private int scrollPos; // 记录ListView滑动之前的位置
    private int scrollTop; // 记录ListView滑动之前的位置
    /**
     * Field names and values of the message being forwarded, copied into a TelviVel by reflection
     * in sendTansmitMessage.
     */
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_temporary_customers_list);
        setLeft("");
        setTitle("最近联系人");

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 提交子线程
        new Thread() {
            @Override
            public void run() {
                getAndShowData();
            }
        }.start();
    }

    /**
     * 初始化
     */
    private void initView() {
        ll_header_right = findViewById(R.id.ll_header_right);
        ll_header_right.setVisibility(View.VISIBLE);
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_header_right.setVisibility(View.INVISIBLE);

        lv_TemporaryCustomers = (ListView) findViewById(R.id.lv_TemporaryCustomers);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }

    private void initData() {
        imDbManager = new ImDbManager(this);
        if (chatManager == null) {
            chatManager = new ChatDbManager(this);
        }
        getIntentTag = getIntent().getStringExtra("fromWhere");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            map = (HashMap<String, String>) extras.get("map");
        }
        getTemCustomers getTemCustomers = new getTemCustomers();
        getTemCustomers.execute();

        // The dialog is assigned after execute(), but onPostExecute is posted to the main thread
        // and cannot run before onCreate returns, so the field is set when it checks it.
        dialog = TelviVelUtils.showProcessDialog(ChatAdressTemporaryCustomersActivity.this, "正在加载...");
    }

    /**
     * 查询数据库数据，然后显示
     */
    private void getAndShowData() {
        // Called from the resume thread and from onPostExecute on the main thread; in both cases
        // the UI update is deferred to myHandler.
        List<SolviVoIMTempContact> contacts = imDbManager.getAllImRecentContact();
        Collections.reverse(contacts); // 翻转排序
        // myHandler was created on the main thread with no looper argument, so handleMessage runs
        // there whichever thread sends.
        Message msgMessage = new Message();
        msgMessage.what = MESSAGE_OK;
        msgMessage.obj = contacts;
        myHandler.sendMessage(msgMessage);
    }


    private void initListener() {
        // 列表点击事件监听
        lv_TemporaryCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SolviVoIMTempContact bean = tempoaryContact.get(position);
                // Forward mode stops here: the user must confirm in the dialog and no detail
                // screen is opened.
                if ("zhuanfa".equals(getIntentTag)) {
                    showSendDialog(bean);
                    return;
                }
                // The detail screen class comes from the chat configuration; both "name" and
                // "agentName" carry the contact's userName.
                Intent intent = new Intent(ChatAdressTemporaryCustomersActivity.this, ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity());
                intent.putExtra("fromActivity", "ChatAdressTemporaryCustomersActivity");
                intent.putExtra("name", bean.userName);
                intent.putExtra("agentName", bean.userName);
                intent.putExtra("nickname", bean.nickName);
                intent.putExtra("onLine", "");
                startActivity(intent);
            }
        });

        lv_TemporaryCustomers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 停止滚动时记录位置
                    scrollPos = lv_TemporaryCustomers.getFirstVisiblePosition();
                }
                // Unlike scrollPos, which updates only when scrolling stops, scrollTop is
                // recomputed on every state change; with no visible child it falls back to 0.
                View v = lv_TemporaryCustomers.getChildAt(0); // 获取第一个可见子项
                scrollTop = (v == null) ? 0 : v.getTop();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 显示的选择转发给谁的dialog
     *
     * @param bean
     */
    protected void showSendDialog(final SolviVoIMTempContact bean) {
        // Used to size the dialog to four fifths of the screen width, e.g. 1080 px gives 4 * 1080
        // / 5 = 864 px.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        View view = LayoutInflater.from(this).inflate(R.layout.telvivel_dialog_send_confirm, null);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView sendtoTV = (TextView) view.findViewById(R.id.send_to_user);
        // Display name priority is remark, then nickName, then userName; only the last two go
        // through deleteMH.
        if (!TelviVelStringUtils.isNullOrEmpty(bean.remark)) {
            sendtoTV.setText(bean.remark);
        } else if (!TelviVelStringUtils.isNullOrEmpty(bean.nickName)) {
            sendtoTV.setText(TelviVelStringUtils.deleteMH(bean.nickName));
        } else {
            sendtoTV.setText(TelviVelStringUtils.deleteMH(bean.userName));
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The width, content view and flag are applied after show(), once the window exists, so
        // the inflated layout replaces the default AlertDialog content.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 4 * width / 5;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window interact with the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendTansmitMessage(bean);
            }
        });
    }

    /**
     * 执行转发的操作，转发到对应的聊天界面
     *
     * @param contact
     */
    protected void sendTansmitMessage(SolviVoIMTempContact contact) {

        // Each map entry whose key names a declared TelviVel field is copied into that field. Keys
        // with no such field, or values that do not fit the field type, are skipped silently by
        // the empty catch.
        TelviVel c = new TelviVel();

        // 通过map拿到对应的属性进行赋值。
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                Field f = TelviVel.class.getDeclaredField(entry.getKey());
                f.setAccessible(true);
                f.set(c, entry.getValue());
            } catch (Exception e) {

            }
        }

        // Recipient fields are set after the map copy, so they override any same-named values from
        // the map. Example: own name "alice", contact "bob" gives user_key "alice_bobchat_".
        c.sendto = contact.userName;
        c.tousername = contact.userName;
        c.user_key = ChatInit.getImusername() + "_" + contact.userName + "chat_";

        // The command handler is chosen from the map contents, and the TelviVel it returns is the
        // one stored and passed on, not the one built above.
        c = CommandControl.getCommandEntityByCommand(TelviVelStringUtils.getChatForMap(map)).getChatTransmit(c, "0");

        // Stored while sendto still names the contact; only afterwards are form and sendto
        // switched for ChatActivity.
        chatManager.insertToIM(c, true, true);

        // For ChatActivity the peer goes in form and the own account in sendto; these two fields
        // become the "sendtowhere" and "fromwhere" extras.
        c.form = contact.userName;
        c.sendto = ChatInit.getImusername();

        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtra("chat", c);
        intent.putExtra("sendtowhere", c.form);
        intent.putExtra("fromwhere", c.sendto);
        startActivity(intent);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_OK:
                    // A null or empty list still replaces the old one, so clicks never index into
                    // stale data.
                    tempoaryContact = (List<SolviVoIMTempContact>) msg.obj;
                    if (tempoaryContact != null && tempoaryContact.size() > 0) {
                        // 对日期时间处理
                        TelviVelUtils.getTimeCategory(tempoaryContact);
                        tv_nodata.setVisibility(View.GONE);
                        tempoaryListAdapter = new TemporaryCustomersListAdapter(ChatAdressTemporaryCustomersActivity.this.mContext, tempoaryContact);
                        lv_TemporaryCustomers.setVisibility(View.VISIBLE);
                        lv_TemporaryCustomers.setAdapter(tempoaryListAdapter);
                        lv_TemporaryCustomers.setSelectionFromTop(scrollPos, scrollTop); // 恢复留下的原来的位置,使得数据添加后，显示位置不会变化，
                    } else {
                        // A null or empty result hides the list and shows the no-data text
                        // instead.
                        lv_TemporaryCustomers.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 从服务器获取临时客户数据,并加入数据库
     */
    private class getTemCustomers extends AsyncTask<Void, Void, TemCustomerInfos> {
        private JSONArray jsonElements;

        @Override
        protected TemCustomerInfos doInBackground(Void... params) {
            // The request carries only the "getRecentContacts" command.
            HashMap<String, String> paramTemCustomer = new HashMap<>();
            TemCustomerInfos temCustomer;
            paramTemCustomer.put("command", "getRecentContacts");
            try {
                temCustomer = ChatHttpApi.getTemCustomer(paramTemCustomer);
            } catch (Exception e) {
                e.printStackTrace();
                temCustomer = null;
            }
            return temCustomer;
        }

        @Override
        protected void onPostExecute(TemCustomerInfos result) {
            // The loading dialog is dismissed before any result checks, so it closes on failure as
            // well as on success.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                return;
            }
            // Only ret_code "1" counts as success; any other code leaves the local table
            // untouched.
            if (!"1".equals(result.ret_code)) {
                return;
            }
            // The table is emptied before refilling, so contacts missing from the response
            // disappear locally.
            imDbManager.deleteAllRecentContact();// 先全部删除最近联系人数据库
            List<TemCustomerInfos.dataBeam> datas = result.data;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i) != null) { // 判断返回回来的数据是否为空。
                    // Because the table was just emptied, this lookup finds only rows inserted
                    // earlier in this loop; for names without surrounding spaces, a repeated
                    // username keeps its first entry.
                    SolviVoIMTempContact rContact = imDbManager.getImRecentContact(datas.get(i).imusername.trim());
                    if (rContact == null) { // 判断该客户是否已在数据库里面
                        SolviVoIMTempContact contactBean = new SolviVoIMTempContact();
                        contactBean.userName = datas.get(i).imusername; // 找到该用户的数据
                        contactBean.nickName = datas.get(i).nickname;
                        contactBean.timestamp = String.valueOf(datas.get(i).timestamp);
                        // imuserName records which logged-in account owns this contact row.
                        contactBean.imuserName = ChatInit.getImusername();
                        imDbManager.insertSolviVoIMTempContact(contactBean);// 插入到数据库"最近联系人"中
                    }
                }
            }
            // Called on the main thread here, so this reload reads the database on the main
            // thread.
            getAndShowData();
        }
    }
}
