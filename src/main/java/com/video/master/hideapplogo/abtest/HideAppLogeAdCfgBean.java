/*
 * Serializable A/B-test item carrying an ad on/off value and a phone-model string, with constants
 * for the expected values and a readable toString for logging.
 */
package com.video.master.hideapplogo.abtest;

import com.video.master.abtest.config.AbTestItem;

import java.io.Serializable;

/**
 * 广告开关数据实体
 */

public class HideAppLogeAdCfgBean extends AbTestItem implements Serializable {
    /**
     * Named values for adSwitch; the setter accepts any int.
     */
    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    /**
     * Named value for fitPhone, labelled as covering all phone types.
     */
    public static final String ALL_PHONE_TYPE = "0";

    /**
     *
     *  广告开关状态
     */
    private int adSwitch;

    /**
     *
     *  适配手机机型
     */
    private String fitPhone;


    public int getAdSwitch() {
        return adSwitch;
    }

    public String getFitPhone() {
        return fitPhone;
    }

    public void setAdSwitch(int adSwitch) {
        this.adSwitch = adSwitch;
    }

    public void setFitPhone(String fitPhone) {
        this.fitPhone = fitPhone;
    }

    @Override
    public String toString() {
        return "HideAppLogeAdCfgBean{" +
                "mAdSwitch=" + adSwitch +
                ", mFitPhone='" + fitPhone + '\'' +
                '}';
    }
}
