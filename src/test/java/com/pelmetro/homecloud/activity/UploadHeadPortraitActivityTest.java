package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.MineInfoEntity;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * 我的资料 → 头像: a photo picked from the album is uploaded (upload/wap2), saved as the customer's
 * avatar (customer/updateCustomerAvatar: the profile's profileUrl), and the screen returns RESULT_OK
 * with the session's PassportAvartar set to the file's URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class UploadHeadPortraitActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void albumPhotoBecomesTheSessionAvatar() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        SolviVoApplication.getSelf().setUserInfo(user);
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }

        UploadHeadPortraitActivity activity = Robolectric.buildActivity(UploadHeadPortraitActivity.class,
                new Intent(SolviVoApplication.getSelf(), UploadHeadPortraitActivity.class)).setup().get();
        activity.findViewById(R.id.tv_head_portrait_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the screen did not finish: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String avatar = SolviVoApplication.getSelf().getUserInfo().PassportAvartar;
        assertTrue(avatar, avatar != null && avatar.startsWith(System.getProperty("solvivo.server") + "/files/"));

        // saved on the server (customer/updateCustomerAvatar): the Mine tab's profile holds it
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView name = (TextView) mine.findViewById(R.id.tv_company);
        for (int i = 0; i < 200 && !"测试顾问".equals(name.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        name.performClick();
        MineInfoEntity info = (MineInfoEntity) shadowOf(mine).getNextStartedActivity().getSerializableExtra("info");
        assertEquals(avatar, info.profileUrl);
    }
}
