/*
 * A mutable holder for six values: a config id plus user-from, buy-channel, cid, product-key and
 * extra strings. It has getters, setters, a full constructor and an empty constructor.
 */
package com.cs.bd.subscribe.abtest;

public class AbTestInfo {
    /**
     * Boxed Long, so it stays null when the no-argument constructor is used and no setter is
     * called.
     */
    private Long cfgId;

    private String userFrom;

    private String buyChannel;

    private String cid;

    private String prodKey;

    private String extra;


    public Long getCfgId() {
        return cfgId;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public String getCid() {
        return cid;
    }

    public String getProdKey() {
        return prodKey;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public String getExtra() {
        return extra;
    }

    public void setCfgId(Long cfgId) {
        this.cfgId = cfgId;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setProdKey(String prodKey) {
        this.prodKey = prodKey;
    }

    public void setBuyChannel(String buyChannel) {
        this.buyChannel = buyChannel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public AbTestInfo(Long cfgId, String userFrom, String buyChannel, String cid, String prodKey, String extra) {
        this.cfgId = cfgId;
        this.userFrom = userFrom;
        this.buyChannel = buyChannel;
        this.cid = cid;
        this.prodKey = prodKey;
        this.extra = extra;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public AbTestInfo() {

    }


}
