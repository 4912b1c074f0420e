/*
 * LanguageHelper.requestLanguageList posts this with a copy of its list, so isSuccess is true
 * there.
 */
package com.video.master.language.event;

import com.video.master.language.LanguageItem;

import java.util.ArrayList;

/**
 * 语言列表请求的结果；失败时languages为null
 */
public class LanguageListEvent {
    public final ArrayList<LanguageItem> languages;

    public LanguageListEvent(ArrayList<LanguageItem> languages) {
        this.languages = languages;
    }

    public boolean isSuccess() {
        return languages != null;
    }
}
