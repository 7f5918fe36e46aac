/*
 * Shows a web page in a web view and answers requests from it. An extra carries the page's html,
 * another a JSON object of values. The page sends requests as Bridge broadcasts, and
 * ActionReceiver dispatches on their "action" extra. It can hide the title bar and return the
 * html, look up keys in the JSON, call an IonicPlugin method by reflection, or close the screen.
 * Every answer goes back through the static Bridge.callbackContext. The static instance lets
 * IonicPlugin set this screen's result.
 */
package com.solvivo.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.home.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.bridge.Bridge;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this screen. That way a
     * newer screen's reference survives an older one's destroy.
     */
    public static Activity instance = null;
    private ActionReceiver actionReceiver;

    /**
     * Both come from the starting intent and may be null if the extra is missing.
     */
    private String jsonArgs = "";
    private String html = "";
    private JSONObject jsonObject = null;
    private RelativeLayout titleLayout;
    /**
     * Reused by every "get" request and cleared at its start, so each answer holds only that
     * request's keys.
     */
    private HashMap<String, String> valueMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.init() builds the web view through makeWebView and createViews below, which find
        // views in this layout, so the layout must be set first.
        setContentView(R.layout.ionic_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        super.init();
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Bridge.BridgeAction);
        // Unregistered in onDestroy. Registered without a handler, so onReceive runs on the main
        // thread and can change views.
        registerReceiver(actionReceiver, filter);
        AgentApp.getInstance().registerActivity(this);
        instance = this;
        html = getIntent().getStringExtra("html");
        jsonArgs = getIntent().getStringExtra("json");
        try {
            // An empty or unparsable json extra leaves jsonObject null, and every "get" then
            // answers with an empty object.
            if (!StringUtils.isNullOrEmpty(jsonArgs)) {
                jsonObject = new JSONObject(jsonArgs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl(launchUrl);
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Wraps the web view already placed in the layout instead of creating a new one.
        SystemWebView webView = (SystemWebView) findViewById(R.id.cordova_webview);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }

    @Override
    protected void createViews() {
        // Overriding this keeps the layout set in onCreate; here the web view is only given its
        // background color and focus.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }
        appView.getView().requestFocusFromTouch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        unregisterReceiver(actionReceiver);
    }

    /**
     * Expects args such as {"key":["a","b"]} and answers {"a":...,"b":...} with values read from
     * the intent's JSON. Empty args or no JSON gives {}. A key missing from the JSON makes
     * getString throw, so the whole request fails with an error.
     */
    private void handleGet(String argsStr) {
        valueMap.clear();
        try {
            if (!StringUtils.isNullOrEmpty(argsStr)) {
                JSONArray argsarray = new JSONObject(argsStr).getJSONArray("key");
                String string;
                if (jsonObject != null) {
                    for (int i = 0; i < argsarray.length(); i++) {
                        string = jsonObject.getString(String.valueOf(argsarray.get(i)));
                        valueMap.put(String.valueOf(argsarray.get(i)), string);
                    }
                }
            }
            JSONObject strToJson = mapToJson(valueMap);
            Bridge.callbackContext.success(strToJson);
        } catch (Exception e) {
            Bridge.callbackContext.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Expects {"method":"saveData","parameter":"..."}. When the raw text contains "parameter"
     * anywhere, the method is called with one String argument; otherwise it is called with none.
     * The called method answers the bridge itself, so errors are sent here only for failed parsing
     * or reflection.
     */
    private void handleCallMethod(String argsStr) {
        try {
            if (!StringUtils.isNullOrEmpty(argsStr)) {
                JSONObject argsObj = new JSONObject(argsStr);
                String methodName = argsObj.getString("method");
                if (argsStr.contains("parameter")) {
                    String parameter = argsObj.getString("parameter");
                    Object[] param = {parameter};
                    invokeMethod("com.solvivo.home.IonicPlugin", methodName, param, String.class);
                } else {
                    invokeMethod("com.solvivo.home.IonicPlugin", methodName, null);
                }
            }
        } catch (Exception e) {
            Bridge.callbackContext.error(e.getMessage());
            e.printStackTrace();
        }

    }

    private void returnHtml() {
        Bridge.callbackContext.success(html);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Copies each entry as a string pair; a failure partway leaves the entries copied so far.
     */
    private JSONObject mapToJson(HashMap<String, String> mapList) {
        JSONObject json = new JSONObject();
        try {
            Iterator<Map.Entry<String, String>> iter = mapList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                json.put(key.toString(), val.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Finds a method declared on the class with exactly these parameter types and calls it on a
     * new instance made with the no-argument constructor. With null param and no types, a
     * no-argument method is called.
     */
    private void invokeMethod(String className, String methodName, Object[] param, Class... parameterType) throws Exception {
        Class<?> cls = Class.forName(className);
        Method method = cls.getDeclaredMethod(methodName, parameterType);
        method.invoke(cls.newInstance(), param);
    }

    /**
     * The "state" action hides the title bar and returns the html; unknown actions are ignored,
     * and exceptions are logged and dropped.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getStringExtra("action");
                String args = intent.getStringExtra("args");
                if ("state".equals(action)) {
                    titleLayout.setVisibility(View.GONE);
                    returnHtml();
                } else if ("get".equals(action)) {
                    handleGet(args);
                } else if ("callMethod".equals(action)) {
                    handleCallMethod(args);
                }else if("popViewController".equals(action)){
                    closeActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
