/*
 * Runs the appeal screen for real-name verification. The user enters a name and an ID number,
 * picks a card type tab, uploads a front and a back ID photo, asks for an SMS code and submits.
 * Photos go from the source dialog to onActivityResult, which fills pictureInfo. UploadImageTask
 * then uploads the photo and stores the returned URL in frontImageUrl or backImageUrl, depending
 * on sideType. Submitting checks the code first with ConfirmCodeTask, and only a "true" reply
 * starts SubmitIdCardTask. All three requests send a timestamped JSON string, encrypted through
 * CryptoUtils, as the "param" entry.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ResultMyMoneyCount;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.jc.utils.SmsCountDownTimer;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class AuthenticationReviewActivity extends BaseActivity {
	TextView userNameView;
	EditText realNameInput, idNumberInput;
	TextView idCardTab, otherIdTab;
	ImageView frontIdImage, reverseIdImage;
	TextView phoneView;
	Button obtainCodeButton;
	EditText captchaInput;
	Button submitButton;

	/**
	 * Holds 1 for the tv_edid tab and 2 for the tv_lsid tab, and is sent as CardType. The default
	 * of 1 matches the tab colours set in onCreate.
	 */
	private int cardType = 1;
	private ImageLoader imageLoader;
	private File imageFile;
	private String tempImagePath;
	/**
	 * Set in onClick together with sideType before the source dialog opens. UploadImageTask reads
	 * both to choose which view shows the uploaded image.
	 */
	private ImageView currentImageView = null;
	private String captchaCode;
	private String mobilePhone;
	/**
	 * All three builders share and overwrite this field. If encryption throws, a builder returns
	 * whatever an earlier call left here, or null if nothing has been stored yet.
	 */
	private String encryptedParam;
	/**
	 * 1 means the front side. Any other value is stored as the back side by UploadImageTask's else
	 * branch.
	 */
	private int sideType;
	/**
	 * These hold the server URLs returned by uploads, and submitting is blocked while either is
	 * empty.
	 */
	private String frontImageUrl;
	private String backImageUrl;
	PictureImageInfo pictureInfo = new PictureImageInfo();
	private int pickSource;
	private UserInfo userInfo;
	private SmsCountDownTimer countDownTimer;
	private String pendingImageUrl;
	private String realName;
	private String idNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_review);
		setTitle("实名认证申诉");
		setLeft1("返回");
		findViews();
		bindClickListeners();

		// Runs for 60000 ms with 1000 ms ticks, which gives 60 ticks. The timer is handed the
		// obtain-code button.
		countDownTimer = new SmsCountDownTimer(60000, 1000);
		countDownTimer.button = obtainCodeButton;
		// Both photo slots start with the centred placeholder. UploadImageTask switches the chosen
		// slot to FIT_CENTER once loading begins.
		frontIdImage.setImageResource(R.drawable.site_add);
		frontIdImage.setScaleType(ScaleType.CENTER);
		reverseIdImage.setImageResource(R.drawable.site_add);
		reverseIdImage.setScaleType(ScaleType.CENTER);
		idCardTab.setTextColor(getResources().getColor(R.color.blue_06));
		otherIdTab.setTextColor(Color.BLACK);

		// The phone number shown here is the one btn_obtain copies into mobilePhone for the code
		// requests.
		userInfo = mApp.getUserInfo();
		userNameView.setText(userInfo.username);
		phoneView.setText(userInfo.soufunmobile);

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			realName = realNameInput.getText().toString().trim();
			idNumber = idNumberInput.getText().toString().trim();
			captchaCode = captchaInput.getText().toString();

			// When every field passes, only the code is checked at this point, and the full
			// submission follows from ConfirmCodeTask. The name must consist only of characters in
			// the range U+4E00 to U+9FA5, so "张三" passes and "Zhang" fails. The ID check counts
			// characters only, so any 15- or 18-character string passes.
			if (!StringUtils.isNullOrEmpty(realName) && !StringUtils.isNullOrEmpty(idNumber)
					&& !StringUtils.isNullOrEmpty(frontImageUrl)
					&& !StringUtils.isNullOrEmpty(backImageUrl)
					&& !StringUtils.isNullOrEmpty(captchaCode)
					&& realName.toString().matches("^[\u4e00-\u9fa5]+$")
					&& (idNumber.length() == 15 || idNumber.length() == 18)) {
				new ConfirmCodeTask().execute();
				break;
			}
			// Reports only the first failing check, in this order: name, name format, ID, ID
			// length, front photo, back photo, code. These are the same checks the combined
			// condition above makes.
			if (StringUtils.isNullOrEmpty(realName)) {
				ToastUtils.showToast(context, "请输入真实姓名");
				break;
			} else if (!realName.toString().matches("^[\u4e00-\u9fa5]+$")) {
				ToastUtils.showToast(context, "请输入正确格式姓名");
				break;
			} else if (StringUtils.isNullOrEmpty(idNumber)) {
				ToastUtils.showToast(context, "请输入身份证号");
				break;
			} else if (idNumber.length() != 15 && idNumber.length() != 18) {
				ToastUtils.showToast(context, "请输入正确的身份证号");
				break;
			} else if (StringUtils.isNullOrEmpty(frontImageUrl)) {
				ToastUtils.showToast(context, "请上传身份证正面");
				break;
			} else if (StringUtils.isNullOrEmpty(backImageUrl)) {
				ToastUtils.showToast(context, "请上传身份证反面");
				break;
			} else if (StringUtils.isNullOrEmpty(captchaCode)) {
				ToastUtils.showToast(context, "请输入验证码");
				break;
			}
			break;
		// A tab tap only changes cardType and the tab colours. buildSubmitParam reads cardType
		// later.
		case R.id.tv_edid:
			cardType = 1;
			switchIdType(cardType);
			break;
		case R.id.tv_lsid:
			cardType = 2;
			switchIdType(cardType);
			break;
		// Records the target side before the dialog opens, so the upload result lands in
		// frontImageUrl and this view.
		case R.id.iv_frontid:
			currentImageView = frontIdImage;
			sideType = 1;
			showImageSourceDialog();
			break;
		case R.id.iv_reverid:
			currentImageView = reverseIdImage;
			sideType = 2;
			showImageSourceDialog();
			break;
		// mobilePhone is assigned only here. The confirm and submit payloads carry whatever value
		// this step left. The countdown starts before the request, whatever its result.
		case R.id.btn_obtain:
			mobilePhone = userInfo.soufunmobile;
			countDownTimer.start();
			new SendCodeTask().execute();
			break;
		}
	}

	private void showImageSourceDialog() {
		// The tapped index picks the action: 0 opens the camera, 1 opens the gallery, and 2 falls
		// to default and does nothing.
		final String[] items = { "拍照上传", "手机相册", "取消" };
		Builder builder = new Builder(context).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageFile = ImageFileUtils.createImageFile();
						switch (which) {
						case 0:
							imageFile = ImageFileUtils.createImageFile();
							Intent getImageByCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the photo into imageFile, handed through the FileProvider.
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
									context, getPackageName() + ".fileprovider", imageFile));
							// Request code 101 is matched in onActivityResult.
							startActivityForResult(getImageByCamera, 101);
							break;
						case 1:
							pickSource = 2;
							Intent getImage = new Intent(Intent.ACTION_PICK,
									Media.EXTERNAL_CONTENT_URI);
							getImage.setType("image/*");
							// Request code 102 is matched in onActivityResult.
							startActivityForResult(getImage, 102);
							break;
						default:
							break;
						}

					}
				});
		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101: photo from the camera, 102: photo picked from the gallery
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String imagePath = ImageFileUtils.getCropResultPath(data, imageFile);
			pictureInfo.ImagePath = imagePath;
			pictureInfo.Type = 1;
			pictureInfo.uri = Uri.fromFile(imageFile);
			new UploadImageTask().execute();
		}
		if (requestCode == 102) {
			if (data != null) {
				imageFile = ImageFileUtils.createImageFile();
				pictureInfo.ImagePath = data.getData().getPath();
				pictureInfo.Type = 2;
				pictureInfo.uri = data.getData();
				new UploadImageTask().execute();
			}
		}
	}

	/**
	 * Highlights the chosen tab. Values other than 1 or 2 leave both colours unchanged.
	 */
	private void switchIdType(int cardType2) {
		if (cardType2 == 1) {
			idCardTab.setTextColor(getResources().getColor(R.color.blue_06));
			otherIdTab.setTextColor(Color.BLACK);
		}
		if (cardType2 == 2) {
			idCardTab.setTextColor(Color.BLACK);
			otherIdTab.setTextColor(getResources().getColor(R.color.blue_06));

		}
	}

	private void bindClickListeners() {
		idCardTab.setOnClickListener(this);
		otherIdTab.setOnClickListener(this);
		frontIdImage.setOnClickListener(this);
		reverseIdImage.setOnClickListener(this);
		obtainCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}

	private void findViews() {
		userNameView = (TextView) findViewById(R.id.tv_userName);
		realNameInput = (EditText) findViewById(R.id.et_realName);
		idNumberInput = (EditText) findViewById(R.id.et_id);
		idCardTab = (TextView) findViewById(R.id.tv_edid);
		otherIdTab = (TextView) findViewById(R.id.tv_lsid);
		frontIdImage = (ImageView) findViewById(R.id.iv_frontid);
		reverseIdImage = (ImageView) findViewById(R.id.iv_reverid);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		obtainCodeButton = (Button) findViewById(R.id.btn_obtain);
		captchaInput = (EditText) findViewById(R.id.et_captcha);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * Builds a JSON string by concatenation with AccreditID, PassportID, CallTime in yyyy-MM-dd
	 * HH:mm:ss.SSS form, and MobilePhone. CryptoUtils.KEY is passed as both the second and the
	 * third argument to encrypt.
	 */
	public String buildSendCodeParam() {
		String json;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		String CallTime = formatter.format(date);
		json = "{" + "\"AccreditID\":" + "\"" + LogUtils.accreditId + "\"," + "\"PassportID\":"
				+ "\"" + mApp.getUserInfo().soufunid + "\"," + "\"CallTime\":" + "\""
				+ CallTime + "\"," + "\"MobilePhone\":" + "\"" + mobilePhone
				+ "\"" + "}";
		try {
			encryptedParam = CryptoUtils.encrypt(json, CryptoUtils.KEY,
					CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedParam;
	}

	/**
	 * Produces the same fields as buildSendCodeParam, plus Code taken from the captcha input as
	 * typed, without trimming.
	 */
	public String buildConfirmCodeParam() {
		String json;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		String CallTime = formatter.format(date);
		json = "{" + "\"AccreditID\":" + "\"" + LogUtils.accreditId + "\"," + "\"PassportID\":"
				+ "\"" + mApp.getUserInfo().soufunid + "\"," + "\"CallTime\":" + "\""
				+ CallTime + "\"," + "\"MobilePhone\":" + "\"" + mobilePhone
				+ "\"," + "\"Code\":\"" + captchaCode + "\"}";
		try {
			encryptedParam = CryptoUtils.encrypt(json, CryptoUtils.KEY,
					CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedParam;
	}

	/**
	 * Produces the full appeal payload. CardType is sent as the quoted string "1" or "2", and the
	 * image fields are the uploaded URLs, not local paths.
	 */
	public String buildSubmitParam() {
		String json;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		String CallTime = formatter.format(date);
		json = "{" + "\"RealName\":" + "\"" + realName + "\"," + "\"CardType\":"
				+ "\"" + cardType + "\"," + "\"CardNumber\":" + "\"" + idNumber
				+ "\"," + "\"FImgUrl\":" + "\"" + frontImageUrl + "\","
				+ "\"BImgUrl\":" + "\"" + backImageUrl + "\","
				+ "\"MobilePhone\":\"" + mobilePhone + "\"," + "\"AccreditID\":"
				+ "\"" + LogUtils.accreditId + "\"," + "\"CallTime\":" + "\""
				+ CallTime + "\"," + "\"PassportID\":" + "\""
				+ mApp.getUserInfo().soufunid  + "\"" + "}";
		try {
			encryptedParam = CryptoUtils.encrypt(json, CryptoUtils.KEY,
					CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedParam;
	}

	/**
	 * Requests an SMS code with VerifyCodeSend_V1. A null result, from either a failed request or
	 * an exception, produces the network-error toast.
	 */
	private class SendCodeTask extends AsyncTask<String, Void, String> {
		/**
		 * Checked only once, when doInBackground starts.
		 */
		private boolean cancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (!cancelled) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("messagename", "VerifyCodeSend_V1");
					params.put("returntype", "2");
					params.put("param", buildSendCodeParam());
					return ApiClient.request(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					ResultMyMoneyCount myMoneyResult = JsonParser2.parse(result,
							ResultMyMoneyCount.class);
					// A content of "success" gives the sent confirmation. Any other content text
					// is shown to the user as it is.
					if (myMoneyResult.content.equals("success")) {
						ToastUtils.showToast(context, "验证码已发送，请耐心等待。");
					} else {
						ToastUtils.showToast(context, myMoneyResult.content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.showToast(context, "网络连接有异常，请稍后再试！");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Verifies the entered code with VerifyCodeConfirm_V1. "true" goes on to the submission,
	 * "false" gives the wrong-code toast, and any other text is shown as it is.
	 */
	private class ConfirmCodeTask extends AsyncTask<String, Void, String> {
		private boolean cancelled;
		/**
		 * Created when the task object is constructed, which happens on the thread that calls new
		 * ConfirmCodeTask() in onClick.
		 */
		Dialog progressDialog = ToastUtils.createLoadingDialog(context, "正在提交");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (!cancelled) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("messagename", "VerifyCodeConfirm_V1");
					params.put("returntype", "2");
					params.put("param", buildConfirmCodeParam());
					return ApiClient.request(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				try {
					ResultMyMoneyCount myMoneyResult = JsonParser2.parse(result,
							ResultMyMoneyCount.class);
					if (myMoneyResult.content.equals("true")) {
						// Pauses one second in onPostExecute before the submission task starts.
						Thread.sleep(1000);
						new SubmitIdCardTask().execute();
						// Writes the phone number used for the code back into the shared user
						// info.
						mApp.getUserInfo().soufunmobile = mobilePhone;
					} else if (myMoneyResult.content.equals("false")) {
						ToastUtils.showToast(context, "验证码有误");
					} else {
						ToastUtils.showToast(context, myMoneyResult.content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.showToast(context, "网络连接有异常，请稍后再试！");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Sends the appeal with LabourVerifyIdCardInfo_V1 and routes the user according to the reply.
	 */
	private class SubmitIdCardTask extends AsyncTask<String, Void, String> {
		private boolean cancelled;
		Dialog progressDialog = ToastUtils.createLoadingDialog(context, "正在加载");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (!cancelled) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("messagename", "LabourVerifyIdCardInfo_V1");
					params.put("returntype", "2");
					params.put("param", buildSubmitParam());
					return ApiClient.request(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				try {
					ResultMyMoneyCount authenticationReviewResult = JsonParser2
							.parse(result, ResultMyMoneyCount.class);
					if (authenticationReviewResult.content.equals("true")) {
						// On "true", registers this screen with mApp as finishable. It then opens
						// AuthenticationInfoActivity with type 2, the ID number as userId, and the
						// real name.
						mApp.addFinishable(AuthenticationReviewActivity.this);
						Intent intent = new Intent();
						intent.setClass(AuthenticationReviewActivity.this,
								AuthenticationInfoActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("userId", idNumber);
						intent.putExtra("realName", realName);
						startActivity(intent);
					} else if (authenticationReviewResult.content
							.equals("false")) {
						// On "false", shows the already-appealed toast, calls mApp.finishAll(),
						// and opens MyMoneyActivity.
						ToastUtils.showToast(context, "您已经申诉过了，请等待客服审核");
						mApp.finishAll();
						Intent intent = new Intent();
						intent.setClass(AuthenticationReviewActivity.this,
								MyMoneyActivity.class);
						startActivity(intent);
					} else {
						ToastUtils.showToast(context, "数据错误，请稍后重新提交！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.showToast(context, "加载失败");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Uploads the last chosen photo in the background and shows the returned URL in the view
	 * chosen by onClick.
	 */
	class UploadImageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Intent intent = new Intent();
			// Wraps pictureInfo.uri in an Intent for saveImageFromIntent. The path to upload is
			// then read from ImageFileUtils.currentPath after the save.
			intent.setData(pictureInfo.uri);
			ImageFileUtils.createImageFile();
			ImageFileUtils.saveImageFromIntent(AuthenticationReviewActivity.this, intent);
			String ImagePath = ImageFileUtils.currentPath;
			String imageUrl2 = null;
			// The URL field is written on the background thread. A null upload result reaches
			// onPostExecute, which shows the failure toast.
			if (sideType == 1) {
				frontImageUrl = ApiClient.uploadImage(ImagePath);
				imageUrl2 = frontImageUrl;
			} else {
				backImageUrl = ApiClient.uploadImage(ImagePath);
				imageUrl2 = backImageUrl;
			}

			return imageUrl2;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				final Dialog mDialog = ToastUtils.createLoadingDialog(context, "上传成功，正在处理...");
				// Every listener callback sets FIT_CENTER on the view, replacing the CENTER used
				// for the placeholder. The failed, complete and cancelled callbacks also dismiss
				// the dialog.
				imageLoader.displayImage(result, currentImageView,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								currentImageView.setScaleType(ScaleType.FIT_CENTER);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								currentImageView.setScaleType(ScaleType.FIT_CENTER);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								currentImageView.setScaleType(ScaleType.FIT_CENTER);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								currentImageView.setScaleType(ScaleType.FIT_CENTER);
								if (mDialog != null) {
									mDialog.dismiss();
								}
							}
						});
			} else {
				ToastUtils.showToast(AuthenticationReviewActivity.this, "网络不稳定，上传图片失败！");
			}
		}
	}
}
