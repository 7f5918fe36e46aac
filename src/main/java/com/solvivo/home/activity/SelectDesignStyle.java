/*
 * Shows the list of style entries the caller passes in the serializable "style" extra and returns
 * the one the user taps. onCreate reads that list and hands the same instance to StyleAdapter,
 * which shows each entry's zxstylename. onItemClick reads that list at the tapped position. It
 * puts "stylename" and "styleid" into a result intent with result code 1 and finishes.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.MyStyle;
import com.solvivo.home.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDesignStyle extends BaseActivity implements AdapterView.OnItemClickListener{
	
	
	private ArrayList<MyStyle> styleList;
	private ListView listView;
	private String stylename;
	private String styleId;
	/**
	 * The caller receives 1 here rather than RESULT_OK (-1), so it has to compare against 1.
	 */
	private int resultCode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.selectdesignpackage);
		setTitle("选择风格");
		setLeft1("取消");
		// The caller must supply this extra, because the log call on the next line dereferences
		// the list straight away.
		styleList = (ArrayList<MyStyle>)getIntent().getSerializableExtra("style");
		LogUtils.d("MainActivity", styleList.toString());
		listView = (ListView)findViewById(R.id.lv_designpackege);
		listView.setOnItemClickListener(this);
		// The adapter and onItemClick read one list instance, and there are no header rows, so a
		// clicked position indexes the same entry that was drawn.
		listView.setAdapter(new StyleAdapter(styleList));
	}
	
	class StyleAdapter extends BaseAdapter{
		private List<MyStyle> styles;
		/**
		 * Keeps a reference to the caller's list and does not copy it.
		 */
		public StyleAdapter (ArrayList<MyStyle> mList){
			this.styles = mList;
		}
		@Override
		public int getCount() {
			return styles.size();
		}

		@Override
		public Object getItem(int position) {
			return styles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when there is no view to recycle, and its holder is stored as
			// the tag so recycled rows skip findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(SelectDesignStyle.this).inflate(R.layout.clienthdesignstyle, null);
           
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_packege);
			convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(styles.get(position).zxstylename);
			return convertView;
		}
		class ViewHolder{
			TextView nameView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		stylename = styleList.get(position).zxstylename;
		styleId = styleList.get(position).styleid;
		LogUtils.d("MainActivity", "设计风格："+styleId);
		intent.putExtra("stylename", stylename);
		intent.putExtra("styleid", styleId);
		setResult(resultCode, intent);
		finish();
	}
	


}
