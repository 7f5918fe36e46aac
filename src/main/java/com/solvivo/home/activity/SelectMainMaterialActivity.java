/*
 * Lets the user browse paged material products by category or keyword, tick products, set
 * quantities and go on to build an order for the order id passed in the intent. onCreate loads the
 * category list first, then page 1 of the "all" entry; picking a root or sub category, searching,
 * or scrolling to the end calls loadProducts, which fills the shared products list shown by
 * ProductAdapter. Before each reload, and before moving on, syncSelection copies the ticked rows
 * into the static selectedProducts. mergeSelectedProducts puts those saved objects back into
 * freshly loaded pages, so ticks and quantities survive switching category.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.MaterialProduct;
import com.solvivo.jc.entity.MaterialProductResult;
import com.solvivo.jc.entity.MaterialRootType;
import com.solvivo.jc.entity.MaterialSubType;
import com.solvivo.jc.entity.MaterialTypeResult;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class SelectMainMaterialActivity extends BaseActivity implements
		XListView.OnXListViewListener {

	@ViewInject(id = R.id.ll_content)
	private LinearLayout contentLayout;
	@ViewInject(id = R.id.lv_main_material_type)
	private ListView rootListView;
	@ViewInject(id = R.id.et_findby_price_or_pinmain)
	private EditText searchEdit;
	@ViewInject(id = R.id.iv_find)
	private ImageView searchButton;
	@ViewInject(id = R.id.rl_first_pb_load)
	private RelativeLayout firstLoadingLayout;
	@ViewInject(id = R.id.rl_second_pb_load)
	private RelativeLayout secondLoadingLayout;
	@ViewInject(id = R.id.rl_first_load_error)
	private RelativeLayout firstLoadErrorLayout;
	@ViewInject(id = R.id.rl_second_load_error)
	private RelativeLayout secondLoadErrorLayout;
	@ViewInject(id = R.id.rl_second_load_no_data)
	private RelativeLayout secondNoDataLayout;
	@ViewInject(id = R.id.lv_main_material_content)
	private XListView productListView;
	@ViewInject(id = R.id.tv_left_cancel)
	private TextView cancelButton;
	@ViewInject(id = R.id.tv_right_next)
	private TextView nextButton;

	private ListView subMenuListView;
	private PopupWindow subMenuPopup;
	private int tenDp;// 10dp px值
	private RootTypeAdapter rootAdapter;

	private String orderId;
	/**
	 * selectedRoot and savedSubIndex describe what the product list currently shows;
	 * currentRootIndex and selectedSubIndex describe what the two menus highlight, which can
	 * differ while a sub menu is open but nothing has been picked yet.
	 */
	private int selectedRoot = 0, currentRootIndex = 0, savedSubIndex = -1,
			selectedSubIndex = -1;// 分别是选中主菜单,现在所选主菜单,保存的子菜单下标,选择的子菜单下标...
	private List<MaterialRootType> rootTypes = new ArrayList<MaterialRootType>();
	/**
	 * Backing list for every ProductAdapter built here; it is cleared on page 1 and appended to on
	 * later pages.
	 */
	private List<MaterialProduct> products = new ArrayList<MaterialProduct>();
	/**
	 * Last parsed product response; its count decides in onLoadMore whether another page exists.
	 */
	private MaterialProductResult productResult;
	private final int pageSize = 10;// 每次加载页面数量
	private int pageNumber = 1;
	private boolean loadingMore = false;// 标识是否在加载更多数据的取消后期效果
	/**
	 * Bumped by each loadProducts call; callbacks compare their own copy with it and drop replies
	 * that are no longer the latest, so a slow reply for an old category cannot overwrite a newer
	 * list.
	 */
	private int requestSerial = 0;

	/**
	 * Public and static, so ticked products outlive a category switch and can be reached from
	 * other classes; onDestroy empties it.
	 */
	public static List<MaterialProduct> selectedProducts = new ArrayList<MaterialProduct>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_main_material);
		readOrderId();
		bindListeners();
		initListView();
		loadCategories();
	}

	private void readOrderId() {
		orderId = getIntent().getStringExtra("orderId");
	}

	/**
	 * Set only inside needsSubMenuPadding, which must run before the padding is applied in
	 * initSubMenu.
	 */
	private int subMenuBottomPadding;
	private void bindListeners() {

		rootListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The popup is neither focusable nor outside-touchable, so it stays open until
				// code dismisses it; each root click closes any open sub menu first.
				subMenuPopup.dismiss();

				// The first row (the "all" entry added in parseCategories) and the last row load
				// products straight from the root id; every other row opens its sub menu instead.
				if (position == 0 || position == rootTypes.size() - 1) {// 第一个和最后一个
					selectedRoot = position;
					currentRootIndex = position;
					selectedSubIndex = -1;
					savedSubIndex = -1;
					rootAdapter.notifyDataSetChanged();
					searchEdit.setText("");
					pageNumber = 1;

					// syncSelection runs before loadProducts so the ticks on the current page are
					// saved before page 1 replaces the products list.
					syncSelection();
					loadProducts(rootTypes.get(position).rootcategoryid, pageSize,
							pageNumber, searchEdit.getText().toString());
				} else {// 其他对象
					// Reopening the root that owns the shown products highlights the sub type
					// picked before; another root opens with nothing highlighted.
					if (position != selectedRoot) {
						selectedSubIndex = -1;
					} else
						selectedSubIndex = savedSubIndex;
					currentRootIndex = position;
					// The root list is handed to the adapter again, whose rows highlight
					// currentRootIndex.
					rootAdapter.setData(rootTypes);
					SubTypeAdapter subTypeAdapter = new SubTypeAdapter(mContext,
							rootTypes.get(position).getSubcategoryList());
					subMenuListView.setAdapter(subTypeAdapter);

					int[] mRightArea = new int[2];
					// 弹出在menu右边
					v.getLocationOnScreen(mRightArea);
					// The popup sits right of the root menu: x is the root list's layout width and
					// y is the clicked row's top on screen.
					subMenuPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
							rootListView.getLayoutParams().width, mRightArea[1]);
					LogUtils.log("tag", "坐标" + mRightArea[0] + "  " + mRightArea[1]);
				}
			}
		});
		firstLoadErrorLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		secondLoadErrorLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		productListView.setXListViewListener(this);
		
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.iv_find:// 搜索按钮
			// A search always restarts at page 1 of the "all" entry with the typed keyword, then
			// moves both menus back to that entry.
			pageNumber = 1;
			syncSelection();
			loadProducts(rootTypes.get(0).rootcategoryid, pageSize, pageNumber,
					searchEdit.getText().toString());

			selectedRoot = 0;
			currentRootIndex = 0;
			selectedSubIndex = -1;
			savedSubIndex = -1;
			rootAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_left_cancel:// 取消按钮
			finish();
			break;
		case R.id.tv_right_next:// 下一步按钮
			// Syncing first makes sure quantities and ticks on the visible page are in
			// selectedProducts before its size is checked.
			syncSelection();
			if(selectedProducts.size()>0){
				Intent intent = new Intent(mContext,MaterialCreateOrderActivity.class);
				intent.putExtra("orderId", orderId);
				startActivityForResult(intent,0);
			}else {
				ToastUtils.showToast(mContext, "请先选择主材，才能生成订单");
			}
			break;
		case R.id.rl_second_load_error:
			// A retry repeats the same request that failed: the current page, the keyword and
			// either the root id or the chosen sub type id. The sub type branch needs
			// savedSubIndex to be 0 or greater.
			if(selectedRoot == 0 || selectedRoot == rootTypes.size() -1){
				loadProducts(rootTypes.get(selectedRoot).rootcategoryid, pageSize, pageNumber,
						searchEdit.getText().toString());
			}else{
				loadProducts(rootTypes.get(selectedRoot).getSubcategoryList().get(savedSubIndex).subcategoryid, pageSize, pageNumber,
						searchEdit.getText().toString());
			}
			
			break;
		case R.id.rl_first_load_error:
			loadCategories();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the full-screen spinner, fetches the category tree and, on success, builds the root
	 * menu and starts the first product load; any failure shows the first error layout, whose
	 * click calls this again.
	 */
	private void loadCategories() {
		firstLoadingLayout.setVisibility(View.VISIBLE);
		AfinalHttpApi.getInstance().get(
				buildUrl("3.7.0", true, "ProductCategoryList", null, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object response) {
						parseCategories((String) response);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						firstLoadingLayout.setVisibility(View.GONE);
						firstLoadErrorLayout.setVisibility(View.VISIBLE);
					}

					public void parseCategories(String t) {
						super.onSuccess(t);
						firstLoadingLayout.setVisibility(View.GONE);
						if (StringUtils.isEmpty(t)) {
							firstLoadErrorLayout.setVisibility(View.VISIBLE);
						} else {
							MaterialTypeResult result = JsonParser.parse(t,
									MaterialTypeResult.class);
							// The list is rebuilt from scratch each time, and an "all" entry with
							// id "0" is always put at index 0, even if the response later proves
							// unusable.
							rootTypes.clear();
							MaterialRootType materialType = new MaterialRootType();
							materialType.rootcategoryid = "0";
							materialType.rootcategoryname = "全部";
							rootTypes.add(materialType);
							if (result != null) {
								if ("1".equals(result.isSuccess)) {
									firstLoadErrorLayout
											.setVisibility(View.GONE);

									if (result.rootcategoryList != null)
										rootTypes
												.addAll(result.rootcategoryList);

									rootAdapter = new RootTypeAdapter(mContext,
											rootTypes);
									rootListView.setAdapter(rootAdapter);
									// The first product load uses an empty keyword and the current
									// pageNumber, which is 1 unless it was changed before the
									// categories arrived.
									loadProducts(rootTypes.get(0).rootcategoryid, pageSize,
											pageNumber, "");
								} else {
									firstLoadErrorLayout
											.setVisibility(View.VISIBLE);
								}
							} else {
								firstLoadErrorLayout.setVisibility(View.VISIBLE);
							}

						}

					}
				}, true);

	}

	/**
	 * Sends one page request and, when the reply is still the latest, either replaces the list
	 * (pageNumber 1) or appends to it. The branches read the field pageNumber, not the page
	 * argument, so callers set the field before calling.
	 */
	private void loadProducts(String categoryid, final int pageSize,final  int page,
			String keyword) {
		LogUtils.log("页数", "-----当前页数" + page);
		// The overlay spinner is skipped while the category spinner is showing or while loading
		// more, where the list footer reports progress instead.
		if (firstLoadingLayout.getVisibility() != View.VISIBLE && !loadingMore)
			secondLoadingLayout.setVisibility(View.VISIBLE);
		
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("Categoryid", categoryid);
		parameter.put("Page", page + "");
		parameter.put("PageSize", pageSize + "");
		parameter.put("KeyWord", keyword);
		parameter.put("CityName", mApp.getUserInfo().cityname);
		final int serial = ++requestSerial;

		AfinalHttpApi.getInstance().get(
				buildUrl("3.7.0", true, "ProductList", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object response) {
						if (serial != requestSerial) return;
						parseProducts((String) response);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Outdated replies return here, after the base callback but before any
						// views or fields change.
						if (serial != requestSerial) return;
						loadingMore = false;
						firstLoadingLayout.setVisibility(View.GONE);
						hideLoadingViews();
						// A failed first page shows the retry layout; a failed later page steps
						// pageNumber back so the next load-more asks for the same page again.
						if (pageNumber == 1) {
							productListView.stopLoadMore();
							productListView.stopRefresh();
							secondLoadErrorLayout.setVisibility(View.VISIBLE);
						} else {
							productListView.loadMoreFailed();
							pageNumber--;
							ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
						}
					}

					public void parseProducts(String t) {
						super.onSuccess(t);
						loadingMore = false;
						firstLoadingLayout.setVisibility(View.GONE);
						// All three product overlays are hidden before the branches below decide
						// which one, if any, to show.
						hideLoadingViews();
						productListView.stopLoadMore();
						productListView.stopRefresh();
						if (StringUtils.isEmpty(t)) {
							if (pageNumber == 1) {
								secondLoadErrorLayout.setVisibility(View.VISIBLE);
							} else {
								pageNumber--;
								ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
							}
						} else {
							productResult = JsonParser.parse(t,
									MaterialProductResult.class);
							if (productResult != null) {
								if ("1".equals(productResult.isSuccess)) {
									if (productResult.list!= null
											&& productResult.list.size() > 0) {

										// On page 1 the saved selected objects replace matching
										// fetched ones before the list is swapped in, so ticked
										// rows show their earlier quantities.
										if (pageNumber == 1) {
											products.clear();
											mergeSelectedProducts(productResult
													.getList());
											products.addAll(productResult
													.getList());
											ProductAdapter contentAdapter = new ProductAdapter(
													mContext, products);
											productListView
													.setAdapter(contentAdapter);
										} else {

											mergeSelectedProducts(productResult.getList());
											products.addAll(productResult
													.getList());
											ProductAdapter contentAdapter = new ProductAdapter(
													mContext, products);
											productListView
													.setAdapter(contentAdapter);
											// Scrolls to the first newly added row: with 10 rows
											// shown and 10 new ones, products has 20 rows and
											// position is 20 - 10 = 10.
											int position = products.size() - productResult.getList().size();
											productListView.setSelection(position);
										}
									} else {
										// An empty first page clears the list and shows the
										// no-data layout; an empty later page only shows a toast
										// and keeps pageNumber as it is.
										if (pageNumber == 1) {
											products.clear();
											ProductAdapter contentAdapter = new ProductAdapter(
													mContext, products);
											productListView.setAdapter(contentAdapter);
											secondNoDataLayout.setVisibility(View.VISIBLE);
										} else {
											ToastUtils.showToast(mContext, "加载完成");
										}
									}
								} else {
									if (pageNumber == 1) {
										secondLoadErrorLayout.setVisibility(View.VISIBLE);
									} else {
										pageNumber--;
										ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
									}
								}
							} else {
								if (pageNumber == 1) {
									secondLoadErrorLayout
											.setVisibility(View.VISIBLE);
								} else {
									pageNumber--;
									ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
								}
							}
						}
					}
				}, true);
	}

	private void hideLoadingViews() {
		secondLoadingLayout.setVisibility(View.GONE);
		secondNoDataLayout.setVisibility(View.GONE);
		secondLoadErrorLayout.setVisibility(View.GONE);
		
	}

	private void initListView() {
		tenDp = ToastUtils.dipToPx(mContext, 10.0F);
		// Pull-to-refresh is switched off here, and onRefresh below does nothing; only load-more
		// paging is enabled.
		productListView.setPullRefreshEnable(false);
		initSubMenu();
		productListView.setPullLoadEnable(true);
	}

	private void initSubMenu() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.select_main_material_sub_menu, null);
		subMenuListView = (ListView) contentView.findViewById(R.id.lv_sub_menu);
		subMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable is set on the popup before it is first shown.
		subMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		subMenuPopup.setFocusable(false);
		subMenuPopup.setOutsideTouchable(false);
		
		// Only when the device brand matches one of two values is 48dp of bottom padding added to
		// the sub menu content.
		if (needsSubMenuPadding())
			contentView.setPadding(0, 0, 0, subMenuBottomPadding);
	}

	// 主分类列表适配器
	class RootTypeAdapter extends BaseListAdapter2<MaterialRootType> {

		public RootTypeAdapter(Context context, List<MaterialRootType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			RootTypeViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.materia_type_item, null);
				viewHolder = new RootTypeViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_type_nanme);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RootTypeViewHolder) convertView.getTag();
			}

			// The row at currentRootIndex gets a fixed highlight colour; every other row uses the
			// selector background and white text.
			if (position == currentRootIndex) {
				viewHolder.nameText
						.setBackgroundColor(Color.parseColor("#e3eff8"));
				viewHolder.nameText.setTextColor(Color.parseColor("#313232"));
			} else {
				viewHolder.nameText
						.setBackgroundResource(R.drawable.blue_to_light_white_selector);
				viewHolder.nameText.setTextColor(Color.WHITE);
			}

			MaterialRootType materialRootType = items.get(position);
			viewHolder.nameText.setText(materialRootType.getRootcategoryname());

			return convertView;
		}

		class RootTypeViewHolder {
			TextView nameText;
		}

	}

	class SubTypeAdapter extends BaseListAdapter2<MaterialSubType> {

		public SubTypeAdapter(Context context, List<MaterialSubType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			SubTypeViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.materia_type_item, null);
				viewHolder = new SubTypeViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_type_nanme);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SubTypeViewHolder) convertView.getTag();
			}

			// Highlights the sub type at selectedSubIndex, which the root click set either to -1
			// or to the saved index.
			if (position == selectedSubIndex) {
				viewHolder.nameText
						.setBackgroundColor(Color.parseColor("#e3eff8"));
				viewHolder.nameText.setTextColor(Color.parseColor("#313232"));
			} else {
				viewHolder.nameText
						.setBackgroundResource(R.drawable.blue_to_light_white_selector);
				viewHolder.nameText.setTextColor(Color.WHITE);
			}

			MaterialSubType materialSubType = items.get(position);
			viewHolder.nameText.setText(materialSubType.subcategoryname);

			viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a sub type commits the open root as the shown one and records the
					// index in both sub index fields, so retry and load-more can find its
					// subcategory id.
					selectedRoot = currentRootIndex;
					selectedSubIndex = position;
					savedSubIndex = position;
					notifyDataSetChanged();
					searchEdit.setText("");
					pageNumber = 1;

					// The keyword is cleared first, so the load below sends an empty keyword;
					// selections are synced before page 1 replaces the list.
					syncSelection();
					loadProducts(items.get(position).subcategoryid,
							pageSize, pageNumber, searchEdit
									.getText().toString());
					subMenuPopup.dismiss();
				}
			});

			return convertView;
		}

		class SubTypeViewHolder {
			TextView nameText;
		}

	}

	/**
	 * Does nothing, since pull-to-refresh is disabled in initListView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Keeps loadProducts from showing the overlay spinner; the callbacks reset it to false.
		loadingMore = true;
		// Pages of 10 items are asked for while pageNumber is below the server's page count.
		int pageCount = productResult == null ? 0 : (int) Math.ceil(productResult.count / 10.0);
		// For example a count of 23 gives ceil(2.3) = 3 pages, so pages 2 and 3 are fetched and at
		// pageNumber 3 the list stops with a toast.
		if (pageNumber < pageCount) {
			pageNumber++;

			// Same choice as the retry branch: root id for the first and last roots, else the sub
			// type at savedSubIndex of selectedRoot.
			if(selectedRoot == 0 || selectedRoot == rootTypes.size() - 1){
				loadProducts(rootTypes.get(selectedRoot).rootcategoryid,
						pageSize, pageNumber, searchEdit.getText().toString());
			}else{
				loadProducts(rootTypes.get(selectedRoot).getSubcategoryList().get(savedSubIndex).subcategoryid,
						pageSize, pageNumber, searchEdit.getText().toString());
			}

		} else {
			productListView.stopLoadMore();
			ToastUtils.showToast(mContext, "加载完成");
		}
	}

	class ProductAdapter extends BaseListAdapter2<MaterialProduct> {
		ProductViewHolder holder = null;

		public ProductAdapter(Context context, List<MaterialProduct> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			if (convertView == null) {
				holder = new ProductViewHolder();
				convertView = inflater.inflate(
						R.layout.select_main_material_content_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_main_material_name);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_unit_price);
				holder.deliveryText = (TextView) convertView
						.findViewById(R.id.tv_goods_send_time);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_number_delete);
				holder.addButton = (ImageView) convertView
						.findViewById(R.id.iv_number_add);
				holder.numberEdit = (EditText) convertView

						.findViewById(R.id.et_main_material_number);
				holder.selectButton = (ImageView) convertView
						.findViewById(R.id.iv_main_material_select);
				// One watcher is attached per inflated row and kept while the row is recycled; it
				// finds its product through the tag on numberEdit, not through a fixed position.
				holder.numberEdit.addTextChangedListener(new NumberTextWatcher(holder));
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}

			final MaterialProduct product = items.get(position);
			
			// The position tag must be set before numberEdit.setText below, because that setText
			// fires the watcher, which writes the text back into items at this tag.
			holder.numberEdit.setTag(position);
			// The plus and minus buttons carry the row's EditText as their tag, so their handlers
			// edit the text and let the watcher update the product.
			holder.addButton.setTag(holder.numberEdit);
			holder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText numberEdit = (EditText) v.getTag();
					// Quantity buttons only act on ticked products and need a non-empty number;
					// "2.00" becomes 3.0 and is shown as "3.00".
					if(!product.isSelect){
						ToastUtils.showToast(context, "请先选中材料,才能增加数量");
					}else{
						if (!StringUtils.isEmpty(numberEdit.getText().toString())) {
							double number = Double.parseDouble(numberEdit.getText()
									.toString());
							number += 1;
							numberEdit.setText(formatPrice(number + ""));
						} else {
							ToastUtils.showToast(context, "请先编辑材料的数量,才能增加数量");
						} 
					}
				}
			});
			holder.deleteButton.setTag(holder.numberEdit);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText numberEdit = (EditText) v.getTag();
					if(!product.isSelect){
						ToastUtils.showToast(context, "请先选中材料,才能减少数量");
					}else{
						if (!StringUtils.isEmpty(numberEdit.getText().toString())) {
							double number = Double.parseDouble(numberEdit.getText()
									.toString());
							// The minus button never goes below zero: "0.50" minus 1 is -0.5,
							// clamped to 0 and shown as "0.00".
							number = Math.max(0, number - 1);
							numberEdit.setText(formatPrice(number + ""));
						} else {
							ToastUtils.showToast(context, "请先编辑材料的数量,才能增加数量");
						}
					}

				}
			});
			holder.selectButton.setTag(position);
			holder.selectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ticking flips the flag on the product object itself, which is the same
					// object stored in selectedProducts when it was merged, then redraws so
					// enabled states and icons follow.
					product.isSelect = !product.isSelect;
					notifyDataSetChanged();
				}
			});
			
			if(product.isSelect){
				holder.numberEdit.setEnabled(true);
				holder.deleteButton.setBackgroundResource(R.drawable.main_material_delete_able);
				holder.addButton.setBackgroundResource(R.drawable.main_material_add_able);
				holder.selectButton.setBackgroundResource(R.drawable.circle_select_true);
			}else{
				holder.numberEdit.setEnabled(false);
				holder.deleteButton.setBackgroundResource(R.drawable.main_material_delete_unable);
				holder.addButton.setBackgroundResource(R.drawable.main_material_add_unable);
				holder.selectButton.setBackgroundResource(R.drawable.circle_select_false);
				
			}
			
			if(position==0){
				LogUtils.log("ee",  "getView位置"+product.number);
			}
			// The name joins brand, sub category and style with "-", skipping empty parts.
			String des = "";
			if (!StringUtils.isEmpty(product.BrandName)) {
				des += product.BrandName;
			}
			if (!StringUtils.isEmpty(product.SubCategoryName)) {
				des += "-" + product.SubCategoryName;
			}
			if (!StringUtils.isEmpty(product.Style)) {
				des += "-" + product.Style;
			}
			holder.nameText.setText(des);
			holder.priceText.setText(formatPrice(product.price));
			holder.numberEdit.setText(formatPrice(product.number + ""));
			// SupplyDays is parsed as a double and cut to an int, so "3.5" is shown as 3 days.
			int sendTime = (int)Double.parseDouble(product.SupplyDays);
			holder.deliveryText.setText(sendTime + "天发货");

			return convertView;
		}

		class ProductViewHolder {
			TextView nameText, priceText, deliveryText;
			ImageView deleteButton, addButton, selectButton;
			EditText numberEdit;
		}
		class NumberTextWatcher implements TextWatcher{
			
			/**
			 * Text before the current edit, restored when an edit breaks the digit limits.
			 */
			private String previousText;
			private int cursorPos;
			ProductViewHolder holder;
			
			NumberTextWatcher(ProductViewHolder viewHolder){
				holder = viewHolder;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String result = holder.numberEdit.getText().toString();
				// Limits the number to four integer digits, ignoring a minus sign, and two
				// decimals: "12345" or "1.234" is rejected, while "." splits to an empty array and
				// passes unchecked.
				if(result.contains(".")){
					if(result.split("\\.").length==0){}
					else if(result.split("\\.")[0].replace("-", "").length()>4){
						if(holder.numberEdit.getSelectionStart()==0){
							cursorPos = 0;
						}else{
							cursorPos = holder.numberEdit.getSelectionStart() - 1;
						}
						// Restoring the old text fires this watcher again with text that already
						// passed, and the cursor goes one step left, kept within the new length.
						holder.numberEdit.setText(previousText);
						holder.numberEdit.setSelection(Math.min(cursorPos, holder.numberEdit.length()));
						ToastUtils.showToast(context, "整数最多只能输入四位");
					}else if(result.split("\\.").length>1&&result.split("\\.")[1].length()>2){
						if(holder.numberEdit.getSelectionStart()==0){
							cursorPos = 0;
						}else{
							cursorPos = holder.numberEdit.getSelectionStart() - 1;
						}
						holder.numberEdit.setText(previousText);
						holder.numberEdit.setSelection(Math.min(cursorPos, holder.numberEdit.length()));
						ToastUtils.showToast(context, "小数最多只能输入两位");
					}
				}else if(result.replace("-", "").length()>4){
					if(holder.numberEdit.getSelectionStart()==0){
						cursorPos = 0;
					}else{
						cursorPos = holder.numberEdit.getSelectionStart() - 1;
					}
					holder.numberEdit.setText(previousText);
					holder.numberEdit.setSelection(Math.min(cursorPos, holder.numberEdit.length()));
					ToastUtils.showToast(context, "整数最多只能输入四位");
				}
				// Whatever text remains is saved on the product as a two-decimal string, so "12.5"
				// is stored as "12.50" and an empty field as "0.00".
				int postion = (Integer) holder.numberEdit.getTag();
				MaterialProduct materialProduct = items.get(postion);
				materialProduct.number = formatPrice(holder.numberEdit.getText().toString());
				if(postion==0){
					LogUtils.log("ee",  materialProduct.number);
				}
			}
			
		}
	}

	/**
	 * Saves the visible page's choices into selectedProducts: rows with a zero quantity are
	 * unticked first, then each ticked row is inserted or replaced by id and each unticked row is
	 * removed. Products not in the current list are left untouched in selectedProducts.
	 */
	public void syncSelection() {
		for (int i = 0; i < products.size(); i++) {
			MaterialProduct product = products.get(i);
			// formatPrice turns an empty or unparsable number into "0.00", so such rows count as
			// zero and lose their tick.
			if(Double.parseDouble(formatPrice(product.number))==0){
				product.isSelect = false;
			}
			ProductAdapter contentAdapter = new ProductAdapter(mContext, products);
			productListView.setAdapter(contentAdapter);
		}
		for (int i = 0; i < products.size(); i++) {
			MaterialProduct product = products.get(i);
			int index = findSelectedIndex(product.id);
			if (product.isSelect) {
				if (index != -1) {
					selectedProducts.set(index, product);
				} else {
					selectedProducts.add(product);
				}
			} else {
				if (index != -1) {
					selectedProducts.remove(index);
				}
			}
		}

	}
	// 查找已选列表中对应id的下标，没有则返回-1
	private int findSelectedIndex(String id) {
		int index = -1;
		// Linear scan by id that returns the first match, or -1 when none is found.
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (id.equals(selectedProducts.get(i).id)) {
				return i;
			}
		}
		return index;
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed while the activity still exists, and the shared selection is
		// emptied so the next visit starts with nothing ticked.
		subMenuPopup.dismiss();
		super.onDestroy();
		selectedProducts.clear();
	}

	/**
	 * Swaps each fetched product for the saved selected object with the same id, so that object's
	 * tick and number appear in the new page and later edits change the object held in
	 * selectedProducts.
	 */
	public void mergeSelectedProducts(List<MaterialProduct> list) {
		if (list != null && list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				MaterialProduct product = list.get(i);

				Iterator<MaterialProduct> iterator = selectedProducts
						.iterator();

				while (iterator.hasNext()) {
					MaterialProduct allreadySaveProduct = iterator.next();
					// If several saved entries share the id, the last one checked is the one kept
					// in the list.
					if (allreadySaveProduct.id.equals(product.id)) {
						list.set(i, allreadySaveProduct);
					}
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the started order screen also closes this screen; any other result
		// leaves it open.
		if(resultCode == 2){
			finish();
		}
	}
	/**
	 * Formats any numeric string to two decimals, for example "3" to "3.00"; empty or unparsable
	 * input gives "0.00".
	 */
	private String formatPrice(String str){
		if(!StringUtils.isEmpty(str)){
			try {
				Double p = Double.parseDouble(str);
				DecimalFormat df = new DecimalFormat("0.00");
				return  df.format(p);
			} catch (Exception e) {
				return "0.00";
			}
		}else{
			return "0.00";
		}
	}
	/**
	 * 魅族和索尼机型需要给subMenu底部加48dp的padding
	 */
	public boolean needsSubMenuPadding() {
		String brand = Build.BRAND;
		// Only two exact brand strings get the padding; any other brand returns false and leaves
		// subMenuBottomPadding unchanged.
		if (brand.equals("Meizu") || "Sony".equals(brand) ) {
			float density = AgentApp.getInstance().getResources().getDisplayMetrics().density;
			// Converts 48dp to pixels with rounding: at density 3.0 this is 48 * 3.0 + 0.5 =
			// 144.5, stored as 144.
			subMenuBottomPadding = (int) (48 * density + 0.5f);
			return true;
		}
		return false;
	}
}
