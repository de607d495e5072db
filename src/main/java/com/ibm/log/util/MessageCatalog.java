package com.ibm.log.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps a ResourceBundle and one shared MessageFormat. The formatter is reused for every message,
 * so all pattern changes and formatting must run under formatLock.
 */
public class MessageCatalog
{
  private static final String CR = "(C) Copyright Sample Vendor 1998, 2001.";

  // Special characters
  private static final char CURLY_BRACE_LEFT  = '{';
  private static final char CURLY_BRACE_RIGHT = '}';
  private static final char SINGLE_QUOTE      = '\'';

  // States for processing the pattern
  private static final int STATE_INITIAL        = 0;
  private static final int STATE_SINGLE_QUOTE   = 1;
  private static final int STATE_LITERAL_BRACE  = 2;
  private static final int STATE_MSG_ELEMENT    = 3;

  private static boolean debugMode = false;
  /**
   * Counts calls to formatMessage. Messages reporting a missing key or bundle are not counted.
   */
  private int            hitCount  = 0;

  private Locale   locale;
  private MessageFormat msgFormatter = new MessageFormat("");
  private Object        formatLock = new Object();
  private ResourceBundle msgBundle;
  private String         baseName;

  /**
   * Constructor
   *
   * @param baseName Name of properties/class file containing the resources
   */
  public MessageCatalog(String baseName) {
    this(baseName, null);
  }

  /**
   * Constructor
   *
   * @param baseName Name of properties/class file containing the resources
   * @param locale Locale to use when retrieving the appropriate resource bundle
   */
  public MessageCatalog(String baseName, Locale locale) {
    this.baseName  = baseName;
    this.msgBundle = null;

    if (locale == null) {
      locale = Locale.getDefault();
    }

    setLocale(locale);
  }

  /**
   * Constructor uses default Locale for ResourceBundle
   *
   * @param msgBundle Resource bundle containing messages
   */
  public MessageCatalog(ResourceBundle msgBundle) {
    this(msgBundle, null);
  }

  /**
   * Constructor
   *
   * @param msgBundle Resource bundle containing messages
   * @param locale Locale to use when presenting messages
   */
  public MessageCatalog(ResourceBundle msgBundle, Locale locale) {
    this.msgBundle = msgBundle;
    this.baseName  = null;

    if (locale == null) {
      locale = Locale.getDefault();
    }

    setLocale(locale);
  }

