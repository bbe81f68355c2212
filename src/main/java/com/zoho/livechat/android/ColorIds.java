package com.zoho.livechat.android;

/** Colour ids. */
public final class ColorIds {
    public static final int arrowTint = R.attr.arrowTint;
    public static final int audioTintIncoming = R.attr.audioTintIncoming;
    public static final int audioTintIncomingComment = R.attr.audioTintIncomingComment;
    public static final int audioTintOutgoing = R.attr.audioTintOutgoing;
    public static final int audioTintOutgoingComment = R.attr.audioTintOutgoingComment;
    public static final int card_background = R.attr.card_background;
    public static final int chipRemoveTint = R.attr.chipRemoveTint;
    public static final int chipStroke = R.attr.chipStroke;
    public static final int commentBubbleBackground = R.attr.commentBubbleBackground;
    public static final int commentTextIncoming = R.attr.commentTextIncoming;
    public static final int downloadIconIncomingComment = R.attr.downloadIconIncomingComment;
    public static final int durationIncoming = R.attr.durationIncoming;
    public static final int durationIncomingComment = R.attr.durationIncomingComment;
    public static final int durationOutgoing = R.attr.durationOutgoing;
    public static final int durationOutgoingComment = R.attr.durationOutgoingComment;
    public static final int inputBackground = R.attr.inputBackground;
    public static final int optionText = R.attr.optionText;
    public static final int placeholderBackground = R.attr.placeholderBackground;
    public static final int playerBackgroundIncoming = R.attr.playerBackgroundIncoming;
    public static final int playerBackgroundIncomingComment = R.attr.playerBackgroundIncomingComment;
    public static final int playerBackgroundOutgoing = R.attr.playerBackgroundOutgoing;
    public static final int playerBackgroundOutgoingComment = R.attr.playerBackgroundOutgoingComment;
    public static final int resource_type_text = R.attr.resource_type_text;
    public static final int seekBarIncoming = R.attr.seekBarIncoming;
    public static final int seekBarIncomingComment = R.attr.seekBarIncomingComment;
    public static final int seekBarOutgoing = R.attr.seekBarOutgoing;
    public static final int seekBarOutgoingComment = R.attr.seekBarOutgoingComment;
    public static final int submitActiveText = R.attr.submitActiveText;
    public static final int thumbIncoming = R.attr.thumbIncoming;
    public static final int thumbIncomingComment = R.attr.thumbIncomingComment;
    public static final int thumbOutgoing = R.attr.thumbOutgoing;
    public static final int thumbOutgoingComment = R.attr.thumbOutgoingComment;
    public static final int timeTextIncoming = R.attr.timeTextIncoming;
    public static final int timeTextOutgoing = R.attr.timeTextOutgoing;
    public static final int time_text = R.attr.time_text;
    public static final int colorSubmitButton = R.attr.colorSubmitButton;
    public static final int colorSliderBackground = R.attr.colorSliderBackground;
    public static final int colorSliderAccent = R.attr.colorSliderAccent;
    public static final int colorCardSurface = R.attr.colorCardSurface;
    public static final int colorStarActive = R.attr.colorStarActive;
    public static final int colorStarInactive = R.attr.colorStarInactive;
}
