// Stand-in for Realm's RealmChangeListener (Realm's Java API cannot run off a device).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
