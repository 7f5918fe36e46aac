/*
 * Shows one reminder's details, identified by the sourceid extra, and lets the user submit an
 * outcome for it. onCreate must run initData before initListener and getRemindDetailsInfo, because
 * the views and sourceid are looked up there. The detail fetch fills the text fields and hides the
 * operation buttons unless the reminder's Status is 1. Four layout methods switch between the
 * loading, content, error and empty states. Each operation button sets type and sends UpdateWarn,
 * and a successful submit closes the screen.
 */
package com.telvivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.entity.zxb.RequestResult;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.PickWindow;
import com.solvivo.home.R;
import com.telvivel.entity.WarnDetailInfo;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class WorkRemindDetailsActivity extends ZXBBaseActivity {
    private TextView remind_message;
    private TextView remind_name;
    private TextView remind_phone;
    private TextView remind_house;
    private TextView remind_date;
    private TextView remind_complete;
    private TextView remind_nocomplete;
    private TextView remind_cancel;
    /**
     * Progress dialog of the submit in flight; each callback branch dismisses it.
     */
    private Dialog showDialog;
    /**
     * sourceid comes from the launching intent; type is set by the pressed operation button just
     * before each submit.
     */
    private String sourceid,type;

    private LinearLayout remind_operation;
    private LinearLayout rank_ll_orderclick;
    private RelativeLayout rank_rl_constructionorder;
    private RelativeLayout rank_rl_orderContainer;//订单缺省页面
    private LinearLayout remind_ll;
    private ProgressBar rank_progress;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.reminddetail_zxb);
        setLeft1("返回");
        setTitle("提醒详情");
        initData();
        initListener();
        getRemindDetailsInfo();
    }

    private void initListener(){
        remind_complete.setOnClickListener(this);
        remind_nocomplete.setOnClickListener(this);
        remind_cancel.setOnClickListener(this);
        rank_ll_orderclick.setOnClickListener(this);
    }

    private void initData(){
        sourceid=getIntent().getStringExtra("sourceid");

        remind_message=(TextView)findViewById(R.id.remind_message);
        remind_name=(TextView)findViewById(R.id.remind_name);
        remind_phone=(TextView)findViewById(R.id.remind_phone);
        remind_house=(TextView)findViewById(R.id.remind_house);
        remind_date=(TextView)findViewById(R.id.remind_date);
        remind_complete=(TextView)findViewById(R.id.remind_complete);
        remind_nocomplete=(TextView)findViewById(R.id.remind_nocomplete);
        remind_cancel=(TextView)findViewById(R.id.remind_cancel);
        remind_operation=(LinearLayout)findViewById(R.id.remind_operation);
        remind_ll=(LinearLayout)findViewById(R.id.remind_ll);
        rank_rl_constructionorder=(RelativeLayout)findViewById(R.id.rank_rl_constructionorder);
        rank_rl_orderContainer=(RelativeLayout)findViewById(R.id.rank_rl_orderContainer);
        rank_ll_orderclick=(LinearLayout)findViewById(R.id.rank_ll_orderclick);
        rank_progress=(ProgressBar)findViewById(R.id.rank_progress);
    }

    /**
     * Shows the loading state, then requests WarnDetail for sourceid under version v3.7; the reply
     * chooses between the content, empty and error states.
     */
    public void getRemindDetailsInfo(){
        onPageLoadBefore();

        HashMap<String,String> paris=new HashMap<String, String>();
        paris.put("SourceId",sourceid);


        mHttpApi.get(paramFactory("v3.7", true,
                "WarnDetail", paris,true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                onPageLoadError();
            }

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    WarnDetailInfo info = JsonUtils.getJson(t, WarnDetailInfo.class);

                    // A reply that parses to null shows the error state with its reload button.
                    if (info != null) {
                        // Issuccess 1 fills the fields; any other value shows the empty state
                        // rather than the error state.
                        if (info.Issuccess == 1) {
                            // Any Status other than 1 hides the whole operation bar, so no outcome
                            // can be submitted from this screen.
                            if(info.Status!=1) {
                                remind_operation.setVisibility(View.GONE);
                            }
                            // The name shown is the logged-in user's own name, not a field of the
                            // reply.
                            remind_name.setText(mApp.getUserInfo().PassportUserName);
                            remind_date.setText(info.RealSendTime);
                            remind_message.setText(info.Content);
                            remind_house.setText(info.ConstructionName);
                            onPageLoadSuccess();
                        } else {
                            onPageLoadNull();
                        }
                    } else
                        onPageLoadError();
                } else {
                    onPageLoadError();
                }
            }
        }, true);
    }

    /**
     * Submits the chosen outcome for this reminder as UpdateWarn with ID and Type; type must be
     * set by the caller first.
     */
    public void getRemindDetailsBubmit(){
        showDialog = Utils.showProcessDialog(mContext, "正在提交...");

        HashMap<String,String> paris=new HashMap<String, String>();
        paris.put("ID",sourceid);
        paris.put("Type",type);


        mHttpApi.get(paramFactory("v3.7", true,
                "UpdateWarn", paris,true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A transport failure closes the dialog and shows a network toast, leaving the
                // screen open for another try.
                showDialog.dismiss();
                Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    RequestResult   bean = JsonUtils.getJson(t,RequestResult.class);
                    // An empty body or a missing issuccess closes the progress dialog and shows a
                    // generic failure message.
                    if (bean != null&&!StringUtils.isNullOrEmpty(bean.issuccess)) {
                        // On success the server's errormessage is preferred as toast text, with a
                        // fixed success message as fallback, and then the screen closes.
                        if(bean.issuccess.equals("1")) {
                            showDialog.dismiss();
                            if(!StringUtils.isNullOrEmpty(bean.errormessage))
                                Utils.toast(mContext, bean.errormessage);
                            else
                                Utils.toast(mContext, "提醒成功");
                            finish();
                        }else{
                            // An issuccess other than "1" shows the server's errormessage and
                            // keeps the screen open.
                            showDialog.dismiss();
                            Utils.toast(mContext, bean.errormessage);
                        }
                    }else{
                        showDialog.dismiss();
                        Utils.toast(mContext, "提交失败，请稍后重试");
                    }
                }else{
                    showDialog.dismiss();
                    Utils.toast(mContext, "提交失败，请稍后重试");
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The reload area, shown after a failed detail load, runs the fetch again.
            case R.id.rank_ll_orderclick:
                onResume();
                getRemindDetailsInfo();
                break;
            case R.id.remind_date:
                // Opens a bottom date picker seeded with the current date text and writes the
                // confirmed value back into remind_date.
                PickWindow datePopWindow = new PickWindow(WorkRemindDetailsActivity.this, remind_date.getText().toString(), new PickWindow.PickListener() {
                    @Override
                    public void confirmClick(String date) {
                        remind_date.setText(date);
                    }
                });
                datePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.remind_complete:
                // remind_complete sends Type 0, remind_nocomplete sends 1 and remind_cancel sends
                // 2.
                type="0";
                getRemindDetailsBubmit();
                break;
            case R.id.remind_nocomplete:
                type="1";
                getRemindDetailsBubmit();
                break;
            case R.id.remind_cancel:
                type="2";
                getRemindDetailsBubmit();
                break;
        }
    }

    /**
     * Loading state: the placeholder container shows only the progress bar.
     */
    protected void onPageLoadBefore() {
        remind_ll.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_progress.setVisibility(View.VISIBLE);
        rank_rl_orderContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Content state: only remind_ll is shown.
     */
    protected void onPageLoadSuccess() {
        remind_ll.setVisibility(View.VISIBLE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_rl_orderContainer.setVisibility(View.GONE);
        rank_progress.setVisibility(View.GONE);
    }

    /**
     * Error state: the placeholder container shows the reload area instead of the progress bar.
     */
    protected void onPageLoadError() {
        remind_ll.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_rl_orderContainer.setVisibility(View.VISIBLE);
        rank_ll_orderclick.setVisibility(View.VISIBLE);
        rank_progress.setVisibility(View.GONE);
    }

    /**
     * Empty state: only rank_rl_constructionorder is shown.
     */
    protected void onPageLoadNull() {
        remind_ll.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.VISIBLE);
        rank_rl_orderContainer.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_progress.setVisibility(View.GONE);
    }
}
