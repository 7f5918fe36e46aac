/*
 * Shows an order's materials in two tabs, main products and auxiliary materials, lets the user
 * pick rows, and hands the picks to a shopping cart screen. Each tab loads in two stages. A type
 * request fills the first-level type strip and chains an info request for the first type. The info
 * request fetches pages of rows for the chosen type and sub-type. Both post a Message to the
 * handler, which switches the list, type strip, empty view and cart bar on the main thread. Each
 * tab keeps its own ids, page index, row list, selections, total and count in paired fields, and
 * materialType picks which set every listener, request and adapter uses.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.entity.AuxiliaryMaterial;
import com.solvivo.jc.entity.AuxiliaryMaterial.AuxiliaryInfo;
import com.solvivo.jc.entity.AuxiliaryType;
import com.solvivo.jc.entity.AuxiliaryType.AuxiliaryTypeItem;
import com.solvivo.jc.entity.ProductMaterial;
import com.solvivo.jc.entity.ProductMaterial.ProductInfo;
import com.solvivo.jc.entity.ProductType;
import com.solvivo.jc.entity.ProductType.ProductTypeItem;
import com.solvivo.jc.entity.ProductType.ProductTypeItem.SubTypeItem;
import com.solvivo.jc.manager.ShopItemManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.DeletableEditText;
import com.pelmetro.homecloud.view.camera.HorizontalListView;
import com.solvivo.jc.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 领取材料Activity
 * 
 */
public class GetMaterialActivity extends BaseActivity implements OnClickListener, XListView.XListViewListener {
	/**
	 * Tab codes. They are compared against materialType everywhere, read from and written to
	 * intent extras, and passed to the cart manager and ShopItem as the material kind, so their
	 * values must match whatever the cart screen sends back.
	 */
	private static final int MATERIAL_TYPE_PRODUCT = 1;// 主材
	private static final int MATERIAL_TYPE_AUXILIARY = 0;// 辅料
	/**
	 * what codes for the handler. The network callbacks fill the lists and then post one of these
	 * codes; the handler does the visibility and adapter work for that stage.
	 */
	private static final int MSG_PRODUCT_TYPES = 3;
	private static final int MSG_PRODUCT_INFOS = 4;
	private static final int MSG_AUXILIARY_TYPES = 5;
	private static final int MSG_AUXILIARY_INFOS = 6;

	/**
	 * The two tab views are not injected; onCreate finds them in the header bar it inflates,
	 * before bindListeners attaches the click listener.
	 */
	private TextView productTab;
	private TextView auxiliaryTab;
	@ViewInject(id = R.id.et_findby_price_or_pinmain)
	private DeletableEditText searchEdit;
	@ViewInject(id = R.id.iv_find)
	private ImageView searchButton;
	@ViewInject(id = R.id.hlv_type)
	private HorizontalListView typeListView;
	@ViewInject(id = R.id.hlv_sub_type)
	private HorizontalListView subTypeListView;
	@ViewInject(id = R.id.xlv_material)
	private XListView materialListView;
	@ViewInject(id = R.id.iv_all_selected)
	private ImageView allSelectedButton;
	@ViewInject(id = R.id.tv_total_money)
	private TextView totalMoneyText;
	@ViewInject(id = R.id.tv_total_count)
	private TextView totalCountText;
	@ViewInject(id = R.id.rl_shopping_car)
	private RelativeLayout shoppingCarLayout;
	@ViewInject(id = R.id.ll_no_data)
	private LinearLayout noDataLayout;
	@ViewInject(id = R.id.rl_first)
	private RelativeLayout firstLayout;

	/**
	 * Adapters are rebuilt whenever a tab's lists are shown again, so these fields always point at
	 * the adapter most recently set on a view.
	 */
	private AuxiliarySubTypeAdapter auxSubTypeAdapter;
	/**
	 * Last parsed info response for the auxiliary tab; onLoadMore compares its recordcount with
	 * auxInfos.size() to decide whether another page exists.
	 */
	private AuxiliaryMaterial auxInfoResponse;
	private AuxiliaryInfoAdapter auxInfoAdapter;
	/**
	 * Created in onCreate after bindListeners, which works only because the listeners that use it
	 * fire later, on user input.
	 */
	private ShopItemManager shopCartManager;
	/**
	 * Sent as OrderID with every request and stored on each ShopItem, so the catalogue and cart
	 * stay scoped to one order.
	 */
	private String orderId;// 订单ID
	/**
	 * The type and sub-type ids below are sent as-is in info requests; 0 means none has been
	 * chosen, and every reset path sets them back to 0.
	 */
	private int productTypeId;// 主材类别ID
	private int productSubTypeId;// 主材子类别ID
	private int auxTypeId;// 辅料一级分类ID
	private int auxSubTypeId;// 辅料二级分类ID
	/**
	 * Shown when a type or sub-type is tapped and dismissed by the info response, its failure
	 * callback or the handler, whichever runs.
	 */
	private Dialog loadingDialog;

	private ProductType productTypeResponse;
	private ProductTypeAdapter productTypeAdapter;
	private ProductSubTypeAdapter productSubTypeAdapter;
	/**
	 * Kept after each product info response so onLoadMore can check recordcount; it stays null
	 * until the first product info reply is parsed.
	 */
	private ProductMaterial productInfoResponse;
	private ProductInfoAdapter productInfoAdapter;

	private AuxiliaryType auxTypeResponse;
	private AuxiliaryTypeAdapter auxTypeAdapter;
	/**
	 * Selects the tab every shared control acts on. onCreate and onActivityResult set it from
	 * intent extras, and the tab clicks set it directly.
	 */
	private int materialType = MATERIAL_TYPE_PRODUCT;// 默认是主材
	/**
	 * Running sums kept up to date by row clicks and select-all, not recomputed from the lists.
	 * Any path that clears a selection list must also zero the matching total and count, as the
	 * resets here do.
	 */
	private double productTotalMoney = 0.0;// 主材选中的总价
	private int productSelectedCount = 0;// 主材选中的个数
	private double auxTotalMoney = 0.0;// 辅料选中的总价
	private int auxSelectedCount = 0;// 辅料选中的个数
	/**
	 * Filled by the search box listener and by loadMaterials, then sent as KeyWord in both info
	 * requests, so a typed filter carries over when the tab or type changes.
	 */
	private String keyWord = "";// 材料的关键字
	private int pageSize = 20;// 分页时每页的个数
	/**
	 * Next page to request. Each reset sets it to 1, and a successful response sets it to the page
	 * it asked for plus one.
	 */
	private int productPageIndex = 1;// 主材分页时的页数
	private int auxPageIndex = 1;// 辅料分页时的页数
	/**
	 * One flag for both tabs. The tab clicks recompute it from the newly active tab's selection
	 * and row lists.
	 */
	private boolean allSelected = false;// 是否全选
	/**
	 * Set by onRefresh so the next info response clears every row's isSelected flag and the
	 * all-selected icon. clearShopCart and the response itself turn it off again.
	 */
	private boolean needResetSelection = false;// 是否刷新列表时重置选择
	/**
	 * While true, a product info response builds a fresh adapter instead of calling
	 * notifyDataSetChanged. showMaterialList and the handler set it to false once an adapter is in
	 * place.
	 */
	private boolean isFirstProductLoad = true;// 是否是第一次加载主材
	private boolean isFirstAuxiliaryLoad = true;// 是否是第一次加载辅料

