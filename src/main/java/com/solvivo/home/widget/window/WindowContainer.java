/*
 * Holds page windows by id and shows one at a time. A map gives lookup by id, while a separate
 * list keeps the ids in most-recently-used order with the newest at the front. insertWindow and
 * setActive move an id to the front, and remove drops it from both structures. WindowManager reads
 * that order to pick the next window after a close or a back.
 */
package com.solvivo.home.widget.window;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowContainer extends FrameLayout  {
  /**
   * Starts at 0, so before the first setActive, getActiveWindow returns null unless a window is
   * stored under id 0.
   */
  private int mActiveWndId;
  private Map<Integer, PageWindow> mWindowMap;
  private List<Integer> mWindowIds;
  private int mActiveWndPos;
  
	public WindowContainer(Context context) {
		this(context, null);
	}

	public WindowContainer(Context context, AttributeSet attrSet) {
	   super(context, attrSet);
	   this.mWindowMap = new HashMap<Integer, PageWindow>();
	   this.mWindowIds = new ArrayList<Integer>();
	}
	
	public List<Integer> getWindowIds(){
	  return mWindowIds;
	}
	
	public PageWindow getWindow(int windowId){
	  return mWindowMap.get(windowId);
	}
	
	public int getWindowSize(){
	  return mWindowMap.size();
	}
	
	public Collection<PageWindow> getWindowList(){
	  return mWindowMap.values();
	}
	
	public void insertWindowId( int windowId ){
	 // Move-to-front: for example, ids [5, 9, 2] with 2 inserted become [2, 5, 9], and an id not
	 // yet in the list is simply prepended.
	 int index = mWindowIds.indexOf(windowId);
	 if( index == -1 ){
	   mWindowIds.add(0, windowId);
	 }else{
	   mWindowIds.remove(index);
	   mWindowIds.add(0, windowId);
	 }
	}
	
	/**
	 * 插入一个窗口
	 * @param window
	 */
	public void insertWindow(PageWindow window){
	  this.mWindowMap.put( window.getWindowId_2(), window );
	  insertWindowId( window.getWindowId_2() );
	}
	
	public void setActive(int windowId){
	  PageWindow wind =  mWindowMap.get(windowId);
	  if( wind != null ){
	    mActiveWndId = windowId;
	    insertWindowId( windowId );
	    // Only the active window is attached as a child view; the others stay in the map but off
	    // screen.
	    this.removeAllViews();
	    this.addView(wind);
	    wind.onWindowFocusChanged(true);
	  }
	}
	
	public int getActiveWindowId(){
	  return mActiveWndId;
	}
	
	public PageWindow getActiveWindow(){
	  return this.mWindowMap.get(mActiveWndId);
	}
	
	public int getActiveWindowPos(){
	  int pos = mWindowIds.indexOf(mActiveWndId);
	  if(pos == -1){
	    // If the active id is not in the list, the last position is reported instead.
	    pos = getWindowSize()-1;
	  }
	  return  pos;
	}
	
	public PageWindow remove(int windowId){
	  PageWindow removeWnd = mWindowMap.remove(windowId);
	  Integer index = null;
	  for( int i = 0; i < this.mWindowIds.size(); i++ ){
	    if( this.mWindowIds.get(i) == windowId ){
	      index = i;
	      break;
	    }
	  }
	  if( index != null ){
	    mWindowIds.remove(index.intValue());
	  }
	  return removeWnd;
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  super.onSizeChanged(w, h, oldw, oldh);
	}

}
