/*
 * Lets the user browse main-material products by category or keyword, tick products with
 * quantities, and carry the ticked ones on to order creation. Root categories load first. On
 * success they fill the left list, with an extra first entry whose id is "0", and then fetch page
 * 1 of products for that entry. Choosing a root or sub-category, searching, retrying or scrolling
 * to the end all go through loadProducts, which pages results into the right-hand list. Before
 * each new query, updateSelectedProducts merges ticked, non-zero products into the static
 * selectedProducts list, which markSelected uses to restore ticks in later results and which
 * onDestroy empties.
 */
package com.solvivo.jc.activity;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.MaterialProduct;
import com.solvivo.jc.entity.MaterialProductResult;
import com.solvivo.jc.entity.MaterialRootType;
import com.solvivo.jc.entity.MaterialSubType;
import com.solvivo.jc.entity.MaterialTypeResult;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选择主材
 */
public class SelectMainMaterialActivity extends BaseActivity implements XListView.XListViewListener {
	/** 上次选中二级分类时所在的一级分类位置 */
	private int lastRootPosition = 0;
	/** 当前选中的一级分类，用来设置不同的背景色 */
	private int currentRootPosition = 0;
	/** 上次选中的二级分类位置 */
	private int lastSubPosition = -1;
	/** 当前选中的二级分类，用来设置不同的背景色 */
	private int currentSubPosition = -1;
	/**
	 * Root categories for the left list. Index 0 is the entry built in loadRootTypes. The first
	 * and last indexes query products by root id; every other index opens the sub-category popup
	 * instead.
	 */
	private List<MaterialRootType> rootTypes = new ArrayList<MaterialRootType>();
	private RootTypeAdapter rootAdapter;
	/**
	 * Products from every loaded page of the current query. A page-1 response replaces the
	 * contents and later pages append to them.
	 */
	private List<MaterialProduct> products = new ArrayList<MaterialProduct>();
	/** 选中的主材列表 */
	public static List<MaterialProduct> selectedProducts = new ArrayList<MaterialProduct>();
	/** 左侧主材分类列表 */
	@ViewInject(id = R.id.lv_main_material_type)
	private ListView typeListView;
	/**
	 * List inside the sub-category popup. initPopup creates it, and it gets a new SubTypeAdapter
	 * each time a middle root is tapped.
	 */
	private ListView subMenuListView;
	/** 右侧主材商品列表 */
	@ViewInject(id = R.id.lv_main_material_content)
	private XListView contentListView;
	/**
	 * Text sent as KeyWord. Choosing a category clears it first, while a search keeps it.
	 */
	@ViewInject(id = R.id.et_findby_price_or_pinmain)
	private EditText keywordEdit;
	@ViewInject(id = R.id.iv_find)
	private ImageView searchButton;

	@ViewInject(id = R.id.tv_left_cancel)
	private TextView leftCancelView;
	@ViewInject(id = R.id.tv_right_next)
	private TextView rightNextView;

	/**
	 * Sent as PageSize with every product request.
	 */
	private final int pageSize = 10;
	/**
	 * Read from the launching Intent, sent as OrderID with every product request and forwarded to
	 * the order creation screen.
	 */
	private String orderId;

	/** 网络请求返回的数据 */
	private MaterialProductResult productResult;

	/** 用来描述页数的变量 */
	private int page = 1;
	/**
	 * Incremented for each product request. Callbacks compare it with the value they captured, so
	 * only the newest request may change the screen.
	 */
	private int requestSerial = 0;
	/** 第一次加载界面布局 */
	@ViewInject(id = R.id.rl_first_pb_load)
	private RelativeLayout firstLoadingLayout;
	/** 第一次加载失败布局 */
	@ViewInject(id = R.id.rl_first_load_error)
	private RelativeLayout firstLoadErrorLayout;
	/** 第二次加载success布局 */
	@ViewInject(id = R.id.ll_content)
	private LinearLayout contentLayout;
	/** 第二次加载loading界面布局 */
	@ViewInject(id = R.id.rl_second_pb_load)
	private RelativeLayout secondLoadingLayout;
	/** 第二次加载没有数据的界面布局 */
	@ViewInject(id = R.id.rl_second_load_no_data)
	private RelativeLayout secondNoDataLayout;
	/** 第二次加载失败布局 */
	@ViewInject(id = R.id.rl_second_load_error)
	private RelativeLayout secondLoadErrorLayout;

