package com.zoho.livechat.android.models;

/**
 * A department a visitor can chat with, and whether an operator of it is available now.
 */
public class Department {
    private final String name;
    private final boolean available;

    public Department(String name, boolean available) {
        this.name = name;
        this.available = available;
    }

    /** The name as the server sends it; it may hold HTML entities. */
    public String getName() {
        // Callers that show the name must decode its entities first.
        return name;
    }

    public boolean isAvailable() {
        return available;
    }
}
