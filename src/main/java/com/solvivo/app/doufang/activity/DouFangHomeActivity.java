/*
 * Drives a camera capture screen on top of the NvsStreamingContext engine, with three modes:
 * photo, tap-to-start video, and press-and-hold video. Touch events on the capture area start and
 * stop recordings. Each finished recording becomes a ClipInfo in recordedClips, and its duration
 * goes into clipDurations and the running total recordedDuration. The thumbnail strip gets one
 * coloured segment view plus one 2dp white separator per clip, and deleting the last clip relies
 * on that pairing. Photos fill the pictures list shown by the adapter. The chosen music plays
 * through an ExoPlayer kept in step with recordedDuration and the playback speed. Results come
 * back from the album, music and edit screens through onActivityResult.
 */
package com.solvivo.app.doufang.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsFxDescription;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.solvivo.app.doufang.BaseActivity;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.OnItemActionListener;
import com.solvivo.app.doufang.adapter.PicRecyclerViewAdapter;
import com.solvivo.app.doufang.entity.ClipInfo;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.entity.EditDataManager;
import com.solvivo.app.doufang.entity.MaterialInfo;
import com.solvivo.app.doufang.entity.SelectItem;
import com.solvivo.app.doufang.utils.CacheFileUtils;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.utils.GradientColorMapper;
import com.solvivo.app.doufang.utils.ImageCacheManager;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.app.doufang.utils.MediaFileUtils;
import com.solvivo.app.doufang.utils.StringUtils2;
import com.solvivo.app.doufang.view.ActionDialog;
import com.solvivo.app.doufang.view.ActionDialogBuilder;
import com.solvivo.app.doufang.view.BeautyListener;
import com.solvivo.app.doufang.view.CameraModeIndicator;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.app.doufang.view.ConfirmDialogBuilder;
import com.solvivo.app.doufang.view.DFBeautyView;
import com.solvivo.app.doufang.view.MarqueeTextView;
import com.solvivo.app.doufang.view.PermissionView;
import com.solvivo.app.doufang.view.ScaleListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Is the engine's capture-device callback, the beauty panel's listener and the mode indicator's
 * listener all at once, so the engine, DFBeautyView and CameraModeIndicator all call back into
 * this one object on its shared fields.
 */
public class DouFangHomeActivity extends BaseActivity implements NvsStreamingContext.CaptureDeviceCallback, BeautyListener, ScaleListener {

    private CameraModeIndicator modeIndicator;
    private TextView modeIndicatorText;
    private RecyclerView picRecyclerView;
    /**
     * The three mode labels. Their positions match modeIndex, and currentMode holds one of these
     * strings, so mode checks compare against these entries.
     */
    public static final String[] captureModeNames = {"拍照", "单击拍", "长按拍"};

    /**
     * Starts in tap-to-start video mode. findViews forces it to 0 when no videos may be taken, and
     * onResult changes it when the user picks another mode.
     */
    public int modeIndex = 1; //当前摄影模式, 0: Photo, 1: VideoShortTap, 2: VideoLongPress
    String currentMode = captureModeNames[modeIndex];

    /**
     * Only the tap mode reads this toggle, to choose between starting and stopping. Hold mode asks
     * the engine's state instead.
     */
    int recordState = 0; //录制状态，0为未录制，1为开始录制
    /**
     * Set to "None" here so that the first onProgressChanged(0) in initFilters matches and inserts
     * no effect.
     */
    private String currentFilter = "None";
    private NvsCaptureVideoFx filterFx = null;

    long recordStartTime;       //开始录制时间
    /**
     * How many more photos this session may take. The remaining count shown on captureText is this
     * minus pictures.size().
     */
    public int maxPicNumber;    //最多可以拍摄图片数量

    AlphaAnimation segmentAnimation;
    View pendingSegmentView;
    /**
     * Holds "None" followed by the engine's built-in capture effect names. initFilters reads
     * entries 0 to 10 of it.
     */
    private ArrayList filterNames;
    private GradientColorMapper segmentGradient;
    /**
     * Speed factor of the chosen speed button, from 0.35 to 3.0. stopRecording divides clip
     * durations by it, and prepareMusicPlayer plays music at its reciprocal.
     */
    float playbackSpeed = 1.000f;

    private static final int UPDATE_CAPTURE_PROGRESS = 1;
    private static final int PRESS_TAKE_VIDEO_BUTTON = 2;
    private static final int LISTEN_MUSIC_PROGRESS = 5;
    private double maxWhitening;
    private double maxStrength;
    /**
     * Receives the message codes defined above from timer threads and delayed runnables, so their
     * work runs on the main thread.
     */
    final HomeMessageHandler uiHandler = new HomeMessageHandler(this);

    /**
     * speedMode holds one of the five mode values below. It starts at normalMode (3), which
     * matches playbackSpeed 1.0.
     */
    int speedMode = 3;
    int moreSlowMode = 1;
    int slowMode = 2;
    int normalMode = 3;
    int fastMode = 4;
    int moreFastMode = 5;


    NvsStreamingContext streamingContext;

    int cameraIndex;
    boolean backCameraActive = false;
    NvsLiveWindow liveWindow;
    NvsStreamingContext.CaptureDeviceCapability captureCapability = null;
    MaterialInfo musicInfo;
    SimpleExoPlayer musicPlayer;
    boolean pressingCapture = false;
    ArrayList<ClipInfo> recordedClips;
    String recordingPath = null;
    ArrayList<DFImageItem> pictures;

