/*
 * Builds a PopupWindow holding a list of rows, each a text with an optional icon, and reports row
 * clicks to the Context that created it. The constructors taking a text list pair texts with icon
 * ids by index into TopPopBean items and cast the Context to OnPopItemClickListener, so that
 * Context must implement it. Each call to showBelow or showAtLocation2 inflates a new content view
 * and PopAdapter, sizes the window to a percentage of screen width and shows it. The adapter's
 * rows call the listener and then dismiss the window. The later interfaces and wrapper show
 * methods are alternative names that forward to these.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.TopPopBean;
import com.solvivo.jc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TopPopWindow extends PopupWindow{

	private View popView = null;
	private PopAdapter adapter = null;
	private ListView listView = null;
	private PopupWindow popWindow = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Context context = null;
	private List<TopPopBean> items = null;
	private OnPopItemClickListener listener = null;
	private List<Integer> picIds = null;
	private Context  popContext;
	//自定义TopPopWindow背景的flag，默认为-1
	private int backgroundId = -1;
	
	/**
	 * The no-argument and AttributeSet constructors leave context, items and listener null, and
	 * the show methods read all three; use a constructor taking the item lists.
	 */
	public TopPopWindow(){};
	
	public TopPopWindow(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public TopPopWindow(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public TopPopWindow(Context context, List<String> items, List<Integer> picId){
		super(context);
		popContext = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		this.context = context;
		listener = (OnPopItemClickListener)context;
		// The cast throws ClassCastException when the Context does not implement
		// OnPopItemClickListener.
		this.items = buildItems(items, picId);
	}
	

	public TopPopWindow(Context context, List<String> items, List<Integer> picId,int bacgroundId){
		super(context);
		popContext = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		this.context = context;
		listener = (OnPopItemClickListener)context;
		this.items = buildItems(items, picId);
		// Only whether this differs from -1 matters: any other value switches rows to the
		// pop_item_login background.
		this.backgroundId = bacgroundId;
	}
	
	/**
	 * 点击按钮显示在下方的方法
	 * @param below
	 * @param widthOfScreen
	 * @param xoff  相对目标位置x轴偏移量
	 * @param yoff  相当目标位置y轴偏移量
	 */
	@SuppressLint("InlinedApi")
	public void showBelow(View below, int widthOfScreen, int xoff, int yoff){
		//初始化控件
		popView = LayoutInflater.from(context).inflate(R.layout.top_popwindow, null);
		listView = (ListView) popView.findViewById(R.id.lv_popiml);
		listView.setSelector(R.drawable.pop_item_black_gray);
		adapter = new PopAdapter(context, items, widthOfScreen);
		adapter.setItemListener(listener);
		listView.setAdapter(adapter);
		
		setContentView(popView);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		// Width is a percentage of screen width with integer division, e.g. 1080 px at 40 gives
		// 432 px; the height wraps the list.
		setWidth(screenWidth * widthOfScreen / 100);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		
		update();
		// xoff and yoff shift the window from the anchor's bottom-left corner, as
		// PopupWindow.showAsDropDown defines.
		showAsDropDown(below, xoff, yoff);
	}
	
	/**
	 * Same setup as showBelow, but the window is placed by gravity and x/y offsets in the root
	 * view's window instead of under an anchor.
	 */
	public void showAtLocation2(View root,int widthOfScreen,int gravity ,int x,int y){
		//初始化控件
		popView = LayoutInflater.from(context).inflate(R.layout.top_popwindow, null);
		listView = (ListView) popView.findViewById(R.id.lv_popiml);
		listView.setSelector(R.drawable.pop_item_black_gray);
		adapter = new PopAdapter(context, items, widthOfScreen);
		adapter.setItemListener(listener);
		listView.setAdapter(adapter);
		
		setContentView(popView);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setWidth(screenWidth * widthOfScreen / 100);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		
		update();
		showAtLocation(root, gravity, x, y);
	}
	
	private List<TopPopBean> buildItems(List<String> items, List<Integer> picId){
		// picIds is kept on the window, and the adapter checks it to decide whether rows show
		// icons.
		picIds = picId;
		List<TopPopBean> list = new ArrayList<TopPopBean>();
		for(int i = 0; i < items.size(); i ++){
			TopPopBean bean = new TopPopBean();
			bean.itemText = items.get(i);
			// picId is read at the same index, so when given it needs at least as many entries as
			// items, or get throws IndexOutOfBoundsException.
			if(picId != null){
				bean.picid = picId.get(i);
				list.add(bean);
			}else{
				list.add(bean);
			}
		}
		return list;
	}
	
	public interface OnPopItemClickListener{
		public void onItemClick(View item,int position);
	}

	/** H's name for the row listener. */
	public interface PopItemListener extends OnPopItemClickListener{
	}

	/** H's other row listener: its clicks arrive as onPopItemClick. */
	public interface OnPopItemListener extends OnPopItemClickListener{
		public void onPopItemClick(View view,int position);
		/**
		 * Default bridge, so implementers of this interface handle onPopItemClick only and still
		 * satisfy the onItemClick call the adapter makes.
		 */
		default void onItemClick(View item,int position){
			onPopItemClick(item, position);
		}
	}

	/** H's name for showBelow. */
	public void showPopup(View below, int widthOfScreen, int xoff, int yoff){
		showBelow(below, widthOfScreen, xoff, yoff);
	}

	/** H's name for showAtLocation2. */
	public void showAt(View root, int widthOfScreen, int gravity, int x, int y){
		showAtLocation2(root, widthOfScreen, gravity, x, y);
	}
	
	/**
	 * Inner (non-static) class, so it reads the window's backgroundId, popContext and picIds and
	 * can call dismiss directly.
	 */
	class PopAdapter extends BaseAdapter{
		private Context context = null;
		private List<TopPopBean> items = null;
		private int width = 0;
		private OnPopItemClickListener itemListener;
		private List<String> labels;
		
		
		public PopAdapter(Context context, List<TopPopBean> list, int width){
			this.context = context;
			items = list;
			this.width = width;
		}
		
		public void setItemListener(OnPopItemClickListener itemListener){
			this.itemListener = itemListener;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views and the background are set up only when a row is first inflated; recycled rows
			// keep theirs through the ViewHolder tag. This holds because backgroundId never
			// changes after construction.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.top_popwindow_item, null);
				holder.container = (LinearLayout)convertView.findViewById(R.id.ll_cuspop);
				holder.icon = (ImageView)convertView.findViewById(R.id.iv_cuspop);
				holder.label = (TextView)convertView.findViewById(R.id.tv_cuspop);
				//设置Background
					if(backgroundId==-1){
						holder.container.setBackgroundResource(R.drawable.pop_item_black_gray);
					}else{
						LogUtils.log("str", "fahasligfhoisgjfoisgjsoijgfosigoisghoi");
						holder.container.setBackground(popContext.getResources().getDrawable(R.drawable.pop_item_login));
					}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			TopPopBean bean = items.get(position);
            
		 // Without icon ids, rows centre the text and hide the icon; with them, the icon shows and
		 // the row centres vertically.
		 if(picIds==null){
			holder.container.setGravity(Gravity.CENTER);
			holder.icon.setVisibility(View.GONE);
			holder.label.setText(bean.itemText);
		}else{
         	holder.container.setGravity(Gravity.CENTER_VERTICAL);
			holder.icon.setVisibility(View.VISIBLE);
			// A picid of 0 clears the icon's background.
			holder.icon.setBackgroundResource(bean.picid);
			holder.label.setText(bean.itemText);
		}	
			// A new click listener is set on every bind, so a recycled row reports its current
			// position.
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// itemListener is the Context cast in the constructor; it runs before dismiss,
					// so the window is still showing while the listener executes.
					itemListener.onItemClick(v,position);
					dismiss();
				}
			});
			
		  return convertView;
		}
		
		class ViewHolder{
			public LinearLayout container;
			public ImageView icon;
			public TextView label;
		}
	}
	
}
