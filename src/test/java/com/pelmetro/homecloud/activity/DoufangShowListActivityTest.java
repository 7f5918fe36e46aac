package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** HC's own short videos and pictures (the home page's 抖房 icon): the user's posts of doufang/getDouFangByMySelfList. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DoufangShowListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void listsTheUsersPosts() {
        // hc_cloud is verified (抖房 asks others to verify first) and has posted before (else 抖房 opens
        // the publishing); 抖房 checks for the camera, the microphone and the phone's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        DoufangShowListActivity activity = HcLogin.open(DoufangShowListActivity.class, HcLogin.icon(home, "抖房"));
        ListView list = (ListView) activity.findViewById(R.id.lv_doufang);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("样板间实拍", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("测试楼盘", ((TextView) row.findViewById(R.id.tv_fangname)).getText().toString());
        assertTrue(activity.findViewById(R.id.ll_no_data).getVisibility() != View.VISIBLE);
    }
}
