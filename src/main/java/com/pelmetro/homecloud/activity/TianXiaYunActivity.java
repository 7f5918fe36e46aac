/*
 * Loads a project's statistics categories from the server and shows them as a pie chart, a color
 * legend and a clickable list. onCreate builds the views and starts GetClassifDetailTask.
 * Pull-to-refresh and the reload button start it again, the button only while isUploadind is
 * false. The task's onPostExecute fills mClassifDetails, which both adapters and the click
 * listener read, so a successful load must come before any of them. Tapping a row opens a
 * statistics screen or a web page chosen by the row's FuncType and FuncUrl.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ClassifDetail;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Constant;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.CapitalPieChart;
import com.pelmetro.homecloud.view.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TianXiaYunActivity extends BaseActivity{
	protected SolviVoApplication mApp = SolviVoApplication.getSelf();
	private Dialog mProcessDialog;
	private ArrayList<ClassifDetail> mClassifDetails;
	private ClassifDetailAdapter mClassifDetailAdapter;
	private MyListView mLvRight,mLvBottom;
	private ColorAdapter mColorAdapter;
	/**
	 * actionCode comes from the launching intent and goes into every request; dtBegin, dtEnd and
	 * ProjName are overwritten by each successful response.
	 */
	private String actionCode,ProjName,dtBegin, dtEnd;
	private ShareUtils share;
	private CapitalPieChart mCapitalPieChart;
	private PullToRefreshScrollView sv_containData;
	private TextView tv_date,tv_tip;
	private LinearLayout ll_withOutData;  //暂无数据时显示的布局
	private Button btn_againUpload;  //重新加载
	private boolean isUploadind;  //是否正在获取数据
	/**
	 * The same eight colors, in the same order, appear as RGB triples here and as hex strings in
	 * COLORS_STRING, so slice color i and legend color i agree; entries 3 and 7 are the same
	 * color.
	 */
	private final int[][] COLORS= new int[][]{{233,48,91},{23,130,241},{153,193,1},{203,103,0},{226,53,239},{38,241,234},{226,194,8},{203,103,0}};
	private final String[] COLORS_STRING={"#e9305b","#1782f1","#99c101","#cb6700","#e235ef","#26f1ea","#e2c208","#cb6700"};
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setView(R.layout.tianxiayun_layout);
		share = new ShareUtils(mContext);
		initView();
		// The first load starts as soon as initView has found the views that the task shows, hides
		// and fills.
		new GetClassifDetailTask().execute();
   }
	
	private void initView() {
		initTitle();
		sv_containData = (PullToRefreshScrollView) findViewById(R.id.sv_containData);
		// Pulling starts a new task without checking isUploadind, unlike the reload button.
		sv_containData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetClassifDetailTask().execute();
			}
		});
		//是否获取到数据时显示的布局
		tv_tip = (TextView) findViewById(R.id.tv_tip); //提示
		btn_againUpload = (Button) findViewById(R.id.btn_againUpload);
		btn_againUpload.setOnClickListener(this);
		ll_withOutData = (LinearLayout) findViewById(R.id.ll_withOutData);  //暂无数据时显示的布局
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		mCapitalPieChart = (CapitalPieChart) findViewById(R.id.piechart_capital_statistics);
		mLvRight = (MyListView) findViewById(R.id.lv_right);
		mLvBottom = (MyListView) findViewById(R.id.lv_bottom);
		mLvBottom.setOnItemClickListener(mOnItemClickListener);
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mClassifDetails directly because the bottom list's adapter is
			// backed by that same list.
			final String funcType = mClassifDetails.get(position).FuncType;
			// A null FuncType is mapped to "" so the string switch has a value; "" falls to the
			// default branch.
			switch (funcType == null ? "" : funcType) {
			case "6": // 通话统计
				Intent intent = new Intent(mContext, CallStatisticsActivity.class);
				// The string code is passed on as an int, and cases 6 and 9 also send from=3,
				// which the default branch does not.
				intent.putExtra("type", Integer.parseInt(funcType));
				intent.putExtra("from", 3);
				startActivity(intent);
				break;
			case "9":		//IM聊天统计
				Intent intent9 = new Intent(mContext, IMChatStatisticsActivity.class);
				intent9.putExtra("type", Integer.parseInt(funcType));
				intent9.putExtra("from", 3);
				startActivity(intent9);
				break;
				
			default:
				// Any other non-empty code, e.g. "12", opens TxyStatisticsActivity with that code
				// and the row's LeftText as title. With no code the row's FuncUrl is opened as a
				// web page, and with neither the tap does nothing.
				if (!StringUtils.isNullOrEmpty(funcType)) {   //如果可以获取到FuncType字段
					Intent txw = new Intent(mContext, TxyStatisticsActivity.class);
					txw.putExtra("type", Integer.parseInt(funcType));
					txw.putExtra("title", mClassifDetails.get(position).LeftText);
					startActivity(txw);
				}else{
					if (!StringUtils.isNullOrEmpty(mClassifDetails.get(position).FuncUrl)) {
						// h5
						Intent h5 = new Intent(mContext, BaseWebActivity.class);
						h5.putExtra("url", mClassifDetails.get(position).FuncUrl);
						h5.putExtra("title", mClassifDetails.get(position).LeftText);
						startActivity(h5);
					}
				}
				break;
			}
		}
	};

	private void initTitle() {
		// The title changes only when the stored user has a project name; otherwise the layout's
		// title stays.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().ProjName)) {
			this.setTitle(mApp.getUserInfo().ProjName);				//设置中间项目名称
		}
		if (getIntent() != null) {
			// Without the extra, actionCode stays null and is put into the request map as null.
			actionCode = getIntent().getStringExtra("actionCode");
		}
	}

	@Override 
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_againUpload:  //点击重新加载
			// isUploadind is set in onPreExecute and cleared in onPostExecute, so a tap during a
			// load only shows a toast.
			if (!isUploadind) {
				new GetClassifDetailTask().execute();
			} else {
				Utils.toast(mContext, "正在请求数据。。。");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取统计分类数据
	 *
	 */
	private class GetClassifDetailTask extends AsyncTask<Void, Void, QueryResult<ClassifDetail>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network none of this runs: the flag stays false, no dialog appears and the
			// layouts keep their visibility, while doInBackground still runs.
			if (Utils.isNetworkAvailable(TianXiaYunActivity.this)) {
				isUploadind = true;   //判断是否正在加载数据。。。
				sv_containData.setVisibility(View.GONE);
				ll_withOutData.setVisibility(View.GONE);
				mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing the dialog, e.g. with the back key, cancels the task.
						// AsyncTask then calls onCancelled instead of onPostExecute, so the result
						// is never shown.
						GetClassifDetailTask.this.cancel(true);
					}
				});
			}
		}
		
		@Override
		protected QueryResult<ClassifDetail> doInBackground(Void... arg0) {
			// Any exception, network or parse, leaves result null, which onPostExecute shows as
			// the no-data layout.
			QueryResult<ClassifDetail> result = null;
			try {
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("newcode", mApp.getUserInfo().NewCode);
				mHashMap.put("actionGroupCode", mApp.getUserInfo().ActionGroupCode);
				mHashMap.put("actionCode", actionCode);
				result = HttpApi.getQueryResultByPullXml("xft/statisticsnew/Classif",mHashMap, "ClassifDetail", ClassifDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryResult<ClassifDetail> result) {
			// The flag and the pull-to-refresh indicator are reset before the isCancelled check.
			isUploadind = false;
			sv_containData.onRefreshComplete();
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mProcessDialog != null && mProcessDialog.isShowing()) {
					mProcessDialog.dismiss();
				}
				if (result != null) {
					sv_containData.setVisibility(View.VISIBLE); 
					// Only the exact string "true" counts as success. Any other value shows the
					// no-data layout, with the server's msg when it has one.
					if ("true".equals(result.success)) {    //success 必須返回true
						dtBegin = result.DtBegin; 
						dtEnd = result.DtEnd;
						tv_date.setText(dtBegin+"一"+dtEnd);   //文字的开始时间~结束时间
						ProjName = result.ProjectName;   //服务端返回的项目名称
						// An empty list changes nothing else: the previous adapters, chart and
						// rows stay while the container is visible.
						if (result.getList().size()>0) {
							mClassifDetails = result.getList();
							mClassifDetailAdapter = new ClassifDetailAdapter();
							mLvBottom.setAdapter(mClassifDetailAdapter);
							mColorAdapter = new ColorAdapter();
							mLvRight.setAdapter(mColorAdapter);
							
							List<Float> countList = new ArrayList<Float>();
							List<int[]> colorList = Arrays.asList(COLORS);
							// Sized to all rows, then trimmed to the visible ones so each value in
							// countList lines up with its color.
							int[][] newColors=new int[mClassifDetails.size()][3];
							// Example: four rows with isShow true, false, true, true and LeftNum
							// 5, 9, 3, 2 give countList [5, 3, 2] and colors COLORS[0], COLORS[2],
							// COLORS[3]. The hidden row's 9 is left out of the chart.
							for (int i = 0; i < result.getList().size(); i++) {
								if("true".equals(mClassifDetails.get(i).isShow)){
									// The LeftNum of every shown row must parse as a float.
									countList.add(Float.parseFloat(mClassifDetails.get(i).LeftNum));
									// Color i comes from an 8-entry palette; rows past its end
									// reuse it from the start.
									newColors[countList.size()-1]=colorList.get(i % colorList.size());
								}
							}
							newColors = Arrays.copyOf(newColors, countList.size());
							String[] pers_float = Constant.getPers_float(countList);
							mCapitalPieChart.setVisibility(View.VISIBLE);
							mCapitalPieChart.SetPieView(mContext,pers_float,newColors, "","");
							mCapitalPieChart.setProgress((int) (360f));
						}
					}else{
						sv_containData.setVisibility(View.GONE);
						ll_withOutData.setVisibility(View.VISIBLE);
						//当返回false 显示的msg
						if(!StringUtils.isNullOrEmpty(result.msg)){
							tv_tip.setText(result.msg);
						}
					}
				}else{
					sv_containData.setVisibility(View.GONE);
					ll_withOutData.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private class ClassifDetailAdapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			// Counts every row, hidden ones too; rows whose isShow is not "true" are still bound
			// but collapsed with GONE.
			return mClassifDetails.size();
		}
		@Override
		public Object getItem(int position) {
			return mClassifDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tianxiayun_item, null);
				holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.tv_left_text_item = (TextView) convertView.findViewById(R.id.tv_left_text_item);
				holder.tv_right_text_item = (TextView) convertView.findViewById(R.id.tv_right_text_item);
				holder.tv_left_number_item = (TextView) convertView.findViewById(R.id.tv_left_number_item);
				holder.tv_right_number_item = (TextView) convertView.findViewById(R.id.tv_right_number_item);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ClassifDetail item = mClassifDetails.get(position);
			LoaderImageExpandUtil.displayImage(item.IconsUrl, holder.iv_item, R.drawable.client_phone_pic);
			holder.tv_left_text_item.setText(item.LeftText);
			holder.tv_right_text_item.setText(item.RightText);
			holder.tv_left_number_item.setText(item.LeftNum);
			holder.tv_right_number_item.setText(item.RightNum);
			if ("true".equals(item.isShow)) {
				holder.ll_item.setVisibility(View.VISIBLE);
			}else{
				holder.ll_item.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private class ViewHolder {
			ImageView iv_item;
			TextView tv_left_text_item,tv_right_text_item,tv_left_number_item,tv_right_number_item;
			LinearLayout ll_item;
		}
	}
	
	private class ColorAdapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			// Uses the same count as the bottom list, so legend position i is row i of
			// mClassifDetails, the same index that picks the slice color in onPostExecute.
			return mClassifDetails.size();
		}
		@Override
		public Object getItem(int position) {
			return mClassifDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.color_show_item, null);
				holder.color_item = (TextView) convertView.findViewById(R.id.color_item);
				holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ClassifDetail item = mClassifDetails.get(position);
			// COLORS_STRING has eight entries, so rows from index 8 on are hidden from the legend
			// rather than indexing past it. Their pie slices still get colors through the modulo
			// in onPostExecute.
			if (position>7) {
				holder.ll_item.setVisibility(View.GONE);
			}else{
				holder.color_item.setBackgroundColor(Color.parseColor(COLORS_STRING[position]));
				holder.tv_item.setText(item.LeftText);
				if ("true".equals(item.isShow)) {
					// Hidden rows stay out of the legend just as their values stay out of the
					// chart.
					holder.ll_item.setVisibility(View.VISIBLE);
				}else{
					holder.ll_item.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView color_item,tv_item;
			LinearLayout ll_item;
		}
	}
	
}
