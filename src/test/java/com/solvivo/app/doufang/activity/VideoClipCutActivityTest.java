package com.solvivo.app.doufang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.FilterAdapter;
import com.solvivo.app.doufang.entity.ClipInfo;
import com.solvivo.app.doufang.entity.EditDataManager;
import com.solvivo.home.HSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * A video picked in the album goes from the capture screen to VideoClipCutActivity ("videopath");
 * its done button hands the trimmed clip to the effect editor (request 1003), which builds its
 * timeline from that clip. There 滤镜 lists the filters to pick one, and 特效 holds an effect on the
 * timeline that 撤销 takes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class VideoClipCutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedVideoIsTrimmedAndOpenedInTheEditor() throws Exception {
        File video = folder.newFile("picked.mp4");
        String path = video.getAbsolutePath();
        VideoClipCutActivity cut = pickAndTrim(video);
        ShadowActivity.IntentForResult edit = shadowOf(cut).getNextStartedActivityForResult();
        assertNotNull(edit);
        assertEquals(1003, edit.requestCode);
        assertEquals(VideoEffectEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        ClipInfo clip = EditDataManager.instance().getClipByIndex(0);
        assertEquals(path, clip.getFilePath());
        assertTrue(clip.getTrimOut() > clip.getTrimIn());

        VideoEffectEditActivity editor = Robolectric.buildActivity(VideoEffectEditActivity.class, edit.intent).setup().get();
        assertEquals(1, editor.videoTrack.getClipCount());
        assertEquals(clip.getTrimOut() - clip.getTrimIn(), editor.timeline.getDuration());

        HSession.tap(editor.findViewById(R.id.ll_filter_entry));
        RecyclerView filters = editor.findViewById(R.id.rv_filter);
        HSession.waitFor(() -> filters.getChildCount() > 2);
        HSession.tap(filters.getChildAt(2));
        HSession.waitFor(() -> ((FilterAdapter) filters.getAdapter()).selectedPosition == 2
                && filters.getChildAt(2).findViewById(R.id.maskView).isShown());

        HSession.tap(editor.findViewById(R.id.v_mask));
        HSession.tap(editor.findViewById(R.id.ll_fx_entry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the effect panel opens in 300 ms
        View effect = ((RecyclerView) editor.findViewById(R.id.filter_fx_recycler_view)).getChildAt(0);
        assertTrue(effect.isShown() && effect.getHeight() > 0);
        // a finger held on the effect, then lifted
        int[] at = new int[2];
        effect.getLocationInWindow(at);
        float x = at[0] + effect.getWidth() / 2f, y = at[1] + effect.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        effect.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        effect.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(editor.timeline.getFirstTimelineVideoFx());
        HSession.tap(editor.undoButton);
        assertNull(editor.timeline.getFirstTimelineVideoFx());
    }

    /** In 倒放 the seek bar runs from the end: the preview restarts where the released marker points. */
    @Test
    public void releasingTheMarkerInReversePlaysFromWhereItPoints() throws Exception {
        VideoClipCutActivity cut = pickAndTrim(folder.newFile("picked.mp4"));
        VideoEffectEditActivity editor = Robolectric.buildActivity(VideoEffectEditActivity.class,
                shadowOf(cut).getNextStartedActivityForResult().intent).setup().get();
        HSession.tap(editor.findViewById(R.id.ll_fx_entry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the effect panel opens in 300 ms
        HSession.tap(editor.findViewById(R.id.fxBtn));
        HSession.tap(editor.timeFxRecycler.getChildAt(1)); // 倒放
        assertEquals(1, editor.timeFxMode);

        // the marker dragged to a quarter of the bar and let go there
        int[] at = new int[2];
        editor.fxSeekView.getLocationInWindow(at);
        float x = at[0] + editor.fxSeekView.getWidth() / 4f, y = at[1] + editor.fxSeekView.getHeight() / 2f;
        View root = editor.fxSeekView.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        long dragged = editor.streamingContext.getTimelineCurrentPosition(editor.timeline);
        assertTrue(dragged > editor.timeline.getDuration() / 2);
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // one segment before the dragged-to position, as in the other modes
        long playing = editor.streamingContext.getTimelineCurrentPosition(editor.timeline);
        assertEquals(dragged - VideoEffectEditActivity.frameDuration, playing, 1);
    }

    /** A picked video (10 s) on the trim screen, as DouFangHomeActivity.onActivityResult opens it, trimmed with its done button. */
    private static VideoClipCutActivity pickAndTrim(File video) throws Exception {
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 24});
        out.close();
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipCutActivity.class);
        intent.putExtra("videopath", path);
        VideoClipCutActivity cut = Robolectric.buildActivity(VideoClipCutActivity.class, intent).setup().get();
        HSession.tap(cut.findViewById(R.id.trimFinish));
        return cut;
    }
}
