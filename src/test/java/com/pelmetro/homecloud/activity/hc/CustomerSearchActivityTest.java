package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solvivo.home.HSession;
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

/** HC's customer search (customer list's search icon): the typed text goes to /homeforb/app/open/orderlist/ as searchcontent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class CustomerSearchActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static CustomerSearchActivity search(String text) throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HSession.tap(customers.findViewById(R.id.rl_search));
        CustomerSearchActivity activity = HcLogin.open(CustomerSearchActivity.class, HcLogin.next(customers));
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        activity.findViewById(R.id.tv_search).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_search);
        // the answer either attaches the adapter or hides the list
        HcLogin.waitFor(() -> list.getAdapter() != null || list.getVisibility() != View.VISIBLE);
        return activity;
    }

    @Test
    public void theFoundCustomerOpensItsDetails() throws Exception {
        CustomerSearchActivity activity = search("13900000011");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_search);
        assertEquals(1, list.getAdapter().getItemCount());

        HcLogin.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        HSession.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_customer));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EopCustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8001", next.getStringExtra("orderId"));
        assertEquals("60001", next.getStringExtra("soufunid"));
    }

    @Test
    public void noMatchShowsTheEmptyState() throws Exception {
        CustomerSearchActivity activity = search("无此客户");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nomessage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_search).getVisibility());
    }
}
