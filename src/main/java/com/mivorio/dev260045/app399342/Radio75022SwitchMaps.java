/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number:
 * PlaylistStatus errors become 1 to 3, PlaybackState values 1 to 4, and RepeatMode values 1 to 3.
 * Each table is sized by its enum's values() and filled once in the static initializer. A switch
 * can then read table[x.ordinal()] and branch on the number.
 */
package com.mivorio.dev260045.app399342;

final class Radio75022SwitchMaps {

   /**
    * Indexed by PlaylistStatus ordinals despite its ErrorType name. Slots of constants not
    * assigned below stay 0.
    */
   static final int[] $SwitchMap$com$mivorio$dev260045$app399342$ErrorType = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode;

   static {
      // Each assignment sits in its own try. If a constant is missing from the enum at run time,
      // the NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are still
      // filled.
      try {
         $SwitchMap$com$mivorio$dev260045$app399342$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch(NoSuchFieldError e) {
         ;
      }

      // Sized by PlaybackState.values(); Paused, for example, maps to 4 at whatever ordinal Paused
      // has.
      $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch(NoSuchFieldError e) {
         ;
      }

      // Sized by RepeatMode.values(); OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that
      // order.
      $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch(NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app399342$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch(NoSuchFieldError e) {
         ;
      }
   }
}
