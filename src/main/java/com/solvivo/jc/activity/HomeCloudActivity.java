/*
 * Shows a store's cloud dashboard and lets the user switch between its orders. On creation it
 * finds the views, wires clicks and sends a "GetProjectMain" request built from a fixed product
 * code, the store id, the current order id and the call time. A successful response is copied into
 * fields and lists, and bindData then fills the text views, the three ring views and the version
 * names. The popup list built from those names lets the user pick another order, which stores its
 * id and reloads. So orderId is shared by the request, the adapter's check mark and the click
 * handler, while the loading, error and content states are switched through the loading layout.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ZXBHomeCloudInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.RoundCircleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**天下云界面**/

public class HomeCloudActivity extends BaseActivity implements View.OnClickListener{
	
	/**标题栏客户管理按钮**/
	private TextView customerManagementTv;
	/**标题栏用户画像按钮**/
	private TextView huaxiangTv;
	/**版本名称**/
	private TextView banbenTv;
	/**版本的日期**/
	private TextView dateTv;
	/**公告的内容**/
	private TextView noticeTv;
	/**布局中的版本布局，版本选择框显示在其下方**/
	private RelativeLayout banbenLayout;
	/**版本的选择按钮**/
	private ImageView selectArrowImg;
	/**导入数据记录按钮**/
	private TextView importRecordTv;
	/**大环形view**/
	private RoundCircleView bigCircleView;
	/**中环形view**/
	private RoundCircleView middleCircleView;
	/**小环形view**/
	private RoundCircleView smallCircleView;
	/**大环形中的提示数字**/
	private TextView yifenfaTv;
	/**中环形中的提示数字**/
	private TextView lianxilvTv;
	/**小环形中的提示数字**/
	private TextView jietonglvTv;
	/**第一个条目的数值和上一次的数值**/
	private TextView lianxiNumTv;
	private TextView lianxiYesterdayNumTv;
	/**第二个条目的数值和上一次的数值**/
	private TextView jietongNumTv;
	private TextView jietongYesterdayNumTv;
	/**第三个条目的数值**/
	private TextView shichangTimeTv;
	/**第四个条目的数值**/
	private TextView xiangyingTimeTv;
	/**版本选择列表中显示的文字**/
	private ArrayList<String> orderNames = new ArrayList<String>();
	/**弹出选择版本的pop选择框**/
	private PopupWindow popupWindow;
	/**选择版本时的adapter，动态数据**/
	private OrderAdapter orderAdapter;
	/**加载时的图标**/
	private ImageView loadingTipImg;
	/**加载时的提示语**/
	private TextView loadingTipTv;
	/**加载的进度条**/
	private ProgressBar loadingProgress;
	/**加载失败的小图标，点击后重新加载**/
	private ImageView loadingErrorImg;
	/**版本选择按钮的状态，1为收起，0为展开**/
	private int selectState = 1;
	/**从接口获取到返回的所有数据**/
	private ZXBHomeCloudInfo homeCloudInfo;
	/**接口data里面的数据**/
	private ZXBHomeCloudInfo.DataInfo dataInfo;
	/**内容布局**/
	private LinearLayout contentLayout;
	/**加载数据时的父布局控件**/
	private RelativeLayout loadingLayout;
	/**正在加载时的显示布局**/
	private LinearLayout loadingTipLayout;
	/**加载失败后的小布局，此布局显示时，正在加载的布局为隐藏状态**/
	private LinearLayout reloadLayout;
	/**环形图的数据集合**/
	private List<ZXBHomeCloudInfo.DataInfo.ChartList> chartList = new ArrayList<ZXBHomeCloudInfo.DataInfo.ChartList>();
	/**条目的数据集合**/
	private List<ZXBHomeCloudInfo.DataInfo.ColumnItemList> columnItemList = new ArrayList<ZXBHomeCloudInfo.DataInfo.ColumnItemList>();
	/**版本的数据集合**/
	private List<ZXBHomeCloudInfo.DataInfo.OrderList> orderList = new ArrayList<ZXBHomeCloudInfo.DataInfo.OrderList>();
	/**从接口获取的orderID**/
	private String orderId = "0";
	/**传接口的storeID**/
	private String storeId = null;
	/**城市名称，用户画像页面使用**/
	private String city = null;
	/**获取到的版本名称**/
	private String cloudName = null;
	/**获取到的开始日期**/
	private String dateBegin = null;
	/**获取到的结束日期**/
	private String dateEnd = null;
	/**获取到的公告内容**/
	private String notice = null;
	/**导入记录里面点击后的服务地址**/
	private String serviceReportUrl = null;
	/**获取到的大环形中的已分发数据**/
	private String distributedCount = null;
	/**获取到的中环形中的百分比**/
	private String contactRate = null;
	/**获取到的小环形中的百分比**/
	private String connectRate = null;
	/**获取到的第一个条目的数值**/
	private String lianxiNum = null;
	/**获取到的第一个条目中，上一次的数据**/
	private String lianxiYesterday = null;
	/**获取到的第二个条目的数值**/
	private String jietongNum = null;
	/**获取到的第二个条目中，上一次的数据**/
	private String jietongYesterday = null;
	/**获取到的第三个条目的数值**/
	private String shichangTime = null;
	/**获取到的第四个条目的数值**/
	private String xiangyingTime = null;
	
