/*
 * Lets the user keep up to five quick-reply phrases and turn a server-side auto-reply tip on or
 * off or edit it. The phrases are stored as one pipe-joined string under "reply_strings" in the
 * "fast_reply" preferences. onResume reloads the list from there, seeding it on first run from the
 * chat config or built-in defaults, and starts GetAutoReplyAsync, whose result shows the footer
 * and sets the switch. Taps reach showEditDialog or showDeleteDialog through onClick or the
 * adapter's row callback, and these change mFastreplys, refresh the adapter and call
 * saveSFstrings. Auto-reply changes go through change(), which updates the footer views and sends
 * the state with SetAutoReplyAsync.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.FastReplyAdapter;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttp;
import com.calderel.telvivel.entity.AutoReplyGet;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatCustomDialog;
import com.calderel.telvivel.widget.ChatCustomEditDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChatFastReplyActivity extends BaseActivity {
    private ListView lv_fastreply;
    private FastReplyAdapter adapter;
    /**
     * This list is shared with the adapter and is only changed in place, each change followed by
     * notifyDataSetChanged, so the adapter always reads this same instance.
     */
    private List<String> mFastreplys = new ArrayList<>();
    private TextView tv_add, tv_edit, tv_autoreply, tv_tips;
    private View footer;
    private RelativeLayout rl_editauto;
    private ImageView fastrp_switch_im;
    /**
     * Holds the dialog that is open now; the button handlers set it to null after dismiss so the
     * isShowing guard lets the next dialog open.
     */
    private Dialog cdialog;
    /**
     * True means auto-reply is on; GetAutoReplyAsync sets it from the server, and onClick flips it
     * before change() sends it.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_fastreply);
        setTitle("常用语设置");
        lv_fastreply = (ListView) findViewById(R.id.lv_fastreply);
        tv_add = (TextView) findViewById(R.id.tv_add);
        footer = LayoutInflater.from(this).inflate(R.layout.telvivel_activity_fastreply_foot, null);
        tv_edit = (TextView) footer.findViewById(R.id.tv_edit);
        tv_autoreply = (TextView) footer.findViewById(R.id.tv_autoreply);
        tv_tips = (TextView) footer.findViewById(R.id.tv_tips);
        rl_editauto = (RelativeLayout) footer.findViewById(R.id.rl_editauto);
        fastrp_switch_im = (ImageView) footer.findViewById(R.id.fastrp_switch_im);
        // The footer stays hidden until GetAutoReplyAsync gets ret_code 0, so the auto-reply
        // controls never appear if that fetch fails.
        lv_fastreply.addFooterView(footer);
        footer.setVisibility(View.GONE);
        tv_add.setOnClickListener(this);
        fastrp_switch_im.setOnClickListener(this);
        // The adapter gets this same list instance and reports row edit and delete taps through
        // fastReplyButtonOnClickListener.
        adapter = new FastReplyAdapter(mFastreplys, this, fastReplyButtonOnClickListener);
        lv_fastreply.setAdapter(adapter);
        tv_edit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the switch and tip match the server after returning to this
        // screen.
        new GetAutoReplyAsync(this).execute();
        SharedPreferences replysf = mContext.getSharedPreferences("fast_reply", MODE_PRIVATE);
        // onResume can run many times, and without this clear the addAll below would duplicate the
        // entries.
        mFastreplys.clear();
        // A stored empty value, written after every phrase was deleted, leaves the list empty;
        // only a missing key seeds defaults.
        if (replysf.contains("reply_strings")) {
            String reply_strings = replysf.getString("reply_strings", "");
            if (!TelviVelStringUtils.isNullOrEmpty(reply_strings)) {
                // split takes a regex, so the pipe is escaped; "a|b" gives [a, b].
                mFastreplys.addAll(Arrays.asList(reply_strings.split("\\|")));
            }
        } else {
            SharedPreferences.Editor edit = replysf.edit();
            String fastReply = ChatManager.getInstance().getChatConfigs().getFastReply();
            // Uses the configured fast-reply string, or the three built-in phrases when it is
            // empty, and stores the same value so later resumes read it from preferences.
            mFastreplys.addAll(Arrays.asList((TelviVelStringUtils.isNullOrEmpty(fastReply) ? "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？" : fastReply)
                    .split("\\|")));
            if (TelviVelStringUtils.isNullOrEmpty(fastReply)) {
                fastReply = "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？";
            }
            edit.putString("reply_strings", fastReply);
            edit.apply();
        }
        adapter.notifyDataSetChanged();
    }

    FastReplyAdapter.FastReplyButtonOnClickListener fastReplyButtonOnClickListener = new FastReplyAdapter.FastReplyButtonOnClickListener() {

        @Override
        public void buttonOnClicked(int viewid, int position) {
            // viewid is the id of the tapped view inside the row, and position is that row's index
            // in mFastreplys.
            if (viewid == R.id.tv_edit) {
                showEditDialog(position);
            } else if (viewid == R.id.tv_delete) {
                showDeleteDialog(position);
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_add) {
            // Adding passes position equal to size, one past the end, which showEditDialog treats
            // as a new entry.
            if (mFastreplys.size() >= 5) {
                TelviVelUtils.showToast(mContext, "最多5条，不能再添加了哦");
            } else {
                showEditDialog(mFastreplys.size());
            }
        } else if (v.getId() == R.id.fastrp_switch_im) {
            // The switch does nothing while the tip text is empty: flag stays as it was and no
            // request is sent.
            if (!TelviVelStringUtils.isNullOrEmpty(tv_autoreply.getText().toString())) {
                flag = !flag;
                change();
            }
        } else if (v.getId() == R.id.tv_edit) {
            // -1 makes showEditDialog edit the auto-reply tip instead of a list entry.
            showEditDialog(-1);
        }
    }

    /**
     * position -1 edits the tip, 0 to size-1 edits that entry, and size or more adds a new entry
     * that starts with empty text.
     */
    private void showEditDialog(int position) {
        if (cdialog == null || !cdialog.isShowing()) {
            String origenal = "";
            if (position > -1) {
                if (position < mFastreplys.size())
                    origenal = mFastreplys.get(position);
            } else {
                origenal = tv_autoreply.getText().toString();
            }
            cdialog = new ChatCustomEditDialog(mContext, origenal, "取消", "确定");
            ((ChatCustomEditDialog) cdialog).setDialogClickListener(new ChatCustomEditDialog.OnCustomDialogClickListener() {

                @Override
                public void onLeftClick(ChatCustomEditDialog dialog, String editMessage) {
                    cdialog.dismiss();
                    cdialog = null;
                }

                @Override
                public void onRightClick(ChatCustomEditDialog dialog, String editMessage) {
                    // Empty text shows a toast and keeps the dialog open.
                    if (!TelviVelStringUtils.isNullOrEmpty(editMessage)) {
                        if (position > -1) {
                            if (position < mFastreplys.size()) {
                                // The edited entry moves to the top: editing index 2 of [a, b, c]
                                // to d gives [d, a, b], and new entries also go in at index 0.
                                mFastreplys.remove(position);
                                mFastreplys.add(0, editMessage);
                            } else {
                                mFastreplys.add(0, editMessage);
                            }
                            adapter.notifyDataSetChanged();
                            saveSFstrings();
                        } else {
                            // The tip is written to the TextView first because change() reads it
                            // from there when sending.
                            tv_autoreply.setText(editMessage);
                            change();
                        }
                        cdialog.dismiss();
                        cdialog = null;
                    } else {
                        TelviVelUtils.showToast(mContext, "不能编辑为空");
                    }
                }
            });
            cdialog.show();
        }
    }

    private void showDeleteDialog(final int position) {
        if (cdialog == null || !cdialog.isShowing()) {
            cdialog = new ChatCustomDialog(mContext, "提示", "确定删除此条常用语？", "取消", "确定");
            ((ChatCustomDialog) cdialog).setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

                @Override
                public void onLeftClick() {
                    cdialog.dismiss();
                    cdialog = null;
                }

                @Override
                public void onRightClick() {
                    // Removes the entry at the index captured when the dialog was opened.
                    mFastreplys.remove(position);
                    adapter.notifyDataSetChanged();
                    saveSFstrings();
                    cdialog.dismiss();
                    cdialog = null;
                }
            });
            cdialog.show();
        }

    }

    /**
     * Applies flag to the footer views, then sends both the tip and the state, so saving an edited
     * tip also sends the current on or off state.
     */
    private void change() {
        if (flag) {
            rl_editauto.setVisibility(View.VISIBLE);
            tv_autoreply.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.GONE);
            fastrp_switch_im.setImageResource(R.drawable.qchat_message_on);
        } else {
            rl_editauto.setVisibility(View.GONE);
            tv_autoreply.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            fastrp_switch_im.setImageResource(R.drawable.qchat_message_off);
        }
        // "0" means auto reply is on, "1" means it is closed
        new SetAutoReplyAsync(this).execute(tv_autoreply.getText().toString(), flag ? "0" : "1");
    }

    /**
     * Static with a WeakReference so the task does not hold a finished activity; onPostExecute
     * skips the toast once the activity is collected.
     */
    private static class SetAutoReplyAsync extends AsyncTask<String, Void, AutoReplyGet> {
        WeakReference<ChatFastReplyActivity> reference;

        SetAutoReplyAsync(ChatFastReplyActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected AutoReplyGet doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            // params[0] is the tip and params[1] the isClose value, as passed by change().
            map.put("tip", params[0]);
            map.put("im_username", ChatInit.getImusername());
            map.put("command", "setAutoReplyTip");
            map.put("isClose", params[1]);
            // MD5 over a fixed string of command, isClose, tip, ChatInit.publickey and a constant,
            // in that order; renaming or reordering these parts changes the hash.
            String sign = TelviVelStringUtils.getMD5Str("command=setAutoReplyTipisClose=" + params[1] + "tip=" + params[0] + ChatInit.publickey + "YOUR_SIGN_KEY");
            map.put("sign", sign);
            AutoReplyGet get = null;
            try {
                // Any exception from the request or the parsing leaves get null, which
                // onPostExecute reports as a failure.
                String json = ChatHttp.doGet(map, true);
                get = new Gson().fromJson(json, AutoReplyGet.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return get;
        }

        @Override
        protected void onPostExecute(AutoReplyGet result) {
            super.onPostExecute(result);
            ChatFastReplyActivity activity = reference.get();
            if (activity != null) {
                // Counts as success only when the response parsed and ret_code is 0.
                if (result != null && result.ret_code == 0) {
                    TelviVelUtils.showToast(activity, "操作成功");
                } else {
                    TelviVelUtils.showToast(activity, "操作失败请重试");
                }
            }
        }
    }

    private void saveSFstrings() {
        // An empty list is stored as an empty string instead of removing the key, so onResume does
        // not seed the defaults again.
        if (mFastreplys.size() == 0) {
            getSharedPreferences("fast_reply", MODE_PRIVATE).edit().putString("reply_strings", "").apply();
        } else {
            StringBuilder replys = new StringBuilder();
            for (String replay : mFastreplys) {
                // A pipe inside a phrase becomes a fullwidth bar so reloading cannot split it, and
                // substring(1) drops the leading separator: [a, b|c] becomes "a|b｜c".
                replys.append("|" + replay.replace("|", "｜"));
            }
            getSharedPreferences("fast_reply", MODE_PRIVATE).edit().putString("reply_strings", replys.substring(1)).apply();
        }
    }

    private static class GetAutoReplyAsync extends AsyncTask<String, Void, AutoReplyGet> {
        WeakReference<ChatFastReplyActivity> reference;

        GetAutoReplyAsync(ChatFastReplyActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected AutoReplyGet doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("im_username", ChatInit.getImusername());
            map.put("command", "getAutoReplyTip");
            // This signature covers only the command, ChatInit.publickey and the constant, not
            // im_username.
            String sign = TelviVelStringUtils.getMD5Str("command=getAutoReplyTip" + ChatInit.publickey + "YOUR_SIGN_KEY");
            map.put("sign", sign);
            AutoReplyGet get = null;
            try {
                String json = ChatHttp.doGet(map, true);
                get = new Gson().fromJson(json, AutoReplyGet.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return get;
        }

        @Override
        protected void onPostExecute(AutoReplyGet result) {
            super.onPostExecute(result);
            ChatFastReplyActivity activity = reference.get();
            // A null result, a collected activity or a nonzero ret_code leaves the footer hidden
            // and flag unchanged.
            if (result != null && activity != null && result.ret_code == 0) {
                activity.footer.setVisibility(View.VISIBLE);
                // close "0" means on, as in change(); the views are set here directly instead of
                // through change(), so loading does not send a set request back.
                if ("0".equals(result.close)) {
                    activity.flag = true;
                    activity.rl_editauto.setVisibility(View.VISIBLE);
                    activity.tv_autoreply.setVisibility(View.VISIBLE);
                    activity.tv_tips.setVisibility(View.GONE);
                    activity.fastrp_switch_im.setImageResource(R.drawable.qchat_message_on);
                } else {
                    activity.flag = false;
                    activity.rl_editauto.setVisibility(View.GONE);
                    activity.tv_autoreply.setVisibility(View.GONE);
                    activity.tv_tips.setVisibility(View.VISIBLE);
                    activity.fastrp_switch_im.setImageResource(R.drawable.qchat_message_off);
                }
                // The bracketed marker is removed from the shown tip, and change() sends this
                // stripped text on the next toggle or edit.
                activity.tv_autoreply.setText(result.data.replace("[自动回复]", ""));
            }
        }
    }
}
