package com.video.master.widget.photoview;

/**
 * A zoomable image: a view whose zoom, pan and rotation a PhotoViewAttacher drives, or the
 * attacher itself.
 */
public interface IPhotoView {
}
