/*
 * Lists system notifications for the current user, combining entries from the local store with
 * entries fetched from the server on every resume. getSendNotifications reloads the local entries,
 * sends a request signed with an MD5 signature, converts the reply's entries with changeModel and
 * appends them. updateList then sorts the combined list newest first and hands it to the adapter.
 * The header's right button opens ChatNotifySendActivity, and tapping a row opens
 * ChatNotifyDetailActivity with that entry.
 */
package com.telvivel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.view.RoundImageView;
import com.pelmetro.homecloud.view.zxbxlist.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.telvivel.entity.ChatNotification;
import com.telvivel.entity.ChatNotificationDB;
import com.telvivel.manager.ChatNotificationDbData;
import com.calderel.telvivel.comment.ChatInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ChatNotificationListActivity extends ZXBBaseActivity {
    private XListView noti_lv;
    private Context mContext;
    private NotiAdapter notiadapter;
    private Userinfo userInfo;
    private String userkey;
    private List<ChatNotificationDB> notifyList = new ArrayList<ChatNotificationDB>();
    private ChatNotificationDbData chatNotificationDbData;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0875e7"));
        }

        setView(R.layout.hc_im_chatnotificationlist_layout);
        setLeft1("返回");
        setTitle("系统提醒");
        setRightDrawable(getResources().getDrawable(R.drawable.bar_add));
        // The list view has to be looked up here before the adapter is attached further down.
        InitializeView();
        mContext = this;
        // userInfo must be non-null, because its PassportID is read right away and again on each
        // resume.
        userInfo = SolviVoApplication.getSelf().getUserInfo();
        if ( getIntent() != null ) {
            userkey = getIntent().getStringExtra("userkey");
        }
        chatNotificationDbData = new ChatNotificationDbData(mContext);
        chatNotificationDbData.update(ChatNotificationDbData.NotifyTypeEnum.tongzhi, userInfo.PassportID, 1);
        InitializeListener();
        // The adapter starts on the initial empty list. getSendNotifications later replaces the
        // notifyList reference, so new data reaches the adapter only through update() in
        // updateList.
        notiadapter = new NotiAdapter(mContext, notifyList);
        noti_lv.setAdapter(notiadapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list after returning from the send or detail
        // screens.
        getSendNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void InitializeView() {
        noti_lv = (XListView) findViewById(R.id.noti_lv);
        // Pull-to-refresh and load-more are off, so the list changes only through onResume.
        noti_lv.setPullRefreshEnable(false);
        noti_lv.setPullLoadEnable(false);
    }

    private void InitializeListener() {
        // baseLayout and its header views come from ZXBBaseActivity.
        baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent(mContext, ChatNotifySendActivity.class);
                startActivity(intent);
            }
        });
    }


    // MD5 signature over all parameters except im_username, followed by the key
    private static String getSign( Map<String, String> map ) {

        // The pairs are joined as key=value with no separator, in the HashMap's iteration order.
        // With only command and im_username present, the signed string is
        // "command=getNotification" followed by the appended key text, and StringUtils.getMD5Str
        // hashes it.
        StringBuilder sb = new StringBuilder();
        List<Map.Entry<String, String>> mList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        for ( Map.Entry<String, String> mapentry : mList ) {
            if ( !"im_username".equals(mapentry.getKey()) )
                sb.append(mapentry.getKey() + "=" + mapentry.getValue());
        }

        sb.append(ChatInit.publickey + "YOUR_SIGN_KEY");
        String sign = StringUtils.getMD5Str(sb.toString());
        return sign;
    }


    public void getSendNotifications() {
        // The list is rebuilt from the local store on every call, so server entries appended below
        // do not pile up across resumes.
        notifyList = chatNotificationDbData.getNotificationList(ChatNotificationDbData.NotifyTypeEnum.tongzhi, userInfo.PassportID);
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("command", "getNotification");
        map.put("im_username", ChatInit.getImusername());
        String sign = getSign(map);
        map.put("sign", sign);
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("command", "getNotification");
        params.put("im_username", ChatInit.getImusername());
        params.put("sign", sign);
        // The server base is read from the "solvivo.server" system property, with a built-in
        // default.
        fh.get(System.getProperty("solvivo.server", "http://chat.api.example") + "/ClientInterface", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // loadStart, loadSuccess and loadDataEmpty are inherited from the base activity
                // and switch its loading and empty states.
                loadStart();
            }

            @Override
            public void onSuccess( String s ) {
                super.onSuccess(s);
                loadSuccess();

                // A null body leaves the loaded state showing without touching the list.
                if ( s != null ) {
                    ChatNotification c = JsonUtils.getJson(s, ChatNotification.class);
                    // Server entries go after the local ones, with no duplicate removal. Sorting
                    // in updateList orders them by time.
                    if ( c != null && c.getData() != null && c.getData().size() > 0 )
                        notifyList.addAll(changeModel("getNotification", c.getData()));
                    if ( notifyList.size() == 0 ) {
                        loadDataEmpty("暂无通知", R.drawable.telvivel_nodata);
                    }
                    else {
                        updateList(notifyList);
                    }
                }
            }

            @Override
            public void onFailure( Throwable t, int errorNo, String strMsg ) {
                super.onFailure(t, errorNo, strMsg);
                // If the request fails, locally stored entries are still shown, and the empty
                // state appears only when there are none.
                if ( notifyList.size() == 0 ) {
                    loadDataEmpty("暂无通知", R.drawable.telvivel_nodata);
                }
                else {
                    loadSuccess();
                    updateList(notifyList);
                }
            }
        });

    }

    private class NotiAdapter extends BaseListAdapter<ChatNotificationDB> {
        public NotiAdapter( Context context, List<ChatNotificationDB> values ) {
            super(context, values);
        }

        @Override
        protected View getItemView( View convertView, int position ) {
            // The entry is final so the row's click listener can capture it.
            final ChatNotificationDB Notifibean = mValues.get(position);
            ViewHolder holder = null;
            if ( convertView == null ) {
                convertView = mInflater.inflate(R.layout.im_chatnotilist_item_layout, null);
                holder = new ViewHolder();
                holder.img = (RoundImageView) convertView.findViewById(R.id.img);
                holder.img_red = (ImageView) convertView.findViewById(R.id.img_red);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            if ( StringUtils.isNullOrEmpty(Notifibean.getLogourl()) ) {
                holder.img.setImageResource(R.drawable.telvivel_newicon_tongzhi);
            }
            else {
                ImageLoader.getInstance().displayImage(Notifibean.getLogourl(), holder.img);
            }
            if ( !StringUtils.isNullOrEmpty(Notifibean.getUsertitle()) ) {
                // Long names are cut to 10 characters plus "...", so a 12-character name shows its
                // first 10 characters. House titles are cut at 15 characters in the same way.
                if ( Notifibean.getUsertitle().length() > 10 )
                    holder.tv_name.setText(Notifibean.getUsertitle().substring(0, 10) + "...");
                else
                    holder.tv_name.setText(Notifibean.getUsertitle());
            }
            else {
                holder.tv_name.setText(" ");
            }

            if ( !StringUtils.isNullOrEmpty(Notifibean.getHousetitle()) ) {
                if ( Notifibean.getHousetitle().length() > 15 )
                    holder.tv_content.setText(Notifibean.getHousetitle().substring(0, 15) + "...");
                else
                    holder.tv_content.setText(Notifibean.getHousetitle());
            }
            else {
                holder.tv_content.setText("");
            }
            String createtime = StringUtils.getGeLinNiTime(Notifibean.getMessagetime());
            holder.tv_time.setText(StringUtils.getNoticeDateTime(createtime));

            // The red dot is hidden only when isOpen is 1. changeModel sets 1 for every server
            // entry, so only local entries can show it.
            if ( Notifibean.getIsOpen() == 1 ) {
                holder.img_red.setVisibility(View.GONE);
            }
            else {
                holder.img_red.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if ( Notifibean != null ) {
                        // updateNewNotify runs before the detail screen is built, so it happens
                        // even if the JSON parsing below fails.
                        chatNotificationDbData.updateNewNotify(Notifibean.getId());
                        Intent intent_detail = new Intent(mContext, ChatNotifyDetailActivity.class);
                        intent_detail.putExtra("chat", Notifibean);
                        // If msgContent is not valid JSON, the exception is caught and the detail
                        // screen is not opened.
                        try {
                            JSONObject jObj = new JSONObject(Notifibean.getMsgContent());
                            String usertitle = StringUtils.getJsonNodeString(jObj, "UserTitle");
                            intent_detail.putExtra("usertitle", usertitle);
                            startActivity(intent_detail);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            });
            return convertView;
        }

        private class ViewHolder {
            private RoundImageView img;
            private TextView tv_title;
            private TextView tv_name;
            private TextView tv_content;
            private ImageView img_red;
            private TextView tv_time;
        }
    }

    /**
     * Each server entry becomes one local model. sendto fills both sendto and usertitle, title
     * becomes housetitle, and isOpen is 1. State is parsed into isDel, or isDel is 1 when state is
     * empty. A non-numeric state throws NumberFormatException out of the success callback.
     */
    private List<ChatNotificationDB> changeModel( String command, List<ChatNotification.AlreadySendDetailInfo> list ) {
        List<ChatNotificationDB> dbList = new ArrayList<ChatNotificationDB>();
        for ( ChatNotification.AlreadySendDetailInfo info : list ) {
            ChatNotificationDB cn = new ChatNotificationDB();
            // Every converted entry is owned by the current user's PassportID.
            cn.setSoufunid(SolviVoApplication.getSelf().getUserInfo().PassportID);
            cn.setSendto(info.getSendto());
            cn.setCommand(command);
            cn.setHousetitle(info.getTitle());
            cn.setMsgContent(info.getMsgContent());
            cn.setMessage(info.getMessage());
            cn.setMessagetime(info.getMessagetime());
            cn.setUsertitle(info.getSendto());
            cn.setIsOpen(1);
            if ( !StringUtils.isNullOrEmpty(info.getState()) ) {
                cn.setIsDel(Integer.parseInt(info.getState()));
            }
            else {
                cn.setIsDel(1);
            }
            dbList.add(cn);
        }
        return dbList;
    }

    private void updateList( final List<ChatNotificationDB> notifyList ) {
        // The comparator swaps the operands, so the sort is descending by messagetime: the newest
        // entry comes first. Every entry needs a non-null messagetime for compareTo.
        Collections.sort(notifyList, new Comparator<ChatNotificationDB>() {
            @Override
            public int compare( ChatNotificationDB lhs, ChatNotificationDB rhs ) {
                return rhs.getMessagetime().compareTo(lhs.getMessagetime());
            }
        });
        // The sorted list is handed to the adapter, which is how each refresh reaches the screen.
        notiadapter.update(notifyList);
    }

}
