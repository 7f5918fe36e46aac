package com.solvivo.app.doufang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.net.NetManager;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.solvivo.app.doufang.DouFangManager;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.Configuration;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.entity.MaterialInfo;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.home.HSession;
import com.solvivo.jc.activity.JcZxbSignTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.pelmetro.homecloud.SolviVoApplication;

import standin.StandInServer;

/**
 * The capture screen's music button opens MusicListActivity, which loads the music list from the
 * stand-in server (Constants.MUSICHTTPURL, as HC's publish screen configures the module) and
 * shows it; a row's 使用 downloads its music and the capture screen shows its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class MusicListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover's own pixels
    public void musicListIsFilledFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The music URL is a static of the module (Constants.MUSICHTTPURL), set by whatever ran
        // DouFangManager.init before; configure it here as HC's publish screen does
        // (PublishHouseSceneActivity.initDouFangSdk), so this test does not depend on that.
        Map<String, String> map = new HashMap<>();
        map.put("type", "music");
        String url = (UtilsLog.isTest ? "http://" : "https://") + UtilsLog.HTTP_HOST_XF
                + "interface/v2/sdk/getsdkmaterial.aspx" + new NetManager().buildUrl(map);
        DouFangManager.getInstance().init(new Configuration(Constants.JIAJUYUNAPP, url));
        // The capture screen as the manager opens it; its music button opens the music list.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DouFangManager.getInstance().startDouFangActivityForResult(caller, new ArrayList<DFImageItem>(), 1);
        DouFangHomeActivity home = Robolectric.buildActivity(DouFangHomeActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        HSession.tap(home.findViewById(R.id.tv_music));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();

        long deadline = System.currentTimeMillis() + 30000;
        while (activity.musicAdapter == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("music list not loaded", activity.musicAdapter);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_recycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_error).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        MaterialInfo first = activity.musicList.get(0);
        assertEquals("Morning Walk", first.getName());
        assertEquals(StandInServer.start() + "/files/music/morning_walk.mp3", first.getMaterialpath());
        // its row shows the music's cover picture
        HcLogin.waitFor(() -> JcZxbSignTest.showsPicture((ImageView) list.getChildAt(0).findViewById(R.id.iv_music)));
        // a row is as high as its cover and words: several rows fit on the screen
        assertTrue(list.getChildAt(0).getHeight() * 4 <= 640);

        // a finger on the row plays it (Robolectric's player: its 30 s known) and shows its 使用, which downloads the
        // music and hands it to the capture screen
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        HSession.tap(list.getChildAt(0).findViewById(R.id.ll_music));
        HcLogin.waitFor(() -> list.getChildAt(0).findViewById(R.id.bt_play).isShown());
        HSession.tap(list.getChildAt(0).findViewById(R.id.bt_play));
        HcLogin.waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(new File(((MaterialInfo) result.getSerializableExtra("MusicData")).getMusicfilepath()).length() > 0);
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals("Morning Walk", ((TextView) home.findViewById(R.id.tv_music)).getText().toString());
    }
}
