package com.andrognito.patternlockview.f;

import android.content.Context;

/**
 * Resource lookups that take a Context and a resource id.
 */
public class b {
    public static int a(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }

    /**
     * Returns the dimension value as a float.
     */
    public static float b(Context context, int id) {
        return context.getResources().getDimension(id);
    }
}
