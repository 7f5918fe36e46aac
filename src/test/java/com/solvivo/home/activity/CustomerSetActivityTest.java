package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.manager.DatabaseManager;
import com.solvivo.home.manager.SettingManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Customer synchronisation settings: turning synchronisation on while logged out asks for an
 * account; a wrong password binds nothing, the right one (checked by the server's login) binds the
 * account, which the settings then keep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerSetActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * DatabaseManager keeps the handle (and the Application) of the first test of the JVM that
	 * opened H's database, which may be an old installed schema without the customer tables; the
	 * screen here must open this test's own database, as on a fresh start of the program.
	 */
	@Before
	public void useThisTestsDatabase() throws Exception {
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void bind(CustomerSetActivity activity, String user, String password) throws Exception {
		((EditText) activity.findViewById(R.id.et_user)).setText(user);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_bind).performClick();
		// the bind ends when its progress dialog goes
		Dialog progress = ShadowDialog.getLatestDialog();
		HSession.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void bindsOnlyAnAccountTheServerAccepts() throws Exception {
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// Opened by Intent after the login: nothing in the program starts CustomerSetActivity.
		CustomerSetActivity activity = Robolectric
				.buildActivity(CustomerSetActivity.class, new Intent(app, CustomerSetActivity.class)).setup().get();
		SettingManager settings = app.getSettingManager();

		HSession.tap(activity.findViewById(R.id.cb_synchronous));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bind).getVisibility());

		bind(activity, "h_test", "wrong");
		assertFalse(settings.isSynchrBinderInfo());

		bind(activity, "h_test", "h_pass123");
		assertTrue(settings.isSynchrBinderInfo());
		assertEquals("h_test", settings.getBinderInfoUsername());
	}
}
