/*
 * Parses "r,g,b" text into Android color ints and provides static helpers on color ints: a
 * light/dark test, darkening, alpha scaling and exact ARGB comparison.
 */
package com.pelnenix.util;

import android.graphics.Color;

public class RGBColor
{
    private static final String TAG = RGBColor.class.getSimpleName();
    /**
     * Channel values stay 0 when the input has fewer than three parts.
     */
    int _red;
    int _green;
    int _blue;
    int _color;

    public static int colorFromString(String rgbString)
    {
        if (rgbString == null)
        {
            // Null gives 0, which is transparent black, not the white the constructor would
            // default to.
            return 0;
        }
        RGBColor color = new RGBColor(rgbString);
        return color.colorValue();
    }

    public RGBColor(String rgbString)
    {
        // Null or empty input falls back to white; parts beyond the third are ignored, and a
        // non-numeric part makes parseInt throw.
        if (rgbString == null || rgbString.equals("")) rgbString="255,255,255";
        String[] rgbStrArray = rgbString.split(",");
        if (rgbStrArray.length < 3)
        {
            CCLogger.warn(TAG, "RGBColor: invalid rgb value rgbString="+rgbString);
        } else {
            _red=Integer.parseInt(rgbStrArray[0].trim());
            _green=Integer.parseInt(rgbStrArray[1].trim());
            _blue=Integer.parseInt(rgbStrArray[2].trim());
        }

        _color=Color.rgb(_red, _green, _blue);
    }

    public int colorValue() { return _color; }

    public static boolean isDark(int color) {
        // Magic formula to calculate if light/dark
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        return !(darkness < 0.5);
    }

    public static int darken(int color){
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers HSV value by 20 percent, for example from 1.0 to 0.8, keeping hue and saturation.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static int adjustAlpha(int color, float factor) {
        // For example, an alpha of 255 with factor 0.5 becomes round(127.5) = 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static boolean matches(int color1, int color2)
    {
        int alpha1 = Color.alpha(color1);
        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);
        int alpha2 = Color.alpha(color2);
        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);
        return alpha1 == alpha2 && red1 == red2 && green1 == green2 && blue1 == blue2;
    }
}
