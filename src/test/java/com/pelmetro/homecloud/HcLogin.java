package com.pelmetro.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MineActivity;
import com.pelmetro.homecloud.activity.OrderManagementActivity;
import com.pelmetro.homecloud.activity.SelBCompanyActivity;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.activity.hc.NewCustomerListActivity;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;


import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** Test support for HC: its login through LoginNewActivity and waiting on the main looper. */
public final class HcLogin {

    private HcLogin() {
    }

    /** Idles the main looper until done answers true; fails after 10 s without it. A condition that throws is not yet true. */
    public static void waitFor(Callable<Boolean> done) {
        Exception last = null;
        for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000;) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (done.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e; // what the condition reads is not there yet
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("waited 10 s for a condition that never held", last);
    }

    /** Logs hc_test (consultant, identity 7) in through HC's login screen; returns the tabs' Intent. */
    public static Intent login() {
        return login("hc_test", "hc_pass123");
    }

    /**
     * Logs an HC account in through HC's login screen; returns the Intent of the screen it opens, once its
     * requests (applogin, user/management) have answered and opened it.
     */
    public static Intent login(String user, String password) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before the tap (Robolectric keeps one list for the application): not the login's
        }
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        HSession.tap(login.findViewById(R.id.btn_login));
        return next(login);
    }

    /**
     * A finger's tap on the laid-out view (HSession.tap) that is not a double tap: Utils.isFastDoubleClick drops taps
     * within 0.5 s of the last one.
     */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        HSession.tap(view);
    }

    /** The records the stand-in server keeps under that store, as JSON. */
    public static String store(String name) throws Exception {
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the screen the activity starts next and returns its Intent. */
    public static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened: " + ShadowToast.getTextOfLatestToast(), next);
        return next;
    }

    /** Logs the account in and opens its home page, the first of the tabs the login opens (the tab's Intent has no extras). */
    public static HomeMainActivity home(String user, String password) {
        login(user, password);
        return Robolectric.buildActivity(HomeMainActivity.class).setup().get();
    }

    /** Opens 切换, the first of the home page's top menu: the user's accounts, once listed. */
    public static SelBCompanyActivity accounts(HomeMainActivity home) {
        HSession.tap(home.findViewById(R.id.tv_change));
        ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
        waitFor(() -> menu.getChildCount() > 0);
        HSession.tap(menu.getChildAt(0).findViewById(R.id.ll_cuspop));
        SelBCompanyActivity accounts = open(SelBCompanyActivity.class, covered(home));
        ListView rows = (ListView) accounts.findViewById(R.id.lv);
        waitFor(() -> rows.getAdapter() != null);
        return accounts;
    }

    /** Switches (切换) to the account of that row of the user's accounts. */
    public static void switchAccount(HomeMainActivity home, int row) {
        ListView rows = (ListView) accounts(home).findViewById(R.id.lv);
        waitFor(() -> rows.getChildCount() > 0);
        if (row > rows.getLastVisiblePosition()) {
            rows.setSelection(row); // scrolled to the row, as a finger does
            shadowOf(Looper.getMainLooper()).idle();
        }
        HSession.tap(rows.getChildAt(row - rows.getFirstVisiblePosition()));
    }

    /**
     * Taps the home page's product icon of that name once the page's requests have answered (what
     * an icon opens depends on them, e.g. the 天下潜客 orders); returns the screen it opens.
     */
    public static Intent icon(HomeMainActivity home, String name) {
        GridView icons = (GridView) home.findViewById(R.id.gv_homeicons);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> icons.getAdapter() != null && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        waitFor(() -> icons.getChildCount() == icons.getAdapter().getCount()); // the grid lays out all its icons
        for (int i = 0; i < icons.getChildCount(); i++) {
            View icon = icons.getChildAt(i);
            if (name.equals(((TextView) ((ViewGroup) icon).getChildAt(1)).getText().toString())) {
                HSession.tap(icon);
                return covered(home);
            }
        }
        throw new AssertionError("no icon " + name);
    }

    /**
     * Logs hc_test in, opens 客户管理 from its home page and taps the button (R.id.rl_customer: the
     * order's hub, R.id.bt_draw: 用户画像) of the row that shows that owner; returns the screen it opens.
     */
    public static Intent customer(String owner, int button) {
        return customer("hc_test", "hc_pass123", owner, button);
    }

    /** The same for the given account. */
    public static Intent customer(String user, String password, String owner, int button) {
        NewCustomerListActivity customers = customers(user, password);
        HSession.tap(row((RecyclerView) customers.findViewById(R.id.rv_customer), R.id.tv_customer_name, owner).findViewById(button));
        return next(customers);
    }

    /** The laid-out row of a RecyclerView whose view textId shows that text, once it shows, the list scrolled to it as a finger does. */
    public static View row(RecyclerView list, int textId, String text) {
        View[] row = {null};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && row[0] == null; i++) {
                list.scrollToPosition(i); // the list laid out at that row, as a finger scrolls to it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(i);
                if (held != null && text.equals(((TextView) held.itemView.findViewById(textId)).getText().toString())) {
                    row[0] = held.itemView;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Logs the account in and opens 客户管理 from its home page, once the page's requests have answered. */
    public static NewCustomerListActivity customers(String user, String password) {
        HomeMainActivity home = home(user, password);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        HSession.tap(home.findViewById(R.id.ll_customer));
        return open(NewCustomerListActivity.class, covered(home));
    }

    /** The Intent of the screen the home page opens next; the page, covered, is paused, so its ad gallery stops turning. */
    private static Intent covered(HomeMainActivity home) {
        Intent next = next(home);
        new Instrumentation().callActivityOnPause(home);
        return next;
    }

    /** Logs the account in and taps its home page's 合同管理 (the order list). */
    public static OrderManagementActivity orders(String user, String password) {
        HomeMainActivity home = home(user, password);
        HSession.tap(home.findViewById(R.id.ll_order));
        return open(OrderManagementActivity.class, covered(home));
    }

    /** The order list's laid-out row of that order, once listed, the list scrolled to it. */
    public static View order(OrderManagementActivity orders, String orderId) {
        return JcSession.row((ListView) orders.findViewById(R.id.lv_order_detail), R.id.tv_order_number, orderId);
    }

    /** The tabs the Intent opens, then their 我的, once customer/customerDetail has answered its verification state. */
    public static MineActivity mine(Intent tabsIntent) {
        MainTabActivity tabs = open(MainTabActivity.class, tabsIntent);
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        MineActivity mine = open(MineActivity.class, shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent());
        TextView state = (TextView) mine.findViewById(R.id.tv_confirm_private);
        waitFor(() -> state.getText().length() > 0);
        return mine;
    }

    /** Opens the screen the Intent names (a tap's), after checking that it names that screen. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
