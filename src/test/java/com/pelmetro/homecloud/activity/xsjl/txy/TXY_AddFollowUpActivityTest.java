package com.pelmetro.homecloud.activity.xsjl.txy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.TXY_CallLogListInfo;
import com.pelmetro.homecloud.entity.TXY_FollowListInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.StandInServer;

/**
 * A TianXiaYun customer's follow-up (the details page's 写跟进 with its CustomerID): the follow-up
 * form of AddFollowUpActivity writes it for the customer, and the customer's details
 * (nhe/api/Customer/CustomerDetail) then list it; a customer's calls (CallLogList) show under the
 * details' 通话记录 tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class TXY_AddFollowUpActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        RoleAuthInfoUtils.setAuthList(Collections.<RoleAuthInfo.RoleInfo>emptyList());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean listed(ListView list, String text) {
        if (list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String content = ((TXY_FollowListInfo) list.getAdapter().getItem(i)).getFollowContent();
            if (content != null && content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A customer with a call (txy70001): the tabs show, 通话记录 lists the call in place of the follow-ups, 跟进记录 turns back. */
    @Test
    public void theCallLogTabSwitchesTheLists() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        SolviVoApplication.getSelf().setUserInfo(user);
        TXY_CustomerDetailsActivity details = Robolectric.buildActivity(TXY_CustomerDetailsActivity.class,
                new Intent().putExtra("CustomerID", "txy70001")).setup().get();
        RadioButton calls = (RadioButton) details.findViewById(R.id.btn_record);
        for (int i = 0; i < 200 && !"通话记录（1）".equals(calls.getText().toString()); i++) {
            idle();
        }
        assertEquals("通话记录（1）", calls.getText().toString());
        calls.performClick();
        ListView records = (ListView) details.findViewById(R.id.lv_record);
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.lv_genjin).getVisibility());
        assertEquals("已接通", ((TXY_CallLogListInfo) records.getAdapter().getItem(0)).getCallResultStr());
        details.findViewById(R.id.btn_genjin).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.lv_genjin).getVisibility());
        assertEquals(View.GONE, records.getVisibility());
    }

    @Test
    public void theFollowUpShowsInTheCustomersList() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.soufunname = "hc_test";
        user.usertype = "1";        // new-house agent
        user.knowcurrent = 0;
        SolviVoApplication.getSelf().setUserInfo(user);
        // the role's minimums for a follow-up: 5 characters, no picture
        RoleAuthInfo.RoleInfo role = new RoleAuthInfo.RoleInfo();
        role.ConstCode = "FOLLOWADD";
        role.MinTextLength = "5";
        role.MinImageCount = "0";
        RoleAuthInfoUtils.setAuthList(Collections.singletonList(role));

        Intent intent = new Intent().putExtra("CustomerID", "txy70002");
        TXY_AddFollowUpActivity activity = Robolectric.buildActivity(TXY_AddFollowUpActivity.class, intent).setup().get();
        GridView stages = (GridView) activity.findViewById(R.id.addfollow_gv);
        for (int i = 0; i < 200 && stages.getAdapter().getCount() == 0; i++) {
            idle();
        }
        assertEquals(3, stages.getAdapter().getCount());
        stages.performItemClick(null, 0, 0);
        ((EditText) activity.findViewById(R.id.addfollow_edit)).setText("客户来电，约好周六看样板间");
        activity.findViewById(R.id.addfollow_sure).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), activity.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // back on the customer's details page (it reloads on resume), the follow-up is listed
        TXY_CustomerDetailsActivity details = Robolectric.buildActivity(TXY_CustomerDetailsActivity.class,
                new Intent().putExtra("CustomerID", "txy70002")).setup().get();
        ListView follows = (ListView) details.findViewById(R.id.lv_genjin);
        for (int i = 0; i < 200 && (follows.getAdapter() == null || !listed(follows, "约好周六看样板间")); i++) {
            idle();
        }
        assertTrue(listed(follows, "客户来电，约好周六看样板间"));
        assertFalse(listed(follows, "周末来看房"));   // txy70001's follow-up stays with txy70001
    }
}
