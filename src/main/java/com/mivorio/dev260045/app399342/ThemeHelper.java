package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Gives a named theme's action bar background. Each screen keeps one and asks for "classic".
 */
public final class ThemeHelper {
    /** "classic" is Theme.Sherlock's solid dark bar; another name has no background of its own. */
    public Drawable resolve(Activity activity, String name) {
        if ("classic".equals(name)) {
            return activity.getResources().getDrawable(R.drawable.abs__ab_solid_dark_holo);
        }
        return null;
    }
}
