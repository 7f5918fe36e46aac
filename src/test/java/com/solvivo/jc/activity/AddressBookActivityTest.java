package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

/**
 * J's address book (AddCustomerActivity's 通讯录, no extras): the phone's contacts are listed, a
 * number the J user already added shows 已添加; the search screen finds a contact and its 添加 posts
 * AddUser, marks the row and keeps the number for the J user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddressBookActivityTest {

	/** The phone's contacts, as ConstactUtil queries them. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[] {1, "周先生", 1});
				c.addRow(new Object[] {2, "吴女士", 1});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			c.addRow(new Object[] {selection.endsWith("= 1") ? "13912340077" : "13912340066"});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static TextView addButton(ListView list, String name) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				return (TextView) row.findViewById(R.id.add);
			}
		}
		return null;
	}

	@Test
	public void aContactIsAddedForTheJUser() throws Exception {
		StandInServer.start();
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		JcSession.login();
		String user = AgentApp.getInstance().getUserInfo2().soufunname;
		FinalDb db = new FinalDbHelper(AgentApp.getInstance()).getFinalDb(AgentApp.getInstance());
		Contact added = new Contact();
		added.setPhone("13912340066");
		added.setSoufunname(user);
		db.save(added);

		final AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class,
				new Intent(AgentApp.getInstance(), AddressBookActivity.class)).setup().get();
		final ListView list = (ListView) book.findViewById(R.id.addressbook_lv);
		JcSession.waitFor(() -> list.getAdapter() != null);
		assertEquals("共2位联系人", ((TextView) book.findViewById(R.id.person_num)).getText().toString());
		assertEquals("已添加", addButton(list, "吴女士").getText().toString());
		assertEquals("添加", addButton(list, "周先生").getText().toString());

		HSession.tap(book.findViewById(R.id.rl_s));
		Intent toSearch = shadowOf(book).getNextStartedActivity();
		final SearchAddressBookActivity search = Robolectric.buildActivity(SearchAddressBookActivity.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.search_addressbook_edit)).setText("周");
		final ListView found = (ListView) search.findViewById(R.id.search_addressbook_lv);
		assertEquals(1, found.getAdapter().getCount());
		HSession.tap(JcSession.row(found, R.id.title, "周先生").findViewById(R.id.add));
		JcSession.waitFor(() -> "已添加".equals(addButton(found, "周先生").getText().toString()));
		assertEquals("已添加", addButton(found, "周先生").getText().toString());

		List<Contact> kept = db.findAllByWhere(Contact.class, "phone='13912340077'");
		assertEquals(1, kept.size());
		assertEquals(user, kept.get(0).getSoufunname());
		String posted;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/orders").openStream()) {
			posted = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(posted, posted.contains("\"yzownername\":\"周先生\"") && posted.contains("\"yzphone\":\"13912340077\""));
	}
}
