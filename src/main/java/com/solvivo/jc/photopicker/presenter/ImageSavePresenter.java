package com.solvivo.jc.photopicker.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.solvivo.jc.photopicker.view.ImagePagerView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把当前图片保存到存储卡的 Pictures 目录
 */
public class ImageSavePresenter {
	private final ImagePagerView view;

	public ImageSavePresenter(ImagePagerView view) {
		this.view = view;
	}

	public void saveImage(Context context, final String imageUrl) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				Bitmap bitmap = ImageDetailPresenter.download(imageUrl);
				if (bitmap == null) {
					return null;
				}
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				dir.mkdirs();
				File file = new File(dir, "solvivo_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
					return file;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					view.showMessage("图片已保存到 " + file.getPath());
				} else {
					view.showError("图片保存失败");
				}
			}
		}.execute();
	}
}
