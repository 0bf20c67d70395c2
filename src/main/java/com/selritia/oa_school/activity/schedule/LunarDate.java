/*
 * Converts a Gregorian date to a Chinese lunar year, month, day and leap flag. It counts days from
 * the lunar new year at the start of the table, then subtracts whole lunar years and then whole
 * months until the remainder fits. All year and month lengths come from LUNAR_INFO through
 * leapMonth, leapDays, monthDays and yearDays, which read one int per year at index y - 1900. The
 * result is fixed at construction, and toString renders it with the stem-branch year name and
 * Chinese month and day words.
 */
package com.selritia.oa_school.activity.schedule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历日期：由公历日期按 1900-2100 年的农历数据表推算，toString() 如 "甲辰年正月初一"
 */
public class LunarDate {
	/** 日程内容页显示的公历日期格式，如 "2024年5月3日" */
	public static DateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月d日");

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTH = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TEN = { "初", "十", "廿", "三" };
	private static final String[] DAY_ONE = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * 每年一项：低4位为闰月（0 无闰月），第5-16位（0x8000 起）依次为正月至腊月是否大月（30天），
	 * 0x10000 为闰月是否大月
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
		0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
		0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
		0x0d520, // 2100
	};

	private int year; // 农历年
	private int month; // 农历月 1-12
	private int day; // 农历日 1-30
	private boolean leap; // 是否闰月

	public LunarDate(Calendar cal) {
		// 以 1900年1月31日（农历1900年正月初一）为起点的天数
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() drops the current time, so both calendars sit at midnight UTC. With UTC on both,
		// no daylight-saving shift occurs, and the difference is an exact multiple of 86400000.
		base.clear();
		base.set(1900, 0, 31);
		Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		date.clear();
		// Only the year, month and day fields of cal are used, so its time of day and time zone do
		// not affect the result.
		date.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

		int y = 1900;
		// Subtracts whole lunar years. The y < 2100 bound keeps the index inside the table, and
		// any extra days are left in the final year.
		while (y < 2100 && offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		year = y;
		int leapMonth = leapMonth(y);
		int m = 1;
		boolean isLeap = false;
		while (true) {
			// After a normal month equal to leapMonth, the next pass takes the leap month of the
			// same number; with leapMonth 4 the order is 1, 2, 3, 4, leap 4, 5 and so on.
			int days = isLeap ? leapDays(y) : monthDays(y, m);
			// Stops when the remainder fits in this month, or at month 12 when no leap twelfth
			// month follows, so month never passes 12.
			if (offset < days || m == 12 && (isLeap || leapMonth != 12))
				break;
			offset -= days;
			if (!isLeap && m == leapMonth) {
				isLeap = true; // 本月之后是闰月
			} else {
				isLeap = false;
				m++;
			}
		}
		month = m;
		leap = isLeap;
		// offset is zero-based within the month, so 0 remaining days is day 1.
		day = offset + 1;
	}

	private static int leapMonth(int y) {
		return LUNAR_INFO[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		if (leapMonth(y) == 0)
			return 0;
		return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		// Month m is tested at bit 0x10000 >> m: month 1 uses 0x8000 and month 12 uses 0x10, just
		// above the leap-month nibble.
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++)
			sum += monthDays(y, m);
		return sum;
	}

	@Override
	public String toString() {
		// Days 10, 20 and 30 have their own words. Otherwise the tens pick the prefix and the
		// units pick the digit, so day 15 is DAY_TEN[1] + DAY_ONE[5] and day 3 is DAY_TEN[0] +
		// DAY_ONE[3].
		String dayStr = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
				: DAY_TEN[day / 10] + DAY_ONE[day % 10];
		// Year minus 4 indexes both cycles, so any year ending in 4 gives GAN[0], and a year where
		// year minus 4 divides by 12 gives ZHI[0].
		return GAN[(year - 4) % 10] + ZHI[(year - 4) % 12] + "年" + (leap ? "闰" : "")
				+ MONTH[month - 1] + "月" + dayStr;
	}
}
