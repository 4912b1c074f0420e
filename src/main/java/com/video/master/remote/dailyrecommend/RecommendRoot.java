/*
 * Holds one recommendation module: a display style code, a module id and a list of RecommendBean
 * items. The getAvailable methods and getNotificationBean filter that list against a moment in
 * epoch milliseconds. Each one skips null entries, uses every bean's inclusive isAvailable window,
 * and differs only in its type test. The list filters return null when no list was set, and a
 * fresh empty list when nothing matches.
 */
package com.video.master.remote.dailyrecommend;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendRoot implements Serializable {
    /**
     * These are the style codes stored in showStyle. Only codes 4, 5 and 6 count as notification
     * styles in isNotificationStyle; code 7 does not.
     */
    public static final int SHOW_STYLE_NONE = 0;
    public static final int SHOW_STYLE_LIST = 1;  // 列表
    public static final int SHOW_STYLE_DECK = 2;  // 轮播
    public static final int SHOW_STYLE_POPUP = 3;  // 弹框
    public static final int SHOW_STYLE_NOTIFICATION_LIST = 4;  // 通知-列表
    public static final int SHOW_STYLE_NOTIFICATION_DECK = 5;  // 通知-轮播
    public static final int SHOW_STYLE_NOTIFICATION_POPUP = 6;  // 通知-弹框
    public static final int SHOW_STYLE_DECK_WITH_INDICATOR = 7;

    private int showStyle;
    private int moduleId;

    private ArrayList<RecommendBean> list;

    /**
     * Keeps only AD-typed beans. The returned list is new, but it holds the same bean objects as
     * the stored list.
     */
    public ArrayList<RecommendBean> getAvailableAdBeans(long timeMillis){
        if (list == null) {
            return null;
        }
        ArrayList<RecommendBean> beans = new ArrayList<>();
        for (RecommendBean bean : list) {
            if (bean != null
                    && RecommendType.AD.equals(bean.getType())
                    && bean.isAvailable(timeMillis)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Applies no type test, returning every non-null bean whose window covers timeMillis, in list
     * order.
     */
    public ArrayList<RecommendBean> getAvailableBeans(long timeMillis) {
        if (list == null) {
            return null;
        }
        ArrayList<RecommendBean> beans = new ArrayList<>();
        for (RecommendBean bean : list) {
            if (bean != null
                    && bean.isAvailable(timeMillis)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Drops only NOTIFICATION beans, so a bean whose type is null is kept if its window covers the
     * time.
     */
    public ArrayList<RecommendBean> getAvailableBeansWithoutNotification(long timeMillis) {
        if (list == null) {
            return null;
        }
        ArrayList<RecommendBean> beans = new ArrayList<>();
        for (RecommendBean bean : list) {
            if (bean != null
                    && !RecommendType.NOTIFICATION.equals(bean.getType())
                    && bean.isAvailable(timeMillis)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in later filter calls.
     */
    public ArrayList<RecommendBean> getList() {
        return list;
    }

    public int getModuleId() {
        return moduleId;
    }

    /**
     * Returns the first matching notification bean in list order. It returns null when the style
     * is not a notification style and also when no bean matches: a root with style 1 and an active
     * NOTIFICATION bean still yields null.
     */
    public RecommendBean getNotificationBean(long timeMillis) {
        if (isNotificationStyle()) {
            if (list != null) {
                for (RecommendBean bean : list) {
                    if (bean != null
                            && (RecommendType.NOTIFICATION.equals(bean.getType()))
                            && bean.isAvailable(timeMillis)) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public boolean isNotificationStyle() {
        return showStyle == SHOW_STYLE_NOTIFICATION_DECK
                || showStyle == SHOW_STYLE_NOTIFICATION_LIST
                || showStyle == SHOW_STYLE_NOTIFICATION_POPUP;
    }

    public void save2Sp(RecommendRoot recommendRoot) {

    }

    public void setList(ArrayList<RecommendBean> list) {
        this.list = list;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @Override
    public String toString() {
        return "RecommendRoot{" +
                "mShowStyle=" + showStyle +
                ", mModuleId=" + moduleId +
                ", mList=" + list +
                '}';
    }
}
