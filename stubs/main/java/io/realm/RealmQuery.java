package io.realm;

import java.util.List;

/**
 * Stand-in for Realm Java's io.realm.RealmQuery, with no conditions: findFirst gives the first
 * stored object of the class, managed, or null when there is none.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public E findFirst() {
        List<E> list = store.list(clazz);
        return list.isEmpty() ? null : list.get(0);
    }
}
