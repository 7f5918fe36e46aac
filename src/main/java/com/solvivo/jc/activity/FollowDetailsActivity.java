/*
 * Shows the paged follow-up records of one order, taken from the "orderid" intent extra, and lets
 * the user like or unlike each record. onCreate binds FollowListAdapter to the shared followList
 * and then calls loadFollowDetails, which asks the "FollowDetail" service for page pageIndex. Each
 * successful response appends its records and advances pageIndex. After that, XListView's
 * onLoadMore requests further pages, gated by totalCount and the in-flight flag isDataLoaded.
 * putGood posts a like toggle and updates the matching followList entry in place. Rows open
 * DetailsActivity or DiaryActivity depending on their state, and ImageGridAdapter shows up to four
 * thumbnails per row.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as its own XListViewListener; only onLoadMore does work, because pull-to-refresh is
 * disabled in initListView.
 */
public class FollowDetailsActivity extends BaseActivity implements XListView.XListViewListener {
	@ViewInject(id = R.id.xlv)
	private XListView xListView;

	/**
	 * Replaced by the server's count on each successful response and compared with
	 * followList.size() to decide whether more pages remain; it stays 0 until the first success.
	 */
	private int totalCount;// 跟进记录总数

	private String orderId;// 订单号

	private FollowListAdapter followListAdapter;// 跟进列表适配器

	/**
	 * The same list object is handed to FollowListAdapter, so changing it here and calling
	 * notifyDataSetChanged is how rows change.
	 */
	private ArrayList<FollowList> followList = new ArrayList<FollowList>();// 跟进列表

	private FollowDetail followDetail;// 跟进详情实体类

	/**
	 * Set to false while a request runs; onLoadMore starts a new request only when this is true,
	 * which keeps two page loads from overlapping.
	 */
	private boolean isDataLoaded = false;// 数据是否加载完成

	private Dialog loadingDialog;// 加载点赞时显示的dialog

	private ImageGridAdapter imageGridAdapter;// 图片适配器

	private String estateName;// 楼盘名称

	/**
	 * One-based page number, advanced only after a page's records are appended.
	 */
	private int pageIndex = 1;// 跟进列表当前页数

	private int pageSize = 10;// 跟进列表每页显示数据条数

	/**
	 * Becomes false after the first success and decides between the full-screen load/retry screens
	 * and footer-only handling.
	 */
	private boolean isFirstLoad = true;// 是否首次加载

	/**
	 * Rows whose followstateid equals this or STATE_RECORD_CONFIRM_ALT are handled alike: they
	 * open DetailsActivity and hide the like and comment controls.
	 */
	private static final int STATE_RECORD_CONFIRM = 100010;// 跟进状态值

	private static final int STATE_RECORD_CONFIRM_ALT = 110010;// 跟进状态值

	/**
	 * STATE_CLOSE_DEAL together with pagesource 12, or STATE_CANCELLED alone, hides a row's like
	 * container.
	 */
	private static final int STATE_CLOSE_DEAL = 130010;// 跟进状态值

