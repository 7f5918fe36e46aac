/*
 * Lets the user pick or type a mobile number and submit it as a call-out request for the order id
 * taken from the launching intent. Previously used numbers come from OutCallPhoneManager into two
 * parallel lists. phoneNumberList is shared by reference with the adapter, which reads it
 * directly, so loadPhoneNumbers refills it in place rather than replacing it. The pull icon
 * toggles an inline list of those numbers: tapping a row fills the input, and deleting a row
 * removes it from both the list and storage. Confirm validates the number and posts it; when the
 * response carries the success flag, the number is stored and the screen closes.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.OutCallPhoneNumber;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.OutCallPhoneManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.widget.ListPopWindow;
import com.solvivo.jc.widget.window.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class OutCallActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout telephoneLayout;
	private EditText telephoneInput;
	private ImageView deleteIcon, pullIcon;
	private Button confirmButton, cancelButton;
	private View contentView;
	private OutCallPhoneManager phoneManager;
	private ListPopWindow phonePopWindow;
	private MyListView phoneListView;
	private String orderId;
	private String phoneVerifyCode;
	private PhoneNumberAdapter phoneAdapter;
	private Dialog progressDialog;

	private int mainChannelType;// 主干道类型
	private UserInfo userInfo;

	private String companyType;
	private String calledShow;
	private int viewWidth;
	private int itemHeight;
	/**
	 * phoneNumbers holds the stored entries and phoneNumberList holds their number strings in the
	 * same order, both filled by loadPhoneNumbers.
	 */
	private List<OutCallPhoneNumber> phoneNumbers = new ArrayList<OutCallPhoneNumber>();
	private List<String> phoneNumberList = new ArrayList<String>();
	private int selectedPosition = -1;
	/**
	 * Tracks whether the inline number list is expanded, so the pull icon can act as a toggle.
	 */
	private boolean popupShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call);
		phoneManager = new OutCallPhoneManager(this);
		// Numbers are loaded before initViews because initViews prefills the input with the first
		// stored number and shows the pull icon only when the list is non-empty.
		loadPhoneNumbers();
		initViews();
		setListeners();
		Intent intent = getIntent();
		// Defaults to 1 when the extra is absent; the string extras below are null when absent.
		mainChannelType = intent.getIntExtra("mainchanneltype", 1);
		orderId = intent.getStringExtra("orderid");
		phoneVerifyCode = intent.getStringExtra("phoneyz");
		companyType = intent.getStringExtra("companytype");
		calledShow = intent.getStringExtra("called_show");
		// The adapter gets the same list object that loadPhoneNumbers clears and refills, so
		// notifyDataSetChanged is enough to show a reload.
		phoneAdapter = new PhoneNumberAdapter(this, phoneNumberList);
		phoneListView.setAdapter(phoneAdapter);

		userInfo = mApp.getUserInfo2();
	}

	private void initViews() {
		telephoneLayout = (RelativeLayout) findViewById(R.id.rl_telephone);
		telephoneInput = (EditText) findViewById(R.id.et_telephone);
		deleteIcon = (ImageView) findViewById(R.id.iv_deltelephone);
		pullIcon = (ImageView) findViewById(R.id.iv_pull);
		phoneListView = (MyListView) findViewById(R.id.lv_tel);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		telephoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		if (phoneNumberList != null && phoneNumberList.size() != 0) {
			telephoneInput.setText(phoneNumberList.get(0));
		} else {
			telephoneInput.setText("");
		}
		if (phoneNumberList != null && phoneNumberList.size() != 0) {
			pullIcon.setVisibility(View.VISIBLE);
		} else {
			pullIcon.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		// On gaining focus, the clear icon shows only if the field already holds text; losing
		// focus leaves the icon as it was.
		telephoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!StringUtils.isNullOrEmpty(telephoneInput.getText().toString())) {
						deleteIcon.setVisibility(View.VISIBLE);
					} else {
						deleteIcon.setVisibility(View.GONE);
					}
				}
			}
		});
		telephoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear icon in step with typing: it is visible for any text and hidden
				// once the field is empty.
				if (s.length() > 0) {
					deleteIcon.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.GONE);
				}
			}
		});
		deleteIcon.setOnClickListener(this);
		pullIcon.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String telephone = telephoneInput.getText().toString();
			// Empty input and a number rejected by StringUtils.isMobileNumber each get their own
			// toast; only a number passing both checks is submitted.
			if (StringUtils.isNullOrEmpty(telephone)) {
				ToastUtils2.showToast(this, "请输入手机号码", 2000);
			} else if (!StringUtils.isMobileNumber(telephone)) {
				ToastUtils2.showToast(this, "请输入正确的手机号", 2000);
			} else {
				submitCallOut(telephone);
			}
			break;
		case R.id.iv_deltelephone:
			telephoneInput.getText().clear();
			break;

		case R.id.iv_pull:
			// A second tap collapses the list and restores the down arrow.
			if(popupShowing){
				phoneListView.setVisibility(View.GONE);
				pullIcon.setImageResource(R.drawable.down_image);
				popupShowing = false;
			}else{
				ToastUtils2.hideSoftKeyboard(this);
				// Reloads from storage each time the list opens, so numbers saved or deleted since
				// then are reflected. With no stored numbers nothing opens and popupShowing stays
				// false.
				loadPhoneNumbers();
				if (phoneNumberList.size() != 0) {
					popupShowing = true;
					pullIcon.setVisibility(View.VISIBLE);
					// Row height is taken from the input bar, so each list row is sized as tall as
					// that bar.
					measureTelephoneLayout();
					// Caps the list at five rows: with 8 numbers and an itemHeight of 100 the
					// height is 500, and with 3 numbers it is 300.
					if (phoneNumberList.size() > 5) {
						phoneListView.setListViewHeight(itemHeight * 5);
					} else {
						phoneListView.setListViewHeight(phoneNumberList.size() * itemHeight);
					}
					phoneAdapter.notifyDataSetChanged();
					phoneListView.setVisibility(View.VISIBLE);
					pullIcon.setImageResource(R.drawable.up_image);
				}
			}
			break;
		case R.id.btn_cancel:
			finish();
			// The exit animation slides the screen down, and the 0 gives the screen beneath no
			// enter animation.
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		}
	}

	/**
	 * Sends a NewCallOut request with the order, the chosen number and company details from
	 * userInfo; content is final so the callback can store it.
	 */
	public void submitCallOut(final String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Orderid", orderId);
		map.put("PhoneSJ", content);
		map.put("Called_Show", calledShow);
		map.put("CompanyId", userInfo.companyid);
		// A null companytype extra is concatenated into the text null.
		map.put("CompanyType", companyType + "");
		map.put("CompanyName", userInfo.companyname);
		AfinalHttpApi.getInstance().sendRequestWithInterface(RequestBuilder.getInstance().build("v4.5", true, "NewCallOut", map, true), new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog created here is dismissed in onFailure and onSuccess, which depend on
				// onStart having run first.
				progressDialog = ToastUtils2.showLoadingDialog(OutCallActivity.this, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(OutCallActivity.this, "提交失败，请重新尝试");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				// An empty response body or a null parse result gives the generic failure toast,
				// and any flag other than 1 shows the server's errormessage instead.
				if (!StringUtils.isNullOrEmpty(((String) t))) {
					RequestResult bean = JsonParser.parse(((String) t), RequestResult.class);
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							OutCallPhoneNumber outCallPhoneNumber = new OutCallPhoneNumber();
							// The saved entry records the current user's id and uses the submit
							// time as its modification time.
							outCallPhoneNumber.setSoufunid(AgentApp.getInstance().getUserInfo2().soufunid);
							outCallPhoneNumber.setPhoneNumber(content);
							Date date = new Date();
							outCallPhoneNumber.setModifyTime(date);
							phoneManager.savePhoneNumber(outCallPhoneNumber);
							ToastUtils2.showToast(OutCallActivity.this, "请等待回拨！");
							// The activity closes only when issuccess is "1". A parsed result with
							// an empty issuccess shows the failure toast.
							finish();
							overridePendingTransition(0, R.anim.slide_down_out);
						} else {
							ToastUtils2.showToast(OutCallActivity.this, bean.errormessage);
						}
					} else {
						ToastUtils2.showToast(OutCallActivity.this, "提交失败，请重新尝试");
					}
				} else {
					ToastUtils2.showToast(OutCallActivity.this, "提交失败，请重新尝试");
				}
			}
		}, true);
	}

	/**
	 * 测量电话输入栏,获取其高度和宽度
	 */
	private void measureTelephoneLayout() {
		// Both specs are UNSPECIFIED with size 0, so the bar is measured at its natural size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		telephoneLayout.measure(w, h);
		// itemHeight feeds the list height set in onClick when the list opens.
		itemHeight = telephoneLayout.getHeight();
		viewWidth = telephoneLayout.getWidth();
	}

	private void loadPhoneNumbers() {
		// Clears both lists, then replaces phoneNumbers with the manager's list and rebuilds
		// phoneNumberList from it in the same order.
		phoneNumbers.clear();
		phoneNumberList.clear();
		phoneNumbers = phoneManager.getPhoneNumbers();
		for (OutCallPhoneNumber phoneNumber : phoneNumbers) {
			phoneNumberList.add(phoneNumber.getPhoneNumber());
		}
	}

	/**
	 * Backs the inline number list; counts and items come from the outer phoneNumberList rather
	 * than from its items field.
	 */
	public class PhoneNumberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<String> items = new ArrayList<String>();

		private Context context;

		public PhoneNumberAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		class ViewHolder {
			public RelativeLayout itemLayout;
			public ImageView itemIcon;
			public ImageView deleteIcon;
			public TextView itemText;
			public View divider;
		}

		@Override
		public int getCount() {
			return phoneNumberList.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneNumberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Each row view is inflated once and its children cached in a ViewHolder tag, so
				// recycled rows skip findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_popwindow_item, null);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cuspop);
				viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.iv_cuspop);
				viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_cuspop);
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
				viewHolder.divider = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemText.setGravity(Gravity.CENTER);
			viewHolder.itemText.setText(phoneNumberList.get(position));
			viewHolder.divider.setBackgroundColor(getResources().getColor(R.color.t_gray_cus));
			viewHolder.divider.setVisibility(View.VISIBLE);
			// The divider is reset to visible first because a recycled view may have hidden it;
			// only the first row then hides it, so no line sits above the top row.
			if (position == 0)
				viewHolder.divider.setVisibility(View.GONE);
			// Listeners are re-attached on every bind so they capture the current position, not
			// one left over from a recycled row.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phoneListView.setVisibility(View.GONE);
					pullIcon.setImageResource(R.drawable.down_image);
					popupShowing = false;
					// Re-reads the stored entries and hands the one at the tapped position back to
					// savePhoneNumber, then copies that number into the input and collapses the
					// list.
					phoneNumbers = phoneManager.getPhoneNumbers();
					phoneManager.savePhoneNumber(phoneNumbers.get(position));
					telephoneInput.setText(phoneNumberList.get(position));
				}
			});
			viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				private String selectedNumber;

				@Override
				public void onClick(View v) {
					// The number is read before removal because removing it shifts later rows
					// down; the stored copy is then deleted by value.
					selectedNumber = phoneNumberList.get(position);
					phoneNumberList.remove(position);
					phoneManager.deletePhoneNumber(selectedNumber);
					phoneAdapter.notifyDataSetChanged();
				}

			});
			return convertView;

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, a touch outside ll_top hides the soft keyboard when some view has focus, and
		// the event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isOutsideTopLayout(view, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && view != null) {
					IBinder token = getWindow().getDecorView().getWindowToken();
					final int flags = 0;
					imm.hideSoftInputFromWindow(token, flags);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true when the touch lies outside ll_top's window bounds. The comparisons are strict,
	 * so a touch exactly on an edge counts as outside, and a missing ll_top gives false.
	 */
	private boolean isOutsideTopLayout(View v, MotionEvent event) {
		boolean outside = false;
		View topLayout = findViewById(R.id.ll_top);
		if (topLayout != null) {
			int[] loc = new int[] { 0, 0 };
			topLayout.getLocationInWindow(loc);
			int left = loc[0];
			int top = loc[1];
			int bottom = top + topLayout.getHeight();
			int right = left + topLayout.getWidth();
			outside = event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom ? false
					: true;
		}
		return outside;
	}
}
