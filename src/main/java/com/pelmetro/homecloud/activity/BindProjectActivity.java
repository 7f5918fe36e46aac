/*
 * Lets a signed-in user bind a project and submit it with authorization pictures. One bottom popup
 * with a single list serves two modes, chosen by its title text: picking a city from a list loaded
 * once and then filtered locally, and picking a project from server suggestions for that city,
 * which then fills the address, district, link and purpose fields. Pictures come from the camera
 * or an album screen, are uploaded through HttpApi, and their returned URLs sit in imgUrls ahead
 * of an "upload" placeholder that the grid shows as the add button. A template document can be
 * downloaded to external storage and opened. Submitting packs the fields and the URLs into a
 * BindProjEntity sent as JSON to "customer/project".
 */
package com.pelmetro.homecloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.BaseBResultEntity;
import com.pelmetro.homecloud.entity.BindProjEntity;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.entity.NewSearchResultEntity;
import com.pelmetro.homecloud.entity.SuggestResultEntity;
import com.pelmetro.homecloud.entity.XFCityEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.view.MyGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Screen state is held in fields shared by the adapters, the listeners and the AsyncTask inner
 * classes; every onPostExecute runs on the UI thread and changes these fields there.
 */
public class BindProjectActivity extends BaseActivity {
	private TextView tv_city;
	private TextView tv_project;
	private TextView tv_type;
	private TextView tv_area;
	private TextView tv_address;
	private TextView tv_detail_url;
	private TextView tv_download;
	private TextView tv_submit;
	private MyGridView gv_select_pic;
	private UploadAdapter mAdapter;
	private View popView;
	private PopupWindow popupWindow;
	private TextView tv_cancel;
	private EditText et_search;
	private ListView lv_search;
	private LinearLayout ll_city;
	private LinearLayout ll_proj;
	/**
	 * Project suggestions shown by ProjAdatper; GetSuggestTask replaces this reference with the
	 * server's list on each search.
	 */
	private List<SuggestResultEntity.BHit> projDatas = new ArrayList<>();
	private ProjAdatper mProjAdapter;
	private CityAdapter mCityAdapter;
	/**
	 * Cities currently listed by CityAdapter, either the full cached list or a filtered subset
	 * from CitySearchTask; item clicks index into this same list, so positions match what is
	 * shown.
	 */
	private List<XFCityEntity.City> cityList = new ArrayList<>();
	/**
	 * Project code from the chosen suggestion, cleared when the city changes and sent with the
	 * submission.
	 */
	private String newCode = "";
	/**
	 * Local pictures waiting to be uploaded; UploadTask reads their paths and the list is cleared
	 * after each upload attempt.
	 */
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	private File tempFile;
	private Bitmap bitmap;
	/**
	 * Holds the last OutOfMemoryError from decoding; null means the last decode attempt succeeded
	 * and ends the retry loop.
	 */
	private Error error;
	private TextView tv_title;
	private String cityStr;
	private String projStr;

	/**
	 * Count of pictures already uploaded, passed to the album screen as "picnum".
	 */
	private int picNum = 0;
	/**
	 * Uploaded picture URLs followed by the "upload" placeholder; the placeholder is dropped once
	 * four real URLs are held and re-added when one is deleted.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Decode sample size for camera photos, raised on each OutOfMemoryError and reset to 1 after a
	 * successful decode.
	 */
	private int size = 1;

