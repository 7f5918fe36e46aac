/*
 * Opens the SQLite file soufunhome_city.db at schema version 1 and caches one writable handle for
 * CityDao. onCreate builds the city and district tables. onUpgrade only adds four other tables
 * with IF NOT EXISTS and leaves existing tables as they are. The nested classes hold table and
 * column names shared by CityDao and the CREATE statements.
 */
package com.pelmetro.homecloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.pelmetro.homecloud.utils.UtilsLog;

public class SolvivoHomeCityDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "SolvivoHomeCityDBHelper";

    /**
     * Cached handle used by openDB, closeDB and getSolvivoHomeDatabase. It is package-private, so
     * other classes in this package can read it directly.
     */
    SQLiteDatabase solvivoHomeDatabase;

    public SolvivoHomeCityDBOpenHelper(Context context) {
        // At version 1, onUpgrade runs only after this number is raised above the one stored in
        // the file.
        super(context, "soufunhome_city.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createCityTable(db);
    }

    private static SolvivoHomeCityDBOpenHelper mInstance;

    /**
     * Lazily shared instance. CityDao builds its own helper with the constructor instead, so the
     * two paths can hold separate handles to the same file.
     */
    synchronized public static SolvivoHomeCityDBOpenHelper getInstance(Context context) {
        if (mInstance == null)
            mInstance = new SolvivoHomeCityDBOpenHelper(context);
        return mInstance;
    }

    private void createCityTable(SQLiteDatabase db) {
        // Each table gets an autoincrement _id key. cityid has no unique constraint, so duplicate
        // city ids are allowed.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + City.TABLE_NAME
                + " ("
                + BaseColumns._ID
                + " integer primary key autoincrement, "
                + City.CITYID
                + " varchar(20), "
                + City.CITYNAME
                + " varchar(20), "
                + City.CITYPINYIN
                + " varchar(20))"
        );
        // DISTRICTCHAR and FIRSTCHAR both name the column firstchar, so either constant works in
        // queries.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + District.TABLE_NAME
                + " ("
                + BaseColumns._ID
                + " integer primary key autoincrement,"
                + District.DISTRICTID
                + " varchar(20), "
                + District.DISTRICTNAME
                + " varchar(20), "
                + District.DISTRICTCHAR
                + " varchar(20), "
                + District.CITYID
                + " varchar(20))"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any version pair and only creates tables. Nothing is altered or dropped, so
        // data from version 1 stays.
        AddMoneyTable(db);
    }

    private void AddProvinceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS province"
                + " ("
                + BaseColumns._ID
                + " integer primary key autoincrement, "
                + ProvinceCity.PROVINCEID
                + " varchar(20), "
                + ProvinceCity.PROVINCE
                + " varchar(20), "
                + ProvinceCity.CITYPINYIN
                + " varchar(20))"
        );
    }

    private void AddMoneyTable(SQLiteDatabase db) {
        db.execSQL("Create table if not exists CityList(id integer primary key,code varchar(50),name varchar(50),zone varchar(50),lastModifyTime datetime);");
        db.execSQL("create table if not exists updateTime(modifyTime datetime)");
        db.execSQL("create table if not exists AllProvince(id integer primary key,code varchar(50),provinceName varchar(50),zone varchar(50));");
        db.execSQL("create table if not exists AllCitys(ProvinceID integer,ID integer,Name varchar(50),ActualName varchar(50),Code varchar(50),State integer);");
    }

    /**
     * Any exception from getWritableDatabase is ignored, leaving the cached handle null or closed.
     * getSolvivoHomeDatabase can then return null, which CityDao checks for.
     */
    public void openDB() {
        if (solvivoHomeDatabase == null || !solvivoHomeDatabase.isOpen()) {
            try {
                UtilsLog.i(TAG, "数据库打开");
                this.solvivoHomeDatabase = getWritableDatabase();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes the handle but keeps the reference. The next getSolvivoHomeDatabase call sees it is
     * closed and reopens it.
     */
    public void closeDB() {
        if (solvivoHomeDatabase != null)
            solvivoHomeDatabase.close();
    }

    public SQLiteDatabase getSolvivoHomeDatabase() {
        if (solvivoHomeDatabase == null || !solvivoHomeDatabase.isOpen()) {
            openDB();
        }
        return solvivoHomeDatabase;
    }

    public class City {
        public static final String TABLE_NAME = "city";
        public static final String CITYID = "cityid";
        public static final String CITYNAME = "cityname";
        public static final String CITYPINYIN = "pinyincode";
    }

    public class ProvinceCity {
        public static final String TABLE_NAME = "province";
        public static final String PROVINCEID = "provinceid";
        /**
         * The province name is stored under the column named cityname.
         */
        public static final String PROVINCE = "cityname";
        public static final String CITYPINYIN = "pinyincode";
    }

    public class District {
        public static final String TABLE_NAME = "district";
        public static final String DISTRICTID = "districtid";
        public static final String DISTRICTNAME = "districtname";
        public static final String DISTRICTCHAR = "firstchar";
        public static final String FIRSTCHAR = "firstchar";
        public static final String CITYID = "cityid";
    }
}
