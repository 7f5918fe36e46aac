/*
 * Shows a paged, searchable list of material waybills for one order. The list is filtered by
 * material type (main or auxiliary) and by one of five bill-type tabs, where type 4 switches to
 * the return list request. Tab clicks, search input, pull-to-refresh, load-more and the error
 * placeholder all end in loadBills. loadBills requests page pageIndex and routes the latest
 * response through ajaxCallback into billItems, the list that BillAdapter renders. isRequesting is
 * the shared guard: it is set when a list or row-action request starts and cleared by the response
 * handlers, and most UI actions are ignored while it is set. resetList must run before loadBills
 * whenever the filter changes, because a response appends to whatever billItems already holds.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.jc.entity.AddEntityInfo;
import com.solvivo.jc.entity.BillInfoList;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.DeletableEditText;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 材料运单页面
 */
public class MaterialWaybill extends BaseActivity implements XListView.XListViewListener {
	/**
	 * Values of materialType; sent to the server as the MaterialType string "0" or "1" and passed
	 * on to the apply screen.
	 */
	public static final int MAIN_MATERIAL = 0;      //主要材料
    public static final int AUXILIARY_MATERIAL = 1; //辅助材料
	/**
	 * Ranges over 0 to 4, one per tab; 4 selects the return list, its row buttons and its actions,
	 * while 0 to 3 are sent as the BillType parameter.
	 */
	private int currentBillType = 0;      //当前运单状态
	private int materialType = MAIN_MATERIAL;       //当前材料类型     

	private TextView backText;                      //返回按钮
	private TextView mainMaterialTab;               //主要材料标签
	private TextView auxiliaryMaterialTab;          //辅助材料标签
	private DeletableEditText searchEditText;       //查询文本框
	private TextView allTab;                        //全部标签
	private TextView sendTab;                       //待发货标签
	private TextView receiveTab;                    //待收货标签
	private TextView pickupTab;                     //待签收标签
	private TextView returnTab;                     //退货标签
	private View allIndicator;                      //全部标识
	private View sendIndicator;                     //待发货标识
	private View receiveIndicator;                  //待收货标识
	private View returnIndicator;                   //退货标识
	private View pickupIndicator;                   //待签收标识
	private ImageView addButton;                    //申请按钮

	private XListView waybillListView;              //运单列表
	private LinearLayout errorLayout;      //加载失败的占位页面
	private ProgressBar progressBar;       //加载中的占位页面
	private TextView errorMessageText;     //加载失败的文字
	private BillAdapter billAdapter;       //运单适配器

	private RelativeLayout searchLayout;            //查询布局

    private String keyword = "";                    //查询关键词
    private String orderId;                         //订单id
    /**
     * Kept as a string because it goes straight into the request parameter map.
     */
    private String pageSize = "10";                 //每页数量             
	/**
	 * 1-based; advanced after each successful page that has records and set back to 1 by
	 * resetList.
	 */
	private int pageIndex = 1;                      //当前页面

	/**
	 * Set from RecordCount on each successful list response and compared by onLoadMore with the
	 * number of loaded items.
	 */
	private String totalCount;                      //总数量
	private boolean isLoadingMore;                  //是否加载更多
	/**
	 * Set by onRefresh so ajaxCallback.onStart keeps the list visible instead of showing the
	 * full-screen progress bar; cleared by loadSuccess and showLoadError.
	 */
	private boolean isRefreshing;                   //是否刷新
	/**
	 * Blocks new list loads and row actions while a request is pending; cleared by the list
	 * handlers and by the row-action callbacks.
	 */
	private boolean isRequesting;                   //是否请求中
	/**
	 * Incremented for each list request; each request's callback keeps its own number and forwards
	 * only if it still equals this field.
	 */
	private int loadSeq;                            //最近一次列表请求的序号
	/**
	 * Set by a search edit so the next response clears billItems before adding, which makes a new
	 * keyword's results replace anything loaded in between; cleared after each list response.
	 */
	private boolean isSearching;                    //是否查询中
	
	private BillInfoList.BillItem selectedBill;       //选中的运单项
	
