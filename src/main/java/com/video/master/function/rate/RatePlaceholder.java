/*
 * Empty class with no members.
 */
package com.video.master.function.rate;

public class RatePlaceholder {
}
