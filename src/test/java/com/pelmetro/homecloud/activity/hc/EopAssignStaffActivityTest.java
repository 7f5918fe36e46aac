package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's staff pick for one role of an order (the customer hub's 派单, then a role row of
 * EopAssignOrderActivity): members from GroupInfo; the chosen one is sent with TaskOrder, handed
 * back (result 333) and written into the role's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class EopAssignStaffActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void theChosenMemberIsSentAndHandedBack() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        EopAssignOrderActivity order = Robolectric.buildActivity(EopAssignOrderActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "派单")).setup().visible().get();
        ListView roles = (ListView) order.findViewById(R.id.lv);
        HcLogin.waitFor(() -> roles.getChildCount() > 0); // the roles laid out
        HcLogin.tap(roles.getChildAt(0).findViewById(R.id.lv_rl_item));
        Intent pick = HcLogin.next(order);
        assertEquals("8002", pick.getStringExtra("orderid"));

        EopAssignStaffActivity activity = Robolectric.buildActivity(EopAssignStaffActivity.class, pick).setup().get();
        ListView members = (ListView) activity.findViewById(R.id.lv);
        HcLogin.waitFor(() -> members.getAdapter().getCount() == 2);
        View row = members.getAdapter().getView(1, null, members);
        assertEquals("陈管家", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());
        members.performItemClick(row, 1, 1);
        members.getAdapter().getView(1, row, members); // the list redraws the chosen row
        activity.findViewById(R.id.btn).performClick();
        HcLogin.waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(333, shadow.getResultCode());
        assertEquals("30102", shadow.getResultIntent().getStringExtra("soufunid"));

        shadowOf(order).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("陈管家", ((TextView) roles.getChildAt(0).findViewById(R.id.tv_personname)).getText().toString());
        String sent = HcLogin.store("taskorders");
        assertTrue(sent, sent.contains("\"TaskSolvivoID\":\"30102\"") && sent.contains("\"OrderID\":\"8002\""));
        // the reopened hub's 售后团队 (ServiceList) has him in the seeded 管家's place
        EopCustomerDetailsActivity again = HcLogin.open(EopCustomerDetailsActivity.class, hub.getIntent());
        ListView rows = (ListView) again.findViewById(R.id.lv);
        HcLogin.waitFor(() -> ((ListView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.lv_team)).getAdapter() != null);
        ListView team = (ListView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.lv_team);
        assertEquals(1, team.getAdapter().getCount());
        assertEquals("陈管家", ((TextView) team.getAdapter().getView(0, null, team).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The role reopened after a pick shows that member marked; confirming him again is no change and sends nothing. */
    @Test
    public void theMemberAlreadyAssignedIsMarkedAndKept() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        EopAssignOrderActivity order = Robolectric.buildActivity(EopAssignOrderActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "派单")).setup().visible().get();
        ListView roles = (ListView) order.findViewById(R.id.lv);
        HcLogin.waitFor(() -> roles.getChildCount() > 0);
        HcLogin.tap(roles.getChildAt(0).findViewById(R.id.lv_rl_item));
        Intent pick = HcLogin.next(order);
        EopAssignStaffActivity first = Robolectric.buildActivity(EopAssignStaffActivity.class, pick).setup().get();
        ListView members = (ListView) first.findViewById(R.id.lv);
        HcLogin.waitFor(() -> members.getAdapter().getCount() == 2);
        View row = members.getAdapter().getView(1, null, members);
        members.performItemClick(row, 1, 1);
        members.getAdapter().getView(1, row, members);
        first.findViewById(R.id.btn).performClick();
        HcLogin.waitFor(first::isFinishing);
        shadowOf(order).receiveResult(pick, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());

        HcLogin.tap(roles.getChildAt(0).findViewById(R.id.lv_rl_item));
        EopAssignStaffActivity again = Robolectric.buildActivity(EopAssignStaffActivity.class, HcLogin.next(order)).setup().get();
        ListView list = (ListView) again.findViewById(R.id.lv);
        HcLogin.waitFor(() -> list.getAdapter().getCount() == 2);
        View chosen = list.getAdapter().getView(1, null, list);
        assertEquals(again.getResources().getColor(R.color.red), ((TextView) chosen.findViewById(R.id.tv_membername)).getCurrentTextColor());
        list.performItemClick(chosen, 1, 1);
        list.getAdapter().getView(1, chosen, list);
        ShadowToast.reset();
        again.findViewById(R.id.btn).performClick();
        assertEquals("您选择的工程管家未发生变更！", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
