/*
 * Bottom popup that lets the user pick values from LoopView scroll wheels and hands the choice
 * back through a listener. Each primary constructor stores its inputs and then calls initDate.
 * initDate inflates the layout, has iniView pick one mode and build a BoundTimeData for it,
 * applies the popup window settings, and binds the wheels. The mode is chosen in a fixed order: a
 * non-empty single list, then a non-empty map of columns, then date/time wheels shaped by state.
 * On confirm the window closes, and the text or tag of tv_showselect is passed to PickListener or
 * ArrayPickListener.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.view.zxbwheel.BoundTimeData;
import com.pelmetro.homecloud.view.zxbwheel.LoopView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PickWindow extends PopupWindow implements View.OnClickListener
{
	/**
	 * Items for the single-column mode; when non-empty, this mode wins over every other.
	 */
	private ArrayList<String> texts;
	/**
	 * Columns for the multi-column mode, one wheel per entry in insertion order; each entry's key
	 * becomes its wheel's tag.
	 */
	private LinkedHashMap<Integer, ArrayList<String>> mapTexts;

	private PickListener listener;
	private ArrayPickListener arrayListener;
	private TextView tv_cancle, tv_showselect, tv_confirm;
	/**
	 * Wheels created in multi-column mode, indexed in the map's iteration order.
	 */
	private LoopView[] loopViews;
	private LoopView lv_year, lv_month, lv_day, lv_hour, lv_minute,lv_text;
	private Context mContext;
	private RelativeLayout rl_year, rl_month, rl_day, rl_text, rl_hour, rl_minute;
	private BoundTimeData boundTimeData;

	private LinearLayout ll_text;
	public static final int STATE_ALL = 1;
	public static final int STATE_YEAR_MONTH_DAY = 2;

	/**
	 * STATE_ALL shows year, month, day, hour and minute wheels; STATE_YEAR_MONTH_DAY hides hour
	 * and minute. Constructors that take no state leave it at STATE_ALL.
	 */
	private int state = STATE_ALL;
	private String defaultDate = null;
	private ArrayList<String> hours, minutes;


	/**
	 * @param state        ... 1、时间精确到时分    2、精确到年月日
	 */
	public PickWindow(Context mContext, int state, String defaultDate, PickListener lisener)
	{
		// Fields must be assigned before initDate, because iniView and the binding step read
		// state, the data lists and the default value.
		this.mContext = mContext;
		this.state = state;
		this.listener = lisener;
		this.defaultDate = defaultDate;
		initDate(defaultDate);
	}

	/**
	 * 弹出只含有一列数据的选择器
	 */
	public PickWindow(Context mContext, String defaultText, ArrayList<String> texs, PickListener lisener)
	{
		this.mContext = mContext;
		this.defaultDate = defaultText;
		this.texts = texs;
		this.listener = lisener;
		initDate(defaultDate);
	}

	/**
	 * 弹出包含多列数据的选择器
	 */
	public PickWindow(Context mContext, String defaultTexts, LinkedHashMap<Integer, ArrayList<String>> texs, ArrayPickListener lisener)
	{
		this.mContext = mContext;
		this.defaultDate = defaultTexts;
		this.mapTexts = texs;
		this.arrayListener = lisener;
		initDate(defaultDate);
	}

	/**
	 * 弹出时间选择器
	 */
	public PickWindow(Context mContext, ArrayList<String> hours, ArrayList<String> minutes, PickListener lisener)
	{
		this.mContext = mContext;
		// Neither state nor defaultDate is set here, so the date/time mode runs with STATE_ALL and
		// a null default. The hours and minutes lists reach BoundTimeData only when both are
		// non-empty.
		this.hours = hours;
		this.minutes = minutes;
		this.listener = lisener;
		initDate(defaultDate);
	}

	public PickWindow(Context mContext)
	{
		// A null listener is passed on, so pressing confirm in this picker only closes the
		// window.
		this(mContext, STATE_ALL, null, null);
	}



	public PickWindow(Context mContext, PickListener listener)
	{
		this(mContext, STATE_ALL, null, listener);
	}
	public PickWindow(Context mContext, int state, PickListener listener)
	{
		this(mContext, state, null, listener);
	}

	public PickWindow(Context mContext, String defaultDate, PickListener listener)
	{
		this(mContext, STATE_ALL, defaultDate, listener);
	}

	/**
	 * Looks up the shared header views and builds the wheels for exactly one mode. Every branch
	 * creates boundTimeData, which initDate uses right afterwards.
	 */
	private void iniView(View mDialogView)
	{
			tv_cancle = (TextView) mDialogView.findViewById(R.id.tv_cancle);
			tv_showselect = (TextView) mDialogView.findViewById(R.id.tv_showselect);
			tv_confirm = (TextView) mDialogView.findViewById(R.id.tv_confirm);

			if (texts != null && texts.size() > 0)
			{
				rl_text = (RelativeLayout) mDialogView.findViewById(R.id.rl_text);
				lv_text = (LoopView) mDialogView.findViewById(R.id.lv_text);
				// The lone column is tagged 0.
				lv_text.setTag(0);
				rl_text.setVisibility(View.VISIBLE);
				boundTimeData = new BoundTimeData(tv_showselect, defaultDate, texts);
			} else if (mapTexts != null && mapTexts.size() > 0)
			{
				ll_text = (LinearLayout) mDialogView.findViewById(R.id.ll_text);
				ll_text.setVisibility(View.VISIBLE);
				loopViews = new LoopView[mapTexts.size()];
				int i = 0;
				for (Map.Entry<Integer, ArrayList<String>> map : mapTexts.entrySet())
				{

					// Each column is inflated without a parent, then given weight 1 so all columns
					// share ll_text's space evenly.
					View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pick_item_zxb, null);
					LoopView lv = (LoopView) view.findViewById(R.id.lv_text);
					lv.setTag(map.getKey());
					loopViews[i] = lv;
					i++;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					view.setLayoutParams(params);
					ll_text.addView(view);
				}
				boundTimeData = new BoundTimeData(tv_showselect, defaultDate, mapTexts);
			} else
			{

				rl_year = (RelativeLayout) mDialogView.findViewById(R.id.rl_year);
				rl_month = (RelativeLayout) mDialogView.findViewById(R.id.rl_month);
				rl_day = (RelativeLayout) mDialogView.findViewById(R.id.rl_day);
				rl_hour = (RelativeLayout) mDialogView.findViewById(R.id.rl_hour);
				rl_minute = (RelativeLayout) mDialogView.findViewById(R.id.rl_minute);
				rl_year.setVisibility(View.VISIBLE);
				rl_day.setVisibility(View.VISIBLE);
				rl_month.setVisibility(View.VISIBLE);

				lv_year = (LoopView) mDialogView.findViewById(R.id.lv_year);
				// Wheels are tagged day 1, month 2, year 3, hour 4 and minute 5 before BindData
				// receives them.
				lv_year.setTag(3);
				lv_day = (LoopView) mDialogView.findViewById(R.id.lv_day);
				lv_day.setTag(1);
				lv_month = (LoopView) mDialogView.findViewById(R.id.lv_month);
				lv_month.setTag(2);
				if (state != STATE_YEAR_MONTH_DAY)
				{
					rl_hour.setVisibility(View.VISIBLE);
					lv_hour = (LoopView) mDialogView.findViewById(R.id.lv_hour);
					lv_hour.setTag(4);
					rl_minute.setVisibility(View.VISIBLE);
					lv_minute = (LoopView) mDialogView.findViewById(R.id.lv_minute);
					lv_minute.setTag(5);
				} else
				{
					rl_hour.setVisibility(View.GONE);
					rl_minute.setVisibility(View.GONE);
				}
				// Custom hour and minute lists are used only when both are non-empty; otherwise
				// the two-argument BoundTimeData is built.
				if (hours != null && hours.size() > 0 && minutes != null && minutes.size() > 0)
					boundTimeData = new BoundTimeData(tv_showselect, state, hours, minutes);
				else
					boundTimeData = new BoundTimeData(tv_showselect, state);
			}

	}

	/**
	 * Routes both header buttons to onClick below; the dismiss listener does nothing.
	 */
	private void iniLisenter()
	{
		tv_cancle.setOnClickListener(PickWindow.this);
		tv_confirm.setOnClickListener(PickWindow.this);
		setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
	}

	/**
	 * The wheels are bound only after setCurrentTime has received d.
	 */
	public void initDate(String d)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mDialogView = inflater.inflate(R.layout.layout_pick_zxb, null);
		iniView(mDialogView);
		iniLisenter();
		this.setContentView(mDialogView);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Partly transparent black, with alpha in the high byte, fills the popup background.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);
		boundTimeData.setCurrentTime(d);
		// Follows the same mode order as iniView, so only wheels that were created get passed.
		// STATE_YEAR_MONTH_DAY binds three wheels and STATE_ALL binds five.
		if (texts != null && texts.size() > 0)
			boundTimeData.BindData(lv_text);
		else if (mapTexts != null && mapTexts.size() > 0)
			boundTimeData.BindData(loopViews);
		else if (state == STATE_ALL)
			boundTimeData.BindData(lv_day, lv_month, lv_year, lv_hour, lv_minute);
		else if (state == STATE_YEAR_MONTH_DAY)
			boundTimeData.BindData(lv_day, lv_month, lv_year);

	}

	public interface PickListener
	{
		public void confirmClick(String date);
	}


	public interface ArrayPickListener
	{
		public void confirmClick(String[] date);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_cancle:
				this.dismiss();
				break;
			// The window closes before the listener runs. In multi-column mode the choice comes
			// from tv_showselect's tag as a comma-separated string, so a tag of "2,5" gives
			// {"2","5"}; with no tag, nothing is reported. Other modes pass tv_showselect's
			// visible text.
			case R.id.tv_confirm:
				this.dismiss();
				if (mapTexts != null && mapTexts.size() > 0)
				{
					if(tv_showselect.getTag()!=null)
						arrayListener.confirmClick(tv_showselect.getTag().toString().split(","));

				} else if (listener != null)
					listener.confirmClick(tv_showselect.getText().toString());

				break;
			default:
				break;
		}
	}

	/**
	 * Calls through only while showing, so a second dismiss has no further effect.
	 */
	@Override
	public void dismiss()
	{
		if (isShowing() && this != null)
		{
			super.dismiss();
		}
	}

}
