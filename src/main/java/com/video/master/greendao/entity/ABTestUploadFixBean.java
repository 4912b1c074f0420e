/*
 * Holds one business id with its A/B test id and filter id, plus a nullable row id. Two sets of
 * accessors reach the same three int fields: getMBusinessId and getBusinessId, getMABTestId and
 * getABTestId, getMFilterId and getFilterId return the same value, and each setter of a pair
 * writes the same field.
 */
package com.video.master.greendao.entity;

/**
 * An A/B test result of one business id, kept until its retention report is sent.
 */
public class ABTestUploadFixBean {
    private Long id;
    private int mBusinessId;
    private int mABTestId;
    private int mFilterId;

    public ABTestUploadFixBean(Long id, int mBusinessId, int mABTestId, int mFilterId) {
        this.id = id;
        this.mBusinessId = mBusinessId;
        this.mABTestId = mABTestId;
        this.mFilterId = mFilterId;
    }

    public ABTestUploadFixBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMBusinessId() {
        return this.mBusinessId;
    }

    public void setMBusinessId(int mBusinessId) {
        this.mBusinessId = mBusinessId;
    }

    public int getMABTestId() {
        return this.mABTestId;
    }

    public void setMABTestId(int mABTestId) {
        this.mABTestId = mABTestId;
    }

    public int getMFilterId() {
        return this.mFilterId;
    }

    public void setMFilterId(int mFilterId) {
        this.mFilterId = mFilterId;
    }

    /**
     * Sets only the business id: id stays null and the test and filter ids stay 0 until set.
     */
    public ABTestUploadFixBean(int businessId) {
        this.mBusinessId = businessId;
    }

    /**
     * There is no setBusinessId; the business id is changed through setMBusinessId.
     */
    public int getBusinessId() {
        return mBusinessId;
    }

    public int getABTestId() {
        return mABTestId;
    }

    public void setABTestId(int abTestId) {
        this.mABTestId = abTestId;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public void setFilterId(int filterId) {
        this.mFilterId = filterId;
    }
}
