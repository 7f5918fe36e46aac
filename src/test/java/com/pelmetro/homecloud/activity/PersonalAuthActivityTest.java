package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's personal verification (RoleRigisterActivity opens it after registering a designer): the ID
 * card photo from the album is uploaded and read by the OCR endpoint, which fills name and ID number;
 * with a city chosen, the submit posts qual/individual/authe and goes on to the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class PersonalAuthActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    @Test
    public void uploadedIdCardIsReadAndTheVerificationIsPosted() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30051";
        user.PassportUserName = "hc_designer";
        user.SfutCookie = "sfut-auth-designer";
        user.sfyt = "sfyt-auth-designer";
        user.customerType = 1;
        SolviVoApplication.getSelf().setUserInfo(user);
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "idcard.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }

        PersonalAuthActivity activity = Robolectric.buildActivity(PersonalAuthActivity.class,
                new Intent(SolviVoApplication.getSelf(), PersonalAuthActivity.class)).setup().get();
        activity.findViewById(R.id.activity_personal_auth_new_imageview).performClick();
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) pop.getContentView().findViewById(R.id.bottom_pop_lv);
        choices.performItemClick(null, 1, 1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no album opened", album);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditText name = (EditText) activity.findViewById(R.id.activity_personal_auth_new_name_edit);
        EditText idNo = (EditText) activity.findViewById(R.id.activity_personal_auth_new_idno_edit);
        for (int i = 0; i < 200 && idNo.getText().length() == 0; i++) {
            idle();
        }
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), "张设计", name.getText().toString());
        assertEquals("110101199001011234", idNo.getText().toString());

        activity.findViewById(R.id.activity_personal_auth_new_city_edit).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), city.getComponent().getClassName());
        shadowOf(activity).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("cityName", "杭州"));

        activity.findViewById(R.id.activity_personal_auth_new_submit).performClick();
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened after submitting: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("杭州", SolviVoApplication.getSelf().getUserInfo().BCity);
        assertEquals("张设计", SolviVoApplication.getSelf().getUserInfo().displayName);
        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_personal_auth").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("\"sfut\":\"sfut-auth-designer\",\"city\":\"杭州\",\"realName\":\"张设计\",\"identityCard\":\"110101199001011234\""));
    }
}
