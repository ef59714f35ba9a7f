/*
 * Interstitial counterpart of the empty provider: it is disabled, never able to show and of
 * priority 0, and show() returns false without using the activity, view group or listener.
 */
package com.mivorio.dev260045.app399342;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullInterstitialAdProvider extends AdProvider
{
    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdListener listener)
    {
        return false;
    }

    @Override
    protected final boolean canShow(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected final int getPriority()
    {
        return 0;
    }

    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    public NullInterstitialAdProvider()
    {
    }
}
