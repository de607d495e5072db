package com.ibm.jac.utils;

import com.ibm.log.util.MessageCatalog;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A MessageFormat that keeps lone apostrophes of the pattern: they are
 * doubled before the pattern is applied, as the logging toolkit's
 * message catalog does, so "can't {0}" formats as "can't x" instead of
 * losing the apostrophe and the insert.
 */
public class FixMessageFormat extends MessageFormat
{
  public static final String COPYRIGHT = CopyRight.COPYRIGHT;

  private static final String CLASS_NAME = "com.ibm.jac.utils.FixMessageFormat";

  static final long serialVersionUID = 1L;

  /**
   * Gives access to the pattern fix of MessageCatalog.
   */
  private static class PatternFixer extends MessageCatalog
  {
    PatternFixer()
    {
      super((ResourceBundle) null, Locale.getDefault());
    }

    String fix(String pattern)
    {
      return fixPattern(pattern);
    }
  }

  private static final PatternFixer fixer = new PatternFixer();

  /**
   * Constructor
   *
   * @param pattern  message pattern, lone apostrophes allowed
   * @param locale   locale of the formats
   */
  public FixMessageFormat(String pattern, Locale locale)
  {
    super(fixer.fix(pattern), locale);
  }
}
