/*
 * Shows the points rules: onCreate looks up the views and calls requestRoles, which posts an empty
 * PercentRole request with the shared callback field. A reply whose IsSuccess is "1" fills a
 * title, a text and a list of rule groups; each group row gets its own nested adapter listing
 * actions with their signed point values. A failed request or any other reply calls loadFailure
 * with a listener that calls requestRoles again.
 */
package com.solvivo.jc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PercentRole;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.LogUtils;
import com.pelmetro.homecloud.view.ListViewInScrollView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 积分规则界面
 */
public class JIfenActivity extends BaseActivity {
	private TextView titleTv, contentTv;
	private ListView roleListView;
	/**
	 * Replaced on each successful reply that has ContentTexs; RoleAdapter reads it on every call,
	 * so it is set before that adapter is attached.
	 */
	List<PercentRole.AllRoleitem> roleList;
	private boolean hasLoaded;
	/**
	 * One callback instance serves every request, including retries started from the failure
	 * listener.
	 */
	public AjaxCallBack callback = new AjaxCallBack() {
		@Override
		public void onSuccess(Object t) {
			handleRolesResponse((String) t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			loadFailure(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestRoles();

				}
			});
		}

		@Override
		public void onStart() {
			super.onStart();
			loadStart();

		};

		public void handleRolesResponse(String t) {
			super.onSuccess(t);
			LogUtils.debug("DaTa", t);

			// loadSuccess is called before the body is checked, so for a bad reply the loadFailure
			// below follows and overrides it.
			loadSuccess();

			PercentRole json = JsonParser.parse(t, PercentRole.class);
			// A null parse result and an IsSuccess other than "1" both take the retry path; a
			// missing ContentTexs keeps the previous list and adapter.
			if (json != null && "1".equals(json.IsSuccess)) {
				titleTv.setText(json.ContentTitle);
				contentTv.setText(json.ContentTex);
				if (json.ContentTexs != null) {
					roleList = json.ContentTexs;
					// A new RoleAdapter per reply rebinds the whole list to the new roleList.
					roleListView.setAdapter(new RoleAdapter());
				}
			} else {
				loadFailure(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestRoles();
					}
				});
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_main);
		setTitle("积分规则");
		setLeft1("返回");
		initViews();
		requestRoles();

	}

	private void initViews() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		contentTv = (TextView) findViewById(R.id.tv_ContentTex);
		roleListView = (ListView) findViewById(R.id.lv_base);
	}

	private void requestRoles() {
		hasLoaded = false;
		HashMap<String, String> paris = new HashMap<String, String>();

		mHttpApi.request(paramFactory("v4.2", true, "PercentRole",
				paris, true), callback, true);

	}

	/**
	 * 积分规则适配器
	 */
	class RoleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return roleList.size();
		}

		@Override
		public PercentRole.AllRoleitem getItem(int position) {
			return roleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoleHolder mRoleHolder = null;
			if (convertView == null) {
				mRoleHolder = new RoleHolder();

				convertView = View.inflate(mContext, R.layout.jifen_iten, null);

				mRoleHolder.titleTv = (TextView) convertView
						.findViewById(R.id.tv_title);
				mRoleHolder.personListView  = (ListViewInScrollView) convertView
						.findViewById(R.id.lvis_title);
				convertView.setTag(mRoleHolder);

			} else {
				mRoleHolder = (RoleHolder) convertView.getTag();
			}
			mRoleHolder.titleTv.setText(roleList.get(position).RoleTitle);
			// Each call builds a fresh PersonRoleAdapter over this group's ListAll, because a
			// recycled row may have shown another group.
			mRoleHolder.personListView.setAdapter(new PersonRoleAdapter(
					roleList.get(position).ListAll));

			return convertView;
		}

	}

	class RoleHolder {
		public TextView titleTv;
		public ListViewInScrollView personListView ;
	}

	class PersonRoleAdapter extends BaseAdapter {
		public List<PercentRole.AllRoleitem.PersonRole> personRoles;

		public PersonRoleAdapter(List<PercentRole.AllRoleitem.PersonRole> mListAll) {
			personRoles = mListAll;
		}

		@Override
		public int getCount() {
			return personRoles.size();
		}

		@Override
		public PercentRole.AllRoleitem.PersonRole getItem(int position) {
			return personRoles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PersonRoleHolder mPersonRoleHolder = null;
			if (convertView == null) {
				mPersonRoleHolder = new PersonRoleHolder();

				convertView = View.inflate(mContext,
						R.layout.jifen_iten_item, null);

				mPersonRoleHolder.nameTv = (TextView) convertView
						.findViewById(R.id.tv_name);
				mPersonRoleHolder.numberTv = (TextView) convertView
						.findViewById(R.id.tv_number);
				mPersonRoleHolder.dividerView = convertView
						.findViewById(R.id.v_line);

				convertView.setTag(mPersonRoleHolder);

			} else {
				mPersonRoleHolder = (PersonRoleHolder) convertView.getTag();
			}

			PercentRole.AllRoleitem.PersonRole mPersonRole = getItem(position);
			mPersonRoleHolder.nameTv.setText(mPersonRole.ActionName);
			// Keeps only the part before the first dot: "5.00" becomes 5 and shows "+5", "-2.50"
			// shows "-2", and "0.5" shows "0" without a sign.
			Integer percent =Integer.valueOf( mPersonRole.percent.split("\\.")[0]);
			if (percent> 0) {
				mPersonRoleHolder.numberTv.setText("+"+percent);
			}else {
				mPersonRoleHolder.numberTv.setText(percent+"");
			}
			// The last row hides its divider and every other row turns it back on, since a
			// recycled row may have had it hidden.
			if (position == personRoles.size() - 1) {
				mPersonRoleHolder.dividerView.setVisibility(View.GONE);
			} else {
				mPersonRoleHolder.dividerView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	class PersonRoleHolder {
		public TextView nameTv;
		public TextView numberTv;
		public View dividerView;
	}
}
