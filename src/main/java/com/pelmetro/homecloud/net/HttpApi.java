/*
 * Builds HTTP requests through NetManager, reads each response as text and turns it into objects.
 * XML bodies go to XmlParserManager, which returns a single bean, a list or a paged query result.
 * JSON bodies go to Gson through the HttpGet family. Most overloads differ only in which
 * NetManager handler builds the request: default, method name, visitor, headers, host and path, or
 * update. The multi-list parsers hand the same XML to one pool thread per requested element, parse
 * a summary bean on the calling thread in the meantime, then join every task into one result. The
 * upload helpers send local images one at a time through UploadPicUtil.
 */
package com.pelmetro.homecloud.net;

import android.util.Xml;

import com.pelmetro.homecloud.entity.CQueryResult;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.entity.ListBean;
import com.pelmetro.homecloud.entity.ListBeanResult;
import com.pelmetro.homecloud.entity.MyCustomerInfo;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.QueryResultCKRecord;
import com.pelmetro.homecloud.entity.QueryResultCapitalPool;
import com.pelmetro.homecloud.entity.QueryResultChannelEBusiness;
import com.pelmetro.homecloud.entity.QueryResultComit;
import com.pelmetro.homecloud.entity.QueryResultCustomerDetails;
import com.pelmetro.homecloud.entity.QueryResultYiErShouContact;
import com.pelmetro.homecloud.entity.XFB_ListBeanResult;
import com.pelmetro.homecloud.manager.XmlParserManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.uploadpic.UploadPicUtil;
import com.google.gson.Gson;
import com.solvivo.app.doufang.entity.DFImageItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * HttpApi has no fields, and every method creates the NetManager it uses, so calls keep no state
 * between them here.
 */
public class HttpApi {



