/*
 * No-argument callback used to signal a cancellation to its listener.
 */
package com.solvivo.app.doufang.view;

public interface CancelListener {

    void onCancel();

}
