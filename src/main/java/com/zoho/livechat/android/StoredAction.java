package com.zoho.livechat.android;

import actions.ActionCountDownTimer;

/**
 * The stored state of a tapped client action, kept by message id in ActionStorage until its
 * outcome has been shown.
 */
public class StoredAction {
    public String messageId;
    public String id;
    public String actionName;
    public String label;
    public String clientActionName;
    public boolean inProgress;
    public String status;
    public String statusMessage;
    public long startTime;
    public ActionCountDownTimer timer;

    /**
     * Arguments follow field order. The timer is stored as given, so the caller and this stored
     * action share one object.
     */
    public StoredAction(String messageId, String id, String actionName, String label, String clientActionName, boolean inProgress, String status, String statusMessage, long startTime, ActionCountDownTimer timer) {
        this.messageId = messageId;
        this.id = id;
        this.actionName = actionName;
        this.label = label;
        this.clientActionName = clientActionName;
        this.inProgress = inProgress;
        this.status = status;
        this.statusMessage = statusMessage;
        this.startTime = startTime;
        this.timer = timer;
    }
}
