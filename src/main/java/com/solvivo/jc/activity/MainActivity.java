/*
 * Hosts the app's four bottom tabs, each backed by a fragment in R.id.fl_content. Tabs are mostly
 * switched by hiding the current fragment and then showing or adding the next. Tab 1 shows either
 * an order fragment or a customer list fragment, chosen by the user's knowcurrent and user type;
 * tabs 0, 2 and 3 show home, message and person. currentFragment tracks the visible fragment and
 * must be set before switchFragment runs, which onCreate ensures through restoreFragments. The
 * activity also starts chat, keeps a TabStateManager that drives tab badges through the listener
 * callbacks, and uses the static overlayState and frameView to manage a search overlay and the
 * back key.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.control.TabStateManager;
import com.solvivo.jc.listener.TabBadgeListener;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.fragment.CustomerlistFragment;
import com.solvivo.jc.fragment.HomeFragment;
import com.solvivo.jc.fragment.OrderFragment;
import com.solvivo.jc.fragment.PersonFragment;
import com.solvivo.jc.service.ListenNetStateService;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.BottomTab;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fragment.MessageAndListFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * 程序主界面
 * 
 */
public class MainActivity extends BaseActivity implements TabBadgeListener, BottomTab.OnTabSelectedListener {

	// 底部tab的首页、客户列表、天下聊和我切换显示的当前状态
	private HomeFragment homeFragment;
	private OrderFragment orderFragment;
	private CustomerlistFragment customerFragment;
	private MessageAndListFragment messageFragment;
	private PersonFragment personFragment;
	
	private BottomTab bottomTab;
	private ImageView guideImage;

	private boolean hasNewHome = false;
	private boolean hasNewOrder = false;
	private boolean hasNewCustomer = false;
	/**
	 * Static so the customer search listener can reach it. onDestroy clears it only if it still
	 * belongs to this instance.
	 */
	public static View frameView;

	/**
	 * Fragment tags by slot, as passed to switchFragment: home 0, order 1, customer list 2,
	 * message 3, person 4. The bottom tab has only four entries, so from tab 1 onward the tab
	 * index and the tag index differ.
	 */
	private static final String[] tabTags = { "home", "customer", "order", "message", "person" };
	private Fragment currentFragment;
	private Context appContext;
	private UserInfo userInfo;
	private TabStateManager tabStateManager;

	/**
	 * -1 means no search overlay is open. 0 is set when a customer search starts, and onKeyDown
	 * reads this value to decide what a key press does.
	 */
	public static int overlayState = -1;
	private Observer chatObserver;

	private AgentApp app;

