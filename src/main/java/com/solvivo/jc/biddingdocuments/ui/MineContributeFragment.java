/*
 * Shows a paged, pull-to-refresh list of the user's own bid tasks, and tapping one opens
 * IWSubActivity with that bid. MineContributeRequest fetches each page and reports through the
 * MineContributeCallback methods, each tagged with the load mode. Those methods switch between the
 * loading, list, tip and error views and manage the page counter and the bidList shown by the
 * adapter. Paging works as in BidManagerFragment, but there is no captcha step and only four state
 * views.
 */
package com.solvivo.jc.biddingdocuments.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.IWSubActivity;
import com.solvivo.jc.biddingdocuments.adapter.BidListAdapter;
import com.solvivo.jc.biddingdocuments.callback.MineContributeCallback;
import com.solvivo.jc.biddingdocuments.request.MineContributeRequest;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MineContributeFragment extends Fragment implements BidListAdapter.OnClick,MineContributeCallback,XListView.XListViewListener {

	private static final String ARG_POSITION = "position";
	
	private BidListAdapter adapter;
	private AgentApp app;
	private TextView tipsView;
	private ImageView errorImage;
	private MineContributeRequest request;
	private XListView listView;
	private ArrayList<Bid> bidList=new ArrayList<Bid>();
	/**
	 * page starts at 1, is reset before each first load or refresh, and advances after every page
	 * that arrives. totalCount is the last total the server reported.
	 */
	private int page=1 , pageSize=20 ,totalCount;
	private HashMap<String, String> requestParams;
	private ProgressBar progressBar;

	/**
	 * position goes into the arguments, but this class never reads it.
	 */
	public static MineContributeFragment newInstance(int position) {
		MineContributeFragment f = new MineContributeFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.bidmanagerfragmnet_layout, container, false);
		initView(view);
		initAdapter();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1 in first-load mode, which shows the spinner and then
		// replaces the rows.
		page=1;
		loadBids(-100);
	}

	@Override
	public void onClick(Bid mBid) {
		// Tapping a bid opens it directly, with no verification step.
		Intent intent = new Intent();
		intent.setClass(getActivity(), IWSubActivity.class);
		intent.putExtra("bidWanted", mBid);
		startActivity(intent);
	}

	@Override
	public void loadBidsCallBack(int loadWay,ArrayList<Bid> bidList, int totalCount) {
		this.totalCount=totalCount;
		switch (loadWay) {
		case -100:
			this.bidList.clear();
			showList();
			break;
		case 100:
			listView.stopRefresh();
			this.bidList.clear();
			break;
		case 200:
			listView.stopLoadMore();
		default:
			break;
		}
		page++;
		this.bidList.addAll(bidList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadFailureCallBack(int loadWay, String failureStr) {
		switch (loadWay) {
		case -100:
			showError();
			break;
		case 100:
			listView.stopRefresh();
			break;
		case 200:
			listView.stopLoadMore();
			break;
		default:
			break;
		}
		ToastUtils2.showToast(getActivity(), failureStr);
	}

	@Override
	public void loadingCallBack(int loadWay) {
		if(loadWay==-100){
			showLoading();
		}
	}

	@Override
	public void tipsCallBack(String tipStr) {
		showTips(tipStr);
	}

	private void initView(View view) {
		requestParams=new HashMap<String, String>();
		app=AgentApp.getInstance();
		request=new MineContributeRequest(this);
		listView=(XListView)view.findViewById(R.id.xListView);
		tipsView=(TextView)view.findViewById(R.id.tv_tips);
		errorImage=(ImageView)view.findViewById(R.id.iv_error);
		if("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())){
			errorImage.setBackgroundResource(R.drawable.loading_error_jcb);
		}else if("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())){
			errorImage.setBackgroundResource(R.drawable.loading_error);
		}
		progressBar=(ProgressBar)view.findViewById(R.id.progress);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	private void initAdapter() {
		// The shared adapter gets mode 2 here, where BidManagerFragment passes 1.
		adapter=new BidListAdapter(getActivity(), bidList, this, 2);
		listView.setAdapter(adapter);
	}

	// loadWay：-100 首次加载，100 刷新，200 加载更多
	private void loadBids(int loadWay) {
		requestParams.clear();
		// The fixed status and mobiletype values are sent with every page, together with the
		// current user id, page and size.
		requestParams.put("messagename", "AppTaskList");
		requestParams.put("solvivoId", app.getUserInfo2().soufunid);
		requestParams.put("status", "0");
		requestParams.put("mobiletype", "1");
		requestParams.put("page", String.valueOf(page));
		requestParams.put("pagesize", String.valueOf(pageSize));
		request.load(loadWay, requestParams);
	}

	/**
	 * 显示加载中
	 */
	public void showLoading() {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		errorImage.setVisibility(View.GONE);
		tipsView.setVisibility(View.GONE);
	}

	/**
	 * 显示列表
	 */
	public void showList() {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		tipsView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示提示信息
	 */
	public void showTips(String str) {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(str);
	}
	
	/**
	 * 显示加载错误
	 */
	public void showError() {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		tipsView.setVisibility(View.GONE);
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	public void onRefresh() {
		page=1;
		loadBids(100);
	}

	@Override
	public void onLoadMore() {
		// Load more stops once the rows reach the server total. Example: with a total of 40, pages
		// of 20 fill 20 then 40 rows, and the next pull only shows the no-more toast.
		if(bidList.size()>=totalCount){
			ToastUtils2.showToast(getActivity(), "暂无更多数据");
			listView.stopLoadMore();
		}else{
			loadBids(200);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
