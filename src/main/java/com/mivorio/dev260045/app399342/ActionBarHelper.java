package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' theme and action bar. A screen's theme id is the style of the app's theme
 * (Theme.Sherlock in the manifest); the screen resolves it in onCreate and applies it there, and
 * again to the action bar in every onStart.
 */
public final class ActionBarHelper {
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /** background is a ThemeHelper value; null keeps the bar's own. */
    public static void setup(ActionBar bar, boolean homeAsUp, Drawable background) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (background != null) {
            bar.setBackgroundDrawable(background);
        }
    }

    public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        activity.setTheme(themeId);
        bar.setTitle(getTitle(activity, themeId));
    }

    /** The bar's context takes the theme again, without overriding what it set itself. */
    public static void updateTheme(ActionBar bar, int themeId) {
        bar.getThemedContext().getTheme().applyStyle(themeId, false);
    }

    /**
     * The station's title, its label in the manifest, which the share text names when no track
     * plays. Every theme shows the same title.
     */
    public static String getTitle(Activity activity, int themeId) {
        return activity.getTitle().toString();
    }

    /** The items a screen leaves to this: about shows dialog 0. Returns whether it was handled. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