	private static final int STATE_CANCELLED = 90030;// 跟进状态值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customerdetails_follow);
		setTitle("跟进详情");
		setLeft1("返回");
		EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-跟进详情");
		// Sent with every page request and passed on to the child activities opened from a row.
		orderId = getIntent().getStringExtra("orderid");
		// Must run before loadFollowDetails, because onSuccess calls
		// followListAdapter.notifyDataSetChanged.
		initListView();
		loadFollowDetails();
	}

	/**
	 * 获取跟进详情
	 */
	private void loadFollowDetails() {
		isDataLoaded = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		LogUtils.debug("detail", orderId);
		// Both paging values go out as decimal strings, for example "2" and "10" on the second
		// request.
		params.put("Page", pageIndex + "");
		params.put("PageSize", pageSize + "");
		mHttpApi.get(paramFactory("v4.4", false, "FollowDetail", params, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				loadSuccess();
				isFirstLoad = false;
				followDetail = JsonParser.parse(result, FollowDetail.class);
				if (followDetail != null) {
					if (followDetail.issuccess == 1) {
						totalCount = followDetail.count;
						// Appends only while fewer than count records are held; with count 25 and
						// 20 loaded, page 3 brings the list to 25 and pageIndex to 4, after which
						// onLoadMore reports everything loaded.
						if (followList.size() < totalCount) {
							// Clearing on page 1 keeps a repeated first-page load from duplicating
							// entries.
							if (pageIndex == 1) {
								followList.clear();
							}
							followList.addAll(followDetail.followlist);
							followListAdapter.notifyDataSetChanged();
							// Not advanced on error or empty parse, so the next attempt asks for
							// the same page again.
							pageIndex++;
						}
					} else {
						// A response with issuccess other than 1 leaves the list untouched and
						// only shows the server's errormessage.
						ToastUtils2.showToast(mContext, followDetail.errormessage);
					}
				}
				// Set even when parsing returns null, so onLoadMore can request again.
				isDataLoaded = true;
				// Ends the footer spinner that XListView shows while loading more.
				stopListRefresh();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loading state is shown until a load succeeds; later page loads
				// rely on the list footer instead.
				if (isFirstLoad) {
					loadStart();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Until a load succeeds, a failure shows the retry screen; afterwards it only marks
				// load-more as failed.
				if (isFirstLoad) {
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadFollowDetails();
						}
					});
				} else {
					xListView.setLoadMoreFailed();
					ToastUtils2.showToast(mContext, "网络连接异常！");
				}
				// Reset so the user can retry load-more after a failure.
				isDataLoaded = true;
			}
		}, true);
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(true);
		followListAdapter = new FollowListAdapter(mContext, followList);
		xListView.setAdapter(followListAdapter);
	}

	/**
	 * 延时重新加载跟进列表
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadFollowDetails();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 点赞-取消点赞
	 * @param followid 跟进记录id
	 * @param ishasgood 点赞类型 1点赞 0取消赞
	 * @param position 当前条目位置
	 */
	private void putGood(final int followid, int ishasgood, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoName", mApp.getUserInfo2().soufunname);
		params.put("FollowID", followid + "");
		params.put("GoodType", ishasgood + "");
		params.put("DataType", "0");
		mHttpApi.post(paramFactory("v3.7", true, "PutGood", params, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (position > -1) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					RequestResult rr = JsonParser.parse(result, RequestResult.class);
					if (rr != null) {
						// This response reports issuccess as the string "1", unlike FollowDetail's
						// integer flag. A goodtype other than 0 or 1 changes no counts, though the
						// list is still redrawn.
						if ("1".equals(rr.issuccess)) {
							if (rr.goodtype == 0) {
								followList.get(position).ishasgood = 0;
								followList.get(position).goodnum = followList.get(position).goodnum - 1;
							} else if (rr.goodtype == 1) {
								followList.get(position).ishasgood = 1;
								followList.get(position).goodnum = followList.get(position).goodnum + 1;
							}
							followListAdapter.notifyDataSetChanged();
						} else {
							ToastUtils2.showToast(mContext, "点赞失败");
						}
					}
				} else {// 没有有效位置时延时重新加载全部数据
					// Without a row position, the whole page is reloaded after one second through
					// handler instead of patching one entry.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in loadingDialog so that onSuccess and onFailure can dismiss
				// it.
				loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null)
					loadingDialog.dismiss();
				ToastUtils2.showToast(mContext, "点赞失败");
			}
		}, true);
	}

	/**
	 * 停止xListView的刷新
	 */
	private void stopListRefresh() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The network check comes first. If more records remain and no request is running, the
		// next page is loaded; if a request is running, nothing happens and that request stops the
		// footer when it finishes. If everything is loaded, the footer stops and a "loaded" toast
		// appears unless the order has no records at all.
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			if (followList.size() < totalCount) {
				if (isDataLoaded) {
					loadFollowDetails();
				}
			} else {
				xListView.stopLoadMore();
				if (totalCount != 0) {
					ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		} else {
			xListView.setLoadMoreFailed();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}

	/**
	 * 跟进详情适配器
	 *
	 */
	private class FollowListAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater;

		/**
		 * Reassigned on every getView call, either to a new holder or to the one tagged on the
		 * recycled view.
		 */
		private FollowViewHolder holder;

		List<FollowList> list = new ArrayList<FollowList>();

		public FollowListAdapter(Context context, List<FollowList> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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
			return position;
		}

		/**
		 * Inflates and caches view references only for new views. Each visibility is set in both
		 * branches of its condition, so a recycled row does not keep the previous record's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new FollowViewHolder();
				convertView = inflater.inflate(R.layout.followdetails_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.divider = convertView.findViewById(R.id.view);
				holder.likeContainer = (RelativeLayout) convertView.findViewById(R.id.rl_zan);
				holder.identityText = (TextView) convertView.findViewById(R.id.tv_sf);
				holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_zancount);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);

				holder.commentCountText = (TextView) convertView.findViewById(R.id.tv_msgcount);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
				holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
				holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_msg);
				holder.dotIcon = (ImageView) convertView.findViewById(R.id.iv_dot);
				holder.imageGrid = (MyGridView) convertView.findViewById(R.id.gv);
				holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
				holder.divider = convertView.findViewById(R.id.view);
				holder.siteIcon = (ImageView) convertView.findViewById(R.id.iv_site);
				holder.evaluateLabel = (ImageView) convertView.findViewById(R.id.iv_evaluate_label);
				holder.categoryStatusLayout = (RelativeLayout) convertView.findViewById(R.id.rl_category_status);
				holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				// Keeps the thumbnail grid from taking focus, press state and clicks, so taps
				// reach the row's own listeners.
				holder.imageGrid.setFocusable(false);
				holder.imageGrid.setPressed(false);
				holder.imageGrid.setEnabled(false);
				holder.imageGrid.setClickable(false);
				convertView.setTag(holder);
			} else {
				holder = (FollowViewHolder) convertView.getTag();
			}
			final FollowList detail = list.get(position);
			if (detail != null) {
				// The first row hides its divider but keeps its space (INVISIBLE), so the layout
				// does not shift.
				if (position == 0) {
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			if ((detail.followstateid == STATE_CLOSE_DEAL && detail.pagesource == 12)
					|| detail.followstateid == STATE_CANCELLED) {
				holder.likeContainer.setVisibility(View.INVISIBLE);
			} else {
				holder.likeContainer.setVisibility(View.VISIBLE);
			}
			// When operrealname is empty or is anything but "系统分派", the identity label is shown
			// and the name falls back to opername if the real name is empty. When it equals
			// "系统分派", the label is hidden and that text is shown as the name.
			if (StringUtils.isNullOrEmpty(detail.operrealname) || !detail.operrealname.equals("系统分派")) {
				holder.identityText.setVisibility(View.VISIBLE);
				holder.identityText.setText(detail.operidentityname);
				holder.nameText.setText((StringUtils.isNullOrEmpty(detail.operrealname)) ? detail.opername : detail.operrealname);
			} else {
				holder.identityText.setVisibility(View.GONE);
				holder.nameText.setText(detail.operrealname);
			}
			holder.stateText.setText(detail.followstatename);
			if (1 == detail.isred) {
				holder.stateText.setBackgroundResource(R.drawable.state_true);
				holder.dotIcon.setBackgroundResource(R.drawable.state_dian_true);
			} else {
				holder.dotIcon.setBackgroundResource(R.drawable.state_dian_true);
				holder.stateText.setBackgroundResource(R.drawable.state_false);
			}
			// 去掉时间字符串的前两位和末尾三位
			holder.timeText.setText(detail.createtime.substring(2, detail.createtime.length() - 3));
			// Records store line breaks as "|", which become newlines for display.
			holder.contentText.setText(detail.content.replace("|", "\n"));
			holder.likeCountText.setText("" + detail.goodnum);
			holder.commentCountText.setText("" + detail.commentnum);
			// 是否显示评价标签
			if (0 == detail.FreshFlowers) {
				holder.evaluateLabel.setVisibility(View.GONE);
			} else {
				holder.evaluateLabel.setVisibility(View.VISIBLE);
				if (1 == detail.FreshFlowers) {
					holder.evaluateLabel.setBackgroundResource(R.drawable.others_flower);
				} else {
					holder.evaluateLabel.setBackgroundResource(R.drawable.badegg);
				}
			}
			if (!StringUtils.isNullOrEmpty(detail.postion)) {
				holder.siteIcon.setVisibility(View.VISIBLE);
				holder.siteText.setText(detail.postion);
			} else {
				holder.siteIcon.setVisibility(View.GONE);
				holder.siteText.setText(detail.postion);
			}
			// The like icon follows ishasgood, which putGood updates after a successful toggle.
			if (detail.ishasgood == 0) {
				holder.likeIcon.setBackgroundResource(R.drawable.zan_unpressed);
			} else if (detail.ishasgood == 1) {
				holder.likeIcon.setBackgroundResource(R.drawable.zan_pressed);
			}

			// pics holds comma-separated image addresses; a new ImageGridAdapter is built on every
			// bind, so the imageGridAdapter field holds only the most recently bound row's
			// adapter.
			if (!StringUtils.isNullOrEmpty(detail.pics)) {
				holder.imageGrid.setVisibility(View.VISIBLE);
				imageGridAdapter = new ImageGridAdapter(FollowDetailsActivity.this, detail.pics.split(","));
				holder.imageGrid.setAdapter(imageGridAdapter);
			} else {
				holder.imageGrid.setVisibility(View.GONE);
			}

			holder.likeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情", "点击", "点赞/取消赞");
					// position is passed so the response can patch this exact entry in followList.
					putGood(detail.followid, detail.ishasgood == 0 ? 1 : 0, position);
				}
			});
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isFastClick filters repeated taps so one tap opens a single screen.
					if (!ToastUtils2.isFastClick()) {
						if (detail.followstateid == STATE_RECORD_CONFIRM
								|| detail.followstateid == STATE_RECORD_CONFIRM_ALT) {
							Intent intent = new Intent();
							intent.setClass(FollowDetailsActivity.this, DetailsActivity.class);
							intent.putExtra("orderid", orderId);
							intent.putExtra("FollowList", detail);
							intent.putExtra("type", detail.cr_confirmtypename);
							intent.putExtra("statusname", detail.cr_statusname);
							startActivityForResult(intent, 133);
						} else {
							Intent intent = new Intent();
							intent.setClass(FollowDetailsActivity.this, DiaryActivity.class);
							intent.putExtra("orderid", orderId);
							intent.putExtra("FollowList", detail);
							intent.putExtra("estatename", estateName);
							startActivityForResult(intent, 133);
						}
					}
				}
			});
			// 确认客户状态，不显示评论、点赞
			if (detail.followstateid == STATE_RECORD_CONFIRM || detail.followstateid == STATE_RECORD_CONFIRM_ALT) {
				holder.categoryStatusLayout.setVisibility(View.VISIBLE);
				holder.categoryText.setText(detail.cr_confirmtypename);
				holder.statusText.setText(detail.cr_statusname);
				holder.commentCountText.setVisibility(View.INVISIBLE);
				holder.commentIcon.setVisibility(View.INVISIBLE);
				holder.likeLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.categoryStatusLayout.setVisibility(View.GONE);
				holder.commentCountText.setVisibility(View.VISIBLE);
				holder.commentIcon.setVisibility(View.VISIBLE);
				holder.likeLayout.setVisibility(View.VISIBLE);

			}

			return convertView;
		}

		public class FollowViewHolder {
			View divider;

			TextView stateText, identityText, nameText, timeText, likeCountText, commentCountText, contentText;

			LinearLayout itemLayout, likeLayout;

			ImageView likeIcon, commentIcon, dotIcon, siteIcon;

			TextView siteText;

			MyGridView imageGrid;

			ImageView evaluateLabel;

			RelativeLayout categoryStatusLayout, likeContainer;

			TextView categoryText, statusText;
		}
	}

	/**
	 * Shows up to four thumbnails of one record, with a count badge on the last cell when there
	 * are more.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		String[] values = null;

		private Context context;

		private LayoutInflater inflater;

		public ImageGridAdapter(Context context, String[] strs) {
			this.context = context;
			this.values = strs;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Caps the grid at four cells; six addresses give 4, three give 3.
			if (values.length <= 4) {
				return values.length;
			} else {
				return 4;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			String value = values[position];
			if (!StringUtils.isNullOrEmpty(value)) {
				// Requests a 100 by 100 variant of each address through
				// StringUtils.getResizedImageUrl rather than the full image.
				ImageLoader2.getInstance().displayImage(FollowDetailsActivity.this.mContext,
						StringUtils.getResizedImageUrl(value, 100, 100, true), holder.imageView);
			}
			// Only the fourth cell (index 3) can show the button, and only when there are more
			// than four addresses; with seven addresses it reads "7", the total count.
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				if (values.length > 4) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.moreButton.setText("" + values.length);
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public class ImageViewHolder {
			ImageView imageView;

			Button moreButton;
		}
	}

}
