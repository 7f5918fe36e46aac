/*
 * Runs a capture screen that takes photos or records video segments, lists them in a horizontal
 * strip and hands the result back to the calling activity. CameraView reports each saved photo or
 * finished segment through mCameraViewCallback, which adds it to mSelectedPics or mSelectedVideo
 * and redraws the control view and the strip. Tapping a strip item sets mPreviewingData, which
 * pauses the live camera and shows the item in the lazily inflated previewView; clearing it
 * resumes the camera. The next() handler, or onActivityResult for album picks, ends in goNext,
 * which puts photos or one video path into the result and finishes.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.SelectionPreviewAdapter;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.utils.CameraUtil;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.Mp4ParseUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.camera.CameraConfig;
import com.pelmetro.homecloud.view.camera.CameraControlView;
import com.pelmetro.homecloud.view.camera.CameraView;
import com.pelmetro.homecloud.view.camera.HorizontalListView;
import com.pelmetro.homecloud.view.camera.Pic;
import com.pelmetro.homecloud.view.camera.Video;

import fang.transaction.view.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";
    public static final int REQUEST_ALBUM = 1001;
    /**
     * Read from the "config" intent extra in fetchIntent, or a default instance; it gives the
     * maximum total video length used by hackToFitVideoLength.
     */
    private CameraConfig mCameraConfig;
    private CameraControlView mCameraControlView;
    private CameraView mCameraView;
    /**
     * The Pic or Video now shown full size; null means the live camera is showing, and most
     * refresh and lifecycle methods branch on this.
     */
    private Object mPreviewingData;
    private HorizontalListView mSelectionPreview;
    private List<Pic> mSelectedPics = new ArrayList<Pic>();
    private List<Video> mSelectedVideo = new ArrayList<Video>();
    private previewView mPreviewView;
    private RelativeLayout rl_preview_board;
    private SelectionPreviewAdapter mPreviewAdapter;
    private Context mContext = CameraActivity.this;
    private int mPreviewHeight;
    /**
     * Last decor view height seen by mLayoutListener, so the control view is resized only when the
     * height really changes.
     */
    private int preScreenHeight;
    /**
     * True between startVideo and stopVideo; while set, previews and video deletions are refused.
     */
    private boolean isRecording;
    private Button bt_finish;
    /**
     * Makes a horizontal swipe switch mode at most once per touch gesture; reset on ACTION_DOWN
     * together with startX.
     */
    private boolean hasDone;
    private float startX;

    private CameraView.callBack mCameraViewCallback = new CameraView.callBack() {
        @Override
        public void onSavePicture(byte[] data, int rotateDegree) {
            // The target file is created even when data is empty; the size check below decides
            // whether a photo really exists.
            File file = new File(CameraUtil.getPicSavePath());
            if (data != null && data.length > 0) {
                try {
                    file.createNewFile();
                    CameraUtil.saveToFile(data, rotateDegree, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only a file that exists and holds bytes counts as a photo, so a failed write adds
            // nothing to the selection.
            if (file.exists() && file.length() > 0) {
                Pic pic = new Pic();
                pic.path = file.getAbsolutePath();
                mSelectedPics.add(pic);
                refreshCameraControlView();
                refreshSelectionPreview(true);
            }
            // Re-enables the controls whether or not the save succeeded, so a failed capture does
            // not lock the shutter.
            mCameraControlView.enable(true);
        }

        @Override
        public void onFinishRecordVideo(Video video) {
            File file = new File(video.path);
            // A segment is accepted only if its file is non-empty, a thumbnail can be made and the
            // thumbnail JPEG is saved; any other outcome falls through to the failure toast below.
            if (file != null && file.isFile() && file.length() > 0) {
                String thumbnailPath = CameraUtil.getVideoThumbnailSavePath();
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), CameraConfig.THUMB_TYPE);
                if (bitmap != null) {
                    if (CameraUtil.saveJpgToPath(bitmap, thumbnailPath)) {
                        video.thumbnailPath = thumbnailPath;
                        video.setLengthFormat(CameraUtil.getMediaLength(video.path));
                        mSelectedVideo.add(video);
                        // Runs after the new segment is added, so its length is counted against
                        // the configured maximum.
                        hackToFitVideoLength(mSelectedVideo);
                        UtilsLog.d(TAG, video.toString());
                        refreshCameraControlView();
                        // Passing true scrolls the strip to its right end so the new segment is
                        // visible.
                        refreshSelectionPreview(true);
                        mCameraControlView.enable(true);
                        bitmap.recycle();
                        return;
                    }
                }
            }
            Utils.toast(mContext, "录制失败，请重新录制");
            refreshCameraControlView();
            refreshSelectionPreview();
            mCameraControlView.enable(true);
        }
    };

    /**
     * Subtracts every segment length from max_video_length and, if less than one second is left,
     * adds that remainder to the last segment. For example, with a maximum of 15 and segments of 5
     * and 9.5, 0.5 remains, so the last segment becomes 10.0. A negative remainder is added the
     * same way: segments of 10 and 6 leave -1, so the last becomes 5.
     */
    private void hackToFitVideoLength(List<Video> selectedVideo) {
        if (selectedVideo != null && selectedVideo.size() > 0) {
            double totalLength = mCameraConfig.max_video_length;
            Video target = null;
            for (Video video : selectedVideo) {
                totalLength -= video.length;
                target = video;
            }
            if (totalLength < 1) {
                // 剩余时长不足1s时，并入最后一段视频
                if (target != null) {
                    target.setLengthFormat(target.length + totalLength);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            String videoUrl = "";
            String thumbnail = "";

            // The album returns either a video path under "videoUrl" or a list of ImageInfo under
            // "pics"; a thumbnail is built only for a video.
            videoUrl = data.getStringExtra("videoUrl");
            if (!StringUtils.isNullOrEmpty(videoUrl)) {
                thumbnail = CameraUtil.getVideoThumbnailSavePath();
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, CameraConfig.THUMB_TYPE);
                if (bitmap != null) {
                    CameraUtil.saveJpgToPath(bitmap, thumbnail);
                } else {
                    // An empty thumbnail path tells the caller that no thumbnail could be made.
                    thumbnail = "";
                }
            }
            // isCaptured is false because these items came from the album rather than the camera.
            goNext((ArrayList<ImageInfo>) data.getSerializableExtra("pics"), videoUrl, thumbnail, false);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pictures take priority over video. If neither is present, no result is set and the activity
     * still finishes.
     */
    public void goNext(ArrayList<ImageInfo> pics, String videoUrl, String thumbnail, boolean isCaptured) {
        // The "isCaptured" extra is set in both branches, so the caller can tell album picks from
        // camera captures.
        if (pics != null && pics.size() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("pics", pics).putExtra("isCaptured", isCaptured));
        } else if (!StringUtils.isNullOrEmpty(videoUrl)) {
            setResult(RESULT_OK, new Intent().putExtra("videoUrl", videoUrl).putExtra("thumbnail", thumbnail).putExtra("isCaptured", isCaptured));
        }
        finish();
    }

    /**
     * Asks for confirmation before calling deleteSelection; both callers reach it only for videos,
     * while photos are deleted at once.
     */
    private void showDeleteTip(final Object model) {
        if (model != null) {
            AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("友情提示")
                    .setMessage("确定删除该段视频")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            deleteSelection(model);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            dlg.show();
        }
    }

    private void showPreview(Object o) {
        // Previews are refused during recording so the camera is not paused mid-segment.
        if (!isRecording) {
            mPreviewingData = o;
            refreshPreviewView();
            // The strip is refreshed too, because the adapter marks the item being previewed.
            refreshSelectionPreview();
            refreshCameraControlView();
        }
    }

    private void deleteSelection(Object o) {
        // When the deleted item is the one on screen, the next item is picked before removal,
        // because computeNextPreview needs the item's index.
        if (o instanceof Pic) {
            if (o == mPreviewingData)
                mPreviewingData = computeNextPreview(o, mSelectedPics);
            mSelectedPics.remove(o);
        }
        if (o instanceof Video) {
            if (o == mPreviewingData)
                mPreviewingData = computeNextPreview(o, mSelectedVideo);
            mSelectedVideo.remove(o);
        }
        // refreshPreviewView runs last, after mPreviewingData is final; if it ended up null, the
        // live camera resumes.
        refreshCameraControlView();
        refreshSelectionPreview();
        refreshPreviewView();
    }

    private void refreshPreviewView() {
        // The preview stub is inflated only the first time something must be shown; with no
        // preview view and nothing to show there is nothing to do.
        if (mPreviewingData != null || mPreviewView != null) {
            if (mPreviewView == null) {
                mPreviewView = new previewView((ViewStub) findViewById(R.id.stub_preview));
            }
            if (mPreviewingData == null) {
                mPreviewView.hideAndClear();
                // The finish button is hidden during preview and shown again only when returning
                // to the live camera.
                mCameraView.resume();
                bt_finish.setVisibility(View.VISIBLE);
            } else {
                bt_finish.setVisibility(View.INVISIBLE);
                mCameraView.pause();
                mPreviewView.showPreview(mPreviewingData);
            }
        }
    }

    /**
     * 计算删掉当前元素后的预览对象，即后一个；若为最后一个则取前一个或null
     */
    private Object computeNextPreview(Object object, List list) {
        // Example: deleting index 1 of three items gives index 2; deleting the last of three gives
        // index 1; deleting the only item gives null, so the camera returns.
        int index = list.indexOf(object);
        if (index == list.size() - 1) {
            return --index < 0 ? null : list.get(index);
        } else {
            return list.get(index + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_publish);
        // Order matters: the config must be loaded before registerListeners passes it to the
        // control view, and views must be found before listeners are attached.
        fetchIntent();
        initViews();
        registerListeners();
        adjustViewSize();
    }

    private void fetchIntent() {
        mCameraConfig = (CameraConfig) getIntent().getSerializableExtra("config");
        if (mCameraConfig == null) {
            mCameraConfig = new CameraConfig();
        }
        // Makes sure this cache directory under external storage exists before anything is saved
        // there.
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/xfkfs/res/cache/pic_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an item is previewed the camera stays paused; refreshPreviewView resumes it when
        // the preview closes.
        if (mCameraView != null && mPreviewingData == null) {
            mCameraView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When a preview is showing, the camera is already paused and no recording can be running,
        // so only the preview's video needs pausing.
        if (mPreviewingData == null) {
            if (mCameraControlView != null) {
                mCameraControlView.stopRecordVideo();
            }
            if (mCameraView != null) {
                mCameraView.pause();
            }
        }
        if (mPreviewView != null) {
            mPreviewView.tryPause();
        }
    }

    private void registerListeners() {
        // The config is passed before the listener is set, so the control view builds its state
        // from the right limits.
        mCameraControlView.refreshConfig(mCameraConfig);
        bt_finish.setOnClickListener(mClickListener);
        mCameraControlView.setEventListener(mControlListener);
        mCameraView.setCallBack(mCameraViewCallback);
    }

    private void initViews() {
        rl_preview_board = (RelativeLayout) findViewById(R.id.rl_preview_board);
        mCameraView = (CameraView) findViewById(R.id.camera);
        mCameraControlView = (CameraControlView) findViewById(R.id.control_view);
        mSelectionPreview = (HorizontalListView) findViewById(R.id.hl_preview);
        bt_finish = (Button) findViewById(R.id.bt_finish);
    }

    private CameraControlView.EventListener mControlListener = new CameraControlView.EventListener() {

        @Override
        public void switchMode(String mode) {
            // Switching between front and back cameras is allowed only in the first mode of
            // CAMERA_MODES.
            mCameraView.setCameraSwitchable(mode.equals(CameraControlView.CAMERA_MODES[0]));
        }

        @Override
        public void takePhoto() {
            mCameraView.takePhoto();
        }

        @Override
        public void startVideo() {
            isRecording = true;
            mCameraView.startRecord();
            // The finish button is hidden while recording so the screen cannot be left
            // mid-segment.
            bt_finish.setVisibility(View.INVISIBLE);
        }

        @Override
        public void stopVideo() {
            mCameraView.stopRecord();
            bt_finish.setVisibility(View.VISIBLE);
            isRecording = false;
        }

        @Override
        public void goAlbum() {
        }

        @Override
        public void next() {
            // Nothing is handed on without a network connection.
            if (!Utils.isNetConn(CameraActivity.this)) {
                Utils.toast(mContext, "网络连接失败，请检查网络设置");
                return;
            }
            // Photos win over video: each photo path is wrapped in an ImageInfo and returned with
            // isCaptured true.
            if (mSelectedPics.size() > 0) {
                ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
                for (Pic p :
                        mSelectedPics) {
                    ImageInfo i = new ImageInfo();
                    i.imagePath = p.path;
                    list.add(i);
                }
                goNext(list, null, null, true);
            } else if (mSelectedVideo != null && mSelectedVideo.size() == 1 && mSelectedVideo.get(0).path.endsWith(".mp4")) {
                goNext(null, mSelectedVideo.get(0).path, mSelectedVideo.get(0).thumbnailPath, true);
            } else if (mSelectedVideo != null && mSelectedVideo.size() > 1) {
                final Dialog dialog = Utils.showProcessDialog(mContext, "视频处理中...");
                dialog.setCancelable(false);
                final String savePath = CameraUtil.getVideoSavePath();
                // Joining runs on a background thread behind a progress dialog that cannot be
                // cancelled; on success the joined file is returned with the first segment's
                // thumbnail, on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (Mp4ParseUtil.appendMp4List(mSelectedVideo, savePath)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    goNext(null, savePath, mSelectedVideo.get(0).thumbnailPath, true);
                                }
                            });
                        } else {
                            dialog.dismiss();
                            Utils.toast(mContext, "视频处理失败，请重试");
                        }
                    }
                }.start();
            }
        }

        @Override
        public void goOn() {
            // Leaves preview mode; refreshPreviewView then hides the preview and resumes the
            // camera.
            mPreviewingData = null;
            refreshCameraControlView();
            refreshPreviewView();
            refreshSelectionPreview();
        }
    };

    private SelectionPreviewAdapter.EventListener mPreviewAdapterListener = new SelectionPreviewAdapter.EventListener() {
        @Override
        public void delete(Object s) {
            // Photos are removed at once; videos need confirmation and cannot be deleted while
            // recording.
            if (s instanceof Pic) {
                deleteSelection(s);
            } else if (!isRecording) {
                showDeleteTip(s);
            }

        }

        @Override
        public void show(Object v) {
            showPreview(v);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass, so the change test keeps requestLayout from being called
            // again and again.
            int currentScreenHeight = getWindow().getDecorView().getHeight();
            if (preScreenHeight != currentScreenHeight) {
                preScreenHeight = getWindow().getDecorView().getHeight();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mCameraControlView.getLayoutParams();
                // The control view fills the space below the preview but is never smaller than 170
                // dip. For example, with a 1920 px decor height and a 1440 px preview it gets 480
                // px, unless 170 dip converts to more.
                lp.height = Math.max(StringUtils.dip2px(170.0F), preScreenHeight - mPreviewHeight);
                UtilsLog.d(TAG, "mCameraControlView：" + StringUtils.dip2px(170.0F) + ";" + (preScreenHeight - mPreviewHeight));
                mCameraControlView.requestLayout();
            }
        }
    };

    private void adjustViewSize() {
        // The preview board gets a 3:4 width-to-height ratio, so a 1080 px wide screen gives a
        // 1440 px tall board.
        mPreviewHeight = (int) (ScreenUtils.getScreenPix(this).widthPixels * (4.0 / 3));
        rl_preview_board.getLayoutParams().height = mPreviewHeight;
        // The listener added here is removed in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Wraps the views inflated from the preview stub and shows one Pic or Video at a time; mData
     * holds the shown item, and video_prepared, set by onPrepared and cleared by hideAndClear,
     * gates playback.
     */
    private class previewView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
        private RelativeLayout rl_preview;
        private ImageView iv_preview_img, iv_preview_pause, iv_delete;
        private VideoView vv_preview;
        private boolean video_prepared;

        private Object mData;

        public previewView(ViewStub stub) {
            // The views must be inflated before init can find them in the activity's hierarchy.
            stub.inflate();
            init();
        }

        private void init() {
            rl_preview = (RelativeLayout) findViewById(R.id.rl_preview);
            iv_preview_img = (ImageView) findViewById(R.id.iv_preview_img);
            iv_preview_pause = (ImageView) findViewById(R.id.iv_preview_pause);
            iv_delete = (ImageView) findViewById(R.id.iv_delete);
            vv_preview = (VideoView) findViewById(R.id.vv_preview);

            iv_delete.setOnClickListener(mClicker);
            iv_preview_pause.setOnClickListener(mClicker);
            rl_preview.setOnClickListener(mClicker);
        }

        private View.OnClickListener mClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Deleting from the full-size view follows the strip's rule: photos go at
                    // once, videos need confirmation.
                    case R.id.iv_delete:
                        if (mData instanceof Pic) {
                            deleteSelection(mData);
                        } else {
                            showDeleteTip(mData);
                        }
                        break;
                    // Tapping the board only pauses a playing video and brings back the play icon;
                    // it never starts playback.
                    case R.id.rl_preview:
                        if (vv_preview.isPlaying()) {
                            vv_preview.pause();
                            iv_preview_pause.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.iv_preview_pause:
                        // Playback starts only once the player has been prepared; until then taps
                        // on the play icon do nothing.
                        if (mData instanceof Video && video_prepared) {
                            iv_preview_img.setVisibility(View.GONE);
                            vv_preview.start();
                            iv_preview_pause.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        };

        /**
         * 展示
         */
        public void showPreview(Object data) {
            // Any video still playing is stopped before another item is loaded.
            if (vv_preview.isPlaying()) {
                vv_preview.stopPlayback();
            }

            mData = data;
            rl_preview.setVisibility(View.VISIBLE);
            if (data instanceof Pic) {
                Pic pic = (Pic) data;
                iv_preview_pause.setVisibility(View.INVISIBLE);
                vv_preview.setVisibility(View.INVISIBLE);
                iv_preview_img.setVisibility(View.VISIBLE);
                // The path is prefixed with "file:/" to form a file URI for the image loader.
                LoaderImageExpandUtil.displayImage("file:/" + pic.path, iv_preview_img);
            }
            if (data instanceof Video) {
                Video v = (Video) data;
                iv_preview_pause.setVisibility(View.VISIBLE);
                vv_preview.setVisibility(View.VISIBLE);
                // For a video the thumbnail stays over the VideoView until the user taps play;
                // playback never starts by itself.
                iv_preview_img.setVisibility(View.VISIBLE);
                LoaderImageExpandUtil.displayImage("file:/" + v.thumbnailPath, iv_preview_img, 0);

                vv_preview.setVideoPath(v.path);
                vv_preview.requestFocus();
                // The listeners are set on every call, so prepared and completion events reach
                // this object for each newly loaded video.
                vv_preview.setOnPreparedListener(this);
                vv_preview.setOnCompletionListener(this);
            }
        }

        /**
         * Called from onPause: the video is paused and the thumbnail shown again, but mData is
         * kept so the preview stays open.
         */
        public void tryPause() {
            if (vv_preview.isPlaying()) {
                vv_preview.pause();
                iv_preview_pause.setVisibility(View.VISIBLE);
            }
            iv_preview_img.setVisibility(View.VISIBLE);
        }

        public void hideAndClear() {
            // suspend releases the player, so video_prepared is cleared and the next video must be
            // prepared again.
            vv_preview.suspend();
            vv_preview.setVisibility(View.INVISIBLE);
            video_prepared = false;
            mData = null;
            rl_preview.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            video_prepared = true;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // At the end of playback the play icon and thumbnail come back so the video can be
            // played again.
            iv_preview_pause.setVisibility(View.VISIBLE);
            iv_preview_img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the layout listener added in adjustViewSize.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDestroy();
    }

    public void refreshCameraControlView() {
        // Tells the control view whether a preview is open, how many photos there are and each
        // segment's length in order.
        List<Double> list = null;
        if (mSelectedVideo != null) {
            list = new ArrayList<Double>();
            for (Video v :
                    mSelectedVideo) {
                list.add(v.length);
            }
        }
        mCameraControlView.refreshState(mPreviewingData != null, mSelectedPics.size(), list);
    }

    public void refreshSelectionPreview() {
        refreshSelectionPreview(false);
    }

    public void refreshSelectionPreview(boolean isNew) {
        // The strip lists photos when there are any, otherwise videos; with neither it is hidden.
        List list = null;
        if (mSelectedPics.size() > 0) {
            list = mSelectedPics;
        } else if (mSelectedVideo != null && mSelectedVideo.size() > 0) {
            list = mSelectedVideo;
        }
        if (list == null || list.size() == 0) {
            mSelectionPreview.setVisibility(View.GONE);
            return;
        } else {
            mSelectionPreview.setVisibility(View.VISIBLE);
        }
        if (mPreviewAdapter == null) {
            mPreviewAdapter = new SelectionPreviewAdapter(this, null);
            mPreviewAdapter.setEventListener(mPreviewAdapterListener);
        }
        // The previewed item is passed on each refresh so the adapter can mark it.
        mPreviewAdapter.setPreviewData(mPreviewingData);
        mPreviewAdapter.update(list);
        mSelectionPreview.setAdapter(mPreviewAdapter);
        if (isNew) {
            // The scroll is posted so it runs after the strip has laid out the new adapter data;
            // without this the new item might stay off screen.
            mSelectionPreview.post(new Runnable() {
                @Override
                public void run() {
                    mSelectionPreview.fullScroll(HorizontalListView.FOCUS_RIGHT);
                }
            });
        }
    }

    /**
     * ************************************以下代码为滑动切换拍摄模式*************************
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_finish:
                    quit();
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch used for a mode swipe is consumed and not passed to the base class.
        if (solveSlide(event))
            return true;
        return super.onTouchEvent(event);
    }

    public boolean solveSlide(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                hasDone = false;
                startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The swipe fires once the finger has moved over 100 px sideways from the down
                // point. For example, a down at x = 300 and a move to x = 420 calls
                // switchMode(120); the sign gives the direction.
                if (!hasDone && Math.abs(event.getX() - startX) > 100) {
                    mCameraControlView.switchMode(event.getX() - startX);
                    hasDone = true;
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event is handled, so holding the key does not repeat it.
                if (event.getRepeatCount() == 0) {
                    // During recording, back stops the segment instead of leaving the screen.
                    if (isRecording && mCameraControlView != null) {
                        mCameraControlView.stopRecordVideo();
                    } else {
                        quit();
                    }
                    return true;

                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {
        String tip = "";
        // Photos are checked second, so when both exist the prompt names the photos.
        if (mSelectedVideo != null && mSelectedVideo.size() > 0) {
            tip = "视频";
        }
        if (mSelectedPics != null && mSelectedPics.size() > 0) {
            tip = "照片";
        }
        // With nothing captured the screen closes at once; otherwise the user must confirm that
        // the captures will be discarded.
        if (!StringUtils.isNullOrEmpty(tip)) {
            AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("友情提示")
                    .setMessage("是否放弃上传已经拍摄的" + tip)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                            CameraActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            dlg.show();
        } else {
            finish();
            CameraActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

}
