/*
 * Recolors drawables with a ColorMatrix filter that maps one reference color to a target color,
 * channel by channel, while leaving alpha unchanged. generateColorMatrix builds the 4x5 matrix
 * from a scale and an offset per RGB channel, computed by getColorChannelRatio and
 * getColorChannelOffset, and tintDrawable attaches it. The ILoadable overload maps from
 * MIDDLE_GRAY to the loadable's themed tint color.
 */
package com.pelnenix.view.util;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

public class DrawableTintingUtil
{
    public static int MIDDLE_GRAY = Color.parseColor("#838383");

    public static void tintDrawable(Drawable drawable, int fromColor, int toColor)
    {
        if(drawable == null)
            return;
        ColorMatrix colorMatrix = generateColorMatrix(fromColor, toColor);
        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Generates a color matrix that maps fromColor to toColor, channel by channel.
     */
    public static ColorMatrix generateColorMatrix(int fromColor, int toColor)
    {
        int r = 0; int g = 1; int b = 2;

        int colors[] = {Color.red(toColor), Color.green(toColor), Color.blue(toColor)};
        int tint[] = {Color.red(fromColor), Color.green(fromColor), Color.blue(fromColor)};

        // Generate the submatrices.
        float redMatrix[] =
        {
                getColorChannelRatio(tint[r], colors[r]),0,0,0,getColorChannelOffset(tint[r], colors[r]),
        };
        float greenMatrix[] =
        {
                0,getColorChannelRatio(tint[g], colors[g]),0,0,getColorChannelOffset(tint[g], colors[g]),
        };
        float blueMatrix[] =
        {
                0,0,getColorChannelRatio(tint[b], colors[b]),0,getColorChannelOffset(tint[b], colors[b]),
        };
        float alphaMatrix[] = { 0, 0, 0, 1, 0 };

        // Now assemble into one large matrix.
        float matrix[] = new float[20];
        // Each row computes out = ratio * channel + offset for its own channel. The alpha row
        // passes alpha through unchanged.
        System.arraycopy(redMatrix, 0, matrix, 0, 5);
        System.arraycopy(greenMatrix, 0, matrix, 5, 5);
        System.arraycopy(blueMatrix, 0, matrix, 10, 5);
        System.arraycopy(alphaMatrix, 0, matrix, 15, 5);
        return new ColorMatrix(matrix);
    }

    // Mutates the drawable received, then returns the same reference.
    public static Drawable tintDrawable(ILoadable forLoadable, Drawable drawable)
    {
        if (drawable == null || forLoadable == null || !forLoadable.isTintable())
            return drawable;
        
        // Drops the filter from any earlier tint before the new one is set.
        drawable.clearColorFilter();
        tintDrawable(drawable, MIDDLE_GRAY, forLoadable.getThemedTintColor());
        return drawable;
    }

    /**
     * Pairs with getColorChannelRatio. For a reference channel of 0 or 255, the channel is just
     * shifted by the difference. When darkening, the negative offset together with the ratio sends
     * the reference to the target while 255 still maps to 255. Example: 131 to 60 gives ratio
     * 195/124 ≈ 1.573 and offset -71/124*255 ≈ -146, so 131 becomes 60. Brightening needs no
     * offset.
     */
    private static float getColorChannelOffset(int color, int newColor)
    {
        if (color <= 0 || color >= 255)
        {
            return newColor - color;
        }
        else if(newColor < color)
        {
            return (newColor - color)/(255f - color) * 255f;
        }
        return 0;
    }

    /**
     * Scale for one channel. Brightening uses newColor/color, so 0 stays 0 and the reference maps
     * to the target: 131 to 200 gives about 1.527, and 131 * 1.527 ≈ 200. Darkening uses (255 -
     * newColor)/(255 - color) together with the offset above.
     */
    private static float getColorChannelRatio(int color, int newColor)
    {
        if(color <= 0 || color >= 255)
            return 1f;
        else if(newColor >= color)
            return newColor/(float)color;
        return (255 - newColor)/(float)(255 - color);
    }

}
