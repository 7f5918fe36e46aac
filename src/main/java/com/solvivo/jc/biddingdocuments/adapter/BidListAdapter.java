package com.solvivo.jc.biddingdocuments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.entity.Bid;

import java.util.List;

/**
 * 标的列表: 每条显示楼盘、面积户型、风格、预算与需求; 类型 1(可应标的标的)带"我要应标"按钮,
 * 类型 2(我的应标)点击整条; 都回调 OnClick
 */
public class BidListAdapter extends BaseAdapter {

	public interface OnClick {
		void onClick(Bid mBid);
	}

	private final Context context;
	private final List<Bid> bids;
	private final OnClick onClick;
	private final int type;

	public BidListAdapter(Context context, List<Bid> bids, OnClick onClick, int type) {
		this.context = context;
		this.bids = bids;
		this.onClick = onClick;
		this.type = type;
	}

	@Override
	public int getCount() {
		return bids.size();
	}

	@Override
	public Bid getItem(int position) {
		return bids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			holder.estate = new TextView(context);
			holder.house = new TextView(context);
			holder.content = new TextView(context);
			holder.button = new Button(context);
			holder.button.setText("我要应标");
			holder.button.setFocusable(false);
			root.addView(holder.estate);
			root.addView(holder.house);
			root.addView(holder.content);
			root.addView(holder.button);
			root.setTag(holder);
			convertView = root;
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Bid bid = bids.get(position);
		holder.estate.setText(bid.estatename);
		holder.house.setText(join(bid.area, bid.room, bid.style, bid.price));
		holder.content.setText(bid.taskcontent);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.onClick(bid);
				}
			}
		};
		if (type == 1) {
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setOnClickListener(click);
			convertView.setOnClickListener(null);
		} else {
			holder.button.setVisibility(View.GONE);
			convertView.setOnClickListener(click);
		}
		return convertView;
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null && p.length() > 0) {
				if (sb.length() > 0) {
					sb.append("  ");
				}
				sb.append(p);
			}
		}
		return sb.toString();
	}

	private static class Holder {
		TextView estate;
		TextView house;
		TextView content;
		Button button;
	}
}
