package com.solvivo.app.doufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.solvivo.app.doufang.activity.DouFangHomeActivity;
import com.solvivo.app.doufang.activity.MusicListActivity;
import com.solvivo.app.doufang.entity.Configuration;
import com.solvivo.app.doufang.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.pelmetro.homecloud.SolviVoApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * HC's publish screen starts the short-video module through DouFangManager: the capture screen
 * opens for result 1004 in tap-to-record mode, and its music button opens the music list for 1002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DouFangManagerTest {

    @Test
    public void managerOpensCaptureScreenAndItsMusicList() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DouFangManager manager = DouFangManager.getInstance();
        manager.init(new Configuration());
        manager.startDouFangActivityForResult(caller, new ArrayList<com.solvivo.app.doufang.entity.DFImageItem>(), 1);

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(1004, started.requestCode);
        assertEquals(DouFangHomeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, Constants.MAX_VIDEO_NUMBER);

        DouFangHomeActivity home = Robolectric.buildActivity(DouFangHomeActivity.class, started.intent).setup().get();
        assertEquals(1, home.modeIndex);
        // No camera on this machine: the capture button stays disabled.
        assertFalse(home.findViewById(R.id.iv_startcapture).isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_music).getVisibility());

        home.findViewById(R.id.tv_music).performClick();
        ShadowActivity.IntentForResult music = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, music.requestCode);
        assertEquals(MusicListActivity.class.getName(), music.intent.getComponent().getClassName());
    }

    @Test
    public void photoOnlyStartCountsThePicturesTheCallerHolds() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<com.solvivo.app.doufang.entity.DFImageItem> held = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            held.add(new com.solvivo.app.doufang.entity.DFImageItem());
        }
        DouFangManager.getInstance().startDouFangActivityForResult(caller, held, 0);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;

        DouFangHomeActivity home = Robolectric.buildActivity(DouFangHomeActivity.class, intent).setup().get();
        // Photo mode only, with the 9-picture limit less the 3 pictures already held.
        assertEquals(0, home.modeIndex);
        assertEquals(View.GONE, home.findViewById(R.id.mode_indicator).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_music).getVisibility());
        assertEquals(Constants.MAX_PIC_NUMBER - 3, home.maxPicNumber);
    }
}
