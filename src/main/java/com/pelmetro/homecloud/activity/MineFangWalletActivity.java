/*
 * Shows the user's coin balances (accumulated, available and frozen) from the
 * "/fangcoin/getfangcoininfo" endpoint, with shortcuts to the billing-details and recharge
 * screens. Each resume and each tap on the error strip call loadWallet, which starts a
 * GetShowWordsInterfaceTask only when no earlier one is unfinished. The task shows the shared
 * progress dialog and runs the authenticated GET in the background. On the main thread it then
 * dismisses the dialog and either fills the three TextViews from the first collect-info entry or
 * reveals ll_report_error. onDestroy cancels the task and dismisses and clears the dialog.
 */
package com.pelmetro.homecloud.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.FBRechargeActivity;
import com.pelmetro.homecloud.entity.MineAccortAmountEntity;
import com.pelmetro.homecloud.entity.MyAccortEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 房币钱包
 */
public class MineFangWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared with the task: created in onPreExecute, dismissed in onPostExecute, onCancelled and
     * onDestroy.
     */
    private Dialog mProcessDialog;
    private LinearLayout ll_report_error;
    private LinearLayout ll_mine_wallet;

    private TextView tv_total;    // 累计
    private TextView tv_available;    // 可用
    private TextView tv_freeze;    // 冻结
    private RelativeLayout rl_recharge;    // 充值
    /**
     * Latest load task, replaced with a new instance for each load because an AsyncTask can be
     * executed only once.
     */
    private GetShowWordsInterfaceTask mWalletTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_mine_fang_wallet, true);
        setTitle("钱包");
        setRight1("明细");
        initView();
        registerListeners();
    }

    /**
     * Opens the billing-details screen from the right-hand header button whose label is set in
     * onCreate.
     */
    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        startActivity(new Intent(this, BillingDetailsActivity.class));
    }

    private void registerListeners() {
        ll_report_error.setOnClickListener(this);
        rl_recharge.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the thread pool so this request does not queue behind other AsyncTasks on the
        // default serial executor; a resume or a retry starts a task only when none is running.
        loadWallet();
    }

    private void loadWallet() {
        if (mWalletTask == null || mWalletTask.getStatus() == AsyncTask.Status.FINISHED) {
            mWalletTask = new GetShowWordsInterfaceTask();
            mWalletTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        ll_report_error = (LinearLayout) findViewById(R.id.ll_report_error);
        ll_mine_wallet = (LinearLayout) findViewById(R.id.ll_mine_wallet);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_available = (TextView) findViewById(R.id.tv_available);
        tv_freeze = (TextView) findViewById(R.id.tv_freeze);
        rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
    }// end initView

    /**
     * @param dipValue dp值
     * @Description : 将dp转换为px
     */

    public int dip2px(float dipValue) {
        // Rounds to the nearest pixel: 10dp at density 1.5 is 15.0+0.5=15.5, cast to 15; 10dp at
        // density 2.25 is 22.5+0.5=23.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_report_error:
                // Retries through the same guard used on resume.
                loadWallet();
                break;
            case R.id.rl_recharge:
                // 充值
                Intent intent_bt_chongzhi = new Intent(this, FBRechargeActivity.class);
                startActivity(intent_bt_chongzhi);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes onCancelled run instead of onPostExecute, so the TextViews are not
        // updated after the activity is gone.
        if (mWalletTask != null) {
            mWalletTask.cancel(true);
        }
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
        mProcessDialog = null;
    }

    /**
     * @Description : 获取房币信息
     */
    class GetShowWordsInterfaceTask extends AsyncTask<Void, Void, MyAccortEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips a second dialog when one is already up, and does not open one on a finishing
            // activity.
            if ((mProcessDialog == null || !mProcessDialog.isShowing()) && !isFinishing()) {
                mProcessDialog = Utils.showProcessDialog(MineFangWalletActivity.this, "正在加载");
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
        protected MyAccortEntity doInBackground(Void... arg0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("test", "0");
            Map<String, String> heads = Apn.getHeads();
            heads.put("sfut", mApp.getUserInfo().getSfutCookie());
            heads.put("sfyt", mApp.getUserInfo().getSfyt());
            MyAccortEntity myAccortEntity;
            // Only the HTTP call is inside the try; any exception it throws becomes a null result,
            // which onPostExecute reports as a network failure.
            try {
                myAccortEntity = HttpApi.HttpGet("/fangcoin/getfangcoininfo", params, heads, MyAccortEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                myAccortEntity = null;
            }
            return myAccortEntity;
        }

        @Override
        protected void onPostExecute(MyAccortEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result != null) {
                ll_report_error.setVisibility(View.GONE);

                // Balances are shown only when code is "1" and the list has at least one entry.
                // Otherwise, including a "1" response with no data or an empty list, all three
                // read "0.00" and the server message is toasted.
                if ("1".equals(result.code)
                        && result.data != null
                        && result.data.fangcoinCollectInfos != null
                        && result.data.fangcoinCollectInfos.size() > 0) {

                    // Only the first entry is read; any later entries are ignored.
                    MineAccortAmountEntity content = result.data.fangcoinCollectInfos.get(0);
                    // 累计item
                    if (!StringUtils.isNullOrEmpty(String.valueOf(content)) && !StringUtils.isNullOrEmpty(content.totalQuantity)) {
                        String balance = content.totalQuantity;
                        tv_total.setText(balance);
                    } else {
                        tv_total.setText("--");
                    }
                    // 可用item
                    if (!StringUtils.isNullOrEmpty(String.valueOf(content)) && !StringUtils.isNullOrEmpty(content.availableQuantity)) {
                        String balance = content.availableQuantity;

                        tv_available.setText(balance);
                    } else {
                        tv_available.setText("--");
                    }
                    // 冻结item
                    if (!StringUtils.isNullOrEmpty(String.valueOf(content)) && !StringUtils.isNullOrEmpty(content.frozenQuantity)) {
                        String balance = content.frozenQuantity;

                        tv_freeze.setText(balance);
                    } else {
                        tv_freeze.setText("--");
                    }
                } else {
                    tv_total.setText("0.00");
                    tv_available.setText("0.00");
                    tv_freeze.setText("0.00");
                    Utils.toast(MineFangWalletActivity.this, result.message);
                }
            } else {// 无网络
                // A later response from the server hides this strip again.
                ll_report_error.setVisibility(View.VISIBLE);
                Utils.toast(mContext, "网络连接失败，请稍后再试！");
            }// end if result != null
        }
    }

}
