/*
 * Empty class that declares no fields or methods of its own.
 */
package com.video.master.function.edit.events.text;

public class Placeholder {
}
