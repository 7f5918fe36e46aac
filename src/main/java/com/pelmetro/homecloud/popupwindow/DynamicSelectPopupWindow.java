/*
 * Shows a popup with three check boxes that edit a boolean array owned by the caller. The
 * constructor copies the array into the boxes. Only the confirm button writes the box states back
 * into that same array and then calls selectSure, so the caller reads its own array inside the
 * callback. Cancel and taps on the root layout just dismiss and leave the array as it was.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.R;

public class DynamicSelectPopupWindow extends PopupWindow implements View.OnClickListener{

    public View view;
    private Button btn_cancel;
    private Button btn_sure;
    private CheckBox rb_newhouse;
    private CheckBox rb_secondhouse;
    private CheckBox rb_jiaju;
    /**
     * This is the caller's array, not a copy. Index 0 is rb_newhouse, 1 is rb_secondhouse and 2 is
     * rb_jiaju, matching the box order.
     */
    private boolean[] checked;
    private CallBackForSelect callBackForSelect;
    private LinearLayout llRoot;

    public DynamicSelectPopupWindow(Context context, CallBackForSelect callBack, boolean[] check) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.pop_dynamicselct, null);

        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_sure = (Button) view.findViewById(R.id.btn_sure);
        rb_newhouse = (CheckBox) view.findViewById(R.id.rb_newhouse);
        rb_secondhouse = (CheckBox) view.findViewById(R.id.rb_secondhouse);
        rb_jiaju = (CheckBox) view.findViewById(R.id.rb_jiaju);

        CheckBox[] radioButtons = {rb_newhouse,rb_secondhouse,rb_jiaju};
        this.checked = check;
        this.callBackForSelect = callBack;

        // The loop runs over check.length, so a longer array throws here. A shorter one leaves
        // boxes at their layout default but fails later in onClick, so the array must hold exactly
        // three values.
        for (int i = 0; i < checked.length; i++) {
            radioButtons[i].setChecked(checked[i]);
        }

        this.setContentView(view);
        this.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(colorDrawable);
        this.setFocusable(true);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);

        llRoot = (LinearLayout) view.findViewById(R.id.ll_dynamicselect_pop);
        llRoot.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The height runs from the anchor's visible bottom to the bottom of the screen, e.g.
            // 1920 − 300 = 1620 px.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_dynamicselect_pop:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_sure:
                // Dismissing first does not reset the boxes, so their states are still read
                // correctly afterwards.
                dismiss();
                checked[0] = rb_newhouse.isChecked();
                checked[1] = rb_secondhouse.isChecked();
                checked[2] = rb_jiaju.isChecked();
                callBackForSelect.selectSure();
                break;
        }
    }

    public interface CallBackForSelect {
        public void selectSure();
    }

}
