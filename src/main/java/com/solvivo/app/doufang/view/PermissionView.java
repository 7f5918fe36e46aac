package com.solvivo.app.doufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.solvivo.app.doufang.R;

/**
 * Panel of the capture screen that tells the user about missing camera or microphone rights.
 */
public class PermissionView extends RelativeLayout {

    public PermissionView(Context context) {
        this(context, null);
    }

    public PermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.df_view_permission, this, true);
    }
}
