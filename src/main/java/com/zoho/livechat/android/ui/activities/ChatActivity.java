package com.zoho.livechat.android.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The chat screen; the chat cards run inside it.
 */
public class ChatActivity extends AppCompatActivity {
}
