/*
 * Shows a paged list of follow-up records for one order, whose id comes from the "orderid" intent
 * extra. loadData fetches one page from the FollowDetail endpoint, and its callback parses the
 * reply into FollowDetail, appends the rows to followList and advances page. followList is the
 * same instance that FollowListAdapter renders, so the appends and in-place edits appear after
 * notifyDataSetChanged. onLoadMore asks for the next page only while the list is shorter than
 * totalCount and no request is in flight. Each row can toggle a like through putGood, which
 * patches that row in place. Tapping a row opens DetailsActivity or DiaryActivity depending on its
 * followstateid, and picture rows use ImageAdapter, which shows at most four cells.
 */
package com.solvivo.home.activity;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class FollowDetailsActivity extends BaseActivity implements
		XListView.OnXListViewListener {

	@ViewInject(id = R.id.xlv)
	private XListView listView;
	/**
	 * Holds the most recently parsed response; it is replaced on every successful page.
	 */
	private FollowDetail followDetail;
	private FollowListAdapter adapter;
	private ImageAdapter imageAdapter;
	/**
	 * Total row count reported by the server; it stays 0 until a successful response, and
	 * comparing it with followList.size() decides whether more pages remain.
	 */
	private int totalCount;
	private ImageLoader imageLoader;
	private Dialog loadingDialog;
	private String orderId;
	private String estateName;

	/**
	 * Set to false when a request starts and back to true in both the success and failure paths;
	 * onLoadMore checks it so two page requests never overlap.
	 */
	private boolean isRequestDone = false;// 是否请求结束
	/**
	 * 1-based page number sent as "Page"; it is advanced only after a page has been appended, so a
	 * failed request retries the same page.
	 */
	private int page = 1;// 当前页
	private int pageSize; // 每页大小
	/**
	 * Chooses between the full-screen retry view (no page loaded yet) and the load-more footer
	 * failure state.
	 */
	private boolean isFirstLoad = true;// 是否第一次进入

	/**
	 * Owned by the activity and passed by reference to FollowListAdapter, so every mutation here
	 * is what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<FollowDetail.FollowList> followList = new ArrayList<FollowDetail.FollowList>();

	/**
	 * followstateid values: the two CONFIRM types show the category/status block, hide like and
	 * comment controls, and open DetailsActivity. CLOSED with pagesource 12, or CANCELLED, hides
	 * the like container.
	 */
	private static final int STATE_CONFIRM_TYPE_A = 100010;
	private static final int STATE_CONFIRM_TYPE_B = 110010;
	private static final int STATE_CLOSED = 130010;
	private static final int STATE_CANCELLED = 90030;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customerdetails_follow);
		setHeaderTitle("跟进详情");
		setLeft1("返回");
		// Must be set before loadData, which sends it as "PageSize".
		pageSize = 10;
		orderId = getIntent().getStringExtra("orderid");
		// initView has to run before loadData because the response callback uses adapter and
		// listView.
		initView();
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		isRequestDone = false;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.log("detail", orderId);
		// With pageSize 10, page 2 requests rows 11 to 20 of the order's follow-ups.
		parameter.put("Page", page + "");
		parameter.put("PageSize", pageSize + "");
		httpClient.get(buildRequestUrl("4.4.0", false, "FollowDetail", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						parseFollowList((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On the first load a failure replaces the content with a retry view whose
						// click reruns loadData for the same page. Later failures only mark the
						// footer as failed and show a toast.
						if (isFirstLoad) {

							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData();
								}
							});
						} else {
							listView.setLoadMoreFailed();
							ToastUtils.showToast(mContext, "网络连接异常！");
						}
						isRequestDone = true;
					}

					@Override
					public void onStart() {
						super.onStart();
						loadStart();
					}

					// 解析关键代码
					public void parseFollowList(String t) {
						// The base onSuccess is called here because the overriding onSuccess
						// delegates straight to this method.
						super.onSuccess(t);
						loadSuccess();
						followDetail = JsonParser.parse(t,
								FollowDetail.class);
						if (followDetail != null) {
							if (followDetail.issuccess == 1) {
								isFirstLoad = false;
								totalCount = followDetail.count;
								// Rows are appended only while fewer than totalCount are held. For
								// example, with totalCount 25 and pageSize 10, pages 1, 2 and 3
								// add 10, 10 and 5 rows. After that the size equals 25, so nothing
								// is appended and page no longer advances.
								if (followList.size() < totalCount) {
									// On page 1 the list is cleared first, so a retried first
									// request does not duplicate rows.
									if (page == 1) {
										followList.clear();
									}
									followList.addAll(followDetail.followlist);
									adapter.notifyDataSetChanged();
									page++;
								}

							} else {
								// When issuccess is not 1, the server's errormessage is shown and
								// the list and page are left unchanged.
								ToastUtils.showToast(mContext, followDetail.errormessage);
							}
						}
						// isRequestDone is set even for a null parse result, so onLoadMore can
						// request again.
						isRequestDone = true;
						// Stops both the header and footer animations, whichever one triggered
						// this request.
						finishRefresh();
					};
				}, true);

	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();
		listView.setXListViewListener(this);
		// Pull-to-refresh is turned off, so only the load-more footer drives paging; onRefresh is
		// left empty.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		adapter = new FollowListAdapter(mContext, followList);
		listView.setAdapter(adapter);
	}

	/**
	 * 点赞
	 */
	private void putGood(final int followid, final int ishasgood,
			final int position) {
		// ishasgood here is the requested new state: the row's click handler passes 1 to like and
		// 0 to remove a like.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OperSolvivoName", mApp.getUserInfo().soufunname);
		parameter.put("FollowID", followid + "");
		parameter.put("GoodType", ishasgood + "");
		parameter.put("DataType", "0");
		httpClient.post(buildRequestUrl("3.7.0", true, "PutGood", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handlePutGoodResult((String) t);
					}

					public void handlePutGoodResult(String t) {
						super.onSuccess(t);
						// A position of -1 or more identifies the row to patch. A negative
						// position instead posts message 1 to handler, which reloads the current
						// page after 1000 ms.
						if (position > -1) {

							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {

								if ("1".equals(rr.issuccess)) {
									// The row is updated from the goodtype the server returns, not
									// from the requested value. For example, a liked row with
									// goodnum 3 that comes back with goodtype 0 becomes unliked
									// with goodnum 2. Any other goodtype leaves the row as it was.
									if (rr.goodtype == 0) {
										// position indexes the shared followList as it was when
										// the row was bound, so it relies on the list not being
										// reordered or cleared while the request is running.
										followList.get(position).ishasgood = 0;
										followList.get(position).goodnum = followList
												.get(position).goodnum - 1;
									} else if (rr.goodtype == 1) {
										followList.get(position).ishasgood = 1;
										followList.get(position).goodnum = followList
												.get(position).goodnum + 1;
									}
									adapter.notifyDataSetChanged();
								} else {
									ToastUtils.showToast(mContext, "点赞失败");
								}
							}
						} else {
							handler.sendEmptyMessageDelayed(1, 1000);
						}

					};

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog is kept in a field so that both the success and
						// failure paths can dismiss it.
						loadingDialog = ToastUtils.showProgressDialog(mContext, "正在加载...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "点赞失败");
					}

				}, true);

	}

	private class FollowListAdapter extends BaseAdapter {

		private Context context;
		/**
		 * This field is overwritten in the constructor with the activity's list, so both names
		 * refer to the same list.
		 */
		List<FollowDetail.FollowList> followList = new ArrayList<FollowDetail.FollowList>();
		private LayoutInflater inflater;
		/**
		 * The holder is an adapter field and is reassigned on every getView call, so it is only
		 * valid within the current call.
		 */
		private FollowViewHolder holder;

		public FollowListAdapter(Context context, List<FollowDetail.FollowList> values) {
			this.context = context;
			this.followList = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return followList.size();
		}

		@Override
		public Object getItem(int position) {
			return followList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Views are looked up once per inflated row and cached in the tag; recycled rows take
			// the holder from getTag instead.
			if (convertView == null) {
				holder = new FollowViewHolder();
				convertView = inflater.inflate(R.layout.followdetails_item,
						null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.divider = convertView.findViewById(R.id.view);
				holder.goodContainer = (RelativeLayout) convertView
						.findViewById(R.id.rl_zan);
				holder.identityText = (TextView) convertView
						.findViewById(R.id.tv_sf);
				holder.stateText = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.goodCountText = (TextView) convertView
						.findViewById(R.id.tv_zancount);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.commentCountText = (TextView) convertView
						.findViewById(R.id.tv_msgcount);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				holder.goodLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_zan);
				holder.goodIcon = (ImageView) convertView
						.findViewById(R.id.iv_zan);
				holder.commentIcon = (ImageView) convertView
						.findViewById(R.id.iv_msg);
				holder.dotIcon = (ImageView) convertView
						.findViewById(R.id.iv_dot);
				holder.picGrid = (MyGridView) convertView.findViewById(R.id.gv);
				holder.siteText = (TextView) convertView
						.findViewById(R.id.tv_site);
				holder.divider = convertView.findViewById(R.id.view);
				holder.siteIcon = (ImageView) convertView
						.findViewById(R.id.iv_site);
				holder.evaluateIcon = (ImageView) convertView
						.findViewById(R.id.iv_evaluate_label);
				holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rl_category_status);
				holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				// The picture grid is made non-focusable and non-clickable so it does not take the
				// row's focus or clicks.
				holder.picGrid.setFocusable(false);
				holder.picGrid.setPressed(false);
				holder.picGrid.setEnabled(false);
				holder.picGrid.setClickable(false);
				convertView.setTag(holder);
			} else {
				holder = (FollowViewHolder) convertView.getTag();
			}
			final FollowDetail.FollowList detail = followList.get(position);
			if (detail != null) {
				// The first row hides its divider with INVISIBLE, which keeps the layout space
				// that GONE would remove.
				if (position == 0) {

					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			/**
			 * 以上状态下隐藏点赞区域
			 */
			if (detail.followstateid == STATE_CLOSED && detail.pagesource == 12
					|| detail.followstateid == STATE_CANCELLED)
				holder.goodContainer.setVisibility(View.INVISIBLE);
			else
				holder.goodContainer.setVisibility(View.VISIBLE);
			// When the real name equals this fixed label, the identity badge is hidden. Otherwise
			// the name falls back to opername when operrealname is null or empty.
			if (!StringUtils.isNullOrEmpty(detail.operrealname)
					&& detail.operrealname.equals("系统分派")) {
				holder.identityText.setVisibility(View.GONE);
				holder.nameText.setText(detail.operrealname);
			} else {
				holder.identityText.setVisibility(View.VISIBLE);
				holder.identityText.setText(detail.operidentityname);
				holder.nameText
						.setText(!StringUtils.isNullOrEmpty(detail.operrealname) ? detail.operrealname
								: detail.opername);
			}

			holder.stateText.setText(detail.followstatename);
			if (1 == detail.isred) {
				holder.stateText.setBackgroundResource(R.drawable.state_true);
				holder.dotIcon
						.setBackgroundResource(R.drawable.state_dian_true);
			} else {
				holder.dotIcon
						.setBackgroundResource(R.drawable.state_dian_true);
				holder.stateText.setBackgroundResource(R.drawable.state_false);
			}

			// Drops the first two and last three characters of createtime. This needs at least 5
			// characters, because substring throws when the end index falls below the start index.
			holder.timeText.setText(detail.createtime.substring(2,
					detail.createtime.length() - 3));
			// Each "|" in the content becomes a line break.
			holder.contentText.setText(detail.content.replace("|", "\n"));
			holder.goodCountText.setText(detail.goodnum + "");
			holder.commentCountText.setText(detail.commentnum + "");

			// FreshFlowers 0 hides the badge, 1 shows the flower drawable, and any other value
			// shows the other drawable.
			if (detail.FreshFlowers == 0)
				holder.evaluateIcon.setVisibility(View.GONE);
			else {
				holder.evaluateIcon.setVisibility(View.VISIBLE);
				if (1 == detail.FreshFlowers)
					holder.evaluateIcon
							.setBackgroundResource(R.drawable.others_flower);
				else
					holder.evaluateIcon.setBackgroundResource(R.drawable.badegg);
			}

			// The site text is set in both branches; only the icon's visibility depends on whether
			// postion is empty.
			if (!StringUtils.isNullOrEmpty(detail.postion)) {
				holder.siteIcon.setVisibility(View.VISIBLE);
				holder.siteText.setText(detail.postion);
			} else {
				holder.siteIcon.setVisibility(View.GONE);
				holder.siteText.setText(detail.postion);
			}
			if (detail.ishasgood == 0) {
				holder.goodIcon
						.setBackgroundResource(R.drawable.zan_unpressed);
			} else if (detail.ishasgood == 1) {
				holder.goodIcon.setBackgroundResource(R.drawable.zan_pressed);
			}

			if (!StringUtils.isNullOrEmpty(detail.pics)) {
				holder.picGrid.setVisibility(View.VISIBLE);
				// pics is a comma-separated list. A new ImageAdapter is built on each bind, so a
				// recycled row never keeps another row's pictures.
				String[] pictures = detail.pics.split(",");
				imageAdapter = new ImageAdapter(FollowDetailsActivity.this,
						pictures);
				holder.picGrid.setAdapter(imageAdapter);
			} else {
				holder.picGrid.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind so that a recycled row acts on its current
			// detail and position. A click sends 1 when the row is not liked and 0 when it is.
			holder.goodLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "点赞/取消赞");
					putGood(detail.followid, detail.ishasgood == 0 ? 1 : 0,
							position);
				}
			});

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isFastDoubleClick debounces repeated taps so only one screen is opened. Both
					// targets receive the whole row as the "FollowList" extra and are started with
					// request code 133.
					if (!ToastUtils.isFastDoubleClick()) {
						if (detail.followstateid == STATE_CONFIRM_TYPE_A || detail.followstateid == STATE_CONFIRM_TYPE_B) {
							Intent intent = new Intent();
							intent.setClass(FollowDetailsActivity.this, DetailsActivity.class);
							intent.putExtra("orderid",orderId);
							intent.putExtra("FollowList", detail);
							intent.putExtra("type", detail.cr_confirmtypename);
							intent.putExtra("statusname", detail.cr_statusname);
							startActivityForResult(intent,133);
						} else {
							Intent intent = new Intent();
							intent.setClass(FollowDetailsActivity.this,
									DiaryActivity.class);
							intent.putExtra("orderid", orderId);
							intent.putExtra("FollowList", detail);
							intent.putExtra("estatename", estateName);
							startActivityForResult(intent, 133);
						}
					}

				}
			});

			// Confirmation-type rows show the category and status texts and hide the comment and
			// like controls that other rows show.
			if (detail.followstateid == STATE_CONFIRM_TYPE_A || detail.followstateid == STATE_CONFIRM_TYPE_B) {
				holder.categoryLayout.setVisibility(View.VISIBLE);
				holder.categoryText.setText(detail.cr_confirmtypename);
				holder.statusText.setText(detail.cr_statusname);
				holder.commentCountText.setVisibility(View.INVISIBLE);
				holder.commentIcon.setVisibility(View.INVISIBLE);
				holder.goodLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.categoryLayout.setVisibility(View.GONE);
				holder.commentCountText.setVisibility(View.VISIBLE);
				holder.commentIcon.setVisibility(View.VISIBLE);
				holder.goodLayout.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class FollowViewHolder {
			TextView stateText;
			TextView identityText;
			TextView nameText;
			TextView timeText;
			TextView goodCountText;
			TextView commentCountText;
			TextView contentText;
			TextView siteText;
			TextView categoryText;
			TextView statusText;
			LinearLayout itemLayout;
			LinearLayout goodLayout;
			ImageView goodIcon;
			ImageView commentIcon;
			ImageView dotIcon;
			ImageView siteIcon;
			View divider;
			MyGridView picGrid;
			ImageView evaluateIcon;
			RelativeLayout goodContainer;
			RelativeLayout categoryLayout;
		}

	}

	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		String[] pictures = null;

		public ImageAdapter(Context context, String[] values) {
			this.context = context;
			this.pictures = values;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Caps the grid at four cells; for example, 7 pictures give 4 cells.
			return pictures.length <= 4 ? pictures.length : 4;
		}

		@Override
		public Object getItem(int position) {
			// Returns null because only getView reads pictures, and it reads them by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView
						.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}

			String str = pictures[position];
			// An empty entry, such as the middle of "a,,b", skips the image request for that cell.
			if (!StringUtils.isNullOrEmpty(str))
				imageLoader.displayImage(StringUtils.getImageUrl(str, 100, 100, true),
						holder.image);
			// Only the fourth cell (index 3) can show the button, and only when there are more
			// than four pictures, in which case it shows the total count, for example 7.
			if (position < 3)
				holder.moreButton.setVisibility(View.GONE);
			else {
				if (pictures.length > 4) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.moreButton.setText("" + pictures.length);
				} else
					holder.moreButton.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ImageHolder {
			ImageView image;
			Button moreButton;
		}
	}

	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// There are three outcomes: no network marks the footer as failed; more rows remaining
		// triggers a load if no request is running; otherwise the footer stops.
		if (ToastUtils.isNetworkAvailable(mContext)) {
			if (followList.size() < totalCount) {
				if (isRequestDone) {
					loadData();
				}
			} else {
				listView.stopLoadMore();
				// With totalCount 0 (nothing loaded yet, or an empty order) the "all loaded" toast
				// is not shown.
				if (totalCount != 0) {
					ToastUtils.showToastWithDuration(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		} else {
			listView.setLoadMoreFailed();
			ToastUtils.showToast(mContext, "网络连接异常！");
		}

	}

	/**
	 * 延迟请求接口
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1, sent by putGood with a negative position, reloads the current page; all
			// other codes are ignored.
			switch (msg.what) {
			case 1:
				loadData();
				break;
			default:
				break;
			}
		};
	};

}
