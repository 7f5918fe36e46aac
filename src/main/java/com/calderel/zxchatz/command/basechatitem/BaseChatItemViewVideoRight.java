/*
 * Renders a right-side video message row and keeps the message record in step with its video
 * transfer. Binding follows the same path as the left video item: initCommenData with false, a
 * ViewHolder cached in the view tag, then dealVideo. For isComMsg 0 the callback here has two
 * outcomes. If dataname is still "Loading", it records the reported file and shows its thumbnail.
 * Otherwise it sends the message built from the result. Thumbnails pass through
 * RoundedCornersTransformation before display, and the tap and long-press actions read dataname as
 * the left item does.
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
import com.calderel.telvivel.utils.RoundedCornersTransformation;
import com.calderel.telvivel.utils.SavePicTask;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_VideoImageView;

import java.io.File;
import java.util.List;

/**
 * 继承ChatItemVideoImpl的右侧视频消息条目
 */
public class BaseChatItemViewVideoRight extends ChatItemVideoImpl{

    public BaseChatItemViewVideoRight(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // initCommenView runs after inflating, once the right layout's views belong to this item.
        getLayoutInflater().inflate(R.layout.telvivel_discut_video_right, this, true);
        super.initCommenView();
    }

    /**
     * Reassigned on every bind; the ViewHolder object itself is kept in the view tag.
     */
    private ViewHolder holder;
    @Override
    public void initData(TelviVel chat, int position, List<TelviVel> mValues) {
        // false here, where the left-side item passes true to the same shared binder.
        super.initCommenData(chat,position, mValues,false);

        // A null tag means a first bind, so the child views are looked up once and stored for
        // later binds of this view.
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
        // setImage reports through onPostBack; each branch updates the chat object and the
        // matching database column for its messagekey.
        holder.mm_viv_video.setImage(chat, true, holder, ChatInit.getUserInfo().cityname, new FileBackDataI() {
            @Override
            public void onPostBack(String data, boolean isSuccess) {
                // isComMsg 0 either records the file or sends the message, depending on dataname;
                // 1 only records the file; other values do nothing.
                switch (chat.isComMsg) {
                    case 0:
                        if (isSuccess) {
                            // While dataname equals "Loading", a success only records data as
                            // dataname and refreshes the thumbnail and time; any other dataname
                            // sends a message built from data.
                            if ("Loading".equals(chat.dataname)) {
                                // Outside the "Loading" case, the final update below still writes
                                // message to the database, so the branch that stores dataname
                                // also persists message.
                                chat.dataname = data;
                                // dataname is persisted at once, since the update after the
                                // if-else writes only the message column.
                                ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
                                Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
                                if (thumbnailImg != null) {
                                    // The thumbnail goes through RoundedCornersTransformation with
                                    // the arguments shown before display; a null thumbnail falls
                                    // back to the load-video drawable.
                                    holder.mm_viv_video.setImageBitmap(new RoundedCornersTransformation(context, 10, 0, true).transform(null, thumbnailImg, 0, 0));
                                } else {
                                    holder.mm_viv_video.setImageResource(R.drawable.telvivel_newicon_loadvideo);
                                }
                                // Needs at least four ';' fields with field 1 an integer:
                                // "a;15;b;c" passes 15 to convertDuration, and fewer fields leave
                                // the label as it was.
                                if (!TelviVelStringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
                                    String[] tempVideoInfo = TelviVelStringUtils.specialSplit(chat.videoInfo, ";");
                                    if (tempVideoInfo.length > 3) {// 1：videoTime
                                        holder.tv_video_time.setText(TelviVelUtils.convertDuration(Integer.valueOf(tempVideoInfo[1])));
                                    }
                                }
                            } else {
                                // The result is prefixed to videoInfo, e.g. "v1" and "a;15;b;c"
                                // give "v1;a;15;b;c", and agentname is set before sendMessage so
                                // the sent object carries it.
                                chat.message = data + ";" + chat.videoInfo;
                                chatActivity.forGroupChat(chat);
                                chat.agentname = ChatInit.getNickname();
                                chatActivity.sendMessage(chat, position);
                            }
                        } else {
                            // On failure falg becomes "2" in memory and in the database, the
                            // handler is signalled, and message becomes "fail" for the shared
                            // update below.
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
                            // Same success handling as the "Loading" branch, but dataname is
                            // written only by the update after the if-else.
                            chat.dataname = data;
                            Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (thumbnailImg != null) {
                                holder.mm_viv_video.setImageBitmap(new RoundedCornersTransformation(context, 10, 0, true).transform(null, thumbnailImg, 0, 0));
                            } else {
                                holder.mm_viv_video.setImageResource(R.drawable.telvivel_newicon_loadvideo);
                            }
                            if (!TelviVelStringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
                                String[] tempVideoInfo = TelviVelStringUtils.specialSplit(chat.videoInfo, ";");
                                if (tempVideoInfo.length > 3) {// 1：videoTime
                                    holder.tv_video_time.setText(TelviVelUtils.convertDuration(Integer.valueOf(tempVideoInfo[1])));
                                }
                            }
                        } else {
                            // "fail" is the value the tap handler rejects, so the player never
                            // opens for a failed transfer.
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
                    Intent videoIntent = new Intent(context, ChatVideoPlayActivityForChat.class);
                    // The player starts only for a dataname that is neither empty nor "fail";
                    // otherwise the tap does nothing.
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
                // Save and Forward menu, with false matching the flag given to initCommenData.
                showPopWindow(new String[]{"保存", "转发"}, false,
                        new MessagePopupWindowListener() {
                            @Override
                            public void onItemClick(String item) {
                                if ("保存".equals(item)) {
                                    ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
                                    // Save copies the file named by dataname into the save-pic
                                    // folder under a freshly created name.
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
