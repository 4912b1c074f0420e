/*
 * Carries the code passed to LanguageHelper.applyLanguage, e.g. pt_BR.
 */
package com.video.master.language.event;

/**
 * 应用语言已切换，界面需要刷新文字
 */
public class LanguageChangedEvent {
    public final String languageCode;

    public LanguageChangedEvent(String languageCode) {
        this.languageCode = languageCode;
    }
}
