/*
 * Receives a window's id when it is shown, and its id plus a Bundle when it is closed.
 */
package com.solvivo.home.widget.window;

import android.os.Bundle;

public interface IWindowEventListener {
  
  
  public void onWindowClosed(int windowId, Bundle data);
  
  public void onWindowShow(int windowId);
}
