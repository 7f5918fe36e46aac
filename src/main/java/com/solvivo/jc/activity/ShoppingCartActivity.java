/*
 * Shows the cart items stored for the current user, order id and material type, and lets the user
 * select rows, change quantities, delete or clear items, and send the selected total on to order
 * confirmation. Items are loaded through ShopItemManager into the shared items list, which the
 * inner CartAdapter reads for every row. Each row action writes the changed ShopItem back through
 * the manager, reloads the list in place, then recomputes the total, the order button count and
 * the select-all icon. An item counts as selected when its isChanged value is non-zero. Stepping a
 * quantity down to zero records the row in pendingPosition and opens a confirm dialog whose
 * buttons land in this activity's leftClick and rightClick.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.manager.ShopItemManager;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.QuantityDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShoppingCartActivity extends BaseActivity implements OnClickListener,ConfirmDialog.ConfirmDialogListener{ 
	@ViewInject(id = R.id.rl_shoppingcart)
	private RelativeLayout cartLayout;
	@ViewInject(id = R.id.lv_shoppingcart)
	private ListView cartListView;
	@ViewInject(id = R.id.iv_allselected)
	private ImageView selectAllImage;
	@ViewInject(id=R.id.tv_totalamount)
	private TextView totalAmountView;
	@ViewInject(id=R.id.btn_placeorder)
	private Button placeOrderButton;
	@ViewInject(id = R.id.rl_empty)
	private RelativeLayout emptyLayout;
	@ViewInject(id = R.id.iv_empty)
	private ImageView emptyImage;
	@ViewInject(id = R.id.tv_empty)
	private TextView emptyText;
	@ViewInject(id = R.id.tv_choosematerial)
	private TextView chooseMaterialView;
	
	/**
	 * Order id read from the launch intent; it is part of the key for every manager query and is
	 * put into every result intent.
	 */
	private String orderId;
	/**
	 * Total of the selected rows, formatted to two decimals by updateTotalAmount and sent as the
	 * "totalamount" extra, so it is only as current as the last summary refresh.
	 */
	private String totalAmount;
	/**
	 * Mirrors the select-all icon: recomputed from the items by refreshSelectAll and flipped when
	 * the icon is tapped.
	 */
	private boolean allSelected = false;
	/**
	 * Created only when the first load finds items, so it stays null when the cart opens empty.
	 */
	private CartAdapter adapter = null;
	ShopItemManager cartManager = null;
	private ConfirmDialog deleteDialog,clearDialog;
	// 材料类型，由启动页面传入
	private int fromType = 1;
	/**
	 * Single list shared with the adapter; reloads clear and refill this same instance instead of
	 * replacing it, so the adapter keeps reading current data.
	 */
	List<ShopItem> items = new ArrayList<ShopItem>();
	/**
	 * Row whose quantity was stepped down to zero; it is set before showDeleteConfirm and read by
	 * leftClick or rightClick when the dialog answers.
	 */
	private int pendingPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_shoppingcart);
		setTitle("购物车");
		setRightDrawable(getResources().getDrawable(R.drawable.sc_deleteall));
		setLeft1("返回");

		bindClickListeners();

		orderId = getIntent().getStringExtra("orderId");
		// Defaults to -1 when the extra is absent, overwriting the field's initial 1; with -1
		// neither branch in updateButtonStates applies.
		fromType = getIntent().getIntExtra("from",-1);
		
		cartManager = new ShopItemManager(this);
		items.addAll(cartManager.getItems(mApp.getUserInfo2().soufunid,orderId, fromType));

		// An empty cart shows the empty views and disables the header right container; no adapter
		// is created on this path.
		if (items == null || items.size() == 0) {
			updateEmptyState(false);
		} else {
			updateEmptyState(true);
			adapter = new CartAdapter(this);
			cartListView.setAdapter(adapter);

			// Starts true and is cleared by any unselected item, e.g. isChanged values 1, 0, 1
			// leave it false.
			allSelected = true;
			for(int i = 0; i < items.size(); i++){
				if (items.get(i).getIsChanged() == 0) {
					allSelected = false;
				}
			}
			if (allSelected) {	
				selectAllImage.setImageResource(R.drawable.sc_selected);
			} else {		
				selectAllImage.setImageResource(R.drawable.sc_unselected);
			}
			refreshSummary();
		}
		
	}

	/* 刷新全选图标状态 */
	private void refreshSelectAll(){
		// An empty list leaves temp true and so shows the selected icon; leftClick resets this
		// itself when the last item is deleted.
		boolean temp = true;
		for(int i = 0; i < items.size(); i++){
			if (items.get(i).getIsChanged() == 0) {
				temp = false;
			}
		}
		if(temp){
			selectAllImage.setImageResource(R.drawable.sc_selected);
			allSelected = true;
		}else{
			selectAllImage.setImageResource(R.drawable.sc_unselected);
			allSelected = false;
		}
	}
	
	/**
	 * Switches between the cart views and the empty views, and enables the header right container
	 * only when there is data.
	 */
	private void updateEmptyState(boolean hasData) {
		if (hasData) {
			emptyLayout.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			chooseMaterialView.setVisibility(View.GONE);
			cartLayout.setVisibility(View.VISIBLE);
			baseLayout.ll_header_right.setEnabled(true);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			chooseMaterialView.setVisibility(View.VISIBLE);
			cartLayout.setVisibility(View.GONE);
			baseLayout.ll_header_right.setEnabled(false);
		}
	}

	//事件绑定
	private void bindClickListeners() {
		placeOrderButton.setOnClickListener(this);
		selectAllImage.setOnClickListener(this);
		chooseMaterialView.setOnClickListener(this);
	}
	
	/**
	 * 刷新数量、金额等
	 */
	private void refreshSummary() {
		updateTotalAmount();
		updateOrderButtonText();
	}

	/**
	 * Recomputes the total and order count first, then the select-all state, all from the current
	 * items.
	 */
	private void refreshAll() {
		refreshSummary();
		refreshSelectAll();
	}

	//刷新合计金额
	private void updateTotalAmount() {
		 // Sums count times price over the selected rows, parsing both from their strings; e.g.
		 // selected rows with count "2" at price "10.5" and count "1" at price "3" give 24.0,
		 // shown as "¥ 24.00". An unparsable count or price throws NumberFormatException.
		 Double totalAmount = 0.0d;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getIsChanged() != 0) {					
					double doubleValue = totalAmount;
					double parseDouble = Double.parseDouble(items.get(i).getCount());
					totalAmount = parseDouble*Double.parseDouble(items.get(i).getPrice())+doubleValue;
				}
			}
			 // this.totalAmount, the value passed on to the order screen, is written in both
			 // branches. When the total is zero, it is set to 0.00.
			 if (totalAmount != 0) {
				 // The pattern keeps at least one integer digit and exactly two decimals, so 0.5
				 // becomes "0.50".
				 DecimalFormat decimalFormat2 = new DecimalFormat(
				 "#######0.00");
				 this.totalAmount = decimalFormat2.format(totalAmount);
				 totalAmountView.setText("¥ "+this.totalAmount);
			} else {
				 this.totalAmount = "0.00";
				 totalAmountView.setText("¥ 0.00");
			}
	}
	
	//刷新订单按钮上的商品数量
	private void updateOrderButtonText() {
		// Counts selected rows, not the sum of their quantities: two selected rows with counts 5
		// and 3 show 2.
		int num = 0;
		for (int i = 0; i < items.size(); i++) {	
			if (items.get(i).getIsChanged() != 0) {
				num += 1;
			}
		}
		placeOrderButton.setText("下单（" + num + "）");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Header right icon, given the delete-all drawable in onCreate; clearing happens only
		// after the dialog's left button is pressed.
		case R.id.iv_header_right1:
			//清空购物车
			clearDialog = new ConfirmDialog(mContext, "", "确定清空购物车？", "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void rightClick() {
					clearDialog.dismiss();
				}
				
				@Override
				public void leftClick(String content) {
					cartManager.clearItems(orderId,mApp.getUserInfo2().soufunid, fromType);
					updateEmptyState(false);
					clearDialog.dismiss();
					
				}
			});		
			clearDialog.show();
			break;
		case R.id.iv_allselected:
			// The flag is flipped first so that toggleAllItems writes the new state to every item.
			allSelected = !allSelected;
			if (allSelected) {
				selectAllImage.setImageResource(R.drawable.sc_selected);
			} else {
				selectAllImage.setImageResource(R.drawable.sc_unselected);
			}
			toggleAllItems();
			refreshSummary();//刷新数量、金额等
			break;
		case R.id.btn_placeorder:
			// Taps for which ToastUtils2.isFastClick returns true are ignored.
			if (!ToastUtils2.isFastClick()) {
				int num  = 0;
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getIsChanged() != 0) {
						num++;
					}
				}
				// At least one selected row is needed before the confirmation screen is started.
				if(num == 0){
					ToastUtils2.showToast(this, "您还未选择材料哦");
				}else{
					Intent getmaterIntent = new Intent();
					getmaterIntent.setClass(this, OrderConfirmActivity.class);
					getmaterIntent.putExtra("orderId", orderId);
					getmaterIntent.putExtra("totalamount", totalAmount);
					getmaterIntent.putExtra("materialtype", fromType);
					// Request code 108 is matched in onActivityResult.
					startActivityForResult(getmaterIntent,108);
				}
			}
			break;
		case R.id.tv_choosematerial:
			//返回去选材料
			Intent intent = new Intent();
			intent.putExtra("orderid", orderId);
			intent.putExtra("materialType", fromType);
			// Result 100 returns the order id and material type under the keys "orderid" and
			// "materialType", spelled differently from the incoming extras "orderId" and "from".
			setResult(100, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 107 for request 108 closes this screen, forwarding the confirmation's data
		// with result 101; any other result leaves the cart open.
		if (requestCode == 108 && 107 == resultCode){
			setResult(101, data);
			finish();
		}
	}
	
	/**
	 * Saves the current allSelected value into every item one at a time, then reloads from storage
	 * so the rows redraw with the stored flags.
	 */
	private void toggleAllItems() {
		for (int i = 0; i < items.size(); i++) {			
			if (allSelected) {				
				items.get(i).setIsChanged(1);
				cartManager.updateItem(items.get(i));
			}else {
				items.get(i).setIsChanged(0);
				cartManager.updateItem(items.get(i));
			}
		}
		//刷新全部
		items.clear();
		items.addAll(cartManager.getItems(mApp.getUserInfo2().soufunid,orderId, fromType));
		adapter.notifyDataSetChanged();
	}

	private void showDeleteConfirm(){
		// This activity is passed as the listener, so the dialog's buttons call leftClick and
		// rightClick below.
		deleteDialog = new ConfirmDialog(mContext,"提示", "确定从购物车中删除此商品？",-1,"确定","取消",this);
		deleteDialog.show();
	}
	
	/**
	 * Refills items from storage for the current user, order and type, then redraws the list; it
	 * uses the adapter, so it relies on the adapter having been created.
	 */
	void reloadItems()
	{
		items.clear();
		items.addAll(cartManager.getItems(mApp.getUserInfo2().soufunid,orderId, fromType));
		adapter.notifyDataSetChanged();
	}
	/**
	 * Marks the row selected and saves the whole item, which also saves any count just set on it;
	 * every quantity change ends here, so changing a quantity also selects the row.
	 */
	private void selectItem(int position){
		items.get(position).setIsChanged(1);
		cartManager.updateItem(items.get(position));
		reloadItems();
	}
	
	@Override
	public void leftClick(String content) {
		//减商品数量至0的确认删除事件
		cartManager.deleteItem(orderId,mApp.getUserInfo2().soufunid,items.get(pendingPosition).getProductID(), fromType);
		reloadItems();
		refreshAll();
		// refreshAll on an empty list would show the select-all icon as selected, so the empty
		// case resets it and switches to the empty views.
		if (items.size() == 0) {
			allSelected = false;
			selectAllImage.setImageResource(R.drawable.sc_unselected);
			updateEmptyState(false);
		}
		deleteDialog.dismiss();
	}
	
	@Override
	public void rightClick() {
		//减商品数量至0的取消事件
		items.get(pendingPosition).setCount("1");
		cartManager.updateItem(items.get(pendingPosition));
		reloadItems();
		refreshSummary();
		deleteDialog.dismiss();
	}
	
	
	/**
	 * Binds each ShopItem to a row; every row listener captures its position, reads items at click
	 * time and then goes through the manager and the activity's reload and refresh methods.
	 */
	private class CartAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Reassigned on every getView call, so it refers to whichever row was bound last; the row
		 * listeners get their views from the clicked view or its tag instead.
		 */
		private ViewHolder holder = null;
		private QuantityDialog quantityDialog = null;

		CartAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their holder in the view tag, so the lookups run once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shoppingcart_item, null);

				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				holder.materialImage = (ImageView) convertView.findViewById(R.id.iv_material);
				holder.brandView = (TextView) convertView.findViewById(R.id.tv_brandname);
				holder.productNameView = (TextView) convertView.findViewById(R.id.tv_productname);
				holder.modelLabel = (TextView) convertView.findViewById(R.id.tv_model);
				holder.modelValueView = (TextView) convertView.findViewById(R.id.tv_modelvalue);
				holder.standardLabel = (TextView) convertView.findViewById(R.id.tv_standard);
				holder.standardValueView = (TextView) convertView.findViewById(R.id.tv_standardvalue);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.minusButton = (ImageView) convertView.findViewById(R.id.iv_minus);
				holder.quantityView = (TextView) convertView.findViewById(R.id.tv_quantity);
				holder.plusButton = (ImageView) convertView.findViewById(R.id.iv_increase);
				holder.equivalentView = (TextView) convertView.findViewById(R.id.tv_duiying);
				holder.changeUnitView = (TextView) convertView.findViewById(R.id.tv_changeunit);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (!StringUtils.isNullOrEmpty(items.get(position).getPicUrl())) {
				// Requests a 100 by 100 resized image; rows without a picture url get the default
				// drawable.
				String picURL = StringUtils.getResizedImageUrl(items.get(position).getPicUrl(), 100, 100, true);
				ImageLoader2.getInstance().displayImage(context, picURL, holder.materialImage);
			} else {
				holder.materialImage.setImageResource(R.drawable.default_pic);
			}

			holder.brandView.setText("【"+items.get(position).getBrandName() + "】 ");
			holder.productNameView.setText(items.get(position).getProductName());
			String modelvalue = items.get(position).getModel().trim();
			if (StringUtils.isNullOrEmpty(modelvalue)) {
				// INVISIBLE rather than GONE keeps the label's space, so rows with and without a
				// model line up.
				holder.modelLabel.setVisibility(View.INVISIBLE); // 占位
				holder.modelValueView.setVisibility(View.INVISIBLE);
			} else {
				holder.modelLabel.setVisibility(View.VISIBLE);
				holder.modelValueView.setVisibility(View.VISIBLE);
				holder.modelValueView.setText(modelvalue);
			}
			String standardValue = items.get(position).getStandard();
			if (StringUtils.isNullOrEmpty(standardValue)) {
				holder.standardLabel.setVisibility(View.INVISIBLE); // 占位
				holder.standardValueView.setVisibility(View.INVISIBLE);
			} else {
				holder.standardLabel.setVisibility(View.VISIBLE);
				holder.standardValueView.setVisibility(View.VISIBLE);
				holder.standardValueView.setText(standardValue);
			}
			holder.priceView.setText("¥ "+items.get(position).getPrice());
			holder.unitView.setText("/"+items.get(position).getUnit());
			holder.quantityView.setText(items.get(position).getCount());

			// For fromType 0 the model label and value are removed with GONE, overriding the
			// visibility set just above.
			if (fromType == 0) {
				holder.modelLabel.setVisibility(View.GONE);
				holder.modelValueView.setVisibility(View.GONE);
			}
			
			//是否显示换算单位
			String strStandard = items.get(position).getStandard();
			// The conversion row is hidden when isChangeUnit is "0" or there is no standard, and
			// computed only when isChangeUnit is "1".
			if("0".equals(items.get(position).getIsChangeUnit()) || StringUtils.isNullOrEmpty(strStandard)){
				holder.equivalentView.setVisibility(View.GONE);
				holder.changeUnitView.setVisibility(View.GONE);
			}else if("1".equals(items.get(position).getIsChangeUnit())){
				holder.equivalentView.setVisibility(View.VISIBLE);
				holder.changeUnitView.setVisibility(View.VISIBLE);
				
				// The standard is read as two numbers around "*"; e.g. "600*600" with count "2"
				// gives 600 * 600 = 360000, times 2 divided by 1000000 = 0.72, shown as "0.720平米".
				int pos = strStandard.indexOf("*");
				String strIntP = strStandard.substring(0, pos);
				String strDecimaiP = strStandard.substring(pos+1, strStandard.length());
				Double d1 = Double.parseDouble(strIntP);
				Double d2 = Double.parseDouble(strDecimaiP);
				Double d = d1 * d2;
				double doubleValue = d.doubleValue();
				Double total =  Double.parseDouble(items.get(position).getCount()) *  doubleValue / 1000000;
				DecimalFormat decimalFormat =new DecimalFormat("#######0.000");
				String value = decimalFormat.format(total);
				holder.changeUnitView.setText(value+"平米");
			}
			
			if (items.get(position).getIsChanged() != 0) {
				holder.selectIcon.setImageResource(R.drawable.sc_selected);
			} else {
				holder.selectIcon.setImageResource(R.drawable.sc_unselected);
			}

			// The button states read the quantity text set just above, so this call has to come
			// after that setText.
			updateButtonStates(holder, position);
			// The tags hand the plus and minus handlers this row's quantity view, so they step
			// from the number currently shown.
			holder.plusButton.setTag(holder.quantityView);
			holder.minusButton.setTag(holder.quantityView);

			// Toggles isChanged between 0 and 1, saves the item, then reloads and refreshes the
			// totals and the select-all icon.
			holder.selectIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (items.get(position).getIsChanged() == 0) {
						items.get(position).setIsChanged(1);
						cartManager.updateItem(items.get(position));
					}else {
						items.get(position).setIsChanged(0);
						cartManager.updateItem(items.get(position));
					}
					reloadItems();
					refreshAll();
				}
			});

			// Opens a QuantityDialog with the material type, the shown quantity and the item's
			// accuracy. On confirm, the raw text is stored as the count and selectItem saves it;
			// e.g. "2.50" is displayed as "2.5" but stored as "2.50".
			holder.quantityView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					int accuracy = items.get(position).getAccuracy();
					String quantity = ((TextView)v).getText().toString();
					
					quantityDialog =new QuantityDialog(context,new QuantityDialog.OnQuantityListener() {
							@Override
							public void onConfirm(String content) {
								if(content.contains(".")){
									Double d = Double.parseDouble(content);
									((TextView)v).setText(String.valueOf(d));
									items.get(position).setCount(content);
								
								}else{
									Integer i = Integer.parseInt(content);
									((TextView)v).setText(String.valueOf(i));

									items.get(position).setCount(content);
								}									
								selectItem(position);
								refreshAll();
								quantityDialog.dismiss();
							}
							@Override
							public void onCancel() {
								quantityDialog.dismiss();								
							}
						},fromType,quantity,accuracy);
					
					quantityDialog.show();
				}
			});

			// fromType 0 always steps as an integer. Other types step as a decimal when the text
			// contains "." and as an integer otherwise. Reaching exactly zero ("1" or "1.0") opens
			// the delete confirmation; any other result is saved, e.g. "1.5" becomes "0.5". For
			// fromType 1, updateButtonStates disables minus below 1.
			holder.minusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v.getTag();
					String strValue = tv.getText().toString();
					if (!StringUtils.isNullOrEmpty(strValue)) {
						if(fromType == 0){
							Integer i = Integer.parseInt(strValue);
							i = i-1;
							if (i == 0) {
								//delete item
								pendingPosition = position;
								showDeleteConfirm();
							} else {
								items.get(position).setCount(i.toString());
								cartManager.updateItem(items.get(position));
								selectItem(position);
								refreshAll();
							}
						}else{
							if(strValue.contains(".")){
								Double d = Double.parseDouble(strValue);
								d = d-1;
								if(d == 0){
									pendingPosition = position;
									showDeleteConfirm();
								}else{
									String newValue = formatWithSameScale(strValue, d);
									items.get(position).setCount(newValue);
									cartManager.updateItem(items.get(position));
									selectItem(position);
									refreshAll();
								}
							}else{
								Integer i = Integer.parseInt(strValue);
								i = i-1;
								if (i == 0) {
									//delete item
									pendingPosition = position;	
									showDeleteConfirm();
								} else {
									items.get(position).setCount(String.valueOf(i));
									cartManager.updateItem(items.get(position));
									tv.setText(String.valueOf(i));
									selectItem(position);
									refreshAll();
								}
							}
						}
					}
				}
			});

			// No upper bound is checked here; updateButtonStates disables plus at the cap. Every
			// path ends with selectItem and refreshAll, which save the row as selected and update
			// the summary.
			holder.plusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v.getTag();
					String strValue = tv.getText().toString();
					if (!StringUtils.isNullOrEmpty(strValue)) {
						if(fromType == 0){
							Integer i = Integer.parseInt(strValue);
							i = i+1;
							items.get(position).setCount(i.toString());
							cartManager.updateItem(items.get(position));
							selectItem(position);
						}else{
							if(strValue.contains(".")){
								Double d = Double.parseDouble(strValue);
								d=d+1;
								String newValue = formatWithSameScale(strValue, d);
								items.get(position).setCount(newValue);
								cartManager.updateItem(items.get(position));
							}else{
								Integer i = Integer.parseInt(strValue);
								i = i+1;
								items.get(position).setCount(String.valueOf(i));
								cartManager.updateItem(items.get(position));
							}
						}					
						selectItem(position);
						refreshAll();
					}
				}
			});

			return convertView;
		}
		
		/**
		 * Formats d with at most as many decimals as value has after its "."; callers pass only
		 * values containing ".". E.g. "2.50" stepped to 3.5 allows two decimals and gives "3.5",
		 * because DecimalFormat drops trailing zeros; separators follow the default locale.
		 */
		private String formatWithSameScale(String value,Double d) {
			int first = value.indexOf(".");
			String deciPart = value.substring(first,value.length());
			int num = deciPart.length();
			num = num-1;
			DecimalFormat formater =  new DecimalFormat();
			formater.setMaximumFractionDigits(num);
			return formater.format(d);
		}
		
		/**
		 * For fromType 0, plus is disabled at 500 or more and minus stays enabled, since stepping
		 * to zero goes through the delete confirmation. For fromType 1, the buttons show only when
		 * isCanChangeNum is "1": above 499 plus is disabled and below 1 minus is disabled, e.g.
		 * 499.5 disables plus and 0.5 disables minus. Otherwise both buttons are hidden and the
		 * quantity cannot be tapped. Other types are left unchanged.
		 */
		private void updateButtonStates(ViewHolder viewHolder, int position) {
			String quantity = viewHolder.quantityView.getText().toString();
			
			if(fromType == 0){					
				Integer intValue = Integer.parseInt(quantity);
				if (intValue>=500) {
					viewHolder.minusButton.setEnabled(true);
					viewHolder.minusButton.setBackgroundResource(R.drawable.minus_n);
					viewHolder.plusButton.setEnabled(false);
					viewHolder.plusButton.setBackgroundResource(R.drawable.add_gray);
					viewHolder.quantityView.setClickable(true);
				} else {
					viewHolder.minusButton.setEnabled(true);
					viewHolder.minusButton.setBackgroundResource(R.drawable.minus_n);
					viewHolder.plusButton.setEnabled(true);
					viewHolder.plusButton.setBackgroundResource(R.drawable.add_n);
					viewHolder.quantityView.setClickable(true);
				}
			}
			else if(fromType == 1){
				if("1".equals(items.get(position).getIsCanChangeNum())){
					viewHolder.plusButton.setVisibility(View.VISIBLE);
					viewHolder.minusButton.setVisibility(View.VISIBLE);
					double current = Double.parseDouble(quantity);
					if (current>499) {
						viewHolder.minusButton.setEnabled(true);
						viewHolder.minusButton.setBackgroundResource(R.drawable.minus_n);
						viewHolder.plusButton.setEnabled(false);
						viewHolder.plusButton.setBackgroundResource(R.drawable.add_gray);
						viewHolder.quantityView.setClickable(true);
						viewHolder.quantityView.setEnabled(true);
					} else if(current < 1) {
						viewHolder.minusButton.setEnabled(false);
						viewHolder.minusButton.setBackgroundResource(R.drawable.minus_gray);
						viewHolder.plusButton.setEnabled(true);
						viewHolder.plusButton.setBackgroundResource(R.drawable.add_n);
						viewHolder.quantityView.setClickable(true);
						viewHolder.quantityView.setEnabled(true);
					}else{
						viewHolder.minusButton.setEnabled(true);
						viewHolder.minusButton.setBackgroundResource(R.drawable.minus_n);
						viewHolder.plusButton.setEnabled(true);
						viewHolder.plusButton.setBackgroundResource(R.drawable.add_n);
						viewHolder.quantityView.setClickable(true);
						viewHolder.quantityView.setEnabled(true);
					}
				}else{
					viewHolder.plusButton.setVisibility(View.INVISIBLE);
					viewHolder.minusButton.setVisibility(View.INVISIBLE);
					viewHolder.quantityView.setClickable(false);
					viewHolder.quantityView.setEnabled(false);
				}
			}
		}
		
		/**
		 * Caches a row's child views, found once when the row is inflated and reused when it is
		 * recycled.
		 */
		class ViewHolder {

			private ImageView selectIcon;
			private ImageView materialImage;
			private TextView brandView;
			private TextView productNameView;
			private TextView modelLabel;
			private TextView modelValueView;
			private TextView standardLabel;
			private TextView standardValueView;
			private TextView priceView;
			private TextView unitView;
			private ImageView minusButton;
			private ImageView plusButton;
			private TextView quantityView;
			private TextView equivalentView;	//对应
			private TextView changeUnitView;	//换算单位

		}
	}
}
