/*
 * Lets a user ask to return or add more of one ordered product, with a quantity, a description and
 * up to three photos. onCreate reads the intent extras, fills the product header, builds the photo
 * popup and listeners, and attaches a count watcher chosen by materialType. Each onResume calls
 * ReturnDetail, whose reply sets the limits (maxReturnNum, maxAddNum, accuracy, isShowUnit,
 * isCanAskReturn) and posts MSG_UNIT_INFO so the handler can set up the area label and keyboard
 * type. The stepper buttons, the watchers and checkCountLimit keep the count inside those limits.
 * Photos from the camera or gallery go to PictureUploader, and onUploadFinished adds them to
 * netPics for the grid; commit checks the input and sends AskProductChange, closing the screen on
 * success.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ReturnDetail;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.jc.widget.ResizeLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 申请退补
 */
public class ApplyBackOrAddActivity extends BaseActivity implements PictureUploader.UploadCallback {

	@ViewInject(id = R.id.resize_layout)
	private ResizeLayout resizeLayout;

	@ViewInject(id = R.id.scrollview)
	private ScrollView scrollView;

	@ViewInject(id = R.id.product_pic)
	private ImageView productPicView;

	@ViewInject(id = R.id.product_name)
	private TextView productNameView;

	@ViewInject(id = R.id.product_model)
	private TextView productModelView;

	@ViewInject(id = R.id.product_standard)
	private TextView productStandardView;

	@ViewInject(id = R.id.product_single_price)
	private TextView productSinglePriceView;

	@ViewInject(id = R.id.product_unitName)
	private TextView productUnitNameView;

	@ViewInject(id = R.id.product_count)
	private TextView productCountView;

	@ViewInject(id = R.id.refund, click = "click")
	private Button refundButton;

	@ViewInject(id = R.id.replenishment, click = "click")
	private Button replenishmentButton;

	@ViewInject(id = R.id.btn_reduce, click = "click")
	private ImageButton reduceButton;

	@ViewInject(id = R.id.btn_add, click = "click")
	private ImageButton addButton;

	@ViewInject(id = R.id.et_count, click = "click")
	private EditText countEdit;

	@ViewInject(id = R.id.squaremeter_to_pice)
	private TextView squareMeterView;//对应:平米

	@ViewInject(id = R.id.tv_canCommit_count)
	private TextView canCommitCountView;

	@ViewInject(id = R.id.img_add, click = "click")
	private ImageView addImageView;

	@ViewInject(id = R.id.gv_commit_photo)
	private GridView picGridView;

	@ViewInject(id = R.id.btn_commit, click = "click")
	private Button commitButton;

	@ViewInject(id = R.id.question_desc, click = "click")
	private EditText descEdit;

	@ViewInject(id = R.id.tv_word_count)
	private TextView wordCountView;

	/**
	 * Read from the intent extra "Prodect"; initIntentData reads its fields directly, so the
	 * caller must supply it.
	 */
	private ProductInfo productInfo;

	private String orderId;
	private String billId;
	private String materialId;
	/**
	 * Trimmed text of the count field, captured on each stepper or commit click and sent as
	 * AskCount.
	 */
	private String askCount;
	/**
	 * Copied from the description field on every keystroke and sent as Desc; stays null if the
	 * field is never edited.
	 */
	private String desc;

	private String isCanAskReturn;// 是否能回退的字段
	private String returnToastContent;// 退贷的提示
	/**
	 * Number of decimal places allowed in the count; it is 0 until the detail reply arrives, so
	 * the decimal watcher allows no fraction before then.
	 */
	private int accuracy;// 精度
	private String isShowUnit;//是否显示对应平米的单位

	/**
	 * Used only for the "length/1000" counter text.
	 */
	private int maxDescLength = 1000;

	private int askType = 0;// 申请的类型（0未选择 1申请退货 2申请补货）
	/**
	 * "0" allows both request types and uses the decimal watcher; "1" allows only returns and uses
	 * the integer watcher; the intent value replaces this default.
	 */
	private String materialType = "0";

	/**
	 * Placeholder limits used until ReturnDetail replaces them with the server values.
	 */
	private int maxReturnNum = 10;
	private int maxAddNum = 10;

