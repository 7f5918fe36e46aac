/*
 * Background task that downloads the image named by its first parameter and uses it as the
 * thumbnail of a prepared WeChat media message. It then sends the share request. doInBackground
 * downloads only when ShareUtil reports a network, and otherwise publishes a progress message so
 * the toast is shown on the main thread. onPostExecute either shows a network error or encodes the
 * bitmap into msg.thumbData and sends a webpage request.
 */
package com.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享， 
 * 图片URL转化为Bitmap
 * 通知微信分享 
 *  
 */
public class WXShareTask extends AsyncTask<String, String, Bitmap>{
	/**
	 * 要分享的消息
	 */
	private WXMediaMessage msg;
	/**
	 * 要分享到的平台
	 */
	private int platform;
	/**
	 * 环境上下文
	 */
	private Context mContext;
	/**
	 * 微信接口
	 */
	private IWXAPI api;
	
	/**
	 * 是否为默认图片
	 */
	private boolean isdefaultPic;
	
	
	public  WXShareTask(WXMediaMessage msg,IWXAPI api,Context mContext,int platform,boolean isdefaultPic) {
		this.msg=msg;
		this.mContext=mContext;
		this.api=api;
		this.platform=platform;
		this.isdefaultPic = isdefaultPic;
	}
	
	
	@Override
	public Bitmap doInBackground(String... params) {
		Bitmap bitmap=null;
		byte[] data = null;
		if (ShareUtil.isNetworkAvailable(mContext)) {
			data=NetworkUtils.download(params[0]);
		}else{ 
			// 提示需在主线程显示
			publishProgress("获取链接失败");
		}
		// Covers both the no-network case and a failed download. Either way a null result reaches
		// onPostExecute, which shows the network error toast.
		if(null == data)
			bitmap=null;
		else
			bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
    	 return bitmap;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		Toast.makeText(mContext, values[0], Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onPostExecute(Bitmap result) {
		if (result == null) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
		}else{
			if (isdefaultPic) {
				// Default pictures are encoded with bmpToByteArray, and other pictures are shrunk
				// and encoded by getBitmapBytes.
				msg.thumbData=ShareUtil.bmpToByteArray(result,true);
			} else {
				msg.thumbData = ShareUtil.getBitmapBytes(result, false);// 转成缩略小图片  然后转成二进制 分享给微信
			}
			// Recycled once its bytes are in thumbData, because the bitmap is not used again.
			result.recycle();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = ShareUtil.buildTransaction("webpage");
			req.message = msg;
			// The target scene is resolved from the platform code passed to the constructor, for
			// example the friend or moments codes.
			req.scene = ShareUtil.getScene(mContext,api,platform);
			api.sendReq(req);
		}
	}
}
