/*
 * Saves exported route text as GPX or KML files and copies the app's database file to and from a
 * backup file. The two text writers create the folder first, then catch and only print any IO
 * error, so their callers get no failure signal. exportDB and importDB instead report success or
 * failure as a boolean.
 */
package com.norvitia.pedometerwalking.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * All files live in one NorvitiaWalk folder on external storage, and each export overwrites the
 * fixed file from the previous one.
 */
public class FilesUtils {

    public static void createDefaultFolder(){
        File defFolder = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk");
        if(!defFolder.exists()) defFolder.mkdirs();
    }

    public static void writeToGPXFile(String gpxData){
        // The folder must exist before the stream opens, or FileOutputStream throws
        // FileNotFoundException.
        createDefaultFolder();
        File defFolder = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk");
        final File gpxfile = new File(defFolder.getPath() + "/activity.gpx");
        try (FileOutputStream fos = new FileOutputStream(gpxfile)) {
            // getBytes() with no argument encodes with the platform default charset.
            byte[] data = gpxData.getBytes();
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToKMLFile(String gpxData){
        createDefaultFolder();
        File defFolder = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk");
        final File gpxfile = new File(defFolder.getPath() + "/activity.kml");
        try (FileOutputStream fos = new FileOutputStream(gpxfile)) {
            byte[] data = gpxData.getBytes();
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean exportDB(Context context){
        final File dbFile = context.getDatabasePath("db.db");
        // Unlike the text writers, exportDB does not call createDefaultFolder, so if the folder is
        // missing, opening the backup stream throws and false is returned.
        File defFolder = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk");
        final File backupFile = new File(defFolder.getPath() + "/activities.bk");
        // Both channels are resources of the same try, so each is closed even when the copy
        // throws.
        try (FileChannel src = new FileInputStream(dbFile).getChannel();
             FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites the live database with the backup; returns false on any IO error. A missing
     * backup file leaves the database untouched.
     */
    public static boolean importDB(Context context){
        final File dbFile = context.getDatabasePath("db.db");
        File defFolder = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk");
        final File backupFile = new File(defFolder.getPath() + "/activities.bk");
        // Opening the FileOutputStream on dbFile truncates the live database, so an error during
        // the transfer can leave it partly written.
        try (FileChannel src = new FileInputStream(backupFile).getChannel();
             FileChannel dst = new FileOutputStream(dbFile).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
