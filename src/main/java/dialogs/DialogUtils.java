package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialogs of the chat cards (country picker, option picker).
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** A builder for an AppCompat alert dialog in the context's theme. */
    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        // A context without an AppCompat theme fails when the dialog is created.
        return new AlertDialog.Builder(context);
    }
}
