package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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

/** HC's own short videos and pictures (opened from the home tab): the posts of doufang/getDouFangByMySelfList. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DoufangShowListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void listsTheConsultantsPosts() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        SolviVoApplication.getSelf().setUserInfo(user);

        DoufangShowListActivity activity = Robolectric.buildActivity(DoufangShowListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_doufang);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("样板间实拍", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("测试楼盘", ((TextView) row.findViewById(R.id.tv_fangname)).getText().toString());
        assertTrue(activity.findViewById(R.id.ll_no_data).getVisibility() != View.VISIBLE);
    }
}
