package com.jalnotor.acr.android.models.old;

import com.jalnotor.acr.android.tools.Converter;
import com.jalnotor.acr.android.tools.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Comic implements Comparable<Comic> {

    public static final String COSMIC_COMMA = ",";
    public static final String CR_FILE = "Comicinfo.xml";
    public static final String FILE_BASEPATH = "file://";
    public static final String EP = " ep";
    public static final String SHARP_EP = " #";

    public String name;
    public String filePath;
    public String baseFilesFolderPath;
    public String coverPath;
    public List<String> listPages = new ArrayList<>();
    private int pagesCount = 0;
    public boolean isAFavoriteOne = false;
    public long creationDateTS = System.currentTimeMillis();
    public int currentPageIndex = 0;
    public int sc = 0;
    public long lastAccessDate = System.currentTimeMillis();
    public int readCount = 0;
    public boolean isLoaded = false;
    public boolean isImported = false;

    public String getCoverPath() {
        if (coverPath != null && !coverPath.contains(FILE_BASEPATH)) {
            return FILE_BASEPATH + coverPath;
        }
        return coverPath;
    }

    public String getComicPagePath(int index) {
        // Out-of-range indexes fall back to the first page
        if(listPages.size() <= index && listPages.size() > 0){
            return FILE_BASEPATH + baseFilesFolderPath + File.separator + listPages.get(0);
        }
        // With no pages the result is empty; otherwise the page name is joined to
        // baseFilesFolderPath with the platform separator.
        if (listPages.size() == 0) {
            return "";
        } else {
            return FILE_BASEPATH + baseFilesFolderPath + File.separator + listPages.get(index);
        }
    }

    public void addPage(String page) {
        if (!listPages.contains(page)) {
            listPages.add(page);
        }
    }

    @Override
    public int compareTo(Comic b) {
        if (Strings.isNullOrEmpty(name)) {
            return -1;
        }
        if (Strings.isNullOrEmpty(b.name)) {
            return 1;
        }
        int indexA = getIndexFromName(name);
        int indexB = getIndexFromName(b.name);
        // Numeric order needs both names to carry an episode number of at least 1 and a similarity
        // level of at least 5; otherwise plain string order applies. In numeric order "Saga ep2"
        // comes before "Saga ep10", which string order would reverse.
        if (indexA < 1 || indexB < 1 || Strings.getSimilarityLevel(name, b.name) < 5) {
            return name.compareTo(b.name);
        } else {
            if (indexA > indexB) {
                return 1;
            }
            if (indexA < indexB) {
                return -1;
            }
            return 0;
        }
    }

    public static int getIndexFromName(String str) {
        // " ep" is tried before " #", and only its first occurrence splits the name. The rest is
        // trimmed and cut at the first space, so "Saga ep 3 Final" yields "3". A name with no
        // marker gives 0, which compareTo treats as unnumbered.
        if (str.contains(EP)) {
            return Converter.convertToInt((str.split(EP, 2)[1]).trim().split(" ")[0]);
        } else if (str.contains(SHARP_EP)) {
            return Converter.convertToInt((str.split(SHARP_EP, 2)[1]).trim().split(" ")[0]);
        } else {
            return 0;
        }
    }

    public boolean isReadingInProgress() {
        // The size check also keeps getReadingProgress from dividing by zero. With 20 pages, index
        // 18 gives 90 and counts as in progress; index 19 gives 95 and does not.
        if (listPages.size() > 1 &&
                currentPageIndex > 0) {
            int progression = getReadingProgress();
            return progression > 0 && progression < 95;
        }
        return false;
    }

    public int getRealPagesCount() {
        return pagesCount;
    }

    public void increasePagesCount() {
        pagesCount++;
    }

    public boolean isFullyLoaded() {
        return listPages.size() >= pagesCount;
    }

    public int getReadingProgress() {
        // Integer division truncates, so page 1 of 3 gives 33.
        return (currentPageIndex * 100) / listPages.size();
    }

    public boolean isPdf(){
        return filePath.toLowerCase(Locale.US).contains(".pdf");
    }

    public boolean isEpub(){
        return filePath.toLowerCase(Locale.US).contains(".epub");
    }

    @Override
    public String toString() {
        return "Comic{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", baseFilesFolderPath='" + baseFilesFolderPath + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", listPages=" + listPages +
                ", isAFavoriteOne=" + isAFavoriteOne +
                ", isLoaded=" + isLoaded +
                ", isImported=" + isImported +
                '}';
    }

    public static Comic clone(Comic comic) {

        if(comic == null) {
            return null;
        }

        // Create a copy of the given comic
        Comic c = new Comic();

        c.name = comic.name;
        c.filePath = comic.filePath;
        c.baseFilesFolderPath = comic.baseFilesFolderPath;
        c.coverPath = comic.coverPath;
        // The copy shares this page list object, so pages added to either comic show in both.
        // Timestamps are kept, not reset to now.
        c.listPages = comic.listPages;
        c.pagesCount = comic.pagesCount;
        c.isAFavoriteOne = comic.isAFavoriteOne;
        c.creationDateTS = comic.creationDateTS;
        c.currentPageIndex = comic.currentPageIndex;
        c.lastAccessDate = comic.lastAccessDate;
        c.readCount = comic.readCount;
        c.isLoaded = comic.isLoaded;
        c.isImported = comic.isImported;

        return c;
    }

    public void setPagesCount(int newCount) {
        pagesCount = newCount;
    }

    public void markAsRead() {
        // Only moves the count from 0 to 1; a higher count is kept.
        if (readCount == 0) {
            readCount = 1;
        }
    }

    public void markAsUnread() {
        if (readCount > 0) {
            readCount = 0;
        }
    }

}
