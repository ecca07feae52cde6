/*
 * Robolectric tests for the GPX reader and the unit formatting helpers. One test writes a GPX file
 * with FilesUtils.writeToGPXFile and reads it back with ActivityXMLParser.parseGPXFile, so the
 * file on external storage is the data the two share. Another checks that reading with no such
 * file gives an empty list.
 */
package com.norvitia.pedometerwalking.utils;

import android.location.Location;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void gpxTrackIsReadIntoLocations() {
        // The three points cover a full point, one with no elevation and a fractional-second time,
        // and one with neither time nor elevation.
        FilesUtils.writeToGPXFile("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><metadata><time>2019-01-01T00:00:00Z</time></metadata>"
                + "<trk><trkseg>"
                + "<trkpt lat=\"51.5007\" lon=\"-0.1246\"><ele>105.5</ele><time>2019-05-01T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"51.5010\" lon=\"-0.1240\"><time>2019-05-01T10:00:02.500Z</time></trkpt>"
                + "<trkpt lat=\"51.5013\" lon=\"-0.1234\"/>"
                + "</trkseg></trk></gpx>");

        List<Location> track = new ActivityXMLParser().parseGPXFile();
        assertEquals(3, track.size());
        assertEquals(51.5007, track.get(0).getLatitude(), 0);
        assertEquals(-0.1246, track.get(0).getLongitude(), 0);
        assertEquals(105.5, track.get(0).getAltitude(), 0);
        // This is 2019-05-01T10:00:00Z in epoch milliseconds.
        assertEquals(1_556_704_800_000L, track.get(0).getTime());
        assertFalse(track.get(1).hasAltitude());
        // The .500 is dropped, so 10:00:02.500 reads as the whole second 10:00:02.
        assertEquals(1_556_704_802_000L, track.get(1).getTime());
        assertEquals(-0.1234, track.get(2).getLongitude(), 0);
        // A point with no time gets time 0.
        assertEquals(0, track.get(2).getTime());
    }

    @Test
    public void missingGpxFileGivesNoLocations() {
        // Checking that the file is absent shows the empty result comes from a missing file.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk/activity.gpx").exists());
        assertTrue(new ActivityXMLParser().parseGPXFile().isEmpty());
    }

    @Test
    public void unitConversionsFormat() {
        // Grouping commas are added and trailing zeros dropped, so 3.00 gives "3".
        assertEquals("1,234.5", UnitConversions.formatDecimal(1234.50, 2));
        assertEquals("3", UnitConversions.formatDecimal(3.00, 2));
        assertEquals("1:01:01", UnitConversions.convertSecondsToHMmSs(3661));
        // 90061 seconds is one day plus 3661, so a days field is added in front.
        assertEquals("1:01:01:01", UnitConversions.convertSecondsToHMmSs(90061));
        // 5250 m in metric splits into kilometres padded to three digits, plus metres.
        assertArrayEquals(new String[]{"005", "250", "km", "m"},
                UnitConversions.getSeparateDistanceParts(RuntimeEnvironment.getApplication(), 5250, true));
        // NaN gives zero parts, the mile unit and an empty second unit.
        assertArrayEquals(new String[]{"0", "0", "mi", ""},
                UnitConversions.getSeparateDistanceParts(RuntimeEnvironment.getApplication(), Float.NaN, false));
        // 1609.344 m is one mile and shows as 1.61 km.
        assertArrayEquals(new String[]{"1.61", "km"},
                UnitConversions.getDistanceParts(RuntimeEnvironment.getApplication(), 1609.344f, true));
        // An infinite distance in imperial gives a null value with the unit ft.
        String[] unknown = UnitConversions.getDistanceParts(RuntimeEnvironment.getApplication(), Float.POSITIVE_INFINITY, false);
        assertNull(unknown[0]);
        assertEquals("ft", unknown[1]);
        // 80 kg × 2.2046 = 176.368, shown as 176.4 lbs.
        assertEquals("176.4", UnitConversions.getWeightUnitsValue(80, false));
        // 36 km/h ÷ 3.6 = 10 m/s.
        assertEquals(10f, UnitConversions.convertKMHtoMS(36), 1e-6);
    }
}
