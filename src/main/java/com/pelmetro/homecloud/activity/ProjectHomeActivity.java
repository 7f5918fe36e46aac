/*
 * Builds a project home screen from a chain of background requests. On each resume it fetches the
 * user's menu; when ActionGroupCode is "2003" or "2011" it then fetches a statistics summary from
 * one of two endpoints, followed by a ranking list and a cooperation period, each started from the
 * previous task's onPostExecute. The results fill a product header, a coloured legend list, a dial
 * animated from a worker thread, three bottom counters, a paged grid of menu shortcuts and a
 * bar-chart ranking whose metric is picked from a popup. Activity fields carry state between the
 * tasks: mFunDetails from the menu is paged once statistics succeed, txyEntity supplies dates to
 * one ranking request, and OrderId with isOrder lets an order picked from a dropdown reload the
 * statistics. A Handler advances a banner gallery, and menu taps are dispatched by each entry's
 * code.
 */
package com.pelmetro.homecloud.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.xsjl.eb.EB_CustomerManagerActivity;
import com.pelmetro.homecloud.activity.xsjl.txy.TXY_CustomerManagerActivity;
import com.pelmetro.homecloud.activity.zygw.ZYGW_CustomerManagerActivity;
import com.pelmetro.homecloud.adapter.TXY_OrderSpannerAdapter;
import com.pelmetro.homecloud.entity.ADInfoEntity.ADInfo;
import com.pelmetro.homecloud.entity.ActionInfo;
import com.pelmetro.homecloud.entity.ActionInfoListEntity;
import com.pelmetro.homecloud.entity.CooperationPeriodDate;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.StatisticsFirstEntity;
import com.pelmetro.homecloud.entity.StatisticsFirstEntity.ChartItemEntity;
import com.pelmetro.homecloud.entity.StatisticsFirstEntity.HomeItemEntity;
import com.pelmetro.homecloud.entity.StatisticsFirstEntity.OrderInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.ZygwListEntity;
import com.pelmetro.homecloud.entity.ZygwListEntity.ZygwEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.GridViewPager;
import com.pelmetro.homecloud.view.HomeRoundBar;
import com.pelmetro.homecloud.view.HorizontalChartView;
import com.pelmetro.homecloud.view.ImageGallery;
import com.pelmetro.homecloud.view.MyListView;
import com.pelmetro.homecloud.view.NoScrollGridView;
import com.pelmetro.homecloud.view.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectHomeActivity extends MainActivity implements OnItemClickListener {
	/**
	 * Screen width in pixels, read once in onCreate from the default display.
	 */
	private int mwidth;
	private LinearLayout ll_headline;
	private View ll_header_left, ll_header_right;
	private TextView tv_renew, tv_renew_btn;
	private Button btn_againUpload;
	protected SolviVoApplication mApp = SolviVoApplication.getSelf();
	private ShareUtils share;
	private LinearLayout ll_imgswitch, ll_withOutData, ll_content, ll_renew;
	private RelativeLayout rl_ad;
	private ImageGallery ad_gallery;
	private RemoteImageView iv_ad;
	ImageView currentImg;
	private List<ADInfo> adInfoList;
	private LayoutInflater inflater;
	/**
	 * Shared result flag for the request chain. It is set back to true only where a task opens the
	 * progress dialog, and any failed step sets it to false, so the statistics tasks read a value
	 * that earlier steps may already have changed.
	 */
	private boolean isSuccess = true;
	private Dialog mProcessDialog;
	private MyListView mRightLv, lv_zygw_rank;
	private List<HomeItemEntity> mItemInfos;
	/**
	 * Legend rows from the last statistics result. ColorAdapter reads this field directly rather
	 * than holding its own copy.
	 */
	private List<ChartItemEntity> mChartInfos;
	private ColorAdapter mRightAdapter;
	private ListView popListView, lv_pop_customer;
	private TextView mBottomNullTv, tv_title_bottom_1, tv_title_bottom_2, tv_title_bottom_3, tv_num_bottom_1,
			tv_num_bottom_2, tv_export_data, tv_num_bottom_3, tv_tip;
	private ChartAdapter chartAdapter;
	/**
	 * Ranking rows currently shown. It is set to null while a ranking request is pending so that
	 * row taps are ignored until new rows arrive.
	 */
	private List<ZygwEntity> mCloudItems;
	private ImageView mCloudImg, mCloudArrow;
	private TextView mCloudNameTv, mCloudDateTv, tv_span;
	private List<OrderInfo> mOrderInfos;
	private TXY_OrderSpannerAdapter mSpannerAdapter;
	/**
	 * Menu entries from GetUserRightTask. They stay unpaged until a statistics task succeeds and
	 * calls setBottomPager.
	 */
	private List<ActionInfo> mFunDetails;

	/** 轮播 **/
	private List<GridView> mGridList;
	private GridViewPager mBottomPager;
	private BottomPagerAdapter mPagerAdapter;
	private LinearLayout mDotsContainer;
	/**
	 * Banner timing in milliseconds, used both for auto-advance and for the pause after a drag.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	// 表盘
	private HomeRoundBar mHomeRoundBar;
	/**
	 * Dial values in percent. They are filled either by parsing the legend strings or by dividing
	 * counts, and are kept from the previous load when a result supplies neither.
	 */
	private float percent, percentWhite;
	/**
	 * Ranking metric labels, filled in initView only for the "2003" and "2011" groups. The index
	 * of the chosen label is stored in span_selected, and the label text selects the request
	 * parameter.
	 */
	private List<String> mSpans;
	/**
	 * Maximum bar length handed to each HorizontalChartView: the screen width minus 30dp converted
	 * to pixels.
	 */
	private int maxLength;
	/**
	 * mPopView is the full-screen order dropdown built in showPop. popWindow is a single instance
	 * reused by Utils.showPop for the metric list.
	 */
	private PopupWindow mPopView, popWindow;
	private String chartColor1, chartColor2;
	/**
	 * Current dial value stepped by ThreadProgress toward percent.
	 */
	private float progress = 0;
	/**
	 * Last successful "2003" statistics result. GetTXYZYGWRank reads its DtBegin and DtEnd as the
	 * ranking date range.
	 */
	private StatisticsFirstEntity txyEntity;
	private boolean hasAD = false;
	/**
	 * Index of the order whose OrderID matches the loaded result. It is passed as a string to the
	 * dropdown adapter.
	 */
	private int OrderIndex = 0;
	/**
	 * Order sent as "orderid" in the statistics request. It starts at "0" and is replaced when the
	 * user picks an order from the dropdown.
	 */
	private String OrderId = "0";
	/**
	 * True only while a statistics reload triggered by an order pick is in flight. It makes
	 * GetTXYTask open its own progress dialog and is reset in onPostExecute.
	 */
	private boolean isOrder = false;
	/**
	 * Position in mSpans of the ranking metric in use. It starts at 0, which matches the first
	 * label shown by initView.
	 */
	private int span_selected = 0;
	/**
	 * Content view of the order dropdown, inflated once in initView and reused by every
	 * PopupWindow that showPop creates.
	 */
	private View pop_customer;
	private String IsTianXiaYun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the user object saved under "savedInstanceStateUserInfo" before any view or
		// request reads mApp.getUserInfo().
		if (savedInstanceState != null) {
			Userinfo u = (Userinfo) savedInstanceState.getSerializable("savedInstanceStateUserInfo");
			if (u != null) {
				mApp.setUserInfo(u);
			}
		}
		setView(R.layout.temp_home_layout);
		mwidth = getWindowManager().getDefaultDisplay().getWidth();
		// Example: on a 1080px-wide screen at density 3, 30dp is 90px, so maxLength is 990.
		maxLength = mwidth - Utils.dip2px(this, 30);
		share = new ShareUtils(mContext);
		mApp = SolviVoApplication.getSelf();
		// fetchIntent runs before initView because initView picks the metric labels from the
		// ActionGroupCode this call stores.
		fetchIntent();
		initView();
		registerListener();
		// The update check waits 2000 ms after creation so it does not start while the first
		// screen is being built.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mApp.getUpdateManager().checkForUpDate(false);
			}
		}, 2000);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume restarts the whole request chain, so data is reloaded when the user returns
		// from any screen opened here.
		resumeInit();
	}

	private void fetchIntent() {
		// Overwrites the shared user's ActionGroupCode with the launching intent's extra. Every
		// later branch on "2003", "2011", "1006" or "1013" reads this value.
		mApp.getUserInfo().ActionGroupCode = getIntent().getStringExtra("ActionGroupCode");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.ll_header_left:
			finish();
			break;
		case R.id.ll_header_right:
			intent = new Intent(mContext, SelProjOfCompanyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void resumeInit() {
		// Reloads through initData, which is also the action of the retry button.
		initData();
	}

	@SuppressLint("WrongViewCast")
	private void initView() {
		ll_imgswitch = (LinearLayout) findViewById(R.id.ll_imgswitch);
		ad_gallery = (ImageGallery) findViewById(R.id.ad_gallery);
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		iv_ad = (RemoteImageView) findViewById(R.id.iv_ad);

		ll_headline = (LinearLayout) findViewById(R.id.ll_headline);

		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		btn_againUpload = (Button) findViewById(R.id.btn_againUpload);
		ll_withOutData = (LinearLayout) findViewById(R.id.ll_withOutData);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		mBottomPager = (GridViewPager) findViewById(R.id.eb_bottom_pager);
		mDotsContainer = (LinearLayout) findViewById(R.id.ll_dots_container);
		mBottomNullTv = (TextView) findViewById(R.id.tv_bottom_null);

		// 云产品信息
		mCloudImg = (ImageView) findViewById(R.id.iv_cloud);
		mCloudNameTv = (TextView) findViewById(R.id.tv_cloud_name);
		mCloudDateTv = (TextView) findViewById(R.id.tv_cloud_date);
		mCloudArrow = (ImageView) findViewById(R.id.iv_cloud_arrow);
		// 续约提醒
		ll_renew = (LinearLayout) findViewById(R.id.ll_renew);
		tv_renew = (TextView) findViewById(R.id.tv_renew);
		tv_renew_btn = (TextView) findViewById(R.id.tv_renew_btn);
		tv_export_data = (TextView) findViewById(R.id.tv_export_data);
		// 数值
		mRightLv = (MyListView) findViewById(R.id.lv_right);
		mHomeRoundBar = (HomeRoundBar) findViewById(R.id.roundProgressBar);
		// The dial's text size and ring width scale with mApp.getHeight(). Example: a value of
		// 1920 gives text size 64 and ring width about 13.7.
		float width = mApp.getHeight();
		mHomeRoundBar.setTextSize(width / 30);
		mHomeRoundBar.setRoundWidth(width / 140);
		// 用户排行
		lv_zygw_rank = (MyListView) findViewById(R.id.lv_zygw_rank);
		tv_span = (TextView) findViewById(R.id.tv_span);
		tv_title_bottom_1 = (TextView) findViewById(R.id.tv_title_bottom_1);
		tv_title_bottom_2 = (TextView) findViewById(R.id.tv_title_bottom_2);
		tv_title_bottom_3 = (TextView) findViewById(R.id.tv_title_bottom_3);
		tv_num_bottom_1 = (TextView) findViewById(R.id.tv_num_bottom_1);
		tv_num_bottom_2 = (TextView) findViewById(R.id.tv_num_bottom_2);
		tv_num_bottom_3 = (TextView) findViewById(R.id.tv_num_bottom_3);

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The dropdown view is inflated without a parent, so the PopupWindow built in showPop
		// supplies its size.
		pop_customer = inflater.inflate(R.layout.txy_pop_customer, null);
		lv_pop_customer = (ListView) pop_customer.findViewById(R.id.lv);

		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().ProjName)) {
			setTitle(mApp.getUserInfo().ProjName);
		}

		// The metric labels depend on the group, and the first label becomes the visible default.
		// For any other group mSpans stays null.
		if ("2003".equals(mApp.getUserInfo().ActionGroupCode)) {
			tv_span.setText("线索数");
			mSpans = new ArrayList<>();
			mSpans.add("线索数");
			mSpans.add("联系数");
			mSpans.add("通话数");
		} else if ("2011".equals(mApp.getUserInfo().ActionGroupCode)) {
			tv_span.setText("客户");
			mSpans = new ArrayList<>();
			mSpans.add("客户");
			mSpans.add("带看");
			mSpans.add("认购");
			mSpans.add("签约");
		}
		// An empty PopupWindow is created once here so Utils.showPop can reuse it on each tap of
		// tv_span.
		popWindow = new PopupWindow();
	}

	private void initData() {
		// Only the menu task starts here. The statistics, ranking and period tasks follow from its
		// onPostExecute.
		new GetUserRightTask().execute();
	}

	/*************************************************************************
	 * 点击事件 *
	 *************************************************************************/

	private void registerListener() {

		// The retry button shown with the no-data layout restarts the full chain.
		btn_againUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resumeInit();
			}
		});
		iv_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectHomeActivity.this, BaseWebActivity.class);
				String url = adInfoList.get(0).LinkWap;
				if (!StringUtils.isNullOrEmpty(url)) {
					intent.putExtra("url", url);
					intent.putExtra("title", adInfoList.get(0).Title);
					startActivity(intent);
				}

			}
		});
		// The gallery may report positions past the list size, so the position is reduced modulo
		// the ad count before updating the indicator.
		ad_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (adInfoList != null && adInfoList.size() > 0) {
					// Example: position 7 with 3 ads gives indicator 1.
					int i = position % adInfoList.size();

					changePosition(i);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Dragging the gallery pauses auto-advance. Pending messages are removed and HANDLE_MSG is
		// queued, and it queues AUTO_MSG a further PHOTO_CHANGE_TIME later, so advancing resumes
		// about 6 s after the last move.
		ad_gallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					mHandler.removeMessages(AUTO_MSG);
					mHandler.removeMessages(HANDLE_MSG);
					mHandler.sendEmptyMessageDelayed(HANDLE_MSG, PHOTO_CHANGE_TIME);
				}
				// Returns false so the gallery still receives the touch and scrolls.
				return false;
			}
		});
		ad_gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 直接跳出H5
				Intent intent = new Intent(ProjectHomeActivity.this, BaseWebActivity.class);
				// The position is reduced modulo the ad count in the same way as in
				// onItemSelected, so each repeated slot maps back to one ad. Nothing opens when
				// that ad has no LinkWap.
				String url = adInfoList.get(position % adInfoList.size()).LinkWap;
				if (!StringUtils.isNullOrEmpty(url)) {
					intent.putExtra("url", url);
					intent.putExtra("title", adInfoList.get(position % adInfoList.size()).Title);
					startActivity(intent);
				}
			}
		});
		// 用户战绩
		tv_span.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The metric list is shown only when labels exist, and the popClickListener
				// handles the chosen item.
				if (mSpans.size() > 0) {
					popListView = Utils.showPop(mContext, mSpans, tv_span, popWindow);
					popListView.setOnItemClickListener(popClickListener);
				}
			}
		});
		// A ranking row opens per-user statistics only when its userid is non-empty and not "0".
		// Taps are ignored while mCloudItems is cleared by a pending ranking request.
		lv_zygw_rank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mCloudItems == null) {
					return;
				}
				String waplink = mCloudItems.get(position).waplink;
				// Rows with an empty userid or userid "0" do nothing when tapped.
				if (!StringUtils.isNullOrEmpty(mCloudItems.get(position).userid)
						&& !"0".equals(mCloudItems.get(position).userid)) {
					Intent intent = new Intent(ProjectHomeActivity.this, ZYGWStatisticsActivity.class);
					intent.putExtra("username", mCloudItems.get(position).username);
					intent.putExtra("userid", mCloudItems.get(position).userid);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Moves the banner indicator highlight. The previous dot is reset first, then the child of
	 * ll_imgswitch at position is selected; if no child exists there, no dot is highlighted.
	 */
	protected void changePosition(int position) {
		if (currentImg != null) {
			currentImg.setImageResource(R.drawable.ad_switcher_btn);
		}
		currentImg = (ImageView) ll_imgswitch.getChildAt(position);
		if (currentImg != null) {
			currentImg.setImageResource(R.drawable.ad_switcher_btn_selected);
		}

	}

	/**
	 * Applies a metric chosen from the popup and reloads the ranking for it.
	 */
	private AdapterView.OnItemClickListener popClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String title = mSpans.get(position);
			tv_span.setText(title);
			// The rank tasks read span_selected in doInBackground, so it must be stored before the
			// task is started below.
			span_selected = position;
			// The old ranking is hidden until the new request returns; the rank task shows the
			// list again only when it gets rows.
			lv_zygw_rank.setVisibility(View.GONE);
			if (popWindow != null) {
				popWindow.dismiss();
			}
			// Each group has its own ranking endpoint. Other groups never reach this point because
			// they have no labels to pick.
			if ("2003".equals(mApp.getUserInfo().ActionGroupCode)) {
				new GetTXYZYGWRank().execute();
			} else if ("2011".equals(mApp.getUserInfo().ActionGroupCode)) {
				new GetEBZYGWRank().execute();
			}
		}
	};

	/**
	 * Splits mFunDetails into pages of at most 8 entries, each page a 4-column grid, and installs
	 * them in the pager with matching dots. This activity is the click listener of every grid.
	 */
	private void setBottomPager() {
		mGridList = new ArrayList<>();

		// Up to 8 entries fit in one grid holding the whole list.
		if (mFunDetails.size() <= 8) {
			NoScrollGridView mGridView = new NoScrollGridView(mContext);
			mGridView.setNumColumns(4);
			mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
			mGridView.setSelector(new ColorDrawable(0));
			EB_BottomAdapter mAdapter = new EB_BottomAdapter(mFunDetails);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			mGridView.setVerticalScrollBarEnabled(false);
			mGridList.add(mGridView);
		} else {
			// Example: 19 entries give ceil(19 / 8.0) = 3 pages holding entries 0–7, 8–15 and
			// 16–18.
			int count = (int) Math.ceil(mFunDetails.size() / 8.0);
			List<ActionInfo> pagerFunctions;
			for (int i = 0; i < count; i++) {
				NoScrollGridView mGridView = new NoScrollGridView(mContext);
				mGridView.setNumColumns(4);
				mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
				mGridView.setSelector(new ColorDrawable(0));
				// Every page but the last takes a full block of 8; the last page runs to the end
				// of the list so a short remainder is not overrun.
				if (i < count - 1) {
					pagerFunctions = mFunDetails.subList(i * 8, i * 8 + 8);
				} else {
					// subList returns views backed by mFunDetails, so each page adapter reads the
					// entries of that list.
					pagerFunctions = mFunDetails.subList(i * 8, mFunDetails.size());
				}
				EB_BottomAdapter mAdapter = new EB_BottomAdapter(pagerFunctions);
				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(this);
				mGridView.setVerticalScrollBarEnabled(false);
				mGridList.add(mGridView);
			}
		}
		// A new adapter and listener replace the old ones on each call, so repeated loads rebuild
		// the pager from scratch.
		mPagerAdapter = new BottomPagerAdapter(mGridList);
		mBottomPager.setAdapter(mPagerAdapter);
		mBottomPager.setOnPageChangeListener(new BottomPageChangeListener());
		// The dots start on page 0 to match a freshly set adapter.
		initDots(mGridList.size(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		Intent intent;
		// The position comes from the grid that was clicked, so the entry is read from that grid's
		// own page adapter.
		ActionInfo info = (ActionInfo) parent.getItemAtPosition(position);
		// Codes are compared as exact strings, so the first matching branch wins and the order of
		// the checks does not matter.
		if ("4001".equals(info.code)) {
			intent = new Intent();
			intent.setClass(mContext, ProjectUltimateActivity.class);
			startActivity(intent);
		} else if ("4002".equals(info.code)) {

			intent = new Intent(mContext, BaseWebActivity.class);
			intent.putExtra("title", "营销");
			intent.putExtra("url", info.mobileQuickLinkUrl);
			startActivity(intent);
		} else if ("4003".equals(info.code)) {

			intent = new Intent(mContext, CapitalPoolActivity.class);
			startActivity(intent);
		} else if ("10520102".equals(info.code)) {
			if ("2003".equals(mApp.getUserInfo().ActionGroupCode)) {
				intent = new Intent(mContext, TXY_CustomerManagerActivity.class);
				startActivity(intent);
			} else if ("2011".equals(mApp.getUserInfo().ActionGroupCode)) {
				intent = new Intent(mContext, EB_CustomerManagerActivity.class);
				startActivity(intent);
			} else if ("1013".equals(mApp.getUserInfo().ActionGroupCode)) {
				intent = new Intent(mContext, ZYGW_CustomerManagerActivity.class);
				startActivity(intent);
			}
		} else if ("4005".equals(info.code)) {
			intent = new Intent();
			intent.setClass(mContext, ConsultantActivity.class);
			intent.putExtra("title", info.actionName);
			startActivity(intent);

		} else if ("4006".equals(info.code)) {
			// For group "1006" this code opens the overview screen; for every other group it opens
			// TianXiaYunActivity and passes the code along.
			if ("1006".equals(mApp.getUserInfo().ActionGroupCode)) {
				intent = new Intent();
				intent.setClass(mContext, ProjectOverviewActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(mContext, TianXiaYunActivity.class);
				intent.putExtra("actionCode", info.code);
				startActivity(intent);
			}
		} else if ("4007".equals(info.code)) {
			// this entry has no action
		} else if ("4008".equals(info.code)) {
			intent = new Intent();
			intent.setClass(mContext, ActivityMessage.class);
			startActivity(intent);
		} else if ("4009".equals(info.code)) {
			intent = new Intent();
			intent.setClass(mContext, MineActivity.class);
			startActivity(intent);
		} else if ("10401900".equals(info.code)) {
			Intent intent3 = new Intent(mContext, BaseWebActivity.class);
			intent3.putExtra("title", info.actionName);
			intent3.putExtra("NoTitle", true);
			intent3.putExtra("url", info.mobileQuickLinkUrl);
			startActivity(intent3);
		} else if ("10401200".equals(info.code)) {
			intent = new Intent();
			intent.setClass(mContext, PropertyConsultantActivity.class);
			intent.putExtra("type", IsTianXiaYun);
			startActivity(intent);
		} else if ("10401300".equals(info.code)) {
			intent = new Intent();
			intent.setClass(mContext, ZYGW_CustomerManagerActivity.class);
			startActivity(intent);
		} else if (!StringUtils.isNullOrEmpty(info.mobileQuickLinkUrl)) {
			Intent intent5 = new Intent(mContext, BaseWebActivity.class);
			intent5.putExtra("title", info.actionName);
			intent5.putExtra("url", info.mobileQuickLinkUrl);
			startActivity(intent5);
		}
	}

	/**
	 * Loads the statistics for group "2003" and fills the header, legend, dial, counters, order
	 * dropdown and menu pager. It then starts the ranking request and the cooperation period
	 * request.
	 */
	private class GetTXYTask extends AsyncTask<Void, Void, StatisticsFirstEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a network the dialog step is skipped and the request still runs, failing
			// into the null-result path.
			if (!Utils.isNetworkAvailable(ProjectHomeActivity.this)) {
				return;
			} else {
				// On the first load the dialog opened by GetUserRightTask is still showing and
				// this task dismisses it. Only a reload triggered by an order pick opens a dialog
				// here.
				if (!isOrder) {
					return;
				}
			}
			// A second dialog is not opened while one is already showing, and none is opened once
			// the activity is finishing.
			if (mProcessDialog == null || !mProcessDialog.isShowing()) {
				if (!ProjectHomeActivity.this.isFinishing()) {
					isSuccess = true;
					ll_content.setVisibility(View.GONE);
					ll_withOutData.setVisibility(View.GONE);
					mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
					// Closing the dialog, for example with back, cancels this task so onCancelled
					// shows the no-data layout instead of applying the result.
					mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							GetTXYTask.this.cancel(true);
						}
					});
				}
			}
		}

		/**
		 * Returns the parsed response, or null on any exception, so onPostExecute handles a
		 * network fault and a parse fault the same way.
		 */
		@Override
		protected StatisticsFirstEntity doInBackground(Void... arg0) {
			StatisticsFirstEntity entity;
			try {
				HashMap<String, String> pairs = new HashMap<>();
				pairs.put("newcode", mApp.getUserInfo().NewCode);
				pairs.put("actionGroupCode", mApp.getUserInfo().ActionGroupCode);
				pairs.put("format", "json");
				pairs.put("Isold", "0");
				// OrderId stays "0" until an order is picked; the server's chosen order is read
				// back from result.OrderID.
				pairs.put("orderid", OrderId);
				try {
					entity = HttpApi.HttpGet("xft/StatisticsFirst/Index", pairs, StatisticsFirstEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		/**
		 * A cancelled load leaves the retry layout showing.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
			ll_withOutData.setVisibility(View.VISIBLE);
		}

		/**
		 * Validates the response, then updates the views inside one try block. If any step throws,
		 * for example because the legend or statistics lists are short, the remaining steps,
		 * including the pager, dial and ranking, are skipped and the error is logged.
		 */
		@Override
		protected void onPostExecute(StatisticsFirstEntity result) {
			super.onPostExecute(result);
			// Reset before the checks so the next load triggered by an order pick opens its dialog
			// again even if this one failed.
			isOrder = false;
			if (!isCancelled()) {
				if (mProcessDialog != null && mProcessDialog.isShowing()) {
					mProcessDialog.dismiss();
				}
				if (result != null) {
					// Boolean.parseBoolean returns true only for "true" in any letter case, so a
					// null or any other value counts as a failure.
					if (!Boolean.parseBoolean(result.success)) {
						isSuccess = false;
						if (!StringUtils.isNullOrEmpty(result.msg)) {

							Utils.toast(mContext, result.msg);
						} else {
							Utils.toast(mContext, "网络连接失败,请稍后再试");
						}
					}
				} else {
					isSuccess = false;
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}

				// isSuccess may have been set to false earlier in the chain, in which case this
				// result is not shown.
				if (isSuccess) {
					// Stored before the ranking task starts because that task reads its date
					// range.
					txyEntity = result;
					ll_content.setVisibility(View.VISIBLE);
					ll_withOutData.setVisibility(View.GONE);
					try {
						LoaderImageExpandUtil.displayImage(result.ProductImg, mCloudImg, R.drawable.ic_cloud);
						if (!StringUtils.isNullOrEmpty(result.CloudName)) {
							mCloudNameTv.setVisibility(View.VISIBLE);
							mCloudNameTv.setText(result.CloudName);
						} else {
							mCloudNameTv.setVisibility(View.GONE);
						}

						// The export link is shown only when the server sends a report URL.
						if (!StringUtils.isNullOrEmpty(result.ServiceReportUrl)) {
							tv_export_data.setVisibility(View.VISIBLE);
							tv_export_data.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(ProjectHomeActivity.this, BaseWebActivity.class);
									intent.putExtra("NoTitle", true);
									intent.putExtra("isRoot", true);
									intent.putExtra("url", result.ServiceReportUrl);
									startActivity(intent);
								}
							});

						} else {
							tv_export_data.setVisibility(View.GONE);
						}

						// Example: DtBegin "2020.01.01" and DtEnd "2020.12.31" are shown joined by
						// "-".
						mCloudDateTv.setText(result.DtBegin + "-" + result.DtEnd);

						// The renewal bar appears only with a notice. Its button needs ContractUrl
						// and keeps its layout text unless ContractText is sent.
						if (!StringUtils.isNullOrEmpty(result.Notice)) {
							ll_renew.setVisibility(View.VISIBLE);
							tv_renew.setText(result.Notice);
							if (!StringUtils.isNullOrEmpty(result.ContractUrl)) {
								tv_renew_btn.setVisibility(View.VISIBLE);
								if (!StringUtils.isNullOrEmpty(result.ContractText)) {
									tv_renew_btn.setText(result.ContractText);
								}
								tv_renew_btn.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										Intent intent = new Intent(ProjectHomeActivity.this, BaseWebActivity.class);
										intent.putExtra("title", "续约");
										intent.putExtra("isRoot", true);
										intent.putExtra("url", result.ContractUrl);
										startActivity(intent);
									}
								});
							} else {
								tv_renew_btn.setVisibility(View.GONE);
							}
						} else {
							ll_renew.setVisibility(View.GONE);
						}
						// 多个订单
						mOrderInfos = result.OrderInfoList;
						// The dropdown arrow is shown only when the result lists orders; otherwise
						// its earlier state is kept.
						if (mOrderInfos != null && mOrderInfos.size() > 0) {
							mCloudArrow.setVisibility(View.VISIBLE);
							String[] spanStr = new String[mOrderInfos.size()];
							for (int i = 0; i < mOrderInfos.size(); i++) {
								OrderInfo orderInfo = mOrderInfos.get(i);
								spanStr[i] = orderInfo.CloudName + "  " + orderInfo.DtBegin + "-" + orderInfo.DtEnd;
								// Finds which listed order the server returned so the dropdown can
								// mark it. If none matches, OrderIndex keeps its previous value.
								if (result.OrderID.equals(orderInfo.OrderID)) {
									OrderIndex = i;
								}
							}
							// Each row reads "CloudName  DtBegin-DtEnd", and the selected index is
							// passed as a string.
							mSpannerAdapter = new TXY_OrderSpannerAdapter(ProjectHomeActivity.this, spanStr,
									"" + OrderIndex);
							lv_pop_customer.setAdapter(mSpannerAdapter);
							// Picking an order stores its id and sets isOrder before reloading, so
							// the new task shows its own dialog and requests that order.
							lv_pop_customer.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									OrderInfo orderInfo = mOrderInfos.get(position);
									OrderId = orderInfo.OrderID;
									// isOrder must be true before execute, because onPreExecute
									// checks it.
									isOrder = true;
									if (mPopView != null && mPopView.isShowing()) {
										mPopView.dismiss();
									}
									new GetTXYTask().execute();
								}
							});
							// The arrow toggles the dropdown below ll_headline.
							mCloudArrow.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									showPop(pop_customer, ll_headline, mCloudArrow);
								}
							});
						}

						// ChartInfos；
						mItemInfos = result.getItemList();
						mChartInfos = result.getChartItemList();
						mRightAdapter = new ColorAdapter();
						mRightLv.setAdapter(mRightAdapter);

						// The dial value is the text before "%" in legend row 1. Example: "45.5%"
						// gives 45.5. A value without "%" makes substring throw, which drops into
						// the catch.
						int index = mChartInfos.get(1).ChartItemValue.indexOf("%");
						String percentStr = mChartInfos.get(1).ChartItemValue.substring(0, index);
						percent = Float.parseFloat(percentStr);

						int index2 = mChartInfos.get(2).ChartItemValue.indexOf("%");
						String percentStr2 = mChartInfos.get(2).ChartItemValue.substring(0, index2);
						percentWhite = Float.parseFloat(percentStr2);
						// The bottom counters take statistics items 2, 3 and 5, so the list needs
						// at least 6 entries.
						tv_title_bottom_1.setText(result.StatisticsItemList.get(2).ItemName);
						tv_title_bottom_2.setText(result.StatisticsItemList.get(3).ItemName);
						tv_title_bottom_3.setText(result.StatisticsItemList.get(5).ItemName);
						tv_num_bottom_1.setText(result.StatisticsItemList.get(2).ItemValue);
						tv_num_bottom_2.setText(result.StatisticsItemList.get(3).ItemValue);
						tv_num_bottom_3.setText(result.StatisticsItemList.get(5).ItemValue);

						// The menu is paged only once statistics succeed and only when the menu
						// request returned entries.
						if (mFunDetails != null && mFunDetails.size() > 0) {
							setBottomPager();
						}
						// The dial animation runs on its own thread so its 15 ms sleeps do not
						// block the UI thread.
						new ThreadProgress().start();
						new GetTXYZYGWRank().execute();
					} catch (Exception e) {
						// Only the exception text is logged. Views updated before the failure keep
						// their new values.
						UtilsLog.d("error", e.toString());
					}
				} else {
					ll_content.setVisibility(View.GONE);
					ll_withOutData.setVisibility(View.VISIBLE);
				}
				// The cooperation period is requested after every completed load, whether or not
				// the statistics succeeded.
				new getCooperationPeriodDate().execute();
			}
		}
	}

	/**
	 * Legend list over mChartInfos. Rows 0 to 2 get fixed colours and each row shows "name
	 * value".
	 */
	private class ColorAdapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			// Counts the activity's current mChartInfos, so the adapter follows whatever list that
			// field holds at layout time.
			return mChartInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mChartInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view holder: the six lookups run only when a row is inflated and later
			// reuse the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_color_item, null);
				holder.color_item = (TextView) convertView.findViewById(R.id.color_item);
				holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
				holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChartItemEntity info = mChartInfos.get(position);
			holder.tv_item.setVisibility(View.VISIBLE);
			holder.tv_item.setText(info.ChartItemName + "  " + info.ChartItemValue);
			// The row's background drawable is recoloured in place. Rows past index 2 keep
			// whatever colour their drawable already has.
			if (position == 0) {
				GradientDrawable mm = (GradientDrawable) holder.color_item.getBackground();
				mm.setColor(Color.parseColor("#56A2F4"));
			} else if (position == 1) {
				GradientDrawable mm = (GradientDrawable) holder.color_item.getBackground();
				mm.setColor(Color.parseColor("#B392FF"));
			} else if (position == 2) {
				GradientDrawable mm = (GradientDrawable) holder.color_item.getBackground();
				mm.setColor(Color.parseColor("#2BC1E7"));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView color_item;
			TextView tv_item;
			TextView tv_top;
			TextView tv_bottom;
			LinearLayout ll_item, ll_right;
		}
	}

	/**
	 * Fetches the menu entries for the user's identity type and group, then starts the statistics
	 * task that matches ActionGroupCode.
	 */
	private class GetUserRightTask extends AsyncTask<Void, Void, ActionInfoListEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isNetworkAvailable(ProjectHomeActivity.this)) {
				return;
			}
			// Opens the shared progress dialog that the statistics task later dismisses, and
			// resets isSuccess for this run of the chain.
			if (mProcessDialog == null || !mProcessDialog.isShowing()) {
				if (!ProjectHomeActivity.this.isFinishing()) {
					isSuccess = true;
					ll_content.setVisibility(View.GONE);
					ll_withOutData.setVisibility(View.GONE);
					mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
					// Dismissing the dialog cancels this task, which leaves the retry layout
					// showing.
					mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							GetUserRightTask.this.cancel(true);
						}
					});
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
			ll_withOutData.setVisibility(View.VISIBLE);

		}

		/**
		 * Returns the parsed menu, or null on any exception.
		 */
		@Override
		protected ActionInfoListEntity doInBackground(Void... params) {
			ActionInfoListEntity entity;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("identityType", mApp.getUserInfo().identityTypeVosId);
				pairs.put("actionGroupType", mApp.getUserInfo().ActionGroupCode);
				try {
					entity = HttpApi.HttpGet("Menu/GetMenu", pairs, ActionInfoListEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		/**
		 * An empty menu keeps the previous mFunDetails and only shows the server message. A null
		 * result marks the chain as failed.
		 */
		@Override
		protected void onPostExecute(ActionInfoListEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null) {
					if (result.data.size() > 0) {
						mFunDetails = result.data;
					} else {
						if (!StringUtils.isNullOrEmpty(result.message)) {
							Utils.toast(mContext, result.message);
						}
					}

				} else {
					// This failure carries over into the statistics task, which then shows the
					// no-data layout.
					isSuccess = false;
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
				// Statistics load only for "2003" and "2011"; other groups stop after the menu
				// request.
				if ("2003".equals(mApp.getUserInfo().ActionGroupCode)) {
					new GetTXYTask().execute();
				} else if ("2011".equals(mApp.getUserInfo().ActionGroupCode)) {
					new GetEBTask().execute();
				}

			}
		}

	}

	/**
	 * Loads the statistics for group "2011" and derives the dial values from raw counts. It opens
	 * no dialog of its own and dismisses the one left by GetUserRightTask.
	 */
	private class GetEBTask extends AsyncTask<Void, Void, StatisticsFirstEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a network the request still runs and fails into the null-result path.
			if (!Utils.isNetworkAvailable(ProjectHomeActivity.this)) {
				return;
			}
		}

		@Override
		protected StatisticsFirstEntity doInBackground(Void... arg0) {
			StatisticsFirstEntity entity;
			try {
				HashMap<String, String> pairs = new HashMap<>();
				pairs.put("newcode", mApp.getUserInfo().NewCode);
				try {
					entity = HttpApi.HttpGet("DeveloperApi/ChannelStatistics/Index", pairs,
							StatisticsFirstEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
			ll_withOutData.setVisibility(View.VISIBLE);
		}

		/**
		 * Follows the same success checks as GetTXYTask, with different header text and counter
		 * sources.
		 */
		@Override
		protected void onPostExecute(StatisticsFirstEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				// Dismissing here also triggers GetUserRightTask's dismiss listener, which cancels
				// that task after it has already finished.
				if (mProcessDialog != null && mProcessDialog.isShowing()) {
					mProcessDialog.dismiss();
				}
				if (result != null) {
					if (!Boolean.parseBoolean(result.success)) {
						isSuccess = false;
						if (!StringUtils.isNullOrEmpty(result.msg)) {

							Utils.toast(mContext, result.msg);
						} else {
							Utils.toast(mContext, "网络连接失败,请稍后再试");
						}
					}
				} else {
					isSuccess = false;
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}

				// The view updates sit in one try block, so a bad count string skips the pager,
				// dial and ranking that follow it.
				if (isSuccess) {
					ll_content.setVisibility(View.VISIBLE);
					ll_withOutData.setVisibility(View.GONE);
					try {
						LoaderImageExpandUtil.displayImage(result.ProductImg, mCloudImg, R.drawable.ic_eb);
						if (!StringUtils.isNullOrEmpty(result.CloudName)) {
							mCloudNameTv.setVisibility(View.VISIBLE);
							mCloudNameTv.setText(result.CloudName);
						} else {
							mCloudNameTv.setVisibility(View.GONE);
						}

						// The date line also shows LastDays as the number of days remaining.
						mCloudDateTv.setText(result.DtBegin + "-" + result.DtEnd + "(剩余" + result.LastDays + "天)");

						// ChartInfos；
						mItemInfos = result.getItemList();
						mChartInfos = result.getChartItemList();
						mRightAdapter = new ColorAdapter();
						mRightLv.setAdapter(mRightAdapter);

						// Items 0 to 4 are used below, so at least 5 are needed. With fewer, the
						// counters and the dial values from the previous load are kept.
						if (mItemInfos.size() > 4) {
							String str0 = mItemInfos.get(0).ItemValue;
							String str1 = mItemInfos.get(1).ItemValue;

							String str2 = mItemInfos.get(2).ItemValue;
							String str3 = mItemInfos.get(3).ItemValue;
							String str4 = mItemInfos.get(4).ItemValue;
							// The three counter titles are fixed here, and the values come from
							// items 1, 3 and 4.
							tv_title_bottom_1.setText("带看");
							tv_title_bottom_2.setText("认购");
							tv_title_bottom_3.setText("签约");
							tv_num_bottom_1.setText(str1);
							tv_num_bottom_2.setText(str3);
							tv_num_bottom_3.setText(str4);
							// Only items 0 to 3 are checked before parsing, and Integer.parseInt
							// throws on a non-integer, which lands in the catch.
							if (!StringUtils.isNullOrEmpty(str0) && !StringUtils.isNullOrEmpty(str1)
									&& !StringUtils.isNullOrEmpty(str2) && !StringUtils.isNullOrEmpty(str3)) {
								int value0 = Integer.parseInt(str0);
								int value1 = Integer.parseInt(str1);
								int value2 = Integer.parseInt(str2);
								int value3 = Integer.parseInt(str3);
								// A zero base in item 0 gives an empty dial rather than a division
								// by zero.
								if (value0 == 0) {
									percent = 0;
									percentWhite = 0;
								} else {
									// Example: items 0 and 1 of 200 and 50 give 50 * 100 / 200.0 =
									// 25.0.
									percent = value1 * 100 / (value0 + 0.0f);

									if (percent == 0) {
										percentWhite = 0;
									} else {
										if (value1 == 0) {
											percentWhite = 0;
										} else {
											// The second ratio is item 3 over item 1. Example: 10
											// and 50 give 20.0; a zero item 1 gives 0.
											percentWhite = value3 * 100 / (value1 + 0.0f);
										}
									}
								}
							}
						}
						// The menu is paged only after a successful load and only when the menu
						// returned entries.
						if (mFunDetails != null && mFunDetails.size() > 0) {
							setBottomPager();
						}
						new ThreadProgress().start();
						new GetEBZYGWRank().execute();
					} catch (Exception e) {
						UtilsLog.d("error", e.toString());
					}
				} else {
					ll_content.setVisibility(View.GONE);
					ll_withOutData.setVisibility(View.VISIBLE);
				}
				// The cooperation period is requested after every completed load, as in
				// GetTXYTask.
				new getCooperationPeriodDate().execute();
			}

		}

	}

	/**
	 * Pages a fixed list of prebuilt grids. The same GridView instance is added and removed, and
	 * each instance is its own page key.
	 */
	private class BottomPagerAdapter extends PagerAdapter {
		private List<GridView> mGridList;

		public BottomPagerAdapter(List<GridView> mGridList) {
			this.mGridList = mGridList;
		}

		@Override
		public int getCount() {
			return mGridList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored grid itself, so a grid must not still be attached elsewhere when its
			// page is created.
			GridView mGridView = mGridList.get(position);
			container.addView(mGridView);
			return mGridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same instance by position, matching what instantiateItem added.
			container.removeView(mGridList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view, so identity comparison is enough here.
			return view == object;
		}
	}

	private class BottomPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float v, int i1) {
		}

		@Override
		public void onPageSelected(int i) {

			initDots(mGridList.size(), i);
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

	/** 九宫格 **/
	private class EB_BottomAdapter extends BaseAdapter {
		/**
		 * Entries for one grid page. This may be a subList view of mFunDetails rather than a
		 * separate list.
		 */
		private List<ActionInfo> mValues;

		public EB_BottomAdapter(List<ActionInfo> values) {
			mValues = values;
		}

		@Override
		public int getCount() {
			return mValues.size();
		}

		@Override
		public ActionInfo getItem(int position) {
			return mValues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectHomeActivity.this.mContext)
						.inflate(R.layout.gv_function_item, null);

				holder.rl_function_icon_bg = (RelativeLayout) convertView.findViewById(R.id.rl_function_icon_bg);
				holder.rl_open = (RelativeLayout) convertView.findViewById(R.id.rl_open);
				holder.rl_null = (RelativeLayout) convertView.findViewById(R.id.rl_null);

				holder.iv_function_icon = (ImageView) convertView.findViewById(R.id.iv_function_icon);
				holder.iv_function_point = (ImageView) convertView.findViewById(R.id.iv_function_point);
				holder.iv_open = (ImageView) convertView.findViewById(R.id.iv_open);

				holder.tv_function_count = (TextView) convertView.findViewById(R.id.tv_function_count);
				holder.tv_function_name = (TextView) convertView.findViewById(R.id.tv_function_name);
				holder.tv_open = (TextView) convertView.findViewById(R.id.tv_open);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ActionInfo eb_bottom_function = mValues.get(position);

			holder.rl_open.setVisibility(View.GONE);
			holder.rl_null.setVisibility(View.GONE);
			holder.rl_function_icon_bg.setVisibility(View.VISIBLE);
			holder.tv_function_name.setVisibility(View.VISIBLE);
			holder.tv_function_name.setText(eb_bottom_function.actionName);
			LoaderImageExpandUtil.displayImage(eb_bottom_function.mobileIconUrl, holder.iv_function_icon, R.drawable.ic_setting);
			holder.iv_function_point.setVisibility(View.GONE);
			holder.tv_function_count.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {

			RelativeLayout rl_function_icon_bg;
			RelativeLayout rl_open;
			RelativeLayout rl_null;

			ImageView iv_function_icon;
			ImageView iv_function_point;
			ImageView iv_open;

			TextView tv_function_count;
			TextView tv_function_name;
			TextView tv_open;
		}
	}

	/**
	 * Redraws the page indicator with one dot per page and the currentIndex dot selected. A single
	 * page or no page hides the container.
	 */
	private void initDots(int dotSize, int currentIndex) {
		if (dotSize > 1 && mDotsContainer != null) {
			mDotsContainer.setVisibility(View.VISIBLE);
			// The container is cleared first so that repeated calls do not add more dots.
			mDotsContainer.removeAllViews();
			// LinearLayout.LayoutParams takes raw pixels, so each dot is 16×16 px with 5 px side
			// margins on every density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(5, 0, 5, 0);
			for (int i = 0; i < dotSize; i++) {
				ImageView imgDot = new ImageView(mContext);
				imgDot.setLayoutParams(params);
				if (i == currentIndex) {
					imgDot.setImageResource(R.drawable.bottom_point_select);
				} else {
					imgDot.setImageResource(R.drawable.bottom_point);
				}
				mDotsContainer.addView(imgDot);
			}
		} else {
			mDotsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Animates the dial from 0 up to percent in steps of about one hundredth of the target.
	 */
	private class ThreadProgress extends Thread {

		@Override
		public void run() {
			// Locks on the class so two animations, for example after quick reloads, run one after
			// another instead of both stepping the shared progress field.
			synchronized (ThreadProgress.class) {
				progress = 0;
				while (progress < percent) {
					// Each step adds percent / 100 every 15 ms, so any target takes about 100
					// steps or 1.5 s. Example: a target of 40 moves 0.4 per step.
					progress = progress + percent / 100;
					mHomeRoundBar.setProgress(progress, percent, percentWhite, true);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Sets the exact target at the end because the summed float steps can overshoot or
				// fall short of percent. A target of 0 or less skips the loop and lands here
				// directly.
				mHomeRoundBar.setProgress(percent, percent, percentWhite, true);
			}
		}
	}

	/**
	 * Toggles the order dropdown v1 below anchor v2 and swaps arrow i between up and down. A new
	 * PopupWindow is built each time it opens, and the dismiss listener restores the down arrow.
	 */
	private void showPop(View v1, View v2, ImageView i) {
		// First open: the window is focusable, fills the screen below the anchor, and uses a
		// translucent black background.
		if (mPopView == null) {
			mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// The colour's alpha byte is 0x80, and setAlpha(200) then applies a drawable alpha out
			// of 255 on top of it.
			mPopView.setBackgroundDrawable(new ColorDrawable(0x80000000));
			mPopView.getBackground().setAlpha(200);
			showAsDropDown(mPopView, v2, 0, 0);
			mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					i.setBackgroundResource(R.drawable.down_arrow_blue);
				}
			});
			mPopView.update();
		} else {
			// An open dropdown is closed and dropped. One closed by a touch or back still exists
			// but is not showing, so it takes the rebuild branch below.
			if (mPopView.isShowing()) {
				mPopView.dismiss();
				mPopView = null;
			} else {
				// Reopening sets the up arrow before building a fresh window, and the dismiss
				// listener sets it back to down.
				i.setBackgroundResource(R.drawable.up_arrow_blue);
				mPopView = null;
				mPopView = new PopupWindow(v1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				mPopView.setBackgroundDrawable(new ColorDrawable(0x80000000));
				mPopView.getBackground().setAlpha(200);
				mPopView.setOutsideTouchable(false);
				mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						i.setBackgroundResource(R.drawable.down_arrow_blue);
					}
				});
				showAsDropDown(mPopView, v2, 0, 0);
				mPopView.update();
			}
		}
	}

	/**
	 * Shows pw just below anchor with the given offsets. From API 24 it positions the window with
	 * showAtLocation at the anchor's screen bottom; earlier versions use showAsDropDown.
	 */
	public void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int[] location = new int[2];
			// 获取anchor的XY坐标
			anchor.getLocationOnScreen(location);
			// On API 25 only, the height is also capped to the space below the anchor. Example:
			// anchor top 200, height 100, screen 1920 and yoff 0 give height 1620.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
				WindowManager wm = (WindowManager) pw.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
				// 获取屏幕高度
				int screenHeight = wm.getDefaultDisplay().getHeight();
				// 设置弹框的高
				pw.setHeight(screenHeight - location[1] - anchor.getHeight() - yoff);
			}

			// The y coordinate is the anchor's bottom in screen coordinates plus yoff, with no
			// gravity applied.
			pw.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
		} else {
			// Below API 24 the framework's own dropdown placement is used.
			pw.showAsDropDown(anchor, xoff, yoff);
		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		super.onDestroy();
		// Removes the self-rescheduling banner messages so they do not keep firing after the
		// activity is gone.
		mHandler.removeMessages(AUTO_MSG);
		mHandler.removeMessages(HANDLE_MSG);
	}

	/**
	 * Ranking bar list. Each bar length is the row's count divided by the count of row 0, so the
	 * server list is expected to put the largest count first.
	 */
	private class ChartAdapter extends BaseAdapter {

		/**
		 * Highest position drawn so far. A position past it gets init on its first display;
		 * positions shown before get reDraw.
		 */
		private int AnimIndex = -1;
		private Context mContext;
		private List<ZygwEntity> mData;
		private int maxValue;
		private float precent;

		public ChartAdapter(Context context, List<ZygwEntity> list) {
			mContext = context;
			mData = list;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call with no view recycling, so each bar view is
			// fresh.
			View view = LayoutInflater.from(ProjectHomeActivity.this).inflate(R.layout.chart_item, null);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			TextView num_tv = (TextView) view.findViewById(R.id.num_tv);
			HorizontalChartView chart_item = (HorizontalChartView) view.findViewById(R.id.chart_view);

			ZygwEntity chartEntity = mData.get(position);
			// maxValue is taken when row 0 is bound. Later rows reuse it, so rows bound before row
			// 0 divide by the previous value.
			if (position == 0) {
				maxValue = Integer.parseInt(chartEntity.count);
			}
			int value = Integer.parseInt(chartEntity.count);
			// Example: a first count of 80 and a row count of 20 give 0.25 of maxLength. A row-0
			// count of 0 makes the float division give NaN or infinity.
			precent = value / (maxValue + 0.0f);
			name_tv.setText(chartEntity.username);
			num_tv.setText(chartEntity.count);
			if (position == 0) {
				chartColor1 = "#B392FF";
				chartColor2 = "#B392FF";
			} else {
				chartColor1 = "#56A2F4";
				chartColor2 = "#56A2F4";
			}

			// Row 0 is purple and every other row is blue. The colours go through activity fields
			// that each call overwrites.
			if (AnimIndex < position) {
				AnimIndex = position;
				chart_item.init(chartColor1, chartColor2, precent, maxLength);
			} else {
				chart_item.reDraw(chartColor1, chartColor2, precent, maxLength);
			}

			return view;
		}
	}

	/**
	 * Fetches the "2011" ranking for the chosen metric and shows it as bars.
	 */
	private class GetEBZYGWRank extends AsyncTask<Void, Void, ZygwListEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isNetworkAvailable(ProjectHomeActivity.this)) {
				return;
			}
			// Clearing the rows makes the rank list's click listener ignore taps until this result
			// arrives. Without a network the old rows are kept.
			mCloudItems = null;
			chartAdapter = null;
		}

		@Override
		protected ZygwListEntity doInBackground(Void... arg0) {
			ZygwListEntity entity;
			try {
				HashMap<String, String> pairs = new HashMap<>();
				pairs.put("newcode", mApp.getUserInfo().NewCode);
				// Each "2011" label maps to a "type" parameter from "1" to "4". A label not listed
				// sends no type.
				switch (mSpans.get(span_selected)) {
				case "客户":
					pairs.put("type", "1");
					break;
				case "带看":
					pairs.put("type", "2");
					break;
				case "认购":
					pairs.put("type", "3");
					break;
				case "签约":
					pairs.put("type", "4");
					break;
				default:
					break;
				}
				try {
					entity = HttpApi.HttpGet("DeveloperApi/ChannelStatistics/GetZygwRank", pairs, ZygwListEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ZygwListEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// The list is updated only when the status is "1". On any other result it stays
				// hidden if popClickListener hid it.
				if (result != null && "1".equals(result.status)) {
					mCloudItems = result.list;
					if (mCloudItems.size() > 0) {
						lv_zygw_rank.setVisibility(View.VISIBLE);
					} else {
						lv_zygw_rank.setVisibility(View.GONE);
					}
					chartAdapter = new ChartAdapter(ProjectHomeActivity.this, mCloudItems);
					lv_zygw_rank.setAdapter(chartAdapter);
				}
			}
		}
	}

	/**
	 * Fetches the "2003" ranking for the chosen metric over the loaded statistics' date range.
	 */
	private class GetTXYZYGWRank extends AsyncTask<Void, Void, ZygwListEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isNetworkAvailable(ProjectHomeActivity.this)) {
				return;
			}
			mCloudItems = null;
			chartAdapter = null;
		}

		@Override
		protected ZygwListEntity doInBackground(Void... arg0) {
			ZygwListEntity entity;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("newcode", mApp.getUserInfo().NewCode);
				// txyEntity is null until GetTXYTask succeeds; the outer catch then turns this
				// into a null result and no list is shown.
				pairs.put("beginDate", txyEntity.DtBegin);
				pairs.put("endDate", txyEntity.DtEnd);
				// Each "2003" label maps to an "id" parameter from "1001" to "1003". A label not
				// listed sends no id.
				switch (mSpans.get(span_selected)) {
				case "线索数":
					pairs.put("id", "1001");
					break;
				case "联系数":
					pairs.put("id", "1002");
					break;
				case "通话数":
					pairs.put("id", "1003");
					break;
				default:
					break;
				}
				try {
					entity = HttpApi.HttpGet("app/KFSWorkbench/GetAgentRank", pairs, ZygwListEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					entity = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ZygwListEntity result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// Applied only when the status is "1", as in the "2011" ranking.
				if (result != null && "1".equals(result.status)) {
					mCloudItems = result.list;
					if (mCloudItems.size() > 0) {
						lv_zygw_rank.setVisibility(View.VISIBLE);
					} else {
						lv_zygw_rank.setVisibility(View.GONE);
					}
					chartAdapter = new ChartAdapter(ProjectHomeActivity.this, mCloudItems);
					lv_zygw_rank.setAdapter(chartAdapter);
				}
			}
		}
	}

	/**
	 * Message codes for the banner: AUTO_MSG advances and reschedules itself, and HANDLE_MSG
	 * restarts that loop after a pause.
	 */
	private final int AUTO_MSG = 1;
	private final int HANDLE_MSG = 2;
	/**
	 * Created during construction on the UI thread, so its messages run there. The messages are
	 * removed in onDestroy.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_MSG:
				// Sending a right D-pad key moves the gallery to the next item, and the message
				// then queues itself again after PHOTO_CHANGE_TIME.
				ad_gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;

			case HANDLE_MSG:
				// The extra delay after a drag means auto-advance resumes two intervals after the
				// last move.
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;
			}
		};
	};

	/**
	 * Requests the project's cooperation period as XML and stores it in the application object for
	 * other screens to read.
	 */
	public class getCooperationPeriodDate extends AsyncTask<String, Void, QueryResult<CooperationPeriodDate>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<CooperationPeriodDate> doInBackground(String... params) {
			QueryResult<CooperationPeriodDate> queryResult = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("newcode", mApp.getUserInfo().NewCode);
			map.put("ActionGroup", mApp.getUserInfo().ActionGroupCode);
			try {
				// The response is parsed from the XML "items" elements into CooperationPeriodDate.
				// Any exception leaves queryResult null.
				queryResult = HttpApi.getQueryResultByPullXml("ECCloud/Project/GetTimeByNewCode.api", map, "items",
						CooperationPeriodDate.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<CooperationPeriodDate> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The stored period is replaced only for ResultCode "100" with a non-empty list;
				// otherwise the previous value stays.
				if (result.ResultCode.equals("100")) {
					if (result.getList() != null && result.getList().size() > 0) {
						SolviVoApplication.getSelf().setCooperationPeriodDate(result);
					}
				}
			}
		}

	}

}
