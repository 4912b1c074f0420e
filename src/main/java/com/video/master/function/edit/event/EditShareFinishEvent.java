/*
 * Immutable event carrying one finish flag; the field's false initializer is always replaced by
 * the constructor argument, and toString prints it under the label mFlagFinish.
 */
package com.video.master.function.edit.event;

public class EditShareFinishEvent {
    private boolean flagFinish = false;

    public EditShareFinishEvent(boolean flagFinish) {
        this.flagFinish = flagFinish;
    }

    public boolean isFlagFinish() {
        return flagFinish;
    }

    @Override
    public String toString() {
        return "EditShareFinishEvent{" +
                "mFlagFinish=" + flagFinish +
                '}';
    }
}
