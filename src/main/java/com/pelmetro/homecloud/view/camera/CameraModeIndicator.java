/*
 * Shows a horizontal strip of mode labels as TextViews, and it selects one by tap, by swipe offset
 * or as the initial selection after attach. Selecting recolors the labels, reports the choice to
 * an EventListener and scrolls the strip so the chosen label is centered. setLabels only stores
 * the initial selection, and onAttachedToWindow posts initSelection, which jumps straight to it.
 * Later selections animate through the Scroller and computeScroll, which highlights the chosen
 * label only once scrolling has finished.
 */
package com.pelmetro.homecloud.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.Arrays;

public class CameraModeIndicator extends LinearLayout {

    private static final String TAG = "CameraModeIndicator";

    public CameraModeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Label order matters here, because switchMode steps to the neighbouring index.
     */
    private String[] mLabels;

    private TextView selectedTextView;

    private int selectedColor = 0xff000000;

    private int normalColor = 0xFF888888;

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    private EventListener mEventListener;

    public CameraModeIndicator(Context context) {
        this(context, null);
    }

    public CameraModeIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        setOrientation(HORIZONTAL);
    }

    public void setLabels(String selection, String... labels) {

        mLabels = labels;
        removeAllViews();
        if (labels != null && labels.length > 0) {
            for (String modeLabel : labels) {
                TextView tv = new TextView(getContext());
                tv.setTextSize(14f);
                // This starting color stays until the first selection applies selectedColor or
                // normalColor.
                tv.setTextColor(getResources().getColor(R.color.black_text_cloud));
                tv.setText(modeLabel);
                // setPadding takes pixels, so the gap between labels does not scale with screen
                // density.
                tv.setPadding(50, 0, 50, 0);
                addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tv.setOnClickListener(mOnClick);
            }
        }
        // The selection is only stored here and is applied after the view is attached.
        mSelection = selection;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!StringUtils.isNullOrEmpty(mSelection)) {
            // The call is posted so that it runs after attachment, once the labels have positions
            // to center on.
            post(new Runnable() {
                @Override
                public void run() {
                    initSelection(mSelection);
                }
            });
        }
    }

    public void initSelection(String select) {

        // Unlike setSelection, this always notifies the listener, even for an unchanged value, and
        // it jumps without animation.
        mSelection = select;
        if (mEventListener != null) {
            mEventListener.onSelectionChanged(mSelection);
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            if (select.equals(tv.getText().toString())) {
                selectedTextView = tv;
                tv.setTextColor(selectedColor);
                UtilsLog.d(TAG, "scrollTo:" + (tv.getLeft() + tv.getWidth() / 2 - getWidth() / 2));
                // For example, a label at left 200 with width 100 in a 600-wide strip gives
                // scrollX 200 + 50 - 300 = -50.
                scrollTo(tv.getLeft() + tv.getWidth() / 2 - getWidth() / 2, 0);
            } else {
                tv.setTextColor(normalColor);
            }
        }
    }

    private String mSelection;
    private OnClickListener mOnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                setSelection(((TextView) view).getText().toString());
            }
        }
    };

    public void setSelection(String select) {
        // The listener hears only real changes, while null or empty passes through, matches no
        // label and leaves every label in the normal color.
        if (StringUtils.isNullOrEmpty(select) || !select.equals(mSelection)) {
            mSelection = select;
            if (mEventListener != null) {
                mEventListener.onSelectionChanged(mSelection);
            }
            for (int i = 0; i < getChildCount(); i++) {
                TextView tv = (TextView) getChildAt(i);
                tv.setTextColor(normalColor);
                // The selected label keeps normalColor for now, and computeScroll colors it once
                // the animation ends.
                if (tv.getText().toString().equals(select)) {
                    selectedTextView = tv;
                    // 点击选择时中心处理——相对父布局做滑动
                    smoothScrollTo(selectedTextView.getLeft() + selectedTextView.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        }

    }

    private Scroller mScroller = new Scroller(getContext(), new LinearInterpolator());

    public final void smoothScrollTo(int destX, int destY) {

        int scrollX = destX - getScrollX();
        int scrollY = destY - getScrollY();
        smoothScrollBy(scrollX, scrollY);
    }

    public final void smoothScrollBy(int dx, int dy) {

        // Any running animation stops where it is, and the new 300 ms scroll starts from the
        // current position.
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, 300);
        postInvalidate();
    }

    /**
     * Scrolls to the scroller's current X position while it runs, then highlights the selected label.
     */
    @Override
    public void computeScroll() {

        // computeScrollOffset stays true while animating, and invalidate keeps computeScroll being
        // called until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            int currentX = mScroller.getCurrX();
            scrollTo(currentX, 0);
            invalidate();
        } else {
            if (selectedTextView != null) {
                selectedTextView.setTextColor(selectedColor);
            }
        }
    }

    /**
     * 切换拍照视频模式
     */
    public void switchMode(float offset) {

        if (mLabels != null && mLabels.length > 1 && offset != 0) {
            // Index of the current selection in display order.
            int index = Arrays.asList(mLabels).indexOf(mSelection);
            // A positive offset moves to the previous label and a negative one to the next. With
            // labels [photo, video], video selected and offset > 0, index 1 becomes 0. An unknown
            // selection gives -1, so only a negative offset reaches a label, namely the first.
            int selectedIndex = index + (offset > 0 ? -1 : 1);
            if (selectedIndex >= 0 && selectedIndex < mLabels.length) {
                setSelection(mLabels[selectedIndex]);
            }
        }
    }

    public interface EventListener {

        /**
         * Called on every real change and on every initSelection call.
         */
        void onSelectionChanged(String selection);
    }

}
