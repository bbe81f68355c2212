package com.zoho.livechat.android;

/** Colour ids. */
public final class ColorIds {
    public static final int tag_selected_background = R.color.tag_selected_background;
    public static final int department_available = R.color.department_available;
    public static final int department_unavailable = R.color.department_unavailable;
    public static final int icon_item_tint = R.color.icon_item_tint;
    public static final int place_disabled_title = R.color.place_disabled_title;
    public static final int place_disabled_address = R.color.place_disabled_address;
    public static final int place_disabled_icon = R.color.place_disabled_icon;
    public static final int place_title = R.color.place_title;
    public static final int place_address = R.color.place_address;
    public static final int place_icon_tint = R.color.place_icon_tint;
    public static final int place_icon_background_tint = R.color.place_icon_background_tint;
    public static final int sending_text_color = R.color.sending_text_color;
    public static final int delivered_text_color = R.color.delivered_text_color;
    public static final int button_container_tint = R.color.button_container_tint;
    public static final int dim_view_background = R.color.dim_view_background;
    public static final int timer_text_color = R.color.timer_text_color;
    public static final int status_text_color = R.color.status_text_color;
    public static final int status_icon_color = R.color.status_icon_color;
    public static final int countdown_background = R.color.countdown_background;
    public static final int banner_background = R.color.banner_background;
    public static final int seen_layout_background = R.color.seen_layout_background;
    public static final int seen_text_color = R.color.seen_text_color;
    public static final int read_text_color = R.color.read_text_color;
    public static final int bubble_background = R.color.bubble_background;
}
