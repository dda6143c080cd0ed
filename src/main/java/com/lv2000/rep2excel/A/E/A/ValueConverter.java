/*
 * Classifies cell text as a number, an ISO date or a day-month or month-day date, and fills a c
 * with the parsed value and its Excel date format. The day/month order is learned from the first
 * decisive date and kept for the converter's life, so dates are to be fed in report order.
 * A(boolean) settles the order when no decisive date turned up.
 */
package com.lv2000.rep2excel.A.E.A;

import com.lv2000.rep2excel.A.C.c;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value converter ġ: reads the text of a cell as a number or a date where it can. The
 * day/month order of a date such as 03/04/2024 is taken from the first date of the report that
 * shows it, or from A(boolean) once the report gave none.
 */
public class ValueConverter {

	/**
	 * Matches 1,234.50 or 1234.50 with an optional sign. 1234,5 and 12,34 do not match, because
	 * their groups are not in threes.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d{1,3}(,\\d{3})+|\\d+)(\\.\\d+)?");
	private static final Pattern ISO_DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
	/**
	 * The backreference \2 forces both separators to be equal, so 03/04-2024 is not a date.
	 */
	private static final Pattern DATE = Pattern.compile("(\\d{1,2})([/.-])(\\d{1,2})\\2(\\d{4})");

	// null until the order is known
	private Boolean dayFirst;

	/**
	 * Fills result: a BigDecimal, a Date with its Excel format, or the text itself. A date that
	 * fits both orders while the order is unknown is not converted.
	 */
	public void A(String text, c result) {
		// Starts from the unchanged text. converted turns false only for an ambiguous date, so
		// plain text still reports converted true with the text as value.
		result.converted = true;
		result.dateFormat = null;
		result.value = text;
		if (NUMBER.matcher(text).matches()) {
			// Commas only group digits: 1,234.50 becomes 1234.50.
			result.value = new BigDecimal(text.replace(",", ""));
			return;
		}
		Matcher m = ISO_DATE.matcher(text);
		if (m.matches()) {
			setDate(result, m.group(1), m.group(2), m.group(3), "yyyy-mm-dd");
			return;
		}
		m = DATE.matcher(text);
		if (m.matches()) {
			int first = Integer.parseInt(m.group(1));
			int second = Integer.parseInt(m.group(3));
			// 25/12/2024 has first 25 > 12, so the day comes first. 12/25/2024 has second 25 > 12,
			// so the month comes first. 03/04/2024 decides neither and takes the learned order.
			Boolean order = first > 12 ? Boolean.TRUE : second > 12 ? Boolean.FALSE : dayFirst;
			if (order == null) {
				result.converted = false;
				return;
			}
			String sep = m.group(2);
			boolean isDate = order
					? setDate(result, m.group(4), m.group(3), m.group(1), "dd" + sep + "mm" + sep + "yyyy")
					: setDate(result, m.group(4), m.group(1), m.group(3), "mm" + sep + "dd" + sep + "yyyy");
			// Only a real date teaches the order. After 25/12/2024, a later 03/04/2024 reads as 3
			// April. 31/02/2024 picks day first but fails in setDate, so it teaches nothing.
			if (isDate && dayFirst == null) {
				dayFirst = order;
			}
		}
	}

	/**
	 * Settles the day/month order: the one seen so far, else dayFirstByDefault.
	 */
	public void A(boolean dayFirstByDefault) {
		if (dayFirst == null) {
			dayFirst = dayFirstByDefault;
		}
	}

	private static boolean setDate(c result, String year, String month, String day, String format) {
		Calendar calendar = Calendar.getInstance();
		// Non-lenient, so 31 February throws in getTime instead of rolling into March. clear()
		// drops the current time, which leaves the date at midnight.
		calendar.setLenient(false);
		calendar.clear();
		calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		try {
			result.value = calendar.getTime();
		} catch (IllegalArgumentException e) {
			// no such day: the text stays
			return false;
		}
		result.dateFormat = format;
		return true;
	}
}
