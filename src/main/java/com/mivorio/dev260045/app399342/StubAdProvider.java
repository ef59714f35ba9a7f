/*
 * A placeholder AdProvider with type 0 that never becomes ready. Loading and showing always return
 * false and ignore the activity, view and listener.
 */
package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class StubAdProvider extends AdProvider {
    @Override
    protected final int getType() {
        return 0;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean loadAd(Activity activity, ViewGroup viewGroup, AdListener listener) {
        return false;
    }
}
