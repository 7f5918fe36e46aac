/*
 * Shows the signed-in user's photo list, loaded from a server ten items at a time, and lets rows
 * be retagged, deleted or re-uploaded. LoadPicturesTask appends each page to the shared pictures
 * list that PictureAdapter renders, and scrolling to the end starts the next page while isLoading
 * and totalCount allow it. A picture returned from another screen goes through
 * UploadLocalImageTask, which uploads the local file and then hands the returned URL to
 * UploadPictureTask to register it. Tag, description and delete edits each run their own AsyncTask
 * that posts a map of fields through ImageUploader, and local thumbnails are decoded by
 * decodeBitmap, which shares sampleSize and outOfMemoryError with its caller's retry loop.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.Picture;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.UploadResult;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SSPListActivity extends BaseActivity {
	/**
	 * Static, so the size measured in onCreate is read by getView, onActivityResult and
	 * scaleBitmap, and it outlives this instance.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private ListView listView;
	private RelativeLayout noDataLayout, errorLayout;
	private PictureAdapter adapter;
	/**
	 * Backing list for the adapter, changed only on the UI thread: pages are appended in
	 * onPicturesLoaded, added pictures are inserted at index 0 and deletions remove by object.
	 */
	private ArrayList<Picture> pictures = new ArrayList<Picture>();
	private Context context;
	private QueryResult<Picture> queryResult;
	/**
	 * The two choices in the tag dialog; the second is preselected when the row's tag label
	 * already shows it, otherwise the first.
	 */
	private String[] tagNames = { "房产", "生活" };
	/**
	 * onActivityResult matches the literal 1111 for this code; requestCodeSecond and
	 * requestCodeThird have no case there.
	 */
	private final int requestCodeEditSign = 1111;
	private final int requestCodeSecond = 2222;
	private final int requestCodeThird = 3333;
	private final int requestCodeAddPicture = 4444;
	private String tempPath;
	private File tempFile;
	/**
	 * Appended to the external storage root by createCacheFile.
	 */
	private final String cacheDirPath = "/solvivo_agent/res/cache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssplist);
		context = this;
		// The display may report 0 here, so the size falls back first to DisplayMetrics and then
		// to a fixed 480x800.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if (screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
		}
		if (screenWidth == 0 || screenHeight == 0) {
			screenWidth = 480;
			screenHeight = 800;
		}
		errorLayout = (RelativeLayout) findViewById(R.id.rl_error);
		listView = (ListView) findViewById(R.id.lv_ssplist);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
		// The adapter is attached while pictures is still empty, so the list starts blank until
		// the first page arrives.
		adapter = new PictureAdapter();
		listView.setAdapter(adapter);
		new LoadPicturesTask().execute();
		// Tapping the error layout retries with the current pageIndex, which only advances after a
		// page arrives, so the same page is requested again.
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadPicturesTask().execute();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last loaded item is visible and the server count
				// says more exist. totalCount stays -1 until the first page loads and goes back to
				// -1 if the count cannot be parsed, and either value blocks paging. No second task
				// starts while one is running.
				if (!isLoading && pictures != null && totalCount > 0
						&& firstVisibleItem + visibleItemCount >= pictures
								.size() && pictures.size() < totalCount) {
					new LoadPicturesTask().execute();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.EventTracker.trackPage(LogUtils.appName + "-"
				+ LogUtils.appVersion + "-A-列表-随手拍相册列表页");
	}

	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids shift when a picture is inserted at the
			// front or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder, so every field below must be set or reset on
			// each bind or it keeps the previous row's values.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ssplist_item, null);
				holder.tvSign = (TextView) convertView
						.findViewById(R.id.tv_sign);
				holder.tvSignAlter = (TextView) convertView
						.findViewById(R.id.tv_sign_alter);
				holder.tvComment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.tvCommentAlter = (TextView) convertView
						.findViewById(R.id.tv_comment_alter);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				holder.tvDelete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Picture info = pictures.get(position);
			if (info != null) {
				if (!StringUtils.isEmpty(info.tagnames)) {
					holder.tvSign.setVisibility(View.VISIBLE);
					holder.tvSign.setText(info.tagnames);
				} else {
					holder.tvSign.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(info.description)) {
					holder.tvComment.setVisibility(View.VISIBLE);
					// Caps the note at two thirds of the screen width, e.g. 320 px on a 480 px
					// screen.
					holder.tvComment.setMaxWidth(2 * screenWidth / 3);
					// Newlines become spaces and then space runs collapse, e.g. "a\n\n  b" becomes
					// "a    b" and then "a b".
					String text = info.description.replace("\n", " ").replaceAll(" +", " ");
					holder.tvComment.setText(text);
					holder.tvCommentAlter.setText("修改");
				} else {
					holder.tvComment.setText("");
					holder.tvComment.setVisibility(View.GONE);
					holder.tvCommentAlter.setText("添加备注");
				}
				holder.ivPic.setVisibility(View.VISIBLE);
				// A local thumbnail path is preferred, then a remote thumbnail, then the default
				// drawable.
				if (!StringUtils.isEmpty(info.picurl_loacl_small)) {
					Bitmap bitmap = null;
					// retry with a larger sample size while decoding runs out of memory
					do {
						// Orientation "1" never matches the rotation case in decodeBitmap, so the
						// local thumbnail is shown as decoded.
						bitmap = decodeBitmap(info.picurl_loacl_small, "1", true);
					} while (bitmap == null && outOfMemoryError != null);
					if (bitmap != null) {
						holder.ivPic.setImageBitmap(bitmap);
					}
				} else if (!StringUtils.isEmpty(info.picturethumburl)) {
					// Only the thumbnail URL's prefix is checked here; the image actually
					// requested is the full pictureurl resized to 200x200.
					if (!info.picturethumburl.startsWith("http")) {
						holder.ivPic.setImageResource(R.drawable.default_pic);
					} else {
						String url = StringUtils.getResizedImageUrl(info.pictureurl, 200, 200, true);
						ImageLoader2.loadImageWithError(SSPListActivity.this, url, holder.ivPic, R.drawable.default_pic);
					}
				} else {
					holder.ivPic.setImageResource(R.drawable.default_pic);
				}

				if (!StringUtils.isEmpty(info.addedtime)) {
					holder.tvTime.setText(formatTime(info.addedtime));
				}
			}
			holder.tvDelete.setText("删除");

			// Controls are chosen in order: the owner's rows get all edit controls, a local file
			// with no remote URL and no upload running gets only the retry text, any row with a
			// pictureid gets all controls, and the rest hide them.
			if (AgentApp.getInstance().getUserInfo2().soufunid
					.equals(info.userid)) {
				holder.tvSignAlter.setVisibility(View.VISIBLE);
				holder.tvCommentAlter.setVisibility(View.VISIBLE);
				holder.tvDelete.setVisibility(View.VISIBLE);
			} else if (!StringUtils.isEmpty(info.picurl_loacl_big)
					&& StringUtils.isEmpty(info.pictureurl) && !info.isupload) {
				holder.tvDelete.setText("上传失败，点击重试");
				holder.tvDelete.setVisibility(View.VISIBLE);
				holder.tvSignAlter.setVisibility(View.GONE);
				holder.tvCommentAlter.setVisibility(View.GONE);
			} else if (!StringUtils.isEmpty(info.pictureid)) {
				holder.tvSignAlter.setVisibility(View.VISIBLE);
				holder.tvCommentAlter.setVisibility(View.VISIBLE);
				holder.tvDelete.setVisibility(View.VISIBLE);
			} else {
				holder.tvSignAlter.setVisibility(View.GONE);
				holder.tvCommentAlter.setVisibility(View.GONE);
				holder.tvDelete.setVisibility(View.GONE);
			}
			// A failed upload overrides the choice above and always shows the retry text on
			// tvDelete.
			if (info.faile) {
				holder.tvDelete.setText("上传失败，点击重试");
				holder.tvDelete.setVisibility(View.VISIBLE);
				holder.tvSignAlter.setVisibility(View.GONE);
				holder.tvCommentAlter.setVisibility(View.GONE);
			}
			// Listeners are re-set on every bind, so each captures the Picture for the row's
			// current position.
			final ViewHolder finalHolder = holder;
			holder.tvSignAlter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					int index = 0;
					String tag = finalHolder.tvSign.getText().toString();
					if ("生活".equals(tag))
						index = 1;
					new AlertDialog.Builder(context).setTitle("修改标签").setSingleChoiceItems(tagNames, index, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tagName = tagNames[which];
							// Only a different tag sends a request; the label changes before the
							// server answers, and ModifyTagTask redraws from picture.tagnames on
							// failure, which restores the old label.
							if (!tagName.equals(finalHolder.tvSign.getText().toString())) {
								finalHolder.tvSign.setVisibility(View.VISIBLE);
								finalHolder.tvSign.setText(tagNames[which]);
								new ModifyTagTask(tagNames[which]).execute(info);
							}
							Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-A-列表-随手拍列表页","点击","修改标签");
							dialog.dismiss();
						}
					}).create().show();
				}
			});
			holder.tvCommentAlter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tvDelete serves as both the delete and the retry control, and its current
					// text decides which one the tap means.
					if ("删除".equals(finalHolder.tvDelete.getText().toString())) {
						new AlertDialog.Builder(SSPListActivity.this)
								.setMessage("确定删除吗？").setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-A-列表-随手拍列表页","点击","删除");
												new DeletePictureTask().execute(info);
											}
										}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else if (!info.isupload) {
						// Without a remote URL the file itself must be uploaded first; otherwise
						// only the registration step is repeated.
						if (StringUtils.isEmpty(info.pictureurl)) {
							new UploadLocalImageTask().execute(info);
						} else {
							// The flag is consumed by UploadPictureTask.onPreExecute, so this
							// manual retry shows the upload toast while the call chained from
							// UploadLocalImageTask does not.
							showUploadToast = true;
							new UploadPictureTask().execute(info);
						}
					}
				}
			});

			holder.ivPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer opens for a local full-size file, or for a remote URL that passes
					// isJpgUrl.
					if (!StringUtils.isEmpty(info.picurl_loacl_big)
							|| (!StringUtils.isEmpty(info.pictureurl) && isJpgUrl(info.pictureurl))) {
						Intent intent = new Intent(SSPListActivity.this,
								SSPPictureActivity.class);
						intent.putExtra("info", info);
						intent.putExtra("startindex", 0);
						Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-A-列表-随手拍相册列表页","点击","图片");
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvSign, tvSignAlter, tvComment, tvCommentAlter, tvTime,
					tvLocation, tvDelete;
			ImageView ivPic;
		}
	}

	private boolean isJpgUrl(String res) {
		boolean flag = false;
		if (res.startsWith("http") && res.contains("jpg")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Accepts either "yyyy-MM-dd HH:mm:ss" text, turned into epoch milliseconds, or a milliseconds
	 * string; if neither parses, the caught exception leaves the result as "".
	 */
	private String formatTime(String res) {
		String time = "";
		long l = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = df.parse(res);
			l = d.getTime();
			res = String.valueOf(l);
		} catch (ParseException e1) {
		}
		try {
			long create = Long.parseLong(res);
			long now = System.currentTimeMillis();
			// A time at or after now shows the same text as zero elapsed time.
			if (create >= now) {
				time = "刚刚";
			} else {
				// Minutes round up, so 90 seconds gives 2 and half a second gives 1.
				double x = ((now - create) * 1f / (1000f * 60));
				x = Math.ceil(x);// 向上取整
				if (x < 60) {
					time = String.valueOf((int) x) + "分钟前";
				} else {
					// From a rounded-up 60 minutes, hours round down, e.g. 59.5 minutes gives ceil
					// 60, then floor(0.99) is 0, which the next check raises to 1.
					x = ((now - create) * 1f / (1000f * 60 * 60));
					x = Math.floor(x);// 向下取整
					if (x < 24) {
						if (x == 0)
							x = 1;
						time = String.valueOf((int) x) + "小时前";
					} else {
						// Days round down, so anything from 24 hours to just under 8 days shows a
						// day count of 1 to 7; older times show the date as yyyy-MM-dd.
						x = ((now - create) * 1f / (1000f * 60 * 60 * 24));
						x = Math.floor(x);// 向下取整
						if (x <= 7) {
							if (x == 0)
								x = 1;
							time = String.valueOf((int) x) + "天前";
						} else {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(create);
							Date date = calendar.getTime();
							SimpleDateFormat df1 = new SimpleDateFormat(
									"yyyy-MM-dd");
							time = df1.format(date);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return time;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// position stays -1 when no result Intent came back, and that blocks the description case.
		int position = -1;
		if (data != null) {
			position = data.getIntExtra("position", -1);
		}
		switch (requestCode) {
		case 1111:
			// A resultCode of 1 is required; the visible row is edited directly, with its child
			// index found by subtracting the first visible position.
			if (resultCode == 1 && position != -1) {
				int index = position - listView.getFirstVisiblePosition();
				View view = listView.getChildAt(index);
				TextView comment = (TextView) view.findViewById(R.id.tv_comment);
				comment.setText(data.getStringExtra("sign").replace("\n", " ").replaceAll(" +", " "));
				TextView alter = (TextView) view.findViewById(R.id.tv_comment_alter);
				if (!StringUtils.isEmpty(comment.getText().toString())) {
					comment.setVisibility(View.VISIBLE);
					// Here the note is capped at screenWidth - 80, not the two thirds that getView
					// uses, until the row is rebound.
					comment.setMaxWidth(screenWidth - 80);
					alter.setText("修改");
				} else {
					comment.setVisibility(View.GONE);
					alter.setText("添加备注");
				}
				// The normalized text is stored in the model before the request, so a rebind shows
				// it whatever the server answers.
				pictures.get(position).description = data.getStringExtra("sign").replace("\n", " ").replaceAll(" +", " ");
				new UpdateDescriptionTask(pictures.get(position).description).execute(pictures.get(position));
			}
			break;
		// The added picture goes to the front with a fixed album id, and its upload starts at
		// once.
		case requestCodeAddPicture:
			if (resultCode == 1) {
				Picture info = (Picture) data
						.getSerializableExtra("info");
				info.albumid = "203";
				pictures.add(0, info);
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
				new UploadLocalImageTask().execute(info);
			}
		}
		// Shows the list as soon as any picture is present, e.g. after the first added picture.
		if (pictures.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the edited description; on a response containing "100" it shows a toast and writes the
	 * comment into the picture.
	 */
	class UpdateDescriptionTask extends AsyncTask<Picture, Void, String> {
		private Picture picture;
		private String comment;

		public UpdateDescriptionTask(String comment) {
			super();
			this.comment = comment;
		}

		@Override
		protected String doInBackground(Picture... params) {
			return updateDescription(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDescriptionUpdated(result);
		}

		/**
		 * Runs on the worker thread; the picture is kept in a field so onDescriptionUpdated can
		 * reach it.
		 */
		protected String updateDescription(Picture... params) {
			picture = params[0];
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "UpdateUserPictureDescription_V2");
			map.put("userid", AgentApp.getInstance().getUserInfo2().soufunid);
			map.put("pictureid", picture.pictureid);
			map.put("tagnames", picture.tagnames);
			map.put("description", comment);
			map.put("albumid", picture.albumid);
			try {
				result = ImageUploader.request(map);
			} catch (Exception e) {
			}
			return result;
		}

		protected void onDescriptionUpdated(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Success is a substring test on the raw response text, and other results are
				// silent.
				if (result.contains("100")) {
					Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
					picture.description = comment;
				}
			}
		}
	}

	/**
	 * Changes a picture's tag on the server and keeps the model in step only when the change
	 * succeeds.
	 */
	class ModifyTagTask extends AsyncTask<Picture, Void, String> {
		private Picture picture;
		private String tagName;

		public ModifyTagTask(String tag) {
			super();
			tagName = tag;
		}

		@Override
		protected String doInBackground(Picture... params) {
			return modifyTag(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onTagModified(result);
		}

		protected String modifyTag(Picture... params) {
			picture = params[0];
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "ModifyTagForUserPicture_V2");
			map.put("userid", AgentApp.getInstance().getUserInfo2().soufunid);
			map.put("pictureid", picture.pictureid);
			// The old tag comes from the model and the new one from the constructor, so
			// picture.tagnames must still hold the old value here.
			map.put("tagname", picture.tagnames);
			map.put("newtagname", tagName);
			map.put("privacystate", "1");
			map.put("albumid", picture.albumid);
			try {
				result = ImageUploader.request(map);
			} catch (Exception e) {
			}
			return result;
		}

		protected void onTagModified(String result) {
			super.onPostExecute(result);
			if (result != null && result.contains("100")) {
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
				picture.tagnames = tagName;
			} else {
				Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
				// Redrawing shows picture.tagnames again, undoing the label change made in the
				// dialog.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Deletes one picture on the server and, after a response containing "100", drops it from the
	 * list.
	 */
	class DeletePictureTask extends AsyncTask<Picture, Void, String> {
		private Picture picture;

		@Override
		protected String doInBackground(Picture... params) {
			return deletePicture(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onPictureDeleted(result);
		}

		protected String deletePicture(Picture... params) {
			picture = params[0];
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "DeleteUserPicture_V2");
			map.put("userid", AgentApp.getInstance().getUserInfo2().soufunid);
			map.put("pictureid", params[0].pictureid);
			map.put("tagname", params[0].tagnames);
			map.put("privacystate", "1");
			map.put("albumid", params[0].albumid);
			try {
				result = ImageUploader.request(map);
			} catch (Exception e) {
			}
			return result;
		}

		protected void onPictureDeleted(String result) {
			super.onPostExecute(result);
			// A null result, from an exception or no response, gives the failure toast; a non-null
			// result without "100" changes nothing.
			if (result != null) {
				if (result.contains("100")) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					pictures.remove(picture);
					adapter.notifyDataSetChanged();
					// The last deletion swaps the list for the no-data layout.
					if (pictures.size() == 0) {
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Next page to request, starting at 1 and raised only when a page arrives with a non-null
	 * list.
	 */
	private int pageIndex = 1;
	private boolean hasLoaded = false;
	/**
	 * Shared with decodeBitmap: each decode attempt uses it and adds one, and a successful decode
	 * resets it to 1.
	 */
	int sampleSize = 1;
	/**
	 * Server total from the last page, or -1 before any page or after an unparsable count.
	 */
	int totalCount = -1;
	// last error raised while decoding, kept so callers can retry
	Error outOfMemoryError = null;
	private boolean showUploadToast = false;
	/**
	 * Set in onPreExecute and cleared in onPicturesLoaded or onCancelled, so the scroll listener
	 * starts at most one load at a time.
	 */
	private boolean isLoading = false;

	/**
	 * Fetches the page at pageIndex and updates the list, no-data and error layouts to match the
	 * outcome.
	 */
	class LoadPicturesTask extends AsyncTask<Void, Void, QueryResult<Picture>> {
		public Dialog progressDialog;

		@Override
		protected QueryResult<Picture> doInBackground(Void... params) {
			return queryPictures(params);
		}

		@Override
		protected void onPostExecute(QueryResult<Picture> result) {
			onPicturesLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Dismissing the loading dialog cancels this task, so closing it stops the load.
			progressDialog = ToastUtils2.showLoadingDialog(context, "正在获取数据...");
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LoadPicturesTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the flag lets a later scroll or error-layout tap start a new load.
			isLoading = false;
			progressDialog.dismiss();
		}

		protected QueryResult<Picture> queryPictures(Void... params) {
			QueryResult<Picture> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "GetPicturesByUser_V2");
			map.put("userid", AgentApp.getInstance().getUserInfo2().soufunid);
			// Pages hold 10 items, so with a total count of 25 the third page is the last one the
			// scroll listener asks for.
			map.put("pagesize", "10");
			map.put("pageindex", pageIndex + "");
			map.put("format", "s");
			try {
				result = ImageUploader.requestQueryResult(map, "picture", Picture.class);
			} catch (Exception e) {
			}
			return result;
		}

		protected void onPicturesLoaded(QueryResult<Picture> result) {
			super.onPostExecute(result);
			isLoading = false;
			if (isCancelled()) {
				// A cancelled first load leaves the error layout visible, which the user can tap
				// to retry.
				if (pictures.size() == 0) {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				progressDialog.dismiss();
				if (result != null) {
					hasLoaded = true;
					queryResult = result;
					try {
						totalCount = Integer.parseInt(queryResult.count);
					} catch (Exception e) {
						totalCount = -1;
					}
					// A non-null result with a null list leaves pageIndex and the layouts
					// unchanged, though totalCount was already updated.
					if (result.getList() != null) {
						pageIndex++;
						// Each new page is appended to the pictures already held.
						pictures.addAll(result.getList());
						adapter.notifyDataSetChanged();
						if (pictures.size() == 0) {
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							errorLayout.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							errorLayout.setVisibility(View.GONE);
						}
					}
				} else {
					// A null result replaces whichever view was shown with the error layout.
					errorLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * First step of adding a picture: uploads the local full-size file, then passes the returned
	 * URL to UploadPictureTask.
	 */
	class UploadLocalImageTask extends AsyncTask<Picture, Void, String> {
		private Picture picture;

		@Override
		protected String doInBackground(Picture... params) {
			return uploadLocalImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onImageUploaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(context, "正在上传", Toast.LENGTH_SHORT).show();
		}

		protected String uploadLocalImage(Picture... params) {
			String result = null;
			picture = params[0];
			// Marks the upload as running, which getView and the retry tap both check.
			picture.isupload = true;
			// Gives the remote URL, or null or empty on failure.
			result = ImageUploader.upload(picture.picurl_loacl_big);
			return result;
		}

		protected void onImageUploaded(String result) {
			super.onPostExecute(result);
			// Cleared before the result is checked so the chained registration and later retries
			// can run.
			picture.isupload = false;
			View view = null;
			int position = pictures.indexOf(picture);
			if (position != -1) {
				view = listView.getChildAt(position);
			}
			if (!StringUtils.isEmpty(result)) {
				// The URL is kept on the picture, so a later retry skips the file upload and only
				// re-registers.
				picture.pictureurl = result;
				if (!picture.isupload) {
					new UploadPictureTask().execute(picture);
				}
			} else {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				// The failure flag makes getView show the retry text on tvDelete at the next
				// redraw.
				picture.faile = true;
				adapter.notifyDataSetChanged();
				if (view != null) {
					TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
					tv_delete.setVisibility(View.VISIBLE);
					tv_delete.setText("上传失败，点击重试");
				}
			}
		}
	}

	/**
	 * Registers an uploaded URL with the server as a picture of the current user, then updates the
	 * row's controls.
	 */
	class UploadPictureTask extends AsyncTask<Picture, Void, UploadResult> {
		private Picture picture;

		@Override
		protected UploadResult doInBackground(Picture... params) {
			return uploadPicture(params);
		}

		@Override
		protected void onPostExecute(UploadResult result) {
			onUploadResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The toast shows only when a manual retry set the flag, and it clears the flag at
			// once.
			if (showUploadToast) {
				Toast.makeText(context, "正在上传", Toast.LENGTH_SHORT).show();
				showUploadToast = false;
			}
		}

		protected UploadResult uploadPicture(Picture... params) {
			picture = params[0];
			picture.isupload = true;
			UploadResult result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "saveuserpictures_V2");
			map.put("userid", AgentApp.getInstance().getUserInfo2().soufunid);
			map.put("albumid", "203");
			map.put("albumname", "");
			map.put("privacystate", 1 + "");
			map.put("username", AgentApp.getInstance().getUserInfo2().soufunname);
			map.put("cityname", AgentApp.getInstance().getUserInfo2().cityname);
			map.put("tags", picture.tagnames);
			map.put("path", picture.pictureurl);
			map.put("localname", "");
			// picture.description must be non-null here, since replace is called on it directly.
			String desc = picture.description.replace("\n", " ").replaceAll(" +", " ");
			map.put("description", desc);
			// Project name and code are sent only when the picture carries assess data.
			if (params[0].assess != null){
				map.put("projname", picture.assess.projname);
				map.put("newcode", picture.assess.projcode);
			}
			map.put("coordinates", "");
			try {
				result = ImageUploader.request(map, UploadResult.class);
			} catch (Exception e) {
			}
			return result;
		}

		protected void onUploadResult(UploadResult result) {
			super.onPostExecute(result);
			picture.isupload = false;
			View view = null;
			int position = pictures.indexOf(picture);
			if (position != -1) {
				view = listView.getChildAt(position);
			}
			// Success here needs the result field to equal "100" exactly, unlike the substring
			// checks of the other tasks.
			if (result != null && "100".equals(result.result)) {
				picture.faile = false;
				picture.pictureid = result.pictureid;
				// Setting userid to the current user makes getView's ownership case show all edit
				// controls for this row.
				picture.userid = AgentApp.getInstance().getUserInfo2().soufunid;
				if (view != null) {
					TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
					tv_delete.setVisibility(View.VISIBLE);
					tv_delete.setText("删除");
					TextView tv_sign_alter = (TextView) view.findViewById(R.id.tv_sign_alter);
					tv_sign_alter.setVisibility(View.VISIBLE);
					TextView tv_comment_alter = (TextView) view.findViewById(R.id.tv_comment_alter);
					tv_comment_alter.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				picture.faile = true;
				if (view != null) {
					TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
					tv_delete.setVisibility(View.VISIBLE);
					tv_delete.setText("上传失败，点击重试");
				}
			}
			// The redraw brings every row in line with the updated faile, pictureid and userid.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each call decodes with the current sampleSize and then adds one; on success it resets it to
	 * 1 and clears outOfMemoryError, while an OutOfMemoryError is stored so getView's loop tries
	 * again, e.g. size 1 fails, size 2 succeeds, and the next call starts at 1 again. Other Errors
	 * return null without being stored, which ends that loop.
	 */
	public Bitmap decodeBitmap(String file, String orientation, boolean rotate) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, halving memory per decode.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = sampleSize;
		try {
			LogUtils.log("test", String.valueOf(sampleSize));
			sampleSize++;
			bitmap = BitmapFactory.decodeFile(file, opt);
			// Only orientation "6" with rotate set turns the image 90 degrees, and the unrotated
			// bitmap is recycled.
			if ("6".equals(orientation) && rotate) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				bitmap.recycle();
				bitmap = tempBitmap;
				tempBitmap = null;
				if (outOfMemoryError != null) {
					outOfMemoryError = null;
				}
				sampleSize = 1;
			} else {
				if (outOfMemoryError != null) {
					outOfMemoryError = null;
				}
				sampleSize = 1;
			}
		} catch (Error e) {
			if (e instanceof OutOfMemoryError) {
				outOfMemoryError = e;
			}
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100; an IOException is only printed and the path is
	 * still returned.
	 */
	public String saveBitmapToFile(Bitmap bitmap) {
		File file = createCacheFile();
		if (file == null) {
			return null;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If no SD card is mounted, createCacheFile returns null and null is returned above.
		return file.getAbsolutePath();
	}

	/**
	 * Copies the stream into a new cache file and closes both streams; any exception returns null.
	 * It expects external storage to be mounted, since the file's path is read before any check.
	 */
	public String saveStreamToFile(InputStream is) {
		File file = createCacheFile();
		String filePath = file.getAbsolutePath();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			copyStream(is, fos);
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}

	/**
	 * Names the file by the current milliseconds, so two calls in the same millisecond get the
	 * same file, and it creates the directory if missing. Without mounted storage it returns null.
	 */
	public File createCacheFile() {
		File file = null;
		File dirFile = null;
		if (isSdCardMounted()) {
			String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			dirFile = new File(sdcardPath + cacheDirPath);
			file = new File(dirFile, System.currentTimeMillis() + ".jpg");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}
		return file;
	}

	public boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; it closes neither stream, and a failure reaches
	 * the caller as a RuntimeException.
	 */
	public void copyStream(InputStream as, OutputStream os) {
		try {
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = as.read(b, 0, b.length)) != -1) {
				os.write(b, 0, len);
			}
			as = null;
			os = null;
			b = null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shrinks a bitmap so its larger side is at most half the screen width, e.g. with a width of
	 * 480 a 960x720 bitmap gets max(4, 3) = 4 and becomes 240x180.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int sampleWidth = bitmap.getWidth();
			int sampleHeight = bitmap.getHeight();
			int desWidth = screenWidth;
			float scalePercent = (float) Math.max(2.0 * sampleWidth / desWidth, 2.0 * sampleHeight / desWidth);
			// A factor of 1 or less means the bitmap already fits, so it is returned unchanged and
			// not recycled.
			if (scalePercent > 1) {
				Matrix matrix = new Matrix();
				matrix.postScale(1 / scalePercent, 1 / scalePercent);
				Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, sampleWidth, sampleHeight, matrix, true);
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		return bitmap;
	}
}
