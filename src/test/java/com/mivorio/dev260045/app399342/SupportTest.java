package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /** "#rrggbb" is an opaque colour; a value without '#' is refused as the callers expect. */
    @Test
    public void parsesAColourAndRefusesABadOne() {
        assertEquals(0xffbebebe, ColorParser.parse("#bebebe"));
        try {
            ColorParser.parse("bebebe");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A blink runnable runs at once and every 500 ms, a second start adds no runs, stop ends it. */
    @Test
    public void pollerRepeatsUntilStopped() {
        final int[] runs = new int[1];
        PositionPoller poller = new PositionPoller(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        poller.start();
        poller.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, runs[0]);
        poller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, runs[0]);
    }

    /** A callback that answers false stops the poller, as Radio75017's does once unbound. */
    @Test
    public void callbackStopsThePollerByAnsweringFalse() {
        final int[] runs = new int[1];
        PositionPoller poller = new PositionPoller(new PositionPoller.Callback() {
            @Override
            public boolean update() {
                return ++runs[0] < 2;
            }
        });
        poller.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, runs[0]);
    }
}
