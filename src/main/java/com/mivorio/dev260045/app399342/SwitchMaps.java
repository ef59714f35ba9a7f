/*
 * Builds three static int tables, one each for PlaylistStatus, PlaybackState and RepeatMode. Each
 * table is indexed by a constant's ordinal and holds a case number starting at 1. Each table is
 * sized to its enum's values() length, so any constant not listed here keeps the default 0. All
 * three are filled once, when the class initializes.
 */
package com.mivorio.dev260045.app399342;

final class SwitchMaps {
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState;
	/**
	 * Sized from PlaylistStatus.values() in its own initializer; ERROR_SAVING, ERROR_LOADING and
	 * ERROR_EXPANDING get 1, 2 and 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode;
	static {


		// Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
		// just that slot at 0 and the remaining slots still fill.
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaylistStatus[PlaylistStatus.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaylistStatus[PlaylistStatus.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		// This array is created before its try blocks because indexing a null array would throw
		// NullPointerException, which the NoSuchFieldError catches do not handle. For example,
		// Playing maps to 3.
		$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState = new int[PlaybackState
				.values().length];
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError noSuchFieldError) {
		}

		$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode = new int[RepeatMode
				.values().length];
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			SwitchMaps.$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
	}

}
