/*
 * Provides a screen that searches the locally stored contacts and opens a chat with the contact
 * the user taps. onCreate sets up the header, looks up the views, makes sure a contact group
 * exists, binds an adapter to the shared listSearch list and then registers listeners, in that
 * order. Each edit in the search field calls getSearchData, which refills listSearch from
 * ImDbManager.searchImcontact and shows either the list or the no-data text. The button beside the
 * field either resets the screen or reruns the query. Tapping an ImContact row starts ChatActivity
 * with that contact's name.
 */
package com.solvivo.telvivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;
import com.solvivo.telvivel.widget.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSearchFriendsActivity extends BaseActivity{
	private View ll_header_left;
	private EditText et_search;
	/**
	 * Holds the current results and is the same list instance handed to the adapter in fillDatas,
	 * so getSearchData clears and refills it in place instead of replacing it.
	 */
	private List listSearch;
	private SearchMyFriendAdapter searchMyFriendAdapter;
	private ImDbManager imDbManager;
	private ImageView iv_delete;
	private TextView tv_cancel;
	private ListView lv_search;
	private TextView tv_nodata_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setView(R.layout.telvivel_activity_search_friends);
        setLeft("返回");
        setTitle("搜索好友");
        setRight1("");
        // The order matters: initViews must run before fillDatas and registerListener, because
        // both use the views it looks up.
        getIntents();
        initViews();
        initDatas();
        fillDatas();
        registerListener();
	}
    private void getIntents(){
    }
    private void initViews(){
    	ll_header_left=findViewById(R.id.ll_header_left);
    	et_search=(EditText) findViewById(R.id.et_search);
    	// While the field is not focusable in touch mode, a tap reaches onClick instead of opening
    	// the keyboard; the et_search case turns focus back on and shows the keyboard.
    	et_search.setFocusableInTouchMode(false);
    	iv_delete=(ImageView) findViewById(R.id.iv_delete);
    	tv_cancel=(TextView) findViewById(R.id.tv_cancel);
    	lv_search=(ListView) findViewById(R.id.lv_search);
    	tv_nodata_search=(TextView) findViewById(R.id.tv_nodata_search);
    }
    /**
     * If no contact group exists yet, one "我的好友" group is inserted; otherwise any groups named
     * "临时客户" or "黑名单" are deleted. The group list is read up to three times, once for each check
     * and once for the loop.
     */
    private void initDatas(){
    	imDbManager = new ImDbManager(ChatSearchFriendsActivity.this);
		// 判断有没有分组，新用户第一次进入 就新建一个分组
		if (imDbManager.getListContactGroup() == null
				|| imDbManager.getListContactGroup().size() == 0) {
			imDbManager.insertContactGroup(new ImContactGroup("我的好友", "50"));
		} else {
			List<ImContactGroup> imContactGroups = imDbManager
					.getListContactGroup();
			if (imContactGroups != null && imContactGroups.size() != 0) {
				for (ImContactGroup item : imContactGroups) {
					if (StringUtils.equals(item.name, "临时客户")) {
						imDbManager.deleteContactGroup("临时客户");
					} else if (StringUtils.equals(item.name, "黑名单")) {
						imDbManager.deleteContactGroup("黑名单");
					}
				}
			}
		}
    }
	/**
	 * Read in getItemView using the key imusername + "_" + name + "chat_", so user "a" and contact
	 * "b" give "a_bchat_". A value of "1" or "0" replaces the default avatar with the qianke icon.
	 */
	private Map<String, String> chatQK = new HashMap<String, String>();

    private void fillDatas(){
    	listSearch=new ArrayList();
    	searchMyFriendAdapter=new SearchMyFriendAdapter(this, listSearch);
    	lv_search.setAdapter(searchMyFriendAdapter);
    }
    private void registerListener(){
    	ll_header_left.setOnClickListener(this);
    	et_search.setOnClickListener(this);
    	iv_delete.setOnClickListener(this);
    	tv_cancel.setOnClickListener(this);
    	et_search.addTextChangedListener(new TextListener());
    	lv_search.setOnItemClickListener(onItemListener);
    }
    AdapterView.OnItemClickListener onItemListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The exact runtime class must be ImContact, so a subclass instance is not matched;
			// taps on any other row type do nothing.
			if(ImContact.class.equals(listSearch.get(position).getClass())){
				final ImContact ic = (ImContact)listSearch.get(position);
				Intent intent=new Intent();
				intent.setClass(ChatSearchFriendsActivity.this, ChatActivity.class);
				// The contact's name goes under the extra key "form", which ChatActivity must read
				// with that same spelling.
				intent.putExtra("form", ic.name);
				startActivity(intent);
			}
		}
    	
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.et_search:
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			Utils.showSoftKeyBroad(ChatSearchFriendsActivity.this, et_search);
			tv_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_delete:
			et_search.setText("");
			break;
		case R.id.tv_cancel:
			// The label doubles as a mode flag: TextListener sets it to "取消" when the field is
			// empty and to "搜索" when it has text. The cancel path hides every result view and
			// makes the field unfocusable again, so the next tap goes back through onClick.
			if(tv_cancel.getText().toString().equals("取消")){
				tv_nodata_search.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
				Utils.hideSoftKeyBoard(ChatSearchFriendsActivity.this);
				et_search.setText("");
				et_search.setFocusableInTouchMode(false);
				et_search.clearFocus();
			}else{
				Utils.hideSoftKeyBoard(ChatSearchFriendsActivity.this);
				// This query is trimmed, while the one from onTextChanged passes the raw text, so
				// "  ab " can match differently here than it did while typing.
				String search=et_search.getText().toString().trim();
				getSearchData(search);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * notifyDataSetChanged is only called when there are results. With no results the list is
	 * hidden, so its stale rows stay out of sight until the next non-empty search refreshes them.
	 */
	private void getSearchData(String search){
		listSearch.clear();
		listSearch.addAll(imDbManager.searchImcontact(search));
		if (listSearch.size()>0){
			searchMyFriendAdapter.notifyDataSetChanged();
			lv_search.setVisibility(View.VISIBLE);
			tv_nodata_search.setVisibility(View.GONE);
		}else{
			lv_search.setVisibility(View.GONE);
			tv_nodata_search.setVisibility(View.VISIBLE);
		}
	}
    /**
	 * 输入框的监听
	 *
	 */
	private class TextListener implements TextWatcher {

		public TextListener() {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Runs on every edit, so each keystroke causes a database search. The list is made visible
		 * before getSearchData runs, and getSearchData hides it again when nothing matches.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			UtilsLog.e("tt", "-----------------------"+s.toString());
			if (!StringUtils.isNullOrEmpty(s.toString())) {
				tv_cancel.setText("搜索");
				iv_delete.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.VISIBLE);
				// The untrimmed text is passed on; input that is only spaces is not empty here, so
				// it still runs a search and switches the button to "搜索".
				getSearchData(s.toString());
			} else {
				tv_cancel.setText("取消");
				iv_delete.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
				tv_nodata_search.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Renders the search rows from mValues of BaseListAdapter and uses the contact row layout for
	 * ImContact items. For any other item type, getItemView returns convertView as it was passed
	 * in.
	 */
	class SearchMyFriendAdapter<T> extends BaseListAdapter implements
			AbsListView.OnScrollListener {
		Context context;
		List<T> values;
		public SearchMyFriendAdapter(Context context,List<T> values) {
			super(context,values);
			this.context=context;
			this.values=values;
		}
		public class ContactViewHolder {
			ImageView iv_left_icon;
			TextView tv_category_for_search;
			private View v_division_line;
			TextView tv_menu_child;
			TextView tv_remark_name;
		}

		@Override
		protected View getItemView(View convertView, final int index) {
			if(ImContact.class.equals(mValues.get(index).getClass())){
				ImContact ic=(ImContact)mValues.get(index);
			
				// 用户名
				String name = ic.name;
				// 好友昵称
				String nickname = ic.nickname;
				String online = ic.online;
				if("1".equals(online)){
					
				}
				// 工作单位
				String company = ic.company;
				// 获取所在地区地址
				String district = ic.district;
				// 获取所在街道街区地址
				String comarea = ic.comarea;
				// 头像URL
				String potrait = ic.LogoUrl;
				ContactViewHolder contactViewHolder = new ContactViewHolder();
				// A recycled view is reused only if its tag is a ContactViewHolder; otherwise a
				// fresh row is inflated and its child views are cached in a new holder stored as
				// the tag.
				if (convertView != null
						&& ContactViewHolder.class.equals(convertView.getTag()
								.getClass())) {
					contactViewHolder = (ContactViewHolder) convertView
							.getTag();
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.telvivel_haoyou_child_item, null);
					contactViewHolder.tv_category_for_search = (TextView) convertView
							.findViewById(R.id.tv_category_for_search);
					contactViewHolder.v_division_line = convertView
							.findViewById(R.id.v_division_line);
					contactViewHolder.tv_menu_child = (TextView) convertView
							.findViewById(R.id.tv_menu_child);
					contactViewHolder.tv_remark_name = (TextView) convertView
							.findViewById(R.id.tv_remark_name);
					contactViewHolder.iv_left_icon = (ImageView) convertView
							.findViewById(R.id.iv_left_icon);
					convertView.setTag(contactViewHolder);
				}

				// 分组名称和分割线在两种情况下都不显示
				if (index != 0
						&& (index <= 0 || ImContact.class.equals(mValues.get(
								index - 1).getClass()))) {
					contactViewHolder.tv_category_for_search.setVisibility(View.GONE);
					contactViewHolder.v_division_line.setVisibility(View.GONE);
				} else {
					contactViewHolder.tv_category_for_search
							.setVisibility(View.GONE);
					contactViewHolder.v_division_line
							.setVisibility(View.GONE);
				}
					// contact_group_id is compared with the group name, not a numeric id. Contacts
					// in "我的好友" get the nickname/remark and real-name handling; all other contacts
					// get the simpler nickname-or-name display below.
					if (StringUtils.equals(ic.contact_group_id, "我的好友")) {
						if (!StringUtils.isNullOrEmpty(ic.nickname)) {
							if (!StringUtils.isNullOrEmpty(ic.RemarksName)) {
								contactViewHolder.tv_menu_child.setText(
										StringUtils.deleteMH(ic.nickname));
								contactViewHolder.tv_remark_name
										.setText(StringUtils.deleteMH("("	+ ic.RemarksName + ")"));
							} else {
								contactViewHolder.tv_menu_child.setText(
										StringUtils.deleteMH(ic.nickname));
								contactViewHolder.tv_remark_name.setText("");
							}
						}

						// This runs after the nickname block and overwrites tv_menu_child. The
						// display name priority is therefore TrueName, then SolvivoName, then name,
						// then nickname. tv_remark_name keeps the "(remark)" text set above.
						if (!StringUtils.isNullOrEmpty(ic.TrueName)) {
							//真实姓名
							contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.TrueName));
						} else if (!StringUtils.isNullOrEmpty(ic.SolvivoName)) {
							contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.SolvivoName));
						} else if (!StringUtils.isNullOrEmpty(ic.name)) {
							contactViewHolder.tv_menu_child.setText(StringUtils.deleteMH(ic.name));
						}


						// An empty portrait URL shows the bundled default avatar directly.
						// Otherwise ImageUtils loads the URL, with the same default avatar passed
						// as its placeholder.
						if (StringUtils.isNullOrEmpty(potrait)) {
							contactViewHolder.iv_left_icon.setImageDrawable(ChatSearchFriendsActivity.this
											.getResources().getDrawable(R.drawable.telvivel_user_avater_default));
						}else{
							ImageUtils.setImage(potrait, R.drawable.telvivel_user_avater_default, contactViewHolder.iv_left_icon);
						}
					} else {

						// myname starts empty, so it takes the nickname, and a contact with no
						// nickname falls back to the login name; for example, nickname null and
						// name "u1" shows "u1".
						String myname = "";
							if (StringUtils.isNullOrEmpty(myname)) {
								 myname = nickname;
							}
							if (StringUtils.isNullOrEmpty(myname)) {
								contactViewHolder.tv_menu_child
										.setText(name);
							} else {
								contactViewHolder.tv_menu_child
										.setText(myname);
							}
						UtilsLog.i("hwq", "22 myname = " + myname + "name = "
								+ name);
						// The reward icon is only checked when there is no portrait URL; a contact
						// with a portrait always shows the loaded image, whatever chatQK holds.
						if (StringUtils.isNullOrEmpty(potrait)) {
							contactViewHolder.iv_left_icon.setImageDrawable(ChatSearchFriendsActivity.this
											.getResources()
											.getDrawable(R.drawable.telvivel_user_avater_default));
							//判断是否有钱客的奖励，如有，显示图标
							String user_key=ChatInit.getImusername()+"_"+name+"chat_";
							if ("1".equals(chatQK.get(user_key))||"0".equals(chatQK.get(user_key))) {
								contactViewHolder.iv_left_icon.setImageDrawable(ChatSearchFriendsActivity.this
											.getResources().getDrawable(R.drawable.telvivel_im_qianke));
							}
						}else{
							ImageUtils.setImage(potrait, R.drawable.telvivel_user_avater_default, contactViewHolder.iv_left_icon);
						}
					}
				}
			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		public class ViewHolder {
			
			private View v_division_line;
			
			private RelativeLayout rl_first;
			
			public TextView tv_category_for_search;
			
			public ImageView iv_left_icon;
			// 标题
			public TextView tv_title;

			// 内容
			public MyTextView tv_message;

			public TextView tv_time;

			public TextView tv_pic;

			public TextView tv_new;
			
			public TextView tv_ttt;
			
			public TextView tv_name;


		}
	}

}
