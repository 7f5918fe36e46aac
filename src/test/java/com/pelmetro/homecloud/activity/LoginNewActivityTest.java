package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's account login: applogin.api, then user/management picks the consultant identity (7) and the
 * tabs open with the session of that identity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class LoginNewActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static LoginNewActivity login(String user, String password) throws InterruptedException {
        LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        HcLogin.tap(activity.findViewById(R.id.btn_login));
        return activity;
    }

    private static void waitFor(LoginNewActivity activity, String toast) {
        HcLogin.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || (toast != null && toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** hc_test logs in on this screen, as a user does (HC's chat tests start here); returns the intent it opens. */
    public static Intent signIn() throws InterruptedException {
        StandInServer.start();
        LoginNewActivity activity = login("hc_test", "hc_pass123");
        waitFor(activity, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened after login", next);
        return next;
    }

    @Test
    public void accountLoginOpensTheTabsAsConsultant() throws Exception {
        Intent next = signIn();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30001", SolviVoApplication.getSelf().getUserInfo().PassportID);
        assertEquals("sfyt-hc-30001", SolviVoApplication.getSelf().getUserInfo().sfyt);
        assertEquals("7", SolviVoApplication.getSelf().getUserInfo().identityTypeVosId);
    }

    @Test
    public void wrongPasswordShowsTheReasonAndStays() throws Exception {
        LoginNewActivity activity = login("hc_test", "wrong");
        waitFor(activity, "用户名或密码错误");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the password stays hidden; 验证码登录 shows the phone and code in place of the name and password
        assertTrue(((EditText) activity.findViewById(R.id.et_login_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(activity.findViewById(R.id.et_login_phone).isShown());
        HSession.tap(activity.findViewById(R.id.tv_login_phone));
        assertFalse(activity.findViewById(R.id.et_login_password).isShown());
        assertTrue(activity.findViewById(R.id.et_login_phone).isShown());
        assertTrue(activity.findViewById(R.id.tv_login_getcode).isShown());
    }

    @Test
    public void aSavedAccountDeletedFromTheListIsGoneAtTheNextStart() throws Exception {
        signIn();
        LoginNewActivity again = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        assertEquals("hc_pass123", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
        HcLogin.tap(again.findViewById(R.id.rl_login_username_num));
        ListView saved = (ListView) shadowOf(again.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_login_popupwindow);
        HcLogin.waitFor(() -> saved.getChildCount() == 1);
        HcLogin.tap(saved.getChildAt(0).findViewById(R.id.iv_login_popupwindow));
        // the next start offers no saved account and fills in no password
        LoginNewActivity next = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.rl_login_username_num).getVisibility());
        assertEquals("", ((EditText) next.findViewById(R.id.et_login_password)).getText().toString());
    }
}
