// Stand-in for the Meicam (NvStreaming) video SDK: the engine. There is no camera, renderer or encoder behind it: it reports no capture device, plays a timeline without showing it (the position stays where it was put), and an export fails through onCompileFailed.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.WeakHashMap;

public class NvsStreamingContext {

	public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
	public static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
	public static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
	public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
	public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
	public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

	public interface CaptureDeviceCallback {
		void onCaptureDeviceCapsReady(int captureDeviceIndex);

		void onCaptureDevicePreviewResolutionReady(int captureDeviceIndex);

		void onCaptureDevicePreviewStarted(int captureDeviceIndex);

		void onCaptureDeviceError(int captureDeviceIndex, int errorCode);

		void onCaptureDeviceStopped(int captureDeviceIndex);

		void onCaptureDeviceAutoFocusComplete(int captureDeviceIndex, boolean succeeded);

		void onCaptureRecordingFinished(int captureDeviceIndex);

		void onCaptureRecordingError(int captureDeviceIndex);
	}

	public interface PlaybackCallback {
		void onPlaybackPreloadingCompletion(NvsTimeline timeline);

		void onPlaybackStopped(NvsTimeline timeline);

		void onPlaybackEOF(NvsTimeline timeline);
	}

	public interface PlaybackCallback2 {
		void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
	}

	public interface StreamingEngineCallback {
		void onStreamingEngineStateChanged(int state);

		void onFirstVideoFramePresented(NvsTimeline timeline);
	}

	public interface CompileCallback {
		void onCompileProgress(NvsTimeline timeline, int progress);

		void onCompileFinished(NvsTimeline timeline);

		void onCompileFailed(NvsTimeline timeline);
	}

	public interface CompileCallback2 {
		void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
	}

	/** What a capture device can do. */
	public static class CaptureDeviceCapability {
		public boolean supportAutoFocus;
		public boolean supportAutoExposure;
		public boolean supportFlash;
		public boolean supportZoom;
		public int maxZoom;
	}

	private static NvsStreamingContext instance;

	private final Context context;
	private final NvsAssetPackageManager assetPackageManager;
	private final List<NvsCaptureVideoFx> captureVideoFxs = new ArrayList<NvsCaptureVideoFx>();
	private final WeakHashMap<NvsTimeline, Long> positions = new WeakHashMap<NvsTimeline, Long>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private int state = STREAMING_ENGINE_STATE_STOPPED;
	private boolean flashOn;
	private CaptureDeviceCallback captureDeviceCallback;
	private PlaybackCallback playbackCallback;
	private PlaybackCallback2 playbackCallback2;
	private StreamingEngineCallback streamingEngineCallback;
	private CompileCallback compileCallback;
	private CompileCallback2 compileCallback2;

	private NvsStreamingContext(Context context) {
		this.context = context;
		this.assetPackageManager = new NvsAssetPackageManager(context);
	}

	/** Starts the engine (once) and returns it; the licence file is not checked. */
	public static synchronized NvsStreamingContext init(Context context, String sdkLicenseFilePath) {
		if (instance == null) {
			instance = new NvsStreamingContext(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** The engine, or null before init. */
	public static synchronized NvsStreamingContext getInstance() {
		return instance;
	}

	public static synchronized void close() {
		instance = null;
	}

	public NvsAssetPackageManager getAssetPackageManager() {
		return assetPackageManager;
	}

	// ---------------------------------------------------------------- callbacks

	public void setCaptureDeviceCallback(CaptureDeviceCallback callback) {
		captureDeviceCallback = callback;
	}

	public void setPlaybackCallback(PlaybackCallback callback) {
		playbackCallback = callback;
	}

	public void setPlaybackCallback2(PlaybackCallback2 callback) {
		playbackCallback2 = callback;
	}

	public void setStreamingEngineCallback(StreamingEngineCallback callback) {
		streamingEngineCallback = callback;
	}

	public void setCompileCallback(CompileCallback callback) {
		compileCallback = callback;
	}

	public void setCompileCallback2(CompileCallback2 callback) {
		compileCallback2 = callback;
	}

	public int getStreamingEngineState() {
		return state;
	}

	private void setState(final int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		final StreamingEngineCallback cb = streamingEngineCallback;
		if (cb != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					cb.onStreamingEngineStateChanged(newState);
				}
			});
		}
	}

	/** Stops playback, preview, recording or export. */
	public void stop() {
		final int old = state;
		setState(STREAMING_ENGINE_STATE_STOPPED);
		if (old == STREAMING_ENGINE_STATE_PLAYBACK && playbackCallback != null) {
			final PlaybackCallback cb = playbackCallback;
			main.post(new Runnable() {
				@Override
				public void run() {
					cb.onPlaybackStopped(null);
				}
			});
		}
	}

	// ---------------------------------------------------------------- capture (no device here)

	public int getCaptureDeviceCount() {
		return 0;
	}

