/*
 * Lists fund-detail records fetched from a server 20 per page, with pull-down refresh (page 1
 * replaces the list) and pull-up loading (the next page is appended). A full-screen popup offers
 * type filters. Each fetch is a fresh `Capital_subsidiary` AsyncTask that reads the shared fields
 * `currentPage_salePayDetail_XListView`, `preferential_filter` and `isSliding` when it runs, so
 * callers set those fields first and then execute. `onPostExecute` uses `isSliding` and the row
 * counts to choose between replacing and appending. It also decides whether pull-up stays enabled
 * and which of the list, the "no data" view or the filtered-empty notice is visible. The progress
 * dialog and the account id come from static fields of CapitalPoolActivity, so the dialog is
 * shared with that activity.
 */
package com.pelmetro.homecloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.CapitalPoolActivity;
import com.pelmetro.homecloud.adapter.SalePayDetailAdapter;
import com.pelmetro.homecloud.entity.FundDetailModelOut;
import com.pelmetro.homecloud.entity.QueryResultComit;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SaleDeal_NEW extends Fragment implements View.OnClickListener {
    private PullToRefreshListView pull_refresh_listview;

    /**
     * Static, so one popup is shared across instances; it is cleared when this fragment's view is
     * destroyed. onClick relies on it being non-null once the filter button has been pressed.
     */
    public static PopupWindow popupWindow;

    private TextView cap_pool_nodata;

    private TextView notify_captial_pool_delist;

    /**
     * Saved so that `initPopupWindow` can inflate the popup layout later, outside `onCreateView`.
     */
    private LayoutInflater inflater;

    /**
     * The popup content view is inflated once and reused by every new PopupWindow. Clearing it in
     * `onDestroyView` makes the next popup inflate and bind its views again.
     */
    private View layout;
    /**
     * Context set in onAttach; it holds the activity this fragment instance is attached to.
     */
    private Context context;
    private Button button_filtrate_capital_pool_delist;
    private LinearLayout linear_button_captial_pool_delist;
    private PopupWindowView popupWindowView;
    /**
     * 1-based page sent as `currentPage`. It is reset to 1 for a refresh, a filter change or the
     * end of the data.
     */
    private int currentPage_salePayDetail_XListView = 1;
    private SalePayDetailAdapter salePayDetailAdapter;
    /**
     * Rows accumulated across pages. A refresh replaces it with the server's list, and a pull-up
     * appends to it.
     */
    private List<FundDetailModelOut> salePayDetailTemp = new ArrayList<FundDetailModelOut>();
    /**
     * Formatted time of the previous refresh. It is shown as the "last updated" label on the next
     * pull-down and then overwritten with the current time.
     */
    private String refreshTime;
    /**
     * Set true by the first filter choice and never set back to false here. It makes an empty
     * refresh show the filtered-empty notice instead of the "no data" view.
     */
    private boolean isFiltrate = false;
    /**
     * Sent as the request's "type". "-1" means all types, and "1" to "6" come from the popup items
     * through `FilterSetter`.
     */
    public String preferential_filter = "-1";
    /**
     * Either "refresh" or "upload". It tells `onPostExecute` whether to replace or append rows,
     * and whether a failed request should step the page back.
     */
    public String isSliding = "refresh";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        layout = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.capital_pool_delist, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cap_pool_nodata = (TextView) view.findViewById(R.id.cap_pool_nodata);
        notify_captial_pool_delist = (TextView) view.findViewById(R.id.notify_captial_pool_delist);
        pull_refresh_listview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
        // BOTH enables pull-down and pull-up. `onPostExecute` narrows this to pull-down only once
        // the last page has arrived.
        pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        button_filtrate_capital_pool_delist = (Button) view.findViewById(R.id.button_filtrate_capital_pool_delist);
        button_filtrate_capital_pool_delist.setOnClickListener(this);
        linear_button_captial_pool_delist = (LinearLayout) view.findViewById(R.id.linear_button_captial_pool_delist);
        // Seeds the label time so that even the first pull-down has a previous refresh time to
        // show.
        refreshTime = StringUtils.getCreateString(new Date());
        ListView actualListView = pull_refresh_listview.getRefreshableView();
        salePayDetailAdapter = new SalePayDetailAdapter(context);
        actualListView.setAdapter(salePayDetailAdapter);
        pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Restores pull-up, because an earlier last page may have switched the list to
                // pull-down only.
                pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
                if (!StringUtils.isNullOrEmpty(refreshTime)) {
                    pull_refresh_listview.setLastUpdatedLabel("上次更新时间:" + refreshTime);
                }
                isSliding = "refresh";
                currentPage_salePayDetail_XListView = 1;
                refreshTime = StringUtils.getCreateString(new Date());
                new Capital_subsidiary().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isSliding = "upload";
                // The page number goes up before the request; on the last page onPostExecute
                // resets it to 1, and on a network failure it steps it back.
                currentPage_salePayDetail_XListView++;
                new Capital_subsidiary().execute();
            }
        });
    }

    /**
     * Each call builds a new PopupWindow around the reused layout. `popupWindowView` and its
     * listeners are set up only when the layout itself is inflated.
     */
    private PopupWindow initPopupWindow() {
        if (layout == null) {
            layout = inflater.inflate(R.layout.popuwindow, null);
            popupWindowView = new PopupWindowView();
            initView(layout);
        }
        // The popup covers the whole screen, and the transparent area taps dismiss it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    private void initView(View layout) {
        popupWindowView.check_all = (TextView) layout.findViewById(R.id.check_all);
        popupWindowView.check_out = (TextView) layout.findViewById(R.id.check_out);
        popupWindowView.check_raise = (TextView) layout.findViewById(R.id.check_raise);
        popupWindowView.refund_raise = (TextView) layout.findViewById(R.id.refund_raise);
        popupWindowView.solvivo_disburse = (TextView) layout.findViewById(R.id.solvivo_disburse);
        popupWindowView.developers_income = (TextView) layout.findViewById(R.id.developers_income);
        popupWindowView.transparency_right = (TextView) layout.findViewById(R.id.transparency_right);
        popupWindowView.thirdparty_disburse = (TextView) layout.findViewById(R.id.thirdparty_disburse);
        popupWindowView.popupwindow_linear = (LinearLayout) layout.findViewById(R.id.popupwindow_linear);
        // All nine popup views send their taps to this fragment's `onClick`, so a new menu item
        // needs both a listener here and a case in that switch.
        popupWindowView.check_all.setOnClickListener(this);
        popupWindowView.check_out.setOnClickListener(this);
        popupWindowView.check_raise.setOnClickListener(this);
        popupWindowView.refund_raise.setOnClickListener(this);
        popupWindowView.solvivo_disburse.setOnClickListener(this);
        popupWindowView.developers_income.setOnClickListener(this);
        popupWindowView.transparency_right.setOnClickListener(this);
        popupWindowView.popupwindow_linear.setOnClickListener(this);
        popupWindowView.thirdparty_disburse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_filtrate_capital_pool_delist:
                // The popup opens only when none is showing, so repeated taps on the filter button
                // don't stack popups.
                if (popupWindow == null || (popupWindow != null && !popupWindow.isShowing())) {
                    popupWindow = initPopupWindow();
                    // Anchored to the filter bar's window at the top of the screen with no offset.
                    popupWindow.showAtLocation(linear_button_captial_pool_delist, Gravity.TOP, 0, 0);
                }
                break;
            case R.id.transparency_right:
                // Tapping the transparent part of the popup closes it without changing the filter.
                popupWindow.dismiss();
                break;
            case R.id.developers_income:
                FilterSetter("1", "开发商收入");
                break;
            case R.id.solvivo_disburse:
                FilterSetter("2", "搜房支出");
                break;
            case R.id.thirdparty_disburse:
                FilterSetter("3", "第三方支出");
                break;
            case R.id.check_out:
                FilterSetter("4", "已退房");
                break;
            case R.id.refund_raise:
                FilterSetter("5", "退认筹");
                break;
            case R.id.check_raise:
                FilterSetter("6", "已认筹");
                break;
            case R.id.check_all:
                FilterSetter("-1", "全部");
                break;
            case R.id.popupwindow_linear:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Applies a filter chosen in the popup. It relabels the button, stores the type code, and
     * restarts from page 1 in refresh mode before fetching. It closes the popup, which is only
     * non-null here because the call comes from one of its items.
     */
    private void FilterSetter(String Filter, String Filtertext) {
        button_filtrate_capital_pool_delist.setText(Filtertext);
        isFiltrate = true;
        preferential_filter = Filter;
        isSliding = "refresh";
        currentPage_salePayDetail_XListView = 1;
        new Capital_subsidiary().execute();
        popupWindow.dismiss();
    }

    /**
     * 各个界面弹出的popwindow
     */
    class PopupWindowView {
        public TextView check_all;
        public TextView check_out;
        public TextView check_raise;
        public TextView refund_raise;
        public TextView solvivo_disburse;
        public TextView developers_income;
        public TextView transparency_right;
        public TextView thirdparty_disburse;
        public LinearLayout popupwindow_linear;
    }

    /**
     * AsyncTask instances run only once, so every fetch creates a new one.
     */
    class Capital_subsidiary extends AsyncTask<String, Void, QueryResultComit<FundDetailModelOut>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected QueryResultComit<FundDetailModelOut> doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            // Read on the background thread when the task runs, so it uses whatever page, filter
            // and mode were set just before `execute`.
            param.put("currentPage", String.valueOf(currentPage_salePayDetail_XListView));
            param.put("pageSize", "20");
            param.put("type", preferential_filter);
            // The account id comes from a static field of CapitalPoolActivity, and "newcode" from
            // the logged-in user's info on the application object.
            param.put("aid", CapitalPoolActivity.capitalCapitalPoolAid);
            param.put("newcode", SolviVoApplication.getSelf().getUserInfo().NewCode);
            QueryResultComit<FundDetailModelOut> queryResultComit = null;
            try {
                // Any exception leaves the result null, which `onPostExecute` treats as a network
                // failure.
                queryResultComit = HttpApi.getQueryResultByPullXmll("xft/funddetailNew/index", param, "FundDetailModelOut", FundDetailModelOut.class);
            } catch (Exception e) {
            }
            return queryResultComit;
        }

        @Override
        protected void onPostExecute(
                QueryResultComit<FundDetailModelOut> result) {
            super.onPostExecute(result);
            // The pull indicator is stopped first, so it stops on every outcome, including
            // failures.
            pull_refresh_listview.onRefreshComplete();
            if (result == null) {
                if ("upload".equals(isSliding)) {
                    // Undoes the pull-up's increment so that a retry asks for the same page. For
                    // example, page 2 loaded, a pull-up moves to 3 and fails, and the page goes
                    // back to 2.
                    currentPage_salePayDetail_XListView--;
                }
                dialogDismiss();
                Utils.toast(context, "网络连接异常，请重试");
                return;
            }
            if (isCancelled()) {
                dialogDismiss();
                return;
            }
            if (result != null) {
                if ("true".equals(result.success)) {
                    notify_captial_pool_delist.setVisibility(View.GONE);
                    pull_refresh_listview.setVisibility(View.VISIBLE);
                    linear_button_captial_pool_delist.setVisibility(View.VISIBLE);
                    if ("refresh".equals(isSliding)) {
                        salePayDetailTemp = result.getList();
                        salePayDetailAdapter.renovate(salePayDetailTemp);
                        // A refresh that returns fewer than 20 rows has no next page, so pull-up
                        // is disabled; for example, 13 rows leaves only pull-down. Exactly 20
                        // keeps both directions.
                        if (salePayDetailTemp.size() != 20) {
                            pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        }
                    } else if ("upload".equals(isSliding)) {
                        salePayDetailTemp.addAll(result.getList());
                        salePayDetailAdapter.renovate(salePayDetailTemp);
                        // After appending, a total that is not a multiple of 20 means the last
                        // page was partial. For example, 40 + 7 = 47 and 47 % 20 = 7, so loading
                        // ends. When the last page is exactly full, the next pull-up ends through
                        // the non-success branch instead.
                        if (salePayDetailTemp.size() % 20 != 0) {
                            Utils.toast(context, "数据加载完毕");
                            currentPage_salePayDetail_XListView = 1;
                            pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        }
                    }

                } else {
                    // A non-success response is treated as no more data: the page resets to 1 and
                    // pull-up is disabled. During a pull-up the existing list stays visible with
                    // an "all loaded" toast. A filtered refresh shows the filtered-empty notice
                    // and keeps the filter bar, while an unfiltered one hides the list and the
                    // filter bar.
                    currentPage_salePayDetail_XListView = 1;
                    pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    if ("upload".equals(isSliding)) {
                        Utils.toast(context, "数据加载完毕");
                        cap_pool_nodata.setVisibility(View.GONE);
                        pull_refresh_listview.setVisibility(View.VISIBLE);
                        linear_button_captial_pool_delist.setVisibility(View.VISIBLE);
                    } else if (isFiltrate) {
                        cap_pool_nodata.setVisibility(View.GONE);
                        pull_refresh_listview.setVisibility(View.GONE);
                        notify_captial_pool_delist.setVisibility(View.VISIBLE);
                    } else {
                        pull_refresh_listview.setVisibility(View.GONE);
                        linear_button_captial_pool_delist.setVisibility(View.GONE);
                        cap_pool_nodata.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if ("upload".equals(isSliding)) {
                    cap_pool_nodata.setVisibility(View.GONE);
                    pull_refresh_listview.setVisibility(View.VISIBLE);
                    linear_button_captial_pool_delist.setVisibility(View.VISIBLE);
                    currentPage_salePayDetail_XListView = 1;
                    pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    pull_refresh_listview.setVisibility(View.GONE);
                    linear_button_captial_pool_delist.setVisibility(View.GONE);
                    cap_pool_nodata.setVisibility(View.VISIBLE);
                }
            }
            // The shared progress dialog is closed on every path that reaches here, as well as on
            // the two early returns above.
            dialogDismiss();
        }
    }

    /**
     * Closes the progress dialog held in CapitalPoolActivity's static field and clears that field,
     * so the next `showDialog` starts from null.
     */
    private void dialogDismiss() {
        if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog.isShowing()) {
            CapitalPoolActivity.mProcessDialog.dismiss();
        }
        CapitalPoolActivity.mProcessDialog = null;
    }

    /**
     * Stores a newly shown progress dialog in CapitalPoolActivity's static field, replacing the
     * reference held there before.
     */
    private void showDialog() {
        if (CapitalPoolActivity.mProcessDialog == null || (CapitalPoolActivity.mProcessDialog != null && !CapitalPoolActivity.mProcessDialog.isShowing())) {
            CapitalPoolActivity.mProcessDialog = Utils.showProcessDialog(context, "正在获取数据,请稍后...");
        } else {
            CapitalPoolActivity.mProcessDialog = Utils.showProcessDialog(context, "正在获取数据,请稍后...");
        }
    }

    /**
     * Lets the owner start a fetch with the current page, filter and mode (initially page 1, all
     * types, refresh). It must run after `onViewCreated`, because the task's result handling
     * touches the views set up there.
     */
    public void startAsyTask() {
        new Capital_subsidiary().execute();
    }
}
