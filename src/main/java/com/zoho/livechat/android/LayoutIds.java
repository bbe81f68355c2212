package com.zoho.livechat.android;

/** Layout ids. */
public final class LayoutIds {
    public static final int selectDialog = R.layout.selectDialog;
    public static final int selectOption = R.layout.selectOption;
    public static final int selectedChip = R.layout.selectedChip;
    public static final int input_card_dialog = R.layout.input_card_dialog;
}
