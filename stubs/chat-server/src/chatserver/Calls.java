// STAND-IN, not the real chat server: one group of the stand-in's calls (see ChatServer).
package chatserver;

/**
 * A group of calls with its own in-memory data. It adds its routes to the router once, when the
 * server starts.
 */
public interface Calls {
    void register(Router router);
}
