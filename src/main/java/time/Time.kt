package time

/** The current time in milliseconds (UTC epoch). */
fun getCurrentUTS(): Long = System.currentTimeMillis()
