/*
 * Downloads a city's districts and business areas from the agent service, stores them in the
 * district_comarea table and reads them back as pick lists. updateNew fetches a stream through
 * AgentApi and hands it to parseSearchCityXml. That method builds one Comarea record per district
 * element, then deletes the city's rows and inserts the new ones. getDistrict and getComarea query
 * those rows, put a fixed 不限 entry first, and close the shared DatabaseManager when done.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.solvivo.jc.entity.Comarea;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.UtilsLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CityDbManager {
    public static final String TAG_CITYINFO = "cityinfo";
    public static final String TAG_CITY = "city";
    public static final String TAG_DISTRICT = "district";
    public static final String TAG_COMAREA = "comarea";
    public static final String TAG_VALUE = "value";
    public static final String TAG_NAME = "name";
    public static final String TAG_RAILWAY = "railways";
    public static final String TAG_IS_RAILWAY = "is_railway";
    public static final String TAG_DISTRICTNEW = "districtnew";
    public static final String TAG_PURPOSE = "purposes";
    public static final String TAG_DATATYPE = "datatype";
    private DatabaseManager mDBManager;
    /**
     * Set by update and read by netRequest, which takes no argument; updateNew passes its city
     * directly instead.
     */
    String city;
    boolean flag;

    public CityDbManager(Context mContext) {
        mDBManager = DatabaseManager.getInstance(mContext);
    }

    public void update(String city) {
        this.city = city;
        new Thread(new Runnable() {

            public void run() {
            }
        }).start();
    }

    public void updateNew(String city) {
        netRequestNew(city);
    }

    /**
     * A failure in the request or the parse happens before the delete, so it is logged and the
     * city's stored rows stay as they were.
     */
    private void netRequestNew(String city) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "getcomarea");
        param.put("city", city);
        InputStream is;
        try {
            is = AgentApi.getInputStream(param);
            parseSearchCityXml(is);
        } catch (Exception e) {
            UtilsLog.e("juhe", "e===" + e.toString());
        }

    }

    private void netRequest() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "getcomarea");
        param.put("city", city);
        InputStream is;
        try {
            is = AgentApi.getInputStream(param);
            parseSearchCityXml(is);
        } catch (Exception e) {
        }

        return;
    }

    /**
     * list and ca are created on START_DOCUMENT, the first event after setInput, so the tag
     * handlers always have a record to fill. cityTemp carries the last city text into each new
     * record.
     */
    public void parseSearchCityXml(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        List<Comarea> list = null;
        Comarea ca = null;
        String cityTemp = null;
        try {
        parser.setInput(is, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (event) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // The city text goes into both cityTemp and the current record; records
                    // started later receive it at each district end tag.
                    if (TAG_CITY.equals(name)) {
                        String cityClass = safeNextText(parser);
                        cityTemp = cityClass;
                        ca.city = cityClass;
                    } else if (TAG_DISTRICT.equals(name)) {
                        // Attributes are read by position, not by name: the first three attributes
                        // of district must be, in order, the district name, its point and its sort
                        // value.
                        ca.district = parser.getAttributeValue(0);
                        ca.district_point = parser.getAttributeValue(1);
                        ca.sort = parser.getAttributeValue(2);
                    } else if (TAG_COMAREA.equals(name)) {
                        ca.comarea = safeNextText(parser);
                        UtilsLog.i("msg", "comarea.comarea:" + ca.comarea);
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    list = new ArrayList<Comarea>();
                    ca = new Comarea();

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // A record is complete at the district end tag. It is appended and a fresh one
                    // is started with the same city, so a comarea read after this end tag goes
                    // into the next district's record.
                    if (TAG_DISTRICT.equalsIgnoreCase(name) && ca != null) {
                        list.add(ca);
                        ca = new Comarea();
                        ca.city = cityTemp;
                    }
                    break;
            }
            event = parser.next();
        }
        } finally {
            // The stream is closed even when parsing throws, and the database is touched only
            // after a full parse.
            is.close();
        }
        SQLiteDatabase db = mDBManager.open();
        // Old rows for the parsed city are removed first, so repeating a download does not
        // duplicate rows.
        db.execSQL("delete from district_comarea where city=?", new Object[] { String.valueOf(cityTemp) });
        for (int i = 0; i < list.size(); i++) {
            Comarea comarea = list.get(i);
            UtilsLog.e("juhe",
                    "---------db.execSQL(\"INSERT INTO district_comarea (city,district_class,district_point,comarea) VALUES ('"
                            + comarea.city + "','" + comarea.district + "','" + comarea.district_point + "','"
                            + comarea.comarea + "')\");");
            // String.valueOf turns a null field into the text "null" instead of SQL NULL; the sort
            // value is not written.
            db.execSQL("INSERT INTO district_comarea (city,district_class,district_point,comarea) VALUES (?,?,?,?)",
                    new Object[] { String.valueOf(comarea.city), String.valueOf(comarea.district),
                            String.valueOf(comarea.district_point), String.valueOf(comarea.comarea) });
        }

    }

    /**
     * 读取当前节点的text，并移动到该节点的结束标签
     */
    private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = parser.nextText();
        // nextText usually leaves the parser on the END_TAG; otherwise nextTag moves it to the
        // next tag, so the caller's next() continues after the element.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return text;
    }

    /**
     * Returns 不限 followed by district_class for each of the city's rows, with no de-duplication.
     * On error the list holds whatever was read before it. The database is closed in every case,
     * so the next caller reopens it through mDBManager.
     */
    public List<String> getDistrict(String cityName) {
        List<String> list = null;

        String sq = "select district_class from district_comarea where city = ?";
        Cursor cursor = null;
        try {
            list = new ArrayList<String>();
            SQLiteDatabase db = mDBManager.open();
            String[] params = { cityName };
            cursor = db.rawQuery(sq, params);
            list.add("不限");
            while (cursor.moveToNext()) {
                String className = cursor.getString(cursor.getColumnIndex("district_class"));
                list.add(className);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.close();
        }
        return list;
    }

    /**
     * Each comarea value is a ';'-separated list of ','-separated entries. Only the first field of
     * each entry is used, with its first character dropped.
     */
    public List<String> getComarea(String distritName, String cityName) {
        List<String> list = null;
        Cursor cursor = null;
        String sq = "select comarea from district_comarea where city= ? and district_class = ?";

        try {
            list = new ArrayList<String>();
            SQLiteDatabase db = mDBManager.open();
            String[] params = { cityName, distritName };
            cursor = db.rawQuery(sq, params);
            list.add("不限");
            while (cursor.moveToNext()) {
                String className = cursor.getString(cursor.getColumnIndex("comarea"));
                String[] comarea = className.split(";");
                for (int i = 0; i < comarea.length; i++) {
                    String[] area = comarea[i].split(",");
                    // Example: for ";A1,x;B2,y", the segments are "", "A1,x" and "B2,y". The empty
                    // first segment is skipped.
                    if (area[0].length() == 0) {
                        continue;
                    }
                    // Example: the entry "A1,x" gives area[0] = "A1", and substring(1) adds "1".
                    String ary = area[0].substring(1);
                    list.add(ary);
                    UtilsLog.i("msg", "comarea:" + ary);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.close();
        }
        return list;
    }
}
