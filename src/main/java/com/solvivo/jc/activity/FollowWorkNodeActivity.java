/*
 * Runs the follow-up screen for a construction node. It loads the node's scheme from the server,
 * takes a follow-up text, up to nine photos from the camera or gallery and a location, then posts
 * the follow-up. The intent extra dealId picks the mode: "0" makes the screen editable, starts
 * locating, shows picked photos and allows submission, while "1" makes it read-only and shows the
 * pictures the server already holds. Photos upload as soon as they are picked, in PicUploadTask,
 * which moves each successful upload from pendingPics into the parallel lists read by the grid and
 * by submitFollow. submitFollow sends ids that only loadConstructionScheme fills in.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ConstructionSchemeInfo;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 跟进提醒
 */
public class FollowWorkNodeActivity extends BaseActivity implements LocationHelper.LocationListener {

	@ViewInject(id = R.id.followwork_workStaion)
	private TextView workStationView;// 工程名称
	@ViewInject(id = R.id.followwork_state)
	private TextView stateView;// 节点
	@ViewInject(id = R.id.followwork_message)
	private TextView messageView;// 消息
	@ViewInject(id = R.id.followwork_edit)
	private EditText contentEdit;// 跟进提醒内容
	@ViewInject(id = R.id.followwork_inputNum)
	private TextView inputCountView;// 输入字数统计
	@ViewInject(id = R.id.followwork_photo_gv)
	private GridView photoGrid;// 图片显示区域
	@ViewInject(id = R.id.followwork_camera)
	private ImageView cameraButton;// 相机拍照
	@ViewInject(id = R.id.followwork_phote)
	private ImageView photoButton;// 相册选择
	@ViewInject(id = R.id.followwork_station)
	private TextView stationView;// 地址
	@ViewInject(id = R.id.btn_uploadStandard)
	private TextView uploadStandardView;// 上传标准
	@ViewInject(id = R.id.btn_construction)
	private TextView constructionStandardView;// 施工标准
	@ViewInject(id = R.id.btn_acceptance)
	private TextView acceptanceStandardView;// 验收标准
	@ViewInject(id = R.id.ll_station)
	private LinearLayout stationLayout;
	@ViewInject(id = R.id.followwork_sure)
	private Button sureButton;// 提醒按钮
	/**
	 * Server result for each uploaded picture, kept at the same index as its entry in localPics so
	 * that one grid position names the same picture in both lists.
	 */
	private List<UploadSitePicture> uploadedPics = new ArrayList<UploadSitePicture>();
	/**
	 * Picked pictures shown by LocalPhotoAdapter; an entry is added only after its upload
	 * succeeded, in step with uploadedPics.
	 */
	private List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>();
	/**
	 * Pictures picked but not uploaded yet; PicUploadTask reads it in the background and its
	 * onPostExecute empties it whatever the outcome.
	 */
	private List<PictureImageInfo> pendingPics = new ArrayList<PictureImageInfo>();
	/**
	 * URLs of uploaded pictures, appended in the same order as uploadedPics.
	 */
	private List<String> uploadedUrls = new ArrayList<String>();

	/**
	 * Comma-joined picture URLs built by buildPicUrls just before submitting, or null when no
	 * picture is uploaded.
	 */
	private String picUrls;
	/**
	 * Target file of the pending camera capture, read back when request 101 returns.
	 */
	private File cameraFile;
	private LocalPhotoAdapter localPhotoAdapter;
	/**
	 * Text shown when locating fails, with its fifth character coloured red in initData.
	 */
	private SpannableString locationFailText;
	private LocationHelper locationHelper;
	private Dialog loadingDialog;
	private CustomDialog.Builder dialogBuilder;

