package com.mivorio.dev260045.app399342;

import android.app.Activity;

/**
 * Stand-in for the app's usage tracking, an outside service not rebuilt here: the screens report
 * themselves when created, and nothing is recorded.
 */
public final class ActivityTracker {
    public static void track(Activity activity) {
    }
}
