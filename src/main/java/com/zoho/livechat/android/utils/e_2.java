package com.zoho.livechat.android.utils;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public final class e_2 {
    private e_2() {
    }

    /**
     * Lets the links of a text view respond to taps.
     */
    public static MovementMethod f() {
        return LinkMovementMethod.getInstance();
    }
}
