/*
 * Shows one order's details: a header filled from the GjUserDetail passed in the intent, and a
 * quote list with its total fetched in the background with the OrderFormInfo message.
 * OrderDetailAsycTask hides the price and list before the call, blocks on AgentApi.getString off
 * the UI thread, then in onPostExecute parses the XML twice, once for the "item" quote rows and
 * once for the "root" summary. A null response shows the retry layout, whose click starts a new
 * task. An issuccess of "0" shows the not-quoted block and the server's message instead of the
 * list.
 */
package com.solvivo.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.adapter.OrderDetailAdappter;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.OrderDetailInfo;
import com.solvivo.home.entity.OrderDetailResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示订单报价详情；显示是否报价及不报价原因
 */

public class OrderDetailsActivity extends BaseActivity{

	ListView						mlistview;							// 报价信息列表
	private TextView				orderowername, allmoney;
	TextView						estate, quotetype, orderstate;
	/**
	 * May be null when the intent carries no GjUserDetail; the header then keeps its layout text
	 * and the request sends an empty orderid.
	 */
	GjUserDetail					gjuser;	
	OrderDetailAdappter				adaper;								// 报价适配对象
	/**
	 * Both come from the root summary of the last response: issuccess "0" means no quote was made,
	 * and content holds its errormessage for the toast.
	 */
	private String 					isseccess,content;					// 查询数据是否返回成功
	private TextView 				tv_null;							// 无网络数据提示
	private RelativeLayout 			rl_null,totall,notoffer;			// 无网络数据布局,报价总价,未报价
	private RelativeLayout 			rl_false; 							// 加载失败所在布局
	private LinearLayout 			ll_loading_error,third_line; 		// 失败刷新
	/**
	 * Kept across reloads and cleared before each refill, so a retry does not duplicate rows.
	 */
	private ArrayList<OrderDetailInfo>	lists						= new ArrayList<OrderDetailInfo>();
	private UserInfo				user;
	private ProgressBar 			mProgressBar;  						// 加载进度

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before content is set, hence before setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.activity_orderdetails_custom);
		// Read before iniviewcustom, which fills the header from it, and before the task, which
		// takes orderid from it.
		gjuser = (GjUserDetail) getIntent().getSerializableExtra("GjUserDetail");
		// user.soufunid is sent as Soufunid by the background request.
		user = mApp.getUserInfo();
		iniviewcustom();
		initdatacustom();
		setlistnercustom();
		setTitle("订单详情");
		setLeft1("返回");
	}

	private void iniviewcustom(){
		third_line = (LinearLayout) findViewById(R.id.third_line);
		notoffer = (RelativeLayout) findViewById(R.id.weibaojia);
		totall = (RelativeLayout) findViewById(R.id.totall);
		// 先将价格部分隐藏，待加载完数据后设置为可见状态
		totall.setVisibility(View.GONE);
		orderowername = (TextView) findViewById(R.id.name);// 业主姓名
		estate = (TextView) findViewById(R.id.buildingname);// 小区名称
		quotetype = (TextView) findViewById(R.id.offer);// 抢单或分配
		orderstate = (TextView) findViewById(R.id.progress);// 订单状态
		allmoney = (TextView) findViewById(R.id.totalmoney);
		if (gjuser != null){
			// 设置文字内容
			if (gjuser.estatename != null && !gjuser.estatename.equals("")){
				estate.setText(gjuser.estatename);
			} else{
				estate.setText("暂无信息");
			}
			if (gjuser.quotetypename != null && !gjuser.quotetypename.equals("")){
				quotetype.setText(gjuser.quotetypename);
			} else{
				quotetype.setText("暂无信息");
			}
			if (gjuser.orderstatename != null && !gjuser.orderstatename.equals("")){
				orderstate.setText(gjuser.orderstatename);
			} else{
				orderstate.setText("暂无信息");
			}
			if (gjuser.ownername != null && !gjuser.ownername.equals("")){
				orderowername.setText(gjuser.ownername);
			} else{
				orderowername.setText("暂无信息");
			}
		}
		rl_false = (RelativeLayout) findViewById(R.id.rl_false_myconstrusite); // 加载失败所在布局
		rl_null = (RelativeLayout) findViewById(R.id.rl_myconstrucsite_null);// 无网络数据布局
		tv_null = (TextView) findViewById(R.id.tv_myconstrucsite_null); // 无网络数据提示
		ll_loading_error = (LinearLayout) findViewById(R.id.ll_loading_error_myconstrusite); // 失败刷新
		mProgressBar = (ProgressBar) findViewById(R.id.myconstrusite_progress); // 加载进度
		mlistview = (ListView) findViewById(R.id.list_order);
	}

	private void initdatacustom(){
		new OrderDetailAsycTask().execute();

	}

	private void setlistnercustom(){
		// On a retry click onPageLoading runs first, but the new task's onPreExecute applies
		// beforePageLoading at once, so the list stays hidden while loading.
		ll_loading_error.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				onPageLoading();
				onPageReload();
			}
		});
	}

	public void onDataLoadingError(){
		rl_false.setVisibility(View.VISIBLE);
		mlistview.setVisibility(View.GONE);
	}

	/**
	 * 刷新获取数据
	 */
	protected void onPageReload(){
		new OrderDetailAsycTask().execute();
	}

	/**
	 * 网络是否正常---显示列表信息
	 */
	private void onPageLoadSuccess(){
		try{
			mlistview.setVisibility(View.VISIBLE); // 列表所在布局
			rl_null.setVisibility(View.GONE);// 无网络数据布局
			rl_false.setVisibility(View.GONE); // 加载失败所在布局
			ll_loading_error.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		} catch (Exception e){}
	}

	/**
	 * 网络异常--提示网络请求失败
	 */
	private void onPageLoadFail(){
		try{
			mlistview.setVisibility(View.GONE); // 列表所在布局
			rl_null.setVisibility(View.GONE);// 无网络数据布局
			rl_false.setVisibility(View.VISIBLE); // 加载失败所在布局
			ll_loading_error.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} catch (Exception e){}
	}

	/**
	 * Unlike onPageLoading, this also hides the list and the total, so earlier prices are not
	 * shown during a request.
	 */
	private void beforePageLoading(){
		try{
			totall.setVisibility(View.GONE);
			mlistview.setVisibility(View.GONE); // 列表所在布局
			rl_false.setVisibility(View.VISIBLE); // 加载失败所在布局
			rl_null.setVisibility(View.GONE);// 无网络数据布局
			ll_loading_error.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e){}
	}

	/**
	 * 正在加载
	 */
	private void onPageLoading(){
		try{
			mlistview.setVisibility(View.VISIBLE); // 列表所在布局
			rl_null.setVisibility(View.GONE);// 无网络数据布局
			rl_false.setVisibility(View.VISIBLE); // 加载失败所在布局
			ll_loading_error.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e){}
	}

	class OrderDetailAsycTask extends AsyncTask<String, Void, Object>{

		@Override
		protected void onPreExecute(){
			beforePageLoading();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params){
			// A missing gjuser sends an empty orderid rather than leaving the key out.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "OrderFormInfo");
			map.put("Soufunid", user.soufunid);
			if (gjuser != null)
				map.put("orderid", gjuser.orderid);
			else
				map.put("orderid", "");
			String resulet = null;
			try{
				UtilsLog.i("hai", "预约===" + AgentApi.getString(map));
				// Runs on the worker thread; any exception leaves resulet null, which
				// onPostExecute treats as a load failure.
				resulet = AgentApi.getString(map);
			} catch (Exception e1){
				e1.printStackTrace();
			}

			return resulet;
		}

		@Override
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
			// Only a null result switches to the retry layout.
			if (result!=null){
				String res = (String) result;
				try{
					@SuppressWarnings("unchecked")
					ArrayList<OrderDetailInfo> orderlist = XmlParserManager
							.getBeanList(res, "item", OrderDetailInfo.class);
					// The adapter is rebuilt on each successful parse, bound to the same lists
					// instance.
					if (orderlist!=null){
						lists.clear();
						lists.addAll(orderlist);
						adaper = new OrderDetailAdappter(OrderDetailsActivity.this, lists);
						mlistview.setAdapter(adaper);
						onPageLoadSuccess();
					}

				} catch (Exception e){
					e.printStackTrace();
				}
				try{
					// The summary is the first "root" element; an empty result makes get(0) throw,
					// which the catch below absorbs, leaving the price block hidden.
					OrderDetailResult mResult = XmlParserManager
							.getBeanList(res, "root", OrderDetailResult.class).get(0);
					String allMoney = mResult.allmoney;
					isseccess=mResult.issuccess;
					content=mResult.errormessage;
					// Not quoted: the not-quoted block and a long toast with errormessage replace
					// the price and list, and return skips the total handling.
					if("0".equals(isseccess)){
						notoffer.setVisibility(View.VISIBLE);
						totall.setVisibility(View.GONE);
						third_line.setVisibility(View.GONE);
						Toast.makeText(OrderDetailsActivity.this, content, Toast.LENGTH_LONG).show();
						onPageLoadSuccess();
						mlistview.setVisibility(View.GONE);
						return;
					}
					// The total branches below are reached only when a quote was made.
					onPageLoadSuccess();
					// The comparison is numeric, so "0", "0.0" and "0.00" all count as zero: the
					// total shows but the list and third_line are hidden, while "1500" shows the
					// total above the list. A non-numeric allmoney throws here and the total stays
					// hidden.
					if (Double.parseDouble(allMoney) == 0.0){
						totall.setVisibility(View.VISIBLE);
						allmoney.setText(allMoney);
						mlistview.setVisibility(View.GONE);
						third_line.setVisibility(View.GONE);
					} else{
						totall.setVisibility(View.VISIBLE);
						allmoney.setText(allMoney);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}else{
				onPageLoadFail();
			}
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
}
