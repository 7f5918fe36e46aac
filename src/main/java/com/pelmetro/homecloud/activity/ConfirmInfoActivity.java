/*
 * Shows the real-name details of a user whose identity check has passed. onCreate binds the views
 * and then starts GetPersonalDetailTask. That task fetches the record over HTTP on a pool thread
 * and writes the name and a masked ID number back on the UI thread. When a fetch fails or is
 * rejected, ll_report_error_2 is shown, and tapping it starts a fresh task. idMask is a static
 * helper that keeps the first and last characters of a string and replaces the rest with
 * asterisks.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.PersonalDetailEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证_基本信息_已经认证通过的界面
 */
public class ConfirmInfoActivity extends BaseActivity {

    private LinearLayout ll_report_error_2;
	private TextView personName;
	private TextView personId;
	/**
	 * Data block and its status from the most recent successful fetch; onPostExecute overwrites
	 * both on each success.
	 */
	private PersonalDetailEntity.DataInfo dataInfo;
	private String status = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.have_confirmed_person_info_activity);
        setTitle("实名认证");
        // initView has to run before registerListener, which attaches a listener to
        // ll_report_error_2.
        initView();
        initData();
        registerListener();
    }


    private void initData() {
        GetPersonalDetailTask task = new GetPersonalDetailTask();
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerListener() {
        ll_report_error_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new task, and each task shows its own progress dialog.
                GetPersonalDetailTask task = new GetPersonalDetailTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void initView() {
    	ll_report_error_2 = (LinearLayout) findViewById(R.id.ll_report_error_2);
    	personName = (TextView) findViewById(R.id.tv_real_person_name_2);
    	personId = (TextView) findViewById(R.id.tv_confirm_personid_2);
    }
    
    /**
     * Returns null for empty input, for negative counts, or when front plus end exceeds the
     * length. Otherwise it builds one asterisk per hidden character, and the regex keeps the first
     * front and last end characters. For example, "ABC123456789XYZ" with 3 and 3 gives 9
     * asterisks: "ABC*********XYZ". When front plus end equals the length, the middle group still
     * needs at least one character, so the pattern does not match and the string comes back
     * unchanged. Non-word characters can also stop the pattern from matching the whole string.
     */
    public static String idMask(String idCardNum,int front,int end){
        //身份证不能为空
        if(TextUtils.isEmpty(idCardNum)){
            return null;
        }
        //需要截取的长度不能大于身份证号长度
        if((front+end)>idCardNum.length()){
            return null;
        }
        //需要截取的不能小于0
        if(front<0||end<0){
            return null;
        }
        //计算*的数量
        int asteriskCount = idCardNum.length()-(front+end);
        StringBuffer asteriskStr = new StringBuffer();
        for(int i=0;i<asteriskCount;i++){
            asteriskStr.append("*");
        }
        String regex = "(\\w{"+front+"})(\\w+)(\\w{"+end+"})";
        return idCardNum.replaceAll(regex, "$1"+asteriskStr+"$3");
    }

    class GetPersonalDetailTask extends AsyncTask<Void, Void, PersonalDetailEntity>{
        /**
         * Per-task dialog. Dismissing it by any path calls cancel(true) on this task.
         */
        private Dialog mProcessDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                if (!ConfirmInfoActivity.this.isFinishing()) {
                    mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
                    mProcessDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // If the dialog is dismissed before the request ends, the task
                                    // is cancelled, onCancelled runs instead of onPostExecute, and
                                    // the views keep their old contents.
                                    cancel(true);
                                }
                            });
                }
            }
        }

        @Override
        protected PersonalDetailEntity doInBackground(Void... arg0) {
            PersonalDetailEntity detailEntity = null;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("test", "0");
            Map<String, String> headMap = Apn.getHeads();
            // Adds the user's sfut cookie and sfyt value to the common request headers.
            headMap.put("sfut", mApp.getUserInfo().getSfutCookie());
            headMap.put("sfyt", mApp.getUserInfo().sfyt);

            try {
                detailEntity = HttpApi.HttpGet("qual/individual",
                		params, headMap, PersonalDetailEntity.class);
            } catch (Exception e) {
                // Any exception leaves detailEntity null, which onPostExecute reports as a network
                // failure.
                e.printStackTrace();
            }
            return detailEntity;
        }
        @Override
        protected void onPostExecute(PersonalDetailEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                if (ConfirmInfoActivity.this != null
                        && !ConfirmInfoActivity.this.isFinishing()) {
                    mProcessDialog.dismiss();
                    mProcessDialog = null;
                }
            }
            if (result != null) {
                // "1" means success; any other code shows the error row and the server's message.
                if ("1".equals(result.code)) {
                    ll_report_error_2.setVisibility(View.GONE);
                    dataInfo = result.data;
                    if(dataInfo!=null){
                    	status = dataInfo.status;
                    	
                    	// The views are filled only when status is "3". The user's BCity value is
                    	// written first and then replaced by realName whenever realName is
                    	// non-empty.
                    	if(status.equals("3")){
                    		if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)){
                    				personName.setText(mApp.getUserInfo().BCity);
	                    	}
	                    	if(!StringUtils.isNullOrEmpty(dataInfo.realName)){
	                    		personName.setText(dataInfo.realName);
	                    	}
	                    	if (!StringUtils.isNullOrEmpty(dataInfo.identityNumber)) {
	                    		personId.setText(idMask(dataInfo.identityNumber, 3, 3));
	                    	}else {
	                    		personId.setText("");
	                    	}
                    	}
                    }
                } else {
                	ll_report_error_2.setVisibility(View.VISIBLE);
                	Utils.toast(ConfirmInfoActivity.this, result.message);
                }
            } else {
                ll_report_error_2.setVisibility(View.VISIBLE);
                Utils.toast(ConfirmInfoActivity.this, "网络连接异常，请重试");
            }
        }

    }
}
