package com.pelnenix.util;

import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Splitter;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class StringUtility
{
    public static String componentsJoinedByString(List<String> strings, String separator)
    {
        if (strings == null || strings.size() == 0 || separator == null)
        {
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (String s : strings)
        {
            result.append(s);
            result.append(separator);
        }

        result.delete(result.length() - separator.length(), result.length());
        return result.toString();
    }

    public static String stringByAddingPathComponent(String sourceString, String addedItem)
    {
        if (sourceString == null || addedItem == null)
        {
            return sourceString;
        }

        if (sourceString.endsWith("/"))
        {
            return sourceString + addedItem;
        }
        else if (sourceString.length() == 0)
        {
            return addedItem;
        }
        else
        {
            return sourceString + "/" + addedItem;
        }
    }

    public static String stringByAddingPercentEscapes(String s)
    {
        if (s == null)
        {
            return null;
        }

        try
        {
            return URLEncoder.encode(s, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            CCLogger.warn("Couldn't encode " + s);
        }
        return s;
    }

    public static String convertBase64String(String value)
    {
        if(null == value)
        {
            return null;
        }

        byte[] decodedValue = Base64.decode(value, Base64.NO_WRAP);
        return (new String(decodedValue)).trim();
    }

    public static boolean isNullOrEmpty(Object value)
    {
        boolean result;
        if (value instanceof String)
        {
            String stringValue = (String) value;
            result = TextUtils.isEmpty(stringValue) || JSONObject.NULL.toString().equalsIgnoreCase(stringValue);
        }
        else
        {
            result = JSONObject.NULL.equals(value);
        }

        return result;
    }

    /**
     * @deprecated For objects, use {@link #isNullOrEmpty(Object)} instead
     */
    @Deprecated
    public static boolean isNullOrEmpty(String str)
    {
        return  str == null ||
                str.trim().length() == 0 ||
                JSONObject.NULL.toString().equalsIgnoreCase(str);
    }

    public static String toCamelCase(String str, boolean upperFirst)
    {
        String[] words = StringUtils.split(str.toLowerCase(), "_");
        for(int i = upperFirst ? 1 : 0; i < words.length; i++)
        {
            words[i] = StringUtils.capitalize(words[i]);
        }
        return StringUtils.join(words);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix)
    {
        return s != null && prefix != null && s.toLowerCase().startsWith(prefix.toLowerCase());
    }

    public static int count(String s, char lookFor)
    {
        return StringUtility.count(s, lookFor, 0);
    }

    public static int count(String s, char lookFor, int idx)
    {
        int count = 0;

        if(s == null || s.length() == 0)
        {
            return count;
        }

        idx = s.indexOf(lookFor, idx);
        while(idx != -1)
        {
            count++;
            idx = s.indexOf(lookFor, idx + 1);
        }
        return count;
    }

    public static String getFormattedStringForPluralNumbers(final long mins, final String singular, final String plural)
    {
        return (mins == 1) ? getFormattedMinutes(singular, mins , "") : getFormattedMinutes(plural, mins , "");
    }

    public static String getFormattedMinutes(String formatString, long formatValue, String fallbackValue ){
        return (formatValue > -1) ? String.format(formatString, formatValue) : fallbackValue;
    }

    public static boolean stringInStringIgnoreCase(String lookFor, String lookIn)
    {
        if (lookFor == null || lookIn == null)
        {
            return false;
        }

        return lookFor.toLowerCase(Locale.ROOT).contains(lookIn.toLowerCase(Locale.ROOT));
    }

    public static int getWordCount(String text)
    {
        int totalWordCount = 0;
        if (!TextUtils.isEmpty(text))
        {
            Multiset<String> wordCountMap;
            Iterable<String> splitString = Splitter.onPattern(" ").omitEmptyStrings().split(text);
            wordCountMap = HashMultiset.create();
            for (String word : splitString)
            {
                wordCountMap.add(word);
            }
            totalWordCount = wordCountMap.size();
        }

        return totalWordCount;
    }

    public static String questionMarksSeperatedByDelimiter(final int numberOfValues, final String delim) {
        StringBuilder out = new StringBuilder();
        String query = "";
        for (int i = 0; i < numberOfValues; i++) {
            if(i > 0){
                out.append(" ");
            }
            out.append("?");
            if(i < numberOfValues - 1){
                out.append(delim);
            }
            query = out.toString();
        }
        return query;
    }

    /**
     * Returns the CharSequence, with whitespace removed from the end.
     * Whitespace in this case is any character for which Character.isWhitespace() returns true.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source)
    {
        if(source == null)
        {
            return "";
        }

        int i = source.length();

        // loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i)))
        {
            // do nothing
        }

        return source.subSequence(0, i+1);
    }

    /**
     * appVersionString may be of the form threeSeventy_1.2.19
     * In which case, getReleaseVersion("threeSeventy_1.2.19") will return "1.2.19"
     * Otherwise, getReleaseVersion("1.2.20") will return "1.2.20"
     */
    public static String getReleaseVersion(final String appVersionString)
    {
        final Pattern regex = Pattern.compile("(\\d+(\\.\\d+)+)"); //Looks for digits, separated by dots, such as 1.20, 1.20.30, 1.20.30.4....
        final Matcher regexMatcher = regex.matcher(appVersionString);

        if(regexMatcher.find())
        {
            String mostSpecificVersionNumber = "";
            for(int i = 0; i < regexMatcher.groupCount(); i++)
            {
                String matchedGroup = regexMatcher.group(i);

                if(matchedGroup != null && matchedGroup.length() > mostSpecificVersionNumber.length())
                {
                    //The longest matched group is the most specific version number
                    mostSpecificVersionNumber = matchedGroup;
                }
            }
            return mostSpecificVersionNumber;
        }

        return "0.00";
    }


    /**
     * returns 1 if left release version is greater than right release version
     * returns -1 if left release version is less than right release version
     * returns 0 if left and right release version are equal
     */
    public static int compareReleaseVersions(String leftReleaseString, String rightReleaseString)
    {
        String leftReleaseVersion = getReleaseVersion(leftReleaseString);
        String rightReleaseVersion = getReleaseVersion(rightReleaseString);

        String[] leftVersionNumberComponents = leftReleaseVersion.split("\\.");
        String[] rightVersionNumberComponents = rightReleaseVersion.split("\\.");

        //Version number is unbounded. 1.20 > 1.19.9.2 && 1.20 < 1.20.1
        int leftComponentCount = leftVersionNumberComponents.length;
        int rightComponentCount = rightVersionNumberComponents.length;

        int maxComponentLength = Math.max(leftComponentCount, rightComponentCount);

        //Compares two release version numbers such as 1.20 and 1.19
        //This method splits the number into its components as such:
        // 1 . 20 -> Component 1: 1, Component 2: 20
        // 1 . 19 -> Component 1: 1, Component 2: 19

        // Then starting at the left-most component, checks if the component is equal in both version numbers.
        // The first pair of components that is unequal, the bigger component will indicate with version is bigger:
        // In the example above, Component 2: 20 (1.20) > Component 2: 19 (1.19)

        // If/when more components are sucessfully parsed out of either string, the corresponding "missing" component index will be treated as a zero.
        // For example, consider the following two release strings:
        // 1 . 20 . 23 . 55 -> Component 1: 1, Component 2: 20, Component 3: 23, Component 4: 55
        // 11 . 9 . 2          -> Component 1: 11, component 2: 9, component 3: 2

        // The left version number has 4 components, while the right only has 3. In order to do an apples-to-apples comparison between the two strings, the missing component is simply treated as a zero.
        // The comparison between the two version numbers "in action" looks like so:
        // Index 0: 1 vs. 11. The left components is smaller than the right component.
        // Final result: 11.9.2 is bigger than 1.20.23.55

        for(int i = 0; i < maxComponentLength; i++)
        {
            final int stringNumericValue = 0;
            int leftVersionNumberSubComponent = Integer.parseInt(i < leftComponentCount ? leftVersionNumberComponents[i] : Integer.toString(stringNumericValue));
            int rightVersionNumberSubComponent = Integer.parseInt(i < rightComponentCount ? rightVersionNumberComponents[i] : Integer.toString(stringNumericValue));

            if(leftVersionNumberSubComponent != rightVersionNumberSubComponent)
            {
                return leftVersionNumberSubComponent > rightVersionNumberSubComponent ? 1 : -1;
            }
        }

        //If we've made it this far, the two version numbers are equal to each other
        return 0;
    }
}
