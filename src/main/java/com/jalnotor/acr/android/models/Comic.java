package com.jalnotor.acr.android.models;

import com.jalnotor.acr.android.tools.Converter;
import com.jalnotor.acr.android.tools.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <p/>
 * Comic model.
 * <p/>
 * A comic is a collection of cover and pages paths.
 */
public class Comic implements Comparable<Comic> {

    /**
     * Comics whose reading is in progress sort first. When both or neither are in progress, the
     * name order from compareTo decides.
     */
    public static final Comparator<Comic> AstonishingComparator = new Comparator<Comic>() {
        @Override
        public int compare(Comic lhs, Comic rhs) {

            int compare = lhs.compareTo(rhs);

            if (lhs.isReadingInProgress() && !rhs.isReadingInProgress()) {
                compare = -1;
            } else if (rhs.isReadingInProgress() && !lhs.isReadingInProgress()) {
                compare = 1;
            }

            return compare;
        }
    };

    public static final String FILE_BASEPATH = "file://";

    public String name;

    /**
     * Date of creation / scan of the comic.
     */
    public long creationDateTS;

    public int readCount;

    public String coverPath;

    public List<String> listPages;

    /**
     * Comic file path.
     */
    public String filePath;

    /**
     * Cleaned base path of the comic (used to determine the real file path to display images).
     */
    public String baseFilesFolderPath;

    /**
     * Determine if the comic is currently being imported or is already imported.
     */
    public boolean isLoaded;

    /**
     * The current reading page index.
     */
    public int currentPageIndex;

    /**
     * True if the comic as been favorited, false otherwise.
     */
    public boolean isAFavoriteOne;

    /**
     * Date of the last reading of the comic.
     */
    public long lastAccessDate;

    public boolean isImported;

    /**
     * Default constructor.
     */
    public Comic() {
        listPages = new ArrayList<>();
        isAFavoriteOne = false;
        creationDateTS = System.currentTimeMillis();
        currentPageIndex = 0;
        lastAccessDate = System.currentTimeMillis();
        readCount = 0;
        isLoaded = false;
        isImported = false;
    }

    /**
     * Get the comic page path given his index.
     */
    public String getComicPagePath(int pageIndex) {
        // An index past the end falls back to the first page, e.g. index 12 of 10 pages gives page
        // 0. An empty list gives "". A negative index still throws.
        if (listPages.size() <= pageIndex && listPages.size() > 0) {
            return FILE_BASEPATH + baseFilesFolderPath + File.separator + listPages.get(0);
        } else if (listPages.size() == 0) {
            return "";
        } else {
            return FILE_BASEPATH + baseFilesFolderPath + File.separator + listPages.get(pageIndex);
        }
    }

    /**
     * Adds a page to the list of pages.
     */
    public void addPage(String pageFilePath) {
        // Duplicate page paths are ignored, keeping page indexes stable.
        if (!listPages.contains(pageFilePath)) {
            listPages.add(pageFilePath);
        }
    }

    @Override
    public int compareTo(Comic another) {
        // Stays -1 when this comic has no name, so unnamed comics sort before named ones. A named
        // comic sorts after an unnamed one.
        int result = -1;

        if (!Strings.isNullOrEmpty(name)) {
            if (another != null && !Strings.isNullOrEmpty(another.name)) {
                int firstIndex = getIndexFromName();
                int secondIndex = another.getIndexFromName();

                // Numbered issues of similar titles compare by number: "Saga #2" is before "Saga
                // #10", which plain string order would reverse. When firstIndex is lower, result
                // stays -1.
                if (firstIndex >= 1 && secondIndex >= 1 && Strings.getSimilarityLevel(this.name, another.name) >= 5) {
                    if (firstIndex > secondIndex) {
                        result = 1;
                    } else if (firstIndex >= secondIndex) {
                        result = 0;
                    }
                } else {
                    result = name.compareTo(another.name);
                }
            } else {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Takes the token right after " ep" or " #", e.g. "Saga #12 (2013)" gives "12". 0 means no
     * number was found.
     */
    private int getIndexFromName() {
        int index = 0;

        if (name.contains(" ep")) {
            index = Converter.convertToInt(name.split(" ep", 2)[1].trim().split(" ")[0]);
        } else if (name.contains(" #")) {
            index = Converter.convertToInt(name.split(" #", 2)[1].trim().split(" ")[0]);
        }

        return index;
    }

    /**
     * @return true if the comic file is a .zip file.
     */
    public boolean isZip() {
        // Matches anywhere in the path and is case-sensitive, so "A.CBZ" does not count.
        return (!Strings.isNullOrEmpty(filePath) && (filePath.contains(".cbz") || filePath.contains(".zip")));
    }

    /**
     * @return true if the comic file is a .rar file.
     */
    public boolean isRar() {
        return (!Strings.isNullOrEmpty(filePath) && (filePath.contains(".cbr") || filePath.contains(".rar")));
    }

    /**
     * @return the cover path determined if it's the first or the second image of the comic.
     */
    public String determineCoverPath() {
        // With at least three pages, the second page is the cover when the first differs from the
        // second but the second resembles the third.
        if (listPages.size() >= 3) {
            String firstPage = listPages.get(0);
            String secondPage = listPages.get(1);
            String thirdPage = listPages.get(2);

            int firstSimilarity = Strings.getSimilarityLevel(firstPage, secondPage);
            int secondSimilarity = Strings.getSimilarityLevel(secondPage, thirdPage);

            if (firstSimilarity < 3 && secondSimilarity >= 3) {
                return getComicPagePath(1);
            }
        }

        return getComicPagePath(0);
    }

    public String getOriginalFileFolder() {
        String fileFolder = "";

        if (!Strings.isNullOrEmpty(filePath) && filePath.contains(File.separator)) {
            String[] folders = filePath.split(File.separator);
            // Returns the last path segment, which is the file's own name, not its folder.
            fileFolder = folders[folders.length - 1];
        }

        return fileFolder;
    }

    /**
     * @return True if the comic's reading is in progress.
     */
    public boolean isReadingInProgress() {
        // Needs more than one page and a position past the first page. For 20 pages at index 10,
        // progress is 50, which counts as in progress.
        if (listPages.size() > 1 && currentPageIndex > 0) {
            int progress = getReadingProgress();

            return (progress > 0 && progress < 95);
        } else {
            return false;
        }
    }

    /**
     * @return the progress of reading
     */
    public int getReadingProgress() {
        // Integer division truncates: index 19 of 20 gives 95, which counts as finished. An empty
        // page list divides by zero.
        return currentPageIndex * 100 / listPages.size();
    }

    public boolean isPdf() {
        // Case-insensitive, unlike isZip and isRar.
        return filePath.toLowerCase(Locale.US).contains(".pdf");
    }
}
