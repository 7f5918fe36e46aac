/*
 * Lets the user pick materials for one order from two catalogues, the 主材 products and the 辅材
 * auxiliaries, and hand the picks to the shopping cart. Each catalogue keeps its own set of
 * fields: type list, sub type list, item list, selected items, page index, running total and
 * count, and a first-load flag. materialType decides which set every listener, loader and the
 * handler reads. A load starts with a type request; its callback picks the first type, requests
 * page 1 of items and posts a message so the handler binds the adapters. Item pages arrive through
 * the same handler, and pull-to-refresh or load-more re-enter the item loader. The cart button
 * turns the current selection into ShopItem rows, stores them through ShopItemManager and opens
 * the cart for a result.
 */
package com.solvivo.home.activity;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.activity.ShoppingCartActivity;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.entity.AuxiliaryMaterial;
import com.solvivo.jc.entity.AuxiliaryType;
import com.solvivo.jc.entity.ProductMaterial;
import com.solvivo.jc.entity.ProductType;
import com.solvivo.jc.manager.ShopItemManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.DeletableEditText;
import com.solvivo.jc.widget.DeletableEditText.OnSearchTextListener;
import com.pelmetro.homecloud.view.camera.HorizontalListView;
import com.solvivo.home.widget.XListView;
import com.solvivo.home.widget.XListView.OnXListViewListener;
import com.solvivo.telvivel.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选择主材、辅材的页面
 */
public class GetMaterialActivity extends BaseActivity implements OnClickListener, OnXListViewListener {

	/**
	 * The values 1 and 0 are also sent to the cart store. countInCart gets a literal 1 or 0,
	 * isInCart gets materialType, and setIsZhuCai gets 1 or 0, so these constants must keep these
	 * numbers.
	 */
	private static final int TYPE_PRODUCT = 1; // 主材
	private static final int TYPE_AUXILIARY = 0; // 辅材
	/**
	 * The HTTP callbacks post these codes to the handler, and each one tells handleMessage which
	 * list has just been replaced or grown.
	 */
	private static final int MSG_PRODUCT_TYPE_LOADED = 3;
	private static final int MSG_PRODUCT_INFO_LOADED = 4;
	private static final int MSG_AUXILIARY_TYPE_LOADED = 5;
	private static final int MSG_AUXILIARY_INFO_LOADED = 6;

	/**
	 * Both tabs are inflated from the header layout in onCreate rather than injected, so they are
	 * null until that inflate has run.
	 */
	private TextView productTab; // 主材tab
	private TextView auxiliaryTab; // 辅材tab

	/**
	 * Fields marked ViewInject get their views from the ids given and are never assigned in this
	 * class, so every method below reads them directly.
	 */
	@ViewInject(id = R.id.et_findby_price_or_pinmain)
	private DeletableEditText searchEdit; // 搜索框
	@ViewInject(id = R.id.iv_find)
	private ImageView searchIcon;
	@ViewInject(id = R.id.hlv_type)
	private HorizontalListView typeList; // 父类列表
	@ViewInject(id = R.id.hlv_sub_type)
	private HorizontalListView subTypeList; // 子类列表
	@ViewInject(id = R.id.xlv_material)
	private XListView materialList; // 商品列表
	@ViewInject(id = R.id.iv_all_selected)
	private ImageView selectAllIcon; // 全选框
	@ViewInject(id = R.id.tv_total_money)
	private TextView totalPriceView; // 总费用
	@ViewInject(id = R.id.tv_total_count)
	private TextView totalCountView; // 选中数量
	@ViewInject(id = R.id.rl_shopping_car)
	private RelativeLayout cartLayout; // 去购物车
	@ViewInject(id = R.id.ll_no_data)
	private LinearLayout emptyLayout; // 无数据占位页面
	@ViewInject(id = R.id.rl_first)
	private RelativeLayout typeLayout;

	/**
	 * Both catalogues share typeList, subTypeList and materialList. Switching tabs swaps which of
	 * these adapters is attached, and that is why refreshViews rebuilds them.
	 */
	private ProductTypeAdapter productTypeAdapter;
	private ProductSubTypeAdapter productSubTypeAdapter;
	/**
	 * The last parsed item page for products. It stays null until one arrives, and onLoadMore
	 * compares its recordcount with the size of the list.
	 */
	private ProductMaterial productResponse;
	private ProductInfoAdapter productInfoAdapter;
	private AuxiliaryType auxiliaryTypeResponse;
	private AuxiliaryTypeAdapter auxiliaryTypeAdapter;
	private AuxiliarySubTypeAdapter auxiliarySubTypeAdapter;
	private AuxiliaryMaterial auxiliaryResponse;
	private AuxiliaryInfoAdapter auxiliaryInfoAdapter;
	/**
	 * Created in onCreate and used only from click handlers, which cannot fire before that point.
	 */
	private ShopItemManager cartManager;

	/**
	 * Read from the launching intent. It is sent as OrderID in every request and stored on each
	 * cart row.
	 */
	private String orderId;
	/**
	 * These are the type and sub type ids sent with the next item request. After a type click the
	 * sub type id goes back to 0 while the first sub type chip is shown as clicked.
	 */
	private int productTypeId;
	private int productSubTypeId;
	private int auxiliaryTypeId;
	private int auxiliarySubTypeId;
	/**
	 * Shown by type and sub type clicks. The handler dismisses it after an item page, and the item
	 * failure paths dismiss it too. It stays null until the first such click.
	 */
	private Dialog loadingDialog;
	private ProductType productTypeResponse;
	/**
	 * Selects which catalogue's fields every shared listener works on. onCreate overwrites it from
	 * the intent before the first load.
	 */
	private int materialType = TYPE_PRODUCT; // 默认选择的是主材
	/**
	 * Running totals of price times count over the selected items. Row clicks change them one item
	 * at a time, select-all recomputes them, and refresh, search, type clicks and a cart return
	 * set them to zero.
	 */
	private double productTotalPrice = 0;
	private int productSelectedCount = 0;
	private double auxiliaryTotalPrice = 0;
	private int auxiliarySelectedCount = 0;
	/**
	 * Sent as KeyWord with every item request. loadMaterialsByType and onSearch set it from the
	 * search box.
	 */
	private String keyword = "";
	/**
	 * The page index is the next page to request. It starts at 1 and moves to the answered page
	 * plus one only when a response reports records.
	 */
	private int pageSize = 20;
	private int productPageIndex = 1;
	private int auxiliaryPageIndex = 1;
	/**
	 * A single flag for both tabs. The tab handlers recompute it from the current tab's selected
	 * list, so it never carries over from the other tab.
	 */
	private boolean allSelected = false; // 全选框是否选中
	/**
	 * Set by onRefresh. The next successful item response clears every item's isSelected and
	 * unticks select-all. clearCartItems also drops it.
	 */
	private boolean needReset = false; // 是否恢复默认数据
	/**
	 * While true, the handler creates a new adapter instead of notifying the old one. A cart
	 * return for that tab sets it back to true.
	 */
	private boolean productFirstLoad = true; // 标识是否第一次加载主材商品列表
	private boolean auxiliaryFirstLoad = true; // 标识是否第一次加载辅材商品列表

	/**
	 * Replaced wholesale by each type response. The sub type field below points at the chosen
	 * type's own subtypeitemlist, so isClicked changes are made inside the response data itself.
	 */
	private ArrayList<ProductType.ProductTypeItem> productTypes = new ArrayList<ProductType.ProductTypeItem>();
	public ArrayList<ProductType.ProductTypeItem.SubTypeItem> productSubTypes = new ArrayList<ProductType.ProductTypeItem.SubTypeItem>();
	private ArrayList<ProductMaterial.ProductInfo> productInfos = new ArrayList<ProductMaterial.ProductInfo>();
	/**
	 * Holds the same item objects as productInfos, not copies, so flags set on rows also show on
	 * these entries. buildCartItems reads only this list.
	 */
	private ArrayList<ProductMaterial.ProductInfo> selectedProducts = new ArrayList<ProductMaterial.ProductInfo>();
	private ArrayList<AuxiliaryType.AuxiliaryTypeItem> auxiliaryTypes = new ArrayList<AuxiliaryType.AuxiliaryTypeItem>();
	public ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem> auxiliarySubTypes = new ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem>();
	private ArrayList<AuxiliaryMaterial.AuxiliaryInfo> auxiliaryInfos = new ArrayList<AuxiliaryMaterial.AuxiliaryInfo>();
	private ArrayList<AuxiliaryMaterial.AuxiliaryInfo> selectedAuxiliaries = new ArrayList<AuxiliaryMaterial.AuxiliaryInfo>();
	/**
	 * Filled by buildCartItems just before the cart opens, and emptied on every return and every
	 * tab switch.
	 */
	private ArrayList<ShopItem> cartItems = new ArrayList<ShopItem>();