	private List<BillInfoList.BillItem> billItems = new ArrayList<BillInfoList.BillItem>();   //数据源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_waybill_material);
		closeTitle();           //关闭title
		// getStringExtra gives null when the extra is missing, and that value is then sent as
		// OrderID in every request.
		orderId = getIntent().getStringExtra("orderId"); 
		initViews();            //初始化控件
	}

	private void initViews() {
        // Records a page event whose name joins two LogUtils fields and a fixed label with "-".
        EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "材料申请");
		
		backText = (TextView) findViewById(R.id.tv_header_back);

		mainMaterialTab = (TextView) findViewById(R.id.tv_main_material);
		auxiliaryMaterialTab = (TextView) findViewById(R.id.tv_auxiliary_material);
		addButton = (ImageView) findViewById(R.id.iv_add);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_find);
		searchEditText = (DeletableEditText) findViewById(R.id.et_findby_price_or_pinmain);
		searchEditText.setTextchangeL(new DeletableEditText.TextChangeListener() {
			
			@Override
			public void onTextChanged(String text) {
				// Trimmed, so input made only of spaces searches with an empty keyword.
				keyword = text.trim();
				// isRequesting is forced off so each keystroke can start a new request even while
				// an older one is pending; only the latest request's response reaches the list.
				isRequesting = false;
				isSearching = true;
				// Starts the new keyword from page 1 with an empty list.
				resetList();
				loadBills();
			}
		});
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEditText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The IME search key reloads the current keyword from the first page.
                    if (!isRequesting) {
                        resetList();
                        loadBills();
                    }
                    // Returning true consumes the search action; any other action returns false
                    // and gets the default handling.
                    return true;
                }
                return false;
            }
        });
        
		allTab = (TextView) findViewById(R.id.tv_all);
		sendTab = (TextView) findViewById(R.id.tv_watefa);
		receiveTab = (TextView) findViewById(R.id.tv_wateshou);
		pickupTab = (TextView) findViewById(R.id.tv_get);
		returnTab = (TextView) findViewById(R.id.tv_back);
		allIndicator = findViewById(R.id.v_all);
		sendIndicator = findViewById(R.id.v_watefa);
		receiveIndicator = findViewById(R.id.v_wateshou);
		pickupIndicator = findViewById(R.id.v_get);
		returnIndicator = findViewById(R.id.v_back);
		waybillListView = (XListView) findViewById(R.id.xlv_customer);
		// The activity receives the pull-to-refresh and load-more callbacks, onRefresh and
		// onLoadMore below.
		waybillListView.setXListViewListener(this);
		waybillListView.setPullRefreshEnable(true);
		waybillListView.setPullLoadEnable(true);
		
		// Starts over the empty billItems; handleResponse installs a fresh adapter when the first
		// page arrives.
		billAdapter = new BillAdapter();
		waybillListView.setAdapter(billAdapter);
		
		errorLayout = (LinearLayout) findViewById(R.id.rl_mater_error);
		progressBar = (ProgressBar)findViewById(R.id.pb_mater_loading_progress);
		errorMessageText = (TextView) findViewById(R.id.tv_mater_errormessage);

		// All these views share onClick below, which dispatches on the view id.
		backText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		allTab.setOnClickListener(this);
		sendTab.setOnClickListener(this);
		receiveTab.setOnClickListener(this);
		pickupTab.setOnClickListener(this);
		returnTab.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		mainMaterialTab.setOnClickListener(this);
		auxiliaryMaterialTab.setOnClickListener(this);
		// First load: bill type 0, main material, empty keyword, page 1.
		loadBills();
	}

	@Override
	public void onClick(View v) {
		// Each tab case ignores the click while a request is pending or when that tab is already
		// current; switchBillType then clears the list and reloads.
		switch (v.getId()) {
		case R.id.tv_header_back:
			finish();
			break;
		case R.id.iv_add:
			startGetMaterial();            //申请材料
			break;
		case R.id.tv_back:
			if (isRequesting || currentBillType == 4) {
				return;
			}
			switchBillType(currentBillType, 4);    //切换到退货运单
			break;
		case R.id.tv_main_material:
			if (isRequesting || materialType == MAIN_MATERIAL) {
				return;
			}
			// The list is cleared before the type changes so the reload starts from page 1 under
			// the new MaterialType; the selected bill-type tab stays as it is.
			resetList();
			materialType = MAIN_MATERIAL;
			loadBills();
			updateTabStyle();
			break;
		case R.id.tv_auxiliary_material:
			if (isRequesting || materialType == AUXILIARY_MATERIAL) {
				return;
			}
			resetList();
			materialType = AUXILIARY_MATERIAL;
			loadBills();
			updateTabStyle();
			break;
        // Reloads page 1 with the current keyword.
        case R.id.rl_find:
            if (isRequesting) {
                return;
            }
            resetList();
            loadBills();
            break;
		case R.id.tv_all:
			if (isRequesting || currentBillType == 0) {
				return;
			}
			switchBillType(currentBillType, 0);    //切换到全部运单
			break;
		case R.id.tv_watefa:
			if (isRequesting || currentBillType == 1) {
				return;
			}
			switchBillType(currentBillType,1);    //切换到待发货
			break;
		case R.id.tv_wateshou:
			if (isRequesting || currentBillType == 2) {
				return;
			}
			switchBillType(currentBillType,2);    //切换到待收货
			break;
		case R.id.tv_get:
			if (isRequesting || currentBillType == 3) {
				return;
			}
			switchBillType(currentBillType,3);    //切换到待签收
			break;
		// Retries with the current filters and page; loadBills itself ignores the click if a
		// request is pending.
		case R.id.rl_mater_error:
			loadBills();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始申请材料
	 */
	public void startGetMaterial(){
		Intent intent = new Intent(this,GetMaterialActivity.class);
		intent.putExtra("orderId",orderId);
		intent.putExtra("materialType", materialType);
		// The result comes back in onActivityResult, which checks only the result code.
		startActivityForResult(intent, 100);
	}

	/**
	 * 拨打电话
	 */
	public void callSupplier(String callPhone){
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call; a
		// null or empty number only shows a toast.
		if (!StringUtils.isNullOrEmpty(callPhone)) {
			Uri uri = Uri.parse("tel:" + callPhone);
			Intent intentPhone = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intentPhone);
		}else {
			ToastUtils2.showToast(mContext, "该供应商无联系电话");
		}
	}

	/**
	 * 打开运单详情
	 */
	public void openBillDetail(BillInfoList.BillItem item){
		// The detail screen learns from isReturn whether the item came from the return tab (type
		// 4) or a waybill tab.
		if (currentBillType == 4) {
			item.isReturn = true;  //当前为退货运单
		}else {
			item.isReturn = false;  //当前为运单
		}
		Intent intent = new Intent();
		intent.setClass(MaterialWaybill.this, WaybillDetailActivity.class);
		intent.putExtra("BillItem", item);
		item.MaterialType = materialType+"";
		startActivity(intent);
	}

	/**
	 * 更新主要材料/辅助材料标签样式
	 */
	@SuppressLint("NewApi")
    public void updateTabStyle() {
		// The selected tab gets the pressed drawable and blue text and the other gets white text;
		// any other materialType value leaves both styles unchanged.
		if (materialType == MAIN_MATERIAL) {
			mainMaterialTab.setTextColor(getResources().getColor(R.color.blue_08));
			mainMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_left_pressed));
			auxiliaryMaterialTab.setTextColor(getResources().getColor(R.color.white));
			auxiliaryMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_right));
		} else if(AUXILIARY_MATERIAL == materialType){
			mainMaterialTab.setTextColor(getResources().getColor(R.color.white));
			mainMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_left));
			auxiliaryMaterialTab.setTextColor(getResources().getColor(R.color.blue_08));
			auxiliaryMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_right_pressed));
		}
	}

	/**
	 * 切换运单类型状态
	 */
	public void switchBillType(int oldtype, int newtype) {
		
		// Unstyles the old tab first and then styles the new one, so calling with old and new both
		// 0 (as onActivityResult may) ends with tab 0 styled as selected. Values outside 0 to 4
		// fall to default and change nothing on that side.
		switch (oldtype) {
		case 0:
			allTab.setTextColor(getResources().getColor(R.color.black_bg));
			allIndicator.setVisibility(View.GONE);
			break;
		case 1:
			sendTab.setTextColor(getResources().getColor(R.color.black_bg));
			sendIndicator.setVisibility(View.GONE);	
			break;
		case 2:
			receiveTab.setTextColor(getResources().getColor(R.color.black_bg));
			receiveIndicator.setVisibility(View.GONE);
			break;
		case 3:
			pickupTab.setTextColor(getResources().getColor(R.color.black_bg));
			pickupIndicator.setVisibility(View.GONE);
			break;
		case 4:
			returnTab.setTextColor(getResources().getColor(R.color.black_bg));
			returnIndicator.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		switch (newtype) {
		case 0:
			allTab.setTextColor(getResources().getColor(R.color.titleyun));
			allIndicator.setVisibility(View.VISIBLE);	
			break;
		case 1:
			sendTab.setTextColor(getResources().getColor(R.color.titleyun));
			sendIndicator.setVisibility(View.VISIBLE);
			break;
		case 2:
			receiveTab.setTextColor(getResources().getColor(R.color.titleyun));
			receiveIndicator.setVisibility(View.VISIBLE);
			break;
		case 3:
			pickupTab.setTextColor(getResources().getColor(R.color.titleyun));
			pickupIndicator.setVisibility(View.VISIBLE);
			break;
		case 4:
			returnTab.setTextColor(getResources().getColor(R.color.titleyun));
			returnIndicator.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Must be set before loadBills, which reads it to choose between the return and waybill
		// requests.
		currentBillType = newtype;
		resetList();
		loadBills();
	}

	/**
	 * 点击运单按钮
	 */
	public void onBillAction(BillInfoList.BillItem item){
		if (isRequesting) {
			ToastUtils2.showToast(mContext, "正在操作请稍后...");
			return;
		}
		selectedBill = item;
		// Return tab: ReturnStatus "0" sends AskType "1" and "2" sends AskType "2". Waybill tabs:
		// BillStatus "-1" sends AskType "3", "0" sends "2", "1" sends "1", and "2" opens the
		// return or replenish flow. Any other status does nothing but still records selectedBill.
		if (currentBillType == 4) {
			//退货流程按钮
			if (item.ReturnStatus.equals("0")) {
				//取消退货
				cancelOrDeleteReturn(item.ReturnID, "1");
			}
			if (item.ReturnStatus.equals("2")) {
				//删除运单
				cancelOrDeleteReturn(item.ReturnID, "2");
			}
		}else {
			//运单流程按钮
			if (item.BillStatus.equals("-1")) {
				//删除运单
				confirmOrCancelPickup(item.BillID, "3");
			}
			if (item.BillStatus.equals("0")) {
				//取消运单
				confirmOrCancelPickup(item.BillID, "2");
			}
			if (item.BillStatus.equals("1")) {
				//确认收货
				confirmOrCancelPickup(item.BillID, "1");
			}
			// IsCanAskChange "1" opens WaybillListActivity with the item; "0" shows the server's
			// BillToastContent, or a fixed message when that is empty; any other value does
			// nothing.
			if (item.BillStatus.equals("2")) {
				//申请退补货
				if (item.IsCanAskChange.equals("1")) {
					//可以退补货
					item.isReturn = false;
					// Stamped on the item before it is put in the intent so the next screen gets
					// the current material type.
					item.MaterialType = materialType+"";
					Intent intent = new Intent(this,WaybillListActivity.class);
					intent.putExtra("BillItem", item);
					startActivity(intent); 
				}else if (item.IsCanAskChange.equals("0")) {
					//不能退补货
					if (TextUtils.isEmpty(item.BillToastContent)) {
						ToastUtils2.showToast(mContext, "该订单已经竣工，不能申请了哦");
					}else {
						ToastUtils2.showToast(mContext, item.BillToastContent);
					}
				}
			}
		}
	}

	 /**
     * 重置数据源和页码
     */
	private void resetList() {
		// Does not notify the adapter; onRefresh does that itself, and other callers rely on the
		// next response installing a new adapter or showing the error placeholder.
		billItems.clear();
		pageIndex = 1;
	}

	/**
	 * 加载运单或退货列表
	 */
	private void loadBills(){
		// A call made while a request is pending is dropped silently, not queued.
		if(isRequesting){
			return;
		}
		// Set before sending; only the latest request's handler in ajaxCallback clears it, through
		// handleResponse or showLoadError.
		isRequesting = true;
		// Example: typing "a" sends request 1 and typing "ab" sends request 2, so loadSeq is 2;
		// when request 1 answers late, its seq 1 no longer matches and its result is dropped.
		final int seq = ++loadSeq;
		// Only the latest list request is delivered to ajaxCallback.
		AjaxCallBack callback = new AjaxCallBack() {
			@Override
			public void onStart() {
				if (seq == loadSeq) ajaxCallback.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				if (seq == loadSeq) ajaxCallback.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (seq == loadSeq) ajaxCallback.onFailure(t, errorNo, strMsg);
			}
		};
		// Parameters common to both list requests; PageIndex and MaterialType are sent as decimal
		// strings such as "1" and "0".
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderID", orderId);
        paris.put("MaterialType",materialType+"");
		paris.put("KeyWord",keyword);           
		paris.put("PageIndex", pageIndex + "");
		paris.put("PageSize", pageSize);
		// The return list is requested without BillType; the waybill list adds the current tab's
		// number as BillType.
		if (currentBillType == 4) {
			//加载退货列表
			mHttpApi.sendRequest(paramFactory("v4.3",false, "MaterialReturnList", paris, true), callback,true);
		}else {
			//加载运单列表
			paris.put("BillType", currentBillType + "");
			mHttpApi.sendRequest(paramFactory("v4.3",false, "BillInfoList", paris, true), callback,true);
		}
		// Logs the request parameters at debug level.
		LogUtils.debug("AAAA", paris.toString());
	}
	
	/**
     * 确认收货或者取消收货（运单）
     */
	private void confirmOrCancelPickup(String BillID, final String AskType){
		// Blocks list loads and other row actions until this request answers; action requests do
		// not use loadSeq, so their responses are always handled.
		isRequesting = true;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("BillID", BillID);
		paris.put("AskType", AskType);    //1：签收 2：取消 3：删除
		LogUtils.debug("BBBB", paris.toString());
		mHttpApi.sendRequest(paramFactory("v4.3",false, "ConfirmOrCancelGetGoods", paris, true), new AjaxCallBack(){
			
			@Override
			public void onSuccess(Object t) {
				// The response body is cast to String before parsing.
				handleResponse((String)t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "操作失败...");
				isRequesting = false;
			}
			
			public void handleResponse(String t) {
				super.onSuccess(t);
				
				LogUtils.debug("Mater", t.toString());
				// Success requires a parsed result whose issuccess is "1"; a result that does not
				// parse or any other value shows the failure toast and only clears the flag.
				AddEntityInfo AddEntityInfo1 = JsonParser.parse(t,AddEntityInfo.class);
				if(AddEntityInfo1 != null && AddEntityInfo1.issuccess.equals("1")){
					// Cleared before loadBills, which would otherwise return at once and leave the
					// list empty after resetList.
					isRequesting = false;
					ToastUtils2.showToast(mContext, "操作成功...");
					resetList();
					loadBills();
				}else {
					ToastUtils2.showToast(mContext, "操作失败...");
					isRequesting = false;
				}
				
			}
		},true);
	}

	/**
     * 取消退货或者删除运单（退货）
     */
	private void cancelOrDeleteReturn(String ReturnID, final String AskType){
		// Same pattern as confirmOrCancelPickup, but the request also carries OrderID and targets
		// a return by ReturnID.
		isRequesting = true;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderID", orderId);
		paris.put("ReturnID", ReturnID);
		paris.put("AskType", AskType);    //1：取消退货 2：删除退货
		LogUtils.debug("CCCC", paris.toString());
		mHttpApi.sendRequest(paramFactory("v4.3",false, "CancelReturnOrDeleteReturn", paris, true), new AjaxCallBack(){
			
			@Override
			public void onSuccess(Object t) {
				handleResponse((String)t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "操作失败...");
				isRequesting = false;
			}
			
			public void handleResponse(String t) {
				super.onSuccess(t);
				
				LogUtils.debug("Mater", t.toString());
				AddEntityInfo AddEntityInfo1 = JsonParser.parse(t,AddEntityInfo.class);
				if(AddEntityInfo1 != null && AddEntityInfo1.issuccess.equals("1")){
					// Cleared before reloading for the same reason as in confirmOrCancelPickup.
					isRequesting = false;
					ToastUtils2.showToast(mContext, "操作成功...");
					resetList();
					loadBills();
				}else {
					ToastUtils2.showToast(mContext, "操作失败...");
					isRequesting = false;
				}
			}
		},true);
	}

	 /**
     * 错误占位和报错
     */
    public void showLoadError(String errormessage){
        // With no items, the list is replaced by the clickable error layout showing the message;
        // with items already loaded, they stay and only a generic toast appears.
        if(billItems.size() == 0){
            errorLayout.setVisibility(View.VISIBLE);
            errorMessageText.setText(errormessage);
            waybillListView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }else{
            ToastUtils2.showToast(mContext, "加载失败，请稍后重试");
        }
        // Both pull indicators stop and both flags clear in every case, which re-enables tabs and
        // retries.
        waybillListView.stopRefresh();
        waybillListView.stopLoadMore();
        isRefreshing = false;
        isRequesting = false;
    }

	@Override
	protected void loadSuccess() {
		progressBar.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		waybillListView.setVisibility(View.VISIBLE);
		waybillListView.stopRefresh();
		isRefreshing = false;
		waybillListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Without network nothing is reset; with network, old rows vanish at once through the
		// notify, and isRefreshing keeps the pull header in place of the full-screen progress bar.
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			resetList();
			billAdapter.notifyDataSetChanged();
			isRefreshing = true;
			loadBills();
		} else {
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}
	
	@Override
	public void onLoadMore() {
		// Example: RecordCount "25" with 20 items loaded requests page 3; with 25 loaded it shows
		// a toast and stops the footer.
		if (Integer.valueOf(totalCount) <= billItems.size()) {
			ToastUtils2.showToast(mContext, "暂无更多数据");
			waybillListView.stopLoadMore();
			return;
		}
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			isLoadingMore = true;
			loadBills();
		} else {
			// Marks the load-more footer as failed when offline.
			waybillListView.setLoadMoreFailed();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}

	/**
	 * AjaxCallBack（运单列表、退货列表）
	 */
    public AjaxCallBack ajaxCallback = new AjaxCallBack() {

        // Shared handler for list responses; it is reached only through the wrapper built in
        // loadBills, so only the latest request arrives here.
        @Override
        public void onSuccess(Object t) {
            handleResponse((String) t);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // A network failure shows the retry placeholder or toast and ends any search in
            // progress.
            showLoadError("加载失败，点击重试");
            isSearching = false;
        }

        @Override
        public void onStart() {
            // The full-screen progress bar is shown only for a first page that is not a pull
            // refresh; later pages and refreshes keep the list visible.
            if (billItems.size() == 0
                    && !isRefreshing ) {
                progressBar.setVisibility(View.VISIBLE);
                waybillListView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }
        }

        public void handleResponse(String t) {
            super.onSuccess(t);
            LogUtils.debug("Mater", t);
            // A null body with no rows shows the retry placeholder and returns without clearing
            // isSearching.
            if (t == null && billItems.size() == 0) {
                showLoadError("加载失败，点击重试");
                return;
            }
            BillInfoList mBillInfoList = JsonParser.parse(t, BillInfoList.class);

            // The response counts as success only when IsSuccess is "1"; RecordCount is then read
            // as a decimal integer.
            if(mBillInfoList != null && mBillInfoList.IsSuccess != null && mBillInfoList.IsSuccess.equals("1")){
                totalCount = mBillInfoList.RecordCount;
                // RecordCount 0 shows the "no bills" message through showLoadError, which uses the
                // placeholder when the list is empty.
                if (Integer.valueOf(totalCount) > 0){
                    loadSuccess();
                    if (isSearching) {
                        resetList();
                    }

                    // Example: page 1 with 10 items gets a fresh adapter, which also resets the
                    // scroll, and pageIndex becomes 2; page 2 appends 10 more for 20 items and
                    // pageIndex becomes 3.
                    if (billItems.size() == 0) {
                        billItems.addAll(mBillInfoList.BillItemList);
                        LogUtils.debug("json111", JSON.toJSONString(mBillInfoList.BillItemList));
                        billAdapter = new BillAdapter();
                        waybillListView.setAdapter(billAdapter);
                    }else{
                        billItems.addAll(mBillInfoList.BillItemList);
                        billAdapter.notifyDataSetChanged();
                    }
                    pageIndex ++;
                }else{
                    showLoadError("您还没有相关运单");
                }
                LogUtils.debug("BillItemList", billItems.toString());
            } else {
                showLoadError("加载失败,点击重试");
            }
            // Reached on every path after parsing, including the error ones, so both flags are
            // always cleared once a response has been handled here.
            isRequesting = false;
            isSearching = false;
        }
    };

	/**
	 * 获取申请之后界面返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 123 is handled; an extra of -1 or a missing extra leaves the screen as
		// it is.
		if (resultCode == 123) {
			int intExtra = data.getIntExtra("materialType",-1);
			if (intExtra != -1) {
				materialType = intExtra;
				resetList();
				updateTabStyle();
				// Switches to tab 0, which also clears the list and reloads under the returned
				// material type.
				switchBillType(currentBillType,0);
			}
			LogUtils.debug("onback", "intExtra: "+ intExtra+" mMaterialType " + materialType);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 列表动画
	@SuppressWarnings("unused")
	private LayoutAnimationController createListAnimation() {

		// Each row fades from 0.7 to full opacity and scales from 0.7 to 1 across and 0.9 to 1
		// down over 300 ms; a delay of 0.2 starts each row 60 ms after the previous one.
		AnimationSet set = new AnimationSet(true);
		Animation mAlphaAnimation = new AlphaAnimation(0.7f, 1.0f);
		mAlphaAnimation.setDuration(300);
		set.addAnimation(mAlphaAnimation);
		ScaleAnimation mScale = new ScaleAnimation(0.7f, 1.0f, 0.9f, 1.0f,0.7f, 0.9f);
		mScale.setDuration(300);
		set.addAnimation(mScale);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
		return controller;
	}
	
	/**
	 * Adapter over one bill's product list, used for the nested list inside each bill row; every
	 * row reports item id 0.
	 */
	class ProductAdapter extends BaseAdapter{
		List<ProductInfo> products;
		
		public ProductAdapter(List<ProductInfo> ProductInfoList) {
			products = ProductInfoList;
		}
		
		
		@Override
		public int getCount() {

			return products.size();
		}
		@Override
		public Object getItem(int position) {

			return getProduct(position);
		}
		
		public ProductInfo getProduct(int position) {
			return products.get(position);
		}
		
		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder = null;
			if (convertView == null) {
				holder = new ProductViewHolder();
				// Inflated with no parent, so the row's layout parameters come from the nested
				// list.
				convertView = View.inflate(mContext, R.layout.list_materwaybill_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_material_item);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_materialname_item);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_materialtype_item);
				holder.specText = (TextView) convertView.findViewById(R.id.tv_materialspec_item);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price_item);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_count_item);
				holder.applyText = (TextView) convertView.findViewById(R.id.tv_applyfor_item);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			
			final ProductInfo item = getProduct(position);

			// Loads a 100 by 100 variant of PicUrl built by StringUtils.getResizedImageUrl.
			ImageLoader2.getInstance().displayImage(mContext, StringUtils.getResizedImageUrl(item.PicUrl, 100, 100, true), holder.image);
			// The brand is shown in 【】 before the product name.
			holder.nameText.setText("【"+item.BrandName+"】"+item.ProductName);
			// A model line is shown only for main materials; the spec line is shown when Standard
			// is set.
			if (materialType == MAIN_MATERIAL && !TextUtils.isEmpty(item.Model)) {
				holder.typeText.setText("型号："+item.Model);
			}else {
                // Cleared explicitly because a recycled row could still show a previous product's
                // model.
                holder.typeText.setText("");
            }
			if (TextUtils.isEmpty(item.Standard)) {
				holder.specText.setText("");
			}else {
                holder.specText.setText("规格："+item.Standard);
            }
			holder.priceText.setText("单价: ¥ "+item.Price);
			// The unit follows the count when present, for example Count 3 and Unit "m" give "数量:3
			// m".
			if (TextUtils.isEmpty(item.Unit)) {
                holder.countText.setText("数量:"+item.Count);
            }else {
                holder.countText.setText("数量:"+item.Count + " " + item.Unit);
            }
			return convertView;
		}
	}
	
	/**
	 * Caches one product row's views; it is stored as the row's tag, so lookups happen only when a
	 * row is first inflated.
	 */
	public class ProductViewHolder {
		public ImageView image;
		public TextView nameText;
        public TextView typeText;
        public TextView specText;
		public TextView priceText;
		public TextView countText;
		public TextView applyText;
	}

	@SuppressLint("NewApi")
	class BillAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return billItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getBillItem(position);
		}
		
		public BillInfoList.BillItem getBillItem(int position) {
			return billItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BillViewHolder holder = null;
			if (convertView == null) {
				holder = new BillViewHolder();
				convertView = View.inflate(mContext, R.layout.activity_waybill_material_item, null);
				holder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.rl_contact_provider);
				holder.providerIcon = (ImageView) convertView.findViewById(R.id.iv_call_provider);
				holder.providerName = (TextView) convertView.findViewById(R.id.tv_providername);
				holder.stateText = (TextView) convertView.findViewById(R.id.tv_waybill_state);
				holder.orderList = (ListViewInScrollView) convertView.findViewById(R.id.xlv_aftersale_orders);
				holder.numText = (TextView) convertView.findViewById(R.id.tv_Num);
				holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_TotalPrice);
				holder.actionButton = (TextView) convertView.findViewById(R.id.ib_button);
				convertView.setTag(holder);
			} else {
				holder = (BillViewHolder) convertView.getTag();
			}
			
			final BillInfoList.BillItem item = getBillItem(position);
			// Listeners are created on every bind so they capture this row's item, replacing those
			// left on a recycled row.
			holder.contactLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callSupplier(item.SupplierPhone);
				}
			});
			holder.providerName.setText(item.SupplierName);
			// Visibility and background are reset on every bind because return status "1" hides
			// the button and statuses "-1" and return "2" gray it, and a recycled row must not
			// keep those.
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackground(getResources().getDrawable(R.drawable.clickable_button));
			// Button labels follow the same status mapping that onBillAction uses to choose the
			// request.
			if (currentBillType == 4) {
				//退货
				holder.stateText.setText(item.ReturnStatusName);
				if (item.ReturnStatus.equals("0")) {
					holder.actionButton.setText("取消退货");
				}
				if (item.ReturnStatus.equals("1")) {
					holder.actionButton.setText("");
					holder.actionButton.setVisibility(View.GONE);
				}
				if (item.ReturnStatus.equals("2")) {
					holder.actionButton.setBackground(getResources().getDrawable(R.drawable.unclickable_button));
					holder.actionButton.setText("删除运单");
				}
			}else {
				//运单
				holder.stateText.setText(item.BillStatusName);
				if (item.BillStatus.equals("-1")) {
					holder.actionButton.setBackground(getResources().getDrawable(R.drawable.unclickable_button));
					holder.actionButton.setText("删除运单");
				}
				if (item.BillStatus.equals("0")) {
					holder.actionButton.setText("取消运单");
				}
				if (item.BillStatus.equals("1")) {
					holder.actionButton.setText("确认收货");
				}
				// The label differs by material type, but both lead to the same IsCanAskChange
				// check in onBillAction.
				if (item.BillStatus.equals("2")) {
					if (materialType == MAIN_MATERIAL) {
						holder.actionButton.setText("退补货申请");
					}else {
                        holder.actionButton.setText("退货申请");
                    }
				}
			}
			// Shows the bill's item count and total amount as sent by the server.
			holder.numText.setText("共"+item.Num+"件材料");
			holder.totalPriceText.setText("总金额: ¥ "+item.TotalPrice);
			// A bill without a product list gets an empty adapter, so a reused row does not show
			// another bill's products.
			if (item.ProductInfoList != null) {
				// Each bind gets a new ProductAdapter over the item's own list.
				holder.orderList.setAdapter(new ProductAdapter(item.ProductInfoList));
			} else {
				holder.orderList.setAdapter(new ProductAdapter(new ArrayList<ProductInfo>()));
			}
			// The button runs onBillAction for this row's item, and a tap on any product row opens
			// that bill's detail screen.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBillAction(item);
				}
			});
			
			//点击跳入运单详情
			holder.orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					openBillDetail(item);
				}
			});
			return convertView;
		}
		
	}

	/**
	 * Caches one bill row's views, stored as the row's tag and reused when the row is recycled.
	 */
	public class BillViewHolder {
		public RelativeLayout contactLayout;
		public ImageView providerIcon;
		public TextView providerName;
		public TextView stateText;
		public ListViewInScrollView orderList;
		public TextView numText;
		public TextView totalPriceText;
		public TextView actionButton;
	}
	
}
