/*
 * One row of the settings list. Its type, header flag and switch flag are fixed at construction.
 * The switch state, title and description can change, so a row can be updated in place.
 */
package com.video.master.function.setting.bean;

/** One row of the settings list: a group header or an item, perhaps with an on/off switch. */
public class SettingItem {
    /**
     * Tells rows apart when one is handled, independent of its title.
     */
    private final FunctionSettingItemType type;
    private final boolean header;
    private final boolean hasSwitch;
    /**
     * Only meaningful when hasSwitch is true.
     */
    private boolean switchOn;
    private String title;
    private String desc;

    public SettingItem(FunctionSettingItemType type, boolean header, boolean hasSwitch, boolean switchOn,
                       String title, String desc) {
        this.type = type;
        this.header = header;
        this.hasSwitch = hasSwitch;
        this.switchOn = switchOn;
        this.title = title;
        this.desc = desc;
    }

    public FunctionSettingItemType getType() {
        return type;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
