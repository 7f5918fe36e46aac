package com.pelmetro.homecloud.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.manager.ContactDBManager;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.pelmetro.homecloud.utils.UtilsLog;

/**
 * 同步通讯录数据：启动时同步一次，通讯录变化时再同步。
 */
public class ContactZxbService extends Service {

	public ContentObserver contentObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			UtilsLog.i("message-联系人表", "发生变化");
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
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.sendEmptyMessage(0);
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	/**
	 * 在后台读出手机联系人并存库
	 */
	public class SyncContactsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			ContactDBManager db = new ContactDBManager(SolviVoApplication.getSelf());
			db.AddContactInfo(ConstactUtil.getAllCallRecord(SolviVoApplication.getSelf(), 0));
			return null;
		}
	}
}