  /** Fix the specified pattern for MessageFormat.
   * MessageFormat treats a single quote as the start of quoted text.
   * To keep lone apostrophes in the message, single quotes that are not
   * already doubled and do not quote a brace are doubled.
   *
   * @param pattern Message pattern to be fixed.
   * @return A string with possibly some additional single quotes.
   */
  protected String fixPattern(String pattern) {
    // Examples: "Can't open {0}" becomes "Can''t open {0}". "It''s" stays as it is. "'{0}'" stays
    // as it is, so the braces print literally. "end'" becomes "end''". Quotes inside {...} are
    // never changed.
    if (pattern.indexOf(SINGLE_QUOTE) == -1) {
      return pattern;
    } else {
      // We found one, so fix it.
      int          patternLength = pattern.length();
      // The worst case is every character being a lone quote, which doubles the length.
      StringBuffer fixedPattern = new StringBuffer(patternLength * 2);
      int       ndx;
      int          status = STATE_INITIAL;
      char         thisChar;

      // For each character in the pattern ...
      for (ndx=0; ndx<patternLength; ndx++) {
        thisChar = pattern.charAt(ndx);

        // Process the character according to the current state.
        switch (status) {

          // Initial state: An apostrophe could be the start of literal text.
          case STATE_INITIAL:
            switch (thisChar) {
              case SINGLE_QUOTE:
                // Decide on the next character whether this quote starts
                // literal text, is already doubled, or needs doubling.
                // If the pattern ends here, an extra apostrophe is
                // emitted after the loop.
                status = STATE_SINGLE_QUOTE;
                break;

              case CURLY_BRACE_LEFT:
                // This is the start of a substitution parameter.  Skip until
                // we find the end.
                status = STATE_MSG_ELEMENT;
                break;
            }

            break;

          // We have encountered a single quote.  A following brace starts
          // literal text, a following single quote means it was already
          // doubled, and anything else means it must be doubled.
          case STATE_SINGLE_QUOTE:
            switch (thisChar) {
              case CURLY_BRACE_LEFT:
              case CURLY_BRACE_RIGHT:
                  // The quote starts literal text containing a brace.
                  status = STATE_LITERAL_BRACE;
                  break;

              case SINGLE_QUOTE:
                status = STATE_INITIAL;
                break;

              // The extra quote goes in before the current character, so it sits right after the
              // original quote. For example, "a'b" gives "a''b".
              default:
                // Some other character follows the first apostrophe, so
                // add an extra apostrophe.
                fixedPattern.append(SINGLE_QUOTE);    // Added extra for MsgFormat
                status = STATE_INITIAL;
                break;
            }

            break;

          // We are in quoted literal text.  Copy the rest of
          // the text until we find the closing single quote.
          case STATE_LITERAL_BRACE:
            switch (thisChar) {

              // We found the closing single quote so switch back
              // to the initial state.
              case SINGLE_QUOTE:
                status = STATE_INITIAL;
                break;

              default:
                // Do nothing just pass the character on.
                break;
            }

            break;

          // We found an opening substitution parameter in state INITIAL.
          // Copy the rest of this element until we find the closing brace.
          case STATE_MSG_ELEMENT:
            switch (thisChar) {

              // We found the closing brace so switch back to the initial state.
              case CURLY_BRACE_RIGHT:
                status = STATE_INITIAL;
                break;

              default:
                // This is within substitution parameter delimiters so just copy it
                break;
            }

            break;
        }

        // Copy the character.
        fixedPattern.append(thisChar);
      }

      // Handle the special case for pattern ending in apostrophe.
      switch (status) {

        // Since this single apostrophe did not begin literal text,
        // double it at the end of the fixedPattern.
        case STATE_SINGLE_QUOTE:
          // This handles a pattern whose last character is a lone quote.
          fixedPattern.append(SINGLE_QUOTE);    // Add closer
          break;
      }

      // Return the new buffer.
      pattern = fixedPattern.toString();
    }

    // Return the fixed pattern.
    return pattern;
  }

  /**
   * Returns a language specific formatted message.
   *
   * @param pattern       Message pattern containing substitution parameters
   * @param parms         List of parameters to substitute
   *
   * @return              Formatted message
   */
  public String formatMessage(String pattern, Object[] parms) {
    String result = null;

    // With a null parameter array, the pattern is returned without quote fixing or formatting, so
    // a doubled '' in the bundle text stays doubled.
    if (parms != null) {
      StringBuffer  buf = new StringBuffer();
      Object[]      parmsToUse;

      // Verify the parameters don't have null values.
      parmsToUse = LogUtil.checkNullObjects(parms);

      try {
        // Set the pattern to be processed, with lone single quotes
        // doubled by fixPattern.
        //
        // Synchronize because multiple threads sharing a
        // MessageCatalog may want to translate concurrently.  Do not
        // let one applyPattern change the pattern before the other
        // thread completes its format operation and vice versa.
        synchronized(formatLock) {
          // applyPattern and format must run under one hold of the lock. Otherwise another thread
          // could replace the pattern between the two calls.
          msgFormatter.applyPattern(fixPattern(pattern));

          // Perform the formatting.
          synchronized(formatLock) {
            buf = msgFormatter.format(parmsToUse, buf, null);
          }
        }
      } catch (IllegalArgumentException iae) {
        // The pattern could not be used, so return it unformatted
        // with the parameters appended.
        buf.setLength(0);
        // applyPattern throws for a malformed pattern, and format throws when an argument does not
        // fit its element. In both cases the result becomes "pattern, p1=x, p2=y". The buffer is
        // cleared first in case format had already appended text.
        buf.append(pattern);

        for (int ndx=0; ndx<parmsToUse.length; ndx++) {
          buf.append(", p" + (ndx + 1) + "=" + parmsToUse[ndx].toString());
        }
      }

      result = buf.toString();
    } else {
      result = pattern;
    }

    // If we are in debug mode, surround the message with [].
    if (isDebugMode()) {
      result = "[" + result + "]";
    }

    // Account for it in the count.
    ++hitCount;

    return result;
  }

