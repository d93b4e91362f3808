/*
 * Plain holder of public fields describing one comic issue: series, title, numbering, publisher,
 * publication date, language, country, rating and tags; it has no behavior.
 */
package com.jalnotor.acr.android.api.ComicBookInfo;

public class ComicBookInfo {
    public String country;
    public int issue;
    public String language;
    public int numberOfIssues;
    public int numberOfVolumes;
    public String publicationMonth;
    public String publicationYear;
    public String publisher;
    public int rating;
    public String series;
    public String[] tags;
    public String title;
    public int volume;
}