	public boolean isCaptureDeviceBackFacing(int captureDeviceIndex) {
		return false;
	}

	public CaptureDeviceCapability getCaptureDeviceCapability(int captureDeviceIndex) {
		return null;
	}

	public boolean connectCapturePreviewWithLiveWindow(NvsLiveWindow liveWindow) {
		return liveWindow != null;
	}

	public boolean startCapturePreview(int captureDeviceIndex, int videoResGrade, int flags, NvsRational aspectRatio) {
		return false;
	}

	public boolean startRecording(String outputFilePath, int flags, Hashtable<String, Object> recordConfigurations) {
		return false;
	}

	public void stopRecording() {
		if (state == STREAMING_ENGINE_STATE_CAPTURERECORDING) {
			setState(STREAMING_ENGINE_STATE_STOPPED);
		}
	}

	public void startAutoFocus(RectF focusRect) {
	}

	public void setAutoExposureRect(RectF exposureRect) {
	}

	public boolean isFlashOn() {
		return flashOn;
	}

	public void toggleFlash(boolean on) {
		flashOn = false;
	}

	// ---------------------------------------------------------------- effects

	/** The SDK's built-in colour filters (the names the doufang screens label and show icons for). */
	private static final String[] BUILTIN_FILTERS = {"Sage", "Maid", "Mace", "Lace", "Mall", "Sap", "Sara", "Pinky", "Sweet", "Fresh"};

	public List<String> getAllBuiltinCaptureVideoFxNames() {
		return new ArrayList<String>(java.util.Arrays.asList(BUILTIN_FILTERS));
	}

	public List<String> getAllBuiltinVideoFxNames() {
		return new ArrayList<String>(java.util.Arrays.asList(BUILTIN_FILTERS));
	}

	public NvsFxDescription getVideoFxDescription(String fxName) {
		if ("Beauty".equals(fxName)) {
			return new NvsFxDescription("Strength", "Whitening", "Reddening");
		}
		return new NvsFxDescription();
	}

	public NvsCaptureVideoFx insertBeautyCaptureVideoFx(int index) {
		return insertCaptureVideoFx(new NvsCaptureVideoFx("Beauty"), index);
	}

	public NvsCaptureVideoFx insertBuiltinCaptureVideoFx(String fxName, int index) {
		return insertCaptureVideoFx(new NvsCaptureVideoFx(fxName), index);
	}

	private NvsCaptureVideoFx insertCaptureVideoFx(NvsCaptureVideoFx fx, int index) {
		captureVideoFxs.add(Math.max(0, Math.min(index, captureVideoFxs.size())), fx);
		return fx;
	}

	public NvsCaptureVideoFx getCaptureVideoFxByIndex(int index) {
		return index >= 0 && index < captureVideoFxs.size() ? captureVideoFxs.get(index) : null;
	}

	public boolean removeCaptureVideoFx(int index) {
		if (index < 0 || index >= captureVideoFxs.size()) {
			return false;
		}
		captureVideoFxs.remove(index);
		return true;
	}

	public boolean removeAllCaptureVideoFx() {
		captureVideoFxs.clear();
		return true;
	}

	// ---------------------------------------------------------------- timelines

	public NvsAVFileInfo getAVFileInfo(String avFilePath) {
		return NvsAVFileInfo.read(avFilePath);
	}

	public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps,
			NvsAudioResolution audioEditRes) {
		if (videoEditRes == null || audioEditRes == null) {
			return null;
		}
		NvsTimeline t = new NvsTimeline(videoEditRes, videoFps, audioEditRes);
		positions.put(t, 0L);
		return t;
	}

	public boolean removeTimeline(NvsTimeline timeline) {
		return timeline != null && positions.remove(timeline) != null;
	}

	public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
		return timeline != null && liveWindow != null;
	}

	public long getTimelineCurrentPosition(NvsTimeline timeline) {
		Long p = positions.get(timeline);
		return p == null ? 0 : p;
	}

	public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
		if (timeline == null) {
			return false;
		}
		positions.put(timeline, Math.max(0, Math.min(timestamp, timeline.getDuration())));
		return true;
	}

	/** Plays from startTime; nothing is shown and the position does not move. */
	public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode,
			boolean preload, int flags) {
		if (timeline == null) {
			return false;
		}
		positions.put(timeline, Math.max(0, Math.min(startTime, timeline.getDuration())));
		setState(STREAMING_ENGINE_STATE_PLAYBACK);
		return true;
	}

	/** Exports the timeline; with no encoder here the export fails (onCompileFailed). */
	public boolean compileTimeline(final NvsTimeline timeline, long startTime, long endTime, String outputFilePath,
			int videoResolutionGrade, int videoBitrateGrade, int flags) {
		if (timeline == null) {
			return false;
		}
		final CompileCallback cb = compileCallback;
		if (cb != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					cb.onCompileFailed(timeline);
				}
			});
		}
		return true;
	}
}
