/*
 * Holds an integer id, a name and a notification flag, and carries them through an Android Parcel.
 * writeToParcel writes the id, the name and then the flag as 1 or 0. CREATOR rebuilds the object
 * through the Parcel constructor, which reads the fields back in that order. The id is final, so
 * only the name can change after construction.
 */
package com.draleza.tablet.Common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable stream object with an id, a name and a notification flag
 */
public class ParcelableStreamObj implements Parcelable {

    private final int id;
    private String name;
    private boolean shouldReceiveNotifications;

    /**
     * The two-argument form leaves notifications off.
     */
    public ParcelableStreamObj(int id, String name) {
        this.id = id;
        this.name = name;
        this.shouldReceiveNotifications = false;
    }

    public ParcelableStreamObj(int id, String name, boolean shouldReceiveNotifications) {
        this.id = id;
        this.name = name;
        this.shouldReceiveNotifications = shouldReceiveNotifications;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean shouldReceiveNotifications() {
        return shouldReceiveNotifications;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // The flag goes out as an int, and the reader treats any nonzero value as true.
        dest.writeInt(shouldReceiveNotifications ? 1 : 0);
    }

    /**
     * Fields must be read in the same order writeToParcel wrote them: the id, the name, then the
     * notification flag.
     */
    public ParcelableStreamObj(Parcel in) {
        id = in.readInt();
        name = in.readString();
        shouldReceiveNotifications = in.readInt() != 0;
    }

    /**
     * Android uses this static field to recreate instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ParcelableStreamObj> CREATOR = new Parcelable.Creator<ParcelableStreamObj>() {
        @Override
        public ParcelableStreamObj createFromParcel(Parcel in) {
            return new ParcelableStreamObj(in);
        }

        @Override
        public ParcelableStreamObj[] newArray(int size) {
            return new ParcelableStreamObj[size];
        }
    };
}
