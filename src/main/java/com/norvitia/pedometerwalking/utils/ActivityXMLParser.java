package com.norvitia.pedometerwalking.utils;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the track points of NorvitiaWalk/activity.gpx, the file FilesUtils.writeToGPXFile writes.
 */
public class ActivityXMLParser {

    /**
     * Each trkpt gives a Location with its lat and lon, and its ele and time where present. A
     * missing or broken file gives the points read up to that point.
     */
    public List<Location> parseGPXFile() {
        List<Location> locations = new ArrayList<>();
        File gpxFile = new File(new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk"), "activity.gpx");
        // GPX times are UTC; fractions of a second and the zone letter after them are ignored.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try (InputStream in = new FileInputStream(gpxFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Location location = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("trkpt")) {
                        location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        location.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                        locations.add(location);
                    } else if (location != null && parser.getName().equals("ele")) {
                        location.setAltitude(Double.parseDouble(parser.nextText().trim()));
                    } else if (location != null && parser.getName().equals("time")) {
                        location.setTime(timeFormat.parse(parser.nextText().trim()).getTime());
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("trkpt")) {
                    location = null;
                }
            }
        } catch (IOException | XmlPullParserException | ParseException | NumberFormatException e) {
            e.printStackTrace();
        }
        return locations;
    }
}
