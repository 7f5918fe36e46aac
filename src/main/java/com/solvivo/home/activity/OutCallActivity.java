/*
 * Lets the user type or pick a mobile number for an outgoing call and hands it back to the screen
 * that started it. onCreate loads stored numbers through PhoneNumberManager into phoneEntities and
 * phoneNumbers, prefills the field with the first one, and shows the pull-down control only when
 * that list is non-empty. Tapping the pull control reloads the list and opens a ListPopWindow
 * whose item clicks and deletes come back to onItemClick and onItemDelete. Confirm validates the
 * text, saves it with the user's soufunid and the current time, then finishes with RESULT_OK, the
 * incoming "index" and the number as "content".
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.db.OutCallPhoneNumber;
import com.solvivo.home.manager.PhoneNumberManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.home.widget.ListPopWindow;
import com.solvivo.home.widget.ListPopWindow.OnItemClickListener;
import com.solvivo.home.widget.ListPopWindow.OnItemDeleteListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 外呼手机号界面
 */
public class OutCallActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemDeleteListener {


	private EditText telephoneEdit;
	private ImageView deleteIcon, pullIcon;
	private RelativeLayout telephoneLayout, pullLayout;
	private Button confirmButton, cancelButton;
	private View dividerLine;

	/**
	 * Created afresh each time the history list is opened from the pull control, so it stays null
	 * until that first tap.
	 */
	private ListPopWindow popWindow;
	/**
	 * Parallel lists filled by loadPhoneNumbers: phoneNumbers holds the number text of each entity
	 * in phoneEntities, in the order queryAll returned them.
	 */
	private List<String> phoneNumbers = new ArrayList<String>();
	private List<OutCallPhoneNumber> phoneEntities = new ArrayList<OutCallPhoneNumber>();

	private PhoneNumberManager phoneManager;

	// 记录点击项的索引
	private int selectedIndex = -1;

