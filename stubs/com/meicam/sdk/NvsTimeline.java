// Stand-in for the Meicam (NvStreaming) video SDK: a timeline: video and audio tracks, effects, captions and stickers; its length is that of its longest track.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {

	final NvsVideoResolution videoRes;
	final NvsRational fps;
	final NvsAudioResolution audioRes;
	private final List<NvsVideoTrack> videoTracks = new ArrayList<NvsVideoTrack>();
	private final List<NvsAudioTrack> audioTracks = new ArrayList<NvsAudioTrack>();
	private final List<NvsTimelineVideoFx> videoFxs = new ArrayList<NvsTimelineVideoFx>();
	private final List<NvsTimelineCaption> captions = new ArrayList<NvsTimelineCaption>();
	private final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<NvsTimelineAnimatedSticker>();
	private String theme;

	NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
		this.videoRes = videoRes;
		this.fps = fps;
		this.audioRes = audioRes;
	}

	/** Length in microseconds. */
	public long getDuration() {
		long d = 0;
		for (NvsVideoTrack t : videoTracks) {
			d = Math.max(d, t.getDuration());
		}
		for (NvsAudioTrack t : audioTracks) {
			d = Math.max(d, t.getDuration());
		}
		return d;
	}

	public NvsVideoTrack appendVideoTrack() {
		NvsVideoTrack t = new NvsVideoTrack();
		videoTracks.add(t);
		return t;
	}

	public NvsAudioTrack appendAudioTrack() {
		NvsAudioTrack t = new NvsAudioTrack();
		audioTracks.add(t);
		return t;
	}

	public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String fxName) {
		return addFx(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_BUILTIN, fxName, inPoint,
				inPoint + duration));
	}

	public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
		return addFx(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_PACKAGE, packageId, inPoint,
				inPoint + duration));
	}

	private NvsTimelineVideoFx addFx(NvsTimelineVideoFx fx) {
		if (fx.getOutPoint() <= fx.getInPoint()) {
			return null;
		}
		videoFxs.add(fx);
		return fx;
	}

	public NvsTimelineVideoFx getFirstTimelineVideoFx() {
		return videoFxs.isEmpty() ? null : videoFxs.get(0);
	}

	public NvsTimelineVideoFx getNextTimelineVideoFx(NvsTimelineVideoFx fx) {
		int i = videoFxs.indexOf(fx);
		return i >= 0 && i + 1 < videoFxs.size() ? videoFxs.get(i + 1) : null;
	}

	/** Removes fx and returns the one after it. */
	public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
		int i = videoFxs.indexOf(fx);
		if (i < 0) {
			return null;
		}
		videoFxs.remove(i);
		return i < videoFxs.size() ? videoFxs.get(i) : null;
	}

	public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String captionStylePackageId) {
		if (duration <= 0) {
			return null;
		}
		NvsTimelineCaption c = new NvsTimelineCaption(text, inPoint, inPoint + duration);
		captions.add(c);
		return c;
	}

	public NvsTimelineCaption getFirstCaption() {
		return captions.isEmpty() ? null : captions.get(0);
	}

	/** Removes caption and returns the one after it. */
	public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
		int i = captions.indexOf(caption);
		if (i < 0) {
			return null;
		}
		captions.remove(i);
		return i < captions.size() ? captions.get(i) : null;
	}

	public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String packageId) {
		if (duration <= 0) {
			return null;
		}
		NvsTimelineAnimatedSticker s = new NvsTimelineAnimatedSticker(packageId, inPoint, inPoint + duration);
		stickers.add(s);
		return s;
	}

	public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
		return stickers.isEmpty() ? null : stickers.get(0);
	}

	/** Removes sticker and returns the one after it. */
	public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
		int i = stickers.indexOf(sticker);
		if (i < 0) {
			return null;
		}
		stickers.remove(i);
		return i < stickers.size() ? stickers.get(i) : null;
	}

	public boolean applyTheme(String themeId) {
		theme = themeId;
		return themeId != null;
	}

	public void removeCurrentTheme() {
		theme = null;
	}
}
