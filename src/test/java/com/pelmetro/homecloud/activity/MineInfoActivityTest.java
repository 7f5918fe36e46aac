package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
 * HC's 我的资料: the Mine tab loads customer/customerDetail (and the fang-coin record's createtime),
 * and a tap on the name opens MineInfoActivity with that record, which shows it; a tap on the photo
 * goes to the avatar upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class MineInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String text(MineInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabOpensTheUsersInfoFromTheServer() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        user.customerId = "40001";
        user.customerType = 1;
        user.roleType = "1";
        SolviVoApplication.getSelf().setUserInfo(user);

        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView company = (TextView) mine.findViewById(R.id.tv_company);
        TextView money = (TextView) mine.findViewById(R.id.tv_money);
        for (int i = 0; i < 200 && !("测试顾问".equals(company.getText().toString())
                && "1280.00".equals(money.getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        company.performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertNotNull("the name opened nothing", open);
        assertEquals(MineInfoActivity.class.getName(), open.getComponent().getClassName());

        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class, open).setup().get();
        assertEquals("测试顾问", text(info, R.id.tv_person_name));
        assertEquals("hc_test", text(info, R.id.tv_user_name));
        assertEquals("13800000003", text(info, R.id.tv_phone));
        assertEquals("北京", text(info, R.id.tv_city));
        assertEquals("30001", text(info, R.id.tv_id));
        assertEquals("2026-01-05", text(info, R.id.tv_time));

        info.findViewById(R.id.iv_photo).performClick();
        Intent photo = shadowOf(info).getNextStartedActivity();
        assertEquals(UploadHeadPortraitActivity.class.getName(), photo.getComponent().getClassName());
    }
}
