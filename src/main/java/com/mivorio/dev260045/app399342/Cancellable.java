package com.mivorio.dev260045.app399342;

/**
 * A BackgroundTask that reads track metadata.
 */
public interface Cancellable extends BackgroundTask {
}
