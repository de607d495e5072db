package com.ibm.jac.utils;

import com.ibm.log.PDLogger;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting utility for date and times
 *
 *
 */

public class JacDateFormatter
{
  /**
   * the class name for logging
   */
  private static final String CLASS_NAME = "com.ibm.jac.utils.JacDateFormatter";

  public static final String COPYRIGHT =  "Licensed Materials - Property of IBM\n\n" +
                                         "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
                                         "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                         "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  private static final String revision = " @(#)11  1.4  src/java/com/ibm/jac/utils/JacDateFormatter.java, hc, scm5112, 080212a  12/11/06  03:58:36 ";

  static Locale locale = Locale.getDefault();

  /**
   * The trace logger is obtained once, at class load.
   */
  static PDLogger traceLogger = CommonLog.getTraceLogger("scmGuiLogger.trc");
  private static final int DATE_FORMAT = DateFormat.SHORT;
  private static final int TIME_FORMAT = DateFormat.MEDIUM;

  /**
   * DateFormat instances are not thread-safe. This shared one uses the default locale captured at
   * class load, and every use locks on it.
   */
  private static DateFormat format = DateFormat.getDateTimeInstance(DATE_FORMAT, TIME_FORMAT);

  /**
   * Formats the date using the default Locale.
   * 
   * @param p_date
   * 
   * @return a human readable string with the date and time
   */
  public static String format(Date p_date)
  {
    return JacDateFormatter.performFormatting(p_date, format, null);
  }

  /**
   * Formats the date using the specified Locale
   * 
   * @param p_date
   * @param p_locale
   * 
   * @return a human readable string with the date and time
   */
  public static String format(Date p_date, Locale p_locale)
  {
    return JacDateFormatter.performFormatting(p_date, format, p_locale);
  }

  private static String performFormatting(Date p_date, DateFormat p_df,
      Locale p_locale)
  {
    CommonLog.entryExit(JacDateFormatter.traceLogger, CLASS_NAME, "performFormatting");
    // The trace record is written even for a null date, and the result is then null.
    if (p_date == null)
    {
      return null;
    }
    else
    {
      if (p_locale == null)
      {
        // Locking on the shared format keeps concurrent callers from corrupting its internal
        // calendar state.
        synchronized (p_df)
        {
          return p_df.format(p_date);
        }
      }
      else
      {
        // A fresh instance is built per call with the same SHORT date and MEDIUM time styles. It
        // is not shared, so no lock is needed.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.MEDIUM, p_locale).format(p_date);
      }
    }
  }  
  
}
