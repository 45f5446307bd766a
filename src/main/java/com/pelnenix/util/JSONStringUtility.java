package com.pelnenix.util;

/**
 * Conversions between the server's JSON names (snake_case) and the app's Java names (camelCase, ClassName).
 */
public final class JSONStringUtility {

    private JSONStringUtility() {
    }

    /**
     * @return the name in camelCase: "first_name" becomes "firstName"; null for null
     */
    public static String camelizeString(String string) {
        return camelize(string, false);
    }

    /**
     * @return the name as a class name: "schedule_item" becomes "ScheduleItem"; null for null
     */
    public static String stringToClassName(String string) {
        return camelize(string, true);
    }

    /**
     * @return the name with its words in lower case joined by the delimiter:
     * "ScheduleItem" and "_" give "schedule_item"; null for null
     */
    public static String deCamelizeStringWithDelimiter(String string, String delimiter) {
        if (string == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(string.length() + 4);
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isUpperCase(c)) {
                boolean wordStart = i > 0 && (Character.isLowerCase(string.charAt(i - 1))
                        || Character.isDigit(string.charAt(i - 1))
                        || (i + 1 < string.length() && Character.isLowerCase(string.charAt(i + 1))
                        && Character.isUpperCase(string.charAt(i - 1))));
                if (wordStart && result.length() > 0 && !result.toString().endsWith(delimiter)) {
                    result.append(delimiter);
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * @return the name in snake_case: "ScheduleItem" becomes "schedule_item"; null for null
     */
    public static String underscoreString(String string) {
        return deCamelizeStringWithDelimiter(string, "_");
    }

    private static String camelize(String string, boolean upperFirst) {
        if (string == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(string.length());
        boolean upperNext = upperFirst;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '_') {
                upperNext = result.length() > 0 || upperFirst;
                continue;
            }
            if (upperNext) {
                result.append(Character.toUpperCase(c));
                upperNext = false;
            } else if (result.length() == 0) {
                result.append(upperFirst ? Character.toUpperCase(c) : Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
