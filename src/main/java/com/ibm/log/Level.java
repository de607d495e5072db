package com.ibm.log;

/**
 * The severity of a log event.  The levels are singletons, ordered from
 * the most detailed (ALL) to none (OFF), and may be compared with
 * <code>==</code>.  A logger records an event when the event's level is
 * at or above the logger's configured <code>level</code>.
 */
public class Level {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    public static final Level ALL = new Level("ALL", 0);
    public static final Level DEBUG_MAX = new Level("DEBUG_MAX", 10);
    public static final Level DEBUG_MID = new Level("DEBUG_MID", 20);
    public static final Level DEBUG_MIN = new Level("DEBUG_MIN", 30);
    public static final Level INFO = new Level("INFO", 40);
    public static final Level WARN = new Level("WARN", 50);
    public static final Level ERROR = new Level("ERROR", 60);
    public static final Level FATAL = new Level("FATAL", 70);
    public static final Level OFF = new Level("OFF", 100);

    private static final Level[] LEVELS = {
        ALL, DEBUG_MAX, DEBUG_MID, DEBUG_MIN, INFO, WARN, ERROR, FATAL, OFF
    };

    private final String name;
    private final int value;

    private Level(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the level with the given name (as used by the
     * <code>level</code> configuration key), ignoring case.
     *
     * @param name The level name, for example <code>INFO</code>.
     * @return The level or <code>null</code> if the name is unknown.
     */
    public static Level getLevel(String name) {
        if (name != null) {
            for (int i = 0; i < LEVELS.length; i++) {
                if (LEVELS[i].name.equalsIgnoreCase(name.trim())) {
                    return LEVELS[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the numeric value that orders the levels.
     *
     * @return The value, higher is more severe.
     */
    public int intValue() {
        return value;
    }

    public String toString() {
        return name;
    }
}
