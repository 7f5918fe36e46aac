/*
 * Keeps a grid of picture cells with a trailing "add" cell, up to num pictures, for creating or
 * editing an entry. Tapping the add cell opens a full-screen popup that starts either the album
 * picker (request 102) or the camera (request 101). The host activity passes the result back
 * through setPhotoadapter, which either shows the new pictures at once or queues them for
 * UploadPicTask. That task uploads each queued file and records the returned URLs in allPic, which
 * getpics joins into one string. ChangeAdapter draws pictures already on record first, then new
 * ones, then the add cell, and records the add cell's index in addPosition, which onItemClick and
 * the popup read.
 */
package com.solvivo.home.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.activity.AllPotoActivity;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPhoto implements AdapterView.OnItemClickListener{
	/**
	 * New pictures, drawn after the ones already on record; setPhotoadapter replaces this with the
	 * caller's list.
	 */
	private List<PictureImageInfo> photoAllList = new ArrayList<PictureImageInfo>();
	/**
	 * Pictures picked since the last upload; UploadPicTask uploads every entry and onPostExecute
	 * clears it.
	 */
	private List<PictureImageInfo> photoAllListdefault = new ArrayList<PictureImageInfo>();
	/**
	 * URL records in grid order (pictures on record first, then uploaded ones); getpics joins it
	 * and onItemClick removes from it by grid position.
	 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	/**
	 * Pictures already on record; empty unless the editing constructor supplies a list.
	 */
	private List<UploadSitePicture> uploadSitePictures = new ArrayList<UploadSitePicture>();
	private ChangeAdapter picAdapter = new ChangeAdapter();
	/**
	 * Only one drawable, so the adapter shows at most one add cell, at the index equal to the
	 * picture count.
	 */
	private int[] pictureManagerID = { R.drawable.site_add };
	/**
	 * Grid index of the add cell, set by getView whenever it binds that cell; it equals the number
	 * of pictures shown.
	 */
	private int addPosition;
	private MyGridView gv;
	/**
	 * Largest number of pictures; once the add cell sits at this index, tapping it shows a limit
	 * toast.
	 */
	private int num;
	
	private ImageView iv_site_select_close;
	
	private LinearLayout ll_site_picture;
	private LinearLayout ll_site_photograph;
	private View popView;
	public PopupWindow menu;
	/**
	 * Camera output file, set just before the camera starts so setPhotoadapter can read it on
	 * request 101.
	 */
	private File tempFile;
	private Context context;
	private ImageLoader imageLoader;
	private String from;
	private String title;

	/**
	 * 主要用于新建信息
	 * @param gv
	 * @param num
	 */
	public AddPhoto(Context c, MyGridView gv, String titles, int num, String from) {
		// The picture list on record stays empty here, so the grid shows only new pictures and the
		// add cell.
		this.title = titles;
		this.gv = gv;
		this.num = num;
		this.from = from;
		context = c;
		imageLoader=ImageLoader.getInstance();
		initPopupWindow();
		gv.setAdapter(picAdapter);
		gv.setOnItemClickListener(this);
	}

	/**
	 * 主要用于编辑信息
	 * @param gv
	 * @param num
	 */
	public AddPhoto(Context c, MyGridView gv, String titles,
			int num, String from, List<UploadSitePicture> uploadSitePictures) {
		this.title = titles;
		this.num = num;
		this.from = from;
		this.gv = gv;
		context = c;
		// The caller's list is kept by reference, so deletions in onItemClick also change that
		// list.
		this.uploadSitePictures = uploadSitePictures;
		imageLoader=ImageLoader.getInstance();
		initPopupWindow();
		gv.setAdapter(picAdapter);
		gv.setOnItemClickListener(this);
	}

	public void setDataAdapter(){
		gv.setAdapter(picAdapter);
	}

	/**
	 * 处理返回的图片数据
	 */
	public void setPhotoadapter(List<PictureImageInfo> photoAllList,int requestCode, Intent data,boolean isUpload) {
		// The adapter reads this field, so the caller's list now backs the grid.
		this.photoAllList=photoAllList;
		// A camera result may come with no Intent, because the image is written to tempFile rather
		// than returned.
		if (data != null || requestCode == 101) {
			// 拍照返回，图片保存在 tempFile
			if (requestCode == 101) {
				PictureImageInfo pmf;
				if (tempFile != null && tempFile.exists()) {
					String imagePath = tempFile.getAbsolutePath();
					pmf = new PictureImageInfo();
					pmf.ImagePath = imagePath;
					pmf.Type = 1;
					pmf.uri=Uri.fromFile(tempFile);
					photoAllListdefault.add(pmf);
					// In upload mode the picture is only queued; it joins photoAllList in
					// onPostExecute once its upload succeeds.
					if (isUpload) {
						new UploadPicTask().execute();
					} else {
						this.photoAllList.add(pmf);
						if (picAdapter == null) {
							picAdapter = new ChangeAdapter();
							gv.setAdapter(picAdapter);
						} else {
							picAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			if (requestCode == 102) {// 相册返回
				// The picker returns file paths in the "paths" extra; a null list is ignored.
				ArrayList<String> result = data.getStringArrayListExtra("paths");
				if (result != null) {
					PictureImageInfo pmf;
					for (String path : result) {
						pmf = new PictureImageInfo();
						pmf.ImagePath = path;
						pmf.Type = 2;
						pmf.uri=Uri.parse(path);
						// Outside upload mode each path is shown at once and also queued in
						// photoAllListdefault.
						if (!isUpload) {
							this.photoAllList.add(pmf);
						}
						photoAllListdefault.add(pmf);
					}
					if (isUpload) {
						new UploadPicTask().execute();
					} else {
						if (picAdapter == null) {
							picAdapter = new ChangeAdapter();
							gv.setAdapter(picAdapter);
						} else {
							picAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	}

	public void closePopupWindow() {
		if (menu.isShowing())
			menu.dismiss();
	}

	public boolean isShow() {
		return menu.isShowing();
	}

	/**
	 * 创建选择图片Pop
	 */
	private void initPopupWindow() {
		popView = LayoutInflater.from(context).inflate(R.layout.change_sitephoto_select, null);
		// The popup fills the screen; the close icon and both options dismiss it.
		menu = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		iv_site_select_close = (ImageView) popView.findViewById(R.id.iv_site_select_close);
		ll_site_picture = (LinearLayout) popView.findViewById(R.id.ll_site_picture);
		ll_site_photograph = (LinearLayout) popView.findViewById(R.id.ll_site_photograph);
		iv_site_select_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
		ll_site_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AllPotoActivity.class);
				// Passes the current picture count to the picker, e.g. 3 when three pictures are
				// shown.
				intent.putExtra("count", addPosition);
				intent.putExtra("type", 2);
				intent.putExtra("from", from);
				((Activity) context).startActivityForResult(intent, 102);
				menu.dismiss();
			}
		});
		ll_site_photograph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The temp file must exist in the field before the camera starts, since the
				// request-101 result reads it.
				tempFile=AlbumAndComera.getTempPath();
				((Activity) context).startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
				menu.dismiss();
			}
		});
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// With num 9 and nine pictures, the add cell is at index 9, so tapping it toasts the limit
		// instead of opening the popup.
		if ((addPosition == num) && position == num) {// 添加到最多的时候
			Utils.toast(context,"最多添加" + num + "张图片", Toast.LENGTH_SHORT);
		} else if (position == addPosition) {
			menu.showAtLocation(view, Gravity.CENTER, 0, 0);
			Analytics.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-" + title, "点击", "添加图片");
		} else if (position < num) {
			if (uploadSitePictures != null && uploadSitePictures.size() > 0) {
				// Positions below the count on record remove an edited picture and the allPic
				// entry at the same index.
				if (position < uploadSitePictures.size()) {
					uploadSitePictures.remove(position);
					if (position < allPic.size()) {
						allPic.remove(position);
					}
					gv.setAdapter(picAdapter);
				} else {
					if (photoAllList != null && photoAllList.size() > 0) {
						// New pictures come after the ones on record, e.g. 2 on record and a tap
						// at position 3 removes photoAllList index 1.
						photoAllList.remove(position
								- uploadSitePictures.size());
						if (position < allPic.size()) {
							allPic.remove(position);
						}
						// Setting the adapter again redraws the grid, and with it resets
						// addPosition.
						gv.setAdapter(picAdapter);
					}
				}
			} else {
				if (photoAllList != null && position < photoAllList.size()) {
					photoAllList.remove(position);
					if (position < allPic.size()) {
						allPic.remove(position);
					}
					gv.setAdapter(picAdapter);
				}
			}
		}
	}

	/**
	 * 图片列表适配器，最后一格为添加按钮
	 */
	private class ChangeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Pictures on record plus new ones plus the add cell, e.g. 2 + 1 + 1 = 4 cells.
			return uploadSitePictures.size() + photoAllList.size()
					+ 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sitephoto_gridview_item,null);
				holder = new HolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Recycled views keep the prior cell's look, so the delete icon and placeholder are
			// reset first.
			holder.iv_sitephoto_delete.setVisibility(View.GONE);
			holder.iv_sitephoto.setImageResource(R.drawable.site_photobackground);
			if (uploadSitePictures != null) {// 得到已经编辑的
				if (position < uploadSitePictures.size()) {
					// Pictures on record load from their remote URL as 100x100 thumbnails.
					imageLoader.displayImage(StringUtils.getImgPath(uploadSitePictures.get(position).picurl, 100, 100, true), holder.iv_sitephoto);
					holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
					holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
				} else if (photoAllList != null) {
					if (position - uploadSitePictures.size() < photoAllList
							.size()) {
						PictureImageInfo info = photoAllList.get(position- uploadSitePictures.size());
						if (info!=null) {
							// Type 1 (camera) shows through its file Uri; Type 2 (album) decodes a
							// 100x100 thumbnail from the path.
							if (info.Type == 1) {
								holder.iv_sitephoto.setImageURI(info.uri);
								holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
								holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
							}
							if (info.Type == 2) {
								holder.iv_sitephoto.setImageBitmap(ImageUtils.extractThumbnail(ImageUtils.fitSizeImg(info.ImagePath), 100, 100));
								holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
								holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
							}
						}
					} else if (position- (uploadSitePictures.size() + photoAllList.size()) < pictureManagerID.length) {
						holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
						holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
						addPosition = position;
					}
				} else {
					if (position - uploadSitePictures.size() < pictureManagerID.length) {
						holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
						holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
						addPosition = position;
					}
				}
			} else {
				if (photoAllList != null) {
					if (position < photoAllList.size()) {
						PictureImageInfo info = photoAllList.get(position);
						if (info!=null && info.Type == 1) {
							holder.iv_sitephoto.setImageURI(info.uri);
							holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
							holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
						}
						if (info.Type == 2) {
							holder.iv_sitephoto.setImageBitmap(ImageUtils
									.extractThumbnail(ImageUtils.fitSizeImg(info.ImagePath), 100,
													100));
							holder.iv_sitephoto.setScaleType(ScaleType.FIT_XY);
							holder.iv_sitephoto_delete.setVisibility(View.VISIBLE);
						}
					} else if (position - photoAllList.size() < pictureManagerID.length) {
						holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
						holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
						addPosition = position;
					}
				} else {
					if (position < pictureManagerID.length) {
						holder.iv_sitephoto.setImageResource(pictureManagerID[0]);
						holder.iv_sitephoto.setScaleType(ScaleType.CENTER);
						addPosition = position;
					}
				}
			}
			return convertView;
		}

		private class HolderView {
			ImageView iv_sitephoto;
			ImageView iv_sitephoto_delete;

			public HolderView(View convertView) {
				iv_sitephoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				iv_sitephoto_delete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
			}
		}
	}


	public long getSize(String path) {
		File picfile = new File(path);
		// Size in whole kilobytes by integer division, e.g. 1500 bytes gives 1.
		return picfile.length() / 1024;
	}

	/**
	 * 上传图片并得到url
	 */
	private class UploadPicTask extends
			AsyncTask<Void, Void, List<UploadSitePicture>> {
		/**
		 * The progress dialog is built with the task, so it exists before onPreExecute shows it.
		 */
		Dialog showDialog = Utils.showProcessDialog(context,
				"正在上传图片...");
		private List<PictureImageInfo> uploaded = new ArrayList<PictureImageInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... arg) {

			try {
				// Seeds allPic with the pictures already on record when it is still empty, so the
				// URL list keeps the grid order: edited pictures, then newly uploaded ones.
				if (allPic.isEmpty()) {
					allPic.addAll(uploadSitePictures);
				}
				for (int i = 0; i < photoAllListdefault.size(); i++) {
					PictureImageInfo info = photoAllListdefault.get(i);
					UtilsLog.i("----图片的路径--", info.ImagePath);
					long size = getSize(info.ImagePath);
					UtilsLog.i("----图片的大小--", size + "");
					String url;
					// Files over 500 KB go through the compressing upload, e.g. 600 KB; 500 KB or
					// less is sent as is.
					if (size > 500) {
						url=AgentApi.uploadCompressImage(info.ImagePath);
					} else {
						url=AgentApi.uploadFilen(info.ImagePath);
					}
					if (!StringUtils.isNullOrEmpty(url)) {
						// Only a reply that starts with "http" counts as a URL; any other reply
						// toasts the picture's 1-based index.
						if (url.startsWith("http")) {
							UploadSitePicture usp = new UploadSitePicture();
							usp.picurl = url;
							allPic.add(usp);
							// Records which queued pictures succeeded, so only those join the grid
							// afterwards.
							uploaded.add(info);
						} else {
							Utils.toast(context,"第" + (i + 1) + "张上传失败！");
						}
					} else {
						Utils.toast(context,"添加图片失败，检查网络！");
					}
				}

			} catch (Exception e) {
				return null;
			}
			// On an error null is returned, so the network toast in onPostExecute is shown.
			return allPic;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			showDialog.dismiss();
			// The queue is cleared whatever the outcome, so failed pictures are not retried on the
			// next upload.
			photoAllListdefault.clear();
			photoAllList.addAll(uploaded);
			if (result != null) {
				if (result.size() > 0 && result != null) {
					if (picAdapter == null) {
						picAdapter = new ChangeAdapter();
						gv.setAdapter(picAdapter);
					} else {
						picAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// A null result means an exception stopped the loop; pictures uploaded before it
				// still reach the grid and stay in allPic.
				picAdapter.notifyDataSetChanged();
				Utils.toast(context,"网络有问题，请重新上传！");
			}
		}

	}

	/**
	 * 获得图片的路径
	 * 
	 * @return
	 */
	public String getpics() {
		if (allPic.size() > 0) {
			StringBuffer picurls = new StringBuffer();
			for (UploadSitePicture usp : allPic) {
				picurls.append(usp.picurl + ",");
			}
			// Drops the trailing comma, e.g. URLs a and b give "a,b"; an empty list gives "".
			return picurls.substring(0, picurls.length() - 1);
		} else {
			return "";
		}
	}

}
