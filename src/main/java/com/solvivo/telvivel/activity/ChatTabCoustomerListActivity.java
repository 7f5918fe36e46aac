/*
 * Hosts two tabs in a TabHost, the message list and the contact list, and switches between them
 * with two radio buttons and slide animations. The header's right button toggles a dropdown popup
 * with up to three actions; the third is added only when the user may send notifications. Two
 * broadcast receivers are registered in onCreate and unregistered in onDestroy, and they let other
 * code select a tab by sending an action string. The tabs must exist before the message button is
 * checked, because checking triggers onCheckedChanged, which uses host.
 */
package com.solvivo.telvivel.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.chat.activity.ChatNotifySendActivity;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.activity.ChatListActivity;
import com.solvivo.home.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天列表主窗体
 * 
 */
public class ChatTabCoustomerListActivity extends TabActivity implements
		OnClickListener, OnCheckedChangeListener,Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String TAB_MONTH_VIEW = "tab_month_view";
	public static final String TAB_REMIND_LIST = "tab_remind_list";
	/**
	 * Refreshed in every onResume and used to right-align the popup; it is static, so the last
	 * value is shared across instances.
	 */
	public static int screenWidth;
	private RadioButton rbtn_xiaoxi_list;
	private RadioButton rbtn_haoyou_list;
	private View ll_header_right;
	private View ll_header_left;
	private View header_bar;
	private TextView tv_header_left;
	private TextView tv_header_middle;
	private TabHost host;
	private Intent mMessageIntent;
	private Intent mContactIntent;
	private View refresh_pop;
	private PopupWindow mPopView;
	private ListView lv_refresh_pop;
	private SimpleAdapter popAdapter;
	private Animation animationRightIn,animationRightOut,animationLeftIn,animationLeftOut;
	private String fromhome;
	/**
	 * Set true in every onCreate and never reset in this class, so while it stays true,
	 * onCheckedChanged sends no "goneright" broadcast.
	 */
	public static boolean isFromHome=false;
	private View ll_header_right2;
	private  TabSearchBroadCastReceiver tabSearchBroadCastReceiver;
	private TabSearchContactBroadCastReceiver tabSearchContactBroadCastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fromhome = getIntent().getStringExtra("ishome");
		setContentView(R.layout.telvivel_chat_tab_coustomer_list);
		initView();
		header_bar.setVisibility(View.VISIBLE);
		ll_header_right.setVisibility(View.VISIBLE);
		ll_header_left.setVisibility(View.VISIBLE);
		tv_header_left.setText("返回");
		tv_header_middle.setText("消息盒子");
		isFromHome=true;
		registerListener();
		registerReceiver();
		setupIntent();
		// If this changes the check state, onCheckedChanged runs and switches host to tab 0, so
		// setupIntent must come first.
		rbtn_xiaoxi_list.setChecked(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void setupIntent() {
		mMessageIntent = new Intent(this, ChatListActivity.class);
		// The activity itself goes in as a Serializable extra, which relies on the class
		// implementing Serializable.
		mMessageIntent.putExtra("activity", ChatTabCoustomerListActivity.this);
		mContactIntent = new Intent(this, ChatCustomerListActivity.class);
		mContactIntent.putExtra("activity", ChatTabCoustomerListActivity.this);
		host = getTabHost();
		host.addTab(host.newTabSpec(TAB_MONTH_VIEW).
				setIndicator(TAB_MONTH_VIEW).setContent(mMessageIntent));
		host.addTab(host.newTabSpec(TAB_REMIND_LIST).setIndicator(
				TAB_REMIND_LIST).setContent(mContactIntent));
	}

	private void initView() {
		animationRightIn=AnimationUtils.loadAnimation(this, R.anim.telvivel_push_right_in);
		animationRightOut=AnimationUtils.loadAnimation(this, R.anim.telvivel_push_right_out);
		animationLeftIn=AnimationUtils.loadAnimation(this, R.anim.telvivel_push_left_in);
		animationLeftOut=AnimationUtils.loadAnimation(this, R.anim.telvivel_push_left_out);
		((RadioButton) findViewById(R.id.rbtn_xiaoxi_list)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rbtn_haoyou_list)).setOnCheckedChangeListener(this);
		rbtn_xiaoxi_list = (RadioButton) findViewById(R.id.rbtn_xiaoxi_list);
		rbtn_xiaoxi_list.setOnClickListener(this);
		rbtn_haoyou_list = (RadioButton) findViewById(R.id.rbtn_haoyou_list);
		rbtn_haoyou_list.setOnClickListener(this);
		header_bar = findViewById(R.id.header_bar);
		ll_header_left=findViewById(R.id.ll_header_left);
		ll_header_right2=findViewById(R.id.ll_header_right2);
		ll_header_right = findViewById(R.id.ll_header_right);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		refresh_pop = LayoutInflater.from(this).inflate(R.layout.telvivel_im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);
		Map<String, Object> popMap = new HashMap<String, Object>();
		// Insertion order defines the positions used by the item-click switch: 0 opens
		// group-member add, 1 opens add-friend search, and 2 opens notification sending. Item 2
		// exists only when isSendNotification is true.
		popMap.put("icon", null);
		popMap.put("title", "发起群聊");
		popList.add(popMap);
		Map<String, Object> popMap1 = new HashMap<String, Object>();
		popMap1.put("icon", null);
		popMap1.put("title", "添加好友");
		popList.add(popMap1);
		Map<String, Object> popMap2 = new HashMap<String, Object>();
		popMap2.put("icon", null);
		popMap2.put("title", "发送通知");
		boolean notifystate = ChatInit.getUserInfo().isSendNotification;
		if (notifystate) {
			popList.add(popMap2);
		}
		popAdapter = new SimpleAdapter(getBaseContext(), popList,
				R.layout.telvivel_chat_add_pop_item,
				new String[] { "icon", "title" }, new int[] { R.id.iv_pop_add_icon, R.id.iv_pop_add_title });
		lv_refresh_pop.setAdapter(popAdapter);

	}
	/**
	 * Initialised as an instance field before onCreate runs, so initView can fill it even though
	 * it is declared later.
	 */
	List<Map<String, Object>> popList=new ArrayList<Map<String, Object>>();

	public void initData() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	public void registerListener() {
	    ll_header_right.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		ll_header_right2.setOnClickListener(this);
		lv_refresh_pop.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					Intent intent=new Intent(ChatTabCoustomerListActivity.this,ChatGroupMemberAddActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent2=new Intent(ChatTabCoustomerListActivity.this,ChatAddFriendBySearchActivity.class);
					startActivity(intent2);
					break;
				case 2:
					Intent intent3=new Intent(ChatTabCoustomerListActivity.this,ChatNotifySendActivity.class);
					startActivity(intent3);
					break;
				}
				// The popup is dismissed after any item but mPopView is kept, so the next
				// showPopNew sees it not showing and builds a new one.
				if (mPopView!=null) {
					mPopView.dismiss();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in registerReceiver is released here, one call per receiver.
		unregisterReceiver(tabSearchBroadCastReceiver);
		unregisterReceiver(tabSearchContactBroadCastReceiver);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbtn_xiaoxi_list:
				tv_header_middle.setText("消息盒子");
				// When launched with ishome equal to "home", the header broadcast is skipped and
				// only the tab changes.
				if ((fromhome!=null&&"home".equals(fromhome))) {
					
				}else{
					if (isChecked&&(!isFromHome)) {
						sendBroadcast(new Intent("com.solvivo.agent.main.goneright").putExtra("right", "  +  ").putExtra("middle", "消息盒子"));
					}
				}
				// The out animation runs on the old tab's view, then the tab switches, and the in
				// animation runs on the new current view.
				host.getCurrentView().startAnimation(animationRightOut);
				host.setCurrentTab(0);
				host.getCurrentView().startAnimation(animationRightIn);
				break;
			case R.id.rbtn_haoyou_list:
				tv_header_middle.setText("通讯录");
				if ((fromhome!=null&&"home".equals(fromhome))) {
					
				}else{
					if (isChecked&&(!isFromHome)) {
						sendBroadcast(new Intent("com.solvivo.agent.main.goneright").putExtra("right", "添加好友").putExtra("middle", "通讯录"));
					}
				}
				host.getCurrentView().startAnimation(animationLeftOut);
				host.setCurrentTab(1);
				host.getCurrentView().startAnimation(animationLeftIn);
				break;
			}
		}
	}
	
	/**
	 * Toggles the popup. Its width is 125dp converted to pixels, so at density 2.0 it is (int)(250
	 * + 0.5) = 250 px. The x offset of screenWidth minus that width lines the popup's right edge
	 * up with the screen's right edge. The first popup is outside-touchable, while rebuilt ones
	 * are not.
	 */
	public void showPopNew() {
        float scale = this.getResources().getDisplayMetrics().density;
        int popWidth = (int) (125 * scale + 0.5f);
        if (mPopView == null) {
            mPopView = new PopupWindow(refresh_pop, popWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopView.setOutsideTouchable(true);
            mPopView.showAsDropDown(header_bar,
                    screenWidth - mPopView.getWidth(), 0);
            mPopView.update();
        } else {
            // A showing popup is dismissed and dropped; a hidden one is replaced with a fresh
            // PopupWindow over the same refresh_pop view.
            if (mPopView.isShowing()) {
                mPopView.dismiss();
                mPopView = null;
            } else {
                mPopView = null;
                mPopView = new PopupWindow(refresh_pop, popWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopView.setOutsideTouchable(false);
                mPopView.showAsDropDown(header_bar,
                        screenWidth - mPopView.getWidth(), 0);
                mPopView.update();
            }
        }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.ll_header_right2:
			Intent intent=new Intent(this,ChatSearchFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_header_right: 
			showPopNew();
			break;
		}
	}
	
	
	/*
	 * 安卓本身的返回键监听函数，重写该方法做按键事件功能
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes the activity and reports the event as consumed; other keys
		// go to the default handling.
		boolean ret = true;
		// 按下返回键，执行返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	public void registerReceiver(){
		// An Intent with this action selects the message tab, and the second action below selects
		// the contact tab.
		IntentFilter intentFilter=new IntentFilter("CHAT__SEARCH_FIRST_TAB");
		tabSearchBroadCastReceiver=new TabSearchBroadCastReceiver();
		registerReceiver(tabSearchBroadCastReceiver, intentFilter);
		
		IntentFilter intentFilter2=new IntentFilter("CHAT__SEARCH_SECOND_TAB");
		tabSearchContactBroadCastReceiver=new TabSearchContactBroadCastReceiver();
		registerReceiver(tabSearchContactBroadCastReceiver, intentFilter2);
	}
	public class TabSearchBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			rbtn_xiaoxi_list.setChecked(true);
		}
		
	}
	public class TabSearchContactBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			rbtn_haoyou_list.setChecked(true);
		}
		
	}
}
