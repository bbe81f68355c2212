package com.zoho.livechat.android;

/**
 * What the host app's handler gets for a tapped client action: the element id (null outside
 * carousels), the action name, its label and the client action name.
 */
public class CustomActionPayload {
    public String id;
    public String name;
    public String label;
    public String clientActionName;

    /**
     * Arguments follow field order. id may be null outside carousels.
     */
    public CustomActionPayload(String id, String name, String label, String clientActionName) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
    }
}
