/*
 * Fetches and lists the logistics records of one material order. onCreate reads the order id and
 * detail id from the launching intent, switches to the loading state and sends one request. The
 * callback parses the reply into the shared logisticsItems list, which the adapter reads directly,
 * and then picks one of four screen states. The four show methods each set all five views, so only
 * one of the list, progress bar, retry panel or empty panel is visible at a time. Tapping the
 * retry panel returns to loading and repeats the same request.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.entity.LogisticsDetailInfo.Logistics;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @name 物流详情界面
 */
public class LogisticsDetailActivity extends BaseActivity {

	private ListView listView;
	private LogisticsAdapter adapter;
	/**
	 * Owned by the activity and handed by reference to the adapter, so refilling it and calling
	 * notifyDataSetChanged updates the list without building a new adapter.
	 */
	private List<Logistics> logisticsItems;

	private String materialOrderId;  //物料订单的ID
	private String detailId;
	
	private RelativeLayout constructionOrderLayout;
	private RelativeLayout orderContainerLayout;
	private LinearLayout retryLayout;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.logisticsdetail);
		setLeft1("返回");
		setTitle("物流详情");
		initViews();
		showLoading();
		loadLogistics();
		// The adapter wraps the same list the callback fills later; it starts empty, so the list
		// shows no rows until a reply arrives.
		adapter = new LogisticsAdapter(mContext, logisticsItems);
		listView.setAdapter(adapter);
		// Uses a transparent selector and no divider, because each row draws its own divider view
		// (see getView).
		listView.setSelector(new ColorDrawable(0));
		listView.setDivider(null);
	}

	/**	
	 *@name 初始页面控件
	 *@description 将页面控件初始化并且设置所需参数
	 */
	private void initViews() {
		materialOrderId = getIntent().getStringExtra("materialorderid");
		detailId=getIntent().getStringExtra("detailid");
		listView = (ListView) findViewById(R.id.logistics_lv);
		logisticsItems = new ArrayList<Logistics>();
		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainerLayout = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		retryLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		// The activity itself handles the click; onClick matches this layout's id to trigger a
		// retry.
		retryLayout.setOnClickListener(LogisticsDetailActivity.this);
	}

	/**	
	 *@name 加载物流信息
	 *@description 向服务器请求物流信息
	 */
	public void loadLogistics() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("MaterialOrderId", materialOrderId);
		params.put("DetailId", detailId);
		// The reply body arrives as a String and goes to handleResponse; any transport failure
		// goes straight to the error state.
		mHttpApi.request(paramFactory("v3.7", true, "LogisticsDetail", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object obj) {
						handleResponse((String) obj);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showError();
					}
					// Maps the reply to a state. An empty body, a parse exception, a null result
					// or an isSuccess of 0 give the error state. Success with a null or empty
					// LogisticsList gives the empty state. Otherwise the old items are replaced
					// and the list is shown.
					public void handleResponse(String t){
					super.onSuccess(t);
					if(!StringUtils.isEmpty(t)){
						try {
							LogisticsDetailInfo logisticsInfo = JsonParser.parseObject(t, LogisticsDetailInfo.class);
							if (logisticsInfo != null && logisticsInfo.isSuccess != 0) {
								List<Logistics> logistics=logisticsInfo.LogisticsList;
								if(logistics!=null&&logistics.size()>0){
									// Clearing before adding makes the items replace any earlier
									// ones, so repeated loads do not duplicate rows.
									logisticsItems.clear();
									logisticsItems.addAll(logistics);
									adapter.notifyDataSetChanged();
									showContent();
								}else {
									showEmpty();
								}
							}else {
								showError();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showError();
						}
					}else {
						showError();
					}}
				}, true);
	}

	/**
	 * Adapter over the activity's list; item ids are simply the positions.
	 */
	class LogisticsAdapter extends BaseAdapter {
		private List<LogisticsDetailInfo.Logistics> items;
		private LayoutInflater inflater;
		private Context context;

		public LogisticsAdapter(Context context, List<Logistics> items) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.items = items;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// View holder pattern: the view lookups run once per inflated row, and recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.logistics_item, null);
				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.logistics_Message);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.logistics_date);
				holder.tvUserName = (TextView) convertView
						.findViewById(R.id.logistics_userName);
				holder.viewDivider=convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The name line gets the user type in parentheses when one is present. For example,
			// UserTypeName "A" with TrueName "B" gives "(A)B:", and an empty type gives "B:".
			if(!StringUtils.isEmpty(items.get(position).UserTypeName)){
				String UserState="("+items.get(position).UserTypeName+")";
				holder.tvUserName.setText(UserState+items.get(position).TrueName+":");
			}else{
				holder.tvUserName.setText(items.get(position).TrueName+":");
			}
			holder.tvMessage.setText(items.get(position).ActionName);
			holder.tvDate.setText(items.get(position).CreateTime);
			// The first row hides its divider but keeps its space (INVISIBLE, not GONE). The else
			// branch is needed because a recycled view may arrive with the divider still hidden.
			if(position==0){
				holder.viewDivider.setVisibility(View.INVISIBLE);
			}else{
				holder.viewDivider.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvUserName, tvMessage, tvDate;
			View viewDivider;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Retry returns to the loading state and then sends the same request again.
		case R.id.rank_ll_orderclick:
			showLoading();
			loadLogistics();
			break;
		}
	}
	
	/**
	 * Loading state: the container shows only the progress bar, with the list, empty panel and
	 * retry panel hidden.
	 */
	protected void showLoading() {
		listView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainerLayout.setVisibility(View.VISIBLE);
	}

	protected void showContent() {
		listView.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		orderContainerLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * Error state: the container shows the retry panel instead of the progress bar.
	 */
	protected void showError() {
		listView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainerLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * Empty state: only constructionOrderLayout is visible, and the container is hidden.
	 */
	protected void showEmpty() {
		listView.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainerLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}	
	

}
