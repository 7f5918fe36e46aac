/*
 * Shows the signed-in user's profile (avatar, names, phone, city, ID and a join date) and lets the
 * avatar be changed. onCreate binds the views and fills them from a MineInfoEntity passed as the
 * "info" extra, falling back field by field to the application's user info, then wires the clicks.
 * Tapping the avatar opens UploadHeadPortraitActivity with request 100, and a successful result
 * reloads the avatar from the shared user info. UploadImgAsy and ChangePersonImg form a chain: the
 * first uploads imagePath and stores the returned address in url, and the second sends that url to
 * the server and, on code "1", shows it and writes it back to the user info.
 */
package com.pelmetro.homecloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.EditPhotoInfo;
import com.pelmetro.homecloud.entity.MineInfoEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.RemoteImageView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MineInfoActivity extends BaseActivity{
	RemoteImageView iv_photo;
	TextView tv_change_accrod;
	TextView tv_user_name;
	TextView tv_phone;
	TextView tv_person_name;
	TextView tv_city;
	TextView tv_company;
	TextView tv_title_name;
	TextView tv_id;
	TextView tv_time;
	TextView title_tv_left;
	TextView person_or_company;

	BitmapFactory.Options options = new BitmapFactory.Options();
	MineInfoEntity data;
	Bitmap bitmap;
	/**
	 * Customer type from the user info. The value 1 selects the first set of labels and the
	 * passport mobile number; anything else, including null, selects the second.
	 */
	Long type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersionView(R.layout.activity_mine_info, true);
		initView();
		initData();
		registerListener();
	}
	private void initView() {
		iv_photo = (RemoteImageView) findViewById(R.id.iv_photo);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_city = (TextView) findViewById(R.id.tv_city);
		person_or_company = (TextView) findViewById(R.id.person_or_company);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_change_accrod = (TextView) findViewById(R.id.tv_change_accrod);
		title_tv_left = (TextView) findViewById(R.id.title_tv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_time = (TextView) findViewById(R.id.tv_time);
	}
	@Override
	public String getPageName() {
		// Concatenating with an empty string turns the Long into text, so 1L gives "1" and the
		// first page name, while null gives "null" and falls to the second.
		return "1".equals("" + type)? "wd_qyxx^qt_jiajuapp": "wd_grxx^qt_jiajuapp";
	}
	private void initData() {
		// Must run before anything reads type, including the labels below and getPageName.
		type = mApp.getUserInfo().customerType;
		if ("1".equals("" + type)) {
			tv_company.setText("真实头像");
			tv_change_accrod.setText("真实照片会展示在我的店铺");
			tv_title_name.setText("我的资料");
			person_or_company.setText("姓名");
		}else {
			tv_company.setText("企业logo");
			tv_change_accrod.setText("真实头像会展示在前台");
			tv_title_name.setText("我的资料");
				person_or_company.setText("公司名称");
		}
		// Everything below is skipped if no "info" extra was passed, which leaves the labels set
		// above and the layout defaults.
		data = (MineInfoEntity) getIntent().getSerializableExtra("info");
		if (data != null) {
			// Avatar source order is the entity's profileUrl, then the user info's
			// PassportAvartar, then the bundled default drawable.
			if (!StringUtils.isNullOrEmpty(data.profileUrl)) {
				String url = data.profileUrl;
				iv_photo.setImage(url,R.drawable.welcome_icon_person,true);
			}else if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().PassportAvartar)){
				String url = mApp.getUserInfo().PassportAvartar;
				iv_photo.setImage(url,R.drawable.welcome_icon_person,true);
			}else {
				iv_photo.setImageResource(R.drawable.welcome_icon_person);
			}
			// City falls back to the user info's BCity, or to empty text when there is no user
			// info.
			if (!StringUtils.isNullOrEmpty(data.city)) {
				tv_city.setText(data.city);
			}else if(SolviVoApplication.getSelf().getUserInfo() != null) {
				tv_city.setText(SolviVoApplication.getSelf().getUserInfo().BCity);
			}else {
				tv_city.setText("");
			}

			tv_id.setText(SolviVoApplication.getSelf().getUserInfo().getPassportID());

			// With no name in the entity, only type 1 falls back to the passport user name; other
			// types leave the name view as laid out.
			if (StringUtils.isNullOrEmpty(data.name)) {
				if ("1".equals("" + type)) {
					if (SolviVoApplication.getSelf().getUserInfo()!=null) {
						tv_person_name.setText(	SolviVoApplication.getSelf().getUserInfo().getPassportUserName());
					}

				}
			}
			else {
				tv_person_name.setText(data.name);
			}
			tv_user_name.setText(data.passportUserName);
			// Type 1 shows passportMobile and other types show contactMobile; both fall back to
			// the passport phone and then to empty text.
			if ("1".equals("" + type)) {
				if (!StringUtils.isNullOrEmpty(data.passportMobile)) {
					tv_phone.setText(data.passportMobile);
				}else if (SolviVoApplication.getSelf().getUserInfo()!=null) {
					tv_phone.setText(	 SolviVoApplication.getSelf().getUserInfo().getPassportPhone());
				}else {
					tv_phone.setText("");
				}
			}
			else {
				if (!StringUtils.isNullOrEmpty(data.contactMobile)) {
					tv_phone.setText(data.contactMobile);
				}else if (SolviVoApplication.getSelf().getUserInfo()!=null) {
					tv_phone.setText(	 SolviVoApplication.getSelf().getUserInfo().getPassportPhone());
				}else {
					tv_phone.setText("");
				}
			}

			// The date text is createtime, or registerTime only when createtime is empty. A value
			// under 8 characters shows nothing; otherwise only the part before the first space is
			// kept, so a date followed by a space and a time shows just the date.
			if (!StringUtils.isNullOrEmpty(data.createtime)) {
				if (data.createtime.length() >= 8) {
					String[] times = data.createtime.split(" ");
					if (times != null && times[0] != null) {
						tv_time.setText(times[0]);
					}
				}}
			else if (!StringUtils.isNullOrEmpty(data.registerTime)) {
				if (data.registerTime.length() >= 8) {
					String[] times = data.registerTime.split(" ");
					if (times != null && times[0] != null) {
						tv_time.setText(times[0]);
					}
				}}
		}

	}

	private String imagePath;


	private File tempFile;
	/**
	 * Choice labels for the picker dialog, in order: take photo, pick from album, cancel. The
	 * click handler's which index matches these positions.
	 */
	public static final String[] ITEM = 
		{"拍照","从手机相册选择","取消"};
	private void showSelectDialog() {
		new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setSingleChoiceItems(ITEM, -1,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A fresh temp file is requested on every choice; null means external storage
				// cannot be used.
				tempFile = AlbumAndComera.getTempPath();
				switch (which) {
				case 0:
					if (tempFile!=null) {
						Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uri = Uri.fromFile(tempFile);
						// The camera writes its picture to the temp file URI instead of returning
						// it in the result intent.
						intent0.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent0, 101);
					}else {
						Utils.toast(mContext, "sd卡不可用");
						// Returning here skips the dismiss below, so the dialog stays open after
						// the toast.
						return;
					}
					break;
				case 1:
					startActivityForResult(IntentUtils.createAlbumIntent(), 102);
					break;
				}
				// Cancel, at index 2, matches no case and only closes the dialog.
				dialog.dismiss();

			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks the whole window for redraw so the activity repaints after returning from another
		// screen.
		this.getWindow().getDecorView().invalidate();
		// Only request 100, from the avatar tap, is handled, and the avatar is reloaded from the
		// shared user info, not from the returned intent.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			iv_photo.setImage(mApp.getUserInfo().PassportAvartar,R.drawable.welcome_icon_person,true);
		}
	}
	private void registerListener() {
		title_tv_left.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
	}
	/**
	 * Replaces the characters from begin up to end with xing when phone has exactly length
	 * characters. For example, "13812345678" with 11, 3, 7 and "****" gives "138****5678"; any
	 * other length returns phone unchanged.
	 */
	private String setSide(String phone,int length,int begin,int end,String xing){
		String s =phone;
		if (phone.toString().length()==length){
			s = phone.toString().substring(0,begin)+xing+ phone.toString().substring(end,length);
			
		}
		return s;
	}
	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; then the back title finishes the screen and
		// the avatar opens the upload screen.
		super.onClick(v);
		if (v.getId() == R.id.title_tv_left) {
			finish();
		}else if (v.getId() == R.id.iv_photo) {
			startActivityForResult(new Intent(MineInfoActivity.this,UploadHeadPortraitActivity.class),100);
		}

	}

	/**
	 * Sends the uploaded avatar address to the customer avatar endpoint and applies it when the
	 * server accepts it.
	 */
	class ChangePersonImg extends AsyncTask<String, Void,EditPhotoInfo>
	{
		String json;
		private Dialog mDialog;
		@Override
		protected void onPreExecute() {
			mDialog = Utils
					.showProcessPicDialog(MineInfoActivity.this, "修改头像...", 100);
			super.onPreExecute();
		}
		@Override
		protected EditPhotoInfo doInBackground(String... params) {
			EditPhotoInfo  result = null;
			try {
				Map<String, String>	map = new HashMap<String, String>();
				// The address comes from the outer url field, which UploadImgAsy sets before
				// starting this task, not from the execute arguments.
				map.put("avatar", url);
				Gson gson = new Gson();
				json = gson.toJson(map);


				Map<String, String> maps = new HashMap<String, String>();
				maps.put("test", "0");
				// Common request headers plus the user's sfut and sfyt values from the user info.
				Map<String, String> header = Apn.getHeads();
				header.put("sfut", mApp.getUserInfo().getSfutCookie());
				header.put("sfyt", mApp.getUserInfo().getSfyt());

				// The JSON body {"avatar": url} is sent together with the test=0 parameter, and
				// the response is parsed into EditPhotoInfo.
				result  = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "customer/updateCustomerAvatar",
						true, maps, header, json, EditPhotoInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(EditPhotoInfo result) {
			mDialog.dismiss();
			super.onPostExecute(result);
			if (result!=null) {
				// Code "1" means success: the new avatar is shown and saved into the user info so
				// later reads see it. Any other code shows the server's message.
				if ("1".equals(result.code)) {
					iv_photo.setImage(url,R.drawable.welcome_icon_person,true);
					mApp.getUserInfo().PassportAvartar = url;
				}else {
					Utils.toast(mContext, result.message);
				}
			}else{
				Utils.toast(mContext, "网络连接异常，请稍后再试");
			}
			super.onPostExecute(result);
		}
	}

	private Error error = null;
	private int size = 1;
	/**
	 * Latest uploaded avatar address, shared between UploadImgAsy, which writes it, and
	 * ChangePersonImg, which reads it.
	 */
	private String url = "";
	class UploadImgAsy extends AsyncTask<Void, Void, ArrayList<String>> {
		// 利用异步任务上传图片并取回图片地址
		private Dialog mDialog;
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			@SuppressWarnings("unused")
			Map<String, String> header = new HashMap<String, String>();
			// Only imagePath is uploaded, as a one-element list under the "pic" type.
			ArrayList<String> urlsList = new ArrayList<String>();
			urlsList.add(imagePath);
			ArrayList<String> uploadFiles = HttpApi.uploadFiles(urlsList,"pic");
			return uploadFiles;

		}
		@Override
		protected void onPreExecute() {
			mDialog = Utils
					.showProcessPicDialog(MineInfoActivity.this, "正在上传...", 100);
		}
		@Override
		protected void onPostExecute(ArrayList<String> result ) {
			mDialog.dismiss();
			// If the task was cancelled, the result is dropped after the dialog closes.
			if (!isCancelled()) {
				// A null or empty list, or an empty first address, counts as a failed upload.
				if (result == null || result.size() <= 0
						|| result.get(0).equals("")) {
					Utils.toast(mContext, "上传头像失败，请稍后再试!");
					return;
				}
				// url must be set before the next task starts because its doInBackground reads
				// this field.
				url = result.get(0);
				new ChangePersonImg().execute(result.get(0));
			}
		}
	}

}
