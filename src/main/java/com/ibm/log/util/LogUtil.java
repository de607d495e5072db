package com.ibm.log.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers shared by the toolkit: toolkit message lookup, stderr output in the console code
 * page, per-file resource class loaders and small string and Vector conversions.
 */
public class LogUtil
{
  private static final String CR = "(C) Copyright Sample Vendor 1998, 2001.";
  public static final String LOG_MSG_CAT
       = "com.ibm.log.util.Msgs";   // Name of message catalog class
  private static final String MISSING_MSG_CAT
      = "The Logging Toolkit message file, " + LOG_MSG_CAT
      + ", was not found.  No toolkit messages can be displayed.";
  private static MessageCatalog msgs = null;    // Message catalog object
  private static Hashtable localeToCodePage;
  private static PrintWriter errWriter;        // Output writer for stderr

  // Initialize message catalog and other static attributes.
  static {
    // Verify message catalog exists before instantiating msgs.
    try {
      // Probe for the bundle first. MessageCatalog catches MissingResourceException and keeps a
      // null bundle, so without this check msgs would be non-null but unable to produce any
      // message.
      ResourceBundle.getBundle(LogUtil.LOG_MSG_CAT);
      msgs = new MessageCatalog(LogUtil.LOG_MSG_CAT);
    } catch (MissingResourceException mre) {
      String line_sep = System.getProperty("line.separator");
      // errWriter is not created yet, so this goes to System.err. The text is a fixed constant
      // because getLogMsg returns "" while msgs is null.
      LogUtil.errorMsg(line_sep + MISSING_MSG_CAT + line_sep);
    }

    // The fields declared after this block have their initializers run after it. While msgs was
    // being built above, they still held default values, so the catalog bundle was loaded without
    // any registered class loader.
    localeToCodePage = new Hashtable();
    errWriter = null;

    // Console code pages for the most likely locales in a Windows
    // command window.
    localeToCodePage.put("cs", "Cp852"); // Czech
    localeToCodePage.put("da", "Cp850"); // Danish
    localeToCodePage.put("en", "Cp850"); // English
    localeToCodePage.put("de", "Cp850"); // German
    localeToCodePage.put("es", "Cp850"); // Spanish
    localeToCodePage.put("fi", "Cp850"); // Finnish
    localeToCodePage.put("fr", "Cp850"); // French
    localeToCodePage.put("hu", "Cp852"); // Hungarian
    localeToCodePage.put("it", "Cp850"); // Italian
    localeToCodePage.put("nl", "Cp949"); // Dutch
    localeToCodePage.put("no", "Cp850"); // Norwegian
    localeToCodePage.put("pl", "Cp852"); // Polish
    localeToCodePage.put("pt", "Cp850"); // Portuguese
    localeToCodePage.put("ru", "Cp866"); // Russian
    localeToCodePage.put("sl", "Cp852"); // Slovenian
    localeToCodePage.put("sv", "Cp850"); // Swedish
    localeToCodePage.put("tr", "Cp857"); // Turkish

    // Create a PrintWriter for stderr, using the console code page
    // if one is known for the default locale.
    try {
      OutputStreamWriter ow;
      // This reads localeToCodePage, so the table must be filled before this point.
      String defCP = getConsoleCodePage();

      if (defCP != null) {
        // An unsupported code page name throws here. The catch below then leaves errWriter null,
        // and errorMsg falls back to System.err.
        ow = new OutputStreamWriter(System.err, defCP);
      } else {
        ow = new OutputStreamWriter(System.err);
      }

      // Autoflush is on, so each println reaches the console at once.
      errWriter = new PrintWriter(ow, true);
    } catch (Exception e) {
      // Use System.err if something goes wrong.
    }
  }

  // Default class loader for resources.
  private static ClassLoader defaultResourceLoader = null;

  // Map containing the class loader for each file name as the key.
  private static HashMap resourceLoaders = null;

  // Lock for resourceLoaders.
  private static Object resourceLoaderMapLock = new Object();

  // Convert an array to a Vector of the elements' string values.
  public static Vector arrayToVector(Object[] source) {
    // Returns null for a null array and an empty Vector for an empty one. Every element must be
    // non-null because toString is called on each.
    Vector result = null;

    if (source != null) {
      result = new Vector();

      for (int i=0; i<source.length; i++) {
        result.addElement(source[i].toString());
      }
    }

    return result;
  }

