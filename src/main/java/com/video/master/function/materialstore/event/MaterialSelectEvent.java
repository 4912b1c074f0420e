package com.video.master.function.materialstore.event;

/** A store's material list is ready: the magic-pen (material) store's, or else the sticker store's. */
public class MaterialSelectEvent {
    private final boolean magic;

    public MaterialSelectEvent(boolean magic) {
        this.magic = magic;
    }

    public boolean isMagic() {
        return magic;
    }

    public boolean isMaterialStore() {
        return magic;
    }
}
