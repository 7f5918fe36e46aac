/*
 * Coordinates the page windows held in a WindowContainer for its MainActivity: switching, closing,
 * going back, theme changes and shutdown. setWindowContainer must be called before any method that
 * touches windows. The manager caches the latest screen size and hands it to a window each time
 * that window becomes active, because only the active window hears about size changes as they
 * happen. Registered listeners are told the new window count after each close.
 */
package com.solvivo.home.widget.window;

import android.os.Bundle;
import android.util.TypedValue;

import com.solvivo.home.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WindowManager {
  
  /* 最大 Window 窗口数 */
  public static final int MAX_WINDOW_SIZE = 12;
  public static float BRIGHTNESS_LEVEL = 800f;//屏幕默认亮度值
  
  private static final String TAG = "WindowManager";
  
  private  MainActivity mContext;
  private  WindowContainer mWindowContainer;
  private  List<WindowEventListener> eventListeners;
  private int mWndWidth;
  private int mWndHeight;
  
  public WindowManager( MainActivity context ){
    this.mContext = context;
  }

  public void setWindowContainer( WindowContainer windowContainer ){
    this.mWindowContainer = windowContainer;
  }
  
  public MainActivity getContext(){
    return this.mContext;
  }
  
  public void addEventListener( WindowEventListener listener ){
    if( eventListeners == null ){
      this.eventListeners = new ArrayList<WindowManager.WindowEventListener>();
    }
    this.eventListeners.add(listener);
  }
  
  public void removeEventListener( WindowEventListener listener ){
    if( eventListeners != null ){
      this.eventListeners.remove(listener);
    }
  }
  
  public void onSizeChanged(int width, int height) {
	// Only the active window is told about a real size change; the others pick up the cached size
	// when they are next activated.
	if( this.mWndWidth != width || this.mWndHeight != height ){
      IWindow activeWnd = getActiveWindow();
      if( activeWnd != null ){
        activeWnd.onSizeChanged(width, height);
      }
    }
    this.mWndWidth = width;
    this.mWndHeight = height;
  }
  
  private void notifyEventWindowCountChange(){
    if( eventListeners != null ){
      for( WindowEventListener listener : eventListeners ){
        // The count passed is the number of windows left in the container.
        listener.onWindowCountChanged( getPageWindowSize() );
      }
    }
  }
  
  public IWindow switchWindow(int windowId){
    return switchWindow( windowId, null );
  }
  
  public IWindow switchWindow(int windowId, IWindowEventListener listener){
    return switchWindow( windowId, listener, null );
  }
  
  /**
   * 切换窗口，并向窗口传递参数
   * @param windowId 窗口ID
   * @param listener 窗口监听器
   * @param data 数据Bundle
   * @return
   */
  public IWindow switchWindow(int windowId, IWindowEventListener listener, Bundle data){
    int activeWndId = mWindowContainer.getActiveWindowId();
    IWindow window = this.getActiveWindow();
    // Asking for the window that is already active does nothing and returns that window unchanged.
    if( activeWndId != windowId ){
      IWindow activeWindow = window;
      // Only windows already stored in the container can be switched to; an unknown id leaves the
      // current window active and returns null.
      window = getPageWindow(windowId);
      if( window != null ){
        if( activeWindow != null ){
          // The old window is deactivated before the new one is sized, given its listener and
          // data, and activated, and only then is the new one attached by setActive.
          activeWindow.deactive();
        }
        window.onSizeChanged( mWndWidth, mWndHeight  );
        window.setListener(listener);
        window.passData(data);
        window.active();
        mWindowContainer.setActive(windowId);
      }
    }
    return window;
  }
  
  /**
   * Looks up a stored window, moves its id to the front of the recent-use order and requests focus
   * for it; if the id is unknown it returns null and changes nothing.
   */
  private IWindow getPageWindow(int windowId){
	    PageWindow window = mWindowContainer.getWindow(windowId);
	    if( window == null ){
	      return null;
	    }
	    mWindowContainer.insertWindow(window);
	    window.requestFocus();
	    return window;
	  }
  public void clearWindow(int windowId){
    mWindowContainer.remove( windowId );
  }
  
  public void switchTheme( int themeID ){
    // The activity theme and window background are updated first, then every stored window gets
    // the theme, the active one before the others.
    this.mContext.setTheme(themeID);
    TypedValue attValue = new TypedValue();
    mContext.getTheme().resolveAttribute(android.R.attr.windowBackground, attValue, true);
    mContext.getWindow().setBackgroundDrawableResource(attValue.resourceId );
    int size = mWindowContainer.getWindowSize();
    if( size > 0 ){
      IWindow activieWnd = getActiveWindow();
      if( activieWnd != null ){
        activieWnd.switchTheme( themeID );
      }
      Collection<PageWindow> pageWindows = mWindowContainer.getWindowList();
      for(PageWindow pageWindow : pageWindows){
        if( pageWindow != activieWnd ){
          pageWindow.switchTheme( themeID );
        }
      }
    }
  }
  
  public void closeWindow(int windowId){
    closeWindow(windowId, null);
  }
  
  /**
   * When the active window closes, the most recently used remaining window becomes active.
   */
  public void closeWindow(int windowId, Bundle data) {
    // Ids below WINDOW_HOMEPAGE are ignored, so the small WND_ ids are never closed through this
    // method.
    if( windowId >= IWindow.WINDOW_HOMEPAGE) {
    	int curActiveWndId = mWindowContainer.getActiveWindowId();
        PageWindow toCloseWnd = mWindowContainer.remove( windowId );
        if( toCloseWnd != null ){
          toCloseWnd.onClose();
        }
        notifyEventWindowCountChange();
        // Example: with order [105, 100, 110] and 105 active, removal leaves [100, 110], and 100
        // is attached by setActive, then resized and activated.
        if( windowId == curActiveWndId ){
          List<Integer> windowIds = mWindowContainer.getWindowIds();
          if( !windowIds.isEmpty() ){
            mWindowContainer.setActive(windowIds.get(0));
            PageWindow activeWindow = (PageWindow)this.getActiveWindow();
            activeWindow.onSizeChanged(mWndWidth, mWndHeight);
            activeWindow.active();
          }
        }
    } 
  }
  
  public int getPageWindowSize(){
    return mWindowContainer.getWindowSize();
  }
  
  public IWindow getWindow(int windowId){
    return mWindowContainer.getWindow(windowId);
  }
  
  public IWindow getActiveWindow(){
    return mWindowContainer.getActiveWindow();
  }
  
  public List<PageWindow> getPageWindows(){
    // Builds the list in recent-use order, newest first, from the container's id list.
    List<PageWindow> wins = new ArrayList<PageWindow>( mWindowContainer.getWindowSize() );
    List<Integer> windowIds =  mWindowContainer.getWindowIds();
    for( Integer winId : windowIds ){
      PageWindow pageWindow = mWindowContainer.getWindow(winId);
      wins.add(pageWindow);
    }
    return wins;
    
  }
  
  public boolean isBack(){
    return mWindowContainer.getActiveWindowId() != IWindow.WINDOW_HOMEPAGE;
  }
  
  public void back(){
    int activeWindowId = mWindowContainer.getActiveWindowId();
    if( activeWindowId != IWindow.WINDOW_HOMEPAGE){
      List<Integer> windowIds = mWindowContainer.getWindowIds();
      // Goes to the window used just before the active one, which is the next id in recent-use
      // order; for example, order [107, 100] with 107 active switches to 100, which then moves to
      // the front.
      int index = windowIds.indexOf(activeWindowId);
      Integer windowId = windowIds.get(index+1);
      switchWindow(windowId);
    }
  }
  
  public void requestOrientation(int orientation){
    this.mContext.setRequestedOrientation(orientation);
  }
  
  /**
   * 程序退出时，关闭所有窗口
   */
  public void close(){
    // Every window except home is closed first, in recent-use order, and home is closed last.
    List<PageWindow> windows = getPageWindows();
    IWindow homeWindow = getWindow( IWindow.WINDOW_HOMEPAGE );
    for( int i = 0; i < windows.size(); i++ ){
      PageWindow page = windows.get(i);
      if( page != homeWindow ){
        page.onClose();
      }
    }
    if( homeWindow != null ){
      homeWindow.onClose();
    }
  }

public int getRequestedOrientation() {
	return mContext.getRequestedOrientation();	
}
public int getWndWidth(){
    return this.mWndWidth;
}
public int getWndHeight(){
    return this.mWndHeight;
}

/**
 * Receives the remaining window count after each closeWindow call for an id at or above
 * WINDOW_HOMEPAGE.
 */
public interface WindowEventListener{
	public  void onWindowCountChanged( int count );
}


}
