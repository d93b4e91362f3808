/*
 * Declares realmGet$ and realmSet$ pairs for a snapshot's id, publication date, image path,
 * comment and tags.
 */
package io.realm;

public interface SnapshotRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$publicationDate();
    public void realmSet$publicationDate(long value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    public String realmGet$comment();
    public void realmSet$comment(String value);
    public String realmGet$tags();
    public void realmSet$tags(String value);
    /**
     * The related comic is named by a String, not held as a reference to a comic record.
     */
    public String realmGet$comicName();
    public void realmSet$comicName(String value);
}
