/*
 * Carries a notification's fields as objects that may all be null: nine strings, an Integer intent
 * type and four Boolean flags. The full constructor takes them in the order they are declared, and
 * the no-argument constructor leaves every field null for code that fills the bean through its
 * setters.
 */
package com.video.master.greendao.entity;

/**
 * A stored push notification: one row of NOTIFICATION_BEAN.
 */
public class NotificationBean {
    /**
     * The key is a string here, where the other entities use a Long id.
     */
    private String mId;
    private String mType;
    private String mExtra;
    private String mBundle;
    private String mAction;
    private String mContent;
    private String mTitle;
    private String mIcon;
    private String mLayout;
    /**
     * An Integer rather than an int, so a missing value stays null; unboxing a null into an int
     * throws, so callers need a null check first.
     */
    private Integer mIntentType;
    /**
     * Each of the four flags is a Boolean object that can be true, false or null; a null flag
     * throws when it is unboxed, as in if (bean.getMIsLedEnable()).
     */
    private Boolean mIsMatchFilter;
    private Boolean mIsLedEnable;
    private Boolean mIsSoundEnable;
    private Boolean mVibrationEnable;

    /**
     * Assigns each argument to the field of the same name with no checks, so null arguments are
     * stored as they are.
     */
    public NotificationBean(String mId, String mType, String mExtra, String mBundle, String mAction, String mContent, String mTitle, String mIcon, String mLayout, Integer mIntentType, Boolean mIsMatchFilter, Boolean mIsLedEnable, Boolean mIsSoundEnable, Boolean mVibrationEnable) {
        this.mId = mId;
        this.mType = mType;
        this.mExtra = mExtra;
        this.mBundle = mBundle;
        this.mAction = mAction;
        this.mContent = mContent;
        this.mTitle = mTitle;
        this.mIcon = mIcon;
        this.mLayout = mLayout;
        this.mIntentType = mIntentType;
        this.mIsMatchFilter = mIsMatchFilter;
        this.mIsLedEnable = mIsLedEnable;
        this.mIsSoundEnable = mIsSoundEnable;
        this.mVibrationEnable = mVibrationEnable;
    }

    /**
     * Leaves every field null, including the flags and the intent type.
     */
    public NotificationBean() {
    }

    /**
     * Each getter returns the stored object as it stands, null included, and each setter replaces
     * it without checks.
     */
    public String getMId() {
        return this.mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getMType() {
        return this.mType;
    }

    public void setMType(String mType) {
        this.mType = mType;
    }

    public String getMExtra() {
        return this.mExtra;
    }

    public void setMExtra(String mExtra) {
        this.mExtra = mExtra;
    }

    public String getMBundle() {
        return this.mBundle;
    }

    public void setMBundle(String mBundle) {
        this.mBundle = mBundle;
    }

    public String getMAction() {
        return this.mAction;
    }

    public void setMAction(String mAction) {
        this.mAction = mAction;
    }

    public String getMContent() {
        return this.mContent;
    }

    public void setMContent(String mContent) {
        this.mContent = mContent;
    }

    public String getMTitle() {
        return this.mTitle;
    }

    public void setMTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMIcon() {
        return this.mIcon;
    }

    public void setMIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getMLayout() {
        return this.mLayout;
    }

    public void setMLayout(String mLayout) {
        this.mLayout = mLayout;
    }

    public Integer getMIntentType() {
        return this.mIntentType;
    }

    public void setMIntentType(Integer mIntentType) {
        this.mIntentType = mIntentType;
    }

    public Boolean getMIsMatchFilter() {
        return this.mIsMatchFilter;
    }

    public void setMIsMatchFilter(Boolean mIsMatchFilter) {
        this.mIsMatchFilter = mIsMatchFilter;
    }

    public Boolean getMIsLedEnable() {
        return this.mIsLedEnable;
    }

    public void setMIsLedEnable(Boolean mIsLedEnable) {
        this.mIsLedEnable = mIsLedEnable;
    }

    public Boolean getMIsSoundEnable() {
        return this.mIsSoundEnable;
    }

    public void setMIsSoundEnable(Boolean mIsSoundEnable) {
        this.mIsSoundEnable = mIsSoundEnable;
    }

    /**
     * Named without the Is of the other three flags; its getter and setter follow the field name.
     */
    public Boolean getMVibrationEnable() {
        return this.mVibrationEnable;
    }

    public void setMVibrationEnable(Boolean mVibrationEnable) {
        this.mVibrationEnable = mVibrationEnable;
    }
}
