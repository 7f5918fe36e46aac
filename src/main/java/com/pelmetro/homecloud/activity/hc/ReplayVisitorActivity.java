/*
 * Shows one visitor's record, loaded from a server, and lets the agent answer that visitor with a
 * typed or quick-reply phrase. onCreate binds the views, reads the intent extras and starts
 * VisitorDetailAsy, whose result reveals or hides the details area and the input row. onResume
 * rebuilds the quick-reply list from SharedPreferences, seeding it from the chat configuration or
 * a built-in default when empty. A send goes from onClick through sendEditReplyMsg and both
 * sendMessage overloads to a socket call, and only a true result starts UpdataVisitor to mark the
 * visitor answered. replyMsg is set at send time and read later in UpdataVisitor.onPostExecute to
 * show the sent text.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.Chat;
import com.pelmetro.homecloud.entity.MyVisitorEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.zxb.VisitorDetailEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.GlideUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.RemoteImageView;
import com.calderel.telvivel.activity.ChatFastReplyActivity;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Relies on the inherited mContext and mApp fields and an inherited onClick; the activity
 * registers itself as the click listener for its views.
 */
public class ReplayVisitorActivity extends BaseActivity {
    private ListView lv_common_talk;
    /**
     * One list instance shared with CommonTalkAdapter; initCommonTalk clears and refills it in
     * place rather than replacing it.
     */
    private ArrayList<String> mFastreplys = new ArrayList<>();
    private CommonTalkAdapter mAdapter;
    private LinearLayout ll_error, ll_my_visitor_back, ll_message, ll_visitor_Container, ll_inputReply;
    private TextView tv_visitor_soufunname,
            tv_visitor_name,
            tv_visitor_number,
            tv_visitor_time,
            tv_visitor_sentmsg,
            tv_visitor_desc,
            tv_send,
            tv_customer_talk;
    private RemoteImageView iv_visitor_icon, iv_visitor_logo;
    /**
     * houseId comes from the "visitorId" extra and is the objectid of the detail request; span
     * from "visitorDate" is shown as the visit time; visitorName forms the chat recipient key; id
     * is sent as visitorId in the answered update.
     */
    private String houseId, span, visitorName, id;
    private RelativeLayout rl_visitor_remind;
    private EditText et_editReply;
    private ImageView iv_common_talk;
    /**
     * Written on every send click that passes the empty check, before any network work, so a later
     * UpdataVisitor result shows the text of the most recent send.
     */
    private String replyMsg;//回复输入框内的内容