	/**
	 * 本地存储手机号码View的宽高
	 */
	private int popWidth, popHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call);
		phoneManager = new PhoneNumberManager(this);
		// Must run before initViews, which reads phoneNumbers to prefill the field and to decide
		// whether the pull control is visible.
		loadPhoneNumbers();
		initViews();
		setListeners();
		// Defaults to -1 when the caller passed no "index"; the value is not used here except to
		// be returned in the confirm result.
		selectedIndex = getIntent().getIntExtra("index", -1);
	}

	/**
	 * 适配器Item点击事件
	 */
	@Override
	public void onItemClick(View view, int position) {

		// Re-queries storage rather than using the cached list, so position is read as an index
		// into queryAll's current order, the same order the popup list was built from.
		phoneEntities = phoneManager.queryAll();
		// The picked entry is passed to save again before its number fills the field.
		phoneManager.save(phoneEntities.get(position));
		telephoneEdit.setText(phoneEntities.get(position).getPhoneNumber());
	}

	/**
	 * 适配器Item 删除事件
	 * 
	 * @param phoneNumber
	 *            点击item的文本消息
	 * @param position
	 *            所点击的位置
	 */
	@Override
	public void onItemDelete(String phoneNumber, int position) {

		phoneNumbers.remove(position);// 从完整数据集中删除对应数据
		phoneManager.deleteByPhoneNumber(phoneNumber);// 数据库中通过手机号删除对应数据
		// 判断一下编辑项删除的号码是否是已选定的号码
		if (telephoneEdit.getText().toString().trim().equalsIgnoreCase(phoneNumber.trim())) {
			// Clears the field only when it shows the deleted number, comparing trimmed text
			// without regard to case.
			telephoneEdit.getText().clear();
		}

		// The open popup is closed after a delete rather than updated; reopening it reloads the
		// list from storage.
		if (popWindow.isShowing()) {
			popWindow.dismiss();
		}

		// Hides the pull control once the last stored number is removed, matching what initViews
		// does for an empty history.
		if (phoneNumbers == null || phoneNumbers.size() == 0) {
			pullLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {

		telephoneLayout = (RelativeLayout) findViewById(R.id.rl_telephone);
		telephoneEdit = (EditText) findViewById(R.id.et_telephone);
		// Phone input type so the keyboard offers digits and phone symbols.
		telephoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefill with the first stored number, or leave the field empty when there is no history.
		if (phoneNumbers == null || phoneNumbers.size() == 0) {

			telephoneEdit.setText("");
		} else {

			telephoneEdit.setText(phoneNumbers.get(0));
		}
		deleteIcon = (ImageView) findViewById(R.id.iv_deltelephone);
		pullLayout = (RelativeLayout) findViewById(R.id.rl_pull);
		pullIcon = (ImageView) findViewById(R.id.iv_pull);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		dividerLine = findViewById(R.id.line);

		// The history control is visible only when at least one number is stored.
		if (phoneNumbers == null || phoneNumbers.size() == 0) {

			pullLayout.setVisibility(RelativeLayout.GONE);
		} else {

			pullLayout.setVisibility(RelativeLayout.VISIBLE);
		}

	}

	/**
	 * 设置输入框文本变化及控件点击监听
	 */
	private void setListeners() {

		telephoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus updates the clear icon; losing focus leaves it as it was.
				if (hasFocus) {
					if (!StringUtils.isNullOrEmpty(telephoneEdit.getText().toString())) {
						deleteIcon.setVisibility(View.VISIBLE);
					} else {
						deleteIcon.setVisibility(View.GONE);
					}
				}
			}
		});

		telephoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Keeps the clear icon in step with the text: shown for any non-empty text, hidden
				// once the field is empty.
				if (s.length() > 0) {
					deleteIcon.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.GONE);
				}
			}
		});

		// 点击删除手机号码
		deleteIcon.setOnClickListener(this);
		// 点击提交按钮
		confirmButton.setOnClickListener(this);
		// 点击取消按钮
		cancelButton.setOnClickListener(this);
		// 点击显示过往号码历史记录
		pullLayout.setOnClickListener(this);
	}

	/**
	 * 
	 * 控件点击事件
	 * 
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_confirm:// 点击确定

			// The raw text is validated and saved as typed, without trimming.
			String phoneNumber = telephoneEdit.getText().toString();
			if (StringUtils.isNullOrEmpty(phoneNumber)) {
				ToastUtils.showTimedToast(this, "请输入手机号码", 2000);
				return;
			}

			if (!EncodeUtils.isMobileNumber(phoneNumber)) {
				ToastUtils.showTimedToast(this, "请输入正确的手机号", 2000);
				return;
			}

			// The record ties the number to the logged-in user's soufunid and stamps it with the
			// current time before it is saved.
			OutCallPhoneNumber outCallPhoneNumber = new OutCallPhoneNumber();
			outCallPhoneNumber.setSoufunid(AgentApp.getInstance().getUserInfo().soufunid);
			outCallPhoneNumber.setPhoneNumber(phoneNumber);
			@SuppressWarnings("deprecation")
			Date date = new Date();
			outCallPhoneNumber.setModifyTime(date);
			phoneManager.save(outCallPhoneNumber);

			// The caller receives the index it sent in plus the confirmed number.
			Intent intent = new Intent();
			intent.putExtra("index", selectedIndex);
			intent.putExtra("content", phoneNumber);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_pull:// 点击下拉显示过往号码历史记录

			// Hides the keyboard first so it does not cover the popup.
			ToastUtils.hideSoftInput(this);
			
			loadPhoneNumbers();//重新读取一次列表
			
			if (phoneNumbers.size() == 0) {

				pullLayout.setVisibility(RelativeLayout.GONE);
			} else {

				pullLayout.setVisibility(RelativeLayout.VISIBLE);
				measurePopup();// 计算要显示手机号码的控件的宽高
				popWindow = new ListPopWindow(this, phoneNumbers, null);
				popWindow.setItemListener(this);
				// The popup is anchored to the divider line, sized from telephoneLayout, and given
				// the row count.
				popWindow.showPopup(dividerLine, popWidth, popHeight, 0, 0, phoneNumbers.size());
				pullIcon.setImageResource(R.drawable.up_image);
				// The arrow turns up while the list is open and back down when it is dismissed.
				popWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {

						pullIcon.setImageResource(R.drawable.down_image);
					}
				});
			}

			break;
		case R.id.iv_deltelephone:// 编辑框文本删除

			telephoneEdit.getText().clear();
			break;
		case R.id.btn_cancel:// 点击取消返回

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取要显示手机号码的控件的宽高
	 */
	private void measurePopup() {

		// Both specs are UNSPECIFIED with size 0, letting the layout measure to its natural size;
		// popWidth and popHeight are then read from getWidth and getHeight, the size from the last
		// layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		telephoneLayout.measure(w, h);
		popHeight = telephoneLayout.getHeight();
		popWidth = telephoneLayout.getWidth();
	}

	/**
	 * 加载手机号码列表
	 */
	private void loadPhoneNumbers() {

		// Clears both lists first so repeated calls do not append duplicates; phoneEntities is
		// then replaced by the list queryAll returns.
		phoneEntities.clear();
		phoneNumbers.clear();
		phoneEntities = phoneManager.queryAll();
		for (OutCallPhoneNumber outCallPhoneNumber : phoneEntities) {

			phoneNumbers.add(outCallPhoneNumber.getPhoneNumber());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// On each ACTION_DOWN, a touch outside ll_top hides the soft keyboard when some view has
		// focus; the event is then dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();

			if (isTouchOutside(v, event)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {

					imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
				}
			}

			return super.dispatchTouchEvent(event);
		}

		// Other actions go to the window's views first and fall back to onTouchEvent when none
		// consumed them.
		if (getWindow().superDispatchTouchEvent(event)) {

			return true;
		}
		return onTouchEvent(event);
	}

	/**
	 * Compares the event's x and y with ll_top's rectangle from getLocationInWindow; the checks
	 * are strict, so a touch exactly on an edge counts as outside. For ll_top at (0, 100) sized
	 * 720 by 400 the bounds are x 0 to 720 and y 100 to 500, so y 550 is outside. Returns false
	 * when ll_top is not found.
	 */
	private boolean isTouchOutside(View v, MotionEvent event) {

		boolean isTouchOutside = false;
		View innerView = findViewById(R.id.ll_top);
		if (innerView != null) {

			int[] location = {
					0, 0
			};
			innerView.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + innerView.getHeight();
			int right = left + innerView.getWidth();

			if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {

				isTouchOutside = true;
			}
		}
		return isTouchOutside;
	}

}
