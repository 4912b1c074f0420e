/*
 * Daily recommendation types, each with an int code that serves as the Parcel form of a bean's
 * type.
 */
package com.video.master.function.recommend.bean;

/**
 * 每日推荐 推荐类型
 */
public enum RecommendType {
    AD(0),
    APP(1),
    FILTER(2),
    PICTURE(3),
    FACEBOOK(4),
    YOUTUBE(5),
    NOTIFICATION(6);

    private int value;
    private static final int COUNT = values().length;

    RecommendType(int value) {
        this.value = value;
    }

    /**
     * Looks up by array position, so it relies on each code matching its declaration position.
     * Codes outside 0 to 6 return null.
     */
    public static RecommendType fromValue(int value) {
        if (COUNT > value && value >= 0) {
            return values()[value];
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
