/*
 * Hosts the effect-editing screen: it previews an edited video, applies one time effect (none,
 * reverse, repeat or slow motion), hold-to-apply filter ranges, a whole-clip built-in filter and
 * background music, then compiles the result to a file. onCreate builds a timeline and restores
 * the saved time-effect mode, anchor and filter ranges from EditDataManager. It then wires the
 * FxSeekView, the three effect lists and the engine callbacks back to this activity. Playback
 * positions come back through onPlaybackTimelinePosition into progressPercent and the seek view,
 * measured from the end in reverse mode. Filter ranges live in timeFilterInfos, with one snapshot
 * per finished hold in filterOperateList for undo; saving writes them back to EditDataManager, and
 * cancelling or discarding clears them.
 */
package com.solvivo.app.doufang.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.FilterAdapter;
import com.solvivo.app.doufang.adapter.FilterFxAdapter;
import com.solvivo.app.doufang.adapter.OnItemLongClickListener;
import com.solvivo.app.doufang.adapter.OnItemSelectListener;
import com.solvivo.app.doufang.adapter.OnTimeSelectListener;
import com.solvivo.app.doufang.adapter.TimeFxAdapter;
import com.solvivo.app.doufang.entity.EditDataManager;
import com.solvivo.app.doufang.entity.EffectItem;
import com.solvivo.app.doufang.entity.MaterialInfo;
import com.solvivo.app.doufang.entity.TimeFilterInfo;
import com.solvivo.app.doufang.entity.TimeFxInfo;
import com.solvivo.app.doufang.utils.BuiltinFxProvider;
import com.solvivo.app.doufang.utils.CacheFileUtils;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.app.doufang.utils.TimelineUtils;
import com.solvivo.app.doufang.utils.ToastUtils;
import com.solvivo.app.doufang.view.FxSeekView;
import com.solvivo.app.doufang.view.PositionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine calls back into this instance once registerCallbacks has run; OnTimeSelectListener
 * receives press-and-hold starts from FilterFxAdapter, which gets this activity as its listener in
 * setupFilterFxList.
 */
