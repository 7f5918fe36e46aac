package com.pelmetro.homecloud.manager.cache;

import static org.junit.Assert.assertTrue;

import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * HC's picture cache (the application's RemotePictureManager): each size class keeps its own
 * images on disk within its own limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class PictureCacheTest {

    @Test
    public void aLargeImageLeavesTheSmallImagesOnDisk() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the disk has room
        PictureCache cache = SolviVoApplication.getSelf().getRemoteResourceManager().getPicCache();
        byte[] data = new byte[] {1, 2, 3};
        // 30 list thumbnails, well under the small class's 100
        for (int i = 0; i < 30; i++) {
            cache.writeImageToDisk("http://img.example/100x100_" + i + ".jpg", 1, data);
        }
        cache.writeImageToDisk("http://img.example/800x600_big.jpg", 3, data);
        for (int i = 0; i < 30; i++) {
            assertTrue("thumbnail " + i + " was dropped", cache.isExistImageInDisk("http://img.example/100x100_" + i + ".jpg", 1));
        }
        assertTrue(cache.isExistImageInDisk("http://img.example/800x600_big.jpg", 3));
    }
}
