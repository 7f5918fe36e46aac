package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.widget.wheel2.NumericWheelAdapter;
import com.solvivo.home.widget.wheel2.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A popup of date and time wheels (year, month, day, hour, minute) that starts at the text box's
 * "yyyy-MM-dd HH:mm" (now when the text is no such time) and hands the picked time, as
 * "yyyy-MM-dd HH:mm", to the listener.
 */
public class DatePopWindow extends PopupWindow {

	public interface DatePopWindowListener {
		public void setListener(String time);
	}

	private final Context context;
	private final TextView tv;
	private DatePopWindowListener tlistener;
	private WheelView year, month, day, hour, minute;

	public DatePopWindow(Context context, TextView tv) {
		this.context = context;
		this.tv = tv;
	}

	public void setTimelisenter(DatePopWindowListener ttlistener) {
		this.tlistener = ttlistener;
	}

	/** Builds the wheels and buttons as the popup's content; call before showing it. */
	public View getDataPick() {
		Calendar c = Calendar.getInstance();
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tv.getText().toString());
			c.setTime(date);
		} catch (Exception e) {
			// not a time yet: start at now
		}
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button sure = new Button(context);
		sure.setText("确定");
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setGravity(Gravity.CENTER);
		year = wheel(wheels, new NumericWheelAdapter(2000, 3000), "年", c.get(Calendar.YEAR) - 2000);
		month = wheel(wheels, new NumericWheelAdapter(1, 12, "%02d"), "月", c.get(Calendar.MONTH));
		day = wheel(wheels, new NumericWheelAdapter(1, 31, "%02d"), "日", c.get(Calendar.DAY_OF_MONTH) - 1);
		hour = wheel(wheels, new NumericWheelAdapter(0, 23, "%02d"), "时", c.get(Calendar.HOUR_OF_DAY));
		minute = wheel(wheels, new NumericWheelAdapter(0, 59, "%02d"), "分", c.get(Calendar.MINUTE));
		root.addView(wheels);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(year.getCurrentItem() + 2000, month.getCurrentItem(), 1,
						hour.getCurrentItem(), minute.getCurrentItem());
				// a day past the month's end is its last day
				picked.set(Calendar.DAY_OF_MONTH,
						Math.min(day.getCurrentItem() + 1, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
				if (tlistener != null) {
					tlistener.setListener(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(picked.getTime()));
				}
				dismiss();
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		return root;
	}

	private WheelView wheel(LinearLayout parent, NumericWheelAdapter adapter, String label, int current) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(adapter);
		wheel.setLabel(label);
		wheel.setCyclic(true);
		wheel.setCurrentItem(current);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}
}
