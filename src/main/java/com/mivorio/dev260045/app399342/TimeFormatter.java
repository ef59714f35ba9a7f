/*
 * Formats a millisecond duration as H:MM:SS from one hour up, and as M:SS below that.
 */
package com.mivorio.dev260045.app399342;

public final class TimeFormatter {
    static final long[] UNIT_SIZES = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
    static final String[] UNIT_NAMES = new String[]{"TB", "GB", "MB", "KB", "bytes"};

    public static String format(int time) {
        // Integer division truncates, so 59999 ms gives "0:59" and 3661000 ms gives "1:01:01".
        // Under one second, and any negative value, gives "0:00".
        int totalSeconds = time / 1000;
        return totalSeconds >= 3600?String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(totalSeconds / 3600), Integer.valueOf(totalSeconds % 3600 / 60), Integer.valueOf(totalSeconds % 60)}):(totalSeconds > 0?String.format("%d:%02d", new Object[]{Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)}):"0:00");
    }
}
