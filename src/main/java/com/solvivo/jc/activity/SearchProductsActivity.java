/*
 * Lets the user search products by keyword and by category, shows the results as a paged
 * pull-to-refresh list, and returns the tapped product to the caller. The search box, the search
 * button, the keyboard search action, the pull gestures and the category popup all set pageNumber,
 * loadMode and showLoading, then start ProductSearchTask. That task reads those fields together
 * with categoryId and the typed text, and either replaces or extends the shared products list that
 * ProductsAdapter draws. CategoryLoadTask fills categories and categoryNames in the same order, so
 * a popup index picks both a name and an id. A tap stores a PointEntity in PointList, sets result
 * 100 and closes the screen.
 */
package com.solvivo.jc.activity;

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

import com.solvivo.home.R;
import com.solvivo.jc.adapter.CategoryAdapter;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;
import com.solvivo.jc.entity.ProductsIntroduction;
import com.solvivo.jc.entity.ProductsList;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.YearPickerPopup;
import com.solvivo.jc.widget.NightMaskViewInSearchProducts;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Acts as its own list click, category selection and pull-gesture listener, so each of those
 * callbacks below changes the shared paging state.
 */
public class SearchProductsActivity extends BaseActivity implements OnItemClickListener, CategoryAdapter.ItemSelectListener, XListView.XListViewListener {
	
	/**
	 * Page sent as the page parameter, starting at 1. For example, a first load-more turns 1 into
	 * 2 and requests page 2, and a successful append raises it to 3 for the next load-more.
	 */
	int pageNumber = 1;
	/**
	 * True asks ProductSearchTask to show the full-screen loading layer and, on failure, the
	 * reload layer. Pull gestures set it false, and onPostExecute puts it back to true after
	 * reading it.
	 */
	private boolean showLoading = true;
	ProductsAdapter adapter;
	//搜索输入框与删除小按钮
	private EditText searchInput;
	private ImageView clearButton;
	private TextView searchButton;
	private NightMaskViewInSearchProducts nightMask;
    ArrayList<ProductsIntroduction> products = new ArrayList<ProductsIntroduction>();
	/**
	 * 0 makes the next result replace the list; 1 makes it append and advance pageNumber.
	 */
	int loadMode = 0;
	Boolean dataLoaded = true;
	private RelativeLayout loadingLayout;
	private LinearLayout reloadLayout;
	private ProgressBar progressBar;
	
	private TextView productsButton;
	private ImageView dropdownArrow;
	private YearPickerPopup categoryPopup;
	private List<String> categoryNames = new ArrayList<String>();
	/**
	 * Filled in the same order as categoryNames, and null until CategoryLoadTask has parsed a
	 * response.
	 */
	List<ProductsList> categories;
	private XListView resultList;

	private TextView remindText;

	private RelativeLayout notFoundLayout;

