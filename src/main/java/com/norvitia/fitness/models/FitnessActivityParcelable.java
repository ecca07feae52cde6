/*
 * Carries one snapshot of live recording stats, such as location, speed, distance, altitude,
 * calories, power, steps, pace text and pause flags, so it can be passed between Android
 * components as a Parcelable. FitnessActivity.getUpdatedData fills a new instance through the
 * no-argument constructor. writeToParcel flattens the fields in a fixed sequence, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads them back in that same
 * sequence.
 */
package com.norvitia.fitness.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds all live recording data that needs updating in the UI.
 * Can be passed as a Parcelable.
 */

public class FitnessActivityParcelable implements Parcelable {
    public Location currentLocation;
    public float currentSpeed;
    public String elapsedTime, avgPace, currentPace;
    public float totalDistance;
    public float averageSpeed;
    public float maxSpeed;
    public float currentAltitude;
    public float maxAltitude;
    public float minAltitude;
    public float initialAltitude;
    public double totalCalories;
    public int stepCount;
    public double powerWatts;
    public boolean isPaused, isAutoPaused;

    public FitnessActivityParcelable() {
    }

    /**
     * Values are read by position, so each read must match the type and place of its write in
     * writeToParcel; changing the order on one side alone shifts every later field.
     */
    protected FitnessActivityParcelable(Parcel in) {
        currentLocation = in.readParcelable(Location.class.getClassLoader());
        currentSpeed = in.readFloat();
        totalDistance = in.readFloat();
        currentAltitude = in.readFloat();
        maxAltitude = in.readFloat();
        minAltitude = in.readFloat();
        averageSpeed = in.readFloat();
        elapsedTime = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isPaused = in.readByte() != 0;
        maxSpeed = in.readFloat();
        powerWatts = in.readDouble();
        totalCalories = in.readDouble();
        stepCount = in.readInt();
        isAutoPaused = in.readByte() != 0;
        currentPace = in.readString();
        avgPace = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Location is itself Parcelable, so it is nested using the same flags.
        dest.writeParcelable(currentLocation, flags);
        dest.writeFloat(currentSpeed);
        dest.writeFloat(totalDistance);
        dest.writeFloat(currentAltitude);
        dest.writeFloat(maxAltitude);
        dest.writeFloat(minAltitude);
        dest.writeFloat(averageSpeed);
        dest.writeString(elapsedTime);
        dest.writeByte((byte) (isPaused ? 1 : 0));
        dest.writeFloat(maxSpeed);
        dest.writeDouble(powerWatts);
        dest.writeDouble(totalCalories);
        dest.writeInt(stepCount);
        dest.writeByte((byte) (isAutoPaused ? 1 : 0));
        dest.writeString(currentPace);
        dest.writeString(avgPace);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances.
     */
    public static final Parcelable.Creator<FitnessActivityParcelable> CREATOR = new Parcelable.Creator<FitnessActivityParcelable>() {
        @Override
        public FitnessActivityParcelable createFromParcel(Parcel in) {
            return new FitnessActivityParcelable(in);
        }

        @Override
        public FitnessActivityParcelable[] newArray(int size) {
            return new FitnessActivityParcelable[size];
        }
    };
}
