/*
 * Records microphone audio to an AMR-NB file and samples its loudness once a second on a
 * background thread. startRecord configures and starts the MediaRecorder, then launches a
 * VolumeSampler thread. stopRecord clears the flag and the owning thread under the object's lock
 * before releasing the recorder. The sampler checks, under that same lock, that it is still the
 * current samplerThread before reading the amplitude, so a stopped or replaced sampler exits
 * instead of reading the recorder.
 */
package com.solvivo.voicerecord;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

public class VoiceEncoder implements Serializable{
	private String fileName;
	private MediaRecorder recorder;
	private VolumeSampler sampler;
	/**
	 * Marked transient because a Thread cannot be serialized.
	 */
	private transient Thread samplerThread;
	private boolean recording=true;
	/**
	 * volumeScale * amplitude / 32768 maps amplitudes 0 to 32767 onto 0 to 15; for example, 16384
	 * gives 8.
	 */
	private int volumeScale=16;
	private int volumeValue=0;
	private final String tag="VoiceEncoder";
	/**
	 * 当传入的filePath为null或EMPTY时可以调用setter函数设置路径
	 * @param fileName
	 */
	public VoiceEncoder(String fileName) {
		this.fileName=fileName;
	}
	
	public void setFileName(String fileName){
		this.fileName=fileName;
	}
	
	public void reset(){
		if (recorder!=null) {
			recorder.reset();
		}
	}
	
	public void startRecord() {
		synchronized (this) {
			// Clearing the owner first makes any sampler left from an earlier start exit at its
			// next check.
			samplerThread = null;
		}
		if (recorder==null) {
			recorder=new MediaRecorder();
		}else {
			recorder.reset();
		}
		
		if (sampler==null) {
			sampler=new VolumeSampler();
		}
		// With an empty name the recorder is created or reset but never started, and no sampler
		// runs.
		if (!TextUtils.isEmpty(fileName)) {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setOutputFile(fileName);
			//音频编码格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				recorder.prepare();
				// A failed start is logged and the volume sampler is not started.
				try {
					recorder.start();
				} catch (Exception e) {
					Log.e(tag, "start() failed");
					return;
				}
				Thread thread = new Thread(sampler);
				synchronized (this) {
					samplerThread = thread;
				}
				// The flag is set before the thread starts so that the loop is entered.
				recording=true;
				thread.start();
			} catch (IOException e) {
				Log.e(tag, "prepare() failed");
			}
		}
	}
	
	public void stopRecord() {
		if (recorder != null) {
			synchronized (this) {
				recording = false;
				samplerThread = null;
				try {
					// stop can throw when no audio was captured; the error is ignored so that
					// release still runs.
					recorder.stop();
				} catch (Exception e) {
					//stop失败时忽略，继续释放
				}
				recorder.release();
				recorder = null;
			}
		}
	}
	
	public int getCurrentVoiceVolumeValue(){
		return volumeValue;
	}
	
	private class VolumeSampler implements Runnable{
		@Override
		public void run() {
			while (recording) {
				synchronized (VoiceEncoder.this) {
					if (samplerThread != Thread.currentThread()) {
						break;
					}
					volumeValue=
							volumeScale*recorder.getMaxAmplitude()/32768;
				}
				try {
					// Sampled once a second, so the reported volume can lag by up to a second; the
					// loop ends once stopRecord clears the flag or a new start replaces this thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
