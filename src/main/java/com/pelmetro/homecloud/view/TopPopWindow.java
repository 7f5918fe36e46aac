/*
 * Shows a popup menu built from item strings and optional icon resource IDs. The item-taking
 * constructors turn the inputs into TopPopBean rows and take the host context as the
 * PopClickListener. Each show method inflates a fresh content layout and attaches a new adapter
 * over those rows. It sizes the window to a percentage of the screen width and then displays it.
 * Tapping a row reports its position to the listener and dismisses the window.
 */
package com.pelmetro.homecloud.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.TopPopBean;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

public class TopPopWindow extends PopupWindow {
	private View view = null;
	private PopAdapter adapter = null;
	private HomeRightPopAdapter home_adapter = null;
	private ListView lv = null;
	private PopupWindow pw = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Context context = null;
	private List<TopPopBean> list = null;
	private PopClickListener listener = null;
	private List<Integer> pics = null;
	private int bacgroundId =-1;
	private Context mContext;

	/**
	 * These constructors leave context, rows and listener unset, so the show methods need one of
	 * the item-taking constructors.
	 */
	public TopPopWindow(){
		
	}

	public TopPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopPopWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopPopWindow(Context context, List<String> items , List<Integer> picId) {
		super(context);
		mContext = context;
		screenWidth = SolviVoApplication.getSelf().screenWidth;
		screenHeight = SolviVoApplication.getSelf().screenHeight;
		this.context = context;
		// The context must implement PopClickListener, or this cast throws ClassCastException.
		listener = (PopClickListener) context;
		list = initList(items, picId);
	}
		
	/**
	 * Any bacgroundId other than -1 switches PopAdapter rows to the pop_item_login background; the
	 * value is not used as a resource. HomeRightPopAdapter ignores it.
	 */
	public TopPopWindow(Context context, List<String> items , List<Integer> picId,int bacgroundId) {
		super(context);
		mContext = context;
		screenWidth = SolviVoApplication.getSelf().screenWidth;
		screenHeight = SolviVoApplication.getSelf().screenHeight;
		this.context = context;
		listener = (PopClickListener) context;
		list = initList(items, picId);	
		this.bacgroundId = bacgroundId;
	}

	@SuppressLint("InlinedApi")
	public void showPop(View view, int percent,int x,int y) {
		this.view = LayoutInflater.from(context).inflate(
				R.layout.top_popwindow, null);
		lv = (ListView) this.view.findViewById(R.id.lv_popiml);
		lv.setSelector(R.drawable.pop_item_black_gray);
		adapter = new PopAdapter(context, list, percent);
		adapter.onListener(listener);
		lv.setAdapter(adapter);
		this.setContentView(this.view);

		this.setBackgroundDrawable(new ColorDrawable(0xff000000));
		this.setWidth(screenWidth * percent / 100);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.AnimSpinerInSearchProducts);

		// update only re-applies these settings to a window that is already showing.
		update();

