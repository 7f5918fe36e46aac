package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

/**
 * HC's product page for 建材宝 (flag 2, from the home page's 建材宝 centre's 购买, or an order's 再次购买):
 * getPackageInfo gives the versions and prices, getAgentSalers the contact's name; 立即购买 shows the
 * first version's price for the default months with its discount and the opening time from
 * getboothopentime; 购买 creates the order (api/create/single) and opens the payment with its number.
 * 天下优推 (flag 1) books the booth first (addboothorder) and sends its id with the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class TxytProductDetailActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StandInServer.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String store(String name) throws Exception {
        try (InputStream in = new URL(base + "/standin/store/" + name).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void buyingTheFirstVersionCreatesTheOrderAndOpensThePayment() throws Exception {
        // hc_jcb (customer 40091, verified): the home's 建材宝 opens its centre, whose 购买 the product page
        HomeMainActivity home = HcLogin.home("hc_jcb", "hc_jcb123");
        OtherManagementActivity centre = HcLogin.open(OtherManagementActivity.class, HcLogin.icon(home, "建材宝"));
        HcLogin.tap(centre.findViewById(R.id.other_management_buy_tv));
        final TxytProductDetailActivity activity = HcLogin.open(TxytProductDetailActivity.class, HcLogin.next(centre));
        assertEquals(2, activity.getIntent().getIntExtra("flag", 0));
        final Field versions = TxytProductDetailActivity.class.getDeclaredField("subversionList");
        versions.setAccessible(true);
        HcLogin.waitFor(() -> "王经理".equals(text(activity.getWindow().getDecorView(), R.id.tv_customer_name))
                && !((List<?>) versions.get(activity)).isEmpty());
        assertEquals("王经理", text(activity.getWindow().getDecorView(), R.id.tv_customer_name));

        HSession.tap(activity.findViewById(R.id.ll_gotobuy));
        final PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull("立即购买 showed no versions", popup);
        final View pop = popup.getContentView();
        HcLogin.waitFor(() -> text(pop, R.id.tv_time).startsWith("开通时间为"));
        assertEquals("建材宝", text(pop, R.id.tv_productName));
        assertEquals("3", text(pop, R.id.tv_num));
        assertEquals("1", text(pop, R.id.tv_duankou_num));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_jcb_duankou).getVisibility());
        assertEquals("1500.0", text(pop, R.id.layout_popup_buy_product_price_dis));
        assertEquals("1350.0", text(pop, R.id.layout_popup_buy_product_price));
        assertEquals("开通时间为 2026-12-20", text(pop, R.id.tv_time));

        HSession.tap(pop.findViewById(R.id.layout_popup_buy_product_buy));
        HcLogin.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no payment after buying", next);
        assertEquals(OrderPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jcb", next.getStringExtra("category"));
        assertEquals(1350.0, next.getDoubleExtra("price", 0), 0.001);
        String tradecode = next.getStringExtra("tradecode");
        assertTrue(tradecode, tradecode != null && tradecode.startsWith("PO"));

        String orders = store("hc_product_orders");
        assertTrue(orders, orders.contains(tradecode));
        assertTrue(orders, orders.contains("\\\"productID\\\":54"));
        assertTrue(orders, orders.contains("\\\"productVersion\\\":\\\"5401\\\""));
        assertTrue(orders, orders.contains("\\\"realityAmount\\\":1350.0"));
        assertTrue(orders, orders.contains("\\\"serviceDateStart\\\":\\\"2026-12-20\\\""));
    }

    @Test
    public void buyingYoutuiBooksTheBoothBeforeTheOrder() throws Exception {
        // 天下优推装修 (flag 1, product 52, the home's icon of that name): its version comes from getPackageInfo
        HomeMainActivity home = HcLogin.home("hc_jcb", "hc_jcb123");
        final TxytProductDetailActivity activity = HcLogin.open(TxytProductDetailActivity.class, HcLogin.icon(home, "天下优推装修"));
        final Field versions = TxytProductDetailActivity.class.getDeclaredField("subversionList");
        versions.setAccessible(true);
        HcLogin.waitFor(() -> !((List<?>) versions.get(activity)).isEmpty());

        HSession.tap(activity.findViewById(R.id.ll_gotobuy));
        final View pop = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        HcLogin.waitFor(() -> text(pop, R.id.tv_time).startsWith("开通时间为"));
        assertEquals("优推装修版", text(pop, R.id.tv_productName));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_txyt_loupan_num).getVisibility());
        assertEquals("540.0", text(pop, R.id.layout_popup_buy_product_price));

        // 购买: the booth order (addboothorder) first, its id goes with the order (api/create/single)
        HSession.tap(pop.findViewById(R.id.layout_popup_buy_product_buy));
        HcLogin.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no payment after buying", next);
        assertEquals(OrderPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ytzc", next.getStringExtra("category"));
        String booths = store("path:refresh/homecloudbooth/addboothorder");
        assertTrue(booths, booths.contains("\"productid\":\"5201\"") && booths.contains("\"bid\":\"40091\""));
        String booth = booths.replaceAll("(?s).*\"boothorderid\":\"(BO[0-9]+)\".*", "$1");
        String orders = store("hc_product_orders");
        assertTrue(orders, orders.contains(next.getStringExtra("tradecode")) && orders.contains("\\\"bizUniqueID\\\":\\\"" + booth + "\\\""));
    }
}
