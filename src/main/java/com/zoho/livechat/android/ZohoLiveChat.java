package com.zoho.livechat.android;

import com.zoho.livechat.android.listeners.CustomActionHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ZohoLiveChat {

    private ZohoLiveChat() {
    }

    /**
     * Client actions of display cards that the host app runs itself: the names it registered and
     * the handler that receives a tapped one.
     */
    public static final class CustomActionRegistry {
        /**
         * Insertion-ordered, so names read back in the order handed in. A repeated name is kept
         * once.
         */
        private static final Set<String> registeredActions = Collections.synchronizedSet(new LinkedHashSet<String>());
        private static volatile CustomActionHandler handler;

        private CustomActionRegistry() {
        }

        /**
         * Replaces the registered action names and the handler with the ones the host app hands in.
         */
        public static void register(Collection<String> actions, CustomActionHandler actionHandler) {
            // Cleared and filled under one lock, so no single call on the set sees it half
            // replaced.
            synchronized (registeredActions) {
                registeredActions.clear();
                // Null actions leave none registered.
                if (actions != null) {
                    registeredActions.addAll(actions);
                }
            }
            // Set outside the lock and after the names; volatile, so other threads see the new
            // handler.
            handler = actionHandler;
        }

        public static Collection<String> getRegisteredActions() {
            // A read-only live view: later register calls show through it.
            return Collections.unmodifiableSet(registeredActions);
        }

        public static CustomActionHandler getHandler() {
            return handler;
        }
    }
}
