/*
 * Builds three int arrays once, at class load. Each is indexed by enum ordinal and turns
 * PlaylistStatus, PlaybackState and RepeatMode constants into small case numbers starting at 1,
 * and any ordinal left unset stays 0.
 */
package com.mivorio.dev260045.app399342;

// Ordinal lookup tables used by switches over these enums
final class PlaybackEnumMaps {
  /**
   * Sized by PlaylistStatus.values(); only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get
   * numbers 1 to 3, and every other status maps to 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaylistError = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode;

  static {
    // Each assignment has its own try, so a constant missing at run time skips only its own entry
    // through NoSuchFieldError and the other entries are still filled.
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // For example, Paused maps to 4 whatever its ordinal is, so reordering the enum leaves the
    // case numbers unchanged.
    $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
