/*
 * Stores and queries comics, collections and snapshots in a Realm database, with each read or
 * write a static call. Most methods take an open Realm, leaving the caller to open and close it,
 * and wrap each write in its own begin/commit pair, so they must not be called while a transaction
 * is already open on that Realm. The overloads that take a Context open a Realm through getRealm,
 * write, and close it themselves. Collections do not hold comics directly: they hold RealmString
 * entries whose name is a comic id, which getComicsFromCollection resolves back through
 * getComicById.
 */
package com.jalnotor.acr.android.realm;

import android.content.Context;

import com.jalnotor.acr.android.comics.Chronicler.SORT_OPTIONS;
import com.jalnotor.acr.android.tools.Strings;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static io.realm.Sort.ASCENDING;
import static io.realm.Sort.DESCENDING;

/**
 * Declared abstract and holding only static members, so it is used without an instance.
 */
public abstract class RealmGuardian {

    /**
     * Passed to the configuration of every Realm opened through getRealm.
     */
    public static final long SCHEMA_VERSION = 1;

    /**
     * Puts comics with a higher current page index first, so ones being read come before unstarted
     * ones, then orders by series and issue; a null Realm gives an empty list instead of a query.
     */
    public static List<Comic> getAllComics(Realm instance) {
        if (instance != null) {
            return instance
                    .where(Comic.class)
                    .sort(new String[]{"currentPageIndex", "seriesName", "issueNumber"}, new Sort[]{DESCENDING, ASCENDING, ASCENDING})
                    .findAll();
        } else {
            return new ArrayList<>();
        }
    }

    public static Comic getComicByName(Realm instance, String comicName) {
        return instance
                .where(Comic.class)
                .equalTo("name", comicName)
                .findFirst();
    }

    public static Comic getComicById(Realm instance, String id) {
        return instance
                .where(Comic.class)
                .equalTo("id", id)
                .findFirst();
    }

    public static Comic getComicByFilePath(Realm instance, String filePath) {
        return instance
                .where(Comic.class)
                .equalTo("filePath", filePath)
                .findFirst();
    }

    public static boolean isComicExistingByFilePath(Realm instance, String filePath) {
        return instance
                .where(Comic.class)
                .equalTo("filePath", filePath)
                .count() > 0;
    }

    /**
     * Collects the name of each comic's parent directory, for example
     * "/sdcard/Comics/Batman/1.cbz" splits into "", "sdcard", "Comics", "Batman", "1.cbz" and
     * yields "Batman"; the set drops duplicates, so the order of the returned list is not defined.
     */
    public static ArrayList<String> getFolders(Realm instance) {
        Set<String> strings = new HashSet<>();
        for (Comic c : instance.where(Comic.class).findAll()) {
            String[] split = c.getFilePath().split(File.separator);
            // A path with no separator splits into a single part and has no parent directory to
            // add.
            if (split.length >= 2) {
                strings.add(split[split.length - 2]);
            }
        }
        return new ArrayList<>(strings);
    }

    public static List<Comic> getComicsFromFolder(Realm instance, String folderName) {
        // Wrapping the name in separators matches whole path segments only, so "Bat" does not
        // match "/Batman/", but a folder of that name anywhere in the path matches, not only the
        // direct parent.
        String fullPath = File.separator + folderName + File.separator;
        return instance
                .where(Comic.class)
                .contains("filePath", fullPath, Case.INSENSITIVE)
                .sort(new String[]{"currentPageIndex", "seriesName", "issueNumber"}, new Sort[]{DESCENDING, ASCENDING, ASCENDING})
                .findAll();
    }

    /**
     * Builds an unmanaged comic and upserts it, so a comic whose primary key is already stored is
     * overwritten rather than duplicated.
     */
    public static void createNewComic(Context context, String comicName, String comicFilePath) {
        Realm realmInstance = getRealm(context);
        realmInstance.beginTransaction();
        Comic newComic = new Comic(comicName, comicFilePath);
        realmInstance.copyToRealmOrUpdate(newComic);
        realmInstance.commitTransaction();
        realmInstance.close();
    }

