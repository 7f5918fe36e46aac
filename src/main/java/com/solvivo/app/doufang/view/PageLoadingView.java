/*
 * A loading indicator made of two stacked images. Each time it is made visible, the bar image gets
 * a fresh endless linear rotation about its own centre, one turn per 900 ms. The wheel image is
 * then given a CenteredRotation one message later, because that animation depends on the view's
 * width.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvivo.app.doufang.R;

public class PageLoadingView extends FrameLayout {

	/**
	 * Static, so every instance shares these resources; init reads them, so a change only affects
	 * views created afterwards.
	 */
	protected static int loadingBarRes = R.drawable.df_page_loading_bar;
	protected static int loadingRes = R.drawable.df_page_loading;
	ImageView loadingView;
	private ImageView barView;
	CenteredRotation loadingAnimation;
	private Animation rotateAnimation;

	public PageLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PageLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageLoadingView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {

		// Both children share these wrap-content params, so they sit stacked at the frame's
		// default top-left position.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		barView = new ImageView(context);
		barView.setImageResource(loadingBarRes);
		barView.setLayoutParams(params);

		loadingView = new ImageView(context);
		loadingView.setImageResource(loadingRes);
		loadingView.setLayoutParams(params);

		addView(barView);
		// Added second, so the wheel is drawn above the bar.
		addView(loadingView);

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only VISIBLE starts animations, and each such call replaces them with new ones. Other
		// values stop nothing here.
		if (visibility == View.VISIBLE) {
			// Create and start the bar rotation first
			rotateAnimation = createRotateAnimation();
			barView.startAnimation(rotateAnimation);
			// Start the loading wheel on the next message loop pass
			post(new Runnable() {

				@Override
				public void run() {
					// Create and start the loading wheel
					loadingAnimation = createSpinAnimation();
					loadingView.startAnimation(loadingAnimation);
				}
			});
		}
	}

	private Animation createRotateAnimation() {
		// Pivots of 0.5 relative to self turn the bar about its own centre.
		Animation pvhRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		pvhRotate.setDuration(900);
		pvhRotate.setRepeatCount(Animation.INFINITE);
		pvhRotate.setRepeatCount(Animation.INFINITE);
		pvhRotate.setInterpolator(new LinearInterpolator());
		return pvhRotate;
	}

	final CenteredRotation createSpinAnimation() {
		// Half the view's width is passed as the third argument; for example, a width of 120 gives
		// 60.
		float radius = getWidth() / 2.0f;
		CenteredRotation spin = new CenteredRotation(0f, 360f, radius, 0f, 0f, true);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		return spin;
	}
}
