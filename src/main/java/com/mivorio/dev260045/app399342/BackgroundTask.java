package com.mivorio.dev260045.app399342;

/**
 * A task running in the background for a screen, which the screen cancels when it no longer
 * wants the result. AsyncTask's own cancel(boolean) implements it.
 */
public interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
