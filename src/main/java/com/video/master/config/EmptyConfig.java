/*
 * Declares a class with no fields and only an empty no-argument constructor.
 */
package com.video.master.config;

public class EmptyConfig {
    public EmptyConfig() {
    }
}
