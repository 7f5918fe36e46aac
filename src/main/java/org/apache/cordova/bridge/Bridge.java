/*
 * Forwards each Cordova plugin call as a broadcast within the app. The action name and the first
 * argument's string form go into an Intent limited to the app's own package. The latest
 * CallbackContext is kept in a static field.
 */
package org.apache.cordova.bridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Bridge extends CordovaPlugin {
    public static String BridgeAction=  "BridgeReceive";

    /**
     * One Intent is reused for every call, so each call overwrites the action and args extras.
     */
    private Intent mIntent=new Intent(BridgeAction);

    public static CallbackContext callbackContext;

    public Bridge(Context context){
        super();
    }

    public Bridge(){

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Overwritten on each call; only the latest context is kept.
        Bridge.callbackContext = callbackContext;
        boolean success =false;
        if(!TextUtils.isEmpty(action) ){
            mIntent.putExtra("action", action);
            // Arguments past the first are dropped; with no arguments an empty string is sent.
            if(args.length()>0){
                mIntent.putExtra("args", args.get(0).toString());
            }else{
                mIntent.putExtra("args","");
            }
            mIntent.setPackage(cordova.getActivity().getPackageName());
            cordova.getActivity().sendBroadcast(mIntent);
            success=true;
        }
        // False only for a null or empty action, in which case no broadcast is sent.
        return success;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


}
