package com.zoho.livechat.android;

/** View ids. */
public final class ViewIds {
    public static final int audioActionContainer = R.id.audioActionContainer;
    public static final int audioContent = R.id.audioContent;
    public static final int audioDownloadLayout = R.id.audioDownloadLayout;
    public static final int audioDuration = R.id.audioDuration;
    public static final int audioFileIcon = R.id.audioFileIcon;
    public static final int audioPlayIcon = R.id.audioPlayIcon;
    public static final int audioPlayerLayout = R.id.audioPlayerLayout;
    public static final int audioProgress = R.id.audioProgress;
    public static final int audioSeekBar = R.id.audioSeekBar;
    public static final int audioStateIcon = R.id.audioStateIcon;
    public static final int audioTime = R.id.audioTime;
    public static final int audioTimeLayout = R.id.audioTimeLayout;
    public static final int audioTitle = R.id.audioTitle;
    public static final int author_avatar = R.id.author_avatar;
    public static final int author_name = R.id.author_name;
    public static final int chipContainer = R.id.chipContainer;
    public static final int chipRemove = R.id.chipRemove;
    public static final int chipText = R.id.chipText;
    public static final int dialogCancel = R.id.dialogCancel;
    public static final int dialogEmptyMessage = R.id.dialogEmptyMessage;
    public static final int dialogHint = R.id.dialogHint;
    public static final int dialogOptionsList = R.id.dialogOptionsList;
    public static final int dialogSearchContainer = R.id.dialogSearchContainer;
    public static final int dialogSearchInput = R.id.dialogSearchInput;
    public static final int dialogSelectedOptions = R.id.dialogSelectedOptions;
    public static final int dialogSubmit = R.id.dialogSubmit;
    public static final int message_time = R.id.message_time;
    public static final int optionCheckbox = R.id.optionCheckbox;
    public static final int optionRow = R.id.optionRow;
    public static final int optionText = R.id.optionText;
    public static final int resource_card = R.id.resource_card;
    public static final int resource_divider = R.id.resource_divider;
    public static final int resource_title = R.id.resource_title;
    public static final int resource_type = R.id.resource_type;
    public static final int selectArrow = R.id.selectArrow;
    public static final int selectCardImage = R.id.selectCardImage;
    public static final int selectDropdownContainer = R.id.selectDropdownContainer;
    public static final int selectInputContainer = R.id.selectInputContainer;
    public static final int selectPlaceholder = R.id.selectPlaceholder;
    public static final int selectTime = R.id.selectTime;
}
