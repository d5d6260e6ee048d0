package taxi.gps.client.core.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Without args the format is returned as it is, so a "%" in it is kept.
     */
    public static String getFormattedString(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
