/*
 * Shows the signed-in user's colleagues in a list and lets the user send a friend request to any
 * colleague not already in the "我的好友" contact group. Each resume registers an observer on the chat
 * send-callback manager and starts a background fetch of the colleague list; onStop removes that
 * observer again. Tapping a row's add label builds a contact from that row's bean, shows a
 * progress dialog and calls addbuddy. The outcome comes back to the observer as a map, which
 * dismisses the dialog and then either posts message 0 to the handler or shows a prompt or toast.
 * Tapping the row itself opens the chat user detail screen.
 */
package com.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.PromptDialog;
import com.solvivo.home.R;
import com.telvivel.manager.ChatInterfacesManager;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.TongshiBean;
import com.solvivo.telvivel.entity.TongshiListResult;
import com.calderel.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TongshiListActivity extends ZXBBaseActivity {
    private ListView lv_tongshi;
    /**
     * The adapter holds this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged redraws the list without creating a new adapter.
     */
    private ArrayList<TongshiBean> listData = new ArrayList<TongshiBean>();
    private TongshiAdapter listAdapter;
    private Observer observer;
    private Dialog dialog;
    /**
     * Created lazily in initData, which runs in onResume before any fetched rows exist, so getView
     * can rely on it being set.
     */
    private ImDbManager imDbManager;
    private TongshiBean member;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_tongshilist);
        setTitle("同事");
        setLeft1("返回");


        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches colleagues and registers the
        // observer again.
        initData();
    }

    private void initView() {
        lv_tongshi = (ListView) findViewById(R.id.lv_tongshi);
        listAdapter = new TongshiAdapter(mContext, listData);
        lv_tongshi.setAdapter(listAdapter);

        // Toasts and prompts are posted through the handler or runOnUiThread, so they run on the
        // main thread whichever thread delivers the update.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) data;

                // The map carries the keys command, result and resultMsg. Only the "addbuddy"
                // command is handled, any other non-null command is ignored, and a null command
                // just toasts resultMsg.
                String command = result.get("command");
                final String reslutCode = result.get("result");
                final String resultMsg = result.get("resultMsg");
                if (command != null) {
                    if ("addbuddy".equals(command)) {
                        // Success is detected by comparing the result text to a literal string. It
                        // posts message 0, and the handler redraws the rows, which calls
                        // isMyContact again for each one.
                        if ("添加成功".equals(reslutCode)) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else if ("添加失败".equals(reslutCode)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!StringUtils.isNullOrEmpty(resultMsg))
                                        showPromptDialog(resultMsg);
                                    else
                                        Utils.toast(mContext, reslutCode);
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

        lv_tongshi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes listData directly, which works because the list view has no
                // header views here.
                TongshiBean bean = listData.get(position);
                Intent intent = new Intent(TongshiListActivity.this, ChatUserDetailAgentActivity.class);
                intent.putExtra("fromActivity", "TongshiListActivity");
                // The "h:" prefix gives the same key form that getView passes to isMyContact and
                // that addFriend sends to addbuddy.
                intent.putExtra("agentName", "h:" + bean.IMUserName);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // java.util.Observable ignores an observer that is already registered, so repeated resumes
        // without a stop do not add it twice.
        ChatManager.getInstance().getChatSendCallBackManager().addObserver(observer);

        if (imDbManager == null) {
            imDbManager = new ImDbManager(mContext);
        }

        GetTongshiList tongshiList = new GetTongshiList();
        tongshiList.execute();
    }

    public void showPromptDialog(String message) {
        // The message is used both as the title and as the body, and the title falls back to "提示"
        // when the message is empty. There is only a left "确定" button, and it dismisses the
        // dialog.
        promptDialog = new PromptDialog(mContext, StringUtils.isNullOrEmpty(message) ? "提示" : message, message,
                "确定", "", new PromptDialog.ButtonClickListener() {


            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick(String content) {
                promptDialog.dismiss();
            }
        });
        promptDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the addObserver call in initData. While the screen is stopped, addbuddy
        // results are not delivered here.
        ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(observer);
    }

    private class TongshiAdapter extends BaseAdapter {
        private ArrayList<TongshiBean> list;

        public TongshiAdapter(Context context, ArrayList<TongshiBean> list) {
            this.list = list;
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
            // The row position also serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The view is inflated and its children looked up only for new rows. Recycled rows
            // reuse the ViewHolder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TongshiListActivity.this, R.layout.telvivel_tongshilist_item, null);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
                holder.ll_right_state = (LinearLayout) convertView.findViewById(R.id.ll_right_state);


                holder.tv_add_not = (TextView) convertView.findViewById(R.id.tv_add_not);
                holder.tv_add_already = (TextView) convertView.findViewById(R.id.tv_add_already);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TongshiBean listItem = list.get(position);
            ImageUtils.setImage(listItem.HeadPic, R.drawable.telvivel_user_avater_default, holder.iv_pic);
            // Name fallback order is ShowName, then NickName, then UserName passed through
            // deleteMH. For example, an empty ShowName with NickName "Li" displays "Li".
            if (!StringUtils.isNullOrEmpty(listItem.ShowName)) {
                holder.tv_name.setText(listItem.ShowName);
            } else if (!StringUtils.isNullOrEmpty(listItem.NickName)) {
                holder.tv_name.setText(listItem.NickName);
            } else {
                holder.tv_name.setText(StringUtils.deleteMH(listItem.UserName));
            }

            // Each bind checks the "h:"-prefixed IM name against the "我的好友" group, so exactly one
            // of the two state labels is visible.
            if (imDbManager.isMyContact("h:" + listItem.IMUserName, "我的好友")) {
                holder.tv_add_already.setVisibility(View.VISIBLE);
                holder.tv_add_not.setVisibility(View.GONE);
            } else {
                holder.tv_add_already.setVisibility(View.GONE);
                holder.tv_add_not.setVisibility(View.VISIBLE);
            }


            // The listener is replaced on every bind, so a recycled view always adds the item it
            // currently shows.
            holder.tv_add_not.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFriend(listItem);
                }
            });


            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_pic;
            private TextView tv_name;


            LinearLayout ll_right_state;
            TextView tv_add_not, tv_add_already;
        }
    }

    /**
     * Maps message codes to feedback. Code 0 also refreshes the rows before toasting success;
     * codes 2, 3, 5 and -3 only show a toast or prompt.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            // The progress dialog opened by addFriend is closed here as well as in the observer,
            // whichever path runs first.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (msg.what == 0) {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                Utils.toast(mContext, "添加成功");
            } else if (2 == msg.what) {
                Utils.toast(mContext, "添加失败，请稍后再试");
            } else if (3 == msg.what) {//  好友人数到达上限！
                showPromptDialog("添加好友人数已经达到300人上限，不能继续添加");
            } else if (5 == msg.what) {
                Utils.toast(mContext, "您不能重复添加好友");
            } else if (-3 == msg.what) {
                Utils.toast(mContext, "添加失败");
            }
        }
    };

    /**
     * Both imusername and name get the "h:"-prefixed IM user name. The agentname field copies
     * NickName, and online is sent as "0".
     */
    private void addFriend(TongshiBean tongshi) {
        member = tongshi;
        final ImContact imContact = new ImContact();
        imContact.imusername = "h:" + tongshi.IMUserName;
        imContact.LogoUrl = tongshi.HeadPic;
        imContact.username = tongshi.UserName;
        imContact.nickname = tongshi.NickName;
        imContact.agentname = tongshi.NickName;

        imContact.name = "h:" + tongshi.IMUserName;
        imContact.online = "0";

        try {
            // The network check returns before any dialog is created, so no progress dialog is
            // left open.
            if (!Utils.isNetConn(TongshiListActivity.this)) {
                Utils.toast(TongshiListActivity.this, "无网络连接");
                return;
            }

            // No dialog is shown once the activity is finishing. The dialog field is then read by
            // the observer and the handler to dismiss it.
            if (!TongshiListActivity.this.isFinishing()) {
                dialog = Utils.showProcessDialog(TongshiListActivity.this, "正在添加好友...");
            }
            // The outcome is not returned here; it arrives later through the observer registered
            // in initData.
            ChatManager.getInstance().getChatSendCallBackManager().addbuddy(null, imContact.imusername, imContact.online, imContact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class GetTongshiList extends AsyncTask<Void, Void, TongshiListResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadStart();
        }

        @Override
        protected TongshiListResult doInBackground(Void... arg0) {
            // Runs off the main thread and fetches the workmates of the current user by their
            // PassportID.
            TongshiListResult result = ChatInterfacesManager.getWorkMates(SolviVoApplication.getSelf().getUserInfo().PassportID);
            return result;
        }

        @Override
        protected void onPostExecute(TongshiListResult result) {
            super.onPostExecute(result);
            // A null result is treated as a load failure. The retry listener starts a fresh task,
            // because an AsyncTask instance can execute only once.
            if (result != null) {
                loadSuccess();

                // OutCode "100" marks success; any other code toasts OutMessage and leaves the
                // list as it was.
                if ("100".equals(result.OutCode)) {
                    ArrayList<TongshiBean> tongshiList = (ArrayList<TongshiBean>) result.IM_ColleagueInfoList;
                    // The adapter is refreshed only when the list is non-empty. A null or empty
                    // list shows the "暂无同事" empty state instead.
                    if (tongshiList != null && tongshiList.size() > 0) {
                        listData.clear();
                        listData.addAll(tongshiList);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        loadDataEmpty("暂无同事", 0);
                    }
                } else {
                    Toast.makeText(mContext, result.OutMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                loadFailure(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new GetTongshiList().execute();
                    }
                });
            }
        }

    }
}
