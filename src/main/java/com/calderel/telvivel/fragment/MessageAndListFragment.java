/*
 * Builds the chat home screen: a header with two radio tabs, a search button and a plus button,
 * above a swipeable pager holding the message list and the address list. onCreateView inflates the
 * views; onActivityCreated then fills the pager and the plus button's drop-down menu and attaches
 * the listeners, and both of those steps use the inflated views. Tabs and pages stay in step both
 * ways: a tab click moves the pager, and a page change checks the matching tab and asks that page
 * to load. A connectivity receiver passes network state to every page. onDestroy releases the
 * popup, the receiver and the pages.
 */
package com.calderel.telvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatGroupMemberAddActivity;
import com.calderel.telvivel.activity.ChatSearchLocalActivity;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.pager.AddressListPager;
import com.calderel.telvivel.pager.BasePager;
import com.calderel.telvivel.pager.MessageListPager;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的对话框和通讯录（还有右上角的加号）
 * 
 */
public class MessageAndListFragment extends Fragment implements
		View.OnClickListener, Serializable, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {


	///消息聊天和好友列表的切换按钮
	private RadioButton rbtn_haoyou_list;
	private RadioButton rbtn_xiaoxi_list;
	private RadioGroup rg_btn_group;

	// 聊天界面加号里面的下拉列表

	/** 右边加号按钮 */
	private View ll_header_right;
	private ListView lv_refresh_pop;
	private View ll_header_right2;
	private View refresh_pop;
	private PopupWindow mPopView;
	private Activity context;
	private SimpleAdapter popAdapter;// 加好友和发起群快的下拉列表
	/**
	 * Rows of the plus menu, each mapping "icon" and "title" for popAdapter. Their order must
	 * match the positions handled in the menu's click switch.
	 */
	List<Map<String, Object>> popList = new ArrayList<Map<String, Object>>();


	/**
	 * Display width in pixels, set in initData and used as the base of the popup's horizontal
	 * offset.
	 */
	public static int screenWidth;

	private MyConnectReceiver myConnectReceiver;



	private ChatViewPager view_pager;
	private ChatMainPagerAdapter mainAdapter;
	private AddressListPager addressListPager;
	private MessageListPager messageListPager;
	private View header_bar;//顶部标题部分
	
	/**
	 * Page order is the pager's index order, with 0 the message list and 1 the address list;
	 * onClick and onPageSelected rely on this.
	 */
	private ArrayList<BasePager> pagerList = new ArrayList<BasePager>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}


	/**
	 * 初始化ViewPager的页面以及PopupWindow内部元素的数据
	 */
	private void initData() {
		addressListPager = new AddressListPager(context);
		messageListPager = new MessageListPager(context);
		pagerList.add(messageListPager);
		pagerList.add(addressListPager);
		mainAdapter = new ChatMainPagerAdapter(context, pagerList);
		view_pager.setAdapter(mainAdapter);
		view_pager.setOnPageChangeListener(this);
		// Checks the message tab to match page 0, the pager's starting page.
		rbtn_xiaoxi_list.setChecked(true);
		screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();

		Map<String, Object> addFriendMap = new HashMap<String, Object>();
		addFriendMap.put("icon", null);
		addFriendMap.put("title", "添加好友");
		popList.add(addFriendMap);

		Map<String, Object> groupChatMap = new HashMap<String, Object>();
		groupChatMap.put("icon", null);
		groupChatMap.put("title", "发起群聊");
		popList.add(groupChatMap);

		Map<String, Object> notifyMap = new HashMap<String, Object>();
		notifyMap.put("icon", null);
		notifyMap.put("title", "发送通知");
		// The notification row is added only when the user may send notifications, so the menu has
		// two or three rows, and position 2 exists only in that case.
		boolean notifystate = ChatInit.getUserInfo().isSendNotification;
		if (notifystate) {
			popList.add(notifyMap);
		}
		popAdapter = new SimpleAdapter(context, popList,
				R.layout.telvivel_chat_add_pop_item, new String[] { "icon",
						"title" }, new int[] { R.id.iv_pop_add_icon,
						R.id.iv_pop_add_title });
		lv_refresh_pop.setAdapter(popAdapter);
	}

	public void registerListener() {

		// The null check stops the connectivity receiver from being registered twice if this
		// method runs again; onDestroy unregisters it and sets the field back to null.
		if (myConnectReceiver == null) {
			myConnectReceiver = new MyConnectReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			context.registerReceiver(myConnectReceiver, mFilter);
		}
		// 右上角加号的点击事件
		ll_header_right.setOnClickListener(this);
		// 右上角搜索的点击事件
		ll_header_right2.setOnClickListener(this);
		rbtn_haoyou_list.setOnClickListener(this);
		rbtn_xiaoxi_list.setOnClickListener(this);
		

		// 加号的点击事件
		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Positions follow popList: 0 opens the configured add-friend activity, 1 the
				// group member picker, 2 the configured notification activity. The popup closes
				// after any choice.
				switch (position) {
				
				case 0:
					Intent addFriendIntent = new Intent(
							context,
							ChatManager.getInstance()
									.getChatConfigs()
									.getChatAddFriendBySearchActivity());
					startActivity(addFriendIntent);
					break;
				case 1:
					intent = new Intent(context, ChatGroupMemberAddActivity.class);
					startActivity(intent);
					break;
				case 2:
					Intent notificationIntent = new Intent(
							context,
							ChatManager.getInstance()
									.getChatConfigs()
									.getNotificationActivity());
					startActivity(notificationIntent);
					break;
				}
				if (mPopView != null)
					mPopView.dismiss();
			}
		});
	}

	/**
	 * fragment的加载视图要放在onCreateView这个方法里，并使用其return一个view对象
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return initView();
	}

	/**
	 * 初始化控件对象（对应的id一定要对应上）
	 * @return 返回view
	 */
	private View initView() {
		// Inflated with no parent, because the fragment returns it as its own root view.
		View view = View.inflate(context, R.layout.fragment_blank, null);
		rg_btn_group = (RadioGroup) view.findViewById(R.id.rg_btn_group);
		rg_btn_group.setVisibility(View.VISIBLE);
		((RadioButton)view.findViewById(R.id.rbtn_xiaoxi_list)).setOnCheckedChangeListener(this);
		((RadioButton)view.findViewById(R.id.rbtn_haoyou_list)).setOnCheckedChangeListener(this);
		rbtn_xiaoxi_list = (RadioButton) view.findViewById(R.id.rbtn_xiaoxi_list);
		rbtn_haoyou_list = (RadioButton) view.findViewById(R.id.rbtn_haoyou_list);
		view_pager = (ChatViewPager) view.findViewById(R.id.view_pager);
		
	
		header_bar = view.findViewById(R.id.header_bar);
		int barBackgroundColor = ChatManager.getInstance()
				.getChatConfigs().getTitleBarBackgroundColor();
		// A configured color of 0 is taken as unset, which leaves the layout's own header
		// background.
		if (barBackgroundColor!= 0) {
			header_bar.setBackgroundColor(barBackgroundColor);
		}
		
		

		ll_header_right2 = view.findViewById(R.id.ll_header_right2);
		ll_header_right = view.findViewById(R.id.ll_header_right);

		// The popup content is inflated once here and shared by every PopupWindow that showPopNew
		// builds, so the adapter set on its list in initData persists.
		refresh_pop = View.inflate(context, R.layout.telvivel_im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so initData and registerListener find every view that initView
		// looked up.
		initData();
		registerListener();
	}

	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ll_header_right) {
			showPopNew();

		} else if (id == R.id.ll_header_right2) {
			Intent intent = new Intent(context, ChatSearchLocalActivity.class);
			startActivity(intent);

		}else if (id == R.id.rbtn_xiaoxi_list) {
			// Switches page without animation. onPageSelected then checks the tab and asks the
			// page to load.
			view_pager.setCurrentItem(0, false);
		}else if (id == R.id.rbtn_haoyou_list) {
			view_pager.setCurrentItem(1, false);
		}
	}


	/**
	 * 点击右上角显示popWindow
	 */
	public void showPopNew() {
		// Popup width is 125 dp rounded to pixels: at density 2.0 that is 125 × 2 + 0.5 = 250.5,
		// cast to 250.
		float scale = getResources().getDisplayMetrics().density;
		int popWidth = (int) (125 * scale + 0.5f);
		int spaceHeight = TelviVelUtils.dip2px(context, 3);// 增加pop向下移动的间距
		int spacewidth = TelviVelUtils.dip2px(context, 7);// 增加pop向左移动的间距

		// Each call toggles the popup. With no popup, one is built and shown. A showing popup is
		// dismissed and dropped. A hidden one, such as after a menu choice, is replaced by a new
		// window built with outside touch turned off.
		if (mPopView == null) {
			mPopView = new PopupWindow(refresh_pop, popWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			// The x offset is screenWidth minus the popup width minus the 7 dp gap, e.g. 1080 −
			// 250 = 830 px less the gap. The y offset places the popup the 3 dp gap below the plus
			// button.
			mPopView.showAsDropDown(ll_header_right, (screenWidth
					- mPopView.getWidth() - spacewidth), spaceHeight);
			mPopView.update();
		} else {
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				mPopView = null;
				mPopView = new PopupWindow(refresh_pop, popWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopView.setBackgroundDrawable(new ColorDrawable(0));
				mPopView.setOutsideTouchable(false);
				mPopView.showAsDropDown(ll_header_right, (screenWidth
						- mPopView.getWidth() - spacewidth), spaceHeight);
				mPopView.update();
			}
		}
	}

	public ChatViewPager getView_pager() {
		return view_pager;
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	@Override
	public void onPageSelected(int position) {
		// Keeps the radio tabs in step with swipes, then asks the shown page to load; onResume
		// also calls firstLoadView for both pages.
		if(position == 0){
			rg_btn_group.check(rbtn_xiaoxi_list.getId());
			messageListPager.firstLoadView();
		}else{
			rg_btn_group.check(rbtn_haoyou_list.getId());
			addressListPager.firstLoadView();
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}


	@Override
	public void onResume() {
		super.onResume();
		// Both pages are asked to load on every resume. The pagers already exist here because
		// initData runs in onActivityCreated, before the first onResume.
		messageListPager.firstLoadView();
		addressListPager.firstLoadView();
	}
	
	/**
	 * 关闭Fragment时调用去释放资源调用的方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPopView != null) {
			mPopView.dismiss();
			mPopView = null;
		}
		if (myConnectReceiver != null) {
			// Unregistering throws if the receiver is not registered. The error is printed, and
			// cleanup goes on to the pages.
			try {
				context.unregisterReceiver(myConnectReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		myConnectReceiver = null;

		// Each page is told through its own onDestroy.
		for (BasePager basePager : pagerList) {
			basePager.onDestroy();
		}
	}
	


	/**
	 * Shows each BasePager's root view as a page. The view itself serves as the page's key object,
	 * which is why isViewFromObject compares by identity.
	 */
	public class ChatMainPagerAdapter extends PagerAdapter {

		private Context context;
		private ArrayList<BasePager> pagerList;

		public ChatMainPagerAdapter(Context context, ArrayList<BasePager> pagerList) {
			super();
			this.context = context;
			this.pagerList = pagerList;
		}

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 初始化ViewPager的item
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pagers keep their root views, so the same view is added back each time its page
			// is instantiated; destroyItem removes it from the container so it can be added again
			// later.
			container.addView(pagerList.get(position).getRootView());
			return pagerList.get(position).getRootView();
		}

		// 销毁ViewPager
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}



    /**
     * 监听网络变化
     */
    public class MyConnectReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
		@Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // An active network that is present and available reports true to every page; no
            // active network, or one not available, reports false.
            if (networkInfo != null && networkInfo.isAvailable()){
            	for (BasePager basePager : pagerList) {
            		basePager.onConnectionChanged(true);
				}
            } else {
            	for (BasePager basePager : pagerList) {
					basePager.onConnectionChanged(false);
				}
            }
        }
    }

}