  // Check Object array for null elements.
  // If none are found, return original array.
  // If null elements are found return a new Object array
  // with a message that a null element was found in place
  // of each null element.
  public static Object[] checkNullObjects(Object[] parms) {
    // The caller's array is never modified. If it holds nulls, a copy is returned with each null
    // replaced by the NULL_OBJECT text, which is "" when the toolkit catalog is missing.
    String nullObjectMsg = null;
    Object[] newList     = null;

    if (parms != null) {
      for (int i=0; i<parms.length; i++) {
        // If we find a null object ...
        if (parms[i] == null) {
          // Get the standard message.
          if (nullObjectMsg == null) {
            nullObjectMsg = getLogMsg("NULL_OBJECT");
          }

          // If this is our first null, create the return array.
          if (newList == null) {
            // The copy is made only at the first null. Arrays without nulls cost no allocation and
            // are returned as the same instance.
            newList = new Object[parms.length];

            // Copy existing objects to the new array.
            for (int j=0; j<parms.length; j++) {
              newList[j] = parms[j];
            }
          }

          // Put the message instead of the null object.
          newList[i] = nullObjectMsg;
        }
      }
    }

    // If there were no nulls, return original array.
    // Otherwise return array with messages.
    return ((newList == null) ? parms : newList);
  }

  // Return new instance of specified object using the default constructor.
  // Return null on error.
  public static Object createObject(String name) {
    // The class needs a public no-argument constructor. Any failure to load or instantiate it
    // prints a message and stack trace and returns null.
    Object result    = null;
    ClassLoader loader;

    if (name != null) {
      // Get the class loader registered for the specified name.
      loader = getClassLoaderForResource(name);

      // If no class loader was registered for the specified name,
      // use the class loader of LogUtil.
      if (loader == null) {
        loader = LogUtil.class.getClassLoader();
      }

      // Load the class with the class loader if there is one,
      // otherwise with Class.forName.
      try {
        Class tempClass;

        if (loader != null) {
          tempClass = loader.loadClass(name);
        } else {
          // This is reached only when no registered, default or LogUtil loader exists.
          tempClass = Class.forName(name);
        }

        result = tempClass.newInstance();

      } catch (Exception e) {
        errorMsg(getLogMsg("ERR_OBJ_CREATE", name));
        e.printStackTrace();
      }
    }

    return result;
  }

  // Display error message to the standard error output.
  public static void errorMsg(String msg) {
    if (errWriter == null) {
      System.err.println(msg);
    } else {
      errWriter.println(msg);
    }
  }

  // Return the class loader associated with the specified
  // file name.  If there isn't one return the default class loader.
  public static ClassLoader getClassLoaderForResource(String fileName) {
    if (fileName == null) {
      errorMsg(getLogMsg("ERR_NULL_PARM",
          "com.ibm.log.util.LogUtil." + "getClassLoaderForResource"));
      return null;
    }

    ClassLoader loader = null;

    if (resourceLoaders != null) {
      loader = (ClassLoader)resourceLoaders.get(fileName);
    }

    // If there wasn't one specifically for this filename,
    // return the default class loader.
    if (loader == null) {
      loader = defaultResourceLoader;
    }

    return loader;
  }

  // Return the code page for the default locale's country.
  // If that code page isn't in the hash table return null
  // to allow the default Java behavior to occur.
  public static String getConsoleCodePage() {
    // Returns null except on Windows, where the table is consulted. For example, locale de_CH
    // misses on "de_CH" and then finds "de", giving Cp850.
    String result  = null;
    String OS      = null;

    OS = System.getProperty("os.name");

    if ( (OS != null) && (OS.startsWith("Windows")) ) {
      String language;
      String country;

      // Get the default locale's language and country.
      Locale defaultLocale = Locale.getDefault();

      language = defaultLocale.getLanguage();
      country  = defaultLocale.getCountry();

      // Find the code page for this country in the hash
      // table.  The key is the language_country for the code page.
      result = (String)localeToCodePage.get(language + "_" + country);

      // If that didn't work try the language portion of the key.
      // Otherwise use the default JRE behavior.
      if (result == null) {
        // The table above holds only language codes, so in practice this language-only lookup is
        // the one that matches.
        result = (String)localeToCodePage.get(language);
      }
    }

    return result;
  }

  // Return the default class loader for resources.
  public static ClassLoader getDefaultResourceClassLoader() {
    return defaultResourceLoader;
  }

  // Return a log message identified by key.
  public static String getLogMsg(String key) {
    return getLogMsg(key, (Object[]) null);
  }

  // Create a log message with the argument substituted in the
  // specified message.  See getLogMsg(String, Object[]).
  public static String getLogMsg(String key, Object arg) {
    return getLogMsg(key, new Object[] {arg});
  }

  public static String getLogMsg(String key, Object arg1, Object arg2) {
    return getLogMsg(key, new Object[] {arg1, arg2});
  }

