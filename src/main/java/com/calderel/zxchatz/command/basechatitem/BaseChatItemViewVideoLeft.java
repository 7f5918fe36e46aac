/*
 * Renders a left-side video message row and keeps the message record in step with the video's
 * transfer. initView inflates the left layout. Each initData binds the shared item fields through
 * initCommenData, caches the child views in a ViewHolder kept as the view's tag, and then calls
 * dealVideo. dealVideo hands the message to MM_VideoImageView.setImage, whose callback writes its
 * result back to the TelviVel object and to the database by messagekey. It also installs a tap
 * handler that opens the player and a long-press menu to save or forward. The tap and save actions
 * read chat.dataname, so they depend on what the callback stored there.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.activity.ChatVideoPlayActivityForChat;
import com.calderel.telvivel.chatitembaseview.ChatItemVideoImpl;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.calderel.telvivel.utils.SavePicTask;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_VideoImageView;

import java.io.File;
import java.util.List;

/**
 * 继承ChatItemVideoImpl的左侧视频消息条目
 */
public class BaseChatItemViewVideoLeft extends ChatItemVideoImpl {


    public BaseChatItemViewVideoLeft(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Inflating with attachToRoot true puts the layout under this view, and initCommenView
        // runs only after that, once the layout's views belong to this item.
        getLayoutInflater().inflate(R.layout.telvivel_discut_video_left, this, true);
        super.initCommenView();
    }

    /**
     * Reassigned on every bind, while the object itself lives in the view tag so a reused row
     * keeps its lookups.
     */
    private ViewHolder holder;
    @Override
    public void initData(TelviVel chat, int position, List<TelviVel> mValues) {
        // Passes true here, where the right-side item passes false to the same shared binder.
        super.initCommenData(chat,position, mValues,true);
        // A null tag means this view has not been bound before, so the child views are looked up
        // once and stored; later binds reuse them.
        holder = (ViewHolder) getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mm_viv_video = (MM_VideoImageView) findViewById(R.id.mm_viv_video);
            holder.tv_video_time = (TextView) findViewById(R.id.tv_video_time);
            holder.rl_mm_video = (RelativeLayout) findViewById(R.id.rl_mm_video);
            holder.ll_chat_video_pb = (LinearLayout) findViewById(R.id.ll_chat_video_pb);
            holder.mm_viv_video = (MM_VideoImageView) findViewById(R.id.mm_viv_video);
            setTag(holder);
        }
        /**
         * 进入内部实现类进行文件的下载或上传然后完成界面UI的刷新
         */
        dealVideo(chat, position, holder);
    }

    private void dealVideo(final TelviVel chat, final int position, final ViewHolder holder) {
        // setImage reports through onPostBack, and each branch updates the chat object in memory
        // and writes the changed column for its messagekey, so the list and the database agree.
        holder.mm_viv_video.setImage(chat, false, holder, ChatInit.getUserInfo().cityname, new FileBackDataI() {
            @Override
            public void onPostBack(String data, boolean isSuccess) {
                // isComMsg picks the flow: 0 sends a message built from the result, 1 records the
                // path the callback reports as dataname; other values do nothing.
                switch (chat.isComMsg) {
                    case 0:
                        if (isSuccess) {
                            // The result is prefixed to videoInfo, e.g. data "v1" with videoInfo
                            // "a;15;b;c" gives "v1;a;15;b;c", and agentname is set before
                            // sendMessage so the sent object carries it.
                            chat.message = data + ";" + chat.videoInfo;
                            chatActivity.forGroupChat(chat);
                            chat.agentname = ChatInit.getNickname();
                            chatActivity.sendMessage(chat, position);
                        } else {
                            // On failure falg becomes "2" in memory and in the database, the
                            // activity handler is signalled, and message becomes "fail", which the
                            // shared update below then persists.
                            chat.falg = "2";
                            chatActivity.handler.sendEmptyMessage(7);
                            ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
                            // 上传失败
                            chat.message = "fail";
                        }
                        // 存在数据库中
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "message", chat.message);
                        break;
                    case 1:
                        if (isSuccess) {
                            chat.dataname = data;
                            // A thumbnail is cut from the file at data; when none can be produced,
                            // a placeholder drawable is shown instead.
                            Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (thumbnailImg != null) {
                                holder.mm_viv_video.setImageBitmap(thumbnailImg);
                            } else {
                                holder.mm_viv_video.setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
                            }
                            // videoInfo needs at least four ';' fields with field 1 an integer
                            // duration: "a;15;b;c" passes 15 to convertDuration, while "a;15"
                            // leaves the time label as it was.
                            if (!TelviVelStringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
                                String[] tempVideoInfo = TelviVelStringUtils.specialSplit(chat.videoInfo, ";");
                                if (tempVideoInfo.length > 3) {// 1：videoTime
                                    holder.tv_video_time.setText(TelviVelUtils.convertDuration(Integer.valueOf(tempVideoInfo[1])));
                                }
                            }
                        } else {
                            // "fail" is the value the tap handler rejects, so a failed transfer
                            // cannot open the player.
                            chat.dataname = "fail";
                        }
                        // 存在数据库中
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
                        break;
                }
            }
        });
        holder.mm_viv_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.hasSdcard()) {
                    // The player starts only when dataname holds a value other than empty or
                    // "fail"; otherwise the tap does nothing.
                    Intent videoIntent = new Intent(context, ChatVideoPlayActivityForChat.class);
                    if (!TelviVelStringUtils.isNullOrEmpty(chat.dataname) && !chat.dataname.equals("fail")) {
                        videoIntent.putExtra("videoFileName", chat.dataname);
                        videoIntent.putExtra("videoInfo", chat.videoInfo);
                        context.startActivity(videoIntent);
                    }
                } else {
                    TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
                }
            }
        });
        holder.mm_viv_video.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu offers Save and Forward; the true argument matches the one passed to
                // initCommenData.
                showPopWindow(new String[]{"保存", "转发"}, true,
                        new MessagePopupWindowListener() {
                            @Override
                            public void onItemClick(String item) {
                                if ("保存".equals(item)) {
                                    ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
                                    // Save copies the file named by dataname into the cache
                                    // manager's save-pic folder under a freshly created name.
                                    String imgName = cacheManager.createImgFile();
                                    String savePicPath = cacheManager.getSavePicPath()
                                            + File.separator
                                            + imgName;
                                    SavePicTask savePicTask = new SavePicTask(cacheManager, context);
                                    savePicTask.execute(chat.dataname, savePicPath);
                                } else if ("转发".equals(item)) {
                                    transmit(chat);
                                }
                            }
                        });
                // Returning true consumes the long press so the tap listener does not also fire.
                return true;
            }
        });
    }
}