    /**
     * Sends params through the default handler and returns the whole body as a string. Any
     * exception from building the request or reading the body reaches the caller.
     */
    public static String getString(Map<String, String> params) throws Exception {
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerRequest(params));
        return result;
    }

    /**
     * Passes the method name and params to HandlerRequest_XF. The method-name bean, list and
     * query-result helpers below all fetch through this overload.
     */
    public static String getString(String MehodName, Map<String, String> params) throws Exception {
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerRequest_XF(MehodName, params));
        return result;
    }

    /**
     * Same as the method-name overload but built by HandlerVisitorRequest_XF.
     * getVisitorQueryResultByPullXml uses it.
     */
    public static String getVisitorString(String MehodName, Map<String, String> params) throws Exception {
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerVisitorRequest_XF(MehodName, params));
        return result;
    }

    /**
     * Adds a header map to the method-name request. The header overloads of HttpGet and getObject
     * reach the network through this.
     */
    public static String getString(String MehodName, Map<String, String> params, Map<String, String> Header) throws Exception {
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerRequest_XF(MehodName, params, Header));
        return result;
    }

    /**
     * The URL is percent-decoded with the platform default charset before it is sent. For example
     * "%2F" becomes "/", "a%2Bb" becomes "a+b" and a plain "+" becomes a space. A malformed escape
     * such as "%zz" makes URLDecoder throw IllegalArgumentException.
     */
    public static String getString(String url) throws Exception {
        NetManager netManager = new NetManager();
        url = URLDecoder.decode(url);
        String result = netManager.getContentByString(netManager.getRequest(url));
        return result;
    }

    /**
     * Built by HandlerRequest_XF1. Only getQueryResultByPullXmllSource calls it.
     */
    public static String getStringSource(String MehodName, Map<String, String> params) throws Exception {
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerRequest_XF1(MehodName, params));
        return result;
    }
    /**
     * Returns the raw response stream without reading it and without closing any NetManager. The
     * caller owns the stream and must close it.
     */
    public static InputStream getInputStream(Map<String, String> params) {
        NetManager netManager = new NetManager();
        InputStream inputstream = netManager.HandlerRequest(params);
        return inputstream;
    }


    /**
     * Fetches by method name and maps the whole XML document onto one instance of t. A null body
     * yields null rather than an exception.
     */
    public static <T> T getFieldByPullXml(String api_method, Map<String, String> params, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(api_method, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getBean(xml, t);
        } finally {
            // getString creates its own NetManager for the request, so the instance closed here
            // was created in this method and never carried the request.
            netManager.close();
        }
    }

    /**
     * Default-handler twin of the method-name bean fetch. XML that does not fit t surfaces as
     * whatever exception XmlParserManager throws.
     */
    public static <T> T getBeanByPullXml(Map<String, String> params, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getBean(xml, t);
        } finally {
            netManager.close();
        }
    }


    /**
     * Same steps as getFieldByPullXml, but the method name and full body are logged under tag
     * TTTTT before parsing.
     */
    public static <T> T getBeanByPullXml(String api_method, Map<String, String> params, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(api_method, params);
            UtilsLog.d("TTTTT","method = " +api_method+"xml = " +xml);
            if (xml == null)
                return null;
            else {
                return XmlParserManager.getBean(xml, t);
            }
        } finally {
            netManager.close();
        }
    }

    /**
     * Unlike the other bean helpers, the request, the read and the final close all use the one
     * NetManager created here, through HandlerUpdateRequest.
     */
    public static <T> T getUpdateBeanByPullXml(Map<String, String> params, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = netManager.getContentByString(netManager.HandlerUpdateRequest(params));
            if (xml == null) {
                return null;
            } else {
                return XmlParserManager.getBean(xml, t);
            }
        } finally {
            netManager.close();
        }
    }


    /**
     * This is the JSON path. Every failure inside getObject is caught and becomes null, so callers
     * must check for null instead of catching. The cast is unchecked and relies on Gson having
     * built an instance of ZxClass.
     */
    public static <T> T HttpGet(String mothed, Map<String, String> map, Class<T> ZxClass) {
        Object iError = getObject(mothed, map, ZxClass);
        return (T) iError;
    }


    /**
     * Header variant of the method-name JSON fetch. Failures are printed rather than logged and
     * likewise come back as null.
     */
    public static <T> T HttpGet(String mothed, Map<String, String> map, Map<String, String> header, Class<T> ZxClass) {
        Object iError = getObject(mothed, map, header, ZxClass);
        return (T) iError;
    }

    public static <T> T HttpGet(String host, Class<T> ZXClass ) {
        Object iError = null;
        try {
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
                iError = getObject(host, ZXClass);
            } else {
                iError = getObject(host, ZXClass);
            }
        } catch (Exception e) {

        }
        return (T) iError;
    }
    /**
     * host and path stay separate and go to the host/path getString, and isPost is passed through
     * unchanged. Slash trimming and null-on-failure work as in the single-URL overload.
     */
    public static <T> T HttpGet(String host, String path, boolean isPost, Map<String, String> map, Class<T> ZxClass) {
        Object iError = null;
        try {
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
                iError = getObject(host, path, map, ZxClass, isPost);
            } else {
                iError = getObject(host, path, map, ZxClass, isPost);
            }
        } catch (Exception e) {

        }
        return (T) iError;
    }

    /**
     * Visitor counterpart of the host/path JSON fetch. It goes through HandlerVisitorRequest with
     * the same trimming and null result on any exception.
     */
    public static <T> T HttpVisitorGet(String host, String path, boolean isPost, Map<String, String> map, Class<T> ZxClass) {
        Object iError = null;
        try {
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
                iError = getVisitorObject(host, path, map, ZxClass, isPost);
            } else {
                iError = getVisitorObject(host, path, map, ZxClass, isPost);
            }
        } catch (Exception e) {

        }
        return (T) iError;
    }


    /**
     * Adds headers and a raw JSON body string. params, Header and jsonbody all go to
     * NetManager.HandlerRequest, which decides how each one is sent.
     */
    public static <T> T HttpGet(String host, String path, boolean isPost, Map<String, String> params, Map<String, String> Header, String jsonbody, Class<T> ZxClass) {
        Object iError = null;
        try {
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
                iError = getObject(host, path, params, Header, jsonbody, ZxClass, isPost);
            } else {
                iError = getObject(host, path, params, Header, jsonbody, ZxClass, isPost);
            }
        } catch (Exception e) {

        }
        return (T) iError;
    }


    /**
     * Gson returns null for a null json string, and malformed text throws JsonSyntaxException,
     * which lands in the catch. Either way the method returns null.
     */
    private static Object getObject(String mothed, Map<String, String> map, Class ZxClass) {
        Object o = null;
        try {
            Gson gson = new Gson();
            String json = getString(mothed, map);
            o = gson.fromJson(json, ZxClass);

        } catch (Exception e) {
            UtilsLog.d("TTTTT","error == " +e.toString());
        }
        return o;
    }

    private static Object getObject(String mothed, Map<String, String> map, Map<String, String> Header, Class ZxClass) {
        Object o = null;
        try {
            Gson gson = new Gson();
            String json = getString(mothed, map, Header);
            o = gson.fromJson(json, ZxClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Fetches a single decoded URL and parses it as JSON. Both network and parse errors are
     * printed and turned into null.
     */
    private static Object getObject(String url, Class ZxClass) {
        Object o = null;
        try {
            Gson gson = new Gson();
            String json = getString(url);
            o = gson.fromJson(json, ZxClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Bridges HttpGet to the host/path string fetch. The boolean moves to the end of the argument
     * list here, so it must be passed in the matching position.
     */
    private static Object getObject(String host, String path, Map<String, String> params, Class ZxClass, boolean isPost) {
        Object iError = null;
        try {
            Gson gson = new Gson();
            String json = getString(host, path, isPost, params);
            iError = gson.fromJson(json, ZxClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iError;
    }

    /**
     * Same as the host/path bridge above, but through getVisitorString.
     */
    private static Object getVisitorObject(String host, String path, Map<String, String> params, Class ZxClass, boolean isPost) {
        Object iError = null;
        try {
            Gson gson = new Gson();
            String json = getVisitorString(host, path, isPost, params);
            iError = gson.fromJson(json, ZxClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iError;
    }

    /**
     * Bridges the header-and-body HttpGet to the six-argument getString, then runs Gson over the
     * text. Errors yield null.
     */
    private static Object getObject(String host, String path, Map<String, String> params, Map<String, String> Header, String jsonbody, Class ZxClass, boolean isPost) {
        Object iError = null;
        try {
            Gson gson = new Gson();
            String json = getString(host, path, isPost, params, Header, jsonbody);
            iError = gson.fromJson(json, ZxClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iError;
    }


    /**
     * Parses every rootElement item in the default-handler response into a list of t. A null body
     * gives null, not an empty list.
     */
    public static <T> ArrayList<T> getListByPullXml(Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getBeanList(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Method-name version of the list parse, routed through HandlerRequest_XF.
     */
    public static <T> ArrayList<T> getListByPullXml(String api_method, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(api_method, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getBeanList(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }


    /**
     * Reads one XML body into a ListBeanResult in three passes. It copies leaf tag text into
     * public fields of the result that share the tag's name, then parses each requested element
     * list on its own pool thread while the summary ListBean is parsed here. Finally it stores
     * each list under its element name. elements[i] is paired with obj[i], so obj needs at least
     * elements.length entries. A null body returns null.
     */
    public static <T> ListBeanResult<T> getTByPullXml(String MehodName, Map<String, String> params, String[] elements, Object[] obj) throws Exception {
        NetManager netManager = new NetManager();
        HashMap<String, ArrayList<T>> map = new HashMap<String, ArrayList<T>>();
        // The stream is read completely into a string first because the same text is parsed
        // several times below, once per element plus the bean passes.
        String xml = StringUtils.getStringByStream(netManager.HandlerRequest_XF(MehodName, params));
        ListBeanResult<T> lbr = new ListBeanResult<T>();
        if (xml == null) {
            lbr = null;
        } else {

            // Copy tag values into public fields of the result that share the tag's name
            XmlPullParser xmlPullParser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        try {
                            // getField sees only public fields, including inherited ones. A tag
                            // with no matching field throws NoSuchFieldException, and the catch
                            // then skips that tag.
                            Field field = lbr.getClass().getField(name);
                            if (field != null) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag. An element with child tags makes it throw, and a
                                // non-String field makes set throw IllegalArgumentException, and
                                // the catch skips both. When a tag name repeats, the later value
                                // wins.
                                field.set(lbr, xmlPullParser.nextText());
                            } else {
                                field.set(lbr, xmlPullParser.getText());
                            }
                        } catch (Exception e) {
                            // This break only leaves the switch; the while loop goes on to the
                            // next event.
                            break;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // newFixedThreadPool rejects a size of zero, so an empty elements array throws
            // IllegalArgumentException here. With elements {"a","b"} the pool has two threads, so
            // both lists parse at once.
            int number = elements.length;
            List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
            ExecutorService exec = Executors.newFixedThreadPool(number);
            FutureTask<ArrayList<T>> ft = null;
            for (int i = 0; i < number; i++) {
                // Each task gets its own element name and obj entry but shares the same immutable
                // xml string, so the threads need no locking. The meaning of the trailing 1 lives
                // in GetList.
                ft = new FutureTask<ArrayList<T>>(new GetList<T>(xml, elements[i], obj[i], 1));
                list.add(ft);
                exec.submit(ft);

            }
            ListBean bean;
            try {
                // The summary bean is parsed on the calling thread while the list tasks are still
                // running.
                bean = XmlParserManager.getBean(xml, ListBean.class);
            } catch (Exception e) {
                exec.shutdown();
                throw e;
            }

            for (int i = 0; i < number; i++) {
                try {
                    FutureTask<ArrayList<T>> tempFt = list.get(i);
                    // get blocks until task i has finished. A failed task is only printed, and its
                    // element gets no key in map, so map.get(element) returns null rather than an
                    // empty list.
                    map.put(elements[i], tempFt.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lbr.setBean(bean);
            lbr.setMap(map);
            // Shutdown comes only after every future has been read, so no running task is cut off.
            // If the bean parse throws, the pool is shut down before the exception propagates.
            exec.shutdown();
        }


        return lbr;
    }


    /**
     * Same fan-out and join as getTByPullXml, without the reflection pass over the result's public
     * fields. The full body is logged at error level first.
     */
    public static <T> ListBeanResult<T> getTByPullXmlCapitalPool(String MehodName, Map<String, String> params, String[] elements, Object[] obj) throws Exception {
        NetManager netManager = new NetManager();
        HashMap<String, ArrayList<T>> map = new HashMap<String, ArrayList<T>>();
        String xml = StringUtils.getStringByStream(netManager.HandlerRequest_XF(MehodName, params));
        ListBeanResult<T> lbr = null;
        if (xml == null) {
            lbr = null;
        } else {
            // The whole response body goes to the log, so its size is bounded only by the server.
            UtilsLog.e("HTTPAPI=====",xml);
            int number = elements.length;
            lbr = new ListBeanResult<T>();
            List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
            ExecutorService exec = Executors.newFixedThreadPool(number);
            FutureTask<ArrayList<T>> ft = null;
            for (int i = 0; i < number; i++) {
                ft = new FutureTask<ArrayList<T>>(new GetList<T>(xml, elements[i], obj[i], 1));
                list.add(ft);
                exec.submit(ft);

            }
            ListBean bean;
            try {
                bean = XmlParserManager.getBean(xml, ListBean.class);
            } catch (Exception e) {
                exec.shutdown();
                throw e;
            }

            for (int i = 0; i < number; i++) {
                try {
                    FutureTask<ArrayList<T>> tempFt = list.get(i);
                    map.put(elements[i], tempFt.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lbr.setBean(bean);
            lbr.setMap(map);
            exec.shutdown();
        }


        return lbr;
    }


    /**
     * Default-handler paged query: XmlParserManager.getQueryResult reads the rootElement items
     * into a QueryResult. A null body gives null.
     */
    public static <T> QueryResult<T> getQueryResultByPullXml(Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResult(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Takes exactly the same path as the default-handler getQueryResultByPullXml and returns a
     * plain QueryResult.
     */
    public static <T> QueryResult<T> getCQueryResultByPullXml(Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResult(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Method-name fetch parsed by getQueryResultCustomerDetails into the customer-details result
     * type.
     */
    public static <T> QueryResultCustomerDetails<T> getQueryResultCustomerDetailsByPullXml(String Method, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(Method, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultCustomerDetails(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Method-name fetch parsed by getQueryResultContact into a QueryResultYiErShouContact.
     */
    public static <T> QueryResultYiErShouContact<T> getQueryResultContactByPullXml(String Method, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(Method, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultContact(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Method-name fetch parsed by getQueryResultChannelEBusiness into its own result type.
     */
    public static <T> QueryResultChannelEBusiness<T> getQueryResultChannelEBusinessByPullXml(String Method, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(Method, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultChannelEBusiness(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Method-name paged query. The method and full body are logged under TTTTT before parsing.
     */
    public static <T> QueryResult<T> getQueryResultByPullXml(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(mothed, params);
            UtilsLog.d("TTTTT","mothod2  =" +mothed+", xml = " +xml);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResult(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Visitor version of the paged query. It fetches through getVisitorString and logs in the same
     * way.
     */
    public static <T> QueryResult<T> getVisitorQueryResultByPullXml(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getVisitorString(mothed, params);
            UtilsLog.d("TTTTT","mothod2  =" +mothed+", xml = " +xml);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResult(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Parsed by getQueryResultl, with a trailing l, into a QueryResultComit rather than a
     * QueryResult.
     */
    public static <T> QueryResultComit<T> getQueryResultByPullXmll(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(mothed, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultl(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Same as the QueryResultComit fetch above, except the request is built by HandlerRequest_XF1
     * through getStringSource.
     */
    public static <T> QueryResultComit<T> getQueryResultByPullXmllSource(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getStringSource(mothed, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultl(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }





    /**
     * Method-name fetch parsed by getCQueryResult into a CQueryResult.
     */
    public static <T> CQueryResult<T> getCQueryResultByPullXml(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(mothed, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getCQueryResult(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }


    /**
     * Method-name fetch parsed by getQueryResultCKRecord into a QueryResultCKRecord.
     */
    public static <T> QueryResultCKRecord<T> getQueryResultCKRecordByPullXml(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(mothed, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultCKRecord(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Method-name fetch parsed by getQueryResultCapitalPool into a QueryResultCapitalPool.
     */
    public static <T> QueryResultCapitalPool<T> getQueryResultCapitalPoolByPullXml(String mothed, Map<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(mothed, params);
            if (xml == null)
                return null;
            else
                return XmlParserManager.getQueryResultCapitalPool(xml, rootElement, t);
        } finally {
            netManager.close();
        }
    }

    /**
     * Apn.init() runs before every host/path request. host, path, isPost and params then go
     * straight to HandlerRequest.
     */
    public static String getString(String host, String path, boolean isPost, Map<String, String> params) throws Exception {
        Apn.init();
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerRequest(host, path, isPost, params));
        return result;
    }

    /**
     * Visitor counterpart of the host/path string fetch, also preceded by Apn.init().
     */
    public static String getVisitorString(String host, String path, boolean isPost, Map<String, String> params) throws Exception {
        Apn.init();
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerVisitorRequest(host, path, isPost, params));
        return result;
    }


    /**
     * Carries headers and a raw JSON body string to the six-argument HandlerRequest. The result is
     * returned as text, with no parsing.
     */
    public static String getString(String host, String path, boolean isPost, Map<String, String> params, Map<String, String> Header, String jsonbody) throws Exception {
        Apn.init();
        NetManager netManager = new NetManager();
        String result = netManager.getContentByString(netManager.HandlerRequest(host, path, isPost, params, Header, jsonbody));
        return result;
    }

    /**
     * Host/path fetch mapped onto a single bean. A null body gives null.
     */
    public static <T> T getBeanByPullXml(String host, String path, boolean isPost, Map<String, String> params, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(host, path, isPost, params);
            if (xml == null) {
                return null;
            } else {
                return XmlParserManager.getBean(xml, t);
            }
        } finally {
            netManager.close();
        }
    }

    /**
     * Host/path paged query. params must be a HashMap here rather than any Map.
     */
    public static <T> QueryResult<T> getQueryResultByPullXml(String host, String path, boolean isPost, HashMap<String, String> params, String rootElement, final Class<T> t) throws Exception {
        NetManager netManager = null;
        try {
            netManager = new NetManager();
            String xml = getString(host, path, isPost, params);
            if (xml == null) {
                return null;
            } else {
                return XmlParserManager.getQueryResult(xml, rootElement, t);
            }
        } finally {
            netManager.close();
        }
    }


    /**
     * Same fan-out as getTByPullXml, but the request is built by HandlerRequest_EBXF and the
     * summary is a MyCustomerInfo bean. An empty elements array throws at pool creation, and a
     * failed list task leaves its key out of map.
     */
    public static <T> XFB_ListBeanResult<T> getCustomerPullXml(String methodName, Map<String, String> params, String[] elements, Object[] obj) throws Exception {
        NetManager netManager = new NetManager();
        HashMap<String, ArrayList<T>> map = new HashMap<String, ArrayList<T>>();
        String xml = StringUtils.getStringByStream(netManager.HandlerRequest_EBXF(methodName, params));
        XFB_ListBeanResult<T> lbr = null;
        if (xml == null) {
            lbr = null;
        } else {
            int number = elements.length;
            lbr = new XFB_ListBeanResult<T>();
            List<FutureTask<ArrayList<T>>> list = new ArrayList<FutureTask<ArrayList<T>>>();
            ExecutorService exec = Executors.newFixedThreadPool(number);
            FutureTask<ArrayList<T>> ft = null;
            for (int i = 0; i < number; i++) {
                ft = new FutureTask<ArrayList<T>>(new GetList<T>(xml, elements[i], obj[i], 1));
                list.add(ft);
                exec.submit(ft);
            }
            MyCustomerInfo bean;
            try {
                bean = XmlParserManager.getBean(xml, MyCustomerInfo.class);
            } catch (Exception e) {
                exec.shutdown();
                throw e;
            }
            for (int i = 0; i < number; i++) {
                try {
                    FutureTask<ArrayList<T>> tempFt = list.get(i);
                    map.put(elements[i], tempFt.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lbr.setMyCusomter(bean);
            lbr.setMap(map);
            exec.shutdown();
        }
        return lbr;
    }



    /**
     * 多图上传
     */
    public static ArrayList<String> uploadFiles(ArrayList<String> filePaths,String errorMessage){
        // Uploads each non-empty path in order through UploadPicUtil.upload and collects the
        // returned strings. An IOException or a null return drops that file, so the result can be
        // shorter than filePaths. For example, with paths {a, "", c} where c fails, the result
        // holds only a's string.
        String str = null;
        ArrayList<String> result = new ArrayList<String>();

        if (filePaths==null||filePaths.size()==0) {
            return result;
        }

        for (int i=0; i<filePaths.size(); i++){
            String filePath = filePaths.get(i);
            // Resetting str each pass stops a failed upload from adding the previous file's result
            // a second time.
            str = null;
            if (!StringUtils.isNullOrEmpty(filePath)) {
                try {
                    str = UploadPicUtil.upload(filePath, 0);
                } catch (IOException e) {
                    UtilsLog.e("上传图片发生错误", e.getMessage());
                }
                if (str != null){
                    result.add(str);
                }
            }
        }
        return result;
    }

    /**
     * Uploads each non-empty path with UploadPicUtil.uploadImage and keeps the returned ImageInfo
     * objects in input order. Any exception or null return drops that path, so positions do not
     * line up with filePaths.
     */
    public static ArrayList<ImageInfo> uploadImages(ArrayList<String> filePaths){
        ImageInfo imageInfo = null;
        ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();

        if (filePaths==null||filePaths.size()==0) {
            return result;
        }
        for (int i=0; i<filePaths.size(); i++){

            String filePath = filePaths.get(i);
            // Cleared each pass so a failed upload never re-adds the previous image's info.
            imageInfo = null;
            if (! StringUtils.isNullOrEmpty(filePath)) {
                try {
                    imageInfo = UploadPicUtil.uploadImage(filePath, 7);
                } catch (IOException e) {
                    UtilsLog.e("上传图片发生错误", e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (imageInfo != null){
                    result.add(imageInfo);
                }
            }
        }
        return result;
    }


    /**
     * Updates the given items in place and returns the same list. An empty or null list is
     * returned as is. Only items that have a local path and no url yet are uploaded, so calling
     * again retries just the items that failed before.
     */
    public static ArrayList<DFImageItem> uploadPics(ArrayList<DFImageItem> picList){
        ImageInfo imageInfo = null;

        if (picList==null||picList.size()==0) {
            return picList;
        }
        for (int i=0; i<picList.size(); i++){

            DFImageItem item = picList.get(i);
            imageInfo = null;
            // item.path is read outside the try, so a null entry in picList throws
            // NullPointerException out of the method.
            if (!StringUtils.isNullOrEmpty(item.path) && StringUtils.isNullOrEmpty(item.url)) {
                try {
                    String uploadPath ;
                    // A compressed copy is uploaded when one exists; otherwise the original file
                    // at item.path is sent.
                    if (!StringUtils.isNullOrEmpty(item.compressBitmapPath)){
                        uploadPath = item.compressBitmapPath;
                    }else {
                        uploadPath = item.path;
                    }
                    imageInfo = UploadPicUtil.uploadImage(uploadPath, 7);
                } catch (IOException e) {
                    UtilsLog.e("上传图片发生错误", e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Setting url here is what marks the item as uploaded, so the check above skips it
                // on a later call. Width, height and size come from the server's ImageInfo, not
                // from the local file.
                if (imageInfo != null ){
                    item.bitmapWidth = imageInfo.imageWidth;
                    item.bitmapHeight = imageInfo.imageHeight;
                    item.bitmapSize = imageInfo.fileSize;
                    item.url = imageInfo.url;
                }
            }
        }
        // The returned list is the caller's own list object, so the updated items are visible
        // through either reference.
        return picList;
    }




}
