/*
 * Static date helpers that format the current time, measure the gap between date strings and build
 * a text of month ranges. Full timestamps use one shared "yyyy-MM-dd HH:mm:ss" formatter, guarded
 * by synchronized blocks. The other methods create their own formatter on each call. A parse
 * failure gives 0 (timeCompare, getResult) or an empty string (getTwoDay) rather than an
 * exception.
 */
package com.selritia.oa_school.util.workflow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeOperate {
	
	
	/**
	 * Shared and not thread-safe; every use must synchronize on this instance.
	 */
	private static SimpleDateFormat Format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 获得当前时间(年,月,日,时,分)
	 */
	public static String[] getCurrentTimeArray(){
		// Month and day are padded to two digits; hour and minute are not. Month 3 gives "03", but
		// minute 5 gives "5".
		Calendar c = Calendar.getInstance();
		int num;
		String year, month, date, hour, minute;
		year = c.get(Calendar.YEAR)+"";
		num = c.get(Calendar.MONTH)+1;
		if(num < 10)
			month = "0" + num;
		else
			month = num+"";
		num = c.get(Calendar.DATE);
		if(num < 10)
			date = "0" + num;
		else
			date = num+"";
		hour = c.get(Calendar.HOUR_OF_DAY)+"";
		minute = c.get(Calendar.MINUTE)+"";

		String[] data = {year,month,date,hour,minute};
		return data;
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurrentTime() {
		// 获取当前时间
		synchronized (Format) {
			return Format.format(new Date());
		}
	}

	/**
	 * Returns newtime minus oldtime in seconds, e.g. 90 when newtime is 90 seconds later, and a
	 * negative value when it is earlier. A parse failure returns 0, the same as equal times. The
	 * int cast wraps gaps beyond the int range.
	 */
	public static int timeCompare(String newtime, String oldtime) {
		int seconds = 0;
		try {
			synchronized (Format) {
				seconds = (int) ((Format.parse(newtime).getTime() - Format.parse(
						oldtime).getTime()) / 1000L);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}
	
	/**
	 * 计算两个日期之间相差的天数(必须是yyyy-MM-dd的格式)
	 * @param sj1
	 * @param sj2
	 * @return
	 */
	public static String getTwoDay(String sj1, String sj2) {  
        // Whole days, truncated toward zero and positive when sj1 is later. 36 hours apart gives
        // "1".
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");  
        long day = 0;  
        try { 
            Date date = myFormatter.parse(sj1);  
            Date mydate = myFormatter.parse(sj2);  
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);  
        } catch (Exception e) {  
            return "";  
        }  
        return day + "";  
    }  

	/**
	 * 获得当前时间的星期
	 */
	public static String getWeek() {

		Date date = new Date();// 取时间
		// The day name is written in the device's default locale.
		SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
		String week = dateFm.format(date);
		return week;

	}

	/**
	 * 获取月份时间
	 * 
	 * @param cycle
	 *            周期
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return
	 */
	public static String getTimeString(String startTime, String endTime,
			int cycle) {
		// 日期输出格式
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		// 当前时间
		Date d = new Date();
		// 定义方法中的变量
		String currTime = format.format(d);
		// 初始化
		String backTime = null;
		// 初始化
		StringBuffer sb = new StringBuffer();
		// 添加开始时间
		sb.append(startTime).append(" / ");
		// 初始化
		int month = 0;

		// 开始时间离当前时间的月份差
		month = getResult(currTime, startTime);
		// 判断是否大于一个月
		if (month > 1) {
			// Each round appends start plus cycle months and a ",", then one month after that and
			// " / "; that later month becomes the next start. The loop repeats while the last
			// appended month is more than cycle months (by getResult) before the current month.
			// With cycle 2 and start S, the first round appends S+2 and S+3.
			do {
				Calendar ca = Calendar.getInstance();
				try {
					ca.setTime(format.parse(startTime));
					// 添加时间
					ca.add(Calendar.MONTH, cycle);
					d = ca.getTime();
					backTime = format.format(d);
					// 添加逗号
					sb.append(backTime).append(",");
					ca.setTime(format.parse(backTime));
					// 添加时间
					ca.add(Calendar.MONTH, 1);
					d = ca.getTime();
					backTime = format.format(d);
					startTime = backTime;
					sb.append(backTime).append(" / ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (getResult(currTime, backTime) > cycle);

		}
		sb.append(currTime);
		return sb.toString();
	}

	/**
	 * 计算两个时间的差
	 * 
	 * @param first
	 *            当前时间
	 * @param sec
	 *            开始时间
	 * @return
	 */
	public static int getResult(String first, String sec) {
		int month = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		try {
			Date d1 = format.parse(first);
			Date d2 = format.parse(sec);
			// Months are approximated as whole 30-day blocks of elapsed time, truncated: a 59-day
			// gap gives 1 and a 61-day gap gives 2.
			long days = (d1.getTime() - d2.getTime()) / (86400000);
			month = (int) (days / 30);
		} catch (Exception e) {
			month = 0;
		}
		return month;
	}
}
