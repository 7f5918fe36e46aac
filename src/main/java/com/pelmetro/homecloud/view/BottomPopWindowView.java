/*
 * A bottom popup built from the login_bottom_pop layout that shows one row per given string and
 * sends row taps to the caller's listener. The cancel button dismisses it, and so does a release
 * above the list panel. It is sized to full width and wrap-content height, takes focus, and uses a
 * translucent background and a bottom animation. Devices of one brand get extra bottom padding.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.calderel.telvivel.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.List;

public class BottomPopWindowView extends PopupWindow {

	private ListView listview;
	private Button button;
	private LinearLayout popLL;
	private List<String> list = new ArrayList<String>();
	private int pxHeight = 0;
	
	public BottomPopWindowView(Context context,
			AdapterView.OnItemClickListener itemsOnClick, String ... s) {
		super(context);
		View v = LayoutInflater.from(context).inflate(
				R.layout.login_bottom_pop, null);
		listview = (ListView) v.findViewById(R.id.bottom_pop_lv);
		button = (Button) v.findViewById(R.id.btn_cancel);

		
		// The padding reads pxHeight, which isMeiZu sets as a side effect, so the call order
		// matters.
		if(isMeiZu()){
			// 魅族机型底部留出额外空间
			v.setPadding(0, 0, 0, pxHeight);
		}	
		
		for (int i = 0; i < s.length; i++) {
			list.add(s[i]);
		}

		listview.setAdapter(new mAdapter(context, list));
		listview.setOnItemClickListener(itemsOnClick);

		// 取消按钮
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置弹出窗体的视图
		this.setContentView(v);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.telvivel_AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Dismisses only on ACTION_UP when y is above pop_layout's top; for example, a top
				// of 500 px and a release at y 120 close the popup. Events are always consumed.
				int height = v.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	 /**
	  * An exact, case-sensitive brand match turns 48 into pixels by multiplying by the density and
	  * adding 0.5 before truncating: density 2.0 gives 96.
	  */
	 public boolean isMeiZu() {  
	        boolean ischange = false;  
	        if (Build.BRAND.equals("Meizu")) {  
	            ischange = true;  
	            float density = ChatManager.density;
				pxHeight = (int) (48 * density + 0.5f);
	        }  
	        return ischange;  
	    }
	 
	 
	/**
	 * Rows are recycled through the ViewHolder in the view tag. Each row shows the outer list
	 * entry at its position; the adapter was built on that same list.
	 */
	class mAdapter extends BaseListAdapter<String> {

		public mAdapter(Context c, List<String> list) {
			super(c, list);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.telvivel_bottom_item, null);
				vh = new ViewHolder();
				vh.bt = (TextView) convertView.findViewById(R.id.bottom_pop_bt);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.bt.setText(BottomPopWindowView.this.list.get(position));
			return convertView;
		}

	}

	class ViewHolder {
		TextView bt;
	}

}
