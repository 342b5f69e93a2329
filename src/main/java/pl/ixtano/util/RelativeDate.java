/*
 * Formats a moment as a Polish relative phrase when it falls on the current calendar day, and
 * otherwise as an absolute date string. getRelativeDate subtracts each calendar field of now from
 * the same field of the given moment separately. computeRelativeDate then reports the first
 * nonzero unit, checking from years down to seconds.
 */
package pl.ixtano.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Obliczanie daty w formie wzglednej, np. '10 minut temu', '2 godziny temu'.
 * Daty z innego dnia zwracane sa w ustawionym formacie daty.
 */
public class RelativeDate {

	/**
	 * Shared by every call and replaced for all callers by setDateFormat; its output is returned
	 * only when year, month or day differ.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy");

	private static String computeRelativeDate(final Calendar then, final int yearsDiff, final int monthsDiff,
			final int daysDiff, final int hoursDiff, final int minutesDiff, final int secondsDiff) {
		final String date = sdf.format(then.getTime());
		final int h = Math.abs(hoursDiff);
		final int m = Math.abs(minutesDiff);
		final int s = Math.abs(secondsDiff);

		// Any difference in year, month or day of month returns the absolute format, so yesterday
		// at 23:59 seen at 00:01 shows a date, not minutes.
		if (yearsDiff != 0)
			return date;
		if (monthsDiff != 0)
			return date;
		if (daysDiff != 0)
			return date;

		// Units compare field by field, not elapsed time: then 10:59:50 with now 11:00:10 gives
		// hoursDiff -1, so the result is "1 godzinę temu" after 20 seconds.
		if (h == 1)
			return "1 godzinę temu";
		if (h == -1)
			return "1 godzinę temu";
		if (h > 0 && h < 5)
			return h + " godziny temu";
		if (h > 0 && h >= 5)
			return h + " godzin temu";
		if (h < 0)
			return Math.abs(h) + " godzin temu";

		if (m == 1)
			return "1 minutę temu";
		if (m == -1)
			return "1 minutę temu";
		if (m > 0 && m < 5)
			return m + " minuty temu";
		if (m > 0 && m >= 5)
			return m + " minut temu";
		if (m < 0)
			return Math.abs(m) + " minut temu";

		if (s == 1)
			return "1 sekundę temu";
		if (s == -1)
			return "1 sekundę temu";
		if (s > 0 && s < 5)
			return s + " sekundy temu";
		if (s > 0 && s >= 5)
			return s + " sekund temu";
		if (s < 0)
			return Math.abs(s) + " sekund temu";

		return "teraz";
	}

	public static String getRelativeDate(final Calendar then) {
		Calendar now = GregorianCalendar.getInstance();
		final int yearsDiff = then.get(Calendar.YEAR) - now.get(Calendar.YEAR);
		final int monthsDiff = then.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		final int daysDiff = then.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
		final int hoursDiff = then.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
		final int minutesDiff = then.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
		final int secondsDiff = then.get(Calendar.SECOND) - now.get(Calendar.SECOND);

		return computeRelativeDate(then, yearsDiff, monthsDiff, daysDiff, hoursDiff, minutesDiff, secondsDiff);
	}
	
	public static String getRelativeDate(final Date then) {
		if (then == null) {
			return null;
		}
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(then);
		return getRelativeDate(cal);
	}
	
	public static void setDateFormat(SimpleDateFormat sdf) {
		RelativeDate.sdf = sdf;
	}
	
}
