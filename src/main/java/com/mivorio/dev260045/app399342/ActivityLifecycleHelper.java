package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The hooks the screens call from their lifecycle methods, where the app's ad service follows
 * them. Ads are an outside service not rebuilt here: onCreate asks the app's providers, stand-ins
 * that have nothing to show, and the other hooks have nothing to do.
 */
public final class ActivityLifecycleHelper {
    private static final AdProvider[] AD_PROVIDERS = new AdProvider[] {
            new NullAdProvider(), new NullInterstitialAdProvider(),
            new NoOpAdProvider(), new StubAdProvider() };

    /** The first provider that shows an ad in the content layout ends the search. */
    public static void onCreate(Activity activity, ViewGroup contentLayout) {
        for (AdProvider provider : AD_PROVIDERS) {
            if (provider.show(activity, contentLayout, null)) {
                break;
            }
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
