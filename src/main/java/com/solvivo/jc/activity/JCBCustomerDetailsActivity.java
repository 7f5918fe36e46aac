/*
 * Shows one order's customer header and a key/value product list, fetched by the "orderId" intent
 * extra. onResume calls requestOrderDetail every time the screen comes back, and its callback
 * drives the view states: loadStart while waiting, showReloadState on failure or a non-"1"
 * isSuccess, and loadSuccess followed by loadDataEmpty when the list is empty. The parsed
 * JCBDetailsInfo is kept in detailsInfo and bound by bindDetails, which also seeds followState.
 * Tapping the follow icon turns followState into followOpType and posts it through requestFollow,
 * whose reply flips the icon and the state.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.JCBDetailsInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 客户详情
 */
public class JCBCustomerDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	//客户信息
	private RelativeLayout titleNameLayout;
	private CircleImageView photoImg;
	private TextView nameTv; 
	private TextView sourceTv;
	private TextView estateTv;
	private ImageView followImg;
	private View driverView;
	
	//详情列表
	private ListView contentList;
	private ProductInfoAdapter productAdapter;
	/**
	 * This same instance is handed to productAdapter in initViews and is never reassigned, so it
	 * is never null and the adapter always reads its current contents.
	 */
	private List<JCBDetailsInfo.ProductInfoList> productList=new ArrayList<JCBDetailsInfo.ProductInfoList>();
	
	//详细信息
	private JCBDetailsInfo detailsInfo;
	
	//加载界面
	private LinearLayout loadingTipLayout;
	private TextView loadingTipTv;
	private ProgressBar loadingProgress;
	private LinearLayout loadingReloadLayout;
	private ImageView loadingErrorImg;
	private ImageView loadingTipImg;
	private RelativeLayout loadingLayout;
	
	//按钮
	private ImageView downloadImg;
	private TextView backTv;
	private TextView wskqTv;
	
	private AuthDBManager authDbManager;
	private String orderId;//订单id
	
	private TextView noticeTv;
	private RelativeLayout noticeLayout;
	private View noticeLine;
	private String unusedText;
	private TextView detailTv;
	private RelativeLayout detailLayout;
	private View detailLine;
	private TextView tipTv;
	private RelativeLayout tipLayout;
	private View tipLine;
	private TextView contactTv;
	private RelativeLayout contactLayout;
	private View contactLine;
	private TextView remarkTv;
	private RelativeLayout remarkLayout;
	private View remarkLine;
	private TextView extraTv;
	private RelativeLayout extraLayout;
	private View extraLine;
	private TextView statusTv;
	private RelativeLayout statusLayout;
	private View statusLine;
	private TextView timeTv;
	private RelativeLayout timeLayout;
	private View timeLine;
	private TextView priceTv;
	private RelativeLayout priceLayout;
	private View priceLine;
	private boolean isKnowCurrent;
	
	/**
	 * Stays 0 until bindDetails reads isFollow as "1" or "2" or a follow reply sets it; while it
	 * is still 0, onFollowClick sends nothing.
	 */
	private int followState;//关注状态，1未关注，2已关注
	/**
	 * Set from followState just before requestFollow and read again when its reply arrives to pick
	 * the icon and message; once set to "1" or "2" it is never reset to "0".
	 */
	private String followOpType = "0";//0不变，1为关注，2为取消关注
	private boolean isFirstLoad=true;
	
    private boolean isLoaded;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setView(R.layout.activity_jcb_customer_details);
		closeTitle();
		// Views must be looked up before bindClickListeners attaches to them; no data is requested
		// here because onResume runs right after onCreate and does that.
		initViews();
		bindClickListeners();
    }


	private void initViews() {
		authDbManager=new AuthDBManager(mContext);
		isKnowCurrent = (5 == mApp.getUserInfo2().knowcurrent);

		// getStringExtra returns null when the extra is absent, and that value is then sent as the
		// order id in both requests.
		orderId=getIntent().getStringExtra("orderId");
		
		contentList=(ListView) findViewById(R.id.jcb_customer_details_content_lv);
		// The adapter shares the productList field, so the clear and addAll in the detail reply
		// change its rows directly; notifyDataSetChanged is still needed to redraw them.
		productAdapter=new ProductInfoAdapter(productList);
		contentList.setAdapter(productAdapter);
				
		photoImg=(CircleImageView) findViewById(R.id.jcb_customer_details_photo_img);
		nameTv=(TextView) findViewById(R.id.jcb_customer_details_name_tv);
		sourceTv=(TextView) findViewById(R.id.jcb_customer_details_laiyuan_tv);
		estateTv=(TextView) findViewById(R.id.jcb_customer_details_loupan_tv);
		downloadImg=(ImageView) findViewById(R.id.jcb_customer_details_download_img);
		followImg = (ImageView) findViewById(R.id.jcb_customer_details_guanzhu_img);
		backTv=(TextView) findViewById(R.id.jcb_customer_details_back_tv);
		wskqTv=(TextView) findViewById(R.id.jcb_customer_details_wskq_tv);
		
		loadingLayout=(RelativeLayout) findViewById(R.id.jcb_customer_details_loading_rl);
		
		loadingTipLayout=(LinearLayout) findViewById(R.id.jcb_customer_details_loading_tip_ll);
		loadingReloadLayout=(LinearLayout) findViewById(R.id.jcb_customer_details_loading_clickreload_ll);
		loadingTipImg=(ImageView) findViewById(R.id.jcb_customer_details_loading_tip_img);
		loadingTipTv=(TextView) findViewById(R.id.jcb_customer_details_loading_tip_tv);
		loadingProgress=(ProgressBar) findViewById(R.id.jcb_customer_details_loading_pb);
		loadingErrorImg=(ImageView) findViewById(R.id.jcb_customer_details_loading_error_img);
		titleNameLayout=(RelativeLayout) findViewById(R.id.jcb_customer_details_title_name_rl);
		driverView=findViewById(R.id.jcb_customer_details_driver_vw);
		
	}
	
	/**
	 * Requires a parsed detailsInfo, so it is only called from the success branch of the detail
	 * reply. An isFollow of "1" or "2" sets both the icon and followState; an empty value shows
	 * the unfollowed icon but leaves followState as it was, and any other value changes neither.
	 */
	private void bindDetails() {
		//关注图标
		if (StringUtils.isNullOrEmpty(detailsInfo.isFollow)) {
			followImg.setBackgroundResource(R.drawable.guanzhu_unseleted);
		}else {
			if ("1".equals(detailsInfo.isFollow)) {
				followState = 1 ;
				followImg.setBackgroundResource(R.drawable.guanzhu_unseleted);
			}else if ("2".equals(detailsInfo.isFollow)) {
				followState = 2 ;
				followImg.setBackgroundResource(R.drawable.guanzhu_seleted);
			}
		}
		
		
		if (!StringUtils.isNullOrEmpty(detailsInfo.solvivoName)) {
			nameTv.setText(detailsInfo.solvivoName);
		}else {
			nameTv.setText("");
		}
		
		if (!StringUtils.isNullOrEmpty(detailsInfo.productTypeName)) {
			sourceTv.setText("来源："+detailsInfo.productTypeName);
		}else {
			sourceTv.setText("来源："+"");
		}
		
		// The estate line needs both parts, e.g. estateName "A" and area "B" give "A B"; if either
		// is empty the line is blank.
		if (!StringUtils.isNullOrEmpty(detailsInfo.estateName)&&!StringUtils.isNullOrEmpty(detailsInfo.area)) {
			estateTv.setText(detailsInfo.estateName+" "+detailsInfo.area);
		}else {
			estateTv.setText("");
		}
	}
	

	
	
	private void bindClickListeners() {
		backTv.setOnClickListener(this);
		wskqTv.setOnClickListener(this);
		downloadImg.setOnClickListener(this);
		followImg.setOnClickListener(this);
		loadingErrorImg.setOnClickListener(this);
	}

	/**
	 * super.onClick runs first for every click, then the switch handles the ids wired in
	 * bindClickListeners; the error image is the retry button shown by showReloadState.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent=null;
		switch (v.getId()) {
		case R.id.jcb_customer_details_back_tv:
			finish();
			break;
			
		case R.id.jcb_customer_details_wskq_tv://完善客情
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix+"-"+LogUtils.appVersion+"-客户详情", "点击", "完善客情");
			intent=new Intent();
			intent.setClass(this, ClientDetailActivity.class);
			// Passes the order id, the current user's soufunid as owner and onlyview 0; when that
			// screen closes, onResume reloads this one.
			intent.putExtra("orderId", orderId);
			intent.putExtra("ownersoufunid", AgentApp.getInstance().getUserInfo2().soufunid);
			intent.putExtra("onlyview", 0);
			startActivity(intent);
			break;
		case R.id.jcb_customer_details_loading_error_img://重新加载
			requestOrderDetail();
			break;
		case R.id.jcb_customer_details_guanzhu_img://关注
			onFollowClick();
			break;
		}
	}
	
	/**
	 * Taps that isFastClick reports as too quick are ignored. Otherwise state 1 (not followed)
	 * asks to follow with "1" and state 2 (followed) asks to cancel with "2".
	 */
	public void onFollowClick() {
		if (!ToastUtils2.isFastClick()) {
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix+"-"+LogUtils.appVersion+"-客户详情", "点击", "关注");
			if (followState == 1) {
				followOpType = "1";
			}else if (followState == 2) {
				followOpType = "2";
			}
			// With followState still 0 the type stays "0", so no request is sent.
			if (!StringUtils.isNullOrEmpty(followOpType) && !followOpType.equals("0")) {
				requestFollow();
			}
		}
	}
	
	/**
	 * 关注网络请求
	 */
	private void requestFollow() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderid", orderId);
		param.put("optype", followOpType);
		LogUtils.debug("cj", "postAtention--OpType--" + followOpType);
		param.put("OperOrderType", "1");
		// The reply's issuccess decides the outcome; onFailure only runs the base handler, so a
		// network error leaves the icon and followState unchanged.
		mHttpApi.request(paramFactory("v4.0", true, "IsAttention",
				param, true), new AjaxCallBack() {
			private RequestResult result;

			@Override
			public void onSuccess(Object t) {
				handleFollowResponse((String) t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			};

			public void handleFollowResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					result = JsonParser.parse(t, RequestResult.class);
					if (result != null) {
						if (!StringUtils.isNullOrEmpty(result.issuccess)) {
							if (result.issuccess.equals("1")) {
								// For example a "2" reply with issuccess "1" shows the unfollowed
								// icon and sets followState 1, so the next tap sends "1".
								if (followOpType.equals("2")) {
									followImg.setBackgroundResource(R.drawable.guanzhu_unseleted);
									ToastUtils2.showToast(mContext, "已取消关注");
									followState = 1;
								}else if (followOpType.equals("1")) {
									followImg.setBackgroundResource(R.drawable.guanzhu_seleted);
									ToastUtils2.showToast(mContext, "关注成功");
									followState = 2;
								}
							}else {
								// Any issuccess other than "1" shows the server's errormessage; an
								// empty body, an unparsable reply or an empty issuccess shows
								// nothing.
								ToastUtils2.showToast(mContext, result.errormessage);
							}
						}
					}
				}
			}

		}, true);
	}
	
	/**
	 * 请求列表信息
	 */
	private void requestOrderDetail(){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("OperSolvivoID", AgentApp.getInstance().getUserInfo2().soufunid);
		mHttpApi.request(paramFactoryNew("getOrderDetail", map),new AjaxCallBack(){

			@Override
			public void onSuccess(Object t) {
				handleDetailResponse((String)t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Hides the follow icon while the request runs; it only comes back through
				// loadSuccess.
				loadStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure switches to the reload view without a toast.
				showReloadState();
			}
			
			// loadSuccess runs only once isSuccess is "1"; an unparsable reply, a missing flag or
			// any other isSuccess switches to the reload view.
			public void handleDetailResponse(String s) {
				super.onSuccess(s);
				if (!StringUtils.isNullOrEmpty(s)) {
					detailsInfo=JsonParser.parse(s, JCBDetailsInfo.class);
					if (detailsInfo != null) {
						if (!StringUtils.isNullOrEmpty(detailsInfo.isSuccess)) {
							if (detailsInfo.isSuccess.equals("1")) {
								// loadSuccess runs before the list check so that, for an empty
								// list, the lines below can hide the list again and show the empty
								// tip.
								loadSuccess();
								// Clearing first keeps a reload from appending rows to those of an
								// earlier load; a null productInfoList leaves the list empty.
								productList.clear();
								if (detailsInfo.productInfoList != null) {
									productList.addAll(detailsInfo.productInfoList);
								}
								// productList is never null here, so only the size decides between
								// redrawing and the empty tip.
								if (productList!=null&&productList.size()>0) {
									productAdapter.notifyDataSetChanged();
								}else {
									contentList.setVisibility(View.GONE);
									loadDataEmpty("暂无数据", 0);
								}
								// Runs for empty and non-empty lists alike, so the header and
								// follow state are filled whenever isSuccess is "1".
								bindDetails();
							}else {
								showReloadState();
								ToastUtils2.showToast(mContext, detailsInfo.message);
							}
						}else {
							showReloadState();
						}
					}else {
						showReloadState();
					}
				}else {
					showReloadState();
					// Only an empty body gets this generic toast; a non-"1" isSuccess shows the
					// server's message instead.
					ToastUtils2.showToast(mContext, "网络请求失败");
				}
			}
		},true);
		
	}

	
	/**
	 * 功能:请求数据开始显示loadding界面（loading按钮,文字,背景等）
	 */
	@Override
	public void loadStart() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingTipLayout.setVisibility(View.GONE);
		loadingReloadLayout.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
		followImg.setVisibility(View.GONE);
	}

	/**
	 * 功能:请求数据返回为null或者没有数据时，显示“请求失败，点击重新加载，再返回的”界面（标题、错误图片，文字,按钮等)
	 */
	public void showReloadState() {
		// Hides the header, divider, list and follow icon and leaves only the reload block, whose
		// error image calls requestOrderDetail again.
		titleNameLayout.setVisibility(View.GONE);
		driverView.setVisibility(View.GONE);
		contentList.setVisibility(View.GONE);
		followImg.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingTipLayout.setVisibility(View.GONE);
		loadingReloadLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 功能:请求数据成功，显示内容界面
	 */
	@Override
	public void loadSuccess() {
		// Shows the header, divider, list and follow icon that loadStart or showReloadState may
		// have hidden.
		loadingLayout.setVisibility(View.GONE);
		titleNameLayout.setVisibility(View.VISIBLE);
		driverView.setVisibility(View.VISIBLE);
		contentList.setVisibility(View.VISIBLE);
		followImg.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 数据为空时显示提示*/
	@Override
	public void loadDataEmpty(String str, int id) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingReloadLayout.setVisibility(View.GONE);
		loadingTipLayout.setVisibility(View.VISIBLE);
		// An id of 0 keeps the tip image already set; this screen always passes 0, so only the
		// text changes.
		if (id != 0) {
			loadingTipImg.setBackgroundResource(id);
		}
		loadingTipTv.setText(str);
	}


	
	/**
	 * 功能： listview适配器
	 */
	public class ProductInfoAdapter extends BaseAdapter{
		private List<JCBDetailsInfo.ProductInfoList> productList=new ArrayList<JCBDetailsInfo.ProductInfoList>();
		private ProductInfoHolder holder;

		public ProductInfoAdapter(List<JCBDetailsInfo.ProductInfoList> plist){
			productList=plist;
		}
		
		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row carries its holder in the tag, so the two findViewById calls run only
			// when a row is first inflated.
			if (convertView == null) {
				holder=new ProductInfoHolder();
				getLayoutInflater();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.jcb_customer_details_listview_item, null);
				holder.keyTv = (TextView) convertView.findViewById(R.id.jcb_customer_details_key_tv);
				holder.valueTv = (TextView) convertView.findViewById(R.id.jcb_customer_details_value_tv);
				convertView.setTag(holder);
			}else {
				holder=(ProductInfoHolder) convertView.getTag();
			}
			
			// position is below getCount, so the lookup stays within the shared list.
			JCBDetailsInfo.ProductInfoList obj=productList.get(position);
			holder.keyTv.setText(obj.key);
			holder.valueTv.setText(obj.value);
			
			return convertView;

		}

		private class ProductInfoHolder {
			public TextView keyTv,valueTv;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, such as back from
		// ClientDetailActivity, so the details are fetched again and the list, header and follow
		// state are rebuilt each time.
		requestOrderDetail();
	}

}
