package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.entity.HomeIcon;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;

import java.util.List;

/**
 * 首页产品图标格子：每格一个图标(productLogo)和名称(productName)
 */
public class HomeIconsAdapter extends BaseAdapter {
	private Context mContext;
	private List<HomeIcon> mIcons;

	public HomeIconsAdapter(Context context, List<HomeIcon> icons) {
		mContext = context;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mIcons == null ? 0 : mIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return mIcons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			holder = new ViewHolder();
			holder.iv_icon = new ImageView(mContext);
			int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
			layout.addView(holder.iv_icon, new LinearLayout.LayoutParams(size, size));
			holder.tv_name = new TextView(mContext);
			holder.tv_name.setGravity(Gravity.CENTER);
			layout.addView(holder.tv_name);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeIcon icon = mIcons.get(position);
		holder.tv_name.setText(icon.productName);
		LoaderImageExpandUtil.displayImage(icon.productLogo, holder.iv_icon);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
