/*
 * Hosts the signed-in app's main screen: a bottom tab bar over fragments swapped inside
 * fl_content. userRole, read from the user info, decides the second tab: customers for roles 0 and
 * 5, appointments for 4, bids for 1 and 2. Tabs 0, 1 and 3 switch fragments by hiding
 * currentFragment and showing or adding the target, while tab 2 opens the chat customer list.
 * BadgeManager reports new items through the BadgeListener methods, which light tab indicators and
 * set hasNew* flags that the next visit to that tab clears. finish() is blocked unless allowFinish
 * is set, which a second back press within two seconds does.
 */
package com.solvivo.home.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.badge.BadgeManager;
import com.solvivo.home.listener.BadgeListener;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.fragment.AppointmentFragment;
import com.solvivo.home.fragment.BidFragment;
import com.solvivo.home.fragment.MessageFragment;
import com.solvivo.home.fragment.PersonFragment;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.model.RoleSwitchModel;
import com.solvivo.home.service.ContactZxbService;
import com.solvivo.home.service.ListenNetStateService;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.fragment.HomeFragment;
import com.solvivo.jc.fragment.OrderFragment;
import com.solvivo.jc.widget.BottomTab;
import com.solvivo.model.ModelCallback;
import com.solvivo.telvivel.activity.ChatTabCoustomerListActivity;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends FragmentActivity implements BadgeListener, BottomTab.OnTabSelectedListener {
	/**
	 * Static, so it lasts across activity instances. MainSplashActivity sets it back to false on
	 * every launch, and only onKeyDown sets it to true.
	 */
	public static boolean allowFinish = false;
	/** Times of the tabs' last polls (IndexActivity reads "LastTime_Bid" and "lastGetDataTime"). */
	public static android.content.SharedPreferences mSharedPreferences;
	/**
	 * Created together with mSharedPreferences in onCreate, so both stay null until the first
	 * MainActivity onCreate.
	 */
	public static android.content.SharedPreferences.Editor mEditor;

	/** The header right buttons of the tab screens (IndexActivity, SignActivity, ...). */
	public interface OnClickRightBtnListener {
		void handlerRightBtn();

		void handlerRightBtn2();
	}
	public static boolean isFirstIn;
	private Context appContext;
	private BottomTab bottomTab;
	/** 用户角色 */
	private int userRole;
	private UserInfo userInfo;
	private AgentApp agentApp;
	private ImageView guidImg;
	private int HEIGHTPIXELS, WIDTHPIXELS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in static fields so other screens can use this same preferences file once this
		// activity has been created.
		mSharedPreferences = getSharedPreferences("solvivo_home", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		setContentView(R.layout.activity_hometab);
		appContext = getApplicationContext();
		agentApp = AgentApp.getInstance();
		userInfo = agentApp.getUserInfo();
		// J's chat service, as J's main screen starts it: the J screens H opens (潜客推荐, the case
		// choice, 带客户) send by it
		agentApp.startChat(appContext);
		// Must be read before setupTabs and refreshBadges, which both branch on it. The splash
		// screen only opens this activity when getUserInfo() is not null.
		userRole = userInfo.knowcurrent;
		bottomTab = (BottomTab) findViewById(R.id.tab);
		guidImg = (ImageView) findViewById(R.id.iv_guide);
		HEIGHTPIXELS = getWindowManager().getDefaultDisplay().getHeight();
		WIDTHPIXELS = getWindowManager().getDefaultDisplay().getWidth();
		LogUtils.debug("str", "高度==" + HEIGHTPIXELS + "宽度==" + WIDTHPIXELS);
		// On version "4.5.5" the first tap swaps in the second guide image and tags it "istwo",
		// and the next tap hides the view. On any other version one tap hides it.
		guidImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LogUtils.versionName.equals("4.5.5")) {
					if (guidImg.getTag() != null && guidImg.getTag().equals("istwo")) {
						guidImg.setVisibility(View.GONE);
					}
					guidImg.setImageResource(R.drawable.guide_waihutwo);
					guidImg.setTag("istwo");
				} else {
					guidImg.setVisibility(View.GONE);
				}
			}
		});
		bottomTab.setOnTabSelectedListener(this);
		registerAppListener();
		// Selects tab 0 in the bar. showHomeFragment then adds the matching fragment and sets
		// currentFragment, which switchFragment needs to exist before it can hide it.
		setupTabs(0);
		showHomeFragment();
		refreshBadges();
		// The current role's rights, stored as a role switch stores them (the screens read them).
		new RoleSwitchModel(this).changeRole(new ModelCallback());
		// J's screens that H opens (the 装修保 form's 承包方式) read J's copy of the same tables
		new com.solvivo.jc.manager.ToolsDatabaseManager(appContext, null).init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a service that has stopped is started again without starting
		// a running one twice.
		if (!ToastUtils.isServiceRunning(appContext, "com.solvivo.home.service.ListenNetStateService")) {
			startService(new Intent(appContext, ListenNetStateService.class));
		}
		if (!ToastUtils.isServiceRunning(appContext, "com.solvivo.home.service.ContactZxbService")) {
			startService(new Intent(appContext, ContactZxbService.class));
		}
		if (sessionManager == null) {
			sessionManager = new ToolsDatabaseManager(appContext, null);
		}
		sessionManager.IsFirstLogin();
		// The null guard registers the observer once even though onResume runs many times.
		// onDestroy removes it. Each chat message notification refreshes the customer count.
		if (chatObserver == null) {
			chatObserver = new Observer() {
				@Override
				public void update(Observable observable, final Object data) {
					if (badgeManager != null) {
						badgeManager.refreshCustomerCount();
					}
				}
			};
			ChatManager.getInstance().getChatMsgManager().addObserver(chatObserver);
		}

	}

	private ToolsDatabaseManager sessionManager;
	private boolean hasNewCustomer = false;
	private boolean hasNewAppointment = false;
	private boolean hasNewBid = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		agentApp.stopChat(appContext);
		if (chatObserver != null) {
			ChatManager.getInstance().getChatMsgManager().deleteObserver(chatObserver);
		}
		agentApp.unregisterActivity(this);
	}

	/**
	 * Ignored while allowFinish is false, so any finish() call before the double back press leaves
	 * the screen open.
	 */
	@Override
	public void finish() {
		if (allowFinish) {
			super.finish();
		}
	}

	/**
	 * Not calling super keeps the fragment manager's state out of the bundle. A recreated activity
	 * starts over from onCreate with a new HomeFragment.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Public route into onActivityResult so other classes can pass a result through the same
	 * handling.
	 */
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0xff returns the content a row's screen edited (index: the row) for OrderFragment's
		// list. On RESULT_OK, data must not be null.
		if (resultCode == RESULT_OK && requestCode == 0xff) {
			// Defaults to -1 when the extra is missing.
			int index = data.getIntExtra("index", -1);
			String content = data.getStringExtra("content");
			if (currentFragment instanceof OrderFragment) {
				((OrderFragment) currentFragment).getCustomerAdapter().updateItemContent(content, index);
			}
		} else if (resultCode == RESULT_OK) {
			userRole = userInfo.knowcurrent;
			if (badgeManager == null) {
				badgeManager = new BadgeManager(appContext, this);
			}
			badgeManager.refreshCustomerCount();
			if (userRole == 4) {
				badgeManager.refreshAppointmentCount();
			}
			if (userRole == 1 || userRole == 2) {
				badgeManager.refreshBidCount();
			}
			setupTabs(3);
			// The fields keep the removed instances. A later switchFragment sees isAdded() false
			// and adds them back.
			removeFragments(homeFragment, orderFragment, bidFragment, appointmentFragment, personFragment);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			personFragment = new PersonFragment();
			transaction.add(R.id.fl_content, personFragment).commit();
			currentFragment = personFragment;
		}
	}

	/**
	 * @param fragment 需要移除的fragment
	 */
	private void removeFragments(Fragment... fragment) {
		// Each non-null fragment is removed in its own transaction, and null entries are skipped.
		for (int i = 0; i < fragment.length; i++) {
			if (fragment[i] != null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.remove(fragment[i]).commit();
			}
		}
	}

	private long lastBackPressTime;

	@Override
	/** 监听返回键，两秒内再按一次则退出程序 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// lastBackPressTime starts at 0, so the first press always shows the toast. For
			// example, a press at 10,000 ms and one at 11,500 ms are 1,500 apart, which is not
			// above 2,000, so the second press exits.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtils.showToast(this, "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
				return true;
			}
			allowFinish = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private BadgeManager badgeManager;
	private Observer chatObserver;

	private void registerAppListener() {
		agentApp.registerActivity(this);
	}

	/**
	 * current is the tab index to select. For a role outside 0, 1, 2, 4 and 5 both arrays stay
	 * null when passed to setup.
	 */
	private void setupTabs(int current) {
		String[] itemText = null;
		int[] itemDrawableIds = null;
		if (userRole == 0 || userRole == 5) {
			itemText = new String[] { "工作台", "客户", "消息", "我的" };
			itemDrawableIds = new int[] { R.drawable.home, R.drawable.customer, R.drawable.msg, R.drawable.person };
		} else if (userRole == 4) {
			itemText = new String[] { "工作台", "预约", "消息", "我的" };
			itemDrawableIds = new int[] { R.drawable.home, R.drawable.appointment, R.drawable.msg, R.drawable.person };
		} else if (userRole == 1 || userRole == 2) {
			itemText = new String[] { "工作台", "应标", "消息", "我的" };
			itemDrawableIds = new int[] { R.drawable.home, R.drawable.bid, R.drawable.msg, R.drawable.person };
		}
		bottomTab.setup(appContext, itemText, itemDrawableIds, current);
	}

	private HomeFragment homeFragment;
	private MessageFragment messageFragment;
	private Fragment currentFragment;
	private PersonFragment personFragment;
	private OrderFragment orderFragment;
	private BidFragment bidFragment;
	private AppointmentFragment appointmentFragment;

	/**
	 * 显示首页Fragment
	 */
	private void showHomeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		homeFragment = new HomeFragment();
		transaction.add(R.id.fl_content, homeFragment).commit();
		currentFragment = homeFragment;
	}

	/** 刷新红点数量 */
	private void refreshBadges() {
		if (badgeManager == null) {
			badgeManager = new BadgeManager(appContext, this);
		}
		badgeManager.refreshCustomerCount();
		badgeManager.updateTabBadge(0);
		if (userRole == 4) {
			badgeManager.refreshAppointmentCount();
		}
		if (userRole == 1 || userRole == 2) {
			badgeManager.refreshBidCount();
		}
	}

	@Override
	public void onTabSelected(int index) {
		switch (index) {
		case 0:
			// 工作台
			badgeManager.updateTabBadge(0);
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			switchFragment(homeFragment);
			break;
		case 1:
			// 客户/预约/应标
			badgeManager.updateTabBadge(1);
			if (userRole == 0 || userRole == 5) {
				if (orderFragment == null) {
					orderFragment = new OrderFragment();
				}
				switchFragment(orderFragment);
			} else if (userRole == 4) {
				// Clears the indicator the first time the tab is opened after
				// setAppointmentBadge(true). setBidBadge and setCustomerBadge follow the same rule
				// for their tabs.
				if (hasNewAppointment) {// 有历史新预约未读
					bottomTab.setIndicatorVisible(appContext, 1, false);
					hasNewAppointment = false;
				}
				if (appointmentFragment == null) {
					appointmentFragment = new AppointmentFragment();
				}
				switchFragment(appointmentFragment);
			} else if (userRole == 1 || userRole == 2) {
				if (hasNewBid) {// 有历史新应标未读
					bottomTab.setIndicatorVisible(appContext, 1, false);
					hasNewBid = false;
				}
				if (bidFragment == null) {
					bidFragment = new BidFragment();
				}
				switchFragment(bidFragment);
			}
			break;
		case 2:
			// 消息
			if (hasNewCustomer) {// 有历史新客户未读
				bottomTab.setIndicatorVisible(appContext, 2, false);
				hasNewCustomer = false;
			}
			Intent intent = new Intent();
			intent.setClass(appContext, ChatTabCoustomerListActivity.class);
			startActivity(intent);
			break;
		case 3:
			// 我的
			badgeManager.updateTabBadge(3);
			if (personFragment == null) {
				personFragment = new PersonFragment();
			}
			switchFragment(personFragment);
			break;
		}
	}

	/**
	 * The current fragment is hidden in the same transaction that adds or shows the target, so
	 * only one fragment is visible in fl_content.
	 */
	private void switchFragment(Fragment toFragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (!toFragment.isAdded()) {
			transaction.hide(currentFragment).add(R.id.fl_content, toFragment).commit();
		} else {
			transaction.hide(currentFragment).show(toFragment).commit();
		}
		currentFragment = toFragment;
	}

	@Override
	public void setAppointmentBadge(boolean show) {
		hasNewAppointment = show;
		bottomTab.setIndicatorVisible(appContext, 1, show);
	}

	@Override
	public void setBidBadge(boolean show) {
		hasNewBid = show;
		bottomTab.setIndicatorVisible(appContext, 1, show);
	}

	@Override
	public void setCustomerBadge(boolean show) {
		hasNewCustomer = show;
		bottomTab.setIndicatorVisible(appContext, 2, show);
	}

	@Override
	public void setGuideImage(int drawableId, boolean isShow) {
		if (drawableId != 0) {
			if (isShow) {
				guidImg.setVisibility(View.VISIBLE);
				guidImg.setImageResource(drawableId);
			} else {
				guidImg.setVisibility(View.GONE);
			}
		}
	}

}