  /**
   * Get the first character of the message associated with the specified key.
   *
   * @param key       The message key
   *
   * @return          Requested character.
   */
  public char getChar(String key) {
    String value   = null;
    char   result;

    value = getMessage(key);

    // If we are in debug mode, need to pull the second char.
    if (isDebugMode()) {
      // In debug mode, the first character is the '[' added by formatMessage. The message must
      // therefore have at least two characters in debug mode, or one otherwise.
      result = value.charAt(1);
    } else {
      result = value.charAt(0);
    }

    return result;
  }

  /**
   * Returns the default class loader for resources.
   *
   * @return   Desired class loader or null.
   */
  public static ClassLoader getClassLoader() {
    return LogUtil.getDefaultResourceClassLoader();
  }

  /**
   * Gets the hit count.
   *
   * @return Hit count
   */
  public int getHitCount() {
    return hitCount;
  }

  /**
   * Gets an enumeration of all the keys currently available in the message
   * catalog.
   *
   * @return An Enumeration of the keys.
   */
  public Enumeration getKeys() {
    return msgBundle.getKeys();
  }

  /**
   * Get the locale for this message catalog.
   *
   * @return Locale for this message catalog
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Get message specified by key.
   *
   * @param key       Message key
   *
   * @return          Specified message
   */
  public String getMessage(String key) {
    return getMessage(key, (Object[])null);
  }

  /**
   * Get formatted message.
   *
   * @param key Message key
   * @param textArg Argument for substitution operation
   *
   * @return          Formatted message
   */
  public String getMessage(String key, Object textArg) {
    // A null textArg still produces a one-element array, so the message is formatted with the
    // NULL_OBJECT text. getMessage(key) instead passes a null array and returns the raw text.
    Object arg[]   = {textArg};
    String result = getMessage(key, arg);

    return result;
  }

  /**
   * Get a formatted message.
   *
   * @param key            Message key
   * @param textArg1 Argument 1 for substitution operation
   * @param textArg2 Argument 2 for substitution operation
   *
   * @return                 Formatted message
   */
  public String getMessage(String key, Object textArg1, Object textArg2) {
    Object arg[] = {textArg1, textArg2};
    String result = getMessage(key, arg);

    return result;
  }

  /**
   * Get message specified by key.
   *
   * @param key        Message key
   * @param parms      Parameters for substitution operation
   *
   * @return           Specified message
   */
  public String getMessage(String key, Object[] parms) {
    String value   = null;
    String result = null;

    if (msgBundle != null) {
      try {
        value = msgBundle.getString(key);
      } catch (MissingResourceException mre) {
        value = null;
      }

      if (value != null) {
        result = formatMessage(value, parms);
      }
    }

    // This method never returns null. A missing bundle or key yields a toolkit error message
    // naming the key, followed by the parameters as ", p1=..." or by "." when there are none.
    if (result == null) {

      // Description: The ResourceBundle or key for the message could not be located
      //              so no message is available.
      // User Action: Examine the message catalog to find why the message is missing.

      // If we didn't find the message, build an error message naming the key.
      StringBuffer errorBuf = new StringBuffer(256);

      // If we didn't find a message bundle ...
      if (msgBundle == null) {
        if (baseName == null) {
          errorBuf.append(LogUtil.getLogMsg("ERR_MISSING_BUNDLE_NO_FILE", key));
        } else {
          errorBuf.append(LogUtil.getLogMsg("ERR_MISSING_BUNDLE", baseName, key));
        }
      } else {
        if (baseName == null) {
          errorBuf.append(LogUtil.getLogMsg("ERR_MISSING_KEY_NO_FILE", key));
        } else {
          errorBuf.append(LogUtil.getLogMsg("ERR_MISSING_KEY", key, baseName));
        }
      }

      // In debug mode, remove the closing ']' so it can be added after
      // the parameters.
      if (isDebugMode()) {
        // debugMode is static and shared with the toolkit's own catalog, so the error text already
        // ends in ']'.
        errorBuf.deleteCharAt(errorBuf.length() - 1);
      }

      if (parms != null) {
        Object[] errParms = LogUtil.checkNullObjects(parms);

        for (int parmNum=0; parmNum<errParms.length; parmNum++) {
          errorBuf.append(", p" + (parmNum + 1) + "=" + errParms[parmNum].toString());
        }
      } else {
        errorBuf.append(".");
      }

      // If debugging, add the closing square bracket back.
      if (isDebugMode()) {
        errorBuf.append("]");
      }

      result = errorBuf.toString();
    }

    return result;
  }