    public static void saveComic(Context context, Comic comic) {
        Realm realmInstance = getRealm(context);
        realmInstance.beginTransaction();
        realmInstance.copyToRealmOrUpdate(comic);
        realmInstance.commitTransaction();
        realmInstance.close();
    }

    /**
     * Same as the Context overload but uses the caller's Realm and leaves it open.
     */
    public static void saveComic(Realm realm, Comic comic) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(comic);
        realm.commitTransaction();
    }

    /**
     * An unknown id leaves the database unchanged, but the Realm is still closed.
     */
    public static void saveCoverPathFromId(Context context, String comicId, String coverPath) {
        Realm realmInstance = getRealm(context);
        Comic comic = getComicById(realmInstance, comicId);
        if (comic != null) {
            realmInstance.beginTransaction();
            comic.setCoverPath(coverPath);
            realmInstance.commitTransaction();
        }
        realmInstance.close();
    }

    /**
     * The comic must be managed by this Realm, since its setter runs inside this Realm's
     * transaction.
     */
    public static void saveCoverPathFromRealm(Realm realm, Comic comic, String coverPath) {
        realm.beginTransaction();
        comic.setCoverPath(coverPath);
        realm.commitTransaction();
    }

    public static void setPagesCount(Realm realm, Comic comic, int pagesCount) {
        realm.beginTransaction();
        comic.setPagesCount(pagesCount);
        realm.commitTransaction();
    }

    public static void setCurrentPageIndex(Realm realm, Comic comic, int currentPageIndex) {
        realm.beginTransaction();
        comic.setCurrentPageIndex(currentPageIndex);
        realm.commitTransaction();
    }

    /**
     * Marks a finished reading: the page index goes back to the start and the read count grows by
     * one.
     */
    public static void increaseReadCount(Realm realm, Comic comic) {
        realm.beginTransaction();
        comic.setCurrentPageIndex(0);
        comic.setReadCount(comic.getReadCount() + 1); // Add a read count one.
        comic.setCurrentPageIndex(0);
        realm.commitTransaction();
    }

    public static void changeReadCount(Context context, Comic comic, int newReadCount) {
        Realm realmInstance = getRealm(context);
        realmInstance.beginTransaction();
        comic.setReadCount(newReadCount);
        realmInstance.commitTransaction();
        realmInstance.close();
    }

    /**
     * Setting the count to zero also rewinds the comic to its first page, which the Context
     * overload does not do.
     */
    public static void changeReadCount(Realm realm, Comic comic, int newReadCount) {
        realm.beginTransaction();
        comic.setReadCount(newReadCount);
        if (newReadCount == 0) {
            comic.setCurrentPageIndex(0);
        }
        realm.commitTransaction();
    }

    /**
     * Comics that are no longer valid are skipped, so a comic listed twice is deleted once and the
     * second occurrence is ignored.
     */
    public static void deleteComic(Realm realm, List<Comic> comicsToDelete) {
        realm.beginTransaction();
        for (Comic comic : comicsToDelete) {
            if (comic.isValid()) {
                comic.deleteFromRealm();
            }
        }
        realm.commitTransaction();
    }

    public static void deleteComic(Realm realm, Comic comicToDelete) {
        realm.beginTransaction();
        if (comicToDelete != null && comicToDelete.isValid()) {
            comicToDelete.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * A null or invalid comic still opens and commits an empty transaction.
     */
    public static void renameComic(Realm realm, Comic comic, String name) {
        realm.beginTransaction();
        if (comic != null && comic.isValid()) {
            comic.setName(name);
        }
        realm.commitTransaction();
    }

    /**
     * Sorted by name from Z to A.
     */
    public static RealmResults<ComicsCollection> getAllCollections(Realm realm) {
        return realm.where(ComicsCollection.class).sort("name", DESCENDING).findAll();
    }

    public static ComicsCollection getCollectionById(Realm realm, String collectionId) {
        return realm.where(ComicsCollection.class).equalTo("id", collectionId).findFirst();
    }

    public static ComicsCollection getCollectionByName(Realm realm, String collectionName) {
        return realm.where(ComicsCollection.class).equalTo("name", collectionName).findFirst();
    }

    /**
     * Sets the fields before the upsert so a new unmanaged collection is stored with them, while a
     * managed one is updated in place.
     */
    public static void saveCollection(Realm realm, ComicsCollection collection, String collectionName, String collectionTags) {
        realm.beginTransaction();
        collection.setName(collectionName);
        collection.setTags(collectionTags);
        realm.copyToRealmOrUpdate(collection);
        realm.commitTransaction();
    }

    /**
     * The entry is upserted first so there is one stored entry per comic id, then linked into the
     * list; adding the same comic twice links it twice.
     */
    public static void addComicToCollection(Realm realm, ComicsCollection collection, Comic comic) {
        realm.beginTransaction();
        RealmString realmString = new RealmString();
        realmString.setName(comic.getId());
        realm.copyToRealmOrUpdate(realmString);
        collection.getListComicsName().add(realmString);
        // Only a collection without a cover takes this comic's cover, so the first comic added
        // sets it.
        if (Strings.isNullOrEmpty(collection.getCoverPath())) {
            collection.setCoverPath(comic.getCoverPath());
        }
        realm.copyToRealmOrUpdate(collection);
        realm.commitTransaction();
    }

    /**
     * Keeps the collection's list order and skips ids whose comic no longer exists.
     */
    public static List<Comic> getComicsFromCollection(Realm realm, ComicsCollection collection) {
        List<Comic> comics = new ArrayList<>();
        for (RealmString realmString : collection.getListComicsName()) {
            Comic comic = getComicById(realm, realmString.getName());
            if (comic != null) {
                comics.add(comic);
            }
        }
        return comics;
    }

    public static void useAsCollectionCover(Realm realm, ComicsCollection collection, Comic comic) {
        realm.beginTransaction();
        collection.setCoverPath(comic.getCoverPath());
        realm.commitTransaction();
    }

    /**
     * Unlinks only the first entry with the comic's id and stops, so the list is not iterated
     * after it changes; the entry itself stays stored.
     */
    public static void removeFromCollection(Realm realm, ComicsCollection collection, Comic comic) {
        realm.beginTransaction();
        for (RealmString realmString : collection.getListComicsName()) {
            if (realmString.getName().equals(comic.getId())) {
                collection.getListComicsName().remove(realmString);
                break;
            }
        }
        realm.commitTransaction();
    }

    /**
     * Member entries are unlinked, not deleted: an entry is keyed by the comic's id and shared by
     * every collection that holds the comic, so deleting it would take the comic out of them too.
     */
    public static void deleteCollection(Realm realm, ComicsCollection collection) {
        realm.beginTransaction();

        // Always take the first entry, since each removal shifts the rest of the list
        while (collection.getListComicsName().size() > 0) {
            RealmString realmString = collection.getListComicsName().get(0);
            collection.getListComicsName().remove(realmString);
        }

        // Once every entry is unlinked, only the collection object itself is removed.
        collection.deleteFromRealm();
        realm.commitTransaction();
    }

    public static void toggleComicFavorite(Realm realm, Comic comic) {
        realm.beginTransaction();
        comic.setIsFavorite(!comic.isFavorite());
        realm.commitTransaction();
    }

    public static List<Comic> getFavoriteComics(Realm realm) {
        return realm
                .where(Comic.class)
                .equalTo("isFavorite", true)
                .sort("seriesName", ASCENDING, "issueNumber", ASCENDING)
                .findAll();
    }

    /**
     * Each filter narrows the same query in place. A null or empty name matches every comic. folder
     * sorts by file path, read puts read comics first and unread the unread ones; any other option,
     * including null, sorts Z to A.
     */
    public static List<Comic> searchThroughComics(Realm realm, String name, boolean favoritesOnly, SORT_OPTIONS sortOptions) {
        // A query with no filter added matches every comic.
        RealmQuery<Comic> req = realm
                .where(Comic.class);

        if (!Strings.isNullOrEmpty(name)) {
            req.contains("name", name, Case.INSENSITIVE);
        }

        if (favoritesOnly) {
            req.equalTo("isFavorite", true);
        }

        if (sortOptions == SORT_OPTIONS.astonishingSort) {
            // Same order as getAllComics, comics being read first.
            return req.sort(new String[]{"currentPageIndex", "seriesName", "issueNumber"}, new Sort[]{DESCENDING, ASCENDING, ASCENDING}).findAll();
        } else if (sortOptions == SORT_OPTIONS.az) {
            return req.sort("seriesName", ASCENDING, "issueNumber", ASCENDING).findAll();
        } else if (sortOptions == SORT_OPTIONS.folder) {
            return req.sort(new String[]{"filePath", "seriesName", "issueNumber"}, new Sort[]{ASCENDING, ASCENDING, ASCENDING}).findAll();
        } else if (sortOptions == SORT_OPTIONS.read || sortOptions == SORT_OPTIONS.unread) {
            // For read, higher read counts come first; unread puts never-read comics, count zero,
            // first.
            Sort readOrder = sortOptions == SORT_OPTIONS.read ? DESCENDING : ASCENDING;
            return req.sort(new String[]{"readCount", "seriesName", "issueNumber"}, new Sort[]{readOrder, ASCENDING, ASCENDING}).findAll();
        } else {
            // ZA
            return req.sort("seriesName", DESCENDING, "issueNumber", DESCENDING).findAll();
        }
    }

    public static Snapshot getSnapshotById(Realm realm, String snapshotId) {
        return  realm
                .where(Snapshot.class)
                .equalTo("id", snapshotId)
                .findFirst();
    }

    /**
     * Newest snapshots first, since publicationDate is set at creation time.
     */
    public static List<Snapshot> getSnapshots(Realm realm) {
        return  realm
                .where(Snapshot.class)
                .sort("publicationDate", DESCENDING)
                .findAll();
    }

    /**
     * The new Snapshot gets its id and publication time from its constructor, so the caller
     * supplies only the content.
     */
    public static void saveSnapshot(Realm realm, String imagePath, String comicName, String comment, String tags) {
        realm.beginTransaction();

        Snapshot snapshot = new Snapshot();

        snapshot.setImagePath(imagePath);
        snapshot.setComicName(comicName);
        snapshot.setComment(comment);
        snapshot.setTags(tags);

        realm.copyToRealmOrUpdate(snapshot);

        realm.commitTransaction();
    }


    /**
     * Get a Realm instance from given context
     *
     * @param context context
     * @return instance of Realm {@link Realm}
     */
    public static Realm getRealm(Context context) {
        // Each call returns an instance that must be closed by the caller, as the Context methods
        // above do right after committing.
        return Realm.getInstance(getRealmConfiguration(context));
    }

    /**
     * Get Realm configuration
     *
     * @param context context
     * @return Realm configuration {@link RealmConfiguration}
     */
    private static RealmConfiguration getRealmConfiguration(Context context) {
        return new RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .build();
    }

    /**
     * Matches by id rather than by reference, so a comic fetched by a different query still finds
     * its copy in the list. For a list of A, B, C and a comic with B's id the result is 1; with no
     * match it is -1.
     */
    public static int indexOfComic(List<Comic> comics, Comic comic) {
        int result = 0;

        for (Comic c : comics) {
            if (c.getId().equals(comic.getId())) {
                return result;
            }
            result++;
        }

        return -1;
    }
}
