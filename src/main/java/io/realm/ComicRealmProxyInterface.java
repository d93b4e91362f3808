/*
 * Declares a realmGet$ and realmSet$ accessor pair for each stored field of a comic record.
 * Through these calls a single type reads and writes every value: identity, file and cover paths,
 * series data, reading progress, dates, tags, page list and flags. Each setter takes the same type
 * its getter returns.
 */
package io.realm;

import com.jalnotor.acr.android.realm.RealmString;

public interface ComicRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$filePath();
    public void realmSet$filePath(String value);
    public boolean realmGet$isPdf();
    public void realmSet$isPdf(boolean value);
    public String realmGet$coverPath();
    public void realmSet$coverPath(String value);
    public String realmGet$seriesName();
    public void realmSet$seriesName(String value);
    public int realmGet$issueNumber();
    public void realmSet$issueNumber(int value);
    public int realmGet$sc();
    public void realmSet$sc(int value);
    public int realmGet$pagesCount();
    public void realmSet$pagesCount(int value);
    public int realmGet$readCount();
    public void realmSet$readCount(int value);
    /**
     * The current page index and the page count are separate ints, and nothing here keeps one
     * within range of the other.
     */
    public int realmGet$currentPageIndex();
    public void realmSet$currentPageIndex(int value);
    /**
     * Both dates are plain long values, and this interface sets no unit for them.
     */
    public long realmGet$lastAccessDate();
    public void realmSet$lastAccessDate(long value);
    public long realmGet$creationDate();
    public void realmSet$creationDate(long value);
    public boolean realmGet$isFullyLoaded();
    public void realmSet$isFullyLoaded(boolean value);
    public String realmGet$tags();
    public void realmSet$tags(String value);
    /**
     * Pages are held as a RealmList of RealmString wrappers, not as a list of plain String values.
     */
    public io.realm.RealmList<RealmString> realmGet$listPages();
    public void realmSet$listPages(io.realm.RealmList<RealmString> value);
    public boolean realmGet$isFavorite();
    public void realmSet$isFavorite(boolean value);
}
