package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's revisit result (customer list → 补充回访): the choices come from getHandler_AllSelectItem, the
 * chosen one is saved for the order with getHandler_ReVisitCloud and the screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class RevisitActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theChosenResultIsSavedForTheOrder() throws Exception {
        // 回访 on the row of zhao (order 8002) in 客户管理
        RevisitActivity activity = HcLogin.open(RevisitActivity.class, HcLogin.customer("zhao", R.id.bt_revisit));
        ListView list = (ListView) activity.findViewById(R.id.lv_return_result);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        ShadowToast.reset();
        HSession.tap(activity.findViewById(R.id.ll_header_right));
        assertEquals("请选择回访结果", ShadowToast.getTextOfLatestToast());

        HcLogin.waitFor(() -> list.getChildCount() > 1);
        View second = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals("已联系，无意向", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());
        HSession.tap(second.findViewById(R.id.rl_check));
        activity.findViewById(R.id.ll_header_right).performClick();
        HcLogin.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_revisits").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("\\\"StateCode\\\":\\\"22\\\"") && store.contains("\\\"OrderId\\\":\\\"8002\\\""));
        // the chosen result's name, not a placeholder
        assertTrue(store, store.contains("\\\"StateName\\\":\\\"已联系，无意向\\\""));
    }
}
