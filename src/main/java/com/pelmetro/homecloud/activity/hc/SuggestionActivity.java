/*
 * Collects a complaint or suggestion with a contact phone number and an optional photo, and posts
 * them to the server. A photo comes from the camera or the album picker into onActivityResult,
 * which rotates, shrinks and re-encodes it in a temp file, records the path in the shared
 * AlbumAndComera.imagePath, then hands it to UploadPicUtils. UploadPicUtils calls back UpFinish,
 * which keeps the returned picture records in allPic. commit validates the fields and starts
 * SuggestionSubmit, which sends the text, phone, name and the picture URLs off the main thread and
 * closes the screen on success.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.AblumsListActivity;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.entity.PictureImageInfo;
import com.pelmetro.homecloud.entity.UploadSitePicture;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UploadPicUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestionActivity extends BaseActivity implements UploadPicUtils.UpLoaderLisenter{
	private EditText mEt_suggestion, mEt_phone;
	private TextView mBtn_commit;
	private String comment, phone, picurls,name;
	private GridView addfollow_photo_gv;
	/**
	 * Local pictures gathered from finished uploads; the adapter shows them and deletes by
	 * position together with allPic, so both lists must stay index-aligned.
	 */
	private List<PictureImageInfo> potoAllList = new ArrayList<>();
	/**
	 * Holds only the picture handed to the current upload; it is cleared before each new upload
	 * starts.
	 */
	private List<PictureImageInfo> potoAllListdefault = new ArrayList<>();
	private List<String> photolist = new ArrayList<>();
	/**
	 * Uploaded picture records from UpFinish; their picurl values become the ImageUrl field on
	 * submit.
	 */
	private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();
	/**
	 * Sent to the album picker as "picnum"; nothing in this class changes it from 0.
	 */
	private int picNum = 0;
	private File tempFile;
	/**
	 * Decode sample size: raised to the file size in whole megabytes for large files, bumped by
	 * one after each OutOfMemoryError, and reset to 1 after a successful decode.
	 */
	private int size = 1;
	private Bitmap bitmap;
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private getImageAdapter imageAdapter;
	private ImageView mIv_camera;
	private ImageView mIv_del;

	/**
	 * Last OutOfMemoryError seen by the decode loop; the loop repeats until a pass leaves it null.
	 */
	private Error error;
	private ArrayList<ImageInfo> infos = new ArrayList<>();

	private UploadPicUtils Uploand;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_suggestion);
		setTitle(getResources().getString(R.string.title_suggestion));
		initView();
		initListener();
	}

	private void initView() {
		mEt_suggestion = (EditText) findViewById(R.id.et_suggestion);
		mEt_phone = (EditText) findViewById(R.id.et_phone);
		mBtn_commit = (TextView) findViewById(R.id.btn_suggestion);

		mIv_camera = (ImageView) findViewById(R.id.addfollow_camera);
		mIv_del = (ImageView) findViewById(R.id.sg_del);
	}

	private void initListener() {
		mBtn_commit.setOnClickListener(this);
		mIv_camera.setOnClickListener(this);
		mIv_del.setOnClickListener(this);
	}

	/**
	 * Choice 0 launches the camera with request code 0; choice 1 opens the album list for a single
	 * picture with request code 1. Both results arrive in onActivityResult.
	 */
	public void choosePicDialog() {
		String[] items = new String[]{"拍照","相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// 拍照获取
						case 0:
							tempFile = AlbumAndComera.getTempPath();
							// A null temp path means no writable storage, so the camera is not
							// started.
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
							} else {
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								Uri imageUri = Uri.fromFile(tempFile);
								// EXTRA_OUTPUT makes the camera write the full-size photo into
								// tempFile, which onActivityResult reads back rather than using
								// the result intent.
								cameraIntent.putExtra(
										MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(cameraIntent, 0);
							}
							break;
							// 相册获取
						case 1:
							Intent intent = new Intent(mContext, AblumsListActivity.class);
							UtilsLog.i("zhm", "picnum====" + picNum);
							intent.putExtra("picnum", picNum);
							intent.putExtra("maxpic", 1);
							intent.putExtra("isreselect", 1);
							intent.putExtra("speech", 1);
							startActivityForResult(intent, 1);
							break;
						}
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		  case R.id.addfollow_camera:
			    choosePicDialog();
				break;
			case R.id.sg_del:
				delImg();
				break;
			case R.id.btn_suggestion:
				commit();
				break;
		}
	}

	/**
	 * Clears the preview, the shared image path and the uploaded URL, so a deleted picture is not
	 * sent on submit.
	 */
	private void delImg() {
		mIv_del.setVisibility(View.GONE);
		mIv_camera.setImageResource(R.drawable.pic_upload);
		AlbumAndComera.imagePath = null;
		allPic.clear();
	}

	private void commit() {
		comment = mEt_suggestion.getText().toString();
		if (StringUtils.isNullOrEmpty(comment)) {
			Utils.toast(mContext.getApplicationContext(),
					getResources().getString(
							R.string.suggestion_suggestion_warn));
			return;
		}
		// A blank field becomes "" and is rejected by the next check; the checks run in order
		// (comment, phone present, phone format), and the first failure shows its warning and
		// stops.
		phone = StringUtils.isNullOrEmpty(mEt_phone.getText().toString()) ? ""
				: mEt_phone.getText().toString();
		if (StringUtils.isNullOrEmpty(phone)) {
			Utils.toast(mContext.getApplicationContext(),
					getResources().getString(R.string.suggestion_phone_warn));
			return;
		}
		if (!StringUtils.isMobileNO(phone)) {
			Utils.toast(mContext.getApplicationContext(),
					getResources()
							.getString(R.string.suggestion_phone__num_warn));
			return;
		}
		// A new task is created per submit, since an AsyncTask instance can run only once.
		new SuggestionSubmit().execute();
	}

	private class SuggestionSubmit extends AsyncTask<String, Void, String> {

		private boolean isCancel = false;
		private Dialog mProcessDialog;

		@Override
		protected String doInBackground(String... strings) {
			HashMap<String, String> paris = new HashMap<>();
			// Form fields are sent as a map of name to value; ImageUrl is added only when at least
			// one picture has been uploaded.
			paris.put("Page", "1103");
			paris.put("Comment", comment);
			paris.put("Tel", phone);
			paris.put("Username", name);
			paris.put("output", "json");
			if (allPic != null && allPic.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (UploadSitePicture imgPic : allPic) {
					sb.append(imgPic.picurl + ",");
				}
				// Drops the trailing comma, e.g. URLs a and b give "a,b," and then "a,b"; allPic
				// is non-empty here, so the builder is never empty.
				sb.deleteCharAt(sb.length() - 1);
				paris.put("ImageUrl", sb.toString());

			}
			String jsonString = null;
			try {
				// Any exception leaves jsonString null, which onPostExecute reports as a failed
				// submit.
				jsonString = HttpApi.getString(UtilsLog.HTTP_HOST_XF, "/interface/storebugs.aspx", false, paris);
			} catch (Exception ex) {

			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String o) {
			super.onPostExecute(o);
			mProcessDialog.dismiss();
			// Success is judged by the response text containing a fixed marker, not by parsing the
			// JSON.
			if (o != null && o.contains("提交成功")) {
				Utils.toast(SuggestionActivity.this, "您的投诉建议已提交");
				finish();
			} else {
				Utils.toast(SuggestionActivity.this, "提交失败");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog opened here is dismissed in onPostExecute on either outcome.
			if (mProcessDialog == null) {
				mProcessDialog = Utils.showProcessDialog(
						SuggestionActivity.this.mContext, "提交中，请稍后...");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the previous decode and picker results so that a cancelled or failed pick does
		// not start an upload.
		bitmap = null;
		infos.clear();
		boolean isSuccess = false;
		// Request code 0 is the camera; any result other than cancelled is treated as a photo in
		// tempFile.
		if (requestCode == 0 && resultCode != RESULT_CANCELED) {
			isSuccess = true;
			if (tempFile == null) {
				// When tempFile is null, its path is read back from shared storage under
				// "tempfilepath".
				ShareUtils util = new ShareUtils(mContext);
				String filepath = util.getStringForShare("tempfilepath",
						"tempFiepath");
				tempFile = new File(filepath);
			}
		} else if (resultCode == 2) {
			isSuccess = true;
			infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			// The album picker returns a list, but only the first entry is used. It is copied to a
			// temp file, which the rotation and re-encoding below change in place of the user's photo.
			String copy = null;
			try {
				copy = AlbumAndComera.convertStream2File(new FileInputStream(infos.get(0).imagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// If the copy fails, tempFile stays null and the decode and re-encode below are
			// skipped.
			tempFile = null;
			if (copy != null) {
				infos.get(0).imagePath = copy;
				tempFile = new File(copy);
			}
		}
		if (tempFile != null && isSuccess) {
			// onActivityResult runs on the main thread, so runOnUiThread runs this block at once,
			// and AlbumAndComera.imagePath is set before the lines after it read it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (tempFile.length() > 0) {
						if (tempFile.length() > 1024 * 1024) {
							// e.g. a 2.5 MB file gives ceil(2.5) = 3, so it is decoded at sample
							// size 3; files of 1 MB or less keep the current size.
							size = (int) Math.ceil(1.0f * tempFile.length() / (1024 * 1024));
						}
						// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// retry decoding with a larger sample size until it fits in memory
						boolean rotated = false;
						do {
							try {
								options.inSampleSize = size;
								try {
									// The rotation is done once; a retry after it does not rotate again.
									if (!rotated) {
										AlbumAndComera.rotate90(tempFile.getAbsolutePath());
										rotated = true;
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size = size + 1;
							}
						} while (error != null);
						try {
							if (bitmap != null) {
								// Overwrites the temp file with the decoded bitmap at JPEG quality
								// 80, so the upload sends the shrunk image.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
								AlbumAndComera.imagePath = tempFile.getAbsolutePath();
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Utils.toast(mContext, "未获取到拍摄照片");
							return;
						}
					}
				}
			});
			// For an album pick, infos already holds the picker entry pointing at the copy, so the
			// upload below still uses that first entry.
			ImageInfo info = new ImageInfo();
			info.imagePath = AlbumAndComera.imagePath;
			infos.add(info);
		}
		// Only the first picture is uploaded; completion comes back through UpFinish.
		if (infos != null && infos.size() > 0) {
				potoAllListdefault.clear();
				PictureImageInfo pic = new PictureImageInfo();
			     pic.ImagePath=infos.get(0).imagePath;
			    potoAllListdefault.add(pic);
				Uploand = new UploadPicUtils(mContext, potoAllListdefault);
				Uploand.UpStart();
		}

	}

	@Override
	public void UpFinish(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// The delete icon shows only while a processed image path is recorded.
		if(!StringUtils.isNullOrEmpty(AlbumAndComera.imagePath)){
			mIv_del.setVisibility(View.VISIBLE);
		}else{
			mIv_del.setVisibility(View.GONE);
		}
		// An empty or null result from the uploader is treated as a network failure, and the
		// previous picture URLs are kept.
		if (mNetPic != null&& mNetPic.size()!=0) {
			mIv_camera.setImageBitmap(bitmap);
			infos.clear();
			// The screen holds one picture: the new upload's URL replaces the one before, so only
			// the picture shown is submitted.
			allPic.clear();
			allPic.addAll(mNetPic);
			potoAllList.addAll(mLocalPic);
			// Joins the URLs with commas and no trailing separator, e.g. a and b give "a,b".
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else {
					result.append("," + mNetPic.get(i).picurl);
				}
			}
			picurls = result.toString();

		} else {
			Utils.toast(mContext, "网络连接异常，请稍后重试");
		}
	}
	/**
	 * Grid adapter over potoAllList: Type 1 items show their uri, and Type 2 items show a 100×100
	 * thumbnail decoded from ImagePath on each getView call.
	 */
	class getImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public getImageAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return potoAllList.size();
		}

		@Override
		public Object getItem(int position) {
			return potoAllList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
				holder.iv_sitephoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				holder.iv_sitephoto_delete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PictureImageInfo item = potoAllList.get(position);
			if (item != null) {
				if (item.Type == 1) {
					holder.iv_sitephoto.setImageURI(item.uri);
					holder.iv_sitephoto.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			if (item.Type == 2) {
				holder.iv_sitephoto.setImageBitmap(ImageUtils.extractThumbnail(ImageUtils.fitSizeImg(item.ImagePath), 100,
						100));
			}
			holder.iv_sitephoto_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the same index from both lists, which relies on potoAllList and
					// allPic being filled in the same order.
					potoAllList.remove(position);
					allPic.remove(position);
					imageAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_sitephoto;
			private ImageView iv_sitephoto_delete;
		}
	}
}