  // Return log message specified by key.  The
  // message is assumed to contain tokens like {#} where # is actually a
  // number corresponding to a parameter to be substituted in place
  // of the token, and array arg contains the array of parameters.
  // Returns an empty string if the message catalog is not available.
  public static String getLogMsg(String key, Object[] arg) {
    String result = "";

    if (msgs != null) {
      result = msgs.getMessage(key, arg);
    }

    return result;
  }

  // Pad string on the right to bring to specified length.
  public static String left(String source, int length) {
    return left(source, length, " ");
  }

  // Pad string on the right to bring to specified length with specified pad.
  // A longer string is truncated to the specified length.
  public static String left(String source, int length, String pad) {
    // A null source returns null. For example, left("abc", 5) gives "abc  " and left("abcdef", 4)
    // gives "abcd". The whole pad string is appended each time, so left("ab", 5, "xy") gives
    // "abxyxy", one character longer than requested.
    String result = source;

    if (source != null) {
      if (source.length() < length) {
        while (result.length() < length) {
          result = result + pad;
        }
      } else {
        if (source.length() > length) {
          result = source.substring(0, length);
        }
      }
    }

    return result;
  }

  // Remove the association of the specified fileName with the
  // class loader for it.
  public static void removeClassLoaderForResource(String fileName) {
    if (fileName == null) {
      errorMsg(getLogMsg("ERR_NULL_PARM",
          "com.ibm.log.util.LogUtil." + "removeClassLoaderForResource"));
    } else {
      synchronized (resourceLoaderMapLock) {
        if (resourceLoaders != null) {
          resourceLoaders.remove(fileName);
        }
      }
    }
  }

  // Return a string where all occurrences of oldString within
  // source have been replaced by newString.
  public static String replace(String source, String oldString,
      String newString) {

    // If any argument is null, the source is returned unchanged.
    if ( (source != null) && (oldString != null) && (newString != null) ) {
      // If 'oldString' is not in the source, we're done...
      int index = source.indexOf(oldString);

      if (index == -1) {
        return source;
      }

      // Otherwise, we re-create the string with a replacement and
      // continue.

      // Here we get the head and tail portions of the string.
      String head = source.substring(0, index) + newString;
      // Only the tail after the replacement is searched again, so inserted text is never
      // rescanned. For example, replace("aaa", "a", "aa") gives "aaaaaa".
      String tail = source.substring(index + oldString.length(),
          source.length());

      // Return the head plus the head-replaced tail.
      return (head + replace(tail, oldString, newString) );
    }

    return source;
  }

  // Establish the correspondence between the specified fileName and
  // the class loader specified for it.
  public static void setClassLoaderForResource(ClassLoader cl,
      String fileName) {
    if ( (cl != null) && (fileName != null) ) {
      synchronized (resourceLoaderMapLock) {
        if (resourceLoaders == null) {
          // The map is created on first registration, under the same lock that is used for
          // removal.
          resourceLoaders = new HashMap();
        }

        resourceLoaders.put(fileName, cl);
      }
    } else {
      errorMsg(getLogMsg("ERR_NULL_PARM",
          "com.ibm.log.util.LogUtil." + "setClassLoaderForResource"));
    }
  }

  // Set the default class loader for resources.
  public static void setDefaultResourceClassLoader(ClassLoader cl) {
    if (cl == null) {
      errorMsg(getLogMsg("ERR_NULL_PARM",
          "com.ibm.log.util.LogUtil." + "setDefaultResourceClassLoader"));
    } else {
      defaultResourceLoader = cl;
    }
  }

  // Split a whitespace separated string into a Vector of tokens.
  public static Vector stringToVector(String source) {
    Vector result = null;

    if (source != null) {
      result = new Vector();

      // The default StringTokenizer delimiters split on spaces, tabs, newlines, carriage returns
      // and form feeds. A blank string gives an empty Vector, not null.
      StringTokenizer st = new StringTokenizer(source);
      String t;

      while (st.hasMoreTokens() ) {
        t = st.nextToken().trim();
        result.addElement(t);
      }
    }

    return result;
  }

  // Reformat a Vector as a blank separated value string.
  public static String vectorToString(Vector theVector) {
    String result = null;
    StringBuffer valueBuf;

    if (theVector != null) {
      Enumeration e = theVector.elements();
      valueBuf = new StringBuffer();

      while (e.hasMoreElements() ) {
        Object o = e.nextElement();
        valueBuf.append(o);
        valueBuf.append(" ");
      }

      // The trim drops the trailing separator. For example, [a, b] gives "a b" and an empty Vector
      // gives "". A null element appears as "null".
      result = valueBuf.toString().trim();
    }

    return result;
  }
}
