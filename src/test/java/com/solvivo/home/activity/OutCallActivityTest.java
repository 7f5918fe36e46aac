package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The number for an outgoing call: a confirmed number is handed back to the caller and kept in
 * the user's history, the latest one prefilled the next time; a wrong number is refused and not kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OutCallActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	private OutCallActivity open() {
		// Nothing opens H's OutCallActivity (HC's 外呼 opens HC's own): it is opened by Intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutCallActivity.class);
		intent.putExtra("index", 2);
		return Robolectric.buildActivity(OutCallActivity.class, intent).setup().get();
	}

	private OutCallActivity confirm(String number) {
		OutCallActivity activity = open();
		((EditText) activity.findViewById(R.id.et_telephone)).setText(number);
		activity.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void confirmedNumbersAreKeptLatestFirst() {
		OutCallActivity first = confirm("13911112222");
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		Intent result = shadowOf(first).getResultIntent();
		assertEquals("13911112222", result.getStringExtra("content"));
		assertEquals(2, result.getIntExtra("index", -1));
		confirm("13933334444");

		OutCallActivity again = open();
		assertEquals("13933334444", ((EditText) again.findViewById(R.id.et_telephone)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_pull).getVisibility());
	}

	@Test
	public void aWrongNumberIsRefusedAndNotKept() {
		OutCallActivity activity = confirm("139111");
		assertFalse(activity.isFinishing());
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) open().findViewById(R.id.et_telephone)).getText().toString());
	}
}
