// Stand-in for Realm's RealmObject (Realm's Java API cannot run off a device). An object is
// valid until it is deleted from the in-process store.
package io.realm;

public abstract class RealmObject {

    transient boolean deleted;

    public boolean isValid() {
        return !deleted;
    }

    public void deleteFromRealm() {
        Realm.STORE.delete(this);
    }
}
