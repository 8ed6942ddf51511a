package com.renledor.event;

/**
 * The events of the record flow, posted on EventBus.
 */
public class Events {

    /** The record flow has moved on: the record page resets. Its subclasses are the concrete events. */
    public static class RecordEvent {
    }
}
