/*
 * Lists the seven kinds of recommended item, each with an int code that a RecommendBean uses to
 * carry its type through a parcel.
 */
package com.video.master.remote.dailyrecommend;

public enum RecommendType{
    AD(0),
    APP(1),
    FILTER(2),
    PICTURE(3),
    FACEBOOK(4),
    YOUTUBE(5),
    NOTIFICATION(6);
    private static final int count = values().length;

    private int value;

    RecommendType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RecommendType fromValue(int value) {
        // Indexes values() by the code, which gives back the right constant only while each code
        // equals its declaration position. A code of -1 or 7 yields null.
        if(count > value && value >= 0) {
            return values()[value];
        }
        return null;
    }
}