    PicRecyclerViewAdapter picAdapter;
    /**
     * Called when the adapter reports an item action. It removes that picture and updates the
     * remaining count. Once the list is empty it puts the idle controls back: the album entry when
     * no video is allowed, otherwise the full mode selector through updateModeUi(true).
     */
    private OnItemActionListener picAdapterListener = new OnItemActionListener() {
        @Override
        public void onItemAction(View view, int position) {
            picAdapter.removeItem(position);
            captureText.setText("" + (maxPicNumber - pictures.size()));
            if (pictures.size() == 0) {
                if(Constants.MAX_VIDEO_NUMBER == 0) {
                    albumLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.INVISIBLE);
                } else {
                    updateModeUi(true);
                }
                captureText.setVisibility(View.GONE);
            }
        }
    };

    private Timer timer;
    private TimerTask progressTask;
    private TimerTask musicTask;
    /**
     * Total length of all kept clips, already adjusted for speed. It is compared with
     * MIN/MAX_CAPTURE_TIME * 1000 and passed to ExoPlayer seekTo, which takes milliseconds.
     */
    long recordedDuration;
    /**
     * Runs parallel to recordedClips. Entry i is the adjusted duration of clip i, so deleting the
     * last clip can subtract exactly its share from recordedDuration.
     */
    ArrayList<Long> clipDurations;

    LinearLayout thumbnailLayout;
    LinearLayout musicLayout;
    LinearLayout speedLayout;
    LinearLayout filterLayout;
    LinearLayout flashLayout;
    TextView filterText;
    RelativeLayout captureArea;
    ImageView captureIcon;
    TextView captureText;
    RelativeLayout modeIndicatorLayout;
    LinearLayout switchCameraLayout;
    LinearLayout albumLayout;
    ImageView circleIcon;
    ImageView albumButton;
    ImageView deleteButton;
    ImageView submitButton;
    DFBeautyView beautyView;
    RelativeLayout beautyLayout;
    TextView filterNameView;
    LinearLayout speedItemsLayout;
    LinearLayout rightTopLayout;
    RelativeLayout topLayout;
    Button backButton;
    ImageView musicIcon;
    MarqueeTextView musicNameView;
    Button moreSlowSpeedButton;
    Button slowSpeedButton;
    Button normalSpeedButton;
    Button fastSpeedButton;
    Button moreFastSpeedButton;
    ImageView cameraIcon;
    ImageView speedIcon;
    ImageView filterIcon;
    ImageView flashIcon;
    PermissionView permissionView;
    /**
     * Neither this nor autoFocusEnabled is read anywhere in this class.
     */
    boolean touchEnabled=true;
    boolean autoFocusEnabled=true;
    /**
     * Remembers whether the user opened the speed row. Panels that hide speedItemsLayout read it
     * when they restore the UI, so the row returns only if it was open.
     */
    boolean speedPanelVisible=false;
    ConfirmDialog confirmDialog = null;
    private List<SelectItem> filterItems;
    /**
     * Multiplier on the 0.2 default fraction in initBeautyFx. With 2.0 the starting strength and
     * whitening are 0.4 of each parameter's maximum. It is also handed to beautyView.setItems.
     */
    private double beautyScale = 2.0;
    private double strength;
    private double whitening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature are set before setContentView, because
        // Android rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the engine singleton if one exists. Otherwise it is initialised once with the
        // licence file from assets, and every later call in this class uses this reference.
        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.init(this, "assets:/" + Constants.LICFILENAME + ".lic");
        }
        setContentView(R.layout.df_activity_doufanghome);
        // Views must be found first, because initCapture touches albumButton through
        // loadAlbumThumbnail, and findViews also attaches the engine's preview to liveWindow.
        findViews();
        try {
            // A failure during setup is only printed, so the screen still opens and listeners are
            // still bound. Fields set late in initCapture, such as musicPlayer, could then still
            // be null.
            initCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindClickListeners();
        // Runs after initCapture, so the beauty effect takes capture effect index 0.
        // onProgressChanged then places filters at index 1.
        initBeautyFx();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        musicNameView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        liveWindow.setOnClickListener(clickListener);
        moreSlowSpeedButton.setOnClickListener(clickListener);
        slowSpeedButton.setOnClickListener(clickListener);
        normalSpeedButton.setOnClickListener(clickListener);
        fastSpeedButton.setOnClickListener(clickListener);
        moreFastSpeedButton.setOnClickListener(clickListener);
        switchCameraLayout.setOnClickListener(clickListener);
        filterLayout.setOnClickListener(clickListener);
        speedLayout.setOnClickListener(clickListener);
        flashLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        beautyLayout.setOnClickListener(clickListener);
        modeIndicator.setEventListener(this);
        // Raw touch handling instead of clicks, so that press-and-hold mode can tell the press
        // from the release. Returning true for every action keeps the ACTION_UP arriving here.
        captureArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret= false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // When the time limit or the strip width is used up, a tap opens the
                        // editor instead of capturing.
                        if (isRecordingLimitReached()) {
                            openVideoEdit();
                            break;
                        }
                        if (modeIndex == 0) {
                            // Photo mode stops accepting shots once the remaining count reaches
                            // zero. For example, with maxPicNumber 6 and six pictures taken, the
                            // difference is 0 and nothing happens.
                            if ((maxPicNumber - pictures.size()) == 0) {
                                break;
                            }
                            // The photo is a screenshot of the live preview written to a new image
                            // file. It is added to the list only if the file exists and is
                            // non-empty, so a null bitmap or a failed save adds nothing.
                            Bitmap bitmap = liveWindow.takeScreenshot();
                            File screenshot = new File(MediaFileUtils.newImageFilePath());
                            if (bitmap != null) {
                                try {
                                    screenshot.createNewFile();
                                    MediaFileUtils.saveBitmap(bitmap, 0, screenshot);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (screenshot.exists() && screenshot.length() > 0) {
                                addPicture(screenshot.getAbsolutePath());
                            }
                        } else if (1 == modeIndex) {
                            if (recordState == 0) {
                                // A new clip does not start when the limit is reached or
                                // DisplayUtils reports low storage. The press is then ignored and
                                // ret stays false.
                                if (isRecordingLimitReached() || DisplayUtils.isLowStorage(DouFangHomeActivity.this)) {
                                    break;
                                }
                                startRecording();
                            } else {
                                stopRecording();
                            }
                        } else if (2 == modeIndex) {
                            // 2: the engine is recording
                            if (getEngineState() == 2) {
                                break;
                            }
                            // Recording in hold mode is not started here. A runnable checks 200 ms
                            // later whether the finger is still down and only then posts
                            // PRESS_TAKE_VIDEO_BUTTON. A quick tap that lifts first clears
                            // pressingCapture, and the runnable then does nothing.
                            pressingCapture = true;
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!pressingCapture)
                                        return;
                                    uiHandler.sendEmptyMessage(PRESS_TAKE_VIDEO_BUTTON);
                                }
                            }, 200);
                        }
                        ret= true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (2 == modeIndex) {
                            // On release in hold mode the hint toast appears whenever
                            // pressingCapture is still set and the total is under the maximum, and
                            // the flag is cleared. For example, with a 15-second maximum,
                            // recordedDuration 4000 is under 15000.
                            if (pressingCapture && recordedDuration < Constants.MAX_CAPTURE_TIME * 1000) {
                                DisplayUtils.showCenterToast(DouFangHomeActivity.this, "按住拍摄");
                                pressingCapture = false;
                            }
                            // The recording is stopped only if the engine is actually in the
                            // recording state. A short tap that never started one leaves the
                            // engine alone.
                            if(getEngineState() == 2){
                                stopRecording();
                            }
                        }
                        ret = true;
                        break;
                    default:
                        ret = true;
                        break;
                }
                return ret;
            }
        });
    }

    private void initCapture() {
        // The photo quota is the configured maximum minus photos already loaded elsewhere. For
        // example, MAX_PIC_NUMBER 9 with LOADED_PIC_NUM 3 gives 6. Only the "fangapp" licence in
        // photo-only mode with ImageCacheManager data loaded grants one extra, giving 7.
        if ("fangapp".equals(Constants.LICFILENAME)) {
            if (Constants.MAX_VIDEO_NUMBER == 0) {
                if (ImageCacheManager.getInstance().dataLoaded) {
                    maxPicNumber = (Constants.MAX_PIC_NUMBER - Constants.LOADED_PIC_NUM) + 1;
                } else {
                    maxPicNumber = Constants.MAX_PIC_NUMBER - Constants.LOADED_PIC_NUM;
                }
            } else {
                maxPicNumber = Constants.MAX_PIC_NUMBER - Constants.LOADED_PIC_NUM;
            }
        } else {
            maxPicNumber = Constants.MAX_PIC_NUMBER - Constants.LOADED_PIC_NUM;
        }
        // Filters are built before the lists below are created. onProgressChanged(0) only touches
        // filter state at that point, so the missing lists do no harm.
        initFilters();
        loadAlbumThumbnail();
        recordedClips=new ArrayList<ClipInfo>();
        clipDurations=new ArrayList<Long>();
        pictures=new ArrayList<DFImageItem>();
        segmentAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.df_animation_alpha);
        // Maps a position along the strip, from 0 to 1, to a colour between the two ends.
        // updateSegmentGradient uses it.
        segmentGradient =  new GradientColorMapper(Color.parseColor("#FFD500") ,Color.parseColor("#F76B1C"));
        // Restores the camera index that was saved with DisplayUtils.setCurrentDevice when the
        // user last switched cameras.
        cameraIndex = DisplayUtils.getCurrentDevice(DouFangHomeActivity.this);

        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // The player is created once here and reused for every music pick. prepareMusicPlayer only
        // gives it new sources, and onDestroy releases it.
        musicPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
    }

    private void findViews() {
        thumbnailLayout = (LinearLayout) findViewById(R.id.thumbnail_view);
        liveWindow = (NvsLiveWindow) findViewById(R.id.liveWindow);
        backButton = (Button) findViewById(R.id.btn_back);
        musicLayout = (LinearLayout) findViewById(R.id.ll_music);
        musicIcon = (ImageView) findViewById(R.id.iv_music);
        musicNameView = (MarqueeTextView) findViewById(R.id.tv_music);
        switchCameraLayout = (LinearLayout) findViewById(R.id.ll_switch_camera);
        speedLayout = (LinearLayout) findViewById(R.id.ll_speed);
        filterLayout = (LinearLayout) findViewById(R.id.ll_filter);
        flashLayout = (LinearLayout) findViewById(R.id.ll_flash);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        speedIcon = (ImageView) findViewById(R.id.iv_speed);
        filterIcon = (ImageView) findViewById(R.id.iv_filter);
        filterText = (TextView) findViewById(R.id.tv_filter);
        flashIcon = (ImageView) findViewById(R.id.iv_flash);
        albumLayout = (LinearLayout) findViewById(R.id.ll_selectalbum);
        albumButton = (ImageView) findViewById(R.id.bt_album);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        submitButton = (ImageView) findViewById(R.id.iv_submit);
        captureArea = (RelativeLayout) findViewById(R.id.rl_startcapture);
        captureIcon = (ImageView) findViewById(R.id.iv_startcapture);
        captureText = (TextView) findViewById(R.id.tv_startcapture);
        moreSlowSpeedButton = (Button) findViewById(R.id.more_slow_speed);
        slowSpeedButton = (Button) findViewById(R.id.slow_speed);
        normalSpeedButton = (Button) findViewById(R.id.normal_speed);
        fastSpeedButton = (Button) findViewById(R.id.fast_speed);
        moreFastSpeedButton = (Button) findViewById(R.id.more_fast_speed);
        speedItemsLayout = (LinearLayout) findViewById(R.id.ll_speeditem);
        beautyLayout = (RelativeLayout) findViewById(R.id.rl_beautygone);
        filterNameView = (TextView) findViewById(R.id.tv_filtername);
        beautyView = (DFBeautyView) findViewById(R.id.view_dfbeauty);
        beautyView.setDFBeautyViewListener(this);
        picRecyclerView = (RecyclerView) findViewById(R.id.piclistview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecyclerView.setLayoutManager(layoutManager);
        modeIndicator = (CameraModeIndicator) findViewById(R.id.mode_indicator);
        modeIndicatorText = (TextView) findViewById(R.id.tv_mode_indicator);
        modeIndicatorLayout = (RelativeLayout) findViewById(R.id.rl_mode_indicator);
        circleIcon = (ImageView) findViewById(R.id.iv_circle);
        rightTopLayout = (LinearLayout) findViewById(R.id.ll_righttop);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        permissionView = (PermissionView) findViewById(R.id.view_permission);

        // Photo-only setup when no videos are allowed. The mode selector is swapped for a fixed
        // "photo" label, and speed, music, delete and submit controls are hidden, because those
        // serve video clips.
        if (Constants.MAX_VIDEO_NUMBER == 0) {
            modeIndex = 0;
            captureIcon.setImageResource(R.drawable.df_takephoto);
            captureText.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            currentMode = captureModeNames[0];
            modeIndicatorText.setVisibility(View.VISIBLE);
            modeIndicator.setVisibility(View.GONE);
            modeIndicatorText.setText(captureModeNames[0]);
            deleteButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            musicLayout.setVisibility(View.GONE);
        } else {
            modeIndicator.setItems(currentMode, captureModeNames);
        }
        // The callback is registered before the device-count check, so capability callbacks still
        // arrive even if this method returns early below.
        streamingContext.setCaptureDeviceCallback(this);
        // Without a capture device, the preview connection and the switch-camera state are
        // skipped.
        if (streamingContext.getCaptureDeviceCount() == 0) {
            return;
        }
        if (!streamingContext.connectCapturePreviewWithLiveWindow(liveWindow)) {
            Log.e("DouFangHomeActivity", "Failed to connect capture preview with livewindow!");
        } else {
            // With a single camera, switching is disabled and cameraIndex is forced to 0,
            // overriding any saved index that does not exist on this device.
            if (streamingContext.getCaptureDeviceCount() > 1) {
                switchCameraLayout.setEnabled(true);
            } else {
                switchCameraLayout.setEnabled(false);
                cameraIndex = 0;
            }
        }
    }

    @Override
    protected void onResume() {
        // Preview restarts on every resume, because onPause stops the engine. Passing false skips
        // the restart when the engine already reports preview state.
        startCapturePreview(false);
        if (streamingContext.getCaptureDeviceCount() > 1) {
            switchCameraLayout.setEnabled(true);
        }
        // Index 1 is treated as the front camera throughout this class. Flash is hidden there, and
        // backCameraActive drives the next switch.
        if (cameraIndex == 1) {
            flashLayout.setVisibility(View.GONE);
            backCameraActive = false;
        } else {
            backCameraActive = true;
        }
        submitButton.setClickable(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Constants.STARTACTIVITY = true;
        // A recording still running when the screen pauses is finalised as a clip before the
        // engine stops. Otherwise the clip being recorded would not be added to recordedClips.
        if (getEngineState() == 2) {
            stopTimers();
            stopRecording();
        }
        if (musicPlayer != null) {
            musicPlayer.setPlayWhenReady(false);
        }
        streamingContext.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (streamingContext != null) {
            // Removes both the beauty and filter effects, so the shared engine singleton does not
            // keep them for the next screen.
            streamingContext.removeAllCaptureVideoFx();
        }
        uiHandler.removeCallbacksAndMessages(null);
        musicPlayer.release();
        // Clip files recorded here are deleted when the screen goes away. They count as temporary
        // unless the editor or result flow has taken them already.
        if (recordedClips != null && recordedClips.size() > 0) {
            for (ClipInfo clipInfo : recordedClips) {
                CacheFileUtils.deleteByPath(clipInfo.getFilePath());
            }
        }
        // Resets the mute flag that openVideoEdit may have set, so the shared EditDataManager does
        // not carry it over.
        EditDataManager.instance().setMute(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void initBeautyFx() {
        // Reads each parameter's maximum from the effect description, so the starting values below
        // scale to whatever range the engine reports.
        NvsFxDescription fxDesc = streamingContext.getVideoFxDescription("Beauty");
        List<NvsFxDescription.ParamInfoObject> paramInfoObjects = fxDesc.getAllParamsInfo();
        for (NvsFxDescription.ParamInfoObject object : paramInfoObjects) {
            String paramName = object.getString("paramName");
            if (paramName.equals("Strength")) {
                this.maxStrength = object.getFloat("floatMaxVal");
            } else if (paramName.equals("Whitening")) {
                this.maxWhitening = object.getFloat("floatMaxVal");
            }
        }
        // Insertion at index 0 is what onScaleChanged, onScaleEnded and the filter code at index 1
        // assume.
        NvsCaptureVideoFx captureVideoFx = streamingContext.insertBeautyCaptureVideoFx(0);
        // For example, with a reported maximum of 1.0 and beautyScale 2.0, this sets 1.0 × 0.2 ×
        // 2.0 = 0.4.
        captureVideoFx.setFloatVal("Strength", this.maxStrength * (0.2) * beautyScale);
        captureVideoFx.setFloatVal("Whitening", this.maxWhitening * (0.2) * beautyScale);
    }

    @Override
    public void onScaleChanged(double scale) {
        // The value from the beauty view is applied to the effect at index 0 unchanged, without
        // scaling by maxWhitening.
        whitening = scale;
        NvsCaptureVideoFx captureVideoFx = streamingContext.getCaptureVideoFxByIndex(0);
        captureVideoFx.setFloatVal("Whitening", whitening);
    }

    @Override
    public void onScaleEnded(double scale) {
        // Likewise applied unchanged as Strength on the effect at index 0.
        strength = scale;
        NvsCaptureVideoFx captureVideoFx = streamingContext.getCaptureVideoFxByIndex(0);
        captureVideoFx.setFloatVal("Strength", strength);
    }

    @Override
    public void onProgressChanged(int pos) {
        // pos indexes filterItems, which initFilters builds in the same order as filterNames.
        // Reselecting the current filter does nothing.
        String name = filterItems.get(pos).name;
        if(!name.equals(currentFilter)) {
            filterIcon.setImageResource(DisplayUtils.getThemeIcon(name));
            filterText.setText(DisplayUtils.getThemeName(name));
            // While the beauty panel is open, the new filter's name flashes on screen. Message 7,
            // sent 1 second later, goes to uiHandler, and any earlier pending 7 is dropped so that
            // only the latest name's timer remains.
            if(beautyLayout.getVisibility()==View.VISIBLE) {
                filterNameView.setVisibility(View.VISIBLE);
                filterNameView.setText(DisplayUtils.getThemeName(name));
                uiHandler.removeMessages(7);
                uiHandler.sendEmptyMessageDelayed(7,1000);
            }
            currentFilter = name;
            // The old filter is removed from index 1 before a new one is inserted at index 1, so
            // at most one filter sits after the beauty effect.
            if (filterFx != null) {
                streamingContext.removeCaptureVideoFx(1);
                filterFx = null;
            }
            if (name.equals("None")) {
                filterFx = null;
            } else {
                filterFx = streamingContext.insertBuiltinCaptureVideoFx(name, 1);
            }
        }
    }

    @Override
    public void onCaptureDeviceCapsReady(int i) {
        // Capabilities are kept only for the camera in use. liveWindow taps read them to decide on
        // auto focus and exposure.
        if (i == cameraIndex) {
            captureCapability = streamingContext.getCaptureDeviceCapability(i);
        }
    }

    @Override
    public void onCaptureDevicePreviewResolutionReady(int i) {
    }

    @Override
    public void onCaptureDevicePreviewStarted(int i) {
        if(cameraIndex != i)
            return;
    }

    @Override
    public void onCaptureDeviceError(int i, int i1) {
    }

    @Override
    public void onCaptureDeviceStopped(int i) {
    }

    @Override
    public void onCaptureDeviceAutoFocusComplete(int i, boolean b) {
    }

    @Override
    public void onCaptureRecordingFinished(int i) {
    }

    @Override
    public void onCaptureRecordingError(int i) {
    }

    /**
     * Hides every control that could disturb a recording, such as the mode selector, album,
     * delete/submit and the top bars. The else branch brings them back. In tap mode it restores
     * the shoot icon. Otherwise it restores the red circle with its text. The speed row returns
     * only if it was open before.
     */
    private void updateRecordingUi(boolean isRecording){
        if(isRecording) {
            speedItemsLayout.setVisibility(View.GONE);
            captureIcon.setImageResource(R.drawable.df_shootpause);
            captureText.setVisibility(View.GONE);
            deleteButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            albumLayout.setVisibility(View.GONE);
            modeIndicatorLayout.setVisibility(View.INVISIBLE);
            circleIcon.setVisibility(View.INVISIBLE);
            rightTopLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            if(currentMode.equals(captureModeNames[1])) {
                captureIcon.setImageResource(R.drawable.df_shoot);
            } else {
                captureIcon.setImageResource(R.drawable.df_circlered);
                captureText.setVisibility(View.VISIBLE);
            }
            deleteButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            albumLayout.setVisibility(View.VISIBLE);
            modeIndicatorLayout.setVisibility(View.VISIBLE);
            circleIcon.setVisibility(View.VISIBLE);
            rightTopLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            if(speedPanelVisible)
                speedItemsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The beauty panel takes over the lower screen. Capture, album and mode controls are hidden,
     * and delete and submit are made unclickable instead of hidden, so they keep their place in
     * the layout.
     */
    private void setBeautyPanelVisible(boolean showBeautyPanel) {
        if(showBeautyPanel){
            beautyLayout.setVisibility(View.VISIBLE);
            beautyView.setVisibility(View.VISIBLE);
            beautyView.setItems(filterItems, beautyScale);
            captureArea.setVisibility(View.GONE);
            speedItemsLayout.setVisibility(View.GONE);
            captureIcon.setImageResource(R.drawable.df_shootpause);
            captureText.setVisibility(View.GONE);
            deleteButton.setClickable(false);
            submitButton.setClickable(false);
            albumLayout.setVisibility(View.GONE);
            modeIndicatorLayout.setVisibility(View.INVISIBLE);
            circleIcon.setVisibility(View.INVISIBLE);
            rightTopLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            // Closing restores the capture icon of the current mode. The album entry comes back
            // only when no clip is recorded yet, because a started video session hides it.
            if(currentMode.equals(captureModeNames[0])) {
                captureIcon.setImageResource(R.drawable.df_takephoto);
            } else if(currentMode.equals(captureModeNames[1])) {
                captureIcon.setImageResource(R.drawable.df_shoot);
            } else {
                captureIcon.setImageResource(R.drawable.df_circlered);
                captureText.setVisibility(View.VISIBLE);
            }
            if(speedPanelVisible)
                speedItemsLayout.setVisibility(View.VISIBLE);
            beautyView.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            captureArea.setVisibility(View.VISIBLE);
            deleteButton.setClickable(true);
            submitButton.setClickable(true);
            if(recordedClips.size()==0) {
                albumLayout.setVisibility(View.VISIBLE);
            }
            modeIndicatorLayout.setVisibility(View.VISIBLE);
            circleIcon.setVisibility(View.VISIBLE);
            rightTopLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset true returns to the idle state with the mode selector visible. reset false locks the
     * mode once something is captured, by showing a fixed text label of the current mode with
     * delete and submit. In photo mode delete stays hidden, because pictures are removed through
     * the list.
     */
    final void updateModeUi(boolean reset) {
        if (reset) {
            modeIndicatorText.setVisibility(View.GONE);
            modeIndicator.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            albumLayout.setVisibility(View.VISIBLE);
        } else {
            albumLayout.setVisibility(View.GONE);
            modeIndicatorText.setVisibility(View.VISIBLE);
            modeIndicator.setVisibility(View.GONE);
            if (currentMode == captureModeNames[0]) {
                submitButton.setImageResource(R.drawable.df_submit);
                modeIndicatorText.setText(captureModeNames[0]);
                deleteButton.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            } else if (currentMode == captureModeNames[1]) {
                modeIndicatorText.setText(captureModeNames[1]);
                deleteButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            } else if (currentMode == captureModeNames[2]) {
                modeIndicatorText.setText(captureModeNames[2]);
                deleteButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadAlbumThumbnail() {
        // The Handler is created on the calling main thread. The latest-photo lookup runs on a
        // background thread, and the image load is then posted back here, because views may only
        // be changed on the main thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = MediaFileUtils.getLatestPhotoPath(DouFangHomeActivity.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader2.loadImage(DouFangHomeActivity.this, "file://" + url, albumButton);
                        // The same path is also given to ImageCacheManager.
                        ImageCacheManager.getInstance().cache(url);
                    }
                });
            }
        }).start();
    }

    private void addPicture(String path) {
        // The adapter is created on the first photo and shares the pictures list. addItem
        // therefore grows pictures itself, and the sizes read below already include the new item.
        if (picAdapter == null) {
            picAdapter = new PicRecyclerViewAdapter(this, pictures);
            picAdapter.setListener(picAdapterListener);
            picRecyclerView.setAdapter(picAdapter);
        }
        DFImageItem pictureItem = new DFImageItem();
        pictureItem.path = path;
        picAdapter.addItem(pictureItem, pictures.size());
        // Scrolls to the newly added last picture.
        picRecyclerView.scrollToPosition(pictures.size()-1);

        if (pictures.size() > 0) {
            captureText.setVisibility(View.VISIBLE);
            captureText.setTextSize(35);
            captureText.setTextColor(Color.parseColor("#DF3031"));
            // Shows the remaining quota in large red text. For example, with maxPicNumber 6 after
            // the second photo it reads 4.
            captureText.setText("" + (maxPicNumber - pictures.size()));

            if (Constants.MAX_VIDEO_NUMBER == 0) {
                albumLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            } else {
                updateModeUi(false);
            }
        }
    }

    /**
     * Cancels the two timer tasks and the Timer. It also drops queued progress and music messages
     * (codes 1 and 5, plus 4), so nothing updates the strip after recording ends.
     */
    private void stopTimers() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (musicTask != null) {
            musicTask.cancel();
            musicTask = null;
        }
        if(uiHandler!=null){
            uiHandler.removeMessages(4);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(5);
        }
        // A cancelled Timer cannot be rescheduled, so it is set to null here and a new one is
        // created for the next segment.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Closes off the strip after a recording. Camera switching is enabled again when several
     * devices exist.
     */
    private void updateSegmentView(boolean recorded) {
        stopTimers();
        if (streamingContext.getCaptureDeviceCount() > 1) {
            switchCameraLayout.setEnabled(true);
        }
        // If the recording yielded no usable clip, the empty segment view is removed. The previous
        // clip's last child gets the blink animation back, which beginRecordingSegment had
        // cleared.
        if (!recorded) {
            if (pendingSegmentView != null){
                thumbnailLayout.removeView(pendingSegmentView);
            }
            if (thumbnailLayout.getChildCount() > 1){
                thumbnailLayout.getChildAt(thumbnailLayout.getChildCount() - 1).startAnimation(segmentAnimation);
            }
        } else {
            // A kept clip gets a 2dp white separator after its segment. The delete handler's count
            // check relies on this segment-plus-separator pairing, two children per clip.
            View view = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StringUtils2.dpToPx(this, 2), LinearLayout.LayoutParams.MATCH_PARENT);
            thumbnailLayout.addView(view, layoutParams);
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            view.startAnimation(segmentAnimation);
        }
    }

    final void stopRecording() {
        updateRecordingUi(false);
        recordState=0;
        // The UI and state are reset first, then the engine stops. The file at recordingPath is
        // only probed after the engine has stopped writing it.
        streamingContext.stopRecording();
        boolean recorded=false;
        if (recordingPath != null && !recordingPath.isEmpty()) {
            NvsAVFileInfo fileInfo = streamingContext.getAVFileInfo(recordingPath);
            // Only a file with a video stream counts as a clip.
            if (fileInfo != null && fileInfo.getVideoStreamCount() > 0) {
                // The duration is divided by 1000 and then by the speed factor. For example, a raw
                // 4,000,000 becomes 4000, and at speed 0.5 it is 8000, so slow-motion clips count
                // for their stretched length.
                long duration = (long)((fileInfo.getDuration() / 1000) / playbackSpeed) ;
                ClipInfo clipInfo = new ClipInfo();
                clipInfo.setFilePath(recordingPath);
                clipInfo.setSpeed(playbackSpeed);
                clipInfo.isRecFile = true;
                recordedClips.add(clipInfo);
                clipDurations.add(Long.valueOf(duration));
                recordedDuration += duration;
                recorded=true;
            }
        }
        // refreshControls runs after the totals are updated, so the submit icon reflects whether
        // the new total reaches MIN_CAPTURE_TIME * 1000.
        refreshControls();
        updateSegmentView(recorded);
        if(musicPlayer!=null){
            musicPlayer.setPlayWhenReady(false);
        }
        liveWindow.setEnabled(true);
        // After the first kept clip, the mode is locked and music selection is disabled and
        // greyed, so the track cannot change under recorded segments.
        if(recordedClips.size() > 0) {
            updateModeUi(false);
            musicNameView.setEnabled(false);
            musicIcon.setImageResource(R.drawable.df_music_n);
            musicNameView.setTextColor(Color.parseColor("#99ffffff"));
        }
    }

    final void startRecording(){
        // The recording UI and state are set before the path check. If no file path can be made,
        // the method returns with recordState 1 and the UI in recording mode, and the engine is
        // never started.
        updateRecordingUi(true);
        recordState=1;
        // Cleared so that a failed start leaves no stale segment view for updateSegmentView to
        // remove.
        pendingSegmentView = null;
        liveWindow.setEnabled(false);
        recordingPath = MediaFileUtils.newVideoFilePath();
        if (recordingPath == null){
            return;
        }
        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("gopsize",5);
        // Recording options go in a Hashtable with gopsize 5. The strip segment, timers and music
        // start only when the engine reports that recording began.
        if (streamingContext.startRecording(recordingPath, 0, hashTable)) {
            beginRecordingSegment();
            if(musicPlayer!=null&&musicInfo!=null) {
                musicPlayer.setPlayWhenReady(true);
            }
        }
    }

    private void beginRecordingSegment() {
        // Switching cameras is blocked while recording. updateSegmentView enables it again.
        switchCameraLayout.setEnabled(false);
        timer = new Timer();
        int segmentCount = thumbnailLayout.getChildCount();
        // The blink on the last separator stops while a new segment is recording.
        if (segmentCount > 0){
            View view = thumbnailLayout.getChildAt(segmentCount - 1);
            if (view != null){
                view.clearAnimation();
            }
        }
        pendingSegmentView = new View(this);
        // The new segment starts at zero width. Its growth is left to whatever handles the
        // progress messages.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        thumbnailLayout.addView(pendingSegmentView, layoutParams);
        startTimers();
    }

    private void startTimers() {
        // Marks when this segment began, for code that handles the timed messages.
        recordStartTime =System.currentTimeMillis();
        if (timer == null) {
            timer = new Timer();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = UPDATE_CAPTURE_PROGRESS;
                uiHandler.sendMessage(msg);
            }
        };
        // Queues a progress message every 10 ms from the Timer thread. uiHandler delivers it on
        // the main thread.
        timer.schedule(progressTask, 0, 10);
        // A music progress message every 100 ms is queued only when music is chosen.
        if(musicInfo!=null) {
            musicTask = new TimerTask() {
                public void run() {
                    uiHandler.sendEmptyMessage(LISTEN_MUSIC_PROGRESS);
                }
            };
            timer.schedule(musicTask, 0, 100);
        }
    }

    /**
     * The limit counts as reached when either the time total or the pixel width of the strip is
     * full. For example, with a 15-second maximum, recordedDuration 15000 stops it, and so do
     * children whose widths add up to the layout's width even with less time.
     */
    final boolean isRecordingLimitReached() {
        boolean maxTimeReached = false;
        if (recordedDuration >= (Constants.MAX_CAPTURE_TIME * 1000)) {
            maxTimeReached = true;
        } else {
            // the segment views fill the whole progress bar
            int segmentsWidth = 0;
            for (int index = 0; index < thumbnailLayout.getChildCount(); index++) {
                segmentsWidth += thumbnailLayout.getChildAt(index).getWidth();
            }
            if (segmentsWidth >= thumbnailLayout.getWidth()) {
                maxTimeReached = true;
            }
        }
        return maxTimeReached;
    }


    /**
     * Colours the segment marked for deletion back to the gradient, from its start and end
     * positions as fractions of the strip. For example, x 100 and width 50 in a 500-pixel strip
     * blend at 0.2 and 0.3. The delete dialog's cancel button calls this to undo the red mark.
     */
    final void updateSegmentGradient() {
        if (pendingSegmentView != null) {
            int width = thumbnailLayout.getWidth();
            float startPos = ((pendingSegmentView.getX() / width));
            int startColor = segmentGradient.blend(startPos);
            float endPos = ((pendingSegmentView.getX() + pendingSegmentView.getWidth()) / width);
            int endColor = segmentGradient.blend(endPos);
            int colors[] = new int[] {startColor, endColor};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            pendingSegmentView.setBackground(gradientDrawable);
        }
    }

    /**
     * Each call builds a fresh source from the music's path, so a speed change or new pick fully
     * reloads the track.
     */
    final void prepareMusicPlayer(){
        try {
            if(musicInfo!=null) {
                String url=musicInfo.getMaterialpath();
                if(url!=null){
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DataSource.Factory dataSourceFactory =
                            new DefaultDataSourceFactory(this, Util.getUserAgent(this, "CMusic"), bandwidthMeter);
                    Uri uri = Uri.parse(url);
                    final ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource audioSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                    musicPlayer.prepare(audioSource);
                    // The music is positioned at the total already recorded, so the next clip
                    // continues the song where the last one ended. Playback stays paused until
                    // startRecording starts it.
                    long currentPosition=recordedDuration;
                    if(currentPosition<0){
                        currentPosition=0;
                    }
                    musicPlayer.seekTo(currentPosition);
                    // The music runs at the reciprocal of the video speed. For example, at 2.0 it
                    // plays at 0.5, and at 0.35 at about 2.857, with pitch 1.0.
                    float speed=1f/playbackSpeed;
                    PlaybackParameters params = new PlaybackParameters(speed,1.0f);
                    musicPlayer.setPlaybackParameters(params);
                    musicPlayer.setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Delete and submit are visible only while at least one clip exists. The submit icon is dimmed
     * while the total is under MIN_CAPTURE_TIME * 1000, though the button still accepts clicks and
     * shows a toast.
     */
    final void refreshControls(){
        if(recordedClips.size() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            if(recordedDuration < Constants.MIN_CAPTURE_TIME * 1000){
                submitButton.setImageResource(R.drawable.df_submit_n);
            } else {
                submitButton.setImageResource(R.drawable.df_submit);
            }
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
        refreshMusicName();
    }

    final void refreshMusicName() {
        if (musicInfo != null){
            musicNameView.setData(musicInfo.getName());
        } else {
            musicNameView.setText("选择音乐");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the album picker. A returned video goes on to the clip cutter under request
        // 1003. Otherwise a non-empty picture list is returned to the caller and this screen
        // closes. An empty result keeps the screen open.
        if(requestCode == 1001 && resultCode == RESULT_OK) {
            String videoPath = data.getStringExtra("videopath");
            ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("pics");
            if (!StringUtils2.isEmpty(videoPath) && DisplayUtils.isVideoFile(videoPath)) {
                Intent intent=new Intent(this,VideoClipCutActivity.class);
                intent.putExtra("videopath",videoPath);
                startActivityForResult(intent, 1003);
            } else {
                if (paths != null && paths.size() > 0) {
                    Intent intent = new Intent().putExtra("picturespath", paths);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if(requestCode == 1002 && resultCode == RESULT_OK){
            musicInfo = (MaterialInfo)data.getSerializableExtra("MusicData");
            EditDataManager.instance().setMusicInfo(musicInfo);
            prepareMusicPlayer();
            refreshMusicName();
        } else if(requestCode == 1003 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tapping the preview starts auto focus and auto exposure with a null area, and only
            // for features the active camera reported in onCaptureDeviceCapsReady.
            if (id == R.id.liveWindow) {//自动对焦
                if (captureCapability != null
                        && (captureCapability.supportAutoFocus || captureCapability.supportAutoExposure)) {
                    if (captureCapability.supportAutoFocus) {
                        streamingContext.startAutoFocus(null);
                    }
                    if (captureCapability.supportAutoExposure) {
                        streamingContext.setAutoExposureRect(null);
                    }
                }
            } else if (id == R.id.btn_back) {
                if (recordedClips.size() > 0) {
                    showExitDialog();
                } else {
                    finish();
                }
            } else if (id == R.id.iv_submit) {
                // A running recording is stopped first, so its clip is in recordedClips before the
                // duration check and handoff.
                if (getEngineState() == 2) {
                    stopRecording();
                }
                // In photo mode the pictures list itself goes back as the result. submitButton is
                // made unclickable so a second tap cannot submit again. onResume makes it
                // clickable again.
                if (currentMode.equals(captureModeNames[0])) {
                    submitButton.setClickable(false);
                    Intent intent = new Intent().putExtra("picturespath", pictures);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(recordedDuration < Constants.MIN_CAPTURE_TIME * 1000) {
                    DisplayUtils.showCenterToast(DouFangHomeActivity.this, "时间太短啦，再拍一段儿吧");
                } else {
                    submitButton.setClickable(false);
                    openVideoEdit();
                }
            } else if (id == R.id.iv_delete) {
                final int count = recordedClips.size();
                if (count > 0) {
                    // There should be two strip children per clip, a segment and its separator.
                    // For example, 3 clips give 6 children. If the counts differ, only an error is
                    // logged and nothing is deleted.
                    if ((thumbnailLayout.getChildCount() / 2) != count) {
                        Log.e("DouFangHomeActivity", "数据不对应");
                    } else {
                        // An even count means the last child is a separator. It is removed so that
                        // the last child becomes the clip's segment, which is then marked red for
                        // confirmation.
                        if (thumbnailLayout.getChildCount() % 2 == 0) {//间隔
                            View view = thumbnailLayout.getChildAt(thumbnailLayout.getChildCount() - 1);
                            view.clearAnimation();
                            thumbnailLayout.removeView(view);
                        }
                        pendingSegmentView = thumbnailLayout.getChildAt(thumbnailLayout.getChildCount() - 1);
                        pendingSegmentView.setBackgroundColor(Color.parseColor("#FF376B"));

                        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(DouFangHomeActivity.this);
                        confirmDialogBuilder.setMessage("确定删除上一段视频?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming removes the marked segment, deletes the last clip's
                                // file, drops the clip and its duration, and seeks the paused
                                // music back to the new total.
                                thumbnailLayout.removeView(pendingSegmentView);
                                int index = recordedClips.size() - 1;
                                if(index >= 0){
                                    ClipInfo removeClip = recordedClips.get(index);
                                    if (removeClip != null) {
                                       final String filePath = removeClip.getFilePath();
                                       DisplayUtils.deleteFile(filePath);
                                       recordedClips.remove(index);
                                    }
                                }
                                // index here is the clip index computed above. The duration list
                                // is guarded separately so it cannot go out of bounds if the two
                                // lists ever differ in length.
                                if (clipDurations.size() > index) {
                                    long removeDuration = clipDurations.get(index);
                                    clipDurations.remove(index);
                                    recordedDuration -= removeDuration;
                                    if(musicPlayer!=null&&musicInfo!=null) {
                                        long currentPosition=recordedDuration;
                                        if(currentPosition<0){
                                            currentPosition=0;
                                        }
                                        musicPlayer.seekTo(currentPosition);
                                        musicPlayer.setPlayWhenReady(false);
                                    }
                                }
                                // If clips remain, the new last child, their separator, blinks
                                // again. With none left, music selection and the mode selector are
                                // unlocked.
                                if (recordedClips.size() > 0) {
                                    thumbnailLayout.getChildAt(thumbnailLayout.getChildCount() - 1).startAnimation(segmentAnimation);
                                } else {
                                    musicNameView.setEnabled(true);
                                    musicNameView.setTextColor(Color.parseColor("#ffffffff"));
                                    musicIcon.setImageResource(R.drawable.df_music_s);
                                    updateModeUi(true);
                                }
                                refreshControls();
                                confirmDialog.dismiss();
                            }
                        })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling puts the gradient back on the marked segment and
                                // re-adds the separator that was removed, which restores the
                                // two-children-per-clip layout.
                                updateSegmentGradient();
                                View view = new View(DouFangHomeActivity.this);
                                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(StringUtils2.dpToPx(DouFangHomeActivity.this, 2), LinearLayout.LayoutParams.MATCH_PARENT);
                                thumbnailLayout.addView(view, ll);
                                view.setBackgroundColor(Color.parseColor("#ffffff"));
                                view.startAnimation(segmentAnimation);
                                confirmDialog.dismiss();
                            }
                        });
                        // The dialog cannot be dismissed with back, so one of its two buttons
                        // always runs and restores a consistent strip.
                        confirmDialogBuilder.setCancelable(false);
                        confirmDialog = confirmDialogBuilder.create();
                        confirmDialog.show();
                    }
                }
            } else if (id == R.id.ll_selectalbum) {
                   // Passes the photo quota and the video time limits on to the picker. In
                   // photo-only setups it also sets isVideoLoaded. The result returns under
                   // request 1001.
                   Intent intent = new Intent(DouFangHomeActivity.this, SelectPicsAndVideoActivity.class);
                   intent.putExtra("PIC_NUM", maxPicNumber);
                   intent.putExtra("maxVideoTime", Constants.MAX_CAPTURE_TIME);
                   intent.putExtra("minVideoTime", Constants.MIN_CAPTURE_TIME);
                   if(Constants.MAX_VIDEO_NUMBER == 0) {
                       intent.putExtra("isVideoLoaded", true);
                   }
                   startActivityForResult(intent, 1001);
            } else if (id == R.id.tv_music) {
                Intent startIntent=new Intent(DouFangHomeActivity.this, MusicListActivity.class);
                startActivityForResult(startIntent, 1002);
            } else if (id == R.id.ll_switch_camera) {
                // Moves to camera 0 only if it is back-facing and the back camera is not already
                // active. Any other case goes to index 1. The choice is saved and the preview is
                // forced to restart on the new camera.
                if (streamingContext.isCaptureDeviceBackFacing(0) && !backCameraActive) {
                    cameraIndex = 0;
                    backCameraActive = true;
                    flashLayout.setVisibility(View.VISIBLE);
                    cameraIcon.setImageResource(R.drawable.df_camera_back);
                } else {
                    cameraIndex = 1;
                    backCameraActive = false;
                    flashLayout.setVisibility(View.GONE);
                    cameraIcon.setImageResource(R.drawable.df_camera_front);
                }
                DisplayUtils.setCurrentDevice(DouFangHomeActivity.this, cameraIndex);
                startCapturePreview(true);
            } else if (id == R.id.ll_speed) {
                // Toggles the speed row. speedPanelVisible records the choice so the other panels
                // restore the row only when it was open.
                if(speedItemsLayout.getVisibility() == View.VISIBLE) {
                    speedPanelVisible = false;
                    speedItemsLayout.setVisibility(View.GONE);
                    speedIcon.setImageResource(R.drawable.df_speed_off);
                } else {
                    speedPanelVisible=true;
                    speedItemsLayout.setVisibility(View.VISIBLE);
                    speedIcon.setImageResource(R.drawable.df_speed_on);
                }
            } else if (id == R.id.ll_filter) {
                if (beautyView.getVisibility()!=View.VISIBLE) {
                    setBeautyPanelVisible(true);
                }
            } else if (id == R.id.rl_beautygone) {
                if (beautyView.getVisibility()==View.VISIBLE) {
                    setBeautyPanelVisible(false);
                }
            } else if (id == R.id.ll_flash) {
                // Flash toggles only on camera 0. The icon follows the engine's reported flash
                // state rather than the requested one, so it matches what the engine actually did.
                if (cameraIndex == 0) {
                    streamingContext.toggleFlash(!streamingContext.isFlashOn());
                    if(streamingContext.isFlashOn()) {
                        flashIcon.setImageResource(R.drawable.df_flash_on);
                    } else {
                        flashIcon.setImageResource(R.drawable.df_flash_off);
                    }
                } else {
                    DisplayUtils.showCenterToast(DouFangHomeActivity.this, "前置摄像头无需开启闪光灯");
                }
            } else if (id == R.id.more_slow_speed) {
                // Each speed button follows this pattern: it highlights itself, clears the other
                // four, and sets playbackSpeed (0.35 here). The music player is prepared again
                // even when the same button is pressed twice.
                if (speedMode != moreSlowMode){
                    speedMode = moreSlowMode;
                    moreSlowSpeedButton.setTextColor(Color.parseColor("#606668"));
                    slowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    normalSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    fastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreFastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreSlowSpeedButton.setBackgroundResource(R.drawable.df_white4corner);
                    slowSpeedButton.setBackground(null);
                    normalSpeedButton.setBackground(null);
                    fastSpeedButton.setBackground(null);
                    moreFastSpeedButton.setBackground(null);
                    playbackSpeed = 0.35f;
                }
                if(musicPlayer!=null) {
                    prepareMusicPlayer();
                }
            } else if (id == R.id.slow_speed) {
                // Half speed. The highlight pattern is the same as the button above.
                if (speedMode != slowMode) {
                    speedMode = slowMode;
                    moreSlowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    slowSpeedButton.setTextColor(Color.parseColor("#606668"));
                    normalSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    fastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreFastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreSlowSpeedButton.setBackground(null);
                    slowSpeedButton.setBackgroundResource(R.drawable.df_white4corner);
                    normalSpeedButton.setBackground(null);
                    fastSpeedButton.setBackground(null);
                    moreFastSpeedButton.setBackground(null);
                    playbackSpeed = 0.5f;
                }
                if(musicPlayer!=null) {
                    prepareMusicPlayer();
                }
            } else if (id == R.id.normal_speed) {
                // Normal speed 1.0, the starting value.
                if (speedMode != normalMode){
                    speedMode = normalMode;
                    moreSlowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    slowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    normalSpeedButton.setTextColor(Color.parseColor("#606668"));
                    fastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreFastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreSlowSpeedButton.setBackground(null);
                    slowSpeedButton.setBackground(null);
                    normalSpeedButton.setBackgroundResource(R.drawable.df_white4corner);
                    fastSpeedButton.setBackground(null);
                    moreFastSpeedButton.setBackground(null);
                    playbackSpeed = 1.000f;
                }
                if(musicPlayer!=null) {
                    prepareMusicPlayer();
                }
            } else if (id == R.id.fast_speed) {
                // Double speed. Clips then count as half their file length.
                if (speedMode != fastMode) {
                    speedMode = fastMode;
                    moreSlowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    slowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    normalSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    fastSpeedButton.setTextColor(Color.parseColor("#606668"));
                    moreFastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreSlowSpeedButton.setBackground(null);
                    slowSpeedButton.setBackground(null);
                    normalSpeedButton.setBackground(null);
                    fastSpeedButton.setBackgroundResource(R.drawable.df_white4corner);
                    moreFastSpeedButton.setBackground(null);
                    playbackSpeed = 2.0f;
                }
                if(musicPlayer!=null) {
                    prepareMusicPlayer();
                }
            } else if (id == R.id.more_fast_speed) {
                // Triple speed, the fastest choice.
                if (speedMode != moreFastMode){
                    speedMode = moreFastMode;
                    moreSlowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    slowSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    normalSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    fastSpeedButton.setTextColor(Color.parseColor("#FFFFFF"));
                    moreFastSpeedButton.setTextColor(Color.parseColor("#606668"));
                    moreSlowSpeedButton.setBackground(null);
                    slowSpeedButton.setBackground(null);
                    normalSpeedButton.setBackground(null);
                    fastSpeedButton.setBackground(null);
                    moreFastSpeedButton.setBackgroundResource(R.drawable.df_white4corner);
                    playbackSpeed = 3.0f;
                }
                if(musicPlayer!=null) {
                    prepareMusicPlayer();
                }
            }
        }
    };

    /**
     * Hands the clips and the music to the editor through the EditDataManager singleton instead of
     * the intent. The original clip sound is muted when music is chosen, and the editor's result
     * returns under request 1003.
     */
    final void openVideoEdit(){
        Intent intent = new Intent();
        EditDataManager.instance().setMusicInfo(musicInfo);
        if(musicInfo!=null)
            EditDataManager.instance().setMute(true);
        else
            EditDataManager.instance().setMute(false);
        EditDataManager.instance().setClipInfoData(recordedClips);
        intent.setClass(DouFangHomeActivity.this, VideoEffectEditActivity.class);
        intent.putExtra("fromCapture", true);
        startActivityForResult(intent, 1003);
    }

    final boolean startCapturePreview(boolean force) {
        // 1: the engine is already in capture preview
        if (!force && getEngineState() == 1) {
            return true;
        }
        // On failure the capture icon is disabled so no capture is attempted without a preview.
        // Success enables it again.
        if (!streamingContext.startCapturePreview(cameraIndex, 3, 44, null)) {
            Log.e("DouFangHomeActivity", "Failed to start capture preview!");
            captureIcon.setEnabled(false);
            return false;
        }
        captureIcon.setEnabled(true);
        return true;
    }

    /**
     * Returns the raw engine state. This class reads 1 as capture preview and 2 as recording.
     */
    final int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }


    private void initFilters() {
        // The first entry is always "None", so engine names start at index 1. The fixed items
        // below need at least ten built-in names, and they pair each position with its own
        // drawable.
        filterNames=new ArrayList();
        filterNames.add("None");
        filterNames.addAll(streamingContext.getAllBuiltinCaptureVideoFxNames());
        filterItems = new ArrayList<SelectItem>();
        SelectItem selectItem;
        selectItem = new SelectItem(String.valueOf(filterNames.get(0)), R.drawable.df_none, true);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(1)), R.drawable.df_sage, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(2)), R.drawable.df_maid, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(3)), R.drawable.df_mace, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(4)), R.drawable.df_lace, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(5)), R.drawable.df_mall, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(6)), R.drawable.df_sap, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(7)), R.drawable.df_sara, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(8)), R.drawable.df_pinky, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(9)), R.drawable.df_sweet, false);
        filterItems.add(selectItem);
        selectItem = new SelectItem(String.valueOf(filterNames.get(10)), R.drawable.df_fresh, false);
        filterItems.add(selectItem);
        // currentFilter is already "None", so this call changes nothing. It only runs the same
        // path the panel uses.
        onProgressChanged(0);
    }

    /**
     * Called by the mode indicator with a mode label. An empty label is ignored. Each mode sets
     * modeIndex for the touch handler and shows or hides the speed and music controls. Photo mode
     * hides them because they only serve video.
     */
    @Override
    public void onResult(String mode) {
        if (!StringUtils2.isEmpty(mode)) {
            currentMode = mode;
            if(currentMode.equals(captureModeNames[0])) {
                modeIndex = 0;
                captureIcon.setImageResource(R.drawable.df_takephoto);
                captureText.setVisibility(View.GONE);
                speedLayout.setVisibility(View.GONE);
                speedItemsLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
            } else if(currentMode.equals(captureModeNames[1])) {
                modeIndex = 1;
                captureIcon.setImageResource(R.drawable.df_shoot);
                captureText.setVisibility(View.GONE);
                speedLayout.setVisibility(View.VISIBLE);
                musicLayout.setVisibility(View.VISIBLE);
                if(speedPanelVisible) {
                    speedItemsLayout.setVisibility(View.VISIBLE);
                }
            } else if(currentMode.equals(captureModeNames[2])) {
                // Hold mode shows the hint text in small white type in the capture circle.
                // addPicture's large red counter style does not apply here.
                modeIndex = 2;
                captureIcon.setImageResource(R.drawable.df_circlered);
                captureText.setVisibility(View.VISIBLE);
                captureText.setTextColor(Color.parseColor("#FFFFFF"));
                captureText.setText("按住拍");
                captureText.setTextSize(16);
                speedLayout.setVisibility(View.VISIBLE);
                musicLayout.setVisibility(View.VISIBLE);
                if (speedPanelVisible) {
                    speedItemsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Without clips the screen just closes. With clips, a three-way dialog offers to retake, to
     * exit, or to cancel.
     */
    public void showExitDialog() {
        if (recordedClips.size() > 0) {
            ActionDialog dialog = new ActionDialogBuilder(this).setPositiveButton("重新拍摄",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            // Retaking deletes every clip file, clears both lists and the total,
                            // rewinds the paused music, and unlocks the mode and music controls.
                            // The whole strip is cleared at once because every segment belongs to
                            // a deleted clip.
                            for (ClipInfo clipInfo : recordedClips) {
                                CacheFileUtils.deleteByPath(clipInfo.getFilePath());
                            }
                            recordedClips.clear();
                            clipDurations.clear();
                            recordedDuration=0;
                            musicPlayer.seekTo(0);
                            musicPlayer.setPlayWhenReady(false);
                            updateModeUi(true);
                            musicNameView.setEnabled(true);
                            musicNameView.setTextColor(Color.parseColor("#ffffffff"));
                            musicIcon.setImageResource(R.drawable.df_music_s);
                            refreshMusicName();
                            thumbnailLayout.removeAllViews();
                            dialogInterface.dismiss();
                        }
                    }).setNeutralButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            dialog.setCancelable(true);
            dialog.show();
        } else {
            finish();
        }
    }
}
