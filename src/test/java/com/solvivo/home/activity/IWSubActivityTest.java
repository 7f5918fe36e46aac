package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.Bid;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.activity.NewSelectCaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bid registered for (IWBidIndexActivity puts it as bidWanted): its owner, estate and area are
 * shown, empty fields are hidden, and 我要投稿 opens the case choice with the same bid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IWSubActivityTest {

	@Test
	public void showsTheBidAndOpensTheCaseChoice() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		Bid bid = new Bid();
		bid.taskid = "94101";
		bid.username = "钱女士";
		bid.mobile = "13944449411";
		bid.estatename = "鼓楼小区";
		bid.area = "86";
		Intent intent = new Intent(app, IWSubActivity.class);
		intent.putExtra("bidWanted", bid);
		IWSubActivity activity = Robolectric.buildActivity(IWSubActivity.class, intent).setup().get();
		assertEquals("钱女士", text(activity, R.id.my_name));
		assertEquals("13944449411", text(activity, R.id.my_tel));
		assertEquals("鼓楼小区", text(activity, R.id.my_estate));
		assertEquals("86", text(activity, R.id.my_area));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_mail).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_price).getVisibility());

		activity.findViewById(R.id.btn_sub).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewSelectCaseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("94101", ((Bid) next.getSerializableExtra("bidWanted")).taskid);
	}

	private static String text(IWSubActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
