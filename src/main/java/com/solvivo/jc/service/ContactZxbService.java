package com.solvivo.jc.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.solvivo.jc.AgentApp;
import com.pelmetro.homecloud.manager.ContactDBManager;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.solvivo.jc.utils.LogUtils;

//同步通讯录数据
public class ContactZxbService extends Service {

    /**
     * Contact changes are sent through the handler, so the sync task is always started from the
     * handler's thread.
     */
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
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Each start syncs the contacts straight away and registers the observer again. onDestroy
     * unregisters it once.
     */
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

    /**
     * Reads every contact and saves it on a background thread; each change starts a separate task.
     */
    public class SyncContactsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            ContactDBManager db = new ContactDBManager(AgentApp.getInstance());
            db.AddContactInfo(ConstactUtil.getAllCallRecord(AgentApp.getInstance(), 0));
            return null;
        }
    }
}
