package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * HC's web pages (here 问答, from the home page): when the page asks to share (app.showshareBack),
 * the share of the user's project (xft/ad/GetShareUv) opens the share popup, whose targets show their
 * icon and name; 复制链接 puts the link on the clipboard. A user without a project has no share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class BaseWebActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePagesShareOffersTheProjectsTargetsAndCopiesItsLink() {
        // hc_multi logs in as its personal identity, which has no project
        HomeMainActivity home = HcLogin.home("hc_multi", "hc_multi123");
        HSession.tap(home.findViewById(R.id.home_main_activity_ask_ll));
        BaseWebActivity web = HcLogin.open(BaseWebActivity.class, HcLogin.next(home));
        Object page = shadowOf((android.webkit.WebView) web.findViewById(R.id.wv)).getJavascriptInterface("app");
        PopupWindow before = shadowOf(web.getApplication()).getLatestPopupWindow();
        ReflectionHelpers.callInstanceMethod(page, "showshareBack");
        Dialog asking = ShadowDialog.getLatestDialog();
        HcLogin.waitFor(() -> !asking.isShowing());
        // no share for a user without a project
        assertSame(before, shadowOf(web.getApplication()).getLatestPopupWindow());

        // switched (切换, the first of the home page's top menu) to its company 测试装饰公司, whose project is 1010081
        HcLogin.switchAccount(home, 3);
        assertEquals("1010081", SolviVoApplication.getSelf().getUserInfo().NewCode);
        PopupWindow switched = shadowOf(web.getApplication()).getLatestPopupWindow();
        ReflectionHelpers.callInstanceMethod(page, "showshareBack");
        HcLogin.waitFor(() -> shadowOf(web.getApplication()).getLatestPopupWindow() != switched);
        PopupWindow share = shadowOf(web.getApplication()).getLatestPopupWindow();
        View sheet = share.getContentView();
        assertNotNull(((ImageView) sheet.findViewById(R.id.iv_wxhy)).getDrawable());
        assertEquals("微信好友", ((TextView) sheet.findViewById(R.id.tv_wxhy)).getText().toString());
        assertEquals("复制链接", ((TextView) sheet.findViewById(R.id.tv_copylink)).getText().toString());

        sheet.findViewById(R.id.iv_copylink).performClick();
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // the share the server gives for the project (xft/ad/GetShareUv)
        assertEquals("置业顾问工作台http://m.example/share/1010081.html", clipboard.getText().toString());
    }
}
