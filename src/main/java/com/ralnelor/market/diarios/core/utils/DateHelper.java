/*
 * Formats dates into fixed text patterns, parses server date strings back into Date values, and
 * reads calendar fields from a Date. Every method is static and builds a fresh SimpleDateFormat or
 * Calendar on each call, so no formatter state is shared between calls. The methods that parse
 * ISO-like text pad a fraction to three digits, try a pattern with milliseconds first and fall
 * back to whole seconds, returning null when both fail. Unless a zone is set explicitly,
 * formatting and calendar fields use the device's default zone and locale.
 */
package com.ralnelor.market.diarios.core.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateHelper {

    public static final String DD_MM_YYYY_SLASHES = "dd/MM/yyyy";

    public static String getDateFormated(long date) {
        // The "MMM" month name follows the default locale, so the same instant can print as
        // "01-Mar-2015" or as a localized abbreviation.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        return df.format(new Date(date));
    }

    public static String toString(Date date) {
        if (date == null) {
            return null;
        }

        // Uses the default time zone and adds no zone suffix, so the text alone does not identify
        // the instant.
        SimpleDateFormat sdFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS");
        return sdFormat.format(date);
    }

	/**
	 * Converts a date in /Date(Milliseconds)/
	 */
	public static Date getFromJSON(String date) {
		// For input like "/Date(1425211230000-0300)/", substring(6) skips "/Date(" and splitting
		// on "-", "+" or ")" leaves "1425211230000". The offset, if any, is dropped.
		long timestamp = Long.parseLong(date.substring(6).split("[-+)]")[0]);
		return new Date(timestamp);
	}

    public static Date getNow() {
        Calendar cal = Calendar.getInstance();
		return cal.getTime();
    }

    public static long getCurrentTimeMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    public static Date getMinValue() {
        return new Date(0);
    }

	public static Date getDateTimeFromRaw(String rawDate){
		// Anything longer than 19 characters is taken to carry a fraction. It is padded or cut to
		// 23 characters, giving three fraction digits (milliseconds): "2015-03-01 10:20:30.5"
		// becomes "2015-03-01 10:20:30.500".
		if (rawDate.length() > ("yyyy-MM-dd HH:mm:ss").length()) {
			rawDate = rawDate.concat("000").substring(0, 23);
		}

		String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		SimpleDateFormat sdFormat = new SimpleDateFormat(pattern);
		// The text carries no offset, so the zone set here decides the instant: "2015-03-01
		// 10:20:30.000" becomes 13:20:30 UTC.
		sdFormat.setTimeZone(TimeZone.getTimeZone("GMT-3"));

		Date result = null;
		try {
			result = sdFormat.parse(rawDate);
		} catch (ParseException pe) {
			// Both attempts parse in GMT-3.
			pattern = "yyyy-MM-dd HH:mm:ss";
			sdFormat = new SimpleDateFormat(pattern);
			sdFormat.setTimeZone(TimeZone.getTimeZone("GMT-3"));
			try {
				result = sdFormat.parse(rawDate);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}

		return result;
	}

    /**
     * Formats the instant as GMT-3 wall time, then parses that text in the default zone, so the
     * returned Date is shifted: with a UTC default, 12:00 UTC becomes the text "09:00" and comes
     * back as 09:00 UTC, three hours earlier.
     */
    public static final Date convertIntoGMTMinus3TimeZone(Date date) {
        String stringDate_GMT_Minus_3 = toString(date, "GMT-3");

        // For four-digit years the formatted text already has 23 characters, so this padding
        // leaves it unchanged.
        if (stringDate_GMT_Minus_3.length() > ("yyyy-MM-dd'T'HH:mm:ss").length()) {
            stringDate_GMT_Minus_3 = stringDate_GMT_Minus_3.concat("000")
                    .substring(0, 23);
        }

        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat sdFormat = new SimpleDateFormat(pattern);

        Date result = null;
        try {
            result = sdFormat.parse(stringDate_GMT_Minus_3);
        } catch (ParseException pe) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss";
            sdFormat = new SimpleDateFormat(pattern);
            try {
                result = sdFormat.parse(stringDate_GMT_Minus_3);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    public static Date getDateTime(String date_as_string) {
        // The pattern string has 21 characters because its two quote marks count, so only strings
        // of 22 or more are padded: "2015-03-01T10:20:30.12" becomes "2015-03-01T10:20:30.120".
        if (date_as_string.length() > ("yyyy-MM-dd'T'HH:mm:ss").length()) {
            date_as_string = date_as_string.concat("000").substring(0, 23);
        }

        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat sdFormat = new SimpleDateFormat(pattern);
        // As in getDateTimeFromRaw, the offset-free text is read as GMT-3 wall time.
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT-3"));

        Date result = null;
        try {
            result = sdFormat.parse(date_as_string);
        } catch (ParseException pe) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss";
            sdFormat = new SimpleDateFormat(pattern);
            sdFormat.setTimeZone(TimeZone.getTimeZone("GMT-3"));
            try {
                result = sdFormat.parse(date_as_string);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    public static String toString(Date date, String timeZone) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat sdFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS");
        // The ID goes to TimeZone.getTimeZone, which yields GMT for an ID it does not recognize.
        sdFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdFormat.format(date);
    }

    public static String toSerializeString(Date date) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat sdFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS");
		// Produces the same text as toString(Date): default zone, millisecond precision.
		return sdFormat.format(date);
    }

	public static int getWeekNumber(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Week numbering follows the default locale's first day of the week and its minimum number
		// of days in the first week.
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

    public static String convertToEightDigits(int dateDay, int dateMonth,
                                              int dateYear) {
        // convierte a 2 digitos dia y mes, y a 4 digitos el año del parametro
        // recibido

        NumberFormat formatter = new DecimalFormat("00");
        String dateDayString = formatter.format(dateDay);
        String dateMonthString = formatter.format(dateMonth);

        NumberFormat formatterYear = new DecimalFormat("0000");
        String dateYearString = formatterYear.format(dateYear);

        // Example: (5, 3, 2015) gives "05" + "03" + "2015" = "05032015"; a value needing more
        // digits than its pattern is printed in full, so day 123 gives "123".
        return dateDayString + dateMonthString + dateYearString;

    }

	public static String getFormatDate(long milliseconds, String format){

		// Only the dd/MM/yyyy pattern is supported; any other format string yields an empty
		// string.
		if(format.equals(DateHelper.DD_MM_YYYY_SLASHES)){
			SimpleDateFormat sdFormat = new SimpleDateFormat(DD_MM_YYYY_SLASHES);
			return sdFormat.format(new Date(milliseconds));
		}
		return "";
	}

	public static String getFormatDate(Date pDate, String format){

		if(format.equals(DateHelper.DD_MM_YYYY_SLASHES)){
			SimpleDateFormat sdFormat = new SimpleDateFormat(DD_MM_YYYY_SLASHES);
			return sdFormat.format(pDate);
		}
		return "";
	}

    public static long getTimeMillis(int d, int m, int y){
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so m = 2 means March; hours, minutes, seconds and
        // milliseconds keep the current time of day from getInstance.
        cal.set(y, m, d);
        return cal.getTimeInMillis();
    }

	public static int getYearNumber(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	public static int getMonthNumber(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Zero-based, matching getTimeMillis: January is 0.
		return cal.get(Calendar.MONTH);
	}

	public static int getDayNumber(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DATE);
	}
}
