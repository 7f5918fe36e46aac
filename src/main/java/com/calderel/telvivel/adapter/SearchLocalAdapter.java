package com.calderel.telvivel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.telvivel.entity.SearchLocalResult;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * Results of the local search: section headers (type 0), contacts (1), one matching record (2)
 * and several records of one conversation (3); the keyword is highlighted.
 */
public class SearchLocalAdapter extends BaseAdapter {

	private final List<SearchLocalResult> list;
	private final Context context;
	private String keyword;

	public SearchLocalAdapter(List<SearchLocalResult> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.telvivel_search_local_item, null);
		}
		SearchLocalResult result = list.get(position);
		TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
		View ll_item = convertView.findViewById(R.id.ll_item);
		if (result.type == 0) {
			tv_header.setVisibility(View.VISIBLE);
			ll_item.setVisibility(View.GONE);
			tv_header.setText(result.name);
			return convertView;
		}
		tv_header.setVisibility(View.GONE);
		ll_item.setVisibility(View.VISIBLE);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(highlight(result.name));
		TextView tv_message = (TextView) convertView.findViewById(R.id.tv_message);
		if (result.type == 1 || result.message == null) {
			tv_message.setVisibility(View.GONE);
		} else {
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(highlight(result.message));
		}
		TelviVelUtils.showAvatar(context, result.avatar, R.drawable.telvivel_newicon_avatar_default,
				(ImageView) convertView.findViewById(R.id.iv_avatar));
		return convertView;
	}

	private CharSequence highlight(String text) {
		if (text == null) {
			return "";
		}
		if (keyword == null || keyword.length() == 0 || !text.contains(keyword)) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		int start = text.indexOf(keyword);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#228ce2")), start, start + keyword.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
