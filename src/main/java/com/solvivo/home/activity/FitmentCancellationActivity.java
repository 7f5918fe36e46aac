/*
 * Loads the details of one cancellation request for an order and lets the user act on it. The
 * request is identified by ids passed in the launching intent. loadAbolishDetail fetches the
 * record over HTTP, stores it in abolishDetail and evidenceId, and shows or hides the reason
 * title, the rejection row and the confirm button. The choice depends on the record's state and on
 * the mode read from the user info. Click handling then reads that stored record: the reason row
 * opens CancellationCauseActivity for a result, the state row downloads the contract, and confirm
 * posts AbolishReturn. Both network calls run through httpClient with AjaxCallBack handlers that
 * update the views.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.AbolishDetailInfo;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.ContractDownloader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class FitmentCancellationActivity extends BaseActivity implements
                View.OnClickListener {

        private RelativeLayout zuofeiLayout;
        private RelativeLayout zuofeiStateLayout;
        private TextView zuofeiStateText;
        private RelativeLayout bohuiLayout;
        private TextView bohuiText;
        private String abolishId;
        private String orderId;
        /**
         * Stays null until a detail response parses with issuccess "1" or another value. onClick
         * reads its state field, so clicks depend on a completed load.
         */
        private AbolishDetailInfo abolishDetail;
        private View viewLine;
        private Button confirmButton;
        private TextView reasonTitleText;
        private Dialog progressDialog;
        /**
         * Read once in onCreate and never refreshed. Only the values 0 and 5 change the reason
         * title and the confirm button; any other value leaves them as the layout defines.
         */
        private int currentMode;
        private String zxbId;
        /**
         * Starts empty, so tapping the state row downloads nothing until a detail response
         * supplies an evidence id.
         */
        private String evidenceId = "";

        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setView(R.layout.fitmentcancellation_layout);
                setTitle("装修保作废");
                setLeft1("返回");
                currentMode = com.solvivo.jc.AgentApp.getInstance().getUserInfo2().knowcurrent;
                // Created once and reused. submitAbolish's callback shows it on start and
                // dismisses it on both failure and success.
                progressDialog = ToastUtils.createProgressDialog(context, "正在提交...");
                Intent intent = getIntent();
                // The extra keys are case-sensitive and differ in style ("abolishid", "orderId",
                // "ZxbID"); callers must use exactly these.
                abolishId = intent.getStringExtra("abolishid");
                orderId = intent.getStringExtra("orderId");
                zxbId = intent.getStringExtra("ZxbID");
                // Views are bound before listeners are attached, since setClickListeners
                // dereferences the bound fields; the detail load runs last.
                bindViews();
                setClickListeners();
                loadAbolishDetail();
        }

        /**
         * 绑定页面元素
         */
        private void bindViews() {
                zuofeiLayout = (RelativeLayout) findViewById(R.id.rl_zuofei);
                reasonTitleText = (TextView) findViewById(R.id.tv_zuofei);
                zuofeiStateLayout = (RelativeLayout) findViewById(R.id.rl_zuofeistate);
                zuofeiStateText = (TextView) findViewById(R.id.tv_zuofeistate);
                viewLine = findViewById(R.id.view_line);
                bohuiLayout = (RelativeLayout) findViewById(R.id.rl_bohui);
                bohuiText = (TextView) findViewById(R.id.tv_bohui);
                confirmButton = (Button) findViewById(R.id.btn_confirm);
        }

        /**
         * 设置页面元素点击监听
         */
        private void setClickListeners() {
                zuofeiLayout.setOnClickListener(this);
                zuofeiStateLayout.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
        }

        private void loadAbolishDetail() {
                // The detail request uses the keys "AbolishIdId" and "OrderID", which differ from
                // the "AbolishId" and "OrderId" keys sent by submitAbolish.
                HashMap<String, String> paris = new HashMap<String, String>();
                paris.put("AbolishIdId", abolishId);
                paris.put("OrderID", orderId);
                AjaxCallBack<String> abolishDetailCallBack = new AjaxCallBack<String>() {

                        public void onStart() {
                                super.onStart();
                                loadStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                // The retry listener calls loadAbolishDetail again, which builds a
                                // fresh parameter map and callback.
                                loadFailure(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                loadAbolishDetail();
                                        }
                                });
                        }

                        @Override
                        public void onSuccess(String t) {
                                // onSuccess only delegates; handleDetailResponse calls
                                // super.onSuccess itself before parsing.
                                handleDetailResponse(t);
                        }

                        public void handleDetailResponse(String t) {
                                super.onSuccess(t);
                                // An empty body changes no view and shows no message.
                                if (!StringUtils.isEmpty(t)) {
                                        abolishDetail = JsonParser.parse(t,
                                                        AbolishDetailInfo.class);
                                        if (abolishDetail != null
                                                        && "1".equals(abolishDetail.issuccess)) {
                                                // issuccess is compared as the string "1", not as a
                                                // number.
                                                loadSuccess();
                                                // 订单状态
                                                zuofeiStateText
                                                                .setText(abolishDetail.statename);
                                                // Replaced on every successful load, so the contract
                                                // download uses the latest evidence id.
                                                evidenceId = abolishDetail.evidenceid;
                                                // Only states "1", "2" and "-1" are handled; any
                                                // other state leaves visibility and texts as laid
                                                // out. Within state "1", mode 0 hides the confirm
                                                // button, mode 5 shows it, and other modes leave it
                                                // unchanged.
                                                if ("1".equals(abolishDetail.state)) {
                                                        // 申请作废状态
                                                        viewLine.setVisibility(View.GONE);
                                                        bohuiLayout.setVisibility(View.GONE);
                                                        if (currentMode == 0) {
                                                                reasonTitleText.setText("查看申请作废原因");
                                                                confirmButton.setVisibility(View.GONE);
                                                        } else if (currentMode == 5) {
                                                                reasonTitleText.setText("修改申请作废原因");
                                                                confirmButton.setVisibility(View.VISIBLE);
                                                        }

                                                } else if ("2".equals(abolishDetail.state)) {
                                                        // 已作废状态
                                                        reasonTitleText.setText("查看申请作废原因");
                                                        viewLine.setVisibility(View.GONE);
                                                        bohuiLayout.setVisibility(View.GONE);
                                                        confirmButton.setVisibility(View.GONE);

                                                } else if ("-1".equals(abolishDetail.state)) {
                                                        // 驳回状态
                                                        if (currentMode == 0) {
                                                                reasonTitleText.setText("查看申请作废原因");
                                                        } else if (currentMode == 5) {
                                                                reasonTitleText.setText("修改申请作废原因");

                                                        }
                                                        // The rejection text and its divider are made
                                                        // visible only in this branch; the other two states
                                                        // hide them.
                                                        bohuiText.setText(abolishDetail.rejectcontent);
                                                        viewLine.setVisibility(View.VISIBLE);
                                                        bohuiLayout.setVisibility(View.VISIBLE);
                                                        confirmButton.setVisibility(View.GONE);

                                                }
                                        } else if (abolishDetail != null) {
                                                // Reached when issuccess is not "1"; a body that
                                                // cannot be parsed shows no message.
                                                ToastUtils.showToast(context, abolishDetail.errormessage);
                                        }
                                }
                        }

                };
                // The AbolishDetail URL is built from the version string "4.4.0", the action name
                // and the parameter map; the request goes through the shared httpClient.
                httpClient.request(buildRequestUrl("4.4.0", true, "AbolishDetail", paris, true),
                                abolishDetailCallBack, true);
        }

        private void submitAbolish() {
                HashMap<String, String> paris = new HashMap<String, String>();
                paris.put("AbolishId", abolishId);
                paris.put("OrderId", orderId);
                AjaxCallBack<String> holishCallBack = new AjaxCallBack<String>() {

                        public void onStart() {
                                super.onStart();
                                // Shown here and dismissed on both failure and success, so the
                                // dialog never stays open after a response.
                                progressDialog.show();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                progressDialog.dismiss();
                                ToastUtils.showToast(FitmentCancellationActivity.this, "提交失败，请重试");
                        }

                        @Override
                        public void onSuccess(String t) {
                                handleSubmitResponse(t);
                        }

                        public void handleSubmitResponse(String t) {
                                super.onSuccess(t);
                                progressDialog.dismiss();
                                // Outcomes: an empty body or an unparseable one shows the generic
                                // retry toast; "1" shows the success toast and closes the screen;
                                // "0" shows the server's errormessage. Any other issuccess value
                                // shows nothing and leaves the screen open.
                                if (!StringUtils.isEmpty(t)) {
                                        AllResultInfo bean = JsonParser.parse(t, AllResultInfo.class);
                                        if (bean == null) {
                                                ToastUtils.showToast(FitmentCancellationActivity.this,
                                                                "提交失败，请重试");
                                        } else if ("1".equals(bean.issuccess)) {
                                                ToastUtils.showToast(FitmentCancellationActivity.this,
                                                                "您的申请已撤销!");
                                                finish();
                                        } else if ("0".equals(bean.issuccess)) {
                                                ToastUtils.showToast(FitmentCancellationActivity.this,
                                                                bean.errormessage);
                                        }
                                } else {
                                        ToastUtils.showToast(FitmentCancellationActivity.this,
                                                        "提交失败，请重试");
                                }
                        }
                };

                httpClient.request(buildRequestUrl("4.4.0", true, "AbolishReturn", paris, true),
                                holishCallBack, true);
        }

        @Override
        public void onClick(View v) {
                super.onClick(v);
                switch (v.getId()) {
                case R.id.rl_zuofei:
                        // Opens the cause screen with request code 222. It passes the loaded state
                        // and the three ids under lowercase keys, unlike the extras this activity
                        // itself receives.
                        Intent intent = new Intent(this,
                                        CancellationCauseActivity.class);
                        // SINGLE_TOP reuses an instance of the cause screen that is already on top
                        // of the task rather than creating another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("state", abolishDetail.state);
                        intent.putExtra("abolishid", abolishId);
                        intent.putExtra("zhuangxiubaoid", zxbId);
                        intent.putExtra("orderid", orderId);
                        startActivityForResult(intent, 222);
                        break;
                case R.id.btn_confirm:
                        submitAbolish();
                        break;
                case R.id.rl_zuofeistate:
                        // State "2" blocks viewing the contract. Otherwise a download starts only
                        // when evidenceId is non-empty, and zxbId and evidenceId are parsed as
                        // ints. For example, "12" and "34" give ContractDownloader(context,
                        // orderId, 12, 34).
                        if ("2".equals(abolishDetail.state)) {
                                ToastUtils.showToast(this, "您的合同已经作废不能查看了哦!");
                        } else {
                                if (!StringUtils.isEmpty(evidenceId)) {
                                        ContractDownloader downloder = new ContractDownloader(context,
                                                        orderId, Integer.parseInt(zxbId),
                                                        Integer.parseInt(evidenceId));
                                        downloder.download();
                                }
                        }
                        break;

                }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Only the result code is checked, not the request code. Any child returning
                // result code 222 closes this screen too.
                if (resultCode == 222) {
                        finish();
                }

        }
}
