/*
 * Builds request URLs from the server base in the solvivo.server system property, sends them with
 * HttpURLConnection and returns the response body as a string. Most GET helpers sort parameters by
 * key, URL-encode values, drop empty values and send the literal "NULL" as an empty value, and
 * doGetRequest also adds an MD5 sign over the parameters and sdk headers. Every request goes
 * through getConnection, which sets ten-second timeouts and headers. Bodies are read by
 * StreamToString, which joins lines without separators. GET helpers return an empty string on a
 * non-200 status, doPost returns null, and doPost turns a timeout into TIME_OUT.
 */
package com.calderel.telvivel.comment.manage.net;

import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Static-only helper; implementing ChatConstants lets its code use those constants without
 * qualification.
 */
public class ChatHttp implements ChatConstants {

    /**
     * Returned by doPost instead of a response body when the request times out; it is a public
     * mutable static, so reassigning it changes what every later timeout returns.
     */
    public static String TIME_OUT = "操作超时";
    /**
     * Ten seconds in milliseconds: 10 * 1000 = 10000.
     */
    public static int time_out = 10 * 1000;

    /**
     * HTTP GET请求
     *
     * @param params 请求参数 keyValues
     * @return
     */
    public static String doGet(Map<String, String> params) throws Exception {

        // Delegates with isChat false, so the URL is built on /zxbapp/ rather than
        // /ClientInterface.
        return doGet(params, false);
    }

