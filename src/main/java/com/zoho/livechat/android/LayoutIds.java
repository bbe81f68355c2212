package com.zoho.livechat.android;

/** Layout ids. */
public final class LayoutIds {
    public static final int selectDialog = R.layout.selectDialog;
    public static final int selectOption = R.layout.selectOption;
    public static final int selectedChip = R.layout.selectedChip;
}
