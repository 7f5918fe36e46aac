package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * HC's 天下潜客 product page (category txy, from ProductDetailTXYTRYActivity's 购买 or an order's 再次购买):
 * getPackageInfo (productId 51) gives the versions, 立即购买 shows the first one's price with its
 * discount, and 购买 creates the order (api/create/single) and opens the payment with its number;
 * 申请试用 is offered only to a customer with no paid order of it (api/display/getOrderInfosCount).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ProductDetailActivityTest {

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void buyingTheFirstVersionCreatesTheOrderAndOpensThePayment() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30051";
        user.PassportUserName = "hc_txy";
        user.customerId = "40051";
        user.sfyt = "sfyt-hc-40051";
        user.BCity = "北京";
        user.BStatus = 3;
        user.customerType = 2;
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);

        final ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("category", "txy")).setup().get();
        final Field versions = ProductDetailActivity.class.getDeclaredField("subversionList");
        versions.setAccessible(true);
        waitUntil(() -> "王经理".equals(text(activity.getWindow().getDecorView(), R.id.tv_customer_name))
                && !((List<?>) versions.get(activity)).isEmpty());

        activity.findViewById(R.id.ll_gotobuy).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull("立即购买 showed no versions", popup);
        final View pop = popup.getContentView();
        waitUntil(() -> pop.findViewById(R.id.popup_buy_product_kaitong_ll).getVisibility() == View.VISIBLE);
        assertEquals("天下潜客", text(pop, R.id.tv_productName));
        assertEquals("800.0", text(pop, R.id.layout_popup_buy_product_price_dis));
        assertEquals("720.0", text(pop, R.id.layout_popup_buy_product_price));

        pop.findViewById(R.id.layout_popup_buy_product_buy).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no payment after buying", next);
        assertEquals(OrderPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("txy", next.getStringExtra("category"));
        assertEquals(720.0, next.getDoubleExtra("price", 0), 0.001);
        String tradecode = next.getStringExtra("tradecode");
        assertTrue(tradecode, tradecode != null && tradecode.startsWith("PO"));

        String orders;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_product_orders").openStream()) {
            orders = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(orders, orders.contains(tradecode) && orders.contains("\\\"productID\\\":51")
                && orders.contains("\\\"productVersion\\\":\\\"5101\\\""));
    }

    @Test
    public void aCustomerWithThePaidCloudIsNotOfferedTheTrial() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30061";
        user.PassportUserName = "hc_cloud";
        user.customerId = "40061";
        user.BStatus = 3;
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // 40061 holds the paid order HC20261120006 of product 51 (api/display/getOrderInfosCount counts 1)
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("category", "txy")).setup().get();
        View trial = activity.findViewById(R.id.product_detail_txy_try_ll);
        waitUntil(() -> trial.getVisibility() == View.GONE);
        assertEquals(View.GONE, trial.getVisibility());
    }
}
