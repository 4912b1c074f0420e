package com.video.master.language.event;

/**
 * 系统语言与应用语言不同且应用支持系统语言，可以弹出切换提示
 */
public class LanguageTipReadyEvent {
}
