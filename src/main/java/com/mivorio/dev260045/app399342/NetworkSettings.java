package com.mivorio.dev260045.app399342;

import android.content.Context;

/**
 * Whether the audio cache may use the network now.
 */
public final class NetworkSettings {

    private NetworkSettings() {
    }

    /** The cache downloads only off the mobile network, so false while on a cellular network. */
    public static boolean isAvailable(Context context) {
        return !NetworkUtils.isOnCellularNetwork(context);
    }
}
