package com.video.master.utils

import com.google.gson.GsonBuilder

/**
 * The receiver is ignored; this is only the current wall-clock time.
 */
fun <T> T.nowMillis(): Long = System.currentTimeMillis()
/**
 * Null or unparsable text gives default.
 */
fun String?.parseIntOrDefault(default: Int): Int = try {
    this?.toInt() ?: default
} catch (e: Exception) {
    default
}

fun String?.parseIntOrZero(): Int = try {
    this?.toIntOrNull() ?: 0
} catch (e: Exception) {
    0
}

fun String?.parseFloatOrDefault(default: Float): Float = try {
    this?.toFloat() ?: default
} catch (e: Exception) {
    default
}

/**
 * Uses the first start and first end char. The middle part keeps the start char, and the after
 * part begins at the end char. For example, "a(b)c" with '(' and ')' gives ["a", "(b", ")c"].
 * Null, a missing char, or end not after start gives three empty strings.
 */
fun String?.splitBetween(start: Char, end: Char) =
    if (this == null) {
        arrayOf("", "", "")
    } else {
        val originStart = indexOf(start)
        val originEnd = indexOf(end)

        if (originStart == -1 || originEnd == -1 || originStart >= originEnd) {
            arrayOf("", "", "")
        } else {
            val middle = substring(originStart, originEnd)
            // text before the start char
            val before = substring(0, originStart)
            // text from the end char on
            val after = substring(originEnd)
            arrayOf(before, middle, after)
        }
    }

fun Any.toJson(): String {
    // Without HTML escaping, characters such as <, > and & are written as-is instead of as unicode
    // escapes.
    val gson = GsonBuilder().disableHtmlEscaping().create()
    return gson.toJson(this)
}

fun Int?.orZero(): Int = this ?: 0

/** The string, or [default] when it is null or empty. */
fun String?.orDefaultString(default: String): String = if (this == null || this.isEmpty()) default else this

/** The value, or [default] when it is null. */
fun Int?.orDefaultInt(default: Int): Int = this ?: default

/** The element at [index], or null for a null list or an index outside it. */
fun <T> List<T>?.getOrNull(index: Int): T? = if (this != null && index >= 0 && index < size) this[index] else null

/** True for a null or empty collection. */
fun Collection<*>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

/** True for a null or empty array. */
fun Array<*>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()
