/*
 * Shows a form for adding or editing one member of a work group and sends it to the server as an
 * AddWorker or EditWorker request. onCreate reads the intent extras into the form, builds the
 * worker-type choices from a local table and binds the click handlers. The form state lives in
 * string fields (logoUrl, sexCode, originPlace, entryTime, workerTypeCode) that the pickers fill
 * and that both submitWorker and hasUnsavedChanges read. An avatar goes from camera or gallery to
 * a crop step, then to a background upload whose returned URL becomes logoUrl. Save validates
 * first, and leaving asks for confirmation only when hasUnsavedChanges reports edits.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.GongZhangStatus;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加/编辑班组成员
 * 
 */
public class AddGZMemberActivity extends BaseActivity implements OnClickListener {
	/** 头像 */
	@ViewInject(id = R.id.civ_head)
	CircleImageView avatarView;

	/** 姓名 */
	@ViewInject(id = R.id.et_name)
	EditText nameInput;

	/** 性别 */
	@ViewInject(id = R.id.tv_sex)
	TextView sexText;

	/** 手机号 */
	@ViewInject(id = R.id.et_phone)
	EditText phoneInput;

	/** 籍贯 */
	@ViewInject(id = R.id.tv_native_place)
	TextView originPlaceText;

	/** 入职时间 */
	@ViewInject(id = R.id.tv_worktime)
	TextView workTimeText;

	/** 工种 */
	@ViewInject(id = R.id.gv_status)
	MyGridView statusGrid;

	/**
	 * These row layouts are the tap targets for the pickers; bindListeners routes them to this
	 * activity's onClick.
	 */
	@ViewInject(id = R.id.ll_head)
	LinearLayout headLayout;

	@ViewInject(id = R.id.ll_sex)
	LinearLayout sexLayout;

	@ViewInject(id = R.id.ll_native_place)
	LinearLayout originPlaceLayout;

	@ViewInject(id = R.id.ll_worktime)
	LinearLayout workTimeLayout;

	/**
	 * Draws statusList as a grid of buttons where one tap selects exactly one worker type.
	 */
	private StatusAdapter statusAdapter;
	
	/** 相机文件 */
	private File cameraFile;
	// 头像图片信息
	private PictureImageInfo pictureInfo;

	// 图片路径 和 图片来源
	private String imagePath;
	/**
	 * 1 for camera, 2 for gallery; set when the source is chosen and copied into pictureInfo.Type
	 * after cropping.
	 */
	private int imageSource;

	/**
	 * Created in the submit request's onStart and dismissed in both its success and failure paths.
	 */
	private Dialog loadingDialog;

	/** 入口：0 添加，1 编辑 */
	private int fromType;

	/**
	 * Worker being edited, present only when fromType is 1; edit-mode hasUnsavedChanges and
	 * submitWorker read its original values and WorkerCode.
	 */
	private OrderWorker worker;

	/**
	 * One entry per worker-type row; isSelect marks the chosen type.
	 */
	private ArrayList<GongZhangStatus> statusList = new ArrayList<GongZhangStatus>();
	private ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();

	/** 头像地址 */
	private String logoUrl = "";

	/** 入职时间 */
	private String entryTime = "";

	/** 籍贯 */
	private String originPlace = "";

	/** 性别：1 男，0 女，-1 未选 */
	private String sexCode = "-1";

	/** 工种编码 */
	private String workerTypeCode = "";

	/** 班组编号 */
	private String groupCode = "";

