package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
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

import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * HC's web pages (BaseWebActivity): the page's share button (JS app.showshareBack()) asks whether the
 * user's project may be shared (xft/ad/GetShareUv); the share panel then offers its link, which
 * 复制链接 puts on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class BaseWebActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StandInServer.start();
    }

    @Test
    public void theProjectsShareLinkIsOffered() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.NewCode = "1010529825";
        SolviVoApplication.getSelf().setUserInfo(user);
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class,
                new Intent().putExtra("url", base + "/ad/page.html").putExtra("title", "活动")).setup().get();

        Object app = shadowOf((WebView) activity.findViewById(R.id.wv)).getJavascriptInterface("app");
        Method share = app.getClass().getMethod("showshareBack");
        share.setAccessible(true);
        share.invoke(app);
        PopupWindow panel = null;
        for (int i = 0; i < 200 && panel == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            panel = shadowOf(activity.getApplication()).getLatestPopupWindow();
        }
        assertNotNull("no share panel", panel);
        panel.getContentView().findViewById(R.id.iv_copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("置业顾问工作台http://m.example/share/1010529825.html", clipboard.getText().toString());
    }
}
