package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 添加跟进 (the customer hub's FOLLOWADD): the stages come from FollowStateList; with a stage
 * picked and the text long enough for the role's minimum, the follow-up is posted for the order
 * (AddOrderFollow), the screen closes and the hub opened again lists it with its stage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AddFollowUpActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void aFollowUpIsPostedForTheOrder() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        AddFollowUpActivity activity = Robolectric.buildActivity(AddFollowUpActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "添加跟进")).setup().get();
        GridView stages = (GridView) activity.findViewById(R.id.addfollow_gv);
        HcLogin.waitFor(() -> stages.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.addfollow_edit)).setText("好");
        HSession.tap(activity.findViewById(R.id.addfollow_sure));
        assertEquals("请选择跟进状态", ShadowToast.getTextOfLatestToast());
        stages.performItemClick(stages.getAdapter().getView(0, null, stages), 0, 0);
        activity.findViewById(R.id.addfollow_sure).performClick();
        assertEquals("内容不得少于5个字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.addfollow_edit)).setText("业主约周六看方案");
        activity.findViewById(R.id.addfollow_sure).performClick();
        HcLogin.waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        String kept = HcLogin.store("order_follow");
        assertTrue(kept, kept.contains("\"OrderId\":\"8002\",\"followStageId\":\"1\",\"FollowContent\":\"业主约周六看方案\""));

        // the hub opened again lists it first among the order's follow-ups (FollowDetail)
        EopCustomerDetailsActivity again = Robolectric.buildActivity(EopCustomerDetailsActivity.class, hub.getIntent()).setup().get();
        ListView rows = (ListView) again.findViewById(R.id.lv);
        HcLogin.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 4);
        rows.getAdapter().getView(2, null, rows); // the tabs row, laid out before the follow-ups (the header and footer make four rows before they come)
        View newest = rows.getAdapter().getView(3, null, rows);
        assertEquals("业主约周六看方案", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("电话沟通", ((TextView) newest.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("hc_test", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
    }
}