		showAsDropDown(view, x, y);
	}
	
	/**
	 * Same setup as showPop, but the window is placed by gravity and x, y inside the window that
	 * holds the given view, not below it.
	 */
	public void showAt(View view, int percent, int gravity,int x,int y) {
		this.view = LayoutInflater.from(context).inflate(
				R.layout.top_popwindow, null);
		lv = (ListView) this.view.findViewById(R.id.lv_popiml);
		lv.setSelector(R.drawable.pop_item_black_gray);
		adapter = new PopAdapter(context, list, percent);
		adapter.onListener(listener);
		lv.setAdapter(adapter);
		this.setContentView(this.view);

		this.setBackgroundDrawable(new ColorDrawable(0xff000000));
		this.setWidth(screenWidth * percent / 100);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.AnimSpinerInSearchProducts);

		update();

		showAtLocation(view, gravity, x, y);
	}
	/**
	 * Home variant with its own layouts, no list selector, a white background, and touches outside
	 * the window allowed.
	 */
	public void showAtHomeRight(View view, int percent, int gravity,int x,int y) {
		this.view = LayoutInflater.from(context).inflate(
				R.layout.top_popwindow_home_right, null);
		lv = (ListView) this.view.findViewById(R.id.lv_popiml);
		home_adapter = new HomeRightPopAdapter(context, list, percent);
		home_adapter.onListener(listener);
		lv.setAdapter(home_adapter);
		this.setContentView(this.view);

		this.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		this.setWidth(screenWidth * percent / 100);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimSpinerInSearchProducts);

		update();

		showAtLocation(view, gravity, x, y);
	}

	/**
	 * 初始化弹出窗口的数据
	 * 
	 * @param items
	 *            数据
	 */
	private List<TopPopBean> initList(List<String> items ,List<Integer> picId) {
		// A non-null picId list puts every row of both adapters in icon mode, not just some rows.
		this.pics = picId;
		List<TopPopBean> list = new ArrayList<TopPopBean>();
		
		TopPopBean tpb;
		// A given picId list needs at least as many entries as items, or get(i) throws.
		for (int i = 0; i < items.size(); i++){
			tpb = new TopPopBean();
			tpb.itemText = items.get(i);
			if(picId != null){
				// A 0 picid means no icon; the adapters clear the row's icon background for it.
				tpb.picid = picId.get(i);
				list.add(tpb);
			}else {
				list.add(tpb);
			}
		}
		return list;
	}

	public interface PopClickListener {
		public void popItemClick(View v, int position);
	}

	class PopAdapter extends BaseAdapter {

		private List<String> items;

		public PopAdapter(Context context, List<TopPopBean> list, int width) {
			this.context = context;
			this.list = list;
			this.width = width;
		}

		private int width = 0;
		private Context context;
		private List<TopPopBean> list;

		private PopClickListener popListener;

		public void onListener(PopClickListener popListener) {
			this.popListener = popListener;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// The row background is chosen only when a row view is first inflated. Recycled views
			// get their holder back from the tag and keep that background.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.top_popwindow_item, null);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.ll_cuspop);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_cuspop);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_cuspop);
				if(TopPopWindow.this.bacgroundId == -1){
					holder.ll.setBackgroundResource(R.drawable.pop_item_black_gray);
				}else{
					UtilsLog.i("str", "fahasligfhoisgjfoisgjsoijgfosigoisghoi");
					holder.ll.setBackgroundResource(R.drawable.pop_item_login);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TopPopBean tpb = list.get(position);
			// With no icon list the text is centred and the icon hidden; otherwise each row shows
			// its picid.
			if(TopPopWindow.this.pics == null){
				 holder.ll.setGravity(Gravity.CENTER);
				 holder.iv.setVisibility(View.GONE);
				 holder.tv.setText(tpb.itemText);
			}else {
				holder.ll.setGravity(Gravity.CENTER_VERTICAL);
				holder.iv.setVisibility(View.VISIBLE);
				 holder.iv.setBackgroundResource(tpb.picid);
				 holder.tv.setText(tpb.itemText);
			}
			 

			// The listener is set again on every bind, so a recycled row reports its current
			// position. popListener comes from onListener, which each show method calls before
			// setAdapter.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popListener.popItemClick(v, position);
					TopPopWindow.this.dismiss();
				}
			});
			return convertView;
		}

		class ViewHolder {
			public LinearLayout ll;
			public TextView tv;
			public ImageView iv;
		}
	}
	
	class HomeRightPopAdapter extends BaseAdapter {
		
		private List<String> items;

		public HomeRightPopAdapter(Context context, List<TopPopBean> list, int width) {
			this.context = context;
			this.list = list;
			this.size = width;
		}

		private int size = 0;
		private Context context;
		private List<TopPopBean> list;

		private PopClickListener popListener;

		public void onListener(PopClickListener popListener) {
			this.popListener = popListener;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Same holder reuse as PopAdapter, but with the home row layout and no background
			// choice.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.top_popwindow_item_home_right, null);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.ll_cuspop);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_cuspop);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_cuspop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			TopPopBean tpb = list.get(position);
			if(TopPopWindow.this.pics == null){
				holder.ll.setGravity(Gravity.CENTER);
				holder.iv.setVisibility(View.GONE);
				holder.tv.setText(tpb.itemText);
			}else {
				holder.ll.setGravity(Gravity.CENTER_VERTICAL);
				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setBackgroundResource(tpb.picid);
				holder.tv.setText(tpb.itemText);
			}
			
			
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popListener.popItemClick(v, position);
					TopPopWindow.this.dismiss();
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			public LinearLayout ll;
			public TextView tv;
			public ImageView iv;
		}
	}

}
