package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fang.transaction.activity.SolviVoBrowserActivity;
import standin.StandInServer;

/**
 * HC's free post (dynamic list → 发布 → 自由发布): 发布 sends the title and content to
 * threeclouds/insert.do; 确定 on the review notice closes the screen, and 我的动态 (发布's other entry)
 * lists the post under review among the customer's posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class PublishDynamicStateTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePostIsSentForReview() throws Exception {
        // hc_jcb (customer 40091, verified) has no posts: the list holds only what it publishes
        SolviVoBrowserActivity dynamics = DynamicStateListActivityTest.dynamics("hc_jcb", "hc_jcb123");
        PublishDynamicState activity = HcLogin.open(PublishDynamicState.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_free));
        ((EditText) activity.findViewById(R.id.et_title)).setText("冬季样板间开放");
        ((EditText) activity.findViewById(R.id.et_content)).setText("欢迎到店参观");
        HSession.tap(activity.findViewById(R.id.ll_header_right));
        HcLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue("no review notice: " + notice, notice instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // 我的动态 lists the post among the customer's posts, under review (threeclouds/list.do)
        DynamicStateListActivity list = HcLogin.open(DynamicStateListActivity.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_my));
        ListView posts = (ListView) list.findViewById(R.id.lv_dtlb);
        HcLogin.waitFor(() -> posts.getAdapter() != null);
        assertEquals(1, posts.getAdapter().getCount());
        View row = posts.getAdapter().getView(0, null, posts);
        assertEquals("冬季样板间开放", ((TextView) row.findViewById(R.id.tv_dt_title)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_sh_state)).getText().toString());
    }
}
