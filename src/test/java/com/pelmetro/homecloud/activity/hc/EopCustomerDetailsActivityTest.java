package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import standin.StandInServer;

/**
 * HC's customer order hub (a row of the customer list, after a login): the customer
 * (CustomerDetailNew), its follow-ups (FollowDetail) and the user's actions (GetAuths' role rights:
 * the first as a button, the rest under 更多) come from the server; each action opens its screen
 * for the order (the job tests of those screens start here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class EopCustomerDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void roles() {
        dropRoles();
    }

    /** Forgets the role rights the hub keeps for the forms (RoleAuthInfoUtils is static). */
    static void dropRoles() {
        RoleAuthInfoUtils.setAuthList(Collections.<RoleAuthInfo.RoleInfo>emptyList());
    }

    /** Logs in and opens the hub of order 8002 from its row (owner zhao) in the customer list. */
    static EopCustomerDetailsActivity openHub() {
        return openHub("zhao");
    }

    static EopCustomerDetailsActivity openHub(String owner) {
        EopCustomerDetailsActivity hub = HcLogin.open(EopCustomerDetailsActivity.class, HcLogin.customer(owner, R.id.rl_customer));
        ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
        HcLogin.waitFor(() -> actions.getChildCount() > 1);
        return hub;
    }

    /** The hub's follow-up row showing that text, once FollowDetail's answer is listed (null before). */
    static View followUp(ListView rows, String content) {
        // the rows bind in turn: the header, the customer, the tabs, the follow-ups, the footer
        for (int i = 1; rows.getAdapter() != null && i < rows.getAdapter().getCount() - 1; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView text = (TextView) row.findViewById(R.id.tv_content);
            if (i > 2 && text != null && content.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the hub's action of that name (the button, or its row under 更多); returns the screen it opens. */
    static Intent action(EopCustomerDetailsActivity hub, String name) {
        ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View button = actions.getChildAt(i);
            if (name.equals(((TextView) button.findViewById(R.id.tv_item_name)).getText().toString())) {
                button.performClick();
                return HcLogin.next(hub);
            }
        }
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        PopupWindow more = shadowOf(hub.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) more.getContentView().findViewById(R.id.lv_popiml);
        ListAdapter items = rows.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            View item = items.getView(i, null, rows);
            if (name.equals(((TextView) item.findViewById(R.id.tv_cuspop)).getText().toString())) {
                item.findViewById(R.id.ll_cuspop).performClick();
                return HcLogin.next(hub);
            }
        }
        throw new AssertionError("no action " + name);
    }

    @Test
    public void theCustomerAndItsFollowUpsAreShown() {
        // 王先生's order 8001, whose two follow-ups no test adds to (they do to 8002's)
        EopCustomerDetailsActivity hub = openHub("王先生");
        ListView rows = (ListView) hub.findViewById(R.id.lv);
        HcLogin.waitFor(() -> followUp(rows, "电话联系业主，约周末量房") != null);
        // the order's after-sales team (ServiceList) in the customer's row
        HcLogin.waitFor(() -> ((ListView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.lv_team)).getAdapter() != null);
        View head = rows.getAdapter().getView(1, null, rows);
        assertEquals("王先生", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
        ListView team = (ListView) head.findViewById(R.id.lv_team);
        assertEquals(1, team.getAdapter().getCount());
        assertEquals("王管家", ((TextView) team.getAdapter().getView(0, null, team).findViewById(R.id.tv_name)).getText().toString());
        View follow = followUp(rows, "电话联系业主，约周末量房");
        assertEquals("王管家", ((TextView) follow.findViewById(R.id.tv_name)).getText().toString());
        // the count of the tabs above the list, which a follow-up row sets
        assertEquals("跟进详情(2)", ((TextView) hub.findViewById(R.id.btn_follow)).getText().toString());

        HSession.tap(hub.findViewById(R.id.hos_customerdetail_bottom_revisit_tv));
        Intent revisit = HcLogin.next(hub);
        assertEquals(RevisitActivity.class.getName(), revisit.getComponent().getClassName());
        assertEquals("8001", revisit.getStringExtra("orderId"));
    }

    /** hc_tj's role (置业顾问) holds 完善客情 and 添加跟进 only: its hub of 8002 (客户管理 on the home page) offers just those. */
    @Test
    public void theHubOffersTheActionsOfTheCallersRole() {
        EopCustomerDetailsActivity hub = HcLogin.open(EopCustomerDetailsActivity.class, HcLogin.customer("hc_tj", "hc_tj123", "zhao", R.id.rl_customer));
        ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
        HcLogin.waitFor(() -> actions.getChildCount() > 0);
        HSession.awaitAnswers(); // GetAuths' and each later answer rebuild the buttons
        assertEquals("完善客情", ((TextView) actions.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
        HSession.tap(actions.getChildAt(actions.getChildCount() - 1));
        ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
        assertEquals(1, more.getAdapter().getCount());
        View item = more.getAdapter().getView(0, null, more);
        assertEquals("添加跟进", ((TextView) item.findViewById(R.id.tv_cuspop)).getText().toString());
    }

    /**
     * 申请验收 (hc_test's role, 客户经理) on zhao's order 8002, whose 装修保 is signed (OrderLogic zxbSign 1): the time
     * picker refuses the time the order has booked (ReservationList) and books a free one (BusinessAskAcceptance).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their text: 0 px in the legacy graphics
    public void booksAFreeAcceptanceTime() throws Exception {
        EopCustomerDetailsActivity hub = openHub();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        assertEquals("此时间段已经预约", pick(hub, day, 0));
        assertEquals("系统成功通知监理尽快验收", pick(hub, day, 1));
        String kept = HcLogin.store("acceptanceBookings").replace(" ", "");
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertTrue(kept, kept.contains("{\"orderid\":\"8002\",\"yuyuetime\":\"" + tomorrow + "12:00:00\""));
    }

    /** 申请验收 on 王先生's order 8001, whose 装修保 is not signed (OrderLogic zxbSign 0): refused in words. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnsignedOrderIsRefusedAcceptance() throws Exception {
        EopCustomerDetailsActivity hub = openHub("王先生");
        ShadowToast.reset();
        applyForAcceptance(hub);
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("尚未签约，无法验收", ShadowToast.getTextOfLatestToast());
    }

    /** A finger on 申请验收 once OrderLogic has answered: the tap reads its zxbSign (before, it toasts orderLogicInfo为空). */
    static void applyForAcceptance(EopCustomerDetailsActivity hub) throws InterruptedException {
        HcLogin.waitFor(() -> ReflectionHelpers.getField(hub, "orderLogicInfo") != null);
        tapAction(hub, "申请验收");
    }

    /** A finger on the hub's action of that name: its button, else its row in the list 更多 lays out. */
    static void tapAction(EopCustomerDetailsActivity hub, String name) throws InterruptedException {
        ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
        for (int i = 0; i < actions.getChildCount() - 1; i++) {
            if (name.equals(((TextView) actions.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
                HcLogin.tap(actions.getChildAt(i));
                return;
            }
        }
        HcLogin.tap(actions.getChildAt(actions.getChildCount() - 1));
        ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
        HcLogin.waitFor(() -> more.getChildCount() > 0);
        for (int i = 0; i < more.getChildCount(); i++) {
            if (name.equals(((TextView) more.getChildAt(i).findViewById(R.id.tv_cuspop)).getText().toString())) {
                HcLogin.tap(more.getChildAt(i).findViewById(R.id.ll_cuspop));
                return;
            }
        }
        throw new AssertionError("no action " + name);
    }

    /**
     * A finger on 申请验收 (under 更多), the picker's wheels turned to that day and the hour of that row (09 12 15 18),
     * and 确定: the toast that follows.
     */
    private static String pick(EopCustomerDetailsActivity hub, Calendar day, int row) throws InterruptedException {
        applyForAcceptance(hub);
        HcLogin.waitFor(() -> shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_showselect) != null);
        View picker = shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
        HSession.pickTime(picker, day, row);
        ShadowToast.reset();
        HcLogin.tap(picker.findViewById(R.id.tv_confirm));
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
