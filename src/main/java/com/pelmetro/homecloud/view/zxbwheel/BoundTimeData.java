/*
 * Keeps the current selection of a set of LoopView wheels and shows it in a TextView, in one of
 * three modes: a date or date-time built from year, month, day, hour and minute wheels, a single
 * text list, or several text lists keyed by wheel tag. Call setCurrentTime first to seed the state
 * and the shown text, then BindData to fill and position the wheels and give them one shared
 * listener. Each selection then updates the state and rewrites the TextView. In date mode the day
 * wheel must be the first wheel passed to BindData, because month and year changes rebuild the
 * wheel at index 0.
 */
package com.pelmetro.homecloud.view.zxbwheel;

import android.widget.TextView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoundTimeData 
{
	
	private TextView tv_showselect;
	
	/**
	 * 1 shows date and time, 2 shows date only; the text-list constructors leave it at 0, so
	 * getCurrentDate returns null in those modes.
	 */
	private int state;
	

	/**
	 * Inclusive bounds of the year wheel, 111 entries; a current year outside this range gives
	 * position -1.
	 */
	private int START_YEAR = 1990, END_YEAR = 2100;
	
	/**
	 * Wheels in the order given to BindData; index 0 is treated as the day wheel.
	 */
	private ArrayList<LoopView> LoopViewlist=new ArrayList<LoopView>();
	private ArrayList<String> texts;
	/**
	 * Iteration order decides which slot of currentTexts belongs to which wheel.
	 */
	private LinkedHashMap<Integer,ArrayList<String>> mapTexts;

	/**
	 * Read once at construction, so a new instance starts at the present date and time until
	 * setCurrentTime replaces them.
	 */
	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	private int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
	private int prevMonth=currentMonth;
	private int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	private int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	private int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
	
	private String defaultItem = null;
	private String currentText = null;
	/**
	 * Map mode only: one selected string per map entry, in map order, and the same values joined
	 * by commas.
	 */
	private String[] currentTexts = null;
	private String currentTextsTag = null;
	
	/**
	 * @param textview 显示所选时间的文本控件
	 * @param type 选择类型 1：时间（年月日时分）  2 ： 日期（年月日）
	 */
	public BoundTimeData(TextView textview,int type)
	{
		this.tv_showselect=textview;
		this.state=type;
	}
	
	
	/**
	 * @param textview 显示所选时间的文本控件
	 * @param type 选择类型 1：时间（年月日时分）  2 ： 日期（年月日）
	 * @param hours 小时数据列表
	 * @param minutes 分钟数据列表
	 */
	public BoundTimeData(TextView textview,int type,ArrayList<String> hours,
			ArrayList<String> minutes)
	{
		this.tv_showselect=textview;
		this.state=type;
		this.hours=hours;
		this.minutes=minutes;
	}
	
	
	/**
	 * @param textview 显示所选数据的文本控件
	 * @param defaultItem 默认选择数据的字符串
	 * @param texts  数据列表
	 */
	public BoundTimeData(TextView textview,String defaultItem,ArrayList<String> texts)
	{
		this.tv_showselect=textview;
		this.defaultItem=defaultItem;
		this.texts=texts;
	}
	
	/**
	 * @param textview 显示所选数据的文本控件
	 * @param defaultItem 默认选择数据的字符串
	 * @param mapTexts 数据列表的Map集合（键对应loopView的tag）
	 */
	public BoundTimeData(TextView textview,String defaultItem,LinkedHashMap<Integer,ArrayList<String>> mapTexts)
	{
		this.tv_showselect=textview;
		this.defaultItem=defaultItem;
		this.mapTexts=mapTexts;
	}
	
	/**
	 * @param currentTime 当前时间（格式：yyyy-MM-dd或yyyy-MM-dd HH:mm，亦可用/分隔）；
	 *            使用数据列表时为当前文本，Map集合时为逗号分隔的各级文本
	 */
	public void setCurrentTime(String currentTime)
	{
		// Text-list mode wins over map mode, and date mode applies only when neither collection
		// has items.
		if(!StringUtils.isNullOrEmpty(currentTime))
		{
			if(texts!=null&&texts.size()>0)
			{
				currentText=currentTime;
				tv_showselect.setText(currentText);
			}
			else if(mapTexts!=null&&mapTexts.size()>0)
			{
				// The comma form is kept as the view's tag, while the shown text drops the commas:
				// "A,B" becomes "AB".
				currentTextsTag=currentTime;
				tv_showselect.setTag(currentTextsTag);
				currentTexts=currentTime.split(",");
				tv_showselect.setText(currentTime.replace(",", ""));
			}
			else
			{
				// Parsing goes through getDateItem, so a value in a format getDate does not handle
				// fails here.
				currentYear=Integer.parseInt(getDateItem(currentTime, 1));
				currentMonth=Integer.parseInt(getDateItem(currentTime, 2));
				currentDay=Integer.parseInt(getDateItem(currentTime, 3));
				if(state==1)
				{
					currentHour=Integer.parseInt(getDateItem(currentTime, 4));
					currentMinute=Integer.parseInt(getDateItem(currentTime, 5));
				}
				tv_showselect.setText(getCurrentDate());
			}
		}
		else 
		{
			if(texts!=null&&texts.size()>0)
			{
				currentText=texts.get(0);
				tv_showselect.setText(currentText);
			}
			else if(mapTexts!=null&&mapTexts.size()>0)
			{
				// Builds a default from the first item of each list, e.g. lists [x, y] and [p, q]
				// give "x,p".
				String tag="";
				for (ArrayList<String> list:mapTexts.values())
				{
					tag+=(tag.length()>0?",":"")+(list.size()>0?list.get(0):"");
				}
				// A non-empty defaultItem overrides the built default and must use the same comma
				// form.
				currentTextsTag=StringUtils.isNullOrEmpty(defaultItem)?tag:defaultItem;
				tv_showselect.setTag(currentTextsTag);
				currentTexts=currentTextsTag.split(",");
				tv_showselect.setText(currentTextsTag.replace(",", ""));
			}
			else
			{
				tv_showselect.setText(getCurrentDate());
			}
		}
	}
	
	/**
	 * 数据绑定方法
	 * @param loopViews 按loopView的tag（唯一标识）绑定显示数据
	 *  		使用Map集合时：loopView的tag对应Map的键
	 *  		否则：
	 *  		loopView的tag 0 ：数据列表
	 *  		loopView的tag 1 ：日（月、年变化时按第一个loopView刷新日数据）
	 *  		loopView的tag 2 ：月
	 *  		loopView的tag 3 ：年
	 *  		loopView的tag 4 ：时
	 *  		loopView的tag 5 ：分
	 */
	public void BindData(LoopView... loopViews){
		// One listener serves every wheel and tells them apart by tag in onItemSelect.
		LoopLisen loopLisen=new LoopLisen();
		// Clearing keeps index 0 pointing at the first wheel of this call when BindData runs
		// again.
		LoopViewlist.clear();
		for (LoopView loopView:loopViews){
			LoopViewlist.add(loopView);
			loopView.setNotLoop();
			loopView.setTextSize(18f);
			if(mapTexts!=null&&mapTexts.size()>0)
			{
				int count=0;
				for (Map.Entry<Integer,ArrayList<String>> map:mapTexts.entrySet())
				{
					// count is the position of the matching entry, which is also the index into
					// currentTexts.
					if (loopView.getTag() == map.getKey()) {
						loopView.setArrayList(map.getValue());
						// Needs currentTexts from setCurrentTime; a value missing from the list
						// gives position -1.
						loopView.setPosition(map.getValue().indexOf(currentTexts[count]));
						break;
					}
					count++;
				}
			}
			else if (Integer.parseInt(loopView.getTag().toString()) == 1) {
				// Days depend on both year and month, e.g. 2024 and 2 give 29 items.
				loopView.setArrayList(CreateDay(currentYear, currentMonth));
				loopView.setPosition(CreateDay(currentYear, currentMonth).indexOf(currentDay + ""));
			} else if (Integer.parseInt(loopView.getTag().toString()) == 2) {
				loopView.setArrayList(CreateTimeList(1, 12));
				loopView.setPosition(CreateTimeList(1, 12).indexOf(currentMonth + ""));
			} else if (Integer.parseInt(loopView.getTag().toString()) == 3) {
				loopView.setArrayList(CreateTimeList(START_YEAR, END_YEAR));
				loopView.setPosition(CreateTimeList(START_YEAR, END_YEAR).indexOf(currentYear + ""));
			} else if (Integer.parseInt(loopView.getTag().toString()) == 4) {
				// Custom hour or minute lists from the four-argument constructor are used only
				// when non-empty, and must hold unpadded strings such as "8" for indexOf to match.
				if(hours!=null&&hours.size()>0)
				{
					loopView.setArrayList(hours);
					loopView.setPosition(hours.indexOf(currentHour+""));
				}
				else 
				{
					loopView.setArrayList(CreateTimeList(0, 23));
					loopView.setPosition(CreateTimeList(0, 23).indexOf(currentHour + ""));
				}
			} else if (Integer.parseInt(loopView.getTag().toString()) == 5) {
				if(minutes!=null&&minutes.size()>0)
				{
					loopView.setArrayList(minutes);
					loopView.setPosition(minutes.indexOf(currentMinute+""));
				}else 
				{
					loopView.setArrayList(CreateTimeList(0, 59));
					loopView.setPosition(CreateTimeList(0, 59).indexOf(currentMinute + ""));
				}
			}
			else if (Integer.parseInt(loopView.getTag().toString()) == 0) {
				if(texts!=null&&texts.size()>0)
				{
					loopView.setArrayList(texts);
					// A defaultItem that is not in texts gives position -1.
					if(defaultItem != null && !defaultItem.equals(""))
					{
						currentText=defaultItem;
						loopView.setPosition(texts.indexOf(currentText));
					}else
					{
						loopView.setPosition(0);
					}
				}
			}
			loopView.setListener(loopLisen);
		}
		
	}

	/**
	 * Turns a wheel's selected index back into a value by reading the same list that BindData
	 * bound to that wheel's tag.
	 */
	private class LoopLisen implements LoopListener 
	{
		@Override
		public void onItemSelect(LoopView loopView,int item) 
		{
			// Updates only this wheel's slot in currentTexts, then rejoins all slots so the tag
			// and text show every wheel's choice.
			if(mapTexts!=null&&mapTexts.size()>0)
			{
				int count=0;
				for (Map.Entry<Integer,ArrayList<String>> map:mapTexts.entrySet())
				{
					if (loopView.getTag() == map.getKey()) 
					{
						currentTexts[count] = mapTexts.get(map.getKey()).get(item);				
						break;
					}
					count++;
				}
				String tag="";
				for (int i = 0; i < currentTexts.length; i++) {
					if (i == currentTexts.length - 1) {
						tag += currentTexts[i];
					} else {
						tag += currentTexts[i] + ",";
					}
				}
				currentTextsTag=tag;
				tv_showselect.setText(currentTextsTag.replace(",", ""));
				tv_showselect.setTag(currentTextsTag);
				return;
			}
			// The day list is rebuilt from the current year and month, so it matches what the day
			// wheel shows.
			if (Integer.parseInt(loopView.getTag().toString()) == 1) {
				currentDay = Integer.parseInt(CreateDay(currentYear, currentMonth).get(item));
			} else if (Integer.parseInt(loopView.getTag().toString()) == 2) {
				// After a month change the day wheel is rebuilt at index 0 and the day is clamped,
				// e.g. day 31 moving to month 4 gives maxday 30, day 30 and position 29.
				prevMonth=currentMonth;
				currentMonth = Integer.parseInt(CreateTimeList(1, 12).get(item));
				int maxday=CreateDay(currentYear,currentMonth).size();
				// initLoopView resets the wheel before it gets the new list; the not-loop setting
				// and text size are then set again to match BindData.
				LoopViewlist.get(0).initLoopView(SolviVoApplication.getSelf());
				LoopViewlist.get(0).setNotLoop();
				LoopViewlist.get(0).setTextSize(18f);
				LoopViewlist.get(0).setArrayList(CreateDay(currentYear,currentMonth));
				if(currentDay>maxday)
				{
					currentDay=maxday;
					// Day values start at "1", so a day sits at position day-1.
					LoopViewlist.get(0).setPosition(currentDay-1);
				}else 
				{
					LoopViewlist.get(0).setPosition(currentDay-1);;
				}
				UtilsLog.d("日期", LoopViewlist.get(0).positon+"---");
			} else if (Integer.parseInt(loopView.getTag().toString()) == 3) {
				// A year change can shorten February: day 29 moving from 2024 to 2023 gives maxday
				// 28 and day 28.
				currentYear = Integer.parseInt(CreateTimeList(START_YEAR, END_YEAR).get(item));
				int maxday=CreateDay(currentYear,currentMonth).size();
				LoopViewlist.get(0).initLoopView(SolviVoApplication.getSelf());
				LoopViewlist.get(0).setNotLoop();
				LoopViewlist.get(0).setTextSize(18f);
				LoopViewlist.get(0).setArrayList(CreateDay(currentYear,currentMonth));
				if(currentDay>maxday)
				{
					currentDay=maxday;
					LoopViewlist.get(0).setPosition(currentDay-1);
				}else 
				{
					LoopViewlist.get(0).setPosition(currentDay-1);;
				}
			} else if (Integer.parseInt(loopView.getTag().toString()) == 4) {
				// The same list choice as in BindData keeps each index mapped to the shown value.
				currentHour = Integer.parseInt((hours!=null&&hours.size()>0?hours:CreateTimeList(0, 23)).get(item));
			} else if (Integer.parseInt(loopView.getTag().toString()) == 5) {
				currentMinute = Integer.parseInt((minutes!=null&&minutes.size()>0?minutes:CreateTimeList(0, 59)).get(item));
			}
			else if (Integer.parseInt(loopView.getTag().toString()) == 0) {
				// Text mode shows the chosen string directly and skips date formatting.
				currentText = texts.get(item);				
				tv_showselect.setText(currentText);
				return;
			}
			// Reformats the whole date after any date or time wheel changes.
			tv_showselect.setText(getCurrentDate());
		}

	}

	/*
	 * 创建天数
	 */
	private ArrayList<String> CreateDay(int year, int month) {
		// Month is matched as a string against the 31-day and 30-day lists; any other month, such
		// as 2, follows the leap rule: 2024 gives 29 days, 1900 (divisible by 100 but not 400)
		// gives 28, 2000 gives 29.
		String[] months_big = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = new String[] { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		if (list_big.contains(String.valueOf(month))) {
			return CreateTimeList(1, 31);
		} else if (list_little.contains(String.valueOf(month))) {
			return CreateTimeList(1, 30);
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				return CreateTimeList(1, 29);
			else
				return CreateTimeList(1, 28);
		}
	}

	/*
	 * 创建时间
	 */
	private ArrayList<String> CreateTimeList(int start, int end) {
		// Both ends are inclusive and values have no zero padding: (0, 3) gives "0","1","2","3".
		ArrayList<String> list = new ArrayList<String>();
		for (int i = start; i <= end; i++) {
			list.add("" + i);
		}		
		return list;
	}

	// 时分控件数据
	private ArrayList<String> hours;
	/**
	 * Both stay null unless the four-argument constructor is used.
	 */
	private ArrayList<String> minutes;

	// 日期时间字符串操作
	private String getDateItem(String datetime,int type)
	{
		// Returns the requested part by fixed offsets in the normalized form: "2023-05-07 08:30"
		// gives 2023, 05, 07, 08 and 30 for types 1 to 5.
		String result = null;
		if(!StringUtils.isNullOrEmpty(datetime))
		{
			// Normalizing first makes the offsets hold for inputs like "2023/5/7", which becomes
			// "2023-05-07".
			datetime = getDate(datetime);
			switch (type) {
				case 1:
					result=datetime.substring(0, 4);
					break;
				case 2:
					result=datetime.substring(5, 7);
					break;
				case 3:
					result=datetime.substring(8,10);
					break;
				case 4:
					// In date mode the normalized string has only 10 characters, so hour and
					// minute offsets are read only when state is 1.
					if (state==1) {
						result=datetime.substring(11,13);
					}
					break;
				case 5:
					if (state==1) {
						result=datetime.substring(14,16);
					}
					break;
				default:
					break;
				}
		}
		return result;
	}
	/**
	 * Parses a date using '-' or '/' as separator, with an optional time after a space, and
	 * reformats it with zero padding in the layout set by state.
	 */
	private String getDate(String datetime)
	{
		String result = "";
		if (!StringUtils.isNullOrEmpty(datetime))
		{
			SimpleDateFormat formatter = null;
			 if (datetime.contains("-")) {
				 if (datetime.contains(" ")) {
					 formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
				 } else {
					 formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				 }
			
			} else if(datetime.contains("/")){
				 if (datetime.contains(" ")) {
					 formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm"); 
				 } else {
					 formatter = new SimpleDateFormat("yyyy/MM/dd"); 
				 }
			}
			SimpleDateFormat sdf = null;
			// The output keeps the time only when state is 1, whatever the input held.
			if (state==1) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}else if (state==2) {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}
			// If parsing fails, the present time is formatted instead.
			Date date=new Date();
			try {
				date = formatter.parse(datetime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			result= sdf.format(date);  
		}
		return result;
	}
	/**
	 * Builds an unpadded string such as "2023-5-7 8:3" and pads it through getDate to "2023-05-07
	 * 08:03".
	 */
	private String getCurrentDate()
	{
		String currentDate=null;
		String datetime=null;
		if (state == 1) {
			datetime=currentYear + "-" + currentMonth + "-" + currentDay + " " + currentHour + ":" + currentMinute;
			currentDate=getDate(datetime);
		} else if (state == 2) {
			datetime=currentYear + "-" + currentMonth + "-" + currentDay;
			currentDate=getDate(datetime);
		} 
		return currentDate;
	}
}
