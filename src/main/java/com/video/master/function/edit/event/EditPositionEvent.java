/*
 * Class with no fields; instances are built from an int position and expose no accessors.
 */
package com.video.master.function.edit.event;

public class EditPositionEvent {

    public EditPositionEvent(int position) {
    }
}
