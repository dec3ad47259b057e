/*
 * Resolves theme attributes through Theme.resolveAttribute with references followed, accepting
 * either an inline colour or a colour resource id. Passing a ContextThemeWrapper from
 * createThemedContext makes the same lookups read the toolbar overlay instead of the app theme.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Colours of the app theme and of the toolbar theme overlay, for the player controls that sit on
 * the toolbar colour.
 */
final class ThemeUtils {
    /**
     * Returned by getPrimaryTextColor when the theme sets no textColorPrimary.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xDFFFFFFF;

    private ThemeUtils() {
    }

    /**
     * The colour a theme attribute holds, or 0 when the theme does not set it.
     */
    static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // An inline colour literal is returned as is; otherwise the attribute points at a colour
        // resource, which is looked up by its id.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // For a selector resource, ContextCompat.getColor gives the selector's default colour.
        return ContextCompat.getColor(context, value.resourceId);
    }

    /**
     * The resource id a theme attribute points at, or 0 when the theme does not set it.
     */
    static int resolveAttributeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    static Context createThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * The theme's primary text colour (the toolbar title colour in a toolbar theme).
     */
    static int getPrimaryTextColor(Context context) {
        return getTextColor(context, android.R.attr.textColorPrimary, DEFAULT_TEXT_COLOR);
    }

    /**
     * The theme's secondary text colour, or fallback when the theme sets none.
     */
    static int getSecondaryTextColor(Context context, int fallback) {
        return getTextColor(context, android.R.attr.textColorSecondary, fallback);
    }

    private static int getTextColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A state list resource gives its default colour; an attribute that resolves to neither a
        // colour nor a resource id gives the fallback.
        return value.resourceId != 0 ? ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor() : fallback;
    }
}
