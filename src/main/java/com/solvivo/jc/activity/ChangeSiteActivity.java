/*
 * Edits one construction site whose id arrives in the starting intent. It loads the site record
 * and its picture list from the server, and lets the user change the progress stage, start and end
 * dates, decoration type, budget, remarks and up to six pictures before posting the edit back or
 * deleting the site. The load fills the views and records baseline values (startDate, endDate,
 * budget, estateDesc, instruction, initialPicCount, plus stage and decoration type in siteInfo),
 * and back handling compares against these to decide whether to ask about saving. Pictures live in
 * two lists shared with the grid adapter: uploadedPics holds the current stage's server pictures
 * and newPictures holds camera or gallery picks, drawn in that order and followed by one add tile.
 * Saving goes through saveChanges (validation), PictureUploadTask (upload of newPictures off the
 * main thread, merged with uploadedPics into picUrls) and then submitChanges (the edit request).
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ResultMessage;
import com.solvivo.jc.entity.SiteInfo;
import com.solvivo.jc.entity.SitePiclist;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Everything runs on the main thread except PictureUploadTask.doInBackground, which reads
 * newPictures while the task runs.
 */
public class ChangeSiteActivity extends BaseActivity {
	/**
	 * Parts of the full-page loading layer: loadingContainer covers the page, progressBar shows
	 * while loading, and reloadLayout shows after a failed load.
	 */
	LinearLayout reloadLayout;
	ProgressBar progressBar;
	RelativeLayout loadingContainer;

