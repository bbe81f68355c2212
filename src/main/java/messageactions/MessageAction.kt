package messageactions

/** What the visitor can do with a sent message. */
enum class MessageAction { Reply, Edit, Delete, Copy }
