/*
 * Shows the contacts read through ContactDBManager as a letter-indexed list from which the user
 * picks one phone number to return to the calling screen. initData starts a worker thread that
 * fills numList, then posts message 0 to mHandler; on the main thread the handler builds SortModel
 * rows with filledData, sorts them with PinyinComparator and binds SortAdapter. The side bar jumps
 * the list to the first row of a touched letter through the adapter's section lookup. phoneList
 * holds numbers already stored through getAllContact, is reloaded in onResume, and decides whether
 * a row shows "添加" or "已添加". Tapping "添加" validates the number, sets it as the result and
 * finishes.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.entity.SortModel;
import com.pelmetro.homecloud.manager.ContactDBManager;
import com.pelmetro.homecloud.utils.CharacterParser;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.pelmetro.homecloud.utils.PinyinComparator;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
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
public class AddressBookActivity extends ZXBBaseActivity {
	public static Map<String, List<String>> callRecord;
	private ListView addressbook_lv;
	private TextView tv_dialog;
	private List<SortModel> SourceDateList;
	private SortAdapter adapter;
	private TextView person_num;
	private SideBar2 sideBar;
	/**
	 * 中文转换成英文拼音类
	 */
	private CharacterParser characterParser;

	/**
	 * 针对英文对联系人进行排序
	 */
	private PinyinComparator pinyinComparator;

	private LinearLayout ll_left;// 返回按钮
	/*
	 * 搜索
	 */
	private RelativeLayout rl_s, rl_search;

	/**
	 * Static, so it is shared by every instance of this activity; getListAsyncTask fills it in the
	 * background and reads its keys as names.
	 */
	public static Map<String, String> callRecords;// 记录所有的通讯记录
	/**
	 * Numbers returned by getAllContact; getView checks each row against this list to mark the
	 * contact as already added.
	 */
	List<String> phoneList = new ArrayList<String>();

	/**
	 * Replaced on the worker thread by getContactInfoList; filledData reads it by index, so its
	 * order must match the names array it is given.
	 */
	List<ContactInfo> numList = new ArrayList<ContactInfo>();

	private ContactDBManager manager;

	// 提交加载数据
	private ExecutorService mImageThreadPool = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addressbook);
		closeTitle();
		initData();
		initListener();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads stored contacts on every resume so rows added elsewhere show as added; if the
		// query comes back null or empty, the previous phoneList is kept.
		List<Contact> contacts = manager.getAllContact();
		if (contacts != null && contacts.size() > 0) {
			phoneList.clear();
			for (int i = 0; i < contacts.size(); i++) {
				String phone = contacts.get(i).getPhone();
				phoneList.add(phone);
			}
		}
		// The adapter is still null until mHandler has handled message 0, so there is nothing to
		// refresh before the first load finishes.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImageThreadPool != null) {
			mImageThreadPool.shutdown();
		}
	}

	private void initListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar2.OnTouchingLetterChangedListener() {

			@Override
			@SuppressLint("NewApi")
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter == null) {
					return;
				}
				// The letter's char code is the section key, e.g. "C" gives 67; -1 means no row
				// has that letter, and the list is not moved.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					addressbook_lv.setSelection(position);
				}
			}
		});
		ll_left.setOnClickListener(this);
		rl_s.setOnClickListener(this);
	}

	private void initData() {
		// The manager must exist before onResume runs, which it does because onCreate calls
		// initData first.
		manager = new ContactDBManager(mContext);

		List<Contact> contacts = manager.getAllContact();
		if (contacts != null && contacts.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				String phone = contacts.get(i).getPhone();
				phoneList.add(phone);
			}
		}
		addressbook_lv = (ListView) findViewById(R.id.addressbook_lv);
		tv_dialog = (TextView) findViewById(R.id.dialog);
		person_num = (TextView) findViewById(R.id.person_num);
		sideBar = (SideBar2) findViewById(R.id.sidebar);

		rl_s = (RelativeLayout) findViewById(R.id.rl_s);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);

		sideBar.setTextView(tv_dialog);

		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		// The loading page shown here is ended by loadSuccess or loadDataEmpty in mHandler.
		setLoadPage(rl_search);
		loadStart();

		// 初始化数据在handle里面
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The database read runs off the main thread; only the message is passed back, and
				// mHandler does all the view work.
				numList = manager.getContactInfoList();
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Names are collected in numList order, so index i in filledData points at the
				// same ContactInfo for its phone and old name.
				List<String> constact = new ArrayList<String>();
				for (int i = 0; i < numList.size(); i++) {
					constact.add(numList.get(i).getName());
				}
				String[] date = {};
				// toArray fills a new array of the right size because the given array has length
				// zero.
				final String[] dates = constact.toArray(date);
				SourceDateList = filledData(dates);
				// An empty result shows an empty page with a hint to check the contacts
				// permission.
				if (SourceDateList == null || SourceDateList.size() <= 0) {
					// 加载为空的话，页面
					loadDataEmpty("暂无联系人\n提示：请检查是否开启通讯录权限",R.drawable.null_search);
				} else {
					// 根据a-z进行排序源数据
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new SortAdapter(AddressBookActivity.this, SourceDateList);
					addressbook_lv.setAdapter(adapter);
					// The count is the number of names loaded, duplicates included.
					person_num.setText("共" + dates.length + "位联系人");
					loadSuccess();
				}
				break;
			}
		}
	};

	/**
	 * Reads all call records in the background into the static callRecords, then on the main
	 * thread turns their keys into sorted rows and binds a new adapter.
	 */
	public class getListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		private Context context;

		public getListAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			callRecords = ConstactUtil.getAllCallRecords(context);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			List<String> constact = new ArrayList<String>();
			Iterator<String> iterator = callRecords.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				constact.add(key);
			}
			String[] date = {};
			final String[] dates = constact.toArray(date);
			SourceDateList = filledData(dates);
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(AddressBookActivity.this, SourceDateList);
			addressbook_lv.setAdapter(adapter);
			person_num.setText("共" + dates.length + "位联系人");
		}

	}

	// 为ListView填充数据 过滤出字母
	public List<SortModel> filledData(String[] date) {
		// Builds one row per name, taking the phone number and old name from numList at the same
		// index. The sort letter is the upper-cased first character of the pinyin text, e.g.
		// "zhangsan" gives "Z"; text starting with a digit or symbol gets "#". Each name must
		// convert to a non-empty string, since substring(0, 1) needs one character.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			sortModel.setPhoneNum(numList.get(i).getPhoneNumber());
			sortModel.setOldName(numList.get(i).getOldname());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Creates the pool of 5 threads on first use and reuses it afterwards; onDestroy shuts it
	 * down.
	 */
	public ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors.newFixedThreadPool(5);
				}
			}
		}
		return mImageThreadPool;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.rl_s:
			Intent intent = new Intent(AddressBookActivity.this, SearchAddressBookActivity.class);
			// SourceDateList is null until mHandler has built the rows; the cast relies on the
			// ArrayList returned by filledData.
			intent.putExtra("SourceDateList", (Serializable) SourceDateList);
			startActivity(intent);
			overridePendingTransition(R.anim.animationb, R.anim.animationa);
			break;
		default:
			break;
		}
	}

	/**
	 * Rows are grouped by the first char of their sort letters; since the list is sorted, each
	 * letter's rows are contiguous, which the header logic in getView depends on.
	 */
	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<SortModel> list = null;
		private Context mContext;

		public SortAdapter(Context mContext, List<SortModel> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<SortModel> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag. The letter header shows only on the
		 * first row of its section: in rows ["A", "A", "B"], position 1 maps to section 65, whose
		 * first position is 0, so its header is hidden.
		 */
		public View getView(final int position, View view, ViewGroup arg2) {
			final ViewHolder viewHolder;
			final SortModel mContent = list.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.add = (TextView) view.findViewById(R.id.add);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			// A new listener is set on every bind so the captured position matches the row now
			// shown in a recycled view.
			viewHolder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list != null && list.size() > 0) {
						SortModel info = list.get(position);
						String name = info.getOldName();
						String phonenum = info.getPhoneNum();
						// "+86" and spaces are stripped before validation, e.g. "+86 138 0000
						// 0000" becomes "13800000000"; numbers without "+86" are validated
						// unchanged.
						if (phonenum.contains("+86")) {
							String phonenum2 = phonenum.replace("+86", "");
							String replaceSpace = phonenum2.replace(" ", "");
							// 加手机号码校验
							if (StringUtils.validatePhoneNumber(replaceSpace)) {
								Intent intent = new Intent();
								intent.putExtra("phonenumber", replaceSpace);
								// The number goes back to the starting activity under the key
								// "phonenumber".
								setResult(Activity.RESULT_OK, intent);
								finish();
							}else {
								Utils.toast(mContext,"该联系人的手机号码不符合要求");
							}
						} else {
							// 加手机号码校验
							if (StringUtils.validatePhoneNumber(phonenum)) {
								Intent intent = new Intent();
								intent.putExtra("phonenumber", phonenum);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}else {
								Utils.toast(mContext,"该联系人的手机号码不符合要求");
							}
						}
					}
				}
			});
			if (list != null && list.size() > 0) {
				SortModel info = list.get(position);
				String name = info.getName();
				String phonenum = info.getPhoneNum();
				String oldName = info.getOldName();
				String strName = oldName;
				// strName is oldName cut to 8 as counted by StringUtils.getCharCount, used when
				// name carries extra text.
				if(StringUtils.getCharCount(strName) >=8){
					strName = StringUtils.getSubString(strName, 8, true);
				}
				// Matches both the stored form and the form with "+86" and spaces removed, so
				// either format marks the contact as added.
				if (phoneList != null && (phoneList.contains(phonenum) || phoneList.contains(phonenum.replace("+86", "").replace(" ", "")))) {
					viewHolder.add.setText("已添加");
					viewHolder.add.setBackgroundDrawable(null);
					viewHolder.add.setTextColor(Color.parseColor("#888888"));
					viewHolder.add.setClickable(false);
				} else {
					viewHolder.add.setText("添加");
					viewHolder.add.setBackgroundResource(R.drawable.constacts_add);
					viewHolder.add.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.add.setClickable(true);
				}
				
				// Removing oldName from name leaves any extra text; if that counts more than 1,
				// name is shown with its oldName part shortened, otherwise oldName alone is shown,
				// cut when longer than 8.
				int charCount = StringUtils.getCharCount(name.replace(oldName, ""));
				if(charCount>1){
					viewHolder.tvTitle.setText(name.replace(oldName, strName));
				}else{
					if(StringUtils.getCharCount(oldName) > 8){
						viewHolder.tvTitle.setText(StringUtils.getSubString(oldName, 8, true));
					}else{
						viewHolder.tvTitle.setText(oldName);
					}
				}
			}

			return view;

		}

		final class ViewHolder {
			TextView tvTitle;
			TextView tvLetter;
			TextView add;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			// Returns the char code of the first sort letter, e.g. "A" gives 65 and "#" gives 35.
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose upper-cased first sort letter equals the section
			// code.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}

}
