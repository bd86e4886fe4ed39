/*
 * Holds a user id and an online flag and lets them be passed through a Parcel, writing and reading
 * the id first and online second.
 */
package com.midenix.pelrorel.one.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the detail screen's list: the user's id and online state (0 = online).
 */
public class OneDetailBean implements Parcelable {
    public String id;
    public int online;

    public OneDetailBean() {
    }

    /**
     * Reads in the same order that writeToParcel writes, so the two methods must always change
     * together.
     */
    protected OneDetailBean(Parcel in) {
        id = in.readString();
        online = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(online);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OneDetailBean> CREATOR = new Creator<OneDetailBean>() {
        @Override
        public OneDetailBean createFromParcel(Parcel in) {
            return new OneDetailBean(in);
        }

        @Override
        public OneDetailBean[] newArray(int size) {
            return new OneDetailBean[size];
        }
    };
}
