// Stand-in for Realm's Case (Realm's Java API cannot run off a device).
package io.realm;

public enum Case { SENSITIVE, INSENSITIVE }
