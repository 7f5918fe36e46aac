/*
 * Shows the consultants for a project and links to the binding screen. Each onResume starts
 * GetConsultantAsyncTask, which fetches the list and passes it to the adapter, so coming back from
 * ConsultantBindingActivity reloads it. Two controls open ConsultantBindingActivity: the header's
 * right icon and the bind button on the empty view. Progress is shown in the static
 * CapitalPoolActivity.mProcessDialog, shared with other screens. That dialog is dismissed and the
 * field cleared when the task ends or is cancelled.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.ConsultantManageAdapter;
import com.pelmetro.homecloud.entity.ConsultantEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.RecycleViewDivider;
import com.pelmetro.homecloud.view.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsultantManageActivity extends MainActivity implements ConsultantManageAdapter.OnItemClickListener {

    private LinearLayout ll_report_error;

    private RecyclerViewForEmpty rv_customer_list;

    private LinearLayoutManager mLayoutManager;

    private ConsultantManageAdapter mAdapter;

    /**
     * Unassigned until the first successful fetch, then replaced as a whole by each later one.
     */
    private ArrayList<ConsultantEntity.data> mConsultantList;

    private Button bt_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_consultant_manage, true);
        setTitle("顾问管理");
        setRight1Drawable(R.drawable.product_bug_add);
        initDate();
        initView();
        // Must follow initView, because it uses mAdapter and bt_bind.
        registerListener();
    }

    private void registerListener() {
        mAdapter.setOnItemClickListener(this);
        bt_bind.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetConsultantAsyncTask mGetConsultantAsyncTask = new GetConsultantAsyncTask();
        // A new task on every resume, so returning from the binding screen refreshes the list.
        mGetConsultantAsyncTask.execute();
    }

    private void initView() {
        ll_report_error = (LinearLayout) findViewById(R.id.ll_report_error);

        rv_customer_list = (RecyclerViewForEmpty) findViewById(R.id.rv_customer_list);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null, false);
        bt_bind = (Button) emptyView.findViewById(R.id.bt_bind);
        rv_customer_list.setEmptyView(emptyView);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // mConsultantList has not been assigned yet; data arrives later through setConsultantData.
        mAdapter = new ConsultantManageAdapter(mConsultantList, this);
        rv_customer_list.setLayoutManager(mLayoutManager);
        rv_customer_list.setAdapter(mAdapter);
        rv_customer_list.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.gray)));

    }

    private void initDate() {

    }

    @Override
    public void onItemClick(int position, View view) {

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, and this switch then handles the ids specific to this
        // screen.
        super.onClick(v);
        switch (v.getId()) {
            // bt_bind lives in the inflated empty view, not the main layout. Its clicks still
            // reach this method because the activity is its listener.
            case R.id.bt_bind:
                Intent intent = new Intent(this, ConsultantBindingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        Intent intent = new Intent(this, ConsultantBindingActivity.class);
        startActivity(intent);
    }

    private class GetConsultantAsyncTask extends AsyncTask<Void, Void, ConsultantEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If a dialog from any screen is already showing, it is reused and no second one is
            // created.
            if (CapitalPoolActivity.mProcessDialog == null || !CapitalPoolActivity.mProcessDialog.isShowing()) {
                if (!ConsultantManageActivity.this.isFinishing()) {
                    CapitalPoolActivity.mProcessDialog = Utils.showProcessDialog(ConsultantManageActivity.this, "正在加载");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog.isShowing()) {
                CapitalPoolActivity.mProcessDialog.dismiss();
            }
            // Cleared so the next task on any screen can put up a fresh dialog.
            CapitalPoolActivity.mProcessDialog = null;
        }

        @Override
        protected ConsultantEntity doInBackground(Void... params) {
            ConsultantEntity list = null;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("newcode", "1010529825");
                param.put("productType", "1003");
                // Same fixed parameters as the binding record request, sent to the list path. Any
                // exception leaves the result null.
                list = HttpApi.HttpGet("xft/Zygw/List", param, ConsultantEntity.class);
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
            // Cleared on every finish, so a later task on any screen starts with no shared dialog.
            CapitalPoolActivity.mProcessDialog = null;
            if (entity != null) {
                ll_report_error.setVisibility(View.GONE);
                // "100" marks success. Any other status keeps the error row hidden and shows the
                // server's message.
                if ("100".equals(entity.status)) {
                    mConsultantList = entity.data;
                    mAdapter.setConsultantData(mConsultantList);
                } else {
                    Utils.toast(ConsultantManageActivity.this, entity.message);
                }
            } else {
                // A null result means the request threw; the error row is shown together with a
                // toast.
                ll_report_error.setVisibility(View.VISIBLE);
                Utils.toast(mContext, "网络连接失败，请稍后再试！");
            }
        }

    }
}
