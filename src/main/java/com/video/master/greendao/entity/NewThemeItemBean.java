/*
 * Holds a theme's row id, name and icon string; NewThemeItemBeanDao maps these three fields to the
 * columns _id, NAME and DISPLAY_ICON in that order.
 */
package com.video.master.greendao.entity;

/**
 * The newest theme offered on the camera screen.
 */
public class NewThemeItemBean {
    /**
     * Null in a bean built without one; after an insert the DAO writes the new row id here.
     */
    private Long id;
    private String name;
    private String displayIcon;

    public NewThemeItemBean(Long id, String name, String displayIcon) {
        this.id = id;
        this.name = name;
        this.displayIcon = displayIcon;
    }

    public NewThemeItemBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayIcon() {
        return this.displayIcon;
    }

    public void setDisplayIcon(String displayIcon) {
        this.displayIcon = displayIcon;
    }

    @Override
    public String toString() {
        // A null field prints as the word null.
        return "NewThemeItemBean{id=" + id + ", name=" + name + ", displayIcon=" + displayIcon + "}";
    }
}
