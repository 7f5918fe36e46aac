/*
 * Runs raw SQLite statements on the city table of the database opened by
 * SolvivoHomeCityDBOpenHelper, converting rows to City objects and back through ContentValues. The
 * constructor opens the database once and caches it. Every method first checks that the handle is
 * non-null and open. If it is not, writes return -2 or -1, list and row lookups return null, and
 * name lookups return an empty string or false. Callers can share one instance through getCityDao.
 */
package com.pelmetro.homecloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CityDao {

    @SuppressWarnings("unused")
    private static final String TAG = "CityDao";

    /**
     * These names match the column constants in SolvivoHomeCityDBOpenHelper.City. Changing one
     * side alone breaks every query here.
     */
    public static final String CITY_ID = "cityid";

    public static final String CITY_NAME = "cityname";

    public static final String CITY_PINYIN = "pinyincode";

    /**
     * Null when the helper could not open the database, which makes every method return its
     * not-open value.
     */
    private SQLiteDatabase db;

    private SolvivoHomeCityDBOpenHelper helper;

    private static CityDao mInstanceDao;

    public CityDao(Context context) {
        helper = new SolvivoHomeCityDBOpenHelper(context);
        db = helper.getSolvivoHomeDatabase();
    }

    /**
     * Lazily creates one shared instance under the class lock. The context from the first call is
     * the one used, and later contexts are ignored.
     */
    synchronized public static CityDao getCityDao(Context context) {
        if (mInstanceDao == null) {
            mInstanceDao = new CityDao(context);
        }
        return mInstanceDao;
    }

    /**
     * Returns the new row id, -1 when SQLite rejects the insert, or -2 when the database is not
     * open. cityid has no unique constraint, so inserting the same city twice adds two rows.
     */
    public long insert(City city) {
        long i = -2;
        if (null != db && db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put(CITY_ID, city.cityid);
            cv.put(CITY_NAME, city.cityname);
            cv.put(CITY_PINYIN, city.pinyincode);

            i = db.insert(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, cv);
        }
        return i;
    }

    //删除整张城市表的内容
    public void deleteCityTableAll() {
        if (null != db && db.isOpen()) {
            db.execSQL("delete from " + SolvivoHomeCityDBOpenHelper.City.TABLE_NAME);
        }
    }

    /**
     * The int is turned into text and compared with cityid, so delete(101) removes every row whose
     * cityid is 101. Returns the number of rows removed.
     */
    public int delete(int id) {
        int i = -1;
        if (null != db && db.isOpen()) {
            i = db.delete(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, CITY_ID + "=?", new String[]{String.valueOf(id)});
        }
        return i;
    }

    /**
     * Rewrites every row whose cityid equals city.cityid. Returns how many rows changed, which is
     * 0 when none match.
     */
    public int update(City city) {
        int i = -1;
        if (null != db && db.isOpen()) {

            ContentValues cv = new ContentValues();
            cv.put(CITY_ID, city.cityid);
            cv.put(CITY_NAME, city.cityname);
            cv.put(CITY_PINYIN, city.pinyincode);

            i = db.update(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, cv, CITY_ID + "=?", new String[]{String.valueOf(city.cityid)});
        }
        return i;
    }

    /**
     * Only the first matching row is used. Returns null when nothing matches or the database is
     * not open.
     */
    public City query(int id) {
        City city;
        if (null != db && db.isOpen()) {
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, new String[]{CITY_ID, CITY_NAME, CITY_PINYIN},
                    CITY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);

            while (cursor.moveToNext()) {
                // The cursor is closed here when a row was found, and after the loop otherwise.
                city = new City(cursor.getString(cursor.getColumnIndex(CITY_ID)),
                        cursor.getString(cursor.getColumnIndex(CITY_NAME)),
                        cursor.getString(cursor.getColumnIndex(CITY_PINYIN)));
                cursor.close();
                return city;
            }
            cursor.close();
        }
        return null;
    }

    public List<City> queryAll() {
        List<City> list = null;
        if (null != db && db.isOpen()) {
            // Ordered by cityid, a varchar column, so ids compare as text: 10 sorts before 9.
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, null, null, null,
                    null, CITY_ID);

            list = new ArrayList<City>();
            while (cursor.moveToNext()) {
                City city = new City();
                city.cityid = cursor.getString(cursor.getColumnIndex(CITY_ID));
                city.cityname = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                city.pinyincode = cursor.getString(cursor.getColumnIndex(CITY_PINYIN));
                list.add(city);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据一个城市的一个名字判断在数据库中的城市拼音代码
     *
     * @param cityName
     * @return
     */
    public String queryPinyinCodeByName(String cityName) {
        // The loop overwrites the result on each match, so with duplicate names the last row's
        // code wins. No match leaves the empty string.
        String pinyinCode = "";
        if (null != db && db.isOpen()) {
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, CITY_NAME + "=?", new String[]{cityName}, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                pinyinCode = (cursor.getString(cursor.getColumnIndex(CITY_PINYIN)));
            }
            cursor.close();
        }

        return pinyinCode;
    }

    /**
     * 判断本地数据库中是否有该城市
     *
     * @param city
     * @return
     */
    public boolean isHaveCity(String city) {
        boolean result = false;
        if (null != db && db.isOpen()) {
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, CITY_NAME + "=?", new String[]{city}, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                // Closes the cursor before returning whenever a match exists.
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 查询全表
     * @param orderBy
     * @param desc
     * @return
     */
    public List<City> queryAll(String orderBy, boolean desc) {
        List<City> list = null;
        if (null != db && db.isOpen()) {
            // orderBy is pasted into the SQL as is: pinyincode with desc true gives "pinyincode
            // desc". A null orderBy with desc false adds no ordering.
            String order = null;
            if (desc) {
                order = orderBy + " desc";
            }else {
                order = orderBy ;
            }
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, null, null, null,
                    null, order);

            list = new ArrayList<City>();
            while (cursor.moveToNext()) {
                City city = new City();
                city.cityid = cursor.getString(cursor.getColumnIndex(CITY_ID));
                city.cityname = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                city.pinyincode = cursor.getString(cursor.getColumnIndex(CITY_PINYIN));
                list.add(city);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 查询全表，并在拼音首字母变化处插入首字母分组项
     * @param orderBy
     * @param desc
     * @return
     */
    public List<City> queryAllWithFirstChar(String orderBy, boolean desc) {
        // Adds a header City before the first row and wherever the upper-cased first letter of
        // pinyincode changes from the previous row. The header has cityid a and that letter as
        // both name and pinyin code. For example, anshan, beijing, baoding become A, anshan, B,
        // beijing, baoding. Headers group cleanly only when orderBy sorts by pinyincode.
        List<City> list = null;
        if (null != db && db.isOpen()) {
            String order = null;
            if (desc) {
                order = orderBy + " desc";
            }else {
                order = orderBy ;
            }
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, null, null, null,
                    null, order);

            list = new ArrayList<City>();
            while (cursor.moveToNext()) {

                City city = new City();
                city.cityid = cursor.getString(cursor.getColumnIndex(CITY_ID));
                city.cityname = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                city.pinyincode = cursor.getString(cursor.getColumnIndex(CITY_PINYIN));

                // A null or empty pinyincode makes this line throw, so every row needs a non-empty
                // code.
                String currtenFirstChar = city.pinyincode.toUpperCase().substring(0,1);
                if (cursor.isFirst()) {
                    list.add(new City("a",currtenFirstChar,currtenFirstChar));
                }
                else {

                    // Steps back to read the previous row's letter. The later moveToNext restores
                    // the position so the outer loop advances normally.
                    cursor.moveToPrevious();
                    String previousFirstChar = cursor.getString(cursor.getColumnIndex(CITY_PINYIN)).toUpperCase().substring(0,1);

                    if (!currtenFirstChar.equals(previousFirstChar)) {
                        list.add(new City("a",currtenFirstChar,currtenFirstChar));
                    }

                    cursor.moveToNext();
                }
                list.add(city);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 根据条件查询字段
     * @param orderBy
     * @param desc
     * @param conditions
     * @return
     */
    public List<City> queryByConditions(String orderBy, boolean desc, String conditions) {
        List<City> list = null;
        if (null != db && db.isOpen()) {
            String order = null;
            if (desc) {
                order = orderBy + " desc";
            }else {
                order = orderBy ;
            }
            // conditions is bound as an argument wrapped in %, so "an" matches any name containing
            // an. Any % or _ inside conditions acts as a LIKE wildcard.
            String condi = " cityname LIKE ?";


            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, condi, new String[]{"%" + conditions + "%"}, null,
                    null, order);

            list = new ArrayList<City>();
            while (cursor.moveToNext()) {

                City city = new City();
                city.cityid = cursor.getString(cursor.getColumnIndex(CITY_ID));
                city.cityname = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                city.pinyincode = cursor.getString(cursor.getColumnIndex(CITY_PINYIN));
                list.add(city);

            }
            cursor.close();
        }
        return list;
    }

    public List<City> queryPage(int limit, int page) {
        // page counts from 1. With limit 20 and page 3 the offset is 40 and the clause is "40,20";
        // SQLite reads this as offset then count and returns rows 41 to 60. No order is given, so
        // which rows land on a page depends on SQLite's unspecified row order.
        String offset = ""+(page-1)*limit;
        String lim = String.valueOf(limit);
        List<City> list = null;
        if (null != db && db.isOpen()) {
            Cursor cursor = db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, null, null, null, null,
                    null, null,offset+","+lim);

            list = new ArrayList<City>();
            while (cursor.moveToNext()) {
                City city = new City();
                city.cityid = cursor.getString(cursor.getColumnIndex(CITY_ID));
                city.cityname = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                city.pinyincode = cursor.getString(cursor.getColumnIndex(CITY_PINYIN));
                list.add(city);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 返回表中的行数
     * @return
     */
    public int queryCount(){
        // -1 means the database was not open.
        int i=-1;
        if(null != db && db.isOpen()){
            // COUNT(*) always yields exactly one row, so the cursor is moved once and column 0 is
            // read.
            Cursor c= db.query(SolvivoHomeCityDBOpenHelper.City.TABLE_NAME, new String[]{"COUNT(*)" }, null, null, null, null, null);
            c.moveToNext();
            i=c.getInt(0);
            c.close();
        }
        return i;
    }



}
