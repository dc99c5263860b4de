package com.ixnevik.GoldenDiskAwards2016.Library;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeCalculator
{
	private Context context = null;
	
	public TimeCalculator( Context context )
	{
		this.context = context;
	}

	/**
	 * 년,월,일,시간을 인자로 받아서 시간을 밀리초로 리턴
	 * @param INT_Year
	 * @param INT_Month
	 * @param INT_Days
	 * @param INT_Hour
	 * @param INT_Min
	 * @return 
	 */
	public static long DateToMilliseconds( int INT_Year, int INT_Month, int INT_Days, int INT_Hour, int INT_Min )
	{
		// Calendar month is zero-based, so 2016, 0, 14, 9, 30 means January 14 at 09:30 in the
		// default time zone.
		Calendar calendar = Calendar.getInstance();
		// This set overload leaves milliseconds as they were, so the next line clears them.
		calendar.set( INT_Year, INT_Month, INT_Days, INT_Hour, INT_Min, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );

		return calendar.getTimeInMillis();
	}
	
	/**
	 * 
	 * @param LONG_Milliseconds
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String MillisecondsToDate( long LONG_Milliseconds )
	{
		// Formats in the default time zone and locale.
		String pattern = "yyyy-MM-dd HH:mm";
		SimpleDateFormat formatter = new SimpleDateFormat( pattern );
		String date = formatter.format( new Timestamp( LONG_Milliseconds ) );

		return date;
	}

	/**
	 * 년, 월, 일을 받아서 시작시간과 종료시간의 차이를 밀리초를 리턴한다.
	 * @param INT_StartYear
	 * @param INT_StartMonth
	 * @param INT_StartDay
	 * @param INT_EndYear
	 * @param INT_EndMonth
	 * @param INT_EndDay
	 * @return
	 */
	public static long DdayMilliseconds( int INT_StartYear, int INT_StartMonth, int INT_StartDay,
			int INT_EndYear, int INT_EndMonth, int INT_EndDay )
	{
		// Both calendars start from the same instant, so the hour, minute, second and millisecond
		// of the call cancel out.
		Calendar endDate = Calendar.getInstance();
		Calendar startDate = (Calendar) endDate.clone();
		Calendar previousDay = new GregorianCalendar();

		endDate.set( INT_EndYear, INT_EndMonth, INT_EndDay );
		startDate.set( INT_StartYear, INT_StartMonth, INT_StartDay );

		// A negative value means the end date is before the start date; a day apart gives 86400000
		// except across a DST change.
		return endDate.getTimeInMillis() - startDate.getTimeInMillis();
	}

	/**
	 * 시간, 분 까지 받아서 시작시간과 종료시간의 차이를 밀리초로 리턴한다.
	 * @param INT_StartYear
	 * @param INT_StartMonth
	 * @param INT_StartDay
	 * @param INT_StartHour
	 * @param INT_StartMinute
	 * @param INT_EndYear
	 * @param INT_EndMonth
	 * @param INT_EndDay
	 * @param INT_EndHour
	 * @param INT_EndMinute
	 * @return
	 */
	public static long DdayMilliseconds( int INT_StartYear, int INT_StartMonth, int INT_StartDay,
			int INT_StartHour, int INT_StartMinute, int INT_EndYear, int INT_EndMonth,
			int INT_EndDay, int INT_EndHour, int INT_EndMinute )
	{
		Calendar endDate = Calendar.getInstance();
		Calendar startDate = (Calendar) endDate.clone();

		// Seconds and milliseconds are kept from the same instant, as in the date-only overload.
		endDate.set( INT_EndYear, INT_EndMonth, INT_EndDay, INT_EndHour, INT_EndMinute );
		startDate.set( INT_StartYear, INT_StartMonth, INT_StartDay, INT_StartHour, INT_StartMinute );

		return endDate.getTimeInMillis() - startDate.getTimeInMillis();
	}
}
