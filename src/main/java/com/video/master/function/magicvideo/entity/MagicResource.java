package com.video.master.function.magicvideo.entity;

/**
 * What a vanish-magic item shows in the list, kept beside its data and rebuilt on demand
 * (it is left out of serialization). Nothing is held in it yet.
 */
public class MagicResource {
}
