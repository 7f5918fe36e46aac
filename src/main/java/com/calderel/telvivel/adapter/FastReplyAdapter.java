package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * The user's quick replies (常用语), each with 编辑 and 删除, which go to the listener with the row.
 */
public class FastReplyAdapter extends BaseAdapter {

	public interface FastReplyButtonOnClickListener {
		void buttonOnClicked(int viewid, int position);
	}

	private final List<String> list;
	private final Context context;
	private final FastReplyButtonOnClickListener listener;

	public FastReplyAdapter(List<String> list, Context context, FastReplyButtonOnClickListener listener) {
		this.list = list;
		this.context = context;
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
			convertView = View.inflate(context, R.layout.telvivel_fastreply_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_reply)).setText(list.get(position));
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.buttonOnClicked(v.getId(), position);
				}
			}
		};
		convertView.findViewById(R.id.tv_edit).setOnClickListener(click);
		convertView.findViewById(R.id.tv_delete).setOnClickListener(click);
		return convertView;
	}
}
