/*
 * Shows the signed-in user's available credit amount, fetched from the "credits/detail" endpoint.
 * Each resume and each tap on the error strip go through loadBalance, which starts a
 * GetAgentAccountBalanceAsyncTask only when no earlier one is still pending or running. The task
 * shows a shared progress dialog and runs the GET off the main thread with the user's session
 * headers. Back on the main thread it dismisses the dialog and either fills tv_mine_credit_num or
 * reveals ll_report_error. The dialog and task fields are shared between the activity and the
 * task, and onDestroy cancels the task and drops the dialog.
 */
package com.pelmetro.homecloud.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.MineCreditAccountEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.FlexibleRoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 经纪人授信管理
 */
public class MineCreditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Progress dialog created by the task's onPreExecute and dismissed by onPostExecute,
     * onCancelled or onDestroy; it is null until the first load starts.
     */
    private Dialog mProcessDialog;
    /**
     * Error strip, shown only when a load returns no entity; tapping it retries the load.
     */
    private LinearLayout ll_report_error;

    private RelativeLayout mRlTop; // 钱包最上面部分
    private TextView tv_mine_credit_num;    // 可用授信额
    private TextView tv_mine_credit_pay;    // 额度恢复
    /**
     * Most recent load task; an AsyncTask can be executed only once, so loadBalance replaces it
     * with a fresh instance instead of re-executing it.
     */
    private GetAgentAccountBalanceAsyncTask mBalanceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_mine_credit,true);
        setTitle("授信管理");
        initView();
        registerListeners();
    }

    private void registerListeners() {
        ll_report_error.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the amount is refreshed after returning from any other
        // screen; a new task is started only when none is still running.
        loadBalance();
    }

    private void loadBalance() {
        if (mBalanceTask == null || mBalanceTask.getStatus() == AsyncTask.Status.FINISHED) {
            mBalanceTask = new GetAgentAccountBalanceAsyncTask();
            mBalanceTask.execute();
        }
    }

    /**
     * setBackground(Drawable) exists only from API 16, which is why the method is marked for
     * JELLY_BEAN.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        ll_report_error = (LinearLayout) findViewById(R.id.ll_report_error);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_mine_wallet_top);
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mine_fang_wallet);
        // Corner radius is 6dp converted to pixels by dip2px, applied to the decoded wallet
        // background bitmap.
        FlexibleRoundedBitmapDisplayer.FlexibleRoundedDrawable flexibleRoundedDrawable = new FlexibleRoundedBitmapDisplayer.FlexibleRoundedDrawable(srcBitmap, dip2px(6), 15);
        mRlTop.setBackground(flexibleRoundedDrawable);
        tv_mine_credit_num = (TextView) findViewById(R.id.tv_mine_credit_num);
        tv_mine_credit_pay = (TextView) findViewById(R.id.tv_mine_credit_pay);
        // INVISIBLE rather than GONE keeps the restore-amount view's space in the layout while it
        // is hidden.
        tv_mine_credit_pay.setVisibility(View.INVISIBLE);
    }

    /**
     * Converts dp to whole pixels using the screen density; adding 0.5 before the int cast rounds
     * to nearest, e.g. 6dp at density 1.5 gives 9.0+0.5=9.5, truncated to 9, and at density 2.75
     * gives 16.5+0.5=17.
     */
    public int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_report_error:
                loadBalance();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background request; once cancelled, onCancelled runs in
        // place of onPostExecute, so the views are not filled after destruction.
        if (mBalanceTask != null) {
            mBalanceTask.cancel(true);
        }
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
        mProcessDialog = null;
    }


    /**
     * @Description : 获取授信额度
     */
    private class GetAgentAccountBalanceAsyncTask extends AsyncTask<Void, Void, MineCreditAccountEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog that is already showing, and skips creating one while the activity
            // is finishing.
            if ((mProcessDialog == null || !mProcessDialog.isShowing()) && !isFinishing()) {
                mProcessDialog = Utils.showProcessDialog(MineCreditActivity.this, "正在加载");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
        }

        @Override
        protected MineCreditAccountEntity doInBackground(Void... arg0) {
            // Stays null when any exception is thrown, including one from reading the user info,
            // and onPostExecute treats null as a network failure.
            MineCreditAccountEntity mineCreditAccountEntity = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "0");//测试0 线上1
                Map<String, String> heads = Apn.getHeads();
                // The request is authenticated by two session values from the logged-in user's
                // info, sent as headers.
                heads.put("sfyt", mApp.getUserInfo().sfyt);
                heads.put("sfut", mApp.getUserInfo().SfutCookie);
                mineCreditAccountEntity = HttpApi.HttpGet("credits/detail", params, heads, MineCreditAccountEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mineCreditAccountEntity;
        }

        @Override
        protected void onPostExecute(MineCreditAccountEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // Three outcomes: no entity shows the error strip; code "1" shows the amount; any
            // other code shows "0.00" and toasts the server's message.
            if (result != null) {
                ll_report_error.setVisibility(View.GONE);

                if ("1".equals(result.code)) {
                    MineCreditAccountEntity.data data = result.data;
                    String availableamoun = data.availableamoun;// 可用授信额度

                    if (!StringUtils.isNullOrEmpty(availableamoun)) {
                        // e.g. an availableamoun of "2000.00" is shown as "2000.00元"; a null or
                        // empty value shows "--".
                        tv_mine_credit_num.setText(availableamoun + "元");
                    } else {
                        tv_mine_credit_num.setText("--");
                    }
                } else {
                    tv_mine_credit_num.setText("0.00");
                    Utils.toast(MineCreditActivity.this, result.message);
                }
            } else {
                ll_report_error.setVisibility(View.VISIBLE);
                Utils.toast(mContext, "网络连接失败，请稍后再试！");
            }// end if result != null
        }
    }

}
