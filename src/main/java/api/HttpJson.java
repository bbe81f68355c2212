package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import app.errors.ErrorParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * The repositories' one way to the chat server: a JSON request over {@link HttpURLConnection} to
 * {@link ApiUrls#getBaseUrl()} plus a path. Blocking: call it off the main thread.
 * <p>
 * A failed call throws {@link HttpError}, which carries the HTTP status and the server's error
 * code and message when the body holds {@code {"error": {"code": .., "message": ..}}}.
 */
public final class HttpJson {

    /**
     * These limits apply to every call; a stalled connect or read fails with an IOException.
     */
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;

    private HttpJson() {
    }

    public static JsonElement get(String path) throws IOException {
        return request("GET", path, null);
    }

    /**
     * Sends {@code body} (none when null) and returns the parsed answer, {@link JsonNull} when the
     * answer is empty.
     */
    public static JsonElement request(String method, String path, JsonElement body) throws IOException {
        return request(method, path, body, connection -> { }, percent -> { });
    }

    /**
     * As above; {@code opened} gets the connection first, so that another thread can disconnect it,
     * and {@code written} each new whole percentage of the body sent.
     */
    public static JsonElement request(String method, String path, JsonElement body, Consumer<HttpURLConnection> opened,
            IntConsumer written) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.getBaseUrl() + path).openConnection();
        // The connection is handed over before any setup, so another thread can disconnect it
        // while it connects, sends or reads.
        opened.accept(connection);
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is streamed without buffering, so the number of bytes written must
                // equal bytes.length.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    copy(new ByteArrayInputStream(bytes), out, bytes.length, written);
                }
            }
            int status = connection.getResponseCode();
            // getInputStream throws on an error status, so the error stream is read instead. It
            // can be null when there is no body, which is read as "".
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = stream == null ? "" : read(stream);
            // Text that is not JSON becomes JsonNull rather than an exception, even on success.
            JsonElement answer = parse(text);
            if (status >= 400) {
                throw HttpError.of(status, answer, text);
            }
            return answer;
        } finally {
            // Runs on every exit, including when an HttpError is thrown.
            connection.disconnect();
        }
    }

    private static JsonElement parse(String text) {
        if (text.trim().isEmpty()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static String read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A length of 0 disables real percentages, and the callback here is a no-op.
            copy(in, out, 0, percent -> { });
            return out.toString("UTF-8");
        }
    }

    /** Copies {@code in} to {@code out}; {@code percent} gets each new whole percentage of {@code length} bytes done. */
    public static void copy(InputStream in, OutputStream out, long length, IntConsumer percent) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int last = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            // With length 20000, reads of 8192 bytes report 40, then 81, then 100, since 16384 *
            // 100 / 20000 = 81. The min clamps the value at 100 when more bytes arrive than the
            // length. A length of 0 reports 0 once.
            int now = length > 0 ? (int) Math.min(100, done * 100 / length) : 0;
            // Each percentage is reported only once, however many reads it spans.
            if (now != last) {
                percent.accept(last = now);
            }
        }
    }

    /**
     * A call the server answered with an HTTP error status.
     */
    public static final class HttpError extends IOException {

        private final int status;
        private final Integer code;

        HttpError(int status, Integer code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        static HttpError of(int status, JsonElement answer, String text) {
            String message = text.isEmpty() ? "HTTP " + status : text;
            // ErrorParser's -1 means the body held no code. It is kept as null.
            int code = answer.isJsonObject() ? ErrorParser.getErrorCode(text) : -1;
            String parsed = answer.isJsonObject() ? ErrorParser.getErrorMessage(text) : "";
            // The server's message is preferred. Failing that, the raw body is used, or "HTTP 404"
            // when the body is empty.
            return new HttpError(status, code == -1 ? null : code, parsed.isEmpty() ? message : parsed);
        }

        /** The HTTP status. */
        public int getStatus() {
            return status;
        }

        /** The server's error code, or null when the answer held none. */
        public Integer getCode() {
            return code;
        }
    }
}
