/*
 * Shows a live camera preview on a SurfaceView and records it, with microphone audio, to an MP4
 * file. The inner surface callback opens the camera when the surface is created, picks a preview
 * size and frame rate when the surface changes, and releases the camera when the surface is
 * destroyed. The chosen width, height and frame rate are stored in fields that configureRecorder
 * later passes to the MediaRecorder. Callers set an output path, then call startRecording and
 * stopRecording. The camera must already be open from a surface event before recording starts, and
 * the context must be an Activity.
 */
package com.solvivo.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class SolvivoSurfaceView extends SurfaceView{
	private Camera camera;
	private String path;
	private MediaRecorder mediaRecorder;
	private SurfaceHolder surfaceHolder;
	private PreviewCallback previewCallback;
	/**
	 * Minimum frame rate in fps; the frame-rate search takes the first supported rate at or above
	 * this value.
	 */
	private final int VIDEO_FRAME_SAMPLE_DEFAULT=5;  
	private final int VIDEO_SIZE_WIDTH_DEFAULT=320;  
	private final int VIDEO_SIZE_HEIGHT_DEFAULT=240; 
	/**
	 * Start at 320x240 and are overwritten in every surfaceChanged, so a recording uses the size
	 * chosen by the most recent surface change.
	 */
	private int VIDEO_SIZE_WIDTH= VIDEO_SIZE_WIDTH_DEFAULT;  
	private int VIDEO_SIZE_HEIGHT= VIDEO_SIZE_HEIGHT_DEFAULT; 
	private int VIDEO_FRAME_SAMPLE= VIDEO_FRAME_SAMPLE_DEFAULT;
	private Activity activity;
	private final String tag="SolvivoSurfaceView";
	/**
	 * Passed to MediaRecorder as limits: 30 * 1000 = 30,000 ms and 20 * 1024 * 1024 = 20,971,520
	 * bytes.
	 */
	private int maxRecordTime=1000*30;
	private int maxFileSize=20*1024*1024;
	
	public SolvivoSurfaceView(Context ctx){
		super(ctx);
		// The cast throws ClassCastException if the view is built with a context that is not an
		// Activity.
		this.activity=(Activity) ctx;
		setupSurfaceHolder();
	}
	
	public SolvivoSurfaceView(Context ctx,AttributeSet attrs){
		super(ctx,attrs);
		this.activity=(Activity) ctx;
		setupSurfaceHolder();
	}
	
	public SolvivoSurfaceView(Context ctx,AttributeSet attrs,int defStyle){
		super(ctx,attrs,defStyle);
		this.activity=(Activity) ctx;
		setupSurfaceHolder();
	}
	
	@SuppressWarnings("deprecation")
	public void setupSurfaceHolder() {  
        surfaceHolder = this.getHolder();
		// Preview surfaces need the push-buffer type on old platform versions; newer versions set
		// it automatically and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewCallback=new PreviewCallback();
		surfaceHolder.addCallback(previewCallback);
	}
	
	private class PreviewCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			// 只有没打开照相机，才打开
			if (camera == null) {
				try {
					// On failure, for example when another app holds the camera, camera stays null
					// and surfaceChanged skips all configuration.
					camera = Camera.open();
				} catch (Exception exception) {
					camera = null;
					Log.e(tag, "打开相机失败！"+exception.toString());
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.e(tag, "surfaceChanged中~~width="+width+"~~height="+height);  
			if (camera != null) {
				try {
					camera.setPreviewDisplay(holder);  
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Camera.Parameters params = camera.getParameters();
				// Preview is stopped before the parameters are changed and is restarted once they
				// have been applied.
				camera.stopPreview();
				// Build.VERSION.SDK is the API level as a string. From level 8 on, the display is
				// rotated through setDisplayOrientation; older levels fall back to parameter keys.
				if(Integer.parseInt(Build.VERSION.SDK) >= 8 ) { 
					setCameraDisplayOrientation(camera, 90);
				} else {
					if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
						params.set("orientation", "portrait");
						params.set("rotation", 90);
					}
					
					if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
						params.set("orientation", "landscape");
						params.set("rotation", 0);
					}
				}
				
				//取支持的最小图片尺寸，宽度超过640时恢复默认尺寸
				List<Camera.Size> sizelList = params.getSupportedPictureSizes();
		        // The smaller of the first and last widths is taken, whichever way the list is
		        // sorted; for example, a list running from 2592x1944 down to 320x240 yields
		        // 320x240.
		        if (sizelList.get(0).width > sizelList.get(sizelList.size()-1).width) {
		        	VIDEO_SIZE_WIDTH = sizelList.get(sizelList.size()-1).width;
		        	VIDEO_SIZE_HEIGHT = sizelList.get(sizelList.size()-1).height;
		        }else{
		        	VIDEO_SIZE_WIDTH = sizelList.get(0).width;
		        	VIDEO_SIZE_HEIGHT = sizelList.get(0).height;
		        }
		        // A smallest size wider than 640 falls back to the 320x240 defaults; it is kept when
		        // the camera offers no 640x480 preview below.
		        if (VIDEO_SIZE_WIDTH>640) {
		        	resetVideoSize();
				}
		        
				List<Integer> frameRate = params.getSupportedPreviewFrameRates();
				
				int flag=0; 
				// Only the two ends are compared, so a list with equal ends counts as ascending.
				if(frameRate.get(0)<=frameRate.get(frameRate.size()-1)){ 
					flag=0; //升序
				}
				else{ 
					flag=1; //降序
				}
				
				//设置帧速
				if(flag==0){ 
					// Example: for [2, 3, 10], entries 2 and 3 each reset the rate to 2, then 10
					// is taken. If no rate reaches 5, the lowest rate is kept.
					for (int i = 0; i < frameRate.size(); i++) {
						if (frameRate.get(i)>=VIDEO_FRAME_SAMPLE_DEFAULT) {
							VIDEO_FRAME_SAMPLE = frameRate.get(i);
							break;
						}else {
							VIDEO_FRAME_SAMPLE = frameRate.get(0);
						}
					} 
		        }else if(flag==1){
		        	// Descending list: walks from the lowest rate up and takes the first rate of
		        	// at least 5 fps, otherwise the lowest.
		        	for (int i = frameRate.size()-1; i >= 0 ; i--) {
		        		if (frameRate.get(i)>=VIDEO_FRAME_SAMPLE_DEFAULT) {
							VIDEO_FRAME_SAMPLE = frameRate.get(i);
							break;
						}else{
							VIDEO_FRAME_SAMPLE = frameRate.get(frameRate.size()-1);
						}
					}
		        }
				Log.e(tag, "surfaceChanged中~~VIDEO_FRAME_SAMPLE="+VIDEO_FRAME_SAMPLE+"   VIDEO_SIZE_WIDTH="+VIDEO_SIZE_WIDTH+"~~VIDEO_SIZE_HEIGHT="+VIDEO_SIZE_HEIGHT);  
				
		        // The size chosen above is overridden here when the camera offers a 640x480 preview,
		        // so preview and recording then use 640x480.
		        if (params.getSupportedPreviewSizes().contains(camera.new Size(640, 480))) {
		        	VIDEO_SIZE_WIDTH=640;
		        	//统一把分辨率更改为4:3的
		        	VIDEO_SIZE_HEIGHT=480;
		        }
				// A size or rate the camera rejects makes setParameters throw, which is handled
				// below.
				params.setPreviewSize(VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT);
				params.setPreviewFrameRate(VIDEO_FRAME_SAMPLE);
				
				try {
					// If the camera rejects the parameters, it is released and the reference is
					// dropped so preview is not started and later surface events skip configuration.
					camera.setParameters(params);
				} catch (RuntimeException e) {
					camera.release();
					camera = null;
				}
				if (camera != null) {
					camera.startPreview();
				}
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			if (camera != null) {
				camera.stopPreview();
				// lock reclaims the camera in case configureRecorder unlocked it for a recording,
				// before it is released.
				camera.lock();
				camera.release();
			}
			// The reference is cleared even when camera is already null, so the next
			// surfaceCreated opens a fresh camera.
			camera = null;
		}
		
	}
	
    @SuppressWarnings({ "rawtypes", "unchecked" })
	protected void setCameraDisplayOrientation(Camera camera, int degrees) {
    	try {
    		Class performance = camera.getClass();
        	Method setCameraDisplayOrientation = performance.getMethod("setDisplayOrientation", new Class[] { int.class });
        	if (setCameraDisplayOrientation != null) {
				setCameraDisplayOrientation.invoke(camera, degrees);
			}
		} catch (Exception e) {
		}
	}
    
	private void resetVideoSize(){
		VIDEO_SIZE_WIDTH=VIDEO_SIZE_WIDTH_DEFAULT;  
		VIDEO_SIZE_HEIGHT=VIDEO_SIZE_HEIGHT_DEFAULT; 
	}
	
	public void resetCallback() throws Exception {
		// Throws NullPointerException if setOutputPath has not been called.
		File file=new File(path);
		if (file.exists()) {
			file.delete();
		}
		
		if (previewCallback==null) {
			throw new Exception("callbakc移除异常");
		}
		// The new callback shares the outer camera field, so it only affects which object handles
		// later surface events.
		surfaceHolder.removeCallback(previewCallback);
		previewCallback=new PreviewCallback();
		surfaceHolder.addCallback(previewCallback);
	}
	
	public void setOutputPath(String path) {
		this.path=path;
	}
	
	/**
	 * 只有当outputPath被设置的时候调用该函数才不会抛出异常 
	 * @throws Exception
	 */
	public void startRecording() throws Exception {
		// TextUtils.isEmpty treats both null and "" as empty.
		if (TextUtils.isEmpty(path)) {
			throw new Exception("音频文件为空，出现异常");
		}
		configureRecorder();
		// prepare must come after every setter in configureRecorder and before start; exceptions
		// from either call reach the caller.
		mediaRecorder.prepare();
		mediaRecorder.start();
	}
	
	public void stopRecording() {
		if (path==null) {
			Log.e(tag, "图片路径为空，请检查是否装载SD卡！");
			return;
		}
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();  
			// Clearing the field makes the next configureRecorder build a new recorder.
			mediaRecorder = null;  
		}
	}
	
	public int getMaxRecrodTime(){
		return this.maxRecordTime;
	}
	
	/**
	 * 设置最长录制时间（毫秒）
	 * @param maxRecordTime
	 */
	public void setMaxRecordTime(int maxRecordTime){
		this.maxRecordTime=maxRecordTime;
	}
	
	public void setMaxFileSize(int maxFileSize){
		this.maxFileSize=maxFileSize;
	}
	
	public int getMaxFileSize(){
		return this.maxFileSize;
	}
	
	private void configureRecorder(){
		if (mediaRecorder == null) {
			mediaRecorder=new MediaRecorder();
		}
        // reset returns a reused recorder to its initial state so the setters below can run again.
        mediaRecorder.reset();  
        camera.stopPreview();
        // The camera is unlocked so MediaRecorder can use it; setCamera and the sources must be
        // set before the output format, which in turn precedes the encoders and the size.
        camera.unlock();  
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //设置所录制的视频文件的音频格式。
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //设置所录制的视频文件的视频编码格式。
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT);
        //所录制的视频帧率
        mediaRecorder.setVideoFrameRate(VIDEO_FRAME_SAMPLE);
        //设置视频预览窗口
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        //提供文件路径
        mediaRecorder.setOutputFile(path);
        //设定最大录制时间，单位为ms
        mediaRecorder.setMaxDuration(maxRecordTime);
        //设定最大录制的大小，单位为byte
        mediaRecorder.setMaxFileSize(maxFileSize);
        try {
        	// A 90-degree hint matches the portrait rotation applied to the preview. Reflection
        	// keeps older API levels working; on those levels the hint is skipped, or logged if it
        	// fails.
        	if(Integer.parseInt(Build.VERSION.SDK) >= 8 ) { 
        		Class performance = mediaRecorder.getClass();
                Method setOrientationHint = performance.getMethod("setOrientationHint", new Class[] { int.class });
                if (setOrientationHint != null) {
    				setOrientationHint.invoke(mediaRecorder, 90);
    			}
        	}
		} catch (Exception e) {
			Log.e(tag, "安卓版本不支持此方法！");
		}
	}
}
