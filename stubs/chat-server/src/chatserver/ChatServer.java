// STAND-IN, not the real chat server: a small in-memory server for tests, on the JDK's
// com.sun.net.httpserver. It listens on a free loopback port and answers the calls that the
// SDK's repositories make, each answer computed from what it was sent.
package chatserver;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import settings.AppSettings;

/**
 * Starts the stand-in: {@code ChatServer server = ChatServer.startFor(application);} points the
 * app's base-URL setting at it; {@code server.close()} stops it. Each group of calls lives in its
 * own {@link Calls} class, listed once in {@link #CALLS}.
 */
public final class ChatServer implements AutoCloseable {

    /** One entry per group of calls; add yours here. */
    private static final List<Supplier<Calls>> CALLS = Arrays.asList(
            ArticlesCalls::new,
            FileCalls::new,
            ChatCalls::new
    );

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Calls> calls = new ArrayList<>();

    private ChatServer() throws IOException {
        Router router = new Router();
        for (Supplier<Calls> supplier : CALLS) {
            Calls group = supplier.get();
            group.register(router);
            calls.add(group);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", router);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "chat-server-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static ChatServer start() {
        try {
            return new ChatServer();
        } catch (IOException e) {
            throw new IllegalStateException("the chat server stand-in did not start", e);
        }
    }

    /**
     * Starts a server and sets it as the application's chat server (AppSettings base URL). In a
     * Robolectric test it also starts the SDK's init provider, which the test runner does not.
     */
    public static ChatServer startFor(Application application) {
        if (MobilistenInitProvider.getApplication() != application) {
            Robolectric.setupContentProvider(MobilistenInitProvider.class);
        }
        ChatServer server = start();
        AppSettings.create(application).setBaseUrl(server.getBaseUrl());
        return server;
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The running instance of a group of calls, to seed or read its in-memory data. */
    public <T extends Calls> T calls(Class<T> type) {
        for (Calls group : calls) {
            if (type.isInstance(group)) {
                return type.cast(group);
            }
        }
        throw new IllegalArgumentException(type.getName() + " is not listed in ChatServer.CALLS");
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
