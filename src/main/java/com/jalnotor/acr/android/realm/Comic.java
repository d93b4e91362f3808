/*
 * Persists one comic as a Realm object keyed by a 16-character random id. The no-arg constructor
 * creates that id, sets counters to zero, sets both dates to now and starts an empty page list.
 * The two-argument constructor chains through it and then derives seriesName and issueNumber from
 * the name. Everything else is plain getters and setters, and none of them recomputes a derived
 * field, so fully-loaded and PDF status are stored flags rather than being worked out from
 * listPages or filePath.
 */
package com.jalnotor.acr.android.realm;

import com.jalnotor.acr.android.tools.Converter;
import com.jalnotor.acr.android.tools.RandomExtension;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Comic extends RealmObject {

    /**
     * The id is the primary key, so each stored comic needs a distinct one; name and filePath are
     * indexed for lookups.
     */
    @PrimaryKey @Required private String id;
    @Index private String name;
    @Index private String filePath;
    private String coverPath;
    private int pagesCount;
    private boolean isFavorite;
    private long creationDate;
    private int currentPageIndex;
    private int sc;
    private long lastAccessDate;
    private int readCount;
    private boolean isFullyLoaded;
    private boolean isPdf;
    private String tags;
    private RealmList<RealmString> listPages;
    private String seriesName;
    private int issueNumber;

    /**
     * Realm requires this public no-argument constructor; the named constructor chains here so
     * both get the same defaults.
     */
    public Comic() {
        listPages = new RealmList<>();
        pagesCount = 0;
        isFavorite = false;
        creationDate = System.currentTimeMillis();
        currentPageIndex = 0;
        sc = 0;
        lastAccessDate = System.currentTimeMillis();
        readCount = 0;
        isFullyLoaded = false;
        isPdf = false;
        id = RandomExtension.generateRandomString(16);
    }

    /**
     * Splits the name into series and issue, checking " ep" before " #"; " ep" counts only when a
     * number follows it. "Saga ep3 Final" and "Saga ep 3 Final" give series "Saga" and parse "3";
     * "Saga epic #2" gives series "Saga epic" and issue 2. Without a marker, the series is the
     * whole name and the issue defaults to 1, not 0 as in the legacy model.
     */
    public Comic(String name, String filePath) {
        this();
        this.name = name;
        this.filePath = filePath;
        String[] parts = null;
        // The name must not be null. matches needs the whole name to fit the pattern, and the
        // digit after " ep" (with at most one space between) keeps words like "epic" out. The
        // lookahead in split leaves that digit in parts[1], so "Saga ep12 #4" gives "12".
        if (name.matches(".* ep ?\\d.*")) {
            parts = name.split(" ep(?= ?\\d)", 2);
        }else if (name.contains(" #")) {
            parts = name.split(" #", 2);
        }
        if (parts == null) {
            this.seriesName = name;
            this.issueNumber = 1;
        }else {
            this.seriesName = parts[0];
            this.issueNumber = Converter.convertToInt(parts[1].trim().split(" ")[0]);
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming does not update seriesName or issueNumber; set those separately if they must follow
     * the new name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    /**
     * pagesCount is not checked against listPages.
     */
    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getSc() {
        return sc;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public long getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public boolean isFullyLoaded() {
        return isFullyLoaded;
    }

    public void setIsFullyLoaded(boolean isFullyLoaded) {
        this.isFullyLoaded = isFullyLoaded;
    }

    public boolean isPdf() {
        return isPdf;
    }

    public void setIsPdf(boolean isPdf) {
        this.isPdf = isPdf;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * On a managed object this is the live list, and changes to it must happen inside a Realm
     * write transaction.
     */
    public RealmList<RealmString> getListPages() {
        return listPages;
    }

    public void setListPages(RealmList<RealmString> listPages) {
        this.listPages = listPages;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(int issueNumber) {
        this.issueNumber = issueNumber;
    }

}
