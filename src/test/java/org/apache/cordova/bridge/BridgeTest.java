package org.apache.cordova.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.MainActivity;
import com.solvivo.home.R;
import com.solvivo.home.activity.LoginActivity;
import com.solvivo.home.activity.ZXBApplySignActivity;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.entity.SignContractDetail;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * H's hybrid screen (com.solvivo.home.MainActivity) as 申请装修保签约's 托管方式 opens it (after H's
 * login, on a contract cached for editing): it loads
 * the start page that res/xml/config.xml names, and the page's calls to the Bridge plugin (the
 * config's feature) reach the screen as "BridgeReceive" broadcasts: "get" answers the values of
 * the intent's json, "callMethod" saveData hands the chosen trusteeship back to the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BridgeTest {

    @Test
    public void trusteeshipPageReadsTheFormAndHandsTheChoiceBack() throws Exception {
        StandInServer.start();
        AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("h_test");
        ((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
        HSession.tap(login.findViewById(R.id.btn_login));
        HSession.waitFor(login::isFinishing);
        SignContractDetail d = new SignContractDetail();
        d.yztruename = "孙先生";
        d.contracttype = "1";
        d.contracttypename = "包工包料";
        d.trusteeshiptype = "32";
        CacheManager.get(app, "ZXBao").put("7422", d);
        // Opened by Intent after the login: only ZXBCheckActivity starts this ZXBApplySignActivity, and nothing the program reaches opens it.
        Intent edit = new Intent(app, ZXBApplySignActivity.class);
        edit.putExtra("update", 1);
        edit.putExtra("orderId", "7422");
        ZXBApplySignActivity form = Robolectric.buildActivity(ZXBApplySignActivity.class, edit).setup().get();
        HSession.tap(form.findViewById(R.id.rl_trusteeship_mode));
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), opened.intent.getComponent().getClassName());

        MainActivity page = Robolectric.buildActivity(MainActivity.class, opened.intent).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(page, "appView");
        assertEquals("https://localhost/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        assertTrue(appView.getPluginManager().getPlugin("Bridge") instanceof Bridge);

        // the page's JavaScript, through the bridge the engine exposes
        CordovaBridge bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
        int secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/", "", "gap_init:0"));
        bridge.jsExec(secret, "Bridge", "get", "Bridge1", "[{\"key\":[\"configType\",\"selectedTrusteeshipID\"]}]");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = bridge.jsRetrieveJsMessages(secret, false);
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"configType\":\"1\"") && answer.contains("\"selectedTrusteeshipID\":\"32\""));

        bridge.jsExec(secret, "Bridge", "callMethod", "Bridge2", "[{\"method\":\"saveData\",\"parameter\":"
                + "\"{\\\"TrusteeshipName\\\":\\\"分期托管\\\",\\\"TrusteeshipID\\\":\\\"33\\\",\\\"ShowName\\\":\\\"分期托管(50%)\\\","
                + "\\\"TrusteeshipProportion\\\":\\\"0.5\\\"}\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        bridge.jsExec(secret, "Bridge", "popViewController", "Bridge3", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(222, shadowOf(page).getResultCode());
        shadowOf(form).receiveResult(opened.intent, 222, shadowOf(page).getResultIntent());
        assertEquals("分期托管(50%)", ((TextView) form.findViewById(R.id.tv_trusteeship_mode)).getText().toString());
    }
}
