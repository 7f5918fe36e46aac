/*
 * Single-method callback that receives an int index through dialogChoice, visible only within this
 * package.
 */
package com.solvivo.home.activity;

interface  DialogSelectOnClick {
    void dialogChoice(int index);
}
