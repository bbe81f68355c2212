// STAND-IN, not the real chat server: the stand-in's conversations, their messages and files, bots,
// triggers and debug lines, kept in memory, and the calls of the SDK's chat repositories on them.
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatCalls implements Calls {

    // Chat states as the SDK keeps them: waiting, connected, missed, ended, bot
    static final int WAITING = 1, CONNECTED = 2, MISSED = 3, ENDED = 4, BOT = 5;

    private final Map<String, JsonObject> conversations = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> offlineDepartments = ConcurrentHashMap.newKeySet();
    public final List<JsonObject> triggers = new CopyOnWriteArrayList<>();
    public final List<JsonObject> debugInfo = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    /** A department with no operator online: chats to it cannot start. */
    public void setDepartmentOffline(String departmentId) {
        offlineDepartments.add(departmentId);
    }

    /** A conversation the server already holds. */
    public JsonObject addConversation(String id, String chatId, String visitorId, int status) {
        JsonObject conversation = newConversation(id, status);
        conversation.addProperty("chat_id", chatId);
        conversation.addProperty("visitor_id", visitorId);
        return conversation;
    }

    public JsonObject conversation(String id) {
        return conversations.get(id);
    }

    public List<JsonObject> messages(String conversationId) {
        return messages.computeIfAbsent(conversationId, k -> new CopyOnWriteArrayList<>());
    }

    public byte[] file(String url) {
        return files.get(url);
    }

    /** A file that a conversation holds at the url. */
    public void storeFile(String url, byte[] data) {
        files.put(url, data);
    }

    /** A message an operator (or the app, for a "$" sender) writes into the conversation. */
    public JsonObject addMessage(String conversationId, String sender, String content, long time) {
        JsonObject message = newMessage(conversationId, sender, content, time);
        messages(conversationId).add(message);
        return message;
    }

    private JsonObject newMessage(String conversationId, String sender, String content, long time) {
        JsonObject message = new JsonObject();
        message.addProperty("id", conversationId + "_" + ids.incrementAndGet());
        message.addProperty("sender", sender);
        message.addProperty("display_name", sender);
        message.addProperty("content", content);
        message.addProperty("type", "Text");
        message.addProperty("time", time);
        return message;
    }

    @Override
    public void register(Router router) {
        String base = "/visitor/v2/{screen}";
        router.get(base + "/conversations", this::list)
                .post(base + "/conversations", this::start)
                .get(base + "/conversations/{conv}", call -> answer(call, this::find))
                .post(base + "/conversations/{conv}/join", this::join)
                .post(base + "/conversations/{conv}/missed", this::missed)
                .get(base + "/conversations/{conv}/messages", this::transcript)
                .post(base + "/conversations/{conv}/messages", this::send)
                .get(base + "/conversations/{visitorId}/download", this::download)
                .put(base + "/conversations/{conv}/messages/{uid}", this::edit)
                .delete(base + "/conversations/{conv}/messages/{uid}", call -> answer(call, c -> change(c, "deleted")))
                .post(base + "/conversations/{conv}/messages/{uid}/read", call -> answer(call, c -> change(c, "read")))
                .post(base + "/triggers", this::trigger)
                .post(base + "/bots/{bot}/start", this::startBot)
                .post(base + "/debuginfo", call -> {
                    debugInfo.add(call.json().getAsJsonObject());
                    call.ok(count(debugInfo.size()));
                });
    }

    private static JsonObject count(int count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        return answer;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static boolean flag(JsonObject body, String name) {
        return body.has(name) && body.get(name).getAsBoolean();
    }

    /** Thrown by a handler to answer with an error code that the SDK maps to its error values. */
    private static final class Failure extends RuntimeException {
        final int status, code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private interface Handler {
        JsonElement handle(Call call) throws Exception;
    }

    private JsonObject find(Call call) {
        JsonObject conversation = conversations.get(call.path("conv"));
        if (conversation == null) {
            throw new Failure(404, 6128, "no conversation " + call.path("conv"));
        }
        return conversation;
    }

    private void list(Call call) throws Exception {
        JsonArray answer = new JsonArray();
        conversations.values().forEach(answer::add);
        call.ok(answer);
    }

    // {acknowledgement_key, department_id, is_bot_chat, question, ...}: a new waiting (or bot)
    // conversation under the key; 6150 when the department has no one online
    private void start(Call call) throws Exception {
        answer(call, c -> {
            JsonObject body = c.json().getAsJsonObject();
            String department = text(body, "department_id");
            if (!flag(body, "is_bot_chat") && offlineDepartments.contains(department)) {
                throw new Failure(400, 6150, "department " + department + " is offline");
            }
            JsonObject conversation = newConversation(text(body, "acknowledgement_key"), flag(body, "is_bot_chat") ? BOT : WAITING);
            conversation.addProperty("department_id", department);
            conversation.addProperty("language", text(body, "language"));
            String question = text(body, "question");
            if (question != null && !question.isEmpty()) {
                JsonObject message = addMessage(conversation.get("id").getAsString(), conversation.get("visitor_id").getAsString(), question, System.currentTimeMillis());
                message.addProperty("type", "Question");
            }
            return conversation;
        });
    }

    private JsonObject newConversation(String id, int status) {
        int n = ids.incrementAndGet();
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", id);
        conversation.addProperty("chat_id", "chat_" + n);
        conversation.addProperty("visitor_id", "visitor_" + n);
        conversation.addProperty("status", status);
        conversation.addProperty("show_queue", false);
        conversations.put(id, conversation);
        return conversation;
    }

    private void join(Call call) throws Exception {
        answer(call, c -> {
            JsonObject conversation = find(c);
            conversation.addProperty("status", CONNECTED);
            return conversation;
        });
    }

    // {chat_id, department_id, message}: the message is kept; an online department starts a
    // waiting conversation from it, else the chat stays missed
    private void missed(Call call) throws Exception {
        answer(call, c -> {
            JsonObject body = c.json().getAsJsonObject();
            JsonObject conversation = conversations.containsKey(c.path("conv")) ? conversations.get(c.path("conv")) : newConversation(c.path("conv"), MISSED);
            boolean started = !offlineDepartments.contains(text(body, "department_id"));
            conversation.addProperty("status", started ? WAITING : MISSED);
            addMessage(c.path("conv"), conversation.get("visitor_id").getAsString(), text(body, "message"), System.currentTimeMillis());
            JsonObject answer = new JsonObject();
            answer.addProperty("chat_id", conversation.get("chat_id").getAsString());
            answer.addProperty("conversation_started", started);
            return answer;
        });
    }

    // ?sync_type=Top|Bottom&from_time=&to_time=&limit=: Top gives the latest messages older than
    // to_time, Bottom the earliest newer than from_time; with whether more wait on either side
    private void transcript(Call call) throws Exception {
        answer(call, c -> {
            find(c);
            long from = Long.parseLong(c.query("from_time") == null ? "0" : c.query("from_time"));
            long to = Long.parseLong(c.query("to_time") == null ? String.valueOf(Long.MAX_VALUE) : c.query("to_time"));
            int limit = c.queryInt("limit", 20);
            List<JsonObject> inRange = new ArrayList<>();
            for (JsonObject message : messages(c.path("conv"))) {
                long time = message.get("time").getAsLong();
                if (time > from && time < to) {
                    inRange.add(message);
                }
            }
            boolean top = !"Bottom".equals(c.query("sync_type"));
            int start = top ? Math.max(0, inRange.size() - limit) : 0;
            int end = top ? inRange.size() : Math.min(limit, inRange.size());
            JsonArray page = new JsonArray();
            inRange.subList(start, end).forEach(page::add);
            JsonObject answer = new JsonObject();
            answer.add("messages", page);
            answer.addProperty("has_more_top", top ? start > 0 : from > 0 && hasBefore(c.path("conv"), from));
            answer.addProperty("has_more_bottom", !top && end < inRange.size());
            return answer;
        });
    }

    private boolean hasBefore(String conversationId, long time) {
        return messages(conversationId).stream().anyMatch(m -> m.get("time").getAsLong() <= time);
    }

    // {client_message_id, sender, content, type, reply_to, meta, info_message, attachment, file (base64), file_name}:
    // the stored message with its unique id and time; 6089 for an empty message, 6119 in a closed chat
    private void send(Call call) throws Exception {
        answer(call, c -> {
            JsonObject conversation = find(c);
            JsonObject body = c.json().getAsJsonObject();
            String content = text(body, "content");
            if ((content == null || content.trim().isEmpty()) && !body.has("file") && !body.has("attachment")) {
                throw new Failure(400, 6089, "empty message");
            }
            int status = conversation.get("status").getAsInt();
            if (status == MISSED || status == ENDED) {
                throw new Failure(400, 6119, "the chat is closed");
            }
            // added to the conversation only once complete (with its file), so no reader sees it half made
            JsonObject message = newMessage(c.path("conv"), text(body, "sender"), content, System.currentTimeMillis());
            for (String name : new String[]{"client_message_id", "type", "reply_to", "responded_message", "chained_ids", "meta", "info_message"}) {
                if (body.has(name)) {
                    message.add(name, body.get(name));
                }
            }
            JsonObject attachment = body.has("attachment") ? body.getAsJsonObject("attachment") : new JsonObject();
            if (body.has("file")) {
                byte[] data = Base64.getDecoder().decode(text(body, "file"));
                String url = "/files/" + message.get("id").getAsString() + "/" + text(body, "file_name");
                files.put(url, data);
                attachment.addProperty("url", url);
                attachment.addProperty("size", data.length);
            }
            if (attachment.size() > 0) {
                message.add("attachment", attachment);
            }
            messages(c.path("conv")).add(message);
            return message;
        });
    }

    // ?url=..&file_size=..&file_name=..: the file's bytes; 404 for an unknown url, 400 when the
    // size asked for is not the file's size
    private void download(Call call) throws Exception {
        byte[] data = call.query("url") == null ? null : files.get(call.query("url"));
        if (data == null) {
            call.error(404, 404, "no file at " + call.query("url"));
        } else if (call.query("file_size") != null && Long.parseLong(call.query("file_size")) != data.length) {
            call.error(400, 400, "file_size " + call.query("file_size") + " is not " + data.length);
        } else {
            call.send(200, data, "application/octet-stream");
        }
    }

    private JsonObject message(Call call) {
        find(call);
        for (JsonObject message : messages(call.path("conv"))) {
            if (message.get("id").getAsString().equals(call.path("uid"))) {
                return message;
            }
        }
        throw new Failure(404, 6128, "no message " + call.path("uid"));
    }

    private void edit(Call call) throws Exception {
        answer(call, c -> {
            JsonObject message = message(c);
            message.addProperty("content", text(c.json().getAsJsonObject(), "content"));
            message.addProperty("edited", true);
            return message;
        });
    }

    private JsonElement change(Call call, String flag) throws Exception {
        JsonObject message = message(call);
        message.addProperty(flag, true);
        return message;
    }

    // {trigger_id, data, force}: kept; the same trigger again is refused unless forced
    private void trigger(Call call) throws Exception {
        answer(call, c -> {
            JsonObject body = c.json().getAsJsonObject();
            String id = text(body, "trigger_id");
            boolean seen = triggers.stream().anyMatch(t -> String.valueOf(id).equals(text(t, "trigger_id")));
            if (seen && !flag(body, "force")) {
                throw new Failure(409, -1, "trigger " + id + " already fired");
            }
            triggers.add(body);
            return count(triggers.size());
        });
    }

    // {conversation_id, silent}: the conversation goes to the bot
    private void startBot(Call call) throws Exception {
        answer(call, c -> {
            JsonObject body = c.json().getAsJsonObject();
            String id = text(body, "conversation_id");
            JsonObject conversation = conversations.containsKey(id) ? conversations.get(id) : newConversation(id, BOT);
            conversation.addProperty("status", BOT);
            conversation.addProperty("bot_id", c.path("bot"));
            conversation.addProperty("silent", flag(body, "silent"));
            return conversation;
        });
    }

    private static void answer(Call call, Handler handler) throws Exception {
        JsonElement answer;
        try {
            answer = handler.handle(call);
        } catch (Failure f) {
            call.error(f.status, f.code, f.getMessage());
            return;
        }
        call.ok(answer);
    }
}