	/**
	 * Order matters: loadWorkerInfo sets fromType and workerTypeCode before loadWorkerTypes uses
	 * them to preselect a type, and statusList is filled before the adapter is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			setView(R.layout.activity_add_member);
			setLeft1("返回");
			setRight1("保存");
			setTitle("添加成员");
			isShouldHideInput(true);
		}

		loadWorkerInfo();
		loadWorkerTypes();

		statusAdapter = new StatusAdapter();

		statusGrid.setAdapter(statusAdapter);

		bindListeners();
	}


	/**
	 * Reads "from" (default 0, add) and "GroupCode"; in edit mode each nonempty field of the
	 * passed worker is copied both into its state field and its view, so later change checks start
	 * equal to the original.
	 */
	private void loadWorkerInfo() {
		fromType = getIntent().getIntExtra("from", 0);

		groupCode = getIntent().getStringExtra("GroupCode");

		if (fromType == 1) {
			setTitle("编辑成员");
			worker = (OrderWorker) getIntent().getSerializableExtra("OderWorker");
			if (worker != null) {
				workerTypeCode = worker.WorkerTypeCode;
				if (!StringUtils.isNullOrEmpty(worker.LogoUrl)) {
					logoUrl = worker.LogoUrl;
					ImageLoader.getInstance().displayImage(worker.LogoUrl, avatarView);
				}
				if (!StringUtils.isNullOrEmpty(worker.WorkerTrueName)) {
					nameInput.setText(worker.WorkerTrueName);
				}
				if (!StringUtils.isNullOrEmpty(worker.Sex)) {
					sexCode = worker.Sex;
					if ("0".equals(worker.Sex)) {
						sexText.setText("女");
					} else if ("1".equals(worker.Sex)) {
						sexText.setText("男");
					}
				}
				if (!StringUtils.isNullOrEmpty(worker.WorkerMobile)) {
					phoneInput.setText(worker.WorkerMobile);
					// In edit mode the phone number cannot be changed once the worker has one.
					phoneInput.setEnabled(false);
				}
				if (!StringUtils.isNullOrEmpty(worker.OriginPlace)) {
					originPlace = worker.OriginPlace;
					originPlaceText.setText(worker.OriginPlace);
				}

				// A stored entry time whose date field 1 is "1900" is treated as no date, so
				// entryTime stays empty and the label blank.
				if (!StringUtils.isNullOrEmpty(worker.EntryTime) && !"1900".equals(StringUtils.getDateField(worker.EntryTime, 1))) {
					entryTime = worker.EntryTime;
					workTimeText.setText(StringUtils.formatDate(worker.EntryTime));
				}
			}
		}
	}
	
	/**
	 * In add mode any filled field counts, e.g. only choosing a sex makes sexCode "1" and returns
	 * true. In edit mode each field is compared with the worker's original: origin place against
	 * the trimmed original with null as "", and entry time so that a "1900" original counts as
	 * changed only if a date was picked, otherwise any difference counts. Name and phone are
	 * compared untrimmed here.
	 */
	private boolean hasUnsavedChanges(){
		return fromType == 0 ? (!StringUtils.isNullOrEmpty(logoUrl)
				|| !StringUtils.isNullOrEmpty(nameInput.getText().toString().trim())
				|| !"-1".equals(sexCode)
				|| !StringUtils.isNullOrEmpty(phoneInput.getText().toString().trim())
				|| !StringUtils.isNullOrEmpty(originPlace) || !StringUtils.isNullOrEmpty(entryTime)) : (!logoUrl.equals(worker.LogoUrl)
				|| !nameInput.getText().toString().equals(worker.WorkerTrueName)
				|| !sexCode.equals(worker.Sex)
				|| !phoneInput.getText().toString().equals(worker.WorkerMobile)
				|| !originPlace.equals(worker.OriginPlace == null ? "" : worker.OriginPlace.trim())
				|| (!"1900".equals(StringUtils.getDateField(worker.EntryTime, 1)) && !entryTime.equals(worker.EntryTime)) || ("1900"
				.equals(StringUtils.getDateField(worker.EntryTime, 1)) && !StringUtils.isNullOrEmpty(entryTime)));
	}

