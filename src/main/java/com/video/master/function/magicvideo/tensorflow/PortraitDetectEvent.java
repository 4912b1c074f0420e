/*
 * Event posted through EventBusHelper when portrait detection fails; it carries no data.
 */
package com.video.master.function.magicvideo.tensorflow;

public class PortraitDetectEvent {

    public PortraitDetectEvent() {
    }
}
