/*
 * Shows one level of an organization tree as a list, and lets the user either open a
 * sub-organization or pick an organization as the activity's result. onCreateView binds the views,
 * reads "orginfo" and "username" from the arguments, then starts an AsyncTask that fetches that
 * level off the main thread. When the task finishes, the fragment shows exactly one of four
 * layouts (loading, list, no data, failed) and fills the adapter. Tapping a row that has
 * sub-organizations pushes a new instance of this fragment onto the back stack. The header icon or
 * a row's option icon puts "type" and optionally "chooseInfo" into the result intent and finishes
 * the host activity.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatOrgArch;
import com.solvivo.chat.comment.bean.ChatOrgArchInfo;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;

import java.util.ArrayList;
import java.util.List;

public class ChatContactsSelectorFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView contactsList;
	private ImageView iv_headquarter;
	private TextView tv_headquarter;
	/**
	 * Backs the adapter, and onItemClick indexes into it by position; it is only set once a load
	 * has succeeded.
	 */
	private List<ChatOrgArchInfo> orgArchInfo;
	public static final String CONTACT_ID = "contact_id";
	private RelativeLayout rl_allstaff;
	/**
	 * A null value means this instance shows the root level; it decides both the org id requested
	 * and the result type returned.
	 */
	private ChatOrgArchInfo orginfo;
    private LinearLayout ll_finish;
    private RelativeLayout rl_before,rl_nodate,rl_nowifi;
    private ChatOrgArch chatOrgArch;
    private String userName; // 自己的user
	/**
	 * Callers must put "orginfo" and "username" into args, since fetchIntents reads both keys.
	 */
	public static ChatContactsSelectorFragment createInstance(Bundle args) {
		ChatContactsSelectorFragment f = new ChatContactsSelectorFragment();
        f.setArguments(args);
        return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.telvivel_fragment_chat_contacts_selector, container,
				false);
		contactsList = (ListView) rootView.findViewById(R.id.contacts_list);
		rl_allstaff = (RelativeLayout)rootView.findViewById(R.id.rl_allstaff);
		iv_headquarter = (ImageView) rootView.findViewById(R.id.iv_headquarter);
		tv_headquarter = (TextView) rootView.findViewById(R.id.tv_headquarter);
		ll_finish = (LinearLayout) rootView.findViewById(R.id.ll_finish);
		rl_before = (RelativeLayout) rootView.findViewById(R.id.rl_before);
		rl_nodate = (RelativeLayout) rootView.findViewById(R.id.rl_nodate);
		rl_nowifi = (RelativeLayout) rootView.findViewById(R.id.rl_nowifi);
		// The arguments must be read before getContacts, because the background task uses orginfo
		// and userName.
		fetchIntents();
		registerListeners();
		getContacts();
		return rootView;
	}
	private void fetchIntents() {
        Bundle args = getArguments();
        orginfo = (ChatOrgArchInfo) args.get("orginfo");
        userName = (String) args.get("username");
    }
	private void registerListeners() {
		contactsList.setOnItemClickListener(this);
		iv_headquarter.setOnClickListener(this);
	}
	private void getContacts() {

		getData getdata = new getData();
		 getdata.execute();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatOrgArchInfo contact = orgArchInfo.get(position);
		Log.i("hwq", "onItemClick");
		// Only rows whose HasSubOrgs is "1" and whose OrgId is non-empty open a deeper level;
		// tapping any other row does nothing, and choosing one goes through its option icon.
		if("1".equals(contact.HasSubOrgs) && contact.OrgId != null && !"".equals(contact.OrgId)){
			Bundle args = new Bundle();
			args.putSerializable("orginfo", contact);
			args.putString("username", this.userName);
			ChatContactsSelectorFragment f = createInstance(args);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The first two animations play when the new level slides in, and the last two play
			// when it is popped off the back stack.
			ft.setCustomAnimations(R.anim.telvivel_push_left_in, R.anim.telvivel_push_left_out,
					R.anim.telvivel_push_right_in, R.anim.telvivel_push_right_out);
			// Adding to the back stack with add, not replace, keeps this level under the new one,
			// so the activity's header button can pop back to it.
			ft.addToBackStack(null);
	        ft.add(R.id.container, f)
	                .commit();
		}
	}

	/**
	 * Loads one level of the structure on a background thread, then updates the views on the main
	 * thread in onPostExecute.
	 */
	class getData extends AsyncTask<Void, Void, ChatOrgArch> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pretreatment();
		}

		@Override
		protected ChatOrgArch doInBackground(Void... params) {
			
			ChatOrgArch chatOrgArch;
			// The root level is requested with a null org id; deeper levels pass the id of the
			// organization that was tapped.
			if (orginfo != null) {
				chatOrgArch = ChatInterfaceManager.getOrgStucture(userName, orginfo.OrgId);
			} else {
				chatOrgArch = ChatInterfaceManager.getOrgStucture(userName, null);
			}
			return chatOrgArch;
		}

		@Override
		protected void onPostExecute(ChatOrgArch result) {
			super.onPostExecute(result);
			chatOrgArch = result;
			// Outcomes: a null result shows the failed layout; IsSuccess other than "1" shows no
			// data; success with a null or empty list also shows no data; otherwise the list is
			// shown with a fresh adapter.
			if (chatOrgArch != null) {
			if ("1".equals(chatOrgArch.IsSuccess)) {
				
				loadSuccess();
				UtilsLog.i("hwq", chatOrgArch.toString());
				orgArchInfo = new ArrayList<ChatOrgArchInfo>();
				orgArchInfo = chatOrgArch.getData();
				if (orgArchInfo == null || orgArchInfo.size() == 0) {
					noDate();
				} else {
					ContactsAdapter adapter = new ContactsAdapter(getActivity(), orgArchInfo);
					contactsList.setAdapter(adapter);
				}
			} else {
				noDate();
			} 
			}else {
				loadFailed();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headquarter:
			Intent intent = new Intent();
			// A sub-level returns type "2" with its own organization as chooseInfo; the root level
			// returns type "1" with no chooseInfo.
			if (orginfo != null) {
				intent.putExtra("type", "2");
				intent.putExtra("chooseInfo", orginfo);
			}else {
				intent.putExtra("type", "1");
			}
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	private class ContactsAdapter extends BaseAdapter {
		private Context context;
		private List<ChatOrgArchInfo> datas;

		ContactsAdapter(Context context, List<ChatOrgArchInfo> datas) {
			this.context = context;
			this.datas = datas;
		}

		class ViewHolder {
			TextView name;
			ImageView option;
			ImageView next;

		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ChatOrgArchInfo getItem(int position) {
			return datas == null ? new ChatOrgArchInfo() : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Copied into a final local so the option-icon listener created below can look the row
			// up again when it is clicked.
			final int id = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.telvivel_item_chat_contacts_selector, parent,
						false);
				holder.name = (TextView) convertView.findViewById(R.id.contact);
				holder.option = (ImageView) convertView.findViewById(R.id.iv_headquarter);
				holder.next = (ImageView) convertView.findViewById(R.id.iv_next);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ChatOrgArchInfo contact = getItem(position);

			holder.name.setText(contact.OrgName);
			// The option icon's background shows the row's isSelect flag, and the arrow is shown
			// only for rows with sub-organizations.
			if (contact.isSelect) {
				holder.option.setBackgroundResource(R.drawable.telvivel_chat_receiver_c);
			}else{
				holder.option.setBackgroundResource(R.drawable.telvivel_chat_receiver_n);
			}
			if("1".equals(contact.HasSubOrgs)){
				holder.next.setVisibility(View.VISIBLE);
			}else{
				holder.next.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind, so a recycled row's icon always refers to the
			// position it currently shows.
			holder.option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Picking a row's option icon returns type "2" with that row's organization,
					// whatever level the list is showing.
					ChatOrgArchInfo chooseInfo = getItem(id);
					intent.putExtra("type", "2");
					intent.putExtra("chooseInfo", chooseInfo);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			});
			
			return convertView;
		}
	}
	// 加载之前 gone listview，显示正在加载布局
	private void pretreatment() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.VISIBLE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.GONE);

	}

	// 加载成功 显示listview，gone 正在加载布局
	private void loadSuccess() {
		ll_finish.setVisibility(View.VISIBLE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.GONE);

	}

	/**
	 * Like the other three state methods, this makes exactly one of ll_finish, rl_before,
	 * rl_nodate and rl_nowifi visible and hides the rest.
	 */
	private void noDate() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.VISIBLE);
		rl_nowifi.setVisibility(View.GONE);

	}

	/**
	 * Used only when the fetch returned null; it shows the rl_nowifi layout.
	 */
	private void loadFailed() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.VISIBLE);

	}
}
