/*
 * Wraps the "city" table of the database opened by SolvivoHomeCityDBOpenHelper. It offers insert,
 * update, delete, single and list queries, a letter-grouped listing, paging and counting. The
 * constructor fetches the database handle once, and every method first checks that the handle is
 * non-null and open. When it is not, the method returns a sentinel instead (-2, -1, null, an empty
 * string or false). getCityDao shares a single instance, and each query closes its cursor before
 * returning.
 */
package com.solvivo.jc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CityDao {

    private SolvivoHomeCityDBOpenHelper helper;
    private SQLiteDatabase db;

    public static final String CITY_ID = "cityid";
    public static final String CITY_NAME = "cityname";
    public static final String CITY_PINYIN = "pinyincode";

    private static final String TAG = "CityDao";

    /**
     * Shared instance created by getCityDao; it keeps the database handle obtained with the
     * context of the first call.
     */
    private static CityDao mInstanceDao;

    /**
     * Public, so callers can also create separate instances that each fetch their own handle;
     * nothing in this class closes the handle.
     */
    public CityDao(Context context) {
        helper = new SolvivoHomeCityDBOpenHelper(context);
        db = helper.getSolvivoHomeDatabase();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized CityDao getCityDao(Context context) {
        if (mInstanceDao == null) {
            mInstanceDao = new CityDao(context);
        }

        return mInstanceDao;
    }

    /**
     * 向数据库插入数据
     *
     * @return -2 数据库未打开
     */
    public long insert(City city) {
        long ret;
        if (db != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(CITY_ID, city.cityid);
            values.put(CITY_NAME, city.cityname);
            values.put(CITY_PINYIN, city.pinyincode);
            // SQLiteDatabase.insert gives the new row id, or -1 if the insert fails, so the caller
            // can tell a failed insert (-1) from a closed database (-2).
            ret = db.insert("city",
                    null, values);
        } else {
            ret = -2;
        }

        return ret;
    }

    /**
     * 清空CITY表
     */
    public void deleteCityTableAll() {
        if (db != null && db.isOpen()) {
            // Removes every row but keeps the table, so later inserts need no schema work.
            db.execSQL("delete from city");
        }
    }

    /**
     * 从数据库中删除数据
     *
     * @return -1 数据库未打开
     */
    public int delete(int cityId) {
        int ret;
        if (db != null && db.isOpen()) {
            String where = CITY_ID + "=?";
            String[] whereValue = {String.valueOf(cityId)};
            ret = db.delete("city",
                    where, whereValue);
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * 修改数据库中的条目
     *
     * @return -1 数据库未打开
     */
    public int update(City city) {
        int ret;
        if (db != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(CITY_ID, city.cityid);
            values.put(CITY_NAME, city.cityname);
            values.put(CITY_PINYIN, city.pinyincode);
            String where = CITY_ID + "=?";

            // The WHERE clause matches on the city's own cityid, so the row being changed is found
            // by the same id that is written back. The call returns the number of rows changed,
            // which is 0 when no row has that id.
            ret = db.update("city", values, where,
                    new String[]{String.valueOf(city.cityid)});
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * 从数据库中搜索指定cityid的对象实体
     */
    public City query(int cityId) {
        City page = null;
        if (db != null && db.isOpen()) {
            String where = CITY_ID + "=?";
            Cursor c = db.query("city", new String[]{CITY_ID,
                            CITY_NAME, CITY_PINYIN}, where,
                    new String[]{String.valueOf(cityId)}, null, null, null);
            // When no row matches, null is returned.
            if (c.moveToNext()) {
                // Only the first matching row is read; any further rows with the same cityid are
                // ignored.
                String queriedCityId = c.getString(c.getColumnIndex(CITY_ID));
                String queriedCityName = c.getString(c.getColumnIndex(CITY_NAME));
                String queriedPinyinCode = c.getString(c.getColumnIndex(CITY_PINYIN));
                page = new City(queriedCityId, queriedCityName, queriedPinyinCode);
            }
            c.close();
        }

        return page;
    }

    /**
     * 搜索所有的City数据
     */
    public List<City> queryAll() {
        List<City> querylist = null;
        if (db != null && db.isOpen()) {
            // Ordered by the cityid column. Returns an empty list when the table is empty, and
            // null only when the database is not open.
            Cursor c = db.query("city", null, null,
                    null, null, null, CITY_ID);
            City page;
            querylist = new ArrayList<City>();
            while (c.moveToNext()) {
                page = new City();
                page.cityid = c.getString(c
                        .getColumnIndex(CITY_ID));
                page.cityname = c.getString(c
                        .getColumnIndex(CITY_NAME));
                page.pinyincode = c.getString(c
                        .getColumnIndex(CITY_PINYIN));
                querylist.add(page);
            }
            c.close();
        }
        return querylist;

    }

    public String queryPinyinCodeByName(String cityName) {
        String pinyinCode = "";
        if (db != null && db.isOpen()) {
            String where = CITY_NAME + "=?";
            Cursor c = db.query("city", null, where,
                    new String[]{cityName}, null, null, null, null);
            // Every match is read and each overwrites the previous one, so with duplicate names
            // the last row returned wins. Returns an empty string when nothing matches.
            while (c.moveToNext()) {
                pinyinCode = c.getString(c
                        .getColumnIndex(CITY_PINYIN));
            }
            c.close();
        }
        return pinyinCode;
    }

    public boolean isHaveCity(String cityName) {
        boolean isHave = false;
        if (db != null && db.isOpen()) {
            String where = CITY_NAME + "=?";
            Cursor c = db.query("city", null, where,
                    new String[]{cityName}, null, null, null, null);
            // Any single matching row is enough; the cursor is not read further.
            if (c.moveToNext()) {
                isHave = true;
            }
            c.close();
        }
        return isHave;
    }

    // 以下为升序或降序的函数

    /**
     * 搜索所有的city
     * （升序或降序）
     */
    public List<City> queryAll(String orderBy, boolean isDESC) {
        List<City> querylist = null;
        if (db != null && db.isOpen()) {
            // orderBy is put into the ORDER BY clause as raw text, so it must be a column name.
            // For example, ("pinyincode", true) becomes "pinyincode desc".
            String columnWithOrder = orderBy;
            if (isDESC) {
                columnWithOrder = orderBy + " desc";
            }
            Cursor c = db.query("city", null, null,
                    null, null, null, columnWithOrder);
            City page;
            querylist = new ArrayList<City>();
            while (c.moveToNext()) {
                page = new City();
                page.cityid = c.getString(c
                        .getColumnIndex(CITY_ID));
                page.cityname = c.getString(c
                        .getColumnIndex(CITY_NAME));
                page.pinyincode = c.getString(c
                        .getColumnIndex(CITY_PINYIN));
                querylist.add(page);
            }
            c.close();
        }
        return querylist;

    }

    /**
     * 搜索所有的City带有头字母
     * （升序或降序）
     */
    public List<City> queryAllWithFirstChar(String orderBy, boolean isDESC) {
        List<City> querylist = null;
        if (db != null && db.isOpen()) {
            String columnWithOrder = orderBy;
            if (isDESC) {
                columnWithOrder = orderBy + " desc";
            }
            Cursor c = db.query("city", null, null,
                    null, null, null, columnWithOrder);
            City page;
            querylist = new ArrayList<City>();
            while (c.moveToNext()) {
                page = new City();
                page.cityid = c.getString(c
                        .getColumnIndex(CITY_ID));
                page.cityname = c.getString(c
                        .getColumnIndex(CITY_NAME));
                page.pinyincode = c.getString(c
                        .getColumnIndex(CITY_PINYIN));

                // 增加头字母
                String currentFirstChar = page.pinyincode.toUpperCase().substring(0, 1);

                // The first row always gets a header entry: a City whose cityid is "a" and whose
                // name and pinyin are both the letter.
                if (c.isFirst()) {
                    querylist.add(new City("a", currentFirstChar, currentFirstChar));
                } else {

                    // The cursor steps back one row to read the previous city's letter, and steps
                    // forward again at the end of this branch so that the loop's moveToNext
                    // reaches the next unread row.
                    c.moveToPrevious();
                    String previousPinyin = c.getString(c
                            .getColumnIndex(CITY_PINYIN));
                    String previousFirstChar = previousPinyin.toUpperCase().substring(0, 1);

                    // A header is added only when the letter changes from the previous row. For
                    // example, pinyin rows beijing, baoding, chengdu give B, beijing, baoding, C,
                    // chengdu. If the rows are not sorted by pinyin, the same letter can get more
                    // than one header.
                    if (!currentFirstChar.equals(previousFirstChar)) {
                        // 头字母不同时，再add一个头字母在列表
                        querylist.add(new City("a", currentFirstChar, currentFirstChar));
                    }
                    c.moveToNext();
                }
                querylist.add(page);
            }
            c.close();
        }
        return querylist;

    }

    /**
     * 搜索名称包含条件的City
     */
    public List<City> queryByConditions(String orderBy, boolean isDESC,
                                        String conditions) {

        List<City> querylist = null;
        if (db != null && db.isOpen()) {
            String columnWithOrder = orderBy;
            if (isDESC) {
                columnWithOrder = orderBy + " desc";
            }

            // Matches names that contain the condition anywhere. A % or _ inside the condition
            // acts as a LIKE wildcard, not as a literal character.
            String where = " cityname LIKE ?";
            Cursor c = db.query("city", null, where,
                    new String[]{"%" + conditions + "%"}, null, null, columnWithOrder);
            City page;
            querylist = new ArrayList<City>();
            while (c.moveToNext()) {
                page = new City();
                page.cityid = c.getString(c
                        .getColumnIndex(CITY_ID));
                page.cityname = c.getString(c
                        .getColumnIndex(CITY_NAME));
                page.pinyincode = c.getString(c
                        .getColumnIndex(CITY_PINYIN));
                querylist.add(page);
            }
            c.close();
        }
        return querylist;

    }

    /**
     * 分页查询
     */

    public List<City> queryPage(int pageSize, int currentPage) {
        // currentPage从1开始，传入起始位置和显示数量
        String offset = "" + ((currentPage - 1) * pageSize);
        // For example, pageSize 20 and currentPage 3 give offset 40, so the query returns rows 41
        // to 60. A currentPage of 0 gives a negative offset.
        String size = String.valueOf(pageSize);

        List<City> querylist = null;
        if (db != null && db.isOpen()) {
            // The limit string uses SQLite's "offset,count" form. No ORDER BY is given, so page
            // contents follow whatever row order SQLite returns.
            Cursor c = db.query("city", null, null, null,
                    null, null, null, offset + "," + size);// 在最后传入了分页参数

            City page;
            querylist = new ArrayList<City>();
            while (c.moveToNext()) {
                page = new City();
                page.cityid = c.getString(c
                        .getColumnIndex(CITY_ID));
                page.cityname = c.getString(c
                        .getColumnIndex(CITY_NAME));
                page.pinyincode = c.getString(c
                        .getColumnIndex(CITY_PINYIN));
                querylist.add(page);
            }
            c.close();
        }
        return querylist;
    }

    /**
     * 取得数目
     *
     * @return -1 数据库未打开
     */
    public int queryCount() {
        int ret;
        if (db != null && db.isOpen()) {
            Cursor c = db.query("city",
                    new String[]{"COUNT(*)"}, null, null, null, null, null);
            // COUNT(*) always returns one row.
            c.moveToNext();
            // Reads the single COUNT(*) value from column 0.
            ret = c.getInt(0);
            c.close();
        } else {
            ret = -1;
        }
        return ret;
    }


}
