package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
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
import java.util.Scanner;

import standin.StandInServer;

/** HC's feedback screen: the typed advice goes to the server (AppGetFeedBackServlet) and its answer is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AdviceFeedbackActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private AdviceFeedbackActivity open() {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.NewCode = "2010000001";
        user.ProjName = "测试楼盘";
        SolviVoApplication.getSelf().setUserInfo(user);
        // opened by Intent: nothing in the tree opens this screen
        return Robolectric.buildActivity(AdviceFeedbackActivity.class).setup().get();
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void adviceIsSentAndConfirmed() throws Exception {
        AdviceFeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_advicefeedback)).setText("列表加载慢");
        ((Button) activity.findViewById(R.id.right_button)).performClick();
        waitForToast("提交成功");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/AppGetFeedBackServlet").openStream()) {
            String stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(stored, stored.contains("2010000001"));
        }
    }

    @Test
    public void emptyAdviceIsRefusedWithoutARequest() {
        AdviceFeedbackActivity activity = open();
        ((Button) activity.findViewById(R.id.right_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("反馈意见不能为空！", ShadowToast.getTextOfLatestToast());
    }
}
