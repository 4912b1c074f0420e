/*
 * Carries one TextBean in a final field, set at construction and returned by getBean.
 */
package com.video.master.function.edit.events.text;

import com.video.master.function.edit.text.bean.TextBean;

public class TextBeanHolder {
    private final TextBean bean;

    public TextBeanHolder(TextBean bean) {
        this.bean = bean;
    }

    public TextBean getBean() {
        return bean;
    }
}
