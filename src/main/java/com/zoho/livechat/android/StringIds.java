/*
 * Gathers string resource ids as constants, each holding the id of the R.string entry with the
 * same name. The text is read only when the id is resolved through Context.getString or Resources,
 * so it follows the locale in effect at that call rather than when the class loaded.
 */
package com.zoho.livechat.android;

/** String ids. */
public final class StringIds {
    public static final int message_copied = R.string.message_copied;
    public static final int selection_required = R.string.selection_required;
    public static final int input_required = R.string.input_required;
    public static final int message_text_format = R.string.message_text_format;
    public static final int article = R.string.article;
    public static final int maximumSelectionReached = R.string.maximumSelectionReached;
    public static final int minimumSelectionMessage = R.string.minimumSelectionMessage;
    public static final int open_resource_failed = R.string.open_resource_failed;
    public static final int submit = R.string.submit;
    public static final int typing = R.string.typing;
}
