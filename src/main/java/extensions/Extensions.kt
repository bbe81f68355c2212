/*
 * Null-handling helpers on nullable receivers: null checks, an empty check for strings, and
 * fallbacks for Int, Boolean and Long.
 */
package extensions

fun Any?.isNotNull(): Boolean = this != null

fun Any?.isNull(): Boolean = this == null

fun String?.isNotNullAndNotEmpty(): Boolean = !this.isNullOrEmpty()

fun Int?.orDefault(default: Int): Int = this ?: default

fun Boolean?.orFalse(): Boolean = this ?: false

fun Long?.orZero(): Long = this ?: 0L
