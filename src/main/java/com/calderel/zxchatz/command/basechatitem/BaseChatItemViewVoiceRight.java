/*
 * Renders an outgoing voice message bubble in the chat list and drives its file transfer. initView
 * inflates the layout and looks up the views, and initData must come after it: it sizes the bubble
 * from the duration in msgContent, then wires playback and acts on the chat's falg state. A "0"
 * chat starts an upload, a "1" chat with no local file starts a download, and a "2" chat shows the
 * failure icon. Upload and download callbacks update the shared TelviVel object and the database,
 * but touch views only while this view is still bound to the same chat.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.chatitembaseview.ChatItemVideoImpl;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fileoption.FilePostDown;
import com.calderel.telvivel.fileoption.FilePostUpload;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.voicerecord.VoiceDecoder;

import java.io.File;
import java.util.List;

public class BaseChatItemViewVoiceRight extends ChatItemVideoImpl {

    private LinearLayout ll_chat_list_voice;
    private TextView tv_chat_list_voice_time;
    private ImageView iv_chat_list_voice;
    private LinearLayout ll_chat_list_voice_play;
    private ProgressBar pb_chat_list_voice;
    FilePostUpload filePostUpload;
    VoiceDecoder voiceDecoder;
    String cVoiceFilePath = "";
    /**
     * The chat this view currently displays; views are recycled, so async callbacks compare
     * against it before changing visibility.
     */
    private TelviVel boundChat;

    public BaseChatItemViewVoiceRight(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Inflates with attachToRoot true, so the layout becomes this view's child and
        // findViewById below can resolve its ids.
        getLayoutInflater().inflate(R.layout.telvivel_discut_voice_right, this, true);

        super.initCommenView();

        ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
        tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
        iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
        ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
        pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
    }

    @Override
    public void initData(TelviVel chat, int position, List<TelviVel> mValues) {

        // The false flag is passed through to the shared setup in the base class; its meaning is
        // defined there.
        super.initCommenData(chat, position, mValues, false);
        // Must be set before handle starts any upload, because the upload callback checks it.
        boundChat = chat;

        dealVoiceBar(chat);

        handle(position, pb_chat_list_voice, iv_fail, chat, ll_chat_list_voice, iv_chat_list_voice, ll_chat_list_voice_play);

    }

    private void handle(final int position, View bar, final View fail, final TelviVel chat, View ll_chat_list_voice,
                        final ImageView im, LinearLayout ll) {


        im.setClickable(false);
        // The tag combines the position with an "i" suffix, e.g. position 3 gives "3i".
        im.setTag(position + "i");
        ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Tools.hasSdcard()) {
                    // Only outgoing messages (isComMsg == 0) start playback from this bubble. The
                    // duration field sits at index 2 when msgContent has five parts and at index 1
                    // otherwise, matching dealVoiceBar.
                    if (chat.isComMsg == 0) {
                        String[] fields = TelviVelStringUtils.specialSplit(chat.msgContent, ";");
                        chatActivity.switchPicture(
                                im,
                                Integer.valueOf(fields[fields.length == 5 ? 2 : 1]),
                                String.valueOf(chat.messagekey),
                                chat.dataname, 0, chat, position);
                    }

                } else {

                    // The toast text says the phone has no SD card, so this feature can't be used.
                    TelviVelUtils
                            .showToast(
                                    context,
                                    "手机无SD卡,该功能无法使用");

                }
            }
        });
        // 若是发送语音
        if (chat.isComMsg == 0) {

            if ("0".equals(chat.falg)) {// 待上传状态
                bar.setVisibility(View.VISIBLE);
                filePostUpload = new FilePostUpload(new FileBackDataI() {

                    @Override
                    public void onPostBack(String result, boolean isSuccess) {
                        // The row may have been recycled for another chat while the upload ran;
                        // hiding the bar only when still bound keeps another message's progress
                        // untouched.
                        if (boundChat == chat) {
                            bar.setVisibility(View.GONE);
                        }
                        if (isSuccess) {
                            // 上传成功,更新消息内容并发送
                            chat.falg = "1";
                            // On success the server result replaces the message body, joined with
                            // videoInfo by ";", before the message is sent.
                            chat.message = result + ";" + chat.videoInfo;
                            chat.agentname = ChatInit.getNickname();

                            ChatManager.getInstance().getChatDbManager()
                                    .updateColum(chat.messagekey, "falg", chat.falg);
                            chatActivity.sendMessage(chat, position);

                        } else {
                            chat.falg = "2";
                            // The failure path marks the chat "2", notifies the activity handler
                            // and persists the state, so the next bind shows the failure icon.
                            chatActivity.handler.sendEmptyMessage(7);
                            chat.message = "fail";
                            ChatManager.getInstance().getChatDbManager()
                                    .updateColum(chat.messagekey, "falg", chat.falg);

                            if (boundChat == chat) {
                                fail.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                // Moving falg off "0" before execute means a rebind during the upload matches none
                // of the branches below, so no second upload starts.
                chat.falg = "3";
                // 访问网络,上传文件
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The device ID from TelephonyManager is passed to the upload task together with
                // the local file name.
                String imei = tm.getDeviceId();
                filePostUpload.execute(imei, chat.dataname);

            } else if ("1".equals(chat.falg)) {// 语音发送或者接收成功
                // Only downloads when no local file is recorded; after success dataname holds the
                // saved path and later binds skip this.
                if (TelviVelStringUtils.isNullOrEmpty(chat.dataname)) {
                    FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {

                        @Override
                        public void onPostBack(String result, boolean isSuccess) {
                            if (isSuccess) {
                                chat.dataname = result;
                                ChatManager.getInstance().getChatDbManager()
                                        .updateColum(chat.messagekey, "dataname", chat.dataname);
                            } else {
                                TelviVelUtils
                                        .showToast(context, "语音下载失败，请检查网络");
                            }
                        }
                    });

                    String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
                    // The target is a fresh file in the voice cache directory. It is stored in the
                    // cVoiceFilePath field, and the first ";" field of msgContent is the download
                    // source.
                    cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;

                    filePostDown.execute((chat.msgContent.split(";")[0]), cVoiceFilePath);
                }

                bar.setVisibility(View.GONE);
            } else if ("2".equals(chat.falg)) {// 语音发送或接收失败状态
                bar.setVisibility(View.GONE);
                fail.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the duration label and bubble width from msgContent. Width in pixels is seconds * 3 +
     * 200, e.g. 10 seconds gives 230. Five-part content reads the duration from index 2 and
     * four-part content from index 1. Any other part count leaves both label and width unchanged.
     */
    private void dealVoiceBar(TelviVel chat) {
        DisplayMetrics dm = new DisplayMetrics();
        chatActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        chatActivity.getResources().getDisplayMetrics();

        try {
            if (TelviVelStringUtils.specialSplit(chat.msgContent, ";").length == 5) {
                tv_chat_list_voice_time.setText(" " + TelviVelStringUtils.specialSplit(chat.msgContent, ";")[2] + "''");
                int voice_long_2 = Integer.valueOf(TelviVelStringUtils.specialSplit(chat.msgContent, ";")[2]) * 3 + 200;
                // The new LayoutParams are stored in the activity's shared params field before
                // being applied.
                chatActivity.params = new LinearLayout.LayoutParams(voice_long_2, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_chat_list_voice_play.setLayoutParams(chatActivity.params);
            } else if (TelviVelStringUtils.specialSplit(chat.msgContent, ";").length == 4) {
                tv_chat_list_voice_time.setText(TelviVelStringUtils.specialSplit(chat.msgContent, ";")[1] + "'' ");
                int voice_long_1 = Integer.valueOf(TelviVelStringUtils.specialSplit(chat.msgContent, ";")[1]) * 3 + 200;
                chatActivity.params = new LinearLayout.LayoutParams(voice_long_1, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_chat_list_voice_play.setLayoutParams(chatActivity.params);
            }

        } catch (Exception e) {
            // A non-numeric duration throws, and the label is cleared instead of showing a stale
            // value.
            tv_chat_list_voice_time.setText("");
        }
    }
}
