/*
 * Declares realmGet$ and realmSet$ accessor pairs for a collection of comics. It covers the
 * collection's id, name, cover, tags, member list, suggestion flag and last update time. Each
 * getter and its setter share one value type.
 */
package io.realm;

import com.jalnotor.acr.android.realm.RealmString;

public interface ComicsCollectionRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$coverPath();
    public void realmSet$coverPath(String value);
    /**
     * Kept as a flag next to the cover path, separate from the path itself.
     */
    public boolean realmGet$hasManualCover();
    public void realmSet$hasManualCover(boolean value);
    public String realmGet$tags();
    public void realmSet$tags(String value);
    /**
     * Member comics are listed by name strings in RealmString wrappers, not as links to comic
     * records.
     */
    public io.realm.RealmList<RealmString> realmGet$listComicsName();
    public void realmSet$listComicsName(io.realm.RealmList<RealmString> value);
    public boolean realmGet$canSuggestComics();
    public void realmSet$canSuggestComics(boolean value);
    public long realmGet$lastUpdate();
    public void realmSet$lastUpdate(long value);
}
