package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses the dates of feeds: RFC 822 (RSS, e.g. "Sat, 07 Sep 2002 09:42:31 GMT") and ISO 8601
 * (Atom, e.g. "2003-12-13T18:30:02+01:00").
 */
public class DateParser {
  
  private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";
  
  /** Zone names of RFC 822 and their offsets in hours; other names count as GMT. */
  private static final String[] ZONES = {"EST", "-5", "EDT", "-4", "CST", "-6", "CDT", "-5",
      "MST", "-7", "MDT", "-6", "PST", "-8", "PDT", "-7"};
  
  /**
   * Returns the date, or null when the text is null or not a date of either form.
   */
  public Date parse(String s) {
    if (s == null) {
      return null;
    }
    s = s.trim();
    try {
      return s.length() > 4 && s.charAt(4) == '-' ? parseIso(s) : parseRfc822(s);
    } catch (RuntimeException e) {
      return null;
    }
  }
  
  /**
   * True when the date lies more than the given number of days in the past.
   */
  public boolean isOlderThan(Date date, int days) {
    return date.getTime() < System.currentTimeMillis() - days * 86400000L;
  }
  
  private Date parseRfc822(String s) {
    // the day of the week is optional
    int comma = s.indexOf(',');
    Vector parts = split(s.substring(comma + 1), ' ');
    int month = MONTHS.indexOf(((String) parts.elementAt(1)).substring(0, 3));
    if (month == -1) {
      return null;
    }
    int year = number((String) parts.elementAt(2));
    if (year < 100) {
      year += year < 50 ? 2000 : 1900;
    }
    Vector time = split((String) parts.elementAt(3), ':');
    int seconds = time.size() > 2 ? number((String) time.elementAt(2)) : 0;
    String zone = parts.size() > 4 ? (String) parts.elementAt(4) : "GMT";
    return date(year, month / 3, number((String) parts.elementAt(0)),
        number((String) time.elementAt(0)), number((String) time.elementAt(1)), seconds, offset(zone));
  }
  
  private Date parseIso(String s) {
    int hour = 0;
    int minute = 0;
    int second = 0;
    int offset = 0;
    if (s.length() > 10) {
      hour = number(s.substring(11, 13));
      minute = number(s.substring(14, 16));
      int i = 16;
      if (s.length() > 16 && s.charAt(16) == ':') {
        second = number(s.substring(17, 19));
        i = 19;
      }
      // fractions of a second are skipped
      while (i < s.length() && (s.charAt(i) == '.' || Character.isDigit(s.charAt(i)))) {
        i++;
      }
      if (i < s.length()) {
        offset = offset(s.substring(i));
      }
    }
    return date(number(s.substring(0, 4)), number(s.substring(5, 7)) - 1, number(s.substring(8, 10)),
        hour, minute, second, offset);
  }
  
  /** The zone's offset from GMT in minutes: "+0100", "-05:00", "Z", "GMT", "EST"... */
  private int offset(String zone) {
    char sign = zone.charAt(0);
    if (sign == '+' || sign == '-') {
      String digits = zone.substring(1, 3) + zone.substring(zone.length() - 2);
      int minutes = number(digits.substring(0, 2)) * 60 + number(digits.substring(2));
      return sign == '-' ? -minutes : minutes;
    }
    for (int i = 0; i < ZONES.length; i += 2) {
      if (ZONES[i].equals(zone)) {
        return number(ZONES[i + 1]) * 60;
      }
    }
    return 0;
  }
  
  private Date date(int year, int month, int day, int hour, int minute, int second, int offset) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    c.set(Calendar.YEAR, year);
    c.set(Calendar.MONTH, month);
    c.set(Calendar.DAY_OF_MONTH, day);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, second);
    c.set(Calendar.MILLISECOND, 0);
    return new Date(c.getTime().getTime() - offset * 60000L);
  }
  
  private static int number(String s) {
    return Integer.parseInt(s.trim());
  }
  
  /** The non-empty pieces of the text between separators. */
  private static Vector split(String s, char separator) {
    Vector parts = new Vector();
    int start = 0;
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || s.charAt(i) == separator) {
        if (i > start) {
          parts.addElement(s.substring(start, i));
        }
        start = i + 1;
      }
    }
    return parts;
  }
}
