package com.zoho.livechat.android;

/** View ids. */
public final class ViewIds {
    public static final int msg_text = R.id.msg_text;
    public static final int msg_time = R.id.msg_time;
    public static final int msg_title = R.id.msg_title;
    public static final int msg_footer = R.id.msg_footer;
    public static final int msg_sender = R.id.msg_sender;
    public static final int msg_sender_layout = R.id.msg_sender_layout;
    public static final int msg_header = R.id.msg_header;
    public static final int msg_comment = R.id.msg_comment;
    public static final int msg_status = R.id.msg_status;
    public static final int msg_list = R.id.msg_list;
    public static final int input_dialog_title = R.id.input_dialog_title;
    public static final int input_dialog_field = R.id.input_dialog_field;
    public static final int input_dialog_error = R.id.input_dialog_error;
    public static final int input_dialog_submit = R.id.input_dialog_submit;
    public static final int input_dialog_cancel = R.id.input_dialog_cancel;
}
