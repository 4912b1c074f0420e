package com.video.master.function.joke.entity;

/**
 * A seek from the video controls: while dragging (type 0, the player follows), at the touch
 * (type 1) and at the release (type 2), with the position in ms.
 */
public class SeekEvent {
    public static final int TYPE_SCROLL = 0;
    public static final int TYPE_TOUCH_DOWN = 1;
    public static final int TYPE_TOUCH_UP = 2;

    private final int type;
    private final int position;

    private SeekEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public static SeekEvent scroll(int position) {
        return new SeekEvent(TYPE_SCROLL, position);
    }

    public static SeekEvent touchDown(int position) {
        return new SeekEvent(TYPE_TOUCH_DOWN, position);
    }

    public static SeekEvent touchUp(int position) {
        return new SeekEvent(TYPE_TOUCH_UP, position);
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
