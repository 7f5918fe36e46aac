package com.pelmetro.homecloud.activity.xsjl.txy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.EopCustomerDetailsActivity;
import com.pelmetro.homecloud.activity.zygw.ZYGW_CustomerManagerActivity;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.TXY_CallLogListInfo;
import com.pelmetro.homecloud.entity.TXY_FollowListInfo;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * hc_test's 天下云 customer of that name, by its row in the consultant's customer list, which opens
     * the details. Nothing opens that list (ZYGW_CustomerManagerActivity, no extras) but the project
     * home (ProjectHomeActivity), which only the older home (HomeActivity) opens, and nothing opens that.
     */
    private static ActivityController<TXY_CustomerDetailsActivity> details(String name) {
        ZYGW_CustomerManagerActivity customers = Robolectric.buildActivity(ZYGW_CustomerManagerActivity.class, new Intent()).setup().get();
        ListView list = (ListView) customers.findViewById(R.id.lv_detail);
        View[] row = {null};
        HcLogin.waitFor(() -> {
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount() && row[0] == null; i++) {
                View view = list.getAdapter().getView(i, null, list);
                row[0] = name.equals(((TextView) view.findViewById(R.id.tv_item_customer_name)).getText().toString()) ? view : null;
            }
            return row[0] != null;
        });
        row[0].performClick();
        Intent next = HcLogin.next(customers);
        assertEquals(TXY_CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TXY_CustomerDetailsActivity.class, next).setup();
    }

    /** A customer with a call (赵女士, txy70001): the tabs show, 通话记录 lists the call in place of the follow-ups, 跟进记录 turns back. */
    @Test
    public void theCallLogTabSwitchesTheLists() throws Exception {
        HcLogin.login();
        TXY_CustomerDetailsActivity details = details("赵女士").get();
        RadioButton calls = (RadioButton) details.findViewById(R.id.btn_record);
        HcLogin.waitFor(() -> "通话记录（1）".equals(calls.getText().toString()));
        assertEquals("通话记录（1）", calls.getText().toString());
        HSession.tap(calls);
        ListView records = (ListView) details.findViewById(R.id.lv_record);
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.lv_genjin).getVisibility());
        assertEquals("已接通", ((TXY_CallLogListInfo) records.getAdapter().getItem(0)).getCallResultStr());
        details.findViewById(R.id.btn_genjin).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.lv_genjin).getVisibility());
        assertEquals(View.GONE, records.getVisibility());
    }

    /**
     * 写跟进 on 钱女士 (txy70002). The form's minimums (5 characters, no picture) are those of the
     * user's role (客户经理), which the order hub loads: hc_test opens the hub of its order 8002 first.
     */
    @Test
    public void theFollowUpShowsInTheCustomersList() throws Exception {
        EopCustomerDetailsActivity hub = HcLogin.open(EopCustomerDetailsActivity.class, HcLogin.customer("zhao", R.id.rl_customer));
        ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
        HcLogin.waitFor(() -> actions.getChildCount() > 1);
        ActivityController<TXY_CustomerDetailsActivity> controller = details("钱女士");
        TXY_CustomerDetailsActivity details = controller.get();
        HSession.tap(details.findViewById(R.id.tv_cd_bottom_addgenjin));
        TXY_AddFollowUpActivity activity = HcLogin.open(TXY_AddFollowUpActivity.class, HcLogin.next(details));
        controller.pause().stop();
        GridView stages = (GridView) activity.findViewById(R.id.addfollow_gv);
        HcLogin.waitFor(() -> stages.getAdapter().getCount() > 0);
        assertEquals(3, stages.getAdapter().getCount());
        stages.performItemClick(null, 0, 0);
        ((EditText) activity.findViewById(R.id.addfollow_edit)).setText("客户来电，约好周六看样板间");
        activity.findViewById(R.id.addfollow_sure).performClick();
        HcLogin.waitFor(activity::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), activity.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // back on the customer's details page (it reloads on resume), the follow-up is listed
        controller.restart().start().resume();
        ListView follows = (ListView) details.findViewById(R.id.lv_genjin);
        HcLogin.waitFor(() -> listed(follows, "约好周六看样板间"));
        assertTrue(listed(follows, "客户来电，约好周六看样板间"));
        assertFalse(listed(follows, "周末来看房"));   // txy70001's follow-up stays with txy70001
    }
}
