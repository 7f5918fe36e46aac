/*
 * Runs the company authentication form: it loads the account's existing company record, then
 * either leaves the form open for entry or locks it and shows the stored values. Entry gathers a
 * city from SelectCityActivity, an area from a bottom popup, a company name from a search popup
 * fed by suggestion lookups, and a licence photo. The photo comes from the camera or the album, is
 * downsampled and recompressed as JPEG, then uploaded so its URL lands in cardUrl. The two submit
 * buttons run the same field checks and send CompanyAuthTask with authType 0 or 1. The click
 * handlers copy the form into shared fields that the background task then reads, and tempUserInfo
 * supplies the request headers for every call.
 */
package com.pelmetro.homecloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.AuthResultEntity;
import com.pelmetro.homecloud.entity.CompanyAuthEntity;
import com.pelmetro.homecloud.entity.CompanyAuthSuggestEntity;
import com.pelmetro.homecloud.entity.CompanyDetailEntity;
import com.pelmetro.homecloud.entity.CompanyEntity;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageCutUtils;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.BottomPopWindowView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业认证，认证成功直接进首页
 */
public class CompanyAuthActivity extends MainActivity {

	/**
	 * Intent extra. When empty, the user comes from the "tempInfo" extra, the form can stay
	 * editable, and the second page name is reported.
	 */
	private String from;
	/**
	 * When true, a successful submit or the back arrow only finishes this page instead of opening
	 * MainTabActivity.
	 */
	private boolean isReturnBuy;
	public BottomPopWindowView bottomPopWindow;
	private TextView area_tv;
	private ImageView iv_confirm_icon;
	private TextView et_city;//所在城市 edittext
	private TextView tv_company;
	private EditText et_auth_person;//法人真实姓名
	private EditText et_auth_number;//统一信用代码
	private EditText et_contact_name;//联系人姓名
	private EditText et_contact_phone;//联系人电话
	private ImageView iv_item;
	private TextView tv_submit;
	private ImageView iv_login_top;
	private TextView card_text_tv;

