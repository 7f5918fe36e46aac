/*
 * Shows a year-and-month picker popup and reports the choice as a date string to a
 * DateChooseListener. The constructor turns the TextView's "yyyy年M月…" text into "yyyy-M" through
 * getStringDate. getDataPick then inflates the view, positions the two wheels from that value, and
 * sets the view as the popup's content. Confirming sends "year-month-1" and dismisses, and a touch
 * released above ll_pop also dismisses. setTimelisenter must be called before confirm is tapped.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.widget.wheel2.NumericWheelAdapter;
import com.solvivo.home.widget.wheel2.OnWheelScrollListener;
import com.solvivo.home.widget.wheel2.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateChooseDialog extends PopupWindow {
	private View view;
	private TextView date_tv, sure;
	private WheelView year, month;
	private LayoutInflater inflater;
	private String DateTime, Str_date;
	public DateChooseListener tlistener;
	private Context context;
	/**
	 * Set only by isMeiZu and used as bottom padding on the popup view.
	 */
	private int pxHeight = 0;

	public DateChooseDialog(Context context, TextView tv) {
		this.context = context;
		this.date_tv = tv;
		inflater = LayoutInflater.from(context);
		getStringDate();
	}

	public void getStringDate() {
		DateTime = date_tv.getText().toString();
		String[] split = {};
		if (!StringUtils.isNullOrEmpty(DateTime)) {
			// Takes the text before the first 月 and splits it on 年, e.g. "2015年3月-至今" gives
			// ["2015", "3"] and "2015-3"; empty text falls back to "2010-1".
			split = DateTime.split("月", -1)[0].split("年");
		}
		// Text with no 年 before the first 月 gives fewer than two elements and also falls back.
		if (split.length < 2) {
			split = "2010年1月-至今".split("月")[0].split("年");
		}
		Str_date = split[0] + "-" + split[1];
	}

	public View getDataPick() {

		view = inflater.inflate(R.layout.datedialog, null);
		// isMeiZu is what sets pxHeight, so it must run before the padding is applied.
		if (isMeiZu()) {
			view.setPadding(0, 0, 0, pxHeight);
		}
		// Year
		year = (WheelView) view.findViewById(R.id.year);
		// The year item index is the year minus 1900, e.g. 2015 is item 115.
		year.setAdapter(new NumericWheelAdapter(1900, 2100));
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);
		// Month
		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		sure = (TextView) view.findViewById(R.id.sure);
		// "2015-3" still parses with the yyyy-MM pattern; on a ParseException the stack trace is
		// printed and the wheels are not positioned.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try {
			Date date = df.parse(Str_date);
			Calendar old = Calendar.getInstance();
			old.setTime(date);
			int yyyy = old.get(Calendar.YEAR);
			int MM = old.get(Calendar.MONTH) + 1;
			year.setCurrentItem(yyyy - 1900);
			month.setCurrentItem(MM - 1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int n_year = year.getCurrentItem() + 1900;// 年
				int n_month = month.getCurrentItem() + 1;
				// The day is always 1 and nothing is zero-padded, e.g. "2015-3-1".
				tlistener.setListener(n_year + "-" + n_month + "-" + "1");
				dismiss();

			}
		});

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		this.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any exception raised while checking the touch is swallowed, and the touch is
				// still consumed.
				try {
					int height = view.findViewById(R.id.ll_pop).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
				} catch (Exception e) {
				}

				return true;
			}
		});

		return view;
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 1900;// 年
			int n_month = month.getCurrentItem() + 1;
		}
	};

	public interface DateChooseListener {
		public void setListener(String date);
	}

	public void setTimelisenter(DateChooseListener ttlistener) {
		this.tlistener = ttlistener;
	}

	public boolean isMeiZu() {
		if (Build.BRAND.equals("Meizu")) {
			// 魅族内置虚拟键高度
			float density = AgentApp.getInstance().getResources()
					.getDisplayMetrics().density;
			// Converts 48 dp to pixels and rounds to the nearest pixel, e.g. density 3.0 gives
			// 144.5 and then 144.
			pxHeight = (int) (48.0f * density + 0.5f);
			return true;
		}
		return false;
	}

}
