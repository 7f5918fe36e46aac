/*
 * Shows the material application records of one order, received as the "orderId" extra, as a paged
 * pull-to-refresh list with a total, and opens the distribution, delivery, return, material pickup
 * and material selection screens. onResume, onRefresh, onLoadMore and the retry button all call
 * loadData, which posts orderid, page and pagesize. Its callback parses a ShippingInfo, writes the
 * total, merges applylist into shippingItems and advances page. page, isLoadMore, showLoading and
 * shippingItems are shared between those entry points and the callback, so onResume, onRefresh and
 * onLoadMore set them before calling loadData.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.ShippingInfo;
import com.solvivo.jc.entity.ShippingInfo.ShippingInfoItem;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.jc.widget.TopPopWindow.OnPopItemClickListener;
import com.solvivo.jc.widget.XListView;
import com.solvivo.jc.widget.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 材料申请
 * 主材，辅材，领取，配货，发货，退货
 *
 */
public class MaterialOrderActivity extends BaseActivity implements OnClickListener, OnPopItemClickListener, XListViewListener{

	//返回
	@ViewInject(id = R.id.activity_materialorder_ll_back)
	private LinearLayout backLayout;
	//右侧
	@ViewInject(id = R.id.ll_materialorder_right)
	private LinearLayout rightLayout;
	//总支出
	@ViewInject(id = R.id.tv_totalmoney)
	private TextView totalMoneyText;
	//配货
	@ViewInject(id = R.id.rl_peihuo)
	private RelativeLayout peihuoLayout;
	//发货
	@ViewInject(id = R.id.rl_fahuo)
	private RelativeLayout fahuoLayout;
	//退货
	@ViewInject(id = R.id.rl_tuihuo)
	private RelativeLayout tuihuoLayout;
	//配货Icon
	@ViewInject(id = R.id.iv_peihuo)
	private ImageView peihuoIcon;
	//配货数量
	@ViewInject(id = R.id.tv_peihuonum)
	private TextView peihuoNumText;
	//发货Icon
	@ViewInject(id = R.id.iv_fahuo)
	private ImageView fahuoIcon;
	//发货数量
	@ViewInject(id = R.id.tv_fahuonum)
	private TextView fahuoNumText;
	//退货
	@ViewInject(id = R.id.iv_tuihuo)
	private ImageView tuihuoIcon;
	//退货数量
	@ViewInject(id = R.id.tv_tuihuonum)
	private TextView tuihuoNumText;
	//材料列表
	@ViewInject(id = R.id.material_list)
	private XListView materialListView;
	//加号
	@ViewInject(id = R.id.iv_jiahao)
	private ImageView addIcon;

	//空白Layout
	@ViewInject(id = R.id.rl_linkperson_wu)
	private RelativeLayout emptyLayout;
	//空白Text
	@ViewInject(id = R.id.tv_linkperson_wu)
	private TextView emptyText;
	//加载错误Layout
	@ViewInject(id = R.id.rl_linkperson_error)
	private RelativeLayout errorLayout;
	//重试Layout
	@ViewInject(id = R.id.ll_linkpersonclick)
	private LinearLayout retryLayout;
	//进度条
	@ViewInject(id = R.id.linkperson_progress)
	private ProgressBar progressBar;

	//添加按钮点击弹出列表
	private TopPopWindow typePopWindow;
	private UserInfo userInfo;
	//列表适配器
	private ShippingItemAdapter adapter;
	/**
	 * True only when the current request came from a pull-up; it decides whether reaching the end
	 * shows the "no more data" toast.
	 */
	private boolean isLoadMore;
	//申请列表总数
	private int totalCount = 0;
	//申请列表数据
	private List<ShippingInfoItem> shippingItems = new ArrayList<ShippingInfoItem>();

