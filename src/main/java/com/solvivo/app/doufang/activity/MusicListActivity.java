/*
 * Screen that fetches a JSON music list from the configured address, shows it in a RecyclerView
 * and returns the chosen track to the caller. The OkHttp callbacks and the download listener never
 * touch views. Instead they post codes to a main-thread Handler: 0 for load failed, 1 for loaded,
 * 2 for download failed and 3 for download finished. Choosing an item stops playback and builds a
 * file path under SD_PATH/doufang/music. The file is downloaded if it is missing, and then the
 * track is returned with RESULT_OK under "MusicData". The adapter's MediaPlayer does the playback,
 * and the lifecycle methods pause, resume and release it.
 */
package com.solvivo.app.doufang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.MusicListAdapter;
import com.solvivo.app.doufang.adapter.OnItemCheckListener;
import com.solvivo.app.doufang.entity.MaterialInfo;
import com.solvivo.app.doufang.entity.MaterialResponse;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.utils.DownloadListener2;
import com.solvivo.app.doufang.utils.FileDownloader;
import com.solvivo.app.doufang.utils.HttpUtils;
import com.solvivo.app.doufang.utils.ToastUtils;
import com.solvivo.app.doufang.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MusicListActivity extends Activity {
    private ImageView closeImage;
    private TextView cancelText;
    RecyclerView recyclerView;
    RelativeLayout loadingLayout;
    RelativeLayout errorLayout;
    MusicListAdapter musicAdapter;
    Handler handler;
    private ImageView rotateImage;
    private String requestKey;
    List<MaterialInfo> musicList=new ArrayList<MaterialInfo>();
    MaterialResponse musicResponse=new MaterialResponse();
    /**
     * Read once when the activity is constructed, so Constants.MUSICHTTPURL must already be set,
     * for example by DouFangManager.init, before this screen opens.
     */
    private String musicUrl= Constants.MUSICHTTPURL;
    public String jsonResponse="";
    LoadingDialog downloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.df_activity_musiclist);
        initViews();
        // initHandler also starts the first request, after the handler is assigned, so callbacks
        // always have a handler to post to.
        initHandler();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing, so a stopped player is left untouched.
        if(musicAdapter != null && musicAdapter.getMediaPlayer()!=null && musicAdapter.getMediaPlayer().isPlaying()){
            musicAdapter.getMediaPlayer().pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts playback only when the adapter reports status 0.
        if(musicAdapter != null && musicAdapter.getMediaPlayer()!=null && musicAdapter.getPlayStatus() == 0){
            musicAdapter.getMediaPlayer().start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicAdapter!=null){
            // musicAdapter is null when no list was shown, including after a load failure, so this
            // block is skipped in that case.
            musicAdapter.getMediaPlayer().stop();
            musicAdapter.getMediaPlayer().release();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        closeImage=(ImageView) findViewById(R.id.iv_cross);
        cancelText=(TextView)findViewById(R.id.tv_cancel);
        errorLayout=(RelativeLayout)findViewById(R.id.rl_error);
        loadingLayout=(RelativeLayout)findViewById(R.id.rl_loading);
        rotateImage=(ImageView)findViewById(R.id.iv_rotate_loading);
        // The rotating loading indicator starts once here and is hidden by the handler when a
        // result arrives.
        Animation rotateAnim = AnimationUtils.loadAnimation(this,R.anim.df_rotate_loading);
        rotateImage.startAnimation(rotateAnim);
    }
    private void bindClickListeners(){
        closeImage.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        errorLayout.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Close and cancel both stop playback and finish without setting a result, so the
            // caller sees RESULT_CANCELED.
            if (viewId == R.id.iv_cross) {
                if (musicAdapter!=null){
                    musicAdapter.getMediaPlayer().stop();
                }
                finish();
            } else if (viewId == R.id.tv_cancel) {
                if (musicAdapter!=null){
                    musicAdapter.getMediaPlayer().stop();
                }
                finish();
            } else if (viewId == R.id.rl_error) {
                // Tapping the error area sends the request again. The handler switches the layouts
                // when the new result comes in.
                loadMusicList();
            }
        }
    };

    final void showMusicList(){
        // A new adapter replaces any earlier one each time a list is shown.
        musicAdapter = new MusicListAdapter(this,musicList);
        musicAdapter.updateMusicList(musicList);
        recyclerView.setAdapter(musicAdapter);
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, a rebound item is redrawn in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        musicAdapter.setListener(new OnItemCheckListener(){
            @Override
            public void onItemChecked(View view, int index) {
                // A network type of -1 is treated as no network, and the toast is shown without
                // stopping playback.
                if(DisplayUtils.getNetworkType2(getApplicationContext()) == -1) {
                    ToastUtils.showToast(MusicListActivity.this,"网络不可用");
                } else {
                    musicAdapter.getMediaPlayer().stop();
                    // The file name comes from the track name. For example, "Rain" gives Rain.mp3
                    // at SD_PATH/doufang/music/Rain.mp3.
                    String  fileName = musicAdapter.getCurrentMusic().getName()+".mp3";
                    String  filePath=Constants.SD_PATH+"/doufang/music/"+musicAdapter.getCurrentMusic().getName()+".mp3";
                    // A track name such as "../x" resolves to SD_PATH/doufang/x.mp3, outside the
                    // music folder. Such a name is refused with a failure toast before anything is
                    // downloaded.
                    if (!isInsideFolder(Constants.SD_PATH+"/doufang/music", filePath)){
                        ToastUtils.showToast(MusicListActivity.this,"下载失败");
                        return;
                    }
                    // The local path is stored on the track before the existence check, so the
                    // returned track carries it whether or not a download happens.
                    musicAdapter.getCurrentMusic().setMusicfilepath(filePath);
                    // 本地没有则先下载，否则直接返回所选音乐
                    if (!fileExists(filePath)){
                        // The download completes through the listener, and the result is set when
                        // message 3 arrives.
                        String musicUrl=musicAdapter.getCurrentMusic().getMaterialpath();
                        downloadMusic(musicUrl,fileName);
                    }else{
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("MusicData",musicAdapter.getCurrentMusic() );
                        setResult(RESULT_OK,dataIntent);
                        finish();
                    }
                }
            }
        });
    }
    public void initHandler() {
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message message) {
                // The response body arrives in message.obj and is parsed here on the main thread.
                if (message.what == 1) { //加载成功
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    jsonResponse = (String)message.obj;
                    try {
                        // Malformed JSON becomes a null response, which leads to the same error
                        // layout as an empty list.
                        musicResponse = JSON.parseObject(jsonResponse, MaterialResponse.class);
                    } catch (Exception e) {
                        musicResponse = null;
                    }
                    // An empty or missing data list shows the error layout, so the user can tap to
                    // retry.
                    musicList = musicResponse != null ? musicResponse.getData() : null;
                    if(musicList != null && musicList.size()>0){
                        showMusicList();
                    }else{
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
                else if(message.what == 0){ //加载失败
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    // Cleared so that later lifecycle calls and clicks skip the player of a list
                    // that is no longer shown.
                    musicAdapter=null;
                }
                else if(message.what ==2){ //下载失败
                    ToastUtils.showToast(getApplicationContext(), "下载失败");
                }
                else if(message.what == 3){ //下载完成
                    Intent dataIntent = new Intent();
                    // Returns whatever track the adapter reports as current when the download
                    // finishes.
                    dataIntent.putExtra("MusicData",musicAdapter.getCurrentMusic() );
                    setResult(RESULT_OK,dataIntent);
                    finish();
                }
            }
        };
        loadMusicList();
    }

    public void loadMusicList(){
        // The device IMEI is sent as the request key with every list request.
        requestKey = HttpUtils.getDeviceImei(getApplicationContext());
        HttpUtils.requestWithImei(musicUrl, requestKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // The body is read here on the OkHttp thread, where string() may block. The
                // Message then carries the text to the main thread.
                message.obj = response.body().string();
                // Both the HTTP status and the obj are tested, so an error body is passed on as a
                // failure.
                if (!response.isSuccessful() || message.obj == null) {
                    message.what = 0;
                } else {
                    message.what = 1;
                }
                handler.sendMessage(message);
            }
        });
    }

    public void downloadMusic(String urlStr,String fileName) {
        String path = Constants.SD_PATH+"/doufang/music";
        downloadDialog = new LoadingDialog(MusicListActivity.this,R.style.DownloadDialog);
        downloadDialog.show();

        FileDownloader.getInstance().download(urlStr, path, fileName,
                new DownloadListener2() {
                    @Override
                    public void onDownloaded(File file) {
                        // Message 3 is posted only while the dialog is still showing. If the
                        // dialog was already closed, the finished download produces no result.
                        if(downloadDialog != null && downloadDialog.isShowing()){
                            downloadDialog.dismiss();
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(Exception e) {
                        // After a failed download the dialog is closed and message 2 shows a
                        // toast, leaving the user on the list to choose again.
                        downloadDialog.dismiss();
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                });
     }

    private boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling such as "music2" doesn't count as inside
            // "music". The folder itself doesn't count either.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a path can't be resolved, it is treated as outside the folder, so the download is
            // refused.
            return false;
        }
    }

    public boolean fileExists(String path) {
        // Any exception while checking counts as "missing", which leads to a download.
        boolean exist = false;
        try {
            File f = new File(path);
            if (f.exists()) {
                exist = true;
            }
        } catch (Exception e) {
        }
        return exist;
    }

}
