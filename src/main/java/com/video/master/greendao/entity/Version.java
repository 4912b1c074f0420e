/*
 * Holds an app version's code and name with a nullable row id.
 */
package com.video.master.greendao.entity;

/**
 * An app version that has run on this device.
 */
public class Version {
    private Long id;
    /**
     * A primitive int, so a bean built without a code reads 0.
     */
    private int versionCode;
    private String versionName;

    public Version(Long id, int versionCode, String versionName) {
        this.id = id;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public Version() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Leaves id null, for a version whose row id is not known; the three-argument constructor sets
     * the id as well.
     */
    public Version(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
