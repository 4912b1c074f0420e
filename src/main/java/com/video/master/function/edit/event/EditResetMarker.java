/*
 * Empty class with no fields or methods, so its instances differ only by type.
 */
package com.video.master.function.edit.event;

public class EditResetMarker {
}