	private TextView suggestText;
	private TextView remindOneText;
	private TextView remindTwoText;
	private TextView remindThreeText;
	/**
	 * Sent as the cid parameter; it is empty until a category is picked from the popup.
	 */
	private String categoryId;
	/**
	 * Coordinates taken from the launching intent and handed back unchanged in the PointEntity
	 * built on a tap.
	 */
	private float pointX;
	private float pointY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_search_products);
		setTitle("产品搜索");
		baseLayout.setLeft1("返回");
		// The launching intent must carry extras; getFloat gives 0 for a missing key.
		Bundle extras =getIntent().getExtras();
		pointX =extras.getFloat("pointx");
		pointY =extras.getFloat("pointy");
		// Views must be looked up before the first search, because ProductSearchTask reads
		// searchInput and the layout views.
		initViews();
		loadInitialData();
		bindListeners();
		// The adapter is created after the task starts, but onPostExecute runs on the main thread
		// after onCreate returns, so the adapter is in place by then.
		adapter = new ProductsAdapter(mContext, products);
		resultList.setAdapter(adapter);
		Analytics.EventTracker.trackPage(LogUtils.appName+"-"+LogUtils.appVersion+"-产品搜索");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A return to the screen keeps the category filter the button shows.
		if (categoryId == null) categoryId = "";
	}
	
	/**
	 * 获取布局中的各控件，设置相关属性
	 */
	private void initViews() {
		searchButton = (TextView)findViewById(R.id.tv_search);
		productsButton = (TextView)findViewById(R.id.tv_products);
		searchInput = (EditText)findViewById(R.id.et_input);
		resultList = (XListView) findViewById(R.id.xlv_products);
		remindText = (TextView)findViewById(R.id.tv_remind);
		notFoundLayout = (RelativeLayout)findViewById(R.id.rl_notFound);
		suggestText = (TextView)findViewById(R.id.tv_suggest);
		remindOneText = (TextView)findViewById(R.id.tv_remindOne);
		remindTwoText = (TextView)findViewById(R.id.tv_remindTwo);
		remindThreeText = (TextView)findViewById(R.id.tv_remindThree);
		clearButton = (ImageView)findViewById(R.id.iv_delete);
		nightMask =  (NightMaskViewInSearchProducts)findViewById(R.id.nmv_background);
		loadingLayout = (RelativeLayout)findViewById(R.id.rl_pageloadingContainer);
		reloadLayout = (LinearLayout)findViewById(R.id.ll_clickReloadLayer);
		progressBar = (ProgressBar)findViewById(R.id.pb_progress);
		dropdownArrow = (ImageView)findViewById(R.id.iv_xialajiantou);
		// The popup gets the same categoryNames list that this task adds names to once the
		// response arrives.
		new CategoryLoadTask().execute();
		categoryPopup = new YearPickerPopup(this,categoryNames);
		categoryPopup.setData(categoryNames, 0);
        categoryPopup.setOnItemSelectListener(this);
	}

	/**
	 * 加载产品列表
	 */
	private void loadInitialData() {
		// Starts from an empty cid and page 1, before the user has typed anything or picked a
		// category.
		categoryId = "";
		new ProductSearchTask().execute();
	}

	/**
	 * 相关控件绑定多样监听器
	 */
	private void bindListeners() {
		searchButton.setOnClickListener(clickListener);
		productsButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		// Shows the search and clear buttons while there is text; afterTextChanged hides them
		// again once the box is empty.
		searchInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if( s != "" ){
					searchButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
				}else{
					searchButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()<1){
					searchButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		searchInput.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action runs ProductSearchTask from the first page, like
				// the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ToastUtils2.hideSoftKeyboard(SearchProductsActivity.this);
					pageNumber = 1;
					loadMode = 0;
					new ProductSearchTask().execute();
					return true;
				}
				return false;
			}
		});
		// Makes the keyboard show the search action that the listener above handles.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		resultList.setXListViewListener(this);
		resultList.setPullRefreshEnable(true);
		resultList.setPullLoadEnable(true);
		
		// Removes the dimming mask that the products button showed before opening the popup.
		categoryPopup.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				nightMask.setVisibility(View.GONE);
			}
		});
		resultList.setOnItemClickListener(this);
		
	}

	
	@Override
	public void onRefresh() {
		showLoading = false;
		loadMode = 0;
		pageNumber = 1;
		new ProductSearchTask().execute();
	}

	
	@Override
	public void onLoadMore() {
		showLoading = false;
		loadMode = 1;
		// After a refresh or a new search pageNumber is 1, and page 1 is already shown, so loading
		// more has to start at page 2.
		if (pageNumber == 1)
			pageNumber = 2;
		new ProductSearchTask().execute();
	}
	/**
	 * Ends both the header and footer indicators, whichever gesture started the request.
	 */
	private void stopRefresh() {
		resultList.stopRefresh();
		resultList.stopLoadMore();
	}
	
	protected void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	protected void showResultList() {
		try {
			resultList.setVisibility(View.VISIBLE);
			notFoundLayout.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Keeps the loading layer on screen but swaps the spinner for the reload layer.
	 */
	protected void showNetworkError() {
		Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 产品列表的点击监听器，点击后返回所选产品
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The click position is shifted down by one before indexing products, so position 1 picks
		// products.get(0).
		PointEntity point = new PointEntity(pointX, pointY,products.get(position-1).productid,products.get(position-1).cityid);
		LogUtils.debug("zlm", "productid="+products.get(position-1).productid+"    cityid="+products.get(position-1).categoryname);
		// Clearing first leaves PointList holding only this point, which the caller reads after
		// result code 100.
		PointList.getPointList().clear();
		PointList.addPoint(point);
		setResult(100);
		finish();
	}

	/**
	 * 弹出产品选框PopupWindow
	 */
	private void showCategoryPopup() {
		// 设置弹出窗体的宽
		categoryPopup.setWidth(productsButton.getWidth());
		// Shown 10 pixels below the products button; the focus and animation set afterwards are
		// applied to the open window by update().
		categoryPopup.showAsDropDown(productsButton ,0,10);
		categoryPopup.setFocusable(true);  
		categoryPopup.setAnimationStyle(R.style.AnimSpinerInSearchProducts);
		categoryPopup.update();
	}

	/**
	 * 点击品类的监听器，点击时进行相关联搜索
	 */
	@Override
	public void onItemSelected(int pos) {
		// categoryNames is built from categories in order, so this range check also keeps
		// categories.get(pos) in range.
		if(pos>=0&&pos<categoryNames.size()){
		pageNumber = 1;
		loadMode = 0;
		// Clearing the list and setting a fresh adapter empties the screen right away, while the
		// new category search loads from page 1.
		products.clear();
		adapter = new ProductsAdapter(mContext, products);
		resultList.setAdapter(adapter);
		String catogoryCurrent = categoryNames.get(pos);
		categoryId = categories.get(pos).categoryid.toString();
		productsButton.setText(catogoryCurrent);
		new ProductSearchTask().execute();
		}
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_search:
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-产品搜索", "点击","搜索");
				ToastUtils2.hideSoftKeyboard(SearchProductsActivity.this);
				pageNumber = 1;
				loadMode = 0;
				new ProductSearchTask().execute();
				break;
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.iv_delete:
				// Setting empty text also fires the text watcher; the explicit hides make sure
				// both buttons disappear.
				searchInput.setText("");
				clearButton.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				break;
			case R.id.tv_products:
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-产品搜索", "点击","产品");
				// Dims the screen behind the popup; the popup's dismiss listener hides it again.
				nightMask.setVisibility(View.VISIBLE);
				ToastUtils2.hideSoftKeyboard(SearchProductsActivity.this);
				showCategoryPopup();
				break;
			}
		}
	};
	
	/**
	 * 异步任务，用于加载产品列表信息
	 */
	private final class ProductSearchTask extends AsyncTask<String, Void, Object> {

		/**
		 * Set by onCancelled and checked by queryProducts, which then skips the request and
		 * returns null.
		 */
		private boolean cancelled;
		private Exception lastError;

		@Override
		protected Object doInBackground(String... args) {
			return queryProducts(args);
		}
		
		@Override
		protected void onPreExecute() {
			if (showLoading)
				showLoading();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			this.cancelled = true;
			// Hides the full-screen loading layer, because onPostExecute does not run for a
			// cancelled task.
			loadingLayout.setVisibility(View.GONE);
		}
		
		/**
		 * Runs on the background thread and reads pageNumber, categoryId and the typed text when
		 * it starts. It asks for 20 products per page, sorted by time, for the current city. Any
		 * exception leaves the result null, and onPostExecute treats that as a network failure.
		 */
		protected Object queryProducts(String... args) {
			QueryResult<ProductsIntroduction> result = null;
			if (!cancelled) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("messagename", "GetProductListForWap");
					params.put("city", CityHolder.cityName);
					params.put("cid", categoryId);
					params.put("size","20");
					params.put("page", String.valueOf(pageNumber));
					params.put("q", searchInput.getText().toString());
					params.put("sort" , "time");
					result = ImageUploader.requestQueryResult(params,
							"product", ProductsIntroduction.class);
				} catch (Exception e) {
					e.printStackTrace();
					this.lastError = e;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Remembers whether this request used the full-screen loader, then resets the flag so
			// the next request uses it unless a gesture clears it.
			boolean fullPage = showLoading;
			showLoading = true;
			if (result != null) {
				loadingLayout.setVisibility(View.GONE);
				QueryResult<ProductsIntroduction> qr = (QueryResult<ProductsIntroduction>) result;
				try {
					// count arrives as a string; "0" shows the not-found panel instead of the
					// list.
					if (qr.count.equals("0")) {
						Log.d("message", "0处");
						resultList.setVisibility(View.GONE);
						notFoundLayout.setVisibility(View.VISIBLE);
						// The message names the category alone when no keyword was typed. It names
						// the keyword alone when the button shows empty text, 产品 or 全部. Otherwise
						// it names the category and the keyword, separated by a space.
						if(searchInput.getText().toString().trim().equals("")){
							remindText.setText("很抱歉，没有找到与“"+productsButton.getText().toString()+"”相关的产品");
						}else{
							if(productsButton.getText().toString().trim().equals("")||productsButton.getText().toString().trim().equals("产品")||productsButton.getText().toString().trim().equals("全部")){
								remindText.setText("很抱歉，没有找到与“"+searchInput.getText().toString()+"”相关的产品");
							}else{
								remindText.setText("很抱歉，没有找到与“"+productsButton.getText().toString()+" "+searchInput.getText().toString()+"”相关的产品");
							}
						}
						// Clearing qr's list before addAll leaves products empty, so the adapter
						// shows no rows.
						products.clear();
						qr.getList().clear();
						products.addAll(qr.getList());
					} else {
						resultList.setVisibility(View.VISIBLE);
						notFoundLayout.setVisibility(View.GONE);
						switch (loadMode) {
						case 0:
							products.clear();
							break;
						case 1:
							// Only a load-more moves the page on, and only after a non-empty
							// response.
							pageNumber++;;
							break;

						default:
							break;
						}
						// Adds rows only while the reported total is larger than what is held. For
						// example, with count 45 and 40 rows held, page 3 adds its 5 rows; on a
						// later load-more, 45 is not larger than 45, so nothing is added, though
						// pageNumber has already gone up.
						if (Integer.parseInt(qr.count) > products.size()) {
							products.addAll(qr.getList());
						}
					}
					adapter.notifyDataSetChanged();
					dataLoaded = false;
					stopRefresh();
				} catch (Exception e) {

				}
			} else {
				stopRefresh();
				// A full-page request falls back to the reload layer; a gesture request keeps the
				// list and only shows a toast.
				if (fullPage) {
					showNetworkError();
				} else {
					Toast.makeText(SearchProductsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 函数名称：CategoryLoadTask
	 * 功能：异步任务，用于加载品类列表信息
	 */
	private final class CategoryLoadTask extends AsyncTask<String , Void, Object> {

		@Override
		protected Object doInBackground(String... args) {
			return loadCategories(args);	
		}
		
		@Override
		protected void onPreExecute() {
			// The category button stays disabled, with its arrow hidden, until categories arrive;
			// if the request fails it stays that way.
			dropdownArrow.setVisibility(View.GONE);
			productsButton.setEnabled(false);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * Returns the raw response text, or null if the request threw.
		 */
		protected Object loadCategories(String... args) {
			String data = null;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("messagename", "GetCategoryByPathLevel");
			params.put("isapp", "1");
			try {
				data = ImageUploader.request(params);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				dropdownArrow.setVisibility(View.VISIBLE);
				productsButton.setEnabled(true);
				String returndata = (String)result;
				try {
					// Names are appended, not replaced, in the order of categories, so popup
					// positions match category ids.
					categories = JsonParser2.parseList(returndata, "category", ProductsList.class);
					for (int i = 0;i<categories.size();i++) {
						categoryNames.add(categories.get(i).categoryname);
					}
				}catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 列表的适配器类
	 */
	class ProductsAdapter extends BaseAdapter {
		/**
		 * Keeps one row view per position, which getView uses in place of the recycled view the
		 * list passes in.
		 */
		WeakHashMap<Integer, View> viewCache = new WeakHashMap<Integer, View>();
		Context context;
		ArrayList<ProductsIntroduction> data;
		LayoutInflater inflater;

		public ProductsAdapter(Context ctxt, ArrayList<ProductsIntroduction> dataSource) {
			context = ctxt;
			inflater = LayoutInflater.from(context);
			data = dataSource;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cached row for this position wins over convertView, and the row's data is bound
			// again below on every call.
			convertView = viewCache.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.search_products_list_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_products_name);
				holder.model = (TextView) convertView
						.findViewById(R.id.tv_products_model);
				holder.standard = (TextView) convertView
						.findViewById(R.id.tv_products_standard);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ProductsIntroduction productsSearchlist = data.get(position);
			// Loads a 100 by 100 resized copy of the product picture into the row.
			ImageLoader2.getInstance().displayImage(mContext, StringUtils.getResizedImageUrl(productsSearchlist.picurl,100,100,false), holder.picture);
			holder.name.setText(productsSearchlist.productname);
			if(!"".equals(productsSearchlist.unitname)){
				holder.model.setText(productsSearchlist.refprice+"元/"+productsSearchlist.unitname);
			}else {
				holder.model.setText(productsSearchlist.refprice+"元");
			}
			// 参考价显示删除线
			holder.model.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			if(!"".equals(productsSearchlist.unitname)){
				// The price is drawn blue and the unit suffix black. For example, price 88 and
				// unit m give "88元/m", which is 5 characters: blue covers 0 to 2 and black covers
				// 2 to 5.
				SpannableString ss = new SpannableString(productsSearchlist.price+"元/"+productsSearchlist.unitname);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(33, 141, 226)), 0, productsSearchlist.price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), productsSearchlist.price.length(), productsSearchlist.price.length()+2+productsSearchlist.unitname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.standard.setText(ss);
			}else{
				// Without a unit only the single 元 character follows the price, so the black span
				// is one character long.
				SpannableString ss = new SpannableString(productsSearchlist.price+"元");
				ss.setSpan(new ForegroundColorSpan(Color.rgb(33, 141, 226)), 0, productsSearchlist.price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), productsSearchlist.price.length(), productsSearchlist.price.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.standard.setText(ss);
			}
			
			// Stores the row under its position so later calls for that position reuse it.
			viewCache.put(position, convertView);
			return convertView;
		}
	}
	
	/**
	 * Holds a row's child views, found once when the row is inflated and read back from the view's
	 * tag.
	 */
	class ViewHolder {
		TextView name;
		TextView standard;
		TextView model;
		ImageView picture;
	}
}
