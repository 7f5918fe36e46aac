package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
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
 * HC's 消息设置: the two notification switches are read from XFT1_4_1ReadUserConfigServlet, and 完成
 * sends them (XTF1_4_1SetUserConfigServlet, config "1,1") and closes the screen. Both are tapped by a finger
 * and drawn (native graphics); the title 消息设置 is drawn readable and 返回 closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SetMessageActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * A switch hc_df turns on with a tap, seen in another colour than off, and saves with 完成 is on when 消息设置 is
     * opened again (nothing in the tree opens it: the host does).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedSwitchIsReadBackOnReopening() throws Exception {
        HcLogin.login("hc_df", "hc_df123");
        SetMessageActivity first = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton refund = (CompoundButton) first.findViewById(R.id.set_message_fu);
        HcLogin.waitFor(refund::isChecked);
        CompoundButton confirm = (CompoundButton) first.findViewById(R.id.set_message_zhi);
        assertFalse(confirm.isChecked());
        HcLogin.tap(confirm);
        assertTrue(confirm.isChecked());
        HSession.assertSeen(refund);
        HSession.assertSeen(confirm);
        HcLogin.tap(refund);
        assertFalse(refund.isChecked());
        HSession.assertSeen(refund);
        float on = Color.luminance(drawn(confirm)), off = Color.luminance(drawn(refund));
        assertTrue("on and off alike", (Math.max(on, off) + 0.05f) / (Math.min(on, off) + 0.05f) >= 2f);
        HcLogin.tap(refund);
        TextView save = (TextView) first.findViewById(R.id.slid_right_text);
        assertEquals("完成", save.getText().toString());
        HSession.assertReadable(save);
        TextView title = (TextView) first.findViewById(R.id.slid_center_title);
        assertEquals("消息设置", title.getText().toString());
        HSession.assertReadable(title);
        HcLogin.tap(first.findViewById(R.id.right_button));
        HcLogin.waitFor(first::isFinishing);
        assertTrue(first.isFinishing());
        SetMessageActivity again = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
        CompoundButton confirmed = (CompoundButton) again.findViewById(R.id.set_message_zhi);
        HcLogin.waitFor(confirmed::isChecked);
        assertTrue(confirmed.isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.set_message_fu)).isChecked());   // saved "1,1"
        HcLogin.tap(again.findViewById(R.id.tv_left_text));   // 返回
        assertTrue(again.isFinishing());
    }

    /** When 消息设置 cannot read the switches (the server down), 完成 keeps hc_df's saved settings: nothing is sent. */
    @Test
    public void aFailedReadSavesNothing() throws Exception {
        HcLogin.login("hc_df", "hc_df123");
        String kept = HcLogin.store("hc_msg_config");
        SetMessageActivity activity;
        StandInServer.stopHttp();
        try {
            activity = Robolectric.buildActivity(SetMessageActivity.class, new Intent()).setup().get();
            HcLogin.waitFor(() -> "读取配置失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.restartHttp();
        }
        HcLogin.tap(activity.findViewById(R.id.right_button));
        HSession.awaitAnswers();
        assertEquals(kept, HcLogin.store("hc_msg_config"));
        assertFalse(activity.isFinishing());
    }

    /** The colour drawn at the view's centre with its window. */
    private static int drawn(View view) {
        View window = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return drawn.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }
}
