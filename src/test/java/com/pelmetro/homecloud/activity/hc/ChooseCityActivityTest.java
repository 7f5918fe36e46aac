package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.SelectItemInfo;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** HC's service-city pick (manual customer add's city, isFrom 0): the cities come from AllSelectItem; the tapped one goes back as info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChooseCityActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theTappedCityGoesBack() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as NoQRcodeAddClientActivity starts it (REQUESTCODE_SELECTPROVINCE)
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class,
                new Intent().putExtra("isFrom", 0).putExtra("city", "北京")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.choose_city_lv);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        View shanghai = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if ("上海".equals(((TextView) row.findViewById(R.id.city_item_title)).getText().toString())) {
                shanghai = row;
            }
        }
        assertNotNull("上海 is not listed", shanghai);
        shanghai.findViewById(R.id.city_item_title).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SelectItemInfo.CityInfo.ItemListInfo info = (SelectItemInfo.CityInfo.ItemListInfo)
                shadowOf(activity).getResultIntent().getSerializableExtra("info");
        assertEquals("上海", info.Name);
        assertEquals("2", info.ID);
    }
}
