package com.mivorio.dev260045.app399342;

import android.graphics.Color;

/**
 * Parses the colours the screens give as text.
 */
public final class ColorParser {
    /**
     * "#rrggbb" gives the opaque colour: "#bebebe" gives 0xffbebebe. A value that is no colour
     * throws IllegalArgumentException, which the callers catch.
     */
    public static int parse(String color) {
        return Color.parseColor(color);
    }
}
