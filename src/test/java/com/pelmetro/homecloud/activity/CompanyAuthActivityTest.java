package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's company verification (RoleRigisterActivity opens it with the registered temporary user after
 * a company registration): with the licence photo uploaded and the form filled, the submit posts
 * qual/company/authe as that user and goes on to the tabs as a verified company.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class CompanyAuthActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    @Test
    public void filledFormWithLicenceIsPostedAndOpensTheTabs() throws Exception {
        Userinfo temp = new Userinfo();
        temp.PassportID = "30061";
        temp.PassportUserName = "hc_company";
        temp.SfutCookie = "sfut-auth-company";
        temp.sfyt = "sfyt-auth-company";
        temp.customerType = 2L;
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }

        CompanyAuthActivity activity = Robolectric.buildActivity(CompanyAuthActivity.class,
                new Intent(SolviVoApplication.getSelf(), CompanyAuthActivity.class).putExtra("tempInfo", temp)).setup().get();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            idle();
        }
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no album opened", album);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog uploading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && uploading.isShowing(); i++) {
            idle();
        }
        activity.findViewById(R.id.et_city).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), city.getComponent().getClassName());
        shadowOf(activity).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("cityName", "南京"));
        ((TextView) activity.findViewById(R.id.tv_company)).setText("测试家居有限公司");
        ((EditText) activity.findViewById(R.id.et_auth_person)).setText("王法人");
        ((EditText) activity.findViewById(R.id.et_auth_number)).setText("91320100MA1TEST01X");
        ((EditText) activity.findViewById(R.id.et_contact_name)).setText("李联系");
        ((EditText) activity.findViewById(R.id.et_contact_phone)).setText("13800000061");
        activity.findViewById(R.id.tv_submit).performClick();
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened after submitting: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        Userinfo user = SolviVoApplication.getSelf().getUserInfo();
        assertEquals("sfut-auth-company", user.SfutCookie);
        assertEquals("测试家居有限公司", user.displayName);
        assertEquals("南京", user.BCity);
        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_company_auth").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("\"sfut\":\"sfut-auth-company\",\"city\":\"南京\",\"name\":\"测试家居有限公司\",\"enterpriseLegalPersonName\":\"王法人\",\"businessLicenceCode\":\"91320100MA1TEST01X\",\"contactName\":\"李联系\",\"contactTelephone\":\"13800000061\",\"authType\":\"0\""));
    }
}
