/*
 * Wraps a single string; of builds an instance that stores the given text as passed.
 */
package com.video.master.config;

public class TextHolder {
    public String text;

    public static TextHolder of(String text) {
        TextHolder holder = new TextHolder();
        holder.text = text;
        return holder;
    }
}
