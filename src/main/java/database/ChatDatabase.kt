/*
 * Keeps one SQLite helper per Application with three tables: chats keyed by chid, messages keyed
 * by chat id and message id, and transfer progress keyed by chat id and message id. Writes go
 * through write, which increments the changes counter once the statement returns. messagesFlow and
 * progressFlow map that counter to a fresh query, so every write re-runs their reads. Reads bind
 * their values with rawQuery, and the all helper turns each cursor into a list and closes it.
 */
package database

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * The SDK's local store: chats (with draft, unread count and sync flags), their messages (a row per
 * message, the message itself as JSON) and file transfer progress. Every statement takes its values
 * as parameters. [changes] moves on each write, so the flows below emit again.
 */
class ChatDatabase private constructor(private val application: Application) :
    SQLiteOpenHelper(application, "siq_chat.db", null, 1) {

    /**
     * Converts each Message to the json column and back; the message readers depend on it.
     */
    private val gson = Gson()
    /**
     * A StateFlow hands a new collector its current value at once, so each flow emits its first
     * query as soon as it is collected; because each write increments the counter, every new value
     * differs from the last and is not conflated away.
     */
    private val changes = MutableStateFlow(0L)

    override fun onCreate(db: SQLiteDatabase) {
        // conv_id is not unique; getChat matches a given id against both chid and conv_id.
        db.execSQL(
            "CREATE TABLE chats (chid TEXT PRIMARY KEY, conv_id TEXT, visitor_id TEXT, status INTEGER, " +
                "unread_count INTEGER DEFAULT 0, draft TEXT, question TEXT, show_queue INTEGER DEFAULT 0, " +
                "top_synced INTEGER DEFAULT 0, bottom_more INTEGER DEFAULT 0)",
        )
        // With the composite key the same message id can appear in two chats, and CONFLICT_REPLACE
        // in saveMessages overwrites only the row of the same chat.
        db.execSQL(
            "CREATE TABLE messages (chat_id TEXT NOT NULL, id TEXT NOT NULL, unique_id TEXT, type TEXT, " +
                "time INTEGER, json TEXT NOT NULL, PRIMARY KEY (chat_id, id))",
        )
        // One row per message of a chat; saveProgress replaces that row on each update.
        db.execSQL("CREATE TABLE progress (chat_id TEXT NOT NULL, message_id TEXT NOT NULL, progress INTEGER, PRIMARY KEY (chat_id, message_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun notifyChanged() {
        // The lock makes the read and the increment one step, so two writers on different threads
        // cannot both read 5, both store 6 and lose an emission.
        synchronized(changes) { changes.value = changes.value + 1 }
    }

    /**
     * The block runs with writableDatabase as receiver, and the notification comes only after it
     * returns: a block that throws emits nothing, and notify false keeps the write silent.
     */
    private inline fun <T> write(notify: Boolean = true, block: SQLiteDatabase.() -> T): T =
        writableDatabase.block().also { if (notify) notifyChanged() }

    /**
     * use closes the cursor even if read throws; moveToNext starts before the first row, so each
     * row is read once, and an empty result gives an empty list.
     */
    private fun <T> Cursor.all(read: Cursor.() -> T): List<T> = use { c -> buildList { while (c.moveToNext()) add(c.read()) } }

    // Chats

    fun saveChat(chat: SalesIQChat) = write {
        // top_synced and bottom_more are left out, so saving a chat keeps its sync flags on update
        // and takes the column defaults of 0 on insert.
        val values = ContentValues().apply {
            put("chid", chat.chid)
            put("conv_id", chat.convID)
            put("visitor_id", chat.visitorid)
            put("status", chat.status)
            put("unread_count", chat.unreadCount)
            put("draft", chat.draft)
            put("question", chat.question)
            put("show_queue", if (chat.canShowQueue()) 1 else 0)
        }
        // Updates by chid and inserts only when no row matched, which keeps the columns this
        // method does not write.
        if (update("chats", values, "chid = ?", arrayOf(chat.chid)) == 0) insert("chats", null, values)
    }

    /** The chat whose chat id or conversation id is [id]. */
    fun getChat(id: String?): SalesIQChat? = id?.let {
        // The id is bound twice, once for each placeholder; LIMIT 1 returns a single row when the
        // id matches one chat's chid and another chat's conv_id.
        readableDatabase.rawQuery("SELECT * FROM chats WHERE chid = ? OR conv_id = ? LIMIT 1", arrayOf(it, it)).all {
            SalesIQChat(str("chid"), str("conv_id"), str("visitor_id"), getInt(getColumnIndexOrThrow("status"))).apply {
                unreadCount = getInt(getColumnIndexOrThrow("unread_count"))
                draft = str("draft")
                question = str("question")
                // show_queue is stored as 0 or 1, and only 1 reads back as true.
                setShowQueue(getInt(getColumnIndexOrThrow("show_queue")) == 1)
            }
        }.firstOrNull()
    }

    /**
     * Reads every chid, then runs one getChat query per chat; mapNotNull drops any chid for which
     * getChat returns null.
     */
    fun getChats(): List<SalesIQChat> =
        readableDatabase.rawQuery("SELECT chid FROM chats", null).all { getString(0) }.mapNotNull { getChat(it) }

    /**
     * getColumnIndexOrThrow throws when the column is not in the result, rather than reading the
     * wrong column.
     */
    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))

    /**
     * Returns the number of rows changed, which is 0 when no chat has that chid; in that case
     * nothing is inserted, although the flows are still notified.
     */
    fun updateChat(chatId: String, values: ContentValues): Int = write { update("chats", values, "chid = ?", arrayOf(chatId)) }

    fun getSyncData(chatId: String): MessageSyncData? =
        readableDatabase.rawQuery("SELECT top_synced, bottom_more FROM chats WHERE chid = ?", arrayOf(chatId)).all {
            // The indexes follow the SELECT order: 0 is top_synced and 1 is bottom_more. A chat
            // without a row gives null through firstOrNull.
            MessageSyncData(getInt(0) == 1, getInt(1) == 1)
        }.firstOrNull()

    fun saveSyncData(chatId: String, data: MessageSyncData) = updateChat(chatId, ContentValues().apply {
        // A null flag is saved as 0, so a null written here reads back as false from getSyncData.
        put("top_synced", if (data.isAllMessagesReceivedFromTop == true) 1 else 0)
        put("bottom_more", if (data.hasMoreDataAvailableAtBottom == true) 1 else 0)
    })

    // Messages

    /** Inserts or replaces the messages; with [notify] false the flows do not emit for it. */
    fun saveMessages(messages: List<Message>, notify: Boolean = true) = write(notify) {
        // The batch is applied as a whole: if any insert throws, endTransaction runs without
        // setTransactionSuccessful, the batch rolls back, and the exception also skips the
        // notification.
        beginTransaction()
        try {
            for (message in messages) {
                insertWithOnConflict("messages", null, ContentValues().apply {
                    put("chat_id", message.chatId)
                    put("id", message.id)
                    put("unique_id", message.uniqueID)
                    put("type", message.messageType.name)
                    // The order key is the server time when it is positive and the client time
                    // otherwise; for example, server time 0 or null with client time 5000 stores
                    // 5000.
                    put("time", message.serverTime?.takeIf { it > 0 } ?: message.clientTime)
                    // The whole message is stored as JSON, and the readers rebuild it from that
                    // column; the other columns serve only for filtering, ordering and lookup.
                    put("json", gson.toJson(message))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /** The chat's messages in time order, only those of [type] when it is given. */
    fun getMessages(chatId: String, type: Message.Type? = null): List<Message> {
        // rowid breaks ties between equal times; a replaced row is inserted again, so it can move
        // behind other messages with the same time.
        val sql = "SELECT json FROM messages WHERE chat_id = ?" + (if (type != null) " AND type = ?" else "") + " ORDER BY time, rowid"
        // The number of arguments must match the placeholders: two when a type is given, one when
        // it is not.
        val args = if (type != null) arrayOf(chatId, type.name) else arrayOf(chatId)
        return readableDatabase.rawQuery(sql, args).all { gson.fromJson(getString(0), Message::class.java) }
    }

    fun getMessage(chatId: String, id: String): Message? =
        readableDatabase.rawQuery("SELECT json FROM messages WHERE chat_id = ? AND id = ?", arrayOf(chatId, id))
            .all { gson.fromJson(getString(0), Message::class.java) }.firstOrNull()

    /**
     * unique_id has no unique constraint and the query covers every chat, so when several rows
     * match, firstOrNull takes the first one the query returns.
     */
    fun getMessageByUniqueId(uniqueId: String): Message? =
        readableDatabase.rawQuery("SELECT json FROM messages WHERE unique_id = ?", arrayOf(uniqueId))
            .all { gson.fromJson(getString(0), Message::class.java) }.firstOrNull()

    /**
     * Every write to any table or chat re-runs this query, not only writes to this chat's
     * messages.
     */
    fun messagesFlow(chatId: String, type: Message.Type? = null): Flow<List<Message>> = changes.map { getMessages(chatId, type) }

    fun deleteMessages(chatId: String, ids: List<String>) = write {
        // Runs one delete per id inside a single write, so the whole list gives one notification;
        // an empty list still notifies.
        ids.forEach { delete("messages", "chat_id = ? AND id = ?", arrayOf(chatId, it)) }
    }

    fun deleteMessagesOfType(chatId: String, type: Message.Type) =
        write { delete("messages", "chat_id = ? AND type = ?", arrayOf(chatId, type.name)) }

    // Transfer progress

    fun saveProgress(progress: MessageProgress) = write {
        insertWithOnConflict("progress", null, ContentValues().apply {
            put("chat_id", progress.chatId)
            put("message_id", progress.messageId)
            put("progress", progress.progress)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteProgress(chatId: String, messageId: String) =
        write { delete("progress", "chat_id = ? AND message_id = ?", arrayOf(chatId, messageId)) }

    /**
     * Like messagesFlow, it re-reads this chat's progress rows after any write anywhere in the
     * database.
     */
    fun progressFlow(chatId: String): Flow<List<MessageProgress>> = changes.map {
        readableDatabase.rawQuery("SELECT message_id, progress FROM progress WHERE chat_id = ?", arrayOf(chatId))
            .all { MessageProgress(chatId, getString(0), getInt(1)) }
    }

    companion object {
        @Volatile
        private var instance: ChatDatabase? = null

        /** The one database of the application. */
        @JvmStatic
        fun create(application: Application): ChatDatabase = synchronized(this) {
            // The cached instance is reused only when it was made for the very same Application
            // object; otherwise a new helper replaces it.
            instance?.takeIf { it.application === application } ?: ChatDatabase(application).also { instance = it }
        }
    }
}
