package actions;

import com.zoho.livechat.android.StoredAction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The tapped client actions, one table per entry keyed by message id. Readers get a copy and
 * write it back with saveActions.
 */
public final class ActionStorage {
    private static final ArrayList<Hashtable<String, StoredAction>> actions = new ArrayList<>();

    private ActionStorage() {
    }

    public static synchronized ArrayList<Hashtable<String, StoredAction>> getActions() {
        // A new list on each call, but it holds the same table objects as the store.
        return new ArrayList<>(actions);
    }

    public static synchronized void saveActions(List<Hashtable<String, StoredAction>> storedActions) {
        // A null argument leaves the store empty.
        actions.clear();
        if (storedActions != null) {
            actions.addAll(storedActions);
        }
    }
}
