/*
 * Shows one level of an organisation structure that is fetched in the background: the children of
 * the org in the fragment's arguments, or the top level when that org is null. Tapping a row that
 * has sub-orgs pushes a new instance of this fragment for that org. Tapping a row's option icon,
 * or the header icon for the current level, sets an OK result on the hosting activity and finishes
 * it. Four panels (loading, data, no data, failure) show the fetch state, and each helper makes
 * exactly one of them visible. orgArchInfo is filled by the fetch, and both the adapter and
 * onItemClick index into it.
 */
package com.telvivel.activity;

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

import com.pelmetro.homecloud.utils.UtilsLog;
import com.solvivo.home.R;
import com.telvivel.entity.ChatOrgArch;
import com.telvivel.entity.ChatOrgArchInfo;
import com.telvivel.manager.ChatInterfacesManager;

import java.util.ArrayList;
import java.util.List;

public class ChatContactsSelectorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String CONTACT_ID = "contact_id";
	private ListView contactsList;
	private RelativeLayout rl_allstaff;
	private ImageView iv_headquarter;
	private TextView tv_headquarter;
	/**
	 * Null means the top level. A non-null value selects whose children are fetched and is the org
	 * returned when the header icon is tapped.
	 */
	private ChatOrgArchInfo orginfo;
	private LinearLayout ll_finish;
	private RelativeLayout rl_before;
	private RelativeLayout rl_nodate;
	private RelativeLayout rl_nowifi;
	private List<ChatOrgArchInfo> orgArchInfo;
	private String userName;
	private ChatOrgArch chatOrgArch;

	/**
	 * The bundle has to carry "orginfo" (possibly null) and "username", since fetchIntents reads
	 * both from the arguments.
	 */
	public static ChatContactsSelectorFragment createInstance( Bundle bundle ) {
		ChatContactsSelectorFragment fragment = new ChatContactsSelectorFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate(R.layout.im_fragment_chat_contacts_selector, container, false);
		contactsList = (ListView) view.findViewById(R.id.contacts_list);
		rl_allstaff = (RelativeLayout) view.findViewById(R.id.rl_allstaff);
		iv_headquarter = (ImageView) view.findViewById(R.id.iv_headquarter);
		tv_headquarter = (TextView) view.findViewById(R.id.tv_headquarter);
		ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
		rl_before = (RelativeLayout) view.findViewById(R.id.rl_before);
		rl_nodate = (RelativeLayout) view.findViewById(R.id.rl_nodate);
		rl_nowifi = (RelativeLayout) view.findViewById(R.id.rl_nowifi);
		// fetchIntents must run before getContacts, because the background task reads orginfo and
		// userName.
		fetchIntents();
		registerListeners();
		getContacts();
		return view;
	}

	private void fetchIntents() {
		Bundle bundle = getArguments();
		// The activity puts null under "orginfo", so at the top level this yields null.
		orginfo = (ChatOrgArchInfo) bundle.get("orginfo");
		userName = (String) bundle.get("username");
	}

	private void registerListeners() {
		contactsList.setOnItemClickListener(this);
		iv_headquarter.setOnClickListener(this);
	}

	private void getContacts() {
		getData getdata = new getData();
		getdata.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// Rows exist only after an adapter was set on orgArchInfo, so position indexes the same
		// list the adapter shows.
		ChatOrgArchInfo contact = orgArchInfo.get(position);
		Log.i("hwq", "onItemClick");
		// Only entries with HasSubOrgs "1" and a non-empty OrgId drill down. Tapping any other row
		// does nothing, and such rows are chosen through their option icon.
		if ( ("1".equals(contact.HasSubOrgs)) && (contact.OrgId != null) && (!"".equals(contact.OrgId)) ) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("orginfo", contact);
			bundle.putString("username", userName);
			Fragment fragment = ChatContactsSelectorFragment.createInstance(bundle);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The first pair animates the new level in and this one out. The second pair is used
            // when the back stack is popped.
            transaction.setCustomAnimations(R.anim.telvivel_push_left_in, R.anim.telvivel_push_left_out,
                    R.anim.telvivel_push_right_in, R.anim.telvivel_push_right_out);
            // Recording the transaction lets the activity's header button pop back to this level.
            transaction.addToBackStack(null);
            // add rather than replace keeps this fragment and its loaded list under the new level.
            transaction.add(R.id.container, fragment).commit();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headquarter:
			Intent intent = new Intent();
			// Type "2" returns this level's org as chooseInfo. Type "1" carries no chooseInfo and
			// marks the top level itself as chosen.
			if ( orginfo != null ) {
				intent.putExtra("type", "2");
				intent.putExtra("chooseInfo", orginfo);
			}
			else {
				intent.putExtra("type", "1");
			}
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading panel. onPreExecute calls it before each fetch.
	 */
	private void pretreatment() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.VISIBLE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.GONE);
	}

	private void noDate() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.VISIBLE);
		rl_nowifi.setVisibility(View.GONE);
	}

	private void loadFailed() {
		ll_finish.setVisibility(View.GONE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.VISIBLE);
	}

	private void loadSuccess() {
		ll_finish.setVisibility(View.VISIBLE);
		rl_before.setVisibility(View.GONE);
		rl_nodate.setVisibility(View.GONE);
		rl_nowifi.setVisibility(View.GONE);
	}

	private class ContactsAdapter extends BaseAdapter {
		private Context context;
		private List<ChatOrgArchInfo> datas;

		ContactsAdapter( Context context, List<ChatOrgArchInfo> datas ) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return this.datas.size();
		}

		@Override
		public ChatOrgArchInfo getItem( int position ) {
			// When datas is null, this returns a fresh empty ChatOrgArchInfo instead of indexing
			// the list.
			return this.datas != null ? datas.get(position) : new ChatOrgArchInfo();
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		class ViewHolder {
			TextView name;
			ImageView option;
			ImageView next;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			// The position is copied into a final local so the option listener created below can
			// capture it. The listener is rebuilt on every bind, so a recycled row reports its
			// current position.
			final int id = position;
			ViewHolder holder;
			if ( convertView == null ) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.telvivel_item_chat_contacts_selector,
						parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.contact);
				// The row's option icon uses the same id as the fragment's header icon, but the
				// fragment's onClick is registered only on the header one. The row icon gets its
				// own listener below.
				holder.option = (ImageView) convertView.findViewById(R.id.iv_headquarter);
				holder.next = (ImageView) convertView.findViewById(R.id.iv_next);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatOrgArchInfo contact = getItem(position);
			holder.name.setText(contact.OrgName);
			if ( contact.isSelect ) {
				holder.option.setBackgroundResource(R.drawable.blue_select);
			}
			else {
				holder.option.setBackgroundResource(R.drawable.blue_un_select);
			}
			// The arrow follows the same HasSubOrgs "1" test that onItemClick uses for drill-down,
			// without onItemClick's OrgId check.
			if ( ("1".equals(contact.HasSubOrgs)) ) {
				holder.next.setVisibility(View.VISIBLE);
			}
			else {
				holder.next.setVisibility(View.GONE);
			}
			// Picking a row returns type "2" with that row's entry, the same shape the header icon
			// returns for the current level.
			View.OnClickListener option = new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					Intent intent = new Intent();
					ChatOrgArchInfo chooseInfo = getItem(id);
					intent.putExtra("type", "2");
					intent.putExtra("chooseInfo", chooseInfo);
                    ChatContactsSelectorFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    ChatContactsSelectorFragment.this.getActivity().finish();
                }
			};
			holder.option.setOnClickListener(option);
			return convertView;
		}
	}

	/**
	 * onPreExecute shows the loading panel on the UI thread, doInBackground calls the
	 * org-structure query off it, and onPostExecute picks the panel and binds the list.
	 */
	class getData extends AsyncTask<Void, Void, ChatOrgArch> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pretreatment();
		}

		@Override
		protected ChatOrgArch doInBackground( Void... params ) {
			ChatOrgArch chatOrgArch;
			// With an org, its OrgId selects the children to fetch. At the top level, null is
			// passed as the org id.
			if ( orginfo != null ) {
				chatOrgArch = ChatInterfacesManager.getOrgStucture(userName, orginfo.OrgId);
			}
			else {
				chatOrgArch = ChatInterfacesManager.getOrgStucture(userName, null);
			}
			return chatOrgArch;
		}

		@Override
		protected void onPostExecute( ChatOrgArch result ) {
			super.onPostExecute(result);
			// This assigns the fragment's chatOrgArch field, which the local of the same name in
			// doInBackground shadows.
			chatOrgArch = result;
			// Outcomes: a null result shows the failure panel; IsSuccess other than "1" shows
			// no-data; success with a null or empty list shows the data panel and then switches to
			// no-data; otherwise the adapter is set.
			if ( chatOrgArch != null ) {
				if ( "1".equals(chatOrgArch.IsSuccess) ) {
					loadSuccess();
					UtilsLog.i("hwq", chatOrgArch.toString());
					orgArchInfo = new ArrayList<ChatOrgArchInfo>();
					// orgArchInfo ends up as the list from getData(), which may be null, and the
					// check below covers that case.
					orgArchInfo = chatOrgArch.getData();
					if ( (orgArchInfo != null) && (orgArchInfo.size() != 0) ) {
						ContactsAdapter adapter = new ContactsAdapter(getActivity(), orgArchInfo);
						contactsList.setAdapter(adapter);
					}
					else {
						noDate();
					}
				}
				else {
					noDate();
				}
			}
			else {
				loadFailed();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
