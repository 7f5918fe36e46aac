/*
 * Home screen for the general-manager role. onCreate lays out the page, wires the header avatar
 * and two tiles to open PersonCenterActivityNew, RankActivity and AttendanceManageActivity, and
 * reads the logged-in user from mApp. Each onResume re-requests the GeneralIndex message with that
 * user's soufunid and email through mHttpApi, parses the XML reply into a ManagerBeanShouye,
 * writes four of its fields into the text views and reloads the avatar from user.logo. The back
 * key sends the app to the launcher instead of closing this screen.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.ManagerBeanShouye;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.jc.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 总经理版首页
 */
public class ManagerActivity extends BaseActivity implements View.OnClickListener {

	private UserInfo user;
	private CircleImageView iv__header_right;
	private LinearLayout rl_paiming,rl_chuqin;
	@ViewInject(id = R.id.ll_header_right)
	private RelativeLayout ll_header_right;

	@ViewInject(id = R.id.tv_qianyue)
	private TextView tv_qianyue;

	@ViewInject(id = R.id.tv_yixiang)
	private TextView tv_yixiang;

	@ViewInject(id = R.id.tv_wuxiao)
	private TextView tv_wuxiao;
	
	@ViewInject(id = R.id.shuju_from)
	private TextView tv_shuju_from;
	
	@ViewInject(id = R.id.tv_header_middle)
	private TextView et_content;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_manager_layout);
		iniView();
		// Read once here, before the first onResume uses its soufunid, email and logo.
		user = mApp.getUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
		ImageLoader.getInstance().displayImage(user.logo, iv__header_right);
	}

	/** 初始化控件 */
	private void iniView() {
		et_content.setText("首页");
		ll_header_right.setVisibility(View.VISIBLE);
		iv__header_right = (CircleImageView) findViewById(R.id.iv__header_right);
		iv__header_right.setVisibility(View.VISIBLE);
		rl_paiming = (LinearLayout) findViewById(R.id.rl_paiming);
		rl_chuqin = (LinearLayout) findViewById(R.id.rl_chuqin);
		ll_header_right.setOnClickListener(this);
		rl_paiming.setOnClickListener(this);
		rl_chuqin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_right:
			
			// Each tap logs an analytics event whose screen label joins the app name and version,
			// then opens the target screen.
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-总经理首页", "点击", "个人中心");
			Intent intent2 = new Intent(ManagerActivity.this,PersonCenterActivityNew.class);
			// With SINGLE_TOP, a target already at the top of the stack is reused instead of
			// stacked again.
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
			break;
		case R.id.rl_paiming:
			
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-总经理首页", "点击", "排名统计图标");
			Intent intent3 = new Intent(ManagerActivity.this,RankActivity.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent3);
			break;
		case R.id.rl_chuqin:
			
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-总经理首页", "点击", "出勤查看图标");
			Intent intent4 = new Intent(ManagerActivity.this,AttendanceManageActivity.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent4);
			break;
		}
	}
	
	
	
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GeneralIndex");
		map.put("soufunid", user.soufunid);
		map.put("email", user.email);

		// The counts change only in onSuccess; a failed request leaves the values from the
		// previous load on screen.
		mHttpApi.get(map, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// A null bean or a parse exception leaves the text views unchanged.
					ManagerBeanShouye bean = XmlParserManager.getBean(t,ManagerBeanShouye.class);
					if (bean != null) {
						ManagerActivity.this.setData(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setData(ManagerBeanShouye bean) {
		tv_qianyue.setText(bean.signusercount);
		tv_yixiang.setText(bean.intendusercount);
		tv_wuxiao.setText(bean.potentialusercount);
		tv_shuju_from.setText(bean.datasource);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the launcher instead of leaving this home screen, which keeps it
		// in the back stack. The back key is consumed, so the default back handling does not
		// finish the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