	/**
	 * Layout height measured after the first layout pass; while it is 0, resize events are
	 * ignored.
	 */
	private int originalHeight;
	private static final int MSG_RESIZE = 1;
	private static final int MSG_UNIT_INFO= 2;
	private PicGridAdapter picAdapter;
	private View popupView;
	private PopupWindow popupWindow;
	private ImageView popupCloseView;
	private LinearLayout pictureLayout, photographLayout;
	/**
	 * File the camera writes to; it is created when the camera option is tapped and read back in
	 * onActivityResult for request 101.
	 */
	private File photoFile;
	private int addImageHeight;
	private int addImageWidth;
	/**
	 * Uploaded photos; the add tile and the popup stop allowing more at 3. They back the grid and
	 * the Pics parameter.
	 */
	private ArrayList<UploadSitePicture> netPics = new ArrayList<UploadSitePicture>();
	private String picPaths;
	private List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>();
	/**
	 * Batch handed to PictureUploader; it is cleared before each new camera or gallery batch.
	 */
	private List<PictureImageInfo> selectedPics = new ArrayList<PictureImageInfo>();
	private Dialog loadingDialog;

	private double squareMeterPerUnit = 0.0;//每个单位换成平米的值（比如每包换成1.68平米）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_refund_replenishment);
		// Must run before initTitle and the watcher choice below, because both read materialType
		// from the intent.
		initIntentData();
		initTitle();
		setLeft1("返回");
		initPopupWindow();
		initListeners();
		picAdapter = new PicGridAdapter(mContext);
		picGridView.setAdapter(picAdapter);

		// A materialType other than "0" or "1" leaves the count field with no watcher.
		if (materialType.equals("0")) {
			countEdit.addTextChangedListener(countWatcher);
		} else if (materialType.equals("1")) {
			countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			countEdit.addTextChangedListener(intCountWatcher);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the camera or gallery also refreshes the
		// limits.
		loadReturnDetail();
	}

	private void initIntentData() {
		Intent intent = getIntent();
		productInfo = (ProductInfo) intent.getSerializableExtra("Prodect");
		orderId = intent.getStringExtra("OrderID");
		billId = intent.getStringExtra("BillID");
		materialType = intent.getStringExtra("MaterialType");
		materialId = productInfo.ProductID;

		if (!StringUtils.isNullOrEmpty(productInfo.PicUrl)) {
			ImageLoader2.getInstance().displayImage(mContext, productInfo.PicUrl, productPicView);
		}

		if (!StringUtils.isNullOrEmpty(productInfo.BrandName)) {
			productNameView.setText("【" + productInfo.BrandName + "】"
					+ productInfo.ProductName);
		}

		if(materialType.equals("1")){
			productModelView.setVisibility(View.GONE);
		}else{
			if (!StringUtils.isNullOrEmpty(productInfo.Model)) {
				productModelView.setText("型号：" + productInfo.Model);
			} else {
				productModelView.setVisibility(View.GONE);
			}
		}
		

		if (!StringUtils.isNullOrEmpty(productInfo.Standard)) {
			productStandardView.setText("规格：" + productInfo.Standard);
		} else {
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			productStandardView.setVisibility(View.INVISIBLE);
		}

		if (!StringUtils.isNullOrEmpty(productInfo.Price)) {
			// The price is split at its first '.': for example "12.50" shows "单价：12" and the unit
			// view gets ".50".
			if (productInfo.Price.indexOf(".") != -1) {
				int index = productInfo.Price.indexOf(".");
				productSinglePriceView.setText("单价："
						+ productInfo.Price.substring(0, index));
				productUnitNameView.setText(productInfo.Price.substring(index,
						productInfo.Price.length()));
			} else {
				productSinglePriceView.setText("单价：" + productInfo.Price);
			}
		}

		if (!StringUtils.isNullOrEmpty(productInfo.Count)) {
			productCountView.setText("数量：" + productInfo.Count);
		}

	}

	private void initTitle() {
		// With "1" the replenishment button is hidden, so only askType 1 can be chosen.
		if (materialType.equals("0")) {
			setTitle("退补货申请");
		} else if (materialType.equals("1")) {
			setTitle("退货申请");
			replenishmentButton.setVisibility(View.GONE);
		}
	}

