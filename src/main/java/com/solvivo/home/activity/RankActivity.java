/*
 * Shows a paged ranking list from the agent API, filtered by four string codes (statistics type,
 * client type, period, rank subset), in a pull-to-refresh list, and opens a detail screen when a
 * row is tapped. Filters are edited in a popup panel: radio clicks change the live flags at once,
 * and closing the panel either commits them to the before_* copies or restores them from those
 * copies. Each request is a rankAsycnTask that reads the live flags and page on its background
 * thread. flag_load decides whether a result replaces or extends listRank, and flag_dialog decides
 * whether loading uses the full-screen progress bar or the list's own indicators.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.GjRankingEntity;
import com.solvivo.home.entity.ItemRanks;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RankActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * Bound by id through ViewInject: ll_context holds the content, rl_false is the retry view,
	 * rl_tip the empty-result tip, and myView anchors the filter panel.
	 */
	@ViewInject(id=R.id.progress_xlv)private ProgressBar progress_xlv;
 	@ViewInject(id=R.id.lv_context)private XListView lv_context;
 	@ViewInject(id=R.id.ll_context)private LinearLayout ll_context;
 	@ViewInject(id=R.id.rl_false)private RelativeLayout rl_false;
 	@ViewInject(id=R.id.rl_tip)private RelativeLayout rl_tip;
 	@ViewInject(id=R.id.tv_type)private TextView tv_type;
 	@ViewInject(id=R.id.tv_client)private TextView tv_client;
 	@ViewInject(id=R.id.tv_cycle)private TextView tv_cycle;
 	@ViewInject(id=R.id.myView)private View myView;
 	@ViewInject(id=R.id.rl_title)private RelativeLayout rl_title;
 	private RankAdapter rankAdapter;
 	private boolean flag_dialog = true; // 用于加载与刷新时的 加载界面,true代表加载,false请求刷新
 	private int flag_load = 0;// 0为首次加载或点击重试,1为下拉刷新,2为加载更多
 	private boolean flag_f5andload = true; //true代表下拉刷新加载更多,false不可以使用
 	/**
 	 * One-based page sent to the server. onLoadMore raises it before requesting, and an empty
 	 * load-more result lowers it again.
 	 */
 	private int page = 1;
 	/**
 	 * Client type code "0", "1" or "2", matching rb_yixiang, rb_qianyue and rb_qianzai. The
 	 * before_ copy holds the last confirmed value.
 	 */
 	private String client_flag = "0";
 	private String before_client_flag = "0";
 	/**
 	 * Statistics type: "0" city, "1" team, "2" person. initData replaces this starting value with
 	 * "0".
 	 */
 	private String type_flag = "1";
 	private String before_type_flag = "1";
 	/**
 	 * Controls whether rb_city is shown in the filter panel. initData sets it true.
 	 */
 	private boolean isHaveCityItem = false;
 	/**
 	 * Period code "0" to "3": today, this week, this month, this year.
 	 */
 	private String cycle_flag = "0";
 	private String before_cycle_flag = "0";
 	/**
 	 * Rank subset: "0" all, "1" first ten, "2" last ten. It is sent only for the person type, and
 	 * any value but "0" turns off pull gestures.
 	 */
 	private String rank_flag = "0";
 	private String before_rank_flag = "0";
 	/**
 	 * Backing data read directly by RankAdapter. A first load or refresh replaces it; load more
 	 * appends to it.
 	 */
 	private List<ItemRanks> listRank = new ArrayList<ItemRanks>();
 	/**
 	 * Non-null only while the filter panel is open; the header button uses it to decide between
 	 * opening and closing.
 	 */
 	private PopupWindow popuWindow;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.rank);
		setTitle("排名统计");
		setLeft1("返回");
		setRight1("筛选");
		
		// initData must run before the first task, because the task reads the type flag that
		// initData sets.
		initData();
		setListner();
		new rankAsycnTask().execute();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-排名统计");
	}
	private void initData(){
		
		// Both the live and the confirmed type are set, so dismissing the panel without confirming
		// restores city rather than the field's starting value.
		type_flag = "0";
		before_type_flag = "0";
		isHaveCityItem = true;
		setTitle();
		rankAdapter = new RankAdapter();
		lv_context.setAdapter(rankAdapter);
		lv_context.setPullLoadEnable(true);//是否支持上拉加载
		lv_context.setPullRefreshEnable(true);//是否支持下拉刷新操作
	}
	private void setListner(){
		baseLayout.ll_header_right.setOnClickListener(onClick);
		lv_context.setXListViewListener(this);
		lv_context.setOnItemClickListener(this);
		rl_false.setOnClickListener(onClick);
	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_right:
				// Closing the panel from the header discards unconfirmed choices by restoring the
				// confirmed flags.
				if(null!=popuWindow&&popuWindow.isShowing()){
					getbeforeFlag();
					popuWindow.dismiss();
					popuWindow = null;
					baseLayout.tv_header_left.setVisibility(View.VISIBLE);
				}else{
					getPopupWindow();
					popuWindow.showAsDropDown(myView);
					// The left header item is hidden while the panel is open and shown again on
					// every close path.
					baseLayout.tv_header_left.setVisibility(View.GONE);
				}
				break;
			case R.id.rl_false:
				// Retrying after an error reloads with the full-screen progress bar as if it were
				// a first load. page goes back to 1.
				flag_dialog =true;
				flag_load = 0;
				page = 1;
				new rankAsycnTask().execute();
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * Builds a new panel each time it opens. Every close path either saves or restores the flags,
	 * so the live flags equal the confirmed ones when the radio buttons are preset here.
	 */
	private void getPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.choiceconditon, null);
		popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popuWindow.setAnimationStyle(R.style.AnimHead);
		
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		RadioGroup rg_client = (RadioGroup) view.findViewById(R.id.rg_client);
		RadioGroup rg_type = (RadioGroup) view.findViewById(R.id.rg_type);
		RadioGroup rg_cycle = (RadioGroup) view.findViewById(R.id.rg_cycle);
		RadioGroup rg_rank = (RadioGroup) view.findViewById(R.id.rg_rank);
		View view_line = view.findViewById(R.id.view_line);
		RadioButton rb_yixiang = (RadioButton) view.findViewById(R.id.rb_yixiang);
		RadioButton rb_qianyue = (RadioButton) view.findViewById(R.id.rb_qianyue);
		RadioButton rb_qianzai = (RadioButton) view.findViewById(R.id.rb_qianzai);
		RadioButton rb_city = (RadioButton) view.findViewById(R.id.rb_city);
		RadioButton rb_team = (RadioButton) view.findViewById(R.id.rb_team);
		RadioButton rb_person = (RadioButton) view.findViewById(R.id.rb_person);
		RadioButton rb_today = (RadioButton) view.findViewById(R.id.rb_today);
		RadioButton rb_week = (RadioButton) view.findViewById(R.id.rb_week);
		RadioButton rb_month = (RadioButton) view.findViewById(R.id.rb_month);
		RadioButton rb_year = (RadioButton) view.findViewById(R.id.rb_year);
		RadioButton rb_after = (RadioButton) view.findViewById(R.id.rb_after);
		RadioButton rb_allrank = (RadioButton) view.findViewById(R.id.rb_allrank);
		View view_shade = view.findViewById(R.id.view_shade);
		RadioButton rb_before = (RadioButton) view.findViewById(R.id.rb_before);
		
		//初始化数据
		if(isHaveCityItem){
			rb_city.setVisibility(View.VISIBLE);
		}
		if(client_flag.equals("0")){
			rb_yixiang.setChecked(true);
		}else if(client_flag.equals("1")){
			rb_qianyue.setChecked(true);
		}else if(client_flag.equals("2")){
			rb_qianzai.setChecked(true);
		}
		
		// The rank-subset group and its divider are shown only for the person type.
		if(type_flag.equals("1")){
			rb_team.setChecked(true);
			rg_rank.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}else if(type_flag.equals("2")){
			rb_person.setChecked(true);
			rg_rank.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		}else if(type_flag.equals("0")){
			rb_city.setChecked(true);
			rg_rank.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}
		if(cycle_flag.equals("0")){
			rb_today.setChecked(true);
		}else if(cycle_flag.equals("1")){
			rb_week.setChecked(true);
		}else if(cycle_flag.equals("2")){
			rb_month.setChecked(true);
		}else if(cycle_flag.equals("3")){
			rb_year.setChecked(true);
		}
		if(rank_flag.equals("0")){
			rb_allrank.setChecked(true);
		}else if(rank_flag.equals("1")){
			rb_before.setChecked(true);
		}else if(rank_flag.equals("2")){
			rb_after.setChecked(true);
		}
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_city:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","城市");
					rg_rank.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
					// Checking rb_allrank fires the rg_rank listener if it was not already
					// checked. rank_flag is then set to "0" directly as well, because rank subsets
					// apply only to the person type.
					rb_allrank.setChecked(true);
					type_flag = "0";
					rank_flag = "0";
					break;
				case R.id.rb_team:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","团队");
					rg_rank.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
					rb_allrank.setChecked(true);
					type_flag = "1";
					rank_flag = "0";
					break;
				case R.id.rb_person:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","个人 ");
					rg_rank.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
					// Switching to person keeps whatever rank subset is currently held.
					type_flag = "2";
					break;
				default:
					break;
				}

			}
		});
		rg_client.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_yixiang:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","意向");
					client_flag = "0";
					break;
				case R.id.rb_qianyue:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","签约");
					client_flag = "1";
					break;
				case R.id.rb_qianzai:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","潜在");
					client_flag = "2";
					break;
				}
			}
		});
		rg_cycle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_today:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","今日");
					cycle_flag = "0";
					break;
				case R.id.rb_week:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","本周");
					cycle_flag = "1";
					break;
				case R.id.rb_month:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","本月");
					cycle_flag = "2";
					break;
				case R.id.rb_year:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","本年");
					cycle_flag = "3";
					break;
				}
			}
		});
		rg_rank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_allrank:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","全部");
					rank_flag = "0";
					break;
				case R.id.rb_before:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","前十");
					rank_flag = "1";
					break;
				case R.id.rb_after:
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-筛选面板","点击","后十");
					rank_flag = "2";
					break;
				}

			}
		});
		// Tapping the shaded area outside the panel cancels it the same way as the header button.
		view_shade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popuWindow && popuWindow.isShowing()) {
					popuWindow.dismiss();
					popuWindow = null;
					baseLayout.tv_header_left.setVisibility(View.VISIBLE);
					getbeforeFlag();
				}
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null and showing check keeps a second tap from confirming a panel that is
				// already gone.
				if(null!=popuWindow&&popuWindow.isShowing()){
					baseLayout.tv_header_left.setVisibility(View.VISIBLE);
					confirmChoose();
				}
			}
		});
	}
	/**
	 * Saves the selections, refreshes the summary labels and reloads from the full-screen loading
	 * state. page is reset to 1 here.
	 */
	private void confirmChoose(){
		popuWindow.dismiss();
		popuWindow = null;
		flag_dialog = true;
		flag_load = 0;
		page = 1;
		saveFlag();
		setTitle();
		new rankAsycnTask().execute();
	}
	/**
	 * Commits the live filter values as the confirmed ones.
	 */
	private void saveFlag(){
		before_cycle_flag = cycle_flag;
		before_rank_flag  =rank_flag;
		before_type_flag = type_flag;
		before_client_flag= client_flag;
	}
	/**
	 * Rolls the live filter values back to the last confirmed ones.
	 */
	private void getbeforeFlag(){
		cycle_flag =before_cycle_flag ;
		rank_flag = before_rank_flag  ;
		type_flag = before_type_flag ;
		client_flag = before_client_flag;
	}
	/**
	 * Fills the three summary labels from the live flags. A code outside the known set leaves that
	 * label's earlier text.
	 */
	private void setTitle(){
		//显示统计类型
		if(type_flag.equals("0")){
			tv_type.setText("城市");
		}else if(type_flag.equals("1")){
			tv_type.setText("团队");
		}else if(type_flag.equals("2")){
			tv_type.setText("个人");
		}
		//显示客户类型
		if(client_flag.equals("0")){
			tv_client.setText("意向");
		}else if(client_flag.equals("1")){
			tv_client.setText("签约");
		}else if(client_flag.equals("2")){
			tv_client.setText("潜在");
		}
		//显示周期
		if(cycle_flag.equals("0")){
			tv_cycle.setText("今日");
		}else if(cycle_flag.equals("1")){
			tv_cycle.setText("本周");
		}else if(cycle_flag.equals("2")){
			tv_cycle.setText("本月");
		}else if(cycle_flag.equals("3")){
			tv_cycle.setText("本年");
		}
	}

	/**
	 * Runs one ranking request; the activity fields read in doInBackground decide the filters and
	 * the page.
	 */
	class rankAsycnTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "GjRanking");
			map.put("staticstype", type_flag);
			map.put("usertype", client_flag);
			map.put("datetype",cycle_flag);
			// ranktype is added only for the person type, matching the panel, which shows the rank
			// group only then.
			if(type_flag.equals("2")){
				map.put("ranktype",rank_flag);
			}
			map.put("soufunid",mApp.getUserInfo().soufunid);
			map.put("page", page+"");
			// Pages hold 20 rows.
			map.put("pagesize", "20");
			map.put("email", mApp.getUserInfo().email);
			String str = null;
			// Any exception leaves str null, and onPostExecute treats null as a load error.
			try {
				str = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					GjRankingEntity bean = XmlParserManager.getBean(result, GjRankingEntity.class);
					ArrayList<ItemRanks> beanList = XmlParserManager.getBeanList(result, "itemrank", ItemRanks.class);
					if (bean != null) {
						// Only issuccess "1" counts as success; any other value shows the retry
						// view and toasts the server's errormsg.
						if (bean.issuccess.equals("1")) {
							loadSuccuss();
							if (beanList != null) {
								// An empty page after a first load or refresh shows the empty tip.
								// After load more it keeps the rows and lowers page, so a later
								// load more asks for the same page: page 3 returns nothing, page
								// drops to 2, and the next onLoadMore requests 3 again.
								if (beanList.size() == 0) {
									if (flag_load == 0|| flag_load == 1) {
										loadEmpty();
									} else {
										loadHaveData();
										page--;
										Utils.toast(mContext, "暂无更多数据");
									}
								} else {
									loadHaveData();
									// A first load or refresh replaces the rows; load more
									// (flag_load 2) appends them.
									if (flag_load == 0||flag_load == 1) {
										listRank.clear();
									} 
									listRank.addAll(beanList);
									rankAdapter.notifyDataSetChanged();
								}
							} else {
								int beanListLength = 0;
								if(beanListLength == 0){
									// When no list could be parsed, a first load or refresh shows
									// the empty tip, load more keeps the current rows, and page is
									// not lowered.
									if(flag_load == 0|| flag_load == 1){
										loadEmpty();
									}else{
										loadHaveData();
									}
								}else{
									loadError();
								}
							}
						} else {
							loadError();
							Utils.toast(mContext, bean.errormsg);
						}
					} else {
						loadError();

					}

				} catch (Exception e) {
					e.printStackTrace();
					loadError();
				}

			} else {
				loadError();
			}
		}

		/**
		 * loadCancal undoes loadBefore, so the header button is clickable again.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadCancal();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh keeps the list visible and shows the list's own indicator instead of the
		// full-screen bar; page 1 then replaces the rows.
		flag_dialog = false;
		flag_load = 1;
		page=1;
		new rankAsycnTask().execute();
	}

	@Override
	public void onLoadMore() {
		flag_dialog = false;
		flag_load = 2;
		// page is raised before the request; onPostExecute lowers it if the page comes back empty.
		page++;
		new rankAsycnTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are offset by one from listRank, so list position 1 reads row 0. City and
		// team rows open TeamRankActivity with cityid or groupid; person rows open
		// PersonDetailsActivity.
		if (type_flag.equals("0")) {
			Intent intent =new Intent(RankActivity.this,TeamRankActivity.class);
			intent.putExtra("cityid",listRank.get(position-1).cityid);
			intent.putExtra("datetype", cycle_flag);
			intent.putExtra("usertype", client_flag);
			intent.putExtra("staticstype", type_flag);
			startActivity(intent);
		} else if (type_flag.equals("1")) {
			Intent intent =new Intent(RankActivity.this,TeamRankActivity.class);
			intent.putExtra("groupid", listRank.get(position-1).groupid);
			intent.putExtra("datetype", cycle_flag);
			intent.putExtra("usertype", client_flag);
			intent.putExtra("staticstype", type_flag);
			startActivity(intent);
		} else if (type_flag.equals("2")) {
			Intent intent = new Intent(RankActivity.this,PersonDetailsActivity.class);
			intent.putExtra("soufunid", listRank.get(position-1).personalsoufunid);
			intent.putExtra("datetype", cycle_flag);
			// The person screen receives the client type under the key "clienttype", not
			// "usertype".
			intent.putExtra("clienttype", client_flag);
			startActivity(intent);
		}

	}
	//加载前
	private void loadBefore(){
		// The pull setting is decided here from the rank subset, but loadSuccuss applies it only
		// after a successful response.
		if(rank_flag.equals("0")){
			flag_f5andload = true;
		}else{
			flag_f5andload = false;
		}
		rl_false.setVisibility(View.GONE);
		// flag_dialog true hides the content behind the full-screen progress bar; false keeps the
		// list visible.
		if(flag_dialog){
		ll_context.setVisibility(View.GONE);
		progress_xlv.setVisibility(View.VISIBLE);
		}else{
			ll_context.setVisibility(View.VISIBLE);
			progress_xlv.setVisibility(View.GONE);
		}
		// The filter button is disabled while a request runs, so the filters cannot change under
		// the background task. Every completion path (success, error, cancel) turns it back on.
		// The path where onPostExecute catches a parse exception does too, through loadError().
		baseLayout.ll_header_right.setClickable(false);
	}
	//加载成功
	private void loadSuccuss(){
		// Leaves rl_tip alone, because onPostExecute calls loadEmpty or loadHaveData right after
		// this.
		rl_false.setVisibility(View.GONE);
		progress_xlv.setVisibility(View.GONE);
		ll_context.setVisibility(View.VISIBLE);
		// Both indicators are stopped, whichever one started the request.
		lv_context.stopRefresh();
		lv_context.stopLoadMore();
		if(flag_f5andload){
			lv_context.setPullLoadEnable(true);
			lv_context.setPullRefreshEnable(true);
		}else{
			lv_context.setPullLoadEnable(false);
			lv_context.setPullRefreshEnable(false);
		}
		baseLayout.ll_header_right.setClickable(true);
	}
	//加载失败
	private void loadError(){
		// Any failure, including one during refresh or load more, replaces the content with the
		// retry view; listRank keeps its rows.
		rl_false.setVisibility(View.VISIBLE);
		progress_xlv.setVisibility(View.GONE);
		ll_context.setVisibility(View.GONE);
		lv_context.stopRefresh();
		lv_context.stopLoadMore();
		baseLayout.ll_header_right.setClickable(true);
	}
	//取消
	private void loadCancal(){
		progress_xlv.setVisibility(View.GONE);
		// A cancelled full-screen load shows the retry view, while a cancelled refresh or load
		// more keeps the list showing.
		if(flag_dialog){
			rl_false.setVisibility(View.VISIBLE);
			ll_context.setVisibility(View.GONE);
		}else{
			rl_false.setVisibility(View.GONE);
			ll_context.setVisibility(View.VISIBLE);
			loadHaveData();
		}
		lv_context.stopRefresh();
		lv_context.stopLoadMore();
		baseLayout.ll_header_right.setClickable(true);
	}
	//加载无数据
	private void loadEmpty(){
		// Swaps the list for the empty-result tip inside the content area.
		rl_tip.setVisibility(View.VISIBLE);
		lv_context.setVisibility(View.GONE);
	}
	//加载有数据
	private void loadHaveData(){
		rl_tip.setVisibility(View.GONE);
		lv_context.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads listRank directly, so changes show only after notifyDataSetChanged.
	 */
	class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listRank.size();
		}

		@Override
		public Object getItem(int position) {
			return listRank.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates rank_list and stores its child views in a
			// ViewHolder tag.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.rank_list, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_rank = (TextView) convertView
						.findViewById(R.id.tv_rank);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_num = (TextView) convertView
						.findViewById(R.id.tv_num);
				viewHolder.lv_line = convertView.findViewById(R.id.lv_line);
				viewHolder.lv_line1 = convertView.findViewById(R.id.lv_line1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_rank.setText(listRank.get(position).ranknum);
			viewHolder.tv_name.setText(listRank.get(position).itemname);
			viewHolder.tv_num.setText(listRank.get(position).count);
			int rankLength = listRank.size();
			// A row whose ranknum equals the previous row's hides its rank and top line, so tied
			// entries share one visible rank: with ranknums "1","2","2","3", the third row shows
			// no rank.
			if (position != 0) {
				if (listRank.get(position).ranknum.equals(listRank.get(position - 1).ranknum)) {
					viewHolder.tv_rank.setVisibility(View.INVISIBLE);
					viewHolder.lv_line.setVisibility(View.INVISIBLE);
					viewHolder.lv_line1.setVisibility(View.GONE);
				} else {
					viewHolder.tv_rank.setVisibility(View.VISIBLE);
					viewHolder.lv_line.setVisibility(View.VISIBLE);
					viewHolder.lv_line1.setVisibility(View.GONE);
				} 
			}else if(position == 0){
				viewHolder.tv_rank.setVisibility(View.VISIBLE);
				viewHolder.lv_line.setVisibility(View.VISIBLE);
				viewHolder.lv_line1.setVisibility(View.GONE);
			}
			// Only the last row shows the bottom line lv_line1; for 20 rows that is position 19.
			if(position +1 == rankLength){
				viewHolder.lv_line1.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView tv_rank;
			private TextView tv_name;
			private TextView tv_num;
			private View lv_line;
			private View lv_line1;
		}
	}

}
