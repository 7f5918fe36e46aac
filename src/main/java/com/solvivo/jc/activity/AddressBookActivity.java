/*
 * Shows the phone's contacts in a list sorted by the first pinyin letter of each name, with a
 * letter sidebar for jumping and an add button per row that returns the contact's mobile number to
 * the calling screen. Contacts are read on a worker thread into contactInfos, then a message to
 * the main-thread handler turns the names into SortModel entries, sorts them with PinyinComparator
 * and hands them to ContactAdapter. phoneList holds the numbers ContactManager already stores and
 * is refilled in onResume, so rows whose number is in it show as already added. The search bar
 * passes the sorted list on to SearchAddressBookActivity.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.home.R;
import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.entity.SortModel;
import com.solvivo.jc.manager.ContactManager;
import com.solvivo.jc.utils.StringUtils;
import com.pelmetro.homecloud.utils.PinyinComparator;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.PinyinHelper;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.pelmetro.homecloud.view.SideBar2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯录
 */
public class AddressBookActivity extends BaseActivity {
	private ListView contactListView;
	private TextView dialogText;
	private TextView personNumText;
	private LinearLayout leftButton;
	private SideBar2 sideBar;// 字母索引等listview
	private RelativeLayout searchLayout, searchBar;

	private PinyinHelper pinyinHelper;
	/**
	 * Stays null until the handler has built and sorted the list, so the search click can pass
	 * null if tapped before loading ends.
	 */
	private List<SortModel> sortedModels;
	private PinyinComparator pinyinComparator;
	private ContactAdapter contactAdapter;

	private ContactManager contactManager;

