/*
 * Activity base whose onCreate only defers to the framework and adds no behaviour.
 */
package com.solvivo.app.doufang;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
