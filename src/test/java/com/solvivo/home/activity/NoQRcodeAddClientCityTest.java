package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.manager.database.DatabaseHelper;
import com.solvivo.jc.activity.AddressBookActivityTest.PhoneContacts;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The add-customer form's city and phone pickers (opened from IntentCustomerActivity): 城市 opens
 * ChooseCityActivity, which lists the citylist table the start fills from AllSelectItem, and the
 * chosen city shows in the form; the contacts icon opens AddressBookActivity, and the chosen
 * contact's number fills the phone field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NoQRcodeAddClientCityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void theChosenCityAndContactFillTheForm() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// The installed database comes from the assets at an older version; the upgrade builds
		// the dictionary tables, which the start then fills (as AttendanceCityActivityTest).
		SQLiteDatabase installed = app.openOrCreateDatabase(DatabaseHelper.DB_NAME, 0, null);
		installed.setVersion(1);
		installed.close();
		ToolsDatabaseManager cities = new ToolsDatabaseManager(app, ToolsDatabaseManager.Citylist);
		cities.IsFirstLogin();
		HSession.waitFor(() -> cities.GetList().size() >= 3);
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

		// Only H's IntentCustomerActivity opens this form (J's and HC's lists open their own), and no screen opens that.
		Intent intent = new Intent();
		intent.setClass(app, NoQRcodeAddClientActivity.class);
		NoQRcodeAddClientActivity form = Robolectric.buildActivity(NoQRcodeAddClientActivity.class, intent).setup().get();

		Thread.sleep(600); // the screen ignores a click within 500 ms of the last one
		HSession.tap(form.findViewById(R.id.tv_city));
		ShadowActivity.IntentForResult toCity = shadowOf(form).getNextStartedActivityForResult();
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, toCity.intent).setup().get();
		ListView lv = (ListView) city.findViewById(R.id.lv);
		shadowOf(lv).performItemClick(1);
		shadowOf(form).receiveResult(toCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("上海", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());

		Thread.sleep(600);
		form.findViewById(R.id.iv_clean_or_open).performClick();
		ShadowActivity.IntentForResult toBook = shadowOf(form).getNextStartedActivityForResult();
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, toBook.intent).setup().get();
		ListView contacts = (ListView) book.findViewById(R.id.lv);
		shadowOf(contacts).performItemClick(1);
		shadowOf(form).receiveResult(toBook.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("13912340066", ((EditText) form.findViewById(R.id.et_phone)).getText().toString());
	}
}
