package com.pelmetro.homecloud.view.camera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

/**
 * A recorded clip's length (CameraActivity sets it from the recording's duration; no camera here):
 * seconds with one decimal, on a device whose language writes a decimal comma too.
 */
public class VideoTest {

    @Test
    public void aClipLengthIsReadOnADecimalCommaDevice() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Video video = new Video();
            video.setLengthFormat(12345);
            assertEquals(12.3, video.length, 0.0001);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
