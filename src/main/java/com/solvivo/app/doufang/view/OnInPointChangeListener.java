/*
 * Receives the in point in microseconds, with done false while dragging and true on release.
 */
package com.solvivo.app.doufang.view;

public interface OnInPointChangeListener {
    public void onChange(long pos, boolean done);
}
