package app.chat.cards2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.zoho.livechat.android.ui.activities.ChatActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The chat screen that hosts a card under test, and a wait for work done off the main thread. */
final class Host {
    final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);

    Host() {
        activity.setContentView(root);
    }

    /** Inflates a card's layout into the screen, as the chat list would. */
    View inflate(int layout) {
        View view = activity.getLayoutInflater().inflate(layout, root, false);
        root.addView(view);
        return view;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 5 s");
    }
}
