/*
 * Lists the consultant binding records in a RecyclerView. The adapter is built in initView before
 * any data exists. Each onResume starts GetConsultantBindAsyncTask, which fetches the records and
 * hands them to the adapter with setConsultantData. An inflated empty view holding a bind button
 * is given to the list through setEmptyView. The progress dialog is the static
 * CapitalPoolActivity.mProcessDialog shared with other screens, and this task dismisses and clears
 * it when it ends.
 */
package com.pelmetro.homecloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.ConsultantBindingRecordAdapter;
import com.pelmetro.homecloud.entity.ConsultantEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.RecycleViewDivider;
import com.pelmetro.homecloud.view.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsultantBindingRecordActivity extends MainActivity implements ConsultantBindingRecordAdapter.OnItemClickListener {

    private LinearLayout ll_report_error;

    private RecyclerViewForEmpty rv_customer_list;

    private LinearLayoutManager mLayoutManager;

    private ConsultantBindingRecordAdapter mAdapter;

    /**
     * Unassigned until the first successful fetch, then replaced as a whole by each later one.
     */
    private ArrayList<ConsultantEntity.data> mConsultantList;

    private Button bt_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_consultant_bind_record, true);
        setTitle("置业顾问绑定记录");

        initDate();
        initView();
        // Must follow initView, because it uses mAdapter and bt_bind.
        registerListener();
    }

    private void initDate() {

    }

    private void registerListener() {
        mAdapter.setOnItemClickListener(this);
        // This class does not override onClick, so taps on bt_bind go to MainActivity's handler.
        bt_bind.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task on every resume, so coming back to the screen reloads the records.
        GetConsultantBindAsyncTask mGetConsultantAsyncTask = new GetConsultantBindAsyncTask();
        mGetConsultantAsyncTask.execute();
    }

    private void initView() {
        ll_report_error = (LinearLayout) findViewById(R.id.ll_report_error);

        rv_customer_list = (RecyclerViewForEmpty) findViewById(R.id.rv_customer_list);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null, false);
        bt_bind = (Button) emptyView.findViewById(R.id.bt_bind);
        rv_customer_list.setEmptyView(emptyView);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // mConsultantList has not been assigned yet; rows reach the adapter later through
        // setConsultantData.
        mAdapter = new ConsultantBindingRecordAdapter(mConsultantList, this);
        rv_customer_list.setLayoutManager(mLayoutManager);
        rv_customer_list.setAdapter(mAdapter);
        rv_customer_list.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.gray)));

    }

    @Override
    public void onItemClick(int position, View view) {

    }


    private class GetConsultantBindAsyncTask extends AsyncTask<Void, Void, ConsultantEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If a dialog from any screen is already showing, it stays in place and no second one
            // is created.
            if (CapitalPoolActivity.mProcessDialog == null || !CapitalPoolActivity.mProcessDialog.isShowing()) {
                if (!ConsultantBindingRecordActivity.this.isFinishing()) {
                    CapitalPoolActivity.mProcessDialog = Utils.showProcessDialog(ConsultantBindingRecordActivity.this, "正在加载");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog.isShowing()) {
                CapitalPoolActivity.mProcessDialog.dismiss();
            }
            // Clearing the shared field lets the next task on any screen create a fresh dialog.
            CapitalPoolActivity.mProcessDialog = null;
        }

        @Override
        protected ConsultantEntity doInBackground(Void... params) {
            ConsultantEntity list = null;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                // Fixed parameters, the same ones the management list sends.
                param.put("newcode", "1010529825");
                param.put("productType", "1003");
                list = HttpApi.HttpGet("/xft/Zygw/BindRecord", param, ConsultantEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ConsultantEntity entity) {
            super.onPostExecute(entity);
            if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog.isShowing()) {
                CapitalPoolActivity.mProcessDialog.dismiss();
            }
            CapitalPoolActivity.mProcessDialog = null;
            if (entity != null) {
                ll_report_error.setVisibility(View.GONE);
                // "100" marks success. Any other status keeps the error row hidden and shows the
                // server's message.
                if ("100".equals(entity.status)) {
                    mConsultantList = entity.data;
                    mAdapter.setConsultantData(mConsultantList);
                } else {
                    Utils.toast(ConsultantBindingRecordActivity.this, entity.message);
                }
            } else {
                // A null result means the request threw.
                ll_report_error.setVisibility(View.VISIBLE);
                Utils.toast(mContext, "网络连接失败，请稍后再试！");
            }
        }

    }
}
