/*
 * Changes the signed-in user's phone number in two steps that share one screen. In the first step
 * the stored number is shown locked, GetOldCodeAsy requests an SMS code for the old phone and
 * TestOldCodeAsy checks the entered code; on success isNew is set and setResetPhone turns the form
 * into new-number entry. In the second step GetNewCodeAsy sends a code to the typed number and
 * ResetPhoneAsy submits number and code, finishing the activity on return_result "100". isNew
 * decides which task each button starts, and isCan, kept by the text watcher, gates the submit
 * button. A Timer counts the resend delay down in time and posts ticks to timeHandler, which
 * updates the label on the main thread.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.VerificationCode;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends MainActivity {


    /**
     * Progress dialog of ResetPhoneAsy only; it is set back to null when that task finishes, so
     * the next submit creates a fresh one.
     */
    private Dialog dialog = null;
    /**
     * Replaced on every successful code send, and cancelled by the next send, by setResetPhone, by
     * the final countdown tick and in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * One watcher instance serves both fields, so an edit to either field recomputes isCan.
     */
    private MyTextWatcher myTextWatcher;
    private RelativeLayout rl_close;
    private TextView tv_change_title;//标题
    private LinearLayout ll_change_username;
    private TextView tv_change_username;//用户名
    private TextView tv_change_phone_title;
    private EditText et_change_phone;//手机号
    private EditText et_change_code;//验证码
    private TextView tv_change_getcode;//获取验证码
    private LinearLayout ll_change_empty;//变空
    private Button button_change;//完成或下一步
    /**
     * True only when both fields hold text; a submit click while it is false does nothing and
     * shows no message.
     */
    private boolean isCan = false;
    /**
     * False while the old number is being verified; set to true only after TestOldCodeAsy succeeds
     * and not reset in this class.
     */
    private boolean isNew=false;
    /**
     * phone and code are copied from the fields on the main thread at click time, and the
     * background tasks read these copies instead of the views.
     */
    private String phone;//手机号码
    private String code;//验证码
    /**
     * Seconds left before another code may be requested; the timer thread decrements it and the
     * handler reads it.
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
        registerListener();
    }

    /**
     * Sets up the first step: shows the user name, fills the phone field with the stored number
     * and disables it, focuses the code field, and dims the button because isCan starts false.
     */
    private void initView() {
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        tv_change_title = (TextView) findViewById(R.id.tv_change_title);
        ll_change_username = (LinearLayout) findViewById(R.id.ll_change_username);
        tv_change_username = (TextView) findViewById(R.id.tv_change_username);
        tv_change_phone_title = (TextView) findViewById(R.id.tv_change_phone_title);
        et_change_phone = (EditText) findViewById(R.id.et_change_phone);
        et_change_code = (EditText) findViewById(R.id.et_change_code);
        tv_change_getcode = (TextView) findViewById(R.id.tv_change_getcode);
        ll_change_empty = (LinearLayout) findViewById(R.id.ll_change_empty);
        button_change = (Button) findViewById(R.id.button_change);

        tv_change_title.setText("修改手机号");
        ll_change_username.setVisibility(View.VISIBLE);
        tv_change_username.setText(mApp.getUserInfo().getPassportUserName());
        tv_change_phone_title.setText("原手机号");

        // Prefilling the field lets the non-empty check in onClick pass in the first step, even
        // though GetOldCodeAsy sends only the user ID.
        et_change_phone.setText(mApp.getUserInfo().getPassportPhone());
        et_change_phone.setTextColor(Color.parseColor("#bdc3c4"));
        et_change_phone.setClickable(false);
        et_change_phone.setEnabled(false);

        et_change_code.setText("");
        et_change_code.requestFocus();
        ll_change_empty.setVisibility(View.GONE);
        button_change.setText("下一步");
        button_change.setTextColor(Color.parseColor("#80ffffff"));
    }

    private void registerListener() {
        myTextWatcher=new MyTextWatcher();
        tv_change_getcode.setOnClickListener(this);
        button_change.setOnClickListener(this);
        // setText calls also fire these watchers, so clearing both fields in setResetPhone leaves
        // isCan false.
        et_change_phone.addTextChangedListener(myTextWatcher);
        et_change_code.addTextChangedListener(myTextWatcher);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_change_getcode:
                phone=et_change_phone.getText().toString().trim();
                // An empty trimmed number shows a prompt and sends no request.
                if(!StringUtils.isNullOrEmpty(phone)){
                    if(isNew){
                        new GetNewCodeAsy().execute();
                    }else{
                        new GetOldCodeAsy().execute();
                    }
                }else{
                    Utils.toast(mContext,"请先输入手机号");
                }
                break;
            case R.id.button_change:
                code=et_change_code.getText().toString().trim();
                // Before verification this button checks the old-phone code; after it, the same
                // button submits the new number.
                if(isCan){
                    if(isNew){
                        new ResetPhoneAsy().execute();
                    }else{
                        new TestOldCodeAsy().execute();
                    }
                }
                break;
        }
    }
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isEmpty();
        }
    }

    /**
     * Sets isCan and the button colour together: full white when both fields have text, the
     * translucent colour when either is empty.
     */
    private void isEmpty() {
        if (StringUtils.isNullOrEmpty(et_change_phone.getText().toString()) || StringUtils.isNullOrEmpty(et_change_code.getText().toString())) {
            button_change.setTextColor(Color.parseColor("#80ffffff"));
            isCan = false;
        } else {
            button_change.setTextColor(Color.parseColor("#ffffff"));
            isCan = true;
        }
    }
    /**
     * Switches to the second step. The countdown from the old-phone code is stopped and the label
     * restored, so a code can be requested at once for the new number; both fields are cleared and
     * the phone field is re-enabled for typing.
     */
    private void setResetPhone(){
        if(timer!=null)
        timer.cancel();
        // Ticks already queued by the cancelled timer are dropped here; otherwise one could still
        // arrive and overwrite the restored label with a seconds count.
        timeHandler.removeMessages(1);
        // 倒计时已停止，恢复获取验证码按钮
        tv_change_getcode.setTextColor(Color.parseColor("#2F91F9"));
        tv_change_getcode.setText("获取验证码");
        tv_change_getcode.setClickable(true);
        tv_change_title.setText("重置手机号");
        ll_change_username.setVisibility(View.GONE);
        tv_change_phone_title.setText("新手机号");
        et_change_phone.requestFocus();
        et_change_code.setText("");
        et_change_phone.setText("");
        et_change_phone.setTextColor(Color.parseColor("#394043"));
        et_change_phone.setClickable(true);
        et_change_phone.setEnabled(true);
        ll_change_empty.setVisibility(View.INVISIBLE);
        button_change.setText("确定");
        button_change.setTextColor(Color.parseColor("#80ffffff"));
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there; what 1
     * is a countdown tick and 3 a network-failure toast.
     */
    private Handler timeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //每隔1秒刷新一次
                    // Worked example: after a send, time is 60 and the first tick runs at once,
                    // giving 59. The labels then run from 59s down to 0s. The tick that brings
                    // time to -1, about 60 seconds after the send, cancels the timer and restores
                    // the clickable label.
                    if (time >= 0) {
                        tv_change_getcode.setTextColor(Color.parseColor("#8D9496"));
                        tv_change_getcode.setText(time + "s");
                        tv_change_getcode.setClickable(false);
                    } else {
                        timer.cancel();
                        tv_change_getcode.setTextColor(Color.parseColor("#2F91F9"));
                        tv_change_getcode.setText("获取验证码");
                        tv_change_getcode.setClickable(true);

                    }
                    break;
                case 2://获取验证码失败
                    Utils.toast(mContext,"获取验证码失败");
                    break;
                case 3:
                    Utils.toast(mContext,"网络连接异常，请稍后再试！");
                    break;
            }
        }
    };

    /**
     * Cancelling the timer stops further ticks, and removing all handler messages keeps queued
     * ticks from touching views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        timeHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * 重置手机号
     */
    private class ResetPhoneAsy extends AsyncTask<String,Void,QueryResult<VerificationCode>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If a dialog is still held from another submit, no second one is created.
            if (dialog == null) {
                dialog = Utils.showProcessDialog(ChangePhoneActivity.this, "正在提交");
            }
        }

        @Override
        protected QueryResult<VerificationCode> doInBackground(String... strings) {
            // Sends the user ID, new number and code; only the first list entry of the response is
            // examined.
            Map<String ,String> map=new HashMap<>();
            map.put("userid",mApp.getUserInfo().getPassportID());
            map.put("mobilephone",phone);
            map.put("vcode",code);
            QueryResult<VerificationCode> result;
            try {
                result = HttpApi.getQueryResultByPullXml("appverifysmstobindorchangebind.api", map, "common", VerificationCode.class);
            } catch (Exception e) {
                e.printStackTrace();
                result=null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<VerificationCode> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Outcomes: "100" toasts success and finishes; another value shows its error_reason;
            // an empty list shows a generic failure; null, from any exception, shows the
            // network-failure toast.
            if(result!=null){
                if(result.getList().size()>0){
                    if("100".equals(result.getList().get(0).return_result)){
                        Utils.toast(mContext,"修改成功");
                        finish();
                    }else{
                        Utils.toast(mContext,result.getList().get(0).error_reason);
                    }
                }else{
                    Utils.toast(mContext,"修改失败");
                }
            }else{
                Utils.toast(mContext,"网络请求失败");
            }
        }
    }

    //获取新手机号验证码
    private class GetNewCodeAsy extends AsyncTask<String ,Void, QueryResult<VerificationCode>>{
        /**
         * Requests an SMS code for the new number typed in the second step.
         */
        @Override
        protected QueryResult<VerificationCode> doInBackground(String... strings) {
            Map<String ,String> map=new HashMap<>();
            map.put("userid",mApp.getUserInfo().getPassportID());
            map.put("mobilephone",phone);
            QueryResult<VerificationCode> result;
            try {
                result = HttpApi.getQueryResultByPullXml("appsendsms.api", map, "common", VerificationCode.class);
            } catch (Exception e) {
                e.printStackTrace();
                result=null;
            }
            return result;
        }
        @Override
        protected void onPostExecute(QueryResult<VerificationCode> result) {
            super.onPostExecute(result);
            if(result!=null){
                UtilsLog.d("url",result.toString());
                if(result.getList().size()>0){
                    if("100".equals(result.getList().get(0).return_result)){
                        // Starting from 60 each time means a repeat send restarts the full
                        // countdown.
                        time = 60;
                        // A new Timer is created per successful send; an earlier one is
                        // cancelled first.
                        if (timer != null)
                            timer.cancel();
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                time--;
                                timeHandler.sendEmptyMessage(1);
                            }
                        };
                        // The task runs on the timer's own thread, so it only decrements time and
                        // posts message 1; all view changes happen in timeHandler.
                        timer.schedule(timerTask, 0, 1000);
                        Utils.toast(mContext,"验证码发送成功");
                    }else{
                        Utils.toast(mContext,result.getList().get(0).error_reason);
                    }
                }else{
                    // An empty list and a null result both produce the network-failure toast
                    // through message 3.
                    timeHandler.sendEmptyMessage(3);
                }
            }else{
                timeHandler.sendEmptyMessage(3);
            }
        }
    }
    //验证旧手机号验证码
    private class TestOldCodeAsy extends AsyncTask<String,Void,QueryResult<VerificationCode>>{
        @Override
        protected QueryResult<VerificationCode> doInBackground(String... strings) {
            // The request carries no phone number, only the user ID and the entered code.
            Map<String ,String> map=new HashMap<>();
            map.put("userid",mApp.getUserInfo().getPassportID());
            map.put("vcode",code);
            QueryResult<VerificationCode> result;
            try {
                result = HttpApi.getQueryResultByPullXml("appverifysmstooldphone.api", map, "common", VerificationCode.class);
            } catch (Exception e) {
                e.printStackTrace();
                result=null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<VerificationCode> result) {
            super.onPostExecute(result);
            if(result!=null){
                if(result.getList().size()>0){
                    if("100".equals(result.getList().get(0).return_result)){
                        // isNew must be set before setResetPhone so that the next clicks start
                        // GetNewCodeAsy and ResetPhoneAsy.
                        isNew=true;
                        setResetPhone();
                    }else{
                        Utils.toast(mContext,result.getList().get(0).error_reason);
                    }
                }else{
                    Utils.toast(mContext,"验证失败");
                }
            }else{
                Utils.toast(mContext,"网络请求失败");
            }
        }
    }
    //获取旧手机号验证码
    private class GetOldCodeAsy extends AsyncTask<String ,Void, QueryResult<VerificationCode>>{
        @Override
        protected QueryResult<VerificationCode> doInBackground(String... strings) {
            // Only the user ID is sent; the phone field's text is not used. Apart from the
            // endpoint, this task handles the response and countdown the same way GetNewCodeAsy
            // does.
            Map<String ,String> map=new HashMap<>();
            map.put("userid",mApp.getUserInfo().getPassportID());
            QueryResult<VerificationCode> result;
            try {
                result = HttpApi.getQueryResultByPullXml("appsendsmstooldphone.api", map, "common", VerificationCode.class);
            } catch (Exception e) {
                e.printStackTrace();
                result=null;
            }
            return result;
        }
        @Override
        protected void onPostExecute(QueryResult<VerificationCode> result) {
            super.onPostExecute(result);
            if(result != null){
                UtilsLog.d("url",result.toString());
                if(result.getList().size()>0){
                    if("100".equals(result.getList().get(0).return_result)){
                        time = 60;
                        if (timer != null)
                            timer.cancel();
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                time--;
                                timeHandler.sendEmptyMessage(1);
                            }
                        };
                        timer.schedule(timerTask, 0, 1000);
                        Utils.toast(mContext,"验证码发送成功");
                    }else{
                        Utils.toast(mContext,result.getList().get(0).error_reason);
                    }
                }else{
                    timeHandler.sendEmptyMessage(3);
                }
            }else{
                timeHandler.sendEmptyMessage(3);
            }
        }
    }
}
