package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.activity.hc.PublishDynamicStateTest.ScarceMemory;
import com.pelmetro.homecloud.activity.hc.TxytProductDetailActivity;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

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
import java.util.Arrays;

import standin.StandInServer;

/**
 * HC's company verification: an account with no HC identity logs in, registers as a company
 * (RoleRigisterActivity) and is sent here; the city comes from the city picker (xfds/citylist);
 * 企业名称 opens the company search (Company/
 * GetCompanyListByName), and the company picked there fills the licence number and legal person
 * (Company/GetCompanyInfo); with the licence photo uploaded and the contact filled, the submit posts
 * qual/company/authe as that user and goes on to the tabs as a verified company, which the
 * mine tab's 企业认证 then shows (qual/company).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class CompanyAuthActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void filledFormWithLicenceIsPostedAndOpensTheTabs() throws Exception {
        RoleRigisterActivity register = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_company", "hc_company123"));
        assertEquals("取消", ((TextView) register.findViewById(R.id.role_select_cancel_tv)).getText().toString());
        assertEquals("家创", ((TextView) register.findViewById(R.id.tv_jc)).getText().toString());
        assertEquals("设计师", ((TextView) register.findViewById(R.id.tv_sjs)).getText().toString());
        assertEquals("装修公司", ((TextView) register.findViewById(R.id.tv_zs)).getText().toString());
        HSession.tap(register.findViewById(R.id.tv_zs));
        Intent auth = HcLogin.next(register);
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }

        CompanyAuthActivity activity = Robolectric.buildActivity(CompanyAuthActivity.class, auth).setup().get();
        HcLogin.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no album opened", album);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog uploading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !uploading.isShowing());
        // the city picker lists the cities of xfds/citylist; the tapped one comes back
        activity.findViewById(R.id.et_city).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, city).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.lv_select_city);
        HcLogin.waitFor(() -> cities.getAdapter().getCount() == 5);
        View nanjing = cities.getAdapter().getView(2, null, cities);
        assertEquals("南京", ((TextView) nanjing.findViewById(R.id.tv_city_item)).getText().toString());
        cities.performItemClick(nanjing, 2, 2);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(city, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        activity.findViewById(R.id.tv_company).performClick();
        PopupWindow search = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(search.isShowing());
        ((EditText) search.getContentView().findViewById(R.id.et_search)).setText("家居");
        ListView companies = (ListView) search.getContentView().findViewById(R.id.lv_search);
        HcLogin.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 1);
        companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
        EditText licence = (EditText) activity.findViewById(R.id.et_auth_number);
        HcLogin.waitFor(() -> licence.getText().length() > 0);
        assertEquals("测试家居有限公司", ((TextView) activity.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("王法人", ((EditText) activity.findViewById(R.id.et_auth_person)).getText().toString());
        assertEquals("13800000061", ((EditText) activity.findViewById(R.id.et_contact_phone)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_contact_name)).setText("李联系");
        activity.findViewById(R.id.tv_submit).performClick();
        HcLogin.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened after submitting: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        String store = HcLogin.store("hc_company_auth");
        assertTrue(store, store.contains("\"enterpriseLegalPersonName\":\"王法人\",\"businessLicenceCode\":\"91320100MA1TEST01X\",\"contactName\":\"李联系\",\"contactTelephone\":\"13800000061\",\"authType\":\"0\""));

        // 我的 reads the verified company (customer/customerDetail); its 企业认证 shows it again (qual/company)
        MineActivity mine = HcLogin.mine(next);
        assertEquals("已认证", ((TextView) mine.findViewById(R.id.tv_confirm_private)).getText().toString());
        assertEquals("测试家居有限公司", ((TextView) mine.findViewById(R.id.tv_company)).getText().toString());
        mine.findViewById(R.id.rl_proof).performClick();
        CompanyAuthActivity again = HcLogin.open(CompanyAuthActivity.class, HcLogin.next(mine));
        TextView company = (TextView) again.findViewById(R.id.tv_company);
        HcLogin.waitFor(() -> "测试家居有限公司".equals(company.getText().toString()));
        assertEquals("测试家居有限公司", company.getText().toString());
        assertEquals("91320100MA1TEST01X", ((EditText) again.findViewById(R.id.et_auth_number)).getText().toString());
        assertEquals("王法人", ((EditText) again.findViewById(R.id.et_auth_person)).getText().toString());
        assertEquals("南京", ((TextView) again.findViewById(R.id.et_city)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.tv_submit).getVisibility());

        // the next login finds the verified company (user/management): 我的 reads it, and its 资料 the company's city
        MineActivity relogged = HcLogin.mine(HcLogin.login("hc_company", "hc_company123"));
        assertEquals("已认证", ((TextView) relogged.findViewById(R.id.tv_confirm_private)).getText().toString());
        assertEquals("测试家居有限公司", ((TextView) relogged.findViewById(R.id.tv_company)).getText().toString());
        HcLogin.tap(relogged.findViewById(R.id.tv_company));
        MineInfoActivity info = HcLogin.open(MineInfoActivity.class, HcLogin.next(relogged));
        assertEquals("公司名称", ((TextView) info.findViewById(R.id.person_or_company)).getText().toString());
        assertEquals("南京", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
    }

    /** A licence code that matches no company record is refused (401); after two the manual review is kept pending. */
    @Test
    public void aLicenceOfNoCompanyIsRefusedAndTheManualReviewIsKeptPending() throws Exception {
        RoleRigisterActivity register = Robolectric.buildActivity(RoleRigisterActivity.class,
                HcLogin.login("hc_manual", "hc_manual123")).setup().get();
        HSession.tap(register.findViewById(R.id.tv_zs));
        CompanyAuthActivity activity = Robolectric.buildActivity(CompanyAuthActivity.class, HcLogin.next(register)).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !loading.isShowing());
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "licence2.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog uploading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !uploading.isShowing());
        activity.findViewById(R.id.et_city).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, city).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.lv_select_city);
        HcLogin.waitFor(() -> cities.getAdapter().getCount() == 5);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if ("北京".equals(((TextView) row.findViewById(R.id.tv_city_item)).getText().toString())) {
                cities.performItemClick(row, i, i);
            }
        }
        shadowOf(activity).receiveResult(city, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // a company the search does not find, typed in the popup and taken with 确定
        activity.findViewById(R.id.tv_company).performClick();
        View search = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) search.findViewById(R.id.et_search)).setText("新星装饰有限公司");
        search.findViewById(R.id.tv_cancel).performClick();
        ((EditText) activity.findViewById(R.id.et_auth_person)).setText("周法人");
        ((EditText) activity.findViewById(R.id.et_auth_number)).setText("91110000MA0TEST99Q");
        ((EditText) activity.findViewById(R.id.et_contact_name)).setText("周联系");
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            activity.findViewById(R.id.tv_submit).performClick();
            HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("企业名称与统一社会信用代码不一致，请核对后再试", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_personnal_confirm).getVisibility());
        activity.findViewById(R.id.tv_personnal_confirm).performClick();
        assertEquals(MainTabActivity.class.getName(), HcLogin.next(activity).getComponent().getClassName());
        assertEquals("人工审核提交成功", ShadowToast.getTextOfLatestToast());
        String store = HcLogin.store("hc_company_auth");
        assertTrue(store, store.contains("\"sfut\":\"sfut-auth-manual\",\"type\":\"2\",\"identityType\":\"[7]\",\"status\":\"1\""));
        assertTrue(store, store.contains("\"city\":\"北京\",\"frameContactCode\":\"\",\"customerType\":\"2\",\"name\":\"新星装饰有限公司\""));
        assertTrue(store, store.contains("\"enterpriseLegalPersonName\":\"周法人\",\"businessLicenceCode\":\"91110000MA0TEST99Q\",\"contactName\":\"周联系\",\"contactTelephone\":\"13800000065\",\"authType\":\"1\""));
    }

    /**
     * A fresh company (hc_newco) opening its verification is not offered 人工审核 before any refusal; leaving it
     * for later, 我的 finds the new customer unverified, and the next login opens the tabs, not the roles.
     */
    @Test
    public void aFreshCompanyIsNotOfferedTheManualReviewAndMayVerifyLater() throws Exception {
        RoleRigisterActivity register = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_newco", "hc_newco123"));
        HSession.tap(register.findViewById(R.id.tv_zs));
        CompanyAuthActivity activity = HcLogin.open(CompanyAuthActivity.class, HcLogin.next(register));
        Dialog loading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !loading.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_personnal_confirm).getVisibility());

        activity.findViewById(R.id.iv_login_top).performClick();
        MineActivity mine = HcLogin.mine(HcLogin.next(activity));
        assertEquals("未认证", ((TextView) mine.findViewById(R.id.tv_confirm_private)).getText().toString());
        assertEquals("hc_newco", ((TextView) mine.findViewById(R.id.tv_company)).getText().toString());
        assertEquals(MainTabActivity.class.getName(), HcLogin.login("hc_newco", "hc_newco123").getComponent().getClassName());
    }

    /**
     * A company not yet verified (hc_buyco) that taps 立即购买 on 天下优推装修's page is sent to 企业认证 (去认证);
     * verified there, it goes back to the product page: the tabs are not opened.
     */
    @Test
    public void aCompanyVerifiedFromAProductPageGoesBackToIt() throws Exception {
        RoleRigisterActivity register = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_buyco", "hc_buyco123"));
        HSession.tap(register.findViewById(R.id.tv_zs));
        HcLogin.next(register); // the verification, left for later
        HomeMainActivity home = HcLogin.home("hc_buyco", "hc_buyco123");
        TxytProductDetailActivity product = HcLogin.open(TxytProductDetailActivity.class, HcLogin.icon(home, "天下优推装修"));
        HSession.tap(product.findViewById(R.id.ll_gotobuy));
        JcSession.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去认证").performClick();
        CompanyAuthActivity activity = HcLogin.open(CompanyAuthActivity.class, HcLogin.next(product));
        Dialog loading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !loading.isShowing());
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "licence4.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog uploading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !uploading.isShowing());
        activity.findViewById(R.id.et_city).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, city).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.lv_select_city);
        HcLogin.waitFor(() -> cities.getAdapter().getCount() == 5);
        cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);
        shadowOf(activity).receiveResult(city, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        activity.findViewById(R.id.tv_company).performClick();
        View search = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) search.findViewById(R.id.et_search)).setText("测试家居有限公司");
        search.findViewById(R.id.tv_cancel).performClick();
        ((EditText) activity.findViewById(R.id.et_auth_person)).setText("王法人");
        ((EditText) activity.findViewById(R.id.et_auth_number)).setText("91320100MA1TEST01X");
        ((EditText) activity.findViewById(R.id.et_contact_name)).setText("吴联系");

        ShadowToast.reset();
        activity.findViewById(R.id.tv_submit).performClick();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull("opened after verifying from the product page", shadowOf(activity).getNextStartedActivity());
    }

    /** After a licence photo is uploaded, one that cannot be read (gone from the phone) is turned down: nothing is uploaded again. */
    @Test
    public void anUnreadableLicencePhotoIsTurnedDownAndTheFirstIsNotUploadedAgain() throws Exception {
        RoleRigisterActivity register = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_badco", "hc_badco123"));
        HSession.tap(register.findViewById(R.id.tv_zs));
        CompanyAuthActivity activity = HcLogin.open(CompanyAuthActivity.class, HcLogin.next(register));
        Dialog loading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !loading.isShowing());
        File photo = new File(SolviVoApplication.getSelf().getCacheDir(), "licence5.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog uploading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !uploading.isShowing());

        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo.getParent(), "gone.jpg"))));
        assertSame("an upload started again", chooser, ShadowDialog.getLatestDialog());
        assertEquals("图片读取失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** A 1.5 MB licence photo from the album that runs out of memory at its first rate (2) is decoded at the next one and uploaded. */
    @Test
    @Config(shadows = ScarceMemory.class)
    public void aLargeAlbumLicenceIsDecodedAtARaisedRate() throws Exception {
        ScarceMemory.rates.clear();
        RoleRigisterActivity register = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_bigco", "hc_bigco123"));
        HSession.tap(register.findViewById(R.id.tv_zs));
        CompanyAuthActivity activity = HcLogin.open(CompanyAuthActivity.class, HcLogin.next(register));
        Dialog loading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !loading.isShowing());
        File photo = ScarceMemory.largePhoto(SolviVoApplication.getSelf().getCacheDir(), "licence3.jpg");
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Thread.sleep(5); // the pick takes a moment: its copy is not named (by the millisecond) as the temp file
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Arrays.asList(2, 3), ScarceMemory.rates);
        Dialog uploading = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !uploading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
