// Stand-in for the Meicam (NvStreaming) video SDK: a clip on a video track.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {

	private final List<NvsVideoFx> fxs = new ArrayList<NvsVideoFx>();

	private int extraVideoRotation;
	private boolean playInReverse;
	private float pan;
	private float scan;

	NvsVideoClip(NvsTrack<?> track, String filePath, long fileDuration, long trimIn, long trimOut) {
		super(track, filePath, fileDuration, trimIn, trimOut);
	}

	public int getExtraVideoRotation() {
		return extraVideoRotation;
	}

	public void setExtraVideoRotation(int rotation) {
		extraVideoRotation = rotation;
	}

	public void setPlayInReverse(boolean playInReverse) {
		this.playInReverse = playInReverse;
	}

	public void setPanAndScan(float pan, float scan) {
		this.pan = pan;
		this.scan = scan;
	}

	/** Puts the built-in effect fxName at fxIndex of the clip's effects. */
	public NvsVideoFx insertBuiltinFx(String fxName, int fxIndex) {
		NvsVideoFx fx = new NvsVideoFx(fxName);
		fxs.add(Math.max(0, Math.min(fxIndex, fxs.size())), fx);
		return fx;
	}

	public boolean removeFx(int fxIndex) {
		if (fxIndex < 0 || fxIndex >= fxs.size()) {
			return false;
		}
		fxs.remove(fxIndex);
		return true;
	}
}
