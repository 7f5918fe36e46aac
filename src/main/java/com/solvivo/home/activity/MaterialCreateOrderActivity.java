/*
 * Shows the products held in SelectMainMaterialActivity.selectedProducts as the lines of a new
 * order, with their summed quantity and price, and lets the user pick a ship date that is not
 * earlier than today. Pressing the right header button sends the order id, the user's soufunid,
 * the chosen date and a JSON list of product ids and quantities to the AddProductForApply
 * endpoint. On a reply whose issuccess is "1" the activity sets result code 2 and finishes. The
 * selected list is a static field owned by the other activity and is read here, never changed.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.MaterialProduct;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.DatePickerPopup;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MaterialCreateOrderActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_send_goods_time)
	private TextView tvSendGoodsTime;
	
	@ViewInject(id=R.id.tv_goods_number)
	private TextView tvGoodsNumber;
	@ViewInject(id=R.id.tv_total_price)
	private TextView tvTotalPrice;
	
	//订单列表
	@ViewInject(id=R.id.lv)
	private ListView listView;
	@ViewInject(id=R.id.rl_load_no_data)
	private RelativeLayout noDataLayout;
	
	/**
	 * Taken from the launching Intent's "orderId" extra; it is sent unchanged as the "orderid"
	 * parameter and is null if the extra was not supplied.
	 */
	private String orderId;
	
	/**
	 * Built in initViews, which onCreate runs before any click can reach onClick.
	 */
	private DatePickerPopup datePopupWindow;
	/**
	 * Created only when an order is submitted; each network callback dismisses it.
	 */
	private Dialog loadingDialog;
	
	private MaterialProductAdapter productAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.material_create_order);
		readOrderId();
		initListeners();
		initViews();
	}
	
	private void initListeners() {
		tvSendGoodsTime.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.tv_send_goods_time://发货时间
				datePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);	
				break;
				default:
					break;
		}
	}
	
	@Override
	protected void onHeaderLeftClick() {
		super.onHeaderLeftClick();
		finish();
	}
	
	@Override
	protected void handleHeaderEventRight1(View view) {
		super.handleHeaderEventRight1(view);
		// With no selected products, "完成" just closes the screen without sending anything.
		if(SelectMainMaterialActivity.selectedProducts != null && SelectMainMaterialActivity.selectedProducts.size()>0){
			loadingDialog = ToastUtils.showProgressDialog(mContext, "正在加载数据...");
			submitOrder();
		}else{
			finish();
		}
	}
	
	
	/**
	 * 
	 * 调用接口生成订单
	 */
	private void submitOrder() {
		HashMap<String,String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.log("tag", "orderId"+orderId);
		parameter.put("opersoufunid", mApp.getUserInfo().soufunid);
		parameter.put("time",tvSendGoodsTime.getText().toString());
		OrderRequest orderRequst = new OrderRequest();
		// Each selected product becomes one OrderProduct; the quantity is turned into a string by
		// concatenation, so a null number is sent as "null".
		List<OrderProduct> list = new ArrayList<MaterialCreateOrderActivity.OrderProduct>();
		for(int i = 0;i<SelectMainMaterialActivity.selectedProducts.size();i++){
			MaterialProduct product = SelectMainMaterialActivity.selectedProducts.get(i);
			OrderProduct productInfo = new OrderProduct();
			productInfo.productId = product.id;
			productInfo.number= product.number+"";
			list.add(productInfo);
		}
		orderRequst.setProducts(list);
		// The request body is the fastjson form of OrderRequest, an object holding a "products"
		// array whose entries carry productId and number.
		parameter.put("jsonStr", JSON.toJSONString(orderRequst));
		LogUtils.log("tag", JSON.toJSONString(orderRequst));
		AfinalHttpApi.getInstance().get(buildRequestUrl("3.7.0", false, "AddProductForApply",  parameter,true), new AjaxCallBack(){

			@Override
			public void onSuccess(Object result) {
				handleResponse((String)result);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.dismiss();
				ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
			};
			// The dialog is dismissed first, so it closes whatever the reply is; an empty body or
			// one that fails to parse shows the same message as a network failure.
			public void handleResponse(String t) {
				LogUtils.log("tag", "生成订单---"+t);
				loadingDialog.dismiss();
				if(!StringUtils.isNullOrEmpty(t)){
					RequestResult requestResult = JsonParser.parseObject(t, RequestResult.class);
					if(requestResult != null){
						if("1".equals(requestResult.issuccess)){
							ToastUtils.showToast(mContext, "生成订单成功");
							// Result code 2 tells the launching activity that the order was
							// created.
							setResult(2);
							finish();
						}else{
							ToastUtils.showToast(mContext, requestResult.errormessage);
						}
					}else{
						ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}
				}else{
					ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
				}
			};
			
			
		}, true);
	}
	
	
	private void readOrderId(){
		orderId = getIntent().getStringExtra("orderId");
	}
	
	private void initViews() {
		setLeft1("上一步");
		setHeaderTitle("生成订单");
		setRight1("完成");
		//发货时间选择器
		datePopupWindow = new DatePickerPopup(mContext, 2, tvSendGoodsTime.getText().toString(), new DatePickerPopup.DateSelectListener() {
			@Override
			public void confirmClick(String date) {
				Calendar calendar = Calendar.getInstance();
				int year =  calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH)+1;
				int day =  calendar.get(Calendar.DAY_OF_MONTH);
				// The popup's date is expected as year-month-day joined by "-"; the three parts
				// are compared as numbers, so no zero padding is needed.
				String[] selectArr = date.split("-");
				int selectYear = Integer.parseInt(selectArr[0]);
				int selectMonth  = Integer.parseInt(selectArr[1]);
				int selectDay = Integer.parseInt(selectArr[2]);
				// 选择的日期不能早于今天
				boolean notBeforeToday = selectYear > year
						|| (selectYear == year && (selectMonth > month || (selectMonth == month && selectDay >= day)));
				if(notBeforeToday){
					tvSendGoodsTime.setText(date);
				}else{
					ToastUtils.showToast(mContext, "不能选择今天之前的时间，请重新选择");
				}
			}
		});
		Calendar calendar = Calendar.getInstance();
		int year =  calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day =  calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, hence the +1; the default text is not zero padded, for
		// example month 3 day 7 gives "-3-7" after the year.
		tvSendGoodsTime.setText(year + "-" + month + "-" + day);
		if(SelectMainMaterialActivity.selectedProducts != null && SelectMainMaterialActivity.selectedProducts.size() != 0){
			productAdapter = new MaterialProductAdapter(mContext, SelectMainMaterialActivity.selectedProducts);
			listView.setAdapter(productAdapter);
			
			// Quantities and prices are summed as doubles; a product with number "2" and price
			// "15.5" adds 2 to the count and 31.0 to the total. A non-empty number needs a price
			// that Double.parseDouble accepts.
			double sumNumber = 0;
			double sumPrice = 0;
			for(int i =0;i<SelectMainMaterialActivity.selectedProducts.size();i++){
				MaterialProduct product = SelectMainMaterialActivity.selectedProducts.get(i);
				// A product whose number is null or empty is left out of the totals.
				if(!StringUtils.isNullOrEmpty(product.number)){
					sumNumber = sumNumber + Double.parseDouble(product.number);
					sumPrice = sumPrice + Double.parseDouble(product.number)*Double.parseDouble(product.price);
				}
			}
			// The quantity goes through formatMoney too, so three items show as "3.00".
			tvGoodsNumber.setText(formatMoney(""+sumNumber));
			tvTotalPrice.setText(formatMoney(""+sumPrice));
		}else{
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parses the text and prints it with two decimals, for example "7" as "7.00"; empty, null or
	 * unparsable text gives "0.00" because the exception is swallowed.
	 */
	private String formatMoney(String price) {
		String showPrice = "0.00";
		if (!StringUtils.isNullOrEmpty(price)) {
			try {
				Double doublePrice = Double.parseDouble(price);
				DecimalFormat fnum = new DecimalFormat("0.00");
				showPrice = fnum.format(doublePrice);
			} catch (Exception e) {
			}
		}
		return showPrice;
	}
	/**
	 * Wrapper whose only role is to serialize as an object holding the "products" array.
	 */
	class OrderRequest implements Serializable{
		List<OrderProduct> products;
		public List<OrderProduct> getProducts() {
			return products;
		}
		public void setProducts(List<OrderProduct> products) {
			this.products = products;
		}
	}
	
	
	/**
	 * Public fields so that fastjson writes both values into each array entry.
	 */
	class OrderProduct implements Serializable{
		public String productId;
		public String number;
	}
	
	/**
	 * 
	* @description: 已选订单的adapter
	 */
	class MaterialProductAdapter extends BaseListAdapter2<MaterialProduct> {
		public MaterialProductAdapter(Context context, List<MaterialProduct> list) {
			super(context, list);
		}

		class ViewHolder {
			TextView goodsName; //货品名称
			TextView sendTime;//发货时间
			TextView unitPrice;
			TextView goodsNumber;
			TextView totalPrice;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.material_create_order_item, null);
				holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
				holder.sendTime = (TextView) convertView.findViewById(R.id.tv_goods_send_time);
				holder.unitPrice= (TextView) convertView.findViewById(R.id.tv_goods_unit_price);
				holder.goodsNumber = (TextView) convertView.findViewById(R.id.tv_goods_number);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.tv_goods_totoal_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MaterialProduct product = values.get(position);
			//品牌 - 二级分类 （也叫产品） - 款式
			String des = "";
			if(!StringUtils.isNullOrEmpty(product.BrandName)){
				des = des+product.BrandName;
			}
			if(!StringUtils.isNullOrEmpty(product.SubCategoryName)){
				des= des + "-" +product.SubCategoryName;
			}
			if(!StringUtils.isNullOrEmpty(product.Style)){
				des= des + "-" +product.Style;
			}
			holder.goodsName.setText(des);
			// The supply days may contain a fraction and are truncated toward zero, so "3.5" shows
			// as 3 days.
			double double_day = Double.parseDouble(product.SupplyDays);//货期
			int day = (int) double_day;
			holder.sendTime.setText(day+"天发货");
			holder.unitPrice.setText("¥"+formatMoney(product.price));
			holder.goodsNumber.setText(formatMoney(product.number+""));
			// Row total is quantity times unit price, or 0.0 when the quantity is null or empty,
			// matching how the screen totals skip such products.
			Double price = StringUtils.isNullOrEmpty(product.number) ? 0.0 : Double.parseDouble(product.number)*Double.parseDouble(product.price);
			holder.totalPrice.setText("¥"+formatMoney(price+""));
			return convertView;
		}

	}
	
	
}
