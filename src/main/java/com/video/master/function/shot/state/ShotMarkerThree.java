/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.video.master.function.shot.state;

public class ShotMarkerThree {
}