	 /**
	  * initViews must run before bindListeners and loadData, because both use the view fields and
	  * the request needs storeId.
	  */
	 @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setBaseView(R.layout.activity_home_cloud);
        setBaseTitle("天下云");
        initViews();
        bindListeners();
        loadData();
    }

    /**
     * 初始化界面控件
     */
    private void initViews(){
    	
    	// storeId comes from the app's user info before any request, and is later sent as storeID
    	// and put into the user portrait URL.
    	storeId = mApp.getUserInfo2().rootorgid;
    	customerManagementTv = (TextView) findViewById(R.id.home_cloud_customer_management_tv);
    	huaxiangTv = (TextView) findViewById(R.id.home_cloud_user_huaxiang_tv);
    	banbenTv = (TextView) findViewById(R.id.home_cloud_banben_tv);
    	dateTv = (TextView) findViewById(R.id.home_cloud_date_tv);
    	noticeTv = (TextView) findViewById(R.id.home_cloud_notice_tv);
    	banbenLayout = (RelativeLayout) findViewById(R.id.home_cloud_banben_rl);
    	selectArrowImg = (ImageView) findViewById(R.id.home_cloud_select_arrow_img);
    	importRecordTv = (TextView) findViewById(R.id.home_cloud_import_record_tv);
    	bigCircleView = (RoundCircleView) findViewById(R.id.home_cloud_circle_big_circleview);
    	middleCircleView = (RoundCircleView) findViewById(R.id.home_cloud_circle_middle_circleview);
    	smallCircleView = (RoundCircleView) findViewById(R.id.home_cloud_circle_small_circleview);
    	yifenfaTv = (TextView) findViewById(R.id.home_cloud_yifenfa_tv);
    	lianxilvTv = (TextView) findViewById(R.id.home_cloud_lianxilv_tv);
    	jietonglvTv = (TextView) findViewById(R.id.home_cloud_jietonglv_tv);
    	lianxiNumTv = (TextView) findViewById(R.id.home_cloud_lianxi_num_tv);
    	lianxiYesterdayNumTv = (TextView) findViewById(R.id.home_cloud_lianxi_yesteday_num_tv);
    	jietongNumTv = (TextView) findViewById(R.id.home_cloud_jietong_num_tv);
    	jietongYesterdayNumTv = (TextView) findViewById(R.id.home_cloud_jietong_yesteday_num_tv);
    	shichangTimeTv = (TextView) findViewById(R.id.home_cloud_shichang_time_tv);
    	xiangyingTimeTv = (TextView) findViewById(R.id.home_cloud_xiangying_time_tv);
    	contentLayout = (LinearLayout) findViewById(R.id.home_cloud_content_ll);
    	loadingLayout = (RelativeLayout) findViewById(R.id.zxb_homecloud_loading_rl);
        loadingTipLayout = (LinearLayout) findViewById(R.id.zxb_homecloud_loading_tip_ll);
        reloadLayout = (LinearLayout) findViewById(R.id.zxb_homecloud_loading_clickreload_ll);
        loadingTipImg = (ImageView) findViewById(R.id.zxb_homecloud_loading_tip_img);
        loadingTipTv = (TextView) findViewById(R.id.zxb_homecloud_loading_tip_tv);
        loadingProgress = (ProgressBar) findViewById(R.id.zxb_homecloud_loading_pb);
        loadingErrorImg = (ImageView) findViewById(R.id.zxb_homecloud_loading_error_img);
    }
    
    /**
     * 绑定界面控件的数据
     */
    private void bindData() {
        banbenTv.setText(cloudName);
        // Joins the two dates with a dash, so a begin of "A" and an end of "B" shows "A-B".
        dateTv.setText(dateBegin+"-"+dateEnd);
        if (!StringUtils.isNullOrEmpty(notice)) {
            noticeTv.setVisibility(View.VISIBLE);
            noticeTv.setText(notice);
        }else{
            noticeTv.setVisibility(View.GONE);
        }
        // The version names are rebuilt on each load, one per order, so an empty order list leaves
        // none and the selector tells 无订单.
        if (orderList != null) {
            orderNames.clear();
            orderNames.addAll(buildOrderNames(orderList));
        }
        // The import record entry is visible only when the last response carried a report URL, so
        // its click handler only sees a URL that was present.
        if (!StringUtils.isNullOrEmpty(serviceReportUrl)) {
            importRecordTv.setVisibility(View.VISIBLE);
        }else{
            importRecordTv.setVisibility(View.GONE);
        }
        // Chart values are read by position: index 0 is the distributed count, 1 the contact rate
        // and 2 the connect rate. With an empty list the fields keep whatever the previous load
        // left in them.
        if (chartList != null  &&  chartList.size() > 0) {
            distributedCount = chartList.get(0).chartitemvalue;
            contactRate = chartList.get(1).chartitemvalue;
            connectRate = chartList.get(2).chartitemvalue;
        }
        // These defaults give the labels and the parsing below a value when the server sends none:
        // "100" distributed, "0" for each rate.
        if (StringUtils.isNullOrEmpty(distributedCount)) {
            distributedCount = "100";
        }
        if (StringUtils.isNullOrEmpty(contactRate)) {
            contactRate = "0";
        }
        if (StringUtils.isNullOrEmpty(connectRate)) {
            connectRate = "0";
        }
        yifenfaTv.setText("已分发  "+distributedCount);
        lianxilvTv.setText("联系率  "+contactRate);
        jietonglvTv.setText("接通率  "+connectRate);
        // The big ring is always drawn as a full 360 degrees. The rates lose their "%" and are
        // parsed, so "45%" becomes 45f. A rate that is still not a number after that makes
        // Float.parseFloat throw NumberFormatException.
        drawCircles(360f,Float.parseFloat(contactRate.replace("%", "")),Float.parseFloat(connectRate.replace("%", "")));
        // Item values are also read by position: 0 is contacts with its previous value, 1 is
        // connections with its previous value, and 2 and 3 give only current values for duration
        // and response time.
        if (columnItemList != null && columnItemList.size() > 0) {
            lianxiNum = columnItemList.get(0).itemvalue;
            lianxiYesterday = columnItemList.get(0).item_lastvalue;
            jietongNum = columnItemList.get(1).itemvalue;
            jietongYesterday = columnItemList.get(1).item_lastvalue;
            shichangTime = columnItemList.get(2).itemvalue;
            xiangyingTime = columnItemList.get(3).itemvalue;
        }
       // When the item list is empty these views show the values kept from an earlier load.
       lianxiNumTv.setText(lianxiNum);
       lianxiYesterdayNumTv.setText(lianxiYesterday);
       jietongNumTv.setText(jietongNum);
       jietongYesterdayNumTv.setText(jietongYesterday);
       shichangTimeTv.setText(shichangTime);
       xiangyingTimeTv.setText(xiangyingTime);
       
       
    }
	
    //绑定环形view的数据
    private void drawCircles(Float bigAngle, Float middleValue, Float smallValue){
    	//设置大圆环参数
    	bigCircleView.setAngle(bigAngle);
    	bigCircleView.setProgressRoudStrokeWidth(25f);
    	bigCircleView.setProgressRoudColor(Color.parseColor("#71c0ff"));
    	//设置中圆环参数
    	middleCircleView.setAngle((float)(middleValue*3.6));
    	// The angle above turns a percentage into degrees by multiplying by 3.6, so 45 gives 162
    	// degrees and 100 gives 360.
    	middleCircleView.setProgressRoudStrokeWidth(15f);
    	middleCircleView.setProgressRoudColor(Color.parseColor("#ffbf06"));
    	// Only the middle ring also gets its own ring colour and a 1f ring stroke; the other two
    	// keep the view's ring defaults.
    	middleCircleView.setRingColor(Color.parseColor("#ffbf06"));
    	middleCircleView.setRingStrokeWidth(1f);
    	//设置小圆环参数
    	smallCircleView.setAngle((float)(smallValue*3.6));
    	smallCircleView.setProgressRoudStrokeWidth(15f);
    	smallCircleView.setProgressRoudColor(Color.parseColor("#ff6b61"));
    	
    }

	/**
     * 绑定界面控件的监听事件
     */
    private void bindListeners() {
    	// Every listener is this activity, so all five clicks are routed through onClick by view
    	// id.
    	customerManagementTv.setOnClickListener(this);
    	huaxiangTv.setOnClickListener(this);
    	selectArrowImg.setOnClickListener(this);
    	importRecordTv.setOnClickListener(this);
    	loadingErrorImg.setOnClickListener(this);
    	
    }

	@Override
	public void onClick(View v) {
		// The base activity's click handling runs first, then the view id selects the action here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.home_cloud_customer_management_tv:
			// Opens MainActivity with the extra homecloud=1 and finishes this screen, so back does
			// not return to it.
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("homecloud", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.home_cloud_user_huaxiang_tv:
			//跳转到h5页面的用户画像
			String url = LogUtils.serverUrl + "/ebcenter.new/txyunpersonas/jjwap.do?newcode="+storeId+"&cityname="+city;
			// The portrait URL joins the server base, storeId and city, and city is filled only by
			// a successful load.
			Intent wintent = new Intent(this, WebWindowActivity.class);
			wintent.putExtra("title", "用户画像");
			wintent.putExtra("url", url);
			startActivity(wintent);
			break;
		case R.id.home_cloud_select_arrow_img:
			//选择按钮，展开或收起版本列表，然后可以选择版本
			
			if (orderNames != null && orderNames.size() > 0) {
				// selectState 0 means the list is open. Closing needs a popup that is showing;
				// otherwise the state stays 0 and nothing changes.
				if (selectState == 0) {
					if (popupWindow != null && popupWindow.isShowing()) {
						selectArrowImg.setBackgroundResource(R.drawable.home_cloud_arrow_down);
						popupWindow.dismiss();
						selectState = 1;
					}
				} else if (selectState == 1) {
					// Opening flips the arrow up, marks the state open and builds a new popup each
					// time.
					selectArrowImg.setBackgroundResource(R.drawable.home_cloud_arrow_up);
					selectState = 0;
					showVersionPopup();
				}
			}else{
				// With no version names, either because nothing has loaded yet or because there
				// are no orders, only a toast is shown.
				ToastUtils2.showToast(mContext, "无订单");
			}
            
			break;
		case R.id.home_cloud_import_record_tv:
		
			Intent rintent =  new Intent();
			// Hands the report URL to any app that can view it, in a new task.
			rintent.setAction(Intent.ACTION_VIEW);
			rintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri content_url = Uri.parse(serviceReportUrl);
			rintent.setData(content_url);
			startActivity(rintent);
			break;
		case R.id.zxb_homecloud_loading_error_img:
			//加载失败后，点击图片重新加载
			loadData();
			break;
		default:
			break;
		}
	}

