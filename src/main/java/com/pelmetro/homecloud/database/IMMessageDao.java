/*
 * Reads and writes IMMessage rows through an ORMLite Dao taken from DatabaseHelper. Every query is
 * limited to rows whose sendto equals the prefix kfs: joined to the current user's
 * PassportUserName from SolviVoApplication. Queries sort by messagetime descending as text. Except
 * in add, SQL errors are printed and swallowed: query methods then return null and writes give no
 * signal.
 */
package com.pelmetro.homecloud.database;

import android.content.Context;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.StringUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class IMMessageDao {
    private DatabaseHelper helper;
    private Dao<IMMessage, String> mIMMessageDao;
    private Context mContext;
    private SolviVoApplication mApp;

    /**
     * If getDao throws, mIMMessageDao and mApp stay null and later calls end in
     * NullPointerException.
     */
    public IMMessageDao(Context context) {
        mContext = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            mIMMessageDao = helper.getDao(IMMessage.class);
            mApp = SolviVoApplication.getSelf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * SQL errors are rethrown as unchecked exceptions, so callers can tell the write did not happen.
     */
    public void add(IMMessage imMessage) {
        try {
            mIMMessageDao.create(imMessage);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete(IMMessage imMessage) {
        try {
            mIMMessageDao.delete(imMessage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(IMMessage imMessage) {
        try {
            mIMMessageDao.update(imMessage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty fieldName skips the extra filter and returns all of the user's messages.
     * Otherwise fieldName must be a column name, as in query("read", true). Returns an empty list
     * when nothing matches.
     */
    public List<IMMessage> query(String fieldName, Object value) {
        List<IMMessage> imMessageList = null;
        try {
            if (StringUtils.isNullOrEmpty(fieldName)) {
                // For user name abc, sendto is compared with kfs:abc. getUserInfo() must return
                // non-null here.
                imMessageList = mIMMessageDao.queryBuilder().orderBy("messagetime", false).where().eq("sendto", "kfs:" + mApp.getUserInfo().PassportUserName).query();
            } else {
                imMessageList = mIMMessageDao.queryBuilder().orderBy("messagetime", false).where().eq(fieldName, value).and().eq("sendto", "kfs:" + mApp.getUserInfo().PassportUserName).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imMessageList;
    }

    /**
     * There is no branch for an empty fieldName, so fieldName must name a column. The result holds
     * the user's unread rows that also match it.
     */
    public List<IMMessage> queryForUnRead(String fieldName, Object value) {
        List<IMMessage> imMessageList = null;
        try {
            imMessageList = mIMMessageDao.queryBuilder().orderBy("messagetime", false).where().eq(fieldName, value).and().eq("read", false).and().eq("sendto", "kfs:" + mApp.getUserInfo().PassportUserName).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imMessageList;
    }

    /**
     * Returns the row with the greatest messagetime in text order, or null when the user has no
     * rows or the query fails.
     */
    public IMMessage queryForFirst() {
        IMMessage imMessage = null;
        try {
            imMessage = mIMMessageDao.queryBuilder().orderBy("messagetime", false).where().eq("sendto", "kfs:" + mApp.getUserInfo().PassportUserName).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imMessage;
    }

}
