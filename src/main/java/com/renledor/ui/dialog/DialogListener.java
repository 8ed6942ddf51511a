/*
 * Receives dialog start, stop and back-release events, each identified by an event id.
 */
package com.renledor.ui.dialog;

public interface DialogListener {
    void onDialogEvent(DialogApi dialog, int windowResource, int eventId, Object eventParam);
}
