/*
 * Renders a left-side voice message row, fetches its audio when needed and wires up playback.
 * initView inflates the layout and looks up the voice widgets once. Each initData binds the shared
 * fields. dealVoiceBar then sets the unread dot, the duration text and the bar width from the
 * ';'-separated msgContent. Finally handle may start a download and installs the tap handler. For
 * isComMsg 1 the download callback sets falg to "1" and dataname to the saved path, which the tap
 * handler requires before it plays through chatActivity.switchPicture.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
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
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fileoption.FilePostDown;
import com.calderel.telvivel.fileoption.FilePostUpload;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.voicerecord.VoiceDecoder;

import java.io.File;
import java.util.List;

/**
 * 继承ChatItemVideoImpl的左侧语音消息条目
 */
public class BaseChatItemViewVoiceLeft extends ChatItemVideoImpl{

    public BaseChatItemViewVoiceLeft(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.telvivel_discut_voice_left, this, true);
        super.initCommenView();
        // These lookups happen in initView, so initData relies on the fields already being set.
        ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
        tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
        iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
        ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
        pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
        iv_chat_voice_unread = (ImageView) findViewById(R.id.iv_chat_voice_unread);
    }

    private ProgressBar pb_chat_list_voice;
    private ImageView iv_chat_list_voice;
    private LinearLayout ll_chat_list_voice;
    private LinearLayout ll_chat_list_voice_play;
    private TextView tv_chat_list_voice_time;
    private ImageView iv_chat_voice_unread;

    @Override
    public void initData(final TelviVel chat, final int position, List<TelviVel> mValues) {
        super.initCommenData(chat, position,mValues,true);
        dealVoiceBar(chat);
        // dealVoiceBar runs first so the unread dot and width are set before the tap handler can
        // hide the dot.
        handle(position, pb_chat_list_voice, iv_fail, chat, ll_chat_list_voice, iv_chat_list_voice, ll_chat_list_voice_play, iv_chat_voice_unread);
    }

    private void handle(final int position, View bar, View fail, final TelviVel chat, View ll_chat_list_voice, final ImageView im,
                        LinearLayout ll, final ImageView unread) {
        // The icon is made non-clickable; the tap is handled on the container. Icon and dot get
        // per-row tags from the position, e.g. position 3 gives "3i" and "3u".
        im.setClickable(false);
        im.setTag(position + "i");
        unread.setTag(position + "u");
        // A download starts on each bind of a row with isComMsg 1 and falg other than "1", so one
        // that failed ("2") starts again the next time the row is bound; external storage is
        // required.
        if (Tools.hasSdcard() && chat.isComMsg == 1 && !"1".equals(chat.falg)) {
            FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
                @Override
                public void onPostBack(String data, boolean isSuccess) {
                    // Success stores the path and falg "1" in memory and in the database; failure
                    // stores falg "2" and shows a network toast.
                    if (isSuccess) {
                        chat.dataname = data;
                        chat.falg = "1";
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
                    } else {
                        chat.falg = "2";
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
                        TelviVelUtils.showToast(context, "语音下载失败，请检查网络");
                    }
                }
            });
            // The target is a fresh name from createVoiceFile in the voice folder, and the source
            // is field 0 of msgContent; cVoiceFilePath is overwritten on every download.
            String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
            cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath()
                    + File.separator
                    + cVoiceName;
            filePostDown.execute(chat.msgContent.split(";")[0], cVoiceFilePath);
        }

        // The progress bar is hidden on every bind.
        bar.setVisibility(View.GONE);
        ll_chat_list_voice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Tools.hasSdcard()) {
                    // isComMsg 0 plays at once, using field 1 of msgContent as the length; for
                    // isComMsg 1 playback waits until falg is "1", so a tap before the download
                    // finishes does nothing.
                    if (chat.isComMsg == 0) {
                        chatActivity.switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]), chat.messagekey + "", chat.dataname, 0, chat, position);
                    } else if ("1".equals(chat.falg)) {
                        // Field 2 holds the length; a missing or non-numeric field leaves it at 0.
                        int s = 0;
                        try {
                            s = Integer.valueOf(chat.msgContent.split(";")[2]);
                        } catch (Exception e) {
                            //解析异常
                        }
                        // The dot is hidden and updateVoiceState is recorded before playing;
                        // dealVoiceBar reads this store through getVoiceState on later binds.
                        unread.setVisibility(View.INVISIBLE);
                        ChatManager.getInstance().getChatDbManager().updateVoiceState(chat.messagekey);
                        chatActivity.switchPicture(im, s, chat.messagekey + "", chat.dataname, 1, chat, position);
                    }
                } else {
                    TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
                }
            }
        });
    }

    String cVoiceFilePath = "";

    private void dealVoiceBar(TelviVel chat) {
        DisplayMetrics dm = new DisplayMetrics();
        chatActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        chatActivity.getResources().getDisplayMetrics();
        try {
            // Only rows with isComMsg 1 touch the unread dot, which shows when the stored state is
            // 1.
            if (chat.isComMsg == 1) {
                if (ChatManager.getInstance().getChatDbManager().getVoiceState(chat.messagekey) == 1) {
                    iv_chat_voice_unread.setVisibility(View.VISIBLE);
                } else {
                    iv_chat_voice_unread.setVisibility(View.INVISIBLE);
                }
            }
            // 语音条宽度随时长增加
            if (TelviVelStringUtils.specialSplit(chat.msgContent, ";").length == 5) {
                tv_chat_list_voice_time.setText(" " + TelviVelStringUtils.specialSplit(chat.msgContent, ";")[2] + "'" + "'");
                int voice_long_2 = Integer.valueOf(TelviVelStringUtils.specialSplit(chat.msgContent, ";")[2]) * 3 + 200;
                chatActivity.params = new LinearLayout.LayoutParams(voice_long_2, LayoutParams.WRAP_CONTENT);
                ll_chat_list_voice_play.setLayoutParams(chatActivity.params);
            } else if (TelviVelStringUtils.specialSplit(chat.msgContent, ";").length == 4) {
                tv_chat_list_voice_time.setText(TelviVelStringUtils.specialSplit(chat.msgContent, ";")[1] + "'" + "' ");
                int voice_long_1 = Integer.valueOf(TelviVelStringUtils.specialSplit(chat.msgContent, ";")[1]) * 3 + 200;
                chatActivity.params = new LinearLayout.LayoutParams(voice_long_1, LayoutParams.WRAP_CONTENT);
                ll_chat_list_voice_play.setLayoutParams(chatActivity.params);
            }
        } catch (Exception e) {
            tv_chat_list_voice_time.setText("");
        }
    }

    FilePostUpload filePostUpload;
    VoiceDecoder voiceDecoder;
}
