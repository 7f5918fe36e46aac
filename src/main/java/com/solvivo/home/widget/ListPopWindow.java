package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;

import java.util.List;

/**
 * A drop-down list under a view (at most five rows high), each row with an optional icon and a
 * delete button. The host context receives the clicks when it implements the listeners.
 */
public class ListPopWindow extends PopupWindow {
	private final Context context;
	private final List<String> items;
	private final List<Integer> picIds;
	private OnItemClickListener itemClickListener;
	private OnItemDeleteListener itemDeleteListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnItemDeleteListener {
		void onItemDelete(String data, int position);
	}

	/** picIds may be null (no icons); otherwise it has an icon per item. */
	public ListPopWindow(Context context, List<String> items, List<Integer> picIds) {
		super(context);
		this.context = context;
		this.items = items;
		this.picIds = picIds;
		if (context instanceof OnItemClickListener) {
			itemClickListener = (OnItemClickListener) context;
		}
		if (context instanceof OnItemDeleteListener) {
			itemDeleteListener = (OnItemDeleteListener) context;
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** The listener of row clicks, and of deletes when it is an OnItemDeleteListener too. */
	public void setItemListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
		if (listener instanceof OnItemDeleteListener) {
			this.itemDeleteListener = (OnItemDeleteListener) listener;
		}
	}

	/** Shows the list below view (show). */
	public void showPopup(View view, int width, int height, int xOff, int yOff, int count) {
		show(view, width, height, xOff, yOff, count);
	}

	/** Shows the list below view; with more than five items the height is five rows of height. */
	public void show(View view, int width, int height, int xOff, int yOff, int count) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.top_popwindow, null);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_popiml);
		listView.setBackgroundResource(R.color.light_blue01);
		listView.setAdapter(new PopAdapter());
		setContentView(contentView);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setWidth(width);
		if (count > 5) {
			setHeight(height * 5);
		} else {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setFocusable(true);
		setOutsideTouchable(false);
		update();
		showAsDropDown(view, xOff, yOff);
	}

	private class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_popwindow_item, null);
			}
			RelativeLayout rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cuspop);
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_cuspop);
			final TextView textView = (TextView) convertView.findViewById(R.id.tv_cuspop);
			ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
			View divider = convertView.findViewById(R.id.line);
			textView.setText(items.get(position));
			if (picIds == null) {
				icon.setVisibility(View.INVISIBLE);
			} else {
				rootLayout.setGravity(Gravity.CENTER_VERTICAL);
				icon.setVisibility(View.VISIBLE);
				icon.setBackgroundResource(picIds.get(position));
			}
			// The first row has no divider above it.
			divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, position);
					}
					dismiss();
				}
			});
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemDeleteListener != null) {
						itemDeleteListener.onItemDelete(textView.getText().toString(), position);
					}
				}
			});
			return convertView;
		}
	}
}
