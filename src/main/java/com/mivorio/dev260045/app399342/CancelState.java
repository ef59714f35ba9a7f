package com.mivorio.dev260045.app399342;

/**
 * The progress of a PlaylistStore's load or save, which a playlist manager may set to CANCELLED.
 */
public enum CancelState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}
