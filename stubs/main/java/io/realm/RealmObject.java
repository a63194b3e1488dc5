package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmObject, the base of the stored models. An object is
 * managed while it belongs to a Realm file (from findFirst or createObject).
 */
public abstract class RealmObject {

    /** The store holding this object; null while unmanaged. Never written to the file. */
    transient Realm.Store store;

    /**
     * Must run inside a transaction; the object leaves the file at commit.
     */
    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Only objects managed by a Realm can be deleted");
        store.remove(this);
    }
}
