/*
 * Lets the user search products by keyword and category, page through the results in a
 * pull-to-refresh list, and hand the chosen product back to the calling screen. onCreate reads two
 * float coordinates from the intent, builds the views, starts a category fetch and a first product
 * query, and then binds an adapter over the shared products list. Each product query runs through
 * ProductListTask, which reads the shared fields pageIndex, categoryId and the input text when its
 * request is built, so callers set those fields before execute. Choosing a category resets paging
 * and reloads. Tapping a row stores a PointEntity in PointList, sets result 100 and finishes.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.CategoryAdapter;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;
import com.solvivo.jc.entity.ProductsIntroduction;
import com.solvivo.jc.entity.ProductsList;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.jc.widget.YearPickerPopup;
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 产品搜索
 */
public class SearchProductsActivity extends BaseActivity implements
		OnItemClickListener, CategoryAdapter.ItemSelectListener, XListView.OnXListViewListener{

	private ImageView clearButton;
	private TextView searchButton, productsButton, remindText;
	private TextView suggestText, remindOneText, remindTwoText, remindThreeText;
	// 搜索输入框
	private EditText searchInput;
	private XListView productsList;
	private NightMaskViewInSearchProducts nightMask;

	private LinearLayout reloadLayer;
	private ProgressBar progressBar;
	private RelativeLayout notFoundLayout, pageLoadingContainer;

	/**
	 * Page number sent as "page". New searches and refreshes reset it to 1. The first load-more
	 * bumps it to 2, and each successful load-more adds one after appending. Trace: page 1 is
	 * shown, load-more requests page 2 and then sets 3, and the next load-more requests page 3.
	 */
	int pageIndex = 1;
	/**
	 * When true, onPreExecute shows the full-page loading layer. Refresh and load-more clear it so
	 * only the list's own indicators show, and onPostExecute sets it back to true.
	 */
	private boolean shouldShowLoading = true;
	ArrayList<ProductsIntroduction> products = new ArrayList<ProductsIntroduction>(); 
	ProductAdapter adapter;
	/**
	 * 0 replaces the list contents with the response and 1 appends the response and advances
	 * pageIndex. onPostExecute reads it after the request returns.
	 */
	int loadMode = 0;
	/**
	 * Read from the intent extras "pointx" and "pointy" and passed back unchanged in the
	 * PointEntity built when a row is tapped.
	 */
	private float pointX, pointY;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Boolean firstLoad = true;
	private ImageView dropArrow;
	private String categoryId;
	/**
	 * Kept parallel to categoryNames: index i in categoryNames is the categoryname of
	 * categories.get(i). onItemSelected uses one position for both lists.
	 */
	List<ProductsList> categories;
	private YearPickerPopup categoryPopup;
	private List<String> categoryNames = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_search_products);
		setHeaderTitle("产品搜索");
		setLeft1("返回");
		// The starting intent must carry an extras bundle. A missing key here reads as 0f.
		pointX = getIntent().getExtras().getFloat("pointx");
		pointY = getIntent().getExtras().getFloat("pointy");
		// initViews must run before setListeners, because setListeners attaches a dismiss listener
		// to the categoryPopup created there.
		initViews();
		// Starts the first query before adapter is assigned. This works because onPostExecute is
		// posted to the main thread and runs only after onCreate returns, by which time adapter is
		// set.
		loadData();
		setListeners();
		adapter = new ProductAdapter(mContext,products);
		productsList.setAdapter(adapter);
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-产品搜索");
	}
	@Override
	protected void onResume() {
		super.onResume();
				// Keeps categoryId non-null so it can go into the query map as "cid".
				if (categoryId == null) categoryId = "";
			
	}
	private void initViews() {
		searchButton = (TextView) findViewById(R.id.tv_search);
		productsButton = (TextView) findViewById(R.id.tv_products);
		searchInput = (EditText) findViewById(R.id.et_input);
		productsList = (XListView) findViewById(R.id.xlv_products);
		remindText = (TextView) findViewById(R.id.tv_remind);
		notFoundLayout = (RelativeLayout) findViewById(R.id.rl_notFound);
		suggestText = (TextView) findViewById(R.id.tv_suggest);
		remindOneText = (TextView) findViewById(R.id.tv_remindOne);
		remindTwoText = (TextView) findViewById(R.id.tv_remindTwo);
		remindThreeText = (TextView) findViewById(R.id.tv_remindThree);
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		nightMask = (NightMaskViewInSearchProducts) findViewById(R.id.nmv_background);

		pageLoadingContainer = (RelativeLayout) findViewById(R.id.rl_pageloadingContainer);
		reloadLayer = (LinearLayout) findViewById(R.id.ll_clickReloadLayer);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		dropArrow = (ImageView) findViewById(R.id.iv_xialajiantou);
		// The task appends to categoryNames, the same list object handed to the popup on the next
		// lines, once its response arrives.
		new CategoryListTask().execute();
		categoryPopup  = new YearPickerPopup(this,categoryNames);
		categoryPopup.setData(categoryNames,0);
		categoryPopup.setOnItemSelectListener(this);
	}

	private void loadData() {
		// 初始化分类id
		categoryId = "";
		new ProductListTask().execute();
	}

	private void setListeners() {
		searchButton.setOnClickListener(clickListener);
		productsButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != "") {
					searchButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					searchButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					searchButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search key on the keyboard hides the keyboard and searches from the first page,
				// like the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ToastUtils.hideInput(SearchProductsActivity.this);
					pageIndex = 1;
					loadMode = 0;
					new ProductListTask().execute();
					return true;
				}
				return false;
			}
		});
		// 设置IME_ACTION_SEARCH类型
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		productsList.setXListViewListener(this);
		productsList.setPullRefreshEnable(true);
		productsList.setPullLoadEnable(true);
		// Hides the night mask that the tv_products click shows just before opening the popup.
		categoryPopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				nightMask.setVisibility(View.GONE);
			}
		});
		productsList.setOnItemClickListener(this);
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.tv_search:
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-产品搜索", "点击", "搜索");
				ToastUtils.hideInput(SearchProductsActivity.this);
				// Restarts at page 1 in replace mode. shouldShowLoading is left as it is, so the
				// full-page loader shows unless a pull request has not yet finished.
				pageIndex = 1;
				loadMode = 0;
				new ProductListTask().execute();
				break;
			case R.id.iv_delete:
				searchInput.setText("");
				clearButton.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				break;
			case R.id.tv_products:
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-产品搜索", "点击", "产品");
				// The mask stays visible until the popup's dismiss listener hides it.
				nightMask.setVisibility(View.VISIBLE);
				ToastUtils.hideInput(SearchProductsActivity.this);
				showCategoryPopup();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 in replace mode, without the full-page loader.
		shouldShowLoading = false;
		loadMode = 0;
		pageIndex = 1;
		new ProductListTask().execute();
	}

	@Override
	public void onLoadMore() {
		shouldShowLoading = false;
		loadMode = 1;
		// After a replace load page 1 is already shown, so the first load-more asks for page 2.
		// Later pages come from the increment in onPostExecute.
		if (pageIndex == 1) {
			pageIndex = 2;
		}
		new ProductListTask().execute();
	}

	private void stopLoading() {
		productsList.stopRefresh();
		productsList.stopLoadMore();
	}

	protected void loadStart() {
		pageLoadingContainer.setVisibility(View.VISIBLE);
		reloadLayer.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	protected void showResults() {
		try {
			productsList.setVisibility(View.VISIBLE);
			notFoundLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	/**
	 * Shows the reload layer in place of the spinner, together with a network toast.
	 */
	protected void showError() {
		Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		pageLoadingContainer.setVisibility(View.VISIBLE);
		reloadLayer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private final class ProductListTask extends
			AsyncTask<String, Void, Object> {

		private Exception exception;
		private boolean cancelled;

		@Override
		protected Object doInBackground(String... params) {
			return queryProducts(params);
		}

		protected Object queryProducts(String... params) {
			QueryResult<ProductsIntroduction> result = null;
			// If this task was marked cancelled, the request is skipped and null is returned,
			// which onPostExecute treats as a failure.
			if (!cancelled) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("messagename", "GetProductListForWap");
					map.put("city", mApp.getUserInfo().cityname);
					map.put("cid", categoryId);
					// Pages hold 20 items. "page" is the value of pageIndex at the moment the
					// background thread builds the map.
					map.put("size", "20");
					map.put("page", String.valueOf(pageIndex));
					map.put("q", searchInput.getText().toString());
					map.put("sort", "time");
					result = ApiClient
							.getQueryResult(map, "product",
									ProductsIntroduction.class);

				} catch (Exception e) {
					e.printStackTrace();
					exception = e;
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			if (shouldShowLoading) {
				loadStart();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Captured before the reset so that the failure branch can still tell a full-page load
			// from a pull.
			boolean fullPage = shouldShowLoading;
			shouldShowLoading = true;
			if (result != null) {
				// Any non-null result hides the loading layer. A null result means the request
				// failed: a full-page load shows the error layer with the reload option instead, a
				// pull-to-refresh or load-more keeps its rows and only toasts.
				pageLoadingContainer.setVisibility(View.GONE);
				QueryResult<ProductsIntroduction> qr = (QueryResult<ProductsIntroduction>) result;
				try {
					// count arrives as a string and is compared as text. The message depends on
					// the input: an empty input quotes the category button text; otherwise, if the
					// button shows a real category (not empty, "产品" or "全部"), both are quoted;
					// otherwise only the keyword is quoted. Example: button "全部" with input "abc"
					// quotes just "abc".
					if (qr.count.equals("0")) {
						Log.d("message","0处");
						productsList.setVisibility(View.GONE);
						notFoundLayout.setVisibility(View.VISIBLE);			
						if(searchInput.getText().toString().trim().equals("")){
						remindText.setText("很抱歉，没有找到与“"+productsButton.getText().toString()+"”相关的产品");
						}else if((!productsButton.getText().toString().trim().equals(""))&&(!productsButton.getText().toString().trim().equals("产品"))&&(!productsButton.getText().toString().trim().equals("全部"))){
						remindText.setText("很抱歉，没有找到与“"+productsButton.getText().toString()+" "+searchInput.getText().toString()+"”相关的产品");
						}else{		
						remindText.setText("很抱歉，没有找到与“"+searchInput.getText().toString()+"”相关的产品");
						}			
						// Clearing the response list before addAll leaves products empty, so the
						// list shows no rows.
						products.clear();
						qr.getList().clear();
						products.addAll(qr.getList());
					} else {					
				
						productsList.setVisibility(View.VISIBLE);
						notFoundLayout.setVisibility(View.GONE);
						// Mode 0 drops the old rows before adding. Mode 1 keeps them and moves
						// pageIndex on for the next load-more.
						switch (loadMode) {

						case 0:
							products.clear();
							break;
						case 1:
							pageIndex++;
							break;
						}
						// Appends only while the total count exceeds the rows already held.
						// Example: count "45" with 40 rows held appends the page; with 45 held
						// nothing is added. A non-numeric count throws here, and the empty catch
						// then skips the notify and stopLoading.
						if (Integer.parseInt(qr.count) > products.size()) {
							products.addAll(qr.getList());
						}

					}
					adapter.notifyDataSetChanged();
					firstLoad = false;
					stopLoading();

				} catch (Exception e) {
				}

			} else {
				stopLoading();
				if (fullPage) {
					showError();
				} else {
					Toast.makeText(SearchProductsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Hides the full-page loader when the task is cancelled.
			cancelled = true;
			pageLoadingContainer.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private final class CategoryListTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return queryCategories(params);
		}

		@Override
		protected void onPreExecute() {
			// The category button stays disabled with the arrow hidden until a response arrives.
			// On a null result it stays disabled.
			dropArrow.setVisibility(View.GONE);
			productsButton.setEnabled(false);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected Object queryCategories(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "GetCategoryByPathLevel");
			map.put("isapp", "1");
			String json = null;

			try {
				// A failed request leaves json null, which onPostExecute ignores.
				json = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				dropArrow.setVisibility(View.VISIBLE);
				// The button is re-enabled before parsing, so if the parse fails it opens a popup
				// with no names.
				productsButton.setEnabled(true);
				String res = (String) result;
				try {
					categories = JsonParser2.parseList(res, "category", ProductsList.class);
					for (int i = 0; i < categories.size(); i++) {
						// The task runs once, from initViews, so names are appended without
						// clearing the list first.
						categoryNames.add(categories.get(i).categoryname);
					}



				} catch (Exception e) {
				}

			}
		}

	}

	class ViewHolder {
		TextView nameText;
		TextView modelText;
		TextView standardText;
		ImageView picture;
	}

	class ProductAdapter extends BaseAdapter {
		/**
		 * Row views are cached by position. getView reuses the view cached for that position
		 * instead of the recycled convertView, and inflates a new row only when no cached view
		 * exists.
		 */
		WeakHashMap<Integer, View> viewCache = new WeakHashMap<Integer, View>();
		Context context;
		LayoutInflater inflater;
		/**
		 * The same list object as products, so clearing or filling products changes the rows shown
		 * here after notifyDataSetChanged.
		 */
		ArrayList<ProductsIntroduction> dataSource;

		public ProductAdapter(Context ctxt,
				ArrayList<ProductsIntroduction> dataSource) {
			context = ctxt;
			inflater = LayoutInflater.from(context);
			this.dataSource = dataSource;
		}

		@Override
		public int getCount() {
			return dataSource != null ? dataSource.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = viewCache.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.search_products_list_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_products_name);
				holder.modelText = (TextView) convertView
						.findViewById(R.id.tv_products_model);
				holder.standardText = (TextView) convertView
						.findViewById(R.id.tv_products_standard);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductsIntroduction productsSearchlist = dataSource.get(position);
			// Requests a 100 by 100 version of picurl for the thumbnail.
			imageLoader.displayImage(StringUtils.getResizedImageUrl(productsSearchlist.picurl, 100, 100, false),holder.picture, displayOptions);

				holder.nameText.setText(productsSearchlist.productname);
				// modelText shows the reference price, with the unit when unitname is non-empty,
				// and is drawn struck through.
				if (!"".equals(productsSearchlist.unitname)) {
					holder.modelText.setText("" + productsSearchlist.refprice
							+ "元/" + productsSearchlist.unitname);
				} else {
					holder.modelText.setText(productsSearchlist.refprice + "元");
				}
				holder.modelText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				if (!"".equals(productsSearchlist.unitname)) {
					// Price digits are blue and the rest is black. Example: price "99" with
					// unitname "个" gives "99元/个" (length 5), blue over 0..2 and black over 2..5.
					SpannableString spannable = new SpannableString(productsSearchlist.price+ "元/" + productsSearchlist.unitname);
					spannable.setSpan(new ForegroundColorSpan(Color.rgb(33,141,226)),0,productsSearchlist.price.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)),productsSearchlist.price.length(),productsSearchlist.price.length()+ 2 + productsSearchlist.unitname.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.standardText.setText(spannable);
				} else {
					SpannableString spannable = new SpannableString(productsSearchlist.price + "元");
					spannable.setSpan(new ForegroundColorSpan(Color.rgb(33,141,226)),0,productsSearchlist.price.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Without a unit the text is "99元", blue over 0..2 and black over 2..3.
					spannable.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)),productsSearchlist.price.length(),productsSearchlist.price.length() + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.standardText.setText(spannable);
				}
			 viewCache.put(position, convertView);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is shifted down by one, so list position 1 maps to products index 0.
		PointEntity pointEntity = new PointEntity(pointX, pointY,products.get(position-1).productid,products.get(position-1).cityid);
		LogUtils.debug("jdoe","productid="+products.get(position-1).productid+"    cityid="+products.get(position-1).categoryname);
		// PointList is cleared first so that it holds only the chosen product. Result code 100
		// then reports the choice to the caller.
		PointList.getPointList().clear();
		PointList.addPoint(pointEntity);
		setResult(100);
		finish();
	}
	
	

	private void showCategoryPopup(){
	
		// The popup matches the button's width and drops 10 pixels below it.
		categoryPopup.setWidth(productsButton.getWidth());
		categoryPopup.showAsDropDown(productsButton,0,10);
		categoryPopup.setFocusable(true);
		categoryPopup.setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		// Focus and animation are set after the popup is shown, so update() applies those changes
		// to the window already on screen.
		categoryPopup.update();
	}
	
	@Override
	public void onItemSelected(int pos) {
		if(pos>=0&&pos<=categoryNames.size()){
			// Resets paging and empties products. Binding a fresh adapter over the same list
			// clears the old rows before the new request returns.
			pageIndex = 1;
			loadMode = 0;
			products.clear();
			adapter = new ProductAdapter(mContext,products);
			productsList.setAdapter(adapter);
			String value = categoryNames.get(pos);
			// The same index into categories supplies the id sent as "cid" in the next query.
			categoryId = categories.get(pos).categoryid.toString();
			productsButton.setText(value);
			new ProductListTask().execute();
		}
	}
}
