package com.solvivo.app.doufang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.app.doufang.R;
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

/**
 * A video picked in the album goes from the capture screen to VideoClipCutActivity ("videopath");
 * its done button hands the trimmed clip to the effect editor (request 1003), which builds its
 * timeline from that clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class VideoClipCutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedVideoIsTrimmedAndOpenedInTheEditor() throws Exception {
        File video = folder.newFile("picked.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 24});
        out.close();
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");

        // As DouFangHomeActivity.onActivityResult builds it for a picked video.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipCutActivity.class);
        intent.putExtra("videopath", path);
        VideoClipCutActivity cut = Robolectric.buildActivity(VideoClipCutActivity.class, intent).setup().get();

        HSession.tap(cut.findViewById(R.id.trimFinish));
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
    }
}
