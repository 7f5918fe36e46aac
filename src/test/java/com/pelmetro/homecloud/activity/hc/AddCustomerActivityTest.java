package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HC's add-customer choice (customer list's 添加): 手动添加 opens the manual form with the list's company settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AddCustomerActivityTest {

    @Test
    public void manualAddOpensTheFormWithTheCompany() {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as NewCustomerListActivity starts it (request 101) with the list's companyid / isdependdesigner
        AddCustomerActivity activity = Robolectric.buildActivity(AddCustomerActivity.class,
                new Intent().putExtra("companyid", "801").putExtra("isdependdesigner", "0")).setup().get();
        activity.findViewById(R.id.manual_add).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoQRcodeAddClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("801", next.getStringExtra("companyid"));
        assertEquals("0", next.getStringExtra("isdependdesigner"));
    }
}
