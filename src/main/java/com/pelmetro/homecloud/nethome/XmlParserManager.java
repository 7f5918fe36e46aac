/*
 * Turns XML responses into objects. It walks XmlPullParser events and copies the text of each
 * element into the public field of the target class whose name equals the tag, using reflection.
 * The public methods differ mainly in output shape: one bean, lists marked off by a root tag,
 * nested lists, and the QueryResult, QueryTwo and QueryThreeBean holders. Seven of the String
 * entry points first hand the raw text to getVersion, which can start exitFromServer's disconnect
 * request and app exit. A null result means no field was filled; parse errors become
 * SolviVoNetException, except in getQueryThreeBean.
 */
package com.pelmetro.homecloud.nethome;

import android.app.Activity;
import android.os.Handler;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.zxb.IsNewVersionInfo;
import com.pelmetro.homecloud.entity.zxb.IsNewVersionXml;
import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.solvivo.jc.net.SolviVoNetException;

import fang.transaction.entity.QueryThreeBean;
import fang.transaction.entity.QueryTwo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @描述： 解析XML
 */
public class XmlParserManager {
    /**
     * Created once in the static block and shared by several String list parsers and
     * createXmlPullParser. Each call still takes its own parser from it, because a parser holds
     * the position within one document.
     */
    private static XmlPullParserFactory sFactory = null;
    /**
     * Charset for stream input in getBeanList(InputStream, ...), createXmlPullParser and
     * getString. The String overloads read Java strings and need no charset.
     */
    protected static final String ENCODING = "UTF-8";

    static {
        try {
            sFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            // Thrown from a static initializer, this reaches the first user of the class as
            // ExceptionInInitializerError, and the class cannot be loaded again for the rest of
            // the process.
            throw new IllegalStateException("Could not create a factory");
        }
    }

    /**
     * Runs the forced-logout check before parsing, so a marker in the response can start the
     * disconnect even when the bean comes back null. Unlike the root-tag overloads, every tag of
     * the document, the outermost element included, is matched against the fields of one instance.
     */
    public static <T> T getBean(String in, Class<T> ca) throws Exception {
        getVersion(in);
        T t = parseXML(in, ca);
        return t;
    }