//	点击选择按钮后，显示出来的版本信息列表
    private void showVersionPopup(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_home_cloud_select_popwindow, null);
        // The popup spans the parent's width and wraps its height.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        // Because it is neither focusable nor outside-touchable, taps outside do not dismiss it,
        // and it closes through the arrow toggle or an item click.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        ListView mlistView = (ListView) contentView.findViewById(R.id.home_cloud_select_listview);
        // The adapter is given the activity's own orderNames list, whose positions match orderList
        // because both are filled in the same order.
        orderAdapter = new OrderAdapter(orderNames,this);
        mlistView.setAdapter(orderAdapter);
        // Anchored just below the version row.
        popupWindow.showAsDropDown(banbenLayout);
    }
	
    //请求参数：product_code固定为jj，storeID为storeId
    //orderID传当前的订单号，默认为0
    private void loadData(){
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	// product_code is always "jj". orderID starts as "0" and later follows the server or the
    	// user's pick.
    	map.put("product_code", "jj");
    	map.put("storeID", storeId);
    	map.put("orderID", orderId);
    	// call_time is the moment of the request, to the millisecond, in the pattern shown.
    	SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	String suffix = fmt.format(new Date());
    	map.put("call_time", suffix);
    	mHttpApi.request(paramFactoryNew("GetProjectMain", map), new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object result) {
					// The result is cast to String and handled in handleResponse.
					handleResponse((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				// onStart shows the loading layout with its progress bar before the response
				// arrives.
				loadStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showLoadError();
			}

			public void handleResponse(String result) {
				super.onSuccess(result);
				if (!StringUtils.isNullOrEmpty(result)) {
					// The loading layout is hidden as soon as a non-empty body arrives, before the
					// status is checked. Every failing branch below brings it back through
					// showLoadError.
					loadSuccess();
					homeCloudInfo = JsonParser.fromJson(result, ZXBHomeCloudInfo.class);
					if (homeCloudInfo != null) {
						// Only status "1" counts as success; any other status shows the server's
						// message.
						if ("1".equals(homeCloudInfo.status)) {
							dataInfo = homeCloudInfo.data;
							if (dataInfo != null) {
								// orderId is replaced by the server's order id, so the next
								// request and the check mark follow whatever order the server
								// returned.
								orderId = dataInfo.orderid;
								city = dataInfo.city;
								cloudName = dataInfo.cloudname;
								dateBegin = dataInfo.dtbegin;
								dateEnd = dataInfo.dtend;
								notice = dataInfo.notice;
								serviceReportUrl = dataInfo.servicereporturl;
								// The three lists are cleared and refilled in place, so after each
								// load they hold only the latest response.
								chartList.clear();
								columnItemList.clear();
								orderList.clear();
								chartList.addAll(dataInfo.chartitemlist);
								columnItemList.addAll(dataInfo.itemlist);
								orderList.addAll(dataInfo.orderinfolist);
								
							}
							// bindData runs for status "1" even when data is null, and then it
							// shows the values from the previous load.
							bindData();
						}else{
							showLoadError();
							ToastUtils2.showToast(mContext, homeCloudInfo.message);
						}
					}else{
						showLoadError();
						ToastUtils2.showToast(mContext, "请求错误");
					}
				}else{
					showLoadError();
					ToastUtils2.showToast(mContext, "网络请求失败");
				}
				
			}
    		
    	}, true);
    }
    
    /**
     * Builds one label per order in list order, as name, three spaces, then the dates joined by a
     * dash. A name "N" with dates "A" and "B" gives "N   A-B", and index i always matches
     * orderList index i.
     */
    public ArrayList<String> buildOrderNames(List<ZXBHomeCloudInfo.DataInfo.OrderList> orderList) {
        ArrayList<String> list = new ArrayList<String>();
        list.clear();
        for (int x = 0; x < orderList.size(); x++) {
        	String srg = orderList.get(x).cloudname+ "   "+orderList.get(x).dtbegin+ "-" + orderList.get(x).dtend;
        	list.add(srg);
        }
        return list;
    }
    
    /**
     * 内部适配器，版本列表的适配器
     *
     */
    public class OrderAdapter extends BaseAdapter implements ListAdapter{
    	
    	/**
    	 * The constructor replaces this list with the one it is given, so the adapter reads the
    	 * activity's orderNames directly.
    	 */
    	private ArrayList<String> orderNames = new ArrayList<String>();
    	
    	public OrderAdapter(ArrayList<String> orderNames,Context context){
    		this.orderNames = orderNames;
    	}

		@Override
		public int getCount() {
			return orderNames.size();
		}

		@Override
		public Object getItem(int position) {
			return orderNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
            // A new row is inflated only when there is no view to reuse, and its child views are
            // cached in a holder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_home_cloud_select_item, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.home_cloud_select_item_banben_tv);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.home_cloud_select_item_gou_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The check mark appears on the row whose order id equals the current orderId. It
            // looks up orderList by the same position as the name list.
            if (orderId.equals(orderList.get(position).orderid)) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			}else{
				holder.checkIcon.setVisibility(View.GONE);
			}
            holder.nameTv.setText(orderNames.get(position));
            // The listener is set again on every bind so that it captures this row's position.
            // Only the name text reacts to taps, not the whole row.
            holder.nameTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a row stores its order id and reloads. It then resets the arrow and
					// state to closed, because dismissing here bypasses the toggle in onClick.
					orderId = orderList.get(position).orderid;
					loadData();
					selectArrowImg.setBackgroundResource(R.drawable.home_cloud_arrow_down);
					selectState = 1;
					popupWindow.dismiss();
				}
			});
			return convertView;
		}
    	 /**
    	  * Holds the two child views of one row so that a reused row does not look them up again.
    	  */
    	 public class ViewHolder{
             public TextView nameTv;
             public ImageView checkIcon;
         }
    	
    }
	
    /**
     * Shows the loading layout with only the progress bar; the tip and reload parts stay hidden.
     */
    @Override
    public void loadStart() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingTipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }
    
    /**
     * Swaps the progress bar for the reload layout, whose error image calls loadData again when
     * tapped.
     */
    public void showLoadError() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loadingTipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the whole loading layout leaves the content layout visible.
     */
    @Override
    public void loadSuccess() {
        loadingLayout.setVisibility(View.GONE);
    }
    
}
