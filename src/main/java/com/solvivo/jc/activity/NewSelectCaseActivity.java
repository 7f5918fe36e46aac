/*
 * Shows the signed-in user's cases in a paged, sortable list and sends the one they pick as a
 * recommendation chat message. loadCases builds a search request from the filter, sort and page
 * fields, and its callback fills caseList and selectedMap for CaseListAdapter, which keeps a
 * single choice in selectedCases. The send button builds a message that the user edits in a
 * dialog. When "from" is 1, the text goes back to the caller as a result. Otherwise submitBid
 * posts the case, and its response drives messageHandler and SendCaseTask through an optional
 * image chat, a text chat, local storage and closing. On creation it also reverse-geocodes the
 * current location and posts the resulting position, while static flags such as needReload and
 * returnToCaller are shared with other screens.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.BaiduAddressComponent;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.widget.XListView;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

public class NewSelectCaseActivity extends BaseActivity implements XListView.XListViewListener {
	private XListView caseListView;
	private LinearLayout latestUploadTab;
	private LinearLayout finalRefreshTab;
	private LinearLayout clickNumberTab;
	private ImageView latestArrow;
	private ImageView finalArrow;
	private ImageView clickArrow;
	private View latestUnderline;
    private View finalUnderline;
    private View clickUnderline;
    /**
     * Sort column sent as "sort": "1" latest upload, "2" last refresh, "3" click count, one per
     * tab. sortOrder is sent as "type", with "0" paired with the down arrow and "1" with the up
     * arrow.
     */
    private String sortType = "1";
	private String sortOrder = "0";
	/**
	 * Set only by onRefresh, so the request's onStart keeps the list on screen while the pull
	 * indicator runs, instead of showing the page-level loading view.
	 */
	private boolean isRefreshing = false;
	/**
	 * Passed to the adapter when it is built, and pushed again through caseAdapter.update after
	 * each change.
	 */
	private ArrayList<Case> caseList = new ArrayList<>();
	/**
	 * One-based page sent as "Page". A later page that fails to parse sets it back by one.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Check state per row, keyed by the row position as a decimal string ("0", "1", …).
	 * getItemView reads the entry for every row it draws, so each position in caseList needs an
	 * entry, which handleCaseResponse adds as rows arrive.
	 */
	HashMap<String, Boolean> selectedMap = new HashMap<>();
	/**
	 * Holds at most one case, because picking a row clears it before adding, and a page-1 load
	 * clears it too.
	 */
	List<Case> selectedCases = new ArrayList<>();
	private Button sendButton;
	private AgentApp agentApp;
	/**
	 * Static and shared by all three tabs. Tapping the active tab flips it, and switching to
	 * another tab resets it to false.
	 */
	private static boolean sortAscending;
	private CaseListAdapter caseAdapter;
	private QueryResult<Case> queryResult;
	/**
	 * Total case count reported by the server. onLoadMore compares caseList's size to it to decide
	 * whether another page exists.
	 */
	private int totalCount;
	/**
	 * While true, onResume resets filters and sorting and reloads page 1, then clears the flag.
	 */
	public static boolean needReload = true;
    public static int listPosition = 0;
    /**
     * Set true after each non-empty page. onLoadMore stops with a toast when it is false.
     */
    public static boolean hasMoreData = true;
    /**
     * Cleared on each resume and set true whenever this screen closes by back, by the header
     * button or after a successful send.
     */
    public static boolean returnToCaller;
    /**
     * Intent extra "from", default 0. When it is 1, the finished text is returned through
     * setResult instead of being submitted and sent over the chat socket.
     */
    private int fromSource;
    private Dialog sendDialog;
    private Bid bidWanted = new Bid();
    private Dialog notifyDialog;
    /**
     * Picture URL from a successful bid response. It also becomes the message body of the image
     * chat.
     */
    String picUrl = "";
    /**
     * Final text the user confirmed, with the case link appended. It is the body of every text
     * chat this screen sends.
     */
    String pendingMessage = "";
    UserInfo userInfo;
    private String userSolvivoId;
    private ConfirmDialog inputDialog;
    String spareText1,spareText2,spareText3,spareText4,spareText5,spareText6;
    private String filterCaseId, filterEstateName, filterBeginTime,
			filterEndTime,spareText7,spareText8;
    
    /**
     * Runs on the main thread and drives the send sequence. 0 carries the downloaded case picture,
     * saves it and sends it as an image chat; with no picture it sends the text. 1 sends the text
     * in pendingMessage. 2 reports success, sets returnToCaller and closes the screen.
     */
    Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null bitmap in message 0, whether from a failed download or the empty message sent
			// after an exception, falls back to sending the text only.
			switch (msg.what) {
			case 0:
				Bitmap b = (Bitmap) msg.obj;
                if (b != null) {
                    LogUtils.debug("msg", "success");
                    // The bitmap is written as JPEG at quality 90 into a new file in the chat
                    // cache's small-image folder. That path travels as dataname, so the chat
                    // record points at a local copy.
                    String cImgName = ChatFileCacheManager.getInstance().createImgFile();
                    String cImgFilePath = ChatFileCacheManager.getInstance()
                            .getSmallImgPath()
                            + File.separator + cImgName;
                    LogUtils.info("cj", cImgFilePath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(cImgFilePath);
                        if (b != null) {
                            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Image chat first. SendCaseTask then posts message 1, so the text follows as
                    // a second chat.
                    buildChat(picUrl, "img", cImgFilePath);
                } else {
                    buildChat(pendingMessage, null, null);
                }
				break;
			case 1:
			    buildChat(pendingMessage, null, null);
			    break;
			// Sent by SendCaseTask after a text chat, which is the last step of the send sequence.
			case 2:
			    returnToCaller = true;
			    ToastUtils2.showToast(mContext,"发送成功");
			    finish();
			    break;
			}
			super.handleMessage(msg);
		}
    };
    
    /**
     * Matches case 1 in onActivityResult, so results from the search screen are the only ones
     * handled.
     */
    int searchRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.new_select_case);
		setTitle("选择案例");
		setLeft1("返回");
		setRight1("搜索");
		// Read before anything that branches on it. showInputDialog, buildChat and sendChat all
		// check for 1.
		fromSource = getIntent().getIntExtra("from", 0);
		// Views must be looked up before bindListeners attaches click handlers to them.
		initViews();
		bindListeners();
		bidWanted = (Bid) getIntent().getSerializableExtra("bidWanted");
		agentApp = AgentApp.getInstance();
		// userSolvivoId is sent as "solvivoId" with every case search.
		userInfo = agentApp.getUserInfo2();
		userSolvivoId = userInfo.soufunid;

		// Adapter and listener are set before the first load so the response callback has a list
		// to fill.
		caseListView.setXListViewListener(this);
		caseAdapter = new CaseListAdapter(getApplicationContext(), caseList);
		caseListView.setAdapter(caseAdapter);
		startGeocode();
		loadCases();
	}

	private void bindListeners() {
		latestUploadTab.setOnClickListener(clickListener);
		finalRefreshTab.setOnClickListener(clickListener);
		clickNumberTab.setOnClickListener(clickListener);
		baseLayout.ll_header_left.setOnClickListener(clickListener);
		baseLayout.ll_header_right.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
	}

   
    private void startGeocode() {
        // Copies the current location into CityHolder strings, which GeocodeTask and
        // PositionUpdateTask read later on background threads. CityHolder.location must be set
        // before this screen opens.
        CityHolder.longitude = String.valueOf(CityHolder.location.getLongitude());
        CityHolder.latitude = String.valueOf(CityHolder.location.getLatitude());
        // 定位
       new GeocodeTask().execute();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("cj", "onresume()"+needReload);
        // Restores the default view of latest-upload, down arrow, no filters and page 1 before
        // reloading. These are the same defaults onActivityResult applies after a search.
        if (needReload) {
            latestArrow.setImageResource(R.drawable.triangle_down);
            finalArrow.setImageResource(R.drawable.triangle_white);
            clickArrow.setImageResource(R.drawable.triangle_white);
            latestUnderline.setVisibility(View.VISIBLE);
            finalUnderline.setVisibility(View.GONE);
            clickUnderline.setVisibility(View.GONE);
            filterCaseId="";
            filterEstateName = "";
            filterBeginTime = "";
            filterEndTime = "";
            sortType = "1";
            sortOrder = "0";
            pageNum = 1;
            loadCases();
            needReload = false;
        }
        returnToCaller = false;
        // If the consult detail screen flagged a back press, this screen closes as well and
        // consumes the flag so it fires only once.
        if (ConsultDetailActivity.isBackPressed) {
            finish();
            returnToCaller = true;
            ConsultDetailActivity.isBackPressed = false;
        }
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();	        
    	// Marks that the user left without sending, for the screen that opened this one.
    	returnToCaller = true;
        finish();
    }

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// Pull-to-refresh always restarts at page 1, and the page-1 branch of handleCaseResponse
		// then replaces the list.
		pageNum = 1;
		loadCases();
	}

	@Override
	public void onLoadMore() {
		Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-管理案例", "点击","上拉加载更多");
		if (hasMoreData) {
			// Another page is requested only while fewer rows are loaded than totalCount. For
			// example, with totalCount 45 and pageSize 20, pages 2 and 3 load, then at 45 rows the
			// indicator stops with a toast.
			if (caseList.size() < totalCount) {
				pageNum++;
				loadCases();
			} else {
				caseListView.stopLoadMore();
				ToastUtils2.showToast(mContext, "已加载完");
			}
		} else {
			caseListView.stopLoadMore();
			ToastUtils2.showToast(mContext, "已加载完");
		}
	}
	
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the search request is handled. resultCode is not checked, and any non-null data
      // replaces the four filters.
      switch (requestCode) {
          case 1:
              if (data != null) {
                  filterCaseId=data.getStringExtra("_caseId");
                  filterEstateName = data.getStringExtra("_estateName");
                  filterBeginTime = data.getStringExtra("_beginTime");
                  filterEndTime = data.getStringExtra("_endTime");
                  // Clearing here and starting at page 1 keeps old rows from mixing with the
                  // filtered results, which are shown under the default sort.
                  caseList.clear();
                  pageNum = 1;
                  sortType="1";
                  sortOrder="0";
                  latestArrow.setImageResource(R.drawable.triangle_down);
                  finalArrow.setImageResource(R.drawable.triangle_white);
                  clickArrow.setImageResource(R.drawable.triangle_white);
                  latestUnderline.setVisibility(View.VISIBLE);
                  finalUnderline.setVisibility(View.GONE);
                  clickUnderline.setVisibility(View.GONE);
                  loadCases();
                  LogUtils.debug("cj", "onActivityResult()");
              }
              break;
      }
      
  }
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// Header back button, handled the same way as the system back key.
			case R.id.ll_header_left:
				returnToCaller=true;
				finish();
				break;
			case R.id.ll_header_right:
				intent = new Intent(getApplicationContext(), SearchCaseActivity.class);
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-管理案例", "点击","搜索");
				startActivityForResult(intent, searchRequestCode);
				break;
			case R.id.btn_send:
                Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-选择案例", "点击","确定发送");
			    // Sending needs a chosen case. buildMessage reads element 0, so an empty list
			    // would fail there.
			    if (selectedCases != null && selectedCases.size() != 0) {
                  showInputDialog(buildMessage(selectedCases)); 
                } else {
                    ToastUtils2.showToast(mContext, "请选择您要推荐的案例！");
                }
                break;
			// Tapping the active tab (its underline is visible) toggles between up arrow/"1" and
			// down arrow/"0". Tapping an inactive tab makes it active with the down arrow and "0".
			// For example, on latest upload, one tap gives up/"1" and a second tap gives down/"0".
			// Hidden underlines may be GONE or INVISIBLE, and either counts as inactive.
			case R.id.ll_latest_upload:
				listPosition = 0;
				caseList.clear();
				if(latestUnderline.getVisibility() == View.VISIBLE){
                    if (!sortAscending) {
                      latestArrow.setImageResource(R.drawable.triangle_up);
                      sortAscending = true;
                      sortOrder="1";
                  } else if (sortAscending) {
                      latestArrow.setImageResource(R.drawable.triangle_down);
                      sortAscending = false;
                      sortOrder="0";
                  }
                }else {
					sortAscending = false;
                    latestArrow.setImageResource(R.drawable.triangle_down);
                    finalArrow.setImageResource(R.drawable.triangle_white);
                    clickArrow.setImageResource(R.drawable.triangle_white);
                    latestUnderline.setVisibility(View.VISIBLE);
                    finalUnderline.setVisibility(View.INVISIBLE);
                    clickUnderline.setVisibility(View.INVISIBLE);
                    sortOrder="0";
				}
				// Every tab tap restarts at page 1 with the list already cleared, so rows under
				// the old sort never linger.
				sortType="1";
	            pageNum = 1;
	            loadCases();
	            Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-管理案例", "点击","最新上传");
				break;
			case R.id.ll_finally_refresh:
			    caseList.clear();
				listPosition = 0;
				if(finalUnderline.getVisibility() == View.VISIBLE){
                    if (!sortAscending) {
                      finalArrow.setImageResource(R.drawable.triangle_up);
                      sortAscending = true;
                      sortOrder="1";
                  } else if (sortAscending) {
                      finalArrow.setImageResource(R.drawable.triangle_down);
                      sortAscending = false;
                      sortOrder="0";
                  }
                }else {
					sortAscending = false;
	                latestArrow.setImageResource(R.drawable.triangle_white);
                    finalArrow.setImageResource(R.drawable.triangle_down);
                    clickArrow.setImageResource(R.drawable.triangle_white);
                    latestUnderline.setVisibility(View.INVISIBLE);
                    finalUnderline.setVisibility(View.VISIBLE);
                    clickUnderline.setVisibility(View.INVISIBLE);
                    sortOrder="0";
				}
				// Same toggle rule as the latest-upload tab, for sort "2".
				sortType="2";
	            pageNum = 1;
	            loadCases();
	            Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-管理案例", "点击","最后刷新");
				break;
			case R.id.ll_click_number:
				caseList.clear();
				listPosition = 0;
				if(clickUnderline.getVisibility() == View.VISIBLE){
                    if (!sortAscending) {
                      clickArrow.setImageResource(R.drawable.triangle_up);
                      sortAscending = true;
                      sortOrder="1";
                  } else if (sortAscending) {
                      clickArrow.setImageResource(R.drawable.triangle_down);
                      sortAscending = false;
                      sortOrder="0";
                  }
                }else {
					sortAscending = false;
	                clickArrow.setImageResource(R.drawable.triangle_down);
                    finalArrow.setImageResource(R.drawable.triangle_white);
                    latestArrow.setImageResource(R.drawable.triangle_white);
                    clickUnderline.setVisibility(View.VISIBLE);
                    finalUnderline.setVisibility(View.INVISIBLE);
                    latestUnderline.setVisibility(View.INVISIBLE);
                    sortOrder="0";
				}
				// Same toggle rule, for sort "3".
				sortType="3";
	            pageNum = 1;
	            loadCases();
	            Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-管理案例", "点击","点击量");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Link part of the built message. It is cut off before the user edits the text and appended
	 * again when they confirm, so the edit cannot change it.
	 */
	String linkUrl = "";
	private boolean showSendDialog = true;
	/**
     * Builds the recommendation message for the first selected case.
     * @param selectList
     * @return
     */
	private String buildMessage(List<Case> selectList) {                                                       
		// Only the first selected case is used. Callers must pass a non-empty list.
		Case myhouse = selectList.get(0);
		String content = (myhouse.area != null && myhouse.area != "、" ? myhouse.area
				: "")
				+ (myhouse.casestyle != null && myhouse.casestyle != "" ? myhouse.casestyle
						: "")
				+ (myhouse.caseroomname != null && myhouse.caseroomname != "" ? myhouse.caseroomname
						: "");

		// Arguments 0 to 3 of the case URL pattern are filled with empty strings, 4 with the city
		// pinyin and 5 with the case number. That URL ends the message, which showInputDialog
		// later splits at "http".
		String message = "房天下为您推荐了您可能感兴趣的设计方案:" + content + "的设计方案,"
		        + (myhouse.yusuan != null && myhouse.yusuan != "" ? myhouse.yusuan : "")
		        + ",如有兴趣，可直接沟通详细需求。"
		        + MessageFormat.format(StringUtils.getCaseUrlFormat(), "",
						"", "", "", myhouse.citypy, myhouse.caseno  );
		return message;
	}
	private void showInputDialog(String message) {
	    String content;
        if (message.contains("http")) {
            content = message.split("http")[0];
            linkUrl = "http" + message.split("http")[1];
        } else {
            content = message;
            linkUrl = "";
        }
	      inputDialog = new ConfirmDialog(
                mContext, "", content,
                100, "确定", "取消",
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void leftClick(String content) {
                        // The edited text must be at least 10 characters. Shorter input keeps the
                        // dialog open with a toast.
                        if (content.length() < 10) {
                            ToastUtils2.showToast(mContext,
                                    "最少输入十个字!");
                        } else {
                            inputDialog.dismiss();
                            pendingMessage = content
                                    + linkUrl;
	                           // With from 1, message 1 builds the chat straight away, and
	                           // sendChat then returns it to the caller. Otherwise the case is
	                           // first submitted as a bid, and the chat follows from that
	                           // response.
	                           if (fromSource == 1) {
	                               messageHandler.sendEmptyMessage(1);
	                           } else {
	                               submitBid();
	                           }
                        }
                    }

                    @Override
                    public void rightClick() {
                        inputDialog.dismiss();
                    }
                });
        // Touching outside does not close the dialog, so it closes only through its two buttons or
        // a valid confirm.
        inputDialog
                .setCanceledOnTouchOutside(false);
        inputDialog.show();
	}

	private void initViews() {
		sendButton=(Button)findViewById(R.id.btn_send);
		latestUploadTab=(LinearLayout)findViewById(R.id.ll_latest_upload);
		finalRefreshTab=(LinearLayout)findViewById(R.id.ll_finally_refresh);
		clickNumberTab=(LinearLayout)findViewById(R.id.ll_click_number);
		latestArrow=(ImageView)findViewById(R.id.iv_jiantou_1);
		finalArrow=(ImageView)findViewById(R.id.iv_jiantou_2);
		clickArrow=(ImageView)findViewById(R.id.iv_jiantou_3);
		latestUnderline=findViewById(R.id.blueline_1);
        finalUnderline=findViewById(R.id.blueline_2);
        clickUnderline=findViewById(R.id.blueline_3);
		caseListView=(XListView)findViewById(R.id.xlv_case);
        // Both pull directions must be enabled for XListView to call onRefresh and onLoadMore.
        caseListView.setPullRefreshEnable(true);
        caseListView.setPullLoadEnable(true);
	}

	/**
	 * Each call sends the current filter, sort and page fields, so callers set those fields first.
	 * The response either replaces the list (page 1) or appends to it (later pages).
	 */
	private void loadCases() {
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "CaseSearch");
        params.put("caseId", filterCaseId);
        params.put("solvivoId", userSolvivoId);
        params.put("estateName", filterEstateName);
        params.put("beginTime", filterBeginTime);
        params.put("endTime", filterEndTime);
		params.put("sort", sortType);
		params.put("type", sortOrder);
		params.put("Page", pageNum + "");
		params.put("Size", pageSize + "");
		mHttpApi.sendRequest(params, new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleCaseResponse((String) o);
					}

					@Override
					public void onStart() {
						super.onStart();
						// A pull refresh or a later page keeps the list visible through
						// loadSuccess. Only a fresh page-1 load shows the loading view.
						if (isRefreshing) {
							loadSuccess();
							isRefreshing = false;
						} else if (1 == pageNum) {
							loadStart();
						} else {
							loadSuccess();
						}
					};

					public void handleCaseResponse(String t) {
						// Called from onSuccess with the raw body. Entries under "case" are
						// parsed, and a parse exception leaves result null, which leads to the
						// failure branch below.
						super.onSuccess(t);
						QueryResult<Case> result = null;
						try {
							result=JsonParser2.parseQueryResult(
                                            t, "case", Case.class);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (result != null) {
							loadSuccess();
							queryResult = result;
							LogUtils.log("MainActivity", result.toString());
							try {
								// 设置count
								if (queryResult.getList().size() > 0) {
									// count is parsed from a string. A number format exception is
									// caught by the surrounding try, which skips the rest of the
									// list update.
									totalCount = Integer.parseInt(queryResult.count);
									if (1 == pageNum) {
										// Page 1 replaces the list and clears selectedCases, so
										// the selection matches the unchecked rows.
										caseList.clear();
										selectedCases.clear();
										ArrayList<Case> caseListdata = (ArrayList<Case>) queryResult.getList();
										caseList.addAll(caseListdata);
										for (int i = 0; i < queryResult.getList().size(); i++) {
											selectedMap.put("" + i, false);
										}
									} else if (pageNum > 1 && !StringUtils.isNullOrEmpty(queryResult.count)
											&& caseList.size() < Integer.parseInt(queryResult.count)) {
										int flag = caseList.size();
										caseList.addAll(queryResult.getList());
										for (int i = flag; i < queryResult.getList().size() + flag; i++) {
											selectedMap.put("" + i, false);
										}
									}
									caseAdapter.update(caseList);
									hasMoreData = true;
									// A non-empty page re-enables sending, which an empty page 1
									// had hidden.
									sendButton.setVisibility(View.VISIBLE);
			                        sendButton.setClickable(true);
								} else {// 如果没案例
									// Both filter branches show the same empty view. The send
									// button is hidden and the list emptied so no stale selection
									// can be sent. An empty later page changes nothing here.
									if (pageNum == 1) {// 首页面没数据
									  if (StringUtils.isNullOrEmpty(filterCaseId)
	                                            && StringUtils
	                                                    .isNullOrEmpty(filterEstateName)
	                                            && StringUtils
	                                                    .isNullOrEmpty(filterBeginTime)
	                                            && StringUtils
	                                                    .isNullOrEmpty(filterEndTime)) {
									    loadDataEmpty("暂无对应搜索条件的案例，请重新搜索",0);
	                                } else {
	                                    loadDataEmpty("暂无对应搜索条件的案例，请重新搜索",0);
	                                }
										sendButton.setClickable(false);
										sendButton.setVisibility(View.GONE);
										caseList.clear();
										caseAdapter.update(caseList);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Stops both list indicators whenever a response parsed, whatever the
							// page held.
							stopListRefresh();
						} else {
							// A parse failure on page 1 shows the retry view. On later pages the
							// list's loading indicator is stopped and the page number goes back.
							if (pageNum == 1) {// 首页面没数据
								loadFailure(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadCases();
									}
								});
							} else if (pageNum > 1) {
								stopListRefresh();
								pageNum--;
							}
						}
						caseAdapter.update(caseList);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On a network failure the retry view appears for any page, and pageNum is
						// left as it is, so a retry asks for the same page again.
						super.onFailure(t, errorNo, strMsg);
						stopListRefresh();
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadCases();
							}
						});
					}
				}, true);
	}
	
	/**
	 * Stops both indicators because either a refresh or a load-more may be running.
	 */
	private void stopListRefresh() {
		caseListView.stopRefresh();
		caseListView.stopLoadMore();
	}
	public void submitBid() {
        // The loading dialog is created once and reused by later submissions from this screen.
        if (sendDialog == null) {
            sendDialog = ToastUtils2
                    .showLoadingDialog(mContext, "正在发送...");
        }
        // Posts the first selected case against bidWanted's task, so both must be set before this
        // runs.
        final Case caseSended = selectedCases.get(0);
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("messagename", "TouGao");
        pairs.put("mobiletype", "1");
        pairs.put("taskid", bidWanted.taskid);
        pairs.put("caseid", caseSended.caseno);
        pairs.put("soufunid", agentApp.getUserInfo2().soufunid);
        LogUtils.info("message", "参数===messagename=getMyMarkedSendcaseid"+caseSended.caseno+"taskid"+bidWanted.taskid);
        mHttpApi.sendRequest(pairs, new AjaxCallBack() {

    		@Override
    		public void onSuccess(Object o) {
    			handleSubmitResponse((String)o);
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			// The dialog is dismissed only while the activity is still open. The toast shows
    			// either way.
    			if (NewSelectCaseActivity.this != null
                        && !NewSelectCaseActivity.this.isFinishing()) {
                    sendDialog.dismiss();
                }
                ToastUtils2.showToast(mContext,
                        "网络连接超时，请稍后再试！");
    		}
    		public void handleSubmitResponse(String t) {
                // The body is first read as a Result. A non-empty message there is shown and ends
                // the flow. Otherwise the first "task" entry is read, and only a result containing
                // "成功" continues.
                super.onSuccess(t);
                if (sendDialog != null) {
                    sendDialog.dismiss();
                }
                if (!StringUtils.isNullOrEmpty(t)) {// 网络可以连接，但是无论成功或者失败都会返回一个json数据
                    com.solvivo.jc.entity.Result mResult;
					try {
						mResult = JsonParser2
                                .parse(t, com.solvivo.jc.entity.Result.class);
						if (mResult != null
		                        && !StringUtils.isNullOrEmpty(mResult.message)) {
		                    ToastUtils2.showToast(mContext,
		                            mResult.message);
		                } else {
		                    try {
		                        Bid bidDetail = JsonParser2.parseList(
		                                t, "task", Bid.class).get(0);
		                        if (bidDetail != null) {
		                            LogUtils.debug("cj", bidDetail.result);
		                            if (bidDetail.result.contains("成功")) {
		                                // Fields from the response are copied into bidWanted, and
		                                // buildChat later reads its soufunname and source to
		                                // address the chat.
		                                bidWanted.pic = bidDetail.pic;
		                                bidWanted.caseid = bidDetail.caseid;
		                                bidWanted.taskid = bidDetail.taskid;
		                                bidWanted.username = bidDetail.username;
		                                bidWanted.mobile = bidDetail.mobile;
		                                bidWanted.email = bidDetail.email;
		                                bidWanted.estatename = bidDetail.estatename;
		                                bidWanted.area = bidDetail.area;
		                                bidWanted.price = bidDetail.price;
		                                bidWanted.room = bidDetail.room;
		                                bidWanted.style = bidDetail.style;
		                                bidWanted.taskcontent = bidDetail.taskcontent;
		                                
		                                picUrl = bidDetail.pic;
		                                // The picture is downloaded off the main thread, and the
		                                // bitmap reaches messageHandler as message 0. On an
		                                // exception, message 0 is still sent with no bitmap, so
		                                // the text is sent instead.
		                                if (!StringUtils.isNullOrEmpty(picUrl)) {
		                                    new Thread(new Runnable(){
		                                        public void run() {
		                                            try {
		                                                Bitmap b = BitmapUtils2.downloadBitmap(picUrl);
		                                                Message msg = messageHandler.obtainMessage();
		                                                msg.obj = b;
		                                                msg.what = 0;
		                                                messageHandler
		                                                        .sendMessage(msg);
		                                            } catch (Exception e) {
		                                                e.printStackTrace();
		                                                messageHandler.sendEmptyMessage(0);
		                                            }
		                                        };
		                                    }).start();
		                                } else {
		                                    // Without a picture, message 1 sends only the text
		                                    // chat.
		                                    new Thread(new Runnable(){
		                                        public void run() {
		                                            try {
		                                                Message msg = messageHandler.obtainMessage();
		                                                msg.what = 1;
		                                                messageHandler
		                                                        .sendMessage(msg);
		                                            } catch (Exception e) {
		                                                e.printStackTrace();
		                                            }
		                                        };
		                                    }).start();
		                                }
		                            } else {
		                                // Any other result text is shown to the user as is, and
		                                // nothing is sent.
		                                ToastUtils2
		                                        .showToast(mContext,
		                                                bidDetail.result);
		                            }
		                        }
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                        // A parse error in the task list is reported as a failed
		                        // submission.
		                        ToastUtils2
		                                .showToast(mContext, "投稿失败");
		                    }
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                } else {
                    ToastUtils2
                            .showToast(mContext,
                                    "网络连接超时，请稍后再试！");
                }
            }
    	}, true);
			
	    }
	
	/**
     * 建立聊天信息
     */
    private void buildChat(String message, String command, String dataname) {
        // Fills every field the chat socket and the local chat store read. Command defaults to
        // "chat". "img" makes an image message whose dataname is the cached picture path.
        TelviVel chat = new TelviVel();
        UserInfo info = agentApp.getUserInfo2();
        if (!StringUtils.isNullOrEmpty(command)) {
            chat.command = command;
        } else {
            chat.command = "chat";
        }
        // The sender is "h:" plus the user's name, and it is used as username too.
        chat.form = "h:" + agentApp.getUserInfo2().soufunname;
        chat.dataname = dataname ;
        // With from 1, the recipient comes from the "chat" intent extra when that chat has a
        // user_key. Otherwise it comes from bidWanted: source "11" adds the "hl:" prefix and every
        // other case adds "dl:".
        if (fromSource == 1) {
            currentChat = (TelviVel) getIntent().getSerializableExtra("chat");
            if (currentChat != null && !StringUtils.isNullOrEmpty(currentChat.user_key)) {
                chat.sendto = currentChat.tousername;
            }
        } else {
          if (!StringUtils.isNullOrEmpty(bidWanted.soufunname)) {
              if ("11".equals(bidWanted.source)) {
                  chat.sendto = "hl:" + bidWanted.soufunname;
              } else if ("1".equals(bidWanted.source)) {
                  chat.sendto = "dl:" + bidWanted.soufunname;
              } else {
                  chat.sendto = "dl:" + bidWanted.soufunname;
              }
          } else {
                  chat.sendto = "dl:" + bidWanted.soufunname;
          }
          if (!StringUtils.isNullOrEmpty(bidWanted.soufunname)) {
              chat.nickname = bidWanted.soufunname;
          }
        }
        chat.username = chat.form;
        chat.tousername = chat.sendto;
        chat.message = message;
        chat.type = "home";
        chat.clienttype = "phone";
        chat.sendtime = Tools.getDate();
        chat.messagetime = chat.sendtime;
        chat.datetime = Tools.getDateTime(chat.sendtime);
        chat.state = "0";
        // The conversation key joins sender and recipient. For "h:a" and "dl:b" it is
        // "h:a_dl:bchat_".
        chat.user_key = chat.username + "_" + chat.tousername + "chat_";
        chat.newcount = 0;
        chat.isComMsg = 0;
        chat.housetype = "yingbiao";
        chat.purpose = "anli";
        // is4s_type "1" sends the company name as the agent name. Otherwise the real name is used.
        if ("1".equals(info.getIs4s_type())) {
            chat.agentname = info.companyname;
        } else {
            chat.agentname = info.realname;
        }
        chat.agentcity = agentApp.getUserInfo2().cityname;
        chat.agentId = agentApp.getUserInfo2().soufunid;
        chat.msgContent = chat.message;
        // A fresh random key per message, which SendCaseTask passes to isMessageFail to decide the
        // stored state.
        chat.messagekey = UUID.randomUUID().toString();
        if ("img".equals(chat.command)) {

            chat.messagetype = "imgMessage";
            chat.dataname = dataname;
        } else {

            chat.messagetype = "";
        }
        sendChat(chat);
    }
    public TelviVel currentChat;

    public void sendChat(TelviVel chat) {
        // Kept in currentChat because SendCaseTask reads it after the send.
        currentChat = chat;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", chat.command);
        map.put("form", chat.form);
        map.put("sendto", chat.sendto);
        map.put("clienttype", chat.clienttype);
        map.put("message", chat.message);
        map.put("type", chat.type);
        map.put("housetype", chat.housetype);
        map.put("houseid", chat.houseid);
        map.put("agentname", chat.agentname);
        map.put("agentId", chat.agentId);
        map.put("agentcity", chat.agentcity);
        map.put("msgContent", chat.msgContent);
        map.put("messagekey", chat.messagekey);
        map.put("purpose", chat.purpose);
        map.put("nickname", chat.nickname);
        try {
            // With from 1, nothing goes over the socket. The message text is returned as the
            // "message" extra with RESULT_OK and the screen closes.
            if (fromSource == 1) {
                Intent intent = new Intent();
                intent.putExtra("message", chat.message);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ChatManager.getInstance().sendSocketMessage(map);
                // SendCaseTask stores the chat locally and moves the send sequence on.
                new SendCaseTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After each socket send it waits, stores the chat in the local chat database marked sent or
     * failed, then posts the next step to messageHandler.
     */
    public class SendCaseTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The notify dialog is created only on the first run. The image chat and the text chat
            // that follows share one dialog.
            if (showSendDialog) {
                notifyDialog = ToastUtils2
                        .showLoadingDialog(mContext, "正在发送案例通知业主...");
                showSendDialog = false;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            
            try {
                // Waits 2 seconds on a background thread before onPostExecute checks whether the
                // message key was marked failed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed only after a text chat, so the dialog stays up between the image chat and
            // the text chat.
            if (notifyDialog != null
                    && "chat".equals(currentChat.command)
                    && !NewSelectCaseActivity.this.isFinishing()) {
                notifyDialog.dismiss();
            }
            Command command = CommandControl
                    .getCommandEntityByCommand(currentChat);
            if (command != null) {
                // falg is "1" when the key is not marked failed and "0" when it is. Both cases
                // insert the chat with the same table choice from the command.
                if (!agentApp.isMessageFail(currentChat.messagekey)) {
                    currentChat.falg = "1";
                    ChatManager
                            .getInstance()
                            .getChatDbManager()
                            .insertToIM(
                                    currentChat,
                                    command.isInsertChatListTable(currentChat),
                                    true);
                } else {
                    currentChat.falg = "0";
                    ChatManager
                            .getInstance()
                            .getChatDbManager()
                            .insertToIM(
                                    currentChat,
                                    command.isInsertChatListTable(currentChat),
                                    true);
                }
            }
            // After the image chat, message 1 sends the pending text as the next chat.
            if (currentChat.messagetype == "imgMessage") {
                new Thread(new Runnable(){
                    public void run() {
                        try {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 1;
                            messageHandler
                                    .sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                }).start();
            }
            // After a text chat, message 2 reports success and closes the screen.
            if (currentChat.command == "chat") {
                new Thread(new Runnable(){
                    public void run() {
                        try {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 2;
                            messageHandler
                                    .sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                }).start();
            }
        }
    }
	/**
	 * Draws each case row with its check mark and enforces a single choice through selectedMap and
	 * selectedCases.
	 */
	class CaseListAdapter extends BaseListAdapter<Case> {

		public CaseListAdapter(Context context, List<Case> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.tuijianhouse_item, null);
				holder.itemLayout=(LinearLayout)convertView.findViewById(R.id.ll_item);
				holder.checkBox = (ImageView)convertView.findViewById(R.id.cb_ckeck);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
				holder.picView = (ImageView)convertView.findViewById(R.id.iv_pic);
				holder.shareView = (ImageView)convertView.findViewById(R.id.iv_fx);
				holder.hitsText = (TextView)convertView.findViewById(R.id.tv_hits);
				holder.roomText = (TextView)convertView.findViewById(R.id.tv_room);
				holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
				holder.cancelButton = (Button)convertView.findViewById(R.id.btn_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Case caseInfo=mValues.get(position);
			holder.nameText.setText(""+caseInfo.casename);
			holder.roomText.setText(caseInfo.realestate);
			holder.timeText.setText(describeCase(caseInfo));
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a checked row unchecks every row and removes that case. Tapping an
					// unchecked row checks only it and makes it the sole entry in selectedCases.
					// The map is rebuilt for every row of mValues.
					boolean isSelect = selectedMap.get(""+position);
					
					// 如果单击之前是选中状态，则即反选，将已选数据存放Map中
					if (isSelect) {
						selectedMap.clear();
						for (int i = 0; i < mValues.size(); i++) {
	                        selectedMap.put("" + i, false);
	                    }
						selectedCases.remove(caseInfo);
					} else {
						selectedMap.clear();
                        selectedCases.clear();
                        for (int i = 0; i < mValues.size(); i++) {
	                        if (i == position) {
	                            selectedMap.put("" + i, true);
	                        } else {
	                            selectedMap.put("" + i, false);
	                        }
	                    }
                        selectedCases.add(caseInfo);
					}
					// Redraws all rows so the previously checked row loses its mark.
					notifyDataSetChanged();
				}
			});
			
			// Check state is read from the map on each draw, because recycled views keep the
			// previous row's background.
			boolean isSelect = selectedMap.get(""+position);
			
			if (isSelect) {
				holder.checkBox.setBackgroundResource(R.drawable.checked);
			}else {
				holder.checkBox.setBackgroundResource(R.drawable.enckecked);
			}
			return convertView;
		}
		
		public class ViewHolder {
			public LinearLayout itemLayout;
			public ImageView checkBox;
			public TextView nameText;
			public ImageView picView;
			public ImageView shareView;
			public TextView hitsText;
			public TextView roomText;
			public TextView timeText;
			public Button cancelButton;
		}
		
		
		
		/**
		 * Joins room name, area and budget, each followed by a space, then the weekly click count,
		 * and trims the end. For example, "3室", "90㎡" and weekhit "12" give "3室 90㎡ 点击12次".
		 */
		private String describeCase(Case houseList) {
				StringBuffer sb = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(houseList.caseroomname)) {
				sb.append(houseList.caseroomname + " ");
			}
			    if (!StringUtils.isNullOrEmpty(houseList.area)) {
	                sb.append(houseList.area + " ");
	            }
			    if (!StringUtils.isNullOrEmpty(houseList.yusuan)) {
	                sb.append(houseList.yusuan + " ");
	            }
			if (!StringUtils.isNullOrEmpty(houseList.weekhit)) {
				sb.append("点击"+houseList.weekhit+"次");
			}
			
			return sb.toString().trim();
		}
		
	}

	/**
	 * Reverse-geocodes the latitude and longitude stored by startGeocode off the main thread, then
	 * passes the business area to PositionUpdateTask.
	 */
	class GeocodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messagename", "geocoder");
            map.put("output", "xml");
            map.put("key", "YOUR_GEOCODER_KEY");
            // The location is sent as "latitude,longitude" in that order.
            map.put("location", CityHolder.latitude
                    + ","
                    + CityHolder.longitude);
            String result = null;
            try {
            	result = ImageUploader.request(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result (a request exception) ends here. Any exception during parsing is
            // caught and logged, and no position update follows.
            if (result != null) {
                try {
                    String resultText = result;
                    Geocoder geocoder = JsonParser2.parseBean(resultText, "result", Geocoder.class);
                    // The address component is parsed from the same body and attached to the
                    // geocoder when present.
                    BaiduAddressComponent bac = JsonParser2.parseBean(resultText, "addressComponent", BaiduAddressComponent.class);
                    if (geocoder != null) {
                    	LogUtils.info("message", "yushuju");      	
                    	if(bac != null){
                    		geocoder.baiduAddressComponent = bac;
                    	} 
                    } 
                    new PositionUpdateTask().execute(geocoder.business);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	
	/**
	 * Posts the user's position, with latitude as posx, longitude as posy and the business area as
	 * posShangquan, on a background thread. The response is only returned.
	 */
	private class PositionUpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            LogUtils.info("message", params[0]);
        Map<String, String> map = new HashMap<String, String>();
        map.put("messagename", "UpdateDesignerPosition");  
        map.put("solvivoId", agentApp.getUserInfo2().soufunid);
        map.put("posx", CityHolder.latitude);
        map.put("posy", CityHolder.longitude);
        map.put("posShangquan", params[0]);//这个是商圈
        String json = null;
        try {
            json = ImageUploader.request(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
}
