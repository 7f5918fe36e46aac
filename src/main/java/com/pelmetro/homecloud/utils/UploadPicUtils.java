package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmetro.homecloud.entity.PictureImageInfo;
import com.pelmetro.homecloud.entity.UploadSitePicture;
import com.pelmetro.homecloud.nethome.AgentApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量上传图片：在后台逐张压缩上传，完成后把本地图片与上传得到的地址交给页面(UpLoaderLisenter.UpFinish)。
 * 上传失败的图片不进入结果，两个列表按下标一一对应。
 */
public class UploadPicUtils {
	private final Context mContext;
	private final List<PictureImageInfo> mPics;

	/** context 须实现 UpLoaderLisenter */
	public UploadPicUtils(Context context, List<PictureImageInfo> pics) {
		mContext = context;
		mPics = new ArrayList<PictureImageInfo>(pics);
	}

	/** 开始上传 */
	public void UpStart() {
		new UploadTask().execute();
	}

	private class UploadTask extends AsyncTask<Void, Void, Void> {
		private final List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>();
		private final List<UploadSitePicture> netPics = new ArrayList<UploadSitePicture>();

		@Override
		protected Void doInBackground(Void... params) {
			for (PictureImageInfo pic : mPics) {
				try {
					String url = AgentApi.uploadCompressImage(pic.ImagePath);
					if (!StringUtils.isNullOrEmpty(url)) {
						UploadSitePicture sitePicture = new UploadSitePicture();
						sitePicture.picurl = url;
						localPics.add(pic);
						netPics.add(sitePicture);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mContext instanceof UpLoaderLisenter) {
				((UpLoaderLisenter) mContext).UpFinish(localPics, netPics);
			}
		}
	}

	/** 上传完成的回调 */
	public interface UpLoaderLisenter {
		void UpFinish(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic);
	}
}