	private ArrayList<ProductTypeItem> productTypes = new ArrayList<ProductType.ProductTypeItem>();
	/**
	 * Usually replaced by the subtypeitemlist of the chosen type item, not copied, so the
	 * isClicked flags written through it end up on the parsed type objects.
	 */
	public ArrayList<SubTypeItem> productSubTypes = new ArrayList<SubTypeItem>();
	private ArrayList<ProductInfo> productInfos = new ArrayList<ProductInfo>();
	/**
	 * Holds the same objects as productInfos, so remove(item) and the isSelected flags refer to
	 * the rows shown in the list.
	 */
	private ArrayList<ProductInfo> selectedProducts = new ArrayList<ProductInfo>();
	private ArrayList<AuxiliaryTypeItem> auxTypes = new ArrayList<AuxiliaryType.AuxiliaryTypeItem>();
	public ArrayList<AuxiliaryTypeItem.SubTypeItem> auxSubTypes = new ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem>();
	private ArrayList<AuxiliaryInfo> auxInfos = new ArrayList<AuxiliaryMaterial.AuxiliaryInfo>();
	private ArrayList<AuxiliaryInfo> selectedAuxiliaries = new ArrayList<AuxiliaryMaterial.AuxiliaryInfo>();
	/**
	 * Filled by buildShopCartItems only when the cart is opened, then saved through the cart
	 * manager. It is emptied on every tab switch, search change and cart result.
	 */
	private ArrayList<ShopItem> shopItems = new ArrayList<ShopItem>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		shopItems.clear();
		// Result 101 forwards the cart's data to this activity's caller as result 123 and closes
		// this screen.
		if (resultCode == 101) {
			setResult(123, data);
			finish();
		} else if (resultCode == 100) {
			if (data == null)
				return;
			// 购物车返回的材料类型
			materialType = data.getIntExtra("materialType", MATERIAL_TYPE_PRODUCT);
			if (materialType == MATERIAL_TYPE_PRODUCT) {
				// 购物车中是主材
				productTab.setBackgroundResource(R.drawable.title_tab_left_pressed);
				auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right);
				auxiliaryTab.setTextColor(Color.WHITE);
				productTab.setTextColor(Color.parseColor("#4b95f2"));
				// The active tab is made unclickable so tapping it again does not reload; the tab
				// click handler keeps the same rule.
				productTab.setClickable(false);
				auxiliaryTab.setClickable(true);
				productSubTypes.clear();
				productInfos.clear();
				selectedProducts.clear();
				// Setting the first-load flag again makes the reload build a new info adapter
				// rather than notify the old one.
				isFirstProductLoad = true;
				productTypeId = 0;
				productSubTypeId = 0;
				productPageIndex = 1;
				productTotalMoney = 0;
				productSelectedCount = 0;
				totalMoneyText.setText("¥0.00");
				totalCountText.setText("(" + productSelectedCount + ")");
			} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
				// 购物车中是辅料
				productTab.setBackgroundResource(R.drawable.title_tab_left);
				auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right_pressed);
				productTab.setTextColor(Color.WHITE);
				auxiliaryTab.setTextColor(Color.parseColor("#4b95f2"));
				productTab.setClickable(true);
				auxiliaryTab.setClickable(false);
				auxSubTypes.clear();
				auxInfos.clear();
				selectedAuxiliaries.clear();
				isFirstAuxiliaryLoad = true;
				auxTypeId = 0;
				auxSubTypeId = 0;
				auxPageIndex = 1;
				auxTotalMoney = 0;
				auxSelectedCount = 0;
				totalMoneyText.setText("¥0.00");
				totalCountText.setText("(" + auxSelectedCount + ")");
			}
			// Drops any built cart items and a pending selection reset before the reload starts.
			clearShopCart();
			loadMaterials(materialType);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_get_material);
		// The tab strip comes from its own layout inflated into the header_bar of baseLayout,
		// which the base class provides.
		View v =
				((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.material_header_bar, null);
		((ViewGroup) baseLayout.header_bar).addView(v);
		productTab = (TextView) v.findViewById(R.id.tv_product_material);
		auxiliaryTab = (TextView) v.findViewById(R.id.tv_auxiliary_material);
		bindListeners();
		// An extra equal to MATERIAL_TYPE_AUXILIARY, which is also the default when the extra is
		// absent, opens the product tab; any other value opens the auxiliary tab. The branches
		// then set materialType to match.
		materialType = getIntent().getIntExtra("materialType", MATERIAL_TYPE_AUXILIARY);
		if (materialType == MATERIAL_TYPE_AUXILIARY) {
			materialType = MATERIAL_TYPE_PRODUCT;
			productTab.setBackgroundResource(R.drawable.title_tab_left_pressed);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right);
			auxiliaryTab.setTextColor(Color.WHITE);
			productTab.setTextColor(Color.parseColor("#4b95f2"));
		} else {
			materialType = MATERIAL_TYPE_AUXILIARY;
			productTab.setBackgroundResource(R.drawable.title_tab_left);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right_pressed);
			productTab.setTextColor(Color.WHITE);
			auxiliaryTab.setTextColor(Color.parseColor("#4b95f2"));
		}
		// orderId is read after the first tab is chosen but before loadMaterials, because the type
		// request sends it.
		orderId = getIntent().getStringExtra("orderId");
		shopCartManager = new ShopItemManager(mContext);
		LogUtils.debug("GetMaterialActivity", "orderId：" + orderId);
		loadMaterials(materialType);
	}

	// 绑定控件点击事件
	private void bindListeners() {
		productTab.setOnClickListener(this);
		auxiliaryTab.setOnClickListener(this);
		materialListView.setXListViewListener(this);
		materialListView.setPullLoadEnable(true);
		materialListView.setPullRefreshEnable(true);
		searchButton.setOnClickListener(this);
		shoppingCarLayout.setOnClickListener(this);
		allSelectedButton.setOnClickListener(this);
		// Each text change resets the active tab's rows, selections and totals, then runs a fresh
		// page-1 search with the trimmed text, so results follow every keystroke. The other tab's
		// state is left alone.
		searchEdit.setTextchangeL(new DeletableEditText.TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				keyWord = text.trim();
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					productInfos.clear();
					selectedProducts.clear();
					productSelectedCount = 0;
					productTotalMoney = 0;
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					auxInfos.clear();
					selectedAuxiliaries.clear();
					auxSelectedCount = 0;
					auxTotalMoney = 0;
				}
				totalMoneyText.setText("¥0.00");
				// The displayed total and count reflect only the active tab, which was just
				// zeroed.
				totalCountText.setText("(" + 0 + ")");
				clearShopCart();
				searchMaterials();
			}
		});
		// The keyboard search action hides the soft keyboard and repeats the search with the
		// current keyWord. Returning true marks the action as handled; any other action falls
		// through to the default.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm =
							(InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
					// getCurrentFocus() is expected to be the search box here, since it is the
					// view sending the editor action.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchMaterials();
					isSearch = true;
				}
				return isSearch;
			}
		});
		// 材料类别点击事件
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				allSelected = false;
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					productSelectedCount = 0;
					productTotalMoney = 0;
					productPageIndex = 1;
					selectedProducts.clear();
					// These resets use "¥ 0.00" with a space, unlike the other reset paths.
					totalMoneyText.setText("¥ 0.00");
					totalCountText.setText("(" + productSelectedCount + ")");
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					auxSelectedCount = 0;
					auxTotalMoney = 0;
					auxPageIndex = 1;
					selectedAuxiliaries.clear();
					totalMoneyText.setText("¥ 0.00");
					totalCountText.setText("(" + auxSelectedCount + ")");
				}
				allSelectedButton.setImageResource(R.drawable.circle_select_false);
				// The dialog is closed when the info request below finishes, through the handler
				// or the failure paths.
				loadingDialog = ToastUtils2.showLoadingDialog(mContext);
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					productInfos.clear();
					productTypeId = productTypes.get(position).typeid;
					productSubTypeId = 0;
					// The type's own sub-type list becomes productSubTypes, so later sub-type
					// clicks index into it by position.
					productSubTypes = productTypes.get(position).subtypeitemlist;
					if (productSubTypes.size() > 0) {
						for (SubTypeItem item : productSubTypes) {
							item.isClicked = 0;
						}
						// The first sub-type is shown highlighted, but productSubTypeId stays 0,
						// so the first request after a type tap covers the whole type and not that
						// sub-type.
						productSubTypes.get(0).isClicked = 1;
						productSubTypeAdapter = new ProductSubTypeAdapter(mContext, productSubTypes);
						subTypeListView.setAdapter(productSubTypeAdapter);
						subTypeListView.setVisibility(View.VISIBLE);
					} else {
						subTypeListView.setVisibility(View.GONE);
					}
					// Exactly one type carries lineVisible 1, which the type adapter draws as the
					// underline and highlighted text.
					for (int index = 0; index < productTypes.size(); index++) {
						if (index == position) {
							productTypes.get(index).lineVisible = 1;
						} else {
							productTypes.get(index).lineVisible = 0;
						}
					}
					productTypeAdapter.notifyDataSetChanged();
					// Uses the ids just set; productPageIndex was reset to 1 above, so the
					// response replaces the list.
					requestProductInfos(productTypeId, productSubTypeId);
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					auxInfos.clear();
					auxTypeId = auxTypes.get(position).typeid;
					auxSubTypeId = 0;
					auxSubTypes = auxTypes.get(position).subtypeitemlist;
					if (auxSubTypes.size() > 0) {
						for (AuxiliaryTypeItem.SubTypeItem item : auxSubTypes) {
							item.isClicked = 0;
						}
						auxSubTypes.get(0).isClicked = 1;
						auxSubTypeAdapter = new AuxiliarySubTypeAdapter(mContext, auxSubTypes);
						subTypeListView.setAdapter(auxSubTypeAdapter);
						subTypeListView.setVisibility(View.VISIBLE);
					} else {
						subTypeListView.setVisibility(View.GONE);
					}
					for (int index = 0; index < auxTypes.size(); index++) {
						if (index == position) {
							auxTypes.get(index).lineVisible = 1;
						} else {
							auxTypes.get(index).lineVisible = 0;
						}
					}
					auxTypeAdapter.notifyDataSetChanged();
					requestAuxiliaryInfos(auxTypeId, auxSubTypeId);
				}
			}
		});

		// 材料小类点击事件
		subTypeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				allSelected = false;
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					productPageIndex = 1;
					productSelectedCount = 0;
					productTotalMoney = 0;
					selectedProducts.clear();
					totalMoneyText.setText("¥ 0.00");
					totalCountText.setText("(" + productSelectedCount + ")");
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					auxPageIndex = 1;
					auxSelectedCount = 0;
					auxTotalMoney = 0;
					selectedAuxiliaries.clear();
					totalMoneyText.setText("¥ 0.00");
					totalCountText.setText("(" + auxSelectedCount + ")");
				}
				allSelectedButton.setImageResource(R.drawable.circle_select_false);
				loadingDialog = ToastUtils2.showLoadingDialog(mContext);
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					productInfos.clear();
					// position indexes the list currently in productSubTypes, which is the list
					// the sub-type adapter was built on.
					productSubTypeId = productSubTypes.get(position).subtypeid;
					for (int index = 0; index < productSubTypes.size(); index++) {
						if (index == position) {
							productSubTypes.get(index).isClicked = 1;
						} else {
							productSubTypes.get(index).isClicked = 0;
						}
					}
					productSubTypeAdapter.notifyDataSetChanged();
					requestProductInfos(productTypeId, productSubTypeId);
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					auxInfos.clear();
					auxSubTypeId = auxSubTypes.get(position).subtypeid;
					for (int index = 0; index < auxSubTypes.size(); index++) {
						if (index == position) {
							auxSubTypes.get(index).isClicked = 1;
						} else {
							auxSubTypes.get(index).isClicked = 0;
						}
					}
					auxSubTypeAdapter.notifyDataSetChanged();
					requestAuxiliaryInfos(auxTypeId, auxSubTypeId);
				}
			}
		});

		// 查看材料详情
		materialListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, WebWindowActivity.class);
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					// The list view reports one leading row before the data, so position - 1
					// indexes the data list; for example tapping the first material arrives as
					// position 1.
					intent.putExtra("url", productInfos.get(position - 1).weburl);
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					intent.putExtra("url", auxInfos.get(position - 1).weburl);
				}
				intent.putExtra("title", "材料详情");
				startActivity(intent);
			}
		});

	}

	// 加载主材信息和辅料信息
	private void loadMaterials(int materialType) {
		keyWord = searchEdit.getText().toString().trim();
		if (materialType == MATERIAL_TYPE_PRODUCT) {
			requestProductTypes();
		} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
			requestAuxiliaryTypes();
		}
	}

	/**
	 * Routes clicks for the two tabs, select-all, search and the cart bar; the base class also
	 * sees every click first through super.onClick.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_product_material:// 切换到主材tab
			// Switching to the product tab restores its saved total, count and all-selected state.
			// It reloads from the network only when the tab has never finished a load or has no
			// types; otherwise showMaterialList redraws the cached lists.
			materialType = MATERIAL_TYPE_PRODUCT;
			productTab.setBackgroundResource(R.drawable.title_tab_left_pressed);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right);
			auxiliaryTab.setTextColor(Color.WHITE);
			productTab.setTextColor(Color.parseColor("#4b95f2"));
			productTab.setClickable(false);
			auxiliaryTab.setClickable(true);
			// The pattern prints at least one integer digit and exactly two decimals, so 1234.5
			// becomes "1234.50" and 0.456 becomes "0.46".
			totalMoneyText.setText("¥" + new DecimalFormat("#######0.00").format(productTotalMoney));
			totalCountText.setText("(" + productSelectedCount + ")");
			// All-selected is restored only when every loaded row is in the selection list; an
			// empty list counts as not all selected.
			if (selectedProducts.size() > 0 && selectedProducts.size() == productInfos.size()) {
				allSelected = true;
				allSelectedButton.setClickable(true);
				allSelectedButton.setImageResource(R.drawable.circle_select_true);
			} else {
				allSelected = false;
				allSelectedButton.setClickable(true);
				allSelectedButton.setImageResource(R.drawable.circle_select_false);
			}
			// Built cart items belong to the previous tab, so they are dropped.
			clearShopCart();
			if (isFirstProductLoad) {
				loadMaterials(materialType);
			} else {
				// A non-first visit with no types means the earlier type load came back empty or
				// failed, so it is retried instead of showing cached lists.
				if (productTypes.size() == 0) {
					loadMaterials(materialType);
				} else {
					showMaterialList();
				}
			}
			break;
		case R.id.tv_auxiliary_material:// 切换到辅料tab
			// Mirror of the product tab switch for the auxiliary tab's fields.
			materialType = MATERIAL_TYPE_AUXILIARY;
			productTab.setBackgroundResource(R.drawable.title_tab_left);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right_pressed);
			productTab.setTextColor(Color.WHITE);
			auxiliaryTab.setTextColor(Color.parseColor("#4b95f2"));
			productTab.setClickable(true);
			auxiliaryTab.setClickable(false);
			totalMoneyText.setText("¥" + new DecimalFormat("#######0.00").format(auxTotalMoney));
			totalCountText.setText("(" + auxSelectedCount + ")");
			if (selectedAuxiliaries.size() > 0 && selectedAuxiliaries.size() == auxInfos.size()) {
				allSelected = true;
				allSelectedButton.setClickable(true);
				allSelectedButton.setImageResource(R.drawable.circle_select_true);
			} else {
				allSelected = false;
				allSelectedButton.setClickable(true);
				allSelectedButton.setImageResource(R.drawable.circle_select_false);
			}
			clearShopCart();
			if (isFirstAuxiliaryLoad) {
				loadMaterials(materialType);
			} else {
				if (auxTypes.size() == 0) {
					loadMaterials(materialType);
				} else {
					showMaterialList();
				}
			}
			break;
		case R.id.iv_all_selected:// 全选
			// Select-all toggles on allSelected. It first zeroes the active tab's total and count,
			// then either clears every row or selects every eligible row and rebuilds the total
			// from scratch.
			if (materialType == MATERIAL_TYPE_PRODUCT) {
				productSelectedCount = 0;
				productTotalMoney = 0.0;
			} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
				auxSelectedCount = 0;
				auxTotalMoney = 0.0;
			}
			// allSelected toggles: when it is set, every row is cleared, and otherwise every
			// eligible row is selected. Only the active tab's selection list is emptied.
			if (allSelected) {
				allSelected = false;
				allSelectedButton.setImageResource(R.drawable.circle_select_false);
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					selectedProducts.clear();
					for (ProductInfo item : productInfos) {
						item.isSelected = 0;
					}
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					selectedAuxiliaries.clear();
					for (AuxiliaryInfo item : auxInfos) {
						item.isSelected = 0;
					}
				}
			} else {
				allSelected = true;
				// Number the cart manager returns for the batch; when positive it is shown as the
				// number of materials already in the cart.
				int count = 0;
				// Collects quoted ids separated by commas; for ids 12 and 15 it grows to
				// "'12','15'," and the trailing comma is cut before the call.
				StringBuilder productIds = new StringBuilder("");
				if (materialType == MATERIAL_TYPE_PRODUCT) {
					selectedProducts.clear();
					for (ProductInfo item : productInfos) {
						// Rows already placed in an order are never selected and are left out of
						// the total, the id list and selectedProducts.
						if (item.ishasplaceorder == 1) {
							item.isSelected = 0;
							continue;
						} else {
							item.isSelected = 1;
						}
						// price is a string parsed for each row; for price "12.5" and count 4 the
						// row adds 50.0 to the total.
						productTotalMoney += Double.parseDouble(item.price) * item.count;
						productIds.append("'" + item.productid + "',");
						selectedProducts.add(item);
					}
					// The count is the number of eligible rows, not the size of productInfos.
					productSelectedCount = selectedProducts.size();
					if (productIds.length() > 0) {
						count =
								shopCartManager.addSelectedToCart(mApp.getUserInfo2().soufunid, orderId, MATERIAL_TYPE_PRODUCT,
										productIds.toString().substring(0, productIds.length() - 1));
						allSelectedButton.setImageResource(R.drawable.circle_select_true);
					} else {
						// When no row was eligible the select-all button is disabled and the count
						// is zeroed, so the click leaves nothing selected. The button is enabled
						// again on the next tab click.
						allSelectedButton.setClickable(false);
						productSelectedCount = 0;
					}

					if (count > 0) {
						ToastUtils2.showToast(mContext, "已经有" + count + "种材料在购物车啦");
					}
				} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
					// Auxiliary rows have no placed-order check here, so every loaded row is
					// selected and counted.
					selectedAuxiliaries.clear();
					for (AuxiliaryInfo item : auxInfos) {
						item.isSelected = 1;
						auxTotalMoney += Double.parseDouble(item.price) * item.count;
						productIds.append("'" + item.productid + "',");
					}
					selectedAuxiliaries.addAll(auxInfos);
					auxSelectedCount = selectedAuxiliaries.size();
					if (productIds.length() > 0) {
						count =
								shopCartManager.addSelectedToCart(mApp.getUserInfo2().soufunid, orderId, MATERIAL_TYPE_AUXILIARY,
										productIds.toString().substring(0, productIds.length() - 1));
						allSelectedButton.setImageResource(R.drawable.circle_select_true);
					} else {
						allSelectedButton.setClickable(false);
						auxSelectedCount = 0;
					}
					if (count > 0) {
						ToastUtils2.showToast(mContext, "已经有" + count + "种材料在购物车啦");
					}
				}
			}
			// Redraws the active list so each row's check icon follows its isSelected flag, then
			// shows the rebuilt total; an exact zero shows the fixed "¥0.00" text.
			if (materialType == MATERIAL_TYPE_PRODUCT) {
				productInfoAdapter.notifyDataSetChanged();
				if (productTotalMoney == 0) {
					totalMoneyText.setText("¥0.00");
				} else {
					totalMoneyText
							.setText("¥" + new DecimalFormat("#######0.00").format(productTotalMoney));
				}
				totalCountText.setText("(" + productSelectedCount + ")");
			} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
				auxInfoAdapter.notifyDataSetChanged();
				if (auxTotalMoney == 0) {
					totalMoneyText.setText("¥0.00");
				} else {
					totalMoneyText.setText("¥" + new DecimalFormat("#######0.00").format(auxTotalMoney));
				}
				totalCountText.setText("(" + auxSelectedCount + ")");
			}
			break;
		case R.id.iv_find:// 搜索
			searchMaterials();
			break;
		// Turns the active tab's selections into ShopItem records and saves them only when there
		// are any, then opens the cart with the tab code and order id. The cart's result comes
		// back through onActivityResult.
		case R.id.rl_shopping_car:// 进入购物车
			buildShopCartItems();
			if (shopItems.size() > 0) {
				shopCartManager.saveShopItems(shopItems);
			}
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			intent.putExtra("from", materialType);
			intent.putExtra("orderId", orderId);
			startActivityForResult(intent, 100);
			break;
		}
	}

	/**
	 * 加载主材或者辅料列表
	 */
	private void showMaterialList() {
		materialListView.setVisibility(View.VISIBLE);
		if (materialType == MATERIAL_TYPE_PRODUCT) {
			if (productTypes.size() > 0) {
				firstLayout.setVisibility(View.VISIBLE);
			} else {
				firstLayout.setVisibility(View.GONE);
			}
			if (productSubTypes.size() > 0) {
				subTypeListView.setVisibility(View.VISIBLE);
			} else {
				subTypeListView.setVisibility(View.GONE);
			}
			if (productInfos.size() > 0) {
				// loadSuccess comes from the base class and is called only when there are rows;
				// the empty case only swaps in the no-data view.
				loadSuccess();
				noDataLayout.setVisibility(View.GONE);
				shoppingCarLayout.setVisibility(View.VISIBLE);
			} else {
				shoppingCarLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			productTypeAdapter = new ProductTypeAdapter(mContext, productTypes);
			typeListView.setAdapter(productTypeAdapter);
			productSubTypeAdapter = new ProductSubTypeAdapter(mContext, productSubTypes);
			subTypeListView.setAdapter(productSubTypeAdapter);
			productInfoAdapter = new ProductInfoAdapter(mContext, productInfos);
			materialListView.setAdapter(productInfoAdapter);
			isFirstProductLoad = false;
		} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
			if (auxTypes.size() > 0) {
				firstLayout.setVisibility(View.VISIBLE);
			} else {
				firstLayout.setVisibility(View.GONE);
			}
			if (auxSubTypes.size() > 0) {
				subTypeListView.setVisibility(View.VISIBLE);
			} else {
				subTypeListView.setVisibility(View.GONE);
			}
			if (auxInfos.size() > 0) {
				loadSuccess();
				noDataLayout.setVisibility(View.GONE);
				shoppingCarLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				shoppingCarLayout.setVisibility(View.GONE);
			}
			auxTypeAdapter = new AuxiliaryTypeAdapter(mContext, auxTypes);
			typeListView.setAdapter(auxTypeAdapter);
			auxSubTypeAdapter = new AuxiliarySubTypeAdapter(mContext, auxSubTypes);
			subTypeListView.setAdapter(auxSubTypeAdapter);
			auxInfoAdapter = new AuxiliaryInfoAdapter(mContext, auxInfos);
			materialListView.setAdapter(auxInfoAdapter);
			isFirstAuxiliaryLoad = false;
		}
	}

	// 根据搜索关键字搜索
	private void searchMaterials() {
		if (materialType == MATERIAL_TYPE_PRODUCT) {
			productPageIndex = 1;
			productInfos.clear();
			requestProductInfos(productTypeId, productSubTypeId);
		} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
			auxPageIndex = 1;
			auxInfos.clear();
			requestAuxiliaryInfos(auxTypeId, auxSubTypeId);
		}
	}

	//清除购物车内容
	private void clearShopCart() {
		shopItems.clear();
		needResetSelection = false;
	}

	// 将材料组装成shopcart
	private void buildShopCartItems() {
		if (materialType == MATERIAL_TYPE_PRODUCT) {
			for (ProductInfo item : selectedProducts) {
				ShopItem shopItem = new ShopItem();
				shopItem.setProductID(item.productid + "");
				shopItem.setPicUrl(item.picurl);
				shopItem.setBrandName(item.brandname);
				shopItem.setProductName(item.productname);
				shopItem.setModel(item.model);
				shopItem.setStandard(item.standard);
				shopItem.setPrice(item.price + "");
				shopItem.setUnit(item.unit);
				shopItem.setCount(item.count + "");
				shopItem.setWebUrl(item.weburl);
				shopItem.setIsChangeUnit(item.isshowunit + "");
				shopItem.setIsCanChangeNum(item.iscanchangenum + "");
				shopItem.setIsHasPlaceOrder(item.ishasplaceorder + "");
				shopItem.setIsZhuCai(MATERIAL_TYPE_PRODUCT);
				shopItem.setOrderId(orderId);
				shopItem.setSoufunid(mApp.getUserInfo2().soufunid);
				shopItem.setAccuracy(item.accuracy);
				shopItems.add(shopItem);
			}
		} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
			for (AuxiliaryInfo item : selectedAuxiliaries) {
				ShopItem shopItem = new ShopItem();
				shopItem.setProductID(item.productid + "");
				shopItem.setPicUrl(item.picurl);
				shopItem.setBrandName(item.brandname);
				shopItem.setProductName(item.productname);
				shopItem.setModel(item.model);
				shopItem.setStandard(item.standard);
				shopItem.setPrice(item.price + "");
				shopItem.setUnit(item.unit);
				shopItem.setCount(item.count + "");
				shopItem.setWebUrl(item.weburl);
				shopItem.setIsZhuCai(MATERIAL_TYPE_AUXILIARY);
				shopItem.setOrderId(orderId);
				shopItem.setSoufunid(mApp.getUserInfo2().soufunid);
				shopItems.add(shopItem);
			}
		}
	}

	/**
	 * 请求主材类别
	 */
	private void requestProductTypes() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("PageIndex", "1");
		parameter.put("PageSize", "10000");
		mHttpApi.request(paramFactory("v4.3", false, "ProductTypeList", parameter, true), new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				// loadStart from the base class shows the loading state before the request is
				// sent; only the type requests call it.
				loadStart();
			}

			@Override
			public void onSuccess(Object o) {
				// The response body is handled as a String; a null body or a reply JsonParser
				// cannot parse leaves the screen as it was.
				handleResponse((String) o);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				LogUtils.debug("GetMaterialActivity", "ProductType" + t);
				if (t != null) {
					productTypeResponse = JsonParser.parse(t, ProductType.class);
					if (productTypeResponse != null) {
						// issuccess 0 is the server's failure flag; its errormessage, when
						// present, is shown before the retry view.
						if (productTypeResponse.issuccess == 0) {
							if (!TextUtils.isEmpty(productTypeResponse.errormessage)) {
								ToastUtils2.showToast(mContext, productTypeResponse.errormessage);
							}
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestProductTypes();
								}
							});
						} else {
							// The parsed list replaces productTypes, so the type adapter built
							// later reads the server's list object.
							productTypes = productTypeResponse.producttypeitemlist;
							if (productTypes.size() > 0) {
								productTypes.get(0).lineVisible = 1;
								productSubTypes = productTypes.get(0).subtypeitemlist;
								productTypeId = productTypes.get(0).typeid;
								// With no sub-types, productSubTypeId keeps whatever value it
								// held; the reset paths have already set it to 0.
								if (productSubTypes.size() > 0) {
									productSubTypeId = productSubTypes.get(0).subtypeid;
								}
								// The info request is sent before the types message is posted, so
								// both answers reach the handler in either order and each only
								// touches its own views.
								requestProductInfos(productTypeId, productSubTypeId);
							}
							// A freshly parsed empty type list still posts the message, so the
							// handler can show the no-data view.
							Message msg = Message.obtain();
							msg.what = MSG_PRODUCT_TYPES;
							handler.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestProductTypes();
					}
				});
			}
		}, true);

	}

	/**
	 * 请求主材信息
	 * 
	 * @param productTypeId 主材类别ID
	 * @param subProductTypeId 主材子类别ID
	 */
	protected void requestProductInfos(int productTypeId, int subProductTypeId) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("ProductTypeID", productTypeId + "");
		parameter.put("SubProductTypeID", subProductTypeId + "");
		parameter.put("KeyWord", keyWord);
		parameter.put("PageIndex", productPageIndex + "");
		// The page index is captured when the request is sent, so the response decides between
		// replacing and appending by the page it asked for, even if productPageIndex changes
		// meanwhile.
		final int requestPageIndex = productPageIndex;
		parameter.put("PageSize", pageSize + "");
		mHttpApi.request(paramFactory("v4.3", false, "ProductInfoList", parameter, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				ArrayList<ProductInfo> unOperateInfos = new ArrayList<ProductMaterial.ProductInfo>();
				LogUtils.debug("GetMaterialActivity", "ProductInfo" + t);
				if (t != null) {
					productInfoResponse = JsonParser.parse(t, ProductMaterial.class);
					if (productInfoResponse != null) {
						if (productInfoResponse.issuccess == 0) {
							// The loading dialog is closed here because the failure view replaces
							// the normal path through the handler.
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if (!TextUtils.isEmpty(productInfoResponse.errormessage)) {
								ToastUtils2.showToast(mContext, productInfoResponse.errormessage);
							}
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestProductTypes();
								}
							});
						} else {
							// With recordcount 0 nothing is added and the page index stays put, so
							// an empty first page leaves productInfos as cleared by the caller.
							if (productInfoResponse.recordcount > 0) {
								if (requestPageIndex == 1) {
									productInfos.clear();
								}
								productInfos.addAll(productInfoResponse.productinfolist);
								// For example a page-1 reply clears the list, adds up to pageSize
								// rows and sets the next page to 2, and the onLoadMore that
								// follows then asks for page 2.
								productPageIndex = requestPageIndex + 1;
							}
							// removeAll followed by addAll keeps the order within each group, so
							// unplaced rows come first and placed-order rows, drawn grey and
							// unclickable, sink to the bottom across all loaded pages.
							for (ProductInfo item : productInfos) {
								if (item.ishasplaceorder == 1) {
									unOperateInfos.add(item);
								}
							}
							productInfos.removeAll(unOperateInfos);
							productInfos.addAll(unOperateInfos);
							// Applied after the rows are merged, so rows from the refreshed page
							// and any kept ones all start unselected, matching the zeroed totals
							// set by onRefresh.
							if (needResetSelection) {
								needResetSelection = false;
								for (ProductInfo item : productInfos) {
									item.isSelected = 0;
								}
								if (allSelected) {
									allSelected = false;
									allSelectedButton.setImageResource(R.drawable.circle_select_false);
								}
							}
							Message msg = Message.obtain();
							msg.what = MSG_PRODUCT_INFOS;
							handler.sendMessage(msg);
						}
						// Ends the pull-to-refresh or load-more spinner for both a success and a
						// server failure; it does not run when the body is null or fails to parse.
						finishListLoading();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestProductTypes();
					}
				});
			}
		}, true);
	}

	/**
	 * 请求辅料类型（一级分类）
	 */
	private void requestAuxiliaryTypes() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("PageIndex", "1");
		parameter.put("PageSize", "10000");
		mHttpApi.request(paramFactory("v4.3", false, "AuxiliaryTypeList", parameter, true), new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				LogUtils.debug("GetMaterialActivity", "AuxiliaryType" + t);
				if (t != null) {
					auxTypeResponse = JsonParser.parse(t, AuxiliaryType.class);
					if (auxTypeResponse != null) {
						if (auxTypeResponse.issuccess == 0) {
							if (!TextUtils.isEmpty(auxTypeResponse.errormessage)) {
								ToastUtils2.showToast(mContext, auxTypeResponse.errormessage);
							}
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestAuxiliaryTypes();
								}
							});
						} else {
							auxTypes = auxTypeResponse.auxiliarytypeitemlist;
							if (auxTypes.size() > 0) {
								auxTypes.get(0).lineVisible = 1;
								auxSubTypes = auxTypes.get(0).subtypeitemlist;
								auxTypeId = auxTypes.get(0).typeid;
								if (auxSubTypes.size() > 0) {
									auxSubTypeId = auxSubTypes.get(0).subtypeid;
									// This marks the first sub-type on the parsed list itself,
									// which the sub-type adapter then draws in the highlight
									// color.
									auxSubTypes.get(0).isClicked = 1;
								}
								requestAuxiliaryInfos(auxTypeId, auxSubTypeId);
							}
							Message msg = Message.obtain();
							msg.what = MSG_AUXILIARY_TYPES;
							handler.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestAuxiliaryTypes();
					}
				});
			}

		}, true);
	}

	/**
	 * 请求辅料列表
	 * 
	 * @param auxiliaryTypeId 辅料一级类型ID
	 * @param subAuxiliaryTypeId 二级辅料类型
	 */
	protected void requestAuxiliaryInfos(int auxiliaryTypeId, int subAuxiliaryTypeId) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("AuxiliaryTypeID", auxiliaryTypeId + "");
		parameter.put("SubAuxiliaryTypeID", subAuxiliaryTypeId + "");
		parameter.put("KeyWord", keyWord);
		parameter.put("PageIndex", auxPageIndex + "");
		final int requestPageIndex = auxPageIndex;
		parameter.put("PageSize", pageSize + "");
		mHttpApi.request(paramFactory("v4.3", false, "AuxiliaryInfoList", parameter, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				LogUtils.debug("GetMaterialActivity", "AuxiliaryInfo" + t);
				if (t != null) {
					auxInfoResponse = JsonParser.parse(t, AuxiliaryMaterial.class);
					if (auxInfoResponse != null) {
						if (auxInfoResponse.issuccess == 0) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if (!TextUtils.isEmpty(auxInfoResponse.errormessage)) {
								ToastUtils2.showToast(mContext, auxInfoResponse.errormessage);
							}
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestAuxiliaryTypes();
								}
							});
						} else {
							if (auxInfoResponse.recordcount > 0) {
								// A page-1 reply replaces the list; later pages append after the
								// rows already loaded.
								if (requestPageIndex == 1) {
									auxInfos.clear();
								}
								auxInfos.addAll(auxInfoResponse.auxiliaryinfolist);
								auxPageIndex = requestPageIndex + 1;
							}
							if (needResetSelection) {
								needResetSelection = false;
								for (AuxiliaryInfo item : auxInfos) {
									item.isSelected = 0;
								}
								if (allSelected) {
									allSelected = false;
									allSelectedButton.setImageResource(R.drawable.circle_select_false);
								}
							}
							Message msg = Message.obtain();
							msg.what = MSG_AUXILIARY_INFOS;
							handler.sendMessage(msg);
						}
						// As in the product request, ends the list's refresh and load-more state
						// whenever a reply was parsed.
						finishListLoading();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestAuxiliaryTypes();
					}
				});
			}
		}, true);
	}

	// 加载数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty type list hides the list, type strip and cart bar and shows the no-data
			// view. Otherwise it builds type and sub-type adapters from the lists the response
			// just set.
			case MSG_PRODUCT_TYPES:
				if (productTypes.size() == 0) {
					materialListView.setVisibility(View.GONE);
					firstLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					shoppingCarLayout.setVisibility(View.GONE);
					loadSuccess();
				} else {
					noDataLayout.setVisibility(View.GONE);
					materialListView.setVisibility(View.VISIBLE);
					firstLayout.setVisibility(View.VISIBLE);
					shoppingCarLayout.setVisibility(View.VISIBLE);
					productTypeAdapter = new ProductTypeAdapter(mContext, productTypes);
					typeListView.setAdapter(productTypeAdapter);
					productSubTypeAdapter = new ProductSubTypeAdapter(mContext, productSubTypes);
					subTypeListView.setAdapter(productSubTypeAdapter);
				}
				// Hides the sub-type strip when the chosen type has none; a non-empty strip keeps
				// whatever visibility it already had.
				if (productSubTypes.size() == 0) {
					subTypeListView.setVisibility(View.GONE);
				}
				break;

			// Shows the rows or the no-data view. On the tab's first load it attaches a new
			// adapter; after that it only notifies, because the adapter already holds productInfos
			// by reference. The dialog opened by a type or sub-type tap is closed here.
			case MSG_PRODUCT_INFOS:
				if (productInfos.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					materialListView.setVisibility(View.GONE);
					shoppingCarLayout.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					materialListView.setVisibility(View.VISIBLE);
					shoppingCarLayout.setVisibility(View.VISIBLE);
					if (isFirstProductLoad) {
						productInfoAdapter = new ProductInfoAdapter(mContext, productInfos);
						materialListView.setAdapter(productInfoAdapter);
						isFirstProductLoad = false;
					} else {
						productInfoAdapter.notifyDataSetChanged();
					}
				}
				loadSuccess();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;

			// Auxiliary counterpart of MSG_PRODUCT_TYPES, using the auxiliary lists and adapters.
			case MSG_AUXILIARY_TYPES:
				if (auxTypes.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					firstLayout.setVisibility(View.GONE);
					materialListView.setVisibility(View.GONE);
					shoppingCarLayout.setVisibility(View.GONE);
					loadSuccess();
				} else {
					noDataLayout.setVisibility(View.GONE);
					firstLayout.setVisibility(View.VISIBLE);
					materialListView.setVisibility(View.VISIBLE);
					shoppingCarLayout.setVisibility(View.VISIBLE);
					auxTypeAdapter = new AuxiliaryTypeAdapter(mContext, auxTypes);
					typeListView.setAdapter(auxTypeAdapter);
					auxSubTypeAdapter = new AuxiliarySubTypeAdapter(mContext, auxSubTypes);
					subTypeListView.setAdapter(auxSubTypeAdapter);
				}
				if (auxSubTypes.size() == 0) {
					subTypeListView.setVisibility(View.GONE);
				}
				break;

			// Auxiliary counterpart of MSG_PRODUCT_INFOS. The first-load flag is cleared before
			// the adapter is attached, which gives the same result as the product branch.
			case MSG_AUXILIARY_INFOS:
				if (auxInfos.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					materialListView.setVisibility(View.GONE);
					shoppingCarLayout.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					materialListView.setVisibility(View.VISIBLE);
					shoppingCarLayout.setVisibility(View.VISIBLE);
					if (isFirstAuxiliaryLoad) {
						isFirstAuxiliaryLoad = false;
						auxInfoAdapter = new AuxiliaryInfoAdapter(mContext, auxInfos);
						materialListView.setAdapter(auxInfoAdapter);
					} else {
						auxInfoAdapter.notifyDataSetChanged();
					}
				}
				loadSuccess();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * 主材类别Adapter
	 */
	private class ProductTypeAdapter extends BaseAdapter {
		/**
		 * Scratch holder reused by each getView call; the holder for a recycled row comes from the
		 * view's tag.
		 */
		TypeViewHolder viewHolder;
		public ArrayList<ProductType.ProductTypeItem> items = new ArrayList<ProductType.ProductTypeItem>();
		private LayoutInflater inflater;

		public ProductTypeAdapter(Context context, ArrayList<ProductTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ProductTypeItem getItemAt(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates product_type_item once per recycled view and stores the holder in its tag. The
		 * underline and text color are then set on every call, so recycled views never keep
		 * another row's highlight.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new TypeViewHolder();
				convertView = inflater.inflate(R.layout.product_type_item, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_product_type);
				viewHolder.lineView = convertView.findViewById(R.id.v_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TypeViewHolder) convertView.getTag();
			}
			final ProductTypeItem item = getItemAt(position);
			viewHolder.nameText.setText(item.typename);
			if (item.lineVisible == 1) {
				viewHolder.lineView.setVisibility(View.VISIBLE);
				viewHolder.nameText.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				// INVISIBLE keeps the underline's space, so the selected and unselected items keep
				// the same height.
				viewHolder.lineView.setVisibility(View.INVISIBLE);
				viewHolder.nameText.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	/**
	 * 辅料类别Adapter
	 */
	private class AuxiliaryTypeAdapter extends BaseAdapter {
		TypeViewHolder viewHolder;
		public ArrayList<AuxiliaryTypeItem> items = new ArrayList<AuxiliaryType.AuxiliaryTypeItem>();
		private LayoutInflater inflater;

		public AuxiliaryTypeAdapter(Context context, ArrayList<AuxiliaryTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public AuxiliaryTypeItem getItemAt(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new TypeViewHolder();
				convertView = inflater.inflate(R.layout.product_type_item, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_product_type);
				viewHolder.lineView = convertView.findViewById(R.id.v_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TypeViewHolder) convertView.getTag();
			}
			final AuxiliaryTypeItem item = getItemAt(position);
			viewHolder.nameText.setText(item.typename);
			if (item.lineVisible == 1) {
				viewHolder.lineView.setVisibility(View.VISIBLE);
				viewHolder.nameText.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				viewHolder.lineView.setVisibility(View.INVISIBLE);
				viewHolder.nameText.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	/**
	 * View holder shared by the two type adapters, since both inflate product_type_item.
	 */
	private class TypeViewHolder {
		TextView nameText;
		View lineView;
	}

	/**
	 * 主材子类别Adapter
	 */
	private class ProductSubTypeAdapter extends BaseAdapter {
		ProductSubTypeViewHolder viewHolder;
		public ArrayList<ProductTypeItem.SubTypeItem> items = new ArrayList<ProductTypeItem.SubTypeItem>();
		private LayoutInflater inflater;

		public ProductSubTypeAdapter(Context context, ArrayList<ProductTypeItem.SubTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ProductTypeItem.SubTypeItem getItemAt(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sets the color on every bind, so a recycled view always shows the isClicked state of its
		 * current item.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ProductSubTypeViewHolder();
				convertView = inflater.inflate(R.layout.sub_type_item, null);
				viewHolder.subTypeName = (TextView) convertView.findViewById(R.id.tv_sub_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProductSubTypeViewHolder) convertView.getTag();
			}
			final ProductTypeItem.SubTypeItem item = getItemAt(position);
			viewHolder.subTypeName.setText(item.subtypename);
			if (item.isClicked == 1) {
				viewHolder.subTypeName.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				viewHolder.subTypeName.setTextColor(Color.parseColor("#777777"));
			}
			return convertView;
		}

		class ProductSubTypeViewHolder {
			TextView subTypeName;
		}
	}

	/**
	 * 辅料子类别Adapter
	 */
	private class AuxiliarySubTypeAdapter extends BaseAdapter {
		AuxiliarySubTypeViewHolder viewHolder;
		public ArrayList<AuxiliaryTypeItem.SubTypeItem> items = new ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem>();
		private LayoutInflater inflater;

		public AuxiliarySubTypeAdapter(Context context, ArrayList<AuxiliaryTypeItem.SubTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public AuxiliaryTypeItem.SubTypeItem getItemAt(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new AuxiliarySubTypeViewHolder();
				convertView = inflater.inflate(R.layout.sub_type_item, null);
				viewHolder.subTypeName = (TextView) convertView.findViewById(R.id.tv_sub_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AuxiliarySubTypeViewHolder) convertView.getTag();
			}
			final AuxiliaryTypeItem.SubTypeItem item = getItemAt(position);
			viewHolder.subTypeName.setText(item.subtypename);
			if (item.isClicked == 1) {
				viewHolder.subTypeName.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				viewHolder.subTypeName.setTextColor(Color.parseColor("#777777"));
			}
			return convertView;
		}

		class AuxiliarySubTypeViewHolder {
			TextView subTypeName;
		}
	}

	/**
	 * 主材列表Adapter
	 */
	private class ProductInfoAdapter extends BaseAdapter {
		ProductInfoViewHolder viewHolder;
		/**
		 * Scratch for the scan in the click listener; it is reset to null after each scan, so it
		 * never carries a row from an earlier click.
		 */
		ProductInfo checkedItem = null;
		public ArrayList<ProductInfo> items = new ArrayList<ProductMaterial.ProductInfo>();
		private LayoutInflater inflater;

		public ProductInfoAdapter(Context context, ArrayList<ProductInfo> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ProductInfo getItemAt(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ProductInfoViewHolder();
				convertView = inflater.inflate(R.layout.product_info_item, null);
				viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.brandName = (TextView) convertView.findViewById(R.id.tv_brandname);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.tv_productname);
				viewHolder.model = (TextView) convertView.findViewById(R.id.tv_model);
				viewHolder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
				viewHolder.standard = (TextView) convertView.findViewById(R.id.tv_standard);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
				viewHolder.changeUnit = (TextView) convertView.findViewById(R.id.tv_change_unit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProductInfoViewHolder) convertView.getTag();
			}
			final ProductInfo item = getItemAt(position);
			if (item.isSelected == 0) {
				viewHolder.checkedIcon.setImageResource(R.drawable.circle_select_false);
			} else {
				viewHolder.checkedIcon.setImageResource(R.drawable.circle_select_true);
			}
			// A new listener is set on every bind, capturing the current row, so a recycled icon
			// always acts on the row it shows.
			viewHolder.checkedIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.isSelected == 0) {
						// A true return only shows the toast that the material is already in the
						// cart; the row is selected either way. The call registers the row with
						// the cart manager on selection, and deselection does not undo it.
						if (shopCartManager.addToCart(mApp.getUserInfo2().soufunid, orderId, item.productid + "",
								materialType)) {
							ToastUtils2.showToast(mContext, "已经在购物车啦，不能重复选择哦");
						}
						item.isSelected = 1;
						productSelectedCount++;
						// Adds price × count; for price "30" and count 2 the total grows by 60.0,
						// and deselecting the row subtracts the same product.
						productTotalMoney += Double.parseDouble(item.price) * item.count;
						// A total that drifts to zero or below through repeated add and subtract
						// is shown as "¥0.00" rather than a negative amount.
						if (productTotalMoney <= 0) {
							totalMoneyText.setText("¥0.00");
						} else {
							totalMoneyText.setText("¥"
									+ new DecimalFormat("#######0.00").format(productTotalMoney));
						}
						totalCountText.setText("(" + productSelectedCount + ")");
						selectedProducts.add(item);
					} else if (item.isSelected == 1) {
						item.isSelected = 0;
						allSelected = false;
						productSelectedCount--;
						productTotalMoney -= Double.parseDouble(item.price) * item.count;
						if (productTotalMoney <= 0) {
							totalMoneyText.setText("¥0.00");
						} else {
							totalMoneyText.setText("¥"
									+ new DecimalFormat("#######0.00").format(productTotalMoney));
						}
						totalCountText.setText("(" + productSelectedCount + ")");
						selectedProducts.remove(item);
					}
					// The loop variable shadows the captured row. Any row with isSelected 0 turns
					// the all-selected icon off, and rows that can't be picked, such as
					// placed-order rows, keep 0 and so hold the icon off.
					for (ProductInfo item : productInfos) {
						if (item.isSelected == 0) {
							checkedItem = item;
							break;
						}
					}
					if (checkedItem == null) {
						allSelected = true;
						allSelectedButton.setImageResource(R.drawable.circle_select_true);
					} else {
						allSelected = false;
						allSelectedButton.setImageResource(R.drawable.circle_select_false);
					}
					checkedItem = null;
					// Redraws the list so the tapped row's icon matches its new flag.
					productInfoAdapter.notifyDataSetChanged();
				}
			});
			// Rows without a picture URL show the default image. Setting it explicitly also
			// replaces a picture left on a recycled view.
			if (!TextUtils.isEmpty(item.picurl)) {
				ImageLoader2.getInstance().displayImage(mContext, item.picurl, viewHolder.picture);
			} else {
				viewHolder.picture.setImageResource(R.drawable.default_pic);
			}
			viewHolder.brandName.setText("【" + item.brandname + "】");
			viewHolder.productName.setText(item.productname);
			// INVISIBLE keeps the row layout stable when model or standard is missing.
			if (TextUtils.isEmpty(item.model)) {
				viewHolder.model.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.model.setVisibility(View.VISIBLE);
				viewHolder.model.setText("型号：" + item.model);
			}
			if (TextUtils.isEmpty(item.standard)) {
				viewHolder.standard.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.standard.setVisibility(View.VISIBLE);
				viewHolder.standard.setText("规格：" + item.standard);
			}
			viewHolder.price.setText("¥" + item.price);
			viewHolder.unit.setText("/" + item.unit);
			viewHolder.count.setText(item.count + "");
			// The standard is read as two numbers joined by the last "*", taken as millimetres by
			// the comment below. Area is width × length × count ÷ 1E06, printed with three
			// decimals; for "600*1200" and count 10 it shows 600 × 1200 × 10 ÷ 1E06 = 7.200 square
			// metres.
			if (item.isshowunit == 1 && !TextUtils.isEmpty(item.standard)) {
				viewHolder.changeUnit.setVisibility(View.VISIBLE);
				// 规格为“长*宽”（毫米），换算成平米
				viewHolder.changeUnit.setText("对应:" + new DecimalFormat("#######0.000").format(
						Double.parseDouble(item.standard.substring(0, item.standard.lastIndexOf("*")))
								* Double.parseDouble(item.standard.substring(item.standard.lastIndexOf("*") + 1))
								* item.count / 1E06) + "平米");
			} else {
				viewHolder.changeUnit.setVisibility(View.GONE);
			}
			// Rows already placed in an order get a grey background and a check icon that ignores
			// taps. The white and clickable branch is needed to undo that on recycled views.
			if (item.ishasplaceorder == 1) {
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
				viewHolder.checkedIcon.setClickable(false);
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				viewHolder.checkedIcon.setClickable(true);
			}
			return convertView;
		}

		class ProductInfoViewHolder {
			ImageView checkedIcon;
			ImageView picture;
			TextView brandName;
			TextView productName;
			TextView model;
			TextView unit;
			TextView standard;
			TextView price;
			TextView count;
			TextView changeUnit;
		}
	}

	/**
	 * 辅料信息Adapter
	 */
	private class AuxiliaryInfoAdapter extends BaseAdapter {
		AuxiliaryInfoViewHolder viewHolder;
		AuxiliaryInfo checkedItem = null;
		public ArrayList<AuxiliaryInfo> items = new ArrayList<AuxiliaryMaterial.AuxiliaryInfo>();
		private LayoutInflater inflater;

		public AuxiliaryInfoAdapter(Context context, ArrayList<AuxiliaryInfo> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public AuxiliaryInfo getItemAt(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new AuxiliaryInfoViewHolder();
				convertView = inflater.inflate(R.layout.product_info_item, null);
				viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.brandName = (TextView) convertView.findViewById(R.id.tv_brandname);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.tv_productname);
				viewHolder.model = (TextView) convertView.findViewById(R.id.tv_model);
				viewHolder.standard = (TextView) convertView.findViewById(R.id.tv_standard);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
				viewHolder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
				viewHolder.changeUnit = (TextView) convertView.findViewById(R.id.tv_change_unit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AuxiliaryInfoViewHolder) convertView.getTag();
			}
			final AuxiliaryInfo item = getItemAt(position);
			if (item.isSelected == 0) {
				viewHolder.checkedIcon.setImageResource(R.drawable.circle_select_false);
			} else if (item.isSelected == 1) {
				viewHolder.checkedIcon.setImageResource(R.drawable.circle_select_true);
			}
			viewHolder.checkedIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same bookkeeping as the product row click, using the auxiliary total, count,
					// selection list and adapter.
					if (item.isSelected == 0) {// 未选中状态，点击事件
						if (shopCartManager.addToCart(mApp.getUserInfo2().soufunid, orderId, item.productid + "",
								materialType)) {
							ToastUtils2.showToast(mContext, "已经在购物车啦，不能重复选择哦");
						}
						item.isSelected = 1;
						auxSelectedCount++;
						auxTotalMoney += Double.parseDouble(item.price) * item.count;
						if (auxTotalMoney <= 0) {
							totalMoneyText.setText("¥0.00");
						} else {
							totalMoneyText.setText("¥"
									+ new DecimalFormat("#######0.00").format(auxTotalMoney));
						}
						totalCountText.setText("(" + auxSelectedCount + ")");
						selectedAuxiliaries.add(item);
					} else if (item.isSelected == 1) {
						item.isSelected = 0;
						allSelected = false;
						auxSelectedCount--;
						auxTotalMoney -= Double.parseDouble(item.price) * item.count;
						if (auxTotalMoney <= 0) {
							totalMoneyText.setText("¥0.00");
						} else {
							totalMoneyText.setText("¥"
									+ new DecimalFormat("#######0.00").format(auxTotalMoney));
						}
						totalCountText.setText("(" + auxSelectedCount + ")");
						selectedAuxiliaries.remove(item);
					}
					// Any unselected auxiliary row turns the all-selected icon off; with every row
					// selected it turns on.
					for (AuxiliaryInfo item : auxInfos) {
						if (item.isSelected == 0) {
							checkedItem = item;
							break;
						}
					}
					if (checkedItem == null) {
						allSelected = true;
						allSelectedButton.setImageResource(R.drawable.circle_select_true);
					} else {
						allSelected = false;
						allSelectedButton.setImageResource(R.drawable.circle_select_false);
					}
					checkedItem = null;
					auxInfoAdapter.notifyDataSetChanged();
				}
			});
			if (!TextUtils.isEmpty(item.picurl)) {
				ImageLoader2.getInstance().displayImage(mContext, item.picurl, viewHolder.picture);
			} else {
				viewHolder.picture.setImageResource(R.drawable.default_pic);
			}
			viewHolder.brandName.setText("【" + item.brandname + "】");
			viewHolder.productName.setText(item.productname);
			if (TextUtils.isEmpty(item.model)) {
				viewHolder.model.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.model.setVisibility(View.VISIBLE);
				viewHolder.model.setText("型号：" + item.model);
			}
			if (TextUtils.isEmpty(item.standard)) {
				viewHolder.standard.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.standard.setVisibility(View.VISIBLE);
				viewHolder.standard.setText("规格：" + item.standard);
			}
			viewHolder.price.setText("¥" + item.price);
			viewHolder.unit.setText("/" + item.unit);
			viewHolder.count.setText(item.count + "");
			// The area line is product-only, so it is always hidden on auxiliary rows, recycled
			// product-style views included.
			viewHolder.changeUnit.setVisibility(View.GONE);
			return convertView;
		}

		class AuxiliaryInfoViewHolder {
			ImageView checkedIcon;
			ImageView picture;
			TextView brandName;
			TextView productName;
			TextView model;
			TextView standard;
			TextView price;
			TextView count;
			TextView unit;
			TextView changeUnit;
		}
	}

	// 完成列表刷新加载操作
	protected void finishListLoading() {
		materialListView.stopRefresh();
		materialListView.stopLoadMore();
	}

	/**
	 * On each ACTION_DOWN, hides the soft keyboard when the touch falls outside the search box,
	 * then dispatches normally through super. Every other action goes to the window first and
	 * falls back to onTouchEvent, the same order the default dispatch uses.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Without a focused view there is no window token to close the keyboard with, so
			// nothing is hidden.
			if (v != null) {
				if (isTouchOutsideSearch(v, ev)) {// 点击编辑框以外区域，收起键盘
					InputMethodManager imm =
							(InputMethodManager) GetMaterialActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// 判断触摸点是否在搜索框以外
	private boolean isTouchOutsideSearch(View v, MotionEvent event) {
		if (searchEdit != null) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			searchEdit.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + searchEdit.getHeight();
			int right = left + searchEdit.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 下拉刷新,主材和辅料都是这个刷新方法
	 */
	@Override
	public void onRefresh() {
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			totalMoneyText.setText("¥0.00");
			totalCountText.setText("("+0+")");
			needResetSelection = true;
			if (materialType == MATERIAL_TYPE_PRODUCT) {
				productPageIndex = 1;
				productTotalMoney = 0.0;
				productSelectedCount = 0;
				requestProductInfos(productTypeId, productSubTypeId);
				selectedProducts.clear();
			} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
				auxPageIndex = 1;
				auxTotalMoney = 0.0;
				auxSelectedCount = 0;
				requestAuxiliaryInfos(auxTypeId, auxSubTypeId);
				selectedAuxiliaries.clear();
			}
		} else {
			// With no network only the refresh spinner is stopped; the lists, selections and
			// totals stay as they were.
			materialListView.stopRefresh();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (materialType == MATERIAL_TYPE_PRODUCT) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				// This compares against the last response's recordcount; before any info request
				// has succeeded for this tab it only stops the load.
				if (productInfoResponse == null) {
					materialListView.stopLoadMore();
				} else if (productInfos.size() < productInfoResponse.recordcount) {
					requestProductInfos(productTypeId, productSubTypeId);
					allSelected = false;
					allSelectedButton.setImageResource(R.drawable.circle_select_false);
				} else {
					materialListView.stopLoadMore();
					ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			} else {
				// Marks the load-more footer as failed, unlike onRefresh, which only stops its
				// spinner when offline.
				materialListView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		} else if (materialType == MATERIAL_TYPE_AUXILIARY) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				// The same rule as the product branch for auxInfoResponse.
				if (auxInfoResponse == null) {
					materialListView.stopLoadMore();
				} else if (auxInfos.size() < auxInfoResponse.recordcount) {
					requestAuxiliaryInfos(auxTypeId, auxSubTypeId);
					allSelected = false;
					allSelectedButton.setImageResource(R.drawable.circle_select_false);
				} else {
					materialListView.stopLoadMore();
					ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			} else {
				materialListView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}
}
