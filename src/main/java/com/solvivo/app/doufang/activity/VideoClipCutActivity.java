package com.solvivo.app.doufang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsStreamingContext;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.ClipInfo;
import com.solvivo.app.doufang.entity.EditDataManager;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.view.OnInPointChangeListener;
import com.solvivo.app.doufang.view.OnOutPointChangeListener;
import com.solvivo.app.doufang.view.OnRangeChangeListener;
import com.solvivo.app.doufang.view.TimeLineEditor;

import java.util.ArrayList;

/**
 * Trims a video picked from the album ("videopath") to at most MAX_CAPTURE_TIME seconds and sets
 * its speed, then hands the clip to the effect editor like a recorded one. The editor's result
 * (the "videopath" of the finished video) goes back to the capture screen.
 */
public class VideoClipCutActivity extends Activity {

    private String videoPath;
    private long trimIn = 0;
    private long trimOut = 0;
    private float speed = 1.0f;
    private NvsStreamingContext streamingContext;
    private TimeLineEditor timeLineEditor;
    private TextView durationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.df_activity_videoclip_edit);
        videoPath = getIntent().getStringExtra(Constants.VIDEOPATH);
        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.init(this, "assets:/" + Constants.LICFILENAME + ".lic");
        }

        NvsLiveWindow liveWindow = (NvsLiveWindow) findViewById(R.id.clipEdit_liveWindow);
        liveWindow.setFillMode(1);
        timeLineEditor = (TimeLineEditor) findViewById(R.id.timelineEditor);
        durationText = (TextView) findViewById(R.id.tv_timespan_duration);

        NvsAVFileInfo fileInfo = streamingContext.getAVFileInfo(videoPath);
        long duration = fileInfo == null ? 0 : fileInfo.getDuration();
        trimOut = duration;
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> clips = new ArrayList<>();
        if (duration > 0) {
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = videoPath;
            desc.trimIn = 0;
            desc.trimOut = duration;
            desc.inPoint = 0;
            desc.outPoint = duration;
            clips.add(desc);
            timeLineEditor.setClips(clips, duration, 1.0f);
            trimIn = timeLineEditor.getInPoint();
            trimOut = timeLineEditor.getOutPoint();
        }
        showSpan();

        timeLineEditor.setOnChangeListener(new OnInPointChangeListener() {
            @Override
            public void onChange(long pos, boolean done) {
                trimIn = pos;
                showSpan();
            }
        });
        timeLineEditor.setOnChangeListener(new OnOutPointChangeListener() {
            @Override
            public void onChange(long pos, boolean done) {
                trimOut = pos;
                showSpan();
            }
        });
        timeLineEditor.setOnScrollListener(new OnRangeChangeListener() {
            @Override
            public void onRangeChanged(long start, long end) {
                trimIn = start;
                trimOut = end;
                showSpan();
            }
        });

        RadioGroup speedGroup = (RadioGroup) findViewById(R.id.rg_speed_group);
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_speed_slow_more) {
                    speed = 0.35f;
                } else if (checkedId == R.id.rb_speed_slow) {
                    speed = 0.5f;
                } else if (checkedId == R.id.rb_speed_fast) {
                    speed = 2.0f;
                } else if (checkedId == R.id.rb_speed_fast_more) {
                    speed = 3.0f;
                } else {
                    speed = 1.0f;
                }
                showSpan();
            }
        });

        findViewById(R.id.clipEdit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.trimFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoEdit();
            }
        });
    }

    /**
     * Shows the length of the trimmed span after the speed change, in seconds with one decimal.
     */
    private void showSpan() {
        float seconds = (trimOut - trimIn) / speed / Constants.TIMEBASE;
        durationText.setText(String.format("%.1fs", seconds));
    }

    /**
     * The trimmed span must last at least MIN_CAPTURE_TIME seconds after the speed change.
     */
    final void openVideoEdit() {
        if ((trimOut - trimIn) / speed < Constants.MIN_CAPTURE_TIME * Constants.TIMEBASE) {
            DisplayUtils.showCenterToast(this, "时间太短啦，请重新选择");
            return;
        }
        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setFilePath(videoPath);
        clipInfo.setSpeed(speed);
        clipInfo.changeTrimIn(trimIn);
        clipInfo.changeTrimOut(trimOut);
        ArrayList<ClipInfo> clips = new ArrayList<>();
        clips.add(clipInfo);
        EditDataManager.instance().setMute(false);
        EditDataManager.instance().setClipInfoData(clips);
        Intent intent = new Intent(this, VideoEffectEditActivity.class);
        intent.putExtra("fromCapture", false);
        startActivityForResult(intent, Constants.REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_VIDEO && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