public class VideoEffectEditActivity extends Activity implements View.OnClickListener,
        NvsStreamingContext.CompileCallback, NvsStreamingContext.CompileCallback2,
        NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.StreamingEngineCallback, OnTimeSelectListener {

    NvsStreamingContext streamingContext;
    /**
     * Created in createTimeline and also handed to EditDataManager as the main timeline, so other
     * screens reach the same object.
     */
    NvsTimeline timeline;
    NvsVideoTrack videoTrack;
    /**
     * Passed with the video track to every TimelineUtils.applyEditConfig call, so it is rebuilt
     * together with the video whenever the time effect changes.
     */
    NvsAudioTrack originAudioTrack;
    /**
     * Rebuilt from scratch by setupMusicTrack at start-up and after a new song is picked.
     */
    private NvsAudioTrack musicTrack;
    private boolean fromCapture;
    private boolean landscape;
    /**
     * True between enterFxMode and exitFxMode; it gates tap-to-play on the live window, showing
     * the play button on pause, and the automatic restart in onResume.
     */
    boolean inTimeFxMode;
    /**
     * Set by startCompile and cleared by each compile callback; while set, onPause does not stop
     * the engine, onResume does not restart playback and the discard dialog is not shown.
     */
    private boolean compiling;

    private Button nextButton;
    Button playButton;
    private Button cancelButton;
    private Button saveButton;
    Button filterButton;
    Button fxButton;
    Button undoButton;
    private ImageView backIcon;
    private ImageView chooseMusicIcon;
    NvsLiveWindow liveWindow;

    private LinearLayout filterEntry;
    private LinearLayout fxEntry;
    RelativeLayout previewContainer;
    LinearLayout editContainer;
    RelativeLayout previewTopBar;
    LinearLayout previewBottomBar;
    LinearLayout editTopBar;
    /**
     * Lead-in subtracted from an effect anchor so preview starts one segment before the effect,
     * used by getFxStartOffset and onPositionEnded.
     */
    static final int frameDuration = TimelineUtils.SEGMENT_DURATION;
    /**
     * Created once in loadEditState; any old file at this path is deleted before each compile, and
     * the path is returned as "videopath" on success.
     */
    private String outputPath;
    FxSeekView fxSeekView;

    private LinearLayout compileTipLayout;
    private TextView compileTipText;

    private View maskView;
    private LinearLayout filterContainer;
    LinearLayout filterSelectPanel;
    LinearLayout timeSelectPanel;
    /**
     * Built in the same order as filterNames, so the position reported by FilterAdapter picks the
     * name applied in onFilterSelected.
     */
    private List<EffectItem> filterItems;

    private ArrayList filterNames;
    /**
     * Holds the fx inserted last; when non-null, onFilterSelected first removes the fx at index 1
     * from every clip before inserting a new one.
     */
    private NvsVideoFx currentFilterFx = null;

    private RecyclerView filterRecycler;
    RecyclerView timeFxRecycler;
    RecyclerView filterFxRecycler;

    private FilterFxAdapter filterFxAdapter;

    private NvsMultiThumbnailSequenceView thumbnailView;
    /**
     * Playhead as a percentage from 0 to 100; in reverse mode it counts from the end, e.g.
     * position 2 s of a 10 s timeline gives 80.
     */
    float progressPercent;

    /**
     * Overlay of the item the user is holding; it is shown in onTimeSelected, hidden when the
     * finger lifts, and cleared in endFilterFx.
     */
    ImageView layerView;
    TextView effectTipText;
    /**
     * onFilterSelected ignores a name equal to this one; it starts as "None", matching the first
     * item of buildFilterItems.
     */
    private String selectedFilter = "None";

    private MaterialInfo musicInfo;
    /**
     * Applied to each music clip only when it is zero or more.
     */
    private float musicSoundGain = 0;

    private boolean applyingFx = false;
    /**
     * Time-effect anchor as a fraction 0..1 of the timeline; loadEditState converts the stored
     * microseconds into it, and setupSeekView replaces a negative value with 0.5.
     */
    float timeFxPosition = -1;
    /**
     * Captured once in createTimeline and used to turn the anchor fraction back into microseconds,
     * while other code reads timeline.getDuration() afresh each time.
     */
    long timelineDuration = -1;

    // 0: none, 1: reverse, 2: repeat, 3: slow motion
    int timeFxMode = 0;

    /**
     * Current filter ranges in microseconds, each flagged with whether it was added in reverse
     * mode; adjustFilterRanges and undo replace this list rather than edit it.
     */
    ArrayList<TimeFilterInfo> timeFilterInfos = new ArrayList<>();
    /**
     * One deep copy of timeFilterInfos per finished hold; undo drops the last copy and restores
     * the one before it.
     */
    ArrayList<ArrayList<TimeFilterInfo>> filterOperateList = new ArrayList<>();
    private FilterAdapter filterAdapter;
    private TimeFxAdapter timeFxAdapter;

    /**
     * Non-null only while a finger is held on a filter effect; onTimeSelected and addFilterFx
     * refuse to start a second one while it is set.
     */
    private NvsTimelineVideoFx activeTimelineFx;
    /**
     * Timeline position where the held effect began, later used as the start of the span cut out
     * of older ranges.
     */
    private long filterStartPosition;

    /**
     * Per-mode anchors, so switching between repeat and slow motion brings back each one's own
     * marker; 0.5 is the middle of the video.
     */
    float repeatPosition = 0.5f;
    float slowPosition = 0.5f;

    private AlphaAnimation fadeInAnimation;

    /**
     * Receives message 1 on playback end and on compile failure; its pending messages are dropped
     * in onDestroy.
     */
    private VideoEffectHandler handler = new VideoEffectHandler(this);
    /**
     * The last confirmation dialog, kept in a field so its key listener can dismiss it.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for a full-screen editor.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        streamingContext = NvsStreamingContext.getInstance();

        setContentView(R.layout.df_activity_edit_effect);

        // The order matters: bindViews provides the live window that createTimeline connects and
        // creates timeFxAdapter used by setupSeekView, loadEditState divides by the duration of
        // the new timeline, and setupMusicTrack reads the musicInfo that loadEditState loads.
        readIntentExtras();
        bindViews();
        createTimeline();
        loadEditState();
        setupMusicTrack();
        buildThumbnails();
        registerCallbacks();
        setupSeekView();

        bindClickListeners();

        // The screen starts in filter mode, matching the filter tab shown by default.
        fxSeekView.switchToFilterMode();

        // Shows undo straight away when restored history already holds snapshots.
        if (filterOperateList != null && !filterOperateList.isEmpty()) {
            undoButton.setVisibility(View.VISIBLE);
        }

        // Passing the ranges to the seek view is deferred to the first layout pass; the listener
        // then removes itself so this runs once.
        fxSeekView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fxSeekView.setTimeFilterInfos(timeFilterInfos, timeline.getDuration());
                fxSeekView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Both flags decide whether createTimeline swaps the stored width and height.
     */
    private void readIntentExtras() {
        fromCapture = getIntent().getBooleanExtra("fromCapture", false);
        landscape = getIntent().getBooleanExtra("isLandscape", false);
    }

    /**
     * Besides finding views, this builds the three effect lists; setupTimeFxList runs while
     * timeFxMode is still 0, and setupSeekView later selects the restored mode.
     */
    private void bindViews() {
        filterSelectPanel = (LinearLayout) findViewById(R.id.filter_select);
        timeSelectPanel = (LinearLayout) findViewById(R.id.time_select);
        saveButton = (Button) findViewById(R.id.saveButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        chooseMusicIcon = (ImageView) findViewById(R.id.iv_choose_music);
        effectTipText = (TextView) findViewById(R.id.effectTipTextView);
        filterButton = (Button) findViewById(R.id.filterBtn);
        fxButton = (Button) findViewById(R.id.fxBtn);

        liveWindow = (NvsLiveWindow) findViewById(R.id.liveWindow);
        liveWindow.setFillMode(1);

        fxSeekView = (FxSeekView) findViewById(R.id.fxSeekView);
        playButton = (Button) findViewById(R.id.playButton);
        waitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);
        thumbnailView = (NvsMultiThumbnailSequenceView) findViewById(R.id.sequenceView);
        undoButton = (Button) findViewById(R.id.undoBtn);
        nextButton = (Button) findViewById(R.id.btn_next);
        filterEntry = (LinearLayout) findViewById(R.id.ll_filter_entry);
        fxEntry = (LinearLayout) findViewById(R.id.ll_fx_entry);
        previewContainer = (RelativeLayout) findViewById(R.id.rl_preview_container);
        editContainer = (LinearLayout) findViewById(R.id.ll_edit_container);
        filterContainer = (LinearLayout) findViewById(R.id.ll_filter_container);
        previewTopBar = (RelativeLayout) findViewById(R.id.rl_preview_top_bar);
        editTopBar = (LinearLayout) findViewById(R.id.ll_edit_topbar);
        previewBottomBar = (LinearLayout) findViewById(R.id.ll_preview_bottom_bar);
        compileTipLayout = (LinearLayout) findViewById(R.id.ll_compile_tip);
        compileTipText = (TextView) findViewById(R.id.tv_compile_tip);
        maskView = findViewById(R.id.v_mask);

        setupTimeFxList();
        setupFilterFxList();
        setupFilterList();

    }

    /**
     * Each failure is logged and returns early, leaving the later tracks unset.
     */
    private void createTimeline() {
        if (streamingContext == null) {
            Log.e("EditEffect", "streamingContext is null!");
            return;
        }
        NvsSize timelineSize = EditDataManager.instance().getTimelineSize();
        NvsVideoResolution videoResolution = new NvsVideoResolution();
        videoResolution.imagePAR = new NvsRational(1, 1);

        // Only a landscape video that did not come from capture gets swapped dimensions, e.g. a
        // stored 720x1280 becomes 1280x720.
        if (fromCapture || !landscape) {
            videoResolution.imageWidth = timelineSize.width;
            videoResolution.imageHeight = timelineSize.height;
        } else {
            videoResolution.imageWidth = timelineSize.height;
            videoResolution.imageHeight = timelineSize.width;
        }

        // Fixed output format: 25 fps video and 44.1 kHz stereo audio.
        final NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;

        timeline = streamingContext.createTimeline(videoResolution, videoFps, audioResolution);
        if (timeline == null) {
            Log.e("EditEffect", "timeline is null!");
            return;
        }
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        videoTrack = timeline.appendVideoTrack();
        if (videoTrack == null) {
            Log.e("EditEffect", "videoTrack is null!");
            return;
        }
        originAudioTrack = timeline.appendAudioTrack();
        if (originAudioTrack == null) {
            Log.e("EditEffect", "m_originAudioTrack is null!");
            return;
        }

        musicTrack = timeline.appendAudioTrack();
        if (musicTrack == null) {
            Log.e("EditEffect", "m_musicTrack is null!");
            return;
        }

        // The saved time effect and filter ranges are reapplied to the fresh timeline; the
        // position passed here is still in microseconds.
        TimeFxInfo timeFxInfo = EditDataManager.instance().getTimeFxInfo();
        boolean silent = false;

        TimelineUtils.applyEditConfig(timeline, videoTrack, originAudioTrack, silent, timeFxInfo.getTimeFxMode(),
                timeFxInfo.getTimelineFxPosition(), EditDataManager.instance().getTimeFilterInfos());

        // Shares this timeline through EditDataManager; the discard and compile paths set it back
        // to null.
        EditDataManager.instance().setMainTimeline(timeline);
        // After layout, the live window is resized so the stored timeline size fits inside the
        // preview container.
        liveWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = previewContainer.getWidth();
                int height = previewContainer.getHeight();
                NvsSize maxPreSize = new NvsSize(width, height);
                NvsSize finalSize = TimelineUtils.fitSize(timelineSize, maxPreSize, false);
                ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
                params.width = finalSize.width;
                params.height = finalSize.height;
                liveWindow.setLayoutParams(params);
                liveWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Read after applyEditConfig, so it is the duration once the saved time effect has been
        // applied.
        this.timelineDuration = timeline.getDuration();
    }

    private ProgressBar waitProgressBar;

    private void loadEditState() {
        // One output path per screen, reused by every compile attempt.
        outputPath = CacheFileUtils.createVideoOutputPath();
        musicSoundGain = EditDataManager.instance().getMusicSoundGain();
        musicInfo = EditDataManager.instance().getMusicInfo();

        TimeFxInfo timeFxInfo = EditDataManager.instance().getTimeFxInfo();
        timeFxMode = timeFxInfo.getTimeFxMode();
        timeFxPosition = timeFxInfo.getTimelineFxPosition();
        // Turns microseconds into a fraction, e.g. 5,000,000 in a 10,000,000 timeline gives 0.5; a
        // negative stored value stays negative until setupSeekView replaces it.
        timeFxPosition /= timeline.getDuration();

        // Both lists are assigned from EditDataManager directly, with no copy made here, so
        // clearing them also clears what the manager holds.
        timeFilterInfos = EditDataManager.instance().getTimeFilterInfos();
        filterOperateList = EditDataManager.instance().gettlFilterOperateList();

        // A 200 ms fade-in that is replayed on the tip text each time a new time effect is picked.
        fadeInAnimation = new AlphaAnimation(0.f, 1.f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setFillAfter(true);
    }

    private void setupMusicTrack() {
        // Clears the track first so picking a new song replaces the old music.
        musicTrack.removeAllClips();
        if (musicInfo != null) {
            // Appends the song repeatedly until the music track is at least as long as the video,
            // e.g. a 4 s song under a 10 s video gives three copies and a 12 s track.
            while (musicTrack.getDuration() < videoTrack.getDuration()) {
                // Converts the song length from seconds to microseconds, e.g. 15 becomes
                // 15,000,000, and uses it as each copy's trim-out point.
                long musicLength = musicInfo.getTimelen() * 1000000;

                NvsAudioClip musicClip = musicTrack.appendClip(musicInfo.getMusicfilepath());
                // On a failed append the loop stops, keeping any copies already added and skipping
                // the cover image.
                if (musicClip == null) {
                    Log.e("EditEffect", "添加音频文件失败");
                    return;
                } else {
                    if (0 > 0) {
                        musicClip.changeTrimInPoint(0, true);
                    }

                    if (musicLength > 0 && musicLength > 0) {
                        musicClip.changeTrimOutPoint(musicLength, true);
                    }
                    if (musicSoundGain >= 0) {
                        musicClip.setVolumeGain(musicSoundGain, musicSoundGain);
                    }
                }
            }

            // Shows the song cover on the music button, falling back to the default icon on error.
            ImageLoader2.loadImageWithError(this, musicInfo.getCoverpicpath(), chooseMusicIcon, R.drawable.df_ic_choose_music);
        }
    }

    private void buildThumbnails() {
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray = new ArrayList<>();
        // Builds one thumbnail description per clip, copying its file, trim range and timeline
        // range.
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            NvsVideoClip videoClip = videoTrack.getClipByIndex(i);
            if (videoClip != null) {
                NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                desc.mediaFilePath = videoClip.getFilePath();
                desc.trimIn = videoClip.getTrimIn();
                desc.trimOut = videoClip.getTrimOut();
                desc.inPoint = videoClip.getInPoint();
                desc.outPoint = videoClip.getOutPoint();
                desc.stillImageHint = false;
                thumbnailSequenceDescArray.add(desc);
            }
        }
        // Fits the whole timeline into the screen width minus 10 dp, e.g. (1080 - 30) px over
        // 10,000,000 µs gives 0.000105 px per µs.
        double pixelPerMicrosecond = (double) (DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 10.0f)) / timeline.getDuration();
        thumbnailView.setStartPadding(0);
        thumbnailView.setEndPadding(0);
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond);
        thumbnailView.setThumbnailSequenceDescArray(thumbnailSequenceDescArray);
    }

    private void setupSeekView() {
        // 设置FxSeekView
        progressPercent = 0;
        // Without a stored anchor, the time effect starts at the middle of the video.
        if (timeFxPosition < 0) {
            timeFxPosition = 0.5f;
        }

        fxSeekView.setFirstValue(progressPercent);
        fxSeekView.setFxMode(timeFxMode);

        // Selects the adapter item for the restored mode and, for repeat and slow motion, places
        // the second marker at the anchor as a percentage and remembers it for that mode.
        if (timeFxMode == 2) {
            timeFxAdapter.setSelectedIndex(1);
            fxSeekView.setSecondValue(timeFxPosition * 100.0f);
            repeatPosition = timeFxPosition;
        } else if (timeFxMode == 3) {
            timeFxAdapter.setSelectedIndex(2);
            fxSeekView.setSecondValue(timeFxPosition * 100.0f);
            slowPosition = timeFxPosition;
        } else if (timeFxMode == 1) {
            timeFxAdapter.setSelectedIndex(3);
        }
        // Opens the preview at the lead-in before the anchor, or at 0 for the other modes.
        seekTo(getFxStartOffset());

        fxSeekView.setOnProgressChangedListener(new PositionListener() {
            @Override
            public void onPositionChanged(float percentage) {
                // Turns the drag percentage into microseconds, mirrored in reverse mode, e.g. 30%
                // of 10 s seeks to 3 s, or to 7 s when reversed.
                long removerDuration = (long) (timeline.getDuration() * percentage / 100);
                if (timeFxMode == 1) {
                    seekTo(timeline.getDuration() - removerDuration);
                } else {
                    seekTo(removerDuration);
                }
                // Shows the play button so the user can resume from the dragged spot.
                playButton.setVisibility(View.VISIBLE);
            }

            // On release, the marker becomes the anchor of the current time effect in the range
            // 0..1, the timeline is rebuilt with it, and preview restarts one segment before it
            // (in reverse, before the position taken from the end, as while dragging).
            @Override
            public void onPositionEnded(float percentage) {
                timeFxPosition = percentage / 100.0f;
                if (timeFxPosition < 0) {
                    timeFxPosition = 0;
                }

                // Only repeat and slow motion keep a per-mode copy; the new fraction is stored in
                // timeFxPosition for every mode.
                if (timeFxMode == 3) {
                    slowPosition = timeFxPosition;
                } else if (timeFxMode == 2) {
                    repeatPosition = timeFxPosition;
                }

                // Stops playback before the timeline is rebuilt with the new anchor.
                pausePlayback();

                TimelineUtils.applyEditConfig(timeline, videoTrack, originAudioTrack, false, timeFxMode,
                        timeFxPosition * timelineDuration, timeFilterInfos);

                // Example: on a 10 s timeline, releasing at 40% starts one segment before 4 s, or
                // before 6 s in reverse; a negative result is clamped to 0.
                long startTime = (long) (timeline.getDuration() * (timeFxMode == 1 ? 100 - percentage : percentage) / 100) - frameDuration;
                if (startTime < 0) {
                    startTime = 0;
                }
                playFrom(startTime);
            }
        });
    }

    private void bindClickListeners() {
        backIcon.setOnClickListener(this);
        chooseMusicIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        fxEntry.setOnClickListener(this);
        filterEntry.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        maskView.setOnClickListener(this);

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls TimelineUtils.applyFilter on the timeline before the history is changed.
                TimelineUtils.applyFilter(timeline);
                // When no range exists, the playhead stays where it is.
                long pos = streamingContext.getTimelineCurrentPosition(timeline);

                // Seeks to where the last range began; a range added in the other direction is
                // mirrored, e.g. on a 10 s timeline a range of 2–4 s added in reverse and undone
                // in normal mode seeks to 6 s.
                if (!(timeFilterInfos.isEmpty())) {
                    TimeFilterInfo timeFilterInfo = timeFilterInfos.get(timeFilterInfos.size() - 1);
                    pos = timeFilterInfo.getInPoint();
                    if (timeFilterInfo.addInReverseMode() && timeFxMode != 1) {
                        long seekPos = timeFilterInfo.getOutPoint();
                        pos = timelineDuration - seekPos;
                    } else if (!timeFilterInfo.addInReverseMode() && timeFxMode == 1) {
                        pos = timeFilterInfo.getOutPoint();
                        pos = timelineDuration - pos;
                    }
                }

                // With fewer than two snapshots, undo clears all ranges; otherwise the
                // second-to-last snapshot becomes the live list and is reapplied, and the last
                // snapshot is removed, so the live list is the same object as the new last
                // snapshot.
                int size = filterOperateList.size();
                timeFilterInfos.clear();
                if (size < 2) {
                    filterOperateList.clear();
                } else {
                    timeFilterInfos = filterOperateList.get(size - 2);
                    TimelineUtils.applyEffects(timeFilterInfos, timeline, timeFxMode);
                    filterOperateList.remove(size - 1);
                }

                fxSeekView.setTimeFilterInfos(timeFilterInfos, timeline.getDuration());
                // Undo hides itself once the history is empty.
                if (filterOperateList.isEmpty()) {
                    undoButton.setVisibility(View.INVISIBLE);
                }

                seekTo(pos);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs stops playback and shows the filter list, tip, panel and seek
                // mode; undo reappears only when history exists.
                pausePlayback();
                filterFxRecycler.setVisibility(View.VISIBLE);
                timeFxRecycler.setVisibility(View.INVISIBLE);
                filterButton.setTextColor(Color.parseColor("#ffffff"));
                fxButton.setTextColor(Color.parseColor("#aaaaab"));
                effectTipText.setText("选择位置后，按住使用效果");
                if (!filterOperateList.isEmpty()) {
                    undoButton.setVisibility(View.VISIBLE);
                }
                fxSeekView.switchToFilterMode();
                filterSelectPanel.setVisibility(View.VISIBLE);
                timeSelectPanel.setVisibility(View.INVISIBLE);
            }
        });

        fxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is hidden on the time-effect tab because undo only touches filter ranges;
                // the seek view switches to the current time mode.
                pausePlayback();
                timeFxRecycler.setVisibility(View.VISIBLE);
                filterFxRecycler.setVisibility(View.INVISIBLE);
                fxButton.setTextColor(Color.parseColor("#ffffff"));
                filterButton.setTextColor(Color.parseColor("#aaaaab"));
                effectTipText.setText("点击选择时间特效");
                undoButton.setVisibility(View.INVISIBLE);
                fxSeekView.setFxMode(timeFxMode);
                filterSelectPanel.setVisibility(View.INVISIBLE);
                timeSelectPanel.setVisibility(View.VISIBLE);
            }
        });

        liveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles playback only inside effect mode; the existing comment gives 3 as
                // the playing state.
                if (inTimeFxMode) {
                    // 3: engine is playing back
                    if (getEngineState() != 3) {
                        long pos = streamingContext.getTimelineCurrentPosition(timeline);
                        // Restarts from 0 when the playhead sits at the very end.
                        if (pos == timeline.getDuration()) {
                            pos = 0;
                        }
                        playFrom(pos);
                    } else {
                        pausePlayback();
                    }
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button reuses the live-window tap, so both follow the same toggle
                // rules.
                liveWindow.callOnClick();
            }
        });
    }

    private void registerCallbacks() {
        // The context comes from NvsStreamingContext.getInstance(), so these calls point its
        // engine, playback and compile callbacks at this activity.
        streamingContext.setStreamingEngineCallback(this);
        streamingContext.setPlaybackCallback(this);
        streamingContext.setPlaybackCallback2(this);
        streamingContext.setCompileCallback(this);
        streamingContext.setCompileCallback2(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used by openMusicPicker; the chosen song is stored in
        // EditDataManager and the music track is rebuilt.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            musicInfo = (MaterialInfo) data.getSerializableExtra("MusicData");
            EditDataManager.instance().setMusicInfo(musicInfo);
            setupMusicTrack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is not stopped during a compile, so leaving the screen does not interrupt it.
        if (!compiling) {
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts from 0 only on the preview screen and when no compile is running.
        if (!inTimeFxMode && !compiling) {
            playFrom(0L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    /**
     * Does nothing while compiling; confirming stops the engine, clears the time effect, ranges,
     * history and main timeline held by EditDataManager, then closes the screen.
     */
    public void showDiscardDialog() {
        if (!compiling) {
            AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this);
            alert_dialog_builder.setTitle("放弃编辑?")
                    .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            streamingContext.stop();
                            EditDataManager.instance().setTimeFxInfo(null);
                            EditDataManager.instance().setTimeFilterInfos(null);
                            EditDataManager.instance().settlFilterOperateList(null);
                            EditDataManager.instance().setMainTimeline(null);
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // The dialog is not cancelable, so the key listener below dismisses it by hand when
            // back is pressed.
            alert_dialog_builder.setCancelable(false);
            dialog = alert_dialog_builder.create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        int action = event.getAction();
                        if (action == android.view.KeyEvent.ACTION_DOWN) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }


    /**
     * Locks or unlocks the playback and editing controls during a compile and while a filter
     * effect is held.
     */
    private void setControlsEnabled(boolean enabled) {
        liveWindow.setEnabled(enabled);
        playButton.setEnabled(enabled);
        fxSeekView.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        timeFxRecycler.setEnabled(enabled);
    }

    private void setupTimeFxList() {
        timeFxRecycler = (RecyclerView) findViewById(R.id.time_fx_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(timeFxRecycler.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        timeFxRecycler.setLayoutManager(linearLayoutManager);
        List<EffectItem> fxItems = buildTimeFxItems();
        timeFxAdapter = new TimeFxAdapter(this, fxItems);
        timeFxRecycler.setAdapter(timeFxAdapter);
        // The list is built before the saved mode is loaded, so this selects position 0 here.
        timeFxAdapter.setSelectedIndex(timeFxMode);
        timeFxAdapter.setOnItemClickListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int pos) {
                // The item position is passed on as the mode code, so the list order must match
                // the codes 0 to 3.
                onTimeFxSelected(view, pos);
            }
        });
    }

    /**
     * The order none, reverse, repeat, slow matches the mode codes 0, 1, 2, 3; the color field
     * holds the drawable shown when the item is selected.
     */
    private List<EffectItem> buildTimeFxItems() {
        List<EffectItem> effectItems = new ArrayList<>();
        EffectItem none = new EffectItem();
        none.imageId = R.drawable.df_time_fx_none;
        none.color = R.drawable.df_none_fx_selected;
        none.name = "无";
        effectItems.add(none);

        EffectItem reverse = new EffectItem();
        reverse.imageId = R.drawable.df_time_fx_reverse;
        reverse.color = R.drawable.df_reverse_fx_selected;
        reverse.name = "倒放";
        effectItems.add(reverse);

        EffectItem repeat = new EffectItem();
        repeat.imageId = R.drawable.df_time_fx_repeat;
        repeat.color = R.drawable.df_repeat_fx_selected;
        repeat.name = "反复";
        effectItems.add(repeat);

        EffectItem slow = new EffectItem();
        slow.imageId = R.drawable.df_time_fx_slow;
        slow.color = R.drawable.df_slow_fx_selected;
        slow.name = "慢动作";
        effectItems.add(slow);

        return effectItems;
    }

    private void setupFilterFxList() {
        filterFxRecycler = (RecyclerView) findViewById(R.id.filter_fx_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(filterFxRecycler.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        filterFxRecycler.setLayoutManager(linearLayoutManager);
        // The list shows filter effects from BuiltinFxProvider, and this activity gets the
        // hold-start callbacks.
        filterFxAdapter = new FilterFxAdapter(BuiltinFxProvider.getInstance().loadFilters(streamingContext));
        filterFxRecycler.setAdapter(filterFxAdapter);
        filterFxAdapter.setListener(this);
        // Watches the whole list for the finger leaving; both ACTION_UP and ACTION_CANCEL hide the
        // overlay and end the held effect, and returning false lets the items keep getting their
        // touches.
        filterFxRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (layerView != null) {
                            layerView.setVisibility(View.GONE);
                        }
                        endFilterFx();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        if (layerView != null) {
                            layerView.setVisibility(View.GONE);
                        }
                        endFilterFx();
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private void setupFilterList() {
        filterRecycler = (RecyclerView) findViewById(R.id.rv_filter);
        // The guard builds the adapter only once.
        if (filterAdapter == null) {
            filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            filterAdapter = new FilterAdapter(buildFilterItems());
            filterRecycler.setAdapter(filterAdapter);
            filterAdapter.setListener(new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int pos) {
                    // A long press, not a tap, picks a whole-clip filter.
                    onFilterSelected(pos);
                }
            });
        }
    }

    private List<EffectItem> buildFilterItems() {
        // The names are "None" followed by the engine's built-in video fx names; entries 1 to 10
        // are read by index, so at least ten built-in names are expected.
        filterNames = new ArrayList();
        filterNames.add("None");
        filterNames.addAll(streamingContext.getAllBuiltinVideoFxNames());
        filterItems = new ArrayList<>();

        EffectItem none = new EffectItem(String.valueOf(filterNames.get(0)), R.drawable.df_none);
        filterItems.add(none);

        EffectItem filter1 = new EffectItem(String.valueOf(filterNames.get(1)), R.drawable.df_sage);
        filterItems.add(filter1);

        EffectItem filter2 = new EffectItem(String.valueOf(filterNames.get(2)), R.drawable.df_maid);
        filterItems.add(filter2);

        EffectItem filter3 = new EffectItem(String.valueOf(filterNames.get(3)), R.drawable.df_mace);
        filterItems.add(filter3);

        EffectItem filter4 = new EffectItem(String.valueOf(filterNames.get(4)), R.drawable.df_lace);
        filterItems.add(filter4);

        EffectItem filter5 = new EffectItem(String.valueOf(filterNames.get(5)), R.drawable.df_mall);
        filterItems.add(filter5);

        EffectItem filter6 = new EffectItem(String.valueOf(filterNames.get(6)), R.drawable.df_sap);
        filterItems.add(filter6);

        EffectItem filter7 = new EffectItem(String.valueOf(filterNames.get(7)), R.drawable.df_sara);
        filterItems.add(filter7);

        EffectItem filter8 = new EffectItem(String.valueOf(filterNames.get(8)), R.drawable.df_pinky);
        filterItems.add(filter8);

        EffectItem filter9 = new EffectItem(String.valueOf(filterNames.get(9)), R.drawable.df_sweet);
        filterItems.add(filter9);

        EffectItem filter10 = new EffectItem(String.valueOf(filterNames.get(10)), R.drawable.df_sweet);
        filterItems.add(filter10);

        return filterItems;
    }

    @Override
    public void onClick(View v) {
        // Routes the shared click listener by view id to the screen's actions.
        int id = v.getId();
        if (id == R.id.iv_back) {
            showDiscardDialog();
        } else if (id == R.id.iv_choose_music) {
            openMusicPicker();
        } else if (id == R.id.cancelButton) {
            onCancelClicked();
        } else if (id == R.id.saveButton) {
            saveEffects();
        } else if (id == R.id.ll_filter_entry) {
            showFilterPanel();
        } else if (id == R.id.ll_fx_entry) {
            enterFxMode();
        } else if (id == R.id.btn_next) {
            startCompile();
        } else if (id == R.id.v_mask) {
            hideFilterPanel();
        }
    }

    /**
     * Opens the filter strip with a mask behind it; tapping the mask calls hideFilterPanel.
     */
    private void showFilterPanel() {
        previewTopBar.setVisibility(View.GONE);
        filterContainer.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
    }

    private void hideFilterPanel() {
        previewTopBar.setVisibility(View.VISIBLE);
        filterContainer.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    private void onCancelClicked() {
        // Without changes, effect mode closes and keeps state; otherwise the user confirms, and
        // confirming resets every effect.
        if (!hasUnsavedChanges()) {
            exitFxMode(false);
        } else {
            AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this);
            alert_dialog_builder.setTitle("放弃特效?")
                    .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitFxMode(true);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert_dialog_builder.setCancelable(false);
            dialog = alert_dialog_builder.create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        int action = event.getAction();
                        if (action == android.view.KeyEvent.ACTION_DOWN) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Reports changes when any time effect other than none is set (even one equal to the saved
     * mode), when the mode differs from the saved one, or when either the current or the saved
     * range list is non-empty.
     */
    private boolean hasUnsavedChanges() {
        TimeFxInfo timeFxInfo = EditDataManager.instance().getTimeFxInfo();
        int oldTimeFxMode = timeFxInfo.getTimeFxMode();
        boolean modified = timeFxMode != 0 || (timeFxMode != oldTimeFxMode);
        boolean noTimeFilter = timeFilterInfos.size() == 0 && EditDataManager.instance().getTimeFilterInfos().size() == 0;
        modified = modified || !noTimeFilter;
        return modified;
    }

    private void saveEffects() {
        // Stores the anchor in microseconds, e.g. 0.5 on a 10,000,000 µs timeline becomes
        // 5,000,000.
        TimeFxInfo timeFxInfo = new TimeFxInfo();
        timeFxInfo.setTimeFxMode(timeFxMode);
        timeFxInfo.setTimelineFxPosition(timeFxPosition * timelineDuration);

        EditDataManager.instance().setTimeFxInfo(timeFxInfo);
        EditDataManager.instance().settlFilterOperateList(filterOperateList);
        EditDataManager.instance().setTimeFilterInfos(timeFilterInfos);
        // Leaves effect mode without a reset, so the applied effects stay on the timeline.
        exitFxMode(false);
    }

    private void startCompile() {
        final int engineState = getEngineState();
        // Returns without compiling in engine state 5.
        if (engineState == 5) {
            return;
        }

        // Refuses timelines shorter than 3,000,000 µs (3 s) and shows a toast.
        if (timeline.getDuration() < 3000000) {
            Toast.makeText(VideoEffectEditActivity.this, "视频大于3秒才行哦", Toast.LENGTH_LONG).show();
            return;
        }
        if (outputPath.isEmpty()) {
            return;
        }

        // Removes any earlier output, locks the controls and shows the progress tip;
        // onCompileProgress updates it and the compile callbacks unlock.
        CacheFileUtils.deleteByPath(outputPath);
        setControlsEnabled(false);
        compiling = true;
        compileTipLayout.setVisibility(View.VISIBLE);
        // resolution grade, bitrate grade, flags
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(),
                outputPath,
                3,
                2,
                0);
    }

    private void enterFxMode() {
        // Opens the effect panel and resets the playhead to the start.
        inTimeFxMode = true;
        animateOpenPanel();
        seekTo(0);
    }

    private void animateOpenPanel() {
        // Grows the edit area from 0 to 243 dp and the top bar from 0 to 50 dp together over 300
        // ms, writing each frame's height into the layout params.
        ValueAnimator slideContainer = ValueAnimator.ofInt(0, DisplayUtils.dpToPx(this, 243.0f));
        slideContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editContainer.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                editContainer.setLayoutParams(params);
            }
        });

        ValueAnimator slideTopbar = ValueAnimator.ofInt(0, DisplayUtils.dpToPx(this, 50.0f));
        slideTopbar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editTopBar.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                editTopBar.setLayoutParams(params);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideContainer, slideTopbar);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                previewTopBar.setVisibility(View.GONE);
                previewBottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the panel opens, the preview area is smaller, so the live window is
                // refitted to it and the play button appears.
                int width = previewContainer.getWidth();
                int height = previewContainer.getHeight();
                NvsSize maxPreSize = new NvsSize(width, height);
                NvsSize fitSize = EditDataManager.instance().getTimelineSize();
                NvsSize finalSize = TimelineUtils.fitSize(fitSize, maxPreSize, false);
                ViewGroup.LayoutParams layoutParams = liveWindow.getLayoutParams();
                layoutParams.width = finalSize.width;
                layoutParams.height = finalSize.height;
                liveWindow.setLayoutParams(layoutParams);
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void animateClosePanel() {
        // Shrinks the edit area from 230 dp and the top bar from 50 dp to 0 over 300 ms.
        ValueAnimator slideContainer = ValueAnimator.ofInt(DisplayUtils.dpToPx(this, 230.0f), 0);
        slideContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editContainer.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                editContainer.setLayoutParams(params);
            }

        });
        ValueAnimator slideTopbar = ValueAnimator.ofInt(DisplayUtils.dpToPx(this, 50.0f), 0);
        slideTopbar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editTopBar.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                editTopBar.setLayoutParams(params);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideContainer, slideTopbar);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once closed, the live window is refitted with the last fitSize argument set to
                // true, the preview bars return and the play button hides.
                int width = previewContainer.getWidth();
                int height = previewContainer.getHeight();
                NvsSize maxPreSize = new NvsSize(width, height);
                NvsSize fitSize = EditDataManager.instance().getTimelineSize();
                NvsSize finalSize = TimelineUtils.fitSize(fitSize, maxPreSize, true);
                ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
                params.width = finalSize.width;
                params.height = finalSize.height;
                liveWindow.setLayoutParams(params);
                previewTopBar.setVisibility(View.VISIBLE);
                previewBottomBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void openMusicPicker() {
        // Result code 1002 is handled in onActivityResult.
        startActivityForResult(new Intent(this, MusicListActivity.class), 1002);
    }

    private void exitFxMode(boolean cancel) {
        inTimeFxMode = false;
        // Cancelling resets the effects and the seek view; both paths collapse the panel and
        // resume playback from the current position.
        if (cancel) {
            resetEffects();
            restoreSeekView();
        }
        animateClosePanel();
        long currentPosition = streamingContext.getTimelineCurrentPosition(timeline);
        playFrom(currentPosition);
    }

    private void resetEffects() {
        // Returns to no time effect with a middle anchor, empties the lists (which may be the same
        // objects EditDataManager held) and drops the manager's references.
        timeFxMode = 0;
        timeFxPosition = 0.5f;
        timeFilterInfos.clear();
        filterOperateList.clear();
        EditDataManager.instance().setTimeFxInfo(null);
        EditDataManager.instance().setTimeFilterInfos(null);
        EditDataManager.instance().settlFilterOperateList(null);
        // Rebuilds the timeline with no time effect and no ranges.
        TimelineUtils.applyEditConfig(timeline, videoTrack, originAudioTrack, false,
                timeFxMode, timeFxPosition * timelineDuration, timeFilterInfos);
    }

    private void restoreSeekView() {
        // Puts the seek view back in filter mode with the playhead at 0, no time-effect selection
        // and the now empty ranges.
        fxSeekView.setFirstValue(0);
        fxSeekView.setFxMode(timeFxMode);
        fxSeekView.setSecondValue(timeFxPosition * 100);
        fxSeekView.switchToFilterMode();
        timeFxAdapter.clearSelection();
        fxSeekView.setTimeFilterInfos(timeFilterInfos, timelineDuration);
    }

    public void onFilterSelected(int pos) {
        String fxName = filterItems.get(pos).name;
        // Picking the current filter again does nothing.
        if (!fxName.equals(selectedFilter)) {
            selectedFilter = fxName;
            if (currentFilterFx != null) {
                for (int i = 0; i < videoTrack.getClipCount(); i++) {
                    // Removes the fx at index 1 from every clip before a new filter goes in, so
                    // only one whole-clip filter is active.
                    videoTrack.getClipByIndex(i).removeFx(1);
                }
                currentFilterFx = null;
            }
            if (fxName.equals("None")) {
                currentFilterFx = null;
            } else {
                for (int i = 0; i < videoTrack.getClipCount(); i++) {
                    // Inserts the same built-in fx at index 1 on each clip; the field ends up
                    // holding the fx of the last clip.
                    currentFilterFx = videoTrack.getClipByIndex(i)
                            .insertBuiltinFx(fxName, 1);
                }
                Log.e("EditEffect", "onFilterSelected: "+ fxName);
            }
            // Replays from the effect lead-in so the new filter is visible at once.
            playFrom(getFxStartOffset());
        }
    }

    private void onTimeFxSelected(View target, int fxMode) {
        // fxMode is the list position; re-selecting the current mode does nothing.
        if (fxMode != timeFxMode) {
            applyingFx = true;
            waitProgressBar.setVisibility(View.VISIBLE);
            setControlsEnabled(false);
            playButton.setVisibility(View.INVISIBLE);
            fxSeekView.setFxMode(fxMode);
            fxSeekView.setFirstValue(progressPercent);
            if (fxMode == 0) {
                progressPercent = 0;
            } else if (fxMode == 1) {
                // Reverse starts at 100% because its percentages count from the end.
                progressPercent = 100.0f;
            } else if (fxMode == 2) {
                // Repeat and slow motion bring back their own remembered anchors and show them as
                // the second marker.
                timeFxPosition = repeatPosition;
                fxSeekView.setSecondValue(timeFxPosition * 100.0f);
                progressPercent = 0;
            } else if (fxMode == 3) {
                timeFxPosition = slowPosition;
                fxSeekView.setSecondValue(timeFxPosition * 100.0f);
                progressPercent = 0;
            }
            timeFxMode = fxMode;
            effectTipText.startAnimation(fadeInAnimation);

            // Rebuilds the timeline for the new mode with the anchor in microseconds and the
            // current ranges, then replays from the lead-in; the controls are unlocked in the same
            // call.
            TimelineUtils.applyEditConfig(timeline, videoTrack, originAudioTrack,false, timeFxMode,
                    timeFxPosition * timelineDuration, timeFilterInfos);
            playFrom(getFxStartOffset());
            setControlsEnabled(true);
            waitProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTimeSelected(View target, EffectItem effectItem) {
        // A hold starts only when more than a tenth of SEGMENT_DURATION remains before the end and
        // no other hold is active.
        if (!((timeline.getDuration() - streamingContext.getTimelineCurrentPosition(timeline)) < TimelineUtils.SEGMENT_DURATION * 0.1)
                && activeTimelineFx == null) {
            layerView = (ImageView) target.findViewById(R.id.layer);
            // Tints the held item's overlay with the effect's color for the duration of the hold.
            layerView.setColorFilter(effectItem.color);
            layerView.setVisibility(View.VISIBLE);
            applyingFx = true;
            setControlsEnabled(false);
            playButton.setVisibility(View.INVISIBLE);
            fxSeekView.setFirstValue(progressPercent);
            addFilterFx(effectItem);
        }
    }

    private void addFilterFx(EffectItem effectItem) {
        if (activeTimelineFx == null) {
            TimelineUtils.applyFilter(timeline);

            // The new effect first spans from the current position to the end of the timeline;
            // endFilterFx trims it on release.
            filterStartPosition = streamingContext.getTimelineCurrentPosition(timeline);
            long duration = timeline.getDuration() - filterStartPosition;

            // "Video Echo" is added as a built-in timeline fx; every other id is added as a
            // packaged fx.
            if ("Video Echo".equals(effectItem.fxId)) {
                activeTimelineFx = timeline.addBuiltinTimelineVideoFx(
                        filterStartPosition, duration, effectItem.fxId);
            } else {
                activeTimelineFx = timeline.addPackagedTimelineVideoFx(
                        filterStartPosition, duration, effectItem.fxId);
            }

            // A failed add shows a toast and leaves activeTimelineFx null.
            if (activeTimelineFx == null) {
                ToastUtils.showToast(this, "滤镜素材安装失败");
            } else {
                fxSeekView.setActiveFxId(effectItem.fxId);
                // Playback runs from the effect's start so the user sees it while holding.
                playFrom(filterStartPosition);
            }
        }
    }

    final void endFilterFx() {
        Log.e("EditEffect", "endFilterFx");
        // Runs only when a hold is active, so repeated up and cancel events are harmless.
        if (activeTimelineFx != null) {
            long pause = streamingContext.getTimelineCurrentPosition(timeline);
            long duration = timeline.getDuration();

            // A release within 5% of a segment from the end counts as the end, so no short
            // unfiltered tail is left.
            if ((duration - pause) < TimelineUtils.SEGMENT_DURATION * 0.05) {
                pause = duration;
            }

            activeTimelineFx.changeOutPoint(pause);
            // The new span is cut out of the older ranges before the new range is added, so ranges
            // do not overlap.
            adjustFilterRanges(filterStartPosition, pause);
            String filterName;
            // 0: built-in fx
            if (activeTimelineFx.getTimelineVideoFxType() == 0) {
                filterName = activeTimelineFx.getBuiltinTimelineVideoFxName();
            } else {
                filterName = activeTimelineFx.getTimelineVideoFxPackageId();
            }
            // The range records whether it was made in reverse mode, so later code can mirror it
            // when the direction changes.
            TimeFilterInfo timeFilterInfo = new TimeFilterInfo(filterName,
                    activeTimelineFx.getInPoint(),
                    activeTimelineFx.getOutPoint(),
                    timeFxMode == 1);
            timeFilterInfos.add(timeFilterInfo);
            saveFilterOperate();
            fxSeekView.setTimeFilterInfos(timeFilterInfos, timeline.getDuration());
            // Leaves the playhead at the end of the new range and clears the hold state so another
            // hold can start.
            seekTo(activeTimelineFx.getOutPoint());
            playButton.setVisibility(View.VISIBLE);
            activeTimelineFx = null;
            layerView = null;
            setControlsEnabled(true);
        }
    }

    private void saveFilterOperate() {
        if (filterOperateList != null) {
            // Copies each range into a new object, so later changes to the live list do not alter
            // the stored snapshot.
            ArrayList<TimeFilterInfo> filterInfos = new ArrayList<>();
            for (int i = 0; i < timeFilterInfos.size(); i++) {
                TimeFilterInfo timeFilterInfo = timeFilterInfos.get(i);
                filterInfos.add(new TimeFilterInfo(timeFilterInfo.getName(), timeFilterInfo.getInPoint(),
                        timeFilterInfo.getOutPoint(), timeFilterInfo.addInReverseMode()));
            }
            filterOperateList.add(filterInfos);
            undoButton.setVisibility(View.VISIBLE);
        }
    }

    private void adjustFilterRanges(long begin, long finish) {
        ArrayList<TimeFilterInfo> adjustedList = new ArrayList<>();
        // Every range in the result is rewritten with the current direction flag.
        boolean addedInReverseMode = timeFxMode == 1;
        for (int i = 0; i < timeFilterInfos.size(); i++) {
            TimeFilterInfo timeFilterInfo = timeFilterInfos.get(i);
            long inPoint = timeFilterInfo.getInPoint();
            long outPoint = timeFilterInfo.getOutPoint();
            // A range made in the other direction is mirrored first, e.g. on a 10 s timeline 1–3 s
            // becomes 7–9 s.
            if (timeFilterInfo.addInReverseMode() != addedInReverseMode) {
                inPoint = timeline.getDuration() - outPoint;
                outPoint = timeline.getDuration() - timeFilterInfo.getInPoint();
            }
            // Only the parts outside [begin, finish] survive, e.g. 2–8 s cut by 4–6 s leaves 2–4 s
            // and 6–8 s, and 5–9 s cut by 4–6 s leaves 6–9 s.
            if (inPoint < begin) {
                if (outPoint <= begin) {
                    TimeFilterInfo info = new TimeFilterInfo(timeFilterInfo.getName(),
                            inPoint, outPoint, addedInReverseMode);
                    adjustedList.add(info);
                } else {
                    TimeFilterInfo info = new TimeFilterInfo(timeFilterInfo.getName(),
                            inPoint, begin, addedInReverseMode);
                    adjustedList.add(info);
                    if (outPoint > finish) {
                        info = new TimeFilterInfo(timeFilterInfo.getName(), finish,
                                outPoint, addedInReverseMode);
                        adjustedList.add(info);
                    }
                }
            } else {
                // A range lying wholly inside the cut span is dropped.
                if (inPoint < finish) {
                    if (outPoint > finish) {
                        TimeFilterInfo info = new TimeFilterInfo(timeFilterInfo.getName(),
                                finish, outPoint, addedInReverseMode);
                        adjustedList.add(info);
                    }
                } else {
                    TimeFilterInfo info = new TimeFilterInfo(timeFilterInfo.getName(),
                            inPoint, outPoint, addedInReverseMode);
                    adjustedList.add(info);
                }
            }
        }

        // The live list is replaced, not edited, and reapplied to the timeline; the new range is
        // added afterwards by endFilterFx.
        timeFilterInfos = adjustedList;
        TimelineUtils.applyEffects(timeFilterInfos, timeline, timeFxMode);
    }

    private void playFrom(long position) {
        if (timeline == null) {
            return;
        }
        // Hides the play button while playing; the position is in microseconds.
        playButton.setVisibility(View.INVISIBLE);
        streamingContext.playbackTimeline(timeline, position,
                -1, 1,
                true, 0);
    }

    final void pausePlayback() {
        streamingContext.stop();
        // The play button is shown only inside effect mode, where tapping can restart playback.
        if (inTimeFxMode) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private long getFxStartOffset() {
        long startTimestamp = 0;
        // Only repeat and slow motion get a lead-in, e.g. 0.5 of 10 s is 5 s minus one segment,
        // clamped to 0; the other modes start at 0.
        if (timeFxMode == 3 ||
                timeFxMode == 2) {
            startTimestamp = (long) (timeline.getDuration() * timeFxPosition) - frameDuration;
            if (startTimestamp < 0) {
                startTimestamp = 0;
            }
        }
        return startTimestamp;
    }

    private void seekTo(long position) {
        if (this.timeline != null) {
            streamingContext.seekTimeline(this.timeline, position, 1, 6);
            long duration = this.timeline.getDuration();
            // Uses the same mirroring as playback updates, e.g. seeking to 2.5 s of 10 s shows 75%
            // in reverse mode.
            if (timeFxMode == 1) {
                progressPercent = (100.0f * (duration - position)) / duration;
            } else {
                progressPercent = (100.0f * position) / duration;
            }
            fxSeekView.setFirstValue(progressPercent);
        }
    }

    final int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        // Playback end is passed to the handler as message 1.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long l) {
        // Uses this activity's timeline field rather than the callback argument, with the same
        // reverse mirroring as seekTo.
        long duration = timeline.getDuration();
        if (timeFxMode == 1) {
            progressPercent = (100f * (duration - l)) / duration;
        } else {
            progressPercent = (100.0f * l) / duration;
        }
        fxSeekView.setFirstValue(progressPercent);
    }

    @Override
    public void onStreamingEngineStateChanged(int i) {

    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        // Shows the compile percentage in the tip text.
        compileTipText.setText("视频合成中..." + String.valueOf(progress) + "%");
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        // Unlocks the controls and hides the progress tip; the outcome is handled in
        // onCompileCompleted.
        compiling = false;
        compileTipLayout.setVisibility(View.INVISIBLE);
        setControlsEnabled(true);
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        compiling = false;
        compileTipLayout.setVisibility(View.INVISIBLE);
        setControlsEnabled(true);
        // Unlocks the controls, shows a failure toast and also sends message 1 to the handler.
        ToastUtils.showToast(this, "视频合成失败");
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCompileCompleted(NvsTimeline timeline, boolean cancel) {
        compiling = false;
        compileTipLayout.setVisibility(View.INVISIBLE);
        // A cancelled compile unlocks the controls; a finished one clears EditDataManager and
        // returns the output path as "videopath" with RESULT_OK before closing.
        if (cancel) {
            setControlsEnabled(true);
            ToastUtils.showToast(this, "视频合成已取消");
        }else {
            EditDataManager.instance().clear();
            EditDataManager.instance().setMainTimeline(null);
            Intent intent=new Intent();
            intent.putExtra("videopath",outputPath);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
