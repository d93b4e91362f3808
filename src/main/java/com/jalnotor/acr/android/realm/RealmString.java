package com.jalnotor.acr.android.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A string kept in Realm, so that it can be listed in a RealmList.
 */
public class RealmString extends RealmObject {

    @PrimaryKey private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
