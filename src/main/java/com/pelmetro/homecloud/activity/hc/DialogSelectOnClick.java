/*
 * Callback contract that reports a chosen position through dialogChoice(int).
 */
package com.pelmetro.homecloud.activity.hc;

interface DialogSelectOnClick {
    void dialogChoice(int position);
}
