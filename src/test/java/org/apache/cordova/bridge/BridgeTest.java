package org.apache.cordova.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solvivo.home.AgentApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * H's hybrid screen: a JavaScript call to the Bridge plugin is broadcast inside the app as
 * "BridgeReceive" with the action and the first argument, for MainActivity's receiver to answer
 * through Bridge.callbackContext.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BridgeTest {

    @Test
    public void javascriptCallIsBroadcastToTheApp() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bridge bridge = new Bridge();
        bridge.privateInitialize("Bridge", new CordovaInterfaceImpl(activity), null, null);
        CallbackContext callback = new CallbackContext("Bridge1", null);

        assertTrue(bridge.execute("get", new JSONArray("[{\"key\":[\"name\"]}]"), callback));

        assertSame(callback, Bridge.callbackContext);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(Bridge.BridgeAction, intent.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
        assertEquals("get", intent.getStringExtra("action"));
        assertEquals("{\"key\":[\"name\"]}", intent.getStringExtra("args"));
    }
}
