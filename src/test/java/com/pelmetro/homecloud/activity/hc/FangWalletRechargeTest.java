package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.pelmetro.homecloud.activity.MineActivity;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MineFangWalletActivity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's fang-coin wallet (Mine tab → 钱包 → wallet → 充值): the balances come from fangcoin/getfangcoininfo,
 * a recharge places an order with order/addcoinorder and hands it to the pay SDK, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class FangWalletRechargeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theWalletShowsTheBalancesAndARechargeIsPlacedUnpaid() throws Exception {
        // 我的 → 房币钱包 → 我的钱包
        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_balance_new));
        MineFangWalletMiddleActivity middle = HcLogin.open(MineFangWalletMiddleActivity.class, HcLogin.next(mine));
        HSession.tap(middle.findViewById(R.id.rl_wallet));
        final MineFangWalletActivity wallet = HcLogin.open(MineFangWalletActivity.class, HcLogin.next(middle));
        final TextView total = (TextView) wallet.findViewById(R.id.tv_total);
        HcLogin.waitFor(() -> total.getText().length() > 0);
        assertEquals("1280.00", total.getText().toString());
        assertEquals("1200.00", ((TextView) wallet.findViewById(R.id.tv_available)).getText().toString());
        assertEquals("80.00", ((TextView) wallet.findViewById(R.id.tv_freeze)).getText().toString());

        wallet.findViewById(R.id.rl_recharge).performClick();
        final FBRechargeActivity recharge = HcLogin.open(FBRechargeActivity.class, HcLogin.next(wallet));
        HcLogin.waitFor(() -> {
            TextView fb = (TextView) recharge.findViewById(R.id.activity_fb_recharge_my_fb);
            return fb.getText().length() > 0;
        });
        assertEquals("1280.00", ((TextView) recharge.findViewById(R.id.activity_fb_recharge_my_fb)).getText().toString());
        assertEquals("hc_test", ((TextView) recharge.findViewById(R.id.activity_fb_recharge_account)).getText().toString());

        recharge.findViewById(R.id.activity_fb_recharge_count_second).performClick();
        recharge.findViewById(R.id.activity_fb_recharge_charge).performClick();
        HcLogin.waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());

        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_coin_orders").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("\"coincount\":\"900\"") && store.contains("\"paytype\":\"alipay\""));
        assertTrue(store, store.contains("\"paystatus\":\"unpaid\""));
    }

    /** The wallet opened while the server is down shows the failure strip; a finger on it, the server up again, shows the balances alone. */
    @Test
    public void aRetriedLoadHidesTheFailureStrip() throws Exception {
        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_balance_new));
        MineFangWalletMiddleActivity middle = HcLogin.open(MineFangWalletMiddleActivity.class, HcLogin.next(mine));
        HSession.tap(middle.findViewById(R.id.rl_wallet));
        Intent opened = HcLogin.next(middle);
        MineFangWalletActivity wallet;
        StandInServer.stopHttp();
        try {
            wallet = HcLogin.open(MineFangWalletActivity.class, opened);
            HcLogin.waitFor(() -> wallet.findViewById(R.id.ll_report_error).isShown());
        } finally {
            StandInServer.restartHttp();
        }
        HSession.tap(wallet.findViewById(R.id.ll_report_error));
        TextView total = (TextView) wallet.findViewById(R.id.tv_total);
        HcLogin.waitFor(() -> "1280.00".equals(total.getText().toString()));
        assertEquals("1280.00", total.getText().toString());
        assertFalse(wallet.findViewById(R.id.ll_report_error).isShown());
    }
}
