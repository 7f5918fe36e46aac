/*
 * Shows a bottom popup with year, month and day wheels and reports the picked date as text to an
 * AllKindsListener. The constructor reads the TextView's text once through getStringInfo.
 * getDataPick must be called next: it builds the wheels from that text or from today, sets which
 * bars and wheels are visible, and installs the view as the popup's content. setTimelisenter must
 * be called before a confirm button is tapped, since both confirm handlers call the listener
 * directly. Scrolling the year or month wheel rebuilds the day wheel so its range fits that month.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.widget.wheel2.NumericWheelAdapter;
import com.solvivo.home.widget.wheel2.OnWheelScrollListener;
import com.solvivo.home.widget.wheel2.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 各种类型Wheel的调用
 */
public class AllKindsDatePopWindow extends PopupWindow {

	private View view;
	private TextView tv;
	private LinearLayout top, below;
	private Button below_cancel, below_sure, top_cancel, top_sure;
	private WheelView year, month, day;
	private LayoutInflater inflater;
	/**
	 * DateStr keeps the date part of the TextView text when it passes isValidDate, otherwise it is
	 * empty; DateMessage keeps the raw text.
	 */
	private String DateStr,DateMessage;
	public AllKindsListener tlistener;
	private Context context;
	/**
	 * These three hold each popup's own layout choices, set by its constructor and read later in
	 * getDataPick.
	 */
	private int defaultNum = 1; // 默认上下弹出一条线
	private int btn_num = 2; // button的默认个数为2
	private int wheel_num = 3; // wheel控件默认为3个

	/**
	 * The shorter constructors fill in the defaults: bottom bar, two buttons, three wheels.
	 */
	public AllKindsDatePopWindow(Context context, TextView tv) {
		this(context, tv, 1, 2);
	}

	public AllKindsDatePopWindow(Context context, TextView tv, int defaultNum) {
		this(context, tv, defaultNum, 2);
	}

	public AllKindsDatePopWindow(Context context, TextView tv, int defaultNum,
			int btn_num) {
		this(context, tv, defaultNum, btn_num, 3);
	}

	public AllKindsDatePopWindow(Context context, TextView tv, int defaultNum,
			int btn_num, int wheel_num) {
		this.context = context;
		this.tv = tv;
		this.defaultNum = defaultNum;
		this.btn_num = btn_num;
		this.wheel_num = wheel_num;
		inflater = LayoutInflater.from(context);
		// The text is read here, so the TextView's text at construction time, not at getDataPick
		// time, seeds the wheels.
		getStringInfo();
	}

	public void getStringInfo() {	
		DateMessage = tv.getText().toString();
		if (isValidDate(DateMessage)) {
			// A valid text may carry a time after a space; only the part before the first space is
			// kept, e.g. "2020-05-06 08:00" gives "2020-05-06".
			if (DateMessage.contains(" ")) {
				DateStr = DateMessage.split(" ")[0];
			} else {
				DateStr = DateMessage;
			}
		} else {
			DateStr = "";
		}
	}

