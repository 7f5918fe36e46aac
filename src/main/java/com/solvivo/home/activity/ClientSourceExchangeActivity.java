/*
 * Shows a paged list of pending exchange orders fetched from the "WaitExchange" endpoint, lets the
 * user spend points on one order through the "Exchange" endpoint, and reports the outcome in a
 * dialog. The fields page, lastPage, isRefreshing and totalCount are shared by loadWaitExchange's
 * callback, onRefresh and onLoadMore. A refresh resets page to 1 and replaces the rows on success,
 * a load-more increments page and appends, and the failure paths roll page back. Each row's
 * exchange button posts its order, adjusts the local counters on success, then triggers a refresh
 * and opens showExchangeResult.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.ExchangeResult;
import com.solvivo.jc.entity.IntegralExchangeOrder;
import com.solvivo.jc.entity.IntegralExchangeResult;
import com.solvivo.jc.entity.MyIntegralResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ClientSourceExchangeActivity extends BaseActivity implements XListView.OnXListViewListener{
	
	@ViewInject(id=R.id.tv_exchange_client_max_number)private TextView maxClientText;
	@ViewInject(id=R.id.tv_own_integral)private TextView ownIntegralText;
	@ViewInject(id=R.id.xlv_exchange_client)private XListView listView;
	@ViewInject(id=R.id.ll_client_source_load_no_data)private LinearLayout noDataLayout;
	/**
	 * page is the page requested next, lastPage is the page the list has settled on, and
	 * totalCount is the server's Count, which onLoadMore compares against orderList.size().
	 */
	private int page = 1,lastPage=1,pageSize = 20,totalCount;
	private ExchangeAdapter adapter;
	/**
	 * Set by onRefresh and cleared at the end of every callback path; on page 1 it separates
	 * pull-to-refresh from the initial load.
	 */
	private boolean isRefreshing = false;
	/**
	 * The same list instance is handed to the adapter, so changing it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<IntegralExchangeOrder> orderList = new ArrayList<IntegralExchangeOrder>();
	/**
	 * Both mirror server values but are also decremented locally after a successful exchange.
	 */
	private int ownIntegral=0,leftCount=0;
	private Dialog progressDialog;
	private MyIntegralResult myIntegralResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.client_source_exchange);
		initViews();
		bindListeners();
		// The first load runs with page 1 and isRefreshing false, so onStart calls loadStart and a
		// failure shows the retry view.
		loadWaitExchange();
		
	}
	private void initViews() {
		setLeft1("返回");
		setTitle("客源兑换");
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		adapter = new ExchangeAdapter(this, orderList);
		listView.setAdapter(adapter);
		// A single progress dialog is shared by every exchange request; each request's onStart
		// shows it and its callbacks dismiss it.
		progressDialog = ToastUtils.createProgressDialog(this, "正在兑换...");

	}
	private void bindListeners() {
		listView.setXListViewListener(this);
		ownIntegralText.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tv_own_integral:
			Intent intent = new Intent(context,MyIntegralActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Both indicators are stopped because the callback does not record whether a refresh or a
	 * load-more started the request.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	private void loadWaitExchange(){
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("OperSolvivoID", mApp.getUserInfo().soufunid);
    	params.put("CityName", mApp.getUserInfo().cityname);
    	params.put("Page", ""+page);
    	params.put("PageSize", ""+pageSize);
    	httpClient.get(buildRequestUrl("4.2.0", true, "WaitExchange", params, true), new AjaxCallBack<String>() {
    		
    		@Override
    		public void onStart() {
    			super.onStart();
    			// The full loading state is used only for the initial first page; refresh and
    			// load-more rely on the list's own indicators.
    			if (page == 1 && !isRefreshing) {
    				loadStart();
    			}
    		}
    		
    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			stopLoading();
    			// A failed refresh keeps the shown rows and restores page from lastPage. A failed
    			// initial load empties the list and shows the retry view. A failed load-more steps
    			// back, e.g. page 3 fails, so page and lastPage become 2 and the next pull asks
    			// for page 3 again.
    			if(page==1){
    				if(isRefreshing){
    					page = lastPage;
    					ToastUtils.showToast(context, "下拉刷新失败，请重试");
    				}else{
    					orderList.clear();
    					adapter.notifyDataSetChanged();
    					ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
    	    			loadFailure(retryListener);
    				}
    			}else{
    				ToastUtils.showToast(context, "加载更多失败，请重新加载");
    				page--;
    				lastPage = page;
    			}
    			// Reset on every path so the next page-1 load counts as an initial load unless
    			// onRefresh sets the flag again.
    			isRefreshing = false;
    		}
    		
    		@Override
    		public void onSuccess(String t) {
    			super.onSuccess(t);
    			stopLoading();
    			// loadSuccess runs before parsing, so the failure branches below may still call
    			// loadFailure afterwards.
    			loadSuccess();
    			IntegralExchangeResult integralExchangeResult = JsonParser.parse(t,IntegralExchangeResult.class);
    			if(integralExchangeResult!=null){
	    			// Count is stored even when IsSuccess is not 1.
	    			totalCount = integralExchangeResult.Count;
    				if(1==integralExchangeResult.IsSuccess){
    					lastPage = page;
    	    			// Old rows are cleared only once the new first page has arrived, so a
    	    			// failed refresh leaves the list intact. The daily limit text is updated
    	    			// only outside a refresh, so after an exchange the locally decremented
    	    			// leftCount stays on screen.
    	    			if(isRefreshing){
    	    				orderList.clear();
    	    				adapter.notifyDataSetChanged();
    	    			}else{
    	    				leftCount = integralExchangeResult.MyClientLeft;
            				maxClientText.setText("今天最多还能兑换"+leftCount+"名客户");
    	    			}
        				// Points are overwritten on every successful page, including the refresh
        				// after an exchange, which replaces the local subtraction.
        				ownIntegral = integralExchangeResult.Mypercent;
        				ownIntegralText.setText("我的积分  "+ownIntegral);
        				// An empty page leaves rows from earlier pages in place and shows the
        				// no-data view only while there are none.
        				if(integralExchangeResult.list.size()==0){
        					noDataLayout.setVisibility(orderList.isEmpty()?View.VISIBLE:View.GONE);
        				}else{
        					noDataLayout.setVisibility(View.GONE);
        					orderList.addAll(integralExchangeResult.list);
        	    			adapter.notifyDataSetChanged();
        				}
    				}else{
    	    			// Same three-way rollback as onFailure, applied when the server answers
    	    			// with an IsSuccess other than 1.
    	    			if(page==1){
        	    			if(isRefreshing){
        	    				page = lastPage;
        	    				ToastUtils.showToast(context, "下拉刷新失败，请重试");
        	    			}else{
        	    				orderList.clear();
        	    				adapter.notifyDataSetChanged();
        	    				loadFailure(retryListener);
        	    				ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
        	    			}
        				}else{
        					ToastUtils.showToast(context, "加载更多失败，请重新加载");
        					page--;
        					lastPage = page;
        				}
    				}
    			}else{
	    			// Same rollback again for a response that JsonParser could not turn into an
	    			// object.
	    			if(page==1){
        			if(isRefreshing){
        				page = lastPage;
        				ToastUtils.showToast(context, "下拉刷新失败，请重试");
        			}else{
        				orderList.clear();
        				adapter.notifyDataSetChanged();
        				loadFailure(retryListener);
        				ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
        			}
    				}else{
    					ToastUtils.showToast(context, "加载更多失败，请重新加载");
    					page--;
    					lastPage = page;
    				}
    			}
    			isRefreshing = false;
    		}
    	}, true);
	}
	/**
	 * Also called after a successful exchange, so the list is reloaded from page 1.
	 */
	@Override
	public void onRefresh() {
		isRefreshing = true;
		page = 1;
		loadWaitExchange();
	}
	@Override
	public void onLoadMore() {
		// Stops once enough rows are held: with totalCount 45 and pageSize 20, pages 1 to 3 give
		// 20+20+5 = 45 rows, and the next pull only shows the completion toast.
		if(orderList.size()>=totalCount){
			ToastUtils.showToast(context, "加载更多完成");
			stopLoading();
		}else{
			page++;
			loadWaitExchange();
		}
		// lastPage is set before the request finishes; the failure paths recompute it if the
		// request fails.
		lastPage = page;
		LogUtils.debug("Sys", "接口的总量"+totalCount+"当前的总量"+orderList.size());
		LogUtils.debug("Sys", "更多的之前的"+lastPage+"当前的"+page);
	}
	class ExchangeAdapter extends BaseListAdapter2<IntegralExchangeOrder>{

		public ExchangeAdapter(Context context,List<IntegralExchangeOrder> data) {
			super(context, data);
		}
		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// Holder pattern: a recycled row reuses the views it found when it was first inflated.
			if(convertView==null){
				convertView =inflater.inflate(R.layout.client_exchange_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_client_name);
				holder.areaText = (TextView) convertView.findViewById(R.id.tv_hourse_name_android_size);
				holder.sourceText = (TextView) convertView.findViewById(R.id.tv_houser_source);
				holder.integralText = (TextView) convertView.findViewById(R.id.tv_integral_exchange_number);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_exchange_time);
				holder.exchangeButton = (Button) convertView.findViewById(R.id.bt_exchange);
				holder.leftTimeText = (TextView) convertView.findViewById(R.id.tv_exchange_left_time);
				holder.flowerText = (TextView) convertView.findViewById(R.id.tv_exchange_flower_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final IntegralExchangeOrder order = values.get(position);
			holder.nameText.setText(StringUtils.isNullOrEmpty(order.OwnerName)?"暂无":maskName(order.OwnerName));
			// The area line is the estate name or a placeholder, then OwnerArea or a fixed 50,
			// e.g. EstateName "X" with an empty OwnerArea gives "X    50m²".
			if(StringUtils.isNullOrEmpty(order.EstateName)){
				if(StringUtils.isNullOrEmpty(order.OwnerArea)){
					holder.areaText.setText("暂无    50m²");
				}else{
					holder.areaText.setText("暂无    "+order.OwnerArea+"m²");

				}
			}else{
				if(StringUtils.isNullOrEmpty(order.OwnerArea)){
					holder.areaText.setText(order.EstateName+"    "+50+"m²");
				}else{
					holder.areaText.setText(order.EstateName+"    "+order.OwnerArea+"m²");
				}
			}
			// Visibility is set in both branches because a recycled row may have been hidden by an
			// earlier order.
			if(StringUtils.isNullOrEmpty(order.SourceName)){
				holder.sourceText.setVisibility(View.GONE);
			}else{
				holder.sourceText.setVisibility(View.VISIBLE);
				holder.sourceText.setText("来源:  "+order.SourceName);
			}
			holder.integralText.setText(order.ChangePercent+"");
			holder.timeText.setText(order.Createtime);
			holder.exchangeButton = (Button) convertView.findViewById(R.id.bt_exchange);
			holder.leftTimeText.setText("剩余时间  "+order.LeftTime);
			holder.flowerText.setText("起兑条件:鲜花数≥"+order.ChangeAsk);
			final ViewHolder holderRef = holder;
			// The listener is replaced on each bind, so a recycled row's button acts on the order
			// now at that position.
			holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The button stays unclickable until a response arrives, so a second tap
					// cannot resend the same order while waiting; both callbacks restore it.
					holderRef.exchangeButton.setClickable(false);
			    	HashMap<String, String> params = new HashMap<String, String>();
			    	params.put("OperSolvivoID", mApp.getUserInfo().soufunid);
			    	params.put("OrderId", order.OrderId);
			    	params.put("ChangePercent", order.ChangePercent+"");
			    	params.put("OwnerSoufunid", order.OwnerSoufunid);
			    	params.put("CityName", mApp.getUserInfo().cityname);
					httpClient.get(buildRequestUrl("4.2.0", true, "Exchange", params, true), new AjaxCallBack<String>() {

						
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progressDialog.dismiss();
							ToastUtils.showToast(mContext, "网络连接失败请检查网络设置后重试");
							holderRef.exchangeButton.setClickable(true);
						}
						
						@Override
						public void onStart() {
							super.onStart();
							progressDialog.show();
						}
						
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							holderRef.exchangeButton.setClickable(true);
							progressDialog.dismiss();
							ExchangeResult result = JsonParser.parse(t, ExchangeResult.class);
							if(result!=null){
								// IsSuccess is compared here as the string "1", while the list
								// response compares it as the number 1.
								if("1".equals(result.IsSuccess)){
									leftCount--;
									maxClientText.setText("今天最多还能兑换"+leftCount+"名客户");
									// With ownIntegral 500 and ExChangePoint 120 the label shows
									// 380 until the refresh below overwrites it with Mypercent.
									ownIntegral -= result.ExChangePoint;
									ownIntegralText.setText("我的积分  "+ownIntegral);
									onRefresh();
									showExchangeResult(order, true, "",order.OrderId);
								}else{
									showExchangeResult(order, false, result.ErrorMessage,order.OrderId);
								}
							}else{
								// An unparseable reply gets only a toast and no result dialog.
								ToastUtils.showToast(mContext, "网络连接失败请检查网络设置后重试");
							}
						}
					}, true);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView nameText;
			TextView areaText;
			TextView sourceText;
			TextView integralText;
			TextView timeText;
			Button exchangeButton;
			TextView leftTimeText;
			TextView flowerText;
		}
	}
	// Shows only the first character, followed by two asterisks
	private String maskName(String str) {
		// Input length does not matter: "abcdef" also becomes "a**". Null or empty input returns
		// "", though the adapter already substitutes a placeholder first.
		String nameStr = "";
		if(!StringUtils.isNullOrEmpty(str)){
			nameStr += str.charAt(0);
			for(int i=0;i<2;i++){
				nameStr+= "*";
			}
		}
		return nameStr;
	}
	/**
	 * Reissues the load with the current page and flag; after an initial-load failure these are 1
	 * and false, so the first page is fetched again.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			loadWaitExchange();
		}
	};
	/**
	 * Builds a new dialog on each call; success shows a coloured message with the owner's name and
	 * the deduction, and failure shows the server's message and hides the detail block.
	 */
	private void showExchangeResult(final IntegralExchangeOrder order,final boolean isSuccess,String msg,final String orderId){
		final Dialog dialog = new Dialog(context, R.style.DialogFull);
		dialog.setContentView(R.layout.dialog_client_source_exchange_result);
		dialog.setCanceledOnTouchOutside(true);
		ImageView iconImage;
		TextView detailText,deductText;
		LinearLayout detailLayout;
		iconImage = (ImageView) dialog.findViewById(R.id.iv_exchange_result_logo);
		detailText = (TextView) dialog.findViewById(R.id.tv_exchange_result_des);
		detailLayout = (LinearLayout) dialog.findViewById(R.id.ll_exchange_result_detail);
		deductText = (TextView) dialog.findViewById(R.id.tv_exchange_result_integral_deduct);
		Button nextButton = (Button) dialog.findViewById(R.id.bt_next_operate);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// On success the button opens the customer details for orderId without dismissing
				// this dialog; on failure it only dismisses it.
				if(isSuccess){
					Intent intent = new Intent(context,CustomerDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}else{
					dialog.dismiss();
				}
			}
		});
		if(isSuccess){
			iconImage.setBackgroundResource(R.drawable.client_source_change_success);
			SpannableString firstString =new SpannableString("恭喜，");
			firstString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, firstString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The full name is shown here, unlike the masked name in the list rows.
			SpannableString nameString =new SpannableString(StringUtils.isNullOrEmpty(order.OwnerName)?"暂无":order.OwnerName);
			nameString.setSpan(new ForegroundColorSpan(Color.parseColor("#fe483d")), 0, nameString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableString lastString =new SpannableString("已成为您的客户！");
			lastString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, lastString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			detailText.append(firstString);
			detailText.append(nameString);
			detailText.append(lastString);
			nextButton.setText("查看客户");
			// The deduction shows the order's ChangePercent, not the ExChangePoint the server
			// returned and subtracted from ownIntegral.
			deductText.setText("-"+order.ChangePercent);

		}else{
			nextButton.setText("继续查看");
			iconImage.setBackgroundResource(R.drawable.client_source_change_error);
			detailText.setText("让我哭一会儿\n"+msg);
			detailLayout.setVisibility(View.GONE);
		}
		dialog.show();
	}
}
