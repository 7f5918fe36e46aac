/*
 * Fetches and shows the shipping history of one material order line, given the order id and detail
 * id passed in the Intent. onCreate reads both ids, shows the loading state, sends the request and
 * binds LogisticsAdapter to the logisticsList field. The response handler refills that same list
 * in place and picks one of four screen states: loading, list, error or empty. Each state method
 * sets all five views, so exactly one layout shows at a time. The error state exposes
 * orderClickLayout, and tapping it reloads.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.LogisticsDetailInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 *	物流详情页
 *
 */
public class LogisticsDetailActivity extends BaseActivity{
	private ListView logisticsListView;
	private LogisticsAdapter logisticsAdapter;
	private RelativeLayout constructionOrderLayout;
	private RelativeLayout orderContainerLayout;
	private LinearLayout orderClickLayout;
	private ProgressBar progressBar;
	private String materialOrderId;//材料订单号
	private String detailId;//详情id
	private List<LogisticsDetailInfo.Logistics> logisticsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.logisticsdetail);
		setLeft1("返回");
		setTitle("物流详情");
		initViews();
		showLoadingState();
		loadLogistics();
		// Built after the request is sent, but the response handler reads logisticsAdapter, so it
		// must be assigned before that callback runs. It shares the logisticsList instance, which
		// the handler refills in place.
		logisticsAdapter = new LogisticsAdapter(mContext, logisticsList);
		logisticsListView.setAdapter(logisticsAdapter);
		// A transparent selector gives rows no pressed highlight, and the null divider drops the
		// default lines between rows.
		logisticsListView.setSelector(new ColorDrawable(0));
		logisticsListView.setDivider(null);
	}
	/**
	 * 页面控件初始
	 */
	private void initViews() {
		// Either extra is null if the caller did not put it, and it is then sent as null in the
		// request parameters.
		materialOrderId = getIntent().getStringExtra("materialorderid");
		detailId = getIntent().getStringExtra("detailid");
		logisticsListView = (ListView) findViewById(R.id.logistics_lv);
		// Must exist before onCreate builds the adapter, which keeps this exact reference.
		logisticsList = new ArrayList<LogisticsDetailInfo.Logistics>();
		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainerLayout = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		// Only showErrorState makes this layout visible, so the tap works as a retry.
		orderClickLayout.setOnClickListener(this);
	}
	/**
	 * 加载物流信息
	 */
	public void loadLogistics(){
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("MaterialOrderId", materialOrderId);
		paris.put("DetailId", detailId);
		// GET for the LogisticsDetail action with both ids as parameters. The result arrives in
		// onSuccess or onFailure.
		httpClient.get(buildRequestUrl("3.7.0", true, "LogisticsDetail", paris, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showErrorState();
			}
			
			// Any empty body, parse exception, null result or isSuccess of 0 leads to the error
			// state. A parsed reply with a null or empty LogisticsList leads to the empty state,
			// and anything else fills the list.
			public void handleResponse(String content){
				super.onSuccess(content);
				if(!StringUtils.isNullOrEmpty(content)){
					try{
						LogisticsDetailInfo logisticsDetailInfo = JsonParser.parseObject(content,LogisticsDetailInfo.class);
						
						if(logisticsDetailInfo!=null && logisticsDetailInfo.isSuccess!=0){
							// This local shadows the field, hence the qualified
							// LogisticsDetailActivity.this references below.
							List<LogisticsDetailInfo.Logistics> logisticsList = logisticsDetailInfo.LogisticsList;
							if(logisticsList!=null && logisticsList.size()>0){
								// Clearing first makes a retry replace the old rows instead of
								// appending to them.
								LogisticsDetailActivity.this.logisticsList.clear();
								LogisticsDetailActivity.this.logisticsList.addAll(logisticsList);
								logisticsAdapter.notifyDataSetChanged();
								showLogisticsState();
							}else{
								showEmptyState();
							}
						}else{
							showErrorState();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showErrorState();
					}
				} else {
					showErrorState();
				}
			}
			
		}, true);
	}
	/**
	 * The only handled id is the retry area: it returns to the loading state and repeats the same
	 * request.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:
			showLoadingState();
			loadLogistics();
			break;
		}
	}
	/**
	 * 物流信息列表适配器
	 *
	 */
	class LogisticsAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<LogisticsDetailInfo.Logistics> logisticsItems;
		public LogisticsAdapter(Context context,List<LogisticsDetailInfo.Logistics> mlist){
			this.context = context;
			inflater = LayoutInflater.from(context);
			logisticsItems = mlist;
		}
		@Override
		public int getCount() {
			return logisticsItems.size();
		}
		@Override
		public Object getItem(int position) {
			return logisticsItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.logistics_item, null);
				holder.messageText = (TextView) convertView.findViewById(R.id.logistics_Message);
				holder.dateText = (TextView) convertView.findViewById(R.id.logistics_date);
				holder.userNameText = (TextView) convertView.findViewById(R.id.logistics_userName);
				holder.divider = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With UserTypeName "A" and TrueName "B" the label becomes "(A)B:". Without a type
			// name it is just "B:".
			if(!StringUtils.isNullOrEmpty(logisticsItems.get(position).UserTypeName)){
				String UserState = "("+logisticsItems.get(position).UserTypeName+")";
				holder.userNameText.setText(UserState+logisticsItems.get(position).TrueName+":");
			}else{
				holder.userNameText.setText(logisticsItems.get(position).TrueName+":");
			}
			
			holder.messageText.setText(logisticsItems.get(position).ActionName);
			holder.dateText.setText(logisticsItems.get(position).CreateTime);
			// The else branch matters because recycled views may come from row 0 and would
			// otherwise keep the line hidden.
			if(position == 0){//第一项的导航线隐藏
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		class ViewHolder{
			TextView messageText;
			TextView userNameText;
			TextView dateText;
			View divider;
		}
	}
	/**
	 * 加载状态
	 */
	protected void showLoadingState(){
		logisticsListView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE); 
		orderContainerLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示物流信息列表
	 */
	protected void showLogisticsState(){
		logisticsListView.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		orderContainerLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * 加载出错
	 */
	protected void showErrorState(){
		logisticsListView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainerLayout.setVisibility(View.VISIBLE);
		orderClickLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * 加载完毕，但是对应的数据为空
	 */
	protected void showEmptyState(){
		logisticsListView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainerLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
}
