package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 用户画像 (the customer details' 我的画像 opens it with ownersoufunid): the owner's portrait
 * (CustomerPortrait) shows the name, the trace steps and the interests as tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ZXBUserHuaxiangActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheOwnersPortrait() {
		// j_company's hub of 张先生's order: 更多 → 我的画像 (option USER_PORTRAIT of 经理)
		ZXBUserHuaxiangActivity activity = Robolectric.buildActivity(ZXBUserHuaxiangActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub(), "我的画像")).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.user_huaxiang_name_tv);
		JcSession.waitFor(() -> "张先生".contentEquals(name.getText()));
		assertEquals("张先生", name.getText().toString());
		assertEquals("用户轨迹(3)", ((TextView) activity.findViewById(R.id.user_huaxiang_genjin_record_tv)).getText().toString());
		// each step whole (the adapter drops the quotes the server's items carry)
		ListView trace = (ListView) activity.findViewById(R.id.user_huaxiang_genjin_lv);
		String steps = "";
		for (int i = 0; i < trace.getAdapter().getCount(); i++) {
			steps += JcSession.texts(trace.getAdapter().getView(i, null, trace));
		}
		assertEquals("看案例|预约量房|签约|", steps);
		assertEquals("北京", ((TextView) activity.findViewById(R.id.user_huaxiang_one_tv)).getText().toString());
	}

	/** A step ending in a quoted word and a comma leaves a lone quote after the split; its row shows empty, the others whole. */
	@Test
	public void aLoneQuoteInTheTraceShowsAnEmptyRow() {
		ZXBUserHuaxiangActivity activity = Robolectric.buildActivity(ZXBUserHuaxiangActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("何先生"), "我的画像")).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.user_huaxiang_name_tv);
		JcSession.waitFor(() -> "何先生".contentEquals(name.getText()));
		assertEquals("用户轨迹(4)", ((TextView) activity.findViewById(R.id.user_huaxiang_genjin_record_tv)).getText().toString());
		ListView trace = (ListView) activity.findViewById(R.id.user_huaxiang_genjin_lv);
		String steps = "";
		for (int i = 0; i < trace.getAdapter().getCount(); i++) {
			steps += ((TextView) trace.getAdapter().getView(i, null, trace).findViewById(R.id.user_huaxiang_genjin_item_title_tv)).getText() + "/";
		}
		assertEquals("看案例/搜索\"简约//签约/", steps);
	}
}
