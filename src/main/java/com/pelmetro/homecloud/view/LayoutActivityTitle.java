/*
 * Wraps an inflated title bar view and configures its parts on demand: each method looks up
 * children by id, makes them visible, sets text or icons, and attaches the caller's click
 * listener. Nothing is cached, and every call searches the view again. Methods can therefore be
 * called in any order and repeatedly, with later calls replacing earlier listeners on the same
 * child. A null title view turns every method into a no-op.
 */
package com.pelmetro.homecloud.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

public class LayoutActivityTitle {

    protected SolviVoApplication app;
    private View titleLayout;

    /**
     * The view passed here must contain the ids the methods look up; it is the only state the
     * methods use.
     */
    public LayoutActivityTitle(View v) {
        titleLayout = v;
    }

    /**
     * The same listener goes on both the back arrow and the left_button view, so a tap on either
     * triggers it; nothing happens unless the back arrow exists.
     */
    public void backSlid(View.OnClickListener listener) {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.ivTitleBtnback);
            View left = titleLayout.findViewById(R.id.left_button);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(listener);
                left.setOnClickListener(listener);
            }
        }
    }

    /**
     * Same as backSlid but uses the ivTitleBtnLeft image instead of ivTitleBtnback.
     */
    public void backSlidMain(View.OnClickListener listener) {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.ivTitleBtnLeft);
            View left = titleLayout.findViewById(R.id.left_button);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(listener);
                left.setOnClickListener(listener);
            }
        }
    }

    /**
     * Shows text beside the back arrow. The text is set even if the arrow is missing, but
     * visibility and listeners are applied only when the arrow is found.
     */
    public void backSlidMain(String nametext, View.OnClickListener listener) {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.ivTitleBtnback);
            TextView left = (TextView) titleLayout.findViewById(R.id.tv_left_text);
            left.setText(nametext);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
                left.setVisibility(View.VISIBLE);
                back.setOnClickListener(listener);
                left.setOnClickListener(listener);
            }
        }
    }

    /**
     * Replaces the left text with an icon: the text is emptied, drawable resId is placed at its
     * right, and 10 pixels of left padding are added. Unlike the other variants, ivTitleBtnLeft is
     * not made visible here, only given the listener.
     */
    public void backSlidMain(int resId, View.OnClickListener listener) {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.ivTitleBtnLeft);
            TextView left = (TextView) titleLayout.findViewById(R.id.tv_left_text);
            left.setVisibility(View.VISIBLE);
            left.setText("");
            left.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            left.setPadding(10, 0, 0, 0);
            back.setOnClickListener(listener);
            left.setOnClickListener(listener);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the left button gives up its space in the bar.
     */
    public void hideLeftButton() {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.left_button);
            if (back != null) {
                back.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the slid_plus view but puts the listener on the right_button view instead.
     */
    public void captialHelp(View.OnClickListener listener) {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.slid_plus);
            View right_button = titleLayout.findViewById(R.id.right_button);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
                right_button.setOnClickListener(listener);
            }
        }
    }

    /**
     * Works like captialHelp but reveals the header view.
     */
    public void header(View.OnClickListener listener) {
        if (titleLayout != null) {
            View back = titleLayout.findViewById(R.id.header);
            View right_button = titleLayout.findViewById(R.id.right_button);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
                right_button.setOnClickListener(listener);
            }
        }
    }

    /**
     * The int overload treats its argument as a string resource id, while the String overload
     * below shows the text as given.
     */
    public void slideCentertext(int resid) {
        if (titleLayout != null) {
            TextView title_txt = (TextView) titleLayout.findViewById(R.id.slid_center_title);
            if (title_txt != null) {
                title_txt.setVisibility(View.VISIBLE);
                title_txt.setText(resid);
            }
        }
    }

    public void slideCentertext(String resid) {
        if (titleLayout != null) {
            TextView title_txt = (TextView) titleLayout.findViewById(R.id.slid_center_title);
            if (title_txt != null) {
                title_txt.setVisibility(View.VISIBLE);
                title_txt.setText(resid);
            }
        }
    }

    public void slideRighttext(int resid, View.OnClickListener listener) {
        if (titleLayout != null) {
            Button title_txt = (Button) titleLayout.findViewById(R.id.slid_right_text);
            if (title_txt != null) {
                title_txt.setVisibility(View.VISIBLE);
                title_txt.setText(resid);
                title_txt.setOnClickListener(listener);
            }
        }
    }

    /**
     * Unlike the int overload, the listener goes on right_button instead of on the text button
     * itself.
     */
    public void slideRighttext(String resid, View.OnClickListener listener) {
        if (titleLayout != null) {
            Button title_txt = (Button) titleLayout.findViewById(R.id.slid_right_text);
            View right_button = titleLayout.findViewById(R.id.right_button);
            if (title_txt != null) {
                title_txt.setVisibility(View.VISIBLE);
                title_txt.setText(resid);
                right_button.setOnClickListener(listener);
            }
        }
    }

    /**
     * Uses INVISIBLE, so the line is hidden but still takes up its space.
     */
    public void enableTitleline() {
        if (titleLayout != null) {
            View line = titleLayout.findViewById(R.id.title_line);
            if (line != null) {
                line.setVisibility(View.INVISIBLE);
            }
        }
    }

}
