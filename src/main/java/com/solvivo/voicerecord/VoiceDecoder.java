package com.solvivo.voicerecord;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class VoiceDecoder implements Serializable{
	private String filePath;
	private MediaPlayer player;
	private final String tag="VoiceDecoder";
	
	public VoiceDecoder(String filePath) {
		this.filePath=filePath;
	}
	
	/**
	 * Stops and releases the player, so a later startPlay can play again.
	 */
	public void stopPlay(){
		if (player!=null) {
			player.stop();
			player.release();
			player=null;
		}
	}
	
	/**
	 * Returns the player to idle without releasing it.
	 */
	public void reset(){
		if (player!=null) {
			player.reset();
		}
	}
	
	public void setFilePath(String filePath) {
		this.filePath=filePath;
	}
	
	/**
	 * Plays only when no player exists; once a player exists, later calls do nothing until
	 * stopPlay.
	 */
	public void startPlay() {
		if (player==null) {
			
			player=new MediaPlayer();
			File file=new File(filePath);
			if (file.exists()) {
				
				   try {
					   player.reset();
					   player.setDataSource(file.getAbsolutePath());
					   player.prepare();
					   player.start();
				   } catch (IllegalArgumentException e) {
					   e.printStackTrace();
					   Log.e(tag, "播放出现异常"+e.toString());
				   } catch (IllegalStateException e) {
					   e.printStackTrace();
					   Log.e(tag, "播放出现异常"+e.toString());
				   } catch (IOException e) {
					   e.printStackTrace();
					   Log.e(tag, "播放出现异常"+e.toString());
				   } 
			}
		}
	}
}
