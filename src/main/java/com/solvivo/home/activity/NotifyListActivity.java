/*
 * Shows the signed-in user's notices in a paged pull-to-refresh list, fetched as XML through
 * mHttpApi with the NoticeList message and the user's soufunid. httpMethod builds the request, and
 * its callback parses the response and posts the page to handler, which appends it or replaces the
 * list before notifying NotifyAdapter. The flags flag, firstNetwork and refreshTag are set by
 * onRefresh and onLoadMore before httpMethod runs, and decide the page number, whether the dialog
 * appears and whether rows are replaced. A count of "0" shows the empty layout, and a failed or
 * unparsable response shows the retry layout.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.NotifyListbean;
import com.solvivo.jc.entity.Notifybean;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class NotifyListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener{
	@ViewInject(id = R.id.lv_notifylistview)
	XListView lv_notifylistview; // 列表
	@ViewInject(id = R.id.rl_notifylistview)
	RelativeLayout rl_notifylistview; // 列表所在布局
	@ViewInject(id = R.id.rl_notifylistview_null)
	RelativeLayout rl_notifylistview_null;// 无网络数据布局
	@ViewInject(id = R.id.tv_notifylistview_null)
	TextView tv_notifylistview_null; // 无网络数据提示
	@ViewInject(id = R.id.rl_false_notifylistview)
	RelativeLayout rl_false_notifylistview; // 加载失败所在布局
	@ViewInject(id = R.id.ll_loading_error_notifylistview)
	LinearLayout ll_loading_error_notifylistview; // 失败刷新
	@ViewInject(id = R.id.notifylistview_progress)
	ProgressBar notifylistview_progress; // 加载进度
	/**
	 * Set by onRefresh so the pull-to-refresh header, not the blocking dialog, shows progress; it
	 * is reset to false once the request starts.
	 */
	private boolean flag = false;
	/**
	 * Size of notifyList at the last onLoadMore, compared there with the server total.
	 */
	private int lastItem = 0;
	/**
	 * Backing list shared by reference with NotifyAdapter; handler changes it in place so
	 * notifyDataSetChanged picks up the new rows.
	 */
	private List<NotifyListbean> notifyList = null;
	/**
	 * Most recently parsed page of notices, carried to handler in Message.obj.
	 */
	private ArrayList<NotifyListbean> listbean=null;
	private NotifyAdapter adapter = null;
	private Dialog dialog;
	private String username=null;
	/**
	 * Starts at 1; after the first request httpMethod recomputes it from the number of rows
	 * already loaded.
	 */
	private int pageindex = 1; // 页数
	private int pagesize = 20; // 每页条数
	/**
	 * Becomes Message.what: 0 makes handler append the page, 1 makes it replace the list.
	 */
	private int refresh = 0;// 刷新
	/**
	 * While true, httpMethod sends pageindex unchanged and then clears this flag; onRefresh sets
	 * it again so a refresh asks for page 1.
	 */
	private boolean firstNetwork = true; // 是否第一次加载
	/**
	 * Set by onRefresh so the next successful response clears notifyList instead of appending to
	 * it.
	 */
	private boolean refreshTag = false;	//刷新加载标记
		
	/**
	 * Assigned in onCreate from the injected notifylistview_progress.
	 */
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_notitylist);
		mProgressBar = notifylistview_progress;
		// One dialog is created here and reused: the request callback shows it in onStart and
		// dismisses it on success or failure.
		dialog = Utils.showProcessDialog(mContext, "正在加载...");
		setTitle("通知");
		setLeft1("返回");
		notifyList = new ArrayList<NotifyListbean>();
		// Listeners and adapter are in place before the first request, so the response path finds
		// the list configured and adapter non-null.
		initListener();
		adapter = new NotifyAdapter(notifyList);
		lv_notifylistview.setAdapter(adapter);
		// Initial load; firstNetwork is still true, so page 1 with 20 items is requested.
		httpMethod();
		
		username = getIntent().getStringExtra("username");
	}

	/**
	 * http请求
	 */
	protected void httpMethod() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "NoticeList");
		map.put("soufunid", mApp.getUserInfo().soufunid);
		if (firstNetwork) {
			map.put("pageindex", pageindex + "");
			map.put("pagesize", pagesize + "");
			firstNetwork = false;
		} else {
			// Derives the next page from rows already held, at 20 per page: 40 rows give 40/20+1 =
			// 3, and 45 rows still give 3 through integer division.
			pageindex = notifyList.size() / 20 + 1;
			map.put("pageindex", pageindex + "");
			map.put("pagesize", pagesize + "");
		}
		// The request runs asynchronously; only the callback methods below change the UI and the
		// list.
		mHttpApi.get(map, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The dialog is dismissed before switching to the failure layout, which offers a
				// retry.
				dialog.dismiss();
				onPageLoadFail();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				// Decides between the blocking dialog and the list's own pull-down header for this
				// request.
				if (!flag) {
					dialog.show();
				}
				flag = false;
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				dialog.dismiss();
				super.onSuccess(t);
				try {
					// After the root bean parses, the total is read from the static
					// Notifybean.count, the same value onLoadMore uses as the server total.
					Notifybean bean = XmlParserManager.getBean(t,Notifybean.class);
					if (bean != null){
						// A total of "0" shows the empty layout with 暂无通知 and stops the list
						// animations; no message reaches handler in this case.
						if(Notifybean.count.equals("0")){
							UtilsLog.i("info", "onSuccess()"+t);
								rl_notifylistview.setVisibility(View.GONE); // 列表所在布局
								rl_notifylistview_null.setVisibility(View.VISIBLE);// 无网络数据布局
								tv_notifylistview_null.setText("暂无通知"); // 无网络数据提示
								onLoad();
								refreshTag = false;
						}else{
							// A refresh tags the page with what = 1 so handler clears the old rows
							// first; refreshTag is cleared so later pages append.
							if(refreshTag){
								refresh = 1;
								listbean = XmlParserManager
								.getBeanList(t, "notice", NotifyListbean.class);
							// Message.obtain reuses a pooled message; sending it through handler
							// defers the list change to a later turn of the main looper.
							Message msg = Message.obtain();
							msg.obj = listbean;
							msg.what = refresh;
							handler.sendMessage(msg);
							refreshTag = false;
							}else{
								// Load-more path: what = 0, so handler appends this page after the
								// existing rows.
								refresh = 0;
								listbean = XmlParserManager
								.getBeanList(t, "notice", NotifyListbean.class);
							Message msg = Message.obtain();
							msg.obj = listbean;
							msg.what = refresh;
							handler.sendMessage(msg);
							}
							
						}
					
					} 
			 } catch (Exception e) {
					// A parse failure stops the header and footer animations and shows the retry
					// layout instead of the list.
					e.printStackTrace();
					onLoad();
					onPageLoadFail();
				}
			}
		});
	}
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to that looper
	 * and handleMessage may change views.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// msg.obj carries the list parsed in onSuccess, hence the unchecked cast.
			ArrayList<NotifyListbean> handlerList = (ArrayList<NotifyListbean>)msg.obj;
			onPageLoadSuccess();
			onLoad();
			// With 20 rows shown, a load-more page of 20 leaves 40 rows, while a refresh page of
			// 20 leaves exactly those 20.
			if(msg.what==0){
				notifyList.addAll(handlerList);
				adapter.notifyDataSetChanged();
			}else{
				notifyList.clear();
				notifyList.addAll(handlerList);
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 监听的方法
	 */

	private void initListener() {
		// This activity receives both pull-down refresh and pull-up load-more callbacks, and
		// handles the retry click in onClick.
		lv_notifylistview.setXListViewListener(this);
		lv_notifylistview.setPullLoadEnable(true);
		lv_notifylistview.setPullRefreshEnable(true);
		ll_loading_error_notifylistview.setOnClickListener(this);
	}
	/**
	 * 刷新监听事件
	 */
	
	@Override
	public void onRefresh() {
		// All four fields are set before httpMethod reads them, so the request goes out as page 1
		// without the dialog and its result replaces the list.
		flag = true;
		firstNetwork = true;
		pageindex = 1;
		refreshTag = true;
		httpMethod();
	}
	/**
	 * 加载监听事件
	 */
	
	@Override
	public void onLoadMore() {
		lastItem = notifyList.size();

		// Compares loaded rows with the total from the last response: 40 rows of 40 only shows
		// 暂无更多数据 and sends nothing, while 20 of 40 requests the next page.
		int count = Integer.parseInt(Notifybean.count.toString());
		if (lastItem >= count) {
			Utils.toast(this, "暂无更多数据");
		} else {
			// With firstNetwork false, httpMethod computes pageindex from notifyList.size().
			firstNetwork = false;
			httpMethod();
		}
	}
	/**
	 *页面刷新 
	 */
	@Override
	public void onClick(View v) {
		UtilsLog.log("info", "进入onClick中");
		super.onClick(v);
		switch(v.getId()){
		// Retry from the failure layout: the progress state is shown, then the request is sent
		// again; firstNetwork is already false, so the page comes from the current row count (0
		// rows gives page 1).
		case R.id.ll_loading_error_notifylistview:
			onPageLoading();
			// 从http获取数据
			onPageReload();
		break;
		default:
		break;
		}

	}
	
	/**
	 * 网络是否正常---显示列表信息
	 */
	private void onPageLoadSuccess(){
		try{
			rl_notifylistview.setVisibility(View.VISIBLE); // 列表所在布局
			rl_notifylistview_null.setVisibility(View.GONE);// 无网络数据布局
			rl_false_notifylistview.setVisibility(View.GONE); // 加载失败所在布局
			ll_loading_error_notifylistview.setVisibility(View.GONE); 
			// Hides the loading progress bar.
			mProgressBar.setVisibility(View.GONE);
		}catch (Exception e) { }
	}
	/**
	 * 网络异常--提示网络请求失败
	 */
	private void onPageLoadFail(){
		try{
			rl_notifylistview.setVisibility(View.GONE); // 列表所在布局
			rl_notifylistview_null.setVisibility(View.GONE);// 无网络数据布局
			rl_false_notifylistview.setVisibility(View.VISIBLE); // 加载失败所在布局
			ll_loading_error_notifylistview.setVisibility(View.VISIBLE); // 失败刷新
			mProgressBar.setVisibility(View.GONE);
		}catch (Exception e) { }
	}
	/**
	 * 正在加载
	 */
	private void onPageLoading(){
		try {
			// List area and failure area are both shown, with the progress bar visible and the
			// retry button hidden while the reload runs.
			rl_notifylistview.setVisibility(View.VISIBLE); // 列表所在布局
			rl_notifylistview_null.setVisibility(View.GONE);// 无网络数据布局
			rl_false_notifylistview.setVisibility(View.VISIBLE); // 加载失败所在布局
			ll_loading_error_notifylistview.setVisibility(View.GONE); 
			mProgressBar.setVisibility(View.VISIBLE);
		}catch (Exception e) { }
	}
	/**
	 * Called after a parsed response or a parse error so the refresh header and load-more footer
	 * stop spinning.
	 */
	private void onLoad() {
		lv_notifylistview.stopRefresh();
		lv_notifylistview.stopLoadMore();
	}
	
	/**
	 * 刷新获取数据
	 */
	protected void onPageReload(){
		httpMethod();
	}
	/**
	 * 适配器
	 *
	 */
	class NotifyAdapter extends BaseAdapter{
		/**
		 * Same list object as notifyList, so changes made by handler appear after
		 * notifyDataSetChanged.
		 */
		private List<NotifyListbean> list;
		private LayoutInflater inflater;

		public NotifyAdapter(List<NotifyListbean> list) {
			this.list = list;
			inflater = LayoutInflater.from(NotifyListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}
		/**
		 * 设置list的item布局
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is passed; the ViewHolder tag saves the
			// findViewById lookups on reuse.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.notifylist_item, null);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_notify_title);
				viewHolder.timeTv =(TextView) convertView.findViewById(R.id.tv_notify_time);
				viewHolder.yezhuTv =(TextView) convertView.findViewById(R.id.tv_yezhuname);
				viewHolder.gongdiTv =(TextView) convertView.findViewById(R.id.tv_gongdiname);
				viewHolder.yanshouTimeTv =(TextView) convertView.findViewById(R.id.tv_yanshoutime);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			NotifyListbean bean = list.get(position);
			UtilsLog.i("info", "adapter: "+list.get(position).toString());
			String title = bean.title;
			viewHolder.titleTv.setText(title);
			// Drops the last three characters of createtime, so a value ending in "12:30:45" is
			// shown ending in "12:30"; createtime must be at least three characters long.
			String time = bean.createtime.substring(0, bean.createtime.length()-3);
			viewHolder.timeTv.setText(time);
				/**
				 * 处理content内容将业主，工地，验收时间分开显示
				 */
			String str = bean.content.trim();
			// content is split at its first and last "|": "A|B|C" gives 业主 "A", 工地 "B" and 验收时间
			// "C", while "A|B|X|C" puts "B|X" in the middle field; fewer than two "|" make a
			// substring call throw.
			int first =str.indexOf("|");
			int last = str.lastIndexOf("|");
			String yuzhuStr = str.substring(0, first);
			String gongdiStr = str.substring(first+1, last);
			String yanshouStr = str.substring(last+1, str.length());
			viewHolder.yezhuTv.setText(yuzhuStr);
			viewHolder.gongdiTv.setText(gongdiStr);
			viewHolder.yanshouTimeTv.setText(yanshouStr);
			return convertView;
		} 
		/**
		 * Per-row cache of the five TextViews, stored as the row view's tag.
		 */
		class ViewHolder{
			public TextView timeTv ;
			public TextView titleTv ;
			public TextView yezhuTv ;
			public TextView gongdiTv ;
			public TextView yanshouTimeTv ;
		}
	}

	
}
