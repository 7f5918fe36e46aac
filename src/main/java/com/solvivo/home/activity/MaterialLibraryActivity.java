/*
 * Shows a two-pane product browser: a category list on the left and a paged product grid on the
 * right, filtered by the chosen category and by a search keyword. Each load starts an
 * AddMaterialAsyncTask, whether from resuming, a category tap, a text change, a pull-down refresh
 * or a pull-up load. The task sends the current category, keyword, page and page size with the
 * user, city and order ids, then parses the reply into a total count, a category list and a
 * product list. The flags isUp, isFresh and isEdit are set before a task starts and choose which
 * loading and success panels it shows. Tapping a product image opens AddMaterialsActivity for a
 * result.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.home.entity.RootcategoryInfo;
import com.solvivo.jc.entity.SiteResult;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主材库
 */
public class MaterialLibraryActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private EditText et_search;// 搜索框
	private GridView gv_list;// 右侧列表
	private ListView lv_directory;// 左侧目录
	private AbPullToRefreshView mPullToRefreshView;// 右侧列表PullToRefreshd
	private ListAdapter ladapter;
	private GridAdapter gadapter;
	private String rootcategoryid;// 左侧目录id
	private String keywords;// 搜索关键字
	private String orderid;// 订单id
	private String cityname;// 城市名
	private String soufunid;// 用户id
	/**
	 * Total product count from the last reply, kept as a string and parsed with Integer.parseInt
	 * when paging; it stays null until the first reply has been parsed.
	 */
	private String mCount;
	private String pagesize = "20";// 每页个数
	/**
	 * Pages are 1-based; every fresh load resets this to 1, and only onFooterLoad increments it.
	 */
	private int page = 1;// 第几页
	/**
	 * Set by pull gestures so onPreExecute keeps the list on screen instead of swapping in a
	 * loading panel; cleared there or after an error.
	 */
	private boolean isUp = false;
	/**
	 * Set by a category tap so that only the right pane shows loading; cleared after a success or
	 * an error.
	 */
	private boolean isFresh = false;
	/**
	 * Set by search text changes, giving the same right-pane-only loading; cleared after a
	 * successful load.
	 */
	private boolean isEdit = false;
	private Button btn_clean;
	private TextView tv_cancel;
	/**
	 * The "position" extra this screen received (default 0), passed on unchanged to
	 * AddMaterialsActivity.
	 */
	private int mposition;

	/**
	 * Controls without the 01 suffix make up the full-screen loading and error overlay; those with
	 * 01 make up the right-pane overlay used for category and search loads and for the no-results
	 * message.
	 */
	private LinearLayout rank_ll_orderclick;// 重新加载
	private ProgressBar rank_gd_progress;// 加载条
	private RelativeLayout rank_gd_rl_constructionorder;// 异常提示页面
	private RelativeLayout rank_gd_rl_orderContainer;// 加载页面
	private LinearLayout rank_ll_orderclick01;// 重新加载01
	private ProgressBar rank_gd_progress01;// 加载条01
	private RelativeLayout rank_gd_rl_constructionorder01;// 异常提示页面01
	private RelativeLayout rank_gd_rl_orderContainer01;// 加载页面01
	private TextView rank_gd_tv_constructionorder01;// 异常提示文字01
	private RelativeLayout rl_head;// 异常提示需要隐藏的控件的父类控件
	private RelativeLayout jiazai_rl;// 空数据时的界面
	private LinearLayout rl_next;// 异常提示需要隐藏的子类控件


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.materiallibrary_activity);
		setTitle("主材库");
		setLeft1("返回");
		initView();
		initListenet();
		addEDLisenter();
		// The adapters are built after initView because it creates the directory and glist lists
		// they are given.
		ladapter = new ListAdapter(this, directory);
		lv_directory.setAdapter(ladapter);
		gadapter = new GridAdapter(this, glist);
		gv_list.setAdapter(gadapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads the data with the current category and keyword,
		// starting again from page 1. The reload button on the error page calls this method directly.
		page = 1;
		new AddMaterialAsyncTask().execute();
	}

	private void initListenet() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		tv_cancel.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		et_search.setOnClickListener(this);
		rank_ll_orderclick.setOnClickListener(this);

		lv_directory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
						+ "-主材库", "点击", "左侧导航栏");
				// Tapping the category that is already selected does nothing, so no duplicate
				// request is sent.
				if (ladapter.select == position)
					;
				else {
					ladapter.select = position;
					ladapter.notifyDataSetChanged();
					if (directory == null) {
					} else {
						// This id is sent with every later request, including searches and page
						// loads, until another category is tapped.
						rootcategoryid = directory.get(position).rootcategoryid;
						isFresh = true;
						page = 1;
						new AddMaterialAsyncTask().execute();
					}
				}

			}
		});
	}

	private void initView() {
		// These ids and the intent's orderid are read once and sent unchanged with every request
		// for the life of the screen.
		soufunid = mApp.getUserInfo().soufunid;
		cityname = mApp.getUserInfo().cityname;
		orderid = getIntent().getStringExtra("orderid");
		mposition=getIntent().getIntExtra("position", 0);
		mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullToRefreshView);
		lv_directory = (ListView) findViewById(R.id.lv_directory);
		gv_list = (GridView) findViewById(R.id.gv_list);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		btn_clean = (Button) findViewById(R.id.btn_clean);
		directory = new ArrayList<RootcategoryInfo>();
		glist = new ArrayList<ProductInfo>();
		list = new ArrayList<ProductInfo>();
		StringUtils.controlLength(et_search, 30);

		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		jiazai_rl = (RelativeLayout) findViewById(R.id.jiazai_rl);
		rl_next = (LinearLayout) findViewById(R.id.rl_next);
		rank_gd_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_gd_rl_constructionorder);
		rank_gd_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_gd_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_gd_progress = (ProgressBar) findViewById(R.id.rank_gd_progress);
		rank_gd_tv_constructionorder01=(TextView) findViewById(R.id.rank_gd_tv_constructionorder01);
		rank_gd_rl_constructionorder01 = (RelativeLayout) findViewById(R.id.rank_gd_rl_constructionorder01);
		rank_gd_rl_orderContainer01 = (RelativeLayout) findViewById(R.id.rank_gd_rl_orderContainer01);
		rank_ll_orderclick01 = (LinearLayout) findViewById(R.id.rank_ll_orderclick01);
		rank_gd_progress01 = (ProgressBar) findViewById(R.id.rank_gd_progress01);
	}

	private void setReloadView() {
		try {
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			rank_gd_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 加载前所有界面全部显示加载 */
	protected void onPageLoadBefore() {
		try {
			rl_head.setVisibility(View.GONE);
			rl_next.setVisibility(View.GONE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 加载前右侧界面显示加载 */
	protected void onPageLoadBefore01() {
		try {
			// Keeps the header and category list usable while the right pane is replaced by its
			// own progress bar.
			jiazai_rl.setVisibility(View.VISIBLE);
			rl_head.setVisibility(View.VISIBLE);
			lv_directory.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			rank_gd_rl_constructionorder01.setVisibility(View.GONE);
			rank_ll_orderclick01.setVisibility(View.GONE);
			rank_gd_progress01.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer01.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 正常获取数据后右侧界面显示列表(根据按钮和编辑框search) */
	protected void onPageLoadSuccess01() {
		try {
			rl_head.setVisibility(View.VISIBLE);
			lv_directory.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			jiazai_rl.setVisibility(View.GONE);
			rank_gd_rl_constructionorder01.setVisibility(View.GONE);
			rank_ll_orderclick01.setVisibility(View.GONE);
			rank_gd_progress01.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer01.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 正常获取数据后界面显示列表 */
	protected void onPageLoadSuccess() {
		try {
			rl_head.setVisibility(View.VISIBLE);
			rl_next.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 获取数据失败界面显示 */
	protected void onPageLoadError() {
		try {
			// The header is hidden and the reload button shown; clicking it calls onResume, which
			// starts again from page 1.
			rl_head.setVisibility(View.GONE);
			lv_directory.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			rank_ll_orderclick.setVisibility(View.VISIBLE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 未找到相关产品时界面显示 */
	protected void onPageLoadNull() {
		try {
			// When a keyword is set, it is quoted in the message so the user sees which search
			// found nothing.
			if(!StringUtils.isNullOrEmpty(keywords)){
				rank_gd_tv_constructionorder01.setText("未找到与 ' "+keywords+" ' 相关的产品");
			}else{
				rank_gd_tv_constructionorder01.setText("未找到相关的产品");
			}
			jiazai_rl.setVisibility(View.VISIBLE);
			rl_head.setVisibility(View.VISIBLE);
			lv_directory.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			rank_gd_rl_constructionorder01.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer01.setVisibility(View.GONE);
			rank_ll_orderclick01.setVisibility(View.GONE);
			rank_gd_progress01.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 搜索框实时监听 */
	private void addEDLisenter() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change, including clearing the box with the cancel or X buttons, starts a
				// new page-1 request.
				page = 1;
				if (s != "") {
					keywords = s.toString().trim();
					isEdit = true;
					btn_clean.setVisibility(View.VISIBLE);
					new AddMaterialAsyncTask().execute();
				} else {
					isEdit = true;
					btn_clean.setVisibility(View.GONE);
					new AddMaterialAsyncTask().execute();
				}
				// Visibility of the clear button is finally settled by the trimmed text, so a box
				// holding only spaces hides it.
				if (StringUtils.isNullOrEmpty(et_search.getText().toString()
						.trim()))
					btn_clean.setVisibility(View.GONE);
				else
					btn_clean.setVisibility(View.VISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so a child activity that returns code 1 closes this
		// screen as well.
		switch (resultCode) {
		case 1:
			finish();
			break;
		}
	}

	// 上拉加载更多
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// More is requested only while fewer products are loaded than the total; with a total of
		// 45 and page size 20, pages 1 and 2 give 40 < 45 so page 3 is loaded, and after that 45
		// is not less than 45, so the next pull just stops the spinner.
		int count = Integer.parseInt(mCount);
		if (glist.size() < count) {
			page++;
			isUp = true;
			new AddMaterialAsyncTask().execute();
		} else {
			stopLoad();
		}
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down restarts at page 1, and isUp keeps the current grid visible while it loads.
		page = 1;
		isUp = true;
		new AddMaterialAsyncTask().execute();
	}

	// 停止刷新
	private void stopLoad() {
		// Both finish calls are made so that whichever spinner is running stops.
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}

	/**
	 * glist holds every product shown in the grid, gathered across pages; list holds only the
	 * products of the latest reply.
	 */
	private ArrayList<ProductInfo> glist;
	private ArrayList<ProductInfo> list;
	/**
	 * Replaced with a new list on every parsed reply; ListAdapter reads this field directly when
	 * binding rows.
	 */
	private ArrayList<RootcategoryInfo> directory;

	/**
	 * 主材库界面的异步请求
	 */
	class AddMaterialAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The checks run in this order, so isUp wins over isFresh and isEdit, and the
			// full-screen loader is used only when no flag is set.
			if(isUp){
				onPageLoadSuccess();
				isUp=false;
			}else if(isFresh){
				onPageLoadBefore01();
			}else if(isUp&&isFresh){
				onPageLoadBefore01();
			}else if(isEdit){
				onPageLoadBefore01();
			}else{
				onPageLoadBefore();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Fields not yet set, such as rootcategoryid before any tap or keywords before typing,
			// are put in the map as null.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "productlist");
			map.put("soufunid", soufunid);
			map.put("orderid", orderid);
			map.put("cityname", cityname);
			map.put("rootcategoryid", rootcategoryid);
			map.put("keywords", keywords);
			map.put("pagesize", pagesize);
			map.put("page", page + "");
			String json = null;
			try {
				// A failed request is printed and returns null, which onPostExecute handles as a
				// load error.
				json = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!StringUtils.isNullOrEmpty(result)){
				String res = result;
				try {
					// The total count comes from the first element named root in the reply.
					SiteResult mResult = XmlParserManager.getBeanList(res, "root", SiteResult.class).get(0);
					mCount = mResult.totalcount;
					directory = XmlParserManager.getBeanList(result,"rootcategory", RootcategoryInfo.class);
					list = XmlParserManager.getBeanList(result, "product",
							ProductInfo.class);
					// A reply without a category list is handled as a failed load.
					if (directory == null) {
						onPageLoadError();
						isFresh = false;
						isUp = false;
					} else {
						// Page 1 replaces the grid contents and later pages append; a total of 0
						// on page 1 shows the no-results panel and leaves glist as it was.
						if (page == 1) {
							if (Integer.parseInt(mCount) > 0) {
								glist.clear();
								glist.addAll(list);
								// The category adapter gets the new list, so the left pane is
								// rebuilt on each page-1 load.
								ladapter.update(directory);
								gadapter.notifyDataSetChanged();
								gadapter.notifyDataSetInvalidated();
								stopLoad();
								// isFresh is checked before isEdit, so only one of them is cleared
								// per successful load.
								if (isFresh) {
									onPageLoadSuccess01();
									isFresh = false;
								} else if (isEdit) {
									onPageLoadSuccess01();
									isEdit = false;
								} else {
									onPageLoadSuccess();
								}
							} else {
								onPageLoadNull();
							}
						} else {
							glist.addAll(list);
							gadapter.update(glist);
							stopLoad();
							if (isFresh) {
								onPageLoadSuccess01();
								isFresh = false;
							} else if (isEdit) {
								onPageLoadSuccess01();
								isEdit = false;
							} else {
								onPageLoadSuccess();
							}
						}
					}
				} catch (Exception e) {
					// A parse error is only printed; the panels stay as onPreExecute left them.
					e.printStackTrace();
				}
			}else{
				// An empty or null reply shows the full-screen error with its reload button.
				onPageLoadError();
				isFresh = false;
				isUp = false;
			}
		}
	}

	/**
	 * 主材库右侧列表适配器
	 * 
	 * */
	private class GridAdapter extends BaseListAdapter<ProductInfo> {

		class ViewHolder {
			TextView addmaterial_grid_text;
			ImageView addmaterial_grid_img;
		}

		public GridAdapter(Context context, List<ProductInfo> values) {
			super(context, values);
		}

		/**
		 * Rows are bound from the activity's glist field, and the holder caches the two child
		 * views so recycled rows skip findViewById.
		 */
		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.addmaterial_grid_item,
						null);
				holder = new ViewHolder();
				holder.addmaterial_grid_text = (TextView) convertView
						.findViewById(R.id.addmaterial_grid_text);
				holder.addmaterial_grid_img = (ImageView) convertView
						.findViewById(R.id.addmaterial_grid_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addmaterial_grid_text.setText(glist.get(position).title);
			ImageLoader.getInstance().displayImage(
					glist.get(position).defaultpic,
					holder.addmaterial_grid_img);
			// A new listener is set on each bind, so the captured position always matches the row
			// now shown in a recycled view.
			holder.addmaterial_grid_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-主材库", "点击", "图片");
					Intent intent = new Intent(MaterialLibraryActivity.this,
							AddMaterialsActivity.class);
					intent.putExtra("productid", glist.get(position).productid);// 选择主材的id
					intent.putExtra("title", glist.get(position).title);// 选择主材的主材名
					intent.putExtra("position", mposition);
					// The product id and title tell AddMaterialsActivity which item was chosen,
					// and type "1" marks this library list as the source.
					intent.putExtra("type", "1");// 主材库列表、
					// Request code 1 is not checked in onActivityResult; only the result code
					// decides whether this screen closes.
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

	}

	/**
	 * 主材库左侧目录适配器
	 * 
	 * */
	private class ListAdapter extends BaseListAdapter<RootcategoryInfo> {

		/**
		 * An index into directory; -1 means no row is highlighted until the first tap.
		 */
		private int select = -1;// 选中

		public ListAdapter(Context context, List<RootcategoryInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.addmaterial_list_item,
						null);
				holder = new ViewHolder();
				holder.addmaterial_lv_text = (TextView) convertView
						.findViewById(R.id.addmaterial_lv_text);
				holder.addmaterial_lv_img = (ImageView) convertView
						.findViewById(R.id.addmaterial_lv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addmaterial_lv_text.setText(directory.get(position).categoryname);
			// The selected row shows blue text and the jiantou2 arrow, and all other rows go back
			// to gray with jiantou, so recycled views never keep an old highlight.
			if (select == position) {
				holder.addmaterial_lv_text.setTextColor(Color
						.parseColor("#4b95f2"));
				holder.addmaterial_lv_img
						.setBackgroundResource(R.drawable.jiantou2);
			} else {
				holder.addmaterial_lv_text.setTextColor(getResources().getColor(R.color.gray));
				holder.addmaterial_lv_img
						.setBackgroundResource(R.drawable.jiantou);
			}

			return convertView;
		}

		class ViewHolder {
			TextView addmaterial_lv_text;
			ImageView addmaterial_lv_img;
		}
	}

	// 根据提示进行操作的按钮监听
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:// 重新加载
			// Reloading goes through onResume, which resets the page to 1 and starts a new
			// request.
			onResume();
			break;
		case R.id.tv_cancel:
			// Setting empty text fires onTextChanged, which sends a new request for the current
			// category without the search text.
			et_search.setText("");
			et_search.setCursorVisible(false);// 去掉光标
			btn_clean.setVisibility(View.GONE);
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-主材库", "点击", "取消");
			break;
		case R.id.et_search:
			et_search.setCursorVisible(true);// 显示光标
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-主材库", "点击", "点击输入框");
			break;
		case R.id.btn_clean:
			et_search.setText("");
			btn_clean.setVisibility(View.GONE);
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-主材库", "点击", "X");
			break;
		}
	}
}
