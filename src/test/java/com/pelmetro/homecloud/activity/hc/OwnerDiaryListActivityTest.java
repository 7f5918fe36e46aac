package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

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

import standin.StandInServer;

/** HC's 业主日记 list (nothing in the tree starts it; the host can): the owners' diaries (OwnerFollow) fill its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OwnerDiaryListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theDiariesAreListed() {
        HcLogin.login();
        // nothing in the tree opens HC's OwnerDiaryListActivity (H's and J's home icons open their own copies): opened by Intent
        OwnerDiaryListActivity activity = Robolectric.buildActivity(OwnerDiaryListActivity.class).setup().get();
        ListView diaries = (ListView) activity.findViewById(R.id.xlv_diary_list);
        HcLogin.waitFor(() -> diaries.getAdapter().getCount() > diaries.getHeaderViewsCount() + diaries.getFooterViewsCount());
        assertEquals(2, diaries.getAdapter().getCount() - diaries.getHeaderViewsCount() - diaries.getFooterViewsCount());
    }

    /** A tapped diary opens its order's details (the order hub), as H's and J's lists do. */
    @Test
    public void aTappedDiaryOpensItsOrder() {
        HcLogin.login();
        OwnerDiaryListActivity activity = Robolectric.buildActivity(OwnerDiaryListActivity.class).setup().get();
        ListView diaries = (ListView) activity.findViewById(R.id.xlv_diary_list);
        HcLogin.waitFor(() -> diaries.getChildCount() > diaries.getHeaderViewsCount() + diaries.getFooterViewsCount());
        HSession.tap(diaries.getChildAt(diaries.getHeaderViewsCount()));
        Intent order = HcLogin.next(activity);
        assertEquals(EopCustomerDetailsActivity.class.getName(), order.getComponent() == null ? null : order.getComponent().getClassName());
        assertEquals("7001", order.getStringExtra("orderId"));
    }
}
