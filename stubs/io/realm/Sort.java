// Stand-in for Realm's Sort (Realm's Java API cannot run off a device).
package io.realm;

public enum Sort { ASCENDING, DESCENDING }
