/*
 * Carries one ComicBookInfo suggestion to bus subscribers; it is set at construction and read back
 * through getSuggestion.
 */
package com.jalnotor.acr.android.events;

import com.jalnotor.acr.android.api.ComicBookInfo.ComicBookInfo;

/**
 * Event raised to notify a comic suggestion
 */
public class SuggestionLoadedEvent {
  private ComicBookInfo suggestion;

  public SuggestionLoadedEvent(ComicBookInfo suggestion) {
    this.suggestion = suggestion;
  }

  public ComicBookInfo getSuggestion() {
    return suggestion;
  }
}
