package com.video.master.function.materialstore.event;

/** A store's material list could not be loaded: the magic-pen store's, or else the sticker store's. */
public class MaterialLoadFailEvent {
    private final boolean magic;

    public MaterialLoadFailEvent(boolean magic) {
        this.magic = magic;
    }

    public boolean isMagic() {
        return magic;
    }
}