	/**
	 * Cached city list response; once set, GetCityTask skips the network and CitySearchTask
	 * filters this copy.
	 */
	private XFCityEntity cityEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before registerListener and initData, because both use the views and
		// the popup it creates.
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bind_project, true);
		initView();
		registerListener();
		initData();
	}

	private void initData() {
		// Seeds the list with only the placeholder, so the grid first shows a single add button
		// and submit refuses until a real URL is added.
		imgUrls.add("upload");
		mAdapter = new UploadAdapter();
		gv_select_pic.setAdapter(mAdapter);
		mCityAdapter = new CityAdapter();
		lv_search.setAdapter(mCityAdapter);
	}

	private void registerListener() {
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission needs a project name and at least one URL besides the placeholder,
				// i.e. imgUrls.size() of 2 or more.
				if (StringUtils.isNullOrEmpty(tv_project.getText()
						.toString())) {
					Utils.toast(mContext, "请选择项目");
				} else if (imgUrls.size() <= 1) {
					Utils.toast(mContext, "请上传授权证书");
				} else {
					new CompanyAuthTask().execute();
				}
			}
		});
		ll_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is set before the search text is cleared, so the text watcher fired by
				// the clear already routes to the city search.
				tv_title.setText("选择城市");
				et_search.setText("");
				lv_search.setAdapter(null);
				new GetCityTask().execute();
				// On API 24 only, the popup's y offset is the decor view's top on screen plus its
				// height; other versions pass 0.
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
					int[] loc2 = new int[2];
					getWindow().getDecorView().getLocationOnScreen(loc2);
					int y2 = loc2[1];
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, y2+getWindow().getDecorView().getHeight());
				}else{
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				popupWindow.update();
			}
		});
		ll_proj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A project can only be searched once a city is chosen, since GetSuggestTask sends
				// the city text as a parameter.
				if (StringUtils.isNullOrEmpty(tv_city.getText().toString())) {
					Utils.toast(mContext, "请先选择城市");
				} else {
					et_search.setText("");
					lv_search.setAdapter(null);
					tv_title.setText("选择项目");
					if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
						int[] loc2 = new int[2];
						getWindow().getDecorView().getLocationOnScreen(loc2);
						int y2 = loc2[1];
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, y2+getWindow().getDecorView().getHeight());
					}else{
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
					popupWindow.update();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The popup title decides the mode: in project mode each text change starts a
				// server suggestion request, otherwise the cached city list is filtered locally.
				if ("选择项目".equals(tv_title.getText().toString())) {
					new GetSuggestTask(s.toString()).execute();
				} else {
					new CitySearchTask(s.toString()).execute();
				}
			}
		});
		tv_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The base server comes from a system property with a fallback; the file name at
				// the end of this URL is what DownloaderTask saves under.
				new DownloaderTask().execute(
						System.getProperty("solvivo.server", "http://download.example") + "/ContentWap/file/AuthorizationTemplate.doc");
			}
		});

	}

	private void initView() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_project = (TextView) findViewById(R.id.tv_project);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_detail_url = (TextView) findViewById(R.id.tv_detail_url);
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		gv_select_pic = (MyGridView) findViewById(R.id.gv_select_pic);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_proj = (LinearLayout) findViewById(R.id.ll_proj);
		popupWindow = new PopupWindow();
		// The popup object must exist before initPop, which sets its content view, size, focus,
		// animation and background.
		initPop();

	}

	private void initPop() {
		popView = LayoutInflater.from(mContext).inflate(
				R.layout.search_project_pop, null);
		et_search = (EditText) popView.findViewById(R.id.et_search);
		tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		lv_search = (ListView) popView.findViewById(R.id.lv_search);
		popupWindow.setContentView(popView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// ARGB color with alpha 0xb0, giving a partly transparent black backdrop behind the popup
		// content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
	}

	/**
	 * 将下载的文件保存到SD卡上。
	 * 
	 * @param fileName
	 * @param is
	 */
	public void writeToSDCard(String fileName, InputStream is) {
		// Writes only when external storage is mounted; otherwise it just logs, leaving no file,
		// which DownloaderTask then reports as a failure.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File directory = Environment.getExternalStorageDirectory();
			File file = new File(directory, fileName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// Copies the stream in 2048-byte chunks until read returns -1.
				byte[] b = new byte[2048];
				int j = 0;
				while ((j = is.read(b)) != -1) {
					fos.write(b, 0, j);
				}
				fos.flush();
				fos.close();
				// Clearing fos after a clean close tells the finally block the write succeeded; a
				// non-null fos there means an exception hit mid-copy.
				fos = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A write that failed part way deletes the partial file, so a later
					// file.exists() check in DownloaderTask sees no file.
					file.delete();
				}
			}
		}else{
			Log.i("tag", "NO SDCard.");
		}
	}

	/**
	 * Android 打开文件
	 * 
	 * @param file
	 */
	public Intent getFileIntent(File file) {

		// Builds a view intent from the file's Uri and a MIME type guessed from its extension; the
		// new-task flag lets it start outside the activity's task.
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		UtilsLog.i("zhm", "uri====" + uri);
		UtilsLog.i("zhm", "type====" + type);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	/**
	 * 获取文件mimetype
	 * 
	 * @param file
	 * @return
	 */
	private String getMIMEType(File file) {
		String type;
		String fName = file.getName();
		UtilsLog.i("zhm", "fName====" + fName);
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		UtilsLog.i("zhm", "end====" + end);
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		}else if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}else if(end.equals("doc") || end.equals("docx") ){
			// For example "AuthorizationTemplate.doc" gives "doc" and so this type.
			type = "application/msword";
		}else {
			// 如果无法直接打开，就跳出软件列表给用户选择
			type = "*/*";
		}
		return type;
	}

	public void choosePicDialog() {
		final String[] items = new String[] { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog1, int which) {
						switch (which) {
						case 0:
							// Camera path: the photo is written to a temp file and comes back as
							// request code 0; a null temp file means no storage is available and
							// nothing starts.
							tempFile = AlbumAndComera.getTempPath();
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
								return;
							}
							startActivityForResult(
									IntentUtils.createShotIntent(tempFile), 0);
							break;
						case 1:
							Intent ablumit = new Intent(mContext,
									AblumsListActivity.class);
							// The album screen gets the count of pictures already held; its result
							// arrives with result code 2.
							ablumit.putExtra("picnum", picNum);
							ablumit.putExtra("isreselect", 1);
							ablumit.putExtra("speech", 1);
							startActivityForResult(ablumit, 1);
							break;
						default:
							break;
						}
					}
				});
		// show builds and displays the dialog itself; the separate create call is not needed for
		// display.
		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the camera; any result other than cancelled is treated as a taken photo.
		if (requestCode == 0 && resultCode != RESULT_CANCELED) {
			// onActivityResult already runs on the UI thread, so runOnUiThread runs this block at
			// once, and imagePath is set before the ImageInfo below reads it.
			runOnUiThread(new Runnable() {
				private String photourl;

				public void run() {
					bitmap = null;

					// tempFile can be null if the activity was recreated while the camera was
					// open; the path is then restored from shared preferences.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext)
								.getStringForShare("tempfilepath",
										"tempFiepath");
						tempFile = new File(photourl);
					}
					if (tempFile.length() > 0) {
						// Files over 1 MB get a sample size equal to their size in megabytes
						// rounded up, e.g. 2.5 MB gives ceil(2.5) = 3.
						if (tempFile.length() > 1024 * 1024) {
							size = (int) Math.ceil(1f * tempFile.length()
									/ (1024 * 1024));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// 内存不足时加大采样率重试
						boolean rotated = false;
						// Decodes until it succeeds, increasing the sample size by one after each
						// OutOfMemoryError.
						while (true) {
							try {
								options.inSampleSize = size;
								try {
									// The rotated flag keeps retries from rotating the file a
									// second time.
									if (!rotated) {
										AlbumAndComera.rotate90(tempFile
												.getAbsolutePath());
										rotated = true;
									}
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								bitmap = ImageUtils.fitSizeImg(tempFile
										.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(
										tempFile.getAbsolutePath(), options);
								error = null;
								// The sample size is reset so the next photo starts again from 1.
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							}

							if (error == null) {
								break;
							}
						}
						FileOutputStream out = null;
						try {
							// The decoded bitmap is written back over the temp file as JPEG at
							// quality 80, and that path becomes the picture to upload.
							out = new FileOutputStream(tempFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									out);

							AlbumAndComera.imagePath = tempFile
									.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
			// Queues the photo path for UploadTask.
			ImageInfo info = new ImageInfo();
			info.imagePath = AlbumAndComera.imagePath;
			infos.add(info);
		} else if (resultCode == 2) {
			// The album screen returns its whole selection, which replaces the pending list.
			infos = (ArrayList<ImageInfo>) data
					.getSerializableExtra("imageinfo");
		}
		// Any pending pictures are uploaded at once, whichever screen supplied them.
		if (infos != null && infos.size() > 0) {
			new UploadTask().execute();
		}
	}

	/**
	 * Local paths of the pending pictures in order, or an empty list when infos is null.
	 */
	private ArrayList<String> getUrls() {
		ArrayList<String> urlsList = new ArrayList<String>();
		if (infos != null) {
			for (ImageInfo info : infos) {
				urlsList.add(info.imagePath);
			}
		}
		return urlsList;
	}

	/**
	 * Grid adapter over imgUrls; the "upload" entry shows the default upload image, hides its
	 * delete icon and opens the picture chooser when tapped.
	 */
	private class UploadAdapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imgUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pic_upload_item, null);
				holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			}else{
				holder= (ViewHolder) convertView.getTag();
			}
			LoaderImageExpandUtil.displayImage(imgUrls.get(position), holder.iv_item, R.drawable.pic_upload);
			if("upload".equals(imgUrls.get(position))){
				holder.iv_delete.setVisibility(View.GONE);
			}
			holder.iv_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("upload".equals(imgUrls.get(position))) {
						// Every entry before the placeholder is an uploaded picture, so size minus
						// one is the count already held.
						picNum = imgUrls.size() - 1;
						choosePicDialog();
					}
				}
			});
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With four entries and no placeholder at index 3, the list is full; the
					// placeholder is appended before removing so the add button comes back.
					if(imgUrls.size() == 4){
						if(!imgUrls.get(3).equals("upload")){
							imgUrls.add("upload");
						}
					}
					imgUrls.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		private class ViewHolder {
			ImageView iv_delete;
			ImageView iv_item;
		}
	}

	/**
	 * Uploads the pending local pictures and merges the returned URLs into imgUrls; dismissing its
	 * progress dialog cancels the task.
	 */
	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private boolean isCancel;
		private Dialog mProcessDialog;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			if (!isCancel) {
				try {
					list = HttpApi.uploadFiles(getUrls(),"pic");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing the dialog, including by the user, cancels the upload.
							UploadTask.this.cancel(true);
						}
					});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (!isCancel && !isFinishing()) {
				if (result != null && !result.equals("") && result.size() != 0) {
					for (int i = 0; i < result.size(); i++) {
						if (!result.get(i).startsWith("http://")) {
							mProcessDialog.dismiss();
							Utils.toast(mContext, "上传图片失败");
							infos.clear();
							return;
						}
						// Inserts just before the last entry so the placeholder stays at the end.
						imgUrls.add(imgUrls.size()-1,result.get(i));
						// A fifth entry can only be the placeholder, so removing index 4 caps the
						// grid at four pictures and hides the add button.
						if(imgUrls.size() == 5){
							imgUrls.remove(4);
						}
					}
					// A fresh adapter is set so the grid redraws from the updated list.
					mAdapter = new UploadAdapter();
					gv_select_pic.setAdapter(mAdapter);
				} else {
					mProcessDialog.dismiss();
					Utils.toast(mContext, "上传图片失败");
				}
				// The queue is emptied so a later upload does not send the same pictures again.
				infos.clear();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 下载示例文件
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {

		public DownloaderTask() {

		}

		@Override
		protected String doInBackground(String... urls) {
			// Saves under the first 25 characters of the URL's last path segment, URL-decoded, in
			// the external storage root, and returns that name or null on failure.
			String url = urls[0];
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			// "AuthorizationTemplate.doc" is exactly 25 characters, so this cut keeps the whole
			// name.
			fileName = URLDecoder.decode(fileName.substring(0, 25));
			UtilsLog.i("zhm", "fileName=" + fileName);
			File directory = Environment.getExternalStorageDirectory();
			File file = new File(directory, fileName);
			UtilsLog.i("zhm", "file===" + file);
			// An existing file is not downloaded again; its name is returned so it opens directly.
			if (file.exists()) {
				UtilsLog.i("zhm", "The file has already exists.");
			} else {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					if (HttpStatus.SC_OK == response.getStatusLine()
							.getStatusCode()) {
						HttpEntity entity = response.getEntity();
						InputStream input = entity.getContent();
						writeToSDCard(fileName, input);
						input.close();
						// writeToSDCard reports nothing, so success is judged by whether the file
						// now exists.
						if (!file.exists()) {
							fileName = null;
						}
					} else {
						fileName = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					fileName = null;
				}
			}
			return fileName;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog stored in the dialog field by onPreExecute.
			if (dialog != null && !BindProjectActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result == null) {
				Utils.toast(mContext, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
			} else {
				Utils.toast(mContext, "已保存到SD卡。", Toast.LENGTH_LONG);
				File directory = Environment.getExternalStorageDirectory();
				File file = new File(directory, result);
				UtilsLog.i("zhm", "file=" + file);
				UtilsLog.i("zhm", "Path=" + file.getAbsolutePath());
				// Opens the saved file with the MIME type guessed from its extension.
				Intent intent = getFileIntent(file);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在加载……");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Progress dialog of the running DownloaderTask, shared through this field between its
	 * onPreExecute and onPostExecute.
	 */
	Dialog dialog;

	/**
	 * List adapter over projDatas, showing each suggestion's name in the same row layout as the
	 * city list.
	 */
	private  class ProjAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return projDatas.size();
		}

		@Override
		public SuggestResultEntity.BHit getItem(int position) {
			return projDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bind_city_item, null);
				holder.tv_city_item = (TextView) convertView
						.findViewById(R.id.tv_city_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SuggestResultEntity.BHit entity = projDatas
					.get(position);
			holder.tv_city_item.setText(entity.name);
			return convertView;
		}

		class ViewHolder {
			TextView tv_city_item;
		}
	}

	/**
	 * Looks up details for one project by its code and city and copies the address, district, link
	 * and purpose into the form fields that CompanyAuthTask later submits.
	 */
	private class GetNewSearchTask extends
			AsyncTask<Void, Void, NewSearchResultEntity> {
		private String newcode;
		private String city;

		public GetNewSearchTask(String newcode, String city) {
			this.newcode = newcode;
			this.city = city;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Utils.isNetworkAvailable(BindProjectActivity.this)) {
				getAllErrorGone();
			}
		}

		@Override
		protected NewSearchResultEntity doInBackground(Void... arg0) {
			NewSearchResultEntity entity = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("city", city);
				pairs.put("newcode", newcode);
				try {
					entity = HttpApi.HttpGet(
							"newsearch", pairs, NewSearchResultEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(NewSearchResultEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					tv_address.setText(result.data.hit.address);
					tv_area.setText(result.data.hit.district);
					tv_detail_url.setText(result.data.hit.houseurl);
					tv_type.setText(result.data.hit.purpose);
				} else {
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
			}
		}
	}

	/**
	 * Asks the server for projects matching the typed text in the chosen city, then lists them in
	 * the popup.
	 */
	private class GetSuggestTask extends
			AsyncTask<Void, Void, SuggestResultEntity> {
		public String searchStr;

		public GetSuggestTask(String str) {
			searchStr = str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Utils.isNetworkAvailable(BindProjectActivity.this)) {
				getAllErrorGone();
			}
		}

		@Override
		protected SuggestResultEntity doInBackground(Void... arg0) {
			SuggestResultEntity entity = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				// Category "1" is sent with every request; the city is the text currently shown
				// for the chosen city.
				pairs.put("name", searchStr);
				pairs.put("city", tv_city.getText().toString());
				pairs.put("category", "1");
				try {
					entity = HttpApi.HttpGet(
							"suggest", pairs, SuggestResultEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(SuggestResultEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					projDatas.clear();
					if (result.data != null && result.data.hit != null) {
						// When the response has no hits, projDatas keeps the just-cleared list and
						// the popup shows no rows.
						projDatas = result.data.hit;
					}
					mProjAdapter = new ProjAdatper();
					lv_search.setAdapter(mProjAdapter);
					// Choosing a suggestion records its code and name, closes the popup and starts
					// the detail lookup that fills the remaining fields.
					lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							SuggestResultEntity.BHit entity = projDatas
									.get(position);
							new GetNewSearchTask(entity.newcode, entity
									.city).execute();
							newCode = entity.newcode;
							tv_project.setText(entity.name);
							popupWindow.dismiss();
						}
					});
				} else {
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
			}
		}
	}

	/**
	 * List adapter over cityList, showing each city's name.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public XFCityEntity.City getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bind_city_item, null);
				holder.tv_city_item = (TextView) convertView
						.findViewById(R.id.tv_city_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XFCityEntity.City entity = cityList
					.get(position);
			holder.tv_city_item.setText(entity.cityName);
			return convertView;
		}

		class ViewHolder {
			TextView tv_city_item;
		}
	}

	/**
	 * Loads the city list once into cityEntity and shows it in the popup; later runs reuse the
	 * cache without a request.
	 */
	private class GetCityTask extends AsyncTask<Void, Void, XFCityEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Utils.isNetworkAvailable(BindProjectActivity.this)) {
				getAllErrorGone();
			}
		}

		@Override
		protected XFCityEntity doInBackground(Void... arg0) {
			XFCityEntity entity;
			// A request failure leaves entity null, which leads to the network-failure toast.
			if (cityEntity == null) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("test", "0");
					try {
						entity = HttpApi.HttpGet(
								"xfds/citylist", pairs,
								XFCityEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
						entity = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} else {
				entity = cityEntity;
			}
			return entity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XFCityEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					if (result.data != null && result.data.data != null) {
						cityEntity = result;
						// Shows the full list; a later text change swaps in a filtered list
						// through CitySearchTask.
						cityList = result.data.data;
						lv_search.setAdapter(mCityAdapter);
						lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								XFCityEntity.City city = cityList.get(position);
								tv_city.setText(city.cityName);
								// Changing the city clears the chosen project and its details, so
								// fields from another city are not submitted.
								tv_project.setText("");
								tv_address.setText("");
								tv_area.setText("");
								tv_detail_url.setText("");
								tv_type.setText("");
								newCode = "";
								popupWindow.dismiss();
							}
						});
					}
				} else {
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
			}
		}
	}

	/**
	 * 提交绑定项目信息
	 * 
	 */
	class CompanyAuthTask extends AsyncTask<String, Void, BaseBResultEntity> {
		private Dialog mProcessDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(
					BindProjectActivity.this.mContext, "正在获取数据,请稍后...");
			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							CompanyAuthTask.this.cancel(true);
						}
					});
		}

		@Override
		protected BaseBResultEntity doInBackground(String... params) {
			// Builds the submission on the background thread, reading the form text and the user's
			// tokens; any request exception returns null.
			BaseBResultEntity messageResult = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("test", "0");
			// The base headers are extended with the user's two token values.
			Map<String, String> header = Apn.getHeads();
			header.put("sfut", mApp.getUserInfo().SfutCookie);
			header.put("sfyt", mApp.getUserInfo().sfyt);
			Gson gson = new Gson();
			BindProjEntity entity = new BindProjEntity();
			entity.areaName = tv_area.getText().toString();
			entity.cityName = tv_city.getText().toString();
			entity.name = tv_project.getText().toString();
			entity.newcode = newCode;
			entity.website = tv_detail_url.getText().toString();
			entity.typeName = tv_type.getText().toString();
			// Forms a bracketed list of single-quoted URLs, e.g. entries "a", "b" and the
			// placeholder give "['a','b']"; an empty copy leaves the string empty.
			StringBuffer sb = new StringBuffer();
			List<String> list = new ArrayList<>();
			list.addAll(imgUrls);
			// The copy is taken without its last entry.
			list.remove(list.size()-1);
			for (int i = 0; i < list.size(); i++) {
				if(i == 0){
					sb.append("[");
				}
				if(i == list.size()-1){
					sb.append("'"+list.get(i)+"']");
				}else{
					sb.append("'"+list.get(i)+"',");
				}
			}
			entity.imageUrl = sb.toString();
			String gsonStr = gson.toJson(entity);
			try {
				// Sends the entity as a JSON body with the query map and headers, parsing the
				// reply as BaseBResultEntity.
				messageResult = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"customer/project", true, map, header, gsonStr,
						BaseBResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return messageResult;
		}

		@Override
		protected void onPostExecute(BaseBResultEntity result) {
			super.onPostExecute(result);
			if (null != mProcessDialog && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (isCancelled()) {
				return;
			}
			if (result != null) {
				// Code "1" means success: the server's message is shown and the app moves to
				// MainTabActivity, finishing this screen; other codes just show the message.
				if ("1".equals(result.code)) {
					Utils.toast(BindProjectActivity.this, result.data);
					startActivity(new Intent(BindProjectActivity.this,MainTabActivity.class));
					BindProjectActivity.this.finish();
				} else {
					Utils.toast(BindProjectActivity.this, result.data);
				}
			} else {
				try {
					Utils.toast(BindProjectActivity.this, "网络连接异常，请重试");
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取城市信息
	 * 
	 */
	class CitySearchTask extends
			AsyncTask<String, Void, List<XFCityEntity.City>> {
		private String search;

		public CitySearchTask(String searchStr) {
			search = searchStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<XFCityEntity.City> doInBackground(String... params) {
			// Filters the cached city list on the background thread; with no cache the result is
			// empty.
			List<XFCityEntity.City> list = new ArrayList<XFCityEntity.City>();
			if(!StringUtils.isNullOrEmpty(search)){
				if (cityEntity != null && cityEntity.data != null
						&& cityEntity.data.data != null) {
					for (XFCityEntity.City city : cityEntity.data.data) {
						// A city matches when either its short name or its full name contains the
						// typed text.
						if (city.shortName.contains(search)
								|| city.cityName.contains(search)) {
							list.add(city);
						}
					}
				}
			}else{
				if (cityEntity != null && cityEntity.data != null
						&& cityEntity.data.data != null) {
					// Empty text returns the cached list itself, so the full list shows again.
					list = cityEntity.data.data;
				}
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<XFCityEntity.City> result) {
			super.onPostExecute(result);
			// Replaces the list the city adapter reads and the item clicks index into; the change
			// shows only while the list view holds mCityAdapter.
			cityList = result;
			mCityAdapter.notifyDataSetChanged();
		}
	}
}
