/*
 * Collects a 装修保 contract application into a SignContractDetail and hands it on to
 * ZXBUploadPicActivity: owner name and ID number, estate, contract mode, order amount and
 * trusteeship mode. initData picks the starting detail from the "update" intent extra, where 1
 * loads from LocalStore, 2 reads the intent and any other value starts a new detail. The estate
 * and trusteeship choices come back through onActivityResult, which writes them into the shared
 * contractDetail and sets modified in edit modes. The trusteeship amount is recomputed as the
 * order amount times TrusteeshipRate, both when a trusteeship mode returns and while the amount is
 * typed. onBackPressed compares the fields with the loaded detail and asks before discarding
 * changes.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.utils.CardNumberValidator;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.DeletableEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 签约—申请签约
 */
public class ZXBApplySignActivity extends BaseActivity {
	/**
	 * Held as a field so the dialog's own button callbacks can reach it to dismiss it.
	 */
	private Dialog confirmDialog;
	@ViewInject(id = R.id.et_name)
	private DeletableEditText nameEdit;// 姓名
	@ViewInject(id = R.id.et_id)
	private DeletableEditText idEdit;// 身份证号
	@ViewInject(id = R.id.rl_building)
	private RelativeLayout buildingLayout;// 楼盘
	@ViewInject(id = R.id.tv_building)
	private TextView buildingText;// 楼盘
	@ViewInject(id = R.id.rl_contract_mode)
	private RelativeLayout contractModeLayout;// 承包方式
	@ViewInject(id = R.id.tv_contract_mode)
	private TextView contractModeText;// 承包方式
	@ViewInject(id = R.id.rl_trusteeship_mode)
	private RelativeLayout trusteeshipModeLayout;// 托管方式
	@ViewInject(id = R.id.tv_trusteeship_mode)
	private TextView trusteeshipModeText;// 托管方式
	@ViewInject(id = R.id.et_order_money)
	private EditText orderMoneyEdit;// 订单金额
	@ViewInject(id = R.id.tv_trusteeship_money)
	private TextView trusteeshipMoneyText;// 托管金额
	@ViewInject(id = R.id.btn_next)
	private Button nextButton;// 下一步
	/**
	 * 签约类型
	 */
	private String contractType;
	private int updateMode;// 页面状态 0：新签约，1、2：修改已有签约信息
	/**
	 * Rows of the "trusteeshiptype" tools table, which are offered as contract modes in
	 * showContractModeDialog.
	 */
	private List<ItemInfo> trusteeshipItems = null;
	private SignContractDetail contractDetail;// 签约详细信息
	/**
	 * "-1" stands for no trusteeship mode chosen. It is reset to this value when the contract mode
	 * changes, and it is sent to TrusteeshipListActivity as the current selection.
	 */
	private String trusteeshipType = "-1";// 托管方式ID
	private String orderId;// 订单ID
	/**
	 * Only assigned in update mode 1.
	 */
	private LocalStore cache;
	/**
	 * Taken from the "yzname" extra and cut to 12 characters; when present, it overrides the
	 * stored owner name.
	 */
	private String ownerName;
	/**
	 * 待修改的信息是否有修改
	 */
	private boolean modified = false;
	/**
	 * Set when an edit mode found no stored detail. The change checks in validateInput and
	 * onBackPressed then treat the page like a new one.
	 */
	private boolean emptyContract = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == 1) {
				// In edit modes a different estate ID marks the detail modified, so onBackPressed
				// will prompt even if the shown estate name matches.
				if (updateMode != 0 && !data.getStringExtra("newcode").equals(contractDetail.estateId))
					modified = true;
				contractDetail.estateId = data.getStringExtra("newcode");
				contractDetail.estateName = data.getStringExtra("estateName");
				buildingText.setText(contractDetail.estateName);
			}
			if (resultCode == 111 || resultCode == 888) {
				setResult(resultCode, data);
				finish();
			}
			if (resultCode == 222) {
				if (updateMode != 0 && !data.getStringExtra("trusteeshipType").equals(contractDetail.trusteeshiptype))
					modified = true;
				contractDetail.trusteeshiptypename = data.getStringExtra("trusteeshipName");
				trusteeshipType = data.getStringExtra("trusteeshipType");
				contractDetail.trusteeshiptype = trusteeshipType;
				contractDetail.TrusteeshipRate = data.getStringExtra("TrusteeshipProportion");
				// Example: an order of 100000 at rate 0.015 gives 1500.00. RoundingMode.UP raises
				// any third decimal, so 12.341 becomes 12.35. With an empty amount field, the
				// previous trusteeshipamount is kept.
				if (!TextUtils.isEmpty(orderMoneyEdit.getText().toString().trim())) {
					BigDecimal f = BigDecimal.valueOf(Double.parseDouble(orderMoneyEdit.getText().toString().trim()))
							.multiply(BigDecimal.valueOf(Double.parseDouble(contractDetail.TrusteeshipRate)));
					DecimalFormat df = new DecimalFormat("######0.00");
					df.setRoundingMode(RoundingMode.UP);
					contractDetail.trusteeshipamount = df.format(f);
					trusteeshipMoneyText.setText(contractDetail.trusteeshipamount);
				}
				contractDetail.trusteeshipShowName = data.getStringExtra("ShowName");
				trusteeshipModeText.setText(contractDetail.trusteeshipShowName);
			}
		}
		if (resultCode == 666) {
			Intent intent = new Intent(mContext, ZXBCheckActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zxb_sign);
		findViewById(R.id.rl_end_date).setVisibility(View.GONE);// H的竣工/开工日期, 此页不用
		findViewById(R.id.rl_start_date).setVisibility(View.GONE);
		setTitle("申请装修保签约");
		setLeft1("返回");
		isShouldHideInput(true);// 点击空白处隐藏输入法
		// Listeners are registered before initData, so the order amount text set there already
		// passes through the TextWatcher.
		initListeners();
		initData();
		// Loaded after initData; trusteeshipItems stays null until this line runs, and
		// showContractModeDialog reads it.
		ToolsDatabaseManager toolManager = new ToolsDatabaseManager(ZXBApplySignActivity.this, "trusteeshiptype");
		trusteeshipItems = toolManager.getItems();
	}

	private void initData() {
		EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-申请装修保签约");
		updateMode = getIntent().getIntExtra("update", 0);
		orderId = getIntent().getStringExtra("orderId");
		ownerName = getIntent().getStringExtra("yzname");
		// For example, a 15-character name keeps only its first 12 characters.
		if (ownerName != null && ownerName.length() > 12) {
			ownerName = ownerName.substring(0, 12);
		}
		// Mode 2 takes the detail from the intent, and mode 1 from the "ZXBao" local store under
		// the order ID. Either may yield null, and then the fields stay empty and an empty detail
		// is used.
		if (updateMode == 2) {
			contractDetail = (SignContractDetail) getIntent().getSerializableExtra("SignContractDetail");
		} else if (updateMode == 1) {
			cache = LocalStore.getInstance(mContext);
			contractDetail = (SignContractDetail) cache.loadObject(orderId);
		} else {
			contractDetail = new SignContractDetail();
		}
		if (contractDetail != null) {
			contractType = contractDetail.contracttype;
			// A detail without a trusteeship type leaves trusteeshipType at "-1".
			trusteeshipType = contractDetail.trusteeshiptype == null ? "-1" : contractDetail.trusteeshiptype;
			// An owner name from the intent wins over yztruename, and setSelection places the
			// cursor at the end of the text.
			if (ownerName != null) {
				nameEdit.setText(ownerName);
				nameEdit.setSelection(ownerName.length());
			} else {
				nameEdit.setText(contractDetail.yztruename);
				nameEdit.setSelection(contractDetail.yztruename.length());
			}
			idEdit.setText(contractDetail.yzidentitynumber);
			buildingText.setText(contractDetail.estateName);
			contractModeText.setText(contractDetail.contracttypename);
			if (!StringUtils.isNullOrEmpty(contractDetail.orderamount))
				orderMoneyEdit.setText(StringUtils.formatAmount(contractDetail.orderamount));
			// Mode 1 shows trusteeshipShowName and the other modes show the plain type name.
			// validateInput and onBackPressed compare the field against whichever of the two is
			// non-empty.
			if (updateMode == 1)
				trusteeshipModeText.setText(contractDetail.trusteeshipShowName);
			else
				trusteeshipModeText.setText(contractDetail.trusteeshiptypename);
			trusteeshipMoneyText.setText(contractDetail.trusteeshipamount);
		}
		// Gives later code a non-null detail to write into, while emptyContract records that
		// nothing was loaded.
		if (contractDetail == null) {
			contractDetail = new SignContractDetail();
			emptyContract = true;
		}

	}

	private void initListeners() {
		// These four views are routed through the onClick switch below.
		buildingLayout.setOnClickListener(this);
		contractModeLayout.setOnClickListener(this);
		trusteeshipModeLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		orderMoneyEdit.addTextChangedListener(new TextWatcher() {
			String text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end after every change, including the truncation made in
				// afterTextChanged.
				orderMoneyEdit.setSelection(s.length(), s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					text = s.toString();
					// When more than two digits follow the point, the last character is dropped,
					// e.g. "12.345" becomes "12.34". setText then re-enters this watcher, and that
					// second pass does the recompute, which is why this pass returns early.
					if (text.contains(".")
							&& text.substring(text.indexOf(".") + 1, text.length()).length() > 2) {
						text = text.substring(0, text.length() - 1);
						orderMoneyEdit.setText(text);
						return;
					}

					try {
						// The amount is recomputed only once a trusteeship mode is shown. Text
						// that will not parse, such as ".", or a missing rate throws into the
						// empty catch and leaves the old amount in place.
						if (!TextUtils.isEmpty(trusteeshipModeText.getText())) {
							BigDecimal f = BigDecimal.valueOf(Double.parseDouble(s.toString()))
									.multiply(BigDecimal.valueOf(Double.parseDouble(contractDetail.TrusteeshipRate)));
							DecimalFormat df = new DecimalFormat("######0.00");
							df.setRoundingMode(RoundingMode.UP);
							contractDetail.trusteeshipamount = df.format(f);
							trusteeshipMoneyText.setText(contractDetail.trusteeshipamount);
						}
					} catch (Exception e) {
					}

				}
				// Clearing the order amount blanks the shown trusteeship amount, but
				// contractDetail.trusteeshipamount keeps its last value.
				if (StringUtils.isNullOrEmpty(orderMoneyEdit.getText().toString())) {
					trusteeshipMoneyText.setText("");
				}
			}
		});
		nameEdit.setTextchangeL(new DeletableEditText.TextChangeListener() {
			@Override
			public void onTextChanged(String str) {
			}
		});
		idEdit.setTextchangeL(new DeletableEditText.TextChangeListener() {
			@Override
			public void onTextChanged(String str) {
			}
		});
		orderMoneyEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderMoneyEdit.requestFocus();
			}
		});
		orderMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, a non-empty amount is rewritten through
				// StringUtils.formatAmount.
				if (!hasFocus && !StringUtils.isNullOrEmpty(orderMoneyEdit.getText().toString())) {
					orderMoneyEdit.setText(StringUtils.formatAmount(orderMoneyEdit.getText().toString()));
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch-down first takes focus off the amount field, which fires the focus listener
		// and formats the amount before the touch is dispatched.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (orderMoneyEdit.isFocused()) {
				orderMoneyEdit.clearFocus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_building:
			intent = new Intent();
			intent.setClass(mContext, SearchEstateActivity.class);
			// SearchEstateActivity answers with result code 1, which onActivityResult handles as a
			// chosen estate.
			startActivityForResult(intent, 1000);
			break;
		case R.id.rl_contract_mode:
			showContractModeDialog();
			break;
		case R.id.rl_trusteeship_mode:
			// The trusteeship list is filtered by contractType, so a contract mode must be chosen
			// first; the current trusteeshipType is passed so it can be shown as selected.
			if (TextUtils.isEmpty(contractModeText.getText())) {
				ToastUtils2.showToast(mContext, "请先选择承包方式");
				return;
			} else {
				intent = new Intent(mContext, TrusteeshipListActivity.class);
				intent.putExtra("configType", contractType);
				intent.putExtra("selectedTrusteeshipID", trusteeshipType);
				startActivityForResult(intent, 12);
			}
			break;

		case R.id.btn_next:// 下一步
			EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-申请装修保签约", "点击", "下一步");
			// This reuses request code 12. The upload page's results come back through
			// onActivityResult, where 111 and 888 are passed up and 666 leads to ZXBCheckActivity.
			if (validateInput()) {
				Intent mIntent = new Intent(mContext, ZXBUploadPicActivity.class);
				mIntent.putExtra("update", updateMode);
				mIntent.putExtra("scd", contractDetail);
				mIntent.putExtra("orderId", orderId);
				startActivityForResult(mIntent, 12);
			}
			break;
		default:
			break;
		}
	}

	private boolean validateInput() {
		// In edit modes with a loaded detail, any field that differs from the loaded values sets
		// modified; onBackPressed is the only reader of that flag.
		if ((updateMode == 1 || updateMode == 2) && !emptyContract) {
			if (!contractDetail.yztruename.equals(nameEdit.getText().toString().trim())
					|| !contractDetail.yzidentitynumber.equals(idEdit.getText().toString().trim())
					|| !contractDetail.estateName.equals(buildingText.getText())
					|| !contractDetail.contracttypename.equals(contractModeText.getText())
					|| !contractDetail.orderamount.equals(orderMoneyEdit.getText().toString())
					|| !(!StringUtils.isNullOrEmpty(contractDetail.trusteeshipShowName) ? contractDetail.trusteeshipShowName : contractDetail.trusteeshiptypename).equals(trusteeshipModeText.getText()))
				modified = true;
		}

		// Checks run in screen order and stop at the first empty or invalid field with a toast.
		// Each field that passes is written into contractDetail along the way, so a later failure
		// leaves the earlier fields already updated.
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			ToastUtils2.showToast(mContext, "请输入业主姓名");
		} else {
			contractDetail.yztruename = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(idEdit.getText().toString().trim())) {
				ToastUtils2.showToast(mContext, "请输入业主身份证号");
			} else {
				try {
					// The ID is validated in lower case, so upper- and lower-case letters are
					// checked alike, but the stored value keeps the typed case. If the validator
					// throws, the trace is printed and the checks continue with the previous ID
					// kept.
					if (!CardNumberValidator.isValidIdCard(idEdit.getText().toString().trim().toLowerCase())) {
						ToastUtils2.showToast(mContext, "请输入正确的身份证号码");
						return false;
					} else {
						contractDetail.yzidentitynumber = idEdit.getText().toString().trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(buildingText.getText())) {
					ToastUtils2.showToast(mContext, "请选择楼盘库");
				} else {

					if (TextUtils.isEmpty(contractModeText.getText())) {
						ToastUtils2.showToast(mContext, "请选择承包方式");
					} else {
						contractDetail.contracttype = contractType;
						contractDetail.contracttypename = contractModeText
								.getText().toString();
						if (TextUtils.isEmpty(orderMoneyEdit.getText()
								.toString().trim())) {
							ToastUtils2.showToast(mContext, "请输入订单总金额");
						} else {
							// Stored with two decimals, e.g. "1200" becomes "1200.00".
							contractDetail.orderamount = new DecimalFormat(
									"#######0.00").format(Double
									.parseDouble(orderMoneyEdit.getText()
											.toString().trim()));
							if (TextUtils.isEmpty(trusteeshipModeText.getText())) {
								ToastUtils2.showToast(mContext, "请选择托管方式");
							} else
								return true;
						}
					}
				}
			}
		}

		return false;
	}

	public void showContractModeDialog() {
		// A full-width dialog anchored to the bottom of the screen; a tap outside it dismisses it.
		Dialog dlg = new Dialog(this, R.style.DialogFull);
		View mChooseDialogView = View.inflate(mContext, R.layout.dialog_choose, null);
		ListView list = (ListView) mChooseDialogView.findViewById(R.id.list);
		ContractModeAdapter mContractModeAdapter = new ContractModeAdapter(trusteeshipItems, dlg);
		list.setAdapter(mContractModeAdapter);
		Window w = dlg.getWindow();
		w.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(mChooseDialogView);
		dlg.show();
	}

	private class ContractModeAdapter extends BaseAdapter {
		private List<ItemInfo> items;
		private Dialog dialog;

		public ContractModeAdapter(List<ItemInfo> list, Dialog dlg) {
			items = list;
			dialog = dlg;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chengbaotype_layout, null);
				viewholder.label = (TextView) convertView.findViewById(R.id.tv_show);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final ItemInfo itemInfo = items.get(position);
			viewholder.label.setText(itemInfo.name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a contract mode clears the trusteeship mode and resets
					// trusteeshipType to "-1", because the trusteeship options depend on
					// contractType.
					contractModeText.setText(items.get(position).name);
					contractType = items.get(position).id;
					trusteeshipModeText.setText("");
					trusteeshipType = "-1";
					dialog.dismiss();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView label;
		}
	}

	/**
	 * 是否直接返回
	 */
	@Override
	public void onBackPressed() {
		// With a loaded detail, the page finishes only if every field still matches the detail and
		// nothing set modified; otherwise it asks first. On a new page it finishes only when all
		// fields except the name are empty.
		if ((updateMode == 1 || updateMode == 2) && !emptyContract) {
			if (contractDetail.yztruename.equals(nameEdit.getText().toString().trim())
					&& contractDetail.yzidentitynumber.equals(idEdit.getText().toString().trim())
					&& contractDetail.estateName.equals(buildingText.getText())
					&& contractDetail.contracttypename.equals(contractModeText.getText())
					&& contractDetail.orderamount.equals(orderMoneyEdit.getText().toString())
					&& (!StringUtils.isNullOrEmpty(contractDetail.trusteeshipShowName) ? contractDetail.trusteeshipShowName : contractDetail.trusteeshiptypename).equals(trusteeshipModeText.getText()) && !modified) {
				finish();
			} else {
				showExitDialog();
			}
		} else if (TextUtils.isEmpty(idEdit.getText().toString().trim())
				&& TextUtils.isEmpty(buildingText.getText())
				&& TextUtils.isEmpty(contractModeText.getText())
				&& TextUtils.isEmpty(orderMoneyEdit.getText().toString())
				&& TextUtils.isEmpty(trusteeshipModeText.getText())) {
			finish();
		} else {
			showExitDialog();
		}
	}

	/**
	 * 确认是否返回
	 */
	private void showExitDialog() {
		// leftClick finishes the activity and discards the entered data, while rightClick only
		// closes the dialog.
		confirmDialog = new ConfirmDialog(mContext, "", "离开后信息将不会保存，确定离开?", "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void rightClick() {
				confirmDialog.dismiss();
			}

			@Override
			public void leftClick(String content) {
				finish();
			}
		});
		confirmDialog.show();
	}

}
