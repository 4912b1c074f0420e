/*
 * Holds one mutable list position wrapped as an object.
 */
package com.video.master.function.videolist.selection;

public class ItemPosition {

    public int position;


    public ItemPosition(int position) {
        this.position = position;
    }
}
