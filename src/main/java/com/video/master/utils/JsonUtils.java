package com.video.master.utils;

import com.google.gson.Gson;
import com.video.master.utils.file.FileUtils2;

import java.lang.reflect.Type;

/**
 * JSON与对象互转（Gson）
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * @return null when the file is missing or unreadable
     */
    public static Object fromJsonFile(String path, Type type) {
        String json = FileUtils2.readFile(path);
        return json == null ? null : GSON.fromJson(json, type);
    }

    /**
     * @return the file's object of the given class, or null when the file is missing or unreadable
     */
    public static <T> T parseFile(String path, Class<T> clazz) {
        return clazz.cast(fromJsonFile(path, clazz));
    }
}
