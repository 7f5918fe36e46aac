/*
 * Shows a black popup list of text rows, each with an optional icon on the left, either dropped
 * down under an anchor view or placed at a gravity position. Each constructor turns the parallel
 * text and icon lists into TopPopBean rows once. Each showPop or showAt call builds the content
 * view and a PopAdapter over those rows, and sizes the width as a percentage of the screen.
 * Tapping a row calls popItemClick on the context, which is cast to PopClickListener, with the row
 * position and then dismisses the popup. bacgroundId picks the row background when a row view is
 * first made.
 */
package com.pelmetro.homecloud.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
	
	private ListView lv = null;
	
	private PopupWindow pw = null;
	
	private int screenWidth = 0;
	
	private int screenHeight = 0;
	
	private Context context = null;
	
	/**
	 * Row beans built by initList in the constructor; the adapter reads this same list and does
	 * not copy it.
	 */
	private List<TopPopBean> list = null;
	//自定义接口
	private PopClickListener listener = null;
	
	/**
	 * The icon list as passed in. When it is null, getView shows text-only centered rows and hides
	 * the icon.
	 */
	private List<Integer> pics = null;
	
	private Context mContext;
	public TopPopWindow(){
		
	}
	
	public TopPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TopPopWindow(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 
	* @Description: 构造函数 用于初始化数据
	* @param context 当前上下文中
	* @param items 每一条item的文字描述
	* @param picId 左侧的图片 如果没有 可以置为NULL
	 */
	public TopPopWindow(Context context,List<String> items,List<Integer> picId){
		super(context);
		mContext = context;
		// Screen size is read once from the application object; only screenWidth feeds the popup
		// width.
		screenWidth = SolviVoApplication.getSelf().screenWidth;
		screenHeight = SolviVoApplication.getSelf().screenHeight;
		this.context = context;
		// The context must implement PopClickListener, or this cast throws ClassCastException
		// while the popup is being built.
		listener = (PopClickListener) context;  
		list = initList(items, picId);
	}
	
	
	/**
	 * 
	* @Description: 构造函数 用于初始化数据
	* @param context 当前上下文中
	* @param items 每一条item的文字描述
	* @param picId 左侧的图片 如果没有 可以置为NULL
	* @param bacgroundId 为-1时使用默认的item背景
	 */
	public TopPopWindow(Context context,List<String> items,List<Integer> picId,int bacgroundId){
		super(context);
		mContext = context;
		screenWidth = SolviVoApplication.getSelf().screenWidth;
		screenHeight = SolviVoApplication.getSelf().screenHeight;
		this.context = context;
		listener = (PopClickListener) context;  
		list = initList(items, picId);
		// -1 keeps the pop_item_black_gray row background; any other value makes getView use
		// pop_item_login.
		this.bacgroundId = bacgroundId;
	}
	/**
	 * 
	* @Description: 自定义接口 点击某一项时的回调事件
	 */
	public interface PopClickListener{
		/**
		 * 
		* @Description: 点击回调事件
		* @param v 点击的View
		* @param position position
		 */
		public void popItemClick(View v,int position);
	}
	
	/**
	 * 
	* @Description: 展示视图
	* @param parent 锚点
	* @param popWidth 弹出Pop的宽度 占屏幕宽度的百分比
	* @param xoff 横向偏移
	* @param yoff 纵向偏移
	 */
	@SuppressLint("InlinedApi")
	public void showPop(final View parent, int popWidth,int xoff,int yoff){
		// The layout and adapter are inflated again on every call, so calling it twice replaces
		// the content view and adapter.
		view = LayoutInflater.from(context).inflate(R.layout.top_popwindow, null);
		lv = (ListView) view.findViewById(R.id.lv_popiml);
		lv.setSelector(R.drawable.pop_item_black_gray);
		adapter = new PopAdapter(context, list,popWidth);
		adapter.onListener(listener);
		lv.setAdapter(adapter);
		
		setContentView(view);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		// The width is a percentage of the screen width, multiplied before dividing so integer
		// math keeps precision, e.g. screenWidth 1080 and popWidth 40 give 1080*40/100 = 432
		// pixels.
		setWidth(screenWidth * popWidth / 100);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		// Applies the attribute changes above before the window is shown.
		update();
		showAsDropDown(parent,xoff, yoff);
		
	}

	/**
	 * Sets up the popup exactly as showPop does, but places it with showAtLocation using gravity
	 * and an x/y offset in the parent's window instead of under the anchor.
	 */
	public void showAt(final View parent, int popWidth,int gravity,int x,int y){
		view = LayoutInflater.from(context).inflate(R.layout.top_popwindow, null);
		lv = (ListView) view.findViewById(R.id.lv_popiml);
		lv.setSelector(R.drawable.pop_item_black_gray);
		adapter = new PopAdapter(context, list,popWidth);
		adapter.onListener(listener);
		lv.setAdapter(adapter);

		setContentView(view);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setWidth(screenWidth * popWidth / 100);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		update();
		showAtLocation(parent,gravity,x,y);

	}

	
	/**
	 * Builds one bean per text item. A non-null picId must hold at least as many entries as items,
	 * or get(i) throws IndexOutOfBoundsException; picId is also kept in pics for getView.
	 */
	private List<TopPopBean> initList(List<String> items,List<Integer> picId) {
		pics = picId;
		List<TopPopBean> list = new ArrayList<TopPopBean>();
		for(int i=0;i<items.size();i++){
			TopPopBean povo = new TopPopBean();
			povo.itemText = items.get(i);
			if(picId != null){
				povo.picid = picId.get(i);
				list.add(povo);
			}else{
				list.add(povo);
			}
		}
		return list;
	}
	
	
	
	/**
	 *
	* @Description: ListView Adapter
	 */
	class PopAdapter extends BaseAdapter {
		private Context context;
		private PopClickListener popListener;
		private List<String> items;
		
		private List<TopPopBean> list = null;
		
		private int size ;
		
		

		public PopAdapter(Context context, List<TopPopBean> list,int size) {
			this.context = context;
			this.list = list;
			this.size = size;
		}

		public void onListener(PopClickListener listener){
			this.popListener = listener;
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

		/**
		 * Uses the view-holder pattern, so the background is chosen only when a row view is first
		 * inflated and is reused after that; text, icon and gravity are set again on every bind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.top_popwindow_item, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_cuspop);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_cuspop);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_cuspop);
				if (bacgroundId == -1 ){
					holder.ll.setBackgroundResource(R.drawable.pop_item_black_gray);
				}else{
					UtilsLog.i("str","fahasligfhoisgjfoisgjsoijgfosigoisghoi");
					holder.ll.setBackground(mContext.getResources().getDrawable(R.drawable.pop_item_login));
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			TopPopBean povo = list.get(position);
			if(pics == null){
				holder.ll.setGravity(Gravity.CENTER);
				holder.iv.setVisibility(View.GONE);
				holder.tv.setText(povo.itemText);
			}else{
				holder.ll.setGravity(Gravity.CENTER_VERTICAL);
				holder.iv.setVisibility(View.VISIBLE);
				// A picid of 0 clears the icon a recycled row had.
				holder.iv.setBackgroundResource(povo.picid);
				holder.tv.setText(povo.itemText);
			}
			// A new listener is attached on each bind so that a recycled row reports its current
			// position; the callback runs before dismiss().
			holder.ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回调点击事件
					popListener.popItemClick(v,position);
					// 关闭popupwindow
					dismiss();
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
	/**
	 * Stays -1 unless the four-argument constructor set it.
	 */
	private int bacgroundId = -1;
}
