/*
 * Lists the setting row types, each pairing a preference key with a title string resource.
 * getTitle resolves the title through the given context's resources, so its result follows the
 * current locale.
 */
package com.video.master.function.setting.bean;

import android.content.Context;

import com.video.master.R;

public enum FunctionSettingItemType {
	
	/**
	 * A spacer type with an empty key and a title resource id of 0.
	 */
	SETTING_WHITE("", 0),
    SETTING_TITLE_GENERAL("setting_general", R.string.setting_general),
    SETTING_LANGUAGE("setting_language", R.string.setting_language),
    SETTING_CHARGELOCKER("setting_chargelocker", R.string.setting_chargelocker),
    SETTING_WATERMARK("setting_waterprint", R.string.setting_watermark);
    
    private String preferenceKey;
    
    private int titleResId;
    
    private FunctionSettingItemType(String preferenceKey, int titleResId) {
    	this.preferenceKey = preferenceKey;
    	this.titleResId = titleResId;
    }
    
    public String getPreferenceKey() {
    	return preferenceKey;
    }
    
    public String getTitle(Context context) {
    	return context.getResources().getString(titleResId);
    }

}