    /**
     * HTTP请求
     *
     * @param params 请求参数 keyValues
     * @return
     */
    public static String doGet(Map<String, String> params, boolean isChat) throws Exception {

        String result = "";

        // With isChat true the target is /ClientInterface; otherwise it is /zxbapp/, which has its
        // own default host.
        String url = buildGetUrl(params, isChat);

        if (TelviVelStringUtils.isNullOrEmpty(url)) {

            result = null;

        } else {

            // Headers come from the shared ChatManager configs, so each call sends whatever is
            // configured at that moment.
            Map<String, String> headers = ChatManager.getInstance().getChatConfigs().getHttpHeaders();

            HttpURLConnection conn = getConnection(url, headers);
            // getResponseCode performs the actual connect and request, so connection failures
            // surface here as exceptions thrown to the caller.
            int code = conn.getResponseCode();

            if (code == 200) {

                // Only a 200 response is read; any other status leaves result as the empty string.
                result = StreamToString(conn.getInputStream());

            } else {
                // On a non-200 status the connection is released without reading the error stream.
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * HTTP请求
     *
     * @param params 请求参数 keyValues
     * @return
     */
    public static String doGet(Map<String, String> params, String path) throws Exception {

        String result = "";

        String url = buildGetUrl(params, path);

        if (url == null || "".equals(url)) {

            result = null;

        } else {

            Map<String, String> headers = ChatManager.getInstance().getChatConfigs().getHttpHeaders();

            HttpURLConnection conn = getConnection(url, headers);
            int code = conn.getResponseCode();

            if (code == 200) {

                // A non-200 reply is not disconnected here; result simply stays empty.
                result = StreamToString(conn.getInputStream());

            }
        }

        return result;
    }

    /**
     * 拼装后的Get请求
     *
     * @param paramCommand
     * @param paramUrl
     * @return
     */
    public static String doGetParsedURL(String paramCommand, String paramUrl) throws Exception {

        String result = "";

        StringBuilder urlSb = new StringBuilder();
        // The query has the form /OpenInterface?command=...&url=...; command is appended as given,
        // without encoding, so it has to be URL-safe already.
        urlSb.append(System.getProperty("solvivo.server", "http://chat.example") + "/OpenInterface");
        urlSb.append("?command=");
        urlSb.append(paramCommand);
        urlSb.append("&url=");

        String tmpUrl = "";
        try {
            tmpUrl = URLEncoder.encode(paramUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw URL is sent.
            tmpUrl = paramUrl;
            e.printStackTrace();
        }

        urlSb.append(tmpUrl);
        String url = urlSb.toString();
        if (url == null || "".equals(url)) {
            result = null;
        } else {

            // No headers are passed, so this request carries none of the configured chat headers.
            HttpURLConnection conn = getConnection(url, null);
            int code = conn.getResponseCode();

            if (code == 200) {

                result = StreamToString(conn.getInputStream());
            }
        }
        return result;

    }

    /**
     * Sends to /ClientInterface with parameters in map iteration order, unsorted, and without the
     * configured headers. Each value goes through String.valueOf, so a null value is sent as the
     * text "null" and empty values are kept, unlike in buildGetUrl.
     */
    public static String doGetNotify(Map<String, String> params) throws Exception {

        StringBuilder sb = new StringBuilder();
        String result = "";

        sb.append(System.getProperty("solvivo.server", "http://chat.example"));
        sb.append("/ClientInterface");
        try {
            if (params != null && params.size() > 0) {

                sb.append("?");
                List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());


                for (Entry<String, String> mapping : mapList) {

                    String value = URLEncoder.encode(String.valueOf(mapping.getValue()), "UTF-8");

                    sb.append(mapping.getKey()).append("=").append(value).append("&");

                }

                // Removes the '&' after the last pair; this runs only when at least one pair was
                // appended.
                sb.deleteCharAt(sb.length() - 1);

            }

            String url = sb.toString();
            if (url == null || "".equals(url)) {

                result = null;

            } else {

                HttpURLConnection conn = getConnection(url, null);
                int code = conn.getResponseCode();
                if (code == 200) {

                    result = StreamToString(conn.getInputStream());

                }

            }

        } catch (Exception e) {

            // Failures are logged and rethrown unchanged, so callers still see the exception.
            e.printStackTrace();
            throw e;

        }

        return result;

    }

    /**
     * HTTP GET请求
     *
     * @param params 请求参数 keyValues
     * @return
     */
    public static String doGetGroupFlag(Map<String, String> params) throws Exception {

        String result = "";

        StringBuilder sb = new StringBuilder();

        sb.append(System.getProperty("solvivo.server", "http://chat.example"));

        // Targets /Interface and otherwise follows buildGetUrl's rules: sorted keys, empty values
        // dropped, "NULL" sent as an empty value, configured headers attached.
        sb.append("/Interface");

        if (params != null && params.size() > 0) {

            sb.append("?");

            List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());

            Collections.sort(mapList, new Comparator<Entry<String, String>>() {

                @Override
                public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {

                    return mapping1.getKey().compareTo(mapping2.getKey());
                }

            });

            for (Entry<String, String> mapping : mapList) {

                String value = mapping.getValue();

                if (!TelviVelStringUtils.isNullOrEmpty(value)) {

                    if ("NULL".equals(value)) {

                        value = URLEncoder.encode("", "UTF-8");

                    } else {

                        value = URLEncoder.encode(value, "UTF-8");
                    }

                    sb.append(mapping.getKey()).append("=").append(value).append("&");

                }

            }

            sb.deleteCharAt(sb.length() - 1);

        }
        String url = sb.toString();

        if (url == null || "".equals(url)) {

            result = null;

        } else {

            Map<String, String> headers = ChatManager.getInstance().getChatConfigs().getHttpHeaders();

            HttpURLConnection conn = getConnection(url, headers);
            int code = conn.getResponseCode();

            if (code == 200) {

                result = StreamToString(conn.getInputStream());

            }

        }

        return result;
    }

    /**
     * Returns base plus query. Keys are sorted with String.compareTo, so the same map always
     * yields the same query. Example: {b="x y", a="NULL", c=""} gives "?a=&b=x+y": a becomes
     * empty, the space encodes as '+', and c is dropped.
     */
    private static String buildGetUrl(Map<String, String> params, boolean isChat) {
        StringBuilder sb = new StringBuilder();

        if (isChat) {

            sb.append(System.getProperty("solvivo.server", "http://chat.example"));
            sb.append("/ClientInterface");

        } else {
            // This branch has a different default host but reads the same property, so once
            // solvivo.server is set both branches use the same server.
            sb.append(System.getProperty("solvivo.server", "http://trains.example") + "/zxbapp/");
        }

        try {
            if (params != null && params.size() > 0) {

                sb.append("?");

                List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());

                Collections.sort(mapList, new Comparator<Entry<String, String>>() {

                    @Override
                    public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {

                        return mapping1.getKey().compareTo(mapping2.getKey());
                    }

                });

                for (Entry<String, String> mapping : mapList) {

                    String value = mapping.getValue();

                    // Entries whose value fails this check are skipped together with their key;
                    // the literal "NULL" is the way to send a key with an empty value.
                    if (!TelviVelStringUtils.isNullOrEmpty(value)) {

                        if ("NULL".equals(value)) {

                            value = URLEncoder.encode("", "UTF-8");

                        } else {

                            value = URLEncoder.encode(value, "UTF-8");
                        }

                        sb.append(mapping.getKey()).append("=").append(value).append("&");

                    }

                }

                // Deletes the last character, normally the trailing '&'; if every value was
                // skipped it is the '?' itself, which leaves a bare path.
                sb.deleteCharAt(sb.length() - 1);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Same query rules as the boolean variant, but the caller supplies the path and the default
     * host is always the chat one.
     */
    private static String buildGetUrl(Map<String, String> params, String path) {
        StringBuilder sb = new StringBuilder();

        sb.append(System.getProperty("solvivo.server", "http://chat.example"));
        sb.append(path);

        try {
            if (params != null && params.size() > 0) {

                sb.append("?");

                List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());

                Collections.sort(mapList, new Comparator<Entry<String, String>>() {

                    @Override
                    public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {

                        return mapping1.getKey().compareTo(mapping2.getKey());
                    }

                });

                for (Entry<String, String> mapping : mapList) {

                    String value = mapping.getValue();

                    if (!TelviVelStringUtils.isNullOrEmpty(value)) {

                        if ("NULL".equals(value)) {

                            value = URLEncoder.encode("", "UTF-8");

                        } else {

                            value = URLEncoder.encode(value, "UTF-8");
                        }

                        sb.append(mapping.getKey()).append("=").append(value).append("&");

                    }

                }

                sb.deleteCharAt(sb.length() - 1);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Only isChat shapes the URL: /HttpConnection or /zxbapp/. Parameters travel in the body that
     * setPost writes.
     */
    private static String buildPostUrl(Map<String, String> params, boolean isChat) {

        StringBuilder sb = new StringBuilder();

        if (isChat) {

            sb.append(System.getProperty("solvivo.server", "http://chat.example"));
            sb.append("/HttpConnection");

        } else {
            sb.append(System.getProperty("solvivo.server", "http://trains.example") + "/zxbapp/");
        }

        return sb.toString();
    }

    /**
     * HTTP请求
     *
     * @param params 请求参数 map
     * @return
     * @throws Exception
     */
    public static String doPost(Map<String, String> params) throws Exception {

        // Delegates with isChat false: a form-encoded body sent to /zxbapp/.
        return doPost(params, false);

    }

    /**
     * HTTP请求
     *
     * @param params 请求参数 map
     * @return
     * @throws Exception
     */
    public static String doPost(Map<String, String> params, boolean isChat) throws Exception {

        // Starts as null, so a non-200 reply returns null here rather than the empty string the
        // GET helpers return.
        String result = null;

        String url = buildPostUrl(params, isChat);

        if (url == null || "".equals(url)) {

            result = null;

        } else {

            Map<String, String> headers = ChatManager.getInstance().getChatConfigs().getHttpHeaders();

            HttpURLConnection conn = getConnection(url, headers);

            // Chat requests send the string from Tools.getJsonStr as the body; others send sorted,
            // URL-encoded key=value pairs.
            if (isChat) {
                setPost(conn, Tools.getJsonStr(params));
            } else {
                setPost(conn, params);
            }

            try {
                // setPost has already written the body; getResponseCode then completes the request
                // and waits up to the ten-second read timeout.
                int code = conn.getResponseCode();
                if (code == 200) {

                    result = StreamToString(conn.getInputStream());

                }

            } catch (ConnectTimeoutException | SocketTimeoutException e) {
                // A timeout becomes the TIME_OUT text instead of an exception; other IOExceptions
                // still propagate.
                result = TIME_OUT;
            }

        }

        return result;

    }

    // ----------------------------------------unit function
    // start---------------------------------------------------------//

    /**
     * post url encode
     *
     * @param params
     * @return list
     */
    private static List<Entry<String, String>> fillPostParams(Map<String, String> params) {
        List<Entry<String, String>> mapList = null;
        // Null params yield an empty list, so setPost writes an empty body.
        if (params == null) {
            mapList = new ArrayList<Entry<String, String>>();
        } else {
            // Because the copy starts with the original values, an entry whose encoding throws
            // (URLEncoder.encode rejects a null value) keeps its raw value instead of vanishing.
            Map<String, String> encoded = new HashMap<String, String>(params);
            Set<Entry<String, String>> set = params.entrySet();
            for (Entry<String, String> entry : set) {
                try {
                    // Writing into the copy while iterating params means the map being iterated is
                    // never modified.
                    encoded.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mapList = new ArrayList<Entry<String, String>>(encoded.entrySet());

            // Sorting by key gives a stable body order: {b="x y", a="1"} yields a=1 and then
            // b=x+y.
            Collections.sort(mapList, new Comparator<Entry<String, String>>() {

                @Override
                public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {

                    return mapping1.getKey().compareTo(mapping2.getKey());
                }

            });
        }

        return mapList;
    }

    /**
     * Any failure while parsing the URL or opening the connection, such as a malformed URL, is
     * logged and rethrown as an unchecked RuntimeException.
     */
    private static HttpURLConnection getConnection(String url, Map<String, String> headers) {

        HttpURLConnection conn = null;
        try {

            URL newUrl = new URL(url);

            // https connections use the platform's default certificate validation
            conn = (HttpURLConnection) newUrl.openConnection();

            // Connect and read are each capped at 10000 ms; a slow server then surfaces as a
            // SocketTimeoutException from getResponseCode or the input stream.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);

            //头文件
            if (conn != null && headers != null) {

                Set<Entry<String, String>> entries = headers.entrySet();

                for (Entry<String, String> entry : entries) {

                    // addRequestProperty appends rather than replaces, so a header name that is
                    // already set gains a second value.
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return conn;
    }

    /**
     * 参数为普通字符类型的post方法.
     *
     * @param conn 连接
     * @param msg  消息字符串
     */
    private static void setPost(HttpURLConnection conn, String msg) {

        if (conn != null) {
            try {
                // Method and doOutput have to be set before getOutputStream, which opens the
                // connection; after that the request can no longer be reconfigured.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // getBytes() uses the platform default charset, so how non-ASCII text is sent
                // depends on the runtime's default encoding.
                conn.getOutputStream().write(msg.getBytes());

            } catch (Exception e) {
                // Write errors are only logged; doPost still goes on to read the response code.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    try {
                        // Flush and close run in finally, so the stream is closed even when the
                        // write threw.
                        conn.getOutputStream().flush();

                        conn.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 参数为Map类型的post方法.
     *
     * @param conn   连接
     * @param params 参数 map
     */
    private static void setPost(HttpURLConnection conn, Map<String, String> params) {

        OutputStream out = null;

        if (conn != null) {

            try {

                conn.setRequestMethod("POST");

                conn.setDoOutput(true);

                // The list holds values that are already URL-encoded and sorted by key; keys
                // themselves are not encoded.
                List<Entry<String, String>> entries = fillPostParams(params);

                StringBuilder sb = new StringBuilder();

                for (Entry<String, String> entry : entries) {

                    // Each pair is followed by '&': {a=1, b=2} produces "a=1&b=2&", written with
                    // the platform default charset.
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                }

                out = conn.getOutputStream();

                out.write(sb.toString().getBytes());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    try {
                        conn.getOutputStream().flush();

                        conn.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Reads the whole body as UTF-8. readLine strips line terminators and nothing is put back, so
     * "a\nb" comes back as "ab". Returns null if reading fails.
     */
    private static String StreamToString(InputStream inputStream) {

        BufferedReader bufferedReader = null;

        try {

            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String temp;

            while ((temp = bufferedReader.readLine()) != null) {

                sb.append(temp);
            }

            return sb.toString();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (bufferedReader != null) {

                try {
                    // Closes the raw stream as well as the reader; this happens only if the reader
                    // was created.
                    inputStream.close();

                    bufferedReader.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    // ---------------------------------------------unit function
    // end-------------------------------------------------------------//

    public static String buildSubGetUrl(Map<String, String> params) {

        // Unlike the private buildGetUrl methods, this method performs the GET itself and returns
        // the body, not a URL; null or empty params return null without any request.
        StringBuilder sb = new StringBuilder();

        sb.append(System.getProperty("solvivo.server", "http://chat.example"));
        sb.append("/ClientInterface");

        // The '?' is added unconditionally, so if every value is then skipped the URL ends in a
        // bare '?'.
        sb.append("?");

        try {

            if (params != null && params.size() > 0) {

                List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(params.entrySet());

                Collections.sort(mapList, new Comparator<Entry<String, String>>() {

                    @Override
                    public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {

                        return mapping1.getKey().compareTo(mapping2.getKey());
                    }

                });
                // count tracks appended pairs but is compared with the total entry count, so the
                // last '&' is left out only when no entry was skipped; otherwise the check after
                // the loop removes it.
                int count = 0;
                for (Entry<String, String> mapping : mapList) {

                    String value = mapping.getValue();

                    if (!TelviVelStringUtils.isNullOrEmpty(value)) {
                        if ("NULL".equals(value)) {
                            value = URLEncoder.encode("", "UTF-8");
                        } else {
                            value = URLEncoder.encode(value, "UTF-8");
                        }
                        count++;
                        if (count != mapList.size()) {
                            sb.append(mapping.getKey()).append("=").append(value).append("&");
                        } else {
                            sb.append(mapping.getKey()).append("=").append(value);
                        }

                    }
                }
                // Trims a trailing '&' left when some value was skipped; a trailing '?' stays.
                if (sb.charAt(sb.length() - 1) == '&') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String result = "";
                Map<String, String> headers = ChatManager.getInstance().getChatConfigs().getHttpHeaders();

                HttpURLConnection conn = getConnection(sb.toString(), headers);
                int code = conn.getResponseCode();

                if (code == 200) {

                    result = StreamToString(conn.getInputStream());

                }
                // Body on 200, empty string otherwise.
                return result;
            }

        } catch (IOException e) {

            // IOExceptions from the request are logged and the method returns null; the
            // RuntimeException from getConnection is not caught here.
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Signs and sends a request to /AppSdkServelt. params has to be non-null and mutable, because
     * a sign entry is added to it and stays there after the call.
     */
    public static String doGetRequest(Map<String, String> params) throws Exception {
        Map<String, String> headMaps = new HashMap<>();
        // Names that go into the sign: three sdk header names plus every parameter key. A
        // parameter named like one of these headers appears twice, and both times its parameter
        // value is used.
        List<String> arr = new ArrayList<String>() {{
            add("sdkimusername");
            add("sdkimdate");
            add("sdkimsfut");
        }};
        for (String str : params.keySet()) {
            arr.add(str);
        }
        headMaps.putAll(ChatManager.getInstance().getChatConfigs().getHttpHeaders());
        // The user name is URL-encoded for the header and decoded again when it enters the sign
        // string, so the sign sees the plain name.
        headMaps.put("sdkimusername", URLEncoder.encode(ChatInit.getImusername(), "utf-8"));
        // Current time in milliseconds, so each call produces a different sign.
        headMaps.put("sdkimdate", String.valueOf(System.currentTimeMillis()));
        headMaps.put("sdkimsfut", ChatInit.getUserInfo().validate);

        // sign = md5 of the sorted name=value pairs (params and sdk headers) plus the keys
        Collections.sort(arr);
        // Pairs are joined with no separator, in natural String order where uppercase sorts before
        // lowercase. Example with params {b=2, a=1}:
        // "a=1b=2sdkimdate=<ms>sdkimsfut=<validate>sdkimusername=<name>".
        StringBuilder sb = new StringBuilder();
        for (String name : arr) {
            if (params.containsKey(name)) {
                String value = params.get(name);
                // Empty parameter values drop out of the sign, just as buildGetUrl leaves them out
                // of the query; "NULL" is signed as an empty value, the same way it is sent.
                if (!TelviVelStringUtils.isNullOrEmpty(value)) {
                    if ("NULL".equals(value)) {
                        value = "";
                    }
                    sb.append(name).append("=").append(value);
                }
            } else {
                // Header values are decoded before signing; a missing or empty header adds just
                // "name=".
                sb.append(name).append("=").append((TelviVelStringUtils.isNullOrEmpty(headMaps.get(name))) ? "" : URLDecoder.decode(headMaps.get(name), "utf-8"));
            }
        }


        // The string to hash ends with ChatInit.publickey followed by a fixed literal.
        sb.append(ChatInit.publickey).append("SIGN_KEY_PLACEHOLDER");

        // sign has to be added before the URL is built; it is then sorted among the other keys in
        // the query.
        params.put("sign", TelviVelStringUtils.getMD5Str(sb.toString()));

        // The query leaves out empty values, and the request carries headMaps, so the server gets
        // the same header values that were signed.
        String url = buildGetUrl(params,  "/AppSdkServelt");

        if (TelviVelStringUtils.isNullOrEmpty(url)) {

            return null;

        } else {

            String result = "";

            HttpURLConnection conn = getConnection(url, headMaps);
            int code = conn.getResponseCode();

            if (code == 200) {

                result = StreamToString(conn.getInputStream());

            }
            // Body on 200, empty string otherwise.
            return result;
        }
    }
}
