/*
 * Loads a list of cities from the server and returns the one the user taps to the calling
 * activity. onCreate binds the list view, starts a background request and then attaches the click
 * handler. The request's reply is parsed with Gson into a city list, which fills both the adapter
 * and the citys array that the click handler reads by position. An empty reply, a parse failure or
 * an empty list shows a toast and closes the screen.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import fang.transaction.net.FangHttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换城市
 */
public class ChangeCityOfDealInfoActivity extends BaseActivity{
	
	private ListView lv_city;
	public List<String> cityList;
	/**
	 * Stays null until a non-empty list arrives, but the list view has no rows before then, so no
	 * click can read it early.
	 */
	public String[] citys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_changecityofdealinfo);
		setTitle("切换城市");
		initView();
		initData();
		registerListener();
	}

	private void initData() {
		cityList = new ArrayList<String>();
        new GetCityTask().execute();
	}

	private void initView() {
		lv_city = (ListView)findViewById(R.id.lv_city);
	}
	
	/**
	 * 给控件注册事件
	 */
	private void registerListener() {
		//点击
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Position indexes citys directly because the adapter was built from this same
				// array; the caller reads the choice from the "cityName" extra.
				intent.putExtra("cityName",citys[position] );
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	public class CityOfDealInfoEntity{
		private List<String> cityList;

		public List<String> getCityList() {
			return cityList;
		}

		public void setCityList(List<String> cityList) {
			this.cityList = cityList;
		}
	}
	
	
	private class GetCityTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String jsonString = null;
			Map<String, String> paramValues = new HashMap<String, String>();
			paramValues.put("messagename", "getCitysListWithTransactionData");
			paramValues.put("type", "xf");
			try {
				// Any exception leaves jsonString null, which onPostExecute treats as a failed
				// load.
				jsonString = FangHttpApi.getNewString(paramValues, "sfservice.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(StringUtils.isNullOrEmpty(result)){
				Utils.toast(mContext, "获取城市列表失败");
				finish();
			}else{
				cityList.clear();
				CityOfDealInfoEntity cityEntity = null;
				try {
					// A malformed reply leaves cityEntity null and falls into the same failure
					// branch as an empty list.
					cityEntity = new Gson().fromJson(result,CityOfDealInfoEntity.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				if(cityEntity != null && cityEntity.getCityList() != null && cityEntity.getCityList().size() > 0){
					// The parsed list replaces the field rather than being copied into the cleared
					// list.
					cityList = cityEntity.getCityList();
					citys = cityList.toArray(new String[0]);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.select_cityofdealinfo_item, R.id.tv_cityofdealinfo, citys);
					lv_city.setAdapter(adapter);
				}else{
					Utils.toast(mContext, "获取城市列表失败");
					finish();
				}
			}
		}
	}
}