	/**
	 * Baseline of the shown start and end dates, taken from the views by restoreProgressDates.
	 * saveChanges overwrites them with the current text, and they are sent as starttime and
	 * endtime.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Site id from the intent extra "ID", sent as casebuildid when loading and as buildid when
	 * editing or deleting.
	 */
	private String caseBuildId;
	/**
	 * Picture list string built by handleUploadResult from mergedPics and sent as picurls.
	 */
	private String picUrls;
	private TextView backView;
	private TextView deleteView;
	private MyGridView photoGrid;
	private LinearLayout titleLayout;
	/**
	 * Every picture of every stage from the load response; loadPicturesForStage copies the ones of
	 * one stage into uploadedPics.
	 */
	private ArrayList<SitePiclist> sitePicList;
	/**
	 * Grid position of the add tile, written as a side effect of PhotoGridAdapter.getView, so it
	 * is only current after the grid has drawn.
	 */
	private int addPhotoPosition;
	private SiteInfo siteInfo;
	private TextView startTimeView;
	private TextView endTimeView;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private Button progressLeftButton;
	/**
	 * Size of uploadedPics right after the stage's pictures were loaded; a different current size
	 * means a server picture was removed.
	 */
	private int initialPicCount;
	private PhotoGridAdapter photoAdapter;
	/**
	 * Date shown or preset in the date picker; pickerMonth is zero-based as DatePicker expects, so
	 * text conversions add or subtract one.
	 */
	private int pickerYear;
	private int pickerMonth;
	private int pickerDay;
	private Button progressMiddleLeftButton;
	private Button progressMiddleButton;
	private Button progressRightButton;
	private Button decorationLeftButton;
	private Button decorationMiddleButton;
	private Button decorationRightButton;
	private Button saveButton;
	private EditText budgetEdit;
	private TextView buildNameView;
	private TextView houseTypeView;
	private TextView houseAreaView;
	private EditText remarkEdit;
	private EditText instructionEdit;
	private PopupWindow photoPopup;
	private View popupView;
	private ImageView popupCloseView;
	private LinearLayout pickFromGalleryLayout;
	private LinearLayout takePhotoLayout;
	private int pendingCaptureMode;
	/**
	 * File the camera app writes into; onActivityResult reads it back for request code 101.
	 */
	private File cameraFile;
	/**
	 * Baselines for the budget, remark and instruction fields, set from the loaded text and
	 * replaced by saveChanges with the values to submit.
	 */
	private String budget = "";
	private String estateDesc = "";
	private String instruction = "";
	/**
	 * Holds a single icon, so only the one cell right after the last picture becomes the add tile.
	 */
	private int[] addIcons = { R.drawable.site_add };
	/**
	 * Finish dates of stages 1 to 3 in display form, cached when restoreProgressDates shows them;
	 * the next stage uses the cached value as its start date when it has none.
	 */
	private String waterFinishDate = "";
	private String woodFinishDate = "";
	private String pairFinishDate = "";
	/**
	 * Current progress stage "1" to "4", matching the four progress buttons from left to right.
	 */
	private String stage = "1";
	/**
	 * Current decoration type: "3", "2" and "1" match the left, middle and right buttons.
	 */
	private String decorationType = "3";
	/**
	 * Server pictures of the current stage, capped at six by loadPicturesForStage; grid positions
	 * 0..size-1 show them.
	 */
	private List<UploadSitePicture> uploadedPics = new ArrayList<UploadSitePicture>();
	/**
	 * Upload result followed by uploadedPics, rebuilt by each successful upload task and turned
	 * into picUrls.
	 */
	private List<UploadSitePicture> mergedPics = new ArrayList<UploadSitePicture>();
	/**
	 * Pictures picked on the device that are not uploaded yet: Type 1 comes from the camera with a
	 * file uri, Type 2 comes from the gallery with a path. They follow uploadedPics in the grid.
	 */
	private List<PictureImageInfo> newPictures = new ArrayList<PictureImageInfo>();
	/**
	 * MSG_SHOW_DATE_PICKER is a handler message code; DIALOG_DATE_PICKER is the managed dialog id
	 * passed to showDialog.
	 */
	private static final int MSG_SHOW_DATE_PICKER = 0x00;
	private static final int DIALOG_DATE_PICKER = 1;
	/**
	 * Selects which view updateDateText writes: 0 is the start date, 1 is the end date.
	 */
	private int pickerTarget = 0;
	/**
	 * Cleared when a save starts from the save button and set back on every failure path, so a
	 * second tap cannot start another upload while one runs.
	 */
	private boolean canSave = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_site);
		// 工地列表中所点击item的Id号
		caseBuildId = getIntent().getStringExtra("ID");
		// Views must exist before listeners attach, and the load callback writes into them, so
		// this order is required.
		initViews();
		bindListeners();
		loadSiteInfo();
		Analytics.EventTracker.trackPage(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页");
	}

	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.ll_change_site_title);
		backView = (TextView) findViewById(R.id.tv_change_site_back);
		deleteView = (TextView) findViewById(R.id.tv_change_site_delete);
		photoGrid = (MyGridView) findViewById(R.id.gv_sitephoto);
		// A transparent selector keeps grid cells from showing a highlight when tapped.
		photoGrid.setSelector(new ColorDrawable(0));
		photoGrid.setOnItemClickListener(photoItemClickListener);
		progressLeftButton = (Button) findViewById(R.id.btn_progress_left);
		progressMiddleLeftButton = (Button) findViewById(R.id.btn_progress_middle_left);
		progressMiddleButton = (Button) findViewById(R.id.btn_progress_middle);
		progressRightButton = (Button) findViewById(R.id.btn_progress_right);
		budgetEdit = (EditText) findViewById(R.id.et_sitebudget);
		decorationLeftButton = (Button) findViewById(R.id.btn_decorationtype_left);
		decorationMiddleButton = (Button) findViewById(R.id.btn_decorationtype_middle);
		decorationRightButton = (Button) findViewById(R.id.btn_decorationtype_right);
		saveButton = (Button) findViewById(R.id.btn_savechange);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_daty);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_daty);
		startTimeView = (TextView) findViewById(R.id.tv_site_startTime);
		endTimeView = (TextView) findViewById(R.id.tv_site_endTime);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		buildNameView = (TextView) findViewById(R.id.tv_site_buildName);
		houseTypeView = (TextView) findViewById(R.id.tv_site_housettype);
		houseAreaView = (TextView) findViewById(R.id.tv_site_houseArea);
		remarkEdit = (EditText) findViewById(R.id.et_site_remark);
		instructionEdit = (EditText) findViewById(R.id.et_site_instruction);
		initPhotoPopup();
	}

	private void initPhotoPopup() {
		popupView = LayoutInflater.from(this).inflate(R.layout.change_sitephoto_select, null);
		// The popup fills the window so its own layout can dim and centre the two choices.
		photoPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		popupCloseView = (ImageView) popupView.findViewById(R.id.iv_site_select_close);
		pickFromGalleryLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_picture);
		takePhotoLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_photograph);
		popupCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}
		});
		pickFromGalleryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangeSiteActivity.this, ShowPhotoActivity.class);
				// Requests only as many pictures as free slots remain. Example: with four pictures
				// the add tile sits at position 4, so 6 - 4 = 2 may be picked.
				intent.putExtra("count", 6 - addPhotoPosition);
				intent.putExtra("type", 2);
				// Result code 102 makes onActivityResult add the returned paths as Type 2
				// pictures.
				startActivityForResult(intent, 102);
				photoPopup.dismiss();
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "图库");
			}
		});
		takePhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingCaptureMode = 1;
				// A null file means no image file could be created, and the user gets a toast
				// instead of the camera.
				cameraFile = ImageFileUtils.createImageFile();
				if (cameraFile == null) {
					ToastUtils2.toast(mContext, "sd卡不可用");
				} else {
					// Request code 101 makes onActivityResult add cameraFile as a Type 1 picture
					// when the camera returns RESULT_OK.
					startActivityForResult(CameraIntentUtils.getCameraIntent(cameraFile), 101);
					photoPopup.dismiss();
					Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "拍照");
				}
			}
		});
	}

	/**
	 * clickListener dispatches by view id for all plain controls; the four progress buttons share
	 * progressClickListener because switching stage may need a prompt.
	 */
	private void bindListeners() {
		saveButton.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
		decorationLeftButton.setOnClickListener(clickListener);
		decorationMiddleButton.setOnClickListener(clickListener);
		decorationRightButton.setOnClickListener(clickListener);
		loadingContainer.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
		budgetEdit.setOnClickListener(clickListener);
		// Keeps the budget field at no more than four characters.
		budgetEdit.addTextChangedListener(budgetWatcher);
		remarkEdit.setOnClickListener(clickListener);
		instructionEdit.setOnClickListener(clickListener);
		progressLeftButton.setOnClickListener(progressClickListener);
		progressMiddleLeftButton.setOnClickListener(progressClickListener);
		progressMiddleButton.setOnClickListener(progressClickListener);
		progressRightButton.setOnClickListener(progressClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the picture popup. Otherwise it runs the same unchanged-or-ask check
		// as the on-screen back text.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (photoPopup.isShowing())) {
			photoPopup.dismiss();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Each field is compared with the baseline recorded by the load or the last failed
				// save; only when all match does the screen close without asking.
				if (initialPicCount == uploadedPics.size() && newPictures.size() <= 0 && stage.equals(siteInfo.stage)
						&& startTimeView.getText().toString().equals(startDate)
						&& endTimeView.getText().toString().equals(endDate) && budgetEdit.getText().toString().equals(budget)
						&& remarkEdit.getText().toString().equals(estateDesc)
						&& instructionEdit.getText().toString().equals(instruction) && decorationType.equals(siteInfo.decorationtype)) {
					finish();
				} else {
					new AlertDialog.Builder(this).setMessage("是否保存本次操作").setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveChanges();
						}
					}).show();
				}
			} catch (Exception e) {
				finish();
			}
		}
		// Returns false on every key.
		return false;
	}

	/**
	 * A fresh adapter forces the grid to redraw, which also recomputes addPhotoPosition. The stage
	 * switch calls this method directly for that effect.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		photoAdapter = new PhotoGridAdapter();
		photoGrid.setAdapter(photoAdapter);
	}

	/**
	 * Switching stage drops all picture edits of the current stage. When pictures were added or
	 * removed, the user is asked first.
	 */
	private View.OnClickListener progressClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only picture changes trigger the prompt; edited dates, budget or remarks are
			// replaced by the new stage's dates without asking.
			if (hasPictureChanges()) {
				// Only the negative button performs the switch. The positive button has no
				// listener, so it just closes the dialog and leaves stage and pictures as they
				// were.
				new AlertDialog.Builder(ChangeSiteActivity.this).setMessage("是否保存本次操作").setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (v.getId()) {
						// Both lists are cleared before loading because loadPicturesForStage
						// appends to uploadedPics and stops at six. Dates are restored after the
						// buttons so the new stage's times land in the date views.
						case R.id.btn_progress_left:
							stage = "1";
							updateProgressButtons(stage);
							uploadedPics.clear();
							newPictures.clear();
							loadPicturesForStage(stage);
							onResume();
							restoreProgressDates(stage);
							Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");
							break;
						case R.id.btn_progress_middle_left:
							stage = "2";
							updateProgressButtons(stage);
							uploadedPics.clear();
							newPictures.clear();
							loadPicturesForStage(stage);
							onResume();
							restoreProgressDates(stage);
							Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");
							break;
						case R.id.btn_progress_middle:
							stage = "3";
							updateProgressButtons(stage);
							uploadedPics.clear();
							newPictures.clear();
							loadPicturesForStage(stage);
							onResume();
							restoreProgressDates(stage);
							Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");
							break;
						case R.id.btn_progress_right:
							stage = "4";
							updateProgressButtons(stage);
							uploadedPics.clear();
							newPictures.clear();
							loadPicturesForStage(stage);
							onResume();
							restoreProgressDates(stage);
							Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");
							break;
						}
					}
				}).setPositiveButton("是", null).show();

			} else {

				// Same stage switch as in the dialog branch, run at once because no picture was
				// added or removed.
				switch (v.getId()) {
				case R.id.btn_progress_left:
					stage = "1";
					updateProgressButtons(stage);
					uploadedPics.clear();
					newPictures.clear();
					loadPicturesForStage(stage);
					onResume();
					restoreProgressDates(stage);
					Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");

					break;
				case R.id.btn_progress_middle_left:
					stage = "2";
					updateProgressButtons(stage);
					uploadedPics.clear();
					newPictures.clear();
					loadPicturesForStage(stage);
					onResume();
					restoreProgressDates(stage);
					Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");

					break;
				case R.id.btn_progress_middle:
					stage = "3";
					updateProgressButtons(stage);
					uploadedPics.clear();
					newPictures.clear();
					loadPicturesForStage(stage);
					onResume();
					restoreProgressDates(stage);
					Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");

					break;
				case R.id.btn_progress_right:
					stage = "4";
					updateProgressButtons(stage);
					uploadedPics.clear();
					newPictures.clear();
					loadPicturesForStage(stage);
					onResume();
					restoreProgressDates(stage);
					Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择工地进度");

					break;
				}
			}

		}
	};

	/**
	 * Works only on counts. Example: three server pictures loaded, one removed, so 3 != 2 and this
	 * is true; adding any device picture makes newPictures non-empty.
	 */
	private boolean hasPictureChanges() {
		return initialPicCount != uploadedPics.size() || newPictures.size() > 0;
	}

	/**
	 * Handles the date rows, the loading layer, back, delete, the budget field, the decoration
	 * type buttons and save.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_start_daty:
				// When the start date view already shows a date, the picker opens on it. The month
				// is made zero-based for the picker; otherwise the picker keeps its last values.
				pickerTarget = 0;
				if (!startTimeView.getText().equals("")) {
					pickerYear = Integer.parseInt(extractDatePart(startTimeView.getText().toString(), 1));
					pickerMonth = Integer.parseInt(extractDatePart(startTimeView.getText().toString(), 2)) - 1;
					pickerDay = Integer.parseInt(extractDatePart(startTimeView.getText().toString(), 3));
				}
				// Showing the dialog goes through the handler, so it opens after this click
				// callback returns.
				Message msg = new Message();
				msg.what = MSG_SHOW_DATE_PICKER;
				handler.sendMessage(msg);
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择开放时间");

				break;
			case R.id.ll_end_daty:
				pickerTarget = 1;
				if (!endTimeView.getText().equals("")) {
					pickerYear = Integer.parseInt(extractDatePart(endTimeView.getText().toString(), 1));
					pickerMonth = Integer.parseInt(extractDatePart(endTimeView.getText().toString(), 2)) - 1;
					pickerDay = Integer.parseInt(extractDatePart(endTimeView.getText().toString(), 3));
				}

				Message endMsg = new Message();
				endMsg.what = MSG_SHOW_DATE_PICKER;
				handler.sendMessage(endMsg);
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "选择开放时间");
				break;
			// A tap anywhere on the loading layer reloads the site, which is how the error layer
			// offers a retry.
			case R.id.pageloadingContainer:
				reloadData();
				showLoading();
				break;
			case R.id.tv_change_site_back:
				try {
					// Same check as in onKeyDown: identical values close the screen; any
					// difference asks whether to save.
					if (initialPicCount == uploadedPics.size() && newPictures.size() <= 0 && stage.equals(siteInfo.stage)
							&& startTimeView.getText().toString().equals(startDate)
							&& endTimeView.getText().toString().equals(endDate)
							&& budgetEdit.getText().toString().equals(budget) && remarkEdit.getText().toString().equals(estateDesc)
							&& instructionEdit.getText().toString().equals(instruction)
							&& decorationType.equals(siteInfo.decorationtype)) {
						finish();
					} else {
						new AlertDialog.Builder(ChangeSiteActivity.this).setMessage("是否保存本次操作").setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveChanges();
							}
						}).show();
					}
				} catch (Exception e) {
					finish();
				}
				break;
			case R.id.tv_change_site_delete:
				showDeleteDialog();
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "删除工地");
				break;
			case R.id.et_sitebudget:
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "输入装修预算");
				break;
			case R.id.btn_decorationtype_left:
				// Type codes run right to left: left "3", middle "2", right "1";
				// updateDecorationButtons highlights the matching button.
				decorationType = "3";
				updateDecorationButtons(decorationType);
				break;
			case R.id.btn_decorationtype_middle:
				decorationType = "2";
				updateDecorationButtons(decorationType);

				break;
			case R.id.btn_decorationtype_right:
				decorationType = "1";
				updateDecorationButtons(decorationType);
				break;
			case R.id.btn_savechange:
				// canSave is cleared here before saving, and saveChanges or the later steps set it
				// back when the save does not finish the screen.
				if (canSave) {
					canSave = false;
					saveChanges();
					Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "保存");
				}
				break;
			}
		}
	};
	/**
	 * Created on the main thread, so messages run there; its only job is to open the managed date
	 * picker dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_DATE_PICKER:
				showDialog(DIALOG_DATE_PICKER);
				break;
			}
		}
	};

	/**
	 * The site is deleted only after the user confirms; the negative button just closes the
	 * dialog.
	 */
	private void showDeleteDialog() {
		new AlertDialog.Builder(this).setMessage("您确定要删除该工地吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSite();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * The managed dialog is created once with the picker values current at the first showDialog
	 * call; later shows reuse it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE_PICKER:
			dialog = new DatePickerDialog(this, dateSetListener, pickerYear, pickerMonth, pickerDay);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every show of the reused dialog and pushes the current picker values, so it
	 * opens on the date chosen for this tap.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_DATE_PICKER:
			DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;
			datePickerDialog.updateDate(pickerYear, pickerMonth, pickerDay);
			break;
		}
	}

	/**
	 * Stores the picked date, then writes it into the start or end view chosen earlier through
	 * pickerTarget.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			pickerYear = year;
			pickerMonth = monthOfYear;
			pickerDay = dayOfMonth;
			updateDateText();
		}
	};

	/**
	 * Formats the picker values as year-month-day with two-digit month and day. Example:
	 * pickerMonth 2 and pickerDay 5 give "-03-05" after the year.
	 */
	private void updateDateText() {
		if (pickerTarget == 0) {
			startTimeView.setText(new StringBuilder().append(pickerYear).append("-").append(pickerMonth + 1 < 10 ? "0" + (pickerMonth + 1) : (pickerMonth + 1))
					.append("-").append(pickerDay < 10 ? "0" + pickerDay : pickerDay));
		} else {
			endTimeView.setText(new StringBuilder().append(pickerYear).append("-").append(pickerMonth + 1 < 10 ? "0" + (pickerMonth + 1) : (pickerMonth + 1))
					.append("-").append(pickerDay < 10 ? "0" + pickerDay : pickerDay));
		}
	}

	/**
	 * Fetches the site record with the logged-in user's id. On success it fills the views, sets
	 * the stage, dates and decoration type, records the baselines and loads the stage's pictures;
	 * on failure it shows the error layer.
	 */
	private void loadSiteInfo() {
		final UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GongDiInfo");
		map.put("soufunid", user.soufunid);
		map.put("casebuildid", caseBuildId);
		mHttpApi.sendRequest(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showLoadError();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			// Called from onSuccess with the raw response; a null response is handled like a
			// network failure.
			public void handleResult(String result) {
				super.onSuccess(result);
				String res;
				if (result != null) {
					res = result;
				} else {
					showLoadError();
					return;
				}
				try {
					// If parsing fails, the load error layer is shown and the field reads below
					// are skipped.
					siteInfo = JsonParser2.parseList(res, "info", SiteInfo.class).get(0);
				} catch (Exception e) {
					e.printStackTrace();
					showLoadError();
					return;
				}

				// A field is written only when the response has a value, so empty fields keep
				// their layout defaults.
				if (!StringUtils.isNullOrEmpty(siteInfo.realestate)) {
					buildNameView.setText(siteInfo.realestate);
				}
				if (!StringUtils.isNullOrEmpty(siteInfo.caseroomname)) {
					houseTypeView.setText(siteInfo.caseroomname);
				}
				if (!StringUtils.isNullOrEmpty(siteInfo.area)) {
					houseAreaView.setText(siteInfo.area);
				}
				// The stage is applied before the dates because restoreProgressDates reads the
				// stage's own start and finish times.
				if (!StringUtils.isNullOrEmpty(siteInfo.stage)) {
					stage = siteInfo.stage;
					updateProgressButtons(siteInfo.stage);
					restoreProgressDates(siteInfo.stage);

				}

				if (!StringUtils.isNullOrEmpty(siteInfo.decorationtype)) {
					decorationType = siteInfo.decorationtype;
					updateDecorationButtons(siteInfo.decorationtype);
				}
				// Each baseline is read back from the EditText so the back check compares like
				// with like.
				if (!StringUtils.isNullOrEmpty(siteInfo.price)) {
					budgetEdit.setText(siteInfo.price);
					budget = budgetEdit.getText().toString();
				}
				if (!StringUtils.isNullOrEmpty(siteInfo.estatedesc)) {
					remarkEdit.setText(siteInfo.estatedesc);
					estateDesc = remarkEdit.getText().toString();
				}

				if (!StringUtils.isNullOrEmpty(siteInfo.description)) {
					instructionEdit.setText(siteInfo.description);
					instruction = instructionEdit.getText().toString();
				}

				// Pictures are parsed in their own try, so a bad picture list still hides the
				// loading layer with the record shown.
				try {
					sitePicList = JsonParser2.parseList(res, "piclist", SitePiclist.class);
					loadPicturesForStage(siteInfo.stage);
				} catch (Exception e) {
					e.printStackTrace();
				}

				hideLoading();
			}
		}, true);
	}

	/**
	 * Copies up to six pictures of the given stage from sitePicList into uploadedPics and records
	 * that count as initialPicCount. Does nothing until the load has filled sitePicList.
	 */
	private void loadPicturesForStage(String stage) {
		if (sitePicList != null) {
			// The adapter is set before the list fills, which works because the grid reads
			// uploadedPics when it lays out.
			photoAdapter = new PhotoGridAdapter();
			photoGrid.setAdapter(photoAdapter);
			for (SitePiclist pic : sitePicList) {
				if (pic.stage.equals(stage)) {
					// Pictures past the sixth of a stage are skipped, matching the grid's six
					// picture cells.
					if (uploadedPics.size() >= 6) {
						break;
					} else {
						UploadSitePicture upPic = new UploadSitePicture();
						upPic.picid = pic.casepictureid;
						upPic.picurl = pic.picurl;
						uploadedPics.add(upPic);
					}
				}
			}
			initialPicCount = uploadedPics.size();
		}
	}

	/**
	 * Shows the start and finish dates of the given stage from siteInfo, then records them as
	 * startDate and endDate baselines. Afterwards the picker fields hold the finish date or today.
	 */
	private void restoreProgressDates(String progress) {
		// Today's date is the picker default for any date that is unset.
		Calendar calendar = Calendar.getInstance();
		if ("1".equals(progress)) {
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.waterstarttime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.waterstarttime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.waterstarttime, 3));
			pickerTarget = 0;
			// Year 1900 marks an unset date: the view is blanked and the picker defaults to today.
			if (pickerYear == 1900) {
				startTimeView.setText("");
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				// pickerTarget was set just before, so updateDateText writes the start view here;
				// the finish block sets it to 1 before writing the end view.
				updateDateText();
			}
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.waterfinishtime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.waterfinishtime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.waterfinishtime, 3));
			pickerTarget = 1;
			if (pickerYear == 1900) {
				endTimeView.setText("");
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				updateDateText();
				// Cached for stage 2, whose start falls back to this date when the server has
				// none.
				waterFinishDate = endTimeView.getText().toString();
			}
		}
		if ("2".equals(progress)) {
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.woodstarttime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.woodstarttime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.woodstarttime, 3));
			pickerTarget = 0;
			if (pickerYear == 1900) {
				// With no start date of its own, stage 2 starts on stage 1's cached finish date.
				// That date is known only if stage 1 was shown earlier in this screen; otherwise
				// the view is blanked.
				if (waterFinishDate.equals("")) {
					startTimeView.setText("");
					pickerYear = calendar.get(Calendar.YEAR);
					pickerMonth = calendar.get(Calendar.MONTH);
					pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					pickerYear = Integer.parseInt(extractDatePart(waterFinishDate, 1));
					pickerMonth = Integer.parseInt(extractDatePart(waterFinishDate, 2)) - 1;
					pickerDay = Integer.parseInt(extractDatePart(waterFinishDate, 3));
					updateDateText();
				}
			} else {
				updateDateText();
			}
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.woodfinishtime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.woodfinishtime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.woodfinishtime, 3));
			pickerTarget = 1;
			if (pickerYear == 1900) {
				endTimeView.setText("");
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				updateDateText();
				woodFinishDate = endTimeView.getText().toString();
			}
		}

		if ("3".equals(progress)) {
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.pairtstarttime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.pairtstarttime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.pairtstarttime, 3));
			pickerTarget = 0;
			if (pickerYear == 1900) {
				// Same fallback as stage 2, using stage 2's cached finish date.
				if (woodFinishDate.equals("")) {
					startTimeView.setText("");
					pickerYear = calendar.get(Calendar.YEAR);
					pickerMonth = calendar.get(Calendar.MONTH);
					pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					pickerYear = Integer.parseInt(extractDatePart(woodFinishDate, 1));
					pickerMonth = Integer.parseInt(extractDatePart(woodFinishDate, 2)) - 1;
					pickerDay = Integer.parseInt(extractDatePart(woodFinishDate, 3));
					updateDateText();
				}
			} else {
				updateDateText();
			}
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.pairtfinishtime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.pairtfinishtime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.pairtfinishtime, 3));
			pickerTarget = 1;
			if (pickerYear == 1900) {
				endTimeView.setText("");
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				updateDateText();
				pairFinishDate = endTimeView.getText().toString();
			}
		}
		if ("4".equals(progress)) {
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.installstarttime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.installstarttime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.installstarttime, 3));
			pickerTarget = 0;
			if (pickerYear == 1900) {
				// Same fallback, using stage 3's cached finish date; stage 4's own finish date is
				// not cached because no later stage reads it.
				if (pairFinishDate.equals("")) {
					startTimeView.setText("");
					pickerYear = calendar.get(Calendar.YEAR);
					pickerMonth = calendar.get(Calendar.MONTH);
					pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					pickerYear = Integer.parseInt(extractDatePart(pairFinishDate, 1));
					pickerMonth = Integer.parseInt(extractDatePart(pairFinishDate, 2)) - 1;
					pickerDay = Integer.parseInt(extractDatePart(pairFinishDate, 3));
					updateDateText();
				}
			} else {
				updateDateText();
			}
			pickerYear = Integer.parseInt(extractDatePart(siteInfo.installfinishtime, 1));
			pickerMonth = Integer.parseInt(extractDatePart(siteInfo.installfinishtime, 2)) - 1;
			pickerDay = Integer.parseInt(extractDatePart(siteInfo.installfinishtime, 3));
			pickerTarget = 1;
			if (pickerYear == 1900) {
				endTimeView.setText("");
				pickerYear = calendar.get(Calendar.YEAR);
				pickerMonth = calendar.get(Calendar.MONTH);
				pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				updateDateText();
			}
		}
		// Baselines come from the views, so they equal what is shown, including empty text for
		// unset dates.
		startDate = (String) startTimeView.getText();
		endDate = (String) endTimeView.getText();
	}

	/**
	 * Returns the year, month or day (type 1, 2 or 3) as a string, taken by fixed offsets from the
	 * StringUtils.formatDate output: characters 0-3, 5-6 and 8-9. Returns null for a null date or
	 * any other type.
	 */
	private String extractDatePart(String date, int type) {
		String s1 = null;
		if (date != null) {
			String star = StringUtils.formatDate(date);
			switch (type) {
			case 1:
				s1 = star.substring(0, 4);
				break;
			case 2:
				s1 = star.substring(5, 7);
				break;
			case 3:
				s1 = star.substring(8, 10);
				break;
			}
		}
		return s1;
	}

	/**
	 * Resets all text to black, then gives the chosen stage's button the blue background and white
	 * text and the others white backgrounds. An unknown value leaves every button with black text
	 * and its old background.
	 */
	private void updateProgressButtons(String progress) {
		progressLeftButton.setTextColor(Color.BLACK);
		progressMiddleLeftButton.setTextColor(Color.BLACK);
		progressMiddleButton.setTextColor(Color.BLACK);
		progressRightButton.setTextColor(Color.BLACK);
		if ("1".equals(progress)) {
			progressLeftButton.setBackgroundResource(R.drawable.site_progress_left_blue);
			progressLeftButton.setTextColor(Color.WHITE);
			progressMiddleLeftButton.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			progressMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_white);
			progressRightButton.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(progress)) {
			progressLeftButton.setBackgroundResource(R.drawable.site_progress_left_white);
			progressMiddleLeftButton.setBackgroundResource(R.drawable.site_progress_middle_blue);
			progressMiddleLeftButton.setTextColor(Color.WHITE);
			progressMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_white);
			progressRightButton.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("3".equals(progress)) {
			progressLeftButton.setBackgroundResource(R.drawable.site_progress_left_white);
			progressMiddleLeftButton.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			progressMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_blue);
			progressMiddleButton.setTextColor(Color.WHITE);
			progressRightButton.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("4".equals(progress)) {
			progressLeftButton.setBackgroundResource(R.drawable.site_progress_left_white);
			progressMiddleLeftButton.setBackgroundResource(R.drawable.site_progress_middle_left_white);
			progressMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_white);
			progressRightButton.setBackgroundResource(R.drawable.site_progress_right_blue);
			progressRightButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Same highlighting as updateProgressButtons for the three decoration type buttons, using the
	 * right-to-left code order.
	 */
	private void updateDecorationButtons(String type) {
		decorationLeftButton.setTextColor(Color.BLACK);
		decorationMiddleButton.setTextColor(Color.BLACK);
		decorationRightButton.setTextColor(Color.BLACK);
		if ("3".equals(type)) {
			decorationLeftButton.setBackgroundResource(R.drawable.site_progress_left_blue);
			decorationLeftButton.setTextColor(Color.WHITE);
			decorationMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_white);
			decorationRightButton.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("2".equals(type)) {
			decorationLeftButton.setBackgroundResource(R.drawable.site_progress_left_white);
			decorationMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_blue);
			decorationMiddleButton.setTextColor(Color.WHITE);
			decorationRightButton.setBackgroundResource(R.drawable.site_progress_right_white);
		}
		if ("1".equals(type)) {
			decorationLeftButton.setBackgroundResource(R.drawable.site_progress_left_white);
			decorationMiddleButton.setBackgroundResource(R.drawable.site_progress_middle_white);
			decorationRightButton.setBackgroundResource(R.drawable.site_progress_right_blue);
			decorationRightButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Posts the edit with the values saveChanges stored. A result of "0" counts as failure and
	 * keeps the screen open for another try; any other result closes it. The server message is
	 * toasted in both cases.
	 */
	private void submitChanges() {
		final Dialog loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		final UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "EditCaseBuild");
		map.put("soufunid", user.soufunid);
		map.put("buildid", caseBuildId);
		map.put("nickname", user.realname);
		// Source is sent as "-1", the same value used by deleteSite.
		map.put("Source", "-1");
		map.put("starttime", startDate);
		map.put("endtime", endDate);
		map.put("stage", stage);
		map.put("price", budget);
		map.put("decorationtype", decorationType);
		// picUrls holds every picture the site keeps after the edit: newly uploaded ones with id
		// "0" and kept server ones with their ids.
		map.put("picurls", picUrls);
		map.put("estatedesc", estateDesc);
		map.put("description", instruction);
		mHttpApi.post(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network failure closes the progress dialog and allows another save.
				loadingDialog.dismiss();
				ToastUtils2.toast(ChangeSiteActivity.this, "网络连接超时，请稍后重试");
				canSave = true;
			}

			public void handleResult(String result) {
				super.onSuccess(result);
				loadingDialog.dismiss();
				String res;
				if (result != null) {
					res = result;
				} else {
					ToastUtils2.toast(ChangeSiteActivity.this, "网络连接超时，请稍后重试");
					canSave = true;
					return;
				}
				try {
					ResultMessage resultMessage = JsonParser2.parse(res, ResultMessage.class);
					// Only "0" is treated as failure, so an unexpected result code also finishes
					// the screen.
					if ("0".equals(resultMessage.result)) {
						canSave = true;
					} else {
						finish();
					}
					ToastUtils2.toast(ChangeSiteActivity.this, resultMessage.message);
				} catch (Exception e) {
					e.printStackTrace();
					canSave = true;
					ToastUtils2.toast(ChangeSiteActivity.this, "提交失败，请稍后重试");
				}
			}
		}, true);
	}

	/**
	 * The current field values are copied into the fields that the change check and submitChanges
	 * read. When validation fails, the earlier values are put back.
	 */
	private void saveChanges() {
		// The previous baselines are kept so a failed validation can restore them and the back
		// check still sees the edits as unsaved.
		String oldStartDate = startDate;
		String oldEndDate = endDate;
		String oldBudget = budget;
		String oldEstateDesc = estateDesc;
		String oldInstruction = instruction;
		startDate = (String) startTimeView.getText();
		endDate = (String) endTimeView.getText();
		budget = budgetEdit.getText().toString();
		estateDesc = remarkEdit.getText().toString();
		instruction = instructionEdit.getText().toString();
		// At least one picture, server or device, must remain.
		if (uploadedPics.size() == 0 && newPictures.size() == 0) {
			ToastUtils2.toast(this, "至少上传一张图片");
			canSave = true;
		} else if (StringUtils.isNullOrEmpty(startDate) || StringUtils.isNullOrEmpty(endDate)) {
			ToastUtils2.toast(this, "请输入开放时间");
			canSave = true;
		} else if (Integer.parseInt(extractDatePart(endDate, 1)) < Integer.parseInt(extractDatePart(startDate, 1))) {
			ToastUtils2.toast(this, "结束日期需大于开始日期");
			canSave = true;
		} else if (Integer.parseInt(extractDatePart(endDate, 1)) == Integer.parseInt(extractDatePart(startDate, 1))
				&& (Integer.parseInt(extractDatePart(endDate, 2)) < Integer.parseInt(extractDatePart(startDate, 2)))) {
			ToastUtils2.toast(this, "结束日期需大于开始日期");
			canSave = true;
		} else if (Integer.parseInt(extractDatePart(endDate, 1)) == Integer.parseInt(extractDatePart(startDate, 1))
				&& (Integer.parseInt(extractDatePart(endDate, 2)) == Integer.parseInt(extractDatePart(startDate, 2)))
				&& (Integer.parseInt(extractDatePart(endDate, 3)) <= Integer.parseInt(extractDatePart(startDate, 3)))) {
			ToastUtils2.toast(this, "结束日期需大于开始日期");
			canSave = true;
		} else if (StringUtils.isNullOrEmpty(estateDesc)) {
			ToastUtils2.toast(this, "请先填写楼盘备注！");
			canSave = true;
		} else if (StringUtils.isNullOrEmpty(budget)) {
			ToastUtils2.toast(this, "请先填写装修预算！");
			canSave = true;
		} else {
			// A type or stage of "0" is replaced by the first button's value before submitting.
			if (decorationType.equals("0")) {
				decorationType = "3";
			}
			if (stage.equals("0")) {
				stage = "1";
			}
			// Validation passed, so the new values stay as baselines and the upload task carries
			// the save on; submitChanges runs from its onPostExecute.
			new PictureUploadTask().execute();
			return;
		}
		// Reached only after a failed validation.
		startDate = oldStartDate;
		endDate = oldEndDate;
		budget = oldBudget;
		estateDesc = oldEstateDesc;
		instruction = oldInstruction;
	}

	/**
	 * Uploads the device pictures off the main thread, then merges and submits on the main thread.
	 */
	class PictureUploadTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {
		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			List<UploadSitePicture> list = uploadNewPictures(params);
			return list;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			// onPostExecute runs on the main thread, so the merge, the toasts and the request
			// start there.
			handleUploadResult(result);
		}

		/**
		 * Uploads each device picture in order and keeps only those that came back with a URL; new
		 * pictures get id "0".
		 */
		protected List<UploadSitePicture> uploadNewPictures(Void... params) {
			List<UploadSitePicture> uploaded = new ArrayList<UploadSitePicture>();
			// newPictures is read from the worker thread while the task runs.
			for (int i = 0; i < newPictures.size(); i++) {
				UploadSitePicture usp = new UploadSitePicture();
				String imagePath = newPictures.get(i).ImagePath;
				LogUtils.log("message", "原图片地址" + imagePath);
				String imgUrl = resolveImageUrl(ChangeSiteActivity.this, newPictures.get(i));
				LogUtils.log("message", "图片地址" + imgUrl);
				if (!StringUtils.isNullOrEmpty(imgUrl)) {
					usp.picid = "0";
					usp.picurl = imgUrl;
					uploaded.add(usp);
				}
			}
			// Null means there were pictures to upload and none succeeded. Example: 3 picked and 0
			// uploaded gives null; 3 picked and 2 uploaded gives a list of 2; nothing picked gives
			// an empty list.
			return newPictures.size() > 0 && uploaded.isEmpty() ? null : uploaded;
		}

		/**
		 * Turns a picked picture into a content or file uri, has ImageFileUtils save it to a local
		 * path and uploads that file, returning the URL from ImageUploader.upload.
		 */
		private String resolveImageUrl(Context context, PictureImageInfo pic) {
			Uri mImageUri = null;
			// Gallery picks carry only a file path, so the MediaStore row with the same DATA path
			// is searched to build a content uri from its _ID; with no match the uri stays null.
			if (pic.Type == 2) {
				Uri mUri = Uri.parse("content://media/external/images/media");
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					if (pic.ImagePath.equals(data)) {
						int ringtoneID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
						break;
					}
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				// Camera pictures already hold the file uri of cameraFile.
				mImageUri = pic.uri;
			}
			Intent intent = new Intent();
			intent.setData(mImageUri);
			ImageFileUtils.createImageFile();
			String imagePath = ImageFileUtils.saveImageFromIntent(context, intent);
			return ImageUploader.upload(imagePath);
		}

		/**
		 * Merges the result with the kept server pictures, builds picUrls and submits. A null
		 * result stops the save with a toast and allows another try.
		 */
		protected void handleUploadResult(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			// Newly uploaded pictures are placed first in mergedPics, and existing pictures are
			// appended after them in the submitted list.
			if (result != null) {
				mergedPics.clear();
				mergedPics.addAll(result);
				mergedPics.addAll(uploadedPics);
				// Warns about a partial upload with the number that succeeded. Example: 3 picked
				// and 2 uploaded gives a toast saying 2 were uploaded, then submits with those 2.
				if (result.size() > 0 && result.size() < newPictures.size()) {
					ToastUtils2.toast(ChangeSiteActivity.this, "上传图片时网络出现问题，上传了" + result.size() + "张图片！");
				}
				if (mergedPics.size() > 0) {
					// Each picture adds id|url|, then the last comma is cut. Example: one new
					// picture with URL a and a kept picture with id 12 and URL b give
					// "0|a|,12|b|".
					picUrls = "";
					for (UploadSitePicture usp : mergedPics) {
						picUrls = picUrls + usp.picid + "|" + usp.picurl + "|,";
					}
					picUrls = picUrls.substring(0, picUrls.length() - 1);
				}
				submitChanges();
			} else {
				ToastUtils2.toast(ChangeSiteActivity.this, "网络有问题，请重新上传！");
				canSave = true;
			}
		}
	}

	/**
	 * Asks the server to delete the site for the logged-in user. Once a response arrives the
	 * server message is shown and the screen closes whatever the result; a network failure only
	 * shows a toast.
	 */
	private void deleteSite() {
		final Dialog loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在删除...");
		final UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "DelCaseBuild");
		map.put("soufunid", user.soufunid);
		map.put("buildid", caseBuildId);
		map.put("nickname", user.realname);
		LogUtils.log("ID", user.realname + "shanchu");
		map.put("Source", "-1");
		mHttpApi.sendRequest(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadingDialog.dismiss();
				ToastUtils2.toast(ChangeSiteActivity.this, "网络连接超时，请稍后重试");
			}

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is shown when the request starts and closed in both outcome
				// callbacks.
				loadingDialog.show();
			}

			public void handleResult(String result) {
				super.onSuccess(result);
				loadingDialog.dismiss();
				String res;
				ResultMessage message = new ResultMessage();
				if (result != null) {
					res = result;
				} else {
					ToastUtils2.toast(ChangeSiteActivity.this, "网络连接超时，请稍后重试");
					return;
				}
				try {
					// If parsing fails, the empty ResultMessage made above supplies the toast
					// text.
					message = JsonParser2.parse(res, ResultMessage.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils2.showToast(ChangeSiteActivity.this, message.message, Toast.LENGTH_SHORT);
				finish();
			}
		}, true);
	}

	/**
	 * A tap on a picture cell removes that picture at once; a tap on the add tile opens the source
	 * popup; at six pictures the add tile at position 6 only warns about the limit.
	 */
	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (addPhotoPosition == 6 && position == 6) {
				ToastUtils2.showToast(ChangeSiteActivity.this, "最多添加6张图片", Toast.LENGTH_SHORT);
			}
			// 点击的是添加图片项
			else if (position == addPhotoPosition) {
				photoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-修改工地页", "点击", "添加图片");
			} else if (position < 6) {
				if (uploadedPics != null && uploadedPics.size() > 0) {
					if (position < uploadedPics.size()) {
						uploadedPics.remove(position);
						// A new adapter redraws the grid, which moves addPhotoPosition down to the
						// new first free cell.
						photoAdapter = new PhotoGridAdapter();
						photoGrid.setAdapter(photoAdapter);
					} else if (newPictures != null && position - uploadedPics.size() < newPictures.size()) {
						newPictures.remove(position - uploadedPics.size());
						photoAdapter = new PhotoGridAdapter();
						photoGrid.setAdapter(photoAdapter);
					}
				} else if (newPictures != null && position < newPictures.size()) {
					newPictures.remove(position);
					photoAdapter = new PhotoGridAdapter();
					photoGrid.setAdapter(photoAdapter);
				}
			}
		}

	};

	/**
	 * Draws a fixed grid of server pictures, then device pictures, then one add tile; cells after
	 * the add tile stay as the plain background.
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always 7 cells: six picture slots plus room for the add tile after the sixth
			// picture.
			return 7;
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
			PhotoViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeSiteActivity.this).inflate(R.layout.sitephoto_gridview_item, null);
				holder = new PhotoViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}
			// Recycled cells may hold an earlier picture, so each cell is reset to the background
			// with no delete mark before it is filled.
			holder.deleteButton.setVisibility(View.GONE);
			holder.photoView.setImageResource(R.drawable.site_photobackground);
			if (uploadedPics != null) {
				if (position < uploadedPics.size()) {
					ImageLoader2.getInstance().displayImage(mContext, uploadedPics.get(position).picurl, holder.photoView);
					holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else if (newPictures != null) {
					if (position - uploadedPics.size() < newPictures.size()) {
						PictureImageInfo info = newPictures.get(position - uploadedPics.size());
						if (info != null) {
							// Camera pictures are shown from their file uri; gallery pictures are
							// loaded from their path and scaled to 100 by 100 for the thumbnail.
							if (info.Type == 1) {
								holder.photoView.setImageURI(info.uri);
								holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
								holder.deleteButton.setVisibility(View.VISIBLE);
							}
							if (info.Type == 2) {
								holder.photoView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(info.ImagePath), 100, 100));
								holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
								holder.deleteButton.setVisibility(View.VISIBLE);
							}
						}
					} else if (position - (uploadedPics.size() + newPictures.size()) < addIcons.length) {
						holder.photoView.setImageResource(addIcons[0]);
						holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
						addPhotoPosition = position;
					}
				} else if (position - uploadedPics.size() < addIcons.length) {
					holder.photoView.setImageResource(addIcons[0]);
					holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
					addPhotoPosition = position;
				}
			} else if (newPictures != null) {
				if (position < newPictures.size()) {
					PictureImageInfo info = newPictures.get(position);
					if (info != null && info.Type == 1) {
						holder.photoView.setImageURI(info.uri);
						holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
						holder.deleteButton.setVisibility(View.VISIBLE);
					}
					if (info.Type == 2) {
						holder.photoView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(info.ImagePath), 100, 100));
						holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
						holder.deleteButton.setVisibility(View.VISIBLE);
					}
				} else if (position - newPictures.size() < addIcons.length) {
					holder.photoView.setImageResource(addIcons[0]);
					holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
					addPhotoPosition = position;
				}
			} else {
				if (position < addIcons.length) {
					holder.photoView.setImageResource(addIcons[0]);
					holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
					addPhotoPosition = position;
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the two image views of a grid cell in the cell's tag so getView skips the lookups on
	 * reuse.
	 */
	private class PhotoViewHolder {
		ImageView photoView;
		ImageView deleteButton;
		public PhotoViewHolder(View convertView) {
			photoView = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
			deleteButton = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
		}
	}

	/**
	 * Keeps the budget at four characters at most by removing the character just typed when the
	 * text grows past that.
	 */
	private TextWatcher budgetWatcher = new TextWatcher() {
		private CharSequence previousText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reaching five characters shows a toast about the four-digit limit; afterTextChanged
			// removes the extra character.
			if (s.length() == 5) {
				ToastUtils2.toast(ChangeSiteActivity.this, "最多输入4位数");

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (previousText.length() > 4) {
				selectionStart = budgetEdit.getSelectionStart();
				LogUtils.log("ID", "" + selectionStart);
				selectionEnd = budgetEdit.getSelectionEnd();
				// Deletes the character before the cursor and puts the cursor back one place.
				// Example: typing a fifth digit at the end gives cursor 5, so characters 4..5 are
				// removed and the cursor goes to 4.
				s.delete(selectionStart - 1, selectionEnd);
				budgetEdit.setText(s);
				budgetEdit.setSelection(selectionStart - 1);
			}
		}
	};

	/**
	 * Shows the loading layer with the spinner and hides the retry view.
	 */
	private void showLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void reloadData() {
		loadSiteInfo();
	}

	/**
	 * Same visible result as showLoading.
	 */
	protected void showProgress() {
		try {
			reloadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the whole loading layer once the site is shown.
	 */
	protected void hideLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the layer up with the retry view instead of the spinner; tapping the layer reloads
	 * through clickListener.
	 */
	protected void showLoadError() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds pictures returned by the camera (101) or the picture chooser (102) to newPictures and
	 * refreshes the grid, which recomputes addPhotoPosition.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result carries no data, so the picture is read back from cameraFile, and only
		// when the camera returned RESULT_OK.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			String imagePath = ImageFileUtils.getImagePath(cameraFile);
			LogUtils.log("message", imagePath);
			PictureImageInfo info = new PictureImageInfo();
			info.ImagePath = imagePath;
			info.Type = 1;
			info.uri = Uri.fromFile(cameraFile);
			if (newPictures == null) {
				newPictures = new ArrayList<PictureImageInfo>();
			}
			newPictures.add(info);
			if (photoAdapter == null) {
				photoAdapter = new PhotoGridAdapter();
				photoGrid.setAdapter(photoAdapter);
			} else {
				photoAdapter.notifyDataSetChanged();
			}
		}
		// The picture chooser result is read whenever it returns data, whatever its result code;
		// each path becomes a Type 2 picture.
		if (requestCode == 102 && data != null) {
			ArrayList<String> result = data.getStringArrayListExtra("paths");
			LogUtils.log("paths", String.valueOf(result));
			if (result != null) {
				for (String string : result) {
					PictureImageInfo info = new PictureImageInfo();
					info.ImagePath = string;
					info.Type = 2;
					info.uri = Uri.parse(string);
					newPictures.add(info);
				}
				if (photoAdapter == null) {
					photoAdapter = new PhotoGridAdapter();
					photoGrid.setAdapter(photoAdapter);
				} else {
					photoAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