	/**
	 * Shows the sub-categories of the tapped root next to the left list. Root taps, sub-category
	 * taps and onDestroy dismiss it.
	 */
	private PopupWindow subMenuPopup;
	/**
	 * Holds 10dp converted to pixels, set in initListView.
	 */
	private int paddingDp;
	/** 是否正在上拉加载更多 */
	private boolean loadingMore = false;
	/**
	 * Set to 48dp in pixels by needsNavBarPadding when that returns true, and used as bottom
	 * padding of the popup content.
	 */
	private int navBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_main_material);
		// Must run before loadRootTypes, because its success path sends orderId with the first
		// product request.
		readOrderId();
		bindListeners();
		// Creates subMenuPopup, which the root click handler dismisses and shows.
		initListView();
		loadRootTypes();
	}

	private void readOrderId() {
		orderId = getIntent().getStringExtra("orderId");
	}

	private void bindListeners() {
		// Handles taps on the left root list. The first and last roots load products at once. Any
		// other root opens a popup of its sub-categories, and nothing loads until one of them is
		// tapped.
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				subMenuPopup.dismiss();
				// Example: with roots [全部, A, B, C], taps on positions 0 and 3 load directly,
				// while taps on 1 and 2 open the popup. lastRootPosition is committed here only
				// for direct loads.
				if (position == 0 || position == rootTypes.size() - 1) {
					lastRootPosition = position;
					currentRootPosition = position;
					currentSubPosition = -1;
					lastSubPosition = -1;
					rootAdapter.notifyDataSetChanged();
					keywordEdit.setText("");
					page = 1;
					// Ticks and quantities on screen are saved before the page-1 response replaces
					// the product list.
					updateSelectedProducts();
					loadProducts(rootTypes.get(position).rootcategoryid, pageSize, page, keywordEdit.getText().toString());
					return;
				}
				// Reopening the root whose sub-category was chosen last highlights that
				// sub-category again. Any other root opens with nothing highlighted.
				if (position != lastRootPosition) {
					currentSubPosition = -1;
				} else {
					currentSubPosition = lastSubPosition;
				}
				currentRootPosition = position;
				// Rebinds the root rows so the tapped one takes the highlight colours.
				rootAdapter.update(rootTypes);
				SubTypeAdapter subTypeAdapter = new SubTypeAdapter(mContext, rootTypes.get(position).getSubcategoryList());
				subMenuListView.setAdapter(subTypeAdapter);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// x is the left list's layout width, so the popup opens just to its right. y is
				// the tapped row's top on screen, so the popup lines up with that row.
				subMenuPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP, typeListView.getLayoutParams().width,
						location[1]);
				LogUtils.debug("tag", "坐标" + location[0] + "  " + location[1]);
			}
		});
		// These views route clicks to onClick below.
		firstLoadErrorLayout.setOnClickListener(this);
		leftCancelView.setOnClickListener(this);
		rightNextView.setOnClickListener(this);
		secondLoadErrorLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		contentListView.setXListViewListener(this);
		leftCancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Search always queries the first root's id with the typed keyword, and moves both the
			// root highlight and the remembered category back to index 0.
			case R.id.iv_find:// 搜索
				page = 1;
				updateSelectedProducts();
				loadProducts(rootTypes.get(0).rootcategoryid, pageSize, page, keywordEdit.getText().toString());
				lastRootPosition = 0;
				currentRootPosition = 0;
				currentSubPosition = -1;
				lastSubPosition = -1;
				rootAdapter.notifyDataSetChanged();
				break;
			case R.id.tv_left_cancel:// 取消按键
				finish();
				break;
			case R.id.tv_right_next:// 下一步按钮
				// Merges the on-screen ticks first, so the count check uses current choices. When
				// nothing is ticked, a toast asks the user to pick materials and no screen opens.
				updateSelectedProducts();
				if (selectedProducts.size() > 0) {
					Intent intent = new Intent(mContext, MaterialCreateOrderActivity.class);
					intent.putExtra("orderId", orderId);
					// Request code 0. onActivityResult closes this screen too when the result code
					// is 2.
					startActivityForResult(intent, 0);
				} else {
					ToastUtils2.showToast(mContext, "请先选择主材，才能生成订单");
					return;
				}
				break;
			case R.id.rl_second_load_error:
				// Retry repeats the request for the current category, page and keyword. Roots 0
				// and the last root use the root id; others use the chosen sub-category, so
				// lastSubPosition must be a valid index there.
				if (lastRootPosition == 0 || lastRootPosition == rootTypes.size() - 1) {
					loadProducts(rootTypes.get(lastRootPosition).rootcategoryid, pageSize, page,
							keywordEdit.getText().toString());
				} else {
					loadProducts(rootTypes.get(lastRootPosition).getSubcategoryList().get(lastSubPosition).subcategoryid, pageSize,
							page, keywordEdit.getText().toString());
				}

				break;
			// Shown when the category request fails; tapping it sends the category request again.
			case R.id.rl_first_load_error:
				loadRootTypes();
				break;
			default:
				break;
		}
	}

	/*
	 * 获取主材一级分类列表
	 */
	private void loadRootTypes() {
		firstLoadingLayout.setVisibility(View.VISIBLE);
		// onSuccess passes the body to parseResult, which hides the first loading layout and then
		// either builds the root list or shows the first error layout.
		AjaxCallBack<String> categoryCallback = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				parseResult(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				firstLoadingLayout.setVisibility(View.GONE);
				firstLoadErrorLayout.setVisibility(View.VISIBLE);
			};

			public void parseResult(String t) {
				super.onSuccess(t);
				firstLoadingLayout.setVisibility(View.GONE);
				// An empty body, an unparsable body, or a success flag other than "1" all end with
				// the first error layout showing.
				if (StringUtils.isNullOrEmpty(t)) {
					firstLoadErrorLayout.setVisibility(View.VISIBLE);
				} else {
					MaterialTypeResult result = JsonParser.parse(t, MaterialTypeResult.class);
					rootTypes.clear();
					// The extra entry with id "0" is always put first. Example: if the server
					// returns 3 roots, rootTypes holds 4, with this entry at index 0.
					MaterialRootType materialType = new MaterialRootType();
					materialType.rootcategoryid = "0";
					materialType.rootcategoryname = "全部";
					rootTypes.add(materialType);
					if (result != null) {
						if ("1".equals(result.isSuccess)) {
							firstLoadErrorLayout.setVisibility(View.GONE);
							if (result.rootcategoryList != null)
								rootTypes.addAll(result.rootcategoryList);
							// rootAdapter is only created here, so it stays null until a category
							// response succeeds. The first product load then uses the current page
							// and an empty keyword.
							rootAdapter = new RootTypeAdapter(mContext, rootTypes);
							typeListView.setAdapter(rootAdapter);
							loadProducts(rootTypes.get(0).rootcategoryid, pageSize, page, "");
						} else {
							firstLoadErrorLayout.setVisibility(View.VISIBLE);
						}
					} else {
						firstLoadErrorLayout.setVisibility(View.VISIBLE);
					}
				}

			};
		};
		// The category request sends no parameters.
		AfinalHttpApi.getInstance().sendRequestWithInterface(paramFactory("v3.7", true, "ProductCategoryList", null, true),
				categoryCallback, true);
	}

	/**
	 * Builds the request parameters, takes a new serial and sends the request. The callback reads
	 * the activity's page field, not this parameter, to choose between replacing the list and
	 * appending to it.
	 */
	private void loadProducts(String categoryid, int pageSize, int page, String keyword) {
		LogUtils.debug("页数", "-----当前页数" + page);
		if (firstLoadingLayout.getVisibility() != View.VISIBLE && !loadingMore) {// 如果不是第一次进入，而且没有显示下拉刷新/上拉加载，则显示loading
			secondLoadingLayout.setVisibility(View.VISIBLE);
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("Categoryid", categoryid);
		parameter.put("Page", page + "");
		parameter.put("PageSize", pageSize + "");
		parameter.put("KeyWord", keyword);
		// The city comes from the user info held by the app.
		parameter.put("CityName", mApp.getUserInfo2().cityname);
		// Captured by the callback below to recognise responses from superseded requests.
		final int serial = ++requestSerial;

		AjaxCallBack<String> productsCallback = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// Drops late replies. Example: tap category A and then B. A's reply carries serial
				// 1 while requestSerial is already 2, so it is ignored.
				if (serial != requestSerial) return;
				parseResult(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (serial != requestSerial) return;
				loadingMore = false;
				firstLoadingLayout.setVisibility(View.GONE);
				hideLoadingViews();
				// A page-1 failure shows the retry layout. A later page marks the footer as failed
				// and decrements page, so the next load-more asks for the same page. Example: page
				// 3 fails, page goes back to 2, and onLoadMore raises it to 3 again.
				if (SelectMainMaterialActivity.this.page == 1) {
					contentListView.stopLoadMore();
					contentListView.stopRefresh();
					secondLoadErrorLayout.setVisibility(View.VISIBLE);
				} else {
					contentListView.setLoadMoreFailed();
					SelectMainMaterialActivity.this.page--;
					ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
				}

			};

			public void parseResult(String t) {
				super.onSuccess(t);
				loadingMore = false;
				firstLoadingLayout.setVisibility(View.GONE);
				hideLoadingViews();
				contentListView.stopLoadMore();
				contentListView.stopRefresh();
				// An empty body is handled the same way as a network failure, with the same page-1
				// versus later-page split.
				if (StringUtils.isNullOrEmpty(t)) {
					if (SelectMainMaterialActivity.this.page == 1)
						secondLoadErrorLayout.setVisibility(View.VISIBLE);
					else {
						SelectMainMaterialActivity.this.page--;
						ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
					}
				} else {

					productResult = JsonParser.parse(t, MaterialProductResult.class);
					if (productResult != null) {
						if ("1".equals(productResult.isSuccess)) {
							if (productResult.list != null && productResult.list.size() > 0) {
								// markSelected runs before the products are added. It swaps in
								// objects already held in selectedProducts, so their ticks and
								// quantities appear in the new rows.
								if (SelectMainMaterialActivity.this.page == 1) {
									products.clear();
									markSelected(productResult.getList());
									products.addAll(productResult.getList());
									MaterialContentAdapter adapter = new MaterialContentAdapter(mContext, products);
									contentListView.setAdapter(adapter);
								} else {
									markSelected(productResult.getList());
									products.addAll(productResult.getList());
									MaterialContentAdapter adapter = new MaterialContentAdapter(mContext, products);
									contentListView.setAdapter(adapter);
									// Scrolls to the first row of the newly appended page. For
									// example, 20 products after loading page 2 selects row 10.
									contentListView.setSelection(products.size() - productResult.getList().size());
								}
							} else {
								// An empty first page clears the list and shows the no-data
								// layout. An empty later page only shows a toast.
								if (SelectMainMaterialActivity.this.page == 1) {
									products.clear();
									MaterialContentAdapter adapter = new MaterialContentAdapter(mContext, products);
									contentListView.setAdapter(adapter);
									secondNoDataLayout.setVisibility(View.VISIBLE);
								} else {
									ToastUtils2.showToast(mContext, "加载完成");
								}
							}
						} else {
							if (SelectMainMaterialActivity.this.page == 1)
								secondLoadErrorLayout.setVisibility(View.VISIBLE);
							else {
								SelectMainMaterialActivity.this.page--;
								ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
							}
						}
					} else {
						if (SelectMainMaterialActivity.this.page == 1)
							secondLoadErrorLayout.setVisibility(View.VISIBLE);
						else {
							SelectMainMaterialActivity.this.page--;
							ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
						}
					}
				}

			}
		};
		AfinalHttpApi.getInstance().sendRequestWithInterface(paramFactory("v3.7", true, "ProductList", parameter, true),
				productsCallback, true);
	}

	/**
	 * Hides all three second-stage status layouts so only the state set next is visible.
	 */
	private void hideLoadingViews() {
		secondLoadingLayout.setVisibility(View.GONE);
		secondNoDataLayout.setVisibility(View.GONE);
		secondLoadErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * Pull-to-refresh is off and load-more is on, so paging is driven only through onLoadMore.
	 */
	private void initListView() {
		paddingDp = ToastUtils2.dpToPx(mContext, 10.0f);
		contentListView.setPullRefreshEnable(false);
		initPopup();
		contentListView.setPullLoadEnable(true);
	}

	/**
	 * The popup content is inflated without a parent. The popup is not focusable and ignores
	 * outside touches, so it stays open until code dismisses it.
	 */
	private void initPopup() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.select_main_material_sub_menu, null);
		subMenuListView = (ListView) view.findViewById(R.id.lv_sub_menu);
		subMenuPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		subMenuPopup.setFocusable(false);
		subMenuPopup.setOutsideTouchable(false);
		// needsNavBarPadding also sets navBarHeight, so the padding value is read only after that
		// call.
		if (needsNavBarPadding()) {
			view.setPadding(0, 0, 0, navBarHeight);
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Pages through the current query. pageCount = ceil(count / 10); for example, a count of 25
	 * gives 3. Below that count, page is raised and the same category is queried. Otherwise the
	 * footer stops and a toast says loading is done. With no result yet, pageCount is 0.
	 */
	@Override
	public void onLoadMore() {
		loadingMore = true;
		int pageCount = productResult == null ? 0 : (int) Math.ceil(productResult.count / 10.0);
		if (page < pageCount) {
			page++;
			// Same category rule as retry: the first and last roots query by root id, other roots
			// by the remembered sub-category index.
			if (lastRootPosition == 0 || lastRootPosition == rootTypes.size() - 1) {
				loadProducts(rootTypes.get(lastRootPosition).rootcategoryid, pageSize, page, keywordEdit.getText().toString());
			} else {
				loadProducts(rootTypes.get(lastRootPosition).getSubcategoryList().get(lastSubPosition).subcategoryid, pageSize,
						page, keywordEdit.getText().toString());
			}

		} else {
			contentListView.stopLoadMore();
			ToastUtils2.showToast(mContext, "加载完成");
		}
	}

	/*
	 * 更新选中的商品的数量
	 */
	public void updateSelectedProducts() {
		// 更改所有商品的isSelect的值
		for (int i = 0; i < products.size(); i++) {
			// First pass: clears the tick on each product whose quantity formats to zero.
			MaterialProduct product = products.get(i);
			// Any product whose quantity parses to zero is deselected. A product whose row was
			// never drawn has no number yet and counts as zero, as its row would show "0.00".
			if (Double.parseDouble(formatPrice(product.number)) == 0) {
				product.isSelect = false;
			}
			MaterialContentAdapter adapter = new MaterialContentAdapter(mContext, products);
			contentListView.setAdapter(adapter);
		}
		// 添加选中的商品
		for (int i = 0; i < products.size(); i++) {
			// Second pass merges by id. Ticked products replace or join their entry in
			// selectedProducts, and unticked ones leave it. Picks from other categories that are
			// not on screen stay. Example: x picked earlier in another category plus y ticked now
			// leaves both selected.
			MaterialProduct product = products.get(i);
			int index = indexOfSelected(product.id);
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

	/*
	 * 根据传入的商品id返回该商品在选中列表中的位置，未选中返回-1
	 */
	private int indexOfSelected(String id) {
		// Linear search that returns the first index whose id equals the given one, or -1. The id
		// passed in must not be null, because equals is called on it.
		int index = -1;
		for (int i = 0; i < selectedProducts.size(); i++) {
			if (id.equals(selectedProducts.get(i).id)) {
				return i;
			}
		}
		return index;
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the window goes away.
		subMenuPopup.dismiss();
		super.onDestroy();
		// selectedProducts is static, so it is emptied here; otherwise the next opening of this
		// screen would start with old picks.
		selectedProducts.clear();
	}

	/***
	 * 用已选中的商品替换列表中id相同的商品
	 * @param list
	 */
	public void markSelected(List<MaterialProduct> list) {
		// For each fetched product, any selected product with the same id replaces it in place.
		// The row then shows, and edits, the shared selected object. Example: if id 7 is already
		// selected with number "2.00", the fetched id 7 is swapped for it.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MaterialProduct product = list.get(i);
				for (MaterialProduct p : selectedProducts) {
					if (p.id.equals(product.id)) {
						list.set(i, p);
					}
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the order creation screen closes this screen as well.
		if (resultCode == 2) {
			finish();
		}
	}

	/**
	 * Highlights the row at currentRootPosition with fixed colours and gives the other rows a
	 * selector background and white text. Rows are reused, so both branches must set the
	 * background and the text colour.
	 */
	class RootTypeAdapter extends BaseListAdapter<MaterialRootType> {

		public RootTypeAdapter(Context context, List<MaterialRootType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			RootTypeViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.materia_type_item, null);
				viewHolder = new RootTypeViewHolder();

				viewHolder.typeNameText = (TextView) convertView.findViewById(R.id.tv_type_nanme);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RootTypeViewHolder) convertView.getTag();
			}
			if (position == currentRootPosition) {
				viewHolder.typeNameText.setBackgroundColor(Color.parseColor("#e3eff8"));
				viewHolder.typeNameText.setTextColor(Color.parseColor("#313232"));
			} else {
				viewHolder.typeNameText.setBackgroundResource(R.drawable.blue_to_light_white_selector);
				viewHolder.typeNameText.setTextColor(Color.WHITE);
			}
			final MaterialRootType materialRootType = mValues.get(position);
			viewHolder.typeNameText.setText(materialRootType.getRootcategoryname());
			return convertView;
		}

		class RootTypeViewHolder {
			TextView typeNameText;
		}
	}

	/**
	 * Works like RootTypeAdapter, but highlights by currentSubPosition. The click listener is set
	 * again on every bind because a reused row may now hold another position.
	 */
	class SubTypeAdapter extends BaseListAdapter<MaterialSubType> {

		public SubTypeAdapter(Context context, List<MaterialSubType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			SubTypeViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.materia_type_item, null);
				viewHolder = new SubTypeViewHolder();
				viewHolder.typeNameText = (TextView) convertView.findViewById(R.id.tv_type_nanme);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SubTypeViewHolder) convertView.getTag();
			}
			if (position == currentSubPosition) {
				viewHolder.typeNameText.setBackgroundColor(Color.parseColor("#e3eff8"));
				viewHolder.typeNameText.setTextColor(Color.parseColor("#313232"));
			} else {
				viewHolder.typeNameText.setBackgroundResource(R.drawable.blue_to_light_white_selector);
				viewHolder.typeNameText.setTextColor(Color.WHITE);
			}
			final MaterialSubType materialSubType = mValues.get(position);
			viewHolder.typeNameText.setText(materialSubType.subcategoryname);

			viewHolder.typeNameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Commits the shown root as lastRootPosition and remembers the sub-index.
					// Retry and load-more use both to rebuild this sub-category query.
					lastRootPosition = currentRootPosition;
					currentSubPosition = position;
					lastSubPosition = position;
					notifyDataSetChanged();
					keywordEdit.setText("");
					page = 1;
					// Saves ticks before page 1 of the new sub-category replaces the list.
					updateSelectedProducts();
					loadProducts(mValues.get(position).subcategoryid, pageSize, page, keywordEdit.getText().toString());
					subMenuPopup.dismiss();
				}

			});
			return convertView;
		}

		class SubTypeViewHolder {
			TextView typeNameText;
		}
	}

	/**
	 * Binds product rows with a tick button, minus and plus buttons, and a quantity field whose
	 * edits are written back to the product.
	 */
	class MaterialContentAdapter extends BaseListAdapter<MaterialProduct> {
		ContentViewHolder holder = null;

		public MaterialContentAdapter(Context context, List<MaterialProduct> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			if (convertView == null) {
				holder = new ContentViewHolder();
				convertView = mInflater.inflate(R.layout.select_main_material_content_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_main_material_name);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_unit_price);
				holder.sendTimeText = (TextView) convertView.findViewById(R.id.tv_goods_send_time);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_number_delete);
				holder.addButton = (ImageView) convertView.findViewById(R.id.iv_number_add);
				holder.numberEdit = (EditText) convertView.findViewById(R.id.et_main_material_number);
				holder.selectButton = (ImageView) convertView.findViewById(R.id.iv_main_material_select);
				// One watcher is added per inflated row. It finds the row's current product
				// through the position tag that each bind sets on numberEdit.
				holder.numberEdit.addTextChangedListener(new QuantityTextWatcher(holder));
				convertView.setTag(holder);
			} else {
				holder = (ContentViewHolder) convertView.getTag();
			}
			final MaterialProduct product = mValues.get(position);
			// Re-tagged on every bind, so after a row is reused the watcher writes to the product
			// now shown.
			holder.numberEdit.setTag(position);
			holder.addButton.setTag(holder.numberEdit);
			// The plus button works only on ticked products with non-empty text. Example: "2.50"
			// becomes "3.50". The minus button clamps at zero, so "0.40" becomes "0.00".
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editText = (EditText) v.getTag();
					if (!product.isSelect) {
						ToastUtils2.showToast(mContext, "请先选中材料,才能增加数量");
						return;
					}
					if (!StringUtils.isNullOrEmpty(editText.getText().toString())) {
						double original = Double.parseDouble(editText.getText().toString());
						original = original + 1;
						// setText fires the row's watcher, which stores the formatted value in
						// product.number.
						editText.setText(formatPrice(original + ""));
					} else {
						ToastUtils2.showToast(mContext, "请先编辑材料的数量,才能增加数量");
					}
				}
			});
			holder.deleteButton.setTag(holder.numberEdit);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editText = (EditText) v.getTag();
					if (!product.isSelect) {
						ToastUtils2.showToast(mContext, "请先选中材料,才能减少数量");
						return;
					}
					if (!StringUtils.isNullOrEmpty(editText.getText().toString())) {
						double original = Double.parseDouble(editText.getText().toString());
						original = Math.max(0, original - 1);
						editText.setText(formatPrice(original + ""));
					} else {
						ToastUtils2.showToast(mContext, "请先编辑材料的数量,才能增加数量");
					}
				}
			});
			holder.selectButton.setTag(position);
			holder.selectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggling rebinds every row, which enables or disables the quantity field and
					// swaps the icons.
					product.isSelect = !product.isSelect;
					notifyDataSetChanged();
				}
			});
			if (product.isSelect) {
				holder.numberEdit.setEnabled(true);
				holder.deleteButton.setBackgroundResource(R.drawable.main_material_delete_able);
				holder.addButton.setBackgroundResource(R.drawable.main_material_add_able);
				holder.selectButton.setBackgroundResource(R.drawable.circle_select_true);
			} else {
				holder.numberEdit.setEnabled(false);
				holder.deleteButton.setBackgroundResource(R.drawable.main_material_delete_unable);
				holder.addButton.setBackgroundResource(R.drawable.main_material_add_unable);
				holder.selectButton.setBackgroundResource(R.drawable.circle_select_false);
			}
			if (position == 0) {
				LogUtils.debug("ee", "getView位置" + product.number);
			}

			// Joins brand, sub-category and style with "-", skipping empty parts. Example: brand
			// "B", empty sub-category and style "X" give "B-X".
			String des = "";
			if (!StringUtils.isNullOrEmpty(product.BrandName)) {
				des = des + product.BrandName;
			}
			if (!StringUtils.isNullOrEmpty(product.SubCategoryName)) {
				des = des + "-" + product.SubCategoryName;
			}
			if (!StringUtils.isNullOrEmpty(product.Style)) {
				des = des + "-" + product.Style;
			}
			holder.nameText.setText(des);
			holder.priceText.setText(formatPrice(product.price));
			// A null number becomes "null" here, fails to parse in formatPrice and shows "0.00".
			// The watcher then writes that value back to the product.
			holder.numberEdit.setText(formatPrice(product.number + ""));

			// Parsed as a double and truncated, so "3.5" shows as 3 days.
			int sendTime = (int) Double.parseDouble(product.SupplyDays);
			holder.sendTimeText.setText(sendTime + "天发货");
			return convertView;
		}

		/**
		 * 编辑EditText中输入的内容时对物品数量进行设置
		 */
		class QuantityTextWatcher implements TextWatcher {
			/**
			 * The holder of the row this watcher was added to. Rows are recycled, so it serves
			 * whatever product that row currently shows.
			 */
			ContentViewHolder holder;
			/**
			 * The text before the current edit, saved in beforeTextChanged and put back when the
			 * new text breaks a limit.
			 */
			private String lastText;
			private int cursorPosition;

			/***
			 * 文本改变的监听事件
			 * @param holder 条目的ViewHolder
			 */
			QuantityTextWatcher(ContentViewHolder holder) {
				this.holder = holder;
			}

			/**
			 * Rejects more than four integer digits (minus signs not counted) or more than two
			 * decimals. The previous text is restored and the cursor goes one place left, clamped
			 * to the length. Example: "12345" goes back to "1234" and "1.234" to "1.23". The
			 * restoring setText runs this watcher again on text that passes.
			 */
			@Override
			public void afterTextChanged(Editable s) {
				String result = holder.numberEdit.getText().toString();
				if (result.contains(".")) {
					// 1.整数部分判断
					if (result.split("\\.").length != 0) {
						if (result.split("\\.")[0].replace("-", "").length() > 4) {
							if (holder.numberEdit.getSelectionStart() == 0) {
								cursorPosition = 0;
							} else {
								cursorPosition = holder.numberEdit.getSelectionStart() - 1;
							}
							holder.numberEdit.setText(lastText);
							holder.numberEdit.setSelection(Math.min(cursorPosition, holder.numberEdit.length()));
							ToastUtils2.showToast(mContext, "整数最多只能输入四位");
						} else { // 2.小数部分判断
							if (result.split("\\.").length > 1) {
								if (result.split("\\.")[1].length() > 2) {
									if (holder.numberEdit.getSelectionStart() == 0) {
										cursorPosition = 0;
									} else {
										cursorPosition = holder.numberEdit.getSelectionStart() - 1;
									}
									holder.numberEdit.setText(lastText);
									holder.numberEdit.setSelection(Math.min(cursorPosition, holder.numberEdit.length()));
									ToastUtils2.showToast(mContext, "小数最多只能输入两位");
								}
							}
						}
					}
				} else {
					// 输入不含小数点时
					if (result.replace("-", "").length() > 4) {
						if (holder.numberEdit.getSelectionStart() == 0) {
							cursorPosition = 0;
						} else {
							cursorPosition = holder.numberEdit.getSelectionStart() - 1;
						}
						holder.numberEdit.setText(lastText);
						holder.numberEdit.setSelection(Math.min(cursorPosition, holder.numberEdit.length()));
						ToastUtils2.showToast(mContext, "整数最多只能输入四位");
					}
				}
				// The product comes from the position tag set at bind time. Its number is stored
				// formatted: "1.5" becomes "1.50", and unparsable text such as "-" becomes "0.00".
				int postion = (Integer) holder.numberEdit.getTag();
				MaterialProduct product = mValues.get(postion);
				product.number = formatPrice(holder.numberEdit.getText().toString());
				if (postion == 0) {
					LogUtils.debug("ee", product.number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		}

		class ContentViewHolder {
			TextView nameText;
			TextView priceText;
			TextView sendTimeText;
			ImageView deleteButton;
			ImageView addButton;
			EditText numberEdit;
			ImageView selectButton;
		}
	}

	/**
	 * Formats to exactly two decimals, e.g. "3" gives "3.00". Null, empty or unparsable input
	 * gives "0.00", because the parse exception is caught.
	 */
	private String formatPrice(String str) {
		String result = "0.00";
		if (!StringUtils.isNullOrEmpty(str)) {
			try {
				Double value = Double.parseDouble(str);
				DecimalFormat df = new DecimalFormat("0.00");
				result = df.format(value);
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 检查手机是否需要预留出navBar的空间
	 * 
	 * @return 如果需要，返回true，否则返回false
	 */
	public boolean needsNavBarPadding() {
		// For the two device brands compared here (case-sensitive), stores 48dp in pixels in
		// navBarHeight and returns true. Example: density 3.0 gives 144. Other brands leave
		// navBarHeight unchanged.
		String brand = android.os.Build.BRAND;
		if (brand.equals("Meizu") || "Sony".equals(brand)) {
			float density = AgentApp.getInstance().getResources().getDisplayMetrics().density;
			navBarHeight = (int) (48.0f * density + 0.5f);// 将48DP转化为对应的像素
			return true;
		}
		return false;
	}
}
