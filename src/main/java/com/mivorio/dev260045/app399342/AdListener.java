package com.mivorio.dev260045.app399342;

/**
 * Hears from an ad provider about the ad it shows. Ads are an outside service not rebuilt here:
 * the app's providers show nothing, so nothing is ever heard.
 */
public interface AdListener {
}
