/*
 * Contract with one method, isReady, taking no arguments and returning a boolean.
 */
package com.mivorio.dev260045.app399342;

public interface StateCheck {
    boolean isReady();
}
