/*
 * Shows a paged, pull-to-refresh list of comments fetched from the PersonCommentList endpoint.
 * pageIndex, totalCount and comments are shared by onRefresh, onLoadMore and the callbacks inside
 * loadComments: refresh resets to page 1, load-more requests the next page only while fewer
 * comments are held than the server's count, and failed page loads step pageIndex back. Page 1
 * attaches the adapter and replaces the list; later pages append. CommentAdapter renders each
 * comment's name, formatted time and text.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PersonCommentInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/***
 * @descriptions 业主评价页面
 */
public class OwnerRecmmentsActivity extends BaseActivity implements XListView.OnXListViewListener {

	private View placeholderView;
	private LayoutInflater inflater;
	private XListView commentListView;
	private CommentAdapter commentAdapter;
	/**
	 * Page counter sent as pageindex, starting at 1; each request asks for pageSize rows, and
	 * totalCount holds the count from the last good reply.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private int totalCount = 0;
	private ArrayList<PersonCommentInfo.Comments> comments = new ArrayList<PersonCommentInfo.Comments>();
	private UserInfo userInfo;
	/** 提问 **/
	private final String askLabel = "提问";
	/** 回复 **/
	private final String replyLabel = "回复";
	private SpannableString questionSpan;
	private SpannableString replySpan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.ownerrecomments_layout);
		setTitle("业主评价");
		setLeft1("返回");
		userInfo = mApp.getUserInfo();
		initViews();
		initAdapter();
		setLoadPage(placeholderView);
		loadComments();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadComments();

	}

	@Override
	public void onLoadMore() {
		// pageIndex is advanced before the check. With 40 held and totalCount 45, page 3 is
		// requested; with 20 held and totalCount 20, no request is sent and the toast shows.
		pageIndex++;
		if (comments.size() < totalCount) {
			loadComments();
		} else {
			ToastUtils.showToast(context, "暂无更多评价!");
			onLoadFinished();

		}
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		inflater = LayoutInflater.from(context);
		commentListView = (XListView) findViewById(R.id.ownerrcmment_lv);
		placeholderView = findViewById(R.id.v1);
		commentListView.setXListViewListener(this);
		commentListView.setPullRefreshEnable(true);
		commentListView.setPullLoadEnable(true);
	}

	private void initAdapter() {
		commentAdapter = new CommentAdapter();
	}

	/**
	 * listView刷新结束
	 */
	private void onLoadFinished() {
		commentListView.stopRefresh();
		commentListView.stopLoadMore();
	}

	/**
	 * 加载评论
	 */
	private void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageindex", String.valueOf(pageIndex));
		params.put("pagesize", String.valueOf(pageSize));
		httpClient.get(buildRequestUrl("4.4.0", true, "PersonCommentList", params, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (StringUtils.isNullOrEmpty(result) || result.contains("TrainsErrMsgAndroidIOS")) {// 解析有误
					// With comments already on screen, a bad reply keeps them and only reports the
					// error; with none, the list is hidden and loadFailure gets a retry that
					// restarts at page 1.
					if (comments.size() > 0) {
						// A failed load-more steps pageIndex back so the same page is requested again.
						if (pageIndex == 1) {
							onLoadFinished();
						} else {
							pageIndex--;
							commentListView.setLoadMoreFailed();
						}
						ToastUtils.showToast(context, "网络异常!");
					} else {
						commentListView.setVisibility(View.GONE);
						loadFailure(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pageIndex = 1;
								loadComments();
							}
						});
					}
				} else {
					try {
						// The whole reply, values included, is lowercased before parsing.
						PersonCommentInfo personCommentInfo = JsonParser.parse(result.toLowerCase(), PersonCommentInfo.class);
						if (personCommentInfo != null) {
							loadSuccess();
							// A non-numeric count throws here and lands in the catch below, where
							// it is handled like a bad reply.
							totalCount = Integer.parseInt(personCommentInfo.count);
							if (Integer.parseInt(personCommentInfo.count) == 0) {
								loadDataEmpty("暂无评价", 0);
								commentListView.setVisibility(View.GONE);
							} else {
								commentListView.setVisibility(View.VISIBLE);
								// Page 1 attaches the adapter and clears the list, so a refresh
								// replaces the old rows instead of adding to them.
								if (pageIndex == 1) {
									commentListView.setAdapter(commentAdapter);
									comments.clear();
								}

								comments.addAll(personCommentInfo.Comments);
								commentAdapter.notifyDataSetChanged();
							}
							onLoadFinished();
						}
					} catch (Exception e) {
						// Same recovery as the bad-reply branch above: step back on a failed later
						// page, or show the retry state when nothing is displayed.
						e.printStackTrace();
						if (comments.size() > 0) {
							if (pageIndex == 1) {
								onLoadFinished();
							} else {
								pageIndex--;
								commentListView.setLoadMoreFailed();
							}
							ToastUtils.showToast(context, "网络异常!");
						} else {
							commentListView.setVisibility(View.GONE);
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pageIndex = 1;
									loadComments();
								}
							});
						}
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-page loading state is shown only while no comments are on screen.
				if (comments.size() <= 0) {
					loadStart();
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network failure keeps any rows shown; a failed later page steps pageIndex back
				// so load-more asks for it again. With nothing shown, loadFailure offers a retry
				// from page 1.
				if (comments.size() > 0) {
					if (pageIndex == 1) {
						ToastUtils.showToast(context, "刷新失败,请重试!");
					} else {
						pageIndex--;
						ToastUtils.showToast(context, "加载失败,请重试!");
					}
					onLoadFinished();
				} else {
					loadFailure(new OnClickListener() {
						@Override
						public void onClick(View view) {
							pageIndex = 1;
							loadComments();
						}
					});
				}
			}
		}, true);
	}

	/**
	 * Reads the activity's comments list directly, so the screen updates only after
	 * notifyDataSetChanged is called on a change.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int i) {
			return comments.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			CommentHolder holder = null;
			// Rows are recycled: a view is inflated and its three TextViews cached in a
			// CommentHolder tag only when no view is passed in.
			if (view == null) {
				holder = new CommentHolder();
				view = inflater.inflate(R.layout.ownerrec_layout_item, null);
				holder.nameView = (TextView) view.findViewById(R.id.tv_owner_name);
				holder.timeView = (TextView) view.findViewById(R.id.tv_owner_time);
				holder.contentView = (TextView) view.findViewById(R.id.tv_owner_content);
				view.setTag(holder);
			} else {
				holder = (CommentHolder) view.getTag();
			}

			PersonCommentInfo.Comments com = comments.get(i);
			// realname is shown, or soufunname when realname is null or empty.
			holder.nameView.setText(StringUtils.isNullOrEmpty(com.realname) ? com.soufunname : com.realname);
			holder.timeView.setText(StringUtils.formatDateTime(com.createtime));
			holder.contentView.setText(com.ccontent);
			return view;
		}

		private class CommentHolder {
			private TextView nameView;
			private TextView timeView;
			private TextView contentView;
		}
	}

	/**
	 * Maps the user's type fields to a category code string, defaulting to "7". When knowcurrent
	 * is 0 it uses ebs_type: "1" or "6" give "15", "7" or "2" give "16", "3" or "5" give "6", "10"
	 * gives "14". Otherwise it uses is4s_type: "1" or "2" give "15", "4" gives "16". For example,
	 * knowcurrent 0 with ebs_type "5" returns "6".
	 */
	private String getCategoryCode() {
		String cateCode = "7";
		if (mApp.getUserInfo().knowcurrent == 0) {
			if (StringUtils.isNullOrEmpty(mApp.getUserInfo().ebs_type)) {
				cateCode = "7";
			} else {
				if (mApp.getUserInfo().ebs_type.equals("1") || mApp.getUserInfo().ebs_type.equals("6")) {
					cateCode = "15";
				} else if (mApp.getUserInfo().ebs_type.equals("7") || mApp.getUserInfo().ebs_type.equals("2")) {
					cateCode = "16";
				} else if (mApp.getUserInfo().ebs_type.equals("3") || mApp.getUserInfo().ebs_type.equals("5")) {
					cateCode = "6";
				} else if (mApp.getUserInfo().ebs_type.equals("10")) {
					cateCode = "14";
				} else {
					cateCode = "7";
				}

			}
		} else {
			if (StringUtils.isNullOrEmpty(mApp.getUserInfo().is4s_type)) {
				cateCode = "7";
			} else {
				if (mApp.getUserInfo().is4s_type.equals("2") || mApp.getUserInfo().is4s_type.equals("1")) {
					cateCode = "15";
				} else if (mApp.getUserInfo().is4s_type.equals("4")) {
					cateCode = "16";
				} else {
					cateCode = "7";
				}
			}
		}
		return cateCode;
	}
}
