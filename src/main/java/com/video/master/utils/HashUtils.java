package com.video.master.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串摘要：同一输入总是得到同一个名字（文件名、缓存键、对象存储键）
 */
public class HashUtils {

    /**
     * @return the MD5 of the text's UTF-8 bytes as 32 lower-case hex digits ("" for null)
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file name made from the text. */
    public static String hash(String text) {
        return md5(text);
    }

    /** The storage object key made from a URL or key. */
    public static String makeS3Key(String source) {
        return md5(source);
    }
}
