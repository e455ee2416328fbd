/*
 * Holds the platform line separator, read once when the class loads.
 */
package nbi.util;

public class StringUtil {
    public static final String lineSeparator = System.getProperty("line.separator");
}
