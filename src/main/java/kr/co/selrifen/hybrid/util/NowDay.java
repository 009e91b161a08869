/*
 * Builds a year-month-day string for the moment one hour from now, with month and day zero-padded
 * to two digits.
 */
package kr.co.selrifen.hybrid.util;

import java.text.DecimalFormat;
import java.util.Calendar;

public class NowDay {
	
	private int mYear    = 0;
	private int mMonth   = 0;
	private int mDay     = 0;
	private int mHour    = 0;
	private int mMinute  = 0;
	private int mSeconds = 0;
	private Calendar  mCal = null;
	
	public String now_day()
	{

		mCal = Calendar.getInstance();
		// Adding the hour first lets the date roll over: at 23:30 on a month's last day, the
		// result is the first of the next month.
		mCal.add(Calendar.HOUR, 1); // 한 시간 뒤 시각 기준
		mYear  	   = mCal.get( Calendar.YEAR );									// YEAR값을 읽어온다.
		mMonth 	   = mCal.get( Calendar.MONTH ) +1 ;							// MONTH값을 읽어온다.
		mDay       = mCal.get( Calendar.DAY_OF_MONTH );							// DAY 값을 읽어온다.
		mHour      = mCal.get( Calendar.HOUR_OF_DAY ); 
		mMinute    = mCal.get( Calendar.MINUTE );
		DecimalFormat decimalFormat = new DecimalFormat("00");
		
		// Calendar months start at 0, hence the +1 above. With month 3 and day 7, the year's
		// digits are followed by 0307; the year itself is not padded.
		String now_date = mYear+decimalFormat.format(mMonth)+decimalFormat.format(mDay);
		
		return now_date;
	}
}
