package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.solvivo.home.HSession;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 搜索案例 (ManageCaseIndexActivity / NewSelectCaseActivity open SearchCaseActivity for a result):
 * the case number, estate and the default last-year period go back as the search; a case number
 * longer than 11 characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSearchCaseTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void criteriaGoBackAndOverlongNumbersAreRefused() {
		JcSession.login();
		SearchCaseActivity activity = Robolectric.buildActivity(SearchCaseActivity.class,
				new Intent(AgentApp.getInstance(), SearchCaseActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_caseId)).setText("460112345678");
		HSession.tap(activity.findViewById(R.id.bt_confirm));
		assertEquals("案例编号格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_caseId)).setText("4601");
		((EditText) activity.findViewById(R.id.et_estateName)).setText("望京花园");
		String end = ((TextView) activity.findViewById(R.id.tv_time_end)).getText().toString();
		activity.findViewById(R.id.bt_confirm).performClick();
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("4601", result.getStringExtra("_caseId"));
		assertEquals("望京花园", result.getStringExtra("_estateName"));
		assertEquals(end, result.getStringExtra("_endTime"));
		assertEquals(ManageCaseIndexActivity.class.getName(), result.getComponent().getClassName());
	}
}