	/**
	 * 判断字符串是否为 日期类型
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isValidDate(String str) {
		boolean convertSuccess = true;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 设置lenient为false. 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
			format.setLenient(false);
			// parse(String) only needs a yyyy-MM-dd prefix and ignores trailing text, so
			// "2020-05-06 08:00" also returns true.
			format.parse(str);
		} catch (ParseException e) {
			// 如果throw java.text.ParseException，就说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	public View getDataPick() {

		view = inflater.inflate(R.layout.allkindsdate, null);

		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);

		// Year
		year = (WheelView) view.findViewById(R.id.year);
		// The year item index is the year minus 2000, e.g. 2024 is item 24; the confirm handlers
		// add 2000 back.
		year.setAdapter(new NumericWheelAdapter(2000, 3000));
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);
		// Month
		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		// Day
		day = (WheelView) view.findViewById(R.id.day);
		// The day adapter is built for the current month first so it exists before any day item is
		// selected.
		initDay(curYear, curMonth);
		day.setLabel("日");
		day.setCyclic(true);
		if (DateStr == null || DateStr.equals("")) {
			year.setCurrentItem(curYear - 2000);
			month.setCurrentItem(curMonth - 1);
			day.setCurrentItem(curDate - 1);
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = df.parse(DateStr);
				Calendar old = Calendar.getInstance();
				old.setTime(date);
				int yyyy = old.get(Calendar.YEAR);
				int MM = old.get(Calendar.MONTH) + 1;
				int dd = old.get(Calendar.DAY_OF_MONTH);
				// The day range is rebuilt for the parsed month before selecting, e.g. February
				// 2023 gets 28 items, so that dd - 1 is a valid index.
				initDay(yyyy, MM);	
				year.setCurrentItem(yyyy - 2000);
				month.setCurrentItem(MM - 1);
				day.setCurrentItem(dd - 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		top = (LinearLayout) view.findViewById(R.id.top);
		below = (LinearLayout) view.findViewById(R.id.below);
		below_cancel = (Button) view.findViewById(R.id.below_cancel);
		top_cancel = (Button) view.findViewById(R.id.top_cancel);
		below_sure = (Button) view.findViewById(R.id.below_sure);
		top_sure = (Button) view.findViewById(R.id.top_sure);

		// wheel_num 1 shows only the year and 2 hides the day; any other value shows all three.
		// The hidden wheels still feed their current items into the confirmed date.
		if (wheel_num == 1) {
			month.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
		} else if (wheel_num == 2) {
			day.setVisibility(View.GONE);
		}

		// defaultNum 1 keeps the bottom bar and any other value keeps the top bar; btn_num other
		// than 2 also hides that bar's cancel button, leaving only confirm.
		if (defaultNum == 1 && btn_num == 2) {
			top.setVisibility(View.GONE);
		} else if (defaultNum == 1 && btn_num != 2) {
			top.setVisibility(View.GONE);
			below_cancel.setVisibility(View.GONE);
		} else if (defaultNum != 1 && btn_num == 2) {
			below.setVisibility(View.GONE);
		} else if (defaultNum != 1 && btn_num != 2) {
			below.setVisibility(View.GONE);
			top_cancel.setVisibility(View.GONE);
		}

		below_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		below_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds an unpadded date from the item indices, e.g. items 24, 4 and 5 give
				// "2024-5-6", although the day wheel itself shows "%02d" labels.
				String new_date = (year.getCurrentItem() + 2000) + "-"
						+ (month.getCurrentItem() + 1) + "-"
						+ (day.getCurrentItem() + 1);
				tlistener.setListener(new_date);
				dismiss();

			}
		});
		top_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		top_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String new_date = (year.getCurrentItem() + 2000) + "-"
						+ (month.getCurrentItem() + 1) + "-"
						+ (day.getCurrentItem() + 1);

				// The top confirm also shows the date in a toast before reporting it.
				Toast.makeText(context, new_date, 2).show();

				tlistener.setListener(new_date);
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
				// A touch released above the top of ll_pop dismisses the popup; returning true
				// consumes every touch on the root view.
				int height = view.findViewById(R.id.ll_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		return view;
	}

	/**
	 * 返回指定月份的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getDay(int year, int month) {
		// Leap years follow the Gregorian rule, so 2000 gets a 29-day February and 2100 does not.
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = year % 100 != 0 || year % 400 == 0;
			break;
		default:
			flag = false;
			break;
		}
		// Month values outside 1 to 12 fall to the default and get 30 days.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 初始化day中的数据
	 * 
	 * @param year
	 * @param month
	 */
	private void initDay(int year, int month) {
		// The selected day (1-based) is read before the adapter is replaced and is clamped to the
		// new month's last day, e.g. day 31 and a switch to April selects item 29, day 30.
		int Day = day.getCurrentItem() + 1;
		day.setAdapter(new NumericWheelAdapter(1, getDay(year, month), "%02d"));
		if (Day > getDay(year, month)) {
			day.setCurrentItem(getDay(year, month) - 1);
		}
	}

	/**
	 * Attached to the year and month wheels only; when either stops scrolling, the day range is
	 * rebuilt for the new year and month.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 2000;// 年
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year, n_month);
		}
	};

	public interface AllKindsListener {
		public void setListener(String date);
	}

	public void setTimelisenter(AllKindsListener ttlistener) {
		this.tlistener = ttlistener;
	}

}
