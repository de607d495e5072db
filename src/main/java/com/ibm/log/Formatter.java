package com.ibm.log;

import com.ibm.log.util.LogConstants;
import com.ibm.log.util.LogUtil;
import com.ibm.log.util.MessageCatalog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A Formatter is used by Handler instances to pretty print a log event to a
 * stream.
 * 
 * @ibm-api.primary
 */
public class Formatter extends LogNode implements LogEventFormatter 
{

   /** Copyright statement */
   private static final String CR = "(C) Copyright IBM Corp. 2001."; //$NON-NLS-1$

   /** Serializable Version number. */
   static final long serialVersionUID = 4124205104283541665L;

   /** Default maximum number of message catalogs */
   protected static final int DEFAULT_MSG_CATS = 10;

   /**
    * Default date format.
    * 
    * @see SimpleDateFormat
    */
   public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$

   /**
    * Default time format.
    * 
    * @see SimpleDateFormat
    */
   public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS"; //$NON-NLS-1$

   /** Default record separator. */
   public static final String DEFAULT_SEPARATOR = " "; //$NON-NLS-1$

   /**
    * Indent string to be used for stack traces.
    */
   protected static final String INDENT = "  "; //$NON-NLS-1$

   /** Whether or not the date format is localized. */
   private boolean localizedDate = false;

   /** Whether or not the time format is localized. */
   private boolean localizedTime = false;

   /**
    * Scratch Date Object.
    */
   private transient Date date = new Date();
   /**
    * Scratch Time Object.
    */
   private transient Date time = new Date();
   /**
    * Scratch FieldPosition Object.
    */
   private transient FieldPosition dateField = new FieldPosition(0);
   /**
    * Scratch FieldPosition Object.
    */
   private transient FieldPosition timeField = new FieldPosition(0);

   /**
    * Cache of MessageCatalog objects for this logger. Keys are base message
    * catalog names (without the locale and ".properties").
    */
   protected transient Hashtable msgCats = new Hashtable();

   /**
    * The maximum number of message catalogs.
    */
   private int maxMessageCatalogs = DEFAULT_MSG_CATS;

   /**
    * The current Locale, used for the message catalogs and for localized date
    * and time formats.
    */
   private Locale locale = Locale.getDefault();

   /**
    * Supplies the language, country and variant codes of the current locale.
    */
   private String localeCodes = locale.getDisplayName();

   /**
    * The MessageCatalog used to format the LogEvent.getText() text.
    */
   private transient MessageCatalog textCat = new MessageCatalog(
         (ResourceBundle) null);

   /**
    * Mutual exclusion object to use for date formating.
    */
   private final transient Object dateLock = new Object();

   /**
    * Mutual exclusion object to use for time formating.
    */
   private final transient Object timeLock = new Object();

   /**
    * The SimpleDateFormat dateformat to use in pretty printing the date portion
    * of a log event.
    * 
    * @see SimpleDateFormat
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat();

   /**
    * The SimpleDateFormat timeformat to use in pretty printing the time portion
    * of a log event.
    * 
    * @see SimpleDateFormat
    */
   private SimpleDateFormat timeFormat = new SimpleDateFormat();

   /**
    * The record separator to use in pretty printing a traditional log event
    * record.
    */
   private String separator = DEFAULT_SEPARATOR;

   /**
    * The System dependent line separator.
    */
   protected transient String lineSep = System
         .getProperty("line.separator"); //$NON-NLS-1$

   /**
    * Contains the most recent date that was formatted.
    */
   private transient StringBuffer dateBuffer = new StringBuffer();

   /**
    * Caches the formatted date output between calls to format().
    */
   private transient String formattedDate;

   /**
    * Contains the most recent time that was formatted.
    */
   private transient StringBuffer timeBuffer = new StringBuffer();

   /**
    * The time in milliseconds of an hour.
    */
   private static final long MS_IN_HOUR = 3600000;

   /**
    * The time in milliseconds of a day.
    */
   public static final long MS_IN_DAY = 86400000;

   /**
    * Determines whether the formatted date in formattedDate is still in Daylight
    * Time or not.
    */
   private transient boolean daylightTime;

   /**
    * The last day that was formatted from formattedDate.
    */
   private transient long today = System.currentTimeMillis() / MS_IN_DAY;

   /**
    * Whether the ISO 8601 time zone is appended to formatted times. The
    * default value is true.
    */
   private boolean wantIso8601TimeZone = true;

