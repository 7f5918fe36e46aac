// Stand-in for the Meicam (NvStreaming) video SDK: what a media file holds (duration in microseconds, video size and rotation), read with MediaMetadataRetriever.
package com.meicam.sdk;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class NvsAVFileInfo {

	private final long duration;
	private final int videoStreamCount;
	private final NvsSize videoSize;
	private final int rotation;

	private NvsAVFileInfo(long duration, int videoStreamCount, NvsSize videoSize, int rotation) {
		this.duration = duration;
		this.videoStreamCount = videoStreamCount;
		this.videoSize = videoSize;
		this.rotation = rotation;
	}

	/** The file's info, or null when it cannot be read. */
	static NvsAVFileInfo read(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d == null) {
				return null;
			}
			boolean hasVideo = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
			int w = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int h = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			int rot = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			return new NvsAVFileInfo(Long.parseLong(d.trim()) * 1000L, hasVideo ? 1 : 0, new NvsSize(w, h), rot);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				r.release();
			} catch (Exception ignored) {
				// nothing to free
			}
		}
	}

	private static int parse(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Duration in microseconds. */
	public long getDuration() {
		return duration;
	}

	public int getVideoStreamCount() {
		return videoStreamCount;
	}

	public NvsSize getVideoStreamDimension(int streamIndex) {
		return streamIndex < videoStreamCount ? new NvsSize(videoSize.width, videoSize.height) : null;
	}

	/** Rotation of the video stream in quarter turns (0..3). */
	public int getVideoStreamRotation(int streamIndex) {
		return (rotation / 90) % 4;
	}
}
