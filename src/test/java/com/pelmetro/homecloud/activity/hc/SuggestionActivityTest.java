package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.pelmetro.homecloud.activity.MineActivity;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** HC's feedback (我的 → 客服's popup, SuggestionPopWindow's 投诉建议): the comment and phone go to /interface/storebugs.aspx and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class SuggestionActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCommentIsSubmittedAndTheScreenCloses() throws Exception {
        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_suggestion));
        HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_3));
        SuggestionActivity activity = HcLogin.open(SuggestionActivity.class, HcLogin.next(mine));
        ((EditText) activity.findViewById(R.id.et_suggestion)).setText("列表加载太慢");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000003");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_suggestion).performClick();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的投诉建议已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_suggestions").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("列表加载太慢") && store.contains("13800000003"));
    }
}
