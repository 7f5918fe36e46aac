package com.solvivo.home.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.manager.ContactDBManager;
import com.solvivo.home.AgentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * H's ContactZxbService (started by MainActivity): on start it copies the phone's contacts, one
 * entry per valid number, into the app database that ContactDBManager reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ContactZxbServiceTest {

	/** The phone's contacts: Wang has two mobile numbers, Li one with a +86 prefix. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[] {1, "Li", 1});
				c.addRow(new Object[] {2, "Wang", 1});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			if (selection.endsWith("= 1")) {
				c.addRow(new Object[] {"+86 138 0000 1111"});
			} else if (selection.endsWith("= 2")) {
				c.addRow(new Object[] {"13900002222"});
				c.addRow(new Object[] {"13900003333"});
			}
			return c;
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

	@Test
	public void startCopiesThePhonesContactsIntoTheDatabase() throws Exception {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ServiceController<ContactZxbService> service = Robolectric.buildService(ContactZxbService.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactZxbService.class));
		service.create().startCommand(0, 1);
		ContactDBManager db = new ContactDBManager(RuntimeEnvironment.getApplication());
		List<String> saved = new ArrayList<String>();
		long deadline = System.currentTimeMillis() + 10000;
		while (saved.size() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			saved.clear();
			List<ContactInfo> list = db.getContactInfoList();
			if (list != null) {
				for (ContactInfo info : list) {
					saved.add(info.getName() + "=" + info.getPhoneNumber());
				}
			}
		}
		service.destroy();
		java.util.Collections.sort(saved);
		assertEquals("[Li=13800001111, Wang-1=13900002222, Wang-2=13900003333]", saved.toString());
	}
}
