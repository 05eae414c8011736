package com.melrizo.player.util;

import com.melrizo.player.vo.Range;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.dmfs.jems2.iterable.First;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.iterable.RecurrenceSet;
import org.dmfs.rfc5545.iterable.instanceiterable.RuleInstances;
import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

/**
 * Calculate date/time of recurrence rules
 */
public abstract class RecurrenceUtils {
  /**
   * Returns true if an RRULE is active at the given time.
   */
  public static boolean isActiveAt(String rrule, long dtstart, long when, Range range) {
    try {
      // The "RRULE:" prefix is stripped anywhere in the string before parsing; a parse failure or
      // any other exception ends in false.
      RecurrenceRule rule = new RecurrenceRule(rrule.replaceAll("RRULE:", ""));
      Integer count = rule.getCount();
      // RRULE:FREQ=DAILY;COUNT=1
      if (count != null) {
        // A one-shot daily rule is judged only by the range's own start and end instants, not by
        // day, so dtstart is ignored here.
        if (count == 1) {
          if (rule.getFreq() == Freq.DAILY) {
            return isWithinTimeWindow(when, range.startDate, range.endDate, false);
          }
        }
      }
      DateTime now = new DateTime(when);
      // Both branches answer true only for an instance on the same year, month and day as when,
      // and then only inside the range's time of day.
      if (!rule.isInfinite()) {
        // walk the instances from the start until one passes the checked day
        DateTime start = new DateTime(dtstart);
        // Iteration starts at dtstart, so a long-running rule is walked instance by instance up to
        // the checked day.
        Iterator<DateTime> iterator = new RecurrenceSet(start, new RuleInstances(rule)).iterator();
        while (iterator.hasNext()) {
          DateTime next = iterator.next();
          // Instances come in order, so once one lies after the checked day no later one can
          // match.
          if (isDayBefore(now, next)) {
            break;
          }

          if (sameDay(next, now)) {
            // success
            return isWithinTimeWindow(when, range.startDate, range.endDate, true);
          }
        }
      } else {
        // check the next instances from the checked day
        Iterator<DateTime> iterator = new First<>(2,
          new RecurrenceSet(now, new RuleInstances(rule))).iterator();
        // Only two instances starting at the checked day are looked at.
        while (iterator.hasNext()) {
          DateTime next = iterator.next();
          if (sameDay(next, now)) {
            // success
            return isWithinTimeWindow(when, range.startDate, range.endDate, true);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns false when either bound parses to zero or less, or when the end is not after the
   * start.
   */
  private static boolean isWithinTimeWindow(long now, String sTimeFrom, String sTimeTo, boolean sameDayCheck) {
    long timeFrom = TimeUtils.parseMillis(sTimeFrom);
    long timeTo = TimeUtils.parseMillis(sTimeTo);
    long durationMs = timeTo - timeFrom;
    if (timeFrom > 0 && timeTo > 0 && durationMs > 0) {
      Calendar nowCal = Calendar.getInstance();
      nowCal.setTimeInMillis(now);
      Calendar timeFromCal = Calendar.getInstance();
      timeFromCal.setTimeInMillis(timeFrom);
      // With the day moved onto now's date, only the time of day and the duration of the range
      // count; a window crossing midnight still ends durationMs after the start.
      if (sameDayCheck) {
        // Adjust day date since we only check times
        timeFromCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
        timeFromCal.set(Calendar.MONTH, nowCal.get(Calendar.MONTH));
        timeFromCal.set(Calendar.DAY_OF_MONTH, nowCal.get(Calendar.DAY_OF_MONTH));
      }
      Calendar timeToCal = Calendar.getInstance();
      timeToCal.setTimeInMillis(timeFromCal.getTimeInMillis() + durationMs);

      // The start is inclusive and the end exclusive.
      if (nowCal.compareTo(timeFromCal) >= 0 && nowCal.before(timeToCal)) {
        // success
        return true;
      }
    }
    return false;
  }

  /**
   * Run for rrule events.
   * @param rrule string
   * @return true if current date/time fulfills the rrule
   */
  public static boolean isOccurringNow(String rrule) {
    try {
      RecurrenceRule rule = new RecurrenceRule(rrule.replaceAll("RRULE:", ""));
      DateTime now = new DateTime(System.currentTimeMillis());
      int checkCount = 1;

      // Only the first instance from now is checked against now.
      Iterator<DateTime> iterator = new First<>(checkCount,
        new RecurrenceSet(now, new RuleInstances(rule))).iterator();
      while (iterator.hasNext()) {
        DateTime next = iterator.next();
        if (next.getTimestamp() == now.getTimestamp()) {
          // success
          return true;
        }
      }
    } catch (InvalidRecurrenceRuleException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Determine if current time is between start and end, based on their time of day
   * @param from time of day in format HH:mm.
   * @param to time of day in format HH:mm.
   */
  public static boolean isNowBetween(String from, String to) {
    Date now = new Date();
    Date dateFrom = parseTimeOfDay(from);
    Date dateTo = parseTimeOfDay(to);
    if (dateFrom != null && dateTo != null) {
      // Both bounds fall on today, so a window whose end is earlier than its start never matches.
      if (now.compareTo(dateFrom) >= 0) {
        if (now.compareTo(dateTo) < 0) {
          // success
          return true;
        }
      }
    }

    return false;
  }

  /**
   * @param dtstart DTSTART property from an RRULE.
   */
  public static Date parseDtStart(String dtstart){
    try {
      String dateStr = dtstart.replace("DTSTART:", "");
      // The trailing Z marks UTC, so the time is read in UTC whatever the device's zone.
      DateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
      format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
      return format.parse(dateStr);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static boolean sameDay(DateTime a, DateTime b) {
    return a.getYear() == b.getYear()
      && a.getMonth() == b.getMonth()
      && a.getDayOfMonth() == b.getDayOfMonth();
  }

  private static Date parseTimeOfDay(String sTime) {
    // Anything but exactly one colon gives null; a non-number part throws NumberFormatException.
    String[] split = sTime.split(":");
    if (split.length == 2) {
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
      cal.set(Calendar.MINUTE, Integer.parseInt(split[1]));
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTime();
    }
    return null;
  }

  /**
   * True when b's date lies after a's, comparing the date fields in turn; times of day are not
   * compared.
   */
  private static boolean isDayBefore(DateTime a, DateTime b) {
    if (b.getYear() > a.getYear()) {
      return true;
    }
    if (b.getYear() == a.getYear()) {
      if (b.getMonth() > a.getMonth()) {
        return true;
      }
    }
    if (b.getYear() == a.getYear()) {
      if (b.getMonth() == a.getMonth()) {
        if (b.getDayOfMonth() > a.getDayOfMonth()) {
          return true;
        }
      }
    }
    return false;
  }
}
