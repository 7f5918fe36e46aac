package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 个人中心 of the designer home (IndexActivity's to_mycenter): the signed-in user's name, company
 * and city-area are shown, and 投标记录 opens the bid records with from 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyCenterActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheUserAndOpensTheBidRecords() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.realname = "测试设计师";
		user.companyname = "测试装饰公司";
		user.cityname = "北京";
		user.area = "朝阳";
		app.setUserInfo(user);

		MyCenterActivity activity = Robolectric.buildActivity(MyCenterActivity.class,
				new Intent(app, MyCenterActivity.class)).setup().get();
		assertEquals("测试设计师", ((TextView) activity.findViewById(R.id.tvDesignerName)).getText().toString());
		assertEquals("测试装饰公司", ((TextView) activity.findViewById(R.id.tvDesignerComm)).getText().toString());
		assertEquals("北京-朝阳", ((TextView) activity.findViewById(R.id.my_area)).getText().toString());

		activity.findViewById(R.id.to_bidrecord).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BidRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("from", 0));
	}
}