	/**
	 * Next page to request, counted from 1; reset to 1 by onResume and onRefresh and advanced
	 * after every successful response except an empty one.
	 */
	private int page = 1;
	private int pageSize = 20;
	//材料申请页的点击的哪个订单
	private String orderId = "";
	/**
	 * While true, the start of a request swaps the list for the full-screen progress view; pull
	 * gestures set it false so the list stays visible, and failures with nothing on screen set it
	 * back to true.
	 */
	private boolean showLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materialorder_layout);
		bindClickListeners();
		//埋点
		Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-"+ LogUtils.eventCategory +"-材料申请");
		
		AuthDBManager authDBManager = new AuthDBManager(mContext);
		// A view-only permission on the material-apply page hides the right-hand entry, so
		// GetMaterialActivity cannot be opened from here.
		boolean isOnlyview = authDBManager.isOnlyView(AuthDBManager.PageAuth.Materialapply.value());
		if(isOnlyview){
			rightLayout.setVisibility(View.GONE);
		}else{
			rightLayout.setVisibility(View.VISIBLE);
		}
		//设置右边有关添加材料的操作
		this.initTypePopWindow();
		userInfo = mApp.getUserInfo2();
		// orderId is sent with every request and forwarded to every launched screen; a missing
		// extra makes it null, replacing the "" default.
		orderId = getIntent().getStringExtra("orderId");
		// The adapter wraps the same list object that loadData fills, so appended items appear
		// once adapter.update is called.
		adapter = new ShippingItemAdapter(mContext, shippingItems);
		materialListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 1; the old items stay until that page
		// arrives and handleLoadResult clears them.
		page = 1;
		isLoadMore = false;
		loadData();
	}

	private void initTypePopWindow() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("主材申请");
		titles.add("辅材申请");
		ArrayList<Integer> picId = new ArrayList<Integer>();
		picId.add(R.drawable.zhucaishen);
		picId.add(R.drawable.fucaishen);
		typePopWindow = new TopPopWindow(this, titles,picId);
		typePopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Turns the plus icon from 45 degrees back to 0 around its centre in 200 ms when
				// the popup closes; setFillAfter keeps it at 0 afterwards.
				RotateAnimation rotateAnimation = new RotateAnimation(45, 0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(200);
				rotateAnimation.setFillAfter(true);
				addIcon.setAnimation(rotateAnimation);
			}
		});
	}

	/**
	 * 给点击事件绑定监听器
	 */
	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		peihuoLayout.setOnClickListener(this);
		fahuoLayout.setOnClickListener(this);
		tuihuoLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		materialListView.setXListViewListener(this);
		// Both pull directions are on; XListView calls back onRefresh and onLoadMore below.
		materialListView.setPullRefreshEnable(true);
		materialListView.setPullLoadEnable(true);
	}

	
	@Override
	public void onRefresh() {
		// Refresh is refused offline, and the indicators are stopped at once because no request
		// will end them.
		if(!ToastUtils2.isNetworkAvailable(mContext)){
			ToastUtils2.showToast(this, "网络异常!");
			stopListRefresh();
		}else{
			isLoadMore = false;
			showLoading = false;
			page = 1;
			loadData();
		}
	}

	
	@Override
	public void onLoadMore() {
		// Load-more keeps the page counter, which the last success already advanced to the next
		// page, and does no network check, so offline errors arrive through onFailure.
		showLoading = false;
		isLoadMore = true;
		loadData();
	}
	
	
	/**
	 * Both indicators are stopped on every outcome because the callback does not know which
	 * gesture started the request.
	 */
	private void stopListRefresh() {
		materialListView.stopRefresh();
		materialListView.stopLoadMore();
	}

	//显示空数据视图
	private void showEmptyView() {
		materialListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Loading reuses the error container with the progress bar shown and retry hidden;
	 * showRetryView flips those two.
	 */
	protected void showLoadingView() {
		try {
			materialListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showListView() {
		try {
			materialListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	protected void showRetryView() {
		try {
			materialListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/**
	 * The anonymous callback reads the activity fields when the response arrives, not when the
	 * request was sent.
	 */
	private void loadData(){
		HashMap<String, String> getauthsmap = new HashMap<String, String>();
		getauthsmap.put("orderid", orderId);
		getauthsmap.put("page",page + "");
		getauthsmap.put("pagesize",pageSize + "");
		mHttpApi.request(paramFactory("v3.7", true, "ApplyMaterialOrAuxiliary",getauthsmap, true),new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleLoadResult((String)o);
			}
			@Override
			public void onStart() {
				super.onStart();
				if (showLoading) {
					showLoadingView();
				}
			}
			public void handleLoadResult(String result){
				super.onSuccess(result);
				if(!StringUtils.isNullOrEmpty(result)){
					try{
						ShippingInfo jsonbean = JsonParser.parse(result, ShippingInfo.class);
						// Anything but issuccess == 1, including a null parse result, goes to the
						// retry view.
						if(jsonbean != null && jsonbean.issuccess == 1){
							showListView();
							totalMoneyText.setText("￥"+jsonbean.allmoney);
							totalCount = jsonbean.count;
							stopListRefresh();
							// The list counts as complete when it already holds count items on a
							// page after the first: nothing is appended and a pull-up gets the "no
							// more data" toast. Example with count 40 and pagesize 20: pages 1 and
							// 2 fill the list to 40, so the answer for page 3 lands here.
							if (shippingItems.size() >= totalCount && page != 1) {
								if (page == 1) {
									showEmptyView();
								} else {
									if (isLoadMore) {
										ToastUtils2.showToast(MaterialOrderActivity.this, "暂无更多数据!");
									}
								}
							} else {
								// A count of 0 shows the empty view and returns before page++, so
								// the next request asks for the same page again.
								if (totalCount == 0) {
									showEmptyView();
									return;
								} else {
									if (page == 1) {
										// Clearing only on page 1 lets refresh and resume replace
										// the list while load-more appends to it.
										shippingItems.clear();
									}
									shippingItems.addAll(jsonbean.applylist);
									adapter.update(shippingItems);
								}
							}
							// Runs after both branches above, so page advances even when the list
							// was already complete.
							page++;
						}else{//请求出错 或者为空
			    			// Resetting showLoading makes the next attempt, including a retry tap,
			    			// show the progress view.
			    			showRetryView();
			    			showLoading = true;
			    		}
					}catch(Exception e){
						// Exceptions thrown while handling the result are logged and handled as a
						// failed request.
						LogUtils.log("str","报错--"+e.getMessage());
						onFailure(e, 0, e.getMessage());
					}
				}else{
					// An empty or null body is handled as a failure with the body as the message.
					onFailure(null, 0, result);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopListRefresh();
				// With nothing loaded the screen switches to retry; once items are shown they stay
				// and only the toast reports the error.
				if(shippingItems.size() == 0){
					showLoading = true;
					showRetryView();
					ToastUtils2.showToast(MaterialOrderActivity.this, "网络异常!");
				}else{
					ToastUtils2.showToast(MaterialOrderActivity.this, "网络异常!");
				}
				
			}
		},true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_linkpersonclick:
			// Retry keeps the current page and flags, so it repeats whichever request failed.
			loadData();
			break;
		case R.id.activity_materialorder_ll_back:
			finish();
			break;
		case R.id.ll_materialorder_right:
			Intent intent = new Intent(this,GetMaterialActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case R.id.rl_peihuo:
			// DistriAndDeliverActivity gets the order under "orderid" plus a "from" code: "0" from
			// the distribution tile, "1" from delivery, "2" from return.
			Intent peihuo = new Intent(this,DistriAndDeliverActivity.class);
			peihuo.putExtra("orderid",orderId);
			peihuo.putExtra("from", "0");
			startActivity(peihuo);
			break;
		case R.id.rl_fahuo:
			Intent fahuo = new Intent(this,DistriAndDeliverActivity.class);
			fahuo.putExtra("orderid",orderId);
			fahuo.putExtra("from", "1");
			startActivity(fahuo);
			break;
		case R.id.rl_tuihuo:
			Intent tuihuo = new Intent(this,DistriAndDeliverActivity.class);
			tuihuo.putExtra("orderid",orderId);
			tuihuo.putExtra("from", "2");
			startActivity(tuihuo);
			break;
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Positions follow the title order in initTypePopWindow: 0 main material, 1 auxiliary; the
		// two targets receive the order under "orderId" and "orderid" respectively.
		switch (position) {
		case 0:
			Intent intent = new Intent(this,SelectMainMaterialActivity.class);
			// FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top instead of
			// stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case 1:
			Intent SelectM = new Intent(this,SelectMinorMaterialActivity.class);
			SelectM.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SelectM.putExtra("orderid",orderId);
			startActivity(SelectM);
			break;
		}
	}
	/**
	 * Binds ShippingInfoItem rows through a view holder kept in each row's tag, marking the first
	 * row of each run of equal createtime values.
	 */
	private class ShippingItemAdapter extends BaseListAdapter<ShippingInfoItem>{
		public ShippingItemAdapter(Context context, List<ShippingInfoItem> values) {
			super(context, values);
		}
		@Override
		protected View getItemView(View convertView, int position) {
			ShippingItemViewHolder holder;
			if(convertView == null){
				holder = new ShippingItemViewHolder();
				convertView = mInflater.inflate(R.layout.activity_materialorder_item_layout, null);
				holder.topLineView = convertView.findViewById(R.id.view_xian_top);
				holder.payOkIcon = (ImageView)convertView.findViewById(R.id.iv_payok);
				holder.payOkBottomIcon = (ImageView)convertView.findViewById(R.id.iv_payokbottom);
				holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
				holder.materialNameText = (TextView)convertView.findViewById(R.id.tv_materialname);
				holder.materialTypeText = (TextView)convertView.findViewById(R.id.tv_materialtype);
				holder.priceText = (TextView)convertView.findViewById(R.id.tv_materialone);
				holder.numText = (TextView)convertView.findViewById(R.id.tv_materialnum);
				holder.totalText = (TextView)convertView.findViewById(R.id.tv_materialtotal);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_xian);
				holder.radioLayout = (RelativeLayout)convertView.findViewById(R.id.rl_radio_0_n);
				convertView.setBackgroundResource(R.drawable.btn_white_gray_bg);
				convertView.setTag(holder);
			}else{
				holder = (ShippingItemViewHolder)convertView.getTag();
			}
			// Recycled rows are reset on each bind: this screen always shows the normal item
			// layout and never the radio layout.
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.radioLayout.setVisibility(View.GONE);
			final ShippingInfoItem shippingInfoItem = mValues.get(position);
			if (shippingInfoItem != null) {
				// Only the yyyy-MM-dd form is shown, while the grouping below compares the full
				// createtime strings.
				holder.timeText.setText(StringUtils.formatDate("yyyy-MM-dd", shippingInfoItem.createtime));
				holder.materialNameText.setText(shippingInfoItem.materialname);
				holder.priceText.setText("￥"+shippingInfoItem.price);
				holder.numText.setText(""+shippingInfoItem.count);
				holder.totalText.setText("￥"+shippingInfoItem.allprice);
			}
			// Example: createtimes A, A, B put the marker on rows 0 and 2; row 0 has no
			// predecessor and is covered by the position == 0 branch.
			if (position > 0) {
				//判断分组属性,当前项和前一项做比较
				//若当前项和前一项相同，说明当前Item不是一个新分组，不显示组头
				//若当前项和前一项不相同，说明当前Item是一个新分组，显示组头
				if (!mValues.get(position).createtime.equals((mValues.get(position-1)).createtime)) {
					holder.payOkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.payOkIcon.setVisibility(View.GONE);
				}
			}
			if (position == 0) {
				holder.payOkIcon.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the top view's space on the first row while hiding it.
				holder.topLineView.setVisibility(View.INVISIBLE);
			} else {
				holder.topLineView.setVisibility(View.VISIBLE);
			}
			//点击物流详情
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,LogisticsDetailActivity.class);
					intent.putExtra("materialorderid", ""+shippingInfoItem.materialorderid);
					intent.putExtra("detailid", ""+shippingInfoItem.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		private class ShippingItemViewHolder{
			private ImageView payOkIcon;//付款成功时候左上角的标示
			private ImageView payOkBottomIcon;//付款成功时候底部的标示
			private TextView timeText;
			private TextView materialNameText;//物品名称
			private TextView materialTypeText;//物品规格
			private TextView priceText;//物品价格
			private TextView numText;//数量
			private TextView totalText;//总价
			private RelativeLayout itemLayout;//普通的Item的布局
			private RelativeLayout radioLayout;//付款的item的布局
			private View topLineView;
		}
	}
}
