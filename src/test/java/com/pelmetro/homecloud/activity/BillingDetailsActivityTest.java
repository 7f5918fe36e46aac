package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.MineFangWalletMiddleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * HC's fang-coin statement (Mine tab → 钱包 → wallet → 明细, after hc_test's login): the records of
 * fangcoin/getfangcoininout, income with "+", spending and freezing with "-"; a type with none
 * (筛选 → 解冻) says 暂无明细.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pull-to-refresh header's words measure: 0 px in the legacy graphics
public class BillingDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Each record's row: its kind and its signed amount. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == null) continue; // header and footer rows
            View row = adapter.getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_item_operation_context)).getText())
                    .append(((TextView) row.findViewById(R.id.tv_item_operation_pirce)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void listsTheRecordsOfTheServer() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent()).setup().get();
        HcLogin.tap(mine.findViewById(R.id.rl_balance_new));
        MineFangWalletMiddleActivity middle = Robolectric.buildActivity(MineFangWalletMiddleActivity.class,
                HcLogin.next(mine)).setup().get();
        HcLogin.tap(middle.findViewById(R.id.rl_wallet));
        MineFangWalletActivity wallet = Robolectric.buildActivity(MineFangWalletActivity.class,
                HcLogin.next(middle)).setup().get();
        HcLogin.tap(wallet.findViewById(R.id.ll_header_right));
        BillingDetailsActivity activity = Robolectric.buildActivity(BillingDetailsActivity.class,
                HcLogin.next(wallet)).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.lv_date);
        String expected = "收入+400.00;收入+1000.00;支出-120.00;冻结-80.00;";
        HcLogin.waitFor(() -> expected.equals(rows(list)));
        assertEquals(expected, rows(list));
        assertTrue(activity.findViewById(R.id.tv_operation_empty).getVisibility() != View.VISIBLE);
        // at rest the pull-to-refresh header (the list's first child) takes no room above the records
        HcLogin.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        assertEquals(0, list.getChildAt(0).getHeight());

        // 筛选 → 解冻: the wallet has no such record, and the screen says so
        HcLogin.tap(activity.findViewById(R.id.ll_header_right));
        HcLogin.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_screen_unfreeze));
        TextView empty = (TextView) activity.findViewById(R.id.tv_operation_empty);
        HcLogin.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无明细", empty.getText().toString());
    }
}
