/*
 * Static helpers for comics: reading progress, background page extraction, collection membership,
 * and ordering names by episode number. extractImage runs Archiver.extractPageFile in a Bolts
 * background task. Its continuation then either posts a PageLoadedEvent on the Otto bus or hands
 * the path to a given image view. The comparator and getIndexFromName share the " ep" and " #"
 * markers to pull an issue number out of a name.
 */
package com.jalnotor.acr.android.comics;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.events.PageLoadedEvent;
import com.jalnotor.acr.android.models.Archiver;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmString;
import com.jalnotor.acr.android.tools.Converter;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.views.AstonishingImageView;

import java.util.Comparator;
import java.util.concurrent.Callable;

public final class ComicsExtension {

    public static final String EP = " ep";
    public static final String SHARP_EP = " #";
    public static final String EMPTY_SPACE = " ";

    private ComicsExtension() {
    }

    /**
     * Returns the percent read, from 0 to 100, rounded down. Page index 0 counts as unstarted.
     * Example: index 9 of 40 pages gives 10*100/40 = 25. Inverted, the index is a manga's pager
     * position (the last-page view at 0): position 9 shows page 32 and gives 32*100/40 = 80.
     */
    public static int getReadingProgress(final Comic comic, final boolean invertPages) {
        // Guards the division at the end against a zero page count.
        if (comic.getPagesCount() == 0)
            return 0;

        if (comic.getCurrentPageIndex() == 0)
            return 0;

        int pageNumber = comic.getCurrentPageIndex() + 1;
        if (invertPages) {
            pageNumber = comic.getPagesCount() - comic.getCurrentPageIndex() + 1;
        }

        return pageNumber * 100 / comic.getPagesCount();
    }

    public static void extractImage(final Context context, final String filePath, final String comicId, final int pageNumber, final boolean isThumbnail) {
        // Passes no image view, so the result always goes to the event bus as a PageLoadedEvent.
        extractImage(context, filePath, comicId, pageNumber, isThumbnail, null);
    }

    public static void extractImage(final Context context,
                                    final String filePath,
                                    final String comicId,
                                    final int pageNumber,
                                    final boolean isThumbnail,
                                    final AstonishingImageView imageView) {

        // Extraction runs off the calling thread; continueWith receives the path once it finishes.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                String pagePath;
                try {
                    pagePath = Archiver.extractPageFile(context, filePath, comicId, pageNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An extraction exception gives a null result, not a faulted task, so the
                    // event or the image view can receive a null pagePath.
                    pagePath = null;
                    Log.w("ACR", "Error while unrarring the page " + pageNumber);
                }
                return pagePath;
            }
        }).continueWith(new Continuation<String, Object>() {

            @Override
            public Object then(Task<String> task) throws Exception {
                if (task.isCancelled()) {
                    Log.w("ACR", "Task cancelled");
                } else if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    Log.w("ACR", "Error while unrarring the cover path with Bolts");
                } else {
                    Log.d("ACR", "Page loaded at " + task.getResult());
                    String pagePath = task.getResult();

                    // With a null context the result is dropped, even when an image view was
                    // given.
                    if (context != null) {
                        if (imageView == null) {
                            OttoBus_.getInstance_(context).postToBus(new PageLoadedEvent(pageNumber, true, pagePath, isThumbnail));
                        } else {
                            imageView.displayImage(pagePath, 200);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Scans the collection's stored names linearly and compares each to the comic's id, not its
     * name; it stops at the first match and returns false for an empty list.
     */
    public static boolean hasCollectionAComic(final ComicsCollection comicsCollection, final Comic comic) {
        boolean isFound = false;
        for (RealmString comicName : comicsCollection.getListComicsName()) {
            if (comicName.getName().equals(comic.getId())) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Orders two names by episode number when both have one of at least 1 and
     * Strings.getSimilarityLevel rates them 5 or more; otherwise it uses String.compareTo.
     * Example: "Saga #2" against "Saga #10" gives 2 < 10, so -1, whereas compareTo alone would put
     * "#10" first.
     */
    public static final Comparator<String> AstonishingNamesComparator = new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            int index1 = getIndexFromName(first);
            int index2 = getIndexFromName(second);

            if (index1 >= 1 && index2 >= 1 && Strings.getSimilarityLevel(first, second) >= 5) { // found something
                if (index1 > index2) return 1;
                else if (index1 < index2) return -1;
                else return 0;
            }
            return first.compareTo(second);
        }
    };

    /**
     * Takes the first word after " ep", or after " #" when there is no " ep", and returns 0 if
     * neither is present. Example: for "Saga #12 final" or "Saga # 12 final", the token "12" is
     * passed to Converter.convertToInt.
     */
    public static int getIndexFromName(final String inputToSearch) {
        int output = 0;
        if (inputToSearch.contains(EP)) {
            // The marker is case-sensitive and also matches inside words: "Saga epic 3" splits
            // into "Saga" and "ic 3", so the token is "ic". Only splits[1] is read, so a later
            // marker is ignored.
            String[] splits = inputToSearch.split(EP);
            if (splits.length > 1) {
                // trim removes the space after the marker, so " ep12" and " ep 12" both yield
                // "12".
                output = Converter.convertToInt(splits[1].trim().split(EMPTY_SPACE)[0]);
            }
        } else if (inputToSearch.contains(SHARP_EP)) {
            String[] splits = inputToSearch.split(SHARP_EP);
            if (splits.length > 1) {
                output = Converter.convertToInt(splits[1].trim().split(EMPTY_SPACE)[0]);
            }
        }
        return output;
    }
}
