package com.calderel.telvivel.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.QChatListActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.chat.comment.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录 page: the host app's header entries (ChatManager.getAddressListHeaderItem: title, icon,
 * jumpActivity), 群聊, then the friends of the contact database by pinyin initial; a friend opens
 * the chat with him.
 */
public class AddressListPager extends BasePager {

	private ListView lv;
	private TextView tv_nodata;
	private final List<Object> rows = new ArrayList<Object>();
	private AddressAdapter adapter;

	public AddressListPager(Activity context) {
		super(context);
	}

	@Override
	protected View initView() {
		View view = View.inflate(context, R.layout.telvivel_pager_address_list, null);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		adapter = new AddressAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object row = rows.get(position);
				if (row instanceof ImContact) {
					ImContact contact = (ImContact) row;
					TelviVel chat = Tools.getJumpChat(contact.name, Tools.getNickName(contact, context));
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("chat", chat);
					context.startActivity(intent);
				} else {
					HashMap<?, ?> item = (HashMap<?, ?>) row;
					Object cls = item.get("jumpActivity");
					if (cls instanceof Class) {
						context.startActivity(new Intent(context, (Class<?>) cls));
					}
				}
			}
		});
		return view;
	}

	@Override
	public void firstLoadView() {
		getRootView();
		new ContactTask(this).execute();
	}

	void setContacts(List<ImContact> contacts) {
		rows.clear();
		if (ChatManager.getInstance().getAddressListHeaderItem() != null) {
			rows.addAll(ChatManager.getInstance().getAddressListHeaderItem());
		}
		HashMap<String, Object> groups = new HashMap<String, Object>();
		groups.put("title", "群聊");
		groups.put("icon", R.drawable.telvivel_newicon_group_default);
		groups.put("jumpActivity", QChatListActivity.class);
		rows.add(groups);
		if (contacts != null) {
			rows.addAll(contacts);
		}
		tv_nodata.setVisibility(contacts == null || contacts.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.telvivel_pager_address_item, null);
			}
			TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			Object row = rows.get(position);
			if (row instanceof ImContact) {
				ImContact contact = (ImContact) row;
				tv_name.setText(Tools.getNickName(contact, context));
				TelviVelUtils.showAvatar(context, contact.LogoUrl, R.drawable.telvivel_newicon_avatar_default, iv_avatar);
				Object prev = position > 0 ? rows.get(position - 1) : null;
				boolean first = !(prev instanceof ImContact) || contact.FirstLetter == null
						|| !contact.FirstLetter.equals(((ImContact) prev).FirstLetter);
				tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
				tv_letter.setText(contact.FirstLetter);
			} else {
				HashMap<?, ?> item = (HashMap<?, ?>) row;
				tv_letter.setVisibility(View.GONE);
				tv_name.setText(String.valueOf(item.get("title")));
				Object icon = item.get("icon");
				if (icon instanceof Integer) {
					iv_avatar.setImageResource((Integer) icon);
				}
			}
			return convertView;
		}
	}

	private static class ContactTask extends AsyncTask<Void, Void, List<ImContact>> {
		final WeakReference<AddressListPager> reference;

		ContactTask(AddressListPager pager) {
			reference = new WeakReference<AddressListPager>(pager);
		}

		@Override
		protected List<ImContact> doInBackground(Void... params) {
			AddressListPager pager = reference.get();
			if (pager == null) {
				return null;
			}
			List<ImContact> contacts = new ImDbManager(pager.context).getListContact();
			TelviVelUtils.sortGroupItem(contacts);
			return contacts;
		}

		@Override
		protected void onPostExecute(List<ImContact> contacts) {
			AddressListPager pager = reference.get();
			if (pager != null) {
				pager.setContacts(contacts);
			}
		}
	}
}
