/*
 * Mutable pair of int positions, both zero on creation and changed only through the setters;
 * EditThemeFragment reads firstPosition as a delay in milliseconds and lastPosition as an item
 * index.
 */
package com.video.master.function.edit.event;

public class ScrollPositionEvent {
    private int firstPosition;
    private int lastPosition;

    public ScrollPositionEvent() {
        firstPosition = 0;
        lastPosition = 0;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }


    public void setFirstPosition(int position) {
        firstPosition = position;
    }

    public void setLastPosition(int position) {
        lastPosition = position;
    }
}
