/*
 * Binds SimpleAdapter values to CompoundButton views by setting their text when the value is a
 * String; returning false for anything else leaves SimpleAdapter to apply its default binding.
 */
package com.solvivo.home.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

public class SolvivoViewBinder implements SimpleAdapter.ViewBinder {

    public boolean setViewValue(View view, Object data,
            String textRepresentation) {

        boolean bound = false;
        if (view instanceof CompoundButton) {
            if (data instanceof String) {
                CompoundButton cb = ((CompoundButton) view);
                cb.setText(textRepresentation);
                bound = true;
            }
        }

        return bound;
    }

}