	/**
	 * Filled by LoadContactsTask from the call records, keyed by contact name; its keys become the
	 * names that task lists.
	 */
	public static Map<String, String> contactMap;// 用户联系人
	public static Map<String, List<String>> contactGroups;// 用户的联系人组信息
	/**
	 * Numbers of contacts already saved through ContactManager; getView compares each row's number
	 * against it to choose between the added and add states.
	 */
	List<String> phoneList = new ArrayList<String>();
	/**
	 * Replaced on the worker thread and read only after the handler's message; buildSortModels
	 * reads it by index, so its order must match the names array.
	 */
	List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addressbook);
		closeTitle();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		// Clearing first drops the numbers initViews added, so they are not listed twice; if
		// getAllContacts returns null or empty, the old numbers are kept.
		super.onResume();
		// 刷新列表
		List<Contact> allContact = contactManager.getAllContacts();
		if (allContact != null && allContact.size() > 0) {
			phoneList.clear();
			for (int i = 0; i < allContact.size(); i++) {
				String phone = allContact.get(i).getPhone();
				phoneList.add(phone);
			}
		}
		// The adapter exists only after the handler has run, so the first onResume just refills
		// phoneList.
		if (contactAdapter != null)
			contactAdapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		// 设置右侧[A-Z]快速导航栏触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar2.OnTouchingLetterChangedListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTouchingLetterChanged(String s) {
				// The sidebar can be touched before the contacts finish loading.
				if (contactAdapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = contactAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactListView.setSelection(position);
				}
			}
		});
		leftButton.setOnClickListener(this);
		searchBar.setOnClickListener(this);
	}

	private void initViews() {

		contactManager = new ContactManager(mContext);

		List<Contact> allContact = contactManager.getAllContacts();
		if (allContact != null && allContact.size() > 0) {
			for (int i = 0; i < allContact.size(); i++) {
				String phone = allContact.get(i).getPhone();
				phoneList.add(phone);
			}
		}
		contactListView = (ListView) findViewById(R.id.addressbook_lv);
		dialogText = (TextView) findViewById(R.id.dialog);
		personNumText = (TextView) findViewById(R.id.person_num);
		sideBar = (SideBar2) findViewById(R.id.sidebar);
		searchBar = (RelativeLayout) findViewById(R.id.rl_s);
		leftButton = (LinearLayout) findViewById(R.id.ll_left);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		sideBar.setTextView(dialogText);
		pinyinComparator = new PinyinComparator();
		pinyinHelper = PinyinHelper.getInstance();
		// Puts searchLayout into the loading state until the handler calls loadSuccess or
		// loadDataEmpty.
		setLoadPage(searchLayout);
		loadStart();
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; only the message is sent from here, and the views are
				// updated in the handler.
				contactInfos = contactManager.getPhoneContacts();
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Created without a Looper during activity construction, so it binds to the main thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<String> constact = new ArrayList<String>();

				for (int i = 0; i < contactInfos.size(); i++) {
					constact.add(contactInfos.get(i).getName());
				}

				// Passing an empty array makes toArray return a new array sized to the list.
				String[] names = new String[] {};
				names = constact.toArray(names);
				sortedModels = buildSortModels(names);

				// 根据a-z进行排序源数据
				if (sortedModels != null && sortedModels.size() > 0) {
					Collections.sort(sortedModels, pinyinComparator);
					contactAdapter = new ContactAdapter(AddressBookActivity.this, sortedModels);
					contactListView.setAdapter(contactAdapter);

					personNumText.setText("共" + names.length + "位联系人");
					loadSuccess();
				} else {
					loadDataEmpty("暂无联系人\n提示：请检查是否开启通讯录权限", R.drawable.null_search);
				}
				break;
			}
		};
	};

	/**
	 * Loads call records in the background and, on the main thread, builds, sorts and shows the
	 * list from the record names.
	 */
	public class LoadContactsTask extends AsyncTask<Integer, Void, Integer> {

		private Context context;

		public LoadContactsTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// The result is not used; onPostExecute reads contactMap directly.
			contactMap = ConstactUtil.getAllCallRecords(context);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			List<String> constact = new ArrayList<String>();

			Iterator<String> keys = contactMap.keySet().iterator(); // 得到Map中所有的key
			while (keys.hasNext()) {
				String key = keys.next(); // 得到key
				constact.add(key);
			}

			String[] names = new String[] {};
			names = constact.toArray(names);
			sortedModels = buildSortModels(names);

			// 根据a-z进行排序源数据
			Collections.sort(sortedModels, pinyinComparator);
			contactAdapter = new ContactAdapter(AddressBookActivity.this, sortedModels);
			contactListView.setAdapter(contactAdapter);

			personNumText.setText("共" + names.length + "位联系人");
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	public List<SortModel> buildSortModels(String[] date) {
		// Builds one SortModel per name; phone and original name come from contactInfos at the
		// same index, so date must be in contactInfos order and no longer than it.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 电话
			sortModel.setPhoneNum(contactInfos.get(i).getPhoneNumber());
			// 去掉 -/男等其他字符后的原生名字
			sortModel.setOldName(contactInfos.get(i).getOldname());
			// 汉字转换成拼音
			String sortString = pinyinHelper.getPinyin(date[i]).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// Example: a name whose pinyin starts with "z" gets "Z"; a name starting with a
				// digit gives "1", fails [A-Z] and gets "#".
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}

		return mSortList;
	}

	// 初始化一个多线程
	private ExecutorService executor = null;

	/**
	 * Creates one 5-thread pool on first use and reuses it; onDestroy shuts it down.
	 */
	public ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ExecutorService.class) {
				if (executor == null) {
					executor = Executors.newFixedThreadPool(5);
				}
			}
		}
		return executor;
	}

	@Override
	protected void onDestroy() {
		if (executor != null) {
			// Interrupts a load still running so the pool does not outlive the activity.
			executor.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.rl_s:
			// 跳转到查询通讯录
			Intent intent = new Intent(AddressBookActivity.this, SearchAddressBookActivity.class);
			// The list goes through the intent as Serializable, so SearchAddressBookActivity
			// receives a serialized list rather than this one.
			intent.putExtra("SourceDateList", (Serializable) sortedModels);
			startActivity(intent);
			overridePendingTransition(R.anim.animationb, R.anim.animationa);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one row per SortModel and implements SectionIndexer with char codes as section values,
	 * so a letter header appears above the first row of each letter group.
	 */
	public class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List<SortModel> sortModels = null;
		private Context context;

		public ContactAdapter(Context mContext, List<SortModel> list) {
			context = mContext;
			sortModels = list;
		}

		public void setData(List<SortModel> list) {
			sortModels = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return sortModels.size();
		}

		public Object getItem(int position) {
			return sortModels.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView titleView;// 标题
			TextView catalogView;// 字母
			TextView addView;// 添加
		}

		/**
		 * Inflates a row and caches its three views in a ViewHolder tag only when no recycled view
		 * is given.
		 */
		public View getView(final int position, View itemView, ViewGroup preant) {
			final SortModel mContent = sortModels.get(position);
			ViewHolder holder = null;
			if (itemView == null) {
				holder = new ViewHolder();
				itemView = LayoutInflater.from(context).inflate(R.layout.fragment_phone_constacts_item, null);
				// 名字
				holder.titleView = (TextView) itemView.findViewById(R.id.title);
				// 字母
				holder.catalogView = (TextView) itemView.findViewById(R.id.catalog);
				// 添加
				holder.addView = (TextView) itemView.findViewById(R.id.add);

				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			// 根据Letter定位首字母出现位置
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				holder.catalogView.setVisibility(View.VISIBLE);
				holder.catalogView.setText(mContent.getSortLetters());
			} else {
				holder.catalogView.setVisibility(View.GONE);
			}

			// Strips "+86" and spaces only when "+86" is present; a number passing isMobileNumber
			// is sent back under "phonenumber" with RESULT_OK and the activity closes, otherwise a
			// toast is shown.
			holder.addView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (sortModels != null && sortModels.size() > 0) {
						SortModel info = sortModels.get(position);
						info.getOldName();
						String phonenum = info.getPhoneNum();
						// 去掉+86,和空格
						if (phonenum.contains("+86")) {
							// Example: "+86 139 1234 5678" becomes "13912345678".
							phonenum = phonenum.replace("+86", "").replace(" ", "");
							if (StringUtils.isMobileNumber(phonenum)) {
								Intent intent = new Intent();
								intent.putExtra("phonenumber", phonenum);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtils2.showToast(context, "该联系人的手机号码不符合要求");
							}

						} else {
							if (StringUtils.isMobileNumber(phonenum)) {
								Intent intent = new Intent();
								intent.putExtra("phonenumber", phonenum);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtils2.showToast(context, "该联系人的手机号码不符合要求");
							}
						}
					}
				}
			});

			if (sortModels != null && sortModels.size() > 0) {
				SortModel info = sortModels.get(position);
				String name = info.getName();
				String phonenum = info.getPhoneNum();
				String oldNmae = info.getOldName();//就是名字
				String str = oldNmae;

				// str is the original name cut to 8 by StringUtils.truncate when getCharLength
				// reports 8 or more; it replaces the original name inside longer titles below.
				if (StringUtils.getCharLength(oldNmae) >= 8)
					str = StringUtils.truncate(oldNmae, 8, true);

				// Both the raw and the stripped number are tried, so a contact saved without the
				// prefix still matches a "+86" entry.
				if (phoneList != null && (phoneList.contains(phonenum) || phoneList.contains(phonenum.replace("+86", "").replace(" ", "")))) {
					holder.addView.setText("已添加");
					holder.addView.setBackgroundDrawable(null);
					holder.addView.setTextColor(Color.parseColor("#888888"));
					// Greyed text with no background and clicks off marks the contact as already
					// added.
					holder.addView.setClickable(false);
				} else {
					holder.addView.setText("添加");
					holder.addView.setBackgroundResource(R.drawable.constacts_add);
					holder.addView.setTextColor(Color.parseColor("#ffffff"));
					holder.addView.setClickable(true);
				}

				// 名字后还带有其他内容时（名字加职位），只截断原名部分
				if (StringUtils.getCharLength(name.replace(oldNmae, "")) > 1) {
					holder.titleView.setText(name.replace(oldNmae, str));
				} else {
					if (StringUtils.getCharLength(oldNmae) > 8) {
						holder.titleView.setText(StringUtils.truncate(oldNmae, 8, true));
					} else {
						holder.titleView.setText(oldNmae);
					}

				}

			}
			return itemView;

		}

		public Object[] getSections() {

			// Returns null: section values here are char codes, not positions in an array.
			return null;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			// Example: a row sorted under "A" gives 65, one under "#" gives 35.
			return sortModels.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Linear scan; because the list is sorted, the first match is the top row of that
			// letter's group.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = sortModels.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 * 
		 * @param str
		 * @return
		 */
		private String getFirstLetter(String str) {

			// Takes the first character after trimming and maps anything outside A to Z to "#".
			String sortStr = str.trim().substring(0, 1).toUpperCase();

			if (sortStr.matches("[A-Z]")) {

				return sortStr;
			} else {
				return "#";
			}
		}

	}
}