	/**
	 * The handler is created on the main thread with the activity, so handleMessage runs every
	 * view change there, whichever thread posted the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRODUCT_TYPE_LOADED: // 加载显示主材类别列表
				// With no types, no item request is made (loadProductTypes only calls loadProducts
				// for a non-empty list), so loadSuccess is called here to end the loading state.
				if (productTypes.size() == 0) {
					materialList.setVisibility(View.GONE);
					typeLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					cartLayout.setVisibility(View.GONE);

					loadSuccess();
				} else {
					emptyLayout.setVisibility(View.GONE);
					materialList.setVisibility(View.VISIBLE);
					typeLayout.setVisibility(View.VISIBLE);
					cartLayout.setVisibility(View.VISIBLE);

					// New adapters are built over the list objects that the type callback just
					// stored, because the old adapters still wrap the previous lists.
					productTypeAdapter = new ProductTypeAdapter(context, productTypes);
					typeList.setAdapter(productTypeAdapter);
					productSubTypeAdapter = new ProductSubTypeAdapter(context, productSubTypes);
					subTypeList.setAdapter(productSubTypeAdapter);
				}

				// This only hides the sub type row. A type click or refreshViews makes it visible
				// again.
				if (productSubTypes.size() == 0) {
					subTypeList.setVisibility(View.GONE);
				}
				break;
			case MSG_PRODUCT_INFO_LOADED:
				if (productInfos.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					materialList.setVisibility(View.GONE);
					cartLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					materialList.setVisibility(View.VISIBLE);
					cartLayout.setVisibility(View.VISIBLE);

					// 首次加载时才去设置adapter
					if (productFirstLoad) {
						productInfoAdapter = new ProductInfoAdapter(context, productInfos);
						materialList.setAdapter(productInfoAdapter);
						productFirstLoad = false;
					} else {
						productInfoAdapter.notifyDataSetChanged();
					}
				}

				// The loading state and the progress dialog end whether or not the page was empty.
				loadSuccess();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			case MSG_AUXILIARY_TYPE_LOADED:
				if (auxiliaryTypes.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					typeLayout.setVisibility(View.GONE);
					materialList.setVisibility(View.GONE);
					cartLayout.setVisibility(View.GONE);

					loadSuccess();
				} else {
					emptyLayout.setVisibility(View.GONE);
					typeLayout.setVisibility(View.VISIBLE);
					materialList.setVisibility(View.VISIBLE);
					cartLayout.setVisibility(View.VISIBLE);

					auxiliaryTypeAdapter = new AuxiliaryTypeAdapter(context, auxiliaryTypes);
					typeList.setAdapter(auxiliaryTypeAdapter);
					auxiliarySubTypeAdapter = new AuxiliarySubTypeAdapter(context, auxiliarySubTypes);
					subTypeList.setAdapter(auxiliarySubTypeAdapter);
				}

				// As with products, the row is only hidden here. A type click or refreshViews
				// shows it again.
				if (auxiliarySubTypes.size() == 0) {
					subTypeList.setVisibility(View.GONE);
				}
				break;
			case MSG_AUXILIARY_INFO_LOADED:
				if (auxiliaryInfos.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					materialList.setVisibility(View.GONE);
					cartLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					materialList.setVisibility(View.VISIBLE);
					cartLayout.setVisibility(View.VISIBLE);

					// 首次加载时才去设置adapter
					if (auxiliaryFirstLoad) {
						auxiliaryFirstLoad = false;
						auxiliaryInfoAdapter = new AuxiliaryInfoAdapter(context, auxiliaryInfos);
						materialList.setAdapter(auxiliaryInfoAdapter);
					} else {
						auxiliaryInfoAdapter.notifyDataSetChanged();
					}
				}

				loadSuccess();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			}
		};
	};

	/**
	 * Request code 100 is the cart. Any result first empties cartItems, so a later cart press
	 * rebuilds them from the current selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		cartItems.clear();

		// Result 101 is passed up to this activity's caller as 123 together with the cart's data,
		// and this screen closes.
		if (resultCode == 101) {
			setResult(123, data);
			finish();
		} else if (resultCode == 100 && data != null) {
			// The cart reports which tab to show, defaulting to products. That tab's state goes
			// back to its first-load values, and its types are then fetched again.
			materialType = data.getIntExtra("materialType", TYPE_PRODUCT);
			if (materialType == TYPE_PRODUCT) {
				productTab.setBackgroundResource(R.drawable.title_tab_left_pressed);
				auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right);
				auxiliaryTab.setTextColor(0xffffffff);
				productTab.setTextColor(Color.parseColor("#4b95f2"));
				productTab.setClickable(false);
				auxiliaryTab.setClickable(true);

				// productSubTypes still aliases the current type's subtypeitemlist, so clear
				// empties that list object too. The type reload that follows replaces both.
				productSubTypes.clear();
				productInfos.clear();
				selectedProducts.clear();
				productFirstLoad = true;
				productTypeId = 0;
				productSubTypeId = 0;
				productPageIndex = 1;
				productTotalPrice = 0;
				productSelectedCount = 0;
				totalPriceView.setText("¥0.00");
				totalCountView.setText("(" + productSelectedCount + ")");
			} else if (materialType == TYPE_AUXILIARY) {
				productTab.setBackgroundResource(R.drawable.title_tab_left);
				auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right_pressed);
				productTab.setTextColor(0xffffffff);
				auxiliaryTab.setTextColor(Color.parseColor("#4b95f2"));
				productTab.setClickable(true);
				auxiliaryTab.setClickable(false);

				auxiliarySubTypes.clear();
				auxiliaryInfos.clear();
				selectedAuxiliaries.clear();
				auxiliaryFirstLoad = true;
				auxiliaryTypeId = 0;
				auxiliarySubTypeId = 0;
				auxiliaryPageIndex = 1;
				auxiliaryTotalPrice = 0;
				auxiliarySelectedCount = 0;
				totalPriceView.setText("¥0.00");
				totalCountView.setText("(" + auxiliarySelectedCount + ")");
			}

			// The tab's loaded lists are reset here, and the type callback then requests page 1
			// with the ids that were zeroed above.
			clearCartItems();
			loadMaterialsByType(materialType);
		}
	}

	/**
	 * The order matters: setView, then the header inflate, then lookup of the tabs, then
	 * listeners, then the tab choice, the order id and the cart store, and the first load last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_get_material);

		// The tab bar is inflated separately and added to the base layout's header bar, so the
		// tabs are found through this view and not through the activity.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.material_header_bar, null);
		((ViewGroup) baseLayout.header_bar).addView(v);

		productTab = (TextView) v.findViewById(R.id.tv_product_material);
		auxiliaryTab = (TextView) v.findViewById(R.id.tv_auxiliary_material);

		initListeners();

		// 选择主材辅材
		materialType = getIntent().getIntExtra("materialType", TYPE_AUXILIARY);
		if (materialType == TYPE_AUXILIARY) {
			materialType = TYPE_PRODUCT;
			productTab.setBackgroundResource(R.drawable.title_tab_left_pressed);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right);
			auxiliaryTab.setTextColor(0xffffffff);
			productTab.setTextColor(Color.parseColor("#4b95f2"));
		} else {
			materialType = TYPE_AUXILIARY;
			productTab.setBackgroundResource(R.drawable.title_tab_left);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right_pressed);
			productTab.setTextColor(0xffffffff);
			auxiliaryTab.setTextColor(Color.parseColor("#4b95f2"));
		}

		orderId = getIntent().getStringExtra("orderId");

		cartManager = new ShopItemManager(context);

		LogUtils.print("GetMaterialActivity", "orderId：" + orderId);

		loadMaterialsByType(materialType);
	}

	/**
	 * Everything registered here calls the injected views, so this runs only after setView.
	 */
	private void initListeners() {
		productTab.setOnClickListener(this);
		auxiliaryTab.setOnClickListener(this);
		materialList.setXListViewListener(this);
		// Both pull gestures feed onRefresh and onLoadMore below, because this activity is the
		// XListView listener.
		materialList.setPullLoadEnable(true);
		materialList.setPullRefreshEnable(true);
		searchIcon.setOnClickListener(this);
		cartLayout.setOnClickListener(this);
		selectAllIcon.setOnClickListener(this);
		searchEdit.setOnSearchTextListener(new OnSearchTextListener() {

			@Override
			public void onSearch(String key) {
				// A search resets the current catalogue's items, its selection and its footer,
				// then reloads from page 1 under the same type and sub type.
				keyword = key.trim();

				if (materialType == TYPE_PRODUCT) {
					productInfos.clear();
					selectedProducts.clear();
					productSelectedCount = 0;
					productTotalPrice = 0;
				} else if (materialType == TYPE_AUXILIARY) {
					auxiliaryInfos.clear();
					selectedAuxiliaries.clear();
					auxiliarySelectedCount = 0;
					auxiliaryTotalPrice = 0;
				}
				totalPriceView.setText("¥0.00");
				totalCountView.setText("(" + 0 + ")");
				clearCartItems();
				searchMaterials();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME search key hides the keyboard and reloads. Unlike onSearch, it leaves
				// the selection and the totals as they are.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					searchMaterials();
					return true;
				}
				return false;
			}
		});
		typeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				allSelected = false;
				if (materialType == TYPE_PRODUCT) {
					productSelectedCount = 0;
					productTotalPrice = 0;
					productPageIndex = 1;
					selectedProducts.clear();
					totalPriceView.setText("¥ 0.00");
					totalCountView.setText("(" + productSelectedCount + ")");
				} else if (materialType == TYPE_AUXILIARY) {
					auxiliarySelectedCount = 0;
					auxiliaryTotalPrice = 0;
					auxiliaryPageIndex = 1;
					selectedAuxiliaries.clear();
					totalPriceView.setText("¥ 0.00");
					totalCountView.setText("(" + auxiliarySelectedCount + ")");
				}
				selectAllIcon.setImageResource(R.drawable.circle_select_false);
				loadingDialog = ToastUtils.showProgressDialog(context, null);

