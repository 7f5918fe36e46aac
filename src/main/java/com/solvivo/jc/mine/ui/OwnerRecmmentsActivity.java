/*
 * Shows the signed-in owner's comments as a paged list with pull-to-refresh and
 * scroll-to-load-more. Each load asks the presenter for one page, tagged with a task type: -100
 * for the first load, 100 for refresh, 200 for more. The presenter reports back through
 * onStateChanged, showEmpty, onDataLoaded and onLoadFailed, and the tag decides what each callback
 * does. pageIndex holds the next page to request, and totalCount stops load-more once every
 * comment is shown.
 */
package com.solvivo.jc.mine.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.adapter.LoadMoreScrollListener;
import com.solvivo.jc.entity.PersonCommentInfo;
import com.solvivo.jc.mine.adapter.OwnerRecommentAdapter;
import com.solvivo.jc.mine.presenter.OwnerRecommentPresenter;
import com.solvivo.jc.mine.view.OwnerRecommentView;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class OwnerRecmmentsActivity extends BaseActivity implements LoadMoreScrollListener.OnLoadMoreListener,OwnerRecommentView{
	
	private RecyclerView recyclerView;
	private OwnerRecommentAdapter adapter;
	/**
	 * The adapter is built on this same list, which is cleared for a first load or refresh and
	 * added to for load-more.
	 */
	private ArrayList<PersonCommentInfo.Comments> comments = new ArrayList<>();
	private OwnerRecommentPresenter presenter;
	/**
	 * Set to 2 after a first load or refresh, then raised by one after each successful load-more.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Parsed from each response's count and compared with comments.size() in onLoadMore.
	 */
	private int totalCount;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.page_list);
		setBaseTitle("业主评价");
		initViews();
		// -100: first load, 100: pull-to-refresh, 200: load more
		loadData(-100);
	}
	private void initViews() {
		adapter = new OwnerRecommentAdapter(mContext, comments);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		presenter = new OwnerRecommentPresenter(this);
		final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		recyclerView.setAdapter(adapter);
		LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener(mLinearLayoutManager, adapter);
		recyclerView.addOnScrollListener(loadMoreListener);
		loadMoreListener.setOnLoadMoreListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always starts again from page 1.
				pageIndex = 1;
				loadData(100);
			}
		});

	}
	private void loadData(int tasktype){
		HashMap<String, String> map = new HashMap<>();
		map.put("pageindex", String.valueOf(pageIndex));
		map.put("pagesize", String.valueOf(pageSize));
		presenter.requestComments(paramFactory("v4.4", true, "PersonCommentList", map, true), tasktype);
	}
	@Override
	public void onStateChanged(int tasktype) {
		if (tasktype == -100)
			UI_Start();
	}

	@Override
	public void showEmpty() {
		UI_Empty("暂无评价", 0);
	}

	@Override
	public void onLoadFailed(String failureStr, int tasktype) {
		if (tasktype == -100) {
			UI_Failure(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageIndex = 1;
					loadData(-100);
				}
			});
		} else if (tasktype == 200) {
			adapter.setFooterState(5);
		} else if (tasktype == 100) {
			refreshLayout.setRefreshing(false);
			ToastUtils2.showToast(mContext, failureStr);
		}
	}

	@Override
	public void onDataLoaded(PersonCommentInfo bean, int tasktype) {
		// A count that is not a whole number makes parseInt throw here.
		totalCount = Integer.parseInt(bean.count);
		adapter.setFooterState(4);
		if (tasktype == 200) {
			comments.addAll(bean.Comments);
			// Example: after page 2 arrives, the next load-more asks for page 3.
			pageIndex++;
			adapter.setData(comments);
		} else if (tasktype == 100) {
			refreshLayout.setRefreshing(false);
			// Refresh results are page 1, so the next load-more requests page 2.
			pageIndex = 2;
			comments.clear();
			comments.addAll(bean.Comments);
			adapter.setData(comments);
		} else if (tasktype == -100) {
			UI_Success();
			pageIndex = 2;
			comments.clear();
			comments.addAll(bean.Comments);
			adapter.setData(comments);
		}
	}

	@Override
	public void onLoadMore() {
		if (comments.size() >= totalCount)
			adapter.setFooterState(6);
		else
			loadData(200);
	}
}
