package textformat

/** The name shown for a sender: trimmed, the part before an "@" of an e-mail address, "" for none. */
class DisplayNameFormatter private constructor() {
    /**
     * E.g. " anna@x" gives "anna"; a name without "@" is kept whole, and null gives "".
     */
    fun format(name: String?): String = name?.trim()?.substringBefore('@').orEmpty()

    companion object {
        private val instance = DisplayNameFormatter()

        @JvmStatic
        fun getInstance(): DisplayNameFormatter = instance
    }
}