    /**
     * Sent as objectType in the detail request and used to pick the description text; any other
     * value leaves tv_visitor_desc unchanged.
     */
    private String ResourceType;//案例，店铺，设计师：4,2,3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed at start and resizes the window so the input row stays above
        // the keyboard once it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_replay_visitor);
        // initView must run before initData and registerListener, because both use the fields it
        // assigns.
        initView();
        initData();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, including right after onCreate, so the list
        // always reflects the currently stored phrases.
        initCommonTalk();
    }

    //初始化常用语的地方
    private void initCommonTalk() {
        // All phrases live in one preference string, separated by "|"; the pipe is escaped because
        // split takes a regex, and an unescaped "|" would split between every character.
        SharedPreferences replysf = mContext.getSharedPreferences("fast_reply", Context.MODE_PRIVATE);
        String reply_strings = replysf.getString("reply_strings", "");
        // Example: a stored "A|B" yields the list [A, B]; split drops trailing empty entries, so
        // "A|B|" yields the same two items.
        if (!TelviVelStringUtils.isNullOrEmpty(reply_strings)) {
            mFastreplys.clear();
            mFastreplys.addAll(Arrays.asList(reply_strings.split("\\|")));
        } else {
            // When nothing is stored, the chat configuration's fast-reply string is used, or the
            // built-in three-phrase default when that is empty; whichever is used is written back,
            // so later resumes take the first branch.
            SharedPreferences.Editor edit = replysf.edit();
            String configFastReply = ChatManager.getInstance().getChatConfigs().getFastReply();
            mFastreplys.clear();
            mFastreplys.addAll(Arrays.asList((TelviVelStringUtils.isNullOrEmpty(configFastReply) ? "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？" : configFastReply).split("\\|")));
            // Reassigning the default here makes the stored value match the list just displayed
            // rather than saving an empty string.
            if (TelviVelStringUtils.isNullOrEmpty(configFastReply)) {
                configFastReply = "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？";
            }
            edit.putString("reply_strings", configFastReply);
            // apply writes in the background; the list is already filled from memory, so display
            // does not wait for the write.
            edit.apply();
        }
        // A new adapter is created on every call but bound to the same mFastreplys list.
        mAdapter = new CommonTalkAdapter();
        mAdapter.setData(mFastreplys);
        lv_common_talk.setAdapter(mAdapter);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only for an EditText when the point lies strictly outside its window
        // bounds; null or non-EditText views return false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Example: at window position (0, 1000) with size 720x100, bottom is 1100 and right is
            // 720; a touch at y=1050 is inside and returns false, at y=900 it returns true, and
            // exactly y=1000 also returns true because the comparisons are strict.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        ll_my_visitor_back = (LinearLayout) findViewById(R.id.ll_my_visitor_back);
        tv_visitor_soufunname = (TextView) findViewById(R.id.tv_visitor_soufunname);
        iv_visitor_icon = (RemoteImageView) findViewById(R.id.iv_visitor_icon);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        iv_visitor_logo = (RemoteImageView) findViewById(R.id.iv_visitor_logo);
        tv_visitor_name = (TextView) findViewById(R.id.tv_visitor_name);
        tv_visitor_number = (TextView) findViewById(R.id.tv_visitor_number);
        tv_visitor_time = (TextView) findViewById(R.id.tv_visitor_time);
        rl_visitor_remind = (RelativeLayout) findViewById(R.id.rl_visitor_remind);
        ll_visitor_Container = (LinearLayout) findViewById(R.id.ll_visitor_Container);
        tv_visitor_sentmsg = (TextView) findViewById(R.id.tv_visitor_sentmsg);
        tv_visitor_desc = (TextView) findViewById(R.id.tv_visitor_desc);
        ll_inputReply = (LinearLayout) findViewById(R.id.ll_inputReply);
        et_editReply = (EditText) findViewById(R.id.et_editReply);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_common_talk = (ImageView) findViewById(R.id.iv_common_talk);
        lv_common_talk = (ListView) findViewById(R.id.lv_common_talk);
        tv_customer_talk = (TextView) findViewById(R.id.tv_customer_talk);
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras come back as null; only visitorName is checked here, and the others flow
        // into the request map and the text checks later.
        ResourceType = intent.getStringExtra("ResourceType");
        houseId = intent.getStringExtra("visitorId");
        span = intent.getStringExtra("visitorDate");
        visitorName = getIntent().getStringExtra("visitorName");
        id = getIntent().getStringExtra("id");
        // The title falls back to a fixed label when no visitor name was passed.
        if (StringUtils.isNullOrEmpty(visitorName)) tv_visitor_soufunname.setText("访客");
        else tv_visitor_soufunname.setText(visitorName);
        // Starts the detail load immediately; its result decides whether the details area and the
        // input row become visible.
        new VisitorDetailAsy().execute();

    }

    private void registerListener() {
        // Every click is dispatched by view id in onClick.
        ll_error.setOnClickListener(this);
        ll_my_visitor_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        iv_common_talk.setOnClickListener(this);
        tv_customer_talk.setOnClickListener(this);
        et_editReply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first for every id, before the switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_error://访客消息接口加载数据失败点击重新加载
                // A new task is created each time because an AsyncTask instance can only be
                // executed once.
                new VisitorDetailAsy().execute();
                break;
            case R.id.ll_my_visitor_back:
                finish();
                break;
            case R.id.ll_message://访客详情
                // Tapping the details area closes the phrase list together with its link and
                // dismisses the keyboard.
                lv_common_talk.setVisibility(View.GONE);
                tv_customer_talk.setVisibility(View.GONE);
                hideKeyboard(et_editReply);
                break;
            case R.id.iv_common_talk:
                // The keyboard is hidden, then the calling thread waits 200 ms before toggling;
                // every branch in onClick changes the list and tv_customer_talk together, so the
                // two share one visibility.
                hideKeyboard(et_editReply);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (lv_common_talk.getVisibility() == View.GONE) {
                    lv_common_talk.setVisibility(View.VISIBLE);
                    tv_customer_talk.setVisibility(View.VISIBLE);
                } else {
                    lv_common_talk.setVisibility(View.GONE);
                    tv_customer_talk.setVisibility(View.GONE);
                }

                break;
            case R.id.et_editReply:
                lv_common_talk.setVisibility(View.GONE);
                tv_customer_talk.setVisibility(View.GONE);
                break;
            case R.id.tv_send:
                // Trimmed before the check, so a reply made only of whitespace triggers the empty
                // toast; the trimmed text is what gets sent and later displayed.
                replyMsg = et_editReply.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(replyMsg)) {
                    Utils.toast(mContext, "内容不可为空！");
                    return;
                }
                // Sending and marking the visitor answered both need the network; the answered
                // call is started only when the socket send returns true.
                if (Utils.isNetworkAvailable(mContext)) {
                    if (sendEditReplyMsg(replyMsg)) {
                        // After a successful send, the result of this call decides whether the
                        // reply is shown as sent.
                        setIsAnswered();
                    } else {
                        Utils.toast(mContext, "发送失败，请重新尝试！");
                    }
                } else {
                    Utils.toast(mContext, "当前网络不可用！");
                }
                break;
            case R.id.tv_customer_talk:
                // Opens the quick-reply screen; on return, onResume reloads the phrase list.
                Intent intent = new Intent();
                intent.setClass(this, ChatFastReplyActivity.class);
                startActivity(intent);
                break;
        }
    }

    private boolean sendEditReplyMsg(String message) {
        // The recipient key is "l:" followed by the visitor name; for example, "abc" gives
        // "l:abc", and a null name gives "l:null" through string concatenation.
        String userkey = "l:" + visitorName;
        String command = "chat";
        String dataname = null;
        return sendMessage(message, command, dataname, userkey);

    }

    /**
     * 发送消息
     */
    private boolean sendMessage(String message, String command, String dataname, String sendto) {
        // Only c is sent; chat is a fresh instance whose fields are copied into c, so those fields
        // carry whatever a newly constructed Chat holds.
        Chat chat = new Chat();
        Chat c = new Chat();
        c.command = command;
        c.form = mApp.getUserInfo().PassportUserName;
        c.dataname = dataname;
        c.sendto = sendto;
        // Sender fields all hold the agent's passport user name, and recipient fields hold the
        // "l:" key.
        c.username = c.form;
        c.tousername = c.sendto;
        c.message = message;
        c.type = "agent";
        c.clienttype = "phone";
        // sendtime uses getDate's "yyyy-MM-dd HH:mm:ss" form; getDateTime then reduces it to its
        // "yyyy-MM-dd" day part for datetime.
        c.sendtime = getDate();
        c.messagetime = c.sendtime;
        c.datetime = getDateTime(c.sendtime);
        c.state = "0";
        // Example: username "a1" and sendto "l:abc" give the key "a1_l:abcchat_".
        c.user_key = c.username + "_" + c.sendto + "chat_";
        c.newcount = 0;
        c.isComMsg = 0;
        c.ip = chat.ip;
        c.typeid = chat.typeid;
        c.port = chat.port;
        c.City = chat.City;
        c.business_id = chat.business_id;
        c.token = chat.token;
        c.projname = chat.projname;
        c.projinfo = chat.projinfo;
        c.housetype = "qianke";
        c.name = chat.name;
        c.agentname = mApp.getUserInfo().PassportUserName;
        c.agentcity = mApp.getUserInfo().BCity;
        try {
            // Takes the part of the recipient key before the first "客户"; for "l:abc", which lacks
            // it, the whole key is kept. If the key were exactly that marker, split would return
            // an empty array, and the index exception would be logged here, leaving customerId
            // unset.
            c.customerId = c.sendto.split("客户")[0];
        } catch (Exception e) {
            UtilsLog.e(getClass().getSimpleName(), e.getMessage());
        }
        c.agentId = mApp.getUserInfo().PassportID;
        c.saleorLease = chat.housetype;
        c.shopType = chat.shopType;
        c.name = chat.name;
        c.shopID = chat.shopID;
        c.msgPageName = chat.msgPageName;
        c.mallName = chat.mallName;
        c.msgContent = c.message;
        c.housetitle = chat.housetitle;
        c.comarea = chat.comarea;
        c.houseprice = chat.houseprice;
        c.housecity = chat.housecity;
        c.purpose = chat.purpose;
        // A random UUID per send, so every message carries a distinct key.
        c.messagekey = UUID.randomUUID().toString();
        c.falg = "0";
        // sendMessage(Chat) forwards only a subset of these fields, and its socket result is
        // returned to onClick.
        return sendMessage(c);

    }

    //接口修改状态
    private void setIsAnswered() {
        // A new task per call; the server result is applied on the UI thread in onPostExecute.
        new UpdataVisitor(houseId).execute();
    }

    //标记访客已回访
    private class UpdataVisitor extends AsyncTask<String, Void, QueryResult<MyVisitorEntity>> {
        /**
         * One dialog per task instance, shown in onPreExecute and dismissed in onPostExecute.
         */
        private Dialog mProcessDialog;
        private String visitorId;

        public UpdataVisitor(String houseId) {
            visitorId = houseId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在提交数据，请稍后...");
            }
        }

        @Override
        protected QueryResult doInBackground(String... param) {
            // The user's city and customerId fill the request, with fixed roleType, an xml return
            // type and isAnswer "1"; visitorId takes the outer id field from the "id" extra.
            HashMap<String, String> map = new HashMap<>();
            QueryResult result = null;
            map.put("city", mApp.getUserInfo().BCity);
            map.put("bUserId", mApp.getUserInfo().customerId);
            map.put("roleType", "2");
            map.put("returnType", "xml");
            map.put("visitorId", id);//接口访客id
            map.put("isAnswer", "1");
            try {
                // Exceptions are logged and swallowed, leaving result null, which onPostExecute
                // treats as a connection failure.
                result = HttpApi.getVisitorQueryResultByPullXml("/visitor/Visitor/VisitorAnswerUpdate", map, "", MyVisitorEntity.class);
            } catch (Exception e) {
                UtilsLog.e(getClass().getSimpleName(), e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<MyVisitorEntity> QueryResult) {
            super.onPostExecute(QueryResult);

            // The dialog is dismissed before the result is examined, so it closes on every
            // outcome.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (QueryResult != null) {
                // Only code "1" counts as success: the sent text is shown from replyMsg, the
                // reminder and input row are hidden, and the server message is toasted. Other
                // codes only toast, leaving the input open for another try.
                if ("1".equals(QueryResult.code)) {
                    ll_visitor_Container.setVisibility(View.VISIBLE);
                    tv_visitor_sentmsg.setText(replyMsg);
                    rl_visitor_remind.setVisibility(View.GONE);
                    ll_inputReply.setVisibility(View.GONE);
                    hideKeyboard(et_editReply);
                    Utils.toast(mContext, QueryResult.message);
                } else {
                    Utils.toast(mContext, "应答失败，请重新尝试！");
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请检查网络！");
                // On a null result the details and input are hidden and the error panel is shown;
                // tapping it reloads the details, not the update.
                ll_message.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                ll_inputReply.setVisibility(View.GONE);
            }
        }
    }

    private class VisitorDetailAsy extends AsyncTask<String, Void, VisitorDetailEntity> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected VisitorDetailEntity doInBackground(String... param) {
            VisitorDetailEntity visitorDetailEntity = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("soufunname", mApp.getUserInfo().PassportUserName);
            map.put("objectid", houseId);
            map.put("objectType", ResourceType);
            try {
                visitorDetailEntity = HttpApi.HttpVisitorGet(UtilsLog.HTTP_HOST_XF, "/app/getimobjectinfo", false, map, VisitorDetailEntity.class);
            } catch (Exception e) {
                UtilsLog.e(getClass().getSimpleName(), e.getMessage());
            }
            return visitorDetailEntity;
        }

        @Override
        protected void onPostExecute(VisitorDetailEntity visitorDetailEntity) {
            super.onPostExecute(visitorDetailEntity);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (visitorDetailEntity != null) {
                // Success here is result "0", unlike the "1" code the answered update expects; a
                // null data object is treated like a failed result.
                if ("0".equals(visitorDetailEntity.getResult())) {
                    if (visitorDetailEntity.getData() != null) {
                        ll_error.setVisibility(View.GONE);
                        ll_message.setVisibility(View.VISIBLE);
                        ll_inputReply.setVisibility(View.VISIBLE);
                        // A missing avatar URL shows the default person drawable, which also
                        // serves as the placeholder when a URL is loaded.
                        if (StringUtils.isNullOrEmpty(visitorDetailEntity.getData().getVisiturl())) {
                            iv_visitor_icon.setImageResource(R.drawable.welcome_icon_person);
                        } else {
                            iv_visitor_icon.setImage(visitorDetailEntity.getData().getVisiturl(), R.drawable.welcome_icon_person, true);
                        }
                        if ("4".equals(ResourceType)) {
                            tv_visitor_desc.setText("访问了你的案例");
                        } else if ("3".equals(ResourceType)) {
                            tv_visitor_desc.setText("访问了你的设计师");
                        } else if ("2".equals(ResourceType)) {
                            tv_visitor_desc.setText("访问了你的店铺");
                        }
                        if (StringUtils.isNullOrEmpty(visitorDetailEntity.getData().getObjectname())) {
                            tv_visitor_name.setText("");
                        } else {
                            tv_visitor_name.setText(visitorDetailEntity.getData().getObjectname());
                        }

                        if (StringUtils.isNullOrEmpty(visitorDetailEntity.getData().getObjectid())) {
                            tv_visitor_number.setText("");
                        } else {
                            tv_visitor_number.setText("编号:" + visitorDetailEntity.getData().getObjectid());
                        }
                        // A missing logo shows home_banner; otherwise the Glide helper loads the
                        // URL with visitor_no_image as its fallback.
                        if (StringUtils.isNullOrEmpty(visitorDetailEntity.getData().getLogourl())) {
                            iv_visitor_logo.setImageResource(R.drawable.home_banner);
                        } else {
                            GlideUtils.getInstance().displayImage(ReplayVisitorActivity.this, visitorDetailEntity.getData().getLogourl(), iv_visitor_logo, R.drawable.visitor_no_image);
                        }
                        if (StringUtils.isNullOrEmpty(span)) {
                            tv_visitor_time.setText("");
                        } else {
                            tv_visitor_time.setText(span);
                        }

                    } else {

                        ll_error.setVisibility(View.VISIBLE);
                        ll_message.setVisibility(View.GONE);
                        ll_inputReply.setVisibility(View.GONE);
                        Utils.toast(mContext, visitorDetailEntity.getMessage());
                    }
                } else {
                    ll_error.setVisibility(View.VISIBLE);
                    ll_message.setVisibility(View.GONE);
                    ll_inputReply.setVisibility(View.GONE);
                    Utils.toast(mContext, visitorDetailEntity.getMessage());
                }
            } else {
                // A null result only shows a toast, leaving panel visibility as it was.
                Utils.toast(mContext, "网络连接异常");
            }
        }
    }

    /**
     * Displays the shared phrase list directly, and each item's id is its position.
     */
    private class CommonTalkAdapter extends BaseAdapter {
        private ArrayList<String> data;

        public void setData(ArrayList<String> mdata) {
            // Stores the reference rather than a copy, so clear and addAll in initCommonTalk
            // change what this adapter shows.
            data = mdata;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.common_talk_item, null);
                holder.tv_customer_talk = (TextView) convertView.findViewById(R.id.tv_customer_talk);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_customer_talk.setText(data.get(position));

            // The listener is reset on every bind so a recycled row uses its current position; a
            // tap replaces the input text with the phrase and moves the cursor to its end.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_editReply.setText(data.get(position));
                    et_editReply.setSelection(et_editReply.getText().length());
                }
            });

            return convertView;
        }

        private class Holder {
            TextView tv_customer_talk;
        }
    }

    /**
     * 将时间字符串转换为年月日格式
     *
     * @param time 格式为 yyyy-MM-dd HH:mm 的时间
     * @return yyyy-MM-dd
     */
    public static String getDateTime(String time) {

        // Null or empty input returns an empty string without parsing.
        if (StringUtils.isNullOrEmpty(time)) {

            return "";

        }
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();

        try {
            // parse(String) reads only as much as the pattern needs, so a "yyyy-MM-dd HH:mm:ss"
            // value from getDate parses with its seconds ignored; on failure d keeps the current
            // time, and today's date is returned.
            d = formatter.parse(time);

        } catch (Exception e) {
            e.printStackTrace();
        }

        time = f.format(d);

        return time;
    }

    /**
     * 获取当前时间字符串
     */
    public static String getDate() {
        // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so local
        // instances avoid sharing one across threads.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        String date = f.format(d);
        return date;
    }

    /**
     * 发送消息
     */
    private boolean sendMessage(Chat c) {

        // HashMap accepts null values, so unset Chat fields are placed in the map as nulls; the
        // token travels under the key "wtoken".
        HashMap<String,String> map = new HashMap<>();
        map.put("command",c.command);
        map.put("form",c.form);
        map.put("sendto",c.sendto);
        map.put("clienttype",c.clienttype);
        map.put("message",c.message);
        map.put("type",c.type);
        map.put("business_id",c.business_id);
        map.put("wtoken",c.token);
        map.put("projname",c.projname);
        map.put("projinfo",c.projinfo);
        map.put("housetype",c.housetype);
        map.put("housecity",c.housecity);
        map.put("houseid",c.houseid);
        map.put("name",c.name);
        map.put("customerId",c.customerId);
        map.put("agentname",c.agentname);
        map.put("agentId",c.agentId);
        map.put("agentcity",c.agentcity);
        map.put("saleorLease", c.saleorLease);
        map.put("shopType", c.shopType);
        map.put("shopID", c.shopID);
        map.put("msgPageName", c.msgPageName);
        map.put("mallName", c.mallName);
        map.put("msgContent", c.msgContent);
        map.put("messagekey", c.messagekey);
        // The boolean result of the socket send becomes the result of both sendMessage overloads
        // and decides whether onClick starts the answered update.
        return ChatManager.getInstance().sendSocketMessage(map, c.command);

    }

    //隐藏软键盘
    private void hideKeyboard(View v) {
        // Hides the keyboard for the window holding the given view, with no extra flags.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
