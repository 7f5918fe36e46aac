// Stand-in for the Meicam (NvStreaming) video SDK: a track of a timeline: clips played one after another.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class NvsTrack<C extends NvsClip> {

	final List<C> clips = new ArrayList<C>();

	abstract C newClip(String filePath, long fileDuration, long trimIn, long trimOut);

	public int getClipCount() {
		return clips.size();
	}

	public C getClipByIndex(int index) {
		return index >= 0 && index < clips.size() ? clips.get(index) : null;
	}

	/** The clip playing at the timeline position, or null. */
	public C getClipByTimelinePosition(long position) {
		for (C c : clips) {
			if (position >= c.getInPoint() && position < c.getOutPoint()) {
				return c;
			}
		}
		return null;
	}

	/** The length of the track in microseconds. */
	public long getDuration() {
		return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).getOutPoint();
	}

	/** Adds the whole file at the end; null when the file cannot be read. */
	public C appendClip(String filePath) {
		NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
		if (info == null || info.getDuration() <= 0) {
			return null;
		}
		C clip = newClip(filePath, info.getDuration(), 0, info.getDuration());
		clips.add(clip);
		relayout();
		return clip;
	}

	/** Puts the span trimIn..trimOut of the file before the clip at clipIndex. */
	public C insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
		NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
		if (info == null || clipIndex < 0 || clipIndex > clips.size() || trimOut <= trimIn) {
			return null;
		}
		C clip = newClip(filePath, info.getDuration(), trimIn, Math.min(trimOut, info.getDuration()));
		clips.add(clipIndex, clip);
		relayout();
		return clip;
	}

	/** Cuts the clip at clipIndex in two at the timeline position. */
	public boolean splitClip(int clipIndex, long splitPoint) {
		C clip = getClipByIndex(clipIndex);
		if (clip == null || splitPoint <= clip.getInPoint() || splitPoint >= clip.getOutPoint()) {
			return false;
		}
		long fileSplit = clip.trimIn + (long) ((splitPoint - clip.getInPoint()) * clip.speed);
		C second = newClip(clip.filePath, clip.fileDuration, fileSplit, clip.trimOut);
		second.speed = clip.speed;
		second.leftVolume = clip.leftVolume;
		second.rightVolume = clip.rightVolume;
		clip.trimOut = fileSplit;
		clips.add(clipIndex + 1, second);
		relayout();
		return true;
	}

	/** Removes what plays between the two timeline positions; the clips after it move up (the stand-in keeps no gaps). */
	public boolean removeRange(long startTimelinePos, long endTimelinePos, boolean keepSpace) {
		if (endTimelinePos <= startTimelinePos) {
			return false;
		}
		for (int i = 0; i < clips.size(); i++) {
			C c = clips.get(i);
			if (startTimelinePos > c.getInPoint() && startTimelinePos < c.getOutPoint()) {
				splitClip(i, startTimelinePos);
			} else if (endTimelinePos > c.getInPoint() && endTimelinePos < c.getOutPoint()) {
				splitClip(i, endTimelinePos);
			}
		}
		List<C> kept = new ArrayList<C>();
		for (C c : clips) {
			if (c.getInPoint() < startTimelinePos || c.getInPoint() >= endTimelinePos) {
				kept.add(c);
			}
		}
		clips.clear();
		clips.addAll(kept);
		relayout();
		return true;
	}

	public boolean removeAllClips() {
		clips.clear();
		return true;
	}

	/** Sets the transition after the clip at srcClipIndex (null: none); the stand-in plays none. */
	public Object setBuiltinTransition(int srcClipIndex, String transitionName) {
		return null;
	}

	int indexOf(NvsClip clip) {
		return clips.indexOf(clip);
	}

	void relayout() {
		long t = 0;
		for (C c : clips) {
			c.inPoint = t;
			t += c.duration();
		}
	}
}
