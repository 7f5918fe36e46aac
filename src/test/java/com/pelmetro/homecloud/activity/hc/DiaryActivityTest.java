package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/** HC's single diary (a follow row of the customer hub): a comment on the follow-up is sent with AddFollowComment and kept with its comments; 分享 (GetFollowShareUrl) offers the link of the follow-up's page, which 复制链接 copies; in 整条日记 the link of the ticked follow-ups (GetShortUrlForFollowList). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DiaryActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void aCommentIsSentForTheFollowUp() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ListView rows = (ListView) hub.findViewById(R.id.lv);
        // 王管家's follow-up 5121 of the order
        HcLogin.tap(JcSession.row(rows, R.id.tv_content, "已上门量房").findViewById(R.id.ll_item));
        Intent diary = HcLogin.next(hub);
        assertEquals("8002", diary.getStringExtra("orderid"));
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, diary).setup().get();
        ((EditText) activity.findViewById(R.id.et)).setText("周一安排瓷砖验收");
        ShadowToast.reset();
        HcLogin.tap(activity.findViewById(R.id.btn_ok));
        HcLogin.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        String comments = HcLogin.store("FollowComment");
        assertTrue(comments, comments.contains("\"content\":\"周一安排瓷砖验收\"") && comments.contains("\"FollowID\":\"5121\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCopiesTheLinkOfTheFollowUpsPage() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        HcLogin.tap(JcSession.row((ListView) hub.findViewById(R.id.lv), R.id.tv_content, "已上门量房").findViewById(R.id.ll_item));
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, HcLogin.next(hub)).setup().get();

        // 分享 (its icon notify_dot seen on the header bar, at its right; a finger on the icon: GetFollowShareUrl) opens the share popup; 复制链接 copies the link of the follow-up's page
        View icon = activity.findViewById(R.id.notify_dot), bar = activity.findViewById(R.id.header_bar);
        HSession.assertSeen(icon);
        int[] at = new int[2], top = new int[2];
        icon.getLocationInWindow(at);
        bar.getLocationInWindow(top);
        Rect seen = new Rect(at[0], at[1], at[0] + icon.getWidth(), at[1] + icon.getHeight());
        Rect header = new Rect(top[0], top[1], top[0] + bar.getWidth(), top[1] + bar.getHeight());
        assertTrue(seen + " on the header " + header, header.contains(seen) && seen.left >= header.centerX());
        HcLogin.tap(icon);
        HcLogin.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        HcLogin.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(103));
        String page = copiedPage(activity);
        assertTrue(page, page.contains("已量房：已上门量房"));
    }

    @Test
    public void theWholeDiarySharesTheTickedFollowUps() throws Exception {
        // 王先生's order 8001, whose two follow-ups no test adds to
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub("王先生");
        HcLogin.tap(JcSession.row((ListView) hub.findViewById(R.id.lv), R.id.tv_content, "电话联系业主，约周末量房").findViewById(R.id.ll_item));
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, HcLogin.next(hub)).setup().get();
        HcLogin.tap(activity.findViewById(R.id.ll_header_middle));
        ListView modes = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
        HcLogin.tap(JcSession.row(modes, R.id.tv_cuspop, "整条日记").findViewById(R.id.ll_cuspop));

        // 整条日记: both follow-ups ticked, then 分享 (GetShortUrlForFollowList) and 复制链接: the link's page holds them
        ListView follows = (ListView) activity.findViewById(R.id.xlv_whole);
        HcLogin.tap(JcSession.row(follows, R.id.tv_content, "电话联系业主，约周末量房").findViewById(R.id.ll_item));
        HcLogin.tap(JcSession.row(follows, R.id.tv_content, "已上门量房，业主偏好简约风格").findViewById(R.id.ll_item));
        PopupWindow modesPopup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        HcLogin.tap(activity.findViewById(R.id.ll_header_right));
        HcLogin.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != modesPopup);
        HcLogin.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(103));
        String page = copiedPage(activity);
        assertTrue(page, page.contains("已联系：电话联系业主，约周末量房") && page.contains("已量房：已上门量房，业主偏好简约风格"));
    }

    /** The page the link that 复制链接 put on the clipboard leads to. */
    private static String copiedPage(DiaryActivity activity) throws Exception {
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        try (InputStream in = new URL(clip.getItemAt(0).getText().toString()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
