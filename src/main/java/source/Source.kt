package source

/** Where a message's file came from. */
enum class Source {
    /**
     * The only constant, so a when over Source covers every case with this one branch.
     */
    AppLogs,
}
