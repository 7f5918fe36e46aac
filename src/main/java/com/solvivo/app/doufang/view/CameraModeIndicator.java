/*
 * Horizontal strip of text tabs for choosing a camera mode, scrolled so the chosen tab sits at the
 * center. setItems rebuilds the tabs and records the initial choice, which is highlighted after
 * the view is attached. Taps go through setSelection, which notifies the listener and animates the
 * scroll with a Scroller driven by computeScroll. The selected tab turns white only once that
 * animation finishes, while the other tabs are dimmed at once.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.utils.StringUtils2;

public class CameraModeIndicator extends LinearLayout {

    private String[] items;
    private TextView selectedView;
    private int selectedColor = Color.WHITE;
    /**
     * White at 0x99 alpha, about 60 percent, for tabs that are not selected.
     */
    private int unselectedColor = Color.parseColor("#99ffffff");
    String selectedName;

    public CameraModeIndicator(Context context) {
        this(context, null);
    }

    public CameraModeIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraModeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Each call discards the previous tabs. The selected name is only stored here and is applied
     * when the view is attached to a window.
     */
    public void setItems(String selected, String... tabs) {
        this.items = tabs;
        removeAllViews();
        if (tabs != null && tabs.length > 0) {
            for (String name : tabs) {
                TextView tv = new TextView(getContext());
                tv.setTextSize(16.0f);
                tv.setTextColor(getResources().getColor(R.color.df_white));
                tv.setText(name);
                tv.setPadding(50, 0, 50, 0);
                addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tv.setOnClickListener(tabClickListener);

            }
        }
        selectedName = selected;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!StringUtils2.isEmpty(selectedName)) {
            // Posting defers highlighting until after layout, when tab positions and widths are
            // known for centering.
            post(new Runnable() {
                @Override
                public void run() {
                    highlightTab(selectedName);
                }
            });
        }
    }


    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                setSelection(((TextView) v).getText().toString());
            }
        }
    };

    /**
     * Jumps without animation. The listener receives the stored selectedName, not the name
     * argument.
     */
    public void highlightTab(String name) {
        if (eventListener != null) {
            eventListener.onResult(selectedName);
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            TextView tv = (TextView) this.getChildAt(i);
            if (name.equals(tv.getText().toString())) {
                selectedView = tv;
                selectedView.setTextColor(selectedColor);
                int tvLeft = tv.getLeft();
                // Scroll offset that centers the tab: a tab at left 300 with width 100 in a
                // 400-pixel strip gives 300 + 50 - 200 = 150.
                scrollTo(tvLeft + tv.getWidth() / 2 - getWidth() / 2, 0);

            } else {
                tv.setTextColor(unselectedColor);
            }
        }

    }

    public void setSelection(String name) {
        // Choosing the already selected non-empty tab again does nothing and sends no event.
        if (!StringUtils2.isEmpty(name) && name.equals(selectedName)){
            return;
        }
        selectedName = name;
        if (eventListener != null) {
            eventListener.onResult(selectedName);
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            TextView tv = (TextView) this.getChildAt(i);
            tv.setTextColor(unselectedColor);
            if (name.equals(tv.getText().toString())) {
                selectedView = tv;
                // The value passed is an absolute scroll position, which smoothScrollBy turns into
                // a distance.
                smoothScrollBy(selectedView.getLeft() + selectedView.getWidth() / 2 - getWidth() / 2, 0);
            }
        }
    }

    /**
     * Despite the name, dx and dy are target positions: the current scroll is subtracted from
     * them. A target of 150 from a scroll of 50 animates by 100.
     */
    public final void smoothScrollBy(int dx, int dy) {
        int sx = getScrollX();
        int sy = getScrollY();
        int ddx = (dx - sx);
        int ddy = (dy - sy);

        startScrollAnimation(ddx, ddy);
    }

    public final void startScrollAnimation(int dx, int dy) {
        // Stops any animation in progress so the new one starts from the current position. The run
        // lasts 300 ms and uses the linear interpolator.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 300);
        postInvalidate();
    }

    private Scroller scroller = new Scroller(getContext(), new LinearInterpolator());

    @Override
    public void computeScroll() {
        // Advances one animation frame per draw, and invalidate keeps frames coming until the
        // scroller finishes. Then the selected tab gets its highlight color; vertical scroll is
        // always pinned to 0.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else {
            if (selectedView != null) {
                selectedView.setTextColor(selectedColor);
            }
        }
    }

    private BeautyListener eventListener;

    public void setEventListener(BeautyListener eventListener) {
        this.eventListener = eventListener;
    }
}
