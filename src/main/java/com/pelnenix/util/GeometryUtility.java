package com.pelnenix.util;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Geometry read from the strings the server stores.
 */
public class GeometryUtility {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * @param string a rectangle as "{{x, y}, {width, height}}" (any separators between the four numbers)
     * @return the rectangle, or an empty one if the string does not hold four numbers
     */
    public Rect rectangleFromString(String string) {
        if (string == null) {
            return new Rect();
        }
        List<Float> numbers = new ArrayList<>(4);
        Matcher matcher = NUMBER.matcher(string);
        while (matcher.find() && numbers.size() < 4) {
            numbers.add(Float.parseFloat(matcher.group()));
        }
        if (numbers.size() < 4) {
            return new Rect();
        }
        int x = Math.round(numbers.get(0));
        int y = Math.round(numbers.get(1));
        return new Rect(x, y, x + Math.round(numbers.get(2)), y + Math.round(numbers.get(3)));
    }
}