	/**
	 * Optional fields are left out of the query when empty and WorkerCode is added only in edit
	 * mode; the name is sent as typed while the mobile is trimmed. sexCode is never empty in the
	 * shown code, so Sex is always sent, as "-1" when not chosen.
	 */
	private void submitWorker(final int from) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		if (from == 1) {
			parameter.put("WorkerCode", worker.WorkerCode);
		}
		if (!StringUtils.isNullOrEmpty(logoUrl)) {
			parameter.put("logoUrl", logoUrl);
		}
		parameter.put("WorkerTrueName", nameInput.getText().toString());
		if (!StringUtils.isNullOrEmpty(sexCode)) {
			parameter.put("Sex", sexCode);
		}
		parameter.put("Mobile", phoneInput.getText().toString().trim());
		if (!StringUtils.isNullOrEmpty(originPlace)) {
			parameter.put("OriginPlace", originPlace);
		}
		if (!StringUtils.isNullOrEmpty(entryTime)) {
			parameter.put("EntryTime", entryTime);
		}
		parameter.put("WorkerTypeCode", workerTypeCode);
		parameter.put("GroupCode", groupCode);

		String method;

		if (from == 0) {
			method = "AddWorker";

		} else {
			method = "EditWorker";
		}

		// The action name chosen above goes into the request URL along with the parameters; the
		// callback owns the progress dialog for the whole request.
		httpClient.get(buildRequestUrl("3.7.0", false, method, parameter, false), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String)t);

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadingDialog.dismiss();
				ToastUtils.showToast(mContext, "网络连接异常");
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = ToastUtils.showProgressDialog(mContext, "正在提交，请稍等...");
			}
			
			// Closes the progress dialog, then parses the reply; issuccess "1" toasts and finishes
			// the activity, any other value shows the server's errormessage and keeps the form
			// open. A reply that parses to null only closes the dialog.
			public void handleResponse(String t) {
				super.onSuccess(t);
				
				loadingDialog.dismiss();
				RequestResult rr = JsonParser.parseJson(t, RequestResult.class);
				if (rr != null) {
					if (rr.issuccess.equals("1")) {
						if (from == 0) {
							ToastUtils.showToast(mContext, "添加成功");
						} else {
							ToastUtils.showToast(mContext, "修改成功");
						}

						finish();
					} else {
						ToastUtils.showToast(mContext, rr.errormessage);
					}
				}
			}
		}, true);
	}

	/**
	 * Wires the header's right button to save, its left button to leave, and the four picker rows
	 * to onClick.
	 */
	private void bindListeners() {
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 姓名
				String name = nameInput.getText().toString();
				// The checks run in this order and stop at the first failure, showing one toast.
				// The name limit is 10 by StringUtils.getCharLength's measure, which the message words as 5
				// Chinese characters.
				if (StringUtils.isNullOrEmpty(name)) {
					ToastUtils.showToast(mContext, "请输入姓名");
				} else if (StringUtils.getCharLength(name) > 10) {
					ToastUtils.showToast(mContext, "姓名最多5个汉字");
				} else if (StringUtils.isNullOrEmpty(phoneInput.getText().toString())) {
					ToastUtils.showToast(mContext, "请输入手机号码");
				} else if (!EncodeUtils.isMobileNumber(phoneInput.getText().toString().trim())) {
					ToastUtils.showToast(mContext, "请输入正确的手机号码");
				} else if (!StringUtils.isNullOrEmpty(entryTime)
						&& StringUtils.isLaterThan(entryTime, String.valueOf(System.currentTimeMillis()))) {
					ToastUtils.showToast(mContext, "所选时间不能超过当前时间");
				} else if (StringUtils.isNullOrEmpty(workerTypeCode)) {
					ToastUtils.showToast(mContext, "请选择工种类型");
				} else {
					
					// The analytics event is sent only after validation passes and the request has
					// been started.
					submitWorker(fromType);
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "添加成员", "点击", "保存");
				}
			}
		});

		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "添加成员", "点击", "返回");
				// Prompts only when there are edits; with nothing entered the activity closes at
				// once.
				if (hasUnsavedChanges()) {
					CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
							AddGZMemberActivity.this);
					builder.setTitle("提示").setMessage("是否放弃本次操作");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				} else {
					finish();
				}
			}
		});

		// Each of these rows is dispatched by view id in onClick below.
		headLayout.setOnClickListener(this);
		originPlaceLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		workTimeLayout.setOnClickListener(this);
	}
	
	/**
	 * Same leave logic as the header's left button, with its own message; returning true consumes
	 * the back key so the default close does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedChanges()) {
				CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
						AddGZMemberActivity.this);
				builder.setTitle("提示").setMessage("是否放弃本次修改");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} else {
				finish();
			}
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches the picker rows by view id; the base class handles the click first.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.ll_head:
			showAvatarPicker();
			break;
		case R.id.ll_sex:
			showSexPicker();
			break;
		case R.id.ll_native_place:
			openOriginPlacePicker();
			break;
		case R.id.ll_worktime:
			// The popup gets the label's current text as its starting value; confirming stores the
			// returned string in entryTime and shows it unformatted, unlike the formatted value
			// loaded in edit mode.
			DatePickerPopup dp = new DatePickerPopup(this, 2, workTimeText.getText()
					.toString(), new DatePickerPopup.DateSelectListener() {

				@Override
				public void confirmClick(String date) {
					entryTime = date;
					workTimeText.setText(entryTime);
				}
			});
			dp.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			
			break;
		default:
			break;
		}
	}

	private void openOriginPlacePicker() {
		Intent intent = new Intent(this, SelectOriginPlaceActivity.class);
		// The chosen city comes back through onActivityResult under request 401.
		startActivityForResult(intent, 401);
	}

	/**
	 * Reads all rows of the "membertype" table into statusList; in edit mode the row whose code
	 * matches the code looked up for workerTypeCode starts selected, doing one lookup per row.
	 */
	private void loadWorkerTypes() {
		ToolsDatabaseManager tb = new ToolsDatabaseManager(this, "membertype");
		itemInfos = (ArrayList<ItemInfo>) tb.getItems();
		LogUtils.debug("ID", "" + itemInfos.size());
		for (ItemInfo item : itemInfos) {
			GongZhangStatus gzs = new GongZhangStatus();
			if (fromType == 1 && !StringUtils.isNullOrEmpty(workerTypeCode) && item.code.equals(tb.getItem(workerTypeCode).code)) {
				gzs.isSelect = true;
			}

			gzs.id = item.id;
			gzs.code = item.code;
			gzs.status = item.name;

			statusList.add(gzs);
		}
	}

	/**
	 * A fresh image file is created whichever item is tapped, including gallery and cancel; only
	 * the camera path needs it and stops with a toast when it is null. Cancel, index 2, falls to
	 * the default branch and does nothing.
	 */
	private void showAvatarPicker() {
		String[] items = { "拍照上传", "手机相册", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraFile = ImageFileUtils.createImageFile();

				switch (which) {
				case 0:
					// 拍照
					if (cameraFile == null) {
						ToastUtils.showToast(mContext, "sd卡不可用");
						return;
					}

					imageSource = 1;
					startActivityForResult(IntentUtils2.getCameraIntent(cameraFile), 101);
					break;

				case 1:
					imageSource = 2;
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, 102);
					break;
				default:
					break;
				}
			}
		});

		builder.create().show();
	}

	private void showSexPicker() {
		String[] items = { "男", "女" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					// Matches the sexCode convention: "1" male, "0" female.
					sexCode = "1";
					sexText.setText("男");
					break;
				case 1:
					sexCode = "0";
					sexText.setText("女");
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Drives the avatar chain: a successful camera shot (101) or any gallery result with data
	 * (102) is sent to cropping; 106 is handled as the crop step's result and starts the upload;
	 * 401 carries the chosen origin place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		getWindow().getDecorView().invalidate();

		if (requestCode == 101 && resultCode == RESULT_OK) {
			ImageFileUtils.startCrop(Uri.fromFile(cameraFile), this);

		} else if (requestCode == 102) {
			// image picked from gallery
			if (data != null) {
				ImageFileUtils.startCrop(data.getData(), this);
			}
		} else if (requestCode == 106) {
			if (resultCode == RESULT_CANCELED) {
				// 取消上传
				ToastUtils.showToast(mContext, "取消上传");
				return;
			}

			// A new file is created for the crop output before its path is read, so this request
			// also stops with a toast when storage gives no file.
			cameraFile = ImageFileUtils.createImageFile();
			if (cameraFile == null) {
				ToastUtils.showToast(mContext, "sd卡不可用");
				return;
			}
			this.imagePath = ImageFileUtils.getCropResultPath(data, cameraFile);
			pictureInfo = new PictureImageInfo();
			pictureInfo.ImagePath = imagePath;
			pictureInfo.Type = imageSource;
			pictureInfo.uri = Uri.fromFile(cameraFile);
			// Upload starts only for a valid image; otherwise the string held in imagePath is
			// shown as the toast text.
			if (ImageFileUtils.isValidImage(imagePath)) {
				new AvatarUploadTask().execute();
			} else {
				ToastUtils.showToast(mContext, imagePath);
			}
		} else if(requestCode == 401 && resultCode != RESULT_CANCELED){
			originPlace = data.getStringExtra("cityname");
			originPlaceText.setText(originPlace);
		}
	}

	/**
	 * Its progress dialog is created when the task object is constructed and shown in
	 * onPreExecute; the upload runs in the background and the returned URL is handled on the main
	 * thread.
	 */
	public class AvatarUploadTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog = ToastUtils.showProgressDialog(mContext, "正在上传头像...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null or empty return is treated as a failed upload in onUploadFinished.
			String url = ApiClient.uploadImage(pictureInfo.ImagePath);

			LogUtils.debug("message", "图片地址：" + pictureInfo.ImagePath);

			LogUtils.debug("message", "图片url：" + url);

			// logoUrl is set only by onUploadFinished, on the main thread.
			return url;
		}

		protected void onPostExecute(String result) {
			// 关闭可能正在显示的 进度条
			onUploadFinished(result);
		};

		/**
		 * On success logoUrl is set, so both the save request and hasUnsavedChanges see the new
		 * avatar; a second dialog stays open until the image load completes, fails or is
		 * cancelled.
		 */
		protected void onUploadFinished(String result) {
			progressDialog.dismiss();
			if (StringUtils.isNullOrEmpty(result)) {
				ToastUtils.showToast(mContext, "上传失败");
			} else {
				final Dialog mDialog = ToastUtils.showProgressDialog(mContext, "上传成功，正在处理...");
				logoUrl = result;
				LogUtils.debug("ID", result);
				ImageLoader.getInstance().displayImage(result, avatarView,
						new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.agent_default)
								.showImageForEmptyUri(R.drawable.agent_default).showImageOnFail(R.drawable.agent_default).build(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The default drawable shows while the uploaded image loads and
								// again if loading fails or is cancelled.
								avatarView.setImageResource(R.drawable.agent_default);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								avatarView.setImageResource(R.drawable.agent_default);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								avatarView.setImageResource(R.drawable.agent_default);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}
						});
			}
		}
	}

	/**
	 * Only getCount and getView carry data here; each getView call inflates a new item view rather
	 * than reusing convertView.
	 */
	private class StatusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return statusList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(AddGZMemberActivity.this).inflate(R.layout.select_status_item, null);
			Button btn_status = (Button) view.findViewById(R.id.btn_status);
			btn_status.setText(statusList.get(position).status);
			if (!statusList.get(position).isSelect) {
				btn_status.setBackgroundResource(R.drawable.shape_bg);
				btn_status.setTextColor(Color.parseColor("#999999"));
			} else {
				btn_status.setBackgroundResource(R.drawable.shape_bg_blue);
				btn_status.setTextColor(Color.WHITE);
			}

			btn_status.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already-selected type does nothing, so a type cannot be
					// deselected; a new tap clears all others, keeping at most one selected, and
					// sets workerTypeCode, which the save check requires.
					if (!statusList.get(position).isSelect) {
						for (int i = 0; i < statusList.size(); i++) {
							statusList.get(i).isSelect = false;
						}
						statusList.get(position).isSelect = true;
						workerTypeCode = statusList.get(position).code;
						StatusAdapter.this.notifyDataSetChanged();
					}
				}
			});

			return view;
		}

	}

}
