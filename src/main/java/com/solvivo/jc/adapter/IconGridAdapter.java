package com.solvivo.jc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.db.AuthDBInfo;

import java.util.List;

/**
 * 首页图标的一页(最多 8 个): 图标、名称, 以及消息数或红点角标
 */
public class IconGridAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 8;
	private final Context context;
	private final List<AuthDBInfo> authInfos;
	private final int page;

	public IconGridAdapter(Context context, List<AuthDBInfo> authInfos, int page) {
		this.context = context;
		this.authInfos = authInfos;
		this.page = page;
	}

	@Override
	public int getCount() {
		return Math.max(0, Math.min(PAGE_SIZE, authInfos.size() - page * PAGE_SIZE));
	}

	@Override
	public AuthDBInfo getItem(int position) {
		return authInfos.get(page * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		return page * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			FrameLayout iconFrame = new FrameLayout(context);
			holder.icon = new ImageView(context);
			iconFrame.addView(holder.icon);
			holder.badge = new TextView(context);
			holder.badge.setTextColor(Color.WHITE);
			holder.badge.setBackgroundColor(Color.RED);
			holder.badge.setTextSize(10);
			iconFrame.addView(holder.badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			cell.addView(iconFrame);
			holder.name = new TextView(context);
			holder.name.setGravity(Gravity.CENTER);
			cell.addView(holder.name);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		AuthDBInfo info = getItem(position);
		if (info.getMenuLogo() != 0) {
			holder.icon.setImageResource(info.getMenuLogo());
		} else {
			holder.icon.setImageDrawable(null);
		}
		holder.name.setText(info.getDescription());
		// 消息数优先, 没有消息数时按红点标记显示一个圆点
		if (info.getMessageCount() > 0) {
			holder.badge.setVisibility(View.VISIBLE);
			holder.badge.setText(info.getMessageCount() > 99 ? "99+" : String.valueOf(info.getMessageCount()));
		} else if (info.getIsRedDone() == 1) {
			holder.badge.setVisibility(View.VISIBLE);
			holder.badge.setText(" ");
		} else {
			holder.badge.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class Holder {
		ImageView icon;
		TextView name;
		TextView badge;
	}
}
