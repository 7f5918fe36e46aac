/*
 * Searches a contact list handed in through the launching intent and lets the user send an add
 * request for a matching mobile number. initViews loads the phone numbers of contacts already
 * saved locally into existingPhones. Each non-blank edit of the search box runs filterContacts,
 * which builds a sorted result list and a new ContactAdapter. The adapter shows rows whose number
 * is in existingPhones as already added; the add button on other rows cleans and checks the
 * number, then addContact posts it. On a successful reply the number is saved, appended to
 * existingPhones and the list redrawn; the overlay, cancel or Back closes the page with a
 * slide-down animation.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.home.R;
import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.db.ContactInfo;
import com.solvivo.jc.entity.RequestResult;
import com.pelmetro.homecloud.entity.SortModel;
import com.solvivo.jc.manager.ContactManager;
import com.solvivo.jc.net.JsonParser;
import com.pelmetro.homecloud.utils.PinyinComparator;
import com.solvivo.jc.utils.PinyinHelper;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索通讯录页面
 */
public class SearchAddressBookActivity extends BaseActivity
{

	
	private EditText searchEdit;
	private PinyinComparator pinyinComparator;
	private PinyinHelper characterParser;
	private ContactAdapter adapter;
	private List<SortModel> sourceList;
	private TextView personCountView;
	private TextView cancelView;
	private ListView listView;
	private ContactManager contactManager;
	private RelativeLayout noResultLayout,listLayout; 
	private View overlayView;//搜索页面的透明背景层
	private Dialog loadingDialog;
	private Map<String, List<String>> contactGroups;
	List<ContactInfo> numList=new ArrayList<ContactInfo>();
	/**
	 * Phone numbers already added as contacts, filled from the local store in initViews and grown
	 * by addContact; getView checks each row's number against it to choose the button state.
	 */
	List<String> existingPhones=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.search_addressbook);
		closeTitle();

		initViews();

		bindListeners();

	}

	/**
	 * 注册监听事件
	 * */
	private void bindListeners()
	{

		overlayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
					// Only a non-blank trimmed query filters; clearing the box just brings the
					// overlay back and does not clear the last result list underneath.
					if (!StringUtils.isNullOrEmpty(s.toString().trim()))
					{
						filterContacts(s.toString().trim());
					} else
					{
						// 输入内容为空显示输入模式的布局
						overlayView.setVisibility(View.VISIBLE);

					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}

			});

	}

	/**
	 *初始化view的布局
	 * */
	private void initViews()
	{
		contactManager = new ContactManager(mContext);
		//获取已添加好友的数据
		List<Contact> allContact=contactManager.getAllContacts();
		// A null or empty result skips the loop, leaving existingPhones empty so every row offers
		// the add button.
		if(allContact!=null&&allContact.size()>0){
			for(int i=0;i<allContact.size();i++){
				String phone=allContact.get(i).getPhone();
				existingPhones.add(phone);
			}
		}
		searchEdit = (EditText) findViewById(R.id.search_addressbook_edit);
		overlayView = findViewById(R.id.view);
		listView = (ListView) findViewById(R.id.search_addressbook_lv);
		personCountView = (TextView) findViewById(R.id.person_num);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		noResultLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		listLayout = (RelativeLayout) findViewById(R.id.rl_lv);
		characterParser = PinyinHelper.getInstance();
		pinyinComparator = new PinyinComparator();
		// filterContacts iterates this list on the first keystroke, so the launching intent is
		// expected to carry it under "SourceDateList".
		sourceList = (List<SortModel>) getIntent().getSerializableExtra("SourceDateList");
		numList=(List<ContactInfo>) getIntent().getSerializableExtra("numList");
		
	}
	

	/**
	 * 添加好友
	 * */
	private void addContact(final String name,final String phoneNum){
		// The request sends Mobile and Name as an AddUser call; the callback shows the loading
		// dialog in onStart and dismisses it in both onSuccess and onFailure.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Mobile", phoneNum);
		parameter.put("Name", name);
		mHttpApi.post(paramFactory("v3.7", true, "AddUser", parameter,true), new AjaxCallBack<String>()
				{

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);
						if(loadingDialog!=null){
							loadingDialog.dismiss();
						}
						// The contact is saved and marked as added only once issuccess is "1".
						if (t != null)
						{
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null)
							{
								if ("1".equals(rr.issuccess))
								{
									// The stored contact carries the cleaned number and the
									// current user's soufunname; adding the number to
									// existingPhones before notifyDataSetChanged is what makes the
									// row redraw as added.
									Contact cf=new Contact();
									cf.setPhone(phoneNum);
									cf.setSoufunname(mApp.getUserInfo2().soufunname);
									contactManager.saveContact(cf);
									existingPhones.add(phoneNum);
									adapter.notifyDataSetChanged();
									ToastUtils2.showToast(mContext, name+phoneNum);
									// After the name-plus-number toast, a non-empty errormessage
									// from the server is shown in place of the default success
									// text.
									if (!StringUtils.isNullOrEmpty(rr.errormessage))
									{
										ToastUtils2.showToast(mContext,
																		rr.errormessage);
									}else{
										ToastUtils2.showToast(mContext,"添加成功");
									}
								} else
								{
									ToastUtils2.showToast(mContext,
											rr.errormessage);
								}
							} else
							{
								// A body that cannot be parsed reports a network error; a null
								// body only dismisses the dialog and shows nothing.
								ToastUtils2.showToast(mContext,
										"网络异常，请稍后重试");
							}
						
						}
						
					}

					@Override
					public void onStart()
					{
						super.onStart();
						loadingDialog=ToastUtils2.showLoadingDialog(mContext);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						if(loadingDialog!=null){
							loadingDialog.dismiss();
						}
						ToastUtils2.showToast(mContext,"网络异常，请稍后重试");
					}

					
				
				},true);
		
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterContacts(String filterStr)
	{
		// A digits-only query, for example "138", matches any phone number containing it; anything
		// else, for example "zh", matches names that contain it or whose pinyin starts with it.
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		/**
		 * 当搜索框只有数字时，只检测电话号码，不检测姓名
		 */
		if (filterStr.matches("[0-9]*"))
		{
			for (SortModel sortModel : sourceList)
			{
				if (sortModel.getPhoneNum().contains(filterStr))
				{
					filterDateList.add(sortModel);
				}
			}
		} else
		{
			for (SortModel sortModel : sourceList)
			{
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString().trim()) != -1 || characterParser.getPinyin(name).startsWith(filterStr.toString()) 
						)
				{
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// A fresh adapter replaces the old one on every query, so addContact's
		// notifyDataSetChanged always reaches the list currently shown.
		adapter = new ContactAdapter(this, filterDateList);
		if (filterDateList != null && filterDateList.size() > 0)
		{
			showListView();
		} else
		{
			showEmptyView();
		}
		personCountView.setText("共" + filterDateList.size() + "位联系人");
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		// 点击蒙版使其消失
		case R.id.view:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		case R.id.tv_cancel:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Back finishes with the slide-down animation and the key event is still passed on to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * listAdapter
	 * 
	 */
	public class ContactAdapter extends BaseAdapter implements SectionIndexer
	{

		/**
		 * The filtered list, already sorted by PinyinComparator; positions index it directly, and
		 * the section headers depend on that sort order.
		 */
		private List<SortModel> sortList = null;
		private Context context;

		public ContactAdapter(Context mContext, List<SortModel> list)
		{
			this.context = mContext;
			this.sortList = list;
		}

		public void updateList(List<SortModel> list)
		{
			this.sortList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{

			return this.sortList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return sortList.get(position);

		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2)
		{
			SortModel mContent = sortList.get(position);
			final ViewHolder viewHolder;
			if (view == null)
			{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.fragment_phone_constacts_item, null);
				viewHolder.titleView = (TextView) view.findViewById(R.id.title);
				viewHolder.catalogView = (TextView) view
						.findViewById(R.id.catalog);
				viewHolder.addView = (TextView) view.findViewById(R.id.add);
				view.setTag(viewHolder);
			}

			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section))
			{
				// The letter header appears only on the first row of its group:
				// getSectionForPosition returns the char code of the first sort letter, for
				// example 'Z' as 90, and getPositionForSection returns the first index whose
				// uppercased letter has that code.
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.catalogView.setText(mContent.getSortLetters());
			} else
			{
				viewHolder.catalogView.setVisibility(View.GONE);
			}

			// Views are recycled, so the listener is set again on every bind; the captured
			// position makes a click act on this row's entry.
			viewHolder.addView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if(sortList!=null&&sortList.size()>0){
						SortModel info = sortList.get(position);
						String name = info.getOldName();
						String phonenum = info.getPhoneNum();
						if (phonenum.contains("+86"))
						{
							//过滤号码中的”+86“和” “符号再验证号码的合法性
							String replaceNum = phonenum.replace("+86", "").replace(" ", "");
							if (StringUtils.isMobileNumber(replaceNum))
							{
								addContact(name, replaceNum);
							} else
							{
								ToastUtils2.showToast(context,
										"该联系人的手机号码不符合要求");
							}
						} else
						{
							if (StringUtils.isMobileNumber(phonenum))
							{
								addContact(name, phonenum);
							} else
							{
								ToastUtils2.showToast(context,
										"该联系人的手机号码不符合要求");
							}
						}
					}
				}
				});
			if(sortList!=null&&sortList.size()>0){
			SortModel info = sortList.get(position);
			String name = info.getName();
			String phonenum = info.getPhoneNum();
			String oldName = info.getOldName();
			String strName;
			// Names of 8 or more counted characters are shortened with StringUtils.truncate to 8;
			// strName is used only when the display name wraps extra text around the old name.
			if (StringUtils.getCharLength(oldName) >= 8)
			{
				strName = StringUtils.truncate(oldName, 8, true);
			}else{
				strName=oldName;
			}
			// Numbers are saved in stripped form, so both the raw and the stripped string are compared.
			if(existingPhones.contains(phonenum)||existingPhones.contains(phonenum.replace("+86","").replace(" ",""))){
				viewHolder.addView.setText("已添加");
				viewHolder.addView.setBackgroundDrawable(null);
				viewHolder.addView.setTextColor(Color.parseColor("#888888"));
				// setOnClickListener turns clickable on, so clearing it afterwards keeps an added
				// row's button inert, while the other branch turns it back on for recycled views.
				viewHolder.addView.setClickable(false);
			}else{
				viewHolder.addView.setText("添加");
				viewHolder.addView.setBackgroundResource(R.drawable.constacts_add);
				viewHolder.addView.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.addView.setClickable(true);
			}
			// 名称过长时截断显示
			if (StringUtils.getCharLength(name.replace(oldName, "")) > 1)
			{
				viewHolder.titleView.setText(name.replace(oldName, strName));
			} else
			{
				if (StringUtils.getCharLength(oldName) > 8)
				{
					viewHolder.titleView.setText(StringUtils.truncate(oldName, 8, true));
				} else
				{
					viewHolder.titleView.setText(oldName);
				}
			}

		}

			return view;

		}

		@Override
		public Object[] getSections()
		{

			// No section labels are provided; only the position/section lookups below are used, by
			// getView.
			return null;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return sortList.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section)
		{
			for (int i = 0; i < getCount(); i++)
			{
				String sortStr = sortList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section)
				{
					return i;
				}
			}

			// -1 means no row starts with that letter, which never equals a real position.
			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 * 
		 * @param str
		 * @return
		 */
		private String getSortLetter(String str)
		{
			String sortStr = str.trim().substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]"))
			{
				return sortStr;
			} else
			{
				return "#";
			}
		}

		class ViewHolder
		{
			TextView titleView;
			TextView catalogView;
			TextView addView;
		}
	}

	
	/**
	 * 当没有搜索结果时，显示veiw
	 * */
	protected void showEmptyView()
	{
		overlayView.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		// Both views hide the overlay and switch between the result list and the no-result layout.
		noResultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 有搜索结果时，显示listview
	 * */
	protected void showListView()
	{
		overlayView.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.GONE);
	}

}
