package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.WriteOrderActivity;
import com.pelmetro.homecloud.activity.WriteOrderActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The ad city picker of WriteOrderActivity (its 城市 once a slot is chosen, request code CITYCODE): the
 * bid cities of the ad group (KFYAPI/OrderService/getCities.do) are listed, the current one ticked,
 * and the tapped one comes back as "webid"/"webname" and shows in the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SelectCityActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theTappedCityIsReturned() throws Exception {
        WriteOrderActivity form = WriteOrderActivityTest.form();
        HSession.tap(form.findViewById(R.id.rl_city));
        Intent pick = HcLogin.next(form);
        SelectCityActivity activity = HcLogin.open(SelectCityActivity.class, pick);
        ListView list = (ListView) activity.findViewById(R.id.list_change_city);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        // the located city 北京 is the current one
        View beijing = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, beijing.findViewById(R.id.iv_change_city).getVisibility());
        View shanghai = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, shanghai.findViewById(R.id.iv_change_city).getVisibility());

        HSession.tap(JcSession.row(list, R.id.tv_change_city, "上海"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("2", shadow.getResultIntent().getStringExtra("webid"));
        assertEquals("上海", shadow.getResultIntent().getStringExtra("webname"));
        assertEquals(true, activity.isFinishing());
        shadowOf(form).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("上海", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());
    }
}