	/**
	 * Holds the homecloud intent extra; a value of 1 makes onResume open tab 1.
	 */
	private static int homeCloudFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometab);
		appContext = this.getApplicationContext();
		app = AgentApp.getInstance();
		// 启动天下聊。
		userInfo = app.getUserInfo2();
		app.startChat(appContext);
		app.createChatInterfaces();
		app.getUpgradeManager().setDownloading(false);

		bottomTab = (BottomTab) findViewById(R.id.tab);

		guideImage = (ImageView) findViewById(R.id.iv_guide);
		guideImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guideImage.setVisibility(View.GONE);
			}
		});
		frameView = findViewById(R.id.view_frament);
		bottomTab.setOnTabSelectedListener(this);
		// The bottom tab is set up before the fragments, so tab 0 is highlighted for the home
		// fragment that is added or restored next.
		setupTabs(0);
		restoreFragments(savedInstanceState);
		refreshTabState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the service is started again if it stopped while the
		// activity was in the background.
		if (!ToastUtils2.isServiceRunning(appContext, "com.solvivo.jc.service.ListenNetStateService"))
			startService(new Intent(appContext, ListenNetStateService.class));
		if (tabStateManager != null) {
			tabStateManager.refresh();
		}
		// Registered once per instance and removed in onDestroy; every chat message change
		// refreshes the badges.
		if (chatObserver == null) {
			chatObserver = new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					if (tabStateManager != null) {
						tabStateManager.refresh();
					}
				}
			};
			ChatManager.getInstance().getChatMsgManager().addObserver(chatObserver);
		}
		homeCloudFlag = getIntent().getIntExtra("homecloud", 0);
		if (homeCloudFlag == 1) {
			// Removing the extra stops later resumes with the same intent from switching to tab 1
			// again.
			getIntent().removeExtra("homecloud");
			showTab(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.stopChat(appContext);
		// Another MainActivity instance may have replaced the static view in its own onCreate, so
		// only this instance's view is cleared.
		if (frameView == findViewById(R.id.view_frament)) {
			frameView = null;
		}
		if (chatObserver != null) {
			ChatManager.getInstance().getChatMsgManager().deleteObserver(chatObserver);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 不保存activity的状态，fragment会重新添加 如果保存了空的Bundle， 则恢复所有的fragment。
	 * 
	 * @param bundle
	 */
	private void restoreFragments(Bundle bundle) {
		// A null bundle means a fresh start, and only the home fragment is added. Otherwise the
		// fragment manager has already recreated the fragments. They are looked up by tag, home is
		// shown and the others hidden, and home becomes current to match tab 0.
		if (bundle == null) {
			addHomeFragment();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// 获取不同tab的fragment
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(
					tabTags[0]);
			messageFragment = (MessageAndListFragment) getSupportFragmentManager()
					.findFragmentByTag(tabTags[3]);
			personFragment = (PersonFragment) getSupportFragmentManager().findFragmentByTag(
					tabTags[4]);
			// 判断跳转
			if (userInfo.knowcurrent == 0 && userInfo.getUsertype().equals("0")) {
				orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentByTag(
						tabTags[1]);
				if (homeFragment != null) {
					transaction.show(homeFragment);
				}
				if (orderFragment != null) {
					transaction.hide(orderFragment);
				}
				if (messageFragment != null) {
					transaction.hide(messageFragment);
				}
				if (personFragment != null) {
					transaction.hide(personFragment);
				}
			} else {
				customerFragment = (CustomerlistFragment) getSupportFragmentManager()
						.findFragmentByTag(tabTags[2]);
				if (homeFragment != null) {
					transaction.show(homeFragment);
				}
				if (customerFragment != null) {
					transaction.hide(customerFragment);
				}
				if (messageFragment != null) {
					transaction.hide(messageFragment);
				}
				if (personFragment != null) {
					transaction.hide(personFragment);
				}
			}
			transaction.commit();
			currentFragment = homeFragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK resets the screen to the person tab. It highlights
		// tab 3, recreates the chat interfaces, removes every existing fragment, and adds a new
		// person fragment as current.
		if (resultCode == RESULT_OK) {
			// 改变底部tab
			setupTabs(3);
			// 重新登录天下聊
			app.createChatInterfaces();
			if (tabStateManager == null)
				tabStateManager = new TabStateManager(appContext, this);
			// 移除fragment。
			removeFragments(homeFragment, orderFragment, customerFragment, messageFragment, personFragment);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			personFragment = new PersonFragment();
			transaction.add(R.id.fl_content, personFragment, tabTags[4]).commit();
			currentFragment = personFragment;
		}
	}

	/**
	 * 移除传入的fragment
	 * 
	 * @param list
	 *            fragment的List
	 */
	private void removeFragments(Fragment... list) {

		// Each non-null fragment is removed in its own transaction; tabs never opened are null and
		// are skipped.
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.remove(list[i]).commit();
			}
		}
	}

	private long lastBackPressTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without an overlay, the back key needs two presses within 2000 ms to finish. A press at
		// 0 ms shows a toast and stores the time; a second press at 1500 ms finishes, while one at
		// 2500 ms only shows the toast again.
		if (overlayState == -1) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtils2.showToast(MainActivity.this, "再按一次退出程序");
					lastBackPressTime = System.currentTimeMillis();
				} else {
					this.finish();
				}
				return true;
			}
		} else {
			// With the search overlay open, any key except delete resets the customer search,
			// clears the overlay state and is consumed.
			if (keyCode != KeyEvent.KEYCODE_DEL) {
				customerFragment.resetSearch();
				overlayState = -1;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示底部tab
	 */
	private void setupTabs(int index) {
		// Four labels and four icons in tab order; index is the tab drawn as selected.
		String[] tabNames = new String[] { "首页", "客户", "天下聊", "更多" };
		bottomTab
				.setup(appContext, tabNames, new int[] { R.drawable.home, R.drawable.customer,
						R.drawable.msg, R.drawable.person }, index);
	}

	private void addHomeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		homeFragment = new HomeFragment();
		transaction.add(R.id.fl_content, homeFragment, tabTags[0]).commit();
		currentFragment = homeFragment;
	}

	private void refreshTabState() {
		if (tabStateManager == null) {
			tabStateManager = new TabStateManager(appContext, this);
		}
		tabStateManager.refresh();
		// The manager is created only once. Each call refreshes the badges and then selects index
		// 1 in the manager.
		tabStateManager.select(1);
	}

	@Override
	public void onTabSelected(int index) {
		// Maps bottom tab index to fragment: 0 home, 1 order or customer list, 2 message, 3
		// person. The second argument to switchFragment is the tag index, not the tab index. Tab 2
		// does not call select on the state manager.
		switch (index) {
		case 0:
			tabStateManager.select(0);
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			switchFragment(homeFragment, 0);
			break;
		case 1:
			tabStateManager.select(1);
			if (userInfo.knowcurrent == 0 && userInfo.getUsertype().equals("0")) {
				if (orderFragment == null) {
					orderFragment = new OrderFragment();
				}
				switchFragment(orderFragment, 1);
			} else {
				if (customerFragment == null) {
					customerFragment = new CustomerlistFragment();
					Bundle b = new Bundle();
					// Built only once, with an empty tianxiaYun argument, unlike the instance
					// showTab builds.
					b.putString("tianxiaYun", "");
					customerFragment.setArguments(b);
				}
				// The listener is set on every selection. Starting a search shows the static
				// overlay view and sets overlayState to 0, so onKeyDown intercepts keys.
				customerFragment.setViewShowListener(new CustomerlistFragment.ViewShowListener() {

					@Override
					public void onSearchStart() {
						frameView.setVisibility(View.VISIBLE);
						overlayState = 0;
					}
				});
				switchFragment(customerFragment, 2);
			}
			break;
		case 2:
			if (messageFragment == null) {
				messageFragment = new MessageAndListFragment();
			}
			switchFragment(messageFragment, 3);
			break;
		case 3:
			tabStateManager.select(3);
			if (personFragment == null) {
				personFragment = new PersonFragment();
			}
			switchFragment(personFragment, 4);
			break;

		}
	}

	/**
	 * 切换参数的fragment替换当前的fragment
	 * 
	 * @param fragment
	 *            最新的fragment
	 * @param index
	 *            对应tag的下标。
	 */
	private void switchFragment(Fragment fragment, int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// A fragment that was never added is added under its tag after hiding the current one; an
		// already added fragment is just shown. commitAllowingStateLoss avoids the exception a
		// plain commit throws after the state has been saved.
		if (!fragment.isAdded()) {
			transaction.hide(currentFragment)
					.add(R.id.fl_content, fragment, tabTags[index])
					.commitAllowingStateLoss();
		} else {
			transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
		}
		// Updated right away even though the commit runs later, so the next switch hides this
		// fragment.
		currentFragment = fragment;
	}

	@Override
	public void setOrderBadge(boolean hasNew) {
		hasNewOrder = hasNew;
		// The order and customer badges share tab position 1, because that tab shows one or the
		// other.
		bottomTab.setIndicatorVisible(appContext, 1, hasNew);
	}

	@Override
	public void setCustomerBadge(boolean hasNew) {
		hasNewCustomer = hasNew;
		bottomTab.setIndicatorVisible(appContext, 1, hasNew);
	}

	@Override
	public void setMessageBadge(boolean hasNew) {
		bottomTab.setIndicatorVisible(appContext, 2, hasNew);
	}

	@Override
	public void setGuideImage(int drawbleId, boolean show) {
		// A drawable id of 0 leaves the guide image untouched, whether show is true or false.
		if (drawbleId != 0) {
			if (show) {
				guideImage.setVisibility(View.VISIBLE);
				guideImage.setImageResource(drawbleId);
			} else {
				guideImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Redraws the bottom tab with the target index highlighted. A missing fragment is created with
	 * replace, which removes whatever the container holds, and committed directly; an existing
	 * fragment goes through switchFragment.
	 */
	public void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (index) {
		case 0:
			setupTabs(0);
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.replace(R.id.fl_content, homeFragment, tabTags[0]);
				currentFragment = homeFragment;
				transaction.commit();
			} else {
				switchFragment(homeFragment, 0);
			}
			break;
		case 1:
			if (userInfo.knowcurrent == 0 && userInfo.getUsertype().equals("0")) {
				setupTabs(1);
				if (orderFragment == null) {
					orderFragment = new OrderFragment();
					transaction.replace(R.id.fl_content, orderFragment, tabTags[1]);
					currentFragment = orderFragment;
					transaction.commit();
				} else {
					switchFragment(orderFragment, 1);
				}
			} else {
				setupTabs(1);
				// Always rebuilt here with a non-empty tianxiaYun argument, replacing any earlier
				// customer list instance.
				customerFragment = new CustomerlistFragment();
				Bundle b = new Bundle();
				b.putString("tianxiaYun", "tianxiaYun");
				customerFragment.setArguments(b);
				transaction.replace(R.id.fl_content, customerFragment, tabTags[2]);
				currentFragment = customerFragment;
				customerFragment.setViewShowListener(new CustomerlistFragment.ViewShowListener() {

					@Override
					public void onSearchStart() {
						frameView.setVisibility(View.VISIBLE);
						overlayState = 0;
					}
				});
				transaction.commit();
			}
			break;
		case 2:
			setupTabs(2);
			if (messageFragment == null) {
				messageFragment = new MessageAndListFragment();
				transaction.replace(R.id.fl_content, messageFragment, tabTags[3]);
				currentFragment = messageFragment;
				transaction.commit();
			} else {
				switchFragment(messageFragment, 3);
			}
			break;
		case 3:
			setupTabs(3);
			if (personFragment == null) {
				personFragment = new PersonFragment();
				transaction.replace(R.id.fl_content, personFragment, tabTags[4]);
				currentFragment = personFragment;
				transaction.commit();
			} else {
				switchFragment(personFragment, 4);
			}
			break;
			
		}
	}
}
