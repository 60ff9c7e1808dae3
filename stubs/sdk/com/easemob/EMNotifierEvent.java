package com.easemob;

/**
 * Stand-in for the Easemob SDK's EMNotifierEvent (the stand-in never raises one).
 */
public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventOfflineMessage
    }

    private Event event;
    private Object data;

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
