/*
 * Shows messages through one shared Toast with a custom layout, held by the single enum constant
 * builder. init must run first, because every display method uses the view, text view and toast
 * that it creates. Each call reuses that Toast and changes only its background, text, duration
 * and, for the CharSequence overloads, a bottom gravity with a 200 px offset.
 */
package com.solvivo.jc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;

public class ToastUtils {
	public enum toastMgr {
		 builder;

		private View view;
		private Toast toast;
		private TextView textView;

		/**
		 * 在view创建之前,调用这个方法
		 * 
		 * @param context
		 */
		@SuppressLint("ShowToast")
		public void init(Context context) {
			view = LayoutInflater.from(context).inflate(R.layout.toast, null);
			textView = (TextView) view.findViewById(R.id.tv_toast);
			toast = new Toast(context);
			toast.setView(view);
		}

		public void display(CharSequence msg, int time) {
			// An empty message returns without showing anything, while a null msg throws here.
			if (msg.length() == 0)
				return;
			view.setBackgroundResource(R.drawable.toast);
			textView.setText(msg);
			toast.setDuration(time);
			toast.setGravity(Gravity.BOTTOM, 0, 200);
			toast.show();
		}
		
		/**
		 * Id 0 is skipped as no resource. This overload sets no gravity, so the toast keeps
		 * whatever gravity an earlier call left on it.
		 */
		public void display(int id, int time) {
			if (id == 0)
				return;
			view.setBackgroundResource(R.drawable.toast);
			textView.setText(id);
			toast.setDuration(time);
			toast.show();
		}
		
		public void displayRed(CharSequence msg, int time) {
			if (msg.length() == 0)
				return;
			view.setBackgroundResource(R.drawable.toast_red);
			textView.setText(msg);
			toast.setDuration(time);
			toast.setGravity(Gravity.BOTTOM, 0, 200);
			toast.show();
		}
	}

}