				// 恢复默认选项
				if (materialType == TYPE_PRODUCT) {
					productInfos.clear();

					productTypeId = productTypes.get(position).typeid;
					productSubTypeId = 0; // 切换父列表时，默认选中子列表第一条
					// The field now aliases the clicked type's list while the old sub adapter
					// still wraps the previous one, so the adapter is rebuilt just below.
					productSubTypes = productTypes.get(position).subtypeitemlist;
					if (productSubTypes.size() > 0) {
						// 子列表选中第一条,重置点击状态
						for (ProductType.ProductTypeItem.SubTypeItem item : productSubTypes) {
							item.isClicked = 0;
						}
						productSubTypes.get(0).isClicked = 1;

						// 重建适配器绘控件
						productSubTypeAdapter = new ProductSubTypeAdapter(context, productSubTypes);
						subTypeList.setAdapter(productSubTypeAdapter);

						subTypeList.setVisibility(View.VISIBLE);
					} else {
						subTypeList.setVisibility(View.GONE);
					}

					// Exactly one type keeps lineVisible at 1, which is what the type adapter
					// draws as the underline.
					for (int index = 0; index < productTypes.size(); index++) {
						if (index == position) {
							productTypes.get(index).lineVisible = 1;
						} else {
							productTypes.get(index).lineVisible = 0;
						}
					}
					productTypeAdapter.notifyDataSetChanged();

					// Sub type id 0 is sent here even though the first chip is marked as clicked.
					loadProducts(productTypeId, productSubTypeId);
				} else if (materialType == TYPE_AUXILIARY) {
					auxiliaryInfos.clear();

					auxiliaryTypeId = auxiliaryTypes.get(position).typeid;
					auxiliarySubTypeId = 0;
					auxiliarySubTypes = auxiliaryTypes.get(position).subtypeitemlist;
					if (auxiliarySubTypes.size() > 0) {
						for (AuxiliaryType.AuxiliaryTypeItem.SubTypeItem item : auxiliarySubTypes) {
							item.isClicked = 0;
						}
						auxiliarySubTypes.get(0).isClicked = 1;

						auxiliarySubTypeAdapter = new AuxiliarySubTypeAdapter(context, auxiliarySubTypes);
						subTypeList.setAdapter(auxiliarySubTypeAdapter);

						subTypeList.setVisibility(View.VISIBLE);
					} else {
						subTypeList.setVisibility(View.GONE);
					}

					for (int index = 0; index < auxiliaryTypes.size(); index++) {
						if (index == position) {
							auxiliaryTypes.get(index).lineVisible = 1;
						} else {
							auxiliaryTypes.get(index).lineVisible = 0;
						}
					}
					auxiliaryTypeAdapter.notifyDataSetChanged();

					loadAuxiliaries(auxiliaryTypeId, auxiliarySubTypeId);
				}
			}
		});
		subTypeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				allSelected = false;
				if (materialType == TYPE_PRODUCT) {
					productPageIndex = 1;
					productSelectedCount = 0;
					productTotalPrice = 0;
					selectedProducts.clear();
					totalPriceView.setText("¥ 0.00");
					totalCountView.setText("(" + productSelectedCount + ")");
				} else if (materialType == TYPE_AUXILIARY) {
					auxiliaryPageIndex = 1;
					auxiliarySelectedCount = 0;
					auxiliaryTotalPrice = 0;
					selectedAuxiliaries.clear();
					totalPriceView.setText("¥ 0.00");
					totalCountView.setText("(" + auxiliarySelectedCount + ")");
				}
				selectAllIcon.setImageResource(R.drawable.circle_select_false);
				loadingDialog = ToastUtils.showProgressDialog(context, null);

				// 恢复未选中所有子项
				if (materialType == TYPE_PRODUCT) {
					productInfos.clear();

					productSubTypeId = productSubTypes.get(position).subtypeid;

					for (int index = 0; index < productSubTypes.size(); index++) {
						if (index == position) {
							productSubTypes.get(index).isClicked = 1;
						} else {
							productSubTypes.get(index).isClicked = 0;
						}
					}
					// Notifying is enough here because this adapter already wraps productSubTypes.
					productSubTypeAdapter.notifyDataSetChanged();

					loadProducts(productTypeId, productSubTypeId);
				} else if (materialType == TYPE_AUXILIARY) {
					auxiliaryInfos.clear();

					auxiliarySubTypeId = auxiliarySubTypes.get(position).subtypeid;
					for (int index = 0; index < auxiliarySubTypes.size(); index++) {
						if (index == position) {
							auxiliarySubTypes.get(index).isClicked = 1;
						} else {
							auxiliarySubTypes.get(index).isClicked = 0;
						}
					}
					auxiliarySubTypeAdapter.notifyDataSetChanged();

					loadAuxiliaries(auxiliaryTypeId, auxiliarySubTypeId);
				}
			}
		});
		materialList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, WebWindowActivity.class);
				if (materialType == TYPE_PRODUCT) {
					intent.putExtra("url", productInfos.get(position - 1).weburl);
				} else if (materialType == TYPE_AUXILIARY) {
					intent.putExtra("url", auxiliaryInfos.get(position - 1).weburl);
				}
				intent.putExtra("title", "材料详情");
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes the keyword afresh from the search box and starts with the type request. That callback
	 * then loads the first item page on its own.
	 */
	private void loadMaterialsByType(int type) {
		keyword = searchEdit.getText().toString().trim();

		if (type == TYPE_PRODUCT) {
			loadProductTypes();
		} else if (type == TYPE_AUXILIARY) {
			loadAuxiliaryTypes();
		}
	}

	/**
	 * BaseActivity gets the click first. The switch then handles only this screen's ids.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// Select-all zeroes the tab's count and total, then either clears every selection or
		// rebuilds them from the loaded rows.
		case R.id.iv_all_selected: // 全选按钮
			if (materialType == TYPE_PRODUCT) {
				productSelectedCount = 0;
				productTotalPrice = 0;
			} else if (materialType == TYPE_AUXILIARY) {
				auxiliarySelectedCount = 0;
				auxiliaryTotalPrice = 0;
			}

			if (allSelected) {
				allSelected = false;
				// Only the current tab's selection list is cleared.
				selectAllIcon.setImageResource(R.drawable.circle_select_false);

				if (materialType == TYPE_PRODUCT) {
					selectedProducts.clear();
					for (ProductMaterial.ProductInfo item : productInfos) {
						item.isSelected = 0;
					}
				} else if (materialType == TYPE_AUXILIARY) {
					selectedAuxiliaries.clear();
					for (AuxiliaryMaterial.AuxiliaryInfo item : auxiliaryInfos) {
						item.isSelected = 0;
					}
				}
			} else {
				// Each selected row adds price times count; for example price "12.50" with count 4
				// adds 50.0. Each id is quoted and followed by a comma, as in "'101','102',".
				allSelected = true;
				int count = 0; // 保存购物车中已有数量
				StringBuilder productIds = new StringBuilder("");
				if (materialType == TYPE_PRODUCT) {
					selectedProducts.clear();
					for (ProductMaterial.ProductInfo item : productInfos) {
						// Rows already ordered cannot be selected, so they stay out of the
						// selection and out of the total.
						if (item.ishasplaceorder == 1) { // 已下单的商品，无法操作
							item.isSelected = 0;
						} else {
							item.isSelected = 1;
							productTotalPrice += Double.parseDouble(item.price) * item.count;
							productIds.append("'" + item.productid + "',");

							selectedProducts.add(item);
						}
					}
					productSelectedCount = selectedProducts.size();

					// The substring drops the trailing comma, giving "'101','102'". The cart store
					// is asked how many of these ids it already holds for this user and order,
					// with flag 1.
					if (productIds.length() > 0) {
						count = cartManager.countInCart(mApp.getUserInfo().soufunid, orderId, 1,
								productIds.toString().substring(0, productIds.length() - 1));
						selectAllIcon.setImageResource(R.drawable.circle_select_true);
					} else {
						// With nothing selectable, the icon is made unclickable and the count
						// stays 0. The tab handlers make it clickable again.
						selectAllIcon.setClickable(false);
						productSelectedCount = 0;
					}

					if (count > 0) {
						Utils.toast(context, "已经有" + count + "种材料在购物车啦");
					}
				} else if (materialType == TYPE_AUXILIARY) {
					selectedAuxiliaries.clear();
					// Unlike products, every auxiliary row is selected, and the whole list is
					// copied into the selection.
					for (AuxiliaryMaterial.AuxiliaryInfo item : auxiliaryInfos) {
						item.isSelected = 1;
						auxiliaryTotalPrice += Double.parseDouble(item.price) * item.count;
						productIds.append("'" + item.productid + "',");
					}
					selectedAuxiliaries.addAll(auxiliaryInfos);
					auxiliarySelectedCount = selectedAuxiliaries.size();

					if (productIds.length() > 0) {
						count = cartManager.countInCart(mApp.getUserInfo().soufunid, orderId, 0,
								productIds.toString().substring(0, productIds.length() - 1));
						selectAllIcon.setImageResource(R.drawable.circle_select_true);
					} else {
						selectAllIcon.setClickable(false);
						auxiliarySelectedCount = 0;
					}

					if (count > 0) {
						Utils.toast(context, "已经有" + count + "种材料在购物车啦");
					}
				}
			}

			// The footer shows "¥0.00" for a zero total. Otherwise the pattern gives at least one
			// integer digit and two decimals, so 50.0 shows as "¥50.00" and 0.5 as "¥0.50".
			if (materialType == TYPE_PRODUCT) {
				productInfoAdapter.notifyDataSetChanged();

				if (productTotalPrice == 0) {
					totalPriceView.setText("¥0.00");
				} else {
					totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(productTotalPrice));
				}
				totalCountView.setText("(" + productSelectedCount + ")");
			} else if (materialType == TYPE_AUXILIARY) {
				auxiliaryInfoAdapter.notifyDataSetChanged();

				if (auxiliaryTotalPrice == 0) {
					totalPriceView.setText("¥0.00");
				} else {
					totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(auxiliaryTotalPrice));
				}
				totalCountView.setText("(" + auxiliarySelectedCount + ")");
			}
			break;
		case R.id.iv_find: // 搜索按钮
			searchMaterials();
			break;
		// Only the current tab's selection becomes cart rows. The cart opens with request code
		// 100, which onActivityResult matches.
		case R.id.rl_shopping_car: // 跳转购物车列表
			// 保存点击结果在数据库做缓存
			buildCartItems();
			if (cartItems.size() > 0) {
				cartManager.addItems(cartItems);
			}

			Intent intent = new Intent(this, ShoppingCartActivity.class);
			intent.putExtra("from", materialType);
			intent.putExtra("orderId", orderId);
			startActivityForResult(intent, 100);
			break;
		// Switching tabs restores the footer from that tab's own stored total and count, and
		// recomputes select-all. It is on only when the selection is non-empty and equals the
		// whole loaded list.
		case R.id.tv_auxiliary_material:
			materialType = TYPE_AUXILIARY;

			productTab.setBackgroundResource(R.drawable.title_tab_left);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right_pressed);
			productTab.setTextColor(0xffffffff);
			auxiliaryTab.setTextColor(Color.parseColor("#4b95f2"));
			productTab.setClickable(true);
			auxiliaryTab.setClickable(false);
			totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(auxiliaryTotalPrice));
			totalCountView.setText("(" + auxiliarySelectedCount + ")");
			if (selectedAuxiliaries.size() > 0 && selectedAuxiliaries.size() == auxiliaryInfos.size()) {
				allSelected = true;
				selectAllIcon.setClickable(true);
				selectAllIcon.setImageResource(R.drawable.circle_select_true);
			} else {
				allSelected = false;
				selectAllIcon.setClickable(true);
				selectAllIcon.setImageResource(R.drawable.circle_select_false);
			}

			clearCartItems();
			// A tab that has never attached an item adapter, or that has no types, is loaded from
			// the network. Otherwise its retained lists are rebound by refreshViews without a
			// request.
			if (auxiliaryFirstLoad) {
				loadMaterialsByType(materialType);
			} else {
				if (auxiliaryTypes.size() == 0) {
					loadMaterialsByType(materialType);
				} else {
					refreshViews();
				}
			}
			break;
		case R.id.tv_product_material:
			materialType = TYPE_PRODUCT;

			productTab.setBackgroundResource(R.drawable.title_tab_left_pressed);
			auxiliaryTab.setBackgroundResource(R.drawable.title_tab_right);
			auxiliaryTab.setTextColor(0xffffffff);
			productTab.setTextColor(Color.parseColor("#4b95f2"));
			productTab.setClickable(false);
			auxiliaryTab.setClickable(true);
			totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(productTotalPrice));
			totalCountView.setText("(" + productSelectedCount + ")");
			if (selectedProducts.size() > 0 && selectedProducts.size() == productInfos.size()) {
				allSelected = true;
				selectAllIcon.setClickable(true);
				selectAllIcon.setImageResource(R.drawable.circle_select_true);
			} else {
				allSelected = false;
				selectAllIcon.setClickable(true);
				selectAllIcon.setImageResource(R.drawable.circle_select_false);
			}

			clearCartItems();
			if (productFirstLoad) {
				loadMaterialsByType(materialType);
			} else {
				if (productTypes.size() == 0) {
					loadMaterialsByType(materialType);
				} else {
					refreshViews();
				}
			}
			break;
		}
	}

	/**
	 * Rebinds the current tab's retained lists to the three shared views. Each adapter is rebuilt
	 * because the views still hold the other tab's adapters. Visibility follows the list sizes,
	 * and loadSuccess is called only when items exist.
	 */
	private void refreshViews() {
		materialList.setVisibility(View.VISIBLE);
		if (materialType == TYPE_PRODUCT) {
			if (productTypes.size() > 0) {
				typeLayout.setVisibility(View.VISIBLE);
			} else {
				typeLayout.setVisibility(View.GONE);
			}
			if (productSubTypes.size() > 0) {
				subTypeList.setVisibility(View.VISIBLE);
			} else {
				subTypeList.setVisibility(View.GONE);
			}
			if (productInfos.size() > 0) {
				loadSuccess();
				emptyLayout.setVisibility(View.GONE);
				cartLayout.setVisibility(View.VISIBLE);
			} else {
				cartLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}

			productTypeAdapter = new ProductTypeAdapter(context, productTypes);
			typeList.setAdapter(productTypeAdapter);
			productSubTypeAdapter = new ProductSubTypeAdapter(context, productSubTypes);
			subTypeList.setAdapter(productSubTypeAdapter);

			productInfoAdapter = new ProductInfoAdapter(context, productInfos);
			materialList.setAdapter(productInfoAdapter);

			// The item adapter is attached now, so later pages of this tab notify it rather than
			// replace it.
			productFirstLoad = false;
		} else if (materialType == TYPE_AUXILIARY) {
			if (auxiliaryTypes.size() > 0) {
				typeLayout.setVisibility(View.VISIBLE);
			} else {
				typeLayout.setVisibility(View.GONE);
			}
			if (auxiliarySubTypes.size() > 0) {
				subTypeList.setVisibility(View.VISIBLE);
			} else {
				subTypeList.setVisibility(View.GONE);
			}
			if (auxiliaryInfos.size() > 0) {
				loadSuccess();
				emptyLayout.setVisibility(View.GONE);
				cartLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				cartLayout.setVisibility(View.GONE);
			}

			auxiliaryTypeAdapter = new AuxiliaryTypeAdapter(context, auxiliaryTypes);
			typeList.setAdapter(auxiliaryTypeAdapter);
			auxiliarySubTypeAdapter = new AuxiliarySubTypeAdapter(context, auxiliarySubTypes);
			subTypeList.setAdapter(auxiliarySubTypeAdapter);

			auxiliaryInfoAdapter = new AuxiliaryInfoAdapter(context, auxiliaryInfos);
			materialList.setAdapter(auxiliaryInfoAdapter);

			auxiliaryFirstLoad = false;
		}
	}

	// 搜索按钮点击事件响应
	private void searchMaterials() {
		// Reads no text itself. It uses keyword as last set by onSearch or loadMaterialsByType,
		// resets to page 1 and empties the list before the request.
		if (materialType == TYPE_PRODUCT) {
			productPageIndex = 1;
			productInfos.clear();
			loadProducts(productTypeId, productSubTypeId);
		} else if (materialType == TYPE_AUXILIARY) {
			auxiliaryPageIndex = 1;
			auxiliaryInfos.clear();
			loadAuxiliaries(auxiliaryTypeId, auxiliarySubTypeId);
		}
	}

	// 初始化和清空购物车数据
	private void clearCartItems() {
		// Also drops a pending needReset, so a refresh whose response arrives after a tab switch
		// or search leaves the selection flags as they are.
		cartItems.clear();
		needReset = false;
	}

	// 构造购物车数据用于批量插入数据库
	private void buildCartItems() {
		// Each selected item becomes one ShopItem. Numeric fields are turned into strings with ""
		// +, and the owner id comes from the app's current user.
		if (materialType == TYPE_PRODUCT) {
			for (ProductMaterial.ProductInfo item : selectedProducts) {
				ShopItem shopItem = new ShopItem();
				shopItem.setProductID("" + item.productid);
				shopItem.setPicUrl(item.picurl);
				shopItem.setBrandName(item.brandname);
				shopItem.setProductName(item.productname);
				shopItem.setModel(item.model);
				shopItem.setStandard(item.standard);
				shopItem.setPrice("" + item.price);
				shopItem.setUnit(item.unit);
				shopItem.setCount("" + item.count);
				shopItem.setWebUrl(item.weburl);
				// Only product rows carry the unit, count-change and already-ordered flags and the
				// accuracy. Auxiliary rows leave them unset.
				shopItem.setIsChangeUnit("" + item.isshowunit);
				shopItem.setIsCanChangeNum("" + item.iscanchangenum);
				shopItem.setIsHasPlaceOrder("" + item.ishasplaceorder);
				shopItem.setIsZhuCai(1);
				shopItem.setOrderId(orderId);
				shopItem.setSoufunid(mApp.getUserInfo().soufunid);
				shopItem.setAccuracy(item.accuracy);
				cartItems.add(shopItem);
			}
		} else if (materialType == TYPE_AUXILIARY) {
			for (AuxiliaryMaterial.AuxiliaryInfo item : selectedAuxiliaries) {
				ShopItem shopItem = new ShopItem();
				shopItem.setProductID("" + item.productid);
				shopItem.setPicUrl(item.picurl);
				shopItem.setBrandName(item.brandname);
				shopItem.setProductName(item.productname);
				shopItem.setModel(item.model);
				shopItem.setStandard(item.standard);
				shopItem.setPrice("" + item.price);
				shopItem.setUnit(item.unit);
				shopItem.setCount("" + item.count);
				shopItem.setWebUrl(item.weburl);
				shopItem.setIsZhuCai(0);
				shopItem.setOrderId(orderId);
				shopItem.setSoufunid(mApp.getUserInfo().soufunid);
				cartItems.add(shopItem);
			}
		}
	}

	// 加载主材类型
	private void loadProductTypes() {
		// Page size 10000 fetches every type in one request, so the type lists are never paged.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("PageIndex", "1");
		parameter.put("PageSize", "10000");
		httpClient.request(buildRequestUrl("4.3.0", false, "ProductTypeList", parameter, true), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// onStart shows the loading state. The handler, an error or a failure ends it.
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.print("GetMaterialActivity", "ProductType" + t);
				// A null body or an unparsable response does nothing at all, so the loading state
				// is left as it is.
				if (t != null) {
					productTypeResponse = JsonParser.parse(t, ProductType.class);
					if (productTypeResponse != null) {
						if (productTypeResponse.issuccess == 0) {
							if (!TextUtils.isEmpty(productTypeResponse.errormessage)) {
								Utils.toast(context, productTypeResponse.errormessage);
							}
							// The retry button calls this same request again.
							loadFailure(new OnClickListener() {

								@Override
								public void onClick(View v) {
									loadProductTypes();
								}
							});
						} else {
							// The response's own list becomes the field, and the existing adapters
							// are rebuilt by the handler.
							productTypes = productTypeResponse.producttypeitemlist;
							if (productTypes.size() > 0) {
								productTypes.get(0).lineVisible = 1; // 默认显示第一项
								productSubTypes = productTypes.get(0).subtypeitemlist;
								productTypeId = productTypes.get(0).typeid; // 类型ID
								// With no sub types, productSubTypeId keeps its current value and
								// is sent as it is.
								if (productSubTypes.size() > 0) { // 子类型ID
									productSubTypeId = productSubTypes.get(0).subtypeid;
								}
								// The item request is sent before the type message is posted, and
								// both results reach the screen through the handler.
								loadProducts(productTypeId, productSubTypeId);
							}

							// 通知handler更新主材类型列表
							Message msg = Message.obtain();
							msg.what = MSG_PRODUCT_TYPE_LOADED;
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
						loadProductTypes();
					}
				});
			}
		}, true);
	}

	// 加载主材数据
	@SuppressWarnings("serial")
	protected void loadProducts(int pType, int pSubType) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("ProductTypeID", "" + pType);
		parameter.put("SubProductTypeID", "" + pSubType);
		parameter.put("KeyWord", keyword);
		parameter.put("PageIndex", "" + productPageIndex);
		// The page is captured when the request is sent, so the callback knows which page it
		// answered even if productPageIndex changes meanwhile.
		final int requestPageIndex = productPageIndex;
		parameter.put("PageSize", "" + pageSize);
		httpClient.request(buildRequestUrl("4.3.0", false, "ProductInfoList", parameter, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ArrayList<ProductMaterial.ProductInfo> unOperateInfos = new ArrayList<ProductMaterial.ProductInfo>();
				LogUtils.print("GetMaterialActivity", "ProductInfo" + t);
				if (t != null) {
					productResponse = JsonParser.parse(t, ProductMaterial.class);
					if (productResponse != null) {
						if (productResponse.issuccess == 0) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if (!TextUtils.isEmpty(productResponse.errormessage)) {
								Utils.toast(context, productResponse.errormessage);
							}
							// The retry on an item error reloads the types, which in turn reload
							// page 1 of the first type.
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadProductTypes();
								}
							});
						} else {
							if (productResponse.recordcount > 0) {
								// Page 1 replaces the list and later pages append to it. Nothing
								// changes when recordcount is 0.
								if (requestPageIndex == 1) {
									productInfos.clear();
								}
								productInfos.addAll(productResponse.productinfolist);
								productPageIndex = requestPageIndex + 1;
							}

							// Rows already ordered are moved to the end in their current order.
							// For example [A ordered, B, C] becomes [B, C, A]. This runs over the
							// whole list after each page.
							for (ProductMaterial.ProductInfo item : productInfos) {
								if (item.ishasplaceorder == 1) {
									unOperateInfos.add(item); // 提出已下单的放至列表尾部
								}
							}
							productInfos.removeAll(unOperateInfos);
							productInfos.addAll(unOperateInfos);

							// 恢复默认选中状态
							if (needReset) {
								needReset = false;
								for (ProductMaterial.ProductInfo item : productInfos) {
									item.isSelected = 0;
								}
								if (allSelected) {
									allSelected = false;
									selectAllIcon.setImageResource(R.drawable.circle_select_false);
								}
							}

							// 通知handler更新商品列表
							Message msg = Message.obtain();
							msg.what = MSG_PRODUCT_INFO_LOADED;
							handler.sendMessage(msg);
						}
						// Both pull indicators stop once a parsed response arrives, whether it
						// reported success or not.
						stopRefreshing();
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
						loadProductTypes();
					}
				});
			}
		}, true);
	}

	// 加载辅材类型
	private void loadAuxiliaryTypes() {
		// Mirrors loadProductTypes for auxiliaries, except that the first sub type is also marked
		// as clicked.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("PageIndex", "1");
		parameter.put("PageSize", "10000");
		httpClient.request(buildRequestUrl("4.3.0", false, "AuxiliaryTypeList", parameter, true), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.print("GetMaterialActivity", "AuxiliaryType" + t);
				if (t != null) {
					auxiliaryTypeResponse = JsonParser.parse(t, AuxiliaryType.class);
					if (auxiliaryTypeResponse != null) {
						if (auxiliaryTypeResponse.issuccess == 0) {
							if (!TextUtils.isEmpty(auxiliaryTypeResponse.errormessage)) {
								Utils.toast(context, auxiliaryTypeResponse.errormessage);
							}
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadAuxiliaryTypes();
								}
							});
						} else {
							auxiliaryTypes = auxiliaryTypeResponse.auxiliarytypeitemlist;
							if (auxiliaryTypes.size() > 0) {
								auxiliaryTypes.get(0).lineVisible = 1; // 默认显示第一项
								auxiliarySubTypes = auxiliaryTypes.get(0).subtypeitemlist;
								auxiliaryTypeId = auxiliaryTypes.get(0).typeid;
								if (auxiliarySubTypes.size() > 0) {
									auxiliarySubTypeId = auxiliarySubTypes.get(0).subtypeid;
									auxiliarySubTypes.get(0).isClicked = 1;
								}
								loadAuxiliaries(auxiliaryTypeId, auxiliarySubTypeId);
							}

							// 通知handler更新辅材类型列表
							Message msg = Message.obtain();
							msg.what = MSG_AUXILIARY_TYPE_LOADED;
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
						loadAuxiliaryTypes();
					}
				});
			}
		}, true);
	}

	// 加载辅材数据
	@SuppressWarnings("serial")
	protected void loadAuxiliaries(int auxiTypeId, int auxiSubTypeId) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("AuxiliaryTypeID", "" + auxiTypeId);
		parameter.put("SubAuxiliaryTypeID", "" + auxiSubTypeId);
		parameter.put("KeyWord", keyword);
		parameter.put("PageIndex", "" + auxiliaryPageIndex);
		// Captured so that a late response still clears the list only if it answered page 1.
		final int requestPageIndex = auxiliaryPageIndex;
		parameter.put("PageSize", "" + pageSize);
		httpClient.request(buildRequestUrl("4.3.0", false, "AuxiliaryInfoList", parameter, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.print("GetMaterialActivity", "AuxiliaryInfo" + t);
				if (t != null) {
					auxiliaryResponse = JsonParser.parse(t, AuxiliaryMaterial.class);
					if (auxiliaryResponse != null) {
						if (auxiliaryResponse.issuccess == 0) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if (!TextUtils.isEmpty(auxiliaryResponse.errormessage)) {
								Utils.toast(context, auxiliaryResponse.errormessage);
							}
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadAuxiliaryTypes();
								}
							});
						} else {
							if (auxiliaryResponse.recordcount > 0) {
								if (requestPageIndex == 1) {
									auxiliaryInfos.clear();
								}
								auxiliaryInfos.addAll(auxiliaryResponse.auxiliaryinfolist);
								auxiliaryPageIndex = requestPageIndex + 1;
							}

							// 恢复默认选中状态
							if (needReset) {
								needReset = false;
								for (AuxiliaryMaterial.AuxiliaryInfo item : auxiliaryInfos) {
									item.isSelected = 0;
								}
								if (allSelected) {
									allSelected = false;
									selectAllIcon.setImageResource(R.drawable.circle_select_false);
								}
							}

							Message msg = Message.obtain();
							msg.what = MSG_AUXILIARY_INFO_LOADED;
							handler.sendMessage(msg);
						}
						stopRefreshing();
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
						loadAuxiliaryTypes();
					}
				});
			}
		}, true);
	}

	/**
	 * Ends both the refresh and the load-more indicators, because one loader serves both gestures.
	 */
	protected void stopRefreshing() {
		materialList.stopRefresh();
		materialList.stopLoadMore();
	}

	/**
	 * On a press outside the search box, the keyboard is hidden before normal dispatch. Other
	 * actions go to the window first and then to onTouchEvent, which is what Activity's own
	 * dispatch does for them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isTouchOutsideSearch(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the box's window bounds, edges counting as outside. For a box
	 * at (20,100) that is 300 by 40, a touch at (150,120) returns false and one at (150,160)
	 * returns true. It returns false when there is no box.
	 */
	private boolean isTouchOutsideSearch(View v, MotionEvent event) {
		if (null != searchEdit) {
			int[] leftTop = {0, 0};
			// 获取输入框当前的location位置
			searchEdit.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + searchEdit.getHeight();
			int right = left + searchEdit.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * With a network, a refresh zeroes the footer, sets needReset, resets the current tab's page,
	 * total and count, requests page 1 and empties the selection. Without a network it only stops
	 * the indicator and shows a toast.
	 */
	@Override
	public void onRefresh() {
		if (Utils.isNetConn(context)) {
			totalPriceView.setText("¥0.00");
			totalCountView.setText("(0)");
			needReset = true;
			if (materialType == TYPE_PRODUCT) {
				productPageIndex = 1;
				productTotalPrice = 0;
				productSelectedCount = 0;
				loadProducts(productTypeId, productSubTypeId);
				selectedProducts.clear();
			} else if (materialType == TYPE_AUXILIARY) {
				auxiliaryPageIndex = 1;
				auxiliaryTotalPrice = 0;
				auxiliarySelectedCount = 0;
				loadAuxiliaries(auxiliaryTypeId, auxiliarySubTypeId);
				selectedAuxiliaries.clear();
			}
		} else {
			materialList.stopRefresh();
			Utils.toast(context, "网络连接异常！");
		}
	}

	/**
	 * Loads the next page while fewer rows are held than the last response's recordcount. With 45
	 * records and 40 loaded it requests the next page, and with 45 loaded it reports that all are
	 * loaded.
	 */
	@Override
	public void onLoadMore() {
		if (materialType == TYPE_PRODUCT) {
			if (Utils.isNetConn(context)) {
				// productResponse is only set after a product page has loaded; pulling up before
				// that only stops the load.
				if (productResponse == null) {
					materialList.stopLoadMore();
				} else if (productInfos.size() < productResponse.recordcount) {
					loadProducts(productTypeId, productSubTypeId);
					// New rows join the list outside the selection, so select-all is turned off.
					// The selection, totals and count are kept.
					allSelected = false;
					selectAllIcon.setImageResource(R.drawable.circle_select_false);
				} else {
					materialList.stopLoadMore();
					ToastUtils.showToast(context, "已加载完", Toast.LENGTH_SHORT);
				}
			} else {
				// Marks the footer as failed so the user can pull up again once the network is
				// back.
				materialList.setLoadMoreFailed();
				Utils.toast(context, "网络连接异常！");
			}
		} else if (materialType == TYPE_AUXILIARY) {
			if (Utils.isNetConn(context)) {
				// auxiliaryResponse is only set after an auxiliary page has loaded; pulling up
				// before that only stops the load.
				if (auxiliaryResponse == null) {
					materialList.stopLoadMore();
				} else if (auxiliaryInfos.size() < auxiliaryResponse.recordcount) {
					loadAuxiliaries(auxiliaryTypeId, auxiliarySubTypeId);
					allSelected = false;
					selectAllIcon.setImageResource(R.drawable.circle_select_false);
				} else {
					materialList.stopLoadMore();
					ToastUtils.showToast(context, "已加载完", Toast.LENGTH_SHORT);
				}
			} else {
				materialList.setLoadMoreFailed();
				Utils.toast(context, "网络连接异常！");
			}
		}
	}

	/**
	 * Wraps the list it is given, not a copy, so the activity's lineVisible changes show after
	 * notifyDataSetChanged.
	 */
	private class AuxiliaryTypeAdapter extends BaseAdapter {
		public ArrayList<AuxiliaryType.AuxiliaryTypeItem> items = new ArrayList<AuxiliaryType.AuxiliaryTypeItem>();
		private LayoutInflater inflater;
		/**
		 * Holds only the holder for the row being bound, and is reassigned on every getView call.
		 */
		TypeHolder holder;

		@Override
		public Object getItem(int position) {
			return getAuxiliaryType(position);
		}

		public AuxiliaryTypeAdapter(Context context, ArrayList<AuxiliaryType.AuxiliaryTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public AuxiliaryType.AuxiliaryTypeItem getAuxiliaryType(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the tag, so both branches of the lineVisible check set the
			// underline and the colour.
			if (convertView == null) {
				holder = new TypeHolder();
				convertView = inflater.inflate(R.layout.product_type_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_product_type);
				holder.lineView = convertView.findViewById(R.id.v_line);
				convertView.setTag(holder);
			} else {
				holder = (TypeHolder) convertView.getTag();
			}

			AuxiliaryType.AuxiliaryTypeItem item = getAuxiliaryType(position);
			holder.nameView.setText(item.typename);
			if (item.lineVisible == 1) {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				holder.lineView.setVisibility(View.INVISIBLE);
				holder.nameView.setTextColor(Color.BLACK);
			}

			return convertView;
		}

	}

	/**
	 * Shared by both type adapters, because they inflate the same row layout.
	 */
	private class TypeHolder {
		TextView nameView;
		View lineView;
	}

	/**
	 * Same as the auxiliary type adapter, over the product type items.
	 */
	private class ProductTypeAdapter extends BaseAdapter {
		public ArrayList<ProductType.ProductTypeItem> items = new ArrayList<ProductType.ProductTypeItem>();
		private LayoutInflater inflater;
		TypeHolder holder;

		@Override
		public Object getItem(int position) {
			return getProductType(position);
		}

		public ProductTypeAdapter(Context context, ArrayList<ProductType.ProductTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public ProductType.ProductTypeItem getProductType(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new TypeHolder();
				convertView = inflater.inflate(R.layout.product_type_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_product_type);
				holder.lineView = convertView.findViewById(R.id.v_line);
				convertView.setTag(holder);
			} else {
				holder = (TypeHolder) convertView.getTag();
			}

			ProductType.ProductTypeItem item = getProductType(position);
			holder.nameView.setText(item.typename);
			if (item.lineVisible == 1) {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				holder.lineView.setVisibility(View.INVISIBLE);
				holder.nameView.setTextColor(Color.BLACK);
			}

			return convertView;
		}

	}

	/**
	 * Draws each sub type chip blue when isClicked is 1 and grey otherwise. The click listeners
	 * keep exactly one chip at 1.
	 */
	private class ProductSubTypeAdapter extends BaseAdapter {
		public ArrayList<ProductType.ProductTypeItem.SubTypeItem> items = new ArrayList<ProductType.ProductTypeItem.SubTypeItem>();
		private LayoutInflater inflater;
		ProductSubTypeHolder holder;

		@Override
		public Object getItem(int position) {
			return getProductSubType(position);
		}

		public ProductSubTypeAdapter(Context context, ArrayList<ProductType.ProductTypeItem.SubTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public ProductType.ProductTypeItem.SubTypeItem getProductSubType(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ProductSubTypeHolder();
				convertView = inflater.inflate(R.layout.sub_type_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_sub_type);
				convertView.setTag(holder);
			} else {
				holder = (ProductSubTypeHolder) convertView.getTag();
			}

			ProductType.ProductTypeItem.SubTypeItem item = getProductSubType(position);
			holder.nameView.setText(item.subtypename);
			if (item.isClicked == 1) {
				holder.nameView.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				holder.nameView.setTextColor(Color.parseColor("#777777"));
			}
			return convertView;
		}

	}

	/**
	 * Same as the product sub type adapter, over the auxiliary sub type items.
	 */
	private class AuxiliarySubTypeAdapter extends BaseAdapter {
		public ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem> items = new ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem>();
		private LayoutInflater inflater;
		AuxiliarySubTypeHolder holder;

		@Override
		public Object getItem(int position) {
			return getAuxiliarySubType(position);
		}

		public AuxiliarySubTypeAdapter(Context context, ArrayList<AuxiliaryType.AuxiliaryTypeItem.SubTypeItem> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public AuxiliaryType.AuxiliaryTypeItem.SubTypeItem getAuxiliarySubType(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new AuxiliarySubTypeHolder();
				convertView = inflater.inflate(R.layout.sub_type_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_sub_type);
				convertView.setTag(holder);
			} else {
				holder = (AuxiliarySubTypeHolder) convertView.getTag();
			}

			AuxiliaryType.AuxiliaryTypeItem.SubTypeItem item = getAuxiliarySubType(position);
			holder.nameView.setText(item.subtypename);
			if (item.isClicked == 1) {
				holder.nameView.setTextColor(Color.parseColor("#4b95f2"));
			} else {
				holder.nameView.setTextColor(Color.parseColor("#777777"));
			}
			return convertView;
		}

	}

	private class AuxiliarySubTypeHolder {
		TextView nameView;
	}

	private class ProductSubTypeHolder {
		TextView nameView;
	}

	/**
	 * Binds product rows and owns the per-row tick. Each tick updates the activity's selection,
	 * count, total, footer and select-all icon in place.
	 */
	private class ProductInfoAdapter extends BaseAdapter {
		public ArrayList<ProductMaterial.ProductInfo> items = new ArrayList<ProductMaterial.ProductInfo>();
		private LayoutInflater inflater;
		ProductInfoHolder holder;
		/**
		 * Scratch slot for the select-all scan. It is set back to null after every tick so that
		 * the next scan starts empty.
		 */
		ProductMaterial.ProductInfo selectedItem = null;

		@Override
		public Object getItem(int position) {
			return getProductInfo(position);
		}

		public ProductInfoAdapter(Context context, ArrayList<ProductMaterial.ProductInfo> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public ProductMaterial.ProductInfo getProductInfo(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ProductInfoHolder();
				convertView = inflater.inflate(R.layout.product_info_item, null);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.brandView = (TextView) convertView.findViewById(R.id.tv_brandname);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_productname);
				holder.modelView = (TextView) convertView.findViewById(R.id.tv_model);
				holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.standardView = (TextView) convertView.findViewById(R.id.tv_standard);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
				holder.changeUnitView = (TextView) convertView.findViewById(R.id.tv_change_unit);

				convertView.setTag(holder);
			} else {
				holder = (ProductInfoHolder) convertView.getTag();
			}

			final ProductMaterial.ProductInfo item = getProductInfo(position);
			if (item.isSelected == 0) {
				holder.selectIcon.setImageResource(R.drawable.circle_select_false);
			} else {
				holder.selectIcon.setImageResource(R.drawable.circle_select_true);
			}

			// The listener captures this row's item, so a recycled view always acts on the item it
			// was last bound to.
			holder.selectIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.isSelected == 0) {
						// A row already in the cart only triggers a toast and is still selected.
						if (cartManager.isInCart(mApp.getUserInfo().soufunid, orderId, "" + item.productid,
								materialType)) {
							Utils.toast(context, "已经在购物车啦，不能重复选择哦");
						}

						item.isSelected = 1;
						productSelectedCount++;
						// For example price "8.00" with count 3 adds 24.0. Any total at or below
						// zero, including a small negative left by subtracting doubles, shows as
						// "¥0.00".
						productTotalPrice += Double.parseDouble(item.price) * item.count;
						if (productTotalPrice <= 0) {
							totalPriceView.setText("¥0.00");
						} else {
							totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(productTotalPrice));
						}

						totalCountView.setText("(" + productSelectedCount + ")");

						selectedProducts.add(item);
					} else if (item.isSelected == 1) {
						item.isSelected = 0;
						allSelected = false;
						productSelectedCount--;
						productTotalPrice -= Double.parseDouble(item.price) * item.count;
						if (productTotalPrice <= 0) {
							totalPriceView.setText("¥0.00");
						} else {
							totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(productTotalPrice));
						}

						totalCountView.setText("(" + productSelectedCount + ")");

						selectedProducts.remove(item);
					}

					// 判断是否需要全选
					for (ProductMaterial.ProductInfo info : productInfos) {
						if (info.isSelected == 0) {
							selectedItem = info;
							break;
						}
					}

					if (selectedItem == null) {
						allSelected = true;
						selectAllIcon.setImageResource(R.drawable.circle_select_true);
					} else {
						allSelected = false;
						selectAllIcon.setImageResource(R.drawable.circle_select_false);
					}
					selectedItem = null;

					// Goes through the activity's field, which is this adapter whenever it is the
					// one attached.
					productInfoAdapter.notifyDataSetChanged();
				}
			});

			if (!TextUtils.isEmpty(item.picurl)) {
				ImageLoader.getInstance().displayImage(StringUtils.getThumbnailUrl(item.picurl, 100, 100, true),
						holder.picView);
			} else {
				holder.picView.setImageResource(R.drawable.default_pic);
			}
			holder.brandView.setText("【" + item.brandname + "】");
			holder.nameView.setText(item.productname);
			// Rows are recycled, so visibility is set in both cases.
			if (TextUtils.isEmpty(item.model)) {
				holder.modelView.setVisibility(View.INVISIBLE);
			} else {
				holder.modelView.setVisibility(View.VISIBLE);
				holder.modelView.setText("型号：" + item.model);
			}
			if (TextUtils.isEmpty(item.standard)) {
				holder.standardView.setVisibility(View.INVISIBLE);
			} else {
				holder.standardView.setVisibility(View.VISIBLE);
				holder.standardView.setText("规格：" + item.standard);
			}
			holder.priceView.setText("¥" + item.price);
			holder.unitView.setText("/" + item.unit);
			holder.countView.setText("" + item.count);
			// The standard is split at its last "*". "600*600" with count 10 gives
			// 600*600*10/1000000, shown as "对应:3.600平米".
			if (item.isshowunit == 1 && !TextUtils.isEmpty(item.standard)) {
				holder.changeUnitView.setVisibility(View.VISIBLE);
				String pStandard = item.standard;
				double mi = Double.parseDouble(pStandard.substring(0, pStandard.lastIndexOf("*")));
				double ni = Double.parseDouble(pStandard.substring(pStandard.lastIndexOf("*") + 1));
				holder.changeUnitView.setText("对应:"
						+ new DecimalFormat("#######0.000").format(mi * ni * item.count / 1000000) + "平米");
			} else {
				holder.changeUnitView.setVisibility(View.GONE);
			}

			// Rows already ordered get a grey background and a tick that cannot be clicked. The
			// else branch restores both for recycled views.
			if (item.ishasplaceorder == 1) {
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
				holder.selectIcon.setClickable(false);
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.selectIcon.setClickable(true);
			}

			return convertView;
		}

		class ProductInfoHolder {
			ImageView selectIcon;
			ImageView picView;
			TextView brandView;
			TextView nameView;
			TextView modelView;
			TextView unitView;
			TextView standardView;
			TextView priceView;
			TextView countView;
			TextView changeUnitView;
		}
	}

	/**
	 * Same as ProductInfoAdapter for auxiliaries, without the greying of ordered rows and with the
	 * unit conversion always hidden.
	 */
	private class AuxiliaryInfoAdapter extends BaseAdapter {
		public ArrayList<AuxiliaryMaterial.AuxiliaryInfo> items = new ArrayList<AuxiliaryMaterial.AuxiliaryInfo>();
		private LayoutInflater inflater;
		AuxiliaryInfoHolder holder;
		protected AuxiliaryMaterial.AuxiliaryInfo selectedItem = null;

		@Override
		public Object getItem(int position) {
			return getAuxiliaryInfo(position);
		}

		public AuxiliaryInfoAdapter(Context context, ArrayList<AuxiliaryMaterial.AuxiliaryInfo> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public AuxiliaryMaterial.AuxiliaryInfo getAuxiliaryInfo(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new AuxiliaryInfoHolder();
				convertView = inflater.inflate(R.layout.product_info_item, null);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.brandView = (TextView) convertView.findViewById(R.id.tv_brandname);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_productname);
				holder.modelView = (TextView) convertView.findViewById(R.id.tv_model);
				holder.standardView = (TextView) convertView.findViewById(R.id.tv_standard);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
				holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.changeUnitView = (TextView) convertView.findViewById(R.id.tv_change_unit);

				convertView.setTag(holder);
			} else {
				holder = (AuxiliaryInfoHolder) convertView.getTag();
			}

			final AuxiliaryMaterial.AuxiliaryInfo item = getAuxiliaryInfo(position);
			if (item.isSelected == 0) {
				holder.selectIcon.setImageResource(R.drawable.circle_select_false);
			} else if (item.isSelected == 1) {
				holder.selectIcon.setImageResource(R.drawable.circle_select_true);
			}

			holder.selectIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.isSelected == 0) {
						if (cartManager.isInCart(mApp.getUserInfo().soufunid, orderId, "" + item.productid,
								materialType)) {
							Utils.toast(context, "已经在购物车啦，不能重复选择哦");
						}

						item.isSelected = 1;
						auxiliarySelectedCount++;
						auxiliaryTotalPrice += Double.parseDouble(item.price) * item.count;
						if (auxiliaryTotalPrice <= 0) {
							totalPriceView.setText("¥0.00");
						} else {
							totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(auxiliaryTotalPrice));
						}
						totalCountView.setText("(" + auxiliarySelectedCount + ")");

						selectedAuxiliaries.add(item);
					} else if (item.isSelected == 1) {
						item.isSelected = 0;
						allSelected = false;
						auxiliarySelectedCount--;
						auxiliaryTotalPrice -= Double.parseDouble(item.price) * item.count;
						if (auxiliaryTotalPrice <= 0) {
							totalPriceView.setText("¥0.00");
						} else {
							totalPriceView.setText("¥" + new DecimalFormat("#######0.00").format(auxiliaryTotalPrice));
						}
						totalCountView.setText("(" + auxiliarySelectedCount + ")");

						selectedAuxiliaries.remove(item);
					}

					// 判断是否全选
					for (AuxiliaryMaterial.AuxiliaryInfo info : auxiliaryInfos) {
						if (info.isSelected == 0) {
							selectedItem = info;
							break;
						}
					}

					if (selectedItem == null) {
						allSelected = true;
						selectAllIcon.setImageResource(R.drawable.circle_select_true);
					} else {
						allSelected = false;
						selectAllIcon.setImageResource(R.drawable.circle_select_false);
					}
					selectedItem = null;

					auxiliaryInfoAdapter.notifyDataSetChanged();
				}
			});

			if (!TextUtils.isEmpty(item.picurl)) {
				ImageLoader.getInstance().displayImage(StringUtils.getThumbnailUrl(item.picurl, 100, 100, true),
						holder.picView);
			} else {
				holder.picView.setImageResource(R.drawable.default_pic);
			}
			holder.brandView.setText("【" + item.brandname + "】");
			holder.nameView.setText(item.productname);
			if (TextUtils.isEmpty(item.model)) {
				holder.modelView.setVisibility(View.INVISIBLE);
			} else {
				holder.modelView.setVisibility(View.VISIBLE);
				holder.modelView.setText("型号：" + item.model);
			}
			if (TextUtils.isEmpty(item.standard)) {
				holder.standardView.setVisibility(View.INVISIBLE);
			} else {
				holder.standardView.setVisibility(View.VISIBLE);
				holder.standardView.setText("规格：" + item.standard);
			}
			holder.priceView.setText("¥" + item.price);
			holder.unitView.setText("/" + item.unit);
			holder.countView.setText("" + item.count);
			holder.changeUnitView.setVisibility(View.GONE);

			return convertView;
		}

		class AuxiliaryInfoHolder {
			ImageView selectIcon;
			ImageView picView;
			TextView brandView;
			TextView nameView;
			TextView standardView;
			TextView modelView;
			TextView priceView;
			TextView countView;
			TextView unitView;
			TextView changeUnitView;
		}
	}
}
