/*
 * Carries no fields or behaviour; its constructor takes a panel height.
 */
package com.video.master.function.edit.fragment.bottom;

public class BottomSpacer {
    public BottomSpacer(int panelHeight) {}
}
