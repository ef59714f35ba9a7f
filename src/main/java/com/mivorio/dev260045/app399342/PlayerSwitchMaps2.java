/*
 * Holds three static tables, for playlist status errors, playback states and repeat modes. Each
 * maps an enum constant's ordinal to a case number starting at 1. Slots for constants not listed
 * stay 0. The static initializer fills the tables once, when the class loads.
 */
package com.mivorio.dev260045.app399342;

/**
 * Ordinal lookup tables for switches over playlist errors, playback states and repeat modes.
 */
final class PlayerSwitchMaps2 {
	/**
	 * Sized by PlaylistStatus and indexed by its ordinals: ERROR_SAVING maps to 1, ERROR_LOADING
	 * to 2 and ERROR_EXPANDING to 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode;

	static {
		// Each assignment is guarded, so a constant missing from its enum at run time leaves its
		// slot 0 instead of aborting the whole initializer.
		try {
			$SwitchMap$com$mivorio$dev260045$app399342$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app399342$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app399342$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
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
		// Example: the slot at ALL_TRACKS's ordinal ends up holding 3.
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
