package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** HC's feedback (SuggestionPopWindow's 投诉建议): the comment and phone go to /interface/storebugs.aspx and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SuggestionActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCommentIsSubmittedAndTheScreenCloses() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // SuggestionPopWindow starts it with no extras
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_suggestion)).setText("列表加载太慢");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000003");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_suggestion).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("您的投诉建议已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_suggestions").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("列表加载太慢") && store.contains("13800000003"));
    }
}
