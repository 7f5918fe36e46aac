package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.MineInfoEntity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * 我的 → 我的资料 → 头像: the Mine tab loads customer/customerDetail (and the fang-coin record's
 * createtime), and a tap on the name opens MineInfoActivity with that record, which shows it; a tap on
 * the photo opens the avatar upload, where a photo picked from the album is uploaded (upload/wap2) and
 * saved as the customer's avatar (customer/updateCustomerAvatar), which 我的资料 then carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class UploadHeadPortraitActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 我的 of the tabs the Intent opens, then a tap on the name once the profile has answered. */
    private static MineInfoActivity info(Intent tabs) {
        MineActivity mine = HcLogin.mine(tabs);
        TextView company = (TextView) mine.findViewById(R.id.tv_company);
        TextView money = (TextView) mine.findViewById(R.id.tv_money);
        HcLogin.waitFor(() -> "测试顾问".equals(company.getText().toString()) && "1280.00".equals(money.getText().toString()));
        company.performClick();
        return HcLogin.open(MineInfoActivity.class, HcLogin.next(mine));
    }

    @Test
    public void theInfoShowsTheProfileAndAnAlbumPhotoBecomesTheAvatar() throws Exception {
        Intent tabs = HcLogin.login();
        MineInfoActivity info = info(tabs);
        assertEquals("测试顾问", text(info, R.id.tv_person_name));
        assertEquals("hc_test", text(info, R.id.tv_user_name));
        assertEquals("13800000003", text(info, R.id.tv_phone));
        assertEquals("北京", text(info, R.id.tv_city));
        assertEquals("30001", text(info, R.id.tv_id));
        assertEquals("2026-01-05", text(info, R.id.tv_time));

        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        HSession.tap(info.findViewById(R.id.iv_photo));
        UploadHeadPortraitActivity activity = HcLogin.open(UploadHeadPortraitActivity.class, HcLogin.next(info));
        activity.findViewById(R.id.tv_head_portrait_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        HcLogin.waitFor(activity::isFinishing);
        assertTrue("the screen did not finish: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // saved on the server: 我的资料, opened again from 我的, carries the uploaded file
        String avatar = ((MineInfoEntity) info(tabs).getIntent().getSerializableExtra("info")).profileUrl;
        assertTrue(avatar, avatar != null && avatar.startsWith(System.getProperty("solvivo.server") + "/files/"));
    }
}
