package com.solvivo.app.doufang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvivo.app.doufang.entity.TimeFilterInfo;
import com.solvivo.app.doufang.utils.BuiltinFxProvider;
import com.solvivo.app.doufang.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar of the effect editor. The first value (0..100) is the playhead; in time-effect mode
 * (repeat 2, slow 3) a second marker (0..100) anchors the effect and can be dragged. In filter mode
 * the timed filters are drawn over the track in their colours, in reverse mode (1) mirrored.
 */
public class FxSeekView extends View {

	private final SeekViewState state;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float firstValue;
	private float secondValue = -1;
	private int fxMode;
	private boolean filterMode = true;
	private List<TimeFilterInfo> timeFilterInfos = new ArrayList<TimeFilterInfo>();
	private long duration;
	private String activeFxId;
	private PositionListener listener;
	private boolean draggingSecond;

	public FxSeekView(Context context) {
		this(context, null);
	}

	public FxSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = new SeekViewState(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = DisplayUtils.dpToPx(getContext(), 32.0F);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		state.offset = DisplayUtils.dpToPx(getContext(), 8.0F);
		state.rect.left = state.offset;
		state.rect.right = w - state.offset;
		state.ready = w > 2 * state.offset;
	}

	public void setFirstValue(float value) {
		firstValue = clamp(value);
		invalidate();
	}

	public float getFirstValue() {
		return firstValue;
	}

	public void setSecondValue(float value) {
		secondValue = clamp(value);
		invalidate();
	}

	public float getSecondValue() {
		return secondValue;
	}

	public void setFxMode(int mode) {
		fxMode = mode;
		filterMode = false;
		invalidate();
	}

	public void switchToFilterMode() {
		filterMode = true;
		invalidate();
	}

	public void setTimeFilterInfos(List<TimeFilterInfo> infos, long duration) {
		this.timeFilterInfos = infos == null ? new ArrayList<TimeFilterInfo>() : infos;
		this.duration = duration;
		invalidate();
	}

	public void setActiveFxId(String fxId) {
		activeFxId = fxId;
	}

	public String getActiveFxId() {
		return activeFxId;
	}

	public void setOnProgressChangedListener(PositionListener listener) {
		this.listener = listener;
	}

	private static float clamp(float v) {
		return Math.max(0, Math.min(100, v));
	}

	private float xOf(float percent) {
		return state.rect.left + state.rect.width() * percent / 100f;
	}

	private float percentOf(float x) {
		if (state.rect.width() <= 0) {
			return 0;
		}
		return clamp((x - state.rect.left) * 100f / state.rect.width());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!state.ready) {
			return;
		}
		paint.setColor(Color.parseColor("#66ffffff"));
		canvas.drawRect(state.rect, paint);
		if (filterMode && duration > 0) {
			for (TimeFilterInfo info : timeFilterInfos) {
				float in = info.getInPoint() * 100f / duration;
				float out = info.getOutPoint() * 100f / duration;
				if (fxMode == 1) {
					float t = in;
					in = 100 - out;
					out = 100 - t;
				}
				paint.setColor(BuiltinFxProvider.getInstance().getColorByFxId(info.getName()));
				canvas.drawRect(xOf(in), state.rect.top, xOf(out), state.rect.bottom, paint);
			}
		}
		if (!filterMode && (fxMode == 2 || fxMode == 3) && secondValue >= 0) {
			paint.setColor(Color.parseColor("#ccFFD500"));
			float x = xOf(secondValue);
			canvas.drawRect(x - state.offset / 2f, state.rect.top, x + state.offset / 2f, state.rect.bottom, paint);
		}
		paint.setColor(Color.WHITE);
		float x = xOf(firstValue);
		canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !state.ready) {
			return false;
		}
		float percent = percentOf(event.getX());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				draggingSecond = !filterMode && (fxMode == 2 || fxMode == 3);
				setValue(percent);
				if (listener != null) {
					listener.onPositionChanged(percent);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				setValue(percent);
				if (listener != null) {
					listener.onPositionChanged(percent);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setValue(percent);
				if (listener != null) {
					listener.onPositionEnded(percent);
				}
				return true;
			default:
				return true;
		}
	}

	private void setValue(float percent) {
		if (draggingSecond) {
			setSecondValue(percent);
		} else {
			setFirstValue(percent);
		}
	}
}
