package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 编辑个人资料 (J's PersonFragment opens AddGuanjia with phoneNumber, soufunname, soufunid and isEdit
 * 1; the account has a head photo): once the window has focus the logged-in user's info from the
 * server (AdminUserInfo) fills the form; a changed name is saved (UpdateAdminUserInfo with the
 * user's id), the form closes and opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddGuanjiaTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** 我的's portrait opens the form. */
	private static AddGuanjia open(MainActivity main) {
		main.findViewById(R.id.ci__headportrait).performClick();
		ActivityController<AddGuanjia> controller = Robolectric.buildActivity(AddGuanjia.class, HcLogin.next(main)).setup();
		controller.windowFocusChanged(true);
		final AddGuanjia activity = controller.get();
		final EditText name = (EditText) activity.findViewById(R.id.et_improve_gjnername);
		JcSession.waitFor(() -> name.getText().length() > 0);
		return activity;
	}

	@Test
	public void savesTheChangedName() throws Exception {
		MainActivity main = JcSession.mine("j_editor", "jpass357");
		final AddGuanjia activity = open(main);
		final EditText name = (EditText) activity.findViewById(R.id.et_improve_gjnername);
		assertEquals("演示编辑", name.getText().toString());

		name.setText("赵店长");
		HSession.tap(activity.findViewById(R.id.ll_gz_regist_commit));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		// the server keeps it: the form opened again shows it
		assertEquals("赵店长", ((EditText) open(main).findViewById(R.id.et_improve_gjnername)).getText().toString());
	}
}
