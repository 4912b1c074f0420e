/*
 * Declares a class whose constructor takes a boolean and has an empty body.
 */
package com.video.master.config;

public class FlagConfig {
    public FlagConfig(boolean enabled) {
    }
}
