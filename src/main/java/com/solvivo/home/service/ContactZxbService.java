package com.solvivo.home.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.pelmetro.homecloud.manager.ContactDBManager;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.solvivo.home.utils.LogUtils;

/**
 * 同步通讯录数据: copies the phone's contacts into the app database when started and whenever
 * the contacts change.
 */
public class ContactZxbService extends Service {

	public ContentObserver contentObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			LogUtils.info("message-联系人表", "发生变化");
			handler.sendEmptyMessage(0);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				new SyncContactsTask().execute();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handler.sendEmptyMessage(0);
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	/** Reads every contact and saves the set on a background thread. */
	public class SyncContactsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			ContactDBManager db = new ContactDBManager(getApplicationContext());
			db.AddContactInfo(ConstactUtil.getAllCallRecord(getApplicationContext(), 0));
			return null;
		}
	}
}
