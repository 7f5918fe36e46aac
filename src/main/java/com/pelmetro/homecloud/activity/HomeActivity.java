/*
 * Drives the home dashboard. Each resume runs three requests in order: the function menu, then a
 * status record, then the project statistics together with the cooperation dates. Each task's
 * onPostExecute starts the next one. The statistics result fills a four-page chart pager (line
 * trend, pie, radar, double pie), a digit counter, a scrolling line list and a paged grid of
 * function entries built from the menu. Shared fields carry state along the chain: mFunDetails and
 * isSuccess from the menu step, mTXYStatus from the status step, and mChartData once the charts
 * are drawn. A Timer plots the trend lines point by point, and closeTimer must stop it before new
 * data arrives or when the screen stops.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.CustomerListActivity;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ADInfoEntity;
import com.pelmetro.homecloud.entity.ActionInfo;
import com.pelmetro.homecloud.entity.ActionInfoListEntity;
import com.pelmetro.homecloud.entity.BaseEntity;
import com.pelmetro.homecloud.entity.CooperationPeriodDate;
import com.pelmetro.homecloud.entity.MenuTipsEntity;
import com.pelmetro.homecloud.entity.ProjectExtraEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.AlertDialog;
import com.pelmetro.homecloud.view.CircleView;
import com.pelmetro.homecloud.view.GridViewPager;
import com.pelmetro.homecloud.view.ImageGallery;
import com.pelmetro.homecloud.view.LineScrollView;
import com.pelmetro.homecloud.view.NoScrollGridView;
import com.pelmetro.homecloud.view.RadarView;
import com.pelmetro.homecloud.view.RemoteImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * 广告通栏
	 */
	private ImageGallery ad_gallery;
	private RelativeLayout rl_ad;
	/** 标头广告 */
	private RemoteImageView iv_ad;
	private LinearLayout ll_headline;
	/**
	 * Pager holding the four chart pages built by getViewList; their order sets the positions
	 * handled in onPageSelected.
	 */
	private GridViewPager vp_home;
	private TextView tv_txy_describe, tv_txy_inspect;
	private TextView tv_vp_title;
	private ImageView iv_tip_1, iv_tip_2;// 图标右上方提示

	private LineScrollView lsv_bottom;
	private ListView mlv_1, mlv_2;// 双列饼图listview

	private ImageView mCloudImg, mCloudArrow;
	private TextView mCloudNameTv, mCloudDateTv;

	private View ll_header_left;// 左上角扫码按钮
	private View ll_header_right;// 选择项目

	private LinearLayout ll_content;

	/**
	 * 下方功能入口
	 */
	private GridViewPager mBottomPager;
	private LinearLayout mDotsContainer;
	private LinearLayout ll_chart_dots_container;
	private TextView mBottomNullTv;
	private LinearLayout ll_home_text;

	/**
	 * Progress dialog shown by GetAuthTask. While it shows, initData and the refresh listener
	 * start no new load, and dismissing it cancels that GetAuthTask.
	 */
	private Dialog mProcessDialog;
	private GetAuthTask mGetListTask;
	/**
	 * Menu entries from the last GetAuthTask that returned a non-empty list; setBottomPager splits
	 * this list into pages with subList views.
	 */
	private List<ActionInfo> mFunDetails;
	/**
	 * Status record from GetTXYStatusTask. Its code decides what the statistics step shows, and it
	 * is appended to some entry URLs. It keeps its previous value when a request fails.
	 */
	private BaseEntity mTXYStatus;
	/**
	 * Tip texts cached after the first successful GetTipTask, so later taps open the dialog
	 * without a new request.
	 */
	private MenuTipsEntity tipEntity;
	/**
	 * Message codes for the ad gallery: AUTO_MSG advances one item and repeats, and HANDLE_MSG
	 * waits after a drag before restarting that repeat.
	 */
	private final int AUTO_MSG = 1;
	private final int HANDLE_MSG = 2;

	/**
	 * Application object holding the user info that every request reads.
	 */
	protected SolviVoApplication mApp = SolviVoApplication.getSelf();
	/**
	 * Indicator dot currently drawn as selected; changePosition resets it before marking the next
	 * one.
	 */
	ImageView currentImg;

	private LinearLayout ll_imgswitch;

	private ViewPagerAdapterss adapter;

	private View home_line_view, home_pie_view, home_radar_view, home_double_pie_view;
	private LineChartView lcv_home;// 图表
	private CircleView pcv_home, pcv_1, pcv_2;// 饼图
	private RadarView radar_home;// 雷达图

	/**
	 * Milliseconds between automatic gallery advances, and also the pause after a drag.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	private List<ADInfoEntity.ADInfo> adInfoList;

	/**
	 * Set to false when the menu request returns null; GetProjectStatisticsDataTask then shows the
	 * network error instead of the charts.
	 */
	private boolean isSuccess = true;
	/**
	 * Purchase page address, filled from the statistics result only when mTXYStatus.code is 0.
	 */
	private String txyPayUrl;
	List<ProjectExtraEntity.LastCluesEntity> lineList = new ArrayList<>();

	private int mwidth;
	/**
	 * Runs the gallery auto-advance. AUTO_MSG moves the gallery one item right by sending it a
	 * right-arrow key, then reposts itself every PHOTO_CHANGE_TIME. A drag posts HANDLE_MSG, which
	 * starts the AUTO_MSG cycle after another interval, so advancing resumes 6000 ms after the
	 * last move.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case AUTO_MSG:
				ad_gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;
			case HANDLE_MSG:
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Timer driving the line-chart animation; each showChangeLineChart call replaces it.
	 */
	private Timer timer;
	/**
	 * When true, the animation ticks stop plotting. closeTimer and onPageSelected set it, and the
	 * next timer's first tick, seeing linePosition at -1, clears it again.
	 */
	private boolean isFinish;

	private LineChartData lineData;
	/**
	 * Points plotted so far for each of the three trend lines; each timer tick adds one point to
	 * every list.
	 */
	private List<PointValue> mClueValues = new ArrayList<PointValue>();
	private List<PointValue> mTel400Values = new ArrayList<PointValue>();
	private List<PointValue> mVisitValues = new ArrayList<PointValue>();

	/**
	 * Copies of the three series from the statistics result. Plotting reads all three at the same
	 * index.
	 */
	private List<ProjectExtraEntity.ListEntity> ClueList = new ArrayList<ProjectExtraEntity.ListEntity>();
	private List<ProjectExtraEntity.ListEntity> Tel400List = new ArrayList<ProjectExtraEntity.ListEntity>();
	private List<ProjectExtraEntity.ListEntity> VisitList = new ArrayList<ProjectExtraEntity.ListEntity>();

	/**
	 * X-axis labels computed by getAxisXLables and read on every animation tick.
	 */
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();

	/**
	 * Chart pager listener. Any page change stops the line animation, redraws the chart dots and
	 * sets the title. Page 0 restarts the line animation from the stored data, and pages 1 and 3
	 * start their pie animations.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Setting isFinish and cancelling the timer first keeps the old animation from adding
			// points while another page shows or the line chart is rebuilt.
			isFinish = true;
			if (timer != null)
			{
				timer.cancel();
			}

			initChartDots(adapter.getCount(), position);
			switch (position)
			{
			case 0:
				tv_vp_title.setText("线索趋势");
				// mChartData is null after closeTimer, so no line chart is rebuilt until new
				// statistics arrive.
				if (mChartData != null)
				{
					initLineChart(mChartData);
				}
				break;
			case 1:
				tv_vp_title.setText("终端分布");
				pcv_home.start();
				break;
			case 2:
				tv_vp_title.setText("竞品楼盘");
				break;
			case 3:
				tv_vp_title.setText("用户偏好");
				pcv_1.start();
				pcv_2.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One grid per page of the bottom function pager; BottomPageChangeListener reads its size for
	 * the dot count.
	 */
	private List<GridView> mGridList;

	private BottomPagerAdapter mPagerAdapter;
	/**
	 * Top of the line chart's data range, set by getMaxValue: 5 plus a multiple of 8, and never
	 * below 45.
	 */
	private int maxValue = 0;
	/**
	 * Statistics result behind the current charts; closeTimer clears it.
	 */
	private ProjectExtraEntity mChartData;
	private ColorAdapter mColorAdapter_1;
	private ColorAdapter mColorAdapter_2;
	/**
	 * Index of the next point to plot; -1 means the animation has not started yet.
	 */
	private int linePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When a saved state holds a Userinfo under this key, it is put back into the application
		// before the views and requests read it.
		if (savedInstanceState != null)
		{
			Userinfo u = (Userinfo) savedInstanceState.getSerializable("savedInstanceStateUserInfo");
			if (u != null)
			{
				mApp.setUserInfo(u);
			}
		}
		setView(R.layout.home_layout, false);
		mwidth = this.getWindowManager().getDefaultDisplay().getWidth();
		initView();
		registerListener();
		mApp = SolviVoApplication.getSelf();
		// 检查版本更新
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mApp.getUpdateManager().checkForUpDate(false);
			}
		}, 2000);

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent intent = new Intent();

		switch (v.getId())
		{
		// Tip icons. The tips are fetched once and then cached in tipEntity, and the number
		// chooses which entry of tipEntity.Data the dialog shows.
		case R.id.iv_tip_1:
			if (tipEntity != null)
			{
				showTipDialog(1);
			} else
			{
				new GetTipTask(1).execute();
			}
			break;
		case R.id.iv_tip_2:
			if (tipEntity != null)
			{
				showTipDialog(2);
			} else
			{
				new GetTipTask(2).execute();
			}
			break;
		case R.id.ll_header_left:
			intent.setClass(mContext, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_header_right:
			Intent intent1 = new Intent(mContext, SelProjOfCompanyActivity.class);
			startActivity(intent1);
			break;
		// Opens the purchase page only after the statistics step has set txyPayUrl, adding type=1
		// and the project's NewCode as query parameters.
		case R.id.tv_txy_inspect:
			if (!StringUtils.isNullOrEmpty(txyPayUrl))
			{
				Intent intent2 = new Intent(this, BaseWebActivity.class);
				intent2.putExtra("NoTitle", true);
				intent2.putExtra("isRoot", true);
				intent2.putExtra("url", txyPayUrl + "?type=1&newcode=" + mApp.getUserInfo().NewCode);
				this.startActivity(intent2);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumeInit();
	}

	private void resumeInit()
	{
		// Shows the current project name as the title when it is set, then reloads all home data,
		// so every return to this screen refreshes the dashboard.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().ProjName))
		{
			setTitle(mApp.getUserInfo().ProjName);
		}

		initData();
	}

	/**
	 * findView
	 */
	private void initView()
	{
		ll_imgswitch = (LinearLayout) findViewById(R.id.ll_imgswitch);
		ad_gallery = (ImageGallery) findViewById(R.id.ad_gallery);
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		iv_ad = (RemoteImageView) findViewById(R.id.iv_ad);
		ll_headline = (LinearLayout) findViewById(R.id.ll_headline);
		ll_headline.setVisibility(View.GONE);
		vp_home = (GridViewPager) findViewById(R.id.vp_home);
		tv_txy_describe = (TextView) findViewById(R.id.tv_txy_describe);
		tv_txy_inspect = (TextView) findViewById(R.id.tv_txy_inspect);
		tv_vp_title = (TextView) findViewById(R.id.tv_vp_title);
		iv_tip_1 = (ImageView) findViewById(R.id.iv_tip_1);
		iv_tip_2 = (ImageView) findViewById(R.id.iv_tip_2);

		lsv_bottom = (LineScrollView) findViewById(R.id.lsv_bottom);
		ll_home_text = (LinearLayout) findViewById(R.id.ll_home_text);
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right = findViewById(R.id.ll_header_right);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		mBottomPager = (GridViewPager) findViewById(R.id.eb_bottom_pager);
		mDotsContainer = (LinearLayout) findViewById(R.id.ll_dots_container);
		ll_chart_dots_container = (LinearLayout) findViewById(R.id.ll_chart_dots_container);
		mBottomNullTv = (TextView) findViewById(R.id.tv_bottom_null);

		mCloudImg = (ImageView) findViewById(R.id.iv_cloud);
		mCloudNameTv = (TextView) findViewById(R.id.tv_cloud_name);
		mCloudDateTv = (TextView) findViewById(R.id.tv_cloud_date);
		mCloudArrow = (ImageView) findViewById(R.id.iv_cloud_arrow);
		setLeftDrawable(R.drawable.ic_scan);
		setRight1("项目");
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// Overwritten on every load. getCooperationPeriodDate sends this value, and onItemClick
		// compares it for code 4006.
		mApp.getUserInfo().ActionGroupCode = "1012";
		// A showing progress dialog means a load is running, so no second chain starts. Otherwise
		// any previous menu task is asked to cancel, without interrupting its thread, before a new
		// one starts.
		if (mProcessDialog == null || !mProcessDialog.isShowing())
		{
			if (mGetListTask != null && !mGetListTask.isCancelled())
			{
				mGetListTask.cancel(false);
			}
			mGetListTask = new GetAuthTask();
			mGetListTask.execute();
		}

	}

	private void registerListener()
	{
		// The header ad always opens the first ad's WAP link, and only when that link is
		// non-empty.
		iv_ad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(HomeActivity.this, BaseWebActivity.class);
				String url = adInfoList.get(0).LinkWap;
				if (!StringUtils.isNullOrEmpty(url))
				{
					intent.putExtra("url", url);
					intent.putExtra("title", adInfoList.get(0).Title);
					startActivity(intent);
				}
			}

		});
		ad_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{

				// Gallery positions can run past the list size, and the remainder maps them back;
				// for example, position 7 with 3 ads marks indicator 1.
				if (adInfoList != null && adInfoList.size() > 0)
				{
					int i = position % adInfoList.size();

					changePosition(i);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		ad_gallery.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A drag drops any pending advance and schedules HANDLE_MSG, so the gallery does
				// not jump while the user scrolls it. Returning false still lets the gallery
				// handle the touch itself.
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE)
				{
					mHandler.removeMessages(AUTO_MSG);
					mHandler.removeMessages(HANDLE_MSG);
					mHandler.sendEmptyMessageDelayed(HANDLE_MSG, PHOTO_CHANGE_TIME);
				}
				return false;
			}

		});
		ad_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent(HomeActivity.this, BaseWebActivity.class);
				// Uses the same remainder mapping as the selection listener, so a click on any
				// repeated item opens the matching ad.
				String url = adInfoList.get(position % adInfoList.size()).LinkWap;
				if (!StringUtils.isNullOrEmpty(url))
				{
					intent.putExtra("url", url);
					intent.putExtra("title", adInfoList.get(position % adInfoList.size()).Title);
					startActivity(intent);
				}
			}

		});
		iv_tip_1.setOnClickListener(this);
		iv_tip_2.setOnClickListener(this);
		tv_txy_inspect.setOnClickListener(this);
		// The refresh action restarts the chain from GetAuthTask unless a load is already showing
		// its dialog. Unlike initData, it does not cancel the previous task first.
		setOnRefreshListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mProcessDialog == null || !mProcessDialog.isShowing())
				{
					mGetListTask = new GetAuthTask();
					mGetListTask.execute();
				}
			}
		});
	}

	/**
	 * Moves the selected indicator. The previous dot goes back to the normal image, then the child
	 * of ll_imgswitch at position gets the selected image; an index with no child leaves no dot
	 * selected.
	 */
	protected void changePosition(int position)
	{
		if (currentImg != null)
		{
			currentImg.setImageResource(R.drawable.ad_switcher_btn);
		}
		currentImg = (ImageView) ll_imgswitch.getChildAt(position);
		if (currentImg != null)
		{
			currentImg.setImageResource(R.drawable.ad_switcher_btn_selected);
		}
	}

	/**
	 * Splits mFunDetails into pages of at most 8 entries in 4 columns, one grid per page, and
	 * installs them in the bottom pager with its dots. Every grid sends clicks to onItemClick.
	 */
	private void setBottomPager()
	{

		mGridList = new ArrayList<GridView>();
		if (mFunDetails.size() <= 8)
		{
			NoScrollGridView mGridView = new NoScrollGridView(mContext);
			mGridView.setNumColumns(4);
			mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
			mGridView.setSelector(new ColorDrawable(0));
			EB_BottomAdapter mAdapter = new EB_BottomAdapter(mFunDetails);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			mGridView.setVerticalScrollBarEnabled(false);
			mGridList.add(mGridView);
		} else
		{
			// For example, 19 entries give ceil(19 / 8.0) = 3 pages holding entries 0-7, 8-15 and
			// 16-18; only the last page takes the remainder.
			int count = (int) Math.ceil(mFunDetails.size() / 8.0);
			for (int i = 0; i < count; i++)
			{
				NoScrollGridView mGridView = new NoScrollGridView(mContext);
				mGridView.setNumColumns(4);
				mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
				mGridView.setSelector(new ColorDrawable(0));
				List<ActionInfo> pagerFunctions;
				if (i < (count - 1))
				{
					// subList returns views backed by mFunDetails, so each page adapter reads
					// directly from that list.
					pagerFunctions = mFunDetails.subList(i * 8, i * 8 + 8);
				} else
				{
					pagerFunctions = mFunDetails.subList(i * 8, mFunDetails.size());
				}
				EB_BottomAdapter mAdapter = new EB_BottomAdapter(pagerFunctions);
				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(HomeActivity.this);
				mGridView.setVerticalScrollBarEnabled(false);
				mGridList.add(mGridView);
			}
		}
		mPagerAdapter = new BottomPagerAdapter(mGridList);
		mBottomPager.setAdapter(mPagerAdapter);
		mBottomPager.setOnPageChangeListener(new BottomPageChangeListener());
		// The dots start with page 0 selected; initDots hides them when there is only one page.
		initDots(mGridList.size(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle bundle = new Bundle();
		// The position is the clicked page's own, so the entry is read from that page's adapter.
		ActionInfo info = (ActionInfo) parent.getItemAtPosition(position);
		// Entries are routed by their code string. A code not matched below opens its
		// mobileQuickLinkUrl in a web page when that URL is non-empty, and otherwise nothing
		// happens.
		if ("4001".equals(info.code))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, ProjectUltimateActivity.class);
			startActivity(intent);
		} else if ("4002".equals(info.code))
		{
			Intent intent = new Intent(mContext, BaseWebActivity.class);
			intent.putExtra("title", "营销");
			intent.putExtra("url", info.mobileQuickLinkUrl);
			startActivity(intent);
		} else if ("4003".equals(info.code))
		{
			Intent intent = new Intent(mContext, CapitalPoolActivity.class);
			startActivity(intent);

		} else if ("4004".equals(info.code))
		{
			Intent intent = new Intent(mContext, CustomerListActivity.class);
			startActivity(intent);

		} else if ("4005".equals(info.code))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, ConsultantActivity.class);
			intent.putExtra("title", info.actionName);
			startActivity(intent);
		} else if ("4006".equals(info.code))
		{
			// The target depends on the group code stored in the user info. initData sets that
			// code to 1012 on each load, which leads to the else branch unless something changes
			// it afterwards.
			if ("1006".equals(mApp.getUserInfo().ActionGroupCode))
			{
				Intent intent = new Intent();
				intent.setClass(mContext, ProjectOverviewActivity.class);
				startActivity(intent);
			} else
			{
				Intent intent = new Intent();
				intent.setClass(mContext, TianXiaYunActivity.class);
				intent.putExtra("actionCode", info.code);
				startActivity(intent);
			}

		} else if ("4008".equals(info.code))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityMessage.class);
			startActivity(intent);
		} else if ("4009".equals(info.code))
		{
			Intent intent = new Intent();
			intent.setClass(mContext, MineActivity.class);
			startActivity(intent);

		} else if ("10401900".equals(info.code) || "10401800".equals(info.code))
		{
			Intent intent = new Intent(mContext, BaseWebActivity.class);
			intent.putExtra("title", info.actionName);
			intent.putExtra("NoTitle", true);
			intent.putExtra("url", info.mobileQuickLinkUrl);
			startActivity(intent);
		}
		else if ("2003".equals(info.code) || "2011".equals(info.code) || "2014".equals(info.code))
		{

			// These entries open their link with project and status parameters when they have one.
			// Without a link, they fall back to ProjectHomeActivity with the entry code passed as
			// ActionGroupCode.
			if (!StringUtils.isNullOrEmpty(info.mobileQuickLinkUrl))
			{
				Intent intent2 = new Intent(mContext, BaseWebActivity.class);
				intent2.putExtra("title", info.actionName);
				// Appends the project NewCode and the TXY status code. mTXYStatus is set only by a
				// successful status request; without it the code is sent empty.
				intent2.putExtra("url", info.mobileQuickLinkUrl + "?newcode=" + mApp.getUserInfo().NewCode + "&code="
						+ (mTXYStatus != null ? mTXYStatus.code : ""));
				this.startActivity(intent2);
			} else
			{

				Intent intent = new Intent();
				intent.setClass(mContext, ProjectHomeActivity.class);
				intent.putExtra("title", info.actionName);
				intent.putExtra("ActionGroupCode", info.code);
				startActivity(intent);
			}
		} else if (!StringUtils.isNullOrEmpty(info.mobileQuickLinkUrl))
		{
			Intent intent = new Intent(mContext, BaseWebActivity.class);
			intent.putExtra("title", info.actionName);
			intent.putExtra("url", info.mobileQuickLinkUrl);
			startActivity(intent);
		}

	}

	/**
	 * Rebuilds the bottom pager's indicator row: one 16 by 16 px dot per page with 5 px side
	 * margins, with the dot at currentIndex selected. With one page or fewer the row is hidden.
	 */
	private void initDots(int dotSize, int currentIndex)
	{
		if (dotSize > 1 && mDotsContainer != null)
		{
			mDotsContainer.setVisibility(View.VISIBLE);
			mDotsContainer.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(5, 0, 5, 0);
			for (int i = 0; i < dotSize; i++)
			{
				ImageView imgDot = new ImageView(mContext);
				imgDot.setLayoutParams(params);
				if (i == currentIndex)
				{
					imgDot.setImageResource(R.drawable.bottom_point_select);
				} else
				{
					imgDot.setImageResource(R.drawable.bottom_point);
				}
				mDotsContainer.addView(imgDot);
			}
		} else
		{
			mDotsContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置图表页指示点
	 */
	private void initChartDots(int dotSize, int currentIndex)
	{
		// Uses the same layout as initDots, but for the chart pager; it runs on every page change
		// because the selected dot is set while the views are rebuilt.
		if (dotSize > 1 && ll_chart_dots_container != null)
		{
			ll_chart_dots_container.setVisibility(View.VISIBLE);
			ll_chart_dots_container.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(5, 0, 5, 0);
			for (int i = 0; i < dotSize; i++)
			{
				ImageView imgDot = new ImageView(mContext);
				imgDot.setLayoutParams(params);
				if (i == currentIndex)
				{
					imgDot.setImageResource(R.drawable.bottom_point_select);
				} else
				{
					imgDot.setImageResource(R.drawable.bottom_point);
				}
				ll_chart_dots_container.addView(imgDot);
			}
		} else
		{
			ll_chart_dots_container.setVisibility(View.GONE);
		}

	}

	/**
	 * 楼盘工具类
	 */
	private class EB_BottomAdapter extends BaseAdapter
	{
		/**
		 * Entries of one page; for menus of more than 8 entries this is a subList view of
		 * mFunDetails.
		 */
		private List<ActionInfo> mValues;

		public EB_BottomAdapter(List<ActionInfo> values)
		{
			this.mValues = values;
		}

		public int getCount()
		{
			return mValues.size();
		}

		public ActionInfo getItem(int position)
		{
			return mValues.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Recycled rows keep a ViewHolder in their tag, and every bind resets the visibility of
		 * all parts because a reused row may carry state from another entry. Only the icon and the
		 * name are shown; the open, empty, point and count parts stay hidden.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_function_item, null);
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
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			ActionInfo eb_bottom_function = mValues.get(position);
			holder.rl_open.setVisibility(View.GONE);
			holder.rl_null.setVisibility(View.GONE);
			holder.rl_function_icon_bg.setVisibility(View.VISIBLE);
			holder.tv_function_name.setVisibility(View.VISIBLE);
			holder.tv_function_name.setText(eb_bottom_function.actionName);
			LoaderImageExpandUtil.displayImage(eb_bottom_function.mobileIconUrl, holder.iv_function_icon,
					R.drawable.ic_setting);
			holder.iv_function_point.setVisibility(View.GONE);
			holder.tv_function_count.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder
		{
			RelativeLayout rl_function_icon_bg, rl_open, rl_null;
			ImageView iv_function_icon, iv_function_point, iv_open;
			TextView tv_function_count, tv_function_name, tv_open;

		}
	}

	/**
	 * First step of the load chain. It fetches the menu entries, stores them in mFunDetails, and
	 * hands over to GetTXYStatusTask unless it was cancelled.
	 */
	private class GetAuthTask extends AsyncTask<Void, Void, ActionInfoListEntity>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// With no network, nothing is shown or reset here, but the request in doInBackground
			// still runs.
			if (Utils.isNetworkAvailable(HomeActivity.this))
			{
				// State is reset only when no earlier load's dialog is showing and the activity is
				// not finishing.
				if ((mProcessDialog == null || !mProcessDialog.isShowing()) && !isFinishing())
				{
					if (mFunDetails != null)
					{
						mFunDetails.clear();
					}
					isSuccess = true;
				}
				ll_content.setVisibility(View.GONE);
				getAllErrorGone();
				// Dismissing this dialog, including in onStop, cancels this task; if the task is
				// still running, its onCancelled shows the network error view.
				mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						GetAuthTask.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
			getNetErrorVisible();
		}

		@Override
		protected ActionInfoListEntity doInBackground(Void... arg0)
		{
			try
			{
				HashMap<String, String> pairs = new HashMap<String, String>();
				// The menu is requested for the user's identity type with action group type 0000;
				// any exception ends as a null result.
				pairs.put("identityType", mApp.getUserInfo().identityTypeVosId);
				pairs.put("actionGroupType", "0000");
				return HttpApi.HttpGet("Menu/GetMenu", pairs, ActionInfoListEntity.class);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ActionInfoListEntity result)
		{
			super.onPostExecute(result);
			if (!this.isCancelled())
			{
				if (result != null)
				{
					// An empty list leaves mFunDetails as it was (cleared in onPreExecute when
					// that branch ran) and shows the server message, if there is one.
					if (result.data.size() > 0)
					{
						mFunDetails = result.data;
					}
					else if (!StringUtils.isNullOrEmpty(result.message))
					{
						Utils.toast(mContext, result.message);
					}
				} else
				{
					// With isSuccess false, the statistics step shows the network error even if
					// its own request succeeds.
					isSuccess = false;
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
				// The chain continues after both success and failure, so the status and statistics
				// still load.
				new GetTXYStatusTask().execute();
			}
		}
	}

	/**
	 * Second step. It asks for the order status of the current NewCode, keeps it in mTXYStatus,
	 * then starts the statistics and cooperation-date tasks.
	 */
	private class GetTXYStatusTask extends AsyncTask<Void, Void, BaseEntity>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (Utils.isNetworkAvailable(HomeActivity.this))
			{
				getAllErrorGone();
			}
		}

		@Override
		protected BaseEntity doInBackground(Void... arg0)
		{
			try
			{
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("NewCode", mApp.getUserInfo().NewCode);
				try
				{
					// The request sends only the project NewCode; a failure returns null.
					return HttpApi.HttpGet("app/KFSWorkbench/InquiryOrderStatus", pairs, BaseEntity.class);
				} catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(BaseEntity result)
		{
			super.onPostExecute(result);
			if (!this.isCancelled())
			{

				if (result != null)
				{
					// On failure, mTXYStatus keeps any value from an earlier load, and the
					// statistics step then uses that value.
					mTXYStatus = result;
				} else
				{
					// 当前网络不给力
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
				// The statistics step is started only here, so it reads the status of this round
				// whenever the status request succeeded.
				new GetProjectStatisticsDataTask().execute();
				new getCooperationPeriodDate().execute();
			}
		}
	}

	/**
	 * Third step. It fetches the project statistics and, on status 100, builds every chart page,
	 * the status texts, the counter digits, the line list and the bottom pager. It then closes the
	 * progress dialog.
	 */
	private class GetProjectStatisticsDataTask extends AsyncTask<Void, Void, ProjectExtraEntity>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (Utils.isNetworkAvailable(HomeActivity.this))
			{
				ll_content.setVisibility(View.GONE);
				getAllErrorGone();
				// The old animation and radar are stopped and mChartData is cleared before the
				// request, so no chart draws from stale data while the request runs.
				linePosition = -1;
				closeTimer();
			}
		}

		@Override
		protected ProjectExtraEntity doInBackground(Void... arg0)
		{
			try
			{
				HashMap<String, String> pairs = new HashMap<String, String>();
				// Statistics are requested for the current project's NewCode; any exception gives
				// null, which leads to the network error view.
				pairs.put("newcode", mApp.getUserInfo().NewCode);
				try
				{
					return HttpApi.HttpGet("DeveloperApi/ProjectStatistics/GetData", pairs,
							ProjectExtraEntity.class);
				} catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
			getNetErrorVisible();// 网络异常
		}

		@Override
		protected void onPostExecute(ProjectExtraEntity result)
		{
			super.onPostExecute(result);
			if (!this.isCancelled())
			{
				if (result != null)
				{
					// Status 100 marks success. Any other status shows the server message and the
					// empty-data view.
					if ("100".equals(result.status))
					{
						if (isSuccess)
						{
							mChartData = result;
							ll_content.setVisibility(View.VISIBLE);
							// getViewList inflates fresh page views that the init methods below
							// look up, so it must run before them.
							adapter = new ViewPagerAdapterss(getViewList());
							initLineChart(result);
							initPieChart(result);
							initRadarChart(result);
							initDoubiePieChart(result);
							tv_vp_title.setText("线索趋势");
							vp_home.setAdapter(adapter);
							vp_home.setOnPageChangeListener(onPageChangeListener);
							initChartDots(adapter.getCount(), 0);

							// Status code -99 hides the description, and any other status shows
							// its message. Only code 0 shows the purchase link and stores its
							// address.
							if (mTXYStatus != null && mTXYStatus.code == -99)
							{
								tv_txy_describe.setVisibility(View.GONE);
							} else if (mTXYStatus != null)
							{
								tv_txy_describe.setText(mTXYStatus.message);
							}
							if (mTXYStatus != null && mTXYStatus.code == 0)
							{
								tv_txy_inspect.setVisibility(View.VISIBLE);
								txyPayUrl = result.Cloud_Pay_Buy;
								if (mFunDetails != null)
								{
									for (ActionInfo infos : mFunDetails)
									{
										if ("2003".equals(infos.code))
										{
										}
									}
								}

							} else
							{
								tv_txy_inspect.setVisibility(View.GONE);
							}
							// The line list shows only when the result carries recent clue
							// entries; otherwise it is hidden.
							if (result.LastCluesList != null && result.LastCluesList.size() > 0)
							{
								lineList = result.LastCluesList;
								lsv_bottom.setLines(lineList);
								lsv_bottom.setVisibility(View.VISIBLE);
							} else
							{
								lsv_bottom.setVisibility(View.GONE);
							}
							// Pads the total with leading zeros to at least six characters; for
							// example, "123" becomes "000123". Each character then goes into the
							// child TextView of ll_home_text at the same index, so that layout
							// needs at least as many children as characters.
							while (result.TotalNum.length() <= 5)
							{
								result.TotalNum = "0" + result.TotalNum;
							}
							for (int i = 0; i < result.TotalNum.length(); i++)
							{
								TextView textView = (TextView) ll_home_text.getChildAt(i);
								textView.setText("" + result.TotalNum.charAt(i));
							}
							// The bottom pager is built only when the menu step produced entries.
							if (mFunDetails != null && mFunDetails.size() > 0)
							{
								setBottomPager();
							}
						} else
						{
							Utils.toast(mContext, "网络连接失败,请稍后再试");
							getNetErrorVisible();
						}

					} else
					{
						if (!StringUtils.isNullOrEmpty(result.message))
						{
							Utils.toast(mContext, result.message);
						}
						getDataNullVisible();// 暂无数据页面
					}
				} else
				{
					// 当前网络不给力
					Utils.toast(mContext, "网络连接失败,请稍后再试");
					getNetErrorVisible();// 网络异常
				}
				// The dialog is closed after every non-cancelled result, which ends the load that
				// GetAuthTask started.
				if (mProcessDialog != null && mProcessDialog.isShowing())
				{
					mProcessDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Fetches the menu tip texts and, on status 100, caches them and opens the tip dialog for the
	 * stored type; other results show nothing.
	 */
	private class GetTipTask extends AsyncTask<Void, Void, MenuTipsEntity>
	{
		private int mType;

		public GetTipTask(int type)
		{
			this.mType = type;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!Utils.isNetworkAvailable(HomeActivity.this))
			{
			}
		}

		@Override
		protected MenuTipsEntity doInBackground(Void... arg0)
		{
			try
			{
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("test", "0");
				try
				{
					return HttpApi.HttpGet("DeveloperApi/Menu/Tips", pairs, MenuTipsEntity.class);
				} catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MenuTipsEntity result)
		{
			super.onPostExecute(result);
			if (!this.isCancelled())
			{
				{
					if (result != null)
					{
						if ("100".equals(result.status))
						{
							tipEntity = result;
							showTipDialog(mType);
						}
					}
				}
			}
		}
	}

	/**
	 * Legend rows for a double-pie chart: a label and a percent, with a colour square that matches
	 * the slice colours used in initDoubiePieChart.
	 */
	private class ColorAdapter extends BaseAdapter
	{
		private ViewHolder holder;
		private List<ProjectExtraEntity.PreferEntity> mChartInfos;

		public ColorAdapter(List<ProjectExtraEntity.PreferEntity> data)
		{
			this.mChartInfos = data;
		}

		@Override
		public int getCount()
		{
			return mChartInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mChartInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_pie_color_item, null);
				holder.color_item = (TextView) convertView.findViewById(R.id.color_item);
				holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			ProjectExtraEntity.PreferEntity info = mChartInfos.get(position);
			holder.tv_item.setVisibility(View.VISIBLE);
			// Formats the percent to one decimal place; for example, 12.345 gives "12.3%".
			DecimalFormat fomat = new DecimalFormat("0.0");
			holder.tv_item.setText(info.label + ": " + fomat.format(info.percent) + "%");
			// Colours follow the pie's colour array by index, and position 4 repeats the first
			// colour. Lists reach this adapter with at most five entries because
			// initDoubiePieChart merges the rest.
			if (position == 0)
			{
				GradientDrawable colorDrawable = (GradientDrawable) holder.color_item.getBackground();
				colorDrawable.setColor(Color.parseColor("#26cdf1"));
			} else if (position == 1)
			{
				GradientDrawable colorDrawable = (GradientDrawable) holder.color_item.getBackground();
				colorDrawable.setColor(Color.parseColor("#58fff2"));
			} else if (position == 2)
			{
				GradientDrawable colorDrawable = (GradientDrawable) holder.color_item.getBackground();
				colorDrawable.setColor(Color.parseColor("#da66ff"));
			} else if (position == 3)
			{
				GradientDrawable colorDrawable = (GradientDrawable) holder.color_item.getBackground();
				colorDrawable.setColor(Color.parseColor("#626aff"));
			} else if (position == 4)
			{
				GradientDrawable colorDrawable = (GradientDrawable) holder.color_item.getBackground();
				colorDrawable.setColor(Color.parseColor("#26cdf1"));
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView color_item, tv_item;
		}
	}

	/**
	 * Fetches the cooperation period of the current project as XML. On result code 100 with a
	 * non-empty list, it stores the result in the application object; a null result or any other
	 * code changes nothing.
	 */
	public class getCooperationPeriodDate extends AsyncTask<String, Void, QueryResult<CooperationPeriodDate>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected QueryResult<CooperationPeriodDate> doInBackground(String... params)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("newcode", mApp.getUserInfo().NewCode);
			// Sends the group code that initData set.
			map.put("ActionGroup", mApp.getUserInfo().ActionGroupCode);
			try
			{
				return HttpApi.getQueryResultByPullXml("ECCloud/Project/GetTimeByNewCode.api", map, "items",
						CooperationPeriodDate.class);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<CooperationPeriodDate> result)
		{
			super.onPostExecute(result);
			if (null == result)
			{
				return;
			}
			if (result.ResultCode.equals("100"))
			{
				if (result.getList() != null && result.getList().size() > 0)
				{
					SolviVoApplication.getSelf().setCooperationPeriodDate(result);
				}
			}

		}
	}

	/**
	 * Shows a tip from the cached tipEntity: type 1 reads Data[0] and type 2 reads Data[1], so the
	 * tips need at least two entries; any other type shows nothing. The button's listener does
	 * nothing of its own.
	 */
	private void showTipDialog(int type)
	{
		if (type == 1)
		{
			AlertDialog dialog = new AlertDialog(this);
			dialog.builder().setTitle("提示").setMsg(tipEntity.Data.get(0).TipText)
			.setNegativeButton("了解啦~", new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
				}
			});
			dialog.show();
		} else if (type == 2)
		{
			AlertDialog dialog = new AlertDialog(this);
			dialog.builder().setTitle("提示").setMsg(tipEntity.Data.get(1).TipText)
			.setNegativeButton("了解啦~", new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
				}
			});
			dialog.show();
		}

	}

	// 初始化双列饼图
	private void initDoubiePieChart(ProjectExtraEntity result)
	{

		// Both charts and both lists are looked up in the freshly inflated page, so getViewList
		// must have run first.
		pcv_1 = (CircleView) home_double_pie_view.findViewById(R.id.cv_1);
		pcv_2 = (CircleView) home_double_pie_view.findViewById(R.id.cv_2);
		mlv_1 = (ListView) home_double_pie_view.findViewById(R.id.mlv_1);
		mlv_2 = (ListView) home_double_pie_view.findViewById(R.id.mlv_2);
		if (result.UserPrefer != null)
		{
			if (result.UserPrefer != null)
			{
				// 超过5项时第5项起合并为"其他"
				if (result.UserPrefer.houses != null && result.UserPrefer.houses.size() > 5)
				{
					// Entries from index 4 onward are summed into one "other" slice. For example,
					// seven house entries with percents 30, 20, 15, 10, 10, 8 and 7 keep the first
					// four and add other = 10 + 8 + 7 = 25, giving five slices for the five
					// colours.
					float precentTotal = 0;
					for (int k = 4; k < result.UserPrefer.houses.size(); k++)
					{
						float per = result.UserPrefer.houses.get(k).percent;
						precentTotal += per;

					}
					// The shortened list is written back into result, so the legend adapters below
					// show the merged entries too.
					result.UserPrefer.houses = result.UserPrefer.houses.subList(0, 4);
					ProjectExtraEntity.PreferEntity entity = new ProjectExtraEntity.PreferEntity();
					entity.label = "其他";
					entity.percent = precentTotal;
					result.UserPrefer.houses.add(entity);
				}
			}
			if (result.UserPrefer.totalPrices != null && result.UserPrefer.totalPrices.size() > 5)
			{
				float precentTotal = 0;
				for (int k = 4; k < result.UserPrefer.totalPrices.size(); k++)
				{
					float per = result.UserPrefer.totalPrices.get(k).percent;
					precentTotal += per;

				}
				result.UserPrefer.totalPrices = result.UserPrefer.totalPrices.subList(0, 4);
				ProjectExtraEntity.PreferEntity entity = new ProjectExtraEntity.PreferEntity();
				entity.label = "其他";
				entity.percent = precentTotal;
				result.UserPrefer.totalPrices.add(entity);
			}
			pcv_1.setStartPostion(-0.25f);
			pcv_2.setStartPostion(-0.25f);
			if (result.UserPrefer.houses != null)
			{
				float[] weights_1 = new float[result.UserPrefer.houses.size()];
				int[] colors_1 = new int[] { Color.parseColor("#26cdf1"), Color.parseColor("#58fff2"),
						Color.parseColor("#da66ff"), Color.parseColor("#626aff"), Color.parseColor("#26cdf1") };
				float total = 0;
				for (int i = 0; i < result.UserPrefer.houses.size(); i++)
				{
					weights_1[i] = result.UserPrefer.houses.get(i).percent;
					total += weights_1[i];
				}
				// A chart whose percents sum to zero is drawn as one full slice in a single colour
				// instead.
				if (total != 0)
					pcv_1.setWeights(weights_1, colors_1, null);
				else
				{
					float[] weights_1ss = new float[] { 1 };
					int[] colors_1ss = new int[] { Color.parseColor("#4342F7") };
					pcv_1.setWeights(weights_1ss, colors_1ss, null);
				}
			}

			if (result.UserPrefer.totalPrices != null)
			{
				float[] weights_1 = new float[result.UserPrefer.totalPrices.size()];
				int[] colors_1 = new int[] { Color.parseColor("#26cdf1"), Color.parseColor("#58fff2"),
						Color.parseColor("#da66ff"), Color.parseColor("#626aff"), Color.parseColor("#26cdf1") };
				float total = 0;

				for (int i = 0; i < result.UserPrefer.totalPrices.size(); i++)
				{
					weights_1[i] = result.UserPrefer.totalPrices.get(i).percent;
					total += weights_1[i];
				}
				if (total != 0)
					pcv_2.setWeights(weights_1, colors_1, null);
				else
				{
					float[] weights_1ss = new float[] { 1 };
					int[] colors_1ss = new int[] { Color.parseColor("#4342F7") };
					pcv_2.setWeights(weights_1ss, colors_1ss, null);
				}
			}

			pcv_1.setInsideCircleColor(Color.parseColor("#2869df"));
			pcv_2.setInsideCircleColor(Color.parseColor("#2869df"));
			pcv_1.setCenterText("户型");
			pcv_2.setCenterText("总价");

			if (result.UserPrefer.houses != null)
			{
				mColorAdapter_1 = new ColorAdapter(result.UserPrefer.houses);
				mlv_1.setAdapter(mColorAdapter_1);

			}
			if (result.UserPrefer.totalPrices != null)
			{
				mColorAdapter_2 = new ColorAdapter(result.UserPrefer.totalPrices);

				mlv_2.setAdapter(mColorAdapter_2);

			}
		}
	}

	// 初始化饼图
	private void initPieChart(ProjectExtraEntity result)
	{
		pcv_home = (CircleView) home_pie_view.findViewById(R.id.cv_home);
		pcv_home.setStartPostion(-0.25f);
		// Slices are drawn only when there are at most three terminal entries, matching the three
		// colours; with more entries, no weights are set here.
		if (result.TerminalList != null && result.TerminalList.size() <= 3)
		{
			float[] weights_1 = new float[result.TerminalList.size()];
			int[] colors_1 = new int[] { Color.parseColor("#26cdf1"), Color.parseColor("#58fff2"), Color.parseColor("#da66ff"), };
			float total = 0;

			DecimalFormat fomat = new DecimalFormat("0.00");
			String[] texts = new String[result.TerminalList.size()];
			int i;
			for (i = 0; i < result.TerminalList.size(); i++)
			{
				// UVValue strings are parsed as floats, so a non-numeric value throws.
				weights_1[i] = Float.parseFloat(result.TerminalList.get(i).UVValue);
				total += weights_1[i];
			}
			for (i = 0; i < result.TerminalList.size(); i++)
			{
				// Each label carries the share to two decimals; for example, values 30 and 70 give
				// "name,30.00%" and "name,70.00%". When the total is 0, every slice gets weight 1
				// and a single colour, and its label is just the name.
				if (total != 0)
					texts[i] = result.TerminalList.get(i).UVName + "," + fomat.format((weights_1[i] * 100) / total) + "%";
				else
				{

					texts[i] = result.TerminalList.get(i).UVName;

					weights_1[i] = 1;
					colors_1[i] = Color.parseColor("#4342F7");
				}
			}
			if (total == 0)
			{

				pcv_home.setCenterText("暂无数据");
			}

			pcv_home.setWeights(weights_1, colors_1, texts);

		}

		// An empty or missing list leaves no slices and shows the no-data text.
		if (result.TerminalList == null || result.TerminalList.size() == 0)
		{

			pcv_home.setCenterText("暂无数据");
		}
		pcv_home.setInsideCircleColor(Color.parseColor("#2869df"));
	}

	// 初始化雷达图
	private void initRadarChart(ProjectExtraEntity result)
	{
		radar_home = (RadarView) home_radar_view.findViewById(R.id.radar_home);
		// The view size is 270 dp converted to pixels.
		radar_home.setViewSize(Utils.dip2px(270));
		radar_home.setDatas(result);
	}

	private TextView tv_tip;

	/**
	 * 设置线索趋势图
	 * 
	 * @param result
	 */
	private void initLineChart(ProjectExtraEntity result)
	{
		// Copies the three series into the fields the timer reads, then prepares the labels, the
		// scale and the animation in that order, because the ticks read mAxisXValues and maxValue.
		// When page 0 is selected again, this runs again and restarts the animation from the first
		// point.
		lcv_home = (LineChartView) home_line_view.findViewById(R.id.lcv_home);
		// The plotted points are cleared so the animation redraws from empty.
		mClueValues.clear();
		mTel400Values.clear();
		mVisitValues.clear();
		ClueList.clear();
		Tel400List.clear();
		VisitList.clear();
		ClueList.addAll(result.ClueList);
		Tel400List.addAll(result.Tel400List);
		VisitList.addAll(result.VisitList);
		setDotsColor();

		getAxisXLables();
		getMaxValue();
		showChangeLineChart();
	}

	private void setDotsColor()
	{
		// The legend dots get the same colours as the mClueValues, mTel400Values and mVisitValues
		// lines drawn in showChangeLineChart.
		TextView color_1 = (TextView) home_line_view.findViewById(R.id.color_1);
		GradientDrawable dotDrawable1 = (GradientDrawable) color_1.getBackground();
		dotDrawable1.setColor(Color.parseColor("#56A2F4"));

		TextView color_2 = (TextView) home_line_view.findViewById(R.id.color_2);
		GradientDrawable dotDrawable2 = (GradientDrawable) color_2.getBackground();
		dotDrawable2.setColor(Color.parseColor("#2BC1E7"));

		TextView color_3 = (TextView) home_line_view.findViewById(R.id.color_3);
		GradientDrawable dotDrawable3 = (GradientDrawable) color_3.getBackground();
		dotDrawable3.setColor(Color.parseColor("#B392FF"));
	}

	@SuppressWarnings("deprecation")
	private List<View> getViewList()
	{
		// The page order here fixes positions 0 to 3 for onPageSelected: line, pie, radar, double
		// pie. The views are kept in fields so the init methods can find their charts.
		List<View> list = new ArrayList<View>();
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		home_line_view = layoutInflater.inflate(R.layout.home_line_layout, null);
		home_pie_view = layoutInflater.inflate(R.layout.home_pie_layout, null);
		home_radar_view = layoutInflater.inflate(R.layout.home_radar_layout, null);
		home_double_pie_view = layoutInflater.inflate(R.layout.home_double_pie_layout, null);
		list.add(home_line_view);
		list.add(home_pie_view);
		list.add(home_radar_view);
		list.add(home_double_pie_view);
		return list;
	}

	// 动态添加X轴值
	private void getAxisXLables()
	{
		// Series of up to 7 dates get one label per date. Longer series get seven labels: the
		// first, five evenly stepped ones, and the last. For example, 30 dates give step 5 and
		// labels at 0, 5, 10, 15, 20, 25 and 29; 8 dates give step 1 and labels at 0 to 5 and 7.
		mAxisXValues.clear();
		if (ClueList.size() > 7)
		{
			mAxisXValues.add(new AxisValue(0).setLabel(ClueList.get(0).date));
			int size = ClueList.size();
			int step = size / 6;
			for (int j = 1; j < 6; j++)
			{

				mAxisXValues.add(new AxisValue(j * step).setLabel(ClueList.get(j * step).date));

			}
			mAxisXValues.add(new AxisValue(ClueList.size() - 1).setLabel(ClueList.get(ClueList.size() - 1).date));
		} else
		{
			for (int i = 0; i < ClueList.size(); i++)
			{
				mAxisXValues.add(new AxisValue(i).setLabel(ClueList.get(i).date));
			}
		}

	}

	private void getMaxValue()
	{
		// Takes the largest num across all three series; the num strings are parsed as integers,
		// so a non-numeric one throws.
		maxValue = 0;
		for (int i = 0; i < ClueList.size(); i++)
		{
			int value = Integer.parseInt(ClueList.get(i).num);
			if (value > maxValue)
			{
				maxValue = value;
			}
		}
		for (int i = 0; i < Tel400List.size(); i++)
		{
			int value = Integer.parseInt(Tel400List.get(i).num);
			if (value > maxValue)
			{
				maxValue = value;
			}
		}
		for (int i = 0; i < VisitList.size(); i++)
		{
			int value = Integer.parseInt(VisitList.get(i).num);
			if (value > maxValue)
			{
				maxValue = value;
			}
		}
		// Raises the maximum to 5 plus a multiple of 8, and at least 45, so that (maxValue - 5) /
		// 4 is a whole number used as the Y band height. For example, 50 gives (45 / 8 + 1) * 8 +
		// 5 = 53, and 40 gives 45.
		if (maxValue < 45)
		{
			maxValue = 45;
		} else
		{
			maxValue = ((maxValue - 5) / 8 + 1) * 8 + 5;
		}
	}

	// 初始化坐标参数
	private Viewport initViewPort()
	{
		Viewport viewport = new Viewport();
		// The top is five bands of (maxValue - 5) / 4; with maxValue 45 that is 10 * 5 = 50, the
		// position of the highest Y label. The right edge is the last clue index.
		viewport.top = ((maxValue - 5) / 4 * 5);
		viewport.bottom = 0;
		viewport.left = 0;
		viewport.right = ClueList.size() - 1;
		return viewport;
	}

	// 实现动态更新数据 & X轴
	private void showChangeLineChart()
	{
		// Draws the trend lines one point per 100 ms tick, each tick run on the UI thread.
		// linePosition starts at -1, so the first tick adds no point.
		timer = new Timer();
		linePosition = -1;
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
			@Override
			public void run()
			{
				// Once isFinish is set, ticks stop plotting. The exception is a tick that sees
				// linePosition -1: it clears isFinish and moves to 0, which restarts drawing after
				// closeTimer or a page change stopped the previous timer.
				if (!isFinish)
				{
					// Past the last index, the animation ends and the timer is cancelled.
					if (linePosition > (ClueList.size() - 1))
					{
						isFinish = true;
						if (timer != null)
						{
							timer.cancel();
						}
					} else
					{
						if (linePosition == -1)
						{
							isFinish = false;
						} else
						{
							// The num fields are parsed as integers. A non-numeric value throws.
							mClueValues.add(new PointValue(linePosition, get5ChartNumber(Integer.parseInt(ClueList.get(linePosition).num))));
							// Tel400List and VisitList are read at the same index as ClueList, so
							// each needs at least as many entries.
							mTel400Values.add(new PointValue(linePosition, get5ChartNumber(Integer.parseInt(Tel400List.get(linePosition).num))));
							mVisitValues.add(new PointValue(linePosition, get5ChartNumber(Integer.parseInt(VisitList.get(linePosition).num))));
							// All three lines and both axes are rebuilt on each tick from the
							// growing point lists.
							Line line = new Line(mClueValues).setColor(Color.parseColor("#56A2F4"));
							List<Line> lines = new ArrayList<Line>();
							line.setShape(ValueShape.CIRCLE);
							line.setCubic(false);
							line.setFilled(false);
							line.setHasLabels(false);
							line.setHasLines(true);
							line.setHasPoints(false);
							line.setPointRadius(4);
							lines.add(line);

							line = new Line(mTel400Values).setColor(Color.parseColor("#2BC1E7"));
							line.setShape(ValueShape.CIRCLE);
							line.setCubic(false);
							line.setFilled(false);
							line.setHasLabels(false);
							line.setHasLines(true);
							line.setHasPoints(false);
							line.setPointRadius(4);
							lines.add(line);

							line = new Line(mVisitValues).setColor(Color.parseColor("#B392FF"));
							line.setShape(ValueShape.CIRCLE);
							line.setCubic(false);
							line.setFilled(false);
							line.setHasLabels(false);
							line.setHasLines(true);
							line.setHasPoints(false);
							line.setPointRadius(4);
							lines.add(line);

							lineData = new LineChartData();
							lineData.setLines(lines);

							Axis axisX = new Axis();
							axisX.setHasTiltedLabels(false);
							axisX.setTextColor(Color.parseColor("#8D9496"));
							axisX.setTextSize(10);
							axisX.setValues(mAxisXValues);
							lineData.setAxisXBottom(axisX);
							axisX.setHasLines(false);

							Axis axisY = new Axis();
							axisY.setHasLines(true);
							axisY.setHasSeparationLine(false);
							axisY.setTextSize(10);
							axisY.setTextColor(Color.parseColor("#8D9496"));
							axisY.setLineColor(Color.parseColor("#BDC3C4"));
							List<AxisValue> values = new ArrayList<AxisValue>();
							// Places six Y labels at multiples of the band height b = (maxValue -
							// 5) / 4. Position 0 shows 0, position b shows 5, and position i*b
							// shows b*(i-1)+5. With maxValue 45, b = 10, and the labels 0, 5, 15,
							// 25, 35 and 45 sit at 0, 10, 20, 30, 40 and 50.
							for (int i = 0; i < 6; i++)
							{
								if (i == 0)
								{
									AxisValue value = new AxisValue(0);
									String label = 0 + "";
									value.setLabel(label);
									values.add(value);
								} else if (i == 1)
								{
									AxisValue value = new AxisValue((maxValue - 5) / 4);
									String label = 5 + "";
									value.setLabel(label);
									values.add(value);
								} else
								{
									AxisValue value = new AxisValue(((maxValue - 5) / 4) * i);
									String label = (((maxValue - 5) / 4) * (i - 1) + 5) + "";
									value.setLabel(label);
									values.add(value);
								}
							}
							axisY.setValues(values);
							lineData.setAxisYLeft(axisY);

							lcv_home.setLineChartData(lineData);
							lcv_home.setVisibility(View.VISIBLE);
							lcv_home.setZoomType(null);
							lcv_home.setClickable(false);
							// The maximum and current viewports are set to the same full range, so
							// the axes keep their extent while points are added.
							Viewport viewport = initViewPort();
							lcv_home.setMaximumViewport(viewport);
							lcv_home.setCurrentViewport(viewport);
							lcv_home.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(HomeActivity.this, HomeChartActivity.class);
									startActivity(intent);
								}
							});
						}
						// The index advances on every unfinished tick, so the tick at -1 moves it
						// to 0 without plotting.
						linePosition++;
					}
				} else
				{
					if (linePosition == -1)
					{
						isFinish = false;
						linePosition++;
					}
				}
			}
				});
			}
		}, 0, 100);
	}

	/**
	 * 转换动态图表上的数据为5倍区间
	 */
	public int get5ChartNumber(int num)
	{
		// Maps a count onto the chart's Y scale. Counts from 0 to 5 are stretched over the first
		// band of (maxValue - 5) / 4, and larger counts rise one unit per count above it. With
		// maxValue 45, 3 gives 40 * 3 / 20 = 6, 5 gives 10, and 15 gives 10 + 15 - 5 = 20,
		// matching the labels placed in showChangeLineChart.
		if (num <= 5)
		{
			return (maxValue - 5) * num / 20;
		} else
		{
			return (maxValue - 5) / 4 + num - 5;
		}
	}

	private void closeTimer()
	{
		// Clearing mChartData stops onPageSelected from rebuilding the line chart from old data.
		// isFinish makes the tick body stop plotting, then the timer is cancelled and the radar
		// animation stopped.
		mChartData = null;
		isFinish = true;
		if (timer != null)
		{
			timer.cancel();
		}
		if (radar_home != null)
		{
			radar_home.stop();
		}
	}

	@Override
	protected void onStop()
	{
		// Dismissing the dialog here also cancels GetAuthTask through its dismiss listener. The
		// animations stop while the screen is hidden, and onResume reloads everything.
		if (mProcessDialog != null && mProcessDialog.isShowing())
		{
			mProcessDialog.dismiss();
		}
		closeTimer();
		super.onStop();
	};

	@Override
	public void onDestroy()
	{
		if (mProcessDialog != null && mProcessDialog.isShowing())
		{
			mProcessDialog.dismiss();
		}
		closeTimer();
		super.onDestroy();
		// 清除延时轮播消息
		mHandler.removeMessages(1);
		mHandler.removeMessages(HANDLE_MSG);
	}

	/**
	 * Serves the prebuilt grids as pages: each grid is added to the container when shown and
	 * removed when dropped, and each page object is its own view.
	 */
	private class BottomPagerAdapter extends PagerAdapter
	{
		private List<GridView> mGridList;

		public BottomPagerAdapter(List<GridView> gridViewList)
		{
			mGridList = gridViewList;
		}

		@Override
		public int getCount()
		{
			return mGridList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			GridView mGridView = mGridList.get(position);
			container.addView(mGridView);
			return mGridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mGridList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}

	private class BottomPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrolled(int i, float v, int i1)
		{

		}

		@Override
		public void onPageSelected(int i)
		{
			// Only the dot row changes with the page; the grids keep their contents.
			initDots(mGridList.size(), i);
		}

		@Override
		public void onPageScrollStateChanged(int i)
		{

		}

	}

}
