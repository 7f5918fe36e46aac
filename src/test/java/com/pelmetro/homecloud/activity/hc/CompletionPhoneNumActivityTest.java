package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's owner phone completion (opened from the customer portrait after an out-call): the four hidden
 * digits are checked by homeforb/app/txy/complementphone; a wrong guess uses up a try and the last
 * try locks the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class CompletionPhoneNumActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static CompletionPhoneNumActivity open(String tries) {
        // as UserHuaxiangActivity builds it from the portrait's masked phone
        Intent intent = new Intent().putExtra("phoneNum", "138****5678").putExtra("orderid", "9301")
                .putExtra("completeTimes", tries);
        return Robolectric.buildActivity(CompletionPhoneNumActivity.class, intent).setup().get();
    }

    private static void save(CompletionPhoneNumActivity activity, String digits) throws Exception {
        ((EditText) activity.findViewById(R.id.completion_phonenum_middle_ed)).setText(digits);
        ShadowToast.reset();
        activity.findViewById(R.id.completion_phonenum_bottom_save_tv).performClick();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void theRightDigitsCompleteTheNumber() throws Exception {
        CompletionPhoneNumActivity activity = open("3");
        assertEquals("138", ((TextView) activity.findViewById(R.id.completion_phonenum_left_tv)).getText().toString());
        assertEquals("5678", ((TextView) activity.findViewById(R.id.completion_phonenum_right_tv)).getText().toString());
        save(activity, "1234");
        assertEquals("补全成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongGuessOnTheLastTryLocksTheForm() throws Exception {
        CompletionPhoneNumActivity activity = open("1");
        save(activity, "0000");
        assertFalse(activity.isFinishing());
        assertEquals("重试次数耗尽 无法填写", ((TextView) activity.findViewById(R.id.completion_phonenum_belowtip_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.completion_phonenum_bottom_ll).getVisibility());
    }
}
