package com.solvivo.app.doufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvivo.app.doufang.activity.DouFangHomeActivity;
import com.solvivo.app.doufang.adapter.BeautyRecyclerViewAdapter;
import com.solvivo.app.doufang.activity.MusicListActivity;
import com.solvivo.app.doufang.activity.SelectPicsAndVideoActivity;
import com.solvivo.app.doufang.entity.Configuration;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.home.HSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.pelmetro.homecloud.SolviVoApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * HC's publish screen starts the short-video module through DouFangManager: the capture screen
 * opens for result 1004 in tap-to-record mode: a finger reaches each of its controls, their words drawn readable
 * over the blank live window; its music button opens the music list for 1002, 滤镜 the beauty panel whose tabs
 * each list their items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DouFangManagerTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // Looked up before the panel's rows, which hold an ll_filter of their own, are made.
        View filter = home.findViewById(R.id.ll_filter), panel = home.findViewById(R.id.rl_beautygone);
        assertEquals(View.GONE, panel.getVisibility());

        HSession.tap(home.findViewById(R.id.ll_switch_camera));
        HSession.tap(home.findViewById(R.id.ll_speed));
        for (int id : new int[] {R.id.more_slow_speed, R.id.slow_speed, R.id.normal_speed, R.id.fast_speed, R.id.more_fast_speed}) {
            HSession.tap(home.findViewById(id));
        }
        ViewGroup modes = home.findViewById(R.id.mode_indicator);
        HSession.assertReadable((TextView) modes.getChildAt(1));
        for (int i = 2; i >= 0; i--) {
            HSession.tap(modes.getChildAt(i));
            assertEquals(i, home.modeIndex);
        }
        HSession.tap(modes.getChildAt(1));
        for (int id : new int[] {R.id.btn_back, R.id.tv_music, R.id.tv_filter, R.id.normal_speed}) {
            HSession.assertReadable((TextView) home.findViewById(id));
        }
        // The album button shows its placeholder behind the newest photo (the phone here has none).
        HSession.assertSeen(home.findViewById(R.id.bt_album));
        HSession.tap(home.findViewById(R.id.ll_selectalbum));
        assertEquals(SelectPicsAndVideoActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        HSession.tap(home.findViewById(R.id.tv_music));
        ShadowActivity.IntentForResult music = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, music.requestCode);
        assertEquals(MusicListActivity.class.getName(), music.intent.getComponent().getClassName());

        HSession.tap(filter);
        RecyclerView items = home.findViewById(R.id.recycle_beauty);
        for (int id : new int[] {R.id.dermabrasion, R.id.filter, R.id.whitening}) {
            HSession.tap(home.findViewById(id));
            HSession.assertReadable((TextView) home.findViewById(id));
            HSession.tap(items.getChildAt(1));
            assertEquals(1, ((BeautyRecyclerViewAdapter) items.getAdapter()).selectedPosition);
        }
        HSession.tap(panel);
        assertEquals(View.GONE, panel.getVisibility());
        // The shutter starts a clip (no camera: nothing is recorded) and stops it.
        HSession.tap(home.findViewById(R.id.rl_startcapture));
        assertEquals(View.GONE, home.findViewById(R.id.rl_top).getVisibility());
        HSession.tap(home.findViewById(R.id.rl_startcapture));
        HSession.tap(home.findViewById(R.id.btn_back));
        assertTrue(home.isFinishing());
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
        HSession.tap(home.findViewById(R.id.ll_selectalbum));
        assertEquals(SelectPicsAndVideoActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