	/**
	 * The default is replaced in initData by the intent's dealId extra before any mode check runs.
	 */
	private String dealId = "0"; // "0"代表未完结，要提交；"1"代表已结束，不用提交
	/**
	 * content mirrors the edit box through the text watcher; originalContent keeps the text the
	 * server returned, so the back button can tell whether the user changed it.
	 */
	private String sourceId, followStageId, upStandard, constructionStandard, acceptanceStandard, orderId, content, posString, originalContent;
	private String remarkText, positionText, tagText;
	/**
	 * Used only to build the "n/150" counter text; the shown code sets no input limit with it.
	 */
	private int maxLength = 150;
	/**
	 * Come from the server's posx/posy or from the latest location fix, and are sent as PosX and
	 * PosY.
	 */
	private double latitude, longitude;
	/**
	 * Set once the scheme load succeeds; until then the back button finishes without asking.
	 */
	private boolean loaded;
	private RemotePhotoAdapter remotePhotoAdapter;
	/**
	 * Picture URLs split from the server's pics string, shown only in read-only mode.
	 */
	private List<String> remotePics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.work_follow_node);
		setLeft1("返回");
		setTitle("跟进工程节点");

		// initData must run first because it reads dealId, which decides the adapter below; the
		// scheme load is asynchronous, so its fields are still empty when the grid is first sized
		// with zero columns.
		initData();
		bindClickListeners();
		bindTextWatcher();
		loadConstructionScheme();
		updateGridLayout();
		localPhotoAdapter = new LocalPhotoAdapter(mContext);
		remotePhotoAdapter = new RemotePhotoAdapter(mContext);
		// Editable mode shows the user's uploaded pictures, read-only mode the server's pictures.
		if (dealId.equals("0")) {
			photoGrid.setAdapter(localPhotoAdapter);
		} else {
			photoGrid.setAdapter(remotePhotoAdapter);
		}
		// A transparent selector keeps grid items from showing a press highlight.
		photoGrid.setSelector(new ColorDrawable(0));
	}

	private void initData() {
		Analytics.EventTracker.trackPage(LogUtils.appName +"-"+LogUtils.appVersion+"-工作提醒详情");
		locationFailText = new SpannableString("定位失败！ ");
		// The span covers index 4 to 5, the "！" in "定位失败！ ".
		locationFailText.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		remotePics = new ArrayList<String>();
		dialogBuilder = new CustomDialog.Builder(this);
		sourceId = getIntent().getStringExtra("sourceid");
		dealId = getIntent().getStringExtra("dealId");
		// In editable mode locating starts at once; results come back through onLocationReceived
		// or onLocationFailed.
		if (dealId.equals("0")) {
			mApp.getCommonUtils().addLocationListener(this);
			mApp.getCommonUtils().startLocating();
		} else if (dealId.equals("1")) {
			// Read-only mode stops the edit box from taking focus and styles the submit button,
			// whose clicks then do nothing in onClick.
			contentEdit.setFocusable(false);
			sureButton.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			sureButton.setTextColor(0xffffffff);
		}
	}

	private void bindClickListeners() {
		// These views are all handled by this activity's onClick; the header back button gets its
		// own listener below.
		cameraButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		uploadStandardView.setOnClickListener(this);
		constructionStandardView.setOnClickListener(this);
		acceptanceStandardView.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		stationLayout.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks before leaving only in editable mode, after a successful load, when the
				// text differs from the server's or a picture was uploaded. Example: content "abc"
				// and originalContent "abc" with no pictures finishes at once. If either text is
				// empty, the text counts as unchanged.
				if (dealId.equals("0")) {
					if (loaded) {
						if ((StringUtils.isNullOrEmpty(content) || StringUtils.isNullOrEmpty(originalContent) || content.equals(originalContent))
								&& uploadedPics.size() <= 0) {
							finish();
						} else {
							dialogBuilder.setTitle("提示").setMessage("是否放弃本次添加")
									.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});
	}

	private void updateGridLayout() {
		// Counts the items of whichever list the current adapter shows.
		int count = dealId.equals("0") ? localPics.size() : remotePics.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sizes the grid to one row of count columns, each 100dp plus 4dp of room. Example: 3
		// pictures at density 2 give a width of 3 × 104 × 2 = 624 px and columns of 200 px.
		int gridviewWidth = (int) (count * (100 + 4) * dm.density);
		int itemWidth = (int) (100 * dm.density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		photoGrid.setLayoutParams(params);
		photoGrid.setColumnWidth(itemWidth);
		photoGrid.setHorizontalSpacing(5);
		photoGrid.setStretchMode(GridView.NO_STRETCH);
		photoGrid.setNumColumns(count);
	}

	private void bindTextWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Updates the counter, for example "12/150", and copies the text into content. The
				// setText in loadConstructionScheme also fires this, so content equals
				// originalContent right after loading.
				String currentText = s.toString();
				int currentLength = currentText.length();
				inputCountView.setText(currentLength + "/" + maxLength);
				content = currentText;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent standardIntent;
		switch (v.getId()) {
		// The three standard buttons open AllStandardActivity with a title and the matching
		// standard text; the text is null if the scheme has not loaded yet.
		case R.id.btn_uploadStandard:// 上传标准
			standardIntent = new Intent(this, AllStandardActivity.class);
			standardIntent.putExtra("type", "上传标准");
			standardIntent.putExtra("Stands", upStandard);
			startActivity(standardIntent);
			break;
		case R.id.btn_construction:// 施工标准
			standardIntent = new Intent(this, AllStandardActivity.class);
			standardIntent.putExtra("type", "施工标准");
			standardIntent.putExtra("Stands", constructionStandard);
			startActivity(standardIntent);
			break;
		case R.id.btn_acceptance:// 验收标准
			standardIntent = new Intent(this, AllStandardActivity.class);
			standardIntent.putExtra("type", "验收标准");
			standardIntent.putExtra("Stands", acceptanceStandard);
			startActivity(standardIntent);
			break;
		case R.id.ll_station:// 地址
			// Tapping the address re-requests a location in editable mode only.
			if (dealId.equals("0")) {
				stationView.setText("正在获取位置信息...");
				mApp.getCommonUtils().addLocationListener(this);
				mApp.getCommonUtils().startLocating();
			}
			break;
		case R.id.followwork_camera:// 拍照
			if (dealId.equals("0")) {
				// The nine-picture limit counts only pictures already uploaded, not ones still in
				// pendingPics.
				if (localPics != null && localPics.size() < 9) {
					cameraFile = ImageFileUtils.createImageFile();
					// A null file means no image file could be created, so the camera is not
					// launched.
					if (cameraFile == null) {
						ToastUtils2.showToast(mContext, "sd卡不可用");
						break;
					}
					Intent captureIntent = CameraIntentUtils.getCameraIntent(cameraFile);
					startActivityForResult(captureIntent, 101);
				} else {
					ToastUtils2.showToast(mContext, "图片不能超过9张");
				}
			}
			break;
		case R.id.followwork_phote:// 相册
			if (dealId.equals("0")) {
				if (localPics != null && localPics.size() < 9) {
					Intent camerIntent = new Intent(mContext, ShowPhotoActivity.class);
					int size = 0;
					if (localPics != null && localPics.size() > 0) {
						size = localPics.size();
					}
					// Tells the gallery how many slots remain, for example 4 uploaded pictures
					// leave 5.
					camerIntent.putExtra("count", (9 - size));
					startActivityForResult(camerIntent, 102);
				} else {
					ToastUtils2.showToast(mContext, "图片不能超过9张");
				}
			}
			break;
		case R.id.followwork_sure:// 确认提交
			if (dealId.equals("0")) {
				// The text after TextUtil.filterText must have at least 20 characters before
				// submitting; the same filtered text is what submitFollow sends.
				if (TextUtil.filterText(content).length() < 20) {
					ToastUtils2.showToast(mContext, "内容不得少于20个字");
					break;
				}
				submitFollow();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// A camera result becomes a Type 1 picture shown by its file URI, queued and uploaded
			// at once.
			if (resultCode == RESULT_OK) {
				String imagePath = ImageFileUtils.getImagePath(cameraFile);
				LogUtils.info("message", imagePath);
				PictureImageInfo uploadPic = new PictureImageInfo();
				uploadPic.ImagePath = imagePath;
				uploadPic.Type = 1;
				uploadPic.uri = Uri.fromFile(cameraFile);
				if (uploadPic != null) {
					pendingPics.add(uploadPic);
				}
				new PicUploadTask().execute();
			}
			break;
		case 102:
			// The gallery result is not checked against RESULT_OK; it is used whenever it carries
			// data. Each path becomes a Type 2 picture, and the whole selection uploads in one
			// task.
			if (data != null) {
				ArrayList<String> imagePaths = data.getStringArrayListExtra("paths");
				if (imagePaths != null) {
					for (int i = 0; i < imagePaths.size(); i++) {
						String path = imagePaths.get(i);
						PictureImageInfo uploadPic = new PictureImageInfo();
						uploadPic.ImagePath = path;
						uploadPic.Type = 2;
						uploadPic.uri = Uri.parse(path);
						pendingPics.add(uploadPic);
					}
					new PicUploadTask().execute();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads everything in pendingPics on a background thread, collecting successes in its own
	 * batch lists that onPostExecute merges into the activity's lists on the UI thread.
	 */
	private class PicUploadTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {
		/**
		 * The progress dialog is created when the task is constructed, which happens on the UI
		 * thread in onActivityResult.
		 */
		Dialog progressDialog = ToastUtils2.createProgressDialog(mContext, "正在提交...");
		List<UploadSitePicture> batchPics = new ArrayList<UploadSitePicture>();
		List<PictureImageInfo> batchLocal = new ArrayList<PictureImageInfo>();
		List<String> batchUrls = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected List<UploadSitePicture> doInBackground(Void... params) {
			try {
				UploadSitePicture uploadSitePicture;
				for (int i = 0; i < pendingPics.size(); i++) {
					PictureImageInfo uploadPic = pendingPics.get(i);
					LogUtils.debug("----图片的路径--", uploadPic.ImagePath);
					// Sizes are whole kilobytes rounded down. Example: a 600,000-byte file gives
					// 585 KB and goes through uploadLarge.
					long imagesize = getFileSizeKb(uploadPic.ImagePath);
					LogUtils.debug("----图片的大小--", imagesize + "");
					String uploadresult = "";
					// 大于500KB的图片走另一个上传接口
					if (imagesize > 500) {
						uploadresult = ImageUploader.uploadLarge(uploadPic.ImagePath);
					} else {
						uploadresult = ImageUploader.upload(uploadPic.ImagePath);
					}
					if (!StringUtils.isNullOrEmpty(uploadresult)) {
						// Only a reply that starts with "http" counts as an uploaded picture URL;
						// any other reply shows a toast with the 1-based picture number.
						if ("http".equals(uploadresult.substring(0, 4))) {
							uploadSitePicture = new UploadSitePicture();
							uploadSitePicture.picurl = uploadresult;
							// These three adds happen together on success, so the batch lists
							// stay the same length and keep the same
							// order.
							batchPics.add(uploadSitePicture);
							batchLocal.add(uploadPic);

							batchUrls.add(uploadresult);
						} else {
							final String failure = "第" + (i + 1) + "张上传失败！";
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils2.showToast(FollowWorkNodeActivity.this, failure);
								}
							});
						}
					} else {
						// An empty reply is reported as a network problem, and the loop goes on
						// with the next picture.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils2.showToast(FollowWorkNodeActivity.this, "添加图片失败，检查网络！");
							}
						});
					}
				}
			} catch (Exception e) {
				// Any exception discards the whole batch, including pictures already uploaded in
				// this run, and onPostExecute then shows the network toast.
				return null;
			}

			// This returns only the pictures uploaded in this batch.
			return batchPics;
		}

		private long getFileSizeKb(String localPath) {
			File file = new File(localPath);
			// File.length() is 0 for a missing file, so such a path counts as 0 KB and takes the
			// normal upload.
			return file.length() / 1024;
		}

		@Override
		protected void onPostExecute(List<UploadSitePicture> result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is not finishing.
			if (FollowWorkNodeActivity.this != null && !FollowWorkNodeActivity.this.isFinishing()) {
				progressDialog.dismiss();
			}
			// Pending pictures are dropped whether or not the batch succeeded, so failed ones must
			// be picked again.
			pendingPics.clear();
			if (result != null) {
				// Appending all three batch lists together keeps uploadedPics, localPics and
				// uploadedUrls index-aligned before the grid is resized and redrawn.
				uploadedPics.addAll(batchPics);
				localPics.addAll(batchLocal);
				uploadedUrls.addAll(batchUrls);
				updateGridLayout();
				localPhotoAdapter.notifyDataSetChanged();
			} else {
				ToastUtils2.showToast(FollowWorkNodeActivity.this, "网络有问题，请重新上传！");
			}
		}

	}

	public void loadConstructionScheme() {
		loadStart();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("SourceId", sourceId);
		// Requests the scheme for sourceId. Every failure path hands loadFailure a listener that
		// calls this method again, so the user can retry.
		mHttpApi.get(paramFactory("v3.7", true, "ConstructionScheme", paris, true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					ConstructionSchemeInfo constructionSchemeInfo = JsonParser.parse(t, ConstructionSchemeInfo.class);
					// Only issuccess == 1 fills the screen; any other parsed result is handled as
					// a failed load.
					if (constructionSchemeInfo != null && constructionSchemeInfo.issuccess == 1) {
						workStationView.setText(constructionSchemeInfo.constructionname);
						stateView.setText(constructionSchemeInfo.statename + "-" + constructionSchemeInfo.nodename);
						messageView.setText(constructionSchemeInfo.constructionwarntext);
						// The cursor is moved to the end of the loaded text.
						contentEdit.setText(constructionSchemeInfo.content);
						if (!StringUtils.isNullOrEmpty(constructionSchemeInfo.content)) {
							contentEdit.setSelection(constructionSchemeInfo.content.length());
						}
						originalContent = constructionSchemeInfo.content;
						upStandard = constructionSchemeInfo.constructionupstandard;
						constructionStandard = constructionSchemeInfo.constructionexecstandard;
						acceptanceStandard = constructionSchemeInfo.auditexecstandard;
						orderId = constructionSchemeInfo.orderid;
						// The numeric genjinid becomes the followStageId string that submitFollow
						// sends.
						followStageId = constructionSchemeInfo.genjinid + "";
						// The construction and acceptance buttons show only when their standard
						// text is non-empty; the upload standard button is never hidden here.
						if (!StringUtils.isNullOrEmpty(constructionStandard)) {
							constructionStandardView.setVisibility(View.VISIBLE);
						} else {
							constructionStandardView.setVisibility(View.GONE);
						}
						if (!StringUtils.isNullOrEmpty(acceptanceStandard)) {
							acceptanceStandardView.setVisibility(View.VISIBLE);
						} else {
							acceptanceStandardView.setVisibility(View.GONE);
						}
						// Both coordinates must be present; posx is parsed as latitude and posy as
						// longitude.
						if (!StringUtils.isNullOrEmpty(constructionSchemeInfo.posx) && !StringUtils.isNullOrEmpty(constructionSchemeInfo.posy)) {
							latitude = Double.parseDouble(constructionSchemeInfo.posx);
							longitude = Double.parseDouble(constructionSchemeInfo.posy);
							posString = constructionSchemeInfo.posx + "|" + constructionSchemeInfo.posy;
						}
						String picsString = constructionSchemeInfo.pics;
						if (!StringUtils.isNullOrEmpty(picsString)) {
							// Example: "u1,u2" adds two URLs to remotePics.
							String[] pics = picsString.split(",");
							for (int i = 0; i < pics.length; i++) {
								remotePics.add(pics[i]);
							}
						}
						// Read-only mode shows the stored position instead of a live fix.
						if (dealId.equals("1")) {
							stationView.setText(constructionSchemeInfo.postion);
							positionText = constructionSchemeInfo.postion;
						}
						// Resizes the grid for the new picture count before redrawing, then marks
						// the load done so the back button may ask for confirmation.
						updateGridLayout();
						remotePhotoAdapter.notifyDataSetChanged();
						loaded = true;
						loadSuccess();
					} else {
						loadFailure(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadConstructionScheme();
							}
						});
					}
				} else {
					loadFailure(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadConstructionScheme();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadConstructionScheme();
					}
				});
			}
		}, true);
	}

	/**
	 * submitFollow calls this with uploadedPics just before building its request.
	 */
	private void buildPicUrls(List<UploadSitePicture> allPic) {
		if (allPic.size() > 0) {
			picUrls = "";
			for (UploadSitePicture usp : allPic) {
				picUrls += usp.picurl + ",";
			}
			// This drops the trailing comma, so two pictures with URLs "a" and "b" become "a,b".
			// With no uploaded pictures, picUrls is reset to null.
			picUrls = picUrls.substring(0, picUrls.length() - 1);
		} else {
			picUrls = null;
		}
	}

	@Override
	public void onLocationReceived(LocationInfo info) {
		// A fix without a description is shown as a failure and keeps the previous position
		// values.
		if (!StringUtils.isNullOrEmpty(info.getLocationDesc())) {
			stationView.setText(info.getLocationDesc());
			positionText = info.getLocationDesc();
			latitude = info.getLatitude();
			longitude = info.getLongitude();
			posString = info.getLongitude() + "|" + info.getLatitude();
		} else {
			stationView.setText(locationFailText);
		}
	}

	@Override
	public void onLocationFailed() {
		stationView.setText(locationFailText);
	}

	/**
	 * Posts the follow-up using ids and standards from the scheme load, the filtered text, the
	 * picture URLs and the latest position.
	 */
	public void submitFollow() {
		loadingDialog = ToastUtils2.createProgressDialog(mContext, "正在提交...");
		buildPicUrls(uploadedPics);
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("followStageId", followStageId);
		paris.put("Orderid", orderId);
		paris.put("Content", TextUtil.filterText(content));
		paris.put("pics", picUrls);
		paris.put("opusername", mApp.getUserInfo2().soufunname);
		paris.put("Postion", positionText);
		// The coordinates stay 0.0 if neither the scheme nor a location fix supplied them.
		paris.put("PosX", latitude + "");
		paris.put("PosY", longitude + "");
		paris.put("FollowType", "1");
		paris.put("SourceId", sourceId);
		mHttpApi.post(paramFactory("v3.7", false, "AddOrderFollow", paris, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult result = JsonParser.parse(t, RequestResult.class);
					// issuccess "1" shows the server's message, or "提醒成功" when there is none, and
					// closes the screen; any other value shows the server's message and stays.
					if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
						if (result.issuccess.equals("1")) {
							if (!StringUtils.isNullOrEmpty(result.errormessage)) {
								loadingDialog.dismiss();
								ToastUtils2.showToast(mContext, result.errormessage);
							} else {
								loadingDialog.dismiss();
								ToastUtils2.showToast(mContext, "提醒成功");
							}
							finish();
						} else {
							loadingDialog.dismiss();
							ToastUtils2.showToast(mContext, result.errormessage);
						}
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A transport failure only dismisses the dialog and shows a toast, so the user can
				// submit again.
				loadingDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
			}
		}, true);
	}

	/**
	 * Shows localPics in editable mode, each with a delete button.
	 */
	class LocalPhotoAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public LocalPhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return localPics.size();
		}

		@Override
		public Object getItem(int position) {
			return localPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled item view and its holder, inflating only when none is given.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PictureImageInfo uploadpictures = localPics.get(position);
			// Camera pictures load from their file URI; gallery pictures are decoded from their
			// path and passed to BitmapUtils2.zoomBitmap with 100 by 100.
			if (uploadpictures != null && uploadpictures.Type == 1) {
				holder.ivPhoto.setImageURI(uploadpictures.uri);
				holder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if (uploadpictures.Type == 2) {
				holder.ivPhoto.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(uploadpictures.ImagePath), 100, 100));
			}
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the same position from localPics and uploadedPics keeps the two
					// aligned, so the picture no longer shows and is not submitted.
					localPics.remove(position);
					uploadedPics.remove(position);
					updateGridLayout();
					localPhotoAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView ivPhoto, ivDelete;
		}

	}

	/**
	 * Shows the server's picture URLs in read-only mode, without delete buttons.
	 */
	class RemotePhotoAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public RemotePhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return remotePics.size();
		}

		@Override
		public Object getItem(int position) {
			return remotePics.get(position);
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
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// ImageLoader2 loads the picture from its URL into the reused item view.
			ImageLoader2.getInstance().displayImage(mContext, remotePics.get(position), holder.ivPhoto);
			holder.ivDelete.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			private ImageView ivPhoto, ivDelete;
		}

	}

}
