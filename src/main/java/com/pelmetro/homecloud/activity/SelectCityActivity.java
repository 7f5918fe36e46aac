/*
 * Loads a list of cities from the server and shows it under letter headers, with a side letter bar
 * that jumps to a section and a text box that autocompletes city names. Choosing a city either way
 * returns its name as the "cityName" extra with RESULT_OK and closes the screen. onCreate binds
 * the views, and initData installs an empty adapter and starts GetCityTask. The task's
 * onPostExecute hands the list to the adapter and builds the autocomplete entries. The server's
 * order is used as is, so headers and jumps assume the items come grouped by shortName.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.XFCityEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.MySideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市界面
 * 
 */
public class SelectCityActivity extends BaseActivity {

	private ListView mLvCity;
	private AutoCompleteTextView auto_textview;
	private MySideBar mSideBar;
	private TextView mTvDialog;
	private List<XFCityEntity.City> cityList=new ArrayList<XFCityEntity.City>();
	private List<String> cityName=new ArrayList<String>();
	private CityAdapter mCityAdapter;
	private XFCityEntity cityEntity;
	private String[] mArrayChars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.auth_select_city);
		setTitle("城市");
		initView();
		initData();
		registerListener();
	}

	private void registerListener() {
		mSideBar.setOnTouchingLetterChangedListener(new MySideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The letter's char is passed as the section index, and getPositionForSection
				// casts it back. Touching "B" passes 66 and finds the first city whose shortName
				// starts with 'B'. A result of -1 means no such city, and the list does not move.
				int pos = mCityAdapter.getPositionForSection(s.charAt(0));
				if (pos != -1) {
					mLvCity.setSelection(pos);
				}
			}
		});

		mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes the activity's cityList, which onPostExecute sets to the same
				// list the adapter shows, so rows and names line up.
				intent.putExtra("cityName",cityList.get(position).cityName);
				setResult(RESULT_OK,intent);
				finish();
			}
		});

	}

	private void initData(){
		/**
		 * 索引字符链
		 */
		mArrayChars = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		//设置右侧SideBar的索引字符
		mSideBar.setRightCharacter(mArrayChars);
		
		// The adapter starts empty, and rows appear only once GetCityTask delivers a list.
		mCityAdapter = new CityAdapter();
		mLvCity .setAdapter(mCityAdapter);
		new GetCityTask().execute();
	}


	private void initView() {
		mLvCity = (ListView) findViewById(R.id.lv_select_city);
		auto_textview = (AutoCompleteTextView) findViewById(R.id.auto_textview);
		mSideBar = (MySideBar) findViewById(R.id.my_city_sidebar);
		mTvDialog = (TextView) findViewById(R.id.tv_list_mid_letter);
		mSideBar.setTextView(mTvDialog );
	}
	/**
	 * getSections returns null and getSectionForPosition always returns 0, so
	 * getPositionForSection is the only section lookup that does anything here.
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer{
		private List<XFCityEntity.City> cityList=new ArrayList<XFCityEntity.City>();
		@Override
		public int getCount() {
			return cityList.size();
		}

		/**
		 * Replaces the list reference without copying it, and the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void getData(List<XFCityEntity.City > cityList){
			this.cityList=cityList;
		}

		@Override
		public XFCityEntity.City getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.auth_select_city_item, null);
				holder.tv_city_item = (TextView) convertView.findViewById(R.id.tv_city_item);
				holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
				holder.vLine = convertView.findViewById(R.id.v_line_city);
				convertView.setTag(holder); //绑定ViewHolder对象  
			} else {
				holder = (ViewHolder) convertView.getTag(); //取出ViewHolder对象  
			}
			XFCityEntity.City mItem=cityList.get(position);
			final String letter = mItem.shortName;
			/** 索引布局是否可见，每个section下的第一个可见*/
			holder.tvLetter.setVisibility(View.GONE);
			// Both views are reset first because a recycled row keeps the visibility set for its
			// previous position.
			holder.vLine.setVisibility(View.GONE);
			// A header shows on row 0 and wherever shortName differs from the previous row. For
			// shortNames A, A, B, the headers appear on rows 0 and 2.
			if (position == 0) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(mItem.shortName);
			} else {
				String mLetterLast = cityList.get(position - 1).shortName;
				if (!letter.equals(mLetterLast)) {
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText(mItem.shortName);
				}
			}

			// The divider marks the last row of each group, where the next shortName differs. The
			// final row never gets one because it has no next item.
			if (position != cityList.size() - 1) {
				String mLetterNext = cityList.get(position + 1).shortName;
				if (!letter.equals(mLetterNext)) {
					holder.vLine.setVisibility(View.VISIBLE);
				}
			}

			holder.tv_city_item.setText(mItem.cityName);

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/** 根据首字母获取该section第一项的位置索引，找不到返回-1*/
		@Override
		public int getPositionForSection(int sectionIndex) {
			// Rebuilds the list of first characters on every call. charAt(0) requires every
			// shortName to be non-empty.
			char firstChar = (char)sectionIndex;
			List<Character> li = new ArrayList<>();
			for (int i = 0; i < cityList.size(); i++) {
				li.add(cityList.get(i).shortName.charAt(0));
			}
			
			// indexOf gives the first city in list order whose shortName begins with the letter.
			if (li.contains(firstChar)) {
				return li.indexOf(firstChar);
			} else {
				return -1;
			}
		}
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		/** ListView的优化，ViewHolder优化减少动态inflate view的数量*/
		class ViewHolder {
			TextView tvLetter;
			TextView tv_city_item;
			View vLine;
		}
	}

	private class GetCityTask extends AsyncTask<Void, Void, XFCityEntity>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getAllErrorGone is called only when Utils reports an available network.
			if (Utils.isNetworkAvailable(SelectCityActivity.this)){
				getAllErrorGone();
			}
		}

		@Override
		protected XFCityEntity doInBackground(Void... params) {
			XFCityEntity result=null;
			try {
				// cityEntity keeps the first successful response, so a later run of the task
				// reuses it without a request.
				if (cityEntity==null){
					HashMap<String,String> hasp=new HashMap<String, String>();
					hasp.put("test", "0");
					try {
						// Requests "xfds/citylist" with the single parameter test=0 and parses it
						// into XFCityEntity. Any exception yields null, which onPostExecute
						// reports with a failure toast.
						result = HttpApi.HttpGet("xfds/citylist", hasp,XFCityEntity.class);
					}catch (Exception e){
						e.printStackTrace();
						return null;
					}

				}else {
					result=cityEntity;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XFCityEntity result) {
			super.onPostExecute(result);
			// A cancelled task's result is ignored.
			if (isCancelled())
				return;
			if(result!=null){
				// A response without data leaves the list empty and shows no toast.
				if (result.data!=null && result.data.data!=null){
					List<XFCityEntity.City> list=new ArrayList<XFCityEntity.City>();
					cityEntity=result;
					cityList=result.data.data;
					mCityAdapter.getData(cityList);
					mCityAdapter.notifyDataSetChanged();
					// The names are added in list order to the autocomplete source.
					for(int i=0;i<cityList.size();i++){
						cityName.add(cityList.get(i).cityName);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String> (SelectCityActivity.this,
							android.R.layout.simple_list_item_1,cityName);
					auto_textview.setAdapter(adapter);
					auto_textview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Utils.hideSoftKeyBoard(SelectCityActivity.this);
							// Reads the box's text rather than using position, because positions
							// in the filtered dropdown do not match indexes in cityList.
							String cityName=auto_textview.getText().toString();
							Intent intent = new Intent();
							intent.putExtra("cityName",cityName);
							setResult(RESULT_OK,intent);
							finish();
						}
					});
				}


			}else{
				// A null result means the request threw.
				Utils.toast(mContext, "网络连接失败,请稍后再试");
			}

		}
	}

}
