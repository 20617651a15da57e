/*
 * Static string and date helpers that share no state. They check for blank text, count the
 * occurrences of a pattern, build month-day keys for today and the next two days, and turn date or
 * millisecond strings into the milliseconds of that day's midnight. The date code uses the
 * device's default time zone through Calendar and SimpleDateFormat.
 */
package org.dravoza.kgty.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringUtils 
{
	/**
	 * Whitespace-only text counts as empty here, unlike TextUtils.isEmpty in formatDate.
	 */
	public static boolean isEmpty(String value)
	{
		if (value == null || value.trim().length() <= 0)
		{
			return true;
		}
		return false;
	}
	
	//count the string src contains string part
	public static int checkStringCount(String src, String part)  //must divide accurately
	{
		// part is a regular expression for replaceAll; for literal text, e.g. src "abab" and part
		// "ab", 4 characters are removed and 4 / 2 gives 2.
		int count = src.length() - src.replaceAll(part, "").length();
		return (count / part.length());
	}
	//get date for 今日天气
	public static List<String> getDate(){
		List<String> dateString = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();  
		int last_day_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//获取该月最后一天
		
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String monthString ="";
		String dayString = "";
		String todayString ="";
		String afterdayString ="";
		String thedayafterString="";
		String twodayafterString ="";
		String dayAfterString ="";
		String monthAfterString="";
		if(month<10) monthString="0"+month;
		else monthString=String.valueOf(month);
		
		if(day<10) dayString ="0"+day;
		else  dayString =String.valueOf(day);
		
		todayString = monthString + dayString;
		if(day+1<10) dayAfterString = "0"+String.valueOf(day+1);
		else  dayAfterString = String.valueOf(day+1);
		// On the last day of month 1 tomorrow becomes "0201"; on the last day of month 12 it
		// becomes "0101".
		if(day != last_day_of_month) {
			afterdayString = monthString + dayAfterString;  //明日
		}          
		else{
			if(month+1<10) monthAfterString = "0"+String.valueOf(month+1);
			else  monthAfterString = String.valueOf(month+1);
			
			if(month != 12)  afterdayString = monthAfterString +"01"; //下个月
			else afterdayString = "0101";//新的一年开始
		}
		if(day+2<10) twodayafterString = "0"+String.valueOf(day+2);
		else  twodayafterString = String.valueOf(day+2);
		// The last day of a month gives the 2nd of the next month and the day before it gives the
		// 1st, e.g. day 30 of month 5 gives "0601" and day 31 gives "0602".
		if(day+1<last_day_of_month) {
			thedayafterString=monthString+twodayafterString;  //后日
		}          
		else{
			if(month+1<10) monthAfterString = "0"+String.valueOf(month+1);
			else  monthAfterString = String.valueOf(month+1);
			
			if(month != 12) thedayafterString= monthAfterString +(day == last_day_of_month ? "02" : "01");   
			else thedayafterString = day == last_day_of_month ? "0102" : "0101";//新的一年开始
		}
		
		dateString.add(todayString);
		dateString.add(afterdayString);
		dateString.add(dayString);
		dateString.add(monthString);
		dateString.add(thedayafterString);
		return dateString;	
	}
	
	/**
	 * 格式化时间：将几种标准的时间格式转为毫秒数字符串。
	 * @param time
	 * @return String
	 */
	public static String formatDate(String time)
	{
		if(TextUtils.isEmpty(time))
		{
			return "";
		}else
		{
			Date dt = null;
			
			if(time.indexOf("-") > -1 && !time.startsWith("-"))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try 
				{
					dt = sdf.parse(time);
				}catch (ParseException e) 
				{
					e.printStackTrace();
					return "";
				}
			}else if(time.indexOf("/") > -1)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				try 
				{
					dt = sdf.parse(time);
				}catch (ParseException e) 
				{
					e.printStackTrace();
					return "";
				}
			}else
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr;
				try 
				{
					long millis = Long.parseLong(time);
					// Formatting to yyyy-MM-dd and parsing back drops the time of day, so a value
					// at 15:30 local time comes back as 00:00 of the same day.
					dateStr = sdf.format(millis);
					dt = sdf.parse(dateStr);
				} catch (Exception e) 
				{
					e.printStackTrace();
					return "";
				}
			}
			return dt != null?String.valueOf(dt.getTime()):"";
		}
	}
	
}
