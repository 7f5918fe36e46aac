package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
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


import standin.StandInServer;

/**
 * HC's 我的案例 (装修帮 management centre → 我的案例): the company's cases come from
 * CaseSearchForNewzxb (XML); each share of a case is recorded (ShareRecord).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class MyCaseActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCasesAreListed() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_test", "hc_pass123");
        OtherManagementActivity centre = HcLogin.open(OtherManagementActivity.class, HcLogin.icon(home, "装修帮"));
        HSession.tap(centre.findViewById(R.id.other_management_mycase_tv));
        MyCaseActivity activity = HcLogin.open(MyCaseActivity.class, HcLogin.next(centre));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_case_recyclerview);
        View swipe = activity.findViewById(R.id.my_case_swiperefreshlayout);
        TextView none = (TextView) activity.findViewById(R.id.my_case_nodata_tv);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() > 1 || none.getText().length() > 0);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, swipe.getVisibility());
        HcLogin.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("测试花园现代简约", ((TextView) row.itemView.findViewById(R.id.my_case_loupan_name_tv)).getText().toString());
        assertEquals("编号:4401", ((TextView) row.itemView.findViewById(R.id.my_case_no_tv)).getText().toString());

        // 分享 to 微信好友 (101): the share is recorded (ShareRecord) with the case and the channel
        HSession.tap(row.itemView.findViewById(R.id.my_case_share_img));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(101).performClick();
        HcLogin.waitFor(() -> HcLogin.store("ShareRecord").contains("4401"));
        String shares = HcLogin.store("ShareRecord");
        assertTrue(shares, shares.contains("\"ShareNO\":\"4401\"") && shares.contains("\"ShareTo\":\"2\"")
                && shares.contains("\"Agentid\":\"30001\""));
    }
}
