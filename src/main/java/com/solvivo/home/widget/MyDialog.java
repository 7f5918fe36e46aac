/*
 * Dialog asking for a follow-up note. It shows today's date and time, and on confirm passes
 * non-empty text to OnSureClickListener, then closes.
 */
package com.solvivo.home.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.Riqitoxiqi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDialog extends Dialog {

	private ImageView button_sure, button_cancel;
	/**
	 * Must be set, through the two-argument constructor or directly, before the user confirms with
	 * text.
	 */
	public OnSureClickListener mListener;
	private Context context;
	private EditText editText;
	private TextView tv_date;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, OnSureClickListener listener) {
		super(context);
		this.context = context;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.project_edit_dialog);

		setView();
	}

	private void setView() {
		button_sure = (ImageView) findViewById(R.id.button_sure);
		button_cancel = (ImageView) findViewById(R.id.button_cancel);
		editText = (EditText) findViewById(R.id.editText);
		tv_date = (TextView) findViewById(R.id.tv_date);
		Date currentDate = new Date();
		Riqitoxiqi ri = new Riqitoxiqi();
		try {
			// The same yyyy-MM-dd string goes to Riqitoxiqi, whose output is placed in brackets
			// after the date.
			ri.input(new SimpleDateFormat("yyyy-MM-dd").format(currentDate));
			ri.CalcDay();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Timestamp tsTemp = new Timestamp(new Date().getTime());

		// Hours and minutes are appended unpadded, so 9:05 shows as "9:5".
		tv_date.setText(new StringBuilder(new SimpleDateFormat("yyyy-MM-dd").format(currentDate))
				.append("(").append(ri.output()).append(")   ").append(tsTemp.getHours()).append(":").append(tsTemp.getMinutes()).toString());

		button_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a toast and leaves the dialog open.
				if (!StringUtils.isNullOrEmpty(editText.getText().toString())) {
					mListener.getText(editText.getText().toString());
					dismiss();
				} else {
					Utils.toast(context,"请填写跟进信息");
				}

			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Receives the entered text once, when the user confirms.
	 */
	public interface OnSureClickListener {
		void getText(String edittextstr);
	}
}
