/*
 * Lets the user apply to return or replenish one product from an order, with a quantity, a problem
 * description and up to three photos. onCreate reads the product, order and bill from the
 * launching intent, fills the header, and attaches one of two quantity watchers chosen by material
 * type. Each onResume fetches the return limits and unit settings from the server, then posts
 * message 2 to the handler so the area readout and the input type are refreshed. The click method
 * handles the type buttons, the stepper and the submit button. Photos go through a popup to the
 * camera or a picker, are uploaded by PictureUploader, and come back through onUploadFinished into
 * uploadedPictures, which the grid adapter shows and submitAskChange sends as a comma-joined list.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ReturnDetail;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.jc.widget.PictureImageInfo;
import com.solvivo.jc.widget.ResizeLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ApplyBackOrAddActivity extends BaseActivity implements PictureUploader.UploadCallback {

	/**
	 * Sent as the AskType request value; askType stays 0 until the user picks one of these two,
	 * and the stepper and submit button refuse to act while it is 0.
	 */
	private static final int ASK_TYPE_REFUND = 1;
	private static final int ASK_TYPE_REPLENISH = 2;
	@ViewInject(id = R.id.resize_layout)
	private ResizeLayout resizeLayout;
	@ViewInject(id = R.id.scrollview)
	private ScrollView scrollView;
	@ViewInject(id = R.id.product_pic)
	private ImageView productPic;
	@ViewInject(id = R.id.product_name)
	private TextView productName;
	@ViewInject(id = R.id.product_model)
	private TextView productModel;
	@ViewInject(id = R.id.product_standard)
	private TextView productStandard;
	@ViewInject(id = R.id.product_single_price)
	private TextView productSinglePrice;
	@ViewInject(id = R.id.product_unitName)
	private TextView productUnitName;
	@ViewInject(id = R.id.product_count)
	private TextView productCount;
	@ViewInject(click = "click", id = R.id.refund)
	private Button refundButton;
	@ViewInject(click = "click", id = R.id.replenishment)
	private Button replenishmentButton;
	@ViewInject(click = "click", id = R.id.btn_reduce)
	private ImageButton reduceButton;
	@ViewInject(click = "click", id = R.id.btn_add)
	private ImageButton addButton;
	@ViewInject(click = "click", id = R.id.et_count)
	private EditText countEdit;
	private String picUrls;
	private Dialog progressDialog;
	private PopupWindow photoPopup;
	private View popupView;
	private ImageView closeIcon;
	private LinearLayout sitePictureLayout;
	private LinearLayout sitePhotographLayout;
	/**
	 * Height of the root layout after its first layout pass; zero until then, and resize events
	 * are ignored while it is zero.
	 */
	private int resizeLayoutHeight;
	private int addImageHeight;
	private int addImageWidth;
	@ViewInject(id = R.id.squaremeter_to_pice)
	private TextView squareMeterText;
	@ViewInject(id = R.id.tv_canCommit_count)
	private TextView canCommitCountText;
	@ViewInject(click = "click", id = R.id.img_add)
	private ImageView addImageView;
	@ViewInject(id = R.id.gv_commit_photo)
	private GridView photoGridView;
	@ViewInject(click = "click", id = R.id.btn_commit)
	private Button commitButton;
	@ViewInject(click = "click", id = R.id.question_desc)
	private EditText questionDescEdit;
	private int maxDescLength = 1000;// 问题描述字数限制
	@ViewInject(id = R.id.tv_word_count)
	private TextView wordCountText;// 问题描述字数计数
	private ProductInfo productInfo;// 从前面界面传过来的
	private String orderId;// 从前面界面传过来
	private String billId;// 补货单或退货单的id，前面界面传过来
	/**
	 * Its value comes from the intent in fillProductInfo, so the "0" written here is always
	 * replaced before setupTitle or onCreate read it.
	 */
	private String materialType = "0";// 商品类型，（0-补货单，1-退货单）前面界面传过来
	private String productId;// 商品ID ,从前面界面传过来
	private int askType = 0;
	private String askCount;// 提交的补、退货数量
	private String questionDesc;// 问题描述
	private String isCanAskReturn;// 该商品是否可以退货，“0”，不可退货，”1“，可退货
	private String returnToastContent;// 当前补货单不能再退货时给出提示
	private int accuracy;// 数量精度
	private String isShowUnit;// 是否显示计价单位(1-以平米计价，0-不需要)
	/**
	 * Both limits keep these defaults only until the detail reply replaces them with server
	 * values.
	 */
	private int maxReturnNum = 10;// 可退货最大数量
	private int maxAddNum = 10;// 可补货最大数量

	private PhotoAdapter photoAdapter;

	private File photoFile;
	private ArrayList<UploadSitePicture> uploadedPictures = new ArrayList<UploadSitePicture>();

	private List<PictureImageInfo> localPictures = new ArrayList<PictureImageInfo>();
	private List<PictureImageInfo> selectedPictures = new ArrayList<PictureImageInfo>();
	/**
	 * Square metres per unit of count, derived from the product standard in handler message 2; it
	 * stays 0 if areas are not shown.
	 */
	private double squareMeterFactor = 0;// 平米计价单位的因子

	/**
	 * Last non-empty count text, saved before each edit and put back by the handler when the count
	 * box is left empty.
	 */
	private String lastInputCount = "1";

	/**
	 * All UI changes from the resize listener and the detail request go through this handler.
	 * Message 1 carries arg1 from onResize: 1 means the layout is back to its first recorded
	 * height, 2 means it differs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					// With the layout back at full height, an emptied count box gets its last
					// value back and the add button is re-enabled.
					if (StringUtils.isNullOrEmpty(countEdit.getText().toString().trim())) {
						countEdit.setText(lastInputCount);
						addButton.setEnabled(true);
						addButton.setBackgroundResource(R.drawable.add_n);
					}
					if (StringUtils.isNullOrEmpty(questionDescEdit.getText().toString().trim())) {
						questionDescEdit.setHint("请输入详细的问题描述");
					}
				}
				break;
			case 2:
				// Runs only after loadReturnDetail has filled isShowUnit and accuracy. Before that
				// reply arrives isShowUnit is null, and updateSquareMeter hides the area text.
				if (isShowUnit.equals("1")) {
					// The standard is two sizes joined by "*". Example: "600*600" gives 600 * 600
					// / 1000000 = 0.36 square metres per unit, and a count of 2 then shows 0.720.
					String standard = productInfo.Standard;// 规格
					int index = standard.indexOf("*");
					String preStr = standard.substring(0, index);
					String bacStr = standard.substring(index + 1, standard.length());
					Double preDouble = Double.parseDouble(preStr);
					Double bacDouble = Double.parseDouble(bacStr);
					squareMeterFactor = (preDouble * bacDouble) / 1000000;
					updateSquareMeter(countEdit.getText().toString().trim());
				} else {
					squareMeterText.setVisibility(View.GONE);
				}
				// Accuracy 0 means whole numbers only, so the keyboard is switched to plain
				// digits.
				if (accuracy == 0) {
					countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);// 数字输入
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_refund_replenishment);
		// Must run first: it sets materialType, productId and the other intent values that the
		// title, the watchers and the requests depend on.
		fillProductInfo();
		setupTitle();
		setLeft1("返回");
		initPopupWindow();
		setupListeners();
		photoAdapter = new PhotoAdapter(mContext);
		photoGridView.setAdapter(photoAdapter);
		// Material type "0" lets the count carry decimals up to the server's accuracy; type "1"
		// takes whole numbers only, capped at four digits by limitTextWatcher.
		if (materialType.equals("0")) {
			countEdit.addTextChangedListener(countTextWatcher);
		} else if (materialType.equals("1")) {
			countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			countEdit.addTextChangedListener(limitTextWatcher);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the camera or picker, so the limits are
		// fetched again each time.
		loadReturnDetail();
	}

	private void fillProductInfo() {
		Intent intent = getIntent();
		productInfo = (ProductInfo) intent.getSerializableExtra("Prodect");
		orderId = intent.getStringExtra("OrderID");
		billId = intent.getStringExtra("BillID");
		materialType = intent.getStringExtra("MaterialType");
		productId = productInfo.ProductID;
		// Images are requested at 90 by 90 through StringUtils.getImageUrl; with no picture URL
		// the view keeps its layout default.
		if (!StringUtils.isNullOrEmpty(productInfo.PicUrl)) {
			ImageLoader.getInstance().displayImage(StringUtils.getImageUrl(productInfo.PicUrl, 90, 90, true), productPic);
		}
		if (!StringUtils.isNullOrEmpty(productInfo.BrandName)) {
			productName.setText("【" + productInfo.BrandName + "】" + productInfo.ProductName);
		}
		if (materialType.equals("1")) {
			productModel.setVisibility(View.GONE);
		} else {
			if (!StringUtils.isNullOrEmpty(productInfo.Model)) {
				productModel.setText("型号：" + productInfo.Model);
			} else {
				productModel.setVisibility(View.GONE);
			}

		}

		if (!StringUtils.isNullOrEmpty(productInfo.Standard)) {
			productStandard.setText("规格：" + productInfo.Standard);
		} else {
			productStandard.setVisibility(View.INVISIBLE);
		}

		if (!StringUtils.isNullOrEmpty(productInfo.Price)) {
			// The price is split at the first dot: the part before it follows the label, and the
			// dot and everything after it go to the unit view. Example: "35.5/m" shows "单价：35" and
			// ".5/m".
			if (productInfo.Price.indexOf(".") != -1) {
				int index = productInfo.Price.indexOf(".");
				productSinglePrice.setText("单价：" + productInfo.Price.substring(0, index));
				productUnitName.setText(productInfo.Price.substring(index, productInfo.Price.length()));
			} else {
				productSinglePrice.setText("单价：" + productInfo.Price);
			}
		}
		if (!StringUtils.isNullOrEmpty(productInfo.Count)) {
			productCount.setText("数量：" + productInfo.Count);
		}
	}

	private void setupTitle() {
		if (materialType.equals("0")) {
			setTitle("退补货申请");
		} else if (materialType.equals("1")) {
			setTitle("退货申请");
			// Return-only bills have no replenish option, so that button is hidden.
			replenishmentButton.setVisibility(View.GONE);
		}
	}

	private void setupListeners() {
		questionDescEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String details = s.toString();
				// The description is cached on every change; submitAskChange sends this field, not
				// the box's text.
				ApplyBackOrAddActivity.this.questionDesc = details;
				int length = details.length();
				wordCountText.setText(length + "/" + maxDescLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Posted so the height is read after the first layout pass, when it is no longer zero.
		resizeLayout.post(new Runnable() {
			@Override
			public void run() {
				resizeLayoutHeight = resizeLayout.getHeight();
				LogUtils.debug("print", "heigt" + resizeLayoutHeight);
			}
		});

		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int newh, int oldw, int oldh) {
				if (resizeLayoutHeight != 0) {
					int change;
					// Compares against the first recorded height rather than oldh, so arg1 says
					// whether the layout is at its original size.
					if (resizeLayoutHeight != newh)
						change = 2;
					else
						change = 1;
					LogUtils.debug("打印", "change" + change);
					LogUtils.debug("打印", "h" + newh);
					LogUtils.debug("打印", "oldh" + oldh);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = change;
					handler.sendMessage(msg);
				}
			}
		});

		questionDescEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing ScrollView from taking the gesture so the description box
				// can scroll its own text; the hold is released on ACTION_UP. Returning false
				// leaves normal EditText handling in place.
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

	public void click(View view) {
		switch (view.getId()) {
		case R.id.refund:
			// The stepper is re-enabled whenever a type is chosen, since an earlier limit may have
			// greyed it out.
			reduceButton.setEnabled(true);
			reduceButton.setBackgroundResource(R.drawable.minus_n);
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
			// isCanAskReturn is filled by the detail reply, so a tap before that reply arrives does
			// nothing. "1" allows returns, and a zero remaining maximum still blocks them.
			if (isCanAskReturn == null) {
				break;
			}
			if (isCanAskReturn.equals("1")) {
				if (maxReturnNum > 0) {
					refundButton.setBackgroundResource(R.drawable.btn_clicked);
					replenishmentButton.setBackgroundResource(R.drawable.btn_unclicked);
					askType = ASK_TYPE_REFUND;
					String text = "您最多可提交数量为" + maxReturnNum;
					canCommitCountText.setVisibility(View.VISIBLE);
					canCommitCountText.setText(text);
				} else {
					ToastUtils.showToast(mContext, "该材料已经全部退货完毕，不能再退更多了哦", 2000);
				}
			} else {
				// Returns not allowed: the refund button is disabled for the rest of this screen
				// and askType is left unchanged.
				refundButton.setEnabled(false);
				refundButton.setBackgroundResource(R.drawable.btn_unclickable);
				ToastUtils.showToast(mContext, "该材料已经全部退货完毕，不能再退更多了哦", 2000);
			}
			break;
		case R.id.replenishment:
			if (materialType.equals("0")) {
				replenishmentButton.setBackgroundResource(R.drawable.btn_clicked);
				reduceButton.setEnabled(true);
				reduceButton.setBackgroundResource(R.drawable.minus_n);
				addButton.setEnabled(true);
				addButton.setBackgroundResource(R.drawable.add_n);
				// The refund button is reset to unselected only when returns are allowed, so its
				// disabled look stays otherwise.
				if ("1".equals(isCanAskReturn)) {
					refundButton.setBackgroundResource(R.drawable.btn_unclicked);
				}
				canCommitCountText.setVisibility(View.GONE);
				askType = ASK_TYPE_REPLENISH;
			}
			break;
		case R.id.btn_reduce:
			askCount = countEdit.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(askCount)) {
				updateSquareMeter(askCount);
				// A count of "1" is the floor: the minus button greys out and the text is not
				// changed.
				if (askCount.equals("1")) {
					ToastUtils.showToast(mContext, "数量不能为0哦", 2000);
					reduceButton.setEnabled(false);
					reduceButton.setBackgroundResource(R.drawable.minus_gray);
				} else {
					// Decimal counts step down by 1 through BigDecimal so no binary rounding shows
					// up in the box. Example: "2.5" becomes "1.5"; "0.5" is refused.
					if (containsDecimal(askCount)) {
						double reduce = parseCount(askCount);
						if (reduce > 0 && reduce < 1) {
							ToastUtils.showToast(mContext, "数量不能小于0哦", 2000);
							reduceButton.setEnabled(false);
							reduceButton.setBackgroundResource(R.drawable.minus_gray);

						} else {
							BigDecimal b1 = new BigDecimal(reduce + "");
							BigDecimal b2 = new BigDecimal("1");
							double newNum = b1.subtract(b2).doubleValue();
							countEdit.setText(newNum + "");
						}
					} else {
						int posNum = Integer.valueOf(askCount);
						// Whole counts step down by 1 unless that would go below 1. Example: "3"
						// becomes "2"; "0" is refused and greys the button.
						if ((posNum - 1) < 1) {
							ToastUtils.showToast(mContext, "数量不能小于0哦", 2000);
							reduceButton.setEnabled(false);
							reduceButton.setBackgroundResource(R.drawable.minus_gray);
						} else {
							countEdit.setText((posNum - 1) + "");
						}
					}
				}
			} else {
				// An empty box is reset to 1, the lowest count allowed, so minus is disabled.
				countEdit.setText("1");
				reduceButton.setEnabled(false);
				reduceButton.setBackgroundResource(R.drawable.minus_gray);
			}
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
			break;
		case R.id.btn_add:
			askCount = countEdit.getText().toString().trim();
			if (askType != 0) {
				if (!StringUtils.isNullOrEmpty(askCount)) {
					// The area readout here uses the count before the step; setText then fires the
					// quantity watcher on the new text.
					updateSquareMeter(askCount);
					switch (askType) {
					case ASK_TYPE_REFUND:
						if (containsDecimal(askCount)) {
							double fc = Double.valueOf(askCount);
							// Stepping up stops at maxReturnNum. Example with a maximum of 10: "9"
							// becomes "10"; "10" shows the toast, keeps "10" and greys the plus
							// button.
							if (fc < maxReturnNum)
								countEdit.setText((fc + 1) + "");
							else {
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
								ToastUtils.showToast(mContext, "最多只能选" + maxReturnNum + "件哦", 2000);
								countEdit.setText(maxReturnNum + "");
							}
							reduceButton.setEnabled(true);
							reduceButton.setBackgroundResource(R.drawable.minus_n);
						} else {
							int ic = Integer.valueOf(askCount);
							if (ic < maxReturnNum)
								countEdit.setText((ic + 1) + "");
							else {
								ToastUtils.showToast(mContext, "最多只能选" + maxReturnNum + "件哦", 2000);
								countEdit.setText(maxReturnNum + "");
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
							}
							reduceButton.setEnabled(true);
							reduceButton.setBackgroundResource(R.drawable.minus_n);
						}
						break;
					case ASK_TYPE_REPLENISH:
						if (containsDecimal(askCount)) {
							double ft = Double.valueOf(askCount);
							// The replenish stepper stops at a fixed 500, while the submit check
							// uses maxAddNum from the server.
							if (ft < 500)
								countEdit.setText((ft + 1) + "");
							else {
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
								ToastUtils.showToast(mContext, "最多只能选500件哦", 2000);
								countEdit.setText(500 + "");
							}
							reduceButton.setEnabled(true);
							reduceButton.setBackgroundResource(R.drawable.minus_n);
						} else {
							int it = Integer.valueOf(askCount);
							if (it < 500)
								countEdit.setText((it + 1) + "");
							else {
								ToastUtils.showToast(mContext, "最多只能选500件哦", 2000);
								countEdit.setText(500 + "");
								addButton.setEnabled(false);
								addButton.setBackgroundResource(R.drawable.add_gray);
							}
							reduceButton.setEnabled(true);
							reduceButton.setBackgroundResource(R.drawable.minus_n);
						}
						break;
					}
				} else {
					countEdit.setText("1");
					reduceButton.setEnabled(false);
					reduceButton.setBackgroundResource(R.drawable.minus_gray);
					addButton.setEnabled(true);
					addButton.setBackgroundResource(R.drawable.add_n);
				}
			} else {
				ToastUtils.showToast(mContext, "请先选择申请类型", 2000);
			}
			break;
		case R.id.btn_commit:
			if (askType == 0) {
				ToastUtils.showToast(mContext, "请选择申请类型", 2000);
				return;
			}
			askCount = countEdit.getText().toString().trim();
			// An empty box counts as 0; a non-numeric count still throws, because it is not
			// checked before parsing.
			double commitCount = StringUtils.isNullOrEmpty(askCount) ? 0 : Double.valueOf(askCount);
			if (commitCount == 0) {
				ToastUtils.showToast(mContext, "请填写申请数量", 2000);
			} else {
				switch (askType) {
				case ASK_TYPE_REFUND:
					if (commitCount > maxReturnNum) {
						ToastUtils.showToast(mContext, "您最多提交数量为" + maxReturnNum, 2000);
					} else {
						if (StringUtils.isNullOrEmpty(questionDescEdit.getText().toString().trim())) {
							ToastUtils.showToast(mContext, "请填写问题描述", 2000);
						} else {
							// The dialog is kept in a field because the submit callbacks dismiss
							// it.
							progressDialog = ToastUtils.showLoadingDialog(mContext, "正在提交...");
							submitAskChange();
						}
					}
					break;
				case ASK_TYPE_REPLENISH:
					if (commitCount > maxAddNum) {
						ToastUtils.showToast(mContext, "您最多提交数量为" + maxAddNum, 2000);
					} else {
						if (StringUtils.isNullOrEmpty(questionDescEdit.getText().toString().trim())) {
							ToastUtils.showToast(mContext, "请填写问题描述", 2000);
						} else {
							progressDialog = ToastUtils.showLoadingDialog(mContext, "正在提交...");
							submitAskChange();
						}
					}
					break;
				}
			}
			break;
		case R.id.question_desc:
			questionDescEdit.setHint("");
			break;
		case R.id.img_add:
			// With fewer than three uploaded pictures the add image opens the source popup; at
			// three it opens the pager on the first uploaded picture instead.
			if (uploadedPictures != null && uploadedPictures.size() < 3) {
				photoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
			} else {
				Intent lintent = new Intent(ApplyBackOrAddActivity.this, ImagePagerActivity.class);
				List<String> urlList = new ArrayList<String>();
				urlList.add(uploadedPictures.get(0).picurl);
				lintent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
				lintent.putExtra("position", 0);
				startActivity(lintent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查输入的限制
	 * 
	 * @param mType
	 *            "0" 按小数解析输入，"1" 按整数解析输入
	 */
	private void checkInputLimit(String mType, String str) {
		// Called from both quantity watchers after each change. A count over the maximum is
		// replaced by the maximum; that setText fires the watcher again, but the new value equals
		// the maximum and is not greater, so the second pass changes nothing. Example: "12.5" with
		// a maximum of 10 becomes "10".
		switch (askType) {
		case 0:
			// With no type chosen, every count change, including one made in code, shows this
			// prompt.
			ToastUtils.toast(mContext, "请选择申请类型");
			break;
		case ASK_TYPE_REFUND:
			if (!StringUtils.isNullOrEmpty(str)) {
				if (mType.equals("0")) {
					double input = Double.valueOf(str);
					if (input > maxReturnNum) {
						ToastUtils.showToast(mContext, "最多只能选" + maxReturnNum + "件哦", 2000);
						countEdit.setText(maxReturnNum + "");
						reduceButton.setEnabled(true);
						reduceButton.setBackgroundResource(R.drawable.minus_n);
						addButton.setEnabled(false);
						addButton.setBackgroundResource(R.drawable.add_gray);
					}
				} else {
					int num = Integer.valueOf(str);
					// Only values above the maximum are acted on; reaching it exactly leaves the
					// text and buttons as they are.
					if (num >= maxReturnNum) {
						if (num > maxReturnNum) {
							ToastUtils.showToast(mContext, "最多只能选" + maxReturnNum + "件哦", 2000);
							countEdit.setText(maxReturnNum + "");
							reduceButton.setEnabled(true);
							reduceButton.setBackgroundResource(R.drawable.minus_n);
							addButton.setEnabled(false);
							addButton.setBackgroundResource(R.drawable.add_gray);
						}
					}
				}
			}
			break;
		case ASK_TYPE_REPLENISH:
			if (!StringUtils.isNullOrEmpty(str)) {
				// The replenish branch always parses as a decimal and uses the fixed 500 cap
				// whatever mType is.
				double input = Double.valueOf(str);
				if (input > 500) {
					ToastUtils.showToast(mContext, "最多只能选500件哦", 2000);
					countEdit.setText(500 + "");
					reduceButton.setEnabled(true);
					reduceButton.setBackgroundResource(R.drawable.minus_n);
					addButton.setEnabled(false);
					addButton.setBackgroundResource(R.drawable.add_gray);
				}
			}
			break;
		}
	}

	private void initPopupWindow() {
		popupView = LayoutInflater.from(this).inflate(R.layout.change_sitephoto_select, null);
		// The popup fills the screen; its close icon, picker row and camera row each dismiss it
		// after acting.
		photoPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		closeIcon = (ImageView) popupView.findViewById(R.id.iv_site_select_close);
		sitePictureLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_picture);
		sitePhotographLayout = (LinearLayout) popupView.findViewById(R.id.ll_site_photograph);
		closeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}
		});
		sitePictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uploadedPictures != null && uploadedPictures.size() < 3) {
					Intent intent = new Intent(ApplyBackOrAddActivity.this, ShowPhotoActivity.class);
					int leastNum = 0;
					if (uploadedPictures != null && uploadedPictures.size() > 0)
						leastNum = uploadedPictures.size();
					// The picker is told how many slots are left out of three. Example: one
					// uploaded picture passes a count of 2.
					intent.putExtra("count", 3 - leastNum);

					startActivityForResult(intent, 102);
					photoPopup.dismiss();
				} else {
					ToastUtils.showToast(mContext, "最多上传3张", 2000);
				}
			}
		});
		sitePhotographLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uploadedPictures != null && uploadedPictures.size() < 3) {
					// The camera writes into this file, and onActivityResult checks that it exists
					// to decide whether a photo was taken.
					photoFile = ImageFileUtils.createImageFile();
					if (photoFile == null) {
						ToastUtils.showToast(mContext, "sd卡不可用", 2000);
					} else {
						startActivityForResult(IntentUtils2.getCameraIntent(photoFile), 101);
						photoPopup.dismiss();
					}
				} else {
					ToastUtils.toast(mContext, "最多上传3张");
				}
			}
		});
	}

	/**
	 * 请求退货详情接口4.3.0
	 */
	public void loadReturnDetail() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("BillId", billId);
		param.put("MaterialType", materialType);
		param.put("MaterialID", productId);
		// Asks for the limits of this bill item. On success the reply fills the fields that the
		// refund button, the stepper, the submit check and the area readout use.
		httpClient.get(buildRequestUrl("4.3.0", false, "ReturnDetail", param, true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				handleResponse(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed detail request is not retried here; the next resume loads it again.
				ToastUtils.toast(mContext, "网络连接异常，请稍后重试");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("cj", "退货详情---->" + t.toString());
					ReturnDetail detail = JsonParser.parse(t, ReturnDetail.class);
					if (detail != null) {
						// Fields are set in this order, then message 2 is posted so the
						// square-metre factor and input type are recomputed with the new
						// isShowUnit and accuracy.
						if (detail.issuccess.equals("1")) {
							isCanAskReturn = detail.IsCanAskReturn;
							// The limits arrive as strings and are parsed with Integer.valueOf, so
							// they must be whole numbers.
							maxReturnNum = Integer.valueOf(detail.MaxReturnNum);
							returnToastContent = detail.ReturnToastContent;
							maxAddNum = Integer.valueOf(detail.MaxAddNum);
							accuracy = Integer.valueOf(detail.Accuracy);
							isShowUnit = detail.IsShowUnit;
							Message msg = new Message();
							msg.what = 2;
							msg.obj = isShowUnit;
							handler.sendMessage(msg);
						} else {
							ToastUtils.toast(mContext, detail.errormessage);
						}
					}
				}
			}
		}, true);
	}

	/**
	 * 提交补退货申请接口4.3.0
	 */
	public void submitAskChange() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderId", orderId);
		params.put("BillID", billId);
		params.put("MaterialType", materialType);
		params.put("MaterialID", productId);
		params.put("AskType", askType + "");
		// askCount is the trimmed count text read when submit was pressed, so the value sent is
		// exactly what the user saw.
		params.put("AskCount", askCount + "");
		params.put("Desc", questionDesc);

		// Pics is added only when at least one picture was uploaded.
		if (uploadedPictures.size() != 0) {
			String picUris = joinPicUrls(uploadedPictures);
			LogUtils.debug("cj", "图片路径转换后：" + picUris);
			if (!StringUtils.isNullOrEmpty(picUris)) {
				params.put("Pics", picUris);
			}
		}
		httpClient.get(buildRequestUrl("4.3.0", false, "AskProductChange", params, true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				handleResponse(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.toast(mContext, "提交失败，请再次尝试！");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					// Any non-empty reply closes the dialog; success finishes the screen and
					// anything else shows the server's error message.
					progressDialog.dismiss();
					RequestResult bean = JsonParser.parse(t, RequestResult.class);
					if (bean != null) {
						if (bean.issuccess.equals("1")) {
							finish();
						} else {
							ToastUtils.toast(mContext, bean.errormessage);
						}
					}
				} else {
					// An empty reply is treated as a failed submit.
					progressDialog.dismiss();
					ToastUtils.toast(mContext, "提交失败，请重新尝试");
				}
			}
		}, true);
	}

	@SuppressWarnings("deprecation")
	private void updateImageGrid() {
		// The grid is sized to exactly its pictures: each takes 110 dp, that is a 100 dp column
		// plus 10 dp spacing, in one row. Example at density 2 with two pictures: 440 px wide, 200
		// px columns, 20 px spacing.
		int size = uploadedPictures.size();
		int gridviewWidth = 0;
		int itemWidth = 0;
		int horizontalSpacing = 10;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int width = 110;
		itemWidth = 100;
		gridviewWidth = (int) (size * width * density);
		itemWidth = (int) (itemWidth * density);
		horizontalSpacing = (int) (horizontalSpacing * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		photoGridView.setVisibility(View.VISIBLE);
		photoGridView.setLayoutParams(params);
		photoGridView.setColumnWidth(itemWidth);
		photoGridView.setHorizontalSpacing(horizontalSpacing);
		photoGridView.setStretchMode(GridView.NO_STRETCH);
		// One column per picture keeps the grid to a single row.
		photoGridView.setNumColumns(size);
		int top = (int) (5 * density);
		int bottomPadding = (int) (8 * density);
		// The add image gets 5 dp of padding on its left and top.
		addImageView.setPadding(top, top, 0, 0);
	}

	/**
	 * 图片路径转换 以，分隔
	 * 
	 * @param allPics
	 * @return
	 */
	private String joinPicUrls(List<UploadSitePicture> allPics) {
		String allUrls = "";
		for (int i = 0; i < allPics.size(); i++) {
			allUrls += allPics.get(i).picurl + ",";
		}
		allUrls = allUrls.substring(0, allUrls.length() - 1);
		return allUrls;
	}

	/**
	 * Measures the add image so its width and height can serve as the size requested for each
	 * thumbnail in PhotoAdapter.
	 */
	private void measureAddImageView() {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		addImageView.measure(w, h);
		addImageHeight = addImageView.getHeight();
		addImageWidth = addImageView.getWidth();
	}

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		// New uploads are appended to uploadedPictures, so earlier uploads stay and the grid grows
		// by this batch.
		if (mNetPic != null && mNetPic.size() != 0) {
			for (UploadSitePicture uploadSitePicture : mNetPic) {
				uploadedPictures.add(uploadSitePicture);
			}
			measureAddImageView();
			updateImageGrid();
			photoAdapter.notifyDataSetChanged();
			photoAdapter.notifyDataSetInvalidated();
			// picUrls holds only this batch's URLs; the submit request builds its list from
			// uploadedPictures instead.
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if (i == 0) {
					result.append(mNetPic.get(i).picurl);
				} else {
					result.append("," + mNetPic.get(i).picurl);
				}
			}
			picUrls = result.toString();
			LogUtils.debug("cj", "图片路径：以，分隔" + picUrls);
		} else {
			ToastUtils.toast(mContext, "网络连接异常，请稍后重试");
		}

	}

	/**
	 * Holds the last camera picture; each camera result replaces it with a new instance.
	 */
	private PictureImageInfo currentPicture = new PictureImageInfo();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 is the camera; the result code is not checked, only whether the photo file
		// exists.
		if (requestCode == 101) {
			if (photoFile.exists()) {
				String imagePath = photoFile.getAbsolutePath();
				currentPicture = new PictureImageInfo();
				currentPicture.ImagePath = imagePath;
				currentPicture.Type = 1;
				currentPicture.uri = Uri.fromFile(photoFile);
				// selectedPictures is cleared first so each upload sends only the new batch and
				// earlier uploads are not repeated.
				selectedPictures.clear();
				selectedPictures.add(currentPicture);
				PictureUploader uploadPicUtils = new PictureUploader(mContext, selectedPictures);
				uploadPicUtils.upload();
			}
		}

		// Request 102 is the picker, which returns its choices as a "paths" string list; each is
		// marked Type 2 and uploaded as one batch.
		if (requestCode == 102) {
			if (data != null) {
				ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("paths");
				if (stringArrayListExtra != null) {
					selectedPictures.clear();
					for (int i = 0; i < stringArrayListExtra.size(); i++) {
						String string = stringArrayListExtra.get(i);
						PictureImageInfo info = new PictureImageInfo();
						info.ImagePath = string;
						info.Type = 2;
						info.uri = Uri.parse(string);
						selectedPictures.add(info);
					}
					PictureUploader uploadPicUtils = new PictureUploader(this, selectedPictures);
					uploadPicUtils.upload();
				}
			}
		}
	}

	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so the tap still reaches
		// its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isTouchOutsideEdit(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Check whether the touch lies outside the focused input box
	 * 
	 * @param v
	 *            Focused view
	 * @param event
	 *            Touch event
	 * @return true if the focused view is an EditText and the touch is outside it
	 */
	private boolean isTouchOutsideEdit(View v, MotionEvent event) {
		boolean result = false;
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);

			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// Strict comparisons make a touch exactly on an edge count as outside. A focused view
			// that is not an EditText always gives false.
			result = !((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom));
		}
		return result;
	}

	/**
	 * Hide the software keyboard
	 * 
	 * @param token
	 *            Window token of the focused view
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		// When the photo popup is open, back only closes it.
		if (photoPopup != null && photoPopup.isShowing()) {
			photoPopup.dismiss();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * 申请数量edittext监听
	 */
	private TextWatcher countTextWatcher = new TextWatcher() {
		// Used for material type "0". Each change re-enables both stepper buttons, remembers the
		// last non-empty text, then in afterTextChanged trims an invalid last character, enforces
		// the limit in decimal mode and updates the area readout.
		private String text;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			reduceButton.setEnabled(true);
			reduceButton.setBackgroundResource(R.drawable.minus_n);
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				lastInputCount = s.toString().trim();
			}
			// Setting the input type here too keeps whole-number entry once the detail reply has
			// set accuracy to 0.
			if (accuracy == 0) {
				countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);// 数字输入
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			text = s.toString();
			// When the text fails EncodeUtils.isValidNumber with limit 4 and the server accuracy,
			// its last character is deleted and the cursor moved back one place.
			if (!EncodeUtils.isValidNumber(text, 4, accuracy) && text.length() > 0) {
				s.delete(text.length() - 1, text.length());
				selectionStart = countEdit.getSelectionStart();
				countEdit.setText(s);
				countEdit.setSelection(selectionStart - 1);
			}
			checkInputLimit("0", s.toString().trim());
			updateSquareMeter(countEdit.getText().toString().trim());
		}
	};

	/**
	 * Used for material type "1": whole numbers of at most four digits. A fifth digit shows a
	 * toast, and afterTextChanged removes the character before the cursor. Example: typing "5"
	 * after "1234" gives "12345", which goes back to "1234".
	 */
	private TextWatcher limitTextWatcher = new TextWatcher() {

		private CharSequence previousText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 5) {
				ToastUtils.toast(ApplyBackOrAddActivity.this, "最多输入4位数");
			}
			reduceButton.setEnabled(true);
			reduceButton.setBackgroundResource(R.drawable.minus_n);
			addButton.setEnabled(true);
			addButton.setBackgroundResource(R.drawable.add_n);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s;
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				lastInputCount = s.toString().trim();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (previousText.length() > 4) {
				selectionStart = countEdit.getSelectionStart();
				LogUtils.info("ID", "" + selectionStart);
				selectionEnd = countEdit.getSelectionEnd();
				s.delete(selectionStart-1, selectionEnd);
				countEdit.setText(s);
				countEdit.setSelection(selectionStart-1);
			}
			// Mode "1" makes checkInputLimit parse the count as a whole number for refunds.
			checkInputLimit("1", s.toString().trim());
		}
	};

	/**
	 * Shows uploadedPictures as thumbnails in the grid; each delete icon removes its picture and
	 * resizes the grid. It also hides the add image once three pictures are shown.
	 */
	class PhotoAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return uploadedPictures.size() > 0 ? uploadedPictures.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return uploadedPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhotoViewHolder holder;
			if (convertView == null) {
				holder = new PhotoViewHolder();
				convertView = inflater.inflate(R.layout.askproductchange_image_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_change_picture);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_change_picture_delete);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}

			UploadSitePicture info = uploadedPictures.get(position);

			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Thumbnails are requested at the add image's measured size, so they match the add
			// tile.
			ImageLoader.getInstance().displayImage(StringUtils.getImageUrl(info.picurl, addImageWidth, addImageHeight, true), holder.imageView);

			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The removal index is the position captured when the view was bound; the grid
					// is then resized and redrawn so later positions shift down.
					uploadedPictures.remove(position);
					updateImageGrid();
					photoAdapter.notifyDataSetChanged();
					photoAdapter.notifyDataSetInvalidated();

				}
			});

			// The add image is hidden at three pictures, the same limit the popup and picker
			// enforce.
			if (uploadedPictures.size() == 3) {
				addImageView.setVisibility(View.GONE);
			} else {
				addImageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class PhotoViewHolder {
			private ImageView imageView;
			private ImageView deleteView;
		}

	}

	String emptyText = "";

	/**
	 * 检测输入的字符串是否含有小数点
	 * 
	 * @param str
	 * @return
	 */
	private boolean containsDecimal(String str) {
		boolean bool = false;
		if (str.indexOf(".") != -1) {
			bool = true;
		}
		return bool;
	}

	/**
	 * 将输入的数量字符串转换为double
	 */
	private double parseCount(String str) {
		// Goes through BigDecimal, so text that is not a number throws NumberFormatException.
		BigDecimal bd = new BigDecimal(str);
		return bd.doubleValue();
	}

	/**
	 * 根据输入，更新“对应：xx平米”
	 * 
	 * @param count
	 */
	private void updateSquareMeter(String count) {
		// Shows the area only when isShowUnit is "1", so before the detail reply, while it is
		// null, the readout stays hidden.
		if ("1".equals(isShowUnit)) {
			if (!StringUtils.isNullOrEmpty(count)) {
				BigDecimal b1 = new BigDecimal(count);
				BigDecimal b2 = new BigDecimal(squareMeterFactor + "");
				double result = b1.multiply(b2).doubleValue();
				String s = String.valueOf(result);
				// The area is cut, not rounded, to three decimals, and shorter results are padded
				// with zeros. Example: 1.23456 shows "1.234"; 0.72 shows "0.720".
				if (s.indexOf(".") != -1) {
					int k = s.indexOf(".");
					int num = s.length() - 1 - k;
					if (num > 3) {
						s = s.substring(0, k + 4);
					} else if (num == 2) {
						s += "0";
					} else if (num == 1) {
						s += "00";
					} else if (num == 0) {
						s += "000";
					}
				}
				squareMeterText.setVisibility(View.VISIBLE);
				squareMeterText.setText("对应:" + s + "平米");
			}
		} else {
			squareMeterText.setVisibility(View.GONE);
		}
	}
}
