/*
 * Checks station data that needs no network. It resolves a station's status page against its
 * stream URL, then checks that every listed station's four track arrays have equal lengths and
 * that each file entry exists as a non-trivial asset in the station's folder.
 */
package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationDataTest {

    /**
     * Station ids checked by the array test; each must have the arrays Radio<id>_track_files,
     * _titles, _descriptions and _types.
     */
    private static final String[] STATIONS = {"75017", "75018", "75019", "75020", "75021", "75022",
            "75023", "75024", "75025", "75027", "75028", "75030", "75031", "75033", "75034", "75035",
            "75038", "75039"};

    /** The stream status page of a station is found next to its stream URL. */
    @Test
    public void resolvesTheStatusPageAgainstTheStreamUrl() {
        // A relative name resolves inside the stream URL's directory, an absolute URL comes back
        // unchanged, and a null name gives an empty string.
        assertEquals("http://localhost:8000/Radio75017/7.html",
                NetworkUtils.resolveUrl("7.html", "http://localhost:8000/Radio75017/"));
        assertEquals("http://localhost:8000/other.pls",
                NetworkUtils.resolveUrl("http://localhost:8000/other.pls", "http://localhost:8000/Radio75017/"));
        assertEquals("", NetworkUtils.resolveUrl(null, "http://localhost:8000/"));
    }

    /** Each station's four arrays are index-aligned and every file entry is an asset of its folder. */
    @Test
    public void stationArraysAreAlignedAndTheirFilesAreAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        for (String station : STATIONS) {
            String id = station;
            String name = "Radio" + id;
            // If an array is missing, getIdentifier returns 0 and getStringArray throws, so the
            // test fails.
            String[] files = res.getStringArray(res.getIdentifier(name + "_track_files", "array", context.getPackageName()));
            String[] types = res.getStringArray(res.getIdentifier(name + "_track_types", "array", context.getPackageName()));
            assertEquals(name, files.length, res.getStringArray(res.getIdentifier(name + "_track_titles", "array", context.getPackageName())).length);
            assertEquals(name, files.length, res.getStringArray(res.getIdentifier(name + "_track_descriptions", "array", context.getPackageName())).length);
            // The station name is the failure message, so a mismatch points to the station whose
            // arrays differ in length.
            assertEquals(name, files.length, types.length);
            for (int i = 0; i < files.length; i++) {
                // Only "file" entries are checked; other types such as streams have no asset.
                if (types[i].equals("file")) {
                    AssetFileDescriptor fd = context.getAssets().openFd(name + "/radio_playlist_399342_260045_" + id + "/" + files[i]);
                    // The asset must be longer than 44 bytes, or the test fails naming the
                    // station.
                    assertTrue(name, fd.getLength() > 44);
                    fd.close();
                }
            }
        }
    }
}
