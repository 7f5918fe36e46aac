/*
 * Base view for page windows: a LinearLayout that implements IWindow with stored state and empty
 * defaults, leaving active and deactive to subclasses. It starts out sized to the default display.
 * Before each activation it takes the size WindowManager passes through onSizeChanged, and it
 * keeps the Bundle and listener that switchWindow hands over.
 */
package com.solvivo.home.widget.window;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solvivo.home.AgentApp;

public abstract class PageWindow extends LinearLayout implements IWindow {

	private IWindowEventListener mListener;
	/**
	 * Stays -1 unless a subclass sets it, and it must be set before the window is inserted into a
	 * WindowContainer, which keys windows by this value.
	 */
	public int mWindowId = -1;
	public String mWndTitle = "";
	public int mWndWidth = 0;
	public int mWndHeight = 0;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected Bundle mBundle;
	public AgentApp mApp;
	public static int WND_BROWSER_COUNT = 100;

	public PageWindow(Context context) {
		this(context, null);
	}

	public PageWindow(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mApp = AgentApp.getInstance();
		// The initial size comes from the default display, and WindowManager overwrites it
		// whenever the window is activated.
		android.view.WindowManager wManager = (android.view.WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mWndWidth = wManager.getDefaultDisplay().getWidth();
		mWndHeight = wManager.getDefaultDisplay().getHeight();
	}

	@Override
	public abstract void active();

	@Override
	public abstract void deactive();

	@Override
	public int getWindowId_2() {
		return mWindowId;
	}

	/**
	 * This is IWindow's two-argument size hook, not View's four-argument onSizeChanged, so layout
	 * passes do not call it.
	 */
	@Override
	public void onSizeChanged(int width, int height) {
		mWndWidth = width;
		mWndHeight = height;
	}

	@Override
	public void passData(Bundle data) {
		this.mBundle = data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    @Override
    public void setListener(IWindowEventListener event) {
        this.mListener = event;
    }

    @Override
    public void onClose() {
    }

    @Override
    public int getWndHeight() {
        return mWndHeight;
    }

    @Override
    public int getWndWidth() {
        return mWndWidth;
    }

    @Override
    public void showMenu() {

    }


    @Override
    public void switchTheme(int themeID) {

    }

    public boolean isMenuShowing(){
        return false;
    }
    @Override
    public void handlerRightBtn() {

    }


}
