/*
 * Mutable pair of a public text string and a public int index, with no constructor logic.
 */
package com.video.master.function.edit.event;

public class ThemeTextInfo {
    public String text;
    public int index;
}
