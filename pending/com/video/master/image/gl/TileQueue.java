/*
 * Stacks TileImageView.Node objects last-in-first-out, linked through each node's next field; push
 * reports whether the stack was empty beforehand, and pop returns null once it is empty.
 */
package com.video.master.image.gl;

public class TileQueue {
    private TileImageView.Node head;

    public TileQueue() {
    }

    public boolean push(TileImageView.Node node) {
        boolean wasEmpty = this.head == null;
        node.next = this.head;
        this.head = node;
        return wasEmpty;
    }

    public TileImageView.Node pop() {
        TileImageView.Node node = this.head;
        if(node != null) {
            this.head = node.next;
        }

        return node;
    }

    public void clear() {
        this.head = null;
    }

}