	private PopupWindow popupWindow;
	private View popView;
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	private int picNum = 0;
	/**
	 * Decode options shared by the camera and album paths; inSampleSize is written from size
	 * before each decode attempt.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Sample rate for decoding. It starts at 1, is raised from the file size in megabytes, grows
	 * by one after each OutOfMemoryError, and returns to 1 after a successful decode.
	 */
	private int size = 1;
	private List<String> imgUrls = new ArrayList<String>();
	/**
	 * Company ID of the last suggestion the user picked.
	 */
	private String ID = "";
	/**
	 * These six values are copied from the form by a submit handler before CompanyAuthTask starts,
	 * and its background thread reads them, so they must be set first.
	 */
	private String city;
	private String name;
	private String enterpriseLegalPersonName;
	private String businessLicenceCode;
	private String contactName;
	private String contactTelephone;
	/**
	 * Path of the last processed image. Every onActivityResult ends with an upload when this names
	 * an image.
	 */
	public String imagePath = "";
	private Bitmap bitmap;
	/**
	 * Last OutOfMemoryError from a decode loop; null means no retry is pending.
	 */
	private Error error;
	private EditText et_search;
	private ListView lv_search;
	private TextView tv_cancel;
	private TextView tv_title;
	/**
	 * Supplies the sfut and sfyt headers for every request. It is written back to mApp on a
	 * direct-auth success and by the back arrow.
	 */
	private Userinfo tempUserInfo;
	/**
	 * Camera output target, fetched anew each time an item in the photo dialog is picked.
	 */
	private File tempFile;
	/**
	 * Sent as belongArea. The area popup changes it and it starts at the first of its three
	 * labels.
	 */
	private String belong_areaStr = "中国大陆";
	/**
	 * URL returned by UploadTask. Both submit buttons refuse to send while it is empty.
	 */
	private String cardUrl = "";
	private int authType =0;//1为提交人工审核 ,0为直接认证
	private TextView tv_personnal_confirm;
	/**
	 * Number of failed replies with errorCode "401". At 2 or more the manual-review button is
	 * shown.
	 */
	private int count = 0;
	private int status = 0;//0为认证或者拒绝 1为待审核或已通过
	private TextView tv_noconfirm_title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before registerListener, because the listeners attach to views that
		// include the popup's, which initPop creates. initData then starts the detail fetch.
		super.onCreate(savedInstanceState);
		setImmersionView(R.layout.activity_company_auth);
		from = getIntent().getStringExtra("from");
		isReturnBuy = getIntent().getBooleanExtra("isReturnBuy",false);
		if (StringUtils.isNullOrEmpty(from)){
			// Without "from", the user object travels in the intent; otherwise the app's current
			// user is used.
			tempUserInfo = (Userinfo) getIntent().getSerializableExtra("tempInfo");
		}else {
			tempUserInfo = mApp.getUserInfo();
		}
		initView();
		registerListener();
		initData();
	}

	@Override
	public String getPageName() {
		return !StringUtils.isNullOrEmpty(from)?"wd_qyxx^qt_jiajuapp":"wd_qyrz^qt_jiajuapp";
	}

	private void registerListener() {
		et_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 111; onActivityResult puts the returned "cityName" into et_city.
				Intent intent = new Intent(CompanyAuthActivity.this,SelectCityActivity.class);
				startActivityForResult(intent,111);
			}
		});
		// Manual-review submit. It checks fields in the same order as tv_submit (city, company,
		// legal person, licence code, contact name, phone, uploaded licence), and the first empty
		// one toasts and stops.
		tv_personnal_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				city = et_city.getText().toString();
				if (StringUtils.isNullOrEmpty(city)){
					Utils.toast(mContext,"请填写所在城市");
					return;
				}
				name = tv_company.getText().toString();
				if (StringUtils.isNullOrEmpty(name)){
					Utils.toast(mContext,"请填写企业名称");
					return;
				}
				enterpriseLegalPersonName = et_auth_person.getText().toString();
				if (StringUtils.isNullOrEmpty(enterpriseLegalPersonName)){
					Utils.toast(mContext,"请填写法人真实姓名");
					return;
				}
				businessLicenceCode = et_auth_number.getText().toString();
				if (StringUtils.isNullOrEmpty(businessLicenceCode)){
					Utils.toast(mContext,"请填写并确认证件号");
					return;
				}
				contactName = et_contact_name.getText().toString();
				if (StringUtils.isNullOrEmpty(contactName)){
					Utils.toast(mContext,"请填写联系人姓名");
					return;
				}
				contactTelephone = et_contact_phone.getText().toString();
				if (StringUtils.isNullOrEmpty(contactTelephone)){
					Utils.toast(mContext,"请填写联系人电话");
					return;
				}
				if(StringUtils.isNullOrEmpty(cardUrl)){
					Utils.toast(mContext,"请上传营业执照");
					return;
				}
				// authType 1 is sent to the server, and CompanyAuthTask also uses it to choose the
				// success toast.
				authType = 1;
				new CompanyAuthTask().execute();
			}
		});

		// Direct submit. It sends whatever authType currently holds, which is 0 until the
		// manual-review button has been used.
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				city = et_city.getText().toString();
				if (StringUtils.isNullOrEmpty(city)){
					Utils.toast(mContext,"请填写所在城市");
					return;
				}
				name = tv_company.getText().toString();
				if (StringUtils.isNullOrEmpty(name)){
					Utils.toast(mContext,"请填写企业名称");
					return;
				}
				enterpriseLegalPersonName = et_auth_person.getText().toString();
				if (StringUtils.isNullOrEmpty(enterpriseLegalPersonName)){
					Utils.toast(mContext,"请填写法人真实姓名");
					return;
				}
				businessLicenceCode = et_auth_number.getText().toString();
				if (StringUtils.isNullOrEmpty(businessLicenceCode)){
					Utils.toast(mContext,"请填写并确认证件号");
					return;
				}
				contactName = et_contact_name.getText().toString();
				if (StringUtils.isNullOrEmpty(contactName)){
					Utils.toast(mContext,"请填写联系人姓名");
					return;
				}
				contactTelephone = et_contact_phone.getText().toString();
				if (StringUtils.isNullOrEmpty(contactTelephone)){
					Utils.toast(mContext,"请填写联系人电话");
					return;
				}
				if(StringUtils.isNullOrEmpty(cardUrl)){
					Utils.toast(mContext,"请上传营业执照");
					return;
				}
				new CompanyAuthTask().execute();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cancel button's label doubles as state: its click handler copies the search
				// text into the company name only while the label reads "确定".
				if (StringUtils.isNullOrEmpty(s.toString())){
					tv_cancel.setText("关闭");
				}else {
					tv_cancel.setText("确定");
				}
				// Suggestions are fetched only while the record is unsubmitted or refused. Each
				// change starts its own GetSuggestTask, so the list shows whichever reply finishes
				// last.
				if(status == 0) {
					new GetSuggestTask(s.toString()).execute();
				}
			}
		});
		iv_login_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts tempUserInfo into the app before leaving. It returns to the caller when
				// isReturnBuy is set or from is "mine", otherwise it opens MainTabActivity.
				mApp.setUserInfo(tempUserInfo);
				if (isReturnBuy || "mine".equals(from)) {
					finish();
				}else {
					Intent intent = new Intent(CompanyAuthActivity.this,MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Typing free text and pressing "确定" sets the company name without a selected
				// suggestion, so ID is left unchanged.
				if ("确定".equals(tv_cancel.getText().toString())){
					tv_company.setText(et_search.getText().toString());
				}
                popupWindow.dismiss();
			}
		});
		iv_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the camera/album chooser. This view is disabled once the form is locked.
				choosePicDialog();
			}
		});
		area_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three area labels are passed in order, and position 0, 1 or 2 stores the
				// matching label in both belong_areaStr and area_tv. Any other position changes
				// nothing.
				bottomPopWindow = new BottomPopWindowView(mContext,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								bottomPopWindow.dismiss();
								switch (position) {
									case 0:
										belong_areaStr = "中国大陆";
										area_tv.setText("中国大陆");
										break;
									case 1:
										belong_areaStr = "中国香港";
										area_tv.setText("中国香港");
										break;
									case 2:
										area_tv.setText("中国澳门");
										belong_areaStr = "中国澳门";
										break;
									default:
										break;
								}
							}
						},"中国大陆", "中国香港", "中国澳门");
				// The cast requires mContext to be this activity.
				bottomPopWindow.showAtLocation(((CompanyAuthActivity)mContext).
						getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void initData() {
		new GetComanyDetailTask().execute();
	}

	private void initView() {
		area_tv = (TextView) findViewById(R.id.company_auth_area_tv);
		et_city = (TextView) findViewById(R.id.et_city);
		tv_company = (TextView) findViewById(R.id.tv_company);
		et_auth_person = (EditText) findViewById(R.id.et_auth_person);
		et_auth_number = (EditText) findViewById(R.id.et_auth_number);
		et_contact_name = (EditText) findViewById(R.id.et_contact_name);
		et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		iv_login_top = (ImageView) findViewById(R.id.iv_login_top);
		card_text_tv = (TextView) findViewById(R.id.company_auth_card_tex_tv);
		iv_item = (ImageView) findViewById(R.id.iv_item);
		tv_personnal_confirm = (TextView) findViewById(R.id.tv_personnal_confirm);
		iv_confirm_icon = (ImageView) findViewById(R.id.iv_confirm_icon);
		tv_noconfirm_title = (TextView) findViewById(R.id.tv_noconfirm_title);
		// The popup is built here so that et_search, tv_cancel and lv_search exist before
		// registerListener uses them.
		initPop();
	}

	/**
	 * 初始化弹窗
	 */
	private void initPop() {
		popupWindow = new PopupWindow();
		popView = LayoutInflater.from(mContext).inflate(R.layout.search_project_pop,null);
		et_search = (EditText) popView.findViewById(R.id.et_search);
		tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		lv_search = (ListView) popView.findViewById(R.id.lv_search);
		et_search.setHint("输入公司名称或关键词");
		popupWindow.setContentView(popView);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable so the search EditText inside the popup can receive typing. The background is
		// a translucent dark colour.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
	}

	/**
	 * 功能：弹出选择的dialog
	 */
	public void choosePicDialog() {
		String[] items = new String[] { "拍照", "相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getTempPath can return null, which only the camera branch checks. The
						// album branch checks it later in onActivityResult.
						tempFile = AlbumAndComera.getTempPath();
						switch (which) {
							case 0:
								if (tempFile == null) {
									Utils.toast(mContext, "sd卡不可用");
								} else {
									// The camera writes straight into tempFile through
									// EXTRA_OUTPUT, and request 101 then reads that file back.
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									Uri uri = Uri.fromFile(tempFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

									startActivityForResult(intent, 101);
								}
								break;
							case 1:
                                // Request 102 is handled by the album branch of onActivityResult.
                                startActivityForResult(IntentUtils
												.createAlbumIntent(), 102);
								break;
							default:
								break;
						}
					}
				});

		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			runOnUiThread(new Runnable() {
				private String photourl;
				@Override
				public void run() {
					bitmap = null;
					// tempFile can be null when the result arrives in a fresh instance, so the
					// path is read back from the stored share key.
					if(tempFile==null){
						photourl =new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
					}
					// A zero-length file means no photo was written. Nothing is decoded then and
					// imagePath keeps its previous value.
					if (tempFile.length() > 0) {
						// 超过1M时按大小计算采样率
						if (tempFile.length() > 1048576L) {
							// Example: a 2.5 MB photo gives ceil(2.5) = 3, so inSampleSize starts
							// at 3. A file at or under 1 MB keeps the current size.
							size = (int) (Math.ceil((tempFile.length() * 1.0f)
									/ 1048576f));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						boolean rotated = false;
						// It retries with a larger sample rate after each OutOfMemoryError. The
						// rotated flag makes sure the file on disk is turned only once across
						// retries.
						while (true) {
							try {
								options.inSampleSize = size;
								try {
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
								bitmap = BitmapFactory.decodeFile(
										tempFile.getAbsolutePath(), options);
								// A successful decode clears error and resets size so the next
								// pick starts fresh.
								error = null;
								size = 1;
								break;
							} catch (OutOfMemoryError e) {
								size++;
								error = e;
							}
							if (error == null) {
								break;
							}
						}
						try {

							// Overwrites tempFile with the rotated, downsampled JPEG at quality
							// 80, so the upload sends this smaller file.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else if (requestCode == 102) {
			if (data != null) {
				Uri uri = data.getData();
				// Document-provider URIs are turned into a file URI when ImageCutUtils can resolve
				// a path; otherwise the content URI is kept.
				if (uri != null && uri.toString().contains("/document")) {
					String path = ImageCutUtils.getPath(mContext, uri);
					if (path != null) {
						uri = Uri.fromFile(new File(path));
					}
				}
				// A non-image selection toasts and returns before the upload check.
				if(AlbumAndComera.isImage(uri.toString())){

					if (tempFile == null){
						Utils.toast(mContext, "sd卡不可用");
						return;
					}
					bitmap = null;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					while (true) {
						try {
							ContentResolver conRe = mContext.getContentResolver();
							// The picked image is copied to a local file through the content
							// resolver, and that copy is what gets decoded, recompressed and
							// uploaded.
							String copyPath = AlbumAndComera.convertStream2File(conRe.openInputStream(uri));
							// 查看处理后的图片大小. Only the first try takes the rate from it; a
							// retry after OutOfMemoryError keeps the raised rate.
							if (error == null && new File(copyPath).length() > 1048576L) {
								size = (int) Math.ceil(1.0f * new File(copyPath).length()
										/ 1048576f);
							}
							options.inSampleSize = size;
							// Below Android N, the camera temp file is rotated on each attempt,
							// not the album copy.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
								AlbumAndComera.rotate90(tempFile.getAbsolutePath());
							}
							bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
							bitmap = BitmapFactory.decodeFile(copyPath, options);
							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
										new FileOutputStream(copyPath));
							}
							// From here on, imagePath and tempFile both point at the copy.
							imagePath = copyPath;
							tempFile = new File(copyPath);
							error = null;
							size = 1;
							break;
						} catch (OutOfMemoryError e) {
							size++;
							error = e;
						}catch (Exception e) {
							e.printStackTrace();
							error = null;
							size = 1;
							Utils.toast(mContext, "图片读取失败，请重试");
							return;
						}
					}
				}else{
					Utils.toast(mContext, "图片格式不正确!");
					return;
				}
			}
		}else if (requestCode == 111 && data!= null){
			// City pick result. It does not change imagePath, so an image picked earlier is
			// uploaded again here.
			et_city.setText(data.getStringExtra("cityName"));
		}

		// An upload starts whenever imagePath names an image after any result but an album photo
		// that could not be read, including the city result.
		if (AlbumAndComera.isImage(imagePath)) {
			new UploadTask().execute();
		}
	}


	/**
	 * Adapter over projDatas. It reads the field on every call, so a replacement list is seen once
	 * the adapter is set. ViewHolder keeps the row TextView on recycled rows.
	 */
	class ProjAdatper extends BaseAdapter{

		@Override
		public int getCount() {
			return projDatas.size();
		}

		@Override
		public CompanyEntity.Data getItem(int position) {
			return projDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bind_city_item,null);
				holder.tv_city_item = (TextView) convertView.findViewById(R.id.tv_city_item);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			CompanyEntity.Data data = projDatas.get(position);
			holder.tv_city_item.setText(data.CompanyName);
			return convertView;
		}
		class ViewHolder{
			TextView tv_city_item;
		}
	}

	/**
	 * Replaced with the response list by GetSuggestTask, and read by the adapter and the row click
	 * handler.
	 */
	private List<CompanyEntity.Data> projDatas = new ArrayList<>();
	private ProjAdatper mProjAdapter;


	/**
	 * 根据搜索提示，查询新的公司详情
	 */
	class GetNewSearchTask extends AsyncTask<Void,Void,CompanyAuthSuggestEntity>{
		/**
		 * Company ID of the chosen suggestion.
		 */
		private String newcode;
		/**
		 * At the call site this receives the company name, which is sent as CompanyName.
		 */
		private String city;

		public GetNewSearchTask(String newcode,String city) {
			this.newcode = newcode;
			this.city = city;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Error views are hidden only when a network is available.
			if (Utils.isNetworkAvailable(CompanyAuthActivity.this)){
				getAllErrorGone();
			}
		}

		@Override
		protected CompanyAuthSuggestEntity doInBackground(Void... params) {
			CompanyAuthSuggestEntity info = null;
			try {
				Map<String, String> testdata = new HashMap<String, String>();
				testdata.put("test", "0");
				Map<String, String> headers1 = Apn.getHeads();
				headers1.put("sfut", tempUserInfo.SfutCookie);
				headers1.put("sfyt",tempUserInfo.sfyt);
				Gson gson = new Gson();
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("CompanyName", city);
				params1.put("ID",newcode);
				String json = gson.toJson(params1);
				try {
					// The JSON body carries CompanyName and ID. Any exception leaves info null,
					// which onPostExecute reports as a network failure.
					info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
							"Company/GetCompanyInfo",
							true, testdata, headers1,json, CompanyAuthSuggestEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(CompanyAuthSuggestEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					// Fills the licence code, company name and legal person from the reply's Data,
					// which must be non-null whenever a reply exists.
					et_auth_number.setText(result.Data.CreditCode);
					tv_company.setText(result.Data.CompanyName);
					et_auth_person.setText(result.Data.Presenter);
				} else {
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
			}
		}
	}

	/**
	 * 查询提示
	 */
	class GetSuggestTask extends AsyncTask<Void,Void,CompanyEntity>{
		public String searchStr;

		public GetSuggestTask(String str) {
			this.searchStr = str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Utils.isNetworkAvailable(CompanyAuthActivity.this)){
				getAllErrorGone();
			}
		}

		@Override
		protected CompanyEntity doInBackground(Void... params) {
			CompanyEntity info = null;
			try {
				Map<String, String> testdata = new HashMap<String, String>();
				testdata.put("test", "0");
				Map<String, String> headers1 = Apn.getHeads();
				headers1.put("sfut", tempUserInfo.SfutCookie);
				headers1.put("sfyt",tempUserInfo.sfyt);
				Gson gson = new Gson();
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("Name",searchStr);
				String json = gson.toJson(params1);
				try {
					info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
							"Company/GetCompanyListByName",
							true, testdata, headers1,json, CompanyEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(CompanyEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					// The old list is cleared first. If the reply has no Data, the list stays
					// empty and the adapter shows nothing.
					projDatas.clear();
					if (result.Data != null){
						projDatas = result.Data;
					}
					mProjAdapter = new ProjAdatper();
					lv_search.setAdapter(mProjAdapter);
					lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Picking a row stores its ID, shows its name, closes the popup, and
							// starts GetNewSearchTask to fill the remaining company fields.
							CompanyEntity.Data data = projDatas.get(position);
							new GetNewSearchTask(data.ID,data.CompanyName).execute();
							ID = data.ID;
							tv_company.setText(data.CompanyName);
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
	 * Uploads the single file at imagePath under the "pic" field. The first returned URL becomes
	 * cardUrl and is shown in iv_item.
	 */
	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private Dialog mProcessDialog;
		private boolean isCancel;
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> result = null;
			if (!isCancel) {
				try {
					ArrayList<String> list = new ArrayList<String>();
					list.add(imagePath);
					result = HttpApi.uploadFiles(list,"pic");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext,"正在上传图片...");
			// Dismissing the progress dialog, whether by the user or by onPostExecute, cancels the
			// task.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					UploadTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if(mProcessDialog!=null&&mProcessDialog.isShowing()){
				mProcessDialog.dismiss();
			}
			// A cancelled task or a finishing page leaves cardUrl unchanged.
			if (isCancel || isFinishing()) {
				return;
			}
			if(result == null || result.equals("") || result.size() <=0){
				mProcessDialog.dismiss();
				Utils.toast(mContext, "上传图片失败");
			}else{
				cardUrl = result.get(0);
				LoaderImageExpandUtil.displayImage(cardUrl,iv_item,R.drawable.pic_upload);
			}
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Marks the task cancelled so doInBackground and onPostExecute skip their work.
			isCancel = true;
		}
	}


	/**
	 * Loads the account's company record from "qual/company" and sets up the form to match its
	 * review status.
	 */
	class GetComanyDetailTask extends AsyncTask<Void,Void,CompanyDetailEntity>{

		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog is shown only when none is showing and the page is not finishing.
			// Dismissing it cancels the fetch.
			if (mProcessDialog == null || !mProcessDialog.isShowing()) {
				if(!isFinishing()){
					mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
					mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							GetComanyDetailTask.this.cancel(true);
						}
					});
				}
			}
		}

		@Override
		protected CompanyDetailEntity doInBackground(Void... voids) {
			CompanyDetailEntity info = null;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("test", "0");
			Map<String, String> headers1 = Apn.getHeads();
			headers1.put("sfut", tempUserInfo.getSfutCookie());
			headers1.put("sfyt",tempUserInfo.sfyt);

			try {
				info = HttpApi.HttpGet("qual/company",
						params,headers1, CompanyDetailEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(CompanyDetailEntity result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				// The dialog is dismissed only while the activity is still alive.
				if (CompanyAuthActivity.this != null && !CompanyAuthActivity.this.isFinishing()) {
					mProcessDialog.dismiss();
					mProcessDialog = null;
				}
			}
			if (result != null) {
				if (result.data != null) {
					//审核状态 0、认证，1 待审核 2、拒绝 3、通过
					if ("1".equals(result.data.status)){
						iv_confirm_icon.setVisibility(View.VISIBLE);
						iv_confirm_icon.setImageDrawable(getResources().getDrawable(R.drawable.auditing_icon));
						tv_noconfirm_title.setVisibility(View.GONE);
						status = 1;
					}else if ("3".equals(result.data.status)){
						iv_confirm_icon.setVisibility(View.VISIBLE);
						iv_confirm_icon.setImageDrawable(getResources().getDrawable(R.drawable.haveconfirmed_icon));
						tv_noconfirm_title.setVisibility(View.GONE);
						status = 1;
					}else {
						iv_confirm_icon.setVisibility(View.VISIBLE);
						iv_confirm_icon.setImageDrawable(getResources().getDrawable(R.drawable.noconfirm_icon));
						tv_noconfirm_title.setVisibility(View.VISIBLE);
						status = 0;
					}
					// The form stays editable only when from is empty and status is 0. Opening it
					// from elsewhere locks it even for an unsubmitted record.
					if (StringUtils.isNullOrEmpty(from) && status == 0 ){
						if (!StringUtils.isNullOrEmpty(tempUserInfo.PassportPhone)) {
							et_contact_phone.setText(tempUserInfo.PassportPhone);
						}
						// The company name is chosen through the search popup, which is reset
						// (empty query, no list) each time it opens.
						tv_company.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								et_search.setText("");
								lv_search.setAdapter(null);
								tv_title.setText("选择公司");
								popupWindow.showAtLocation(CompanyAuthActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								popupWindow.update();
							}
						});
						et_city.setClickable(true);
					}else {
						// Locked mode hides both submit buttons and stops each input from taking
						// focus or clicks.
						tv_submit.setVisibility(View.GONE);
						tv_personnal_confirm.setVisibility(View.GONE);
						et_city.setFocusable(false);
						et_city.setFocusableInTouchMode(false);
						tv_company.setFocusable(false);
						area_tv.setEnabled(false);
						iv_item.setEnabled(false);
						tv_company.setFocusableInTouchMode(false);
						et_auth_person.setFocusable(false);
						et_auth_person.setFocusableInTouchMode(false);
						et_auth_number.setFocusable(false);
						et_auth_number.setFocusableInTouchMode(false);
						et_contact_name.setFocusable(false);
						et_contact_name.setFocusableInTouchMode(false);
						et_contact_phone.setFocusable(false);
						et_contact_phone.setFocusableInTouchMode(false);
						et_city.setClickable(false);
					}
					// Stored values are shown only for submitted records. A missing value is shown
					// as a single space.
					if (status != 0 ){
						area_tv.setText(StringUtils.isNullOrEmpty(result.data.belongArea)? " ":result.data.belongArea);
						et_city.setText(StringUtils.isNullOrEmpty(result.data.city) ? " " : result.data.city);
						tv_company.setText(StringUtils.isNullOrEmpty(result.data.name) ? " " : result.data.name);
						et_auth_person.setText(StringUtils.isNullOrEmpty(result.data.enterpriseLegalPersonName) ? " " : result.data.enterpriseLegalPersonName);
						et_auth_number.setText(StringUtils.isNullOrEmpty(result.data.businessLicenceCode) ? " " : result.data.businessLicenceCode);
						et_contact_name.setText(StringUtils.isNullOrEmpty(result.data.contactName) ? " " : result.data.contactName);
						et_contact_phone.setText(StringUtils.isNullOrEmpty(result.data.contactTelephone) ? " " : result.data.contactTelephone);
						// Only the first stored picture is shown. With none, the licence image and
						// its label are hidden.
						if (result.data.qualCompanyPictureList != null && result.data.qualCompanyPictureList.size() > 0){
							card_text_tv.setVisibility(View.VISIBLE);
							iv_item.setVisibility(View.VISIBLE);
							LoaderImageExpandUtil.displayImage(result.data.qualCompanyPictureList.get(0).url,iv_item,R.drawable.pic_upload);
						}else {
							card_text_tv.setVisibility(View.GONE);
							iv_item.setVisibility(View.GONE);
						}
					}
				}
			} else {
				Utils.toast(CompanyAuthActivity.this,"网络连接异常，请重试");
			}
		}
	}

	/**
	 * Builds a CompanyAuthEntity from the fields copied by the submit handler and posts it to
	 * "qual/company/authe".
	 */
	class CompanyAuthTask extends AsyncTask<String,Void,AuthResultEntity>{

		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CompanyAuthTask.this.cancel(true);
				}
			});
		}

		@Override
		protected AuthResultEntity doInBackground(String... params) {
			AuthResultEntity info = null;
			Map<String, String> testdata = new HashMap<String, String>();
			testdata.put("test", "0");
			Map<String, String> headers1 = Apn.getHeads();
			headers1.put("sfut", tempUserInfo.SfutCookie);
			headers1.put("sfyt",tempUserInfo.sfyt);
			Gson gson = new Gson();
			CompanyAuthEntity createReq = new CompanyAuthEntity();
			createReq.city = city;
			createReq.name = name;
			createReq.enterpriseLegalPersonName = enterpriseLegalPersonName;
			createReq.businessLicenceCode = businessLicenceCode;
			createReq.contactName = contactName;
			createReq.contactTelephone = contactTelephone;
			createReq.belongArea = belong_areaStr;
			List<String> businessLicencePicture = new ArrayList<>();
			// The licence picture list always holds exactly one entry, the uploaded cardUrl.
			businessLicencePicture.add(cardUrl);
			createReq.businessLicencePicture = businessLicencePicture;
			createReq.authType = authType;
			String json = gson.toJson(createReq);
			try {
				info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"qual/company/authe",
						true, testdata, headers1,json, AuthResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(AuthResultEntity result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				// A cancelled task, for example after its dialog was dismissed, ignores the reply.
				if (isCancelled()) {
					return;
				}
				if (result != null) {
					// Code "1" means success. Both modes then leave the page, either by finishing
					// or by opening MainTabActivity.
					if ("1".equals(result.code)){
						if (authType ==0) {
							// A direct authentication success updates the cached user (company
							// name, customer type 2, city, status 3) before leaving the page.
							tempUserInfo.displayName = name;
							tempUserInfo.customerType = 2L;
							tempUserInfo.BCity = city;
							tempUserInfo.BStatus = 3L;
							mApp.setUserInfo(tempUserInfo);
							Utils.toast(CompanyAuthActivity.this, "认证成功");
						}else if (1 == authType){
							Utils.toast(mContext,"人工审核提交成功");
						}
						if (isReturnBuy){
							finish();
						}else {
							startActivity(new Intent(CompanyAuthActivity.this, MainTabActivity.class));
							finish();
						}
					}else {
						// Only errorCode "401" counts toward showing manual review. Other errors
						// just show the server message.
						if ("401".equals(result.errorCode)){
							Utils.toast(mContext,result.message);
							count++;
						}else {
							Utils.toast(CompanyAuthActivity.this,result.message);
						}
					}
					// Example: two "401" replies give count 2, so the manual-review button appears
					// and stays, because count never goes down. After one such reply it stays
					// hidden.
					if (count >=2){
						tv_personnal_confirm.setVisibility(View.VISIBLE);
					}else {
						tv_personnal_confirm.setVisibility(View.GONE);
					}
				} else {
					try {
						Utils.toast(CompanyAuthActivity.this,"网络连接异常，请重试");
					} catch (Exception e) {
					}

				}
			}
			super.onPostExecute(result);
		}
	}



}
