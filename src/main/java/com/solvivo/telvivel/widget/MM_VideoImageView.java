/*
 * Binds one video chat message to a chat list row: it shows a thumbnail and duration in this image
 * view and the row's views, and starts an upload or download when the message needs one. The
 * holder argument must be a ChatActivity.ChatMsgViewAdapter.ViewHolder, because it is cast without
 * a check. The Chat's falg and dataname fields also serve as state markers. They are written here
 * before a transfer starts, so rebinding the same row does not start that transfer twice.
 */
package com.solvivo.telvivel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.R;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.fileoption.FilePostDown;
import com.solvivo.telvivel.fileoption.FilePostUpload;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.utils.Distance;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.io.File;

public class MM_VideoImageView extends ImageView {
	private final String TAGS="MM_VideoImageView";
	private String imei="";
	private String Strcity="";
	private ChatDbManager chatDbManager;
	private Context mContext;
	public MM_VideoImageView(Context context) {
		super(context);
		this.mContext=context;
	}

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
	}
	/**
	 * 加载视频
	 * @param chatbean
	 * @param isCome
	 * @param holder
	 * @param city
	 * @param callback
	 */
	public void setImage(Chat chatbean, boolean isCome,final Object holder,String city,PostBackCallback callback) {
		this.Strcity=city;
		ChatActivity.ChatMsgViewAdapter.ViewHolder myholder=(ChatActivity.ChatMsgViewAdapter.ViewHolder)holder;
		// Progress is hidden first because the holder may still show an earlier message's state;
		// only the branches that start or wait on a transfer show it again.
		myholder.ll_chat_video_pb.setVisibility(View.GONE);
		if (isCome) {
			myholder.tv_video_desrinfo.setVisibility(View.GONE);
			String dataPath;
			// A dataname containing a path separator is used as a full path; a bare name such as
			// clip.mp4 resolves to videoPath + "/clip.mp4" in the cache's video directory.
			if(chatbean.dataname.contains(File.separator)){
				dataPath = chatbean.dataname;
			}else{
				dataPath=ChatFileCacheManager.getInstance().getVideoPath()+File.separator+chatbean.dataname;
			}
			File imgFile = new File(dataPath);
			if (!imgFile.exists()) {
				imgFile.delete();
			}else{
				// createVideoThumbnail returns null when the file cannot be decoded; then no image
				// is set and no upload starts, since both sit behind the null check below.
				Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(dataPath, MediaStore.Images.Thumbnails.MINI_KIND);
				if(StringUtils.isNullOrEmpty(chatbean.videoInfo)){
				
				}else{
					if(chatbean.videoInfo.contains(";")){
						String tempVideoInfo[]=chatbean.videoInfo.split(";");
						// videoInfo is split on ';' and field 1 is the duration in seconds: "x;7"
						// shows 00:07, "x;12" shows 00:12, and an unparsable value stays 0 and
						// shows 00:00.
						if(tempVideoInfo.length>1){
							int videoTime=0;
							try {
								videoTime=Integer.valueOf(tempVideoInfo[1]);
							} catch (Exception e) {
							}
							if(videoTime>=10){
								myholder.tv_video_time.setText("00:"+videoTime);
							}else if(videoTime>=0){
								myholder.tv_video_time.setText("00:0"+videoTime);
							}else{
								myholder.tv_video_time.setText("");
							}
						}
					}
				}
				if (thumbnailImg != null) {
					setImageBitmap(thumbnailImg);
			        if (!StringUtils.isNullOrEmpty(chatbean.falg)) {
			        	if(!"0".equals(chatbean.falg)&&!"100".equals(chatbean.falg)){
			        		myholder.ll_chat_video_pb.setVisibility(View.GONE);
			        	}
					} else {
						myholder.ll_chat_video_pb.setVisibility(View.VISIBLE);
						// falg is set to 100 and stored in the database before the upload, so a
						// later bind of this Chat finds a non-empty falg and does not upload
						// again.
						chatbean.falg="100";
						TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						imei = tm.getDeviceId();
						if(chatDbManager==null){
							chatDbManager=new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chatbean._id,"falg",chatbean.falg);
						myholder.ll_chat_video_pb.setVisibility(View.VISIBLE);
						// The upload URL is the solvivo.server system property, or a built-in base
						// when it is unset, followed by /http/ChatVideo.
						new FilePostUpload(callback,ChatInit.getHttpHeaders(),myholder.ll_chat_video_pb,holder,this.Strcity).execute(System.getProperty("solvivo.server", "http://chat.example") + "/http/ChatVideo",dataPath,Strcity);
					}
				}
			}
			
		} else {
			// In this branch dataname is the Loading marker set below during a download, the fail
			// marker, a downloaded file path, or empty when nothing has been fetched.
			if("Loading".equals(chatbean.dataname)){
				myholder.ll_chat_video_pb.setVisibility(View.VISIBLE);
			}else if(Tools.hasSdcard()){
				
				if (!StringUtils.isNullOrEmpty(chatbean.dataname)) {
					myholder.ll_chat_video_pb.setVisibility(View.GONE);
					if("fail".equals(chatbean.dataname)){
						setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
						((View)myholder.tv_video_time.getParent()).setVisibility(View.GONE);
					}else{
						((View)myholder.tv_video_time.getParent()).setVisibility(View.VISIBLE);
						Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(chatbean.dataname, MediaStore.Images.Thumbnails.MINI_KIND);
						setImageBitmap(thumbnailImg);
						if(StringUtils.isNullOrEmpty(chatbean.videoInfo)){
							
						}else{
							if(chatbean.videoInfo.contains(";")){
								String tempVideoInfo[]=chatbean.videoInfo.split(";");
								// At least four fields are required here: field 1 is the duration,
								// formatted as above, and fields 3 and 2 go to Distance.distance
								// in that order.
								if(tempVideoInfo.length>3){
									int videoTime=0;
									try {
										videoTime=Integer.valueOf(tempVideoInfo[1]);
									} catch (Exception e) {
									}
									if(videoTime>=10){
										myholder.tv_video_time.setText("00:"+videoTime);
									}else if(videoTime>=0){
										myholder.tv_video_time.setText("00:0"+videoTime);
									}else{
										myholder.tv_video_time.setText("");
									}
									// The distance line is hidden when either field is empty or
									// negative.
									if(StringUtils.isNullOrEmpty(tempVideoInfo[3])||StringUtils.isNullOrEmpty(tempVideoInfo[2])||Double.valueOf(tempVideoInfo[3])<0||Double.valueOf(tempVideoInfo[2])<0){
										myholder.tv_video_desrinfo.setVisibility(View.GONE);
									}else{
										myholder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3],tempVideoInfo[2] ));
										myholder.tv_video_desrinfo.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				}else{
					//下载的视频
					if (!StringUtils.isNullOrEmpty(chatbean.message)) {
						// Loading is written before the download starts, so a rebind during the
						// download shows progress instead of starting a second one.
						chatbean.dataname="Loading";
						// The download source is the message field; the target is a new file name
						// from the cache manager inside its video directory.
						String dataname=ChatFileCacheManager.getInstance().getVideoPath()+File.separator+ChatFileCacheManager.getInstance().createVideoFile();
						new FilePostDown(callback,myholder.ll_chat_video_pb,holder,chatbean).execute(chatbean.message,dataname);
					}
				}
			}else{
				// Without external storage no image is set, and the toast says there is no SD card
				// so the feature cannot be used.
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}

}
