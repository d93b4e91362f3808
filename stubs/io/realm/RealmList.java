// Stand-in for Realm's RealmList: a plain list whose RealmObject elements the store keeps
// managed (Realm's Java API cannot run off a device).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
