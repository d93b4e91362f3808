/*
 * Records a note on a comic page, either with an image path or with book text and a page index;
 * both constructors stamp publicationDate with the current time.
 */
package com.jalnotor.acr.android.models.old;

public class Snapshot {

    public String comicName;
    public String comment;
    public String imagePath;
    public String bookText;
    public long publicationDate;
    public int pageIndex = 0;

    public Snapshot(String comicName, String comment, String imagePath) {
        this.comicName = comicName;
        this.comment = comment;
        this.imagePath = imagePath;
        publicationDate = System.currentTimeMillis();
    }

    public Snapshot(String comicName, String comment, String bookText, int pageIndex) {
        this.comicName = comicName;
        this.comment = comment;
        this.bookText = bookText;
        this.pageIndex = pageIndex;
        publicationDate = System.currentTimeMillis();
    }

    public String getImagePath() {
        // Only the image constructor sets imagePath; the prefix check matches Comic.getCoverPath.
        if (!imagePath.contains(Comic.FILE_BASEPATH)) {
            return Comic.FILE_BASEPATH + imagePath;
        }
        return imagePath;
    }

}
