/*
 * Shows a paged, pull-to-refresh list of bids and makes the user answer an image captcha before
 * taking one. BidManagerRequest fetches each page and reports back through the BidListCallback
 * methods, each tagged with the load mode. Those methods decide how the page counter, the bidList
 * behind the adapter and the visible state change. Tapping a bid asks the server for a Base64
 * captcha image and shows it in a reused dialog, then submits the typed code. On a success result
 * the bid leaves the list and IWSubActivity opens with it. Both network calls share one
 * loadingDialog, built on first use.
 */
package com.solvivo.jc.biddingdocuments.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.IWSubActivity;
import com.solvivo.jc.biddingdocuments.adapter.BidListAdapter;
import com.solvivo.jc.biddingdocuments.callback.BidListCallback;
import com.solvivo.jc.biddingdocuments.request.BidManagerRequest;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Result;
import com.solvivo.jc.entity.VerifyCodeInfo;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;
import com.calderel.telvivel.chatmanager.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class BidManagerFragment extends Fragment implements BidListAdapter.OnClick,BidListCallback,XListView.XListViewListener {

	private static final String ARG_POSITION = "position";
	
	private BidListAdapter adapter;
	private AgentApp app;
	private TextView tipsView;
	private ImageView tipsImage,errorImage;
	private BidManagerRequest request;
	private XListView listView;
	private ArrayList<Bid> bidList=new ArrayList<Bid>();
	/**
	 * page is the next page number to request. It starts at 1, is reset to 1 before each first
	 * load or refresh, and goes up by one after every page that arrives. totalCount holds the last
	 * total the server reported and is the limit for load more.
	 */
	private int page=1 , pageSize=20 ,totalCount;
	private HashMap<String, String> requestParams;
	private ProgressBar progressBar;
	private AfinalHttpApi httpApi;
	private Dialog loadingDialog;
	View verificationView;
	private Dialog verificationDialog;
	/**
	 * Stays true until the captcha view has been inflated once. Later dialogs reuse that view and
	 * only rebind its image, text and listeners.
	 */
	private boolean needInflate=true;
	
	/**
	 * position is stored in the arguments, but nothing in this class reads it back.
	 */
	public static BidManagerFragment newInstance(int position) {
		BidManagerFragment f = new BidManagerFragment();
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
		// initView must run before initAdapter, because the adapter is attached to the listView
		// that initView finds.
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
		// Each time the fragment resumes, the list is reloaded from page 1 in first-load mode.
		// This shows the spinner and then replaces every row.
		page=1;
		loadBids(-100);
	}

	@Override
	public void onClick(Bid mBid) {
		requestVerifyCode(mBid);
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
		// This case has no break, but it falls into the empty default, so it only stops the
		// footer.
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
		// Only a first load swaps the list for the progress bar. Refresh and load more keep the
		// list and rely on its pull animations, which the callbacks stop.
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
		httpApi=AfinalHttpApi.getInstance();
		// One dialog instance is built with the view and shown again for each captcha.
		verificationDialog=new Dialog(getActivity(), R.style.verification_code);
		request=new BidManagerRequest(this);
		listView=(XListView)view.findViewById(R.id.xListView);
		tipsView=(TextView)view.findViewById(R.id.tv_tips);
		tipsImage=(ImageView)view.findViewById(R.id.bid_management_tips_img);
		errorImage=(ImageView)view.findViewById(R.id.iv_error);
		// The error image depends on which application package is running. Any other package
		// leaves it without a background.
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
		adapter=new BidListAdapter(getActivity(), bidList, this, 1);
		listView.setAdapter(adapter);
	}

	// loadWay：-100 首次加载，100 刷新，200 加载更多
	private void loadBids(int loadWay) {
		// The shared map is cleared first so that no key from an earlier call is sent again. page
		// and pagesize are read from the fields at call time.
		requestParams.clear();
		requestParams.put("messagename", "AppDealerInfos0209");
		requestParams.put("cityname", app.getUserInfo2().cityname);
		requestParams.put("solvivoId", app.getUserInfo2().soufunid);
		requestParams.put("ckkey", StringUtils.encodeKey(app.getUserInfo2().soufunid));
		requestParams.put("page", String.valueOf(page));
		requestParams.put("pagesize", String.valueOf(pageSize));
		request.load(loadWay, requestParams);
	}

	/**
	 * 显示加载中
	 */
	public void showLoading() {
		// Each show method sets all five state views, so switching states never depends on the
		// previous one.
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		errorImage.setVisibility(View.GONE);
		tipsImage.setVisibility(View.GONE);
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
		tipsImage.setVisibility(View.GONE);
	}
	
	/**
	 * 显示提示信息
	 */
	public void showTips(String str) {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		tipsImage.setVisibility(View.VISIBLE);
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
		tipsImage.setVisibility(View.GONE);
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
		// Paging stops once the list holds as many rows as the server's total. Example: with
		// totalCount 45 and pages of 20 the list grows to 20, 40, then 45 rows, and the next pull
		// only shows the no-more toast.
		if(bidList.size()>=totalCount){
			ToastUtils2.showToast(getActivity(), "暂无更多数据");
			listView.stopLoadMore();
		}else{
			loadBids(200);
		}
	}
	
	/**
	 * Fetches a captcha for the bid. The loading dialog is shown again on every call after the one
	 * that builds it. The request carries the user id, the bid's taskid, and its source under the
	 * key soure.
	 */
	public void requestVerifyCode(final Bid mBid) {
		String taskid = mBid.taskid;
		String source = mBid.source;
		if (loadingDialog == null) {
			loadingDialog = ToastUtils2.createLoadingDialog(getActivity(), "正在处理，请等待...");
		}else {
			loadingDialog.show();
		}
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("messagename", "SendVerifyCode0818");
		paris.put("soufunid", app.getUserInfo2().soufunid);
		paris.put("taskid", taskid);
		paris.put("soure", source);
		// The reply is passed to handleCodeResponse, which parses a VerifyCodeInfo whose message
		// holds the captcha image.
		httpApi.sendRequestWithInterface(paris, new AjaxCallBack(){
			public void onSuccess(Object t) {
				handleCodeResponse((String)t);
			};
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(getActivity(), "网络获取数据失败，请检查网络");
				loadingDialog.dismiss();
			}
			
			// An empty body, an empty message or a parse exception closes the loading dialog
			// and shows a toast.
			public void handleCodeResponse(String t) {
				super.onSuccess(t);
				if (StringUtils.isEmpty(t)) {
					showLoadingFailure("网络获取数据失败，请检查网络");
					return;
				}
				try {
					VerifyCodeInfo bean = JsonParser2.fromJson(t, VerifyCodeInfo.class);
					if (StringUtils.isEmpty(bean.message)) {
						showLoadingFailure("网络获取数据失败，请检查网络");
						return;
					}
					// The loading dialog is dismissed only while the activity is alive. The
					// captcha dialog then opens with the encoded image and the same bid.
					if (getActivity() != null && !getActivity().isFinishing()) {
						loadingDialog.dismiss();
					}
					showVerifyDialog(bean.message, mBid);
				} catch (Exception e) {
					e.printStackTrace();
					showLoadingFailure("网络获取数据失败，请检查网络");
				}
			}
		} , true);
	}

	private void showVerifyDialog(String verifycode, final Bid mBid) {
		// The view is inflated on the first call only. Later calls give the same view fresh
		// listeners bound to the current bid.
		if (needInflate) {
			verificationView = LayoutInflater.from(getActivity()).inflate(R.layout.verification_code, null);
		}
		final EditText verification_code_edit = (EditText) verificationView.findViewById(R.id.verification_code_edit);
		ImageView verification_code_tv = (ImageView) verificationView.findViewById(R.id.verification_code_tv);
		final TextView verification_code_prompt = (TextView) verificationView.findViewById(R.id.verification_code_prompt);
		Button verification_code_submit = (Button) verificationView.findViewById(R.id.verification_code_submit);
		// The code arrives as Base64 image data and is decoded into a bitmap. An empty value
		// leaves whatever image the reused view already shows.
		if (!StringUtils.isEmpty(verifycode)) {
			byte[] decode = Base64.decode(verifycode);
			verification_code_tv.setImageBitmap(BitmapUtils.decodeBytes(decode));
		}
		// The input is cleared each time the dialog is shown, so an old entry is not resubmitted.
		verification_code_edit.setText("");
		verification_code_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image fetches a new captcha, which comes back through this method
				// and refreshes the same dialog.
				requestVerifyCode(mBid);
			}
		});
		verification_code_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.pageName + "-" + LogUtils.pageTitle + "-我要应标", "点击","我要应标");
				// Emptiness is checked on an uppercased copy, while submitVerifyCode receives the
				// text exactly as typed.
				String input_verifycode = verification_code_edit.getText().toString().toUpperCase();
				if (StringUtils.isEmpty(input_verifycode)) {
					verification_code_prompt.setText("请输入验证码");
					verification_code_prompt.setTextColor(Color.RED);
				} else {
					verification_code_prompt.setText("");
					submitVerifyCode(mBid, verification_code_edit.getText().toString());
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}
		});
		verificationDialog.setContentView(verificationView);
		verificationDialog.show();
		needInflate = false;
		// Opens the keyboard on the code box after 300 ms.
		ToastUtils2.showKeyboardDelayed(getActivity(), verification_code_edit, 300L);
	}
	
	/**
	 * Sends the typed code for the bid's task. The parsed Result decides whether the user moves on
	 * to IWSubActivity or stays here with a toast.
	 */
	public void submitVerifyCode(final Bid mBid, String verifycode) {
		if (loadingDialog == null) {
			loadingDialog = ToastUtils2.createLoadingDialog(getActivity(), "正在处理，请等待...");
			
		}else {
			loadingDialog.show();
		}
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("messagename", "apptask");
		paris.put("taskid", mBid.taskid);
		paris.put("verifycode", verifycode);
		paris.put("soufunid", app.getUserInfo2().soufunid);
		httpApi.sendRequestWithInterface(paris, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleVerifyResponse((String)t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(getActivity(), "网络连接超时，请稍后再试！");
				if (getActivity() != null && !getActivity().isFinishing()) {
					loadingDialog.dismiss();
				}
			}
			
			public void handleVerifyResponse(String t) {
				super.onSuccess(t);
				if (StringUtils.isEmpty(t)) {
					showLoadingFailure("网络连接超时，请稍后再试！");
					return;
				}
				LogUtils.d("tag", "得到的结果" + t);
				try {
					Result mResult = JsonParser2.fromJson(t, Result.class);
					// A null parse result is handled like a network failure, but the captcha
					// dialog stays open so the user can retry.
					if (mResult == null) {
						ToastUtils2.showToast(getActivity(), "网络连接超时，请稍后再试！");
						if (getActivity() != null && !getActivity().isFinishing()) {
							loadingDialog.dismiss();
						}
						return ;
					}
					// A result text containing 成功 counts as success. The bid is removed from the
					// list and both dialogs close, then IWSubActivity opens with the bid under
					// bidWanted.
					if (mResult.result != null && mResult.result.contains("成功")) {
						bidList.remove(mBid);
						adapter.notifyDataSetChanged();
						if (getActivity() != null && !getActivity().isFinishing()) {
							loadingDialog.dismiss();
							verificationDialog.dismiss();
						}
						Intent intent = new Intent(getActivity(), IWSubActivity.class);
						intent.putExtra("bidWanted", mBid);
						startActivity(intent);
					} else {
						// Any other answer shows message first, then result, then a fixed timeout
						// text. Both dialogs close, so the user must tap the bid again to get a
						// new captcha.
						if (!StringUtils.isEmpty(mResult.message)) {
							ToastUtils2.showToast(getActivity(), mResult.message);
						} else if (!StringUtils.isEmpty(mResult.result)) {
							ToastUtils2.showToast(getActivity(), mResult.result);
						} else {
							ToastUtils2.showToast(getActivity(), "网络连接超时，请稍后再试！");
						}
						if (getActivity() != null && !getActivity().isFinishing()) {
							loadingDialog.dismiss();
							verificationDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadingFailure("网络连接超时，请稍后再试！");
				}
			}
		}, true);
	}

	private void showLoadingFailure(String msg) {
		// A detached fragment has no activity to show the toast on.
		if (getActivity() != null && !getActivity().isFinishing()) {
			ToastUtils2.showToast(getActivity(), msg);
			loadingDialog.dismiss();
		}
	}
}
