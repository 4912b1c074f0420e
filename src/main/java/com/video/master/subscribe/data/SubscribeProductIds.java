package com.video.master.subscribe.data;

import java.util.ArrayList;

/**
 * Ids (as strings) of the materials that only subscribers may use, by kind.
 */
public final class SubscribeProductIds {
    public static final ArrayList<String> promoProductIds = new ArrayList<>();
    public static final ArrayList<String> festivalProductIds = new ArrayList<>();
    public static final ArrayList<String> premiumProductIds = new ArrayList<>();

    private SubscribeProductIds() {
    }
}
