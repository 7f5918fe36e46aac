package fang.transaction.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.UtilsVar;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's news tab (MainTabActivity adds it with a plain Intent) opens the city's dynamic list page on
 * the stand-in server; the knowledge tab of its title bar switches to the knowledge list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SolviVoBrowserActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void newsTabLoadsTheCityPagesFromTheServer() {
        UtilsVar.CITYJIANPIN = "bj";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolviVoBrowserActivity.class);
        SolviVoBrowserActivity activity = Robolectric.buildActivity(SolviVoBrowserActivity.class, intent).setup().get();
        MyWebView webView = (MyWebView) activity.findViewById(R.id.wv_content);
        String base = StandInServer.start();
        // The page is on the app's own host, so display() marks it src=client6; the dynamic list then
        // gets the default filter ids appended.
        assertEquals(base + "/news/bj/clouds.html?src=client6&id=6", shadowOf(webView).getLastLoadedUrl());

        ((RadioButton) activity.findViewById(R.id.knowlege)).setChecked(true);
        assertEquals(base + "/news/bj/cloudknowledge.html?src=client6", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPhoneLinkTappedTwiceDialsBothTimes() {
        UtilsVar.CITYJIANPIN = "bj";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolviVoBrowserActivity.class);
        SolviVoBrowserActivity activity = Robolectric.buildActivity(SolviVoBrowserActivity.class, intent).setup().get();
        MyWebView webView = (MyWebView) activity.findViewById(R.id.wv_content);
        for (int tap = 1; tap <= 2; tap++) {
            assertTrue("tap " + tap, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:01012345678"));
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:01012345678", dial.getDataString());
        }
    }
}