	private void initListeners() {

		descEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is stored in desc as it changes, so the commit reads the field without
				// querying the view.
				String details = s.toString();
				desc = details;
				int length = details.length();
				wordCountView.setText(length + "/" + maxDescLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Posting defers the read until after layout, when getHeight returns the real height.
		resizeLayout.post(new Runnable() {

			@Override
			public void run() {
				originalHeight = resizeLayout.getHeight();
				LogUtils.debug("print", "heigt" + originalHeight);
			}
		});

		/*
		 * 监听软键盘弹出与收起。
		 */
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (originalHeight != 0) {
					int change = 0;
					// A height equal to the original means the keyboard is closed (1); any other
					// height means it is open (2). Only 1 is acted on in the handler.
					if (originalHeight != h)
						change = 2;
					else
						change = 1;
					LogUtils.debug("打印", "change" + change);
					LogUtils.debug("打印", "h" + h);
					LogUtils.debug("打印", "oldh" + oldh);
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					messageHandler.sendMessage(msg);
				}
			}
		});

		/*
		 * descption内容可滑动设置
		 */
		descEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Stops the enclosing ScrollView from taking the gesture so the description can
				// scroll its own text; ACTION_UP gives control back. Returning false lets the
				// EditText handle the touch as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == 1) {// 软件盘收起
					// When the keyboard closes with the count left blank, the last non-blank value
					// recorded by a watcher is restored and the add button is enabled again.
					if (StringUtils.isNullOrEmpty(countEdit.getText().toString().trim())) {
						countEdit.setText(lastCountText);
						addButton.setEnabled(true);
						addButton
								.setBackgroundResource(R.drawable.add_n);
					}

					if (StringUtils.isNullOrEmpty(descEdit.getText().toString()
							.trim())) {
						// The hint is put back because a click on the field clears it.
						descEdit.setHint("请输入详细的问题描述");
					}

				}
				break;
			case MSG_UNIT_INFO:
				// Runs on the main thread after the detail loads, because isShowUnit and accuracy
				// are only known then. isShowUnit is null until that reply comes in, and
				// updateSquareMeter hides the area text until then.
				if(isShowUnit.equals("1")){//显示对应平米
					// Standard is expected as two numbers joined by '*'; their product divided by
					// 1,000,000 gives the area of one unit, e.g. "600*300" gives 0.18.
					String standard = productInfo.Standard;
					//两部分数据，为了相除。column用于列,bac用于行
				      int index = standard.indexOf("*");
				      String preStr = standard.substring(0, index);//相当于column
				      String bacStr = standard.substring(index+1, standard.length());//相当于bac
				      Double preDouble = Double.parseDouble(preStr);
				      Double bacDouble = Double.parseDouble(bacStr);
				     squareMeterPerUnit = (preDouble*bacDouble)/1000000;//单位：平方米
				     updateSquareMeter(countEdit.getText().toString().trim());
				}else{//不显示对应平米
					squareMeterView.setVisibility(View.GONE);
				}				
				if (accuracy == 0) {// 此数量后面不需要输入小数点
					countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				break;
			}
		}
	};

	public void click(View v) {
		switch (v.getId()) {
		case R.id.refund:// 退货
			// Both stepper buttons are reset first; if the detail has not loaded yet
			// (isCanAskReturn null), nothing else happens.
			reduceButton.setEnabled(true);
			reduceButton
					.setBackgroundResource(R.drawable.minus_n);
			addButton.setEnabled(true);
			addButton
					.setBackgroundResource(R.drawable.add_n);

			if (isCanAskReturn == null) {
				break;
			}
			if (isCanAskReturn.equals("1")) {// 能退货
				// A return is selected only while some quantity is left to return; the hint shows
				// that limit.
				if (maxReturnNum > 0) {
					refundButton.setBackgroundResource(R.drawable.btn_clicked);
					replenishmentButton
							.setBackgroundResource(R.drawable.btn_unclicked);
						askType = 1;
					String text = "您最多可提交数量为" + maxReturnNum;
					canCommitCountView.setVisibility(View.VISIBLE);
					canCommitCountView.setText(text);
				} else {
					ToastUtils2.showToast(mContext, "该材料已经全部退货完毕，不能再退更多了哦", 2000);
				}
			} else {
				// If returns are not allowed at all, the button is disabled for the rest of the
				// session.
				refundButton.setEnabled(false);
				refundButton.setBackgroundResource(R.drawable.btn_unclickable);
				ToastUtils2.showToast(mContext, "该材料已经全部退货完毕，不能再退更多了哦", 2000);
			}
			break;

		case R.id.replenishment:// 补货
			// Has an effect only for materialType "0"; the refund button gets its unselected look
			// back only when returns are allowed.
			if(materialType.equals("0")){
				replenishmentButton.setBackgroundResource(R.drawable.btn_clicked);
				reduceButton.setEnabled(true);
				reduceButton.setBackgroundResource(R.drawable.minus_n);
				addButton.setEnabled(true);
				addButton.setBackgroundResource(R.drawable.add_n);

				if ("1".equals(isCanAskReturn)) {
					refundButton
							.setBackgroundResource(R.drawable.btn_unclicked);
				}
				canCommitCountView.setVisibility(View.GONE);

				askType = 2;				
			}
			break;

		case R.id.btn_reduce:// 减少数量
			// updateSquareMeter gets the value before the step; for materialType "0" the watcher
			// updates the area again after setText.
			askCount = countEdit.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(askCount)) {
				updateSquareMeter(askCount);
				if (askCount.equals("1")) {
					ToastUtils2.showToast(mContext, "数量不能为0哦", 2000);
					reduceButton.setEnabled(false);
					reduceButton.setBackgroundResource(R.drawable.minus_gray);
				} else {
					// Decimals below 1 are blocked; otherwise 1 is subtracted through BigDecimal,
					// e.g. "2.5" gives 1.5. "1" was handled above and integers stop at 1.
					if (isDecimal(askCount)) {
						double reduce = parseToDouble(askCount);
						if (reduce > 0 && reduce < 1) {
							ToastUtils2.showToast(mContext, "数量不能小于0哦", 2000);
							reduceButton.setEnabled(false);
							reduceButton
									.setBackgroundResource(R.drawable.minus_gray);
						} else {
							BigDecimal b1 = new BigDecimal(reduce + "");
							BigDecimal b2 = new BigDecimal("1");
							double newNum = b1.subtract(b2).doubleValue();// 减一之后的结果
							countEdit.setText(newNum + "");
						}
					} else {// 整数
						int posNum = Integer.valueOf(askCount);
						if (posNum - 1 < 1) {
							ToastUtils2.showToast(mContext, "数量不能小于0哦", 2000);
							reduceButton.setEnabled(false);
							reduceButton
									.setBackgroundResource(R.drawable.minus_gray);
						} else {
							countEdit.setText((posNum - 1) + "");
						}
					}
				}
			} else {
				// setText runs before the button is disabled because the watchers' onTextChanged
				// enables both stepper buttons again.
				countEdit.setText("1");
				reduceButton.setEnabled(false);
				reduceButton.setBackgroundResource(R.drawable.minus_gray);
			}
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
			break;

		case R.id.btn_add:// 增加
			askCount = countEdit.getText().toString().trim();
			// The add button does nothing until a request type is chosen.
			if(askType!=0){
				if (!StringUtils.isNullOrEmpty(askCount)) {// 不为空
					updateSquareMeter(askCount);
					switch (askType) {
					case 1:// 退货
						// A decimal count below the limit just gains 1, e.g. "9.5" with a limit of
						// 10 becomes 10.5; the decimal watcher's checkCountLimit then clamps it to
						// 10.
						if (isDecimal(askCount)) {// 小数
							double fc = Double.valueOf(askCount);
							if (fc < maxReturnNum) {
								countEdit.setText(1 + fc + "");
							} else {
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
								
								ToastUtils2.showToast(mContext, "最多只能选"+maxReturnNum+"件哦", 2000);
								countEdit.setText(maxReturnNum + "");
							}
							reduceButton.setEnabled(true);
							reduceButton.setBackgroundResource(R.drawable.minus_n);
						} else {// 整数
							int ic = Integer.valueOf(askCount);
							if (ic < maxReturnNum) {
								countEdit.setText((ic + 1) + "");
							} else {
								ToastUtils2.showToast(mContext, "最多只能选"+maxReturnNum+"件哦", 2000);
								countEdit.setText(maxReturnNum + "");
								
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
							}
							reduceButton.setEnabled(true);
							reduceButton
									.setBackgroundResource(R.drawable.minus_n);
						}

						break;
					// The replenishment stepper is capped at a fixed 500; commit checks the count
					// separately against maxAddNum.
					case 2:// 补货
						if (isDecimal(askCount)) {
							double ft = Double.valueOf(askCount);
							if (ft < 500) {
								countEdit.setText(1 + ft + "");
							} else {
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
								
								ToastUtils2.showToast(mContext, "最多只能选500件哦", 2000);
								countEdit.setText(500 + "");
							}
							reduceButton.setEnabled(true);
							reduceButton
									.setBackgroundResource(R.drawable.minus_n);
						} else {
							int it = Integer.valueOf(askCount);
							if (it < 500) {
								countEdit.setText((it + 1) + "");
							} else {
								ToastUtils2.showToast(mContext, "最多只能选500件哦", 2000);
								countEdit.setText(500 + "");
								
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
							}
							reduceButton.setEnabled(true);
							reduceButton
									.setBackgroundResource(R.drawable.minus_n);
						}
						break;
					}
				} else {
					// Blank count starts at 1, with minus disabled after setText for the same
					// reason as in the reduce branch.
					countEdit.setText("1");
					reduceButton.setEnabled(false);
					reduceButton
							.setBackgroundResource(R.drawable.minus_gray);
					addButton.setEnabled(true);
					addButton.setBackgroundResource(R.drawable.add_n);
				}
			}else{// 没有选择退货或补货，提示先选择
				ToastUtils2.showToast(mContext, "请先选择申请类型", 2000);
			}
			break;

		case R.id.question_desc:// desc键入
			descEdit.setHint("");
			break;

		case R.id.img_add:// 加号
			// With fewer than 3 photos the source picker opens; otherwise the first photo is shown
			// in the pager.
			if (netPics != null && netPics.size() < 3) {
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				Intent lintent = new Intent(this, ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();
				urlList.add(netPics.get(0).picurl);
				lintent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				lintent.putExtra("position", 0);
				startActivity(lintent);
			}
			break;
		case R.id.btn_commit:// 提交申请
			switch (askType) {
			case 0:
				ToastUtils2.showToast(mContext, "请选择申请类型", 2000);
				break;

			default:
				askCount = countEdit.getText().toString().trim();
				// A blank count counts as 0 and triggers the prompt; the value must parse as a
				// number.
				double commitCount = StringUtils.isNullOrEmpty(askCount) ? 0 : Double.valueOf(askCount);
				if(commitCount == 0){
					ToastUtils2.showToast(mContext, "请填写申请数量", 2000);
				}else{
					switch (askType) {
					case 1:// 退货
						// Returns are checked against maxReturnNum and replenishment against
						// maxAddNum, both from the detail reply; a non-blank description is also
						// required.
						if (commitCount > maxReturnNum) {
							ToastUtils2.showToast(mContext, "您最多提交数量为"+maxReturnNum, 2000);
						} else {
							if (StringUtils.isNullOrEmpty(descEdit.getText().toString()
									.trim())) {
								ToastUtils2.showToast(mContext, "请填写问题描述", 2000);
							} else {
								// The dialog is shown before the request and dismissed in the
								// request callbacks.
								loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
								commitAskProduct();
							}
						}
						break;
					case 2:// 补货
						if (commitCount > maxAddNum) {
							ToastUtils2.showToast(mContext, "您最多提交数量为"+maxAddNum, 2000);
						} else {
							if (StringUtils.isNullOrEmpty(descEdit.getText().toString()
									.trim())) {
								ToastUtils2.showToast(mContext, "请填写问题描述", 2000);
							} else {
								loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
								commitAskProduct();

							}
						}
						break;
					}
				}
				
				break;
			}
			break;
		}
	}

	/**
	 * Last non-blank count seen before an edit; the handler puts it back when the keyboard closes
	 * on an empty field.
	 */
	private String lastCountText = "1";

	//限制数量输入小数点后的位数
	private TextWatcher countWatcher = new TextWatcher() {
		private String previousText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			reduceButton.setEnabled(true);
			reduceButton
					.setBackgroundResource(R.drawable.minus_n);
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				lastCountText = s.toString().trim();
			}
			// The keyboard type is switched here because accuracy is known only after the detail
			// reply.
			if(accuracy == 0){//此数量后面不需要输入小数点
				countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			previousText = s.toString();
			// When the text fails TextUtil.isValidDecimal with 4 and accuracy, its last character
			// is removed, the field is rewritten and the caret moves back one; setText runs this
			// watcher again on the shorter text.
			if (!TextUtil.isValidDecimal(previousText, 4, accuracy)) {
				if (previousText.length() > 0) {
					s.delete(previousText.length() - 1, previousText.length());
					selectionStart = countEdit.getSelectionStart();
					countEdit.setText(s);
					countEdit.setSelection(selectionStart - 1);
				}
			}
			// Checks against the limits with a decimal parse; the area then comes from the view
			// text, which may have just been trimmed or clamped.
			checkCountLimit("0", s.toString().trim());
			updateSquareMeter(countEdit.getText().toString().trim());
		}
	};

	// 数量不能输入超过4位数
	private TextWatcher intCountWatcher = new TextWatcher() {
		private CharSequence previousText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A length of 5 is one digit past the four allowed, so the user is told before
			// afterTextChanged trims it.
			if (s.length() == 5) {
				ToastUtils2.showToast(ApplyBackOrAddActivity.this, "最多输入4位数");
			}
			reduceButton.setEnabled(true);
			reduceButton
					.setBackgroundResource(R.drawable.minus_n);
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousText = s;
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				lastCountText = s.toString().trim();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When previousText is longer than 4 characters, the character before the caret is
			// deleted and the caret moves back one.
			if (previousText.length() > 4) {
				selectionStart = countEdit.getSelectionStart();
				LogUtils.info("ID", "" + selectionStart);
				selectionEnd = countEdit.getSelectionEnd();
				s.delete(selectionStart - 1, selectionEnd);
				countEdit.setText(s);
				countEdit.setSelection(selectionStart - 1);
			}
			checkCountLimit("1", s.toString().trim());
		}
	};
	
	//数量的限制判断
	private void checkCountLimit(String mType,String str){
		// Runs on every edit, including programmatic setText, so with no type chosen each change
		// shows the prompt.
		switch (askType) {
		case 0://没选择类型
			ToastUtils2.showToast(mContext, "请选择申请类型");
			break;
		case 1://退货
			if (!StringUtils.isNullOrEmpty(str)) {
				if(mType.equals("0")){
					// mType "0" compares as a double; e.g. with a limit of 10, "12.5" is replaced
					// by "10" and the add button is disabled.
					double input = Double.valueOf(str);
					if (input > maxReturnNum) {
						ToastUtils2.showToast(mContext, "最多只能选" + maxReturnNum + "件哦", 2000);
						countEdit.setText(maxReturnNum + "");
						reduceButton.setEnabled(true);
						reduceButton
								.setBackgroundResource(R.drawable.minus_n);
						addButton.setEnabled(false);
						addButton
								.setBackgroundResource(R.drawable.add_gray);
					}
				}else{
					int num = Integer.valueOf(str);
					// For integers a value equal to the limit is left as is; only a larger one is
					// clamped.
					if (num >= maxReturnNum) {
						if (num > maxReturnNum) {
							ToastUtils2.showToast(mContext, "最多只能选" + maxReturnNum + "件哦",
									2000);
							countEdit.setText(maxReturnNum + "");
							reduceButton.setEnabled(true);
							reduceButton
									.setBackgroundResource(R.drawable.minus_n);
							addButton.setEnabled(false);
							addButton
									.setBackgroundResource(R.drawable.add_gray);
						}
					}
				}
			}
			break;
		case 2://补货
			if (!StringUtils.isNullOrEmpty(str)) {
				// Replenishment is capped at 500 whatever the number format.
				if (Double.valueOf(str) > 500) {
					ToastUtils2.showToast(mContext, "最多只能选500件哦", 2000);
					countEdit.setText(500 + "");
					reduceButton.setEnabled(true);
					reduceButton
							.setBackgroundResource(R.drawable.minus_n);
					addButton.setEnabled(false);
					addButton.setBackgroundResource(R.drawable.add_gray);
				}
			}
			break;
		}
	}

	private void initPopupWindow() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.change_sitephoto_select, null);
		// The popup fills the screen and offers close, gallery and camera.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupCloseView = (ImageView) popupView
				.findViewById(R.id.iv_site_select_close);
		pictureLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_site_picture);
		photographLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_site_photograph);
		popupCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		pictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (netPics != null && netPics.size() < 3) {
					Intent intent = new Intent(ApplyBackOrAddActivity.this,
							ShowPhotoActivity.class);
					int leastNum = 0;
					if (netPics != null && netPics.size() > 0) {
						leastNum = netPics.size();
					}
					// The gallery may return only the remaining slots, e.g. 1 uploaded photo
					// allows 2 more; the result comes back as request 102.
					intent.putExtra("count", 3 - leastNum);
					startActivityForResult(intent, 102);
					popupWindow.dismiss();
				} else {
					ToastUtils2.showToast(mContext, "最多上传3张", 2000);
				}
			}
		});
		photographLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (netPics != null && netPics.size() < 3) {
					// A null file means no storage is available, so the camera is not started.
					photoFile = ImageFileUtils.createImageFile();
					if (photoFile == null) {
						ToastUtils2.showToast(mContext, "sd卡不可用", 2000);
					} else {
						startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile),
								101);
						popupWindow.dismiss();
					}
				} else {
					ToastUtils2.showToast(mContext, "最多上传3张");
				}
			}
		});
	}
	
	//获取退货详情
	public void loadReturnDetail(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("BillId", billId);
		param.put("MaterialType", materialType);
		param.put("MaterialID", materialId);
		mHttpApi.request(paramFactory("v4.3", false, "ReturnDetail", param,
				true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed detail request is not retried here; the next resume loads it again.
				ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
			}
			@Override
			public void onStart() {
				super.onStart();
			}

			// Called from onSuccess; a reply with issuccess other than "1" shows the server
			// message and leaves the limits unchanged.
			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("cj","退货详情---->"+t.toString());
					ReturnDetail detail = JsonParser.parse(t, ReturnDetail.class);
					if (detail != null) {
						if (detail.issuccess.equals("1")) {
							isCanAskReturn = detail.IsCanAskReturn;
							// The limits come as strings and are parsed with Integer.valueOf.
							maxReturnNum = Integer.valueOf(detail.MaxReturnNum);
							returnToastContent = detail.ReturnToastContent;
							maxAddNum = Integer.valueOf(detail.MaxAddNum);
							accuracy = Integer.valueOf(detail.Accuracy);
							isShowUnit = detail.IsShowUnit;
							
							// The handler reads the isShowUnit field itself; msg.obj is not read.
							Message msg = new Message();
							msg.what = MSG_UNIT_INFO;
							msg.obj = isShowUnit;
							messageHandler.sendMessage(msg);
							
						} else {
							ToastUtils2.showToast(mContext, detail.errormessage);
						}
					}
				}
			}
		}, true);
	}

	public void commitAskProduct() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderId", orderId);
		params.put("BillID", billId);
		params.put("MaterialType", materialType);
		params.put("MaterialID", materialId);
		params.put("AskType", askType+"");// （1--退货，2--补货）
		params.put("AskCount", askCount + "");// 申请数量
		params.put("Desc",desc);// 问题描述
		// Pics is sent only when photos exist, as their URLs joined by commas.
		if(netPics.size() != 0){
			String picUris = joinPicUrls(netPics);
			LogUtils.debug("cj", "图片路径转换后："+picUris);
			if(!StringUtils.isNullOrEmpty(picUris)){
				params.put("Pics", picUris);
			}
		}
		mHttpApi.request(paramFactory("v4.3", false, "AskProductChange", params,
				true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				ToastUtils2.showToast(mContext, "提交失败，请再次尝试！");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					// The dialog is closed before parsing; success closes the screen, and a server
					// error leaves it open so the user can retry.
					loadingDialog.dismiss();
					RequestResult bean = JsonParser
							.parse(t, RequestResult.class);
					if (bean != null) {
						if (bean.issuccess.equals("1")) {
							finish();
							
						} else {
							ToastUtils2.showToast(mContext, bean.errormessage);
						}
					}
				} else {// 网络不流畅，加载数据为空时
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					ToastUtils2.showToast(mContext,"提交失败，请重新尝试");
				}
			}
		}, true);
	}

	class PicGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public PicGridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Gives the number of uploaded photos; the grid is rebuilt from netPics after each
			// change.
			return netPics.size() > 0 ? netPics.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return netPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PicHolder holder;
			if (convertView == null) {
				holder = new PicHolder();
				convertView = inflater.inflate(
						R.layout.askproductchange_image_item, null);
				holder.pictureView = (ImageView) convertView
						.findViewById(R.id.iv_change_picture);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.iv_change_picture_delete);
				convertView.setTag(holder);
			} else {
				holder = (PicHolder) convertView.getTag();
			}
			UploadSitePicture info = netPics.get(position);
			holder.pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader2.getInstance().displayImage(context, info.picurl,
					holder.pictureView);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Removes by the position captured when the row was bound, then resizes the
					// grid to the new count.
					netPics.remove(position);
					updateGridLayout();
					picAdapter.notifyDataSetChanged();
					picAdapter.notifyDataSetInvalidated();
				}
			});

			// The add tile is hidden once 3 photos are shown, which stops further additions.
			if (netPics.size() == 3) {
				addImageView.setVisibility(View.GONE);
			} else {
				addImageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class PicHolder {
			private ImageView pictureView;
			private ImageView deleteView;
		}
	}

	/**
	 * 添加图片后更新gridview的width、columnWidth等
	 */
	private void updateGridLayout() {
			int size = netPics.size();
			int gridviewWidth;
			int itemWidth;
			int horizontalSpacing;
			int height = 100;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// Sizes the grid to one row of size columns of 100dp plus 10dp spacing; e.g. 2 photos
			// at density 2 give 440 px.
			gridviewWidth = (int) (size * (100 + 10) * density);
			itemWidth = (int) (height * density);
			horizontalSpacing = (int) (10 * density);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			picGridView.setVisibility(View.VISIBLE);
			picGridView.setLayoutParams(params);
			picGridView.setColumnWidth(itemWidth);
			picGridView.setHorizontalSpacing(horizontalSpacing);
			picGridView.setStretchMode(GridView.NO_STRETCH);
			picGridView.setNumColumns(size);
			int top = (int) (5 * density);
			int i = (int) (8 * density);
			addImageView.setPadding(top, top, 0, 0);
	}
	
	/**
	 * 将需要提交的图片路径转换成字符串，字符串的格式为"10456797,10456789,10457896"
	 */
	private String joinPicUrls(List<UploadSitePicture> allPics){
		// Each URL gets a trailing comma and the last one is trimmed, e.g. ["a","b"] gives "a,b";
		// the list must not be empty, since the trim expects at least one comma.
		String allUrls = "";
		for(int i=0;i<allPics.size();i++){
			allUrls += allPics.get(i).picurl+",";
		}
		allUrls = allUrls.substring(0, allUrls.length()-1);
		return allUrls;
	}

	/**
	 * 测量addimageview的高度
	 */
	private void measureAddImage() {
		int w = View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// The results are stored in addImageHeight and addImageWidth.
		addImageView.measure(w, h);
		addImageHeight = addImageView.getHeight();
		addImageWidth = addImageView.getWidth();
	}

	/**
	 * 图片上传后的回调
	 */
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// New uploads are added after the existing ones, and the grid is resized and refreshed; an
		// empty or null result shows the network error toast.
		if(mNetPic != null && mNetPic.size() !=0){
			for (UploadSitePicture uploadSitePicture : mNetPic) {
				netPics.add(uploadSitePicture);
			}
			measureAddImage();
			updateGridLayout();
			picAdapter.notifyDataSetChanged();
			picAdapter.notifyDataSetInvalidated();
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else {
					result.append("," + mNetPic.get(i).picurl);
				}
			}
			// picPaths holds only this batch's URLs, joined by commas.
			picPaths = result.toString();
			LogUtils.debug("cj", "图片路径：以，分隔"+picPaths);
		}else{
			ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
		}

	}

	private PictureImageInfo currentPicInfo = new PictureImageInfo();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {// 拍照
			// The camera file exists only if the camera wrote to it, so a cancelled capture
			// uploads nothing.
			if (photoFile.exists()) {
				String imagePath = photoFile.getAbsolutePath();
				currentPicInfo = new PictureImageInfo();
				currentPicInfo.ImagePath = imagePath;
				// Type 1 marks a camera photo and Type 2 a gallery path; each batch replaces
				// selectedPics and is handed to a new PictureUploader.
				currentPicInfo.Type = 1;
				currentPicInfo.uri = Uri.fromFile(photoFile);
				selectedPics.clear();
				selectedPics.add(currentPicInfo);
				PictureUploader uploadPicUtils = new PictureUploader(
						mContext, selectedPics);
				uploadPicUtils.upload();
			}
		}
		// Gallery results arrive as a "paths" string list; each path is parsed into a Uri.
		if (requestCode == 102) {
			if (data != null) {
				ArrayList<String> stringArrayListExtra = data
						.getStringArrayListExtra("paths");
				if (stringArrayListExtra != null) {
					selectedPics.clear();
					for (int i = 0; i < stringArrayListExtra.size(); i++) {
						String string = stringArrayListExtra.get(i);
						PictureImageInfo info = new PictureImageInfo();
						info.ImagePath = string;
						info.Type = 2;
						info.uri = Uri.parse(string);
						selectedPics.add(info);
					}
					// The activity is passed as the context and also implements
					// PictureUploader.UploadCallback.
					PictureUploader uploadPicUtils = new PictureUploader(this,
							selectedPics);
					uploadPicUtils.upload();
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch down outside the focused EditText hides the keyboard; the event is always passed
		// on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isTouchOutsideEditText(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons mean a touch exactly on the field's edge counts as outside; a
			// focused view that is not an EditText never counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		// An open photo popup is closed first; only a second back press leaves the screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			finish();
			super.onBackPressed();
		}
	}
	
	//判断是否含有小数点
	private boolean isDecimal(String str){
		boolean isTrue = false;
		// Any '.' counts, so "5." is treated as a decimal.
		if(str.indexOf(".") != -1){
			isTrue = true;
		}
		return isTrue;
	}
	
	//数量字符串转化为double类型的工具类
	private double parseToDouble(String str){
		// BigDecimal throws NumberFormatException on text that is not a number.
		BigDecimal bd = new BigDecimal(str);
		return bd.doubleValue();
	}
	
	//将数量转换为平米的方法,参数为输入的数量
	private void updateSquareMeter(String count){
		if("1".equals(isShowUnit)){//显示对应平米
			if (!StringUtils.isNullOrEmpty(count)) {
				BigDecimal b1 = new BigDecimal(count);
				BigDecimal b2 = new BigDecimal(squareMeterPerUnit+"");

				// Multiplies through BigDecimal, then shows exactly three decimals: longer results
				// are cut (0.1234 becomes "0.123") and shorter ones padded (0.54 becomes "0.540").
				double result =b1.multiply(b2).doubleValue();
				String s = String.valueOf(result); 
				if(s.indexOf(".") != -1){//有小数点
					int k = s.indexOf(".");
					int num = s.length()-1-k;
					if(num>3){
						s = s.substring(0, k+4);
					}else if(num==2){
						s = s + "0";
					}else if(num==1){
						s = s + "00";
					}else if(num==0){
						s = s + "000";
					}
				}
					
				
				squareMeterView.setVisibility(View.VISIBLE);
				squareMeterView.setText("对应:"+s+"平米");		
			}
		}else{//不显示对应平米
			squareMeterView.setVisibility(View.GONE);
		}

	}

}
