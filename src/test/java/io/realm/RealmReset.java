package io.realm;

/**
 * Test code: empties the in-process store between tests, which share one class loader.
 */
public final class RealmReset {

    private RealmReset() {
    }

    public static void reset() {
        synchronized (Realm.STORE) {
            Realm.STORE.tables.clear();
            Realm.STORE.version++;
        }
        Realm current = Realm.getInstance(null);
        while (!current.isClosed()) {
            current.close();
        }
    }
}
