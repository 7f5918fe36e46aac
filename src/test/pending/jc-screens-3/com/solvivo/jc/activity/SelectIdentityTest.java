package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The identity choice after a login without an identity (the Intent LoginActivity builds): each
 * identity opens its own form with the account passed on; a state that only allows a steward refuses
 * the designer form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectIdentityTest {

	private static SelectIdentityActivity open(String has4s) {
		Intent intent = new Intent(AgentApp.getInstance(), SelectIdentityActivity.class);
		intent.putExtra("soufunid", "20002");
		intent.putExtra("soufunname", "j_demo");
		intent.putExtra("phonenumber", "13800000012");
		intent.putExtra("ishas4s", has4s);
		return Robolectric.buildActivity(SelectIdentityActivity.class, intent).setup().get();
	}

	@Test
	public void designerOpensItsFormWithTheAccount() {
		SelectIdentityActivity activity = open("-1");
		activity.findViewById(R.id.ll_designer).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ImproveRegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("20002", next.getStringExtra("soufunid"));
		assertEquals("13800000012", next.getStringExtra("phonenumber"));
		assertEquals(0, next.getIntExtra("isEdit", -1));
	}

	@Test
	public void stewardOnlyStateRefusesDesigner() {
		SelectIdentityActivity activity = open("1");
		activity.findViewById(R.id.ll_designer).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("抱歉，您已开通该类身份", ShadowToast.getTextOfLatestToast());
	}
}
