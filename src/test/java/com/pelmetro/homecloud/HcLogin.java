package com.pelmetro.homecloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelmetro.homecloud.activity.LoginNewActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test support for HC: its login through LoginNewActivity and waiting on the main looper. */
public final class HcLogin {

    private HcLogin() {
    }

    /** Idles the main looper until done answers true (at most 10 s); a condition that throws is not yet true. */
    public static void waitFor(Callable<Boolean> done) {
        for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000;) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (done.call()) {
                    return;
                }
            } catch (Exception e) {
                // what the condition reads is not there yet
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Logs hc_test (consultant, identity 7) in through HC's login screen; returns the tabs' Intent. */
    public static Intent login() {
        return login("hc_test", "hc_pass123");
    }

    /** Logs an HC account in through HC's login screen; returns the Intent of the screen it opens. */
    public static Intent login(String user, String password) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    /** A tap that is not a double tap: Utils.isFastDoubleClick drops taps within 0.5 s of the last one. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
    }

    /** The records the stand-in server keeps under that store, as JSON. */
    public static String store(String name) throws Exception {
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the screen the activity starts next and returns its Intent. */
    public static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened: " + ShadowToast.getTextOfLatestToast(), next);
        return next;
    }
}
