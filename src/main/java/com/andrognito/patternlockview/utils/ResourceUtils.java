/*
 * Thin static wrappers that read a color and a dimension from the given context's resources.
 */
package com.andrognito.patternlockview.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * getDimension returns the value already scaled to pixels for the current display metrics, as
     * a float.
     */
    public static float getDimensionInPx(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
