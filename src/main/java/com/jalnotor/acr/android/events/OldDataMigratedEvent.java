package com.jalnotor.acr.android.events;

/**
 * Event Bus signal
 * Used to signal to whoever needs it
 * that the old data has been migrated.
 */
public class OldDataMigratedEvent {
}
