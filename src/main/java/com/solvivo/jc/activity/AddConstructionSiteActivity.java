/*
 * Runs a form screen for adding a construction site: the user picks an estate, a house type, start
 * and end dates, a stage, a decoration type and up to six photos, then submits. On creation it
 * asks the server for the room, hall and toilet type lists and seeds the date fields; the type
 * lists feed a picker popup whose choice is turned back into ids. Photos come from the camera
 * (request 101) or an album screen (request 102) into photoList, and refreshPhotoViews redraws
 * fixed slot views collected from two row layouts. Submitting checks the fields in order, uploads
 * the photos on a PhotoUploadTask, joins the returned URLs into picUrls and only then posts the
 * site with submitHouse, while a shared loading cover stays up.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.entity.AddEntityInfo;
import com.solvivo.jc.entity.HouseTypeInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("HandlerLeak")
public class AddConstructionSiteActivity extends BaseActivity implements OnClickListener {
	/**
	 * Value of the dialogHandler message that opens the date picker; because the message is
	 * handled on the main looper after onClick returns, dateTarget is already set when the dialog
	 * opens.
	 */
	private static final int MSG_SHOW_DATE_PICKER = 0;
	/**
	 * Dialog id passed to showDialog, onCreateDialog and onPrepareDialog; the activity creates
	 * that dialog once and re-prepares it on each later show.
	 */
	private static final int DIALOG_DATE_PICKER = 1;
	/** 发送 button */
	private Button sendButton;
	/** 房间id */
	private String roomId = "";
	/** 客厅id */
	private String hallId = "";
	/** 厨卫id */
	private String toiletId = "";
	/**
	 * Read from the logged-in user info in onCreate and sent as the soufunid field of the post.
	 */
	private String solvivoId;
	/**
	 * Sent as the soufunname field; read from the same user info as solvivoId.
	 */
	private String solvivoName;
	/** 楼盘编号 */
	private String estateCode = "";
	/** 小区名称 */
	private String estateName = "";
	/** 进度 */
	private String stage = "1";
	/** 装修类型 */
	private String decorationType = "0";
	/** 姓名 */
	private String realName;
	/** 发送图片地址 多个 */
	private String picUrls;
	/**
	 * Sent unchanged as the Source field of the post; nothing in this class assigns it again.
	 */
	private String source = "-1";
	private MyGridView photoGridView;
	/**
	 * Cover shown by showLoading and hidden by hideLoading while photos upload and the site is
	 * posted.
	 */
	RelativeLayout loadingContainer;
	/** 小区名字 text view */
	private TextView buildNameView;
	/** 户型 text view */
	private TextView houseTypeView;
	/** 户型房间bean */
	private List<HouseTypeInfo> roomTypes = new ArrayList<HouseTypeInfo>();
	/** 户型客厅bean */
	private List<HouseTypeInfo> hallTypes = new ArrayList<HouseTypeInfo>();
	/** 户型厨卫bean */
	private List<HouseTypeInfo> toiletTypes = new ArrayList<HouseTypeInfo>();
	/** 房间name */
	private ArrayList<String> roomNames = new ArrayList<String>();
	/**
	 * Display names of the hall types, in the same order as hallTypes, so an index in one matches
	 * the other.
	 */
	private ArrayList<String> hallNames = new ArrayList<String>();
	private ArrayList<String> toiletNames = new ArrayList<String>();
	/**
	 * Current picker choice for the room, seeded with the first room name once the types load and
	 * handed back to the picker as its starting value; findTypeId turns it into roomId.
	 */
	private String selectedRoom = "";
	private String selectedHall = "";
	private String selectedToilet = "";
	/** 户型选择器的数据 */
	LinkedHashMap<Integer, ArrayList<String>> typeNameMap = new LinkedHashMap<Integer, ArrayList<String>>();
	/** 面积 */
	private EditText houseAreaEdit;
	/** 开始日期 */
	private TextView startTimeView;
	/** 结束日期 */
	private TextView endTimeView;
	/** 4种施工进度的按钮 */
	private Button stageButton1;
	private Button stageButton2;
	private Button stageButton3;
	private Button stageButton4;
	/** 备注 */
	private EditText houseContentEdit;
	/** 预算 */
	private EditText budgetEdit;
	/** 3种施工装修 */
	private Button decorationButton1;
	private Button decorationButton2;
	private Button decorationButton3;
	/** 施工说明 */
	private EditText workDescEdit;
	private LinearLayout lastLayout;
	private LinearLayout rateLayout;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	/**
	 * Popup offering album or camera; showPhotoPicker opens it together with nightMaskView, and
	 * each option that closes the popup also hides the mask.
	 */
	private PopupWindow photoPopup;
	private View photoPopupView;
	private ImageView closeImage;
	private LinearLayout albumLayout;
	private LinearLayout cameraLayout;
	/**
	 * Adapter for an eight-cell photo grid that mirrors photoList; the slot views collected from
	 * the two row layouts are what refreshPhotoViews draws into.
	 */
	private PhotoAdapter photoAdapter;
	/**
	 * First of two row layouts whose RelativeLayout children each hold a photo view and a delete
	 * view; collectPhotoViews reads both rows into photoViews and deleteViews.
	 */
	private LinearLayout firstChildLayout;
	private LinearLayout secondChildLayout;
	/**
	 * Date shared by both date fields and the picker; month is zero-based as in Calendar, so the
	 * display adds one, and the picker opens at the last date set, whichever field it was for.
	 */
	private int year;
	private int month;
	private int day;
	private Bitmap pendingBitmap;
	private byte[] pendingBytes;
	/**
	 * Time in milliseconds of the last click that isClickAllowed let through.
	 */
	private long lastClickTime;
	/** 拍照保存的文件 */
	private File cameraFile;
	/**
	 * Dimming view shown behind the photo popup.
	 */
	private NightMaskViewInSearchProducts nightMaskView;

	private LinearLayout houseTypeLayout;

	/**
	 * Chosen photos in slot order; its size decides which slot is the add button and how many
	 * uploads run, and showPhotoPicker and the count sent to the album screen keep it at six or
	 * fewer.
	 */
	private List<PictureImageInfo> photoList = new ArrayList<PictureImageInfo>();
	/**
	 * Photo views and delete views in the same slot order, one pair per slot, so index i of each
	 * list belongs to the same slot and to photoList entry i.
	 */
	private List<ImageView> photoViews = new ArrayList<ImageView>();
	private List<ImageView> deleteViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A camera file path saved by onSaveInstanceState is restored, so a camera result that
		// arrives after the activity was recreated can still find its picture file.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		LogUtils.debug("message", "chengshi:" + mApp.getUserInfo2().cityname);
		// The layout must be set before findViews, and findViews must run before bindListeners,
		// initDefaultDates and collectPhotoViews, which all use the found views.
		setView(R.layout.addconstructionsite_layout);
		// The house type request starts here; until it succeeds roomTypes stays empty and tapping
		// the house type field only shows a wait toast.
		loadRoomTypes();
		setLeft1("返回");
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("添加工地");
		findViews();
		bindListeners();
		initDefaultDates();
		initPhotoPopup();
		photoAdapter = new PhotoAdapter();
		this.realName = mApp.getUserInfo2().realname;
		this.solvivoId = mApp.getUserInfo2().soufunid;
		this.solvivoName = mApp.getUserInfo2().soufunname;
		// Slot views must be collected before the first refresh, which then marks slot 0 as the
		// add button for the empty list.
		this.collectPhotoViews();
		this.refreshPhotoViews();
		// The header back area asks for confirmation only when hasUnsavedChanges reports edits;
		// otherwise it closes the screen at once.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasUnsavedChanges()) {
					new CustomDialog.Builder(AddConstructionSiteActivity.this).setTitle("提示").setMessage("放弃本次编辑？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					AddConstructionSiteActivity.this.finish();
				}
			}
		});
	}

	// 检测是否有信息被修改
	protected boolean hasUnsavedChanges() {
		// Counts as edited: a chosen house type or estate, any photo, text in the area, remark,
		// budget or description fields, a decoration type other than the initial "0", or a stage
		// other than the initial "1"; the two dates are not compared.
		return (!StringUtils.isNullOrEmpty(roomId) || !StringUtils.isNullOrEmpty(estateCode) || photoList.size() > 0
				|| !StringUtils.isNullOrEmpty(houseAreaEdit.getText().toString().trim()) || !decorationType.equals("0")
				|| !StringUtils.isNullOrEmpty(houseContentEdit.getText().toString()) || !StringUtils.isNullOrEmpty(budgetEdit.getText()
				.toString())
				|| !StringUtils.isNullOrEmpty(workDescEdit.getText().toString()) || !stage.equals("1"));
	}

	/**
	 * 刷新图片显示
	 */
	protected void refreshPhotoViews() {
		// The add slot is the one at index photoList.size(), slot 0 for an empty list, so with two
		// photos slot 2 shows the add icon; listeners on all photo views are cleared first so only
		// that slot and the photo slots react. Any exception is swallowed and ends the refresh
		// where it occurred.
		try {
			for (ImageView iv : photoViews) {
				iv.setOnClickListener(null);
				if (photoList.size() <= 0) {
					photoViews.get(0).setImageResource(R.drawable.site_add);
					photoViews.get(0).setScaleType(ScaleType.CENTER);
					photoViews.get(0).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPhotoPicker();
						}
					});
				} else {
					photoViews.get(photoList.size()).setImageResource(R.drawable.site_add);
					photoViews.get(photoList.size()).setScaleType(ScaleType.CENTER);
					photoViews.get(photoList.size()).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPhotoPicker();
						}
					});
				}
			}

			// Delete marks are hidden on every slot and shown again below only for slots that get
			// a photo.
			for (ImageView iv : deleteViews) {
				iv.setOnClickListener(null);
				iv.setVisibility(View.GONE);
			}

			// Each photo is rebound with its current index, so delete handlers remove the right
			// entry after earlier removals shift the list.
			for (int i = 0; i < photoList.size(); i++) {
				bindPhotoView(photoViews.get(i), deleteViews.get(i), photoList.get(i), i);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 绑定ImageView和删除ImageView
	 */
	protected void bindPhotoView(final ImageView iv, final ImageView deleteImage, PictureImageInfo piInfo, int num) {
		if (piInfo != null) {
			final int delteNum = num;
			try {
				// The picture is reloaded from its file path and scaled to 100 by 100 on each
				// bind; a failure here is swallowed before the delete mark is shown, so that slot
				// keeps its delete mark hidden.
				iv.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(piInfo.ImagePath), 100, 100));
				iv.setScaleType(ScaleType.FIT_XY);
				deleteImage.setVisibility(View.VISIBLE);
				deleteImage.setOnClickListener(new OnClickListener() {
					// 点击后删除照片
					@Override
					public void onClick(View v) {
						// The current add slot, at index size, is reset to the plain background
						// before removal, because the refresh only redraws the new add slot and
						// the photo slots. With three photos slot 3 is the add slot; deleting
						// photo 1 resets slot 3, leaves two photos, and the refresh makes slot 2
						// the add slot.
						int lenth = photoList.size();
						photoViews.get(lenth).setImageResource(R.drawable.site_photobackground);
						photoViews.get(lenth).setScaleType(ScaleType.FIT_XY);
						photoList.remove(delteNum);
						refreshPhotoViews();
					}
				});
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 收集PhotoViews入List中备用
	 */
	protected void collectPhotoViews() {
		// Both lists are rebuilt from scratch, first row then second, taking child 0 of each
		// RelativeLayout as the photo and child 1 as the delete mark; a child of another type
		// throws, and the swallowed exception leaves the lists partly filled.
		try {
			photoViews.clear();
			deleteViews.clear();
			for (int i = 0; i < firstChildLayout.getChildCount(); i++) {
				RelativeLayout rl = (RelativeLayout) firstChildLayout.getChildAt(i);
				if (rl != null) {
					photoViews.add((ImageView) rl.getChildAt(0));
					deleteViews.add((ImageView) rl.getChildAt(1));
				}
			}
			for (int i = 0; i < secondChildLayout.getChildCount(); i++) {
				RelativeLayout rl = (RelativeLayout) secondChildLayout.getChildAt(i);
				if (rl != null) {
					photoViews.add((ImageView) rl.getChildAt(0));
					deleteViews.add((ImageView) rl.getChildAt(1));
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Records the last popup choice: 1 for camera, 2 for album.
	 */
	public int photoSource;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the one that started
		// the activity.
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads back.
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	@SuppressLint("InflateParams")
	private void initPhotoPopup() {
		// The popup is built once and reused; its three controls are looked up in the inflated
		// popup view, not in the activity layout.
		photoPopupView = LayoutInflater.from(this).inflate(R.layout.change_sitephoto_select, null);
		photoPopup = new PopupWindow(photoPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeImage = (ImageView) photoPopupView.findViewById(R.id.iv_site_select_close);
		albumLayout = (LinearLayout) photoPopupView.findViewById(R.id.ll_site_picture);
		cameraLayout = (LinearLayout) photoPopupView.findViewById(R.id.ll_site_photograph);

		closeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();

				nightMaskView.setVisibility(View.GONE);
			}
		});
		albumLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(AddConstructionSiteActivity.this, "跳转到相册", Toast.LENGTH_SHORT).show();
				photoSource = 2;
				// The album screen is told how many more photos fit, six minus those already
				// chosen, and its answer comes back under request 102 with a "paths" list.
				Intent intent = new Intent(AddConstructionSiteActivity.this, ShowPhotoActivity.class);
				intent.putExtra("count", 6 - photoList.size());
				intent.putExtra("type", 1);
				startActivityForResult(intent, 102);
				photoPopup.dismiss();
				nightMaskView.setVisibility(View.GONE);
			}
		});
		cameraLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoSource = 1;
				// A new file is made for each camera launch and kept in cameraFile for
				// onActivityResult and instance state; when no file can be made, a toast shows and
				// the popup stays open.
				cameraFile = ImageFileUtils.createImageFile();
				if (cameraFile == null) {
					ToastUtils2.showToast(mContext, "sd卡不可用");
				} else {
					startActivityForResult(CameraIntentUtils.getCameraIntent(cameraFile), 101);
					photoPopup.dismiss();
					nightMaskView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 初始化日期
	 */
	private void initDefaultDates() {
		// year, month and day are seeded with today so the picker opens there; the start field
		// shows today as year-month-day with month and day padded to two digits, so month index 2
		// and day 5 become "03" and "05". The end field takes its text from StringUtils.getDate.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		startTimeView.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
				+ ((day < 10) ? ("0" + day) : day));
		endTimeView.setText(StringUtils.getDate("", 0, 2));
	}

	/**
	 * 0 sends the next picked date to the start field, 1 to the end field; set by the two date
	 * layout clicks.
	 */
	private int dateTarget = 0;

	/**
	 * 更新日期选择文本
	 */
	private void updateDateText() {
		// Same formatting as initDefaultDates, applied only to the field that dateTarget names.
		if (dateTarget == 0) {
			startTimeView.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
					+ ((day < 10) ? ("0" + day) : day));
		} else {
			endTimeView.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
					+ ((day < 10) ? ("0" + day) : day));
		}
	}

	/**
	 * A message with what == MSG_SHOW_DATE_PICKER opens dialog DIALOG_DATE_PICKER, which
	 * onCreateDialog and onPrepareDialog handle as the date picker.
	 */
	Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages with any other what value are ignored.
			switch (msg.what) {
			case MSG_SHOW_DATE_PICKER:
				AddConstructionSiteActivity.this.showDialog(DIALOG_DATE_PICKER);
				break;
			}
		};
	};
	/**
	 * 日期选择响应函数
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picked values replace the shared date, so the next opening starts from it for
			// either field.
			AddConstructionSiteActivity.this.year = year;
			AddConstructionSiteActivity.this.month = monthOfYear;
			AddConstructionSiteActivity.this.day = dayOfMonth;
			updateDateText();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DIALOG_DATE_PICKER return null, so no dialog is created for them.
		DatePickerDialog dialog = null;
		switch (id) {
		case DIALOG_DATE_PICKER:
			dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DATE_PICKER:
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath;
		// The estate search answer is recognised by result code 1 and non-null data alone,
		// whatever the request code; its newcode extra becomes estateCode and its estateName extra
		// the shown name.
		if ((data != null) && resultCode == 1) {
			estateName = data.getStringExtra("estateName");
			estateCode = data.getStringExtra("newcode");
			LogUtils.debug("message", estateCode);
			buildNameView.setText(estateName);
		}

		// The camera result is read from cameraFile rather than from data; the entry stores Type 1
		// with a file URI, which the grid adapter and the upload use.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// 从拍照返回

			imagePath = ImageFileUtils.getImagePath(cameraFile);
			PictureImageInfo info = new PictureImageInfo();
			info.ImagePath = imagePath;
			info.Type = 1;
			info.uri = Uri.fromFile(cameraFile);
			if (photoList == null) {
				photoList = new ArrayList<PictureImageInfo>();
			}
			photoList.add(info);
			refreshPhotoViews();
		}

		// Album results are taken whenever data is present, without checking the result code; each
		// path becomes a Type 2 entry holding only the path, which the upload later maps to a
		// media store URI.
		if (requestCode == 102 && data != null) {// 获取相册图片
			List<String> list = data.getStringArrayListExtra("paths");
			if (list != null && list.size() > 0) {
				for (String path : list) {
					PictureImageInfo info = new PictureImageInfo();
					info.ImagePath = path;
					info.Type = 2;
					photoList.add(info);
				}
			}
			refreshPhotoViews();
		}

	}

	/**
	 * 文本变化监听器：面积
	 */
	private TextWatcher areaWatcher = new TextWatcher() {
		private String str;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {// 限制位数
			// When TextUtil.isValidDecimal rejects the text, its last character is removed; that
			// change fires this watcher again, so characters keep coming off the end until the
			// text passes or is empty.
			str = s.toString();
			if (TextUtil.isValidDecimal(str, 4, 2)) {

			} else {
				if (str.length() > 0) {
					s.delete(str.length() - 1, str.length());
				}
			}
		}
	};

	/**
	 * 预算 文本变化监听器
	 */
	private TextWatcher budgetWatcher = new TextWatcher() {
		private CharSequence previousText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The toast appears when the text reaches five characters, one more than allowed;
			// afterTextChanged then trims it.
			if (s.length() == 5) {
				ToastUtils2.showToast(AddConstructionSiteActivity.this, "最多输入4位数");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Keeps a reference to the text passed in here; afterTextChanged reads its length.
			previousText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When that text is longer than four characters, the character just before the cursor
			// is removed, the text is set again and the cursor moves back one place, so the digit
			// just typed is the one dropped. With the cursor at 5 after a fifth digit, characters
			// 4 to 5 go and the cursor returns to 4.
			if (previousText.length() > 4) {
				selectionStart = budgetEdit.getSelectionStart();
				LogUtils.debug("ID", selectionStart + "");
				selectionEnd = budgetEdit.getSelectionEnd();
				s.delete(selectionStart - 1, selectionEnd);
				budgetEdit.setText(s);
				budgetEdit.setSelection(selectionStart - 1);
			}
		}
	};

	/**
	 * 找View
	 */
	private void findViews() {
		// Ids are resolved against the layout set in onCreate; the photo slots are found later
		// through the two row containers.
		photoGridView = (MyGridView) findViewById(R.id.gv_sitephoto);
		buildNameView = (TextView) findViewById(R.id.et_site_buildName);
		houseTypeView = (TextView) findViewById(R.id.et_housettype);
		houseAreaEdit = (EditText) findViewById(R.id.et_site_houseArea);
		startTimeView = (TextView) findViewById(R.id.tv_site_startTime);
		endTimeView = (TextView) findViewById(R.id.tv_site_endTime);
		stageButton1 = (Button) findViewById(R.id.tv_site_sdgz);
		stageButton2 = (Button) findViewById(R.id.tv_site_wgmg);
		stageButton3 = (Button) findViewById(R.id.tv_site_yq);
		stageButton4 = (Button) findViewById(R.id.tv_site_anz);
		houseContentEdit = (EditText) findViewById(R.id.et_site_houseContent);
		budgetEdit = (EditText) findViewById(R.id.et_site_yusuan);
		decorationButton1 = (Button) findViewById(R.id.tv_decorationtype_1);
		decorationButton2 = (Button) findViewById(R.id.tv_decorationtype_2);
		decorationButton3 = (Button) findViewById(R.id.tv_decorationtype_3);
		workDescEdit = (EditText) findViewById(R.id.et_site_shigongshuoming);
		lastLayout = (LinearLayout) findViewById(R.id.ll_site_lastLayout);
		rateLayout = (LinearLayout) findViewById(R.id.ll_site_rate);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_daty);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_daty);
		houseTypeLayout = (LinearLayout) findViewById(R.id.ll_site_housetype);
		sendButton = (Button) findViewById(R.id.bt_send);
		loadingContainer = (RelativeLayout) findViewById(R.id.rl_site_pageloadingContainer);
		nightMaskView = (NightMaskViewInSearchProducts) findViewById(R.id.nmv_background);
		firstChildLayout = (LinearLayout) findViewById(R.id.ll_firstChild);
		secondChildLayout = (LinearLayout) findViewById(R.id.ll_secondChild);
	}

	/**
	 * 设置监听
	 */
	private void bindListeners() {
		// The activity itself handles all these clicks in onClick, and the two watchers limit the
		// area and budget text as it is typed.
		startDateLayout.setOnClickListener(this);
		endDateLayout.setOnClickListener(this);
		houseTypeLayout.setOnClickListener(this);
		houseTypeView.setOnClickListener(this);
		buildNameView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		decorationButton1.setOnClickListener(this);
		decorationButton2.setOnClickListener(this);
		decorationButton3.setOnClickListener(this);
		stageButton1.setOnClickListener(this);
		stageButton2.setOnClickListener(this);
		stageButton3.setOnClickListener(this);
		stageButton4.setOnClickListener(this);
		houseAreaEdit.setOnClickListener(this);
		houseContentEdit.setOnClickListener(this);
		budgetEdit.setOnClickListener(this);
		workDescEdit.setOnClickListener(this);
		houseAreaEdit.addTextChangedListener(areaWatcher);
		budgetEdit.addTextChangedListener(budgetWatcher);
	}

	/**
	 * Lets a click through only when more than 1000 ms have passed since the last allowed one;
	 * rejected clicks do not move lastClickTime, so taps at 0, 600 and 1100 ms let through the
	 * first and the third.
	 */
	private boolean isClickAllowed() {
		if (System.currentTimeMillis() - lastClickTime > 1000) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_send: // 发送触发事件
			// The event is tracked on every tap, before the network check and the click throttle.
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-" + "工地管理添加工地", "点击", "完成");
			if (!ToastUtils2.isNetworkAvailable(this)) {
				ToastUtils2.showToast(this, "网络未连接 ！");
				break;
			}
			// The throttle keeps a quick double tap from running submit twice.
			if (isClickAllowed()) {
				submit();
			}
			break;
		case R.id.et_site_buildName:// 楼盘
			if (isClickAllowed()) {
				// The search screen's answer is handled in onActivityResult by its result code 1,
				// not by this request code 1000.
				Intent intent2 = new Intent();
				intent2.setClass(this, SearchEstateActivity.class);
				startActivityForResult(intent2, 1000);
			}
			break;
		case R.id.et_housettype:// 户型使用
			// When the house type lists have not loaded yet, the picker is not opened.
			if (roomTypes.size() <= 0) {
				LogUtils.debug("message", "deng");
				ToastUtils2.showToast(this, "户型数据加载中，请稍后再试");
				break;
			}
			// The picker starts on the current choice, given as the three names joined with
			// commas, and takes its columns from typeNameMap in insertion order: rooms, halls,
			// toilets.
			hideKeyboard();
			if (isClickAllowed()) {
				DatePickerPopup pickWindow = new DatePickerPopup(this, selectedRoom + "," + selectedHall + ","
						+ selectedToilet, typeNameMap, new DatePickerPopup.OnTypePickedListener() {
					@Override
					public void onTypePicked(String[] str) {
						// The picked names are joined with commas and the commas then removed for
						// display, so ["A","B","C"] gives "A,B,C" and shows "ABC"; at least three
						// names are expected, and each is mapped back to its id.
						String strtwo = "";
						for (int i = 0; i < str.length; i++) {
							if (i == str.length - 1) {
								strtwo += str[i];
							} else {
								strtwo = strtwo + str[i] + ",";
							}
						}
						houseTypeView.setText(strtwo.replace(",", ""));
						selectedRoom = str[0];
						selectedHall = str[1];
						selectedToilet = str[2];
						roomId = findTypeId(roomTypes, selectedRoom);
						hallId = findTypeId(hallTypes, selectedHall);
						toiletId = findTypeId(toiletTypes, selectedToilet);
					}
				});
				pickWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.ll_start_daty:
			// The message is only queued, so dateTarget, set just after, is already 0 when the
			// handler opens the dialog.
			Message msg = new Message();
			msg.what = MSG_SHOW_DATE_PICKER;
			dialogHandler.sendMessage(msg);
			dateTarget = 0;
			break;
		case R.id.ll_end_daty:
			Message msg2 = new Message();
			msg2.what = MSG_SHOW_DATE_PICKER;
			dialogHandler.sendMessage(msg2);
			dateTarget = 1;
			break;
		// Stage buttons set stage to "1" through "4" in their order and, unlike the decoration
		// buttons, are not throttled.
		case R.id.tv_site_sdgz:
			stage = "1";
			LogUtils.debug("message", stage);
			updateStageButtons(stage);
			break;
		case R.id.tv_site_wgmg:
			stage = "2";
			LogUtils.debug("message", stage);
			updateStageButtons(stage);
			break;
		case R.id.tv_site_yq:
			stage = "3";
			LogUtils.debug("message", stage);
			updateStageButtons(stage);
			break;
		case R.id.tv_site_anz:
			stage = "4";
			LogUtils.debug("message", stage);
			updateStageButtons(stage);
			break;
		// Decoration buttons map in reverse: the first sets "3", the second "2" and the third "1",
		// while "0" means nothing chosen yet.
		case R.id.tv_decorationtype_1:
			if (isClickAllowed()) {
				decorationType = "3";
				updateDecorationButtons(decorationType);
			}
			break;
		case R.id.tv_decorationtype_2:
			if (isClickAllowed()) {
				decorationType = "2";
				updateDecorationButtons(decorationType);
			}
			break;
		case R.id.tv_decorationtype_3:
			if (isClickAllowed()) {
				decorationType = "1";
				updateDecorationButtons(decorationType);
			}
			break;
		}
	}

	/**
	 * 校验并发送数据
	 */
	public void submit() {
		// Checks stop at the first failure and show its toast; the order is photos, estate, house
		// type, area present, numeric and not "0", both dates set, dates different, date order,
		// remark, budget.
		LogUtils.debug("message", "" + StringUtils.compareDate(startTimeView.getText().toString().trim(), endTimeView.getText().toString().trim()));
		if (photoList.size() <= 0) {
			ToastUtils2.showToast(this, "至少上传一张图片");
		} else if (StringUtils.isNullOrEmpty(estateName)) {
			ToastUtils2.showToast(this, "请选择楼盘");
		} else if (StringUtils.isNullOrEmpty(roomId)) {
			ToastUtils2.showToast(this, "请选择户型");
		} else if (StringUtils.isNullOrEmpty(houseAreaEdit.getText().toString().trim())) {
			ToastUtils2.showToast(this, "请输入面积");
		} else if (!StringUtils.isNumber(houseAreaEdit.getText().toString().trim())) {
			ToastUtils2.showToast(this, "面积输入不符合规范");
		} else if (houseAreaEdit.getText().toString().trim().equals("0")) {
			ToastUtils2.showToast(this, "请输入面积");
		} else if (StringUtils.isNullOrEmpty(startTimeView.getText().toString())
				|| StringUtils.isNullOrEmpty(endTimeView.getText().toString())) {
			ToastUtils2.showToast(this, "请选择开放时间");
		} else if (startTimeView.getText().toString().trim().equals(endTimeView.getText().toString().trim())) {
			// 开放时间的判断
			ToastUtils2.showToast(this, "结束日期需大于开始日期");
		} else if (StringUtils.compareDate(startTimeView.getText().toString().trim(), endTimeView.getText().toString().trim()) < 0) {// 判断日期是否合格
			// A negative StringUtils.compareDate result for start and end is rejected, as equal
			// dates are just above.
			ToastUtils2.showToast(this, "结束日期需大于开始日期");
		} else {
			String houseContent = houseContentEdit.getText().toString().trim();
			String ys = budgetEdit.getText().toString();
			if (StringUtils.isNullOrEmpty(houseContent)) {
				ToastUtils2.showToast(this, "备注不能为空！");
			} else if (StringUtils.isNullOrEmpty(ys)) {// budgetEdit
				ToastUtils2.showToast(this, "预算不能为空！");
			} else {
				// The cover goes up here and is lowered by the upload task when nothing uploads,
				// or by the post callbacks.
				showLoading();
				if (photoList.size() > 0) {
					// Photos are uploaded first; the task calls submitHouse with the joined URLs
					// once uploading ends.
					new PhotoUploadTask().execute();
				} else {
					submitHouse();
				}
			}
		}
	}

	/**
	 * 隐藏keyboard
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the area field's window token to hide the keyboard before the type picker covers
		// the bottom of the screen.
		imm.hideSoftInputFromWindow(houseAreaEdit.getWindowToken(), 0);
	}

	private void updateStageButtons(String progress) {
		// 文字全部重置为黑色
		stageButton1.setTextColor(Color.BLACK);
		stageButton2.setTextColor(Color.BLACK);
		stageButton3.setTextColor(Color.BLACK);
		stageButton4.setTextColor(Color.BLACK);
		if ("1".equals(progress)) {
			stageButton1.setBackgroundResource(R.drawable.site_progress_left_blue);
			stageButton1.setTextColor(Color.WHITE);
			stageButton2.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			stageButton3.setBackgroundResource(R.drawable.site_progress_middle_white);
			stageButton4.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(progress)) {
			stageButton1.setBackgroundResource(R.drawable.site_progress_left_white);
			stageButton2.setBackgroundResource(R.drawable.site_progress_middle_blue);
			stageButton2.setTextColor(Color.WHITE);
			stageButton3.setBackgroundResource(R.drawable.site_progress_middle_white);
			stageButton4.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("3".equals(progress)) {
			stageButton1.setBackgroundResource(R.drawable.site_progress_left_white);
			stageButton2.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			stageButton3.setBackgroundResource(R.drawable.site_progress_middle_blue);
			stageButton3.setTextColor(Color.WHITE);
			stageButton4.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("4".equals(progress)) {
			stageButton1.setBackgroundResource(R.drawable.site_progress_left_white);
			stageButton2.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			stageButton3.setBackgroundResource(R.drawable.site_progress_middle_white);
			stageButton4.setBackgroundResource(R.drawable.site_progress_right_blue);
			stageButton4.setTextColor(Color.WHITE);
		}
	}

	private void updateDecorationButtons(String type) {
		// 文字全部重置为黑色
		decorationButton1.setTextColor(Color.BLACK);
		decorationButton2.setTextColor(Color.BLACK);
		decorationButton3.setTextColor(Color.BLACK);
		if ("3".equals(type)) {
			decorationButton1.setBackgroundResource(R.drawable.site_progress_left_blue);
			decorationButton1.setTextColor(Color.WHITE);
			decorationButton2.setBackgroundResource(R.drawable.site_progress_middle_white);
			decorationButton3.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(type)) {
			decorationButton1.setBackgroundResource(R.drawable.site_progress_left_white);
			decorationButton2.setBackgroundResource(R.drawable.site_progress_middle_blue);
			decorationButton2.setTextColor(Color.WHITE);
			decorationButton3.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("1".equals(type)) {
			decorationButton1.setBackgroundResource(R.drawable.site_progress_left_white);
			decorationButton2.setBackgroundResource(R.drawable.site_progress_middle_white);
			decorationButton3.setBackgroundResource(R.drawable.site_progress_right_blue);
			decorationButton3.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 提交工地信息
	 */
	private void submitHouse() {
		// Builds the form sent by mHttpApi.post; picUrls is read as PhotoUploadTask left it.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AddCaseBuild");
		map.put("soufunid", solvivoId);
		map.put("soufunname", solvivoName);
		map.put("roomid", roomId);
		map.put("hallid", hallId);
		map.put("toiletid", toiletId);
		map.put("eid", estateCode);
		map.put("ename", estateName);
		map.put("starttime", startTimeView.getText().toString().trim());
		map.put("endtime", endTimeView.getText().toString().trim());
		map.put("stage", stage);
		map.put("area", houseAreaEdit.getText().toString().trim());
		map.put("price", budgetEdit.getText().toString().trim());
		map.put("decorationtype", decorationType);
		map.put("desc", workDescEdit.getText().toString().trim());
		map.put("picurls", picUrls);
		map.put("nickname", realName);
		map.put("Source", source);
		// The remark is cut to its first 30 characters before sending, while the other texts are
		// sent trimmed but uncut.
		String estateinfo = houseContentEdit.getText().toString();
		if (estateinfo.length() > 30) {
			estateinfo = estateinfo.substring(0, 30);
		}
		map.put("estateinfo", estateinfo);
		mHttpApi.post(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				// The body goes straight to handleSubmitResult, which also lowers the loading
				// cover.
				handleSubmitResult((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			public void handleSubmitResult(String t) {
				// A result of "1" shows the server message and closes the screen, and any other
				// result shows the message and keeps the form for another try. A parse exception
				// shows a network toast, a null parse shows nothing, and the cover is lowered in
				// each of these cases.
				super.onSuccess(t);
				if (t != null) {
					String str = t.toString();
					try {
						AddEntityInfo info = JsonParser2.parse(str, AddEntityInfo.class);
						if (info != null) {
							if (info.result.equals("1")) {
								ToastUtils2.showToast(AddConstructionSiteActivity.this, info.message);
								finish();
							} else {
								ToastUtils2.showToast(AddConstructionSiteActivity.this, info.message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils2.showToast(AddConstructionSiteActivity.this, "网络有问题请重新提交");
					}
				}
				hideLoading();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed post lowers the cover and asks the user to submit again, keeping the
				// form as filled.
				super.onFailure(t, errorNo, strMsg);
				hideLoading();
				ToastUtils2.showToast(AddConstructionSiteActivity.this, "网络有问题请重新提交");
			}
		}, true);
	}

	protected void showPhotoPicker() {
		// No popup opens once six photos are chosen.
		if (photoList.size() >= 6) {
			ToastUtils2.showToast(this, "最多添加6张图片");
		} else {
			photoPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			nightMaskView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoading() {
		// Any exception while hiding the cover is swallowed.
		try {
			loadingContainer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 加载模拟页
	 */
	protected void showLoading() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 下载 户型 数据
	 */
	private void loadRoomTypes() {
		// Requests the room, hall and toilet lists in one call; success needs all three to parse
		// non-empty, and otherwise loadFailure is shown with a retry that repeats this request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "bulidroom");
		mHttpApi.get(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleRoomTypesResult((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			public void handleRoomTypesResult(String t) {
				super.onSuccess(t);
				// loadSuccess runs before parsing, so a body that fails to parse still moves on to
				// loadFailure below.
				loadSuccess();
				if (t != null) {
					String xmlStr = t.toString();
					try {
						roomTypes = JsonParser2.parseList(xmlStr, "room", HouseTypeInfo.class);
						hallTypes = JsonParser2.parseList(xmlStr, "hall", HouseTypeInfo.class);
						toiletTypes = JsonParser2.parseList(xmlStr, "toilet", HouseTypeInfo.class);
						// Only when all three lists have entries are the names extracted, the
						// picker columns filled under keys 110, 111 and 112 in that order, and the
						// first names preselected; the early return skips the failure path.
						if ((roomTypes.size() > 0) && hallTypes.size() > 0 && toiletTypes.size() > 0) {
							roomNames = extractTypeNames(roomTypes);
							hallNames = extractTypeNames(hallTypes);
							toiletNames = extractTypeNames(toiletTypes);
							typeNameMap.put(110, roomNames);
							typeNameMap.put(111, hallNames);
							typeNameMap.put(112, toiletNames);
							selectedRoom = roomNames.get(0);
							selectedHall = hallNames.get(0);
							selectedToilet = toiletNames.get(0);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadRoomTypes();
					}
				});
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure offers the same retry.
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadRoomTypes();

					}
				});
			}

		}, true);
	}

	/**
	 * Returns the index of the last entry whose typeid equals the given id, or 0 when none
	 * matches, the id is empty or the list is null, so no match and a match at index 0 give the
	 * same result.
	 */
	private int findTypePosition(List<HouseTypeInfo> list, String typeid) {
		int position = 0;
		if (list != null && !StringUtils.isNullOrEmpty(typeid)) {
			for (int i = 0; i < list.size(); i++) {
				HouseTypeInfo info = list.get(i);
				if (info.typeid.equals(typeid)) {
					position = i;
				}
			}
		}
		return position;
	}

	/**
	 * Names lose every line break and surrounding space; the result holds one name per entry in
	 * the same order, so indexes line up with the source list.
	 */
	private ArrayList<String> extractTypeNames(List<HouseTypeInfo> list) {
		ArrayList<String> s = new ArrayList<String>();
		String str;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {

				if (list.get(i).name.contains("\n")) {
					str = list.get(i).name.replace("\n", "");
				} else {
					str = list.get(i).name;
				}
				s.add(str.trim());
			}
		}
		return s;
	}

	/**
	 * Returns the typeid of the first entry whose name, raw or cleaned, equals or contains the
	 * given name, so a short name can match a longer entry. It returns "" when nothing matches.
	 */
	private String findTypeId(List<HouseTypeInfo> list, String name) {
		// Entries are tried in list order, so an earlier entry whose raw name contains the picked
		// name wins over a later exact match.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String cleaned = list.get(i).name.replace("\n", "").trim();
				if (cleaned.equals(name) || list.get(i).name.equals(name) || list.get(i).name.contains(name)) {
					return list.get(i).typeid;
				}
			}
		}
		return "";
	}

	/**
	 * ViewHolder
	 * 
	 */
	private class ViewHolder {
		/**
		 * Holds the photo and delete views of one grid cell so a reused cell skips the lookups.
		 */
		ImageView imageView;
		ImageView deleteView;

		public ViewHolder(View convertView) {
			imageView = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
			deleteView = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
		}
	}

	// 图片 grid 的 adapter，用来关联数据和布局
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid reports eight cells whatever photoList holds, and getItem gives null past
			// the last photo.
			return 8;
		}

		@Override
		public Object getItem(int position) {
			if (position >= photoList.size()) {
				return null;
			}
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogUtils.debug("message", position + ":position");
			ViewHolder hv;
			if (convertView == null) {
				convertView = LayoutInflater.from(AddConstructionSiteActivity.this).inflate(
						R.layout.sitephoto_gridview_item, null);
				hv = new ViewHolder(convertView);
				convertView.setTag(hv);
			} else {
				hv = (ViewHolder) convertView.getTag();
			}
			// With no photos only cell 0 is set up, as the add button; otherwise cells before
			// photoList.size() show their picture and delete mark, the cell at that index is the
			// add button, and later cells are left as given.
			if (photoList == null || photoList.size() <= 0) {
				if (position == 0) {
					hv.imageView.setImageResource(R.drawable.site_add);
					hv.imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showPhotoPicker();
						}
					});
				}
			} else {
				if (photoList.size() > position) {
					hv.deleteView.setVisibility(View.VISIBLE);
				PictureImageInfo info = photoList.get(position);
				if (info != null) {
					// Camera entries draw from their file URI; album entries load the path and
					// scale it to 100 by 100.
					if (info.Type == 1) {
						hv.imageView.setImageURI(info.uri);
					} else {
						hv.imageView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(info.ImagePath), 100, 100));
					}
				}
				} else if (photoList.size() == position) {
					hv.imageView.setImageResource(R.drawable.site_add);
					hv.imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPhotoPicker();
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * Uploads the photos in the background, then on the main thread joins the returned URLs and
	 * posts the site.
	 */
	class PhotoUploadTask extends AsyncTask<Void, String, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			return uploadPhotos(params);
		}

		protected List<String> uploadPhotos(Void... params) {
			showLoading();
			List<String> loadList = new ArrayList<String>();
			// Photos go up one at a time in list order; a failed one is skipped with a toast
			// naming its 1-based position, and the other URLs keep their relative order.
			for (int i = 0; i < photoList.size(); i++) {
				String imagePath = photoList.get(i).ImagePath;
				LogUtils.debug("message", "原图片地址" + imagePath);
				String imgUrl = uploadPhoto(AddConstructionSiteActivity.this, photoList.get(i));
				LogUtils.debug("message", "图片地址" + imgUrl);
				if (!StringUtils.isNullOrEmpty(imgUrl)) {
					loadList.add(imgUrl);
				} else {
					ToastUtils2.showToast(AddConstructionSiteActivity.this, "第" + (i + 1) + "张图片上传失败");
				}
			}

			return loadList;
		}

		@SuppressWarnings("deprecation")
		private String uploadPhoto(Context context, PictureImageInfo pii) {
			Uri mImageUri = null;
			// An album path is looked up in the media store by its DATA column, and the matching
			// row's _ID is appended to the media content URI; if no row matches, the URI stays
			// null.
			if (pii.Type == 2) {// 相册图片
				String picPath = pii.ImagePath;
				Uri mUri = Uri.parse("content://media/external/images/media");
				Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (picPath.equals(data)) {
						int ringtoneID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
						break;
					}
					cursor.moveToNext();
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();// Android 4.0以下需要。
				}

			} else {// 拍照图片
				mImageUri = pii.uri;
			}

			// The URI is wrapped in an intent for ImageFileUtils.saveImageFromIntent;
			// ImageFileUtils.currentPath is read only after both file calls and handed to
			// ImageUploader.upload, whose string the caller treats as failed when null or empty.
			Intent intent = new Intent();
			intent.setData(mImageUri);
			ImageFileUtils.createImageFile();
			ImageFileUtils.saveImageFromIntent(context, intent);
			String imagePath = ImageFileUtils.currentPath;
			return ImageUploader.upload(imagePath);
		}

		@Override
		protected void onPostExecute(List<String> result) {
			onUploadsReady(result);
		}

		protected void onUploadsReady(List<String> result) {
			super.onPostExecute(result);
			// An empty list means no photo went up, so the cover is lowered and nothing is posted;
			// a list shorter than photoList is posted after a toast giving the count.
			if (result != null) {
				if (result.size() <= 0) {
					ToastUtils2.showToast(AddConstructionSiteActivity.this, "网络有问题，上传图片没有成功！");
					hideLoading();
				} else {
					if (result.size() < photoList.size()) {
						ToastUtils2.showToast(AddConstructionSiteActivity.this, "上传图片时网络故障，只上传了" + result.size() + "张图片！");
					}
					// Each URL gets "|," after it and the final comma is cut, so URLs a and b give
					// "a|,b|".
					picUrls = "";
					for (String img : result) {
						picUrls = picUrls + img + "|,";
					}
					if (picUrls.length() > 0) {
						picUrls = picUrls.substring(0, picUrls.length() - 1);
					}
					submitHouse();
				}
			} else {
				// A null result still posts, with picUrls as it was.
				ToastUtils2.showToast(AddConstructionSiteActivity.this, "网络不稳定，上传图片失败！");
				submitHouse();
			}
		}
	}
}
