package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad service's provider, asked by ActivityLifecycleHelper to show an ad in a screen's content
 * layout. Ads are an outside service not rebuilt here: the app's providers (NullAdProvider,
 * NullInterstitialAdProvider, NoOpAdProvider, StubAdProvider) are stand-ins that answer there is
 * nothing to show, and so do the answers below.
 */
public abstract class AdProvider {
    /**
     * Shows an ad in the group and returns whether one is shown. A provider that does not answer
     * here shows what loadAd loads.
     */
    public boolean show(Activity activity, ViewGroup viewGroup, AdListener listener) {
        return loadAd(activity, viewGroup, listener);
    }

    public boolean loadAd(Activity activity, ViewGroup viewGroup, AdListener listener) {
        return false;
    }

    protected boolean canShow(Activity activity, View view) {
        return false;
    }

    protected boolean showAd(Activity activity, View view) {
        return false;
    }

    protected boolean isEnabled() {
        return false;
    }

    protected boolean isReady() {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    protected int getType() {
        return 0;
    }
}
