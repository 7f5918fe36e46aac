/*
 * Shows pictures in a two-column grid that supports pull-to-refresh, loading them 20 per page from
 * the API through an AsyncTask. Scrolling close to the end asks for the next page. Pull-to-refresh
 * and the reload tap both restart at page 1. The picture list, the load-more and failure flags and
 * the remaining daily count are static, so they outlive any one instance. The background task and
 * the adapter both read and change this shared state. Tapping a cell opens AddPointIndexActivity
 * only when the daily count and the picture's own count both allow it.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.PictureEntity;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.PullRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要标点界面：所有待标点的案例两列显示，加载更多每页20条
 */

public class IWDotIndexActivity extends BaseActivity implements View.OnClickListener,
		 PullRefreshGridView.OnRefreshListener {

	private PullRefreshGridView gridView;
	private View headerView;
	private LinearLayout headerContainer, gridContainer, reloadLayer;
	private PictureAdapter adapter;
	private int columnWidth = 0, screenWidth = 0;
	/**
	 * The adapter is given this same list object, so clear and addAll here change what the grid
	 * shows once it is notified.
	 */
	public static ArrayList<PictureEntity> pictureList = new ArrayList<PictureEntity>();
	private RelativeLayout loadingContainer;
	/**
	 * pageNumber is the page the next LoadPicTask asks for. onPreExecute and onPostExecute read it
	 * to choose between replacing the list and appending to it.
	 */
	private int pageNumber = 1, pageSize = 20;
	/**
	 * When showLoading is false, a first-page load skips the full-screen loading layer.
	 * isFirstLoad stays true until the first response arrives, so the used-up toast appears at
	 * most once per screen.
	 */
	private boolean showLoading = true, isFirstLoad = false;
	private TextView tipsText; //提示文字
	private ProgressBar progressBar;
	/** 标志能否加载更多数据 */
	public static boolean canLoadMore = true;
	/** 标志是否加载失败 */
	public static boolean loadFailed = false;
	
	/**
	 * This is only a starting value. Each successful response overwrites it with the server's
	 * count.
	 */
	public static int remainingTags = 10000;
	/**
	 * loadPage keeps its last task here so it can cancel that task first. The reload tap in
	 * onClick starts a task without storing it here.
	 */
	LoadPicTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.iwdot_index);
		setTitle("我要标点");
		setLeft1("返回");
		// Views must be looked up before listeners are bound and before loadPage, because the
		// task's callbacks touch these fields.
		initViews();
		bindListeners();
		loadPage();
	}

	private void initViews() {
		gridContainer = (LinearLayout) findViewById(R.id.ll_GVPhoneList);
		headerContainer = (LinearLayout) findViewById(R.id.ll_gridview_header);
		gridView = (PullRefreshGridView) findViewById(R.id.GVPhoneList);
		headerView = gridView.getHeaderView();

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
		headerContainer.addView(headerView, p);

		// The column width is half the shorter screen side, so portrait and landscape give the
		// same cells. For example, 1080x1920 and 1920x1080 both give 540.
		screenWidth = mApp.screenWidth;
		int screenH = mApp.screenHeight;
		if (screenWidth > screenH) {
			screenWidth = screenH;
		}
		columnWidth = screenWidth / 2;
		gridView.setColumnWidth(columnWidth);

		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		tipsText = (TextView) findViewById(R.id.tv_tips); //提示文字
		
		isFirstLoad = true;

	}

	private void bindListeners() {

		reloadLayer.setOnClickListener(this);
		loadingContainer.setOnClickListener(this);

		gridView.setOnRefreshListener(this);

		gridView.setOnScrollListener(scrollListener);

	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// This fires when exactly ten items remain below the last visible one. For example,
			// first 20 plus visible 10 equals total 40 minus 10. The firstVisibleItem > 0 check
			// keeps the grid's initial layout at the top from firing it.
			if (firstVisibleItem + visibleItemCount == totalItemCount - 10
					&& firstVisibleItem > 0) {
				// 加载下一页数据
				loadNextPage();
			}
		}

	};

	/** 加载下一页数据 */
	private void loadNextPage() {
		// canLoadMore is cleared here before a request starts, so scrolling cannot stack a second
		// page request on a pending one.
		if (canLoadMore) {
			canLoadMore = false;
			// The page number only moves forward when the previous page did not fail, so a failed
			// page is asked for again.
			if (!loadFailed) {
				pageNumber++;
			}
			loadPage();
		}

	}

	private void showTagsUsedUp(){
		// The count compared here comes from the last response.
		if(remainingTags < 1){
			ToastUtils.show(context,"您今天的标签已用完!");
		}
	}
	/**
	 * loadingContainer holds both the progress bar and the reload layer. This helper and the ones
	 * below only switch their visibility, and any exception is caught and ignored.
	 */
	protected void showLoadingView() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void hideLoadingView() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void showReloadView() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void showProgress() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The reload tap restarts at page 1 with the full-screen loading layer.
		case R.id.clickReloadLayer:
			pageNumber = 1;
			showLoading = true;
			new LoadPicTask().execute();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1 without the full-screen layer. onPostExecute later
		// calls resetHeader to end the refresh state.
		pageNumber = 1;
		showLoading = false;
		loadPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cells are redrawn on return, so the tip overlay and the click checks match the static
		// list as it is now.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
	}

	private void loadPage() {

		try {
			if (loadTask != null && !loadTask.isCancelled()) {
				// cancel(true) may interrupt the running task's background thread before a new
				// task replaces it.
				loadTask.cancel(true);
			}
			loadTask = new LoadPicTask();
			loadTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches one page in the background. The result is null when the request threw or was
	 * skipped.
	 */
	private class LoadPicTask extends AsyncTask<String, Void, Object> {

		private static final int resultCode = 0;
		private Exception lastError;
		/**
		 * This is set in onCancelled. loadPictureList skips the request when it is set.
		 */
		private boolean cancelled;

		@Override
		protected Object doInBackground(String... params) {

			return loadPictureList(params);
		}

		protected Object loadPictureList(String... params) {
			QueryResult<PictureEntity> result = null;
			// This blocks further scroll-triggered loads while a request runs. Only onPostExecute
			// sets it back to true.
			IWDotIndexActivity.canLoadMore = false;

			if (!cancelled) {
				try {

					// For the third page the request sends Page "3" and Pagesize "20", along with
					// the message name and the user's id.
					HashMap<String, String> p2 = new HashMap<String, String>();
					p2.put("messagename", "GetPointPicList");
					p2.put("soufunid", mApp.getUserInfo().soufunid);
					p2.put("Page", String.valueOf(pageNumber));
					p2.put("Pagesize", String.valueOf(pageSize));

					result = ApiClient.getQueryResult(p2,
							"item", PictureEntity.class);

				} catch (Exception e) {
					e.printStackTrace();
					lastError = e;
				}
			}

			return result;
		}

		protected void onPreExecute() {
			// Only a first-page load with showLoading set covers the screen.
			if (1 == pageNumber) {
				if (showLoading) {
					showLoadingView();
				}
			}
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result means a failed or skipped request.
			if (result != null) {

				hideLoadingView();
				QueryResult<PictureEntity> qr = (QueryResult<PictureEntity>) result;
				
				// Every successful response, on any page, replaces the daily remaining count.
				IWDotIndexActivity.remainingTags = Integer.parseInt(qr.nodaypointnum);

				if (qr.getList().size() > 0) {

					if(isFirstLoad){
						showTagsUsedUp();
					}
					
					tipsText.setVisibility(View.GONE);

					// Page 1 replaces the list, binds a new adapter and resets both flags.
					if (1 == pageNumber) {
						pictureList.clear();
						pictureList.addAll(qr.getList());
						canLoadMore = true;
						loadFailed = false;
						adapter = new PictureAdapter(
								IWDotIndexActivity.this.context, pictureList,
								gridView);
						gridView.setAdapter(adapter);
					} else if (pageNumber > 1) {
						// Pages are appended only while the list is shorter than the server's
						// count. For example, with count "45", a 40-item list takes a 5-item page
						// and reaches 45, so canLoadMore becomes false. If count is empty nothing
						// is appended, and canLoadMore stays false from the background step.
						if (!StringUtils.isNullOrEmpty(qr.count)
								&& pictureList.size() < Integer
										.parseInt(qr.count)) {
							pictureList.addAll(qr.getList());
							if (!StringUtils.isNullOrEmpty(qr.count)
									&& pictureList.size() < Integer
											.parseInt(qr.count)) {
								canLoadMore = true;
								loadFailed = false;
							} else {
								canLoadMore = false;
							}

							adapter.notifyDataSetChanged();
						}
					} 
				} else {
					// An empty first page means the user has no cases; the list is cleared and
					// the adapter still bound to it is notified.
					if(pageNumber == 1){
						LogUtils.log("cj", "222222222222");
						tipsText.setVisibility(View.VISIBLE);
						tipsText.setText("您还没有上传案例，请先上传案例");
						pictureList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}else{
						
						// canLoadMore stays false from the background step, so no further page is
						// asked for until a page-1 load.
						ToastUtils.show(context, "已经到最后啦~");
						LogUtils.log("cj", "3333333333333");
					}
				}

			} else {
				// A failed first page shows the reload layer. A failed later page sets loadFailed,
				// so the next scroll asks for the same page again.
				if (pageNumber == 1) {
					showReloadView();
				} else if (pageNumber > 1) {
					ToastUtils.show(context, "加载数据失败");
					loadFailed = true;
					canLoadMore = true;
				}
			}
			// These run after every response, including failures.
			isFirstLoad = false;
			gridView.resetHeader();//刷新完成调用的方法；
		}

		protected void onCancelled() {
			super.onCancelled();
			// Cancel is called again, and then the flag that loadPictureList checks is set.
			this.cancel(true);
			cancelled = true;
		};

	}

	/**
	 * Builds a new square cell of columnWidth for every position, without reusing convertView.
	 */
	class PictureAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		ArrayList<PictureEntity> dataSource;
		PullRefreshGridView gridView;

		public PictureAdapter(Context context,
				ArrayList<PictureEntity> dataSource, PullRefreshGridView gridView) {

			this.gridView = gridView;
			this.context = context;

			inflater = LayoutInflater.from(this.context);

			this.dataSource = dataSource;
		}

		@Override
		public int getCount() {
			return dataSource.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The URL comes from dataSource, while the click and tip checks read the static
			// pictureList. Both are the same list object bound at page 1.
			String url = dataSource.get(position).picurl;
			RelativeLayout mRelativeLayout = new RelativeLayout(context);
			ImageView photo = new ImageView(context);
			ImageView tip = new ImageView(context);
			tip.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.tip));

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					columnWidth, columnWidth);
			AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

			photo.setLayoutParams(params);
			tip.setLayoutParams(params1);
			mRelativeLayout.setLayoutParams(params);
			mRelativeLayout.setBackgroundColor(context.getResources().getColor(
					R.color.gridview_image_background));

			mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Two checks come in order: the daily remaining count, then the picture's own
					// nopointnum. The position is passed as a String extra.
					if(remainingTags > 0){
					
						if(Integer.parseInt(pictureList.get(position).nopointnum) > 0){
							
							LogUtils.log("cj", "您今天还能加"+remainingTags+"个标签，此图片还能加"+pictureList.get(position).nopointnum+"个标签");
							Intent intent = new Intent(context,
									AddPointIndexActivity.class);
							intent.putExtra("position", position + "");
							intent.putExtra("PictureEntitySelected",
									pictureList.get(position));
							startActivity(intent);
							
						}else{
							ToastUtils.show(context,"标点已满");
						}
						
					}else{
						ToastUtils.show(context,"您今天的标签已用完!");
					}

				}
			});

			// 显示图片
			ImageLoader.getInstance()
					.displayImage(
							StringUtils.getImageUrl(url, mApp.screenWidth / 2 + 100, mApp.screenWidth / 2 + 100, false),
							photo);

			mRelativeLayout.addView(photo);
			
			// A picture with no points left gets the tip overlay. RelativeLayout draws later
			// children on top, so it covers the photo.
			if(Integer.parseInt(pictureList.get(position).nopointnum)<1){
				mRelativeLayout.addView(tip);
			}

			return mRelativeLayout;

		}

		public class ViewHolder {

			public ImageView photo;
			public ImageView tip;

		}

	}

}
