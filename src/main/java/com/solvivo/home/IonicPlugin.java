/*
 * Holds methods that MainActivity calls by reflection for the web page. saveData reads four fields
 * from the page's JSON, sets them as MainActivity's result with code 222, then answers the bridge
 * callback with success, or with an error if a field is missing or MainActivity.instance is gone.
 */
package com.solvivo.home;

import android.content.Intent;

import org.apache.cordova.bridge.Bridge;
import org.json.JSONObject;

public class IonicPlugin {

    public void saveData(String argsStr) {
        try {
            JSONObject argsObj = new JSONObject(argsStr);
            Intent intent = new Intent();
            intent.putExtra("trusteeshipName", argsObj.getString("TrusteeshipName")); // 托管人名字
            intent.putExtra("trusteeshipType", argsObj.getString("TrusteeshipID"));
            intent.putExtra("ShowName", argsObj.getString("ShowName"));
            intent.putExtra("TrusteeshipProportion", argsObj.getString("TrusteeshipProportion"));
            MainActivity.instance.setResult(222, intent);
            Bridge.callbackContext.success("");
        } catch (Exception e) {
            e.printStackTrace();
            Bridge.callbackContext.error(e.getMessage());
        }

    }

}
