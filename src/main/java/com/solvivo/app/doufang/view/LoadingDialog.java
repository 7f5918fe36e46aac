package com.solvivo.app.doufang.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.solvivo.app.doufang.R;

/**
 * Modal dialog shown while a music file downloads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_downloaddialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
