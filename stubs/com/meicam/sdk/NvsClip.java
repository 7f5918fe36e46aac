// Stand-in for the Meicam (NvStreaming) video SDK: a piece of a media file placed on a track: the file span trimIn..trimOut plays at inPoint..outPoint of the timeline.
package com.meicam.sdk;

public class NvsClip {

	final NvsTrack<?> track;
	final String filePath;
	final long fileDuration;
	long trimIn;
	long trimOut;
	long inPoint;
	double speed = 1.0;
	float leftVolume = 1f;
	float rightVolume = 1f;

	NvsClip(NvsTrack<?> track, String filePath, long fileDuration, long trimIn, long trimOut) {
		this.track = track;
		this.filePath = filePath;
		this.fileDuration = fileDuration;
		this.trimIn = trimIn;
		this.trimOut = trimOut;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getTrimIn() {
		return trimIn;
	}

	public long getTrimOut() {
		return trimOut;
	}

	public long getInPoint() {
		return inPoint;
	}

	public long getOutPoint() {
		return inPoint + duration();
	}

	long duration() {
		return (long) ((trimOut - trimIn) / speed);
	}

	public int getIndex() {
		return track.indexOf(this);
	}

	public double getSpeed() {
		return speed;
	}

	public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
		if (newSpeed > 0) {
			speed = newSpeed;
			track.relayout();
		}
	}

	public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
		if (newTrimIn >= 0 && newTrimIn < trimOut) {
			trimIn = newTrimIn;
			track.relayout();
		}
		return trimIn;
	}

	public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
		if (newTrimOut > trimIn) {
			trimOut = Math.min(newTrimOut, fileDuration);
			track.relayout();
		}
		return trimOut;
	}

	public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
		leftVolume = leftVolumeGain;
		rightVolume = rightVolumeGain;
	}
}
