/*
 * Shows a dropdown list popup built from a list of texts and an optional parallel list of icon
 * resource ids, and reports taps back through two listener interfaces. The constructor turns the
 * lists into TopPopBean rows and takes the context itself as the row-click listener. showPopup
 * then inflates the layout, attaches a PopAdapter and shows the popup under an anchor view. The
 * adapter also reads the outer picIds and deleteListener fields. A row tap reports and dismisses
 * the popup, while a delete-icon tap reports the row's text and position and leaves it open.
 */
package com.solvivo.jc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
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
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.TopPopBean;

import java.util.ArrayList;
import java.util.List;

public class ListPopWindow extends PopupWindow {
	private Context inflateContext = null;
	private View contentView = null;
	private PopAdapter adapter = null;
	private ListView listView = null;
	private ItemClickListener itemClickListener ;
	private PopupWindow popupWindow = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private List<TopPopBean> topItems = null;
	private List<Integer> picIds = null;
	private Context resContext;

	/** 
	 * 在view下方显示弹出列表，条目超过5个时限制高度
	 */
	@SuppressLint("InlinedApi")
	public void showPopup(View view, int width, int height, int xOff, int yOff, int count) {
		// Each call inflates a fresh layout and adapter over the topItems built in the
		// constructor.
		contentView = LayoutInflater.from(inflateContext).inflate(R.layout.top_popwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lv_popiml);
		listView.setBackgroundResource(R.color.light_blue01);
		adapter = new PopAdapter(inflateContext, topItems,width);
		adapter.setItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		this.setContentView(contentView);
		this.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		this.setWidth(width);
		// Caps the popup at five rows of the given row height, e.g. height 48 and count 7 give 240
		// and the list scrolls; with five or fewer it wraps its content.
		if (count > 5) {
			this.setHeight(height*5);
		} else {
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		/* 设置弹出窗口特征 */
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		this.update();

		// 设置菜单显示的位置
		showAsDropDown(view, xOff, yOff);

	}

	public ListPopWindow() {
		super();
	}
	public ListPopWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ListPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Precondition: cxt must implement ItemClickListener or the cast below throws
	 * ClassCastException, and a non-null picId needs at least as many entries as items.
	 */
	public ListPopWindow(Context cxt, List<String> items, List<Integer> picId) {
		super(cxt);
		this.resContext=cxt;
		screenWidth = AgentApp.getInstance().screenWidth;
		screenHeight = AgentApp.getInstance().screenHeight;
		this.inflateContext = cxt;

		this.itemClickListener = (ItemClickListener) cxt;// 要实现ItemClickListener接口
		topItems = buildItems(items, picId);// 构建出一个List<TopPopBean>对象

	}


	/**
	 * Pairs items.get(i) with picId.get(i) into one bean per text, in order; a null picId leaves
	 * each bean's picid at its default. Storing picId in picIds also decides in getView whether
	 * icons are shown.
	 */
	private List<TopPopBean> buildItems(List<String> items, List<Integer> picId) {
		this.picIds = picId;
		List<TopPopBean> topModelList = new ArrayList<TopPopBean>();
		topModelList.clear();
		for (int i = 0; i < items.size(); i++) {
			TopPopBean topPopModel = new TopPopBean();
			topPopModel.itemText = items.get(i);
			if (picId != null) {
				topPopModel.picid = picId.get(i);
				topModelList.add(topPopModel);
			} else {
				topModelList.add(topPopModel);
			}
		}
		return topModelList;
	}

	public interface ItemClickListener {

		public void onItemClick(View view, int pos);
	}

	class PopAdapter extends BaseAdapter {
		private Context context;
		private List<TopPopBean> items;
		private List<String> dels;
		private int width;
		public PopAdapter(Context cxt, List<TopPopBean> outItems,int w) {
			super();
			this.context = cxt;
			this.items = outItems;
			width=w;
		}
		private ItemClickListener clickListener;

		public void setItemClickListener(ItemClickListener lis) {
			this.clickListener = lis;
		}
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are looked up and the background is set only when a row is first inflated;
			// everything that varies by position is reset below on every call, so a recycled row
			// keeps nothing from its earlier position.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_popwindow_item, null);
				holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.rl_cuspop);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_cuspop);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_cuspop);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
				holder.divider = convertView.findViewById(R.id.line);
				holder.rootLayout.setBackground(resContext.getResources().getDrawable(R.drawable.pop_item_login));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TopPopBean currentItem = items.get(position);

			// INVISIBLE rather than GONE keeps the icon's space in the row layout.
			if (picIds == null) {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.textView.setText(currentItem.itemText);
			} else {
				holder.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
				holder.icon.setVisibility(View.VISIBLE);
				// A picid of 0 shows no icon background.
				if (currentItem.picid != 0) {
					holder.icon.setBackgroundResource(currentItem.picid);
				} else {
					holder.icon.setBackgroundResource(0);
				}
				holder.textView.setText(currentItem.itemText);
			}
			// Reset to VISIBLE first because a recycled row may have been position 0; only the
			// first row hides its divider.
			holder.divider.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			}
			// A new listener is attached on each bind so the reported position matches the row now
			// shown; after reporting it dismisses this popup.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickListener.onItemClick(v, position);
					ListPopWindow.this.dismiss();

				}
			});
			final ViewHolder finalHolder = holder;
			// Sends the text currently shown in the row, not the bean, so setItemDeleteListener
			// must be called before any delete icon is tapped.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				private String text;

				@Override
				public void onClick(View v) {
					text = finalHolder.textView.getText().toString();
					deleteListener.onItemDelete(text, position);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public RelativeLayout rootLayout;
			public ImageView icon;
			public TextView textView;
			public ImageView deleteIcon;
			public View divider;
		}
	}
	private ItemDeleteListener deleteListener;
	public interface ItemDeleteListener {
		public void onItemDelete(String item, int pos);
	}
	public void setItemDeleteListener(ItemDeleteListener listdellistener) {
		this.deleteListener = listdellistener;
	}
}
