package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.fragment.MyVisitorFragment;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's visitor reply (装修帮's 我的访客 → 待应答 → a visitor's row): the visited case comes from /app/getimobjectinfo and is
 * shown with its number; a sent reply marks the visitor answered (VisitorAnswerUpdate).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ReplayVisitorActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theVisitedCaseIsShown() throws Exception {
        // hc_jcb's 装修帮 → 我的访客 → 待应答 → the row of 访客9302, who visited his case 9001
        HomeMainActivity home = HcLogin.home("hc_jcb", "hc_jcb123");
        // the chat service the login starts, over which the reply goes
        ServiceController<TelviVel_ChatService> chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
        HcLogin.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
        OtherManagementActivity centre = HcLogin.open(OtherManagementActivity.class, HcLogin.icon(home, "装修帮"));
        HSession.tap(centre.findViewById(R.id.other_management_visitor_tv));
        MyVisitorListActivity visitors = HcLogin.open(MyVisitorListActivity.class, HcLogin.next(centre));
        TabLayout tabs = (TabLayout) visitors.findViewById(R.id.tl_visitor);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();   // 待应答
        ListView[] list = {null};
        HcLogin.waitFor(() -> {
            for (Fragment f : visitors.getSupportFragmentManager().getFragments()) {
                if (((MyVisitorFragment) f).index == 1) {
                    list[0] = (ListView) f.getView().findViewById(R.id.lv_visitor_item);
                }
            }
            return list[0].getAdapter().getCount() > 0;
        });
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("访客9302", ((TextView) row.findViewById(R.id.tv_visitor_name)).getText().toString());
        row.performClick();
        ReplayVisitorActivity activity = HcLogin.open(ReplayVisitorActivity.class, HcLogin.next(visitors));
        TextView name = (TextView) activity.findViewById(R.id.tv_visitor_name);
        HcLogin.waitFor(() -> name.getText().length() > 0);
        assertEquals("现代简约三居", name.getText().toString());
        assertEquals("编号:9001", ((TextView) activity.findViewById(R.id.tv_visitor_number)).getText().toString());
        assertEquals("访问了你的案例", ((TextView) activity.findViewById(R.id.tv_visitor_desc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_message).getVisibility());

        // 发送: the visitor is marked answered (visitor/Visitor/VisitorAnswerUpdate)
        ((EditText) activity.findViewById(R.id.et_editReply)).setText("您好，欢迎来电咨询");
        activity.findViewById(R.id.tv_send).performClick();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("应答成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您好，欢迎来电咨询", ((TextView) activity.findViewById(R.id.tv_visitor_sentmsg)).getText().toString());
        String records = HcLogin.store("path:visitor/Visitor/GetVisitorList");
        assertTrue(records, records.matches("(?s).*\"Id\":\"9302\"[^}]*\"IsAnswer\":\"1\".*"));
        chat.destroy();
    }
}
