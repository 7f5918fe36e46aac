/*
 * Lets the user choose filter values and a search text, then returns them to the screen that
 * started it. onCreate binds four grids to adapters over empty name and id lists, then starts a
 * chain of four AsyncTasks that each read one category from ToolsDatabaseManager, fill one pair of
 * lists, refresh that grid and start the next task. Taps on grid buttons add or remove ids in the
 * matching selection list, list1 to list4. The confirm button joins each selection list into a
 * comma-separated string and finishes with result code 250.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件
 *
 */
public class ScreeningActivity extends BaseActivity {
	private LinearLayout screen_ll,screen_yx;
	private EditText screen_search;
	private Button  screen_clean,screen_sure;
	/**
	 * Each adapter is told by its last constructor argument which of list1 to list4 its taps
	 * update: 1 for house state, 2 for use, 3 for style, 4 for follow-up.
	 */
	private ScreenAdapter adapter1,adapter2,adapter3,adapter4;
	private MyGridView screen_grid_houseState,screen_grid_houseUsed,screen_grid_houseStyle;
	private MyGridView screen_grid_genjin;
	/**
	 * Each name list and the id list of the same category are filled together, so index i in both
	 * refers to the same database item.
	 */
	private List<String> houseStateName_list,houseUsedName_list,houseStyleName_list,genjinName_list;
	private List<String> houseStateId_list,houseUsedId_list,houseStyleId_list,genjinId_list;
	/**
	 * These hold ids, not display names, in the order the user tapped them.
	 */
	private List<String> list1,list2,list3,list4;//用于存储选中的item
	/**
	 * Shown by the first loading task and dismissed only by the fourth.
	 */
	private Dialog mdialog;
	/**
	 * 判断是哪个页面跳转过来的，为2时隐藏screen_yx
	 */
	private String type = "1";

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.screening);
		setTitle("筛选");
		setLeft1("返回");
		initData();
		initListener();

		// onPreExecute runs inside execute(), so mdialog must already exist from initData.
		// onPostExecute is posted to the main thread and cannot run until onCreate returns, so the
		// adapters below are set before it touches them.
		new ScreenAsynctask01().execute();

		// The adapters keep references to these still-empty lists, so rows added later by the
		// tasks appear once notifyDataSetChanged is called.
		adapter1 = new ScreenAdapter(mContext, houseStateName_list, houseStateId_list, 1);
		screen_grid_houseState.setAdapter(adapter1);
		adapter2 = new ScreenAdapter(mContext, houseUsedName_list, houseUsedId_list, 2);
		screen_grid_houseUsed.setAdapter(adapter2);
		adapter3 = new ScreenAdapter(mContext, houseStyleName_list, houseStyleId_list, 3);
		screen_grid_houseStyle.setAdapter(adapter3);
		adapter4 = new ScreenAdapter(mContext, genjinName_list, genjinId_list, 4);
		screen_grid_genjin.setAdapter(adapter4);
	}

	private void initListener() {
		screen_sure.setOnClickListener(this);
		screen_clean.setOnClickListener(this);
	}

	private void initData() {
		mdialog = Utils.showProcessDialog(mContext, "正在加载，清稍后...");
		screen_ll = (LinearLayout) findViewById(R.id.screen_ll);
		screen_yx = (LinearLayout) findViewById(R.id.screen_yx);
		screen_search = (EditText) findViewById(R.id.screen_search);
		screen_clean = (Button) findViewById(R.id.screen_clean);
		screen_sure = (Button) findViewById(R.id.screen_sure);

		screen_grid_houseState = (MyGridView) findViewById(R.id.screen_grid_houseState);
		screen_grid_houseUsed = (MyGridView) findViewById(R.id.screen_grid_houseUsed);
		screen_grid_houseStyle = (MyGridView) findViewById(R.id.screen_grid_houseStyle);
		screen_grid_genjin = (MyGridView) findViewById(R.id.screen_grid_genjin);
		houseStateName_list = new ArrayList<String>();
		houseUsedName_list = new ArrayList<String>();
		houseStyleName_list = new ArrayList<String>();
		genjinName_list = new ArrayList<String>();
		houseStateId_list = new ArrayList<String>();
		houseUsedId_list = new ArrayList<String>();
		houseStyleId_list = new ArrayList<String>();
		genjinId_list = new ArrayList<String>();
		list1 = new ArrayList<String>();
		list2 = new ArrayList<String>();
		list3 = new ArrayList<String>();
		list4 = new ArrayList<String>();
		// When the starting intent has no "type" extra, getStringExtra returns null and replaces
		// the default "1"; only the value "2" hides screen_yx.
		type = getIntent().getStringExtra("type");
		if(!StringUtils.isNullOrEmpty(type) && type.equals("2")){
			screen_yx.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//清空按钮
		case R.id.screen_clean:
			// Only the search text is cleared; selected grid items stay selected.
			screen_search.setText("");
			break;
		//确定按钮
		case R.id.screen_sure:	
			String edit_msg = screen_search.getText().toString();
			StringBuffer houseState = new StringBuffer();
			// Joins the ids with commas and no trailing comma, for example ["3","7"] becomes
			// "3,7"; an empty selection gives an empty string. The same pattern repeats for the
			// other three lists.
			for(int i = 0 ; i < list1.size();i++){
				if(i == list1.size()-1){
					houseState.append(list1.get(i));
				}else{
					houseState.append(list1.get(i)).append(",");
				}
			}
			StringBuffer houseUsed = new StringBuffer();
			for(int i = 0 ; i < list2.size();i++){
				if(i == list2.size()-1){
					houseUsed.append(list2.get(i));
				}else{
					houseUsed.append(list2.get(i)).append(",");
				}
			}
			StringBuffer houseStyle = new StringBuffer();
			for(int i = 0 ; i < list3.size();i++){
				if(i == list3.size()-1){
					houseStyle.append(list3.get(i));
				}else{
					houseStyle.append(list3.get(i)).append(",");
				}
			}
			StringBuffer genjin = new StringBuffer();
			for(int i = 0 ; i < list4.size();i++){
				if(i == list4.size()-1){
					genjin.append(list4.get(i));
				}else{
					genjin.append(list4.get(i)).append(",");
				}
			}
			
			Intent intent = new Intent();
			intent.putExtra("edit_msg", edit_msg);//搜索框内容
			intent.putExtra("houseState", houseState.toString());//房源状态
			intent.putExtra("houseUsed", houseUsed.toString());//房源用途
			intent.putExtra("houseStyle", houseStyle.toString());//户型
			intent.putExtra("genjin", genjin.toString());//跟进状态
			// The caller has to check for result code 250 and read these five extra keys.
			setResult(250,intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 *筛选条件网格的适配器，点击按钮切换选中状态
	 */
	class ScreenAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<String> mlist;
		private List<String> mlist_id;
		private int x;

		public ScreenAdapter(Context context,List<String> mlist,List<String> mlist_id,int x) {
			this.context = context;
			this.mlist = mlist;
			this.mlist_id = mlist_id;
			this.x = x;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// A recycled convertView skips inflation and reuses the button cached in its
				// ViewHolder tag.
				convertView = inflater.inflate(R.layout.screen_item, null);
				holder.screen_btn = (Button) convertView.findViewById(R.id.screen_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.screen_btn.setText(mlist.get(position));
			// The row's look is rebuilt from the selection list on every bind, because a recycled
			// view may still show another item's state. Any x outside 1 to 4 gives null and every
			// item shows as unselected.
			final List<String> selList = x == 1 ? list1 : x == 2 ? list2 : x == 3 ? list3 : x == 4 ? list4 : null;
			// Selection is matched by id, so two items with the same id in one category would show
			// the same state.
			final boolean selected = selList != null && selList.contains(mlist_id.get(position));
			holder.screen_btn.setTextColor(Color.parseColor(selected ? "#ffffff" : "#0000ff"));
			holder.screen_btn.setBackgroundResource(selected ? R.drawable.register_btn : R.drawable.home_statistic_bg);
			// A fresh listener replaces the old one on each bind, so a recycled button always acts
			// on the current position.
			holder.screen_btn.setOnClickListener(new View.OnClickListener() {
				// Each click listener starts from the item's current selection state. A tap on an
				// unselected item selects it, a tap on a selected item deselects it, and so on.
				boolean isTouth = selected;
				@Override
				public void onClick(View v) {
					// Deselecting removes the first matching id from the list; selecting appends
					// it, so repeated taps keep at most one copy as long as the list started
					// consistent.
					if(isTouth){
						holder.screen_btn.setTextColor(Color.parseColor("#0000ff"));
						holder.screen_btn.setBackgroundResource(R.drawable.home_statistic_bg);
						isTouth = false;
						if(x == 1){
							list1.remove(mlist_id.get(position));
						}else if(x == 2){
							list2.remove(mlist_id.get(position));
						}else if(x == 3){
							list3.remove(mlist_id.get(position));
						}else if(x == 4){
							list4.remove(mlist_id.get(position));
						}
					}else{
						holder.screen_btn.setTextColor(Color.parseColor("#ffffff"));
						holder.screen_btn.setBackgroundResource(R.drawable.register_btn);
						isTouth = true;
						if(x == 1){
							list1.add(mlist_id.get(position));
						}else if(x == 2){
							list2.add(mlist_id.get(position));
						}else if(x == 3){
							list3.add(mlist_id.get(position));
						}else if(x == 4){
							list4.add(mlist_id.get(position));
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's button so getView avoids a findViewById on recycled rows.
		 */
		class ViewHolder{
			Button screen_btn;
		}
	}
	
	/**
	 * First link of the loading chain; it alone shows the dialog.
	 */
	class ScreenAsynctask01 extends AsyncTask<Void, Void, List<ItemInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdialog.show();
		}
		
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			// Each task passes a different name to ToolsDatabaseManager: housestatus, houseuse,
			// roomtype and intention, in that order.
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(ScreeningActivity.this, "housestatus");
			return dbManager.GetList();
		}
		
		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
				// Name and id are appended at the same index, keeping the two lists aligned for
				// the adapter's position lookups.
				for(int i = 0 ; i < result.size() ; i++){
					houseStateName_list.add(result.get(i).name);
					houseStateId_list.add(result.get(i).id);
				}
				adapter1.notifyDataSetChanged();
				// The next category starts only after this one is shown, so the four loads run one
				// after another, never in parallel.
				new ScreenAsynctask02().execute();
		}
	}
	class ScreenAsynctask02 extends AsyncTask<Void, Void, List<ItemInfo>>{
		
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(ScreeningActivity.this, "houseuse");
			return dbManager.GetList();
		}
		
		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
				for(int i = 0 ; i < result.size() ; i++){
					houseUsedName_list.add(result.get(i).name);
					houseUsedId_list.add(result.get(i).id);
				}
				// Refreshes the use grid, then starts the style load.
				adapter2.notifyDataSetChanged();
				new ScreenAsynctask03().execute();
		}
	}
	class ScreenAsynctask03 extends AsyncTask<Void, Void, List<ItemInfo>>{
		
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(ScreeningActivity.this, "roomtype");
			return dbManager.GetList();
		}
		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
				for(int i = 0 ; i < result.size() ; i++){
					houseStyleName_list.add(result.get(i).name);
					houseStyleId_list.add(result.get(i).id);
				}
				// Refreshes the style grid, then starts the last load.
				adapter3.notifyDataSetChanged();
				new ScreenAsynctask04().execute();
		}
	}
	class ScreenAsynctask04 extends AsyncTask<Void, Void, List<ItemInfo>>{
		
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(ScreeningActivity.this, "intention");
			return dbManager.GetList();
		}
		
		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
				for(int i = 0 ; i < result.size() ; i++){
					genjinName_list.add(result.get(i).name);
					genjinId_list.add(result.get(i).id);
				}
				adapter4.notifyDataSetChanged();
				// Closes the dialog opened by ScreenAsynctask01 and shows screen_ll only after all
				// four categories are filled.
				mdialog.dismiss();
				screen_ll.setVisibility(View.VISIBLE);
		}
	}
}
