package com.renledor.event.types;

import com.renledor.event.Events;

/**
 * The preview was left to record again.
 */
public class PreviewExitEvent extends Events.RecordEvent {
}
