package com.solvivo.jc.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.widget.PictureImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量上传图片: 后台逐张上传, 完成后把上传成功的本地图片与得到的地址(下标一一对应)交给页面
 * (context 须实现 UploadCallback)。
 */
public class PictureUploader {

	public interface UploadCallback {
		void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic);
	}

	private final Context mContext;
	private final List<PictureImageInfo> mPics;

	public PictureUploader(Context context, List<PictureImageInfo> pics) {
		mContext = context;
		mPics = new ArrayList<PictureImageInfo>(pics);
	}

	/** 开始上传 */
	public void upload() {
		new UploadTask().execute();
	}

	private class UploadTask extends AsyncTask<Void, Void, Void> {
		private final List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>();
		private final List<UploadSitePicture> netPics = new ArrayList<UploadSitePicture>();

		@Override
		protected Void doInBackground(Void... params) {
			for (PictureImageInfo pic : mPics) {
				String url = ImageUploader.upload(pic.ImagePath);
				if (!StringUtils.isNullOrEmpty(url)) {
					UploadSitePicture sitePicture = new UploadSitePicture();
					sitePicture.picurl = url;
					localPics.add(pic);
					netPics.add(sitePicture);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mContext instanceof UploadCallback) {
				((UploadCallback) mContext).onUploadFinished(localPics, netPics);
			}
		}
	}
}
