/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number, filled
 * once by the static initializer when the class is first used. Each table is sized by its enum's
 * values() length, so every ordinal is a valid index, and constants not listed keep 0.
 */
package com.mivorio.dev260045.app399342;

/**
 * Maps enum constants to the case indices used by switch statements.
 */
final class EnumSwitchMaps {

	/**
	 * Sized and filled from PlaylistStatus constants: ERROR_SAVING maps to 1, ERROR_LOADING to 2
	 * and ERROR_EXPANDING to 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$ErrorState = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode;

    static {
    	// If the named constant is absent from the enum at run time, the NoSuchFieldError is
    	// swallowed, so this slot stays 0 and the later entries still get filled.
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$ErrorState[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$ErrorState[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$ErrorState[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	// Allocated here, after the first table is filled, with the same layout: Preparing through
    	// Paused become 1 to 4.
    	$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState = new int[PlaybackState.values().length];
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode = new int[RepeatMode.values().length];
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    	try {
    		$SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Empty block
		}
    }

}
