package com.ibm.scm.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle whose lookups fall back to a default text supplied by the
 * caller. Neither a missing bundle nor a missing key throws, so the bundle can
 * be loaded in field initialisers.
 */
public class DefaultableResourceBundle {

    /**
     * The wrapped bundle, or null when it could not be found.
     */
    private ResourceBundle bundle;

    /**
     * The locale used to format messages.
     */
    private Locale locale;

    /**
     * Constructor.
     * @param bundle the wrapped bundle, may be null
     * @param locale the locale
     */
    private DefaultableResourceBundle(ResourceBundle bundle, Locale locale) {
        this.bundle = bundle;
        this.locale = locale;
    }

    /**
     * Loads the named bundle for the given locale.
     * @param baseName the bundle's base name
     * @param locale the locale
     * @return the bundle; lookups return their defaults when the bundle is missing
     */
    public static DefaultableResourceBundle getBundle(String baseName, Locale locale) {
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle(baseName, locale);
        } catch(MissingResourceException mre) {
            // lookups use their defaults
        }
        return new DefaultableResourceBundle(bundle, locale);
    }

    /**
     * Gets the text for a key.
     * @param key the key
     * @param defaultValue the text returned when the key is missing
     * @return the text
     */
    public String getString(String key, String defaultValue) {
        if(bundle != null) {
            try {
                return bundle.getString(key);
            } catch(MissingResourceException mre) {
                // use the default
            }
        }
        return defaultValue;
    }

    /**
     * Gets the text for a key with its {0} insert filled in.
     * @param key the key
     * @param defaultPattern the pattern used when the key is missing
     * @param arg the insert
     * @return the formatted text
     */
    public String getFormattedString(String key, String defaultPattern, Object arg) {
        return new MessageFormat(getString(key, defaultPattern), locale).format(new Object[] { arg });
    }
}
