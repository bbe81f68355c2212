/*
 * Sends each message to Android's debug log under one fixed tag.
 */
package logger

import android.util.Log

object Logger {
    private const val TAG = "SalesIQ"

    fun print(message: () -> String) {
        Log.d(TAG, message())
    }
}
