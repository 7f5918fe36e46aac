/*
 * Collects feedback text from one edit field, checks it when the title bar's right button is
 * pressed, and posts it to the server in a background task. The click handler stores the trimmed
 * text in adviceContent, and SendFeedBackTask reads it later, so that field is shared between the
 * UI and the task. The task shows a progress dialog first. It then builds a parameter map from the
 * application's current user, with the text and project name URL-encoded as UTF-8, and calls
 * HttpApi. A result whose success flag parses as true closes the screen; anything else shows a
 * failure toast and keeps the screen open.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.QueryResultConfirm;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.LayoutActivityTitle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 *
 */
public class AdviceFeedbackActivity extends MainActivity
{
	private EditText et_advicefeedback;

	private String adviceContent = "";
	private View view;
    private Dialog sendAdviceDialog = null;
    public  static  final  String APP_XFT_FEEDBACK="AppGetFeedBackServlet";//app反馈

    private SolviVoApplication mApp;


	private ShareUtils share;

	/**
	 * Sets mApp and share before onCreate runs; SendFeedBackTask dereferences mApp's user info, so
	 * mApp must be set by then.
	 */
	public AdviceFeedbackActivity()
	{
		new SolviVoApplication();
		mApp = SolviVoApplication.getSelf();
		share = new ShareUtils(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The inflated root is kept in view because initTitle looks up the title bar widgets
		// through it.
		view = LayoutInflater.from(this).inflate(R.layout.activity_advicefeedback, null);
		setContentView(view);
		
		initView();
		initTitle();
	}

	@Override
	public void onClick(View v) {

	}

	private void initView()
	{
		et_advicefeedback = (EditText) findViewById(R.id.et_advicefeedback);

		// The cursor is made visible on any focus change, whether the field gains or loses focus.
		et_advicefeedback.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				et_advicefeedback.setCursorVisible(true);
			}
		});

	}

	private void initTitle()
	{
		LayoutActivityTitle title = new LayoutActivityTitle(view);
        TextView tv_left_text = (TextView) view.findViewById(R.id.tv_left_text);
        tv_left_text.setText("返回");
        tv_left_text.setVisibility(View.VISIBLE);
		title.slideCentertext("意见反馈");
		title.backSlid(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button right_button = (Button) view.findViewById(R.id.right_button);
		right_button.setText("提交");

		right_button.setTextSize(18);

		right_button.setTextColor(Color.parseColor("#ffffff"));
		right_button.setBackgroundResource(R.drawable.btn_advice_submit);
		right_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

                 //发送意见到后台
                adviceContent=et_advicefeedback.getText().toString().trim();
				// Submission starts only when validation passes and a network is available; when
				// offline, nothing is sent and no message is shown.
				if (adjustAdviceContent(adviceContent))
				{
					if(Utils.isNetworkAvailable(AdviceFeedbackActivity.this)){
                        new SendFeedBackTask().execute();
                    }

				}

			}
		});
	}

	/**
	 * 验证发送的意见反馈
	 */
	private boolean adjustAdviceContent(String adviceContent)
	{
		// Returns true only for non-empty text of at most 500 characters; for example, 501
		// characters returns false after a toast.
		boolean isValidate = false;
		if (StringUtils.isNullOrEmpty(adviceContent))
		{
			Utils.toast(this, "反馈意见不能为空！");
		} else if (adviceContent.length() > 500)
		{
			Utils.toast(this, "反馈意见不能为空！");
		} else
		{
			isValidate = true;
		}
		return isValidate;
	}

    // url编码
	private String urlEncodeUtf_8(String string)
	{
         // Stays null if UTF-8 encoding throws; otherwise spaces become '+' and other reserved
         // characters become %XX escapes, so "a b" is sent as "a+b".
         String after=null;
		try{
			after= URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return after;
	}




    //发送反馈
    class  SendFeedBackTask extends AsyncTask<Void, Void,QueryResultConfirm >{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so that onPostExecute and the exception path can dismiss it.
            sendAdviceDialog = Utils.showProcessDialog(AdviceFeedbackActivity.this, "正在提交");
        }

        @Override
        protected QueryResultConfirm   doInBackground(Void... params) {
            // Stays null when the request throws, and onPostExecute treats that as a failure.
            QueryResultConfirm errormsg=null;
            Userinfo userInfo = mApp.getUserInfo();
            Map<String, String> map = new HashMap<String, String>();
            map.put("UserPhone", userInfo.getPhone());
            map.put("ContentText", urlEncodeUtf_8(adviceContent));
            map.put("newcode", SolviVoApplication.getSelf().getUserInfo().NewCode);
            map.put("ProjectName",urlEncodeUtf_8(mApp.getUserInfo().ProjName));
            try {
                 errormsg = HttpApi.getBeanByPullXml(APP_XFT_FEEDBACK, map,QueryResultConfirm.class);
            } catch (Exception e) {
                Utils.toast(AdviceFeedbackActivity.this,
                        "参数错误,提交失败");
                sendAdviceDialog.dismiss();
            }
            return  errormsg;

        }

        @Override
        protected void onPostExecute(QueryResultConfirm  result) {

            // Only a success text that trims to "true" (in any letter case) counts as success; a
            // null result or any other text takes the failure branch.
            if(null!=result&&Boolean.parseBoolean(result.success.trim())){
                sendAdviceDialog.dismiss();
                Utils.toast(AdviceFeedbackActivity.this,"提交成功");
                finish();
            }else {
                sendAdviceDialog.dismiss();
                Utils.toast(AdviceFeedbackActivity.this,"提交失败");
            }
        }
    }

}
