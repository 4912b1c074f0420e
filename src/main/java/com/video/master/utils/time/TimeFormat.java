/*
 * Turns millisecond durations and timestamps into display strings and answers day-based questions
 * about local time. Each duration formatter splits a millisecond count into hours, minutes,
 * seconds or fractions and has its own padding and its own fallback for zero or negative input.
 * hasPassedDays chains formatDateTime and splitDateTime on the install time, and isSameDay
 * compares local day numbers from toEpochDay.
 */
package com.video.master.utils.time;

import android.text.format.DateUtils;

import com.video.master.utils.ListUtils;
import com.video.master.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormat {
  static {
    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    new SimpleDateFormat("mm:ss", Locale.US);
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  }

  /**
   * Writes the prefix, then as many zeros as pad exceeds n's digit count. For pad 2 and n 5 this
   * gives "05", and for pad 3 and n 123 no zeros are added; a pad of 0 or 1 adds no zeros at all.
   */
  private static void appendPadded(StringBuilder sb, String prefix, int pad, long n) {
    sb.append(prefix);
    if (pad > 1) {
      long k = n;
      int i;
      // Each digit of n beyond the first uses up one zero slot.
      for (i = pad - 1; k > 9; k /= 10) {
        if (i > 0) {
          i--;
        } else {
          break;
        }
      }

      for (int j = 0; j < i; j++) {
        sb.append('0');
      }
    }
    sb.append(n);
  }

  /**
   * 时间转换，时:分:秒
   */
  public static String formatDurationHms(long measuredTime) {
    long h;
    long m;
    long s;
    String hms;

    // 检验时间是否有效
    if (measuredTime == -1L) {
      hms = "";
      return hms;
    }

    h = TimeUnit.MILLISECONDS.toHours(measuredTime);
    // These are minutes within the hour: 3,725,000 ms gives h 1, m 62-60=2, s 3725-3720=5, so the
    // result is "01:02:05".
    m = TimeUnit.MILLISECONDS.toMinutes(measuredTime)
        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(measuredTime));
    s = TimeUnit.MILLISECONDS.toSeconds(measuredTime)
        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(measuredTime));

    if (h != 0) {
      hms = String.format("%02d:%02d:%02d", h, m, s);

    } else {
      if (m == 0 && s == 0) {
        hms = "00:00";
      } else {
        hms = String.format("%02d:%02d", m, s);
      }
    }

    return hms;
  }

  public static String formatTimecode(long millis) {
    StringBuilder sb;
    sb = new StringBuilder(20);
    long value;
    String sign;
    if (millis < 0) {
      value = Math.abs(millis);
      sign = "-";
    } else {
      value = millis;
      sign = "";
    }
    // Hours are unpadded and can go past 24: -3,723,456 ms becomes "-1:02:03.456".
    appendPadded(sb, sign, 0, value / 3600000L);
    value %= 3600000L;
    appendPadded(sb, ":", 2, value / 60000);
    value %= 60000L;
    appendPadded(sb, ":", 2, value / 1000);
    value %= 1000;
    appendPadded(sb, ".", 3, value);
    return sb.toString();
  }

  /**
   * 格式化 mm:ss
   */
  public static String formatMinutesSeconds(float time) {
    if (time > 0) {
      SimpleDateFormat dataDate = new SimpleDateFormat("mm:ss", Locale.getDefault());
      // UTC keeps the local offset out of a duration. Minutes wrap at 60, so 3,900,000 ms gives
      // "05:00".
      dataDate.setTimeZone(TimeZone.getTimeZone("UTC"));
      return dataDate.format(new Date((long) time));
    } else {
      return "00:00";
    }
  }

  public static String formatMinutesSecondsTenths(float time) {
    if (time > 0) {
      SimpleDateFormat dataDate = new SimpleDateFormat("mm:ss:", Locale.getDefault());
      dataDate.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Appends the tenths digit: 1,250 ms gives "00:01:" plus 2, that is "00:01:2".
      return dataDate.format(new Date((long) time)) + ((long) time % 1000 / 100);
    } else {
      return "00:00:0";
    }
  }

  public static String formatSecondsDecimal(long millis) {
    DecimalFormat myFormatter = new DecimalFormat(".0");
    StringBuilder sb = new StringBuilder();
    // The ".0" pattern has no integer digit, so prepend "0" for values up to 950 ms
    if (millis <= 950) {
      sb.append("0");
    }
    // For example, 500 ms gives "0" + ".5" = "0.5", and 1,500 ms gives "1.5".
    float second = millis * 1.0F / 1000;
    sb.append(myFormatter.format(second));
    return sb.toString();
  }

  /**
   * 格式化 m:ss
   */
  public static String formatElapsed(float time) {
    if (time > 0) {
      // The fraction of a millisecond is dropped, and minutes are not capped: 3,725,000 ms gives
      // "62:05".
      time = (long) time;
      long minutes = TimeUnit.MILLISECONDS.toMinutes((long) time);
      long seconds = TimeUnit.MILLISECONDS.toSeconds((long) time)
          - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) time));
      return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    } else {
      return "0:00";
    }
  }

  /**
   * 获取当前时间，以毫秒为单位，返回当前毫秒数
   */
  public static long now() {
    return System.currentTimeMillis();
  }

  /**
   * 时间戳，转换为日期：yyyy-MM-dd HH:mm:ss
   */
  public static String formatDateTime(long timeMillis) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = new Date(timeMillis);
    return simpleDateFormat.format(date);
  }

  /**
   * 从日期字符串中获取年，月，日，时，分，秒
   */
  public static String[] splitDateTime(String dateTime) {
    // Expects "yyyy-MM-dd HH:mm:ss" with a single space and returns the six fields year, month,
    // day, hour, minute, second; input without a space throws ArrayIndexOutOfBoundsException.
    String[] dateAndTime = dateTime.split(" ");
    String[] date = dateAndTime[0].split("-"); // yyyy-MM-dd
    String[] time = dateAndTime[1].split(":");// HH:mm:ss
    return ListUtils.concat(date, time);
  }

  /**
   * 当前时间是否是设置日期以后的day天
   */
  public static boolean hasPassedDays(int day) {
    long nowTime = now();

    String dateTime = formatDateTime(TimeUtils.getInstallTime());
    String[] dateAndTime = splitDateTime(dateTime);

    Calendar cal2 = new GregorianCalendar();
    // The threshold is 09:00 local time, day days after the install date, and installs made before
    // hour 9 get one extra day. With day 1, an install at 08:30 on day D passes at 09:00 on D+2,
    // while one at 10:00 passes at 09:00 on D+1.
    if (Integer.parseInt(dateAndTime[3]) < 9) {
      day = day + 1;
    }
    int year = Integer.parseInt(dateAndTime[0]);
    int month = Integer.parseInt(dateAndTime[1]) - 1;
    int initDay = Integer.parseInt(dateAndTime[2]);

    cal2.set(year, month, initDay, 9, 0, 0);
    cal2.add(Calendar.DATE, day);
    Date date2 = cal2.getTime();
    long time2 = date2.getTime();

    return nowTime >= time2 ? true : false;
  }

  public static int compareWithNow(String today) throws ParseException {
    Date currentTime = new Date();

    long nowTime = currentTime.getTime();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // The string is parsed in the default zone and throws ParseException if it doesn't match. The
    // method returns 1 only when now is strictly later, otherwise 0.
    Date todayDate = formatter.parse(today);
    long todayTime = todayDate.getTime();
    long res = nowTime - todayTime;

    return res > 0 ? 1 : 0;
  }

  /**
   * 判断两个时间戳(ms)是否在同一天
   */
  public static boolean isSameDay(final long time1, final long time2) {
    // The distance check first rejects pairs a day or more apart, then the two local day numbers
    // must match.
    return Math.abs(time1 - time2) < DateUtils.DAY_IN_MILLIS
        && toEpochDay(time1) == toEpochDay(time2);
  }

  /**
   * 返回本地默认时区的起始天数
   */
  public static long toEpochDay(final long millis) {
    final TimeZone timeZone = TimeZone.getDefault();
    // The offset includes daylight saving at that instant. For example, with +8h, 57,600,000 ms
    // (16:00 UTC) becomes 86,400,000 / 86,400,000 = local day 1.
    final int raw = timeZone.getOffset(millis);
    return (millis + raw) / DateUtils.DAY_IN_MILLIS;
  }

}
