package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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

import standin.StandInServer;

/**
 * HC's 家创 customer details (customer list row for identity 8): the customer and its product
 * details come from /order/getOrderDetail/; 回访 opens the revisit form for the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class JCBCustomerDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCustomerIsShownAndRevisitOpensForTheOrder() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "8";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as NewCustomerListActivity builds it for a 家创 user
        JCBCustomerDetailsActivity activity = Robolectric.buildActivity(JCBCustomerDetailsActivity.class,
                new Intent().putExtra("orderId", "8101")).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.jcb_customer_details_name_tv);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("jc_liu", name.getText().toString());
        assertEquals("来源：建材帮", ((TextView) activity.findViewById(R.id.jcb_customer_details_laiyuan_tv)).getText().toString());
        ListView rows = (ListView) activity.findViewById(R.id.jcb_customer_details_content_lv);
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("意向品类", ((TextView) first.findViewById(R.id.jcb_customer_details_key_tv)).getText().toString());
        assertEquals("地板", ((TextView) first.findViewById(R.id.jcb_customer_details_value_tv)).getText().toString());

        activity.findViewById(R.id.jcb_customer_details_bottom_revisit_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RevisitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8101", next.getStringExtra("orderId"));
    }
}
