/*
 * Pins the time formatters. getTime turns seconds into mm:ss, and from 3600 on into hh:mm:ss.
 * getYTDuration turns ISO 8601 durations into the same forms, reading a missing minute or second
 * part as zero, so PT2H7S gives 02:00:07.
 */
package calvofen.music.kimhjae;

import org.junit.Test;

import calvofen.music.kimhjae.common.Util;

import static org.junit.Assert.assertEquals;

public class UtilTest extends AppTestCase {

    @Test
    public void timesAndYouTubeDurations() {
        assertEquals("03:35", Util.getTime(215));
        assertEquals("59:59", Util.getTime(3599));
        assertEquals("01:00:00", Util.getTime(3600));
        assertEquals("04:13", Util.getYTDuration("PT4M13S"));
        assertEquals("00:45", Util.getYTDuration("PT45S"));
        assertEquals("01:02:35", Util.getYTDuration("PT1H2M35S"));
        assertEquals("02:00:07", Util.getYTDuration("PT2H7S"));
    }
}
