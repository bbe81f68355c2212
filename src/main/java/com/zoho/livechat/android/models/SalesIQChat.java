/*
 * Holds one locally stored chat as a mutable bean. The chat id is fixed at construction. The
 * conversation id, visitor id and status are set by the constructor and can be changed later. The
 * unread count, draft, question and queue flag start at the Java defaults (0, null, null, false)
 * until their setters run.
 */
package com.zoho.livechat.android.models;

/** One chat of the visitor as stored locally. */
public class SalesIQChat {

    /**
     * Has no setter, so it keeps its constructed value while the conversation id may change.
     */
    private String chid;
    private String convID;
    private String visitorid;
    /**
     * A plain int whose values this class neither checks nor names.
     */
    private int status;
    private int unreadCount;
    private String draft;
    private String question;
    /**
     * Read through canShowQueue, not a get-style getter.
     */
    private boolean showQueue;

    public SalesIQChat(String chid, String convID, String visitorid, int status) {
        this.chid = chid;
        this.convID = convID;
        this.visitorid = visitorid;
        this.status = status;
    }

    public String getChid() {
        return chid;
    }

    public String getConvID() {
        return convID;
    }

    public void setConvID(String convID) {
        this.convID = convID;
    }

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        this.visitorid = visitorid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /** Whether the queue position can be shown while the chat waits for an operator. */
    public boolean canShowQueue() {
        return showQueue;
    }

    public void setShowQueue(boolean showQueue) {
        this.showQueue = showQueue;
    }
}