    /**
     * Fills a single instance created at the start of the document, so fields are matched anywhere
     * in the tree, not under one element, and a repeated tag overwrites the earlier value. It does
     * not call getVersion, which lets getVersion use it without re-entering itself.
     */
    private static <T> T parseXML(String in, Class<T> ca) {
        T t = null;
        // Counts field assignments that were attempted, not elements read, and decides at the end
        // between returning the bean and returning null.
        int nodecount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new StringReader(in)); // 设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // If the class has no accessible no-argument constructor, the call throws
                        // here and the whole parse fails as SolviVoNetException.
                        t = ca.newInstance();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are lower-cased before the lookup, so the target class needs
                        // lower-case public field names: a tag UserName fills a field username and
                        // never a field userName.
                        String tagName = parser.getName().toLowerCase();
                        if (t != null) {
                            try {
                                // getField only finds public fields, including inherited ones, and
                                // throws instead of returning null when none matches. The empty
                                // catch below therefore turns unknown tags into a silent skip.
                                Field field = t.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        // nextText returns the text of a text-only element and
                                        // leaves the parser on its END_TAG, so the parser.next()
                                        // at the bottom of the loop steps past that end tag. It
                                        // throws when the element has child elements, and
                                        // field.set throws when the field is not a String. In
                                        // either case the catch retries with getText at the
                                        // parser's current position.
                                        field.set(t, parser.nextText());
                                    } catch (Exception e) {
                                        // If this set throws too, the outer empty catch drops the
                                        // tag, but nodecount has already been raised for it.
                                        field.set(t, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed XML, a failed newInstance and other errors are all wrapped with their
            // message. SolviVoNetException must be unchecked, since getQuery and getQueryTwo throw
            // it without a throws clause.
            throw new SolviVoNetException(e.getMessage(), e);
        } finally {
        }
        // Returns null, not the empty bean, when no tag matched a field. Callers must treat null
        // as "nothing parsed" as well as a failed parse. Parse errors are rethrown as
        // SolviVoNetException instead.
        return nodecount == 0 ? null : t;
    }

    /**
     * Reads one bean from a stream. No instance exists until a tag equal to root appears, so
     * earlier tags are ignored, and root must be lower case because it is compared with the
     * lower-cased tag. With no END_TAG handling, tags after the root element closes still fill the
     * same bean. A second root element replaces the instance and drops what was filled.
     */
    public static <T> T getBean(InputStream in, String root, Class<T> clazz) throws Exception {
        Object bean = null;
        int nodecount = 0;
        try {
            // In test mode createXmlPullParser reads and closes the stream itself, so the close in
            // finally then runs on a stream that is already closed.
            XmlPullParser parser = createXmlPullParser(in);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        if (bean != null) {
                            try {
                                Field field = bean.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        field.set(bean, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The instance is created after the field lookup, so the root tag is never
                        // copied into a field of the bean it opens.
                        if (tagName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        } finally {
            // The stream is closed whether or not parsing succeeded, so callers must not reuse it.
            // Close errors are only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nodecount == 0 ? null : (T) bean;
    }

    /**
     * Same walk as the stream overload, but over a string, after the forced-logout check and
     * without lower-casing. Tag names must match root and the field names exactly, case included.
     */
    public static <T> T getBean(String xml, String root, Class<T> clazz) throws Exception {
        getVersion(xml);
        T bean = null;
        int nodecount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new StringReader(xml)); // 设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (bean != null) {
                            try {
                                Field field = bean.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        field.set(bean, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (tagName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        } finally {
        }
        return nodecount == 0 ? null : bean;
    }

    /**
     * Collects one bean per root element. An instance opens at the start tag, is filled from the
     * tags inside it and is added at the matching end tag. For
     * <list><item><id>1</id></item><item><id>2</id></item></list> with root item and a field id,
     * the result holds two beans with id 1 and id 2.
     */
    public static <T> ArrayList<T> getBeanList(InputStream in, String root, Class<T> clazz) throws Exception {
        int nodecount = 0;
        ArrayList<T> list = null;
        Object bean = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Passing an explicit encoding makes the parser decode the stream as UTF-8 instead of
            // detecting the encoding from the document.
            parser.setInput(in, ENCODING);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created at the first event, so the adds below always have a list. It is
                        // still replaced by null at the end when no field was filled, even if root
                        // elements were present.
                        list = new ArrayList<T>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        if (bean != null) {
                            try {
                                Field field = bean.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        field.set(bean, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (tagName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Start tags are lower-cased before comparing and end tags are compared
                        // ignoring case. With a lower-case root both match any spelling, but a
                        // root containing capitals never opens an item.
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (bean != null) {
                                list.add((T) bean);
                                // Resetting to null keeps tags between items, such as a count
                                // element after the list, out of the last item.
                                bean = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null when no field was filled anywhere, so a document whose items have no
        // matching fields reads the same as one with no items.
        return nodecount == 0 ? null : list;
    }

    /**
     * String form of the list parse, run after the forced-logout check. It compares the public
     * field names before calling getField, so unknown tags are skipped without an exception. Other
     * reflection errors are printed and the tag is skipped.
     */
    public static <T> ArrayList<T> getBeanList(String xml, String root, Class<T> clazz) throws Exception {
        getVersion(xml);
        int nodecount = 0;
        ArrayList<T> list = null;
        Object bean = null;
        Field[] fields;
        try {
            XmlPullParser parser = sFactory.newPullParser(); // 由工厂创建一个XmlPullParser实例
            parser.setInput(new StringReader(xml)); // 设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<T>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        if (bean != null) {
                            try {
                                // getFields lists the public fields of the class and its
                                // supertypes. Only a name equal to the lower-cased tag goes on to
                                // the getField call and the assignment.
                                fields = bean.getClass().getFields();
                                for (Field fiel : fields) {
                                    if (tagName.equals(fiel.getName())) {
                                        Field field = bean.getClass().getField(tagName);
                                        if (field != null) {
                                            nodecount++;
                                            try {
                                                field.set(bean, parser.nextText());
                                            } catch (Exception e) {
                                                field.set(bean, parser.getText());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (tagName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (bean != null) {
                                list.add((T) bean);
                                bean = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return nodecount == 0 ? null : list;
    }

    /**
     * 与getBeanList相同，但标签名不转为小写
     */
    public static <T> ArrayList<T> getBeanListForFang(String xml, String root, Class<T> clazz) throws Exception {
        // The start tag is compared with root and the field names exactly as written, but the
        // closing root tag below is still compared ignoring case. Both spellings therefore close
        // an item, while only the exact one opens it.
        getVersion(xml);
        int nodecount = 0;
        ArrayList<T> list = null;
        Object bean = null;
        Field[] fields;
        try {
            XmlPullParser parser = sFactory.newPullParser(); // 由工厂创建一个XmlPullParser实例
            parser.setInput(new StringReader(xml)); // 设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<T>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (bean != null) {
                            try {
                                fields = bean.getClass().getFields();
                                for (Field fiel : fields) {
                                    if (tagName.equals(fiel.getName())) {
                                        Field field = bean.getClass().getField(tagName);
                                        if (field != null) {
                                            nodecount++;
                                            try {
                                                field.set(bean, parser.nextText());
                                            } catch (Exception e) {
                                                field.set(bean, parser.getText());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (tagName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (bean != null) {
                                list.add((T) bean);
                                bean = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return nodecount == 0 ? null : list;
    }

    /**
     * @描述：获取双层List
     * @return 双层List
     */
    public static <T> ArrayList<ArrayList<T>> getDoubleBeanList(String xml, String parent_root, String root, Class<T> clazz) throws Exception {
        // Builds a list of lists. Each parent_root element opens a new inner list, each root
        // element inside it becomes one bean, and the inner list joins the outer list when
        // parent_root closes. For <g><i><n>a</n></i></g><g><i><n>b</n></i><i><n>c</n></i></g> with
        // parent_root g, root i and field n, the result is [[a],[b,c]]. A root element before any
        // parent_root finds list still null, so its add throws and surfaces as
        // SolviVoNetException.
        getVersion(xml);
        int nodecount = 0;
        ArrayList<ArrayList<T>> mList = null;
        ArrayList<T> list = null;
        Object bean = null;
        try {
            // Makes a new factory for each call. This local variable shadows the shared static
            // field.
            XmlPullParserFactory sFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = sFactory.newPullParser(); // 由工厂创建一个XmlPullParser实例
            parser.setInput(new StringReader(xml)); // 设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mList = new ArrayList<ArrayList<T>>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        // parent_root is compared with the tag as written, while root is compared
                        // with the lower-cased tag, so the two names follow different case rules.
                        if (parent_root.equals(parser.getName())) {
                            list = new ArrayList<T>();
                        }
                        if (bean != null) {
                            try {
                                Field field = bean.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        field.set(bean, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (tagName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (bean != null) {
                                list.add((T) bean);
                                bean = null;
                            }
                        } else if (parent_root.equals(parser.getName())) {
                            mList.add(list);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return nodecount == 0 ? null : mList;
    }

    /**
     * Keeps a root element only while a child element is open. flag turns on at a start tag equal
     * to child and off at its end tag, and a bean is kept at the root's end tag only if flag is
     * still on. For <a><root>..</root></a><child><root>..</root></child> with child named child,
     * only the second bean is returned. root and child start tags are compared as written.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getBeanList(String xml, String root, String child, Class<T> ca) throws Exception {
        getVersion(xml);
        int nodecount = 0;
        ArrayList<T> list = null;
        Object t = null;
        try {
            XmlPullParser parser = sFactory.newPullParser(); // 由工厂创建一个XmlPullParser实例
            parser.setInput(new StringReader(xml)); // 设置输入流
            int eventType = parser.getEventType();
            // flag is a single boolean, not a depth count, so a child nested inside another child
            // turns it off at the inner end tag.
            boolean flag = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<T>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equals(child)) {
                            flag = true;
                        }
                        if (t != null) {
                            try {
                                Field field = t.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        field.set(t, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(t, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (tagName.equals(root)) {
                            t = ca.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(child)) {
                            flag = false;
                        }

                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (t != null) {
                                if (flag) {
                                    list.add((T) t);
                                }
                                // Beans outside a child element are dropped here, but their filled
                                // fields still count toward nodecount, so the result can be an
                                // empty list rather than null.
                                t = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return nodecount == 0 ? null : list;
    }

    /**
     * Fills a QueryResult whose own public fields take values from the document and whose list
     * gets one ca bean per root element. Each lower-cased start tag is first checked against the
     * fields QueryResult declares. On a match, that field reads the element text before the bean's
     * lookup below runs in the same event.
     */
    @SuppressWarnings("unchecked")
    public static <T> QueryResult<T> getQueryResult(String in, String root, Class<T> ca) throws Exception {
        getVersion(in);
        QueryResult<T> qr = null;
        ArrayList<T> list = null;
        int nodecount = 0;
        T t = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(in));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is attached at the first event, so the QueryResult that is
                        // returned holds the same list the loop keeps adding to.
                        qr = new QueryResult<T>();
                        list = new ArrayList<T>();
                        qr.setList(list);
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        // Only fields declared directly on QueryResult are considered, and
                        // getField then requires them to be public. A non-public match throws and
                        // is printed instead of being set.
                        Field[] fields = qr.getClass().getDeclaredFields();
                        for (Field f : fields) {
                            if (tagName.equals(f.getName().toString())) {
                                try {
                                    Field field = qr.getClass().getField(tagName);
                                    if (field != null) {
                                        nodecount++;
                                        // Unlike the bean branch there is no getText fallback. A
                                        // tag with child elements, or a field that is not a
                                        // String, leaves the field unset even though nodecount was
                                        // already raised.
                                        field.set(qr, parser.nextText());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (t != null) {
                            try {
                                Field field = t.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    try {
                                        field.set(t, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(t, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (tagName.equals(root)) {
                            t = ca.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (t != null) {
                                list.add(t);
                                t = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        } finally {
        }
        return nodecount == 0 ? null : qr;
    }

    /**
     * Parses clazz items marked by listRoot, plus one beanClazz bean marked by beanRoot, into a
     * QueryResult. Tag names are compared as written at the start tag and ignoring case at the end
     * tag. Unlike most String parsers here it skips the forced-logout check.
     */
    public static <T, T1> QueryResult<T> getQuery(String xml, Class<T> clazz, String listRoot, Class<T1> beanClazz, String beanRoot) {
        QueryResult<T> query = null;
        ArrayList<T> list = null;
        Object bean = null;
        int nodecount = 0;
        Object beanBean = null;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new StringReader(xml)); // 设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        query = new QueryResult<T>();
                        list = new ArrayList<T>();
                        query.setList(list);
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // An open list item takes precedence: while bean is set, tags go only to
                        // the item even if beanRoot is open too. The single bean receives tags
                        // only between items.
                        if (bean != null) {
                            try {
                                Field field = clazz.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    // setAccessible does not widen the lookup, because getField
                                    // has already limited matches to public fields.
                                    field.setAccessible(true);
                                    field.set(bean, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        } else if (beanBean != null) {
                            try {
                                Field field = beanClazz.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(beanBean, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (tagName.equals(listRoot)) {
                            bean = clazz.newInstance();
                        }

                        if (tagName.equals(beanRoot)) {
                            beanBean = beanClazz.newInstance();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (listRoot.equalsIgnoreCase(parser.getName())) {
                            if (bean != null) {
                                list.add((T) bean);
                                bean = null;
                            }
                        } else if (beanRoot.equalsIgnoreCase(parser.getName())) {
                            // The single bean is stored but not reset, so tags outside any item
                            // after beanRoot closes keep filling the object already set on the
                            // query.
                            query.setBean(beanBean);
                        }

                        break;
                    default:

                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return nodecount == 0 ? null : query;
    }

    /**
     * Reads the whole stream as UTF-8 text. readLine strips line terminators and the lines are
     * appended directly, so lines a and b come back as ab. The stream is closed even when reading
     * throws, and close errors are ignored.
     */
    public static String getString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, ENCODING));
        String line;
        StringBuffer s = new StringBuffer("");
        try {
            while ((line = reader.readLine()) != null) {
                s.append(line);
            }
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return s.toString();
    }

    /**
     * Returns a parser over the stream. In test mode the whole stream is first read into a string,
     * logged under the tag parser and closed, and the parser reads that string, so line breaks are
     * lost as in getString. Otherwise the parser reads the stream as UTF-8 and the caller is left
     * to close it.
     */
    public static final XmlPullParser createXmlPullParser(final InputStream is) {
        try {
            XmlPullParser parser = sFactory.newPullParser();

            if (UtilsLog.isTest) {
                StringBuffer sb = new StringBuffer();
                if (UtilsLog.isTest) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, ENCODING));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                }
                UtilsLog.e("parser", sb.toString());
                parser.setInput(new StringReader(sb.toString()));
            } else
                parser.setInput(is, ENCODING);
            return parser;
        } catch (final XmlPullParserException e) {
            // Both failures become an IllegalArgumentException with no message or cause.
            // getBean(InputStream, ...) catches it and wraps it in SolviVoNetException.
            throw new IllegalArgumentException();
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }
    }

    public static int count = 1;
    /**
     * Attempt counter for exitFromServer, shared by every call and by both of its failure paths.
     * It starts at 1 and this class only ever increases it.
     */
    private static int exitCount = 1;

    /**
     * @param xml
     * @描述：检查返回数据中的强制下线标记，需要时通知服务器下线
     */
    @SuppressWarnings("unchecked")
    public static void getVersion(String xml) {
        // xml must not be null, since contains is called on it. The marker is checked in two
        // spellings. UtilsLog.cipherType selects whether the text is read as JSON (1) or XML (2),
        // and any other value skips the check.
        if (xml.contains("TrainsErrMsgAndroidIOS") || xml.contains("trainserrmsgandroidios")) {
            if (UtilsLog.cipherType == 1) {
                // Errors from JSON.parseObject are not caught here, so they reach the caller of
                // the parse method before any XML is read.
                IsNewVersionInfo t = JSON.parseObject(xml, IsNewVersionInfo.class);
                if (t != null) {
                    // Logout is requested only for the exact value "1", and the nested Root object
                    // must be present for this read.
                    if (!StringUtils.isNullOrEmpty(t.Root.trainserrlogout) && t.Root.trainserrlogout.equals("1")) {
                        List<Activity> activitys = SolviVoApplication.getSelf().getActivitys();
                        Activity topActivity = null;
                        if (activitys != null && activitys.size() > 0) {
                            topActivity = activitys.get(activitys.size() - 1);
                        }
                        exitFromServer();
                    }
                }
            } else if (UtilsLog.cipherType == 2) {
                // parseXML throws SolviVoNetException on malformed text, so with this cipher type
                // a broken response fails inside the check, before the caller's own parse runs.
                IsNewVersionXml t = parseXML(xml, IsNewVersionXml.class);
                if (t != null) {
                    List<Activity> activitys = SolviVoApplication.getSelf().getActivitys();
                    if (!StringUtils.isNullOrEmpty(t.trainserrlogout) && t.trainserrlogout.equals("1")) {
                        Activity topActivity = null;
                        if (activitys != null && activitys.size() > 0) {
                            topActivity = activitys.get(activitys.size() - 1);
                        }
                        exitFromServer();
                    } else {
                        Activity topActivity = null;
                        if (activitys != null && activitys.size() > 0) {
                            topActivity = activitys.get(activitys.size() - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * @描述：被强制踢下线
     */
    private static void exitFromServer() {
        // Sends an HttpDisconnect request with the signed-in user's PassportUserName and exits the
        // app when the server replies ok. Other replies and failures retry through recursive calls
        // until exitCount passes 5, then show a toast. getUserInfo must return non-null for the
        // map to be built.
        final SolviVoApplication mApp = SolviVoApplication.getSelf();
        Map<String, String> map = new HashMap<String, String>();
        map.put("messagename", "HttpDisconnect");
        map.put("username", mApp.getUserInfo().PassportUserName);
        AfinalHttpApi.getmHttpApi().get(map, new AjaxCallBack<String>() {
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failures and replies other than ok raise exitCount. With the start value 1, this
                // allows up to four retries before the toast.
                ++exitCount;
                if (exitCount <= 5)
                    exitFromServer();
                else
                    Utils.toast(mApp, "退出失败");
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Only the exact string ok counts as success; any other reply goes to the
                    // retry branch.
                    if (t.equals("ok")) {
                        // The Handler is bound to the thread running onSuccess, so that thread
                        // needs a Looper. exitApp then runs 500 ms after the reply arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mApp.exitApp();
                            }
                        }, 500);
                    } else {
                        // The pre-increment shares the counter with onFailure. With exitCount at
                        // 5, it becomes 6 here and the toast is shown instead of another retry.
                        if (++exitCount <= 5) {
                            exitFromServer();
                            return;
                        } else
                            Utils.toast(mApp, "退出失败");
                    }
                } catch (Exception e) {
                }
            }
        }, true);
    }

    /**
     * @描述：解析为三个Bean
     */
    public static <T, T1, T2> QueryThreeBean<T, T1, T2> getQueryThreeBean(String xml, Class<T> firstClass, String listRoot, Class<T1> secondClass, String beanRoot1, Class<T2> thirdClass, String beanRoot2) {
        // Parses up to three single beans, opened by listRoot, beanRoot1 and beanRoot2, into a
        // QueryThreeBean. Names are compared as written at the start tag and ignoring case at the
        // end tag. It skips the forced-logout check and, unlike the other parsers, returns null on
        // an exception instead of throwing.
        QueryThreeBean<T, T1, T2> queryThreeBean = null;
        int nodecount = 0;
        Object beanBean1 = null;
        Object beanBean2 = null;
        Object beanBean3 = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        queryThreeBean = new QueryThreeBean<T, T1, T2>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // Routing follows a fixed order, not nesting. When the third bean is open
                        // every tag goes to it, the second takes tags only while the third is
                        // closed, and the first only while both others are closed. With
                        // <a><b><x>1</x></b><x>2</x></a>, listRoot a and beanRoot1 b, x=1 goes to
                        // the second bean and x=2 to the first.
                        if (beanBean1 != null && beanBean2 == null && beanBean3 == null) {
                            try {
                                Field field = firstClass.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(beanBean1, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        } else if (beanBean2 != null && beanBean3 == null) {
                            try {
                                Field field = secondClass.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(beanBean2, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        } else if (beanBean3 != null) {
                            try {
                                Field field = thirdClass.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(beanBean3, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (tagName.equals(listRoot)) {
                            beanBean1 = firstClass.newInstance();
                        }

                        if (tagName.equals(beanRoot1)) {
                            beanBean2 = secondClass.newInstance();
                        }

                        if (tagName.equals(beanRoot2)) {
                            beanBean3 = thirdClass.newInstance();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // Each close stores the bean and clears it, so a repeated element replaces
                        // the one stored earlier and the last occurrence wins.
                        if (listRoot.equalsIgnoreCase(parser.getName())) {
                            if (beanBean1 != null) {
                                queryThreeBean.setBeanOne((T) beanBean1);
                                beanBean1 = null;
                            }
                        } else if (beanRoot1.equalsIgnoreCase(parser.getName())) {
                            if (beanBean2 != null) {
                                queryThreeBean.setBeanTwo((T1) beanBean2);
                                beanBean2 = null;
                            }

                        } else if (beanRoot2.equalsIgnoreCase(parser.getName()) && beanBean3 != null) {
                            queryThreeBean.setBeanThree((T2) beanBean3);
                            beanBean3 = null;
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Returns null when nothing was filled, and also whenever parsing failed.
        return nodecount == 0 ? null : queryThreeBean;
    }

    /**
     * @描述：解析为Query(两个List的Query)
     */
    public static <T, T1, T2> QueryTwo<T, T1> getQueryTwo(String xml, Class<T> firstClass, String firstListRoot, Class<T1> secondClass, String secondListRoot, Class<T2> beanClazz, String beanRoot) {
        // Parses firstClass items under firstListRoot, secondClass items under secondListRoot and
        // one beanClazz bean under beanRoot into a QueryTwo, whose lists are attached at the first
        // event. Open first-list items take tags before second-list items, which take them before
        // the single bean. Names are compared as written at the start tag and ignoring case at the
        // end tag, and there is no forced-logout check.
        QueryTwo<T, T1> queryTwo = null;
        ArrayList<T> firstList = null;
        ArrayList<T1> secondList = null;
        int nodecount = 0;
        Object firstBean = null;
        Object sencondBean = null;
        Object beanBean = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        queryTwo = new QueryTwo<T, T1>();
                        firstList = new ArrayList<T>();
                        secondList = new ArrayList<T1>();
                        queryTwo.setFirstList(firstList);
                        queryTwo.setSecondList(secondList);
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (firstBean != null) {
                            try {
                                Field field = firstClass.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.setAccessible(true);
                                    field.set(firstBean, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        } else if (sencondBean != null) {
                            try {
                                Field field = secondClass.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(sencondBean, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        } else if (beanBean != null) {
                            try {
                                Field field = beanClazz.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(beanBean, parser.nextText());
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (tagName.equals(firstListRoot)) {
                            firstBean = firstClass.newInstance();
                        }

                        if (tagName.equals(secondListRoot)) {
                            sencondBean = secondClass.newInstance();
                        }

                        if (tagName.equals(beanRoot)) {
                            beanBean = beanClazz.newInstance();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (firstListRoot.equalsIgnoreCase(parser.getName())) {
                            if (firstBean != null) {
                                firstList.add((T) firstBean);
                                firstBean = null;
                            }
                        } else if (secondListRoot.equalsIgnoreCase(parser.getName())) {
                            if (sencondBean != null) {
                                secondList.add((T1) sencondBean);
                                sencondBean = null;
                            }
                        } else if (beanRoot.equalsIgnoreCase(parser.getName())) {
                            // The single bean is set but stays open, so later tags outside both
                            // lists still fill the object already stored on queryTwo.
                            queryTwo.setBean(beanBean);
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        } finally {
        }
        return nodecount == 0 ? null : queryTwo;
    }
}
