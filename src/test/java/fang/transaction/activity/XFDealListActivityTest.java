package fang.transaction.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmetro.homecloud.SolviVoApplication;

import fang.transaction.entity.PingGuCityXFCJ;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The home page's new-house deal card opens XFDealListActivity with the city; it loads the city's
 * deal figures from the stand-in server (sf2014.jsp, newhouseandesfdealcheck) into its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class XFDealListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void dealFiguresOfTheCityAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XFDealListActivity.class).putExtra("city", "北京");
        XFDealListActivity activity = Robolectric.buildActivity(XFDealListActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 30000;
        while (activity.getDeals().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.getDeals().size());
        PingGuCityXFCJ deal = activity.getDeals().get(0);
        assertEquals("61234", deal.d_makeprice);
        assertEquals("2580", deal.m_maketao);
    }
}
