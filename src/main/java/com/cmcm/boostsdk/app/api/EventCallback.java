package com.cmcm.boostsdk.app.api;

/**
 * Actions to be notified when some event occurs.
 */
public interface EventCallback {

    /**
     * Action to be signaled when some event starts.
     */
    void onStart(int sessionId);

    /**
     * Action to be signaled when state of something is changed.
     */
    void onChange(int sessionId, Object state);

    /**
     * Action to be signaled when state of something is updated.
     */
    void onUpdate(int sessionId, Object state);

    /**
     * Action to be signaled when state of something is added.
     */
    void onAdd(int sessionId, Object state);
}
