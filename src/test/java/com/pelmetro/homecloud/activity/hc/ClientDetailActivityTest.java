package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's customer profile (the customer hub's 完善客情, request 233): the owner from UserDetailNew is
 * shown with the phone's middle hidden; the edited profile is saved with UpdateUser, the hub is told to
 * reload (233), and the profile shows the edit when opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ClientDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void theOwnerIsShownAndTheEditIsSaved() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "完善客情")).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.et_clientname);
        HcLogin.waitFor(() -> name.getText().length() > 0);
        assertEquals("客情业主", name.getText().toString());
        assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_clientphone)).getText().toString());

        name.setText("王业主");
        ((EditText) activity.findViewById(R.id.et_area)).setText("95.5");
        activity.findViewById(R.id.ll_header_right).performClick();
        HcLogin.waitFor(activity::isFinishing);
        assertEquals(233, shadowOf(activity).getResultCode());
        ClientDetailActivity again = Robolectric.buildActivity(ClientDetailActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "完善客情")).setup().get();
        TextView shown = (TextView) again.findViewById(R.id.et_clientname);
        HcLogin.waitFor(() -> shown.getText().length() > 0);
        assertEquals("王业主", shown.getText().toString());
        assertEquals("95.5", ((TextView) again.findViewById(R.id.et_area)).getText().toString());
    }
}
