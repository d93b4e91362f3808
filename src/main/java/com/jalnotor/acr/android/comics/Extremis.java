/*
 * Picks up to totalSuggestions comics to follow a given one. It searches for the comic's name
 * minus its last four characters, sorted A–Z, and keeps the matches after the comic's position. If
 * slots remain, it adds at most two comics that follow the comic in getAllComics order. A result
 * holding only the comic itself is emptied.
 */
package com.jalnotor.acr.android.comics;

import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public final class Extremis {

    private Extremis() {
    }

    public static List<Comic> getSuggestionsForComic(Realm realm, final Comic comic, final int totalSuggestions) {
        List<Comic> listSuggestions = new ArrayList<>();

        String name = comic.getName();
        // Example: "Saga #12" searches for "Saga", so sibling issues match; names of four or fewer
        // characters are searched whole.
        if (name.length() > 4) {
            name = name.substring(0, comic.getName().length() - 4);
        }

        List<Comic> searchResults = RealmGuardian.searchThroughComics(realm, name, false, Chronicler.SORT_OPTIONS.az);

        int currentComicIndex = RealmGuardian.indexOfComic(searchResults, comic);

        int newIndex;
        // If the comic is not among the matches (negative index), every match stays a candidate.
        if (currentComicIndex >= 0) {
            newIndex = currentComicIndex + 1;
            if (newIndex < searchResults.size()) {
                if (searchResults.size() > 1) {
                    try {
                        // last ends up as the list size, so subList runs from just after the comic
                        // to the end. Example: with 5 matches and the comic at 1, indexes 2 to 4
                        // remain.
                        int last = Math.max(searchResults.size(), 1);
                        if (newIndex > last)
                            last = newIndex;
                        searchResults = searchResults.subList(newIndex, last);
                    } catch (Exception e) {
                        e.printStackTrace();
                        searchResults = searchResults.subList(0, Math.max(2, searchResults.size() - 1));
                    }
                }
            } else {
                // The comic is the last match, so no match follows it.
                searchResults = new ArrayList<>();
            }
        }

        int remainingSlots;
        // Name matches fill the slots first. Example: 3 matches with totalSuggestions 5 leave 2
        // slots.
        if (searchResults.size() >= totalSuggestions) {
            listSuggestions.addAll(searchResults.subList(0, totalSuggestions));
            remainingSlots = 0;
        } else {
            listSuggestions.addAll(searchResults);
            remainingSlots = totalSuggestions - searchResults.size();
        }

        if (remainingSlots > 0) {
            List<Comic> fullResults = RealmGuardian.getAllComics(realm);
            newIndex = RealmGuardian.indexOfComic(fullResults, comic);
            // The comic must be present and not last. Then the next comic is added, and the one
            // after it if it exists and a slot is left. These may repeat comics already taken from
            // the name matches.
            if (newIndex >= 0 && newIndex < fullResults.size() - 1) {
                int nextIndex = newIndex + 1;
                listSuggestions.add(fullResults.get(nextIndex));
                remainingSlots = remainingSlots - 1;
                if (nextIndex < fullResults.size() - 1 && remainingSlots > 0)
                    listSuggestions.add(fullResults.get(nextIndex + 1));
            }
        }

        // A lone suggestion with the comic's own id is dropped; longer lists are returned as they
        // are.
        if (listSuggestions.size() == 1 && listSuggestions.get(0).getId().equals(comic.getId())) {
            listSuggestions = new ArrayList<>();
        }

        return listSuggestions;
    }

}
