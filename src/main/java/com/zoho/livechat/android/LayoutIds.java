package com.zoho.livechat.android;

/** Layout ids. */
public final class LayoutIds {
    public static final int input_card_dialog = R.layout.input_card_dialog;
}
