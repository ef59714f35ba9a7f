/*
 * Callback that receives two strings at once through onPair.
 */
package com.mivorio.dev260045.app399342;

public interface PairCallback {
    public void onPair(String first, String second);
}
