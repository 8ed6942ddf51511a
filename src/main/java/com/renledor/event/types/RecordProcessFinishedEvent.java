package com.renledor.event.types;

import com.renledor.event.Events;

/**
 * The recorded video was saved: the record flow is over.
 */
public class RecordProcessFinishedEvent extends Events.RecordEvent {
}
