/*
 * Stores the application object in a static field when the platform creates this content provider,
 * and hands it out through two getters that return that same field. The provider serves no data:
 * queries and type lookups return null, and inserts, updates and deletes change nothing.
 */
package com.zoho.livechat.android.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Started by the system before the app: keeps the application for the SDK's static helpers. */
public class MobilistenInitProvider extends ContentProvider {

    private static Application application;

    public static Application application() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    @Override
    public boolean onCreate() {
        // getContext() is null when the provider is not attached; the field then stays null and
        // both getters return null.
        if (getContext() != null) {
            application = (Application) getContext().getApplicationContext();
        }
        // Returning true reports to the system that the provider started.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
