/*
 * Wraps a no-argument callback so it can run as a suspend call.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal class InvokeCallbackCoroutine(private val callback: () -> Unit) {

    suspend fun invokeCoroutine() = callback()
}
