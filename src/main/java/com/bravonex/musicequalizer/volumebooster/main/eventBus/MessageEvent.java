package com.bravonex.musicequalizer.volumebooster.main.eventBus;

/**
 * EventBus message: a key that tells the subscribers what happened, and its data (or null).
 */
public class MessageEvent {
    private final String key;
    private final Object data;

    /**
     * Nothing checks the key here, so sender and subscriber must spell it alike; data may be null.
     */
    public MessageEvent(String key, Object data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }
}
