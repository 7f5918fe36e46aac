/*
 * Shows a full-size, transparent popup with two items whose clicks go to the caller's listener,
 * while a tap on the root layout dismisses it. On Android N and later, showAsDropDown shrinks the
 * height so the window runs from the anchor to the bottom of the screen.
 */
package com.pelmetro.homecloud.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;

public class DynamicPopupWindow extends PopupWindow{

    public View view;
    TextView tv_free;
    TextView tv_my;
    private LinearLayout llRoot;

    /**
     * The same itemClick serves tv_free and tv_my, so the caller tells them apart by view id. The
     * window closes itself only through the root layout or an outside touch.
     */
    public DynamicPopupWindow(Context context, View.OnClickListener itemClick){
        view = LayoutInflater.from(context).inflate(R.layout.pop_dynamic,null);
        tv_free = (TextView) view.findViewById(R.id.tv_free);
        tv_my = (TextView) view.findViewById(R.id.tv_my);

        this.setContentView(view);
        this.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(colorDrawable);
        this.setFocusable(true);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        tv_free.setOnClickListener(itemClick);
        tv_my.setOnClickListener(itemClick);

        llRoot = (LinearLayout) view.findViewById(R.id.ll_publish_pop);
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The height is the screen height minus the anchor's visible bottom edge, e.g. 1920 −
            // 300 = 1620 px. Below N, the MATCH_PARENT height set in the constructor stays.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

}
