package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's feedback screen, after hc_multi's login and 切换 to 测试装饰公司 (project 1010081): empty advice is
 * refused; the typed advice goes to the server (AppGetFeedBackServlet) with the project, and its answer is shown;
 * the title 意见反馈 is drawn readable and 返回 closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AdviceFeedbackActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adviceIsSentWithTheProjectAndConfirmed() throws Exception {
        HcLogin.switchAccount(HcLogin.home("hc_multi", "hc_multi123"), 3);
        // opened by Intent: nothing in the tree opens this screen
        AdviceFeedbackActivity activity = Robolectric.buildActivity(AdviceFeedbackActivity.class).setup().get();
        HSession.tap(activity.findViewById(R.id.right_button));
        HcLogin.waitFor(() -> "反馈意见不能为空！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_advicefeedback)).setText("列表加载慢");
        activity.findViewById(R.id.right_button).performClick();
        HcLogin.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        String stored = HcLogin.store("AppGetFeedBackServlet");
        assertTrue(stored, stored.contains("1010081"));
        AdviceFeedbackActivity again = Robolectric.buildActivity(AdviceFeedbackActivity.class).setup().get();
        TextView title = (TextView) again.findViewById(R.id.slid_center_title);
        assertEquals("意见反馈", title.getText().toString());
        HSession.assertReadable(title);
        HcLogin.tap(again.findViewById(R.id.tv_left_text));   // 返回
        assertTrue(again.isFinishing());
    }
}
