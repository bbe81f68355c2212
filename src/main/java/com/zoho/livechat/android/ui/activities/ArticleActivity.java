/*
 * A screen that reads a title and a body text from its starting intent and puts them in two text
 * views of its layout; a missing extra leaves that view empty.
 */
package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.livechat.android.R;

/**
 * Shows one knowledge-base article, the title and content that
 * {@link com.zoho.salesiqembed.ZohoSalesIQ.KnowledgeBase#open} fetched.
 */
public class ArticleActivity extends AppCompatActivity {

    /**
     * Intent extra keys a caller must use when starting this screen.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_screen);
        ((TextView) findViewById(R.id.article_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.article_content)).setText(getIntent().getStringExtra(EXTRA_CONTENT));
    }
}
