/*
 * Shows the waybills, or the return orders, of one order, filtered by material type (main or
 * auxiliary), status tab and search keyword, and fetched page by page from the server. Tab clicks,
 * searches, pull refresh, load more and the per-row action buttons all end in resetList and
 * loadBills, guarded by the shared isBusy flag: a request sets it, and the response handlers or
 * showError clear it. Each list request is numbered, and only the newest one reaches
 * billListCallback. That callback parses a page, appends it to billItems, advances pageIndex and
 * switches between the spinner, the list and the error view. Row buttons send bill or return
 * actions, and a success reloads the list from page 1. Two nested adapters draw each bill and its
 * product rows.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solvivo.home.R;
import com.solvivo.jc.entity.AddEntityInfo;
import com.solvivo.jc.entity.BillInfoList;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.DeletableEditText;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 材料运单
 */
public class MaterialWaybill extends BaseActivity implements XListView.OnXListViewListener {
	/**
	 * Sent as the MaterialType request parameter and passed to the detail and get-material pages
	 * as a string or int.
	 */
	public static final int MATERIAL_TYPE_MAIN = 0;// 主材
	public static final int MATERIAL_TYPE_AUXILIARY = 1;// 辅材
	private TextView headerBackText;
	private TextView mainMaterialTab, auxiliaryMaterialTab;// 选项卡
	private ImageView addImage;
	private RelativeLayout findLayout;
	private DeletableEditText findEditText;
	private TextView allTab;
	private TextView watefaTab;
	private TextView wateshouTab;
	private TextView getTab;
	private TextView backTab;
	private View allLine;
	private View watefaLine;
	private View wateshouLine;
	private View backLine;
	private View getLine;
	/**
	 * Besides the tab highlight, value 4 makes loadBills call the return-order endpoint and makes
	 * the row buttons use ReturnStatus instead of BillStatus.
	 */
	private int currentType = 0;// 0 全部，1 待发货，2待收货，3已收货，4退货单
	private int materialType = MATERIAL_TYPE_MAIN;// 主材:0 辅材:1
	private XListView listView;
	private BillItemAdapter adapter;
	private String orderId;// 订单的id
	private String keyword = "";// 搜索条件
	/**
	 * resetList sets this back to 1, and billListCallback increments it only after a page with a
	 * positive RecordCount, so the next loadBills asks for the following page.
	 */
	private int pageIndex = 1;// 请求的第几页
	private String pageSize = "10";// 每一页显示多少条数据
	/**
	 * Holds the server's total as a string; it is assigned only on a successful list response and
	 * is parsed again in onLoadMore.
	 */
	private String recordCount;// 总条目数
	private LinearLayout errorLayout;// 错误状态提示
	private ProgressBar progressBar;// 加载滚动条
	private TextView errorMessageText;// 错误提示消息
	/**
	 * The adapter reads this same list directly, so every change to it must be followed by
	 * notifyDataSetChanged or a new adapter.
	 */
	private List<BillInfoList.BillItem> billItems = new ArrayList<BillInfoList.BillItem>();// 运单列表
	private DisplayImageOptions imageOptions;
	private BillInfoList.BillItem selectedItem;// 选择的运单
	/**
	 * Set by onRefresh so that onStart leaves the list visible; showContentView and showError
	 * clear it.
	 */
	private boolean isRefreshing;
	private boolean isLoadingMore;
	/**
	 * While true, loadBills returns without a request and the tab and search clicks are ignored.
	 * It is set in loadBills and in both action requests, and cleared by their response handlers
	 * and by showError.
	 */
	private boolean isBusy;// 是否正在正常逻辑操作(如拉取数据，切换)
	/**
	 * Makes the next successful list response clear billItems before it appends the results.
	 */
	private boolean isSearching;// 是不是正在搜索
	/**
	 * Incremented on each issued list request; a callback whose captured number no longer matches
	 * is dropped.
	 */
	private int loadSeq;// 最近一次列表请求的序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_waybill_material);
		closeTitle();
		// Sent as OrderID in every list request and return action, and forwarded to
		// GetMaterialActivity.
		orderId = getIntent().getStringExtra("orderId");
		// initViews ends by issuing the first page request, so the network call starts before
		// imageOptions below is assigned.
		initViews();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_pic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	private void initViews() {
		headerBackText = (TextView) findViewById(R.id.tv_header_back);
		mainMaterialTab = (TextView) findViewById(R.id.tv_main_material);
		auxiliaryMaterialTab = (TextView) findViewById(R.id.tv_auxiliary_material);
		addImage = (ImageView) findViewById(R.id.iv_add);
		findLayout = (RelativeLayout) findViewById(R.id.rl_find);
		findEditText = (DeletableEditText) findViewById(R.id.et_findby_price_or_pinmain);
		// A typed search replaces any request in flight. Clearing isBusy lets loadBills run at
		// once, and the new sequence number makes the older response be ignored.
		findEditText.setOnSearchTextListener(new DeletableEditText.OnSearchTextListener() {
			@Override
			public void onSearch(String keywords) {
				keyword = keywords.trim();
				isBusy = false;
				isSearching = true;
				resetList();
				loadBills();
			}
		});
		findEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean doAction = false;
				// This path does not read the edit text; it reloads with whatever keyword the last
				// onSearch stored. Returning true marks the action as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) findEditText.getContext().getSystemService(
							MaterialWaybill.this.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(MaterialWaybill.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The search key reloads the current keyword from the first page.
					if ( ! isBusy) {
						resetList();
						loadBills();
					}
					doAction = true;
				}

				return doAction;
			}
		});
		allTab = (TextView) findViewById(R.id.tv_all);
		watefaTab = (TextView) findViewById(R.id.tv_watefa);
		wateshouTab = (TextView) findViewById(R.id.tv_wateshou);
		getTab = (TextView) findViewById(R.id.tv_get);
		backTab = (TextView) findViewById(R.id.tv_back);
		allLine = findViewById(R.id.v_all);
		watefaLine = findViewById(R.id.v_watefa);
		wateshouLine = findViewById(R.id.v_wateshou);
		getLine = findViewById(R.id.v_get);
		backLine = findViewById(R.id.v_back);
		listView = (XListView) findViewById(R.id.xlv_customer);
		// Pull-down calls onRefresh and reaching the bottom calls onLoadMore.
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		adapter = new BillItemAdapter();
		listView.setAdapter(adapter);
		errorLayout = (LinearLayout) findViewById(R.id.rl_mater_error);
		progressBar = (ProgressBar) findViewById(R.id.pb_mater_loading_progress);
		errorMessageText = (TextView) findViewById(R.id.tv_mater_errormessage);

		// Every view below is routed to onClick, which tells them apart by id.
		headerBackText.setOnClickListener(this);
		findLayout.setOnClickListener(this);
		addImage.setOnClickListener(this);
		allTab.setOnClickListener(this);
		watefaTab.setOnClickListener(this);
		wateshouTab.setOnClickListener(this);
		getTab.setOnClickListener(this);
		backTab.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		mainMaterialTab.setOnClickListener(this);
		auxiliaryMaterialTab.setOnClickListener(this);

		// The first load uses the defaults: main material, the all tab, an empty keyword and page
		// 1.
		loadBills();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			if ( ! isBusy) {
				if (currentType != 4) {
					switchType(currentType, 4);
				}
			}
			return;
		// Opening the get-material page is allowed even while a load or an action is running.
		case R.id.iv_add:
			openGetMaterialPage();// 这个不加Busy的判断
			return;
		case R.id.tv_header_back:
			this.finish();
			return;
		case R.id.tv_main_material:
			if ( ! isBusy) {
				if (materialType != 0) {
					// materialType must be updated before loadBills because loadBills reads it for
					// the MaterialType parameter; the tab colours are refreshed afterwards.
					resetList();
					materialType = MATERIAL_TYPE_MAIN;
					loadBills();
					updateMaterialTabs();
				}
			}
			return;
		case R.id.tv_auxiliary_material:
			if ( ! isBusy) {
				if (materialType != 1) {
					resetList();
					materialType = MATERIAL_TYPE_AUXILIARY;
					loadBills();
					updateMaterialTabs();
				}
			}
			return;
		// Reloads page 1 with the stored keyword, like the keyboard search action.
		case R.id.rl_find:
			if ( ! isBusy) {
				resetList();
				loadBills();
			}
			return;
		case R.id.tv_all:
			if ( ! isBusy) {
				if (currentType != 0) {
					switchType(currentType, 0);
				}
			}
			return;
		case R.id.tv_watefa:
			if ( ! isBusy) {
				if (currentType != 1) {
					switchType(currentType, 1);
				}
			}
			return;
		case R.id.tv_wateshou:
			if ( ! isBusy) {
				if (currentType != 2) {
					switchType(currentType, 2);
				}
			}
			return;
		case R.id.tv_get:
			if ( ! isBusy) {
				if (currentType != 3) {
					switchType(currentType, 3);
				}
			}
			return;
		// Retry ignores the busy flag here, but loadBills checks it itself. The retry continues
		// from the current pageIndex without clearing the list.
		case R.id.rl_mater_error:
			loadBills();
			return;
		default:
			break;
		}
	}

	/**
	 * Uses request code 100; onActivityResult checks only the result code when this page returns.
	 */
	public void openGetMaterialPage() {
		Intent intent = new Intent(this, GetMaterialActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("materialType", materialType);
		startActivityForResult(intent, 100);
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. A null
	 * or empty number only shows a toast.
	 */
	public void callProvider(String phoneNumber) {
		if ( !StringUtils.isNullOrEmpty(phoneNumber)) {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			ToastUtils.showToast(mContext, "该供应商无联系电话");
		}
	}

	/**
	 * The detail page is told whether the row is a return order from the current tab, and gets the
	 * current material type as a string.
	 */
	public void openBillDetail(BillInfoList.BillItem item) {
		if (currentType == 4) {// 退货单
			item.isReturn = true;
		} else {
			item.isReturn = false;
		}
		Intent intent = new Intent(this, WaybillDetailActivity.class);
		intent.putExtra("BillItem", item);
		item.MaterialType = materialType + "";
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void updateMaterialTabs() {
		if (materialType == MATERIAL_TYPE_MAIN) {
			mainMaterialTab.setTextColor(getResources().getColor(R.color.blue_08));
			mainMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_left_pressed));
			auxiliaryMaterialTab.setTextColor(getResources().getColor(R.color.white));
			auxiliaryMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_right));
		} else if (MATERIAL_TYPE_AUXILIARY == materialType) {
			mainMaterialTab.setTextColor(getResources().getColor(R.color.white));
			mainMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_left));
			auxiliaryMaterialTab.setTextColor(getResources().getColor(R.color.blue_08));
			auxiliaryMaterialTab.setBackground(getResources().getDrawable(R.drawable.title_tab_right_pressed));
		}
	}

	/**
	 * Clears the old tab's colour and underline, marks the new one, then reloads. For example,
	 * switchType(0, 4) greys the all tab, underlines the return tab, and loads page 1 from
	 * MaterialReturnList.
	 */
	public void switchType(int oldtype, int newtype) {
		switch (oldtype) {
		case 0:
			allTab.setTextColor(getResources().getColor(R.color.black_bg));
			allLine.setVisibility(View.GONE);

			break;
		case 1:
			watefaTab.setTextColor(getResources().getColor(R.color.black_bg));
			watefaLine.setVisibility(View.GONE);
			break;
		case 2:
			wateshouTab.setTextColor(getResources().getColor(R.color.black_bg));
			wateshouLine.setVisibility(View.GONE);
			break;
		case 3:
			getTab.setTextColor(getResources().getColor(R.color.black_bg));
			getLine.setVisibility(View.GONE);
			break;
		case 4:
			backTab.setTextColor(getResources().getColor(R.color.black_bg));
			backLine.setVisibility(View.GONE);
			break;
		}
		switch (newtype) {
		case 0:
			allTab.setTextColor(getResources().getColor(R.color.titleyun));
			allLine.setVisibility(View.VISIBLE);
			break;
		case 1:
			watefaTab.setTextColor(getResources().getColor(R.color.titleyun));
			watefaLine.setVisibility(View.VISIBLE);
			break;
		case 2:
			wateshouTab.setTextColor(getResources().getColor(R.color.titleyun));
			wateshouLine.setVisibility(View.VISIBLE);
			break;
		case 3:
			getTab.setTextColor(getResources().getColor(R.color.titleyun));
			getLine.setVisibility(View.VISIBLE);
			break;
		case 4:
			backTab.setTextColor(getResources().getColor(R.color.titleyun));
			backLine.setVisibility(View.VISIBLE);
			break;
		}
		// This must be set before loadBills, which chooses the endpoint and the BillType value
		// from currentType.
		currentType = newtype;
		resetList();
		loadBills();
	}

	@SuppressLint("NewApi")
	class BillItemAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {

			return getBillItem(position);
		}

		@Override
		public int getCount() {
			return billItems.size();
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
			// Rows are recycled through the holder tag. Listeners are therefore attached again on
			// every bind so that they capture this position's item and not an earlier one.
			BillItemHolder holder = null;
			if (convertView == null) {
				holder = new BillItemHolder();
				convertView = View.inflate(mContext, R.layout.activity_waybill_material_item, null);
				holder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.rl_contact_provider);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_call_provider);
				holder.providerName = (TextView) convertView.findViewById(R.id.tv_providername);
				holder.stateText = (TextView) convertView.findViewById(R.id.tv_waybill_state);
				holder.productListView = (ListViewInScrollView) convertView.findViewById(R.id.xlv_aftersale_orders);
				holder.numText = (TextView) convertView.findViewById(R.id.tv_Num);
				holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_TotalPrice);
				holder.actionButton = (TextView) convertView.findViewById(R.id.ib_button);
				convertView.setTag(holder);
			} else {
				holder = (BillItemHolder) convertView.getTag();
			}
			final BillInfoList.BillItem item = getBillItem(position);
			holder.contactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callProvider(item.SupplierPhone);// 拨打供应商的电话
				}
			});
			holder.providerName.setText(item.SupplierName);
			// Visibility and background are reset on every bind because a recycled row may still
			// carry GONE or the grey drawable from a previous bill.
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackground(getResources().getDrawable(R.drawable.clickable_button));
			// On the return tab, ReturnStatus 0 offers cancelling the return, 1 hides the button
			// and 2 shows a grey delete button; onBillButtonClick maps the same codes to actions.
			if (currentType == 4) {// 退货单，单独处理下
				holder.stateText.setText(item.ReturnStatusName);// 退货单的状态名
				if (item.ReturnStatus.equals("0")) {// 未发货
					holder.actionButton.setText("取消退货");
				}
				if (item.ReturnStatus.equals("1")) {// 已经取消
					holder.actionButton.setText("");
					holder.actionButton.setVisibility(View.GONE);
				}
				if (item.ReturnStatus.equals("2")) {// 已经验收
					holder.actionButton.setBackground(getResources().getDrawable(R.drawable.unclickable_button));
					holder.actionButton.setText("删除运单");
				}
			} else {
				holder.stateText.setText(item.BillStatusName);// 设置运单的描述
				// BillStatus -1 offers delete, 0 cancel, 1 confirm receipt and 2 a return request.
				// For example, status 2 with main material shows 退补货申请, and with auxiliary
				// material shows 退货申请.
				if (item.BillStatus.equals("-1")) {// 取消运单时
					holder.actionButton.setBackground(getResources().getDrawable(R.drawable.unclickable_button));
					holder.actionButton.setText("删除运单");
				}
				if (item.BillStatus.equals("0")) {// 待发货
					holder.actionButton.setText("取消运单");
				}
				if (item.BillStatus.equals("1")) {// 待收货
					holder.actionButton.setText("确认收货");
				}
				if (item.BillStatus.equals("2")) {// 已收货
					if (materialType == 0) {// 主材申请退货
						holder.actionButton.setText("退补货申请");
					} else {
						holder.actionButton.setText("退货申请");
					}
				}
			}
			holder.numText.setText("共" + item.Num + "件材料");
			holder.totalPriceText.setText("总金额: ¥ " + item.TotalPrice);
			// A null product list still gets an empty adapter, so a recycled row does not keep
			// showing the previous bill's products.
			if (item.ProductInfoList != null) {
				holder.productListView.setAdapter(new ProductInfoAdapter(item.ProductInfoList));
			} else {
				holder.productListView.setAdapter(new ProductInfoAdapter(new ArrayList<ProductInfo>()));
			}
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBillButtonClick(item);
				}
			});
			// Tapping any product line opens the detail of the whole bill.
			holder.productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openBillDetail(item);
				}
			});
			return convertView;
		}
	}

	/**
	 * 按钮操作
	 */
	public void onBillButtonClick(BillInfoList.BillItem item) {
		// Translates the row's status into a server action. Bill status -1, 0 and 1 send AskType
		// 3, 2 and 1; return status 0 and 2 send AskType 1 and 2. Bill status 2 opens the
		// change-request page when IsCanAskChange is 1; when it is 0, a toast shows the server's
		// message or a default text.
		if (isBusy) {
			ToastUtils.showToast(mContext, "正在操作请稍后...");
		} else {
			selectedItem = item;
			if (currentType == 4) {// 退货单
				if (item.ReturnStatus.equals("0")) {// 未发货
					requestReturnAction(item.ReturnID, "1");
				}
				if (item.ReturnStatus.equals("2")) {// 已经验收
					requestReturnAction(item.ReturnID, "2");
				}
			} else {
				if (item.BillStatus.equals("-1")) {// 取消运单
					requestBillAction(item.BillID, "3");
				}
				if (item.BillStatus.equals("0")) {// 待发货
					requestBillAction(item.BillID, "2");
				}
				if (item.BillStatus.equals("1")) {// 待收货
					requestBillAction(item.BillID, "1");
				}
				if (item.BillStatus.equals("2")) {// 已收货
					if (item.IsCanAskChange.equals("1")) {// 申请退补货
						item.isReturn = false;
						item.MaterialType = materialType + "";
						Intent intent = new Intent(this, WaybillListActivity.class);
						intent.putExtra("BillItem", item);
						startActivity(intent);
					} else if (item.IsCanAskChange.equals("0")) {
						if (TextUtils.isEmpty(item.BillToastContent)) {
							ToastUtils.showToast(mContext, "该订单已经竣工，不能申请了哦");
						} else {
							ToastUtils.showToast(mContext, item.BillToastContent);
						}
					}
				}
			}
		}
	}

	/**
	 * Caches the views of one bill row so that getView can skip findViewById on recycled rows.
	 */
	public class BillItemHolder {
		public RelativeLayout contactLayout;// 联系供应商布局
		public ImageView icon;// 电话图标，点击此图标，联系供应商
		public TextView providerName;// 供应商名称
		public TextView stateText;// 当前状态
		public ListViewInScrollView productListView;
		public TextView numText;
		public TextView totalPriceText;// 总金额
		public TextView actionButton;// 动作 申请，撤销，收货……
	}

	/**
	 * Adapter over the product list of one bill. It keeps the list it was given and reads the
	 * outer materialType and imageOptions.
	 */
	class ProductInfoAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		List<ProductInfo> productList;

		public ProductInfoAdapter(List<ProductInfo> productInfoList) {
			productList = productInfoList;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		public ProductInfo getProduct(int position) {

			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductItemHolder holder = null;
			if (convertView == null) {
				holder = new ProductItemHolder();
				convertView = View.inflate(mContext, R.layout.list_materwaybill_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_material_item);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_materialname_item);
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_materialtype_item);
				holder.specText = (TextView) convertView.findViewById(R.id.tv_materialspec_item);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price_item);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_count_item);
				holder.applyText = (TextView) convertView.findViewById(R.id.tv_applyfor_item);
				convertView.setTag(holder);
			} else {
				holder = (ProductItemHolder) convertView.getTag();
			}
			final ProductInfo item = getProduct(position);
			// Loads the picture through the shared ImageLoader with imageOptions, so default_pic
			// shows while the picture loads or when it fails.
			ImageLoader.getInstance().displayImage(StringUtils.getImageUrl( item.PicUrl, 100, 100, true), holder.icon, imageOptions);
			holder.nameText.setText("【" + item.BrandName + "】" + item.ProductName);
			// Model is shown only for main material and only when it is non-empty; otherwise the
			// text is cleared so recycled rows show nothing stale.
			if (materialType == 0 && !TextUtils.isEmpty(item.Model)) {// 设置型号
				holder.typeText.setText("型号：" + item.Model);
			} else {
				holder.typeText.setText("");
			}
			// 设置规格
			if (TextUtils.isEmpty(item.Standard)) {
				holder.specText.setText("");
			} else {
				holder.specText.setText("规格：" + item.Standard);
			}

			holder.priceText.setText("单价: ¥ " + item.Price);
			// The unit is appended only when present; Count 3 with Unit 箱 shows 数量:3 箱, and
			// without a unit shows 数量:3.
			if (TextUtils.isEmpty(item.Unit)) {
				holder.countText.setText("数量:" + item.Count);
			} else {
				holder.countText.setText("数量:" + item.Count + " " + item.Unit);
			}
			return convertView;
		}
	}

	/**
	 * Caches the views of one product line for reuse by ProductInfoAdapter.
	 */
	public class ProductItemHolder {

		public ImageView icon;// 材料的图标
		public TextView nameText;// 材料名称
		public TextView typeText;// 所属型号
		public TextView specText;// 材料规格
		public TextView priceText;// 单价
		public TextView countText;// 数量和单位
		public TextView applyText;// 申请按钮，退货和补货

	}

	/**
	 * Clears data and paging only and does not notify the adapter. onRefresh notifies it itself;
	 * other callers rely on the next response, which installs a new adapter when the list is
	 * empty.
	 */
	private void resetList() {
		billItems.clear();
		pageIndex = 1;
	}

	/**
	 * 加载运单
	 */
	private void loadBills() {
		// Does nothing while isBusy is set; otherwise it marks the page busy until a handler
		// clears the flag.
		if ( !isBusy) {
			isBusy = true;
			// For example, if requests 1 and 2 are both outstanding, loadSeq is 2, so the response
			// of request 1 is dropped and only request 2 updates the list and clears isBusy.
			final int seq = ++loadSeq;
			// Only the latest list request is delivered to billListCallback.
			AjaxCallBack callback = new AjaxCallBack() {
				@Override
				public void onStart() {
					if (seq == loadSeq) billListCallback.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					if (seq == loadSeq) billListCallback.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (seq == loadSeq) billListCallback.onFailure(t, errorNo, strMsg);
				}
			};
			// Every list request sends the order, material type, keyword, page number and the
			// fixed page size of 10.
			HashMap<String, String> paris = new HashMap<String, String>();
			paris.put("OrderID", orderId);
			paris.put("MaterialType", materialType + "");// 0 主材 1 辅材
			paris.put("KeyWord", keyword);
			paris.put("PageIndex", pageIndex + "");
			paris.put("PageSize", pageSize);
			// The return tab uses the return-list endpoint without BillType; every other tab sends
			// currentType as BillType to the bill-list endpoint.
			if (currentType == 4) {
				httpClient.request(buildRequestUrl("4.3.0", false, "MaterialReturnList", paris, true), callback, true);// 退货单列表
			} else {// 运单
				paris.put("BillType", currentType + "");// 0 全部 1 待发货 2 待收货 3 已收货
				httpClient.request(buildRequestUrl("4.3.0", false, "BillInfoList", paris, true), callback, true);// 常规运单列表
			}
			LogUtils.log("AAAA", paris.toString());

		}
	}

	/**
	 * 运单操作
	 */
	private void requestBillAction(String billId, String askType) {
		// onBillButtonClick has already checked isBusy, so this sets the flag without a check,
		// which blocks other actions until the reply arrives.
		isBusy = true;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("BillID", billId);// 运单ID
		paris.put("AskType", askType);// 出入库类型ID 1 确认收货 2 取消运单 3 删除运单
		LogUtils.log("BBBB", paris.toString());
		httpClient.request(buildRequestUrl("4.3.0", false, "ConfirmOrCancelGetGoods", paris, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogUtils.log("Mater", t.toString());
				AddEntityInfo addEntityInfo = JsonParser.parse(t.toString(), AddEntityInfo.class);
				if (addEntityInfo != null && addEntityInfo.issuccess.equals("1")) {
					// The flag must be cleared before loadBills, which would otherwise see isBusy
					// and skip the reload.
					isBusy = false;// 真正返回的时候在设置
					ToastUtils.showToast(mContext, "操作成功...");
					resetList();
					loadBills();
				} else {
					ToastUtils.showToast(mContext, "操作失败...");
					isBusy = false;// 真正返回的时候在设置
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "操作失败...");
				isBusy = false;// 操作失败后，设置isBusy=false;
			}
		}, true);
	}

	/**
	 * 退货单操作
	 */
	private void requestReturnAction(String backId, String askType) {
		// Same flow as requestBillAction, but it also sends OrderID and targets a return order by
		// ReturnID.
		isBusy = true;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderID", orderId);// 订单ID
		paris.put("ReturnID", backId);// 退货单ID
		paris.put("AskType", askType);// 操作类型： 1 取消退货单 2 删除退货单
		LogUtils.log("CCCC", paris.toString());
		httpClient.request(buildRequestUrl("4.3.0", false, "CancelReturnOrDeleteReturn", paris, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogUtils.log("Mater", t.toString());
				AddEntityInfo addEntityInfo = JsonParser.parse(t.toString(), AddEntityInfo.class);
				if (addEntityInfo != null && addEntityInfo.issuccess.equals("1")) {// issuccess为1代表操作成功
					// Cleared before the reload for the same reason: loadBills returns early while
					// isBusy is true.
					isBusy = false;// 真正返回的时候在设置
					ToastUtils.showToast(mContext, "操作成功...");
					resetList();
					loadBills();// 重新加载
				} else {
					ToastUtils.showToast(mContext, "操作失败...");
					isBusy = false;// 真正返回的时候在设置
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "操作失败...");
				isBusy = false;// 操作失败后，设置isBusy=false;
			}
		}, true);
	}

	/**
	 * With an empty list, the full-screen error view replaces the list, and tapping it retries.
	 * With rows already shown, only a toast appears, so the loaded rows stay. Both cases stop the
	 * refresh and load-more indicators and clear isBusy so that the next action can start.
	 */
	public void showError(String errormessage) {
		if (billItems.size() == 0) {// 没有数据需要显示全局的错误界面
			errorLayout.setVisibility(View.VISIBLE);
			errorMessageText.setText(errormessage);
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			ToastUtils.showToast(mContext, "加载失败，请稍后重试");
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		isRefreshing = false;
		isBusy = false;
	}

	/**
	 * Receives only the newest list request, forwarded from the sequence-checking wrapper in
	 * loadBills.
	 */
	public AjaxCallBack billListCallback = new AjaxCallBack() {
		public void handleResponse(String t) {
			super.onSuccess(t);
			LogUtils.log("Mater", t);
			// A null body with nothing on screen is reported as a load failure.
			if (t == null && billItems.size() == 0) {// 加载失败，没有数据
				showError("加载失败，点击重试");
			} else {
				BillInfoList mBillInfoList = JsonParser.parse(t, BillInfoList.class);
				// A response counts as a success only when IsSuccess is exactly 1; otherwise the
				// retry message is shown.
				if (mBillInfoList != null && mBillInfoList.IsSuccess != null && mBillInfoList.IsSuccess.equals("1")) {// 请求成功
					recordCount = mBillInfoList.RecordCount;

					if (Integer.valueOf(recordCount) > 0) {// 有数据
						showContentView();// 隐藏加载和错误提示
						// Search results replace whatever the list held.
						if (isSearching) {
							resetList();
						}
						// The first page installs a fresh adapter, which also resets the list
						// position; later pages are appended and only notify the existing adapter.
						if (billItems.size() == 0) {
							billItems.addAll(mBillInfoList.BillItemList);
							LogUtils.log("json111", JSON.toJSONString(mBillInfoList.BillItemList));
							adapter = new BillItemAdapter();
							listView.setAdapter(adapter);
						} else {
							billItems.addAll(mBillInfoList.BillItemList);
							adapter.notifyDataSetChanged();
						}
						// For example, after page 1 of a 23-record result, pageIndex becomes 2 and
						// billItems holds 10 bills.
						pageIndex++;
					} else {// 没有数据
						// A total of zero with an empty list shows this as the full-screen
						// message.
						showError("您还没有相关运单");
					}

					LogUtils.log("BillItemList", billItems.toString());

				} else {
					showError("加载失败,点击重试");
				}
				// The flags are cleared on every parsed response; the zero-record and failure
				// paths have already cleared isBusy through showError.
				isBusy = false;
				isSearching = false;
			}
		}

		@Override
		public void onSuccess(Object t) {
			handleResponse((String) t);
		}

		@Override
		public void onStart() {
			// The full-screen spinner appears only when loading into an empty list outside a pull
			// refresh; paging and refreshing keep the list on screen.
			if (billItems.size() == 0 && !isRefreshing) {
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			}
		};

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// showError clears isBusy, and isSearching is cleared as well so that the next
			// response is not treated as a search.
			super.onFailure(t, errorNo, strMsg);
			showError("加载失败，点击重试");
			isSearching=false;
		}
	};

	@Override
	protected void showContentView() {
		progressBar.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.stopRefresh();
		isRefreshing = false;
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Empties the list and notifies the adapter at once, and sets isRefreshing so that onStart
		// does not swap the list for the spinner.
		if (ToastUtils.isNetworkAvailable(mContext)) {
			resetList();
			adapter.notifyDataSetChanged();
			isRefreshing = true;
			loadBills();
		} else {
			ToastUtils.showToast(mContext, "网络连接异常！");
		}
	}

	@Override
	public void onLoadMore() {
		// With RecordCount 23, a load-more after two pages (20 rows) fetches page 3. After that
		// page adds 3 rows, 23 <= 23, so only the no-more-data toast appears.
		if (Integer.valueOf(recordCount) <= billItems.size()) {
			ToastUtils.showToast(mContext, "暂无更多数据");
			listView.stopLoadMore();
		} else {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				isLoadingMore = true;
				loadBills();
			} else {
				listView.setLoadMoreFailed();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 123 with a materialType extra changes the page; -1 means the extra was
		// absent. The material tabs are updated, then the view jumps to the all tab, and
		// switchType reloads page 1.
		if (resultCode == 123) {
			int intExtra = data.getIntExtra("materialType", -1);// 默认无，此时是出入为一个无效的值
			if (intExtra != -1) {
				materialType = intExtra;
				resetList();
				updateMaterialTabs();
				switchType(currentType, 0);
			}
			LogUtils.log("onback", "intExtra: " + intExtra + " mMaterialType " + materialType);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a layout animation in which each row fades from 0.7 to full opacity and scales from
	 * 0.7×0.9 to full size over 300 ms. The 0.2 delay starts each row 60 ms (0.2 × 300) after the
	 * previous one.
	 */
	private LayoutAnimationController createListAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.7f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		// The six-float constructor takes its pivot 0.7, 0.9 in absolute pixels, not as a fraction
		// of the view.
		animation = new ScaleAnimation(0.7f, 1.0f, 0.9f, 1f, 0.7f, 0.9f);
		animation.setDuration(300);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
		return controller;
	}
}
