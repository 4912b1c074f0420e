package com.video.master.language.event;

/**
 * 语言列表中的选中项或下载状态变了
 */
public class LanguageSwitchEvent {
}
