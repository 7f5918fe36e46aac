/*
 * Shows a full-screen popup list of strings and reports which entry was tapped. Callers fill the
 * list with addItems or addItem, then register callbacks with popItemClick and popDismiss. The
 * inner adapter reads that same itemList each time the ListView asks for rows. A row tap passes
 * the row's text and position to the click callback and then closes the popup, while a tap on the
 * v5 view notifies the dismiss callback and then closes it.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;

import java.util.ArrayList;

public class PickDialog extends PopupWindow
{
	private ListView listView;
	private Context context;
	private View v5;
	private ArrayList<String> itemList;
	private String selected;
	private int selectedId;
	private PicClickListener listener;
	private PicDismiss ddlistener;

	/**
	 * The inflated layout must contain both lv_popiml and v5. The adapter is attached before any
	 * items exist, so the row count is whatever itemList holds when the list lays itself out.
	 */
	public PickDialog(Context context)
	{
		this.context = context;
		itemList = new ArrayList<String>();

		View contentView = LayoutInflater.from(context).inflate(R.layout.listview, null);

		listView = (ListView) contentView.findViewById(R.id.lv_popiml);
		v5 = contentView.findViewById(R.id.v5);
		listView.setAdapter(new PopAdapter());

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		update();

		// Tapping the area outside the list closes the popup
		v5.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// This reaches the callback set through popDismiss, which is told before the
					// popup closes.
					ddlistener.setDismissListener();
					dismiss();
				}
			});
	}

	public interface PicClickListener
	{
		void setListener(String selected, int position);
	}
	public interface PicDismiss
	{
		void setDismissListener();
	}
	/**
	 * This replaces the items rather than appending: calling it with {"a","b"} and then {"c"}
	 * leaves only "c".
	 */
	public void addItems(String[] items)
	{
		itemList.clear();
		for (String s : items)
		{
			itemList.add(s);
		}
	}

	public void addItem(String item)
	{
		itemList.add(item);
	}

	public void popItemClick(PicClickListener piclistener)
	{
		listener = piclistener;
	}
	public void popDismiss(PicDismiss dlistener)
	{
		ddlistener = dlistener;
	}
	public void addItems(ArrayList<String> list)
	{
		itemList.clear();
		itemList.addAll(list);
	}

	private final class PopAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{

			return itemList.size();
		}
		@Override
		public Object getItem(int position)
		{
			return itemList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// A recycled row reuses its ViewHolder, so the TextView lookup happens only once for
			// each inflated row.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.pickdialog_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem.setText(itemList.get(position));
			// The listener is replaced on every bind so that the captured position belongs to the
			// row's current item and not to whatever the recycled view showed before.
			holder.groupItem.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						
						selected = holder.groupItem.getText().toString();
						selectedId = position;
						listener.setListener(selected, selectedId);
						dismiss();
					}
				});

			return convertView;
		}
		private final class ViewHolder
		{
			TextView groupItem;
		}
	}
}
