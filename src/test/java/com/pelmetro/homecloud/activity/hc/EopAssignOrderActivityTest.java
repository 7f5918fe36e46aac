package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ServiceList;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HC's order assignment (customer details' 派单): one row per service role; a row opens the staff pick
 * for that role and order, and the member picked there (result 333) is written into the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class EopAssignOrderActivityTest {

    @Test
    public void aRoleRowPicksItsStaff() {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        user.knowcurrent = 5;
        SolviVoApplication.getSelf().setUserInfo(user);
        // as EopCustomerDetailsActivity starts it
        Intent intent = new Intent().putExtra("ServiceList", new ServiceList()).putExtra("orderid", "7101");
        EopAssignOrderActivity activity = Robolectric.buildActivity(EopAssignOrderActivity.class, intent).setup().visible().get();
        ListView roles = (ListView) activity.findViewById(R.id.lv);
        assertEquals(5, roles.getAdapter().getCount());
        roles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        roles.layout(0, 0, 480, 800);

        View first = roles.getChildAt(0);
        assertEquals("分派工程管家", ((TextView) first.findViewById(R.id.tv_servicetype)).getText().toString());
        first.findViewById(R.id.lv_rl_item).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(EopAssignStaffActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(4, pick.getIntExtra("askType", 0));
        assertEquals("7101", pick.getStringExtra("orderid"));
        assertEquals("分派工程管家", pick.getStringExtra("role"));

        Intent chosen = new Intent().putExtra("position", 0).putExtra("name", "赵设计")
                .putExtra("askType", 4).putExtra("soufunid", "20002");
        shadowOf(activity).receiveResult(pick, 333, chosen);
        assertEquals("赵设计", ((TextView) roles.getChildAt(0).findViewById(R.id.tv_personname)).getText().toString());
    }
}
