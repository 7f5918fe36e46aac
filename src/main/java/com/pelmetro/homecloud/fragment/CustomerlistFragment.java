/*
 * Shows a paged, filterable customer list under a drop-down filter menu, with swipe-to-refresh and
 * load-more. onCreateView inflates the layout, wires the back, search and add buttons and builds
 * the list content. Then onViewCreated requests an encrypted store phone, and onResume loads page
 * 1 and fetches the filter options, whose callback builds the drop-down menu. Filter picks,
 * refresh and load-more each reset or advance the page counter and call CustomersListAsyncTask,
 * which fills mlist for the adapter. The static isEnd flag and the isFirst flag decide whether a
 * new request may start and whether the full-screen progress overlay shows.
 */
package com.pelmetro.homecloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.AddCustomerActivity;
import com.pelmetro.homecloud.activity.hc.AttentionActivity;
import com.pelmetro.homecloud.activity.hc.EopSearchCustomersActivity;
import com.pelmetro.homecloud.adapter.HosCustomerlistAdapter;
import com.pelmetro.homecloud.adapter.ListDropDownAdapter;
import com.pelmetro.homecloud.entity.CallAndMsgInfo;
import com.pelmetro.homecloud.entity.CustomersListBean;
import com.pelmetro.homecloud.entity.SelectItemInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.manager.AuthDBManager;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.DESLogin;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.DropDownMenu;
import com.pelmetro.homecloud.view.recycleView.JRecyclerView;
import com.pelmetro.homecloud.view.recycleView.OnLoadListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class CustomerlistFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
	private View allContainerView;
	private View contentView;
	private TextView back_tv;
	/**
	 * Tab titles in menu order; the order must match popupViews (customer type, status, follow
	 * state, city), and headers[0] is also put back on the first tab when its first item is
	 * picked.
	 */
	private String[] headers = { "类型", "状态", "跟进", "城市" };
	private DropDownMenu mDropDownMenu;
	private ListDropDownAdapter orderTypeAdapter;
	private ListDropDownAdapter userTypeAdapter;
	private List<View> popupViews;
	/**
	 * Backing list shared with the adapter by reference, so page results are appended here and
	 * then announced with notifyDataSetChanged rather than handed over as a new list.
	 */
	private List<CustomersListBean.Orderlist> mlist = new ArrayList<>();
	private JRecyclerView jRecyclerView;
	private TextView tv_count;
	private SwipeRefreshLayout refreshLayout;
	private ImageView iv_btn;
	private LinearLayout ll_clickreload;
	private RelativeLayout rl_add;
	private LinearLayout ll_left;

	/**
	 * When true, the next list request shows the full-screen progress overlay in onStart, then
	 * clears itself; filter picks and the reload button set it, refresh and load-more clear it.
	 */
	private boolean isFirst = true;
	private int pagesize = 20;
	/**
	 * One-based page to request next; reset to 1 by onResume, refresh and filter picks, and only
	 * advanced after a successful page with results.
	 */
	private int page = 1;
	/**
	 * Total reported by the server; load-more stops once mlist has this many rows.
	 */
	private int mCount;// 总数
	/**
	 * Filter values sent with every list request; they start at "-1" and "0" until the user picks
	 * an item in a drop-down.
	 */
	private String customerType = "-1";
	private String orderType = "0";
	private String followStaues = "0";
	private String city = "0";
	/**
	 * Plain store phone, null until get4sPhone decrypts it; passed to the adapter and to the
	 * search and attention screens.
	 */
	private String sphone;// 4s店电话
	private AfinalHttpApi mHttpApi;
	private HosCustomerlistAdapter adapter;
	private CustomersListBean bean;

	private List<SelectItemInfo.OrderTypeInfo.ItemListInfo> statusList = new ArrayList<>();
	private List<SelectItemInfo.CustomerTypeInfo.ItemListInfo> zxbtypeList = new ArrayList<>();
	private List<SelectItemInfo.JCBcustomerTypeInfo.ItemListInfo> jcbtypeList = new ArrayList<>();
	private List<SelectItemInfo.AllFollowInfo.ItemListInfo> followList = new ArrayList<>();
	private List<SelectItemInfo.CityInfo.ItemListInfo> cityList = new ArrayList<>();
	private SelectItemInfo.OrderTypeInfo statusInfo;
	private SelectItemInfo.CustomerTypeInfo zxbtypeInfo;
	private SelectItemInfo.JCBcustomerTypeInfo jcbtypeInfo;
	private SelectItemInfo.AllFollowInfo followInfo;
	private SelectItemInfo.CityInfo cityInfo;
	private SelectItemInfo authInfo;
	private ListDropDownAdapter followStatusAdapter;
	private ListDropDownAdapter cityAdapter;
	private LinearLayout ll_tip;
	private ImageView iv_tip;
	private TextView tv_tip;
	private RelativeLayout rl_load;
	private ProgressBar pb;
	private RelativeLayout rl_search;
	private Userinfo info;
	private CallAndMsgInfo callAndMsgInfo;
	/**
	 * Static, so it is shared by every instance of this fragment; false while a list request is in
	 * flight, and refresh and load-more do nothing until it is true again.
	 */
	private static boolean isEnd = true;
	private AuthDBManager authDbManager;
	private Userinfo userInfo;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root layout holds the drop-down menu; the list itself lives in contentView, which
		// initView later hands to the menu as its content.
		allContainerView = inflater.inflate(R.layout.hos_fragment_customerlist,
				container, false);
		mHttpApi = AfinalHttpApi.getmHttpApi();
		// Sets the charset on the object returned by getmHttpApi, which the later requests here
		// reach through the same getter.
		mHttpApi.configCharset("utf-8");
		info = SolviVoApplication.getSelf().getUserInfo();
		back_tv = (TextView) allContainerView
				.findViewById(R.id.customerlist_fragment_back_tv);
		rl_search = (RelativeLayout) allContainerView
				.findViewById(R.id.rl_search);
		rl_add = (RelativeLayout) allContainerView.findViewById(R.id.rl_add);
		back_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EopSearchCustomersActivity.class);
				intent.putExtra("sphone", sphone);// 传递4s店电话
				startActivityForResult(intent, 1000);
				getActivity().overridePendingTransition(R.anim.animationb,
						R.anim.animationa);
			}
		});
		rl_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddCustomerActivity.class);
				startActivity(intent);
			}
		});

		// Must run before the permission check below, because loadDataEmpty uses rl_load and the
		// tip views that initContentView looks up.
		initContentView();
		authDbManager = new AuthDBManager(getActivity()
				.getApplicationContext());
		userInfo = SolviVoApplication.getSelf().getUserInfo();
		// Without that auth record the add button keeps its layout visibility and the empty
		// overlay shows the no-permission text with no image; with it, the add button shows only
		// if the add-customer sub-auth exists.
		if (authDbManager.isAuthExists(132)) {
			if (authDbManager.isHasSubAuth(AuthDBManager.PageAuth.AddCustomer
					.value())) {
				rl_add.setVisibility(View.VISIBLE);
			} else {
				rl_add.setVisibility(View.GONE);
			}
		} else {
			loadDataEmpty("暂无权限", 0);
		}

		return allContainerView;
	}

	/**
	 * 获取4s店电话
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Runs after onCreateView, so jRecyclerView and the adapter already exist when the phone
		// callback swaps in a new adapter.
		get4sPhone();
	}

	/**
	* 父容器 内容视图设置
	*/
	private void initContentView() {
		// Inflated with no parent so that DropDownMenu can host it later; the explicit layout
		// params make it fill that host.
		contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.hos_fragment_contentview, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv_count = (TextView) contentView.findViewById(R.id.tv_count);
		refreshLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.swiperefreshlayout);
		jRecyclerView = (JRecyclerView) contentView
				.findViewById(R.id.recyclerview);
		iv_btn = (ImageView) contentView.findViewById(R.id.iv_btn);
		rl_load = (RelativeLayout) contentView.findViewById(R.id.rl_load);
		ll_tip = (LinearLayout) contentView.findViewById(R.id.ll_tip);
		ll_clickreload = (LinearLayout) contentView
				.findViewById(R.id.ll_clickreload);
		iv_tip = (ImageView) contentView.findViewById(R.id.iv_tip);
		tv_tip = (TextView) contentView.findViewById(R.id.tv_tip);
		pb = (ProgressBar) contentView.findViewById(R.id.pb);
		// Needs refreshLayout and jRecyclerView, which are looked up just above.
		initRecycleView();
		ll_clickreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A reload after a failure should show the full progress overlay again, so isFirst
				// is raised before the request.
				isFirst = true;
				CustomersListAsyncTask();
			}
		});
		iv_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ebs_a = new Intent(getActivity(),
						AttentionActivity.class);
				ebs_a.putExtra("sphone", sphone);
				startActivity(ebs_a);
			}
		});
		jRecyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() {
					// Not read anywhere in this listener.
					boolean touch_show = false;

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {

						Animation alpha = new AlphaAnimation(0, 1);
						alpha.setDuration(500);
						// State 0 is RecyclerView's idle state and 1 is dragging: the count label
						// fades out when scrolling stops and fades in when a drag starts, while
						// settling leaves it as it is.
						switch (newState) {
							case 0:
								alpha = new AlphaAnimation(1, 0);
								alpha.setDuration(500);
								tv_count.startAnimation(alpha);
								tv_count.setVisibility(View.INVISIBLE);
								break;
							case 1:
								tv_count.setVisibility(View.VISIBLE);
								tv_count.startAnimation(alpha);
								break;
							default:
								break;
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});
	}

	/**
	 * RecycleView 的设置
	 */
	private void initRecycleView() {
		// sphone is usually still null here; get4sPhone later replaces this adapter with one that
		// carries the decrypted phone.
		adapter = new HosCustomerlistAdapter(getActivity(), mlist, sphone);

		jRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		jRecyclerView.setAdapter(adapter);
		// Load-more and pull-to-refresh both call back into this fragment, through loadMore and
		// onRefresh.
		jRecyclerView.setLoadMore(true);
		jRecyclerView.setOnLoadListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

	}

	/**
	 * Only called from the filter-options callbacks, after success or failure, and it rebuilds
	 * every popup list from the current option lists; the null check covers a reply that arrives
	 * after the fragment has been detached.
	 */
	private void initView() {
		if (getActivity() == null) {
			return;
		}
		mDropDownMenu = (DropDownMenu) allContainerView
				.findViewById(R.id.dropDownMenu);
		ListView userTypeView = new ListView(getActivity());
		userTypeView.setDividerHeight(0);
		userTypeAdapter = new ListDropDownAdapter(getActivity(),
				getCustomerTypeStringList(zxbtypeList));
		userTypeView.setAdapter(userTypeAdapter);

		ListView orderTypeView = new ListView(getActivity());
		orderTypeView.setDividerHeight(0);
		orderTypeAdapter = new ListDropDownAdapter(getActivity(),
				getStatusStringList(statusList));
		orderTypeView.setAdapter(orderTypeAdapter);

		ListView followStatuView = new ListView(getActivity());
		followStatuView.setDividerHeight(0);
		followStatusAdapter = new ListDropDownAdapter(getActivity(),
				getFollowStringList(followList));
		followStatuView.setAdapter(followStatusAdapter);
		ListView cityView = new ListView(getActivity());
		cityView.setDividerHeight(0);
		cityAdapter = new ListDropDownAdapter(getActivity(),
				getCityStringList(cityList));
		cityView.setAdapter(cityAdapter);
		popupViews = new ArrayList<>();
		popupViews.add(userTypeView);
		popupViews.add(orderTypeView);
		popupViews.add(followStatuView);
		popupViews.add(cityView);

		userTypeView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						userTypeAdapter.setCheckItem(position);
						// The first item resets the tab to its header title, and any other item
						// shows its own name.
						mDropDownMenu
								.setTabText(position == 0 ? headers[0]
										: getCustomerTypeStringList(zxbtypeList)
												.get(position));
						mDropDownMenu.closeMenu();

						// The name is looked up again by index in a fresh name list to get the
						// matching server ID; with items A(ID "3") and B(ID "7"), picking position
						// 1 sets customerType to "7".
						customerType = getCustomerTypeId(
								zxbtypeList,
								getCustomerTypeStringList(zxbtypeList),
								getCustomerTypeStringList(zxbtypeList).get(
										position));
						page = 1;
						isFirst = true;
						// Reattaching the current adapter makes sure the list shows the adapter
						// that get4sPhone may have swapped in.
						jRecyclerView.setAdapter(adapter);
						CustomersListAsyncTask();
					}
				});

		orderTypeView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						orderTypeAdapter.setCheckItem(position);
						mDropDownMenu
								.setTabText(getStatusStringList(statusList)
										.get(position));
						mDropDownMenu.closeMenu();

						orderType = getOrderTypeId(
								statusList,
								getStatusStringList(statusList),
								getStatusStringList(statusList).get(position));
						page = 1;
						isFirst = true;
						jRecyclerView.setAdapter(adapter);
						CustomersListAsyncTask();
					}
				});
		followStatuView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						followStatusAdapter.setCheckItem(position);
						mDropDownMenu
								.setTabText(getFollowStringList(followList)
										.get(position));
						mDropDownMenu.closeMenu();

						followStaues = getFollowId(
								followList,
								getFollowStringList(followList),
								getFollowStringList(followList).get(position));
						page = 1;
						isFirst = true;
						jRecyclerView.setAdapter(adapter);
						CustomersListAsyncTask();
					}
				});
		cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				cityAdapter.setCheckItem(position);
				mDropDownMenu.setTabText(getCityStringList(cityList).get(
						position));
				mDropDownMenu.closeMenu();

				// Unlike the other filters, city sends the item's display name, not its ID, and
				// the first position maps to "0".
				city = position == 0 ? "0" : getCityStringList(cityList).get(
						position);
				page = 1;
				isFirst = true;
				jRecyclerView.setAdapter(adapter);
				CustomersListAsyncTask();
			}
		});

		// init dropdownview
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews,
				contentView);
	}

	/**
	 * Each name helper keeps the item order, so a popup position is also an index into the
	 * matching item list; a null or empty input gives an empty list.
	 */
	private List<String> getCityStringList(
			List<SelectItemInfo.CityInfo.ItemListInfo> itemList) {
		List<String> list = new ArrayList<>();
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String item = itemList.get(i).Name;
				String s = itemList.get(i).ID;
				list.add(item);
			}
		}
		return list;
	}

	private List<String> getFollowStringList(
			List<SelectItemInfo.AllFollowInfo.ItemListInfo> itemList) {
		List<String> list = new ArrayList<>();
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String item = itemList.get(i).Name;
				String s = itemList.get(i).ID;
				list.add(item);
			}
		}
		return list;

	}

	private List<String> getCustomerTypeStringList(
			List<SelectItemInfo.CustomerTypeInfo.ItemListInfo> itemList) {
		List<String> list = new ArrayList<>();
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String item = itemList.get(i).Name;
				String s = itemList.get(i).ID;
				list.add(item);
			}
		}
		return list;
	}

	private List<String> getJCBCustomerTypeStringList(
			List<SelectItemInfo.JCBcustomerTypeInfo.ItemListInfo> itemList) {
		List<String> list = new ArrayList<>();
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String item = itemList.get(i).Name;
				String s = itemList.get(i).ID;
				list.add(item);
			}
		}
		return list;
	}

	private List<String> getStatusStringList(
			List<SelectItemInfo.OrderTypeInfo.ItemListInfo> itemList) {
		List<String> list = new ArrayList<>();
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String item = itemList.get(i).Name;
				String s = itemList.get(i).ID;
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * indexOf returns the first match, so if two items share a name the first one's ID is
	 * returned; a name that is absent gives -1 and items.get throws.
	 */
	private String getFollowId(List<SelectItemInfo.AllFollowInfo.ItemListInfo> items,
							   List<String> list, String name) {
		int indexOf = list.indexOf(name);
		return items.get(indexOf).ID;
	}

	private String getCustomerTypeId(
			List<SelectItemInfo.CustomerTypeInfo.ItemListInfo> items,
			List<String> list, String name) {
		int indexOf = list.indexOf(name);
		return items.get(indexOf).ID;
	}

	private String getJCBcustomerTypeId(
			List<SelectItemInfo.JCBcustomerTypeInfo.ItemListInfo> items,
			List<String> list, String name) {
		int indexOf = list.indexOf(name);
		return items.get(indexOf).ID;
	}

	private String getOrderTypeId(
			List<SelectItemInfo.OrderTypeInfo.ItemListInfo> items,
			List<String> list, String name) {
		int indexOf = list.indexOf(name);
		return items.get(indexOf).ID;
	}

	/**
	 * 查询筛选项
	 *
	 */
	public void getSelectItemAsy() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Both session values come from the logged-in user and go with every request.
		map.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());// 登录sfutCookie
		map.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());// 登录sfyt

		AfinalHttpApi
				.getmHttpApi()
				.get(VersionUtil.getVersionUtilSelf().getMap(
						"v3.7", true, "AllSelectItem", map,
						true), new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
										   String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						initView();
					}

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if (!StringUtils.isNullOrEmpty(s)) {
							authInfo = JsonUtils.getJson(s,
									SelectItemInfo.class);
							if (authInfo != null) {
								// A reply is accepted only when IsSuccess is "1"; any other value
								// shows the server's ErrorMessage as a toast.
								if (authInfo.IsSuccess.equals("1")) {
									statusInfo = authInfo.OrderTypeEnum;
									zxbtypeInfo = authInfo.CustomerType;
									jcbtypeInfo = authInfo.JCBcustomerType;
									followInfo = authInfo.AllFollowState;
									cityInfo = authInfo.Citylist;
									if (statusInfo != null) {
										statusList.clear();
										statusList.addAll(statusInfo.ItemList);
									}
									if (zxbtypeInfo != null) {
										zxbtypeList.clear();
										zxbtypeList
												.addAll(zxbtypeInfo.ItemList);
									}
									if (jcbtypeInfo != null) {
										jcbtypeList.clear();
										jcbtypeList
												.addAll(jcbtypeInfo.ItemList);
									}
									if (followInfo != null) {
										followList.clear();
										followList.addAll(followInfo.ItemList);
									}
									if (cityInfo != null) {
										cityList.clear();
										cityList.addAll(cityInfo.ItemList);
									}
								} else {
									Utils.toast(getActivity(), authInfo.ErrorMessage);
								}
							} else {
								Utils.toast(getActivity(), "请求错误");
							}
						} else {
							Utils.toast(getActivity(), "网络连接异常，请稍后重试！");
						}
						initView();
					}

				}, 0);
	}

	/**
	 * Asks for the encrypted store phone by the user's passport ID; a null reply, a status other
	 * than 1 or an empty number leaves sphone unchanged.
	 */
	private void get4sPhone() {
		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("messagename", "GetEncryptPhoneNum");
		parameter.put("soufunid", info.PassportID);
		mHttpApi.get(parameter, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String s) {

				super.onSuccess(s);
				if (s != null) {
					callAndMsgInfo = JsonUtils.getJson(s,
							CallAndMsgInfo.class);
					if (callAndMsgInfo == null) {
						return;
					}
					if (callAndMsgInfo.getStatus() == 1) {
						// The decryption key is a fixed prefix plus today's month and day, so the
						// reply must be decrypted on the same day it was produced.
						SimpleDateFormat formats = new SimpleDateFormat("MMdd");
						String date = formats.format(new Date(System
								.currentTimeMillis()));
						String key = "Sfjs" + date;
						if (!StringUtils.isNullOrEmpty(callAndMsgInfo.getCallMobile())) {
							try {
								sphone = DESLogin.decrypt(
										callAndMsgInfo.getCallMobile(), key);
								// A new adapter is built because the phone is passed in its
								// constructor; it shares mlist, so rows already loaded stay on
								// screen.
								adapter = new HosCustomerlistAdapter(getActivity(), mlist, sphone);
								jRecyclerView.setAdapter(adapter);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,
								   String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}
		}, 0);
	}

	/**
	 * These four methods switch the overlay that covers the list: progress bar, retry panel,
	 * hidden, or tip text with an optional image.
	 */
	public void loadStart() {
		rl_load.setVisibility(View.VISIBLE);
		ll_tip.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
	}

	public void loadFailure() {
		rl_load.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_tip.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.VISIBLE);
	}

	public void loadSuccess() {
		rl_load.setVisibility(View.GONE);
	}

	public void loadDataEmpty(String loadInfo, int imgResource) {
		rl_load.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.GONE);
		ll_tip.setVisibility(View.VISIBLE);
		// Zero means keep the current tip image, since 0 is not a usable resource ID.
		if (imgResource != 0) {
			iv_tip.setBackgroundResource(imgResource);
		}
		tv_tip.setText(loadInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads from page 1 and fetches the filter options again,
		// which also rebuilds the drop-down menu.
		page = 1;
		CustomersListAsyncTask();
		getSelectItemAsy();
	}

	@Override
	public void loadMore() {
		isFirst = false;
		// The end check compares the server total with what is loaded; with a total of 45 and
		// pages of 20, the list grows to 20, 40, 45, and the next call shows the no-more-data
		// toast.
		if (mCount == mlist.size()) {
			Utils.toast(getActivity().getApplicationContext(), "暂无更多数据!", Toast.LENGTH_SHORT);
			jRecyclerView.setLoadFinishState();
		} else if (Utils.isNetConn(getActivity().getApplicationContext())) {
			// If a request is still in flight the load-more call is dropped, and the load
			// indicator is only reset when that request succeeds.
			if (isEnd) {
				CustomersListAsyncTask();
			}
		} else {
			jRecyclerView.setLoadFailState();
			Utils.toast(getActivity().getApplicationContext(), "网络连接异常！");
		}
	}

	private void stoprRefreshandLoad() {
		refreshLayout.setRefreshing(false);
		jRecyclerView.setLoadCompleteState();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh has its own spinner, so the full-screen overlay is suppressed.
		isFirst = false;
		if (Utils.isNetConn(getActivity().getApplicationContext())) {
			if (isEnd) {
				page = 1;
				CustomersListAsyncTask();
			}
		} else {
			refreshLayout.setRefreshing(false);
			Utils.toast(getActivity().getApplicationContext(), "网络连接异常！");
		}
	}

	/**
	 * Sends the current filters and page to the order list endpoint; onResume, filter picks and
	 * the reload button call it without checking isEnd.
	 */
	private void CustomersListAsyncTask() {
		isEnd = false;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OperOrderType", "1");
		paris.put("UserType", customerType);
		paris.put("StateID", followStaues);
		paris.put("IsQianyue", orderType);
		paris.put("CityName", city);
		// The search key stays empty here, because keyword search is handled by the separate
		// search screen.
		paris.put("SearchKey", "");
		paris.put("Page", "" + page);
		paris.put("PageSize", "" + pagesize);
		paris.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());
		paris.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());
		AfinalHttpApi
				.getmHttpApi()
				.get(VersionUtil.getVersionUtilSelf().getMap(
						"v4.4", true, "OrderList", paris,
						true), new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
										   String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On network failure the list is hidden and the retry panel shows; isEnd
						// is reset so later refresh or load-more calls can start again.
						refreshLayout.setVisibility(View.GONE);
						loadFailure();
						isEnd = true;
					}

					@Override
					public void onStart() {
						super.onStart();
						if (isFirst) {
							loadStart();
							isFirst = false;
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (t != null) {
							try {
								// The overlay is hidden before parsing, and the failure paths
								// below show it again if needed.
								loadSuccess();
								refreshLayout.setVisibility(View.VISIBLE);// 刷新
								bean = JsonUtils.getJson(t,
										CustomersListBean.class);
								// If parsing yields null, reading issuccess throws and the catch
								// shows the retry panel.
								if ("1".equals(bean.issuccess)) {
									mCount = bean.count;
									List<CustomersListBean.Orderlist> list = bean.orderlist;
									stoprRefreshandLoad();
									if (mCount > 0) {
										tv_count.setText("总共有" + mCount
												+ "位客户");
										// Page 1 replaces the rows, so a refresh or new filter
										// does not append to old results; later pages only append.
										if (page == 1) {
											mlist.clear();
										}
										mlist.addAll(list);
										adapter.notifyDataSetChanged();// 刷新列表
										// The page advances only after rows were added, so a
										// failed page is requested again on the next load-more.
										page++;
									}else{
										// A zero total hides the list and shows the empty tip,
										// even when older rows are still in mlist.
										refreshLayout.setVisibility(View.GONE);
										loadDataEmpty("暂无客户列表",0);
									}
								} else {
									refreshLayout.setVisibility(View.GONE);
									loadFailure();
								}
							} catch (Exception e) {
								stoprRefreshandLoad();
								refreshLayout.setVisibility(View.GONE);
								loadFailure();
							}
						}
						// Cleared even for a null body, so a bad reply never blocks later refresh
						// or load-more.
						isEnd = true;
					}

				}, 0);

	}

}
