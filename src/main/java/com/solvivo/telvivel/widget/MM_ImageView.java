/*
 * Binds a chat image message to this ImageView and moves the file where needed. For the sender's
 * own message it shows the local file and, the first time, starts an upload. For a received
 * message it shows the cached file or starts a download into ChatFileCacheManager's small-image
 * directory. The Chat fields dataname and falg carry the state between rebinds, and "Loading" in
 * dataname marks a download in progress. The progress view passed in is hidden first and shown
 * again only while a transfer is running.
 */
package com.solvivo.telvivel.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.fileoption.FilePostDown;
import com.solvivo.telvivel.fileoption.FilePostUpload;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.io.File;

public class MM_ImageView extends ImageView  {
	private Context mContext;
	private String strcity;
	private final String TAGS="MM_ImageView";
	private PostBackCallback mBackData;
	public MM_ImageView(Context context) {
		super(context);
		mContext=context;
	}
	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private ChatDbManager chatDbManager;
	private String imei="";
	//显示聊天图片，发送方未上传的图片在此上传，接收方未下载的图片在此下载
	public void setImage(Chat chatinfo, boolean IsMyMsg, View ll_chat_img_pb,Object view,String city,PostBackCallback backData) {
		mBackData=backData;
		strcity=city;
		ll_chat_img_pb.setVisibility(View.GONE);
		if(IsMyMsg){//发送方
			
			if(!StringUtils.isNullOrEmpty(chatinfo.dataname)){
				File imgFile=new File(chatinfo.dataname);
				// Files under 10 bytes are treated as broken and deleted instead of shown.
				if(imgFile.exists()&& imgFile.length()>=10){//防止图片文件为零字节
					ImageUtils.displayImage("file://"+ chatinfo.dataname, this, R.drawable.telvivel_chat_not_load_or_upload);
					if(!StringUtils.isNullOrEmpty(chatinfo.falg)){
						if("0".equals(chatinfo.falg)){
							//"0"时保持进度条隐藏
						}else if(!"100".equals(chatinfo.falg)){
							ll_chat_img_pb.setVisibility(View.GONE);
						}
					}else{
						// An empty falg means the upload has not started. It is set to "100" in
						// memory and in the database before FilePostUpload runs, so later rebinds
						// take the non-empty branch and do not upload again.
						ll_chat_img_pb.setVisibility(View.VISIBLE);
						chatinfo.falg="100";
						TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						imei= tm.getDeviceId();
						if(chatDbManager==null){
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chatinfo._id, "falg", chatinfo.falg);
						// The upload target is the solvivo.server system property followed by
						// /http/ChatPhoto.
						new FilePostUpload(mBackData,ChatInit.getHttpHeaders(),ll_chat_img_pb,view,strcity).execute(System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatPhoto",chatinfo.dataname);
					}
				 
					 
				}else{
					imgFile.delete();
				}
			}
			
		}else{
			//接收方
			if("Loading".equals(chatinfo.dataname)){
				ll_chat_img_pb.setVisibility(View.VISIBLE);
			}else{
				if(Utils.checkSDCardPresent()){
					if(!StringUtils.isNullOrEmpty(chatinfo.dataname)){
						ll_chat_img_pb.setVisibility(View.GONE);
						ImageUtils.displayImage("file://"+ chatinfo.dataname, this, R.drawable.telvivel_chat_not_load_or_upload);
					}else if(!StringUtils.isNullOrEmpty(chatinfo.message)){
						// Setting "Loading" before FilePostDown starts makes a rebind during the
						// download show the progress view instead of starting a second download;
						// the target file is img_ + user_key + messageid + .jpg.
						chatinfo.dataname="Loading";
						String tempUrl=ChatFileCacheManager.getInstance().getSmallImgPath()
								+ File.separator
								+ "img_"+ chatinfo.user_key+chatinfo.messageid+ ".jpg";
						ll_chat_img_pb.setVisibility(View.VISIBLE);
						new FilePostDown(backData,ll_chat_img_pb,view,chatinfo).execute(chatinfo.message,tempUrl);
					}
					
				}else{
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
				
			}
			
		
		}
		

	}
	
	/**
	 * Binds a history message. The local path is rebuilt from the cache directory, user_key and
	 * messageid, which replaces any stored dataname, and the file is downloaded again from message
	 * when it is missing or under 10 bytes.
	 */
	public void setImageHistory(Chat chatinfo, boolean IsMyMsg, View ll_chat_img_pb,Object view,String city,PostBackCallback backData) {
		mBackData=backData; 
		strcity=city;
		ll_chat_img_pb.setVisibility(View.GONE);
		if("Loading".equals(chatinfo.dataname)){
			// As in setImage, "Loading" marks a running download, so a rebind does not start another.
			ll_chat_img_pb.setVisibility(View.VISIBLE);
		}else if(Utils.checkSDCardPresent()){
			chatinfo.dataname=ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + "img_"+ chatinfo.user_key+chatinfo.messageid+ ".jpg";
			File imgFile=new File(chatinfo.dataname);
			if(imgFile.exists()&& imgFile.length()>=10){//防止图片文件为零字节
				ImageUtils.displayImage("file://"+ chatinfo.dataname, this, R.drawable.telvivel_chat_not_load_or_upload);
				if(!StringUtils.isNullOrEmpty(chatinfo.dataname)){
					ll_chat_img_pb.setVisibility(View.GONE);
					if("fail".equals(chatinfo.dataname)){
						this.setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
					}
				}
			}else{
				imgFile.delete();
				if(!StringUtils.isNullOrEmpty(chatinfo.message)){
					String tempUrl=chatinfo.dataname;
					// The rebuilt path is kept as the download target before dataname is switched
					// to "Loading".
					chatinfo.dataname="Loading";
					ll_chat_img_pb.setVisibility(View.VISIBLE);
					new FilePostDown(backData,ll_chat_img_pb,view,chatinfo).execute(chatinfo.message,tempUrl);
				}
			}
		}else{
			Utils.toast(mContext, "手机无SD卡,该功能无法使用");
		}
	}
	
}
