package com.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.SolviVoApplication;
import com.share.bean.ShareInfo;
import com.share.sina.SinaShareActivity;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's share button (as SolviVoBrowserActivity.share() does it): the popup shows the seven share
 * items; "复制链接" (103) tells the caller's listener, copies the page URL and closes the popup; 新浪微博
 * (100) of a page without a picture hands HC's default share picture (/share/default.png) to the Weibo
 * screen, or the default picture the app set (setDefultImageUrl).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SolvivoShareTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void copyLinkItemCopiesTheShareUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {-1};
        final ShareInfo info = new ShareInfo();
        final SolvivoShare share = SolvivoShare.createInstance(host);
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
            @Override
            public void OnClick(int i) {
                super.OnClick(i);
                clicked[0] = i;
                info.title = "动态";
                info.shareUrl = "http://127.0.0.1/news/bj/clouds.html";
                share.setShareInfo(info);
            }
        });
        share.setShareID("", "WX_APP_ID_PLACEHOLDER", "");
        share.showPopup(host);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        for (int item = 100; item <= 106; item++) {
            assertNotNull("share item " + item, popup.getContentView().findViewById(item));
        }
        HSession.tap(popup.getContentView().findViewById(103));

        assertEquals(103, clicked[0]);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/news/bj/clouds.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    /** A popup built with the app's own share cases (up to eight, any ids) tells the listener of each one. */
    @Test
    public void anItemOfTheAppsOwnShareCaseTellsTheListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopupWindow popup = new SharePopupWindow(host, new int[]{101, 102, 107},
                new String[]{"微信好友", "朋友圈", "海报"},
                new int[]{R.drawable.icon_wxhy, R.drawable.icon_wxpyq, R.drawable.icon_copy}, 3, true);
        final int[] clicked = {-1};
        popup.setOnShareItemClickListener(new SharePopupWindow.OnShareItemClickListener() {
            @Override
            public void onShareItemClick(View v, int shareCase) {
                clicked[0] = shareCase;
            }
        });
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        HSession.tap(popup.getContentView().findViewById(107));
        assertEquals(107, clicked[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aWeiboShareOfAPageWithoutAPictureTakesTheDefaultOne() {
        HcLogin.login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final SolvivoShare share = SolvivoShare.createInstance(host);
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
            @Override
            public void OnClick(int i) {
                super.OnClick(i);
                ShareInfo info = new ShareInfo();
                info.title = "动态";
                info.imageUrl = "";
                info.shareUrl = "http://127.0.0.1/news/bj/clouds.html";
                share.setShareInfo(info);
            }
        });
        share.setShareID("", "WX_APP_ID_PLACEHOLDER", "");
        share.showPopup(host);
        HSession.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(100));

        // the share's picture is HC's default one (SolvivoShareIN.DURL), handed to the Weibo screen
        HcLogin.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent weibo = shadowOf(host).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
        byte[] picture = weibo.getByteArrayExtra("bitmap");
        Bitmap shown = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertNotNull("no picture", shown);
        assertEquals(48, shown.getWidth());
    }

    @Test
    public void aWeiboShareOfAPageWithoutAPictureTakesTheDefaultOneTheAppSet() {
        HcLogin.login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final SolvivoShare share = SolvivoShare.createInstance(host);
        String defaultUrl = SolvivoShareIN.DURL;
        String appName = SolvivoShareIN.AppName;
        try {
            // the app's own default picture (64 wide), in place of HC's (48 wide)
            share.setDefultImageUrl(StandInServer.start() + "/files/twocode/twocode.png");
            share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
                @Override
                public void OnClick(int i) {
                    super.OnClick(i);
                    ShareInfo info = new ShareInfo();
                    info.title = "动态";
                    info.imageUrl = "";
                    info.shareUrl = "http://127.0.0.1/news/bj/clouds.html";
                    share.setShareInfo(info);
                }
            });
            share.showPopup(host);
            HSession.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(100));

            HcLogin.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            byte[] picture = shadowOf(host).getNextStartedActivity().getByteArrayExtra("bitmap");
            Bitmap shown = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            assertNotNull("no picture", shown);
            assertEquals(64, shown.getWidth());
            assertEquals(appName, SolvivoShareIN.AppName);
        } finally {
            SolvivoShareIN.DURL = defaultUrl;
        }
    }
}
