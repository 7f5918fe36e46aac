package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.telvivel.entity.SearchGroupInfo;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * Recommended or found groups: avatar, name, member count and a button that says 进入 for a group
 * the user is in ("isjoin" 1) and 加入 otherwise; the button goes to the listener.
 */
public class SearchGroupAdapter extends BaseAdapter {

	public interface SearchGroupItemButtonListener {
		void onClicked(View v, int position);
	}

	private final Context context;
	private final List<SearchGroupInfo> list;
	private final SearchGroupItemButtonListener listener;

	public SearchGroupAdapter(Context context, List<SearchGroupInfo> list, SearchGroupItemButtonListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.telvivel_search_group_item, null);
		}
		SearchGroupInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.groupname);
		((TextView) convertView.findViewById(R.id.tv_count)).setText(info.groupusercount == null ? "" : info.groupusercount + "人");
		TelviVelUtils.showAvatar(context, info.grouplogo, R.drawable.telvivel_newicon_group_default,
				(ImageView) convertView.findViewById(R.id.iv_avatar));
		Button btn_join = (Button) convertView.findViewById(R.id.btn_join);
		btn_join.setText("1".equals(info.isjoin) ? "进入" : "加入");
		btn_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClicked(v, position);
				}
			}
		});
		return convertView;
	}
}
