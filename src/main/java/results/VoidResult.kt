package results

/** The result of a callback that reports nothing back. */
object VoidResult
