// Stand-in for Realm's RealmResults (Realm's Java API cannot run off a device): a live list that
// runs its query again whenever the store has changed since it last looked.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private List<E> items;
    private long seenVersion = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query.copy();
    }

    private List<E> items() {
        if (items == null || seenVersion != Realm.STORE.version) {
            seenVersion = Realm.STORE.version;
            items = query.run();
        }
        return items;
    }

    @Override public E get(int index) {
        return items().get(index);
    }

    @Override public int size() {
        return items().size();
    }
}
