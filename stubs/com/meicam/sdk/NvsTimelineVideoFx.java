// Stand-in for the Meicam (NvStreaming) video SDK: an effect over a span of a timeline (built-in by name, or packaged by id).
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsFx {

	public static final int TIMELINE_VIDEOFX_TYPE_BUILTIN = 0;
	public static final int TIMELINE_VIDEOFX_TYPE_PACKAGE = 1;

	private final int type;
	private final String name;
	private long inPoint;
	private long outPoint;

	NvsTimelineVideoFx(int type, String name, long inPoint, long outPoint) {
		this.type = type;
		this.name = name;
		this.inPoint = inPoint;
		this.outPoint = outPoint;
	}

	public int getTimelineVideoFxType() {
		return type;
	}

	public String getBuiltinTimelineVideoFxName() {
		return type == TIMELINE_VIDEOFX_TYPE_BUILTIN ? name : "";
	}

	public String getTimelineVideoFxPackageId() {
		return type == TIMELINE_VIDEOFX_TYPE_PACKAGE ? name : "";
	}

	public long getInPoint() {
		return inPoint;
	}

	public long getOutPoint() {
		return outPoint;
	}

	public long changeOutPoint(long newOutPoint) {
		if (newOutPoint > inPoint) {
			outPoint = newOutPoint;
		}
		return outPoint;
	}

	/** The particle system of a particle effect; the stand-in has none. */
	public Object getParticleSystemContext() {
		return null;
	}
}