   /** The time zone of the SimpleDateFormat timeFormat. */
   private transient String iso8601TimeZone = null;

   /** The time zone offset in milliseconds that iso8601TimeZone represents. */
   private transient int iso8601Offset = 0;

   /**
    * Cached Class object of this class, used as the message catalog cache lock.
    * 
    * @ibm-private-in-use
    */
   static Class formatterClass;

   /**
    * Empty constructor.
    */
   public Formatter()
   {
      // init runs after the field initializers. It replaces the default SimpleDateFormat patterns
      // and the today value, which was computed in UTC.
      super();
      this.init();
   }

   /**
    * Constructor with name parameter.
    * 
    * @param nodeName the name of this Formatter.
    */
   public Formatter(String nodeName)
   {
      super(nodeName);
      this.init();
   }

   /**
    * @ibm-private-in-use
    */
   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      } 
      catch (ClassNotFoundException cnf)
      {
         // Rethrowing as an Error means callers need no try block, which lets this be used inside
         // the lock expression in getMessageCatalog.
         throw new NoClassDefFoundError(cnf.getMessage());
      }
   }

   /**
    * Specifies the abstract interface for a formatter that LogHandlers use for
    * pretty printing LogEvent data. A format implementation must generate a
    * String for the LogEvent.
    * <p>
    * 
    * @param logEvent the LogEvent to pretty print
    * 
    * @return a String representation of the LogEvent.
    */
   public String format(LogEvent logEvent)
   {
      StringBuffer buffer;
      long timeStamp;
      String value;
      String separator;

      // Format the log event into the buffer, in the following format:
      // date time class method organization product productInstance
      //         component client server serverFormat correlationId text

      separator = this.getSeparator();
      buffer = new StringBuffer(256);

      // Get the data and time...
      timeStamp = logEvent.getTimeStamp();
      value = this.getDate(timeStamp);
      buffer.append(value);
      buffer.append(separator);
      value = this.getTime(timeStamp);
      buffer.append(value);
      buffer.append(separator);
      // logging class
      value = logEvent.getLoggingClass();
      // A null field is omitted together with its separator, so a field's position in the record
      // varies between events. Date and time are always present, and the message text is always
      // last with no trailing separator.
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // logging method 
      value = logEvent.getLoggingMethod();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // organization 
      value = logEvent.getOrganization();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // product
      value = logEvent.getProduct();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // product instance
      value = logEvent.getProductInstance();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // component
      value = logEvent.getComponent();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // client
      value = logEvent.getClient();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // server 
      value = logEvent.getServer();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // server format
      value = logEvent.getServerFormat();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // correlation ID
      value = logEvent.getCorrelationId();
      if (value != null)
      {
         buffer.append(value);
         buffer.append(separator);
      }
      // message text
      buffer.append(this.getText(logEvent));

      return buffer.toString();
   }

   /**
    * Format the date corresponding to <code>timeMillis</code> and return a
    * String object.
    * 
    * @param timeMillis milliseconds since 1970.
    * @return a String object representing the date in the current date format.
    */
   private String formatDate(long timeMillis)
   {
      String formattedDate;

      // guard against multiple threads formatting the date at the same time
      synchronized (this.dateLock)
      {
         // The scratch Date, buffer and FieldPosition are only used under dateLock. toString
         // copies the buffer, so the returned String does not change when the buffer is reused.
         this.date.setTime(timeMillis);
         this.dateBuffer.setLength(0);
         formattedDate = this.dateFormat.format(
               this.date, this.dateBuffer, this.dateField).toString();
      }

      return formattedDate;
   }

   /**
    * Retrieves the configuration for this LogNode.
    * 
    * @return the configuration for this LogNode.
    */
   public Properties getConfig()
   {
      Properties properties;

      // Get the JavaBean attribute values...
      properties = super.getConfig();

      // Date format...
      if (this.localizedDate == true)
      {
         // Writing the LOCALIZED_DATE_TIME marker instead of a pattern lets setConfig rebuild the
         // locale's format from these properties.
         properties.put("dateFormat", LogConstants.LOCALIZED_DATE_TIME); //$NON-NLS-1$
      }
      else
      {
         properties.put("dateFormat", this.getDateFormat().toPattern()); //$NON-NLS-1$
      }
      // Time format...
      if (this.localizedTime == true)
      {
         properties.put("timeFormat", LogConstants.LOCALIZED_DATE_TIME); //$NON-NLS-1$
      }
      else
      {
         properties.put("timeFormat", this.getTimeFormat() //$NON-NLS-1$
               .toPattern());
      }
      // Separator...
      properties.put("separator", this.getSeparator()); //$NON-NLS-1$
      // Maximum message catalogs...
      properties.put("maxMsgCats", //$NON-NLS-1$
                     Integer.toString(this.getMaxMessageCatalogs()));
      // Locale codes...
      properties.put("locale", this.getLocaleCodes()); //$NON-NLS-1$

      return properties;
   }

   /**
    * Get the Date as a String in the current SimpleDateFormat format.
    * <p>
    * The formatted date is cached and only reformatted when the day changes.
    * 
    * @param timeMillis milliseconds since 1970.
    * @return a String object representing the date.
    */
   public String getDate(long timeMillis)
   {
      long today;

      // getToday reads this.daylightTime, so the day is computed with the flag from the previous
      // reformat. The flag for timeMillis is stored only after a day change has been seen.
      today = this.getToday(timeMillis);
      // Format the date if the day has changed...
      if (this.today != today)
      {
         this.today = today;
         this.daylightTime = this.isDaylightTime(timeMillis);
         this.formattedDate = this.formatDate(timeMillis);
      }
      return this.formattedDate;
   }

   /**
    * Returns a representation of the current SimpleDateFormat object.
    * 
    * @return a representation of the current SimpleDateFormat object.
    */
   public SimpleDateFormat getDateFormat()
   {
      return this.dateFormat;
   }

   /**
    * Retrieves the log file header.
    * 
    * @return a <code>null</code> String
    */
   public String getHeader()
   {
      return null;
   }

   /**
    * Returns a string representation of the current time zone in the ISO 8601
    * format. For example, GMT-05:30 would be represented as -05:30 and GMT+01:15
    * as +01:15.
    * 
    * @return a representation of the time zone according to ISO 8601.
    */
   public String getIso8601TimeZone()
   {
      if (this.iso8601TimeZone == null)
      {
         int rawOffset;
         int rawOffsetHours;
         int rawOffsetMinutes;

         // This uses the instant last stored in the scratch time, which getTime sets before
         // calling here. The result is cached until getTime sees a different offset.
         rawOffset = this.timeFormat.getTimeZone().getOffset(
               this.time.getTime())/1000;
         // Integer division truncates toward zero, so hours and minutes keep the sign of the
         // offset. For -05:30, rawOffset is -19800 seconds, hours is -5 and minutes is (-330 % 60)
         // = -30.
         rawOffsetHours = rawOffset/3600;
         rawOffsetMinutes = (rawOffset/60)%60;
         // Only the hours field carries the sign; minutes are printed unsigned, giving "-05" + ":"
         // + "30" = "-05:30".
         if(rawOffsetMinutes < 0)
         {
            rawOffsetMinutes = (-rawOffsetMinutes);
         }

         this.iso8601TimeZone = new DecimalFormat("+00;-00") //$NON-NLS-1$
         .format(rawOffsetHours);
         this.iso8601TimeZone = new StringBuffer(this.iso8601TimeZone)
         .append(":").toString(); //$NON-NLS-1$
         this.iso8601TimeZone = new StringBuffer(this.iso8601TimeZone)
         .append(new DecimalFormat("00;00").format(rawOffsetMinutes)) //$NON-NLS-1$
         .toString();
      }

      return this.iso8601TimeZone;
   }

   /**
    * Returns the Locale of the message catalog.
    * 
    * @return a representation of the Locale.
    */
   public Locale getLocale()
   {
      return this.locale;
   }

   /**
    * Returns the Locale codes.
    * 
    * @return a representation of the Locale codes.
    */
   public String getLocaleCodes()
   {
      return this.localeCodes;
   }

   /**
    * Get the maximum number of message catalogs that may be cached by the
    * Formatter.
    * 
    * @return the maximum number of cached message catalogs.
    */
   public int getMaxMessageCatalogs()
   {
      return this.maxMessageCatalogs;
   }

   /**
    * Return the message for a LogEvent.
    * 
    * @param logEvent the LogEvent to extract the message from.
    * @return the message that was logged
    * @see LogEvent
    */
   public String getMessage(LogEvent logEvent)
   {
      StringBuffer buffer;
      String text;
      Object[] inserts;
      String messageKey;

      buffer = new StringBuffer(256);
      // Check for message text...
      text = logEvent.getText();
      // Get the inserts...
      inserts = logEvent.getInserts();
      // Literal text takes precedence over a message key, and the inserts are applied in either
      // case. With neither set the result is an empty string.
      if (text != null)
      {
         buffer.append(this.textCat.formatMessage(text, inserts));
      }
      else
      {
         // Check if the message key was specified...
         messageKey = logEvent.getMessageKey();
         if (messageKey != null)
         {
            buffer.append(this.getMessageCatalog(logEvent.getMessageFile())
                  .getMessage(messageKey, inserts));
         }
      }
      return buffer.toString();
   }

   /**
    * Access the cached message catalog library for a given resource class name.
    * 
    * @param name the resource name of the message catalog excluding the locale
    *           and ".properties" extension.
    * 
    * @return the MessageCatalog.
    */
   protected MessageCatalog getMessageCatalog(String name)
   {
      MessageCatalog messageCatalog;
      Locale locale;

      // Get the locale codes...
      locale = this.getLocale();
      messageCatalog = (MessageCatalog) this.msgCats.get(name);
      if (messageCatalog != null)
      {
         // Catalogs are keyed by name only, so after a locale change a cached catalog is switched
         // to the current locale in place rather than loaded again.
         if (locale.equals(messageCatalog.getLocale()) == false)
         {
            messageCatalog.setLocale(locale);
         }
      }
      else
      {
         // Not in cache - get it and put it there...
         messageCatalog = new MessageCatalog(name, locale);
         // Verify the limits of the size of the cache are met; evict the
         // catalog with the fewest hits.
         synchronized (formatterClass != null ? formatterClass : 
            (formatterClass = loadClass("com.ibm.log.Formatter"))) //$NON-NLS-1$
         {
            // The lock is the Formatter class object, shared by every Formatter instance;
            // formatterClass is loaded on first use. A catalog is evicted only when the cache is
            // full and before the new one is added, so the size never exceeds the maximum.
            if (this.msgCats.size() >= this.getMaxMessageCatalogs())
            {
               Enumeration keys;
               String oldKey;
               int hitCount;

               keys = this.msgCats.keys();
               oldKey = (String) keys.nextElement();
               hitCount = ((MessageCatalog) this.msgCats.get(oldKey))
                     .getHitCount();
               while (keys.hasMoreElements() == true)
               {
                  String k1;
                  int h1;
                  k1 = (String) keys.nextElement();
                  h1 = ((MessageCatalog) this.msgCats.get(k1)).getHitCount();
                  // Strict less-than keeps the first entry seen among equal hit counts. Hashtable
                  // enumeration order is not defined, so which of several equal catalogs is
                  // removed cannot be predicted.
                  if (h1 < hitCount)
                  {
                     hitCount = h1;
                     oldKey = k1;
                  }
               }
               this.msgCats.remove(oldKey);
            }
            this.msgCats.put(name, messageCatalog);
         }
      }
      return messageCatalog;
   }

   /**
    * Returns the record separator for a traditional log event record.
    * 
    * @return the record separator.
    */
   public String getSeparator()
   {
      return this.separator;
   }

   /**
    * Return the text for a LogEvent. The text is either retrieved directly from
    * the LogEvent by calling LogEvent.getText() or, if no text is set, looked up
    * by the LogEvent's message key in its message catalog. A stack trace, if
    * set, is appended.
    * 
    * @param logEvent the LogEvent to extract the text from.
    * 
    * @return the text for the LogEvent.
    * 
    * @see LogEvent#getText()
    * @see LogEvent#getStackTrace()
    */
   protected String getText(LogEvent logEvent)
   {
      StringBuffer buffer;
      String stackTrace;

      buffer = new StringBuffer(256);
      // Insert a new line and the stack trace if one has been set.
      buffer.append(this.getMessage(logEvent));
      stackTrace = logEvent.getStackTrace();
      if (stackTrace != null)
      {
         // A newline and indent separate the trace only from literal text. When the message came
         // from a catalog key, or is empty, the trace follows it directly.
         if (logEvent.getText() != null)
         {
            buffer.append(this.lineSep);
            buffer.append(INDENT);
         }
         buffer.append(stackTrace);
      }
      else
      {
         // The record ends with the line separator only when there is no stack trace; nothing is
         // added after a trace.
         buffer.append(this.lineSep);
      }
      return buffer.toString();
   }

   /**
    * Get the Time as a String in the SimpleDateFormat format - hours:minutes:sec.
    * 
    * @param timeMillis milliseconds since 1970.
    * @return a String object representing the time.
    */
   public String getTime(long timeMillis)
   {
      String text;

      // guard against multiple threads formatting the time at the same time
      synchronized (this.timeLock)
      {
         StringBuffer buffer;

         // The scratch Date, buffer and FieldPosition are shared by all callers, so they are only
         // touched while holding timeLock.
         this.time.setTime(timeMillis);
         this.timeBuffer.setLength(0);
         buffer = this.timeFormat.format(
               this.time, this.timeBuffer, this.timeField);
         if (this.wantIso8601TimeZone == true)
         {
            int offset = this.timeFormat.getTimeZone().getOffset(timeMillis);
            // Comparing the offset on every call clears the cached zone string when the offset
            // changes, for example across a daylight time switch, so the next call rebuilds it.
            if (offset != this.iso8601Offset)
            {
               this.iso8601Offset = offset;
               this.iso8601TimeZone = null;
            }
            // The zone is appended with no separator, so the default pattern yields text such as
            // 13:45:07.250+01:00.
            buffer.append(this.getIso8601TimeZone());
         }
         text = buffer.toString();
      }

      return text;
   }

   /**
    * Returns a representation of the current SimpleDateFormat object.
    * 
    * @return a representation of the current SimpleDateFormat object.
    */
   public SimpleDateFormat getTimeFormat()
   {
      return this.timeFormat;
   }

   /**
    * Calculate the day that corresponds to <code>timeMillis</code> taking
    * into account daylight time savings and the current time zone.
    * 
    * @param timeMillis milliseconds since 1970.
    * @return a long representing the number of days since 1970.
    */
   public long getToday(long timeMillis)
   {
      int rawOffset;

      rawOffset = TimeZone.getDefault().getRawOffset();
      if (this.daylightTime == true)
      {
         rawOffset += MS_IN_HOUR;
      }
      // The result is a local day number, not a UTC one. With a raw offset of +01:00 and the
      // daylight flag set, 7200000 is added, so 169200000 (23:00 UTC on day 1) gives 176400000 /
      // 86400000 = 2. The flag used is the one stored at the last reformat, not one worked out for
      // timeMillis.
      return ((timeMillis + rawOffset) / MS_IN_DAY);
   }

   /**
    * Retrieves the log file trailer.
    * 
    * @return a <code>null</code> String.
    */
   public String getTrailer()
   {
      return null;
   }

   /**
    * Initialize the date and time formatters and the cached formatted date.
    */
   private void init()
   {
      long timeMillis;
      TimeZone timeZone;

      timeZone = TimeZone.getDefault();

      // Each setter already formats the date; init formats it again once the time zone and
      // daylight flag are set.
      this.setDateFormat(this.DEFAULT_DATE_FORMAT);
      this.dateFormat.setTimeZone(timeZone);

      this.setTimeFormat(this.DEFAULT_TIME_FORMAT);
      this.timeFormat.setTimeZone(timeZone);

      timeMillis = System.currentTimeMillis();
      // daylightTime must be set before getToday, which adds an hour when it is true.
      this.daylightTime = this.isDaylightTime(timeMillis);
      this.today = this.getToday(timeMillis);
      this.formattedDate = this.formatDate(timeMillis);
   }

   /**
    * Return <code>true</code> if daylight time saving is in effect for
    * <code>timeMillis</code> else return <code>false</code>.
    * 
    * @param timeMillis milliseconds since 1970 (GMT).
    * @return <code>true</code> if daylight time saving is in effect for
    *         <code>timeMillis</code> else <code>false</code>.
    */
   public boolean isDaylightTime(long timeMillis)
   {
      boolean inDaylightTime;

      inDaylightTime = false;
      if (TimeZone.getDefault().inDaylightTime(new Date(timeMillis)) == true)
      {
         inDaylightTime = true;
      }
      return inDaylightTime;
   }

   /**
    * Specifies the configuration for this LogNode.
    * 
    * @param properties the configuration property list.
    */
   public void setConfig(Properties properties)
   {
      String value;

      // Set the JavaBean attribute values...
      super.setConfig(properties);

      // Date format...
      value = properties.getProperty("dateFormat"); //$NON-NLS-1$
      if (value != null)
      {
         // Check if this is a localized date format...
         if (value.equals(LogConstants.LOCALIZED_DATE_TIME) == true)
         {
            this.localizedDate = true;
            this.setDateFormat();
         }
         else
         {
            this.localizedDate = false;
            this.setDateFormat(value);
         }
      }
      // Time format...
      value = properties.getProperty("timeFormat"); //$NON-NLS-1$
      if (value != null)
      {
         // Check if this is a localized date format...
         if (value.equals(LogConstants.LOCALIZED_DATE_TIME) == true)
         {
            this.localizedTime = true;
            this.setTimeFormat();
         }
         else
         {
            this.localizedTime = false;
            this.setTimeFormat(value);
         }
      }
      // Separator...
      value = properties.getProperty("separator"); //$NON-NLS-1$
      if (value != null)
      {
         this.setSeparator(value);
      }
      // Maximum message catalogs...
      value = properties.getProperty("maxMsgCats"); //$NON-NLS-1$
      if (value != null)
      {
         // A non-numeric value throws NumberFormatException from the Integer constructor. Setting
         // this value also empties the message catalog cache.
         this.setMaxMessageCatalogs(new Integer(value));
      }
      // Locale codes...
      value = properties.getProperty("locale"); //$NON-NLS-1$
      // Locale codes are applied last, so a localized date or time format requested in the same
      // properties is built from the locale held before this call.
      if (value != null)
      {
         this.setLocaleCodes(value);
      }
   }

   /**
    * Sets the date format to the current locale.
    */
   public void setDateFormat()
   {
      try
      {
         // getDateInstance is declared to return a DateFormat. If the result is not a
         // SimpleDateFormat, the cast fails and the catch falls back to the default pattern.
         this.dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(
               DateFormat.SHORT, this.getLocale());
      }
      catch (Exception ex)
      {
         this.dateFormat = new SimpleDateFormat();
         // This formats once using the new object's default zone; the zone is then set and the
         // date reformatted again below.
         this.setDateFormat(DEFAULT_DATE_FORMAT);
      }
      // Set the date time zone...
      this.dateFormat.setTimeZone(TimeZone.getDefault());
      // Reformat the date...
      this.formattedDate = this.formatDate(System.currentTimeMillis());
   }

   /**
    * Set the SimpleDateFormat dateformat to use to pretty print
    * <code>date</code> in LogEvent records. A <code>null</code> pattern is
    * reported as an error and ignored.
    * 
    * @param date the SimpleDateFormat dateformat pattern.
    */
   public void setDateFormat(String date)
   {
      if (date != null)
      {
         this.dateFormat.applyPattern(date);
         // Reformat the date...
         this.formattedDate = this.formatDate(System.currentTimeMillis());
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_NULL_PARM", getClass().getName() + ".setDateFormat(String)")); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

   /**
    * Set the SimpleDateFormat dateformat to use to pretty print
    * <code>date</code> in LogEvent records. A <code>null</code> format is
    * reported as an error and ignored.
    * 
    * @param date the SimpleDateFormat dateformat.
    */
   public void setDateFormat(SimpleDateFormat date)
   {
      if (date != null)
      {
         // The caller's object is stored as is, without setting its time zone, and is then used
         // under dateLock. Later changes the caller makes to it show in the output.
         this.dateFormat = date;
         // Reformat the date...
         this.formattedDate = this.formatDate(System.currentTimeMillis());
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_NULL_PARM", getClass().getName() + ".setDateFormat(SimpleDateFormat)")); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

   /**
    * Set the Locale. The message catalogs include an extension for each
    * supported Locale. For example, Queue_en_US.properties for English language
    * and United States locale.
    * 
    * @param locale The locale to be set
    * @see Locale
    */
   public void setLocale(Locale locale)
   {
      if (locale != null)
      {
         this.locale = locale;
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_NULL_PARM", getClass().getName() + ".setLocale")); //$NON-NLS-1$
      }
   }

   /**
    * Used internally by the configuration engine to set the locale.
    * 
    * @param locale - the locale codes in the format
    *           <code>language[_country[_variant]]</code>.
    */
   public void setLocaleCodes(String locale)
   {
      if (locale != null)
      {
         // Get the the language, country and variant codes
         this.localeCodes = locale;
         // StringTokenizer skips empty tokens, so "en__X" yields two tokens, en and X. For "en_US"
         // the result is new Locale("en", "US").
         StringTokenizer st = new StringTokenizer(locale, "_"); //$NON-NLS-1$
         int size = st.countTokens();
         String[] elements = new String[size];

         // Load the array in the order of the locale's
         // constructor arguments.
         for (int i = 0; i < elements.length; i++)
         {
            elements[i] = st.nextToken();
         }

         Locale newLocale = null;

         switch (size)
         {
            case 1: // language (or country)
            {
               String langOrCountry = new String(elements[0]);
               newLocale = new Locale(langOrCountry, ""); //$NON-NLS-1$
               break;
            }
            case 2: // lang_country (or country_variant)
            {
               // Construct the locale using the language, country contained
               // in the code string.
               String langOrCountry = new String(elements[0]);
               String countryOrVariant = new String(elements[1]);
               newLocale = new Locale(langOrCountry, countryOrVariant);
               break;
            }
            case 3: // lang_country_variant
            {
               String langOrCountry = new String(elements[0]);
               String countryOrVariant = new String(elements[1]);
               String variant = new String(elements[2]);
               newLocale = new Locale(langOrCountry, countryOrVariant, variant);
               break;
            }
            // An empty string, or more than three parts, leaves the locale unchanged, although
            // localeCodes has already been replaced above.
            default:
            {
               // Leave it as is.
            }
         }
         if (newLocale != null)
         {
            setLocale(newLocale);
         }
      }
      else
      {
         LogUtil
               .errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM", //$NON-NLS-1$
                   getClass().getName() + ".setLocaleCodes")); //$NON-NLS-1$
      }
   }

   /**
    * Set the maximum number of message catalogs that may be cached by the
    * Formatter.
    * 
    * @param maximum the number of cached message catalogs.
    */
   public void setMaxMessageCatalogs(int maximum)
   {
      // Zero or negative values are reported and the previous maximum is kept.
      if (maximum > 0)
      {
         this.maxMessageCatalogs = maximum;
         // Replacing the table discards all cached catalogs, even when the maximum is unchanged.
         this.msgCats = new Hashtable(this.maxMessageCatalogs);
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_BAD_PARM", new Integer(maximum),
               getClass().getName() + ".setMaxMessageCatalogs")); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

   /**
    * Set the record separator to use in pretty printing a log event record.
    * 
    * @param separator the record separator.
    */
   public void setSeparator(String separator)
   {
      if (separator != null)
      {
         this.separator = separator;
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_NULL_PARM", getClass().getName() + ".setSeparator")); //$NON-NLS-1$
      }
   }

   /**
    * Sets the time format to the current locale.
    */
   public void setTimeFormat()
   {
      try
      {
         // If the result is not a SimpleDateFormat, the cast fails and the default pattern is
         // used. No reformat follows because getTime formats on every call.
         this.timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(
               DateFormat.SHORT, this.getLocale());
      }
      catch (Exception ex)
      {
         this.timeFormat = new SimpleDateFormat();
         this.setTimeFormat(DEFAULT_TIME_FORMAT);
      }
      // Set the time time zone...
      this.timeFormat.setTimeZone(TimeZone.getDefault());
   }

   /**
    * Set the SimpleDateFormat timeformat to use to pretty print
    * <code>time</code> in LogEvent records. A <code>null</code> pattern is
    * reported as an error and ignored.
    * 
    * @param time the SimpleDateFormat timeformat pattern.
    */
   public void setTimeFormat(String time)
   {
      if (time != null)
      {
         // This takes effect on the next getTime call, since times are never cached.
         this.timeFormat.applyPattern(time);
         time.equals(DEFAULT_TIME_FORMAT);
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_NULL_PARM", getClass().getName() + ".setTimeFormat(String)")); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

   /**
    * Set the SimpleDateFormat timeformat to use to pretty print
    * <code>time</code> in LogEvent records. A <code>null</code> format is
    * reported as an error and ignored.
    * 
    * @param time the SimpleDateFormat timeformat.
    */
   public void setTimeFormat(SimpleDateFormat time)
   {
      if (time != null)
      {
         this.timeFormat = time;
      }
      else
      {
         LogUtil.errorMsg(LogUtil.getLogMsg(
               "ERR_NULL_PARM", getClass().getName() + ".setTimeFormat(SimpleDateFormat)")); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

}
