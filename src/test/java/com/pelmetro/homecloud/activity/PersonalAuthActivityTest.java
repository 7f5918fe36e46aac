package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.PublishDynamicStateTest.ScarceMemory;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import standin.StandInServer;

/**
 * HC's personal verification: hc_designer, with no HC identity yet, registers a designer
 * (RoleRigisterActivity) and lands on PersonalAuthActivity; the ID card photo from the album is
 * uploaded and read by the OCR endpoint, which fills name and ID number; with a city chosen, the
 * submit (qual/individual/authe) goes on to the tabs. 我的 then reads 已认证 with his name, its
 * 实名认证 (ConfirmInfoActivity) shows name and masked ID, and his next login keeps the verified designer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class PersonalAuthActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void uploadedIdCardIsReadAndTheVerificationIsKept() throws Exception {
        RoleRigisterActivity roles = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_designer", "hc_designer123"));
        HSession.tap(roles.findViewById(R.id.tv_sjs));
        PersonalAuthActivity activity = HcLogin.open(PersonalAuthActivity.class, HcLogin.next(roles));
        String registrations = HcLogin.store("hc_registrations");
        assertTrue(registrations, registrations.contains("\"sfut\":\"sfut-auth-designer\",\"type\":\"1\",\"identityType\":\"[4]\""));
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "idcard.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        activity.findViewById(R.id.activity_personal_auth_new_imageview).performClick();
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) pop.getContentView().findViewById(R.id.bottom_pop_lv);
        choices.performItemClick(null, 1, 1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no album opened", album);
        // picked first while the server is down: the upload's progress dialog goes and the failure is told
        StandInServer.stopHttp();
        try {
            shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            HcLogin.waitFor(() -> "上传头像失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.restartHttp();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditText name = (EditText) activity.findViewById(R.id.activity_personal_auth_new_name_edit);
        EditText idNo = (EditText) activity.findViewById(R.id.activity_personal_auth_new_idno_edit);
        HcLogin.waitFor(() -> idNo.getText().length() > 0);
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), "张设计", name.getText().toString());
        assertEquals("110101199001011234", idNo.getText().toString());

        activity.findViewById(R.id.activity_personal_auth_new_city_edit).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), city.getComponent().getClassName());
        shadowOf(activity).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("cityName", "杭州"));

        activity.findViewById(R.id.activity_personal_auth_new_submit).performClick();
        Intent next = HcLogin.next(activity);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

        // 我的 reads the verification (customer/customerDetail), and its 实名认证 shows it (qual/individual)
        MineActivity mine = HcLogin.mine(next);
        assertEquals("已认证", ((TextView) mine.findViewById(R.id.tv_confirm_private)).getText().toString());
        assertEquals("张设计", ((TextView) mine.findViewById(R.id.tv_company)).getText().toString());
        HcLogin.tap(mine.findViewById(R.id.rl_proof));
        ConfirmInfoActivity info = HcLogin.open(ConfirmInfoActivity.class, HcLogin.next(mine));
        TextView id = (TextView) info.findViewById(R.id.tv_confirm_personid_2);
        HcLogin.waitFor(() -> id.getText().length() > 0);
        assertEquals("张设计", ((TextView) info.findViewById(R.id.tv_real_person_name_2)).getText().toString());
        assertEquals("110************234", id.getText().toString());

        // his next login finds the verified designer (user/management): 我的 reads 已认证 and its 实名认证 shows it
        MineActivity relogged = HcLogin.mine(HcLogin.login("hc_designer", "hc_designer123"));
        assertEquals("已认证", ((TextView) relogged.findViewById(R.id.tv_confirm_private)).getText().toString());
        assertEquals("张设计", ((TextView) relogged.findViewById(R.id.tv_company)).getText().toString());
        HcLogin.tap(relogged.findViewById(R.id.rl_proof));
        ConfirmInfoActivity again = HcLogin.open(ConfirmInfoActivity.class, HcLogin.next(relogged));
        TextView shown = (TextView) again.findViewById(R.id.tv_real_person_name_2);
        HcLogin.waitFor(() -> shown.getText().length() > 0); // its request answered here, not in the next test
        assertEquals("张设计", shown.getText().toString());
    }

    /** An ID card photo from the album whose reading breaks off (one kept online, with the network gone) is turned down. */
    @Test
    public void anUnreadableAlbumIdCardIsTurnedDown() throws Exception {
        RoleRigisterActivity roles = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_badid", "hc_badid123"));
        HSession.tap(roles.findViewById(R.id.tv_sjs));
        PersonalAuthActivity activity = HcLogin.open(PersonalAuthActivity.class, HcLogin.next(roles));
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken off");
            }
        });
        activity.findViewById(R.id.activity_personal_auth_new_imageview).performClick();
        ListView choices = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bottom_pop_lv);
        choices.performItemClick(null, 1, 1);
        ShadowToast.reset();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo));
        assertEquals("图片读取失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** A 1.5 MB ID card photo from the album that runs out of memory at its first rate (2) is decoded at the next one and uploaded. */
    @Test
    @Config(shadows = ScarceMemory.class)
    public void aLargeAlbumIdCardIsDecodedAtARaisedRate() throws Exception {
        ScarceMemory.rates.clear();
        RoleRigisterActivity roles = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_bigid", "hc_bigid123"));
        HSession.tap(roles.findViewById(R.id.tv_sjs));
        PersonalAuthActivity activity = HcLogin.open(PersonalAuthActivity.class, HcLogin.next(roles));
        File photo = ScarceMemory.largePhoto(SolviVoApplication.getSelf().getCacheDir(), "idcard2.jpg");
        activity.findViewById(R.id.activity_personal_auth_new_imageview).performClick();
        ListView choices = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bottom_pop_lv);
        choices.performItemClick(null, 1, 1);
        Thread.sleep(5); // the pick takes a moment: its copy is not named (by the millisecond) as the temp file
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Arrays.asList(2, 3), ScarceMemory.rates);
        HcLogin.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // uploaded and read
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