  /**
   * Get unformatted message.
   *
   * @param key     Message key
   *
   * @return        Specified message
   */
  public String getUnformattedMessage(String key) {
    String result = null;

    if (msgBundle != null) {
      try {
        // Unlike getMessage, this returns null for a missing bundle or key, and applies no quote
        // fixing, formatting or debug brackets.
        result = msgBundle.getString(key);
      } catch (MissingResourceException mre) {
        result = null;
      }
    }

    return result;
  }

  /**
   * Return the status of debug mode.
   *
   * @return TRUE if messages returned are to be surrounded by '[' and ']'.
   * Otherwise return FALSE.
   */
  public static boolean isDebugMode() {
    return debugMode;
  }

  /**
   * Sets the default class loader for resources.  This class loader
   * will be asked to load any resources on behalf of any new instance of
   * MessageCatalog.
   *
   * @param cl   The ClassLoader instance to be used to load MessageCatalog
   * resources.
   */
  public static void setClassLoader(ClassLoader cl) {
    LogUtil.setDefaultResourceClassLoader(cl);
  }

  /**
   * Controls whether individual messages are to be enclosed by '[' and ']'.
   *
   * @param flag Set TRUE for messages to be surrounded with '[' and ']'.
   */
  public static void setDebugMode(boolean flag) {
    // This affects every MessageCatalog, including the one LogUtil uses for toolkit messages.
    debugMode = flag;
  }

  /**
   * Sets the Locale of this message catalog and of the MessageFormat
   * object, and reloads the resource bundle if a base name is known.
   *
   * <p><strong>If the locale is null, an error message is output, but no
   * changes are made.</strong></p>
   *
   * @param loc Locale of this message catalog
   */
  public void setLocale(Locale loc) {
    if (loc != null) {
      locale = loc;
      msgFormatter.setLocale(locale);

      if (baseName != null) {
        // Only catalogs built from a base name reload their bundle. Catalogs built from a
        // ResourceBundle change only the formatting locale.
        try {
          // Use the appropriate class loader, if any was specified.
          // Otherwise, use the default.
          ClassLoader cl = LogUtil.getClassLoaderForResource(baseName);

          // Synchronize on the class while loading the bundle.
          synchronized(MessageCatalog.class) {
             // The loader is looked up on each call. A loader registered for this base name after
             // construction takes effect only when setLocale runs again.
             if (cl == null) {
                msgBundle = ResourceBundle.getBundle(baseName, getLocale());
             } else {
                msgBundle = ResourceBundle.getBundle(baseName, getLocale(), cl);
             }
          }
        } catch (MissingResourceException mre) {
           // The previous bundle is dropped, and getMessage then reports a missing bundle for
           // every key.
           msgBundle = null; // Handle it later.
        }
      }
    } else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM", getClass().getName()
                                         + ".setLocale"));
    }
  }

  /**
   * Return the state of the message catalog.
   *
   * @return String representing the state of the message catalog.
   */
  public String toString() {
    // Name of the bundle.
    String bundleName;

    if (baseName != null) {
      bundleName = baseName;
    } else {
      bundleName = msgBundle.toString();
    }

    return ("bundle=" + bundleName + ", locale=" + getLocale().toString() +
            ", debugMode=" + isDebugMode());
  }
}
