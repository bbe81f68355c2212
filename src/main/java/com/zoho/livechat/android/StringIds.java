package com.zoho.livechat.android;

/** String ids. */
public final class StringIds {
    public static final int article = R.string.article;
    public static final int maximumSelectionReached = R.string.maximumSelectionReached;
    public static final int minimumSelectionMessage = R.string.minimumSelectionMessage;
    public static final int open_resource_failed = R.string.open_resource_failed;
}
