/*
 * Gathers layout resource ids as constants, each holding the id of the R.layout entry with the
 * same name. Each id becomes views only when it is inflated through a LayoutInflater.
 */
package com.zoho.livechat.android;

/** Layout ids. */
public final class LayoutIds {
    public static final int input_card_dialog = R.layout.input_card_dialog;
    public static final int tag_category_item = R.layout.tag_category_item;
    public static final int tag_item = R.layout.tag_item;
    public static final int chat_list_item = R.layout.chat_list_item;
    public static final int department_item = R.layout.department_item;
    public static final int icon_item = R.layout.icon_item;
    public static final int place_item = R.layout.place_item;
    public static final int selectDialog = R.layout.selectDialog;
    public static final int selectOption = R.layout.selectOption;
    public static final int selectedChip = R.layout.selectedChip;
}
