/*
 * Checks the helpers in Valid that turn milliseconds into a time label and convert between
 * playback position and a 0 to 100 progress value.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ValidTest {

    @Test
    public void timeLabelShowsHoursOnlyWhenThereAreAny() {
        // 65,999 ms is 65 whole seconds, so the leftover 999 ms are dropped, not rounded up.
        // 3,725,000 ms is 1 h 2 min 5 s, and the minutes are padded to two digits when an hour is
        // shown.
        assertEquals("1:05", Valid.milliSecondsToTimer(65_999));
        assertEquals("1:02:05", Valid.milliSecondsToTimer(3_725_000));
    }

    @Test
    public void percentageAndItsInverseMeetAtTheEndsOfATrack() {
        assertEquals(0, Valid.getProgressPercentage(0, 65_000));
        assertEquals(100, Valid.getProgressPercentage(65_000, 65_000));
        // A zero total must give 0.
        assertEquals(0, Valid.getProgressPercentage(0, 0));
        assertEquals(0, Valid.progressToTimer(0, 65_000));
        assertEquals(65_000, Valid.progressToTimer(100, 65_000));
        // 100 times 2,000,000,000 is beyond int range, so this exact result holds only if the
        // product is formed without int overflow.
        assertEquals(2_000_000_000, Valid.progressToTimer(100, 2_000_000_000));
    }
}
